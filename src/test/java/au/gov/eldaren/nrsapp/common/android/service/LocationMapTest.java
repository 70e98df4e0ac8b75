package au.gov.eldaren.nrsapp.common.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import au.gov.eldaren.nrsapp.StandIns;
import au.gov.eldaren.nrsapp.common.android.location.LocationPollerService;

/** The operator's "(:map)": the selected address at once, then the location the poll finds. */
@RunWith(RobolectricTestRunner.class)
public class LocationMapTest {

	@Test
	public void mapIsAnsweredWithTheSelectedAndThePolledLocation() throws Exception {
		StandIns.mark();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		Address selected = new Address(Locale.getDefault());
		selected.setAddressLine(0, "1 Main St Canberra");
		selected.setLatitude(-35.28);
		selected.setLongitude(149.13);
		Intent start = new Intent(app, CallService.class).setAction(CallService.ACTION_CONNECT)
				.putExtra(CallService.EXTRA_SERVER, "chat.relay.example")
				.putExtra(CallService.EXTRA_OPERATOR, StandIns.OPERATOR_JID)
				.putExtra(CallService.EXTRA_CATEGORY, "location-map-call")
				.putExtra(CallService.EXTRA_ADDRESS, selected)
				.putExtra(CallService.EXTRA_ACCURACY, "12.0");
		ServiceController<CallService> call = Robolectric.buildService(CallService.class, start).create().startCommand(0, 1);
		try {
			for (int i = 0; i < 300 && call.get().getConnectionStatus() != 8; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertEquals(8, call.get().getConnectionStatus());

			StandIns.operatorMap(null);
			Intent poll = null;
			for (int i = 0; i < 200 && poll == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				poll = shadowOf(app).getNextStartedService();
			}
			StandIns.awaitOperator("(selected: 1 Main St Canberra;-35.28, 149.13, accurate to 12.0 metres)");

			Robolectric.buildService(LocationPollerService.class, poll).create().startCommand(0, 1);
			for (int i = 0; i < 100 && locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
				Thread.sleep(20);
			}
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(-33.86);
			fix.setLongitude(151.2);
			fix.setAccuracy(8f);
			fix.setTime(System.currentTimeMillis());
			locationManager.simulateLocation(fix);
			// Only GPS is on, so the poll ends at its timeout with the fresh fix.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
			for (int i = 0; i < 40; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			StandIns.awaitOperator("-33.86, 151.2, accurate to 8.0 metres");
		} finally {
			call.destroy();
		}
	}
}
