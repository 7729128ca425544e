package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Chat endpoints: one-to-one chats (text, photo, voice note, sticker) kept in the seed's "chats"
 * list, their deletion per user, and the sticker sets ("sticker_sets", "stickers") with their
 * files in stubs/server/stickers. Each chat is pushed to its recipient ("chat"), whose app then
 * syncs its chats.
 */
class ChatApi {

	static final String STICKER_DIR = "stubs/server/stickers";

	static void register() {
		route("chat/get-chat-v3", true, ChatApi::getChat);
		route("chat/send-chat", true, (s, r) -> send(s, r, "text", r.param("message")));
		route("chat/send-sticker", true, (s, r) -> send(s, r, "sticker", r.param("stickerjson")));
		route("chat/send-photo", true, (s, r) -> sendFile(s, r, "image", "chatphotos"));
		route("chat/send-audio", true, (s, r) -> sendFile(s, r, "audio", "chatsounds"));
		route("chat/delete-chat", true, ChatApi::deleteChat);
		route("sticker/refresh-stickers", true, ChatApi::refreshStickers);
		route("sticker/get-sticker", true, ChatApi::getSticker);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** a chat the user sent or received and has not deleted */
	static boolean visibleTo(JSONObject chat, int userid) {
		boolean mine = chat.optInt("fromuserid") == userid || chat.optInt("touserid") == userid;
		JSONArray deletedBy = chat.optJSONArray("deleted_by");
		for (int i = 0; deletedBy != null && i < deletedBy.length(); i++) {
			if (deletedBy.optInt(i) == userid) return false;
		}
		return mine;
	}

	/** API.refreshChatAsync: the user's chats after lastchatid, and the users on their other end */
	static JSONObject getChat(State s, Request r) throws Exception {
		int me = r.userid();
		JSONArray chats = new JSONArray(), users = new JSONArray();
		List<Integer> others = new ArrayList<Integer>();
		for (JSONObject c : s.table("chats")) {
			if (c.getInt("chatid") <= r.intParam("lastchatid") || !visibleTo(c, me)) continue;
			chats.put(new JSONObject().put("chatid", c.getInt("chatid")).put("fromuserid", c.getInt("fromuserid"))
					.put("touserid", c.getInt("touserid")).put("message", c.getString("message"))
					.put("date", c.getString("date")).put("type", c.getString("type")));
			int other = c.getInt("fromuserid") == me ? c.getInt("touserid") : c.getInt("fromuserid");
			if (!others.contains(other) && s.user(other) != null) {
				others.add(other);
				users.put(UserApi.userRow(s.user(other)));
			}
		}
		return status(1).put("chat", chats).put("user", users);
	}

	/** a chat to touserid; the new chat id goes back in "string" */
	static JSONObject send(State s, Request r, String type, String message) throws Exception {
		int to = r.intParam("touserid");
		if (s.user(to) == null) return error(-1, "Unknown user.");
		if (message.trim().length() == 0) return error(-1, "Nothing to send.");
		List<JSONObject> chats = s.table("chats");
		int chatid = s.nextId(chats, "chatid");
		chats.add(new JSONObject().put("chatid", chatid).put("fromuserid", r.userid()).put("touserid", to)
				.put("message", message).put("date", now()).put("type", type));
		if (to != r.userid()) Push.send(s, to, new JSONObject().put("msg", "chat"));
		return status(1).put("string", "" + chatid);
	}

	/** a photo or voice note in multipart field "file", stored under the upload url's folder */
	static JSONObject sendFile(State s, Request r, String type, String folder) throws Exception {
		Request.Upload file = upload(r, "file");
		if (file == null) return error(-3, "No file.");
		String name = r.userid() + "_" + new File(file.filename).getName();
		if (!safeName(name)) return error(-2, "Invalid file.");
		JSONObject out = send(s, r, type, name);
		if (out.getInt("status_code") == 1) s.uploads.put(folder + "/" + name, file.data);
		return out;
	}

	/** the non-empty file sent in multipart field name, or null */
	static Request.Upload upload(Request r, String name) {
		for (Request.Upload u : r.files) {
			if (u.name.equals(name) && u.data.length > 0) return u;
		}
		return null;
	}

	/** a plain file name, safe to keep under the upload url */
	static boolean safeName(String name) {
		return name.matches("[A-Za-z0-9_.-]+") && !name.startsWith(".");
	}

	/**
	 * One chat (chatid), every chat with one user (theuserid) or all of the user's chats
	 * (delete_all=1), deleted for this user only.
	 */
	static JSONObject deleteChat(State s, Request r) throws Exception {
		int me = r.userid();
		int count = 0;
		for (JSONObject c : s.table("chats")) {
			if (!visibleTo(c, me)) continue;
			int other = c.getInt("fromuserid") == me ? c.getInt("touserid") : c.getInt("fromuserid");
			if (r.param("delete_all").equals("1") || c.getInt("chatid") == r.intParam("chatid")
					|| (r.intParam("theuserid") > 0 && other == r.intParam("theuserid"))) {
				if (!c.has("deleted_by")) c.put("deleted_by", new JSONArray());
				c.getJSONArray("deleted_by").put(me);
				count++;
			}
		}
		return count == 0 && r.intParam("chatid") > 0 ? error(-1, "No such chat.") : status(1);
	}

	/** SelectStickerDialog: every sticker set and its stickers */
	static JSONObject refreshStickers(State s, Request r) throws Exception {
		return status(1).put("set", new JSONArray(s.table("sticker_sets"))).put("sticker", new JSONArray(s.table("stickers")));
	}

	/** the file of sticker "sticker" in the set whose md5 is "set" */
	static JSONObject getSticker(State s, Request r) throws Exception {
		JSONObject set = State.find(s.table("sticker_sets"), "md5", r.param("set"));
		for (JSONObject st : s.table("stickers")) {
			if (set != null && st.getInt("setid") == set.getInt("setid") && st.getString("filename").equals(r.param("sticker"))) {
				return status(1).put(CloudServer.FILE, Files.readAllBytes(new File(STICKER_DIR, st.getString("filename")).toPath()));
			}
		}
		// a file the app downloads: none is a 404, so no error text is saved as the sticker
		return new JSONObject().put(CloudServer.FILE, false);
	}
}
