/*
 * Builds an AlertDialog titled with the app's label. Its message is the about_version string
 * filled with the package's versionName, and its only button is OK, which closes it.
 */
package au.com.jalvonex.androidcommonlibrary.uicomponent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import au.com.jalvonex.androidcommonlibrary.R;

/**
 * Shows the app's name and version.
 */
public class AboutDialog extends DialogFragment {
	public static AboutDialog newInstance() {
		return new AboutDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The context comes from getActivity, so the fragment must be attached when the dialog is
		// created.
		Context context = getActivity();
		CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
		// If the package lookup throws, version stays empty and the dialog still shows the message
		// with it.
		String version = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new AlertDialog.Builder(context)
				.setTitle(name)
				.setMessage(context.getString(R.string.about_version, version))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
