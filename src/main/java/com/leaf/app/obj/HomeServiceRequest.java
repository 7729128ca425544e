/*
 * Parses home service requests from JSON: the service, the request id, date, remark, comment,
 * status, whether it can be cancelled, and the house and unit it is for. fromJsonArray maps each
 * array element through fromJsonObject and drops any that fail.
 */
package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeServiceRequest {
    public int id_home_service;
    public String service_name;

    public int id_home_service_request;
    public String service_date;
    public String remark;
    public String comment;
    public String status;
    /**
     * Read with getBoolean, which accepts JSON true/false or the strings "true"/"false"; any other
     * value fails the whole request.
     */
    public boolean is_cancelable;
    public int id_house;
    public String unitid;

    /**
     * All ten keys are required, and service_date and status are kept as the server's raw strings.
     * Any missing or mistyped value is caught and turns the whole request into null.
     */
    public static HomeServiceRequest fromJsonObject(JSONObject homeServiceRequestJsonObject){
        try {
            HomeServiceRequest homeServiceRequest = new HomeServiceRequest();
            homeServiceRequest.id_home_service = homeServiceRequestJsonObject.getInt("id_home_service");
            homeServiceRequest.service_name = homeServiceRequestJsonObject.getString("service_name");
            homeServiceRequest.id_home_service_request = homeServiceRequestJsonObject.getInt("id_home_service_request");
            homeServiceRequest.service_date = homeServiceRequestJsonObject.getString("service_date");
            homeServiceRequest.remark = homeServiceRequestJsonObject.getString("remark");
            homeServiceRequest.comment = homeServiceRequestJsonObject.getString("comment");
            homeServiceRequest.status = homeServiceRequestJsonObject.getString("status");
            homeServiceRequest.is_cancelable = homeServiceRequestJsonObject.getBoolean("is_cancelable");
            homeServiceRequest.id_house = homeServiceRequestJsonObject.getInt("id_house");
            homeServiceRequest.unitid = homeServiceRequestJsonObject.getString("unitid");
            return homeServiceRequest;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns an empty list for null or empty input. Elements that fail to parse are logged and
     * omitted, so positions in the result need not match the array.
     */
    public static ArrayList<HomeServiceRequest> fromJsonArray(JSONArray homeServiceRequestsJsonArray) {
        ArrayList<HomeServiceRequest> homeServiceRequests = new ArrayList<>();
        if(homeServiceRequestsJsonArray!=null && homeServiceRequestsJsonArray.length() > 0){
            for(int i = 0 ; i < homeServiceRequestsJsonArray.length(); i++){
                try {
                    HomeServiceRequest homeServiceRequest = HomeServiceRequest.fromJsonObject(homeServiceRequestsJsonArray.getJSONObject(i));
                    if(homeServiceRequest!=null){
                        homeServiceRequests.add(homeServiceRequest);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return homeServiceRequests;
    }
}
