/*
 * Reads and changes the houses in State.houses and the appointment, home service and digital form
 * tables. Changes first check the user's hold on the unit: owner or agent for resident settings,
 * owner for vacant possession and inspection bookings, and owner or resident for a service
 * request. houseJson copies a house without its owners, residents and members lists. It then adds
 * the members, padded with default keys by memberJson, along with permission flags, required
 * fields and the agent, so both resident-settings routes give the same house shape; a save answers
 * with every house the user owns or is agent of. A new member's id is one past the highest
 * housememberid in any house. A session's bookings are counted by their key (date plus session
 * start) against the session's capacity; cancelled rows stay in the table but are not counted.
 */
package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The houses of the seed ("houses": unit, owners, residents, members, status flags, property
 * details) as com.leaf.app.iwantto.house reads them: resident/get-resident-settings.php and
 * resident/save-resident-settings.php.
 */
class HouseApi {

	static void register() {
		route("resident/get-resident-settings", true, HouseApi::residentSettings);
		route("resident/save-resident-settings", true, HouseApi::saveResidentSettings);
		route("resident/sys-appointment", true, HouseApi::sysAppointment);
		route("resident/home-service", true, HouseApi::homeService);
		route("resident/digital-form", true, HouseApi::digitalForm);
	}

	static boolean isOwner(JSONObject h, int userid) throws Exception {
		return GuestListApi.contains(h.getJSONArray("owners"), userid);
	}

	/** a member as HouseMember reads it: every key it requires, "" or false unless stored */
	static JSONObject memberJson(JSONObject m) throws Exception {
		JSONObject o = new JSONObject(m.toString());
		for (String key : new String[]{"email", "name", "md5", "pendingcode", "ic", "gender", "relationship", "phone", "dob", "tenant_rent_start", "tenant_rent_end"}) {
			if (!o.has(key)) o.put(key, key.equals("md5") ? "0" : "");
		}
		for (String key : new String[]{"pending", "owner", "tenant", "dontstayhere"}) {
			o.put(key, m.optBoolean(key));
		}
		return o.put("rental", m.optDouble("rental", 0));
	}

	/** a house as House.fromJsonObject reads it, seen by userid: what it may change, its members, its agent */
	static JSONObject houseJson(State s, JSONObject h, int userid) throws Exception {
		JSONObject o = new JSONObject(h.toString());
		o.remove("owners");
		o.remove("residents");
		o.remove("members");
		JSONArray members = h.optJSONArray("members"), under = new JSONArray();
		for (int i = 0; members != null && i < members.length(); i++) under.put(memberJson(members.getJSONObject(i)));
		boolean agent = h.optInt("agentuserid") == userid && userid > 0;
		o.put("under", under).put("i_am_owner", isOwner(h, userid)).put("i_am_agent", agent).put("i_am_bill_person", isOwner(h, userid));
		for (String key : new String[]{"can_add_tenant", "can_add_resident", "can_edit_resident", "can_edit_tenant", "can_manage_agent"}) {
			o.put(key, h.optBoolean(key, true));
		}
		o.put("occupancy_form_url", h.optString("occupancy_form_url")).put("occupancy_form_name", h.optString("occupancy_form_name"))
				.put("edit_resident_required_fields", h.optJSONArray("edit_resident_required_fields") != null ? h.getJSONArray("edit_resident_required_fields") : new JSONArray().put("name"))
				.put("edit_tenant_required_fields", h.optJSONArray("edit_tenant_required_fields") != null ? h.getJSONArray("edit_tenant_required_fields") : new JSONArray().put("name").put("phone_number"))
				.put("pplperunit", h.optInt("pplperunit", 6)).put("currency", h.optString("currency", "RM"));
		JSONObject a = s.user(h.optInt("agentuserid"));
		if (a != null) o.put("agent", UserApi.userRow(a).put("phonenumber", a.optString("phonenumber")));
		return o;
	}

