/*
 * On resume the activity checks that a provider is on and that fine location is granted, and then
 * startLocating feeds last-known and live fixes into newLocation. newLocation keeps only better
 * fixes and reverse-geocodes each one on a worker thread. It shows the result through
 * showGpsAddress on the UI thread. Search results reach showFound through postFound. choose sets
 * the address that OK returns. mResultType decides what drives that choice: at 1 each new GPS
 * address replaces it, and a search pick sets 0 and holds the choice until My location is tapped.
 * Updates stop in onPause.
 */
package au.gov.eldaren.nrsapp.common.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import au.gov.eldaren.nrsapp.common.android.R;
import au.gov.eldaren.nrsapp.common.android.dialog.EnableLocationDialogFragment;
import au.gov.eldaren.nrsapp.common.android.fragment.ListAddressDialogFragment;
import au.gov.eldaren.nrsapp.common.android.location.LocationFormatUtils;
import au.gov.eldaren.nrsapp.common.android.location.LocationUtils;

/**
 * Location picker. It follows the current location from the GPS and network providers and turns
 * it into an address with the Geocoder; the user may instead search an address and pick one of
 * the hits. OK returns RESULT_OK with the chosen address (my_location_activity_address,
 * _address_string, _accuracy), the GPS one (the _gps variants), my_result_type (0 search query,
 * 1 GPS) and my_query, plus the request's extras (constants_service_code and
 * constants_service_title) echoed back.
 */
public class MyLocationActivity extends Activity implements ListAddressDialogFragment.listAddressSelecetedListener {

    public static final String TAG = "MyLocationActivity";

    /**
     * This code is matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    /**
     * Search asks the Geocoder for at most this many hits.
     */
    private static final int MAX_RESULTS = 5;

    private LocationManager mLocationManager;
    Geocoder mGeocoder;

    /**
     * Best fix so far, or null before the first one. Each new fix is compared against it, and its
     * accuracy is read for GPS results.
     */
    private Location mLocation;
    /**
     * The address of mLocation. It is kept so that My location can return to it after a search
     * pick.
     */
    private Address mGpsAddress;
    private String mGpsAddressString;

    /**
     * The chosen address that OK returns. OK refuses while this is still null.
     */
    private Address mAddress;
    private String mAddressString;
    /**
     * The fix accuracy for a GPS choice, and 0 for a search pick.
     */
    private float mAccuracy;
    /**
     * A value of 1 follows GPS and 0 keeps a search pick. It starts at 1, so the first GPS address
     * is chosen without user action.
     */
    private int mResultType = 1;
    /**
     * The query and hits of the last successful search. The list dialog's pick is an index into
     * mFound.
     */
    private String mQuery;
    private List<Address> mFound;

    private TextView mAddressView;
    private TextView mGpsView;
    private EditText mSearchText;

