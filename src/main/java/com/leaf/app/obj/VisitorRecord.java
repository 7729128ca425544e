/*
 * Turns a JSON visit log entry into a VisitorRecord for display. It formats the SQL-style dates
 * into readable strings, maps the visitor type to a string resource id, and copies the visitor,
 * guard, photo and call fields. fromJsonArray applies fromJsonObject to each entry and drops those
 * that fail. Keys read with get* are required, so one missing key discards the whole record, while
 * opt* keys fall back to empty strings or 0.
 */
package com.leaf.app.obj;

import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorRecord {
    /**
     * Holds the full JSON text of the entry, captured right after id_visit is read.
     */
    public String original_json;
    public int id_visit, id_group;
    public String group_name, entry_date, left_date;
    public String reach_date, verified_by_name;
    public String in_guardhouse_name, out_guardhouse_name;
    public int in_id_guard, out_id_guard, id_call, id_phone_call, phone_call_id_user;
    public int guestlist_is_delivery;
    public int can_call_guard;
    public int intercom_id_user;
    public String visitor_companyname, visitor_type, visitor_subtype, visitor_subtype_title;
    /**
     * Holds an R.string id rather than text; it stays 0 for visitor types the parser does not
     * recognize.
     */
    public int visitor_type_translated;
    public String manual_button_type_name, visitor_name;
    public String visitor_ic, visitor_remark, visitor_vehicleno;
    public String visitor_pax, visitor_gender;
    public int id_guestlist;
    public String face_photo;
    public String numplate_photo;
    public String ic_photo;
    public String visit_house;
    /**
     * Starts at 1, and the parser keeps 1 when has_in_out_time is absent.
     */
    public int has_in_out_time = 1;
    public String custom_button_title, custom_button_url;

    public static VisitorRecord fromJsonObject(JSONObject jo) {
        try {
            VisitorRecord obj = new VisitorRecord();
            obj.id_visit = jo.getInt("id_visit");
            obj.original_json = jo.toString();
            obj.id_group = jo.getInt("id_group");
            obj.group_name = jo.getString("group_name");
            // entry_date has no empty or zero-datetime check, unlike the two dates below.
            obj.entry_date = LeafUtility.dateformatter_nicedatetimesecond_withday.format(LeafUtility.convertSqlDateTimeToDate(jo.getString("entry_date")));
            String lfd = jo.getString("left_date");
            // An empty left_date or the zero datetime literal is shown as "-" instead of being
            // formatted.
            if (lfd.length() > 0 && !lfd.equals("0000-00-00 00:00:00")) {
                obj.left_date = LeafUtility.dateformatter_nicedatetimesecond_withday.format(LeafUtility.convertSqlDateTimeToDate(lfd));
            } else {
                obj.left_date = "-";
            }
            obj.has_in_out_time = jo.optInt("has_in_out_time", 1);

            // reach_date is optional; when it is empty or the zero datetime it is kept as received
            // rather than replaced with "-", so the display may get an empty string or the raw
            // zero value.
            String rchd = jo.optString("reach_date");
            obj.reach_date = rchd;
            if (rchd.length() > 0 && !rchd.equals("0000-00-00 00:00:00")) {
                obj.reach_date = LeafUtility.dateformatter_nicedatetimesecond_withday.format(LeafUtility.convertSqlDateTimeToDate(rchd));
            }

            obj.verified_by_name = jo.optString("verified_by_name");

            obj.in_guardhouse_name = jo.getString("in_guardhouse_name");
            obj.in_id_guard = jo.getInt("in_id_guard");
            obj.out_guardhouse_name = jo.getString("out_guardhouse_name");
            obj.out_id_guard = jo.getInt("out_id_guard");

            // The type is lowercased before matching, so "Visitor" and "VISITOR" both map to
            // R.string.visitor.
            obj.visitor_type = jo.getString("visitor_type").toLowerCase();
            obj.visitor_subtype = jo.optString("visitor_subtype");
            obj.visitor_subtype_title = jo.optString("visitor_subtype_title");

            obj.manual_button_type_name = "";
            if (obj.visitor_type.equals("manual")) {
                // Only the manual type requires manual_button_type_name; for other types it stays
                // an empty string.
                obj.visitor_type_translated = R.string.manual_button;
                obj.manual_button_type_name = jo.getString("manual_button_type_name");
            } else if (obj.visitor_type.equals("resident")) {
                obj.visitor_type_translated = R.string.id_card;
            } else if (obj.visitor_type.equals("contractor") || obj.visitor_type.equals("vendor") || obj.visitor_type.equals("transporter")) {
                obj.visitor_type_translated = R.string.contractor;
            } else if (obj.visitor_type.equals("seasonpass")) {
                obj.visitor_type_translated = R.string.season_pass;
            } else if (obj.visitor_type.equals("visitor")) {
                obj.visitor_type_translated = R.string.visitor;
            } else {
                // Unrecognized types are re-read without lowercasing, so the stored value keeps
                // the case sent by the server.
                obj.visitor_type = jo.getString("visitor_type");
            }

            obj.visitor_name = jo.getString("visitor_name");
            obj.visitor_ic = jo.getString("visitor_ic");
            obj.visitor_companyname = jo.getString("visitor_companyname");
            obj.visitor_remark = jo.getString("visitor_remark");
            obj.visitor_vehicleno = jo.getString("visitor_vehicleno");
            obj.visitor_pax = jo.getString("visitor_pax");
            obj.visitor_gender = jo.getString("visitor_gender");

            obj.id_guestlist = jo.getInt("id_guestlist");
            // optInt gives 0 when the key is absent; the same holds for the call-related ints
            // below.
            obj.guestlist_is_delivery = jo.optInt("guestlist_is_delivery");

            obj.face_photo = jo.getString("face_photo");
            obj.numplate_photo = jo.getString("numplate_photo");
            obj.ic_photo = jo.optString("ic_photo");

            obj.visit_house = jo.getString("visit_house");
            obj.intercom_id_user = jo.getInt("intercom_id_user");

            obj.id_call = jo.getInt("id_call");
            obj.id_phone_call = jo.optInt("id_phone_call");
            obj.phone_call_id_user = jo.optInt("phone_call_id_user");
            obj.can_call_guard = jo.optInt("can_call_guard");

            obj.custom_button_title = jo.optString("custom_button_title");
            obj.custom_button_url = jo.optString("custom_button_url");

            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null or empty input gives an empty list; entries that fail to parse are left out, so indexes
     * need not line up with the input array.
     */
    public static ArrayList<VisitorRecord> fromJsonArray(JSONArray array) {
        ArrayList<VisitorRecord> arraylist = new ArrayList<VisitorRecord>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    VisitorRecord obj = fromJsonObject(array.getJSONObject(i));
                    if (obj != null) arraylist.add(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return arraylist;
    }
}
