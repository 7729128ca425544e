/*
 * Routes incoming push messages to their effects: local notifications, refresh flags on list
 * screens, async server calls and background jobs. Repeats are dropped in one of two ways. Keyed
 * pushes go through isPushHandled, which stores a unique key per message in the received_push
 * table for seven days. Frequent refresh pushes use a static per-type timestamp that ignores
 * repeats within a few seconds. Incoming calls pass from receivedSipCallFromFcm through
 * receivedSipCall to parseCallAttributesAndLaunchSipIn, falling back to sip/check.php when
 * attributes are missing. Panic events pass from receivedPanicFromFcm to receivedPanic, with at
 * most one server lookup through getEventDetailsFromAPI. Outgoing pushes go through pushTo, which
 * forwards to a class found by name at runtime.
 */
package com.leaf.app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.leaf.app.database.DB;
import com.leaf.app.iwantto.MyBookingAndAppointmentActivity;
import com.leaf.app.iwantto.appointment.PreAppointmentActionActivity;
import com.leaf.app.iwantto.house.HouseAppointmentsActivity;
import com.leaf.app.iwantto.seasonpass.SeasonPassListActivity;
import com.leaf.app.obj.FacilityBooking;
import com.leaf.app.service.GetLocationService;
import com.leaf.app.service.SyncService;
import com.leaf.app.sip.SIPInActivity;
import com.leaf.app.sip.SIPOutActivity;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the throttle timestamps below live as long as the process and start
 * again from zero when it restarts.
 */
public class PushManager {
	
	/**
	 * Message-type strings. Several are also used as prefixes of the keys passed to isPushHandled
	 * and of notification ids, so changing a value changes which stored keys and shown
	 * notifications match.
	 */
	public class PushKey {
		public static final String XmppHello = "hello";
		public static final String Chat = "chat";
		public static final String Panic = "panic";
		public static final String EmergencyChat = "emergency_chat";
		public static final String Announcement = "announcement";
		public static final String AnnouncementChat = "announcement_chat";
		public static final String CalendarEvent = "calendar-event";
		public static final String AppointmentRequest = "appointment";
		public static final String StoreReview = "review";
		public static final String Friend = "friend";
		public static final String SipCall = "sipcall";
		public static final String SipResponse = "sipresp";
		public static final String GetLocation = "getlocation";
		public static final String LeafPoints = "leafpoints";
		public static final String TestPushResponse = "test-push";
		public static final String LogCat = "logcat";
		public static final String SyncGroup_Deprecated = "syncgroup";
		public static final String SyncGroup = "syncgroup2";
		public static final String SyncBeacon = "syncbeacon";
		public static final String ShareEmergencyEvent = "share-event";
		public static final String NearbyPanic = "nearby-panic";
		public static final String AppointmentChange = "appointment_change";
		public static final String GuestListReach = "guestlist_reach";
		public static final String GuestListInvite = "guestlist_invite";
		public static final String GuestListCancel = "guestlist_cancel";
		public static final String AccessCardUse = "access_card_use";
		public static final String VisitorIn = "visitor_in";
		public static final String VisitorOut = "visitor_out";
		public static final String SeasonPassStatus = "season_pass_status";
		public static final String SeasonPassRequest = "season_pass_request";
		public static final String SeasonPassBarcode = "season_pass_barcode";
		public static final String BillingNotify = "billing_notify";
		public static final String FeedbackUpdate = "feedback_update";
		public static final String NewAccessCard = "new_access_card";
		public static final String RefreshSmartLock = "refresh_smartlock";
		public static final String NoeticAppointmentUpdate = "noetic_appointment_update";
		public static final String DigitalFormSubmissionUpdate = "digital_form_update";
		public static final String HomeServiceRequestUpdate = "home_service_request_update";
		public static final String ConfirmedFacilityBooking = "confirmed_facility_booking";
		public static final String InternalWebUrl = "internal_web_url";
		public static final String AppNewVersionUpdate = "app_new_version_update";
		public static final String RefreshFacilityBooking = "refresh_facility_booking";
		public static final String OpenApp = "open_app";
	}

