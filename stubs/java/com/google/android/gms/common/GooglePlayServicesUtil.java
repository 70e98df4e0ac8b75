/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, which asks the device's Google Play
 * services app whether it is there and usable. Here: available when the package
 * com.google.android.gms is installed, else SERVICE_MISSING. The result codes and error texts come
 * from the served play-services-basement (ConnectionResult, GooglePlayServicesUtilLight).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return GooglePlayServicesUtilLight.isUserRecoverableError(errorCode);
	}

	/** A dialog telling the user what is wrong with Google Play services. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage(GooglePlayServicesUtilLight.getErrorString(errorCode))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
