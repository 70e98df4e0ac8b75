/*
 * Drives the tabbed main menu, its More tab, About, Settings, the captioned relay page and the old
 * main menu under Robolectric. Small static helpers do the repeated steps. tap clicks a view and
 * idles the main looper so posted fragment changes and dialogs run. shown reads the fragment in
 * the placeholder, marked tests the selected-tab tint, and next and classOf turn the next started
 * intent into a class. Each test gets the application and its default preferences in setUp, and
 * preference writes use commit so the activity built next reads them.
 */
package au.gov.eldaren.nrsapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.common.android.activity.ChatActivity;
import au.gov.eldaren.nrsapp.fragment.AboutFragment;
import au.gov.eldaren.nrsapp.fragment.CallOptionsFragment;
import au.gov.eldaren.nrsapp.fragment.CallSetupFragment;
import au.gov.eldaren.nrsapp.fragment.MoreFragment;
import au.gov.eldaren.nrsapp.fragment.QuickPhrasesFragment;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tabbed main menu, the More tab, About, Settings, the captioned relay page and the old main menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Set in setUp before each test; prefs is the default SharedPreferences store that the
	 * activities read and write.
	 */
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	static void idle() {
		// Runs the tasks due on the paused main looper, such as fragment transactions and dialog
		// clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static Object shown(Activity a) {
		return a.getFragmentManager().findFragmentById(R.id.fragment_placeholder);
	}

	static boolean marked(Activity a, int tab) {
		int colour = a.getResources().getColor(R.color.tab_bar_background);
		// A tab counts as selected only when its ImageView carries this SRC_ATOP filter in the
		// tab-bar colour; no filter, or another colour or mode, gives false.
		return new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP).equals(((ImageView) a.findViewById(tab)).getColorFilter());
	}

	static boolean up(Activity a) {
		return (a.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
	}

	static Class<?> next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Returns null when nothing was started.
		return i == null ? null : classOf(i);
	}

	static Class<?> classOf(Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// Wrapped so callers need not declare the checked exception, and the test fails on an
			// unknown class name.
			throw new AssertionError(e);
		}
	}

	/** Presses a button of the alert dialog that shows. */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	static RoboMenu optionsMenu(Activity a) {
		RoboMenu menu = new RoboMenu(a);
		// Fills the menu by calling onCreateOptionsMenu directly, so items can be found by id and
		// passed to onOptionsItemSelected.
		a.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void tabsSwitchFragmentsAndMarkTheSelectedTab() {
		NewMainMenuActivity a = Robolectric.buildActivity(NewMainMenuActivity.class).setup().get();
		assertTrue(shown(a) instanceof CallOptionsFragment);
		assertEquals("Make a call", a.getTitle().toString());
		assertTrue(marked(a, R.id.call_options_tab));
		assertFalse(marked(a, R.id.more_tab));

		tap(a, R.id.quick_phrases_tab);
		assertTrue(shown(a) instanceof QuickPhrasesFragment);
		assertTrue(marked(a, R.id.quick_phrases_tab));
		assertFalse(marked(a, R.id.call_options_tab));

		tap(a, R.id.more_tab);
		assertTrue(shown(a) instanceof MoreFragment);
		assertEquals("More", a.getTitle().toString());
		assertTrue(marked(a, R.id.more_tab));

		// Services ask for the passcode first; the tab changes only when it is given.
		tap(a, R.id.call_setup_tab);
		// The Services tab starts the passcode login for a result rather than switching at once.
		Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class, classOf(login));
		assertTrue(shown(a) instanceof MoreFragment);
		// A cancelled result leaves More in place; only RESULT_OK switches to Services.
		shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, null);
		idle();
		assertTrue(shown(a) instanceof MoreFragment);
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		idle();
		assertTrue(shown(a) instanceof CallSetupFragment);
		assertEquals("Services", a.getTitle().toString());
		assertTrue(marked(a, R.id.call_setup_tab));
		assertFalse(marked(a, R.id.more_tab));
	}

	@Test
	public void moreAboutShowsNameAndVersionWithUpUntilUpLeavesIt() {
		NewMainMenuActivity a = Robolectric.buildActivity(NewMainMenuActivity.class).setup().get();
		tap(a, R.id.more_tab);
		// On a top tab the action bar has no up arrow.
		assertFalse(up(a));

		tap(a, R.id.about_button);
		assertTrue(shown(a) instanceof AboutFragment);
		assertEquals("Connect", ((TextView) a.findViewById(R.id.about_app_name)).getText().toString());
		assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.about_version)).getText().toString());
		assertTrue(up(a));

		// The home item is the up arrow; it returns to More and clears the arrow.
		shadowOf(a).clickMenuItem(android.R.id.home);
		idle();
		assertTrue(shown(a) instanceof MoreFragment);
		assertFalse(up(a));
		assertEquals("More", a.getTitle().toString());
	}

	@Test
	public void moreEntriesFollowTheLoginState() {
		ActivityController<NewMainMenuActivity> c = Robolectric.buildActivity(NewMainMenuActivity.class).setup();
		NewMainMenuActivity a = c.get();
		tap(a, R.id.more_tab);
		assertEquals("Login", ((TextView) a.findViewById(R.id.login_logout_text)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.registration_new_button).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.registration_details_button).getVisibility());

		tap(a, R.id.profile_button);
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class, classOf(profile));
		assertEquals("MoreFragment", profile.getStringExtra("callingActivity"));
		tap(a, R.id.login_logout_button);
		// Each tap's intent is taken off the queue, so next(a) sees only the screen from the tap
		// just made.
		assertEquals(AuthenticatedLoginActivity.class, next(a));
		tap(a, R.id.registration_new_button);
		assertEquals(NewRegistrationActivity.class, next(a));
		tap(a, R.id.security_passcode_button);
		assertEquals(PasscodeActivity.class, next(a));

		// Logged in, with a passcode: the labels follow on the next return to the tab.
		PreferenceUtils.setAuthStatus(a, true);
		prefs.edit().putBoolean("has_passcode", true).commit();
		c.pause().resume();
		idle();
		assertEquals("Logout", ((TextView) a.findViewById(R.id.login_logout_text)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.registration_new_button).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.registration_details_button).getVisibility());
		tap(a, R.id.registration_details_button);
		assertEquals(RegistrationDetailsActivity.class, next(a));
		tap(a, R.id.security_passcode_button);
		Intent passcode = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class, classOf(passcode));
		// Logged out, the passcode button went straight to PasscodeActivity. With a passcode set,
		// it goes through LoginActivity, marked by this extra.
		assertEquals("MoreFragmentsetPasscode", passcode.getStringExtra("callingActivity"));
	}

	@Test
	public void mainMenuOptionsOpenAboutSettingsAndTheServerChoice() {
		NewMainMenuActivity a = Robolectric.buildActivity(NewMainMenuActivity.class).setup().get();
		RoboMenu menu = optionsMenu(a);

		assertTrue(a.onOptionsItemSelected(menu.findItem(R.id.about)));
		assertEquals(AboutActivity.class, next(a));
		assertTrue(a.onOptionsItemSelected(menu.findItem(R.id.settings)));
		assertEquals(SettingsActivity.class, next(a));

		assertTrue(a.onOptionsItemSelected(menu.findItem(R.id.server)));
		// The negative button stores the test server address, and the positive one stores
		// R.string.server_address.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("chat-test.relay.example", PreferenceUtils.getServer(a));
		a.onOptionsItemSelected(menu.findItem(R.id.server));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.server_address), PreferenceUtils.getServer(a));

		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Connect", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void settingsAreSavedAndReadBack() {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The server boxes and the interval boxes each act as a group: ticking liveServerBox
		// unticks testServerBox, and ticking Box60 unticks Box30.
		tap(s, R.id.liveServerBox);
		tap(s, R.id.Box60);
		assertFalse(((CheckBox) s.findViewById(R.id.testServerBox)).isChecked());
		assertFalse(((CheckBox) s.findViewById(R.id.Box30)).isChecked());
		// Unticking the ticked box ticks it again: one choice always stays.
		tap(s, R.id.Box60);
		assertTrue(((CheckBox) s.findViewById(R.id.Box60)).isChecked());
		// Save writes the interval and the server, then finishes the screen.
		shadowOf(s).clickMenuItem(R.id.menuItemSaveSettings);
		assertTrue(s.isFinishing());
		assertEquals(60, prefs.getInt("update_interval", 0));
		assertEquals(s.getString(R.string.server_address), PreferenceUtils.getServer(s));

		// A fresh screen ticks the boxes from the saved values.
		s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(((CheckBox) s.findViewById(R.id.liveServerBox)).isChecked());
		assertFalse(((CheckBox) s.findViewById(R.id.testServerBox)).isChecked());
		assertTrue(((CheckBox) s.findViewById(R.id.Box60)).isChecked());

		// Cancel keeps what was stored.
		tap(s, R.id.Box15);
		// Box15 was ticked, but Cancel leaves the stored interval at 60.
		shadowOf(s).clickMenuItem(R.id.menuItemCancelSettings);
		assertEquals(60, prefs.getInt("update_interval", 0));
	}

	@Test
	public void settingsSavedUntouchedKeepTheDefaultsTheyShow() {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// With nothing stored, the screen shows the test server and 30, and saving untouched
		// writes exactly those.
		assertTrue(((CheckBox) s.findViewById(R.id.testServerBox)).isChecked());
		assertTrue(((CheckBox) s.findViewById(R.id.Box30)).isChecked());
		shadowOf(s).clickMenuItem(R.id.menuItemSaveSettings);
		assertEquals("chat-test.relay.example", prefs.getString("server_selection", null));
		assertEquals(30, prefs.getInt("update_interval", 0));
	}

	@Test
	public void captionedRelayLoadsItsPageWithJavaScriptAndScrollsByLoginState() {
		Activity c = Robolectric.buildActivity(CaptionedRelayWebActivity.class).setup().get();
		WebView web = c.findViewById(R.id.captionedRelayWebView);
		assertEquals("https://captioned-relay.nrscall.gov.au/index2.asp", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The test calls the client's onPageFinished itself; the page then loads a javascript: URL
		// that scrolls to an anchor chosen by the auth status.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals("javascript:scrollAnchor(MakeACallUnregistered);", shadowOf(web).getLastLoadedUrl());

		// Logged in, a new page scrolls to the registered anchor instead.
		PreferenceUtils.setAuthStatus(app, true);
		c = Robolectric.buildActivity(CaptionedRelayWebActivity.class).setup().get();
		web = c.findViewById(R.id.captionedRelayWebView);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals("javascript:scrollAnchor(MakeACallRegistered);", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void oldMainMenuFirstRunStoresTheLiveServerSettingsShowsAndTermsLeadToTheProfile() {
		MainMenuActivity m = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// Idling lets the first-run server dialog show; its positive button stores the live server
		// and an interval of 30.
		idle();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(30, prefs.getInt("update_interval", 0));
		// The live server it stores is the one Settings ticks and the chat connects to.
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(((CheckBox) s.findViewById(R.id.liveServerBox)).isChecked());
		assertEquals(m.getString(R.string.server_address), PreferenceUtils.getServer(m));

		// The terms prompt is a DialogFragment found by tag. Accept stores accept_terms as the
		// string "true", unlike the boolean the landing screen uses, and then opens
		// ProfileActivity.
		DialogFragment terms = (DialogFragment) m.getFragmentManager().findFragmentByTag("fragment_show_terms");
		terms.getView().findViewById(R.id.acceptButton).performClick();
		idle();
		assertEquals("true", prefs.getString("accept_terms", null));
		assertEquals(ProfileActivity.class, next(m));

		// On the next start neither prompt comes back.
		m = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		assertNull(m.getFragmentManager().findFragmentByTag("fragment_show_terms"));
	}

	@Test
	public void oldMainMenuDeclinedTermsCloseIt() {
		// A stored server skips the server prompt, so only the terms dialog shows.
		prefs.edit().putString("server_selection", "chat.relay.example").commit();
		MainMenuActivity m = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		DialogFragment terms = (DialogFragment) m.getFragmentManager().findFragmentByTag("fragment_show_terms");
		terms.getView().findViewById(R.id.cancelButton).performClick();
		idle();
		assertNull(prefs.getString("accept_terms", null));
		assertTrue(m.isFinishing());
	}

	@Test
	public void oldMainMenuButtonsAndMenu() {
		prefs.edit().putString("server_selection", "chat.relay.example").putString("accept_terms", "true").commit();
		ActivityController<MainMenuActivity> c = Robolectric.buildActivity(MainMenuActivity.class).setup();
		MainMenuActivity m = c.get();
		// With no user type stored, the video button stays hidden.
		assertEquals(View.GONE, m.findViewById(R.id.userTypeButton).getVisibility());

		tap(m, R.id.callServiceButton);
		assertEquals(CallServiceActivity.class, next(m));
		tap(m, R.id.myServicesButton);
		assertEquals(MyServicesActivity.class, next(m));
		tap(m, R.id.quickPhrasesButton);
		assertEquals(QuickPhrasesActivity.class, next(m));
		tap(m, R.id.supportButton);
		// Support stores service 4 and opens the chat, whose intent is read from the application's
		// queue rather than the activity's.
		assertEquals(4, prefs.getInt("service_selected", 0));
		assertEquals(ChatActivity.class, classOf(shadowOf(app).getNextStartedActivity()));

		RoboMenu menu = optionsMenu(m);
		// The old menu holds only About and Settings, with no server choice.
		assertEquals(2, menu.size());
		m.onOptionsItemSelected(menu.findItem(R.id.about));
		assertEquals(AboutActivity.class, next(m));
		m.onOptionsItemSelected(menu.findItem(R.id.settings));
		assertEquals(SettingsActivity.class, next(m));

		// A VRS user gets the video button; without Skype it asks to install it.
		prefs.edit().putString(m.getString(R.string.user_type_uri), "VRS").commit();
		// The user type is read again on resume, so pausing and resuming applies the VRS value.
		c.pause().resume();
		assertEquals(View.VISIBLE, m.findViewById(R.id.userTypeButton).getVisibility());
		// With no video-call app installed, tapping the button shows an install prompt.
		tap(m, R.id.userTypeButton);
		assertEquals("Please install the Skype app to make a video relay call.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
