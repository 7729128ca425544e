/*
 * Books one time slot for a given appointment type at one house. onCreate rebuilds the House and
 * reads the type id, name and date range from the intent extras, closing the screen if any of them
 * is missing. setupPage adds a single date picker; each date change posts get_slot for that day
 * and lists the slots below the picker. Confirming a free slot posts book_slot with that slot's
 * book_key. On success it raises the refresh flags of HouseAppointmentsActivity and
 * MyBookingAndAppointmentActivity and finishes.
 */
package com.leaf.app.iwantto.house;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.leaf.app.iwantto.MyBookingAndAppointmentActivity;
import com.leaf.app.obj.House;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.DateFormItem;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeHouseAppointmentActivity extends LeafActivity {
	
	private House house;
	private LinearLayout mainContent;
	
	private String typename;
	/**
	 * Parsed from yyyy-MM-dd extras, so both hold midnight; an unparsable value stays null and
	 * closes the screen.
	 */
	private Date minDate;
	private Date maxDate;
	private int typeid;
	
	private DateFormItem dateFI;
	/**
	 * Raised for every slot request; a reply whose captured number no longer matches is ignored.
	 * Example: picking day A sends seq 1, then picking day B sends seq 2; A's late reply carries
	 * 1, not 2, and is dropped.
	 */
	private int slotRequestSeq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String housejson = getIntent().getStringExtra("housejson");
		if (housejson != null) {
			try {
				house = House.fromJsonObject(ctx, new JSONObject(housejson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		this.typename = getIntent().getStringExtra("typename");
		Date d = LeafUtility.convertStringToDate(getIntent().getStringExtra("mindate"),"yyyy-MM-dd");
		if (d != null) minDate = d;
		d = LeafUtility.convertStringToDate(getIntent().getStringExtra("maxdate"),"yyyy-MM-dd");
		if (d != null) maxDate = d;
		this.typeid = getIntent().getIntExtra("typeid", 0);
		
		// typeid 0 is getIntExtra's default, so it counts as absent. The screen also closes if the
		// house has neither appointment kind enabled.
		if (house == null 
			|| (house.vpAppointmentEnabled == false && house.inspectionAppointmentEnabled == false)
			|| this.typename == null
			|| this.typeid == 0
			|| minDate == null
			|| maxDate == null
			) {
			finish();
			return;
		}
		
		// The layout is inflated only after validation, so a rejected launch builds no UI.
		setContentView(R.layout.layout_linearlayout);

		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(typename, house.unitid + ", " + house.groupName);
		
		mainContent = (LinearLayout) findViewById(R.id.mainContent);
		
		__delaySetupPage();
	}
	
	@Override
	protected void setupPage() {
		// The null check adds the picker only once, keeping it as child 0; dateChanged relies on
		// this when it removes the later views.
		if (dateFI == null) {
			dateFI = new DateFormItem(ctx, mainContent, null, null, null);
			dateFI.setNoMarginBottom();
			dateFI.setOnDateChangeListener(new DateFormItem.OnDateChangeListener() {
				@Override
				public void OnDateChanged(Date newDate) {
					// dateChanged edits mainContent, so it is posted to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dateChanged();
						}
					});
				}
			});
			mainContent.addView(dateFI.toView());
		}
	}
	
	private void dateChanged() {
		// Hour, minute, second and millisecond are zeroed so the check against the allowed range
		// compares days, not times.
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateFI.getDate());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		final Date today = cal.getTime();

		// With minDate at day 10 midnight, picking day 9 makes minDate.after(today) true and shows
		// the allowed range. Picking day 10 at any hour is truncated to day 10 midnight, which
		// equals minDate and passes.
		if ((minDate != null && minDate.after(today)) || (maxDate != null && maxDate.before(today))) {
			LeafUI.showMessageBox(ctx, getString(R.string.sorry), 
					getString(R.string.allow_book_from_x_to_y_only, 
							LeafUtility.dateformatter_nicedate.format(minDate),
							LeafUtility.dateformatter_nicedate.format(maxDate)
						), null);
			return;
		}
		
		// Keep the date picker, drop the previous slot list
		mainContent.removeViews(1, mainContent.getChildCount() - 1);
		__showLoadingIndicator(true);
		
		final String ymd = LeafUtility.dateformatter_sqldate.format(today);
		String postdata = "action=get_slot&id_house=" + house.houseId + "&date=" + F.urlEncode(ymd);
		// The number is captured before posting so the callback can tell whether a newer date was
		// picked meanwhile.
		final int seq = ++slotRequestSeq;
		API.postAsync(ctx, "resident/sys-appointment.php", postdata, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if (ctx == null || finished) return;
				// A stale reply returns before hiding the indicator, which the newer request still
				// owns.
				if (seq != slotRequestSeq) return;
				__hideLoadingIndicator();
				
				if (ar.ok()) {
					try {
						JSONArray slotA = ar.obj.getJSONArray("slot");
						if (slotA.length() > 0) {
							__addDarkGrayTitleTextView(mainContent, R.string.all_sessions);
							for (int i = 0; i < slotA.length(); i++) {
								JSONObject obj = slotA.getJSONObject(i);
								
								final int free_slot = obj.getInt("free_slot");
								final String starttime = obj.getString("start_time");
								final String endtime = obj.getString("end_time");
								final String book_key = obj.getString("book_key");
								
								TextAndThumbnailView vwh = new TextAndThumbnailView(ctx, mainContent);
								vwh.setCenterText(String.format(getString(R.string.time_x_to_y), starttime, endtime));
								// A free_slot of 0 greys the row and makes it unclickable; any
								// other value marks it available and bookable.
								if (free_slot == 0) {
									vwh.setCenterRightText(getString(R.string.not_available));
									vwh.viewHolder.centerrighttext.setTextColor(Color.LTGRAY);
									vwh.viewHolder.centertext.setTextColor(Color.LTGRAY);
									vwh.setClickable(false);
								} else {
									vwh.setCenterRightText(getString(R.string.available));
									vwh.viewHolder.centerrighttext.setTextColor(getResources().getColor(R.color.darkergreen));
									vwh.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The prompt shows the chosen day and the slot's start
											// time, so the user confirms the exact session.
											String confirmMessage = String.format(getString(R.string.confirm_x_at_time_x), typename, ymd + " " + starttime);
											LeafUI.showPrompt(ctx, getString(R.string.confirmation), confirmMessage, getString(R.string.yes), getString(R.string.cancel), 
													new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													makeAppointmentViaAPI(book_key);
												}
											}, null);
										}
									});
								}
								mainContent.addView(vwh.toView());
							}
						} else {
							__addCenterTextView(mainContent, R.string.not_available, "", false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ar.toastError(ctx);
				}
			}
		});
	}

	/**
	 * Posts book_slot with the URL-encoded key of the chosen slot and the type id from the intent;
	 * this is reached only after the confirmation prompt.
	 */
	private void makeAppointmentViaAPI(String booking_key) {
		__showLoadingIndicator(false);
		
		String postdata = "action=book_slot&id_house=" + house.houseId + "&book_key=" + F.urlEncode(booking_key) + "&type_id=" + typeid;
		API.postAsync(ctx, "resident/sys-appointment.php", postdata, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if (ctx == null || finished) return;
				__hideLoadingIndicator();
				
				if (ar.ok()) {
					LeafUtility.toast(ctx, R.string.appointment_request_sent);
					// These flags make the appointment list and the bookings list refetch when
					// they are next resumed.
					HouseAppointmentsActivity.needToRefreshAppointment = true;
					MyBookingAndAppointmentActivity.needToRefreshList = true;
					finish();
					return;
				} else {
					// A server "string" message is shown and the screen stays open so another slot
					// can be picked; otherwise the generic error popup is used.
					if (ar.obj.optString("string").length() > 0) {
						String updatemsg = ar.obj.optString("string");
						LeafUI.showMessageBox(ctx, getString(R.string.sorry), updatemsg, null);
						return;
					} else {
						ar.popupError(ctx);
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		if (!__onBackPressedBehaviors()) return;
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
}
