/*
 * Books a tennis-court slot for tomorrow and then views the booking. A seeded booking by Bob from
 * 9 to 10 shows up in the day's list. The test picks a start in the booking dialog and waits for
 * the server-calculated price. An overlapping start is refused by the server, and the next free
 * hour is accepted. The new stored row and the booking screen are checked. Finally, the Pay online
 * link's page shows the amount due, while the booking stays unpaid.
 */
package com.leaf.app.iwantto.facility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.leaf.app.iwantto.IWantToScreens;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Book a facility's slot, priced and checked by the server, then view the booking. */
@RunWith(RobolectricTestRunner.class)
public class BookFacilityActivityTest extends IWantToScreens {

	/** a booking of the tennis court the server holds */
	static JSONObject courtBooking(int id, int userid, String start, String end) throws Exception {
		// Each time is wrapped in a one-element array. The fee of 10 and the deposit of 50 give
		// the RM60.00 total expected later.
		return new JSONObject().put("bookingid", id).put("itemid", 1).put("userid", userid).put("start_time", new JSONArray().put(start))
				.put("end_time", new JSONArray().put(end)).put("guest", 0).put("quantity", 1).put("fee_amount", 10).put("deposit_amount", 50).put("tax_amount", 0);
	}

	@Test
	public void booksAFreeHourAndShowsIt() throws Exception {
		State s = CloudServer.state();
		// Tomorrow relative to the clock keeps the seeded and new slots in the future whenever the
		// test runs.
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		// User 4 is Bob, so the day's list shows his name against 9 to 10.
		s.table("facility_bookings").add(courtBooking(1, 4, tomorrow + " 09:00:00", tomorrow + " 10:00:00"));

		BookFacilityActivity book = openRow("Book facility", BookFacilityActivity.class);
		ListView facilities = book.findViewById(R.id.facilityLV);
		waitFor(() -> texts(facilities).contains("Tennis court"));
		shadowOf(facilities).performItemClick(0);
		book.findViewById(R.id.datetv).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// LocalDate months run from 1 and the picker's from 0, hence the minus one.
		picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> book.findViewById(R.id.bookingRL).getVisibility() == View.VISIBLE);
		// Bob, Alice's friend, has 9 to 10.
		assertEquals("- 9:00 AM to 10:00 AM (Bob)", ((TextView) book.findViewById(R.id.bookedtv)).getText().toString().trim());

		book.findViewById(R.id.bookbtn).performClick();
		Dialog slot = ShadowDialog.getLatestDialog();
		TextView price = slot.findViewById(R.id.paymenttv);
		pick(slot, "9:30 AM");
		waitFor(() -> price.getText().toString().contains("Total amount to pay"));
		// The deposit of 50 plus the fee of 10 gives the total of 60.
		assertEquals("Deposit: RM50.00\nOne-time fee: RM10.00\n\nTotal amount to pay: RM60.00", price.getText().toString());
		// That half hour overlaps Bob's: the server refuses it.
		slot.findViewById(R.id.bookbtn).performClick();
		waitFor(() -> texts(dialog()).contains("Tennis court is already booked"));
		click(dialog(), "OK");

		// 10:00 only touches the end of Bob's hour, so this slot is free.
		pick(slot, "10:00 AM");
		// Lets the price for the new start come back before the book button is checked.
		runFor(500);
		waitFor(() -> slot.findViewById(R.id.bookbtn).getVisibility() == View.VISIBLE);
		slot.findViewById(R.id.bookbtn).performClick();
		waitFor(() -> texts(dialog()).contains("Booked successfully. You can find it in My booking."));
		click(dialog(), "OK");
		runFor(100);
		assertTrue(book.isFinishing());
		// Row 0 is the seeded booking, so Alice's (user 3) new booking is row 1.
		JSONObject made = s.table("facility_bookings").get(1);
		assertEquals(3, made.getInt("userid"));
		assertEquals(tomorrow + " 10:00:00", made.getJSONArray("start_time").getString(0));
		assertEquals(tomorrow + " 11:00:00", made.getJSONArray("end_time").getString(0));

		// Finishing the screen started the booking view, which is built here from that intent.
		ViewFacilityBookingActivity view = Robolectric.buildActivity(ViewFacilityBookingActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
		TextView total = view.findViewById(R.id.paymentTV);
		waitFor(() -> total.getText().length() > 0);
		// The booking view lists the fee before the deposit, the reverse of the booking dialog's
		// order.
		assertEquals("RM 10.00\nRM 50.00\nTotal: RM 60.00", total.getText().toString());
		assertTrue(((TextView) view.findViewById(R.id.dateTV)).getText().toString().endsWith("10:00 AM - 11:00 AM"));
		// The court is paid online: its Pay online button opens a billing stand-in.
		click(view.getWindow().getDecorView(), "Pay online");
		// The page the Pay online button opens is fetched from its theurl extra and must name
		// booking 2 and the RM 60.00 due.
		String bill = browse(shadowOf(view).getNextStartedActivity().getStringExtra("theurl")).body();
		assertTrue(bill, bill.contains("Booking 2, Tennis court") && bill.contains("Amount due: RM 60.00"));
		// Opening the bill does not mark the booking as paid.
		assertEquals(false, made.getBoolean("paid"));
	}

	/** chooses the start time that shows text in the booking dialog */
	static void pick(Dialog slot, String text) {
		// Selects every start whose label equals text, so the last match wins; if none matches,
		// the selection stays as it was.
		Spinner start = slot.findViewById(R.id.startspinner);
		for (int i = 0; i < start.getCount(); i++) {
			if (start.getItemAtPosition(i).toString().equals(text)) start.setSelection(i);
		}
		// Gives the selection listener time to run, since the price request starts from it.
		runFor(100);
	}
}
