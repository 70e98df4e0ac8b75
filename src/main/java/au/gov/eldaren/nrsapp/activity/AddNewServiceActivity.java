/*
 * Screen for creating a new service entry or editing an existing one, chosen by the "action"
 * intent extra ("new" or "change"). onCreate binds the form views and, when editing, fills them
 * from DataBaseHandler by service name. Type and caller type are picked from context menus, and
 * the message text is edited in EditMessageActivity, which returns it through onActivityResult.
 * The options menu either cancels or runs saveAdding. saveAdding validates the form, builds a
 * string map keyed by the same column names used for loading, then inserts or updates the record.
 */
package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;

import java.util.HashMap;
import java.util.Locale;

public class AddNewServiceActivity extends Activity{
	
	public static final String DEBUG_TAG = "AddNewServiceActivity";
	
	/**
	 * Either "new" or "change"; saveAdding does nothing for any other value.
	 */
	String action;
	/**
	 * Original name of the service being edited; updates are keyed by it, so a changed title still
	 * updates the same record.
	 */
	String serviceName;
	EditText title;
	TextView message;
	EditText phone_number;
	TextView caller_type;
	TextView type;
	Switch send_notes;
	Switch send_location;
	Switch send_profile;
	Context context;
	DataBaseHandler myDB;

