/*
 * Turns financier contact entries from the house payload into plain objects. Every field is read
 * with opt*, so no key is mandatory. House calls fromJsonArray on financier_contact_info_array.
 */
package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseFinancierContactInfo {
    public String name;
    public String contact_number;
    public String fax_number;
    public String reference_number;
    public String address;

    /**
     * -1 when loan_sequence is absent or not numeric.
     */
    public int loan_sequence;
    public String loan_loo_date;
    public String loan_agreement_date;
    public String loan_approved_date;
    public String loan_amount;

    /**
     * Every string field is null rather than empty when its key is missing, so callers must
     * null-check before display.
     */
    public static HouseFinancierContactInfo fromJsonObject(JSONObject jsonObject){
        try {
            HouseFinancierContactInfo one = new HouseFinancierContactInfo();
            one.name = jsonObject.optString("name", null);
            one.contact_number = jsonObject.optString("contact_number", null);
            one.fax_number = jsonObject.optString("fax_number", null);
            one.reference_number = jsonObject.optString("reference_number", null);
            one.address = jsonObject.optString("address", null);
            one.loan_sequence = jsonObject.optInt("loan_sequence", -1);
            one.loan_loo_date = jsonObject.optString("loan_loo_date", null);
            one.loan_agreement_date = jsonObject.optString("loan_agreement_date", null);
            one.loan_approved_date = jsonObject.optString("loan_approved_date", null);
            one.loan_amount = jsonObject.optString("loan_amount", null);

            return one;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * An element that is not a JSON object is skipped with a printed stack trace and the rest are
     * kept. A null or empty array gives an empty list.
     */
    public static ArrayList<HouseFinancierContactInfo> fromJsonArray(JSONArray jsonArray){
        ArrayList<HouseFinancierContactInfo> result = new ArrayList<HouseFinancierContactInfo>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    HouseFinancierContactInfo oneObj = fromJsonObject(jObj);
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
