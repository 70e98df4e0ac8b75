package au.com.jalvonex.androidcommonlibrary.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class GCMUtil {
	public static final String TAG = "GCMUtil";
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
	/**
	 * Default lifespan (7 days) of a registration until it is considered expired.
	 */
	public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7; // 1 week

	public static interface GCMUtilCallbacks {
		public void doneRegister(String senderId, String registrationId);
		public void doneUnregister(boolean isUnregistered);
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		Log.v(TAG, "registrationId:" + registrationId);
		if (registrationId.length() == 0) {
			Log.v(TAG, "Registration not found.");
			return "";
		}
		// MIN_VALUE is the default so that an ID saved with no version counts as stale, since no
		// positive versionCode equals it.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		// An empty result means the caller must register again, whether the ID is missing, from
		// another app version or expired.
		if (registeredVersion != currentVersion || isRegistrationExpired(context)) {
			Log.v(TAG, "App version changed or registration expired.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	public static SharedPreferences getGCMPreferences(Context context) {
		// For example, the package "com.example.app" gives the preferences file
		// "com.example.app.gcm".
		String prefsFile = context.getPackageName() + ".gcm";
		return context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	public static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Checks if the registration has expired.
	 *
	 * <p>To avoid the scenario where the device sends the registration to the server but the server
	 * loses it, the app developer may choose to re-register after REGISTRATION_EXPIRY_TIME_MS.
	 *
	 * @return true if the registration has expired.
	 */
	public static boolean isRegistrationExpired(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		// checks if the information is not stale
		long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
		// The test is strict, so at exactly the stored millisecond the registration is still
		// valid.
		return System.currentTimeMillis() > expirationTime;
	}

	/**
	 * Stores the registration ID and app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	public static void setRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.v(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// For example, saving at time T makes the ID expire after T + 604,800,000 ms.
		long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
		editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
		// All three values are written together in one commit, so the checks in getRegistrationId
		// never see a new ID with an old version or expiry. The commit writes synchronously on the
		// caller's thread.
		editor.commit();
	}

	/**
	 * Register your app with Google Cloud Messaging(GCM).
	 */
	public static void register(Context context, GCMUtilCallbacks callbacks, String senderId) {
		// A new task is needed on each call, since an AsyncTask runs only once. The callbacks run
		// on the UI thread.
		new GCMRegisterTask(context, callbacks, senderId).execute();
	}

	/**
	 * Unregister your app with Google Cloud Messaging(GCM).
	 *
	 * As a result your application won't be able to receive any more GCM messages.
	 */
	public static void unregister(Context context, GCMUtilCallbacks callbacks) {
		new GCMUnregisterTask(context, callbacks).execute();
	}
}
