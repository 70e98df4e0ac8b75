/*
 * Stand-in for Smack 3's org.jivesoftware.smack.BOSHConnection (smack-bosh), which no public
 * registry serves for Smack 3. Written from its only caller, SmackConnectionManager: an XMPP
 * connection over BOSH (XEP-0124/0206) that hands the HTTP binding to the served jbosh client
 * (org.igniterealtime.jbosh) and parses the stanzas with Smack's own PacketParserUtils.
 */
package org.jivesoftware.smack;

import java.io.StringReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.igniterealtime.jbosh.AbstractBody;
import org.igniterealtime.jbosh.BOSHClient;
import org.igniterealtime.jbosh.BOSHClientConfig;
import org.igniterealtime.jbosh.BOSHClientConnEvent;
import org.igniterealtime.jbosh.BOSHClientConnListener;
import org.igniterealtime.jbosh.BOSHClientResponseListener;
import org.igniterealtime.jbosh.BOSHException;
import org.igniterealtime.jbosh.BOSHMessageEvent;
import org.igniterealtime.jbosh.BodyQName;
import org.igniterealtime.jbosh.ComposableBody;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Session;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * XMPP over BOSH. connect() opens the BOSH session; loginAnonymously() authenticates with SASL
 * ANONYMOUS, restarts the stream, binds a resource and starts the session. Stanzas received are
 * handed to the packet collectors and listeners like a socket connection does.
 */
public class BOSHConnection extends Connection {

	private static final String XBOSH_NS = "urn:xmpp:xbosh";
	private static final BodyQName XMPP_VERSION = BodyQName.createWithPrefix(XBOSH_NS, "version", "xmpp");
	private static final BodyQName XMPP_RESTART = BodyQName.createWithPrefix(XBOSH_NS, "restart", "xmpp");

	private BOSHClient client;
	private volatile boolean connected = false;
	private boolean authenticated = false;
	private String user = null;
	private String sessionID = null;

	/** Top-level elements that are not stanzas (features, success, failure), or "error" when the session failed. */
	private final LinkedBlockingQueue<String> streamElements = new LinkedBlockingQueue<String>();

	public BOSHConnection(BOSHConfiguration config) {
		super(config);
	}

	@Override
	public void connect() throws XMPPException {
		if (connected)
			return;
		try {
			client = BOSHClient.create(BOSHClientConfig.Builder
					.create(((BOSHConfiguration) config).getURI(), config.getServiceName()).build());
			client.addBOSHClientConnListener(new BOSHClientConnListener() {
				public void connectionEvent(BOSHClientConnEvent event) {
					if (event.isConnected()) {
						connected = true;
					} else {
						boolean wasConnected = connected;
						connected = false;
						streamElements.offer("error");
						if (wasConnected && event.isError()) {
							for (ConnectionListener l : getConnectionListeners())
								l.connectionClosedOnError(event.getCause() instanceof Exception
										? (Exception) event.getCause() : new Exception(event.getCause()));
						}
					}
				}
			});
			client.addBOSHClientResponseListener(new BOSHClientResponseListener() {
				public void responseReceived(BOSHMessageEvent event) {
					processBody(event.getBody());
				}
			});
			client.send(ComposableBody.builder()
					.setNamespaceDefinition("xmpp", XBOSH_NS)
					.setAttribute(XMPP_VERSION, "1.0")
					.build());
		} catch (Exception e) {
			throw new XMPPException("BOSH connection to " + config.getHost() + ":" + config.getPort() + " failed", e);
		}
		awaitStreamElement("features");
		connected = true;
		for (ConnectionCreationListener l : getConnectionCreationListeners())
			l.connectionCreated(this);
	}

