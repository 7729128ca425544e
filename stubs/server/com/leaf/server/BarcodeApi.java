package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LeafIDCardActivity's iwantto/barcode.php: the user's ID card code (action=get), what a scanned code is
 * (action=check), a screenshot of the card (screenshot_detected=1).
 */
class BarcodeApi {

	static final int VALID_SECS = 180;

	static void register() {
		route("iwantto/barcode", true, BarcodeApi::barcode);
	}

	static JSONObject barcode(State s, Request r) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		if (r.param("screenshot_detected").equals("1")) {
			s.table("screenshots").add(new JSONObject().put("userid", r.userid()).put("of", "id_card").put("date", now));
			return status(1);
		}
		if (r.param("action").equals("get")) {
			// A new code each time, valid for VALID_SECS; the app shows it as a barcode and a QR code.
			String code = "LEAFID-" + r.userid() + "-" + s.randomHex(6);
			s.table("id_card_codes").add(new JSONObject().put("code", code).put("userid", r.userid()).put("valid_until", now + VALID_SECS));
			return status(1).put("valid_secs", VALID_SECS).put("type", "barcode_and_qrcode").put("barcode", Ssl.gather(code));
		}
		if (!r.param("action").equals("check")) return error(-1, "Invalid request.");
		return check(s, r, r.param("string").trim(), now);
	}

	/**
	 * Someone's ID card code: that user (type user); "leafstore:<storeid>[:<productid>]": the store
	 * (type leaf_store); "leafdoor:<door_sn>": the door is opened for a user who may use it (type message); a
	 * coupon's code: that coupon (StoreApi.scannedCoupon).
	 */
	static JSONObject check(State s, Request r, String code, long now) throws Exception {
		JSONObject card = State.find(s.table("id_card_codes"), "code", code);
		if (card != null) {
			if (card.getLong("valid_until") < now) return error(-1, "This ID card code has expired.");
			return UserApi.userRow(s.user(card.getInt("userid"))).put("status_code", 1).put("type", "user");
		}
		String[] parts = code.split(":");
		if (parts[0].equals("leafstore") && parts.length > 1 && State.find(s.stores, "id", parts[1]) != null) {
			int productid = parts.length > 2 && State.find(s.products, "id", parts[2]) != null ? Integer.parseInt(parts[2]) : 0;
			return status(1).put("type", "leaf_store").put("storeid", Integer.parseInt(parts[1])).put("productid", productid);
		}
		JSONObject door = parts[0].equals("leafdoor") && parts.length > 1 ? State.find(s.doors, "door_sn", parts[1]) : null;
		if (door != null) {
			JSONArray users = door.optJSONArray("users");
			boolean allowed = false;
			for (int i = 0; users != null && i < users.length(); i++) allowed |= users.optInt(i) == r.userid();
			if (!allowed) return error(-1, "You have no access to this door.");
			s.table("door_openings").add(new JSONObject().put("id_smartdoor", door.getInt("id_smartdoor")).put("userid", r.userid()).put("date", now));
			return status(1).put("type", "message").put("title", door.getString("door_name")).put("message", "The door is open.");
		}
		JSONObject coupon = StoreApi.scannedCoupon(s, r);
		return coupon != null ? coupon : error(-1, "This code is not recognised.");
	}
}
