package au.gov.eldaren.nrsapp.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;

/**
 * Help bubbles for the (i) buttons: a popup holding one text, shown under the tapped button and
 * closed by a touch outside it.
 */
public class PopupFactory {

	public static PopupWindow init(Context ctx, int stringResId) {
		View layout = LayoutInflater.from(ctx).inflate(R.layout.info_popup_layout, null);
		PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setOutsideTouchable(true);
		// Clear the default translucent background
		popup.setBackgroundDrawable(new BitmapDrawable());
		setStringForTextView(popup, stringResId);
		return popup;
	}

	public static void setStringForTextView(PopupWindow popup, int stringResId) {
		((TextView) popup.getContentView().findViewById(R.id.popup_text)).setText(stringResId);
	}

	public static void showPopup(PopupWindow popup, View anchor) {
		popup.showAsDropDown(anchor);
	}
}
