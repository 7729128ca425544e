/*
 * Holds one group's settings record and converts it between three forms: a server JSON object, a
 * database row read through a Cursor, and SQL text for the groups table. fromJsonObject and the
 * Cursor constructor fill the public fields, and optional values that are absent keep the field
 * initializers. getInsertQuery and getUpdateQuery turn the same fields back into statement text
 * for a caller to run. The remaining methods read JSON-array text kept in some fields:
 * getIconTitle picks a localized title, two getters parse icon lists, and getAllIconsCacheString
 * folds group flags, global Settings values and icon data into one comparison string.
 */
package com.leaf.app.obj;

import android.content.Context;
import android.database.Cursor;

import com.leaf.app.database.DB;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain mutable record with public fields and no getters or setters. Any code holding an instance
 * can change a field, and the next getUpdateQuery or getInsertQuery call writes whatever the
 * fields hold at that moment.
 */
public class DbGroup {

	/**
	 * Row key: it is the first value of the insert, the WHERE value of the update and the first
	 * text of the icon-detail part of getAllIconsCacheString.
	 */
	public int groupid;
	public String groupname;
	public String groupdesc;
	/**
	 * JSON key "owneruid" and database column "owner1userid" both map to this one field.
	 */
	public int owneruserid;
	public String datecreated;
	public int issystemcreated;
	public String group_photo_md5;
	/**
	 * Not read by fromJsonObject, so it stays 0 on JSON-built objects. Both queries write it
	 * without quotes.
	 */
	public int group_photo_pending;
	public int iscp;
	public String requestedtojoin;
	/**
	 * Starts as "" but fromJsonObject requires "gtype", so a JSON-built object always overwrites
	 * this default.
	 */
	public String grouptype = "";
	public String group_developer = "";
	/**
	 * Member map keyed by the decimal text of each user's id_user, kept in insertion order.
	 * Neither constructor path fills it. Only addGroupUser adds entries, and neither query writes
	 * it.
	 */
	public LinkedHashMap<String, DbGroupUser> groupusers = new LinkedHashMap<String, DbGroupUser>();
	/**
	 * The three uid fields are stored and escaped as opaque text. Nothing here splits or parses
	 * them.
	 */
	public String private_uids;
	public String guardhouse_uids;
	public String managementoffice_uids;
	/**
	 * Only the Cursor constructor sets it. fromJsonObject leaves it null, yet both queries still
	 * pass it through DB.escapeSql.
	 */
	public String last_nfc_patrol_sync_date_time;
	public String news_list_display_format = "";
	public String notice_list_display_format = "";
	/**
	 * Maps to the JSON key and database column "feedback_list_display_format" (no "_old" suffix).
	 * The plural field has its own key and column.
	 */
	public String feedback_list_display_format_old = "";
	public String feedback_list_display_formats = "";
	public String feedback_list_select_newstype_first = "";
	/**
	 * JSON-array text. getExtraFeedbackListingIconsArray parses it, and getAllIconsCacheString
	 * also appends it raw.
	 */
	public String feedback_list_extra_icons = "";
	public String feedback_list_extra_filters = "";
	/**
	 * Only the Cursor constructor assigns it. fromJsonObject and both queries leave it unchanged.
	 */
	public String feedback_categories_api_cache = "";
	
	/**
	 * Integer switches, where getAllIconsCacheString treats exactly 1 as on. Each initializer is
	 * the value used when a JSON key or cursor column is missing, and fromJsonObject repeats the
	 * same fallback for all but two of these switches.
	 */
	public int write_news_enabled = 1;
	public int write_notice_enabled = 1;
	public int write_feedback_enabled = 1;
	public int wall_enabled = 1;
	public int member_invite_enabled = 0;
	/**
	 * Defaults to -1, a third state beside 0 and 1. getAllIconsCacheString compares it with 1, so
	 * -1 and 0 both count as off there.
	 */
	public int intercom_enabled = -1;
	public int panic_enabled = 1;
	public int pre_appointment_enabled = 1;
	public int season_pass_enabled = 1;
	public int visit_friend_enabled = 1;
	public int guestlist_enabled = 1;
	public int guestlist_event_pass_enabled = 0;
	public int guestlist_delivery_enabled = 0;
	public int home_service_enabled = 1;
	public int application_form_enabled = 1;
	public int access_card_enabled = 1;
	public int in_out_records_enabled = 1;
	public int shared_files_enabled = 1;
	public int vp_appointment_enabled = 1;
	public int inspection_appointment_enabled = 1;
	public int cctv_enabled = 1;
	public int book_facility_enabled = 1;
	public int smart_lock_enabled = 1;
	public int my_property_enabled = 1;
	public int my_booking_appointment_enabled = 1;
	public int location_check_in_enabled = 0;
	public int power_meter_enabled = 0;
	public int id_card_enabled = 1;
	public int scanner_enabled = 1;
	public int calendar_enabled = 1;
	public int sunway_pals_enabled = 1;
	public int member_list_enabled = 1;
	public int about_group_enabled = 1;
	public int nfc_check_in_enabled = 1;
	public int nfc_patrol_v2_enabled = 0;
	public int nfc_patrol_enable_end_route_option = 0;
	public int news_list_enabled = 1;
	public int feedback_list_enabled = 1;
	public int notice_list_enabled = 1;
	/**
	 * Appended raw into the cache string rather than compared with 1, so every distinct value
	 * changes the result.
	 */
	public int hide_bottom_icon_if_disabled = 0;
	public int memberlist_chat_without_friend = 0;
	/**
	 * Unlike most flags, fromJsonObject reads these two switches without an explicit fallback.
	 * optInt then gives 0, which matches these initializers.
	 */
	public int wallet_enabled = 0;
	public int map_enabled = 0;
	/**
	 * Title fields are kept as raw text, empty by default, and both queries write them escaped and
	 * quoted. getAllIconsCacheString uses only some of them.
	 */
	public String pre_appointment_icon_title = "";
	public String guestlist_delivery_title = "";
	public String season_pass_icon_title = "";
	public String id_card_icon_title = "";
	public String my_booking_appointment_icon_title = "";
	public String my_property_icon_title = "";
	public String intercom_icon_title = "";
	public String wall_icon_title = "";
	public String calendar_icon_title = "";
	public String news_icon_title = "";
	public String feedback_icon_title = "";
	public String notice_icon_title = "";
	public String write_feedback_icon_title = "";
	public String access_card_icon_title = "";
	public String guestlist_event_pass_title = "";
	/**
	 * JSON-array text parsed by getExtraProjectIconsArray. The "" default makes that method return
	 * an empty list without parsing.
	 */
	public String extra_project_icons = "";
	/**
	 * Never parsed here; getAllIconsCacheString starts its result with this raw text.
	 */
	public String all_icon_arrangement = "";
	
