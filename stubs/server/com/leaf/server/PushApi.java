package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Endpoints of the app's pushes and background work: test push answers, the friend sync, the batched refresh. */
class PushApi {

	/** the parts of user/refresh-all: param_<part> carries the query of the endpoint, <part>_response its answer */
	private static final String[][] REFRESH_PARTS = {
			{"refreshchat", "chat/get-chat-v3"},
			{"refreshsmartlock", "resident/smart-card"},
			{"refreshemergencychat", "emergency/get-emergency-chat-v2"},
			{"refreshsetting", "user/refresh-settings"},
			{"refreshannouncement", "announcement/get-announcement-and-chat-v2"},
			{"refreshcalendar", "calendarevent/get-calendar-event-and-chat"}};

	static void register() {
		route("user/respond-test-push", true, PushApi::respondTestPush);
		route("user/refresh-all", true, PushApi::refreshAll);
		route("friends/friend-sync-v2", true, PushApi::friendSync);
	}

	/** PushManager.receivedTestPush: the device got test push testid; kept in test_push_responses */
	static JSONObject respondTestPush(State s, Request r) throws Exception {
		if (r.intParam("testid") <= 0) return error(-1, "No test push.");
		s.table("test_push_responses").add(new JSONObject().put("testid", r.intParam("testid")).put("userid", r.userid()).put("date", now()));
		return status(1);
	}

	/** API.syncFriendAsync (the friend push): the friends and friend requests of the user's settings, and those users */
	static JSONObject friendSync(State s, Request r) throws Exception {
		JSONObject own = r.user.optJSONObject("settings");
		String friends = own == null ? "" : own.optString("friends"), requests = own == null ? "" : own.optString("friendrequests");
		JSONArray users = new JSONArray();
		for (String id : (friends + "," + requests).split(",")) {
			JSONObject u = id.trim().length() == 0 ? null : s.user(Integer.parseInt(id.trim()));
			if (u != null) users.put(UserApi.userRow(u));
		}
		return status(1).put("settings", new JSONObject().put("friends", friends).put("friendrequests", requests)).put("users", users);
	}

	/** RefreshAllService: each part is answered as its own endpoint would answer it, in the same session */
	static JSONObject refreshAll(State s, Request r) throws Exception {
		JSONObject out = status(1);
		for (String[] part : REFRESH_PARTS) {
			if (!r.params.containsKey("param_" + part[0])) continue;
			Request one = new Request(part[1]);
			one.host = r.host;
			for (String key : r.params.keySet()) {
				if (!key.startsWith("param_")) one.params.put(key, r.params.get(key));
			}
			CloudServer.parseForm(one.params, r.param("param_" + part[0]));
			out.put(part[0] + "_response", CloudServer.forward(one).toString());
		}
		return out;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
