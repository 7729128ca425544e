/*
 * Models one announcement or feedback item: it is loaded either from a database cursor row or from
 * a server JSON object, and written back as SQL text for the announcements table. The cursor
 * constructor reads a column only when the cursor has it and leaves field defaults for the rest.
 * It also queries the database for a user name and an unread chat count. The JSON constructor
 * reads required keys with get and optional ones with opt. getInsertQuery and getUpdateQuery
 * serialize the same public fields that the constructors fill, and the remaining methods turn
 * stored codes into localized display text, fill list templates, and soft-delete the row after
 * removing local attachment files.
 */
package com.leaf.app.obj;

import android.content.Context;
import android.database.Cursor;

import com.leaf.app.database.DB;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and set directly. The cursor constructor, the JSON constructor, getInsertQuery
 * and getUpdateQuery all work from the same field set, so a new column has to be handled in all
 * four places.
 */
public class DbAnnouncement {
    /**
     * These defaults matter because the cursor constructor only overwrites a field when its column
     * exists. chat_enabled, sent, notification_enabled and group_chat_user_options_popup_enabled
     * start at 1 and feedback_can_change_status starts at -99. is_feedback_module starts at -1,
     * which the cursor constructor replaces with a value derived from newstype.
     */
    public int announcementid, byuserid, togroupid, notice_touserid, is_pinned, is_sticky, chat_enabled = 1, group_chat_enabled, group_chat_user_options_popup_enabled = 1, read = 0, sent = 1, id_feedback_category, feedback_can_change_status = -99, feedback_rating, feedback_ask_resolved, unreadChatCountCache = 0, notification_enabled = 1, is_feedback_module = -1, deleted = 0, inner_webview_height;
    /**
     * feedback_ask_rating_if_status starts as "resolved", and the upload extension list starts as
     * a comma-separated list with spaces after some commas. date_Smart is derived from date by
     * F.convertToSmartDateTime and is never read directly from a source.
     */
    public String title, label = "", label_color = "", content, images_filename, pdf_filename, date, lastupdate, newstype, notice_tousername, feedback_status_translated, feedback_status_date, feedback_category_name, feedback_status, feedback_house_unitid, feedback_ticket_number = "", feedback_rating_comment = "", feedback_ask_rating_if_status = "resolved", feedback_summary = "", feedback_summary_filename = "", feedback_can_upload_summary_file_extension = "jpg,jpeg,gif,png,pdf, docx, doc, xls, xlsx", feedback_job_scope_title = "", feedback_job_scope_text = "", feedback_job_scope_button_text = "", feedback_job_scope_button_url = "", date_Smart, group_chat_with_role = "", group_chat_button_text = "", inner_webview_url = "", button_url = "", button_title = "", flexible_ui_items = "";
    /**
     * Only the cursor constructor fills user and group, and objects built from JSON leave them
     * null. getNewstype_translated checks group for null before using it.
     */
    public DbUser user;
    public DbGroup group;

    /**
     * Only the JSON constructor sets this, and it is true exactly when the server sends the
     * integer 1. It is not part of the insert or update SQL, so an object built from a cursor
     * always has false.
     */
    public boolean feedback_summary_required_if_completed = false;

    /**
     * The default of 48 stays when the cursor has no such column; the JSON constructor requires
     * the key.
     */
    public int feedback_auto_resolved_hours = 48;
    public String feedback_assigned_to_id_user = "";
    public String feedback_severity = "";
    public int feedback_can_change_severity = 0;
    /**
     * The cursor constructor computes this from feedback_due_date and feedback_status, while the
     * JSON constructor copies it from the server. Neither query builder writes it to the table.
     */
    public int feedback_is_overdue = 0;
    /**
     * Filled only from JSON. It is null rather than an empty array when the key is missing or
     * empty, and it is not stored in the table.
     */
    public String[] feedback_severity_available = null;

    /**
     * optString makes this "" rather than null when the server omits it.
     */
    public String list_icon_url = "";

    /**
     * These start null. The JSON path always sets them, using "" for absent keys, while the cursor
     * path sets them only when the column is present.
     */
    public String feedback_priority, feedback_due_date, feedback_asset_name, feedback_maintenance_plan_name;

    public int feedback_id_asset, feedback_id_maintenance_plan;

    /**
     * Maps category id to category name, kept in server order by LinkedHashMap. It is null rather
     * than empty when the server sends no choices, and it is never persisted.
     */
    public LinkedHashMap<String, String> feedback_categories_change;
    /**
     * Holds the allowed status codes from the server, or null when there are none. It comes only
     * from JSON and is not persisted.
     */
    public String[] feedback_status_available = null;
    /**
     * This field and the job accept and unassign texts below come only from JSON optInt or
     * optString, so they default to 0 and "" and are not written to the table.
     */
    public int feedback_can_mark_resolved = 0;
    public String feedback_can_accept_job_text = "", feedback_can_accept_job_arrival_mins = "", feedback_can_unassign_job_text = "";

    /**
     * -99 is kept when neither the column nor the key is present;
     * feedback_can_upload_summary_photo defaults to 0.
     */
    public int feedback_can_change_summary = -99, feedback_can_upload_summary_photo = 0;

    public int likecount;
    public ArrayList<Integer> like_id_user = new ArrayList<Integer>();

    /**
     * Leaves every field at its declared default; nothing is read from a source.
     */
    public DbAnnouncement() {
    }

