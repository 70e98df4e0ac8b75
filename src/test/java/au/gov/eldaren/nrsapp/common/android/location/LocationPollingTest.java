/*
 * Checks one location poll end to end. LocationAlarmService.startLocationService starts
 * LocationPollerService, with the class's static wake lock already held, and the test builds that
 * service itself from the captured intent. Fixes are fed through the shadow LocationManager, and
 * the picked fix arrives as a LocationPoller.ACTION_NEW_LOCATION broadcast carrying the caller's
 * category. A LocationReceiver registered in setUp collects it into received. The shared static
 * lock is cleared before each test, and the tests cover the winning fix, the timeout fallback to a
 * last-known fix, and a null location without permission.
 */
package au.gov.eldaren.nrsapp.common.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import au.gov.eldaren.nrsapp.common.android.service.LocationAlarmService;

/** The poll: LocationAlarmService.startLocationService, LocationPoller, LocationPollerService, the receivers. */
@RunWith(RobolectricTestRunner.class)
public class LocationPollingTest {
	private Application app;
	private ShadowLocationManager locationManager;
	/**
	 * Filled on the main looper by the receiver's callback; awaitReceived idles that looper to let
	 * broadcasts land here.
	 */
	private final List<Location> received = new ArrayList<Location>();

	@Before
	public void setUp() throws ReflectiveOperationException {
		// A poll that an earlier test class started may still hold the process-wide lock.
		lockField().set(null, null);
		app = RuntimeEnvironment.getApplication();
		locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Registered under the same category that poll passes to startLocationService; a broadcast
		// with any other category would not match this filter.
		register("call-category", received);
	}

	/** A receiver as CallService registers it: the action plus its call's category. */
	private void register(String category, final List<Location> into) {
		IntentFilter filter = new IntentFilter(LocationPoller.ACTION_NEW_LOCATION);
		filter.addCategory(category);
		app.registerReceiver(new LocationReceiver() {
			@Override
			public void newLocation(Context context, Location location) {
				into.add(location);
			}
		}, filter);
	}

	static Location fix(String provider, double lat, float accuracy, long time) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		// Longitude is the same for every fix, so the assertions tell fixes apart by latitude and
		// accuracy alone.
		l.setLongitude(149.13);
		l.setAccuracy(accuracy);
		l.setTime(time);
		return l;
	}

	/** Starts a poll as CallService does and runs the service LocationPoller starts. */
	private ServiceController<LocationPollerService> poll(int timeout) {
		// The last argument is the timeout in milliseconds: the timeout test idles 9 s with no
		// broadcast, then 1 s more to reach 10000.
		LocationAlarmService.startLocationService(app, "call-category", false, timeout);
		// Idles the looper so any work startLocationService posted has run before the started
		// service is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationPollerService.class.getName(), started.getComponent().getClassName());
		assertTrue(lock().isHeld());
		// The service is started by hand with flags 0 and start id 1, since the shadow only
		// records the start.
		return Robolectric.buildService(LocationPollerService.class, started).create().startCommand(0, 1);
	}

	/** The service's process-wide poll lock (it outlives a test). */
	private static PowerManager.WakeLock lock() {
		try {
			// The field is static, so it is read with a null instance.
			return (PowerManager.WakeLock) lockField().get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static java.lang.reflect.Field lockField() throws ReflectiveOperationException {
		// Reached by reflection through its private name "lockStatic"; renaming that field breaks
		// every test here.
		java.lang.reflect.Field f = LocationPollerService.class.getDeclaredField("lockStatic");
		f.setAccessible(true);
		return f;
	}

	private void awaitReceived(int count) throws InterruptedException {
		// Waits up to 100 × 50 ms for the count. The exact-count assertion also fails if more
		// broadcasts came in during the wait.
		for (int i = 0; i < 100 && received.size() < count; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, received.size());
	}

	private void awaitListeners(String provider) throws InterruptedException {
		// Waits up to 100 × 20 ms for the service to register for the provider, and falls through
		// without failing if it never does.
		for (int i = 0; i < 100 && locationManager.getLocationUpdateListeners(provider).isEmpty(); i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void bestFreshFixReachesTheReceiverAndTheLockIsReleased() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ServiceController<LocationPollerService> service = poll(10000);
		awaitListeners(LocationManager.GPS_PROVIDER);
		awaitListeners(LocationManager.NETWORK_PROVIDER);
		long now = System.currentTimeMillis();
		// Both fixes share one timestamp. The GPS fix at 8 m accuracy must win over the network
		// fix at 500 m, and only one broadcast is expected.
		locationManager.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -35.0, 500f, now));
		locationManager.simulateLocation(fix(LocationManager.GPS_PROVIDER, -35.28, 8f, now));

		awaitReceived(1);
		assertEquals(-35.28, received.get(0).getLatitude(), 1e-9);
		assertEquals(8f, received.get(0).getAccuracy(), 0);
		// The service may stop itself off the main thread, so this polls for up to about 2 s
		// before asserting.
		for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			Thread.sleep(20);
		}
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertFalse(lock().isHeld());
		// After delivery the lock is released and no location listener remains registered.
		assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withoutAFreshFixTheTimeoutSendsTheLastKnownOne() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		long now = System.currentTimeMillis();
		locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, -33.86, 40f, now));
		// 10 × 60 × 1000 ms makes the GPS fix ten minutes older than the network fix.
		locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, -31.95, 10f, now - 10 * 60 * 1000));
		poll(10000);
		awaitListeners(LocationManager.GPS_PROVIDER);
		// Nine seconds into the ten-second timeout, nothing has been sent yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertTrue(received.isEmpty());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		awaitReceived(1);
		// The ten-minute-old GPS fix loses to the newer network one.
		assertEquals(-33.86, received.get(0).getLatitude(), 1e-9);
	}

	@Test
	public void withoutPermissionTheReceiverGetsNoLocation() throws Exception {
		// Even without permission one broadcast arrives, with a null location.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		poll(10000);
		awaitReceived(1);
		assertNull(received.get(0));
	}
}
