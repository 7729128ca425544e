/*
 * Shows one announcement or one calendar event, picked by the intent extras, and keeps an
 * announcement in step with the server. processIntent checks the extras, cancels notifications by
 * fixed ids, bumps the static instanceId and resets the image pager. setupPage then reads the row
 * from the local SQL tables and fills the views; for announcements it also posts to
 * announcement/viewed-get.php. Successful, non-stale replies from that endpoint (the view report,
 * status, rating and category changes, summary photo uploads) go to viewedGetAPISuccess, which
 * rebuilds announcementObj, stores it and redraws the title, feedback, flexible and like sections.
 * Static fields are shared with the static GroupPhotoFragment that draws each pager image.
 */
package com.leaf.app.news;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.leaf.app.CalendarListActivity;
import com.leaf.app.database.DB;
import com.leaf.app.obj.DbAnnouncement;
import com.leaf.app.obj.DbAnnouncement.FlexibleUIItem;
import com.leaf.app.obj.DbGroup;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.RightSideMenuItem;
import com.leaf.app.settings.NewsNotificationSettingsActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.API.APIResponse;
import com.leaf.app.util.API.APIResponseHandler;
import com.leaf.app.util.F;
import com.leaf.app.util.RightSideMenu;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.util.WebViewUtils;
import com.leaf.app.util.WebViewUtils.JsCallNativePageAction;
import com.leaf.app.view.ConfirmPhotoActivity.FinalPhotoCallback;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafHttp.UploadFileInfo;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUI.PromptInputTextCallback;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.EditTextFormItem;
import com.leaf.common.uiobject.SpinnerFormItem;
import com.leaf.common.view.MyScrollView;

import im.delight.android.webview.AdvancedWebView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener; onClick handles only the like button and the news_list
 * button, and other listeners are attached inline as anonymous classes.
 */
public class NewsActivity extends LeafActivity implements android.view.View.OnClickListener {
	
	/**
	 * The summary photo path is restored before anything else. onActivityResult writes the resized
	 * photo into currentNewSummaryPhotoFile, so a result that arrives after the activity was
	 * recreated still needs that path. onSaveInstanceState stores it under the same key.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null && savedInstanceState.getString("currentNewSummaryPhotoFile") != null) {
			currentNewSummaryPhotoFile = new File(savedInstanceState.getString("currentNewSummaryPhotoFile"));
		}
		setContentView(R.layout.layout_news);
		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle("");
		processIntent(getIntent(), false);
	}
	
	/**
	 * Static counter bumped once per accepted intent. Async callbacks capture its value when they
	 * are sent and drop their reply if it has changed, so a reply for an earlier announcement
	 * never redraws the current one. Because it is static, every NewsActivity instance shares the
	 * same counter.
	 */
	private static int instanceId;
	/**
	 * Set when the job scope page is opened in the internal browser; onResume clears it and
	 * triggers one silent refresh from the server.
	 */
	private boolean refreshOnResume = false;
	/**
	 * Static, so GroupPhotoFragment can read announcementid to choose the photo folder. Zero means
	 * "not given". Each processIntent overwrites both ids for every instance.
	 */
	private static int calendareventid, announcementid;
	private void processIntent(Intent intent, boolean isnewintent) {
		F.log("processIntent()");
		// A missing extra gives 0, which skips the group lookup below.
		int groupId = intent.getIntExtra("groupid", 0);
		announcementid = intent.getIntExtra("announcementid", 0);
		calendareventid = intent.getIntExtra("calendareventid", 0);
		
		// The query picks the highest non-deleted announcementid sent to the group. For example,
		// with ids 40, 42 and 45 in group 7, where 45 is deleted, it yields 42.
		if(groupId > 0)  { //if groupid is supplied, try to find the latest announcementid from the group
			String groupAnnouncementId = DB.getInstance(ctx).queryDBFor1Item("SELECT announcementid FROM announcements WHERE togroupid = "+groupId+" AND deleted = 0 ORDER BY announcementid DESC LIMIT 1");
			if(groupAnnouncementId != null && groupAnnouncementId.length() > 0) { //found some in this group
				// queryDBFor1Item returns text here; parseIntOrZero turns "42" into 42. This
				// replaces any announcementid extra that was also supplied.
				announcementid = LeafUtility.parseIntOrZero(groupAnnouncementId);
			} else { //go thru group - news / notice list
				// With nothing to show in the group, the user is sent to the group's list instead.
				// The return is needed so that finish() is not followed by setup work on a closing
				// activity.
				Intent newintent = new Intent(ctx, NewsListActivity.class);
				newintent.putExtra("groupid", groupId);
				newintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(newintent);
				F.log("finish because no news in this group. go to news list.");
				finish();
				return;
			}
		}
		
		// Each kind of item has its own fixed notification ids. Opening an announcement clears
		// three of them and opening a calendar event clears one, so a stale notification does not
		// stay in the tray.
		NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if(announcementid > 0) {
			mNM.cancel(-1593276697);
			mNM.cancel(1000600869);
			mNM.cancel(172722296);
		} else if(calendareventid > 0) {
			mNM.cancel(-743454596);
		} else {
			F.log("finish a");
			finish();
			return;
		}
		
		// The counter is bumped only after the intent is accepted. From here on, replies still in
		// flight for the previous announcement count as stale.
		instanceId += 1;
		
	    // A fresh adapter is created per intent. Removing views and detaching the old adapter and
	    // listener keeps the previous item's images from showing or firing page changes while the
	    // new item loads.
	    mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
	    awesomePager = (ViewPager)findViewById(R.id.news_img_VP);
	    awesomePager.removeAllViews();
	    awesomePager.setAdapter(null);
	    awesomePager.setOnPageChangeListener(null);
	    
	    // Content stays invisible until setupPage reaches its final line and shows it again. If
	    // setupPage finishes early, the half-filled page is never seen.
	    findViewById(R.id.newsContent).setVisibility(View.INVISIBLE);
		__updateWindowTitle("");
		
		// The pager counter restarts at the first image for each new item.
		currNewsImgIndex = 0;
		__delaySetupPage();
		
		scrollTop();
	}
	
	/**
	 * Static so the static GroupPhotoFragment can size its image. Both are computed in setupPage:
	 * the screen width from LeafUI, and the pager height from converting 250 dp to pixels.
	 */
	private static int dpfullwidth, dpViewPagerHeight;
	
	/**
	 * The announcement on screen. It is replaced wholesale by viewedGetAPISuccess after each
	 * server reply and is read by nearly every UI method here. It stays null while a calendar
	 * event is shown.
	 */
	private DbAnnouncement announcementObj;
	/**
	 * Static list of image filenames, split from images_filename. ImagePagerAdapter.getCount and
	 * GroupPhotoFragment read it; null means no images.
	 */
	private static ArrayList<String> newsimages;
	private ViewPager awesomePager;
	private ImagePagerAdapter mAdapter;
	/**
	 * Kept across feedback refreshes so the rating dialog is rebuilt only when none is showing,
	 * which stops repeated server replies from stacking dialogs.
	 */
	private Dialog ratingDialog;
	private AdvancedWebView innerWebview;
	/**
	 * Holds the raw inner_webview_url last loaded, not the login-wrapped URL. This lets a refresh
	 * with the same URL skip reloading the web view.
	 */
	private String innerWebview_loadedUrl;
	
