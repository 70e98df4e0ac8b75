/*
 * Shared constant values for the app: the XMPP server port used for plain connections, intent
 * extra keys, service and screen codes, ActionBar group and item ids, and SharedPreferences keys.
 */
package au.gov.eldaren.nrsapp.common.android.util;

public class Constants {

	/* Server / Connection stuff */
	public static final int SERVER_PORT = 5222;

	public static final String EXTRA_SERVICE = "au.gov.eldaren.nrsapp.EXTRA_SERVICE";
	public static final String PHONE_NUMBER_SELECTED = "phone_number_selected";
	
	/**
	 * Sentinel lying outside the service codes below, which run from 0 to 8.
	 */
	public static final int INVALID_SERVICE_CODE =-1;

	/**
	 * Codes are not unique across names: FIRE and TAKEAWAY are both 2, and 4, 5, 6 and 8 are each
	 * shared as well. A code alone can't tell such names apart, and two names with one value can't
	 * both be case labels in one switch.
	 */
	public static final int AMBULANCE = 0;
	public static final int POLICE = 1;
	public static final int FIRE =2;
	public static final int TAKEAWAY = 2;
	public static final int RA = 3;
	public static final int OTHER = 4;
	public static final int CALL_SERVICE = 5;
	public static final int SUPPORT = 4;
	public static final int QUICK_PHRASES = 6;
	public static final int CARERS = 5;
	public static final int DOCTORS = 6;
	public static final int MY_SERVICES = 6;
	public static final int FRIENDS = 7;
	public static final int INCOMING_CALL = 8;
	public static final int HOSPITAL = 8;
	// SMS number
	public static final String SMS_NUMBER = "0255501234";

	/**
	 * Identifiers for ActionBar state groups
	 */
	public static final int ACTION_BAR_GROUP_LEFT = 0;
	/**
	 * Group ids run 0 to 2 and item ids 0 to 5; the two sets overlap in value, so each id only has
	 * meaning alongside which set it belongs to.
	 */
	public static final int ACTION_BAR_GROUP_MIDDLE = 1;
	public static final int ACTION_BAR_GROUP_RIGHT = 2;
	/**
	 * Identifiers for ActionBar state items
	 */
	public static final int ACTION_BAR_GLOBAL_MENU = 0;
	public static final int ACTION_BAR_HANGUP = 1;
	public static final int ACTION_BAR_PROGRESS = 2;
	public static final int ACTION_BAR_SEARCH = 3;
	public static final int ACTION_BAR_REGISTRATION = 4;
	public static final int ACTION_BAR_SHOW_MAP = 5;

	/* SharedPreference keys */
	public static final String PREF_DEVICE_LOCATION_ID = "pref_devicelocationid";
	/**
	 * Keys for values the app stores in SharedPreferences.
	 */
	public static final String PREF_LAST_LOCATION = "pref_lastLocation";

	/**
	 * Prefix of the destination agent address.
	 */
	static final String DEST_PREFIX = "operator@relay-agent.";

}
