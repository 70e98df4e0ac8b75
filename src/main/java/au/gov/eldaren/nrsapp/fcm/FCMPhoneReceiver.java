package au.gov.eldaren.nrsapp.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import au.com.jalvonex.androidcommonlibrary.ui.NotificationUtil;
import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.activity.IncomingCallNotificationActivity;
import au.gov.eldaren.nrsapp.activity.IncomingNotificationActivity;
import au.gov.eldaren.nrsapp.auth.APIClient;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * Handles FCM pushes and token refreshes. A message is acted on only when its data payload carries
 * the PARAM_MESSAGE key. Anything else is only logged.
 */
public class FCMPhoneReceiver extends FirebaseMessagingService {
	
	private static final String TAG = "FCMPhoneReceiver";
	
	public static final String MISSED_INCOMING_CALL = "You missed an incoming call";
	public static final String LOGGED_IN_ELSEWHERE = "You have been logged in elsewhere and will no longer receive calls on this device";
	public static final String INCOMING_CALL = "You have an incoming call";
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
	Log.d(TAG, "From: " + remoteMessage.getFrom());

	// Check if message contains a data payload.
	if (remoteMessage.getData().size() > 0) {
		Log.d(TAG, "Message data payload: " + remoteMessage.getData());
	}

	// Check if message contains a notification payload.
	if (remoteMessage.getNotification() != null) {
		Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
	}


	Map<String, String> params = remoteMessage.getData();

	// getData() keys are the sender's data fields. The notification payload logged above plays no
	// part in what is shown.
	if(params != null && params.containsKey(GCMConstants.PARAM_MESSAGE)){
		String notificationTitle = getString(R.string.eipr_emergency);
		String collapse_key= "";
		String from= "";
		String roXMPP= "";
		
		Intent intent = new Intent();
		// Sent for every message that carries the message key, before the call check, so the
		// receiver hears about calls and other notices alike.
		intent.setAction("broadcast_incoming_receiver");//you can use this String to condition inside your receiver
		sendBroadcast(intent);

		if(params.containsKey("collapse_key")){
			collapse_key = params.get("collapse_key");
		}
		if(params.containsKey("from")){
			// this is a incoming call
			from = params.get("from");
			// A "from" key alone marks an incoming call for the title, whatever the message text
			// says.
			notificationTitle="Incoming Call";
		}
		
		// my auth number
		if(params.containsKey("roXMPP")){
			roXMPP = params.get("roXMPP");
		}
		
		String notificationMsg = params.get(GCMConstants.PARAM_MESSAGE);
		// Exact, case-sensitive match with the server's wording. Any other text, including
		// LOGGED_IN_ELSEWHERE, takes the plain notification branch.
		if(notificationMsg.contentEquals(INCOMING_CALL)){
			// if this notification is INCOMING_CALL then we need to pop up a notification to our app to make the notification go straight to the front
			Intent incomingCallIntent = new Intent(this,
				IncomingCallNotificationActivity.class);
			incomingCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			incomingCallIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			incomingCallIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			incomingCallIntent.putExtra("notificationMsg", notificationMsg);
			incomingCallIntent.putExtra("collapse_key", collapse_key);
			incomingCallIntent.putExtra("from", from);
			incomingCallIntent.putExtra("roXMPP", roXMPP);
			// The push's time of arrival: the call record's dates when the call is rejected.
			incomingCallIntent.putExtra("time", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date()));

			NotificationUtil.showNotification(this, //context
				notificationTitle, // Content title
				notificationMsg, // Content text
				notificationMsg, // ticker text
				android.R.drawable.stat_sys_warning, // small icon
				1,
				incomingCallIntent, // intent
				true,true,true,true);

			// Starting from a service rather than an activity requires FLAG_ACTIVITY_NEW_TASK, set
			// above.
			startActivity(incomingCallIntent);
		} else {
			// if this notification is LOGGED_IN_ELSEWHERE or other notifications then show a notification to the user that we are not
			// in charge of a call and we can let the notification system handle the rest of the process normally
			Intent incomingNotificationIntent = new Intent(this,
				IncomingNotificationActivity.class);
			incomingNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			incomingNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			incomingNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			incomingNotificationIntent.putExtra("notificationMsg", notificationMsg);
			incomingNotificationIntent.putExtra("collapse_key", collapse_key);
			incomingNotificationIntent.putExtra("from", from);
			incomingNotificationIntent.putExtra("roXMPP", roXMPP);

			NotificationUtil.showNotification(this, //context
				notificationTitle, // Content title
				notificationMsg, // Content text
				notificationMsg, // ticker text
				android.R.drawable.stat_sys_warning, // small icon
				1,
				incomingNotificationIntent, // intent
				true,true,true,true);

			startActivity(incomingNotificationIntent);
		}


	}
}

	@Override
	public void onNewToken(String refreshedToken) {

		Log.d(TAG, "Refreshed token received");

		// send the token to the app server
		sendRegistrationToServer(refreshedToken);

}
	/**
	 * Registers the token with the web service if the user is logged in and active.
	 *
	 * @param token The new token.
	 */
	private void sendRegistrationToServer(String token) {
		Log.d(TAG, "Registering push token");
		// when we have a token we can register it for push if we are logged in already
		try
		{
			String profile = PreferenceUtils.getProfile(FCMPhoneReceiver.this);
			JSONObject res = new JSONObject(profile);
			if(res.getJSONObject("status").getInt("code")==1){
				JSONObject userdata = res.getJSONObject("data").getJSONObject("owndata");
				boolean activeStatus = userdata.getBoolean("Active");
				if(activeStatus){
					// Copied into finals so the anonymous AsyncTask can capture them.
					final String _token = token;
					final String phone = userdata.getString("Phone");
					// register the token with the web service
					new AsyncTask<String, Integer, String>() {

						@Override
						protected void onPostExecute(String jsonData) {

						}

						@Override
						protected String doInBackground(String... args) {
							String errorMsg = "";
							try {
								JSONObject jObjParameter = new JSONObject();
								jObjParameter.put("userchatid",phone);
								// The phone number serves as both the chat id and the device
								// identifier.
								jObjParameter.put("deviceidentifier",phone);
								jObjParameter.put("pushregistrationid",_token);
								jObjParameter.put("devicetype",1); // 1 == android
								APIClient.makePostRequest(PreferenceUtils.getWebServiceUrl((Context) FCMPhoneReceiver.this)+"/RegisterPushUser", jObjParameter);

							} catch (Exception e) {
								Log.e(TAG, e.toString());
								errorMsg = e.toString();
							}
							// onPostExecute ignores this string, so failures show only in the log.
							return errorMsg;
						}
					}.execute(phone, null, null);


				}
			}
		} catch(Exception e){
			Log.e(TAG, e.toString());
		}




	}
}
