/*
 * Exercises the service screens opened by intent: adding and changing a service, listing services
 * by category, and calling one. It also covers the message editor with its placeholders and
 * phrases. Each test starts from a new DataBaseHandler instance and seeds data directly with
 * addNewService or addNewPhrase before building the activity. Dialogs and context menus are driven
 * by idling the main looper and tapping list rows found by their text. Results are read from
 * toasts, the database, result codes and the next started intents.
 */
package au.gov.eldaren.nrsapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.common.android.activity.ChatActivity;
import au.gov.eldaren.nrsapp.common.android.activity.MyLocationActivity;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The old service screens opened by intent, and the message editor they share with the tabs. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * The handler for the current test, from freshDatabase; used to seed services and phrases and
	 * to check what the screens saved.
	 */
	DataBaseHandler db;

	@Before
	public void setUp() throws Exception {
		db = freshDatabase();
	}

	/** DataBaseHandler keeps one instance on the first test's application; each test gets its own. */
	public static DataBaseHandler freshDatabase() throws Exception {
		Field f = DataBaseHandler.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		// Clearing the static instance field makes getInstance create a handler for the current
		// application, which is returned.
		f.set(null, null);
		return DataBaseHandler.getInstance(RuntimeEnvironment.getApplication());
	}

	public static void idle() {
		// Runs queued main-looper tasks, so a dialog opened by a click is showing, and its choice
		// applied, before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the entry with this text in the context menu (or list dialog) that is showing. */
	public static void pick(String text) {
		// Compares each row's toString with the text, clicks the first match and idles. Fails if
		// no row matches; throws ClassCastException if the latest dialog is not an AlertDialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).toString().equals(text)) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no entry " + text);
	}

	/**
	 * Builds the add or change form from the action and name extras; the type extra is always
	 * "general" here.
	 */
	static AddNewServiceActivity addNewService(String action, String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddNewServiceActivity.class)
				.putExtra("action", action).putExtra("name", name).putExtra("type", "general");
		return Robolectric.buildActivity(AddNewServiceActivity.class, i).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void addServiceChecksTypeNumberAndTitleAndStoresTheSwitches() {
		AddNewServiceActivity a = addNewService("new", null);
		type(a, R.id.title, "Cab Co");
		type(a, R.id.phone_number, "0412345678");
		// With a title and a valid number but no type chosen, saving is refused with the type
		// toast.
		shadowOf(a).clickMenuItem(R.id.menuItemSaveAdding);
		assertEquals("You need to select the service type!", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.type).performClick();
		idle();
		pick("Roadside Assistance");
		a.findViewById(R.id.caller_type).performClick();
		idle();
		pick("Speak and listen");
		// Type and caller type are chosen from list dialogs; "04 1234" then fails the number check
		// and nothing is stored.
		type(a, R.id.phone_number, "04 1234");
		shadowOf(a).clickMenuItem(R.id.menuItemSaveAdding);
		assertEquals(a.getString(R.string.phone_invalid), ShadowToast.getTextOfLatestToast());
		assertFalse(db.ServiceExists("Cab Co"));

		// Switches are stored as the strings "true" and "false", and the chosen labels as lower
		// case; the unchecked send_notes is "false".
		type(a, R.id.phone_number, "0412345678");
		((Switch) a.findViewById(R.id.send_profile)).setChecked(true);
		((Switch) a.findViewById(R.id.send_location)).setChecked(true);
		shadowOf(a).clickMenuItem(R.id.menuItemSaveAdding);
		assertTrue(a.isFinishing());
		HashMap<String, String> s = db.getService("Cab Co");
		assertEquals("roadside assistance", s.get("type"));
		assertEquals("speak and listen", s.get("caller_type"));
		assertEquals("true", s.get("send_profile"));
		assertEquals("true", s.get("send_location"));
		assertEquals("false", s.get("send_notes"));
		// The category list of the old screens finds it under the R.string name.
		assertEquals(1, db.getServices(a.getString(R.string.ra)).size());

		// A second service with the same title is refused with a toast. The form stays open and
		// the first entry's number is unchanged.
		AddNewServiceActivity again = addNewService("new", null);
		type(again, R.id.title, "Cab Co");
		type(again, R.id.phone_number, "0299999999");
		again.findViewById(R.id.type).performClick();
		idle();
		pick("Taxi");
		shadowOf(again).clickMenuItem(R.id.menuItemSaveAdding);
		assertEquals("You cannot create a new service with the same name of an existing one.", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
		assertEquals("0412345678", db.getService("Cab Co").get("phone_number"));
	}

	@Test
	public void changeServiceLoadsAndRewritesItsSwitches() {
		// Seeds every field the form shows, so the change form can be checked for loading them.
		HashMap<String, String> s = new HashMap<String, String>();
		s.put("title", "GP");
		s.put("message", "Hello");
		s.put("phone_number", "0355501234");
		s.put("type", "doctors");
		s.put("caller_type", "internet relay");
		s.put("send_profile", "true");
		s.put("send_location", "false");
		s.put("send_notes", "true");
		db.addNewService(s);

		// The change action loads the named service. Saving under a new title replaces GP with My
		// GP, keeps its type and stores the switch states as set.
		AddNewServiceActivity a = addNewService("change", "GP");
		assertEquals("0355501234", ((TextView) a.findViewById(R.id.phone_number)).getText().toString());
		assertTrue(((Switch) a.findViewById(R.id.send_profile)).isChecked());
		assertFalse(((Switch) a.findViewById(R.id.send_location)).isChecked());
		type(a, R.id.title, "My GP");
		((Switch) a.findViewById(R.id.send_profile)).setChecked(false);
		((Switch) a.findViewById(R.id.send_location)).setChecked(true);
		shadowOf(a).clickMenuItem(R.id.menuItemSaveAdding);

		assertFalse(db.ServiceExists("GP"));
		HashMap<String, String> changed = db.getService("My GP");
		assertEquals("false", changed.get("send_profile"));
		assertEquals("true", changed.get("send_location"));
		assertEquals("doctors", changed.get("type"));
	}

	@Test
	public void editMessageInsertsPlaceholdersAndPhrasesAtTheCursor() {
		db.addNewPhrase("Please hurry");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EditMessageActivity.class).putExtra("message", "Hi");
		EditMessageActivity a = Robolectric.buildActivity(EditMessageActivity.class, i).setup().get();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// The placeholder list stays hidden until its button is pressed.
		assertEquals(View.INVISIBLE, list.getVisibility());
		a.findViewById(R.id.placeHoldersButton).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		// 21 placeholders, then the saved phrases.
		assertEquals(22, list.getCount());
		// Row 9 inserts [Post Code], and row 21, the first row after the placeholders, inserts the
		// phrase. Each lands after the text with a separating space.
		list.performItemClick(null, 9, 9);
		list.performItemClick(null, 21, 21);
		EditText text = (EditText) a.findViewById(R.id.msgEditText);
		assertEquals("Hi [Post Code] Please hurry", text.getText().toString());

		// Saving returns the edited text with RESULT_OK as the "message" extra.
		shadowOf(a).clickMenuItem(R.id.quick_phrase_save);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("Hi [Post Code] Please hurry", shadowOf(a).getResultIntent().getStringExtra("message"));
	}

	@Test
	public void oldQuickPhrasesScreenAddsChangesAndDeletes() {
		db.addNewPhrase("Yes");
		QuickPhrasesActivity a = Robolectric.buildActivity(QuickPhrasesActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// The list shows one row per saved phrase.
		assertEquals(1, list.getCount());

		// The add item opens a dialog with a name field and a save button; saving appends the
		// phrase as the second row.
		shadowOf(a).clickMenuItem(R.id.menuItemAddNewPhrase);
		idle();
		// getRootView climbs from the name field to the dialog's top view, so the save button can
		// be found beside it.
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.nameEditText).getRootView();
		((EditText) dialog.findViewById(R.id.nameEditText)).setText("No thanks");
		dialog.findViewById(R.id.saveButton).performClick();
		idle();
		assertEquals(2, list.getCount());
		assertEquals("No thanks", list.getItemAtPosition(1));

		// Tapping a row opens an action dialog. Change opens the editor prefilled with that
		// phrase, and saving rewrites it in place in both the database and the list.
		list.performItemClick(null, 0, 0);
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.changeButton).performClick();
		idle();
		EditText edit = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.nameEditText);
		assertEquals("Yes", edit.getText().toString());
		edit.setText("Yes please");
		ShadowDialog.getLatestDialog().findViewById(R.id.saveButton).performClick();
		idle();
		assertEquals("Yes please", db.getPhrasesList().get(0));
		assertEquals("Yes please", list.getItemAtPosition(0));

		// Tapping the second row and then delete removes it from both the database and the list.
		list.performItemClick(null, 1, 1);
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.deleteButton).performClick();
		idle();
		assertEquals(1, db.getPhrasesList().size());
		assertEquals(1, list.getCount());
	}

	/**
	 * Builds a service map with fixed numbers and the profile and notes switches off; callers vary
	 * title, type, caller type, message and send_location.
	 */
	public static HashMap<String, String> service(String title, String type, String callerType, String message, boolean sendLocation) {
		HashMap<String, String> s = new HashMap<String, String>();
		s.put("title", title);
		s.put("message", message);
		s.put("phone_number", "0755501111");
		s.put("type", type);
		s.put("caller_type", callerType);
		s.put("my_phone_number", "0400000000");
		s.put("send_profile", "false");
		s.put("send_notes", "false");
		s.put("send_location", String.valueOf(sendLocation));
		return s;
	}

	/**
	 * Opens the old category list for one numeric type; the tests pair each number with the type
	 * string of the services they seed.
	 */
	static ServiceTypeActivity serviceType(int type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ServiceTypeActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(ServiceTypeActivity.class, i).setup().get();
	}

	@Test
	public void myServicesGroupsTitlesAndOpensCategoriesEmergenciesAndTheForm() {
		db.addNewService(service("City Cabs", "taxi", "internet relay", "", false));
		db.addNewService(service("Cab Co", "taxi", "internet relay", "", false));
		db.addNewService(service("Pizza", "takeaway", "internet relay", "", false));
		MyServicesActivity a = Robolectric.buildActivity(MyServicesActivity.class).setup().get();
		// Titles in a group are joined with commas: Cab Co comes before City Cabs, the reverse of
		// the order they were added. An empty group shows an empty string.
		assertEquals("Cab Co, City Cabs", ((TextView) a.findViewById(R.id.taxi_services)).getText().toString());
		assertEquals("Pizza", ((TextView) a.findViewById(R.id.takeaway_services)).getText().toString());
		assertEquals("", ((TextView) a.findViewById(R.id.hospital_services)).getText().toString());

		// A category row starts ServiceTypeActivity with its type number. The police button starts
		// MyLocationActivity for a result with a service code, and the add item starts the form
		// with action "new".
		a.findViewById(R.id.takeawayLayout).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ServiceTypeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("type", 0));

		a.findViewById(R.id.btn_police).performClick();
		ShadowActivity.IntentForResult location = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MyLocationActivity.class.getName(), location.intent.getComponent().getClassName());
		assertEquals(1, location.intent.getIntExtra("constants_service_code", -1));

		shadowOf(a).clickMenuItem(R.id.menuItemAddNewService);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(AddNewServiceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("new", next.getStringExtra("action"));
	}

	@Test
	public void oldServiceListCallsAfterThePasscode() {
		db.addNewService(service("Cab Co", "taxi", "speak and listen", "Hello", false));
		ServiceTypeActivity a = serviceType(1);
		ListView list = (ListView) a.findViewById(android.R.id.list);
		assertEquals(1, list.getCount());
		// With send_location false, a tap stores the title under my_service and starts the
		// passcode gate for a result. Only RESULT_OK from the gate starts the chat, carrying the
		// service's number and message and set to send it straight away.
		list.performItemClick(null, 0, 0);

		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertFalse(a.isFinishing());
		assertEquals("Cab Co", PreferenceManager.getDefaultSharedPreferences(a).getString("my_service", ""));

		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
		// The chat intent is found on the application's shadow, not the activity's.
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(6, chat.getIntExtra("chat_activity_service", -1));
		assertEquals("0755501111", chat.getStringExtra("chat_activity_phone"));
		assertEquals("Hello", chat.getStringExtra("chat_activity_initial_message"));
		assertTrue(chat.getBooleanExtra("chat_activity_send_initial_message", false));
	}

	@Test
	public void oldServiceListWithoutPasscodeOrWithLocationPlacesNoCallYet() {
		db.addNewService(service("Mum", "friends", "internet relay", "Hi", true));
		ServiceTypeActivity a = serviceType(7);
		((ListView) a.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// send_location: the location picker comes first, and its result (service code echoed) calls.
		ShadowActivity.IntentForResult location = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MyLocationActivity.class.getName(), location.intent.getComponent().getClassName());
		Intent result = new Intent().putExtra("constants_service_code", 7).putExtra("constants_service_title", "Calling Mum")
				.putExtra("my_location_activity_address_string", "1 Main St");
		shadowOf(a).receiveResult(location.intent, Activity.RESULT_OK, result);
		// The chat carries the service code from the location result and the address string
		// returned with it.
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(7, chat.getIntExtra("chat_activity_service", -1));
		assertEquals("1 Main St", chat.getStringExtra("chat_activity_address_string"));

		// With send_location switched off the gate comes first, and a cancelled gate result must
		// start nothing.
		db.updateService("Mum", service("Mum", "friends", "internet relay", "Hi", false));
		ServiceTypeActivity b = serviceType(7);
		((ListView) b.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult login = shadowOf(b).getNextStartedActivityForResult();
		// Clears intents recorded earlier in the test, so the null check sees only what follows
		// the cancel.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		shadowOf(b).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void everyPlaceholderTheEditorOffersIsExpandedFromTheProfile() {
		EditMessageActivity editor = Robolectric.buildActivity(EditMessageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditMessageActivity.class).putExtra("message", "")).setup().get();
		ListView offered = (ListView) editor.findViewById(android.R.id.list);
		editor.findViewById(R.id.placeHoldersButton).performClick();
		// Row 0 is [Current Location], which the location picker fills.
		for (int i = 1; i < offered.getCount(); i++)
			offered.performItemClick(null, i, i);
		String message = ((EditText) editor.findViewById(R.id.msgEditText)).getText().toString();
		// Counts the inserted placeholders: splitting on [ gives one more piece than there are
		// brackets, so "a[b[c" gives three pieces for two brackets.
		assertEquals(20, message.split("\\[").length - 1);

		SharedPreferences.Editor profile = PreferenceManager.getDefaultSharedPreferences(editor).edit();
		int[] keys = {R.string.first_name_uri, R.string.last_name_uri, R.string.birthdate_uri, R.string.gender_uri,
				R.string.address_line_one_uri, R.string.address_line_two_uri, R.string.postcode_uri, R.string.state_uri,
				R.string.mobile_number_uri, R.string.landline_number_uri, R.string.pension_number_uri,
				R.string.medicare_number_uri, R.string.other_uri, R.string.description_uri, R.string.disabilities_uri,
				R.string.medical_uri, R.string.medication_uri, R.string.allergies_uri, R.string.caller_notes_uri};
		// Puts "value" under each profile key, so every placeholder has something to expand to.
		for (int key : keys)
			profile.putString(editor.getString(key), "value");
		profile.commit();

		db.addNewService(service("Mum", "friends", "internet relay", message, false));
		ServiceTypeActivity a = serviceType(7);
		((ListView) a.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// The message is sent through the service list after the gate's RESULT_OK. No bracket left
		// means each placeholder was replaced, here by the profile values.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		String sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getStringExtra("chat_activity_initial_message");
		assertFalse(sent, sent.contains("["));
		assertTrue(sent, sent.contains("value"));
	}

	@Test
	public void everyCategoryTheOldFormOffersIsListedUnderItsGroup() {
		// Labels of the form's type menu. For each one, a saved service must be the only row in
		// the list whose type number is its index plus one, so the menu order and the list numbers
		// line up.
		String[] offered = {"Taxi", "Takeaway", "Roadside Assistance", "Other", "Carers", "Doctors", "Friends", "Hospital"};
		for (int type = 1; type <= offered.length; type++) {
			AddNewServiceActivity form = addNewService("new", null);
			type(form, R.id.title, "Service " + type);
			type(form, R.id.phone_number, "0755501111");
			form.findViewById(R.id.type).performClick();
			idle();
			pick(offered[type - 1]);
			shadowOf(form).clickMenuItem(R.id.menuItemSaveAdding);
			// Services from earlier rounds sit under other types, so each list still holds only
			// one row.
			ListView list = (ListView) serviceType(type).findViewById(android.R.id.list);
			assertEquals(offered[type - 1], 1, list.getCount());
		}
	}
}
