package com.leaf.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.leaf.app.AppTest;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The chat list: conversations with unread counts, contacts, a group's members page by page, member search. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest extends AppTest {

	@Test
	public void listsConversationsMembersAndSearch() throws Exception {
		// A bigger community: 24 more residents of Northwind Homes, and a second unread chat from Bob.
		State s = CloudServer.state();
		for (int i = 1; i <= 24; i++) {
			s.users.add(new JSONObject().put("userid", 100 + i).put("name", String.format("Resident %02d", i)).put("email", "")
					.put("phonenumber", "").put("password", "").put("settings", new JSONObject()));
			s.addMember(1, 100 + i);
		}
		s.table("chats").add(new JSONObject().put("chatid", 2).put("fromuserid", 4).put("touserid", 3).put("message", "It starts at 8.")
				.put("type", "text").put("date", "2024-05-02 09:05:00"));

		final ChatListActivity list = ChatTest.openChatList();
		final View conversations = list.findViewById(R.id.chatListView);
		waitFor(() -> texts(conversations).contains("It starts at 8."));
		assertTrue(texts(conversations).contains("2"));

		// A long press deletes the conversation, and does not open it too.
		longPress(conversations, "Bob");
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete chat");
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !texts(conversations).contains("Bob"));
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(new JSONArray().put(3).toString(), s.table("chats").get(0).getJSONArray("deleted_by").toString());

		// Contacts: the groups above the friends; a group's members over them, management office first, a page at a time.
		list.findViewById(R.id.contacttab).performClick();
		final View contacts = list.findViewById(R.id.SV_Contact);
		waitFor(() -> texts(contacts).equals(Arrays.asList("Groups", "Northwind Homes", "Northwind Development", "Friends", "Bob")));
		click(contacts, "Northwind Homes");
		final View members = list.findViewById(R.id.memberContent);
		assertTrue(members.isShown());
		ArrayList<String> page = texts(members);
		assertEquals("Management Office", page.get(page.indexOf("Intercom") + 1));
		assertTrue(page.contains("Load more"));
		assertFalse(page.contains("Resident 24"));
		list.findViewById(R.id.SV_GroupMember).scrollTo(0, members.getHeight());
		waitFor(() -> texts(members).contains("Resident 24"));
		assertFalse(texts(members).contains("Load more"));

		// Member search, and the app's own message when nobody matches.
		final EditText search = list.findViewById(R.id.searchET);
		final View found = list.findViewById(R.id.searchContent);
		search.setText("resident 1");
		waitFor(() -> texts(found).contains("Resident 10"));
		assertFalse(texts(found).contains("Resident 20"));
		search.setText("zed");
		waitFor(() -> texts(found).contains("No result"));

		// A member (a friend) opens the user options, whose chat row opens the chat with him.
		search.setText("");
		click(members, "Bob");
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Chat");
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("userid", 0));

		// Back closes the members: the contacts again.
		list.onBackPressed();
		assertFalse(members.isShown());
		assertTrue(texts(list).contains("Contacts"));
	}

	@Test
	public void searchFindsANameTypedWithACapital() throws Exception {
		final ChatListActivity list = ChatTest.openChatList();
		waitFor(() -> list.findViewById(R.id.contacttab).hasOnClickListeners());
		list.findViewById(R.id.contacttab).performClick();
		final View found = list.findViewById(R.id.searchContent);
		// A name typed as it is written, with its capital, finds the member.
		((EditText) list.findViewById(R.id.searchET)).setText("Bob");
		waitFor(() -> texts(found).contains("Bob"));
	}
}
