package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests to create a community or a store account, or to join a residential community nearby
 * (RequestCommunityActivity).
 */
class CommunityApi {

	static void register() {
		route("groups/nearby-taman", true, CommunityApi::nearbyTaman);
		route("groups/request-community-v2", true, CommunityApi::requestCommunity);
	}

	/** the residential groups ("taman") of the user's country that the user is not a member of */
	static List<JSONObject> nearby(State s, Request r) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject g : s.groups) {
			if (g.optString("gtype").equals("taman") && g.optInt("id_country") == r.user.optInt("id_country")
					&& !s.isMember(r.userid(), g.optInt("gid"))) out.add(g);
		}
		return out;
	}

	/** groups[]{groupid, groupname}; -2 when there is none nearby */
	static JSONObject nearbyTaman(State s, Request r) throws Exception {
		JSONArray groups = new JSONArray();
		for (JSONObject g : nearby(s, r)) {
			groups.put(new JSONObject().put("groupid", g.getInt("gid")).put("groupname", g.getString("gname")));
		}
		if (groups.length() == 0) return status(-2);
		return status(1).put("groups", groups);
	}

	/**
	 * action=community or store: the request is kept for the cloud's staff (table
	 * "community_requests"); action=jointaman: the user asks the group's managers to join and the
	 * home address given is saved.
	 */
	static JSONObject requestCommunity(State s, Request r) throws Exception {
		String action = r.param("action");
		if (r.param("legalname").trim().length() == 0 || r.param("phonenumber").trim().length() == 0) {
			return error(-1, "Please fill in all the fields.");
		}
		if (action.equals("jointaman")) {
			int gid = r.intParam("groupid");
			if (r.param("address1").trim().length() == 0 || State.find(nearby(s, r), "gid", gid) == null) {
				return error(-1, "Please choose your community and fill in your address.");
			}
			JSONObject g = s.group(gid);
			List<Integer> asking = SettingsApi.ids(g.optString("requestedtojoin"));
			if (!asking.contains(r.userid())) asking.add(r.userid());
			g.put("requestedtojoin", SettingsApi.join(asking));
			JSONObject own = ProfileApi.own(r.user);
			for (String key : new String[]{"address1", "address2", "postcode"}) own.put(key, r.param(key));
			for (String key : new String[]{"id_city", "id_state", "id_country"}) own.put(key, r.intParam(key));
			return status(1);
		}
		String name = r.param(action + "_name"), type = r.param(action + "_type");
		if (!action.matches("community|store") || name.trim().length() == 0 || type.trim().length() == 0
				|| r.param("address").trim().length() == 0 || r.param("email").trim().length() == 0) {
			return error(-1, "Please fill in all the fields.");
		}
		s.table("community_requests").add(new JSONObject().put("userid", r.userid()).put("action", action).put("name", name)
				.put("type", type).put("address", r.param("address")).put("email", r.param("email"))
				.put("legalname", r.param("legalname")).put("phonenumber", r.param("phonenumber")));
		return status(1);
	}
}
