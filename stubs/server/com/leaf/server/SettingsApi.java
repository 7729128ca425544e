package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings endpoints: notification settings per type and per group.
 */
class SettingsApi {

	static void register() {
		route("user/notification-settings", true, SettingsApi::notificationSettings);
	}

	/** ids in a comma-separated list, those that are numbers */
	static List<Integer> ids(String csv) {
		List<Integer> out = new ArrayList<Integer>();
		for (String id : csv.split(",")) {
			if (id.trim().matches("[0-9]+")) out.add(Integer.parseInt(id.trim()));
		}
		return out;
	}

	/**
	 * type=news: get=1 answers stop_id_group, the groups whose news the user is not told of;
	 * save=1 stores it. Other types (access_card_use, visitor_in_out, facility_booking_reminder)
	 * save value 1 or 0.
	 */
	static JSONObject notificationSettings(State s, Request r) throws Exception {
		JSONObject own = ProfileApi.own(r.user);
		JSONObject notf = own.optJSONObject("notification_settings");
		if (notf == null) own.put("notification_settings", notf = new JSONObject());
		String type = r.param("type");
		if (type.equals("news")) {
			if (r.param("save").equals("1")) {
				JSONArray stop = new JSONArray();
				for (int gid : ids(r.param("stop_id_group"))) {
					if (s.isMember(r.userid(), gid)) stop.put(gid);
				}
				notf.put("stop_id_group", stop);
				return status(1);
			}
			return status(1).put("stop_id_group", notf.optJSONArray("stop_id_group") == null ? new JSONArray() : notf.getJSONArray("stop_id_group"));
		}
		if (!type.matches("access_card_use|visitor_in_out|facility_booking_reminder") || !r.param("value").matches("[01]")) {
			return error(-1, "Invalid request.");
		}
		notf.put(type, r.intParam("value"));
		return status(1);
	}
}
