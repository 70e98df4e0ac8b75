/*
 * Runs one call with a location, doing the system's part by hand. CallService is created and
 * bound, and ChatActivity is built from a call intent. Each service intent the app starts is
 * fetched with nextService and either passed to onStartCommand or used to build
 * LocationPollerService. The picker screen is driven with a geocoder result, its result is handed
 * back to the chat, and operator texts are awaited through StandIns. An operator map request then
 * starts a poll, whose fresh GPS fix is the last thing the operator must receive.
 */
package au.gov.eldaren.nrsapp.common.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import au.gov.eldaren.nrsapp.StandIns;
import au.gov.eldaren.nrsapp.common.android.R;
import au.gov.eldaren.nrsapp.common.android.location.LocationPollerService;
import au.gov.eldaren.nrsapp.common.android.service.CallService;

/**
 * The location in a call: the chat's location tab sends the picked address to the operator, and
 * the operator's "(:map)" is answered with that address and then with the location a poll finds.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationChatTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each round sleeps 50 ms so other threads can post, then runs what the main looper has
	 * queued.
	 */
	private static void idle(int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The system's part: the next service the app started, delivered or created. */
	private Intent nextService() throws InterruptedException {
		// Tries up to 200 rounds, about 10 seconds, and returns null if nothing was started in
		// that time.
		Intent started = null;
		for (int i = 0; i < 200 && started == null; i++) {
			idle(1);
			started = shadowOf(app).getNextStartedService();
		}
		return started;
	}

	@Test
	public void pickedAddressGoesToTheOperatorAndAnswersTheMapRequestWithThePoll() throws Exception {
		StandIns.mark();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, LocationPickerTest.fix(LocationManager.GPS_PROVIDER, -35.28, 149.13, 12f));

		ServiceController<CallService> service = Robolectric.buildService(CallService.class).create();
		// Registered before the chat's setup so its bind reaches this service; the intent given to
		// onBind is empty.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallService.class),
				service.get().onBind(new Intent()));
		Intent call = new Intent(app, ChatActivity.class)
				.putExtra(ChatActivity.KEY_TITLE, "Calling 0299999999")
				.putExtra(ChatActivity.KEY_SERVER, "chat.relay.example")
				.putExtra(ChatActivity.KEY_OPERATOR, StandIns.OPERATOR_JID)
				.putExtra(ChatActivity.KEY_CATEGORY, "location-chat")
				.putExtra(ChatActivity.KEY_PHONE, "0299999999");
		ActivityController<ChatActivity> chatController = Robolectric.buildActivity(ChatActivity.class, call).setup();
		ChatActivity chat = chatController.get();
		try {
			// The first started service is the chat's start of CallService, delivered with start
			// id 1.
			service.get().onStartCommand(nextService(), 0, 1);
			// Robolectric lists the bind's intent as a started service too.
			nextService();
			// Polls up to 300 rounds for connection status 8, the value asserted next, before the
			// location tab is used.
			for (int i = 0; i < 300 && service.get().getConnectionStatus() != 8; i++) {
				idle(1);
			}
			assertEquals(8, service.get().getConnectionStatus());

			chat.findViewById(R.id.location_tab_button).performClick();
			ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
			// Only created at first, so the geocoder result is set before start and resume, where
			// the test then waits for the address text to show.
			ActivityController<MyLocationActivity> pickerController = Robolectric.buildActivity(MyLocationActivity.class, request.intent).create();
			MyLocationActivity picker = pickerController.get();
			shadowOf(picker.mGeocoder).setFromLocation(Arrays.asList(LocationPickerTest.address("1 Main St Canberra", -35.28, 149.13)));
			pickerController.start().resume().visible();
			LocationPickerTest.awaitText(picker, R.id.my_location_address, "1 Main St Canberra");
			picker.findViewById(R.id.my_location_ok).performClick();
			// The picker is destroyed and its result intent handed to the chat, as when it
			// finishes.
			pickerController.pause().stop().destroy();
			shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

			StandIns.awaitOperator("Map location set from GPS\\nCurrent location: 1 Main St Canberra (12.0m)");
			// The pick makes the app start CallService again, and that intent is delivered with
			// start id 2.
			service.get().onStartCommand(nextService(), 0, 2);
			idle(10);

			// The map request makes the app start the poller, taken next, and send the selected
			// address back to the operator.
			StandIns.operatorMap(null);
			Intent poll = nextService();
			StandIns.awaitOperator("(selected: 1 Main St Canberra;-35.28, 149.13, accurate to 12.0 metres)");
			Robolectric.buildService(LocationPollerService.class, poll).create().startCommand(0, 1);
			// Waits up to about 2 seconds for the poller to register a GPS listener, so the
			// simulated fix below reaches it.
			for (int i = 0; i < 100 && locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
				Thread.sleep(20);
			}
			// The new fix at -33.86, 151.2 with 8 metres differs from the last known -35.28,
			// 149.13 with 12 metres, so the operator's text shows that the poll reported the fresh
			// one.
			Location moved = LocationPickerTest.fix(LocationManager.GPS_PROVIDER, -33.86, 151.2, 8f);
			locationManager.simulateLocation(moved);
			// Only GPS is on, so the poll ends at its timeout with the fresh fix.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			idle(40);
			StandIns.awaitOperator("-33.86, 151.2, accurate to 8.0 metres");
		} finally {
			chatController.pause().stop().destroy();
			service.destroy();
		}
	}
}
