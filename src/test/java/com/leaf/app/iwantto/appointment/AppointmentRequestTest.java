/*
 * Drives appointment requests through server pushes, as the invitee. Two requests are posted for
 * Alice, and her pushes raise one notification. That notification opens the request screen, which
 * shows the pending requests one at a time. The first is rescheduled and approved, and the second
 * is declined. The test then checks the server rows each answer changes. A later push about
 * Alice's own appointment is delivered as a new intent to the same activity, and the screen must
 * reload to show it.
 */
package com.leaf.app.iwantto.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.leaf.app.AppTest;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Appointment requests, from their notifications. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentRequestTest extends AppTest {

	@Test
	public void answersPendingRequestsThenShowsAnotherFromItsNotification() throws Exception {
		// The session is Alice's, so the requests below, addressed to user 3, are hers to answer.
		logIn("alice@northwind.example", "Alice#2024pass");
		State s = CloudServer.state();
		// Bob asks again about the ladder, and Carol asks to come.
		postAs(4, "iwantto/make-appointment", "touserid=3&groupid=1&datetime=2030-06-03+15%3A00%3A00&message=Returning+your+ladder");
		// Each post adds an appointments row. The ids 3 and 4 looked up next are the ones these
		// two posts receive.
		postAs(5, "iwantto/make-appointment", "touserid=3&groupid=1&datetime=2030-06-06+10%3A00%3A00&message=Parcel+pickup");
		// The later checks read these objects again as the server updates them, which is how the
		// answers become visible to the test.
		JSONObject ladder = State.find(s.table("appointments"), "appointmentid", 3), parcel = State.find(s.table("appointments"), "appointmentid", 4);

		// The server's push: the settings refresh counts two pending, which the notification opens.
		receivePushes(3);
		// Two pending requests still yield a single notification.
		waitFor(() -> notifications().size() == 1);
		// The controller is kept so that the second notification can be delivered through
		// newIntent to this same activity.
		ActivityController<AppointmentRequestActivity> controller = Robolectric.buildActivity(AppointmentRequestActivity.class,
				openNotification()).setup();
		final AppointmentRequestActivity requests = controller.get();
		waitFor(() -> texts(requests).contains("Returning your ladder"));
		assertTrue(texts(requests).contains("Wants to visit Northwind Homes"));

		// Rescheduled to 4 pm, then approved.
		requests.findViewById(R.id.changedatetimebtn).performClick();
		// Months are zero-based here: 5 is June, which gives the 2030-06-03 16:00:00 checked
		// below.
		pickDateTime(2030, 5, 3, 16, 0);
		requests.findViewById(R.id.approvebtn).performClick();
		// An approval sets agreed to 1; the decline further down sets it to -1.
		waitFor(() -> ladder.getInt("agreed") == 1);
		assertEquals("2030-06-03 16:00:00", ladder.getString("visitdate"));
		okay("Appointment accepted");

		// The next one, Carol's, is declined.
		waitFor(() -> texts(requests).contains("Parcel pickup"));
		// Rejecting asks for confirmation first, so the positive button of the latest alert is
		// pressed.
		requests.findViewById(R.id.rejectbtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> parcel.getInt("agreed") == -1);
		okay("Appointment canceled");
		// With both requests answered, the screen falls back to its empty text.
		waitFor(() -> texts(requests).contains("None at the moment"));

		// Bob changes the time of Alice's own visit: its notification shows it on the same screen.
		postAs(4, "iwantto/appointment-request", "action=approve&appointmentid=2&timechanged=1&newdate=2030-6-5&newtime=12-0&tolerance=60");
		receivePushes(3);
		// Only the newest notification matters here, so it is taken from the end of the list.
		assertEquals("Bob changed the appointment time", shadowOf(notifications().get(notifications().size() - 1)).getContentText());
		// The request screen is reused rather than rebuilt, so it must handle the new intent and
		// load the other appointment.
		controller.newIntent(openNotification());
		waitFor(() -> texts(requests).contains("You visit Bob at Northwind Homes"));
		assertTrue(texts(requests).contains("Appointment accepted"));
	}

	/** the success box says text; its OK goes on */
	static void okay(String text) throws Exception {
		// Waits until the latest alert is showing and contains the text, because the alert appears
		// only after the server's reply.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(text));
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work queued by the OK click run before the caller goes on.
		runFor(10);
	}
}
