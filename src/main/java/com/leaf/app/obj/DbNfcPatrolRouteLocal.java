/*
 * Maps one locally stored patrol route for one date between a JSON object, a database cursor and
 * an INSERT statement, and answers questions about its timing and status. The three time checks
 * share one rule: getEndDateEpoch builds start and end instants from the current date plus the
 * "_hi_with_tolerance" times, and the other two compare those against the clock. canStartPatrolNow
 * adds the permission flag and the starter id to that timing test. getPatrolJobStatus can first
 * overwrite status fields from offline touch records, then turns the status text into a localized
 * label, a colour and an icon.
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

/**
 * 
 * Represents a row in table nfc_patrol_route_local
 * 
 */
public class DbNfcPatrolRouteLocal {

    /**
     * Key of the row; fromJsonObject, fromCursor and getInsertQueryString all read or write the
     * same 28 columns, so a new column must be added in all three.
     */
    public String id_nfc_patrol_route_local;
    /**
     * Date the route belongs to; getPatrolJobStatus matches offline records on it, while the time
     * checks use the current date instead.
     */
    public String for_date;
    public int route_index;
    public int id_group;
    public int id_route;
    public String route_name;
    public long start_epoch;
    /**
     * Time-of-day text that the time checks complete with the current date and ":00" seconds, so
     * it must be in a form that turns into a full date-time string that way.
     */
    public String start_time_hi;
    public String start_time_formatted;
    public long start_epoch_with_tolerance;
    /**
     * Start time the timing checks use; a patrol counts as open from this time of the current day.
     */
    public String start_time_hi_with_tolerance;
    public String start_time_formatted_with_tolerance;
    public long end_epoch;
    public String end_time_hi;
    public String end_time_formatted;
    public long end_epoch_with_tolerance;
    /**
     * End time the timing checks use; if it is earlier than the start time, getEndDateEpoch moves
     * it to the next day.
     */
    public String end_time_hi_with_tolerance;
    public String end_time_formatted_with_tolerance;
    public int tolerance_minute;
    public int length_minute;
    public int max_late_start_minute;
    public String checkpoints;
    /**
     * Empty string means not started; getPatrolJobStatus maps known values to labels and shows any
     * other text as it is.
     */
    public String nfc_patrol_status = "";
    /**
     * Must be 1 for canStartPatrolNow to return true and for the "start at" label to be shown.
     */
    public int nfc_patrol_can_start_patrol = 0;
    public int nfc_patrol_started = 0;
    /**
     * 0 means nobody has started the patrol; canStartPatrolNow requires it, and an offline start
     * record sets it to the current user.
     */
    public int nfc_patrol_started_by_id_user = 0;
    public String nfc_patrol_started_by_name = "";
    public String nfc_patrol_skipped_by_name = "";
    
