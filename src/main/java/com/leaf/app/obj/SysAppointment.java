/*
 * Builds an appointment record from one JSON object, turning the raw start time into a display
 * date and the status code into a localized label from the app resources.
 */
package com.leaf.app.obj;

import android.content.Context;

import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SysAppointment {

    public int id_group, id_house;
    public String status, statusstr, start_time, formatted_date, type_key, type_name;
    public String book_key;
    public boolean is_cancelable;

    public static SysAppointment fromJsonObject(Context ctx, JSONObject jo) {
        try {
            SysAppointment obj = new SysAppointment();
            obj.id_house = jo.getInt("id_house");
            obj.id_group = jo.getInt("id_group");
            // formatted_date starts as the raw start_time and is replaced only when it parses with
            // the yyyy-MM-dd'T'HH:mm:ss pattern, so an unparseable time is shown as received.
            obj.start_time = jo.getString("start_time");
            obj.formatted_date = obj.start_time;
            Date d = LeafUtility.convertStringToDate(obj.start_time, "yyyy-MM-dd'T'HH:mm:ss");
            if (d != null) {
                obj.formatted_date = LeafUtility.dateformatter_nicedatetime_withday.format(d);
            }
            obj.type_key = jo.getString("type_key");
            obj.type_name = jo.getString("type_name");
            obj.status = jo.getString("status");
            obj.book_key = jo.getString("book_key");
            obj.is_cancelable = jo.getBoolean("is_cancelable");

            // Only completed, pending and confirmed get a label; any other status leaves statusstr
            // empty.
            obj.statusstr = "";
            if (obj.status.equals("completed")) {
                obj.statusstr = ctx.getString(R.string.completed);
            } else if (obj.status.equals("pending")) {
                obj.statusstr = ctx.getString(R.string.pending);
            } else if (obj.status.equals("confirmed")) {
                obj.statusstr = ctx.getString(R.string.confirmed);
            }

            return obj;
        } catch (JSONException e) {}
        return null;
    }
}
