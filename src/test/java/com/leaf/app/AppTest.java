package com.leaf.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.messaging.RemoteMessage;
import com.leaf.app.database.AddressDB;
import com.leaf.app.database.DB;
import com.leaf.app.iwantto.IWantToActivity;
import com.leaf.app.main.GuestActivity;
import com.leaf.app.main.LoginSyncActivity;
import com.leaf.app.service.MyFirebaseMessagingService;
import com.leaf.app.util.PushManager;
import com.leaf.app.util.Settings;
import com.leaf.app.xmpp.XmppService;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.altbeacon.beacon.BeaconManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Shared setup of the app's tests: the server replacement runs on the port that the cloud URL settings name, with
 * the seeded community, for each test.
 */
public abstract class AppTest {
	protected CloudServer server;

	@Before
	public void startServer() throws Exception {
		server = CloudServer.start(8089);
		// Each test is a fresh start of the app's process: nothing of an earlier test's login is loaded.
		Settings.clearVariables();
		// Nor are its databases open: those handles are statics that take the tables of files now gone as checked.
		Field addressDb = AddressDB.class.getDeclaredField("instance");
		addressDb.setAccessible(true);
		addressDb.set(null, null);
		ReflectionHelpers.setStaticField(DB.class, "instance", null);
		// Nor are the job enqueuers of its services, which hold that test's job scheduler.
		Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
		enqueuers.setAccessible(true);
		((Map<?, ?>) enqueuers.get(null)).clear();
		// Nor the beacon library's manager, bound to the application of the test that first used it.
		Field beaconManager = BeaconManager.class.getDeclaredField("sInstance");
		beaconManager.setAccessible(true);
		beaconManager.set(null, null);
		// Nor do the push throttles (the time of each type's last push) hold back this one's pushes.
		for (Field last : PushManager.class.getDeclaredFields()) {
			if (last.getName().startsWith("lastRcv")) {
				last.setAccessible(true);
				last.setLong(null, 0);
			}
		}
		// A device creates the manifest's content providers at launch; Robolectric leaves that to the test.
		Robolectric.setupContentProvider(FacebookInitProvider.class, "com.leaf.setiacommunity.FacebookInitProvider");
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// Its work threads end here (for 5 s at most), as the process would end: a late one, reading this test's
		// database and settings, would log the next test in before its login.
		for (long end = System.currentTimeMillis() + 5000; appWorkRuns() && System.currentTimeMillis() < end; ) Thread.sleep(50);
	}

	private static boolean appWorkRuns() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement e : t.getValue())
				if (t.getKey() != Thread.currentThread() && e.getClassName().matches("com\\.leaf\\.(app|common)\\..*")) return true;
		return false;
	}

	/** Runs the main looper (and its clock) in small steps while request threads work, until done is true. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			if (done.call()) return;
			Thread.sleep(25);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		throw new AssertionError("timed out");
	}

	public static void runFor(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** The visible texts under v, in layout order. */
	public static ArrayList<String> texts(View v) {
		ArrayList<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, ArrayList<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	public static ArrayList<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Logs in through the login screen and its group sync; returns the intent that opens the home. */
	public static Intent logIn(String login, String password) throws Exception {
		final GuestActivity guest = Robolectric.buildActivity(GuestActivity.class).setup().get();
		waitFor(() -> guest.findViewById(R.id.loginbtn).hasOnClickListeners());
		((EditText) guest.findViewById(R.id.emailET)).setText(login);
		((EditText) guest.findViewById(R.id.pwdET)).setText(password);
		guest.findViewById(R.id.loginbtn).performClick();
		waitFor(() -> Shadows.shadowOf(guest).peekNextStartedActivity() != null);
		final LoginSyncActivity sync = Robolectric.buildActivity(LoginSyncActivity.class, Shadows.shadowOf(guest).getNextStartedActivity()).setup().get();
		waitFor(() -> Shadows.shadowOf(sync).peekNextStartedActivity() != null);
		return Shadows.shadowOf(sync).getNextStartedActivity();
	}

	/**
	 * Logs in and starts the home that the group sync opens (as home, which may be a WelcomeActivity
	 * subclass); returns it once the splash is gone and a group is shown.
	 */
	public static <T extends WelcomeActivity> T openHome(Class<T> home, String login, String password) throws Exception {
		Intent intent = logIn(login, password);
		final T welcome = Robolectric.buildActivity(home, intent.setClassName(intent.getComponent().getPackageName(), home.getName())).setup().get();
		waitFor(() -> welcome.findViewById(R.id.splashRL) == null && WelcomeActivity.logic.currentGroupId != 0);
		return welcome;
	}

	/** Clicks the row under root that shows text (the innermost clickable view around it). */
	public static void click(View root, String text) {
		View row = null;
		for (View v : root.getTouchables()) {
			if (v.hasOnClickListeners() && texts(v).contains(text)) row = v;
		}
		if (row == null) throw new AssertionError("no row " + text + " in " + texts(root));
		row.performClick();
	}

	/** Logs in, opens the classic home and taps its "I want to" tile; returns that screen. */
	public static IWantToActivity openIWantTo(String login, String password) throws Exception {
		WelcomeActivity home = openHome(WelcomeActivity.class, login, password);
		home.findViewById(R.id.main_iwantto_img).performClick();
		return startNext(home);
	}

	/** Starts, as the system would, the screen that from started last; returns it once set up. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from) throws Exception {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		if (intent == null) throw new AssertionError("nothing started from " + from.getClass().getName());
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Holds a finger on the row under root that shows text, then lifts it, as a long press does. */
	public static void longPress(View root, String text) {
		View row = null;
		for (View v : root.getTouchables()) {
			if (v.hasOnClickListeners() && texts(v).contains(text)) row = v;
		}
		if (row == null) throw new AssertionError("no row " + text + " in " + texts(root));
		long now = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		runFor(1000);
		row.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** answers the date picker, then the time picker that follows it (month from 0) */
	public static void pickDateTime(int year, int month, int day, int hour, int minute) {
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runFor(100);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** a data message from FCM, as the app's messaging service receives it */
	public static void push(RemoteMessage message) {
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
	}

	/** what another user's app sends: a form post with that user's session */
	public static void postAs(int userid, String endpoint, String form) throws Exception {
		String session = CloudServer.state().newSession(userid);
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/api/" + endpoint + ".php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write((form + "&userid=" + userid + "&sessionid=" + session).getBytes(StandardCharsets.UTF_8));
		assertEquals(1, new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("status_code"));
	}

	/** the pushes the server sent the user, taken from it and handed on as the app's XMPP channel hands them */
	public static void receivePushes(int userid) throws Exception {
		List<JSONObject> pushes = CloudServer.state().table("pushes");
		for (JSONObject p : new ArrayList<JSONObject>(pushes)) {
			if (p.getInt("to") != userid) continue;
			pushes.remove(p);
			ReflectionHelpers.callStaticMethod(XmppService.class, "dispatch", ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
					ClassParameter.from(JSONObject.class, p.getJSONObject("json")));
		}
	}

	public static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return Shadows.shadowOf(nm).getAllNotifications();
	}

	/** the intent that tapping the latest notification starts */
	public static Intent openNotification() {
		List<Notification> all = notifications();
		return Shadows.shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
	}
}
