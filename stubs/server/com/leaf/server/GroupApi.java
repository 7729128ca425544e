package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Group sync: the call of com.leaf.app.service.SyncGroupAPI; the about-group dialog's description.
 */
class GroupApi {

	static void register() {
		route("groups/sync-groups", true, GroupApi::syncGroups);
		route("groups/get-group-info", true, GroupApi::groupInfo);
	}

	/**
	 * groups/sync-groups.php, given the md5s of the app's last sync: "groups" (the user's groups,
	 * each with its members in "groupusers") only when they changed, "users" likewise, and the
	 * current group_user_db_md5 and user_db_md5.
	 */
	static JSONObject syncGroups(State s, Request r) throws Exception {
		JSONArray groups = new JSONArray();
		for (int gid : s.groupIdsOf(r.userid())) {
			JSONObject g = groupJson(s, gid);
			// only the group's managers are told who asks to join
			if (!SettingsApi.manages(r.user, gid)) g.put("requestedtojoin", "");
			groups.put(g);
		}
		JSONArray users = UserApi.usersKnownTo(s, r.userid());

		String groupMd5 = md5(groups.toString()), userMd5 = md5(users.toString());
		JSONObject out = status(1).put("group_user_db_md5", groupMd5).put("user_db_md5", userMd5);
		if (!groupMd5.equals(r.param("group_user_db_md5"))) out.put("groups", groups);
		if (!userMd5.equals(r.param("user_db_md5"))) out.put("users", users);
		return out;
	}

	/** UI.openAboutGroupDialog: the description and its photo's URL (descphoto, empty when none) */
	static JSONObject groupInfo(State s, Request r) throws Exception {
		JSONObject g = s.group(r.intParam("groupid"));
		if (g == null) return error(-1, "Invalid group.");
		return status(1).put("desc", g.optString("gdesc")).put("descphoto", g.optString("descphoto"));
	}

	/**
	 * A group as DbGroup.fromJsonObject reads it: the seed row (without its verification code),
	 * the role lists taken from the members, and the members as DbGroupUser.fromJsonObject reads
	 * them.
	 */
	static JSONObject groupJson(State s, int gid) throws Exception {
		JSONObject g = new JSONObject(s.group(gid).toString());
		g.remove("vcode");
		StringBuilder guard = new StringBuilder(), office = new StringBuilder(), priv = new StringBuilder();
		JSONArray members = new JSONArray();
		for (JSONObject gu : s.membersOf(gid)) {
			String uid = gu.getString("id_user");
			String role = gu.optString("roletype");
			StringBuilder list = role.equals("guardhouse") ? guard : role.equals("managementoffice") ? office : role.equals("private") ? priv : null;
			if (list != null) list.append(list.length() > 0 ? "," : "").append(uid);
			members.put(new JSONObject().put("id_user", uid).put("extra_info", gu.optString("extra_info"))
					.put("chat_without_friend", gu.optInt("chat_without_friend")));
		}
		g.put("guardhouseuids", guard.toString()).put("managementofficeuids", office.toString()).put("privateuids", priv.toString());
		g.put("requestedtojoin", g.optString("requestedtojoin"));
		g.put("groupusers", members);
		return g;
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
