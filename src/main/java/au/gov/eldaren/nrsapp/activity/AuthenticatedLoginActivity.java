/*
 * Runs the login screen, and the logout screen for a user already marked as logged in. onCreate
 * reads the stored auth flag and sets up one of two layouts: logout, which shows the stored
 * profile's phone number, or login, which has register, forgotten-password and help controls. Each
 * server call runs in an AsyncTask. Its doInBackground builds a URL from the stored web service
 * base, and its onPostExecute runs on the UI thread: it pulls the JSON object out of the response
 * text, updates the stored profile and auth flag, and moves to another screen. Login and logout
 * show the auth_loading_progress spinner before their task starts, and hideProgress hides it at
 * the end.
 */
package au.gov.eldaren.nrsapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.auth.APIClient;
import au.gov.eldaren.nrsapp.util.PopupFactory;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the login layout's views itself; the logout button uses the separate
 * onLogoutButtonClick listener.
 */
public class AuthenticatedLoginActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "AuthenticatedLoginActivity";

    /**
     * Intent extra key for the screen that started this one; only the value LandingScreenActivity
     * changes what onCreate does.
     */
    public static final String CALLING_ACTIVITY = "callingActivity";

    /**
     * Holds this activity; the tasks use it as the context for preferences and toasts.
     */
    private Context mContext;
    /**
     * One popup shared by both help buttons; onClick sets its text before each show.
     */
    private PopupWindow mPopup;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContext = this;
        // Starts with the password help text, but each help click sets its own text before
        // showing.
        mPopup = PopupFactory.init(this, R.string.login_password_help);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        // The auth flag comes from stored preferences, not from the server.
        if (this.getLoginStatus()) {
            // If we are logged in and came from the landing screen jump straight to the new main menu activity
            if (this.getIntent().hasExtra(CALLING_ACTIVITY)) {
                // A logged-in user coming from the landing screen is sent on to the main menu.
                // finish() does not end onCreate, so the logout layout below is still set up
                // before the activity closes.
                if (this.getIntent().getStringExtra(CALLING_ACTIVITY).contentEquals("LandingScreenActivity")) {
                    startActivity(new Intent(this, NewMainMenuActivity.class));
                    finish();
                }
            }
            setContentView(R.layout.authenticated_logout);
            getActionBar().setTitle(this.getResources().getString(R.string.logout));
            Button loginBtn = (Button) findViewById(R.id.loginButton);
            loginBtn.setOnClickListener(onLogoutButtonClick);

            // The phone number comes from data.owndata.Phone in the stored login response, and
            // onLogoutButtonClick later reads it back as the number to log out. If the JSON cannot
            // be parsed, the trace is printed and the view keeps its layout text.
            String profile = PreferenceUtils.getProfile(mContext);
            try {
                JSONObject json = new JSONObject(profile);
                TextView number = (TextView) findViewById(R.id.loginNumber);
                number.setText(json.getJSONObject("data").getJSONObject("owndata")
                        .getString("Phone"));

            } catch (JSONException jsonex) {
                jsonex.printStackTrace();
            }

        } else {
            getActionBar().setTitle(this.getResources().getString(R.string.login));
            setContentView(R.layout.authenticated_login);

            TextView toRegistration = (TextView) findViewById(R.id.registerButton);
            TextView forgotPassword = (TextView) findViewById(R.id.forgotPasswordButton);
            toRegistration.setPaintFlags(toRegistration.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            forgotPassword.setPaintFlags(toRegistration.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            toRegistration.setOnClickListener(this);
            forgotPassword.setOnClickListener(this);

            Button loginBtn = (Button) findViewById(R.id.loginButton);
            loginBtn.setOnClickListener(this);
            EditText passwordField = (EditText) findViewById(R.id.password);
            // Pressing Go on the keyboard in the password field acts like tapping Login and then
            // hides the keyboard. Returning true marks the action handled; any other action
            // returns false and gets default handling.
            passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId== EditorInfo.IME_ACTION_GO) {
                        loginBtn.performClick();
                        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                loginBtn.getWindowToken(), 0);
                        return true;
                    }                    
                    return false;
                }
            });
            passwordField.setTypeface(Typeface.DEFAULT);
            ImageButton userNameHelpBtn = (ImageButton) findViewById(R.id.login_help);
            ImageButton passwordHelpBtn = (ImageButton) findViewById(R.id.password_help);
            userNameHelpBtn.setOnClickListener(this);
            passwordHelpBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerButton:
                startActivity(new Intent(this, NewRegistrationActivity.class));
                break;

            case R.id.loginButton:
                // Both layouts use the id loginNumber; in the login layout it is this EditText, in
                // the logout layout a TextView.
                EditText usernameeditText = (EditText) findViewById(R.id.loginNumber);
                EditText passwordeditText = (EditText) findViewById(R.id.password);

                loginUser(usernameeditText.getText().toString(), passwordeditText.getText()
                        .toString());
                break;

            case R.id.forgotPasswordButton:
                forgotPassword();
                break;

            case R.id.login_help:
                // The shared popup gets the username help text and is anchored to the tapped
                // button.
                PopupFactory.setStringForTextView(mPopup, R.string.login_username_help);
                PopupFactory.showPopup(mPopup, v);
                break;

            case R.id.password_help:
                PopupFactory.setStringForTextView(mPopup, R.string.login_password_help);
                PopupFactory.showPopup(mPopup, v);
                break;

            default:
                mPopup.dismiss();
                break;
        }
    }

    /**
     * Asks for an email in an AlertDialog; on Ok the text goes unchanged to ForgottenPasswordTask,
     * so an empty entry is still sent. Cancel only closes the dialog.
     */
    private void forgotPassword() {
        // Present a dialog the requests the users email
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

        alert.setTitle("Forgotten Password");
        alert.setMessage("Please enter your email address to retreive your password.");

        // Set an EditText view to get user input
        final EditText input = new EditText(mContext);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                // Make a web service request for password with this data.
                new ForgottenPasswordTask().execute(value);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }// forgotPassword()

    /**
     * Validates a username and password to make sure they are valid, i.e. both
     * are non-empty.
     * 
     * @param username the users login number
     * @param password the users password
     * @return true if the users user and pass are valid otherwise false
     */
    public boolean validateUsernameAndPassword(String username, String password) {
        // Both strings must have at least one character, so ("0412", "") gives false and (" ", "
        // ") gives true. A null argument throws NullPointerException.
        boolean valid = false;
        valid = username.length() > 0 && password.length() > 0;
        return valid;
    }

    /**
     * Shows the spinner and starts LogOutUserTask, which hides it again after opening the landing
     * screen.
     */
    public void logoutUser(String loginNumber) {
        ProgressBar loadingIndicator = (ProgressBar) findViewById(R.id.auth_loading_progress);
        loadingIndicator.setVisibility(View.VISIBLE);

        new LogOutUserTask().execute(loginNumber);
    }

    /**
     * Attempts to login the user using the http post data fields passed in. The
     * actual work in logging in is done in a background thread launched via
     * http posts.
     * 
     * @param username
     * @param password
     */
    public boolean loginUser(String username, String password) {
        // The return value only says whether validation passed and LogInUserTask was started;
        // whether login succeeds is decided later in its onPostExecute.
        boolean valid = false;
        // The spinner is shown before validation and hidden again at once when either field is
        // empty.
        ProgressBar loadingIndicator = (ProgressBar) findViewById(R.id.auth_loading_progress);
        loadingIndicator.setVisibility(View.VISIBLE);

        if (validateUsernameAndPassword(username, password)) {
            valid = true;
            new LogInUserTask().execute(username, password);
        } else {
            Toast.makeText(mContext, "Please enter your login number and password",
                    Toast.LENGTH_LONG).show();
            loadingIndicator.setVisibility(View.INVISIBLE);
        }
        return valid;
    }

    /**
     * Returns whether this user has logged in or not
     * 
     * @return true if the user is logged in otherwise false.
     */
    public boolean getLoginStatus() {
        // Reads the locally stored flag that LogInUserTask sets and LogOutUserTask clears.
        return PreferenceUtils.getAuthStatus(mContext);
    }

    /**
     * Bound only in the logged-in layout. The number is read from the screen at click time, so it
     * is whatever onCreate filled in from the profile.
     */
    private View.OnClickListener onLogoutButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String username = ((TextView) findViewById(R.id.loginNumber)).getText().toString();
            logoutUser(username);

        }
    };

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests a password reminder with a GET to the stored base URL plus /ForgottenPassword/ and
     * the email as typed, then shows the server's status message.
     */
    private class ForgottenPasswordTask extends AsyncTask<String, Integer, String> {
        public static final String TAG = "ForgottenPasswordTask";

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // Anything other than exactly one argument skips the request, and a thrown error is
            // only printed; both give an empty result.
            if (params.length == 1) {
                String usersEmail = params[0];
                String webServiceKey = PreferenceUtils.getWebServiceUrl(mContext);

                String webServiceURL = webServiceKey + "/ForgottenPassword/" + usersEmail;
                try {
                    result = APIClient.makeGetRequest(webServiceURL);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return result;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Each backslash-quote pair becomes a plain quote, so JSON sent as an escaped string
            // can be parsed. The text from the first { to the last } is then kept: with { at index
            // 1 and the last } at index 20, substring(1, 21) keeps indexes 1 to 20. An empty
            // result, or one with no } after the first {, returns here with no message.
            result = result.replace("\\\"", "\"");
            // No JSON came back from the request
            if (result.indexOf("{") < 0 || result.lastIndexOf("}") < result.indexOf("{")) {
                return;
            }
            String jsonresult = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);

            try {
                JSONObject jsonObject = new JSONObject(jsonresult);
                // A status code of 1 and any other code both show status.message. A missing field
                // throws JSONException, which is only printed.
                int code = jsonObject.getJSONObject("status").getInt("code");
                if (code == 1) {
                    Toast.makeText(mContext, jsonObject.getJSONObject("status").getString("message"), Toast.LENGTH_LONG)
                            .show();
                } else {
                    String statusMessage = jsonObject.getJSONObject("status").getString("message");
                    Toast.makeText(mContext, statusMessage, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException jsonex) {
                jsonex.printStackTrace();
            }
        }

    }

    /**
     * Sends a GET to the stored base URL plus /LogoutUserTWIR/ and the login number; any error is
     * printed and gives an empty result.
     */
    private class LogOutUserTask extends AsyncTask<String, Integer, String> {
        public static final String TAG = "LogOutUserTask";

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            if (params.length == 1) {
                String loginNumber = params[0];
                String webServiceKey = PreferenceUtils.getWebServiceUrl(mContext);

                String webServiceURL = webServiceKey + "/LogoutUserTWIR/" + loginNumber;
                try {
                    result = APIClient.makeGetRequest(webServiceURL);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // redirect to the landing screen activity.
            Intent intent = new Intent(AuthenticatedLoginActivity.this,
                    LandingScreenActivity.class);
            // The response is never read: even an empty result after an error clears the stored
            // auth flag and opens the landing screen.
            PreferenceUtils.setAuthStatus(mContext, false);
            // NEW_TASK together with CLEAR_TASK removes the task's existing activities, so Back
            // cannot return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            AuthenticatedLoginActivity.this.finish();
            // The view can still be found here, because finish() only schedules the activity's
            // destruction.
            hideProgress();
        }
    }

    /**
     * Posts the login number and password to the stored base URL plus /LoginAppUser. onPostExecute
     * then decides between error messages, a server-change prompt, or storing the profile and
     * opening the main menu.
     */
    private class LogInUserTask extends AsyncTask<String, Integer, String> {
        public static final String TAG = "LogInUserTask";

        /**
         * Stays -1 unless the request threw HttpResponseException; in that case it keeps that HTTP
         * status for onPostExecute.
         */
        private int statusCode = -1;
        private String username;
        private String password;

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // Needs exactly a username and a password; with any other count no request is made and
            // the result is empty.
            if (params.length == 2) {
                username = params[0];
                password = params[1];
                String webServiceKey = PreferenceUtils.getWebServiceUrl(mContext);

                String webServiceURL = webServiceKey + "/LoginAppUser";
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("password", password);
                    // The login number goes in the chatId field of the JSON body.
                    obj.put("chatId", username);
                    result = APIClient.makePostRequest(webServiceURL, obj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (ex instanceof HttpResponseException) {
                        statusCode = ((HttpResponseException) ex).getStatusCode();
                    }
                }
            }
            return result;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // The response carries the user's profile, so only its size is logged
            Log.i(TAG, "Login response length " + result.length());
            // Same extraction as in ForgottenPasswordTask: unescape quotes, then keep the text
            // from the first { to the last }.
            result = result.replace("\\\"", "\"");
            if (result.indexOf("{") >= 0 && result.lastIndexOf("}") > result.indexOf("{")) {
                String jsonresult = result.substring(result.indexOf("{"),
                        result.lastIndexOf("}") + 1);

                try {
                    JSONObject jsonObject = new JSONObject(jsonresult);
                    int code = jsonObject.getJSONObject("status").getInt("code");
                    // Code 1 means accepted; the user's profile is then at data.owndata.
                    if (code == 1) {
                        JSONObject profile = jsonObject.getJSONObject("data").getJSONObject(
                                "owndata");
                        final boolean active = profile.getBoolean("Active");
                        // An inactive account gets the activation message and stays on this screen
                        // with nothing stored.
                        if (active) {
                            // If the profile has UserSettings, its WebServiceUrl is lowercased and
                            // compared with the stored URL. A different URL clears the auth flag,
                            // stores this response as the profile and asks the user to log in
                            // again, then returns before the main menu. A matching URL sets the
                            // flag. Without UserSettings the flag is left as it was.
                            if (profile.has("UserSettings")) {
                                String webServiceUrl = profile.getJSONObject("UserSettings")
                                        .getString("WebServiceUrl");
                                if (!webServiceUrl.toLowerCase().contentEquals(
                                        PreferenceUtils.getWebServiceUrl(mContext))) {
                                    // Reset the user data
                                    PreferenceUtils.setAuthStatus(mContext, false);
                                    // Store the data returned from the login
                                    PreferenceUtils.setProfile(mContext, jsonresult);
                                    Toast.makeText(
                                            mContext,
                                            "Logging into new server, please re-enter your username and password.",
                                            Toast.LENGTH_LONG).show();
                                    hideProgress();
                                    return;
                                } else {                                    
                                    PreferenceUtils.setAuthStatus(mContext, true);
                                }

                            }
                            // Shows the welcome toast, stores the whole response as the profile,
                            // and passes it to the main menu in the authResponse extra.
                            String welcomeMessage = "Login successful, welcome "
                                    + profile.getString("FirstName");
                            Toast.makeText(mContext, welcomeMessage, Toast.LENGTH_LONG).show();
                            // Store the data returned from the login
                            PreferenceUtils.setProfile(mContext, jsonresult);
                            // load up the main menu activity
                            Intent intent = new Intent(AuthenticatedLoginActivity.this,
                                    NewMainMenuActivity.class);
                            intent.putExtra("authResponse", jsonresult);
                            // Clears the task so the main menu becomes the root screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            // Register to get Firebase push notification token
                            final String phoneNumber = profile.getString("Phone");
                            // Push registration starts after the main menu has been launched.
                            // getInstanceId completes asynchronously, so its listener may run
                            // after the finish() below; a failed token request is ignored.
                            FirebaseInstanceId.getInstance().getInstanceId()
                                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                            if (!task.isSuccessful()) {
                                                return;
                                            }

                                            // Get new Instance ID token
                                            String token = task.getResult().getToken();

                                            Log.d(TAG, "Push token received");

                                            // Posts the token from a background thread to the base
                                            // URL plus /RegisterPushUser. The phone number is sent
                                            // as both userchatid and deviceidentifier, with
                                            // devicetype 1. Errors are only logged, and neither
                                            // the result nor the arguments given to execute are
                                            // used.
                                            new AsyncTask<String, Integer, String>() {
                                                @Override
                                                protected String doInBackground(String... params) {
                                                    String result = "";
                                                    try {
                                                        JSONObject iJSONObject = new JSONObject();
                                                        iJSONObject.put("userchatid", phoneNumber);
                                                        iJSONObject.put("deviceidentifier",
                                                                phoneNumber);
                                                        iJSONObject.put("pushregistrationid",
                                                                token);
                                                        iJSONObject.put("devicetype", 1);
                                                        String url = PreferenceUtils
                                                                .getWebServiceUrl(
                                                                        AuthenticatedLoginActivity.this)
                                                                + "/RegisterPushUser";
                                                        APIClient.makePostRequest(url,
                                                                iJSONObject);
                                                    } catch (Exception e) {
                                                        Log.e(TAG, e.toString());
                                                        result = e.toString();
                                                    }
                                                    return result;
                                                }

                                                @Override
                                                protected void onPostExecute(String result) {
                                                }
                                            }.execute(phoneNumber, null, null);
                                        }
                                    });
                            finish();
                        } else {
                            Toast.makeText(mContext, "Sorry you will need to activate your account first, please check your emails.", Toast.LENGTH_LONG).show();
                        }                             
                    } else {
                        String statusMessage = jsonObject.getJSONObject("status").getString(
                                "message");
                        Toast.makeText(mContext, statusMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException jsonex) {
                    jsonex.printStackTrace();
                }
            } else {
                // When the response holds no JSON, only an HTTP 404 gives feedback (user not
                // found); other failures just hide the spinner.
                if (statusCode == HttpStatus.SC_NOT_FOUND) {                   
                    Toast.makeText(mContext, R.string.user_is_not_found, Toast.LENGTH_LONG).show();
                }
            }
            // Reached on every path except the server-change return, which hides the spinner
            // itself.
            hideProgress();
        }

    }

    /**
     * INVISIBLE hides the spinner but keeps its space in the layout.
     */
    private void hideProgress() {
        ProgressBar loadingIndicator = (ProgressBar) findViewById(R.id.auth_loading_progress);
        loadingIndicator.setVisibility(View.INVISIBLE);
    }

}
