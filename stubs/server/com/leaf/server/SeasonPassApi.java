package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.List;

/**
 * Season passes (iwantto/seasonpass): the user's submissions and the passes they hold (get_all), the form for a
 * new or stored submission with the user's houses, submit (multipart, holders and their photos), extend, delete, a
 * held pass's barcode (get_barcode) and its screenshots. Submissions live in the table season_passes, each with its
 * members (holders); a member with id_user holds the pass in the app.
 */
class SeasonPassApi {

	static final int BARCODE_VALID_SECS = 60;

	static void register() {
		route("iwantto/seasonpass", true, SeasonPassApi::seasonPass);
	}

	static JSONObject seasonPass(State s, Request r) throws Exception {
		List<JSONObject> passes = s.table("season_passes");
		if (r.param("get_all").equals("1")) return all(s, r);
		if (r.param("screenshot_detected").equals("1")) {
			s.table("screenshots").add(new JSONObject().put("userid", r.userid()).put("of", "season_pass").put("id_season_pass_member", r.intParam("id_season_pass_member")));
			return status(1);
		}
		if (r.param("get_barcode").equals("1")) return barcode(s, r);

		JSONObject pass = null;
		int id = r.intParam("id_season_pass");
		if (id > 0) {
			pass = State.find(passes, "id_season_pass", id);
			if (pass == null || pass.getInt("id_user") != r.userid()) return status(-2);
		}
		if (r.param("delete").equals("1")) {
			if (pass == null || pass.getInt("is_approved") != 0) return error(-1, "This season pass can't be deleted.");
			passes.remove(pass);
			return status(1);
		}
		if (r.param("extend").equals("1")) {
			if (pass == null || pass.getInt("is_approved") != 1) return error(-1, "Only an approved season pass can be extended.");
			if (r.param("extend_end_date").compareTo(pass.getString("end_date")) < 0 || r.param("extend_reason").trim().length() == 0)
				return error(-1, "Please give a later end date and a reason.");
			pass.put("extend_end_date", r.param("extend_end_date")).put("extend_reason", r.param("extend_reason"));
		}
		if (r.param("submit").equals("1")) {
			if (pass != null && pass.getInt("is_approved") != 0) return status(-2);
			JSONObject house = null;
			for (JSONObject h : ResidentApi.housesOf(s, r.userid())) {
				if (houseMemberId(h, r.userid()) == r.intParam("id_house_member")) house = h;
			}
			if (house == null) return error(-1, "Please choose your unit.");
			String start = r.param("start_date") + " " + r.param("start_time"), end = r.param("end_date") + " " + r.param("end_time");
			if (r.param("title").trim().length() == 0 || !types().toString().contains("\"" + r.param("type") + "\"")) return error(-1, "Please fill in the title and type.");
			if (end.compareTo(start) < 0) return error(-1, "The end is before the start.");
			if (pass == null) {
				pass = new JSONObject().put("id_season_pass", s.nextId(passes, "id_season_pass")).put("id_user", r.userid()).put("is_approved", 0)
						.put("members", new JSONArray());
				passes.add(pass);
			}
			pass.put("id_house", house.getInt("houseid")).put("title", r.param("title")).put("type", r.param("type"))
					.put("start_date", r.param("start_date")).put("start_time", r.param("start_time"))
					.put("end_date", r.param("end_date")).put("end_time", r.param("end_time"))
					.put("is_agree_to_url", r.param("agreed_to_url")).put("status_last_update", LocalDateTime.now().format(FacilityApi.SQL));
			saveMembers(s, r, pass);
		}
		return form(s, r, pass);
	}

	static JSONArray types() throws Exception {
		return new JSONArray().put(new JSONObject().put("type_name", "resident").put("translation_key", "resident"))
				.put(new JSONObject().put("type_name", "tenant").put("translation_key", "tenant"))
				.put(new JSONObject().put("type_name", "contractor").put("translation_key", "contractor"));
	}

	static int houseMemberId(JSONObject house, int userid) throws Exception {
		return house.getInt("houseid") * 1000 + userid;
	}

	/** holder_*[i] fields: new holders added, those with holder_id updated, delete_id_season_pass_member removed */
	static void saveMembers(State s, Request r, JSONObject pass) throws Exception {
		JSONArray members = pass.getJSONArray("members"), kept = new JSONArray();
		String deleted = "," + r.param("delete_id_season_pass_member") + ",";
		int nextId = 1;
		for (JSONObject p : s.table("season_passes")) {
			JSONArray m = p.optJSONArray("members");
			for (int i = 0; m != null && i < m.length(); i++) nextId = Math.max(nextId, m.getJSONObject(i).getInt("id_season_pass_member") + 1);
		}
		for (int i = 0; i < members.length(); i++) {
			if (!deleted.contains("," + members.getJSONObject(i).getInt("id_season_pass_member") + ",")) kept.put(members.getJSONObject(i));
		}
		for (int i = 0; r.params.containsKey("holder_name[" + i + "]"); i++) {
			JSONObject m = null;
			for (int j = 0; j < kept.length(); j++) {
				if (kept.getJSONObject(j).getInt("id_season_pass_member") == r.intParam("holder_id[" + i + "]")) m = kept.getJSONObject(j);
			}
			if (m == null) {
				m = new JSONObject().put("id_season_pass_member", nextId++);
				kept.put(m);
			}
			m.put("name", r.param("holder_name[" + i + "]")).put("ic", r.param("holder_ic[" + i + "]")).put("email", r.param("holder_email[" + i + "]"))
					.put("phone_number", r.param("holder_phone[" + i + "]")).put("vehicle_number", r.param("holder_vehicle_number[" + i + "]"))
					.put("vehicle_model", r.param("holder_vehicle_model[" + i + "]"));
			for (Request.Upload u : r.files) {
				String key = u.name.equals("photo[" + i + "]") ? "photo_url" : u.name.equals("ic_photo[" + i + "]") ? "ic_photo_url" : null;
				if (key == null) continue;
				String path = "seasonpass/" + m.getInt("id_season_pass_member") + "_" + key + "_" + u.filename;
				s.uploads.put(path, u.data);
				m.put(key, UserApi.uploadUrl(r) + path);
			}
		}
		pass.put("members", kept);
	}

