/*
 * Default home-screen logic that subclasses override; most of its life cycle and refresh hooks are
 * empty here. What it does implement is shared work: a once-a-day birthday image, a notification
 * menu rebuilt from the counts, and routing of clicks on tagged views to screens. The activity
 * sits in a static field that every instance and subclass shares, and currentGroupId decides which
 * group a routed screen receives. onClick picks an action token from the view tag and maps it to
 * an intent or a direct helper call. Any intent is started with REORDER_TO_FRONT, so an open
 * screen is brought forward instead of being stacked again.
 */
package com.leaf.app.main;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.leaf.app.CalendarListActivity;
import com.leaf.app.ViewMapActivity;
import com.leaf.app.WebBrowserActivity;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.ai.LeiaActivity;
import com.leaf.app.cctv.CCTVListActivity;
import com.leaf.app.chat.ChatListActivity;
import com.leaf.app.database.DB;
import com.leaf.app.emergency.EmergencyButtonActivity;
import com.leaf.app.emergency.EventListActivity;
import com.leaf.app.iwantto.IWantToActivity;
import com.leaf.app.iwantto.InOutRecordActivity;
import com.leaf.app.iwantto.LeafIDCardActivity;
import com.leaf.app.iwantto.LocationCheckInActivity;
import com.leaf.app.iwantto.MyAccessCardActivity;
import com.leaf.app.iwantto.MyBookingAndAppointmentActivity;
import com.leaf.app.iwantto.SharedFilesActivity;
import com.leaf.app.iwantto.SmartLockActivity;
import com.leaf.app.iwantto.appointment.AppointmentRequestActivity;
import com.leaf.app.iwantto.appointment.PreAppointmentActionActivity;
import com.leaf.app.iwantto.facility.BookFacilityActivity;
import com.leaf.app.iwantto.house.ApplicationFormActivity;
import com.leaf.app.iwantto.house.MyHousesActivity;
import com.leaf.app.iwantto.house.RequestForHomeServiceActivity;
import com.leaf.app.news.NewsListActivity;
import com.leaf.app.nfc.NfcCheckInV1Activity;
import com.leaf.app.nfc.NfcPatrolV2Activity;
import com.leaf.app.obj.DbGroup;
import com.leaf.app.obj.NotificationCountResult;
import com.leaf.app.obj.RightSideMenuItem;
import com.leaf.app.search.AddFriendActivity;
import com.leaf.app.settings.JoinGroupRequestActivity;
import com.leaf.app.store.StoresActivity;
import com.leaf.app.util.F;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.app.wallet.WalletActivity;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import java.io.File;

/**
 * Base of the home screen logics. WelcomeActivity builds the subclass named by
 * R.string.appspecific_welcome_activity_logic and hands its life cycle and clicks to it. Views
 * tagged "onclick_<name>" (the tag may hold more "|" separated tokens) open the screen of that
 * name from onClick.
 */
public class WelcomeActivityLogic implements View.OnClickListener {
	// Static, so the static fragments of the subclasses reach the activity too.
	public static WelcomeActivity ctx;
	// 0 = none yet, -1 = the friends pseudo-group.
	public int currentGroupId = 0;

	/**
	 * Each new logic overwrites the shared static, so the most recently built one sets the
	 * activity for all instances.
	 */
	public WelcomeActivityLogic(WelcomeActivity ctx) {
		WelcomeActivityLogic.ctx = ctx;
	}

	/**
	 * Empty defaults; a subclass overrides only the ones it needs.
	 */
	public void onSaveInstanceState(Bundle outState) {}

	public void onCreate(Bundle savedInstanceState) {}

	public void setupPage() {}

	public void onResume() {}

	public void onConfigurationChanged(Configuration newConfig) {}

	public void adaptUiToOrientation() {}

	public void syncGroupSuccess() {}

	public void refreshNotificationCount() {}

	public void refreshIconUnreadCount(NotificationCountResult notificationcounter) {}

	public void groupChanged(int gid) {}

	public void popupChangeGroup() {}

	public void onDestroy() {
		// Cleared only when it is the home being destroyed; a newer home keeps its reference.
		if (ctx != null && ctx.finished) ctx = null;
	}

