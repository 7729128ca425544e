/*
 * Builds the feature menu: setupPage gathers entries from subclass-supplied extraItems, Settings
 * flags, the app's package name, admin status, database queries and web-view items stored in the
 * database, then renders each as a tappable row. A key built from the visibility flags and
 * web-view item fields is compared with the key of the last build, and the list is rebuilt only
 * when they differ. onResume calls setupPage again on later resumes so changed settings show up.
 * Each entry is an IwtActivity that either starts a stored Intent or runs a Runnable when tapped.
 * Some entries are inserted at fixed indices rather than appended, so where they end up depends on
 * what was added before them.
 */
package com.leaf.app.iwantto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.leaf.app.ViewMapActivity;
import com.leaf.app.WebBrowserActivity;
import com.leaf.app.database.DB;
import com.leaf.app.emergency.EmergencyButtonActivity;
import com.leaf.app.iwantto.appointment.PreAppointmentActionActivity;
import com.leaf.app.iwantto.facility.BookFacilityActivity;
import com.leaf.app.iwantto.house.ApplicationFormActivity;
import com.leaf.app.iwantto.house.HouseAppointmentsActivity;
import com.leaf.app.iwantto.house.MyHousesActivity;
import com.leaf.app.iwantto.house.RequestForHomeServiceActivity;
import com.leaf.app.nfc.NfcCheckInV1Activity;
import com.leaf.app.nfc.NfcPatrolV2Activity;
import com.leaf.app.obj.IwanttoWebviewItem;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.search.AddFriendActivity;
import com.leaf.app.store.StoresActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.wall.WallActivity;
import com.leaf.app.wallet.WalletActivity;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;

import java.io.File;
import java.util.ArrayList;

