package au.gov.eldaren.nrsapp.common.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.location.Address;
import android.preference.PreferenceManager;
import java.util.Locale;
import org.jivesoftware.smack.BOSHConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import au.gov.eldaren.nrsapp.activity.SpeakAndListenActivity;
import au.gov.eldaren.nrsapp.common.android.dialog.HangupDialog;
import au.gov.eldaren.nrsapp.common.android.jabber.PingIQ;
import au.gov.eldaren.nrsapp.util.Constants;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.StandIns;
import au.gov.eldaren.nrsapp.activity.CallServiceActivity;
import au.gov.eldaren.nrsapp.common.android.model.ChatMessage;
import au.gov.eldaren.nrsapp.common.android.service.CallService;
import au.gov.eldaren.nrsapp.common.android.util.SmackConnectionManager;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;

/**
 * Relay calls through the chat screen, CallService and SmackConnectionManager against the stand-in
 * XMPP server and operator (bash stubs/hosts start).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** The settings the stand-in web service gives, as the app stores them. */
	static final String PROFILE = "{\"data\":{\"owndata\":{\"UserSettings\":{"
			+ "\"XmppServerUrl\":\"chat.relay.example\",\"XmppDomain\":\"chat.relay.example\","
			+ "\"XmppROUser\":\"" + StandIns.OPERATOR_JID + "\",\"XmppROEmergency\":\"" + StandIns.OPERATOR_JID + "\","
			+ "\"XmppSRSUser\":\"" + StandIns.OPERATOR_JID + "\",\"XmppSRSemergency\":\"" + StandIns.OPERATOR_JID + "\"}}}}";

	private Application app;
	private ServiceController<CallService> service;
	private ActivityController<ChatActivity> chat;
	private int startId;

	@Before
	public void setUp() throws Exception {
		StandIns.mark();
		app = RuntimeEnvironment.getApplication();
		PreferenceUtils.setProfile(app, PROFILE);
		// One connection manager per process; each test runs in a new application.
		Field manager = SmackConnectionManager.class.getDeclaredField("sConnectionManager");
		manager.setAccessible(true);
		manager.set(null, null);
	}

	@After
	public void tearDown() {
		if (chat != null && !chat.get().isDestroyed())
			chat.pause().stop().destroy();
		if (service != null)
			service.destroy();
	}

	@Test
	public void internetRelayCallExchangesMessagesAndQuickPhrases() throws Exception {
		DataBaseHandler.getInstance(app).addNewPhrase("Please speak slowly");
		ActivityController<CallServiceActivity> dial = Robolectric.buildActivity(CallServiceActivity.class).setup();
		((EditText) dial.get().findViewById(R.id.numberText)).setText("0298765432");
		dial.get().findViewById(R.id.callButton).performClick();
		ChatActivity screen = openChat(shadowOf(app).getNextStartedActivity());
		waitUntil(() -> service.get().getState() == SmackConnectionManager.CONNECTED_TO_RO);

		JSONObject start = StandIns.awaitOperator("<start-call");
		String xml = start.getString("xml");
		assertTrue(xml, xml.contains("<call-type>Connect</call-type><ob-number>0298765432</ob-number>"));
		assertTrue(xml, xml.contains("<emergency-service>5</emergency-service>"));
		StandIns.awaitOperator("Internet Relay Call: User would like to dial 0298765432");
		assertEquals(app.getString(R.string.connected), subtitle(screen));

		((EditText) screen.findViewById(R.id.edit_send)).setText("Hello there");
		screen.findViewById(R.id.btn_send).performClick();
		StandIns.awaitOperator("<body>Hello there</body>");

		screen.findViewById(R.id.quick_phrases_tab_button).performClick();
		Dialog phrases = ShadowDialog.getLatestDialog();
		ListView list = phrases.findViewById(R.id.quick_phrases_list);
		shadowOf(list).performItemClick(0);
		assertEquals("Please speak slowly", ((EditText) screen.findViewById(R.id.edit_send)).getText().toString());
		screen.findViewById(R.id.btn_send).performClick();
		StandIns.awaitOperator("<body>Please speak slowly</body>");

		waitUntil(() -> transcript(screen).contains("in:Relay officer: you said \"Please speak slowly\""));
		List<String> lines = transcript(screen);
		assertTrue(lines.toString(), lines.contains("out:Hello there"));
		assertTrue(lines.toString(), lines.contains("in:Relay officer: you said \"Hello there\""));
		assertTrue(lines.toString(), lines.contains("out:Please speak slowly"));
	}

	@Test
	public void speakAndListenCallSendsBothNumbersAndTheSuppressedLocation() throws Exception {
		PreferenceUtils.setAuthStatus(app, true);
		DataBaseHandler.getInstance(app).createNewProfile();
		DataBaseHandler.getInstance(app).updateProfile("mobile_number", "0411111111");
		ActivityController<SpeakAndListenActivity> dial = Robolectric.buildActivity(SpeakAndListenActivity.class).setup();
		assertEquals("0411111111", ((EditText) dial.get().findViewById(R.id.myNumberEditText)).getText().toString());
		((EditText) dial.get().findViewById(R.id.numberIWantToCallEditText)).setText("1300123456");
		dial.get().findViewById(R.id.callButton).performClick();
		openChat(shadowOf(app).getNextStartedActivity());
		waitUntil(() -> service.get().getState() == SmackConnectionManager.CONNECTED_TO_RO);

		String start = operatorGot("<start-call").getString("xml");
		assertTrue(start, start.contains("<ob-number>1300123456</ob-number><emergency-service>6</emergency-service>"));
		String welcome = operatorGot("Speak and Listen Relay Call").getString("xml");
		assertTrue(welcome, welcome.contains("User would like to dial 1300123456\nUser&apos;s callback number: 0411111111"));
		// 1300, 1800, 13xxxx and 000 numbers get the caller's location without being asked.
		operatorGot("<body>(caller has not selected a location)</body>");
	}

	@Test
	public void emergencyCallSendsItsServiceProfileAndLocation() throws Exception {
		prefs().putString(app.getString(R.string.first_name_uri), "Jo").commit();
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "1 Main St Canberra");
		address.setLatitude(-35.28);
		address.setLongitude(149.13);
		address.setCountryName("Australia");
		address.setAdminArea("ACT");
		address.setLocality("Canberra");
		Constants.callChatActivity(app, Constants.POLICE, "Police", address, "1 Main St Canberra", "10.0");
		openChat(shadowOf(app).getNextStartedActivity());
		waitUntil(() -> service.get().getState() == SmackConnectionManager.CONNECTED_TO_RO);

		String start = operatorGot("<start-call").getString("xml");
		assertTrue(start, start.contains("<call-type>Emergency</call-type><ob-number>0755501234</ob-number><emergency-service>1</emergency-service>"));
		operatorGot("<body>First Names: Jo\n</body>");
		String position = operatorGot("<set-position").getString("xml");
		assertTrue(position, position.contains("<country>Australia</country><state>ACT</state><city>Canberra</city>"));
		operatorGot("<body>Current location: 1 Main St Canberra (-35.28, 149.13, accurate to 10.0 metres)</body>");
		operatorGot("<body>(selected: 1 Main St Canberra;-35.28, 149.13, accurate to 10.0 metres)</body>");
	}

	@Test
	public void chosenServiceSendsInitialMessageProfileAndNotes() throws Exception {
		prefs().putString(app.getString(R.string.first_name_uri), "Jo")
				.putString(app.getString(R.string.caller_notes_uri), "Uses text only")
				.putString("phone_number_selected", "0298765432").putString("initial_msg", "Hi, this is [First Names]")
				.putBoolean("send_profile", true).putBoolean("send_notes", true).commit();
		Constants.callChatActivity(app, Constants.MY_SERVICES, "Doctor", null, "", "", false, true);
		openChat(shadowOf(app).getNextStartedActivity());
		waitUntil(() -> service.get().getState() == SmackConnectionManager.CONNECTED_TO_RO);

		operatorGot("<body>Hi, this is Jo</body>");
		operatorGot("<body>First Names: Jo\nCaller Notes: Uses text only\n</body>");
		operatorGot("<body>(Caller notes: Uses text only)</body>");
	}

	@Test
	public void hangingUpSendsTheHangupToTheOperator() throws Exception {
		ChatActivity screen = connectedCall();
		String thread = thread(operatorGot("<start-call").getString("xml"));

		screen.onBackPressed();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof HangupDialog);
		confirm.findViewById(R.id.hangup_cancel_button).performClick();
		assertFalse(screen.isFinishing());

		screen.getActionBar().getCustomView().findViewById(R.id.hang_up_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.hangup_confirm_button).performClick();
		assertTrue(screen.isFinishing());
		operatorGot("<body>The other user has disconnected</body>");
		JSONObject hangup = operatorGot("<hangup xmlns=\"urn:ace.nrs:hangup\"><thread>" + thread + "</thread>");
		assertEquals(StandIns.OPERATOR_JID, hangup.getString("to"));
	}

	@Test
	public void operatorHangupEndsTheCall() throws Exception {
		ChatActivity screen = connectedCall();
		StandIns.operatorHangup(me());
		View bar = screen.getActionBar().getCustomView();
		waitUntil(() -> service.get().getState() == SmackConnectionManager.DISCONNECTED);
		assertEquals("Close", ((TextView) bar.findViewById(R.id.hang_up)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.send_container).getVisibility());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void subScreensKeepTheCallAndMapGetsTheSelectedLocation() throws Exception {
		ChatActivity screen = connectedCall();
		String thread = thread(operatorGot("<start-call").getString("xml"));
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

		screen.findViewById(R.id.location_tab_button).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MyLocationActivity.class.getName(), picker.getComponent().getClassName());
		chat.pause().stop();
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "5 Side St Sydney");
		address.setLatitude(-33.86);
		address.setLongitude(151.2);
		Intent result = new Intent().putExtra("my_location_activity_address", address)
				.putExtra("my_location_activity_address_string", "5 Side St Sydney")
				.putExtra("my_location_activity_accuracy", 7f);
		chat.restart();
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, result);
		chat.resume();

		String picked = operatorGot("Map location set from GPS\nCurrent location: 5 Side St Sydney (7.0m)\n").getString("xml");
		assertEquals(thread, thread(picked));
		StandIns.operatorMap(me());
		operatorGot("<body>(selected: 5 Side St Sydney;-33.86, 151.2, accurate to 7.0 metres)</body><thread>" + thread);
		assertEquals(1, operatorCount("<start-call"));
		assertEquals(SmackConnectionManager.CONNECTED_TO_RO, service.get().getState());

		StandIns.operatorTyping(me());
		waitUntil(() -> subtitle(screen).equals(app.getString(R.string.ro_typing)));
	}

	@Test
	public void secondCallConnectsAfterTheFirstLostItsConnection() throws Exception {
		ChatActivity screen = connectedCall();
		manager().getConnection().disconnect();
		screen.getActionBar().getCustomView().findViewById(R.id.hang_up_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.hangup_confirm_button).performClick();
		waitUntil(() -> service.get().getState() == SmackConnectionManager.DISCONNECTED);
		chat.pause().stop().destroy();
		service.destroy();

		connectedCall();
		assertEquals(2, operatorCount("<start-call"));
	}

	@Test
	public void boshIsUsedWhenPort5222CannotBeReachedAndAnswersPings() throws Exception {
		prefs().putString("server_selection", "bosh.relay.example").commit();
		connectedCall();
		assertTrue(manager().getConnection() instanceof BOSHConnection);
		assertTrue(me(), me().contains("@bosh.relay.example/"));
		operatorGot("Internet Relay Call: User would like to dial 0298765432");

		XMPPConnection pinger = new XMPPConnection(new ConnectionConfiguration("chat.relay.example", 5222));
		try {
			pinger.connect();
			pinger.loginAnonymously();
			PingIQ ping = new PingIQ();
			ping.setTo(me());
			PacketCollector answers = pinger.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
			pinger.sendPacket(ping);
			IQ answer = (IQ) answers.nextResult(10000);
			assertNotNull(answer);
			assertEquals(IQ.Type.RESULT, answer.getType());
		} finally {
			pinger.disconnect();
		}
	}

	@Test
	public void unreachableServerTimesOut() throws Exception {
		prefs().putString("server_selection", "nowhere.relay.example").commit();
		prefs().putString("phone_number_selected", "0298765432").commit();
		Constants.callChatActivity(app, Constants.CALL_SERVICE, "Calling", null, "", "");
		ChatActivity screen = openChat(shadowOf(app).getNextStartedActivity());
		waitUntil(() -> service.get().getState() == SmackConnectionManager.TIMED_OUT);
		waitUntil(() -> subtitle(screen).equals(app.getString(R.string.timeout_short)));
		assertEquals(app.getString(R.string.timeout_long), ((TextView) screen.findViewById(android.R.id.empty)).getText().toString());
		assertEquals("Close", ((TextView) screen.getActionBar().getCustomView().findViewById(R.id.hang_up)).getText().toString());
	}

	/** An internet relay call to 0298765432, answered by the operator stand-in. */
	private ChatActivity connectedCall() throws Exception {
		prefs().putString("phone_number_selected", "0298765432").commit();
		Constants.callChatActivity(app, Constants.CALL_SERVICE, "Calling 0298765432", null, "", "");
		ChatActivity screen = openChat(shadowOf(app).getNextStartedActivity());
		waitUntil(() -> service.get().getState() == SmackConnectionManager.CONNECTED_TO_RO);
		return screen;
	}

	private SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app).edit();
	}

	private static SmackConnectionManager manager() throws Exception {
		Field manager = SmackConnectionManager.class.getDeclaredField("sConnectionManager");
		manager.setAccessible(true);
		return (SmackConnectionManager) manager.get(null);
	}

	/** The app's own address on the XMPP server. */
	private static String me() throws Exception {
		return manager().getConnection().getUser();
	}

	private static String thread(String xml) {
		return xml.substring(xml.indexOf("<thread>") + 8, xml.indexOf("</thread>"));
	}

	/** Waits (running the app) for a stanza from the app whose XML holds the text. */
	private JSONObject operatorGot(String text) throws Exception {
		waitUntil(() -> operatorCount(text) > 0);
		for (JSONObject record : StandIns.operatorRecords())
			if (record.optString("xml").contains(text))
				return record;
		throw new AssertionError(text);
	}

	private static int operatorCount(String text) {
		int count = 0;
		for (JSONObject record : StandIns.operatorRecords())
			if (record.optString("xml").contains(text))
				count++;
		return count;
	}

	/** Opens the chat screen the app started and does the host's part: runs and binds CallService. */
	private ChatActivity openChat(Intent started) {
		assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(CallService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallService.class),
				service.get().onBind(started));
		chat = Robolectric.buildActivity(ChatActivity.class, started).setup();
		// Robolectric lists the bind intent among the started ones: the system does not start with it.
		Intent connect = shadowOf(app).getNextStartedService();
		assertEquals(connect, shadowOf(app).getNextStartedService());
		service.get().onStartCommand(connect, 0, ++startId);
		return chat.get();
	}

	/** Hands the start intents the app sent to CallService on, as the system does. */
	private void deliverServiceStarts() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			if (intent.getComponent().getClassName().equals(CallService.class.getName()))
				service.get().onStartCommand(intent, 0, ++startId);
	}

	/** Runs the main looper and the service starts until the condition holds. */
	private void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			deliverServiceStarts();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	private static String subtitle(Activity screen) {
		return ((TextView) screen.getActionBar().getCustomView().findViewById(R.id.subtitle_text)).getText().toString();
	}

	/** The messages on the screen, "in:" or "out:" and the text. */
	private static List<String> transcript(Activity screen) {
		ListView list = screen.findViewById(R.id.list_chat);
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ChatMessage m = (ChatMessage) list.getAdapter().getItem(i);
			lines.add((m.incoming ? "in:" : "out:") + m.body);
		}
		return lines;
	}
}
