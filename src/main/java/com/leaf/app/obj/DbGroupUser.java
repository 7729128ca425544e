/*
 * Holds one group member parsed from JSON and builds the SQL that stores it in groupusers for a
 * given group.
 */
package com.leaf.app.obj;

import com.leaf.app.database.DB;

import org.json.JSONException;
import org.json.JSONObject;

public class DbGroupUser {

	public String id_user;
	public String extra_info = "";
	public int chat_without_friend = 0;

	/**
	 * id_user is required, and its absence returns null. extra_info defaults to "" and
	 * chat_without_friend to 0.
	 */
	public static DbGroupUser fromJsonObject(JSONObject guser_jo2) {
		try {
			final DbGroupUser user = new DbGroupUser();
			user.id_user = guser_jo2.getString("id_user");
			user.extra_info = guser_jo2.optString("extra_info");
			user.chat_without_friend = guser_jo2.optInt(
					"chat_without_friend", 0);

			return user;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * INSERT OR REPLACE replaces any row that conflicts with the new one rather than failing.
	 */
	public String getInsertQuery(int groupid) {
		final String query = "INSERT OR REPLACE INTO groupusers (groupid, userid, extra_info, chat_without_friend) "
				+ "VALUES ("
				+ groupid
				+ ", "
				+ userIdSqlValue(id_user)
				+ ", '"
				+ DB.escapeSql(extra_info)
				+ "', " + chat_without_friend + ")";

		return query;

	}

	/**
	 * Whole-number strings are inserted unquoted, so "42" stays 42 and "-7" stays -7. Null becomes
	 * NULL, and anything else, such as "u1", is escaped and quoted as 'u1'.
	 */
	private static String userIdSqlValue(String value) {
		if (value == null) {
			return "NULL";
		}
		if (value.matches("-?\\d+")) {
			return value;
		}
		return "'" + DB.escapeSql(value) + "'";
	}

}
