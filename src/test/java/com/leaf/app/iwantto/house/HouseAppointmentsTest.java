/*
 * Books an inspection appointment and then cancels it, checking the booking's row in the server's
 * sys_appointments table. The appointments list is built with an ActivityController kept in list,
 * so the test can pause and resume it to make it reload after booking. Because there is a single
 * appointment type and nothing is booked yet, the list starts the booking screen by itself.
 * pickDate sets and confirms whichever DatePickerDialog was opened last.
 */
package com.leaf.app.iwantto.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.leaf.app.AppTest;
import com.leaf.app.iwantto.IWantToActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

/** House appointments, an inspection booked in a free session and cancelled. */
@RunWith(RobolectricTestRunner.class)
public class HouseAppointmentsTest extends AppTest {

	@Test
	public void booksAndCancelsAnInspection() throws Exception {
		final IWantToActivity iwt = openIWantTo("alice@northwind.example", "Alice#2024pass");
		waitFor(() -> texts(iwt).contains("Make inspection appointment"));
		click(iwt.findViewById(R.id.mainContent), "Make inspection appointment");
		// The controller is kept, not just the activity, because pause and resume are needed later
		// to make the list reload.
		ActivityController<HouseAppointmentsActivity> list = Robolectric.buildActivity(HouseAppointmentsActivity.class,
				Shadows.shadowOf(iwt).getNextStartedActivity()).setup();
		final HouseAppointmentsActivity appointments = list.get();

		// The only type, nothing booked yet: its booking screen opens, though vacant possession is off for the unit.
		waitFor(() -> Shadows.shadowOf(appointments).peekNextStartedActivity() != null);
		final MakeHouseAppointmentActivity book = startNext(appointments);
		// The booking screen stays open even though vacant possession is off for the unit.
		assertFalse(book.isFinishing());
		// Gives the booking screen time to load its settings before the date is picked.
		runFor(500);

		// A day before the bookable ones gets the app's message; a later one lists its sessions.
		book.findViewById(R.id.dateTV).performClick();
		// Today is earlier than the first bookable day, so the app answers with an alert, not a
		// list of sessions.
		pickDate(LocalDate.now());
		// The message is the alert's second text.
		assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).get(1).startsWith("Bookings are allowed from"));
		// Three days ahead falls inside the bookable range, so that day's sessions are listed.
		LocalDate day = LocalDate.now().plusDays(3);
		book.findViewById(R.id.dateTV).performClick();
		pickDate(day);
		waitFor(() -> texts(book).contains("09:00 to 10:00"));
		click(book.findViewById(R.id.mainContent), "09:00 to 10:00");
		// Confirms the booking in the alert that the session tap opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(book::isFinishing);
		List<JSONObject> booked = CloudServer.state().table("sys_appointments");
		// The start time is stored as the ISO day followed by T09:00:00, which is the session
		// tapped above.
		assertEquals(day + "T09:00:00", booked.get(0).getString("start_time"));
		assertEquals("inspection", booked.get(0).getString("type_key"));

		// Back on the list, the booking shows and can be cancelled.
		list.pause().resume();
		waitFor(() -> texts(appointments).contains("Status: Pending"));
		click(appointments.findViewById(R.id.mainContent), "Defect inspection");
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel");
		// Confirms the cancel in the follow-up alert.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> booked.get(0).getString("status").equals("cancelled"));
		// With its only booking cancelled, the list shows its empty text.
		waitFor(() -> texts(appointments).contains("None at the moment"));
	}

	/**
	 * Sets the latest DatePickerDialog to day and confirms it; for example, a day in March is
	 * passed as month 2, because the picker counts months from zero.
	 */
	static void pickDate(LocalDate day) {
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the picker's listener act before the caller goes on.
		runFor(100);
	}
}