	/** houses: the user's units with their rules; form_values: the submission, when there is one */
	static JSONObject form(State s, Request r, JSONObject pass) throws Exception {
		JSONArray houses = new JSONArray();
		for (JSONObject h : ResidentApi.housesOf(s, r.userid())) {
			if (pass != null && pass.getInt("id_house") != h.getInt("houseid")) continue;
			houses.put(new JSONObject().put("url", "http://" + r.host + "/seasonpass-apply.php?unit=" + h.getInt("houseid"))
					.put("unitid", h.getString("unitid")).put("group_name", h.getString("groupname")).put("id_group", h.getInt("groupid"))
					.put("id_house", h.getInt("houseid")).put("id_house_member", houseMemberId(h, r.userid()))
					.put("required_fields", new JSONArray().put("name").put("vehicle_number")).put("hide_fields", new JSONArray())
					.put("types", types()).put("max_days", 186).put("max_holder", 2));
		}
		JSONObject out = status(1).put("houses", houses);
		if (pass == null) return out;
		boolean approved = pass.getInt("is_approved") == 1;
		JSONObject values = new JSONObject(pass.toString()).put("season_pass_member", pass.getJSONArray("members"))
				.put("can_edit", !approved).put("can_delete", pass.getInt("is_approved") == 0).put("can_extend", approved);
		values.remove("members");
		return out.put("form_values", values);
	}

	/** the user's submissions, and the approved passes in which the user is a holder */
	static JSONObject all(State s, Request r) throws Exception {
		JSONArray rows = new JSONArray();
		String now = LocalDateTime.now().format(FacilityApi.SQL);
		for (JSONObject p : s.table("season_passes")) {
			JSONObject house = State.find(s.houses, "houseid", p.getInt("id_house"));
			JSONObject row = new JSONObject().put("id_season_pass", p.getInt("id_season_pass")).put("group_name", house.getString("groupname"))
					.put("unitid", house.getString("unitid")).put("title", p.getString("title")).put("start_date", p.getString("start_date"))
					.put("start_time", p.getString("start_time")).put("end_date", p.getString("end_date")).put("end_time", p.getString("end_time"))
					.put("is_expired", (p.getString("end_date") + " " + p.getString("end_time")).compareTo(now) < 0 ? 1 : 0);
			if (p.getInt("id_user") == r.userid()) rows.put(new JSONObject(row.toString()).put("row_type", "submission").put("is_approved", p.getInt("is_approved")));
			JSONArray members = p.getJSONArray("members");
			for (int i = 0; p.getInt("is_approved") == 1 && i < members.length(); i++) {
				JSONObject m = members.getJSONObject(i);
				if (m.optInt("id_user") != r.userid()) continue;
				rows.put(new JSONObject(row.toString()).put("row_type", "holder").put("holder_id_season_pass_member", m.getInt("id_season_pass_member"))
						.put("holder_barcode", newBarcode(s, m)).put("holder_barcode_valid_secs", BARCODE_VALID_SECS));
			}
		}
		return status(1).put("season_passes", rows);
	}

	static String newBarcode(State s, JSONObject member) throws Exception {
		String code = "SP" + member.getInt("id_season_pass_member") + "-" + s.randomHex(4);
		member.put("barcode", code);
		return code;
	}

	/** a new barcode for the user's held pass */
	static JSONObject barcode(State s, Request r) throws Exception {
		for (JSONObject p : s.table("season_passes")) {
			JSONArray members = p.getJSONArray("members");
			for (int i = 0; i < members.length(); i++) {
				JSONObject m = members.getJSONObject(i);
				if (m.getInt("id_season_pass_member") != r.intParam("id_season_pass_member") || m.optInt("id_user") != r.userid() || p.getInt("is_approved") != 1) continue;
				JSONObject house = State.find(s.houses, "houseid", p.getInt("id_house"));
				return status(1).put("barcode", newBarcode(s, m)).put("barcode_valid_secs", BARCODE_VALID_SECS)
						.put("start_date", p.getString("start_date")).put("start_time", p.getString("start_time"))
						.put("end_date", p.getString("end_date")).put("end_time", p.getString("end_time"))
						.put("unitid", house.getString("unitid")).put("group_name", house.getString("groupname"));
			}
		}
		return error(-1, "This season pass is no longer valid.");
	}
}
