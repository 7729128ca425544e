package com.leaf.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.google.firebase.messaging.RemoteMessage;
import com.leaf.app.AppTest;
import com.leaf.app.AboutUsActivity;
import com.leaf.app.CalendarListActivity;
import com.leaf.app.WebBrowserActivity;
import com.leaf.app.chat.ChatActivity;
import com.leaf.app.chat.ChatListActivity;
import com.leaf.app.database.DB;
import com.leaf.app.emergency.EmergencyEventActivity;
import com.leaf.app.iwantto.InOutRecordActivity;
import com.leaf.app.iwantto.MyAccessCardActivity;
import com.leaf.app.iwantto.SmartLockActivity;
import com.leaf.app.iwantto.appointment.AppointmentRequestActivity;
import com.leaf.app.iwantto.appointment.GuestListActivity;
import com.leaf.app.iwantto.facility.ViewFacilityBookingActivity;
import com.leaf.app.iwantto.house.HouseAppointmentsActivity;
import com.leaf.app.iwantto.seasonpass.RequestSeasonPassActivity;
import com.leaf.app.iwantto.seasonpass.ViewSeasonPassActivity;
import com.leaf.app.news.NewsActivity;
import com.leaf.app.news.NewsChatActivity;
import com.leaf.app.search.AddFriendActivity;
import com.leaf.app.sip.SIPInActivity;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.wallet.LeafPointsActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** FCM data messages through PushManager and NotifyManager to notifications, and the screens their taps open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundTest.JobKeepingScheduler.class)
public class PushTest extends AppTest {
	private Application app;
	private MyFirebaseMessagingService fcm;

	@Before
	public void logInAlice() throws Exception {
		logIn("alice@northwind.example", "Alice#2024pass");
		app = RuntimeEnvironment.getApplication();
		fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
	}

	@Test
	public void appointmentGuestAndHousePushesOpenTheirScreens() throws Exception {
		push("type", "appointment_change", "status", "1", "appointmentid", "41", "name", "Bob", "randomid", "r1");
		Intent open = tap(shown("Bob accepted the appointment"));
		assertScreen(AppointmentRequestActivity.class, open);
		assertEquals(41, open.getIntExtra("appointmentid", 0));

		// The same push again (from the other channel) is dropped; a new change of it is not.
		nm().cancelAll();
		push("type", "appointment_change", "status", "1", "appointmentid", "41", "name", "Bob", "randomid", "r1");
		assertEquals(0, notifications().size());
		push("type", "appointment_change", "status", "-1", "appointmentid", "41", "name", "Bob", "randomid", "r2");
		shown("Bob canceled the appointment");

		push("type", "guestlist_reach", "glid", "12", "guestname", "Dan", "eventname", "Northwind Homes", "randomid", "r3", "mode", "guest");
		open = tap(shown("Your guest Dan has arrived"));
		assertScreen(GuestListActivity.class, open);
		assertEquals(12, open.getIntExtra("glid", 0));
		assertTrue(open.getBooleanExtra("guestreach", false));
		assertEquals("guest", open.getStringExtra("mode"));

		push("type", "noetic_appointment_update", "id_house", "5", "unitid", "A-12-3", "appointment_type", "Key collection", "change_type", "status",
				"change_value", "confirmed", "randomid", "r1", "type_key", "keycollection", "date_time", "");
		open = tap(shown("Key collection"));
		assertScreen(HouseAppointmentsActivity.class, open);
		assertEquals(5, open.getIntExtra("id_house", 0));
		assertEquals("keycollection", open.getStringExtra("type"));

		push("type", "confirmed_facility_booking", "bookingid", "21", "facility_name", "Tennis court", "date", "2024-06-01 08:00:00", "group_name", "Northwind Homes");
		open = tap(shown("Tennis court"));
		assertScreen(ViewFacilityBookingActivity.class, open);
		assertEquals(21, open.getIntExtra("bookingid", 0));
	}

