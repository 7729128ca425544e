/*
 * Drives the profile, e-mail-change, phone-change and password screens and checks each rejection
 * message as well as the final state on the server. answer() dismisses each dialog and returns its
 * text. The e-mail and phone changes only send a code, to the new address or number, and leave the
 * login unchanged. The password test shows the match check runs before the current password is
 * checked. Once saved, the new password opens the home screen.
 */
package com.leaf.app.settings;

import static com.leaf.app.settings.SettingsTest.answer;
import static com.leaf.app.settings.SettingsTest.field;
import static com.leaf.app.settings.SettingsTest.open;
import static com.leaf.app.settings.SettingsTest.openSettings;
import static com.leaf.app.settings.SettingsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Edit the profile, change the e-mail (verified by a code sent to it), change the password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

	@Test
	public void editsProfileAndAsksToVerifyNewEmail() throws Exception {
		SettingsActivity settings = openSettings("alice@northwind.example", "Alice#2024pass");
		final PersonalInfoActivity profile = open(settings, "Alice / Alice Tan", PersonalInfoActivity.class);
		waitFor(() -> profile.findViewById(R.id.mainContent).getVisibility() == View.VISIBLE);

		// An empty nickname is refused locally; the message ends in a newline.
		field(profile, "Nickname").setText("");
		profile.findViewById(R.id.topTextBtn).performClick();
		assertEquals("Nickname is required\n", answer());

		field(profile, "Nickname").setText("Ally");
		field(profile, "About me").setText("Gardener");
		profile.findViewById(R.id.topTextBtn).performClick();
		waitFor(profile::isFinishing);
		JSONObject alice = CloudServer.state().user(3);
		assertEquals("Ally", alice.getString("name"));
		assertEquals("Gardener", alice.getJSONObject("settings").getString("about_me"));
		assertEquals("Ally", Settings.name);
		// The birth date is never filled in, and the server stores it as "0000-00-00".
		assertEquals("0000-00-00", alice.getJSONObject("settings").getString("dob"));

		// The e-mail's edit icon, once confirmed, opens the change screen.
		final PersonalInfoActivity again = open(settings, "Alice / Alice Tan", PersonalInfoActivity.class);
		waitFor(() -> again.findViewById(R.id.mainContent).getVisibility() == View.VISIBLE);
		((View) field(again, "Email address").getParent()).findViewById(R.id.rightimg).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final ChangeEmailOrMobilePhoneNumberActivity change = start(again, ChangeEmailOrMobilePhoneNumberActivity.class);
		// The wait gives the change screen time to load before its field is filled.
		runFor(1000);
		// Text without "@" is refused as invalid.
		field(change, "New").setText("alice.tan");
		change.findViewById(R.id.topTextBtn).performClick();
		assertEquals(change.getString(R.string.invalid_email), answer());
		// An address another user has is refused as in use.
		field(change, "New").setText("management@northwind.example");
		change.findViewById(R.id.topTextBtn).performClick();
		assertEquals(change.getString(R.string.email_in_use), answer());
		field(change, "New").setText("alice.tan@northwind.example");
		change.findViewById(R.id.topTextBtn).performClick();
		assertEquals(change.getString(R.string.change_email_request_sent), answer());
		// On success the screen closes itself.
		assertTrue(change.isFinishing());
		// the code goes to the new address; the login stays the old one until it is entered
		JSONObject mail = CloudServer.state().table("emails").get(0);
		assertEquals("alice.tan@northwind.example", mail.getString("to"));
		// The login e-mail is unchanged until the code sent to the new address is entered.
		assertEquals("alice@northwind.example", alice.getString("email"));
	}

	@Test
	public void asksToVerifyNewLoginPhone() throws Exception {
		SettingsActivity settings = openSettings("+60198765432", "Bob#2024passw");
		final PersonalInfoActivity profile = open(settings, "Bob / Bob Lim", PersonalInfoActivity.class);
		waitFor(() -> profile.findViewById(R.id.mainContent).getVisibility() == View.VISIBLE);
		((View) field(profile, "Mobile phone number").getParent()).findViewById(R.id.rightimg).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final ChangeEmailOrMobilePhoneNumberActivity change = start(profile, ChangeEmailOrMobilePhoneNumberActivity.class);
		runFor(1000);
		// Too short to count as a mobile number.
		field(change, "New").setText("01712");
		change.findViewById(R.id.topTextBtn).performClick();
		assertEquals("Invalid Mobile phone number", answer());
		// Alice's number, with its dialing code
		field(change, "New").setText("+60 12-345 6789");
		// Spaces and dashes are accepted, and the number is matched to Alice's.
		change.findViewById(R.id.topTextBtn).performClick();
		assertEquals(change.getString(R.string.phone_in_use), answer());
		// The local form gets its leading 0 replaced by the +60 dialing code: "0171234567" becomes
		// "+60171234567", the SMS recipient.
		field(change, "New").setText("0171234567");
		change.findViewById(R.id.topTextBtn).performClick();
		assertEquals(change.getString(R.string.change_phone_request_sent), answer());
		// the code goes by SMS to the new number
		assertEquals("+60171234567", CloudServer.state().sms.get(0).getString("to"));
		// Bob, user 4, keeps his old login number until the code is entered.
		assertEquals("+60198765432", CloudServer.state().user(4).getString("phonenumber"));
	}

	@Test
	public void changesPasswordCheckedByServer() throws Exception {
		SettingsActivity settings = openSettings("alice@northwind.example", "Alice#2024pass");
		final ChangePasswordActivity change = open(settings, "Change password", ChangePasswordActivity.class);
		runFor(1000);
		// The current password is wrong by one character, and the server rejects it.
		field(change, "Current").setText("Alice#2024pasz");
		field(change, "New Password").setText("Spring#2025pass");
		field(change, "New Password (").setText("Spring#2025pass");
		change.findViewById(R.id.topTextBtn).performClick();
		assertEquals(change.getString(R.string.invalid_password), answer());

		// The two new passwords differ only in case, so the match is case-sensitive. Since the
		// current password is still wrong here, the match check comes first.
		field(change, "New Password (").setText("spring#2025pass");
		change.findViewById(R.id.topTextBtn).performClick();
		assertEquals(change.getString(R.string.new_passwords_dont_match), answer());

		field(change, "Current").setText("Alice#2024pass");
		field(change, "New Password (").setText("Spring#2025pass");
		change.findViewById(R.id.topTextBtn).performClick();
		assertEquals("Password changed successfully.", answer());
		assertTrue(change.isFinishing());
		// after logging out, the new password logs in
		F.forceLogout(change, false);
		assertEquals(WelcomeActivity.class.getName(), logIn("alice@northwind.example", "Spring#2025pass").getComponent().getClassName());
	}
}
