/*
 * Shows an incoming-call screen above the lock screen and lets the user answer or reject the call.
 * Extras from the launching intent give the caller's name and a "roXMPP" identifier. Answering
 * opens the chat activity addressed to that identifier at the XmppDomain user setting. Rejecting
 * reads the user's ChatID from the stored profile JSON, reports the call duration through
 * APIClient and starts a RejectCallThread. A broadcast receiver registered in onResume closes the
 * screen when a "broadcast_incoming_receiver" broadcast arrives, and onDestroy unregisters it.
 */
package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import au.com.jalvonex.androidcommonlibrary.ui.NotificationUtil;
import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.auth.APIClient;
import au.gov.eldaren.nrsapp.util.Constants;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;
import au.gov.eldaren.nrsapp.util.RejectCallThread;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomingCallNotificationActivity extends Activity 
{
    private static final String TAG = IncomingCallNotificationActivity.class.getSimpleName();

    TextView mTitle;
    TextView mMessage;
    Button mOK;
    Button mCancel;
    Context mContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Together these flags keep the screen on, wake it and show the activity above the
        // keyguard, so the call can be handled without unlocking.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_incoming_call_notification);
        mTitle = (TextView)findViewById(R.id.title);
        mMessage = (TextView)findViewById(R.id.message);
        mOK = (Button)findViewById(R.id.ok);
        mCancel = (Button)findViewById(R.id.cancel);
        mContext = this;
        
	    Bundle extras = getIntent().getExtras();
	    if(extras != null)
	    {
		    String message = extras.getString("notificationMsg");
		    String from = extras.getString("from");
		    updateScreen(message, from);   
	    }
	    
        mOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            	// The peer address is the "roXMPP" extra, then "@", then the XmppDomain setting
            	// read from the user settings.
            	String mSendTo = extras.getString("roXMPP") + "@" + PreferenceUtils.getUserSettings(IncomingCallNotificationActivity.this, "XmppDomain");
    		    // The chat screen opens with a "Calling <from>" line, and this screen closes right
    		    // after.
    		    Constants.callChatActivity(getApplicationContext(), 8, "Calling " + extras.getString("from"), null, mSendTo, "");
    		    finish();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            	//record duration on twir and finish call
	        	String callDuration = extras.getString("time");
	        	String callingNumberId = extras.getString("roXMPP");
	        	// Stays empty if the profile cannot be parsed, and the reject thread below is then
	        	// started with the empty id.
	        	String chatId = "";
	        	
	    		JSONObject profileJSONObj;
				try {
					// The profile must be JSON with data.owndata.ChatID. If any key is missing a
					// JSONException is thrown, which is printed and skips the duration report.
					profileJSONObj = new JSONObject(PreferenceUtils.getProfile(mContext));
					JSONObject data = profileJSONObj.getJSONObject("data");
					JSONObject ownData = data.getJSONObject("owndata");
		            chatId = ownData.getString("ChatID");
		            APIClient.recordDurationTWIR(callDuration, chatId, callingNumberId, PreferenceUtils.getWebServiceUrl(mContext));
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}

	            // The thread is started and not awaited, so finish runs straight after.
	            RejectCallThread rejectCallThread = new RejectCallThread(mContext, extras.getString("roXMPP")+ "@" + "contact-centre.example", chatId);
	            rejectCallThread.start();
	    		
            	finish();
            }
        });
    }

    @Override
    public void onResume() 
    {
        super.onResume();

        // registering an intent filter to listen to broadcast intents
        registerReceiver(broadcastReceiver, new IntentFilter("broadcast_incoming_receiver"));
    }

	@Override
	@SuppressWarnings("deprecation")
    protected void onStop()
    {
        // Clear any notifications.
        NotificationUtil.hideNotification(this, 1);
        super.onStop();
    }

    @Override
    public void onDestroy() 
    {
        // unregister the broadcast receiver
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
	protected void onNewIntent(final Intent intent)
    {
        // Storing the new intent makes later getIntent calls return the newest extras rather than
        // those the activity started with.
        setIntent(intent);

        Bundle extras = intent.getExtras();
        if(extras != null)
        {
	        String message = extras.getString("notificationMsg");
	        String from = extras.getString("from");
	        updateScreen(message, from);            
        }
        super.onNewIntent(intent);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The receiver is registered only for this action, so the check matches each broadcast
            // it is sent.
            if(intent.getAction().equals("broadcast_incoming_receiver")) 
	        {
                finish();
	        }
        }
    };

    /**
     * Sets only the message view, to "Incoming call from: <caller>"; the title view is left as the
     * layout defines it.
     */
    private void updateScreen(String message, String callingNumber) {
        String messageText = "Incoming call from: "+ callingNumber;
        mMessage.setText(messageText);
    }
}
