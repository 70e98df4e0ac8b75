package au.gov.eldaren.nrsapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.auth.APIClient;
import au.gov.eldaren.nrsapp.model.Config;

/**
 * Reads and writes the app's default SharedPreferences: the login flag, the stored profile JSON
 * (the login answer or the first-run defaults, both holding data.owndata.UserSettings) and the
 * values derived from it.
 */
public class PreferenceUtils {
	private static final String AUTH_STATUS = "auth_status";
	private static final String PROFILE = "profile";
	private static final String VIDEO_HOURS = "video_hours";

	/** Profile keys and their labels, in the order the operator reads them. */
	private static final int[] PROFILE_KEYS = {R.string.first_name_uri, R.string.last_name_uri, R.string.birthdate_uri,
			R.string.gender_uri, R.string.address_line_one_uri, R.string.address_line_two_uri, R.string.postcode_uri,
			R.string.state_uri, R.string.mobile_number_uri, R.string.landline_number_uri, R.string.pension_number_uri,
			R.string.medicare_number_uri, R.string.description_uri, R.string.description_other_uri,
			R.string.disabilities_uri, R.string.medical_uri, R.string.medication_uri, R.string.allergies_uri,
			R.string.caller_notes_uri, R.string.other_uri};
	private static final String[] PROFILE_LABELS = {"First Names", "Last Name", "Birth date", "Gender", "Address",
			"Address line two", "Post Code", "State", "Mobile", "Landline", "Pension Number", "Medicare Number",
			"Description", "Other Description", "Disabilities", "Medical", "Medication", "Allergies", "Caller Notes",
			"Other"};

	private static SharedPreferences prefs(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static boolean getAuthStatus(Context ctx) {
		return prefs(ctx).getBoolean(AUTH_STATUS, false);
	}

	public static void setAuthStatus(Context ctx, boolean status) {
		prefs(ctx).edit().putBoolean(AUTH_STATUS, status).commit();
	}

	/**
	 * Never null: "{}" until a profile is stored.
	 */
	public static String getProfile(Context ctx) {
		return prefs(ctx).getString(PROFILE, "{}");
	}

	public static void setProfile(Context ctx, String json) {
		prefs(ctx).edit().putString(PROFILE, json).commit();
	}

	/**
	 * A value of data.owndata.UserSettings in the stored profile, or "" when absent.
	 */
	public static String getUserSettings(Context ctx, String name) {
		try {
			return new JSONObject(getProfile(ctx)).getJSONObject("data").getJSONObject("owndata")
					.getJSONObject("UserSettings").optString(name, "");
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * The web service base in lower case without a trailing "/", as the login compares it.
	 */
	public static String getWebServiceUrl(Context ctx) {
		String url = getUserSettings(ctx, "WebServiceUrl");
		if (url.isEmpty())
			url = APIClient.HOST_URL;
		while (url.endsWith("/"))
			url = url.substring(0, url.length() - 1);
		return url.toLowerCase();
	}

	/**
	 * Base of the video relay files, ending in "/", or null when none is set.
	 */
	public static String getVrsConfigUrl(Context ctx) {
		String url = getUserSettings(ctx, "VrsConfig");
		if (url.isEmpty())
			return null;
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * The XMPP host: the server chosen in the settings, else the one the web service gives.
	 */
	public static String getServer(Context ctx) {
		String server = prefs(ctx).getString("server_selection", "");
		if (server.isEmpty())
			server = getUserSettings(ctx, "XmppServerUrl");
		return server.isEmpty() ? ctx.getString(R.string.server_address) : server;
	}

	public static String getInternetRelayOperator(Context ctx) {
		return getUserSettings(ctx, "XmppROUser");
	}

	public static String getEmergencyInternetRelayOperator(Context ctx) {
		return getUserSettings(ctx, "XmppROEmergency");
	}

	public static String getSSROperator(Context ctx) {
		return getUserSettings(ctx, "XmppSRSUser");
	}

	public static String getEmergencySSROperator(Context ctx) {
		return getUserSettings(ctx, "XmppSRSemergency");
	}

	/**
	 * The initial message of the selected service, "" when none.
	 */
	public static String getMsg(Context ctx) {
		return prefs(ctx).getString("initial_msg", "");
	}

	/**
	 * The user's profile as "Label: value" lines, empty values left out.
	 */
	public static String dumpPreferences(Context ctx) {
		StringBuilder dump = new StringBuilder();
		for (int i = 0; i < PROFILE_KEYS.length; i++) {
			String value = prefs(ctx).getString(ctx.getString(PROFILE_KEYS[i]), "");
			if (!value.trim().isEmpty())
				dump.append(PROFILE_LABELS[i]).append(": ").append(value.trim()).append("\n");
		}
		return dump.toString();
	}

	public static void setVideoHours(Context ctx, Config config) {
		prefs(ctx).edit().putString(VIDEO_HOURS, new Gson().toJson(config)).commit();
	}

	/**
	 * Never null: with no hours stored every day is closed.
	 */
	public static Config getVideoHours(Context ctx) {
		Config config = new Gson().fromJson(prefs(ctx).getString(VIDEO_HOURS, "{}"), Config.class);
		return config != null ? config : new Config();
	}
}
