/*
 * Holds one house's guest-registration settings parsed from JSON: identity and address, locale,
 * guest messages, the fields the guest form requires, broadcast and car-park flags, delivery
 * services and how appointment validity is set. fromJsonObject fills every field, gives optional
 * keys their defaults and returns null when a required key is missing. The two name getters turn
 * the delivery services into an array of labels. They differ only in whether an "other" entry is
 * appended.
 */
package com.leaf.app.obj;

import android.content.Context;

import com.leaf.appsdk.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuestListHouse {

    /**
     * Returns service names in list order with no extra entry; only a null or empty list falls
     * back to a single localized "other" label.
     */
    public String[] getDeliveryServiceNames_setia(Context context) {
        if(this.delivery_services==null || this.delivery_services.size()==0){
            return new String[]{
                    context.getString(R.string.other)
            };
        }

        String[] result = new String[this.delivery_services.size()];
        for(int i = 0 ; i < this.delivery_services.size(); i++){
            result[i] = this.delivery_services.get(i).name;
        }
        return result;
    }

    /**
     * Allocates one extra slot for a trailing "other" label, so services A and B give {A, B,
     * other}. With no services the result is just {other}, the same as the _setia variant.
     */
    public String[] getDeliveryServiceNames(Context context) {
        if(this.delivery_services==null || this.delivery_services.size()==0){
            return new String[]{
                    context.getString(R.string.other)
            };
        }

        String[] result = new String[this.delivery_services.size()+1];
        for(int i = 0 ; i < this.delivery_services.size(); i++){
            result[i] = this.delivery_services.get(i).name;
        }
        result[this.delivery_services.size()] = context.getString(R.string.other);
        return result;
    }


    public static class DeliveryService{
        public String name;
        public String logo;

        public DeliveryService(String name, String logo) {
            this.name = name;
            this.logo = logo;
        }
    }

    public int id_house;
    public String name = "";
    public String address = "";
    public String user_set_address = "";
    /**
     * Set with optDouble, so it is NaN when the JSON omits it.
     */
    public double user_set_latitude;
    public double user_set_longitude;
    public String common_locale = "";
    public String add_guest_message = "";
    public String add_guest_ic_message = "";
    public boolean can_send_email_to_all;
    public boolean can_send_sms_to_all;
    public boolean designated_car_park_enabled;
    public boolean member_face_enabled;

    /**
     * Filled by fromJsonObject; entries lacking a name or logo are skipped there.
     */
    public ArrayList<DeliveryService> delivery_services = new ArrayList<>();

    /**
     * This default is kept when validity_mode is absent from the JSON.
     */
    public String validityMode = "slider_tolerance";
    public int appointment_tolerance_max = 0;
    public int appointment_tolerance_min = 0;
    public int appointment_tolerance_step = 0;

    /**
     * fromJsonObject never leaves this empty: it falls back to name and phonenumber.
     */
    public ArrayList<String> required_fields = new ArrayList<>();

    /**
     * houseid, housename, common_locale, house_address and the three appointment_tolerance ints
     * are required. A missing one, or a delivery_services element that is not an object, aborts
     * parsing and returns null. The other keys are optional and default to "", false, NaN or the
     * field defaults.
     */
    public static GuestListHouse fromJsonObject(Context context, JSONObject houseJsonObject){
        try {
            GuestListHouse guestListHouse = new GuestListHouse();
            guestListHouse.id_house = houseJsonObject.getInt("houseid");
            guestListHouse.name = houseJsonObject.getString("housename");
            guestListHouse.common_locale = houseJsonObject.getString("common_locale");
            guestListHouse.address = houseJsonObject.getString("house_address");
            guestListHouse.user_set_address = houseJsonObject.optString("user_set_address");
            guestListHouse.user_set_latitude = houseJsonObject.optDouble("user_set_latitude");
            // Read from the key user_set_longtitude as spelled here; a response with another
            // spelling leaves NaN.
            guestListHouse.user_set_longitude = houseJsonObject.optDouble("user_set_longtitude");

            JSONArray jsonRequiredField = houseJsonObject.optJSONArray("required_fields");
            if(jsonRequiredField!=null && jsonRequiredField.length()>0){
                for(int j = 0 ; j < jsonRequiredField.length(); j++){
                    String requiredField = jsonRequiredField.getString(j);
                    guestListHouse.required_fields.add(requiredField);
                }
            }
            // Applies when required_fields is absent or empty, so a parsed house requires at least
            // name and phone number.
            if(guestListHouse.required_fields.size()==0){
                guestListHouse.required_fields.add("name");
                guestListHouse.required_fields.add("phonenumber");
            }

            // optString returns "" when the key is absent, so startsWith never sees null. Text
            // beginning with "[" is passed to DbGroup.getIconTitle, with itself as both arguments,
            // and replaced by the result.
            guestListHouse.add_guest_message = houseJsonObject.optString("add_guest_message");
            if(guestListHouse.add_guest_message.startsWith("[")){
                String originalAddGuestMessage = guestListHouse.add_guest_message;
                guestListHouse.add_guest_message = DbGroup.getIconTitle(context, originalAddGuestMessage, originalAddGuestMessage);
            }

            guestListHouse.add_guest_ic_message = houseJsonObject.optString("add_guest_ic_message");
            // Same "[" handling as add_guest_message.
            if(guestListHouse.add_guest_ic_message.startsWith("[")){
                String originalAddGuestMessage = guestListHouse.add_guest_ic_message;
                guestListHouse.add_guest_ic_message = DbGroup.getIconTitle(context, originalAddGuestMessage, originalAddGuestMessage);
            }


            guestListHouse.can_send_email_to_all = houseJsonObject.optBoolean("can_send_email_to_all");
            guestListHouse.can_send_sms_to_all = houseJsonObject.optBoolean("can_send_sms_to_all");
            guestListHouse.designated_car_park_enabled = houseJsonObject.optBoolean("designated_car_park_enabled");


            JSONArray jsonDeliveryServices = houseJsonObject.optJSONArray("delivery_services");
            if(jsonDeliveryServices!=null && jsonDeliveryServices.length()>0){
                for(int j = 0 ; j < jsonDeliveryServices.length(); j++){
                    JSONObject deliveryServiceJsonObject = jsonDeliveryServices.getJSONObject(j);
                    // This inner catch drops only this service when name or logo is missing.
                    // getJSONObject above sits outside it, so a non-object element fails the whole
                    // house.
                    try {
                        DeliveryService deliveryService = new DeliveryService(deliveryServiceJsonObject.getString("name"), deliveryServiceJsonObject.getString("logo"));
                        guestListHouse.delivery_services.add(deliveryService);
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            }

            //default slider_tolerance
            guestListHouse.validityMode = houseJsonObject.optString("validity_mode", "slider_tolerance");
            // Unlike the optional keys, these use getInt, so a house without the tolerance
            // settings yields null.
            guestListHouse.appointment_tolerance_max = houseJsonObject.getInt("appointment_tolerance_max");
            guestListHouse.appointment_tolerance_min = houseJsonObject.getInt("appointment_tolerance_min");
            guestListHouse.appointment_tolerance_step = houseJsonObject.getInt("appointment_tolerance_step");

            guestListHouse.member_face_enabled = houseJsonObject.optBoolean("member_face_enabled");

            return guestListHouse;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
