/*
 * Decodes pickup locations, each a company id and name, from a store's JSON. fromJsonObject
 * returns null when either key is missing or has the wrong type. fromJsonArray drops such entries
 * and returns an empty list for a null or empty array.
 */
package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCommunityPickupLocation {

    public int companyId;
    public String companyName;

    /**
     * Both keys are required; a JSONException is printed, not thrown.
     */
    public static StoreCommunityPickupLocation fromJsonObject(JSONObject jsonObject){
        try{
            StoreCommunityPickupLocation out = new StoreCommunityPickupLocation();
            out.companyId = jsonObject.getInt("companyid");
            out.companyName = jsonObject.getString("companyname");
            return out;

        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }


    public static ArrayList<StoreCommunityPickupLocation> fromJsonArray(JSONArray jsonArray){
        ArrayList<StoreCommunityPickupLocation> out = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i=0; i<jsonArray.length(); i++){
                try {
                    StoreCommunityPickupLocation dd = StoreCommunityPickupLocation.fromJsonObject(jsonArray.getJSONObject(i));
                    if (dd != null) out.add(dd);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
        return out;
    }

}
