package com.leaf.app.iwantto.appointment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.leaf.app.obj.GuestListHouse;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.ConfirmPhotoActivity;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestListActivity extends LeafActivity {

	private boolean hasdatetime = false;
	private boolean modified = false;
	
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	
	private String mode = "guest";
	private JSONArray favoriteGuestArr;
	private String invite_url_template;
	private LinkedHashMap<InviteType, ArrayList<Integer>> invitedGlmIds;
	private int tolerancemins = Settings.appointment_tolerance_default;
	private JSONArray membersArr;
	
	private boolean singleGuestMode;
	private Dialog guestDetailDialog, chooseGuestDialog;
	private boolean hasNewFacePhoto;
	private String currentGuestFacePhotoFilename;
	private File tempFacePhotoFile;
	
	private boolean refreshFavoriteGuestsOnResume = false;
	
	/**
	 * Returns true when either the name or the phone number matches a favourite; an empty or null
	 * argument never matches. Entries that fail to parse are skipped.
	 */
	private boolean isInFavoriteGuest(String name, String phonenumber) {
		boolean r = false;
		if (favoriteGuestArr == null || favoriteGuestArr.length() == 0) {
			return r;
		}
		for (int i = 0; i < favoriteGuestArr.length(); i++) {
			try {
				JSONObject tobj = favoriteGuestArr.getJSONObject(i);
				if (name != null && name.length() > 0 && tobj.optString("name").equals(name)) {
					return true;
				}
				if (phonenumber != null && phonenumber.length() > 0 && tobj.optString("phonenumber").equals(phonenumber)) {
					return true;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return r;
	}
	
	private enum InviteType {
		Sms,
		Email,
		Chat,
		Other,
		QR
	}
	
	private enum Tab {
		DetailsTab,
		GuestTab
	}
	
	private File getTempPhotoFile() {
		// The name joins the user id and the epoch second, so two captures in the same second
		// reuse one file.
		return new File(F.TEMP_FOLDER_PATH + "glm_face_" + Settings.userid + "_" + F.getEpochSeconds() + ".jpg");
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 1888: camera capture, 2888: gallery pick
		if (requestCode == 1888 && resultCode == RESULT_OK) {
			// The confirmed photo is resized into tempFacePhotoFile, so that file must already be
			// set before the camera is launched.
			F.openConfirmPhotoActivity(ctx, tempFacePhotoFile.getAbsolutePath(), new ConfirmPhotoActivity.FinalPhotoCallback() {
				@Override
				public void OnCallback(File finalfile) {
					UI.resizeJpegPhotoAndResave(finalfile, tempFacePhotoFile, 1000);
					gotImageSuccess();
				}
			}, new Runnable() {
				@Override
				public void run() {
					
				}
			});
			
		}
		else if (requestCode == 2888 && resultCode == RESULT_OK) {
			// Every gallery pick reuses this one fixed file name, replacing the previous pick.
			File tempfile = new File(F.TEMP_FOLDER_PATH + "tempgalleryphoto.jpg");
			copyActivityResultGalleryContentToTempFile(intent, tempfile);
			if (tempfile.exists()) {
				F.openConfirmPhotoActivity(ctx, tempfile.getAbsolutePath(), new ConfirmPhotoActivity.FinalPhotoCallback() {
					@Override
					public void OnCallback(File finalfile) {
						// Gallery picks are also resized into tempFacePhotoFile, so it must be set
						// before the gallery is opened too.
						UI.resizeJpegPhotoAndResave(finalfile, tempFacePhotoFile, 1000);
						gotImageSuccess();
					}
				}, new Runnable() {
					@Override
					public void run() {
						
					}
				});
			}
			else {
				F.toast(ctx, R.string.invalidrequest);
			}
		}
	}

	private void gotImageSuccess() {
		F.log("gotImageSuccess()");
		// The photo is only applied while the guest detail dialog is still open; otherwise the
		// resized file is left unused.
		if (guestDetailDialog != null && guestDetailDialog.isShowing() && tempFacePhotoFile.exists()) {
			F.log("gotImageSuccess() setting photo and update currentGuestFacePhotoFilename");
			MyImageView img = (MyImageView) guestDetailDialog.findViewById(R.id.facePhotoImg);
			img.isShowingImage = false;
			img.setupFilePhoto(tempFacePhotoFile.getAbsolutePath(), 0);
			hasNewFacePhoto = true;
			currentGuestFacePhotoFilename = F.getFilenameFromPath(tempFacePhotoFile.getAbsolutePath());
			// A copy is kept in the cache dir under the same name that
			// currentGuestFacePhotoFilename records.
			F.copyFile(tempFacePhotoFile, new File(getCacheDir(), currentGuestFacePhotoFilename));
			// Cleared so the next capture must create a fresh file with getTempPhotoFile.
			tempFacePhotoFile = null;
		}
	}
	
	private String get_pending_sentinvite_parameter() {
		return "&pending_sentinvite=" + F.urlEncode(F.getDefaultSharedPreferences(ctx).getString("invited_glmids_submit_pending", ""));
	}
	private void clear_pending_sentinvite() {
		F.getDefaultSharedPreferences(ctx).edit().putString("invited_glmids_submit_pending", "").apply();
	}
	/**
	 * Pending invites are a JSON object keyed by glmid, stored in shared preferences. A later
	 * invite for the same glmid replaces the earlier record, whatever its type.
	 */
	private void add_pending_sentinvite(int _glmid, InviteType type, String value) {
		try {
			SharedPreferences sp = F.getDefaultSharedPreferences(ctx);
			String pending = sp.getString("invited_glmids_submit_pending", "");
			JSONObject jo = null;
			if (pending.length() == 0) {
				jo = new JSONObject();
			}
			else {
				jo = new JSONObject(pending);
			}
			JSONObject jo2 = new JSONObject();
			jo2.put("date", LeafUtility.getSqlDateTimeString());
			jo2.put("type", type.toString().toLowerCase());
			jo2.put("value", value);
			jo.put(_glmid + "", jo2);
			sp.edit().putString("invited_glmids_submit_pending", jo.toString()).apply();
		}
		catch (JSONException je) {
			je.printStackTrace();
		}
	}
	private void save_sentinvite(int _glmid, InviteType type, String value) {
		// Each invite type is recorded only once per glmid. invitedGlmIds must hold a list for
		// every InviteType.
		if (invitedGlmIds.get(type).contains(_glmid)) {
			return;
		}
		invitedGlmIds.get(type).add(_glmid);
		refresh_guestLL();
		add_pending_sentinvite(_glmid, type, value);
		// The whole pending map is posted each time, so entries from an earlier failed post are
		// retried. The map is cleared only when the server answers ok.
		API.postAsync(ctx, "iwantto/guestlist.php", "x" + get_pending_sentinvite_parameter() , new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if (ar.ok()) {
					clear_pending_sentinvite();
				}
			}
		});
	}
	
	private boolean add_customjson(JSONObject tobj) {
		return add_customjson(tobj, true);
	}
	
	/**
	 * Rejects a registered user who is already in membersArr. Errors while scanning are swallowed
	 * and the guest is still added.
	 */
	private boolean add_customjson(JSONObject tobj, boolean call_refresh) {
		int userid = tobj.optInt("userid");
		if (userid > 0) {
			try {
				for (int i = 0; i < membersArr.length(); i++) {
					if (membersArr.getJSONObject(i).optInt("userid") == userid) {
						LeafUI.showMessageBox(ctx, R.string.sorry, R.string.alrd_chosen_this_user, null);
						return false;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// Missing ids default to 0, and missing text fields to "", so later reads always find
			// the keys.
			if (tobj.optInt("glmid", -1) == -1) {
				tobj.put("glmid", 0);
			}
			if (tobj.optInt("userid", -1) == -1) {
				tobj.put("userid", 0);
			}
			if (tobj.optString("carplate", "").length() == 0) {
				tobj.put("carplate", "");
			}
			if (tobj.optString("car_park_bay_number", "").length() == 0) {
				tobj.put("car_park_bay_number", "");
			}
			if (tobj.optString("email", "").length() == 0) {
				tobj.put("email", "");
			}
			if (tobj.optString("phonenumber", "").length() == 0) {
				tobj.put("phonenumber", "");
			}
			if (tobj.optString("ic", "").length() == 0) {
				tobj.put("ic", "");
			}
			// Spaces are stripped so numbers compare and dial the same, e.g. "012 345" becomes
			// "012345".
			tobj.put("phonenumber", tobj.optString("phonenumber").replace(" ", ""));
			
		}
		catch (JSONException je) {
			je.printStackTrace();
		}
		modified = true;
		membersArr.put(tobj);
		if (call_refresh) {
			refresh_guestLL();
		}
	    // In single guest mode the chooser closes as soon as one guest exists.
	    if (singleGuestMode) {
	    	if (membersArr.length() >= 1 && chooseGuestDialog != null) {
	    		chooseGuestDialog.dismiss();
	    	}
	    }
	    return true;
	}
	
	private void show_invite_dialog(final int glmid, final int userid, final String name, final String houseName, final String emailaddr, final String phonenumber, final String eventname, final Date date, final int tolerancemins, final String md5) {
		final Dialog dialog = new Dialog(ctx);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_normal);
		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.ll);
		dialog.findViewById(R.id.sv).setPadding(0, 0, 0, 0);
		
		View darkBox = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_darkgraybox, ll ,false);
		((TextView) darkBox.findViewById(R.id.text)).setText(R.string.guestlist_invite_desc);
		ll.addView(darkBox);
		
		String eventDatetime = LeafUtility.dateformatter_nicedatetime_withday.format(date);
		// The start is pulled back by the tolerance except in validity-duration mode, while the
		// end always moves forward. For example, 10:00 with 30 mins gives 09:30 to 10:30, or 10:00
		// to 10:30 in duration mode.
		String _from = LeafUtility.dateformatter_nicetime.format(new Date(date.getTime() - (isValidityDurationMode() ? 0 : tolerancemins * 60 * 1000)));
		String _to = LeafUtility.dateformatter_nicetime.format(new Date(date.getTime() + tolerancemins * 60 * 1000));
		
		// Overnight ranges use the full date with day, because the two ends can fall on different
		// days.
		boolean overnight = ((CheckBox) findViewById(R.id.checkbox_overnight)).isChecked();
		if (overnight) {
			_from = LeafUtility.dateformatter_nicedatetime_withday.format(new Date(date.getTime() - (isValidityDurationMode() ? 0 : tolerancemins * 60 * 1000)));
			_to = LeafUtility.dateformatter_nicedatetime_withday.format(new Date(date.getTime() + tolerancemins * 60 * 1000));
		}
		
		// invite_url_template must contain "[md5]". Placeholders missing from the message are
		// simply left out.
		final String msg = getGuestListInviteMessage(eventname)
				.replace("[url]", invite_url_template.replace("[md5]", md5))
				.replace("[house]", houseName)
				.replace("[eventname]", eventname)
				.replace("[date]", eventDatetime)
				.replace("[name]", name)
				.replace("[tolerance_start]", _from)
				.replace("[tolerance_end]", _to)
				;
		
		{
			boolean isSent = invitedGlmIds.get(InviteType.Sms).contains(glmid);
			TextAndThumbnailView txt = new TextAndThumbnailView(ctx, ll);
			txt.setCenterText(R.string.invite_by_sms);
			if (isSent) {
				txt.setRightBoxText(R.string.invitation_sent);
			}
			txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// An SMS needs a phone number. If no app can send it, the message is copied to
					// the clipboard instead.
					if (phonenumber.length() > 0) {
						boolean success = F.sendSmsChooser(ctx, getString(R.string.share_using), phonenumber, msg);
						if (success) {
							save_sentinvite(glmid, InviteType.Sms, phonenumber);
						}
						else {
							F.copyText(ctx, msg);
							LeafUI.showMessageBox(ctx, ctx.getString(com.leaf.common.R.string.sorry), ctx.getString(com.leaf.common.R.string.no_app_can_perform_intent_copied_text), null);
						}
						dialog.dismiss();
					}
					else {
						LeafUI.showMessageBox(ctx, R.string.sorry, R.string.no_phone_specified, null);
					}
				}
			});
			ll.addView(txt.toView());
		}
		{
			boolean isSent = invitedGlmIds.get(InviteType.Email).contains(glmid);
			TextAndThumbnailView txt = new TextAndThumbnailView(ctx, ll);
			txt.setCenterText(R.string.invite_by_email);
			if (isSent) {
				txt.setRightBoxText(R.string.invitation_sent);
			}
			txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (emailaddr.length() > 0) {
						boolean success = F.sendEmailChooser(ctx, getString(R.string.invite_by_email), emailaddr, eventname, msg);
						if (success) {
							save_sentinvite(glmid, InviteType.Email, emailaddr);
						}
						else {
							F.copyText(ctx, msg);
							LeafUI.showMessageBox(ctx, ctx.getString(com.leaf.common.R.string.sorry), ctx.getString(com.leaf.common.R.string.no_app_can_perform_intent_copied_text), null);
						}
						dialog.dismiss();
					}
					else {
						LeafUI.showMessageBox(ctx, R.string.sorry, R.string.no_email_specified, null);
					}
				}
			});
			ll.addView(txt.toView());
		}
		// Chat is offered only to guests with a registered user id.
		if (userid > 0) {
			boolean isSent = invitedGlmIds.get(InviteType.Chat).contains(glmid);
			TextAndThumbnailView txt = new TextAndThumbnailView(ctx, ll);
			txt.setCenterText(R.string.chat_with_user);
			if (isSent) {
				txt.setRightBoxText(R.string.invitation_sent);
			}
			txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Chat, other apps and QR are marked as sent before sharing, whatever the
					// share's outcome.
					save_sentinvite(glmid, InviteType.Chat, "");
					F.openChatActivity(ctx, userid, false, msg, false);
					dialog.dismiss();
				}
			});
			ll.addView(txt.toView());
		}
		{
			boolean isSent = invitedGlmIds.get(InviteType.Other).contains(glmid);
			TextAndThumbnailView txt = new TextAndThumbnailView(ctx, ll);
			txt.setCenterText(R.string.using_other_apps);
			if (isSent) {
				txt.setRightBoxText(R.string.invitation_sent);
			}
			txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					save_sentinvite(glmid, InviteType.Other, "");
					LeafUtility.shareText(ctx, msg);
					dialog.dismiss();
				}
			});
			ll.addView(txt.toView());
		}
		{
			boolean isSent = invitedGlmIds.get(InviteType.QR).contains(glmid);
			TextAndThumbnailView txt = new TextAndThumbnailView(ctx, ll);
			txt.setCenterText(R.string.using_other_apps_qr);
			if (isSent) {
				txt.setRightBoxText(R.string.invitation_sent);
			}
			txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					save_sentinvite(glmid, InviteType.QR, "");
					String url = "https://cloud.app.example/web/external-invitation-sc.php?c=" + md5;
					String caption = "";
					LeafUtility.shareWebsiteAsImage(ctx, url, caption);
					dialog.dismiss();
				}
			});
			ll.addView(txt.toView());
		}
		
		dialog.show();
		LeafUI.makeDialogFullWidth(dialog);
		
		
	}
	
	private String getGuestListInviteMessage(String eventname) {
		ArrayList<String> supportedLocales = F.supportedLocales();
		// The first supported locale is used unless the house's common_locale is set and
		// supported. supportedLocales must not be empty.
		String choosenlang = supportedLocales.get(0);
		
		String common_locale = getSelectedHouseObject().common_locale;
		if (common_locale != null && common_locale.length() != 0 && supportedLocales.contains(common_locale)) {
			choosenlang = common_locale;
		}

		// Temporarily switch the resources to the house's locale to read the message, then restore
	    Locale locale = new Locale(choosenlang);
	    Resources appresources = getResources();
	    Configuration appconfig = appresources.getConfiguration();
	    Locale prevlocale = appconfig.locale;
	    appconfig.locale = locale;
	    appresources.updateConfiguration(appconfig, null);
		
	    String msg;
		if (eventname.length() > 0) {
			msg = appresources.getString(R.string.guestlist_invite_message_has_eventname);
		}
		else {
			msg = appresources.getString(R.string.guestlist_invite_message_no_eventname);
		}

		// From API 17 setLocale is used; older levels assign the field directly.
		if (F.apiAtLeast(17)) {
			appconfig.setLocale(prevlocale);
		}
		else {
			appconfig.locale = prevlocale;
		}
		appresources.updateConfiguration(appconfig, null);
		
		return msg;
	}
	
	private boolean isValidityDurationMode() {
		GuestListHouse house = getSelectedHouseObject();
		return house != null && house.validityMode.equals("slider_duration");
	}
	
	private void updateToleranceRangeTv() {
		if (hasdatetime) {
			findViewById(R.id.toleranceRL).setVisibility(View.VISIBLE);
			Calendar cal = Calendar.getInstance();
			cal.set(mYear, mMonth, mDay, mHour, mMinute);
			Date now = cal.getTime();
			// Pattern "D" is the day of the year. A range end shows its date only when its day
			// differs from the appointment's.
			SimpleDateFormat sdf = new SimpleDateFormat("D");
			Date dt = new Date(now.getTime() - (isValidityDurationMode() ? 0 : tolerancemins * 60 * 1000));
			boolean extraTolerance = ((CheckBox) findViewById(R.id.checkbox_tolerance)).isChecked();
			if (extraTolerance) {
				// Extra tolerance moves only the start back, by another 30 minutes. For example,
				// 10:00 with 60 mins gives 08:30.
				dt = new Date(now.getTime() - (isValidityDurationMode() ? 0 : tolerancemins * 60 * 1000) - 30 * 60 * 1000);
			}
			String h1;
			if (!sdf.format(dt).equals(sdf.format(now))) {
				h1 = LeafUtility.dateformatter_nicedatetime.format(dt);
			}
			else {
				h1 = LeafUtility.dateformatter_nicetime.format(dt);
			}
			Date _dt = new Date(now.getTime() + tolerancemins * 60 * 1000);
			
			String h2;
			if (!sdf.format(_dt).equals(sdf.format(now))) {
				h2 = LeafUtility.dateformatter_nicedatetime.format(_dt);
			}
			else {
				h2 = LeafUtility.dateformatter_nicetime.format(_dt);
			}
			if (mode.equals("delivery")) {
				String ts = getString(R.string.validity) + ": " + h1 + " - " + h2;
				((TextView) findViewById(R.id.rangetv)).setText(ts);
			}
			else {
				String ts = String.format(getString(R.string.x_leaf_id_valid_between_x_to_x), getString(R.string.guests), h1, h2);
				((TextView) findViewById(R.id.rangetv)).setText(ts);
			}
			
			String tolDesc;
			// Whole hours are shown only above 60. So 120 shows "2 hours", while 60 and 90 show
			// minutes.
			if (tolerancemins > 60 && tolerancemins % 60 == 0) {
				tolDesc = String.format(getString(R.string.x_hours), (tolerancemins / 60) + "");
			}
			else {
				tolDesc = String.format(getString(R.string.x_mins), tolerancemins + "");
			}
			((TextView) findViewById(R.id.tolerancetv)).setText(getString(isValidityDurationMode() ? R.string.duration : R.string.tolerance) + ": " + tolDesc);
		}
		else {
			findViewById(R.id.toleranceRL).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// resumeCount > 1 skips the first resume after creation. The flag is reset before the
		// request so it refreshes only once.
		if (resumeCount > 1 && refreshFavoriteGuestsOnResume) {
			F.log("refreshFavoriteGuestsOnResume now");
			refreshFavoriteGuestsOnResume = false;
			__showLoadingIndicator(false);
			String postdata = "get_favorite_guest=1&mode=" + mode;
			API.postAsync(ctx, "iwantto/guestlist.php", postdata, new API.APIResponseHandler() {
				@Override
				public void processResponse(API.APIResponse ar) {
					// The activity may have finished before the response arrives.
					if (ctx == null || ctx.finished) {
						return;
					}
					__hideLoadingIndicator();
					if (ar.ok()) {
						favoriteGuestArr = ar.obj.optJSONArray("favoriteguests");
					}
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		// A false result means the base behaviours consumed the back press.
		if (!__onBackPressedBehaviors()) {
			return;
		}
		if (modified) {
			LeafUI.showPrompt(ctx, getString(R.string.confirmation), getString(R.string.unsaved_changes_confirm_exit), getString(R.string.exit), getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int w) {
					// Clearing modified lets the repeated call reach super.onBackPressed instead
					// of prompting again.
					modified = false;
					onBackPressed();
				}
			}, null);
		}
		else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
