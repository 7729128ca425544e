/*
 * Wraps calls to the cloud API and applies what the server returns to local state. post and upload
 * add the session, user, app, time and device fields, prefix relative paths with the cloud base
 * URL, send the request through LeafHttp, and wrap the raw reply in an APIResponse. postAsync and
 * uploadAsync run those on a new thread and pass the APIResponse to an APIResponseHandler on the
 * main looper. The feature calls (friends, groups, blocking, emergency contacts, location sharing,
 * user settings, smart locks, chats, calendar events, announcements, pending reports) act on
 * status 1 by rewriting comma-joined lists in Settings and persisting them, or by writing rows
 * with SQL, and then fire NotifyManager notices or caller runnables. Several refreshes are split
 * into a parameter builder, a request and a public response handler, so each step can also be
 * called on its own.
 */
package com.leaf.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import androidx.fragment.app.Fragment;

import com.leaf.app.chat.ChatActivity;
import com.leaf.app.chat.ChatListActivity;
import com.leaf.app.chat.ChatPopupActivity;
import com.leaf.app.database.AddressDB;
import com.leaf.app.database.DB;
import com.leaf.app.emergency.EventPopupActivity;
import com.leaf.app.iwantto.SmartLockActivity;
import com.leaf.app.main.LeafApplication;
import com.leaf.app.beacon.BluetoothService;
import com.leaf.app.nfc.NfcCheckInV1Activity;
import com.leaf.app.obj.CloudAndroidIntent;
import com.leaf.app.obj.DbAnnouncement;
import com.leaf.app.obj.DbChat;
import com.leaf.app.obj.DbNfcTag;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.WebviewNativeAction;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static. The only mutable static fields, displayAudioChatPopup and
 * isUploadingUnsentFeedback, are shared by every caller in the process, so overlapping refreshes
 * read and reset the same flags.
 */
public class API {

	/*
	 * Posts parameters to the cloud API url
	 */
	public static APIResponse post(final Object ctx, String url, String param) {
		// Short form for ordinary calls: starts at attempt 0, and LeafHttp writes a log only when
		// F.isAdmin() is true.
		return post(ctx, url, param, 0, F.isAdmin());
	}

