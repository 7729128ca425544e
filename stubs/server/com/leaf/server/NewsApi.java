package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * News, personal notices and feedback ("announcements" of the seed, each visible to its group,
 * its addressee or its author and the group's management office), who read and liked them, and
 * their group chats ("announcement_chats"). A new one and each chat message are pushed to the
 * others who see it ("announcement", "announcement_chat"), whose apps then sync their news.
 */
class NewsApi {

	/** what DbAnnouncement's JSON constructor needs and a row may leave out */
	static final String DEFAULTS = "{\"label\":\"\",\"label_color\":\"\",\"content\":\"\",\"images_filename\":\"\",\"pdf_filename\":\"\","
			+ "\"notice_touserid\":0,\"chat_enabled\":1,\"group_chat_enabled\":0,\"id_feedback_category\":0,\"feedback_category_name\":\"\","
			+ "\"feedback_status\":\"\",\"feedback_status_date\":\"\",\"feedback_house_unitid\":\"\",\"feedback_ticket_number\":\"\","
			+ "\"feedback_rating\":0,\"feedback_rating_comment\":\"\",\"feedback_ask_resolved\":0,\"feedback_ask_rating_if_status\":\"resolved\","
			+ "\"feedback_auto_resolved_hours\":48,\"feedback_summary_filename\":[],\"is_pinned\":0,\"is_sticky\":0,\"inner_webview_url\":\"\","
			+ "\"inner_webview_height\":0,\"button_url\":\"\",\"button_title\":\"\"}";
	/** kept by the server only */
	static final String[] PRIVATE = {"viewed_by", "liked_by"};

	static void register() {
		route("announcement/get-announcement-and-chat-v2", true, NewsApi::getAnnouncements);
		route("announcement/viewed-get", true, NewsApi::viewedGet);
		route("announcement/like-announcement", true, NewsApi::like);
		route("announcement/send-announcement-chat", true, (s, r) -> sendChat(s, r, "text", r.param("message")));
		route("announcement/send-announcement-photo", true, (s, r) -> sendChatFile(s, r, "image", "announcementphotos"));
		route("announcement/send-announcement-audio", true, (s, r) -> sendChatFile(s, r, "audio", "announcementsounds"));
		route("announcement/feedback-category", true, NewsApi::feedbackCategory);
		route("announcement/post-new", true, NewsApi::postNew);
	}

	static boolean isFeedback(JSONObject a) throws Exception {
		return !a.getString("newstype").equals("news") && !a.getString("newstype").equals("notice");
	}

	static boolean isManagement(State s, int userid, int gid) throws Exception {
		for (JSONObject gu : s.membersOf(gid)) {
			if (gu.optInt("id_user") == userid && gu.optString("roletype").equals("managementoffice")) return true;
		}
		return false;
	}

	/** news to the group's members; a notice to its addressee; feedback to its author and the management office */
	static boolean visibleTo(State s, JSONObject a, int userid) throws Exception {
		int gid = a.getInt("togroupid");
		if (a.getInt("byuserid") == userid) return true;
		if (a.getString("newstype").equals("news")) return s.isMember(userid, gid);
		if (a.getString("newstype").equals("notice")) return a.optInt("notice_touserid") == userid;
		return isManagement(s, userid, gid);
	}

	static boolean has(JSONObject row, String list, int userid) throws Exception {
		JSONArray ids = row.optJSONArray(list);
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.optInt(i) == userid) return true;
		}
		return false;
	}

	static void mark(JSONObject row, String list, int userid, boolean on) throws Exception {
		JSONArray ids = row.optJSONArray(list), out = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.optInt(i) != userid) out.put(ids.optInt(i));
		}
		if (on) out.put(userid);
		row.put(list, out);
	}

	/** one announcement as DbAnnouncement reads it, read or not by this user */
	static JSONObject topic(JSONObject a, int userid) throws Exception {
		JSONObject t = new JSONObject(DEFAULTS);
		for (Iterator<String> it = a.keys(); it.hasNext(); ) {
			String key = it.next();
			t.put(key, a.get(key));
		}
		for (String key : PRIVATE) t.remove(key);
		t.put("lastupdate", a.optString("lastupdate", a.getString("date")));
		t.put("is_feedback_module", isFeedback(a) ? 1 : 0);
		t.put("read", has(a, "viewed_by", userid) || a.getInt("byuserid") == userid ? 1 : 0);
		return t;
	}

	/** the announcement with its likes, as NewsActivity.updateLikeUI reads them */
	static JSONObject withLikes(JSONObject a, int userid) throws Exception {
		JSONArray likers = a.optJSONArray("liked_by");
		if (likers == null) likers = new JSONArray();
		return topic(a, userid).put("status_code", 1).put("like_enabled", a.optInt("like_enabled", 1))
				.put("likecount", likers.length()).put("liked", has(a, "liked_by", userid)).put("like_id_user", likers);
	}

	static JSONObject find(State s, Request r, String param) throws Exception {
		JSONObject a = State.find(s.table("announcements"), "announcementid", r.intParam(param));
		return a != null && visibleTo(s, a, r.userid()) ? a : null;
	}

	/**
	 * API.refreshAnnouncementAsync: per group (announcementlastupdate, lastchatid: JSON objects by
	 * group id) the announcements changed after the app's last one and the chats after its last
	 * chat, and the users who wrote them.
	 */
	static JSONObject getAnnouncements(State s, Request r) throws Exception {
		JSONObject lastupdate = new JSONObject(r.param("announcementlastupdate").length() > 0 ? r.param("announcementlastupdate") : "{}");
		JSONObject lastchatid = new JSONObject(r.param("lastchatid").length() > 0 ? r.param("lastchatid") : "{}");
		int me = r.userid();
		JSONArray topics = new JSONArray(), chats = new JSONArray(), users = new JSONArray();
		List<Integer> shown = new ArrayList<Integer>(), userids = new ArrayList<Integer>();
		for (JSONObject a : s.table("announcements")) {
			String gid = "" + a.getInt("togroupid");
			if (!lastupdate.has(gid) || !visibleTo(s, a, me)) continue;
			shown.add(a.getInt("announcementid"));
			if (topic(a, me).getString("lastupdate").compareTo(lastupdate.getString(gid)) > 0) {
				topics.put(topic(a, me));
				if (!userids.contains(a.getInt("byuserid"))) userids.add(a.getInt("byuserid"));
			}
		}
		for (JSONObject c : s.table("announcement_chats")) {
			JSONObject a = State.find(s.table("announcements"), "announcementid", c.getInt("announcementid"));
			if (a == null || !shown.contains(c.getInt("announcementid"))) continue;
			if (c.getInt("announcement_chatid") <= lastchatid.optInt("" + a.getInt("togroupid"))) continue;
			chats.put(new JSONObject(c.toString()).put("read", c.getInt("fromuserid") == me ? 1 : 0));
			if (!userids.contains(c.getInt("fromuserid"))) userids.add(c.getInt("fromuserid"));
		}
		for (int uid : userids) {
			if (s.user(uid) != null) users.put(UserApi.userRow(s.user(uid)));
		}
		return status(1).put("topics", topics).put("deleted", new JSONArray()).put("chats", chats).put("users", users);
	}

	/**
	 * NewsActivity: marks the announcement (and the ids in "viewed" that an earlier call failed to
	 * report) as read, takes a feedback's new status (its author may mark it resolved, the
	 * management office may set any) or its author's rating, and answers the announcement with
	 * its likes; -9 when it is gone.
	 */
	static JSONObject viewedGet(State s, Request r) throws Exception {
		int me = r.userid();
		for (String id : r.param("viewed").split(",")) {
			JSONObject v = State.find(s.table("announcements"), "announcementid", id.trim());
			if (v != null && visibleTo(s, v, me)) mark(v, "viewed_by", me, true);
		}
		JSONObject a = find(s, r, "announcementid");
		if (a == null) return error(-9, "This item is no longer available.");
		mark(a, "viewed_by", me, true);
		boolean manages = isManagement(s, me, a.getInt("togroupid"));
		String newStatus = r.param("feedback_status");
		if (newStatus.length() > 0 && isFeedback(a)) {
			if (!manages && !(a.getInt("byuserid") == me && newStatus.equals("resolved"))) return error(-1, "You can't change this status.");
			a.put("feedback_status", newStatus).put("feedback_status_date", ChatApi.now()).put("lastupdate", ChatApi.now());
		}
		if (r.params.containsKey("feedback_rating") && isFeedback(a) && a.getInt("byuserid") == me) {
			a.put("feedback_rating", r.intParam("feedback_rating")).put("feedback_rating_comment", r.param("feedback_rating_comment"))
					.put("lastupdate", ChatApi.now());
		}
		return withLikes(a, me);
	}

	/** like=1 likes annid, like=0 takes the like back */
	static JSONObject like(State s, Request r) throws Exception {
		JSONObject a = find(s, r, "annid");
		if (a == null) return error(-9, "This item is no longer available.");
		if (a.optInt("like_enabled", 1) == 0) return error(-1, "Likes are off for this item.");
		mark(a, "liked_by", r.userid(), r.param("like").equals("1"));
		return withLikes(a, r.userid());
	}

	/** a message in the group chat of toannouncementid; the new chat id goes back in "string" */
	static JSONObject sendChat(State s, Request r, String type, String message) throws Exception {
		JSONObject a = find(s, r, "toannouncementid");
		if (a == null) return error(-9, "This item is no longer available.");
		if (a.optInt("group_chat_enabled") != 1) return error(-1, "This item has no group chat.");
		if (message.trim().length() == 0) return error(-1, "Nothing to send.");
		List<JSONObject> chats = s.table("announcement_chats");
		int id = s.nextId(chats, "announcement_chatid");
		chats.add(new JSONObject().put("announcement_chatid", id).put("announcementid", a.getInt("announcementid"))
				.put("fromuserid", r.userid()).put("message", message).put("date", ChatApi.now()).put("type", type));
		push(s, a, r.userid(), "announcement_chat");
		return status(1).put("string", "" + id);
	}

	/** the push msg to each user who sees a, but the one whose action it is and those not told of its group's news */
	static void push(State s, JSONObject a, int from, String msg) throws Exception {
		for (JSONObject u : s.users) {
			int to = u.getInt("userid");
			JSONObject notf = ProfileApi.own(u).optJSONObject("notification_settings");
			boolean stopped = a.getString("newstype").equals("news") && notf != null && has(notf, "stop_id_group", a.getInt("togroupid"));
			if (to != from && !stopped && visibleTo(s, a, to)) Push.send(s, to, new JSONObject().put("msg", msg));
		}
	}

	/** a photo or voice note (multipart field "file") in the group chat, kept under the upload url's folder */
	static JSONObject sendChatFile(State s, Request r, String type, String folder) throws Exception {
		Request.Upload file = ChatApi.upload(r, "file");
		if (file == null) return error(-3, "No file.");
		String name = r.userid() + "_" + new File(file.filename).getName();
		if (!ChatApi.safeName(name)) return error(-2, "Invalid file.");
		JSONObject out = sendChat(s, r, type, name);
		if (out.getInt("status_code") == 1) s.uploads.put(folder + "/" + name, file.data);
		return out;
	}

	/** the houses of the group that the user owns or lives in */
	static JSONArray housesOf(State s, int userid, int gid) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject h : s.houses) {
			if (h.getInt("groupid") == gid && (has(h, "owners", userid) || has(h, "residents", userid))) out.put(new JSONObject().put("id_house", h.getInt("houseid")).put("unitid", h.getString("unitid")));
		}
		return out;
	}

	/** WriteNewsActivity: the group's feedback categories and the user's houses in it */
	static JSONObject feedbackCategory(State s, Request r) throws Exception {
		int gid = r.intParam("groupid");
		if (!s.isMember(r.userid(), gid)) return error(-1, "Not a member of this group.");
		JSONArray categories = new JSONArray();
		for (JSONObject c : s.table("feedback_categories")) {
			if (c.getInt("groupid") == gid) categories.put(new JSONObject().put("id_feedback_category", c.getInt("id_feedback_category"))
					.put("feedback_category_name", c.getString("feedback_category_name")));
		}
		return status(1).put("categories", categories).put("add_uncategorized_category", true).put("houses", housesOf(s, r.userid(), gid));
	}

	/** the role permission ("can_write_news" ...) the user's settings give in the group */
	static boolean hasRole(JSONObject user, String role, int gid) throws Exception {
		JSONObject settings = user.optJSONObject("settings");
		String roles = settings == null ? "" : settings.optString("role_permissions");
		JSONObject perms = new JSONObject(roles.length() > 0 ? roles : "{}").optJSONObject(role);
		JSONArray gids = perms == null ? null : perms.optJSONArray("main");
		for (int i = 0; gids != null && i < gids.length(); i++) {
			if (gids.optInt(i) == gid) return true;
		}
		return false;
	}

	/**
	 * WriteNewsActivity: news (role can_write_news), a notice to a member (can_write_notice) or
	 * feedback (any member, with a category and one of the user's houses) with its files in
	 * "images[]": photos kept in images_filename, PDFs in pdf_filename. The new id goes back in
	 * "string"; -4 names the position of a file that is no photo or PDF.
	 */
	static JSONObject postNew(State s, Request r) throws Exception {
		int gid = r.intParam("groupid"), me = r.userid();
		String type = r.param("newstype");
		if (!s.isMember(me, gid)) return error(-1, "Not a member of this group.");
		if (r.param("title").trim().length() == 0 || r.param("content").trim().length() == 0) return error(-1, "Title and content are required.");
		if (type.equals("news") && !hasRole(r.user, "can_write_news", gid)) return error(-1, "You may not write news in this group.");
		if (type.equals("notice") && (!hasRole(r.user, "can_write_notice", gid) || !s.isMember(r.intParam("notice_touserid"), gid))) {
			return error(-1, "You may not write this notice.");
		}
		if (!type.equals("news") && !type.equals("notice") && !type.equals("feedback")) return error(-1, "Unknown type.");
		List<JSONObject> all = s.table("announcements");
		int id = s.nextId(all, "announcementid");
		JSONArray images = new JSONArray(), pdfs = new JSONArray();
		int n = 0;
		for (Request.Upload u : r.files) {
			n++;
			String head = new String(u.data, 0, Math.min(4, u.data.length), "ISO-8859-1");
			boolean pdf = head.startsWith("%PDF"), photo = head.startsWith("\u00ff\u00d8") || head.startsWith("\u0089PNG");
			String name = id + "_" + new File(u.filename).getName();
			if (!u.name.equals("images[]") || !(pdf || photo) || !ChatApi.safeName(name)) return error(-4, "").put("string", "" + n);
			(pdf ? pdfs : images).put(name);
		}
		JSONObject a = new JSONObject().put("announcementid", id).put("togroupid", gid).put("byuserid", me).put("newstype", type)
				.put("title", r.param("title")).put("content", r.param("content")).put("date", ChatApi.now())
				.put("images_filename", String.join(",", toList(images))).put("pdf_filename", String.join(",", toList(pdfs)))
				.put("notice_touserid", type.equals("notice") ? r.intParam("notice_touserid") : 0);
		if (type.equals("feedback")) {
			JSONObject category = State.find(s.table("feedback_categories"), "id_feedback_category", r.intParam("id_feedback_category"));
			String unit = "";
			JSONArray houses = housesOf(s, me, gid);
			for (int i = 0; i < houses.length(); i++) {
				if (houses.getJSONObject(i).getInt("id_house") == r.intParam("feedback_id_house")) unit = houses.getJSONObject(i).getString("unitid");
			}
			a.put("id_feedback_category", category == null ? 0 : category.getInt("id_feedback_category"))
					.put("feedback_category_name", category == null ? "" : category.getString("feedback_category_name"))
					.put("feedback_house_unitid", unit).put("feedback_ticket_number", String.format("FB-%04d", id)).put("group_chat_enabled", 1);
		}
		for (Request.Upload u : r.files) {
			s.uploads.put("announcementphotos/" + id + "_" + new File(u.filename).getName(), u.data);
		}
		all.add(a);
		push(s, a, me, "announcement");
		return status(1).put("string", "" + id);
	}

	static List<String> toList(JSONArray a) throws Exception {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) out.add(a.getString(i));
		return out;
	}
}
