package com.leaf.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.leaf.app.main.GuestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** J2: the launcher shows its splash, then the login screen when nobody is logged in. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AppTest {

	@Test
	public void loggedOutLandsOnLogin() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		runFor(3000);
		Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
		assertEquals(GuestActivity.class.getName(), next.getComponent().getClassName());
	}
}
