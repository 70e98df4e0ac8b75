/*
 * Drives MyLocationActivity under Robolectric, with location permissions granted and a shadowed
 * LocationManager and Geocoder, then reads the result intent the activity finishes with.
 * openWithFix enables GPS with a last-known fix and builds the activity only through create(), so
 * the geocoder shadow can be given its answer before the rest of the lifecycle runs. It then polls
 * until the address text shows. The tests cover four cases: a GPS-only result and its trip back
 * into MyServicesActivity, a searched address picked from a list, a search without hits, and
 * location switched off.
 */
package au.gov.eldaren.nrsapp.common.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import au.gov.eldaren.nrsapp.activity.MyServicesActivity;
import au.gov.eldaren.nrsapp.common.android.R;
import au.gov.eldaren.nrsapp.common.android.dialog.EnableLocationDialogFragment;
import au.gov.eldaren.nrsapp.common.android.fragment.ListAddressDialogFragment;

/** The location picker: GPS fix to address, address search, the result its callers read. */
@RunWith(RobolectricTestRunner.class)
public class LocationPickerTest {
	/**
	 * Set in setUp from the application's LocationManager; tests use it to switch providers on or
	 * off and to seed last-known fixes before the activity is built.
	 */
	private ShadowLocationManager locationManager;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// Both permissions are granted for every test, so the location-off test gets its result
		// from disabled providers, not from denied permissions.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	static Address address(String line, double lat, double lng) {
		Address a = new Address(Locale.getDefault());
		a.setAddressLine(0, line);
		a.setLatitude(lat);
		a.setLongitude(lng);
		return a;
	}

	static Location fix(String provider, double lat, double lng, float accuracy) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(accuracy);
		// Stamps the fix with the current time, so it does not carry a zero timestamp.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** Opens the picker (by the given request) and waits for the address of the GPS fix. */
	private MyLocationActivity openWithFix(Intent request) throws InterruptedException {
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, -35.28, 149.13, 12f));
		// Stops after create() so that mGeocoder exists and its shadow can be primed; start(),
		// resume() and visible() run only after the answer is set.
		ActivityController<MyLocationActivity> controller = Robolectric.buildActivity(MyLocationActivity.class, request).create();
		MyLocationActivity activity = controller.get();
		shadowOf(activity.mGeocoder).setFromLocation(Arrays.asList(address("1 Main St Canberra", -35.28, 149.13)));
		controller.start().resume().visible();
		// The address may arrive after the lifecycle calls return, so this polls instead of
		// asserting at once.
		awaitText(activity, R.id.my_location_address, "1 Main St Canberra");
		return activity;
	}

	/**
	 * Idles the main looper and sleeps 50 ms up to 100 times, roughly 5 s, until the view's text
	 * equals the given text exactly. Otherwise it throws an AssertionError naming that text. The
	 * view must be a TextView or the cast fails.
	 */
	static void awaitText(Activity activity, int id, String text) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (text.equals(((android.widget.TextView) activity.findViewById(id)).getText().toString())) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no text " + text);
	}

	private MyLocationActivity openWithFix() throws InterruptedException {
		return openWithFix(new Intent(RuntimeEnvironment.getApplication(), MyLocationActivity.class));
	}

	@Test
	public void gpsAddressReachesThePoliceCallOfMyServices() throws Exception {
		// setup() runs the whole lifecycle, so the police button is live.
		MyServicesActivity services = Robolectric.buildActivity(MyServicesActivity.class).setup().get();
		services.findViewById(au.gov.eldaren.nrsapp.R.id.btn_police).performClick();
		// The intent MyServicesActivity launched for a result is reused to open the picker, so the
		// title and service code come from the real caller, not from the test.
		ShadowActivity.IntentForResult request = shadowOf(services).getNextStartedActivityForResult();
		MyLocationActivity activity = openWithFix(request.intent);
		assertEquals("Calling Police", activity.getTitle().toString());

		activity.findViewById(R.id.my_location_ok).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent data = shadowOf(activity).getResultIntent();
		// Result type 1 marks an answer that uses the GPS address. The search test below expects 0
		// together with a my_query extra.
		assertEquals(1, data.getIntExtra("constants_service_code", 0));
		assertEquals("Calling Police", data.getStringExtra("constants_service_title"));
		assertEquals(1, data.getIntExtra("my_result_type", -1));
		assertEquals("1 Main St Canberra", data.getStringExtra("my_location_activity_address_string"));
		// 12f is the accuracy given to the seeded GPS fix in openWithFix.
		assertEquals(12f, data.getFloatExtra("my_location_activity_accuracy", 0), 0);
		assertEquals(-35.28, ((Address) data.getParcelableExtra("my_location_activity_address")).getLatitude(), 1e-9);
		assertEquals("1 Main St Canberra", data.getStringExtra("my_location_activity_address_string_gps"));
		assertNotNull(data.getParcelableExtra("my_location_activity_address_gps"));

		// Feeding the result back makes MyServicesActivity start ChatActivity. The float accuracy
		// arrives there as the string "12.0".
		shadowOf(services).receiveResult(request.intent, Activity.RESULT_OK, data);
		Intent chat = shadowOf(services).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1, chat.getIntExtra(ChatActivity.KEY_SERVICE, -1));
		assertEquals("1 Main St Canberra", chat.getStringExtra("chat_activity_address_string"));
		assertEquals("12.0", chat.getStringExtra("chat_activity_accuracy"));
	}

	@Test
	public void searchedAddressIsChosenFromTheList() throws Exception {
		MyLocationActivity activity = openWithFix();
		// Replaces the geocoder answer, so the search returns two hits instead of the GPS address.
		shadowOf(activity.mGeocoder).setFromLocation(Arrays.asList(
				address("10 High St Sydney", -33.86, 151.2), address("10 High St Perth", -31.95, 115.86)));
		((EditText) activity.findViewById(R.id.my_location_search_text)).setText("10 High St");
		activity.findViewById(R.id.my_location_search_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		DialogFragment list = (DialogFragment) activity.getFragmentManager().findFragmentByTag(ListAddressDialogFragment.TAG);
		// Item indexes start at 0, so 1 picks the Perth entry, which replaces the shown address.
		shadowOf((AlertDialog) list.getDialog()).clickOnItem(1);
		assertEquals("10 High St Perth", ((android.widget.TextView) activity.findViewById(R.id.my_location_address)).getText().toString());
		activity.findViewById(R.id.my_location_ok).performClick();

		Intent data = shadowOf(activity).getResultIntent();
		assertEquals(0, data.getIntExtra("my_result_type", -1));
		assertEquals("10 High St", data.getStringExtra("my_query"));
		assertEquals("10 High St Perth", data.getStringExtra("my_location_activity_address_string"));
		// The GPS extras still hold the Canberra fix, though the chosen address is the searched
		// one.
		assertEquals("1 Main St Canberra", data.getStringExtra("my_location_activity_address_string_gps"));
		assertEquals(12f, data.getFloatExtra("my_location_activity_accuracy_gps", 0), 0);
	}

	@Test
	public void searchWithoutHitsKeepsTheGpsAddress() throws Exception {
		MyLocationActivity activity = openWithFix();
		// An empty hit list gives a toast, leaves the GPS address in place, and so keeps result
		// type 1.
		shadowOf(activity.mGeocoder).setFromLocation(Arrays.<Address>asList());
		((EditText) activity.findViewById(R.id.my_location_search_text)).setText("nowhere");
		activity.findViewById(R.id.my_location_search_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(activity.getString(R.string.my_location_not_found), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.my_location_ok).performClick();
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("my_result_type", -1));
	}

	@Test
	public void locationOffAsksToEnableItAndReturnsNothingYet() {
		// With both providers off, setup() must end with the enable-location dialog. Pressing OK
		// without a location shows a toast and leaves the activity open with no result set.
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MyLocationActivity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();

		assertNotNull(activity.getFragmentManager().findFragmentByTag(EnableLocationDialogFragment.TAG));
		activity.findViewById(R.id.my_location_ok).performClick();
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.my_location_none), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getResultIntent());
	}
}
