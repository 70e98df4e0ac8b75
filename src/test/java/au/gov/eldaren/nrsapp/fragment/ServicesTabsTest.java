package au.gov.eldaren.nrsapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.StandIns;
import au.gov.eldaren.nrsapp.auth.APIClient;
import au.gov.eldaren.nrsapp.common.android.service.CallService;
import au.gov.eldaren.nrsapp.activity.EditMessageActivity;
import au.gov.eldaren.nrsapp.activity.LoginActivity;
import au.gov.eldaren.nrsapp.activity.NewMainMenuActivity;
import au.gov.eldaren.nrsapp.activity.ServicesTest;
import au.gov.eldaren.nrsapp.common.android.activity.ChatActivity;
import au.gov.eldaren.nrsapp.common.android.activity.MyLocationActivity;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Services and Quick phrases tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTabsTest {

	DataBaseHandler db;
	NewMainMenuActivity a;

	@Before
	public void start() throws Exception {
		db = ServicesTest.freshDatabase();
		a = Robolectric.buildActivity(NewMainMenuActivity.class).setup().get();
		idle();
	}

	static void idle() {
		ServicesTest.idle();
	}

	<T extends Fragment> T shown(String tag) {
		idle();
		@SuppressWarnings("unchecked")
		T fragment = (T) a.getFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, fragment);
		assertTrue(tag, fragment.isResumed());
		return fragment;
	}

	static void pick(String text) {
		ServicesTest.pick(text);
	}

	/** A saved service that sends the profile. */
	static HashMap<String, String> service(String title, String type, String callerType, String message) {
		HashMap<String, String> s = ServicesTest.service(title, type, callerType, message, false);
		s.put("send_profile", "true");
		return s;
	}

	/** The Services tab, after the passcode screen answered OK. */
	CallSetupFragment servicesTab() {
		a.findViewById(R.id.call_setup_tab).performClick();
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
		return shown("CallSetupFragment");
	}

	ServiceTypeFragment category(int button) {
		servicesTab();
		a.findViewById(button).performClick();
		return shown("ServiceTypeFragment");
	}

	@Test
	public void servicesTabOpensTheSavedServicesOfACategory() {
		db.addNewService(service("Centrelink", "government", "internet relay", "Hi"));
		db.addNewService(service("Bank", "businesses", "internet relay", "Hi"));
		CallSetupFragment tab = servicesTab();
		assertTrue(((TextView) tab.getView().findViewById(R.id.services_info_text)).getText().toString().contains("services"));

		a.findViewById(R.id.government_button).performClick();
		ServiceTypeFragment list = shown("ServiceTypeFragment");
		assertEquals("Government", a.getTitle().toString());
		ListView rows = (ListView) list.getView().findViewById(android.R.id.list);
		assertEquals(1, rows.getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Centrelink", ((TextView) row.findViewById(R.id.nameView)).getText().toString());
		assertEquals("(IR)", ((TextView) row.findViewById(R.id.callerTypeView)).getText().toString());
	}

	@Test
	public void addServiceChecksAndSavesEveryField() {
		servicesTab();
		shadowOf(a).clickMenuItem(R.id.menuItemAddNewService);
		AddNewServiceFragment form = shown("AddNewServiceFragment");
		View v = form.getView();
		((EditText) v.findViewById(R.id.title)).setText("Tax office");
		((EditText) v.findViewById(R.id.phone_number)).setText("0755501234");
		shadowOf(a).clickMenuItem(R.id.quick_phrase_save);
		assertEquals("Please select a service type", ShadowToast.getTextOfLatestToast());

		v.findViewById(R.id.type).performClick();
		idle();
		pick("Government");
		v.findViewById(R.id.caller_type).performClick();
		idle();
		pick("Speak and listen");
		assertEquals(View.VISIBLE, v.findViewById(R.id.my_phone_number_layout).getVisibility());

		v.findViewById(R.id.message).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(EditMessageActivity.class.getName(), edit.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("message", "I am [First Names]"));
		assertEquals("I am [First Names]", ((TextView) v.findViewById(R.id.message)).getText().toString());

		((EditText) v.findViewById(R.id.phone_number)).setText("07 5550");
		shadowOf(a).clickMenuItem(R.id.quick_phrase_save);
		assertEquals(a.getString(R.string.phone_invalid), ShadowToast.getTextOfLatestToast());
		assertFalse(db.ServiceExists("Tax office"));

		((EditText) v.findViewById(R.id.phone_number)).setText("0755501234");
		((Switch) v.findViewById(R.id.send_profile)).setChecked(true);
		((Switch) v.findViewById(R.id.send_location)).setChecked(true);
		shadowOf(a).clickMenuItem(R.id.quick_phrase_save);
		idle();
		HashMap<String, String> s = db.getService("Tax office");
		assertEquals("government", s.get("type"));
		assertEquals("speak and listen", s.get("caller_type"));
		assertEquals("I am [First Names]", s.get("message"));
		assertEquals("true", s.get("send_profile"));
		assertEquals("true", s.get("send_location"));
		assertNotNull(a.getFragmentManager().findFragmentByTag("CallSetupFragment"));
		assertTrue(a.getFragmentManager().findFragmentByTag("CallSetupFragment").isResumed());

		// The same title again is refused and the form stays.
		shadowOf(a).clickMenuItem(R.id.menuItemAddNewService);
		form = shown("AddNewServiceFragment");
		((EditText) form.getView().findViewById(R.id.title)).setText("Tax office");
		((EditText) form.getView().findViewById(R.id.phone_number)).setText("0299999999");
		form.getView().findViewById(R.id.type).performClick();
		idle();
		pick("Transport");
		shadowOf(a).clickMenuItem(R.id.quick_phrase_save);
		idle();
		assertEquals("You cannot create a new service with the same name of an existing one.", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isResumed());
		assertEquals("government", db.getService("Tax office").get("type"));
	}

	@Test
	public void changeAndDeleteAServiceFromItsOptions() {
		db.addNewService(service("Bus info", "transport", "internet relay", "Hi"));
		db.addNewService(service("Taxi", "transport", "internet relay", "Hi"));
		db.addNewPhrase("Taxi");
		ServiceTypeFragment list = category(R.id.transport_button);
		ListView rows = (ListView) list.getView().findViewById(android.R.id.list);

		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.deleteButton).performClick();
		idle();
		assertFalse(db.ServiceExists("Taxi"));
		assertEquals(1, rows.getCount());
		// A quick phrase with the same text as the service stays.
		assertEquals(Arrays.asList("Taxi"), db.getPhrasesList());

		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.changeButton).performClick();
		AddNewServiceFragment form = shown("AddNewServiceFragment");
		View v = form.getView();
		assertEquals("Bus info", ((EditText) v.findViewById(R.id.title)).getText().toString());
		assertTrue(((Switch) v.findViewById(R.id.send_profile)).isChecked());
		((EditText) v.findViewById(R.id.title)).setText("Bus timetable");
		((EditText) v.findViewById(R.id.phone_number)).setText("131230");
		shadowOf(a).clickMenuItem(R.id.quick_phrase_save);
		list = shown("ServiceTypeFragment");
		assertEquals("131230", db.getService("Bus timetable").get("phone_number"));
		assertEquals("true", db.getService("Bus timetable").get("send_profile"));
		assertFalse(db.ServiceExists("Bus info"));
		rows = (ListView) list.getView().findViewById(android.R.id.list);
		assertEquals("Bus timetable", ((HashMap<?, ?>) rows.getItemAtPosition(0)).get("title"));
	}

	@Test
	public void callingASavedServiceStoresItAndOpensTheChatWithTheExpandedMessage() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		prefs.edit().putString(a.getString(R.string.first_name_uri), "Ann")
				.putString(a.getString(R.string.postcode_uri), "4000").commit();
		db.addNewService(service("Centrelink", "government", "internet relay", "This is [First Names] from [Post Code]"));
		db.addNewService(service("Tax", "government", "speak and listen", "At [Current Location] now"));
		ServiceTypeFragment list = category(R.id.government_button);
		ListView rows = (ListView) list.getView().findViewById(android.R.id.list);

		rows.performItemClick(null, 0, 0);
		assertEquals("0755501111", prefs.getString("phone_number_selected", ""));
		assertEquals("Centrelink", prefs.getString("my_service", ""));
		assertTrue(prefs.getBoolean("send_profile", false));
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(5, chat.getIntExtra("chat_activity_service", -1));
		assertEquals("This is Ann from 4000", chat.getStringExtra("chat_activity_initial_message"));
		assertTrue(chat.getBooleanExtra("chat_activity_send_profile", false));

		// [Current Location]: the picker first, then a speak-and-listen call with the chosen address.
		rows.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MyLocationActivity.class.getName(), picker.intent.getComponent().getClassName());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
				.putExtra("my_location_activity_address_string", "1 George St").putExtra("my_location_activity_accuracy", 5f));
		chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(6, chat.getIntExtra("chat_activity_service", -1));
		assertEquals("At Current location: 1 George St(5.0m) now", chat.getStringExtra("chat_activity_initial_message"));
	}

	QuickPhrasesFragment phrasesTab() {
		a.findViewById(R.id.quick_phrases_tab).performClick();
		return shown("QuickPhrasesFragment");
	}

	static ListView rows(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.dragable_list);
	}

	static String[] texts(ListView list) {
		String[] texts = new String[list.getCount()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = list.getItemAtPosition(i).toString();
		return texts;
	}

	/** A finger put on row `from` and lifted dx, dy away. */
	static void drag(ListView list, int from, float dx, float dy) {
		View row = list.getChildAt(from - list.getFirstVisiblePosition());
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 4; step++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	void savePhrase(String text) {
		EditPhraseFragment editor = shown("EditPhraseFragment");
		((EditText) editor.getView().findViewById(R.id.edit_phrase)).setText(text);
		shadowOf(a).clickMenuItem(R.id.quick_phrase_save);
	}

	@Test
	public void quickPhrasesAreAddedChangedReorderedAndRemoved() {
		db.addNewPhrase("Yes");
		db.addNewPhrase("No");
		QuickPhrasesFragment tab = phrasesTab();
		shadowOf(a).clickMenuItem(R.id.menuItemAddNewPhrase);
		savePhrase("Please wait");
		tab = shown("QuickPhrasesFragment");
		ListView list = rows(tab);
		assertEquals(Arrays.asList("Yes", "No", "Please wait"), Arrays.asList(texts(list)));

		list.performItemClick(null, 1, 1);
		assertEquals("No", ((EditText) shown("EditPhraseFragment").getView().findViewById(R.id.edit_phrase)).getText().toString());
		savePhrase("No thanks");
		list = rows(shown("QuickPhrasesFragment"));
		assertEquals(Arrays.asList("Yes", "No thanks", "Please wait"), db.getPhrasesList());

		// Edit mode: "Yes" dragged below "Please wait", then "No thanks" swiped away.
		shadowOf(a).clickMenuItem(R.id.menuItemPhraseEditMode);
		idle();
		View first = list.getChildAt(0);
		drag(list, 0, 0, list.getChildAt(2).getTop() - first.getTop());
		assertEquals(Arrays.asList("No thanks", "Please wait", "Yes"), Arrays.asList(texts(list)));
		drag(list, 0, list.getWidth() * 0.6f, 0);
		assertEquals(Arrays.asList("Please wait", "Yes"), Arrays.asList(texts(list)));
		// Nothing is stored until Done.
		assertEquals(3, db.getPhrasesList().size());
		shadowOf(a).clickMenuItem(R.id.menuItemPhraseDone);
		assertEquals(Arrays.asList("Please wait", "Yes"), db.getPhrasesList());

		// The order is kept after leaving and reopening the tab; view mode does not drag.
		a.findViewById(R.id.more_tab).performClick();
		idle();
		list = rows(phrasesTab());
		assertEquals(Arrays.asList("Please wait", "Yes"), Arrays.asList(texts(list)));
		drag(list, 0, 0, list.getChildAt(1).getBottom());
		assertEquals(Arrays.asList("Please wait", "Yes"), Arrays.asList(texts(list)));
	}

	@Test
	public void aSavedServiceCallReachesTheOperatorWithItsExpandedMessage() throws Exception {
		AtomicBoolean loaded = new AtomicBoolean();
		APIClient.loadDefaultConfig(a, () -> loaded.set(true));
		for (int i = 0; i < 200 && !loaded.get(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(loaded.get());
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString(a.getString(R.string.first_name_uri), "Zoe").commit();
		String expected = "Hello, Zoe calling " + SystemClock.uptimeMillis();
		String phrase = "On my way " + SystemClock.uptimeMillis();
		db.addNewPhrase(phrase);
		db.addNewService(service("Council", "government", "internet relay", expected.replace("Zoe", "[First Names]")));
		ServiceTypeFragment list = category(R.id.government_button);
		((ListView) list.getView().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

		// The chat screen binds and starts CallService, which places the call over XMPP.
		CallService service = Robolectric.buildService(CallService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(a, CallService.class), service.onBind(null));
		ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		Intent connect = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service.onStartCommand(connect, 0, 1);
		for (int i = 0; i < 300 && !StandIns.operatorRecords().toString().contains(expected); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(StandIns.operatorRecords().toString().contains(expected));

		// A saved quick phrase picked in the chat goes to the operator.
		chatScreen.findViewById(R.id.quick_phrases_tab_button).performClick();
		idle();
		ListView phrases = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.quick_phrases_list);
		phrases.performItemClick(null, 0, 0);
		chatScreen.findViewById(R.id.btn_send).performClick();
		StandIns.awaitOperator(phrase);
		service.onDestroy();
	}

	@Test
	public void everyCategoryTheFormOffersIsListedUnderItsButton() {
		String[] offered = {"Government", "Businesses", "Transport", "Other"};
		int[] buttons = {R.id.government_button, R.id.businesses_button, R.id.transport_button, R.id.other_button};
		servicesTab();
		for (int i = 0; i < offered.length; i++) {
			shadowOf(a).clickMenuItem(R.id.menuItemAddNewService);
			View form = shown("AddNewServiceFragment").getView();
			((EditText) form.findViewById(R.id.title)).setText("Service " + i);
			((EditText) form.findViewById(R.id.phone_number)).setText("0755501111");
			form.findViewById(R.id.type).performClick();
			idle();
			pick(offered[i]);
			shadowOf(a).clickMenuItem(R.id.quick_phrase_save);
			shown("CallSetupFragment");
			a.findViewById(buttons[i]).performClick();
			ServiceTypeFragment list = shown("ServiceTypeFragment");
			assertEquals(offered[i], 1, ((ListView) list.getView().findViewById(android.R.id.list)).getCount());
			a.getFragmentManager().popBackStack();
			shown("CallSetupFragment");
		}
	}
}
