package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;

/**
 * Smart locks (resident/smart-card): the doors the user may open, opening an internet door, a QR code for a QR door,
 * screenshots of it; whether the user owes management fees (resident/check-defaulter); the app's pending reports,
 * such as a door opened by Bluetooth (user/pending-report). Doors are the seed's doors; each names its users.
 */
class SmartLockApi {

	static void register() {
		route("resident/smart-card", true, SmartLockApi::smartCard);
		route("resident/check-defaulter", true, SmartLockApi::checkDefaulter);
		route("user/pending-report", true, SmartLockApi::pendingReport);
	}

	static boolean mayUse(JSONObject door, int userid) {
		JSONArray users = door.optJSONArray("users");
		for (int i = 0; users != null && i < users.length(); i++) {
			if (users.optInt(i) == userid) return true;
		}
		return false;
	}

	static void opened(State s, int doorId, int userid, String how) throws Exception {
		s.table("door_openings").add(new JSONObject().put("id_smartdoor", doorId).put("userid", userid).put("how", how)
				.put("date", System.currentTimeMillis() / 1000));
	}

	static JSONObject smartCard(State s, Request r) throws Exception {
		if (r.param("get").equals("1")) {
			// The Bluetooth keys go out as the app's F.sslDismiss reads them.
			JSONArray out = new JSONArray();
			for (JSONObject d : s.doors) {
				if (!mayUse(d, r.userid())) continue;
				JSONObject o = new JSONObject(d.toString());
				o.remove("users");
				o.put("door_mac", Ssl.gather(d.getString("door_mac"))).put("ekey", Ssl.gather(d.getString("ekey")));
				out.put(o);
			}
			return status(1).put("smartdoors", out);
		}
		JSONObject door = State.find(s.doors, "id_smartdoor", r.intParam("id_smart_lock"));
		if (r.param("screenshot_detected").equals("1")) {
			s.table("screenshots").add(new JSONObject().put("userid", r.userid()).put("of", "smart_lock").put("id_smart_lock", r.intParam("id_smart_lock")));
			return status(1);
		}
		if (door == null || !mayUse(door, r.userid())) return error(-1, "Invalid request.");
		if (r.param("open_door").equals("1")) {
			if (door.optInt("open_door_online") != 1) return error(-1, "Invalid request.");
			if (!door.optBoolean("online", true)) return status(-2);
			opened(s, door.getInt("id_smartdoor"), r.userid(), "internet");
			return status(1);
		}
		if (r.param("get_qrcode").equals("1")) {
			// A one-time code for the door's reader, valid for 10 minutes.
			String code = "LEAFDOOR-" + door.getInt("id_smartdoor") + "-" + s.randomHex(8);
			String expires = LocalDateTime.now().plusMinutes(10).format(FacilityApi.SQL);
			s.table("door_qrcodes").add(new JSONObject().put("code", code).put("id_smartdoor", door.getInt("id_smartdoor")).put("userid", r.userid()).put("expire_date", expires));
			return status(1).put("qrcode_content", code).put("qrcode_error_correction", "M").put("max_use_count", 1)
					.put("expire_date", expires).put("description", "Show this code to the reader at " + door.getString("door_name") + ".");
		}
		return error(-1, "Invalid request.");
	}

	/** is_defaulter: 1 when one of the user's management fees is past its due date */
	static JSONObject checkDefaulter(State s, Request r) throws Exception {
		JSONObject fees = ResidentApi.managementFee(s, withAction(r));
		boolean due = false;
		JSONArray pending = fees.getJSONArray("pending");
		for (int i = 0; i < pending.length(); i++) due |= pending.getJSONObject(i).getBoolean("due");
		return status(1).put("is_defaulter", due ? 1 : 0);
	}

	static Request withAction(Request r) {
		Request get = new Request(r.endpoint);
		get.params.put("action", "get");
		get.user = r.user;
		return get;
	}

	/** json: the app's reports, each a JSON text; a smart_lock_report is a door opened by Bluetooth */
	static JSONObject pendingReport(State s, Request r) throws Exception {
		JSONArray reports = new JSONArray(r.param("json"));
		for (int i = 0; i < reports.length(); i++) {
			JSONObject report = new JSONObject(reports.getString(i));
			s.table("pending_reports").add(report.put("from_userid", r.userid()));
			if (report.optString("type").equals("smart_lock_report")) opened(s, report.getInt("id_smart_lock"), r.userid(), "bluetooth");
		}
		return status(1);
	}
}
