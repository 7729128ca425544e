/*
 * Answers three routes: a settings refresh storing offline NFC touches and returning tags of the
 * user's groups updated after the sent sync time, plus those groups' beacons; one group's wall
 * photo URLs; and active events of the user's groups, or the map page when from_map is 1.
 */
package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** Home endpoints: settings refresh and the home screens' main page calls. */
class HomeApi {

	static void register() {
		route("user/refresh-settings", true, HomeApi::refreshSettings);
		route("user/update-main-blocks", true, HomeApi::updateMainBlocks);
		route("user/get-main-page-v2", true, HomeApi::getMainPage);
	}

	/**
	 * API.refreshSettingsAsync: mysettings columns, nfc_tags changed since last_nfc_tag_sync (with the
	 * new last_nfc_tag_sync), iwantto_show_webview_items, beacons. offline_touches are recorded.
	 */
	static JSONObject refreshSettings(State s, Request r) throws Exception {
		int userid = r.userid();
		if (r.param("offline_touches").length() > 0) {
			JSONArray touches = new JSONArray(r.param("offline_touches"));
			for (int i = 0; i < touches.length(); i++) {
				s.nfcTouches.add(touches.getJSONObject(i).put("userid", userid));
			}
		}
		List<Integer> gids = s.groupIdsOf(userid);
		JSONObject o = UserApi.mySettings(s, r.user).put("status_code", 1);

		JSONArray tags = new JSONArray();
		long since = 0;
		try {
			since = Long.parseLong(r.param("last_nfc_tag_sync"));
		} catch (NumberFormatException e) {
		}
		for (JSONObject tag : s.tags) {
			if (gids.contains(tag.optInt("id_group")) && tag.optLong("lastupdate", s.startEpoch) > since) tags.put(tag);
		}
		o.put("nfc_tags", tags).put("last_nfc_tag_sync", System.currentTimeMillis() / 1000);

		o.put("iwantto_show_webview_items", new JSONArray(s.webviewItems));
		JSONArray beacons = new JSONArray();
		for (JSONObject b : s.beacons) {
			if (gids.contains(b.optInt("groupid"))) beacons.put(BeaconApi.beaconJson(b, r));
		}
		o.put("beacons", beacons);
		return o;
	}

	/** LeafWelcomeActivityLogic.changeWallPhoto: wallpics, the photo urls of the group's wall posts */
	static JSONObject updateMainBlocks(State s, Request r) throws Exception {
		int gid = r.intParam("groupid");
		if (!s.isMember(r.userid(), gid)) return error(-1, "Not a member of this group.");
		JSONArray pics = new JSONArray();
		for (JSONObject post : s.wallposts) {
			JSONArray photos = post.optJSONArray("photos");
			for (int i = 0; post.optInt("groupid") == gid && photos != null && i < photos.length(); i++) {
				pics.put(UserApi.uploadUrl(r) + "wallphotos/" + photos.getString(i));
			}
		}
		return status(1).put("wallpics", pics);
	}

	/** the home's event indicator: event, the ongoing emergency events in the user's groups */
	static JSONObject getMainPage(State s, Request r) throws Exception {
		if (r.param("from_map").equals("1")) return MapApi.mainPage(s, r);
		List<Integer> gids = s.groupIdsOf(r.userid());
		JSONArray events = new JSONArray();
		for (JSONObject e : s.events) {
			if (e.optInt("isactive", 1) == 1 && gids.contains(e.optInt("groupid"))) events.put(e);
		}
		return status(1).put("event", events);
	}
}