    /**
     * Builds the object from the current cursor row, so the cursor must already be positioned on a
     * row. Each column is looked up by name and read only when present, which lets the same
     * constructor serve queries that select different column sets. It also hits the database
     * twice, for a user-name lookup and for the unread chat count, and the count is read without
     * opening a transaction of its own.
     */
    public DbAnnouncement(Context ctx, Cursor c) {
        // DbGroup and, further down, DbUser read their own columns from this same row.
        group = new DbGroup(c);
        int index = c.getColumnIndex("announcementid");
        if (index >= 0)
            announcementid = c.getInt(index);
        index = c.getColumnIndex("byuserid");
        if (index >= 0)
            byuserid = c.getInt(index);
        // An author id of -1 gets a placeholder user named "System" instead of reading user
        // columns. If the byuserid column is absent, the id stays 0 and DbUser(c) is used.
        if (byuserid == -1) {
            user = new DbUser();
            user.userid = -1;
            user.name = "System";
            user.email = "system@system";
        } else {
            user = new DbUser(c);
        }
        index = c.getColumnIndex("togroupid");
        if (index >= 0)
            togroupid = c.getInt(index);

        index = c.getColumnIndex("notice_touserid");
        if (index >= 0)
            notice_touserid = c.getInt(index);
        // Only a positive recipient id triggers the name lookup. Zero, which is the value when the
        // column is missing, gives an empty name.
        if (notice_touserid > 0) {
            notice_tousername = DB.getUserName(ctx, notice_touserid, false);
        } else {
            notice_tousername = "";
        }

        index = c.getColumnIndex("chat_enabled");
        if (index >= 0)
            chat_enabled = c.getInt(index);

        index = c.getColumnIndex("group_chat_enabled");
        if (index >= 0)
            group_chat_enabled = c.getInt(index);

        index = c.getColumnIndex("group_chat_user_options_popup_enabled");
        if (index >= 0)
            group_chat_user_options_popup_enabled = c.getInt(index);

        index = c.getColumnIndex("group_chat_with_role");
        if (index >= 0)
            group_chat_with_role = c.getString(index);

        index = c.getColumnIndex("group_chat_button_text");
        if (index >= 0)
            group_chat_button_text = c.getString(index);

        // On this path read keeps its 0 default when the column is absent, whereas the JSON path
        // treats an absent key as 1.
        index = c.getColumnIndex("read");
        if (index >= 0)
            read = c.getInt(index);

        index = c.getColumnIndex("sent");
        if (index >= 0)
            sent = c.getInt(index);

        // The label must be read before the title, because the title step below strips the label
        // prefix.
        index = c.getColumnIndex("label");
        if (index >= 0)
            label = c.getString(index);

        index = c.getColumnIndex("label_color");
        if (index >= 0)
            label_color = c.getString(index);

        index = c.getColumnIndex("title");
        if (index >= 0) {
            title = c.getString(index);
            // Removes the "[label] " prefix that getTitlePlusLabel adds, e.g. label "A" and title
            // "[A] Leak" leave "Leak". String.replace removes every occurrence, not only the
            // leading one, so "[A] x [A] y" becomes "x y".
            if (label.length() > 0 && title.startsWith("[" + label + "] "))
                title = title.replace("[" + label + "] ", "");
        }
        index = c.getColumnIndex("content");
        if (index >= 0)
            content = c.getString(index);
        // images_filename and pdf_filename hold the name lists that delete later splits in order
        // to remove local files.
        index = c.getColumnIndex("images_filename");
        if (index >= 0)
            images_filename = c.getString(index);
        index = c.getColumnIndex("pdf_filename");
        if (index >= 0)
            pdf_filename = c.getString(index);

        index = c.getColumnIndex("date");
        // date_Smart is computed only when the date column exists; otherwise it stays null.
        if (index >= 0) {
            date = c.getString(index);
            date_Smart = F.convertToSmartDateTime(ctx, date, true, true);
        }

        index = c.getColumnIndex("lastupdate");
        if (index >= 0)
            lastupdate = c.getString(index);
        index = c.getColumnIndex("newstype");
        if (index >= 0)
            newstype = c.getString(index);

        index = c.getColumnIndex("list_icon_url");
        if (index >= 0)
            list_icon_url = c.getString(index);

        // A value of -1, whether it is the field default or comes from the column itself, means
        // unknown and is resolved from newstype below. This step therefore depends on newstype
        // having been read above.
        index = c.getColumnIndex("is_feedback_module");
        if (index >= 0)
            is_feedback_module = c.getInt(index);
        if (is_feedback_module == -1) {
            // These five newstypes count as feedback-module items, e.g. "inspection" gives 1 and
            // "news" gives 0.
            if (newstype.equals("feedback") || newstype.equals("violation") || newstype.equals("inspection") || newstype.equals("complain") || newstype.equals("report_submission")) {
                is_feedback_module = 1;
            } else {
                is_feedback_module = 0;
            }
        }

        index = c.getColumnIndex("id_feedback_category");
        if (index >= 0)
            id_feedback_category = c.getInt(index);
        index = c.getColumnIndex("feedback_category_name");
        if (index >= 0)
            feedback_category_name = c.getString(index);
        // feedback_status is needed later for the overdue check, so it has to be read before
        // feedback_due_date.
        index = c.getColumnIndex("feedback_status");
        if (index >= 0)
            feedback_status = c.getString(index);
        index = c.getColumnIndex("feedback_status_translated");
        if (index >= 0)
            feedback_status_translated = c.getString(index);
        index = c.getColumnIndex("feedback_status_date");
        if (index >= 0)
            feedback_status_date = c.getString(index);
        index = c.getColumnIndex("feedback_can_change_status");
        if (index >= 0)
            feedback_can_change_status = c.getInt(index);
        index = c.getColumnIndex("feedback_house_unitid");
        if (index >= 0)
            feedback_house_unitid = c.getString(index);
        index = c.getColumnIndex("deleted");
        if (index > 0)
            deleted = c.getInt(index);

        index = c.getColumnIndex("feedback_ticket_number");
        if (index >= 0)
            feedback_ticket_number = c.getString(index);
        index = c.getColumnIndex("feedback_rating");
        if (index > 0)
            feedback_rating = c.getInt(index);
        index = c.getColumnIndex("feedback_rating_comment");
        if (index >= 0)
            feedback_rating_comment = c.getString(index);
        index = c.getColumnIndex("feedback_ask_resolved");
        if (index > 0)
            feedback_ask_resolved = c.getInt(index);
        index = c.getColumnIndex("feedback_ask_rating_if_status");
        if (index >= 0)
            feedback_ask_rating_if_status = c.getString(index);
        index = c.getColumnIndex("feedback_auto_resolved_hours");
        if (index > 0)
            feedback_auto_resolved_hours = c.getInt(index);
        index = c.getColumnIndex("feedback_summary");
        if (index >= 0)
            feedback_summary = c.getString(index);
        index = c.getColumnIndex("feedback_summary_filename");
        if (index >= 0)
            feedback_summary_filename = c.getString(index);
        index = c.getColumnIndex("feedback_can_change_summary");
        if (index >= 0)
            feedback_can_change_summary = c.getInt(index);
        index = c.getColumnIndex("feedback_can_upload_summary_photo");
        if (index >= 0)
            feedback_can_upload_summary_photo = c.getInt(index);
        index = c.getColumnIndex("feedback_can_upload_summary_file_extension");
        if (index >= 0)
            feedback_can_upload_summary_file_extension = c.getString(index);
        index = c.getColumnIndex("feedback_job_scope_title");
        if (index >= 0)
            feedback_job_scope_title = c.getString(index);
        index = c.getColumnIndex("feedback_job_scope_text");
        if (index >= 0)
            feedback_job_scope_text = c.getString(index);
        index = c.getColumnIndex("feedback_job_scope_button_text");
        if (index >= 0)
            feedback_job_scope_button_text = c.getString(index);
        index = c.getColumnIndex("feedback_job_scope_button_url");
        if (index >= 0)
            feedback_job_scope_button_url = c.getString(index);
        index = c.getColumnIndex("feedback_severity");
        if (index >= 0)
            feedback_severity = c.getString(index);
        index = c.getColumnIndex("feedback_can_change_severity");
        if (index >= 0)
            feedback_can_change_severity = c.getInt(index);
        index = c.getColumnIndex("feedback_priority");
        if (index >= 0)
            feedback_priority = c.getString(index);

        index = c.getColumnIndex("feedback_due_date");
        // Overdue is decided here from the clock rather than read from the row. An open item whose
        // due date converts to an epoch second earlier than now gets 1, and a later one gets 0.
        // For example, a due time 3600 seconds before now compares smaller and gives 1.
        if (index >= 0) {
            feedback_due_date = c.getString(index);
            // Only open items can be overdue
            if (feedback_status != null && !feedback_status.equals("completed") && !feedback_status.startsWith("completed") && !feedback_status.equals("resolved")) {
                // This is reached only for a non-null status that is not "resolved" and does not
                // start with "completed", so "completed_awaiting_confirmation" also skips it and
                // leaves feedback_is_overdue at its 0 default. An empty (pending) status counts as
                // open.
                long feedback_due_date_epoch_seconds = F.convertSqlDateToEpochSeconds(feedback_due_date);
                long current_epoch_seconds = F.getEpochSeconds();
                if (feedback_due_date_epoch_seconds < current_epoch_seconds)
                    feedback_is_overdue = 1;
                else
                    feedback_is_overdue = 0;
            }
        }

        index = c.getColumnIndex("feedback_id_asset");
        if (index >= 0)
            feedback_id_asset = c.getInt(index);
        index = c.getColumnIndex("feedback_asset_name");
        if (index >= 0)
            feedback_asset_name = c.getString(index);
        index = c.getColumnIndex("feedback_id_maintenance_plan");
        if (index >= 0)
            feedback_id_maintenance_plan = c.getInt(index);
        index = c.getColumnIndex("feedback_maintenance_plan_name");
        if (index >= 0)
            feedback_maintenance_plan_name = c.getString(index);

        index = c.getColumnIndex("is_sticky");
        if (index > 0)
            is_sticky = c.getInt(index);
        index = c.getColumnIndex("is_pinned");
        if (index > 0)
            is_pinned = c.getInt(index);
        index = c.getColumnIndex("notification_enabled");
        if (index > 0)
            notification_enabled = c.getInt(index);

        index = c.getColumnIndex("inner_webview_url");
        if (index > 0)
            inner_webview_url = c.getString(index);

        index = c.getColumnIndex("inner_webview_height");
        if (index > 0)
            inner_webview_height = c.getInt(index);

        index = c.getColumnIndex("button_url");
        if (index > 0)
            button_url = c.getString(index);

        index = c.getColumnIndex("button_title");
        if (index > 0)
            button_title = c.getString(index);

        index = c.getColumnIndex("flexible_ui_items");
        if (index > 0)
            flexible_ui_items = c.getString(index);

        index = c.getColumnIndex("feedback_assigned_to_id_user");
        if (index > 0)
            feedback_assigned_to_id_user = c.getString(index);

        // Caches the unread count once, without opening a transaction. The cache does not follow
        // later chat changes; getUnreadChatCount(ctx) runs a fresh query.
        unreadChatCountCache = getUnreadChatCount(ctx, false);

    }

