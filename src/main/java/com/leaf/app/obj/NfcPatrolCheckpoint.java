/*
 * Models one checkpoint of an NFC patrol route and turns its touch state into a display status.
 * fromJsonObject fills the fields from a server JSON object. getStatus may then overwrite the
 * touch fields with a matching unreported row from the offline_nfc_touch_v2 table before it picks
 * a label, colour and icon. The time checks (canPatrol, isWithinToleranceStartTimeAndEndTime,
 * isOverToleranceEndTime) compare the clock with the checkpoint window from getEndDateEpoch, and
 * combine that with the route's own status and window from DbNfcPatrolRouteLocal. Because
 * getStatus changes nfc_touch_date and the status fields, the canPatrol call made inside it sees
 * the offline values.
 */
package com.leaf.app.obj;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import com.leaf.app.database.DB;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;

import java.util.Calendar;

import org.json.JSONObject;

public class NfcPatrolCheckpoint {
    /**
     * Position of this checkpoint in its route and whether it is the final one. They are set from
     * fromJsonObject's arguments, not from the JSON. checkpoint_index also keys the offline record
     * lookup in getStatus.
     */
    public int checkpoint_index = 0;
    public boolean is_last_checkpoint = false;
    public boolean is_late_patrol = false;

    public int id_tag;
    public String tag_name;

    public String uid;

    public int is_faulty;
    public String faulty_date;
    public int is_possible_faulty;
    public String possible_faulty_date;

    public long epoch;
    public String time_hi;
    public String time_formatted;

    /**
     * Tolerance window bounds. The time checks read only the *_hi_* strings: each is joined to
     * F.getSqlDateString() with ':00' appended. The epoch fields are only read from JSON here.
     */
    public long start_epoch_with_tolerance;
    public String start_time_hi_with_tolerance;
    public String start_time_formatted_with_tolerance;

    public long end_epoch_with_tolerance;
    public String end_time_hi_with_tolerance;
    public String end_time_formatted_with_tolerance;

    public String nfc_touch_date;
    public int nfc_touch_by_id_user;
    /**
     * Both default to 1, so an object not built from JSON allows skip and late patrol.
     * nfc_touch_status starts empty, so getStatus falls through to the blank default rather than
     * calling equals on null.
     */
    public int nfc_touch_can_skip = 1;
    public int nfc_touch_can_late_patrol = 1;
    public String nfc_touch_status = "";
    public String nfc_touch_extra_status = "";
    public String nfc_touch_lat;
    public String nfc_touch_lng;

