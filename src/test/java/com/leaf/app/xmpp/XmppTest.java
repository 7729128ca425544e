/*
 * Tests the XMPP push channel end to end. A push is queued before any connection exists. The alarm
 * set by the home screen hands its intent to XmppReceiver, which schedules a job for XmppService.
 * The service's work then runs on a separate thread until the connection state reads
 * AUTHENTICATED, and the queued push arrives as a notification. Next, the admin's XMPP test
 * screen, reached through the side menu and Settings, shows that state and sends a hello push.
 * Last, a panic push sent through the server replacement starts PanicRingService. hellos counts
 * the received pushes by their notifications.
 */
package com.leaf.app.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobScheduler;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.service.PanicRingService;
import com.leaf.app.settings.SettingsActivity;
import com.leaf.app.util.PushManager;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.Push;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** The XMPP push channel, woken by its alarm, logged in as the user at the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class XmppTest extends AppTest {

	@Test
	public void channelLogsInReceivesPushesAndSendsThem() throws Exception {
		final WelcomeActivity home = openHome(WelcomeActivity.class, "management@northwind.example", "Manage#2024pass");
		final Application app = RuntimeEnvironment.getApplication();
		// A push sent while the channel is down waits for it.
		PushManager.pushTo(home, 1, new JSONObject().put("msg", "hello").put("queued", 1), true);

		// The home set the alarm that wakes the channel; its receiver queues the work.
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		Intent wake = null;
		// Searches the scheduled alarms for the one whose pending intent targets XmppReceiver.
		// Alarms without an operation are skipped, and if none match, wake stays null.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			Intent i = a.operation == null ? new Intent() : shadowOf(a.operation).getSavedIntent();
			if (a.operation != null && i.getComponent() != null && i.getComponent().getClassName().equals(XmppReceiver.class.getName())) wake = i;
		}
		new XmppReceiver().onReceive(app, wake);
		// The receiver's only visible effect is a pending job under this id, and that job must
		// name XmppService.
		assertEquals(XmppService.class.getName(), app.getSystemService(JobScheduler.class).getPendingJob(6705).getService().getClassName());
		final XmppService service = Robolectric.buildService(XmppService.class).create().get();
		// onHandleWork runs on its own thread so the test can keep driving the UI while the
		// channel is live; the thread is interrupted at the end.
		Thread work = new Thread(() -> service.onHandleWork(new Intent()));
		work.start();
		// waitFor polls until the login completes; the held push only arrives after it.
		waitFor(() -> XmppService.getConnectionState(app) == XmppService.ConnectionState.AUTHENTICATED);
		waitFor(() -> hellos(app).size() == 1);
		// The first hello must be the push sent while the channel was down, which carries the
		// queued flag.
		assertTrue(hellos(app).get(0), hellos(app).get(0).contains("\"queued\":1"));

		// The admin's test screen, from Settings: the state, and a hello push to itself.
		home.findViewById(R.id.menubtn).performClick();
		click(home.findViewById(R.id.sidemenuLL), "Settings");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		runFor(500);
		click(settings.getWindow().getDecorView(), "XMPP");
		final XmppTestActivity test = Robolectric.buildActivity(XmppTestActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		runFor(600);
		assertTrue(texts(test).contains("AUTHENTICATED"));
		click(test.getWindow().getDecorView(), "Push to Example Customer Service");
		// The test screen's push goes to the signed-in user, so a second hello notification
		// appears.
		waitFor(() -> hellos(app).size() == 2);
		assertTrue(hellos(app).contains("{\"msg\":\"hello\"}"));

		// A push of the cloud reaches PushManager: a panic for this user rings.
		CloudServer.state().events.add(new JSONObject().put("eventid", 5).put("userid", 3).put("groupid", 1));
		// The stored event 5, for user 3 in group 1, matches the eventid in this panic push
		// addressed to user 1.
		Push.send(CloudServer.state(), 1, new JSONObject().put("msg", "panic").put("pushtouserids", "1").put("fromuserid", "3")
				.put("fromname", "Alice").put("fromemail", "").put("eventid", "5").put("time", "2024-05-02 10:00:00").put("eventmsg", "Fire"));
		// Ringing is detected as a started service intent for PanicRingService, recorded by
		// Robolectric's shadow of the application.
		waitFor(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(i -> i.getComponent().getClassName().equals(PanicRingService.class.getName())));
		// Ends the service work thread so it does not outlive the test.
		work.interrupt();
	}

	/** the texts of the hello notifications shown */
	static List<String> hellos(Application app) {
		// Concatenating with "" turns a null title or text into the string "null" instead of
		// throwing, so notifications without a title are simply skipped.
		List<String> out = new ArrayList<String>();
		for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			if ("XMPP Push Received".equals(shadowOf(n).getContentTitle() + "")) out.add(shadowOf(n).getContentText() + "");
		}
		return out;
	}
}
