package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product line of an order as the server split the cart at checkout (StoreProcessedOrder.items).
 */
public class StoreProcessedOrderItem {

    public int productId, quantity;

    /**
     * Never returns null. Lines that fail to parse are left out.
     */
    public static ArrayList<StoreProcessedOrderItem> fromJsonArray(JSONArray jsonArray){
        ArrayList<StoreProcessedOrderItem> out = new ArrayList<>();
        if (jsonArray != null) {
            for (int i=0; i<jsonArray.length(); i++){
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    StoreProcessedOrderItem item = new StoreProcessedOrderItem();
                    item.productId = jsonObject.getInt("product_id");
                    item.quantity = jsonObject.getInt("quantity");
                    out.add(item);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
        return out;
    }
}
