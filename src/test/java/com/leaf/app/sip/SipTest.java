/*
 * Tests the app's SIP calls end to end against the in-process CloudServer. Each test logs a user
 * in and runs XmppService's work on a daemon thread until that user's connection is authenticated.
 * It then drives the call screens: SIPOutActivity for outgoing calls, and SIPInActivity as the
 * screen started by a "sipcall" push for incoming and gate calls. Responses are sent with
 * Push.send. The results are read back from the shared State's xmpp_messages, sip_calls and
 * sip_logs tables. Both call screens keep a static instance, so the @After hook clears the two of
 * them before the next test.
 */
package com.leaf.app.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.chat.ChatActivity;
import com.leaf.app.service.SipStatIntentService;
import com.leaf.app.settings.SIPSettingsActivity;
import com.leaf.app.settings.SettingsActivity;
import com.leaf.app.util.Settings;
import com.leaf.app.xmpp.XmppService;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.Push;
import com.leaf.server.State;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LpConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.Base64;
import java.util.Map;

/** Calls over the SIP stand-in, signalled through the XMPP push channel and sip/*.php. */
@RunWith(RobolectricTestRunner.class)
public class SipTest extends AppTest {

	/** Each test is a fresh process: no call screen of an earlier one is open. */
	@After
	public void closeCallScreens() {
		// Without these resets, a call screen from an earlier test would stay referenced by the
		// static field across tests run in the same JVM.
		ReflectionHelpers.setStaticField(SIPInActivity.class, "instance", null);
		ReflectionHelpers.setStaticField(SIPOutActivity.class, "instance", null);
	}

	@Test
	public void callFromChatConnectsOnCalleesCallbackAndEndsOnItsHangup() throws Exception {
		openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");
		Application app = RuntimeEnvironment.getApplication();
		// connectXmpp must follow the login, because its wait compares the connection's user with
		// Settings.userid.
		connectXmpp(app);
		// Robolectric reports permissions as denied until they are granted through the application
		// shadow, and the call screens use RECORD_AUDIO.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		State s = CloudServer.state();

		final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("userid", 4)).setup().get();
		// The call button gets its listener only after the chat has loaded, so a click before that
		// would start nothing.
		waitFor(() -> chat.findViewById(R.id.topImageBtn2).hasOnClickListeners());
		chat.findViewById(R.id.topImageBtn2).performClick();
		Intent callIntent = shadowOf(chat).getNextStartedActivity();
		assertEquals("Bob", callIntent.getStringExtra("name"));
		// The controller is kept so that destroy() can be called later, which is what queues the
		// call-log report.
		ActivityController<SIPOutActivity> controller = Robolectric.buildActivity(SIPOutActivity.class, callIntent).setup();
		final SIPOutActivity out = controller.get();

		// Registered, it tells Bob's device of the call through the channel and makes it on the server.
		waitFor(() -> s.table("sip_calls").size() == 1 && message(s, "4@localhost", "sipcall") != null);
		// The screen's generated cid is the key the server stored the call under. The callback,
		// the hangup and the log report are all matched by this cid.
		assertEquals(out.cid, s.table("sip_calls").get(0).getString("cid"));
		assertEquals(4, s.table("sip_calls").get(0).getInt("to"));
		assertEquals("Alice", message(s, "4@localhost", "sipcall").getString("name"));
		assertEquals("Waiting for the recipient to answer…", status(out));

		// The callback is pushed only after the screen has set otherPartySipAddress, so the test
		// does not race the screen's own setup.
		waitFor(() -> ReflectionHelpers.getField(out, "otherPartySipAddress") != null);
		// Bob's device answers with a callback: the call is placed and runs.
		Push.send(s, 3, new JSONObject().put("msg", "sipresp").put("cid", out.cid).put("action", "callback"));
		// Push.send to user 3 delivers the callee's response to the caller's device. A status
		// starting with "Ongoing" shows the call was placed.
		waitFor(() -> status(out).startsWith("Ongoing"));

		// Bob hangs up: his hangup push ends it here, and the server has it over.
		Push.send(s, 3, new JSONObject().put("msg", "sipresp").put("cid", out.cid).put("action", "hangup"));
		waitFor(() -> "Call ended.".equals(status(out)));
		// After the hangup the row's state is "ended" while connected stays 1, so the server
		// records that the call had been answered.
		waitFor(() -> "ended".equals(s.table("sip_calls").get(0).getString("state")));
		assertEquals(1, s.table("sip_calls").get(0).getInt("connected"));
		// runFor(2500) gives the screen's delayed close time to run before isFinishing is checked.
		runFor(2500);
		assertTrue(out.isFinishing());