	public static APIResponse post(final Object ctx, String url, String param,
			int nthtry, boolean writelog) {
		// Treats a null parameter string as empty, so the appends below never concatenate "null"
		// and the length checks that decide whether to add "&" still work.
		if (param == null) {
			param = "";
		}

		if (Settings.isLoggedIn()) {
			// The session id is added only when the caller has not already put one in, so a caller
			// can post on behalf of another session.
			if (!param.contains("sessionid=")) {
				if (param.length() > 0) {
					param += "&";
				}
				param += "sessionid=" + Settings.sessionid;
			}

			// Checks for the exact key, either after "&" or at the very start. A caller parameter
			// such as "theuserid=5" contains "userid=" but matches neither test, so "&userid=" is
			// still appended. For example, logged in as user 12, "theuserid=5" becomes
			// "theuserid=5&sessionid=...&userid=12".
			if (!param.contains("&userid=")
					&& (!param.startsWith("userid="))) {
				if (param.length() > 0) {
					param += "&";
				}
				param += "userid=" + Settings.userid;
			}
		}

		// apiversion=2 is appended without any presence check, unlike the other fields, so it is
		// always present. The later blocks can therefore start with "&" unconditionally. For
		// example, an empty parameter string while logged out becomes just "apiversion=2" at this
		// point.
		if (param.length() > 0) {
			param += "&";
		}
		param += "apiversion=2";

		// Turns the loosely typed ctx into a Context, because resources and LeafHttp need one. Any
		// other type returns a response built from "-1" at once, without a network call, so
		// callers see status -1 and no forced logout or maintenance toast happens.
		Context actualContext = null;
		if (ctx instanceof Context) {
			actualContext = (Context) ctx;
		} else if (ctx instanceof Dialog) {
			actualContext = ((Dialog) ctx).getContext();
		} else if (ctx instanceof Fragment) {
			actualContext = ((Fragment) ctx).getActivity();
		} else {
			F.log("API unknown context");
			return new APIResponse(null, "-1");
		}

		// The whole app identification group is skipped when the caller already supplied
		// appversion, so a caller that sets appversion must also set the other four fields itself
		// if the server needs them.
		if (param.indexOf("appversion=") == -1) {
			param += "&appdevice=android"
					+ "&appversion="
					+ F.VERSIONNAME(actualContext)
					+ "&applang="
					+ actualContext.getString(R.string.languageid)
					+ "&reqfrom="
					+ actualContext.getString(R.string.appspecific_reqfrom)
					+ "&androidapilevel=" + Build.VERSION.SDK_INT;
		}

		// Sends the device clock in the same SQL datetime format used elsewhere. It is URL-encoded
		// because the text is expected to contain spaces and colons.
		if (param.indexOf("appdatetime=") == -1) {
			param += "&appdatetime="
					+ F.urlEncode(F.getSqlDateTimeString());
		}

		// Device fields are sent only when the nfc_patrol_report_back_device_info setting is
		// non-empty. Each field is appended only when getDeviceInfos actually filled it, so a
		// missing permission or stale location simply leaves that key out.
		if (Settings.nfc_patrol_report_back_device_info.length() > 0) {
			ReportDeviceInfo info = getDeviceInfos(actualContext);
			if (info != null) {
				if (info.device_cell_signal != null
						&& info.device_cell_signal.length() > 0) {
					param += "&device_cell_signal=" + info.device_cell_signal;
				}
				if (info.device_cell_type != null
						&& info.device_cell_type.length() > 0) {
					param += "&device_cell_type=" + info.device_cell_type;
				}
				if (info.device_battery_percentage != null
						&& info.device_battery_percentage.length() > 0) {
					param += "&device_battery_percentage="
							+ info.device_battery_percentage;
				}
				if (info.device_gps_coordinate != null
						&& info.device_gps_coordinate.length() > 0) {
					param += "&device_gps_coordinate="
							+ info.device_gps_coordinate;
				}
			}
		}

		// Relative paths such as "user/refresh-settings.php" get the app-specific cloud API base
		// from string resources. The "http" test also matches "https", so absolute URLs pass
		// through unchanged.
		if (!url.startsWith("http")) {
			url = actualContext.getString(R.string.appspecific_cloud_api_url)
					+ url;
		}

		// The blocking HTTP call happens here, so post must not run on the main thread. That is
		// why the feature methods go through postAsync.
		APIResponse ar = new APIResponse(actualContext, LeafHttp.post(
				actualContext, url, "https://storage.example/uploads/temp/ipip", param,
				nthtry, writelog));

		// A status of 0 while a session exists makes F.forceLogout end the local session.
		if (ar.statusCode(0) && Settings.isLoggedIn()) {
			if(actualContext!=null)F.forceLogout(actualContext, true);
		}

		// The maintenance code triggers a toast only when ctx itself is a Context, not a Dialog or
		// Fragment. The toast is posted to the main looper because post normally runs on the
		// background thread started by postAsync.
		if (ar.statusCode(HTTP_RESP_MAINTENANCE) && ctx instanceof Context) {
			final Object ctx1 = ctx;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					LeafUtility.toast((Context) ctx1, R.string.server_maintenance);
				}
			});
		}
		
		return ar;
	}

	/**
	 * Fire-and-forget form of post with attempt 0 and admin-only logging. The handler may be null
	 * when only the side effects of post matter.
	 */
	public static void postAsync(final Object ctx, String url, String param,
			final APIResponseHandler apiResponseInterface) {
		postAsync(ctx, url, param, apiResponseInterface, 0, F.isAdmin());
	}

	public static void postAsyncOnce(final Object ctx, String url, String param,
			final APIResponseHandler apiResponseInterface) {
		// Same as postAsync except that it passes 99 instead of 0 as nthtry to LeafHttp.post.
		postAsync(ctx, url, param, apiResponseInterface, 99, F.isAdmin());
	}

	public static void postAsync(final Object ctx, final String url,
			final String param, final APIResponseHandler apiResponseInterface,
			final int nthtry, final boolean writelog) {
		// Each request gets its own thread, so there is no queue: several calls made together run
		// in parallel and their handlers run in the order the replies arrive.
		new Thread(new Runnable() {
			public void run() {
				try {
					final APIResponse ar = API.post(ctx, url, param, nthtry, writelog);
					if (apiResponseInterface != null) {
						// The handler is posted to the main looper, so handlers may touch views
						// and show toasts. Exceptions from the handler are caught and printed, so
						// one failing handler does not crash the app.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								try {
									apiResponseInterface.processResponse(ar);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Shows the loading indicator and posts. On status 1 the caller's handler runs. On any other
	 * status the error is toasted and the activity shows a center button that repeats the exact
	 * same request, indicator included, as many times as the user presses it.
	 */
	public static void postAsyncWithRetryButton(final LeafActivity ctx,
			final String url, final String params, final APIResponseHandler ar_interface) {
		ctx.__showLoadingIndicator(true);

		postAsync(ctx, url, params, new APIResponseHandler() {
			public void processResponse(APIResponse ar) {
				// Replies that arrive after the activity has finished are dropped. Nothing is
				// toasted and the caller's handler never runs.
				if(ctx==null || ctx.finished) return;
				
				ctx.__hideLoadingIndicator();

				if (ar.ok()) {
					try {
						if (ar_interface != null) {
							ar_interface.processResponse(ar);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ar.toastError(ctx);

					ctx.__showCenterButton(new Runnable() {
						public void run() {
							API.postAsyncWithRetryButton(ctx, url, params,
									ar_interface);
						}
					});
				}
			}
		});
	}

	/**
	 * Builds the optional device report from the comma list in nfc_patrol_report_back_device_info.
	 * The list can hold "cell_signal", "battery" and "gps". Returns null when the setting is
	 * empty; otherwise returns an object whose fields are left null where data was not requested
	 * or not available.
	 */
	private static ReportDeviceInfo getDeviceInfos(Context ctx) {
		if (Settings.nfc_patrol_report_back_device_info.length() > 0) {
			ReportDeviceInfo info = new ReportDeviceInfo();
			ArrayList<String> li = F
					.splitStringToArrayList(Settings.nfc_patrol_report_back_device_info);
			if (li.contains("cell_signal")) {
				try {
					// Cell info is read only with fine location permission and on API 17 or later,
					// where getAllCellInfo exists. Any exception in this block is printed and
					// leaves both cell fields null, so they are omitted from the request.
					if (F.hasFineLocationPermission(ctx)
							&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						TelephonyManager telephonyManager = (TelephonyManager) ctx
								.getSystemService(Context.TELEPHONY_SERVICE);
						if (telephonyManager.getAllCellInfo().size() > 0) {
							// Only the first reported cell is used. Its signal level, which runs
							// from 0 to 4, is shifted up by one, so level 2 is sent as "3". Cell
							// types other than GSM, CDMA and LTE leave both fields unset.
							CellInfo cell = telephonyManager.getAllCellInfo()
									.get(0);
							if (cell instanceof CellInfoGsm) {
								info.device_cell_signal = "";
								info.device_cell_signal += (1 + ((CellInfoGsm) cell)
										.getCellSignalStrength().getLevel());
								info.device_cell_type = "gsm";
							} else if (cell instanceof CellInfoCdma) {
								info.device_cell_signal = "";
								info.device_cell_signal += (1 + ((CellInfoCdma) cell)
										.getCellSignalStrength().getLevel());
								info.device_cell_type = "cdma";
							} else if (cell instanceof CellInfoLte) {
								info.device_cell_signal = "";
								info.device_cell_signal += (1 + ((CellInfoLte) cell)
										.getCellSignalStrength().getLevel());
								info.device_cell_type = "lte";
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (li.contains("battery")) {
				// BATTERY_PROPERTY_CAPACITY exists from API 21. On older devices the battery field
				// stays null. The integer percentage is turned into text by appending it to an
				// empty string.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					try {
						BatteryManager bm = (BatteryManager) ctx.getSystemService(Context.BATTERY_SERVICE);
						info.device_battery_percentage = "";
						info.device_battery_percentage += bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (li.contains("gps")) {
				// The last location is reported only when it has at least two comma-separated
				// parts and was recorded within the last 3 minutes (3*60*1000 = 180000 ms). For
				// example, a fix stored at 10:00:00 is sent at 10:02:59 and omitted at 10:03:01.
				if (Settings.lastlocation.length() > 0
						&& Settings.lastlocation.split(",").length >= 2) {
					if (Settings.last_location_date > 0
							&& Settings.last_location_date + 3*60*1000 > System
									.currentTimeMillis()) {
						F.log("lastlocation still fresh within 3 mins = "
								+ Settings.lastlocation);
						info.device_gps_coordinate = "";
						info.device_gps_coordinate += Settings.lastlocation;
					}
				}
			}
			return info;
		} else {
			return null;
		}
	}

	/**
	 * Multipart counterpart of post, starting at attempt 0.
	 */
	public static APIResponse upload(final Context ctx, String url,
			HashMap<String, String> hashmap,
			ArrayList<LeafHttp.UploadFileInfo> fileinfos) {
		return upload(ctx, url, hashmap, fileinfos, 0);
	}

	public static APIResponse upload(final Context ctx, String url,
			HashMap<String, String> hashmap,
			ArrayList<LeafHttp.UploadFileInfo> fileinfos, int nthtry) {
		// Missing keys are added to the caller's own map, so after the call that map also holds
		// the session, app and device fields.
		if (hashmap == null) {
			hashmap = new HashMap<String, String>();
		}

		if (Settings.isLoggedIn()) {
			// Uses exact key checks instead of the substring tests in post, because the fields are
			// map entries rather than an encoded string.
			if (!hashmap.containsKey("sessionid")) {
				hashmap.put("sessionid", Settings.sessionid);
			}

			if (!hashmap.containsKey("userid")) {
				hashmap.put("userid", Settings.userid + "");
			}
		}

		// Same identification fields as post, plus appname set to the package name. Like post, the
		// whole group is skipped when the caller already provided appversion.
		if (!hashmap.containsKey("appversion")) {
			hashmap.put("appversion", F.VERSIONNAME(ctx));
			hashmap.put("appdevice", "android");
			hashmap.put("androidapilevel", "" + Build.VERSION.SDK_INT);
			hashmap.put("appname", ctx.getPackageName());
			hashmap.put("applang", ctx.getString(R.string.languageid));
		}

		if (!hashmap.containsKey("appdatetime")) {
			// Unlike post, the datetime is stored unencoded, because the map goes to
			// LeafHttp.uploadFile rather than into a URL-encoded string.
			hashmap.put("appdatetime", F.getSqlDateTimeString());
		}

		if (!hashmap.containsKey("apiversion")) {
			hashmap.put("apiversion", "2");
		}

		if (Settings.nfc_patrol_report_back_device_info.length() > 0) {
			ReportDeviceInfo info = getDeviceInfos(ctx);
			if (info != null) {
				if (info.device_cell_signal != null
						&& info.device_cell_signal.length() > 0) {
					hashmap.put("device_cell_signal", info.device_cell_signal);
				}
				if (info.device_cell_type != null
						&& info.device_cell_type.length() > 0) {
					hashmap.put("device_cell_type", info.device_cell_type);
				}
				if (info.device_battery_percentage != null
						&& info.device_battery_percentage.length() > 0) {
					hashmap.put("device_battery_percentage",
							info.device_battery_percentage);
				}
				if (info.device_gps_coordinate != null
						&& info.device_gps_coordinate.length() > 0) {
					hashmap.put("device_gps_coordinate",
							info.device_gps_coordinate);
				}
			}
		}

		if (!url.startsWith("http")) {
			url = ctx.getString(R.string.appspecific_cloud_api_url) + url;
		}

		// Uploads always pass F.isAdmin() as writelog. There is no overload that lets the caller
		// choose.
		APIResponse ar = new APIResponse(ctx, LeafHttp.uploadFile(ctx, url,
				"https://storage.example/uploads/temp/ipip", hashmap, fileinfos, nthtry, F.isAdmin()));

		// Same follow-up as post: a status of 0 with a session triggers F.forceLogout, and the
		// maintenance code toasts on the main looper.
		if (ar.statusCode(0) && Settings.isLoggedIn()) {
			F.forceLogout(ctx, true);
		}

		if (ar.statusCode(HTTP_RESP_MAINTENANCE) && ctx instanceof Context) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					LeafUtility.toast(ctx, R.string.server_maintenance);
				}
			});
		}

		return ar;
	}

	/**
	 * Runs upload on a new thread and delivers the result on the main looper.
	 */
	public static void uploadAsync(final Context ctx, final String url,
			final HashMap<String, String> hashmap,
			final ArrayList<LeafHttp.UploadFileInfo> fileinfos,
			final APIResponseHandler apiResponseHandler,
			final Runnable completeRunnable) {
		new Thread(new Runnable() {
			public void run() {
				try {
					final APIResponse ar = API.upload(ctx, url, hashmap,
							fileinfos);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							// The response handler and completeRunnable share one try block. If
							// the handler throws, completeRunnable is skipped.
							try {
								if (apiResponseHandler != null) {
									apiResponseHandler.processResponse(ar);
								}

								if (completeRunnable != null) {
									completeRunnable.run();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sends the last NFC tag sync marker so the server can return only tag changes since then.
	 * Offline touches are attached, URL-encoded, only when there is at least one to report.
	 */
	public static String refreshSettingGetPostParameters(final Context ctx,
			NfcCheckInV1Activity.OfflineNfcTouchesV1 nt) {
		String param = "last_nfc_tag_sync=" + Settings.last_nfc_tag_sync;
		if (nt != null && nt.offlineJsonArray.length() > 0) {
			param += "&offline_touches=" + F.urlEncode(nt.offlineJsonArray.toString());
			F.log("refreshSettingsAsync() submitting id_offline_nfc_touches = "
					+ F.joinList(nt.id_offline_nfc_touches) + " ; json = "
					+ nt.offlineJsonArray);
		}
		return param;
	}

	public static void refreshSettingsAsync(final Context ctx,
			final Runnable success, final Runnable error) {
		// The offline touches are read before the request and captured in nt, so the response
		// handler deletes exactly the rows that were submitted, even if more are recorded while
		// the request is in flight.
		final NfcCheckInV1Activity.OfflineNfcTouchesV1 nt = NfcCheckInV1Activity
				.getOfflineNfcTouchesJsonArray(ctx);
		String param = refreshSettingGetPostParameters(ctx,nt);

		postAsync(ctx, "user/refresh-settings.php", param,
				new APIResponseHandler() {
					public void processResponse(APIResponse ar) {
						refreshSettingsAsyncResponseHandler(ctx,ar,nt,success,error);
					}
				});
	}

	/**
	 * On status 1 it saves the NFC tag changes, applies the settings, runs success and then clears
	 * the submitted offline touches. On failure it toasts the error, runs error and keeps the
	 * touches for the next attempt.
	 */
	public static void refreshSettingsAsyncResponseHandler(final Context ctx,
			APIResponse ar, NfcCheckInV1Activity.OfflineNfcTouchesV1 nt,
			final Runnable success, final Runnable error) {
		if (ar.ok()) {
			JSONObject obj = ar.obj;
			// The sync marker advances only when saveNfcTagsSyncResponse reports a non-empty tag
			// list and the reply carries last_nfc_tag_sync. A reply without changed tags keeps the
			// old marker, and a missing value is stored as 0.
			if(saveNfcTagsSyncResponse(ctx,ar,null)){
				if(ar.obj.has("last_nfc_tag_sync")){
					Settings.last_nfc_tag_sync = ar.obj.optLong("last_nfc_tag_sync",0);
					DB.saveMySettings(ctx, "last_nfc_tag_sync", Settings.last_nfc_tag_sync+"");
				}
			}

			// Settings are applied even when the tag save returned false. success runs before the
			// offline touches are deleted below.
			refreshSettingsProcessResponse(ctx, obj);
			if (success != null) {
				success.run();
			}
		} else {
			ar.toastError(ctx);
			if (error != null) {
				error.run();
			}
		}
		
		// Offline touches are kept when the server did not answer with success or sets
		// dont_delete_offline_nfc_touch to 1. Otherwise the submitted ids are deleted.
		if(!ar.ok()) {
			//dont continue the rest of offline patrol data save
		} else if (nt != null && nt.id_offline_nfc_touches.size() > 0) {
			if(ar.obj!=null && ar.obj.optInt("dont_delete_offline_nfc_touch")==1) {
				//server asks to keep the offline touches
				F.log("@@ dont_delete_offline_nfc_touch");
			}else {
				F.toast(ctx, nt.id_offline_nfc_touches.size()+" patrol history submitted");
	
				// The submitted ids are joined into one IN list and deleted in a single statement.
				// For example, touches 4 and 7 give "... IN (4,7)" when they are joined with
				// commas.
				DB.getInstance(ctx).executeWithTransaction(
						"DELETE FROM offline_nfc_touch WHERE id_offline_nfc_touch IN ("
								+ DB.escapeSql(F.joinList(nt.id_offline_nfc_touches))
								+ ")");
	
				F.log("refreshSettingsAsync() deleting id_offline_nfc_touches = "
						+ F.joinList(nt.id_offline_nfc_touches));
			}
		}
	}

	/**
	 * With db null the method opens, commits and ends its own transaction. When a db is passed,
	 * the caller owns the transaction and must commit it. Returns true only when the reply held a
	 * non-empty nfc_tags array.
	 */
	public static boolean saveNfcTagsSyncResponse(Context ctx, APIResponse ar, DB db) {
		boolean autocommit_transaction = false;
		if (db == null) {
			autocommit_transaction = true;
		}
		if (autocommit_transaction) {
			db = DB.getInstance(ctx);
		}

		boolean success = false;
		try {
			if (autocommit_transaction) {
				db.beginTransaction(true);
			}
	
			// ar.obj must be non-null. Otherwise the resulting exception is caught below and the
			// method returns false.
			JSONArray nfc_tags = ar.obj.optJSONArray("nfc_tags");
			if (nfc_tags != null && nfc_tags.length() > 0) {
				F.log("API: new nfc tags to modify/save "
						+ nfc_tags.length());

				// a non-empty tag list counts as success even if saving a tag fails
				success = true;
	
				// Entries that DbNfcTag.fromJsonObject cannot turn into a tag are skipped. A tag
				// with deleted = 1 removes its local row by id_tag, and every other tag is written
				// with its own insert query.
				for (int i = 0; i < nfc_tags.length(); i++) {
					JSONObject obj = nfc_tags.getJSONObject(i);
					DbNfcTag nfc_tag = DbNfcTag.fromJsonObject(obj);
					if(nfc_tag!=null){
						if(obj.optInt("deleted")==1) {
							String sql = "DELETE FROM nfc_tag WHERE id_tag = "+nfc_tag.id_tag;
							F.log("PatrolV2: deleting nfc_tag where id_tag = "+nfc_tag.id_tag);
							db.execute(sql);
						}else {
							String sql = nfc_tag.getInsertQueryString();
							db.execute(sql);
						}
					}
				}
			}else {
				F.log("API: no new modified nfc tags");
			}
			
			if (autocommit_transaction) {
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (autocommit_transaction) {
				db.endTransaction();
			}
		}
		
		return success;
	}
	
	/**
	 * The order matters. preRefreshSettings runs before the stored settings change,
	 * Settings.initVariables reloads the static fields from what was just saved, and
	 * postRefreshSettings then sees the new values. obj must be non-null.
	 */
	public static void refreshSettingsProcessResponse(final Context ctx, JSONObject obj) {
		NotifyManager.preRefreshSettings();
		
		DB.saveMySettingsFromJson(ctx, obj);
		Settings.initVariables(ctx, true);

		NotifyManager.postRefreshSettings(ctx);

		// Each optional array replaces local data only when the reply contains it. An absent key
		// leaves the existing web view items, beacons or countries untouched.
		JSONArray iwantto_show_webview_items = obj
				.optJSONArray("iwantto_show_webview_items");
		if (iwantto_show_webview_items != null) {
			DB.saveIwanttoWebviewItemsArray(ctx, iwantto_show_webview_items);
		}
		
		JSONArray beacons = obj
				.optJSONArray("beacons");
		if (beacons != null) {
			DB.saveBeaconsArray(ctx, beacons,true);
		}
		
		JSONArray countries = obj
				.optJSONArray("countries");
		if(countries!=null){
			AddressDB.saveCountriesJson(ctx,countries);
		}		
	}

	/**
	 * Fetches the full friend and friend request lists, stores them with the user profiles, and
	 * raises notices for entries that were not in the old lists.
	 */
	public static void syncFriendAsync(final Context ctx,
			final Runnable success, final Runnable error) {
		postAsync(ctx, "friends/friend-sync-v2.php", null,
				new APIResponseHandler() {
					public void processResponse(APIResponse ar) {
						if (ar.ok()) {
							try {
								// getJSONObject and getString throw when settings, friends,
								// friendrequests or users are missing. The catch then toasts
								// invalidrequest, and neither success nor error runs.
								JSONObject obj = ar.obj;
								JSONObject settings = obj
										.getJSONObject("settings");
								String friends = settings.getString("friends");
								String friendrequests = settings
										.getString("friendrequests");

								/**
								 * Collect friends that are new since the last sync
								 */
								ArrayList<String> new_added_friends = new ArrayList<String>();
								// The new entries are found by comparing against the lists still
								// held in Settings, so this must happen before
								// saveMySettingsFromJson and initVariables overwrite them. For
								// example, old "3,5" and server "3,5,8" give one new friend, 8.
								ArrayList<String> friends_ali = new ArrayList<String>(
										Arrays.asList(Settings.friends
												.split(",")));
								// An empty server list is skipped because splitting "" yields one
								// empty element, which would otherwise be counted as a new friend.
								if (friends.length() > 0) {
									for (String f : friends.split(",")) {
										if (friends_ali.contains(f)) {
											continue;
										}
										new_added_friends.add(f);
									}
								}

								ArrayList<String> new_added_requests = new ArrayList<String>();
								ArrayList<String> requests_ali = new ArrayList<String>(
										Arrays.asList(Settings.friendrequests
												.split(",")));
								if (friendrequests.length() > 0) {
									for (String r : friendrequests.split(",")) {
										if (requests_ali.contains(r)) {
											continue;
										}
										new_added_requests.add(r);
									}
								}

								DB.saveMySettingsFromJson(ctx, settings);

								JSONArray users = obj.getJSONArray("users");
								DB.saveUserArray(ctx, users);

								// Reloads the static fields from the settings just saved, so the
								// notices below and later callers read the new lists.
								Settings.initVariables(ctx, true);

								if (new_added_friends.size() > 0) {
									NotifyManager.notifyNewFriends(ctx,new_added_friends.size());
								}

								if (new_added_requests.size() > 0) {
									NotifyManager.notifyNewFriendRequests(ctx,new_added_requests.size());
								}

								if (success != null) {
									success.run();
								}
							} catch (JSONException e) {
								LeafUtility.toast(ctx, R.string.invalidrequest);
								e.printStackTrace();
							}
						} else {
							ar.toastError(ctx);
							if (error != null) {
								error.run();
							}
						}
					}
				});
	}

	public static void blockUserAsync(Context ctx, int userid,
			Runnable successcb, boolean needConfirmation) {
		_update_blocked(ctx, 1, userid, successcb, needConfirmation);
	}

	public static void unblockUserAsync(Context ctx, int userid,
			Runnable successcb, boolean needConfirmation) {
		_update_blocked(ctx, 0, userid, successcb, needConfirmation);
	}

	/**
	 * With confirmation, the request is sent only when the user taps yes. Tapping no does nothing
	 * and successcb never runs.
	 */
	private static void _update_blocked(final Context ctx, final int value,
			final int userid, final Runnable successcb,
			boolean needConfirmation) {
		if (needConfirmation) {
			int resId = value == 1 ? R.string.confirm_block_user
					: R.string.confirm_unblock_user;

			LeafUI.showPrompt(ctx, ctx.getString(R.string.confirmation),
					ctx.getString(resId), ctx.getString(R.string.yes),
					ctx.getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							__update_blocked(ctx, value, userid, successcb);
						}
					}, null);
		} else {
			__update_blocked(ctx, value, userid, successcb);
		}
	}

	private static void __update_blocked(final Context ctx, final int value,
			final int userid, final Runnable successcb) {
		// value is 1 to block and 0 to unblock. The same endpoint handles both directions.
		String params = "theuserid=" + userid + "&blocked=" + value;
		postAsync(ctx, "user/set-blocked.php", params,
				new APIResponseHandler() {
					public void processResponse(APIResponse ar) {
						if (ar.ok()) {
							// Settings.blocked is edited as a list of user id strings, and the
							// change is persisted only when the list actually changed. Blocking
							// user 9 twice leaves a single "9".
							ArrayList<String> al = LeafUtility.splitStringToArrayList(Settings.blocked);
							if (value == 1) {
								LeafUtility.toast(ctx, R.string.blocked);
								
								if(!al.contains(userid+"")){
									al.add(userid + "");
									Settings.blocked = LeafUtility.joinList(al);
									DB.saveMySettings(ctx, "blocked",
											Settings.blocked);
								}
								
								// Outside SDK mode, an open ChatListActivity reloads its friends.
								if(!LeafAppSDKManager.getIsSdkMode()) {
									// Outside SDK mode the application context is cast to
									// LeafApplication to find the current activity, so this branch
									// depends on that application class being in use.
									LeafActivity currentActivity = ((LeafApplication) ctx.getApplicationContext())
											.peepLastActivity();
									if (currentActivity != null) {
										if (currentActivity instanceof ChatListActivity) {
											((ChatListActivity) currentActivity)
													.reload_friends_if_needed();
										}
									}
								}
								
							} else if (value == 0) {
								LeafUtility.toast(ctx, R.string.unblocked);
								if (al.contains(userid + "")) {
									al.remove(userid+"");
									Settings.blocked = LeafUtility.joinList(al);
									DB.saveMySettings(ctx, "blocked",
											Settings.blocked);
								}
							}

							if (successcb != null) {
								successcb.run();
							}

						} else {
							ar.toastError(ctx);
						}
					}
				});
	}

	public static void addFriendAsync(final Context ctx, final int userid,
			final Runnable successcb, boolean needConfirmation) {
		// If a request to this user was already sent, the method shows the request_sent message
		// box and returns without contacting the server.
		if (Settings.sentfriendrequests.length() > 0
				&& LeafUtility.splitStringToArrayList(Settings.sentfriendrequests).contains(
						"" + userid)) {
			LeafUI.showMessageBox(ctx, R.string.success,
					R.string.request_sent, null);
			return;
		}

		if (needConfirmation) {
			LeafUI.showPrompt(ctx, ctx.getString(R.string.confirmation),
					ctx.getString(R.string.confirm_add_user_as_friend),
					ctx.getString(R.string.yes), ctx.getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							_addFriend(ctx, userid, successcb);
						}
					}, null);
		} else {
			_addFriend(ctx, userid, successcb);
		}
	}

	private static void _addFriend(final Context ctx, final int userid,
			final Runnable successcb) {
		postAsync(ctx, "friends/add-friend.php", "adduserid=" + userid,
				new APIResponseHandler() {
					public void processResponse(APIResponse ar) {
						// Status -2 is handled the same way as status 1. The user id is recorded
						// in sentfriendrequests, so a second attempt is stopped by the check in
						// addFriendAsync.
						if (ar.ok() || ar.statusCode(-2)) {
							LeafUtility.toast(ctx, R.string.request_sent);
							ArrayList<String> al = LeafUtility.splitStringToArrayList(Settings.sentfriendrequests);
							if (!al.contains(userid+"")) {
								al.add(userid + "");
								Settings.sentfriendrequests = LeafUtility.joinList(al);
								DB.saveMySettings(ctx, "sentfriendrequests",
										Settings.sentfriendrequests);
							}
							if (successcb != null) {
								successcb.run();
							}

							try {
								JSONObject obj = new JSONObject();
								obj.put("userid", userid);
								// The modifyfriend notice carries the affected user id so that
								// listening screens can refresh that user.
								NotifyManager.notifyActivity(ctx,
										"modifyfriend", obj);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							ar.toastError(ctx);
						}
					}
				});
	}

	public static void removeFriendAsync(final Context ctx, final int userid,
			final Runnable successcb) {
		// Works only for a user who is currently in Settings.friends. Otherwise nothing happens:
		// no prompt, no request and no callback. A confirmation prompt is always shown.
		if (Settings.friends.length() > 0
				&& LeafUtility.splitStringToArrayList(Settings.friends).contains("" + userid)) {

			LeafUI.showPrompt(ctx, ctx.getString(R.string.confirmation),
					ctx.getString(R.string.confirm_remove_friend), ctx
							.getString(R.string.yes), ctx.getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							// Removal uses the add-friend endpoint with deleteuserid instead of
							// adduserid.
							postAsync(ctx, "friends/add-friend.php",
									"deleteuserid=" + userid,
									new APIResponseHandler() {
										public void processResponse(
												APIResponse ar) {
											if (ar.ok()) {
												LeafUtility.toast(ctx, R.string.removed);

												ArrayList<String> al = LeafUtility.splitStringToArrayList(Settings.friends);
												if (al.contains(userid+"")) {
													al.remove(userid+"");
													Settings.friends = LeafUtility.joinList(al);
													DB.saveMySettings(ctx,
															"friends",
															Settings.friends);
												}

												if (successcb != null) {
													successcb.run();
												}

												try {
													JSONObject obj = new JSONObject();
													obj.put("userid", userid);
													NotifyManager
															.notifyActivity(
																	ctx,
																	"modifyfriend",
																	obj);
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												ar.toastError(ctx);
											}
										}
									});
						}
					}, null);
		}
	}

	public static void addEmergencyContactAsync(Context ctx, int userid,
			Runnable successcb, boolean needConfirmation) {
		_emergency_contact(ctx, "add", userid, successcb, needConfirmation);
	}

	public static void removeEmergencyContactAsync(Context ctx, int userid,
			Runnable successcb, boolean needConfirmation) {
		_emergency_contact(ctx, "remove", userid, successcb, needConfirmation);
	}

	/**
	 * When needConfirmation is false the request is sent at once. Otherwise it is sent only after
	 * the user taps yes.
	 */
	private static void _emergency_contact(final Context ctx,
			final String action, final int userid, final Runnable successcb,
			boolean needConfirmation) {
		if (needConfirmation) {
			LeafUI.showPrompt(ctx, ctx
					.getString(R.string.confirmation), ctx
						.getString(R.string.confirm_add_user_to_emergency_contact),
					ctx.getString(R.string.yes), ctx.getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							__emergency_contact(ctx, action, userid, successcb);
						}
					}, null);
		} else {
			__emergency_contact(ctx, action, userid, successcb);
		}
	}

	private static void __emergency_contact(final Context ctx,
			final String action, final int userid, final Runnable successcb) {
		// Any action other than "add" is sent as a removal, and the success branch below treats it
		// the same way.
		String params = (action.equals("add") ? "adduserid=" : "removeuserid=")
				+ userid;

		postAsync(ctx, "emergency/append-contact.php", params,
				new APIResponseHandler() {
					public void processResponse(APIResponse ar) {
						if (ar.ok()) {
							// Settings.panicpushto is the local copy of the emergency contact
							// list. It is edited as a list of id strings and persisted only when
							// it changes.
							ArrayList<String> al = LeafUtility.splitStringToArrayList(Settings.panicpushto);
							if (action.equals("add")) {
								LeafUtility.toast(ctx, R.string.added);
								if (!al.contains(""+userid)) {
									al.add(userid + "");
									Settings.panicpushto = LeafUtility.joinList(al);
									DB.saveMySettings(ctx, "panicpushto",
											Settings.panicpushto);
								}
							} else {
								LeafUtility.toast(ctx, R.string.removed);
								if (al.contains(userid+"")) {
									al.remove(userid+"");
									Settings.panicpushto = LeafUtility.joinList(al);
									DB.saveMySettings(ctx, "panicpushto",
											Settings.panicpushto);
								}
							}
							if (successcb != null) {
								successcb.run();
							}
						} else {
							ar.toastError(ctx);
						}
					}
				});
	}

	public static void enableLocationSharingAsync(Context ctx, int userid,
			Runnable successcb, boolean needConfirmation) {
		_update_locationsharing(ctx, 1, userid, successcb, needConfirmation);
	}

	public static void disableLocationSharingAsync(Context ctx, int userid,
			Runnable successcb, boolean needConfirmation) {
		_update_locationsharing(ctx, 0, userid, successcb, needConfirmation);
	}

	/**
	 * Same prompt-then-send flow as blocking, with 1 to allow and 0 to stop this user from seeing
	 * the location.
	 */
	private static void _update_locationsharing(final Context ctx,
			final int value, final int userid, final Runnable successcb,
			boolean needConfirmation) {
		if (needConfirmation) {
			int resId = value == 1
					? R.string.confirm_allow_user_see_location
					: R.string.confirm_disallow_user_see_location;

			LeafUI.showPrompt(ctx, ctx.getString(R.string.confirmation),
					ctx.getString(resId), ctx.getString(R.string.yes),
					ctx.getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							__update_locationsharing(ctx, value, userid,
									successcb);
						}
					}, null);
		} else {
			__update_locationsharing(ctx, value, userid, successcb);
		}
	}

	private static void __update_locationsharing(final Context ctx,
			final int value, final int userid, final Runnable successcb) {
		// Unlike blocking, the direction is carried by the parameter name, adduserid or
		// removeuserid, not by a value.
		String params = (value == 1 ? "adduserid=" : "removeuserid=") + userid;

		postAsync(ctx, "friends/append-location-publicto.php", params,
				new APIResponseHandler() {
					public void processResponse(APIResponse ar) {
						if (ar.ok()) {
							// Settings.locationpublicto holds the user ids allowed to see the
							// location. value 1 adds the id and value 0 removes it, each only when
							// needed, and the list is persisted after a change.
							ArrayList<String> al = LeafUtility.splitStringToArrayList(Settings.locationpublicto);
							if (value == 1) {
								LeafUtility.toast(ctx, R.string.enabled);
								if (!al.contains(userid+"")) {
									al.add(userid + "");
									Settings.locationpublicto = LeafUtility.joinList(al);
									DB.saveMySettings(ctx, "locationpublicto",
											Settings.locationpublicto);
								}
							} else if (value == 0) {
								LeafUtility.toast(ctx, R.string.disabled);
								if (al.contains(userid+"")) {
									al.remove(userid+"");
									Settings.locationpublicto = LeafUtility.joinList(al);
									DB.saveMySettings(ctx, "locationpublicto",
											Settings.locationpublicto);
								}
							}

							if (successcb != null) {
								successcb.run();
							}

						} else {
							ar.toastError(ctx);
						}
					}
				});
	}

	public static void joinGroupAsync(final Context ctx, final int gid,
			final Runnable successcb, boolean needConfirmation) {
		_joinGroup(ctx, gid, false, successcb, needConfirmation);
	}

	public static void cancelJoinGroupAsync(final Context ctx, final int gid,
			final Runnable successcb, boolean needConfirmation) {
		_joinGroup(ctx, gid, true, successcb, needConfirmation);
	}

	/**
	 * Joining and cancelling share one flow. The confirm button reads "join group" when joining
	 * and "yes" when cancelling a pending request.
	 */
	private static void _joinGroup(final Context ctx, final int gid,
			final boolean cancelrequest, final Runnable successcb,
			boolean needConfirmation) {
		if (needConfirmation) {
			LeafUI.showPrompt(ctx, ctx.getString(R.string.confirmation),
					ctx.getString(cancelrequest ? R.string.confirm_cancel_request
							: R.string.confirm_join_group),
					ctx.getString(cancelrequest ? R.string.yes : R.string.join_group),
					ctx.getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							__joinGroup(ctx, gid, cancelrequest, successcb);
						}
					}, null);
		} else {
			__joinGroup(ctx, gid, cancelrequest, successcb);
		}
	}

	private static void __joinGroup(final Context ctx, final int gid,
			final boolean cancelrequest, final Runnable successcb) {
		// A cancellation is the same request with "&cancelrequest=1" added.
		String params = "groupid=" + gid;

		if (cancelrequest) {
			params += "&cancelrequest=1";
		}

		postAsync(ctx, "groups/join-v2.php", params, new APIResponseHandler() {
			public void processResponse(APIResponse ar) {
				// Statuses 1 and -2 mean the request was sent or cancelled. Status 2 shows the
				// joined toast instead. All three run successcb, and any other status only toasts
				// the error.
				if (ar.ok() || ar.statusCode(-2)) {
					if (cancelrequest) {
						LeafUtility.toast(ctx, R.string.canceled);
					} else {
						LeafUtility.toast(ctx, R.string.request_sent);
					}
					if (successcb != null) {
						successcb.run();
					}
				} else if (ar.statusCode(2)) {
					LeafUtility.toast(ctx, R.string.joined);
					if (successcb != null) {
						successcb.run();
					}
				} else {
					ar.toastError(ctx);
				}
			}
		});
	}

	public static void modifyFriendRequestAsync(final LeafActivity ctx,
			final int userid, final boolean isaccept, final Runnable successcb,
			boolean needConfirmation) {
		// Short form that never shows the loading indicator.
		modifyFriendRequestAsync(ctx, userid, isaccept, successcb, false,
				needConfirmation);
	}

	public static void modifyFriendRequestAsync(final LeafActivity ctx,
			final int userid, final boolean isaccept, final Runnable successcb,
			final boolean showLoadingDialog, boolean needConfirmation) {
		if (needConfirmation) {
			int resId = isaccept ? R.string.confirm_accept_request
					: R.string.confirm_reject_request;

			LeafUI.showPrompt(ctx, ctx.getString(R.string.confirmation),
					ctx.getString(resId), ctx.getString(R.string.yes),
					ctx.getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							_modifyFriendRequest(ctx, userid, isaccept,
									successcb, showLoadingDialog);
						}
					}, null);
		} else {
			_modifyFriendRequest(ctx, userid, isaccept, successcb,
					showLoadingDialog);
		}
	}

	private static void _modifyFriendRequest(final LeafActivity ctx,
			final int userid, final boolean isaccept, final Runnable successcb,
			final boolean showLoadingDialog) {
		// Accepting and rejecting use different endpoints under "friends/", chosen by isaccept.
		String params = "theuserid=" + userid;
		String subpage = isaccept ? "accept-request.php" : "reject-request.php";

		if (showLoadingDialog) {
			ctx.__showLoadingIndicator(false);
		}

		postAsync(ctx, "friends/" + subpage, params, new APIResponseHandler() {
			public void processResponse(APIResponse ar) {
				// A finished activity drops the reply, including the indicator hide, so no UI is
				// touched after the screen is gone.
				if(ctx==null || ctx.finished) return;
				
				if (showLoadingDialog) {
					ctx.__hideLoadingIndicator();
				}

				if (ar.ok() || ar.statusCode(-2)) {
					LeafUtility.toast(ctx, isaccept ? R.string.accepted : R.string.rejected);
					// Only an accept adds the user to Settings.friends. Both outcomes remove the
					// user from Settings.friendrequests, and each list is persisted only when it
					// changed.
					if (isaccept) {
						
						ArrayList<String> al = LeafUtility.splitStringToArrayList(Settings.friends);
						if (!al.contains(userid+"")) {
							al.add(userid + "");
							Settings.friends = LeafUtility.joinList(al);
							DB.saveMySettings(ctx, "friends", Settings.friends);
						}
					}
					
					ArrayList<String> al = LeafUtility.splitStringToArrayList(Settings.friendrequests);
					if (al.contains(userid + "")) {
						al.remove(userid+"");
						Settings.friendrequests = LeafUtility.joinList(al);
						DB.saveMySettings(ctx, "friendrequests",
								Settings.friendrequests);
					}
					
					if (successcb != null) {
						successcb.run();
					}
				} else {
					ar.toastError(ctx);
				}
			}
		});
	}

	public static void cancelSentFriendRequestAsync(final LeafActivity ctx, final int userid,
			final Runnable successcb, boolean needConfirmation) {
		cancelSentFriendRequestAsync(ctx, userid, successcb, false, needConfirmation);
	}

	public static void cancelSentFriendRequestAsync(final LeafActivity ctx,
			final int userid, final Runnable successcb,
			final boolean showLoadingDialog, boolean needConfirmation) {
		if (needConfirmation) {
			LeafUI.showPrompt(ctx, ctx.getString(R.string.confirmation),
					ctx.getString(R.string.confirm_cancel_request),
					ctx.getString(R.string.yes), ctx.getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							_cancelSentFriendRequest(ctx, userid, successcb,
									showLoadingDialog);
						}
					}, null);
		} else {
			_cancelSentFriendRequest(ctx, userid, successcb, showLoadingDialog);
		}
	}

	private static void _cancelSentFriendRequest(final LeafActivity ctx,
			final int userid, final Runnable successcb,
			final boolean showLoadingDialog) {
		// Withdraws a friend request that this user sent.
		String params = "theuserid=" + userid;
		String subpage = "cancel-sent-request.php";

		if (showLoadingDialog) {
			ctx.__showLoadingIndicator(false);
		}

		postAsync(ctx, "friends/" + subpage, params, new APIResponseHandler() {
			public void processResponse(APIResponse ar) {
				if(ctx==null || ctx.finished) return;
				
				if (showLoadingDialog) {
					ctx.__hideLoadingIndicator();
				}

				// Statuses 1 and -2 both clear the id from sentfriendrequests, so addFriendAsync
				// can send a new request to this user later.
				if (ar.ok() || ar.statusCode(-2)) {
					LeafUtility.toast(ctx, R.string.canceled);

					ArrayList<String> al = LeafUtility.splitStringToArrayList(Settings.sentfriendrequests);
					if (al.contains(userid + "")) {
						al.remove(userid+"");
						Settings.sentfriendrequests = LeafUtility.joinList(al);
						DB.saveMySettings(ctx, "sentfriendrequests",
								Settings.sentfriendrequests);
					}
					
					if (successcb != null) {
						successcb.run();
					}

					try {
						JSONObject obj = new JSONObject();
						obj.put("userid", userid);
						NotifyManager.notifyActivity(ctx, "modifyfriend", obj);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					ar.toastError(ctx);
				}
			}
		});
	}

	public static void modifyJoinGroupRequestAsync(final LeafActivity ctx,
			final int userid, final int gid, final String groupname,
			final boolean isaccept, final Runnable successcb,
			boolean needConfirmation) {
		modifyJoinGroupRequestAsync(ctx, userid, gid, groupname, isaccept,
				successcb, false, needConfirmation);
	}

	public static void modifyJoinGroupRequestAsync(final LeafActivity ctx,
			final int userid, final int gid, final String groupname,
			final boolean isaccept, final Runnable successcb,
			final boolean showLoadingDialog, boolean needConfirmation) {
		if (needConfirmation) {
			int resId = isaccept ? R.string.confirm_accept_request
					: R.string.confirm_reject_request;
			LeafUI.showPrompt(ctx, ctx.getString(R.string.confirmation),
					ctx.getString(resId), ctx.getString(R.string.yes),
					ctx.getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							_modifyJoinGroupRequest(ctx, userid, gid,
									groupname, isaccept, successcb,
									showLoadingDialog);
						}
					}, null);
		} else {
			_modifyJoinGroupRequest(ctx, userid, gid, groupname, isaccept,
					successcb, showLoadingDialog);
		}
	}

	private static void _modifyJoinGroupRequest(final LeafActivity ctx,
			final int userid, final int gid, final String groupname,
			final boolean isaccept, final Runnable successcb,
			final boolean showLoadingDialog) {
		// action is "1" to accept and "0" to reject the user's request to join the group.
		String params = "theuserid=" + userid + "&groupid=" + gid
				+ "&action=" + (isaccept ? "1" : "0");

		if (showLoadingDialog) {
			ctx.__showLoadingIndicator(false);
		}

		postAsync(ctx, "groups/respond-join-request.php", params,
				new APIResponseHandler() {
					public void processResponse(APIResponse ar) {
						if(ctx==null || ctx.finished) return;

						if (showLoadingDialog) {
							ctx.__hideLoadingIndicator();
						}

						if (ar.ok()) {
							LeafUtility.toast(ctx, isaccept ? R.string.accepted
									: R.string.rejected);

							// The group's requestedtojoin column is read, the answered user is
							// removed, and the rest is written back. The column is rewritten only
							// when it contained that user.
							String sql = "SELECT requestedtojoin FROM groups WHERE groupid = "
									+ gid;
							String requestedtojoin = DB
									.getInstance(ctx).queryDBFor1Item(sql);
							ArrayList<String> al = LeafUtility.splitStringToArrayList(requestedtojoin);
							if (al.size() > 0) {
								if (al.contains(userid+"")) {
									al.remove(userid+"");
									DB.getInstance(ctx)
											.executeWithTransaction(
													"UPDATE groups SET requestedtojoin = '"
															+ LeafUtility.joinList(al)
															+ "' WHERE groupid = "
															+ gid);
								}
							}

							if (successcb != null) {
								successcb.run();
							}

						} else {
							ar.toastError(ctx);
						}
					}
				});
	}

	/**
	 * The flag is sent as "1" or "0" through the generic user settings call.
	 */
	public static void setAutoAddContactsAsFriend(LeafActivity ctx,
			boolean value, Runnable success, Runnable error) {
		updateUserSettings(ctx, "auto_add_contact", value ? "1" : "0", success,
				error);
	}

	public static void setAutoAcceptContactsAsFriend(LeafActivity ctx,
			boolean value, Runnable success, Runnable error) {
		updateUserSettings(ctx, "auto_accept_contact", value ? "1" : "0",
				success, error);
	}

	public static void updateUserSettings(final LeafActivity ctx, String field,
			String value, final Runnable success, final Runnable error) {
		// field and value go into the request unencoded, so they must already be valid in a
		// URL-encoded form body.
		String post = "field=" + field + "&value=" + value;

		ctx.__showLoadingIndicator(false);

		postAsync(ctx, "user/save-settings.php", post,
				new APIResponseHandler() {
					public void processResponse(APIResponse ar) {
						if(ctx==null || ctx.finished) return;
						
						ctx.__hideLoadingIndicator();

						if (ar.ok()) {
							LeafUtility.toast(ctx, R.string.saved);
							if (success != null) {
								success.run();
							}
						} else {
							ar.toastError(ctx);

							if (error != null) {
								error.run();
							}
						}
					}
				});
	}

	/**
	 * A failed reply is ignored silently. There is no toast and no callback.
	 */
	public static void syncBeaconsAsync(final Context ctx) {
		postAsync(ctx, "beacon/sync-beacons.php", null,
				new APIResponseHandler() {
					public void processResponse(APIResponse ar) {
						if (ar.ok()) {
							try {
								JSONObject obj = ar.obj;
								// A reply without "beacons" throws here and is printed, so nothing
								// is saved and the service is not started.
								JSONArray beacons = obj.getJSONArray("beacons");

								DB.saveBeaconsArray(ctx, beacons, true);
								// the groups have beacons: scan for them in the background
								if (beacons.length() > 0) ctx.startService(new Intent(ctx, BluetoothService.class));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Callback invoked with the response of a successful country sync
	 */
	public static interface SyncCountriesDBCallback {
		public void onCallback(JSONObject obj);
	}

	/**
	 * Downloads the country list together with two registration switches. The success callback
	 * receives the whole reply object.
	 */
	public static void syncCountriesDB(final Context ctx,
			final SyncCountriesDBCallback success, final Runnable error) {
		postAsync(ctx, "address/get.php", "get=country",
				new APIResponseHandler() {
					public void processResponse(APIResponse ar) {
						if (ar.ok()) {
							JSONArray countries = ar.obj
									.optJSONArray("country");
							if (countries != null) {
								AddressDB.saveCountriesJson(ctx, countries);
							}

							// Both registration switches default to 1 when absent. Each is stored
							// with DB.saveMySettings and also written into Settings, so the
							// current session sees it without reloading.
							int register_show_verification_code = ar.obj
									.optInt("register_show_verification_code", 1);
							DB.saveMySettings(ctx,
									"register_show_verification_code", ""
											+ register_show_verification_code);
							Settings.register_show_verification_code = register_show_verification_code;

							int register_show_nickname = ar.obj.optInt(
									"register_show_nickname", 1);
							DB.saveMySettings(ctx, "register_show_nickname", ""
									+ register_show_nickname);
							Settings.register_show_nickname = register_show_nickname;

							if (success != null) {
								success.onCallback(ar.obj);
							}
						} else {
							// The error path runs error without toasting, so the caller decides
							// how to report the failure.
							if (error != null) {
								error.run();
							}
						}
					}
				});
	}

	public static void syncAllStateCityDB(final Context ctx,
			int id_country, final boolean deleteOtherCountries,
			final Runnable success, final Runnable error) {
		// Country id 0 is rejected at once. error runs and no request is sent.
		if (id_country == 0) {
			if (error != null) {
				error.run();
			}
			return;
		}

		// The address data's md5 from AddressDB is sent along with the country id.
		// deleteOtherCountries is passed through to AddressDB.saveAddressJson when the reply
		// arrives.
		String param = "id_country=" + id_country + "&md5="
				+ AddressDB.getAddressDbMd5(ctx);
		F.log("API.syncAllStateCityDB()");

		postAsync(ctx, "address/sync-country.php", param,
				new APIResponseHandler() {
					public void processResponse(APIResponse ar) {

						if (ar.ok()) {
							AddressDB.saveAddressJson(ctx, ar.obj,
									deleteOtherCountries);

							if (success != null) {
								success.run();
							}
						} else {
							if (error != null) {
								error.run();
							}
						}
					}
				});
	}

	/**
	 * Syncs the smart locks (smart doors) from the server
	 */
	public static void syncSmartLocks(final Context ctx, final Runnable success) {
		postAsync(ctx, "resident/smart-card.php", "get=1",
				new APIResponseHandler() {
					public void processResponse(APIResponse ar) {
						syncSmartLocksResponseHandler(ctx,ar,success);
					}
				});
	}

	/**
	 * Mirrors the server's smart door list in the smartdoor table, notifies when the count grew,
	 * creates the app shortcuts once, and then reports completion. A null or failed reply returns
	 * at once, so success and SmartLockActivity are not called.
	 */
	public static void syncSmartLocksResponseHandler(final Context ctx,
			APIResponse ar,
			final Runnable success) {
		if (ar == null) return;
		if (!ar.ok()) return;

		DB db = DB.getInstance(ctx);
		int oldCount = 0;
		int newCount = 0;
		
		try {
			db.beginTransaction();

			Cursor allCount = db.rawQuery("SELECT COUNT(*) FROM smartdoor");
			if (allCount.getCount() > 0) {
				allCount.moveToFirst();
				oldCount = allCount.getInt(0);
			}
			allCount.close();
			
			// Every key read with getInt or getString is required. One entry without one of them
			// throws a JSONException, and the whole transaction, deletes included, is rolled back.
			JSONArray smartdoors = ar.obj.getJSONArray("smartdoors");

			ArrayList<Integer> saved_item_ids = new ArrayList<Integer>();

			if (smartdoors.length() > 0) {
				for (int i = 0; i < smartdoors.length(); i++) {
					JSONObject o = smartdoors.getJSONObject(i);
					int id_smartlock = o.getInt("id_smartdoor");

					String door_sn = DB.escapeSql(o
							.getString("door_sn"));
					String door_name = DB.escapeSql(o
							.getString("door_name"));
					String door_mac = DB.escapeSql(o
							.getString("door_mac"));
					int door_version = o.getInt("door_version");
					String ekey = DB.escapeSql(o.getString("ekey"));
					int door_type = o.getInt("door_type");
					int distance_cm = o.getInt("distance_cm");
					int distance_rssi = o.getInt("distance_rssi");
					String card_number = DB.escapeSql(o
							.getString("card_number"));
					String clone_id_smart_lock = DB.escapeSql(o
							.getString("clone_id_smart_lock"));
					int id_group = o.getInt("id_group");

					String door_mechanism = DB.escapeSql(o
							.getString("door_mechanism"));
					String door_bluetooth_name = DB.escapeSql(o
							.getString("door_bluetooth_name"));
					String door_bluetooth_name2 = DB.escapeSql(o
							.optString("door_bluetooth_name2"));
					int qrcode_get_online = o.getInt("qrcode_get_online");
					int open_door_online = o.optInt("open_door_online");
					int can_manage = o.optInt("can_manage");
					int order_index = o.optInt("order_index", 99);
					int cool_down_secs = o.optInt("cool_down_secs", 0);
					String lock_icon_url = DB.escapeSql(o.optString("lock_icon_url", ""));
					int report_back = o.optInt("report_back");

					// The UPDATE followed by INSERT OR IGNORE acts as an upsert keyed by
					// smartdoorid. For an existing id the UPDATE writes the new values and the
					// insert adds nothing; for a new id the UPDATE matches no row and the insert
					// creates it.
					db.execute("UPDATE smartdoor SET "
							+ "doorsn = '" + door_sn + "'"
							+ ", doorname = '" + door_name + "'"
							+ ", id_group = '" + id_group + "'"
							+ ", distancecm = '" + distance_cm + "'"
							+ ", distancerssi = '" + distance_rssi + "'"
							+ ", doormac = '" + door_mac + "'"
							+ ", doortype = '" + door_type + "'"
							+ ", cardnumber = '" + card_number + "'"
							+ ", ekey = '" + ekey + "'"
							+ ", clone_id_smart_lock = '" + clone_id_smart_lock + "'"
							+ ", door_bluetooth_name = '" + door_bluetooth_name + "'"
							+ ", door_bluetooth_name2 = '" + door_bluetooth_name2 + "'"
							+ ", door_mechanism = '" + door_mechanism + "'"
							+ ", qrcode_get_online = '" + qrcode_get_online + "'"
							+ ", can_manage = '" + can_manage + "'"
							+ ", door_version = '" + door_version + "'"
							+ ", order_index = '" + order_index + "'"
							+ ", lock_icon_url = '" + lock_icon_url + "'"
							+ ", cool_down_secs = '" + cool_down_secs + "'"
							+ ", open_door_online = '" + open_door_online + "'"
							+ ", report_back = '" + report_back + "'"
							+ " WHERE smartdoorid = "
							+ id_smartlock);
					
					db.execute("INSERT OR IGNORE INTO smartdoor ("
									+ "smartdoorid"
									+ ", doorsn"
									+ ", doorname"
									+ ", id_group"
									+ ", distancecm"
									+ ", distancerssi"
									+ ", doormac"
									+ ", doortype"
									+ ", cardnumber"
									+ ", ekey"
									+ ", clone_id_smart_lock"
									+ ", door_bluetooth_name"
									+ ", door_bluetooth_name2"
									+ ", door_mechanism"
									+ ", qrcode_get_online"
									+ ", can_manage"
									+ ", door_version"
									+ ", order_index"
									+ ", lock_icon_url"
									+ ", cool_down_secs"
									+ ", open_door_online"
									+ ", report_back"
									+ ") VALUES ("
									+ id_smartlock
									+ ", '" + door_sn + "'"
									+ ", '" + door_name + "'"
									+ ", '" + id_group + "'"
									+ ", '" + distance_cm + "'"
									+ ", '" + distance_rssi + "'"
									+ ", '" + door_mac + "'"
									+ ", '" + door_type + "'"
									+ ", '" + card_number + "'"
									+ ", '" + ekey + "'"
									+ ", '" + clone_id_smart_lock + "'"
									+ ", '" + door_bluetooth_name + "'"
									+ ", '" + door_bluetooth_name2 + "'"
									+ ", '" + door_mechanism + "'"
									+ ", '" + qrcode_get_online + "'"
									+ ", '" + can_manage + "'"
									+ ", '" + door_version + "'"
									+ ", '" + order_index + "'"
									+ ", '" + lock_icon_url + "'"
									+ ", '" + cool_down_secs + "'"
									+ ", '" + open_door_online + "'"
									+ ", '" + report_back + "'"
									+ ");");
					
					saved_item_ids.add(id_smartlock);
				}
			}

			// Removes doors that the server no longer lists. For example, saved ids 3 and 9 give
			// "WHERE smartdoorid NOT IN (3,9)". An empty server list leaves no WHERE clause, which
			// clears the table.
			db.execute("DELETE FROM smartdoor "
					+ (saved_item_ids.size() > 0 ? "WHERE smartdoorid NOT IN ("
							+ F.joinList(saved_item_ids) + ")" : ""));

			
			Cursor newCountC = db.rawQuery("SELECT COUNT(*) FROM smartdoor");
			if (newCountC.getCount() > 0) {
				newCountC.moveToFirst();
				newCount = newCountC.getInt(0);
			}
			newCountC.close();
				
			// The notice depends only on the count. Replacing one door with another keeps the
			// count the same, so no notice is sent.
			if(newCount > oldCount) {
				NotifyManager.notifyNewSmartLocksAdded(ctx);
			}
			
			db.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		
		
		// Shortcuts are created only outside SDK mode, only when at least one door exists, and
		// only while the stored flag reads "0". The flag is then set to "1", so this happens once
		// per install.
		if(!LeafAppSDKManager.getIsSdkMode() && newCount > 0 
				&& DB.getSettings(ctx, "created_smartlock_shortcut").equals("0")) {
			Intent shortcutIntent = new Intent(ctx, SmartLockActivity.class);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			F.createShortcut(ctx, shortcutIntent, ctx.getString(R.string.smart_lock), R.drawable.w8_smartlock);
			
			Intent shortcutIntent2 = new Intent(ctx, SmartLockActivity.class);
			shortcutIntent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			F.createDynamicShortcut(ctx, shortcutIntent2, ctx.getString(R.string.smart_lock), R.drawable.w8_smartlock);

			DB.saveMySettings(ctx, "created_smartlock_shortcut", "1");
		}

		// success runs after a JSON failure as well, because that exception is caught above and
		// does not return early.
		if (success != null) {
			success.run();
		}

		if(SmartLockActivity.instance!=null && !SmartLockActivity.instance.finished){
			SmartLockActivity.instance.doneSyncSmartLocks();
		}
	}

	/**
	 * When the reply has status 1, it opens EventPopupActivity with the event array as JSON text.
	 * FLAG_ACTIVITY_NEW_TASK is required because ctx may be a service or the application rather
	 * than an Activity.
	 */
	public static void refreshNearbyEventPopup(final Context ctx) {
		API.postAsync(ctx, "emergency/get-nearby-events.php", null,
				new APIResponseHandler() {
					public void processResponse(APIResponse ar) {
						if (ar.ok()) {
							try {
								JSONObject obj = ar.obj;
								
								Intent i = new Intent(ctx, EventPopupActivity.class);
								i.putExtra("eventjson", obj.getJSONArray("event").toString());
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								ctx.startActivity(i);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}


	/**
	 * Holds the optional device fields as ready-to-send strings. A field that stays null is left
	 * out of the request.
	 */
	static class ReportDeviceInfo {
		String device_gps_coordinate, device_cell_signal, device_cell_type,
				device_battery_percentage;
	}

	/**
	 * Asks the server for emergency chat after the newest message from another user, or from 0
	 * when there is none. Settings.initVariables runs first so that Settings.userid is set for the
	 * query.
	 */
	public static String refreshEmergencyChatGetPostParameters(Context ctx) {
		int lastchatid = 0;

		DB db = DB.getInstance(ctx);
		Settings.initVariables(ctx);
		try {
			db.beginTransaction(false);

			Cursor c = db
					.rawQuery("SELECT emergency_chatid FROM emergency_chats WHERE NOT fromuserid = "
							+ Settings.userid
							+ " ORDER BY emergency_chatid DESC LIMIT 1");
			if (c.getCount() > 0) {
				c.moveToFirst();
				lastchatid = c.getInt(0);
			}
			c.close();

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return "lastchatid=" + lastchatid;
	}

	public static void refreshEmergencyChat(final Context ctx) {
		String param = refreshEmergencyChatGetPostParameters(ctx);

		postAsync(ctx, "emergency/get-emergency-chat-v2.php", param,
				new APIResponseHandler() {
					public void processResponse(APIResponse ar) {
						refreshEmergencyChatResponseHandler(ctx,ar);
					}
				});
	}

	/**
	 * Status -2 skips storing. Status 1 stores new chats and people, and the unread and activity
	 * notices are sent whatever the outcome.
	 */
	public static void refreshEmergencyChatResponseHandler(Context ctx, APIResponse ar) {
		if(ar==null) return;

		if (!ar.statusCode(-2)) {
			if (ar.ok()) {
				try {
					JSONObject obj = ar.obj;
					JSONArray chat = obj.getJSONArray("chat");

					DB db = DB.getInstance(ctx);
					try {
						db.beginTransaction();

						for (int i = 0; i < chat.length(); i++) {
							JSONObject eachchat = chat.getJSONObject(i);

							int emergency_chatid = eachchat
									.getInt("emergency_chatid");
							int eventid = eachchat.getInt("eventid");
							int fromuserid = eachchat.getInt("fromuserid");
							String message = DB.escapeSql(eachchat
									.getString("message"));
							String datetime = DB.escapeSql(eachchat
									.getString("date"));
							String type = DB.escapeSql(eachchat
									.getString("type"));

							// New rows start unread. INSERT OR IGNORE leaves existing messages,
							// and their read state, unchanged when a chat is sent again.
							db.execute("INSERT OR IGNORE INTO emergency_chats ("
									+ "emergency_chatid, "
									+ "eventid, "
									+ "fromuserid, "
									+ "message, "
									+ "date, "
									+ "read, "
									+ "type"
									+ ") VALUES ("
									+ emergency_chatid
									+ ", "
									+ eventid
									+ ", "
									+ fromuserid
									+ ", '"
									+ message
									+ "', '"
									+ datetime
									+ "', 0, '"
									+ type + "')");

						}

						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}

					// The people array is read after the chat transaction has committed. If it is
					// missing, the chats stay saved and only the user update is skipped.
					JSONArray people = obj.getJSONArray("people");
					DB.saveUserArray(ctx, people);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		NotifyManager.notifyUnreadEmergencyChats(ctx);
		NotifyManager.notifyActivity(ctx, "newemergencychat");
	}

	/**
	 * Uses the newest incoming chat id as the resume point. Messages this user sent are not
	 * counted.
	 */
	public static String refreshChatAsyncGetPostParameters(Context ctx) {
		int lastchatid = 0;

		DB db = DB.getInstance(ctx);
		Settings.initVariables(ctx);
		try {
			db.beginTransaction(false);

			Cursor c = db
					.rawQuery("SELECT chatid FROM chats "
							+ "WHERE isincoming = 1 "
							+ "ORDER BY chatid DESC LIMIT 1");
			if (c.getCount() > 0) {
				c.moveToFirst();
				lastchatid = c.getInt(0);
			}
			c.close();

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return "lastchatid=" + lastchatid;
	}

	/**
	 * Set while a chat reply is processed when an incoming audio message arrives. It is cleared at
	 * the start of each request and at the end of each handler.
	 */
	private static boolean displayAudioChatPopup = false;

	public static void refreshChatAsync(final Context ctx, final Runnable callback) {
		displayAudioChatPopup = false;

		String param = refreshChatAsyncGetPostParameters(ctx);
		postAsync(ctx, "chat/get-chat-v3.php", param,
				new APIResponseHandler() {
					public void processResponse(APIResponse ar) {
						refreshChatAsyncResponseHandler(ctx, ar, callback);
					}
				});
	}

	public static void refreshChatAsyncResponseHandler(final Context ctx, APIResponse ar,
			Runnable callback) {
		if(ar==null) return;
		
		if (!ar.statusCode(-2) && ar.ok()) {
			try {
				JSONObject obj = ar.obj;
				JSONArray chats = obj.getJSONArray("chat");

				ArrayList<Integer> withuserids = new ArrayList<Integer>();
				DB db = DB.getInstance(ctx);
				try {
					db.beginTransaction();

					for (int i=0;i<chats.length();i++) {
						JSONObject chat = chats.getJSONObject(i);

						int chatId = chat.getInt("chatid");
						int fromUserId = chat.getInt("fromuserid");
						int toUserId = chat.getInt("touserid");
						String message = DB.escapeSql(chat.getString("message"));
						String dateTime = DB.escapeSql(chat.getString("date"));
						String type = DB.escapeSql(chat.getString("type"));
						// A chat is incoming when it is addressed to this user. For example, with
						// Settings.userid 10, a chat from 10 to 42 is outgoing.
						boolean isIncoming = (toUserId == Settings.userid);
						// Calls, and outgoing missed calls, are stored as already read, so they
						// never add to the unread count. An incoming missed call stays unread.
						boolean done = (
								type.equals("call") || (!isIncoming && type.equals("missedcall")) ? 
										true : false);

						if(isIncoming && type.equals("audio")) {
							displayAudioChatPopup = true;
						}
						
						// single_withuserid always names the other party. In the example above the
						// outgoing chat is stored against user 42, not 10.
						if (toUserId != Settings.userid)
							fromUserId = toUserId;

						db.execute("INSERT OR IGNORE INTO chats ("
										+ "chatid, single_withuserid, isincoming, message, date, read, type"
										+ ") VALUES (" 
										+ chatId + ", " + fromUserId + ", "
										+ (isIncoming ? 1 : 0) + ", '"
										+ message + "', '" + dateTime + "', "
										+ (done ? 1 : 0) + ", '" + type + "')");
						// The list keeps each conversation partner once, so each conversation is
						// updated a single time below.
						if (!withuserids.contains(fromUserId)) {
							withuserids.add(fromUserId);
						}
					}

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}

				if (withuserids.size() > 0) {
					// update conversations
					for (int i=0;i<withuserids.size();i++) {
						int withuserid = withuserids.get(i);

						db = DB.getInstance(ctx);
						// Each conversation points at its newest non-deleted chat. INSERT OR
						// REPLACE creates the conversation row or moves it forward. The update is
						// skipped when the partner has no remaining chats.
						String sql = "SELECT chatid FROM chats "
								+ "WHERE NOT deleted = 1 "
								+ "AND single_withuserid = " + withuserid
								+ " ORDER BY chatid DESC LIMIT 1";
						String lastchatid = db.queryDBFor1Item(sql);
						if (lastchatid.length() > 0) {
							db = DB.getInstance(ctx);
							sql = "INSERT OR REPLACE INTO conversations "
									+ "(withuserid, lastchatid) VALUES ("
									+ withuserid + ", " + lastchatid + ")";
							db.executeWithTransaction(sql);
						}
					}
				}

				JSONArray users = obj.getJSONArray("user");
				DB.saveUserArray(ctx, users);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		NotifyManager.notifyUnreadChats(ctx);

		// A caller callback replaces the "newchat" activity notice rather than adding to it. The
		// unread chat notice is sent in both cases.
		if (callback != null) {
			callback.run();
		} else {
			NotifyManager.notifyActivity(ctx, "newchat");
		}
		
		// The audio popup opens only when chat_voice_popup is 1 and no chat screen is open and
		// active.
		if(displayAudioChatPopup && Settings.chat_voice_popup==1) {
			if (ChatActivity.instance == null 
					|| !ChatActivity.instance.windowActive) {
				
				Intent i = new Intent(ctx, ChatPopupActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(i);
			}			
		}
		displayAudioChatPopup = false;
		
	}

	/**
	 * After the user confirms, it asks the server to delete every chat and then clears local data.
	 * Media files of image and audio chats are deleted, chat rows are kept but flagged deleted,
	 * and all conversation rows are removed.
	 */
	public static void deleteAllConversations(final LeafActivity ctx,
			final Runnable success) {

		LeafUI.showPrompt(ctx, R.string.confirmation,
				R.string.confirm_delete_cannot_undo, R.string.yes, R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						ctx.__showLoadingIndicator(false);
						postAsync(ctx, "chat/delete-chat.php", "delete_all=1",
								new APIResponseHandler() {
									public void processResponse(APIResponse ar) {
										if(ctx==null) return;
										
										ctx.__hideLoadingIndicator();
										if (ar.ok()) {
											DB db = DB.getInstance(ctx);
											try {
												db.beginTransaction(true);

												String query = "SELECT * "
														+ "FROM chats "
														+ "WHERE type IN ('image','audio');";
												Cursor cursor = db
														.rawQuery(query);
												if (cursor.getCount() > 0) {
													cursor.moveToFirst();
													// Each image or audio row is turned into a DbChat so
													// that deleteFile can find its stored file before
													// the rows are flagged.
													while (!cursor
															.isAfterLast()) {
														DbChat chat = new DbChat(
																ctx,
																cursor);
														chat.deleteFile();

														cursor.moveToNext();
													}
												}
												cursor.close();

												db.execute("UPDATE chats SET deleted = 1");

												db.execute("DELETE FROM conversations");

												db.setTransactionSuccessful();
											} finally {
												db.endTransaction();
											}

											LeafUtility.toast(ctx, R.string.deleted);

											if (success != null) {
												success.run();
											}
										} else {
											// Failure shows a dialog, not a toast, and success is
											// not run.
											ar.popupError(ctx);
										}
									}
								});
					}
				}, null);
	}

	/**
	 * Builds two JSON maps keyed by system-created group id: the newest calendar event id and the
	 * newest event chat id, with 0 when a group has none. For example, group 5 with events up to
	 * 120 and no chats gives lasteventid {"5":120} and lastchatid {"5":0}.
	 */
	public static String refreshCalendarEventAsyncGetPostParameters(Context ctx) {
		DB db = DB.getInstance(ctx);
		Settings.initVariables(ctx);

		JSONObject lasteventid = new JSONObject();
		JSONObject lastcalendareventchatid = new JSONObject();
		try {
			db.beginTransaction(false);

			Cursor cursor = db
					.rawQuery("SELECT groupid FROM groups WHERE issystemcreated = 1");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int groupid = cursor.getInt(cursor
							.getColumnIndex("groupid"));

					Cursor cursor2 = db
							.rawQuery("SELECT calendareventid FROM calendar_event WHERE togroupid = "
									+ groupid
									+ " ORDER BY calendareventid DESC LIMIT 1");
					if (cursor2.getCount() > 0) {
						cursor2.moveToFirst();
						lasteventid.put("" + groupid, cursor2.getInt(0));
					} else {
						lasteventid.put("" + groupid, 0);
					}
					cursor2.close();

					Cursor cursor3 = db
							.rawQuery("SELECT cc.calendarevent_chatid FROM calendarevent_chats AS cc , calendar_event AS ce WHERE cc.calendareventid = ce.calendareventid AND ce.togroupid = "
									+ groupid
									+ " ORDER BY cc.calendarevent_chatid DESC LIMIT 1");
					if (cursor3.getCount() > 0) {
						cursor3.moveToFirst();
						lastcalendareventchatid
								.put("" + groupid, cursor3.getInt(0));
					} else {
						lastcalendareventchatid.put("" + groupid, 0);
					}
					cursor3.close();

					cursor.moveToNext();
				}
			}
			cursor.close();

			db.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return "lasteventid=" + F.urlEncode(lasteventid.toString())
				+ "&lastchatid=" + F.urlEncode(lastcalendareventchatid.toString());
	}

	public static void refreshCalendarEventAsync(final Context ctx,
			final Runnable callback) {
		String param = refreshCalendarEventAsyncGetPostParameters(ctx);

		postAsync(ctx, "calendarevent/get-calendar-event-and-chat.php", param,
				new APIResponseHandler() {
					public void processResponse(APIResponse ar) {
						refreshCalendarEventAsyncResponseHandler(ctx, ar,
								callback);
					}
				});
	}

	/**
	 * Applies events, deletions and event chats, each in its own transaction. A JSON failure in
	 * one part rolls back only that part. The unread notice runs whatever the outcome.
	 */
	public static void refreshCalendarEventAsyncResponseHandler(Context ctx,
			APIResponse ar, Runnable callback) {
		if (ar.ok()) {
			try {
				JSONObject obj = ar.obj;
				JSONArray theevents = obj.getJSONArray("events");
				DB db = DB.getInstance(ctx);
				try {
					db.beginTransaction();

					for (int i = 0; i < theevents.length(); i++) {
						JSONObject eachevent = theevents.getJSONObject(i);
						int calendareventid = eachevent
								.getInt("calendareventid");
						int togroupid = eachevent.getInt("togroupid");
						String title = DB.escapeSql(eachevent
								.getString("title"));
						String content = DB.escapeSql(eachevent
								.getString("content"));
						String images_filename = DB.escapeSql(eachevent
								.getString("images_filename"));
						String date = DB.escapeSql(eachevent.getString("date"));
						String start_date = DB.escapeSql(eachevent
								.getString("start_date"));
						String end_date = DB.escapeSql(eachevent
								.getString("end_date"));
						String start_time = DB.escapeSql(eachevent
								.getString("start_time"));
						String end_time = DB.escapeSql(eachevent
								.getString("end_time"));
						int chat_enabled = eachevent.getInt("chat_enabled");
						int notification_enabled = eachevent
								.getInt("notification_enabled");
						// INSERT OR REPLACE resets read to 0, so an event sent again because it
						// changed shows as unread once more.
						db.execute("INSERT OR REPLACE INTO calendar_event ("
								+ "calendareventid, "
								+ "togroupid, "
								+ "title, "
								+ "content, "
								+ "images_filename, "
								+ "date, "
								+ "start_date, "
								+ "end_date, "
								+ "start_time, "
								+ "end_time, "
								+ "read, "
								+ "chat_enabled, "
								+ "notification_enabled" + ") VALUES ("
								+ calendareventid+ ", "
								+ togroupid+ ", '"
								+ title+ "', '"
								+ content+ "', '"
								+ images_filename+ "', '"
								+ date+ "', '"
								+ start_date+ "', '"
								+ end_date+ "', '"
								+ start_time+ "', '"
								+ end_time+ "', "
								+ 0 + ", "
								+ chat_enabled+ ", "
								+ notification_enabled + ")");
					}

					db.setTransactionSuccessful();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}

				// The deleted and chats arrays are required. If deleted is missing, the outer
				// catch skips the chat step while the event writes stay committed.
				JSONArray delete = obj.getJSONArray("deleted");
				try {
					db.beginTransaction();

					ArrayList<String> deletedids = new ArrayList<String>();
					for (int i = 0; i < delete.length(); i++) {
						deletedids.add("" + delete.getInt(i));
					}
					if (deletedids.size() > 0) {
						db.execute("DELETE FROM calendar_event WHERE calendareventid IN ("
								+ LeafUtility.joinList(deletedids) + ")");
					}

					db.setTransactionSuccessful();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}

				JSONArray chats = obj.getJSONArray("chats");
				try {
					db.beginTransaction();

					for (int i = 0; i < chats.length(); i++) {
						JSONObject eachchat = chats.getJSONObject(i);
						int calendarevent_chatid = eachchat
								.getInt("calendarevent_chatid");
						int fromuserid = eachchat.getInt("fromuserid");
						// Event chats use INSERT OR IGNORE, so messages already stored keep their
						// read state.
						db.execute("INSERT OR IGNORE INTO calendarevent_chats ("
								+ "calendarevent_chatid, "
								+ "calendareventid, "
								+ "fromuserid, "
								+ "message, "
								+ "date, "
								+ "read, "
								+ "type" + ") VALUES ("
								+ calendarevent_chatid + ", "
								+ eachchat.getInt("calendareventid") + ", "
								+ fromuserid + ", '"
								+ DB.escapeSql(eachchat.getString("message"))
								+ "', '"
								+ DB.escapeSql(eachchat.getString("date"))
								+ "', 0, '"
								+ DB.escapeSql(eachchat.getString("type"))
								+ "')");
					}
					db.setTransactionSuccessful();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		NotifyManager.notifyUnreadCalendarEvents(ctx);
		if (callback != null) {
			callback.run();
		} else {
			NotifyManager.notifyActivity(ctx, "newcalendarevent");
		}
	}

	/**
	 * Request parameters with optional files. The LinkedHashMap keeps insertion order, so the
	 * parameter string lists the keys in the order they were added.
	 */
	public static class APIInputHashMapAndUploadFileInfo {
		public LinkedHashMap<String, String> hashmap = new LinkedHashMap<String, String>();

		public ArrayList<LeafHttp.UploadFileInfo> fileinfos = new ArrayList<LeafHttp.UploadFileInfo>();

		/**
		 * Joins the entries as key=value with "&" and does no encoding, so values must already be
		 * encoded. For example, {a:1, b:2} gives "a=1&b=2".
		 */
		public String toParamString() {
			String s = "";
			Iterator<?> it = hashmap.entrySet().iterator();
			while (it.hasNext()) {
				if(s.length() > 0) {
					s += "&";
				}
				
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> pair = (Map.Entry<String, String>) it.next();
				s += pair.getKey() + "=" + pair.getValue();
			}
			return s;
		}
	}

	/**
	 * Collects, per system-created group, the newest announcement lastupdate ("" when none) and
	 * the newest announcement chat id (0 when none). When asked, it also gathers feedback stored
	 * locally with sent = 2, together with any image files that still exist on disk.
	 */
	public static APIInputHashMapAndUploadFileInfo refreshAnnouncementAsyncGetPostParameters(
			Context ctx, boolean needReportUnsentFeedback) {
		APIInputHashMapAndUploadFileInfo hash = new APIInputHashMapAndUploadFileInfo();
		
		DB db = DB.getInstance(ctx);
		Settings.initVariables(ctx);

		JSONObject lastupdate = new JSONObject();
		JSONObject lastchatid = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			db.beginTransaction(false);

			// Announcements of groups that no longer exist locally are removed first, so they do
			// not linger in the local store.
			db.execute("DELETE FROM announcements WHERE togroupid NOT IN (SELECT groupid FROM groups)");

			Cursor cursor = db
					.rawQuery("SELECT groupid FROM groups WHERE issystemcreated = 1");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int groupid = cursor.getInt(cursor
							.getColumnIndex("groupid"));

					Cursor cursor2 = db
							.rawQuery("SELECT lastupdate FROM announcements WHERE togroupid = "
									+ groupid
									+ " ORDER BY lastupdate DESC LIMIT 1");
					if (cursor2.getCount() > 0) {
						cursor2.moveToFirst();
						lastupdate.put("" + groupid, cursor2.getString(0));
					} else {
						lastupdate.put("" + groupid, "");
					}
					cursor2.close();

					Cursor cursor3 = db
							.rawQuery("SELECT ac.announcement_chatid FROM announcement_chats AS ac, announcements AS a WHERE ac.announcementid = a.announcementid AND a.togroupid = "
									+ groupid
									+ " ORDER BY ac.announcement_chatid DESC LIMIT 1");
					if (cursor3.getCount() > 0) {
						cursor3.moveToFirst();
						lastchatid.put("" + groupid, cursor3.getInt(0));
					} else {
						lastchatid.put("" + groupid, 0);
					}
					cursor3.close();

					cursor.moveToNext();
				}
			}
			cursor.close();

			if (needReportUnsentFeedback) {
				cursor = db
						.rawQuery("SELECT * FROM announcements WHERE sent = 2 AND newstype = 'feedback'");
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						DbAnnouncement ann = new DbAnnouncement(ctx, cursor);

						JSONObject theNews = new JSONObject();
						theNews.put("local_annid", ann.announcementid);
						theNews.put("groupid", ann.togroupid);
						theNews.put("title", ann.title);
						theNews.put("date", ann.date);
						theNews.put("content", ann.content);
						theNews.put("images_filename", ann.images_filename);
						theNews.put("newstype", ann.newstype.toLowerCase());
						theNews.put("id_feedback_category",
								ann.id_feedback_category + "");
						theNews.put("feedback_house_unitid",
								ann.feedback_house_unitid);

						// images_filename is a comma list of file names in the announcement photo
						// folder. Each file that exists is attached as feedback_images_<id>[], and
						// names whose file is missing are skipped.
						if (ann.images_filename != null
								&& ann.images_filename.length() > 0) {
							String[] parts = ann.images_filename.split(",");
							for (String part : parts) {
								if (part.length() > 0) {
									File f = new File(
											F.ANNOUNCEMENTPHOTO_FOLDER_PATH
													+ part);
									if (f.exists()) {
										hash.fileinfos
												.add(new LeafHttp.UploadFileInfo(
														f, "feedback_images_"
																+ ann.announcementid
																+ "[]",
														"image/jpeg"));
									}
								}
							}
						}

						jsonArray.put(theNews);

						cursor.moveToNext();
					}
				}
				cursor.close();
			}

			db.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		// The two resume maps are URL-encoded here for both the upload and the post path.
		// unsent_feedback stays raw; refreshAnnouncementAsync encodes it only when it takes the
		// post path.
		hash.hashmap.put("announcementlastupdate", F.urlEncode(lastupdate.toString()));
		hash.hashmap.put("lastchatid", F.urlEncode(lastchatid.toString()));

		if (jsonArray.length() > 0) {
			F.log(jsonArray.length() + " new offline unsent feedback to upload now");
			hash.hashmap.put("unsent_feedback", jsonArray.toString());
		}
		
		return hash;
	}

	/**
	 * True from the moment a refresh is sent until its reply is handled. While it is true, the
	 * next refresh leaves out unsent feedback, so the same rows are not sent twice in parallel.
	 */
	public static boolean isUploadingUnsentFeedback = false;
	public static void refreshAnnouncementAsync(final Context ctx,
			final Runnable done) {
		/**
		 * unsent feedback is only reported when no earlier upload is still in
		 * progress
		 */
		APIInputHashMapAndUploadFileInfo hash = refreshAnnouncementAsyncGetPostParameters(
				ctx, !isUploadingUnsentFeedback);
		
		F.log("refreshAnnouncementAsync() param=" + hash.toParamString());

		// Local ids of the feedback reported by this request, so only those rows are dropped.
		final ArrayList<String> sentFeedbackIds = new ArrayList<String>();
		// The ids are read back from the JSON just built, so the handler can later delete exactly
		// the feedback rows that this request carried.
		String unsentFeedback = hash.hashmap.get("unsent_feedback");
		if (unsentFeedback != null) {
			try {
				JSONArray sent = new JSONArray(unsentFeedback);
				for (int i = 0; i < sent.length(); i++) {
					sentFeedbackIds.add(sent.getJSONObject(i).optString("local_annid"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		final boolean reportedFeedback = sentFeedbackIds.size() > 0;

		// Set for every refresh, even one that carries no feedback. Only the response handler
		// clears it.
		isUploadingUnsentFeedback = true;

		APIResponseHandler responseHandler = new APIResponseHandler() {
			public void processResponse(APIResponse ar) {
				F.log("refreshAnnouncementAsync() response=" + ar.rawData);
				refreshAnnouncementAsyncResponseHandler(ctx, ar, done, reportedFeedback,
						sentFeedbackIds);
				// The flag is cleared after the reply is applied, and the window title loading
				// shown by a LeafActivity caller is hidden.
				isUploadingUnsentFeedback = false;
				if(ctx instanceof LeafActivity){
					((LeafActivity)ctx).__showWindowTitleLoading(false);
				}
			}
		};

		// Attached images force the multipart upload path, which takes the map as it is. Otherwise
		// unsent_feedback is URL-encoded and everything goes out as one form string.
		if(hash.fileinfos.size() > 0){
			uploadAsync(ctx, "announcement/get-announcement-and-chat-v2.php",
					hash.hashmap, hash.fileinfos, responseHandler, null);
		}else {
			if (hash.hashmap.containsKey("unsent_feedback")) {
				hash.hashmap.put("unsent_feedback",
						F.urlEncode(hash.hashmap.get("unsent_feedback")));
			}
			postAsync(ctx, "announcement/get-announcement-and-chat-v2.php",
					hash.toParamString(),
					responseHandler);
		}
	}

	/**
	 * Public form without an id list. When needReportUnsentFeedback is true it deletes every
	 * feedback row with sent = 2, not only the ones the caller submitted.
	 */
	public static void refreshAnnouncementAsyncResponseHandler(Context ctx,
			APIResponse ar, Runnable done,
			boolean needReportUnsentFeedback) {
		refreshAnnouncementAsyncResponseHandler(ctx, ar, done,
				needReportUnsentFeedback, null);
	}

	private static void refreshAnnouncementAsyncResponseHandler(Context ctx,
			APIResponse ar, Runnable done,
			boolean needReportUnsentFeedback, ArrayList<String> sentFeedbackIds) {
		if (ar.ok()) {
			DB db = DB.getInstance(ctx);
			try {
				JSONObject obj = ar.obj;
				try {
					db.beginTransaction();

					if (needReportUnsentFeedback) {
						if (sentFeedbackIds != null) {
							// Deletes only the submitted ids, passed as bound arguments with one
							// "?" per id. Feedback saved after the request was built still has
							// sent = 2 and is reported by a later refresh.
							db.execute("DELETE FROM announcements WHERE sent = 2 AND announcementid IN ("
									+ LeafUtility.joinList(Collections.nCopies(sentFeedbackIds.size(), "?")) + ")",
									sentFeedbackIds.toArray());
						} else {
							db.execute("DELETE FROM announcements WHERE sent = 2");
						}
					}

					// The feedback deletion, topics, deletions, date pruning and chats share one
					// transaction. A missing required key rolls all of it back, so the submitted
					// feedback stays queued and is sent again.
					JSONArray topics = obj.getJSONArray("topics");
					for (int i = 0; i < topics.length(); i++) {
						JSONObject eachtopic = topics.getJSONObject(i);
						DbAnnouncement newItem = new DbAnnouncement(ctx,eachtopic,true);
						
						db.execute(newItem.getInsertQuery());
					}

					JSONArray delete = obj.getJSONArray("deleted");
					ArrayList<String> deletedids = new ArrayList<String>();
					for (int i = 0; i < delete.length(); i++) {
						deletedids.add("" + delete.getInt(i));
					}
					// A deleted announcement also loses its chat messages, so no chats remain
					// without their announcement.
					if (deletedids.size() > 0) {
						db.execute("DELETE FROM announcements WHERE announcementid IN ("
								+ LeafUtility.joinList(deletedids) + ")");
						db.execute("DELETE FROM announcement_chats WHERE announcementid IN ("
								+ LeafUtility.joinList(deletedids) + ")");
					}

					String delete_news_before_date = obj.optString("delete_news_before_date");
					// Pruning runs only when the server sends a date that
					// F.convertSqlDateTimeToDate can read. Pinned and sticky items are kept, and
					// news, feedback and notice have separate cut-off dates.
					if(delete_news_before_date.length() > 0 
							&& F.convertSqlDateTimeToDate(delete_news_before_date)!=null){
						F.log("Delete all non-sticky and non-pinned news before " + delete_news_before_date);
						db.execute("DELETE FROM announcements WHERE newstype = 'news' AND date < '"
								+ DB.escapeSql(delete_news_before_date)
								+ "' AND is_pinned = 0 AND is_sticky = 0");
					}

					String delete_feedback_before_date = obj.optString("delete_feedback_before_date");
					if(delete_feedback_before_date.length() > 0 
							&& F.convertSqlDateTimeToDate(delete_feedback_before_date)!=null){
						F.log("Delete all non-sticky and non-pinned feedback before " + delete_feedback_before_date);
						db.execute("DELETE FROM announcements WHERE newstype = 'feedback' AND date < '"
								+ DB.escapeSql(delete_feedback_before_date)
								+ "' AND is_pinned = 0 AND is_sticky = 0");
					}

					String delete_notice_before_date = obj.optString("delete_notice_before_date");
					if(delete_notice_before_date.length() > 0 
							&& F.convertSqlDateTimeToDate(delete_notice_before_date)!=null){
						F.log("Delete all non-sticky and non-pinned notice before " + delete_notice_before_date);
						db.execute("DELETE FROM announcements WHERE newstype = 'notice' AND date < '"
								+ DB.escapeSql(delete_notice_before_date)
								+ "' AND is_pinned = 0 AND is_sticky = 0");
					}

					JSONArray chats = obj.getJSONArray("chats");
					for (int i = 0; i < chats.length(); i++) {
						JSONObject eachchat = chats.getJSONObject(i);
						int announcement_chatid = eachchat.getInt("announcement_chatid");
						int fromuserid = eachchat.getInt("fromuserid");
						int announcementid = eachchat.getInt("announcementid");
						String message = DB.escapeSql(eachchat.getString("message"));
						String date = DB.escapeSql(eachchat.getString("date"));
						String type = DB.escapeSql(eachchat.getString("type"));

						// Announcement chats take their read flag from the server, defaulting to
						// 0, and existing rows are not overwritten.
						db.execute("INSERT OR IGNORE INTO announcement_chats ("
								+ "announcement_chatid, "
								+ "announcementid, "
								+ "fromuserid, "
								+ "message, "
								+ "date, "
								+ "read, "
								+ "type"
								+ ") VALUES ("
								+ announcement_chatid + ", "
								+ announcementid + ", "
								+ fromuserid + ", '"
								+ message + "', '"
								+ date + "', "
								+ eachchat.optInt("read", 0) + ", '"
								+ type + "')");
					}

					db.setTransactionSuccessful();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}

				JSONArray users = obj.getJSONArray("users");
				DB.saveUserArray(ctx, users);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// done and the notices run after failures as well, so callers can always stop their
		// loading state here.
		if (done != null) {
			done.run();
		}

		NotifyManager.notifyUnreadAnnouncements(ctx);
		NotifyManager.notifyUnreadAnnouncementChats(ctx);
		NotifyManager.notifyActivity(ctx, "newannouncement");
	}

	/**
	 * Sends queued reports in batches of at most 100, oldest first by date, and deletes each batch
	 * after status 1. It does nothing in SDK mode.
	 */
	public static void sendPendingReport(final Context ctx) {
		if(LeafAppSDKManager.getIsSdkMode()) return;
		
		F.log("API.sendPendingReport() start");

		ArrayList<String> deleteIds = new ArrayList<String>();

		boolean hasMore = false;
		JSONArray jsonArray = new JSONArray();
		DB db = DB.getInstance(ctx);
		try {
			db.beginTransaction(false);

			Cursor c = db.rawQuery("SELECT COUNT(*) FROM pending_report");
			int count = 0;
			if (c.getCount() > 0) {
				c.moveToFirst();
				count = c.getInt(0);
			}
			c.close();

			int limit = 100;
			c = db.rawQuery("SELECT * FROM pending_report ORDER BY date ASC LIMIT "+limit);
			// hasMore is set when the table holds more rows than this batch. For example, 250
			// queued rows are sent as 100, 100 and then 50, each batch after the previous one
			// succeeds.
			if (count > c.getCount()) {
				hasMore = true;
			}

			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					// Each element is the stored report_json text, so the server receives an array
					// of JSON strings rather than nested objects.
					jsonArray.put(c.getString(c.getColumnIndex("report_json")));
					deleteIds.add(c.getString(c.getColumnIndex("reportid")));
					c.moveToNext();
				}
			}
			c.close();

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		F.log("API.sendPendingReport() jsonArray=" + jsonArray.length());
		if (jsonArray.length() == 0)
			return;

		final boolean _hasMore = hasMore;
		postAsync(ctx, "user/pending-report.php", "json="
				+ F.urlEncode(jsonArray.toString()),
				new APIResponseHandler() {
					public void processResponse(APIResponse ar) {
						// On failure the rows stay queued and are sent again by the next call.
						// Only the ids that were actually sent are deleted.
						if (ar.ok() && ctx != null) {
							if (deleteIds.size() > 0) {
								DB.getInstance(ctx)
										.executeWithTransaction(
												"DELETE FROM pending_report WHERE reportid IN ("
														+ F.joinList(deleteIds)
														+ ")");
							}

							if (_hasMore) {
								sendPendingReport(ctx);
							}
						}
					}
				});
	}

	/**
	 * Interface definition for a callback to be invoked when a APIResponse is
	 * processed
	 */
	public static interface APIResponseHandler {
		void processResponse(APIResponse ar);
	}

	/**
	 * Cloud API response object
	 */
	public static class APIResponse {
		public Context ctx;
		public JSONObject obj;
		public JSONArray array; 
		public String string_2; 
		public String errorString;
		public String rawData;
		public int statusCode; 
		/**
		 * True only when the raw reply was "-99", so callers can tell a failed connection apart
		 * from a server error.
		 */
		public boolean noInternet = false;
		
		/**
		 * Set once customAction has opened a web view or shown a popup, so it does at most one of
		 * the two for a reply.
		 */
		private boolean handledWebviewOpenUrl = false;
		private boolean disableOriginalPopup = false;
		private boolean disableOriginalToast = false;

		public String popupTitle;

		/**
		 * rawData must be non-null. The "-99" and maintenance codes are set first, and a later
		 * successful parse can replace statusCode.
		 */
		public APIResponse(Context ctx, String rawData) {
			this.ctx = ctx;
			this.rawData = rawData;

			// "-99" marks a failed connection. noInternet lets callers such as
			// LeafAppSDKManager.checkAccountAsync tell it apart from a server-side error.
			if (rawData.equals("-99")) {
				this.statusCode = LeafUtility.parseIntOrZero("-99");
				this.noInternet = true;
			}else if (rawData.equals(HTTP_RESP_MAINTENANCE)) {
				this.statusCode = LeafUtility.parseIntOrZero(HTTP_RESP_MAINTENANCE);
			}

			try {
				// JSON replies must carry status_code. Without it getInt throws, and the pipe and
				// plain-number fallbacks below run, while obj keeps the object already parsed.
				this.obj = new JSONObject(rawData);
				this.statusCode = this.obj.getInt("status_code");
				this.array = this.obj.optJSONArray("array");
				this.string_2 = this.obj.optString("string");
				this.errorString = this.obj.optString("error");
				this.popupTitle = this.obj.optString("popup_title");
				this.disableOriginalPopup = this.obj.optInt("disable_original_popup")==1;
				this.disableOriginalToast = this.obj.optInt("disable_original_toast")==1;
			} catch (JSONException e) {
				try {
					// Fallback format "code|payload": the text before the first "|" must be an
					// integer, and the payload becomes an array, an object or plain text. For
					// example, "1|{\"a\":2}" gives status 1 with obj {"a":2}, and "5|hello" gives
					// status 5 with string_2 "hello".
					if (rawData.contains("|")
							&& LeafUtility.parseIntOrDefault(rawData.substring(0,
									rawData.indexOf("|")), 99999) != 99999) {
						String after = rawData.substring(rawData
								.indexOf("|") + 1);
						if (after.startsWith("[")) {
							this.array = new JSONArray(after);
						} else if (after.startsWith("{")) {
							this.obj = new JSONObject(after);
						} else {
							this.string_2 = after;
						}
						this.statusCode = LeafUtility.parseIntOrZero(rawData.substring(0, rawData
								.indexOf("|")));
					} else {
						// A reply made only of an integer becomes the status, so "-99" stays -99.
						// Any other text sets status -1.
						int statuscode = LeafUtility.parseIntOrDefault(rawData, 99999);
						if (statuscode != 99999) {
							this.statusCode = statuscode;
						} else {
							this.statusCode = -1;
						}
					}
				} catch (JSONException e1) {
					F.log("rawData=" + rawData);
					e1.printStackTrace();
					this.statusCode = -1;
				}
			}

			// Runs for every reply, on whatever thread built it. The popup code below therefore
			// goes through runOnUiThread.
			customAction();
		}

		/**
		 * Status 1 is the only value treated as success here. Callers that also accept -2 or 2
		 * test for those codes themselves.
		 */
		public boolean ok() {
			return statusCode(1);
		}

		public boolean statusCode(int expectStatusCode) {
			return this.statusCode == expectStatusCode;
		}

		/**
		 * Compares against a status given as text. For example, statusCode(HTTP_RESP_MAINTENANCE)
		 * is true when the status is -97.
		 */
		public boolean statusCode(String expectStatusCode) {
			return LeafUtility.parseIntOrZero(expectStatusCode) == this.statusCode;
		}

		
		/**
		 * Uses the server's error text first. Without it, -99 gives the failedtoconnect text and
		 * any other negative status gives invalidrequest. Zero or positive statuses without error
		 * text return "".
		 */
		public String getErrorMessage(Context ctx) {
			if(this.errorString!=null && this.errorString.length()>0) {
				return this.errorString;
			}else if((this.statusCode+"").equals("-99")) {
				return ctx.getString(R.string.failedtoconnect);
			}else if(this.statusCode < 0) {
				return ctx.getString(R.string.invalidrequest);
			}else {
				return "";
			}
		}
		
		/**
		 * Nothing is shown when the server sent disable_original_toast = 1, and an empty message
		 * shows no toast. The raw reply is still logged in the second case.
		 */
		public void toastError(Context ctx) {
			if (disableOriginalToast) {
				F.log("API. toastError disabled");
				return;
			}

			String errorMessage = getErrorMessage(ctx);
			if(errorMessage.length() > 0) {
				LeafUtility.toast(ctx, errorMessage);
			}
			F.log("API. toastError: "+this.rawData);
		}

		public void popupError(Context ctx) {
			popupError(ctx, null);
		}

		public void popupError(Context ctx, DialogInterface.OnClickListener oCl) {
			popupError(ctx, oCl, true);
		}
		
		/**
		 * Suppressed by disable_original_popup = 1. The title is the sorry string unless the
		 * server sent popup_title, and no dialog appears when there is no error message.
		 */
		public void popupError(final Context ctx, DialogInterface.OnClickListener oCl,
				boolean cancelable) {
			if (disableOriginalPopup) {
				F.log("API. popupError disabled");
				return;
			}
			
			String errorMessage = getErrorMessage(ctx);
			if(errorMessage.length() > 0) {
				String title = ctx.getString(R.string.sorry);
				if (this.popupTitle!=null && this.popupTitle.length() > 0) {
					title = this.popupTitle;
				}

				LeafUI.showMessageBox(ctx, title, errorMessage, oCl, cancelable);
			}
			F.log("API. popupError: "+this.rawData);
		}

		public void customAction() {
			/**
			 * Special handling for 'sound_alert' to play device sound effects
			 * 
			 * For example: API return following '{"sound_alert" : "lightning"}'
			 * android will play 'R.raw.lightning'
			 * 
			 * You must first create resources 'R.raw.lightning' on your 'res'
			 * folder
			 */
			if (this.ctx != null) {
				int sound_res_id = 0;
				if(this.obj!=null && this.obj.optString("sound_alert").length() > 0) {
					String sound_res_name = this.obj.optString("sound_alert");

					// Looks up the raw resource by name through reflection on the fields of R.raw.
					// getInt(null) works because the fields are static, and a name with no
					// matching field plays nothing.
					for (Field field : R.raw.class.getFields()) {
				        if(field.getName().equals(sound_res_name)) try {
				        	sound_res_id = field.getInt(null);
							break;
						} catch (Exception e) {
						}
				    }
				}

				if(sound_res_id != 0) {
					F.playSoundEffect(this.ctx, sound_res_id);
				}
			}

			// Needs an Activity context. The URL goes through F.getCloudAppLoginUrl unless
			// webview_open_url_app_login is 0, and any non-empty webview_open_finish_current
			// finishes the current activity.
			if (!handledWebviewOpenUrl
			 && this.ctx != null && (this.ctx instanceof Activity) && this.obj != null
			 && this.obj.optString("webview_open_url").length() > 0) {
				
				handledWebviewOpenUrl = true;
				
				boolean use_app_session = this.obj
						.optInt("webview_open_url_app_login", 1) == 1 ? true : false;
				String webview_open_title = this.obj.optString("webview_open_title", null);
				String webview_open_url = (use_app_session ? F.getCloudAppLoginUrl(this.ctx,
						this.obj.optString("webview_open_url"))
						: this.obj.optString("webview_open_url"));
				F.openURLWithInternalBrowser(this.ctx, webview_open_url, true, webview_open_title);

				if (this.obj.optString("webview_open_finish_current").length() > 0) {
					((Activity) this.ctx).finish();
				}
			}

			if (!handledWebviewOpenUrl
			 && this.ctx != null && (this.ctx instanceof Activity) && this.obj != null
			 && this.obj.optString("popup_message_text").length()>0) {
				
				handledWebviewOpenUrl = true;
				
				final String popup_title_text = this.obj.optString("popup_title_text", "");
				final String popup_message_text = this.obj.optString("popup_message_text", "");
				boolean popup_cancelable = (this.obj.optString("popup_cancelable").equals("1") ? true : false);
				final String popup_button_text = this.obj.optString("popup_button_text", "");
				final String popup_button_text2 = this.obj.optString("popup_button_text2", "");

				final String popup_prompt_text_title = this.obj.optString(
						"popup_prompt_text_title", "");
				final String popup_prompt_text_return_url = this.obj.optString(
						"popup_prompt_text_return_url", "");

				// The text-prompt popup is used when both the prompt title and the return URL are
				// present. Otherwise one of the button popups below is shown.
				if (popup_prompt_text_title.length() > 0
						&& popup_prompt_text_return_url.length() > 0) {
					((Activity) this.ctx).runOnUiThread(new Runnable() {
						public void run() {
							String msg = popup_message_text;
							if (msg.length() > 0) {
								msg += "\n\n" + popup_prompt_text_title;
							} else {
								msg = popup_prompt_text_title;
							}
							
							UI.showPromptText(ctx, popup_title_text, msg, "",
									ctx.getString(R.string.send),
									ctx.getString(R.string.cancel),
									new LeafUI.PromptInputTextCallback() {
										public void getText(String s) {
											if (s != null && s.length() != 0) {
												// The typed text, URL-encoded, replaces "%s" in the
												// return URL. For example, "feedback.php?text=%s"
												// with input "hi" becomes "feedback.php?text=hi".
												// Empty input sends nothing, and a relative URL gets
												// the cloud base URL in post.
												String postUrl = popup_prompt_text_return_url.replace("%s", F.urlEncode(s));
												postAsync(ctx, postUrl, "",
														new APIResponseHandler() {
															public void processResponse(
																	APIResponse ar) {
																if (ar != null) {
																	F.log(popup_prompt_text_return_url
																			+ " ; response="
																			+ ar.rawData);
																	if (ar.ok()) {
																		F.toast(ctx, R.string.saved);
																	} else {
																		ar.toastError(ctx);
																	}
																}
															}
														});
											}
										}
									}, null);
						}
					});
				} else {
					// The first button opens popup_button_url in the internal or an external
					// browser, optionally with the app session. Without a URL it launches
					// popup_button_android_activity with the given intent array through
					// WebviewNativeAction.
					DialogInterface.OnClickListener btn1_click = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							String popup_button_url = obj.optString("popup_button_url", "");
							if (popup_button_url.length() > 0) {
								if(obj.optInt("popup_button_url_use_app_session") == 1) {
									popup_button_url = F.getCloudAppLoginUrl(ctx, popup_button_url);
								}

								if (obj.optInt("popup_button_url_use_internal_browser") == 1) {
									F.openURLWithInternalBrowser(ctx, popup_button_url);
								} else {
									F.openExternalURL(ctx, popup_button_url);
								}
								
							}else if(obj.optString("popup_button_android_activity").length()>0 
									&& obj.optJSONArray("popup_button_android_intent")!=null) {
								try {
									String activity_class_name = obj.getString("popup_button_android_activity");
									ArrayList<CloudAndroidIntent> androidIntentArray = CloudAndroidIntent.fromJsonArray(obj.getJSONArray("popup_button_android_intent"));
									WebviewNativeAction.staticRunNativeAction(ctx, 
											activity_class_name, 
											androidIntentArray, 
											null);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					};

					// The second button does the same using the keys that end in 2.
					DialogInterface.OnClickListener btn2_click = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							String popup_button_url = obj.optString("popup_button_url2", "");
							if (popup_button_url.length() > 0) {
								if(obj.optInt("popup_button_url2_use_app_session") == 1) {
									popup_button_url = F.getCloudAppLoginUrl(ctx, popup_button_url);
								}
								
								if (obj.optInt("popup_button_url2_use_internal_browser") == 1) {
									F.openURLWithInternalBrowser(ctx, popup_button_url);
								} else {
									F.openExternalURL(ctx, popup_button_url);
								}
								
							}else if(obj.optString("popup_button_android_activity2").length()>0 
									&& obj.optJSONArray("popup_button_android_intent2")!=null) {
								try {
									String activity_class_name = obj.getString("popup_button_android_activity2");
									ArrayList<CloudAndroidIntent> androidIntentArray = CloudAndroidIntent.fromJsonArray(obj.getJSONArray("popup_button_android_intent2"));
									WebviewNativeAction.staticRunNativeAction(ctx, 
											activity_class_name, 
											androidIntentArray, 
											null);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					};

					// With one button a message box is shown, and it honors popup_cancelable. With
					// two buttons a prompt is shown, which does not receive that flag.
					if (popup_button_text2.length() == 0) {
						((Activity) this.ctx).runOnUiThread(new Runnable() {
							public void run() {
								LeafUI.showMessageBox(ctx, popup_title_text,
										popup_message_text, popup_button_text,
										btn1_click, popup_cancelable);
							}
						});
					} else {
						((Activity) this.ctx).runOnUiThread(new Runnable() {
							public void run() {
								LeafUI.showPrompt(ctx, popup_title_text,
										popup_message_text, popup_button_text,
										popup_button_text2, btn1_click,
										btn2_click);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Status code for server maintenance. It is compared both as the whole raw reply in the
	 * constructor and as a number through statusCode(String).
	 */
	public static final String HTTP_RESP_MAINTENANCE = "-97";
	
}
