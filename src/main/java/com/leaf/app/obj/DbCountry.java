/*
 * Holds one country row for dialing code selection, read from a database cursor.
 */
package com.leaf.app.obj;

import android.database.Cursor;

public class DbCountry {

	public String dialing_code;
	public String country_name;
	public String country_display_name;
	public int country_priority;
	public int otp_ready;
	/**
	 * This default of 9 is kept when the cursor has no minimum_phonenumber_length column.
	 */
	public int minimum_phonenumber_length = 9;
	public int id_country;

	public DbCountry() {

	}

	public DbCountry(Cursor c) {
		int idx = c.getColumnIndex("id_country");
		if (idx >= 0)
			id_country = c.getInt(idx);

		idx = c.getColumnIndex("country_name");
		if (idx >= 0)
			country_name = c.getString(idx);

		idx = c.getColumnIndex("country_display_name");
		if (idx >= 0) {
			country_display_name = c.getString(idx);
			// The display name is appended to the already-read country_name, so "A" plus display
			// name "B" becomes "A (B)". This relies on country_name being read first.
			if (country_display_name.length() > 0) {
				country_name += " (" + country_display_name + ")";
			}
		}

		idx = c.getColumnIndex("country_priority");
		if (idx >= 0)
			country_priority = c.getInt(idx);

		idx = c.getColumnIndex("otp_ready");
		if (idx >= 0)
			otp_ready = c.getInt(idx);

		idx = c.getColumnIndex("dialing_code");
		if (idx >= 0)
			dialing_code = c.getString(idx);

		idx = c.getColumnIndex("minimum_phonenumber_length");
		if (idx >= 0)
			minimum_phonenumber_length = c.getInt(idx);
	}

}