	@Test
	public void accessCardVisitorAndSeasonPassPushesOpenTheirScreens() throws Exception {
		push("type", "access_card_use", "num1", "0012", "num2", "AB34", "cardname", "Alice's card", "usedate", F.getSqlDateTimeString(),
				"groupname", "Northwind Homes", "direction", "in");
		assertScreen(InOutRecordActivity.class, tap(shown("Alice's card")));
		// A use more than a day old is not news.
		push("type", "access_card_use", "num1", "0012", "num2", "AB34", "cardname", "Old card", "usedate", "2020-01-01 08:00:00",
				"groupname", "Northwind Homes", "direction", "in");
		assertEquals(1, notifications().size());

		push("type", "visitor_in", "visitorname", "Eve", "entrydate", F.getSqlDateTimeString(), "groupname", "Northwind Homes");
		assertScreen(InOutRecordActivity.class, tap(shown("Eve")));

		push("type", "new_access_card", "id_group", "1", "group_name", "Northwind Homes");
		Intent open = tap(shown("new access card"));
		assertScreen(MyAccessCardActivity.class, open);
		assertEquals(1, open.getIntExtra("groupid", 0));

		push("type", "season_pass_status", "group_name", "Northwind Homes", "id_season_pass", "31", "is_approved", "1", "randomid", "r1");
		open = tap(shown("Season pass Approved"));
		assertScreen(RequestSeasonPassActivity.class, open);
		assertEquals(31, open.getIntExtra("id_season_pass", 0));
		push("type", "season_pass_request", "groupname", "Northwind Homes", "id_season_pass", "33");
		open = tap(shown("new season pass request"));
		assertScreen(RequestSeasonPassActivity.class, open);
		assertEquals(33, open.getIntExtra("id_season_pass", 0));
		push("type", "season_pass_barcode", "groupname", "Northwind Homes", "id_season_pass_member", "32");
		open = tap(shown("new season pass -"));
		assertScreen(ViewSeasonPassActivity.class, open);
		assertEquals(32, open.getIntExtra("id_season_pass_member", 0));
	}

	@Test
	public void chatPushesSyncThenNotify() throws Exception {
		// Bob's chat (seeded) comes with the chat sync the push starts: its notification opens his chat.
		ChatActivity.instance = null; // no chat is on screen, whatever an earlier test left in this static
		push("type", "chat");
		Intent open = tap(waitShown("Bob: Hi Alice"));
		assertScreen(ChatActivity.class, open);
		assertEquals(4, open.getIntExtra("userid", 0));

		// Read, then Carol writes a while later (pushes within 2 s are one sync): her notification opens her chat.
		Thread.sleep(2000);
		DB.getInstance(app).executeWithTransaction("UPDATE chats SET read = 1");
		postAs(5, "chat/send-chat", "touserid=3&message=Parcel+for+you+at+the+guard+house");
		receivePushes(3);
		open = tap(waitShown("Carol: Parcel for you"));
		assertScreen(ChatActivity.class, open);
		assertEquals(5, open.getIntExtra("userid", 0));
	}

	@Test
	public void friendPushTellsOfNewFriendsAndRequests() throws Exception {
		// Carol accepted Alice's request and the guard house asks to be her friend.
		CloudServer.state().user(3).getJSONObject("settings").put("friends", "4,5").put("friendrequests", "2");
		push("type", "friend");
		Intent open = tap(waitShown("1 new friend(s)"));
		assertScreen(ChatListActivity.class, open);
		assertEquals(-1, open.getIntExtra(ChatListActivity.INTENT_SHOW_GROUP_MEMBERS_INT, -99));
		assertScreen(AddFriendActivity.class, tap(shown("1 new friend request")));
		assertEquals("4,5", Settings.friends);
	}

