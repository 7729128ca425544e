/*
 * Lists bookable facilities fetched from the server, shows one facility's details, and walks the
 * user through picking a date, loading that day's opening hours and submitting a booking. Control
 * runs from setupPage (profile check, list fetch) to a list tap in showSingleFacility, which sets
 * currentFacilityObj. The date picker then validates and stores mYear/mMonth/mDay and calls
 * checkAvail, which fills openingArray and the slot settings. The book button (bookBtnClicked,
 * possibly after a name/IC prompt) opens showBookDialog, whose spinners fill the
 * starthour/startminute/endhour/endminute lists that validateBookingFormAndGetApiPostParams turns
 * into request parameters. updatePaymentTotal debounces price refreshes and asks the server for
 * the final amount before the dialog's book button is shown for paid facilities. The dialog reads
 * openingArray, so availability must have loaded for the current facility before it opens.
 */
package com.leaf.app.iwantto.facility;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.guna.libmultispinner.MultiSelectionSpinner;
import com.leaf.app.adapter.BigPhotoViewHolderItem;
import com.leaf.app.adapter.FacilityItemArrayAdapter;
import com.leaf.app.database.DB;
import com.leaf.app.iwantto.MyBookingAndAppointmentActivity;
import com.leaf.app.obj.FacilityItem;
import com.leaf.app.obj.FacilityOpeningHours;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.RightSideMenuItem;
import com.leaf.app.settings.PersonalInfoActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.RightSideMenu;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.EditTextFormItem;
import com.leaf.common.view.MyListView;
import com.leaf.common.view.MyScrollView;
import com.thebnich.floatinghintedittext.FloatingHintEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookFacilityActivity extends LeafActivity {

	/**
	 * Every facility from the last list fetch. selectGroup derives group ids from it, and list
	 * taps index into it by adapter position.
	 */
	private ArrayList<FacilityItem> facilityItemList;
	private FacilityItemArrayAdapter facilityItemArrayAdapter;
	private MyListView facilityListView;
	/**
	 * Facility in the detail view, or null while the list is showing (onBackPressed clears it).
	 * checkAvail responses compare its itemid against the requested one and are dropped when it
	 * has changed or become null.
	 */
	private FacilityItem currentFacilityObj;
	/**
	 * openingArray holds every range or slot for the chosen date, as loaded by checkAvail.
	 * openingArrayAvailable keeps only entries whose quantity_available is not 0. The single-slot
	 * spinner indexes into the second list because its options skip the same unavailable entries.
	 */
	private ArrayList<FacilityOpeningHours> openingArray, openingArrayAvailable;
	private Dialog bookDialog;
	/**
	 * Parallel lists: index i of all four describes one chosen time (hour 0-23, minute 0-59).
	 * Spinner listeners replace them and validation reads them. Validation needs the start lists
	 * to be non-empty and equal in length.
	 */
	private ArrayList<Integer> starthour, endhour, startminute, endminute;
	private int _currentGroupId=0;  //0 for All groups
	private int thisYear, thisMonth, thisDay; //this day (to compare with the coming day)
	private int mYear, mMonth, mDay; //this is the day for the coming dialog box
	/**
	 * Filled by the name/IC prompt. They are sent with a booking only when both are non-empty, and
	 * saved to settings after a successful booking.
	 */
	private String latestLegalName, latestIcNumber;
	private Dialog promptNameIcDialog; 
	/**
	 * Set from checkAvail's response; 1 switches the dialog to slot spinners and makes the request
	 * carry end times and is_book_by_slot=1.
	 */
	private int is_book_by_slot=0;
	/**
	 * 1 selects the plain single spinner. Any other value uses the multi-selection spinner, and
	 * values of 1 or more cap how many slots may be checked. For example, 3 allows three slots,
	 * while 0 never triggers the count check.
	 */
	private int max_slot_selection=1;
	/**
	 * Spacing in minutes between generated start/end options; 15 until checkAvail reads
	 * minute_per_step from the server.
	 */
	private int minutePerStep = 15;
	/**
	 * True while the incomplete-profile prompt is pending; onResume reruns setupPage while it is
	 * set, so returning from the profile screen retries the check.
	 */
	private boolean waitingResume=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_facilitybooking);
		
		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(R.string.book_facility, getString(R.string.all_groups));
		int myGroupId = this.getIntent().getIntExtra("groupid", 0); //group id from intent, 0 if none

		//USE DELAY SETUP PAGES SO THAT CAN SEE SOME ANIMATION UPON VIEWING
		setCurrentGroupId(myGroupId);
		__delaySetupPage();
		
		//setup shortcut
		if (!LeafAppSDKManager.getIsSdkMode()) {
			// FLAG_ACTIVITY_REORDER_TO_FRONT makes the shortcut bring an existing instance of this
			// activity forward rather than stacking a new one.
			final Intent intent1 = new Intent(ctx, BookFacilityActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			F.createDynamicShortcut(ctx, intent1, getString(R.string.book_facility), R.drawable.icon_facility_booking);
		}
		
	}

	/**
	 * Stores the group, updates the subtitle with the group name (or the all-groups label for 0),
	 * and passes the id to the adapter. Before the list has loaded the adapter is null, so only
	 * the field is set, and processFacilitiesJson hands it over when it builds the adapter.
	 */
	private void setCurrentGroupId(int id){
		_currentGroupId = id;
		if (id==0) __updateWindowSubtitle(getString(R.string.all_groups));
		else __updateWindowSubtitle(DB.getGroupName(ctx, _currentGroupId));
		if (facilityItemArrayAdapter!=null) facilityItemArrayAdapter.setCurrentGroupId(id);
	}
	
	//return true if any group found (popup select group dialog if requested)
	private boolean selectGroup(boolean popup){
		//IF NOT MORE THAN 1 GROUP, JUST USE IT
		
		if (facilityItemList.size()>0){
			//get distinct ids
			ArrayList<Integer> idList = new ArrayList<Integer>();
			// Collects each distinct groupid once, in first-seen order; facilities in groups 3, 5,
			// 3 give [3, 5].
			for (int i=0; i<facilityItemList.size(); i++){
				FacilityItem obj = facilityItemList.get(i);
				if (!idList.contains(obj.groupid)) idList.add(obj.groupid);
			}
			if (idList.size()>0){
				//auto pick first group id if not more than 1 group
				if(getString(R.string.appspecific_welcome_activity_using_grid).equals("0") && idList.size()==1) setCurrentGroupId(idList.get(0));
				// The callback only switches when the picked gid differs from the current one, so
				// choosing the same group again does nothing.
				if (popup) UI.showSelectGroupDialog(ctx, _currentGroupId, idList, false, true, null, true, false, new UI.GroupChangedListener(){

					@Override
					public void newGroupId(int gid) {
						if (gid!=_currentGroupId) setCurrentGroupId(gid);
					}});
				// Returns true whenever any group exists, whether or not the picker was shown;
				// setupPage uses this to decide whether to add the select-group menu item.
				return true;
			}
		}
		// Reached only for an empty facility list, so no group menu item or header click is
		// installed.
		return false;
	}
	
	@Override
	protected void setupPage() {
		// Outside SDK mode, booking needs name, phone number and legal name. If any of them is
		// empty, the user can edit the profile or cancel, and cancelling finishes this screen.
		if (!LeafAppSDKManager.getIsSdkMode()){
			if (Settings.name.length()==0 || Settings.phonenumber.length()==0 || Settings.legalname.length()==0){
				waitingResume=true;
				LeafUI.showPrompt(ctx, R.string.edit_profile, R.string.need_userinfo_facilitybooking, R.string.edit, R.string.cancel, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface arg0, int arg1) {
						Intent i = new Intent(ctx, PersonalInfoActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(i);
					}}, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}});
				// Returns before the list fetch and any listeners are set up, so nothing loads
				// until the profile check passes on a later setupPage run.
				return;
			}
		}
		// Cleared once the check passes so later resumes do not rebuild the page again.
		waitingResume=false;
		facilityListView = (MyListView) findViewById(R.id.facilityLV);
		
		// Without parameters this endpoint returns the facility list; checkAvail posts to the same
		// endpoint with itemid and date to get one day's schedule.
		API.postAsyncWithRetryButton(ctx, "iwantto/get-facilities.php", null, new API.APIResponseHandler() {
			public void processResponse(API.APIResponse ar) {
				// The handler touches views and string resources, so it stops when ctx is null.
				if (ctx==null) return;
				
				if (ar.ok()) {
					facilityItemList = FacilityItem.fromJsonArray(ar.array);
					if (selectGroup(false)){  //don't popup select group, just pick first group first
						//SHOW THE SELECT GROUP ICON
						rightmenu.addItem(new RightSideMenuItem(getString(R.string.select_group), R.drawable.icon_change_group, new View.OnClickListener(){
							public void onClick(View arg0) {
								selectGroup(true);
								rightmenu.hide();
							}}));
						rightmenu.updateMenu();
						__setupHeaderClickable(new View.OnClickListener(){
							public void onClick(View arg0) {
								selectGroup(true);
						}});
					}
					// Runs after selectGroup so the adapter is created with the group id that may
					// have just been picked automatically.
					processFacilitiesJson();
				}
			}
		});
		
		findViewById(R.id.datetv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Also relies on currentFacilityObj being set, which is true while the detail view
				// (where this date row lives) is showing. Disabled booking makes the tap a no-op.
				if (currentFacilityObj.is_booking_enabled==0) return;
				
				// A facility with its own booking URL skips the whole in-app flow and opens that
				// page instead of the date picker.
				if (currentFacilityObj.custom_booking_url!=null && currentFacilityObj.custom_booking_url.length()>0){
					String url = currentFacilityObj.custom_booking_url;
					F.openURLWithInternalBrowser(ctx, url);
				}
				else {
					// The picker opens on the last chosen date; mDateSetListener performs all
					// range checks after a pick.
					Calendar mCal = Calendar.getInstance();
					mCal.set(mYear, mMonth, mDay);
					LeafUI.selectDateDialog(ctx, mCal, mDateSetListener);
				}
			}});
		
		// Opens the name/IC prompt or the booking dialog; see bookBtnClicked.
		findViewById(R.id.bookbtn).setOnClickListener(bookBtnClicked);
		
		// Both the chosen date (mYear/mMonth/mDay) and the reference today
		// (thisYear/thisMonth/thisDay) start as the current date. Months are zero-based, as
		// Calendar returns them.
		Calendar mCal = Calendar.getInstance();
		mYear = mCal.get(Calendar.YEAR);
		mMonth = mCal.get(Calendar.MONTH);
		mDay = mCal.get(Calendar.DATE);
		thisYear = mCal.get(Calendar.YEAR);thisMonth = mCal.get(Calendar.MONTH);thisDay = mCal.get(Calendar.DATE);
		
		//SHOW PLUS BTN FOR RIGHT MENU, CAN ADD SHORTCUT AND OTHER ACTIONS
		__setupTopImageButton(1, R.drawable.extra_button, new View.OnClickListener(){
			public void onClick(View arg0) {
				rightmenu.toggle();
			}});
		// Created synchronously here, before the list response arrives, so the asynchronous
		// callback can append the select-group item to an existing menu.
		rightmenu = new RightSideMenu(1, ctx);
		// The create-shortcut item is only offered outside SDK mode, matching the dynamic shortcut
		// in onCreate.
		if (!LeafAppSDKManager.getIsSdkMode()) rightmenu.addItem(new RightSideMenuItem(getString(R.string.create_shortcut), R.drawable.icon_shortcut, new View.OnClickListener(){
			public void onClick(View arg0) {
				Intent intent = new Intent(ctx, BookFacilityActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				LeafUtility.createShortcut(ctx, intent, getString(R.string.book_facility), R.drawable.icon_facility_booking);
				rightmenu.hide(false);
			}
		}));
		rightmenu.addItem(new RightSideMenuItem(getString(R.string.my_booking_and_appointment), R.drawable.icon_calendar, new View.OnClickListener(){
			public void onClick(View arg0) {
				F.openActivity(ctx, MyBookingAndAppointmentActivity.class);
				rightmenu.hide(false);
			}
		}));
		// Rebuilds the menu after items are added; the list callback calls it again after
		// appending its item.
		rightmenu.updateMenu();
	}
	
	/**
	 * Builds a fresh dialog on every call, in one of two modes. Slot mode (is_book_by_slot==1)
	 * offers openingArray entries directly. Time-range mode generates start times every
	 * minutePerStep minutes and either asks for an end time or derives it from session_mins. Each
	 * mode fills the start/end hour and minute lists and triggers a price update.
	 */
	private void showBookDialog(){
		bookDialog = new Dialog(ctx);
		bookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bookDialog.setCanceledOnTouchOutside(false);
		bookDialog.setCancelable(true);
		bookDialog.setContentView(R.layout.dialog_facility_selecttime);
		bookDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		if (is_book_by_slot==1){
			if (openingArray.size()>0){
				ArrayList<String> opts = new ArrayList<String>();
				int numAvail=0;
				for (int i=0; i<openingArray.size(); i++){
					FacilityOpeningHours obj = openingArray.get(i);
					// With single selection, unavailable slots are left out so option positions
					// match openingArrayAvailable. With multi selection they stay in, marked, so
					// positions match openingArray.
					if (max_slot_selection==1 && obj.quantity_available==0) continue;
					String txt = String.format(getString(R.string.time_x_to_y), obj.getOpeningNiceTime(), obj.getClosingNiceTime());
					// Marker prefix for a full slot; such entries are not counted in numAvail.
					if (obj.quantity_available==0) txt = "\uD83D\uDEAB "+txt;
					else numAvail++;
					opts.add(txt);
				}
				// With nothing bookable, the not-yet-shown dialog is dismissed and a fully-booked
				// message names the selected date.
				if (numAvail==0){
					bookDialog.dismiss();
					UI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.x_fully_booked, getBookingNiceDateWithDay()), null);
					return;
				}
				
				Spinner spinner = (Spinner) bookDialog.findViewById(R.id.startspinner);
				MultiSelectionSpinner multispinner = (MultiSelectionSpinner) bookDialog.findViewById(R.id.startspinnerMultiSelection);
				if (max_slot_selection!=1){
					multispinner.setVisibility(View.VISIBLE);
					spinner.setVisibility(View.GONE);
					
					// Index of the first slot with quantity left, used as the initial check;
					// quantities [0, 0, 2] give 2. It stays 0 if none has quantity, but numAvail>0
					// already rules that out here.
					int pickFirst = 0;
					for (int i=0; i<openingArray.size(); i++){
						FacilityOpeningHours obj = openingArray.get(i);
						if (obj.quantity_available>0){
							pickFirst = i;
							break;
						}
					}
					
					multispinner.setItems(opts);
					multispinner.setListener(new MultiSelectionSpinner.OnMultipleItemsSelectedListener(){
						@Override
						public void selectedIndices(MultiSelectionSpinner spinner,
								final List<Integer> indices) {
							// The lists are rebuilt from the full current selection on every
							// callback, so they always mirror the checked items; an empty
							// selection leaves them empty and validation then asks for a start
							// time.
							starthour = new ArrayList<Integer>();
							startminute = new ArrayList<Integer>();
							endhour = new ArrayList<Integer>();
							endminute = new ArrayList<Integer>();
		
							//indices size is 0 if not selected
							if (indices==null || indices.size()<=0){
								F.log("must select at least 1 item");
							}
							else {
								for (int i=0; i<indices.size(); i++){
									int index = indices.get(i);
									if (index>=openingArray.size()) return;
									Date timestart = openingArray.get(index).getOpeningDate();
									Date timeend = openingArray.get(index).getClosingDate();
									F.log("book_by_slot: (multi) selected timestart="+timestart+" ; timeend="+timeend);
					
									// Only hour and minute are taken from the slot; the date sent
									// with the booking comes from mYear/mMonth/mDay.
									Calendar bookcal = Calendar.getInstance();
									bookcal.setTime(timestart);
									starthour.add(bookcal.get(Calendar.HOUR_OF_DAY));
									startminute.add(bookcal.get(Calendar.MINUTE));
									
									bookcal.setTime(timeend);
									endhour.add(bookcal.get(Calendar.HOUR_OF_DAY));
									endminute.add(bookcal.get(Calendar.MINUTE));
								}
							}
							// Debounced, so several quick checkbox changes produce one price
							// request.
							updatePaymentTotal(true);
						}
						
						@Override
						public void selectedStrings(MultiSelectionSpinner spinner,
								List<String> strings) {
							//do nothing
							
						}
						
						@Override
						public void justSelectedIndex(MultiSelectionSpinner spinner, int index) {
							// Enforces the slot rules after each check. A full slot is unchecked
							// with a toast. A slot that disallows multiple choice becomes the only
							// selection and closes the picker. Otherwise, previously checked
							// single-choice slots are unchecked and the count cap is applied.
							F.log("justSelectedIndex "+index);
							if (index>=openingArray.size()) return;
							if (openingArray.get(index).quantity_available==0){  //not available
								spinner.modifyCheckBoxAt(index, false);
								F.toast(ctx, R.string.not_available);
								return;
							}
							
							//check if allow multiple selection
							if (!openingArray.get(index).allow_multiple_choice){
								// setSelection with just this index, followed by dismissDialog,
								// books a single-choice slot on its own.
								spinner.setSelection(index);
								spinner.dismissDialog();
								return;
							}
							//now need to uncheck the checked ones where it doesnt allow multiple choice
							List<Integer> selectedIndexIds = spinner.getSelectedIndices();
							// With slots A and C allowing multiple choice and B not, checking C
							// while A and B are checked unchecks B.
							if (selectedIndexIds.size()>1){
								for (int j=0; j<selectedIndexIds.size(); j++){
									int selectedItemId = selectedIndexIds.get(j);
									if (!openingArray.get(selectedItemId).allow_multiple_choice){
										spinner.modifyCheckBoxAt(selectedItemId, false);
									}
								}
							}
							
							// With max_slot_selection 2 and two slots checked, checking a third
							// immediately unchecks it and shows the limit toast.
							if (max_slot_selection>=1){
								List<Integer> selectedItemIds = spinner.getSelectedIndices();
								if (selectedItemIds.size()>max_slot_selection){
									spinner.modifyCheckBoxAt(index, false);
									F.toast(ctx, R.string.exceed_max_booking_session);
								}
							}
						}
						@Override
						public void justDeselectedIndex(
								MultiSelectionSpinner spinner, int index) {
							F.log("justDeselectedIndex "+index);
						}
					});
					// Pre-checks the first available slot so the dialog opens with a valid
					// selection.
					multispinner.setSelection(pickFirst);
				}
				else {
					spinner.setVisibility(View.VISIBLE);
					multispinner.setVisibility(View.GONE);
					ArrayAdapter<String> arr = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_dropdown_item, opts); 
					spinner.setAdapter(arr);
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
							// arg2 indexes openingArrayAvailable because the single-mode options
							// were built with the same filter.
							int index = arg2;
							if (index>=openingArrayAvailable.size()) return;
							Date timestart = openingArrayAvailable.get(index).getOpeningDate();
							Date timeend = openingArrayAvailable.get(index).getClosingDate();
							F.log("book_by_slot: selected timestart="+timestart+" ; timeend="+timeend);
			
							Calendar bookcal = Calendar.getInstance();
							bookcal.setTime(timestart);
							// Each list is replaced with a single entry for the chosen slot,
							// dropping any earlier selection.
							starthour = new ArrayList<Integer>(); starthour.add(bookcal.get(Calendar.HOUR_OF_DAY));
							startminute = new ArrayList<Integer>(); startminute.add(bookcal.get(Calendar.MINUTE));
							
							bookcal.setTime(timeend);
							endhour = new ArrayList<Integer>(); endhour.add(bookcal.get(Calendar.HOUR_OF_DAY));
							endminute = new ArrayList<Integer>(); endminute.add(bookcal.get(Calendar.MINUTE));
		
							updatePaymentTotal(true);
						}
						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}});
				}
				
			}
		}
		else {
			// Keys are SQL datetimes used to rebuild the chosen time; values are the display
			// labels shown in the spinner.
			final LinkedHashMap<String,String> start_selection = getStartTimeDropdownOptions(false);
			// No option can be offered (facility closed, or every step outside the allowed
			// hours-ahead window), so the dialog is dropped before it is shown.
			if (start_selection==null || start_selection.size()==0){
				bookDialog.dismiss();
				LeafUI.showMessageBox(ctx, R.string.sorry, R.string.facility_closed_or_not_in_range, null);
				return;
			}
			final Spinner endspinner = (Spinner) bookDialog.findViewById(R.id.endspinner);
			Spinner startspinner = (Spinner) bookDialog.findViewById(R.id.startspinner);
			// The adapter shows the values in insertion order. Because LinkedHashMap keeps keys in
			// the same order, position arg2 maps back to its key below.
			ArrayAdapter<String> startTimeAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_dropdown_item, start_selection.values().toArray(new String[0])); 
			startspinner.setAdapter(startTimeAdapter);
			startspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// Converts the picked position back into the SQL datetime key and then into a
					// Date.
					String startTime = (String) start_selection.keySet().toArray()[arg2];
					Date timestart = LeafUtility.convertSqlDateTimeToDate(startTime);
					F.log("selected = "+startTime+" ; timestart="+timestart);
	
					// Shown once a start exists; updatePaymentTotal may hide it again while a paid
					// facility's final amount loads.
					bookDialog.findViewById(R.id.bookbtn).setVisibility(View.VISIBLE);

					Calendar bookcal = Calendar.getInstance();
					bookcal.setTime(timestart);
					starthour = new ArrayList<Integer>(); starthour.add(bookcal.get(Calendar.HOUR_OF_DAY));
					startminute = new ArrayList<Integer>(); startminute.add(bookcal.get(Calendar.MINUTE));
					
					//if this facility has no fixed session_mins, let user pick the end time
					if (currentFacilityObj.session_mins==0){
						bookDialog.findViewById(R.id.endtv).setVisibility(View.VISIBLE);
						bookDialog.findViewById(R.id.endspinner).setVisibility(View.VISIBLE);
						
						// End options are rebuilt on each start change and contain only times
						// strictly after the new start.
						final LinkedHashMap<String,String> end_selection = getEndTimeDropdownOptions(timestart);
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_dropdown_item, end_selection.values().toArray(new String[0])); 
						endspinner.setAdapter(adapter);
						endspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
								// Same position-to-key lookup as for the start spinner.
								String endTime = (String) end_selection.keySet().toArray()[arg2];
								Date timeend = LeafUtility.convertSqlDateTimeToDate(endTime);
					
								Calendar bookcal = Calendar.getInstance();
								bookcal.setTime(timeend);
								endhour = new ArrayList<Integer>(); endhour.add(bookcal.get(Calendar.HOUR_OF_DAY));
								endminute = new ArrayList<Integer>(); endminute.add(bookcal.get(Calendar.MINUTE));
	
								updatePaymentTotal(true);
							}
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}});
					}
					else {
						// A fixed session length means the end is computed rather than picked;
						// only the start is sent for this case.
						bookDialog.findViewById(R.id.endtvlabel).setVisibility(View.VISIBLE);
						bookDialog.findViewById(R.id.endtv2).setVisibility(View.VISIBLE);
						
						// Example: a 90-minute session starting 23:00 on the chosen day ends 00:30
						// the next day, so the date strings differ and the label includes the end
						// date.
						bookcal.set(mYear, mMonth, mDay);  //change to selected date (coz bookcal is only set with time)
						String str_date = LeafUtility.dateformatter_nicedate.format(bookcal.getTime());
						bookcal.add(Calendar.MINUTE, currentFacilityObj.session_mins);
						String str_date2 = LeafUtility.dateformatter_nicedate.format(bookcal.getTime());
						String str_time2 = LeafUtility.dateformatter_nicetime.format(bookcal.getTime());
						if (!str_date2.equals(str_date)){  //show the date too if the session ends on another day
							str_time2 = str_date2+" "+str_time2;
						}
						((TextView)bookDialog.findViewById(R.id.endtv2)).setText(str_time2);
						
						updatePaymentTotal(true);
					}
	
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}});
			
		}//end is not book_by_slot
				
		
		// The optional title field appears only when the facility requests it; validation adds it
		// to the request under the same condition.
		FloatingHintEditText title = (FloatingHintEditText) bookDialog.findViewById(R.id.titleET);
		title.setHint(getString(R.string.title)+" / "+getString(R.string.agenda)+" "+getString(R.string.optional));
		if (!currentFacilityObj.request_title) title.setVisibility(View.GONE);
		
		// One number row serves both modes: quantity for type 3 facilities, guest count otherwise.
		View numberrl = bookDialog.findViewById(R.id.numberRL);
		numberrl.setVisibility(View.VISIBLE);
		final EditText numberet = (EditText) bookDialog.findViewById(R.id.numberET);
		final TextView numberDesc = (TextView)numberrl.findViewById(R.id.desctv);
		// Every edit, including the buttons' setText calls, reprices through the debounced update.
		numberet.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
				updatePaymentTotal(true);
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}});
		// Quantity mode starts at 1 and shows the maximum; validation requires
		// 1..max_book_quantity.
		if (currentFacilityObj.type==3){  //quantity
			numberet.setHint(R.string.enter_quantity);
			numberet.setText("1");
			numberDesc.setVisibility(View.VISIBLE);
			numberDesc.setText(getString(R.string.max_x, ""+currentFacilityObj.max_book_quantity));
		}
		else if (currentFacilityObj.maxguest==-1){
			numberrl.setVisibility(View.GONE);
		}
		else {
			// Guests start at 0; the maximum hint is shown only for a positive maxguest, and 0
			// leaves the count unlimited.
			numberet.setHint(R.string.number_of_guest);
			numberet.setText("0");
			if (currentFacilityObj.maxguest>0){
				numberDesc.setVisibility(View.VISIBLE);
				numberDesc.setText(getString(R.string.max_x, ""+currentFacilityObj.maxguest));
			}
		}
		
		// Plus stops at the limit: with max_book_quantity 3 and the field at 3, the tap is
		// ignored.
		bookDialog.findViewById(R.id.plusbtn).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				int num = LeafUtility.parseIntOrZero(numberet.getText().toString());
				num++;
				if (currentFacilityObj.type==3){
					if (num>currentFacilityObj.max_book_quantity) return;
				}
				else {
					if (currentFacilityObj.maxguest>0) if (num>currentFacilityObj.maxguest) return;
				}
				numberet.setText(""+num);
			}
		});
		// Minus never goes below 0, and never below 1 in quantity mode.
		bookDialog.findViewById(R.id.minusbtn).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				int num = LeafUtility.parseIntOrZero(numberet.getText().toString());
				num--;
				if (num<0) return;
				if (currentFacilityObj.type==3){
					if (num<1) return;  //min quantity is 1
				}
				numberet.setText(""+num);
			}
		});
		
		// Initial price pass for the opened dialog; spinner listeners request another when their
		// first selection fires, and the debounce collapses them.
		updatePaymentTotal(true);
		
		bookDialog.findViewById(R.id.bookbtn).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// After a failed price request the book button reads retry, and a tap reruns the
				// price update instead of booking.
				if (((Button)v).getText().equals(getString(R.string.retry))){
					updatePaymentTotal(true);
					return;
				}
				
				// A null result means the form is not complete, and booking stops here.
				String apipostparams = validateBookingFormAndGetApiPostParams();
				if (apipostparams==null) return;

				
				// Hiding the button while the request runs stops a second tap from sending another
				// booking.
				bookDialog.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
				bookDialog.findViewById(R.id.bookbtn).setVisibility(View.GONE);
				API.postAsync(ctx, "iwantto/book-facility.php", apipostparams, new API.APIResponseHandler() {
					public void processResponse(API.APIResponse ar) {
						if (ctx==null) return;

						bookDialog.findViewById(R.id.progressBar1).setVisibility(View.GONE);
						bookDialog.findViewById(R.id.bookbtn).setVisibility(View.VISIBLE);
						
						if (ar.ok()) {
							// Name and IC entered in the prompt are only persisted once the
							// booking succeeds.
							if (latestLegalName!=null && latestLegalName.length()>0) DB.saveMySettings(ctx, "legalname", latestLegalName, true);
							if (latestIcNumber!=null && latestIcNumber.length()>0) DB.saveMySettings(ctx, "ic", latestIcNumber, true);
							bookDialog.dismiss();
							
							try {
								// A response without bookingid raises JSONException, handled below
								// by reloading the day's availability.
								final int newbookingid = ar.obj.getInt("bookingid");
								final Runnable goToActivity = new Runnable(){
									@Override
									public void run() {
										Intent i = new Intent(ctx, ViewFacilityBookingActivity.class);
										i.putExtra("bookingid", newbookingid);
										ctx.startActivity(i);
										finish();
									}};
								
								// The success message is shown first unless the facility charges a
								// fee or deposit and expects immediate payment. For example, a fee
								// of 10 with immediate payment goes straight to the booking view,
								// while a fee of 0 shows the message first.
								if (!(currentFacilityObj.fee>0 || currentFacilityObj.deposit>0) || !currentFacilityObj.is_pay_immediately){  //no immediate payment, show success message first
									LeafUI.showMessageBox(ctx, R.string.success, R.string.book_success_check_history, new DialogInterface.OnClickListener(){
										public void onClick(DialogInterface arg0, int arg1) {
											goToActivity.run();
										}});
									
								}
								else {
									goToActivity.run();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								checkAvail();
							}
						}
						else {
							// Status 2 means full. An eqp_name in the response names the specific
							// item that is taken; otherwise the facility name is used.
							if (ar.statusCode(2)){  //full
								if (ar.obj!=null){
									String eqpname = ar.obj.optString("eqp_name");
									if (eqpname.length()>0){
										LeafUI.showMessageBox(ctx, getString(R.string.sorry), String.format(getString(R.string.x_alrd_booked), eqpname), null);
										return;
									}
								}
								LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.x_fully_booked, currentFacilityObj.eqpname), null);
							}
							else if (ar.statusCode(3)){  //closed
								LeafUI.showMessageBox(ctx, R.string.sorry, R.string.facility_closed, null);
							}
							else if (ar.statusCode(-2)){  //closed or not in range
								LeafUI.showMessageBox(ctx, R.string.sorry, R.string.facility_closed_or_not_in_range, null);
							}
							else if (ar.statusCode(4)){  //already booked this time
								LeafUI.showMessageBox(ctx, R.string.sorry, R.string.alrd_booked_facility_this_time, null);
							}
							else if (ar.statusCode(5)){  //exceed max booking session
								LeafUI.showMessageBox(ctx, R.string.sorry, R.string.exceed_max_booking_session, null);
							}
							else if (ar.statusCode(6)){  //management fee not paid
								LeafUI.showMessageBox(ctx, R.string.sorry, R.string.book_failed_no_pay_management_fee, null);
							}
							else if (ar.statusCode(7)){
								if (ar.obj!=null){
									int remainingQty = ar.obj.optInt("available_quantity", -1);
									if (remainingQty!=-1) {
										LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.max_avail_qty_exceeded)+"\n\n"+getString(R.string.quantity_avail_for_this_time_x, ""+remainingQty), null);
										return;
									}
								}
								LeafUI.showMessageBox(ctx, R.string.sorry, R.string.max_avail_qty_exceeded, null);
							}
							else if (ar.statusCode(8)){
								ar.popupError(ctx);
							}
							else if (ar.statusCode(9)){  //past time
								LeafUI.showMessageBox(ctx, R.string.sorry, R.string.passed_date, null);
							}
							else {
								ar.popupError(ctx);
							}
						}
					}
				});
				
			}});
		
		// Shown last so all listeners and initial values are in place before the user sees it.
		bookDialog.show();
	}
	
	//return null if error, with message boxes popup
	private String validateBookingFormAndGetApiPostParams(){
		// Defaults mean a non-quantity facility always sends bookquantity=1 and a quantity
		// facility sends guest=0.
		int bookguest = 0, bookquantity = 1;
		if (currentFacilityObj.type==3){
			// An empty or non-numeric field parses to -1, which fails the 1..max check.
			bookquantity = LeafUtility.parseIntOrDefault( ((EditText)bookDialog.findViewById(R.id.numberET)).getText().toString(), -1);
			if (bookquantity<1 || bookquantity>currentFacilityObj.max_book_quantity){
				LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.max_x, ""+currentFacilityObj.max_book_quantity), null);
				return null;
			}
		}
		else {
			// A positive maxguest bounds the count to 0..maxguest. Otherwise an unparsable value
			// (-1) becomes 0 below.
			bookguest = LeafUtility.parseIntOrDefault( ((EditText)bookDialog.findViewById(R.id.numberET)).getText().toString(), -1);
			if (currentFacilityObj.maxguest>0){
				if (bookguest<0 || bookguest > currentFacilityObj.maxguest){
					LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.max_ppl_exceeded, ""+currentFacilityObj.maxguest), null);
					return null;
				}
			}
			else if (currentFacilityObj.maxguest==-1) bookguest=0;
			if (bookguest==-1) bookguest=0;
		}
		// Date is sent as year-month-day with mMonth shifted to 1-12 and no padding, so mMonth 0
		// and mDay 5 give month 1, day 5.
		String params =  "itemid="+currentFacilityObj.itemid
					+"&date="+mYear+"-"+(mMonth+1)+"-"+mDay  //month is 0-11
					+"&guest="+bookguest
					+"&bookquantity="+bookquantity;
		// Start times are mandatory; lists that are missing, empty or of unequal length show the
		// required-start-time message instead.
		if (starthour!=null && startminute!=null && starthour.size()>0 && starthour.size()==startminute.size()){
			
			ArrayList<String> timestart_list = new ArrayList<String>();
			for (int i=0; i<starthour.size(); i++){
				// Each entry is hour-minute with no padding, so 9:30 gives 9-30 and 14:05 gives
				// 14-5; the entries are joined into one timestart value.
				timestart_list.add(starthour.get(i)+"-"+startminute.get(i));
			}
			params += "&timestart="+F.joinList(timestart_list);
			
			// End times are sent in slot mode or when the user picks the end; with a fixed
			// session_mins only starts are sent.
			if (is_book_by_slot==1 || currentFacilityObj.session_mins==0){  //pass the end time
				if (endhour!=null && endminute!=null && endhour.size()>0 && endhour.size()==endminute.size()){
					
					ArrayList<String> timeend_list = new ArrayList<String>();
					for (int i=0; i<endhour.size(); i++){
						timeend_list.add(endhour.get(i)+"-"+endminute.get(i));
					}
					params += "&timeend="+F.joinList(timeend_list);
					
					if (is_book_by_slot==1) params += "&is_book_by_slot=1";
				}
				else {
					return null;
				}
			}
			
		}
		else {
			LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.x_is_required, getString(R.string.select_starting_time)), null);
			return null;
		}
		// Legal name and IC are added only as a pair, URL-encoded.
		if (latestLegalName!=null && latestLegalName.length()>0 && latestIcNumber!=null && latestIcNumber.length()>0){
			params += "&user_legalname="+F.urlEncode(latestLegalName);
			params += "&user_ic="+F.urlEncode(latestIcNumber);
		}
		// The title is included, URL-encoded, only when the facility asks for one.
		if (currentFacilityObj.request_title){
			FloatingHintEditText titleet = (FloatingHintEditText)bookDialog.findViewById(R.id.titleET);
			params += "&title="+F.urlEncode(titleet.getText().toString());
		}
		return params;
	}
	
	/**
	 * Pending debounced price update, kept so the next call can cancel it.
	 */
	private Runnable runLastUpdatePaymentTotal;
	private void updatePaymentTotal(boolean inDialog){
		updatePaymentTotal(inDialog, null);
	}
	
	private void updatePaymentTotal(final boolean inDialog, final JSONObject finalPaymentJson){
		// Debounce: each call cancels the pending run and schedules a new one 300 ms later, so
		// typing 12 quickly in the number field leads to a single update.
		if (runLastUpdatePaymentTotal!=null) handler.removeCallbacks(runLastUpdatePaymentTotal);  //cancel any pending update and only run the latest
		runLastUpdatePaymentTotal = new Runnable(){
			@Override
			public void run() {
				try {
					_updatePaymentTotal(inDialog, finalPaymentJson);
				}
				catch (Exception e) { e.printStackTrace(); }
			}
		};
		handler.postDelayed(runLastUpdatePaymentTotal, 300);
	}
	
	
	/**
	 * Works in two passes. Without finalPaymentJson it shows the facility's base deposit and fee
	 * and, inside the dialog, posts the form with get_payment_amount=1. The successful reply calls
	 * updatePaymentTotal again with the reply object, and that second pass shows tax and total and
	 * re-enables the book button.
	 */
	private void _updatePaymentTotal(final boolean inDialog, JSONObject finalPaymentJson) throws JSONException{
		double fee = currentFacilityObj.fee;
		double deposit = currentFacilityObj.deposit;
		boolean needPayment = (deposit>0 || fee>0);
		
		
		// -1 marks that no server amount is known yet, which selects the request-sending pass.
		double finalPaymentAmount = -1;
		double taxAmount=-1;
		if (finalPaymentJson!=null){
			finalPaymentAmount = finalPaymentJson.getDouble("payment_amount");
			fee = finalPaymentJson.getDouble("fee_amount");
			deposit = finalPaymentJson.getDouble("deposit_amount");
			// optDouble yields NaN when tax_amount is absent; NaN>0 is false, so no tax line is
			// shown.
			taxAmount = finalPaymentJson.optDouble("tax_amount");
		}
		
		F.log("updatePaymentTotal(). inDialog = "+inDialog+" ; fee = "+fee+" ; deposit = "+deposit+"; tax = "+taxAmount+" ; finalPaymentAmount = "+finalPaymentAmount);
		// Dialog updates need a dialog; page updates (inDialog false) still proceed.
		if (inDialog && bookDialog==null) return;
		
		// Whether payment applies is judged from the facility's own fee and deposit, not from the
		// server's amounts.
		if (needPayment){
			String paymentText="";
			if (inDialog){
				// Until the final amount arrives, the progress bar replaces the book button so a
				// paid booking cannot be sent unpriced.
				if (finalPaymentAmount>=0){
					bookDialog.findViewById(R.id.progressBar1).setVisibility(View.GONE);
					bookDialog.findViewById(R.id.bookbtn).setVisibility(View.VISIBLE);
				}
				else {
					bookDialog.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
					bookDialog.findViewById(R.id.bookbtn).setVisibility(View.GONE);
				}
			}
			if (deposit>0){
				String s = currentFacilityObj.currency+F.formatPrice2DecimalPoint(deposit);
				// Only the detail page shows the unit; session is the default and gets no suffix.
				// A deposit_per of hour gives the amount formatted with the hour label through
				// x_money_per_x.
				if (!inDialog && !currentFacilityObj.deposit_per.equals("session")){  //by default it is per session
					if (currentFacilityObj.deposit_per.equals("headcount")) s = String.format(getString(R.string.x_money_per_x), s, getString(R.string.headcount));
					else if (currentFacilityObj.deposit_per.equals("quantity")) s = String.format(getString(R.string.x_money_per_x), s, getString(R.string.quantity));
					else if (currentFacilityObj.deposit_per.equals("hour")) s = String.format(getString(R.string.x_money_per_x), s, getString(R.string.hour));
					else s = String.format(getString(R.string.x_money_per_x), s, currentFacilityObj.deposit_per);
				}
				s = getString(R.string.deposit)+": "+s;
				// The base-rate tag is only shown before the server has computed actual amounts.
				if (finalPaymentJson==null && currentFacilityObj.deposit_is_base_rate==1) s+=" ("+getString(R.string.base_rate)+")";
				paymentText += s+"\n";
			}
			if (fee>0){
				String s = currentFacilityObj.currency+F.formatPrice2DecimalPoint(fee);
				if (!inDialog && !currentFacilityObj.fee_per.equals("session")){  //by default it is per session
					if (currentFacilityObj.fee_per.equals("headcount")) s = String.format(getString(R.string.x_money_per_x), s, getString(R.string.headcount));
					else if (currentFacilityObj.fee_per.equals("quantity")) s = String.format(getString(R.string.x_money_per_x), s, getString(R.string.quantity));
					else if (currentFacilityObj.fee_per.equals("hour")) s = String.format(getString(R.string.x_money_per_x), s, getString(R.string.hour));
					else s = String.format(getString(R.string.x_money_per_x), s, currentFacilityObj.fee_per);
				}
				s = getString(R.string.onetimefee)+": "+s;
				if (finalPaymentJson==null && currentFacilityObj.fee_is_base_rate==1) s+=" ("+getString(R.string.base_rate)+")";
				paymentText += s+"\n";
			}
			// A non-empty payment_info_text replaces the whole deposit/fee text built above rather
			// than adding to it.
			if (currentFacilityObj.payment_info_text.length()>0) paymentText = currentFacilityObj.payment_info_text+"\n";
			
			// The price is requested only in the dialog and only when no final amount is known
			// yet. An incomplete form sends no request.
			if (finalPaymentAmount<0 && inDialog){
				String apipostparams = validateBookingFormAndGetApiPostParams();
				if (apipostparams==null){
					bookDialog.findViewById(R.id.progressBar1).setVisibility(View.GONE);
					return;
				}
				apipostparams += "&get_payment_amount=1";
				
				
				API.postAsync(ctx, "iwantto/book-facility.php", apipostparams, new API.APIResponseHandler() {
					public void processResponse(API.APIResponse ar) {
						if (ctx==null) return;

						if (ar.ok()) {
							// Feeds the reply back through the debounced path as finalPaymentJson,
							// which runs the display pass.
							updatePaymentTotal(inDialog, ar.obj);
						}
						else {
							// The book button becomes a retry button; its click handler recognises
							// the retry text and reruns this update.
							ar.toastError(ctx);
							bookDialog.findViewById(R.id.bookbtn).setVisibility(View.VISIBLE);
							((Button)bookDialog.findViewById(R.id.bookbtn)).setText(R.string.retry);
							bookDialog.findViewById(R.id.progressBar1).setVisibility(View.GONE);
						}
					}
				});
			}
			
			// Display pass: tax line if positive, then the total, or the free label when the
			// server total is exactly 0.
			if (inDialog && finalPaymentAmount>=0){
				if (taxAmount>0){
					paymentText += (currentFacilityObj.tax_name.length()>0 ? currentFacilityObj.tax_name : getString(R.string.tax));
					paymentText += ": "+currentFacilityObj.currency+F.formatPrice2DecimalPoint(taxAmount);
					paymentText += "\n";
				}
				if (finalPaymentAmount>0){
					paymentText += "\n"+getString(R.string.total_amount_to_pay)+": "+currentFacilityObj.currency+F.formatPrice2DecimalPoint(finalPaymentAmount)+"\n";
				}
				else if (finalPaymentAmount==0){
					paymentText += getString(R.string.free)+"\n";
				}
				bookDialog.findViewById(R.id.progressBar1).setVisibility(View.GONE);
				bookDialog.findViewById(R.id.bookbtn).setVisibility(View.VISIBLE);
				((Button)bookDialog.findViewById(R.id.bookbtn)).setText(R.string.book_now);
			}
			
			TextView paymentTV;
			// The same text goes either to the dialog's payment views or to the detail page's,
			// depending on inDialog.
			if (inDialog){
				bookDialog.findViewById(R.id.paymentlabel).setVisibility(View.VISIBLE);
				paymentTV = (TextView)bookDialog.findViewById(R.id.paymenttv);
			}
			else {
				findViewById(R.id.paymentlabeltv).setVisibility(View.VISIBLE);
				paymentTV = (TextView)findViewById(R.id.paymenttv);
			}
			// trim drops the trailing newline left by the last appended line.
			paymentTV.setText(paymentText.trim());
			paymentTV.setVisibility(View.VISIBLE);
		}
		//no payment required
		else {
			// Free facilities hide the payment views, and in the dialog the book button is shown
			// at once with the book-now label.
			if (inDialog){
				bookDialog.findViewById(R.id.paymentlabel).setVisibility(View.GONE);
				bookDialog.findViewById(R.id.paymenttv).setVisibility(View.GONE);
				bookDialog.findViewById(R.id.progressBar1).setVisibility(View.GONE);
				bookDialog.findViewById(R.id.bookbtn).setVisibility(View.VISIBLE);
				((Button)bookDialog.findViewById(R.id.bookbtn)).setText(R.string.book_now);
			}
			else {
				findViewById(R.id.paymentlabeltv).setVisibility(View.GONE);
				findViewById(R.id.paymenttv).setVisibility(View.GONE);
			}
		}
	}
	
	//options keyed by sql datetime; if processOnlyEndTiming is true, the closing time of each range is included too (used for end time options)
	private LinkedHashMap<String,String> getStartTimeDropdownOptions(boolean processOnlyEndTiming){
		// Builds options for the chosen date: for each opening range, step from its start every
		// minutePerStep minutes, and keep times between now+min_hours_ahead and
		// now+max_hours_ahead. With processOnlyEndTiming the range's closing time is also
		// produced.
		LinkedHashMap<String,String> spinner_opts = new LinkedHashMap<String,String>();
		if (openingArray.size()>0){
			// mincal and maxcal are measured from the current moment; only bookcal is moved to the
			// chosen date.
			Calendar bookcal = Calendar.getInstance();
			final Calendar mincal = (Calendar) bookcal.clone();
			final Calendar maxcal = (Calendar) bookcal.clone();

			bookcal.set(mYear, mMonth, mDay);
			mincal.add(Calendar.HOUR_OF_DAY, currentFacilityObj.min_hours_ahead);
			maxcal.add(Calendar.HOUR_OF_DAY, currentFacilityObj.max_hours_ahead);
			F.log("getStartTimeDropdownOptions() initial bookcal="+LeafUtility.dateformatter_sqldatetime.format(bookcal.getTime()));
			F.log("currentFacilityObj.min_hours_ahead="+currentFacilityObj.min_hours_ahead+" ; mincal="+LeafUtility.dateformatter_sqldatetime.format(mincal.getTime()));
			F.log("currentFacilityObj.max_hours_ahead="+currentFacilityObj.max_hours_ahead+" ; maxcal="+LeafUtility.dateformatter_sqldatetime.format(maxcal.getTime()));
			
			for (int y=0; y<openingArray.size(); y++){
				FacilityOpeningHours oranObj = openingArray.get(y);
				Date timestart = oranObj.getOpeningDate();
				Date timeend = oranObj.getClosingDate();
				// Ranges whose times cannot be turned into dates are skipped.
				if (timestart==null || timeend==null) continue;
				
				//closing time is past midnight
				if (timeend.getTime() < timestart.getTime()){
					Calendar endcal = Calendar.getInstance();
					endcal.setTime(timeend);
					endcal.add(Calendar.DAY_OF_YEAR, 1);
					timeend = endcal.getTime();
				}
				
				// Keeps the chosen date and takes the range's local start hour and minute, with
				// seconds and milliseconds zeroed so keys land on whole minutes.
				bookcal.set(Calendar.HOUR_OF_DAY, timestart.getHours());
				bookcal.set(Calendar.MINUTE, timestart.getMinutes());  //don't get seconds, coz 0:00:30 not pickable for dropdowns
				bookcal.set(Calendar.SECOND, 0);
				bookcal.set(Calendar.MILLISECOND, 0);
				F.log("bookcal (remove time part) ="+LeafUtility.dateformatter_sqldatetime.format(bookcal.getTime()));
				
				// Steps equal (end - session - start) / step. For 09:00-12:00 with a 15-minute
				// step, a 60-minute session gives 120/15 = 8, and the +1 below makes 9 starts from
				// 09:00 to 11:00. Session 0 gives 180/15 = 12 starts, 09:00 to 11:45, and 13 when
				// processOnlyEndTiming adds 12:00.
				int numOfSteps = (int) ( (timeend.getTime() - (currentFacilityObj.session_mins*60*1000) - timestart.getTime()) / (minutePerStep*60*1000)) ;
				if (currentFacilityObj.session_mins>0 || processOnlyEndTiming) numOfSteps++;  //the last step can be picked too
				F.log("numOfSteps="+numOfSteps);
				for (int i=0; i<numOfSteps; i++){
					F.log("loop bookcal="+LeafUtility.dateformatter_sqldatetime.format(bookcal.getTime()));
					// Times before the earliest allowed moment are dropped, unless late booking is
					// allowed and the session would still end after it. With min_hours_ahead 0, a
					// 60-minute session and now 10:20, 10:00 is kept with the already-started
					// label, but 09:15 (ending 10:15) is dropped.
					if (bookcal.getTimeInMillis() < mincal.getTimeInMillis()){
						F.log("skip coz < mincal");
						//still allow if the session ends after mincal
						if (currentFacilityObj.is_start_time_passed_allow_booking==1){
							if (bookcal.getTimeInMillis()+(currentFacilityObj.session_mins*60*1000) > mincal.getTimeInMillis()){
								F.log("but end time > mincal, allow user to book although start time passed");
								String toAppend = "";
								if (bookcal.getTime().getTime() < Calendar.getInstance().getTime().getTime()) toAppend = " ("+getString(R.string.already_started)+")";
								spinner_opts.put(LeafUtility.dateformatter_sqldatetime.format(bookcal.getTime()), LeafUtility.dateformatter_nicetime.format(bookcal.getTime())+toAppend);
							}
						}
					}
					else if (bookcal.getTimeInMillis() > maxcal.getTimeInMillis()) F.log("skip coz > maxcal");
					else {
						// Both the key and the label come from the same moment; duplicate moments
						// from overlapping ranges overwrite one entry.
						spinner_opts.put(LeafUtility.dateformatter_sqldatetime.format(bookcal.getTime()), LeafUtility.dateformatter_nicetime.format(bookcal.getTime()));
					}
					// Advances from the current step, so a later range restarts from its own start
					// at the top of the outer loop.
					bookcal.add(Calendar.MINUTE, minutePerStep);
				}
				
				
				
			}
		}
		// May be empty, which showBookDialog treats as closed or out of range.
		return spinner_opts;
	}
	
	/**
	 * Checks a picked date in two steps: it must not be before the reference today, and its day
	 * must lie between the day of today+min_hours_ahead and the day of today+max_hours_ahead. Only
	 * then is it stored and the schedule reloaded.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
    new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	if(!view.isShown()) return;  //IN CASE EVENT OCCURS TWICE

        	Calendar bookcal = Calendar.getInstance();
        	//set book date
			bookcal.set(year, monthOfYear, dayOfMonth);bookcal.set(Calendar.MINUTE,0);bookcal.set(Calendar.SECOND,0);bookcal.set(Calendar.MILLISECOND,0);
			
			//prevent if bookday is earlier than today
			Calendar todaycal = (Calendar)bookcal.clone();
			// Copies bookcal's time of day, so the past-date check compares whole days.
			todaycal.set(thisYear, thisMonth, thisDay);
			// Any earlier calendar day is rejected with the passed-date message.
			if (bookcal.getTimeInMillis()<todaycal.getTimeInMillis()){
				LeafUI.showMessageBox(ctx, R.string.sorry, R.string.passed_date, null);
				return;
			}
			
			
			//earliest booking possible (set it to 0 hour)
			Calendar mincal = (Calendar)todaycal.clone();
			mincal.add(Calendar.HOUR_OF_DAY, currentFacilityObj.min_hours_ahead);
			mincal.set(Calendar.HOUR_OF_DAY, 0);
			long mintimemillis = mincal.getTimeInMillis();
			String daynicestr_for_mintime = LeafUtility.dateformatter_nicedate.format(mincal.getTime());
			//latest booking possible
			Calendar maxcal = (Calendar)todaycal.clone();	
			// Start of the latest allowed day; max_hours_ahead 168 allows up to seven days after
			// today, inclusive.
			maxcal.add(Calendar.HOUR_OF_DAY, currentFacilityObj.max_hours_ahead);
			maxcal.set(Calendar.HOUR_OF_DAY, 0);
			long maxtimemillis = maxcal.getTimeInMillis();
			String daynicestr_for_maxtime = LeafUtility.dateformatter_nicedate.format(maxcal.getTime());

			//only allow booking between the earliest and latest day
			bookcal.set(Calendar.HOUR_OF_DAY, 0);
			long wanttobook = bookcal.getTimeInMillis();
			// The message shows the allowed first and last days in display format.
			if (wanttobook > maxtimemillis || wanttobook < mintimemillis){
				F.log("wanttobook="+LeafUtility.dateformatter_nicedatetime.format(bookcal.getTime()));
				F.log("allowedmin day="+LeafUtility.dateformatter_nicedatetime.format(mincal.getTime()));
				F.log("allowedmax day="+LeafUtility.dateformatter_nicedatetime.format(maxcal.getTime()));
				LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.allow_book_from_x_to_y_only, daynicestr_for_mintime, daynicestr_for_maxtime), null);
				return;
			}
			
			
			//set the chosen date!
	        mYear = year;
	        mMonth = monthOfYear;
	        mDay = dayOfMonth;
	        // Shows the new date and then loads that day's opening hours for the current facility.
	        updateDateDisplay();
	        checkAvail();
        }
    };

	//end time options: the options (including closing times) that are after the given start time
	private LinkedHashMap<String,String> getEndTimeDropdownOptions(Date timestart){
		// Uses start-time generation with closing times included, then keeps entries strictly
		// after the chosen start. A 10:00 start in a 09:00-12:00 range gives 10:15 to 12:00 at
		// 15-minute steps.
		LinkedHashMap<String,String> end_options = new LinkedHashMap<String,String>();
		LinkedHashMap<String,String> end_options_full = getStartTimeDropdownOptions(true);
		// An empty result means no end can be offered; the caller then gets an empty adapter.
		if (end_options_full.size()==0) return end_options;
		for (Map.Entry<String, String> entry : end_options_full.entrySet()) {
		    String datetimestr = entry.getKey();
		    Date datetimeDateObj = LeafUtility.convertSqlDateTimeToDate(datetimestr);
		    // after() is strict, so an end equal to the start is never offered.
		    if (datetimeDateObj.after(timestart)) end_options.put(datetimestr, entry.getValue());
		}
		
		return end_options;
	}

	

    
    // selected booking date with day name
    private String getBookingNiceDateWithDay(){
    	// The calendar keeps the current time of day, but only the date and day name are
    	// formatted.
    	Calendar cal = Calendar.getInstance();
		cal.set(mYear, mMonth, mDay);
        return LeafUtility.dateformatter_nicedate_withday.format(cal.getTime());
    }
	private void updateDateDisplay() {
		TextView tv = (TextView)findViewById(R.id.datetv);
        tv.setText(getBookingNiceDateWithDay());
    }
	

	/**
	 * When the facility asks for name and IC, a confirmation dialog collects both, prefilled from
	 * settings. Both must be non-empty before the booking dialog opens; otherwise the booking
	 * dialog opens directly.
	 */
	private View.OnClickListener bookBtnClicked = new View.OnClickListener() {
        public void onClick(View v) {
        	if (currentFacilityObj.prompt_name_ic_message.length()>0){
        		promptNameIcDialog = new Dialog(ctx);
        		promptNameIcDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        		promptNameIcDialog.setCanceledOnTouchOutside(false);
        		promptNameIcDialog.setCancelable(true);
        		promptNameIcDialog.setContentView(R.layout.dialog_normal_with_topbtn);
        		promptNameIcDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        		
        		TextView titletv = (TextView) promptNameIcDialog.findViewById(R.id.titletv);
        		titletv.setText(R.string.confirmation);
        		
        		LinearLayout mainContainer = (LinearLayout)promptNameIcDialog.findViewById(R.id.mainContent);
        		
        		__addCenterTextView(mainContainer, currentFacilityObj.prompt_name_ic_message+"\n");
        		
        		final EditTextFormItem nameET = new EditTextFormItem(ctx, mainContainer, getString(R.string.name_as_on_nric)+" *", "", Settings.legalname);
        		mainContainer.addView(nameET.toView());
        		final EditTextFormItem icET = new EditTextFormItem(ctx, mainContainer, getString(R.string.ic_number)+" *", "", Settings.ic);
        		mainContainer.addView(icET.toView());
        		
        		Button topRightBtn = (Button) promptNameIcDialog.findViewById(R.id.topRightBtn);
        		topRightBtn.setOnClickListener( new View.OnClickListener() {
                    public void onClick(View v) {
                    	// Either field left empty keeps the prompt open and shows the
                    	// all-fields-required message.
                    	if (nameET.getValue().length()>0 && icET.getValue().length()>0){
                    		latestLegalName = nameET.getValue();
        	            	latestIcNumber = icET.getValue();
        	            	// Settings are updated in memory at once so the next prompt is
        	            	// prefilled; they are saved to storage only after a successful
        	            	// booking.
        	            	Settings.legalname = latestLegalName;
        	            	Settings.ic = latestIcNumber;
        	            	promptNameIcDialog.dismiss();
        	            	showBookDialog();
        				}
                    	else UI.showMessageBox(ctx, R.string.sorry, R.string.all_fields_required, null);
                    }
                });
        		
        		promptNameIcDialog.show();
        	
        	}
        	else {
    			showBookDialog();
    		}
        }
    };
	

	
	
	/**
	 * Builds the list adapter from facilityItemList with the current group id, and wires taps to
	 * the detail view. Shows the none-at-the-moment footer when the list is empty.
	 */
	private void processFacilitiesJson(){
		facilityItemArrayAdapter = new FacilityItemArrayAdapter(this, R.layout.infl_bigphoto_text_item, facilityItemList);
		facilityItemArrayAdapter.setCurrentGroupId(_currentGroupId);
		facilityListView.prepareFooter();
		facilityListView.setAdapter(facilityItemArrayAdapter);
		
		facilityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// Guards against a position beyond the list.
				if (facilityItemList.size()>position){
					showSingleFacility(facilityItemList.get(position));
				}
			}
		});
		
		if (facilityItemList==null || facilityItemList.size()==0) facilityListView.showNoneAtTheMomentFooter(true);
		else facilityListView.deleteFooter();

	}
	
	private void showSingleFacility(FacilityItem obj){
		// Availability panels stay hidden until checkAvail loads a date for this facility.
		findViewById(R.id.bookingRL).setVisibility(View.GONE);
		findViewById(R.id.closedRL).setVisibility(View.GONE);  //dont show if cannot fetch date data
		
		currentFacilityObj = obj;
		
		// Shows base deposit and fee on the detail page (inDialog false), with per-unit labels.
		updatePaymentTotal(false);
		
		int height_dp = 210;
		int height_px = LeafUI.convertDpToPx(ctx, height_dp);

		int screenW = LeafUI.getScreenWidth(ctx);

		View photoView = findViewById(R.id.oneFacilityBigPhoto);
		
		BigPhotoViewHolderItem holder = new BigPhotoViewHolderItem(photoView);
		holder.text.setText(obj.eqpname);
		// The group name line is hidden when a specific group is selected and shown for all
		// groups.
		if (_currentGroupId>0) holder.text2.setVisibility(View.GONE);  //hide group name if selected group
		else {
			holder.text2.setVisibility(View.VISIBLE);				
			holder.text2.setText(obj.groupname);
		}
		// The money icon appears only for facilities with a deposit or fee.
		if (obj.deposit>0 || obj.fee>0){
			holder.attrRL.setVisibility(View.VISIBLE);
			holder.moneyimg.setVisibility(View.VISIBLE);
			int money_dp = 20;
			int money_px = LeafUI.convertDpToPx(ctx, money_dp);
			holder.moneyimg.filterColor = Color.WHITE;
			holder.moneyimg.setupResourcePhoto(R.drawable.icon_money, money_px, money_px);
		}
		else holder.attrRL.setVisibility(View.GONE);
		
		MyImageView thumbImage = holder.img;
		ViewGroup.LayoutParams params = thumbImage.getLayoutParams();
		params.height = height_px;
		
		// Resets the image state before loading the new facility's photo into the reused view.
		thumbImage.isShowingImage = false;  //reset
		thumbImage.setVisibility(View.INVISIBLE);
		
		
		if (obj.imageurl.length()>0) {
			thumbImage.sampleAdd = F.api11above()? 0 : 2;
			thumbImage.setupUrlPhoto_CacheOnly(obj.imageurl, R.drawable.leaf001, "fac-", screenW, height_px);
		}
		else thumbImage.setupResourcePhoto(R.drawable.leaf001, screenW, height_px);
		
		
		// The date row only appears for bookable facilities. Its label asks for a date, or reads
		// proceed when a custom booking URL will be opened instead.
		if (currentFacilityObj.is_booking_enabled==1){
			findViewById(R.id.choosedateRL).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.datetv)).setText(R.string.select_date);
			if (currentFacilityObj.custom_booking_url!=null && currentFacilityObj.custom_booking_url.length()>0) ((TextView)findViewById(R.id.datetv)).setText(R.string.proceed);
		}
		else {
			findViewById(R.id.choosedateRL).setVisibility(View.GONE);
		}
		
		final TextView seemoretv = (TextView)findViewById(R.id.seemoretv);
		seemoretv.setVisibility(View.GONE);

		// The description starts collapsed to 8 lines. The see-more tag is set only when the
		// measured text exceeds 8 lines, and taps toggle between 8 lines and unlimited only while
		// that tag exists.
		if (currentFacilityObj.desc.length()>0){
			findViewById(R.id.descContent).setVisibility(View.VISIBLE);
			final TextView desctv = (TextView)findViewById(R.id.desctv);
			desctv.setText(currentFacilityObj.desc);
			desctv.setMaxLines(8);
			//seemore click
			seemoretv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					desctv.performClick();
				}});
			//desc click
			desctv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (seemoretv.getTag()==null) return;
					TextView tv = (TextView)v;
					// A collapsed view (max 8 lines) expands fully; an expanded view collapses
					// back to 8 lines and shows see more again.
					if (tv.getMaxLines()<=8){
						tv.setMaxLines(Integer.MAX_VALUE);
						seemoretv.setVisibility(View.GONE);
					}
					else {
						tv.setMaxLines(8);
						seemoretv.setVisibility(View.VISIBLE);
					}
				}});
			
			// Line count is only meaningful after layout, so the see-more check waits for the
			// view's size.
			LeafUI.onSizeReady(ctx, desctv, new LeafUI.SizeReadyCallback() {
				@Override
				public void sizeReady(View view) {
					TextView tv = (TextView)view;
					if (tv.getLineCount()>8){
						seemoretv.setVisibility(View.VISIBLE);
						seemoretv.setTag("active");
					}
				}
			});
		}
		else findViewById(R.id.descContent).setVisibility(View.GONE);
		
		MyScrollView scrollview = (MyScrollView)findViewById(R.id.oneFacilitySV);
		scrollview.scrollToTop();
		
		facilityListView.setVisibility(View.GONE);
		findViewById(R.id.oneFacilitySV).setVisibility(View.VISIBLE);
		
		// The view-booking link carries the facility id and the selected date, with the month
		// shifted to 1-12.
		if (currentFacilityObj.can_view_confirmed_booking){
			findViewById(R.id.viewBookingBtn).setVisibility(View.VISIBLE);
			findViewById(R.id.viewBookingBtn).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String url = "calendar.php?viewbooking&facid="+currentFacilityObj.itemid+"&selecteddate="+mYear+"-"+(mMonth+1)+"-"+mDay+"&headerfooter=none&contentonly=1";
					url = F.getCloudAppLoginUrl(ctx, url);
					F.openURLWithInternalBrowser(ctx, url, true, null);
				}});
		}
		else {
			findViewById(R.id.viewBookingBtn).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Loads opening hours, slot settings and confirmed bookings for currentFacilityObj on
	 * mYear/mMonth/mDay. It refreshes the shared openingArray, openingArrayAvailable,
	 * is_book_by_slot, minutePerStep, max_slot_selection and possibly session_mins that
	 * showBookDialog depends on.
	 */
	private void checkAvail(){
		findViewById(R.id.bookingRL).setVisibility(View.GONE);
		findViewById(R.id.closedRL).setVisibility(View.GONE);  //dont show if cannot fetch date data

		__showLoadingIndicator(false);
		
		// Captured so a response that arrives after the user opens another facility is ignored.
		final int thisrequestItemId = currentFacilityObj.itemid;
		String params =  "itemid="+currentFacilityObj.itemid
				+"&date="+mYear+"-"+(mMonth+1)+"-"+mDay;  //month is 0-11
		API.postAsync(ctx, "iwantto/get-facilities.php", params, new API.APIResponseHandler() {
			public void processResponse(API.APIResponse ar) {
				if (ctx==null) return;
				if (currentFacilityObj==null) return; //left this facility
				if (currentFacilityObj.itemid!=thisrequestItemId) return; //another facility selected meanwhile
				
				__hideLoadingIndicator();

				if (ar.ok()) {
					try {
						JSONObject obj = ar.obj;
						// Both lists are replaced on every successful load, so they always
						// describe the latest date and facility.
						openingArray = FacilityOpeningHours.fromJsonArray(obj.getJSONArray("opening_array"));
						openingArrayAvailable = new ArrayList<FacilityOpeningHours>();
						is_book_by_slot = obj.optInt("is_book_by_slot", 0);
						minutePerStep = obj.optInt("minute_per_step", 15);
						{
							// Only a positive session_mins from the server replaces the facility's
							// value; -1 or 0 keep the existing one.
							int tmpSession = obj.optInt("session_mins", -1);
							if (tmpSession!=-1 && tmpSession>0) currentFacilityObj.session_mins = tmpSession;
						}
						// Defaults to single selection when the server omits the field.
						max_slot_selection = obj.optInt("max_slot_selection", 1);
						JSONArray bookedObj = obj.getJSONArray("booked_array");
						if (openingArray.size()>0){
							TextView availtimetv = (TextView)findViewById(R.id.availtimetv);
							availtimetv.setText("");
							int numAvail=0;
							for (int i=0; i<openingArray.size(); i++){
								FacilityOpeningHours item = openingArray.get(i);
								// Full ranges get the same marker prefix as in the booking dialog
								// but are still listed.
								if (item.quantity_available==0) availtimetv.append("\uD83D\uDEAB ");  //not available
								else {
									numAvail++;
									openingArrayAvailable.add(item);
								}
								availtimetv.append(String.format(getString(R.string.time_x_to_y), item.getOpeningNiceTime(), item.getClosingNiceTime())+"\n");
							}
							// The toast warns that the day is fully booked, but the panel still
							// shows the list and booked times.
							if (numAvail==0){
								F.toastLong(ctx, getString(R.string.x_fully_booked, getBookingNiceDateWithDay()));
							}
							if (currentFacilityObj.quantity>0){
								findViewById(R.id.quantitytv).setVisibility(View.VISIBLE);
								((TextView) findViewById(R.id.quantitytv)).setText(Html.fromHtml( getString(R.string.x_quantity_avail, ""+currentFacilityObj.quantity) ));
							}
							else findViewById(R.id.quantitytv).setVisibility(View.GONE);
							if (currentFacilityObj.session_mins>0){
								findViewById(R.id.sessiontv).setVisibility(View.VISIBLE);
								((TextView) findViewById(R.id.sessiontv)).setText(Html.fromHtml( getString(R.string.x_mins_per_session, ""+currentFacilityObj.session_mins) ));
							}
							else findViewById(R.id.sessiontv).setVisibility(View.GONE);

							((TextView) findViewById(R.id.bookedlabeltv)).setText(getString(R.string.x_confirmed_booking, ""+bookedObj.length()));

							if (bookedObj.length()>0){
								String s = "";
								for (int i=0; i<bookedObj.length(); i++){
									JSONObject o = bookedObj.getJSONObject(i);
									
									// A confirmed booking by a friend is labelled with the stored
									// contact name, falling back to the user's name when the
									// contact name is empty.
									int booked_userid = o.getInt("userid");
									String friendName = "";
									if (LeafUtility.splitStringToArrayList(Settings.friends).contains(""+booked_userid)){
										DB db = DB.getInstance(ctx);
										friendName = db.queryDBFor1Item("SELECT CASE WHEN contact_name <> '' THEN contact_name ELSE name END as name FROM users WHERE userid = "+booked_userid);
									}
									
									String time1 = LeafUtility.convert24HourTimeToLocalTime(o.getString("start_time"));
									String time2 = LeafUtility.convert24HourTimeToLocalTime(o.getString("end_time"));
									s += "- "+String.format(getString(R.string.time_x_to_y), time1, time2);
									// Own bookings get the you label in preference to any friend
									// name.
									if (o.getBoolean("byyou"))
										s += " ("+getString(R.string.you)+")";
									else if (friendName.length()>0)
										s += " ("+friendName+")";
									String facilityTitle = o.optString("title");
									if (facilityTitle.length()>0) s += " ("+facilityTitle+")";
									s += "\n";
								}
								((TextView) findViewById(R.id.bookedtv)).setText(s);
							}
							else {
								((TextView) findViewById(R.id.bookedtv)).setText(R.string.none_at_the_moment);
							}
							
							// The booking panel appears only when the day has opening ranges.
							findViewById(R.id.bookingRL).setVisibility(View.VISIBLE);
							
							MyScrollView scrollview = (MyScrollView)findViewById(R.id.oneFacilitySV);
							// Scrolls so the newly shown booking panel is visible.
							scrollview.scrollToBottom();
							
						}
						else {
							// No opening ranges for the day shows the closed panel instead.
							findViewById(R.id.closedRL).setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else {
					// Status -2 means the facility's yearly schedule is not set; other errors go
					// to a toast.
					if (ar.statusCode(-2)) {
						LeafUI.showMessageBox(ctx, R.string.sorry, R.string.year_schedule_not_set, null);
					}
					else ar.toastError(ctx);
				}
			}
		});
	}
	

	

	
	
	@Override
	public void onResume(){
        super.onResume();
		// Reruns setupPage only when the profile prompt is still pending and resumeCount is above
		// 1, so the first resume does not repeat the initial setup.
		if (resumeCount>1 && waitingResume){
			setupPage();
		}
    }

	@Override
	public void onBackPressed(){
		// Base behaviours, such as closing an open side menu, can consume the back press.
		if (!__onBackPressedBehaviors()) return;
		
		// From the detail view, back returns to the list. Clearing currentFacilityObj also makes
		// any pending checkAvail response be ignored.
		if (currentFacilityObj!=null) {
			currentFacilityObj = null;
			facilityListView.setVisibility(View.VISIBLE);
			findViewById(R.id.oneFacilitySV).setVisibility(View.GONE);
			findViewById(R.id.viewBookingBtn).setVisibility(View.GONE);
		}
		else super.onBackPressed();
    }

	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	

	
}
