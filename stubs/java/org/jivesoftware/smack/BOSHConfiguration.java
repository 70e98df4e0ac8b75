/*
 * Stand-in for Smack 3's org.jivesoftware.smack.BOSHConfiguration (smack-bosh), which no public
 * registry serves for Smack 3. Written from its only caller, SmackConnectionManager: the settings
 * of an XMPP connection carried over BOSH (XEP-0124/0206) at http(s)://host:port/filePath.
 */
package org.jivesoftware.smack;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Connection settings for a BOSHConnection: the HTTP binding URL on top of the XMPP service name.
 */
public class BOSHConfiguration extends ConnectionConfiguration {

	private final boolean ssl;
	private final String file;

	public BOSHConfiguration(boolean https, String host, int port, String filePath, String xmppDomain) {
		super(host, port, xmppDomain);
		ssl = https;
		file = filePath != null ? filePath : "/";
	}

	/** The connection manager's URL, e.g. http://host:7070/http-bind/. */
	public URI getURI() throws URISyntaxException {
		return new URI((ssl ? "https://" : "http://") + getHost() + ":" + getPort() + file);
	}
}
