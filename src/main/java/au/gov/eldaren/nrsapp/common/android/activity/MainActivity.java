/*
 * Starts MyLocationActivity for a result and logs the address, address text and accuracy it
 * returns, in both a plain and a GPS set of extras. callMyLocation sends the request with code
 * ACTIVITY_MY_LOCATION and a title extra. onActivityResult reads the extras only for that code
 * together with RESULT_OK.
 */
package au.gov.eldaren.nrsapp.common.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import au.gov.eldaren.nrsapp.common.android.R;

public class MainActivity extends Activity {

    public static final String TAG = "MainActivity";

    /**
     * Request code that links the launch in callMyLocation to its handling in onActivityResult.
     */
    private static final int ACTIVITY_MY_LOCATION = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        Log.d(TAG, "onActivityResult");
        // For other request codes or a cancelled result, only the line above logs anything.
        if (requestCode == ACTIVITY_MY_LOCATION && resultCode == RESULT_OK) {
            Log.d(TAG, intent.getParcelableExtra("my_location_activity_address").toString());
            Log.d(TAG, intent.getStringExtra("my_location_activity_address_string"));
            Log.d(TAG, "" + intent.getFloatExtra("my_location_activity_accuracy", 0));

            Log.d(TAG, intent.getParcelableExtra("my_location_activity_address_gps").toString());
            Log.d(TAG, intent.getStringExtra("my_location_activity_address_string_gps"));
            Log.d(TAG, "" + intent.getFloatExtra("my_location_activity_accuracy_gps", 0));
        }
    }

    /**
     * Takes a View so it can serve as a click handler; the title extra names this activity as the
     * caller.
     */
    public void callMyLocation(final View view) {
        Intent intent = new Intent(this, MyLocationActivity.class);
        intent.putExtra("my_location_activity_title", "Calling from " + TAG);
        startActivityForResult(intent, ACTIVITY_MY_LOCATION);
    }
}
