package au.gov.eldaren.nrsapp.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.auth.APIClient;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;

/***
 *
 * Splash screen storyboard to show on start of application.
 *
 */
public class SplashScreen extends Activity {

	/**
	 * Request code matched in onRequestPermissionsResult; it only needs to differ from other codes
	 * used here.
	 */
	private static final int LOCATION_PERMISSION_REQUEST = 118;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_splash);
		//Request permissions to apply for gps before moving on
		checkPermissions();
		// The config load starts at once and runs alongside the permission prompt and the splash
		// delay; it is not waited on.
		loadDefaultConfig();
	}

	private void checkPermissions()
	{
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
		}
		else
		{
			showSplashScreen();
		}
	}
	//Had permissions result
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch(requestCode)
		{
			case LOCATION_PERMISSION_REQUEST:
			{
				// The splash moves on whether location was granted or denied.
				showSplashScreen();
				break;
			}
		}
	}
	/**
	 * Pause the splash screen and then either move to the landing screen or straight to main menu
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showSplashScreen() {

		// After 2000 ms, logged-in users go to the main menu and others to the landing screen.
		// Finishing keeps back from returning to the splash.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				if (getLoginStatus()) {
					Intent mainIntent = new Intent(SplashScreen.this,
							NewMainMenuActivity.class);
					startActivity(mainIntent);
				} else {
					Intent mainIntent = new Intent(
							SplashScreen.this,
							LandingScreenActivity.class);
					startActivity(mainIntent);
				}

				finish();
			}
		}, 2000);
	}

	/**
	 * Reads the auth_status from the user prefernces
	 * @return auth_status (true if the user is currently logged in, false otherwise)
	 */
	public boolean getLoginStatus()
	{
		return PreferenceUtils.getAuthStatus(this);
	}

	/**
	 * Load the server config (initial launch only)
	 */
	private void loadDefaultConfig() {
		//Get the arguments from the internet here (initial launch only)
		if(!getLoginStatus()) {
			// When logged out, the VRS times load only in the callback, after the default config.
			// The VRS URL is read from preferences at that point.
			APIClient.loadDefaultConfig(this, new Runnable() {
				@Override
				public void run() {
					loadVideoRelayTimes();
				}
			});
		}
		else
		{
			loadVideoRelayTimes();
		}
	}

	/**
	 * Load the video relay times information (after server/installation config has been loaded)
	 */
	public void loadVideoRelayTimes() {
		APIClient.loadVRSConfig(this,
				PreferenceUtils.getVrsConfigUrl(this));
	}
}
