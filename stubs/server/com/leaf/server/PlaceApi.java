package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** LocationCheckInActivity's calls: the places near the user (address/geocoder) and a check-in at one (address/check-in). */
class PlaceApi {

	/** how near a place must be, in metres, to be listed and checked in at */
	static final double NEAR_METRES = 1000;

	static void register() {
		route("address/geocoder", true, PlaceApi::geocoder);
		route("address/check-in", true, PlaceApi::checkIn);
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** places: the seeded places within NEAR_METRES of latitude/longitude whose name holds keyword, nearest first */
	static JSONObject geocoder(State s, Request r) throws Exception {
		final double lat = Double.parseDouble(r.param("latitude")), lng = Double.parseDouble(r.param("longitude"));
		String keyword = r.param("keyword").toLowerCase();
		List<JSONObject> near = new ArrayList<JSONObject>();
		for (JSONObject p : s.table("places")) {
			if (metres(lat, lng, p.getDouble("lat"), p.getDouble("lng")) <= NEAR_METRES && p.getString("name").toLowerCase().contains(keyword)) near.add(p);
		}
		near.sort((a, b) -> Double.compare(metres(lat, lng, a.optDouble("lat"), a.optDouble("lng")), metres(lat, lng, b.optDouble("lat"), b.optDouble("lng"))));
		return status(1).put("places", new JSONArray(near));
	}

	/** the place of json, checked in at by the user from user_latitude/user_longitude; refused when too far */
	static JSONObject checkIn(State s, Request r) throws Exception {
		JSONObject place = State.find(s.table("places"), "id_place", new JSONObject(r.param("json")).optInt("id_place"));
		if (place == null) return error(-1, "Unknown place.");
		double lat = Double.parseDouble(r.param("user_latitude")), lng = Double.parseDouble(r.param("user_longitude"));
		if (metres(lat, lng, place.getDouble("lat"), place.getDouble("lng")) > NEAR_METRES) return error(-1, "You are too far from " + place.getString("name") + ".");
		s.table("check_ins").add(new JSONObject().put("userid", r.userid()).put("id_place", place.getInt("id_place"))
				.put("latitude", lat).put("longitude", lng).put("accuracy", r.param("user_accuracy")).put("id_group", r.intParam("id_group"))
				.put("date", System.currentTimeMillis() / 1000));
		return status(1);
	}
}