    /**
     * Registered for each enabled provider in startLocating and removed in onPause. Only location
     * changes are acted on.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            newLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_location);
        // The caller may set the screen title through this optional extra.
        if (getIntent().hasExtra("my_location_activity_title")) {
            setTitle(getIntent().getStringExtra("my_location_activity_title"));
        }
        mAddressView = (TextView) findViewById(R.id.my_location_address);
        mGpsView = (TextView) findViewById(R.id.my_location_gps);
        mSearchText = (EditText) findViewById(R.id.my_location_search_text);

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mGeocoder = new Geocoder(this, Locale.getDefault());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If no provider is enabled, only the enable dialog is shown. Locating starts only when a
        // provider is on and fine location is granted; otherwise permission is requested first.
        if (!LocationUtils.providerEnabled(mLocationManager, this)) {
            new EnableLocationDialogFragment().show(getFragmentManager(), EnableLocationDialogFragment.TAG);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else {
            startLocating();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This balances the requestLocationUpdates made on each resume, so updates run only while
        // the activity is in front.
        mLocationManager.removeUpdates(mLocationListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, for fine location, is checked. If it is denied, no locating
        // starts and no message appears.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocating();
        }
    }

    /**
     * Starts from the last known fixes and asks every enabled provider for updates.
     */
    private void startLocating() {
        // GPS is tried before network. A network fix then replaces the GPS one only if
        // isBetterLocation prefers it.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (mLocationManager.isProviderEnabled(provider)) {
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null) {
                    newLocation(last);
                }
                // A minimum time and distance of 0 ask for every update, and each update passes
                // through newLocation.
                mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener);
            }
        }
    }

    /**
     * Keeps the fix when it is better than the one held, and looks up its address.
     */
    private void newLocation(final Location location) {
        // Rejected fixes are dropped before any lookup, so only improvements start a geocoding
        // thread.
        if (!LocationUtils.isBetterLocation(location, mLocation)) {
            return;
        }
        mLocation = location;
        // The Geocoder lookup blocks, so it runs on a new thread, one for each accepted fix.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses = null;
                // With no Geocoder backend, or when the lookup throws, addresses stays null and
                // the coordinate fallback below is used.
                if (Geocoder.isPresent()) {
                    try {
                        addresses = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    } catch (IOException | IllegalArgumentException e) {
                        addresses = null;
                    }
                }
                final Address address;
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                } else {
                    // No address known: the coordinates stand for it.
                    address = new Address(Locale.getDefault());
                    address.setAddressLine(0, LocationFormatUtils.formatLatLng(location.getLatitude(), location.getLongitude(), ""));
                }
                // The fix's coordinates are written into the address on both paths, so the
                // returned Address always carries the fix's position.
                address.setLatitude(location.getLatitude());
                address.setLongitude(location.getLongitude());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Threads may finish out of order. The address is shown only if its fix is
                        // still the one held, so a late answer for an older fix cannot overwrite a
                        // newer one.
                        if (location == mLocation) {
                            showGpsAddress(address);
                        }
                    }
                });
            }
        }).start();
    }

    private void showGpsAddress(Address address) {
        mGpsAddress = address;
        mGpsAddressString = LocationFormatUtils.formatAddress(address, false);
        mGpsView.setText(getString(R.string.my_location_gps, mGpsAddressString,
                LocationFormatUtils.formatAccuracy(String.valueOf(mLocation.getAccuracy()), this)));
        // In GPS mode every new address becomes the choice, together with the fix's accuracy.
        if (mResultType == 1) {
            choose(address, mLocation.getAccuracy());
        }
    }

    private void choose(Address address, float accuracy) {
        mAddress = address;
        mAddressString = LocationFormatUtils.formatAddress(address, false);
        mAccuracy = accuracy;
        mAddressView.setText(mAddressString);
    }

    /**
     * Search button: looks the typed address up. One hit is chosen at once; several are offered
     * in ListAddressDialogFragment.
     */
    public void onSearch(View view) {
        final String query = mSearchText.getText().toString().trim();
        // A blank query is ignored without any message.
        if (query.isEmpty()) {
            return;
        }
        // From API 33 the Geocoder answers through a listener. Older versions call the blocking
        // method on a new thread. Both paths end in postFound, and a listener error is passed on
        // as null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mGeocoder.getFromLocationName(query, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    postFound(query, addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    postFound(query, null);
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Address> addresses;
                    try {
                        addresses = mGeocoder.getFromLocationName(query, MAX_RESULTS);
                    } catch (IOException e) {
                        addresses = null;
                    }
                    postFound(query, addresses);
                }
            }).start();
        }
    }

    /**
     * Results may arrive off the UI thread, so showFound, which touches views and fields, is moved
     * onto it.
     */
    private void postFound(final String query, final List<Address> addresses) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFound(query, addresses);
            }
        });
    }

    private void showFound(String query, List<Address> addresses) {
        // Both null (failure) and empty (no hits) show the not-found toast and keep the previous
        // query, hits and choice.
        if (addresses == null || addresses.isEmpty()) {
            Toast.makeText(this, R.string.my_location_not_found, Toast.LENGTH_LONG).show();
            return;
        }
        mQuery = query;
        mFound = addresses;
        // A single hit is chosen as if the user had picked index 0, and no dialog is shown.
        if (addresses.size() == 1) {
            onFinishListAddressDialog(0);
            return;
        }
        // The dialog receives only the formatted strings. The index it returns is looked up in
        // mFound.
        String[] items = new String[addresses.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = LocationFormatUtils.formatAddress(addresses.get(i), false);
        }
        Bundle args = new Bundle();
        args.putStringArray("addresses", items);
        ListAddressDialogFragment dialog = new ListAddressDialogFragment();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), ListAddressDialogFragment.TAG);
    }

    /**
     * The user picked hit id of the search.
     */
    @Override
    public void onFinishListAddressDialog(int id) {
        // A search hit has no fix, so its accuracy is recorded as 0.
        mResultType = 0;
        choose(mFound.get(id), 0);
    }

    /**
     * My location button: goes back to the address of the current location.
     */
    public void onUseGps(View view) {
        // GPS mode is set even before any GPS address exists. The first address to arrive is then
        // chosen by showGpsAddress.
        mResultType = 1;
        // mGpsAddress is set only in showGpsAddress, after mLocation, so mLocation is non-null
        // here.
        if (mGpsAddress != null) {
            choose(mGpsAddress, mLocation.getAccuracy());
        }
    }

    /**
     * OK button: returns the chosen and the GPS address.
     */
    public void onOk(View view) {
        // With nothing chosen, a toast is shown and the activity stays open.
        if (mAddress == null) {
            Toast.makeText(this, R.string.my_location_none, Toast.LENGTH_LONG).show();
            return;
        }
        Intent data = new Intent();
        // The request's extras are copied first, so the caller's keys come back. The result keys
        // put afterwards overwrite any extras with the same names.
        data.putExtras(getIntent());
        data.putExtra("my_location_activity_address", mAddress);
        data.putExtra("my_location_activity_address_string", mAddressString);
        data.putExtra("my_location_activity_accuracy", mAccuracy);
        data.putExtra("my_location_activity_address_gps", mGpsAddress);
        data.putExtra("my_location_activity_address_string_gps", mGpsAddressString);
        // With no fix yet, the GPS accuracy is 0 and the GPS address and string are null.
        data.putExtra("my_location_activity_accuracy_gps", mLocation == null ? 0 : mLocation.getAccuracy());
        data.putExtra("my_result_type", mResultType);
        // This holds the last successful search even when the result type is 1, and is null if no
        // search found anything.
        data.putExtra("my_query", mQuery);
        setResult(RESULT_OK, data);
        finish();
    }
}
