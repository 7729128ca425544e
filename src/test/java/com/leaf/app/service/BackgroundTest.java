/*
 * Runs the app's background services under Robolectric against the CloudServer state and checks
 * what they fetch, store, schedule and show. JobKeepingScheduler shadows the platform job
 * scheduler and records every enqueued job together with its work item. work() reads those records
 * back, so a test can take the intent a push, screen or alarm enqueued and start that service
 * itself with Robolectric.buildService, as the system would. requests() filters the requests the
 * server recorded by endpoint, and alarm() and reminder() look up scheduled alarms by interval or
 * trigger time. The job lists are static and shared by every test using this shadow, so a test
 * clears them just before the step whose work it inspects.
 */
package com.leaf.app.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.messaging.RemoteMessage;
import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.database.DB;
import com.leaf.app.iwantto.facility.ViewFacilityBookingActivity;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.view.MyImageView;
import com.leaf.app.xmpp.XmppService;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The app's background work (RefreshAllService, GetLocationService, GetPhotoIntentService, the timers). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundTest.JobKeepingScheduler.class)
public class BackgroundTest extends AppTest {
	/**
	 * Robolectric's application, used for system services, their shadows and the app database.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Back on the home, one request refreshes chats, news, calendar and settings; not again within the minute. */
	@Test
	public void homeRefreshesAllAtOnce() throws Exception {
		// Cleared before the home opens, so get(0) below is the refresh this home enqueued rather
		// than a job left over from an earlier test.
		JobKeepingScheduler.clear();
		openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");
		// Meanwhile Bob wrote (the seeded chat) and asked Alice for an appointment.
		CloudServer.state().table("appointments").add(new JSONObject().put("appointmentid", 9).put("fromuserid", 4).put("touserid", 3)
				.put("groupid", 1).put("visitdate", "2030-07-01 10:00:00").put("tolerance", 60).put("agreed", 0).put("msg", "Borrow the ladder"));

		// The first RefreshAllService work since the clear; the test runs it instead of the
		// scheduler.
		Intent refresh = work(RefreshAllService.class).get(0);
		// startCommand(0, 1) passes flags 0 and start id 1, as a first system start would.
		Robolectric.buildService(RefreshAllService.class, refresh).create().startCommand(0, 1);
		// The count of 1 comes from appointment 9, added above with agreed 0.
		waitFor(() -> Settings.pending_appointment_count == 1);
		DB db = DB.getInstance(app);
		waitFor(() -> "Hi Alice, are you coming to the residents' meeting?".equals(db.queryDBFor1Item("SELECT message FROM chats WHERE chatid = 1")));
		// Each endpoint must be hit exactly once, so the single refresh call also brought news and
		// calendar.
		assertEquals(1, requests("announcement/get-announcement-and-chat-v2").size());
		assertEquals(1, requests("calendarevent/get-calendar-event-and-chat").size());

		// The same intent again with start id 2, well within the minute; runFor gives any worker a
		// second before counting.
		Robolectric.buildService(RefreshAllService.class, refresh).create().startCommand(0, 2);
		runFor(1000);
		// Still one refresh-all request, so the second start sent nothing.
		assertEquals(1, requests("user/refresh-all").size());
	}