	/**
	 * Returns true when uniquekey was already recorded. With addToDb it also records a new key, so
	 * the first call for a key returns false and later calls return true. With addToDb false it is
	 * a pure lookup, as used for the siphangup keys. The lookup, insert and purge run in one
	 * transaction that is marked successful only after all of them have run.
	 */
	public static boolean isPushHandled(Context ctx, String uniquekey, boolean addToDb) {
		boolean result = false;
		DB db = DB.getInstance(ctx);
		try{
			db.beginTransaction();
			String sql = "SELECT * FROM received_push WHERE uniquekey = '" +  DB.escapeSql(uniquekey) + "'";
			Cursor cursor = db.rawQuery(sql);
			// Any number of matching rows counts as handled; only presence matters.
			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
			if (!result && addToDb) {
				db.execute("INSERT INTO received_push (uniquekey, date) VALUES ('" + DB.escapeSql(uniquekey) + "', '" + LeafUtility.getSqlDateTimeString() + "')");
			}
			// The purge runs on every call, whether or not the key was new. This keeps about a
			// week of keys, so the same key arriving after that is treated as new again.
			db.execute("DELETE FROM received_push WHERE date < datetime('now', '-7 days');");
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
		return result;
	}
	
	public static void receivedLogCat(Context ctx, String randomid) {
	}

	/**
	 * Copies the string map into the JSON shape that parseCallAttributesAndLaunchSipIn reads,
	 * filling defaults for the flags so they are always present. For example, data with cid "42",
	 * web "1" and video "0" yields the guard, group and visitor fields but no video URLs. Any
	 * exception still reaches receivedSipCall, with null attributes, which makes it fall back to
	 * the server check unless a call is in progress.
	 */
	public static void receivedSipCallFromFcm(Context ctx, Map<String, String> data) {
		JSONObject obj = new JSONObject();
		String cid = data.get("cid");
		String fromuserid = data.get("fromuserid");
		try {
			obj.put("cid", cid);
			obj.put("name", data.get("name"));
			obj.put("fromuserid", fromuserid);
			// The flags stay strings here, so only the exact value "1" enables the extra web or
			// exe fields below.
			String isweb = F.mapGetOrDefault(data, "web", "0");
			obj.put("web", isweb);
			String isexe = F.mapGetOrDefault(data, "exe", "0");
			obj.put("exe", isexe);
			obj.put("sipaddress", F.mapGetOrDefault(data, "sipaddress", ""));
			obj.put("ready", F.mapGetOrDefault(data, "ready", "0"));
			// for web call
			if (isweb.equals("1") || isexe.equals("1")) {
				// A key whose map value is null is removed by JSONObject.put rather than stored,
				// so the parser later falls back to its opt defaults for it.
				obj.put("fromguardid", data.get("fromguardid"));
				obj.put("groupid", data.get("groupid"));
				obj.put("video", data.get("video"));
				obj.put("allowvisitor", data.get("allowvisitor"));
				obj.put("allowvisitor_comp", data.get("allowvisitor_comp"));
				obj.put("xmppaddress", data.get("xmppaddress"));
				obj.put("hangup_once_allowvisitor", F.mapGetOrDefault(data, "hangup_once_allowvisitor", "0"));
				if ("1".equals(data.get("video"))) {
					obj.put("videourl", F.mapGetOrDefault(data, "videourl", ""));
					obj.put("videolocalurl", F.mapGetOrDefault(data, "videolocalurl", ""));
					obj.put("videoc", F.mapGetOrDefault(data, "videoc", ""));
					obj.put("videotype", F.mapGetOrDefault(data, "videotype", ""));
				}
				// Visitor fields are added only when present, so the parser's optString(..., null)
				// yields null for absent ones.
				String v_name = data.get("v_name");
				if (v_name != null) {
					obj.put("v_name", v_name);
				}
				String v_vehicleno = data.get("v_vehicleno");
				if (v_vehicleno != null) {
					obj.put("v_vehicleno", v_vehicleno);
				}
			}
			PushManager.receivedSipCall(ctx, cid, obj);
		} catch (Exception e) {
			e.printStackTrace();
			PushManager.receivedSipCall(ctx, cid, null);
		}
	}

	/**
	 * Order matters. The sipcall key is recorded first, so a repeated push for the same cid stops
	 * here. The siphangup key is only looked up, so a hangup that arrived before its call push
	 * suppresses the call. After that, a recently resumed call screen means the user is busy;
	 * otherwise the call screen is launched.
	 */
	public static void receivedSipCall(final Context ctx, final String cid, final JSONObject callattributes) {
		if (isPushHandled(ctx, PushKey.SipCall + cid, true)) {
			F.log("sipcall " + cid + " handled");
			return;
		}
		if (isPushHandled(ctx, "siphangup" + cid, false)) {
			F.log("sipcall " + cid + " already hungup previously");
			return;
		}
		F.log("SIPInActivity.getInstance()=" + SIPInActivity.getInstance());
		if (SIPInActivity.getInstance() != null) {
			F.log("SIPInActivity.getInstance().onResumeEpochSeconds=" + SIPInActivity.getInstance().onResumeEpochSeconds);
		}
		F.log("SIPOutActivity.getInstance()=" + SIPOutActivity.getInstance());
		if (SIPOutActivity.getInstance() != null) {
			F.log("SIPOutActivity.getInstance().onResumeEpochSeconds=" + SIPOutActivity.getInstance().onResumeEpochSeconds);
		}
		// A window of 15 minutes, 900 seconds. A call screen counts as active when it was last
		// resumed within this window.
		long timePeriod = 15 * 60L;
		long now = F.getEpochSeconds();
		long boundary = now - timePeriod;
		// && binds tighter than ||, so each side reads "that screen exists and resumed at or after
		// boundary". For example, with now = 1000000 the boundary is 999100, and a screen resumed
		// at 999500 counts as an ongoing call.
		if (SIPInActivity.getInstance() != null && SIPInActivity.getInstance().onResumeEpochSeconds >= boundary ||
			SIPOutActivity.getInstance() != null && SIPOutActivity.getInstance().onResumeEpochSeconds >= boundary) {
			// Without attributes the caller is unknown, so the busy path just returns without
			// sending any hangup.
			if (callattributes != null) {
				F.log("i am in a call. tell callee to hangup.");
				// optInt also parses numeric strings; -1 for a missing id makes the id comparisons
				// below fail, leaving only the cid match.
				int theuserid = callattributes.optInt("fromuserid", -1);
				int guardid = callattributes.optInt("fromguardid", -1);
				// Only one screen is compared: the incoming one takes precedence when both exist.
				if (SIPInActivity.getInstance() != null) {
					SIPInActivity obj = SIPInActivity.getInstance();
					F.log("SIPInActivity.getInstance().cid=" + obj.cid + " ; userid=" + obj.userid + " ; guardid=" + obj.guardid);
					// The same call, or a new call from the same user or guard, is left alone with
					// no busy toast and no hangup.
					if (obj.cid.equals(cid) || (theuserid > 0 && obj.userid == theuserid) || (guardid > 0 && obj.guardid == guardid)) {
						F.log("same cid. dont hangup.");
						return;
					}
				} else if (SIPOutActivity.getInstance() != null) {
					SIPOutActivity obj = SIPOutActivity.getInstance();
					F.log("SIPOutActivity.getInstance().cid=" + obj.cid + " ; userid=" + obj.userid + " ; guardid=" + obj.guardid);
					if (obj.cid.equals(cid) || (theuserid > 0 && obj.userid == theuserid) || (guardid > 0 && obj.guardid == guardid)) {
						F.log("same cid. dont hangup.");
						return;
					}
				}
				// todo: is it better to display a notification on its app ""busy"?
				F.toast(ctx, R.string.ongoing_call);

				// The server is told to hang up as busy even when theuserid is -1.
				API.postAsync(ctx, "sip/respond.php", "theuserid=" + theuserid + "&cid=" + cid + "&action=hangup&reason=busy", null);
				// A direct hangup push is also sent only when a positive caller id is known,
				// asking for a retry if it fails.
				if (theuserid > 0) {
					try {
						JSONObject action = new JSONObject();
						action.put("msg", PushKey.SipResponse);
						action.put("cid", cid);
						action.put("action", "hangup");
						PushManager.pushTo(ctx, theuserid, action, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return;
		} else if (callattributes != null && parseCallAttributesAndLaunchSipIn(ctx, callattributes)) {
			return;
		}
		// if didnt receive data, call /sip/check.php
		API.postAsync(ctx, "sip/check.php", "cid=" + cid, new API.APIResponseHandler() {
			public void processResponse(API.APIResponse ar) {
				if (ctx == null) {
					return;
				}
				if (ar.ok()) {
					parseCallAttributesAndLaunchSipIn(ctx, ar.obj);
				}
			}
		});
	}

	/**
	 * cid, name and fromuserid are read with getString, so a missing one throws JSONException and
	 * the method returns false. All other fields are optional with defaults. Returns true once the
	 * screen has been started or a notification posted.
	 */
	public static boolean parseCallAttributesAndLaunchSipIn(Context ctx, JSONObject obj) {
		try {
			String fromguardid = "";
			String cid = obj.getString("cid");
			String name = obj.getString("name");
			String fromuserid = obj.getString("fromuserid");
			boolean isextension = false;
			boolean isexe = false;
			boolean hasvideo = false;
			String videourl = "";
			String videolocalurl = "";
			String videoc = "";
			String videotype = "";
			String groupid = "";
			boolean allowvisitor = false;
			boolean allowvisitor_comp = false;
			boolean hangup_once_allowvisitor = false;
			String xmppaddress = "";
			// optInt accepts the string "1" put by receivedSipCallFromFcm as well as a number.
			if (obj.optInt("web", 0) == 1) {
				isextension = true;
			}
			if (obj.optInt("exe", 0) == 1) {
				isexe = true;
			}
			String sipaddress = obj.optString("sipaddress", "");
			// Guard, group, video and visitor permission fields are read only for web or exe
			// calls. Otherwise fromguardid and groupid stay empty strings and the booleans stay
			// false.
			if (isextension || isexe) {
				xmppaddress = obj.optString("xmppaddress", "");
				fromguardid = obj.optString("fromguardid", "0");
				groupid = obj.optString("groupid", "0");
				hasvideo = obj.optInt("video", 0) == 1;
				allowvisitor = obj.optInt("allowvisitor", 0) == 1;
				allowvisitor_comp = obj.optInt("allowvisitor_comp", 0) == 1;
				hangup_once_allowvisitor = obj.optInt("hangup_once_allowvisitor", 0) == 1;
				if (hasvideo) {
					videourl = obj.optString("videourl", "");
					videolocalurl = obj.optString("videolocalurl", "");
					videoc = obj.optString("videoc", "");
					videotype = obj.optString("videotype", "");
				}
			}
			int ready = obj.optInt("ready", 0);
			String v_name = null;
			String v_vehicleno = null;
			v_name = obj.optString("v_name", null);
			v_vehicleno = obj.optString("v_vehicleno", null);

			Intent intent = new Intent(ctx, SIPInActivity.class);
			intent.putExtra("cid", cid);
			intent.putExtra("name", name);
			intent.putExtra("userid", LeafUtility.parseIntOrZero(fromuserid));
			intent.putExtra("guardid", LeafUtility.parseIntOrZero(fromguardid));
			intent.putExtra("groupid", LeafUtility.parseIntOrZero(groupid));
			intent.putExtra("video", hasvideo);
			intent.putExtra("videourl", videourl);
			intent.putExtra("videolocalurl", videolocalurl);
			intent.putExtra("videoc", videoc);
			intent.putExtra("videotype", videotype);
			intent.putExtra("allowvisitor", allowvisitor);
			intent.putExtra("allowvisitor_comp", allowvisitor_comp);
			intent.putExtra("hangup_once_allowvisitor", hangup_once_allowvisitor);
			intent.putExtra("web", isextension);
			intent.putExtra("exe", isexe);
			intent.putExtra("xmppaddress", xmppaddress);
			intent.putExtra("sipaddress", sipaddress);
			intent.putExtra("ready", ready);
			intent.putExtra("v_name", v_name);
			intent.putExtra("v_vehicleno", v_vehicleno);
			// NEW_TASK is needed because ctx may be a service or receiver rather than an activity.
			intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
			// From Android 10 (API 29) background apps may not start activities directly. Without
			// the draw-overlay permission a full-screen-intent notification is shown instead,
			// which opens the same intent.
			if (F.apiAtLeast(29) && !LeafAppSDKManager.isAppInForeground) {
				if (F.apiAtLeast(29)) {
					if (android.provider.Settings.canDrawOverlays(ctx)) {
						F.log("launch SipInActivity now (has draw overlay permission)");
						ctx.startActivity(intent);
					} else {
						F.log("android 10 or above, app in background, and Settings.canDrawOverlays = false, show notification");
						int flags;
						// FLAG_IMMUTABLE exists only from API 23, so older versions use
						// FLAG_UPDATE_CURRENT alone.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
						} else {
							flags = PendingIntent.FLAG_UPDATE_CURRENT;
						}
						PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, flags);
						// The notification id is (SipCall + cid).hashCode(), the same id that
						// receivedSipResponse cancels on hangup.
						NotificationCompat.Builder builder = NotifyManager.getDefaultNotificationBuilder(ctx, ctx.getString(R.string.incoming_call_from_x, name), false, PushKey.SipCall);
						builder.setPriority(NotificationCompat.PRIORITY_HIGH);
						builder.setCategory(NotificationCompat.CATEGORY_CALL);
						// The notification removes itself after 60000 ms if the call is not
						// answered.
						builder.setTimeoutAfter(60000); // 60 seconds
						builder.setFullScreenIntent(pendingIntent, true);
						NotificationManager notificationmanager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationmanager.notify((PushKey.SipCall + cid).hashCode(), builder.build());
					}
				}
			} else {
				F.log("launch SipInActivity now");
				ctx.startActivity(intent);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns false only for a repeated callback for the same cid. A hangup cancels the
	 * incoming-call notification and records siphangup+cid, so a call push for that cid arriving
	 * later is dropped by receivedSipCall. Actions other than hangup and callback return true
	 * without notifying anything.
	 */
	public static boolean receivedSipResponse(Context ctx, String cid, String action, String reason) {
		if (action.equals("callback")) {
			if (PushManager.isPushHandled(ctx, "sipcallback" + cid, true)) {
				return false;
			}
		} else if (action.equals("hangup")) {
			// Uses the same hash id that parseCallAttributesAndLaunchSipIn used when posting the
			// full-screen notification.
			NotifyManager.cancel(ctx, (PushKey.SipCall + cid).hashCode());
			PushManager.isPushHandled(ctx, "siphangup" + cid, true);
		}
		try {
			JSONObject paras = new JSONObject();
			paras.put("cid", cid);
			if (action.equals("hangup")) {
				paras.put("event", "hangupcall");
				// reason is optional and left out of the payload when null.
				if (reason != null) {
					paras.put("reason", reason);
				}
				NotifyManager.notifyActivity(ctx, "hangupcall", paras);
			} else if (action.equals("callback")) {
				paras.put("event", "callback");
				NotifyManager.notifyActivity(ctx, "callback", paras);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return true;
	}

	/**
	 * Throttle pattern shared by the lastRcv fields: 0 means nothing accepted yet, and pushes
	 * within the window of the last accepted one are dropped. The timestamp moves only on accepted
	 * pushes.
	 */
	private static long lastRcvReview = 0;

	public static void receivedStoreReview(Context ctx) {
		// The window is measured from the last accepted push, not the last received one. Pushes at
		// 0, 2000 and 4000 ms give accept, drop, accept.
		if (lastRcvReview > 0 && System.currentTimeMillis() - lastRcvReview < 3000) {
			F.log("review handled");
			return;
		}
		lastRcvReview = System.currentTimeMillis();
		API.refreshSettingsAsync(ctx, null, null);
	}

	private static long lastRcvApptRequest = 0;

	/**
	 * Refreshes settings and raises the static flags so both appointment list screens reload.
	 */
	public static void receivedAppointmentRequest(Context ctx) {
		if (lastRcvApptRequest > 0 && System.currentTimeMillis() - lastRcvApptRequest < 3000) {
			return;
		}
		lastRcvApptRequest = System.currentTimeMillis();
		API.refreshSettingsAsync(ctx, null, null);
		MyBookingAndAppointmentActivity.needToRefreshList = true;
		PreAppointmentActionActivity.needToRefreshList = true;
	}

	public static void receivedAppointmentChanges(Context ctx, int status, int appointmentid, String name, String randomid) {
		// The key holds id, status and randomid, so one appointment moving to a new status
		// notifies again. For example, id 17 with status 2 gives the key "appt17-2-" followed by
		// randomid.
		boolean handled = PushManager.isPushHandled(ctx, "appt" + appointmentid + "-" + status + "-" + randomid, true);
		if (!handled) {
			NotifyManager.notifyAppointmentChanges(ctx, status, appointmentid, name);
			MyBookingAndAppointmentActivity.needToRefreshList = true;
			PreAppointmentActionActivity.needToRefreshList = true;
		}
	}

	public static void receivedGuestlistReach(Context ctx, int glid, String guestname, String eventname, String randomid, String mode) {
		// Only randomid identifies a reach event, so each distinct randomid notifies once.
		boolean handled = PushManager.isPushHandled(ctx, "glreach" + randomid, true);
		if (!handled) {
			NotifyManager.notifyGuestListReach(ctx, glid, guestname, eventname, mode);
			PreAppointmentActionActivity.needToRefreshList = true;
		}
	}

	public static void receivedGuestlistInvite(Context ctx, int glid, String eventname, String changes) {
		// The key holds glid plus the changes text, so a later invite with different changes
		// notifies again.
		boolean handled = PushManager.isPushHandled(ctx, "glinvite" + glid + changes, true);
		if (!handled) {
			NotifyManager.notifyGuestListInvite(ctx, glid, eventname, changes);
			PreAppointmentActionActivity.needToRefreshList = true;
		}
	}

	public static void receivedGuestlistCancel(Context ctx, int glid, String eventname, String datetime, String venue) {
		// The key holds glid alone, so a list's cancellation notifies at most once while its key
		// stays in the table.
		boolean handled = PushManager.isPushHandled(ctx, "glcancel" + glid, true);
		if (!handled) {
			NotifyManager.notifyGuestListCancel(ctx, glid, eventname, datetime, venue);
			PreAppointmentActionActivity.needToRefreshList = true;
		}
	}

	public static void receivedAccessCardUse(Context ctx, String num1, String num2, String cardname, String usedate, String groupname, String direction) {
		Date date_date = LeafUtility.convertSqlDateTimeToDate(usedate);
		// An unparseable use date drops the push before any key is recorded.
		if (date_date == null) return;
		// do nothing if there was more than 1 day ago
		long nowMillis = new Date().getTime();
		long diff = nowMillis - date_date.getTime();
		// abs() rejects times more than a day away in either direction. For example, a use 25
		// hours ago gives diff 90000000, which is more than 86400000, so it is skipped.
		if (Math.abs(diff) > 86400000) { //1 day x 24h x 60min x 60sec x 1000 millis in 1 sec
			F.log("receivedAccessCardUse usedate was quite long ago. skip.");
			return;
		}
		// The key combines both card numbers, the use time and the group, so each card use
		// notifies once.
		boolean handled = PushManager.isPushHandled(ctx, "carduse" + num1 + num2 + usedate + groupname, true);
		if (!handled) {
			NotifyManager.notifyAccessCardUse(ctx, num1, num2, cardname, usedate, groupname, direction);
		}
	}

	public static void receivedSeasonPassStatusChange(Context ctx, String group_name, int id_season_pass, int is_approved, String randomid) {
		// randomid in the key lets repeated status changes of one pass each notify.
		boolean handled = PushManager.isPushHandled(ctx, "spstatus" + id_season_pass + randomid, true);
		if (!handled) {
			SeasonPassListActivity.needToRefreshList = true;
			NotifyManager.notifySeasonPassStatusChange(ctx, group_name, id_season_pass, is_approved);
		}
	}

	public static void receivedNewSeasonPass(Context ctx, String groupname, int id_season_pass) {
		// One notification per pass id while its key is kept.
		boolean handled = PushManager.isPushHandled(ctx, "sprequest" + id_season_pass, true);
		if (!handled) {
			SeasonPassListActivity.needToRefreshList = true;
			NotifyManager.notifyNewSeasonPass(ctx, groupname, id_season_pass);
		}
	}

	public static void receivedNewSeasonPassBarcode(Context ctx, String groupname, int id_season_pass_member) {
		// One notification per member id while its key is kept.
		boolean handled = PushManager.isPushHandled(ctx, "spbarcode" + id_season_pass_member, true);
		if (!handled) {
			SeasonPassListActivity.needToRefreshList = true;
			NotifyManager.notifyNewSeasonPassBarcode(ctx, groupname, id_season_pass_member);
		}
	}

	public static void receivedVisitorInOut(Context ctx, boolean isCheckIn, String visitorname, String entrydate, String groupname) {
		Date date_date = LeafUtility.convertSqlDateTimeToDate(entrydate);
		if (date_date == null) return;
		// do nothing if there was more than 1 day ago
		long nowMillis = new Date().getTime();
		long diff = nowMillis - date_date.getTime();
		// Same one-day window as receivedAccessCardUse, applied to the entry time.
		if (Math.abs(diff) > 86400000) { //1 day x 24h x 60min x 60sec x 1000 millis in 1 sec
			F.log("receivedVisitorInOut entrydate was quite long ago. skip.");
			return;
		}
		// The key uses only entry time and group, not the visitor name or the in/out flag.
		boolean handled = PushManager.isPushHandled(ctx, "visitor" + entrydate + groupname, true);
		if (!handled) {
			NotifyManager.notifyVisitorInOut(ctx, isCheckIn, visitorname, entrydate, groupname);
		}
	}

	public static void receivedFeedbackUpdate(Context ctx, int id_feedback, String title, String groupname, String status, String status_translated, String newstype, int reopen_count) {
		// reopen_count in the key makes a reopened item with the same status notify again.
		boolean handled = PushManager.isPushHandled(ctx, "feedback" + id_feedback + status + status_translated + reopen_count, true);
		if (!handled) {
			NotifyManager.notifyFeedbackUpdate(ctx, id_feedback, title, groupname, status, status_translated, newstype);
		}
	}

	public static void receivedNoeticAppointmentUpdate(Context ctx, int id_house, String unitid, String appointment_type, String change_type, String change_value, String randomid, String type_key, String date_time) {
		// The list flag is raised only for a new key, together with the notification.
		boolean handled = PushManager.isPushHandled(ctx, "noetic_appt_update" + id_house + randomid, true);
		if (!handled) {
			NotifyManager.notifyNoeticAppointmentUpdate(ctx, id_house, unitid, appointment_type, change_type, change_value, type_key, date_time);
			HouseAppointmentsActivity.needToRefreshAppointment = true;
		}
	}

	public static void receivedDigitalFormSubmissionUpdate(Context ctx, int id_digital_form, String form_name, String url, String status, String randomid) {
		// The key is the type string plus form id plus randomid.
		boolean handled = PushManager.isPushHandled(ctx, PushKey.DigitalFormSubmissionUpdate + id_digital_form + randomid, true);
		if (!handled) {
			NotifyManager.notifyDigitalFormSubmissionUpdate(ctx, id_digital_form, form_name, url, status);
		}
	}

	public static void receivedHomeServiceRequestUpdate(Context ctx, int id_home_service_request, int id_group, String group_name, String service_name, String status, String comment, String randomid) {
		// Only randomid distinguishes these requests in the key.
		boolean handled = PushManager.isPushHandled(ctx, PushKey.HomeServiceRequestUpdate + randomid, true);
		if (!handled) {
			NotifyManager.notifyHomeServiceRequestUpdate(ctx, id_home_service_request, id_group, group_name, service_name, status, comment);
		}
	}

	public static void receivedConfirmedFacilityBooking(Context ctx, int bookingid, String facility_name, String date, String group_name) {
		// The key holds facility name and date, not bookingid.
		boolean handled = PushManager.isPushHandled(ctx, PushKey.ConfirmedFacilityBooking + "_" + facility_name + date, true);
		if (!handled) {
			NotifyManager.notifyConfirmedFacilityBooking(ctx, bookingid, facility_name, date, group_name);
		}
	}

	public static void receivedInternalWebUrl(Context ctx, String title, String theurl, int use_app_session, int hide_button, int hide_quit_button, String randomid) {
		// randomid is both the key suffix and passed on to the notification.
		boolean handled = PushManager.isPushHandled(ctx, PushKey.InternalWebUrl + randomid, true);
		if (!handled) {
			NotifyManager.notifyInternalWebUrl(ctx, title, theurl, use_app_session, hide_button, hide_quit_button, randomid);
		}
	}

	public static void receivedAppNewVersionUpdate(Context ctx, String version, String appdevice, String randomid) {
		// if the push does not indicate itself as for android, skip
		if (appdevice != null && appdevice.equals("android")) {
			// also, we skip if current version already have newer revision
			if (!F.hasNewVersion(ctx, version)) {
				F.log("this version (" + version + ") is older than current version");
				return;
			}
			boolean handled = PushManager.isPushHandled(ctx, PushKey.AppNewVersionUpdate + randomid, true);
			if (!handled) {
				NotifyManager.notifyAppNewVersionUpdate(ctx, version);
			}
		}
	}

	public static void receivedOpenApp(Context ctx, String content, String extraIdentifier, JSONObject intentObject) {
		// extraIdentifier lets two pushes with the same content both notify.
		boolean handled = PushManager.isPushHandled(ctx, PushKey.OpenApp + "_" + content + extraIdentifier, true);
		if (!handled) {
			NotifyManager.notifyOpenApp(ctx, content, intentObject);
		}
	}

	private static long lastRcvFriendPush = 0;

	public static void receivedFriendOrRequest(Context ctx) {
		// Friend pushes within 3000 ms of the last accepted one are dropped; the accepted one
		// syncs the whole friend list.
		if (lastRcvFriendPush > 0 && System.currentTimeMillis() - lastRcvFriendPush < 3000) {
			return;
		}
		lastRcvFriendPush = System.currentTimeMillis();
		API.syncFriendAsync(ctx, null, null);
	}

	private static long lastRcvChat = 0;

	public static void receivedChat(final Context ctx) {
		// Chat uses a shorter 2000 ms window before refreshing all chats.
		if (lastRcvChat > 0 && System.currentTimeMillis() - lastRcvChat < 2000) {
			return;
		}
		lastRcvChat = System.currentTimeMillis();
		API.refreshChatAsync(ctx, null);
	}

	public static void receivedTestPush(Context ctx, int testid) {
		// Non-positive test ids are ignored, and each positive id is answered at most once.
		if (testid <= 0) {
			return;
		}
		// check if handled
		boolean handled = PushManager.isPushHandled(ctx, PushKey.TestPushResponse + testid, true);
		if (!handled) {
			try {
				API.postAsync(ctx, "user/respond-test-push.php", "testid=" + testid, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static long lastRcvGetLocation = 0;

	public static void receivedGetLocation(Context ctx) {
		// A 3000 ms throttle applies before the location job is queued.
		if (lastRcvGetLocation > 0 && System.currentTimeMillis() - lastRcvGetLocation < 3000) {
			return;
		}
        lastRcvGetLocation = System.currentTimeMillis();
		// The intent names the job service; 6702 is the job id handed to enqueueWork.
		Intent service = new Intent(ctx, GetLocationService.class);
		{
			// As its timer does (F.AlarmReceiver): a job may start from the background, where a
			// service may not.
			JobIntentService.enqueueWork(ctx, GetLocationService.class, 6702, service);
		}
	}

	private static long lastRcvSyncGroup = 0;

	public static void receivedSyncGroup(Context context) {
		// The timestamp is updated even when the sync service is already running and nothing is
		// queued.
		if (lastRcvSyncGroup > 0 && System.currentTimeMillis() - lastRcvSyncGroup < 3000) {
			return;
		}
		lastRcvSyncGroup = System.currentTimeMillis();
		if (!LeafUtility.isServiceRunning(SyncService.class, context)) {
			Intent service = new Intent(context, SyncService.class);
			int skip = 6701;
			// The sync service is queued as a job with id 6701, the same way the location job is
			// queued.
			JobIntentService.enqueueWork(context, SyncService.class, skip, service);
		}
	}

	private static long lastRcvSyncBeacon = 0;
	public static void receivedSyncBeacon(Context context) {
		// Beacon sync uses the same 3000 ms throttle.
		if (lastRcvSyncBeacon > 0 && System.currentTimeMillis() - lastRcvSyncBeacon < 3000) {
			return;
		}
		lastRcvSyncBeacon = System.currentTimeMillis();
		API.syncBeaconsAsync(context);
	}
	
	private static long lastRcvShareEvent = 0;

	public static void receivedShareEvent(Context ctx, String nickname, int eventid) {
		// The settings check comes before the throttle, so pushes that arrive while emergencies
		// are disabled do not move the timestamp.
		if (Settings.enable_emergency == 0) {
			return;
		}
		if (lastRcvShareEvent > 0 && System.currentTimeMillis() - lastRcvShareEvent < 3000) {
			return;
		}
		lastRcvShareEvent = System.currentTimeMillis();
		NotifyManager.shareEventNotification(ctx, nickname, eventid);
	}
	
	public static void receivedNearbyPanic(Context ctx, String randomid) {
		// Both emergency settings must be enabled; only then is randomid recorded and the nearby
		// popup refreshed.
		if (Settings.enable_emergency == 0) {
			return;
		}
		if (Settings.enable_emergency_receive == 0) {
			return;
		}
		// check if handled
		boolean handled = PushManager.isPushHandled(ctx, PushKey.NearbyPanic + randomid, true);
		if (!handled) {
			API.refreshNearbyEventPopup(ctx);
		}
	}
	
	/**
	 * Copies the string map into the JSON read by receivedPanic. Values that are null are dropped
	 * by put, so receivedPanic's getString throws and asks the server instead. eventmsg and
	 * image_filename are concatenated with "", so they are always present, and a missing value
	 * becomes the text "null".
	 */
	public static void receivedPanicFromFcm(final Context context, Map<String, String> data) {
		if (Settings.enable_emergency_receive == 0) return;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("pushtouserids", data.get("pushtouserids"));
			jobj.put("fromuserid", data.get("fromuserid"));
			jobj.put("fromname", data.get("fromname"));
			jobj.put("fromemail", data.get("fromemail"));
			jobj.put("eventid", data.get("eventid"));
			jobj.put("time", data.get("time"));
			jobj.put("eventmsg", "" + data.get("eventmsg"));
			jobj.put("image_filename", "" + data.get("image_filename"));
			PushManager.receivedPanic(context, jobj);
		} catch (JSONException e2) {
			e2.printStackTrace();
			// If building the JSON fails, the event is fetched from the server directly when an id
			// exists.
			String eventid = data.get("eventid");
			if (eventid != null && eventid.length() > 0) {
				getEventDetailsFromAPI(context, eventid);
			}
		}
	}

	/**
	 * Public entry always allows one server lookup when the payload cannot be read.
	 */
	public static void receivedPanic(Context ctx, JSONObject jobj) {
		receivedPanic(ctx, jobj, true);
	}

	/**
	 * askServerOnError is false for data that already came from the server, so a bad server
	 * response cannot trigger another lookup.
	 */
	private static void receivedPanic(Context ctx, JSONObject jobj, boolean askServerOnError) {
		if (Settings.enable_emergency_receive == 0) return;
		try {
			// decode json
			String pushtouserids = jobj.getString("pushtouserids");
			String name = jobj.getString("fromname");
			String fromuserid = jobj.getString("fromuserid");
			String email = jobj.getString("fromemail");
			String eventid = jobj.getString("eventid");
			String time = jobj.getString("time");
			// The key is recorded before the recipient check, so a push not meant for this user is
			// also marked handled.
			boolean handled = PushManager.isPushHandled(ctx, PushKey.Panic + eventid, true);
			if (handled) {
				F.log("panic event handled");
				return;
			}
			DB db = DB.getInstance(ctx);
			// Ids are compared as strings, so an entry must equal the decimal form of
			// Settings.userid exactly.
			ArrayList<String> userids_arr = LeafUtility.splitStringToArrayList(pushtouserids);
			// push not for me, return
			if (!userids_arr.contains("" + Settings.userid)) {
				F.log("panic not for me, bye");
				return;
			}
			String eventmsg = jobj.optString("eventmsg");
			String image_filename = jobj.optString("image_filename");
			// check if this event is alrd in database
			boolean alrdindb = false;
			// A stored event posts its notification again under the same id. A new event is
			// inserted and its sender saved within the same transaction.
			try {
				db.beginTransaction();
				String sql = "SELECT * FROM emergency_histories WHERE eventid = " + LeafUtility.parseIntOrZero(eventid);
				Cursor cursor = db.rawQuery(sql);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					F.log("event alrd in db");
					// show notification again
					Notification notification = NotifyManager.getPanicNotification(ctx, name, Integer.parseInt(fromuserid), eventmsg, Integer.parseInt(eventid), time);
					// The same id means a re-post replaces the earlier panic notification rather
					// than adding one.
					int id = (PushKey.Panic + eventid).hashCode();
					NotificationManager notificationmanager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationmanager.notify(id, notification);
					cursor.close();
					alrdindb = true;
				}
				cursor.close();
				// if not in db, add to db
				if (!alrdindb) {
					// isactive is 1 only for events this user raised.
					boolean isme = fromuserid.equals("" + Settings.userid);
					db.execute("INSERT INTO emergency_histories (userid, eventid, msg, date, image_filename, lastupdate, isactive) VALUES (" +
							   LeafUtility.parseIntOrZero(fromuserid) + ", " + LeafUtility.parseIntOrZero(eventid) + ", '" + DB.escapeSql(eventmsg) + "', '" + DB.escapeSql(time) + "', '" + DB.escapeSql(image_filename) + "', '" + DB.escapeSql(time) + "', " + ((isme) ? 1 : 0) + ")");
					DB.saveOneUser(ctx, LeafUtility.parseIntOrZero(fromuserid), name, null, email, null, null, null, null, null, null, false);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// if already in db, do nothing
			if (alrdindb) {
				return;
			}
			// ring only for events raised by someone else
			if (!fromuserid.equals("" + Settings.userid)) {
				NotifyManager.startPanicRingForegroundService(ctx, name, Integer.parseInt(fromuserid), eventmsg, Integer.parseInt(eventid), time);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// optString returns "" when eventid is missing, which stops the server lookup.
			String eventid = jobj.optString("eventid");
			if (askServerOnError && eventid != null && eventid.length() > 0) {
				getEventDetailsFromAPI(ctx, eventid);
			}
		}
	}

	/**
	 * Fetches the event by id and passes the result to receivedPanic with askServerOnError false.
	 * A failed response does nothing more.
	 */
	public static void getEventDetailsFromAPI(final Context ctx, String eventid) {
		API.postAsync(ctx, "emergency/check-eventid.php", "eventid=" + eventid, new API.APIResponseHandler() {
			public void processResponse(API.APIResponse ar) {
				if (ctx == null) {
					return;
				}
				if (ar.ok()) {
					JSONObject jobj = ar.obj;
					PushManager.receivedPanic(ctx, jobj, false);
				}
			}
		});
	}
	
	private static long lastRcvEmergencyChat = 0;

	public static void receivedEmergencyChat(final Context ctx) {
		// Both the setting and the 2000 ms throttle must pass before refreshing emergency chat.
		if (Settings.enable_emergency_receive == 0) {
			return;
		}
		if (lastRcvEmergencyChat > 0 && System.currentTimeMillis() - lastRcvEmergencyChat < 2000) {
			return;
		}
		lastRcvEmergencyChat = System.currentTimeMillis();
		API.refreshEmergencyChat(ctx);
	}

	private static long lastRcvAnnouncement = 0;

	public static void receivedAnnouncement(final Context ctx) {
		// 3000 ms throttle, then a refresh of all announcements.
		if (lastRcvAnnouncement > 0 && System.currentTimeMillis() - lastRcvAnnouncement < 3000) {
			return;
		}
		lastRcvAnnouncement = System.currentTimeMillis();
		API.refreshAnnouncementAsync(ctx, null);
	}

	private static long lastRcvCalendar = 0;

	public static void receivedCalendarEvent(final Context ctx) {
		// 3000 ms throttle, then a refresh of all calendar events.
		if (lastRcvCalendar > 0 && System.currentTimeMillis() - lastRcvCalendar < 3000) {
			return;
		}
		lastRcvCalendar = System.currentTimeMillis();
		API.refreshCalendarEventAsync(ctx, null);
	}

	private static long lastRcvLeafPointsReward = 0;

	public static void receivedLeafPointsReward(final Context ctx, final String activitytype, final int leafpointsreward) {
		// delay notification
		if (lastRcvLeafPointsReward > 0 && System.currentTimeMillis() - lastRcvLeafPointsReward < 5000) {
			return;
		}
		lastRcvLeafPointsReward = System.currentTimeMillis();
		NotifyManager.notifyLeafPointsReward(ctx, activitytype, leafpointsreward);
	}
	
	private static long lastRcvRefreshSmartlocks = 0;
	
	public static void receivedRefreshSmartlock(Context ctx) {
		// 5000 ms throttle before re-syncing smart locks.
		if (lastRcvRefreshSmartlocks > 0 && System.currentTimeMillis() - lastRcvRefreshSmartlocks < 5000) {
			return;
		}
		lastRcvRefreshSmartlocks = System.currentTimeMillis();
		API.syncSmartLocks(ctx, null);
	}

	private static long lastRcvNewAccessCard = 0;
	public static void receivedNewAccessCard(Context ctx, int id_group, String group_name) {
		// delay notification
		if (lastRcvNewAccessCard > 0 && System.currentTimeMillis() - lastRcvNewAccessCard < 5000) {
			return;
		}
		lastRcvNewAccessCard = System.currentTimeMillis();
		NotifyManager.notifyNewAccessCard(ctx, id_group, group_name);
	}

	private static long lastRcvRefreshFacilityBooking = 0;

	public static void receivedRefreshFacilityBooking(final Context ctx) {
		// delay notification
		if (lastRcvRefreshFacilityBooking > 0 && System.currentTimeMillis() - lastRcvRefreshFacilityBooking < 5000) {
			return;
		}
		lastRcvRefreshFacilityBooking = System.currentTimeMillis();

		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence +1. Fields are not zero-padded, so the third month
		// gives "3" and a fifth day gives "5".
		String dateString = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
		// Hour and minute are joined with a dash, not a colon.
		String timeString = calendar.get(Calendar.HOUR_OF_DAY) + "-" + calendar.get(Calendar.MINUTE);

		API.postAsync(ctx, "iwantto/get-booking.php",
				"date=" + dateString + "&time=" + timeString + "&mixedsorted=1&facility_booking_only=1",
				new API.APIResponseHandler() {
					public void processResponse(API.APIResponse ar) {
						if (ctx == null) {
							return;
						}
						if (ar.ok()) {
							// Existing facility-booking reminders are cleared before the response
							// is processed; entries are rebuilt from the three arrays below.
							F.clearLocalNotificationReminderByType(ctx, "facility_booking");
							String[] types = new String[]{"today", "future", "past"};
							for (String type : types) {
								// Each array is parsed in its own try, so a missing or bad "past"
								// array does not stop "today" or "future" from being handled.
								try{
									JSONArray arr = ar.obj.getJSONArray(type);
									if (arr.length() > 0) {
										for (int j = 0; j < arr.length(); j++) {
											JSONObject obj = arr.getJSONObject(j);
											String booking_type = obj.getString("type");
											// Only entries of type "facility" are passed on; other
											// booking types in the arrays are ignored.
											if (booking_type.equals("facility")) {
												FacilityBooking.fromJsonObject(ctx, obj);
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	/**
	 * The int overloads turn the id into its decimal string; overloads without callbacks pass null
	 * for both.
	 */
	public static void pushTo(final Context ctx, final int userid, final JSONObject jobj, boolean retryIfFailed) {
		PushManager.pushTo(ctx, userid + "", jobj, retryIfFailed, null, null);
	}

	public static void pushTo(final Context ctx, final int userid, final JSONObject jobj, boolean retryIfFailed, final Runnable successcb, final Runnable errorcb) {
		PushManager.pushTo(ctx, userid + "", jobj, retryIfFailed, successcb, errorcb);
	}

	public static void pushTo(final Context ctx, final String useridOrString, final JSONObject jobj, final boolean retryIfFailed) {
		PushManager.pushTo(ctx, useridOrString, jobj, retryIfFailed, null, null);
	}

	/**
	 * Looks up a class by name and invokes its static six-argument pushTo with a null target,
	 * passing every argument through unchanged. If the class or method is absent or the call
	 * throws, neither callback is run here.
	 */
	public static void pushTo(Context _ctx, final String useridOrString, final JSONObject jobj, final boolean retryIfFail, final Runnable successcb, final Runnable errorcb) {
		try {
			// delegate reflectively; any failure is silently ignored
			Class<?> clazz = Class.forName("com.leaf.app.util.LeafPushManager");
			Method row = clazz.getMethod("pushTo", new Class[]{Context.class, String.class, JSONObject.class, boolean.class, Runnable.class, Runnable.class});
			row.invoke(null, _ctx, useridOrString, jobj, retryIfFail, successcb, errorcb);
		} catch (Exception e) {
		}
	}
}
