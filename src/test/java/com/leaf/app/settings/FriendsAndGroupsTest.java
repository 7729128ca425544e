/*
 * Exercises friend and group settings through the real screens against the in-process cloud
 * server, checking each effect in the server's state and sometimes in the local database. One
 * test, as Alice, turns off auto-add, hides her in one group and unblocks Carol. The other first
 * has Eve ask to join a group through search and log out. It then logs in the manager, who accepts
 * Dan's pending request, blocks Eve and rejects hers. The row helper finds a request row by its
 * exact text so the tests can press its buttons.
 */
package com.leaf.app.settings;

import static com.leaf.app.settings.NotificationSettingsTest.box;
import static com.leaf.app.settings.SettingsTest.answer;
import static com.leaf.app.settings.SettingsTest.open;
import static com.leaf.app.settings.SettingsTest.openSettings;
import static com.leaf.app.settings.SettingsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.database.DB;
import com.leaf.app.search.AddFriendActivity;
import com.leaf.app.search.SearchActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Friend settings, privacy in groups, join-group requests (asked from a group found by search), blocked users. */
@RunWith(RobolectricTestRunner.class)
public class FriendsAndGroupsTest extends AppTest {

	@Test
	public void setsFriendsPrivacyAndUnblocks() throws Exception {
		final JSONObject alice = CloudServer.state().user(3);
		// The blocked setting holds user ids; 5 is Carol, as the blocked list later shows.
		alice.getJSONObject("settings").put("blocked", "5");
		SettingsActivity settings = openSettings("alice@northwind.example", "Alice#2024pass");

		final FriendSettingsActivity friends = open(settings, "Friend settings", FriendSettingsActivity.class);
		runFor(500);
		// on by default; switched off
		assertTrue(box(friends, "Auto add friends").isChecked());
		box(friends, "Auto add friends").performClick();
		// The server stores the switch as the string "0", and waiting here lets the request finish
		// before the local copy is checked.
		waitFor(() -> alice.getJSONObject("settings").optString("auto_add_contact").equals("0"));
		runFor(100);
		assertEquals("0", DB.getSettings(friends, "auto_add_contact"));

		// Northwind Development unticked: Alice is hidden from its members.
		final GroupPrivacyActivity privacy = open(settings, "Privacy in groups", GroupPrivacyActivity.class);
		waitFor(() -> texts(privacy).contains("Northwind Development"));
		// The group is ticked by default; tapping unticks it, and saving marks her membership
		// private in group 2.
		click(privacy.findViewById(R.id.mainContent), "Northwind Development");
		privacy.findViewById(R.id.topTextBtn).performClick();
		waitFor(privacy::isFinishing);
		assertEquals("private", State.find(CloudServer.state().membersOf(2), "id_user", 3).optString("roletype"));

		// Carol is blocked; a tap unblocks her.
		final BlockedUserActivity blocked = open(settings, "Blocked user", BlockedUserActivity.class);
		waitFor(() -> texts(blocked).contains("Carol"));
		click(blocked.findViewById(R.id.mainContent), "Carol");
		// answer() confirms the unblock dialog; without it nothing is sent.
		answer();
		// The placeholder text shows the blocked list is now empty.
		waitFor(() -> texts(blocked).contains("None at the moment"));
		assertEquals("", alice.getJSONObject("settings").getString("blocked"));
	}

