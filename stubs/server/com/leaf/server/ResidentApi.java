package com.leaf.server;

import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** The resident's I-want-to lists: contact directory. */
class ResidentApi {

	static void register() {
		route("iwantto/contact-directory", true, ResidentApi::contactDirectory);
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
}
