/*
 * Exercises the guest-list editor reached from the pre-appointment hub. Each step saves to the
 * server, and the test checks the stored guestlists row directly; that row object is re-read as
 * the server changes it. The static helpers do several jobs. They navigate from login to the hub
 * and on into the editor, and they find views inside dialogs and activity windows. waitForSaved
 * clears the "Saved" toast so that each wait sees only its own save. lastSave picks the newest
 * save request from the server's request log.
 */
package com.leaf.app.iwantto.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.leaf.app.AppTest;
import com.leaf.app.iwantto.IWantToActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The guest list / invitation editor, from the pre-appointment hub. */
@RunWith(RobolectricTestRunner.class)
public class GuestListTest extends AppTest {

	/**
	 * One list goes through creation, a guest added and edited, bulk SMS and e-mail, a share
	 * report, the guest's removal and the list's cancellation.
	 */
	@Test
	public void createsEditsInvitesAndCancelsAGuestList() throws Exception {
		final GuestListActivity gl = openGuestList();
		State s = CloudServer.state();

		// Saved without a date: the app asks for one, then saves. Advance entry starts the window 30 minutes early.
		firstEditText(gl.findViewById(R.id.eventFormLL)).setText("Housewarming");
		// Turning on advance entry makes the saved visit time 30 minutes earlier than the picked
		// time.
		gl.findViewById(R.id.checkbox_tolerance).performClick();
		// The first save has no date, so it only shows the toast; the date picker that follows
		// completes the save.
		click(decor(gl), "SAVE");
		assertEquals("Date and time is required", ShadowToast.getTextOfLatestToast());
		// June is passed as 6 but stored as July, since months are zero-based: 18:00 minus 30
		// minutes gives the 17:30 asserted next.
		pickDateTime(2030, 6, 10, 18, 0);
		waitForSaved();
		JSONObject list = State.find(s.table("guestlists"), "eventname", "Housewarming");
		assertEquals("2030-07-10 17:30:00", list.getString("visitdate"));
		assertEquals(60, list.getInt("tolerancemins"));

		// Cancelling the prompt for the phone's contacts keeps the editor open.
		gl.findViewById(R.id.guesttab).performClick();
		// "Add guest" offers a choice of source; declining the contacts prompt must not end the
		// editor.
		click(gl.findViewById(R.id.guestLL), "Add guest");
		click(dialog(), "Choose from phone contacts");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Gives the negative click's follow-up work time to run before checking that the activity
		// is still open.
		runFor(100);
		assertFalse(gl.isFinishing());

		// A guest entered by hand; the name is required.
		click(gl.findViewById(R.id.guestLL), "Add guest");
		click(dialog(), "Enter details manually");
		Dialog guest = ShadowDialog.getLatestDialog();
		// Pressing OK with every field empty raises the required-fields alert, and no guest is
		// added.
		guest.findViewById(R.id.okbtn).performClick();
		assertTrue(texts(dialog()).contains("Please fill in the required fields:"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) guest.findViewById(R.id.nameET)).setText("Erin");
		((EditText) guest.findViewById(R.id.phoneET)).setText("+60125556666");
		((EditText) guest.findViewById(R.id.emailET)).setText("erin@example.com");
		guest.findViewById(R.id.okbtn).performClick();
		waitForSaved();
		// Adding a guest saves the whole list, so the stored members grow to one.
		assertEquals(1, list.getJSONArray("members").length());
		// Each save sends the same visit time, not 30 minutes earlier again.
		assertEquals("2030-07-10 17:30:00", list.getString("visitdate"));
		// The 60-minute tolerance also stays as it was after a second save.
		assertEquals(60, list.getInt("tolerancemins"));
		waitFor(() -> texts(gl.findViewById(R.id.guestLL)).contains("Erin"));
		// Opening an existing guest edits that member; its OK triggers another save.
		click(gl.findViewById(R.id.guestLL), "Erin");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.carplateET)).setText("JKL 42");
		ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
		waitForSaved();
		assertEquals("JKL 42", list.getJSONArray("members").getJSONObject(0).getString("carplate"));

		// Bulk SMS and e-mail go out from the server, each by its own key.
		click(decor(gl), "Send SMS to all guests");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The SMS goes only to the guest's phone number; the next assertion checks that it did not
		// also send an e-mail.
		waitFor(() -> s.sms.size() == 1);
		assertEquals("+60125556666", s.sms.get(0).getString("to"));
		assertTrue(s.table("emails").isEmpty());
		click(decor(gl), "Send email to all guests");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> s.table("emails").size() == 1);
		assertEquals("erin@example.com", s.table("emails").get(0).getString("to"));
		// After a send, the guest's row shows that an invitation went out.
		waitFor(() -> texts(gl.findViewById(R.id.guestLL)).contains("Invitation sent"));

		// The guest's invite dialog: sharing through other apps is reported to the server.
		click(gl.findViewById(R.id.guestLL), "Erin");
		ShadowDialog.getLatestDialog().findViewById(R.id.tellbtn).performClick();
		click(dialog(), "Using other apps");
		// optInt is used because the member has no invited_other field until the share is
		// reported.
		waitFor(() -> list.getJSONArray("members").getJSONObject(0).optInt("invited_other") == 1);

		// Deleting the guest saves the list without them; cancelling the list removes it.
		click(gl.findViewById(R.id.guestLL), "Erin");
		// Deleting is one more save, one that drops the member, so the stored members array goes
		// back to empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.deletebtn).performClick();
		waitFor(() -> list.getJSONArray("members").length() == 0);
		click(decor(gl), "Cancel guest invitation");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> gl.isFinishing());
		// Cancelling marks the row deleted on the server instead of removing it, and the editor
		// closes.
		assertEquals(1, list.getInt("deleted"));
	}

	/**
	 * Lists opened as contractor or delivery must keep that kind on every save and delete request,
	 * not revert to a plain guest list.
	 */
	@Test
	public void contractorAndDeliveryListsKeepTheirKind() throws Exception {
		final PreAppointmentActionActivity hub = openHub();
		State s = CloudServer.state();
		click(hub.findViewById(R.id.mainContent), "Invite contractor");
		// The hub's row starts the editor, and startNext turns the recorded intent into the
		// running activity.
		final GuestListActivity contractor = startNext(hub);
		waitFor(() -> texts(contractor).contains("Add contractor"));
		firstEditText(contractor.findViewById(R.id.eventFormLL)).setText("Plumbing");
		// Contractor mode puts its add button in the event details instead of the guest tab.
		click(contractor.findViewById(R.id.eventDetailContent), "Add contractor");
		click(dialog(), "Enter details manually");
		Dialog guest = ShadowDialog.getLatestDialog();
		((EditText) guest.findViewById(R.id.nameET)).setText("Pipe Pro");
		((EditText) guest.findViewById(R.id.phoneET)).setText("+60127778888");
		guest.findViewById(R.id.okbtn).performClick();
		// No date was set, so the save raised by adding the contractor asks for one here; months
		// are zero-based, so 7 means August.
		pickDateTime(2030, 7, 1, 9, 0);
		waitForSaved();
		// Saved and cancelled as it was loaded: a contractor list, not a guest list.
		assertEquals("contractor", lastSave(s).getString("mode"));
		// Request parameters arrive as strings, while the stored row checked next holds the number
		// 2.
		assertEquals("2", lastSave(s).getString("is_single_guest"));
		JSONObject list = State.find(s.table("guestlists"), "eventname", "Plumbing");
		assertEquals(2, list.getInt("is_single_guest"));
		click(decor(contractor), "Cancel guest invitation");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.optInt("deleted") == 1);
		// The newest logged request is the delete, and it must carry the same mode and kind as the
		// save.
		JSONObject delete = s.requests.get(s.requests.size() - 1).getJSONObject("params");
		assertEquals("contractor", delete.getString("mode"));
		assertEquals("2", delete.getString("is_single_guest"));

		// A delivery: the service and the driver.
		click(hub.findViewById(R.id.mainContent), "Delivery / pickup");
		final GuestListActivity delivery = startNext(hub);
		// A delivery list uses the selected service as its event name, so the default service
		// shows once the form is built.
		waitFor(() -> texts(delivery).contains("Lalamove"));
		// This build's own list of services: no "Other" after them.
		SpinnerAdapter services = ((Spinner) delivery.findViewById(R.id.eventFormLL).findViewById(R.id.spinner)).getAdapter();
		assertEquals(2, services.getCount());
		assertEquals("GrabExpress", services.getItem(1));
		// The driver's name field is the form's third child.
		EditText driver = (EditText) ((ViewGroup) delivery.findViewById(R.id.eventFormLL)).getChildAt(2).findViewById(R.id.edittext);
		driver.setText("Sam");
		click(decor(delivery), "SAVE");
		pickDateTime(2030, 7, 2, 14, 0);
		waitForSaved();
		// The list is found under the service's name, because the service serves as the event
		// name.
		JSONObject parcel = State.find(s.table("guestlists"), "eventname", "Lalamove");
		assertEquals(1, parcel.getInt("is_delivery"));
		// The driver is stored as the single member of the delivery list.
		assertEquals("Sam", parcel.getJSONArray("members").getJSONObject(0).getString("name"));
	}

	/**
	 * Overnight without any days filled in must stop at the required-fields alert and leave the
	 * editor open.
	 */
	@Test
	public void overnightWithoutDaysAsksForThem() throws Exception {
		final GuestListActivity gl = openGuestList();
		firstEditText(gl.findViewById(R.id.eventFormLL)).setText("Sleepover");
		gl.findViewById(R.id.checkbox_overnight).performClick();
		click(decor(gl), "SAVE");
		assertTrue(texts(dialog()).contains("Please fill in the required fields:"));
		assertFalse(gl.isFinishing());
	}

	/** The guest list editor for several guests, from the hub's "Invite guest". */
	static GuestListActivity openGuestList() throws Exception {
		// Each call logs in again and walks the menus from the start, so every test gets its own
		// hub.
		final PreAppointmentActionActivity hub = openHub();
		click(hub.findViewById(R.id.mainContent), "Invite guest");
		// "Multiple guests" opens the full list editor, not the single-guest form.
		click(dialog(), "Multiple guests");
		final GuestListActivity gl = startNext(hub);
		// "Venue" shows only once the editor's form has been built.
		waitFor(() -> texts(gl).contains("Venue"));
		return gl;
	}

	/**
	 * Logs in as Alice and opens the hub from the I-want-to menu, waiting for its last row so that
	 * the list is fully loaded.
	 */
	static PreAppointmentActionActivity openHub() throws Exception {
		final IWantToActivity iwt = openIWantTo("alice@northwind.example", "Alice#2024pass");
		waitFor(() -> texts(iwt).contains("Pre-appointment"));
		click(iwt.findViewById(R.id.mainContent), "Pre-appointment");
		final PreAppointmentActionActivity hub = startNext(iwt);
		waitFor(() -> texts(hub).contains("View past appointments"));
		return hub;
	}

	/**
	 * Gives the decor view of the latest dialog, so text searches cover its title, message and
	 * buttons.
	 */
	static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	static View decor(android.app.Activity a) {
		return a.getWindow().getDecorView();
	}

	/**
	 * Depth-first search for the first EditText under v; a view that is not a group ends the loop
	 * at once, and null comes back when none is found.
	 */
	static EditText firstEditText(View v) {
		if (v instanceof EditText) return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
			if (e != null) return e;
		}
		return null;
	}

	/** until the app shows that its save is done */
	static void waitForSaved() throws Exception {
		waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
		// Clears the toast so the next waitForSaved cannot pass on this save's "Saved".
		ShadowToast.reset();
	}

	/** the parameters of the last save that reached the server */
	static JSONObject lastSave(State s) throws Exception {
		// Stays null if no save reached the server.
		JSONObject last = null;
		for (JSONObject r : s.requests) {
			// optString skips requests without a save parameter, such as deletes, and the loop
			// keeps the last match, so the newest save wins.
			if (r.getString("endpoint").equals("iwantto/guestlist") && r.getJSONObject("params").optString("save").equals("1")) last = r.getJSONObject("params");
		}
		return last;
	}
}
