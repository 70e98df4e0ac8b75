/*
 * Registration screen. onCreate builds the form text, wires every help button to one shared popup,
 * and turns the secret-question field into a context-menu picker. Tapping the linked terms phrase
 * opens TermsActivity, and an OK result from it ticks the terms checkbox. The register button runs
 * save(), which validates the fields, packs them into a User and hands its JSON to
 * RegisterUserTask. That task posts the JSON on a background thread, then parses the reply on the
 * UI thread: on success it moves on to AuthenticatedLoginActivity, otherwise it may toast a
 * duplicate-email or duplicate-phone message. The task reaches the web service URL, preferences
 * and toasts through the static application context set in onCreate.
 */
package au.gov.eldaren.nrsapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.auth.APIClient;
import au.gov.eldaren.nrsapp.model.User;
import au.gov.eldaren.nrsapp.util.Installation;
import au.gov.eldaren.nrsapp.util.PopupFactory;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;
import au.gov.eldaren.nrsapp.util.Validation;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRegistrationActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Static so that the inner task and getAppContext can reach it. It holds the application
	 * context, not the activity, and stays null until the first onCreate runs.
	 */
	private static Context mContext;

	/**
	 * Request code for TermsActivity. onActivityResult only ticks the checkbox when this code
	 * comes back with RESULT_OK.
	 */
	static final int ACCEPT_TERMS_REQUEST = 1;
	/**
	 * Group id given to every secret-question menu item; onContextItemSelected ignores items from
	 * any other group.
	 */
	static final int SECRET_QUESTION_CONTEXT = 2;

	protected static final String TAG = "NewRegistrationActivity";
	private PopupWindow mPopup;

	private TextView mSecretQuestionSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.new_registration);
		mContext = getApplicationContext();

		// The secret question is a plain TextView used as a picker. Registering it lets the click
		// listener below open the menu that onCreateContextMenu fills.
		registerForContextMenu(findViewById(R.id.secretQuestion));
		mSecretQuestionSpinner = (TextView) findViewById(R.id.secretQuestion);
		mSecretQuestionSpinner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openContextMenu(v);
			}
		});

		EditText password = (EditText)findViewById(R.id.password) ;
		password.setTypeface(Typeface.DEFAULT);
		EditText confirmPassword = (EditText)findViewById(R.id.confirmPassword) ;
		confirmPassword.setTypeface(Typeface.DEFAULT);

		// Shows the up arrow in the action bar; onOptionsItemSelected handles the home id by
		// calling finish.
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setTitle(
				getResources().getString(R.string.registration));



		String startOfInformation = getResources().getString(
				R.string.new_registration_information_1);
		String middle2OfInformation = getResources().getString(
				R.string.new_registration_information_2);

		String middle3OfInformation = getResources().getString(
				R.string.new_registration_information_3);
		String receive = getResources().getString(
				R.string.receive);
		String manage = getResources().getString(R.string.manage);
		TextView tv = (TextView) findViewById(R.id.new_registration_info_text);

		SpannableString receiveSpannable = new SpannableString(receive);
		receiveSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0,
				receiveSpannable.length(), 0);
		SpannableString manageSpannable = new SpannableString(manage);
		manageSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0,
				manageSpannable.length(), 0);

		// Builds the paragraph as start, bold receive, middle 2, bold manage, middle 3, with a
		// single space between pieces. Appending the SpannableStrings keeps their bold style.
		tv.append(startOfInformation + " ");
		tv.append(receiveSpannable);
		tv.append(" " + middle2OfInformation + " ");
		tv.append(manageSpannable);
		tv.append(" " + middle3OfInformation);

		String termsAndConditions = getResources().getString(
				R.string.terms_and_conditions_checkbox_1);
		String termsAndConditions2 = getResources().getString(
				R.string.terms_and_conditions_checkbox_2);
		String terms = getResources().getString(R.string.terms_and_conditions);
		TextView tv2 = (TextView) findViewById(R.id.termsAndConditionsText);
		SpannableString termsSpannable = new SpannableString(terms);
		// The whole terms phrase is one clickable span, and clicking it starts TermsActivity.
		termsSpannable.setSpan(new MyClickableSpan(terms), 0,
				terms.length(), 0);

		tv2.setClickable(true);
		tv2.append(termsAndConditions + " ");
		tv2.append(termsSpannable);
		tv2.append(" " + termsAndConditions2 + "");
		// Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
		tv2.setMovementMethod(LinkMovementMethod.getInstance());

		Button registerButton = (Button) findViewById(R.id.register);
		registerButton.setOnClickListener(this);

		// One popup serves every help button. onClick swaps its text before each show, so the
		// string given here is only the starting text.
		mPopup = PopupFactory.init(this,
				R.string.registration_password_help);

		ImageButton email_address_help = (ImageButton) findViewById(R.id.email_address_help);
		ImageButton confirm_email_help = (ImageButton) findViewById(R.id.confirm_email_help);
		ImageButton password_help = (ImageButton) findViewById(R.id.password_help);
		ImageButton password_help_confirm = (ImageButton) findViewById(R.id.password_help_confirm);
		ImageButton login_phonenumber_help = (ImageButton) findViewById(R.id.login_phonenumber_help);
		ImageButton secret_question_help = (ImageButton) findViewById(R.id.secret_question_help);


		email_address_help.setOnClickListener(this);
		confirm_email_help.setOnClickListener(this);
		password_help.setOnClickListener(this);
		password_help_confirm.setOnClickListener(this);
		login_phonenumber_help.setOnClickListener(this);
		secret_question_help.setOnClickListener(this);
	}


	/**
	 * After terms and conditions activity closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result, for example leaving the terms screen without
		// accepting, leaves the checkbox as it was.
		if (requestCode == ACCEPT_TERMS_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			CheckBox tac = (CheckBox) findViewById(R.id.termsAndConditions);
			tac.setChecked(true);
		}
	}

	@Override
	public void onClick(final View v) {

		// Each help pair (email and confirm email, password and confirm password) shares one
		// message. Any other id that reaches this listener just closes the popup.
		switch (v.getId()) {
		case R.id.register:
			save();
			break;

		case R.id.email_address_help:
		case R.id.confirm_email_help:
			PopupFactory.setStringForTextView(mPopup,
					R.string.registration_email_help);
			PopupFactory.showPopup(mPopup, v);
			break;
		case R.id.password_help:
		case R.id.password_help_confirm:
			PopupFactory.setStringForTextView(mPopup,
					R.string.registration_password_help);
			PopupFactory.showPopup(mPopup, v);
			break;
		case R.id.login_phonenumber_help:
			PopupFactory.setStringForTextView(mPopup,
					R.string.registration_phone_help);
			PopupFactory.showPopup(mPopup, v);
			break;
		case R.id.secret_question_help:
			PopupFactory.setStringForTextView(mPopup,
					R.string.registration_secret_question_help);
			PopupFactory.showPopup(mPopup, v);
			break;
		default:
			mPopup.dismiss();
		}

	}

	private void save() {
		// Reads every field fresh from the layout. Nothing is sent unless
		// Validation.validateRegistrationFields returns true for the current values and the
		// checkbox state.
		EditText firstName = (EditText) findViewById(R.id.firstName);
		EditText lastName = (EditText) findViewById(R.id.lastName);
		EditText emailAddress = (EditText) findViewById(R.id.emailAddress);
		EditText confirmEmailAddress = (EditText) findViewById(R.id.confirmEmailAddress);
		EditText loginPhoneNumber = (EditText) findViewById(R.id.loginPhoneNumber);
		EditText password = (EditText) findViewById(R.id.password);
		EditText confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		TextView secretQuestion = (TextView) findViewById(R.id.secretQuestion);
		EditText secretAnswer = (EditText) findViewById(R.id.secretAnswer);
		CheckBox termsAndConditions = (CheckBox) findViewById(R.id.termsAndConditions);

		if (
				Validation.validateRegistrationFields(
						this,
						firstName,
						lastName,
						emailAddress,
						confirmEmailAddress,
						loginPhoneNumber,
						password,
						confirmPassword,
						secretQuestion,
						secretAnswer,
						termsAndConditions.isChecked())) {

			// Create new User
			User user = new User(
					true,
					Installation.id(this),
					loginPhoneNumber.getText().toString(),
					"",
					true,
					emailAddress.getText().toString(),
					firstName.getText().toString(),
					lastName.getText().toString(),
					password.getText().toString(),
					loginPhoneNumber.getText().toString(),
					secretAnswer.getText().toString(),
					secretQuestion.getText().toString(),
					termsAndConditions.isChecked(),
					""
			);

			// If the JSON cannot be built, the stack trace is printed and no request starts, with
			// nothing shown to the user.
			try {
				new RegisterUserTask().execute(user.returnJSONObject());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only items from the secret-question group change the field; the chosen item's text
		// becomes the question that save() later reads. Returning true marks every item as
		// handled, whatever its group.
		if (item.getGroupId() == SECRET_QUESTION_CONTEXT) {
			mSecretQuestionSpinner.setText(item.toString());
		}

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// All six items share group SECRET_QUESTION_CONTEXT and id 0, so a selection is known only
		// by its text.
		if (v.getId() == R.id.secretQuestion) {
			menu.add(SECRET_QUESTION_CONTEXT, 0, 0,
					"What was your mother's maiden name?");
			menu.add(SECRET_QUESTION_CONTEXT, 0, 0,
					"In which town/city were you born?");
			menu.add(SECRET_QUESTION_CONTEXT, 0, 0,
					"What was the last school you attended?");
			menu.add(SECRET_QUESTION_CONTEXT, 0, 0,
					"What was the make/model of your first car?");
			menu.add(SECRET_QUESTION_CONTEXT, 0, 0,
					"What company did you first work for?");
			menu.add(SECRET_QUESTION_CONTEXT, 0, 0,
					"What is the middle name of your oldest child?");
		}
	}

	/**
	 * Returns null if no NewRegistrationActivity has run onCreate yet in this process.
	 */
	public static Context getAppContext() {
		return mContext;
	}

	/**
	 * Span placed over the terms phrase. It stores the phrase, but the click does not depend on
	 * it, only on the outer activity.
	 */
	private class MyClickableSpan extends ClickableSpan {

		@SuppressWarnings("unused")
		private final String mText;

		private MyClickableSpan(String text) {
			mText = text;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(NewRegistrationActivity.this, TermsActivity.class);
			// Uses ACCEPT_TERMS_REQUEST so that onActivityResult can match the reply and tick the
			// checkbox.
			startActivityForResult(intent, ACCEPT_TERMS_REQUEST);

		}
	}


	/*
	 * ------------------------------------------------
	 * RegisterUserTask
	 * ------------------------------------------------
	 */
	private class RegisterUserTask extends AsyncTask<JSONObject, Integer, String> {

		public static final String TAG = "RegisterUserTask";

		@Override
		protected String doInBackground(JSONObject... uris) {

			// Posts the single JSON body to the configured web service base URL plus
			// /RegisterUserTWIR and returns the reply as a string. With any other argument count,
			// or if the request throws, it returns the empty string, which onPostExecute then
			// drops at the brace check.
			String response = "";

			if (uris.length == 1) {

				String apiURL = PreferenceUtils.getWebServiceUrl(mContext) + "/RegisterUserTWIR";
				try {
					response = APIClient.makePostRequest(apiURL, uris[0]).toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		/**
		 * Handles the registration response on the UI thread.
		 */
		@Override
		protected void onPostExecute(String _result) {

			Log.i(TAG, _result);

			// Turns \" into " so that an escaped, quoted body can be parsed. For example,
			// "{\"status\":{\"code\":1}}" becomes "{"status":{"code":1}}" here, and the substring
			// below leaves {"status":{"code":1}}.
			String result = _result.replace("\\\"", "\"");
			// No JSON body, e.g. when the request failed
			if (result.indexOf("{") < 0 || result.lastIndexOf("}") < result.indexOf("{")) {
				return;
			}
			// Keeps the text from the first { to the last } inclusive, dropping any wrapping
			// quotes or text around the object.
			result = result.substring(result.indexOf("{"),result.lastIndexOf("}")+1);
			try {
				JSONObject jsonResponse = new JSONObject(result);
				// A reply without a status object or an integer code throws JSONException, which
				// the catch below only prints.
				int statusCode = jsonResponse.getJSONObject("status").getInt("code");

				if (statusCode == 1) {

					Toast.makeText(
							NewRegistrationActivity.mContext,
							R.string.registration_complete,
							Toast.LENGTH_LONG).show();

					// The auth status is reset to false before the login screen opens, and
					// finish() removes this registration screen so back does not return to it.
					PreferenceUtils.setAuthStatus(NewRegistrationActivity.mContext, false);

					Intent intent = new Intent(NewRegistrationActivity.this, AuthenticatedLoginActivity.class);

					startActivity(intent);
					finish();
				} else {
					// Only these two exact messages produce a toast; any other failure message is
					// ignored without feedback.
					String statusMessage = jsonResponse.getJSONObject("status").getString("message");

					if (statusMessage.contentEquals("Email address must be unique"))
						Toast.makeText(
							NewRegistrationActivity.mContext,
							R.string.email_already_exists,
							Toast.LENGTH_LONG).show();
					else if (statusMessage.contentEquals("Phone number must be unique"))
						Toast.makeText(
							NewRegistrationActivity.mContext,
							R.string.login_phone_number_exists,
							Toast.LENGTH_LONG).show();

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The action bar home item closes this screen; any other item goes to the default handling.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


}