	@Test
	public void newsPushesSyncThenNotify() throws Exception {
		// Bob asks about the water cut in its chat: the server's push brings his question with the news sync, and the
		// seeded notice to Alice.
		NewsChatActivity.instance = null; // not on screen, whatever an earlier test left in this static
		postAs(4, "announcement/send-announcement-chat", "toannouncementid=1&message=Will+the+gym+be+open%3F");
		receivePushes(3);
		Intent open = tap(waitShown("Personal notice: Renovation permit approved"));
		assertScreen(NewsActivity.class, open);
		assertEquals(4, open.getIntExtra("announcementid", 0));
		open = tap(waitShown("Bob: Will the gym be open?"));
		assertScreen(NewsChatActivity.class, open);
		assertEquals(1, open.getIntExtra("announcementid", 0));
		assertTrue(open.getBooleanExtra("back_to_news_when_finish", false));

		// A later notice of the management office (pushes within 3 s are one sync) takes the notification's place and
		// opens itself.
		Thread.sleep(3000);
		postAs(1, "announcement/post-new", "groupid=1&newstype=notice&notice_touserid=3&title=Lift+maintenance&content=Lift+A+stops+on+Friday.");
		receivePushes(3);
		open = tap(waitShown("Personal notice: Lift maintenance"));
		assertEquals(7, open.getIntExtra("announcementid", 0));
	}

	@Test
	public void calendarPushSyncsThenNotifies() throws Exception {
		CalendarListActivity.instance = null; // not on screen, whatever an earlier test left in this static
		// The calendar sync brings the seeded coming events: their notification opens the calendar.
		push("type", "calendar-event");
		assertScreen(CalendarListActivity.class, tap(waitShown("Calendar: Show unit launch - Northwind Development")));

		// One new event a while later (pushes within 3 s are one sync): its notification opens the event.
		Thread.sleep(3000);
		CloudServer.state().table("calendar_events").add(new JSONObject().put("calendareventid", 4).put("togroupid", 1)
				.put("title", "Pool party").put("start_in_days", 3).put("start_time", "16:00:00"));
		push("type", "calendar-event");
		Intent open = tap(waitShown("Calendar: Pool party"));
		assertScreen(NewsActivity.class, open);
		assertEquals(4, open.getIntExtra("calendareventid", 0));
	}

	@Test
	public void beaconAndSmartLockPushesSyncTheDevices() throws Exception {
		// A beacon added to Alice's group reaches the device with the beacon sync push.
		CloudServer.state().beacons.add(new JSONObject(CloudServer.state().beacons.get(0).toString()).put("beaconid", 2).put("name", "Side gate").put("minor", "2"));
		push("type", "syncbeacon");
		waitFor(() -> "1,2".equals(DB.getInstance(app).queryDBFor1Item("SELECT group_concat(beaconid) FROM (SELECT beaconid FROM beacon ORDER BY beaconid)")));

		// The smart lock push syncs the doors of Alice's groups; new ones are told of, opening the smart lock screen.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		SmartLockActivity.instance = null; // not on screen, whatever an earlier test left in this static
		push("type", "refresh_smartlock");
		assertScreen(SmartLockActivity.class, tap(waitShown(app.getString(R.string.you_have_new_smart_lock))));
		assertNotEquals("0", DB.getInstance(app).queryDBFor1Item("SELECT COUNT(*) FROM smartdoor"));
	}

	@Test
	public void feedbackUpdateOpensItsFeedback() throws Exception {
		// Alice's feedback, as the news sync stores it.
		DB.getInstance(app).executeWithTransaction("INSERT INTO announcements (announcementid, byuserid, togroupid, title, content, date, newstype, read, sent, deleted)"
				+ " VALUES (61, 3, 1, 'Broken lamp', 'Block B lobby', '2024-05-02 10:00:00', 'feedback', 1, 1, 0)");
		push("type", "feedback_update", "id_feedback", "61", "title", "Broken lamp", "groupname", "Northwind Homes", "status", "completed",
				"status_translated", "", "newstype", "feedback", "reopen_count", "0");
		Intent open = tap(shown("Broken lamp (Completed)"));
		assertScreen(NewsActivity.class, open);
		assertEquals(61, open.getIntExtra("announcementid", 0));
		// Reopened, the same status is news again.
		nm().cancelAll();
		push("type", "feedback_update", "id_feedback", "61", "title", "Broken lamp", "groupname", "Northwind Homes", "status", "completed",
				"status_translated", "", "newstype", "feedback", "reopen_count", "0");
		assertEquals(0, notifications().size());
		push("type", "feedback_update", "id_feedback", "61", "title", "Broken lamp", "groupname", "Northwind Homes", "status", "completed",
				"status_translated", "", "newstype", "feedback", "reopen_count", "1");
		shown("Broken lamp");
	}

