package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Friends (AddFriendActivity, SearchActivity, FbFriendActivity): requests sent, accepted, rejected
 * and cancelled, kept in the users' friends, friendrequests and sentfriendrequests settings; the
 * search for users and groups; the friends the user has on Facebook. Each change is pushed to the
 * other user ("friend"), whose app then syncs its friends.
 */
class FriendApi {

	static void register() {
		route("friends/add-friend", true, FriendApi::addFriend);
		route("friends/accept-request", true, FriendApi::acceptRequest);
		route("friends/reject-request", true, FriendApi::rejectRequest);
		route("friends/cancel-sent-request", true, FriendApi::cancelSentRequest);
		route("search/search", true, FriendApi::search);
		route("user/sync-fb-friends", true, FriendApi::syncFbFriends);
	}

	private static List<Integer> list(JSONObject u, String key) throws Exception {
		return SettingsApi.ids(ProfileApi.own(u).optString(key));
	}

	private static void put(JSONObject u, String key, List<Integer> ids) throws Exception {
		ProfileApi.own(u).put(key, SettingsApi.join(ids));
	}

	/** removes (add false) or adds the id to the user's list */
	private static void change(JSONObject u, String key, int id, boolean add) throws Exception {
		List<Integer> ids = list(u, key);
		ids.remove((Integer) id);
		if (add) ids.add(id);
		put(u, key, ids);
	}

	/** -2: already friends or already asked */
	static JSONObject addFriend(State s, Request r) throws Exception {
		JSONObject other = s.user(r.intParam("adduserid"));
		if (other == null || other == r.user) return error(-1, "Invalid user.");
		if (list(r.user, "friends").contains(other.getInt("userid")) || list(r.user, "sentfriendrequests").contains(other.getInt("userid"))) {
			return status(-2);
		}
		change(r.user, "sentfriendrequests", other.getInt("userid"), true);
		change(other, "friendrequests", r.userid(), true);
		Push.send(s, other.getInt("userid"), new JSONObject().put("msg", "friend"));
		return status(1);
	}

	/** theuserid must have asked; both become friends */
	static JSONObject acceptRequest(State s, Request r) throws Exception {
		JSONObject other = answered(s, r);
		if (other == null) return error(-1, "This request has been answered.");
		change(r.user, "friends", other.getInt("userid"), true);
		change(other, "friends", r.userid(), true);
		Push.send(s, other.getInt("userid"), new JSONObject().put("msg", "friend"));
		return status(1);
	}

	static JSONObject rejectRequest(State s, Request r) throws Exception {
		return answered(s, r) == null ? error(-1, "This request has been answered.") : status(1);
	}

	/** the request of theuserid to the user, taken off both lists; null when there is none */
	private static JSONObject answered(State s, Request r) throws Exception {
		JSONObject other = s.user(r.intParam("theuserid"));
		if (other == null || !list(r.user, "friendrequests").contains(other.getInt("userid"))) return null;
		change(r.user, "friendrequests", other.getInt("userid"), false);
		change(other, "sentfriendrequests", r.userid(), false);
		return other;
	}

	static JSONObject cancelSentRequest(State s, Request r) throws Exception {
		JSONObject other = s.user(r.intParam("theuserid"));
		if (other == null || !list(r.user, "sentfriendrequests").contains(other.getInt("userid"))) {
			return error(-1, "This request has been answered.");
		}
		change(r.user, "sentfriendrequests", other.getInt("userid"), false);
		change(other, "friendrequests", r.userid(), false);
		return status(1);
	}

	/**
	 * type=user: other users whose name, e-mail or phone number contains the keyword; type=group:
	 * groups whose name does, ingroup 1 for a member, 3 while the user's request to join waits.
	 */
	static JSONObject search(State s, Request r) throws Exception {
		String keyword = r.param("keyword").trim().toLowerCase();
		if (keyword.length() == 0) return error(-1, "Please enter a keyword.");
		if (r.param("type").equals("group")) {
			JSONArray groups = new JSONArray();
			for (JSONObject g : s.groups) {
				if (!g.optString("gname").toLowerCase().contains(keyword)) continue;
				groups.put(new JSONObject().put("groupid", g.getInt("gid")).put("name", g.getString("gname"))
						.put("desc", g.optString("gdesc")).put("membercount", s.membersOf(g.getInt("gid")).size())
						.put("iscp", g.optInt("iscp")).put("photourl", g.optString("gmd5", "0").equals("0") ? ""
								: UserApi.uploadUrl(r) + "profilephotos/g" + g.getInt("gid") + "_" + g.getString("gmd5") + ".jpg")
						.put("ingroup", s.isMember(r.userid(), g.getInt("gid")) ? 1
								: SettingsApi.ids(g.optString("requestedtojoin")).contains(r.userid()) ? 3 : 0)
						.put("needapproval", 1));
			}
			return status(1).put("groups", groups);
		}
		JSONArray users = new JSONArray();
		for (JSONObject u : s.users) {
			String text = (u.optString("name") + " " + u.optString("email") + " " + u.optString("phonenumber")).toLowerCase();
			if (u != r.user && text.contains(keyword)) users.put(UserApi.userRow(u));
		}
		return status(1).put("users", users);
	}

	/**
	 * The users whose Facebook accounts are the user's Facebook friends (fb_friends, the ids
	 * Facebook gave at the user's Facebook login); -2 when the account is not linked to Facebook.
	 */
	static JSONObject syncFbFriends(State s, Request r) throws Exception {
		if (r.user.optString("fb_userid").length() == 0) return status(-2);
		JSONArray fbFriends = r.user.optJSONArray("fb_friends"), users = new JSONArray();
		for (int i = 0; fbFriends != null && i < fbFriends.length(); i++) {
			JSONObject u = State.find(s.users, "fb_userid", fbFriends.getString(i));
			if (u != null) users.put(UserApi.userRow(u));
		}
		return status(1).put("users", users);
	}
}
