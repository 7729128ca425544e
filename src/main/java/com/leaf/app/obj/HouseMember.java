/*
 * Parses the member entries in a house's "under" array into HouseMember objects. fromJSONArray
 * tries each element and drops the ones fromJSONObject rejects. Identity, role, rental and core
 * personal fields are mandatory. IC photo, occupation, nationality, emergency contact and vehicle
 * fields are optional.
 */
package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseMember {
    public int housememberid;
    public int userid;
    public boolean pending;
    public boolean owner;
    public boolean tenant;
    public boolean dontstayhere;
    /**
     * These empty-string defaults only survive on members not built by fromJSONObject, since the
     * parser overwrites every one of them.
     */
    public String email = "";
    public String name = "";
    public String md5 = "";
    public String ic = "";
    public String gender = "";
    public String relationship = "";
    public String phone = "";
    public String dob = "";
    public String tenant_rent_start = "";
    public String tenant_rent_end = "";
    public String pendingcode = "";
    public String occupation = "";
    public String nationality = "";
    public String vehicle_number = "";
    public String vehicle_model = "";
    public String vehicle_color = "";
    public String emergency_contact_name = "";
    public String emergency_contact_phonenumber = "";
    public String emergency_contact_relationship = "";
    public String icPhotoUrl = "";
    public double rental;

    /**
     * Returns null if any key from housememberid through rental is missing or mistyped. getDouble
     * also accepts a numeric string such as "1500.50" for rental.
     */
    public static HouseMember fromJSONObject(JSONObject jObj){
        try {
            HouseMember member = new HouseMember();
            member.housememberid = jObj.getInt("housememberid");
            member.userid = jObj.getInt("userid");
            member.pending = jObj.getBoolean("pending");
            member.owner = jObj.getBoolean("owner");
            member.tenant = jObj.getBoolean("tenant");
            member.dontstayhere = jObj.getBoolean("dontstayhere");
            member.email = jObj.getString("email");
            member.name = jObj.getString("name");
            member.md5 = jObj.getString("md5");
            member.pendingcode = jObj.getString("pendingcode");
            member.ic = jObj.getString("ic");
            member.gender = jObj.getString("gender");
            member.relationship = jObj.getString("relationship");
            member.phone = jObj.getString("phone");
            member.dob = jObj.getString("dob");
            member.tenant_rent_end = jObj.getString("tenant_rent_end");
            member.tenant_rent_start = jObj.getString("tenant_rent_start");
            member.rental = jObj.getDouble("rental");
            // Unlike the optional fields below, which become empty strings when missing, a missing
            // ic_photo_url sets icPhotoUrl to null, replacing its empty default.
            member.icPhotoUrl = jObj.optString("ic_photo_url", null);

            member.occupation = jObj.optString("occupation");
            member.nationality = jObj.optString("nationality");

            member.emergency_contact_name = jObj.optString("emergency_contact_name");
            member.emergency_contact_phonenumber = jObj.optString("emergency_contact_phonenumber");
            member.emergency_contact_relationship = jObj.optString("emergency_contact_relationship");

            member.vehicle_number = jObj.optString("vehicle_number");
            member.vehicle_model = jObj.optString("vehicle_model");
            member.vehicle_color = jObj.optString("vehicle_color");

            return member;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One bad element does not abort the list: for an array of four where one lacks "email", three
     * members are returned. A null or empty array yields an empty list.
     */
    public static ArrayList<HouseMember> fromJSONArray(JSONArray jsonArray){
        ArrayList<HouseMember> members = new ArrayList<HouseMember>();
        if (jsonArray!=null && jsonArray.length()>0){
            for (int i = 0; i<jsonArray.length(); ++i){
                JSONObject jObj = null;
                try {
                    jObj = jsonArray.getJSONObject(i);
                    HouseMember member = fromJSONObject(jObj);
                    if (member!=null){
                        members.add(member);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }//end for
        }
        return members;
    }
}
