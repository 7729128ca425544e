/*
 * Decodes each order of a processed checkout: delivery method, status id, points used, delivery
 * cost flags and amounts, total price and items. fromJsonArray calls fromJsonObject for each
 * element and skips nulls and entries that are not objects. StoreProcessedOrderItem.fromJsonArray
 * parses the items.
 */
package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreProcessedOrder {


  public String deliveryMethod;
  public int documentStatusId, leafPointsUsed;
  public boolean deliveryCostByLocation, deliveryCostByWeight;
  public double deliveryWeight, deliveryWeightCost, deliveryLocationCost, totalPrice;
  public ArrayList<StoreProcessedOrderItem> items;


  public static ArrayList<StoreProcessedOrder> fromJsonArray(JSONArray jsonArray){
      ArrayList<StoreProcessedOrder> out = new ArrayList<>();
      if (jsonArray != null && jsonArray.length() > 0){
          for (int i=0; i<jsonArray.length(); i++){
              try {
                  StoreProcessedOrder dd = StoreProcessedOrder.fromJsonObject(jsonArray.getJSONObject(i));
                  if (dd != null) out.add(dd);
              }catch (JSONException e){
                  e.printStackTrace();
              }
          }
      }
      return out;
  }

    /**
     * Returns null when any key read with get is missing or has the wrong type; the two delivery
     * cost flags are optional and default to false.
     */
    public static StoreProcessedOrder fromJsonObject(JSONObject jsonObject){
        try{

            StoreProcessedOrder out = new StoreProcessedOrder();
            out.deliveryMethod = jsonObject.getString("delivery_method");
            out.documentStatusId = jsonObject.getInt("document_status");
            out.leafPointsUsed = jsonObject.getInt("leaf_points_used");
            out.deliveryCostByLocation = jsonObject.optBoolean("delivery_cost_by_location");
            out.deliveryCostByWeight = jsonObject.optBoolean("delivery_cost_by_weight");
            out.deliveryWeight = jsonObject.getDouble("delivery_weight");
            out.deliveryWeightCost = jsonObject.getDouble("delivery_weight_cost");
            out.deliveryLocationCost = jsonObject.getDouble("delivery_location_cost");
            out.totalPrice = jsonObject.getDouble("total_price");
            // The items array is required, so its absence discards the whole order, and
            // fromJsonArray then leaves it out.
            out.items = StoreProcessedOrderItem.fromJsonArray(jsonObject.getJSONArray("items"));
            return out;

        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

}
