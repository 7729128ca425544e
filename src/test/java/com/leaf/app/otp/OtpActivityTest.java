/*
 * Registers a phone number through the guest screen and the OTP screen, then checks that the stub
 * server sent its SMS to the full international number. The ten-digit local number used is larger
 * than Integer.MAX_VALUE, so it reaches the SMS only if the screens keep it whole and never force
 * it into an int.
 */
package com.leaf.app.otp;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.leaf.app.AppTest;
import com.leaf.app.main.GuestActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The OTP screen of the phone registration takes numbers past an int's range. */
@RunWith(RobolectricTestRunner.class)
public class OtpActivityTest extends AppTest {

	@Test
	public void sendsCodeForLongNumber() throws Exception {
		// a device has its ANDROID_ID from the first boot; Robolectric's starts empty
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		final GuestActivity guest = Robolectric.buildActivity(GuestActivity.class).setup().get();
		waitFor(() -> guest.findViewById(R.id.goregisterbtn).hasOnClickListeners());
		guest.findViewById(R.id.goregisterbtn).performClick();
		// The negative button of the dialog that the register button opens leads to the OTP
		// screen; runFor lets that start happen before the intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runFor(500);
		Intent otpStart = Shadows.shadowOf(guest).getNextStartedActivity();
		final OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, otpStart).setup().get();
		waitFor(() -> otp.findViewById(R.id.enterPhonenumberLL).getVisibility() == View.VISIBLE);

		// 3123456789 is past 2147483647
		((EditText) otp.findViewById(R.id.phoneET)).setText("3123456789");
		// The top button sends the number, and the code-entry layout becomes visible only after
		// the server has answered.
		otp.findViewById(R.id.topTextBtn).performClick();
		waitFor(() -> otp.findViewById(R.id.enterOtpLL).getVisibility() == View.VISIBLE);
		// The country prefix +60 is put in front of all ten digits: 3123456789 becomes
		// +603123456789.
		assertEquals("+603123456789", CloudServer.state().sms.get(0).getString("to"));
	}
}
