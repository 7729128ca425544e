package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Guest lists (the seed's "guestlists": owner, house, visit date, tolerance and members) and
 * appointment requests ("appointments": from, to, visit date, tolerance, agreed): the calls of
 * com.leaf.app.iwantto.appointment on iwantto/guestlist.php and iwantto/appointment-request.php.
 */
class GuestListApi {

	static final DateTimeFormatter SQL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void register() {
		route("iwantto/guestlist", true, GuestListApi::guestlist);
	}

	/** one endpoint, told apart by its fields as each caller sends them */
	static JSONObject guestlist(State s, Request r) throws Exception {
		if (r.param("getall").equals("1")) return getAll(s, r);
		return error(-1, "Invalid request.");
	}

	static LocalDateTime sqlDate(String date) {
		return LocalDateTime.parse(date, SQL);
	}

	/** over once the tolerance after the visit time has passed */
	static boolean isOver(String visitdate, int tolerancemins) {
		return sqlDate(visitdate).plusMinutes(tolerancemins).isBefore(LocalDateTime.now());
	}

	static String groupName(State s, int gid) {
		JSONObject g = s.group(gid);
		return g == null ? "" : g.optString("gname");
	}

	static boolean isGuest(JSONObject gl, int userid) {
		JSONArray members = gl.optJSONArray("members");
		for (int i = 0; members != null && i < members.length(); i++) {
			if (members.optJSONObject(i).optInt("userid") == userid) return true;
		}
		return false;
	}

	/**
	 * PreAppointmentActionActivity: the user's own lists and the lists they are a guest on, with
	 * their appointment requests either way (glid is the appointment's id for those), in group
	 * id_group (0: all), with user withuserid (0: anyone), only those not over for show=upcoming.
	 */
	static JSONObject getAll(State s, Request r) throws Exception {
		int me = r.userid(), gid = r.intParam("id_group"), with = r.intParam("withuserid");
		boolean upcoming = r.param("show").equals("upcoming");
		JSONArray out = new JSONArray();
		for (JSONObject gl : s.table("guestlists")) {
			int owner = gl.getInt("owneruserid");
			boolean over = isOver(gl.getString("visitdate"), gl.getInt("tolerancemins"));
			if (gl.optInt("deleted") == 1 || (owner != me && !isGuest(gl, me))) continue;
			if ((gid > 0 && gl.getInt("groupid") != gid) || (upcoming && over)) continue;
			if (with > 0 && owner != with && !isGuest(gl, with)) continue;
			JSONArray members = gl.getJSONArray("members");
			JSONObject first = members.length() > 0 ? members.getJSONObject(0) : new JSONObject();
			out.put(new JSONObject().put("glid", gl.getInt("glid")).put("owneruserid", owner).put("appointment_from_userid", 0)
					.put("isover", over ? 1 : 0).put("is_single_guest", gl.optInt("is_single_guest"))
					.put("single_guest_name", first.optString("name")).put("single_guest_userid", first.optInt("userid"))
					.put("face_photo_url", first.optString("face_photo_url")).put("groupname", groupName(s, gl.getInt("groupid")))
					.put("is_delivery", gl.optInt("is_delivery")).put("eventname", gl.optString("eventname"))
					.put("guestcnt", members.length()).put("visitdate", gl.getString("visitdate")));
		}
		for (JSONObject a : s.table("appointments")) {
			int from = a.getInt("fromuserid"), to = a.getInt("touserid");
			boolean over = isOver(a.getString("visitdate"), a.getInt("tolerance"));
			if ((from != me && to != me) || (gid > 0 && a.getInt("groupid") != gid) || (upcoming && over)) continue;
			if (with > 0 && from != with && to != with) continue;
			out.put(new JSONObject().put("glid", a.getInt("appointmentid")).put("owneruserid", to).put("appointment_from_userid", from)
					.put("isover", over ? 1 : 0).put("single_guest_name", "").put("single_guest_userid", 0)
					.put("groupname", groupName(s, a.getInt("groupid"))).put("is_delivery", 0).put("eventname", a.optString("msg"))
					.put("appointment_agreed", a.getInt("agreed")).put("visitdate", a.getString("visitdate")));
		}
		return status(1).put("array", out);
	}
}
