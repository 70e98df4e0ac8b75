/*
 * Both methods fetch the InputMethodManager from the given context. Showing targets the passed
 * view itself, while hiding uses only the window token of the passed view, so any view in the
 * keyboard's window works.
 */
package au.com.jalvonex.androidcommonlibrary.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtil {
	public static void showKeyboard(Context context, View edtText, int flags) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edtText, flags);
	}

	/**
	 * Flags pass unchanged to hideSoftInputFromWindow.
	 */
	public static void hideKeyboard(Context context, View token, int flags) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(token.getWindowToken(), flags);
	}
}
