package com.leaf.server;

import static com.leaf.server.XmppServer.escape;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The cloud's web pages that the app opens in its in-app browser through F.getCloudAppLoginUrl. app-login.php takes
 * the app's userid and sessionid and sends the browser on to "next" on this server, the session kept as a cookie;
 * a wrong one is refused. The pages are the cookie's user's:
 * - community/links.php (the I-want-to web item): the contact directory of each of the user's groups that has one,
 *   as directory.php?groupid=, which the app's webview native action opens as its contact directory.
 * - web/digital-form.php?id=: a digital form's fields ("fields" of the seed's digital_forms); posted, the submission
 *   is stored (digital_form_submissions) and the browser goes on to the submissions.
 * - web/digital-form-submissions.php?id_group=: the user's submissions, of that group (0: all), newest first.
 * - facility-booking-pay.php?bookingid= and management-fee-pay.php?invoice_number= are a BILLING STAND-IN: they show
 *   what is owed, take no payment and leave the booking or the invoice unpaid.
 * Other pages are not served.
 */
class CloudPages {

	static final List<String> PAGES = Arrays.asList("/app-login.php", "/community/links.php", "/web/digital-form.php",
			"/web/digital-form-submissions.php", "/facility-booking-pay.php", "/management-fee-pay.php");

	static void serve(State s, HttpExchange ex, String path, byte[] body) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		if (ex.getRequestURI().getRawQuery() != null) CloudServer.parseForm(q, ex.getRequestURI().getRawQuery());
		int code = 200;
		String html;
		synchronized (s) {
			boolean login = path.equals("/app-login.php");
			Matcher cookie = Pattern.compile("(?:^|;\\s*)sessionid=([^;]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
			Integer userid = s.sessions.get(login ? q.get("sessionid") : cookie.find() ? cookie.group(1) : null);
			if (userid == null || (login && !String.valueOf(userid).equals(q.get("userid")))) {
				code = 403;
				html = page("Not signed in", "<p>Your session has ended. Please log in again in the app.</p>");
			} else if (login) {
				URI next = URI.create(q.get("next"));
				ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + q.get("sessionid") + "; Path=/; HttpOnly");
				html = redirect(ex, next.getRawPath() + (next.getRawQuery() == null ? "" : "?" + next.getRawQuery()));
				code = 302;
			} else if (path.equals("/community/links.php")) {
				html = links(s, userid);
			} else if (path.equals("/web/digital-form.php")) {
				JSONObject form = State.find(s.table("digital_forms"), "id_digital_form", q.get("id"));
				if (form == null || !s.isMember(userid, form.getInt("id_group"))) html = null;
				else if (!ex.getRequestMethod().equals("POST")) html = form(form, "");
				else {
					Map<String, String> posted = new HashMap<String, String>();
					CloudServer.parseForm(posted, new String(body, StandardCharsets.UTF_8));
					String refused = submit(s, userid, form, posted);
					code = refused == null ? 303 : 400;
					html = refused == null ? redirect(ex, "digital-form-submissions.php?app=1&id_group=" + form.getInt("id_group")) : form(form, refused);
				}
			} else if (path.equals("/web/digital-form-submissions.php")) {
				html = submissions(s, userid, q.get("id_group") == null ? 0 : Integer.parseInt(q.get("id_group")));
			} else {
				html = bill(s, s.user(userid), q);
			}
		}
		if (html == null) CloudServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else CloudServer.send(ex, code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ escape(title) + "</title></head>\n<body><h1>" + escape(title) + "</h1>\n" + body + "</body></html>\n";
	}

	/** sends the browser on to location (a path on this server); the answer's body is a link there */
	static String redirect(HttpExchange ex, String location) {
		ex.getResponseHeaders().set("Location", location);
		return "<a href=\"" + escape(location) + "\">Continue</a>\n";
	}

	static String links(State s, int userid) throws Exception {
		StringBuilder out = new StringBuilder();
		for (int gid : s.groupIdsOf(userid)) {
			if (State.find(s.table("contact_directory"), "id_group", gid) == null) continue;
			out.append("<p><a href=\"/directory.php?groupid=").append(gid).append("\">Contact directory: ")
					.append(escape(s.group(gid).getString("gname"))).append("</a></p>\n");
		}
		return page("Community links", out.length() > 0 ? out.toString() : "<p>No links at the moment.</p>\n");
	}

