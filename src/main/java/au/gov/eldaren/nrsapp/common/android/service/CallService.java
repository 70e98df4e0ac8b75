/*
 * Runs one relay call at a time over an XMPP connection held by the shared SmackConnectionManager.
 * Start intents are passed to a background HandlerThread, where onHandleIntent asks for
 * connection-state changes, sends packets, stores the selected address or hangs up. Three
 * broadcast receivers, limited to the call's category, handle the rest. On state changes they send
 * the start-call IQ and flush queued messages, incoming chat messages are either answered with the
 * location or passed to the UI Messenger, and location fixes are geocoded and reported to the
 * operator. Messages that cannot yet reach the operator or the UI wait in two lists. A CONNECT
 * intent with the server extra sets the call fields, queues and receivers that the other paths
 * read.
 */
package au.gov.eldaren.nrsapp.common.android.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import au.gov.eldaren.nrsapp.common.android.R;
import au.gov.eldaren.nrsapp.common.android.jabber.HangupIQ;
import au.gov.eldaren.nrsapp.common.android.jabber.SetPositionIQ;
import au.gov.eldaren.nrsapp.common.android.jabber.StartCallIQ;
import au.gov.eldaren.nrsapp.common.android.location.LocationFormatUtils;
import au.gov.eldaren.nrsapp.common.android.location.LocationReceiver;
import au.gov.eldaren.nrsapp.common.android.model.ChatMessage;
import au.gov.eldaren.nrsapp.common.android.util.SmackConnectionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.jivesoftware.smack.packet.Packet;

/**
 * Clients either start it with intents or bind through LocalBinder and call its public methods
 * directly. Bound calls run on the caller's thread, intent actions on the HandlerThread, and
 * receiver callbacks on the main thread.
 */
public class CallService extends Service {

    private static final String TAG = "CallService";
    private static final String DEBUG_TAG = "CallService";

    /**
     * Used as the name of the HandlerThread created in onCreate.
     */
    public static final String SERVICE_THREAD_NAME =
            "au.gov.eldaren.nrsapp.common.android.service.CallService";

    /**
     * The updatedStatus receiver listens for this action and reads the new state from the int
     * extra "new_state".
     */
    public static final String ACTION_XMPP_CONNECTION_CHANGED =
            "au.gov.eldaren.nrsapp.common.android.action.CONNECTION_CHANGED";

    /**
     * Action for starting connection.
     */
    public static final String ACTION_CONNECT =
            "au.gov.eldaren.nrsapp.common.android.action.CONNECT";

    /**
     * Action for receiving incoming messages.
     */
    public static final String ACTION_INCOMING_MESSAGE =
            "au.gov.eldaren.nrsapp.common.android.action.INCOMING_MESSAGE";

    /**
     * Action for sending location data.
     */
    public static final String ACTION_SEND_ADDRESS =
            "au.gov.eldaren.nrsapp.common.android.action.SEND_ADDRESS";

    /**
     * Action for sending a message.
     */
    private static final String ACTION_SEND =
            "au.gov.eldaren.nrsapp.common.android.action.SEND";

    /**
     * Action for ending the call.
     */
    public static final String ACTION_HANGUP =
            "au.gov.eldaren.nrsapp.common.android.action.HANGUP";

    /**
     * Extra for the required server.
     */
    public static final String EXTRA_SERVER = "call_service_server";

    /**
     * Extra for the operator instance.
     */
    public static final String EXTRA_OPERATOR = "call_service_operator";

    /**
     * Each receiver's filter names this category, so a broadcast carrying any other category does
     * not match. It is also passed to SmackConnectionManager and the location alarm service.
     */
    public static final String EXTRA_CATEGORY = "call_service_category";

    /**
     * Extra for the phone number to call from.
     */
    public static final String EXTRA_PHONE = "chat_service_phone";

    /**
     * Extra for the name of the user.
     */
    public static final String EXTRA_NAME = "chat_service_name";

    /**
     * Extra for the initial message to send to the operator.
     */
    public static final String EXTRA_INITIAL_MESSAGE = "chat_service_initial_message";

    /**
     * Extra for the service code.
     */
    public static final String EXTRA_SERVICE_CODE = "service_code";

