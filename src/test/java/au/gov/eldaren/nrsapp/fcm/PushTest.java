/*
 * Exercises the app's push handling by resolving whichever service the manifest registers for the
 * Firebase MESSAGING_EVENT action and starting it with hand-built intents. Each test then checks
 * notification id 1 and the activity the push started. logIn writes a profile JSON and the auth
 * flag through PreferenceUtils, which the accept, reject and token tests need. StandIns collects
 * what reaches the web service and the XMPP operator, so tests can await those messages. The cases
 * are call prompts, accept and reject, other pushes and their screens, prompt replacement, token
 * registration only for an active profile, and the Play services check.
 */
package au.gov.eldaren.nrsapp.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.StandIns;
import au.gov.eldaren.nrsapp.activity.IncomingCallNotificationActivity;
import au.gov.eldaren.nrsapp.activity.IncomingNotificationActivity;
import au.gov.eldaren.nrsapp.activity.MissedCallNotificationActivity;
import au.gov.eldaren.nrsapp.activity.TestGCMRegisterActivity;
import au.gov.eldaren.nrsapp.common.android.activity.ChatActivity;
import au.gov.eldaren.nrsapp.common.android.service.CallService;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;

/** Pushes delivered to the app's push service, the screens they open, and token refresh. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Serves as both ChatID and Phone in the profile, and starts the accept and reject messages,
	 * as in CHAT_ID + " accepted your call".
	 */
	private static final String CHAT_ID = "0412000111";

	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StandIns.mark();
	}

	/** Logs in as the stand-in's answer to LoginAppUser would. */
	private void logIn(boolean active) throws Exception {
		// The profile has status.code 1 and data.owndata; the accept test expects the operator
		// address built from roXMPP plus the XmppDomain here.
		JSONObject settings = new JSONObject().put("XmppDomain", "chat.relay.example")
				.put("XmppServerUrl", "chat.relay.example").put("WebServiceUrl", "http://appservice.example");
		JSONObject owndata = new JSONObject().put("Active", active).put("ChatID", CHAT_ID).put("Phone", CHAT_ID)
				.put("UserSettings", settings);
		PreferenceUtils.setProfile(app, new JSONObject().put("status", new JSONObject().put("code", 1))
				.put("data", new JSONObject().put("owndata", owndata)).toString());
		// Without the auth flag the profile alone does not count as logged in for the flows under
		// test.
		PreferenceUtils.setAuthStatus(app, true);
	}

	/** Delivers an intent (a push or a new token) to the app's push service, as Play services would. */
	private void deliver(Intent intent) throws Exception {
		// The lookup is limited to this package and fails with a message when the manifest
		// declares no such service. The class is loaded by name, so the tests do not name the
		// service class.
		ResolveInfo info = app.getPackageManager().resolveService(
				new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
		assertNotNull("no push service in the manifest", info);
		@SuppressWarnings("unchecked")
		Class<? extends Service> service = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
		// The intent is passed both to buildService and to startCommand; idling afterwards runs
		// whatever the service posted to the main thread.
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void push(String... keysAndValues) throws Exception {
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
		// Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the missing value.
		for (int i = 0; i < keysAndValues.length; i += 2)
			intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
		deliver(intent);
	}

	private Intent incomingCall(String from) throws Exception {
		// Only an exact INCOMING_CALL message opens the call prompt; "from" becomes the caller
		// name and "roXMPP" the operator user.
		push("message", FCMPhoneReceiver.INCOMING_CALL, "from", from, "roXMPP", "operator");
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(IncomingCallNotificationActivity.class.getName(), prompt.getComponent().getClassName());
		return prompt;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void incomingCallPushShowsNotificationAndPrompt() throws Exception {
		Intent prompt = incomingCall("Relay officer");
		// The call push posts notification 1 with the fixed title "Incoming Call", the message as
		// its text, and the ongoing flag set.
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("Incoming Call", shadowOf(notification).getContentTitle().toString());
		assertEquals(FCMPhoneReceiver.INCOMING_CALL, shadowOf(notification).getContentText().toString());
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The prompt's "time" extra is later compared with the StartDate the reject test sends to
		// the web service.
		assertNotNull(prompt.getStringExtra("time"));

		IncomingCallNotificationActivity activity = Robolectric.buildActivity(IncomingCallNotificationActivity.class, prompt).setup().get();
		assertEquals("Incoming call from: Relay officer", text(activity, R.id.message));
	}

	@Test
	public void acceptOpensTheChatWithTheCaller() throws Exception {
		logIn(true);
		IncomingCallNotificationActivity activity = Robolectric
				.buildActivity(IncomingCallNotificationActivity.class, incomingCall("Relay officer")).setup().get();
		activity.findViewById(R.id.ok).performClick();
		assertTrue(activity.isFinishing());

		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The "operator" user from the push joined with the profile's XMPP domain; the title is
		// "Calling " plus the caller name.
		assertEquals("operator@chat.relay.example", chat.getStringExtra("chat_activity_operator"));
		assertEquals("Calling Relay officer", chat.getStringExtra("chat_activity_title"));
		assertEquals(CHAT_ID + " accepted your call", chat.getStringExtra("chat_activity_initiate_message"));

		// The chat screen binds and starts CallService, which answers the caller over XMPP.
		CallService service = Robolectric.buildService(CallService.class).create().get();
		// Robolectric only binds if told which binder to return, so the real service's own binder
		// is registered for CallService.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallService.class), service.onBind(null));
		Robolectric.buildActivity(ChatActivity.class, chat).setup();
		// ChatActivity's start request is only recorded, so the captured intent is handed to the
		// service by hand.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		JSONObject answer = StandIns.awaitOperator(CHAT_ID + " accepted your call");
		assertEquals("operator@chat.relay.example", answer.getString("to"));
		// Destroys the service so it does not carry over into later tests.
		service.onDestroy();
	}

	@Test
	public void rejectRecordsTheCallAndTellsTheCaller() throws Exception {
		logIn(true);
		Intent prompt = incomingCall("Relay officer");
		IncomingCallNotificationActivity activity = Robolectric.buildActivity(IncomingCallNotificationActivity.class, prompt).setup().get();
		activity.findViewById(R.id.cancel).performClick();
		assertTrue(activity.isFinishing());

		// The reject button records the call through RecordCallDurationTWIR, whose body is itself
		// a JSON string.
		JSONObject body = new JSONObject(StandIns.awaitWebService("RecordCallDurationTWIR").getString("body"));
		assertEquals("Rejected", body.getString("CallStatus"));
		assertEquals(prompt.getStringExtra("time"), body.getString("StartDate"));
		assertEquals("operator", body.getString("XMPPusername"));
		assertEquals(CHAT_ID, body.getString("Receiver_Chatid"));
		JSONObject rejection = StandIns.awaitOperator(CHAT_ID + " rejected your call");
		assertEquals("operator@contact-centre.example", rejection.getString("to"));
	}

	@Test
	public void otherPushShowsItsTextAndTimeUntilReplaced() throws Exception {
		// Any message other than an incoming call goes to IncomingNotificationActivity under the
		// eipr_emergency title.
		push("message", FCMPhoneReceiver.MISSED_INCOMING_CALL);
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals(app.getString(R.string.eipr_emergency), shadowOf(notification).getContentTitle().toString());
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(IncomingNotificationActivity.class.getName(), shown.getComponent().getClassName());

		ActivityController<IncomingNotificationActivity> controller = Robolectric.buildActivity(IncomingNotificationActivity.class, shown).setup();
		IncomingNotificationActivity activity = controller.get();
		assertEquals(app.getString(R.string.incoming_notification_title), text(activity, R.id.title));
		// The screen shows the message, a blank line, then "Received at " and a time; only the
		// prefix is checked, since the time varies.
		assertTrue(text(activity, R.id.message).startsWith(FCMPhoneReceiver.MISSED_INCOMING_CALL + "\n\nReceived at "));

		push("message", FCMPhoneReceiver.LOGGED_IN_ELSEWHERE);
		// A second push reaches the open screen through newIntent and replaces its message.
		controller.newIntent(shadowOf(app).getNextStartedActivity());
		assertTrue(text(activity, R.id.message).startsWith(FCMPhoneReceiver.LOGGED_IN_ELSEWHERE + "\n\nReceived at "));
		// Stopping the screen cancels notification 1.
		controller.pause().stop();
		assertNull(shadowOf(notifications).getNotification(1));
	}

	@Test
	public void missedCallScreenOpensByIntent() throws Exception {
		push("message", FCMPhoneReceiver.MISSED_INCOMING_CALL);
		// The missed-call screen is opened directly with its notificationMsg extra, not by the
		// push.
		Intent intent = new Intent(app, MissedCallNotificationActivity.class).putExtra("notificationMsg", FCMPhoneReceiver.MISSED_INCOMING_CALL);
		ActivityController<MissedCallNotificationActivity> controller = Robolectric.buildActivity(MissedCallNotificationActivity.class, intent).setup();
		MissedCallNotificationActivity activity = controller.get();
		assertEquals(app.getString(R.string.eipr_emergency_warning), text(activity, R.id.title));
		assertTrue(text(activity, R.id.message).startsWith(FCMPhoneReceiver.MISSED_INCOMING_CALL + "\n\nReceived at "));
		controller.pause().stop();
		assertNull(shadowOf(notifications).getNotification(1));
	}

	@Test
	public void newTokenIsRegisteredOnlyForAnActiveProfile() throws Exception {
		logIn(false);
		// With an inactive profile the new token is not sent. The loop below checks that no web
		// service record carries it.
		deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-inactive"));
		logIn(true);
		deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-active"));
		// Awaiting the active token first ensures any request for the earlier token would already
		// be recorded before the check.
		JSONObject record = StandIns.awaitWebService("token-active");
		assertEquals("/RegisterPushUser", record.getString("path"));
		JSONObject body = new JSONObject(record.getString("body"));
		assertEquals(CHAT_ID, body.getString("userchatid"));
		// devicetype 1 is the value expected for this app's registration.
		assertEquals(1, body.getInt("devicetype"));
		for (JSONObject other : StandIns.webServiceRecords())
			assertFalse(other.toString().contains("token-inactive"));
	}

	@Test
	public void pushWithoutMessageOrNonCallTextOpensNoCallPrompt() throws Exception {
		// A push without "message" starts nothing and posts no notification.
		push("from", "Relay officer", "roXMPP", "operator");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(notifications).getNotification(1));

		// only the exact text is a call; a "from" only changes the title
		push("message", "you have an incoming call", "from", "Relay officer");
		// Lowercase wording is not INCOMING_CALL, so the general screen opens; the "from" extra
		// still sets the title to "Incoming Call".
		assertEquals(IncomingNotificationActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Incoming Call", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle().toString());
	}

	@Test
	public void anotherPushClosesAnOpenCallPrompt() throws Exception {
		IncomingCallNotificationActivity activity = Robolectric
				.buildActivity(IncomingCallNotificationActivity.class, incomingCall("Relay officer")).setup().get();
		// Any later push finishes a prompt that is still open.
		push("message", FCMPhoneReceiver.MISSED_INCOMING_CALL);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void testRegisterScreenChecksPlayServices() throws Exception {
		// With no Play services package installed, the register screen shows a dialog and stays
		// open.
		TestGCMRegisterActivity missing = Robolectric.setupActivity(TestGCMRegisterActivity.class);
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(missing.isFinishing());

		PackageInfo play = new PackageInfo();
		play.packageName = "com.google.android.gms";
		// Installing a package under that name is enough for the check to pass, leaving the
		// register text empty.
		shadowOf(app.getPackageManager()).installPackage(play);
		TestGCMRegisterActivity present = Robolectric.setupActivity(TestGCMRegisterActivity.class);
		assertEquals("", text(present, R.id.gcm_register_text));
	}
}
