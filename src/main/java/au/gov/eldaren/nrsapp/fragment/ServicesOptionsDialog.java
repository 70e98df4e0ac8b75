/*
 * Small dialog that offers to change or delete one service, named by the "phrase" argument, and
 * reports the choice to its host. The Change and Delete buttons each call
 * onFinishChoose3ServicesDialog on the hosting activity with "change" or "delete" and that name,
 * then close; Cancel closes without reporting anything.
 */
package au.gov.eldaren.nrsapp.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;

public class ServicesOptionsDialog extends DialogFragment {

	public static final String DEBUG_TAG = "Choose3Dialog";
	String phrase;
	Context contex;
	DataBaseHandler myDB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar; with the transparent window background set in onCreateDialog only the
		// layout's own look shows.
		setStyle(STYLE_NO_TITLE, 0);
		myDB = new DataBaseHandler(getActivity());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return d;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Bundle data = getArguments();
		// Arguments must hold "phrase"; the list screen's showChoose3Dialog sets it to the service
		// title.
		phrase = data.getString("phrase");
		View view = inflater.inflate(R.layout.dialog_services_options,
				container);
		Button changeBtn = (Button) view.findViewById(R.id.changeButton);
		Button deleteBtn = (Button) view.findViewById(R.id.deleteButton);
		Button cancelBtn = (Button) view.findViewById(R.id.cancelButton);

		changeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The hosting activity must implement choose3ServicesDialogListener, or this cast
				// throws ClassCastException.
				choose3ServicesDialogListener activity = (choose3ServicesDialogListener) getActivity();
				activity.onFinishChoose3ServicesDialog("change", phrase);
				dismiss();
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener deletes the service with this title.
				choose3ServicesDialogListener activity = (choose3ServicesDialogListener) getActivity();
				activity.onFinishChoose3ServicesDialog("delete", phrase);
				dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		return view;
	}

	/**
	 * Callback contract: action is "change" or "delete" and phrase is the service name that was
	 * passed in.
	 */
	public interface choose3ServicesDialogListener {
		void onFinishChoose3ServicesDialog(String action, String phrase);
	}

}
