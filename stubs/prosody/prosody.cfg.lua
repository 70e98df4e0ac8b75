-- Stand-in for the relay service's XMPP server: the configuration of Debian's prosody that stubs/hosts starts
-- (@RUN@ and @STUBS@ are filled in by the script). chat.relay.example (and chat-test.relay.example) let app users in
-- anonymously and the operator stand-in with a password; contact-centre.example holds the operator address that
-- IncomingCallNotificationActivity's reject path names. No TLS (Smack 3.2.1 would refuse a self-signed certificate),
-- c2s on 5222 as the app fixes it, BOSH on 7070 at /http-bind/ as SmackConnectionManager's fallback names.
daemonize = false
run_as_root = true
pidfile = "@RUN@/prosody/prosody.pid"
data_path = "@RUN@/prosody/data"
storage = "memory" -- rosters and the like last only as long as the server
log = { info = "@RUN@/prosody/prosody.log" }
plugin_paths = { "@STUBS@/prosody" }

c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = { }
http_ports = { 7070 }
http_interfaces = { "127.0.0.1", "127.0.0.2" }
https_ports = { }
consider_bosh_secure = true
cross_domain_bosh = true

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "presence"; "message"; "iq"; "bosh" }
modules_disabled = { "tls"; "s2s"; "posix"; "offline" }

-- Password accounts (mod_auth_relay): the operator stand-in logs in as operator on each host.
authentication = "relay"
relay_accounts = { operator = "operator-secret" }

VirtualHost "chat.relay.example"
VirtualHost "chat-test.relay.example"
VirtualHost "contact-centre.example"
-- Reached only by BOSH (stubs/hosts.txt puts it on 127.0.0.2, where only HTTP listens): SmackConnectionManager's
-- fallback when port 5222 cannot be reached.
VirtualHost "bosh.relay.example"
