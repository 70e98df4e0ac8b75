/*
 * Shows the strings passed in the addresses argument as a tappable list and reports the chosen
 * index to the hosting activity through listAddressSelecetedListener.
 */
package au.gov.eldaren.nrsapp.common.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import au.gov.eldaren.nrsapp.common.android.R;

public class ListAddressDialogFragment extends DialogFragment {

    public static final String TAG = "ListAddressDialogFragment";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments bundle must carry a string array under the key addresses, and those
        // strings become the list rows.
        final String[] addresses = getArguments().getStringArray("addresses");
        Log.d(TAG, "addresses :" + addresses);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_address_message)
                .setItems(addresses, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The host activity must implement listAddressSelecetedListener, or this
                        // cast throws ClassCastException on the first tap.
                        listAddressSelecetedListener activity = (listAddressSelecetedListener) getActivity();

                        // id is the index of the tapped item in addresses, counting from 0.
                        activity.onFinishListAddressDialog(id);
                    }
                });
        return builder.create();
    }

    public interface listAddressSelecetedListener {
        void onFinishListAddressDialog(int id);
    }

}