	/**
	 * Builds the page for announcementid when it is positive, otherwise for calendareventid. Both
	 * branches end with the shared feedback and flexible sections and then show the content.
	 * Missing rows lead either to a remote check or to finish().
	 */
	protected void setupPage() {
		dpfullwidth = LeafUI.getScreenWidth(ctx);
		dpViewPagerHeight = LeafUI.convertDpToPx(ctx, 250);
		
		// Like and chat controls start hidden on every setup. Only updateLikeUI, after a server
		// reply, and refreshChatBtn show them again.
		findViewById(R.id.newsLikeCountTV).setVisibility(View.GONE);
		findViewById(R.id.newsLikeBtn).setVisibility(View.GONE);
		findViewById(R.id.newsChatBtn).setVisibility(View.GONE);
		findViewById(R.id.newsChatUnreadCountTV).setVisibility(View.GONE);
		// Top button 1 starts hidden; the announcement branch replaces it with the menu toggle
		// once the row is found.
		__showTopImageButton(1, false);
		
		boolean annNotFound = true, calNotFound = true;
		if(announcementid > 0) {
			// The like button starts greyed out. updateLikeUI turns colour back on only when the
			// server reports the item as liked.
			LeafUI.setImageButtonBlackAndWhite(((ImageButton)findViewById(R.id.newsLikeBtn)), true);
			//announcementid provided
			DB d = DB.getInstance(ctx);
			try {d.beginTransaction(false);
				// Users are LEFT JOINed, so an announcement whose author has no local user row is
				// still found. Groups are joined through the WHERE clause, so an announcement
				// without a local group row counts as not found.
				Cursor c1 = d.rawQuery("SELECT * FROM announcements AS a LEFT JOIN users AS u ON a.byuserid = u.userid, groups AS g WHERE g.groupid = a.togroupid AND a.announcementid = '"+announcementid+"'");
				if(c1.getCount() > 0) {
					c1.moveToFirst();
					announcementObj = new DbAnnouncement(ctx, c1);
					annNotFound = false;
				}
				c1.close();
			d.setTransactionSuccessful();} finally{d.endTransaction();}
			// A missing row is not treated as final. checkAnnouncementIdAndFinish asks the server
			// for fresh announcements and either calls setupPage again or closes.
			if(annNotFound) {
				F.log("finish x. announcementid "+announcementid+" not found?");
				checkAnnouncementIdAndFinish();
				return;
			} else {
				__setupTopImageButton(1, R.drawable.extra_button, new OnClickListener() {
					public void onClick(View v) {
						rightmenu.toggle();
					}
				});
				updateRightMenu();
				updateNewsTitleAndContentUI();
				
				// mark as read
				DB.getInstance(ctx).executeWithTransaction("UPDATE announcements SET read = 1 WHERE announcementid = "+announcementid);
				
				// contact the cloud
				final int thisInstanceId = instanceId;
				final int this_announcementid = announcementid;
				// annids_viewed holds ids whose earlier view reports failed. They are sent along
				// in "viewed", so for example ids 12 and 15 from earlier failures are reported
				// together with this one.
				String annids_viewed = DB.getInstance(ctx).queryDBFor1Item("SELECT annids_viewed FROM mysettings WHERE rowid=1");
				String postdata = "announcementid="+announcementid+"&viewed="+F.urlEncode(annids_viewed);
				API.postAsync(ctx, "announcement/viewed-get.php", postdata, new APIResponseHandler() { public void processResponse(APIResponse r) {
					if(ctx == null) return;
					boolean isstale = (instanceId != thisInstanceId);
					if(r.ok()) {
						// The queue is cleared even for a stale reply, because the ids it held
						// were already sent in this request.
						DB.saveMySettings(ctx, "annids_viewed", "");
						if(isstale) return;
						if(announcementObj == null) return;
						viewedGetAPISuccess(r);
					} else {
						// On failure this id joins the queue unless it is already there, so
						// repeated failures for announcement 42 store it once. A later successful
						// report sends it again.
						ArrayList<String> ids = new ArrayList<String>();
						if(annids_viewed.length() > 0) ids = LeafUtility.splitStringToArrayList(annids_viewed);
						if(ids.indexOf(""+this_announcementid) < 0) { //if this id is not previously logged as viewed (log it now)
							ids.add(""+this_announcementid);
							DB.saveMySettings(ctx, "annids_viewed", LeafUtility.joinList(ids));
						}
						F.log("failed to report back. annids="+LeafUtility.joinList(ids));
						
						// Status -9 is handled by deleting the local row. Even for a stale reply
						// the row is removed, but only a current page shows the toast and closes.
						// finish() is posted through runOnUiThread.
						if(!r.statusCode(-9)) return; //delete this case and quit page.
						F.log("delete this case and quit");
						DB.getInstance(ctx).executeWithTransaction("DELETE FROM announcements WHERE announcementid = "+this_announcementid);
						if(isstale) return;
						F.toast(ctx, R.string.not_available);
						ctx.runOnUiThread(new Runnable() { public void run() {
							finish();
						}});
					}
				}});
				
				findViewById(R.id.newsLikeBtn).setOnClickListener(this);
				
				// The bottom bar with previous, next and list buttons is only shown for the "news"
				// type.
				if(announcementObj.newstype.equals("news")) {
					findViewById(R.id.floatbtm).setVisibility(View.VISIBLE);
					// The next item is the smallest non-deleted id above the current one in the
					// same group and type; the previous item is the largest id below it. With ids
					// 10, 12 and 15, viewing 12 gives next 15 and previous 10. When none exists,
					// parseIntOrZero yields 0 and the button is disabled.
					final int next_annid = LeafUtility.parseIntOrZero(DB.getInstance(ctx).queryDBFor1Item("SELECT announcementid FROM announcements WHERE togroupid = "+announcementObj.togroupid+" AND newstype = '"+announcementObj.newstype+"' AND deleted = 0 AND announcementid > "+announcementid+" ORDER BY announcementid ASC LIMIT 1"));
					if(next_annid > 0) {
						findViewById(R.id.news_next).setEnabled(true);
						findViewById(R.id.news_next).setVisibility(View.VISIBLE);
						findViewById(R.id.news_next).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
							F.openNewsActivity(ctx, next_annid);
						}});
					} else {
						// INVISIBLE rather than GONE keeps the space, so the other bar buttons
						// stay in their positions.
						findViewById(R.id.news_next).setEnabled(false);
						findViewById(R.id.news_next).setVisibility(View.INVISIBLE);
					}
					
					final int prev_annid = LeafUtility.parseIntOrZero(DB.getInstance(ctx).queryDBFor1Item("SELECT announcementid FROM announcements WHERE togroupid = "+announcementObj.togroupid+" AND newstype = '"+announcementObj.newstype+"' AND deleted = 0 AND announcementid < "+announcementid+" ORDER BY announcementid DESC LIMIT 1"));
					if(prev_annid > 0) {
						findViewById(R.id.news_prev).setEnabled(true);
						findViewById(R.id.news_prev).setVisibility(View.VISIBLE);
						findViewById(R.id.news_prev).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
							F.openNewsActivity(ctx, prev_annid);
						}});
					} else {
						findViewById(R.id.news_prev).setEnabled(false);
						findViewById(R.id.news_prev).setVisibility(View.INVISIBLE);
					}
					
					findViewById(R.id.news_list).setOnClickListener(this);
				} else {
					findViewById(R.id.floatbtm).setVisibility(View.GONE);
				}
				
				// Work orders never get the unread banner.
				if(!announcementObj.newstype.equals("work_order")) {
					int unreadnms_anns = 0;
					int unreadnms_anns_othergroup = 0;
					DB d2 = DB.getInstance(ctx);
					try {d2.beginTransaction(false);
						// Counts unread, sent, non-deleted announcements of the same type across
						// all groups, newest first. The count shown in the banner is this total,
						// not just those in the current group.
						Cursor c1 = d2.rawQuery("SELECT * FROM announcements WHERE read = 0 AND deleted = 0 AND sent = 1 AND newstype = '"+announcementObj.newstype+"' ORDER BY announcementid DESC");
						unreadnms_anns = c1.getCount();
						if(unreadnms_anns > 0) {
							c1.moveToFirst();
							while(!c1.isAfterLast()) {
								int togroupid = c1.getInt(c1.getColumnIndex("togroupid"));
								// The first unread row in the current group wins. If none matches,
								// the loop leaves the id of the last row read, which is the oldest
								// unread item in another group. For rows (30, group 2), (25, group
								// 5) and (20, group 2), viewing group 5 picks 25, and viewing
								// group 7 picks 20.
								if(togroupid == announcementObj.togroupid) { //found an annoucement in the same group, don't bother to check other cases
									unreadnms_anns_othergroup = c1.getInt(c1.getColumnIndex("announcementid"));
									break;
								}
								unreadnms_anns_othergroup = c1.getInt(c1.getColumnIndex("announcementid")); //for the last iteration, if still can't find, just pick any other groups
								c1.moveToNext();
							}
						}
						c1.close();
					d2.setTransactionSuccessful();} finally{d2.endTransaction();}
					// The banner is shown only when a target id was found; tapping it passes that
					// id to F.openNewsActivity.
					if(unreadnms_anns_othergroup > 0) {
						findViewById(R.id.unreadnewstv).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.unreadnewstv)).setText(Html.fromHtml(getString(R.string.x_unread_x_read_now, ""+unreadnms_anns, announcementObj.getNewstype_translated(ctx))));
						final int anid = unreadnms_anns_othergroup;
						findViewById(R.id.unreadnewstv).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
							F.openNewsActivity(ctx, anid);
						}});
					} else {
						findViewById(R.id.unreadnewstv).setVisibility(View.GONE);
					}
				} else {
					findViewById(R.id.unreadnewstv).setVisibility(View.GONE);
				}
			}
		
		} else { //calendareventid
			// Size in pixels, from 50 dp, used for both width and height of the group photo
			// bitmap.
			int circleImage = LeafUI.convertDpToPx(ctx, 50);
			
			DB d = DB.getInstance(ctx);
			try {d.beginTransaction(false);
				// Groups are joined through the WHERE clause, so an event whose group row is
				// missing is treated as not found.
				Cursor c1 = d.rawQuery("SELECT * FROM calendar_event AS ce, groups AS g WHERE g.groupid=ce.togroupid AND ce.calendareventid = "+calendareventid);
				if(c1.getCount() > 0) {
					c1.moveToFirst();
					
					__updateWindowTitle(getString(R.string.calendar_event));
					
					int groupid = c1.getInt(c1.getColumnIndex("togroupid"));
					((ImageView)findViewById(R.id.profilephoto_img)).setImageBitmap(UI.getGroupPhotoBitmap(ctx, groupid, circleImage, circleImage, false, false));
					
					((TextView)findViewById(R.id.news_username)).setText(c1.getString(c1.getColumnIndex("groupname")));
					((TextView)findViewById(R.id.news_ingroup)).setText(getString(R.string.posted_on_x, LeafUtility.convertToSmartDateTime(ctx, c1.getString(c1.getColumnIndex("date")))));
					((TextView)findViewById(R.id.newsTitleTV)).setText(c1.getString(c1.getColumnIndex("title")));
					
					String start_date = c1.getString(c1.getColumnIndex("start_date"));
					String end_date = c1.getString(c1.getColumnIndex("end_date"));
					String start_time = c1.getString(c1.getColumnIndex("start_time"));
					String end_time = c1.getString(c1.getColumnIndex("end_time"));
					((TextView)findViewById(R.id.newsDateTV)).setText(CalendarListActivity.getCalendarFromAndTo(ctx, start_date, end_date, start_time, end_time, true));
					
					((TextView)findViewById(R.id.newsContentTV)).setText(c1.getString(c1.getColumnIndex("content")));
					
					String images_filename = c1.getString(c1.getColumnIndex("images_filename"));
					// Reset before parsing so a previous item's list is never reused. An empty or
					// missing images_filename hides the pager.
					newsimages = null;
					if(images_filename != null && images_filename.length() > 0) {
						newsimages = LeafUtility.splitStringToArrayList(images_filename);
						if(newsimages.size() > 0) {
							awesomePager.setVisibility(View.VISIBLE);
							awesomePager.getLayoutParams().height = dpViewPagerHeight;
							awesomePager.setAdapter(mAdapter);
							awesomePager.setOnPageChangeListener(awesomeOnchange);
						} else {
							awesomePager.setVisibility(View.GONE);
						}
					} else {
						awesomePager.setVisibility(View.GONE);
					}
					
					// Calendar events have no feedback summary, so that block is hidden here.
					__hide(R.id.summaryLL);
					
					updateGalleryCountTv();
					
					calNotFound = false;
				}
				c1.close();
			d.setTransactionSuccessful();} finally{d.endTransaction();}
			// Unlike announcements, a missing event is not looked up on the server; the activity
			// just closes.
			if(calNotFound) {
				F.log("finish e");
				finish();
				return;
			} else {
				DB.getInstance(ctx).executeWithTransaction("UPDATE calendar_event SET read = 1 WHERE calendareventid = "+calendareventid);
				
				findViewById(R.id.floatbtm).setVisibility(View.GONE);
			}
		}
		
		
		// Runs for both kinds of item. updateFeedbackUI and updateFlexibleUI each read
		// announcementObj and hide their own sections when it does not apply.
		updateFeedbackUI();
		updateFlexibleUI();
		
		findViewById(R.id.newsContent).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both possible labels are removed before one is added, so repeated calls keep only one of
	 * "remove from list" or "restore" in the menu. The choice depends on the current deleted flag.
	 */
	private void updateRightMenu() {
		if(rightmenu == null) rightmenu = new RightSideMenu(1, ctx);
		rightmenu.removeItem(getString(R.string.remove_from_list));
		rightmenu.removeItem(getString(R.string.restore));
		rightmenu.addItem(new RightSideMenuItem(getString(announcementObj.deleted == 0 ? R.string.remove_from_list : R.string.restore), announcementObj.deleted == 0 ? R.drawable.icon_delete : R.drawable.icon_retry, new View.OnClickListener() {
			public void onClick(View v) {
				rightmenu.hide();
				
				// After confirmation, a live item is deleted and the page closes. A deleted item
				// is restored, and the title and menu are redrawn in place so the menu now offers
				// removal.
				LeafUI.showPrompt(ctx, R.string.confirmation, R.string.are_you_sure, R.string.yes, R.string.no, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
					if(announcementObj.deleted == 0) {
						if(announcementObj != null) announcementObj.delete(ctx);
						F.toast(ctx, R.string.removed);
						finish();
					} else {
						if(announcementObj != null) announcementObj.undelete(ctx);
						F.toast(ctx, R.string.restored);
						updateNewsTitleAndContentUI();
						updateRightMenu();
					}
				}}, null);
			}
		}));

		if(announcementObj.newstype.equals("news")) {
			rightmenu.addItem(new RightSideMenuItem(getString(R.string.notification_settings), R.drawable.gear, new View.OnClickListener() {
				public void onClick(View v) {
					rightmenu.hide();
					F.openActivity(ctx, NewsNotificationSettingsActivity.class);
				}
			}));
		}
		rightmenu.updateMenu();
	}
	
	/**
	 * Called when the announcement is not in the local table. It shows a loading indicator, runs
	 * API.refreshAnnouncementAsync, then counts matching rows again. setupPage is posted to the UI
	 * thread because it touches views.
	 */
	private void checkAnnouncementIdAndFinish() {
		__showLoadingIndicator(false);
		API.refreshAnnouncementAsync(ctx, new Runnable() { public void run() {
			if(ctx == null) return;
			__hideLoadingIndicator();
			int announcementcount = F.parseIntOrZero(DB.getInstance(ctx).queryDBFor1Item("SELECT COUNT(*) FROM announcements WHERE announcementid = '"+announcementid+"'"));
			if(announcementcount > 0) {
				F.log("checkAnnouncementIdAndFinish() now announcementid "+announcementid+" is found");
				runOnUiThread(new Runnable() { public void run() {
		        	setupPage();
		        }});
			} else {
				F.log("finish x. announcementid "+announcementid+" really not found!");
				finish();
			}
		}});
	}
	
	/**
	 * Fills the header, title, content, buttons, inner web view, window title, image pager and PDF
	 * row from announcementObj. It runs on first setup, after a restore, and after every server
	 * refresh, so each block sets both its shown and hidden state.
	 */
	private void updateNewsTitleAndContentUI() {
		MyImageView profileImageView = (MyImageView) findViewById(R.id.profilephoto_img);
		profileImageView.isShowingImage = false; //force to re-generate the photo
		if(announcementObj.byuserid == -1) { //gear icon
			profileImageView.setupResourcePhoto(R.drawable.gear);
		} else { //user profile photo
			profileImageView.setupProfilePhoto(announcementObj.byuserid);
		}
		
		refreshChatBtn();
		
		((TextView) findViewById(R.id.news_username)).setText(announcementObj.user.name);
		((TextView) findViewById(R.id.news_ingroup)).setText(announcementObj.group.groupname);
		TextView v = ((TextView) findViewById(R.id.newsTitleTV));
		// The label is placed before the title. It is coloured only when it is non-empty and
		// label_color looks like "#RRGGBB" or longer, such as "#FF0000". A colour that
		// Color.parseColor rejects is logged and the text stays plain.
		v.setText(announcementObj.label+announcementObj.title);
		if(announcementObj.label.length() > 0 && announcementObj.label_color != null && announcementObj.label_color.length() >= 7 && announcementObj.label_color.startsWith("#")) {
			try {
				int color = Color.parseColor(announcementObj.label_color);
				UI.textviewSetColor(v, announcementObj.label, color);
			} catch(Exception ex) { ex.printStackTrace(); }
		}
		((TextView) findViewById(R.id.newsDateTV)).setText(ctx.getString(R.string.date)+": "+LeafUtility.convertToSmartDateTime(ctx, announcementObj.date));
		TextView vContent = ((TextView) findViewById(R.id.newsContentTV));
		// Content is treated as HTML, so tags in it are shown as formatting rather than as literal
		// text.
		vContent.setText(Html.fromHtml(announcementObj.content));
		// Padding of 10 dp and a bottom margin of 20 dp are applied only when there is content.
		// Otherwise both are zeroed so the empty view takes no space.
		if(announcementObj.content.length() > 0) {
			int padding = UI.convertDpToPx(ctx,  10); //10dp
			vContent.setPadding(padding, padding, padding, padding);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)vContent.getLayoutParams();
		    params.bottomMargin = UI.convertDpToPx(ctx,  20);
		    vContent.setLayoutParams(params);
		} else {
		    vContent.setPadding(0, 0, 0, 0);
		    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)vContent.getLayoutParams();
		    params.bottomMargin = UI.convertDpToPx(ctx,  0);
		    vContent.setLayoutParams(params);
		}
		
		// Needs both a title and a URL. updateFeedbackUI runs after this and may take over the
		// same customBtn for job accept or unassign.
		if(announcementObj.button_title.length() > 0 && announcementObj.button_url.length() > 0) {
			__show(R.id.customBtn);
			__setText(R.id.customBtn, announcementObj.button_title);
			findViewById(R.id.customBtn).setOnClickListener(new OnClickListener() { public void onClick(View v) {
				F.openExternalURL(ctx, announcementObj.button_url);
			}});
		} else {
			__hide(R.id.customBtn);
		}
		
		// Needs a URL and a positive height. The web view is set up once and reused; a JS page
		// action of "viewed_get" triggers a silent refresh from the server.
		if(announcementObj.inner_webview_url.length() > 0 && announcementObj.inner_webview_height > 0) {
			__show(R.id.innerWebview);
			if(innerWebview == null) {
				innerWebview = findViewById(R.id.innerWebview);
				innerWebview.setBackgroundColor(Color.WHITE);
				WebViewUtils.initializeWebviewWithStandardSettings(ctx, innerWebview, null, new JsCallNativePageAction() { public void OnJsCallNativePageAction(String action) {
					if(action != null && action.equals("viewed_get")) post_viewed_get_api("", false, null);
				}});
			}
			// Loads only when the URL differs from the last one. The height is applied only on a
			// new load, taken straight from inner_webview_height.
			if(innerWebview_loadedUrl == null || !innerWebview_loadedUrl.equals(announcementObj.inner_webview_url)) {
				innerWebview.loadUrl(F.getCloudAppLoginUrl(ctx, announcementObj.inner_webview_url), true);
				innerWebview_loadedUrl = announcementObj.inner_webview_url;
				innerWebview.getLayoutParams().height = announcementObj.inner_webview_height;
			}
		} else {
			__hide(R.id.innerWebview);
		}
		
		
		// Notices show who they are addressed to. Feedback items show their type with a status
		// subtitle, and everything else shows the translated type.
		if(announcementObj.newstype.equals("notice")) {
			if(announcementObj.notice_touserid == Settings.userid) {
				__setWindowTitleOnly(getString(R.string.personal_notice_to_you));
			} else {
				__setWindowTitleOnly(getString(R.string.personal_notice_to_x, announcementObj.notice_tousername));
			}
		} else {
			if(announcementObj.is_feedback_module == 1) {
				String status = getString(R.string.status)+": "+announcementObj.getFeedback_status_translated(ctx, true);
				__setWindowTitleAndSubtitle(announcementObj.getNewstype_translated(ctx), status);
			} else {
				__setWindowTitleOnly(announcementObj.getNewstype_translated(ctx));
			}
		}
		
		// Same pager handling as the calendar branch. The adapter and page listener are attached
		// only when at least one filename is present.
		newsimages = null;
		if(announcementObj.images_filename.length() > 0) {
			newsimages = LeafUtility.splitStringToArrayList(announcementObj.images_filename);
			if(newsimages.size() > 0) {
				awesomePager.setVisibility(View.VISIBLE);
				awesomePager.getLayoutParams().height = dpViewPagerHeight;
				awesomePager.setAdapter(mAdapter);
				awesomePager.setOnPageChangeListener(awesomeOnchange);
			} else {
				awesomePager.setVisibility(View.GONE);
			}
		} else {
			awesomePager.setVisibility(View.GONE);
		}

		// Builds one document tile per PDF filename. removeAllViews runs first so a redraw does
		// not duplicate tiles. Each file is cached in the cache dir as "npdf-" plus its name,
		// downloaded on first tap and opened from the cache afterwards.
		if(announcementObj.pdf_filename.length() > 0) {
			ArrayList<String> filenames = F.splitStringToArrayList(announcementObj.pdf_filename);
			__show(R.id.pdfAttachmentWrapLL);
			__setText(R.id.pdfAttachmentLabel, getString(R.string.attachment)+" ("+filenames.size()+")");
			((LinearLayout)findViewById(R.id.pdfAttachmentLL)).removeAllViews();
			for(final String filename : filenames) {
				LinearLayout llayout = ((LinearLayout)findViewById(R.id.pdfAttachmentLL));
				final String theurl = ctx.getString(R.string.appspecific_cloud_upload_url)+"announcementphotos/"+filename;
				final File cachefile = new File(getCacheDir(), "npdf-"+filename);
				int widthpx = UI.convertDpToPx(ctx, 70);
				int heightpx = UI.convertDpToPx(ctx, 50);
				final View one = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_one_attached_photo, llayout, false);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthpx, heightpx);
				one.setLayoutParams(params);
				
				MyImageView iv = (MyImageView) one.findViewById(R.id.img);
				iv.setScaleType(ScaleType.CENTER_INSIDE);
				iv.setupResourcePhoto(R.drawable.icon_document);
				iv.setVisibility(View.VISIBLE);
				iv.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
					if(cachefile.exists()) {
						F.openViewLocalPDFActivity(ctx, theurl, cachefile.getAbsolutePath(), "", true);
					} else {
						__showLoadingIndicator(false);
						// On success the indicator is hidden and opening is posted to the UI
						// thread. On failure a message box is shown and nothing is opened.
						LeafHttp.downloadFileAsync(ctx, theurl, cachefile, null, new Runnable() { public void run() {
							__hideLoadingIndicator();
							ctx.runOnUiThread(new Runnable() { public void run() {
								F.openViewLocalPDFActivity(ctx, theurl, cachefile.getAbsolutePath(), "", true);
							}});
						}}, new Runnable() { public void run() {
							__hideLoadingIndicator();
							UI.showMessageBox(ctx, R.string.sorry, R.string.failedtoconnect, null);
						}});
					}
				}});
				one.findViewById(R.id.x).setVisibility(View.GONE);

				llayout.addView(one);
			}
		} else {
			((LinearLayout)findViewById(R.id.pdfAttachmentLL)).removeAllViews();
			__hide(R.id.pdfAttachmentWrapLL);
		}
		
		updateGalleryCountTv();
	}
	
	/**
	 * Target file for the summary photo being added. It is replaced, and its old file deleted, on
	 * each new pick. It is saved across recreation and deleted in onDestroy.
	 */
	private File currentNewSummaryPhotoFile;
	/**
	 * The name combines announcementid and the current time in seconds, so announcement 42 at
	 * second 1000 gives "42_fs1000.jpg" in the announcement photo folder.
	 */
	private File getNewTempCameraFile() {
		//use _fs to mark a feedback summary photo
		return new File(F.ANNOUNCEMENTPHOTO_FOLDER_PATH+announcementid+"_fs"+(System.currentTimeMillis()/1000)+".jpg");
	}
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(currentNewSummaryPhotoFile != null) outState.putString("currentNewSummaryPhotoFile", currentNewSummaryPhotoFile.getAbsolutePath());
    }
    /**
     * Both branches run the picked or taken photo through a confirm screen, resize the confirmed
     * file into currentNewSummaryPhotoFile and then call gotImageSuccess. The empty cancel
     * runnables mean a cancelled confirm leaves nothing uploaded.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2888 && resultCode == Activity.RESULT_OK) {
        	// This branch copies the returned gallery content into a fixed temp file first. If the
        	// copy did not produce a file, an invalid-request toast is shown instead.
        	final File f = new File(F.TEMP_FOLDER_PATH+"tempgalleryphoto.jpg");
        	copyActivityResultGalleryContentToTempFile(data, f);
        	if(f.exists()) {
        		F.openConfirmPhotoActivity(ctx, f.getAbsolutePath(), new FinalPhotoCallback() { public void OnCallback(File finalfile) {
        			UI.resizeJpegPhotoAndResave(finalfile, currentNewSummaryPhotoFile, 600);
        			gotImageSuccess();
        		}}, new Runnable() { public void run() {
        		}});
        	} else {
        		F.toast(ctx, R.string.invalidrequest);
        	}
        }
        else if (requestCode == 1888 && resultCode == Activity.RESULT_OK) {
        	// In this branch currentNewSummaryPhotoFile is the file that was passed to
        	// __getCameraPhoto, so it is confirmed directly with no copy.
        	F.openConfirmPhotoActivity(ctx, currentNewSummaryPhotoFile.getAbsolutePath(), new FinalPhotoCallback() { public void OnCallback(File finalfile) {
        		UI.resizeJpegPhotoAndResave(finalfile, currentNewSummaryPhotoFile, 600);
        		gotImageSuccess();
        	}}, new Runnable() { public void run() {
        	}});
        }
    }
	/**
	 * Only runs when the resized file exists. It asks for a remark, then uploads the photo as
	 * "summary_image" with announcementid and summary_remark to viewed-get.php. A successful reply
	 * redraws the page like any other refresh.
	 */
	private void gotImageSuccess() {
		if(currentNewSummaryPhotoFile.exists()) {
			UI.showPromptText(ctx, getString(R.string.add_photo), getString(R.string.enter_description_remark_for_this_photo), "", getString(R.string.ok), getString(R.string.cancel_upload), new PromptInputTextCallback() { public void getText(String text) {
				__showLoadingIndicator(false);
				HashMap<String, String> formValues = new HashMap<String, String>();
				formValues.put("announcementid", ""+announcementid);
				formValues.put("summary_remark", text);
			    ArrayList<UploadFileInfo> fileInfo = new ArrayList<UploadFileInfo>();
			    fileInfo.add(new UploadFileInfo(currentNewSummaryPhotoFile, "summary_image", "image/jpeg"));
				API.uploadAsync(ctx, "announcement/viewed-get.php", formValues, fileInfo, new APIResponseHandler() { public void processResponse(APIResponse r) {
					if(ctx == null) return;
					__hideLoadingIndicator();
					if(r.ok()) {
						viewedGetAPISuccess(r);
						F.toast(ctx, R.string.saved);
					} else {
						// Status -4 or -2 shows the invalid-photo message, -5 shows the max-number
						// message, and any other failure falls back to the response's own popup.
						if(r.statusCode(-4) || r.statusCode(-2)) {
							LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.invalid_photo), null);
						} else if(r.statusCode(-5)) {
							LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.max_num_exceeded), null);
						} else {
							r.popupError(ctx);
						}
					}
				}}, null);
			}}, null, false);
		}
	}
    
	/**
	 * Adds one 100 dp thumbnail for a summary photo. The image comes only from the "fsm-" cache.
	 * Tapping it opens the web photo viewer with the same cache file and the photo's caption.
	 */
	private void addSummaryPhotoView(final String filename, final String caption) {
		LinearLayout llayout = (LinearLayout)findViewById(R.id.summaryPhotoLL);
		final String theurl = ctx.getString(R.string.appspecific_cloud_upload_url)+"announcementphotos/"+filename;
		final File cachefile = new File(getCacheDir(), "fsm-"+filename);
		int size = LeafUI.convertDpToPx(ctx, 100);
		final View one = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_one_attached_photo, llayout, false);
		
		MyImageView v = (MyImageView) one.findViewById(R.id.img);
		v.setupUrlPhoto_CacheOnly(theurl, 0, "fsm-", size, size);
		v.setVisibility(View.VISIBLE);
		v.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			F.openViewPhotoActivity_WebPhoto(ctx, theurl, cachefile, true, caption);
		}});
		one.findViewById(R.id.x).setVisibility(View.GONE);
		
		llayout.addView(one);
	}
    
	/**
	 * Rebuilds announcementObj from the server JSON but keeps the local user, group and deleted
	 * flag, then stores the merged row with its update query. The UI is redrawn only if the
	 * activity is not finishing. Feedback is drawn after the title so its customBtn settings win.
	 */
	private void viewedGetAPISuccess(APIResponse r) {
		if(ctx == null) return;
		DbAnnouncement old = announcementObj;
		announcementObj = new DbAnnouncement(ctx, r.obj, false);
		announcementObj.user = old.user; //retain local linked objects
		announcementObj.group = old.group;
		announcementObj.deleted = old.deleted; //retain old local deleted flag
		DB.getInstance(ctx).executeWithTransaction(announcementObj.getUpdateQuery());
		if(!finished) {
			updateNewsTitleAndContentUI();
			updateFeedbackUI();
			updateFlexibleUI();
			updateLikeUI(r.obj);
		}
	}
	
	private void scrollTop() {
		((MyScrollView)findViewById(R.id.newsSV)).scrollToTop();
	}
	
	/**
	 * A missing like_enabled counts as enabled. The button tag is set to 1 when liked and 0
	 * otherwise, which toggle_like reads. Any missing key is caught and logged, leaving whatever
	 * was already applied in place.
	 */
	private void updateLikeUI(JSONObject json) {
		if(announcementObj == null) return;
		try {
			if(json.optInt("like_enabled", 1) == 0) { //0 = disabled
				findViewById(R.id.newsLikeBtn).setVisibility(View.GONE);
				findViewById(R.id.newsLikeCountTV).setVisibility(View.GONE);
				return;
			}
			
			announcementObj.likecount = json.getInt("likecount");
			if(announcementObj.likecount > 0) {
				__setText(R.id.newsLikeCountTV, ""+announcementObj.likecount);
			} else {
				__setText(R.id.newsLikeCountTV, "");
			}
			if(json.getBoolean("liked")) {
				LeafUI.setImageButtonBlackAndWhite(((ImageButton) findViewById(R.id.newsLikeBtn)), false);
				findViewById(R.id.newsLikeBtn).setTag(1);
			} else {
				findViewById(R.id.newsLikeBtn).setTag(0);
			}
			JSONArray likers = json.getJSONArray("like_id_user");
			// The liker list is rebuilt on each reply; the count view's click handler shows it as
			// a user list titled with its size.
			announcementObj.like_id_user = new ArrayList<Integer>();
			if(likers.length() > 0) for(int i = 0; i < likers.length(); i++) {
				announcementObj.like_id_user.add(likers.getInt(i));
			}
			findViewById(R.id.newsLikeCountTV).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					UI.showUsersListDialog(ctx, String.format(getString(R.string.x_likes), ""+announcementObj.like_id_user.size()), announcementObj.like_id_user);
				}
			});
			findViewById(R.id.newsLikeBtn).setVisibility(View.VISIBLE);
			findViewById(R.id.newsLikeCountTV).setVisibility(View.VISIBLE);
		} catch(Exception ex) {ex.printStackTrace();}
	}
	
	/**
	 * Kept in a field so the edit summary button can forward its click to it, and so the summary
	 * block can check whether it is visible.
	 */
	private Button changeFeedbackStatusBtn;
	/**
	 * Draws the feedback sections (category, priority, attachments, due date, ticket, job buttons,
	 * status, resolve prompt, rating, change dialog, summary, job scope, category menu). When the
	 * item is not a feedback module, only four views are hidden.
	 */
	private void updateFeedbackUI() {
		if(announcementObj != null && announcementObj.is_feedback_module == 1) {
			__show(R.id.categoryTV);
			String filedat = announcementObj.feedback_category_name;
			// Category id 0 is shown as "uncategorized / other" instead of the stored name.
			if(announcementObj.id_feedback_category == 0) filedat = getString(R.string.uncategorized)+" / "+getString(R.string.other);
			String categorytxt = String.format(getString(R.string.filed_in_x), filedat);
			// A unit id adds a second line. The "feedback" type uses the feedback-for wording and
			// other types use a plain unit label.
			if(announcementObj.feedback_house_unitid != null && announcementObj.feedback_house_unitid.length() > 0) {
				if(announcementObj.newstype.equals("feedback")) {
					categorytxt += "\n"+getString(R.string.feedback_for_x, announcementObj.feedback_house_unitid);
				} else {
					categorytxt += "\n"+getString(R.string.unit)+": "+announcementObj.feedback_house_unitid;
				}
			}
			__setText(R.id.categoryTV, categorytxt);
			
			if(announcementObj.feedback_priority != null && announcementObj.feedback_priority.length() > 0) {
				TextView v = (TextView)findViewById(R.id.feedbackPriorityTV);
				v.setVisibility(View.VISIBLE);
				v.setText(getString(R.string.priority)+": "+announcementObj.feedback_priority);
				v.setBackgroundColor(Color.parseColor(announcementObj.getFeedbackPriorityBackgroundColorRGB()));
			}
			// Same attachment row as in updateNewsTitleAndContentUI. It is rebuilt from scratch
			// here because this method also runs on its own after server replies.
			if(announcementObj.pdf_filename.length() > 0) {
				ArrayList<String> filenames = F.splitStringToArrayList(announcementObj.pdf_filename);
				__show(R.id.pdfAttachmentWrapLL);
				__setText(R.id.pdfAttachmentLabel, getString(R.string.attachment)+" ("+filenames.size()+")");
				((LinearLayout)findViewById(R.id.pdfAttachmentLL)).removeAllViews();
				for(final String filename : filenames) {
					LinearLayout llayout = ((LinearLayout)findViewById(R.id.pdfAttachmentLL));
					final String theurl = ctx.getString(R.string.appspecific_cloud_upload_url)+"announcementphotos/"+filename;
					final File cachefile = new File(getCacheDir(), "npdf-"+filename);
					int widthpx = UI.convertDpToPx(ctx, 70);
					int heightpx = UI.convertDpToPx(ctx, 50);
					final View one = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_one_attached_photo, llayout, false);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthpx, heightpx);
					one.setLayoutParams(params);
					
					MyImageView v = (MyImageView) one.findViewById(R.id.img);
					v.setScaleType(ScaleType.CENTER_INSIDE);
					v.setupResourcePhoto(R.drawable.icon_document);
					v.setVisibility(View.VISIBLE);
					v.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
						if(cachefile.exists()) {
							F.openViewLocalPDFActivity(ctx, theurl, cachefile.getAbsolutePath(), "", true);
						} else {
							__showLoadingIndicator(false);
							LeafHttp.downloadFileAsync(ctx, theurl, cachefile, null, new Runnable() { public void run() {
								__hideLoadingIndicator();
								ctx.runOnUiThread(new Runnable() { public void run() {
									F.openViewLocalPDFActivity(ctx, theurl, cachefile.getAbsolutePath(), "", true);
								}});
							}}, new Runnable() { public void run() {
								__hideLoadingIndicator();
								UI.showMessageBox(ctx, R.string.sorry, R.string.failedtoconnect, null);
							}});
						}
					}});
					one.findViewById(R.id.x).setVisibility(View.GONE);

					llayout.addView(one);
				}
			} else {
				((LinearLayout)findViewById(R.id.pdfAttachmentLL)).removeAllViews();
				__hide(R.id.pdfAttachmentWrapLL);
			}
			
			TextView v = (TextView)findViewById(R.id.feedbackDueDateTV);
			if(announcementObj.feedback_due_date != null && announcementObj.feedback_due_date.length() > 0) {
				String desc = ctx.getString(R.string.due_date)+": "+LeafUtility.convertToSmartDateTime(ctx, announcementObj.feedback_due_date);
				// Overdue adds a suffix that is then coloured red and made bold by matching its
				// text inside the line.
				if(announcementObj.feedback_is_overdue == 1) {
					desc += " ("+ctx.getString(R.string.overdue)+")";
				}
				v.setText(desc);
				v.setVisibility(View.VISIBLE);
				
				if(announcementObj.feedback_is_overdue == 1) {
					UI.textviewSetColor(v, getString(R.string.overdue), 0xffff0000);
					UI.textviewMakeBold(v, getString(R.string.overdue));
				}
			} else {
				v.setVisibility(View.GONE);
			}
			
			v = (TextView)findViewById(R.id.feedbackTicketNumberTV);
			if(announcementObj.feedback_ticket_number != null && announcementObj.feedback_ticket_number.length() > 0) {
				v.setVisibility(View.VISIBLE);
				v.setText(getString(R.string.ticket_number)+": "+announcementObj.feedback_ticket_number);
				UI.textviewMakeBold(v, getString(R.string.ticket_number));
			} else {
				v.setVisibility(View.GONE);
			}
			
			// The accept button offers one option per comma-separated arrival time, so "15,30"
			// gives two options, each posting assign_job=1 with its own arrival_mins. Otherwise,
			// an unassign text turns the same button grey and posts unassign_job=1.
			if(announcementObj.feedback_can_accept_job_text.length() > 0) {
				String title = DbGroup.getIconTitle(ctx, announcementObj.feedback_can_accept_job_text, announcementObj.feedback_can_accept_job_text);
				Button btn = (Button)findViewById(R.id.customBtn);
				btn.setVisibility(View.VISIBLE);
				btn.setText(title);
				btn.setBackgroundColor(getColor(R.color.fbblue));
				btn.setTextColor(Color.WHITE);
				btn.setOnClickListener(new OnClickListener() { public void onClick(View v) {
					ArrayList<String> options = new ArrayList<String>();
					ArrayList<Runnable> runnables = new ArrayList<Runnable>();
					final String[] mins = announcementObj.feedback_can_accept_job_arrival_mins.split(",");
					for(final String min : mins) {
						options.add(String.format(getString(R.string.x_mins), min));
						
						runnables.add(new Runnable() { public void run() {
							post_viewed_get_api("&assign_job=1&arrival_mins="+min, true, null);
						}});
					}
					UI.showSelectionDialog(ctx, getString(R.string.arrival_time), options.toArray(new String[]{}), runnables.toArray(new Runnable[]{}));
				}});
			} else if(announcementObj.feedback_can_unassign_job_text.length() > 0) {
				String title = DbGroup.getIconTitle(ctx, announcementObj.feedback_can_unassign_job_text, announcementObj.feedback_can_unassign_job_text);
				Button btn = (Button)findViewById(R.id.customBtn);
				btn.setVisibility(View.VISIBLE);
				btn.setText(title);
				btn.setBackgroundColor(Color.GRAY);
				btn.setTextColor(Color.WHITE);
				btn.setOnClickListener(new OnClickListener() { public void onClick(View v) {
					post_viewed_get_api("&unassign_job=1", true, null);
				}});
			}
			
			__show(R.id.feedbackLL);
			String statusTimeDesc = "";
			// An all-zero SQL datetime means no status time, so only the status text is shown.
			if(!announcementObj.feedback_status_date.equals("0000-00-00 00:00:00")) {
				Date sdt = LeafUtility.convertSqlDateTimeToDate(announcementObj.feedback_status_date);
				if(sdt != null) {
					statusTimeDesc += " @ "+LeafUtility.dateformatter_nicedatetime_withday.format(sdt);
				}
			}
			if(announcementObj.feedback_severity.length() > 0) {
				statusTimeDesc += "\n";
			}
			__setText(R.id.statusTV, announcementObj.getFeedback_status_translated(ctx)+statusTimeDesc);
			
			//ask to resolve if needed
			if(announcementObj.byuserid == Settings.userid && announcementObj.feedback_ask_resolved == 1 && announcementObj.feedback_status.equals("completed")) {
				__show(R.id.askResolvedRL);
				findViewById(R.id.markResolvedBtn).setOnClickListener(new OnClickListener() { public void onClick(View view) {
					change_feedback_status("resolved", null, true);
				}});
				findViewById(R.id.markNotResolvedBtn).setOnClickListener(new OnClickListener() { public void onClick(View view) {
					change_feedback_status("reopen", null, true);
				}});
				if(announcementObj.feedback_auto_resolved_hours > 0) {
					__show(R.id.autoResolvedDescTV);
					__setText(R.id.autoResolvedDescTV, getString(R.string.feedback_resolved_after_x_hours, ""+announcementObj.feedback_auto_resolved_hours));
				} else {
					__hide(R.id.autoResolvedDescTV);
				}
			} else {
				__hide(R.id.askResolvedRL);
			}
			
			//ask rating if needed
			if(announcementObj.byuserid == Settings.userid && announcementObj.feedback_rating <= 0 && announcementObj.feedback_status.equals(announcementObj.feedback_ask_rating_if_status)) {
				if(ratingDialog == null || ratingDialog != null && !ratingDialog.isShowing()) {
					ratingDialog = new Dialog(ctx);
					ratingDialog.setCanceledOnTouchOutside(false);
					ratingDialog.setCancelable(true);
					ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					ratingDialog.setContentView(R.layout.dialog_feedback_rating);
					ratingDialog.findViewById(R.id.submitbtn).setOnClickListener(new OnClickListener() { public void onClick(View view) {
						RatingBar r = (RatingBar)ratingDialog.findViewById(R.id.ratingbar);
						// A rating of 0 is refused. Fractions are cut off by the int cast, so 3.5
						// stars is sent as 3. The dialog closes only after the server accepts the
						// rating.
						if(r.getRating() <= 0) {
							UI.showMessageBox(ctx, R.string.sorry, R.string.please_rate_1_5, null);
						} else {
							String comments = ((TextView)ratingDialog.findViewById(R.id.commentET)).getText().toString();
							change_rating((int)r.getRating(), comments, new Runnable() { public void run() {
								if(ratingDialog != null) ratingDialog.dismiss();
								F.toast(ctx, R.string.thank_you);
							}});
						}
					}});
					ratingDialog.show();
				}
			}
			
			// Hidden at the start of every redraw; the branches below decide whether it comes
			// back.
			changeFeedbackStatusBtn = (Button)findViewById(R.id.changeStatusBtn);
			changeFeedbackStatusBtn.setVisibility(View.GONE);
			
			//managers of the group may change status and summary
			if(announcementObj.feedback_can_change_status == -99 && announcementObj.byuserid != Settings.userid && Settings.managedgroups.length() > 0) {
				if(F.splitStringToArrayList(Settings.managedgroups).contains(""+announcementObj.togroupid)) {
					announcementObj.feedback_can_change_status = 1;
					announcementObj.feedback_can_change_summary = 1;
				}
			}
			
			//mark as resolved
			if(announcementObj.feedback_can_mark_resolved == 1) {
				changeFeedbackStatusBtn.setVisibility(View.VISIBLE);
				changeFeedbackStatusBtn.setText(R.string.mark_as_resolved);
				changeFeedbackStatusBtn.setOnClickListener(new OnClickListener() { public void onClick(View view) {
					change_feedback_status("resolved", null, true);
				}});
			}
			//change status / severity / update summary
			else if((announcementObj.feedback_can_change_status == 1 || announcementObj.feedback_can_change_severity == 1 || announcementObj.feedback_can_change_summary == 1) && ((announcementObj.feedback_status_available != null && announcementObj.feedback_status_available.length > 0) || (announcementObj.feedback_severity_available != null && announcementObj.feedback_severity_available.length > 0))) {
				changeFeedbackStatusBtn.setVisibility(View.VISIBLE);
				changeFeedbackStatusBtn.setText(R.string.change);
				// The form items live in listener fields so the save handler can read them. A new
				// dialog and new items are built on every click.
				changeFeedbackStatusBtn.setOnClickListener(new OnClickListener() { private EditTextFormItem summaryET; private SpinnerFormItem statusFI, severityFI; public void onClick(View view) {
					final Dialog changeStatusDialog = new Dialog(ctx);
					changeStatusDialog.setCanceledOnTouchOutside(false);
					changeStatusDialog.setCancelable(true);
					changeStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					changeStatusDialog.setContentView(R.layout.dialog_normal_with_topbtn);

					((TextView)changeStatusDialog.findViewById(R.id.titletv)).setText(R.string.change);
					
					LinearLayout llayout = (LinearLayout)changeStatusDialog.findViewById(R.id.mainContent);
					// Spinner labels are the translated values, so the preselected entry is found
					// by translating the current value. For a current severity "high", selected
					// becomes the translated form of "high".
					if(announcementObj.feedback_can_change_severity == 1 && announcementObj.feedback_severity_available != null && announcementObj.feedback_severity_available.length > 0) {
						String selected = announcementObj.feedback_severity;
						String[] args = new String[announcementObj.feedback_severity_available.length];
						for(int i = 0; i < announcementObj.feedback_severity_available.length; i++) {
							DbAnnouncement obj = new DbAnnouncement();
							obj.feedback_severity = announcementObj.feedback_severity_available[i];
							args[i] = obj.getFeedback_severity_translated(ctx);
							if(selected.equals(announcementObj.feedback_severity_available[i])) {
								selected = args[i];
							}
						}
						severityFI = new SpinnerFormItem(ctx, llayout, getString(R.string.severity), null, args, selected);
						llayout.addView(severityFI.toView());
					}
					if(announcementObj.feedback_can_change_summary == 1) {
						summaryET = new EditTextFormItem(ctx, llayout, getString(R.string.feedback_summary_findings), getString(R.string.visible_to_resident), announcementObj.feedback_summary);
						llayout.addView(summaryET.toView());
					}
					if(announcementObj.feedback_can_change_status == 1 && announcementObj.feedback_status_available != null && announcementObj.feedback_status_available.length > 0) {
						String selected = announcementObj.feedback_status;
						String[] args = new String[announcementObj.feedback_status_available.length];
						for(int i = 0; i < announcementObj.feedback_status_available.length; i++) {
							DbAnnouncement obj = new DbAnnouncement();
							obj.feedback_status = announcementObj.feedback_status_available[i];
							args[i] = obj.getFeedback_status_translated(ctx);
							if(selected.equals(announcementObj.feedback_status_available[i])) {
								selected = obj.getFeedback_status_translated(ctx);
							}
						}
						statusFI = new SpinnerFormItem(ctx, llayout, getString(R.string.status), null, args, selected);
						llayout.addView(statusFI.toView());
					}
					
					// Chosen positions are mapped back to the raw status and severity values by
					// index. The dialog simply closes when status, summary and severity all match
					// the current values.
					changeStatusDialog.findViewById(R.id.topRightBtn).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
						String newnote = "";
						if(announcementObj.feedback_can_change_summary == 1) {
							newnote = summaryET.getValue();
						}
						String newstatus = "";
						if(announcementObj.feedback_can_change_status == 1 && statusFI != null) {
							newstatus = announcementObj.feedback_status_available[statusFI.getSpinner().getSelectedItemPosition()];
						}
						String newseverity = "";
						if(announcementObj.feedback_can_change_severity == 1 && severityFI != null) {
							newseverity = announcementObj.feedback_severity_available[severityFI.getSpinner().getSelectedItemPosition()];
						}
						
						if(newstatus.equals(announcementObj.feedback_status) && newnote.equals(announcementObj.feedback_summary) && newseverity.equals(announcementObj.feedback_severity)) {
							//no changes
							changeStatusDialog.dismiss();
						} else {
							// When the item requires it, moving to "completed" with an empty
							// summary is refused, and the dialog stays open.
							if(announcementObj.feedback_summary_required_if_completed && newstatus.equals("completed") && newnote.length() == 0) { //require summary if status=completed
								UI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.all_fields_required), null);
								return;
							}
							// The summary is always sent, URL-encoded; severity is added only when
							// it may change and is non-empty. The status goes through
							// change_feedback_status with no confirmation, and the dialog closes
							// only on success.
							String extraparam = "&feedback_summary="+F.urlEncode(newnote);
							if(announcementObj.feedback_can_change_severity == 1 && newseverity.length() > 0) {
								extraparam = extraparam + "&feedback_severity="+F.urlEncode(newseverity);
							}
							change_feedback_status(newstatus, extraparam, new Runnable() { public void run() {
								if(changeStatusDialog != null) changeStatusDialog.dismiss();
							}}, false);
						}
					}});
					
					changeStatusDialog.show();
				}});
			}
			
			
			// The summary block shows when there is text, when it may be edited, or when photos
			// exist. "[]" counts as no photos.
			if(announcementObj.feedback_summary.length() > 0 || announcementObj.feedback_can_change_summary == 1 || (announcementObj.feedback_summary_filename.length() > 0 && !announcementObj.feedback_summary_filename.equals("[]"))) {
				__show(R.id.summaryLL);
				__setText(R.id.summaryTV, announcementObj.feedback_summary.length() > 0 ? announcementObj.feedback_summary : "-");
				// When the summary is editable and the change button is showing, that button is
				// made INVISIBLE (keeping its space) and an edit button forwards clicks to it.
				// Once the edit button has a size, the label's right padding is set to its width
				// plus 30 px so the text does not run under it.
				if(announcementObj.feedback_can_change_summary == 1 && changeFeedbackStatusBtn != null && changeFeedbackStatusBtn.getVisibility() == View.VISIBLE) {
					changeFeedbackStatusBtn.setVisibility(View.INVISIBLE);
					Button editBtn = (Button)findViewById(R.id.editSummaryBtn);
					editBtn.setVisibility(View.VISIBLE);
					editBtn.setOnClickListener(new OnClickListener() { public void onClick(View v) {
						if(changeFeedbackStatusBtn == null || changeFeedbackStatusBtn.getVisibility() == View.GONE) return;
						changeFeedbackStatusBtn.performClick();
					}});
					UI.onSizeReady(ctx, editBtn, new LeafUI.SizeReadyCallback() { public void sizeReady(View v) {
						TextView tv = (TextView)findViewById(R.id.summaryLabelTV);
						tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop(), findViewById(R.id.editSummaryBtn).getWidth()+30, tv.getPaddingBottom());
					}});
				} else {
					__hide(R.id.editSummaryBtn);
				}
				
				if(announcementObj.feedback_summary_filename.length() > 0 && !announcementObj.feedback_summary_filename.equals("[]")) {
					((LinearLayout)findViewById(R.id.summaryPhotoLL)).removeAllViews();
					
					try {
						// feedback_summary_filename is a JSON array of objects with "filename" and
						// "caption". A malformed array is logged and leaves any photos added
						// before the error.
						JSONArray jsonarr = new JSONArray(announcementObj.feedback_summary_filename);
						if(jsonarr.length() > 0) {
							__show(R.id.summaryPhotoHorizontalScrollView);
							for(int i = 0; i < jsonarr.length(); i++) {
								JSONObject obj = jsonarr.getJSONObject(i);
								addSummaryPhotoView(obj.getString("filename"), obj.getString("caption"));
							}
						} else {
							__hide(R.id.summaryPhotoHorizontalScrollView);
						}
					} catch(JSONException ex) { ex.printStackTrace(); }
				} else {
					__hide(R.id.summaryPhotoHorizontalScrollView);
				}
				
				if(announcementObj.feedback_can_upload_summary_photo == 1) {
					__show(R.id.addSummaryPhotoTV);
					// Both choices delete any earlier temp photo and create a new file name first.
					// The gallery path gets its file from onActivityResult, while the camera path
					// is given the file directly.
					findViewById(R.id.addSummaryPhotoTV).setOnClickListener(new OnClickListener() { public void onClick(View v) {
				        String[] options = new String[]{getString(R.string.choose_photo), getString(R.string.take_photo)};
				        Runnable[] runnables = new Runnable[]{new Runnable() { public void run() {
				            if(currentNewSummaryPhotoFile != null && currentNewSummaryPhotoFile.exists()) currentNewSummaryPhotoFile.delete();
				            currentNewSummaryPhotoFile = getNewTempCameraFile();
				            __getGalleryPhoto();
				        }}, new Runnable() { public void run() {
							if(currentNewSummaryPhotoFile != null && currentNewSummaryPhotoFile.exists()) currentNewSummaryPhotoFile.delete();
							currentNewSummaryPhotoFile = getNewTempCameraFile();
				            __getCameraPhoto(currentNewSummaryPhotoFile);
				        }}};
				        int[] icons = new int[]{R.drawable.select_gallery, R.drawable.select_camera};
				        UI.showSelectionDialog(ctx, null, options, runnables, icons);
					}});
				} else {
					__hide(R.id.addSummaryPhotoTV);
					findViewById(R.id.addSummaryPhotoTV).setOnClickListener(null);
				}
			} else {
				__hide(R.id.summaryLL);
			}
			
			//job scope
			if(announcementObj.feedback_job_scope_title.length() > 0) {
				__show(R.id.jobScopeLL);
				__setText(R.id.jobScopeTitleTV, announcementObj.feedback_job_scope_title);
				
				if(announcementObj.feedback_job_scope_text.length() > 0) {
					__show(R.id.jobScopeDescTV);
					__setText(R.id.jobScopeDescTV, announcementObj.feedback_job_scope_text);
				} else {
					__hide(R.id.jobScopeDescTV);
				}
				
				if(announcementObj.feedback_job_scope_button_text.length() > 0  && announcementObj.feedback_job_scope_button_url.length() > 0) {
					__show(R.id.manageJobScopeBtn);
					__setText(R.id.manageJobScopeBtn, announcementObj.feedback_job_scope_button_text);
					// Opening the job scope page sets refreshOnResume, so coming back triggers one
					// server refresh to pick up changes made there.
					findViewById(R.id.manageJobScopeBtn).setOnClickListener(new OnClickListener() { public void onClick(View v) {
						refreshOnResume = true;
						String url = F.getCloudAppLoginUrl(ctx, announcementObj.feedback_job_scope_button_url);
						F.openURLWithInternalBrowser(ctx, url, true, null);
					}});
				} else {
					__hide(R.id.manageJobScopeBtn);
				}
			} else {
				__hide(R.id.jobScopeLL);
			}
			
			//change category
			if(announcementObj.feedback_categories_change != null && announcementObj.feedback_categories_change.size() > 0) {
				if(rightmenu == null) rightmenu = new RightSideMenu(1, ctx);
				rightmenu.removeItem(getString(R.string.change_category));
				rightmenu.addItem(new RightSideMenuItem(getString(R.string.change_category), R.drawable.icon_folder, new View.OnClickListener() {
					public void onClick(View v) {
						rightmenu.hide();
						String[] options = new String[announcementObj.feedback_categories_change.size()];
						Runnable[] runnables = new Runnable[announcementObj.feedback_categories_change.size()];
						int idx = 0;
						for(Map.Entry<String, String> entry : announcementObj.feedback_categories_change.entrySet()) {
							options[idx] = entry.getValue();
							final String newCatId = entry.getKey(); 
							runnables[idx] = new Runnable() { public void run() {
								change_feedback_category(newCatId);
							}};
							idx++;
						}
						UI.showSelectionDialog(ctx, getString(R.string.change_category), options, runnables);
					}
				}));
				rightmenu.updateMenu();
			} else {
				if(rightmenu != null) {
					rightmenu.removeItem(getString(R.string.change_category));
				}
			}
			
		} else {
			__hide(R.id.categoryTV);
			__hide(R.id.feedbackLL);
			__hide(R.id.feedbackDueDateTV);
			__hide(R.id.feedbackTicketNumberTV);
		}
	}
	
	/**
	 * flexible_ui_items holds a JSON array. Only items with io "output" and type "text" are drawn;
	 * all others are skipped. A parse error is logged and leaves only the views added before it.
	 */
	private void updateFlexibleUI() {
		if(announcementObj == null) return;
		LinearLayout llayout = (LinearLayout)findViewById(R.id.flexibleUILL);
		F.log("announcementObj.flexible_ui_items.length()="+announcementObj.flexible_ui_items.length());
		F.log("announcementObj.flexible_ui_items="+announcementObj.flexible_ui_items);
		if(announcementObj.flexible_ui_items.length() > 0) {
			llayout.removeAllViews();
			llayout.setVisibility(View.VISIBLE);
			
			try {
				JSONArray jsonArrFlexibleUiItems = new JSONArray(announcementObj.flexible_ui_items);
		        ArrayList<FlexibleUIItem> flexibleUiItems = FlexibleUIItem.fromJsonArray(jsonArrFlexibleUiItems);
		        F.log("flexibleUiItems arraylist size="+flexibleUiItems.size());
		        if(flexibleUiItems.size() > 0) {
		        	for(FlexibleUIItem item : flexibleUiItems) {
		        		if(item.io.equals("output")) {
		        			if(item.type.equals("text")) {
		    		            View view = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_flexible_ui_text_output, llayout, false);
		    		            ((TextView)view.findViewById(R.id.flexTitleTV)).setText(item.getTitle(ctx));
		    		            TextView tv = (TextView)view.findViewById(R.id.flexContentTV);
		    		            // With auto_link, the content is turned into a span with links for
		    		            // every kind Linkify knows, and LinkMovementMethod makes those
		    		            // links tappable.
		    		            if(item.auto_link) {
			    		            SpannableString sp = new SpannableString(item.getContent(ctx));
			    		            Linkify.addLinks(sp, Linkify.ALL);
			    		            tv.setAutoLinkMask(-1);
			    		            tv.setText(sp);
			    		            tv.setMovementMethod(LinkMovementMethod.getInstance());
		    		            } else {
		    		            	tv.setText(item.getContent(ctx));
		    		            }
		    		            llayout.addView(view);
		        			}
		        		}
		        	}
		        }
	        } catch(Exception ex) { ex.printStackTrace(); }
		} else {
			llayout.removeAllViews();
			llayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The comment is URL-encoded, and success runs only after the server accepts the rating.
	 */
	private void change_rating(int rating, String rating_comment, final Runnable success) {
		String extraparam = "&feedback_rating="+rating+"&feedback_rating_comment="+F.urlEncode(rating_comment);
		post_viewed_get_api(extraparam, success);
	}
	private void change_feedback_status(String newstatus, Runnable success, boolean needconfirm) {
		change_feedback_status(newstatus, "", success, needconfirm);
	}
	/**
	 * newstatus is URL-encoded here, but extraparam is appended as given, so callers must encode
	 * its values and start it with "&".
	 */
	private void change_feedback_status(final String newstatus, final String extraparam, final Runnable success, boolean needconfirm) {
		if(needconfirm) {
			UI.showPrompt(ctx, R.string.confirmation, R.string.are_you_sure, R.string.yes, R.string.no, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialogInterface, int which) {
				post_viewed_get_api("&feedback_status="+F.urlEncode(newstatus)+extraparam, success);
			}}, null);
		} else {
			post_viewed_get_api("&feedback_status="+F.urlEncode(newstatus)+extraparam, success);
		}
	}
	private void change_feedback_category(String newcat) {
		post_viewed_get_api("&id_feedback_category="+F.urlEncode(newcat), null);
	}
	private void post_viewed_get_api(String param, Runnable success) {
		post_viewed_get_api(param, true, success);
	}
	/**
	 * Every feedback change goes through this one endpoint. Nothing is sent before an announcement
	 * is loaded. A missing "&" is added, so "unassign_job=1" for announcement 42 becomes
	 * "announcementid=42&unassign_job=1".
	 */
	private void post_viewed_get_api(String param, final boolean toastsaved, final Runnable success) {
		if(announcementid == 0) return; //not loaded
		__showLoadingIndicator(false);
		final int thisInstanceId = instanceId;
		if(!param.startsWith("&")) param = "&"+param;
		String postdata = "announcementid="+announcementid+param;
		API.postAsync(ctx, "announcement/viewed-get.php", postdata, new APIResponseHandler() { public void processResponse(APIResponse r) {
			// Replies are dropped when the activity is gone, finishing, stale or has no
			// announcement; only the stale and null-announcement cases get past hiding the
			// indicator.
			if(ctx == null || finished) return;
			__hideLoadingIndicator();
			boolean isstale = (instanceId != thisInstanceId);
			if(isstale) return;
			if(announcementObj == null) return;
			if(r.ok()) {
				viewedGetAPISuccess(r);
				if(toastsaved) F.toast(ctx, R.string.saved);
				if(success != null) success.run();
			} else {
				r.popupError(ctx);
			}
		}});
	}
	
	/**
	 * The tag says 0 for not liked, 1 for liked and 2 while a request is pending; null (before the
	 * first server reply) and 2 ignore taps. Despite its name, willLike is true when the item is
	 * already liked, and that branch unlikes. The UI changes before the request is sent.
	 */
	private void toggle_like(boolean cloudCall) {
		final ImageButton ib = ((ImageButton) findViewById(R.id.newsLikeBtn));
		if(ib.getTag() == null) return;
		if(ib.getTag().toString().equals("2")) return; //2 = cloud is wip
		final boolean willLike = ib.getTag().toString().equals("1");

		int likeOrUnlike = 0;
		if(willLike) { //cloud 0 = unlike
			announcementObj.likecount --;
			LeafUI.setImageButtonBlackAndWhite(((ImageButton) findViewById(R.id.newsLikeBtn)), true);
			if(announcementObj.likecount == 0) {
				((TextView)findViewById(R.id.newsLikeCountTV)).setText("");
			} else {
				((TextView)findViewById(R.id.newsLikeCountTV)).setText(""+announcementObj.likecount);
			}
			likeOrUnlike = 0;
		} else { //cloud 1 = like
			announcementObj.likecount ++;
			LeafUI.setImageButtonBlackAndWhite(((ImageButton) findViewById(R.id.newsLikeBtn)), false);
			((TextView)findViewById(R.id.newsLikeCountTV)).setText(""+announcementObj.likecount);
			likeOrUnlike = 1;
		}
		
		// With cloudCall false, only the on-screen state is flipped; this is how a failed request
		// rolls back.
		if(!cloudCall) return; //used in-activity, don't go to cloud
		
		ib.setTag(2); //2 = loading
		
		final int thisInstanceId = instanceId; final int actionLike = likeOrUnlike;
		String post_data = "like="+likeOrUnlike+"&annid="+announcementid;
		API.postAsync(ctx, "announcement/like-announcement.php", post_data, new APIResponseHandler() { public void processResponse(APIResponse response) {
			if(ctx == null) return; //activity gone
			// The tag is first set to the new state. On failure, toggle_like(false) reads it and
			// flips the UI back, then the old tag is restored. Starting at tag 0 with 5 likes: a
			// tap shows 6 and sets tag 2, the reply sets tag 1, and a failure shows 5 again and
			// sets tag 0.
			if(instanceId != thisInstanceId) return; //stale
			if(actionLike == 0) ib.setTag(0);
			else ib.setTag(1);
			
			if(response.ok()) {
				updateLikeUI(response.obj);
			} else { //failed - rollback
				response.toastError(ctx);
				toggle_like(false);
				if(actionLike == 0) ib.setTag(1);
				else ib.setTag(0);
			}
		}});
	}
	
	/**
	 * Work here runs only on resumes after the first, as counted by resumeCount, so the first
	 * display is left to setupPage.
	 */
	public void onResume() {
		super.onResume();
		if(resumeCount > 1) {
			refreshUnreadChatCount();
			if(refreshOnResume) {
				refreshOnResume = false;
				post_viewed_get_api("", false, null);
			}
		}
	}
	
	/**
	 * Only a "newannouncement" message while the window is active refreshes the unread chat badge.
	 */
	@Override
	public void onNotified(String message, JSONObject json) {
		if(windowActive && message.equals("newannouncement")) {
			refreshUnreadChatCount();
		}
	}
	
	/**
	 * Group chat wins over chatting with the author. Its label is the custom text, then the role
	 * wording, then the default. One-to-one chat needs a real author (id above 0) who is not the
	 * current user.
	 */
	private void refreshChatBtn() {
		if(announcementObj.group_chat_enabled == 1) {
			findViewById(R.id.newsChatBtn).setVisibility(View.VISIBLE);
			if(announcementObj.group_chat_button_text.length() > 0) {
				((TextView)findViewById(R.id.newsChatBtn)).setText(announcementObj.group_chat_button_text);
			} else if(announcementObj.group_chat_with_role.length() > 0) {
				((TextView)findViewById(R.id.newsChatBtn)).setText(getString(R.string.contact_x, announcementObj.group_chat_with_role));
			} else {
				((TextView)findViewById(R.id.newsChatBtn)).setText(R.string.feedback_groupchat);
			}
			
			findViewById(R.id.newsChatBtn).setOnClickListener(new OnClickListener() { public void onClick(View v) {
				try {
					Intent intent = new Intent(ctx, NewsChatActivity.class);
					intent.putExtra("announcementid", announcementObj.announcementid);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					ctx.startActivity(intent);
				} catch(Exception ex) { ex.printStackTrace(); }
			}});
			
			refreshUnreadChatCount();
		} else if(announcementObj.chat_enabled == 1 && announcementObj.byuserid != Settings.userid && announcementObj.byuserid > 0) {
			findViewById(R.id.newsChatBtn).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.newsChatBtn)).setText(String.format(getString(R.string.contact_x), announcementObj.user.name));
			findViewById(R.id.newsChatBtn).setOnClickListener(new OnClickListener() { public void onClick(View v) {
				F.openChatActivity(ctx, announcementObj.byuserid, false, String.format(getString(R.string.regarding_newstitle), announcementObj.title)+" \n", false);
			}});
		} else {
			findViewById(R.id.newsChatBtn).setVisibility(View.GONE);
		}
	}
	/**
	 * The badge is only for group chat; any other case hides it.
	 */
	private void refreshUnreadChatCount() {
		if(announcementObj == null || announcementObj.group_chat_enabled != 1) {
			findViewById(R.id.newsChatUnreadCountTV).setVisibility(View.GONE);
			return;
		}
		
		int unread = announcementObj.getUnreadChatCount(ctx);
		if(unread > 0) {
			findViewById(R.id.newsChatUnreadCountTV).setVisibility(View.VISIBLE);
			__setText(R.id.newsChatUnreadCountTV, ""+unread);
		} else {
			findViewById(R.id.newsChatUnreadCountTV).setVisibility(View.GONE);
		}
	}
	
	/**
	 * When __onBackPressedBehaviors returns false, the back press is consumed and the activity
	 * stays.
	 */
	@Override
    public void onBackPressed() {
    	if(!__onBackPressedBehaviors()) return;
    	super.onBackPressed();
    }
    public void onDestroy() {
    	super.onDestroy();
    	if(currentNewSummaryPhotoFile != null && currentNewSummaryPhotoFile.exists()) currentNewSummaryPhotoFile.delete();
    }
    
    /**
     * The list and next/previous launches use FLAG_ACTIVITY_REORDER_TO_FRONT, so a running
     * instance can be reused. The new intent is then fully reprocessed.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent, true);
    }
	
	public void onClick(View view) {
		if(view.getId() == R.id.newsLikeBtn) {
			toggle_like(true);
		} else if(view.getId() == R.id.news_list) {
			if(announcementObj == null) return;
			Intent intent = new Intent(ctx, NewsListActivity.class);
			intent.putExtra("groupid", announcementObj.togroupid);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}
	
	/**
	 * Count and items come from the static newsimages. A fragment is built from its position alone
	 * and looks up its filename later.
	 */
	public class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			return newsimages == null ? 0 : newsimages.size();
		}
		@Override
		public Fragment getItem(int position) {
			return GroupPhotoFragment.newInstance(position);
		}
	}
	
	/**
	 * Draws one pager image. The index is kept in arguments so the fragment can be recreated. The
	 * view is held through a WeakReference, and the class reads the activity's static fields for
	 * the filename, folder and size.
	 */
	public static class GroupPhotoFragment extends Fragment {
		private static final String IMAGE_DATA_EXTRA = "resId";
		private int mImageNum;
		private WeakReference<MyImageView> mImageViewRef;
		int resumecount = 0;
		
		public static Fragment newInstance(int imageNum) {
			final Fragment f = new GroupPhotoFragment();
			final Bundle args = new Bundle();
			args.putInt(IMAGE_DATA_EXTRA, imageNum);
			f.setArguments(args);
			return f;
		}
		
		public GroupPhotoFragment() {}
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without arguments the index becomes -1.
			mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.infl_full_imageview, container, false);
			mImageViewRef = new WeakReference<MyImageView>((MyImageView) view.findViewById(R.id.image_view));
			return view;
		}
		
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The folder and URL depend on whether an announcement id is set: positive selects the
			// announcement photo folder and URL, otherwise the calendar ones. The image is loaded
			// only from the local file, sized to the screen width and pager height.
			if (mImageViewRef != null && newsimages != null && newsimages.size() > mImageNum) {
				final String filename = newsimages.get(mImageNum);
				
				mImageViewRef.get().setTag(mImageNum);
				
				int sample = (F.api11above() ? 0 : 2);
				final String folder;
				if(announcementid > 0) {
					folder = F.ANNOUNCEMENTPHOTO_FOLDER_PATH;
				} else {
					folder = F.CALENDARPHOTO_FOLDER_PATH;
				}
				final String theurl = (announcementid > 0 ?
						getString(R.string.appspecific_cloud_upload_url)+"announcementphotos/"+filename :
						getString(R.string.appspecific_cloud_upload_url)+"calendarphotos/"+filename);
				
				mImageViewRef.get().blurOnPause = true;
				mImageViewRef.get().sampleAdd = sample;
				mImageViewRef.get().setupUrlPhoto_LocalOnly(theurl, 0, new File(folder, filename), dpfullwidth, dpViewPagerHeight);
				
				// Tapping opens the viewer only when the local file exists; otherwise nothing
				// happens.
				mImageViewRef.get().setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
					File file = new File(folder, filename);
					if(file.exists()) {
						F.openViewPhotoActivity_WebPhoto(getActivity(), theurl, file);
					}
				}});
			}
		}
		public void onResume() {
			// The counter is bumped before the test, so the first resume is skipped and later ones
			// regenerate the image.
			if(++resumecount > 1) mImageViewRef.get().regenerateOnResume();
			super.onResume();
		}
		/**
		 * Frees the image: the background callback is detached, the bitmap is recycled and the
		 * drawable cleared. Failures are ignored, so a non-bitmap drawable is just skipped.
		 */
		public void onDestroy() {
			super.onDestroy();
			if(mImageViewRef == null) return;
			if(mImageViewRef.get().getBackground() != null) mImageViewRef.get().getBackground().setCallback(null);
			try {((BitmapDrawable) mImageViewRef.get().getDrawable()).getBitmap().recycle();} catch(Exception ex) {}
			try {mImageViewRef.get().setImageDrawable(null);} catch(Exception ex) {}
		}
	}
	
	/**
	 * Index of the pager page on screen, kept for the counter.
	 */
	private int currNewsImgIndex = 0;
	private OnPageChangeListener awesomeOnchange = new OnPageChangeListener() { public void onPageScrollStateChanged(int state) {}
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		public void onPageSelected(int position) {
			currNewsImgIndex = position;
			updateGalleryCountTv();
    	}
	};
	/**
	 * The counter appears only with two or more images. Three images with page 1 selected gives
	 * LeafUI.getBullet(3, 1); a single image hides it.
	 */
	private void updateGalleryCountTv() {
		if(newsimages != null && newsimages.size() > 1) {
			findViewById(R.id.newscounttv).setVisibility(View.VISIBLE);
    		((TextView)findViewById(R.id.newscounttv)).setText(LeafUI.getBullet(newsimages.size(), currNewsImgIndex));
    	} else {
    		findViewById(R.id.newscounttv).setVisibility(View.GONE);
    	}
	}
}
