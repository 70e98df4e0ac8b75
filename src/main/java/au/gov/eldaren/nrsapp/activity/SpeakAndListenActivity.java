/*
 * Collects the number the user wants to call and their own callback number and validates both. On
 * success it stores them, with service 6, in the default shared preferences, starts the chat
 * screen through Constants.callChatActivity and closes. When the user is authenticated, the
 * callback field is prefilled from the stored profile's mobile number. Both help buttons share one
 * popup whose text is swapped before it is shown. A contacts menu item goes through a permission
 * check, opens the contact picker, and onActivityResult copies the chosen contact's number into
 * the call field.
 */
package au.gov.eldaren.nrsapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import au.gov.eldaren.nrsapp.util.DataBaseHandler;
import au.gov.eldaren.nrsapp.util.PopupFactory;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;
import au.gov.eldaren.nrsapp.util.SecurityUtils;
import au.gov.eldaren.nrsapp.util.Validation;

/**
 * A screen of the application
 * Provides text entry for a phone number
 * 
 *
 */
public class SpeakAndListenActivity extends Activity implements android.view.View.OnClickListener
{	
	public static final String TAG = "SpeakAndListenActivity";
	
	EditText numberText;
	EditText myNumberText;
	ImageButton mPopupButton;
	PopupWindow mPopupMessage;
	/**
	 * Screen position of the speak-and-listen help button, refreshed on each window focus change
	 * and read by showPopup.
	 */
	Point p;
	LinearLayout mLayoutOfPopup;
	TextView mPopupText;
	ImageButton mPhoneHelpButton;
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult; the next
	 * constant plays the same role for the permission request.
	 */
	private static final int PICK_CONTACT = 1;
	private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 2;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speak_and_listen);
		//Set the title for the activity
		getActionBar().setTitle("Speak and Listen");
		//Set actionbar behaviours
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.empty);
		
		mPopupButton = (ImageButton) findViewById(R.id.speak_and_listen_help);
		mPopupButton.setOnClickListener(this);
		// One popup serves both help buttons; onClick sets its text each time before showing it.
		mPopupMessage = PopupFactory.init(this, R.string.speak_and_listen_help);

		mPhoneHelpButton = (ImageButton) findViewById(R.id.phone_number_help);
		mPhoneHelpButton.setOnClickListener(this);
		//Set up a listener for the ok button
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Button submitButton = (Button)findViewById(R.id.callButton);
		numberText = (EditText)findViewById(R.id.numberIWantToCallEditText);
		myNumberText = (EditText)findViewById(R.id.myNumberEditText);
		// Prefilled only when signed in; the field stays editable before submitting.
		if(PreferenceUtils.getAuthStatus(this))
		{
			String PhoneNo = (String)DataBaseHandler.getInstance(this).getProfile().get("mobile_number");
			myNumberText.setText(PhoneNo);
		}
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The callee number is checked first, so when both numbers are invalid only the
				// callee message is shown.
				if(!Validation.isPhoneNumber(numberText.getText().toString()))
				{
					Toast.makeText(SpeakAndListenActivity.this, R.string.phone_invalid_message, Toast.LENGTH_LONG).show();
				}
				else
				{
					if(!Validation.isValidCallbackNumber(myNumberText.getText().toString()))
					{
						Toast.makeText(SpeakAndListenActivity.this, R.string.phone_callback_invalid_message, Toast.LENGTH_LONG).show();
					}
					else
					{
						//Save the collected number
						settings.edit().putString("phone_number_selected", numberText.getText().toString())
						.putString("callback_phone_number_selected", myNumberText.getText().toString())
						.putInt("service_selected", 6)
						.commit();
						//Call the chat activity
						Constants.callChatActivity(getApplicationContext(), 6, 
								"Calling " + numberText.getText().toString(), null, "", "");

						// Finishing removes this form from the back stack, so leaving the chat
						// screen does not return to it.
						finish();
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Each help button loads its own string into the shared popup; any other view dismisses
		// the popup instead.
		if(v.getId() == R.id.speak_and_listen_help) {
			PopupFactory.setStringForTextView(mPopupMessage, R.string.speak_and_listen_help);
			PopupFactory.showPopup(mPopupMessage, v);
		} else if (v.getId() == R.id.phone_number_help)	{
			PopupFactory.setStringForTextView(mPopupMessage, R.string.speak_and_listen_numbers_help);
			PopupFactory.showPopup(mPopupMessage, v);		
		} else {
			mPopupMessage.dismiss();
		}
	}
	
	 /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	 super.onCreateOptionsMenu(menu);
         // The item's id is the same string resource that gives its title.
         menu.add(0, R.string.contacts , 0, R.string.contacts)
        	 .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
         return true;    	
    }
    
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @SuppressLint("NewApi")
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	 // The contacts item is recognised by its title text, the same string resource used as its
    	 // title in onCreateOptionsMenu.
    	 if(item.toString().equals(getString(R.string.contacts)))
    	 {
	         // When this returns true the picker opens at once; otherwise the outcome arrives in
	         // onRequestPermissionsResult, and the menu press still counts as handled.
	         if(SecurityUtils.checkPermisionWithCallback(this, Manifest.permission.READ_CONTACTS, MY_PERMISSIONS_REQUEST_READ_CONTACTS))
	         {
	        	 pickContact();
	         }

         
         return true;
    	 }
    	 else if(item.getItemId() == android.R.id.home)//Home button was pressed
         {
             finish();
             return true;
         }
    	 
    	 return super.onOptionsItemSelected(item);    	
    }

		//Callback from selecting a permission
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	    {
	        switch(requestCode)
	        {
	            case MY_PERMISSIONS_REQUEST_READ_CONTACTS:
	            {
	                // An empty result array, as from an interrupted request, counts as a denial,
	                // so the picker opens only on an explicit grant.
	                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	                {
	                	pickContact();
	                }
	                break;
	            }
	        }
	    }

    
    

    /**
     * Starts the system picker under PICK_CONTACT; the chosen entry comes back to
     * onActivityResult.
     */
    public void pickContact() {
        Uri uriContact = ContactsContract.Contacts.CONTENT_URI;
        Intent intentPickContact = new Intent(Intent.ACTION_PICK, uriContact);
        intentPickContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intentPickContact, PICK_CONTACT);
    }
	    
	 @Override
	    public void onWindowFocusChanged(boolean hasFocus) {
	        // Screen coordinates are read here rather than in onCreate because the button has its
	        // final position only once the window is laid out and focused.
	        int[] location = new int[2];
	        ImageButton button = (ImageButton) findViewById(R.id.speak_and_listen_help);

	        // Get the x, y location and store it in the location[] array
	        // location[0] = x, location[1] = y.
	        button.getLocationOnScreen(location);

	        p = new Point();
	        p.x = location[0];
	        p.y = location[1];
	    }

	    // The method that displays the popup.
	    private void showPopup(final Activity context, Point p) {
	        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
	        LayoutInflater layoutInflater = (LayoutInflater) 
	                context.getSystemService(LAYOUT_INFLATER_SERVICE);
	        View layout = layoutInflater.inflate(R.layout.info_popup_layout, viewGroup);

	        // Creating the PopupWindow
	        PopupWindow popup = new PopupWindow(context);
	        popup.setContentView(layout);
	        popup.setFocusable(true);

	        // Offset to move the popup down by half its height, relative to button's position.
	        int popupWidth = popup.getHeight();
	        int popupHeight = popupWidth/2;
	        // Clear the default translucent background
	        popup.setBackgroundDrawable(new BitmapDrawable());

	        // Displaying the popup at the specified location, + offsets.
	        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x, p.y + popupHeight);
	       
	    }



	// Fills in the number of the picked contact
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        switch (reqCode) {
        case (PICK_CONTACT):
            // Only a successful pick changes the field; a cancelled pick leaves the typed number
            // as it was.
            if (resultCode == Activity.RESULT_OK) {
           
                Uri contactData = data.getData();

                String id = "";
                String contactNumber = "";
                // For each returned contact row whose HAS_PHONE_NUMBER is above zero, a second
                // query reads phone rows selected by that row's id.
                Cursor c =  getContentResolver().query(contactData, null, null, null, null);
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        Log.d(TAG, "id ="+ id);
                        Log.d(TAG, "cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) ="+ 
                        		c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                        if (Integer.parseInt(c.getString(
                                c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            Cursor pCur = getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                                null, 
                                ContactsContract.CommonDataKinds.Phone._ID +" = "+id, 
                                null, 
                                null);
                            // contactNumber is overwritten on each row, so with two matching phone
                            // rows the second one's number is kept.
                            while (pCur.moveToNext()) {
                                  contactNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                  String  pid = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                                  Log.d(TAG, "name ="+pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                                  Log.d(TAG, "id =" + pid);
                                  Log.d(TAG, "number ="+contactNumber);
                            }
                            pCur.close();
                        }
                    }
                }
                // If no phone row was read, contactNumber is still the empty string and the field
                // is cleared.
                numberText.setText(contactNumber);
                // Puts the cursor after the last character so the user can keep typing at the end.
                numberText.setSelection(numberText.getText().length());
        }
        }
    }
}
