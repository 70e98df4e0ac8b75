/*
 * Gets one location fix in the background and broadcasts it to this app. requestLocation takes a
 * shared partial wake lock and starts the service. onStartCommand reads the category, the
 * last-known-only flag and the timeout, then starts a PollerThread that holds the same lock. The
 * thread either reports the best last-known location at once, or listens to the GPS and network
 * providers until both report or the timeout fires. Each path calls determineBestLocation, which
 * broadcasts ACTION_NEW_LOCATION, and then calls quit.
 */
package au.gov.eldaren.nrsapp.common.android.location;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class LocationPollerService extends Service {
    private static final boolean LOG = false;
    private static final String TAG = "LocationPollerService";
    private static final String LOCK_NAME_STATIC = "com.commonsware.cwac.locpoll.LocationPoller";
    /**
     * One wake lock for the whole process, created lazily by getLock and shared by every request
     * and poller thread. The volatile field and the synchronized getter keep it to a single
     * instance.
     */
    private static volatile PowerManager.WakeLock lockStatic = null;

    private LocationManager locMgr = null;

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);

            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
            // Reference counting means each acquire needs its own release before the CPU may
            // sleep, so overlapping requests each keep their own hold.
            lockStatic.setReferenceCounted(true);
        }

        return (lockStatic);
    }

    public static void requestLocation(Context ctxt, Intent i) {
        // Grab the wakelock
        getLock(ctxt).acquire();
        // The lock is taken before startService, so the device stays awake until the service runs.
        // The caller's intent, extras intact, is pointed at this service.
        i.setClass(ctxt, LocationPollerService.class);
        ctxt.startService(i);
    }

    @Override
    public void onCreate() {
        // Looked up once per service instance and handed to each PollerThread.
        locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Missing extras fall back to defaults: a null category, false for last-known-only, and a
        // timeout of 0, which makes the timeout runnable fire on the next handler turn.
        String category =
                (String) intent.getExtras().get(LocationPoller.EXTRA_RESULT_CATEGORY);

        //Retrieve extras from intent
        boolean onlyLastKnown = intent.getExtras().getBoolean(LocationPoller.EXTRA_LASTKNOWN);
        int timeout = intent.getExtras().getInt(LocationPoller.EXTRA_TIMEOUT);

        // getLock(this) returns the same static lock that requestLocation acquired.
        new PollerThread(getLock(this), locMgr, category, onlyLastKnown, timeout).start();
        // START_REDELIVER_INTENT asks the system to restart the service with the same intent if
        // its process is killed before the command finishes.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class PollerThread extends WakefulThread {

        private String mIntentCategory;
        private int mTimeOut;
        private LocationManager locMgr = null;
        private Runnable onTimeout = null;
        /**
         * These flags record whether each listener has reported during this poll. Finishing early
         * needs both, so with only one provider enabled only the timeout ends the poll.
         */
        boolean mNewGPS;
        boolean mNewNetwork;
        Location mNewGPSLocation;
        Location mNewNetworkLocation;
        boolean mOnlyLastKnown;
        boolean mGpsEnabled = false;
        boolean mNetworkEnabled = false;
        /**
         * Created while the thread object is built in onStartCommand, so it uses that thread's
         * looper, and the timeout is posted there.
         */
        private Handler handler = new Handler();

        PollerThread(PowerManager.WakeLock lock, LocationManager locMgr, String intentCategory, boolean onlyLastKnown, int timeOut) {

            super(lock, "LocationPoller-PollerThread");
            this.locMgr = locMgr;
            mIntentCategory = intentCategory;
            mOnlyLastKnown = onlyLastKnown;
            mTimeOut = timeOut;
        }

        LocationListener mLocationListenerGps = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                mNewGPS = true;
                mNewGPSLocation = location;
                // Finishing early needs a network fix as well. The timeout is cancelled first so
                // that determineBestLocation does not run and broadcast a second time.
                if (mNewNetwork) {
                    handler.removeCallbacks(onTimeout);
                    determineBestLocation();
                    quit();
                }

            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        LocationListener mLocationListenerNetwork = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                mNewNetworkLocation = location;
                mNewNetwork = true;
                // Mirrors the GPS listener: the second of the two providers to report ends the
                // poll.
                if (mNewGPS) {
                    handler.removeCallbacks(onTimeout);
                    determineBestLocation();
                    quit();
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        @Override
        protected void onPreExecute() {

            // Provider state is read once here, and determineBestLocation reuses it to choose
            // which last-known fixes to query.
            mGpsEnabled = LocationUtils.isGPSEnabled(locMgr);
            mNetworkEnabled = LocationUtils.isNetworkEnabled(locMgr);

            if (!mGpsEnabled && !mNetworkEnabled) {
                quit();
            }

            if (mOnlyLastKnown) {
                determineBestLocation();
                quit();
            } else {
                if (hasLocationPermission()) {
                    if (mGpsEnabled)
                        locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListenerGps);
                    if (mNetworkEnabled)
                        locMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListenerNetwork);

                    // Fall back to the best known location once the timeout expires
                    onTimeout = new Runnable() {
                        @Override
                        public void run() {
                            determineBestLocation();
                            quit();
                        }
                    };

                    // mTimeOut is in milliseconds. onTimeout is kept in a field so that either
                    // listener can cancel it.
                    handler.postDelayed(onTimeout, mTimeOut);
                } else {
                    // Without fine-location permission no listeners are registered and
                    // determineBestLocation cannot query last-known fixes, so it broadcasts a null
                    // location.
                    determineBestLocation();
                    quit();
                }
            }

        }

        private boolean hasLocationPermission() {
            return ContextCompat.checkSelfPermission(
                    getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }

        @Override
        protected void onPostExecute() {

            // Both listeners are detached so that no later updates reach this thread's fields
            // after the poll has ended.
            locMgr.removeUpdates(mLocationListenerGps);
            locMgr.removeUpdates(mLocationListenerNetwork);

            super.onPostExecute();
        }

        @Override
        protected void onUnlocked() {
            stopSelf();
        }

        /**
         * Ranks the fresh fixes from this poll against each other, then the providers' last-known
         * fixes against each other, using LocationUtils.isBetterLocation each time. The fresh
         * winner is then replaced by the last-known winner unless the fresh one ranks better.
         * Example: a fresh GPS fix against a last-known network fix five minutes older wins,
         * because it is more than two minutes newer.
         */
        private void determineBestLocation() {
            Location newLoc = null;
            // Pick the better of the freshly received locations
            if (mNewGPSLocation != null && mNewNetworkLocation != null) {
                if (LocationUtils.isBetterLocation(mNewGPSLocation, mNewNetworkLocation)) {
                    newLoc = mNewGPSLocation;
                } else {
                    newLoc = mNewNetworkLocation;
                }
            } else if (mNewGPSLocation != null) {
                newLoc = mNewGPSLocation;
            } else if (mNewNetworkLocation != null) {
                newLoc = mNewNetworkLocation;
            }

            Location gpsLocation = null;
            Location networkLocation = null;
            // Last-known fixes are queried only for providers that were enabled in onPreExecute,
            // and only with fine-location permission.
            if (hasLocationPermission()) {
                if (mGpsEnabled)
                    gpsLocation = locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (mNetworkEnabled)
                    networkLocation = locMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            Location bestLastKnownLocation = null;
            if (gpsLocation != null && networkLocation != null) {
                if (LocationUtils.isBetterLocation(gpsLocation, networkLocation)) {
                    bestLastKnownLocation = gpsLocation;
                } else {
                    bestLastKnownLocation = networkLocation;
                }
            } else if (gpsLocation != null) {
                bestLastKnownLocation = gpsLocation;
            } else if (networkLocation != null) {
                bestLastKnownLocation = networkLocation;
            }

            // Example: a fresh 10 m fix against a 50 m last-known fix one minute newer stays. The
            // time gap is under two minutes and the fresh fix is more accurate, so
            // isBetterLocation returns true.
            if (newLoc != null && bestLastKnownLocation != null) {
                if (!LocationUtils.isBetterLocation(newLoc, bestLastKnownLocation)) {
                    newLoc = bestLastKnownLocation;
                }
            } else if (newLoc == null) {
                // With no fresh fix the last-known winner is used, and it may itself be null.
                newLoc = bestLastKnownLocation;
            }

            Intent result = new Intent(LocationPoller.ACTION_NEW_LOCATION);
            // Addressed to this app, so its manifest receivers get it too.
            result.setPackage(getPackageName());
            Log.d(TAG, "action:" + LocationPoller.ACTION_NEW_LOCATION);
            // The extra is added even when newLoc is null, so receivers have to handle a missing
            // location.
            result.putExtra(LocationPoller.EXTRA_LOCATION, newLoc);

            if (mIntentCategory != null) {
                // The category carries the request's EXTRA_RESULT_CATEGORY, so receivers can
                // filter results with an intent filter.
                result.addCategory(mIntentCategory);
                Log.d(TAG, "category:" + mIntentCategory);
            }
            if (newLoc != null) {
                Log.d(TAG, "location:" + newLoc.toString());
            }

            sendBroadcast(result);
        }

    }
}
