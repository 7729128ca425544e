/*
 * Covers the news list and item screens. openNewsList logs in, clicks the home's news tile and
 * builds NewsListActivity from the resulting intent. The tests switch among the news, notice and
 * feedback tabs, search, and remove a feedback item. They open an announcement to check views,
 * likes, its photo, its PDF and its group chat. They also open the intro page from an open_app
 * push and change a feedback's severity as the management user. Server checks hold references to
 * rows and lists from CloudServer.state() and wait for them to change, so they are taken before
 * the action and read after it.
 */
package com.leaf.app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.leaf.app.AppTest;
import com.leaf.app.ViewPdfActivity;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.settings.RequestCommunityActivity;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** News, personal notices and feedback: the lists from the home's news tile, one item read, liked and chatted about. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTest {

	/**
	 * The wait for a known title means callers get a list whose rows have loaded.
	 */
	static NewsListActivity openNewsList() throws Exception {
		WelcomeActivity home = openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");
		home.findViewById(R.id.main_news_img).performClick();
		final NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		waitFor(() -> texts(list.findViewById(R.id.newsListView)).contains("Water supply interruption"));
		return list;
	}

	static void search(NewsListActivity list, String keyword) {
		((EditText) list.findViewById(R.id.filterKeywordET)).setText(keyword);
		// The pause after typing lets the filter apply before rows are read; an empty keyword
		// brings back the full list.
		runFor(600);
	}

	@Test
	public void listsEachKindAndSearches() throws Exception {
		final NewsListActivity list = openNewsList();
		final View rows = list.findViewById(R.id.newsListView);
		// The group's news from the server, both unread, and not the other group's.
		assertTrue(texts(rows).contains("Gym reopens on Monday"));
		assertFalse(texts(rows).contains("New show unit open"));
		// The tab label carries the count of unread news, 2 here.
		assertEquals("News (2)", ((TextView) list.findViewById(R.id.newstab)).getText().toString());
		search(list, "gym");
		assertTrue(texts(rows).contains("Gym reopens on Monday"));
		assertFalse(texts(rows).contains("Water supply interruption"));
		// Clearing the search keeps it from filtering the tabs opened next.
		search(list, "");

		list.findViewById(R.id.noticetab).performClick();
		runFor(100);
		assertTrue(texts(rows).contains("Renovation permit approved"));

		// Feedback: a long press removes one from the list, and a search does not bring it back.
		list.findViewById(R.id.feedbacktab).performClick();
		runFor(100);
		assertTrue(texts(rows).contains("Broken lamp at car park B1"));
		longPress(rows, "Lift B is noisy");
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remove from list");
		// The positive button confirms the removal; the check below also shows the flow started no
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		runFor(100);
		assertFalse(texts(rows).contains("Lift B is noisy"));
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		// A word from the removed item must not bring it back, while another item still matches
		// its own word.
		search(list, "lift");
		assertFalse(texts(rows).contains("Lift B is noisy"));
		search(list, "lamp");
		assertTrue(texts(rows).contains("Broken lamp at car park B1"));
	}

	@Test
	public void readsLikesAndChatsAboutNews() throws Exception {
		final NewsListActivity list = openNewsList();
		click(list.findViewById(R.id.newsListView), "Water supply interruption");
		Intent open = shadowOf(list).getNextStartedActivity();
		// The clicked row's id travels as the announcementid extra, 1 for this item.
		assertEquals(1, open.getIntExtra("announcementid", 0));
		final NewsActivity news = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
		// The wait needs both the content shown and the like button's tag set, because the like
		// checks below read that tag.
		waitFor(() -> news.findViewById(R.id.newsContent).isShown() && news.findViewById(R.id.newsLikeBtn).getTag() != null);
		List<String> shown = texts(news);
		assertTrue(shown.contains("Water supply interruption"));
		assertTrue(shown.toString().contains("Water supply to Blocks A and B will be interrupted on 10 May from 9am to 12pm."));
		assertTrue(shown.contains("Affected blocks"));
		State s = CloudServer.state();
		JSONObject item = State.find(s.table("announcements"), "announcementid", 1);
		// Opening the item records the viewer's user id, 3, in viewed_by.
		assertEquals("[3]", item.getJSONArray("viewed_by").toString());

		// The photo comes from the upload url.
		final File photo = new File(F.ANNOUNCEMENTPHOTO_FOLDER_PATH + "water_cut.png");
		// The photo is written under ANNOUNCEMENTPHOTO_FOLDER_PATH, and the test waits for the
		// file to appear.
		waitFor(() -> photo.exists());

		// Like, then take it back.
		news.findViewById(R.id.newsLikeBtn).performClick();
		// item is the server's own row, so it shows the like without being fetched again.
		waitFor(() -> item.has("liked_by") && item.getJSONArray("liked_by").length() == 1);
		// After a like, the button tag holds "1", and the count view shows 1.
		waitFor(() -> "1".equals(news.findViewById(R.id.newsLikeBtn).getTag().toString()));
		assertEquals("1", ((TextView) news.findViewById(R.id.newsLikeCountTV)).getText().toString());
		news.findViewById(R.id.newsLikeBtn).performClick();
		// A second click takes the like back, so liked_by is empty again.
		waitFor(() -> item.getJSONArray("liked_by").length() == 0);

		// The PDF attachment downloads and opens in the PDF viewer.
		ViewGroup pdfs = news.findViewById(R.id.pdfAttachmentLL);
		pdfs.getChildAt(0).findViewById(R.id.img).performClick();
		waitFor(() -> shadowOf(news).peekNextStartedActivity() != null);
		Intent pdf = shadowOf(news).getNextStartedActivity();
		assertEquals(ViewPdfActivity.class.getName(), pdf.getComponent().getClassName());
		// The path extra must point to the complete downloaded file, so its length is compared
		// with the expected size.
		assertEquals(642, new File(pdf.getStringExtra("path")).length());
		final ViewPdfActivity viewer = Robolectric.buildActivity(ViewPdfActivity.class, pdf).setup().get();
		runFor(200);
		assertTrue(texts(viewer).contains("water_cut_notice.pdf"));

		// The group chat: Bob's question is there; a reply goes to the server.
		click(news.getWindow().getDecorView(), "Group chat");
		final NewsChatActivity chat = Robolectric.buildActivity(NewsChatActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
		// chatHelper is checked for null before chatContent is read.
		waitFor(() -> chat.chatHelper != null && texts(chat.chatContent).toString().contains("Will the pool be affected too?"));
		((EditText) chat.findViewById(R.id.msgET)).setText("The pool keeps its own tank.");
		chat.findViewById(R.id.sendbtn).performClick();
		// chats is the server table itself, so its size grows when the reply is stored: the seeded
		// question is entry 0 and the reply entry 1.
		List<JSONObject> chats = s.table("announcement_chats");
		waitFor(() -> chats.size() == 2);
		assertEquals("The pool keeps its own tank.", chats.get(1).getString("message"));
		// The reply carries user id 3, the same user who viewed the item.
		assertEquals(3, chats.get(1).getInt("fromuserid"));
	}

	/** The welcome page, which only a flagship build lists among the news, opened as the server's open_app push names it. */
	@Test
	public void introPageLeadsToJoiningACommunity() throws Exception {
		logIn("alice@northwind.example", "Alice#2024pass");
		// The push names IntroNewsActivity as android_activity with an empty "[]" intent list;
		// openNotification gives the intent its notification opens.
		push(new RemoteMessage.Builder("app").addData("type", "open_app").addData("content", "Welcome")
				.addData("android_activity", IntroNewsActivity.class.getName()).addData("android_intent", "[]").build());
		IntroNewsActivity intro = Robolectric.buildActivity(IntroNewsActivity.class, openNotification()).setup().get();
		// The pause lets the intro page load before its text is read.
		runFor(1000);
		assertTrue(texts(intro).contains("Welcome to Leaf Community"));
		intro.findViewById(R.id.requestbtn).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Join my residential community");
		Intent request = shadowOf(intro).getNextStartedActivity();
		assertEquals(RequestCommunityActivity.class.getName(), request.getComponent().getClassName());
		// The residential-community choice passes "taman" as the action extra.
		assertEquals("taman", request.getStringExtra("action"));
	}

	/** The management office may change a feedback's status and severity; the server offers severities but no statuses. */
	@Test
	public void managementChangesSeverityWithoutStatusOptions() throws Exception {
		// Item 5 is the lamp feedback. Its flags are set on the server row before login, so the
		// item arrives with them.
		JSONObject lamp = State.find(CloudServer.state().table("announcements"), "announcementid", 5);
		// Severities are offered but no statuses, so the change dialog's spinner lists only these
		// two severities.
		lamp.put("feedback_can_change_severity", 1).put("feedback_severity_available", new JSONArray().put("minor").put("major"));
		WelcomeActivity home = openHome(WelcomeActivity.class, "management@northwind.example", "Manage#2024pass");
		home.findViewById(R.id.main_news_img).performClick();
		final NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		waitFor(() -> texts(list.findViewById(R.id.newsListView)).contains("Water supply interruption"));
		list.findViewById(R.id.feedbacktab).performClick();
		runFor(100);
		click(list.findViewById(R.id.newsListView), "Broken lamp at car park B1");
		final NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		waitFor(() -> news.findViewById(R.id.editSummaryBtn).isShown());
		news.findViewById(R.id.editSummaryBtn).performClick();
		final Dialog change = ShadowDialog.getLatestDialog();
		((Spinner) change.findViewById(R.id.spinner)).setSelection(1);
		// Selection 1 picks "major", the second of the two severities set above.
		change.findViewById(R.id.topRightBtn).performClick();
		waitFor(() -> !change.isShowing());
		List<JSONObject> requests = CloudServer.state().requests;
		// The last request recorded by the server carries the chosen severity.
		assertEquals("major", requests.get(requests.size() - 1).getJSONObject("params").getString("feedback_severity"));
	}
}
