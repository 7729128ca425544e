/*
 * Walks both registration paths from the prompt of GuestActivity's register button. The phone path
 * starts OtpActivity and reads the code from the SMS the server records. It types that code in and
 * hands the finished OTP screen's result back to GuestActivity, whose form must then hold the
 * number in international form. The e-mail path first uses an address already in use and expects a
 * refusal, then switches to a new one. openRegistration must run before fillIn, which waits for
 * the form. Both paths end by checking that LoginSyncActivity starts and that the server holds the
 * new user.
 */
package com.leaf.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.leaf.app.AppTest;
import com.leaf.app.otp.OtpActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Register from the login screen, by phone number through the OTP screen, or by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {

	@Test
	public void registersByPhoneWithOtp() throws Exception {
		// a device has its ANDROID_ID from the first boot; Robolectric's starts empty
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// BUTTON_NEGATIVE picks the mobile-phone option in the prompt.
		final GuestActivity guest = openRegistration(DialogInterface.BUTTON_NEGATIVE);

		Intent otpStart = Shadows.shadowOf(guest).getNextStartedActivity();
		assertEquals(OtpActivity.class.getName(), otpStart.getComponent().getClassName());
		final OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, otpStart).setup().get();
		waitFor(() -> otp.findViewById(R.id.enterPhonenumberLL).getVisibility() == View.VISIBLE);
		((EditText) otp.findViewById(R.id.phoneET)).setText("0123450000");
		otp.findViewById(R.id.topTextBtn).performClick();
		waitFor(() -> CloudServer.state().sms.size() == 1);
		// The greedy ".*-" removes everything through the last hyphen, so a text "abc-x-42" leaves
		// "42" as the code.
		String code = CloudServer.state().sms.get(0).getString("text").replaceAll(".*-", "");
		waitFor(() -> otp.findViewById(R.id.enterOtpLL).getVisibility() == View.VISIBLE);
		((EditText) otp.findViewById(R.id.otpET)).setText(code);
		// The OTP screen finishes on its own once the code is entered. Robolectric does not pass
		// its result to the opener, so the test delivers it with receiveResult.
		waitFor(otp::isFinishing);
		Shadows.shadowOf(guest).receiveResult(otpStart, Shadows.shadowOf(otp).getResultCode(), Shadows.shadowOf(otp).getResultIntent());

		// The typed 0123450000 comes back as +60123450000, with the leading 0 replaced by +60.
		assertEquals("+60123450000", field(guest, R.id.reg_mobilephoneET).getText().toString());
		// The e-mail is left empty because this registration goes by phone.
		fillIn(guest, "", "Dan Ho");
		guest.findViewById(R.id.registerbtn).performClick();
		waitFor(() -> Shadows.shadowOf(guest).peekNextStartedActivity() != null);
		assertEquals(LoginSyncActivity.class.getName(), Shadows.shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		JSONObject dan = CloudServer.state().userByPhone("+60123450000");
		// loginvia "phone" shows the server recorded the account as a phone registration.
		assertEquals("phone", dan.getString("loginvia"));
	}

	@Test
	public void registersByEmailNotInUse() throws Exception {
		final GuestActivity guest = openRegistration(DialogInterface.BUTTON_POSITIVE);
		fillIn(guest, "alice@northwind.example", "Erin Ng");
		// The prompt is kept so the wait below can tell a new alert from this earlier one.
		final AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		guest.findViewById(R.id.registerbtn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
		assertEquals(guest.getString(R.string.email_in_use_try_login),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Only the e-mail changes; the other fields keep what fillIn typed.
		field(guest, R.id.reg_emailET).setText("erin@northwind.example");
		guest.findViewById(R.id.registerbtn).performClick();
		waitFor(() -> Shadows.shadowOf(guest).peekNextStartedActivity() != null);
		assertEquals(LoginSyncActivity.class.getName(), Shadows.shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(CloudServer.state().userByEmail("erin@northwind.example"));
	}

	/** the login screen's "register" button, then e-mail (positive) or mobile phone (negative) in its prompt */
	private static GuestActivity openRegistration(int which) throws Exception {
		final GuestActivity guest = Robolectric.buildActivity(GuestActivity.class).setup().get();
		waitFor(() -> guest.findViewById(R.id.goregisterbtn).hasOnClickListeners());
		guest.findViewById(R.id.goregisterbtn).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// This presses the chosen option of the prompt, and runFor lets the screen switch before
		// fillIn looks for the form.
		prompt.getButton(which).performClick();
		runFor(500);
		return guest;
	}

	private static void fillIn(final GuestActivity guest, String email, String name) throws Exception {
		waitFor(() -> guest.findViewById(R.id.registerSV).getVisibility() == View.VISIBLE);
		field(guest, R.id.reg_nameET).setText(name);
		// The nickname is the first word of the full name, so "First Last" gives "First".
		field(guest, R.id.reg_nicknameET).setText(name.split(" ")[0]);
		field(guest, R.id.reg_emailET).setText(email);
		field(guest, R.id.reg_pwdET).setText("Secret#2024pw");
		((Spinner) guest.findViewById(R.id.reg_countryspinnerFI).findViewById(R.id.spinner)).setSelection(1);
		((RadioButton) guest.findViewById(R.id.radio_female)).setChecked(true);
		// The pause lets the spinner and radio-button changes settle before the caller presses
		// register.
		runFor(100);
	}

	private static EditText field(Activity a, int formItemId) {
		// Each form item is a wrapper view whose EditText sits inside under R.id.edittext, so the
		// lookup goes through the wrapper.
		return (EditText) a.findViewById(formItemId).findViewById(R.id.edittext);
	}
}
