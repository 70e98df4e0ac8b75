/*
 * Drives a BaseActivity through its life in Robolectric using the small test application, and
 * checks the library's view stack, drawer, dialogs, back handling, settings store and animation
 * helpers. Pages append a word to their text for each callback, so text assertions show which
 * callbacks ran and in what order. The navigation test needs its order of steps: pages and drawer
 * are used right after create, dialogs only once the activity is started and visible, and release
 * is checked after destroy. BaseApplication statics such as mMainView and mContentCurrentShown
 * carry the state read between steps.
 */
package au.com.jalvonex.androidcommonlibrary.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import au.com.jalvonex.androidcommonlibrary.animation.AnimationUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J35 (drawer, view stack, settings, back to exit, About/Help) and J31 (animations). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibraryTestApplication.class)
public class LibraryFrameworkTest {
	/**
	 * Casts the view under the given id to a TextView, which every page of the test application
	 * is.
	 */
	private static String text(int view) {
		return ((TextView) BaseApplication.getView(view, false)).getText().toString();
	}

	/**
	 * Advances the main looper by one second so posted and delayed work, such as showing a dialog
	 * or toast, runs before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void viewsDrawerSettingsAndBackToExit() {
		// Before the first layout the drawer opens and closes at once, with no slide to animate.
		ActivityController<LibraryTestActivity> controller = Robolectric.buildActivity(LibraryTestActivity.class).create();
		LibraryTestActivity activity = controller.get();
		BaseApplication app = activity.mApplication;
		// isDebugMode switches the library's logging on.
		assertFalse(ShadowLog.getLogsForTag("BaseApplication").isEmpty());

		// HOME is shown without stacking, then DETAIL is pushed. HOME therefore gets display then
		// gone, and DETAIL gets display.
		BaseApplication.showContentView(LibraryTestApplication.HOME, AnimationUtil.NONE, BaseApplication.StackMode.IGNORE, 0);
		BaseApplication.showContentView(LibraryTestApplication.DETAIL, AnimationUtil.SLIDE_LEFT, BaseApplication.StackMode.ADD, 0);
		assertEquals("home display gone", text(LibraryTestApplication.HOME));
		assertEquals("detail display", text(LibraryTestApplication.DETAIL));

		BaseApplication.showDrawerView(LibraryTestApplication.MENU, AnimationUtil.NONE, BaseApplication.StackMode.IGNORE, 0);
		app.openDrawer();
		assertTrue(BaseApplication.mMainView.isDrawerVisible());
		// With the drawer open, back only closes it, and DETAIL stays the current page.
		activity.onBackPressed();
		assertFalse(BaseApplication.mMainView.isDrawerVisible());
		assertEquals(LibraryTestApplication.DETAIL, BaseApplication.mContentCurrentShown);

		// The next back pops to HOME: DETAIL gets gone, and HOME gets a second display, ending as
		// "home display gone display".
		activity.onBackPressed();
		assertEquals(LibraryTestApplication.HOME, BaseApplication.mContentCurrentShown);
		assertEquals("detail display gone", text(LibraryTestApplication.DETAIL));
		assertTrue(text(LibraryTestApplication.HOME).endsWith("gone display"));

		// The dialogs need a started, resumed and visible activity, so the controller is only
		// moved on at this point.
		controller.start().postCreate(null).resume().visible();
		activity.showAboutDialog();
		idle();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version 1.0", shadowOf(about).getMessage().toString());
		assertEquals("Connect", shadowOf(about).getTitle().toString());
		activity.showHelpDialog();
		idle();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("HelpDialog"));

		// At the root of the stack the first back shows a toast and keeps the activity; the second
		// back finishes it.
		activity.onBackPressed();
		idle();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		// The declared default is 5. The saved 7 survives an unsaved change to 9 once load() runs,
		// and reset() brings back 5.
		assertEquals(5, BaseApplication.mSettings.getSetting("volume"));
		BaseApplication.mSettings.setSetting("volume", 7);
		BaseApplication.mSettings.save();
		BaseApplication.mSettings.setSetting("volume", 9);
		BaseApplication.mSettings.load();
		assertEquals(7, BaseApplication.mSettings.getSetting("volume"));
		BaseApplication.mSettings.reset();
		assertEquals(5, BaseApplication.mSettings.getSetting("volume"));

		// The page is fetched before destroy, because mMainView is null afterward. Destroy must
		// run each page's release callback.
		TextView home = (TextView) BaseApplication.getView(LibraryTestApplication.HOME, false);
		controller.pause().stop().destroy();
		assertTrue(home.getText().toString().endsWith("release"));
		assertNull(BaseApplication.mMainView);
	}

	@Test
	public void animationsAndTheirReverse() {
		// The same type gives the same object, so animations are cached.
		assertSame(AnimationUtil.getInAnimation(AnimationUtil.SLIDE_LEFT), AnimationUtil.getInAnimation(AnimationUtil.SLIDE_LEFT));
		// Reversing swaps a direction for its opposite, here SLIDE_LEFT to SLIDE_RIGHT and
		// SCALE_OUT to SCALE_IN.
		assertEquals(AnimationUtil.SLIDE_RIGHT, AnimationUtil.getReversedAnimationType(AnimationUtil.SLIDE_LEFT));
		assertEquals(AnimationUtil.SCALE_IN, AnimationUtil.getReversedAnimationType(AnimationUtil.SCALE_OUT));
		// The second argument sets the animation's duration.
		assertEquals(500, AnimationUtil.getOutAnimation(AnimationUtil.FADE_CROSS, 500).getDuration());
		assertNotNull(AnimationUtil.getInAnimation(AnimationUtil.ROTATE3D_HORIZONTAL_FORWARD));
		// NONE has no animation, so null comes back.
		assertNull(AnimationUtil.getInAnimation(AnimationUtil.NONE));
	}
}
