package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * NFC endpoints: check-in tags and their touches (NfcCheckInV1Activity), patrol routes of the day,
 * their start and checkpoint touches or skips (NfcPatrolV2Activity), and setting up new tags.
 * Tags are the seed's "tags"; "nfc_schedules" names the check-in rounds of a group and
 * "patrol_routes" the patrol routes, each run once a day from its start_time for length_minute.
 */
class NfcApi {

	static final DateTimeFormatter SQL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter HI = DateTimeFormatter.ofPattern("HH:mm");
	static final DateTimeFormatter NICE = DateTimeFormatter.ofPattern("h:mm a");
	static final String NEVER = "0000-00-00 00:00:00";

	static void register() {
		route("nfc/get-patrol-schedule", true, NfcApi::getPatrolSchedule);
		route("nfc/check-tag", true, NfcApi::checkTag);
		route("nfc/touch-tag", true, NfcApi::touchTag);
		route("nfc/setup-tag", true, NfcApi::setupTag);
		route("nfc/check-tag-v2", true, NfcApi::checkTagV2);
		route("nfc/sync-patrol", true, NfcApi::syncPatrol);
	}

	/** a tag as DbNfcTag.fromJsonObject reads it */
	static JSONObject tagJson(JSONObject t) throws Exception {
		JSONObject o = new JSONObject();
		for (String key : new String[]{"id_tag", "id_group", "name", "uid", "is_possible_faulty", "possible_faulty_date", "is_faulty", "faulty_date", "lat", "lng"}) {
			o.put(key, t.opt(key) != null ? t.opt(key) : key.startsWith("is_") ? (Object) 0 : "");
		}
		return o;
	}

