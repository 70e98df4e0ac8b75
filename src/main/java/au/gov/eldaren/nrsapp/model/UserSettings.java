/*
 * Wraps a Settings object in the nesting that Gson writes as data, then owndata, then
 * UserSettings, with each Settings field under its own name.
 */
package au.gov.eldaren.nrsapp.model;

import com.google.gson.annotations.SerializedName;

public class UserSettings {

	private Data data;
	
	/**
	 * The Data and OwnData constructors create the nested holders, so the given settings can be
	 * stored without null checks; a null argument is stored as it is.
	 */
	public UserSettings(Settings settings) {
		data = new Data();
		data.ownData.settings = settings;
	}
	
	public static class Settings {
		private String XmppDomain;
		private String VrsConfig;
		private String WebServiceUrl;
		private String XmppServerUrl;
		private String XmppUserCreationUrl;
		private String XmppSecret;
		private String XmppROEmergency;
		private String XmppROUser;
		private String XmppSRSemergency;
		private String XmppSRSUser;
		
		public Settings() {
		}
	}

	private static class OwnData {
		
		@SerializedName("UserSettings")
		private Settings settings;
		
		public OwnData() {
		}
	}
	
	private static class Data {
		@SerializedName("owndata")
		private OwnData ownData; 
		
		public Data() {
			ownData = new OwnData();
		}
	}
}
