/*
 * Runs the logged-in welcome screen. After the splash delay it either opens the guest activity
 * named by a string resource or removes the splash and calls splashScreenDone; it then builds the
 * top buttons, two right-side menus and a pager of group photos. The pager is wired only once its
 * view has a size. Initial setup, page selection, the group dialog and group sync each call
 * groupChanged. That method stores currentGroupId, reruns the tag-driven layout pass in
 * setupRecursive when the group's panic value differs, and after 500 ms loads the news and wall
 * photos and rebuilds the group-specific menu items. Background photo work is stamped with run
 * counters, so a result from an older request is dropped, and wall responses are cached per group
 * id.
 */
package com.leaf.app.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.leaf.app.WelcomeActivity;
import com.leaf.app.database.DB;
import com.leaf.app.emergency.EmergencyButtonActivity;
import com.leaf.app.iwantto.LeafIDCardActivity;
import com.leaf.app.iwantto.house.MyHousesActivity;
import com.leaf.app.obj.IwanttoWebviewItem;
import com.leaf.app.obj.NotificationCountResult;
import com.leaf.app.obj.RightSideMenuItem;
import com.leaf.app.settings.EnterVerificationCodeActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.RightSideMenu;
import com.leaf.app.util.Settings;
import com.leaf.app.util.SideMenu;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LeafWelcomeActivityLogic extends WelcomeActivityLogic {

	public LeafWelcomeActivityLogic(WelcomeActivity ctx) {
		super(ctx);
	}

	/**
	 * Root layout for every tag search and for setupRecursive. It is assigned in setupPage, so
	 * adaptUiToOrientation, the tag passes and the news-view lookups depend on setupPage having
	 * run.
	 */
	private ViewGroup mainContent;
	/**
	 * Loaded in setupPage and started on the map icon by onResume when the server reports events.
	 * It is nulled in onDestroy.
	 */
	private Animation animShaking;
	/**
	 * Cached panic flag for the current group. -1 means not yet read, 1 shows the emergency button
	 * and 0 shows the iwantto button instead. setupRecursive fills it lazily and groupChanged
	 * updates it.
	 */
	private int last_group_panic_enabled = -1;
	/**
	 * Raw update-main-blocks response text per group id, shared by the wall photo threads and
	 * always accessed under its own lock. Only successful responses are stored, the first one per
	 * group wins, and nothing in this class removes entries.
	 */
	private HashMap<Integer, String> wallPhotoCache = new HashMap<Integer, String>();
	/**
	 * Generation counters. Each change call increments one, and its worker thread gives up when
	 * the counter has moved on, so only the newest request for the wall or news photo paints its
	 * view.
	 */
	private int wallPhotoRunCnt = 0;
	private int newsPhotoRunCnt = 0;
	
	/**
	 * The constant names, via toString, are the Bundle keys written in onSaveInstanceState.
	 */
	private enum INSTANCESTATE
	{
		currentGroupId,
		groupChangerTvText
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Any exception here, for example a missing group changer TextView, leaves outState
		// holding only what was put before the failure.
		try {
			outState.putInt(INSTANCESTATE.currentGroupId.toString(), this.currentGroupId);
			outState.putString(INSTANCESTATE.groupChangerTvText.toString(), ((TextView) ctx.findViewById(R.id.main_groupchanger_TV)).getText().toString());
		} catch (Exception e) {}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The splash is shown first; the delayed runnable below decides, after
		// changeStatusBarColorDelayMs, what replaces it.
		ctx.setContentView(R.layout.layout_welcome);
				
		ctx.__show(R.id.splashRL);
		ctx.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (ctx == null) return;
						
						// When the user is not logged in, the class named by the
						// appspecific_guest_activity string is loaded with Class.forName and
						// passed to F.openActivity. If the name does not resolve, the exception is
						// only printed, and the activity is finished in both cases.
						if (!Settings.isLoggedIn()) {
							try {
								F.openActivity(ctx, Class.forName(ctx.getString(R.string.appspecific_guest_activity)));
								
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
							ctx.finish();
						} else {
							ctx.__endFullScreen();
							ctx.__hide(R.id.splashRL);
							
							// After hiding the splash, it is also detached from its parent, so it
							// leaves the view hierarchy before splashScreenDone runs.
							View viewSplashRL = ctx.findViewById(R.id.splashRL);
							((ViewGroup)viewSplashRL.getParent()).removeView(viewSplashRL);
							
							splashScreenDone();
						}
					}
		}, ctx.changeStatusBarColorDelayMs);
		
		// On recreation the fields are reset so the first groupChanged is not skipped as a repeat.
		// awesomeOnchange is kept, so setupUISizeReady attaches the page listener again.
		if (savedInstanceState != null) {
			this.currentGroupId = 0;
			this.mAdapter = null;
			this.awesomePager = null;
		}
		
		// The activity is registered with LeafApplication only outside SDK mode, where the
		// application context is cast to that class.
		if (LeafAppSDKManager.getIsSdkMode() == false) {
			((LeafApplication)ctx.getApplicationContext()).addActivity(ctx);
		}
		
		// Resets the side menu's stored landscape position for each new creation.
		SideMenu.landscapeMenuLastYPos = -1;
	}
			
	@Override
	public void setupPage()
	{
		super.setupPage();
		
		mainContent = (ViewGroup)ctx.findViewById(R.id.mainContent);
		// Every direct child of mainContent except the map gets a software layer when
		// F.api11above() is true. The map view keeps its own layer type.
		if (F.api11above()) {
			for (int i=0;i<mainContent.getChildCount();i++) {
				View v = mainContent.getChildAt(i);
				if (v.getId() != R.id.map) {
					v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
			}
		}
		// First tag pass over the layout. It hides disabled features and sizes icons before any
		// group is chosen, so it uses the default panic value of 1.
		this.setupRecursive(mainContent);
		
		ctx.__setSideMenuAndBackBtn(true, true);
		ctx.__setupWindowTitle(ctx.getString(R.string.app_name_welcome));
				
		// Top image button 1 toggles the main right menu; the null checks cover clicks that arrive
		// before the menu exists or after teardown.
		ctx.__setupTopImageButton(1, R.drawable.extra_button, new View.OnClickListener() { public void onClick(View v) {
			if (ctx == null || ctx.rightmenu == null) return;
			ctx.rightmenu.toggle();
		}});
				
		// Top text button 2 toggles the notification menu. Its "0" label is replaced by
		// refreshNotificationCount.
		ctx.__setupTopTextButton(2, "0", new View.OnClickListener() { public void onClick(View v) {
			if (ctx == null || ctx.rightmenu2 == null) return;
				ctx.rightmenu2.toggle();
		}});
		
		this.animShaking = AnimationUtils.loadAnimation(ctx, R.anim.shaking);
			    
		// Pager setup waits until main_group_img has a size, because groupChanged returns early
		// while that view's width is 0.
		LeafUI.onSizeReady(ctx, ctx.findViewById(R.id.main_group_img), new LeafUI.SizeReadyCallback() {
			@Override
			public void sizeReady(View v) {
				setupUISizeReady(true);
			}
		});
		
		// Runs only while Settings.introlesson_shown is 0. The setting is saved as "1" first, and
		// the emergency shortcut is created only when emergency is enabled.
		if (Settings.introlesson_shown == 0) {
			DB.saveMySettings(ctx, "introlesson_shown", "1");
			if (Settings.enable_emergency == 1) {
				Intent shortcutIntent = new Intent(ctx, EmergencyButtonActivity.class);
				shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				LeafUtility.createShortcut(ctx, shortcutIntent, ctx.getString(R.string.emergency), R.drawable.panic_notficon_big);
			}
		}
		
		// Both menus must exist before refreshNotificationCount, which updates rightmenu2, and
		// before items are added to rightmenu.
		ctx.rightmenu = new RightSideMenu(1, ctx);
		ctx.rightmenu2 = new RightSideMenu(2, ctx, R.string.notification);
		
		refreshNotificationCount();

		ctx.rightmenu.addItem(new RightSideMenuItem(ctx.getString(R.string.id_card), R.drawable.icon_leaf_id_card_transparent, new View.OnClickListener() { public void onClick(View v) {
			F.openActivity(ctx, LeafIDCardActivity.class);
			ctx.rightmenu.hide();
		}}));
		
		if (Settings.enable_verification_code == 1) {
			ctx.rightmenu.addItem(new RightSideMenuItem(ctx.getString(R.string.enter_verify_code), R.drawable.icon_code, new View.OnClickListener() { public void onClick(View v) {
				F.openActivity(ctx, EnterVerificationCodeActivity.class);
				ctx.rightmenu.hide();
			}}));
		}

		// Redraws the main menu after the fixed items are added. Group-specific items are added
		// later by refreshRightMenu, once a group is chosen.
		ctx.rightmenu.updateMenu();
	}
	
	@Override
	public void refreshNotificationCount() {
		// Does nothing for a logged-out user. Otherwise button 2 is shown only for a positive
		// total and always shows the total as text, and the notification menu is closed when there
		// is nothing to show.
		if (!Settings.isLoggedIn()) return;
		
		NotificationCountResult res = this.getNotificationCountAndSetupRightSideMenu();
		ctx.__showTopTextButton(2, res.totalCount > 0);
		ctx.__updateTopTextButton(2, "" + res.totalCount);
		
		if (ctx.rightmenu2 != null) {
			if (res.totalCount <= 0) ctx.rightmenu2.hide();
			ctx.rightmenu2.updateMenu();
		}
		// Passes the same count result on, so the chat badge and the top button agree.
		this.refreshIconUnreadCount(res);
	}

	public void applyEdgeToEdge() {
		// Applies only on API 35 and above, and only when the layout has a view with id root.
		if (Build.VERSION.SDK_INT >= 35) {
			View rootView = ctx.findViewById(R.id.root);
			if (rootView != null) {
				// The window draws behind the system bars and the status bar is transparent. The
				// root view's padding, set by the listener below, keeps content clear of them.
				ctx.getWindow().setDecorFitsSystemWindows(false);
				ctx.getWindow().setStatusBarColor(Color.TRANSPARENT);

				WindowInsetsController controller = ctx.getWindow().getInsetsController();
				if (controller != null) {
					// Both flags are given as value and mask, which turns on light-bar appearance
					// for the status and navigation bars.
					controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
					controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
				}

				// Top padding follows the status bar inset and bottom padding follows the
				// navigation bar inset, while left and right padding are kept. For example, insets
				// of 63 and 126 px give padding top 63 and bottom 126. The insets are returned
				// unconsumed, so child views still receive them.
				rootView.setOnApplyWindowInsetsListener((v, insets) -> {
					int topInset = insets.getInsets(WindowInsets.Type.statusBars()).top;
					int bottomInset = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
					v.setPadding(v.getPaddingLeft(), topInset, v.getPaddingRight(), bottomInset);
					return insets;
				});
			}
		}
	}

	@Override
	public void refreshIconUnreadCount(final NotificationCountResult notificationcounter) {
		TextView tvUnread = (TextView)ctx.findViewById(R.id.main_chat_unreadTV);
		if (tvUnread != null) {
			// The badge shows at most 99; a chat count of 150 displays "99". A count of 0 or less
			// hides the badge.
			if (notificationcounter.totalChatCount > 0) {
				tvUnread.setText("" + Math.min(notificationcounter.totalChatCount, 99));
				tvUnread.setVisibility(View.VISIBLE);
			} else {
				tvUnread.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the portrait and landscape view sets whenever the configuration changes.
		this.adaptUiToOrientation();
	}

	@Override
	public void adaptUiToOrientation() {
		super.adaptUiToOrientation();
		
		try {
			// Views tagged "portrait" are shown only when UI.isLandscape is false, and views
			// tagged "landscape" only when it is true.
			ArrayList<View> portrait_views = LeafUI.getViewsByTag(mainContent, "portrait");
			ArrayList<View> landscape_views = LeafUI.getViewsByTag(mainContent, "landscape");
			
			if (UI.isLandscape(ctx)) {
				for (View v : portrait_views) {
					try {
						v.setVisibility(View.GONE);
						// Views being hidden release their images through recycle. Views being
						// shown have isShowingImage reset before regenerate, so they load again.
						if (v instanceof MyImageView) {
							((MyImageView)v).recycle();
						}
					} catch (Exception e) {}
				}
				for (View v : landscape_views) {
					try {
						v.setVisibility(View.VISIBLE);
						if (v instanceof MyImageView) {
							((MyImageView)v).isShowingImage = false;
							((MyImageView)v).regenerate();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			} else {
				for (View v : portrait_views) {
					try {
						v.setVisibility(View.VISIBLE);
						if (v instanceof MyImageView) {
							((MyImageView)v).isShowingImage = false;
							((MyImageView)v).regenerate();
						}
					} catch (Exception e) {}
				}
				for (View v : landscape_views) {
					try {
						v.setVisibility(View.GONE);
						if (v instanceof MyImageView) {
							((MyImageView)v).recycle();
						}
					} catch (Exception e) {}
				}
			}
			
			// The tag pass runs again because several rules depend on orientation or visibility,
			// such as the landscape weights, first-row heights and touch transparency.
			setupRecursive(mainContent);
			
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (!Settings.isLoggedIn()) return;
			
		// Only resumes after the first trigger a group sync; the first pass is handled by
		// setupPage and setupUISizeReady.
		if (ctx.resumeCount > 1) {
			ctx.syncGroupSuccess();
		}
		
		// Sends the current group so the server can report events. The callback ignores a finished
		// activity and a failed response.
		API.postAsync(ctx, "user/get-main-page-v2.php", "current_id_group=" + currentGroupId, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if (ctx != null && !ctx.finished && ar.ok()) {
					try {
						// The map icon shakes and the exclamation image shows only when "event" is
						// non-empty and the map is enabled. Otherwise both are reset. If "event"
						// is missing, the JSONException is printed and the icons stay as they
						// were.
						if (ar.obj.getJSONArray("event").length() > 0 && (Settings.enable_map == 1)) {
							ctx.findViewById(R.id.main_exc_img).setVisibility(View.VISIBLE);
							ctx.findViewById(R.id.main_map_img).startAnimation(animShaking);
							
						} else {
							ctx.findViewById(R.id.main_exc_img).setVisibility(View.GONE);
							ctx.findViewById(R.id.main_map_img).clearAnimation();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
		
	private void setupUISizeReady(boolean firsttime) {
		if (!Settings.isLoggedIn()) return;
		
		if (firsttime) {
			// adaptUiToOrientation runs only on the first call, when the sized layout first
			// becomes available.
			adaptUiToOrientation();
		}
		
        // A new adapter, pager binding and page listener are created on each call, replacing any
        // from before.
        this.mAdapter = new ImagePagerAdapter(ctx.getSupportFragmentManager());
        
        awesomePager = (ViewPager)ctx.findViewById(R.id.main_group_img);
        awesomePager.setAdapter(mAdapter);
        awesomePager.setOnPageChangeListener(awesomeOnchange);
        
        List<Integer> groupids = DB.getGroupIDs(ctx);
        if (groupids.size() > 0) {
	        int set_groupid = groupids.get(0);
	        // Group choice follows this order: the last used group if it is non-zero and still in
	        // the list, then the first taman group, then the first developer group, then the first
	        // id in the list. For example, with groupids [12, 7, 30], lastgroupid 0 and taman ids
	        // [30], the choice is 30 at index 2.
	        if (Settings.lastgroupid != 0 && groupids.contains(Settings.lastgroupid)) {
	        	set_groupid = Settings.lastgroupid;
	        } else {
	        	ArrayList<Integer> tamangroupids = DB.getTamanGroupIDs(ctx);
	        	if (tamangroupids.size() > 0 && groupids.contains(tamangroupids.get(0))) {
	        		set_groupid = tamangroupids.get(0);
	        	} else {
	        		ArrayList<Integer> developergroupids = DB.getDeveloperGroupIDs(ctx);
	        		if (developergroupids.size() > 0 && groupids.contains(developergroupids.get(0))) {
	        			set_groupid = developergroupids.get(0);
	        		} 
	        	}
	        }
	        
			// setCurrentItem does not report a page selection when the index is already current,
			// as for index 0. The explicit groupChanged covers that case, and a repeat for the
			// same id returns early.
			awesomePager.setCurrentItem(groupids.indexOf(set_groupid));
	        groupChanged(set_groupid);
        }
        
        if (firsttime) {
	        // On the first call the adapter is refreshed and the launch intent is passed through
	        // onNewIntent, now that the pager and group are in place.
	        if (mAdapter != null) mAdapter.notifyDataSetChanged();
	        ctx.onNewIntent(ctx.getIntent());
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		animShaking = null;
		try {
			// The listener is detached before the pager reference is dropped, so the pager no
			// longer points at this object's listener.
			if (awesomePager != null) awesomePager.setOnPageChangeListener(null);
			awesomeOnchange = null;
			awesomePager = null;
			mAdapter = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Incremented by every setupRecursive call, nested calls included. A delayed hide runnable
	 * acts only if no later call has started by the time it runs.
	 */
	private int setupRecursiveRequestId = 0;
	
	public void setupRecursive(ViewGroup viewgroup)
	{
		final int thisSetupRecursiveRequestId = ++setupRecursiveRequestId;
		
		// On the first read, the panic value is 1 unless currentGroupId is positive and the groups
		// row's panic_enabled is not "1". A current id of 0 or -1 keeps the value at 1.
		if (last_group_panic_enabled == -1) {
			last_group_panic_enabled = 1;
			if (currentGroupId > 0) {
				String s = DB.getInstance(ctx).queryDBFor1Item("SELECT panic_enabled FROM groups WHERE groupid = "+currentGroupId);
				if (!s.equals("1")) {
					last_group_panic_enabled = 0;
				}
			}
		}
		boolean panic_enabled = last_group_panic_enabled == 1 ? true : false;
		
		try {
			int count = viewgroup.getChildCount();
	
			// Layout children are handled depth first. Only LinearLayout and RelativeLayout
			// children are descended into; other view groups are handled by their own tag only.
			for (int i=0; i<count; i++) {		
				View v = viewgroup.getChildAt(i);
				if (v instanceof LinearLayout || v instanceof RelativeLayout) {
					this.setupRecursive((ViewGroup)v);
				}
				
				final View child = v;
				Object o = child.getTag();
				if (o != null) {
					// A substring match, so any tag containing "onclick_" makes the view clickable
					// with the activity as its listener. The checks below compare whole
					// pipe-separated tokens.
					if (o.toString().contains("onclick_")) {
						child.setClickable(true);
						child.setOnClickListener(ctx);
					}

					// For example, "onclick_map|welcome_mapicon_height" splits into the tokens
					// onclick_map and welcome_mapicon_height.
					List<String> tag = Arrays.asList( o.toString().split("\\|") );
					
					// Map, store and AI entry points are hidden when their Settings flag is 0.
					// Each is made GONE with alpha 0, and GONE is applied again after 3000 ms
					// unless a newer pass has started.
					if (Settings.enable_map == 0 && tag.contains("onclick_map")) {
						child.setVisibility(View.GONE);
						child.setAlpha(0);
						ctx.handler.postDelayed(new Runnable() { public void run() { 
							if (thisSetupRecursiveRequestId != setupRecursiveRequestId) return;
							child.setVisibility(View.GONE);
						}}, 3000);
					}
					
					if (Settings.enable_stores == 0 && tag.contains("onclick_store")) {
						child.setVisibility(View.GONE);
						child.setAlpha(0);
						ctx.handler.postDelayed(new Runnable() { public void run() { 
							if (thisSetupRecursiveRequestId != setupRecursiveRequestId) return;
							child.setVisibility(View.GONE);
						}}, 3000);
					}
					
					if (Settings.enable_ai == 0 && tag.contains("onclick_ai")) {
						child.setVisibility(View.GONE);
						child.setAlpha(0);
						ctx.handler.postDelayed(new Runnable() { public void run() { 
							if (thisSetupRecursiveRequestId != setupRecursiveRequestId) return;
							child.setVisibility(View.GONE);
						}}, 3000);
					}
					
					// With emergency disabled or panic off for the group, the iwantto slot
					// collapses to width 0, and the emergency label and icon switch to the iwantto
					// text and drawable.
					if (Settings.enable_emergency == 0 || panic_enabled == false) {
						if (tag.contains("iwantto")) {
							child.setVisibility(View.GONE);
							child.getLayoutParams().width = 0;
							ctx.handler.postDelayed(new Runnable() { public void run() { 
								if (thisSetupRecursiveRequestId != setupRecursiveRequestId) return;
								child.setVisibility(View.GONE);
							}}, 3000);
						}
						if (tag.contains("emergency_textview")) {
							((TextView)child).setText(R.string.iwantto);
						}
						if (tag.contains("emergency_imageview")) {
							// The icon is square, using welcome_firstrow_icon_height for both
							// sides. The last argument passes whether the view is currently
							// visible.
							int emergencyiwanttolayoutsize = (int)ctx.getResources().getDimension(R.dimen.welcome_firstrow_icon_height);
							
							((MyImageView)child).isShowingImage = false;
							((MyImageView)child).setupResourcePhoto(R.drawable.w8_iwantto_lifted, emergencyiwanttolayoutsize, emergencyiwanttolayoutsize, child.getVisibility() == View.VISIBLE ? true : false);
						}
					} else {
						if (tag.contains("iwantto")) {
							child.setVisibility(View.VISIBLE);
							int emergencyiwanttolayoutsize = (int)ctx.getResources().getDimension(R.dimen.welcome_firstrow_icon_height);
							// When panic is on, the iwantto slot becomes visible again with a
							// square width equal to the first-row icon height.
							child.getLayoutParams().width = emergencyiwanttolayoutsize;
						}
						if (tag.contains("emergency_textview")) {
							((TextView)child).setText(R.string.emergency);
						}
						if (tag.contains("emergency_imageview")) {
							int emergencyiwanttolayoutsize = (int)ctx.getResources().getDimension(R.dimen.welcome_firstrow_icon_height);
							((MyImageView)child).isShowingImage = false;
							((MyImageView)child).setupResourcePhoto(R.drawable.w8_panic_lifted, emergencyiwanttolayoutsize, emergencyiwanttolayoutsize, child.getVisibility() == View.VISIBLE ? true : false);
						}
					}
					
					// getDimension already returns pixels, so the size is applied in
					// COMPLEX_UNIT_PX to avoid scaling it again. The int cast truncates, so 14.7
					// px becomes 14.
					if (tag.contains("welcome_firstrow_icon_textsize")) {
						int txtsize = (int)ctx.getResources().getDimension(R.dimen.welcome_firstrow_icon_textsize);
						((TextView)child).setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
					}
					
					if (tag.contains("welcome_firstrow_unread_textsize")) {
						int txtsize = (int)ctx.getResources().getDimension(R.dimen.welcome_firstrow_unread_textsize);
						((TextView)child).setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
					}
					
					if (tag.contains("welcome_newsandwall_textsize")) {
						int txtsize = (int)ctx.getResources().getDimension(R.dimen.welcome_newsandwall_textsize);
						((TextView)child).setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
					}
					
					// The first-row height applies only to visible views. The _height_width
					// variant also sets an equal width.
					if (tag.contains("welcome_firstrow_icon_height") || tag.contains("welcome_firstrow_icon_height_width")) {
						if (child.getVisibility() == View.VISIBLE) {
							int h = (int)ctx.getResources().getDimension(R.dimen.welcome_firstrow_icon_height);
							child.getLayoutParams().height = h;
							if (tag.contains("welcome_firstrow_icon_height_width")) {
								child.getLayoutParams().width = h;
							}
						}
					}
					
					// Second-row icons take the first-row height when emergency is disabled, and
					// the second-row height otherwise, whether or not the view is visible.
					if (tag.contains("welcome_secondrow_icon_height") || tag.contains("welcome_secondrow_icon_height_width")) {
						int h = 0;
						if (Settings.enable_emergency == 0) {
							h = (int)ctx.getResources().getDimension(R.dimen.welcome_firstrow_icon_height);
						} else {
							h = (int)ctx.getResources().getDimension(R.dimen.welcome_secondrow_icon_height);
						}
						
						child.getLayoutParams().height = h;
						if (tag.contains("welcome_secondrow_icon_height_width")) {
							child.getLayoutParams().width = h;
						}
					}
					
					if (tag.contains("welcome_mapicon_height")) {
						int h = (int)ctx.getResources().getDimension(R.dimen.welcome_mapicon_height);
						child.getLayoutParams().height = h;
						child.getLayoutParams().width = h;
					}
					
					if (tag.contains("welcome_mapexecicon_height")) {
						int h = (int)ctx.getResources().getDimension(R.dimen.welcome_mapexecicon_height);
						child.getLayoutParams().height = h;
						child.getLayoutParams().width = h;
					}
					
					if (tag.contains("welcome_groupchanger_padding")) {
						int h = (int)ctx.getResources().getDimension(R.dimen.welcome_groupchanger_padding);
						child.setPadding(child.getPaddingLeft(), h, child.getPaddingRight(), h);
					}
					
					if (tag.contains("welcome_groupchanger_arrow_height")) {
						int h = (int)ctx.getResources().getDimension(R.dimen.welcome_groupchanger_arrow_height);
						// These casts require a RelativeLayout parent. A failing cast is caught by
						// the outer catch, which also ends the loop for the remaining siblings.
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)child.getLayoutParams();
						lp.width = h;
						lp.height = h;
					}
					
					if (tag.contains("welcome_groupchanger_arrow_margintop")) {
						int h = (int)ctx.getResources().getDimension(R.dimen.welcome_groupchanger_arrow_margintop);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)child.getLayoutParams();
						lp.topMargin = h;
					}
					
					// The unread-news label is hidden when its current text parses to 0 or less.
					// changeNewsPhoto sets the real count later.
					if (tag.contains("news_unread_textview")) {
						TextView tv = (TextView)child;
						int unreadNews = F.parseIntOrZero(tv.getText().toString());
						if (unreadNews <= 0) {
							tv.setVisibility(View.GONE);
						}
					}
					
					// In landscape the row is split into eighths; otherwise into quarters.
					if (tag.contains("landscape_weightsum8")) {
						((LinearLayout)child).setWeightSum(UI.isLandscape(ctx) ? 8.0f : 4.0f);
					}
					
					if (tag.contains("landscape_weight2")) {
						if (UI.isLandscape(ctx)) {
							// Landscape widths are computed from the screen width with integer
							// division. A 1000 px screen gives 125 px for weight1 and 250 px for
							// weight2. Outside landscape the width is 0, so the layout weights
							// decide.
							child.getLayoutParams().width = (UI.getScreenWidth(ctx) / 8) * 2;
						} else {
							child.getLayoutParams().width = 0;
						}
					}
					
					if (tag.contains("landscape_weight1")) {
						if (UI.isLandscape(ctx)) {
							child.getLayoutParams().width = UI.getScreenWidth(ctx) / 8;
						} else {
							child.getLayoutParams().width = 0;
						}
					}
					
					// Touch transparency is attached only to views visible at the time of this
					// pass.
					if (tag.contains("transparentOnHover")) {
						if (child.getVisibility() == View.VISIBLE) {
							UI.setTransparentOnViewTouch(child);
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void groupChanged(final int gid) {
		// Returns until the pager view exists and has a width, so calls made before layout are
		// ignored, without even storing the id.
		if (ctx.findViewById(R.id.main_group_img) == null || ctx.findViewById(R.id.main_group_img).getWidth() == 0) return;
		// A repeat of the current id does nothing. syncGroupSuccess sets currentGroupId to 0 first
		// when it needs a forced reload.
		if (this.currentGroupId == gid) return;
		this.currentGroupId = gid;
		
		// Ids of 0 or less are treated as panic-enabled. The layout pass is rerun only when the
		// string read differs from the cached value, and an unparsable value counts as 1.
		String panic_enabled = "1";
		if (this.currentGroupId > 0) {
			panic_enabled = DB.getInstance(ctx).queryDBFor1Item("SELECT panic_enabled FROM groups WHERE groupid = "+currentGroupId);
		}
		if (!panic_enabled.equals(""+last_group_panic_enabled)) {
			last_group_panic_enabled = F.parseIntOrDefault(panic_enabled, 1);
			setupRecursive(mainContent);
		}
		
		// Cancels the photo load still waiting from an earlier change, so fast swiping does not
		// load every group passed over.
		if (lastChangePhotoRunnable != null) {
			ctx.handler.removeCallbacks(lastChangePhotoRunnable);
		}
		
		// An id of -1 shows the friends label; any other id uses the group's name.
		if (gid == -1) {
			((TextView)ctx.findViewById(R.id.main_groupchanger_TV)).setText(R.string.friends);
		} else {
			String groupname = DB.getGroupNames(ctx).get(gid);
			((TextView)ctx.findViewById(R.id.main_groupchanger_TV)).setText(groupname);
		}
		
		// After 500 ms, if the id is still current, it stores the group as last used, starts the
		// news and wall photo loads and rebuilds the right menu.
		lastChangePhotoRunnable = new Runnable() { public void run() {
			if (gid != currentGroupId) return;
			
			ctx.saveLastGroupId(gid);
			changeNewsPhoto(gid);
			changeWallPhoto(gid);
			lastChangePhotoRunnable = null;
			refreshRightMenu(true);
		}};
		ctx.handler.postDelayed(lastChangePhotoRunnable, 500);
	}
	
	private void changeWallPhoto(final int gid)
	{
		// The wall view is looked up by resource name. When the name resolves to no id, the method
		// returns and no wall photo is loaded.
		int main_wall_img_resId = ctx.getResources().getIdentifier("main_wall_img", "id", ctx.getPackageName());
		if (main_wall_img_resId <= 0) return;
		
		MyImageView riv = (MyImageView)ctx.findViewById(main_wall_img_resId);
		if (riv == null) return;
		// Views tagged "nopreview" keep their content and get no wall photo.
		if (riv.getTag() == null || !riv.getTag().toString().contains("nopreview")) {
			final int thisruncnt = ++wallPhotoRunCnt;
			new Thread(new Runnable() { API.APIResponse ar; public void run() {
				try {
					String cachedRaw;
					synchronized (wallPhotoCache) {
						cachedRaw = wallPhotoCache.get(gid);
					}
					// A cached raw response avoids a network call when returning to a group.
					if (cachedRaw != null) {
						ar = new API.APIResponse(ctx, cachedRaw);
					} else {
						String urlParameters = "groupid=" + gid;
						ar = API.post(ctx, "user/update-main-blocks.php", urlParameters);
					}
					// Stops after the cache read or network call when a newer wall request has
					// started, so a slow response cannot overwrite a newer group's photo.
					if (thisruncnt != wallPhotoRunCnt) return;
					
					int wallWidth = ctx.findViewById(main_wall_img_resId).getWidth();
					int wallHeight = ctx.findViewById(main_wall_img_resId).getHeight();
					
					// The image loaders are given sampleAdd 0 when F.api11above() is true and 4
					// otherwise, and isShowingImage is cleared so the view accepts new content.
					riv.sampleAdd = (F.api11above() == true ? 0 : 4);
					riv.isShowingImage = false;
					
					boolean photoChanged = false;
					if (ar.ok()) {
						synchronized (wallPhotoCache) {
							// Only successful responses are cached, and an existing entry is never
							// replaced.
							if (!wallPhotoCache.containsKey(gid)) wallPhotoCache.put(gid, ar.rawData);
						}
						
						try {
							JSONArray wallpics = ar.obj.getJSONArray("wallpics");
							if (wallpics.length() > 0) {
								// Picks a random index from 0 to length minus 1; with 3 pictures,
								// Math.random() of 0.7 gives index 2.
								String randomwallpic = wallpics.getString((int)(Math.random() * wallpics.length()));
								riv.setupUrlPhoto_CacheOnly(randomwallpic, R.drawable.default_wall, "wall-", wallWidth, wallHeight);
								photoChanged = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// The default wall drawable is used when the request failed, the list was
					// empty or reading it threw.
					if (photoChanged == false) {
						riv.setupResourcePhoto(R.drawable.default_wall, wallWidth, wallHeight);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}}).start();
		}
	}
	
	private void changeNewsPhoto(final int gid)
	{
		// Increments the news counter before starting the thread, so any earlier news thread sees
		// that it is stale.
		final int thisruncnt = ++newsPhotoRunCnt;
		new Thread(new Runnable() { int unreadnewscnt = 0; public void run() {
			String newsphoto = "";
			
			DB db = DB.getInstance(ctx);
			try
			{
				db.beginTransaction(false);
				
				{
					// Group id -1 removes the group filter, so the counts and photos cover all
					// groups.
					String sql_forCountAnnouncements = " AND a.togroupid = '" + gid + "'" ;
					if (gid == -1) sql_forCountAnnouncements = "";
					
					// Counts each unread announcement once. It must be sent and not deleted, and
					// either the announcement or any of its chats is unread. Notices count only
					// when addressed to Settings.userid. The LEFT JOIN keeps announcements that
					// have no chats.
					Cursor cur = db.rawQuery(
							"SELECT COUNT(DISTINCT a.announcementid) as cnt"+
							" FROM announcements a" +
							" LEFT JOIN announcement_chats c ON a.announcementid = c.announcementid" +
							" WHERE a.sent = 1 AND a.deleted = 0"+
							" AND (a.read = 0 OR c.read = 0)" +
							" AND (a.newstype <> 'notice' OR a.notice_touserid = '"+Settings.userid+"') " +
							sql_forCountAnnouncements);
					if (cur.getCount() > 0) {
						cur.moveToFirst();
						unreadnewscnt = cur.getInt(0);
					}
					cur.close();
				}
				
				{
					String sql_forRandomPhoto = " AND a.togroupid = '" + gid + "'" ;
					if (gid == -1) sql_forRandomPhoto = "";
					
					// Candidates are the five newest non-deleted news items that have an image
					// filename.
					Cursor cur = db.rawQuery("SELECT a.images_filename FROM announcements a WHERE a.newstype = 'news' AND a.deleted = 0" +
							" AND a.images_filename <> ''"+
							sql_forRandomPhoto+
							" ORDER BY a.date DESC LIMIT 5");
					if (cur.getCount() > 0) {
						// Walks the cursor to a random row among the returned rows.
						int selectindex = (int)(Math.random() * cur.getCount());
						cur.moveToFirst();
						for (int i=0; !cur.isAfterLast(); cur.moveToNext(), i++) {
							String photoid = cur.getString(cur.getColumnIndex("images_filename"));
							if (i==selectindex) {
								// Only the first comma-separated filename is used, so
								// "a.jpg,b.jpg" gives "a.jpg".
								newsphoto = photoid.split(",")[0];
								break;
							}
						}
					}
					cur.close();
				}
				
				db.setTransactionSuccessful();
								
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The transaction is ended in finally, so a query failure still releases it. The
				// count and photo then keep whatever values they reached.
				db.endTransaction();
			}
			
			// Drops the result when a newer news request started while the queries ran.
			if (thisruncnt != newsPhotoRunCnt) return;
			
			ctx.runOnUiThread(new Runnable() { public void run() {
				try {
					ArrayList<View> newsunreadViews = LeafUI.getViewsByTag(mainContent, "news_unread_textview");
					TextView newsunreadTextView = null, newsunreadTextView_landscape = null;
					for (int i=0;i<newsunreadViews.size();i++) {
						// Among the unread labels, one tagged "landscape" and one without it are
						// collected; with more than one of either kind, the last one found is
						// kept.
						if (newsunreadViews.get(i).getTag().toString().contains("landscape")) {
							newsunreadTextView_landscape = (TextView)newsunreadViews.get(i);
						} else {
							newsunreadTextView = (TextView)newsunreadViews.get(i);
						}
					}
					
					if (unreadnewscnt <= 0) {
						if (newsunreadTextView != null) newsunreadTextView.setVisibility(View.GONE);
						if (newsunreadTextView_landscape != null) newsunreadTextView_landscape.setVisibility(View.GONE);
						
					} else {
						if (newsunreadTextView != null) newsunreadTextView.setText(""+unreadnewscnt);
						if (newsunreadTextView_landscape != null) newsunreadTextView_landscape.setText(""+unreadnewscnt);
						
						// Tablets in landscape show only the landscape label. All other cases show
						// only the other label.
						if (LeafUI.isTablet(ctx) && LeafUI.isLandscape(ctx)) {
							if (newsunreadTextView != null) newsunreadTextView.setVisibility(View.GONE);
							if (newsunreadTextView_landscape != null) newsunreadTextView_landscape.setVisibility(View.VISIBLE);
							
						} else {
							if (newsunreadTextView_landscape != null) newsunreadTextView_landscape.setVisibility(View.GONE);
							if (newsunreadTextView != null) newsunreadTextView.setVisibility(View.VISIBLE);
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
			
			// Checked again before touching the photo view, since another request may have started
			// meanwhile.
			if (thisruncnt != newsPhotoRunCnt) return;
			
			try {
				MyImageView riv = getNewsImageView();
				if (riv == null) return;
				if (riv.getTag() != null && riv.getTag().toString().contains("nopreview")) return;
				
				riv.isShowingImage = false;
				riv.sampleAdd = (F.api11above() == true ? 0 : 4);
					
				// The photo is sized to the pager view, not to the news view itself.
				int width = ctx.findViewById(R.id.main_group_img).getWidth();
				int height = ctx.findViewById(R.id.main_group_img).getHeight();
				
				if (newsphoto.length() > 0) {
					// The local path is built from the folder and the filename. When the file
					// exists, both orientation views get it, and the hidden one passes false as
					// the last argument.
					final String localphotofilepath = F.ANNOUNCEMENTPHOTO_FOLDER_PATH + newsphoto;
					if (new File(localphotofilepath).exists() == true)
					{
						riv.setupFilePhoto(localphotofilepath, R.drawable.default_news, width, height);
						
						MyImageView riv2 = getNewsImageView_OtherOrientation();
						if (riv2 != null) riv2.setupFilePhoto(localphotofilepath, R.drawable.default_news, width, height, false);
						
					} else {
						riv.setupResourcePhoto(R.drawable.default_news, width, height);
						
						MyImageView riv2 = getNewsImageView_OtherOrientation();
						if (riv2 != null) riv2.setupResourcePhoto(R.drawable.default_news, width, height, false);
						
						String newsphotourl = ctx.getString(R.string.appspecific_cloud_upload_url) + "announcementphotos/" + newsphoto;

						final int thisGroupId = currentGroupId;
						
						// A missing file shows the default image first and is then downloaded to
						// the same local path.
						LeafHttp.downloadFileAsync(ctx, newsphotourl, new File(localphotofilepath), null,
								new Runnable() {
									@Override public void run() {
										// When the download completes and the group is unchanged,
										// changeNewsPhoto runs again; that run finds the file and
										// shows it.
										if (ctx != null && currentGroupId == thisGroupId) {
											changeNewsPhoto(thisGroupId);
										}
									}},
									
									null
						);
					}
				} else {
					riv.setupResourcePhoto(R.drawable.default_news, width, height);
					
					MyImageView riv2 = getNewsImageView_OtherOrientation();
					if (riv2 != null) riv2.setupResourcePhoto(R.drawable.default_news, width, height, false);
				}
				
			} catch (Exception e) {e.printStackTrace();}
		}}).start();
	}
	
	private void refreshRightMenu(boolean refresh)
	{
		if (ctx.rightmenu == null) return;

		// Each group-specific item is removed by its title before it is conditionally added again,
		// so switching groups never leaves a stale or duplicate entry.
		ctx.rightmenu.removeItem(ctx.getString(R.string.about_group));
		if (currentGroupId > 0 && DB.getAboutGroupEnabledGroupIDs(ctx).contains(currentGroupId)) {
			ctx.rightmenu.addItemToTop(new RightSideMenuItem(ctx.getString(R.string.about_group), R.drawable.icon_info_circle, new View.OnClickListener() { public void onClick(View v) {
				UI.openAboutGroupDialog(ctx, currentGroupId, null);
				ctx.rightmenu.hide();
			}}));	
		}
		
		ctx.rightmenu.removeItem(ctx.getString(R.string.write_news));
		if (currentGroupId > 0
				&& Settings.hasRolePermission("can_write_news", currentGroupId)
				&& DB.getWriteNewsEnabledGroupIDs(ctx).contains(currentGroupId)) {
			ctx.rightmenu.addItemToTop(new RightSideMenuItem(ctx.getString(R.string.write_news), R.drawable.write_black, new View.OnClickListener() { public void onClick(View v) {
				F.openWriteNewsActivity(ctx, currentGroupId);
				ctx.rightmenu.hide();
			}}));
		}
		
		ctx.rightmenu.removeItem(ctx.getString(R.string.new_feedback_enquiry));
		if (currentGroupId > 0 && DB.getWriteFeedbackEnabledGroupIDs(ctx).contains(currentGroupId)) {
			ctx.rightmenu.addItemToTop(new RightSideMenuItem(ctx.getString(R.string.new_feedback_enquiry), R.drawable.icon_report, new View.OnClickListener() { public void onClick(View v) {
				F.openWriteFeedbackActivity(ctx, currentGroupId);
				ctx.rightmenu.hide();
			}}));
		}
		
		// Both labels are removed because the title depends on the group. Friends is used for ids
		// of 0 or less, members for real groups when their member list is enabled.
		ctx.rightmenu.removeItem(ctx.getString(R.string.friends));
		ctx.rightmenu.removeItem(ctx.getString(R.string.members));
		if (currentGroupId <= 0 || DB.getMemberListEnabledGroupIDs(ctx).contains(currentGroupId)) {
			int friendmemberstxt = R.string.friends;
			if (currentGroupId > 0) friendmemberstxt = R.string.members;
			ctx.rightmenu.addItemToTop(new RightSideMenuItem(ctx.getString(friendmemberstxt), R.drawable.icon_friend, new View.OnClickListener() { public void onClick(View v) {
				F.openGroupMembersActivity(ctx, currentGroupId);
				ctx.rightmenu.hide();
			}}));
		}
		
		ctx.rightmenu.removeItem(ctx.getString(R.string.my_property_appspecific));
		if (currentGroupId > 0 && DB.getTamanGroupIDs(ctx).contains(currentGroupId)) {
			ctx.rightmenu.addItemToTop(new RightSideMenuItem(ctx.getString(R.string.my_property_appspecific), R.drawable.icon_house_trans, new View.OnClickListener() { public void onClick(View v) {
				Intent intent = new Intent(ctx, MyHousesActivity.class);
				intent.putExtra("groupid", currentGroupId);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				ctx.startActivity(intent);
				ctx.rightmenu.hide(false);
			}}));
		}

		ctx.rightmenu.removeItem(ctx.getString(R.string.intercom));
		if (currentGroupId > 0 && DB.getIntercomEnabledGroupIDs(ctx).contains(currentGroupId)) {
			ctx.rightmenu.addItemToTop(new RightSideMenuItem(ctx.getString(R.string.intercom), R.drawable.icon_phone, new View.OnClickListener() { public void onClick(View v) {
				UI.showIntercomPopup(ctx, currentGroupId);
				ctx.rightmenu.hide();
			}}));
		}
		
		// Webview items are removed by tag and then rebuilt for the current group. Items with no
		// titles are skipped.
		ctx.rightmenu.removeItemsWithTag("IwanttoWebviewItem");
		if (currentGroupId > 0) {
			ArrayList<IwanttoWebviewItem> webviewitems = DB.getIwanttoWebviewItemsArray(ctx, currentGroupId, true);
			if (webviewitems.size() > 0) {
				for (final IwanttoWebviewItem item : webviewitems) {
					if (item.titles.size() == 0) continue;
					
					RightSideMenuItem newItem = new RightSideMenuItem(item.getTitle(ctx), item.icon_url, new View.OnClickListener() { public void onClick(View v) {
						item.runAction(ctx);
						ctx.rightmenu.hide();
					}});
					newItem.setTag("IwanttoWebviewItem");
					// The insert position comes from the item, given the menu's current size,
					// which grows as items are added.
					ctx.rightmenu.addItemToIndex(newItem, item.getAddIndex(ctx.rightmenu.items.size()));
				}
			}
		}
		
		// The refresh argument controls whether the menu is redrawn after these edits.
		if (refresh) ctx.rightmenu.updateMenu();
	}
	
	private MyImageView getNewsImageView()
	{
		ArrayList<View> newsimgRiv = LeafUI.getViewsByTag(mainContent, "news_imageview");
		// With two or more news views, the one whose tag matches UI.isLandscape is returned. A
		// single view is returned whatever its tag. No views or no match gives null.
		if (newsimgRiv.size() >= 2) {
			for (int i=0;i<newsimgRiv.size();i++) {
				if (newsimgRiv.get(i).getTag().toString().contains("landscape") && UI.isLandscape(ctx)) {
					return (MyImageView)newsimgRiv.get(i);
					
				} else if (!newsimgRiv.get(i).getTag().toString().contains("landscape") && !UI.isLandscape(ctx)) {
					return (MyImageView)newsimgRiv.get(i);
				}
			}
			
		} else if (newsimgRiv.size() == 1) {
			return (MyImageView)newsimgRiv.get(0);
		}
		
		return null;
	}
	
	private MyImageView getNewsImageView_OtherOrientation()
	{
		ArrayList<View> newsimgRiv = LeafUI.getViewsByTag(mainContent, "news_imageview");
		// Returns the view for the other orientation, and only when at least two news views exist;
		// otherwise null.
		if (newsimgRiv.size() >= 2) {
			for (int i=0;i<newsimgRiv.size();i++) {
				if (!newsimgRiv.get(i).getTag().toString().contains("landscape") && UI.isLandscape(ctx)) {
					return (MyImageView)newsimgRiv.get(i);
					
				} else if (newsimgRiv.get(i).getTag().toString().contains("landscape") && !UI.isLandscape(ctx)) {
					return (MyImageView)newsimgRiv.get(i);
				}
			}
		}
		return null;
	}
	
	private ImagePagerAdapter mAdapter;
	private ViewPager awesomePager;
	private Runnable lastChangePhotoRunnable;
	
	@Override
	public void popupChangeGroup() {
		// Friends is offered only when the appspecific_show_friends_group string is "1" and
		// DB.getGroupIDs is empty.
		boolean includeFriends = ctx.getString(R.string.appspecific_show_friends_group).equals("1") ? true : false;
		if (includeFriends && DB.getGroupIDs(ctx).size() > 0) includeFriends = false;
				
		UI.showSelectGroupDialog(ctx, currentGroupId, includeFriends, false, null, true, new UI.GroupChangedListener() { public void newGroupId(int gid) {
			if (gid != currentGroupId) {
				int pos = DB.getGroupIDs(ctx).indexOf(gid);
				// An id not in the list, such as friends, moves the pager to position 0.
				// groupChanged still receives the chosen id.
				if (pos < 0) pos = 0;
				
		        awesomePager.setCurrentItem(pos);
		        groupChanged(gid);
			}
		}});
	}
	
	private ViewPager.OnPageChangeListener awesomeOnchange = new ViewPager.OnPageChangeListener(){	        
	    @Override public void onPageScrollStateChanged(int arg0){}
	    @Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
	    @Override public void onPageSelected(int position) {
	    	synchronized(ctx) {
	    		// The page position is mapped through the list as it is at selection time, which
	    		// matches the adapter's count.
	    		int gid = DB.getGroupIDs(ctx).get(position);
	    		groupChanged(gid);
	        }
	    }
	};
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
	public void syncGroupSuccess() {
		super.syncGroupSuccess();
		if (ctx == null || ctx.finished) return;
		
		F.log("syncGroupSuccess()");
				
		// Only real groups are checked. If the group's row is gone, the first id in the list is
		// selected; otherwise the current group is reloaded.
		if (currentGroupId > 0) {
			String sql = "SELECT groupid FROM groups WHERE groupid = "+currentGroupId;
			DB db = DB.getInstance(ctx);
			String res = db.queryDBFor1Item(sql);
			final boolean groupexists = res.length() > 0;
			
			ctx.runOnUiThread(new Runnable() { @Override public void run() {
				if (!groupexists) {
					ArrayList<Integer> groupids = DB.getGroupIDs(ctx);
					groupChanged(groupids.get(0));
				} else {
					int prev_currentGroupId = currentGroupId;
					// Clearing the id first gets past the same-id guard in groupChanged, which
					// then refreshes the name, panic layout, photos and menu.
					currentGroupId = 0;
					groupChanged(prev_currentGroupId);
				}
			}});
		}
		
		// Posted after the group change above; on friends too, the pager learns that the group list may have grown.
		ctx.runOnUiThread(new Runnable() { @Override public void run() {
			if (mAdapter != null) mAdapter.notifyDataSetChanged();
		}});
	}

	public class ImagePagerAdapter extends FragmentStatePagerAdapter {
	    public ImagePagerAdapter(FragmentManager fm) { super(fm); }
	    /**
	     * The page count is read from DB.getGroupIDs on every call, so it follows changes after a
	     * sync.
	     */
	    @Override public int getCount() { return DB.getGroupIDs(ctx).size(); }
	    @Override public Fragment getItem(int position) { return GroupPhotoFragment.newInstance(position); }
	    /**
	     * POSITION_NONE makes every page be rebuilt on notifyDataSetChanged, so each page shows
	     * the group now at its position.
	     */
	    @Override public int getItemPosition(Object object) { return POSITION_NONE; }
	}

	public static class GroupPhotoFragment extends Fragment {
	    /**
	     * The key holds the page position, not a resource id, despite its name.
	     */
	    private static final String IMAGE_DATA_EXTRA = "resId";
	    private int mImageNum;
	    private WeakReference<MyImageView> mImageViewRef;

	    public static Fragment newInstance(int imageNum) {
	       final Fragment f = new GroupPhotoFragment();
	       final Bundle args = new Bundle();
	       args.putInt(IMAGE_DATA_EXTRA, imageNum);
	       f.setArguments(args);
	       return f;
	    }
	    int resumecount = 0;
	    
	    @Override public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // A fragment created without arguments gets position -1.
	        mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
	    }
	    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	    {
	        final View v = inflater.inflate(R.layout.infl_full_imageview, container, false);
	        final MyImageView imageView = (MyImageView)v.findViewById(R.id.image_view);
	        // Only a weak reference to the image view is kept, and it is checked for null before
	        // loading.
	        mImageViewRef = new WeakReference<MyImageView>(imageView);
	        return v;
	    }
	    @Override public void onActivityCreated(Bundle savedInstanceState)
	    {
	        super.onActivityCreated(savedInstanceState);
	        if (mImageViewRef == null) return;
	        
	        ArrayList<Integer> groupids = DB.getGroupIDs(ctx);
	        if (groupids == null || groupids.size() == 0) return;
	        
	        // The page position is mapped to a group id through the same list the adapter counts.
	        int gid = groupids.get(mImageNum);
	        Bitmap bitmap = null;
	        
	        int sampleAdd = (!F.api11above()) ? 4 : 0;
			int width = ctx.findViewById(R.id.main_group_img).getWidth();
	        int height = ctx.findViewById(R.id.main_group_img).getHeight();
	        // While the pager has no width, loading waits for its size and then reruns this method
	        // with a null bundle.
	        if (width == 0) {
	    	   LeafUI.onSizeReady(ctx, ctx.findViewById(R.id.main_group_img), new LeafUI.SizeReadyCallback() {
					@Override
					public void sizeReady(View v) {
						onActivityCreated(null);
					}
	    	   });
	        	return;
	        }
	        
	        if (gid != -1) {
		        try {
		        	String md5 = DB.getGroupMd5(ctx).get(gid);
		        	// A missing, empty or "0" hash shows the no-photo drawable. Otherwise the
		        	// group photo is loaded synchronously at the pager width.
		        	if (md5 == null || md5.equals("0") || md5.length() == 0) {
		        		//display "No image" photo
		        		bitmap = LeafUI.decodeSampledBitmapFromResource(getResources(), R.drawable.no_group_photo_big, width, height, sampleAdd);
		        		mImageViewRef.get().setImageBitmap(bitmap);

		        	} else {
		        		mImageViewRef.get().sampleAdd = sampleAdd;
		        		mImageViewRef.get().runAsync = false; //load synchronously
		        		mImageViewRef.get().setupGroupPhoto(gid, width);
		        		mImageViewRef.get().isShowingImage = true;
		        	}
		        } catch (Exception e) {e.printStackTrace();}
	        } else {
	        	//display "friends" photo
	        	try {
	        		bitmap = LeafUI.decodeSampledBitmapFromResource(getResources(), R.drawable.friends, width, height, sampleAdd);
	        		mImageViewRef.get().setImageBitmap(bitmap);
	        	} catch (Exception e) { e.printStackTrace(); }
	        }
	    }
	    
	    @Override
	    public void onResume() {
	    	// The first resume follows creation and is skipped; later resumes call
	    	// regenerateOnResume on the image.
	    	resumecount++;
	    	if (resumecount > 1) {
	    		mImageViewRef.get().regenerateOnResume();
	    	}
	    	super.onResume();
	    }
	    
	    @Override
	    public void onDestroy() {
	    	super.onDestroy();
	    	// The image is recycled only if the view has not already been collected.
	    	if (mImageViewRef != null && mImageViewRef.get() != null) {
	    		mImageViewRef.get().recycle();
	    	}
	    }
	}

}
