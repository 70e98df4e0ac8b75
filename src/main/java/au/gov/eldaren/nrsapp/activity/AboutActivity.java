package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.os.Bundle;

import au.gov.eldaren.nrsapp.fragment.AboutFragment;

/**
 * Shows the same content as AboutFragment: the app's name and version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new AboutFragment()).commit();
		}
	}
}
