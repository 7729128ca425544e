package com.leaf.server;

import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Calendar events of the user's groups ("calendar_events" of the seed). A seed row gives its day
 * as "start_in_days" from the server's start (negative: past), so upcoming stays upcoming.
 */
class CalendarApi {

	static void register() {
		route("calendarevent/get-calendar-event-and-chat", true, CalendarApi::getEvents);
	}

	static String day(State s, int days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(s.startEpoch * 1000);
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** one event as API.refreshCalendarEventAsyncResponseHandler reads it */
	static JSONObject event(State s, JSONObject e) throws Exception {
		String start = e.has("start_in_days") ? day(s, e.getInt("start_in_days")) : e.getString("start_date");
		return new JSONObject().put("calendareventid", e.getInt("calendareventid")).put("togroupid", e.getInt("togroupid"))
				.put("title", e.getString("title")).put("content", e.optString("content")).put("images_filename", e.optString("images_filename"))
				.put("date", e.optString("date", day(s, 0) + " 09:00:00")).put("start_date", start).put("end_date", e.optString("end_date"))
				.put("start_time", e.optString("start_time")).put("end_time", e.optString("end_time"))
				.put("chat_enabled", e.optInt("chat_enabled")).put("notification_enabled", e.optInt("notification_enabled", 1));
	}

	/** per group (lasteventid: JSON object by group id) the events after the app's last one */
	static JSONObject getEvents(State s, Request r) throws Exception {
		JSONObject last = new JSONObject(r.param("lasteventid").length() > 0 ? r.param("lasteventid") : "{}");
		JSONArray events = new JSONArray();
		for (JSONObject e : s.table("calendar_events")) {
			String gid = "" + e.getInt("togroupid");
			if (last.has(gid) && s.isMember(r.userid(), e.getInt("togroupid")) && e.getInt("calendareventid") > last.getInt(gid)) {
				events.put(event(s, e));
			}
		}
		return status(1).put("events", events).put("deleted", new JSONArray()).put("chats", new JSONArray());
	}
}