public class IWantToActivity extends LeafActivity {
	/**
	 * Entries a subclass can supply; they are added ahead of the built-in ones, though later
	 * inserts at fixed indices can still move in front of them.
	 */
	protected ArrayList<IwtActivity> extraItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		force_reload_settings = true;
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.layout_linearlayout);
		this.__setSideMenuAndBackBtn(false, true);
		this.__setupWindowTitle(R.string.iwantto);
		this.__delaySetupPage();
	}
	
	/**
	 * Key of the flags and web-view fields used for the last build; setupPage returns early while
	 * the new key matches it.
	 */
	private String visibilityCache = "";
	@Override
	protected void setupPage() {
		final ArrayList<IwanttoWebviewItem> iwtWebviewItemArray = DB.getIwanttoWebviewItemsArray(ctx);
		
		// Each item's url, icon and both positions are joined in, so a change to any of them, or
		// to the number of items, changes the key.
		String iwtWebviewItemKey = "";
		for(IwanttoWebviewItem webitem : iwtWebviewItemArray) {
			iwtWebviewItemKey += webitem.webview_url + webitem.icon_url + webitem.position_from_bottom + webitem.position_from_top;
		}
		
		// Values are appended with no separator; the key is only compared for equality, never
		// parsed.
		String iwantToVisibilityKey = "";
				iwantToVisibilityKey += Settings.iwantto_show_vp_appointment;
				iwantToVisibilityKey += Settings.iwantto_show_inspection_appointment;
				iwantToVisibilityKey += Settings.iwantto_show_my_property;
				iwantToVisibilityKey += Settings.iwantto_show_my_company;
				iwantToVisibilityKey += Settings.iwantto_show_pre_appointment;
				iwantToVisibilityKey += Settings.iwantto_show_my_booking_appointment;
				iwantToVisibilityKey += Settings.iwantto_show_home_service;
				iwantToVisibilityKey += Settings.iwantto_show_application_form;
				iwantToVisibilityKey += Settings.iwantto_show_book_facility;
				iwantToVisibilityKey += Settings.iwantto_show_smart_lock;
				iwantToVisibilityKey += Settings.iwantto_show_access_card;
				iwantToVisibilityKey += Settings.iwantto_show_in_out_records;
				iwantToVisibilityKey += Settings.iwantto_show_shared_files;
				iwantToVisibilityKey += Settings.iwantto_show_wallet;
				iwantToVisibilityKey += Settings.iwantto_show_wall;
				iwantToVisibilityKey += Settings.iwantto_show_sunway_pals;
				iwantToVisibilityKey += Settings.iwantto_show_leaf_accounting;
				iwantToVisibilityKey += Settings.iwantto_show_nfc_check_in;
				iwantToVisibilityKey += Settings.iwantto_show_id_card;
				iwantToVisibilityKey += Settings.iwantto_show_scanner;
				iwantToVisibilityKey += Settings.iwantto_show_power_meter;
				iwantToVisibilityKey += Settings.iwantto_show_location_check_in;
				iwantToVisibilityKey += Settings.iwantto_show_add_friend;
				iwantToVisibilityKey += Settings.enable_stores;
				iwantToVisibilityKey += iwtWebviewItemKey;
		
		// Nothing changed since the last build of the list
		if(visibilityCache.equals(iwantToVisibilityKey)) return;
		
		visibilityCache = iwantToVisibilityKey;
		
		final LinearLayout mainContent = (LinearLayout) findViewById(R.id.mainContent);
		mainContent.removeAllViews();
		
		
		final ArrayList<IwtActivity> iwtArray = new ArrayList<IwtActivity>();
		if(extraItems != null && extraItems.size() > 0) {
			iwtArray.addAll(extraItems);
		}
		
		if(Settings.iwantto_show_wall == 1) {
			// Without a last group id, a group that has the wall enabled and is not of type
			// country or developer is taken from the database; if that gives no positive id, no
			// wall entry is added.
			int groupid = Settings.lastgroupid;
			if(groupid <= 0) {
				groupid = F.parseIntOrZero(DB.getInstance(ctx).queryDBFor1Item("SELECT groupid FROM groups WHERE grouptype NOT IN ('country','developer') AND wall_enabled = 1"));
			}
			if(groupid > 0) {
				Intent theIntent = new Intent(ctx, WallActivity.class);
				theIntent.putExtra("groupid", groupid);
				iwtArray.add(new IwtActivity(R.string.wall, R.drawable.w8_wall, theIntent));		
			}
			
		}
		
		// Entries tied to a package name appear only in the app built with that exact package
		// name.
		if(ctx.getPackageName().equals("com.leaf.tiam")) {
			Intent theIntent = new Intent(ctx, ViewMapActivity.class);
			iwtArray.add(new IwtActivity(R.string.map, R.drawable.w8_map, theIntent));
		}

		if(ctx.getPackageName().equals("com.leaf.mywhoopiecommunity")) {
			Intent theIntent = new Intent(ctx, EmergencyButtonActivity.class);
			iwtArray.add(new IwtActivity(R.string.emergency_menu, R.drawable.w8_panic_lifted, theIntent));
		}
		
		if(Settings.iwantto_show_location_check_in == 1) {
			iwtArray.add(new IwtActivity(R.string.location_check_in, R.drawable.w8_map, LocationCheckInActivity.class));
		}
		

		if(Settings.iwantto_show_power_meter == 1) {
			String url = F.getCloudAppLoginUrl(ctx, "collab.php?next="+F.urlEncode("utility_charges/dashboard"));
			Intent theIntent = new Intent(ctx, WebBrowserActivity.class);
			theIntent.putExtra("theurl", url);
			theIntent.putExtra("no_action_bar_button", true);
			// The utility page opens in the in-app browser with its action bar button turned off.
			iwtArray.add(new IwtActivity("Power Meter", R.drawable.icon_power_meter, theIntent));
		}
		
		// Smart Home entry
		if(F.isAdmin() && ctx.getPackageName().equals("com.leaf.app")) {
			Intent theIntent = new Intent(ctx, WebBrowserActivity.class);
			theIntent.putExtra("theurl", "http://demo.openhab.org:8080/basicui/app");
			theIntent.putExtra("no_action_bar_button", true);
			iwtArray.add(new IwtActivity("Smart Home", R.drawable.w8_smarthome, theIntent));
		}
		
		if(Settings.iwantto_show_vp_appointment == 1) {
			Intent it = new Intent(ctx, HouseAppointmentsActivity.class);
			it.putExtra("type", "vp");
			iwtArray.add(new IwtActivity(R.string.make_vp_appointment, R.drawable.w8_key, it));
		}
		
		if(Settings.iwantto_show_inspection_appointment == 1) {
			Intent it = new Intent(ctx, HouseAppointmentsActivity.class);
			it.putExtra("type", "inspection");
			iwtArray.add(new IwtActivity(R.string.make_inspection_appointment, R.drawable.w8_checklist, it));
		}
		
		if(Settings.iwantto_show_my_property == 1) {
			iwtArray.add(new IwtActivity(R.string.my_property_appspecific, R.drawable.icon_house, MyHousesActivity.class));
		}

		// Shown only to admins in one specific package.
		if(ctx.getPackageName().equals("com.leaf.app") && F.isAdmin()) {
			iwtArray.add(new IwtActivity(R.string.pay_management_fee, R.drawable.icon_hold_card, ManagementFeeListActivity.class));
		}
		
		if(Settings.iwantto_show_pre_appointment == 1) {
			iwtArray.add(new IwtActivity(R.string.pre_appointment_appspecific, R.drawable.icon_guestlist, PreAppointmentActionActivity.class));
		}
		
		if(Settings.iwantto_show_my_booking_appointment == 1) {
			iwtArray.add(new IwtActivity(R.string.my_booking_and_appointment, R.drawable.icon_booked, MyBookingAndAppointmentActivity.class));
		}
		
		if(Settings.iwantto_show_home_service == 1) {
			iwtArray.add(new IwtActivity(R.string.request_for_service, R.drawable.w8_home_service, RequestForHomeServiceActivity.class));
		}
		
		if(Settings.iwantto_show_application_form == 1) {
			iwtArray.add(new IwtActivity(R.string.submit_application_form, R.drawable.w8_form, ApplicationFormActivity.class));
		}
		
		if(Settings.iwantto_show_book_facility == 1) {
			iwtArray.add(new IwtActivity(R.string.book_facility, R.drawable.icon_facility_booking, BookFacilityActivity.class));
		}
		
		if(Settings.iwantto_show_smart_lock == 1) {
			iwtArray.add(new IwtActivity(R.string.smart_lock, R.drawable.w8_smartlock, SmartLockActivity.class));
		}
		if(Settings.iwantto_show_access_card == 1) {
			iwtArray.add(new IwtActivity(R.string.my_access_card, R.drawable.icon_lock, MyAccessCardActivity.class));
		}
		if(Settings.iwantto_show_in_out_records == 1) {
			iwtArray.add(new IwtActivity(R.string.in_out_records, R.drawable.icon_in_out, InOutRecordActivity.class));
		}
		if(Settings.iwantto_show_shared_files == 1) {
			iwtArray.add(new IwtActivity(R.string.shared_files_docs, R.drawable.w8_folder, SharedFilesActivity.class));
		}

		// Add friend is put at the top (index 0) in every package except one, where it is appended
		// instead.
		if(Settings.iwantto_show_add_friend == 1) {
			IwtActivity ia = new IwtActivity(R.string.add_friend, R.drawable.icon_addfriend, AddFriendActivity.class);
			if(ctx.getPackageName().equals("com.leaf.ewcommunity")) {
				iwtArray.add(ia);
			}
			else {
				iwtArray.add(0, ia);
			}
		}

		if(Settings.enable_stores == 1) {
			IwtActivity ia = new IwtActivity(R.string.stores, R.drawable.w8_store, StoresActivity.class);
			if(ctx.getPackageName().equals("com.leaf.ewcommunity")) {
				iwtArray.add(ia);
			}
			else {
				try {
					// Stores goes to index 1; on an empty list that index is out of range, add
					// throws, and the catch appends it. E.g. with only add friend present it lands
					// second; with nothing present it becomes the only entry.
					iwtArray.add(1, ia);
				}
				catch(Exception e) {
					iwtArray.add(ia);
				}
			}
		}

		if(Settings.iwantto_show_wallet == 1) {
			// Admins see the same wallet screen under the loyalty program title.
			iwtArray.add(new IwtActivity(F.isAdmin() ? R.string.loyalty_program : R.string.wallet, R.drawable.icon_wallet, WalletActivity.class));
		}
		
		if(Settings.iwantto_show_leaf_accounting == 1) {
			Intent it = new Intent(ctx, AccountingWebActivity.class);
			iwtArray.add(new IwtActivity(R.string.leaf_accounting, R.drawable.icon_accounting, it));
		}


		if(Settings.iwantto_show_nfc_check_in == 1) {
			iwtArray.add(new IwtActivity(R.string.nfc_check_in, R.drawable.icon_nfc, NfcCheckInV1Activity.class));
		}

		// Patrol is shown when at least one groups row has nfc_patrol_v2_enabled = 1, independent
		// of any Settings flag.
		int nfc_patrol_v2_enabled_count = F.parseIntOrZero(
				DB.getInstance(ctx).queryDBFor1Item("SELECT COUNT(*) FROM groups WHERE nfc_patrol_v2_enabled = 1")
		);
		if(nfc_patrol_v2_enabled_count > 0) {
			iwtArray.add(new IwtActivity(R.string.patrol, R.drawable.icon_nfc, NfcPatrolV2Activity.class));
		}

		if(Settings.iwantto_show_id_card == 1) {
			iwtArray.add(new IwtActivity(R.string.id_card, R.drawable.icon_leaf_id_card, LeafIDCardActivity.class));
		}
		
		if(Settings.iwantto_show_scanner == 1) {
			// Opens the same activity as the ID card entry, but with the scanner tab asked for
			// through the defaulttab extra.
			Intent theIntent = new Intent(ctx, LeafIDCardActivity.class);
			theIntent.putExtra("defaulttab", "scanner");
			theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			iwtArray.add(new IwtActivity(R.string.scanner, R.drawable.icon_scanner, theIntent));
		}

		// Shown only for these two user ids.
		if(Settings.userid == 3 || Settings.userid == 2) {
			iwtArray.add(new IwtActivity("Smart Lock Admin", R.drawable.icon_smartlock, SmartLockAdminActivity.class));
		}
		
		if(iwtWebviewItemArray.size() > 0) {
			for(IwanttoWebviewItem webviewItem : iwtWebviewItemArray) {
				// Web-view items without any title are left out of the menu.
				if(webviewItem.titles.size() == 0) continue;
				IwtActivity ia = new IwtActivity(webviewItem.getTitle(ctx), webviewItem.icon_url, new Runnable() {
					@Override
					public void run() {
						webviewItem.runAction(ctx);
					}
				});
				try {
					// Each item goes at the index getAddIndex returns for the current size; if add
					// cannot take that index it throws and the item is appended.
					iwtArray.add(webviewItem.getAddIndex(iwtArray.size()), ia);
				}
				catch(Exception e) {
					iwtArray.add(ia);
				}
			}
		}

		int pad0 = LeafUI.convertDpToPx(ctx, 0);
		
		for(int i = 0; i < iwtArray.size(); i++) {
			final IwtActivity iwt = iwtArray.get(i);
			// Entries added as null are skipped rather than drawn.
			if(iwt != null) {
				TextAndThumbnailView view = new TextAndThumbnailView(ctx, mainContent);
				// A resource icon takes priority; otherwise a non-empty icon URL is shown with a
				// local File under IWANTTO_FOLDER_PATH named from that URL, and an entry with
				// neither gets no icon.
				if(iwt.imageResId > 0) {
					view.getLeftImageView().setupResourcePhoto(iwt.imageResId);						
				}
				else if(iwt.iconUrl != null && iwt.iconUrl.length() > 0) {
					String iconPath = F.IWANTTO_FOLDER_PATH + F.getFilenameFromPath(iwt.iconUrl);
					view.getLeftImageView().setupUrlPhoto_LocalOnly(iwt.iconUrl, 0, new File(iconPath));
				}
				// pad0 clears the icon's padding on all four sides.
				view.getLeftImageView().setPadding(pad0, pad0, pad0, pad0);
				view.setCenterText(iwt.title);
				// Entries built with a runnable have no intent, so the runnable must be checked
				// first.
				if(iwt.run != null) {
					view.setOnClickListener(new View.OnClickListener() {				
						public void onClick(View v) {
							iwt.run.run();
						}
					});
				}
				else {
					view.setOnClickListener(new View.OnClickListener() {				
						public void onClick(View v) {
							ctx.startActivity(iwt.theintent);
						}
					});				
				}
				mainContent.addView(view.toView());
			}
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// On later resumes setupPage runs again; thanks to the key check it redraws nothing unless
		// settings or web-view items changed.
		if(this.resumeCount > 1) {
			this.setupPage();
		}
	}
	
	@Override
	public void onBackPressed() {
		if(!this.__onBackPressedBehaviors()) return;
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	protected class IwtActivity {	// Menu entry that opens an intent or runs a runnable
		/**
		 * Each constructor sets exactly one of theintent or run, and one of imageResId or iconUrl;
		 * the render loop relies on this to pick the click action and the icon.
		 */
		String title;
		int imageResId;
		String iconUrl;
		Class theclass;
		Intent theintent;
		Runnable run;
		/**
		 * Class-based constructors build their own intent to the given activity, flagged with
		 * FLAG_ACTIVITY_CLEAR_TOP so an existing instance of it is brought back instead of a new
		 * one stacked on top.
		 */
		public IwtActivity(int title, int imageResId, Class theclass) {
			this(getString(title), imageResId, theclass);
		}
		public IwtActivity(String title, int imageResId, Class theclass) {
			this.title = title;
			this.imageResId = imageResId;
			this.theclass = theclass;
			theintent = new Intent(ctx, this.theclass);
			theintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		/**
		 * Intent-based constructors use the given intent as is, adding no flags.
		 */
		public IwtActivity(int title, int imageResId, Intent theintent) {
			this.title = getString(title);
			this.imageResId = imageResId;
			this.theintent = theintent;
		}
		public IwtActivity(String title, int imageResId, Intent theintent) {
			this.title = title;
			this.imageResId = imageResId;
			this.theintent = theintent;
		}
		public IwtActivity(String title, String iconUrl, Intent theintent) {
			this.title = title;
			this.iconUrl = iconUrl;
			this.theintent = theintent;
		}
		public IwtActivity(String title, String iconUrl, Runnable run) {
			this.title = title;
			this.iconUrl = iconUrl;
			this.run = run;
		}
		public IwtActivity(int title, int imageResId, Runnable run) {
			this.title = getString(title);
			this.imageResId = imageResId;
			this.run = run;
		}
		public IwtActivity(String title, int imageResId, Runnable run) {
			this.title = title;
			this.imageResId = imageResId;
			this.run = run;
		}
	}
}
