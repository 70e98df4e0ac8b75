/*
 * Serves as the app's home screen. On creation it asks once for a server and once for terms
 * acceptance, stores a default update interval, and schedules or cancels background alarms from
 * the notifications setting. It then wires four buttons to other screens or to a support chat.
 * Each first-run check tests only whether a key exists in the default shared preferences, not its
 * value. Every resume re-reads the stored user type to decide whether the video-relay button is
 * shown. The options menu opens the about and settings screens.
 */
package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.common.android.service.LocationAlarmService;
import au.gov.eldaren.nrsapp.fragment.ShowTermsDialog;
import au.gov.eldaren.nrsapp.service.AlarmListener;
import au.gov.eldaren.nrsapp.util.Constants;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class MainMenuActivity extends Activity implements
	ShowTermsDialog.showTermsDialogListener {
    
    public static final String DEBUG_TAG = "MainMenuActivity";
    
    Button userTypeButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.main_menu);
	
	// Declared final so the support button's listener below can reuse the same preferences object.
	final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	// Only the key's presence is tested. If the app closes before either server button is pressed,
	// nothing is stored and the dialog opens again on the next launch.
	if (!sharedPreferences.contains("server_selection")){
	    showServerSelection();
	}
	
	// On a first run both this dialog and the server dialog can open in the same onCreate. The
	// terms outcome comes back through onFinishShowTermsDialog.
	if (!sharedPreferences.contains("accept_terms")){
	    showTermsDialog();
	}
	
	// Written only when absent, so 30 is a first-run default and never overwrites an interval
	// chosen later.
	if (!sharedPreferences.contains("update_interval")) {
	    sharedPreferences.edit().putInt("update_interval", 30).commit();
	}
	
	//Schedule or cancel the wake up alarms
	initAlarms();
	
	// Kept as a field because handleUserTypeButton changes it on every resume, which always runs
	// after onCreate has assigned it.
	userTypeButton = (Button) findViewById(R.id.userTypeButton);
	
	final Button callServiceButton = (Button) findViewById(R.id.callServiceButton);
	final Button myServicesButton = (Button) findViewById(R.id.myServicesButton);
	final Button supportButton = (Button) findViewById(R.id.supportButton);
	final Button quickPhrasesButton = (Button) findViewById(R.id.quickPhrasesButton);
	
	callServiceButton.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View view) {
		Intent intent = new Intent(MainMenuActivity.this, CallServiceActivity.class);
		startActivity(intent);
	    }
	});
	
	myServicesButton.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View view) {
		Intent intent = new Intent(MainMenuActivity.this, MyServicesActivity.class);
		startActivity(intent);
	    }
	});
	
	supportButton.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View view) {
		// Code 4 is stored as the selected service before the chat is started with the same code
		// 4.
		sharedPreferences.edit().putInt("service_selected", 4).commit();
		Constants.callChatActivity(MainMenuActivity.this.getApplicationContext(), 4, "Calling Support", null, "", "");
		
	    }
	});
	
	quickPhrasesButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		Intent intent = new Intent(MainMenuActivity.this, QuickPhrasesActivity.class);
		startActivity(intent);
	    }
	});
	
    }
    
    @Override
    public void onResume() {
	super.onResume();
	// Running this on each resume lets a user-type change made on another screen, such as
	// settings, take effect on return without restarting the activity.
	handleUserTypeButton();
    }
    
    private void handleUserTypeButton() {
	SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
	// The button is shown only when the key exists and its value is exactly "VRS", compared
	// case-sensitively. A missing key or any other value hides it with GONE, so it takes no layout
	// space.
	if (sharedPreference.contains(getString(R.string.user_type_uri))) {
	    if (sharedPreference.getString(getString(R.string.user_type_uri),
		    "").equals("VRS")) {
		userTypeButton.setVisibility(View.VISIBLE);
		userTypeButton.setText("VRS");
		// A new listener is attached on each resume and replaces the previous one.
		userTypeButton.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
			// When the external calling app's package is not installed, an install prompt is shown
			// instead of launching a call.
			if(!isSkypeClientInstalled()){
			    goToMarket();
			}else{
				Uri skypeUri = null;
				String skypePhoneNumber = "0000000"; // Set the number you wish to call via skype.
				String skypeCall = "?call";
				// Joins the fixed number and the call query onto the URI scheme that the launched
				// app reads.
				skypeUri = Uri.parse("skype:" + skypePhoneNumber + skypeCall);
				Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);
				// The explicit component sends the intent only to that package's main activity.
				// NEW_TASK is needed because the start goes through the application context, not
				// an activity.
				myIntent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main"));
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(myIntent);
			    }	    
		    }
		});
	    } else {
		userTypeButton.setVisibility(View.GONE);
	    }
	} else {
	    userTypeButton.setVisibility(View.GONE);
	}
	
    }
    
    private void showTermsDialog() {
	FragmentManager fragmentManager = getFragmentManager();
	ShowTermsDialog showTermsDialog = new ShowTermsDialog();
	showTermsDialog.show(fragmentManager, "fragment_show_terms");
    }
    
    @Override
    public void onFinishShowTermsDialog(Boolean accepted) {
	// Acceptance is stored as the string "true", and onCreate only checks that the key exists.
	// Declining finishes the menu before anything is stored, so the terms dialog returns on the
	// next launch.
	if (accepted){
	    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("accept_terms", "true").commit();
	    startActivity(new Intent(MainMenuActivity.this, ProfileActivity.class));
	}
	else
	    finish();
    }
    
    private void showServerSelection(){
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
	builder.setMessage(R.string.server_selection);
	builder.setPositiveButton(R.string.live_server, new DialogInterface.OnClickListener() {
	   @Override
	   public void onClick(DialogInterface dialog, int which) {
       	// The live button stores the live server address. The test button below stores the test
       	// address under the same key.
       	PreferenceManager.getDefaultSharedPreferences(MainMenuActivity.this).edit().putString("server_selection", getString(R.string.server_address)).commit();
	   }
	});
	builder.setNegativeButton(R.string.test_server,new DialogInterface.OnClickListener() {
	   @Override
	   public void onClick(DialogInterface dialog, int which) {
	       PreferenceManager.getDefaultSharedPreferences(MainMenuActivity.this).edit().putString("server_selection", getString(R.string.test_server_address)).commit();
	   }
	});
	// A non-cancelable dialog cannot be dismissed with back, so the user must pick one of the two
	// servers.
	builder.setCancelable(false);
	
	builder.create().show();
    }
    
    private void initAlarms(){
	// Defaults to false when never set, so alarms stay cancelled until notifications are switched
	// on.
	if (PreferenceManager.getDefaultSharedPreferences(MainMenuActivity.this).getBoolean(getString(R.string.use_notifications_uri), false)){
	    Log.d(DEBUG_TAG, "Notification Enabled");
	    WakefulIntentService.scheduleAlarms(new AlarmListener(), MainMenuActivity.this, true);
	    LocationAlarmService.startLocationService(MainMenuActivity.this, "au.gov.eldaren.nrsapp.C2DM.CATEGORY_LOCATION_ALARM", false, 15000);
	}else{
	    Log.d(DEBUG_TAG, "Notification Disabled");
	    WakefulIntentService.cancelAlarms(MainMenuActivity.this);
	}
    }
    
    private boolean isSkypeClientInstalled(){
    PackageManager myPackageMgr = getApplicationContext().getPackageManager();
    try {
	    // getPackageInfo throws NameNotFoundException for an absent package, and that exception
	    // becomes the false result.
	    myPackageMgr.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
    }catch (PackageManager.NameNotFoundException ex) {
	    return false;
    }
    return true;
    }
    
    /**
     * Inside the anonymous Runnable, this refers to the runnable, so the dialog builder uses this
     * captured activity reference.
     */
    final Activity activity = this;
    
    public void goToMarket(){
    
    // Posting to the UI thread lets callers on any thread trigger the dialog. The Close handler is
    // empty, so the button only gives the default dismissal, and back also dismisses because the
    // dialog is cancelable.
    runOnUiThread(new Runnable(){
	 public void run(){
		 AlertDialog.Builder builder =
				 new AlertDialog.Builder(activity);
		 builder.setTitle("Video Relay");
		 builder.setMessage("Please install the Skype app to make a video relay call.");
		 builder.setCancelable(true);
		 builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which)
		 {
		 }
		 });
		 builder.create().show();
	 }
	});
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
	
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.main_menu, menu);
	
    return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
	case R.id.about:
		startActivity(new Intent(this, AboutActivity.class));
		break;
	case R.id.settings:
		startActivity(new Intent(this, SettingsActivity.class));
		break;			
    }
    // Returns true for every item, including items not matched above.
    return true;
    }
    
    private void startProfileActivity(){
	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
	
	if (sharedPref.contains("has_passcode")){
	    boolean passcode = sharedPref.getBoolean("has_passcode", false);
	    
	    if (passcode){
		startActivity(new Intent(MainMenuActivity.this, LoginActivity.class));
	    }
	    else{
		startActivity(new Intent(MainMenuActivity.this, ProfileActivity.class));
	    }
	}
	else{
	    startActivity(new Intent(MainMenuActivity.this, ProfileActivity.class));
	}
    }
    
}
