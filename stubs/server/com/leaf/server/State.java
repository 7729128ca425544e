package com.leaf.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the cloud knows, in memory: loaded from the seed file when the server starts and
 * changed by the endpoints. Rows are kept as the JSON objects the seed describes.
 */
public class State {

	public JSONObject settings;
	public String latestVersion, minVersion;
	public List<JSONObject> countries, groups, users, groupusers;
	public List<JSONObject> wallposts, events, webviewItems, beacons;
	public List<JSONObject> facilities, stores, products, cameras, tags, doors, houses;

	/** sessionid to userid */
	public final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** every OTP generated, in order */
	public final List<JSONObject> otps = new ArrayList<JSONObject>();
	/** text messages the server "sent": {to, text} */
	public final List<JSONObject> sms = new ArrayList<JSONObject>();
	/** offline NFC touches reported by refresh-settings */
	public final List<JSONObject> nfcTouches = new ArrayList<JSONObject>();
	/** uploaded files by path under the upload url, e.g. "profilephotos/3_ab.jpg" */
	public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	/** every request that reached the server: {path, params} */
	public final List<JSONObject> requests = new ArrayList<JSONObject>();

	/** epoch seconds of the server start; seed rows count as changed then */
	public final long startEpoch = System.currentTimeMillis() / 1000;

	private final SecureRandom random = new SecureRandom();
	private final JSONObject seed;
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();

	public State(String seedPath) throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
		settings = seed.getJSONObject("settings");
		latestVersion = seed.getString("latest_version");
		minVersion = seed.getString("min_version");
		countries = list(seed, "countries");
		groups = list(seed, "groups");
		users = list(seed, "users");
		groupusers = list(seed, "groupusers");
		wallposts = list(seed, "wallposts");
		events = list(seed, "events");
		webviewItems = list(seed, "webview_items");
		beacons = list(seed, "beacons");
		facilities = list(seed, "facilities");
		stores = list(seed, "stores");
		products = list(seed, "products");
		cameras = list(seed, "cameras");
		tags = list(seed, "tags");
		doors = list(seed, "doors");
		houses = list(seed, "houses");
	}

	private static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray arr = seed.optJSONArray(key);
		for (int i = 0; arr != null && i < arr.length(); i++) {
			out.add(arr.getJSONObject(i));
		}
		return out;
	}

	/** any other list of the seed by its key (empty when the seed has none), kept and changed in memory */
	public List<JSONObject> table(String key) throws JSONException {
		List<JSONObject> rows = tables.get(key);
		if (rows == null) {
			rows = list(seed, key);
			tables.put(key, rows);
		}
		return rows;
	}

	public static JSONObject find(List<JSONObject> rows, String key, Object value) {
		for (JSONObject row : rows) {
			if (String.valueOf(value).equals(row.optString(key))) return row;
		}
		return null;
	}

	public JSONObject user(int userid) {
		return find(users, "userid", userid);
	}

	public JSONObject group(int gid) {
		return find(groups, "gid", gid);
	}

	public JSONObject userByEmail(String email) {
		if (email.length() == 0) return null;
		for (JSONObject u : users) {
			if (u.optString("email").equalsIgnoreCase(email)) return u;
		}
		return null;
	}

	/**
	 * Phone numbers are stored in full international form ("+60123456789"); "0123456789",
	 * "60123456789" and "+60 12-345 6789" all find that user.
	 */
	public JSONObject userByPhone(String phone) {
		String digits = phone.replaceAll("[^0-9]", "");
		String local = digits.replaceFirst("^0+", "");
		if (local.length() < 6) return null;
		for (JSONObject u : users) {
			String stored = u.optString("phonenumber").replaceAll("[^0-9]", "");
			if (stored.length() > 0 && (stored.equals(digits) || stored.endsWith(local))) return u;
		}
		return null;
	}

	public int nextId(List<JSONObject> rows, String key) {
		int max = 0;
		for (JSONObject row : rows) max = Math.max(max, row.optInt(key));
		return max + 1;
	}

	/** ids of the groups the user is a member of */
	public List<Integer> groupIdsOf(int userid) {
		List<Integer> out = new ArrayList<Integer>();
		for (JSONObject gu : groupusers) {
			if (gu.optInt("id_user") == userid) out.add(gu.optInt("gid"));
		}
		return out;
	}

	public List<JSONObject> membersOf(int gid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject gu : groupusers) {
			if (gu.optInt("gid") == gid) out.add(gu);
		}
		return out;
	}

	public boolean isMember(int userid, int gid) {
		return groupIdsOf(userid).contains(gid);
	}

	public void addMember(int gid, int userid) throws JSONException {
		if (isMember(userid, gid)) return;
		groupusers.add(new JSONObject().put("gid", gid).put("id_user", userid));
	}

	public String newSession(int userid) {
		String sessionid = randomHex(16);
		sessions.put(sessionid, userid);
		return sessionid;
	}

	public String randomHex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
		return sb.toString();
	}

	public String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
		return sb.toString();
	}

	public String randomLetters(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append((char) ('A' + random.nextInt(26)));
		return sb.toString();
	}
}
