package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of an invoice (ManagementFee.items).
 */
public class ManagementFeeItem {
	public String description;
	public double amount;

	/**
	 * Never returns null. Lines that fail to parse are left out.
	 */
	public static ArrayList<ManagementFeeItem> fromJsonArray(JSONArray ja) {
		ArrayList<ManagementFeeItem> items = new ArrayList<ManagementFeeItem>();
		for (int i=0; i<ja.length(); i++) {
			try {
				JSONObject o = ja.getJSONObject(i);
				ManagementFeeItem item = new ManagementFeeItem();
				item.description = o.getString("description");
				item.amount = o.getDouble("amount");
				items.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return items;
	}
}