    /**
     * Every key except nfc_touch_can_late_patrol is required. A missing or mistyped key throws
     * from getInt, getString or getLong; the stack trace is printed and null is returned, so
     * callers must check for null. nfc_touch_can_late_patrol falls back to 1 when absent.
     */
    public static NfcPatrolCheckpoint fromJsonObject(JSONObject jo, int _checkpoint_index, boolean _is_last_checkpoint) {
        try {
            NfcPatrolCheckpoint r = new NfcPatrolCheckpoint();

            r.checkpoint_index = _checkpoint_index;
            r.is_last_checkpoint = _is_last_checkpoint;

            r.id_tag = jo.getInt("id_tag");
            r.tag_name = jo.getString("tag_name");
            r.uid = jo.getString("uid");

            r.is_faulty = jo.getInt("is_faulty");
            r.faulty_date = jo.getString("faulty_date");
            r.is_possible_faulty = jo.getInt("is_possible_faulty");
            r.possible_faulty_date = jo.getString("possible_faulty_date");

            r.epoch = jo.getLong("epoch");
            r.time_hi = jo.getString("time_hi");
            r.time_formatted = jo.getString("time_formatted");

            r.start_epoch_with_tolerance = jo.getLong("start_epoch_with_tolerance");
            r.start_time_hi_with_tolerance = jo.getString("start_time_hi_with_tolerance");
            r.start_time_formatted_with_tolerance = jo.getString("start_time_formatted_with_tolerance");

            r.end_epoch_with_tolerance = jo.getLong("end_epoch_with_tolerance");
            r.end_time_hi_with_tolerance = jo.getString("end_time_hi_with_tolerance");
            r.end_time_formatted_with_tolerance = jo.getString("end_time_formatted_with_tolerance");

            r.nfc_touch_date = jo.getString("nfc_touch_date");
            r.nfc_touch_by_id_user = jo.getInt("nfc_touch_by_id_user");
            r.nfc_touch_can_skip = jo.getInt("nfc_touch_can_skip");
            r.nfc_touch_can_late_patrol = jo.optInt("nfc_touch_can_late_patrol", 1);
            r.nfc_touch_status = jo.getString("nfc_touch_status");
            r.nfc_touch_extra_status = jo.getString("nfc_touch_extra_status");
            r.nfc_touch_lat = jo.getString("nfc_touch_lat");
            r.nfc_touch_lng = jo.getString("nfc_touch_lng");

            return r;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the label, colour and icon for this checkpoint. getOfflineRecord turns on the local
     * override lookup. createDbTransaction says whether this call opens and closes its own
     * transaction, so a caller already inside one can pass false. When an offline row is found,
     * this object's nfc_touch_date, nfc_touch_status and nfc_touch_extra_status are overwritten.
     */
    public StatusColorIcon getStatus(final Context ctx, DbNfcPatrolRouteLocal cpr, boolean getOfflineRecord, boolean createDbTransaction) {
        F.log("NfcPatrolCheckpoint: checkpoint_index=" + checkpoint_index + (is_last_checkpoint ? " (Last)" : "") + " getStatus(). original nfc_touch_status=" + nfc_touch_status);
        boolean useOfflineRecord = false;
        if (getOfflineRecord) {
            DB db = DB.getInstance((ctx));

            try {
                if (createDbTransaction) db.beginTransaction(false);

                // Offline (not yet reported) touch or skip record for this checkpoint overrides the server status
                String sql = "SELECT * FROM offline_nfc_touch_v2 WHERE id_group = '" + cpr.id_group + "' AND for_date = '" + DB.escapeSql(cpr.for_date) + "' AND id_route = '" + cpr.id_route + "' AND route_index = '" + cpr.route_index + "' AND checkpoint_index = " + checkpoint_index + " AND (action = 'patrol_touch' OR action = 'skip_patrol_touch')";
                Cursor cursor2 = db.rawQuery(sql);

                F.log("PatrolV2: found offline patrol_touch record for this checkpoint");

                if (cursor2.getCount() > 0) {
                    useOfflineRecord = true;

                    // Only the first matching row is read if several match.
                    cursor2.moveToFirst();

                    nfc_touch_date = cursor2.getString(cursor2.getColumnIndex("datetime"));

                    if (cursor2.getString(cursor2.getColumnIndex("action")).equals("skip_patrol_touch")) {
                        F.log("NfcPatrolCheckpoint: checkpoint_index=" + checkpoint_index + (is_last_checkpoint ? " (Last)" : "") + " getStatus(). found offline skip_patrol_touch record");
                        nfc_touch_status = "Skipped";
                        // The stored skip reason is used as a key into the JSON object in
                        // Settings.nfc_patrol_tag_problems. If the key maps to a non-empty string,
                        // that label replaces the key; otherwise, or if parsing fails, the raw
                        // reason is kept.
                        nfc_touch_extra_status = cursor2.getString(cursor2.getColumnIndex("skip_reason"));
                        if (nfc_touch_extra_status != null && nfc_touch_extra_status.length() > 0) {
                            try {
                                JSONObject tt = new JSONObject(Settings.nfc_patrol_tag_problems);
                                if (tt.optString(nfc_touch_extra_status).length() > 0) {
                                    nfc_touch_extra_status = tt.optString(nfc_touch_extra_status);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        F.log("NfcPatrolCheckpoint: checkpoint_index=" + checkpoint_index + (is_last_checkpoint ? " (Last)" : "") + " getStatus(). found offline patrol_touch record");
                        nfc_touch_status = "Completed";
                        // For a touch, the late reason (possibly null or empty) becomes the extra
                        // text.
                        nfc_touch_extra_status = cursor2.getString(cursor2.getColumnIndex("late_reason"));
                    }
                }
                cursor2.close();

                if (createDbTransaction) db.setTransactionSuccessful();
            } finally {
                // This is in finally, so the transaction is closed even when the query or a cursor
                // read throws. It is committed only if setTransactionSuccessful was reached.
                if (createDbTransaction) db.endTransaction();
            }
        }

        // Extra text goes on its own line below the main status. Statuses taken from an offline
        // row also get the R.string.unreported text in parentheses after it.
        String status_extra = "";
        if (nfc_touch_extra_status != null && nfc_touch_extra_status.length() > 0) {
            status_extra = "\n" + nfc_touch_extra_status.trim();
        }
        if (useOfflineRecord) {
            status_extra += " (" + ctx.getString(R.string.unreported) + ")";
        }
        // Completed shows a green tick and the touch time converted from nfc_touch_date.
        if (nfc_touch_status.equals("Completed")) {
            F.log("NfcPatrolCheckpoint: checkpoint_index=" + checkpoint_index + (!is_last_checkpoint ? "" : " (Last)") + " getStatus(). final Status = Completed");
            return new StatusColorIcon(ctx.getString(R.string.completed) + "\n@ " + F.convertSqlDateTimeToTimeString(ctx, nfc_touch_date) + status_extra, ctx.getResources().getColor(R.color.darkgreen), R.drawable.icon_tick_green);
        } else if (nfc_touch_status.equals("Not Touched")) {

            // The Not Touched branches are tried in order: open and on time, late but the route
            // still open, window or route over, and otherwise blank (for example before this
            // checkpoint's window opens).
            boolean cpCanPatrol = canPatrol(cpr);
            boolean withinToleranceRange = isWithinToleranceStartTimeAndEndTime();
            boolean isOverToleranceEndTime = isOverToleranceEndTime();
            F.log("route.nfc_patrol_started_by_id_user=" + cpr.nfc_patrol_started_by_id_user + " ; cp.canPatrol()=" + cpCanPatrol + " ; cp.withinToleranceRange=" + withinToleranceRange);

            // Waiting needs three things: a route started by a user (id above 0), canPatrol
            // passing, and the clock inside this checkpoint's window.
            if (cpr.nfc_patrol_started_by_id_user > 0 && cpCanPatrol && withinToleranceRange) {
                String status_sub = "\n" + ctx.getString(R.string.before_x, end_time_formatted_with_tolerance);
                F.log("NfcPatrolCheckpoint: checkpoint_index=" + checkpoint_index + (!is_last_checkpoint ? "" : " (Last)") + " getStatus(). final Status = Waiting");
                return new StatusColorIcon(ctx.getString(R.string.waiting) + status_sub + status_extra, Color.BLUE, R.drawable.clock);
            } else if (cpr.nfc_patrol_started_by_id_user > 0 && nfc_touch_can_late_patrol == 1 && cpCanPatrol && isOverToleranceEndTime && cpr.isWithinToleranceStartTimeAndEndTime()) {
                String status_sub = "\n" + ctx.getString(R.string.before_x, end_time_formatted_with_tolerance);
                F.log("NfcPatrolCheckpoint: checkpoint_index=" + checkpoint_index + (!is_last_checkpoint ? "" : " (Last)") + " getStatus(). final Status = Waiting (Late)");
                return new StatusColorIcon(ctx.getString(R.string.waiting) + " (" + ctx.getString(R.string.late) + ")" + status_sub + status_extra, Color.BLUE, R.drawable.clock);
            } else if (isOverToleranceEndTime() || cpr.nfc_patrol_status.startsWith("Not Attended") || cpr.nfc_patrol_status.startsWith("Ended") || cpr.nfc_patrol_status.startsWith("Completed")) {
                String status_sub = "";
                F.log("NfcPatrolCheckpoint: checkpoint_index=" + checkpoint_index + (!is_last_checkpoint ? "" : " (Last)") + " getStatus(). final Status = Not Touched");
                return new StatusColorIcon(ctx.getString(R.string.not_touched) + status_sub + status_extra, Color.RED, 0);
            } else {
                String status_sub = "";
                F.log("NfcPatrolCheckpoint: checkpoint_index=" + checkpoint_index + (!is_last_checkpoint ? "" : " (Last)") + " getStatus(). final Status = (blank)");
                return new StatusColorIcon(status_sub + status_extra, Color.BLACK, 0);
            }
        } else {
            // Any other non-empty status, such as Skipped from an offline row, is shown as the raw
            // string in black.
            if (nfc_touch_status.length() > 0) {
                F.log("NfcPatrolCheckpoint: checkpoint_index=" + checkpoint_index + (!is_last_checkpoint ? "" : " (Last)") + " getStatus(). final Status = " + nfc_touch_status + " (follow string)");
                return new StatusColorIcon(nfc_touch_status + status_extra, Color.BLACK, 0);
            } else {
                String status_sub = "";
                F.log("NfcPatrolCheckpoint: checkpoint_index=" + checkpoint_index + (!is_last_checkpoint ? "" : " (Last)") + " getStatus(). final Status = (blank) default");
                return new StatusColorIcon(status_sub + status_extra, Color.BLACK, 0);
            }
        }
    }

    /**
     * Result holder for getStatus. getStatus passes 0 as iconResId where no icon is shown. As a
     * non-static inner class, it can only be created through an NfcPatrolCheckpoint instance.
     */
    public class StatusColorIcon {
        public int color;
        public int iconResId;
        public String status;

        public StatusColorIcon(String status, int color, int iconResId) {
            this.status = status;
            this.color = color;
            this.iconResId = iconResId;
        }
    }

    /**
     * Returns false in three cases. First, the checkpoint already has a result: a Completed or
     * Skipped status, or an nfc_touch_date other than '0000-00-00 00:00:00'. Second, the route
     * status starts with Ended or Completed. Third, the route is outside its own tolerance window.
     * nfc_touch_date must not be null here.
     */
    public boolean canPatrol(DbNfcPatrolRouteLocal cpr) {
        if (nfc_touch_status.equals("Completed") || nfc_touch_status.equals("Skipped") || !nfc_touch_date.equals("0000-00-00 00:00:00")) {
            F.log("canPatrol false due to status");
            return false;
        } else if (cpr.nfc_patrol_status.startsWith("Ended") || cpr.nfc_patrol_status.startsWith("Completed")) {
            F.log("canPatrol false due to patrol job ended");
            return false;
        } else if (!cpr.isWithinToleranceStartTimeAndEndTime()) {
            F.log("canPatrol false due to out of start & end time range");
            return false;
        } else {
            F.log("canPatrol true");
            return true;
        }
    }

    /**
     * Both bounds use the same date string with ':00' appended. If the end falls before the start,
     * as with a 23:50 start and a 00:10 end, 86400000 ms is added so the end lands on the next
     * day.
     */
    public long getEndDateEpoch() {
        long startTimeEpoch = F.convertSqlDateTimeToDate(F.getSqlDateString() + " " + start_time_hi_with_tolerance + ":00").getTime();
        long endTimeEpoch = F.convertSqlDateTimeToDate(F.getSqlDateString() + " " + end_time_hi_with_tolerance + ":00").getTime();

        if (endTimeEpoch < startTimeEpoch) {
            endTimeEpoch += 86400000; // + one day epoch
        }

        return endTimeEpoch;
    }

    /**
     * True only once the current time is strictly past the end bound; at the exact end instant it
     * is still false.
     */
    public boolean isOverToleranceEndTime() {
        Calendar cNow = Calendar.getInstance();

        long endTimeEpoch = getEndDateEpoch();

        return (endTimeEpoch < cNow.getTime().getTime());
    }

    /**
     * The window includes its start and excludes its end. For a window of 08:00 to 08:30, a check
     * at 08:00 returns true and a check at 08:30 returns false.
     */
    public boolean isWithinToleranceStartTimeAndEndTime() {
        Calendar cNow = Calendar.getInstance();

        String e_date = F.getSqlDateString();

        long startTimeEpoch = F.convertSqlDateTimeToDate(e_date + " " + start_time_hi_with_tolerance + ":00").getTime();
        long endTimeEpoch = getEndDateEpoch();

        if (startTimeEpoch <= cNow.getTime().getTime()) {
            if (endTimeEpoch > cNow.getTime().getTime()) {
                F.log("DbNfcPatrolRouteLocal: in start_time_hi_with_tolerance " + start_time_hi_with_tolerance + " OK & in end_time_hi_with_tolerance " + end_time_hi_with_tolerance + " OK. return true");
                return true;
            } else {
                F.log("DbNfcPatrolRouteLocal: NOT in end_time_hi_with_tolerance " + end_time_hi_with_tolerance);
            }
        } else {
            F.log("DbNfcPatrolRouteLocal: NOT in start_time_hi_with_tolerance " + start_time_hi_with_tolerance);
        }

        return false;
    }
}
