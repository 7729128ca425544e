/*
 * Decodes a combined checkout result: company, currency, totals, free-delivery state and the
 * orders inside it. The orders are parsed by StoreProcessedOrder.fromJsonArray. Any required key
 * that is missing or has the wrong type makes fromJsonObject print the error and return null.
 */
package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreProcessedCombinedOrder {

    public String companyName, currencyName, currencyCode;
    public double totalPrice, totalDeliveryWeight, totalOnlinePayment, amountUntilFreeDelivery;
    public boolean freeDelivery;
    public ArrayList<StoreProcessedOrder> orders;


    public static StoreProcessedCombinedOrder fromJsonObject(JSONObject jsonObject){

        try{
            StoreProcessedCombinedOrder out = new StoreProcessedCombinedOrder();
            out.companyName = jsonObject.getString("company_name");
            out.currencyName = jsonObject.getString("currency_name");
            out.currencyCode = jsonObject.getString("currency_code");
            out.totalPrice = jsonObject.getDouble("total_price");
            out.totalDeliveryWeight = jsonObject.getDouble("total_delivery_weight");
            out.totalOnlinePayment = jsonObject.getDouble("total_online_payment");
            // Only free_delivery is optional, and it reads as false when absent;
            // amount_until_free_delivery is still required.
            out.freeDelivery = jsonObject.optBoolean("free_delivery");
            out.amountUntilFreeDelivery = jsonObject.getDouble("amount_until_free_delivery");
            out.orders = StoreProcessedOrder.fromJsonArray(jsonObject.getJSONArray("orders"));
            return out;

        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

}
