/*
 * Entry screen offering login, a call without logging in, registration and password recovery. When
 * the "accept_terms" preference is absent, it opens TermsActivity for a result and records
 * acceptance only when that returns RESULT_OK, so the terms screen shows again on each creation
 * until accepted. The forgotten-password dialog collects an email address and runs
 * ForgottenPasswordTask. That task sends a GET request to the web service in the background and
 * shows the returned status message as a toast.
 */
package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.auth.APIClient;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LandingScreenActivity extends Activity {

	public static final String TAG = "LandingScreenActivity";
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landing_screen);
		// Passing 0 removes the window's enter and exit animations.
		getWindow().setWindowAnimations(0);
		final Button loginButton = (Button) findViewById(R.id.loginButton);
		final Button makeACallButton = (Button) findViewById(R.id.makeACallButton);
		final TextView registerButton = (TextView) findViewById(R.id.registerButton);
		final TextView forgotPasswordButton = (TextView) findViewById(R.id.forgotPasswordButton);

		mContext = this;

		if (!PreferenceManager.getDefaultSharedPreferences(this).contains("accept_terms")) {
			showTermsDialog();
		}

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(LandingScreenActivity.this, AuthenticatedLoginActivity.class);
				intent.putExtra("callingActivity", "LandingScreenActivity");
				// The "callingActivity" extra tells the login screen which screen launched it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		makeACallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				startActivity(new Intent(LandingScreenActivity.this, NewMainMenuActivity.class));
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				startActivity(new Intent(LandingScreenActivity.this, NewRegistrationActivity.class));
			}
		});

		forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Forgotten Password");
				builder.setMessage("Please enter your email address to retreive your password.");
				// Set up the input
				final EditText input = new EditText(mContext);
				builder.setView(input);
				// Set up the buttons
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String emailAddress = input.getText().toString();
						new ForgottenPasswordTask().execute(emailAddress);
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			}
		});
	}

	private void showTermsDialog() {
		// Request code 1 is the value onActivityResult checks before recording acceptance.
		startActivityForResult(new Intent(this, TermsActivity.class), 1);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Any other result, including backing out of the terms screen, leaves the preference
		// unset.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("accept_terms", true).apply();
		}
	}

	private class ForgottenPasswordTask extends
			AsyncTask<String, Integer, String> {

		public static final String TAG = "ForgottenPasswordTask";

		@Override
		protected String doInBackground(String... params) {

			String emailAddress = "";
			String url = "";

			// Exactly one parameter is expected; with none or several the task returns an empty
			// string without any request.
			if (params.length == 1) {
				emailAddress = params[0];
				// The email is appended as typed, giving "<base>/ForgottenPassword/<email>".
				url = PreferenceUtils.getWebServiceUrl(mContext) + "/ForgottenPassword/"
						+ emailAddress;

				try {
					return APIClient.makeGetRequest(url);
				} catch (Exception ex) {
					ex.printStackTrace();
					// A failed request becomes an empty string, which onPostExecute treats as a
					// reply without JSON.
					return "";
				}
			}
			return "";
		}

		@Override
		protected void onProgressUpdate(Integer... params) {
		}

		@Override
		protected void onPostExecute(String result) {

			String escapedResult = "";
			// Escaped quotes are turned back into plain quotes, and the text is cut to the
			// outermost braces. For example, the reply "{\"status\":{\"code\":1}}", wrapped in
			// quotes, becomes {"status":{"code":1}}.
			escapedResult = result
					.replace("\\\"", "\"");
			int indexOfStartJSON = escapedResult.indexOf("{");
			int indexOfEndJSON = escapedResult.lastIndexOf("}");
			// no JSON in the response, e.g. after a failed request
			if (indexOfStartJSON < 0 || indexOfEndJSON < indexOfStartJSON) {
				return;
			}
			escapedResult = escapedResult.substring(indexOfStartJSON, indexOfEndJSON+1);

			JSONObject jObj;

			try {
				jObj = new JSONObject(escapedResult);

				int status;
				status = jObj.getJSONObject("status").getInt("code");

				// Both branches show status.message as a toast. If "status", "code" or "message"
				// is missing, a JSONException is printed and no toast appears.
				if (status == 1) {
					Toast.makeText(
							mContext,
							jObj.getJSONObject("status").getString("message"),
							Toast.LENGTH_LONG).show();
				} else {
					String message = jObj.getJSONObject("status").getString(
							"message");
					Toast.makeText(mContext, message,
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
	}
}
