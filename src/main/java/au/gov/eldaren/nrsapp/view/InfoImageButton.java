/*
 * An ImageButton subclass that XML layouts can declare through its two-argument constructor, and
 * that also implements the click-listener callback.
 */
package au.gov.eldaren.nrsapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class InfoImageButton extends ImageButton implements View.OnClickListener {
	
	Context context;
	
	/**
	 * Android layout inflation calls this constructor and passes the XML attributes on to
	 * ImageButton.
	 */
	public InfoImageButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	

	@Override
	public void onClick(View view) {
		 float x = view.getX();
		 float y = view.getY();
	}
}
