/*
 * Parses bookable facility items from JSON, each holding pricing, booking limits and feature flags
 * for one item. fromJsonArray hands each array element to fromJsonObject. That method reads
 * required keys strictly, fills optional ones with defaults, then normalises max_book_quantity
 * against quantity. A missing required key makes that item null, and fromJsonArray leaves it out.
 */
package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityItem {
    /**
     * is_booking_enabled starts at 1 here and parsing also defaults it to 1, so an absent key
     * leaves it at 1.
     */
    public int itemid, type, min_hours_ahead, max_hours_ahead,
            groupid, maxguest, quantity, session_mins, max_book_quantity,
            is_booking_enabled = 1;
    public String groupname, eqpname, imageurl, desc,
            currency, tax_name, fee_per, deposit_per;
    public double fee, deposit, tax_percentage;
    public boolean is_pay_immediately = false;
    public int fee_is_base_rate, deposit_is_base_rate;

    public String custom_booking_url;

    public String payment_info_text = "";

    /**
     * This is declared false, but parsing defaults it to true when the key is absent, so parsed
     * items differ from a bare new instance.
     */
    public boolean can_view_confirmed_booking = false;

    public String prompt_name_ic_message = "";

    public boolean request_title = true;

    public int is_start_time_passed_allow_booking = 1;

    public static FacilityItem fromJsonObject(JSONObject jsonObject) {
        // Only JSONException is caught here, which the get calls throw for missing keys or values
        // that cannot be coerced.
        try {
            FacilityItem facilityItem = new FacilityItem();

            facilityItem.imageurl = jsonObject.getString("imageurl");
            facilityItem.eqpname = jsonObject.getString("eqpname");
            facilityItem.desc = jsonObject.getString("eqpdesc");
            facilityItem.itemid = jsonObject.getInt("itemid");
            facilityItem.min_hours_ahead = jsonObject.getInt("min_hours_ahead");
            facilityItem.max_hours_ahead = jsonObject.getInt("max_hours_ahead");
            facilityItem.groupname = jsonObject.getString("groupname");
            facilityItem.groupid = jsonObject.getInt("id_group");
            facilityItem.fee = jsonObject.getDouble("fee");
            facilityItem.fee_per = jsonObject.getString("fee_per");
            facilityItem.fee_is_base_rate = jsonObject.optInt("fee_is_base_rate");
            facilityItem.deposit = jsonObject.getDouble("deposit");
            facilityItem.deposit_per = jsonObject.getString("deposit_per");
            facilityItem.deposit_is_base_rate = jsonObject.optInt("deposit_is_base_rate");
            // optDouble returns NaN when tax_percentage is absent, unlike the 0 that optInt gives
            // the base-rate flags above.
            facilityItem.tax_percentage = jsonObject.optDouble("tax_percentage");
            facilityItem.tax_name = jsonObject.getString("tax_name");
            facilityItem.currency = jsonObject.getString("currency");
            facilityItem.maxguest = jsonObject.getInt("maxguest");
            facilityItem.type = jsonObject.getInt("type");
            facilityItem.max_book_quantity = jsonObject.getInt("max_book_quantity");
            facilityItem.quantity = jsonObject.getInt("quantity");
            facilityItem.session_mins = jsonObject.getInt("session_mins");

            // optString gives an empty string, not null, when custom_booking_url is absent.
            facilityItem.custom_booking_url = jsonObject.optString("custom_booking_url");

            facilityItem.is_booking_enabled = jsonObject.optInt("is_booking_enabled", 1);

            facilityItem.is_start_time_passed_allow_booking = jsonObject.optInt(
                    "is_start_time_passed_allow_booking", 1);

            facilityItem.is_pay_immediately = jsonObject.optBoolean("is_pay_immediately");

            facilityItem.payment_info_text = jsonObject.optString("payment_info_text");

            facilityItem.can_view_confirmed_booking = jsonObject.optBoolean(
                    "can_view_confirmed_booking", true);

            // cap max_book_quantity at quantity; unset max_book_quantity means quantity
            if (facilityItem.quantity > 0) {
                if (facilityItem.max_book_quantity > 0) {
                    facilityItem.max_book_quantity =
                            Math.min(facilityItem.max_book_quantity, facilityItem.quantity);
                } else {
                    facilityItem.max_book_quantity = facilityItem.quantity;
                }
            }

            facilityItem.prompt_name_ic_message = jsonObject.optString("prompt_name_ic_message");

            // Only the value 1 gives true; a missing key counts as 1, and 0 or any other number
            // gives false.
            facilityItem.request_title = jsonObject.optInt("request_title", 1) == 1;

            return facilityItem;
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static ArrayList<FacilityItem> fromJsonArray(JSONArray facilityItemsArray) {
        // A null or empty array gives an empty list, and elements that fail getJSONObject or
        // parsing are skipped.
        ArrayList<FacilityItem> returnList = new ArrayList<FacilityItem>();

        if (facilityItemsArray != null && facilityItemsArray.length() > 0) {
            for (int i = 0; i < facilityItemsArray.length(); i++) {
                try {
                    JSONObject jsonObject = facilityItemsArray.getJSONObject(i);
                    FacilityItem facilityItem = fromJsonObject(jsonObject);
                    if (facilityItem != null) {
                        returnList.add(facilityItem);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return returnList;
    }
}
