package com.leaf.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.leaf.app.AppTest;
import com.leaf.app.WebBrowserActivity;
import com.leaf.app.database.DB;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.LeafAppSDKManager.CheckAccountResultEnum;
import com.leaf.server.CloudServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A host app in SDK mode (HostApplication) checks an account, hands its session to the SDK,
 * reports its push token and shows a billing push. The SDK manager's state is process-wide, as in
 * a host's process: instrumentedPackages gives these tests a sandbox of their own, which no
 * LeafApplication has started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, instrumentedPackages = "com.leaf.host")
public class SdkHostTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final Object[] result = new Object[3];

	/**
	 * Each test is a new start of the host's process with a new data folder, but the SDK's statics
	 * outlive the first (init acts once): the settings are loaded anew, which sets up the DB.
	 */
	@Before
	public void loadSettings() {
		Settings.initVariables(app, true);
	}

	private void checkAccount(String email) throws Exception {
		result[0] = null;
		LeafAppSDKManager.checkAccountAsync(app, email, "", "host-7", (care, userid, sessionid) -> {
			result[1] = userid;
			result[2] = sessionid;
			result[0] = care;
		});
		waitFor(() -> result[0] != null);
	}

	@Test
	public void hostAppUsesTheSdk() throws Exception {
		assertTrue(LeafAppSDKManager.getIsSdkMode());

		checkAccount("alice@northwind.example");
		assertEquals(CheckAccountResultEnum.Success, result[0]);
		assertEquals(3, result[1]);

		LeafAppSDKManager.setUserIdSessionId(app, (Integer) result[1], (String) result[2]);
		waitFor(() -> DB.getGroupNames(app).containsValue("Northwind Homes"));

		LeafAppSDKManager.reportTokenToServer(app, "host-fcm-token");
		waitFor(() -> "host-fcm-token".equals(CloudServer.state().user(3).optString("pushid")));

		assertTrue(LeafAppSDKManager.shownotificationJSON(app, new JSONObject().put("type", "billing_notify")
				.put("title", "Your March bill is ready").put("theurl", "billing/march.php").put("randomid", "b1")));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = Shadows.shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Your March bill is ready", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("notify", F.getDefaultSharedPreferences(app).getString("notification_bill", ""));
		Intent tap = Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(WebBrowserActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getStringExtra("theurl").startsWith(F.CLOUD_URL(app) + "app-login.php?userid=3&"));

		LeafAppSDKManager.clearUserIdSessionId(app);
		assertFalse(Settings.isLoggedIn());
		assertEquals(0, Shadows.shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void unknownAccountAndExpiredPush() throws Exception {
		checkAccount("nobody@northwind.example");
		assertEquals(CheckAccountResultEnum.NotFound, result[0]);
		assertEquals(0, result[1]);
		assertEquals("", result[2]);

		// logged out: the token is kept for later, not sent
		LeafAppSDKManager.reportTokenToServer(app, "host-fcm-token");
		assertEquals("host-fcm-token", Settings.pushid);
		assertEquals("user/sdk-verify", CloudServer.state().requests.get(CloudServer.state().requests.size() - 1).getString("endpoint"));

		RemoteMessage expired = new RemoteMessage.Builder("host").addData("type", "billing_notify").addData("title", "Old bill")
				.addData("theurl", "billing/jan.php").addData("randomid", "b0").addData("expiry", "2001-01-01 00:00:00").build();
		assertNull(LeafAppSDKManager.shownotificationRemoteMessage(app, expired));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, Shadows.shadowOf(nm).getAllNotifications().size());
	}
}
