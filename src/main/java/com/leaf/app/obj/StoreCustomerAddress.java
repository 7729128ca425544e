/*
 * Holds a customer's postal address decoded from JSON. It can write the address back with the same
 * keys and format it as one comma-separated line. fromJsonObject returns null for a null object,
 * and also when any of the eight keys is missing or has the wrong type.
 */
package com.leaf.app.obj;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreCustomerAddress{

    public int countryId, stateId;
    public String country, state, city, postcode, address1, address2;

    public static StoreCustomerAddress fromJsonObject(JSONObject addressObject){
        if (addressObject == null) return null;
        try{
            StoreCustomerAddress out = new StoreCustomerAddress();
            out.countryId = addressObject.getInt("id_country");
            out.country = addressObject.getString("country");
            out.stateId = addressObject.getInt("id_state");
            out.state = addressObject.getString("state");
            out.postcode = addressObject.getString("postcode");
            out.city = addressObject.getString("city");
            out.address1 = addressObject.getString("address1");
            out.address2 = addressObject.getString("address2");
            return out;

        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Writes the keys that fromJsonObject reads.
     */
    public JSONObject toJsonObject(){
        JSONObject out = new JSONObject();
        try{
            out.put("address1", address1);
            out.put("address2", address2);
            out.put("country", country);
            out.put("id_country", countryId);
            out.put("state", state);
            out.put("id_state", stateId);
            out.put("city", city);
            out.put("postcode", postcode);

        }catch (JSONException e){
            e.printStackTrace();
        }
        return out;
    }


    @Override
    public String toString(){
        String out = "";

        out += address1;

        if (address2 != null && address2.length() > 0){
            out += ", " + address2;
        }

        if (city != null && city.length() > 0){
            out += ", " + city;
        }

        if (postcode != null && postcode.length() > 0){
            out += ", " + postcode;
        }

        if (state != null && state.length() > 0){
            out += ", " + state;
        }

        if (country != null && country.length() > 0){
            out += ", " + country;
        }

        return out;
    }



}
