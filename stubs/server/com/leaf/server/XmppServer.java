package com.leaf.server;

import org.json.JSONObject;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the XMPP server of the app's push channel (XmppService), on localhost at the port
 * that appspecific_xmpp_port names, domain "localhost". Plain TCP (no TLS), SASL PLAIN with the
 * user id as user name and a session id of the cloud (State.sessions) as password, resource binding,
 * an empty roster, and chat messages routed between the users' connections; messages to a user who
 * is not connected wait for their next login; each routed message is kept in the "xmpp_messages"
 * table ({from, to, body}). The cloud's pushes (Push.send) come from "localhost".
 * Started and stopped with CloudServer. (The served Apache Vysper 0.7 server was not taken: it
 * wants a TLS certificate for its streams and brings a large dependency tree for this little work.)
 */
public class XmppServer {

	public static final int PORT = 5222;
	public static final String DOMAIN = "localhost";
	static final String STREAMS = "http://etherx.jabber.org/streams";

	private static XmppServer current;

	private final State state;
	private final ServerSocket socket;
	/** the bound connections and the waiting messages of each user id */
	private final Map<String, List<Client>> online = new HashMap<String, List<Client>>();
	private final Map<String, List<String>> offline = new HashMap<String, List<String>>();

	static synchronized void start(State state) throws Exception {
		if (current != null) current.close();
		current = new XmppServer(state);
	}

	static synchronized void stop() {
		if (current != null) current.close();
		current = null;
	}

	/** a push from the cloud to the user's device */
	static synchronized void deliver(int touserid, JSONObject json) {
		if (current != null) current.route(DOMAIN, touserid + "@" + DOMAIN, json.toString());
	}