	/**
	 * owner: the user's houses as owner or agent (only id_house, only those with an
	 * appointment_type of vp or inspection on, only those in id_group, when given); under: the
	 * houses where the user is a member of someone else's unit.
	 */
	static JSONObject residentSettings(State s, Request r) throws Exception {
		int me = r.userid();
		String type = r.param("appointment_type");
		JSONArray owner = new JSONArray(), under = new JSONArray();
		for (JSONObject h : s.houses) {
			if (r.intParam("id_house") > 0 && h.getInt("houseid") != r.intParam("id_house")) continue;
			if (r.intParam("id_group") > 0 && h.getInt("groupid") != r.intParam("id_group")) continue;
			if (type.length() > 0 && !h.optBoolean(type + "_appointment")) continue;
			if (isOwner(h, me) || h.optInt("agentuserid") == me) {
				owner.put(houseJson(s, h, me));
				continue;
			}
			JSONArray members = h.optJSONArray("members");
			for (int i = 0; members != null && i < members.length(); i++) {
				JSONObject m = members.getJSONObject(i);
				if (m.optInt("userid") != me) continue;
				JSONObject ownerUser = s.user(h.getJSONArray("owners").optInt(0));
				under.put(new JSONObject().put("groupid", h.getInt("groupid")).put("unitid", h.getString("unitid"))
						.put("groupname", h.getString("groupname")).put("ownername", ownerUser == null ? "" : ownerUser.getString("name"))
						.put("tenant", m.optBoolean("tenant")));
			}
		}
		return status(1).put("owner", owner).put("under", under);
	}

	static final String[] MEMBER_FIELDS = {"name", "relationship", "occupation", "nationality", "emergency_contact_name",
			"emergency_contact_phonenumber", "emergency_contact_relationship", "vehicle_number", "vehicle_model", "vehicle_color",
			"dob", "ic", "phone", "gender"};

	/**
	 * updateowner: the owner's (or agent's) flags, agent e-mail, description, company name and
	 * alarm phone, each only when sent; updatemember: a member added (housememberid 0) or changed,
	 * linked to the user of its e-mail (-2 when none has it), or, without e-mail, pending with a
	 * code to join by; deletemember. Each answers with the user's houses as owner.
	 */
	static JSONObject saveResidentSettings(State s, Request r) throws Exception {
		int me = r.userid();
		JSONObject h = State.find(s.houses, "houseid", r.intParam("houseid"));
		if (h == null || !(isOwner(h, me) || h.optInt("agentuserid") == me)) return error(-1, "This unit is not yours.");
		String action = r.param("action");
		if (action.equals("updateowner")) {
			for (String flag : new String[]{"dontstayhere", "forrent", "rentedout", "moved_in"}) {
				if (r.params.containsKey(flag)) h.put(flag, r.param(flag).equals("1"));
			}
			if (r.params.containsKey("dontstayhere") || r.params.containsKey("moved_in")) h.put("is_need_owner_review", 0);
			if (r.params.containsKey("agentemail")) {
				JSONObject agent = s.userByEmail(r.param("agentemail").trim());
				if (agent == null && r.param("agentemail").trim().length() > 0) return error(-1, "No user found with this email address.");
				h.put("agentuserid", agent == null ? 0 : agent.getInt("userid"));
			}
			for (String field : new String[]{"description", "company_name", "alarm_phonenumber"}) {
				if (r.params.containsKey(field)) h.put(field, r.param(field));
			}
		} else if (action.equals("updatemember") || action.equals("deletemember")) {
			JSONArray members = h.optJSONArray("members") == null ? new JSONArray() : h.getJSONArray("members"), kept = new JSONArray();
			int id = r.intParam("housememberid");
			JSONObject m = null;
			for (int i = 0; i < members.length(); i++) {
				if (members.getJSONObject(i).getInt("housememberid") == id && !members.getJSONObject(i).optBoolean("owner")) m = members.getJSONObject(i);
				else kept.put(members.getJSONObject(i));
			}
			if (id > 0 && m == null) return error(-1, "This member is not found.");
			if (action.equals("updatemember")) {
				if (r.param("name").trim().length() == 0) return error(-1, "Name is required.");
				if (m == null) {
					int next = 1;
					for (JSONObject other : s.houses) {
						JSONArray om = other.optJSONArray("members");
						for (int i = 0; om != null && i < om.length(); i++) next = Math.max(next, om.getJSONObject(i).getInt("housememberid") + 1);
					}
					m = new JSONObject().put("housememberid", next);
				}
				if (r.params.containsKey("email")) {
					JSONObject user = s.userByEmail(r.param("email").trim());
					if (user == null && r.param("email").trim().length() > 0) return error(-2, "No user found with this email address.");
					m.put("email", r.param("email").trim()).put("userid", user == null ? 0 : user.getInt("userid")).put("pending", user == null)
							.put("pendingcode", user == null ? s.randomDigits(6) : "");
				}
				for (String field : MEMBER_FIELDS) m.put(field, r.param(field));
				m.put("tenant", r.param("istenant").equals("1"));
				if (m.optBoolean("tenant")) {
					m.put("rental", r.param("rental").matches("[0-9]+(\\.[0-9]*)?") ? Double.parseDouble(r.param("rental")) : 0)
							.put("tenant_rent_start", r.param("rentstartdate")).put("tenant_rent_end", r.param("rentenddate"));
				}
				if (r.param("remove_ic_photo").equals("1")) m.remove("ic_photo_url");
				for (Request.Upload u : r.files) {
					if (!u.name.equals("icphoto")) continue;
					String path = "icphotos/" + m.getInt("housememberid") + "_" + s.randomHex(4) + ".jpg";
					s.uploads.put(path, u.data);
					m.put("ic_photo_url", UserApi.uploadUrl(r) + path);
				}
				kept.put(m);
			}
			h.put("members", kept);
		} else {
			return error(-1, "Invalid request.");
		}
		JSONArray owner = new JSONArray();
		for (JSONObject house : s.houses) {
			if (isOwner(house, me) || house.optInt("agentuserid") == me) owner.put(houseJson(s, house, me));
		}
		return status(1).put("owner", owner);
	}

