package com.leaf.server;

import org.json.JSONObject;

/**
 * The cloud's pushes to a user's device: each is kept in the "pushes" table ({to, json}) and handed
 * to the XMPP replacement, which delivers it at once when the user is connected (the app's XMPP push
 * channel; the JSON carries its type under "msg").
 */
public class Push {

	public static void send(State s, int touserid, JSONObject json) throws Exception {
		s.table("pushes").add(new JSONObject().put("to", touserid).put("json", json));
		XmppServer.deliver(touserid, json);
	}
}
