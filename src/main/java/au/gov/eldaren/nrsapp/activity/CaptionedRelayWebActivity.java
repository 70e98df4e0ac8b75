/*
 * Shows the captioned relay web page in a WebView. After the page loads, it calls the page's
 * scrollAnchor script with an anchor chosen by the stored auth flag. logIntoWebViewOnPageFinished
 * instead fills and submits the page's login form from the stored profile. Both methods install a
 * WebViewClient, and setWebViewClient replaces the previous one, so only the client set last
 * reacts when a page finishes.
 */
package au.gov.eldaren.nrsapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptionedRelayWebActivity extends Activity {
	
	public static final String TAG = "CaptionedRelayWebActivity";
	private String mUsername;
	private String mPassword;
	/**
	 * Fixed address of the page loaded in onCreate.
	 */
	private static final String sUrl = "https://captioned-relay.nrscall.gov.au/index2.asp";
	
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
	    setContentView(R.layout.captioned_relay_web);
	    getActionBar().setTitle("Captioned relay");
		getActionBar().setHomeButtonEnabled(true);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setIcon(R.drawable.empty);
		
	    WebView webview = (WebView) findViewById(R.id.captionedRelayWebView);
	    webview.loadUrl(sUrl);
	    
	    // The registered anchor is used when the stored auth flag is set, the unregistered one
	    // otherwise.
	    if (PreferenceUtils.getAuthStatus(this))
	    {
	    	navigateToAnchorInWebView(webview, "MakeACallRegistered");
	    }
	    else
	    {
	    	navigateToAnchorInWebView(webview, "MakeACallUnregistered");
	    }
	}
	
	/**
	 * Parse the users logon details out of the profile json
	 * they are then inserted into the login username and
	 * password fields on the captioned relay web page
	 * 
	 * @param view The webview to perform the login on
	 */
	public void logIntoWebViewOnPageFinished(WebView view)
	{
	    // Username and password come from data.owndata Phone and Password in the stored login
	    // response. They are kept in fields that the page-finished callback reads; if parsing
	    // fails, the trace is printed and no client is installed.
	    String profile = PreferenceUtils.getProfile(this);
	    try 
	    {
	    	JSONObject json = new JSONObject(profile);
	    	mUsername = json.getJSONObject("data").getJSONObject("owndata").getString("Phone");
	    	mPassword = json.getJSONObject("data").getJSONObject("owndata").getString("Password");
		    // JavaScript must be enabled for the javascript: URL below to run.
		    view.getSettings().setJavaScriptEnabled(true);
		    view.setWebViewClient(new WebViewClient() {
			    @Override
			    public void onPageFinished(WebView view, String url) {
			        // Values are quoted as JavaScript string literals so they cannot break out of the script
			        view.loadUrl("javascript:document.getElementById('username').value = "+ JSONObject.quote(mUsername)+
			        		";document.getElementById('password').value="+ JSONObject.quote(mPassword)+
			        		"; document.getElementById('login').click();");
			    }
			});
		} 
	    catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void navigateToAnchorInWebView(WebView view, final String anchor)
	{
	    // Enables JavaScript so the javascript: URL can call the page's scrollAnchor function.
	    view.getSettings().setJavaScriptEnabled(true);
	    view.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onPageFinished(WebView view, String url) {
		        // Runs after each page load, passing the anchor text as written into the script.
		        view.loadUrl("javascript:scrollAnchor(" + anchor+ ");");
		    }
		});
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if(item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
