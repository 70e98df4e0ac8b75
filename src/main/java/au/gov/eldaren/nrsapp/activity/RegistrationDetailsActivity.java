/*
 * Lets a registered user edit their stored profile and send the changes to the web service.
 * onCreate parses the profile JSON from preferences and fills the form from its data.owndata
 * object. It also wires a shared help popup, a context menu for choosing a secret question, and a
 * clickable terms link. Saving validates the fields, writes the edited owndata back into the
 * stored profile, then posts it in the background with UpdateUserTWIR, which reports the server's
 * status in a toast after the screen has closed.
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
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.auth.APIClient;
import au.gov.eldaren.nrsapp.util.PopupFactory;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;
import au.gov.eldaren.nrsapp.util.Validation;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationDetailsActivity extends Activity implements OnClickListener {
    protected static final String TAG = "RegistrationDetailsActivity";
    /**
     * Set in onCreate and used by UpdateUserTWIR for the service URL and its toasts, which can run
     * after this activity has finished.
     */
    protected Context mContext;
    /**
     * Request code passed to startActivityForResult when the terms link is tapped.
     */
    static final int ACCEPT_TERMS_REQUEST = 1;  // The request code
    private PopupWindow mPopup;
    /**
     * Group id given to every secret-question item, so onContextItemSelected changes the text only
     * for items from that menu.
     */
    static final int SECRET_QUESTION_CONTEXT = 2;  // Context menu group id
    /**
     * A plain TextView used as a picker: tapping it opens the context menu, and the chosen
     * question is written back into it.
     */
    TextView mSecretQuestionSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_registration);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setTitle(getResources().getString(R.string.update_registration));

        // Registering the view is what lets openContextMenu below, and a long press, show the menu
        // built in onCreateContextMenu.
        registerForContextMenu(findViewById(R.id.secretQuestion));

        mSecretQuestionSpinner = (TextView) findViewById(R.id.secretQuestion);

        mSecretQuestionSpinner.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View _v) {
                openContextMenu(_v);
            }
        });

        String terms_and_conditions_text1 = this.getResources().getString(R.string.terms_and_conditions_checkbox_1);
        String terms_and_conditions_text2 = this.getResources().getString(R.string.terms_and_conditions_checkbox_2);
        String terms_and_conditions = this.getResources().getString(R.string.terms_and_conditions);
        TextView textView1 = (TextView) findViewById(R.id.termsAndConditionsText);

        SpannableString str = new SpannableString(terms_and_conditions);

        MyClickableSpan clickableSpan = new MyClickableSpan(terms_and_conditions);

        // The span covers the whole terms string. Only that middle part of the final text is
        // clickable, not the two phrases placed around it.
        str.setSpan(clickableSpan, 0, terms_and_conditions.length(), 0);

        textView1.setClickable(true);

        textView1.append(terms_and_conditions_text1 + " ");
        textView1.append(str);
        textView1.append(" " + terms_and_conditions_text2);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, and
        // the link would do nothing.
        textView1.setMovementMethod(LinkMovementMethod.getInstance());

        // Must be set before save() can start UpdateUserTWIR, which reads it.
        mContext = this;

        // Get user profile information from shared preference.
        String profile = PreferenceUtils.getProfile(this);

        // If the stored profile does not parse, jsonProfile stays null and every field is left
        // empty.
        JSONObject jsonProfile = null;
        try {
            jsonProfile = new JSONObject(profile);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Display registered user first name, last name, email, phone and other profile information in edit text
        // View elements.
        EditText firstName = (EditText) findViewById(R.id.firstName);
        EditText lastName = (EditText) findViewById(R.id.lastName);
        EditText emailAddress = (EditText) findViewById(R.id.emailAddress);
        EditText confirmEmailAddress = (EditText) findViewById(R.id.confirmEmailAddress);
        EditText loginPhoneNumber = (EditText) findViewById(R.id.loginPhoneNumber);
        EditText password = (EditText) findViewById(R.id.password);
        EditText confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        TextView secretQuestion = (TextView) findViewById(R.id.secretQuestion);
        EditText secretAnswer = (EditText) findViewById(R.id.secretAnswer);

        if (jsonProfile != null) {
            JSONObject jsonOwnData = null;
            try {
                // getJSONObject and getString throw instead of returning null. The first missing
                // key stops the filling, so later fields stay blank; for example, a missing
                // "Phone" leaves the phone, password, question and answer fields empty while the
                // names and email are filled.
                jsonOwnData = jsonProfile.getJSONObject("data").getJSONObject("owndata");
                if (jsonOwnData != null) {
                    firstName.setText(jsonOwnData.getString("FirstName"));
                    lastName.setText(jsonOwnData.getString("LastName"));
                    emailAddress.setText(jsonOwnData.getString("Email"));
                    // The confirmation field gets the same email, so an unchanged form passes the
                    // matching check on save.
                    confirmEmailAddress.setText(jsonOwnData.getString("Email"));

                    loginPhoneNumber.setText(jsonOwnData.getString("Phone"));
                    password.setText(jsonOwnData.getString("Password"));
                    confirmPassword.setText(jsonOwnData.getString("Password"));
                    secretQuestion.setText(jsonOwnData.getString("SecretQuestion"));
                    secretAnswer.setText(jsonOwnData.getString("SecretAnswer"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Set the font of password fields to default.
        password.setTypeface(Typeface.DEFAULT);
        confirmPassword.setTypeface(Typeface.DEFAULT);

        // One popup is shared by all six help buttons. Its starting text is the password help, and
        // each click replaces that text before showing the popup.
        mPopup = PopupFactory.init(this, R.string.registration_password_help);

        ImageButton emailHelpButton = (ImageButton) findViewById(R.id.email_address_help);
        ImageButton confirmedEmailHelpButton = (ImageButton) findViewById(R.id.confirm_email_help);
        ImageButton passHelpButton = (ImageButton) findViewById(R.id.password_help);
        ImageButton confirmedPassHelpButton = (ImageButton) findViewById(R.id.password_help_confirm);
        ImageButton phoneNumberHelpButton = (ImageButton) findViewById(R.id.login_phonenumber_help);
        ImageButton secretQuestionHelpButton = (ImageButton) findViewById(R.id.secret_question_help);


        emailHelpButton.setOnClickListener(this);
        confirmedEmailHelpButton.setOnClickListener(this);
        passHelpButton.setOnClickListener(this);
        confirmedPassHelpButton.setOnClickListener(this);
        phoneNumberHelpButton.setOnClickListener(this);
        secretQuestionHelpButton.setOnClickListener(this);
    }

    /**
     * Handles the help buttons registered in onCreate: each pair of email or password buttons
     * shares one help string, and any other id dismisses the popup.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_address_help:
            case R.id.confirm_email_help:
                PopupFactory.setStringForTextView(mPopup, R.string.registration_email_help);
                PopupFactory.showPopup(mPopup, v);
                break;

            case R.id.password_help:
            case R.id.password_help_confirm:
                PopupFactory.setStringForTextView(mPopup, R.string.registration_password_help);
                PopupFactory.showPopup(mPopup, v);
                break;

            case R.id.login_phonenumber_help:
                PopupFactory.setStringForTextView(mPopup, R.string.registration_phone_help);
                PopupFactory.showPopup(mPopup, v);
                break;

            case R.id.secret_question_help:
                PopupFactory.setStringForTextView(mPopup, R.string.registration_secret_question_help);
                PopupFactory.showPopup(mPopup, v);
                break;


            default:
                mPopup.dismiss();
        }
    }

    private class MyClickableSpan extends ClickableSpan {

        private final String mText;

        private MyClickableSpan(String _Text) {
            mText = _Text;
        }

        @Override
        public void onClick(View _Widget) {
            // Opens the terms screen for a result under ACCEPT_TERMS_REQUEST.
            Intent intent = new Intent(RegistrationDetailsActivity.this, TermsActivity.class);
            startActivityForResult(intent, ACCEPT_TERMS_REQUEST);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == SECRET_QUESTION_CONTEXT) {
            // For a plain menu item, toString() gives its title, so the question text itself
            // becomes the field's value.
            mSecretQuestionSpinner.setText(item.toString());
        }
        // Returns true for every item, marking any selection as handled.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenuInfo menuInfo) {
        // All six items share group SECRET_QUESTION_CONTEXT and item id 0, so only their titles
        // tell them apart.
        if (v.getId() == R.id.secretQuestion) {
            menu.add(SECRET_QUESTION_CONTEXT, 0, 0, "What was your mother's maiden name?");
            menu.add(SECRET_QUESTION_CONTEXT, 0, 0, "In which town/city were you born?");
            menu.add(SECRET_QUESTION_CONTEXT, 0, 0, "What was the last school you attended?");
            menu.add(SECRET_QUESTION_CONTEXT, 0, 0, "What was the make/model of your first car?");
            menu.add(SECRET_QUESTION_CONTEXT, 0, 0, "What company did you first work for?");
            menu.add(SECRET_QUESTION_CONTEXT, 0, 0, "What is the middle name of your oldest child?");
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen but still falls through to super; only Save returns true
        // directly.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.update_registration, menu);
        return true;
    }

    /**
     * Re-reads the form and does nothing, leaving the screen open, unless validation passes. On
     * success it updates the stored profile, posts the new owndata, and finishes even if the JSON
     * steps failed. The confirmation fields are only checked; they are not stored.
     */
    private void save() {
        EditText firstName = (EditText) findViewById(R.id.firstName);
        EditText lastName = (EditText) findViewById(R.id.lastName);
        EditText emailAddress = (EditText) findViewById(R.id.emailAddress);
        EditText confirmEmailAddress = (EditText) findViewById(R.id.confirmEmailAddress);
        EditText loginPhoneNumber = (EditText) findViewById(R.id.loginPhoneNumber);
        EditText password = (EditText) findViewById(R.id.password);
        EditText confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        TextView secretQuestion = (TextView) findViewById(R.id.secretQuestion);
        EditText secretAnswer = (EditText) findViewById(R.id.secretAnswer);

        if (Validation.validateRegistrationDetailsFields(this, firstName, lastName, emailAddress,
                confirmEmailAddress, loginPhoneNumber, password, confirmPassword, secretQuestion,
                secretAnswer)) {

            String profile = PreferenceUtils.getProfile(this);

            JSONObject jsonProfile = null;
            try {
                jsonProfile = new JSONObject(profile);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonProfile != null) {
                JSONObject jsonOwnData = null;
                try {
                    // The same owndata path as onCreate; a missing key skips both the local save
                    // and the upload, but the screen still closes.
                    jsonOwnData = jsonProfile.getJSONObject("data").getJSONObject("owndata");
                    if (jsonOwnData != null) {

                        jsonOwnData.put("FirstName", firstName.getText().toString());
                        jsonOwnData.put("LastName", lastName.getText().toString());
                        jsonOwnData.put("Email", emailAddress.getText().toString());
                        jsonOwnData.put("Phone", loginPhoneNumber.getText().toString());
                        jsonOwnData.put("Password", password.getText().toString());
                        jsonOwnData.put("SecretQuestion", secretQuestion.getText().toString());
                        jsonOwnData.put("SecretAnswer", secretAnswer.getText().toString());


                        jsonProfile.getJSONObject("data").put("owndata", jsonOwnData);

                        // Save the updated profile into the shared preference
                        PreferenceUtils.setProfile(this, jsonProfile.toString());

                        // The task keeps running after finish() below; its result is reported
                        // through mContext.
                        new UpdateUserTWIR().execute(jsonOwnData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            this.finish();
        }
    }

    /**
     * Posts owndata to the stored web-service URL plus "/UpdatePersonTWIR" and returns the raw
     * response text. It returns an empty string when the request throws or when the arguments are
     * not exactly one object.
     */
    private class UpdateUserTWIR extends AsyncTask<JSONObject, Integer, String> {

        public static final String TAG = "UpdateUserTWIR";

        @Override
        protected String doInBackground(JSONObject... args) {
            JSONObject ownData = args[0];
            String response = "";
            if (args.length == 1) {
                String url = PreferenceUtils.getWebServiceUrl(mContext) + "/UpdatePersonTWIR";
                try {

                    String resultJSONObject = APIClient.makePostRequest(url, ownData);
                    response = resultJSONObject.toString();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.i(TAG, result);

            // Removes escaped quotes, then keeps the text from the first '{' to the last '}'. For
            // example, "{\"status\":{\"code\":1}}" with its outer quotes becomes
            // "{"status":{"code":1}}" with outer quotes, start is 1, and the substring is
            // {"status":{"code":1}}.
            String str_result = result.replace("\\\"", "\"");
            int start = str_result.indexOf("{");
            // For an empty result, start is -1 and end is 0, which the check below rejects.
            int end = str_result.lastIndexOf("}") + 1;
            // No JSON object in the response, e.g. after a failed request
            if (start < 0 || end < start) {
                return;
            }
            String strJson = str_result.substring(start, end);

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(strJson);

                // A status code of 1 means success; any other code shows the server's own message.
                // A missing "status" object or "code" key throws and shows nothing.
                int statusCode = jsonObject.getJSONObject("status").getInt("code");
                if (statusCode == 1) {
                    Toast.makeText(mContext, "You have successfully changed your details.", Toast.LENGTH_LONG)
                            .show();
                } else {
                    String message = jsonObject.getJSONObject("status").getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... arg0) {

        }

    }
}
