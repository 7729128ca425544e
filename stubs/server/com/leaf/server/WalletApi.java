package com.leaf.server;

import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Leaf points (LeafPointsActivity): a user's balance is the "leafpoints" setting, its history the
 * "leafpoints_history" table ({userid, activity, desc, date, leafpoints}). The seed's
 * "leafpoints_rewards" ({activity, desc, leafpoints}) say what the cloud rewards, once per user;
 * each reward is pushed ("leafpoints").
 */
class WalletApi {

	static void register() {
		route("store/my-leafpoints", true, WalletApi::myLeafpoints);
	}

	/** myleafpoints and the history, newest first */
	static JSONObject myLeafpoints(State s, Request r) throws Exception {
		JSONArray history = new JSONArray();
		List<JSONObject> rows = s.table("leafpoints_history");
		for (int i = rows.size() - 1; i >= 0; i--) {
			if (rows.get(i).optInt("userid") == r.userid()) history.put(rows.get(i));
		}
		return status(1).put("myleafpoints", ProfileApi.own(r.user).optInt("leafpoints")).put("history", history);
	}

	/** rewards the user for the activity if the seed's rules name it and the user has not had it yet */
	static void reward(State s, JSONObject user, String activity) throws Exception {
		JSONObject rule = State.find(s.table("leafpoints_rewards"), "activity", activity);
		int userid = user.getInt("userid");
		for (JSONObject h : s.table("leafpoints_history")) {
			if (h.optInt("userid") == userid && h.optString("activity").equals(activity)) return;
		}
		if (rule == null) return;
		int points = rule.getInt("leafpoints");
		JSONObject own = ProfileApi.own(user);
		own.put("leafpoints", own.optInt("leafpoints") + points);
		s.table("leafpoints_history").add(new JSONObject().put("userid", userid).put("activity", activity).put("desc", rule.getString("desc"))
				.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("leafpoints", points));
		Push.send(s, userid, new JSONObject().put("msg", "leafpoints").put("activitytype", rule.getString("desc")).put("leafpointsreward", points));
	}
}
