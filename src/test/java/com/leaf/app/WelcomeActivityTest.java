/*
 * Checks where the launcher screen goes after its splash. With no stored login, it starts the
 * guest login screen. With a userid and a session that the server knows saved in the settings, it
 * stays open as the home, with the splash gone and its tiles shown.
 */
package com.leaf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.leaf.app.database.DB;
import com.leaf.app.main.GuestActivity;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The launcher shows its splash, then the login screen when nobody is logged in, else the home. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AppTest {

	@Test
	public void loggedOutLandsOnLogin() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Three seconds of the main looper's clock pass, which in this test is enough for the
		// splash to move on.
		runFor(3000);
		Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
		assertEquals(GuestActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void loggedInStaysOnHome() throws Exception {
		// a session kept from an earlier login
		Context app = RuntimeEnvironment.getApplication();
		// The settings are set up before the user and session are saved; the session is one that
		// the server has just made for user 3, so the server accepts it.
		Settings.initVariables(app, true);
		DB.saveMySettings(app, "userid", "3");
		DB.saveMySettings(app, "sessionid", CloudServer.state().newSession(3));

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		runFor(3000);
		// Nothing was started and the launcher is not finishing, so it has become the home itself.
		assertNull(Shadows.shadowOf(welcome).getNextStartedActivity());
		assertFalse(welcome.isFinishing());
		assertNull(welcome.findViewById(R.id.splashRL));
		assertTrue(texts(welcome).contains("Chat"));
	}
}
