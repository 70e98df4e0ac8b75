/*
 * Sends HTTP GET requests and form-encoded POST requests that carry username and password
 * credentials, where the password is a salted SHA-256 hash. Each perform call creates a new
 * DefaultHttpClient and attaches credentials from getAuthentication. It then sends the request to
 * the host, port and scheme parsed from the given URL. hashPassword is static and builds the
 * password on its own.
 */
package au.gov.eldaren.nrsapp.fcm;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;

public class NotificationServerClient {
	private static final String TAG = "NotificationServerClient";
	

	public static final String PUSH_SERVER_HOST = "https://push.example";
	public static final String PUSH_SERVER_PATH = "/EIPRUtilService.svc";

	public static final String LOCATION_UPDATE_URL = "/devicelocationupdate";
	public static final String UNREGISTER_URL = "/devicepushderegister";
	protected static final String REGISTER_PATH = "/devicepushregister";

	public static final String PUSH_POST_TEST = "/pushposttest";
	
	private static final String user = "USERNAME_PLACEHOLDER";
	private static final String pass = "PASSWORD_PLACEHOLDER";
	private static final String saltyBiscuit = "PLACEHOLDER=";

    /**
     * The credentials match any host and any port (-1). If SHA-256 is unavailable this returns
     * null, so the client gets no credentials. If UTF-8 is unsupported the hash stays empty, so
     * the password sent is empty.
     */
    private CredentialsProvider getAuthentication() {
    	String hashPassword= "";
		try {
			hashPassword = hashPassword(pass, saltyBiscuit);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	// trim removes the line break that Base64.DEFAULT adds to the end of the encoded hash.
    	UsernamePasswordCredentials usernamePasswordCredentials = new UsernamePasswordCredentials(user,hashPassword.trim());
    	CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
			 
    	AuthScope authScope = new AuthScope(AuthScope.ANY_HOST, -1);
    	credentialsProvider.setCredentials(authScope , usernamePasswordCredentials);
    	return credentialsProvider;
    }

    public HttpResponse performSignedGet(String urlString, List<NameValuePair> params) throws ClientProtocolException, MalformedURLException, IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		client.setCredentialsProvider(getAuthentication());
		String param = URLEncodedUtils.format(params, "utf-8");
		HttpGet httpget = new HttpGet(urlString+"/?"+param);
		URL url = new URL(urlString);
		// url.getPort() returns -1 when the URL names no port, and HttpHost then uses the scheme's
		// default port.
		HttpHost targetHost = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());
		return client.execute(targetHost, httpget);
	}

	public HttpResponse performSignedPost(String urlString, List<NameValuePair> params) throws ClientProtocolException, MalformedURLException, IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		client.setCredentialsProvider(getAuthentication());
		HttpPost httpPost = new HttpPost(urlString);
        // The params go in a form-urlencoded UTF-8 body, not in the query string.
        httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		URL url = new URL(urlString);
		HttpHost targetHost = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());
		return client.execute(targetHost, httpPost);
	}

	/**
	 * Hashes a password with a Base64-encoded salt using SHA-256 and returns the Base64 result.
	 */
	public static String hashPassword(final String password, final String base64salt) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// update feeds in the password bytes, then digest adds the decoded salt bytes and
		// finishes. The hash therefore covers the password followed by the salt.
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(password.getBytes("UTF-8"));
		byte[] bytes = md.digest(Base64.decode(base64salt.getBytes("UTF-8"), Base64.DEFAULT));
		String hashedPassword = Base64.encodeToString(bytes, Base64.DEFAULT);
		return hashedPassword;
	}	
}
