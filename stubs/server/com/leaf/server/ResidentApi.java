package com.leaf.server;

import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** The resident's I-want-to lists: contact directory, in/out records, management fees, access cards, shared files. */
class ResidentApi {

	static void register() {
		route("iwantto/contact-directory", true, ResidentApi::contactDirectory);
		route("resident/in-out-records", true, ResidentApi::inOutRecords);
		route("resident/management-fee", true, ResidentApi::managementFee);
		route("iwantto/access-card", true, ResidentApi::accessCard);
		route("iwantto/shared-files", true, ResidentApi::sharedFiles);
	}

	/** the rows of the seed table whose id_group (or, with groupKey, other key) is one of the user's groups */
	static JSONArray ofMyGroups(State s, Request r, String table, String groupKey) throws Exception {
		List<Integer> gids = s.groupIdsOf(r.userid());
		JSONArray out = new JSONArray();
		for (JSONObject row : s.table(table)) {
			if (gids.contains(row.optInt(groupKey))) out.put(row);
		}
		return out;
	}

	/** ContactDirectoryActivity: contacts, the directory of the user's groups */
	static JSONObject contactDirectory(State s, Request r) throws Exception {
		return status(1).put("contacts", ofMyGroups(s, r, "contact_directory", "id_group"));
	}

	static long epoch(String sqlDateTime) {
		return Timestamp.valueOf(sqlDateTime).getTime() / 1000;
	}

	/**
	 * InOutRecordActivity: the user's records, newest first, itemsperpage at a time before the lasttimestamp
	 * cursor (epoch seconds of the last record sent; 0 = from the newest), kept by filter_by ("field=value" pairs
	 * joined by ";;;") and the filter_start_date / filter_end_date range; the filters the user can choose.
	 */
	static JSONObject inOutRecords(State s, Request r) throws Exception {
		int perPage = Math.max(1, r.intParam("itemsperpage"));
		long before = r.intParam("lasttimestamp");
		String start = r.param("filter_start_date"), end = r.param("filter_end_date");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : s.table("in_out_records")) {
			String date = row.getString("entry_date");
			boolean keep = row.optInt("id_user") == r.userid() && (before == 0 || epoch(date) < before)
					&& (start.length() == 0 || (date.compareTo(start) >= 0 && date.compareTo(end) <= 0));
			for (String pair : r.param("filter_by").split(";;;")) {
				int eq = pair.indexOf('=');
				if (eq > 0) keep = keep && row.optString(pair.substring(0, eq)).equals(pair.substring(eq + 1));
			}
			if (keep) rows.add(row);
		}
		rows.sort((a, b) -> b.optString("entry_date").compareTo(a.optString("entry_date")));
		JSONArray page = new JSONArray();
		for (int i = 0; i < rows.size() && i < perPage; i++) page.put(rows.get(i));
		if (page.length() > 0) before = epoch(page.getJSONObject(page.length() - 1).getString("entry_date"));

