/*
 * Holds the signed-in user's session, profile, feature switches and sync markers as process-wide
 * static fields, which are filled from row 1 of the mysettings table. initVariables reads that row
 * once, guarded by isSettingsLoaded, and reads it again only when forced. If the row is missing,
 * the stored schema version is not the expected one, or any read throws, it calls
 * createOrModifyDatabase and then reloads with force. clearVariables drops the session and the
 * load marker, so the next initVariables call reads the table again. The two role permission
 * helpers work on the role_permissions JSON text that the load fills.
 */
package com.leaf.app.util;

import android.content.Context;
import android.database.Cursor;

import com.leaf.app.database.DB;
import com.leaf.common.LeafHttp;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Settings{
    /**
     * Load marker. Null means the row has not been read yet, so initVariables reads it. It becomes
     * "true" only after every column of a row with the expected version has been copied, and
     * clearVariables sets it back to null.
     */
    public static String isSettingsLoaded;
    /**
     * Logged in means a non-empty sessionid. This returns false after clearVariables, and before a
     * row holding a session has been loaded.
     */
    public static boolean isLoggedIn() { return (sessionid.length() > 0); }

    /**
     * sessionid and every field below it is overwritten by initVariables from the settings row, so
     * the initializers here only hold until the first successful load. clearVariables resets only
     * sessionid, userid and the load marker.
     */
    public static String sessionid = "";
    public static int userid = 0;
    public static String pushid = "";
    public static int pushid_outsync = 0;
    public static long lastversioncheck = 0;
    public static long lastsynccontact = 0;
    public static long last_app_sync = 0;
    public static long last_nfc_tag_sync = 0;
    public static long lastremind_no_em_contact = 0;

    public static String email = "";
    public static String name = "";
    public static String legalname = "";
    public static String ic = "";
    public static String phonenumber = "";
    public static String homephonenumber = "";
    public static String alarmphonenumber = "";
    public static String occupation = "";
    public static String dob = "";

    public static String friends = "";
    public static String friendrequests = "";
    public static String sentfriendrequests = "";
    public static String blocked = "";
    /**
     * List of group ids that hasRolePermission falls back to when role_permissions cannot answer.
     * The split is done by F.splitStringToArrayList.
     */
    public static String managedgroups = "";
    /**
     * JSON text read by both role permission helpers. They expect an object keyed by permission
     * name, whose values each hold a "main" array of group ids.
     */
    public static String role_permissions = "";
    public static int introlesson_shown = 0;
    public static int chat_voice_popup = 0;
    public static int pending_appointment_count = 0;
    public static int pending_review_count = 0;
    public static int rcv_nearby_event = 0;
    public static int leafpoints = 0;
    public static int isgroupreseller = 0;
    public static int enable_stores = 1;
    public static int enable_map = 1;
    public static int enable_emergency = 1;
    /**
     * -1 is a sentinel. When the stored value is -1, the load copies enable_emergency into it, so
     * with enable_emergency 1 a stored -1 ends up as 1.
     */
    public static int enable_emergency_receive = -1;
    public static String emergency_button_explanation = "";
    public static int enable_ai = 0;
    public static int force_allow_log_report = 0;//for bug report
    public static int auto_report_location = 0;
    /**
     * Default of 15*60 = 900 seconds, replaced by the stored column on load.
     */
    public static int auto_report_location_interval_secs = 15*60;
    public static int enable_verification_code = 1;
    public static int has_ongoing_event = 0;
    public static int register_show_verification_code = 1;
    public static int register_show_nickname = 1;

    //field visibility options
    public static String phonenumber_visible_to = "";
    public static String email_visible_to = "";

    /**
     * The iwantto_show_ flags are int switches. Each one is reloaded from its own column, so these
     * defaults matter only before the first load.
     */
    public static int iwantto_show_pre_appointment = 1; //pre book appointment
    public static int iwantto_show_visit_friend = 1;
    public static int iwantto_show_home_service = 0;
    public static int iwantto_show_calendar = 1;
    public static int iwantto_show_season_pass = 1;
    public static int iwantto_show_access_card = 1;
    public static int iwantto_show_id_card = 1;
    public static int iwantto_show_power_meter = 0;
    public static int iwantto_show_cctv = 0;
    public static int iwantto_show_contractor = 0;
    public static int iwantto_show_wallet= 0;
    public static int iwantto_show_vp_appointment= 0;
    public static int iwantto_show_inspection_appointment= 0;
    public static int iwantto_show_smart_lock = 1;//smart doorlock
    public static int iwantto_show_application_form = 0;
    public static int iwantto_show_book_facility = 1;
    public static int iwantto_show_my_property = 1;
    public static int iwantto_show_wall = 0;
    public static int iwantto_show_shared_files = 0;
    public static int iwantto_show_pay_management_fee = 0;
    public static int iwantto_show_nfc_check_in = 0;
    public static int iwantto_show_sunway_pals = 0;
    public static int iwantto_show_leaf_accounting = 0;
    public static int iwantto_show_location_check_in = 0;
    public static int iwantto_show_my_booking_appointment = 1;
    public static int iwantto_show_in_out_records = 1;
    public static int iwantto_show_my_company = 0;

    public static int iwantto_show_guestlist = 1;
    public static int iwantto_show_add_friend = 1;
    public static int iwantto_show_guestlist_delivery = 0;
    public static int iwantto_show_scanner = 1;

    public static int settings_show_upload_face_photo = 0;

    public static String lastlocation = "";
    public static long last_location_date = 0;

    public static int lastgroupid = 0;
    public static int maxpanicto = 0;
    public static String panicpushto = "";
    public static String panic_email_to = "";
    public static String locationpublicto = "";
    public static int panic_active_hours = 0;
	
	// display about me profile, and website url
    public static String about_me = "";
    public static String website_url = "";
    public static String birthday_wish_image_url = "";
    public static String birthday_last_wish_date = "";
	
    public static String smart_lock_control_parameters = "";
    public static int smart_lock_debug = 0;
    public static String loginvia = "email";
	
    public static String nfc_patrol_job_cache = "";
    public static String nfc_patrol_report_back_device_info = "";
    public static int nfc_patrol_enable_geotagging = 0;
    public static String nfc_patrol_person_name = "";
    public static int nfc_patrol_can_change_patrol_by_name = 0;
    public static String nfc_patrol_tag_problems = "";

    public static String address1 = "";
    public static String address2 = "";
    public static String postcode = "";
    public static int id_city = 0;
    public static int id_state = 0;
    public static int id_country = 0;
	
    public static String sipcred = "";
    public static String autostart_guide_brand = "";
    public static String webview_user_agent = "";

    public static int notf_last_chatid = 0;
    public static int notf_last_announcementid = 0;
    public static int notf_last_eventchatid = 0;
    public static int notf_last_calendareventid = 0;
    public static int notf_last_announcementchatid = 0;
	
    public static String webview_native_actions = "";
    public static int appicon_badge_notf_news_days = 14;
    public static String user_manual_pdf_url = "";
    public static String menu_user_manual_pdf_url = "";

    // appointment time configurations
    public static int appointment_tolerance_min = 30;
    public static int appointment_tolerance_max  = 120;
    public static int appointment_tolerance_default  = 30;
    public static int appointment_tolerance_step  = 15;

    /**
     * Overload without a forced reload. Once isSettingsLoaded is set, it only logs and touches no
     * database.
     */
    public static void initVariables(Context context) {
        initVariables(context,false);
    }

    /**
     * Copies row 1 of mysettings into the static fields, checks the schema version and every
     * table, and rebuilds the database when anything fails. forcereload skips the isSettingsLoaded
     * check. The method itself passes true after a rebuild, so the fresh row is read even when an
     * earlier marker is still set.
     */
    public static void initVariables(final Context context, boolean forcereload) {
        F.log("initVariables()");
        if (isSettingsLoaded==null || forcereload) {
            // The same instance serves the reads, the table probes and, if needed, the rebuild
            // further down.
            DB mydb = DB.getInstance(context);
            // needcreate gathers every reason to rebuild: no row, no dbversion column, a different
            // version, or any exception inside the try.
            boolean needcreate = false;
            Cursor mCursor = null;
            try {
                // All reads happen inside one transaction. setTransactionSuccessful is reached
                // only when nothing threw, and endTransaction in finally ends the transaction on
                // every path.
                mydb.beginTransaction(false);
                // Only the row with rowid 1 is read; any other rows are ignored.
                mCursor = mydb.rawQuery("SELECT * FROM mysettings WHERE rowid=1");
                // An empty result means there is no settings row, and the else branch after this
                // block turns that into a rebuild.
                if (mCursor.getCount()>0) {
                    mCursor.moveToFirst();
                    // getColumnIndex returns -1 for a column the table lacks, which is how a
                    // schema without dbversion is detected.
                    int dbversioni = mCursor.getColumnIndex("dbversion");
                    // 225 is the current database schema version
                    if (dbversioni==-1) {
                        needcreate = true;
                        F.log("no dbversion column, needcreate");
                    }else if (mCursor.getInt(dbversioni)!= 225) {
                        needcreate = true; 
                        F.log("dbversion changed, needcreate");
                    }else{ 
                        F.log("dbversion not changed, ignore");
                    }
                    if (!needcreate) {
                        // Keeps the URL from before this load so a change can be spotted after the
                        // column overwrites it. On the first load it is still the initial empty
                        // string, so nothing gets deleted.
                        String oldbirthday_wish_image_url = Settings.birthday_wish_image_url;
                        // Columns are read one by one. An exception from any of them jumps to the
                        // catch before isSettingsLoaded is set here; fields read so far keep their
                        // new values, and needcreate becomes true.
                        sessionid = mCursor.getString(mCursor.getColumnIndex("sessionid"));
                        userid = mCursor.getInt(mCursor.getColumnIndex("userid"));
                        pushid = mCursor.getString(mCursor.getColumnIndex("pushid"));
                        email = mCursor.getString(mCursor.getColumnIndex("email"));
                        name = mCursor.getString(mCursor.getColumnIndex("name"));
                        legalname = mCursor.getString(mCursor.getColumnIndex("legalname"));
                        ic = mCursor.getString(mCursor.getColumnIndex("ic"));
                        occupation = mCursor.getString(mCursor.getColumnIndex("occupation"));
                        dob = mCursor.getString(mCursor.getColumnIndex("dob"));
                        phonenumber = mCursor.getString(mCursor.getColumnIndex("phonenumber"));
                        // The columns here are home_phonenumber and alarm_phonenumber, named
                        // differently from their fields.
                        homephonenumber = mCursor.getString(mCursor.getColumnIndex("home_phonenumber"));
                        alarmphonenumber = mCursor.getString(mCursor.getColumnIndex("alarm_phonenumber"));
                        panicpushto = mCursor.getString(mCursor.getColumnIndex("panicpushto"));
                        panic_email_to = mCursor.getString(mCursor.getColumnIndex("panic_email_to"));
                        locationpublicto = mCursor.getString(mCursor.getColumnIndex("locationpublicto"));
                        loginvia = mCursor.getString(mCursor.getColumnIndex("loginvia"));
                        nfc_patrol_job_cache = mCursor.getString(mCursor.getColumnIndex("nfc_patrol_job_cache"));
                        nfc_patrol_report_back_device_info = mCursor.getString(mCursor.getColumnIndex("nfc_patrol_report_back_device_info"));                        
                        nfc_patrol_enable_geotagging = mCursor.getInt(mCursor.getColumnIndex("nfc_patrol_enable_geotagging"));
                        nfc_patrol_person_name = mCursor.getString(mCursor.getColumnIndex("nfc_patrol_person_name"));
                        nfc_patrol_can_change_patrol_by_name = mCursor.getInt(mCursor.getColumnIndex("nfc_patrol_can_change_patrol_by_name"));
                        nfc_patrol_tag_problems = mCursor.getString(mCursor.getColumnIndex("nfc_patrol_tag_problems"));
                        address1 = mCursor.getString(mCursor.getColumnIndex("address1"));
                        address2 = mCursor.getString(mCursor.getColumnIndex("address2"));
                        postcode = mCursor.getString(mCursor.getColumnIndex("postcode"));
                        id_city = mCursor.getInt(mCursor.getColumnIndex("id_city"));
                        id_state = mCursor.getInt(mCursor.getColumnIndex("id_state"));
                        id_country = mCursor.getInt(mCursor.getColumnIndex("id_country"));
                        blocked = mCursor.getString(mCursor.getColumnIndex("blocked"));
                        friends = mCursor.getString(mCursor.getColumnIndex("friends"));
                        friendrequests = mCursor.getString(mCursor.getColumnIndex("friendrequests"));
                        sentfriendrequests = mCursor.getString(mCursor.getColumnIndex("sentfriendrequests"));
                        lastversioncheck = mCursor.getLong(mCursor.getColumnIndex("lastversioncheck"));
                        pushid_outsync= mCursor.getInt(mCursor.getColumnIndex("pushid_outsync"));
                        introlesson_shown = mCursor.getInt(mCursor.getColumnIndex("introlesson_shown"));
                        maxpanicto = mCursor.getInt(mCursor.getColumnIndex("maxpanicto"));
                        managedgroups = mCursor.getString(mCursor.getColumnIndex("managedgroups"));
                        role_permissions = mCursor.getString(mCursor.getColumnIndex("role_permissions"));
                        lastlocation = mCursor.getString(mCursor.getColumnIndex("lastlocation"));
                        last_location_date = mCursor.getLong(mCursor.getColumnIndex("last_location_date"));
                        lastgroupid = mCursor.getInt(mCursor.getColumnIndex("lastgroupid"));
                        panic_active_hours = mCursor.getInt(mCursor.getColumnIndex("panic_active_hours"));
                         has_ongoing_event = mCursor.getInt(mCursor.getColumnIndex("has_ongoing_event"));
                        lastsynccontact = mCursor.getLong(mCursor.getColumnIndex("lastsynccontact"));
                        last_app_sync = mCursor.getLong(mCursor.getColumnIndex("last_app_sync"));
                        last_nfc_tag_sync = mCursor.getLong(mCursor.getColumnIndex("last_nfc_tag_sync"));
                        lastremind_no_em_contact = mCursor.getLong(mCursor.getColumnIndex("lastremind_no_em_contact"));
                        chat_voice_popup = mCursor.getInt(mCursor.getColumnIndex("chat_voice_popup"));
                        notf_last_chatid = mCursor.getInt(mCursor.getColumnIndex("notf_last_chatid"));
                        notf_last_announcementid = mCursor.getInt(mCursor.getColumnIndex("notf_last_announcementid"));
                        notf_last_eventchatid = mCursor.getInt(mCursor.getColumnIndex("notf_last_eventchatid"));
                        notf_last_calendareventid = mCursor.getInt(mCursor.getColumnIndex("notf_last_calendareventid"));
                        notf_last_announcementchatid = mCursor.getInt(mCursor.getColumnIndex("notf_last_announcementchatid"));
                        sipcred = mCursor.getString(mCursor.getColumnIndex("sipcred"));
                        // The counts come from the pending_appointment and pending_review columns,
                        // not from columns named like the fields.
                        pending_appointment_count = mCursor.getInt(mCursor.getColumnIndex("pending_appointment"));
                        pending_review_count = mCursor.getInt(mCursor.getColumnIndex("pending_review"));
                        rcv_nearby_event = mCursor.getInt(mCursor.getColumnIndex("rcv_nearby_event"));
                        leafpoints = mCursor.getInt(mCursor.getColumnIndex("leafpoints"));
                        isgroupreseller = mCursor.getInt(mCursor.getColumnIndex("isgroupreseller"));
                        enable_stores = mCursor.getInt(mCursor.getColumnIndex("enable_stores"));
                        enable_map = mCursor.getInt(mCursor.getColumnIndex("enable_map"));
                        enable_emergency = mCursor.getInt(mCursor.getColumnIndex("enable_emergency"));
                        enable_emergency_receive = mCursor.getInt(mCursor.getColumnIndex("enable_emergency_receive"));
                        // Resolved right after reading, so callers never see the -1 sentinel once
                        // a load has passed this point.
                        if (enable_emergency_receive==-1) enable_emergency_receive = enable_emergency;
                        emergency_button_explanation = mCursor.getString(mCursor.getColumnIndex("emergency_button_explanation"));
                        enable_ai = mCursor.getInt(mCursor.getColumnIndex("enable_ai"));

                        enable_verification_code = mCursor.getInt(mCursor.getColumnIndex("enable_verification_code"));
                        register_show_verification_code = mCursor.getInt(mCursor.getColumnIndex("register_show_verification_code"));
                        register_show_nickname = mCursor.getInt(mCursor.getColumnIndex("register_show_nickname"));

                        // Read in the order min, max, step, default. The values are copied as
                        // stored, with no check that default lies between min and max.
                        appointment_tolerance_min = mCursor.getInt(mCursor.getColumnIndex("appointment_tolerance_min"));
                        appointment_tolerance_max = mCursor.getInt(mCursor.getColumnIndex("appointment_tolerance_max"));
                        appointment_tolerance_step = mCursor.getInt(mCursor.getColumnIndex("appointment_tolerance_step"));
                        appointment_tolerance_default = mCursor.getInt(mCursor.getColumnIndex("appointment_tolerance_default"));
						
						about_me = mCursor.getString(mCursor.getColumnIndex("about_me"));
						website_url = mCursor.getString(mCursor.getColumnIndex("website_url"));
						email_visible_to = mCursor.getString(mCursor.getColumnIndex("email_visible_to"));
						phonenumber_visible_to = mCursor.getString(mCursor.getColumnIndex("phonenumber_visible_to"));
                        birthday_wish_image_url = mCursor.getString(mCursor.getColumnIndex("birthday_wish_image_url"));
                        birthday_last_wish_date = mCursor.getString(mCursor.getColumnIndex("birthday_last_wish_date"));
                        autostart_guide_brand = mCursor.getString(mCursor.getColumnIndex("autostart_guide_brand"));
                        webview_user_agent = mCursor.getString(mCursor.getColumnIndex("webview_user_agent"));
                        force_allow_log_report = mCursor.getInt(mCursor.getColumnIndex("force_allow_log_report"));
                        auto_report_location = mCursor.getInt(mCursor.getColumnIndex("auto_report_location"));
                        auto_report_location_interval_secs = mCursor.getInt(mCursor.getColumnIndex("auto_report_location_interval_secs"));
            
                        smart_lock_debug = mCursor.getInt(mCursor.getColumnIndex("smart_lock_debug"));
                        smart_lock_control_parameters = mCursor.getString(mCursor.getColumnIndex("smart_lock_control_parameters"));

                        user_manual_pdf_url = mCursor.getString(mCursor.getColumnIndex("user_manual_pdf_url"));
                        menu_user_manual_pdf_url = mCursor.getString(mCursor.getColumnIndex("menu_user_manual_pdf_url"));
                        webview_native_actions = mCursor.getString(mCursor.getColumnIndex("webview_native_actions"));
                        appicon_badge_notf_news_days = mCursor.getInt(mCursor.getColumnIndex("appicon_badge_notf_news_days"));
                        iwantto_show_vp_appointment = mCursor.getInt(mCursor.getColumnIndex("iwantto_show_vp_appointment"));
                        iwantto_show_inspection_appointment = mCursor.getInt(mCursor.getColumnIndex("iwantto_show_inspection_appointment"));
                        iwantto_show_my_property = mCursor.getInt(mCursor.getColumnIndex("iwantto_show_my_property"));
                        iwantto_show_my_company = mCursor.getInt(mCursor.getColumnIndex("iwantto_show_my_company"));
                        iwantto_show_season_pass= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_season_pass"));
                        iwantto_show_guestlist= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_guestlist"));
                        iwantto_show_contractor= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_contractor"));
                        iwantto_show_guestlist_delivery= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_guestlist_delivery"));

                        iwantto_show_pre_appointment= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_pre_appointment"));
                        iwantto_show_visit_friend= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_visit_friend"));
                        iwantto_show_home_service= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_home_service"));
                        iwantto_show_application_form= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_application_form"));
                        iwantto_show_book_facility= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_book_facility"));
                        iwantto_show_smart_lock= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_smart_lock"));
            
                        iwantto_show_access_card= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_access_card"));
                        iwantto_show_in_out_records= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_in_out_records"));
                        iwantto_show_shared_files= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_shared_files"));
                        iwantto_show_wallet= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_wallet"));
                        iwantto_show_leaf_accounting= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_leaf_accounting"));
                        iwantto_show_nfc_check_in= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_nfc_check_in"));
                        iwantto_show_sunway_pals= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_sunway_pals"));
                        iwantto_show_pay_management_fee= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_pay_management_fee"));
                        iwantto_show_id_card= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_id_card"));
                        iwantto_show_cctv= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_cctv"));
                        iwantto_show_scanner= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_scanner"));
                        iwantto_show_my_booking_appointment= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_my_booking_appointment"));
                        iwantto_show_location_check_in= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_location_check_in"));
                    
                        iwantto_show_power_meter= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_power_meter"));
                        iwantto_show_wall= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_wall"));
                        iwantto_show_calendar= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_calendar"));
                        iwantto_show_add_friend= mCursor.getInt(mCursor.getColumnIndex("iwantto_show_add_friend"));

                        settings_show_upload_face_photo= mCursor.getInt(mCursor.getColumnIndex("settings_show_upload_face_photo"));

                        // The marker is set before the birthday image handling and the table
                        // probes. If a probe later throws, needcreate still triggers a rebuild,
                        // and the forced reload after it ignores this marker.
                        isSettingsLoaded = "true";
                        // A non-empty birthday image URL keeps a local copy named birthday.jpg in
                        // the profile photo folder. The file is deleted when a previous non-empty
                        // URL differs from the new one, and then fetched if absent. Example: old
                        // "a" and new "b" deletes and re-downloads the file, while an old empty
                        // URL leaves an existing file in place.
                        if (Settings.birthday_wish_image_url.length()>0){
                            File birthdayimage = new File(F.PROFILEPHOTO_FOLDER_PATH + "birthday.jpg"); 
                            if (oldbirthday_wish_image_url.length()>0 && !oldbirthday_wish_image_url.equals(Settings.birthday_wish_image_url)){
                                F.log("birthday_wish_image_url changed. deleting..");
                                birthdayimage.delete();
                            }
                            // The download runs asynchronously, so the file may not exist yet when
                            // this method returns.
                            if (!birthdayimage.exists()) LeafHttp.downloadFileAsync(context,Settings.birthday_wish_image_url,birthdayimage,null,null,null);
                        }
                    }
                }else needcreate = true;
                // Closed before the table probes. The check in finally covers paths where an
                // exception skips this line.
                mCursor.close();
                if (!needcreate) {
                    // make sure every table of the schema can be read
                    DB.DBSchema dbs = (DB.getInstance(context)).new DBSchema();
                    for (String mytablename : dbs.tables) {
                        // Each probe selects at most one row. A probe that throws lands in the
                        // catch and forces a rebuild, even though the settings row passed the
                        // version check.
                        Cursor mCursor2 = mydb.rawQuery("SELECT * FROM "+mytablename+" LIMIT 1");
                        mCursor2.close();
                    }
                }
                mydb.setTransactionSuccessful();
            }catch(Exception e){
                e.printStackTrace();
                // Any exception in the try, from the row read or from a table probe, marks the
                // database for rebuild. The printed stack trace is the only other record of it.
                needcreate = true;
            }finally{
                if (mCursor != null && !mCursor.isClosed()) mCursor.close();
                mydb.endTransaction();
            }    


            // Checked after the transaction using the field's current value, which a failed load
            // may have left over from an earlier successful one.
            if (force_allow_log_report == 1){
                F.log("Reload settings - force_allow_log_report enabled");
                F.initACRA(context, true);
            }
            // After rebuilding, the method calls itself with forcereload true so the new row is
            // read. That call runs the same checks and rebuilds again if they fail.
            if (needcreate) {
                F.log("Settings.initVariables() createOrModifyDatabase!");
                mydb.createOrModifyDatabase(context);
                initVariables(context, true);
            }
        }
    }


    /**
     * Logs out locally by emptying sessionid, so isLoggedIn turns false. It also resets userid and
     * the marker so the next initVariables call reloads from the table. All other fields keep
     * their values until then.
     */
    public static void clearVariables() {
        sessionid = "";
        userid = 0;
        isSettingsLoaded = null;
    }

    /**
     * Collects the entries of role_permissions[permission_string].main, passing each element's
     * string form to F.parseIntOrZero and adding the result. Example: role_permissions
     * {"visit":{"main":["3","7"]}} with "visit" yields two entries, one from "3" and one from "7".
     * An empty string yields an empty list. Unparsable JSON or a missing permission key or main
     * array prints the exception and returns whatever was added before it.
     */
    public static ArrayList<Integer> getIdGroupsWithRolePermission(String permission_string) {
        ArrayList<Integer> id_groups = new ArrayList<Integer>();
        if (role_permissions.length()>0){
            try{
                JSONObject role_permissions_obj = new JSONObject(role_permissions);
                JSONArray id_group_array = role_permissions_obj.getJSONObject(permission_string).getJSONArray("main");
                for(int i = 0; i < id_group_array.length(); i++) {
                    id_groups.add(F.parseIntOrZero(id_group_array.getString(i)));
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        F.log("getIdGroupsWithRolePermission() permission_string=" + permission_string + " ; id_groups=" + F.joinList(id_groups));
        return id_groups;
    }

    /**
     * Checks whether id_group appears in the permission's main array by comparing each element
     * with the decimal string of id_group, so for id_group 7 an element "7" matches. When
     * role_permissions parses and holds the permission, that answer is returned from inside the
     * try, even if it is false.
     */
    public static boolean hasRolePermission(String permission_string, int id_group) {
        boolean bRet = false;
        if (role_permissions.length()>0){
            try{
                JSONObject role_permissions_obj = new JSONObject(role_permissions);
                JSONArray id_group_array = role_permissions_obj.getJSONObject(permission_string).getJSONArray("main");
                
                if(id_group_array.length() > 0){
                    for(int i = 0; i < id_group_array.length(); i++) {
                        if(id_group_array.get(i).equals("" + id_group)) { 
                            bRet = true; 
                            break;
                        }
                    }
                }
                F.log("hasRolePermission() permission=" + permission_string + " ; id_group=" + id_group + " ? " + (bRet ? "YES" : "NO"));
                return bRet;

            }catch(Exception ex){
                ex.printStackTrace();
            }   
        }
        // Reached only when role_permissions is empty or parsing or lookup threw. Membership in
        // managedgroups then decides, using the same decimal-string form of id_group.
        F.log("hasRolePermission() permission=" + permission_string + " ; id_group=" + id_group + " ? fallback old method");
        return F.splitStringToArrayList(managedgroups).contains("" + id_group);//fallback old option        
    }
	
}