	static String form(JSONObject form, String message) throws Exception {
		StringBuilder out = new StringBuilder("<p>" + escape(form.optString("description")) + "</p>\n" + message);
		out.append("<form method=\"post\" action=\"digital-form.php?id=").append(form.getInt("id_digital_form")).append("\">\n");
		JSONArray fields = form.getJSONArray("fields");
		for (int i = 0; i < fields.length(); i++) {
			JSONObject f = fields.getJSONObject(i);
			out.append("<p><label>").append(escape(f.getString("label"))).append("<br><input name=\"").append(f.getString("name"))
					.append("\" type=\"").append(f.optString("type", "text")).append("\" required></label></p>\n");
		}
		return page(form.getString("name"), out.append("<p><button type=\"submit\">Submit</button></p>\n</form>\n").toString());
	}

	/** stores the posted fields as a pending submission (null); a field left empty is refused, the reason answered */
	static String submit(State s, int userid, JSONObject form, Map<String, String> posted) throws Exception {
		JSONArray values = new JSONArray(), fields = form.getJSONArray("fields");
		for (int i = 0; i < fields.length(); i++) {
			JSONObject f = fields.getJSONObject(i);
			String value = posted.getOrDefault(f.getString("name"), "").trim();
			if (value.length() == 0) return "<p><b>Please fill in " + escape(f.getString("label")) + ".</b></p>\n";
			values.put(new JSONObject().put("label", f.getString("label")).put("value", value));
		}
		List<JSONObject> rows = s.table("digital_form_submissions");
		rows.add(new JSONObject().put("id_submission", s.nextId(rows, "id_submission")).put("id_digital_form", form.getInt("id_digital_form"))
				.put("id_group", form.getInt("id_group")).put("userid", userid).put("date", ChatApi.now())
				.put("status", "pending").put("values", values));
		return null;
	}

	static String submissions(State s, int userid, int gid) throws Exception {
		StringBuilder out = new StringBuilder();
		List<JSONObject> rows = s.table("digital_form_submissions");
		for (int i = rows.size() - 1; i >= 0; i--) {
			JSONObject sub = rows.get(i);
			if (sub.getInt("userid") != userid || (gid > 0 && sub.getInt("id_group") != gid)) continue;
			JSONObject form = State.find(s.table("digital_forms"), "id_digital_form", sub.getInt("id_digital_form"));
			out.append("<h2>").append(escape(form.getString("name"))).append("</h2>\n<p>").append(escape(s.group(sub.getInt("id_group")).getString("gname")))
					.append(", submitted ").append(sub.getString("date")).append(": ").append(sub.getString("status")).append("</p>\n<ul>\n");
			JSONArray values = sub.getJSONArray("values");
			for (int j = 0; j < values.length(); j++) {
				out.append("<li>").append(escape(values.getJSONObject(j).getString("label"))).append(": ")
						.append(escape(values.getJSONObject(j).getString("value"))).append("</li>\n");
			}
			out.append("</ul>\n");
		}
		return page("My submissions", out.length() > 0 ? out.toString() : "<p>No submissions yet.</p>\n");
	}

	/** the billing stand-in: what the user's booking or invoice comes to, and that it stays unpaid */
	static String bill(State s, JSONObject user, Map<String, String> q) throws Exception {
		String what = null, amount = null;
		if (q.containsKey("bookingid")) {
			JSONObject b = State.find(s.table("facility_bookings"), "bookingid", q.get("bookingid"));
			if (b == null || b.getInt("userid") != user.getInt("userid") || b.optBoolean("cancelled")) return null;
			JSONObject j = FacilityApi.bookingJson(s, b);
			what = "Booking " + b.getInt("bookingid") + ", " + j.getString("eqpname");
			amount = String.format("%s %.2f", j.getString("currency"), j.getDouble("total_amount"));
		} else {
			Request r = new Request("resident/management-fee");
			r.params.put("action", "get");
			r.user = user;
			JSONArray pending = ResidentApi.managementFee(s, r).getJSONArray("pending");
			for (int i = 0; i < pending.length(); i++) {
				JSONObject m = pending.getJSONObject(i);
				if (!m.getString("invoice_number").equals(q.get("invoice_number"))) continue;
				what = "Invoice " + m.getString("invoice_number") + ", " + m.getString("invoice_name");
				amount = String.format("%s %.2f", m.getString("currency"), m.getDouble("total"));
			}
			if (what == null) return null;
		}
		return page("Pay online", "<p>" + escape(what) + "</p>\n<p>Amount due: " + escape(amount) + "</p>\n"
				+ "<p>Online payment is not available: no payment is taken here and this stays unpaid.</p>\n");
	}
}