		// Closed, it queues the call log report; its work sends the call's log to the server.
		controller.destroy();
		// Destroying the screen schedules job 6704 for SipStatIntentService. The test builds that
		// service and calls onHandleWork directly, passing the call id and a connected flag as
		// extras.
		assertEquals(SipStatIntentService.class.getName(), app.getSystemService(JobScheduler.class).getPendingJob(6704).getService().getClassName());
		SipStatIntentService report = Robolectric.buildService(SipStatIntentService.class).create().get();
		ReflectionHelpers.callInstanceMethod(report, "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class,
				new Intent().putExtra("callid", out.cid).putExtra("extraparam", "&callConnected=1")));
		waitFor(() -> s.table("sip_logs").size() == 1);
		assertEquals(out.cid, s.table("sip_logs").get(0).getString("cid"));
		// The stored log begins with logcat's buffer header, so what reaches the server is device
		// log output keyed by the call's cid.
		assertTrue(s.table("sip_logs").get(0).getString("log").startsWith("--------- beginning of main"));

		// Carol has no SIP account: the server refuses the call and the screen says why.
		final SIPOutActivity toCarol = Robolectric.buildActivity(SIPOutActivity.class, new Intent().putExtra("name", "Carol").putExtra("userid", 5)).setup().get();
		// User 5 has no SIP account, so the status line shows the server's refusal instead of a
		// ringing state.
		waitFor(() -> "The user has no device that can take calls.".equals(status(toCarol)));
	}

	@Test
	public void incomingCallIsAnsweredAndItsHangupReachesTheCaller() throws Exception {
		openHome(WelcomeActivity.class, "+60198765432", "Bob#2024passw");
		Application app = RuntimeEnvironment.getApplication();
		connectXmpp(app);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		State s = CloudServer.state();

		// Alice's call, as her SIPOutActivity pushes it.
		Push.send(s, 4, new JSONObject().put("msg", "sipcall").put("ready", 1).put("cid", "17000000034").put("fromuserid", 3)
				.put("name", "Alice").put("sipaddress", b64("3@localhost")).put("fromguardid", "0").put("video", 0));
		// incoming() takes the SIPInActivity the push started; the caller's name shown comes from
		// the push's "name" field.
		final SIPInActivity in = incoming(app);
		assertEquals("Alice", ((TextView) in.findViewById(R.id.callingname)).getText().toString());
		waitFor(() -> "Incoming call".equals(status(in)));

		in.findViewById(R.id.answerbtn).performClick();
		// Answering moves the status to "Ongoing" and shows btnarea2, the in-call button row that
		// holds hangupbtn2.
		waitFor(() -> status(in).startsWith("Ongoing"));
		assertEquals(View.VISIBLE, in.findViewById(R.id.btnarea2).getVisibility());

		in.findViewById(R.id.hangupbtn2).performClick();
		// The hangup goes to the caller's XMPP address as a "sipresp" message with action
		// "hangup". The server then ends the call row while keeping connected at 1.
		waitFor(() -> message(s, "3@localhost", "sipresp") != null);
		assertEquals("hangup", message(s, "3@localhost", "sipresp").getString("action"));
		waitFor(() -> "ended".equals(s.table("sip_calls").get(0).getString("state")));
		assertEquals(1, s.table("sip_calls").get(0).getInt("connected"));
	}

	@Test
	public void visitorAtTheGateIsLetInAndAVideoCallWithoutVisitorShowsThePhoto() throws Exception {
		openHome(WelcomeActivity.class, "+60198765432", "Bob#2024passw");
		Application app = RuntimeEnvironment.getApplication();
		connectXmpp(app);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		State s = CloudServer.state();

		// With allowvisitor 1, the visitor's name and vehicle from the push fill visitortv, and
		// the CCTV view is shown.
		Push.send(s, 4, gateCall("gate-1", 1).put("v_name", "Dan").put("v_vehicleno", "WXY 1234"));
		final SIPInActivity gate = incoming(app);
		assertEquals("Name: Dan\nVehicle: WXY 1234", ((TextView) gate.findViewById(R.id.visitortv)).getText().toString());
		assertEquals(View.VISIBLE, gate.findViewById(R.id.cctvView).getVisibility());
		gate.findViewById(R.id.allowentrybtn).performClick();
		waitFor(() -> message(s, "2@localhost", "sipresp") != null);
		// The answer goes to the push's xmppaddress (2@localhost) and not to fromuserid, which is
		// 0 for a gate.
		assertEquals("allowentry", message(s, "2@localhost", "sipresp").getString("action"));
		waitFor(() -> "Agreed".equals(((TextView) gate.findViewById(R.id.visitor_action_tv)).getText().toString()));
		// Hanging up closes the first gate call before the second push arrives, so incoming()
		// picks up the new screen.
		gate.findViewById(R.id.hangupbtn).performClick();

		// Video without the visitor function: the plain layout has no video view.
		Push.send(s, 4, gateCall("gate-2", 0));
		SIPInActivity video = incoming(app);
		// With allowvisitor 0, the screen shows the profile photo view even though the push still
		// sets video to 1.
		assertEquals(View.VISIBLE, video.findViewById(R.id.profilePhotoImageView).getVisibility());
	}

	@Test
	public void callSettingsReachTheSipCore() throws Exception {
		// The management account is used because its settings list has a "Call Settings" row; the
		// check waits on that row's text.
		WelcomeActivity home = openHome(WelcomeActivity.class, "management@northwind.example", "Manage#2024pass");
		home.findViewById(R.id.menubtn).performClick();
		click(home.findViewById(R.id.sidemenuLL), "Settings");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		runFor(500);
		click(settings.getWindow().getDecorView(), "Call Settings");
		SIPSettingsActivity callSettings = Robolectric.buildActivity(SIPSettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		((CheckBox) callSettings.findViewById(R.id.echo_cb)).setChecked(false);

		// A call by a user without a SIP account: the core took the settings, the screen says why it can't call.
		SIPOutActivity out = Robolectric.buildActivity(SIPOutActivity.class, new Intent().putExtra("name", "Bob").putExtra("userid", 4)).setup().get();
		// The core's LpConfig keeps settings in a "values" map. echocancellation at 0 follows the
		// unchecked echo box, and noisegate reads 1.
		LpConfig config = ((LinphoneCore) ReflectionHelpers.getField(out, "mLinphoneCore")).getConfig();
		Map<String, Integer> values = ReflectionHelpers.getField(config, "values");
		assertEquals(0, (int) values.get("sound/echocancellation"));
		assertEquals(1, (int) values.get("sound/noisegate"));
		// This refusal appears in a plain Dialog rather than an AlertDialog, so it is found
		// through ShadowDialog and read from its view texts.
		waitFor(() -> texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("Please contact customer service to enable calls."));
	}

	/**
	 * Builds a gate call instead of a user call: fromuserid 0, a guard id and group, an RTSP video
	 * URL, and an xmppaddress that the screen answers to. allowvisitor picks the visitor layout
	 * (1) or the plain one (0).
	 */
	static JSONObject gateCall(String cid, int allowvisitor) throws Exception {
		return new JSONObject().put("msg", "sipcall").put("ready", 1).put("cid", cid).put("fromuserid", 0).put("name", "Main gate")
				.put("web", 1).put("fromguardid", "7").put("groupid", "1").put("video", 1).put("videourl", "rtsp://localhost:8554/gate")
				.put("videotype", "rtsp").put("allowvisitor", allowvisitor).put("xmppaddress", "2@localhost").put("sipaddress", b64("gate@localhost"));
	}

	/** the incoming call screen that the push started */
	static SIPInActivity incoming(Application app) throws Exception {
		// Peeking waits without taking the intent; getNextStartedActivity then removes it, so each
		// call takes exactly one started screen.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SIPInActivity.class.getName(), intent.getComponent().getClassName());
		SIPInActivity in = Robolectric.buildActivity(SIPInActivity.class, intent).setup().get();
		// The answer button's listener marks the screen as fully wired, since setup() can return
		// before that happens.
		waitFor(() -> in.findViewById(R.id.answerbtn).hasOnClickListeners());
		return in;
	}

	/** the user's push channel, as its alarm starts it */
	static void connectXmpp(Application app) throws Exception {
		XmppService service = Robolectric.buildService(XmppService.class).create().get();
		// onHandleWork runs on its own thread so the test can continue while it works. Making the
		// thread a daemon keeps it from holding the JVM open.
		Thread work = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class, new Intent())));
		work.setDaemon(true);
		work.start();
		// The '"" +' turns a null user into "null", so the wait keeps polling instead of throwing
		// before the connection has a user.
		waitFor(() -> XmppService.getConnectionState(app) == XmppService.ConnectionState.AUTHENTICATED
				&& ("" + ((XMPPConnection) ReflectionHelpers.getStaticField(XmppService.class, "connection")).getUser()).startsWith(Settings.userid + "@"));
	}

	/** the last message of the type routed to the address by the XMPP server */
	static JSONObject message(State s, String to, String type) throws Exception {
		JSONObject found = null;
		// The loop holds the State's lock because the table can grow while the XMPP server is
		// routing messages.
		synchronized (s) {
			for (JSONObject m : s.table("xmpp_messages")) {
				JSONObject body = new JSONObject(m.getString("body"));
				// Every match overwrites found, so the last match wins: with two "sipresp"
				// messages to the same address, the later one is returned.
				if (m.getString("to").equals(to) && body.optString("msg").equals(type)) found = body;
			}
		}
		// Returns null when nothing matched, which is what the waitFor conditions poll on.
		return found;
	}

	static String status(Activity a) {
		return ((TextView) a.findViewById(R.id.statustv)).getText().toString();
	}

	static String b64(String s) {
		// The addresses passed in are ASCII, so the default charset used by getBytes gives the
		// same Base64 text.
		return Base64.getEncoder().encodeToString(s.getBytes());
	}
}