	/** A getlocation push: the device's position goes to the server. */
	@Test
	public void locationPushReportsTheDevicePosition() throws Exception {
		logIn("alice@northwind.example", "Alice#2024pass");
		// Without the permission and an enabled network provider the service would have nothing to
		// register a listener on.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		// Cleared right before the push, so the only GetLocationService work is the one this push
		// enqueued.
		JobKeepingScheduler.clear();
		RemoteMessage push = new RemoteMessage.Builder("leaf@fcm.googleapis.com").addData("type", "getlocation").build();
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(push);
		// The push only enqueues; starting the service here is what makes it ask for a location.
		Robolectric.buildService(GetLocationService.class, work(GetLocationService.class).get(0)).create().startCommand(0, 1);

		// A simulated location before any listener is registered would reach nobody, so the test
		// waits for one.
		waitFor(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(3.139);
		here.setLongitude(101.687);
		here.setAccuracy(25);
		shadowOf(lm).simulateLocation(here);
		waitFor(() -> requests("user/save-location").size() == 1);
		JSONObject sent = requests("user/save-location").get(0);
		assertEquals("3.139", sent.getString("lat"));
		assertEquals("101.687", sent.getString("long"));
		// The accuracy of 25 is a float, so it arrives as "25.0".
		assertEquals("25.0", sent.getString("acc"));
		// The last location is kept as latitude, longitude and accuracy joined by commas.
		assertEquals("3.139,101.687,25.0", DB.getInstance(app).queryDBFor1Item("SELECT lastlocation FROM mysettings"));
	}

	/** The user's photo is fetched in the background and shows at once on the screen. */
	@Test
	public void photoFetchedInTheBackgroundShowsOnTheScreen() throws Exception {
		// A 24 by 17 image: its height of 17 is what tells the fetched photo from the default
		// picture.
		BufferedImage image = new BufferedImage(24, 17, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		State s = CloudServer.state();
		s.user(3).put("profile_photo_md5", "9f3e");
		s.uploads.put("profilephotos/3_9f3e.jpg", png.toByteArray());

		Intent intent = logIn("alice@northwind.example", "Alice#2024pass");
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
		WelcomeActivity home = controller.get();
		// The splash view is gone once the home has finished starting.
		waitFor(() -> home.findViewById(R.id.splashRL) == null);
		// Back on the home, its side menu shows Alice's default picture while her photo is fetched.
		JobKeepingScheduler.clear();
		// Pausing and resuming stands for coming back to the home, which enqueues the photo fetch.
		controller.pause().resume();
		waitFor(() -> !work(GetPhotoIntentService.class).isEmpty() && shownHeight(home, "pp3") > 0);
		// The picture shown before the fetch must not already be 17 high.
		assertNotEquals(17, shownHeight(home, "pp3"));
		Robolectric.buildService(GetPhotoIntentService.class, work(GetPhotoIntentService.class).get(0)).create().startCommand(0, 1);

		File file = new File(F.PROFILEPHOTO_FOLDER_PATH + "3.jpg");
		// The photo is saved as the user id plus .jpg, and a height of 17 on screen shows it
		// replaced the default at once.
		waitFor(() -> file.exists() && shownHeight(home, "pp3") == 17);
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(file.toPath()));
	}

	/** the height of the photo shown on the screen's view tagged tag, 0 without one */
	private static int shownHeight(WelcomeActivity screen, String tag) {
		// Every view tagged under the root is cast to MyImageView, so the tag must only be used on
		// those views.
		for (View v : LeafUI.getViewsByTag((ViewGroup) screen.findViewById(R.id.root), tag)) {
			Drawable d = ((MyImageView) v).getDrawable();
			// The first tagged view holding a bitmap decides the result.
			if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap().getHeight();
		}
		return 0;
	}

	/** The home sets the XMPP and group sync timers; each wakes its service when it fires. */
	@Test
	public void homeTimersWakeTheirServices() throws Exception {
		openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		JobKeepingScheduler.clear();
		// The alarm repeating every fifteen minutes is the XMPP timer; send() fires its
		// PendingIntent directly, and runFor lets the enqueue happen.
		alarm(alarms, AlarmManager.INTERVAL_FIFTEEN_MINUTES).operation.send();
		runFor(100);
		assertEquals(1, work(XmppService.class).size());

		// The daily alarm is the group sync timer.
		alarm(alarms, AlarmManager.INTERVAL_DAY).operation.send();
		runFor(100);
		assertEquals(1, work(SyncService.class).size());
	}

	/** A booking's reminder, set by the booking refresh push, fires as a notification that opens the booking; after a restart it is set again. */
	@Test
	public void bookingReminderFiresAsNotification() throws Exception {
		logIn("alice@northwind.example", "Alice#2024pass");
		State s = CloudServer.state();
		// 3600 seconds before start: the reminder is due one hour ahead.
		s.facilities.get(0).put("reminder_secs_before", 3600);
		// Rounded down to the hour three hours from now, e.g. 14:25 gives a start of 17:00 and a
		// reminder at 16:00, still in the future.
		LocalDateTime start = LocalDateTime.now().plusHours(3).withMinute(0).withSecond(0).withNano(0);
		DateTimeFormatter sql = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		// start_time and end_time are arrays with one entry each.
		s.table("facility_bookings").add(new JSONObject().put("bookingid", 1).put("itemid", 1).put("userid", 3).put("title", "")
				.put("start_time", new JSONArray().put(start.format(sql))).put("end_time", new JSONArray().put(start.plusHours(1).format(sql)))
				.put("guest", 0).put("quantity", 1).put("fee_amount", 10).put("deposit_amount", 50).put("tax_amount", 0).put("paid", true));

		RemoteMessage push = new RemoteMessage.Builder("leaf@fcm.googleapis.com").addData("type", "refresh_facility_booking").build();
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(push);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Epoch milliseconds in the system zone, which must equal the alarm's triggerAtTime
		// exactly for reminder() to find it.
		long at = start.minusHours(1).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		waitFor(() -> reminder(shadowOf(am), at) != null);

		// The phone restarts: its alarms are gone, and set again once it has booted.
		am.cancel(reminder(shadowOf(am), at).operation);
		// (Handed to the app's own receiver alone: the beacon library's would wake its scanner, which other tests use.)
		new F.AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot broadcast must set the reminder again, or reminder() returns null and the next
		// line fails.
		runFor(100);
		reminder(shadowOf(am), at).operation.send();
		runFor(100);
		assertEquals(1, notifications().size());
		assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Reminder: You booked Tennis court at"));
		Intent open = openNotification();
		assertEquals(ViewFacilityBookingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("bookingid", 0));
	}

	/**
	 * Returns null when no alarm triggers at that time, so waitFor can poll it until the push's
	 * refresh has run.
	 */
	private static ShadowAlarmManager.ScheduledAlarm reminder(ShadowAlarmManager alarms, long at) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (a.triggerAtTime == at) return a;
		}
		return null;
	}

	/**
	 * Throws instead of returning null, because its callers fire the alarm at once.
	 */
	private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, long interval) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (a.interval == interval) return a;
		}
		throw new AssertionError("no alarm every " + interval + " ms");
	}

	/** the intents of the work enqueued for service */
	static List<Intent> work(Class<?> service) {
		List<Intent> out = new ArrayList<Intent>();
		// jobs and work are parallel lists, so index i of each comes from the same enqueue; the
		// lock matches the one enqueue takes.
		synchronized (JobKeepingScheduler.jobs) {
			for (int i = 0; i < JobKeepingScheduler.jobs.size(); i++) {
				if (JobKeepingScheduler.jobs.get(i).getService().getClassName().equals(service.getName())) out.add(JobKeepingScheduler.work.get(i).getIntent());
			}
		}
		return out;
	}

	private static List<JSONObject> requests(String endpoint) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		// A snapshot of the requests, so ones the app records meanwhile cannot disturb the loop.
		for (JSONObject r : new ArrayList<JSONObject>(CloudServer.state().requests)) {
			if (r.getString("endpoint").equals(endpoint)) out.add(r.getJSONObject("params"));
		}
		return out;
	}

	/** Robolectric's job scheduler drops the work of an enqueued job; this one keeps each job and its work, so a test can run it as the system would. */
	@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
	public static class JobKeepingScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
		/**
		 * Static so every test class using this shadow sees the same records; kept aligned index
		 * by index with work.
		 */
		static final List<JobInfo> jobs = new ArrayList<JobInfo>();
		static final List<JobWorkItem> work = new ArrayList<JobWorkItem>();

		/**
		 * Both lists are cleared under the same lock, so they never get out of step.
		 */
		static void clear() {
			synchronized (jobs) {
				jobs.clear();
				work.clear();
			}
		}

		/**
		 * Replaces enqueue of the platform JobSchedulerImpl while tests run under Robolectric.
		 */
		@Implementation
		@Override
		public int enqueue(JobInfo job, JobWorkItem item) {
			synchronized (jobs) {
				jobs.add(job);
				work.add(item);
			}
			// Still handed to Robolectric's own scheduler, so its bookkeeping and return value
			// stay as before.
			return super.enqueue(job, item);
		}
	}
}
