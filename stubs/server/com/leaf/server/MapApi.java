package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The map (ViewMapActivity): its main-page payload (user/get-main-page-v2 with from_map=1) and the
 * device's location (user/save-location), kept as the user's "location" ("lat,lng"). The home is
 * the home_location of the user's settings.
 */
class MapApi {

	static void register() {
		route("user/save-location", true, MapApi::saveLocation);
	}

	/** lat, long, acc of a fix; nudge=1 without one */
	static JSONObject saveLocation(State s, Request r) throws Exception {
		if (r.param("nudge").equals("1")) return status(1);
		double lat = Double.parseDouble(r.param("lat")), lng = Double.parseDouble(r.param("long"));
		if (lat == 0 && lng == 0) return error(-1, "No location.");
		r.user.put("location", lat + "," + lng);
		return status(1);
	}

	/** myhome, the people of the user's groups who share a location (friends visible), stores, active events; no places search */
	static JSONObject mainPage(State s, Request r) throws Exception {
		int me = r.userid();
		List<Integer> gids = s.groupIdsOf(me);
		JSONObject own = r.user.optJSONObject("settings");
		List<String> friends = EmergencyApi.ids(own == null ? new JSONObject() : own, "friends");
		JSONArray myhome = new JSONArray();
		String[] home = (own == null ? "" : own.optString("home_location")).split(",");
		if (home.length == 2) myhome.put(new JSONObject().put("lat", home[0]).put("lng", home[1]));

		JSONArray people = new JSONArray();
		for (JSONObject u : s.users) {
			int id = u.getInt("userid");
			boolean shares = false;
			for (int gid : gids) shares = shares || s.isMember(id, gid);
			String[] ll = u.optString("location").split(",");
			if (id == me || !shares || ll.length != 2) continue;
			people.put(new JSONObject().put("userid", id).put("nickname", u.getString("name")).put("lat", ll[0]).put("lng", ll[1])
					.put("visible", friends.contains("" + id) ? "1" : "0"));
		}

		JSONArray stores = new JSONArray();
		for (JSONObject st : s.stores) {
			if (!st.has("lat") || !gids.contains(st.optInt("groupid"))) continue;
			stores.put(new JSONObject().put("id", st.getInt("id")).put("lat", st.getDouble("lat")).put("lng", st.getDouble("lng"))
					.put("advertisekm", st.optDouble("advertisekm", 0)).put("mapicon", st.optString("mapicon"))
					.put("name", st.getString("name")).put("desc", st.optString("desc")));
		}

		JSONArray events = new JSONArray();
		for (JSONObject e : s.events) {
			if (e.optInt("isactive", 1) == 1 && gids.contains(e.optInt("groupid")) && e.has("location")) events.put(EmergencyApi.eventRow(s, r, e));
		}
		return status(1).put("myhome", myhome).put("people", people).put("stores", stores).put("event", events).put("search", new JSONObject());
	}
}
