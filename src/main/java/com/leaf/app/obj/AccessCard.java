/*
 * Holds one access card and its lock state, parsed from a server JSON object or array, and builds
 * a localized status line for display. The status text can include "<br />", so it is meant to be
 * rendered as HTML.
 */
package com.leaf.app.obj;

import android.content.Context;

import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessCard {
	public String type = "";
	public String guardname = "";
	public String lockuntil = "";
	public String last_update = "";
	public String card_number = "";
	public String groupname = "";
	public String identifier = "";
	public String identifiername = "";
	public int groupid = 0;
	public int guardid = 0;
	public int id_smart_lock = 0;
	public boolean unlocked = true;
	public boolean online = false;
	public boolean locked_by_management = false;
	public int id_access_card = 0;
	public String vehicle_number = "";
	public String vehicle_model = "";
	public boolean can_edit_vehicle = false;
	public boolean can_view_in_out_record = false;

	public AccessCard() {

	}

	public String getTag() {
		// The three parts are joined with no separator, so identifier "A", guardid 12 and
		// id_smart_lock 3 give "A123".
		return this.identifier + this.guardid + this.id_smart_lock;
	}

	/**
	 * An unlocked card gives only the "can enter" line. A locked card gives "cannot enter", with
	 * an end time when one is known, followed by a last-update line.
	 */
	public String getStatusdesc(Context ctx) {

		String statusdesc = "";

		if (this.unlocked) {
			statusdesc = String.format(ctx.getString(R.string.card_can_enter_x), this.guardname);
		} else {
			// The literal text "null" counts as no end time, as does an empty or null value.
			if (this.lockuntil != null && this.lockuntil.length() > 0 && !this.lockuntil.toLowerCase().equals("null")) {
				String lockuntil_str = LeafUtility.convertToSmartDateTime(ctx, this.lockuntil, true, false);
				statusdesc = String.format(ctx.getString(R.string.card_cannot_enter_x_until_x), this.guardname, lockuntil_str);
			} else {
				statusdesc = String.format(ctx.getString(R.string.card_cannot_enter_x), this.guardname);
			}
			// An all-zero SQL datetime is treated as no update and adds nothing.
			if (this.last_update.length() > 0 && !this.last_update.equals("0000-00-00 00:00:00")) {
				statusdesc += "<br />" + ctx.getString(R.string.last_update_x, LeafUtility.convertToSmartDateTime(ctx, this.last_update));
			}
		}

		return statusdesc;
	}

	/**
	 * Every key read with getString or getInt is required, so one missing key makes the whole card
	 * null. id_smart_lock defaults to 0, and can_view_in_out_record defaults to 1, which means
	 * true.
	 */
	public static AccessCard fromJsonObject(JSONObject onecard) {
		try {
			AccessCard item = new AccessCard();
			item.type = onecard.getString("type");
			item.card_number = onecard.getString("card_number");
			item.groupname = onecard.getString("groupname");
			item.groupid = onecard.getInt("groupid");
			item.guardid = onecard.getInt("guardid");
			item.id_smart_lock = onecard.optInt("id_smart_lock");
			item.identifier = onecard.getString("identifier");
			item.identifiername = onecard.getString("identifiername");
			// The card counts as unlocked only when status is exactly "active". Any other value
			// means locked.
			item.unlocked = onecard.getString("status").equals("active");
			item.online = onecard.getInt("online") == 1;
			item.locked_by_management = onecard.getInt("locked_by_management") == 1;
			item.last_update = onecard.getString("last_update");
			item.guardname = onecard.getString("guardname");
			item.lockuntil = onecard.getString("lockuntil");
			item.id_access_card = onecard.getInt("id_access_card");
			item.vehicle_number = onecard.getString("vehicle_number");
			item.vehicle_model = onecard.getString("vehicle_model");
			item.can_edit_vehicle = onecard.getInt("can_edit_vehicle")==1;
			item.can_view_in_out_record = onecard.optInt("can_view_in_out_record", 1)==1;
			return item;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * A null or empty array gives an empty list, and entries that fail to parse are skipped, so
	 * the result can be shorter than the input.
	 */
	public static ArrayList<AccessCard> fromJsonArray(JSONArray response) {
		ArrayList<AccessCard> mycards = new ArrayList<AccessCard>();

		if (response != null && response.length() > 0) {
			for (int i = 0; i < response.length(); i++) {
				try {
					AccessCard onecard = AccessCard.fromJsonObject(response.getJSONObject(i));
					if (onecard != null) {
						mycards.add(onecard);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return mycards;
	}
}
