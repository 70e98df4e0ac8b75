/*
 * Drives the account screens end to end: the terms prompt, registration, login and logout, the
 * forgotten-password dialog and the registration details. Each test builds activities with
 * Robolectric and clicks their views. It then waits on two things: the web service record whose
 * path starts with a given prefix and which holds a given text (await), and the main looper
 * running until an activity starts or a toast appears (awaitStarted and awaitToast, through
 * waitUntil). Requests are matched by a fresh random login number or an e-mail made from it, so
 * records from other tests rarely match.
 */
package au.gov.eldaren.nrsapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.StandIns;
import au.gov.eldaren.nrsapp.auth.APIClient;
import au.gov.eldaren.nrsapp.model.User;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;

/**
 * The account jobs against the stand-in web service (bash stubs/hosts start): terms, register, log in
 * and out, forgotten password, registration details. Each test uses a fresh login number, since
 * the stand-in keeps its accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Every account these tests make uses this password, so registrationDetailsAreStoredAndSent
	 * can expect it back in the confirm field.
	 */
	private static final String PASSWORD = "secret1";

	@Test
	public void firstRunAsksForTheTermsUntilAccepted() throws Exception {
		// accept_terms is unset in a fresh test, so the landing screen starts the terms as soon as
		// it is set up.
		LandingScreenActivity landing = Robolectric.setupActivity(LandingScreenActivity.class);
		Intent asked = shadowOf(landing).getNextStartedActivity();
		assertEquals(TermsActivity.class.getName(), asked.getComponent().getClassName());

		// Cancel and Back leave the terms unaccepted
		TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, asked).setup().get();
		WebView page = terms.findViewById(R.id.webView);
		assertEquals("file:///android_asset/terms.html", shadowOf(page).getLastLoadedUrl());
		// Opening and closing the asset proves terms.html exists, since the WebView here only
		// records the URL it was asked to load.
		terms.getAssets().open("terms.html").close();
		terms.findViewById(R.id.cancelButton).performClick();
		// Hands the terms screen's result code back to the landing screen as if it had returned;
		// the asserts below show that nothing is stored for a cancel.
		shadowOf(landing).receiveResult(asked, shadowOf(terms).getResultCode(), null);
		terms = Robolectric.buildActivity(TermsActivity.class, asked).setup().get();
		terms.onBackPressed();
		assertTrue(terms.isFinishing());
		shadowOf(landing).receiveResult(asked, shadowOf(terms).getResultCode(), null);
		// Neither Cancel nor Back wrote the key at all, not even as false.
		assertFalse(prefs().contains("accept_terms"));

		terms = Robolectric.buildActivity(TermsActivity.class, asked).setup().get();
		terms.findViewById(R.id.acceptButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
		shadowOf(landing).receiveResult(asked, shadowOf(terms).getResultCode(), null);
		assertTrue(prefs().getBoolean("accept_terms", false));

		// With the key now true, a new landing screen starts nothing.
		landing = Robolectric.setupActivity(LandingScreenActivity.class);
		assertNull(shadowOf(landing).getNextStartedActivity());
	}

	@Test
	public void registerStoresTheAccountAndRefusesDuplicates() throws Exception {
		String phone = newNumber();
		String email = "reg" + phone + "@example.com";
		LandingScreenActivity landing = acceptedLanding();
		landing.findViewById(R.id.registerButton).performClick();
		NewRegistrationActivity form = Robolectric.buildActivity(NewRegistrationActivity.class,
				shadowOf(landing).getNextStartedActivity()).setup().get();
		fillForm(form, "Ada", email, phone);
		// the terms link opens the terms; accepting ticks the box
		TextView termsText = form.findViewById(R.id.termsAndConditionsText);
		((Spanned) termsText.getText()).getSpans(0, termsText.length(), ClickableSpan.class)[0].onClick(termsText);
		// The span's click starts the terms from the form, and feeding back the accept result
		// ticks the terms box.
		Intent asked = shadowOf(form).getNextStartedActivity();
		TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, asked).setup().get();
		terms.findViewById(R.id.acceptButton).performClick();
		shadowOf(form).receiveResult(asked, shadowOf(terms).getResultCode(), null);
		assertTrue(((CheckBox) form.findViewById(R.id.termsAndConditions)).isChecked());

		form.findViewById(R.id.register).performClick();
		// The number fills both Phone and ChatID, and the secret question is the text of the list
		// item that fillForm picks.
		JSONObject sent = body(await(email, "/RegisterUserTWIR"));
		assertEquals(phone, sent.getString("Phone"));
		assertEquals(phone, sent.getString("ChatID"));
		assertEquals("In which town/city were you born?", sent.getString("SecretQuestion"));
		assertTrue(sent.getBoolean("Terms"));
		// Success opens the login screen and shows the completion toast.
		Intent next = awaitStarted(form);
		assertEquals(AuthenticatedLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(text(R.string.registration_complete), ShadowToast.getTextOfLatestToast());

		// the same e-mail with another number, then the same number with another e-mail
		String other = newNumber();
		form = Robolectric.setupActivity(NewRegistrationActivity.class);
		fillForm(form, "Bea", email, other);
		((CheckBox) form.findViewById(R.id.termsAndConditions)).setChecked(true);
		form.findViewById(R.id.register).performClick();
		// The wait keys on the new number, because the reused e-mail also appears in the first
		// account's record.
		await(other, "/RegisterUserTWIR");
		awaitToast(text(R.string.email_already_exists));
		form = Robolectric.setupActivity(NewRegistrationActivity.class);
		// Now the e-mail is new but the number is the first account's; the e-mail holds the other
		// number, so the wait keys on it again.
		fillForm(form, "Bea", "reg" + other + "@example.com", phone);
		((CheckBox) form.findViewById(R.id.termsAndConditions)).setChecked(true);
		form.findViewById(R.id.register).performClick();
		await(other, "/RegisterUserTWIR");
		awaitToast(text(R.string.login_phone_number_exists));
		// Neither refusal leaves the form.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void registrationFormMarksTheFirstBadField() {
		String phone = newNumber();
		NewRegistrationActivity form = Robolectric.setupActivity(NewRegistrationActivity.class);
		// An empty form stops at the first name and marks it, without a request.
		form.findViewById(R.id.register).performClick();
		assertNotNull(((EditText) form.findViewById(R.id.firstName)).getError());

		fillForm(form, "Ada", "ada" + phone + "@example.com", phone);
		((EditText) form.findViewById(R.id.confirmEmailAddress)).setText("other@example.com");
		form.findViewById(R.id.register).performClick();
		// With every other field valid, the mismatch error lands on the confirmation field.
		assertEquals(text(R.string.email_not_match), ((EditText) form.findViewById(R.id.confirmEmailAddress)).getError());

		// the secret question shows its prompt only as a hint, so an unchosen question is empty
		form = Robolectric.setupActivity(NewRegistrationActivity.class);
		fillForm(form, "Ada", "ada" + phone + "@example.com", phone);
		((TextView) form.findViewById(R.id.secretQuestion)).setText("");
		form.findViewById(R.id.register).performClick();
		assertNotNull(((TextView) form.findViewById(R.id.secretQuestion)).getError());

		// all fields right but the terms not ticked
		form = Robolectric.setupActivity(NewRegistrationActivity.class);
		fillForm(form, "Ada", "ada" + phone + "@example.com", phone);
		// The only fault left is the unticked box, which gives a toast rather than a field error
		// and starts nothing.
		form.findViewById(R.id.register).performClick();
		assertEquals(text(R.string.terms_not_accepted), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void helpButtonsShowTheirTextInAPopup() {
		NewRegistrationActivity form = Robolectric.setupActivity(NewRegistrationActivity.class);
		form.findViewById(R.id.login_phonenumber_help).performClick();
		// Robolectric keeps the last popup window the application showed, which is how the help
		// popup is found.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TextView shown = popup.getContentView().findViewById(R.id.popup_text);
		assertEquals(text(R.string.registration_phone_help), shown.getText().toString());
		popup.dismiss();
		form.findViewById(R.id.secret_question_help).performClick();
		// The TextView taken from the first popup now shows the second help text, so both buttons
		// fill the same view.
		assertEquals(text(R.string.registration_secret_question_help), shown.getText().toString());
	}

	@Test
	public void logInStoresTheProfileOpensTheMenuAndRegistersThePushToken() throws Exception {
		String phone = registered(true);
		AuthenticatedLoginActivity login = loginScreen();
		// The service refuses a wrong password; its message is toasted and the auth flag stays
		// false.
		logIn(login, phone, "wrong");
		await(phone, "/LoginAppUser");
		awaitToast("The password is incorrect");
		assertFalse(PreferenceUtils.getAuthStatus(login));

		logIn(login, phone, PASSWORD);
		await(phone, "/LoginAppUser");
		Intent next = awaitStarted(login);
		assertEquals(NewMainMenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(PreferenceUtils.getAuthStatus(login));
		// The stored profile is the login reply, with the account under data.owndata.
		assertEquals(phone, new JSONObject(PreferenceUtils.getProfile(login)).getJSONObject("data")
				.getJSONObject("owndata").getString("Phone"));
		// After a successful login the app also posts a push registration keyed by the number; its
		// registration id must not be empty.
		JSONObject push = body(await(phone, "/RegisterPushUser"));
		assertEquals(phone, push.getString("userchatid"));
		assertFalse(push.getString("pushregistrationid").isEmpty());
	}

	@Test
	public void logInRefusesEmptyUnknownAndInactiveUsers() throws Exception {
		AuthenticatedLoginActivity login = loginScreen();
		logIn(login, "", "");
		// Empty fields are caught before any request, so this toast is checked at once without
		// waiting.
		assertEquals("Please enter your login number and password", ShadowToast.getTextOfLatestToast());

		String unknown = newNumber();
		logIn(login, unknown, PASSWORD);
		await(unknown, "/LoginAppUser");
		awaitToast(text(R.string.user_is_not_found));

		// An account registered with its active flag false can be found but not logged into.
		String inactive = registered(false);
		logIn(login, inactive, PASSWORD);
		await(inactive, "/LoginAppUser");
		awaitToast("Sorry you will need to activate your account first, please check your emails.");
		assertFalse(PreferenceUtils.getAuthStatus(login));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void logInComparesTheServerUrlAsStored() throws Exception {
		// a stored web service address in other case with a trailing "/" is the same server
		PreferenceUtils.setProfile(RuntimeEnvironment.getApplication(),
				"{\"data\":{\"owndata\":{\"UserSettings\":{\"WebServiceUrl\":\"http://AppService.Example/\"}}}}");
		// The profile above is stored before the account is made and before the login screen
		// starts, so the login reads it.
		String phone = registered(true);
		AuthenticatedLoginActivity login = loginScreen();
		logIn(login, phone, PASSWORD);
		await(phone, "/LoginAppUser");
		assertEquals(NewMainMenuActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
		assertTrue(PreferenceUtils.getAuthStatus(login));
	}

	@Test
	public void logOutShowsTheNumberAndReturnsToTheLandingScreen() throws Exception {
		String phone = loggedIn();
		// With the auth flag true, this screen shows the stored number and its login button logs
		// out.
		AuthenticatedLoginActivity logout = Robolectric.setupActivity(AuthenticatedLoginActivity.class);
		assertEquals(phone, ((TextView) logout.findViewById(R.id.loginNumber)).getText().toString());
		logout.findViewById(R.id.loginButton).performClick();
		// Logout puts the number in the path; the prefix match in await then needs an exact check.
		assertEquals("/LogoutUserTWIR/" + phone, await(phone, "/LogoutUserTWIR").getString("path"));
		Intent next = awaitStarted(logout);
		assertEquals(LandingScreenActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(PreferenceUtils.getAuthStatus(logout));
	}

	@Test
	public void forgottenPasswordAsksTheServiceFromBothScreens() throws Exception {
		String phone = registered(true);
		String email = "user" + phone + "@example.com";
		LandingScreenActivity landing = acceptedLanding();
		landing.findViewById(R.id.forgotPasswordButton).performClick();
		// answerDialog types into the dialog's field, presses the positive button and idles the
		// looper.
		answerDialog(email);
		await(email, "/ForgottenPassword/");
		awaitToast("A password reminder has been sent to " + email);

		String unknown = "nobody" + phone + "@example.com";
		AuthenticatedLoginActivity login = loginScreen();
		login.findViewById(R.id.forgotPasswordButton).performClick();
		answerDialog(unknown);
		// The e-mail is appended to the path, so an unknown address still reaches the service,
		// which answers with the not-registered message.
		assertEquals("/ForgottenPassword/" + unknown, await(unknown, "/ForgottenPassword/").getString("path"));
		awaitToast("No account is registered with " + unknown);
	}

	@Test
	public void registrationDetailsAreStoredAndSent() throws Exception {
		String phone = loggedIn();
		RegistrationDetailsActivity details = Robolectric.setupActivity(RegistrationDetailsActivity.class);
		EditText firstName = details.findViewById(R.id.firstName);
		assertEquals("Ada", firstName.getText().toString());
		// The screen fills both password fields from the stored profile, so the confirm field
		// holds the login password.
		assertEquals(PASSWORD, ((EditText) details.findViewById(R.id.confirmPassword)).getText().toString());
		firstName.setText("Adeline");
		// Save stores the edited profile and finishes the screen before the reply; only the toast
		// has to wait.
		assertTrue(shadowOf(details).clickMenuItem(R.id.save));
		assertTrue(details.isFinishing());
		assertEquals("Adeline", new JSONObject(PreferenceUtils.getProfile(details)).getJSONObject("data")
				.getJSONObject("owndata").getString("FirstName"));
		JSONObject sent = body(await(phone, "/UpdatePersonTWIR"));
		assertEquals("Adeline", sent.getString("FirstName"));
		assertEquals(phone, sent.getString("ChatID"));
		awaitToast("You have successfully changed your details.");
	}

	@Test
	public void oldRegistrationScreenOpensTheTerms() {
		RegistrationActivity registration = Robolectric.setupActivity(RegistrationActivity.class);
		registration.findViewById(R.id.termsLayout).performClick();
		assertEquals(TermsActivity.class.getName(),
				shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** A login number no account has yet. */
	private static String newNumber() {
		// 04 followed by eight zero-padded digits from 0 to 99999999; for example nextInt giving
		// 1234 yields 0400001234. Being random, a clash with an earlier account is unlikely but
		// possible.
		return String.format("04%08d", new Random().nextInt(100000000));
	}

	private static LandingScreenActivity acceptedLanding() {
		// commit rather than apply, so the flag is written before the landing screen reads it.
		prefs().edit().putBoolean("accept_terms", true).commit();
		return Robolectric.setupActivity(LandingScreenActivity.class);
	}

	private static AuthenticatedLoginActivity loginScreen() {
		LandingScreenActivity landing = acceptedLanding();
		landing.findViewById(R.id.loginButton).performClick();
		// The landing screen's login button starts the login screen, which is built from the
		// intent it started.
		return Robolectric.buildActivity(AuthenticatedLoginActivity.class, shadowOf(landing).getNextStartedActivity())
				.setup().get();
	}

	/** Fills the form; the secret question is chosen from its menu, as a user does. */
	private static void fillForm(Activity form, String firstName, String email, String phone) {
		((EditText) form.findViewById(R.id.firstName)).setText(firstName);
		((EditText) form.findViewById(R.id.lastName)).setText("Lovelace");
		((EditText) form.findViewById(R.id.emailAddress)).setText(email);
		((EditText) form.findViewById(R.id.confirmEmailAddress)).setText(email);
		((EditText) form.findViewById(R.id.loginPhoneNumber)).setText(phone);
		((EditText) form.findViewById(R.id.password)).setText(PASSWORD);
		((EditText) form.findViewById(R.id.confirmPassword)).setText(PASSWORD);
		form.findViewById(R.id.secretQuestion).performClick();
		// Item 1 of the question list; registerStoresTheAccountAndRefusesDuplicates expects its
		// text in the request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) form.findViewById(R.id.secretAnswer)).setText("Sydney");
	}

	/** An account made on the stand-in through the app's client, with the given Active flag. */
	private static String registered(boolean active) throws Exception {
		String phone = newNumber();
		User user = new User(active, "test", phone, "", true, "user" + phone + "@example.com", "Ada", "Lovelace",
				PASSWORD, phone, "Sydney", "In which town/city were you born?", true, "");
		// Posts straight through APIClient, skipping the form; the wait below makes sure the
		// account exists before the caller goes on.
		APIClient.makePostRequest(APIClient.HOST_URL + APIClient.REGISTER_METHOD, user.returnJSONObject());
		await(phone, "/RegisterUserTWIR");
		return phone;
	}

	/** Registers and logs in through the login screen; returns the login number. */
	private static String loggedIn() throws Exception {
		String phone = registered(true);
		AuthenticatedLoginActivity login = loginScreen();
		logIn(login, phone, PASSWORD);
		await(phone, "/LoginAppUser");
		// Waiting for the menu to start lets the login's background work finish before the auth
		// flag is checked.
		awaitStarted(login);
		assertTrue(PreferenceUtils.getAuthStatus(login));
		return phone;
	}

	private static void logIn(Activity login, String number, String password) {
		((EditText) login.findViewById(R.id.loginNumber)).setText(number);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
	}

	private static void answerDialog(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's work posted to the main looper before the caller waits on the web
		// service.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next web service record to the path holding the text (others holding it are passed over). */
	private static JSONObject await(String text, String path) throws Exception {
		// Records that hold the text under another path are skipped. For example, waiting for
		// /RegisterPushUser after a login passes over a /LoginAppUser record with the same number.
		// The loop has no limit of its own.
		JSONObject record = StandIns.awaitWebService(text);
		while (!record.getString("path").startsWith(path))
			record = StandIns.awaitWebService(text);
		return record;
	}

	private static JSONObject body(JSONObject record) throws Exception {
		// The record carries the request body as a JSON string, parsed here.
		return new JSONObject(record.getString("body"));
	}

	private static Intent awaitStarted(Activity activity) throws InterruptedException {
		// A one-element array lets the lambda hand back the intent it took off the queue.
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	private static void awaitToast(String text) throws InterruptedException {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs the main looper while the app's background tasks answer, until the condition holds. */
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Checked first, so a condition that already holds needs no wait.
		boolean met = condition.getAsBoolean();
		// At most 200 rounds of a 50 ms sleep, about 10 s, letting background threads answer while
		// idle() runs whatever they posted to the main looper.
		for (int i = 0; i < 200 && !met; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			met = condition.getAsBoolean();
		}
		// Fails the test if the condition never held.
		assertTrue(met);
	}
}
