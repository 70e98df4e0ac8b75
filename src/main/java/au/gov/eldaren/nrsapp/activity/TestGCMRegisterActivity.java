package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Shows the GCM registration id when Google Play Services is available on the device.
 */
public class TestGCMRegisterActivity extends Activity {
	private Context mContext;
	public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Note to set the Google API project number here
     */
    private static final String SENDER_ID = "YOUR_SENDER_ID"; 

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "TestGCMRegisterActivity";

    public static final String HOST_MESSAGE = "test%20message";
    public static final String HOST_METHOD = "GCMTest/"; 
    
	String regid;
	/**
	 * Request code for the Play Services error dialog; its result returns to this activity under
	 * this code.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_gcm_register);
		mContext = this;
        // Check device for Play Services APK. If check succeeds, show the
        //  registration id.
        if (checkPlayServices()) {
            ((TextView) findViewById(R.id.gcm_register_text)).setText(regid);
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
	}

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Both failure paths return false. A recoverable error shows a dialog and keeps the
        // activity open, while an unsupported device closes it.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
