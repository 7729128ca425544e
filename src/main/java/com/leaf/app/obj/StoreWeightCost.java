/*
 * Turns JSON objects into weight-cost records holding an id, a weight and a cost; fromJsonArray
 * runs fromJsonObject on each entry and keeps only those that parse.
 */
package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreWeightCost {

    public int weightCostId;
    public double weight;
    public double cost;

    /**
     * All three keys are required; a missing or non-numeric one raises JSONException, which is
     * printed and becomes a null result.
     */
    public static StoreWeightCost fromJsonObject(JSONObject jo) {
        try {
            StoreWeightCost obj = new StoreWeightCost();
            obj.weightCostId = jo.getInt("weightcostid");
            obj.cost = jo.getDouble("cost");
            obj.weight = jo.getDouble("weight");
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null or empty array yields an empty list; entries that are not objects or fail to parse
     * are skipped.
     */
    public static ArrayList<StoreWeightCost> fromJsonArray(JSONArray array) {
        ArrayList<StoreWeightCost> arraylist = new ArrayList<StoreWeightCost>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    StoreWeightCost obj = fromJsonObject(array.getJSONObject(i));
                    if (obj != null) arraylist.add(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return arraylist;
    }
}
