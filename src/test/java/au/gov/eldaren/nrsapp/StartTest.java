/*
 * Checks, under Robolectric, that the launcher entry is the splash screen and that starting from
 * it lands on the landing screen when logged out, or on the tabbed main menu once the stored auth
 * status is true. Both start tests go through start(). It grants fine location, builds the
 * launcher activity from the package's launch intent, runs the main looper until the splash starts
 * its next activity, and then builds that activity.
 */
package au.gov.eldaren.nrsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import au.gov.eldaren.nrsapp.activity.LandingScreenActivity;
import au.gov.eldaren.nrsapp.activity.NewMainMenuActivity;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsTheSplash() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals("au.gov.eldaren.nrsapp.activity.SplashScreen", launch.getComponent().getClassName());
		// The application object Robolectric creates is the class the manifest declares, so this
		// checks that the manifest names Connect.
		assertEquals(Connect.class, app.getClass());
	}

	@Test
	public void loggedOutStartReachesTheLandingScreen() throws Exception {
		Activity screen = start();
		assertEquals(LandingScreenActivity.class, screen.getClass());
		assertTrue(screen.findViewById(R.id.loginButton).isShown());
	}

	@Test
	public void loggedInStartReachesTheMainMenu() throws Exception {
		// Set before start(), so the flag is already stored when the splash chooses where to go.
		PreferenceUtils.setAuthStatus(RuntimeEnvironment.getApplication(), true);
		assertEquals(NewMainMenuActivity.class, start().getClass());
	}

	/** Starts the launcher activity with location granted, runs past the 2 s splash and starts the screen it opens. */
	private static Activity start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup();
		Intent next = null;
		// At most 50 rounds, each sleeping 50 ms of real time and moving the paused main looper's
		// clock on by 100 ms, so up to 5 s of looper time pass. If nothing starts, next stays null
		// and next.getComponent() below throws.
		for (int i = 0; i < 50 && (next = shadowOf(app).getNextStartedActivity()) == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}
}
