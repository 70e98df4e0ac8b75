/*
 * Loads terms.html from the app's assets into the layout's WebView. Each of the two buttons sets a
 * result and then finishes, so the caller sees the choice in onActivityResult.
 */
package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import au.gov.eldaren.nrsapp.R;

/**
 * Shows the bundled terms page. Accept returns RESULT_OK; Cancel and Back return RESULT_CANCELED.
 */
public class TermsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_show_terms);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/terms.html");

		findViewById(R.id.acceptButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result must be set before finish for the caller to receive it.
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