    /**
     * Parses a server JSON object. Keys read with get are required: the first missing or mistyped
     * one throws, the catch below logs it, and every later field keeps its default, so a partly
     * filled object is still produced. isDependentTransaction is used only, negated, as the third
     * argument of the user-name lookup, and user, group and sent are never set here.
     */
    public DbAnnouncement(Context ctx, JSONObject json, boolean isDependentTransaction) {
        try {
            announcementid = json.getInt("announcementid");
            togroupid = json.getInt("togroupid");
            byuserid = json.getInt("byuserid");
            title = json.getString("title");
            label = json.getString("label");
            label_color = json.getString("label_color");
            // Applies the same label-prefix removal as the cursor path, so a title arriving as
            // "[A] Leak" with label "A" is stored as "Leak".
            if (label.length() > 0 && title.startsWith("[" + label + "] "))
                title = title.replace("[" + label + "] ", "");
            content = json.getString("content");
            images_filename = json.getString("images_filename");
            pdf_filename = json.getString("pdf_filename");
            date = json.getString("date");
            date_Smart = F.convertToSmartDateTime(ctx, date, true, true);

            lastupdate = json.getString("lastupdate");
            newstype = json.getString("newstype");

            notice_touserid = json.getInt("notice_touserid");
            if (notice_touserid > 0) {
                notice_tousername = DB.getUserName(ctx, notice_touserid, !isDependentTransaction);
            } else {
                notice_tousername = "";
            }

            chat_enabled = json.getInt("chat_enabled");
            group_chat_enabled = json.getInt("group_chat_enabled");
            // The explicit fallback matches the field declaration, so a server that omits this key
            // gives 1.
            group_chat_user_options_popup_enabled = json.optInt("group_chat_user_options_popup_enabled", 1);
            group_chat_with_role = json.optString("group_chat_with_role");
            group_chat_button_text = json.optString("group_chat_button_text");

            // An absent read flag counts as read (1) on this path, whereas the cursor path keeps
            // the field's 0 default.
            read = json.optInt("read", 1);
            notification_enabled = json.optInt("notification_enabled", 1);

            list_icon_url = json.optString("list_icon_url");

            // is_feedback_module is required from the server here, so the newstype-based fallback
            // of the cursor path never runs.
            is_feedback_module = json.getInt("is_feedback_module");
            id_feedback_category = json.getInt("id_feedback_category");
            feedback_category_name = json.getString("feedback_category_name");
            feedback_status = json.getString("feedback_status");
            feedback_status_translated = json.optString("feedback_status_translated");
            feedback_status_date = json.getString("feedback_status_date");
            // The -99 fallback matches the field default when the key is absent.
            feedback_can_change_status = json.optInt("feedback_can_change_status", -99);
            feedback_house_unitid = json.getString("feedback_house_unitid");
            feedback_ticket_number = json.getString("feedback_ticket_number");
            feedback_rating = json.getInt("feedback_rating");
            feedback_rating_comment = json.getString("feedback_rating_comment");
            feedback_ask_resolved = json.getInt("feedback_ask_resolved");
            feedback_ask_rating_if_status = json.getString("feedback_ask_rating_if_status");
            feedback_auto_resolved_hours = json.getInt("feedback_auto_resolved_hours");
            feedback_summary = json.optString("feedback_summary");

            // The key should hold a JSON array, and any other value gives "". The field keeps the array's JSON text, for example
            // ["a.jpg","b.pdf"], and that text is what gets stored in the table.
            JSONArray summary_filename_jArray = json.optJSONArray("feedback_summary_filename");
            feedback_summary_filename = summary_filename_jArray != null ? summary_filename_jArray.toString() : "";

            feedback_can_change_summary = json.optInt("feedback_can_change_summary", -99);
            // optInt without a fallback gives 0 when the key is absent.
            feedback_can_upload_summary_photo = json.optInt("feedback_can_upload_summary_photo");
            feedback_can_upload_summary_file_extension = json.optString("feedback_can_upload_summary_file_extension");

            feedback_job_scope_title = json.optString("feedback_job_scope_title");
            feedback_job_scope_text = json.optString("feedback_job_scope_text");
            feedback_job_scope_button_text = json.optString("feedback_job_scope_button_text");
            feedback_job_scope_button_url = json.optString("feedback_job_scope_button_url");

            feedback_severity = json.optString("feedback_severity");
            feedback_can_change_severity = json.optInt("feedback_can_change_severity");

            // The pinned, sticky, inner webview and button keys are all required. Losing any of
            // them ends parsing at that point, so every field after it keeps its default.
            is_pinned = json.getInt("is_pinned");
            is_sticky = json.getInt("is_sticky");

            inner_webview_url = json.getString("inner_webview_url");
            inner_webview_height = json.getInt("inner_webview_height");

            button_url = json.getString("button_url");
            button_title = json.getString("button_title");

            feedback_assigned_to_id_user = json.optString("feedback_assigned_to_id_user");

            flexible_ui_items = json.optString("flexible_ui_items");

            feedback_priority = json.optString("feedback_priority");
            // optString yields "" for a missing key, so these priority, due date, asset and plan
            // fields are non-null on this path.
            feedback_due_date = json.optString("feedback_due_date");
            feedback_id_asset = json.optInt("feedback_id_asset");
            feedback_asset_name = json.optString("feedback_asset_name");
            feedback_id_maintenance_plan = json.optInt("feedback_id_maintenance_plan");
            feedback_maintenance_plan_name = json.optString("feedback_maintenance_plan_name");

            // The server's overdue flag is taken as is, and no date comparison happens on this
            // path.
            feedback_is_overdue = json.optInt("feedback_is_overdue");

            feedback_can_accept_job_text = json.optString("feedback_can_accept_job_text");
            feedback_can_accept_job_arrival_mins = json.optString("feedback_can_accept_job_arrival_mins");
            feedback_can_unassign_job_text = json.optString("feedback_can_unassign_job_text");

            feedback_can_mark_resolved = json.optInt("feedback_can_mark_resolved");

            // Copies the array into a String[]. An absent, non-array or empty value leaves null,
            // so callers must test for null rather than for zero length.
            JSONArray available_status_jArray = json.optJSONArray("feedback_status_available");
            if (available_status_jArray != null && available_status_jArray.length() > 0) {
                feedback_status_available = new String[available_status_jArray.length()];
                for (int i = 0; i < available_status_jArray.length(); i++) {
                    feedback_status_available[i] = available_status_jArray.getString(i);
                }
            } else {
                feedback_status_available = null;
            }

            // Uses the same copy rule as the status list, here for the selectable severity values.
            JSONArray feedback_severity_available_jArray = json.optJSONArray("feedback_severity_available");
            if (feedback_severity_available_jArray != null && feedback_severity_available_jArray.length() > 0) {
                feedback_severity_available = new String[feedback_severity_available_jArray.length()];
                for (int i = 0; i < feedback_severity_available_jArray.length(); i++) {
                    feedback_severity_available[i] = feedback_severity_available_jArray.getString(i);
                }
            } else {
                feedback_severity_available = null;
            }

            // Any value other than the integer 1, including an absent key, gives false.
            feedback_summary_required_if_completed = json.optInt("feedback_summary_required_if_completed") == 1;

            // Each element must be an object with id_feedback_category and feedback_category_name,
            // and the id text becomes the key. A repeated id keeps its first position in the
            // LinkedHashMap but takes the later name, e.g. ids 7, 9, 7 with names A, B, C yield 7
            // to C and 9 to B in that order.
            JSONArray categories_change = json.optJSONArray("feedback_categories_change");
            if (categories_change != null && categories_change.length() > 0) {
                feedback_categories_change = new LinkedHashMap<String, String>();
                for (int i = 0; i < categories_change.length(); i++) {
                    JSONObject cat = categories_change.getJSONObject(i);
                    feedback_categories_change.put(cat.getString("id_feedback_category"), cat.getString("feedback_category_name"));
                }
            } else {
                feedback_categories_change = null;
            }

        } catch (JSONException e) {
            // Parsing stops at the first JSONException, and fields not yet reached keep their
            // defaults.
            e.printStackTrace();
        }
    }