	/**
	 * Runs once the splash is gone and the user is logged in. On a new day with a birthday image
	 * from the server (downloaded by Settings), the image is shown once.
	 */
	protected void splashScreenDone() {
		// The first ten characters serve as the day key, compared with birthday_last_wish_date.
		String today = LeafUtility.getSqlDateTimeString().substring(0, 10);
		File birthdayimage = new File(F.PROFILEPHOTO_FOLDER_PATH + "birthday.jpg");
		// All three must hold: a wish URL is set, the image file exists, and it has not been shown
		// today.
		if (Settings.birthday_wish_image_url.length() > 0 && birthdayimage.exists() && !today.equals(Settings.birthday_last_wish_date)) {
			// The date is stored in memory and in the database before the dialog opens, so the
			// image is not shown again today even if the app restarts.
			Settings.birthday_last_wish_date = today;
			DB.saveMySettings(ctx, "birthday_last_wish_date", today);

			final Dialog dialog = new Dialog(ctx);
			dialog.setContentView(R.layout.dialog_birthday_photo);
			((MyImageView) dialog.findViewById(R.id.image_view)).setupFilePhoto(birthdayimage.getAbsolutePath(), R.drawable.no_photo_avail, UI.getScreenWidth(ctx), UI.getScreenHeight(ctx));
			dialog.findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
				dialog.dismiss();
			}});
			dialog.show();
		}
	}

	/**
	 * Counts the notifications and rebuilds the notification menu (rightmenu2) with one row per
	 * kind that has any. The caller updates the menu view.
	 */
	protected NotificationCountResult getNotificationCountAndSetupRightSideMenu() {
		// Counts are requested for the current group, while the news, notice, feedback and work
		// order rows below open their list with group 0.
		final NotificationCountResult res = NotifyManager.getNotificationCountResult(ctx, currentGroupId);
		// Without the menu the counts are still returned to the caller.
		if (ctx.rightmenu2 == null) return res;

		// Cleared first, so a kind whose count has dropped to zero loses its row.
		ctx.rightmenu2.removeAllItems();
		if (res.totalPendingAppointmentCount > 0) {
			addNotificationRow(ctx.getString(R.string.you_have_x_pending_appointment, "" + res.totalPendingAppointmentCount), R.drawable.icon_guestlist, new Intent(ctx, AppointmentRequestActivity.class));
		}
		if (res.totalPendingReviewCount > 0) {
			Intent intent = new Intent(ctx, StoresActivity.class);
			intent.putExtra("pendingreview", true);
			addNotificationRow(ctx.getString(R.string.you_have_x_trans_pending_review, "" + res.totalPendingReviewCount), R.drawable.icon_shopping_bag, intent);
		}
		if (res.totalOngoingEventCount > 0) {
			addNotificationRow(ctx.getString(R.string.ongoing_emergency_event) + " (" + res.totalOngoingEventCount + ")", R.drawable.panic_notficon, new Intent(ctx, EventListActivity.class));
		}
		if (res.totalUnreadEventRepliesCount > 0) {
			addNotificationRow(ctx.getString(R.string.x_new_responses, "" + res.totalUnreadEventRepliesCount), R.drawable.panic_notficon, new Intent(ctx, EventListActivity.class));
		}
		if (res.totalChatCount > 0) {
			addNotificationRow(ctx.getString(R.string.unread_chat) + " (" + res.totalChatCount + ")", R.drawable.icon_chat, new Intent(ctx, ChatListActivity.class));
		}
		if (res.totalFriendRequestCount > 0) {
			addNotificationRow(ctx.getString(R.string.x_new_friend_request, "" + res.totalFriendRequestCount), R.drawable.icon_addfriend, new Intent(ctx, AddFriendActivity.class));
		}
		if (res.totalJoinGroupRequestCount > 0) {
			addNotificationRow(ctx.getString(R.string.x_new_joingroup_request, "" + res.totalJoinGroupRequestCount), R.drawable.icon_friend, new Intent(ctx, JoinGroupRequestActivity.class));
		}
		if (res.totalNewsCount_AllGroup > 0) {
			addNotificationRow(ctx.getString(R.string.news) + " (" + res.totalNewsCount_AllGroup + ")", R.drawable.sw_icon_news, newsListIntent(0, null));
		}
		if (res.totalNoticeCount_AllGroup > 0) {
			addNotificationRow(ctx.getString(R.string.personal_notice) + " (" + res.totalNoticeCount_AllGroup + ")", R.drawable.sw_icon_personal_notice, newsListIntent(0, "notice"));
		}
		if (res.totalFeedbackCount_AllGroup > 0) {
			addNotificationRow(ctx.getString(R.string.feedback) + " (" + res.totalFeedbackCount_AllGroup + ")", R.drawable.sw_icon_feedback, newsListIntent(0, "feedback"));
		}
		if (res.totalWorkOrderCount_AllGroup > 0) {
			// Work orders reuse the feedback icon.
			addNotificationRow(ctx.getString(R.string.work_order) + " (" + res.totalWorkOrderCount_AllGroup + ")", R.drawable.sw_icon_feedback, newsListIntent(0, "work_order"));
		}
		return res;
	}

	private void addNotificationRow(String title, int imageResId, final Intent intent) {
		// The flag is added to the passed intent itself, so each row must be given its own intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		ctx.rightmenu2.addItem(new RightSideMenuItem(title, imageResId, new View.OnClickListener() { public void onClick(View v) {
			// The menu closes once the screen has been started.
			ctx.startActivity(intent);
			ctx.rightmenu2.hide();
		}}));
	}

	private Intent newsListIntent(int gid, String initialtab) {
		Intent intent = new Intent(ctx, NewsListActivity.class);
		intent.putExtra("groupid", gid);
		// With no initialtab extra, the list keeps its default tab.
		if (initialtab != null) intent.putExtra("initialtab", initialtab);
		return intent;
	}

	/**
	 * Dispatches a click on a view tagged "onclick_<name>" to the screen of that name.
	 */
	@Override
	public void onClick(View v) {
		// Does nothing once the shared activity has been cleared, or for a view with no tag.
		if (ctx == null || v.getTag() == null) return;

		String action = "";
		// The last "onclick_" token wins. For example, "tile|onclick_news" gives "onclick_news". A
		// tag with no such token leaves action empty, which matches no branch, so nothing opens.
		for (String token : v.getTag().toString().split("\\|")) {
			if (token.startsWith("onclick_")) action = token;
		}
		// Screens that take a group get the current one; the friends pseudo-group (-1) counts as
		// none.
		int gid = currentGroupId > 0 ? currentGroupId : 0;
		Intent intent = null;

		if (action.equals("onclick_changegroup")) {
			popupChangeGroup();
		} else if (action.equals("onclick_panic")) {
			// The emergency tile turns into "I want to" when emergency is off for the app or the
			// group (setupRecursive of the classic home).
			DbGroup group = gid > 0 ? DB.getGroupObject(ctx, gid) : null;
			// Emergency opens when the app setting is 1 and the group, if any, allows panic; with
			// no group (gid 0 or not found) only the app setting counts.
			if (Settings.enable_emergency == 1 && (group == null || group.panic_enabled == 1)) {
				intent = new Intent(ctx, EmergencyButtonActivity.class);
			} else {
				intent = new Intent(ctx, IWantToActivity.class);
			}
		} else if (action.equals("onclick_panic_nocheck")) {
			// Opens emergency without the setting and group check.
			intent = new Intent(ctx, EmergencyButtonActivity.class);
		} else if (action.equals("onclick_iwantto")) {
			intent = new Intent(ctx, IWantToActivity.class);
		} else if (action.equals("onclick_chat")) {
			intent = new Intent(ctx, ChatListActivity.class);
		} else if (action.equals("onclick_map")) {
			intent = new Intent(ctx, ViewMapActivity.class);
		} else if (action.equals("onclick_store")) {
			intent = new Intent(ctx, StoresActivity.class);
		} else if (action.equals("onclick_ai")) {
			intent = new Intent(ctx, LeiaActivity.class);
		} else if (action.equals("onclick_smart_lock")) {
			intent = new Intent(ctx, SmartLockActivity.class);
		} else if (action.equals("onclick_wall")) {
			// WallActivity shows the friends wall for -1.
			F.openGroupWallActivity(ctx, currentGroupId);
		} else if (action.equals("onclick_news")) {
			intent = newsListIntent(gid, null);
		} else if (action.equals("onclick_feedback")) {
			intent = newsListIntent(gid, "feedback");
		} else if (action.equals("onclick_notice")) {
			intent = newsListIntent(gid, "notice");
		} else if (action.equals("onclick_write_feedback")) {
			// These helpers receive the raw currentGroupId, -1 included, unlike the intents, which
			// receive gid.
			F.openWriteFeedbackActivity(ctx, currentGroupId);
		} else if (action.equals("onclick_member_list")) {
			F.openGroupMembersActivity(ctx, currentGroupId);
		} else if (action.equals("onclick_intercom")) {
			UI.showIntercomPopup(ctx, currentGroupId);
		} else if (action.equals("onclick_about_group")) {
			UI.openAboutGroupDialog(ctx, currentGroupId, null);
		} else if (action.equals("onclick_my_property")) {
			intent = new Intent(ctx, MyHousesActivity.class);
			intent.putExtra("groupid", gid);
		} else if (action.equals("onclick_pre_appointment")) {
			intent = new Intent(ctx, PreAppointmentActionActivity.class);
			intent.putExtra("groupid", gid);
		} else if (action.equals("onclick_my_booking_appointment")) {
			intent = new Intent(ctx, MyBookingAndAppointmentActivity.class);
		} else if (action.equals("onclick_home_service")) {
			intent = new Intent(ctx, RequestForHomeServiceActivity.class);
			intent.putExtra("groupid", gid);
		} else if (action.equals("onclick_application_form")) {
			intent = new Intent(ctx, ApplicationFormActivity.class);
			intent.putExtra("groupid", gid);
		} else if (action.equals("onclick_power_meter")) {
			intent = new Intent(ctx, WebBrowserActivity.class);
			// The next target is URL-encoded inside the login URL's query.
			intent.putExtra("theurl", F.getCloudAppLoginUrl(ctx, "collab.php?next=" + F.urlEncode("utility_charges/dashboard")));
			intent.putExtra("no_action_bar_button", true);
		} else if (action.equals("onclick_location_check_in")) {
			intent = new Intent(ctx, LocationCheckInActivity.class);
		} else if (action.equals("onclick_book_facility")) {
			intent = new Intent(ctx, BookFacilityActivity.class);
			intent.putExtra("groupid", gid);
		} else if (action.equals("onclick_my_access_card")) {
			intent = new Intent(ctx, MyAccessCardActivity.class);
		} else if (action.equals("onclick_in_out_record")) {
			intent = new Intent(ctx, InOutRecordActivity.class);
		} else if (action.equals("onclick_shared_file")) {
			intent = new Intent(ctx, SharedFilesActivity.class);
		} else if (action.equals("onclick_scanner")) {
			intent = new Intent(ctx, LeafIDCardActivity.class);
			intent.putExtra("defaulttab", "scanner");
		} else if (action.equals("onclick_id_card")) {
			intent = new Intent(ctx, LeafIDCardActivity.class);
		} else if (action.equals("onclick_calendar")) {
			intent = new Intent(ctx, CalendarListActivity.class);
		} else if (action.equals("onclick_cctv")) {
			intent = new Intent(ctx, CCTVListActivity.class);
			intent.putExtra("groupid", gid);
		} else if (action.equals("onclick_wallet")) {
			intent = new Intent(ctx, WalletActivity.class);
		} else if (action.equals("onclick_nfc_check_in")) {
			intent = new Intent(ctx, NfcCheckInV1Activity.class);
		} else if (action.equals("onclick_nfc_patrol_v2")) {
			intent = new Intent(ctx, NfcPatrolV2Activity.class);
			// This screen takes its group under the key "id_group" rather than "groupid".
			intent.putExtra("id_group", gid);
		}

		// Branches that call a helper leave intent null, so only intent-based screens are started
		// here.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			ctx.startActivity(intent);
		}
	}
}
