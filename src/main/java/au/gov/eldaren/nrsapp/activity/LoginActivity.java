/*
 * Guards the screens behind it with a four-character passcode stored in default SharedPreferences.
 * When "has_passcode" is absent or false, it starts PasscodeActivity for a result and treats
 * RESULT_OK as a successful entry. Otherwise a text watcher fills one dot per character and, on
 * the fourth, compares the input with the stored "passcode". A match calls passcodeSuccessful; a
 * mismatch clears the field and shows an error. passcodeSuccessful opens the profile or passcode
 * screen for two "callingActivity" values, or otherwise returns RESULT_OK to the caller, and then
 * finishes.
 */
package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;

public class LoginActivity extends Activity {

	public static final String DEBUG_TAG = "LoginActivity";
	final int PIN_LENGTH = 4;
	String userPin = "8888";
	String userEntered;

	private Context mContext;
	public static final int SET_PASSCODE_ACTIVITY = 0;
	String callingActivity;
	Bundle callingBundle;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_login);

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		getActionBar().setTitle("Passcode");
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.empty);

		mContext = this;
		// When the key is missing, a fixed default string is used in its place.
		userPin = sp.getString("passcode", "1234");
		userEntered = "";
		callingActivity = "";
		// Adding an extra makes getExtras non-null, so the containsKey call below cannot throw on
		// an intent launched without extras. It also means callingBundle always holds this "test"
		// key.
		getIntent().putExtra("test","test");
		if(getIntent().getExtras().containsKey("callingActivity")) {
			callingActivity = getIntent().getExtras().getString("callingActivity");
		}
		callingBundle = getIntent().getExtras();
	
		// Returning early skips the entry field and its watcher. The outcome arrives in
		// onActivityResult once PasscodeActivity finishes.
		if (!sp.contains("has_passcode") || !sp.getBoolean("has_passcode", false)) {
			// no passcode yet, so one has to be set first
			startActivityForResult(new Intent(this, PasscodeActivity.class),
					SET_PASSCODE_ACTIVITY);
			Log.i(DEBUG_TAG, "launching intent");
			return;
		}

		// do passcode check
		final EditText myEditText = (EditText) findViewById(R.id.passcode_edit_text);
		final TextView passcodeText = (TextView) findViewById(R.id.enter_passcode_text);

		final ImageView pin1 = (ImageView) findViewById(R.id.pin1);
		final ImageView pin2 = (ImageView) findViewById(R.id.pin2);
		final ImageView pin3 = (ImageView) findViewById(R.id.pin3);
		final ImageView pin4 = (ImageView) findViewById(R.id.pin4);

		// Only the first dot is tinted white. Because setImageResource installs a new drawable,
		// the tint is applied again after each change in the watcher.
		pin1.getDrawable().setColorFilter(getResources().getColor(R.color.white),
				PorterDuff.Mode.SRC_ATOP);
		

		if (myEditText.requestFocus()) {
			getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		// The four-character cap means onTextChanged never sees a longer input, so case 4 is the
		// only place a comparison happens.
		myEditText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(4) });

		myEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(final Editable s) {
				// nothing
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start,
					final int count, final int after) {
				// nothing
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before,
					final int count) {

				// Every dot is reset first, and the switch then fills the first n. At length 0 no
				// case matches and all dots stay empty.
				pin1.setImageResource(R.drawable.passcode_dot_empty);
				pin2.setImageResource(R.drawable.passcode_dot_empty);
				pin3.setImageResource(R.drawable.passcode_dot_empty);
				pin4.setImageResource(R.drawable.passcode_dot_empty);
				
				switch (s.length()) {
				case 1:
					pin1.setImageResource(R.drawable.passcode_dot_full);
					pin1.getDrawable().setColorFilter(getResources().getColor(R.color.white),
							PorterDuff.Mode.SRC_ATOP);
					break;

				case 2:
					pin1.setImageResource(R.drawable.passcode_dot_full);
					pin2.setImageResource(R.drawable.passcode_dot_full);
					pin1.getDrawable().setColorFilter(getResources().getColor(R.color.white),
							PorterDuff.Mode.SRC_ATOP);
					break;

				case 3:
					pin1.setImageResource(R.drawable.passcode_dot_full);
					pin2.setImageResource(R.drawable.passcode_dot_full);
					pin3.setImageResource(R.drawable.passcode_dot_full);
					pin1.getDrawable().setColorFilter(getResources().getColor(R.color.white),
							PorterDuff.Mode.SRC_ATOP);
					break;

				case 4:
					pin1.setImageResource(R.drawable.passcode_dot_full);
					pin2.setImageResource(R.drawable.passcode_dot_full);
					pin3.setImageResource(R.drawable.passcode_dot_full);
					pin4.setImageResource(R.drawable.passcode_dot_full);

					// The match must be exact. With "1234" stored, typing "1235" reaches this
					// check, fails, and the field is cleared for another try.
					if (s.toString().contentEquals(userPin)) {
						passcodeSuccessful();
					} else {
						getActionBar().setTitle("Passcode");
						passcodeText.setText(getResources().getString(R.string.passcode_incorrect));
						// Clearing the field runs onTextChanged again with length 0, which empties
						// the dots as well.
						myEditText.setText("");
						pin1.setImageResource(R.drawable.passcode_dot_empty);
						pin2.setImageResource(R.drawable.passcode_dot_empty);
						pin3.setImageResource(R.drawable.passcode_dot_empty);
						pin4.setImageResource(R.drawable.passcode_dot_empty);
					}
					break;
				}
			}
		});
	}

	// passcode was set successfully
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only RESULT_OK continues; any other result from PasscodeActivity leaves this screen
		// open.
		if (requestCode == SET_PASSCODE_ACTIVITY && resultCode == Activity.RESULT_OK) {
			passcodeSuccessful();
		}
	}
	
	public void passcodeSuccessful() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// "MoreFragment" leads to the profile screen, "MoreFragmentsetPasscode" to the passcode
		// screen, and any other value, including the empty default, returns RESULT_OK to the
		// caller.
		if (callingActivity.contentEquals("MoreFragment")){        
			startActivity(new Intent(getApplicationContext(),ProfileActivity.class));
		} else if(callingActivity.contentEquals("MoreFragmentsetPasscode")) {
			startActivity(new Intent(getApplicationContext(),PasscodeActivity.class));
		} else {
			setResult(Activity.RESULT_OK);
			finish();
		}

		// Every branch ends with this activity finished, so pressing back from the opened screen
		// does not return to passcode entry.
		finish();
		return;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves like back, which finishes without a result, so the caller receives
			// RESULT_CANCELED.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
