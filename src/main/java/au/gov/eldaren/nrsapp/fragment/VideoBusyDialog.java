/*
 * Shows a message with a tappable alternative link and OK and No buttons. OK and No report "OK" or
 * "No" to the hosting activity through onFinishBusyDialog and then close. The link instead opens
 * CallServiceActivity and closes the dialog without telling the host.
 */
package au.gov.eldaren.nrsapp.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.activity.CallServiceActivity;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;

public class VideoBusyDialog extends DialogFragment {

	public static final String DEBUG_TAG = "VideoBusyDialog";

	String phrase;
	Context contex;
	DataBaseHandler myDB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		// A transparent window background means only the inflated layout is drawn.
		d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return d;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_video_busy,
				container);
		
		String alternateText = getResources().getString(R.string.video_alternative);
		String alternateLink = getResources()
				.getString(R.string.video_alternative_link);
						
		TextView alternativeTextView = (TextView)view.findViewById(R.id.video_alternative_text);
		
		// The whole link string becomes one clickable span, appended after the plain text and a
		// space, so only the link words respond to taps.
		SpannableString spannableString = new SpannableString(alternateLink);
		MyClickableSpan span1 = new MyClickableSpan (alternateLink);
		spannableString.setSpan(span1, 0, spannableString.length(), 0);
		alternativeTextView.setClickable(true);
		alternativeTextView.append(alternateText + " ");
		alternativeTextView.append(spannableString);
		// Without LinkMovementMethod the TextView would not pass taps to the span.
		alternativeTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		
		Button okBtn = (Button) view.findViewById(R.id.ok);
		Button noBtn = (Button) view.findViewById(R.id.no);

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The host activity must implement VideoBusyListener or this cast throws
				// ClassCastException.
				VideoBusyListener activity = (VideoBusyListener) getActivity();
				activity.onFinishBusyDialog("OK");
				dismiss();
			}
		});
		noBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoBusyListener activity = (VideoBusyListener) getActivity();
				activity.onFinishBusyDialog("No");
				dismiss();
			}
		});
		
		return view;
	}

	/**
	 * Click target for the link; the text it is built with is stored, but the click does not
	 * depend on it.
	 */
	private class MyClickableSpan extends ClickableSpan {
		private final String mText;

		private MyClickableSpan (String str) {
			mText = str;
		}
		
		@Override
		public void onClick(View widget) {
			
			Log.i(DEBUG_TAG,"Test");

			// Starts the call screen and then dismisses; the host gets no onFinishBusyDialog call
			// on this path.
			startActivity(new Intent(getActivity().getBaseContext(), CallServiceActivity.class));
			dismiss();	
		}
	}
	
	public interface VideoBusyListener {
		void onFinishBusyDialog(String action);
	}
}
