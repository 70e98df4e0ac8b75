package au.gov.eldaren.nrsapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The old service screens opened by intent, and the message editor they share with the tabs. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	DataBaseHandler db;

	@Before
	public void freshDatabase() throws Exception {
		// DataBaseHandler keeps one instance on the first test's application; each test gets its own.
		Field f = DataBaseHandler.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		db = DataBaseHandler.getInstance(RuntimeEnvironment.getApplication());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the entry with this text in the context menu (or list dialog) that is showing. */
	static void pick(String text) {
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
		shadowOf(a).clickMenuItem(R.id.menuItemSaveAdding);
		assertEquals("You need to select the service type!", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.type).performClick();
		idle();
		pick("Roadside Assistance");
		a.findViewById(R.id.caller_type).performClick();
		idle();
		pick("Speak and listen");
		type(a, R.id.phone_number, "04 1234");
		shadowOf(a).clickMenuItem(R.id.menuItemSaveAdding);
		assertEquals(a.getString(R.string.phone_invalid), ShadowToast.getTextOfLatestToast());
		assertFalse(db.ServiceExists("Cab Co"));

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
		assertEquals(View.INVISIBLE, list.getVisibility());
		a.findViewById(R.id.placeHoldersButton).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		// 21 placeholders, then the saved phrases.
		assertEquals(22, list.getCount());
		list.performItemClick(null, 9, 9);
		list.performItemClick(null, 21, 21);
		EditText text = (EditText) a.findViewById(R.id.msgEditText);
		assertEquals("Hi [Post Code] Please hurry", text.getText().toString());

		shadowOf(a).clickMenuItem(R.id.quick_phrase_save);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("Hi [Post Code] Please hurry", shadowOf(a).getResultIntent().getStringExtra("message"));
	}

	@Test
	public void oldQuickPhrasesScreenAddsChangesAndDeletes() {
		db.addNewPhrase("Yes");
		QuickPhrasesActivity a = Robolectric.buildActivity(QuickPhrasesActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		assertEquals(1, list.getCount());

		shadowOf(a).clickMenuItem(R.id.menuItemAddNewPhrase);
		idle();
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.nameEditText).getRootView();
		((EditText) dialog.findViewById(R.id.nameEditText)).setText("No thanks");
		dialog.findViewById(R.id.saveButton).performClick();
		idle();
		assertEquals(2, list.getCount());
		assertEquals("No thanks", list.getItemAtPosition(1));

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

		list.performItemClick(null, 1, 1);
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.deleteButton).performClick();
		idle();
		assertEquals(1, db.getPhrasesList().size());
		assertEquals(1, list.getCount());
	}
}
