/*
 * Holds one user record read from a database cursor or from a JSON object, with defaults for
 * anything not supplied. The cursor constructor takes whatever columns the query returned, and
 * lets a contact name replace the shown name. The JSON reader needs only id, name and email and
 * accepts the photo checksum under three possible keys.
 */
package com.leaf.app.obj;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Represents a row in table user
 *
 */
public class DbUser {

    /**
     * Defaults apply whenever a column or key is absent, so "0" for the checksums and empty text
     * for names and contacts must be handled by callers.
     */
    public int userid = 0;
    public int profile_photo_pending = 0;
    public int face_photo_pending = 0;
    public int has_taman = 0;
    public String email = "";
    public String name = "";
    public String originalname = "";
    public String contact_name = "";
    public String contact_phonenumber = "";
    public String contact_email = "";
    public String phonenumber = "";
    public String profile_photo_md5 = "0";
    public String face_photo_md5 = "0";
    public String request_date = "";
    
    public DbUser(){}
    
    /**
     * getColumnIndex returns -1 for a column the query did not select, so each field is read only
     * when present; this lets the same constructor serve queries with different column lists.
     */
    public DbUser(Cursor c){
        int idx;

        idx = c.getColumnIndex("userid");
        if(idx >= 0) userid = c.getInt(idx);
        
        idx = c.getColumnIndex("profile_photo_pending");
        if(idx >= 0) profile_photo_pending = c.getInt(idx);
        
        idx = c.getColumnIndex("face_photo_pending");
        if(idx >= 0) face_photo_pending = c.getInt(idx);
        
        idx = c.getColumnIndex("has_taman");
        if(idx >= 0) has_taman = c.getInt(idx);
        
        idx = c.getColumnIndex("email");
        if(idx >= 0) email = c.getString(idx);
        
        idx = c.getColumnIndex("name");
        // name and originalname both receive the stored name; only name can be replaced by
        // contact_name below.
        if(idx >= 0)originalname = name = c.getString(idx);
        
        idx = c.getColumnIndex("phonenumber");
        if(idx >= 0) phonenumber = c.getString(idx);
        
        idx = c.getColumnIndex("contact_name");
        // Example: name "Ali" and contact_name "Uncle Ali" give name "Uncle Ali" and originalname
        // "Ali"; a null or empty contact name leaves name as "Ali".
        if(idx >= 0){
            contact_name = c.getString(idx);
            
            if(contact_name != null && contact_name.length() > 0){
                name = contact_name; // set contact name as name if available
            }
        }
        
        idx = c.getColumnIndex("contact_phonenumber");
        if(idx >= 0) contact_phonenumber = c.getString(idx);
        
        idx = c.getColumnIndex("contact_email");
        if(idx >= 0) contact_email = c.getString(idx);
        
        idx = c.getColumnIndex("profile_photo_md5");
        if(idx >= 0) profile_photo_md5 = c.getString(idx);
        
        idx = c.getColumnIndex("face_photo_md5");
        if(idx >= 0) face_photo_md5 = c.getString(idx);
        
        idx = c.getColumnIndex("request_date");
        if(idx >= 0) request_date = c.getString(idx);
    }
    
    /**
     * A null input returns null straight away; userid, name and email are required and a missing
     * one makes the JSONException branch return null.
     */
    public static DbUser fromJSONObject(JSONObject o){
    	if(o == null){
    		return null;
    	}
    	
        try {
            DbUser u = new DbUser();
            u.userid = o.getInt("userid");
            u.name = o.getString("name");
            
            // optString with a null fallback returns null only when the key is absent, so the
            // first key present wins in the order md5, profile_photo_md5, profilephotomd5; if none
            // is present the checksum stays "0".
            if(o.optString("md5", null) != null){
            	u.profile_photo_md5 = o.getString("md5");
            }else if(o.optString("profile_photo_md5", null) != null){
                u.profile_photo_md5 = o.getString("profile_photo_md5");
            }else if(o.optString("profilephotomd5", null) != null){
                u.profile_photo_md5 = o.getString("profilephotomd5");
            }
            
            u.email = o.getString("email");
            
            return u;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
