/*
 * Represents an invoice parsed from server JSON. fromJsonObject treats every field as required and
 * hands the line items to ManagementFeeItem.fromJsonArray. fromJsonArray collects the invoices
 * that parse.
 */
package com.leaf.app.obj;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagementFee {
	public int id_group, id_house;
	public String invoice_number, group_name, unitid, lot_number, invoice_name, json;
	public double total;
	public String invoice_date, currency;
	public boolean due;
	public String paid_date;
	
	public ArrayList<ManagementFeeItem> items;
	
	public static ManagementFee fromJsonObject(Context context, JSONObject o) {
		try {
			ManagementFee f = new ManagementFee();
			// The raw JSON text is kept alongside the parsed fields.
			f.json = o.toString();
			f.invoice_number = o.getString("invoice_number");
			f.id_group = o.getInt("id_group");
			f.group_name = o.getString("group_name");
			f.id_house = o.getInt("id_house");
			f.unitid = o.getString("unitid");
			f.lot_number = o.getString("lot_number");
			f.invoice_name = o.getString("invoice_name");
			f.total = o.getDouble("total");
			f.invoice_date = o.getString("invoice_date");
			f.currency = o.getString("currency");
			f.due = o.getBoolean("due");
			f.paid_date = o.getString("paid_date");
			
			JSONArray ja = o.getJSONArray("items");
			f.items = ManagementFeeItem.fromJsonArray(ja);
			
			return f;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	public static ArrayList<ManagementFee> fromJsonArray(Context context, JSONArray ja) {
		ArrayList<ManagementFee> ms = new ArrayList<ManagementFee>();
		// ja must not be null; invoices that fail to parse are skipped, so the result can be
		// shorter than the array.
		for (int i=0; i<ja.length(); i++) {
			try {
				ManagementFee mf = ManagementFee.fromJsonObject(context, ja.getJSONObject(i));
				if (mf!=null)
					ms.add(mf);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return ms;
		
	}
	
}
