package au.com.jalvonex.androidcommonlibrary.framework;

import android.os.Bundle;

/** The smallest BaseActivity, on an AppCompat theme with an action bar. */
public class LibraryTestActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
		super.onCreate(savedInstanceState);
	}
}
