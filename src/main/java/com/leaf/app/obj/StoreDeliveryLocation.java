/*
 * Decodes the regions a store delivers to: country and state ids and names, an optional city, an
 * hours value and a list of cost ranges. fromJsonArray skips entries that fail, and a null or
 * empty array gives an empty list.
 */
package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDeliveryLocation {

    public int countryId, stateId, hours;
    public String countryName, stateName, cityName;
    /**
     * Starts empty so a location built without JSON still has a list; fromJsonObject replaces it.
     */
    public ArrayList<StoreDeliveryCostRange> costRanges = new ArrayList<>();

    public static StoreDeliveryLocation fromJsonObject(JSONObject jsonObject){
        try{
            StoreDeliveryLocation out = new StoreDeliveryLocation();
            out.countryId = jsonObject.getInt("countryid");
            out.countryName = jsonObject.getString("country");
            out.stateId = jsonObject.getInt("stateid");
            out.stateName = jsonObject.getString("state");
            // Only city is optional here, defaulting to the empty string; a missing costrange
            // array makes the whole entry null.
            out.cityName = jsonObject.optString("city", "");
            out.hours = jsonObject.getInt("hours");
            out.costRanges = StoreDeliveryCostRange.fromJsonArray(jsonObject.getJSONArray("costrange"));
            return out;

        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }


    public static ArrayList<StoreDeliveryLocation> fromJsonArray(JSONArray jsonArray){
        ArrayList<StoreDeliveryLocation> out = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i=0; i<jsonArray.length(); i++){
                try {
                    StoreDeliveryLocation dd = StoreDeliveryLocation.fromJsonObject(jsonArray.getJSONObject(i));
                    if (dd != null) out.add(dd);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
        return out;
    }


}
