/*
 * Shows a four-digit passcode screen and closes it with a success result once the typed digits
 * match the expected pin. onCreate reads the pin from the launching intent's extras, sets up the
 * action bar and attaches a text watcher to the edit field. The length of the field's text decides
 * how many of the four dot images are filled. Each text change empties all dots and then fills one
 * per digit. At four digits the entry is compared with the pin, and a mismatch shows an error
 * string and clears the field for another try.
 */
package au.gov.eldaren.nrsapp.common.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.common.android.R;

public class LoginActivity extends Activity {

    private Context mContext;
    /**
     * Expected pin; onCreate may replace it from the KEY_PASSCODE extra before any input arrives.
     */
    String userPin = "8888";
    /**
     * Used as the limit of the field's LengthFilter, and matches the four dot views.
     */
    final int PIN_LENGTH = 4;
    String userEntered;
    public static final String DEBUG_TAG = "LoginActivity";
    /**
     * Extra key set to true on the result intent when the pin matches.
     */
    public static final String SUCCESSFUL = "successful";
    /**
     * Extra key through which a caller supplies the pin to check.
     */
    public static final String KEY_PASSCODE = "passcode";

    String callingActivity;
    Bundle callingBundle;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_login);

        PreferenceManager.getDefaultSharedPreferences(this);

        getActionBar().setTitle("Passcode");
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.empty);

        Bundle extras = getIntent().getExtras();

        mContext = this;

        // without a passcode extra the default pin is kept
        if (extras != null && extras.containsKey(KEY_PASSCODE)) {
            userPin = extras.getString(KEY_PASSCODE);
        }

        userEntered = "";

        final EditText myEditText = (EditText) findViewById(R.id.passcode_edit_text);
        final TextView passcodeText = (TextView) findViewById(R.id.enter_passcode_text);
        final ImageView pin1 = (ImageView) findViewById(R.id.pin1);
        final ImageView pin2 = (ImageView) findViewById(R.id.pin2);
        final ImageView pin3 = (ImageView) findViewById(R.id.pin3);
        final ImageView pin4 = (ImageView) findViewById(R.id.pin4);
        // Tints the first dot white, the same tint applied to it when one digit has been typed.
        pin1.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        // The soft keyboard is forced visible only when the field actually takes focus, because
        // the pin is read from this field.
        if (myEditText.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // Keeps the field at four characters or fewer, so the watcher never sees a longer text and
        // the default branch handles only an empty field.
        myEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        myEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                // Clearing every dot first means the switch only has to fill dots, so deleting a
                // digit also empties its dot.
                pin1.setImageResource(R.drawable.passcode_dot_empty);
                pin2.setImageResource(R.drawable.passcode_dot_empty);
                pin3.setImageResource(R.drawable.passcode_dot_empty);
                pin4.setImageResource(R.drawable.passcode_dot_empty);

                // fill one dot per entered digit; a full pin is checked against userPin
                switch (charSequence.length()) {
                    case 3:
                        pin3.setImageResource(R.drawable.passcode_dot_full);
                    case 2:
                        pin2.setImageResource(R.drawable.passcode_dot_full);
                    case 1:
                        pin1.setImageResource(R.drawable.passcode_dot_full);
                        pin1.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        break;
                    case 4:
                        pin4.setImageResource(R.drawable.passcode_dot_full);
                        pin3.setImageResource(R.drawable.passcode_dot_full);
                        pin2.setImageResource(R.drawable.passcode_dot_full);
                        pin1.setImageResource(R.drawable.passcode_dot_full);
                        // A match, such as typing 1234 against a pin of 1234, returns RESULT_OK
                        // with SUCCESSFUL set to true and closes the screen.
                        if (charSequence.toString().contentEquals(userPin)) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(SUCCESSFUL, true);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else {
                            getActionBar().setTitle("Passcode");
                            passcodeText.setText(getResources().getString(R.string.passcode_incorrect));
                            // Clearing the field runs this watcher again with empty text, which
                            // resets the dots through the lines at the top and ends in the default
                            // branch.
                            myEditText.setText("");
                            pin1.setImageResource(R.drawable.passcode_dot_empty);
                            pin2.setImageResource(R.drawable.passcode_dot_empty);
                            pin3.setImageResource(R.drawable.passcode_dot_empty);
                            pin4.setImageResource(R.drawable.passcode_dot_empty);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts like back, so the screen closes without calling setResult and the
            // caller gets no SUCCESSFUL extra.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }

        // Other menu items go to the framework's default handling.
        return super.onOptionsItemSelected(item);
    }
}
