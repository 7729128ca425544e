/*
 * Converts solicitor contact entries into plain objects. House reads each entry's type to sort it
 * into the loan, developer or buyer list.
 */
package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseSolicitorContactInfo {
    public String name;
    public String contact_number;
    public String fax_number;
    public String reference_number;
    public String address;
    /**
     * Null when absent, in which case House puts the entry in none of its three lists; House
     * matches the type exactly and case-sensitively.
     */
    public String type;//loan, developer, buyer

    /**
     * All fields are optional and null when missing.
     */
    public static HouseSolicitorContactInfo fromJsonObject(JSONObject jsonObject){
        try {
            HouseSolicitorContactInfo one = new HouseSolicitorContactInfo();
            one.name = jsonObject.optString("name", null);
            one.contact_number = jsonObject.optString("contact_number", null);
            one.fax_number = jsonObject.optString("fax_number", null);
            one.reference_number = jsonObject.optString("reference_number", null);
            one.address = jsonObject.optString("address", null);
            one.type = jsonObject.optString("type", null);

            return one;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Keeps array order, which House preserves within each type list. Non-object elements are
     * skipped.
     */
    public static ArrayList<HouseSolicitorContactInfo> fromJsonArray(JSONArray jsonArray){
        ArrayList<HouseSolicitorContactInfo> result = new ArrayList<HouseSolicitorContactInfo>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    HouseSolicitorContactInfo oneObj = fromJsonObject(jObj);
                    if (oneObj != null) {
                        result.add(oneObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } //end for
        }
        return result;
    }

}
