/*
 * Keeps one shared XMPP session with a relay operator and tracks it as an int status, broadcasting
 * every change inside the app under a category. Callers get the instance through getInstance,
 * which also overwrites the static server, operator, category and opening-message settings, then
 * drive it with xmppRequestStateChange. That method picks stop, start or cleanupConnection from
 * the pair of current and requested states. Connecting tries plain XMPP and falls back to BOSH,
 * then logs in anonymously, adds chat and ping listeners, announces presence, subscribes to the
 * operator and sends the opening message. Incoming chat messages move the status to
 * CONNECTED_TO_RO or HUNGUP and are rebroadcast to the app.
 */
package au.gov.eldaren.nrsapp.common.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import au.gov.eldaren.nrsapp.common.android.jabber.PingIQ;
import au.gov.eldaren.nrsapp.common.android.model.ChatMessage;
import au.gov.eldaren.nrsapp.common.android.service.CallService;

import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.BOSHConnection;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ChatStateManager;

/**
 * Added as the ConnectionListener of each new connection; its callbacks only log and never touch
 * mStatus.
 */
public class SmackConnectionManager implements ConnectionListener{

	private static final String TAG = "SmackConnectionManager";

	/**
	 * Element names of message extensions that FromPacketListener looks for.
	 */
	private static final String EL_HANGUP = "hangup";

	private static final String EXT_XFER_RELAY_OFFICER = "transferred-to-relay-officer";

	/** Not connected. */
	public static final int DISCONNECTED = 1;

	/** XMPP connection is being established. */
	public static final int CONNECTING = 2;

	/** XMPP connection is established and logged in. */ 
	public static final int CONNECTED = 3;

	/** The connection is being shut down. */
	public static final int DISCONNECTING = 4;

	/** Waiting before connecting. */ 
	public static final int WAITING_TO_CONNECT = 5;

	/** No network available, waiting for network. */
	public static final int NO_NETWORK = 6;

	/**
	 * Call is complete; a hangup has been received.
	 */
	public static final int HUNGUP = 7;

	/**
	 * Connected to a relay officer.
	 */
	public static final int CONNECTED_TO_RO = 8;
	
	/**
	 * Connection timed out
	 */
	public static final int TIMED_OUT = 9;
	
	/*
	 * Intent extras used when the connection status is broadcast
	 */
	public static final String OLD_STATE = "old_state";
	/**
	 * Int extras of the CONNECTION_CHANGED broadcast sent by broadcastStatus.
	 */
	public static final String NEW_STATE = "new_state";

	/*
	 * How long to wait for the disconnection thread to finish
	 */
	public static final int DISCON_TIMEOUT = (5 * 1000); // ms * s

	/**
	 * Used to check connectivity, send broadcasts and start CallService. On the shared instance
	 * this is the context from the first getInstance call; later calls ignore theirs.
	 */
	private Context mContext;

	private static SmackConnectionManager sConnectionManager = null;
	/**
	 * These settings are static, so every getInstance call replaces them, and the next connection
	 * attempt uses whatever was passed last.
	 */
	private static String mServer = null;
	private static String mOperator = null;

	private static String mInitiateMessage = null;

	/**
	 * Added as the intent category of every status and message broadcast.
	 */
	private static String mCategory = null;



	/**
	 * Kept so cleanupConnection can remove it from the connection.
	 */
	PacketListener mFromPacketListener = null;

	/**
	 * Changed only through updateStatus, so every change is broadcast.
	 */
	private int mStatus = DISCONNECTED;

	private Connection mConnection = null;

	/**
	 * Reset on each new connection so CallService is told to hang up at most once per connection.
	 */
	private boolean mHangupSent = false;

