/*
 * Covers signing in from GuestActivity. The first test logs in by e-mail, starts the returned
 * WelcomeActivity intent, and checks that it shows the group and the user's name. The second test
 * types a password that differs only in letter case and expects the failed-login alert with no
 * screen started. It then expects a phone-number login to succeed.
 */
package com.leaf.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.appsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in through the login screen, then the group sync screen, then the home. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	@Test
	public void logsInWithEmail() throws Exception {
		Intent home = logIn("alice@northwind.example", "Alice#2024pass");
		assertEquals(WelcomeActivity.class.getName(), home.getComponent().getClassName());
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, home).setup().get();
		waitFor(() -> texts(welcome).contains("Northwind Homes"));
		assertTrue(texts(welcome).contains("Alice"));
	}

	@Test
	public void refusesWrongPasswordAndTakesPhoneNumber() throws Exception {
		final GuestActivity guest = Robolectric.buildActivity(GuestActivity.class).setup().get();
		// A click before the listener is attached would do nothing, so the test waits for it
		// first.
		waitFor(() -> guest.findViewById(R.id.loginbtn).hasOnClickListeners());
		((EditText) guest.findViewById(R.id.emailET)).setText("alice@northwind.example");
		((EditText) guest.findViewById(R.id.pwdET)).setText("Alice#2024PASS");
		// The typed password differs from the working one only in letter case, and the test
		// expects it to be refused.
		guest.findViewById(R.id.loginbtn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(guest.getString(R.string.failed_to_login_email_or_phone),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// peekNextStartedActivity leaves the queue as it is; null means the failed login started
		// no screen.
		assertEquals(null, Shadows.shadowOf(guest).peekNextStartedActivity());

		// the login field takes a phone number as well (appspecific_register_with_phonenumber)
		assertEquals(WelcomeActivity.class.getName(), logIn("+60123456789", "Alice#2024pass").getComponent().getClassName());
	}
}
