package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Emergency endpoints (emergency/*): the panic button, the event page and its chat, the event list's
 * chat refresh, the nearby-event popup. Events live in State.events ({eventid, groupid, userid, msg,
 * isactive, location, date, lastupdate, image_filename, sound, notified[], saw[], followers[]}),
 * their chats in the "emergency_chats" table. The trigger person's emergency contacts (the
 * panicpushto setting) get the "panic" push, the other members of its group "nearby-panic"; a push
 * of "emergency_chat" reaches the followers.
 */
class EmergencyApi {

	/** an event can be stopped and resumed for this long after it was raised */
	static final long EXPIRY_MS = 24 * 3600 * 1000L;

	static void register() {
		route("emergency/send-panic", true, EmergencyApi::sendPanic);
		route("emergency/get-emergency-details-v2", true, EmergencyApi::details);
		route("emergency/get-emergency-chat-v2", true, EmergencyApi::chats);
		route("emergency/send-emergency-chat", true, EmergencyApi::sendChat);
		route("emergency/send-emergency-chat-photo", true, EmergencyApi::sendChat);
		route("emergency/send-emergency-chat-audio", true, EmergencyApi::sendChat);
		route("emergency/update-event-active", true, EmergencyApi::updateActive);
		route("emergency/update-follow", true, EmergencyApi::updateFollow);
		route("emergency/share-to-friend", true, EmergencyApi::share);
		route("emergency/join", true, EmergencyApi::join);
		route("emergency/get-nearby-events", true, EmergencyApi::nearby);
		route("emergency/check-eventid", true, EmergencyApi::checkEventid);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static List<String> ids(JSONObject o, String key) {
		List<String> out = new ArrayList<String>();
		for (String id : o.optString(key).split(",")) {
			if (id.trim().length() > 0) out.add(id.trim());
		}
		return out;
	}

	static void addId(JSONObject o, String key, int id) throws Exception {
		List<String> list = ids(o, key);
		if (!list.contains("" + id)) list.add("" + id);
		o.put(key, String.join(",", list));
	}

	static boolean follows(JSONObject e, int userid) {
		return e.optInt("userid") == userid || ids(e, "followers").contains("" + userid);
	}

	/** the event the user may see: raised by them, pushed to them or joined */
	static JSONObject event(State s, Request r) {
		JSONObject e = State.find(s.events, "eventid", r.intParam("eventid"));
		if (e == null) return null;
		int me = r.userid();
		return e.optInt("userid") == me || ids(e, "notified").contains("" + me) || ids(e, "followers").contains("" + me) ? e : null;
	}

	/** the fields of the panic push, also answered by check-eventid */
	static JSONObject panicFields(State s, JSONObject e) throws Exception {
		JSONObject from = s.user(e.getInt("userid"));
		return new JSONObject().put("pushtouserids", e.optString("notified")).put("fromuserid", "" + e.getInt("userid"))
				.put("fromname", from.getString("name")).put("fromemail", from.optString("email"))
				.put("eventid", "" + e.getInt("eventid")).put("time", e.getString("date"))
				.put("eventmsg", e.optString("msg")).put("image_filename", e.optString("image_filename"));
	}

	/** EmergencyButtonActivity: msg, location, optional photo "image"; the new eventid in string */
	static JSONObject sendPanic(State s, Request r) throws Exception {
		JSONObject u = r.user;
		List<Integer> gids = s.groupIdsOf(u.getInt("userid"));
		String date = now();
		JSONObject e = new JSONObject().put("eventid", s.nextId(s.events, "eventid")).put("userid", u.getInt("userid"))
				.put("groupid", gids.isEmpty() ? 0 : gids.get(0)).put("msg", r.param("msg")).put("location", r.param("location"))
				.put("date", date).put("lastupdate", date).put("isactive", 1).put("sound", "").put("image_filename", "");
		for (Request.Upload f : r.files) {
			String name = u.getInt("userid") + "_" + System.currentTimeMillis() + ".jpg";
			s.uploads.put("emergencyphotos/" + name, f.data);
			e.put("image_filename", name);
		}
		JSONObject settings = u.optJSONObject("settings");
		String pushto = settings == null ? "" : settings.optString("panicpushto");
		e.put("notified", pushto).put("followers", pushto).put("saw", "");
		s.events.add(e);
		JSONObject push = panicFields(s, e).put("msg", "panic");
		for (String to : ids(e, "notified")) Push.send(s, Integer.parseInt(to), push);
		// the other members of the group hear of an event nearby
		for (JSONObject gu : s.membersOf(e.getInt("groupid"))) {
			int other = gu.getInt("id_user");
			if (other != u.getInt("userid") && !ids(e, "notified").contains("" + other))
				Push.send(s, other, new JSONObject().put("msg", "nearby-panic").put("randomid", "" + e.getInt("eventid")));
		}
		return status(1).put("string", "" + e.getInt("eventid"));
	}

	/** a user as the event page's people list and DB.saveUserArray take them */
	static JSONObject person(JSONObject u) throws Exception {
		JSONObject p = UserApi.userRow(u).put("nickname", u.getString("name"));
		String[] ll = u.optString("location").split(",");
		if (ll.length == 2) p.put("lat", Double.parseDouble(ll[0])).put("lng", Double.parseDouble(ll[1]));
		return p;
	}

	/** EmergencyEventActivity's poll; a follower who is not the trigger person has now seen it */
	static JSONObject details(State s, Request r) throws Exception {
		JSONObject e = event(s, r);
		if (e == null) return error(-1, "No such event.");
		int me = r.userid();
		if (me != e.getInt("userid")) addId(e, "saw", me);
		JSONArray people = new JSONArray();
		for (String id : ids(e, "followers")) {
			JSONObject p = person(s.user(Integer.parseInt(id)));
			if (p.has("lat")) people.put(p);
		}
		JSONObject trigger = s.user(e.getInt("userid"));
		JSONObject ts = trigger.optJSONObject("settings");
		return status(1).put("location", e.optString("location")).put("isactive", e.getInt("isactive")).put("people", people)
				.put("notified", ids(e, "notified").size()).put("saw", ids(e, "saw").size()).put("lastupdate", e.getString("lastupdate"))
				.put("sound", e.optString("sound")).put("cctv", CctvApi.cameras(s, r, java.util.Arrays.asList(e.getInt("groupid"))))
				.put("triggerhome", ts == null ? "" : ts.optString("home_location"));
	}

	/** API.refreshEmergencyChat: the chats after lastchatid of the events the user follows, and their senders */
	static JSONObject chats(State s, Request r) throws Exception {
		JSONArray chat = new JSONArray();
		JSONArray people = new JSONArray();
		List<Integer> senders = new ArrayList<Integer>();
		for (JSONObject c : s.table("emergency_chats")) {
			JSONObject e = State.find(s.events, "eventid", c.getInt("eventid"));
			if (c.getInt("emergency_chatid") <= r.intParam("lastchatid") || !follows(e, r.userid())) continue;
			chat.put(c);
			if (!senders.contains(c.getInt("fromuserid"))) {
				senders.add(c.getInt("fromuserid"));
				people.put(UserApi.userRow(s.user(c.getInt("fromuserid"))));
			}
		}
		return status(1).put("chat", chat).put("people", people);
	}

	/** ChatHelper's Event page: message, or a multipart file "file" (photo or audio); the new id in string */
	static JSONObject sendChat(State s, Request r) throws Exception {
		JSONObject e = State.find(s.events, "eventid", r.intParam("toeventid"));
		if (e == null || !follows(e, r.userid())) return error(-1, "No such event.");
		List<JSONObject> chats = s.table("emergency_chats");
		JSONObject c = new JSONObject().put("emergency_chatid", s.nextId(chats, "emergency_chatid")).put("eventid", e.getInt("eventid"))
				.put("fromuserid", r.userid()).put("date", now()).put("type", "text").put("message", r.param("message"));
		for (Request.Upload f : r.files) {
			boolean audio = r.endpoint.endsWith("audio");
			s.uploads.put((audio ? "emergencysounds/" : "emergencyphotos/") + f.filename, f.data);
			c.put("type", audio ? "audio" : "image").put("message", f.filename);
		}
		if (c.getString("message").length() == 0) return error(-1, "Empty message.");
		chats.add(c);
		e.put("lastupdate", c.getString("date"));
		List<String> to = ids(e, "followers");
		to.add("" + e.getInt("userid"));
		for (String id : to) {
			if (!id.equals("" + r.userid())) Push.send(s, Integer.parseInt(id), new JSONObject().put("msg", "emergency_chat"));
		}
		return status(1).put("string", "" + c.getInt("emergency_chatid"));
	}

	/** the trigger person stops or resumes the event; -3 once it has expired */
	static JSONObject updateActive(State s, Request r) throws Exception {
		JSONObject e = event(s, r);
		if (e == null || e.getInt("userid") != r.userid()) return error(-1, "Only the person who raised the event can change it.");
		Date raised = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(e.getString("date"));
		if (System.currentTimeMillis() - raised.getTime() > EXPIRY_MS) return error(-3, "The event has expired.");
		e.put("isactive", r.intParam("active") == 1 ? 1 : 0).put("lastupdate", now());
		return status(1);
	}

	static JSONObject updateFollow(State s, Request r) throws Exception {
		JSONObject e = event(s, r);
		if (e == null) return error(-1, "No such event.");
		List<String> followers = ids(e, "followers");
		followers.remove("" + r.userid());
		e.put("followers", String.join(",", followers));
		if (r.intParam("follow") == 1) addId(e, "followers", r.userid());
		return status(1);
	}

	/** the "share-event" push to each of touserids */
	static JSONObject share(State s, Request r) throws Exception {
		JSONObject e = event(s, r);
		if (e == null) return error(-1, "No such event.");
		for (String id : r.param("touserids").split(",")) {
			if (id.trim().length() == 0 || s.user(Integer.parseInt(id.trim())) == null) continue;
			Push.send(s, Integer.parseInt(id.trim()), new JSONObject().put("msg", "share-event")
					.put("nickname", r.user.getString("name")).put("eventid", e.getInt("eventid")));
		}
		return status(1);
	}

	/** NearbyEmergencyEventDialog's join: the trigger person and the event; -3 when already following */
	static JSONObject join(State s, Request r) throws Exception {
		JSONObject e = State.find(s.events, "eventid", r.intParam("eventid"));
		if (e == null || e.getInt("isactive") != 1) return error(-1, "This event is over.");
		boolean already = follows(e, r.userid());
		addId(e, "followers", r.userid());
		JSONObject u = s.user(e.getInt("userid"));
		return status(already ? -3 : 1).put("userid", u.getInt("userid")).put("name", u.getString("name"))
				.put("profile_photo_md5", u.optString("profile_photo_md5", "0")).put("email", u.optString("email"))
				.put("eventid", e.getInt("eventid")).put("msg", e.optString("msg")).put("date", e.getString("date"))
				.put("image_filename", e.optString("image_filename"));
	}

	/** API.refreshNearbyEventPopup: the active events raised by others in the user's groups */
	static JSONObject nearby(State s, Request r) throws Exception {
		JSONArray out = new JSONArray();
		List<Integer> gids = s.groupIdsOf(r.userid());
		for (JSONObject e : s.events) {
			if (e.optInt("isactive", 1) == 1 && e.optInt("userid") != r.userid() && gids.contains(e.optInt("groupid"))) out.put(eventRow(s, r, e));
		}
		return status(1).put("event", out);
	}

	/** an event as NearbyEmergencyEventDialog shows it (also the map's events) */
	static JSONObject eventRow(State s, Request r, JSONObject e) throws Exception {
		JSONObject u = s.user(e.getInt("userid"));
		String[] ll = e.optString("location").split(",");
		String image = e.optString("image_filename");
		return new JSONObject().put("eventid", e.getInt("eventid")).put("userid", u.getInt("userid")).put("nickname", u.getString("name"))
				.put("date", e.optString("date")).put("msg", e.optString("msg"))
				.put("image", image.length() == 0 ? "" : UserApi.uploadUrl(r) + "emergencyphotos/" + image)
				.put("participants", "" + (ids(e, "followers").size() + 1)).put("profilephoto_thumb", "")
				.put("lat", ll.length >= 2 ? ll[0] : "").put("lng", ll.length >= 2 ? ll[1] : "")
				.put("sound", e.optString("sound").length() == 0 ? "" : UserApi.uploadUrl(r) + "emergencysounds/" + e.optString("sound"));
	}

	/** PushManager.getEventDetailsFromAPI: the panic push's fields */
	static JSONObject checkEventid(State s, Request r) throws Exception {
		JSONObject e = event(s, r);
		if (e == null) return error(-1, "No such event.");
		return panicFields(s, e).put("status_code", 1);
	}
}