	@Test
	public void webAppAndPointsPushes() throws Exception {
		push("type", "internal_web_url", "title", "Your bill is ready", "theurl", "http://localhost:8089/bill/7", "use_app_session", "0", "randomid", "r1");
		Intent open = tap(shown("Your bill is ready"));
		assertScreen(WebBrowserActivity.class, open);
		assertEquals("http://localhost:8089/bill/7", open.getStringExtra("theurl"));

		// The billing push opens the bill in the user's session.
		push("type", "billing_notify", "title", "March bill", "theurl", "http://localhost:8089/bill/8", "randomid", "r2");
		open = tap(shown("March bill"));
		assertScreen(WebBrowserActivity.class, open);
		assertTrue(open.getStringExtra("theurl").contains("next=" + F.urlEncode("http://localhost:8089/bill/8")));
		assertEquals("notify", F.getDefaultSharedPreferences(app).getString("notification_bill", ""));

		push("type", "app_new_version_update", "version", "999.0", "appdevice", "android", "randomid", "r3");
		open = tap(shown(app.getString(R.string.new_version_out)));
		assertEquals("market://details?id=" + app.getPackageName(), open.getDataString());

		push("type", "leafpoints", "activitytype", "Attended the AGM", "leafpointsreward", "50");
		assertScreen(LeafPointsActivity.class, tap(shown("Attended the AGM")));

		// A test push is answered to the server, once.
		push("type", "test-push", "testid", "77");
		push("type", "test-push", "testid", "77");
		List<JSONObject> answered = CloudServer.state().table("test_push_responses");
		waitFor(() -> answered.size() == 1);
		assertEquals(77, answered.get(0).getInt("testid"));
		assertEquals(1, requests("user/respond-test-push").size());
	}

	@Test
	public void panicRingsAndOpensItsEvent() throws Exception {
		push("type", "panic", "pushtouserids", "3,5", "fromuserid", "4", "fromname", "Bob", "fromemail", "bob@northwind.example",
				"eventid", "51", "time", F.getSqlDateTimeString(), "eventmsg", "Fire", "image_filename", "");
		assertEquals("Fire", DB.getInstance(app).queryDBFor1Item("SELECT msg FROM emergency_histories WHERE eventid = 51"));
		// The ring service goes foreground with the event's notification, on a channel that exists.
		Intent ring = shadowOf(app).getNextStartedService();
		assertScreen(PanicRingService.class, ring);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		PanicRingService service = Robolectric.buildService(PanicRingService.class, ring).create().startCommand(0, 1).get();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertNotNull(nm().getNotificationChannel(n.getChannelId()));
		Intent open = tap(n);
		assertScreen(EmergencyEventActivity.class, open);
		assertEquals(51, open.getIntExtra("eventid", 0));

		// Neither the same panic again nor one for other users rings.
		push("type", "panic", "pushtouserids", "3,5", "fromuserid", "4", "fromname", "Bob", "fromemail", "bob@northwind.example",
				"eventid", "51", "time", F.getSqlDateTimeString(), "eventmsg", "Fire", "image_filename", "");
		push("type", "panic", "pushtouserids", "5", "fromuserid", "4", "fromname", "Bob", "fromemail", "bob@northwind.example",
				"eventid", "52", "time", F.getSqlDateTimeString(), "eventmsg", "Flood", "image_filename", "");
		assertNull(shadowOf(app).getNextStartedService());

		push("type", "share-event", "nickname", "Carol", "eventid", "51");
		open = tap(shown("Carol"));
		assertScreen(EmergencyEventActivity.class, open);
		assertEquals(51, open.getIntExtra("eventid", 0));

		// With emergency receiving turned off meanwhile, a ring asked for stops without a notification.
		Settings.enable_emergency_receive = 0;
		service = Robolectric.buildService(PanicRingService.class, ring).create().startCommand(0, 2).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(shadowOf(service).getLastForegroundNotification());
	}