	/**
	 * Builds a group from a server JSON object. Any required key that is missing or of the wrong
	 * type makes a get call throw JSONException, and the method then returns null with no partial
	 * object, so callers must check for null. groupusers, group_photo_pending and
	 * last_nfc_patrol_sync_date_time are not read from JSON.
	 */
	public static DbGroup fromJsonObject(JSONObject jo) {
		try {
			DbGroup g = new DbGroup();
			
			// These get calls make gid, gname, gdesc, owneruid, date, issystemcreated, gmd5, iscp,
			// requestedtojoin, gtype and the three uid keys mandatory. group_developer on the next
			// line is the only optional key in this block.
			g.groupid = jo.getInt("gid");
			g.groupname = jo.getString("gname");
			g.groupdesc = jo.getString("gdesc");
			g.owneruserid = jo.getInt("owneruid");
			g.datecreated = jo.getString("date");
			g.issystemcreated = jo.getInt("issystemcreated");
			g.group_photo_md5 = jo.getString("gmd5");
			g.iscp = jo.getInt("iscp");
			g.requestedtojoin = jo.getString("requestedtojoin");
			g.grouptype = jo.getString("gtype");
			// optString with no fallback gives "" when the key is absent, so a missing developer
			// never triggers the null return.
			g.group_developer = jo.optString("group_developer");
			g.private_uids = jo.getString("privateuids");
			g.guardhouse_uids = jo.getString("guardhouseuids");
			g.managementoffice_uids = jo.getString("managementofficeuids");

			// From here every read is optional, and each fallback mirrors the field initializer.
			// For example, a payload without "intercom_enabled" yields -1, just like a freshly
			// constructed object.
			g.wall_enabled = jo.optInt("wall_enabled", 1);
			// The JSON key is "memberinvite", not the field name, so a server payload using
			// "member_invite_enabled" would be ignored and leave 0.
			g.member_invite_enabled = jo.optInt("memberinvite", 0);
			g.intercom_enabled = jo.optInt("intercom_enabled", -1);
			g.panic_enabled = jo.optInt("panic_enabled", 1);
			g.news_list_display_format = jo.optString("news_list_display_format", "");
			g.notice_list_display_format = jo.optString("notice_list_display_format", "");
			// Reads the singular JSON key into the "_old" field. The plural key on the next line
			// fills a separate field.
			g.feedback_list_display_format_old = jo.optString("feedback_list_display_format", "");
			g.feedback_list_display_formats = jo.optString("feedback_list_display_formats", "");
			g.feedback_list_select_newstype_first = jo.optString("feedback_list_select_newstype_first", "");
			g.feedback_list_extra_icons = jo.optString("feedback_list_extra_icons", "");
			g.feedback_list_extra_filters = jo.optString("feedback_list_extra_filters", "");
			
			g.write_feedback_enabled = jo.optInt("write_feedback_enabled", 1);
			g.write_news_enabled = jo.optInt("write_news_enabled", 1);
			g.write_notice_enabled = jo.optInt("write_notice_enabled", 1);
			g.pre_appointment_enabled = jo.optInt("pre_appointment_enabled", 1);
			g.season_pass_enabled = jo.optInt("season_pass_enabled", 1);
			g.visit_friend_enabled = jo.optInt("visit_friend_enabled", 1);
			g.guestlist_enabled = jo.optInt("guestlist_enabled", 1);
			g.guestlist_event_pass_enabled = jo.optInt("guestlist_event_pass_enabled", 0);
			g.guestlist_delivery_enabled = jo.optInt("guestlist_delivery_enabled", 0);
			g.home_service_enabled = jo.optInt("home_service_enabled", 1);
			g.application_form_enabled = jo.optInt("application_form_enabled", 1);
			g.access_card_enabled = jo.optInt("access_card_enabled", 1);
			g.in_out_records_enabled = jo.optInt("in_out_records_enabled", 1);
			g.shared_files_enabled = jo.optInt("shared_files_enabled", 1);
			g.vp_appointment_enabled = jo.optInt("vp_appointment_enabled", 1);
			g.inspection_appointment_enabled = jo.optInt("inspection_appointment_enabled", 1);
			g.cctv_enabled = jo.optInt("cctv_enabled", 1);
			g.book_facility_enabled = jo.optInt("book_facility_enabled", 1);
			g.smart_lock_enabled = jo.optInt("smart_lock_enabled", 1);
			g.my_property_enabled = jo.optInt("my_property_enabled", 1);
			g.my_booking_appointment_enabled = jo.optInt("my_booking_appointment_enabled", 1);
			g.location_check_in_enabled = jo.optInt("location_check_in_enabled", 0);
			g.power_meter_enabled = jo.optInt("power_meter_enabled", 0);
			g.id_card_enabled = jo.optInt("id_card_enabled", 1);
			g.scanner_enabled = jo.optInt("scanner_enabled", 1);
			g.calendar_enabled = jo.optInt("calendar_enabled", 1);
			g.sunway_pals_enabled = jo.optInt("sunway_pals_enabled", 1);
			g.member_list_enabled = jo.optInt("member_list_enabled", 1);
			g.about_group_enabled = jo.optInt("about_group_enabled", 1);
			g.nfc_check_in_enabled = jo.optInt("nfc_check_in_enabled", 1);
			g.nfc_patrol_v2_enabled = jo.optInt("nfc_patrol_v2_enabled", 0);
			g.nfc_patrol_enable_end_route_option = jo.optInt("nfc_patrol_enable_end_route_option", 0);
			g.memberlist_chat_without_friend = jo.optInt("memberlist_chat_without_friend", 0);
			
			// optInt without a fallback returns 0 for an absent or non-numeric value, the same as
			// these initializers.
			g.wallet_enabled = jo.optInt("wallet_enabled");
			g.map_enabled = jo.optInt("map_enabled");

			g.news_list_enabled = jo.optInt("news_list_enabled", 1);
			g.feedback_list_enabled = jo.optInt("feedback_list_enabled", 1);
			g.notice_list_enabled = jo.optInt("notice_list_enabled", 1);
			g.hide_bottom_icon_if_disabled = jo.optInt("hide_bottom_icon_if_disabled", 0);
			
			g.pre_appointment_icon_title = jo.optString("pre_appointment_icon_title", "");
			g.guestlist_delivery_title = jo.optString("guestlist_delivery_title", "");
			g.season_pass_icon_title = jo.optString("season_pass_icon_title", "");
			g.id_card_icon_title = jo.optString("id_card_icon_title", "");
			g.my_booking_appointment_icon_title = jo.optString("my_booking_appointment_icon_title", "");
			g.my_property_icon_title = jo.optString("my_property_icon_title", "");
			g.intercom_icon_title = jo.optString("intercom_icon_title", "");
			g.wall_icon_title = jo.optString("wall_icon_title", "");
			g.calendar_icon_title = jo.optString("calendar_icon_title", "");
			g.news_icon_title = jo.optString("news_icon_title", "");
			g.feedback_icon_title = jo.optString("feedback_icon_title", "");
			g.notice_icon_title = jo.optString("notice_icon_title", "");
			g.write_feedback_icon_title = jo.optString("write_feedback_icon_title", "");
			g.access_card_icon_title = jo.optString("access_card_icon_title", "");
			g.guestlist_event_pass_title = jo.optString("guestlist_event_pass_title", "");
			// optString without a fallback yields "" when the key is absent, which
			// getExtraProjectIconsArray treats as "no extra icons".
			g.extra_project_icons = jo.optString("extra_project_icons");
			g.all_icon_arrangement = jo.optString("all_icon_arrangement");
			
			return g;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Used by fromJsonObject. Every field keeps its initializer until assigned.
	 */
	public DbGroup() {

	}

	/**
	 * Copies one row from a cursor that the caller has already positioned; the cursor is not moved
	 * or closed here. Each column is read only if getColumnIndex finds it (it returns -1
	 * otherwise), so a query that selects a subset of columns leaves the other fields at their
	 * initializers.
	 */
	public DbGroup(Cursor c) {

		int index;

		// Pattern for every block below: look up the column by name, and assign only when the
		// index is non-negative. getString may return null for an SQL NULL, which then replaces a
		// "" initializer.
		index = c.getColumnIndex("groupid");
		if (index >= 0) {
			this.groupid = c.getInt(index);
		}

		index = c.getColumnIndex("groupname");
		if (index >= 0) {
			this.groupname = c.getString(index);
		}

		index = c.getColumnIndex("groupdesc");
		if (index >= 0) {
			this.groupdesc = c.getString(index);
		}

		// Column name is "owner1userid", matching the name used in both SQL builders, while the
		// field is owneruserid.
		index = c.getColumnIndex("owner1userid");
		if (index >= 0) {
			this.owneruserid = c.getInt(index);
		}

		index = c.getColumnIndex("datecreated");
		if (index >= 0) {
			this.datecreated = c.getString(index);
		}

		index = c.getColumnIndex("issystemcreated");
		if (index >= 0) {
			this.issystemcreated = c.getInt(index);
		}

		index = c.getColumnIndex("group_photo_md5");
		if (index >= 0) {
			this.group_photo_md5 = c.getString(index);
		}

		index = c.getColumnIndex("group_photo_pending");
		if (index >= 0) {
			this.group_photo_pending = c.getInt(index);
		}

		index = c.getColumnIndex("iscp");
		if (index >= 0) {
			this.iscp = c.getInt(index);
		}

		index = c.getColumnIndex("requestedtojoin");
		if (index >= 0) {
			this.requestedtojoin = c.getString(index);
		}
		
		index = c.getColumnIndex("grouptype");
		if (index >= 0) {
			this.grouptype = c.getString(index);
		}
		
		index = c.getColumnIndex("group_developer");
		if (index >= 0) {
			this.group_developer = c.getString(index);
		}

		index = c.getColumnIndex("private_uids");
		if (index >= 0) {
			this.private_uids = c.getString(index);
		}
		
		index = c.getColumnIndex("guardhouse_uids");
		if (index >= 0) {
			this.guardhouse_uids = c.getString(index);
		}
		
		index = c.getColumnIndex("managementoffice_uids");
		if (index >= 0) {
			this.managementoffice_uids = c.getString(index);
		}
		
		// The only source of this field; fromJsonObject never sets it.
		index = c.getColumnIndex("last_nfc_patrol_sync_date_time");
		if (index >= 0) {
			this.last_nfc_patrol_sync_date_time = c.getString(index);
		}
		
		index = c.getColumnIndex("wall_enabled");
		if (index >= 0) {
			this.wall_enabled = c.getInt(index);
		}
		index = c.getColumnIndex("member_invite_enabled");
		if (index >= 0) {
			this.member_invite_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("intercom_enabled");
		if (index >= 0) {
			this.intercom_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("panic_enabled");
		if (index >= 0) {
			this.panic_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("write_news_enabled");
		if (index >= 0) {
			this.write_news_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("write_feedback_enabled");
		if (index >= 0) {
			this.write_feedback_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("write_notice_enabled");
		if (index >= 0) {
			this.write_notice_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("panic_enabled");
		if (index >= 0) {
			this.panic_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("pre_appointment_enabled");
		if (index >= 0) {
			this.pre_appointment_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("season_pass_enabled");
		if (index >= 0) {
			this.season_pass_enabled = c.getInt(index);
		}
		
		
		index = c.getColumnIndex("visit_friend_enabled");
		if (index >= 0) {
			this.visit_friend_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("guestlist_enabled");
		if (index >= 0) {
			this.guestlist_enabled = c.getInt(index);
		}
		
		
		index = c.getColumnIndex("guestlist_event_pass_enabled");
		if (index >= 0) {
			this.guestlist_event_pass_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("guestlist_delivery_enabled");
		if (index >= 0) {
			this.guestlist_delivery_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("home_service_enabled");
		if (index >= 0) {
			this.home_service_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("application_form_enabled");
		if (index >= 0) {
			this.application_form_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("access_card_enabled");
		if (index >= 0) {
			this.access_card_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("in_out_records_enabled");
		if (index >= 0) {
			this.in_out_records_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("shared_files_enabled");
		if (index >= 0) {
			this.shared_files_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("vp_appointment_enabled");
		if (index >= 0) {
			this.vp_appointment_enabled = c.getInt(index);
		}

		index = c.getColumnIndex("inspection_appointment_enabled");
		if (index >= 0) {
			this.inspection_appointment_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("cctv_enabled");
		if (index >= 0) {
			this.cctv_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("book_facility_enabled");
		if (index >= 0) {
			this.book_facility_enabled = c.getInt(index);
		}

		index = c.getColumnIndex("smart_lock_enabled");
		if (index >= 0) {
			this.smart_lock_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("my_property_enabled");
		if (index >= 0) {
			this.my_property_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("my_booking_appointment_enabled");
		if (index >= 0) {
			this.my_booking_appointment_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("location_check_in_enabled");
		if (index >= 0) {
			this.location_check_in_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("power_meter_enabled");
		if (index >= 0) {
			this.power_meter_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("news_list_enabled");
		if (index >= 0) {
			this.news_list_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("feedback_list_enabled");
		if (index >= 0) {
			this.feedback_list_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("notice_list_enabled");
		if (index >= 0) {
			this.notice_list_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("hide_bottom_icon_if_disabled");
		if (index >= 0) {
			this.hide_bottom_icon_if_disabled = c.getInt(index);
		}
		index = c.getColumnIndex("memberlist_chat_without_friend");
		if (index >= 0) {
			this.memberlist_chat_without_friend = c.getInt(index);
		}
		
		index = c.getColumnIndex("wallet_enabled");
		if (index >= 0) {
			this.wallet_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("map_enabled");
		if (index >= 0) {
			this.map_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("news_list_display_format");
		if (index >= 0) {
			this.news_list_display_format = c.getString(index);
		}
		
		index = c.getColumnIndex("notice_list_display_format");
		if (index >= 0) {
			this.notice_list_display_format = c.getString(index);
		}
		
		// The singular column fills the "_old" field, the same mapping the queries use when
		// writing it back.
		index = c.getColumnIndex("feedback_list_display_format");
		if (index >= 0) {
			this.feedback_list_display_format_old = c.getString(index);
		}
		
		index = c.getColumnIndex("feedback_list_display_formats");
		if (index >= 0) {
			this.feedback_list_display_formats = c.getString(index);
		}
		
		index = c.getColumnIndex("feedback_list_select_newstype_first");
		if (index >= 0) {
			this.feedback_list_select_newstype_first = c.getString(index);
		}
		
		index = c.getColumnIndex("feedback_list_extra_icons");
		if (index >= 0) {
			this.feedback_list_extra_icons = c.getString(index);
		}
		
		index = c.getColumnIndex("feedback_list_extra_filters");
		if (index >= 0) {
			this.feedback_list_extra_filters = c.getString(index);
		}
		
		// Cursor-only field: the value read here is kept on the object but neither query includes
		// it.
		index = c.getColumnIndex("feedback_categories_api_cache");
		if (index >= 0) {
			this.feedback_categories_api_cache = c.getString(index);
		}
		
		index = c.getColumnIndex("id_card_enabled");
		if (index >= 0) {
			this.id_card_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("scanner_enabled");
		if (index >= 0) {
			this.scanner_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("calendar_enabled");
		if (index >= 0) {
			this.calendar_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("sunway_pals_enabled");
		if (index >= 0) {
			this.sunway_pals_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("member_list_enabled");
		if (index >= 0) {
			this.member_list_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("about_group_enabled");
		if (index >= 0) {
			this.about_group_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("nfc_check_in_enabled");
		if (index >= 0) {
			this.nfc_check_in_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("nfc_patrol_v2_enabled");
		if (index >= 0) {
			this.nfc_patrol_v2_enabled = c.getInt(index);
		}
		
		index = c.getColumnIndex("nfc_patrol_enable_end_route_option");
		if (index >= 0) {
			this.nfc_patrol_enable_end_route_option = c.getInt(index);
		}
		
		// Title columns are copied as stored text. Interpreting them, for example through
		// getIconTitle, is up to callers.
		index = c.getColumnIndex("pre_appointment_icon_title");
		if (index >= 0) {
			this.pre_appointment_icon_title = c.getString(index);
		}
		index = c.getColumnIndex("guestlist_delivery_title");
		if (index >= 0) {
			this.guestlist_delivery_title = c.getString(index);
		}
		index = c.getColumnIndex("season_pass_icon_title");
		if (index >= 0) {
			this.season_pass_icon_title = c.getString(index);
		}
		index = c.getColumnIndex("id_card_icon_title");
		if (index >= 0) {
			this.id_card_icon_title = c.getString(index);
		}
		index = c.getColumnIndex("my_booking_appointment_icon_title");
		if (index >= 0) {
			this.my_booking_appointment_icon_title = c.getString(index);
		}
		index = c.getColumnIndex("intercom_icon_title");
		if (index >= 0) {
			this.intercom_icon_title = c.getString(index);
		}
		index = c.getColumnIndex("wall_icon_title");
		if (index >= 0) {
			this.wall_icon_title = c.getString(index);
		}
		index = c.getColumnIndex("calendar_icon_title");
		if (index >= 0) {
			this.calendar_icon_title = c.getString(index);
		}
		index = c.getColumnIndex("news_icon_title");
		if (index >= 0) {
			this.news_icon_title = c.getString(index);
		}
		index = c.getColumnIndex("feedback_icon_title");
		if (index >= 0) {
			this.feedback_icon_title = c.getString(index);
		}
		index = c.getColumnIndex("notice_icon_title");
		if (index >= 0) {
			this.notice_icon_title = c.getString(index);
		}
		index = c.getColumnIndex("write_feedback_icon_title");
		if (index >= 0) {
			this.write_feedback_icon_title = c.getString(index);
		}
		index = c.getColumnIndex("access_card_icon_title");
		if (index >= 0) {
			this.access_card_icon_title = c.getString(index);
		}
		index = c.getColumnIndex("my_property_icon_title");
		if (index >= 0) {
			this.my_property_icon_title = c.getString(index);
		}
		index = c.getColumnIndex("guestlist_event_pass_title");
		if (index >= 0) {
			this.guestlist_event_pass_title = c.getString(index);
		}
		index = c.getColumnIndex("extra_project_icons");
		if (index >= 0) {
			this.extra_project_icons = c.getString(index);
		}
		index = c.getColumnIndex("all_icon_arrangement");
		if (index >= 0) {
			this.all_icon_arrangement = c.getString(index);
		}
	}

	/**
	 * Adds or replaces a member keyed by the decimal text of its id_user; for example id_user 57
	 * is stored under "57". A second user with the same id replaces the first, and the map keeps
	 * the original insertion position. The map is recreated if a caller has set it to null, but a
	 * null dgu would throw here.
	 */
	public void addGroupUser(DbGroupUser dgu) {

		if (this.groupusers == null) {
			this.groupusers = new LinkedHashMap<String, DbGroupUser>();
		}

		this.groupusers.put("" + dgu.id_user, dgu);

	}

	/**
	 * Builds, but does not run, an UPDATE that overwrites every listed column of the row whose
	 * groupid equals this object's groupid. For example groupid 42 ends the text with "WHERE
	 * groupid = 42". groupid itself is only the key and is not in the SET list.
	 */
	public String getUpdateQuery() {

		// Text values go through DB.escapeSql inside single quotes. Most numeric flags are also
		// quoted (for example wall_enabled 1 becomes '1'), while group_photo_pending and the WHERE
		// groupid are unquoted. Adding a field means adding both its column name and its value in
		// this one chain, keeping the comma before each next pair.
		String sql = "UPDATE groups SET " + "group_photo_pending = "
				+ group_photo_pending + ", " + "group_photo_md5 = '"
				+ DB.escapeSql(group_photo_md5) + "', " + "member_invite_enabled = '"
				+ member_invite_enabled  + "', " + "wall_enabled = '"
				+ wall_enabled  + "', " + "intercom_enabled = '"
				+ intercom_enabled  + "', " + "private_uids = '"
				+ DB.escapeSql(private_uids) + "', " + "guardhouse_uids = '"
				+ DB.escapeSql(guardhouse_uids) + "', " + "managementoffice_uids = '"
				+ DB.escapeSql(managementoffice_uids) + "', " + "last_nfc_patrol_sync_date_time = '"
				+ DB.escapeSql(last_nfc_patrol_sync_date_time) + "', " + "grouptype = '"
				+ DB.escapeSql(grouptype) + "', " + "groupname = '"
				+ DB.escapeSql(groupname) + "', " + "groupdesc = '"
				+ DB.escapeSql(groupdesc) + "', " + "owner1userid = '"
				+ owneruserid + "', " + "datecreated = '" + DB.escapeSql(datecreated) + "' , "
				+ "issystemcreated = '" + issystemcreated + "', " + "iscp = '"
				+ iscp + "', " + "requestedtojoin = '"
				+ DB.escapeSql(requestedtojoin) + "', " + "group_developer = '"
				+ DB.escapeSql(group_developer) + "', " + "panic_enabled = '"
				+ panic_enabled + "', " + "write_news_enabled = '"
				+ write_news_enabled + "', " + "write_feedback_enabled = '"
				+ write_feedback_enabled + "', " + "write_notice_enabled = '"
				+ write_notice_enabled + "', " + "pre_appointment_enabled = '"
				+ pre_appointment_enabled + "', " + "season_pass_enabled = '"
				+ season_pass_enabled + "', " + "visit_friend_enabled = '"
				+ visit_friend_enabled + "', " + "guestlist_enabled = '"
				+ guestlist_enabled + "', " + "guestlist_event_pass_enabled = '"
				+ guestlist_event_pass_enabled + "', " + "guestlist_delivery_enabled = '"
				+ guestlist_delivery_enabled + "', " + "home_service_enabled = '"
				+ home_service_enabled + "' , " + "application_form_enabled = '" 
				+ application_form_enabled + "' , " + "access_card_enabled = '"
				+ access_card_enabled + "' , " + "in_out_records_enabled = '"
				+ in_out_records_enabled + "' , " + "shared_files_enabled = '"
				+ shared_files_enabled + "' , " + "vp_appointment_enabled = '"
				+ vp_appointment_enabled + "' , " + "inspection_appointment_enabled = '"
				+ inspection_appointment_enabled + "' , " + "cctv_enabled = '"
				+ cctv_enabled + "' , " + "book_facility_enabled = '"
				+ book_facility_enabled + "' , " + "smart_lock_enabled = '"
				+ smart_lock_enabled + "' , " + "my_property_enabled = '"
				+ my_property_enabled + "' , " + "my_booking_appointment_enabled = '"
				+ my_booking_appointment_enabled + "', " + "location_check_in_enabled = '"
				+ location_check_in_enabled + "', " + "power_meter_enabled = '"
				+ power_meter_enabled + "', " + "news_list_enabled = '"
				+ news_list_enabled + "', " + "feedback_list_enabled = '"
				+ feedback_list_enabled + "', " + "notice_list_enabled = '"
				+ notice_list_enabled + "', " + "feedback_list_display_format = '"
				+ DB.escapeSql(feedback_list_display_format_old) + "', " + "feedback_list_display_formats = '"
				+ DB.escapeSql(feedback_list_display_formats) + "', " + "news_list_display_format = '"
				+ DB.escapeSql(news_list_display_format) + "', " + "notice_list_display_format = '"
				+ DB.escapeSql(notice_list_display_format) + "', " + "feedback_list_select_newstype_first = '"
				+ DB.escapeSql(feedback_list_select_newstype_first) + "', " + "feedback_list_extra_icons = '"
				+ DB.escapeSql(feedback_list_extra_icons) + "', " + "feedback_list_extra_filters = '"
				+ DB.escapeSql(feedback_list_extra_filters) + "', " + "id_card_enabled = '"
				+ id_card_enabled + "', " + "scanner_enabled = '"
				+ scanner_enabled + "', " + "calendar_enabled = '"
				+ calendar_enabled + "', " + "sunway_pals_enabled = '"
				+ sunway_pals_enabled + "', " + "member_list_enabled = '"
				+ member_list_enabled + "', " + "about_group_enabled = '"
				+ about_group_enabled + "', " + "nfc_check_in_enabled = '"
				+ nfc_check_in_enabled + "', " + "nfc_patrol_v2_enabled = '"
				+ nfc_patrol_v2_enabled + "', " + "nfc_patrol_enable_end_route_option = '"
				+ nfc_patrol_enable_end_route_option + "', " + "pre_appointment_icon_title = '"
				+ DB.escapeSql(pre_appointment_icon_title) + "', " + "guestlist_delivery_title = '"
				+ DB.escapeSql(guestlist_delivery_title) + "', " + "season_pass_icon_title = '"
				+ DB.escapeSql(season_pass_icon_title) + "', " + "id_card_icon_title = '"
				+ DB.escapeSql(id_card_icon_title) + "', " + "my_booking_appointment_icon_title = '"
				+ DB.escapeSql(my_booking_appointment_icon_title) + "', " + "my_property_icon_title = '"
				+ DB.escapeSql(my_property_icon_title) + "', " + "intercom_icon_title = '"
				+ DB.escapeSql(intercom_icon_title) + "', " + "wall_icon_title = '"
				+ DB.escapeSql(wall_icon_title) + "', " + "calendar_icon_title = '"
				+ DB.escapeSql(calendar_icon_title) + "', " + "news_icon_title = '"
				+ DB.escapeSql(news_icon_title) + "', " + "feedback_icon_title = '"
				+ DB.escapeSql(feedback_icon_title) + "', " + "notice_icon_title = '"
				+ DB.escapeSql(notice_icon_title) + "', " + "write_feedback_icon_title = '"
				+ DB.escapeSql(write_feedback_icon_title) + "', " + "access_card_icon_title = '"
				+ DB.escapeSql(access_card_icon_title) + "', " + "guestlist_event_pass_title = '"
				+ DB.escapeSql(guestlist_event_pass_title) + "', " + "hide_bottom_icon_if_disabled = '"
				+ hide_bottom_icon_if_disabled + "', " + "memberlist_chat_without_friend = '"
				+ memberlist_chat_without_friend + "', " + "extra_project_icons = '"
				+ DB.escapeSql(extra_project_icons) + "', " + "all_icon_arrangement = '"
				+ DB.escapeSql(all_icon_arrangement) + "', " + "wallet_enabled = '"
				+ wallet_enabled + "', " + "map_enabled = '"
				+ map_enabled + "' " + "WHERE groupid = "
				+ groupid;

		return sql;
	}

	/**
	 * Builds, but does not run, an INSERT of a full row keyed by groupid. The caller decides
	 * whether that id already exists; this method does not check.
	 */
	public String getInsertQuery() {

		// The column list and the VALUES list line up by position only, so a new column must go
		// into both at the same index or every later value shifts into the wrong column. Quoting
		// varies per value: for example write_news_enabled is unquoted while panic_enabled and
		// news_list_enabled are quoted, and all text fields are escaped and quoted.
		String sql = "INSERT INTO groups (groupid, grouptype, groupname, groupdesc, owner1userid, datecreated, issystemcreated, iscp, requestedtojoin, private_uids, guardhouse_uids, managementoffice_uids, last_nfc_patrol_sync_date_time, wall_enabled, member_invite_enabled, intercom_enabled, group_photo_pending, group_photo_md5, group_developer, panic_enabled, write_news_enabled, write_feedback_enabled, write_notice_enabled, pre_appointment_enabled, season_pass_enabled, visit_friend_enabled, guestlist_enabled, guestlist_event_pass_enabled, guestlist_delivery_enabled, home_service_enabled, application_form_enabled, access_card_enabled, in_out_records_enabled, shared_files_enabled, vp_appointment_enabled, inspection_appointment_enabled, cctv_enabled, book_facility_enabled, smart_lock_enabled, my_property_enabled, my_booking_appointment_enabled, location_check_in_enabled, power_meter_enabled, news_list_enabled, feedback_list_enabled, notice_list_enabled, feedback_list_display_format, feedback_list_display_formats, news_list_display_format, notice_list_display_format, feedback_list_select_newstype_first, feedback_list_extra_icons, feedback_list_extra_filters, id_card_enabled, scanner_enabled, calendar_enabled, sunway_pals_enabled, member_list_enabled, about_group_enabled, nfc_check_in_enabled, nfc_patrol_v2_enabled, nfc_patrol_enable_end_route_option, pre_appointment_icon_title, guestlist_delivery_title, season_pass_icon_title, id_card_icon_title, my_booking_appointment_icon_title, my_property_icon_title, intercom_icon_title, wall_icon_title, calendar_icon_title, news_icon_title, feedback_icon_title, notice_icon_title, write_feedback_icon_title, access_card_icon_title, guestlist_event_pass_title, hide_bottom_icon_if_disabled, memberlist_chat_without_friend, extra_project_icons, all_icon_arrangement, wallet_enabled, map_enabled) VALUES (" + groupid
				+ ", " + "'" + DB.escapeSql(grouptype) + "', " + "'"
				+ DB.escapeSql(groupname) + "', " + "'"
				+ DB.escapeSql(groupdesc) + "', " + owneruserid + ", " + "'"
				+ DB.escapeSql(datecreated) + "', " + issystemcreated + ", " + iscp + ", "
				+ "'" + DB.escapeSql(requestedtojoin) + "', " + "'"
				+ DB.escapeSql(private_uids) + "', " + "'" + DB.escapeSql(guardhouse_uids) + "', " 
				+ "'" + DB.escapeSql(managementoffice_uids) + "', " + "'"
				+ DB.escapeSql(last_nfc_patrol_sync_date_time) + "', " + "'"
				+ wall_enabled + "', " + "'"
				+ member_invite_enabled + "', " + "'"
				+ intercom_enabled + "', " + group_photo_pending 
				+ ", " + "'" + DB.escapeSql(group_photo_md5) + "', " + "'"
				+ DB.escapeSql(group_developer) + "', " + "'"
				+ panic_enabled + "', " 
				+ write_news_enabled + ", " + write_feedback_enabled + ", " 
				+ write_notice_enabled + ", " + pre_appointment_enabled + ", " 
				+ season_pass_enabled + ", " + visit_friend_enabled + ", " 
				+ guestlist_enabled + ", " + guestlist_event_pass_enabled + ", " 
				+ guestlist_delivery_enabled + ", " + home_service_enabled + ", " 
				+ application_form_enabled + ", " + access_card_enabled + ", " 
				+ in_out_records_enabled + ", " + shared_files_enabled + ", " 
				+ vp_appointment_enabled + ", " + inspection_appointment_enabled + ", " 
				+ cctv_enabled + ", " + book_facility_enabled + ", " + smart_lock_enabled + ", " 
				+ my_property_enabled + ", " + my_booking_appointment_enabled + ", " 
				+ location_check_in_enabled + ", " + power_meter_enabled + ", " 
				+ "'" + news_list_enabled + "', " + "'" +  feedback_list_enabled + "', "
				+ "'" + notice_list_enabled + "', "
				+ "'" + DB.escapeSql(feedback_list_display_format_old) + "', "
				+ "'" + DB.escapeSql(feedback_list_display_formats) + "', "
				+ "'" + DB.escapeSql(news_list_display_format) + "', "
				+ "'" + DB.escapeSql(notice_list_display_format) + "', "
				+ "'" + DB.escapeSql(feedback_list_select_newstype_first) + "', "
				+ "'" + DB.escapeSql(feedback_list_extra_icons) + "', "
				+ "'" + DB.escapeSql(feedback_list_extra_filters) + "', "
				+ id_card_enabled + ", " + scanner_enabled + ", " + calendar_enabled + ", " 
				+ sunway_pals_enabled + ", " + member_list_enabled + ", "
				+ "'" + about_group_enabled + "', " 
				+ "'" + nfc_check_in_enabled + "', " 
				+ "'" + nfc_patrol_v2_enabled + "', " 
				+ "'" + nfc_patrol_enable_end_route_option + "',"
				+ "'" + DB.escapeSql(pre_appointment_icon_title) + "', "
				+ "'" + DB.escapeSql(guestlist_delivery_title) + "', "
				+ "'" + DB.escapeSql(season_pass_icon_title) + "', "
				+ "'" + DB.escapeSql(id_card_icon_title) + "', "
				+ "'" + DB.escapeSql(my_booking_appointment_icon_title) + "', "
				+ "'" + DB.escapeSql(my_property_icon_title) + "', "
				+ "'" + DB.escapeSql(intercom_icon_title) + "', "
				+ "'" + DB.escapeSql(wall_icon_title) + "', "
				+ "'" + DB.escapeSql(calendar_icon_title) + "', "
				+ "'" + DB.escapeSql(news_icon_title) + "', "
				+ "'" + DB.escapeSql(feedback_icon_title) + "', "
				+ "'" + DB.escapeSql(notice_icon_title) + "', "
				+ "'" + DB.escapeSql(write_feedback_icon_title) + "', "
				+ "'" + DB.escapeSql(access_card_icon_title) + "', "
				+ "'" + DB.escapeSql(guestlist_event_pass_title) + "', "
				+ "'" + hide_bottom_icon_if_disabled + "', "
				+ "'" + memberlist_chat_without_friend + "', "
				+ "'" + DB.escapeSql(extra_project_icons) + "', " 
				+ "'" + DB.escapeSql(all_icon_arrangement) + "', " 
				+ wallet_enabled 
				+ ", " + map_enabled
				+ ")";

		return sql;
	}
	
	/**
	 * Picks the title for the app's current language from JSON-array text of objects with "langid"
	 * and "title". It returns the first entry whose title is non-empty and whose langid equals the
	 * R.string.languageid resource; otherwise it returns defaultTitle. For example, with the
	 * resource "en" and text [{"langid":"ms","title":"A"},{"langid":"en","title":"B"}], the result
	 * is "B".
	 */
	public static String getIconTitle(Context con, String JsonArrayString, String defaultTitle) {
		// Null or empty text skips parsing and goes straight to defaultTitle.
		if (JsonArrayString != null && JsonArrayString.length() > 0) {
			try {
				JSONArray ja = new JSONArray(JsonArrayString);
				for (int i=0; i<ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					String langid = jo.optString("langid");
					String title = jo.optString("title");
					// An entry with the right langid but an empty title is skipped, so a later
					// entry or the default can still win. The resource lookup is repeated on every
					// pass.
					if (title.length() != 0 && langid.equals(con.getString(R.string.languageid))) {
						return title;
					}
				}
			} catch (Exception e) {
				// Malformed text, or a non-object element met before any match, ends the loop
				// here, and the method falls back to defaultTitle instead of throwing.
				e.printStackTrace();
			}
		}
		return defaultTitle;
	}
	
	/**
	 * Parses extra_project_icons into item objects through IwanttoWebviewItem.fromJsonArray. With
	 * for_main_page_grids true, it also drops every write-feedback item whose
	 * app_write_feedback_enabled is not 1. It never returns null: an empty field or any exception
	 * yields the list as built so far, which is the initial empty list if parsing failed.
	 */
	public ArrayList<IwanttoWebviewItem> getExtraProjectIconsArray(Context con, boolean for_main_page_grids) {
		ArrayList<IwanttoWebviewItem> iwantto_web_view_items = new ArrayList<IwanttoWebviewItem>();
		try {
			// A null field throws here and is caught below, giving the same empty result as "".
			if (extra_project_icons.length() > 0) {
				JSONArray extra_project_array = new JSONArray(extra_project_icons);
				iwantto_web_view_items = IwanttoWebviewItem.fromJsonArray(con, extra_project_array);
				// Only main-page grids filter. Other callers get every parsed item, including
				// disabled write-feedback shortcuts.
				if (for_main_page_grids == true) {
					// Removals are collected first and applied after the loop, because removing
					// from an ArrayList inside its own for-each loop throws
					// ConcurrentModificationException.
					ArrayList<IwanttoWebviewItem> web_view_items_to_be_removed = new ArrayList<IwanttoWebviewItem>();
					for (IwanttoWebviewItem itwi : iwantto_web_view_items) {
						if (itwi.is_write_feedback_for_newstype != null && 
								itwi.is_write_feedback_for_newstype.length() > 0) {
							// Only items with a non-empty is_write_feedback_for_newstype are
							// tested. Other items stay regardless of app_write_feedback_enabled.
							if (itwi.app_write_feedback_enabled != 1) {
								web_view_items_to_be_removed.add(itwi);
							}
						}
					}
					// Each remove call drops one matching element from the result.
					if (web_view_items_to_be_removed.size() > 0) {
						for (IwanttoWebviewItem itwi_to_be_removed : web_view_items_to_be_removed) {
							iwantto_web_view_items.remove(itwi_to_be_removed);
						}
					}
				}
			}
		} catch (Exception e) {
			// A parse or conversion failure is logged and swallowed, so callers cannot tell a
			// broken field from an empty one.
			e.printStackTrace();
		}
		return iwantto_web_view_items;
	}
	
	/**
	 * Parses feedback_list_extra_icons through ExtraFeedbackListIcon.fromJsonArray. An empty field
	 * gives an empty list, and a failure (including a null field) is logged and also gives the
	 * empty initial list.
	 */
	public ArrayList<ExtraFeedbackListIcon> getExtraFeedbackListingIconsArray(Context con) {
		ArrayList<ExtraFeedbackListIcon> extra_feedback_list_icons_array = new ArrayList<ExtraFeedbackListIcon>();
		try {
			if (feedback_list_extra_icons.length() > 0) {
				JSONArray extra_feedback_array = new JSONArray(feedback_list_extra_icons);
				extra_feedback_list_icons_array = ExtraFeedbackListIcon.fromJsonArray(con, extra_feedback_array);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return extra_feedback_list_icons_array;
	}
	
	/**
	 * Folds everything that affects the icon layout into one string. If any input changes, such as
	 * a group flag, a Settings value, a title, the arrangement or an extra icon, the text changes,
	 * so comparing two results tells whether the icons need rebuilding. The string is only for
	 * comparison and is never parsed back.
	 */
	public String getAllIconsCacheString(Context con) {
		// Icon-detail part, started with the group id so that two groups with identical icons
		// still produce different strings.
		String icons = "" + groupid;
		
		// Uses the filtered main-page list, so a write-feedback item removed by
		// getExtraProjectIconsArray does not affect the string. Null parts are appended as the
		// text "null" by Java string concatenation.
		for (IwanttoWebviewItem itwi : getExtraProjectIconsArray(con, true)) {
			icons += ((itwi.titleJsonArray != null) ? itwi.titleJsonArray.toString() : "") +
			itwi.webview_url + itwi.icon_url + itwi.app_package_name;
		}
		
		// Each feedback-list icon adds its title array, news type and icon URL in that fixed
		// order.
		for (ExtraFeedbackListIcon itwi : getExtraFeedbackListingIconsArray(con)) {
			icons += ((itwi.titleJsonArray != null) ? itwi.titleJsonArray.toString() : "") +
					itwi.newstype + itwi.icon_url;
		}
		
		// The "" prefix makes a null all_icon_arrangement appear as "null" rather than failing.
		String result = "" + all_icon_arrangement;
		// Appended as its raw value rather than combined with a group flag, so only the global
		// setting affects this part.
		result += Settings.iwantto_show_smart_lock;
		// Each line like this joins a global Settings switch with the group's flag. The boolean
		// becomes "true" or "false" before the title is appended, so Settings 1, flag 1 and title
		// "X" add "trueX", while either switch off adds "falseX".
		result += (Settings.iwantto_show_my_property == 1 && my_property_enabled == 1) + my_property_icon_title;
		result += (Settings.iwantto_show_pre_appointment == 1 && pre_appointment_enabled == 1) + pre_appointment_icon_title;
		result += (Settings.iwantto_show_my_booking_appointment == 1 && my_booking_appointment_enabled == 1) + my_booking_appointment_icon_title;
		result += (Settings.iwantto_show_home_service == 1 && home_service_enabled == 1) + "";
		result += (Settings.iwantto_show_application_form == 1 && application_form_enabled == 1) + "";
		result += (Settings.iwantto_show_book_facility == 1 && book_facility_enabled == 1) + "";
		result += (Settings.iwantto_show_access_card == 1 && access_card_enabled == 1) + access_card_icon_title;
		result += (Settings.iwantto_show_in_out_records == 1 && in_out_records_enabled == 1) + "";
		result += (Settings.iwantto_show_shared_files == 1 && shared_files_enabled == 1) + "";
		result += (Settings.iwantto_show_id_card == 1 && id_card_enabled == 1) + id_card_icon_title;
		result += (Settings.iwantto_show_scanner == 1 && scanner_enabled == 1) + "";
		result += (Settings.iwantto_show_calendar == 1 && calendar_enabled == 1) + calendar_icon_title;
		result += (Settings.iwantto_show_cctv == 1 && cctv_enabled == 1) + "";
		result += (Settings.iwantto_show_nfc_check_in == 1 && nfc_check_in_enabled == 1) + "";
		// Raw integer, with no Settings check, so 0 adds "0" and 1 adds "1".
		result += nfc_patrol_v2_enabled;
		result += (Settings.iwantto_show_power_meter == 1 && power_meter_enabled == 1) + "";
		result += (Settings.iwantto_show_location_check_in == 1 && location_check_in_enabled == 1) + "";
		// Emergency depends on Settings.enable_emergency together with panic_enabled.
		result += (Settings.enable_emergency == 1 && panic_enabled == 1) + "";
		// Intercom and wall use only the group flag, with no global Settings switch.
		result += (intercom_enabled==1) + intercom_icon_title;
		result += (wall_enabled==1) + wall_icon_title;
		result += (write_feedback_enabled==1) + "";
		result += (about_group_enabled==1) + "";
		// Raw integer appended, so any value, not just 0 or 1, changes the string.
		result += hide_bottom_icon_if_disabled;
		
		// These four titles are appended unconditionally, whether or not their lists are enabled.
		result += news_icon_title + notice_icon_title + feedback_icon_title + write_feedback_icon_title;
		
		// The leading "" forces string concatenation of the three ints, so values 1, 1 and 0 add
		// "110" rather than a sum of 2.
		result += "" + news_list_enabled + feedback_list_enabled + notice_list_enabled;
		// Raw feedback-icon text is included as well as the parsed details in the icon-detail
		// part, so even text that fails to parse still changes the result.
		result += feedback_list_extra_icons;
		
		// the group id and extra icon details go last
		return result + icons;
	}

}