    /**
     * Every key is read with getString, getInt or getLong, which throw when a key is missing or
     * cannot be converted, so a single missing field makes this return null rather than a partial
     * object.
     */
    public static DbNfcPatrolRouteLocal fromJsonObject(JSONObject o) {
        try {
            DbNfcPatrolRouteLocal m = new DbNfcPatrolRouteLocal();
            m.id_nfc_patrol_route_local = o.getString("id_nfc_patrol_route_local");
            m.for_date = o.getString("for_date");
            m.route_index = o.getInt("route_index");
            m.id_group = o.getInt("id_group");
            m.id_route = o.getInt("id_route");
            m.route_name = o.getString("route_name");
            m.start_epoch = o.getLong("start_epoch");
            m.start_time_hi = o.getString("start_time_hi");
            m.start_time_formatted = o.getString("start_time_formatted");
            m.start_epoch_with_tolerance = o.getLong("start_epoch_with_tolerance");
            m.start_time_hi_with_tolerance = o.getString("start_time_hi_with_tolerance");
            m.start_time_formatted_with_tolerance = o.getString("start_time_formatted_with_tolerance");
            m.end_epoch = o.getLong("end_epoch");
            m.end_time_hi = o.getString("end_time_hi");
            m.end_time_formatted = o.getString("end_time_formatted");
            m.end_epoch_with_tolerance = o.getLong("end_epoch_with_tolerance");
            m.end_time_hi_with_tolerance = o.getString("end_time_hi_with_tolerance");
            m.end_time_formatted_with_tolerance = o.getString("end_time_formatted_with_tolerance");
            m.tolerance_minute = o.getInt("tolerance_minute");
            m.length_minute = o.getInt("length_minute");
            m.max_late_start_minute = o.getInt("max_late_start_minute");
            m.checkpoints = o.getString("checkpoints");
            m.nfc_patrol_status = o.getString("nfc_patrol_status");
            m.nfc_patrol_can_start_patrol = o.getInt("nfc_patrol_can_start_patrol");
            m.nfc_patrol_started = o.getInt("nfc_patrol_started");
            m.nfc_patrol_started_by_id_user = o.getInt("nfc_patrol_started_by_id_user");
            m.nfc_patrol_started_by_name = o.getString("nfc_patrol_started_by_name");
            m.nfc_patrol_skipped_by_name = o.getString("nfc_patrol_skipped_by_name");
            
            return m;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Reads the current row of the cursor, so the caller must have moved it to a row first; any
     * exception is printed and turned into a null result.
     */
    public static DbNfcPatrolRouteLocal fromCursor(Cursor c) {
        try {
            DbNfcPatrolRouteLocal m = new DbNfcPatrolRouteLocal();
            m.id_nfc_patrol_route_local = c.getString(c.getColumnIndex("id_nfc_patrol_route_local"));
            m.for_date = c.getString(c.getColumnIndex("for_date"));
            m.route_index = c.getInt(c.getColumnIndex("route_index"));
            m.id_group = c.getInt(c.getColumnIndex("id_group"));
            m.id_route = c.getInt(c.getColumnIndex("id_route"));
            m.route_name = c.getString(c.getColumnIndex("route_name"));
            m.start_epoch = c.getLong(c.getColumnIndex("start_epoch"));
            m.start_time_hi = c.getString(c.getColumnIndex("start_time_hi"));
            m.start_time_formatted = c.getString(c.getColumnIndex("start_time_formatted"));
            m.start_epoch_with_tolerance = c.getLong(c.getColumnIndex("start_epoch_with_tolerance"));
            m.start_time_hi_with_tolerance = c.getString(c.getColumnIndex("start_time_hi_with_tolerance"));
            m.start_time_formatted_with_tolerance = c.getString(c.getColumnIndex("start_time_formatted_with_tolerance"));
            m.end_epoch = c.getLong(c.getColumnIndex("end_epoch"));
            m.end_time_hi = c.getString(c.getColumnIndex("end_time_hi"));
            m.end_time_formatted = c.getString(c.getColumnIndex("end_time_formatted"));
            m.end_epoch_with_tolerance = c.getLong(c.getColumnIndex("end_epoch_with_tolerance"));
            m.end_time_hi_with_tolerance = c.getString(c.getColumnIndex("end_time_hi_with_tolerance"));
            m.end_time_formatted_with_tolerance = c.getString(c.getColumnIndex("end_time_formatted_with_tolerance"));
            m.tolerance_minute = c.getInt(c.getColumnIndex("tolerance_minute"));
            m.length_minute = c.getInt(c.getColumnIndex("length_minute"));
            m.max_late_start_minute = c.getInt(c.getColumnIndex("max_late_start_minute"));
            m.checkpoints = c.getString(c.getColumnIndex("checkpoints"));
            m.nfc_patrol_status = c.getString(c.getColumnIndex("nfc_patrol_status"));
            m.nfc_patrol_can_start_patrol = c.getInt(c.getColumnIndex("nfc_patrol_can_start_patrol"));
            m.nfc_patrol_started = c.getInt(c.getColumnIndex("nfc_patrol_started"));
            m.nfc_patrol_started_by_id_user = c.getInt(c.getColumnIndex("nfc_patrol_started_by_id_user"));
            m.nfc_patrol_started_by_name = c.getString(c.getColumnIndex("nfc_patrol_started_by_name"));
            m.nfc_patrol_skipped_by_name = c.getString(c.getColumnIndex("nfc_patrol_skipped_by_name"));
            
            return m;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
	/**
	 * Insert query but not executed
	 * 
	 * @return query string 
	 */
	public String getInsertQueryString(){
	    // The VALUES list must stay in the same order as the column list; text and most numbers
	    // are passed through DB.escapeSql and wrapped in quotes, the epoch fields are quoted
	    // without it, and nfc_patrol_can_start_patrol goes in bare.
	    String q = "INSERT INTO nfc_patrol_route_local (id_nfc_patrol_route_local, for_date, route_index, id_group, id_route, route_name, start_epoch, start_time_hi, start_time_formatted, start_epoch_with_tolerance, start_time_hi_with_tolerance, start_time_formatted_with_tolerance, end_epoch, end_time_hi, end_time_formatted, end_epoch_with_tolerance, end_time_hi_with_tolerance, end_time_formatted_with_tolerance, tolerance_minute, length_minute, max_late_start_minute, checkpoints, nfc_patrol_status, nfc_patrol_can_start_patrol, nfc_patrol_started, nfc_patrol_started_by_id_user, nfc_patrol_started_by_name, nfc_patrol_skipped_by_name) VALUES ('"+DB.escapeSql(id_nfc_patrol_route_local)+"', '"+DB.escapeSql(for_date)+"', '"+DB.escapeSql(route_index)+"', '"+DB.escapeSql(id_group)+"', '"+DB.escapeSql(id_route)+"', '"+DB.escapeSql(route_name)+"', '"+start_epoch+"', '"+DB.escapeSql(start_time_hi)+"', '"+DB.escapeSql(start_time_formatted)+"', '"+start_epoch_with_tolerance+"', '"+DB.escapeSql(start_time_hi_with_tolerance)+"', '"+DB.escapeSql(start_time_formatted_with_tolerance)+"', '"+end_epoch+"', '"+DB.escapeSql(end_time_hi)+"', '"+DB.escapeSql(end_time_formatted)+"', '"+end_epoch_with_tolerance+"', '"+DB.escapeSql(end_time_hi_with_tolerance)+"', '"+DB.escapeSql(end_time_formatted_with_tolerance)+"', '"+DB.escapeSql(tolerance_minute)+"', '"+DB.escapeSql(length_minute)+"', '"+DB.escapeSql(max_late_start_minute)+"', '"+DB.escapeSql(checkpoints)+"', '"+DB.escapeSql(nfc_patrol_status)+"', "+nfc_patrol_can_start_patrol+", '"+DB.escapeSql(nfc_patrol_started)+"', '"+DB.escapeSql(nfc_patrol_started_by_id_user)+"', '"+DB.escapeSql(nfc_patrol_started_by_name)+"', '"+DB.escapeSql(nfc_patrol_skipped_by_name)+"')";
	    return q;
	}
	
	public long getEndDateEpoch(){
	    // Both instants use the current date, not for_date, so the result is the end time on
	    // today's calendar, or tomorrow's for an overnight route.
	    long d1_epoch = F.convertSqlDateTimeToDate(F.getSqlDateString()+" "+start_time_hi_with_tolerance+":00").getTime();
	    long d2_epoch = F.convertSqlDateTimeToDate(F.getSqlDateString()+" "+end_time_hi_with_tolerance+":00").getTime();
	    
	    // Example: start 22:30 and end 06:30 give an end earlier than the start on the same date,
	    // so 86,400,000 ms is added and the end becomes 06:30 the next day.
	    if(d2_epoch < d1_epoch){ // patrol that end next day
	        d2_epoch += 24*60*60*1000L; // add one day milliseconds
	    }
	    
	    return d2_epoch;
	}

	/**
	 * True once the end instant from getEndDateEpoch lies before the current time; the bound is
	 * strict, so at the exact end millisecond the patrol is not yet over.
	 */
	public boolean isPatrolOver(){
	    Calendar cal = Calendar.getInstance();
	    return (getEndDateEpoch() < cal.getTime().getTime());
	}
	
	/**
	 * Open window is start <= now < end. Example with start 22:30 and end 06:30: at 23:00 the
	 * start has passed and the end is tomorrow 06:30, so it returns true; at 01:00 the start is
	 * today's 22:30, which is still ahead, so it returns false.
	 */
	public boolean isWithinToleranceStartTimeAndEndTime(){
        Calendar cal = Calendar.getInstance();
        
        long d1_epoch = F.convertSqlDateTimeToDate(F.getSqlDateString()+" "+start_time_hi_with_tolerance+":00").getTime();
        // Each path writes a log line saying which bound failed, which helps tell a too-early case
        // from a too-late one.
        if(d1_epoch <= cal.getTime().getTime()){ //in start_time_hi_with_tolerance
        
            if(getEndDateEpoch() > cal.getTime().getTime()){ //in end_time_hi_with_tolerance
                F.log("DbNfcPatrolRouteLocal: in start_time_hi_with_tolerance "+start_time_hi_with_tolerance+" OK & in end_time_hi_with_tolerance "+end_time_hi_with_tolerance+" OK. return true");
                return true;
            }else{
                F.log("DbNfcPatrolRouteLocal: NOT in end_time_hi_with_tolerance "+end_time_hi_with_tolerance);
            }
        }else{
            F.log("DbNfcPatrolRouteLocal: NOT in start_time_hi_with_tolerance "+start_time_hi_with_tolerance);
        }
        
        return false;
	}
	
	/**
	 * The flag and the starter id are checked first, so the clock is only read when the patrol is
	 * allowed and not yet taken by anyone.
	 */
	public boolean canStartPatrolNow(){
	    if(nfc_patrol_can_start_patrol == 1 && nfc_patrol_started_by_id_user == 0){
	        return isWithinToleranceStartTimeAndEndTime();
	    }else{
	        return false;
	    }
	}
	
	/**
	 * Label, colour and icon returned by getPatrolJobStatus; it is an inner class, so each
	 * instance is tied to the route object that created it.
	 */
	public class StatusColorIcon {
	    public String status;
	    public int color;
	    /**
	     * 0 means no icon; the "Started", "Not started" and unknown-status results use it.
	     */
	    public int iconResId = 0;
	    
	    public StatusColorIcon(String s, int c, int i){
	        status = s;
	        color = c;
	        iconResId = i;
	    }
	}
	
    /**
     * Get patrol status, optionally combined with offline records in offline_nfc_touch_v2
     * @param byinfo - include "by ..." name in the status text
     * @param new_line - put a line break instead of a space before the extra info
     * @param show_action_to_start - show start action or start time when not started yet
     * @param get_offline_record - check offline_nfc_touch_v2 for start/end records
     * @param need_db_transaction - wrap the offline record lookup in its own transaction
     * @return DbNfcPatrolRouteLocal.StatusColorIcon 
     */
    public StatusColorIcon getPatrolJobStatus(Context ctx, boolean byinfo, boolean new_line, boolean show_action_to_start, boolean get_offline_record, boolean need_db_transaction){
        // Assigned only when offline records are checked; otherwise the method works from the
        // fields alone.
        DB db;
        
        // When enabled, this step changes the object's own status fields, so later calls see the
        // merged values even with get_offline_record off.
        if(get_offline_record){ //Initial states. then combine with offline_nfc_touch_v2 later
            db = DB.getInstance(ctx);
        	
        	try{
        		// Callers that already run inside a transaction pass false so that this method
        		// does not open or close one of its own.
        		if(need_db_transaction){
                	db.beginTransaction(false); //Start database transaction
                }
        		
                // The start record is looked up before the end record, so a route with both ends
                // up as "Ended" but keeps the starter's name for the "by" text.
                Cursor cur_uoff = db.rawQuery("SELECT * FROM offline_nfc_touch_v2 WHERE id_group = '"+id_group+"' AND for_date = '"+DB.escapeSql(for_date)+"' AND id_route = '"+id_route+"' AND route_index = '"+route_index+"' AND action = 'start_patrol' ");
                if(cur_uoff.getCount() > 0){
                    F.log("PatrolV2: found offline start_patrol record for this route");
                    
                    nfc_patrol_status = "Started";
                    // The shown name is the configured patrol person name only when changing it is
                    // enabled and the name is not empty; otherwise it is the account's legal name.
                    nfc_patrol_started_by_name = (Settings.nfc_patrol_can_change_patrol_by_name == 1 && Settings.nfc_patrol_person_name.length() > 0 ? Settings.nfc_patrol_person_name: Settings.legalname);
                    nfc_patrol_started_by_id_user = Settings.userid;
                }
                cur_uoff.close();
                
                cur_uoff = db.rawQuery("SELECT * FROM offline_nfc_touch_v2 WHERE id_group = '"+id_group+"' AND for_date = '"+DB.escapeSql(for_date)+"' AND id_route = '"+id_route+"' AND route_index = '"+route_index+"' AND action = 'end_patrol' ");
                if(cur_uoff.getCount() > 0){
                    F.log("PatrolV2: found offline end_patrol record for this route");
                    nfc_patrol_status = "Ended";
                }
                cur_uoff.close();
                
                // Reached only if both queries finished without throwing, so a failure leaves the
                // transaction unmarked and endTransaction in finally does not commit it.
                if(need_db_transaction){
                	db.setTransactionSuccessful(); // Commit your changes
                }
        	}finally{
        		if(need_db_transaction){
                	db.endTransaction(); // End Transaction
                }
        	}
        }
        
        // Statuses are matched as exact strings; "Ended" and "Completed" share one label, and
        // "Ended (Incomplete)" keeps the green tick with a different text.
        if(nfc_patrol_status.equals("Not Attended")){
            return new StatusColorIcon(ctx.getString(R.string.not_attended) , Color.RED, R.drawable.icon_cross2);
        }else if(nfc_patrol_status.equals("Skipped")){
            // With byinfo false the label still ends with the separator, a space or a line break,
            // followed by nothing.
            return new StatusColorIcon(ctx.getString(R.string.skipped)+(!new_line ? " " : "\n")+(byinfo ? ctx.getString(R.string.by_x, nfc_patrol_skipped_by_name): "") , Color.RED, R.drawable.icon_cross2);
        }else if(nfc_patrol_status.equals("Ended") || nfc_patrol_status.equals("Completed")){
            return new StatusColorIcon(ctx.getString(R.string.completed) +(!new_line ? " " : "\n")+ (byinfo ? ctx.getString(R.string.by_x, nfc_patrol_started_by_name): "") , ctx.getResources().getColor(R.color.darkgreen), R.drawable.icon_tick_green);
        }else if(nfc_patrol_status.equals("Ended (Incomplete)")){
            return new StatusColorIcon(ctx.getString(R.string.ended_but_incomplete) +(!new_line ? " " : "\n")+ (byinfo ? ctx.getString(R.string.by_x, nfc_patrol_started_by_name): ""), ctx.getResources().getColor(R.color.darkgreen), R.drawable.icon_tick_green);
        }else if(nfc_patrol_status.equals("Not Finished")){
            return new StatusColorIcon(ctx.getString(R.string.not_finished) +(!new_line ? " " : "\n")+ (byinfo ? ctx.getString(R.string.by_x, nfc_patrol_started_by_name): "") , Color.RED, R.drawable.icon_cross2);
        }else if(nfc_patrol_status.equals("Started")){
            return new StatusColorIcon(ctx.getString(R.string.already_started)+(!new_line ? " " : "\n")+(byinfo ? ctx.getString(R.string.by_x, nfc_patrol_started_by_name): "") , Color.BLUE, 0);
        }else if(nfc_patrol_status.length() == 0){
            if(show_action_to_start && canStartPatrolNow()){
                return new StatusColorIcon(ctx.getString(R.string.start_now), ctx.getResources().getColor(R.color.darkgreen), R.drawable.arrow_right);
            }else if(show_action_to_start && nfc_patrol_can_start_patrol == 1){
                // Here new_line puts the line break before the start time inside the formatted
                // string rather than after the label.
                return new StatusColorIcon(ctx.getString(R.string.start_at_x, (!new_line ? " " : "\n")+start_time_formatted), Color.BLACK, R.drawable.clock);
            }else{
                return new StatusColorIcon(ctx.getString(R.string.not_started), Color.BLACK, 0);
            }
        }else{
            // Any status not listed above is shown as raw text in black with no icon.
            return new StatusColorIcon(nfc_patrol_status, Color.BLACK, 0);
        }
    }
	
}
