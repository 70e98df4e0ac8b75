/*
 * Checks the call-options tab of NewMainMenuActivity. Three buttons start their activities, the
 * website link opens a view intent, and each help button shows a popup with its string. The video
 * relay tests write hours and availability files through StandIns and load the hours with
 * APIClient.loadVRSConfig until seven days are stored. They then open the menu, tap the video
 * button, and poll until a Check sees the answer on screen. Depending on the files, the tab shows
 * the out-of-hours or busy dialog, asks for the video app to be installed, or calls the listed
 * operator. The files are reset after each test.
 */
package au.gov.eldaren.nrsapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.StandIns;
import au.gov.eldaren.nrsapp.activity.CallServiceActivity;
import au.gov.eldaren.nrsapp.activity.CaptionedRelayWebActivity;
import au.gov.eldaren.nrsapp.activity.NewMainMenuActivity;
import au.gov.eldaren.nrsapp.activity.SpeakAndListenActivity;
import au.gov.eldaren.nrsapp.auth.APIClient;
import au.gov.eldaren.nrsapp.model.VRSAvailability;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The make-a-call tab: its buttons and help, and the video relay against the stand-in web service's
 * hours and availability files (changed between runs). Needs the stand-in hosts (bash stubs/hosts start).
 */
@RunWith(RobolectricTestRunner.class)
public class CallOptionsMenuTest {

	static final String OPEN = "{\"isOpen\":\"true\",\"from\":\"000000\",\"to\":\"235959\"}";
	static final String CLOSED = "{\"isOpen\":\"false\"}";
	static final String OPERATOR = "{\"usernames\":[\"relay.video.operator\"]}";
	static final String NO_OPERATOR = "{\"usernames\":[]}";

	Application app;
	NewMainMenuActivity menu;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void resetStandIn() throws Exception {
		StandIns.resetVrsFiles();
	}