	/** Waits for the next non-stanza element and fails unless it is the one expected. */
	private void awaitStreamElement(String expected) throws XMPPException {
		String element;
		try {
			element = streamElements.poll(SmackConfiguration.getPacketReplyTimeout(), TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			element = null;
		}
		if (!expected.equals(element))
			throw new XMPPException("BOSH: expected " + expected + ", got " + element);
	}

	/** Splits a response body into its top-level elements and hands each on. */
	private void processBody(AbstractBody body) {
		try {
			if (sessionID == null)
				sessionID = body.getAttribute(BodyQName.create("http://jabber.org/protocol/httpbind", "sid"));
			XmlPullParser parser = new MXParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new StringReader(body.toXML()));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					String name = parser.getName();
					Packet packet = null;
					if (name.equals("message"))
						packet = PacketParserUtils.parseMessage(parser);
					else if (name.equals("presence"))
						packet = PacketParserUtils.parsePresence(parser);
					else if (name.equals("iq"))
						packet = PacketParserUtils.parseIQ(parser, this);
					else {
						skipElement(parser);
						streamElements.offer(name);
					}
					if (packet != null)
						processPacket(packet);
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void skipElement(XmlPullParser parser) throws Exception {
		int depth = parser.getDepth();
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
		}
	}

	private void processPacket(Packet packet) {
		for (PacketCollector collector : getPacketCollectors())
			collector.processPacket(packet);
		for (ListenerWrapper wrapper : recvListeners.values())
			wrapper.notifyListener(packet);
	}

	@Override
	public void login(String username, String password, String resource) throws XMPPException {
		// This stub refuses every call with a username and password and accepts only anonymous
		// login, unlike Smack 3's BOSHConnection, which authenticates such credentials through
		// SASL.
		throw new XMPPException("BOSH: only anonymous login is supported");
	}

	@Override
	public synchronized void loginAnonymously() throws XMPPException {
		if (!connected)
			throw new IllegalStateException("Not connected to server.");
		if (authenticated)
			throw new IllegalStateException("Already logged in to server.");
		sendBody(ComposableBody.builder()
				.setPayloadXML("<auth xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" mechanism=\"ANONYMOUS\"/>").build());
		awaitStreamElement("success");
		sendBody(ComposableBody.builder()
				.setNamespaceDefinition("xmpp", XBOSH_NS)
				.setAttribute(XMPP_RESTART, "true").build());
		awaitStreamElement("features");

		Bind bind = new Bind();
		IQ bound = query(bind);
		user = ((Bind) bound).getJid();
		query(new Session());
		authenticated = true;
		if (config.isSendPresence())
			sendPacket(new Presence(Presence.Type.available));
	}

	/** Sends an IQ set and waits for its result. */
	private IQ query(IQ request) throws XMPPException {
		request.setType(IQ.Type.SET);
		PacketCollector collector = createPacketCollector(new PacketIDFilter(request.getPacketID()));
		sendPacket(request);
		IQ answer = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (answer == null)
			throw new XMPPException("BOSH: no answer from the server");
		if (answer.getType() == IQ.Type.ERROR)
			throw new XMPPException(answer.getError());
		return answer;
	}

	private void sendBody(ComposableBody body) throws XMPPException {
		try {
			client.send(body);
		} catch (BOSHException e) {
			throw new XMPPException("BOSH send failed", e);
		}
	}

	@Override
	public void sendPacket(Packet packet) {
		if (!connected)
			throw new IllegalStateException("Not connected to server.");
		if (packet == null)
			throw new NullPointerException("Packet is null.");
		firePacketInterceptors(packet);
		try {
			client.send(ComposableBody.builder().setPayloadXML(packet.toXML()).build());
		} catch (BOSHException e) {
			e.printStackTrace();
			return;
		}
		firePacketSendingListeners(packet);
	}

	@Override
	public void disconnect(Presence unavailablePresence) {
		if (!connected)
			return;
		connected = false;
		try {
			client.disconnect(ComposableBody.builder().setPayloadXML(unavailablePresence.toXML()).build());
		} catch (BOSHException e) {
			e.printStackTrace();
		}
		client.close();
		authenticated = false;
		for (ConnectionListener l : getConnectionListeners())
			l.connectionClosed();
	}

	@Override
	public String getUser() {
		return user;
	}

	@Override
	public String getConnectionID() {
		return sessionID;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean isAuthenticated() {
		return authenticated;
	}

	@Override
	public boolean isAnonymous() {
		return authenticated;
	}

	@Override
	public boolean isSecureConnection() {
		return false;
	}

	@Override
	public boolean isUsingCompression() {
		return false;
	}

	@Override
	public Roster getRoster() {
		return null;
	}
}
