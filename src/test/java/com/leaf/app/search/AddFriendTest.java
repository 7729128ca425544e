/*
 * Exercises adding friends from the settings screen, using SettingsTest's openSettings, open,
 * start and answer helpers to move between screens and confirm dialogs. The first test seeds the
 * stub server's users with pending requests, a Facebook id with a friend list, and a searchable
 * user. It then checks the comma-separated friends and friendrequests strings on the server after
 * each action. The second registers an SMS app and device contacts, grants READ_CONTACTS, and
 * checks the intent sent when a contact is tapped. row finds a list row by its text and fails with
 * the list's texts when none matches.
 */
package com.leaf.app.search;

import static com.leaf.app.settings.SettingsTest.answer;
import static com.leaf.app.settings.SettingsTest.open;
import static com.leaf.app.settings.SettingsTest.openSettings;
import static com.leaf.app.settings.SettingsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.leaf.app.AppTest;
import com.leaf.app.iwantto.LeafIDCardActivity;
import com.leaf.app.settings.DeviceContacts;
import com.leaf.app.settings.SettingsActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Add friends from requests, by search and from Facebook; the ID card tab; invite a phone contact. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest extends AppTest {

	@Test
	public void addsFriendsFromRequestsSearchAndFacebook() throws Exception {
		State s = CloudServer.state();
		// Carol and Eve, who shares no group with her, have asked Alice; Alice's Facebook friends include Carol.
		s.user(3).getJSONObject("settings").put("friendrequests", "5,7");
		s.users.add(new JSONObject().put("userid", 7).put("name", "Eve").put("settings", new JSONObject().put("sentfriendrequests", "3")));
		s.user(5).put("settings", new JSONObject().put("sentfriendrequests", "3"));
		s.user(3).put("fb_userid", "fb-alice-1").put("fb_friends", new JSONArray().put("fb-carol-1"));
		// User 6 has no settings object at first, which is why the later wait checks
		// has("settings") before reading it.
		s.users.add(new JSONObject().put("userid", 6).put("name", "Dan Tan").put("email", "dan@example.com"));
		SettingsActivity settings = openSettings("alice@northwind.example", "Alice#2024pass");

		final AddFriendActivity add = open(settings, "Find my friends", AddFriendActivity.class);
		runFor(500);
		for (int tab : new int[]{R.id.searchtab, R.id.leafidtab, R.id.fbtab, R.id.invitetab}) assertTrue(add.findViewById(tab).isShown());

		// Facebook: Carol, who asked, is answered on the add-friend screen.
		final FbFriendActivity fb = open(add, "From Facebook", FbFriendActivity.class);
		waitFor(() -> texts(fb).contains("Carol"));
		// Responding on the Facebook screen goes back to the add-friend screen, where the request
		// is actually accepted.
		click(fb.findViewById(R.id.mainContent), "Respond");
		start(fb, AddFriendActivity.class);

		// her request accepted; Eve's waits with its Accept button
		assertTrue(texts(add).contains("Friend request (2)"));
		assertTrue(row(add.findViewById(R.id.requestLL), "Eve").findViewById(R.id.btn2).isShown());
		row(add.findViewById(R.id.requestLL), "Carol").findViewById(R.id.btn2).performClick();
		waitFor(() -> s.user(5).getJSONObject("settings").optString("friends").equals("3"));
		// User 3's friends string becomes the existing friend 4 followed by 5, and user 5's
		// becomes 3, so both sides are updated.
		assertEquals("4,5", s.user(3).getJSONObject("settings").getString("friends"));

		// Dan found by search and asked
		final SearchActivity search = open(add, "Search", SearchActivity.class);
		runFor(500);
		EditText keyword = search.findViewById(R.id.searchET);
		keyword.setText("dan");
		// A full ENTER key press, down and then up, is sent, so the search runs whichever of the
		// two events the field reacts to.
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> texts(search).contains("Dan Tan"));
		row(search.findViewById(R.id.resultLL), "Dan Tan").findViewById(R.id.btnright).performClick();
		// The right-hand button asks for confirmation first; the request reaches user 6's
		// friendrequests only after answer() confirms it.
		answer();
		waitFor(() -> s.user(6).has("settings") && s.user(6).getJSONObject("settings").optString("friendrequests").equals("3"));
		waitFor(() -> texts(search).contains("Pending"));

		// the ID card tab opens the scanner
		add.findViewById(R.id.leafidtab).performClick();
		Intent scanner = Shadows.shadowOf(add).getNextStartedActivity();
		assertEquals(LeafIDCardActivity.class.getName(), scanner.getComponent().getClassName());
		// The ID card tab does not change the list; it starts the ID card screen with its scanner
		// tab selected.
		assertEquals("scanner", scanner.getStringExtra("defaulttab"));
	}

	@Test
	public void invitesContactBySms() throws Exception {
		DeviceContacts.install();
		// the device's messaging app
		ResolveInfo sms = new ResolveInfo();
		sms.activityInfo = new ActivityInfo();
		sms.activityInfo.packageName = "com.example.sms";
		sms.activityInfo.name = "com.example.sms.Compose";
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode("+60121112222"))), sms);
		SettingsActivity settings = openSettings("alice@northwind.example", "Alice#2024pass");
		AddFriendActivity add = open(settings, "Find my friends", AddFriendActivity.class);
		runFor(500);
		final InviteContactActivity invite = open(add, "Invite", InviteContactActivity.class);
		// the app's explanation, then the system's prompt
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runFor(100);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// Robolectric does not answer a permission request by itself, so the permission is granted
		// and the result is delivered by hand, using the request code of the last request.
		invite.onRequestPermissionsResult(Shadows.shadowOf(invite).getLastRequestedPermission().requestCode,
				new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
		waitFor(() -> texts(invite).contains("+60121112222"));
		click(invite.findViewById(R.id.mainContent), "+60121112222");
		Intent chooser = Shadows.shadowOf(invite).getNextStartedActivity();
		// The started intent is a chooser, and the smsto intent with its sms_body is wrapped
		// inside it as EXTRA_INTENT.
		Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("smsto:" + Uri.encode("+60121112222"), text.getDataString());
		assertTrue(text.getStringExtra("sms_body").startsWith("Join me on "));
	}

	static View row(ViewGroup list, String name) {
		// Rows without a text view are skipped, and only an exact, full match of the text counts.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.text);
			if (t != null && t.getText().toString().equals(name)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + name + " in " + texts(list));
	}
}
