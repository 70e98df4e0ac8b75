/*
 * Shows a message made of two plain text pieces and two tappable links, with no buttons. Each link
 * is a MyClickableSpan tagged with one of the LINK_ constants, and its click either opens a web
 * page in another app or opens CallServiceActivity. Nothing is reported to the host; the web link
 * leaves the dialog open while the call link closes it.
 */
package au.gov.eldaren.nrsapp.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.activity.CallServiceActivity;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;

public class VideoOutOfHoursDialog extends DialogFragment {

	public static final String DEBUG_TAG = "VideoOutOfHoursDialog";
	/**
	 * Tags telling each span what to do when tapped; MyClickableSpan.onClick switches on them.
	 */
	public static final int LINK_INTERNET_RELAY_CALL = 0;
	public static final int LINK_VIDEO_RELAY_HOURS = 1;

	String phrase;
	Context contex;
	DataBaseHandler myDB;

	public interface choose3DialogListener {
		void onFinishChoose3Dialog(String action, String phrase);
	}
	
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
		View view = inflater.inflate(R.layout.dialog_out_of_hours,
				container);
		
		String videoRelayText_1 = getResources().getString(R.string.video_relay_text_1);
		String videoRelayLinkText_1 = getResources()
				.getString(R.string.video_relay_text_link_1);
		String videoRelayText_2 = getResources().getString(R.string.video_relay_text_2);
		String videoRelayLinkText_2 = getResources()
				.getString(R.string.video_relay_text_link_2);
		
		TextView videoRelayTextView = (TextView)view.findViewById(R.id.video_relay);
		
		SpannableString spannableString1 = new SpannableString(videoRelayLinkText_1);
		// The first link gets the hours tag and the second the call tag, so swapping these
		// constants swaps what each link does.
		MyClickableSpan span1 = new MyClickableSpan (videoRelayLinkText_1, LINK_VIDEO_RELAY_HOURS);
		spannableString1.setSpan(span1, 0, spannableString1.length(), 0);

		SpannableString spannableString2 = new SpannableString(videoRelayLinkText_2);
		MyClickableSpan span2 = new MyClickableSpan (videoRelayLinkText_2, LINK_INTERNET_RELAY_CALL);
		spannableString2.setSpan(span2, 0, spannableString2.length(), 0);
		
		videoRelayTextView.setClickable(true);
		// LinkMovementMethod is what routes taps in the text view to the spans.
		videoRelayTextView.setMovementMethod(LinkMovementMethod.getInstance());

		// Builds the sentence as text 1, space, link 1, space, text 2, space, link 2 and a full
		// stop; appended spans keep their click targets.
		videoRelayTextView.append(videoRelayText_1 + " ");
		videoRelayTextView.append(spannableString1);
		videoRelayTextView.append(" " + videoRelayText_2 + " ");
		videoRelayTextView.append(spannableString2);
		videoRelayTextView.append(".");
		
		return view;
	}

	/**
	 * Span that carries a tag chosen at construction; the stored link text is not used on click.
	 */
	private class MyClickableSpan extends ClickableSpan {
		private final String mText;
		private int mType;
		
		private MyClickableSpan (String str, int type) {
			mText = str;
			mType = type;
		}
		
		@Override
		public void onClick(View widget) {
			
			Log.i(DEBUG_TAG,"Test");
			
			// A tag other than the two constants does nothing when tapped.
			switch (mType) {
			case LINK_INTERNET_RELAY_CALL:
				startActivity(new Intent(getActivity().getBaseContext(), CallServiceActivity.class));
				dismiss();	
				break;
			case LINK_VIDEO_RELAY_HOURS:
				// ACTION_VIEW hands the web address to whatever app handles it, and the dialog
				// stays open.
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://relayservice.gov.au/making-a-call/video-relay/hours-of-video-relay/"));
				startActivity(i);
				break;
			}
		}
	}
}
