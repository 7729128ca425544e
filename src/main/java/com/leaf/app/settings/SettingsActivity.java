/*
 * Builds the settings screen as a vertical list of rows, each described by a SettingsPage: a
 * section subtitle, a row that opens an activity, an on/off toggle, or a row that runs an action.
 * setupPage chooses rows from static Settings flags, values read through DB, SDK mode, the app
 * package name and admin status, then turns each row into a view in the mainContent layout. Toggle
 * rows flip their checkbox on tap and pass the new state to a callback. The nearby-emergency
 * toggle asks for confirmation and calls updateVolunteer, which posts the choice and keeps
 * Settings.rcv_nearby_event in step with the server reply.
 */
package com.leaf.app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.leaf.app.WebBrowserActivity;
import com.leaf.app.database.DB;
import com.leaf.app.emergency.EventListActivity;
import com.leaf.app.main.LoginSyncActivity;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Rows are filled into R.layout.layout_linearlayout, whose mainContent container
 * SettingsPage.toView also looks up, so both depend on that layout id.
 */
public class SettingsActivity extends LeafActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.layout_linearlayout);
		
		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(getString(R.string.settings));
		
		// Rows are not built in onCreate; setupPage below creates them and adds them to the
		// layout.
		__delaySetupPage();
	}

	
	@Override
	protected void setupPage()
	{
		// Row order in this list is the on-screen order, because the loop at the end appends each
		// row in turn.
		ArrayList<SettingsPage> arraylist = new ArrayList<SettingsPage>();

		SettingsPage tmp;
		
		//=======================  Personal  =======================		
		arraylist.add(new SettingsPage(getString(R.string.personal)));		
		
		//--------  own profile  --------
		arraylist.add(new SettingsPage(getString(R.string.edit_profile), PersonalInfoActivity.class));

		//--------  face photo  --------
		if (Settings.settings_show_upload_face_photo==1)
		{
			String photo_md5 = DB.getInstance(ctx).queryDBFor1Item("SELECT face_photo_md5 FROM users WHERE userid = "+Settings.userid);
			// An empty or "0" hash counts as no photo, so the row reads as add_x formatted with
			// facephoto; any other hash gives change followed by facephoto.
			boolean no_photo = photo_md5.length() == 0 || photo_md5.equals("0");
			arraylist.add(new SettingsPage(no_photo ? getString(R.string.add_x, getString(R.string.facephoto)) : getString(R.string.change)+" "+getString(R.string.facephoto), new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(ctx, ProfilePhotoActivity.class);
					// REORDER_TO_FRONT brings an existing ProfilePhotoActivity forward instead of
					// stacking a second copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("singlemode", "facephoto");
					ctx.startActivity(intent);
				}
			}));
		}

		// Password, permission, notification, friend, update, terms and admin rows appear only
		// outside SDK mode.
		if (LeafAppSDKManager.getIsSdkMode()==false) {
			arraylist.add(new SettingsPage(getString(R.string.change_password), com.leaf.app.settings.ChangePasswordActivity.class));
		}
		//--------  permissions  --------		
		if (LeafAppSDKManager.getIsSdkMode()==false) {
			arraylist.add(new SettingsPage(getString(R.string.app_permissions), com.leaf.app.settings.AppPermissionsActivity.class));
		}
		
		//-------- notification ---------
		if (LeafAppSDKManager.getIsSdkMode()==false) {
			arraylist.add(new SettingsPage(getString(R.string.notification_settings), com.leaf.app.settings.NotificationSettingsActivity.class));
		}

		//-------- beacons: the open-gate popup and store promotions ---------
		arraylist.add(new SettingsPage(getString(R.string.bluetooth_settings), com.leaf.app.beacon.BeaconSettingsActivity.class));

		//--------  show qrcode auto increase brightness
		{
			// The preference defaults to true when never saved, so the box starts checked until
			// the user turns it off.
			arraylist.add(new SettingsPage(getString(R.string.auto_increase_brightness_display_qrcode), new Toggled() {
				@Override
				public void toggled(final CheckBox checkbox, final boolean state) {
					// apply() commits the change in memory at once and writes it to disk in the
					// background, so no result is checked.
					SharedPreferences sp = F.getDefaultSharedPreferences(SettingsActivity.this.ctx);
					sp.edit().putBoolean("show_qrcode_auto_full_brightness", state).apply();
				}
			}, F.getDefaultSharedPreferences(ctx).getBoolean("show_qrcode_auto_full_brightness", true))
			);
		}

		//--------  nearby event volunteer  --------		
		if (Settings.enable_emergency == 1) {
			// The starting checkbox state mirrors Settings.rcv_nearby_event, and the callback
			// receives the state after the row click has already flipped the box.
			arraylist.add(new SettingsPage(getString(R.string.receive_nearby_emergency_event), new Toggled()
					{
						@Override
						public void toggled(final CheckBox checkbox, final boolean state) 
						{	
							// The prompt text depends on the requested state. OK sends the change
							// to the server, and No puts the box back.
							LeafUI.showPrompt(ctx, getString(R.string.confirmation), getString(state ? R.string.agree_receive_nearby : R.string.stop_receive_nearby), getString(R.string.ok), getString(R.string.no), 
									new DialogInterface.OnClickListener()
									{
							            @Override
							            public void onClick(DialogInterface dialog, int which) 
							            {
							    			updateVolunteer(state?1:0, checkbox);
							            }
							    	},
									new DialogInterface.OnClickListener()
									{
							            @Override
							            public void onClick(DialogInterface dialog, int which) 
							            {
							            	// The row click already flipped the box, so setting it
							            	// to !state restores the value it had before the tap.
							            	checkbox.setChecked(!state);
							            }
							    	}
							);			
							
						}				
			}, Settings.rcv_nearby_event==1));			
		}		
		
		//======================= Friends and group =======================		
		arraylist.add(new SettingsPage(getString(R.string.friends_and_groups)));
	
		if (LeafAppSDKManager.getIsSdkMode()==false) {
			arraylist.add(new SettingsPage(getString(R.string.friend_settings), FriendSettingsActivity.class));
		}
		
		if (Settings.enable_verification_code==1) {		
			arraylist.add(new SettingsPage(getString(R.string.enter_verify_code), EnterVerificationCodeActivity.class));
		}
		
		//-------- emergency event related --------
		if (Settings.enable_emergency==1)
		{			
			arraylist.add(new SettingsPage(getString(R.string.emergency_contacts), EmergencyContactActivity.class));
		}
		else if (Settings.enable_emergency==0 && Settings.enable_emergency_receive==1) 
		{
			// parseIntOrZero turns an empty or non-numeric query result into 0, so the emergency
			// events row is added only when at least one history record exists.
			int emergency_history_list_count = F.parseIntOrZero( 
							DB.getInstance(ctx).queryDBFor1Item("SELECT COUNT(*) as cnt FROM emergency_histories"));
			if (emergency_history_list_count > 0)
			{
				arraylist.add(new SettingsPage(getString(R.string.emergency_events), EventListActivity.class));
			}
		}

		String add_friend_show_facebook_tab = DB.getSettings(ctx, "add_friend_show_facebook_tab");
		String add_friend_show_search_tab = DB.getSettings(ctx, "add_friend_show_search_tab");
		String add_friend_show_invite_tab = DB.getSettings(ctx, "add_friend_show_invite_tab");
		// The find-friends row is hidden only when all three tab settings equal "0". For example
		// "0", "0", "1" still shows it.
		if (!add_friend_show_facebook_tab.equals("0")
				||
				!add_friend_show_search_tab.equals("0")
				||
				!add_friend_show_invite_tab.equals("0")
				)
		{
			arraylist.add(new SettingsPage(getString(R.string.find_my_friends), com.leaf.app.search.AddFriendActivity.class));
		}

		//--------  group settings --------		
		arraylist.add(new SettingsPage(getString(R.string.privacy_in_groups), com.leaf.app.settings.GroupPrivacyActivity.class));

		// These DB-driven rows appear only when their setting is exactly "1". Any other value
		// hides the row.
		if (DB.getSettings(ctx, "settings_show_add_new_resident").equals("1"))
		{
			arraylist.add(new SettingsPage(getString(R.string.add_new_resident), com.leaf.app.settings.AddResidentActivity.class));
		}
		
		arraylist.add(new SettingsPage(getString(R.string.blocked_user), com.leaf.app.settings.BlockedUserActivity.class));

		//======================= About =======================		
		arraylist.add(new SettingsPage(getString(R.string.about)));
		
		// An empty manual URL means no manual row is added.
		if (Settings.user_manual_pdf_url.length() > 0) {
			arraylist.add(new SettingsPage(getString(R.string.app_user_manual), new Runnable() {
				@Override
				public void run() {
					LeafUtility.openExternalURL(ctx, Settings.user_manual_pdf_url);
				}
			}));
		}
		
		// Open the integration page in the web browser
		if (DB.getSettings(ctx, "settings_show_integration").equals("1")) {
			arraylist.add(new SettingsPage(getString(R.string.third_party_integration), new Runnable(){
				@Override
				public void run() {
					// The URL comes from F.getCloudAppLoginUrl for integration.php and opens in
					// the in-app browser with no action-bar button.
					String theurl = F.getCloudAppLoginUrl(ctx, "integration.php");
					
					Intent intent = new Intent(ctx, WebBrowserActivity.class);
					intent.putExtra("theurl", theurl);
					intent.putExtra("no_action_bar_button", true);
					startActivity(intent);			
				}
			}));
		}
		
		// The request-community row appears only for one package name, so other builds sharing
		// this code omit it.
		if (ctx.getPackageName().equals("com.leaf.app")) {
			arraylist.add(new SettingsPage(getString(R.string.request_join_create_community), new Runnable(){
				@Override
				public void run() {						
					UI.showRequestCommunityPopup(ctx);
				}							
			}));
		}

		//--------  update app
		if (LeafAppSDKManager.getIsSdkMode()==false) {
			SharedPreferences sp = F.getDefaultSharedPreferences(ctx);
			String webversion = sp.getString("webversion", "");
			// An empty cached webversion means no version has been stored, so F.hasNewVersion is
			// consulted only when a value exists.
			if (webversion.length() > 0 && F.hasNewVersion(ctx, webversion)) {
				arraylist.add(new SettingsPage(getString(R.string.update_app_now), new Runnable() {
					@Override
					public void run() {
						LeafUtility.openExternalURL(ctx, F.getPlayUrlMarket(ctx));
					}
				}));
			}
		}

		//--------  About app
		arraylist.add(new SettingsPage(getString(R.string.about_x, getString(R.string.app_name_full)), com.leaf.app.AboutUsActivity.class));

		//--------  Terms of service & Privacy policy
		if (LeafAppSDKManager.getIsSdkMode()==false) {
			arraylist.add(new SettingsPage(getString(R.string.terms_of_service) + " & " + getString(R.string.privacy_policy), new Runnable()
			{
				@Override
				public void run()
				{
					String theurl = getString(R.string.appspecific_tnc_privacy_policy_url);

					LeafUtility.openExternalURL(ctx, theurl);
				}
			}));
		}

		//--------   Report App Problem
		if (DB.getSettings(ctx, "settings_show_report_problem").equals("1")) {
			arraylist.add(new SettingsPage(getString(R.string.report_app_problem), new Runnable() {
				@Override
				public void run() {
					com.leaf.app.util.UI.showPromptText(ctx, getString(R.string.report_app_problem), getString(R.string.comment_about_problem), "", getString(R.string.ok), getString(R.string.cancel),
							new LeafUI.PromptInputTextCallback() {
								@Override
								public void getText(String text) {

									try {
										// Runs logcat with -t 900 to dump the most recent 900
										// lines in time format and exit. The reader is closed and
										// the process destroyed in finally blocks even if reading
										// fails.
										java.lang.Process process = Runtime.getRuntime().exec(
												"logcat -t 900 -v time");
										StringBuilder log = new StringBuilder();
										try {
											BufferedReader bufferedReader = new BufferedReader(
													new InputStreamReader(process.getInputStream()));
											try {
												String line;
												while ((line = bufferedReader.readLine()) != null) {
													log.append(line + "\n");
												}
											} finally {
												bufferedReader.close();
											}
										} finally {
											process.destroy();
										}
										String logStr = log.toString();

										// Both values are URL-encoded so any '&' or '=' in the
										// user text or log cannot break the form body built below.
										String feedback = F.urlEncode(text);
										logStr = F.urlEncode(logStr);

										String params = "feedback=" + feedback + "&log=" + logStr;
										// The response handler is empty, so the upload's result is
										// neither checked nor reported to the user.
										API.postAsync(ctx, ctx.getString(R.string.appspecific_cloud_api_url) + "recordfc.php", params, new API.APIResponseHandler() {
											@Override
											public void processResponse(API.APIResponse ar)
											{
											}
										});
									}
									catch(Exception ex) {
										ex.printStackTrace();
									}

									// The thank-you toast appears even if capturing the log threw,
									// and before the async post finishes.
									LeafUtility.toast(ctx, R.string.thankyou_help_us_improve);

								}
							}, null);
				}
			}));
		}

		//--------   Logout
		if (DB.getSettings(ctx, "settings_show_logout").equals("1")) {
			arraylist.add(new SettingsPage(getString(R.string.logout), new Runnable() {
				@Override
				public void run() {
					LeafUI.showPrompt(ctx, R.string.logout, R.string.confirm_logout, R.string.yes, R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// After the forced logout, finish closes this settings screen
									// so it is not left on the back stack.
									F.forceLogout(ctx, false);
									finish();
								}
							}, null);
				}
			}));
		}

		// Admin rows are gathered under their own subtitle at the end of the list.
		if (F.isAdmin() && LeafAppSDKManager.getIsSdkMode()==false) { //only for admin
			arraylist.add(new SettingsPage(getString(R.string.admin_only)));
			try {
				// The activity is looked up by name, so if that class cannot be found only this
				// row is skipped and the rest of the admin section is still added.
				Class activityCls = Class.forName("com.leaf.app.xmpp.XmppTestActivity");
				arraylist.add(new SettingsPage(getString(R.string.xmpp), activityCls));
			}
			catch(ClassNotFoundException e){
				e.printStackTrace();
			}
			arraylist.add(new SettingsPage("Call Settings", SIPSettingsActivity.class));

			//-------- loginsync for user
			arraylist.add(new SettingsPage(getString(R.string.loginsync), new Runnable(){
				@Override
				public void run() {
					Intent intent = new Intent(ctx, LoginSyncActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("frommenu", true);
					ctx.startActivity(intent);
				}
			}));

			//-------- login
			arraylist.add(new SettingsPage(getString(R.string.login), new Runnable(){
				@Override
				public void run() {
					try {
						// The guest activity class name comes from a string resource, so each app
						// build can point to its own class.
						F.openActivity(ctx, Class.forName(ctx.getString(R.string.appspecific_guest_activity)));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}));
		}

		//-------- Build up
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainContent);

		//display profile photo
		if (ctx.getPackageName().equals("com.leaf.ewcommunity")) {
			// For this package, a profile-photo header replaces the photo shown on the
			// edit-profile row, which toView skips for the same package.
			View topview = LayoutInflater.from(ctx).inflate(R.layout.infl_settings_profilephoto, mainLayout, false);
			((com.leaf.app.view.MyImageView) topview.findViewById(R.id.profilephoto_img)).setupProfilePhoto(Settings.userid);
			topview.findViewById(R.id.profilephoto_img).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The two labels and two runnables are passed in matching order: the first
					// opens the user's wall, the second the photo screen.
					UI.showSelectionDialog(ctx, null, new String[]{getString(R.string.myprofile), getString(R.string.changephoto)}, new Runnable[]{
							new Runnable() {
								@Override
								public void run() {
									F.openUserWallActivity(ctx, Settings.userid);
								}
							},
							new Runnable() {
								@Override
								public void run() {
									F.openActivity(ctx, ProfilePhotoActivity.class);
								}
							},
					});
				}
			});
			// Index 0 puts the header above every row added by the loop below.
			mainLayout.addView(topview, 0);
		}

		for (int i = 0; i < arraylist.size(); i++)
		{
			tmp = arraylist.get(i);

			View v = tmp.toView(); // inflate.
			// The subtitle helper receives mainLayout and may attach its view itself. Adding a
			// view that already has a parent would throw IllegalStateException, so only unattached
			// views are added here.
			if (v.getParent() == null) // only add views that are not attached yet
			{
				mainLayout.addView(v);
			}
		}
	}
	
	
	/**
	 * The checkbox is passed in so a failed request can undo the flip made by the row click.
	 */
	private void updateVolunteer(int vol, final CheckBox checkbox)
	{
		__showLoadingIndicator(false);
		String params = "volunteer="+vol; //1-yes, 0-no
		
		API.postAsync(ctx, "groups/volunteer-nearby.php", params, 
				new API.APIResponseHandler()
		{
			@Override
			public void processResponse(API.APIResponse ar)
			{				
				// When ctx is null the reply is dropped before any UI or stored settings are
				// touched.
				if (ctx==null) return;
				
				__hideLoadingIndicator();
				
				// An ok reply stores 1 and status code 2 stores 0, both in DB and in
				// Settings.rcv_nearby_event, so later builds of this page start from that value.
				if (ar.ok())
				{
					DB.saveMySettings(ctx, "rcv_nearby_event", "1");
					Settings.rcv_nearby_event = 1;					
				}
				else if (ar.statusCode(2))
				{
					DB.saveMySettings(ctx, "rcv_nearby_event", "0");
					Settings.rcv_nearby_event = 0;					
				}
				else 
				{
					ar.toastError(ctx);
					// On any other reply the error is shown and the box is flipped back, restoring
					// its state from before the tap.
					checkbox.setChecked(!checkbox.isChecked());
				}
			}
		});					
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
	}
    
	@Override
	public void onBackPressed() 
	{		
		// When __onBackPressedBehaviors returns false, the press counts as handled and the default
		// back navigation is skipped.
		if (!__onBackPressedBehaviors()) return;
		
		super.onBackPressed();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// private class
	private enum PageType
	{
		Activity,
		Subtitle, //dark gray
		Toggle,
		Runnable
	}
	
	/**
	 * Called after the checkbox has already been flipped, with its new state.
	 */
	private interface Toggled
	{
		public void toggled(android.widget.CheckBox checkbox, boolean ischecked);
	}
	
	/**
	 * Holds the data for one row. The constructor used sets pagetype, and only the fields that
	 * type needs are filled.
	 */
	private class SettingsPage 
	{
		private PageType pagetype;
		private String title; 
		private Class activityClass; 
		private Toggled toggled;
		/**
		 * Used only for Toggle rows, as the starting state of the checkbox.
		 */
		private boolean checked;
		private Runnable runnable;
		
		public SettingsPage(String s)
		{
			title = s;
			pagetype = PageType.Subtitle;
		}
		
		public SettingsPage(String s, Class c)
		{
			title = s;
			activityClass = c;
			pagetype = PageType.Activity;
		}
		
		public SettingsPage(String s, Toggled toggledCb, boolean ischecked)
		{
			title = s;
			toggled = toggledCb;
			checked = ischecked;
			pagetype = PageType.Toggle;
		}
		
		public SettingsPage(String s, Runnable action)
		{
			title = s;
			runnable = action;
			pagetype = PageType.Runnable;
		}

		/**
		 * Subtitle rows return the helper's title view. All other types build a
		 * TextAndThumbnailView with a bottom border and a click handler chosen by pagetype.
		 */
		public View toView()
		{		
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainContent);
			
			if (pagetype == PageType.Subtitle)
			{
				return __addDarkGrayTitleTextView(mainLayout, title);
			}
			else
			{
				final TextAndThumbnailView tti = new TextAndThumbnailView(ctx, mainLayout);
				tti.setCenterText(title);
				tti.setBorderBtm(true);
				
				if (pagetype==PageType.Toggle)
				{
					// The right padding is set to 10dp so the title text keeps clear of the
					// checkbox on toggle rows.
					tti.viewHolder.centertext.setPadding(
							tti.viewHolder.centertext.getPaddingLeft(),
							tti.viewHolder.centertext.getPaddingTop(),
							UI.convertDpToPx(ctx, 10), 
							tti.viewHolder.centertext.getPaddingBottom()
							);
					
					final CheckBox checkbox = tti.viewHolder.checkbox;
					checkbox.setVisibility(View.VISIBLE);
					// The checkbox is not clickable on its own, so taps reach the row listener,
					// which flips it once and calls the callback.
					checkbox.setClickable(false);
					// This only ever sets the box to checked and never clears it.
					if (checked) checkbox.setChecked(true);					
				}
				
				tti.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						if (pagetype == PageType.Activity)
						{
							F.openActivity(ctx, activityClass);
						}
						else if (pagetype == PageType.Toggle)
						{							
							// The checkbox is read again from the view holder on each tap, so the
							// callback gets the state after the flip.
							final CheckBox checkbox = tti.viewHolder.checkbox;
							checkbox.setChecked(!checkbox.isChecked());				
							
							if (toggled != null) 
								toggled.toggled(checkbox, checkbox.isChecked());				
						}
						else if (pagetype == PageType.Runnable)
						{							
							runnable.run();
						}
					}				
				});

				// The profile row is recognised by its title text. Any row given the same title
				// string would get the same extras.
				if (title.equals(getString(R.string.edit_profile)))
				{
					// The legal name is appended after " / " only when it is not blank. For
					// example, name "Ann" and legal name "Ann Lee" give "Ann / Ann Lee", while a
					// legal name of "  " gives just "Ann".
					tti.setText(Settings.name
							+(Settings.legalname.trim().length()>0 ? " / "+Settings.legalname: ""),
							getString(R.string.edit_profile), 
							null
							);

					if (!ctx.getPackageName().equals("com.leaf.ewcommunity")) {
						tti.getLeftImageView().setupProfilePhoto(Settings.userid);
						tti.getLeftImageView().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								F.openActivity(ctx, ProfilePhotoActivity.class);
							}
						});
					}
					
					// The arrow and the link to the user's wall appear only when the side-menu
					// resource string is "0".
					if (getString(R.string.appspecific_show_sidemenu).equals("0"))
					{
						tti.getRightImageView().setupResourcePhoto(R.drawable.icon_arrow2);
						tti.setTopRightMiniText(R.string.myprofile);
						int paddingPx = UI.convertDpToPx(ctx, 7);
						// With 7dp the arrow gets 7dp left and right padding, 14dp on top and none
						// at the bottom, which shifts it down within its view.
						tti.getRightImageView().setPadding(paddingPx, paddingPx+paddingPx, paddingPx, 0);
						tti.getRightImageView().setImageAlpha(150);
						tti.getRightImageView().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								F.openUserWallActivity(ctx, Settings.userid);
							}
						});
					}
				} //------------------------------------------------------------------------- update app
				// The update row is also found by title and gets a red left marker.
				if (title.equals(getString(R.string.update_app_now)))
				{
					tti.showLeftMarkerRed(true);
				}
				
				// The view is returned unattached, and the caller adds it to mainContent.
				return tti.toView();
			}						
		}
	}


}
