/*
 * Seeds the server with four tennis court bookings and an appointment, dated relative to today,
 * then opens My booking and appointment from the menu and checks the tab counts and their rows.
 * The activity's controller is kept so the list screen can be paused while a future booking is
 * cancelled on its own page and resumed afterwards, as when Alice comes back to it.
 */
package com.leaf.app.iwantto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.leaf.app.iwantto.facility.ViewFacilityBookingActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

/** My bookings by today, future and past; one cancelled from its page leaves the list. */
@RunWith(RobolectricTestRunner.class)
public class MyBookingAndAppointmentActivityTest extends IWantToScreens {

	/**
	 * Each booking is for item 1 from 21:00 to 22:00 on day, times as one-element arrays, with a
	 * fee of 10, a deposit of 50 and no tax; only id and userid vary.
	 */
	static JSONObject courtBooking(int id, int userid, LocalDate day) throws Exception {
		return new JSONObject().put("bookingid", id).put("itemid", 1).put("userid", userid).put("start_time", new JSONArray().put(day + " 21:00:00"))
				.put("end_time", new JSONArray().put(day + " 22:00:00")).put("guest", 0).put("quantity", 1).put("fee_amount", 10).put("deposit_amount", 50).put("tax_amount", 0);
	}

	@Test
	public void listsBookingsByDayAndDropsACancelledOne() throws Exception {
		State s = CloudServer.state();
		// Dates come from today, so the today, future and past split holds whenever the test runs:
		// bookings 1 to 3 are userid 3's on today, in three days and a week ago, and booking 4 is
		// userid 4's tomorrow.
		LocalDate today = LocalDate.now();
		s.table("facility_bookings").add(courtBooking(1, 3, today));
		s.table("facility_bookings").add(courtBooking(2, 3, today.plusDays(3)));
		s.table("facility_bookings").add(courtBooking(3, 3, today.minusDays(7)));
		s.table("facility_bookings").add(courtBooking(4, 4, today.plusDays(1)));
		// The appointment is for house 1 in group 1, two days ahead at 10:00, pending and
		// cancelable.
		s.table("sys_appointments").add(new JSONObject().put("id_house", 1).put("id_group", 1).put("start_time", today.plusDays(2) + "T10:00:00")
				.put("type_key", "inspection").put("type_name", "Defect inspection").put("status", "pending").put("book_key", today.plusDays(2) + "T10:00:00").put("is_cancelable", true));

		IWantToActivity menu = openMenu();
		click(menu.findViewById(R.id.mainContent), "My booking and appointment");
		ActivityController<MyBookingAndAppointmentActivity> controller = Robolectric.buildActivity(MyBookingAndAppointmentActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		MyBookingAndAppointmentActivity mine = controller.get();
		TextView todayTab = mine.findViewById(R.id.todaytab);
		// The today count waits on the load; of the bookings seeded, only booking 1 falls on
		// today.
		waitFor(() -> todayTab.getText().toString().equals("Today (1)"));
		// Bob's booking is not Alice's; her appointments, her house's and her guest lists are.
		assertEquals("Future (7)", ((TextView) mine.findViewById(R.id.futuretab)).getText().toString());
		View future = mine.findViewById(R.id.futurecontent), past = mine.findViewById(R.id.pastcontent);
		assertTrue(texts(mine.findViewById(R.id.todaycontent)).containsAll(java.util.List.of("Tennis court - Northwind Homes", "Unpaid")));
		assertEquals(2, ((android.view.ViewGroup) past).getChildCount());
		mine.findViewById(R.id.pasttab).performClick();
		assertTrue(past.isShown());

		// The future booking, opened and cancelled, leaves the list when Alice comes back.
		mine.findViewById(R.id.futuretab).performClick();
		assertTrue(texts(future).containsAll(java.util.List.of("Appointment from Bob - Northwind Homes", "Defect inspection", "Event invitation by Bob - Northwind Homes", "Aircon service - Northwind Homes")));
		// A row's title ends before its type label at the top right.
		runFor(100);
		View row = ((android.view.ViewGroup) future).getChildAt(0);
		assertTrue(row.findViewById(R.id.text).getRight() <= row.findViewById(R.id.date).getLeft());
		// Paused before the booking opens, so resume() later plays the return to this list.
		controller.pause();
		click(future, "Tennis court - Northwind Homes");
		ViewFacilityBookingActivity booking = Robolectric.buildActivity(ViewFacilityBookingActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		runFor(200);
		booking.findViewById(R.id.topTextBtn).performClick();
		click(dialog(), "Cancel booking");
		waitFor(booking::isFinishing);
		// Booking 2, three days ahead, is the future Tennis court row that was cancelled.
		assertTrue(State.find(s.table("facility_bookings"), "bookingid", 2).getBoolean("cancelled"));
		controller.resume();
		assertFalse(texts(future).contains("Tennis court - Northwind Homes"));
	}
}
