/*
 * Shows a one-button alert asking the user to turn on location; pressing OK only dismisses it.
 */
package au.gov.eldaren.nrsapp.common.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import au.gov.eldaren.nrsapp.common.android.R;

public class EnableLocationDialogFragment extends DialogFragment {

    public static final String TAG = "EnableLocationDialogFragment";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.enable_location_message_title)
                .setMessage(R.string.enable_location_message)
                .setPositiveButton(android.R.string.ok, new DismissListener())
                .create();
    }

    private class DismissListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Calls the fragment's dismiss rather than the dialog's, so the fragment is removed
            // along with the dialog.
            dismiss();
        }
    }
}
