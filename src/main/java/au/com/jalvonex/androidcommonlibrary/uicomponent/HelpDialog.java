/*
 * Builds an AlertDialog from the help_title and help_text string resources. It has a single OK
 * button that only closes it, and newInstance takes no arguments.
 */
package au.com.jalvonex.androidcommonlibrary.uicomponent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import au.com.jalvonex.androidcommonlibrary.R;

/**
 * Shows the app's help text.
 */
public class HelpDialog extends DialogFragment {
	public static HelpDialog newInstance() {
		return new HelpDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.help_title)
				.setMessage(R.string.help_text)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
