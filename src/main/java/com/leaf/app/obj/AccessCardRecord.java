/*
 * Parses the entry log records of an access card from server JSON into display-ready fields. A
 * record that fails to parse is logged and dropped from the list.
 */
package com.leaf.app.obj;

import com.leaf.common.LeafUtility;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessCardRecord {

	public String num1;
	public String num2;
	public String group_name;
	public String card_name;
	public String entry_date;
	public String guardhouse_name;
	public String lane_name;
	public int status;

	public String direction;
	public String blocked_date;
	public int blocked_by_id_user;

	/**
	 * Returns null when any required key is missing. card_name, direction, blocked_date and
	 * blocked_by_id_user are optional.
	 */
	public static AccessCardRecord fromJsonObject(JSONObject onelog) {
		try {
			AccessCardRecord r = new AccessCardRecord();
			r.num1 = onelog.getString("num1");
			r.num2 = onelog.getString("num2");
			r.group_name = onelog.getString("group_name");
			r.card_name = onelog.optString("card_name");

			// entry_date keeps formatted display text, not the raw SQL datetime, so it should not
			// be parsed back as SQL.
			Date date = LeafUtility.convertSqlDateTimeToDate(onelog
					.getString("entry_date"));
			r.entry_date = LeafUtility.dateformatter_nicedatetimesecond_withday
					.format(date);

			r.guardhouse_name = onelog.getString("guardhouse_name");
			r.lane_name = onelog.getString("lane_name");
			r.status = onelog.getInt("status");
			// direction is lowercased and becomes "" when absent, so comparisons can use lowercase
			// literals.
			r.direction = onelog.optString("direction", "").toLowerCase();
			r.blocked_date = onelog.optString("blocked_date");
			r.blocked_by_id_user = onelog.optInt("blocked_by_id_user");
			return r;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * A null or empty array gives an empty list, and records that return null are left out.
	 */
	public static ArrayList<AccessCardRecord> fromJsonArray(JSONArray response) {
		ArrayList<AccessCardRecord> logs = new ArrayList<AccessCardRecord>();

		if (response != null && response.length() > 0) {
			for (int i = 0; i < response.length(); i++) {
				try {
					AccessCardRecord onelog = AccessCardRecord
							.fromJsonObject(response.getJSONObject(i));
					if (onelog != null) {
						logs.add(onelog);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return logs;
	}

}