	/**
	 * The ctx is used only when the shared instance is first created. This variant always sets the
	 * same fixed opening message.
	 */
	public static synchronized  SmackConnectionManager getInstance(Context ctx, String server, String operator, String category){

		if (sConnectionManager == null ){ 
			sConnectionManager = new SmackConnectionManager(ctx);
		}

		SmackConnectionManager.mServer = server;
		SmackConnectionManager.mOperator = operator;
		SmackConnectionManager.mCategory = category;
		SmackConnectionManager.mInitiateMessage="App: OpenMi Connect\n Platform: Android";

		Log.d(TAG, "Server is:" + mServer);
		Log.d(TAG, "Operator is:" + mOperator);
		
		return sConnectionManager;
	}

	/**
	 * Same as the other getInstance, but the caller supplies the opening message sent once a
	 * connection is set up.
	 */
	public static synchronized  SmackConnectionManager getInstance(Context ctx, String server, String operator,String category,String initiateMessage ){

		if (sConnectionManager == null ){ 
			sConnectionManager = new SmackConnectionManager(ctx);
		}

		SmackConnectionManager.mServer = server;
		SmackConnectionManager.mOperator = operator;
		SmackConnectionManager.mCategory = category;
		SmackConnectionManager.mInitiateMessage=initiateMessage;
		Log.d(TAG, "Server is:" + mServer);
		Log.d(TAG, "Operator is:" + mOperator);

		return sConnectionManager;
	}

	
	public Connection getConnection() {
		return mConnection;
	}
	
	/**
	 * Public, so an instance can also be built apart from the shared one, though it still reads
	 * the same static settings.
	 */
	public SmackConnectionManager(Context context){
		mContext = context;
	}

	/**
	 * Accepts only NO_NETWORK, WAITING_TO_CONNECT and CONNECTED; any other value throws. For
	 * CONNECTED the status is not set here; initConnection sets it according to how the attempt
	 * ends.
	 */
	private void start(int requestedStatus){

		Log.d(TAG, "start" + requestedStatus);

		switch(requestedStatus){
		case NO_NETWORK:
		case WAITING_TO_CONNECT:
			updateStatus(requestedStatus);
			break;
			/* To connect to remote end */
		case CONNECTED:
			initConnection();	
			break;
		default:
			throw new IllegalStateException("xmppMgr start() Invalid State: " + requestedStatus);				
		}
	}

	/**
	 * A full stop always broadcasts DISCONNECTING and then DISCONNECTED around the cleanup.
	 */
	private void stop(){
		Log.d(TAG, "stop");
		updateStatus(DISCONNECTING);
		cleanupConnection();
		updateStatus(DISCONNECTED);
	}

	/**
	 * Ends in NO_NETWORK when no network is active, TIMED_OUT when BOSH fails, or CONNECTED
	 * through onConnectionEstablished. CONNECTING is broadcast before any socket work starts.
	 */
	private void initConnection(){
		Log.d(TAG, "initConnection");

		Connection connection = null;
		String task = Thread.currentThread().getName();
		ConnectivityManager cm = null;

		cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so both cases count as no
		// network.
		if (info == null || !info.isAvailable()){
			Log.e(TAG, "initConnection: connection request, but no network available");
			// update the status...
			updateStatus(NO_NETWORK);

			return;
		}

		updateStatus(CONNECTING);

		if (mConnection == null || !mConnection.isConnected()){

			/* Create the connection object */
			try {

				connection = createNewXMPPConnection(mServer);
				connection.connect();
				Log.d(TAG,"isConnected() :"+connection.isConnected());

				if (connection.isConnected()) {

					connection.addConnectionListener(this);

					// A login failure returns here with a final status of DISCONNECTED, not
					// TIMED_OUT, because stop broadcasts DISCONNECTING and then DISCONNECTED right
					// after.
					try {
						connection.loginAnonymously();
					} catch (Exception e) {
						updateStatus(TIMED_OUT);
						stop();
						Log.e(TAG, "Exception Login in Anonymously :", e);
						return;
					}
					Log.d(TAG, "Connected to " + connection.getHost());
					Log.d(TAG, "Logged in as " + connection.getUser());
				}
			} catch (XMPPException e) {
				// A connect exception falls back to BOSH below.
				Log.e(TAG, "Exception creating new XMPP Connection", e);
				connection = null;
			} 

			
			// BOSH is tried when no plain XMPP connection could be made, and logs in anonymously
			// the same way. If BOSH fails too, the status becomes TIMED_OUT.
			if (connection == null || !connection.isConnected()) {
				/* No XMPP connection; fall back to BOSH. */
				try {

					connection = createNewBOSHConnection(mServer); 
					connection.connect();
					connection.addConnectionListener(this);
					connection.loginAnonymously();

				} catch (XMPPException e) {
					// Only an XMPPException is caught here; anything else thrown during the BOSH
					// attempt reaches the caller.
					updateStatus(TIMED_OUT);
					Log.e(TAG, "Exception creating new BOSH Connection", e);
					return;
				}	
			}
		}

		// Non-null here only when one of the two attempts above produced a connection.
		if (connection != null) {	
			/* Connection-specific details */
			onConnectionEstablished(connection);
		}
	}