	@Test
	public void managerAnswersJoinRequestsAndBlocks() throws Exception {
		State s = CloudServer.state();
		// Dan has no password, so he never logs in; he only stands as a pending requester. Eve has
		// one so she can search and ask.
		s.users.add(new JSONObject().put("userid", 6).put("name", "Dan").put("email", "dan@example.com"));
		s.users.add(new JSONObject().put("userid", 7).put("name", "Eve").put("email", "eve@example.com").put("password", "Eve#2024pass"));
		// Requests are a comma-separated id list; Eve's request must append 7 to give "6,7".
		s.group(1).put("requestedtojoin", "6");

		// Eve finds Northwind Homes by search and asks to join from its dialog, which then offers to cancel.
		final SettingsActivity settings = openSettings("eve@example.com", "Eve#2024pass");
		AddFriendActivity add = open(settings, "Find my friends", AddFriendActivity.class);
		runFor(500);
		final SearchActivity search = open(add, "Search", SearchActivity.class);
		runFor(500);
		// The group tab must be chosen before searching, or the results would not list groups.
		search.findViewById(R.id.grouptab).performClick();
		((EditText) search.findViewById(R.id.searchET)).setText("Northwind");
		// An Enter key-up in the search field runs the search.
		search.findViewById(R.id.searchET).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> texts(search).contains("Northwind Homes"));
		click(search.findViewById(R.id.resultLL), "Northwind Homes");
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnLL), "Join group");
		answer();
		waitFor(() -> s.group(1).getString("requestedtojoin").equals("6,7"));
		// Searching again gives a fresh dialog that reflects the pending request, so its button
		// now offers to cancel.
		search.findViewById(R.id.searchET).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> texts(search).contains("Northwind Homes"));
		click(search.findViewById(R.id.resultLL), "Northwind Homes");
		assertEquals(search.getString(R.string.cancel_join_request), ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.joinbtn)).getText().toString());
		// She logs out; the manager logs in.
		click(settings.findViewById(R.id.mainContent), "Log out");
		answer();
		waitFor(settings::isFinishing);

		// logIn returns the intent that opens the home screen as the manager.
		final WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class, logIn("management@northwind.example", "Manage#2024pass")).setup().get();
		// The splash view is removed once loading is done.
		waitFor(() -> home.findViewById(R.id.splashRL) == null);

		// the home's notification menu leads to the requests
		home.findViewById(R.id.topTextBtn2).performClick();
		// The count covers both Dan's and Eve's requests.
		click(home.findViewById(R.id.rightsidemenu2LL), "2 new request(s) to join the group");
		final JoinGroupRequestActivity requests = start(home, JoinGroupRequestActivity.class);
		waitFor(() -> texts(requests).contains("Eve wants to join Northwind Homes"));
		// btn2 accepts: Dan becomes a member and exactly one push goes out, addressed to him.
		row(requests, "Dan wants to join Northwind Homes").findViewById(R.id.btn2).performClick();
		// Dan joins; his app is pushed the group sync.
		waitFor(() -> s.table("pushes").size() == 1);
		assertTrue(s.isMember(6, 1));
		assertEquals("{\"to\":6,\"json\":{\"msg\":\"syncgroup2\"}}", s.table("pushes").get(0).toString());

		// Eve's photo offers to block her; then her request is rejected.
		row(requests, "Eve wants to join Northwind Homes").findViewById(R.id.img).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Block user");
		answer();
		// The manager is user 1, and his blocked list becomes Eve's id.
		waitFor(() -> s.user(1).getJSONObject("settings").optString("blocked").equals("7"));
		// btn1 rejects; answer() confirms it, and the request list on the server then ends empty.
		row(requests, "Eve wants to join Northwind Homes").findViewById(R.id.btn1).performClick();
		answer();
		// Only the placeholder and the heading remain, so no request row is left.
		waitFor(() -> texts(requests).equals(Arrays.asList("None at the moment", requests.getString(R.string.join_group_request))));
		assertEquals("", s.group(1).getString("requestedtojoin"));
		assertTrue(!s.isMember(7, 1));
	}

	/**
	 * Returns the first child of the list whose text view equals the text exactly; rows without
	 * R.id.text are skipped, and the error lists every text when none matches.
	 */
	static View row(JoinGroupRequestActivity a, String text) {
		ViewGroup list = a.findViewById(R.id.mainContent);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.text);
			if (t != null && t.getText().toString().equals(text)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}
}