	/** an answer the booking screens show as it is: its "string" */
	static JSONObject refused(String message) throws Exception {
		return error(-2, message).put("string", message);
	}

	/**
	 * Vacant possession and inspection appointments of the user's house ("appointment_types" of
	 * its group, bookable from min_days_ahead to max_days_ahead; "appointment_slots" of each day,
	 * each for capacity houses). check_appointment: the types the house has on (of
	 * appointment_type, unless "all") and its bookings not cancelled; get_slot: the sessions of a
	 * date with their free places; book_slot; cancel_appointment while still pending.
	 */
	static JSONObject sysAppointment(State s, Request r) throws Exception {
		JSONObject h = State.find(s.houses, "houseid", r.intParam("id_house"));
		if (h == null || !isOwner(h, r.userid())) return error(-1, "Invalid request.");
		java.util.List<JSONObject> booked = s.table("sys_appointments");
		java.time.LocalDate today = java.time.LocalDate.now();
		String action = r.param("action");
		if (action.equals("check_appointment")) {
			JSONArray types = new JSONArray(), appointments = new JSONArray();
			for (JSONObject t : s.table("appointment_types")) {
				String key = t.getString("type_key");
				if (t.getInt("groupid") != h.getInt("groupid") || !h.optBoolean(key + "_appointment")) continue;
				if (!r.param("appointment_type").equals("all") && !r.param("appointment_type").equals(key)) continue;
				types.put(new JSONObject().put("type_id", t.getInt("type_id")).put("type_name", t.getString("type_name"))
						.put("min_date", today.plusDays(t.getInt("min_days_ahead")).toString()).put("max_date", today.plusDays(t.getInt("max_days_ahead")).toString()));
			}
			for (JSONObject a : booked) {
				if (a.getInt("id_house") == h.getInt("houseid") && !a.getString("status").equals("cancelled")) appointments.put(a);
			}
			return status(1).put("type", types).put("appointment", appointments);
		}
		if (action.equals("get_slot")) {
			java.time.LocalDate day;
			try {
				day = java.time.LocalDate.parse(r.param("date"));
			} catch (Exception e) {
				return refused("Please choose a date.");
			}
			JSONArray slots = new JSONArray();
			for (JSONObject slot : s.table("appointment_slots")) {
				String key = day + "T" + slot.getString("start_time") + ":00";
				int taken = 0;
				for (JSONObject a : booked) {
					if (a.getString("start_time").equals(key) && !a.getString("status").equals("cancelled")) taken++;
				}
				slots.put(new JSONObject().put("free_slot", Math.max(0, slot.getInt("capacity") - taken)).put("start_time", slot.getString("start_time"))
						.put("end_time", slot.getString("end_time")).put("book_key", key));
			}
			return status(1).put("slot", slots);
		}
		if (action.equals("book_slot")) {
			JSONObject type = State.find(s.table("appointment_types"), "type_id", r.intParam("type_id"));
			if (type == null || !h.optBoolean(type.getString("type_key") + "_appointment")) return refused("This appointment is not open for your unit.");
			JSONObject slot = null;
			java.time.LocalDate day;
			try {
				day = java.time.LocalDate.parse(r.param("book_key").substring(0, 10));
				slot = State.find(s.table("appointment_slots"), "start_time", r.param("book_key").substring(11, 16));
			} catch (Exception e) {
				return refused("Please choose a session.");
			}
			if (slot == null || day.isBefore(today.plusDays(type.getInt("min_days_ahead"))) || day.isAfter(today.plusDays(type.getInt("max_days_ahead")))) {
				return refused("Please choose a session.");
			}
			int taken = 0;
			for (JSONObject a : booked) {
				if (a.getString("start_time").equals(r.param("book_key")) && !a.getString("status").equals("cancelled")) taken++;
			}
			if (taken >= slot.getInt("capacity")) return refused("This session is fully booked.");
			booked.add(new JSONObject().put("id_house", h.getInt("houseid")).put("id_group", h.getInt("groupid")).put("start_time", r.param("book_key"))
					.put("type_key", type.getString("type_key")).put("type_name", type.getString("type_name")).put("status", "pending")
					.put("book_key", r.param("book_key")).put("is_cancelable", true));
			return status(1);
		}
		if (action.equals("cancel_appointment")) {
			for (JSONObject a : booked) {
				if (a.getInt("id_house") != h.getInt("houseid") || !a.getString("book_key").equals(r.param("book_key")) || a.getString("status").equals("cancelled")) continue;
				if (!a.getBoolean("is_cancelable")) return refused("This appointment can no longer be cancelled.");
				a.put("status", "cancelled").put("is_cancelable", false);
				return status(1);
			}
			return refused("This appointment is not found.");
		}
		return error(-1, "Invalid request.");
	}

