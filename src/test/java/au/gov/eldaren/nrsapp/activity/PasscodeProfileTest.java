/*
 * Drives the passcode and profile activities under Robolectric and checks what they store in the
 * default shared preferences and in the database handler. Each test enters a passcode by setting
 * the whole digit string on the passcode field at once. It then reads back the prompt text, the
 * dot images and the next started activity. Flows that span two screens are chained: the test
 * builds the next activity from the intent the first one started, then hands a result back with
 * receiveResult. Each test starts with the handler's cached instance cleared, so getInstance binds
 * to that test's application.
 */
package au.gov.eldaren.nrsapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;
import au.gov.eldaren.nrsapp.util.Constants;

/** Passcode (set, change, gate), the chat's passcode screen and the profile. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeProfileTest {

	/**
	 * The test application and its default preferences, set fresh in setUp; the passcode screens
	 * read and write the "passcode" and "has_passcode" keys here.
	 */
	private Context app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The handler is a singleton on the first test's application.
		Field instance = DataBaseHandler.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// Setting the static field to null by reflection makes the next getInstance call build a
		// handler on the current application rather than reuse the earlier one.
		instance.set(null, null);
	}

	/**
	 * Enters a whole passcode in one setText call. The screens react to the text change itself,
	 * with no button press, so each call is one attempt.
	 */
	private static void type(Activity activity, String digits) {
		((EditText) activity.findViewById(R.id.passcode_edit_text)).setText(digits);
	}

	private static String prompt(Activity activity) {
		return ((TextView) activity.findViewById(R.id.enter_passcode_text)).getText().toString();
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, so it can be compared
	 * with passcode_dot_full or passcode_dot_empty.
	 */
	private static int dot(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Writes a passcode as if one had already been set. commit finishes the write before the
	 * activity under test reads it.
	 */
	private void setPasscode(String passcode) {
		prefs.edit().putString("passcode", passcode).putBoolean("has_passcode", true).commit();
	}

	@Test
	public void setPasscodeTwiceStoresItAndConfirms() {
		PasscodeActivity passcode = Robolectric.setupActivity(PasscodeActivity.class);
		// The first entry only moves the prompt to the confirmation step; nothing is stored until
		// two entries match.
		type(passcode, "1357");
		assertEquals(app.getString(R.string.enter_your_passcode_again), prompt(passcode));
		assertFalse(prefs.contains("has_passcode"));
		type(passcode, "1357");
		assertEquals("1357", prefs.getString("passcode", null));
		assertTrue(prefs.getBoolean("has_passcode", false));

		// After a match the screen starts PasscodeSetActivity. Its OK button finishes it with
		// RESULT_OK.
		Intent confirm = shadowOf(passcode).getNextStartedActivity();
		assertEquals(PasscodeSetActivity.class.getName(), confirm.getComponent().getClassName());
		PasscodeSetActivity set = Robolectric.buildActivity(PasscodeSetActivity.class, confirm).setup().get();
		set.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		assertTrue(set.isFinishing());
		// The two activities are built separately, so the confirmation's result is handed to the
		// passcode screen by hand, with the intent it started; the passcode screen then finishes
		// with RESULT_OK too.
		shadowOf(passcode).receiveResult(confirm, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(passcode).getResultCode());
		assertTrue(passcode.isFinishing());
	}

	@Test
	public void mismatchStartsOverAndStoresNothing() {
		PasscodeActivity passcode = Robolectric.setupActivity(PasscodeActivity.class);
		type(passcode, "1357");
		// Example: 1357 then 2468 differ, so the prompt shows the mismatch message and
		// has_passcode is still absent.
		type(passcode, "2468");
		assertEquals(app.getString(R.string.passcode_not_match), prompt(passcode));
		assertFalse(prefs.contains("has_passcode"));
		// it asks for a new passcode again, then its confirmation
		type(passcode, "2468");
		type(passcode, "2468");
		assertEquals("2468", prefs.getString("passcode", null));
	}

	@Test
	public void changeFromMoreTabNeedsTheOldPasscode() {
		setPasscode("1357");
		// With the MoreFragmentsetPasscode caller the gate checks the old passcode before a
		// change. A wrong entry shows the incorrect message and starts nothing; the right one
		// starts PasscodeActivity and finishes the gate.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class).putExtra("callingActivity", "MoreFragmentsetPasscode")).setup().get();
		type(login, "2468");
		assertEquals(app.getString(R.string.passcode_incorrect), prompt(login));
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, "1357");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(PasscodeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());

		// The new passcode screen is built from the intent the gate started, so it runs with
		// whatever extras the gate put on it.
		PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class, next).setup().get();
		type(passcode, "8642");
		type(passcode, "8642");
		assertEquals("8642", prefs.getString("passcode", null));
	}

	@Test
	public void gateOpensProfileOnlyForTheRightPasscodeAndDotsFollowDigits() {
		setPasscode("1357");
		// With the plain MoreFragment caller, a correct passcode opens ProfileActivity instead.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class).putExtra("callingActivity", "MoreFragment")).setup().get();
		// Two digits fill the first two dots and leave the third empty. After a wrong four-digit
		// entry the dots are cleared to empty and the screen stays open.
		type(login, "13");
		assertEquals(R.drawable.passcode_dot_full, dot(login, R.id.pin1));
		assertEquals(R.drawable.passcode_dot_full, dot(login, R.id.pin2));
		assertEquals(R.drawable.passcode_dot_empty, dot(login, R.id.pin3));
		type(login, "1358");
		assertEquals(app.getString(R.string.passcode_incorrect), prompt(login));
		assertEquals(R.drawable.passcode_dot_empty, dot(login, R.id.pin1));
		assertFalse(login.isFinishing());
		type(login, "1357");
		assertEquals(ProfileActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gateWithoutPasscodeSetsOneFirstThenLetsThrough() {
		// With no passcode stored, the gate first starts PasscodeActivity. A cancelled result
		// leaves the gate open; only RESULT_OK makes it finish with RESULT_OK.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		Intent set = shadowOf(login).getNextStartedActivity();
		assertEquals(PasscodeActivity.class.getName(), set.getComponent().getClassName());
		shadowOf(login).receiveResult(set, Activity.RESULT_CANCELED, null);
		assertFalse(login.isFinishing());
		shadowOf(login).receiveResult(set, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void chatPasscodeScreenReportsSuccess() {
		// The chat's LoginActivity, in another package, takes the expected passcode as an extra.
		// It reports success with RESULT_OK and a boolean "successful" extra.
		Intent intent = new Intent(app, au.gov.eldaren.nrsapp.common.android.activity.LoginActivity.class)
				.putExtra("passcode", "4321");
		au.gov.eldaren.nrsapp.common.android.activity.LoginActivity login = Robolectric
				.buildActivity(au.gov.eldaren.nrsapp.common.android.activity.LoginActivity.class, intent).setup().get();
		type(login, "8888");
		assertEquals(app.getString(R.string.passcode_incorrect), prompt(login));
		assertFalse(login.isFinishing());
		type(login, "4321");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("successful", false));
	}

	@Test
	public void profileFieldsSaveOnFocusLossAndComeBack() {
		// The controller is kept so the activity can be taken through pause, stop and destroy
		// before a second instance opens.
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
		ProfileActivity profile = controller.get();
		EditText firstName = profile.findViewById(R.id.firstName);
		EditText mobile = profile.findViewById(R.id.mobile);
		// Moving focus from the first name to the mobile field is what saves the first name, both
		// in the database profile and under the preferences key.
		firstName.requestFocus();
		firstName.setText("Alex");
		mobile.requestFocus();
		assertEquals("Alex", DataBaseHandler.getInstance(app).getProfile().get("first_name"));
		assertEquals("Alex", prefs.getString(app.getString(R.string.first_name_uri), null));

		// state from its context menu
		profile.findViewById(R.id.state).performClick();
		// Clicking the state field opens a list dialog; idling the main looper lets it show, and
		// item 2 gives VIC.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu.getListView()).performItemClick(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("VIC", ((TextView) profile.findViewById(R.id.state)).getText().toString());
		assertEquals("VIC", prefs.getString(app.getString(R.string.state_uri), null));

		// birth date from the picker
		profile.findViewById(R.id.birthdate).requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1990, 2, 5);
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5-3-1990 ", DataBaseHandler.getInstance(app).getProfile().get("birthdate"));

		// Done leaves with the field being edited saved
		mobile.requestFocus();
		mobile.setText("0412345678");
		// The Done item finishes the screen and saves the mobile number even though focus never
		// left that field.
		profile.onOptionsItemSelected(new RoboMenuItem(R.id.menuItemDoneProfile));
		assertTrue(profile.isFinishing());
		assertEquals("0412345678", prefs.getString(app.getString(R.string.mobile_number_uri), null));
		controller.pause().stop().destroy();

		// A fresh instance reads the saved values back into its fields.
		ProfileActivity reopened = Robolectric.setupActivity(ProfileActivity.class);
		assertEquals("Alex", ((EditText) reopened.findViewById(R.id.firstName)).getText().toString());
		assertEquals("VIC", ((TextView) reopened.findViewById(R.id.state)).getText().toString());
		assertEquals("0412345678", ((EditText) reopened.findViewById(R.id.mobile)).getText().toString());
		// what a call hands the chat: the profile text and the profile menu
		Constants.callChatActivity(app, Constants.INCOMING_CALL, "Calling", null, "operator@chat.relay.example", "");
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String dump = chat.getStringExtra("chat_activity_initial_message_detail");
		assertTrue(dump, dump.contains("First Names: Alex") && dump.contains("State: VIC")
				&& dump.contains("Mobile: 0412345678") && dump.contains("Birth date: 5-3-1990"));
		List<String> profileMenu = Arrays.asList(chat.getStringArrayExtra("chat_activity_quick_profile_values"));
		assertTrue(profileMenu.toString(), profileMenu.containsAll(Arrays.asList("Alex", "VIC", "0412345678")));
	}

	@Test
	public void upAndBackSaveTheFieldBeingEdited() {
		ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
		EditText lastName = profile.findViewById(R.id.lastName);
		lastName.requestFocus();
		lastName.setText("Citizen");
		// The Up item and the back key each finish the screen and save the field that still has
		// focus. The last name is checked in the database and the notes in preferences.
		profile.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(profile.isFinishing());
		assertEquals("Citizen", DataBaseHandler.getInstance(app).getProfile().get("last_name"));

		profile = Robolectric.setupActivity(ProfileActivity.class);
		EditText notes = profile.findViewById(R.id.notes);
		notes.requestFocus();
		notes.setText("Prefers text");
		profile.onBackPressed();
		assertTrue(profile.isFinishing());
		assertEquals("Prefers text", prefs.getString(app.getString(R.string.caller_notes_uri), null));
	}
}