	static boolean canManageTags(JSONObject user, int gid) {
		try {
			JSONObject perms = new JSONObject(user.getJSONObject("settings").getString("role_permissions"));
			JSONArray gids = perms.getJSONObject("can_manage_nfc_tag").getJSONArray("main");
			for (int i = 0; i < gids.length(); i++) {
				if (gids.getString(i).equals("" + gid)) return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	static String now() {
		return LocalDateTime.now().format(SQL);
	}

	/**
	 * Check-in touches, online and offline ones alike, are kept once per uuid in State.nfcTouches
	 * (where the settings refresh also puts the offline ones it carries).
	 */
	static void recordOfflineTouches(State s, Request r) throws Exception {
		if (r.param("offline_touches").length() == 0) return;
		JSONArray touches = new JSONArray(r.param("offline_touches"));
		for (int i = 0; i < touches.length(); i++) {
			JSONObject t = touches.getJSONObject(i);
			if (State.find(s.nfcTouches, "uuid", t.getString("uuid")) == null) {
				s.nfcTouches.add(t.put("userid", r.userid()).put("offline", 1));
			}
		}
	}

	/** get-patrol-schedule.php: today's check-in rounds of the user's groups, with what was touched */
	static JSONObject getPatrolSchedule(State s, Request r) throws Exception {
		LocalDate day;
		try {
			day = LocalDate.of(r.intParam("year"), r.intParam("month"), r.intParam("day"));
		} catch (Exception e) {
			return error(-2, "Invalid date.");
		}
		JSONArray jobs = new JSONArray();
		for (JSONObject schedule : s.table("nfc_schedules")) {
			int gid = schedule.getInt("id_group");
			if (!s.isMember(r.userid(), gid)) continue;
			StringBuilder html = new StringBuilder("<h3>" + schedule.getString("route_name") + "</h3><ol>");
			JSONArray tagids = schedule.getJSONArray("tags");
			for (int i = 0; i < tagids.length(); i++) {
				JSONObject tag = State.find(s.tags, "id_tag", tagids.get(i));
				String touched = "";
				for (JSONObject t : s.nfcTouches) {
					if (t.optString("tagid").equals(tag.getString("uid")) && t.optString("datetime").startsWith(day.toString())) {
						touched = " - " + t.getString("datetime").substring(11, 16);
					}
				}
				html.append("<li>").append(tag.getString("name")).append(touched).append("</li>");
			}
			jobs.put(new JSONObject().put("id_group", gid).put("route_html", html.append("</ol>").toString()));
		}
		return status(1).put("jobs", jobs).put("extra_webview_items", new JSONArray())
				.put("enable_report_problem", false).put("show_jobs_now", false);
	}

	/** check-tag.php: 1 with the tag of a check-in group, 3 when its group patrols with routes, 2 when unknown */
	static JSONObject checkTag(State s, Request r) throws Exception {
		JSONObject tag = State.find(s.tags, "uid", r.param("tagid"));
		if (tag == null) return status(2);
		JSONObject group = s.group(tag.getInt("id_group"));
		if (group.optInt("nfc_patrol_v2_enabled") == 1) {
			return status(3).put("id_group", group.getInt("gid")).put("group_name", group.getString("gname"));
		}
		return status(1).put("groupid", tag.getInt("id_group")).put("id_tag", tag.getInt("id_tag"))
				.put("type", tag.optString("type", "checkpoint")).put("tagname", tag.getString("name"));
	}

	/** touch-tag.php: records the touch of a known tag, and the offline touches sent along */
	static JSONObject touchTag(State s, Request r) throws Exception {
		recordOfflineTouches(s, r);
		JSONObject tag = State.find(s.tags, "uid", r.param("tagid"));
		if (tag == null || !s.isMember(r.userid(), tag.getInt("id_group"))) return error(-1, "Unknown tag.");
		s.nfcTouches.add(new JSONObject().put("tagid", r.param("tagid")).put("datetime", now()).put("userid", r.userid())
				.put("uuid", s.randomHex(16)).put("patrol_person_name", r.param("patrol_person_name"))
				.put("report_id_tag", r.param("report_id_tag")).put("problem", r.param("problem")));
		return status(1);
	}

	/** setup-tag.php: a new tag of a group the user may manage tags of; 2 when the uid is taken */
	static JSONObject setupTag(State s, Request r) throws Exception {
		int gid = r.intParam("groupid");
		String uid = r.param("tag_uid");
		if (!canManageTags(r.user, gid)) return error(-1, "You may not set up tags in this group.");
		if (uid.length() == 0 || r.param("tagname").trim().length() == 0) return error(-1, "The tag and its name are required.");
		if (State.find(s.tags, "uid", uid) != null) return status(2);
		JSONObject tag = tagJson(new JSONObject().put("id_tag", s.nextId(s.tags, "id_tag")).put("id_group", gid).put("uid", uid)
				.put("name", r.param("tagname").trim())).put("type", r.param("type")).put("lastupdate", System.currentTimeMillis() / 1000);
		s.tags.add(tag);
		return tagJson(tag).put("status_code", 1);
	}

	/** check-tag-v2.php: the tag of a patrol group the user belongs to, 2 when unknown */
	static JSONObject checkTagV2(State s, Request r) throws Exception {
		JSONObject tag = State.find(s.tags, "uid", r.param("tag_uid"));
		if (tag == null) return status(2);
		return tagJson(tag).put("status_code", 1);
	}

	/**
	 * sync-patrol.php: first the offline actions sent along, then start_patrol, patrol_touch or
	 * skip_patrol_touch when asked, then today's routes of id_group (or of the user's other groups
	 * with except_id_group), the tags changed since last_nfc_tag_sync and the problems a checkpoint
	 * can be skipped for.
	 */
	static JSONObject syncPatrol(State s, Request r) throws Exception {
		LocalDate day;
		try {
			day = LocalDate.of(r.intParam("year"), r.intParam("month"), r.intParam("day"));
		} catch (Exception e) {
			return error(-2, "Invalid date.");
		}
		if (Math.abs(day.toEpochDay() - LocalDate.now().toEpochDay()) > 1) return error(-2, "Invalid date.");
		JSONObject out = status(1);

		if (r.param("offline_touches").length() > 0) {
			JSONArray actions = new JSONArray(r.param("offline_touches"));
			for (int i = 0; i < actions.length(); i++) {
				JSONObject a = actions.getJSONObject(i);
				if (State.find(s.table("patrol_actions"), "uuid", a.getString("uuid")) != null) continue;
				s.table("patrol_actions").add(a);
				JSONObject run = patrol(s, a.getInt("id_group"), a.getInt("route_index"), LocalDate.parse(a.getString("for_date")));
				if (run == null) continue;
				String action = a.getString("action");
				if (action.equals("start_patrol")) start(s, run, r.user);
				else if (action.equals("end_patrol")) run.put("status", run.optBoolean("skipped") ? "Ended (Incomplete)" : "Completed");
				else touch(s, run, a.getInt("checkpoint_index"), a.getInt("id_tag"), r.user, a.getString("datetime"), action.equals("skip_patrol_touch") ? a.optString("skip_reason") : null, a.optString("late_reason"));
			}
			out.put("saved_offline_history", 1);
		}

		int gid = r.intParam("id_group");
		if (r.param("start_patrol").equals("1") || r.param("patrol_touch").equals("1") || r.param("skip_patrol_touch").equals("1")) {
			JSONObject run = patrol(s, gid, r.intParam("route_index"), day);
			String problem = null;
			if (run == null || !s.isMember(r.userid(), gid)) problem = "No such patrol job.";
			else if (r.param("start_patrol").equals("1")) problem = start(s, run, r.user);
			else problem = touch(s, run, r.intParam("checkpoint_index"), r.intParam("id_tag"), r.user, now(),
					r.param("skip_patrol_touch").equals("1") ? r.param("skip_reason") : null, r.param("late_reason"));
			if (problem != null) out = error(-1, problem).put("saved_offline_history", out.optInt("saved_offline_history"));
		}

		JSONArray routes = new JSONArray();
		List<Integer> gids = s.groupIdsOf(r.userid());
		int except = r.intParam("except_id_group");
		for (JSONObject route : s.table("patrol_routes")) {
			int rg = route.getInt("id_group");
			if (gids.contains(rg) && (except > 0 ? rg != except : rg == gid)) {
				routes.put(routeJson(s, route, day, r.userid()));
			}
		}
		out.put("routes", routes);

		JSONArray tags = new JSONArray();
		long since = 0;
		try {
			since = Long.parseLong(r.param("last_nfc_tag_sync"));
		} catch (NumberFormatException e) {
		}
		for (JSONObject tag : s.tags) {
			if (gids.contains(tag.getInt("id_group")) && tag.optLong("lastupdate", s.startEpoch) > since) tags.put(tagJson(tag));
		}
		return out.put("nfc_tags", tags).put("last_nfc_tag_sync", System.currentTimeMillis() / 1000)
				.put("nfc_patrol_tag_problems", s.settings.optJSONObject("nfc_patrol_tag_problems").toString())
				.put("sync_interval_ms", 60000);
	}

	/** the run of a group's route_index-th route on a day, made when first asked for */
	static JSONObject patrol(State s, int gid, int routeIndex, LocalDate day) throws Exception {
		int index = 0;
		for (JSONObject route : s.table("patrol_routes")) {
			if (route.getInt("id_group") != gid) continue;
			if (index++ != routeIndex) continue;
			String id = route.getInt("id_route") + "-" + day;
			JSONObject run = State.find(s.table("patrol_runs"), "id", id);
			if (run == null) {
				run = new JSONObject().put("id", id).put("id_route", route.getInt("id_route")).put("route_index", routeIndex)
						.put("status", "").put("started_by", 0).put("touches", new JSONObject());
				s.table("patrol_runs").add(run);
			}
			return run;
		}
		return null;
	}

	static String start(State s, JSONObject run, JSONObject user) throws Exception {
		if (run.getInt("started_by") != 0) return "This patrol was already started.";
		run.put("started_by", user.getInt("userid")).put("started_by_name", user.getString("legalname")).put("status", "Started");
		return null;
	}

	/**
	 * A checkpoint is touched (or skipped, with a reason) by the one who started the patrol, in
	 * order, with the tag it names. A skipped checkpoint's tag counts as possibly faulty. After the
	 * last one the patrol is completed, or ended incomplete when one was skipped.
	 */
	static String touch(State s, JSONObject run, int index, int idTag, JSONObject user, String when, String skipReason, String lateReason) throws Exception {
		if (run.getInt("started_by") != user.getInt("userid")) return "Please start the patrol first.";
		JSONArray checkpoints = State.find(s.table("patrol_routes"), "id_route", run.get("id_route")).getJSONArray("checkpoints");
		JSONObject touches = run.getJSONObject("touches");
		if (index != touches.length() || index >= checkpoints.length()) return "Wrong patrol checkpoint.";
		JSONObject tag = State.find(s.tags, "id_tag", checkpoints.getJSONObject(index).get("id_tag"));
		if (tag.getInt("id_tag") != idTag) return "Wrong patrol checkpoint.";
		JSONObject t = new JSONObject().put("date", when).put("by", user.getInt("userid")).put("late_reason", lateReason);
		if (skipReason != null) {
			String label = s.settings.getJSONObject("nfc_patrol_tag_problems").optString(skipReason, skipReason);
			t.put("status", "Skipped").put("extra", label);
			tag.put("is_possible_faulty", 1).put("possible_faulty_date", when).put("lastupdate", System.currentTimeMillis() / 1000);
			run.put("skipped", true);
		} else {
			t.put("status", "Completed").put("extra", lateReason);
		}
		touches.put("" + index, t);
		if (touches.length() == checkpoints.length()) run.put("status", run.optBoolean("skipped") ? "Ended (Incomplete)" : "Completed");
		return null;
	}

	/** a route on a day as DbNfcPatrolRouteLocal.fromJsonObject reads it, its checkpoints as NfcPatrolCheckpoint does */
	static JSONObject routeJson(State s, JSONObject route, LocalDate day, int userid) throws Exception {
		int gid = route.getInt("id_group");
		int index = 0;
		for (JSONObject other : s.table("patrol_routes")) {
			if (other == route) break;
			if (other.getInt("id_group") == gid) index++;
		}
		JSONObject run = patrol(s, gid, index, day);
		int tolerance = route.getInt("tolerance_minute");
		LocalDateTime start = LocalDateTime.of(day, LocalTime.parse(route.getString("start_time")));
		LocalDateTime end = start.plusMinutes(route.getInt("length_minute"));
		JSONObject o = new JSONObject().put("id_nfc_patrol_route_local", run.getString("id")).put("for_date", day.toString())
				.put("route_index", index).put("id_group", gid).put("id_route", route.getInt("id_route"))
				.put("route_name", route.getString("route_name")).put("tolerance_minute", tolerance)
				.put("length_minute", route.getInt("length_minute")).put("max_late_start_minute", route.optInt("max_late_start_minute"));
		times(o, "start_", start, start.minusMinutes(tolerance));
		times(o, "end_", end, end.plusMinutes(tolerance));
		int startedBy = run.getInt("started_by");
		o.put("nfc_patrol_status", run.getString("status")).put("nfc_patrol_started", startedBy != 0 ? 1 : 0)
				.put("nfc_patrol_can_start_patrol", startedBy == 0 && s.isMember(userid, gid) ? 1 : 0)
				.put("nfc_patrol_started_by_id_user", startedBy).put("nfc_patrol_started_by_name", run.optString("started_by_name"))
				.put("nfc_patrol_skipped_by_name", "");

		JSONArray checkpoints = new JSONArray();
		JSONArray defined = route.getJSONArray("checkpoints");
		for (int i = 0; i < defined.length(); i++) {
			JSONObject tag = State.find(s.tags, "id_tag", defined.getJSONObject(i).get("id_tag"));
			JSONObject touch = run.getJSONObject("touches").optJSONObject("" + i);
			LocalDateTime at = start.plusMinutes(defined.getJSONObject(i).optInt("minute"));
			JSONObject cp = tagJson(tag).put("tag_name", tag.getString("name")).put("epoch", epoch(at))
					.put("time_hi", at.format(HI)).put("time_formatted", at.format(NICE))
					.put("nfc_touch_date", touch != null ? touch.getString("date") : NEVER)
					.put("nfc_touch_by_id_user", touch != null ? touch.getInt("by") : 0).put("nfc_touch_can_skip", 1)
					.put("nfc_touch_status", touch != null ? touch.getString("status") : "Not Touched")
					.put("nfc_touch_extra_status", touch != null ? touch.optString("extra") : "")
					.put("nfc_touch_lat", "").put("nfc_touch_lng", "");
			cp.remove("name");
			times(cp, "start_", null, start.minusMinutes(tolerance));
			times(cp, "end_", null, end.plusMinutes(tolerance));
			checkpoints.put(cp);
		}
		return o.put("checkpoints", checkpoints.toString());
	}

	/** <prefix>epoch, time_hi, time_formatted, and the same _with_tolerance */
	static void times(JSONObject o, String prefix, LocalDateTime t, LocalDateTime withTolerance) throws Exception {
		if (t != null) {
			o.put(prefix + "epoch", epoch(t)).put(prefix + "time_hi", t.format(HI)).put(prefix + "time_formatted", t.format(NICE));
		}
		o.put(prefix + "epoch_with_tolerance", epoch(withTolerance)).put(prefix + "time_hi_with_tolerance", withTolerance.format(HI))
				.put(prefix + "time_formatted_with_tolerance", withTolerance.format(NICE));
	}

	static long epoch(LocalDateTime t) {
		return t.atZone(ZoneId.systemDefault()).toEpochSecond();
	}
}
