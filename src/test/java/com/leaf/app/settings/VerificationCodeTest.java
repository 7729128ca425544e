package com.leaf.app.settings;

import static com.leaf.app.settings.SettingsTest.answer;
import static com.leaf.app.settings.SettingsTest.field;
import static com.leaf.app.settings.SettingsTest.open;
import static com.leaf.app.settings.SettingsTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.leaf.app.AppTest;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** J49: joining a group by its verification code. */
@RunWith(RobolectricTestRunner.class)
public class VerificationCodeTest extends AppTest {

	@Test
	public void joinsGroupByCode() throws Exception {
		SettingsActivity settings = openSettings("+60198765432", "Bob#2024passw");
		final EnterVerificationCodeActivity code = open(settings, "Enter verification code", EnterVerificationCodeActivity.class);
		runFor(500);
		int requests = CloudServer.state().requests.size();

		// an empty code is not sent
		code.findViewById(R.id.topTextBtn).performClick();
		runFor(500);
		assertEquals(requests, CloudServer.state().requests.size());

		// a refused code is shown as such
		field(code, "Verification code").setText("NW9999");
		code.findViewById(R.id.topTextBtn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Sorry", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Invalid verification code.", answer());
		assertFalse(CloudServer.state().isMember(4, 2));

		field(code, "Verification code").setText("nwdev1");
		code.findViewById(R.id.topTextBtn).performClick();
		assertEquals("Welcome to Northwind Development!", answer());
		assertEquals("Success", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(CloudServer.state().isMember(4, 2));
	}
}
