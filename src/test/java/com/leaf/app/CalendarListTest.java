package com.leaf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.leaf.app.database.DB;
import com.leaf.app.main.GridHomeTest;
import com.leaf.app.news.NewsActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/** The calendar from the grid home's calendar icon: upcoming and past events, one event opened. */
@RunWith(RobolectricTestRunner.class)
public class CalendarListTest extends AppTest {

	@Test
	public void listsUpcomingAndPastAndOpensAnEvent() throws Exception {
		// Nothing happened in the past yet.
		CloudServer.state().table("calendar_events").remove(1);
		GridHomeTest.GridHome home = openHome(GridHomeTest.GridHome.class, "alice@northwind.example", "Alice#2024pass");
		click(home.findViewById(R.id.gridLayout), "Calendar");
		ActivityController<CalendarListActivity> controller = Robolectric.buildActivity(CalendarListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		final CalendarListActivity calendar = controller.get();
		final View upcoming = calendar.findViewById(R.id.upcomingcontent), past = calendar.findViewById(R.id.pastcontent);

		// Both groups' coming events from the server, soonest first.
		waitFor(() -> texts(upcoming).contains("Residents' meeting"));
		List<String> shown = texts(upcoming);
		assertTrue(shown.indexOf("Residents' meeting") < shown.indexOf("Show unit launch"));

		// An empty tab says so once, however often it is opened.
		calendar.findViewById(R.id.pasttab).performClick();
		calendar.findViewById(R.id.upcomingtab).performClick();
		calendar.findViewById(R.id.pasttab).performClick();
		assertEquals(1, Collections.frequency(texts(past), "None at the moment"));

		// An event opens on the news page, and is read then.
		calendar.findViewById(R.id.upcomingtab).performClick();
		click(upcoming, "Residents' meeting");
		Intent open = shadowOf(calendar).getNextStartedActivity();
		final NewsActivity event = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
		waitFor(() -> event.findViewById(R.id.newsContent).isShown());
		assertTrue(texts(event).containsAll(List.of("Residents' meeting", "Northwind Homes",
				"Annual meeting at the function hall. Agenda: budget and security.")));
		assertEquals("1", DB.getInstance(event).queryDBFor1Item("SELECT read FROM calendar_event WHERE calendareventid = " + open.getIntExtra("calendareventid", 0)));
		controller.pause().resume();
		View row = upcoming.findViewWithTag(1);
		assertEquals(View.GONE, row.findViewById(R.id.leftMarker).getVisibility());
	}

	@Test
	@Config(qualifiers = "h120dp")
	public void moreEventsThanAPageShowTheFirstPageAgainOnReturn() throws Exception {
		// A short screen, whose page holds 3 events, and 4 coming events: the later the event, the higher its id.
		for (int id = 4; id <= 5; id++) {
			CloudServer.state().table("calendar_events").add(new JSONObject().put("calendareventid", id).put("togroupid", 1)
					.put("title", "Yoga class " + id).put("start_in_days", 20 + id));
		}
		GridHomeTest.GridHome home = openHome(GridHomeTest.GridHome.class, "alice@northwind.example", "Alice#2024pass");
		click(home.findViewById(R.id.gridLayout), "Calendar");
		ActivityController<CalendarListActivity> controller = Robolectric.buildActivity(CalendarListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		final View upcoming = controller.get().findViewById(R.id.upcomingcontent);
		waitFor(() -> texts(upcoming).contains("Yoga class 4"));

		// Back on the calendar: still its first page.
		controller.pause().resume();
		assertTrue(texts(upcoming).containsAll(List.of("Residents' meeting", "Yoga class 4", "Load more")));
		assertFalse(texts(upcoming).contains("Yoga class 5"));
	}
}
