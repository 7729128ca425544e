package com.leaf.server;

import org.json.JSONObject;

/** The XMPP server replacement (filled in with the push channel). */
public class XmppServer {

	static void deliver(int touserid, JSONObject json) {
	}
}
