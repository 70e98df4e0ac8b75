/*
 * Gson-mapped defaults whose owndata object is read as UserSettings.Settings; getSettings returns
 * null when no data object was parsed.
 */
package au.gov.eldaren.nrsapp.model;

import com.google.gson.annotations.SerializedName;

public class UserDefaults {

	private Data data;

	public UserSettings.Settings getSettings() {
		return data != null ? data.settings : null;
	}

	private static class Data {
		@SerializedName("owndata")
		private UserSettings.Settings settings;

		public Data() {
			settings = new UserSettings.Settings();
		}
	}
}
