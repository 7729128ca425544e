package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings endpoints: notification settings per type and per group, friend settings, privacy in
 * groups, join-group requests, blocked users, emergency contacts and e-mail recipients, the
 * settings screen's nearby-emergency switch and problem reports.
 */
class SettingsApi {

	static void register() {
		route("user/notification-settings", true, SettingsApi::notificationSettings);
		route("user/save-settings", true, SettingsApi::saveSettings);
		route("user/get-group-privacy", true, SettingsApi::getGroupPrivacy);
		route("user/save-group-privacy", true, SettingsApi::saveGroupPrivacy);
		route("groups/refresh-group-requests", true, SettingsApi::refreshGroupRequests);
		route("groups/respond-join-request", true, SettingsApi::respondJoinRequest);
		route("groups/join-v2", true, SettingsApi::joinGroup);
		route("user/set-blocked", true, SettingsApi::setBlocked);
		route("emergency/update-panic-to", true, SettingsApi::updatePanicTo);
		route("emergency/update-email-to", true, SettingsApi::updateEmailTo);
		route("groups/volunteer-nearby", true, SettingsApi::volunteerNearby);
		route("recordfc", false, SettingsApi::recordProblem);
	}

	/** ids in a comma-separated list, those that are numbers */
	static List<Integer> ids(String csv) {
		List<Integer> out = new ArrayList<Integer>();
		for (String id : csv.split(",")) {
			if (id.trim().matches("[0-9]+")) out.add(Integer.parseInt(id.trim()));
		}
		return out;
	}

	/**
	 * type=news: get=1 answers stop_id_group, the groups whose news the user is not told of;
	 * save=1 stores it. Other types (access_card_use, visitor_in_out, facility_booking_reminder)
	 * save value 1 or 0.
	 */
	static JSONObject notificationSettings(State s, Request r) throws Exception {
		JSONObject own = ProfileApi.own(r.user);
		JSONObject notf = own.optJSONObject("notification_settings");
		if (notf == null) own.put("notification_settings", notf = new JSONObject());
		String type = r.param("type");
		if (type.equals("news")) {
			if (r.param("save").equals("1")) {
				JSONArray stop = new JSONArray();
				for (int gid : ids(r.param("stop_id_group"))) {
					if (s.isMember(r.userid(), gid)) stop.put(gid);
				}
				notf.put("stop_id_group", stop);
				return status(1);
			}
			return status(1).put("stop_id_group", notf.optJSONArray("stop_id_group") == null ? new JSONArray() : notf.getJSONArray("stop_id_group"));
		}
		if (!type.matches("access_card_use|visitor_in_out|facility_booking_reminder") || !r.param("value").matches("[01]")) {
			return error(-1, "Invalid request.");
		}
		notf.put(type, r.intParam("value"));
		return status(1);
	}

	/** FriendSettingsActivity's two switches, 1 or 0 */
	static JSONObject saveSettings(State s, Request r) throws Exception {
		if (!r.param("field").matches("auto_add_contact|auto_accept_contact") || !r.param("value").matches("[01]")) {
			return error(-1, "Invalid request.");
		}
		ProfileApi.own(r.user).put(r.param("field"), r.param("value"));
		return status(1);
	}

	/** private: the user's groups where the user is hidden from the other members */
	static JSONObject getGroupPrivacy(State s, Request r) throws Exception {
		JSONArray priv = new JSONArray();
		for (JSONObject gu : s.groupusers) {
			if (gu.optInt("id_user") == r.userid() && gu.optString("roletype").equals("private")) priv.put(gu.getInt("gid"));
		}
		return status(1).put("private", priv);
	}

	/** the groups listed become private, the user's other groups not (guard house and office roles stay) */
	static JSONObject saveGroupPrivacy(State s, Request r) throws Exception {
		List<Integer> priv = ids(r.param("private"));
		for (JSONObject gu : s.groupusers) {
			if (gu.optInt("id_user") != r.userid() || gu.optString("roletype").matches("guardhouse|managementoffice")) continue;
			if (priv.contains(gu.getInt("gid"))) gu.put("roletype", "private");
			else gu.remove("roletype");
		}
		return status(1);
	}

	/** whether the user manages the group (the managedgroups setting) */
	static boolean manages(JSONObject u, int gid) {
		JSONObject own = u.optJSONObject("settings");
		return own != null && ids(own.optString("managedgroups")).contains(gid);
	}

