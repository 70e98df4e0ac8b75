/*
 * Displays a received notification message above the lock screen, followed by the time it was
 * displayed, and closes when OK is pressed. Both onCreate and onNewIntent pass the
 * "notificationMsg" extra to updateScreen. Each time the screen stops, onStop asks
 * NotificationUtil to clear the notification.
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

public class IncomingNotificationActivity extends Activity 
{
    private static final String TAG = IncomingNotificationActivity.class.getSimpleName();

    TextView mTitle;
    TextView mMessage;
    Button mOK;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // These flags keep the screen on, wake the device and show the activity above the
        // keyguard.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_incoming_notification);
        mTitle = (TextView)findViewById(R.id.title);
        mMessage = (TextView)findViewById(R.id.message);
        mOK = (Button)findViewById(R.id.ok);
        
	    mTitle.setText(R.string.incoming_notification_title);
	    Bundle extras = getIntent().getExtras();
	    if(extras != null)
	    {
		    String message = extras.getString("notificationMsg");
	        updateScreen(message);   
	    }
	    
        mOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Close.
                finish();
            }
        });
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
	protected void onNewIntent(final Intent intent)
    {
        // Storing the new intent makes later getIntent calls see the latest extras.
        setIntent(intent);

        Bundle extras = intent.getExtras();
        if(extras != null)
        {
	        String message = extras.getString("notificationMsg");
	        updateScreen(message);            
        }
        super.onNewIntent(intent);
    }    

	
    private void updateScreen(String message)
    {
		// The time is read when the screen is updated, not taken from the message. The text reads
		// "<message>", a blank line, then "Received at " followed by the weekday, date and time in
		// the device's format. A null message is appended as "null".
		StringBuilder builder = new StringBuilder();
		builder.append(message);
		builder.append("\n\n");
		builder.append("Received at ");
	    builder.append(DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE));
        mMessage.setText(builder);
    }
}
