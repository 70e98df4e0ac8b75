package au.gov.eldaren.nrsapp.common.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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

	/** Opens the chat screen the app started and does the host's part: runs and binds CallService. */
	private ChatActivity openChat(Intent started) {
		assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(CallService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallService.class),
				service.get().onBind(started));
		chat = Robolectric.buildActivity(ChatActivity.class, started).setup();
		deliverServiceStarts();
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
