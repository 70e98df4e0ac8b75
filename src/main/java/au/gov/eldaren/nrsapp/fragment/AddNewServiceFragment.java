/*
 * Shows a form for creating or editing a saved service entry, which DataBaseHandler stores as a
 * string map. onActivityCreated reads the "action", "name" and "type" arguments and binds the
 * views. For "change" it also fills the views from the stored service. Context menus on the type
 * and caller-type fields set their values, and a message editor activity sends text back through
 * onActivityResult. The save menu item validates the form, adds or updates the record, then pops
 * the back stack.
 */
package au.gov.eldaren.nrsapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.activity.EditMessageActivity;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewServiceFragment extends Fragment{

	EditText title, phone_number, my_phone_number;
	TextView type, caller_type;
	Switch send_notes, send_location, send_profile;
	private static final String TITLE = "title";
	private static final String PHONE_NUMBER = "phone_number";
	private static final String CALLER_TYPE = "caller_type";
	private static final String TYPE = "type";
	private static final String SEND_LOCATION = "send_location";
	private static final String SEND_PROFILE = "send_profile";
	private static final String SEND_NOTES = "send_notes";
	private static final String MESSAGE = "message";
	private static final String MY_PHONE_NUMBER = "my_phone_number";
	TextView message;
	Context context;
	DataBaseHandler myDB;
	/**
	 * These are the group ids of the two context menus. onContextItemSelected switches on the
	 * group, because every item has id 0.
	 */
	private static final int TYPE_ID = 0;
	private static final int CALLER_TYPE_ID = 1;
	/**
	 * Set from the arguments. saveAdding writes only for "new" or "change"; with any other value
	 * it validates the form and stores nothing.
	 */
	String action;
	/**
	 * The name the fragment was opened with. updateService gets this name as the record to change,
	 * so the title field can be edited separately from it.
	 */
	String serviceName;
	public static final String TAG = "AddNewServiceFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_service, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		if(getView()!=null){

			registerForContextMenu(getView().findViewById(R.id.type));
			registerForContextMenu(getView().findViewById(R.id.caller_type));

			// The arguments must exist and contain "action", otherwise action.equals below throws.
			Bundle b = getArguments();
			action = b.getString("action");
			serviceName = b.getString("name");
			String type = b.getString("type");
			
			context = getActivity();
			myDB = DataBaseHandler.getInstance(context);
			
			title = (EditText) getView().findViewById(R.id.title);
			message = (TextView) getView().findViewById(R.id.message);
			phone_number = (EditText) getView().findViewById(R.id.phone_number);
			this.type = (TextView) getView().findViewById(R.id.type);
			caller_type = (TextView) getView().findViewById(R.id.caller_type);
			my_phone_number = (EditText) getView().findViewById(R.id.my_phone_number);
			send_notes = (Switch) getView().findViewById(R.id.send_notes);
			send_profile = (Switch) getView().findViewById(R.id.send_profile);
			send_location = (Switch) getView().findViewById(R.id.send_location);
			// This is the default caller type for a new entry; the change branch replaces it with
			// the stored value.
			caller_type.setText("Internet relay");

			getActivity().setTitle("Add new service");
			
			if(action.equals("change")){
				HashMap<String,String> hm = new HashMap<String, String>();
				String m_name = b.getString("name");
				hm = myDB.getService(m_name);
				// Every stored key must be present, because calling toString on a missing value
				// throws.
				title.setText(hm.get(TITLE).toString());
				this.message.setText(hm.get(MESSAGE).toString());
				phone_number.setText(hm.get(PHONE_NUMBER).toString());
				this.type.setText(hm.get(TYPE).toString());
				caller_type.setText(hm.get(CALLER_TYPE).toString());
				String s = caller_type.getText().toString();
				String si = getResources().getString(R.string.speak_and_listen2);
				// saveAdding stores caller types in lowercase, so this check against the
				// lowercased resource string finds speak-and-listen entries and shows the
				// own-number row.
				if(s.contentEquals(si.toLowerCase())){
					RelativeLayout ms2 = (RelativeLayout) getView().findViewById(R.id.my_phone_number_layout);
					ms2.setVisibility(View.VISIBLE);
					my_phone_number.setText(hm.get(MY_PHONE_NUMBER).toString());
				}
				send_notes.setChecked(Boolean.valueOf(hm.get(SEND_NOTES)));
				send_profile.setChecked(Boolean.valueOf(hm.get(SEND_PROFILE)));
				send_location.setChecked(Boolean.valueOf(hm.get(SEND_LOCATION)));
			}
			
			if(!action.equals("change")){
				// Any type argument other than "general" preselects that category for a new
				// service.
				if(!type.equals("general")){
					this.type.setText(type);
				}
			}
			
			this.type.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					getActivity().openContextMenu(view);
				} 
			});
			
			caller_type.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					getActivity().openContextMenu(view);
				} 
			});
			
			this.message.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), EditMessageActivity.class);
					intent.putExtra("message", message.getText().toString());
					// onActivityResult matches request code 1 and writes the edited text back into
					// the message view.
					startActivityForResult(intent, 1);
				} 
			});
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem i) {
		switch(i.getGroupId()){
			case TYPE_ID:
				this.type.setText(i.toString());
				break;
			case CALLER_TYPE_ID:
				this.caller_type.setText(i.toString());
				// Choosing speak-and-listen shows the own-number row, filled with the logged-in
				// ChatID. Choosing anything else hides the row.
				RelativeLayout ms = (RelativeLayout) getView().findViewById(R.id.my_phone_number_layout);
				String s = caller_type.getText().toString().toLowerCase();
				String si = getResources().getString(R.string.speak_and_listen2);
				if(s.contentEquals(si.toLowerCase())){
					ms.setVisibility(View.VISIBLE);
					EditText mEdit = (EditText)getView().findViewById(R.id.my_phone_number);
					mEdit.setText(getCurrentAuthNumber(context));
				} else {
					ms.setVisibility(View.GONE);
				}
				break;
		}
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		if(v.getId()==R.id.type){

			// All items share id 0 and order 0, so the handler knows the chosen entry only by its
			// group and its string form. That string is what gets copied into the field.
			menu.add(TYPE_ID, 0, 0, "Government");
			menu.add(TYPE_ID, 0, 0, "Businesses");
			menu.add(TYPE_ID, 0, 0, "Transport");
			menu.add(TYPE_ID, 0, 0, "Other");
		}else if(v.getId()==R.id.caller_type){
			menu.add(CALLER_TYPE_ID, 0, 0, getResources().getString(R.string.internet_relay));
			menu.add(CALLER_TYPE_ID, 0, 0, getResources().getString(R.string.speak_and_listen2));
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.edit_quick_phrase, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getFragmentManager().popBackStack();
		  break;
		case R.id.quick_phrase_save:
			saveAdding();
	 	  break;
		}
		return true;
	 }
	
	/**
	 * Accepts whatever Integer.parseInt accepts. "0412345678" parses as 412345678 and passes, and
	 * "-5" and "+61" pass too. "12345678901" is beyond the int range and "04 1234" contains a
	 * space, so both fail.
	 */
	public static boolean isNumber(String input) {
	    try {
	        Integer.parseInt(input);
	        return true;
	    }
	    catch(NumberFormatException e) {
	        return false;
	    }
	}
	
	private void saveAdding(){
		// The checks run in order: a type must be chosen, the phone number must not be empty, then
		// it must parse as an int. The first failed check shows a toast and nothing is saved.
		if(type.getText().toString().equals("none selected")){
			Toast toast = Toast.makeText(getActivity(), "Please select a service type", Toast.LENGTH_LONG);
			toast.show();
		}else{
			if(phone_number.getText().toString().equals("")){
				Toast toast = Toast.makeText(getActivity(), getString(R.string.phone_invalid), Toast.LENGTH_LONG);
				toast.show();
			} else if(!isNumber(phone_number.getText().toString())) {	
				Toast toast = Toast.makeText(getActivity(), getString(R.string.phone_invalid), Toast.LENGTH_LONG);
				toast.show();
			} else {
				HashMap<String,String> hm = new HashMap<String, String>();
				hm.put(TITLE, title.getText().toString());
				hm.put(MESSAGE, message.getText().toString());
				hm.put(PHONE_NUMBER, phone_number.getText().toString());
				// Type and caller type are stored in lowercase using Locale.US; the caller-type
				// comparison in edit mode depends on this.
				hm.put(TYPE, type.getText().toString().toLowerCase(Locale.US));
				hm.put(CALLER_TYPE, caller_type.getText().toString().toLowerCase(Locale.US));
				hm.put(MY_PHONE_NUMBER, my_phone_number.getText().toString());
				hm.put(SEND_NOTES, String.valueOf(send_notes.isChecked()));
				hm.put(SEND_PROFILE, String.valueOf(send_profile.isChecked()));
				hm.put(SEND_LOCATION, String.valueOf(send_location.isChecked()));
				if(action.equals("new")){
					// Duplicate titles are rejected only when adding. The back stack is popped
					// only after a successful write.
					if(myDB.ServiceExists(title.getText().toString())){
						Toast toast = Toast.makeText(getActivity(), "You cannot create a new service with the same name of an existing one.", Toast.LENGTH_LONG);
						toast.show();
					} else {
						myDB.addNewService(hm);
						getFragmentManager().popBackStack();
					}
				}else if(action.equals("change")){
					myDB.updateService(serviceName, hm);
					getFragmentManager().popBackStack();
				}
			}
		}
	}
	
	/**
	 * Returns the profile's ChatID when the auth flag is set. It returns an empty string when the
	 * flag is not set, or when the stored JSON has no data.owndata.ChatID.
	 */
	public String getCurrentAuthNumber(Context context) {
		if(PreferenceUtils.getAuthStatus(context)){
			String phone = "";
			try {
				JSONObject authProfileRes = new JSONObject(PreferenceUtils.getProfile(context));
				JSONObject ownData = authProfileRes.getJSONObject("data").getJSONObject("owndata");
				phone = ownData.getString("ChatID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return phone;
		}
		return "";
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		if(requestCode==1){
			// A cancelled result is ignored, so the message keeps its earlier text.
			if(resultCode==Activity.RESULT_OK){
				TextView mmessage = (TextView)getView().findViewById(R.id.message);
				mmessage.setText(data.getStringExtra("message"));
			}
		}
	}
}
