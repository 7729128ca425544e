/*
 * Walks the app-permission, notification and news-notification screens as Alice and checks where
 * each choice lands. It asks for the contacts permission and grants it by hand. It picks a
 * vibration that goes to shared preferences and turns off one notification type, which is also
 * sent to the server. It mutes news from one group, so a post there reaches her with no push.
 * Destroying the notification screen must leave a channel carrying the new vibration. box() finds
 * a checkbox by the title of the row it sits in.
 */
package com.leaf.app.settings;

import static com.leaf.app.settings.SettingsTest.open;
import static com.leaf.app.settings.SettingsTest.openSettings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.leaf.app.AppTest;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** App permissions, notification settings (tone, vibration, per type) and news notifications per group. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest extends AppTest {

	@Test
	public void grantsPermissionAndSetsNotifications() throws Exception {
		SettingsActivity settings = openSettings("alice@northwind.example", "Alice#2024pass");

		// Contacts: the box asks for the permission, and shows it once the system grants it.
		final AppPermissionsActivity permissions = open(settings, "App permissions", AppPermissionsActivity.class);
		runFor(500);
		// Unticked at the start because the permission has not been granted yet.
		assertFalse(box(permissions, "Contacts").isChecked());
		box(permissions, "Contacts").performClick();
		// the app's explanation first, then the system's prompt
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runFor(100);
		// Accepting the explanation is what makes the app request READ_CONTACTS.
		assertEquals(Manifest.permission.READ_CONTACTS, Shadows.shadowOf(permissions).getLastRequestedPermission().requestedPermissions[0]);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// Robolectric does not call back on its own, so the granted result is delivered by hand;
		// the box then reflects the grant.
		permissions.onRequestPermissionsResult(Shadows.shadowOf(permissions).getLastRequestedPermission().requestCode,
				new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(box(permissions, "Contacts").isChecked());

		// Notifications: vibration "Long", visitor in/out off (the server is told).
		click(settings.getWindow().getDecorView(), "Notification settings");
		// Built from the intent the settings screen started, so whatever the app put in that
		// intent is kept.
		ActivityController<NotificationSettingsActivity> notfController = Robolectric.buildActivity(NotificationSettingsActivity.class,
				Shadows.shadowOf(settings).getNextStartedActivity()).setup();
		final NotificationSettingsActivity notf = notfController.get();
		// "Short" is the row's current value; tapping it opens the chooser where "Long" is picked.
		click(notf.findViewById(R.id.mainContent), "Short");
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Long");
		// The choice is stored lowercase in the default shared preferences.
		assertEquals("long", F.getDefaultSharedPreferences(notf).getString("notification_vibrate_pattern", ""));
		assertTrue(texts(notf).contains("Long"));
		box(notf, "Visitor in / out").performClick();
		// The default given here is true, so false proves the switch was written.
		assertFalse(F.getDefaultSharedPreferences(notf).getBoolean("notification_enable_visitor_inout", true));
		final JSONObject alice = CloudServer.state().user(3);
		// Waiting first for the object to exist keeps the next wait's getJSONObject from throwing.
		waitFor(() -> alice.getJSONObject("settings").has("notification_settings"));
		waitFor(() -> alice.getJSONObject("settings").getJSONObject("notification_settings").optInt("visitor_in_out", 1) == 0);

		// News: no news notifications of Northwind Development.
		final NewsNotificationSettingsActivity news = open(notf, "News", NewsNotificationSettingsActivity.class);
		waitFor(() -> texts(news).contains("Northwind Development"));
		click(news.findViewById(R.id.mainContent), "Northwind Development");
		news.findViewById(R.id.topTextBtn).performClick();
		waitFor(news::isFinishing);
		// stop_id_group lists the ids of groups whose news is muted; Northwind Development is
		// group 2.
		assertEquals("[2]", alice.getJSONObject("settings").getJSONObject("notification_settings").getJSONArray("stop_id_group").toString());
		// The developer's news reaches her without a push.
		postAs(1, "announcement/post-new", "groupid=2&newstype=news&title=Phase+2&content=Phase+2+opens+in+June.");
		assertTrue(CloudServer.state().table("pushes").stream().noneMatch(p -> p.optInt("to") == 3));

		// Leaving the screen puts the new vibration on a new notification channel.
		notfController.pause().stop().destroy();
		NotificationManager nm = notf.getSystemService(NotificationManager.class);
		// The "Long" choice must show up as this pattern on the "default_1" channel.
		assertArrayEquals(new long[]{0, 500}, nm.getNotificationChannel("default_1").getVibrationPattern());
	}

	/**
	 * Each touchable is walked up its parents until one holds a titleTV, and that title is
	 * compared exactly. The first CheckBox whose row title matches is returned; anything else
	 * throws with the screen's texts.
	 */
	static CheckBox box(android.app.Activity a, String title) {
		for (View v : a.getWindow().getDecorView().getTouchables()) {
			View item = v;
			while (item.getParent() instanceof View && item.findViewById(R.id.titleTV) == null) item = (View) item.getParent();
			TextView t = item.findViewById(R.id.titleTV);
			if (v instanceof CheckBox && t != null && t.getText().toString().equals(title)) return (CheckBox) v;
		}
		throw new AssertionError("no box " + title + " in " + texts(a));
	}
}
