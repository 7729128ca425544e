package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Guest lists (the seed's "guestlists": owner, house, visit date, tolerance and members) and
 * appointment requests ("appointments": from, to, visit date, tolerance, agreed): the calls of
 * com.leaf.app.iwantto.appointment on iwantto/guestlist.php and iwantto/appointment-request.php.
 * A guest who is a user is pushed the list's invitation and its cancellation; the one asked for an
 * appointment is pushed the request, and the one who asked its answer.
 */
class GuestListApi {

	static final DateTimeFormatter SQL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void register() {
		route("iwantto/guestlist", true, GuestListApi::guestlist);
		route("groups/get-overnight-info", true, GuestListApi::overnightInfo);
		route("iwantto/appointment-request", true, GuestListApi::appointmentRequest);
		route("iwantto/make-appointment", true, GuestListApi::makeAppointment);
	}

	/** one endpoint, told apart by its fields as each caller sends them */
	static JSONObject guestlist(State s, Request r) throws Exception {
		sentInvites(s, r.param("pending_sentinvite"));
		if (r.param("getall").equals("1")) return getAll(s, r);
		if (r.params.containsKey("invited")) return invited(s, r);
		if (r.params.containsKey("delete")) return delete(s, r);
		if (r.param("save").equals("1")) return save(s, r);
		if (r.param("add_favorite_guest").equals("1") || r.param("remove_favorite_guest").equals("1")) return favorite(s, r);
		if (r.param("get_favorite_guest").equals("1")) return status(1).put("favoriteguests", favorites(s, r.userid()));
		if (r.params.containsKey("glid")) return load(s, r);
		// "x" with pending_sentinvite only reports invitations sent
		return status(1);
	}

	/**
	 * {"<glmid>": {date, type, value}}: the member's invited_<type> becomes 1. A save's multipart
	 * field carries it still URL-encoded.
	 */
	static void sentInvites(State s, String pending) throws Exception {
		if (pending.length() == 0) return;
		JSONObject sent = new JSONObject(pending.startsWith("%") ? URLDecoder.decode(pending, "UTF-8") : pending);
		for (JSONObject gl : s.table("guestlists")) {
			JSONArray members = gl.getJSONArray("members");
			for (int i = 0; i < members.length(); i++) {
				JSONObject invite = sent.optJSONObject(members.getJSONObject(i).optString("glmid"));
				if (invite != null) members.getJSONObject(i).put("invited_" + invite.optString("type"), 1);
			}
		}
	}

	/** the houses where the user owns or lives, with the guest list settings of each (defaults from the app settings) */
	static JSONArray housesOf(State s, int userid) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject h : s.houses) {
			if (!contains(h.getJSONArray("owners"), userid) && !contains(h.getJSONArray("residents"), userid)) continue;
			out.put(new JSONObject().put("houseid", h.getInt("houseid")).put("groupid", h.getInt("groupid"))
					.put("housename", h.getString("unitid") + ", " + h.getString("groupname")).put("common_locale", "en")
					.put("house_address", h.getString("description") + ", " + h.getString("groupname"))
					.put("required_fields", h.optJSONArray("required_fields") != null ? h.getJSONArray("required_fields") : new JSONArray().put("name").put("phonenumber"))
					.put("can_send_email_to_all", true).put("can_send_sms_to_all", true)
					.put("delivery_services", new JSONArray(s.table("delivery_services")))
					.put("appointment_tolerance_min", s.settings.optInt("appointment_tolerance_min", 30))
					.put("appointment_tolerance_max", s.settings.optInt("appointment_tolerance_max", 120))
					.put("appointment_tolerance_step", s.settings.optInt("appointment_tolerance_step", 15)));
		}
		return out;
	}

	static boolean contains(JSONArray ids, int id) {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.optInt(i) == id) return true;
		}
		return false;
	}

	static JSONObject houseIn(JSONArray houses, int houseid) throws Exception {
		for (int i = 0; i < houses.length(); i++) {
			if (houses.getJSONObject(i).getInt("houseid") == houseid) return houses.getJSONObject(i);
		}
		return null;
	}

	static JSONObject ownList(State s, Request r, int glid) throws Exception {
		JSONObject gl = State.find(s.table("guestlists"), "glid", glid);
		return gl == null || gl.optInt("deleted") == 1 || gl.getInt("owneruserid") != r.userid() ? null : gl;
	}

	/**
	 * GuestListActivity's load: the user's houses, the list (settings and members; none for glid
	 * 0, which is a delivery when the mode says so) and what the guest pickers offer: the user's
	 * earlier lists, their guests by month, the favourite guests. A contractor list
	 * (is_single_guest 2) is a one-guest form.
	 */
	static JSONObject load(State s, Request r) throws Exception {
		int me = r.userid(), glid = r.intParam("glid");
		JSONObject out = status(1).put("houses", housesOf(s, me)).put("facility_bookingid", 0)
				.put("appointment_tolerance_default", s.settings.optInt("appointment_tolerance_default", 30))
				.put("is_delivery", r.param("mode").equals("delivery") ? "1" : "0");
		if (glid > 0) {
			JSONObject gl = ownList(s, r, glid);
			if (gl == null) return error(-1, "This guest list is not found.");
			boolean over = isOver(gl.getString("visitdate"), gl.getInt("tolerancemins"));
			out.put("is_single_guest", gl.getInt("is_single_guest") == 2 ? 1 : gl.getInt("is_single_guest")).put("is_delivery", "" + gl.optInt("is_delivery"))
					.put("isover", over ? 1 : 0).put("isdeletable", over ? 0 : 1).put("members", gl.getJSONArray("members"))
					.put("settings", new JSONObject().put("houseid", gl.getInt("houseid")).put("eventname", gl.optString("eventname"))
							.put("visitdate", gl.getString("visitdate")).put("is_confirmed", gl.optInt("is_confirmed"))
							.put("tolerancemins", gl.getInt("tolerancemins")));
		}
		JSONArray previous = new JSONArray(), visitors = new JSONArray();
		JSONObject byMonth = new JSONObject();
		for (JSONObject gl : s.table("guestlists")) {
			if (gl.getInt("owneruserid") != me || gl.getInt("glid") == glid || gl.optInt("is_delivery") == 1) continue;
			previous.put(new JSONObject().put("eventname", gl.optString("eventname")).put("date", gl.getString("visitdate"))
					.put("members", gl.getJSONArray("members")));
			if (!isOver(gl.getString("visitdate"), gl.getInt("tolerancemins"))) continue;
			LocalDateTime d = sqlDate(gl.getString("visitdate"));
			String month = d.getMonthValue() + "-" + d.getYear();
			if (!byMonth.has(month)) {
				byMonth.put(month, new JSONArray());
				visitors.put(new JSONObject().put("monthyear", month).put("members", byMonth.getJSONArray(month)));
			}
			JSONObject house = State.find(s.houses, "houseid", gl.getInt("houseid"));
			JSONArray members = gl.getJSONArray("members");
			for (int i = 0; i < members.length(); i++) {
				JSONObject v = new JSONObject(members.getJSONObject(i).toString()).put("date", gl.getString("visitdate")).put("photo", "")
						.put("unitid", house.getString("unitid")).put("groupname", groupName(s, gl.getInt("groupid")));
				byMonth.getJSONArray(month).put(v);
			}
		}
		return out.put("previousguestlists", previous).put("previousvisitors", visitors).put("favoriteguests", favorites(s, me));
	}

	static final String[] MEMBER_FIELDS = {"name", "email", "phonenumber", "carplate", "car_park_bay_number", "ic"};

	/**
	 * Save: a new list (glid 0) or the user's own list, not over. Each guest (not a delivery's
	 * driver) needs the house's required fields (-2); a visit whose window has passed is -3. New members get a
	 * glmid and the md5 of their invitation; email_all and sms_all invite every member not yet
	 * invited that way.
	 */
	static JSONObject save(State s, Request r) throws Exception {
		int me = r.userid(), glid = r.intParam("glid");
		List<JSONObject> lists = s.table("guestlists");
		JSONObject gl = glid > 0 ? ownList(s, r, glid) : null;
		if (glid > 0 && gl == null) return error(-1, "This guest list is not found.");
		JSONObject house = houseIn(housesOf(s, me), r.intParam("houseid"));
		JSONArray members;
		LocalDateTime visit;
		try {
			members = new JSONArray(r.param("members"));
			String[] d = r.param("visitdate").split("-"), t = r.param("visittime").split("-");
			visit = LocalDateTime.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]), Integer.parseInt(t[0]), Integer.parseInt(t[1]));
		} catch (Exception e) {
			return error(-2, "All fields are required.");
		}
		int tolerance = r.intParam("tolerance");
		if (house == null || tolerance <= 0) return error(-2, "All fields are required.");
		JSONArray required = house.getJSONArray("required_fields");
		for (int i = 0; i < members.length() && !r.param("mode").equals("delivery"); i++) {
			for (int j = 0; j < required.length(); j++) {
				if (members.getJSONObject(i).optString(required.getString(j), "x").trim().length() == 0) return error(-2, "All fields are required.");
			}
		}
		if (visit.plusMinutes(tolerance).isBefore(LocalDateTime.now()) || (gl != null && isOver(gl.getString("visitdate"), gl.getInt("tolerancemins")))) {
			return error(-3, "This event is over.");
		}
		if (gl == null) {
			gl = new JSONObject().put("glid", s.nextId(lists, "glid")).put("owneruserid", me);
			lists.add(gl);
		}
		int sms = r.param("sms_all").equals("1") ? 1 : 0, email = r.param("email_all").equals("1") ? 1 : 0;
		JSONArray old = gl.optJSONArray("members"), kept = new JSONArray();
		int nextGlmid = 1;
		for (JSONObject other : lists) {
			JSONArray m = other.optJSONArray("members");
			for (int i = 0; m != null && i < m.length(); i++) nextGlmid = Math.max(nextGlmid, m.getJSONObject(i).optInt("glmid") + 1);
		}
		for (int i = 0; i < members.length(); i++) {
			JSONObject sent = members.getJSONObject(i), m = null;
			for (int j = 0; old != null && j < old.length() && sent.optInt("glmid") > 0; j++) {
				if (old.getJSONObject(j).getInt("glmid") == sent.optInt("glmid")) m = old.getJSONObject(j);
			}
			boolean added = m == null;
			if (added) m = new JSONObject().put("glmid", nextGlmid++).put("md5", s.randomHex(8));
			m.put("userid", sent.optInt("userid"));
			for (String f : MEMBER_FIELDS) m.put(f, sent.optString(f));
			if (email == 1 && m.optString("email").length() > 0 && m.optInt("invited_email") == 0) {
				s.table("emails").add(new JSONObject().put("to", m.getString("email")).put("subject", r.param("eventname")).put("glmid", m.getInt("glmid")));
				m.put("invited_email", 1);
			}
			if (sms == 1 && m.optString("phonenumber").length() > 0 && m.optInt("invited_sms") == 0) {
				s.sms.add(new JSONObject().put("to", m.getString("phonenumber")).put("text", "You are invited: " + r.host + "/invitation.php?c=" + m.getString("md5")));
				m.put("invited_sms", 1);
			}
			kept.put(m);
			// a guest who is a user: a new one is invited, one already on the list told of the list's new time
			if (m.getInt("userid") > 0 && m.getInt("userid") != me) Push.send(s, m.getInt("userid"), new JSONObject().put("msg", "guestlist_invite")
					.put("glid", gl.getInt("glid")).put("eventname", r.param("eventname")).put("changes", added ? "" : visit.format(SQL)));
		}
		gl.put("groupid", house.getInt("groupid")).put("houseid", house.getInt("houseid")).put("eventname", r.param("eventname"))
				.put("visitdate", visit.format(SQL)).put("tolerancemins", tolerance).put("is_single_guest", r.intParam("is_single_guest"))
				.put("is_delivery", r.param("mode").equals("delivery") ? 1 : 0).put("is_confirmed", r.intParam("is_confirmed"))
				.put("mode", r.param("mode")).put("members", kept);
		return status(1).put("glid", gl.getInt("glid")).put("members", kept).put("is_confirmed", gl.getInt("is_confirmed")).put("isdeletable", 1);
	}

	/** GuestListInvitedActivity: a list the user is a guest on, with its window of entry */
	static JSONObject invited(State s, Request r) throws Exception {
		JSONObject gl = State.find(s.table("guestlists"), "glid", r.intParam("invited"));
		if (gl == null || gl.optInt("deleted") == 1 || !isGuest(gl, r.userid())) return error(-1, "This invitation is not found.");
		LocalDateTime visit = sqlDate(gl.getString("visitdate"));
		int tolerance = gl.getInt("tolerancemins");
		return status(1).put("visitdate", gl.getString("visitdate")).put("start_date", visit.minusMinutes(tolerance).format(SQL))
				.put("expire_date", visit.plusMinutes(tolerance).format(SQL)).put("fromuserid", gl.getInt("owneruserid"))
				.put("eventname", gl.optString("eventname")).put("groupname", groupName(s, gl.getInt("groupid")))
				.put("isover", isOver(gl.getString("visitdate"), tolerance) ? 1 : 0);
	}

	/** the owner cancels a list that is not over; its guests' invitations end with it */
	static JSONObject delete(State s, Request r) throws Exception {
		JSONObject gl = ownList(s, r, r.intParam("delete"));
		if (gl == null) return error(-1, "This guest list is not found.");
		if (isOver(gl.getString("visitdate"), gl.getInt("tolerancemins"))) return error(-3, "This event is over.");
		gl.put("deleted", 1);
		JSONArray members = gl.getJSONArray("members");
		JSONObject house = State.find(s.houses, "houseid", gl.getInt("houseid"));
		for (int i = 0; i < members.length(); i++) {
			int guest = members.getJSONObject(i).optInt("userid");
			if (guest > 0 && guest != r.userid()) Push.send(s, guest, new JSONObject().put("msg", "guestlist_cancel").put("glid", gl.getInt("glid"))
					.put("eventname", gl.optString("eventname")).put("datetime", gl.getString("visitdate"))
					.put("venue", house.getString("unitid") + ", " + groupName(s, gl.getInt("groupid"))));
		}
		return status(1);
	}

	static JSONArray favorites(State s, int userid) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject f : s.table("favoriteguests")) {
			if (f.getInt("userid") == userid) out.put(f);
		}
		return out;
	}

	/** adds the guest (by name) to the user's favourites, or removes the one of that name or phone number */
	static JSONObject favorite(State s, Request r) throws Exception {
		List<JSONObject> rows = s.table("favoriteguests");
		if (r.param("name").trim().length() == 0) return error(-2, "All fields are required.");
		rows.removeIf(f -> f.optInt("userid") == r.userid() && (f.optString("name").equals(r.param("name"))
				|| (r.param("phonenumber").length() > 0 && f.optString("phonenumber").equals(r.param("phonenumber")))));
		if (r.param("add_favorite_guest").equals("1")) {
			JSONObject f = new JSONObject().put("userid", r.userid());
			for (String field : MEMBER_FIELDS) f.put(field, r.param(field));
			rows.add(f);
		}
		return status(1).put("favoriteguests", favorites(s, r.userid()));
	}

	/** the longest overnight stay, in days, in the house's group */
	static JSONObject overnightInfo(State s, Request r) throws Exception {
		JSONObject h = State.find(s.houses, "houseid", r.intParam("houseid"));
		if (h == null) return error(-1, "Invalid request.");
		return status(1).put("max_day", "" + s.group(h.getInt("groupid")).optInt("overnight_max_day", 7));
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
			// the hub reads 0 and 1 as a one-guest invitation: a list of several guests, saved with 0, is -1
			int single = gl.optInt("is_single_guest") == 0 && members.length() > 1 ? -1 : gl.optInt("is_single_guest");
			out.put(new JSONObject().put("glid", gl.getInt("glid")).put("owneruserid", owner).put("appointment_from_userid", 0)
					.put("isover", over ? 1 : 0).put("is_single_guest", single)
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

	/** the requests to the user that wait for an answer (mysettings' pending_appointment) */
	static int pendingAppointments(State s, int userid) throws Exception {
		int n = 0;
		for (JSONObject a : s.table("appointments")) {
			if (a.getInt("touserid") == userid && a.getInt("agreed") == 0 && !isOver(a.getString("visitdate"), a.getInt("tolerance"))) n++;
		}
		return n;
	}

	/**
	 * AppointmentRequestActivity. get: appointmentid 0 gives the requests to the user still
	 * pending, by visit date; another id gives that appointment of the user's. approve (with
	 * timechanged=1 a new date and time) and reject are the answer of the one asked.
	 */
	static JSONObject appointmentRequest(State s, Request r) throws Exception {
		int me = r.userid(), id = r.intParam("appointmentid");
		JSONObject a = State.find(s.table("appointments"), "appointmentid", id);
		if (r.param("action").equals("get")) {
			List<JSONObject> found = new java.util.ArrayList<JSONObject>();
			for (JSONObject row : s.table("appointments")) {
				if (id == 0 ? row.getInt("touserid") == me && row.getInt("agreed") == 0
						: row.getInt("appointmentid") == id && (row.getInt("touserid") == me || row.getInt("fromuserid") == me)) found.add(row);
			}
			found.sort((x, y) -> x.optString("visitdate").compareTo(y.optString("visitdate")));
			JSONArray out = new JSONArray();
			for (JSONObject row : found) {
				out.put(new JSONObject(row.toString()).put("group_name", groupName(s, row.getInt("groupid"))).put("usedtime", row.optString("usedtime")));
			}
			return status(1).put("appointment", out);
		}
		if (a == null || a.getInt("touserid") != me) return error(-1, "This appointment is not found.");
		if (r.param("action").equals("reject")) {
			a.put("agreed", -1);
			return answered(s, r, a, -1);
		}
		if (!r.param("action").equals("approve") || r.intParam("tolerance") <= 0) return error(-1, "Invalid request.");
		if (r.param("timechanged").equals("1")) {
			try {
				String[] d = r.param("newdate").split("-"), t = r.param("newtime").split("-");
				a.put("visitdate", LocalDateTime.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]),
						Integer.parseInt(t[0]), Integer.parseInt(t[1])).format(SQL));
			} catch (Exception e) {
				return error(-1, "Please choose a date and time.");
			}
		}
		a.put("tolerance", r.intParam("tolerance")).put("agreed", 1);
		return answered(s, r, a, r.param("timechanged").equals("1") ? 2 : 1);
	}

	/** the answer (1 accepted, 2 at a new time, -1 canceled) pushed to the one who asked */
	static JSONObject answered(State s, Request r, JSONObject a, int status) throws Exception {
		Push.send(s, a.getInt("fromuserid"), new JSONObject().put("msg", "appointment_change").put("status", status)
				.put("appointmentid", a.getInt("appointmentid")).put("name", r.user.optString("name")).put("randomid", s.randomHex(8)));
		return status(1);
	}

	/** MakeAppointmentActivity: a request to visit touserid, in a group both are in, at a time not yet over */
	static JSONObject makeAppointment(State s, Request r) throws Exception {
		int me = r.userid(), to = r.intParam("touserid"), gid = r.intParam("groupid");
		if (s.user(to) == null || to == me || !s.isMember(me, gid) || !s.isMember(to, gid)) return error(-1, "Please choose a friend in this community.");
		int tolerance = s.settings.optInt("appointment_tolerance_default", 30);
		try {
			if (isOver(r.param("datetime"), tolerance)) return error(-1, "Please choose a time to come.");
		} catch (Exception e) {
			return error(-1, "Please choose a date and time.");
		}
		List<JSONObject> rows = s.table("appointments");
		rows.add(new JSONObject().put("appointmentid", s.nextId(rows, "appointmentid")).put("fromuserid", me).put("touserid", to)
				.put("groupid", gid).put("visitdate", r.param("datetime")).put("tolerance", tolerance).put("agreed", 0).put("msg", r.param("message")));
		Push.send(s, to, new JSONObject().put("msg", "appointment"));
		return status(1);
	}
}
