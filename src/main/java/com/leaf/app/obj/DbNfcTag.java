/*
 * Maps one NFC tag record between a JSON object, a database cursor and an SQL statement that
 * stores it. The two readers build a new object and return null on any failure, and the writer
 * produces a statement the caller runs itself. The same ten fields flow through all three, so a
 * column change must be made in each.
 */
package com.leaf.app.obj;

import android.database.Cursor;

import com.leaf.app.database.DB;

import org.json.JSONObject;

/**
 * 
 * Represents a row in table nfc_tag
 * 
 */
public class DbNfcTag {

    public String id_tag;
    public int id_group;
    public String name;
    public String uid;
    public int is_possible_faulty;
    public String possible_faulty_date;
    public int is_faulty;
    public String faulty_date;
    public String lat;
    public String lng;
    

    /**
     * All ten keys are required; getString and getInt throw on a missing or unconvertible key, and
     * the method then returns null.
     */
    public static DbNfcTag fromJsonObject(JSONObject o) {
        try {
            DbNfcTag ncr = new DbNfcTag();
            ncr.id_tag = o.getString("id_tag");
            ncr.id_group = o.getInt("id_group");
            ncr.name = o.getString("name");
            ncr.uid = o.getString("uid");
            ncr.is_possible_faulty = o.getInt("is_possible_faulty");
            ncr.possible_faulty_date = o.getString("possible_faulty_date");
            ncr.is_faulty = o.getInt("is_faulty");
            ncr.faulty_date = o.getString("faulty_date");
            ncr.lat = o.getString("lat");
            ncr.lng = o.getString("lng");
            
            return ncr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Reads the row the cursor currently points at; any exception is printed and gives null.
     */
    public static DbNfcTag fromCursor(Cursor c) {
        try {
            DbNfcTag ncr = new DbNfcTag();
            ncr.id_tag = c.getString(c.getColumnIndex("id_tag"));
            ncr.id_group = c.getInt(c.getColumnIndex("id_group"));
            ncr.name = c.getString(c.getColumnIndex("name"));
            ncr.uid = c.getString(c.getColumnIndex("uid"));
            ncr.is_possible_faulty = c.getInt(c.getColumnIndex("is_possible_faulty"));
            ncr.possible_faulty_date = c.getString(c.getColumnIndex("possible_faulty_date"));
            ncr.is_faulty = c.getInt(c.getColumnIndex("is_faulty"));
            ncr.faulty_date = c.getString(c.getColumnIndex("faulty_date"));
            ncr.lat = c.getString(c.getColumnIndex("lat"));
            ncr.lng = c.getString(c.getColumnIndex("lng"));
            
            return ncr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
	/**
	 * Insert query but not executed
	 * @return query string
	 */
	public String getInsertQueryString(){
	    // INSERT OR REPLACE in SQLite deletes a row that conflicts on a unique key and inserts
	    // this one, so storing the same tag again replaces its earlier row instead of failing.
	    String q = "INSERT OR REPLACE INTO nfc_tag (id_tag, id_group, name, uid, is_possible_faulty, possible_faulty_date, is_faulty, faulty_date, lat, lng) VALUES ('"+DB.escapeSql(id_tag)+"', '"+DB.escapeSql(id_group)+"', '"+DB.escapeSql(name)+"', '"+DB.escapeSql(uid)+"', '"+DB.escapeSql(is_possible_faulty)+"', '"+DB.escapeSql(possible_faulty_date)+"', '"+DB.escapeSql(is_faulty)+"', '"+DB.escapeSql(faulty_date)+"', '"+DB.escapeSql(lat)+"', '"+DB.escapeSql(lng)+"')";
	    return q;
	}
	
}
