package com.leaf.app.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.leaf.app.AppTest;
import com.leaf.appsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** J3: log in with e-mail through the login screen, then the group sync screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	@Test
	public void logsInWithEmail() throws Exception {
		final GuestActivity guest = Robolectric.buildActivity(GuestActivity.class).setup().get();
		waitFor(() -> guest.findViewById(R.id.loginbtn).hasOnClickListeners());
		((EditText) guest.findViewById(R.id.emailET)).setText("alice@northwind.example");
		((EditText) guest.findViewById(R.id.pwdET)).setText("Alice#2024pass");
		guest.findViewById(R.id.loginbtn).performClick();
		waitFor(() -> Shadows.shadowOf(guest).peekNextStartedActivity() != null);
		Intent next = Shadows.shadowOf(guest).getNextStartedActivity();
		assertEquals(LoginSyncActivity.class.getName(), next.getComponent().getClassName());
	}
}
