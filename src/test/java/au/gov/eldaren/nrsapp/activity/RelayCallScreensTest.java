/*
 * Checks the phone number rules in Validation and how the two relay call screens use them, plus
 * the number picked from the contacts. The tests type numbers straight into the screens' fields
 * and read refusals from the latest toast, with no activity started. The contacts test registers a
 * content provider under the contacts authority. It walks the screen through the READ_CONTACTS
 * permission request, then returns a picked data URI whose number the provider supplies.
 */
package au.gov.eldaren.nrsapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.util.Validation;

/**
 * The number screens of the relay calls: what they refuse and the number picked from the contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class RelayCallScreensTest {

	@Test
	public void numbersTheChatScreenBranchesOnAreAccepted() {
		// Each accepted form has a refused neighbour below: 13123 and 1312345 are one digit either
		// side of 131234, and 029876543 is one digit short of 0298765432. Spaces, 1900 and
		// 1234567890 are refused too.
		for (String number : new String[] {"000", "131234", "1300123456", "1800123456", "0298765432", "0411111111"})
			assertTrue(number, Validation.isPhoneNumber(number));
		for (String number : new String[] {"", "00", "13123", "1312345", "13 12 34", "1900123456", "029876543", "1234567890"})
			assertFalse(number, Validation.isPhoneNumber(number));
		// A callback number is stricter: the mobile passes, but the 1300 number that isPhoneNumber
		// accepts is refused.
		assertTrue(Validation.isValidCallbackNumber("0411111111"));
		assertFalse(Validation.isValidCallbackNumber("1300123456"));
	}

	@Test
	public void wrongNumbersAreRefused() {
		Application app = RuntimeEnvironment.getApplication();
		CallServiceActivity dial = Robolectric.setupActivity(CallServiceActivity.class);
		((EditText) dial.findViewById(R.id.numberText)).setText("12345");
		// 12345 fails the number check, so the call button shows phone_invalid_message and starts
		// nothing.
		dial.findViewById(R.id.callButton).performClick();
		assertEquals(app.getString(R.string.phone_invalid_message), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		SpeakAndListenActivity speak = Robolectric.setupActivity(SpeakAndListenActivity.class);
		((EditText) speak.findViewById(R.id.numberIWantToCallEditText)).setText("0298765432");
		((EditText) speak.findViewById(R.id.myNumberEditText)).setText("131234");
		// The number to call is valid here, but 131234 is refused as a callback number, with its
		// own message.
		speak.findViewById(R.id.callButton).performClick();
		assertEquals(app.getString(R.string.phone_callback_invalid_message), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void contactsFillTheNumberOnceTheyMayBeRead() {
		Application app = RuntimeEnvironment.getApplication();
		// Registers Contacts under ContactsContract.AUTHORITY so the screen's contact queries
		// reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		CallServiceActivity dial = Robolectric.setupActivity(CallServiceActivity.class);
		ShadowActivity screen = shadowOf(dial);

		// Choosing the contacts item first asks for READ_CONTACTS. Robolectric records that
		// request as a started activity with the same request code, and no picker follows until
		// the permission result arrives.
		dial.onOptionsItemSelected(screen.getOptionsMenu().findItem(R.string.contacts));
		ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
		assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
		// Only the permission prompt is up, no picker yet.
		assertEquals(asked.requestCode, screen.getNextStartedActivityForResult().requestCode);
		assertNull(screen.getNextStartedActivityForResult());

		// The grant is set on the application and the permission result is delivered by hand. The
		// screen then starts ACTION_PICK for phone contacts.
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		dial.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		ShadowActivity.IntentForResult picker = screen.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, picker.intent.getType());

		// The returned URI ends in id 7; the number from the provider's phone row for that id ends
		// up in the field.
		screen.receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7")));
		assertEquals("0298765432", ((EditText) dial.findViewById(R.id.numberText)).getText().toString());
	}

	/** Stand-in for the device's contacts: one picked phone row, id 7. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Phone CONTENT_URI queries get the phone row only when the selection is exactly "_id
			// = 7". Any other URI gets one row with id 7 marked as having a phone number.
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor phones = new MatrixCursor(new String[] {"_id", "data1", "display_name"});
				if ("_id = 7".equals(selection))
					phones.addRow(new Object[] {7, "0298765432", "Sam"});
				return phones;
			}
			MatrixCursor picked = new MatrixCursor(new String[] {"_id", "has_phone_number"});
			picked.addRow(new Object[] {7, "1"});
			return picked;
		}

		/**
		 * The remaining operations do nothing and return null or zero.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
