/*
 * Checks the home screen's two menus, built from what the login and the chat sync give the app:
 * the left side menu's entries and the right notification menu with its counts. Each test first
 * clears the chats and appointments tables on the server, so the counts come only from what that
 * test sets up. The first test puts a friend-request setting on user 3 before login. The second
 * passes a chat-sync response straight to API's handler before the home screen is built.
 * runFor(3000) gives the home's background loads time to finish before anything is read.
 */
package com.leaf.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.search.AddFriendActivity;
import com.leaf.app.settings.SettingsActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

/** The home's left side menu and its notification menu (right side). */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest extends AppTest {

	@Test
	public void menusOpenTheirScreens() throws Exception {
		// Carol has asked Alice to be friends; the login hands it to the app. No chat or appointment waits for her.
		CloudServer.state().table("chats").clear();
		CloudServer.state().table("appointments").clear();
		// The friend-request setting is written on user 3 before login, so the login carries it to
		// the app.
		CloudServer.state().user(3).getJSONObject("settings").put("friendrequests", "5");
		// logIn returns the intent that opens the home screen, and the screen is built from it.
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class, logIn("alice@northwind.example", "Alice#2024pass")).setup().get();
		runFor(3000);

		home.findViewById(R.id.menubtn).performClick();
		// sidemenu_cancel becomes visible once the side menu is open.
		assertEquals(View.VISIBLE, home.findViewById(R.id.sidemenu_cancel).getVisibility());
		View sidemenu = home.findViewById(R.id.sidemenuLL);
		// The entries must match exactly and in order: the user's name first, then the four
		// destinations.
		assertEquals(Arrays.asList("Alice", "Home", "Chat", "I want to", "Settings"), texts(sidemenu));
		click(sidemenu, "Settings");
		assertEquals(SettingsActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		TextView notificationBtn = home.findViewById(R.id.topTextBtn2);
		// topTextBtn2 shows the total notification count.
		assertEquals("1", notificationBtn.getText().toString());
		notificationBtn.performClick();
		assertTrue(home.rightmenu2.isShowing());
		View rightmenu = home.findViewById(R.id.rightsidemenu2LL);
		// The notification menu has a title row and one row per kind that has a count.
		assertEquals(Arrays.asList("Notification", "1 new friend request(s)"), texts(rightmenu));
		click(rightmenu, "1 new friend request(s)");
		assertEquals(AddFriendActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void countsOnlyUnreadIncomingChats() throws Exception {
		CloudServer.state().table("chats").clear();
		CloudServer.state().table("appointments").clear();
		Intent toHome = logIn("alice@northwind.example", "Alice#2024pass");
		// The chat sync stores Bob's text (unread), Alice's reply and Bob's call (stored as read).
		Context app = RuntimeEnvironment.getApplication();
		// The response has status_code 1, no users and three chats: 11 is from user 4 to user 3 as
		// text, 12 goes from user 3 to user 4, and 13 from user 4 is a call. Only 11 is both
		// incoming and unread, so the count is 1.
		API.refreshChatAsyncResponseHandler(app, new API.APIResponse(app, "{\"status_code\":1,\"user\":[],\"chat\":["
				+ "{\"chatid\":11,\"fromuserid\":4,\"touserid\":3,\"type\":\"text\",\"message\":\"Hi\",\"date\":\"2024-05-02 09:00:00\"},"
				+ "{\"chatid\":12,\"fromuserid\":3,\"touserid\":4,\"type\":\"text\",\"message\":\"Hello\",\"date\":\"2024-05-02 09:01:00\"},"
				+ "{\"chatid\":13,\"fromuserid\":4,\"touserid\":3,\"type\":\"call\",\"message\":\"\",\"date\":\"2024-05-02 09:02:00\"}]}"), null);
		// The home is built after the sync, so its counts already include these chats.
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class, toHome).setup().get();
		runFor(3000);

		assertEquals("1", ((TextView) home.findViewById(R.id.topTextBtn2)).getText().toString());
		// Only the kind with a count has a row.
		assertEquals(Arrays.asList("Notification", "Unread chat (1)"), texts(home.findViewById(R.id.rightsidemenu2LL)));
		// The "1" between Home and Chat is the unread-chat count shown in the side menu.
		assertEquals(Arrays.asList("Alice", "Home", "1", "Chat", "I want to", "Settings"), texts(home.findViewById(R.id.sidemenuLL)));
	}
}
