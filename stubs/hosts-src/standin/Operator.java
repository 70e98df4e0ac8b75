/*
 * Stand-in for the relay officer at the other end of a relay call: a Smack 3.2.1 client that
 * stubs/hosts starts. It logs in to the stand-in XMPP server (stubs/prosody) as
 * operator@chat.relay.example/relay and operator@contact-centre.example/relay, answers the app's
 * IQs (start-call, hangup, set-position...) with a result, the subscription with "subscribed" and
 * each chat message on chat.relay.example with a reply built from it, and appends every stanza it
 * receives as one JSON line {"from","to","type","xml"} to <run>/operator.jsonl.
 * Control over HTTP on 127.0.0.1:<port>: /send?to=JID&body=TEXT, /map?to=JID, /hangup?to=JID,
 * /typing?to=JID (to left out: the last caller).
 * Usage: java standin.Operator <xmpp address> <control port> <run dir>
 */
package standin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

public class Operator {

	static final String USER = "operator";
	static final String PASSWORD = "operator-secret";
	static final String RESOURCE = "relay";
	static final String CHAT_HOST = "chat.relay.example";
	static final String CONTACT_CENTRE = "contact-centre.example";

	private final Path records;
	private XMPPConnection chat;
	/** Last thread seen from each caller (full JID), so the operator's messages stay in the call's chat. */
	private final Map<String, String> threads = new ConcurrentHashMap<>();
	private volatile String lastCaller;

	Operator(Path run) {
		records = run.resolve("operator.jsonl");
	}

	public static void main(String[] args) throws Exception {
		receiveEveryIQ();
		Operator operator = new Operator(Path.of(args[2]));
		operator.chat = operator.login(args[0], CHAT_HOST, true);
		operator.login(args[0], CONTACT_CENTRE, false);
		HttpServer control = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 20);
		control.createContext("/", operator::control);
		control.start();
		System.out.println("operator logged in as " + operator.chat.getUser() + ", control on port " + args[1]);
	}

	private XMPPConnection login(String address, String host, final boolean answerChat) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(address, 5222, host);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(true);
		final XMPPConnection connection = new XMPPConnection(config);
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				received(connection, packet, answerChat);
			}
		}, packet -> true);
		for (int attempt = 1;; attempt++) {
			try {
				connection.connect();
				connection.login(USER, PASSWORD, RESOURCE);
				return connection;
			} catch (Exception e) {
				if (attempt == 50)
					throw e;
				connection.disconnect();
				Thread.sleep(200);
			}
		}
	}

	private void received(XMPPConnection connection, Packet packet, boolean answerChat) {
		String from = packet.getFrom();
		if (from == null || from.equals(connection.getUser()))
			return;
		String type = packet instanceof IQ ? ((IQ) packet).getType().toString()
				: packet instanceof Message ? ((Message) packet).getType().toString()
				: packet instanceof Presence ? ((Presence) packet).getType().toString() : "";
		record(from, packet.getTo(), type, packet.toXML());
		if (packet instanceof RawIQ) {
			IQ iq = (IQ) packet;
			if (iq.getType() == IQ.Type.GET || iq.getType() == IQ.Type.SET) {
				IQ result = IQ.createResultIQ(iq);
				connection.sendPacket(result);
			}
		} else if (packet instanceof Presence && ((Presence) packet).getType() == Presence.Type.subscribe) {
			Presence subscribed = new Presence(Presence.Type.subscribed);
			subscribed.setTo(from);
			connection.sendPacket(subscribed);
		} else if (packet instanceof Message && ((Message) packet).getBody() != null && answerChat) {
			Message in = (Message) packet;
			lastCaller = from;
			if (in.getThread() != null)
				threads.put(from, in.getThread());
			connection.sendPacket(message(from, "Relay officer: you said \"" + in.getBody() + "\""));
		}
	}

	/** A chat message to the caller, in the caller's thread. */
	private Message message(String to, String body) {
		Message m = new Message(to, Message.Type.chat);
		if (body != null)
			m.setBody(body);
		m.setThread(threads.get(to));
		return m;
	}

	private synchronized void record(String from, String to, String type, String xml) {
		JsonObject line = new JsonObject();
		line.addProperty("from", from);
		line.addProperty("to", to);
		line.addProperty("type", type);
		line.addProperty("xml", xml);
		line.addProperty("time", System.currentTimeMillis());
		try {
			Files.writeString(records, new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(line) + "\n",
					StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void control(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		String to = q.getOrDefault("to", "");
		if (to.isEmpty() && lastCaller != null)
			to = lastCaller;
		Message m = null;
		switch (ex.getRequestURI().getPath()) {
		case "/send":
			m = message(to, q.getOrDefault("body", ""));
			break;
		case "/map":
			m = message(to, "(:map)");
			break;
		case "/hangup":
			m = message(to, null);
			m.addExtension(new DefaultPacketExtension("hangup", "urn:ace.nrs:hangup"));
			break;
		case "/typing":
			m = message(to, null);
			m.addExtension(new DefaultPacketExtension("composing", "http://jabber.org/protocol/chatstates"));
			break;
		default:
			break;
		}
		int code = 404;
		String answer = "unknown command\n";
		if (m != null && to.isEmpty()) {
			code = 400;
			answer = "no caller to send to\n";
		} else if (m != null) {
			chat.sendPacket(m);
			code = 200;
			answer = m.toXML() + "\n";
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** An IQ of a namespace Smack has no provider for, kept as the XML of its child. */
	static class RawIQ extends IQ {
		final String child;

		RawIQ(String child) {
			this.child = child;
		}

		@Override
		public String getChildElementXML() {
			return child;
		}
	}

	/**
	 * Smack answers an IQ get/set of a namespace without a provider itself (feature-not-implemented)
	 * and never hands it on; the app's IQs (start-call, hangup, ...) have none here, so every unknown
	 * namespace is given a provider that keeps the child's XML.
	 */
	@SuppressWarnings("unchecked")
	static void receiveEveryIQ() throws Exception {
		final IQProvider raw = parser -> new RawIQ(readElement(parser));
		ProviderManager manager = ProviderManager.getInstance();
		Field field = ProviderManager.class.getDeclaredField("iqProviders");
		field.setAccessible(true);
		Map<String, Object> known = (Map<String, Object>) field.get(manager);
		field.set(manager, new ConcurrentHashMap<String, Object>(known) {
			@Override
			public Object get(Object key) {
				Object provider = super.get(key);
				return provider != null ? provider : raw;
			}
		});
	}

	/** The XML of the element the parser is at, leaving the parser at its end tag. */
	static String readElement(XmlPullParser p) throws Exception {
		StringBuilder sb = new StringBuilder();
		Deque<String> namespaces = new ArrayDeque<>();
		while (true) {
			int event = p.getEventType();
			if (event == XmlPullParser.START_TAG) {
				String ns = p.getNamespace() == null ? "" : p.getNamespace();
				sb.append('<').append(p.getName());
				if (!ns.equals(namespaces.peek()))
					sb.append(" xmlns=\"").append(escape(ns)).append('"');
				for (int i = 0; i < p.getAttributeCount(); i++)
					sb.append(' ').append(p.getAttributeName(i)).append("=\"").append(escape(p.getAttributeValue(i)))
							.append('"');
				sb.append('>');
				namespaces.push(ns);
			} else if (event == XmlPullParser.TEXT) {
				sb.append(escape(p.getText()));
			} else if (event == XmlPullParser.END_TAG) {
				sb.append("</").append(p.getName()).append('>');
				namespaces.pop();
				if (namespaces.isEmpty())
					return sb.toString();
			}
			p.next();
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
