package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Beacons: the open-gate beacons of the user's groups (the seed's "beacons"), the gate controller
 * they name, and the store advertisements of "beacon_ads", each shown near the beacon with its
 * uuid, major and minor; its picture is stubs/server/ads/<image>, served under the upload url.
 */
class BeaconApi {

	static void register() {
		route("beacon/sync-beacons", true, BeaconApi::syncBeacons);
		route("beacon/get-router-ip", true, BeaconApi::getRouterIp);
		route("beacon/detected-beacon", true, BeaconApi::detectedBeacon);
		route("beacon/insert-advertisement-history", true, BeaconApi::insertAdvertisementHistory);
		route("gate/open", false, BeaconApi::openGate);
	}

	/**
	 * A beacon as DB.saveBeaconsArray and the open-gate popup read it. Its url, the gate
	 * controller's (relative ones are on this server), goes encrypted as F.sslDismiss reads it;
	 * the text is encrypted once, so an unchanged url reads the same each time.
	 */
	static JSONObject beaconJson(JSONObject b, Request r) throws Exception {
		String url = b.getString("url");
		if (!url.contains("://")) url = "http://" + r.host + "/api/" + url;
		if (!url.equals(b.optString("url_plain"))) b.put("url_plain", url).put("url_sent", Ssl.gather(url));
		JSONObject o = new JSONObject(b.toString()).put("url", b.getString("url_sent"));
		o.remove("url_plain");
		o.remove("url_sent");
		return o;
	}

	static JSONObject syncBeacons(State s, Request r) throws Exception {
		JSONArray beacons = new JSONArray();
		List<Integer> gids = s.groupIdsOf(r.userid());
		for (JSONObject b : s.beacons) {
			if (gids.contains(b.getInt("groupid"))) beacons.put(beaconJson(b, r));
		}
		return status(1).put("beacons", beacons);
	}

	/** get-router-ip.php: the named beacons of the user's groups, as they are now */
	static JSONObject getRouterIp(State s, Request r) throws Exception {
		JSONArray out = new JSONArray();
		List<Integer> gids = s.groupIdsOf(r.userid());
		for (String id : r.param("beaconids").split(",")) {
			JSONObject b = State.find(s.beacons, "beaconid", id.trim());
			if (b != null && gids.contains(b.getInt("groupid"))) out.put(beaconJson(b, r));
		}
		return status(1).put("array", out);
	}

	/**
	 * The gate controller: opens for the request the popup encrypts in "e" when the user belongs
	 * to the beacon's group and the beacon's token matches; each opening is kept in "gate_openings".
	 */
	static JSONObject openGate(State s, Request r) throws Exception {
		JSONObject b = State.find(s.beacons, "beaconid", r.param("beaconid"));
		JSONObject e;
		try {
			e = new JSONObject(Ssl.dismiss(r.param("e")));
		} catch (Exception ex) {
			return error(-1, "Bad request.");
		}
		if (b == null || !s.isMember(e.optInt("userid"), b.getInt("groupid")) || !Ssl.dismiss(e.optString("btoken")).equals(b.getString("btoken"))) {
			return error(-1, "Refused.");
		}
		s.table("gate_openings").add(new JSONObject().put("beaconid", b.getInt("beaconid")).put("userid", e.getInt("userid"))
				.put("requestid", e.getString("requestid")).put("date", NfcApi.now()));
		return status(1);
	}

	/** detected-beacon.php: the advertisement of a store beacon (2 when the beacon has none) */
	static JSONObject detectedBeacon(State s, Request r) throws Exception {
		for (JSONObject ad : s.table("beacon_ads")) {
			if (!ad.getString("uuid").equalsIgnoreCase(r.param("uuid")) || !ad.getString("major").equals(r.param("major"))
					|| !ad.getString("minor").equals(r.param("minor"))) continue;
			JSONObject store = State.find(s.stores, "id", ad.get("id_company"));
			String image = "ads/" + ad.getString("image");
			if (!s.uploads.containsKey(image)) s.uploads.put(image, Files.readAllBytes(Paths.get("stubs/server/" + image)));
			String request = s.randomHex(8);
			s.table("ad_history").add(new JSONObject().put("id_request", request).put("id_advertisement", ad.getInt("id_advertisement"))
					.put("userid", r.userid()).put("action", "detected"));
			return status(1).put("type", "store").put("id_company", store.getInt("id")).put("store_name", store.getString("name"))
					.put("image_url", UserApi.uploadUrl(r) + image).put("id_product", ad.optInt("id_product"))
					.put("description", ad.getString("description")).put("id_request", request)
					.put("id_advertisement", ad.getInt("id_advertisement")).put("allow_order", store.optInt("alloworder", 1) == 1);
		}
		return error(2, "No advertisement here.");
	}

	/** what the user did with an advertisement that was shown to them */
	static JSONObject insertAdvertisementHistory(State s, Request r) throws Exception {
		JSONObject shown = State.find(s.table("ad_history"), "id_request", r.param("adrequestid"));
		if (shown == null || shown.getInt("userid") != r.userid()) return error(-1, "Unknown advertisement request.");
		s.table("ad_history").add(new JSONObject().put("id_request", r.param("adrequestid"))
				.put("id_advertisement", r.intParam("advertisementid")).put("userid", r.userid()).put("action", r.param("action")));
		return status(1);
	}
}
