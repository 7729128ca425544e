/*
 * Sends a home service request, cancels it from My requests, then replays a
 * home_service_request_update push. CloudServer.state() keeps its tables as live lists that the
 * app's server calls change in place, so the test polls them with waitFor while those calls
 * complete. The form must have a date before it can be sent: saving without one raises an alert,
 * and the alert has to be dismissed before the form can be used again.
 */
package com.leaf.app.iwantto.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import com.google.firebase.messaging.RemoteMessage;
import com.leaf.app.AppTest;
import com.leaf.app.iwantto.IWantToActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Home service: a request sent and cancelled, and the update push that opens my requests. */
@RunWith(RobolectricTestRunner.class)
public class HomeServiceTest extends AppTest {

	/**
	 * The request made here is cancelled; the push at the end concerns the request that was
	 * already on the server.
	 */
	@Test
	public void requestsCancelsAndFollowsItsUpdate() throws Exception {
		final IWantToActivity iwt = openIWantTo("alice@northwind.example", "Alice#2024pass");
		waitFor(() -> texts(iwt).contains("Request for service"));
		click(iwt.findViewById(R.id.mainContent), "Request for service");
		final RequestForHomeServiceActivity services = startNext(iwt);
		waitFor(() -> texts(services).contains("Aircon servicing"));
		assertTrue(texts(services).containsAll(java.util.Arrays.asList("My requests", "Service rates", "Defect repair")));

		// The form asks for its date first; then the request goes out.
		click(services.findViewById(R.id.mainContent), "Aircon servicing");
		// The tapped service opens its request form as the latest dialog.
		Dialog form = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.topRightBtn).performClick();
		assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Date and time is required"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		form.findViewById(R.id.dateTV).performClick();
		// The month argument is zero-based, as in Android's DatePicker, so 8 means September; the
		// stored service_date below confirms this.
		pickDateTime(2030, 8, 14, 9, 30);
		MyHousesTest.fields(form)[0].setText("Two units");
		form.findViewById(R.id.topRightBtn).performClick();
		// The table already holds one request, so the new one is index 1, and index 0 is the one
		// completed later by the push.
		List<JSONObject> requests = CloudServer.state().table("home_service_requests");
		// The send is asynchronous; the row count reaching 2 shows it has arrived.
		waitFor(() -> requests.size() == 2);
		assertEquals("2030-09-14 09:30:00", requests.get(1).getString("service_date"));
		assertEquals("Two units", requests.get(1).getString("remark"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Your home service request has been sent."));
		// Dismissing the sent alert is what lets the list screen be used again; runFor then lets
		// the app run briefly before the next tap.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runFor(10);

		// My requests: the new one is cancelled.
		waitFor(() -> texts(services).contains("My requests"));
		click(services.findViewById(R.id.mainContent), "My requests");
		final MyHomeServiceRequestActivity mine = startNext(services);
		waitFor(() -> texts(mine).contains("Upcoming"));
		click(mine.findViewById(R.id.mainContent), "Aircon servicing");
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel");
		// The server spells the cancelled status as canceled.
		waitFor(() -> requests.get(1).getString("status").equals("canceled"));
		// The Upcoming heading goes away once no upcoming request is left.
		waitFor(() -> !texts(mine).contains("Upcoming"));

		// The service desk completes the first request; its push opens my requests, in its group.
		requests.get(0).put("comment", "All clean");
		push(new RemoteMessage.Builder("leaf").addData("type", "home_service_request_update")
				.addData("id_home_service_request", "1").addData("id_group", "1").addData("group_name", "Northwind Homes")
				.addData("service_name", "Aircon servicing").addData("status", "completed").addData("comment", "All clean").addData("randomid", "h1").build());
		// The notification's intent is built into a fresh service list, as tapping it would do.
		final RequestForHomeServiceActivity fromPush = Robolectric.buildActivity(RequestForHomeServiceActivity.class,
				openNotification()).setup().get();
		waitFor(() -> texts(fromPush).contains("Aircon servicing"));
		// The push names group 1, whose service list does not include Defect repair, unlike the
		// list opened from the menu.
		assertFalse(texts(fromPush).contains("Defect repair"));
		// The list opened from the push goes straight on to My requests.
		MyHomeServiceRequestActivity opened = startNext(fromPush);
		// Matching on the joined list text allows Comments: All clean to be found inside a longer
		// label.
		waitFor(() -> texts(opened).toString().contains("Comments: All clean"));
	}
}
