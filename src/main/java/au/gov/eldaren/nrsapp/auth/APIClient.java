/*
 * Sends HTTP requests to a fixed host, or to a base URL supplied by the caller, and each call runs
 * as a Runnable on a new Thread, so every public method returns at once. POST bodies are JSON
 * text, and GET calls return the body as a string. Most tasks only log the reply. The VRS config
 * and default-settings tasks save parsed results to preferences through PreferenceUtils. The
 * availability task reports to a Callback, and the default-config task posts a Runnable once it
 * finishes. Exceptions are caught inside each task, so callers never receive them directly.
 */
package au.gov.eldaren.nrsapp.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import au.gov.eldaren.nrsapp.model.Config;
import au.gov.eldaren.nrsapp.model.Day;
import au.gov.eldaren.nrsapp.model.UserDefaults;
import au.gov.eldaren.nrsapp.model.UserSettings;
import au.gov.eldaren.nrsapp.model.VRSAvailability;
import au.gov.eldaren.nrsapp.util.Callback;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API Client. This class handles all the API calls.
 *
 */
public class APIClient {

    public static final String TAG = "APIClient";

    /**
     * Each endpoint constant below starts with "/" and is appended directly to this host.
     */
    public static final String HOST_URL = "http://appservice.example";

    public static final String REGISTER_PUSH_METHOD = "/RegisterPushUser";
    public static final String REGISTER_METHOD = "/RegisterUserTWIR";
    public static final String LOGIN_METHOD = "/LoginAppUser";
    public static final String LOGOUT_METHOD = "/LogoutUserTWIR";
    public static final String FORGOTTEN_PASSWORD_METHOD = "/ForgottenPassword";
    public static final String TEST_GCM_METHOD = "/GCMTest";
    public static final String UPDATE_METHOD = "/UpdatePersonTWIR";
    public static final String RECORD_CALL_DURATION_METHOD = "/RecordCallDurationTWIR";

    public static final String VRS_HOURS_METHOD = "config.json";
    public static final String VRS_AVAILABILITY_METHOD = "vrs-availability.json";

    /**
     * These names are the exact keys read from the "days" JSON object, and they become the keys of
     * the saved map.
     */
    public static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    /**
     * Writes the JSON as the request body and returns the response body; BasicResponseHandler
     * throws HttpResponseException for any status of 300 or above, so the caller sees only
     * successful bodies.
     */
    public static String makePostRequest(String url, JSONObject data) throws Exception {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        StringEntity se = new StringEntity(data.toString());
        Log.i("ExceptedAPIClient",data.toString());
        // Reading a StringEntity to log it does not consume it, because the entity is repeatable,
        // so the same body is still sent afterwards.
        Log.i("Recevied: APIClient", EntityUtils.toString(se));
        httpPost.setHeader("content-type", "text/plain; charset=utf-8");
        httpPost.setEntity(se);
        Log.i("httpostAPIClient",httpPost.toString() );
        BasicResponseHandler reponseHandler = new BasicResponseHandler();
        String resp = client.execute(httpPost, reponseHandler);
        Log.i("Response: APIClient", resp);

        return resp;
    }

    /**
     * Unlike the POST helper, this returns the body whatever the HTTP status, so an error page
     * comes back as an ordinary string.
     */
    public static String makeGetRequest(String url) throws IOException {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);

        BasicResponseHandler responseHandler = new BasicResponseHandler();
        HttpResponse response = client.execute(get);

