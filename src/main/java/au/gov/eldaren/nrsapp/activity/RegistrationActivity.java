/*
 * Shows whether location notifications are on, flips that setting when the button is pressed, and
 * opens the terms screen from the terms row. The stored boolean is read once in onCreate to colour
 * the button, and each press reads it again, inverts it, saves it and reschedules the alarms.
 */
package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.service.AlarmListener;

import com.commonsware.cwac.wakeful.WakefulIntentService;

/**
 * A basic sign up screen.
 * Fires off an intent to {@link TermsActivity}.
 */
public class RegistrationActivity extends Activity {
    protected static final String TAG = "RegistrationActivity";
    ProgressDialog progressdialog;
    Button onButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);

        // The setting defaults to false, so a fresh install shows red "OFF" until the user turns
        // it on.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean onOrOff = prefs.getBoolean(getString(R.string.use_notifications_uri), false);

        RelativeLayout termsLayout = (RelativeLayout) findViewById(R.id.termsLayout);
        onButton = (Button) findViewById(R.id.onButton);

        if (onOrOff == false) {
            onButton.setText("OFF");
            onButton.setTextColor(Color.RED);
        } else {
            onButton.setText("ON");
            onButton.setTextColor(Color.GREEN);
        }

        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the location notification setting over and shows its new state; the
                // alarms follow it (AlarmListener cancels them when it is off).
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The current value is read back from preferences rather than the button label, so
                // each press inverts exactly what is stored.
                boolean on = !prefs.getBoolean(getString(R.string.use_notifications_uri), false);
                // commit() writes synchronously, so the new value is on disk before the alarms are
                // rescheduled on the next line.
                prefs.edit().putBoolean(getString(R.string.use_notifications_uri), on).commit();
                onButton.setText(on ? "ON" : "OFF");
                onButton.setTextColor(on ? Color.GREEN : Color.RED);
                // The true argument reschedules on every press, even if alarms are already set, so
                // they pick up the new setting straight away.
                WakefulIntentService.scheduleAlarms(new AlarmListener(), RegistrationActivity.this, true);
            }
        });

        termsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Started without a result code, unlike the terms link on the details screen.
                Intent myIntent = new Intent(RegistrationActivity.this, TermsActivity.class);
                startActivity(myIntent);
            }
        });
    }

}
