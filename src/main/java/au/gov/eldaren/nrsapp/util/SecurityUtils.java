package au.gov.eldaren.nrsapp.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public class SecurityUtils {

	/**
	 * True when the permission is held. Otherwise asks for it and returns false; the answer comes to
	 * the activity's onRequestPermissionsResult with requestCode.
	 */
	public static boolean checkPermisionWithCallback(Activity activity, String permission, int requestCode) {
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
			return true;
		ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
		return false;
	}
}
