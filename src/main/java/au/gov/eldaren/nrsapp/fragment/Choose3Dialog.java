/*
 * Offers change, delete and cancel for one quick phrase passed in the arguments under "phrase".
 * Change and delete report back to the host activity through choose3DialogListener and then
 * dismiss; delete removes the phrase from the database first, so the listener sees it already
 * gone, while cancel just closes without notifying.
 */
package au.gov.eldaren.nrsapp.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;

public class Choose3Dialog extends DialogFragment {

    public static final String DEBUG_TAG = "Choose3Dialog";

    DataBaseHandler myDB;
    String phrase;
    Context contex;

    /**
     * Must be implemented by the host activity; the click handlers cast getActivity() to it and
     * would throw otherwise.
     */
    public interface choose3DialogListener {
        void onFinishChoose3Dialog(String action, String phrase);
    }

    public Choose3Dialog() {
        // Required empty public constructor
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the title bar, so the inflated layout supplies all visible content.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        myDB = new DataBaseHandler(getActivity());
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Dialog d = super.onCreateDialog(savedInstanceState);
    	// Clears the window's default background so only the inflated layout draws.
    	d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        Bundle args = getArguments();
        // Arguments must be set with a "phrase" entry before showing, or getArguments() returns
        // null and this line throws.
        phrase = args.getString("phrase");



        View view = inflater.inflate(R.layout.dialog_quick_phrase_options, container);

        final Button changeButton = (Button) view.findViewById(R.id.changeButton);
        final Button deleteButton = (Button) view.findViewById(R.id.deleteButton);
        final Button cancelButton = (Button) view.findViewById(R.id.cancelButton);


        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	choose3DialogListener activity = (choose3DialogListener) getActivity();
                activity.onFinishChoose3Dialog("change", phrase);

                Choose3Dialog.this.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion happens before the listener call, and the listener then receives
                // "delete" with the same phrase text.
                myDB.deletePhrase(phrase);

                choose3DialogListener activity = (choose3DialogListener) getActivity();
                activity.onFinishChoose3Dialog("delete", phrase);

                Choose3Dialog.this.dismiss();
            }
        });
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Choose3Dialog.this.dismiss();
            }
        });



        return view;

    }



}
