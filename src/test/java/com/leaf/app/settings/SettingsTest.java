package com.leaf.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.database.DB;
import com.leaf.app.main.GuestActivity;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The settings hub, reached from the home's side menu, and logging out from it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	@Test
	public void showsRowsAndLogsOut() throws Exception {
		ActivityController<WelcomeActivity> homeController = Robolectric.buildActivity(WelcomeActivity.class, logIn("alice@northwind.example", "Alice#2024pass")).setup();
		WelcomeActivity home = homeController.get();
		final SettingsActivity settings = openSettings(home);
		assertTrue(texts(settings).containsAll(Arrays.asList("Alice / Alice Tan", "Edit profile", "Change password",
				"Notification settings", "Emergency contacts", "Find my friends", "Privacy in groups", "Blocked user")));
		// The nearby-emergency switch, once confirmed, is told to the server.
		click(settings.findViewById(R.id.mainContent), "Receive nearby emergency events");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final JSONObject alice = CloudServer.state().user(3);
		waitFor(() -> alice.getJSONObject("settings").optInt("rcv_nearby_event", -1) == 1);
		waitFor(() -> Settings.rcv_nearby_event == 1);

		String session = DB.getSettings(settings, "sessionid");
		assertTrue(CloudServer.state().sessions.containsKey(session));

		click(settings.findViewById(R.id.mainContent), "Log out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> settings.isFinishing());
		assertEquals("", DB.getSettings(settings, "sessionid"));
		// the server ends the session
		waitFor(() -> !CloudServer.state().sessions.containsKey(session));

		// Back on the home, it closes; the app's next start shows the login screen.
		homeController.pause().resume();
		assertTrue(home.isFinishing());
		final WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> Shadows.shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(GuestActivity.class.getName(), Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** logs in, opens the home and from its side menu the settings */
	public static SettingsActivity openSettings(String login, String password) throws Exception {
		return openSettings(Robolectric.buildActivity(WelcomeActivity.class, logIn(login, password)).setup().get());
	}

	/** taps the row that shows text and starts the screen it opens */
	public static <T extends Activity> T open(Activity from, String text, Class<T> screen) throws Exception {
		click(from.getWindow().getDecorView(), text);
		return start(from, screen);
	}

	/** starts the screen that from has just opened, as its intent asks */
	public static <T extends Activity> T start(Activity from, Class<T> screen) throws Exception {
		runFor(100);
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** the text field of the form item titled title */
	public static EditText field(Activity a, String title) {
		EditText found = field(a.getWindow().getDecorView(), title);
		if (found == null) throw new AssertionError("no field " + title + " in " + texts(a));
		return found;
	}

	private static EditText field(View v, String title) {
		TextView t = v.findViewById(R.id.titleTV);
		if (v instanceof ViewGroup && t != null && t.getText().toString().startsWith(title) && v.findViewById(R.id.edittext) != null) {
			return v.findViewById(R.id.edittext);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText found = field(((ViewGroup) v).getChildAt(i), title);
			if (found != null) return found;
		}
		return null;
	}

	/** the message of the dialog that shows (once it does), which is then closed with its positive button */
	public static String answer() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String message = Shadows.shadowOf(d).getMessage().toString();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runFor(100);
		return message;
	}

	/** the side menu's Settings row */
	public static SettingsActivity openSettings(final WelcomeActivity home) throws Exception {
		waitFor(() -> home.findViewById(R.id.splashRL) == null);
		home.findViewById(R.id.menubtn).performClick();
		click(home.findViewById(R.id.sidemenuLL), "Settings");
		final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
		waitFor(() -> texts(settings).contains("Log out"));
		return settings;
	}
}
