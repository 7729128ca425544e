/*
 * Drives the emergency features against the server state from CloudServer.state(). The first test
 * raises a Fire event from the home's panic screen, checks the event and push the server stored,
 * then uses the event page's cameras, chat and stop button. The second seeds events and emergency
 * chats, logs in as the second user and delivers FCM data messages through fcm and panicPush. It
 * then checks the ring service, its notification, the event map, the nearby-event popup and the
 * event list, in that order, because each step relies on the state the one before left.
 */
package com.leaf.app.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.leaf.app.AppTest;
import com.leaf.app.MapTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.service.MyFirebaseMessagingService;
import com.leaf.app.service.PanicRingService;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;

/** The panic button, the event page, the panic push with its ring, the nearby-event popup, the event list. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyTest extends AppTest {

	@Test
	public void panicButtonRaisesEventAndItsPageChatsAndStops() throws Exception {
		WelcomeActivity home = openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");
		home.findViewById(R.id.main_panic_img).performClick();
		final EmergencyButtonActivity button = Robolectric.buildActivity(EmergencyButtonActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The panic buttons are not yet wired right after setup, so the test waits for a listener
		// before checking that they were laid out with a nonzero height.
		waitFor(() -> button.findViewById(R.id.panic_fire).hasOnClickListeners());
		assertTrue(button.findViewById(R.id.panic_fire).getHeight() > 0);

		// Tapping Fire only shows a countdown; runFor(5500) advances the clock past it so the
		// event is posted and the event page is started.
		click(button.findViewById(R.id.mainContent), "Fire");
		assertEquals(View.VISIBLE, button.findViewById(R.id.panic_countdown_RL).getVisibility());
		runFor(5500);
		waitFor(() -> shadowOf(button).peekNextStartedActivity() != null);

		State s = CloudServer.state();
		// The newest event in the server's list is the one this tap raised, since the test adds no
		// other.
		JSONObject event = s.events.get(s.events.size() - 1);
		assertEquals("Fire", event.getString("msg"));
		assertEquals(3, event.getInt("userid"));
		JSONObject push = s.table("pushes").get(0);
		assertEquals(4, push.getInt("to"));
		assertEquals("panic", push.getJSONObject("json").getString("msg"));

		// The started intent carries the new event's id, which is how the event page knows what to
		// load.
		Intent open = shadowOf(button).getNextStartedActivity();
		assertEquals(event.getInt("eventid"), open.getIntExtra("eventid", 0));
		final EmergencyEventActivity page = Robolectric.buildActivity(EmergencyEventActivity.class, open).setup().get();
		// The notified/read line is filled in only after the page has loaded the event, so it is
		// polled rather than read at once.
		waitFor(() -> "1 notified, 0 read".equals(text(page, R.id.notifiedtv)));
		assertEquals("Alice", text(page, R.id.nametv));
		assertEquals("Stop event", text(page, R.id.activebtn));
		// The cameras of the event's group, each opening its view.
		page.findViewById(R.id.cctvtab).performClick();
		android.view.ViewGroup cameras = page.findViewById(R.id.cctvLL);
		// Each child is a camera row of the event's group, and clicking the first starts the
		// camera screen.
		assertEquals(3, cameras.getChildCount());
		cameras.getChildAt(0).performClick();
		assertEquals("com.leaf.app.cctv.ViewCCTVActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		page.findViewById(R.id.chattab).performClick();
		((EditText) page.findViewById(R.id.msgET)).setText("Smoke at block A");
		page.findViewById(R.id.sendbtn).performClick();
		// Waits until the server holds exactly one emergency chat, then checks both its stored
		// text and that the page shows it.
		waitFor(() -> s.table("emergency_chats").size() == 1);
		assertEquals("Smoke at block A", s.table("emergency_chats").get(0).getString("message"));
		assertTrue(texts(page.chatContent).contains("Smoke at block A"));

		// The trigger person stops the event: the server has it over, the page says so.
		page.findViewById(R.id.activebtn).performClick();
		// The server changes the same JSONObject that the test read earlier, so isactive can be
		// checked on that object directly.
		waitFor(() -> "This event is over.".equals(text(page, R.id.eventstatustv)));
		assertEquals(0, event.getInt("isactive"));
	}

	@Test
	public void panicPushRingsUntilItsNotificationOpensTheEvent() throws Exception {
		State s = CloudServer.state();
		// Seeds event 7 by user 3 and event 8 by user 5, each with one chat, so later pushes refer
		// to events the server already has.
		s.events.add(event(7, 3, "Ambulance"));
		s.events.add(event(8, 5, "Fire"));
		s.table("emergency_chats").add(new JSONObject().put("emergency_chatid", 1).put("eventid", 7).put("fromuserid", 3)
				.put("message", "Please hurry").put("date", "2024-05-02 10:01:00").put("type", "text"));
		s.table("emergency_chats").add(new JSONObject().put("emergency_chatid", 2).put("eventid", 8).put("fromuserid", 5)
				.put("message", "Kitchen on fire").put("date", "2024-05-02 10:02:00").put("type", "text"));
		openHome(WelcomeActivity.class, "+60198765432", "Bob#2024passw");
		Application app = RuntimeEnvironment.getApplication();
		// Drops services started during login, so the next started service is the one the panic
		// push starts.
		shadowOf(app).clearStartedServices();

		// The panic push for Bob starts the ring.
		panicPush(7, 3, "Alice", "Ambulance");
		Intent ring = shadowOf(app).getNextStartedService();
		assertEquals(PanicRingService.class.getName(), ring.getComponent().getClassName());
		// A 60 s media length keeps the player playing through every check below.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ServiceController<PanicRingService> service = Robolectric.buildService(PanicRingService.class, ring).create().startCommand(0, 1);
		// The player is private to the service, so it is read by reflection; the identity check
		// after the second command relies on this same reference.
		MediaPlayer player = ReflectionHelpers.getField(service.get(), "mMediaPlayer");
		assertTrue(player.isPlaying());
		// A second command (a sticky restart, a new event) keeps ringing the same player.
		service.startCommand(0, 2);
		assertTrue(player == ReflectionHelpers.getField(service.get(), "mMediaPlayer"));

		// Its notification opens the event, which stops the ring.
		Notification n = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("Alice needs help! " + app.getString(R.string.press_to_acknowledge), shadowOf(n).getContentText().toString());
		// Opening the page from the notification's saved intent is what stops the ring service;
		// destroying the controller afterwards ends playback.
		final EmergencyEventActivity page = Robolectric.buildActivity(EmergencyEventActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		assertEquals(PanicRingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertFalse(player.isPlaying());
		// The read count rises to 1 because the notified user has now opened the event.
		waitFor(() -> "1 notified, 1 read".equals(text(page, R.id.notifiedtv)));
		assertEquals(View.VISIBLE, page.findViewById(R.id.unfollowbtn).getVisibility());
		// Its map: the event where it was raised, the trigger person's home, the people following it.
		page.onMapReady(MapTest.fakeMap(new HashMap<String, Object>()));
		page.findViewById(R.id.maptab).performClick();
		Marker trigger = ReflectionHelpers.getField(page, "triggerPersonMarker");
		// The trigger marker's position comes from the event's location string "3.139,101.6869".
		assertEquals(new LatLng(3.139, 101.6869), trigger.getPosition());
		assertEquals("Alice - Trigger person", trigger.getTitle());
		assertEquals(View.VISIBLE, page.findViewById(R.id.gohomeBtn).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.fitboundBtn).getVisibility());

		// The nearby-panic push opens the popup of the events nearby; a known one opens at once.
		fcm("type", "nearby-panic", "randomid", "r1");
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		EventPopupActivity popup = Robolectric.buildActivity(EventPopupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		NearbyEmergencyEventDialog dialog = (NearbyEmergencyEventDialog) ShadowDialog.getLatestDialog();
		// Both seeded events are listed. Event 7 was already pushed to this user, so its button
		// goes straight to it. Event 8 must first be joined and confirmed.
		assertEquals("Event 1 of 2", ((TextView) dialog.findViewById(R.id.eventpopupTV)).getText().toString());
		assertEquals("Alice", ((TextView) dialog.findViewById(R.id.nameTV)).getText().toString());
		assertEquals("Tap to go to the event", ((TextView) dialog.findViewById(R.id.joinbtn)).getText().toString());
		dialog.findViewById(R.id.joinbtn).performClick();
		assertEquals(7, shadowOf(popup).getNextStartedActivity().getIntExtra("eventid", 0));
		// Carol's event is new to Bob: he joins it on the server, and it opens.
		dialog.findViewById(R.id.nextbtn).performClick();
		assertEquals("Carol", ((TextView) dialog.findViewById(R.id.nameTV)).getText().toString());
		assertEquals("Tap to join the event", ((TextView) dialog.findViewById(R.id.joinbtn)).getText().toString());
		dialog.findViewById(R.id.joinbtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Joining goes through the server first, so the event screen is awaited instead of
		// expected at once.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(8, shadowOf(app).getNextStartedActivity().getIntExtra("eventid", 0));
		// Its map button brings the home forward to show the nearby events.
		dialog.findViewById(R.id.viewmapbtn).performClick();
		Intent nearby = shadowOf(app).getNextStartedActivity();
		assertEquals("nearby", nearby.getStringExtra("type"));
		// REORDER_TO_FRONT brings an existing home forward instead of stacking a new one.
		assertTrue((nearby.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

		// Carol's event, then responses in both events: their notification opens the event list.
		panicPush(8, 5, "Carol", "Fire");
		fcm("type", "emergency_chat");
		// Waits until a notification with this id is posted, then builds the event list from the
		// intent it would open.
		waitFor(() -> shadowOf(app.getSystemService(NotificationManager.class)).getNotification(-178771863) != null);
		Notification chats = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(-178771863);
		final EventListActivity list = Robolectric.buildActivity(EventListActivity.class, shadowOf(chats.contentIntent).getSavedIntent()).setup().get();
		// Gives the list time to load before its texts are compared; the message shows the actual
		// texts if the check fails.
		runFor(500);
		assertTrue(texts(list).toString(), texts(list).containsAll(List.of("Alice", "Carol", "Incoming")));

		// A new event shows while the list is open.
		s.events.add(event(9, 5, "Burglar"));
		panicPush(9, 5, "Carol", "Burglar");
		// The open list shows event 9 right after the ring service handles its command, with no
		// wait in between.
		Robolectric.buildService(PanicRingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 3);
		assertTrue(list.findViewById(R.id.mainContent).findViewWithTag(9) != null);
	}

	/**
	 * Builds a server event row in group 1, active, at a fixed place and time, with user 4 as the
	 * only one notified and following; those id lists are kept as text.
	 */
	static JSONObject event(int eventid, int userid, String msg) throws Exception {
		return new JSONObject().put("eventid", eventid).put("userid", userid).put("groupid", 1).put("msg", msg).put("isactive", 1)
				.put("location", "3.139,101.6869").put("date", "2024-05-02 10:00:00").put("lastupdate", "2024-05-02 10:00:00")
				.put("notified", "4").put("followers", "4");
	}

	/**
	 * Sends the panic push to user 4 alone. Every value is a string, as FCM data only carries
	 * strings, so the numbers are concatenated onto "".
	 */
	static void panicPush(int eventid, int fromuserid, String fromname, String msg) {
		fcm("type", "panic", "pushtouserids", "4", "fromuserid", "" + fromuserid, "fromname", fromname, "fromemail", "",
				"eventid", "" + eventid, "time", "2024-05-02 10:00:00", "eventmsg", msg, "image_filename", "");
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** an FCM data message as MyFirebaseMessagingService receives it */
	static void fcm(String... keyValues) {
		RemoteMessage.Builder b = new RemoteMessage.Builder("leaf@fcm");
		// Arguments are read in key/value pairs; an odd count makes the last key's value lookup
		// throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) b.addData(keyValues[i], keyValues[i + 1]);
		// Each message gets a freshly created service instance, so no state is carried over
		// between calls except what the app keeps outside the service.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(b.build());
	}
}
