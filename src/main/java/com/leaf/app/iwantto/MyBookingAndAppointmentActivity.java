/*
 * Lists the current user's facility bookings, appointment requests, system appointments and guest
 * lists under three tabs (today, future, past) held in a ViewFlipper. setupPage wires the tabs and
 * a right-side menu, then load_bookings posts the device's date and time to the server. On
 * success, processJson reads one JSON array per tab and passes each item, by its "type", to a
 * builder that appends one row to that tab's container. onResume reloads or prunes rows based on
 * static flags set here and in ViewFacilityBookingActivity.
 */
package com.leaf.app.iwantto;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.leaf.app.database.DB;
import com.leaf.app.iwantto.appointment.AppointmentRequestActivity;
import com.leaf.app.iwantto.appointment.GuestListInvitedActivity;
import com.leaf.app.iwantto.appointment.PreAppointmentActionActivity;
import com.leaf.app.iwantto.facility.BookFacilityActivity;
import com.leaf.app.iwantto.facility.ViewFacilityBookingActivity;
import com.leaf.app.iwantto.house.HouseAppointmentsActivity;
import com.leaf.app.obj.FacilityBooking;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.RightSideMenuItem;
import com.leaf.app.obj.SysAppointment;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.RightSideMenu;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.view.MyScrollView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBookingAndAppointmentActivity extends LeafActivity {
	/**
	 * Static, so it is shared with other screens; onResume reloads only when this is true and the
	 * activity has resumed more than once. Clicking an appointment or system appointment row sets
	 * it to false before opening the detail screen.
	 */
	public static boolean needToRefreshList = false;
	private ViewFlipper viewflipper;
	/**
	 * Stays null on a default start, because the Today tab is only styled as selected there and
	 * not clicked; only a tab click assigns it.
	 */
	private Tab currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_booking_appointment);
		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(R.string.my_booking_and_appointment);
		__delaySetupPage();
	}
	
	/**
	 * Declaration order matches the ViewFlipper child indexes 0, 1, 2 used by the tab listeners.
	 */
	private enum Tab { Today, Future, Past; }

	/**
	 * Hides the tab bar and empties all three containers before fetching, because processJson only
	 * appends rows and would otherwise duplicate them. The bar reappears only on a successful
	 * response.
	 */
	private void reload_UI() {
		findViewById(R.id.tabs).setVisibility(View.GONE);
		((ViewGroup)findViewById(R.id.todaycontent)).removeAllViews();
		((ViewGroup)findViewById(R.id.futurecontent)).removeAllViews();
		((ViewGroup)findViewById(R.id.pastcontent)).removeAllViews();
		load_bookings();
	}
	
	@Override
	protected void setupPage() {
		viewflipper = (ViewFlipper)findViewById(R.id.view_flipper);
		
		findViewById(R.id.todaytab).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicking the tab that is already current does nothing, not even a scroll.
				if (currentTab == Tab.Today)
					return;
				currentTab = Tab.Today;
				// Index 0 must be the today page in the layout's child order; the other tabs use 1
				// and 2.
				viewflipper.setDisplayedChild(0);
				UI.setTabSelected(ctx, R.id.todaytab, true);
				UI.setTabSelected(ctx, R.id.futuretab, false);
				UI.setTabSelected(ctx, R.id.pasttab, false);
				scrollTop();
			}
		});
		
		findViewById(R.id.futuretab).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentTab == Tab.Future)
					return;
				currentTab = Tab.Future;
				viewflipper.setDisplayedChild(1);
				UI.setTabSelected(ctx, R.id.todaytab, false);
				UI.setTabSelected(ctx, R.id.futuretab, true);
				UI.setTabSelected(ctx, R.id.pasttab, false);
				scrollTop();
			}
		});
		
		findViewById(R.id.pasttab).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentTab == Tab.Past)
					return;
				currentTab = Tab.Past;
				viewflipper.setDisplayedChild(2);
				UI.setTabSelected(ctx, R.id.todaytab, false);
				UI.setTabSelected(ctx, R.id.futuretab, false);
				UI.setTabSelected(ctx, R.id.pasttab, true);
				scrollTop();
			}
		});
		
		// The listener reads rightmenu only when clicked, so it can be created before rightmenu is
		// assigned below.
		__setupTopImageButton(1, R.drawable.extra_button, new View.OnClickListener() {
			public void onClick(View arg0) {
				rightmenu.toggle();
			}
		});

		// Only the value "history" opens the Past tab, and it does so through performClick so
		// currentTab and the tab styles are set together. Any other value, or none, just styles
		// Today as selected.
		String initialtab = getIntent().getStringExtra("initialtab");
		if (initialtab != null && initialtab.equals("history"))
			 findViewById(R.id.pasttab).performClick();
		else
			UI.setTabSelected(ctx, R.id.todaytab, true);
		rightmenu = new RightSideMenu(1, ctx);
		rightmenu.addItem(new RightSideMenuItem(getString(R.string.book_facility), R.drawable.icon_facility_booking_trans, new View.OnClickListener() {
			public void onClick(View v) {
				F.openActivity(ctx, BookFacilityActivity.class);
				rightmenu.hide(false);
			}
		}));
		
		rightmenu.addItem(new RightSideMenuItem(getString(R.string.pre_appointment), R.drawable.icon_guestlist_trans, new View.OnClickListener() {
			public void onClick(View v) {
				F.openActivity(ctx, PreAppointmentActionActivity.class);
				rightmenu.hide(false);
			}
		}));

		rightmenu.updateMenu();
		load_bookings();
	}

	private void load_bookings() {
		Calendar now = Calendar.getInstance();
		// Calendar months are zero-based, hence the +1. Fields are not zero-padded, so 9:07 is
		// sent as "time=9-7".
		String args = "date=" + now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-"
				+ now.get(Calendar.DAY_OF_MONTH) + "&time=" + now.get(Calendar.HOUR_OF_DAY) + "-" + now.get(Calendar.MINUTE)
				+ "&mixedsorted=1";
		API.postAsyncWithRetryButton(ctx, "iwantto/get-booking.php", args, new API.APIResponseHandler() {
			public void processResponse(API.APIResponse ar) {
				// A response that arrives when ctx is null is dropped.
				if (ctx == null)
					return;
				if (ar.ok()) {
					findViewById(R.id.tabs).setVisibility(View.VISIBLE);
					// A successful fetch also clears pending local reminders of type
					// "facility_booking".
					F.clearLocalNotificationReminderByType(ctx, "facility_booking");
					processJson(ar.obj);
				}
			}
		});
	}

	private void scrollTop() {
		// The scroll is posted so it runs after the ViewFlipper's child change has been laid out.
		MyScrollView sv = (MyScrollView) findViewById(R.id.innerSV);
		sv.post(new Runnable() {
			public void run() {
				MyScrollView sv = (MyScrollView) findViewById(R.id.innerSV);
				sv.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	private void processJson(JSONObject wholeobj) {
		try {
			// Index i matches tabnames, contentview_cont_id and contentview_tab_id.
			int total[] = { 0, 0, 0 };	// today, future, past

			String tabnames[] = { "today", "future", "past" };
			int contentview_cont_id[] = { R.id.todaycontent, R.id.futurecontent, R.id.pastcontent };
			int contentview_tab_id[] = { R.id.todaytab, R.id.futuretab, R.id.pasttab };
			
			for (int i = 0; i < 3; i++) {
				String tabname = tabnames[i];
				// getJSONArray throws if a tab key is missing, which jumps to the catch and ends
				// the parse; tabs already filled keep their rows and no placeholders are added.
				JSONArray js = wholeobj.getJSONArray(tabname);
				LinearLayout tabcontent = (LinearLayout)findViewById(contentview_cont_id[i]);
				if (js.length() > 0) {
					for (int j = 0; j < js.length(); j++) {
						// Counted before the type check, so an item of an unrecognised type adds
						// to the total but adds no row.
						total[i]++;
						JSONObject itemjson = js.getJSONObject(j);
						if (itemjson.getString("type").equals("facility"))  // facility bookings
							processFacilityJson(itemjson, tabcontent);
						else if (itemjson.getString("type").equals("appointment")) // appointment requests
							processAppointmentJson(itemjson, tabcontent);
						else if (itemjson.getString("type").equals("sys_appointment")) // system appointments
							processSysAppointmentJson(itemjson, tabcontent);
						else if (itemjson.getString("type").equals("guestlist")) // guest lists
							processGuestlistJson(itemjson, tabcontent);
					}
				}
			}
			
			for (int i = 0; i < 3; i++) {
				// A tab with no items gets a "none at the moment" placeholder instead of rows.
				if (total[i] == 0) {
					LinearLayout tabcontent = (LinearLayout)findViewById(contentview_cont_id[i]);
					__addNoneAtTheMomentTextView(tabcontent);					
				}
				// Only Today and Future show a count. Just the first space-separated word of the
				// label is kept, so after a reload "Today (3)" becomes "Today (5)" rather than
				// growing; a multi-word label keeps only its first word.
				if (i < 2 && total[i] > 0) {
					TextView tabfuture = ((TextView) findViewById(contentview_tab_id[i]));
					String ss_arr[] = tabfuture.getText().toString().split(" ");
					tabfuture.setText(ss_arr[0] + " (" + total[i] + ")");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (currentTab == Tab.Today)
			findViewById(R.id.todaytab).performClick();
		else if (currentTab == Tab.Future)
			findViewById(R.id.futuretab).performClick();
		else if (currentTab == Tab.Past)
			findViewById(R.id.pasttab).performClick();
	}

	private void processFacilityJson(final JSONObject itemjson, ViewGroup parent) throws JSONException {
		// Parses the booking item into a FacilityBooking holding the names, time slots, image,
		// amount and paid flag read below.
		FacilityBooking b = FacilityBooking.fromJsonObject(ctx, itemjson);

		TextAndThumbnailView view = new TextAndThumbnailView(ctx, parent);
		// The "booking" + id tag lets onResume remove this exact row after the booking is deleted,
		// without a reload.
		view.setTag("booking" + b.id_booking);
		view.setTopRightMiniText(R.string.facility);
		view.setBorderBtm(true);
		
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ctx, ViewFacilityBookingActivity.class);
				i.putExtra("json", itemjson.toString());
				ctx.startActivity(i);
			}
		});

		String text2 = null;
		if (b.ongoing) {
			text2 = getString(R.string.ongoing_now);
			// An ongoing booking gets "ongoing now" as its third line, shown in red.
			view.viewHolder.text3.setTextColor(Color.RED);
		}
		
		String line1 = b.eqp_name + " - " + b.group_name;

		String time = "";
		// start_time and end_time are read as parallel lists by index. endTime holds the formatted
		// start: the first slot gets a smart date and time, later slots only the time of day, and
		// all slots are joined with ", ".
		for(int i=0;i<b.start_time.size();i++) {
			String endTime = "";
			if(i==0){
				endTime = LeafUtility.convertToSmartDateTime(ctx, b.start_time.get(i), false, false);	
			}else{
				endTime = LeafUtility.convertSqlDateTimeToTimeString(ctx, b.start_time.get(i));	
			}
			String endTm = LeafUtility.convertSqlDateTimeToTimeString(ctx,b.end_time.get(i));
			String tempStr = String.format(getString(R.string.time_x_to_y), endTime,  endTm);
			if(time.length()>0){
				time += ", ";
			}
			time +=tempStr;
		}
		
		view.setText(line1, time, text2);

		String iconurl = b.image_url;
		view.getLeftImageView().checkScrollViewPositionBeforeFirstRegen((MyScrollView) findViewById(R.id.innerSV));
		// An empty image URL shows the no-photo drawable; otherwise the image loads cache-only
		// under the "fac-" prefix, with the same drawable as fallback.
		if (iconurl.length() == 0)
			view.getLeftImageView().setupResourcePhoto(R.drawable.no_photo_avail);
		else
			view.getLeftImageView().setupUrlPhoto_CacheOnly(iconurl, R.drawable.no_photo_avail, "fac-");

		// The paid or unpaid badge appears only when the booking has a positive amount.
		if (b.total_amount > 0) {
			if (b.paid) {
				view.setRightBoxText(R.string.paid);
				view.viewHolder.boxright.setBackgroundColor(getResources().getColor(R.color.darkergreen));
			} else {
				view.setRightBoxText(R.string.unpaid);
				view.viewHolder.boxright.setBackgroundColor(Color.RED);
			}
		}

		View v = view.toView();
		TextView tv = (TextView)v.findViewById(R.id.text);
		tv.setMaxLines(3);
		parent.addView(v);
	}

	private void processAppointmentJson(JSONObject apptobj, ViewGroup parent) throws JSONException {
		// Made final so the click listener can pass it to AppointmentRequestActivity.
		final int appointmentid = apptobj.getInt("appointmentid");

		TextAndThumbnailView view = new TextAndThumbnailView(ctx, parent);
		
		view.setTopRightMiniText(R.string.appointment);
		
		view.setBorderBtm(true);

		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				needToRefreshList = false;
				Intent i = new Intent(ctx, AppointmentRequestActivity.class);
				i.putExtra("appointmentid", appointmentid);
				ctx.startActivity(i);
			}
		});

		int fromuser_id = apptobj.getInt("fromuserid");
		int touser_id = apptobj.getInt("touserid");
		int agreed = apptobj.getInt("agreed");

		String description = "";
		int user_id = 0;
		// When the current user is the recipient, the row and photo show the sender; otherwise
		// they show the recipient.
		if (touser_id == Settings.userid) {
			user_id = fromuser_id;
			String username = DB.getUserName(ctx, fromuser_id);
			description = String.format(getString(R.string.appointment_from_x), username);
		} else {
			user_id = touser_id;
			String username = DB.getUserName(ctx, touser_id);
			description = String.format(getString(R.string.appointment_with_x), username);
		}

		description += " - " + apptobj.getString("groupname");

		Calendar now = Calendar.getInstance();
		int tolerance = apptobj.getInt("tolerance");
		// tolerance is in minutes and moves "now" back, so with tolerance 30 a visit counts as
		// over only once it is more than 30 minutes past.
		long mynow = now.getTime().getTime() - tolerance * 60000;
		boolean isOver = (LeafUtility.convertSqlDateTimeToDate(apptobj.getString("visitdate")).getTime() < mynow);

		String date_str = LeafUtility.convertToSmartDateTime(ctx, apptobj.getString("visitdate"), false, false);
		
		// These collect the status word to color after the view is built: Color1 red, Color2 dark
		// green; an over appointment stays uncolored.
		String secondLineColor1 = "";
		String secondLineColor2 = "";
		String secondLineText;
		// Over takes precedence over the agreed value; then 0 is pending, positive accepted and
		// negative canceled.
		if (isOver) {
			secondLineText = getString(R.string.over);
		} else if (agreed == 0) {
			secondLineText = getString(R.string.pending);
			secondLineColor1 += secondLineText;
		} else if (agreed > 0) {
			secondLineText = getString(R.string.accepted);
			secondLineColor2 += secondLineText;
		} else {
			secondLineText = getString(R.string.canceled);
			secondLineColor1 += secondLineText;
		}

		view.setText(description, secondLineText + " \u00b7 " + date_str, null);

		view.getLeftImageView().checkScrollViewPositionBeforeFirstRegen((MyScrollView) findViewById(R.id.innerSV));

		view.getLeftImageView().setupProfilePhoto(user_id);

		View v = view.toView();
		TextView tv = (TextView)v.findViewById(R.id.text);
		tv.setMaxLines(3);

		TextView text2view = (TextView)v.findViewById(R.id.text2);
		// The colors are applied to text2 after toView, since the built TextView is needed for
		// textviewSetColor.
		if (secondLineColor1.length() > 0)
			LeafUI.textviewSetColor(text2view, secondLineColor1, Color.RED);
		if (secondLineColor2.length() > 0)
			LeafUI.textviewSetColor(text2view, secondLineColor2, getResources().getColor(R.color.darkgreen));

		parent.addView(v);
	}

	
	private void processSysAppointmentJson(JSONObject apptobj, ViewGroup parent) throws JSONException {
		// Parses the item into a SysAppointment, whose house id and type key are passed to
		// HouseAppointmentsActivity on click.
		final SysAppointment sysAppointment = SysAppointment.fromJsonObject(ctx, apptobj);
		
		TextAndThumbnailView view = new TextAndThumbnailView(ctx, parent);
		view.setTopRightMiniText(R.string.appointment);
		view.setBorderBtm(true);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				needToRefreshList = false;
				Intent i = new Intent(ctx, HouseAppointmentsActivity.class);
				i.putExtra("id_house", sysAppointment.id_house);
				i.putExtra("type", sysAppointment.type_key);
				ctx.startActivity(i);
			}
		});
		
		
		view.setText(sysAppointment.type_name, sysAppointment.formatted_date, getString(R.string.status)+ ": " + sysAppointment.statusstr); 
		// Uses the group's photo, without the scroll-position check that the other row types call
		// first.
		view.getLeftImageView().setupGroupPhoto(sysAppointment.id_group);
		
		View v = view.toView();
		parent.addView(v);
	}

	private void processGuestlistJson(JSONObject apptobj, ViewGroup parent) throws JSONException {
		final int glid = apptobj.getInt("glid");
		final int owneruserid = apptobj.getInt("owneruserid");

		// optInt gives 0 when "is_delivery" is missing, so such a list is treated as not a
		// delivery.
		final boolean isdelivery = apptobj.optInt("is_delivery") == 1;

		TextAndThumbnailView view = new TextAndThumbnailView(ctx, parent);
		
		view.setBorderBtm(true);

		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The owner opens the guest list itself, in "delivery" mode for deliveries; an
				// invited user opens GuestListInvitedActivity.
				if (owneruserid == Settings.userid) {
					if (isdelivery)
						F.openGuestListActivity(ctx, glid, false, 0,0, "delivery");
					else
						F.openGuestListActivity(ctx, glid, 0);
				} else {
					Intent i = new Intent(ctx, GuestListInvitedActivity.class);
					i.putExtra("glid", glid);
					ctx.startActivity(i);
				}
			}
		});

		String line2;
		// Owners see the event name, or the generic guest-list label when a non-delivery event
		// name is empty; invitees see who invited them.
		if (owneruserid == Settings.userid) {
			if (isdelivery) {
				line2 = apptobj.getString("eventname");
				view.setTopRightMiniText(R.string.delivery);
			} else {
				if(apptobj.getString("eventname").length()>0){
					line2 = apptobj.getString("eventname");	
				}else{
					line2 = getString(R.string.guestlist);
				}
				
				view.setTopRightMiniText(R.string.guestlist);
			}
		} else {
			String username = DB.getUserName(ctx, owneruserid);
			line2 = String.format(getString(R.string.event_invitation_by_x), username);
			view.setTopRightMiniText(R.string.invitation);
		}

		line2 += " - " + apptobj.getString("groupname");

		Calendar now = Calendar.getInstance();
		int tolerance = apptobj.getInt("tolerance");
		long mynow = now.getTime().getTime() - tolerance * 60000;
		boolean isOver = (LeafUtility.convertSqlDateTimeToDate(apptobj.getString("visitdate")).getTime() < mynow);

		String date_str = LeafUtility.convertToSmartDateTime(ctx, apptobj.getString("visitdate"), false, false);

		// An over visit reads like "Over · " followed by the smart date; otherwise only the date
		// is shown.
		String line3 = (isOver ? getString(R.string.over) + " \u00b7 " : "") + date_str;

		String extra = null;
		view.setText(line2, line3, extra);

		view.getLeftImageView().checkScrollViewPositionBeforeFirstRegen((MyScrollView) findViewById(R.id.innerSV));

		if (isdelivery) {
			// optString gives an empty string when the key is missing, in which case the truck
			// icon is shown.
			String delivery_logo_url = apptobj.optString("delivery_logo_url");
			if (delivery_logo_url.length() > 0)
				view.getLeftImageView().setupUrlPhoto_CacheOnly(delivery_logo_url, 0, "vis-");
			else
				view.getLeftImageView().setupResourcePhoto(R.drawable.icon_truck);
		} else {
			view.getLeftImageView().setupProfilePhoto(owneruserid);
		}

		View v = view.toView();
		TextView tv = (TextView)v.findViewById(R.id.text);
		tv.setMaxLines(3);
		parent.addView(v);
	}

	
	public void onResume() {
		super.onResume();
		// resumeCount > 1 skips the first resume, since setupPage already loads the list on start.
		if (resumeCount > 1 && needToRefreshList) {
			needToRefreshList = false;
			reload_UI();
		}

		// A booking deleted elsewhere is removed from the flipper by its tag, and the id is reset
		// to 0 so it is handled only once.
		if (ViewFacilityBookingActivity.deletedBookingId != 0) {
			try {
				LeafUI.removeViewsByTag(viewflipper, "booking" + ViewFacilityBookingActivity.deletedBookingId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ViewFacilityBookingActivity.deletedBookingId = 0;
		}
		
		// A just-paid booking triggers a full reload, so the paid badge updates, and the id is
		// reset to 0.
		if (ViewFacilityBookingActivity.justPaidBookingId != 0) {
			reload_UI();
			ViewFacilityBookingActivity.justPaidBookingId = 0;
		}
	}

	public void onBackPressed() {
		// A false result from __onBackPressedBehaviors consumes the back press and the activity
		// stays open.
		if (!__onBackPressedBehaviors())
			return;
		super.onBackPressed();
	}

	public void onDestroy() {
		super.onDestroy();
	}
}
