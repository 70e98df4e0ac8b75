/*
 * Starts an internet relay call to a number the user types or picks from contacts. The call button
 * checks the number, saves it with service id 5 in the default shared preferences, hands off to
 * Constants.callChatActivity and closes this screen. A Contacts item in the action bar first
 * checks the READ_CONTACTS permission, then opens the contact picker. onActivityResult copies the
 * chosen phone number into numberText, ready for the call button. A help button shows a popup
 * explaining the screen.
 */
package au.gov.eldaren.nrsapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.util.Constants;
import au.gov.eldaren.nrsapp.util.PopupFactory;
import au.gov.eldaren.nrsapp.util.SecurityUtils;
import au.gov.eldaren.nrsapp.util.Validation;

public class CallServiceActivity extends Activity implements View.OnClickListener {

    /**
     * The picker and permission request codes differ, so each callback can tell its own request
     * apart.
     */
    private static final int PICK_CONTACT = 1;
    public static final String DEBUG_TAG = "CallServiceActivity";
    private final static int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 2;

    /**
     * Shared by the call button's listener and onActivityResult, which fills it from the picked
     * contact.
     */
    EditText numberText;
    LinearLayout mLayoutOfPopup;
    ImageButton mPopupButton;
    PopupWindow mPopupMessage;
    TextView mPopupText;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.call_service);
        getActionBar().setTitle("Internet relay");
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.empty);

        mPopupButton = (ImageButton) findViewById(R.id.internet_relay_help);
        mPopupButton.setOnClickListener(this);
        mPopupMessage = PopupFactory.init(this, R.string.internet_relay_help);

        // App-wide default preferences, captured by the call button's listener.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this
                .getApplicationContext());
        Button callButton = (Button) findViewById(R.id.callButton);

        numberText = (EditText) findViewById(R.id.numberText);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String phoneNumber = numberText.getText().toString();

                // Only numbers that pass Validation.isPhoneNumber start a call; otherwise a toast
                // is shown and the screen stays open.
                if (Validation.isPhoneNumber(phoneNumber)) {

                    // Service type 5 is the relay operator
                    prefs.edit()
                            .putString("phone_number_selected",
                                    phoneNumber)
                            .putInt("service_selected",
                                    5)
                            .commit();
                    // Passes the same service id 5 and a "Calling" label built from the typed
                    // number.
                    Constants.callChatActivity(getApplicationContext(),
                            5, "Calling " + numberText.getText().toString(),
                            null,
                            "",
                            "");
                    finish();
                } else {
                    Toast.makeText(CallServiceActivity.this, R.string.phone_invalid_message,
                            Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.internet_relay_help) {
            PopupFactory.showPopup(mPopupMessage, v);
        } else {
            mPopupMessage.dismiss();
        }

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS:
                // An empty grantResults array, or a denial, leaves the picker closed.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The item's id is the contacts string resource id, and its title is that string.
        MenuItem item = menu.add(Menu.NONE, R.string.contacts, Menu.NONE,
                R.string.contacts);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Finds the contacts item by comparing the item's string form with the contacts label.
        if (item.toString().equals(getString(R.string.contacts))) {
            // When the check returns true the picker opens at once; otherwise
            // onRequestPermissionsResult opens it for this request code once access is granted.
            if (SecurityUtils.checkPermisionWithCallback(
                    this, Manifest.permission.READ_CONTACTS,
                    MY_PERMISSIONS_REQUEST_READ_CONTACTS)) {
                pickContact();
            }

            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Limits the picker to phone entries and delivers the choice to onActivityResult under
     * PICK_CONTACT.
     */
    public void pickContact() {
        Uri contactData = ContactsContract.Contacts.CONTENT_URI;
        Intent contactIntent = new Intent(Intent.ACTION_PICK, contactData);
        contactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactIntent, PICK_CONTACT);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Starts empty, so a contact with no phone number found clears the field.
        String phonenumber = "";

        // A cancelled picker leaves numberText unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case (PICK_CONTACT):
                    Uri contactData = data.getData();
                    Cursor c =  getContentResolver().query(contactData, null, null, null,
                            null);
                    if (c.getCount() > 0) {
                        while (c.moveToNext()) {


                            String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));

                            Log.d(DEBUG_TAG, "id =" + id );
                            Log.d(DEBUG_TAG, "cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) =" + c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                            // HAS_PHONE_NUMBER is parsed as an integer; only rows with a value
                            // above zero look up a number.
                            if (Integer.parseInt(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                                // Finds phone rows whose _ID equals the picked row's _ID, using a
                                // selection built by string concatenation.
                                Cursor pCur = getContentResolver().query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone._ID + " = " + id,
                                        null,
                                        null);
                                String contactId = "";

                                // Each phone row overwrites phonenumber, so the last row read is
                                // the one shown.
                                while (pCur.moveToNext()) {
                                    phonenumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    contactId = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

                                    Log.d(DEBUG_TAG, "name =" + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                                    Log.d(DEBUG_TAG, "id =" + contactId );
                                    Log.d(DEBUG_TAG, "number =" + phonenumber);

                                }
                                pCur.close();
                            }
                        }
                    }

                    numberText.setText(phonenumber);
                    // Puts the cursor at the end of the number; for a 10-digit number the
                    // selection is 10.
                    numberText.setSelection(numberText.getText().length());

                    break;
            }
        }
    }
}
