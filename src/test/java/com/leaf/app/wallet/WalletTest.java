/*
 * Drives the signed-in app from the home screen into the wallet and checks the starting balance of
 * 100 leaf points and its history entry. It then earns a reward by entering a community
 * verification code in Settings. The test follows the pushed reward notification back into the
 * points screen. Last, it opens the loyalty program screen from an "open app" push that names its
 * activity class. The helpers openHome, startNext, runFor, waitFor, texts, receivePushes,
 * notifications, push and openNotification come from AppTest. The helpers open, openSettings,
 * field and answer come from SettingsTest. The steps share one signed-in session and one balance,
 * so their order matters.
 */
package com.leaf.app.wallet;

import static com.leaf.app.settings.SettingsTest.answer;
import static com.leaf.app.settings.SettingsTest.field;
import static com.leaf.app.settings.SettingsTest.open;
import static com.leaf.app.settings.SettingsTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import com.google.firebase.messaging.RemoteMessage;
import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.iwantto.IWantToActivity;
import com.leaf.app.settings.EnterVerificationCodeActivity;
import com.leaf.app.settings.SettingsActivity;
import com.leaf.appsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

/** The wallet's leaf points and their history; a reward pushed by the cloud; the loyalty program. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppTest {

	@Test
	public void showsLeafPointsAndReward() throws Exception {
		WelcomeActivity home = openHome(WelcomeActivity.class, "+60198765432", "Bob#2024passw");
		home.findViewById(R.id.main_iwantto_img).performClick();
		IWantToActivity iwantto = startNext(home);
		// Lets the screen finish loading before the wallet entry is looked up.
		runFor(500);
		final WalletActivity wallet = open(iwantto, "Wallet", WalletActivity.class);
		runFor(500);
		// texts collects the screen's visible strings, so the label and the balance are checked as
		// separate entries.
		assertTrue(texts(wallet).containsAll(Arrays.asList("Leaf points", "100")));
		final LeafPointsActivity points = open(wallet, "Leaf points", LeafPointsActivity.class);
		// The history loads after the screen opens, so the test polls for its welcome entry before
		// asserting on it.
		waitFor(() -> texts(points).contains("Welcome to Leaf"));
		assertTrue(texts(points).containsAll(Arrays.asList("100", "History", "+100")));

		// Joining a community by its code earns a reward, which the cloud pushes.
		SettingsActivity settings = openSettings(home);
		EnterVerificationCodeActivity code = open(settings, "Enter verification code", EnterVerificationCodeActivity.class);
		runFor(500);
		field(code, "Verification code").setText("NWDEV1");
		code.findViewById(R.id.topTextBtn).performClick();
		answer();
		receivePushes(4);
		List<Notification> shown = notifications();
		// The reward is read from the newest notification, which sits at the end of the list.
		assertEquals("You were rewarded 50 Leaf points", Shadows.shadowOf(shown.get(shown.size() - 1)).getContentTitle().toString());
		// The activity is built from the intent of the tapped notification, the way a user would
		// reach it.
		final LeafPointsActivity after = Robolectric.buildActivity(LeafPointsActivity.class, openNotification()).setup().get();
		waitFor(() -> texts(after).contains("Joined a community with its verification code"));
		// 150 is the starting 100 plus the 50 reward, and "+50" is the new history line.
		assertTrue(texts(after).containsAll(Arrays.asList("150", "+50")));

		// the loyalty program, which the cloud names in an "open app" message, has nothing yet
		push(new RemoteMessage.Builder("leaf").addData("type", "open_app").addData("content", "Our loyalty program")
				.addData("android_activity", LoyaltyProgramActivity.class.getName()).build());
		// The screen comes from the activity class named in the message's android_activity field,
		// reached through the notification.
		LoyaltyProgramActivity loyalty = Robolectric.buildActivity(LoyaltyProgramActivity.class, openNotification()).setup().get();
		runFor(500);
		assertTrue(texts(loyalty).contains("None at the moment"));
	}
}
