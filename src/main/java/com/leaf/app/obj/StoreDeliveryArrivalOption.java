/*
 * Decodes the delivery arrival windows a store offers, each an id with start and end times kept as
 * strings. fromJsonObject returns null when optionid, starttime or endtime is missing or has the
 * wrong type. fromJsonArray skips those entries and gives an empty list for a null or empty array.
 */
package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDeliveryArrivalOption {

    public int optionId;
    public String startTime, endTime;


    /**
     * The time strings are kept as received; their format is not checked.
     */
    public static StoreDeliveryArrivalOption fromJsonObject(JSONObject jsonObject){
        try{
            StoreDeliveryArrivalOption out = new StoreDeliveryArrivalOption();
            out.optionId = jsonObject.getInt("optionid");
            out.startTime = jsonObject.getString("starttime");
            out.endTime = jsonObject.getString("endtime");
            return out;

        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }


    public static ArrayList<StoreDeliveryArrivalOption> fromJsonArray(JSONArray jsonArray){
        ArrayList<StoreDeliveryArrivalOption> out = new ArrayList<>();

        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i=0; i<jsonArray.length(); i++){
                try {
                    StoreDeliveryArrivalOption dd = StoreDeliveryArrivalOption.fromJsonObject(jsonArray.getJSONObject(i));
                    if (dd != null) out.add(dd);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
        return out;
    }

}