	/**
	 * Order matters: the listeners are added, then the status becomes CONNECTED before any
	 * presence is sent, because send only transmits when isConnected sees CONNECTED or
	 * CONNECTED_TO_RO. If listener setup throws, the method returns with mConnection set but the
	 * status still CONNECTING.
	 */
	private void onConnectionEstablished(Connection connection) {
		Log.d(TAG, "onConnectionEstablished");
		mConnection = connection;
		mHangupSent = false;
		try {

			ChatStateManager csmanager = ChatStateManager
					.getInstance(mConnection);

			MessageTypeFilter mtf = new MessageTypeFilter(Message.Type.chat);
			mFromPacketListener = new FromPacketListener();
			// Only chat messages reach the listener, which reads every packet as a Message.
			mConnection
			.addPacketListener(mFromPacketListener, mtf);

			// Pings from the server are parsed as PingIQ and answered.
			ProviderManager.getInstance().addIQProvider("ping", PingIQ.NAMESPACE, PingIQ.class);
			// Pings are answered through send, so they get no reply until the status is CONNECTED
			// or CONNECTED_TO_RO.
			mConnection.addPacketListener(new PingPacketListener(), new PacketTypeFilter(PingIQ.class));

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		updateStatus(CONNECTED);

		this.send(new Presence(Presence.Type.available));

		/*
		 * Subscribe to the operator's presence.
		 */
		Presence response = new Presence(Presence.Type.subscribe);
		 // Sent through send, which stamps the logged-in user as sender.
		 response.setTo(SmackConnectionManager.mOperator);
		 this.send(response);

		// The opening message goes straight to the connection, bypassing the isConnected check and
		// the sender stamping in send.
		final String welcome = SmackConnectionManager.mInitiateMessage;
		Message welcomeMsg = new Message(SmackConnectionManager.mOperator,
				Message.Type.chat);

		welcomeMsg.setBody(welcome);
		if (connection != null)
			connection.sendPacket(welcomeMsg);

	}

	/**
	 * Requires a non-null mConnection, because getUser is called before the connected check.
	 * Returns false and sends nothing unless isConnected is true.
	 */
	public boolean send(Packet packet){
		packet.setFrom(mConnection.getUser());
		if (isConnected())
		{
			mConnection.sendPacket(packet);
			return true;
		}
		return false;
	}

	/**
	 * True only when a connection exists, reports itself connected, and the tracked status is
	 * CONNECTED or CONNECTED_TO_RO; a live socket during CONNECTING still gives false.
	 */
	public boolean isConnected() {
		if(mConnection != null &&
				(mConnection.isConnected() &&
						(mStatus == CONNECTED || mStatus == CONNECTED_TO_RO) ) ){
			return true ;
		}
		return false;
	}

	/**
	 * Plain XMPP on Constants.SERVER_PORT (5222).
	 */
	private static Connection createNewXMPPConnection(String server) throws XMPPException {
		ConnectionConfiguration xcc = new ConnectionConfiguration(server,Constants.SERVER_PORT);
		Connection connection = new XMPPConnection(xcc);
		return connection;
	}
	
	private static Connection createNewBOSHConnection(String server) throws XMPPException {
		// BOSH on port 7070 at /http-bind/, with security mode enabled and SASL authentication
		// turned off; the login that follows is anonymous.
		BOSHConfiguration xbcc = new BOSHConfiguration(false, server, 7070, "/http-bind/", server);
		xbcc.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		xbcc.setSASLAuthenticationEnabled(false);
		BOSHConnection connection = new BOSHConnection(xbcc);
		return connection;
	}
	/**
	 * After xmppDisconnect, mConnection may already be null, either set by the disconnect thread
	 * or dropped after the join timed out. The listener reference is cleared in every case.
	 */
	private void cleanupConnection() {

		if (mConnection != null) {
			if (mConnection.isConnected()) {
				this.xmppDisconnect(mConnection);
			}

			/*
			 * The disconnect is done in a separate thread and may
			 * have set the connection to null already.
			 */
			if (mConnection != null) {
				if (mFromPacketListener != null) {
						mConnection.removePacketListener(mFromPacketListener);
				}
			}
		}
		mFromPacketListener = null;

	}

	public int getConnectionStatus() {
		return mStatus;
	}
	/**
	 * Note - when we request disconnection via this method, we do NOT
	 * update state here. */
	private void xmppDisconnect(Connection connection) {

		/**
		 * A Runnable to disconnect the current xmpp connection, for use by a
		 * Thread.
		 */
		class DisconnectRunnable implements Runnable {
			/**
			 * The disconnect thread clears mConnection only when disconnect returns normally; on
			 * an exception the reference is left for the caller to handle.
			 */
			private Connection con;

			public DisconnectRunnable(Connection connection) {
				this.con = connection;
			}

			public void run() {
				if (con.isConnected()) {
					Log.i(TAG, "disconnectING xmpp connection");
					float t = System.currentTimeMillis();
					try {
						con.disconnect();
						mConnection = null;
					} catch (Exception e) {
						Log.i(TAG, "xmpp disconnect failed: " + e);
					}
					Log.i(TAG, "disconnected xmpp connection. Took: "
							+ (System.currentTimeMillis() - t) / 1000 + " s");
				}
			}
		}

		/* Disconnect in a separate thread to avoid blocking on this thread. */
		Thread disconnectThread = new Thread(new DisconnectRunnable(connection),
				"xmpp-disconnector");
		// Daemon, so a hung disconnect does not keep the process alive.
		disconnectThread.setDaemon(true);
		disconnectThread.start();

		/*
		 * Wait for the DISCON_TIMEOUT interval for that thread to finish.
		 * Beyond that, assume it hung up somehow.
		 */
		try {
			// Waits at most DISCON_TIMEOUT (5000 ms). An interrupt simply ends the wait early and
			// falls through to the isAlive check.
			disconnectThread.join(DISCON_TIMEOUT);
		} catch (InterruptedException ignored) {
		}

		/*
		 * If the thread is still running, drop our reference to the
		 * connection.
		 */
		if (disconnectThread.isAlive()) {
			Log.i(TAG, disconnectThread.getName() +
					" was still alive: connection will be set to null");
			mConnection = null;
		}
	}
	/**
	 * Chooses an action from the current and requested status. For example, old NO_NETWORK with a
	 * request for WAITING_TO_CONNECT cleans up and connects at once. Old CONNECTING with a request
	 * for NO_NETWORK throws, because that branch does not list CONNECTING. DISCONNECTING is
	 * rejected in every branch except the stop branch.
	 */
	public void xmppRequestStateChange(int newStatus) {
		int oldStatus = getConnectionStatus();

		switch(newStatus){
		// DISCONNECTED and HUNGUP stop whatever the current status is, broadcasting DISCONNECTING
		// and DISCONNECTED.
		case DISCONNECTED:
		case HUNGUP:
			stop();
			break;
		case WAITING_TO_CONNECT:
			switch(oldStatus){
			case WAITING_TO_CONNECT:
				break;
			case DISCONNECTED:
			case HUNGUP:
				Log.d(TAG, "HUNGUP");
				stop();
				start(WAITING_TO_CONNECT);
				break;
			case CONNECTED:
			case CONNECTED_TO_RO:
				stop();
				start(WAITING_TO_CONNECT);
				break;
			// Here a request to wait leads straight to a connection attempt.
			case NO_NETWORK:
			case TIMED_OUT:
				cleanupConnection();
				start(CONNECTED);
				break;
			default:
				throw new IllegalStateException("xmppRequestStateChange() xmppRequestStateChangeunexpected current state when moving to waiting: " + oldStatus);
			}
			break;
		case NO_NETWORK:
			switch(oldStatus){
			case CONNECTED:
			case CONNECTED_TO_RO:
				stop();
				start(NO_NETWORK);
				break;
			case NO_NETWORK:
				/* If network requested again, ignore */
				break;
			case DISCONNECTED:
			case HUNGUP:
				start(NO_NETWORK);
				break;
			// Cleans up without a status change, so the status stays WAITING_TO_CONNECT.
			case WAITING_TO_CONNECT:
				cleanupConnection();
				break;
			default:
				throw new IllegalStateException("xmppRequestStateChange() xmppRequestStateChangeunexpected current state when moving to waiting: " + oldStatus);
			}
			break;
		case CONNECTED:
			switch(oldStatus){
			case CONNECTED:
			case CONNECTED_TO_RO:
				/* already connected, nothing to do */
				break;
			case DISCONNECTED:
			case CONNECTING:
			case HUNGUP:
			case NO_NETWORK:
			case WAITING_TO_CONNECT:
			case TIMED_OUT:
				cleanupConnection();
				start(CONNECTED);
				break;
			default:
				throw new IllegalStateException("xmppRequestStateChange() unexpected current state when moving to connected: " + oldStatus);
			}
			break;
		default:
			// An unknown value such as 42 makes statusAsString throw first, so the caller gets an
			// IllegalStateException with no message.
			throw new IllegalStateException("xmppRequestStateChange() invalid state to switch to: " + statusAsString(newStatus));
		}
	}
	/**
	 * Maps each of the nine states (1 to 9) to a label; any other value throws instead of
	 * returning.
	 */
	public static String statusAsString(int status) {
		String s = "";

		switch (status) {
		case CONNECTED:
			s = "Connected";
			break;
		case CONNECTING:
			s = "Connecting";
			break;
		case DISCONNECTING:
			s = "Disconnecting";
			break;
		case DISCONNECTED:
			s = "Disconnected";
			break;
		case WAITING_TO_CONNECT:
			s = "Waiting to connect";
			break;
		case NO_NETWORK:
			s = "Waiting for network";
			break;
		case HUNGUP:
			s = "Hungup";
			break;
		case CONNECTED_TO_RO:
			s = "Connected to RO";
			break;
		case TIMED_OUT:
			s = "Connection timed out";
			break;
		default:
			Log.d(TAG, "invalid connection state");
			throw new IllegalStateException();
		}
		return s;
	}

	public String statusString() {
		return statusAsString(mStatus);
	}

	/**
	 * Broadcasts only on a real change; requesting the current status again sends nothing.
	 */
	private void updateStatus(int status) {
		int oldStatus = mStatus;
		if (status != oldStatus) {
			mStatus = status;

			broadcastStatus(mContext, oldStatus, status);
		}
	}

	/**
	 * Static, but it reads the static mCategory set by the last getInstance call. setPackage keeps
	 * the broadcast inside this app.
	 */
	public static void broadcastStatus(Context ctx, int oldStatus, int newStatus) {
		Intent intent = new Intent( "au.gov.eldaren.nrsapp.common.android.action.CONNECTION_CHANGED");
		intent.putExtra(OLD_STATE, oldStatus);
		intent.putExtra(NEW_STATE, newStatus);
		Log.d(TAG,"mCategory:"+mCategory);
		intent.addCategory(mCategory);
		intent.setPackage(ctx.getPackageName());
		ctx.sendBroadcast(intent);
	}

	/**
	 * A new listener is made per connection. Each chat message is handled in order: status update,
	 * then the extension scan, then the hangup handling, then a rebroadcast when the message has a
	 * body.
	 */
	class FromPacketListener implements PacketListener {

		/**
		 * Once set, the flag stays true for the life of this listener, which means the current
		 * connection.
		 */
		boolean mTransferredToRO;

		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			/* A chat message with a body means we are talking to the relay officer. */

			if (message.getBody() != null) {
				updateStatus(CONNECTED_TO_RO);
			}

			// The flag is read before the extension loop, so a transfer extension affects status
			// only from the next message on. The exception is a message that also has a body,
			// which sets CONNECTED_TO_RO above anyway.
			if (mTransferredToRO)
				updateStatus(CONNECTED_TO_RO);

			boolean hangupReceived = false;


			for (PacketExtension ext : message.getExtensions()) {
				if (ext.getElementName().equals(EXT_XFER_RELAY_OFFICER ))
					mTransferredToRO = true;
				if (ext.getElementName().equals(EL_HANGUP)) {
					hangupReceived = true;
				}
			}

			// Only the first hangup on a connection starts CallService with the HANGUP action.
			// Later ones just set HUNGUP, which broadcasts only if the status had changed since.
			if (hangupReceived) {
				if (!mHangupSent) {
					/*
					 * Tell the call service to hang up
					 */
					Intent outgoingCallIntent = new Intent(mContext, CallService.class);
					outgoingCallIntent.setAction("au.gov.eldaren.nrsapp.common.android.action.HANGUP");
					
					mContext.getApplicationContext().startService(outgoingCallIntent);
					
					mHangupSent = true;
					updateStatus(HUNGUP);
				}
				else {
					updateStatus(HUNGUP);
				}
			}

			/*
			 * Broadcast the incoming message to be handled elsewhere.
			 */
			if (message.getBody() != null) {
				// The message is passed on as a ChatMessage extra under the same category as the
				// status broadcasts.
				Intent notifyMessageIntent = new Intent("au.gov.eldaren.nrsapp.common.android.action.INCOMING_MESSAGE");
				notifyMessageIntent.putExtra("au.gov.eldaren.nrsapp.model.extra.ChatMessage", ChatMessage.fromPacket(message));
				notifyMessageIntent.addCategory(mCategory);
				notifyMessageIntent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(notifyMessageIntent);
			}
		}
	}

	/*
	 * Implement ConnectionListener to be aware of reconnects etc.
	 */
	@Override
	public void connectionClosed() {
		// Reconnection events are logged only; mStatus is not updated by any of these callbacks.
		Log.e(TAG,"connectionClosed");
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.e(TAG,"connectionClosedOnError");
	}

	@Override
	public void reconnectingIn(int seconds) {
		Log.e(TAG,"reconnectingIn");
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.e(TAG,"reconnectionFailed");
	}

	@Override
	public void reconnectionSuccessful() {
		Log.e(TAG,"reconnectionSuccessful");
	}

	/*
	 * Answers ping requests with a result IQ.
	 */
	public class PingPacketListener implements PacketListener {


		/**
		 * Answers with a RESULT that has the sender and receiver swapped and the same packet ID,
		 * so the server can match the reply to its ping.
		 */
		public  void processPacket(Packet packet)  {

			PingIQ response = new PingIQ();

			response.setType(IQ.Type.RESULT);
			response.setTo(packet.getFrom());
			response.setFrom(packet.getTo());
			response.setPacketID(packet.getPacketID());
			send(response);
		}
	}

}