        return EntityUtils.toString(response.getEntity());
    }


    /**
     * Converts a map of maps into nested JSON; for example {"user": {"name": "a"}} becomes
     * {"user":{"name":"a"}}. Any value that is not a Map<String,String> fails with
     * ClassCastException.
     */
    @SuppressWarnings("rawtypes")
    private static JSONObject getJsonObjectFromMap(Map params) throws JSONException {
        // iterator used to loop through all the parameters
        Iterator iter = params.entrySet().iterator();

        // Stores JSON
        JSONObject holder = new JSONObject();

        // While there is another entry
        while (iter.hasNext()) {
            // gets an entry in the params
            @SuppressWarnings("unchecked")
            Map.Entry<String, Map<String, String>> pairs = (Map.Entry<String, Map<String, String>>)iter.next();

            // creates a key for Map
            String key = pairs.getKey();

            // Create a new map
            Map m = pairs.getValue();

            // object for storing Json
            JSONObject data = new JSONObject();

            // gets the value
            Iterator iter2 = m.entrySet().iterator();
            while (iter2.hasNext()) {
                Map.Entry<String,String> pairs2 = (Map.Entry<String,String>)iter2
                        .next();
                data.put(pairs2.getKey(), pairs2.getValue());
            }

            // puts the nested object under its key
            holder.put(key, data);
        }
        return holder;
    }

    /**
     * Fire-and-forget: the reply is only logged, and failures are only printed.
     */
    public static void registerUserTWIR(JSONObject params) {
        new Thread(new RegisterUserTWIR(HOST_URL + REGISTER_METHOD, params)).start();
    }

    public static void updateUserTWIR(JSONObject params, Context context) {
        new Thread(new UpdateUserTWIR(HOST_URL + UPDATE_METHOD, params,context)).start();
    }

    /**
     * Both values are placed in the path unchanged; userId "42" and message "hi" give HOST_URL +
     * "/GCMTest/42/hi".
     */
    public static void testGCMMessaging(String userId, String message) {
        new Thread(new SendTestMessageTWIR(userId, message)).start();
    }
    /**
     * hostUrl should not end with "/", because the method constant already starts with one.
     */
    public static void recordDurationTWIR(String date, String username, String callerUsername, String hostUrl)
    {
    	new Thread(new RecordDurationTWIR(date,username,callerUsername,hostUrl)).start();
    }
    public static void forgottenPasswordTWIR(String email) {
        new Thread(new ForgottenPasswordTWIR(email)).start();
    }

    private static class RegisterUserTWIR implements Runnable {

        public static final String TAG = "RegisterUserTWIR";

        private final String url;
        private final JSONObject jsonObject;

        RegisterUserTWIR(String url, JSONObject jsonObject) {
            this.url = url;
            this.jsonObject = jsonObject;
        }

        @Override
        public void run() {
            try {
                String result = makePostRequest(url, jsonObject);
                Log.i("RegisterUserTWIR", result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    private static class UpdateUserTWIR implements Runnable {

        public static final String TAG = "UpdateUserTWIR";

        private final String url;
        private final JSONObject jsonObject;
        private Context mContext;

        UpdateUserTWIR(String url, JSONObject jsonObject, Context context) {
            this.url = url;
            this.jsonObject = jsonObject;
            this.mContext = context;
        }

        @Override
        public void run() {
            try {
            	// Gives this fresh worker thread a Looper; each task runs on its own new Thread,
            	// so prepare is called only once per thread.
            	Looper.prepare();
                String result = makePostRequest(url, jsonObject);
                Log.i("UpdateUserTWIR", result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Posts a call record with status "Rejected" in which the start, answer and end fields all
     * carry the same date value.
     */
    private static class RecordDurationTWIR implements Runnable {

        public static final String TAG = "RegisterUserTWIR";

        private final String date;
        private final String username;
        private final String hostUrl;
        private final String callerUsername;
        

        RecordDurationTWIR(String date, String username, String callerUsername, String hostUrl) {
            this.date = date;
            this.username = username;
            this.hostUrl = hostUrl;
            this.callerUsername = callerUsername;
        }

        @Override
        public void run() {
            try {
                String url = hostUrl + RECORD_CALL_DURATION_METHOD;
            	JSONObject obj = new JSONObject();
            	obj.put("CallStatus", "Rejected");
            	obj.put("StartDate", date);
            	obj.put("AnswerDate", date);
            	obj.put("EndDate", date); 
            	obj.put("XMPPusername", callerUsername); 
            	obj.put("Receiver_Chatid", username);

                String result = makePostRequest(url, obj);
                Log.i("RegisterUserTWIR", result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    private static class SendTestMessageTWIR implements Runnable {

        public static final String TAG = "SendTestMessageTWIR";

        private final String url;

        /**
         * The URL is fixed when the task is built, so run only performs the GET.
         */
        SendTestMessageTWIR(String userId, String message) {
            this.url = APIClient.HOST_URL + APIClient.TEST_GCM_METHOD + "/" + userId + "/" + message;
        }

        @Override
        public void run() {
            try {
                String result = makeGetRequest(url);
                Log.i("SendTestMessageTWIR", result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private static class ForgottenPasswordTWIR implements Runnable {

        public static final String TAG = "ForgottenPasswordTWIR";

        private final String url;

        /**
         * forgottenPasswordTWIR passes an email here, so the request goes to HOST_URL +
         * "/ForgottenPassword/" followed by that email.
         */
        ForgottenPasswordTWIR(String username) {
            this.url = APIClient.HOST_URL + APIClient.FORGOTTEN_PASSWORD_METHOD + "/" + username;
        }

        @Override
        public void run() {
            try {
                String result = makeGetRequest(url);
                Log.i("ForgottenPasswordTWIR", result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *  A background task to load default config from server.
     */
    private static class LoadDefaultConfigTask implements Runnable {
        public static final String TAG = "LoadDefaultConfigTask";
        private static final String url = APIClient.HOST_URL + "/UserDefaults";

        private final Context context;
        private final Runnable callback;
        private final Handler handler;

        public LoadDefaultConfigTask(Context context, Runnable callback) {
            this.context = context;
            this.callback = callback;
            // A Handler made with no Looper argument binds to the constructing thread's Looper;
            // loadDefaultConfig must be called from a thread that has one, or this constructor
            // throws.
            handler = new Handler();
        }

        @Override
        public void run() {
            try {
                Log.d(TAG, "start loading default config: " + url);
                String result = makeGetRequest(url);
                Log.d(TAG, "server response: " + result);
                // The body may be a quoted JSON string: "{\"a\":1}" first becomes "{"a":1}" and is
                // then cut to {"a":1}. If there is no "{", the substring call throws and the catch
                // below handles it.
                result = result.replace("\\\"", "\"");
                result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
                Log.d(TAG, "response: " + result);
                UserDefaults distDefaults = new Gson().fromJson(result, UserDefaults.class);
                // Settings are saved only when parsing succeeds; otherwise the stored profile
                // stays as it was.
                if (distDefaults != null) {
                    // Re-mapping user default config to UserSettings config.
                    UserSettings settings = new UserSettings(distDefaults.getSettings());
                    PreferenceUtils.setProfile(context, new Gson().toJson(settings));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after both success and failure, so the callback cannot tell them apart; it runs
            // on the Looper captured in the constructor.
            if (callback != null) handler.post(callback);
        }
    }

    public static void loadDefaultConfig(Context context, Runnable callback) {
        new Thread(new LoadDefaultConfigTask(context, callback)).start();
    }

    private static class GetVRSConfig implements Runnable {
        public static final String TAG = "GetVRSConfig";

        private final String url;
        private Context mContext;

        GetVRSConfig(Context context,String baseUrl) {
            // A null base falls back to the default host path; a non-null base must end with "/".
            if(baseUrl!=null)
            {
                this.url = baseUrl + VRS_HOURS_METHOD;
            }
            else {
                this.url = APIClient.HOST_URL + "/vrsconfig/config.json";
            }
            mContext = context;

        }

        @Override
        public void run() {
            try {
            	Looper.prepare();
                String response = makeGetRequest(url).toString();

                Config videoHours = new Config();
                JSONObject result = null;

                try {
                    // root
                    result = new JSONObject(response);
                    Log.i(TAG, result.toString());

                    // Expects config.vrs.availability in the response; a missing level throws
                    // JSONException, which the inner catch handles, so nothing is saved.
                    JSONObject availability = result.getJSONObject("config").getJSONObject("vrs").getJSONObject("availability");

                    videoHours.setTimeZone(availability.getString("timezone"));

                    HashMap<String, Day> daysHour = new HashMap<String, Day>();


                    // All seven days must be present, because any missing day throws and skips the
                    // save below.
                    for (int i = 0; i < DAYS.length; i++) {
                        JSONObject dayObject = availability.getJSONObject("days").getJSONObject(DAYS[i]);
                        Day day = new Day(dayObject);
                        daysHour.put(DAYS[i], day);
                    }

                    videoHours.setDay(daysHour);

                    // Reached only when the timezone and every day parsed, so stored hours are
                    // never partial.
                    PreferenceUtils.setVideoHours(mContext, videoHours);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private static class GetVRSAvailability implements Runnable {
        public static final String TAG = "GetVRSAvailability";

        private final String url;
        private Callback<VRSAvailability> callback;

        GetVRSAvailability(String baseUrl, Callback<VRSAvailability> callback) {
            if(baseUrl!=null)
            {
                this.url = baseUrl + VRS_AVAILABILITY_METHOD;
            }
            else {
                // The fallback adds "/vrsconfig/" itself, because the availability constant has no
                // leading slash.
                this.url = APIClient.HOST_URL + "/vrsconfig/" + APIClient.VRS_AVAILABILITY_METHOD;
            }

            this.callback = callback;
        }

        @Override
        public void run() {
            String response = "";
            try {
            	Looper.prepare();
            	response  = makeGetRequest(url);
            	Log.i(TAG, "result = " + response);
            	VRSAvailability availability = null;
            	Gson gson = new Gson();
            	try {
            	// Malformed JSON leaves availability null, and Gson also yields null for an empty
            	// body; both cases lead to onFailure with a fixed message.
            	availability = gson.fromJson(response, VRSAvailability.class);
                }
                catch (JsonSyntaxException e) {
                	e.printStackTrace();
                }
            	if(availability != null)
            	{
            		if(callback != null)
            		{
            			// Callbacks run directly on this background thread, not on the UI thread.
            			callback.onSuccess(availability);
            		}
            	}
            	else if(callback != null)
                {
                	callback.onFailure("Failed to fetch available skype operators.");
                }
            	Log.i(TAG, response);
            } catch (IOException e) {
                e.printStackTrace();
 
                if(callback != null)
                {
                	callback.onFailure(e.getMessage());
                }
            }
        }
    }

    /**
     * A null url selects the default host's config path.
     */
    public static void loadVRSConfig(Context context,String url) {
        new Thread(new GetVRSConfig(context,url)).start();
    }

    public static void loadVRSAvailability(String url, Callback<VRSAvailability> callback) {
        new Thread(new GetVRSAvailability(url, callback)).start();
    }
}