	/** groups: the managed groups with their requestedtojoin user ids; users: those users */
	static JSONObject refreshGroupRequests(State s, Request r) throws Exception {
		JSONArray groups = new JSONArray(), users = new JSONArray();
		for (JSONObject g : s.groups) {
			if (!manages(r.user, g.getInt("gid"))) continue;
			String asking = g.optString("requestedtojoin");
			groups.put(new JSONObject().put("groupid", g.getInt("gid")).put("requestedtojoin", asking));
			for (int uid : ids(asking)) users.put(UserApi.userRow(s.user(uid)));
		}
		return status(1).put("groups", groups).put("users", users);
	}

	/** a manager accepts (action=1, the user joins and is pushed the group sync) or rejects a request to join */
	static JSONObject respondJoinRequest(State s, Request r) throws Exception {
		int gid = r.intParam("groupid"), uid = r.intParam("theuserid");
		JSONObject g = s.group(gid);
		if (g == null || !manages(r.user, gid)) return error(-1, "You do not manage this group.");
		List<Integer> asking = ids(g.optString("requestedtojoin"));
		if (!asking.remove((Integer) uid)) return error(-1, "This request has been answered.");
		g.put("requestedtojoin", join(asking));
		if (r.param("action").equals("1")) {
			s.addMember(gid, uid);
			Push.send(s, uid, new JSONObject().put("msg", "syncgroup2"));
		}
		return status(1);
	}

	/**
	 * A request to join the group, to its managers (those refreshGroupRequests lists);
	 * cancelrequest=1 withdraws it. A member's or a repeated request is refused.
	 */
	static JSONObject joinGroup(State s, Request r) throws Exception {
		int gid = r.intParam("groupid");
		JSONObject g = s.group(gid);
		if (g == null) return error(-1, "Invalid group.");
		List<Integer> asking = ids(g.optString("requestedtojoin"));
		if (r.param("cancelrequest").equals("1")) {
			if (!asking.remove((Integer) r.userid())) return error(-1, "This request has been answered.");
		} else {
			if (s.isMember(r.userid(), gid)) return error(-1, "You are already a member of this group.");
			if (asking.contains(r.userid())) return error(-1, "You have already asked to join this group.");
			asking.add(r.userid());
		}
		g.put("requestedtojoin", join(asking));
		return status(1);
	}

	/** the user's blocked list gains (blocked=1) or loses the user */
	static JSONObject setBlocked(State s, Request r) throws Exception {
		int uid = r.intParam("theuserid");
		if (s.user(uid) == null || uid == r.userid()) return error(-1, "Invalid user.");
		JSONObject own = ProfileApi.own(r.user);
		List<Integer> blocked = ids(own.optString("blocked"));
		blocked.remove((Integer) uid);
		if (r.param("blocked").equals("1")) blocked.add(uid);
		own.put("blocked", join(blocked));
		return status(1);
	}

	static String join(List<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) sb.append(sb.length() > 0 ? "," : "").append(id);
		return sb.toString();
	}

	/**
	 * The friends alerted by the user's panic button: -2 more than maxpanicto (25 unless the
	 * settings say otherwise), -3 one of them is not a friend.
	 */
	static JSONObject updatePanicTo(State s, Request r) throws Exception {
		JSONObject own = ProfileApi.own(r.user);
		List<Integer> to = ids(r.param("panicto"));
		if (to.size() > own.optInt("maxpanicto", s.settings.optInt("maxpanicto", 25))) return status(-2);
		if (!ids(own.optString("friends")).containsAll(to)) return status(-3);
		own.put("panicpushto", join(to));
		return status(1);
	}

	/** the e-mail addresses told of the user's emergencies; each must be an address */
	static JSONObject updateEmailTo(State s, Request r) throws Exception {
		String emails = r.param("emails").trim();
		for (String e : emails.split(",")) {
			if (emails.length() > 0 && !e.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(-1, "Invalid email address " + e + ".");
		}
		ProfileApi.own(r.user).put("panic_email_to", emails);
		return status(1);
	}

	/** volunteer=1: the user is told of emergencies nearby (status 1); volunteer=0: no longer (status 2) */
	static JSONObject volunteerNearby(State s, Request r) throws Exception {
		if (!r.param("volunteer").matches("[01]")) return error(-1, "Invalid request.");
		ProfileApi.own(r.user).put("rcv_nearby_event", r.intParam("volunteer"));
		return status(r.param("volunteer").equals("1") ? 1 : 2);
	}

	/** "Report app problem" and crash reports: the text and the log are kept (table "problem_reports") */
	static JSONObject recordProblem(State s, Request r) throws Exception {
		s.table("problem_reports").add(new JSONObject().put("userid", r.userid()).put("feedback", r.param("feedback")).put("log", r.param("log")));
		return status(1);
	}
}
