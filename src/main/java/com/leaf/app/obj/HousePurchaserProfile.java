/*
 * Converts entries from a house's purchaser_profile_array into plain objects whose string fields
 * are null when their key is absent.
 */
package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HousePurchaserProfile {
    public String name;
    public String ic_number;
    public String home_phone_number;
    public String mobile_phone_number;
    public String address;
    public String email_address;

    /**
     * No key is mandatory, so any JSON object yields a profile; a missing key gives null rather
     * than an empty string.
     */
    public static HousePurchaserProfile fromJsonObject(JSONObject jsonObject){
        try {
            HousePurchaserProfile one = new HousePurchaserProfile();
            one.name = jsonObject.optString("name", null);
            one.ic_number = jsonObject.optString("ic_number", null);
            one.home_phone_number = jsonObject.optString("home_phone_number", null);
            one.mobile_phone_number = jsonObject.optString("mobile_phone_number", null);
            one.address = jsonObject.optString("address", null);
            one.email_address = jsonObject.optString("email_address", null);

            return one;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Elements that are not objects are skipped with a printed stack trace. A null or empty array
     * gives an empty list.
     */
    public static ArrayList<HousePurchaserProfile> fromJsonArray(JSONArray jsonArray){
        ArrayList<HousePurchaserProfile> result = new ArrayList<HousePurchaserProfile>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    HousePurchaserProfile oneObj = fromJsonObject(jObj);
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
