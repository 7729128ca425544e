/*
 * Opens the pre-appointment hub as Alice after adding a multi-guest list to the server. It checks
 * that past appointments are left out, that rows say whose they are, and that a list of several
 * guests shows its guest count. Each row, when clicked, must start the right screen with the right
 * id; the opened helper consumes each started intent in turn. Last, it makes a visit request to
 * Bob through the form and checks the stored appointment.
 */
package com.leaf.app.iwantto.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.leaf.app.AppTest;
import com.leaf.app.iwantto.IWantToActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The pre-appointment hub, from the I-want-to menu. */
@RunWith(RobolectricTestRunner.class)
public class PreAppointmentTest extends AppTest {

	@Test
	public void listsInvitationsAndAppointmentsThatOpenTheirScreens() throws Exception {
		// Owner 3 is Alice, and is_single_guest 0 marks a list of several guests; with two
		// members, its row should read "2 guest(s)".
		CloudServer.state().table("guestlists").add(new JSONObject().put("glid", 5).put("owneruserid", 3).put("groupid", 1).put("houseid", 1)
				.put("eventname", "Barbecue").put("visitdate", "2030-06-06 18:00:00").put("tolerancemins", 60).put("is_single_guest", 0)
				.put("members", new JSONArray().put(new JSONObject().put("name", "Dan Lee")).put(new JSONObject().put("name", "Eve"))));
		final IWantToActivity iwt = openIWantTo("alice@northwind.example", "Alice#2024pass");
		waitFor(() -> texts(iwt).contains("Pre-appointment"));
		click(iwt.findViewById(R.id.mainContent), "Pre-appointment");
		final PreAppointmentActionActivity hub = startNext(iwt);
		waitFor(() -> texts(hub).contains("View past appointments"));

		// Upcoming only: the book club of 2024 is over. Other people's rows say whose they are.
		ArrayList<String> t = texts(hub);
		// The first row sits two texts below the "Upcoming appointment" heading, so its label is
		// read at that offset.
		assertEquals("Invite Dan Lee - Northwind Homes", t.get(t.indexOf("Upcoming appointment") + 2));
		assertFalse(t.toString().contains("Book club"));
		// A list of several guests is its event, with its guest count.
		assertEquals("2 guest(s)", t.get(t.indexOf("Barbecue - Northwind Homes") + 1));
		View list = hub.findViewById(R.id.mainContent);

		click(list, "Appointment with Bob - Northwind Homes");
		// "with Bob" is the request Alice made, appointment 2; "from Bob", next, is Bob's request
		// to her, appointment 1.
		assertEquals(2, opened(hub, AppointmentRequestActivity.class).getIntExtra("appointmentid", 0));
		click(list, "Appointment from Bob - Northwind Homes");
		assertEquals(1, opened(hub, AppointmentRequestActivity.class).getIntExtra("appointmentid", 0));
		click(list, "Visit Bob - Northwind Homes");
		assertEquals(2, opened(hub, GuestListInvitedActivity.class).getIntExtra("glid", 0));
		click(list, "Invite Dan Lee - Northwind Homes");
		assertEquals(1, opened(hub, GuestListActivity.class).getIntExtra("glid", 0));
		click(list, "Aircon service - Northwind Homes");
		// The contractor row opens the same editor as a guest list but adds mode "contractor",
		// which the editor needs to keep that kind.
		Intent contractor = opened(hub, GuestListActivity.class);
		assertEquals(3, contractor.getIntExtra("glid", 0));
		assertEquals("contractor", contractor.getStringExtra("mode"));

		// Visiting a friend: the request waits for Bob's answer.
		click(list, "Visit a friend");
		// startNext builds the activity from the hub's last started intent.
		final MakeAppointmentActivity visit = startNext(hub);
		waitFor(() -> texts(visit).contains("Visit a friend"));
		click(visit.findViewById(R.id.friendsLL), "Visit a friend");
		// The friend is chosen from a dialog, so the click searches the dialog's decor view.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bob");
		((EditText) visit.findViewById(R.id.messageET)).setText("Borrowing the ladder");
		visit.findViewById(R.id.submitbtn).performClick();
		waitFor(() -> texts(visit).contains("Appointment request sent"));
		// The request is found by its message; touserid 4 is Bob, and agreed 0 means it still
		// awaits his answer.
		JSONObject request = State.find(CloudServer.state().table("appointments"), "msg", "Borrowing the ladder");
		assertEquals(4, request.getInt("touserid"));
		assertEquals(0, request.getInt("agreed"));
	}

	/**
	 * Takes the next started intent from the hub, fails unless it targets the given screen, and
	 * returns it so its extras can be checked.
	 */
	static Intent opened(PreAppointmentActionActivity hub, Class<?> screen) {
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}
}