	/** the user's service requests: upcoming (still to come, pending or confirmed) or past; only pending ones can be cancelled */
	static JSONArray serviceRequests(State s, int userid, boolean upcoming) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject q : s.table("home_service_requests")) {
			String status = q.getString("status");
			boolean comes = GuestListApi.sqlDate(q.getString("service_date")).isAfter(java.time.LocalDateTime.now())
					&& (status.equals("pending") || status.equals("confirmed"));
			if (q.getInt("userid") != userid || comes != upcoming) continue;
			JSONObject service = State.find(s.table("home_services"), "id_home_service", q.getInt("id_home_service"));
			JSONObject house = State.find(s.houses, "houseid", q.getInt("id_house"));
			out.put(new JSONObject(q.toString()).put("service_name", service.getString("name")).put("unitid", house.getString("unitid"))
					.put("is_cancelable", comes && status.equals("pending")));
		}
		return out;
	}

	/**
	 * RequestForHomeServiceActivity and MyHomeServiceRequestActivity. get: the services of the
	 * user's groups, each with the user's units there, the groups' other pages and the user's
	 * requests; request: a service for one of those units at a time to come; cancel: a pending
	 * request, answered with the requests again.
	 */
	static JSONObject homeService(State s, Request r) throws Exception {
		int me = r.userid();
		java.util.List<JSONObject> requests = s.table("home_service_requests");
		if (r.param("request").equals("1")) {
			JSONObject service = State.find(s.table("home_services"), "id_home_service", r.intParam("id_home_service"));
			JSONObject h = State.find(s.houses, "houseid", r.intParam("id_house"));
			if (service == null || h == null || h.getInt("groupid") != service.getInt("id_group")
					|| !(isOwner(h, me) || GuestListApi.contains(h.getJSONArray("residents"), me))) return error(-1, "Please choose your unit.");
			try {
				if (!GuestListApi.sqlDate(r.param("service_date")).isAfter(java.time.LocalDateTime.now())) return error(-1, "Please choose a time to come.");
			} catch (Exception e) {
				return error(-1, "Please choose a date and time.");
			}
			requests.add(new JSONObject().put("id_home_service_request", s.nextId(requests, "id_home_service_request"))
					.put("id_home_service", service.getInt("id_home_service")).put("userid", me).put("id_house", h.getInt("houseid"))
					.put("service_date", r.param("service_date")).put("remark", r.param("remark")).put("comment", "").put("status", "pending"));
			return status(1);
		}
		if (r.param("cancel").equals("1")) {
			JSONObject q = State.find(requests, "id_home_service_request", r.intParam("id_home_service_request"));
			if (q == null || q.getInt("userid") != me || !q.getString("status").equals("pending")) return error(-1, "This request can no longer be cancelled.");
			q.put("status", "canceled");
		} else if (!r.param("get").equals("1")) {
			return error(-1, "Invalid request.");
		}
		JSONObject out = status(1).put("upcoming_service_requests", serviceRequests(s, me, true)).put("past_service_requests", serviceRequests(s, me, false));
		if (r.param("cancel").equals("1")) return out;
		java.util.List<Integer> gids = s.groupIdsOf(me);
		JSONArray services = new JSONArray(), pages = new JSONArray();
		for (JSONObject service : s.table("home_services")) {
			int gid = service.getInt("id_group");
			if (!gids.contains(gid)) continue;
			JSONArray units = new JSONArray();
			for (JSONObject h : s.houses) {
				if (h.getInt("groupid") == gid && (isOwner(h, me) || GuestListApi.contains(h.getJSONArray("residents"), me))) {
					units.put(new JSONObject().put("unitid", h.getString("unitid")).put("id_house", h.getInt("houseid")));
				}
			}
			services.put(new JSONObject(service.toString()).put("group_name", GuestListApi.groupName(s, gid)).put("houses", units)
					.put("go_to_id_store", service.optInt("go_to_id_store")).put("go_to_url", service.optString("go_to_url")));
		}
		for (JSONObject page : s.table("home_service_pages")) {
			if (gids.contains(page.getInt("id_group"))) pages.put(page);
		}
		return out.put("services", services).put("other_pages", pages);
	}

	/**
	 * ApplicationFormActivity: the digital forms of the user's groups; the forms themselves and
	 * the user's submissions are cloud web pages (form_url, submission_url).
	 */
	static JSONObject digitalForm(State s, Request r) throws Exception {
		if (!r.param("get").equals("1")) return error(-1, "Invalid request.");
		java.util.List<Integer> gids = s.groupIdsOf(r.userid());
		JSONArray forms = new JSONArray();
		for (JSONObject form : s.table("digital_forms")) {
			if (gids.contains(form.getInt("id_group"))) forms.put(new JSONObject(form.toString()).put("group_name", GuestListApi.groupName(s, form.getInt("id_group"))));
		}
		return status(1).put("forms", forms).put("submission_url", "web/digital-form-submissions.php?app=1").put("other_pages", new JSONArray());
	}
}