		JSONObject groups = new JSONObject();
		for (int gid : s.groupIdsOf(r.userid())) {
			groups.put("" + gid, new JSONObject().put("filter_by", "id_group=" + gid).put("title", s.group(gid).getString("gname")));
		}
		JSONObject types = new JSONObject()
				.put("visitor", new JSONObject().put("filter_by", "row_type=visitor").put("title", "Visitor"))
				.put("card", new JSONObject().put("filter_by", "row_type=card").put("title", "Access card"))
				.put("generic", new JSONObject().put("filter_by", "row_type=generic").put("title", "Others"));
		JSONObject filters = new JSONObject()
				.put("id_group", new JSONObject().put("field", "id_group").put("title", "Group").put("filters", groups))
				.put("type", new JSONObject().put("field", "row_type").put("title", "Type").put("filters", types));
		return status(1).put("records", page).put("lasttimestamp", before).put("hasmore", rows.size() > perPage)
				.put("available_filters", filters).put("enable_date_filter", 1).put("date_filter_max_days", 31);
	}

	/** the user's houses (owner or resident) */
	static List<JSONObject> housesOf(State s, int userid) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject h : s.houses) {
			String people = "," + h.optJSONArray("owners").join(",") + "," + h.optJSONArray("residents").join(",") + ",";
			if (people.contains("," + userid + ",")) out.add(h);
		}
		return out;
	}

	/**
	 * ManagementFeeListActivity (action=get): the invoices of the user's houses, unpaid ones in pending (due once
	 * their due_date has passed), paid ones in history; each with its house and group, and its total.
	 */
	static JSONObject managementFee(State s, Request r) throws Exception {
		if (!r.param("action").equals("get")) return CloudServer.error(-1, "Invalid request.");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		JSONArray pending = new JSONArray(), history = new JSONArray();
		for (JSONObject house : housesOf(s, r.userid())) {
			for (JSONObject fee : s.table("management_fees")) {
				if (fee.getInt("id_house") != house.getInt("houseid")) continue;
				JSONObject o = new JSONObject(fee.toString()).put("type", "managementfee")
						.put("id_group", house.getInt("groupid")).put("group_name", house.getString("groupname"))
						.put("unitid", house.getString("unitid")).put("lot_number", house.optString("lot_number"));
				double total = 0;
				JSONArray items = fee.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) total += items.getJSONObject(i).getDouble("amount");
				o.put("total", total);
				boolean paid = fee.optString("paid_date").length() > 0;
				o.put("paid_date", fee.optString("paid_date")).put("due", !paid && fee.getString("due_date").compareTo(today) < 0);
				(paid ? history : pending).put(o);
			}
		}
		return status(1).put("pending", pending).put("history", history);
	}

	/**
	 * MyAccessCardActivity: action=get, the user's cards (a card locked until a time now past is active again);
	 * lock (lockuntil optional), unlock, vehicle (vehicle_number, vehicle_model) of one of them by id_access_card.
	 */
	static JSONObject accessCard(State s, Request r) throws Exception {
		String now = java.time.LocalDateTime.now().format(FacilityApi.SQL);
		if (r.param("action").equals("get")) {
			JSONArray cards = new JSONArray();
			for (JSONObject c : s.table("access_cards")) {
				if (c.getInt("id_user") != r.userid()) continue;
				if (c.getString("status").equals("locked") && c.optString("lockuntil").length() > 0 && c.getString("lockuntil").compareTo(now) < 0) {
					c.put("status", "active").put("lockuntil", "").put("last_update", now);
				}
				cards.put(c);
			}
			return status(1).put("array", cards);
		}
		JSONObject card = State.find(s.table("access_cards"), "id_access_card", r.intParam("id_access_card"));
		if (card == null || card.getInt("id_user") != r.userid()) return CloudServer.error(-1, "Card not found.");
		if (r.param("action").equals("vehicle")) {
			if (card.getInt("can_edit_vehicle") != 1) return CloudServer.error(-1, "The vehicle of this card can't be changed.");
			return status(1).put("card", card.put("vehicle_number", r.param("vehicle_number").trim()).put("vehicle_model", r.param("vehicle_model").trim()));
		}
		if (card.getInt("locked_by_management") == 1) return CloudServer.error(-1, "This card was locked by the management.");
		if (r.param("action").equals("lock")) {
			String until = r.param("lockuntil");
			if (until.length() > 0) until = java.time.LocalDate.parse(until.substring(0, until.indexOf(' ')), java.time.format.DateTimeFormatter.ofPattern("yyyy-M-d")) + until.substring(until.indexOf(' '));
			return status(1).put("card", card.put("status", "locked").put("lockuntil", until).put("last_update", now));
		}
		if (r.param("action").equals("unlock")) return status(1).put("card", card.put("status", "active").put("lockuntil", "").put("last_update", now));
		return CloudServer.error(-1, "Invalid request.");
	}

	/** where the seed's shared files are, served under the upload url's sharedfiles/ */
	static final String FILES_PATH = "stubs/server/files/";

	/** SharedFilesActivity (action=get): per group of the user, its shared files as a tree of folders */
	static JSONObject sharedFiles(State s, Request r) throws Exception {
		JSONArray out = new JSONArray();
		for (int gid : s.groupIdsOf(r.userid())) {
			out.put(new JSONObject().put("id_group", gid).put("group_name", s.group(gid).getString("gname")).put("files", filesIn(s, r, gid, 0)));
		}
		return status(1).put("array", out);
	}

	static JSONArray filesIn(State s, Request r, int gid, int parent) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject f : s.table("shared_files")) {
			if (f.getInt("id_group") != gid || f.getInt("parent_id_file") != parent) continue;
			JSONObject o = new JSONObject(f.toString());
			if (f.getBoolean("is_folder")) {
				o.put("url", "").put("size", 0).put("files", filesIn(s, r, gid, f.getInt("id_file")));
			} else {
				String path = "sharedfiles/" + f.getString("file");
				if (!s.uploads.containsKey(path)) s.uploads.put(path, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(FILES_PATH + f.getString("file"))));
				o.put("url", UserApi.uploadUrl(r) + path).put("size", s.uploads.get(path).length / 1024.0)
						.put("extension", f.getString("file").replaceAll(".*\\.", ""));
			}
			out.put(o);
		}
		return out;
	}
}