	/**
	 * Gives every name in APIClient.DAYS the same day object. With names A and B it builds
	 * "A":{...},"B":{...}; only the first entry has no leading comma.
	 */
	static String hours(String day) {
		StringBuilder days = new StringBuilder();
		for (String name : APIClient.DAYS)
			days.append(days.length() == 0 ? "" : ",").append('"').append(name).append("\":").append(day);
		return "{\"config\":{\"vrs\":{\"availability\":{\"timezone\":\"Australia/Sydney\",\"days\":{" + days + "}}}}}";
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Serves these files, loads the hours as the splash screen does, then opens the main menu. */
	void start(String hours, String availability) throws Exception {
		StandIns.setVrsFiles(hours, availability);
		// The config loads asynchronously, so the loop waits up to 100 × 50 ms for PreferenceUtils
		// to hold all seven days.
		APIClient.loadVRSConfig(app, PreferenceUtils.getVrsConfigUrl(app));
		for (int i = 0; i < 100 && PreferenceUtils.getVideoHours(app).getDays().size() < 7; i++)
			Thread.sleep(50);
		assertEquals(7, PreferenceUtils.getVideoHours(app).getDays().size());
		// The menu is opened only after the hours are stored, so the tab reads the hours of this
		// test.
		menu = Robolectric.buildActivity(NewMainMenuActivity.class).setup().get();
	}

	void installSkype() {
		PackageInfo skype = new PackageInfo();
		// The shadow package manager then reports the video app's package as installed, which the
		// call and busy tests need.
		skype.packageName = "com.skype.raider";
		shadowOf(app.getPackageManager()).installPackage(skype);
	}

	/** Taps the video relay button and waits for APIClient's answer to reach the screen. */
	void tapVideo(Check reached) throws Exception {
		menu.findViewById(R.id.video_relay_call_button).performClick();
		// Polls up to 200 × 50 ms, about 10 s, idling the main looper so APIClient's callback can
		// post its result.
		for (int i = 0; i < 200 && !reached.done(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("the video relay answer did not reach the screen", reached.done());
	}

	/**
	 * A condition re-checked on each poll, written as a lambda at each call site.
	 */
	interface Check {
		boolean done();
	}

	/**
	 * Returns null when no fragment has that tag, which the tests use to assert that a dialog is
	 * absent.
	 */
	Object dialog(String tag) {
		return menu.getFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void buttonsOpenTheirScreensAndHelpShowsItsText() {
		// Opened without start(), because these buttons and help popups do not depend on the video
		// files.
		menu = Robolectric.buildActivity(NewMainMenuActivity.class).setup().get();
		int[] buttons = {R.id.internet_relay_call_button, R.id.speak_and_listen_call_button, R.id.captioned_relay_call_button};
		Class<?>[] screens = {CallServiceActivity.class, SpeakAndListenActivity.class, CaptionedRelayWebActivity.class};
		for (int i = 0; i < screens.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		menu.findViewById(R.id.nrsWebsiteLinkButton).performClick();
		Intent web = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.helpdesk.example", web.getDataString());

		int[] help = {R.id.internet_relay_help, R.id.speak_and_listen_help, R.id.captioned_relay_help, R.id.video_relay_help};
		int[] texts = {R.string.call_options_ir_help, R.string.call_options_s_l_help, R.string.call_options_cr_help, R.string.call_options_vr_help};
		for (int i = 0; i < help.length; i++) {
			menu.findViewById(help[i]).performClick();
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			assertEquals(menu.getString(texts[i]), ((TextView) popup.getContentView().findViewById(R.id.popup_text)).getText().toString());
			popup.dismiss();
		}
	}

	@Test
	public void videoOutOfHoursShowsTheHoursDialog() throws Exception {
		start(hours(CLOSED), OPERATOR);
		installSkype();
		// Closed hours must show only the out-of-hours dialog, with no busy dialog and no activity
		// started.
		tapVideo(() -> dialog("fragment_outofhours") != null);
		assertNull(dialog("fragment_busy"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void videoInHoursWithoutOperatorShowsBusyWhoseOkCallsBack() throws Exception {
		start(hours(OPEN), NO_OPERATOR);
		installSkype();
		tapVideo(() -> dialog("fragment_busy") != null);
		VideoBusyDialog busy = (VideoBusyDialog) dialog("fragment_busy");
		// OK on the busy dialog starts a call to a fixed operator address and dismisses the
		// dialog.
		busy.getView().findViewById(R.id.ok).performClick();
		idle();
		Intent skype = shadowOf(app).getNextStartedActivity();
		assertEquals("skype:example.operator", skype.getDataString());
		assertNull(dialog("fragment_busy"));
	}

	@Test
	public void videoWithAnOperatorCallsThemOnSkype() throws Exception {
		start(hours(OPEN), OPERATOR);
		installSkype();
		Intent[] skype = new Intent[1];
		// getNextStartedActivity removes what it returns, so the first intent seen is kept in a
		// one-element array the lambda can assign.
		tapVideo(() -> skype[0] != null || (skype[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals("skype:relay.video.operator", skype[0].getDataString());
		assertEquals("com.skype.raider.Main", skype[0].getComponent().getClassName());
		assertNull(dialog("fragment_busy"));
	}

	@Test
	public void videoWithAnOperatorWithoutSkypeAsksToInstallIt() throws Exception {
		start(hours(OPEN), OPERATOR);
		// Without the video app installed, an alert asks for it and nothing is started.
		tapVideo(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Please install the Skype app to make a video relay call.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void videoAvailabilityThatIsNoJsonCountsAsBusyOnce() throws Exception {
		// Availability text that is not JSON is handled like "no operator".
		start(hours(OPEN), "not json");
		tapVideo(() -> dialog("fragment_busy") != null);
		// Idles about 500 ms more so a second busy dialog would have time to appear; the count
		// then subtracts the tab's own fragment.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			idle();
		}
		// One busy dialog, and the button works again.
		assertEquals(1, menu.getFragmentManager().getFragments().size() - 1);
		((VideoBusyDialog) dialog("fragment_busy")).getView().findViewById(R.id.no).performClick();
		// After No the dialog is gone, and a second tap must show it again.
		idle();
		assertNull(dialog("fragment_busy"));
		tapVideo(() -> dialog("fragment_busy") != null);
	}

	@Test
	public void videoAvailabilityWithoutOperatorListCountsAsBusy() throws Exception {
		start(hours(OPEN), "{}");
		// The answer the tab prefetches on resume, as APIClient hands it on.
		((CallOptionsFragment) dialog("CallOptionsFragment")).onSuccess(new VRSAvailability());
		// An availability with no operator list, given to the tab through onSuccess, also ends in
		// the busy dialog.
		tapVideo(() -> dialog("fragment_busy") != null);
	}
}
