/*
 * Two-step passcode setup driven by a single edit text limited to four characters, which controls
 * four dot images. The text watcher fills dots as characters arrive. At four characters it either
 * keeps the entry as the candidate and asks for it again (states NEW and CHANGE) or compares it
 * with the candidate (state VERIFY). A match saves the passcode and a has_passcode flag to the
 * default SharedPreferences and opens PasscodeSetActivity. Whatever comes back from there makes
 * this activity finish with RESULT_OK. A mismatch returns to NEW with a not-match message.
 * onCreate picks the starting state from has_passcode.
 */
package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;

public class PasscodeActivity extends Activity {




    public static final String TAG	= "PasscodeActivity";

    /**
     * Request code only passed to startActivityForResult. It shares the value 1 with CHANGE, but
     * onActivityResult never checks it.
     */
    public static final int PASSCODE_SET_DIALOG	= 1;
    public static final int CHANGE				= 1;
    public static final int NEW					= 2;
    public static final int VERIFY				= 3;

    String myPasscode;
    String confPasscode;

    /**
     * One of CHANGE, NEW or VERIFY. onCreate sets it, and the text watcher advances it.
     */
    int state;
    String userEntered;
    /**
     * Candidate passcode used during verification. It starts as "8888", is replaced by the stored
     * passcode when one exists, and is overwritten by the first four-character entry in NEW or
     * CHANGE.
     */
    String userPin		= "8888";
    final int PIN_LENGTH = 4;
    boolean keyPadLockedFlag = false;

    Context appContext;
    TextView pinBox0;
    TextView pinBox1;
    TextView pinBox2;
    TextView pinBox3;
    TextView[] pinBoxArray;

    Button button0;
    Button button1;
    Button button2;
    Button button3;
    Button button4;
    Button button5;
    Button button6;
    Button button7;
    Button button8;
    Button button9;
    Button button10;
    ImageButton buttonBackSpace;

    TextView statusView;
    TextView titleView;

    /**
     * Read from the "callingActivity" extra in onCreate; null if the intent carries none.
     */
    private String mCallingActivity;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_passcode);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        userEntered			= "";
        mCallingActivity = getIntent().getStringExtra("callingActivity");

        getActionBar().setTitle("Passcode");
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.empty);

        // Check if we've already set a passcode.
        if(prefs.contains("has_passcode"))
        {
            if(prefs.getBoolean("has_passcode", false)) {
                userPin = prefs.getString("passcode","1234");
                state				= CHANGE;
            }
            else
            {
                state				= NEW;
            }

        }
        else
        {state		= NEW;}


        final EditText myEditText = (EditText)findViewById(R.id.passcode_edit_text);
        final TextView passcodeText = (TextView)findViewById(R.id.enter_passcode_text);
        final ImageView pin1 = (ImageView)findViewById(R.id.pin1);
        final ImageView pin2 = (ImageView)findViewById(R.id.pin2);
        final ImageView pin3 = (ImageView)findViewById(R.id.pin3);
        final ImageView pin4 = (ImageView)findViewById(R.id.pin4);

        // Tints the first dot white at start. The same tint is reapplied whenever the first dot is
        // refilled, since setImageResource replaces the drawable that carried the tint.
        pin1.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);


        // The soft keyboard is forced visible only when the edit text actually takes focus.
        if (myEditText.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // Limit the passcode to four characters
        myEditText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(4)});

        myEditText.addTextChangedListener(new TextWatcher()
        {
            // Every change first empties all four dots, then the switch refills them from the
            // current length.
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                pin1.setImageResource(R.drawable.passcode_dot_empty);
                pin2.setImageResource(R.drawable.passcode_dot_empty);
                pin3.setImageResource(R.drawable.passcode_dot_empty);
                pin4.setImageResource(R.drawable.passcode_dot_empty);

                // Cases 3, 2 and 1 fall through. A length of 3 fills dots 3, 2 and 1, and a length
                // of 2 fills dots 2 and 1. A length of 0 goes to default and leaves all dots
                // empty.
                switch (s.length()) {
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
                        // In NEW and CHANGE alike the stored passcode is not compared. The entry
                        // becomes the candidate and the state moves to VERIFY.
                        if (state == NEW || state == CHANGE) {

                            userPin = s.toString();
                            state = VERIFY;

                            getActionBar().setTitle("Verify passcode");

                            passcodeText.setText(getResources().getString(R.string.enter_your_passcode_again));
                            // Clearing the text fires this watcher again with length 0, which only
                            // re-empties the dots. The state is already VERIFY, so the next four
                            // characters reach the comparison branch.
                            myEditText.setText("");
                            pin1.setImageResource(R.drawable.passcode_dot_empty);
                            pin2.setImageResource(R.drawable.passcode_dot_empty);
                            pin3.setImageResource(R.drawable.passcode_dot_empty);
                            pin4.setImageResource(R.drawable.passcode_dot_empty);

                        } else if (state == VERIFY) {
                            if (s.toString().contentEquals(userPin)) {
                                // Writes both keys in one commit, then opens the confirmation
                                // screen. Its return lands in onActivityResult.
                                prefs.edit()
                                        .putString("passcode",userPin)
                                        .putBoolean("has_passcode",true)
                                        .commit();


                                Intent intent = new Intent(PasscodeActivity.this, PasscodeSetActivity.class);

                                startActivityForResult(intent,PASSCODE_SET_DIALOG);

                            } else {
                                // Back to NEW, so the next four characters start a fresh candidate
                                // instead of retrying against the old one.
                                state = NEW;
                                getActionBar().setTitle("Passcode");
                                passcodeText.setText(getResources().getString(R.string.passcode_not_match));
                                myEditText.setText("");
                                pin1.setImageResource(R.drawable.passcode_dot_empty);
                                pin2.setImageResource(R.drawable.passcode_dot_empty);
                                pin3.setImageResource(R.drawable.passcode_dot_empty);
                                pin4.setImageResource(R.drawable.passcode_dot_empty);
                            }
                        }
                        break;
                    default:
                        break;
                }
                Log.i(TAG, "amount" + Integer.toString(count));
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}
            public void afterTextChanged(Editable s)
            {}
        });
    }


    /**
     * Dialog asking the user to confirm removal of the passcode.
     */
    private void showDeletePasscodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.remove_passcode);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
        });

        // Cancel only dismisses. Remove clears the pin boxes, the typed text and the status, sets
        // the title back and sets the state to NEW.
        builder.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                pinBoxArray[0].setText("");
                pinBoxArray[1].setText("");
				pinBoxArray[2].setText("");
				pinBoxArray[3].setText("");
                userEntered = "";
                statusView.setText("");
				titleView.setText("Passcode");
                state = NEW;

                // Only has_passcode is set to false. The old passcode string stays stored, but
                // onCreate reads it only while the flag is true.
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    prefs.edit()
                            .putBoolean("has_passcode",false)
                            .commit();
            }
        });
        builder.create().show();
    }


    /**
     * Dialog which is shown to user when re-entered passcode not match first created one.
     */
    private void showPasscodeNotMatchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.passcode_not_match);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Runs for any request code and result, so returning from PasscodeSetActivity by any means
        // ends this screen with RESULT_OK.
        setResult(RESULT_OK);

        finish();
    }



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The action bar home item behaves like the back key.
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
