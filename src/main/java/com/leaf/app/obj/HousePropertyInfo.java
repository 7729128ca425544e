/*
 * Builds the property details attached to a house from its property_info object, including the
 * persons in charge and a list of photos. Scalar fields are optional and null when absent. Any
 * exception while reading the nested arrays makes the whole result null.
 */
package com.leaf.app.obj;

import android.content.Context;

import com.leaf.app.database.DB;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HousePropertyInfo {
    public String project_name;
    public String phase_name;
    public String unit_number;
    public String reference_number;
    public String property_type;
    public String design;
    public String sale_date;
    public String spa_date;
    public String sales_person;
    public String spa_price;


    public String build_up_area;
    public String land_area;


    public ArrayList<HousePropertyInfoPhoto> photos = new ArrayList<HousePropertyInfoPhoto>();
    public ArrayList<DbUser> person_in_charges = new ArrayList<DbUser>();


    /**
     * Any exception, such as a photo missing url, name or date, makes this return null, and House
     * then leaves propertyInfo null.
     */
    public static HousePropertyInfo fromJSONObject(Context context, JSONObject jObj){
        try {
            HousePropertyInfo one = new HousePropertyInfo();
            one.project_name = jObj.optString("project_name", null);
            one.phase_name = jObj.optString("phase_name", null);
            one.unit_number = jObj.optString("unit_number", null);
            one.reference_number = jObj.optString("reference_number", null);
            one.property_type = jObj.optString("property_type", null);
            one.design = jObj.optString("design", null);
            one.sale_date = jObj.optString("sale_date", null);
            one.spa_date = jObj.optString("spa_date", null);
            one.sales_person = jObj.optString("sales_person", null);
            one.spa_price = jObj.optString("spa_price", null);
            one.build_up_area = jObj.optString("build_up_area", null);
            one.land_area = jObj.optString("land_area", null);

            // Each person in charge is parsed into a DbUser for the list, and the raw JSON is also
            // passed to DB.saveUserJSONObject. Those writes have already happened even if a later
            // photo fails and the method returns null.
            JSONArray person_in_charge_array = jObj.optJSONArray("person_in_charge_array");
            if (person_in_charge_array != null && person_in_charge_array.length()>0) {
                for (int i = 0; i <person_in_charge_array.length(); i++) {
                    JSONObject json = person_in_charge_array.getJSONObject(i);
                    DbUser user = DbUser.fromJSONObject(json);
                    one.person_in_charges.add(user);
                    DB.saveUserJSONObject(context, json);
                }
            }

            // Photos keep array order, and all three keys are mandatory for each photo.
            JSONArray photo_array = jObj.optJSONArray("photos");
            if (photo_array != null && photo_array.length()>0){
                for (int i=0; i<photo_array.length(); ++i){
                    JSONObject json = photo_array.getJSONObject(i);
                    HousePropertyInfoPhoto p = new HousePropertyInfoPhoto();
                    p.url = json.getString("url");
                    p.name = json.getString("name");
                    p.date = json.getString("date");

                    one.photos.add(p);
                }
            }

            return one;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plain holder for one photo's url, name and date strings; only fromJSONObject creates them.
     */
    public static class HousePropertyInfoPhoto {
        public String url;
        public String name;
        public String date;
    }

}
