/*
 * Builds House objects from a server JSON payload that describes one housing unit and the
 * signed-in user's role and permissions in it. fromJsonArray walks an array and hands each element
 * to fromJsonObject, keeping only the ones that parse. fromJsonObject fills the fields one by one
 * and passes nested arrays and objects to HouseMember, HousePropertyInfo, HousePurchaserProfile,
 * HouseFinancierContactInfo, HouseSolicitorContactInfo and DbUser. Keys read with get* are
 * mandatory: if any is missing or has the wrong type, a JSONException aborts the whole object.
 * Keys read with opt* fall back to defaults, localized resource strings or null.
 */
package com.leaf.app.obj;

import android.content.Context;

import com.leaf.app.util.F;
import com.leaf.appsdk.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class House {

    /**
     * String constants for member detail field keys, each in lowercase underscore form. Because
     * they are compile-time constants, they may be static even inside this non-static inner class.
     */
    public class FieldName {
        public static final String Name = "name";
        public static final String Email = "email";
        public static final String PhoneNumber = "phone_number";
        public static final String Relationship = "relationship";
        public static final String IcPassport = "ic";
        public static final String IcPassportPhoto = "ic_photo";
        public static final String Gender = "gender";
        public static final String DateOfBirth = "dob";
        public static final String Occupation = "occupation";
        public static final String Nationality = "nationality";

        public static final String VehicleNumber = "vehicle_number";
        public static final String VehicleModel = "vehicle_model";
        public static final String VehicleColor = "vehicle_color";

        public static final String TenantRentalFee = "tenant_rental";
        public static final String TenantRentStart = "tenant_rent_start";
        public static final String TenantRentEnd = "tenant_rent_end";

        public static final String EmergencyContactName = "emergency_contact_name";
        public static final String EmergencyContactPhoneNumber = "emergency_contact_phone_number";
        public static final String EmergencyContactRelationship = "emergency_contact_relationship";
    }

    public int houseId;
    public String unitid;
    public int groupId;
    public String groupName;
    public int pplPerUnit;
    public String currency;
    /**
     * Holds the full text of the JSON object this house was built from, captured before any field
     * is read.
     */
    public String originaljson;

    public DbUser agentUser;

    /**
     * These four flags are three-state: null means the key was absent from the payload, otherwise
     * they hold the parsed boolean.
     */
    public Boolean forRent;
    public Boolean dontStayHere;
    public Boolean movedIn;
    public Boolean rentedOut;

    /**
     * Replaced wholesale by the parsed "under" array; this initial empty list only matters for a
     * House built without fromJsonObject.
     */
    public ArrayList<HouseMember> members = new ArrayList<HouseMember>();

    public String company_name;
    public HousePropertyInfo propertyInfo;

    /**
     * Stays null unless the payload has an alarm_phonenumber key, and the description is only
     * filled in that case.
     */
    public String alarm_phonenumber = null;
    public String alarm_phonenumber_description = "";

    public boolean iAmAgent;
    public boolean iAmOwner;
    public boolean iAmBillPerson;
    /**
     * These true defaults only apply to a House not built by fromJsonObject, which overwrites them
     * with mandatory payload values.
     */
    public boolean can_add_tenant = true;
    public boolean can_add_resident = true;
    public boolean can_edit_resident = true;
    public boolean can_edit_tenant = true;
    public boolean can_manage_agent = true;
    public String occupancy_form_url = "";
    public String occupancy_form_name = "";

    public String edit_tenant_show_reminder = "";
    public String edit_resident_show_reminder = "";

    /**
     * Stay 0 when the payload omits the matching keys.
     */
    public int edit_tenant_enable_ic_photo = 0;
    public int edit_resident_enable_ic_photo = 0;
    /**
     * Null until fromJsonObject creates them; after that they hold one entry per element of the
     * matching mandatory array, which may be empty.
     */
    public ArrayList<String> edit_resident_required_fields;
    public ArrayList<String> edit_tenant_required_fields;
    //these entity_xxx_string should get from server, default value set just in case
    public String entity_owner_string = "";
    public String entity_member_string = "";
    public String entity_tenant_string = "";

    public String custom_button_url = "";
    public String custom_button_title = "";
    public String custom_button_url2 = "";
    public String custom_button_title2 = "";

    /**
     * 0 when the key is absent.
     */
    public int is_need_owner_review = 0;

    public String description;

    /**
     * Null when the key is absent, which keeps "absent" distinct from an empty string value.
     */
    public String membership_status;
    public ArrayList<HousePurchaserProfile> purchaserProfiles = new ArrayList<HousePurchaserProfile>();
    public ArrayList<String> hideFields = new ArrayList<String>();
    /**
     * Filled by splitting solicitor_contact_info_array on each entry's type; entries of any other
     * type are not kept.
     */
    public ArrayList<HouseSolicitorContactInfo> loanSolicitorContactInfos = new ArrayList<HouseSolicitorContactInfo>();
    public ArrayList<HouseSolicitorContactInfo> developerSolicitorContactInfos = new ArrayList<HouseSolicitorContactInfo>();
    public ArrayList<HouseSolicitorContactInfo> buyerSolicitorContactInfos = new ArrayList<HouseSolicitorContactInfo>();
    public ArrayList<HouseFinancierContactInfo> financierContactInfos = new ArrayList<HouseFinancierContactInfo>();
    public boolean inspectionAppointmentEnabled;
    public boolean vpAppointmentEnabled;

    /**
     * Parses each element on its own: an element that is not an object, or that fromJsonObject
     * rejects, is skipped and the rest are kept. For example, an array of three with one malformed
     * house yields two houses. A null or empty array gives an empty list, never null.
     */
    public static ArrayList<House> fromJsonArray(Context context, JSONArray jsonArray) {
        ArrayList<House> result = new ArrayList<House>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    House oneRole = fromJsonObject(context, jObj);
                    if (oneRole != null) {
                        result.add(oneRole);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } //end for
        } //end if
        return result;
    }

    /**
     * Prints the stack trace and returns null as soon as any mandatory key is missing or mistyped,
     * so a partly filled House is never returned. The context is needed for the fallback role
     * labels, the property info parser and the alarm description.
     */
    public static House fromJsonObject(Context context, JSONObject jsonObject) {
        try {
            House house = new House();
            house.originaljson = jsonObject.toString();
            house.houseId = jsonObject.getInt("houseid");
            // Mandatory: a payload without an "under" array rejects the whole house.
            house.members = HouseMember.fromJSONArray(jsonObject.getJSONArray("under"));

            house.iAmAgent = jsonObject.getBoolean("i_am_agent");
            house.iAmOwner = jsonObject.getBoolean("i_am_owner");
            house.iAmBillPerson = jsonObject.getBoolean("i_am_bill_person");

            house.can_add_tenant = jsonObject.getBoolean("can_add_tenant");
            house.can_add_resident = jsonObject.getBoolean("can_add_resident");
            house.can_edit_resident = jsonObject.getBoolean("can_edit_resident");
            house.can_edit_tenant = jsonObject.getBoolean("can_edit_tenant");
            house.can_manage_agent = jsonObject.getBoolean("can_manage_agent");
            house.occupancy_form_url = jsonObject.getString("occupancy_form_url");
            house.occupancy_form_name = jsonObject.getString("occupancy_form_name");

            house.edit_tenant_show_reminder = jsonObject.optString("edit_tenant_show_reminder");
            house.edit_resident_show_reminder = jsonObject.optString("edit_resident_show_reminder");

            house.edit_tenant_enable_ic_photo = jsonObject.optInt("edit_tenant_enable_ic_photo", 0);
            house.edit_resident_enable_ic_photo = jsonObject.optInt("edit_resident_enable_ic_photo", 0);

            // optString yields an empty string for a missing key, and the checks below replace
            // that with the localized owner, resident and tenant labels. A non-empty label sent by
            // the server wins.
            house.entity_owner_string = jsonObject.optString("entity_owner_string");
            house.entity_member_string = jsonObject.optString("entity_member_string");
            house.entity_tenant_string = jsonObject.optString("entity_tenant_string");
            if (house.entity_owner_string.length() == 0) {
                house.entity_owner_string = context.getString(R.string.owner);
            }
            if (house.entity_member_string.length() == 0) {
                house.entity_member_string = context.getString(R.string.resident);
            }
            if (house.entity_tenant_string.length() == 0) {
                house.entity_tenant_string = context.getString(R.string.tenant);
            }

            house.membership_status = null;
            if (jsonObject.has("membership_status")) {
                house.membership_status = jsonObject.optString("membership_status");
            }


            house.edit_resident_required_fields = new ArrayList<String>();
            // Mandatory: if the key is absent, the call throws and the house is dropped; an empty
            // array leaves an empty list.
            JSONArray jsonArray = jsonObject.getJSONArray("edit_resident_required_fields");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    house.edit_resident_required_fields.add(jsonArray.getString(i));
                }
            }

            house.edit_tenant_required_fields = new ArrayList<String>();
            jsonArray = jsonObject.getJSONArray("edit_tenant_required_fields");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    house.edit_tenant_required_fields.add(jsonArray.getString(i));
                }
            }

            // forrent is read leniently: a present value that is not a boolean becomes false,
            // whereas the three flags below use getBoolean and reject the whole house on such a
            // value. Each flag is null only when its key is missing.
            if (jsonObject.opt("forrent") != null) {
                house.forRent = jsonObject.optBoolean("forrent");
            } else {
                house.forRent = null;
            }

            if (jsonObject.opt("rentedout") != null) {
                house.rentedOut = jsonObject.getBoolean("rentedout");
            } else {
                house.rentedOut = null;
            }

            if (jsonObject.opt("dontstayhere") != null) {
                house.dontStayHere = jsonObject.getBoolean("dontstayhere");
            } else {
                house.dontStayHere = null;
            }

            if (jsonObject.opt("moved_in") != null) {
                house.movedIn = jsonObject.getBoolean("moved_in");
            } else {
                house.movedIn = null;
            }

            // company_name and description stay null when absent, unlike the optString fields,
            // which default to empty strings.
            if (jsonObject.opt("company_name") != null) {
                house.company_name = jsonObject.getString("company_name");
            } else {
                house.company_name = null;
            }

            if (jsonObject.opt("description") != null) {
                house.description = jsonObject.getString("description");
            } else {
                house.description = null;
            }

            // Mandatory identity keys: any missing one rejects the house, even though the earlier
            // fields were already read.
            house.groupId = jsonObject.getInt("groupid");
            house.pplPerUnit = jsonObject.getInt("pplperunit");
            house.unitid = jsonObject.getString("unitid");
            house.currency = jsonObject.getString("currency");
            house.groupName = jsonObject.getString("groupname");

            // The agent object is found by F.getSingleJsonObjectByKey and handed to
            // DbUser.fromJSONObject.
            house.agentUser = DbUser.fromJSONObject(F.getSingleJsonObjectByKey(jsonObject, "agent"));
            // propertyInfo stays null when property_info is missing or not an object, and also
            // when HousePropertyInfo.fromJSONObject returns null.
            JSONObject propertyInfoJSONObj = jsonObject.optJSONObject("property_info");
            if (propertyInfoJSONObj != null) {
                house.propertyInfo = HousePropertyInfo.fromJSONObject(context, propertyInfoJSONObj);
            }

            // When the array is absent, the list keeps its initial empty value rather than
            // becoming null; the same holds for the financier array below.
            JSONArray purchaserProfileJSONArray = jsonObject.optJSONArray("purchaser_profile_array");
            if (purchaserProfileJSONArray != null) {
                house.purchaserProfiles = HousePurchaserProfile.fromJsonArray(purchaserProfileJSONArray);
            }

            JSONArray financierContactInfoJsonArray = jsonObject.optJSONArray("financier_contact_info_array");
            if (financierContactInfoJsonArray != null) {
                house.financierContactInfos = HouseFinancierContactInfo.fromJsonArray(financierContactInfoJsonArray);
            }


            // Each solicitor entry is routed by its type string into one of three lists, keeping
            // array order. For example, types [loan, buyer, loan] give two loan entries and one
            // buyer entry. An entry whose type is null or any other value lands in no list.
            JSONArray solicitorContactInfoJsonArray = jsonObject.optJSONArray("solicitor_contact_info_array");
            if (solicitorContactInfoJsonArray != null) {
                ArrayList<HouseSolicitorContactInfo> solicitorContactInfos = HouseSolicitorContactInfo.fromJsonArray(solicitorContactInfoJsonArray);
                if (solicitorContactInfos.size() > 0) {
                    for (int i = 0; i < solicitorContactInfos.size(); i++) {
                        HouseSolicitorContactInfo one = solicitorContactInfos.get(i);
                        if ("loan".equals(one.type)) {
                            house.loanSolicitorContactInfos.add(one);
                        } else if ("developer".equals(one.type)) {
                            house.developerSolicitorContactInfos.add(one);
                        } else if ("buyer".equals(one.type)) {
                            house.buyerSolicitorContactInfos.add(one);
                        }
                    }
                }

            }

            // inspection appointment falls back to the vp appointment flag when absent
            house.vpAppointmentEnabled = jsonObject.optBoolean("vp_appointment");
            // For example, with vp_appointment true and no inspection_appointment key, both flags
            // are true; with neither key, both are false.
            house.inspectionAppointmentEnabled = jsonObject.optBoolean("inspection_appointment", house.vpAppointmentEnabled);

            house.custom_button_url = jsonObject.optString("custom_button_url");
            house.custom_button_title = jsonObject.optString("custom_button_title");

            house.custom_button_url2 = jsonObject.optString("custom_button_url2");
            house.custom_button_title2 = jsonObject.optString("custom_button_title2");

            // Defaults to 0 when absent.
            house.is_need_owner_review = jsonObject.optInt("is_need_owner_review");

            house.alarm_phonenumber = null;
            // The number is only taken when the key exists. The raw description is then replaced
            // by what DbGroup.getIconTitle returns for it.
            if (jsonObject.opt("alarm_phonenumber") != null) {
                house.alarm_phonenumber = jsonObject.optString("alarm_phonenumber");
                house.alarm_phonenumber_description = jsonObject.optString("alarm_phonenumber_description");
                house.alarm_phonenumber_description = DbGroup.getIconTitle(context, house.alarm_phonenumber_description, "");
            }

            // A missing hide_fields key gives an empty string here, which is still passed to
            // F.splitStringToArrayList.
            String hideFieldsString = jsonObject.optString("hide_fields");
            house.hideFields = F.splitStringToArrayList(hideFieldsString);

            return house;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
