package com.leaf.app.iwantto.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.firebase.messaging.RemoteMessage;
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

/** J39: appointment requests, from their notifications. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentRequestTest extends AppTest {

	@Test
	public void answersPendingRequestsThenShowsAnotherFromItsNotification() throws Exception {
		logIn("alice@northwind.example", "Alice#2024pass");
		State s = CloudServer.state();
		// Bob asks again about the ladder, and Carol asks to come.
		JSONObject ladder = State.find(s.table("appointments"), "appointmentid", 1).put("agreed", 0);
		JSONObject parcel = new JSONObject().put("appointmentid", 3).put("fromuserid", 5).put("touserid", 3).put("groupid", 1)
				.put("visitdate", "2030-06-06 10:00:00").put("tolerance", 30).put("agreed", 0).put("msg", "Parcel pickup");
		s.table("appointments").add(parcel);

		// Their push: the settings refresh counts two pending, which the notification opens.
		push(new RemoteMessage.Builder("leaf").addData("type", "appointment").build());
		waitFor(() -> notifications().size() == 1);
		ActivityController<AppointmentRequestActivity> controller = Robolectric.buildActivity(AppointmentRequestActivity.class,
				openNotification()).setup();
		final AppointmentRequestActivity requests = controller.get();
		waitFor(() -> texts(requests).contains("Returning your ladder"));
		assertTrue(texts(requests).contains("Wants to visit Northwind Homes"));

		// Rescheduled to 4 pm, then approved.
		requests.findViewById(R.id.changedatetimebtn).performClick();
		pickDateTime(2030, 5, 3, 16, 0);
		requests.findViewById(R.id.approvebtn).performClick();
		waitFor(() -> ladder.getInt("agreed") == 1);
		assertEquals("2030-06-03 16:00:00", ladder.getString("visitdate"));
		okay("Appointment accepted");

		// The next one, Carol's, is declined.
		waitFor(() -> texts(requests).contains("Parcel pickup"));
		requests.findViewById(R.id.rejectbtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> parcel.getInt("agreed") == -1);
		okay("Appointment canceled");
		waitFor(() -> texts(requests).contains("None at the moment"));

		// Bob changes the time of Alice's own visit: its notification shows it on the same screen.
		push(new RemoteMessage.Builder("leaf").addData("type", "appointment_change").addData("status", "2")
				.addData("appointmentid", "2").addData("name", "Bob").addData("randomid", "r1").build());
		controller.newIntent(openNotification());
		waitFor(() -> texts(requests).contains("You visit Bob at Northwind Homes"));
		assertTrue(texts(requests).contains("Appointment accepted"));
	}

	/** the success box says text; its OK goes on */
	static void okay(String text) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(text));
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runFor(10);
	}
}
