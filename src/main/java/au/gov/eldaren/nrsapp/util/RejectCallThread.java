package au.gov.eldaren.nrsapp.util;

import android.content.Context;
import android.util.Log;

import au.gov.eldaren.nrsapp.common.android.util.Constants;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * Rejects an incoming call: connects to the XMPP server anonymously, as SmackConnectionManager
 * does, tells the caller at the given address that the call is rejected, and disconnects.
 */
public class RejectCallThread extends Thread {

	private static final String TAG = "RejectCallThread";

	private final String mServer;
	private final String mSendTo;
	private final String mChatId;

	public RejectCallThread(Context ctx, String sendTo, String chatId) {
		mServer = PreferenceUtils.getServer(ctx);
		mSendTo = sendTo;
		mChatId = chatId;
	}

	@Override
	public void run() {
		XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration(mServer, Constants.SERVER_PORT));
		try {
			connection.connect();
			connection.loginAnonymously();
			Message reject = new Message(mSendTo, Message.Type.chat);
			reject.setBody(mChatId + " rejected your call");
			connection.sendPacket(reject);
		} catch (Exception e) {
			Log.e(TAG, "Rejecting the call failed", e);
		} finally {
			if (connection.isConnected())
				connection.disconnect();
		}
	}
}