	@Test
	public void sipCallOpensInFrontOrRingsByFullScreenNotification() throws Exception {
		// A screen of the app is in front: the call screen opens at once.
		ActivityController<AboutUsActivity> front = Robolectric.buildActivity(AboutUsActivity.class).setup();
		push("type", "sipcall", "cid", "c1", "name", "Guard House", "fromuserid", "2");
		Intent call = shadowOf(app).getNextStartedActivity();
		assertScreen(SIPInActivity.class, call);
		assertEquals("c1", call.getStringExtra("cid"));
		assertEquals(2, call.getIntExtra("userid", 0));

		// In the background it rings by a full-screen notification, which the caller's hangup takes back.
		front.pause().stop();
		push("type", "sipcall", "cid", "c2", "name", "Guard House", "fromuserid", "2");
		assertNull(shadowOf(app).getNextStartedActivity());
		Notification ringing = shown("Guard House");
		assertEquals("sipcall", ringing.getChannelId());
		push("type", "sipresp", "cid", "c2", "action", "hangup", "reason", "");
		assertEquals(0, notifications().size());
		push("type", "sipcall", "cid", "c2", "name", "Guard House", "fromuserid", "2");
		assertEquals(0, notifications().size());

		push("type", "sipcall", "cid", "c3", "name", "Bob", "fromuserid", "4");
		shown("Bob").fullScreenIntent.send();
		call = shadowOf(app).getNextStartedActivity();
		assertScreen(SIPInActivity.class, call);
		assertEquals("c3", call.getStringExtra("cid"));
	}

	@Test
	public void groupSyncPushSyncsTheGroups() throws Exception {
		// Alice left a group on another device: the group sync push takes it away here.
		CloudServer.state().groupusers.removeIf(gu -> gu.optInt("gid") == 2 && gu.optInt("id_user") == 3);
		BackgroundTest.JobKeepingScheduler.clear();
		push("type", "syncgroup2");
		Robolectric.buildService(SyncService.class, BackgroundTest.work(SyncService.class).get(0)).create().startCommand(0, 1);
		waitFor(() -> DB.getInstance(app).queryDBFor1Item("SELECT COUNT(*) FROM groups WHERE groupid = 2").equals("0"));
	}

	private void push(String... keysAndValues) {
		Map<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
		fcm.onMessageReceived(new RemoteMessage.Builder("leaf@fcm.googleapis.com").setData(data).build());
	}

	private NotificationManager nm() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static void assertScreen(Class<?> screen, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}

	/** the parameters of each request to endpoint that reached the server */
	private static List<JSONObject> requests(String endpoint) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : new ArrayList<JSONObject>(CloudServer.state().requests)) {
			if (r.getString("endpoint").equals(endpoint)) out.add(r.getJSONObject("params"));
		}
		return out;
	}

	/** the one notification whose title or text holds text */
	private Notification shown(String text) {
		List<Notification> found = new ArrayList<Notification>();
		List<String> all = new ArrayList<String>();
		for (Notification n : notifications()) {
			String s = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
			all.add(s);
			if (s.contains(text)) found.add(n);
		}
		assertEquals("notifications with " + text + " in " + all, 1, found.size());
		return found.get(0);
	}

	private Notification waitShown(String text) throws Exception {
		waitFor(() -> notifications().stream().anyMatch(n -> (n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)));
		return shown(text);
	}

	/** taps the notification: the screen its intent starts */
	private Intent tap(Notification n) throws Exception {
		n.contentIntent.send();
		return shadowOf(app).getNextStartedActivity();
	}
}
