/*
 * Gives BaseApplication the least it needs for the framework tests: three view ids with one Page
 * each, two settings with defaults, debug mode and exit confirmation on, and no ad id. Page
 * appends a word for each callback, so tests can read from its text which callbacks ran.
 */
package au.com.jalvonex.androidcommonlibrary.framework;

import android.widget.TextView;

/** The smallest BaseApplication: three views (two pages and a drawer menu), two settings. */
public class LibraryTestApplication extends BaseApplication {
	static final int HOME = 1;
	static final int DETAIL = 2;
	static final int MENU = 3;

	/** A page that records its callbacks in its text. */
	public static class Page extends TextView implements BaseView {
		public Page(String name) {
			// Pages are built on the static mActivity, so they can only be made once it is set.
			super(mActivity);
			setText(name);
		}

		public void onUpdateInterface() {}

		public void onDisplay() {
			append(" display");
		}

		public void onGone() {
			append(" gone");
		}

		public void onInitialized() {}

		public void onOrientationChanged() {}

		public void onRelease() {
			append(" release");
		}
	}

	@Override
	public boolean isDebugMode() {
		return true;
	}

	@Override
	public void declareSettings() {
		declareSetting("volume", 5);
		declareSetting("name", "anon");
	}

	@Override
	public void declareViews() {
		declareView(HOME, new Page("home"));
		declareView(DETAIL, new Page("detail"));
		declareView(MENU, new Page("menu"));
	}

	@Override
	public String getAdMobId() {
		return null;
	}

	@Override
	public boolean isExitConfirmationNeeded() {
		// Returning true makes the first back at the stack's root show a toast instead of
		// finishing.
		return true;
	}
}
