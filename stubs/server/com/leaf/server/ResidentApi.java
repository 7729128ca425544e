package com.leaf.server;

import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/** The resident's I-want-to lists: contact directory, in/out records. */
class ResidentApi {

	static void register() {
		route("iwantto/contact-directory", true, ResidentApi::contactDirectory);
		route("resident/in-out-records", true, ResidentApi::inOutRecords);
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
}
