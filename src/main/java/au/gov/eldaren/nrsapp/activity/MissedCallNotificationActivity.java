/*
 * Shows a full-screen alert above the lock screen. The title is fixed and the message comes from
 * the launching intent's notificationMsg extra, followed by a display timestamp. A new intent
 * delivered to the running activity replaces the message, OK closes the screen, and stopping the
 * screen hides notification 1.
 */
package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import au.com.jalvonex.androidcommonlibrary.ui.NotificationUtil;
import au.gov.eldaren.nrsapp.R;

public class MissedCallNotificationActivity extends Activity {
	
	private static final String TAG = "MissedCallNotificationActivity";
	
	//Full screen view
	TextView mTitle;
	TextView mMessage;
	Button mOK;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	//Wake up screen
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	// These flags are added before setContentView so the window turns the screen on and
    	// appears over the keyguard as soon as it is shown.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    	
    	setContentView(R.layout.activity_incoming_notification);
    	
    	mTitle = (TextView) findViewById(R.id.title);
    	mMessage = (TextView) findViewById(R.id.message);
    	mOK = (Button) findViewById(R.id.ok);
    	
    	mTitle.setText(R.string.eipr_emergency_warning);
    	
    	// With no extras, the message view keeps its layout default.
    	Bundle extras = getIntent().getExtras();
    	if (extras != null) {
    		String message = extras.getString("notificationMsg");
    		updateScreen(message);
    	}

    	mOK.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View mView) {
    			MissedCallNotificationActivity.this.finish();	
    		}
    	});
	
    }
	
	@Override
    protected void onStop() {
        // Runs whenever the screen stops, whether it was closed with OK or left another way.
        NotificationUtil.hideNotification(this, 1);
        super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Without setIntent, a later getIntent would still return the first intent.
		setIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras != null) {
    		String message = extras.getString("notificationMsg");
    		updateScreen(message);
    	}
		super.onNewIntent(intent);
	}
	
    private void updateScreen(String message) {
    	StringBuilder mBody = new StringBuilder();
    	mBody.append(message).append("\n\n");
        // The time is taken when the screen is updated, not when the notification was sent. For
        // example, the text reads "message", a blank line, then "Received at" with weekday, date
        // and time. A null message is appended as the text null.
        mBody.append("Received at ").append(DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE));
    	
        mMessage.setText(mBody);
    }
}
