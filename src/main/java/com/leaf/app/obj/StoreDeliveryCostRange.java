package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivery cost of a location for orders whose total is above orderTotalMoreThan.
 */
public class StoreDeliveryCostRange {

    public double orderTotalMoreThan;
    public double cost;

    /**
     * Never returns null. Ranges that fail to parse are left out.
     */
    public static ArrayList<StoreDeliveryCostRange> fromJsonArray(JSONArray array) {
        ArrayList<StoreDeliveryCostRange> out = new ArrayList<StoreDeliveryCostRange>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jo = array.getJSONObject(i);
                    StoreDeliveryCostRange obj = new StoreDeliveryCostRange();
                    obj.orderTotalMoreThan = jo.getDouble("ordertotalmorethan");
                    obj.cost = jo.getDouble("cost");
                    out.add(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return out;
    }
}
