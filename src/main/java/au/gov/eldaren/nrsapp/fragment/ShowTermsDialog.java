/*
 * Shows the terms page bundled in the app's assets and asks the user to accept or decline. Either
 * button reports the answer to the hosting activity through onFinishShowTermsDialog and then
 * closes the dialog.
 */
package au.gov.eldaren.nrsapp.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import au.gov.eldaren.nrsapp.R;

public class ShowTermsDialog extends DialogFragment {

	public static final String DEBUG_TAG = "Choose3Dialog";
	String phrase;
	Context contex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_show_terms,
				container);
		
		WebView webView = (WebView) view.findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/terms.html");
		// The literal equals zero, a fully transparent color, so the layout behind shows through
		// the page.
		webView.setBackgroundColor(00000000);
		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		webView.setPadding(20, 20, 20, 20);
		
		Button acceptBtn = (Button) view.findViewById(R.id.acceptButton);
		Button cancelBtn = (Button) view.findViewById(R.id.cancelButton);
		
		acceptBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				notifyApplication (true);
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				notifyApplication (false);
			}
		});
		
		// Back presses and outside touches do not close the dialog, so the user can leave only
		// through one of the two buttons.
		setCancelable(false);
		return view;
	}

	/**
	 * The host activity must implement showTermsDialogListener; the answer is delivered before the
	 * dialog is dismissed.
	 */
	private void notifyApplication (boolean result) {
		showTermsDialogListener activity = (showTermsDialogListener) getActivity();
		activity.onFinishShowTermsDialog(result);
		dismiss();
	}

	
	public interface showTermsDialogListener {
		void onFinishShowTermsDialog(Boolean accept);
	}

}
