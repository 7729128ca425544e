/*
 * Builds digital form entries from JSON, either one object at a time or a whole array.
 * fromJsonArray calls fromJsonObject for each element and keeps only those that parse, so one bad
 * entry does not discard the rest.
 */
package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Model for digital form
 * 
 */
public class DigitalForm {

    public int id_group;
    public String name;
    public String description;
    public String form_url;
    public String group_name;
    public String app_action;
    public int id_digital_form;
    
    /**
     * Build object from JSON
     * @param obj
     * @return DigitalForm
     */
    public static DigitalForm fromJsonObject(JSONObject obj) {
        // All seven keys are required; any missing or wrongly typed key makes the method return
        // null.
        DigitalForm d = null;
        try {
            d = new DigitalForm();
            d.name = obj.getString("name");
            d.description = obj.getString("description");
            d.form_url = obj.getString("form_url");
            d.group_name = obj.getString("group_name");
            d.app_action = obj.getString("app_action");
            d.id_digital_form = obj.getInt("id_digital_form");
            d.id_group = obj.getInt("id_group");
            
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
        return d;
    }
    
    /**
     * Create an arraylist of DigitalForm from JSONArray
     * 
     * @param array
     * @return ArrayList<DigitalForm>
     */
    public static ArrayList<DigitalForm> fromJsonArray(JSONArray array) {
        // A null array gives an empty list rather than null, so callers can iterate the result
        // without a null check.
        ArrayList<DigitalForm> list = new ArrayList<DigitalForm>();
        if(array == null){
            return list;
        }
        if(array.length() > 0){
            for (int i = 0; i<array.length(); i++) {
                try {
                    DigitalForm d = DigitalForm.fromJsonObject(array.getJSONObject(i));
                    // Entries that failed to parse come back as null and are skipped, so the list
                    // can be shorter than the array while keeping the original order.
                    if(d != null){
                        list.add(d);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return list;
    }
    
}
