/*
 * Drives the home screen against seeded server state. The test adds a wall photo and an active
 * event to CloudServer.state() before openHome runs, because the home reads them when it opens. It
 * then swipes the group ViewPager to check that the group title and the unread-news badge follow
 * the selected group. Finally it clicks each tile through assertOpens, which checks the class of
 * the next started activity and returns that intent so the caller can read its groupid extra.
 */
package com.leaf.app.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.leaf.app.AppTest;
import com.leaf.app.ViewMapActivity;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.chat.ChatListActivity;
import com.leaf.app.database.DB;
import com.leaf.app.emergency.EmergencyButtonActivity;
import com.leaf.app.news.NewsListActivity;
import com.leaf.app.view.MyImageView;
import com.leaf.app.wall.WallActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The classic home (LeafWelcomeActivityLogic, the one appspecific_welcome_activity_logic names). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

	@Test
	public void showsGroupsPreviewsAndOpensTiles() throws Exception {
		State s = CloudServer.state();
		// The photo name goes on the first seeded wall post; the wall image check below expects
		// the image source to end with the upload folder plus this name.
		s.wallposts.get(0).put("photos", new JSONArray().put("park.jpg"));
		// An event with isactive 1 in group 1 is what the main_exc_img visibility check waits for.
		s.events.add(new JSONObject().put("eventid", 1).put("groupid", 1).put("userid", 4).put("msg", "Fire").put("isactive", 1));
		final WelcomeActivity home = openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");
		final TextView group = home.findViewById(R.id.main_groupchanger_TV);
		final TextView newsBadge = home.findViewById(R.id.main_news_unreadTV);

		// The user's taman group first; its wall photo and ongoing event come from the server.
		assertEquals("Northwind Homes", group.getText().toString());
		final MyImageView wall = home.findViewById(R.id.main_wall_img);
		waitFor(() -> (wall.sourceContent + "").endsWith("/upload/wallphotos/park.jpg"));
		waitFor(() -> home.findViewById(R.id.main_exc_img).getVisibility() == View.VISIBLE);

		// An unread news item of Northwind Homes, as the news sync stores it: its badge shows per group.
		DB.getInstance(home).executeWithTransaction("INSERT INTO announcements (announcementid, byuserid, togroupid, title, content, date, newstype, read, sent, deleted)"
				+ " VALUES (7, 1, 1, 'Water cut', 'Tomorrow 9-12', '2024-05-02 10:00:00', 'news', 0, 1, 0)");
		ViewPager pager = home.findViewById(R.id.main_group_img);
		// Pages are chosen by where a group id sits in DB.getGroupIDs, so the index follows the
		// order the local database returns rather than a fixed page number.
		pager.setCurrentItem(DB.getGroupIDs(home).indexOf(2));
		waitFor(() -> group.getText().toString().equals("Northwind Development"));
		// The pause lets the page change settle, so the GONE check shows that group 2, which has
		// no unread item, shows no badge.
		runFor(1000);
		assertEquals(View.GONE, newsBadge.getVisibility());
		pager.setCurrentItem(DB.getGroupIDs(home).indexOf(1));
		waitFor(() -> newsBadge.getVisibility() == View.VISIBLE && newsBadge.getText().toString().equals("1"));
		assertEquals("Northwind Homes", group.getText().toString());

		assertOpens(home, R.id.main_chat_img, ChatListActivity.class);
		assertOpens(home, R.id.main_panic_img, EmergencyButtonActivity.class);
		assertOpens(home, R.id.main_map_img, ViewMapActivity.class);
		// The groupid extra is 1 because the pager was moved back to group 1 above.
		assertEquals(1, assertOpens(home, R.id.main_news_img, NewsListActivity.class).getIntExtra("groupid", 0));
		assertEquals(1, assertOpens(home, R.id.main_wall_img, WallActivity.class).getIntExtra("groupid", 0));
	}

	static Intent assertOpens(WelcomeActivity home, int tile, Class<?> screen) {
		home.findViewById(tile).performClick();
		// getNextStartedActivity removes the intent it returns, so each click is checked against
		// its own start and not an earlier one.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}
}
