/*
 * Represents one contact directory entry, filled from a cursor row or server JSON and written back
 * through a generated INSERT statement.
 */
package com.leaf.app.obj;

import android.content.Context;
import android.database.Cursor;

import com.leaf.app.database.DB;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbContactDirectory {

	public int id_contact_directory = 0;
	public int id_group = 0;
	public String contact_type;
	public String contact_name;
	public String phone_number;
	public String email_address;
	public String address;
	public int is_police_bantuan = 0;

	public String group_name;

	public DbContactDirectory() {

	}

	/**
	 * group_name comes from the "groupname" column, which is spelled differently from the field.
	 * Missing columns keep their defaults.
	 */
	public DbContactDirectory(Context ctx, Cursor c) {
		int idx = c.getColumnIndex("id_contact_directory");
		if (idx >= 0)
			id_contact_directory = c.getInt(idx);

		idx = c.getColumnIndex("id_group");
		if (idx >= 0)
			id_group = c.getInt(idx);

		idx = c.getColumnIndex("contact_type");
		if (idx >= 0)
			contact_type = c.getString(idx);

		idx = c.getColumnIndex("contact_name");
		if (idx >= 0)
			contact_name = c.getString(idx);

		idx = c.getColumnIndex("phone_number");
		if (idx >= 0)
			phone_number = c.getString(idx);

		idx = c.getColumnIndex("email_address");
		if (idx >= 0)
			email_address = c.getString(idx);

		idx = c.getColumnIndex("address");
		if (idx >= 0)
			address = c.getString(idx);

		idx = c.getColumnIndex("is_police_bantuan");
		if (idx >= 0)
			is_police_bantuan = c.getInt(idx);

		idx = c.getColumnIndex("groupname");
		if (idx >= 0)
			group_name = c.getString(idx);
	}

	/**
	 * Every listed key is required, and any failure returns null. group_name is never set from
	 * JSON.
	 */
	public static DbContactDirectory fromJsonObject(JSONObject obj) {
		try {
			final DbContactDirectory item = new DbContactDirectory();

			item.id_contact_directory = obj.getInt("id_contact_directory");
			item.id_group = obj.getInt("id_group");
			item.contact_type = obj.getString("contact_type");
			item.contact_name = obj.getString("contact_name");
			item.phone_number = obj.getString("phone_number");
			item.email_address = obj.getString("email_address");
			item.address = obj.getString("address");
			item.is_police_bantuan = obj.getInt("is_police_bantuan");

			return item;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A null or empty array gives an empty list, and entries that fail are skipped.
	 */
	public static ArrayList<DbContactDirectory> fromJsonArray(JSONArray array) {

		final ArrayList<DbContactDirectory> items = new ArrayList<DbContactDirectory>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				try {
					final DbContactDirectory phone = fromJsonObject(array
							.getJSONObject(i));
					if (phone != null) {
						items.add(phone);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return items;

	}

	/**
	 * Every value, numbers included, is written as a quoted literal, and the text fields go
	 * through DB.escapeSql first. group_name is not part of the insert.
	 */
	public String getInsertQuery() {
		return "INSERT INTO contact_directory (id_contact_directory, id_group, contact_type, contact_name, "
				+ "phone_number, email_address, address, is_police_bantuan) VALUES ('"
				+ this.id_contact_directory
				+ "', '"
				+ this.id_group
				+ "', '"
				+ DB.escapeSql(this.contact_type)
				+ "', '"
				+ DB.escapeSql(this.contact_name)
				+ "', '"
				+ DB.escapeSql(this.phone_number)
				+ "', '"
				+ DB.escapeSql(this.email_address)
				+ "', '"
				+ DB.escapeSql(this.address)
				+ "', '"
				+ this.is_police_bantuan
				+ "')";

	}
}