	private XmppServer(State state) throws Exception {
		this.state = state;
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName("localhost"), PORT));
		Thread t = new Thread(this::accept, "xmpp-accept");
		t.setDaemon(true);
		t.start();
	}

	private void close() {
		try {
			socket.close();
		} catch (Exception e) {
		}
		synchronized (online) {
			for (List<Client> list : online.values()) {
				for (Client c : list) c.close();
			}
			online.clear();
		}
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Client c = new Client(socket.accept());
				Thread t = new Thread(c::run, "xmpp-client");
				t.setDaemon(true);
				t.start();
			} catch (Exception e) {
				return;
			}
		}
	}

	/** hands a message to every bound connection of the bare address, or keeps it for their next login */
	private void route(String from, String to, String body) {
		String bare = to.split("/")[0];
		try {
			synchronized (state) {
				state.table("xmpp_messages").add(new JSONObject().put("from", from).put("to", bare).put("body", body));
			}
		} catch (Exception e) {
		}
		String stanza = "<message type='chat' from='" + escape(from) + "' to='" + escape(bare) + "'><body>" + escape(body) + "</body></message>";
		synchronized (online) {
			List<Client> clients = online.get(bare);
			if (clients == null || clients.isEmpty()) {
				offline.computeIfAbsent(bare, k -> new ArrayList<String>()).add(stanza);
			} else {
				for (Client c : clients) c.send(stanza);
			}
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	private class Client {
		final Socket s;
		final OutputStream out;
		String user, jid;

		Client(Socket s) throws Exception {
			this.s = s;
			out = s.getOutputStream();
		}

		synchronized void send(String xml) {
			try {
				out.write(xml.getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (Exception e) {
				close();
			}
		}

		void close() {
			try {
				s.close();
			} catch (Exception e) {
			}
		}

		void run() {
			try {
				Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
				for (String el; (el = next(in)) != null; ) {
					if (el.startsWith("<stream:stream")) openStream();
					else if (el.startsWith("</stream:stream")) break;
					else stanza(parse(el));
				}
			} catch (Exception e) {
				// the connection is gone
			} finally {
				if (jid != null) {
					synchronized (online) {
						online.get(user + "@" + DOMAIN).remove(this);
					}
				}
				close();
			}
		}

		/**
		 * The next top-level piece of the stream: a stream header or end, or one whole stanza;
		 * declarations and whitespace between stanzas are skipped. null at the end of the input.
		 */
		String next(Reader in) throws Exception {
			StringBuilder sb = new StringBuilder();
			int depth = 0;
			int ch;
			while ((ch = in.read()) >= 0) {
				if (sb.length() == 0 && ch != '<') continue;
				sb.append((char) ch);
				if (ch != '>') continue;
				String tag = sb.substring(sb.lastIndexOf("<"));
				if (tag.startsWith("<?")) {
					sb.setLength(sb.length() - tag.length());
					continue;
				}
				if (depth == 0 && (tag.startsWith("<stream:stream") || tag.startsWith("</stream:stream"))) return sb.toString();
				if (tag.startsWith("</")) depth--;
				else if (!tag.endsWith("/>")) depth++;
				if (depth == 0) return sb.toString();
			}
			return null;
		}

		Element parse(String xml) throws Exception {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			String wrapped = "<w xmlns='jabber:client' xmlns:stream='" + STREAMS + "'>" + xml + "</w>";
			return (Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(wrapped.getBytes(StandardCharsets.UTF_8)))
					.getDocumentElement().getElementsByTagName("*").item(0);
		}

		void openStream() {
			StringBuilder sb = new StringBuilder("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='" + STREAMS
					+ "' id='" + UUID.randomUUID() + "' from='" + DOMAIN + "' version='1.0' xml:lang='en'><stream:features>");
			if (user == null) {
				sb.append("<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>");
			} else {
				sb.append("<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>");
			}
			send(sb.append("</stream:features>").toString());
		}

		void stanza(Element el) throws Exception {
			String name = el.getLocalName();
			if (name.equals("auth")) {
				// PLAIN: authzid NUL authcid NUL password
				String[] parts = new String(Base64.getDecoder().decode(el.getTextContent().trim()), StandardCharsets.UTF_8).split("\0", -1);
				Integer sessionUser;
				synchronized (state) {
					sessionUser = parts.length == 3 ? state.sessions.get(parts[2]) : null;
				}
				if (sessionUser != null && ("" + sessionUser).equals(parts[1])) {
					user = parts[1];
					send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
				} else {
					send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
				}
			} else if (name.equals("iq")) {
				iq(el);
			} else if (name.equals("message") && jid != null) {
				StringBuilder body = new StringBuilder();
				for (int i = 0; i < el.getElementsByTagName("body").getLength(); i++) body.append(el.getElementsByTagName("body").item(i).getTextContent());
				if (el.getAttribute("to").length() > 0) route(jid, el.getAttribute("to"), body.toString());
			} else if (name.equals("presence") && jid != null && el.getAttribute("to").length() == 0) {
				// the first presence after binding: the waiting messages follow
				List<String> waiting;
				synchronized (online) {
					waiting = offline.remove(user + "@" + DOMAIN);
				}
				if (waiting != null) for (String m : waiting) send(m);
			}
		}

		void iq(Element el) {
			String id = escape(el.getAttribute("id"));
			String type = el.getAttribute("type");
			Element child = el.getElementsByTagName("*").getLength() > 0 ? (Element) el.getElementsByTagName("*").item(0) : null;
			String ns = child == null ? "" : child.getNamespaceURI();
			if (type.equals("result") || type.equals("error")) return;
			if ("urn:ietf:params:xml:ns:xmpp-bind".equals(ns) && user != null) {
				String res = el.getElementsByTagName("resource").getLength() > 0 ? el.getElementsByTagName("resource").item(0).getTextContent() : UUID.randomUUID().toString();
				jid = user + "@" + DOMAIN + "/" + res;
				synchronized (online) {
					online.computeIfAbsent(user + "@" + DOMAIN, k -> new ArrayList<Client>()).add(this);
				}
				send("<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + escape(jid) + "</jid></bind></iq>");
			} else if ("urn:ietf:params:xml:ns:xmpp-session".equals(ns) || "urn:xmpp:ping".equals(ns)) {
				send("<iq type='result' id='" + id + "'/>");
			} else if ("jabber:iq:roster".equals(ns) && type.equals("get")) {
				send("<iq type='result' id='" + id + "'><query xmlns='jabber:iq:roster'/></iq>");
			} else {
				send("<iq type='error' id='" + id + "'><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
			}
		}
	}
}
