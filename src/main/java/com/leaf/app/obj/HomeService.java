/*
 * Parses home services from JSON. Each service has a group, what selecting it leads to (action, a
 * store id or a URL) and the houses it applies to, each house reduced to a unit id and a house id.
 * fromJsonArray builds each service with fromJsonObject and keeps those that parsed; a service
 * with any bad field or house is dropped whole.
 */
package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeService {
    public int id_group;
    public String group_name;
    /**
     * These defaults only matter for instances built directly, because fromJsonObject overwrites
     * action, go_to_id_store and go_to_url from required keys.
     */
    public String action = "request";
    public int go_to_id_store = 0;
    public String go_to_url = "";

    public int id_home_service;
    public String name;
    public String description;

    public ArrayList<House> houses = new ArrayList<>();

    /**
     * Every scalar key and the houses array are required, and each house needs a unitid and an
     * integer id_house. Any failure is caught below and the whole service becomes null rather than
     * a partial one.
     */
    public static HomeService fromJsonObject(JSONObject homeServiceJsonObject){
        try {
            HomeService homeService = new HomeService();
            homeService.name = homeServiceJsonObject.getString("name");
            homeService.description = homeServiceJsonObject.getString("description");
            homeService.group_name = homeServiceJsonObject.getString("group_name");
            homeService.go_to_id_store = homeServiceJsonObject.getInt("go_to_id_store");
            homeService.go_to_url = homeServiceJsonObject.getString("go_to_url");
            homeService.action = homeServiceJsonObject.getString("action");
            homeService.id_home_service = homeServiceJsonObject.getInt("id_home_service");

            homeService.id_group = homeServiceJsonObject.getInt("id_group");


            JSONArray homeServiceHousesJsonArray = homeServiceJsonObject.getJSONArray("houses");

            if(homeServiceHousesJsonArray.length()>0){
                for(int k = 0 ; k < homeServiceHousesJsonArray.length(); k++){
                    JSONObject homeServiceHouseJsonObject = homeServiceHousesJsonArray.getJSONObject(k);
                    House homeServiceHouse = new House();
                    homeServiceHouse.unitid = homeServiceHouseJsonObject.getString("unitid");
                    homeServiceHouse.houseId = homeServiceHouseJsonObject.getInt("id_house");
                    homeService.houses.add(homeServiceHouse);
                }
            }

            return homeService;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Null or empty input gives an empty list. A non-object element or a null result is skipped,
     * and the others keep their order.
     */
    public static ArrayList<HomeService> fromJsonArray(JSONArray homeServicesJsonArray) {
        ArrayList<HomeService> homeServices = new ArrayList<>();
        if(homeServicesJsonArray!=null && homeServicesJsonArray.length() > 0){
            for(int i = 0 ; i < homeServicesJsonArray.length(); i++){
                try {
                    HomeService homeService = HomeService.fromJsonObject(homeServicesJsonArray.getJSONObject(i));
                    if(homeService!=null){
                        homeServices.add(homeService);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return homeServices;
    }
}
