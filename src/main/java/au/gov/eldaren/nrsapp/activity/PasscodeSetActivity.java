/*
 * Shows the passcode-set confirmation layout. Its OK button finishes with RESULT_OK, and
 * PasscodeActivity finishes itself as soon as this screen returns.
 */
package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import au.gov.eldaren.nrsapp.R;

public class PasscodeSetActivity extends Activity {

    @SuppressWarnings("unused")
    private static final String TAG = "PasscodeSetActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_passcode_set);

		((Button)findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_OK);
				finish();
			}
		});

	}
}
