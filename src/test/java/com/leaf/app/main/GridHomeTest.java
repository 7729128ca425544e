package com.leaf.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.database.DB;
import com.leaf.app.iwantto.facility.BookFacilityActivity;
import com.leaf.app.iwantto.house.MyHousesActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The grid home (NewStyleWelcomeActivityLogic) of a build whose setting names it. */
@RunWith(RobolectricTestRunner.class)
public class GridHomeTest extends AppTest {

	@Test
	public void gridFollowsGroupFlags() throws Exception {
		CloudServer.state().group(2).put("hide_bottom_icon_if_disabled", 1);
		final GridHome home = openHome(GridHome.class, "alice@northwind.example", "Alice#2024pass");
		View grid = home.findViewById(R.id.gridLayout);
		final TextView chatBadge = home.findViewById(R.id.main_chat_unreadTV);

		// Northwind Homes has emergency and CCTV on, and every tab.
		assertTrue(texts(grid).containsAll(Arrays.asList("Emergency menu", "My Property", "CCTV")));
		for (int tab : new int[]{R.id.tabbar_smartlock_RL, R.id.tabbar_facility_RL, R.id.tabbar_wall_RL}) {
			assertEquals(View.VISIBLE, home.findViewById(tab).getVisibility());
		}
		assertEquals(View.GONE, chatBadge.getVisibility());
		assertEquals(1, HomeTest.assertOpens(home, R.id.tabbar_facility_RL, BookFacilityActivity.class).getIntExtra("groupid", 0));

		// An unread chat from Bob, as the chat sync stores it, badges the chat tab.
		DB.getInstance(home).executeWithTransaction("INSERT INTO conversations (withuserid, withgroupid, lastchatid) VALUES (4, 0, 1)");
		DB.getInstance(home).executeWithTransaction("INSERT INTO chats (chatid, single_withuserid, isincoming, type, message, date, read, deleted)"
				+ " VALUES (1, 4, 1, 'text', 'Hi Alice', '2024-05-02 10:00:00', 0, 0)");

		// The developer group: no emergency or CCTV, and the tabs of its disabled features are hidden.
		home.findViewById(R.id.main_groupchanger_TV).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Northwind Development");
		assertEquals("Northwind Development", ((TextView) home.findViewById(R.id.main_groupchanger_TV)).getText().toString());
		List<String> icons = texts(grid);
		assertTrue(icons.contains("My Property"));
		assertFalse(icons.contains("Emergency menu") || icons.contains("CCTV"));
		for (int tab : new int[]{R.id.tabbar_smartlock_RL, R.id.tabbar_facility_RL, R.id.tabbar_wall_RL}) {
			assertEquals(View.GONE, home.findViewById(tab).getVisibility());
		}
		assertEquals("1", chatBadge.getText().toString());
		assertEquals(View.VISIBLE, chatBadge.getVisibility());

		click(grid, "My Property");
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MyHousesActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("groupid", 0));
	}

	/**
	 * The home of a build whose appspecific_welcome_activity_logic names the grid logic: WelcomeActivity
	 * reads that setting through its resources, so only that one string differs.
	 */
	public static class GridHome extends WelcomeActivity {
		private Resources resources;

		@Override
		public Resources getResources() {
			final Resources r = super.getResources();
			if (resources == null && r != null) {
				resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					@Override
					public String getString(int id) {
						return id == R.string.appspecific_welcome_activity_logic ? NewStyleWelcomeActivityLogic.class.getName() : super.getString(id);
					}
				};
			}
			return resources != null ? resources : r;
		}
	}
}
