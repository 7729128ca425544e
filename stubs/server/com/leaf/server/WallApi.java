/*
 * Serves the wall routes over the in-memory state: listings filter s.wallposts by wall kind, keep
 * posts newer than lastpost or, when lastpost is absent, a page of ten older than firstpost (0
 * meaning from the newest), sort newest first, and attach each shown post's comments from the
 * "wall_replies" table. Posting checks group membership and wall_enabled, allows at most four
 * files, and accepts a file only when it starts with a JPEG or PNG signature. Each accepted file
 * is stored in s.uploads under wallphotos/, named with the new post id as a prefix. Liking,
 * commenting and deleting first go through visiblePost, which hides group posts from non-members.
 * Deleting a post also drops its comments, and either the author or the group's management may
 * delete.
 */
package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Walls: posts ("wallposts" of the seed: on a group's wall when groupid is above 0, else on their
 * author's own), with their photos under the upload url's wallphotos/, likes and comments
 * ("wall_replies").
 */
class WallApi {

	static final int PAGE = 10, MAX_PHOTOS = 4;

	static void register() {
		route("wall/get-wall", true, (s, r) -> wall(s, r, "profile"));
		route("wall/get-group-wall", true, (s, r) -> wall(s, r, "group"));
		route("wall/get-friend-wall", true, (s, r) -> wall(s, r, "friend"));
		route("wall/post-wallpost", true, WallApi::post);
		route("wall/like-wallpost", true, WallApi::like);
		route("wall/reply-wallpost", true, WallApi::reply);
		route("wall/delete-wallpost", true, WallApi::delete);
	}

	static List<String> friendsOf(State s, int userid) throws Exception {
		JSONObject settings = s.user(userid).optJSONObject("settings");
		List<String> out = new ArrayList<String>();
		for (String id : (settings == null ? "" : settings.optString("friends")).split(",")) {
			if (id.trim().length() > 0) out.add(id.trim());
		}
		return out;
	}

	/** the author or the group's management office may delete */
	static boolean canDelete(State s, JSONObject row, int userid) throws Exception {
		return row.getInt("userid") == userid || (row.optInt("groupid") > 0 && NewsApi.isManagement(s, userid, row.optInt("groupid")));
	}

	/** one post as WallPost.fromJsonObject reads it */
	static JSONObject postJson(State s, Request r, JSONObject p) throws Exception {
		JSONArray thumbs = new JSONArray(), likers = new JSONArray();
		JSONArray photos = p.optJSONArray("photos");
		for (int i = 0; photos != null && i < photos.length(); i++) thumbs.put(UserApi.uploadUrl(r) + "wallphotos/" + photos.getString(i));
		JSONArray likes = p.optJSONArray("likes");
		for (int i = 0; likes != null && i < likes.length(); i++) likers.put(UserApi.userRow(s.user(likes.getInt(i))));
		JSONObject group = p.optInt("groupid") > 0 ? s.group(p.getInt("groupid")) : null;
		return new JSONObject().put("wallpostid", p.getInt("id")).put("message", p.getString("message")).put("thumburls", thumbs)
				.put("liked_users", likers).put("userid", p.getInt("userid")).put("name", s.user(p.getInt("userid")).getString("name"))
				.put("groupid", p.optInt("groupid")).put("group_name", group == null ? "" : group.getString("gname"))
				.put("date", p.getString("date")).put("likecount", likers.length()).put("liked", NewsApi.has(p, "likes", r.userid()))
				.put("deletable", canDelete(s, p, r.userid()) ? 1 : 0).put("replyable", 1).put("approvable", 0).put("is_approved", 1);
	}

	static JSONObject replyJson(State s, Request r, JSONObject c) throws Exception {
		return new JSONObject().put("replyid", c.getInt("replyid")).put("wallpostid", c.getInt("wallpostid")).put("message", c.getString("message"))
				.put("imageurl", "").put("thumburl", "").put("userid", c.getInt("userid")).put("name", s.user(c.getInt("userid")).getString("name"))
				.put("date", c.getString("date")).put("deletable", canDelete(s, c, r.userid()) ? 1 : 0);
	}

	/**
	 * A group's wall (thegroupid), a user's own wall (theuserid) or the wall of the user and their
	 * friends: the posts after lastpost, or a page of those before firstpost (0: the newest), with
	 * their comments.
	 */
	static JSONObject wall(State s, Request r, String kind) throws Exception {
		int me = r.userid(), gid = r.intParam("thegroupid"), owner = r.intParam("theuserid");
		if (kind.equals("group") && (!s.isMember(me, gid) || s.group(gid).optInt("wall_enabled") != 1)) return error(-1, "This wall is not open to you.");
		if (kind.equals("profile") && s.user(owner) == null) return error(-1, "Unknown user.");
		List<String> friends = friendsOf(s, me);
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (JSONObject p : s.wallposts) {
			boolean on = kind.equals("group") ? p.optInt("groupid") == gid
					: kind.equals("profile") ? p.getInt("userid") == owner && (p.optInt("groupid") == 0 || s.isMember(me, p.optInt("groupid")))
					: p.optInt("groupid") == 0 && (p.getInt("userid") == me || friends.contains("" + p.getInt("userid")));
			boolean inRange = r.params.containsKey("lastpost") ? p.getInt("id") > r.intParam("lastpost")
					: r.intParam("firstpost") == 0 || p.getInt("id") < r.intParam("firstpost");
			if (on && inRange) shown.add(p);
		}
		shown.sort((a, b) -> b.optInt("id") - a.optInt("id"));
		boolean paging = !r.params.containsKey("lastpost");
		JSONArray posts = new JSONArray(), replies = new JSONArray();
		for (int i = 0; i < shown.size() && (!paging || i < PAGE); i++) {
			posts.put(postJson(s, r, shown.get(i)));
			for (JSONObject c : s.table("wall_replies")) {
				if (c.getInt("wallpostid") == shown.get(i).getInt("id")) replies.put(replyJson(s, r, c));
			}
		}
		boolean canWrite = kind.equals("group") || kind.equals("friend") || owner == me;
		JSONObject out = status(1).put("max_photo_count", MAX_PHOTOS).put("can_write_wallpost", canWrite).put("post", posts)
				.put("reply", replies).put("hasmore", paging && shown.size() > PAGE ? 1 : 0);
		if (kind.equals("profile")) {
			JSONObject u = s.user(owner);
			out.put("user", UserApi.userRow(u).put("about_me", u.optString("about_me")).put("website_url", u.optString("website_url")));
		}
		return out;
	}

	/** WriteWallPostActivity: a post with up to MAX_PHOTOS photos in "images[]"; -4 names the position of a file that is no photo */
	static JSONObject post(State s, Request r) throws Exception {
		int gid = r.intParam("groupid"), me = r.userid();
		if (gid > 0 && (!s.isMember(me, gid) || s.group(gid).optInt("wall_enabled") != 1)) return error(-1, "This wall is not open to you.");
		if (r.param("message").trim().length() == 0 && r.files.isEmpty()) return error(-1, "Write something first.");
		if (r.files.size() > MAX_PHOTOS) return error(-1, "At most " + MAX_PHOTOS + " photos.");
		int id = s.nextId(s.wallposts, "id");
		JSONArray photos = new JSONArray();
		for (int i = 0; i < r.files.size(); i++) {
			Request.Upload u = r.files.get(i);
			String head = new String(u.data, 0, Math.min(4, u.data.length), "ISO-8859-1");
			String name = id + "_" + new File(u.filename).getName();
			if (!(head.startsWith("\u00ff\u00d8") || head.startsWith("\u0089PNG")) || !ChatApi.safeName(name)) return error(-4, "").put("string", "" + (i + 1));
			photos.put(name);
		}
		for (int i = 0; i < r.files.size(); i++) s.uploads.put("wallphotos/" + photos.getString(i), r.files.get(i).data);
		s.wallposts.add(new JSONObject().put("id", id).put("groupid", gid).put("userid", me).put("message", r.param("message").trim())
				.put("date", ChatApi.now()).put("photos", photos));
		return status(1).put("string", "" + id);
	}

	static JSONObject visiblePost(State s, Request r) throws Exception {
		JSONObject p = State.find(s.wallposts, "id", r.intParam("wallpostid"));
		if (p == null) return null;
		int gid = p.optInt("groupid");
		return gid == 0 || s.isMember(r.userid(), gid) ? p : null;
	}

	static JSONObject like(State s, Request r) throws Exception {
		JSONObject p = visiblePost(s, r);
		if (p == null) return error(-1, "This post is gone.");
		NewsApi.mark(p, "likes", r.userid(), r.param("like").equals("1"));
		return status(1);
	}

	/** a comment on wallpostid; answers with its comments after lastreplyid */
	static JSONObject reply(State s, Request r) throws Exception {
		JSONObject p = visiblePost(s, r);
		if (p == null) return error(-1, "This post is gone.");
		if (r.param("message").trim().length() == 0) return error(-1, "Write something first.");
		List<JSONObject> replies = s.table("wall_replies");
		replies.add(new JSONObject().put("replyid", s.nextId(replies, "replyid")).put("wallpostid", p.getInt("id"))
				.put("userid", r.userid()).put("message", r.param("message").trim()).put("date", ChatApi.now()));
		JSONArray out = new JSONArray();
		for (JSONObject c : replies) {
			if (c.getInt("wallpostid") == p.getInt("id") && c.getInt("replyid") > r.intParam("lastreplyid")) out.put(replyJson(s, r, c));
		}
		return status(1).put("array", out);
	}

	/** a post (replyid 0) with its comments, or one comment */
	static JSONObject delete(State s, Request r) throws Exception {
		JSONObject p = visiblePost(s, r);
		if (p == null) return error(-1, "This post is gone.");
		List<JSONObject> replies = s.table("wall_replies");
		if (r.intParam("replyid") == 0) {
			if (!canDelete(s, p, r.userid())) return error(-1, "You can't delete this post.");
			s.wallposts.remove(p);
			replies.removeIf(c -> c.optInt("wallpostid") == p.optInt("id"));
			return status(1);
		}
		JSONObject c = State.find(replies, "replyid", r.intParam("replyid"));
		if (c == null || c.getInt("wallpostid") != p.getInt("id") || !canDelete(s, c, r.userid())) return error(-1, "You can't delete this comment.");
		replies.remove(c);
		return status(1);
	}
}
