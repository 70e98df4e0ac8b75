/*
 * Keeps one static cache keyed by asset file name, so each font file is read from assets once.
 * Later calls with that name return the same Typeface.
 */
package au.com.jalvonex.androidcommonlibrary.uicomponent;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads typefaces from assets, once per file name.
 */
public class FontUtil {
	private static final HashMap<String, Typeface> sFonts = new HashMap<String, Typeface>();

	public static Typeface getFont(Context context, String sFileName) {
		// Holding the lock across the lookup and the put stops two threads from both loading the
		// same file.
		synchronized (sFonts) {
			Typeface typeface = sFonts.get(sFileName);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), sFileName);
				sFonts.put(sFileName, typeface);
			}
			return typeface;
		}
	}
}
