package com.leaf.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.database.DB;
import com.leaf.app.main.GuestActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** J44: the settings hub, reached from the home's side menu, and logging out from it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	@Test
	public void showsRowsAndLogsOut() throws Exception {
		ActivityController<WelcomeActivity> homeController = Robolectric.buildActivity(WelcomeActivity.class, logIn("alice@northwind.example", "Alice#2024pass")).setup();
		WelcomeActivity home = homeController.get();
		final SettingsActivity settings = openSettings(home);
		assertTrue(texts(settings).containsAll(Arrays.asList("Alice / Alice Tan", "Edit profile", "Change password",
				"Notification settings", "Emergency contacts", "Find my friends", "Privacy in groups", "Blocked user")));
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

	/** the side menu's Settings row */
	static SettingsActivity openSettings(final WelcomeActivity home) throws Exception {
		waitFor(() -> home.findViewById(R.id.splashRL) == null);
		home.findViewById(R.id.menubtn).performClick();
		click(home.findViewById(R.id.sidemenuLL), "Settings");
		final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
		waitFor(() -> texts(settings).contains("Log out"));
		return settings;
	}
}