    /**
     * Extra for the detailed message (need more info) to send to the operator.
     */
    public static final String EXTRA_INITIAL_MESSAGE_DETAIL = "chat_service_initial_message_detail";

    /**
     * Only EXTRA_ADDRESS (a parcelable Address) and EXTRA_ACCURACY (a string) are read, on both
     * the CONNECT and SEND_ADDRESS paths.
     */
    public static final String EXTRA_ACCURACY = "accuracy";
    public static final String EXTRA_ADDRESS_STRING = "addressString";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_ACCURACY_GPS = "accuracyGPS";
    public static final String EXTRA_ADDRESS_STRING_GPS = "addressStringGPS";
    public static final String EXTRA_ADDRESS_GPS = "addressGPS";

    /**
     * Extra that identifies if this is an emergency call.
     */
    public static final String EXTRA_IS_EMERGENCY = "chat_service_is_emergency";

    /**
     * Extra that identifies if this call should send the initial message.
     */
    public static final String EXTRA_SEND_INITIAL_MESSAGE = "chat_service_send_initial_message";

    /**
     * Boolean extra on a CONNECT intent; when true the service requests state 1 instead of
     * starting a new call.
     */
    public static final String EXTRA_DISCONNECT = "disconnect";

    /**
     * When an incoming intent carries a Messenger under this key, it becomes the UI target and
     * queued UI messages are flushed to it.
     */
    public static final String EXTRA_MESSENGER = "messenger";

    /**
     * Text passed to SmackConnectionManager; when absent or empty, onStartCommand substitutes a
     * fixed default.
     */
    public static final String EXTRA_INITIATE_MESSAGE = "initiateMessage";



    /**
     * Handler for service requests.
     */
    private static volatile ServiceHandler sServiceHandler;

    /**
     * Looper for servicing requests.
     */
    private static volatile Looper sServiceLooper;

    /**
     * Manages the XMPP connection state and functionality.
     */
    private static SmackConnectionManager sConnectionManager;

    /**
     * The same binder is returned from every onBind, so bound clients reach this instance through
     * LocalBinder.getService.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * The id of the chat thread.
     */
    private String mChatThreadId;

    /**
     * The current username.
     */
    private String mUser;

    /**
     * The emergency service.
     */
    private String mService;

    /**
     * The server.
     */
    private String mServer;

    /**
     * The operator.
     */
    private String mOperator;

    /**
     * The phone number.
     */
    private String mPhone;

    /**
     * The user's name.
     */
    private String mName;

    /**
     * The initial message to send.
     */
    private String mInitialMessage;

    /**
     * A detailed message to send.
     */
    private String mInitialMessageDetail;

    /**
     * An operator message with exactly this body is answered with the selected location and is not
     * shown in the UI.
     */
    public static final String FETCH_LOCATION = "(:map)";

    /**
     * The location the user chose, set from CONNECT or SEND_ADDRESS extras and formatted by
     * getSelectedAddress.
     */
    private String mAccuracy;
    private String mAddressString;
    private Address mAddress;
    /**
     * Built from the latest location broadcast: saveLocation fills these, and saveAddress replaces
     * the address and text once geocoding finds an address.
     */
    private String mAccuracyGPS;
    private String mAddressStringGPS;
    private Address mAddressGPS;

    /**
     * The UI's Messenger. While it is null, UI messages wait in mUIMessageQueue. State 1 and
     * setIncomingMessenger(null) clear it.
     */
    private Messenger incomingMessageHandler;
    /**
     * Last state received in a connection-changed broadcast, returned by getState.
     */
    private int mState;
    private boolean mIsEmergency;
    private boolean mSendInitialMessage;
    /**
     * Messages for the operator that could not be sent while forwardToUI was true. It is flushed
     * on state 8, replaced with a new list at each call start, and null before the first one.
     */
    private List<ChatMessage> mOuboundMessageQueue;
    /**
     * UI bundles held while no Messenger is set or a send failed. Newer messages are added behind
     * these, so the UI receives them in order.
     */
    private List<Bundle> mUIMessageQueue;

    private String mCategory;

    private String mInitiateMessage;