	private static final String TITLE = "title";
	private static final String MESSAGE = "message";
	private static final String PHONE_NUMBER = "phone_number";
	private static final String TYPE = "type";
	private static final String CALLER_TYPE = "caller_type";
	private static final String SEND_NOTES = "send_notes";
	private static final String SEND_LOCATION = "send_location";
	private static final String SEND_PROFILE = "send_profile";
	/**
	 * Context-menu group ids. onContextItemSelected uses them to tell which field a chosen item
	 * belongs to.
	 */
	private static final int TYPE_ID = 0;
	private static final int CALLER_TYPE_ID = 1;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_service);
		registerForContextMenu(findViewById(R.id.type));
		registerForContextMenu(findViewById(R.id.caller_type));
		// The launching intent must carry extras with "action", and "type" whenever action is not
		// "change", or the string comparisons below fail with a null.
		Bundle extras= getIntent().getExtras();
		action= extras.getString("action");
		serviceName= extras.getString("name");
		String type_name= extras.getString("type");
		
		context= getApplicationContext();
		myDB= DataBaseHandler.getInstance(context);
		
		title = (EditText)findViewById(R.id.title);
		message= (TextView)findViewById(R.id.message);
		phone_number= (EditText)findViewById(R.id.phone_number);
		type= (TextView)findViewById(R.id.type);
		caller_type= (TextView)findViewById(R.id.caller_type);
		send_notes= (Switch)findViewById(R.id.send_notes);
		send_profile= (Switch)findViewById(R.id.send_profile);
		send_location= (Switch)findViewById(R.id.send_location);
		
		// Default for new entries; edit mode overwrites it with the stored value.
		caller_type.setText("Internet relay");
		
		// Stored map values are read with toString, so every one of these keys must be present in
		// the record.
		if (action.equals("change")){
			HashMap <String,String> service=new HashMap <String,String>();
			service=myDB.getService(extras.getString("name"));
			title.setText(service.get(TITLE).toString());
			message.setText(service.get(MESSAGE).toString());
			phone_number.setText(service.get(PHONE_NUMBER).toString());
			type.setText(service.get(TYPE).toString());
			caller_type.setText(service.get(CALLER_TYPE).toString());
			if (caller_type.getText().toString().contentEquals(getResources().getString(R.string.speak_and_listen2))){
				RelativeLayout layout= (RelativeLayout)findViewById(R.id.my_phone_number_layout);
			}
			// Stored flags are "true"/"false" strings; Boolean.valueOf treats anything else,
			// including null, as false.
			send_notes.setChecked(Boolean.valueOf(service.get(SEND_NOTES)));
			send_profile.setChecked(Boolean.valueOf(service.get(SEND_PROFILE)));
			send_location.setChecked(Boolean.valueOf(service.get(SEND_LOCATION)));
		}
		// A "general" type leaves the layout's placeholder text, which saveAdding rejects until a
		// real type is picked.
		if (!action.equals("change") && !type_name.equals("general")){
			type.setText(type_name);
		}
			
		type.setOnClickListener(new View.OnClickListener(){
		@Override			
		public void onClick(View v) {
			openContextMenu(v);
		} 	
		});
		
		caller_type.setOnClickListener(new View.OnClickListener(){
		@Override			
		public void onClick(View v) {
			openContextMenu(v);
			Toast.makeText(context,"caller_type", Toast.LENGTH_LONG).show();
		} 	
		});
		
		message.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {	
			
				Intent AddMessage = new Intent(getApplicationContext(), EditMessageActivity.class);
				AddMessage.putExtra(MESSAGE, message.getText().toString());
				// Request code 1 must match the check in onActivityResult.
				startActivityForResult(AddMessage, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(DEBUG_TAG, "onActivityResult");

		// A cancelled edit returns a different result code, so the current message is kept.
		if(requestCode == 1 && resultCode == RESULT_OK){
			String message = data.getStringExtra("message");
			TextView text = (TextView) findViewById(R.id.message);
			text.setText(message);
		}
	}
	
	/**
	 * Accepts whatever Integer.parseInt accepts. "0298765432" parses as 298765432 and passes, "-5"
	 * also passes, while "61298765432" exceeds the int range and fails.
	 */
	public static boolean isNumber(String str){
		try{Integer.parseInt(str);}
		catch(NumberFormatException e){
			return false;}
		return true;
	}
	
	@Override
	public boolean onContextItemSelected (MenuItem item) {
		// The group id tells whether the choice came from the type menu or the caller type menu.
		// The field receives the chosen item's string form.
		switch(item.getGroupId()) {
		case (TYPE_ID):
		      type.setText(item.toString());		        
		      break;
		case (CALLER_TYPE_ID):
	    	  caller_type.setText(item.toString());		     
		      break;
		}
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		// Type choices are fixed English labels, while caller types come from string resources so
		// they match the edit-mode comparison in onCreate.
		if (v.getId() == R.id.type) {
		  menu.add(TYPE_ID, Menu.NONE, Menu.NONE, "Taxi");
		  menu.add(TYPE_ID, Menu.NONE, Menu.NONE, "Takeaway");
		  menu.add(TYPE_ID, Menu.NONE, Menu.NONE, "Roadside Assistance");
		  menu.add(TYPE_ID, Menu.NONE, Menu.NONE, "Other");
		  menu.add(TYPE_ID, Menu.NONE, Menu.NONE, "Carers");
		  menu.add(TYPE_ID, Menu.NONE, Menu.NONE, "Doctors");
		  menu.add(TYPE_ID, Menu.NONE, Menu.NONE, "Friends");
		  menu.add(TYPE_ID, Menu.NONE, Menu.NONE, "Hospital");
		} else if (v.getId() == R.id.caller_type) {
		  menu.add(CALLER_TYPE_ID, Menu.NONE, Menu.NONE, getResources().getString(R.string.internet_relay2));
		  menu.add(CALLER_TYPE_ID, Menu.NONE, Menu.NONE, getResources().getString(R.string.speak_and_listen2));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.add_service, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuItemCancelAdding:
				finish();
				break;
			case R.id.menuItemSaveAdding:
				saveAdding();
				break;
			}
		return true;
		}
	
	private void saveAdding(){

		// This placeholder text stands for no type chosen.
		if (type.getText().toString().equals("none selected")){
			Toast.makeText( this, "You need to select the service type!" , Toast.LENGTH_LONG).show();
			return;
		}
		
		// Checked before parsing so an empty field gets the same phone error without relying on
		// the parse failure.
		if (phone_number.getText().toString() . equals("")){
			Toast.makeText( this, getString(R.string.phone_invalid) , Toast.LENGTH_LONG).show();
			return;
		}
		if (!isNumber(phone_number. getText().toString())){
				Toast.makeText( this, getString(R.string.phone_invalid) , Toast.LENGTH_LONG).show();
			return;
		} 
		//save new service
		HashMap <String,String> new_service= new HashMap<String,String>();
		
		new_service.put(TITLE, title.getText().toString());
		new_service.put(MESSAGE, message.getText().toString());
		new_service.put(PHONE_NUMBER, phone_number.getText().toString());
		// Locale.US keeps lowercasing independent of the device language, for example "Taxi" is
		// stored as "taxi".
		new_service.put(TYPE, type.getText().toString().toLowerCase(Locale.US));
		new_service.put(CALLER_TYPE, caller_type.getText().toString().toLowerCase(Locale.US));
		new_service.put(SEND_NOTES, String.valueOf(send_notes.isChecked()));
		new_service.put(SEND_PROFILE, String.valueOf(send_profile.isChecked()));
		new_service.put(SEND_LOCATION, String.valueOf(send_location.isChecked()));
		
		// New entries must have a title not already used by a service. On a duplicate the screen
		// stays open for correction.
		if (action.equals("new")){
			if (myDB.ServiceExists(title.getText().toString())){
				Toast.makeText(this, "You cannot create a new service with the same name of an existing one.", Toast.LENGTH_LONG).show();	
			}
			else{
				myDB.addNewService(new_service);
				finish();
			}	
		}
		else if (action.equals("change")){		
			// Editing skips the duplicate check and replaces the record found under the original
			// name.
			myDB.updateService(serviceName, new_service);
			finish();
		}
	}
	
}
