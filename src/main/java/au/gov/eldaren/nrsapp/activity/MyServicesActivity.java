/*
 * Lists the user's saved services in eight categories and offers three emergency buttons. An
 * emergency button opens a location screen for a result, and an OK result is handed to
 * Constants.callChatActivity. A category row opens ServiceTypeActivity with a number from 1 to 8,
 * and the options menu opens the add-service screen. Each resume reloads titles from the shared
 * database handler and rewrites the eight summary views, so services added on another screen
 * appear on return.
 */
package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.common.android.activity.MyLocationActivity;
import au.gov.eldaren.nrsapp.util.Constants;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MyServicesActivity extends Activity implements View.OnClickListener{

	public static final String KEY_TITLE = "my_service_activity_title";
	public static final String KEY_SERVICE = "my_service_activity_service";
	
	/**
	 * Request code that onActivityResult matches to recognise the location screen's reply.
	 */
	public static final int ACTIVITY_MY_LOCATION = 1;
	
	public static final String DEBUG_TAG = "Connect_MyServicesActivity";
	
	SharedPreferences preferences;
	DataBaseHandler myDB;
	Context context;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
	    // Results for any other request code are ignored.
	    switch (requestCode) {
		case ACTIVITY_MY_LOCATION:
		    // A cancelled location screen, for example closed with back, returns here without
		    // starting a chat.
		    if (resultCode != RESULT_OK)
			return;
		    Constants.callChatActivity(this, data);
		    break;
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_selection);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		context = getApplicationContext();
		// Fetched with the application context so the handler does not hold this activity.
		myDB = DataBaseHandler.getInstance(context);

		Button btnAmbulance = (Button) findViewById(R.id.btn_ambulance);
		Button btnPolice = (Button) findViewById(R.id.btn_police);
		Button btnFire = (Button) findViewById(R.id.btn_fire);
		
		// Lookups start from the window's root view, so every category row in the content
		// hierarchy is found.
		View view = getWindow().getDecorView();
		View rootView = view.getRootView();
		
		rootView.findViewById(R.id.taxiLayout).setOnClickListener(this);
		rootView.findViewById(R.id.takeawayLayout).setOnClickListener(this);
		rootView.findViewById(R.id.raLayout).setOnClickListener(this);
		rootView.findViewById(R.id.otherLayout).setOnClickListener(this);
		rootView.findViewById(R.id.carersLayout).setOnClickListener(this);
		rootView.findViewById(R.id.doctorsLayout).setOnClickListener(this);
		rootView.findViewById(R.id.friendsLayout).setOnClickListener(this);
		rootView.findViewById(R.id.hospitalLayout).setOnClickListener(this);
		btnAmbulance.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
			// Emergency codes are 0 for ambulance, 1 for police and 2 for fire. Each title doubles
			// as the service title and the location screen's title.
			callMyLocationActivity(0, "Calling Ambulance");
		    }
		});
		
		btnPolice.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
			callMyLocationActivity(1, "Calling Police");
		    }
		});
		
		btnFire.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
			callMyLocationActivity(2, "Calling Fire");
		    }
		});
	}
	
	private void addNew(){
		Intent addNewIntent = new Intent(this, AddNewServiceActivity.class);
		// Marks the add screen as creating a new general service, not editing one.
		addNewIntent.putExtra("action", "new");
		addNewIntent.putExtra("type", "general");
		startActivity(addNewIntent);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Refreshing here rather than in onCreate picks up services changed while another screen
		// was on top.
		refresh();
	}
	
	
    private void refresh() {
        
        ArrayList<HashMap<String, String>> servicesTitles = new ArrayList<HashMap<String, String>>();

	TextView services1 = (TextView) findViewById(R.id.taxi_services);
	TextView services2 = (TextView) findViewById(R.id.takeaway_services);
	TextView services3 = (TextView) findViewById(R.id.ra_services);
	TextView services4 = (TextView) findViewById(R.id.other_services);
	TextView services5 = (TextView) findViewById(R.id.carers_services);
	TextView services6 = (TextView) findViewById(R.id.doctors_services);
	TextView services7 = (TextView) findViewById(R.id.friends_services);
	TextView services8 = (TextView) findViewById(R.id.hospital_services);

	// Each returned map is expected to carry "type" and "title" entries. The loop below logs every
	// key and value.
	servicesTitles = myDB.getServicesTitles();
	Log.d(DEBUG_TAG, "servicesList :" + servicesTitles.toString());
	for (HashMap<String, String> service : servicesTitles){
	    for (String key : service.keySet()){
		Log.d(DEBUG_TAG, key + " :" + service.get(key));
	    }
	
	}
	
	List<String> serviceTitles = new ArrayList<String>();
	List<String> serviceTitles2 = new ArrayList<String>();
	List<String> serviceTitles3 = new ArrayList<String>();
	List<String> serviceTitles4 = new ArrayList<String>();
	List<String> serviceTitles5 = new ArrayList<String>();
	List<String> serviceTitles6 = new ArrayList<String>();
	List<String> serviceTitles7 = new ArrayList<String>();
	List<String> serviceTitles8 = new ArrayList<String>();

	// Group the service titles by their type
	for (int i = 0; i < servicesTitles.size(); i++){

	// Types are lowercased with Locale.US, so "Taxi" and "TAXI" both match taxi whatever the
	// device locale is. A row without a type throws a NullPointerException here, and a type
	// matching none of the eight names appears in no list.
	if(servicesTitles.get(i).get("type").toLowerCase(Locale.US).equals("taxi")){
	    serviceTitles.add(servicesTitles.get(i).get("title"));
	}

	if(servicesTitles.get(i).get("type").toLowerCase(Locale.US).equals("takeaway")){
	    serviceTitles2.add(servicesTitles.get(i).get("title"));
	}

	if(servicesTitles.get(i).get("type").toLowerCase(Locale.US).equals("roadside assistance")){
	    serviceTitles3.add(servicesTitles.get(i).get("title"));
	}

	if(servicesTitles.get(i).get("type").toLowerCase(Locale.US).equals("other")){
	    serviceTitles4.add(servicesTitles.get(i).get("title"));
	}
	
	if(servicesTitles.get(i).get("type").toLowerCase(Locale.US).equals("carers")){
	    serviceTitles5.add(servicesTitles.get(i).get("title"));
	}
	
	if(servicesTitles.get(i).get("type").toLowerCase(Locale.US).equals("doctors")){
	    serviceTitles6.add(servicesTitles.get(i).get("title"));
	}
	
	if(servicesTitles.get(i).get("type").toLowerCase(Locale.US).equals("friends")){
	    serviceTitles7.add(servicesTitles.get(i).get("title"));
	}
	
	if(servicesTitles.get(i).get("type").toLowerCase(Locale.US).equals("hospital")){
	    serviceTitles8.add(servicesTitles.get(i).get("title"));
	}

	}

	// List.toString yields "[A, B]", and stripping the brackets leaves "A, B". An empty category
	// becomes blank text.
	services1.setText(serviceTitles.toString().replace("[", "").replace("]", ""));
	services2.setText(serviceTitles2.toString().replace("[", "").replace("]", ""));
	services3.setText(serviceTitles3.toString().replace("[", "").replace("]", ""));
	services4.setText(serviceTitles4.toString().replace("[", "").replace("]", ""));
	services5.setText(serviceTitles5.toString().replace("[", "").replace("]", ""));
	services6.setText(serviceTitles6.toString().replace("[", "").replace("]", ""));
	services7.setText(serviceTitles7.toString().replace("[", "").replace("]", ""));
	services8.setText(serviceTitles8.toString().replace("[", "").replace("]", ""));
	
    }
    
    private void callMyLocationActivity(int serviceCode, String serviceTitle) {
	Intent intent = new Intent(MyServicesActivity.this, MyLocationActivity.class);
	intent.putExtra("constants_service_code", serviceCode);
	intent.putExtra("constants_service_title", serviceTitle);
	intent.putExtra("my_location_activity_title", serviceTitle);
	// Started for a result so the reply reaches onActivityResult under ACTIVITY_MY_LOCATION.
	startActivityForResult(intent, ACTIVITY_MY_LOCATION);
    }

	@Override
	public void onClick(View v) {
		// Numbers follow the order of the summary views in refresh: taxi 1, takeaway 2, roadside
		// assistance 3, other 4, carers 5, doctors 6, friends 7, hospital 8. Clicks from views
		// with any other id do nothing.
		switch(v.getId())
		{
		case R.id.taxiLayout:
			// The intent variable declared in this case is in scope for the whole switch and is
			// reused by the later cases.
			Intent intent = new Intent(getApplicationContext(), ServiceTypeActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.takeawayLayout:
			intent = new Intent(getApplicationContext(), ServiceTypeActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.raLayout:
			intent = new Intent(getApplicationContext(), ServiceTypeActivity.class);
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		case R.id.otherLayout:
			intent = new Intent(getApplicationContext(), ServiceTypeActivity.class);
			intent.putExtra("type", 4);
			startActivity(intent);
			break;
		case R.id.carersLayout:
			intent = new Intent(getApplicationContext(), ServiceTypeActivity.class);
			intent.putExtra("type", 5);
			startActivity(intent);
			break;	
		case R.id.doctorsLayout:
			intent = new Intent(getApplicationContext(), ServiceTypeActivity.class);
			intent.putExtra("type", 6);
			startActivity(intent);
			break;
		case R.id.friendsLayout:
			intent = new Intent(getApplicationContext(), ServiceTypeActivity.class);
			intent.putExtra("type", 7);
			startActivity(intent);
			break;	
		case R.id.hospitalLayout:
			intent = new Intent(getApplicationContext(), ServiceTypeActivity.class);
			intent.putExtra("type", 8);
			startActivity(intent);
			break;	
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.my_services, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
			case R.id.menuItemAddNewService:
				addNew();
				break;
		}
		// Returns true for every item, including items other than the add-service entry.
		return true;
	}
}