    /**
     * Receives chat messages broadcast under ACTION_INCOMING_MESSAGE for this category.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("au.gov.eldaren.nrsapp.model.extra.ChatMessage")) {
                ChatMessage chatMessage =
                        intent.getExtras().getParcelable(
                                "au.gov.eldaren.nrsapp.model.extra.ChatMessage");
                // The FETCH_LOCATION request is answered instead of being displayed. Any other
                // message has its whole extras bundle handed to the UI path.
                if (chatMessage.body.equals(CallService.FETCH_LOCATION)) {
                    respondWithCurrentLocation();
                } else {
                    forwardUIMessage(intent.getExtras());
                }
            }

        }
    };


    /**
     * Receives location fixes, including those requested by respondWithCurrentLocation.
     */
    BroadcastReceiver locationReceiver = new LocationReceiver() {

        @Override
        public void newLocation(Context context, android.location.Location location) {
            // A missing fix, or a latitude or longitude of exactly zero, is reported as unknown
            // text instead of being geocoded.
            if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
                sendMessageToOperator("(caller location is unknown)", false);

            } else {
                saveLocation(location);
            }
        }

    };

    BroadcastReceiver updatedStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (!intent.getAction().equals(ACTION_XMPP_CONNECTION_CHANGED))
                return;

            // If the extra is missing, the state is taken as 1.
            int s = intent.getIntExtra("new_state", 1);
            Log.d(DEBUG_TAG,"Connection Changed to :" + s);
            mState = s;
            switch(s) {
                // On state 3 the device vibrates briefly, the start-call IQ goes out, and the
                // connection's user id is stored as the sender of later ChatMessages.
                case 3:
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrate for 50 milliseconds
                    v.vibrate(50);

                    sendStartCallIQ();

                    // If no manager exists yet, one is fetched with four arguments, without the
                    // initiate message that onHandleIntent passes.
                    if (sConnectionManager == null) {
                        sConnectionManager = SmackConnectionManager.getInstance(getApplicationContext(),mServer,mOperator,mCategory);
                    }
                    if(sConnectionManager != null && sConnectionManager.getConnection() != null) {
                        mUser = sConnectionManager.getConnection().getUser();
                    }
                    Log.d(DEBUG_TAG,"mUser :"+mUser);
                    break;
                // Dropping the Messenger makes later UI messages queue until a new one is
                // supplied.
                case 1:
                    incomingMessageHandler = null;
                    break;
                // State 7 is answered by requesting state 1.
                case 7:
                    if (sConnectionManager != null) {
                        sConnectionManager.xmppRequestStateChange(1);
                    }
                    break;
                // Held outbound messages are flushed first, then the initial message is sent if
                // the CONNECT intent asked for it. The same empty-text check is used when building
                // the start-call IQ.
                case 8: {
                    Log.d(DEBUG_TAG,"onROConnected");
                    processOutboundQueuedMessages();

                    if (mSendInitialMessage && !mInitialMessage.isEmpty()) {
                        sendInitialMessages();
                    }
                    break;
                }
            }
        }
    };


    /**
     * Handler that receives messages from the thread
     */
    private final class ServiceHandler extends Handler {
        /**
         * Each start intent runs on the worker thread in arrival order, with its startId carried
         * in arg1.
         */
        public ServiceHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent)msg.obj, msg.arg1);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Log.d(DEBUG_TAG, "onStartCommand:");

        // A null intent comes from the system restarting this sticky service. Below API 9 a
        // CONNECT intent is started again; on later versions nothing happens.
        if (intent==null){

            // Service was restarted without an intent; on old API levels reconnect explicitly
            if(Build.VERSION.SDK_INT<9){


                Intent i = new Intent(ACTION_CONNECT);
                this.startService(i);

                return START_STICKY;
            }
            else{
                return START_STICKY;
            }
        }

        Log.e(DEBUG_TAG,"action:"+intent.getAction());
        // A Messenger in the intent is adopted before anything else, so queued UI messages reach
        // it right away on the main thread.
        if (intent.hasExtra(EXTRA_MESSENGER)) {
            incomingMessageHandler = (Messenger) intent.getParcelableExtra(EXTRA_MESSENGER);
            processQueuedUIMessages();
        }

        // Only the CONNECT intent that starts a call carries its settings: it sets all of these
        // fields, a missing extra becoming an empty string, and registers the receivers. HANGUP,
        // SEND_ADDRESS and disconnect intents leave them as they are.
        if (intent.hasExtra(EXTRA_SERVER)) {
        mServer = intent.getStringExtra(this.EXTRA_SERVER);
        if (mServer == null) {
            mServer = "";
        }

        mOperator =  intent.getStringExtra(this.EXTRA_OPERATOR);
        if (mOperator == null) {
            mOperator = "";
        }

        mCategory = intent.getStringExtra(this.EXTRA_CATEGORY);
        if (mCategory == null) {
            mCategory = "";
        }

        mPhone = intent.getStringExtra(this.EXTRA_PHONE);
        if (mPhone == null) {
            mPhone = "";
        }

        mName = intent.getStringExtra(this.EXTRA_NAME);
        if (mName == null) {
            mName = "";
        }

        mInitialMessage =  intent.getStringExtra(this.EXTRA_INITIAL_MESSAGE);
        if (mInitialMessage == null) {
            mInitialMessage = "";
        }

        mInitialMessageDetail = intent.getStringExtra(this.EXTRA_INITIAL_MESSAGE_DETAIL);
        if (mInitialMessageDetail == null) {
            mInitialMessageDetail = "";
        }

        mInitiateMessage = intent.getStringExtra(this.EXTRA_INITIATE_MESSAGE);
        if(mInitiateMessage == null || mInitiateMessage.contentEquals("") ){
            mInitiateMessage = "App: OpenMi Connect\n Platform: Android";
        }

        mIsEmergency = intent.getBooleanExtra(this.EXTRA_IS_EMERGENCY, false);
        mSendInitialMessage = intent.getBooleanExtra(this.EXTRA_SEND_INITIAL_MESSAGE, false);
        // A missing service code becomes the string "-1", which is what the start-call IQ then
        // carries.
        mService = String.valueOf(intent.getIntExtra(EXTRA_SERVICE_CODE, -1));
        // The address in the CONNECT intent is the initial selected location, used until
        // SEND_ADDRESS replaces it.
        mAddress = intent.getParcelableExtra(EXTRA_ADDRESS);
        mAccuracy = intent.getStringExtra(EXTRA_ACCURACY);

        Log.d(DEBUG_TAG,"server:"+mServer);
        Log.d(DEBUG_TAG,"operator:"+mOperator);
        Log.d(DEBUG_TAG,"phone:"+mPhone);
        Log.d(DEBUG_TAG,"name:"+mName);
        Log.d(DEBUG_TAG,"initial message:"+mInitialMessage);
        Log.d(DEBUG_TAG,"initial message detail:"+mInitialMessageDetail);
        Log.d(DEBUG_TAG,"initiate message: "+ mInitiateMessage);
        Log.d(DEBUG_TAG,"is emegency:"+mIsEmergency);
        Log.d(DEBUG_TAG,"send Initial Message:"+mSendInitialMessage);

        IntentFilter locationFilter = new IntentFilter();
        locationFilter.addAction("com.everybodyallthetime.android.ACTION_NEW_LOCATION");

        // Each receiver only gets broadcasts that match this call's category.
        locationFilter.addCategory(mCategory);
        registerAppReceiver(locationReceiver,locationFilter);

        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction(ACTION_INCOMING_MESSAGE);
        messageFilter.addCategory(mCategory);

        registerAppReceiver(messageReceiver,messageFilter);

        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction(ACTION_XMPP_CONNECTION_CHANGED);
        updateFilter.addCategory(mCategory);
        registerAppReceiver(updatedStatus, updateFilter);
        }

        // The intent is handed to the worker thread after the fields above are set, so
        // onHandleIntent reads this call's values. START_STICKY makes the system restart the
        // service with a null intent.
        Message msg = sServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        sServiceHandler.sendMessage(msg);
        Log.d(DEBUG_TAG, "CallService started!");
        return START_STICKY;
    }

    /**
     * On API 33 and later, RECEIVER_NOT_EXPORTED limits these receivers to broadcasts from this
     * app; older versions register without the flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Lets bound clients set the UI target. A non-null Messenger flushes queued UI messages on the
     * caller's thread.
     */
    public void setIncomingMessenger(Messenger messenger) {
        if (messenger != null) {
            this.incomingMessageHandler = messenger;
            processQueuedUIMessages();
        } else {
            this.incomingMessageHandler = null;
        }
    }

    protected void onHandleIntent(Intent intent, int startId) {
        Log.d(DEBUG_TAG,"onHandleIntent");
        // The manager is created on first use, with the server, operator, category and initiate
        // message from the latest CONNECT intent.
        if (sConnectionManager == null) {
            sConnectionManager = SmackConnectionManager.getInstance(getApplicationContext(),mServer,mOperator,mCategory,mInitiateMessage);
        }

        String action = intent.getAction();
        // A CONNECT without the disconnect flag starts a new call. It makes a random UUID thread
        // id that every IQ and chat message then carries, resets both queues, and requests state
        // 3.
        if (action.equals(ACTION_CONNECT)) {
            boolean disconnect = intent.getBooleanExtra(EXTRA_DISCONNECT, false);
            if (disconnect)  {
                Log.d(DEBUG_TAG,"SmackConnectionManager.DISCONNECTED!");
                sConnectionManager.xmppRequestStateChange(1);
            } else {
                mChatThreadId = UUID.randomUUID().toString();
                mUIMessageQueue = new ArrayList<Bundle>();
                mOuboundMessageQueue = new ArrayList<ChatMessage>();
                sConnectionManager.xmppRequestStateChange(3);
            }
        } else if (action.equals(ACTION_SEND)) {
            // The parcelled message is sent as is, with no state check and no copy to the UI.
            ChatMessage message = intent.getParcelableExtra(
                    "au.gov.eldaren.nrsapp.model.extra.ChatMessage");
            if (message != null) {
                sConnectionManager.send(message.createPacket());
            }
        } else if (action.equals(ACTION_SEND_ADDRESS)) {
            // The location the user selected during the call, given when the operator asks.
            mAddress = intent.getParcelableExtra(EXTRA_ADDRESS);
            mAccuracy = intent.getStringExtra(EXTRA_ACCURACY);
        } else if (action.equals(ACTION_HANGUP)) {
            hangup();

        }
    }
    /**
     * Reports state 1 while no manager exists.
     */
    public int getConnectionStatus() {
        return sConnectionManager == null ? 1 : sConnectionManager.getConnectionStatus();
    }

    /**
     * The packet is dropped without notice when there is no manager or it is not connected.
     */
    public void sendPacket(Packet packet) {
        if (sConnectionManager != null && sConnectionManager.isConnected()) {
            sConnectionManager.send(packet);
        }
    }

    /**
     * The copy for the UI uses the same bundle key as incoming messages, so the UI shows sent and
     * received text alike. When not connected, nothing is sent and nothing is queued.
     */
    public void sendMessage(ChatMessage message, boolean forwardToUI){
        if (sConnectionManager != null && sConnectionManager.isConnected()) {
            sendPacket(message.createPacket());
            if (forwardToUI) {
                Bundle msgBundle = new Bundle();
                msgBundle.putParcelable("au.gov.eldaren.nrsapp.model.extra.ChatMessage", message);
                forwardUIMessage(msgBundle);
            }
        }
    }

    /**
     * The message is sent in state 8 or 3. Otherwise it is queued only when forwardToUI is true
     * and a call has started, and dropped in every other case. A true result means the message was
     * handed to sendMessage, which still checks isConnected.
     */
    public boolean sendMessageToOperator(String messageBody, boolean forwardToUI) {
        ChatMessage message = new ChatMessage(mUser, mOperator, messageBody,
                System.currentTimeMillis(), mChatThreadId,
                false);
        if (sConnectionManager != null &&
                ((sConnectionManager.getConnectionStatus() == 8)
                    || (sConnectionManager.getConnectionStatus() == 3) )) {
            sendMessage(message, forwardToUI);
            return true;
        } else {
            if (forwardToUI && mOuboundMessageQueue != null) {
                mOuboundMessageQueue.add(message);
            }
            return false;
        }
    }

    /**
     * A critical message is sent in state 3 or 8, a non-critical one only in state 8. For example,
     * in state 3 a non-critical message with forwardToUI true is queued and the call returns
     * false.
     */
    public boolean sendMessageToOperator(String messageBody, boolean forwardToUI,
                                         boolean critical) {
        ChatMessage message = new ChatMessage(mUser, mOperator, messageBody,
                System.currentTimeMillis(), mChatThreadId,
                false);

        if (sConnectionManager != null &&
                (critical && (
                        (sConnectionManager.getConnectionStatus() == 8)
                                || (sConnectionManager.getConnectionStatus() == 3)) ) ) {

            sendMessage(message, forwardToUI);
            return true;
        } else if (sConnectionManager != null &&
                sConnectionManager.getConnectionStatus() == 8 ) {
            sendMessage(message, forwardToUI);
            return true;
        }  else {
            if (forwardToUI && mOuboundMessageQueue != null) {
                mOuboundMessageQueue.add(message);
            }
            return false;
        }
    }

    /**
     * Sent on state 3, using the fields from the last CONNECT intent. The call type and emergency
     * flag follow mIsEmergency. Platform is the build product plus the release version, user agent
     * is the hardware name, username is ANDROID_ID, and locale is only the default locale's
     * country code.
     */
    @SuppressLint("NewApi")
    private void sendStartCallIQ() {

        StartCallIQ siq = new StartCallIQ();
        siq.setTo(mOperator);
        siq.setEmergencyService(mService);
        if (mIsEmergency) {
            siq.setCallType("Emergency");
            siq.setEmergency(true);
        } else {
            siq.setCallType("Connect");
            siq.setEmergency(false);
        }
        siq.setThread(mChatThreadId);
        String product =  android.os.Build.PRODUCT;
        String revision =  android.os.Build.VERSION.RELEASE;
        siq.setPlatform(product + " "  + revision);
        String hardware = android.os.Build.HARDWARE;
        siq.setUserAgent(hardware);

        String iid = Settings.Secure.getString(getApplicationContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        siq.setUsername(iid);
        siq.setClientType("Android");
        siq.setPhoneNumber(mPhone);
        siq.setName(mName);

        // The initial message goes in the IQ only when requested and non-empty, the same check
        // state 8 uses before sending it as chat.
        if (mSendInitialMessage && !mInitialMessage.isEmpty()) {
            siq.setMsg(mInitialMessage);
        }

        Locale current = Locale.getDefault();
        String countryCode =  current.getCountry();
        siq.setLocale(countryCode);
        sendPacket(siq);
    }

    /**
     * Only country, admin area and locality are sent, not coordinates, tagged with the current
     * thread id.
     */
    public void sendPositionIQ(Address address) {
        SetPositionIQ spiq = new SetPositionIQ();
        spiq.setTo(mOperator);
        spiq.setThread(mChatThreadId);
        spiq.setCountry(address.getCountryName());
        spiq.setState(address.getAdminArea());
        spiq.setCity(address.getLocality());
        sendPacket(spiq);
    }

    /**
     * This method runs after onHandleIntent has created the manager. When not connected it
     * requests state 1. Otherwise it sends a HangupIQ for this thread and makes no state change
     * itself.
     */
    private void hangup() {
        Log.e(DEBUG_TAG,"hangup");
        if (!sConnectionManager.isConnected()) {
            //if we haven't actually connected, do standard disconnect logic
            sConnectionManager.xmppRequestStateChange(1);
        } else {
            HangupIQ hiq = new HangupIQ();
            hiq.setThread(mChatThreadId);
            hiq.setTo(mOperator);
            sendPacket(hiq);
        }
    }

    /**
     * The message goes to the UI as well and is queued if it cannot be sent now. The queue flush
     * after it passes any held messages to sendMessage.
     */
    private void sendInitialMessagesDetail() {
        sendMessageToOperator(mInitialMessageDetail, true);
        processOutboundQueuedMessages();
    }

    private void sendInitialMessages(){
        sendMessageToOperator(mInitialMessage, true);
        processOutboundQueuedMessages();
    }

    /**
     * The user's name is followed by a localized request string, and the text is not shown in the
     * UI.
     */
    private void sendRequestServiceMessage(){
        sendMessageToOperator(mName + " " + getString(R.string.request), false);
    }


    /**
     * A null address sends nothing. Otherwise the localized label, the formatted address and the
     * coordinates with accuracy in parentheses are sent and also shown in the UI.
     */
    public void sendAddress(Address address, String accuracy) {
        if (address != null) {
            sendMessageToOperator(getString(R.string.current_location)
                    + " "
                    + LocationFormatUtils.formatAddress(address, false)
                    + " ("
                    + LocationFormatUtils.formatLatLng(address
                            .getLatitude(), address
                            .getLongitude(),
                            LocationFormatUtils
                                    .formatAccuracy(
                                            accuracy,
                                            this) + ")"), true);
        }

    }

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.
        HandlerThread thread = new HandlerThread(SERVICE_THREAD_NAME);
        // The handler must exist before onStartCommand runs, because every start intent is posted
        // to it.
        thread.start();
        sServiceLooper = thread.getLooper();
        sServiceHandler = new ServiceHandler(sServiceLooper);
    }

    /**
     * Each held message is resent with forwardToUI true, then the list is cleared whether or not
     * sendMessage delivered it. The list must already exist, which a CONNECT intent ensures.
     */
    public void processOutboundQueuedMessages() {
        Log.d(DEBUG_TAG,"processOutboundQueuedMessages");
        for (ChatMessage message: mOuboundMessageQueue) {
            sendMessage(message, true);
        }
        mOuboundMessageQueue.clear();
    }


    /**
     * The selected location is sent now. The location alarm service is then started for this
     * category, and its fix comes back through locationReceiver as a second looked-up message.
     */
    public void respondWithCurrentLocation() {
        String message = getSelectedAddress();
        sendMessageToOperator(message, false);
       LocationAlarmService.startLocationService(CallService.this, mCategory, false,  10000);
    }

    /**
     * Without an address, the result is "(caller has not selected a location)". With one, it is
     * "(selected: <address>;<coordinates with accuracy>)".
     */
    private String getSelectedAddress() {
        String message = "(caller has not selected a location)";
        if (mAddress != null) {
            String latLng = LocationFormatUtils.formatLatLng(mAddress.getLatitude(),
                    mAddress.getLongitude(), LocationFormatUtils.formatAccuracy(mAccuracy,
                            getApplicationContext()));
            message = "(selected: " + LocationFormatUtils.formatAddress(mAddress, false) + ";" + latLng + ")";
        }
        return message;
    }

    private void forwardUIMessage(Bundle msgBundle) {
        boolean sendSuccessful;
        // A message goes straight to the UI only when a Messenger is set and the queue is empty or
        // fully flushed. Otherwise it is added behind the queued ones, so order is kept. Before
        // the first call there is no queue and it is dropped.
        if (incomingMessageHandler == null ||
                (mUIMessageQueue.size() > 0 && !processQueuedUIMessages())) {
            sendSuccessful = false;
        } else {
            sendSuccessful = sendMessageToUI(msgBundle);
        }
        if (!sendSuccessful && mUIMessageQueue != null) {
            // queue the message as we couldn't send it successfully to the UI
            synchronized(mUIMessageQueue) {
                Log.d(DEBUG_TAG,"added to queue");
                mUIMessageQueue.add(msgBundle);
            }
        }
    }

    /**
     * Queued bundles are sent in order and each one is removed once sent, stopping at the first
     * failure. For example, with three queued and the second failing, the first is removed, two
     * remain, and the result is false. The result is true when the queue was empty.
     */
    public boolean processQueuedUIMessages() {
        boolean success = true;
        if (hasQueuedUIMessages()) {
            Log.d(DEBUG_TAG,"processQueuedUIMessages");
            for(Iterator<Bundle> i = mUIMessageQueue.iterator(); i.hasNext() && success; ) {
                success = sendMessageToUI(i.next());
                if (success) {
                    i.remove();
                }
            }
        }

        return success;
    }

    /**
     * A new Message carries the bundle as data. The result is false when there is no Messenger or
     * the send throws RemoteException.
     */
    private boolean sendMessageToUI(Bundle msgBundle) {
        boolean success = false;
        Message message = new Message();
        message.setData(msgBundle);
        try {
            if (incomingMessageHandler != null) {
                incomingMessageHandler.send(message);
                success = true;
            }
        } catch (RemoteException e) {

        }
        return success;
    }





    /**
     * Called by the system to notify a Service that it is no longer used and is being removed.  Do not call
     * this method directly.
     */
    @Override
    public void onDestroy() {
        // Receivers are unregistered only when a manager exists. The manager is asked for state 1
        // and the static reference is cleared, so the next instance creates a new one.
        if(sConnectionManager != null ){
            unregisterReceiver(messageReceiver);
            unregisterReceiver(updatedStatus);
            unregisterReceiver(locationReceiver);
            messageReceiver = null;
            updatedStatus = null;
            sConnectionManager.xmppRequestStateChange(1);
            sConnectionManager = null;
        }
        // Quitting the looper ends the worker thread and discards any start intents still waiting.
        sServiceLooper.quit();
        super.onDestroy();
        Log.i(DEBUG_TAG, "MainService onDestroy(): service destroyed");
    }

    /**
     * Gives same-process clients direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        public CallService getService() {
            return CallService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public int getState() {
        return mState;
    }

    /**
     * False both before the first call, when there is no queue, and when the queue is empty.
     */
    public boolean hasQueuedUIMessages() {
        return mUIMessageQueue != null && mUIMessageQueue.size() > 0;
    }




    /**
     * Runs on the main thread after geocoding. A found address replaces the stored GPS address and
     * text. A null address keeps the "(address lookup failed)" text from saveLocation. Either way
     * the text is sent to the operator without a UI copy.
     */
    private void saveAddress(Address address) {
        if (address != null) {
            mAddressGPS = address;
            mAddressStringGPS  = "(looked up: " +
                    LocationFormatUtils.formatAddress(address, false) + ";"   +
                    LocationFormatUtils.formatLatLng(address.getLatitude(),
                            address.getLongitude(), LocationFormatUtils.formatAccuracy(String.valueOf(mAccuracyGPS), this) + ")");

        }
        Log.d(DEBUG_TAG,"saveAddress:"+mAddressStringGPS);
        sendMessageToOperator(mAddressStringGPS, false);
    }

    /**
     * The coordinates and accuracy are stored, and the lookup-failed text is built first so it is
     * ready if geocoding finds nothing.
     */
    private void saveLocation(Location location) {
        mAddressGPS = new Address(Locale.getDefault());
        mAddressGPS.setLatitude(location.getLatitude());
        mAddressGPS.setLongitude(location.getLongitude());
        mAccuracyGPS = Float.toString(location.getAccuracy());
        mAddressStringGPS = "(looked up: (address lookup failed);" +
                LocationFormatUtils.formatLatLng(location.getLatitude(),
                        location.getLongitude(), LocationFormatUtils.formatAccuracy(String.valueOf(location.getAccuracy()), this));
        Log.d(DEBUG_TAG,"saveLocation:"+mAddressStringGPS);
        // Exactly one message results from each fix: it is sent right away when no Geocoder is
        // available, or later by saveAddress.
        if (!Geocoder.isPresent()) {
            sendMessageToOperator(mAddressStringGPS, false);
        } else {
            GetAddressByLocationTask task = new GetAddressByLocationTask(this);
            task.execute(location);
        }
    }

    /**
     * Geocoding runs on a background thread, and the result returns to the main thread through
     * onPostExecute.
     */
    protected class GetAddressByLocationTask extends AsyncTask<Location, Void, Address> {

        Context localContext;

        public GetAddressByLocationTask(Context context) {
            super();
            localContext = context;
        }

        @Override
        protected Address doInBackground(Location... params) {
            Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());

            Location location = params[0];

            List<Address> addresses = null;

            // Retrieve the one address matching the input criteria
            try {
                // At most one result is requested. Any exception, or an empty list, leads to a
                // null result and the lookup-failed text.
                addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
            } catch (Exception e) {
            }

            if (addresses != null && addresses.size() > 0) {

                return addresses.get(0);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            saveAddress(address);
        }
    }

}