    /**
     * One label and value row described by JSON. The title can be a plain string or a titles array
     * resolved through DbGroup.getIconTitle, and the content can likewise be plain text or a JSON
     * array. special_format can turn the content from an SQL date-time into display text.
     */
    public static class FlexibleUIItem {
        public String io, type, title, content, special_format;
        public JSONArray titles;
        public boolean auto_link = false;

        /**
         * Prefers a non-empty titles array, passed as JSON text to DbGroup.getIconTitle with "" as
         * the fallback. Otherwise it returns title, and "" when neither is set.
         */
        public String getTitle(Context ctx) {
            String t = "";
            if (titles != null && titles.length() > 0) {
                t = DbGroup.getIconTitle(ctx, titles.toString(), "");
            } else if (title.length() > 0) {
                t = title;
            }
            return t;
        }

        /**
         * Content starting with "[" is parsed as a JSON array and resolved the same way as titles,
         * and if that parse fails the result stays "". Other non-empty content is used as it is.
         */
        public String getContent(Context ctx) {
            String str = "";
            if (content != null && content.length() > 0) {
                if (content.startsWith("[")) {
                    try {
                        str = DbGroup.getIconTitle(ctx, new JSONArray(content).toString(), "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    str = content;
                }
            }
            // fromJsonArray sets special_format with optString, which gives "" when absent; that
            // matches none of the names below and leaves the text unchanged. When a name matches,
            // str is parsed as an SQL date-time and formatted with the shared F formatter. Any
            // exception is caught, so the unformatted text is returned.
            if (special_format != null) {
                try {
                    if (special_format.equals("nicedatetime")) {
                        str = F.dateformatter_nicedatetime.format(F.convertSqlDateTimeToDate(str));
                    } else if (special_format.equals("nicedatetime_withday")) {
                        str = F.dateformatter_nicedatetime_withday.format(F.convertSqlDateTimeToDate(str));
                    } else if (special_format.equals("nicedate")) {
                        str = F.dateformatter_nicedate.format(F.convertSqlDateTimeToDate(str));
                    } else if (special_format.equals("nicedate_withday")) {
                        str = F.dateformatter_nicedate_withday.format(F.convertSqlDateTimeToDate(str));
                    } else if (special_format.equals("nicedatetimesecond_withday")) {
                        str = F.dateformatter_nicedatetimesecond_withday.format(F.convertSqlDateTimeToDate(str));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return str;
        }

        /**
         * Returns an empty list, never null, for null or empty input. Items with neither a title
         * nor titles are skipped. An item missing io, type or content throws, is logged and is
         * dropped, while the other items are kept.
         */
        public static ArrayList<FlexibleUIItem> fromJsonArray(JSONArray jArr) {
            ArrayList<FlexibleUIItem> flexibleUIItems = new ArrayList<FlexibleUIItem>();
            if (jArr != null && jArr.length() > 0) {
                for (int i = 0; i < jArr.length(); i++) {
                    try {
                        JSONObject jItem = jArr.getJSONObject(i);
                        FlexibleUIItem item = new FlexibleUIItem();
                        item.io = jItem.getString("io");
                        item.type = jItem.getString("type");
                        item.titles = jItem.optJSONArray("titles");
                        item.title = jItem.optString("title");
                        // This check runs before content is read, so an untitled item is skipped
                        // even when it has no content key.
                        if (item.title.length() == 0 && (item.titles == null || item.titles.length() == 0))
                            continue;
                        item.content = jItem.getString("content");
                        item.special_format = jItem.optString("special_format");
                        // auto_link is true only for the integer 1.
                        item.auto_link = jItem.optInt("auto_link") == 1;
                        flexibleUIItems.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return flexibleUIItems;
        }
    }

    /**
     * Omits the removed suffix.
     */
    public String getFeedback_status_translated(Context ctx) {
        return getFeedback_status_translated(ctx, false);
    }

    /**
     * A non-empty server translation wins. Otherwise known status codes map to string resources
     * and an empty status means pending. Any other code has underscores turned into spaces before
     * LeafUtility.capitalizeAllWords, so "on_hold" becomes "on hold" first. A null status with no
     * translation gives "".
     */
    public String getFeedback_status_translated(Context ctx, boolean includeDeleted) {
        String str = "";
        if (feedback_status_translated != null && feedback_status_translated.length() > 0) {
            str = feedback_status_translated;
        } else if (feedback_status != null) {
            if (feedback_status.length() == 0) {
                str = ctx.getString(R.string.pending);
            } else if (feedback_status.equals("draft")) {
                str = ctx.getString(R.string.draft);
            } else if (feedback_status.equals("reminder")) {
                str = ctx.getString(R.string.reminder);
            } else if (feedback_status.equals("completed")) {
                str = ctx.getString(R.string.completed);
            } else if (feedback_status.equals("completed_awaiting_confirmation")) {
                str = ctx.getString(R.string.completed_awaiting_confirmation);
            } else if (feedback_status.equals("inprogress")) {
                str = ctx.getString(R.string.in_progress);
            } else if (feedback_status.equals("resolved")) {
                str = ctx.getString(R.string.resolved);
            } else {
                str = feedback_status.replace("_", " ");
                str = LeafUtility.capitalizeAllWords(str);
            }
        }
        // With includeDeleted, a soft-deleted item (deleted == 1) gets the removed text appended
        // in parentheses after a space. Any other deleted value adds nothing.
        return (includeDeleted ? str + (deleted == 1 ? " (" + ctx.getString(R.string.removed) + ")" : "") : str);
    }

    /**
     * Only "major" and "minor" map to resources; other severities, including "", pass through
     * F.capitalizeFirstChar.
     */
    public String getFeedback_severity_translated(Context ctx) {

        String str = "";
        if (feedback_severity.equals("major")) {
            str = ctx.getString(R.string.major);
        } else if (feedback_severity.equals("minor")) {
            str = ctx.getString(R.string.minor);
        } else {
            str = F.capitalizeFirstChar(feedback_severity);
        }
        return str;
    }


    public String getNewstype_translated(Context ctx) {
        return getNewstype_translated(ctx, null);
    }

    /**
     * notice, feedback and news use the group's custom icon title when one is set, with the
     * built-in string as the fallback. group is null for objects built from JSON, so those always
     * get the built-in string. The other listed types map to fixed resources.
     */
    public String getNewstype_translated(Context ctx, String default_text) {
        String str = "";
        if (newstype.equals("notice")) {
            if (group != null && group.notice_icon_title.length() > 0)
                str = DbGroup.getIconTitle(ctx, group.notice_icon_title, ctx.getString(R.string.personal_notice));
            else
                str = ctx.getString(R.string.personal_notice);
        } else if (newstype.equals("feedback")) {

            if (group != null && group.feedback_icon_title.length() > 0)
                str = DbGroup.getIconTitle(ctx, group.feedback_icon_title, ctx.getString(R.string.feedback));
            else
                str = ctx.getString(R.string.feedback);

        } else if (newstype.equals("violation")) {
            str = ctx.getString(R.string.violation);
        } else if (newstype.equals("complain")) {
            str = ctx.getString(R.string.tenant_complaint);
        } else if (newstype.equals("inspection")) {
            str = ctx.getString(R.string.inspection);
        } else if (newstype.equals("report_submission")) {
            str = ctx.getString(R.string.report_submission);
        } else if (newstype.equals("news")) {

            if (group != null && group.news_icon_title.length() > 0)
                str = DbGroup.getIconTitle(ctx, group.news_icon_title, ctx.getString(R.string.news));
            else
                str = ctx.getString(R.string.news);

        } else {
            // For an unlisted type, a supplied default_text wins. Otherwise a positive id from
            // F.getStringResourceIdByString is used, and failing that the code is humanized:
            // "work_order" becomes "work order" before F.capitalizeAllWords.
            if (default_text != null) {
                str = default_text;
            } else {
                int resId = F.getStringResourceIdByString(ctx, newstype);
                if (resId > 0)
                    str = ctx.getString(resId);
                else {
                    str = newstype.replace("_", " ");
                    str = F.capitalizeAllWords(str);
                }
            }

        }
        return str;
    }

    /**
     * Compares the priority case-insensitively, so "HIGH" and "high" both give "#ff0000". Medium
     * and low get their own colours, and anything else, including "", gets "#aaaaaa".
     */
    public String getFeedbackPriorityBackgroundColorRGB() {
        String color_rgb = "";
        if (feedback_priority.equalsIgnoreCase("high")) {
            color_rgb = "#ff0000";
        } else if (feedback_priority.equalsIgnoreCase("medium")) {
            color_rgb = "#fca311";
        } else if (feedback_priority.equalsIgnoreCase("low")) {
            color_rgb = "#d1c736";
        } else {
            color_rgb = "#aaaaaa";
        }
        return color_rgb;
    }

    /**
     * Opens and closes its own transaction around the count query.
     */
    public int getUnreadChatCount(Context ctx) {
        return getUnreadChatCount(ctx, true);
    }

    /**
     * Counts the rows of announcement_chats for this announcement whose read flag is 0. With
     * needTransaction false no transaction is begun or ended here, which is how the cursor
     * constructor calls it. endTransaction sits in finally so a failing query still closes the
     * transaction, but setTransactionSuccessful is skipped in that case.
     */
    public int getUnreadChatCount(Context ctx, boolean needTransaction) {
        DB db = DB.getInstance(ctx);
        int r = 0;
        try {
            if (needTransaction)
                db.beginTransaction(false);
            Cursor unreadc = db.rawQuery("SELECT COUNT(*) AS cnt FROM announcement_chats WHERE read = 0 AND announcementid = '" + announcementid + "'");
            unreadc.moveToFirst();
            // COUNT(*) returns one row even when nothing matches, giving 0; the getCount check
            // guards the read either way.
            if (unreadc.getCount() > 0) {
                r = unreadc.getInt(0);
            }
            unreadc.close();
            if (needTransaction)
                db.setTransactionSuccessful();
        } finally {
            if (needTransaction)
                db.endTransaction();
        }
        return r;
    }

    /**
     * Removes local attachment files and then marks the row deleted instead of removing it, so
     * undelete can bring the row back. The names come from images_filename and pdf_filename, split
     * by LeafUtility.splitStringToArrayList, and names whose file does not exist are skipped. Both
     * lists are resolved under F.ANNOUNCEMENTPHOTO_FOLDER_PATH.
     */
    public void delete(Context ctx) {
        if (images_filename != null && images_filename.length() > 0) {
            ArrayList<String> list = LeafUtility.splitStringToArrayList(images_filename);
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    File f = new File(F.ANNOUNCEMENTPHOTO_FOLDER_PATH + list.get(i));
                    if (f.exists()) {
                        F.log("Delete announcement photo " + f.getAbsolutePath());
                        f.delete();
                    }
                }
            }
        }
        if (pdf_filename != null && pdf_filename.length() > 0) {
            ArrayList<String> list = LeafUtility.splitStringToArrayList(pdf_filename);
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    File f = new File(F.ANNOUNCEMENTPHOTO_FOLDER_PATH + list.get(i));
                    if (f.exists()) {
                        F.log("Delete announcement pdf " + f.getAbsolutePath());
                        f.delete();
                    }
                }
            }
        }
        DB db = DB.getInstance(ctx);
        // Because of the deleted = 0 condition, a second call changes no row, yet the in-memory
        // flag is set to 1 either way.
        db.executeWithTransaction("UPDATE announcements SET deleted = 1 WHERE deleted = 0 AND announcementid = '" + announcementid + "'");
        deleted = 1;
    }

    /**
     * Clears the deleted flag in the table and in memory. Attachment files removed by delete are
     * not restored.
     */
    public void undelete(Context ctx) {
        DB db = DB.getInstance(ctx);
        db.executeWithTransaction("UPDATE announcements SET deleted = 0 WHERE deleted = 1 AND announcementid = '" + announcementid + "'");
        deleted = 0;
    }

    /**
     * Builds one REPLACE INTO statement: SQLite deletes any existing row that conflicts on a
     * unique key and inserts this one. The column list and the VALUES appends are matched by
     * position, so both must change together. String fields go through DB.escapeSql inside single
     * quotes, and several integers are quoted as well; SQLite stores those according to column
     * affinity.
     */
    public String getInsertQuery() {
        StringBuilder sqlsb = new StringBuilder();
        sqlsb.append("REPLACE INTO announcements (announcementid, byuserid, togroupid, title, label, label_color, content, images_filename, pdf_filename, date, lastupdate, read, sent, newstype, notice_touserid, chat_enabled, id_feedback_category, feedback_category_name, feedback_status, feedback_status_translated, feedback_status_date, feedback_can_change_status, feedback_house_unitid, feedback_ticket_number, feedback_rating, feedback_rating_comment,feedback_ask_resolved, feedback_ask_rating_if_status, feedback_auto_resolved_hours, feedback_summary, feedback_summary_filename, feedback_can_change_summary, feedback_can_upload_summary_photo, feedback_can_upload_summary_file_extension, feedback_job_scope_title, feedback_job_scope_text, feedback_job_scope_button_text, feedback_job_scope_button_url, group_chat_enabled, group_chat_user_options_popup_enabled, group_chat_with_role, group_chat_button_text, notification_enabled, is_pinned, is_sticky, inner_webview_url, inner_webview_height, list_icon_url, is_feedback_module, button_url, button_title, feedback_severity, feedback_can_change_severity, flexible_ui_items, feedback_assigned_to_id_user, feedback_priority, feedback_due_date, feedback_id_asset, feedback_asset_name, feedback_id_maintenance_plan, feedback_maintenance_plan_name");
        sqlsb.append(") VALUES (");
        sqlsb.append("" + announcementid);
        sqlsb.append(", " + byuserid);
        sqlsb.append(", " + togroupid);
        sqlsb.append(", '" + DB.escapeSql(title) + "'");
        sqlsb.append(", '" + DB.escapeSql(label) + "'");
        sqlsb.append(", '" + DB.escapeSql(label_color) + "'");
        sqlsb.append(", '" + DB.escapeSql(content) + "'");
        sqlsb.append(", '" + DB.escapeSql(images_filename) + "'");
        sqlsb.append(", '" + DB.escapeSql(pdf_filename) + "'");
        sqlsb.append(", '" + DB.escapeSql(date) + "'");
        sqlsb.append(", '" + DB.escapeSql(lastupdate) + "'");
        // read comes from the field, so a parsed server item without a read key is saved as read.
        sqlsb.append(", '" + read + "'");
        // sent is written as the literal 1 rather than from the field, so any row saved through
        // this statement counts as sent.
        sqlsb.append(", 1");
        sqlsb.append(", '" + DB.escapeSql(newstype) + "'");
        sqlsb.append(", " + notice_touserid);
        sqlsb.append(", " + chat_enabled);

        sqlsb.append(", " + id_feedback_category);
        sqlsb.append(", '" + DB.escapeSql(feedback_category_name) + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_status) + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_status_translated) + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_status_date) + "'");
        sqlsb.append(", '" + feedback_can_change_status + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_house_unitid) + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_ticket_number) + "'");
        sqlsb.append(", '" + feedback_rating + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_rating_comment) + "'");
        sqlsb.append(", '" + feedback_ask_resolved + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_ask_rating_if_status) + "'");
        sqlsb.append(", '" + feedback_auto_resolved_hours + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_summary) + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_summary_filename) + "'");
        sqlsb.append(", '" + feedback_can_change_summary + "'");
        sqlsb.append(", '" + feedback_can_upload_summary_photo + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_can_upload_summary_file_extension) + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_job_scope_title) + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_job_scope_text) + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_job_scope_button_text) + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_job_scope_button_url) + "'");
        sqlsb.append(", '" + group_chat_enabled + "'");
        sqlsb.append(", '" + group_chat_user_options_popup_enabled + "'");
        sqlsb.append(", '" + DB.escapeSql(group_chat_with_role) + "'");
        sqlsb.append(", '" + DB.escapeSql(group_chat_button_text) + "'");
        sqlsb.append(",'" + notification_enabled + "'");
        sqlsb.append(", '" + is_pinned + "'");
        sqlsb.append(", '" + is_sticky + "'");

        sqlsb.append(", '" + DB.escapeSql(inner_webview_url) + "'");
        sqlsb.append(", '" + inner_webview_height + "'");
        sqlsb.append(", '" + DB.escapeSql(list_icon_url) + "'");
        sqlsb.append(", '" + is_feedback_module + "'");
        sqlsb.append(", '" + DB.escapeSql(button_url) + "'");
        sqlsb.append(", '" + DB.escapeSql(button_title) + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_severity) + "'");
        sqlsb.append(", '" + feedback_can_change_severity + "'");
        sqlsb.append(", '" + DB.escapeSql(flexible_ui_items) + "'");

        sqlsb.append(", '" + DB.escapeSql(feedback_assigned_to_id_user) + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_priority) + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_due_date) + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_id_asset) + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_asset_name) + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_id_maintenance_plan) + "'");
        sqlsb.append(", '" + DB.escapeSql(feedback_maintenance_plan_name) + "'");

        sqlsb.append(")");
        return sqlsb.toString();
    }

    /**
     * Updates the row that has this announcementid from the current fields. It leaves read, sent
     * and deleted untouched, so the local read, sent and removed state survives an update.
     */
    public String getUpdateQuery() {
        StringBuilder sqlsb = new StringBuilder();
        sqlsb.append("UPDATE announcements SET byuserid = '" + byuserid + "'");
        sqlsb.append(", togroupid = '" + togroupid + "'");
        sqlsb.append(", title = '" + DB.escapeSql(title) + "'");
        sqlsb.append(", label = '" + DB.escapeSql(label) + "'");
        sqlsb.append(", label_color = '" + DB.escapeSql(label_color) + "'");
        sqlsb.append(", content = '" + DB.escapeSql(content) + "'");
        sqlsb.append(", images_filename = '" + DB.escapeSql(images_filename) + "'");
        sqlsb.append(", pdf_filename = '" + DB.escapeSql(pdf_filename) + "'");
        sqlsb.append(", date = '" + DB.escapeSql(date) + "'");
        sqlsb.append(", lastupdate = '" + DB.escapeSql(lastupdate) + "'");
        sqlsb.append(", newstype = '" + DB.escapeSql(newstype) + "'");
        sqlsb.append(", notice_touserid = '" + notice_touserid + "'");
        sqlsb.append(", chat_enabled = '" + chat_enabled + "'");

        sqlsb.append(", id_feedback_category = '" + id_feedback_category + "'");
        sqlsb.append(", feedback_category_name = '" + DB.escapeSql(feedback_category_name) + "'");
        sqlsb.append(", feedback_status = '" + DB.escapeSql(feedback_status) + "'");
        sqlsb.append(", feedback_status_translated = '" + DB.escapeSql(feedback_status_translated) + "'");
        sqlsb.append(", feedback_status_date = '" + DB.escapeSql(feedback_status_date) + "'");
        sqlsb.append(",feedback_can_change_status = '" + feedback_can_change_status + "'");

        sqlsb.append(", feedback_house_unitid = '" + DB.escapeSql(feedback_house_unitid) + "'");
        sqlsb.append(", feedback_ticket_number = '" + DB.escapeSql(feedback_ticket_number) + "'");
        sqlsb.append(", feedback_rating = '" + feedback_rating + "'");
        sqlsb.append(", feedback_rating_comment = '" + DB.escapeSql(feedback_rating_comment) + "'");
        sqlsb.append(", feedback_ask_resolved = '" + feedback_ask_resolved + "'");
        sqlsb.append(", feedback_ask_rating_if_status = '" + DB.escapeSql(feedback_ask_rating_if_status) + "'");
        sqlsb.append(", feedback_auto_resolved_hours = '" + feedback_auto_resolved_hours + "'");
        sqlsb.append(", feedback_summary = '" + DB.escapeSql(feedback_summary) + "'");
        sqlsb.append(", feedback_summary_filename = '" + DB.escapeSql(feedback_summary_filename) + "'");
        sqlsb.append(", feedback_can_change_summary = '" + feedback_can_change_summary + "'");
        sqlsb.append(", feedback_can_upload_summary_photo = '" + feedback_can_upload_summary_photo + "'");
        sqlsb.append(", feedback_can_upload_summary_file_extension = '" + DB.escapeSql(feedback_can_upload_summary_file_extension) + "'");
        sqlsb.append(", feedback_job_scope_title = '" + DB.escapeSql(feedback_job_scope_title) + "'");
        sqlsb.append(", feedback_job_scope_text = '" + DB.escapeSql(feedback_job_scope_text) + "'");
        sqlsb.append(", feedback_job_scope_button_text = '" + DB.escapeSql(feedback_job_scope_button_text) + "'");
        sqlsb.append(", feedback_job_scope_button_url = '" + DB.escapeSql(feedback_job_scope_button_url) + "'");
        sqlsb.append(", group_chat_enabled = '" + group_chat_enabled + "'");

        sqlsb.append(", group_chat_user_options_popup_enabled = '" + group_chat_user_options_popup_enabled + "'");
        sqlsb.append(", group_chat_with_role = '" + DB.escapeSql(group_chat_with_role) + "'");
        sqlsb.append(", group_chat_button_text = '" + DB.escapeSql(group_chat_button_text) + "'");

        sqlsb.append(",  notification_enabled = '" + notification_enabled + "'");
        sqlsb.append(", is_pinned = '" + is_pinned + "'");
        sqlsb.append(", is_sticky = '" + is_sticky + "'");

        sqlsb.append(", inner_webview_url = '" + DB.escapeSql(inner_webview_url) + "'");
        sqlsb.append(", inner_webview_height = '" + inner_webview_height + "'");
        sqlsb.append(", list_icon_url = '" + DB.escapeSql(list_icon_url) + "'");
        sqlsb.append(", is_feedback_module = '" + is_feedback_module + "'");

        sqlsb.append(", button_url = '" + DB.escapeSql(button_url) + "'");
        sqlsb.append(", button_title = '" + DB.escapeSql(button_title) + "'");
        sqlsb.append(", feedback_severity = '" + DB.escapeSql(feedback_severity) + "'");
        sqlsb.append(", feedback_can_change_severity = '" + feedback_can_change_severity + "'");
        sqlsb.append(", flexible_ui_items = '" + DB.escapeSql(flexible_ui_items) + "'");

        sqlsb.append(", feedback_assigned_to_id_user = '" + DB.escapeSql(feedback_assigned_to_id_user) + "'");
        sqlsb.append(", feedback_priority = '" + DB.escapeSql(feedback_priority) + "'");
        sqlsb.append(", feedback_due_date = '" + DB.escapeSql(feedback_due_date) + "'");
        sqlsb.append(", feedback_id_asset = '" + DB.escapeSql(feedback_id_asset) + "'");
        sqlsb.append(", feedback_asset_name = '" + DB.escapeSql(feedback_asset_name) + "'");
        sqlsb.append(", feedback_id_maintenance_plan = '" + DB.escapeSql(feedback_id_maintenance_plan) + "'");
        sqlsb.append(", feedback_maintenance_plan_name = '" + DB.escapeSql(feedback_maintenance_plan_name) + "'");
        // An id that matches no row makes this statement change nothing; unlike getInsertQuery it
        // never creates a row.
        sqlsb.append(" WHERE announcementid = '" + announcementid + "'");
        return sqlsb.toString();
    }

    /**
     * A draft (sent == 0) gets a bracketed draft marker, and the label is put in front in brackets
     * followed by a space. For example, label "A", title "Leak", unsent gives "[A] [Draft] Leak".
     */
    public String getTitlePlusLabel(Context ctx) {
        String consolidated_title = (sent == 0 ? "[" + ctx.getString(R.string.draft) + "] " : "") + title;
        // A null or empty label adds no prefix, so only the draft marker can appear in front of
        // the title.
        if (label != null && label.length() > 0) {
            consolidated_title = "[" + label + "] " + consolidated_title;
        }
        return consolidated_title;
    }


    /**
     * Fills up to six list templates from list_view_format, one display line per index; entries
     * past the sixth are processed but discarded. The %name% placeholders in each template are
     * replaced with this item's values. The result always has six slots, with null where a
     * template is missing or its processing threw.
     */
    public String[] getCustomDisplayLines(Context ctx, JSONArray list_view_format) {
        String display1 = null, display2 = null, display3 = null, display4 = null, display5 = null, display6 = null;
        if (list_view_format != null && list_view_format.length() > 0) {
            for (int i = 0; i < list_view_format.length(); i++) {
                try {
                    String text = list_view_format.getString(i);
                    // The date and time strings are built only when the template asks for them.
                    // Otherwise they stay "" and are never used, because the placeholder is
                    // absent.
                    String nicedate_formatted = text.contains("%nicedate%") ? F.convertSqlDateTimeToDateString(ctx, date) : "";
                    String time_formatted = text.contains("%time%") ? F.convertSqlDateTimeToTimeString(ctx, date) : "";
                    // String.replace throws on a null replacement, so a null field such as
                    // feedback_priority aborts the whole line, and the catch leaves that display
                    // slot null. The title here includes the label and draft marker from
                    // getTitlePlusLabel. The status text includes the removed suffix for
                    // soft-deleted items.
                    text = text.replace("%title%", getTitlePlusLabel(ctx))
                            .replace("%feedback_ticket_number%", feedback_ticket_number)
                            .replace("%feedback_house_unitid%", feedback_house_unitid)
                            .replace("%feedback_priority%", feedback_priority)
                            .replace("%priority_translated%", ctx.getString(R.string.priority))
                            .replace("%feedback_due_date%", feedback_due_date)
                            .replace("%feedback_overdue%", feedback_is_overdue == 1 ? ctx.getString(R.string.overdue) : "")
                            .replace("%feedback_overdue_braces%", feedback_is_overdue == 1 ? " (" + ctx.getString(R.string.overdue) + ")" : "")

                            .replace("%feedback_asset_name%", feedback_asset_name)
                            .replace("%feedback_maintenance_plan_name%", feedback_maintenance_plan_name)
                            .replace("%feedback_category_name%", feedback_category_name)
                            .replace("%feedback_status_translated%", getFeedback_status_translated(ctx, true));
                    // The labelled variant puts the R.string.status text and ": " in front of the
                    // same translated status.
                    text = text.replace("%feedback_status_translated_include_label%", ctx.getString(R.string.status) + ": " + getFeedback_status_translated(ctx, true));
                    // %nicedate% and %time% use the values computed above, and %smartdate% uses
                    // date_Smart. %group_name% falls back to "" when there is no group or no group
                    // name.
                    text = text.replace("%feedback_severity%", getFeedback_severity_translated(ctx))
                            .replace("%label%", label)
                            .replace("%newstype%", newstype)
                            .replace("%announcementid%", announcementid + "")
                            .replace("%images_filename%", images_filename)
                            .replace("%date%", date)
                            .replace("%nicedate%", nicedate_formatted)
                            .replace("%time%", time_formatted)
                            .replace("%smartdate%", date_Smart)
                            .replace("%group_name%", group != null && group.groupname != null ? group.groupname : "");
                    // Index 0 fills display1, and so on up to index 5, which fills display6.
                    if (i == 0)
                        display1 = text;
                    else if (i == 1)
                        display2 = text;
                    else if (i == 2)
                        display3 = text;
                    else if (i == 3)
                        display4 = text;
                    else if (i == 4)
                        display5 = text;
                    else if (i == 5)
                        display6 = text;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Always six elements, in template order, with null for unused slots.
        return new String[]{display1, display2, display3, display4, display5, display6};
    }


}
