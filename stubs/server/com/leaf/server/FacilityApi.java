package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Facility booking: the facilities and a day's slots (iwantto/get-facilities), the price and the booking itself, and
 * its cancelling (iwantto/book-facility), the user's bookings (with their appointments and guest lists) by today /
 * future / past or one by id (iwantto/get-booking). Bookings live in the table facility_bookings.
 */
class FacilityApi {

	static final DateTimeFormatter SQL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void register() {
		route("iwantto/get-facilities", true, FacilityApi::getFacilities);
		route("iwantto/book-facility", true, FacilityApi::bookFacility);
		route("iwantto/get-booking", true, FacilityApi::getBooking);
	}

	/** "2024-5-9" as the app sends dates */
	static LocalDate day(String ymd) {
		String[] p = ymd.split("-");
		return LocalDate.of(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
	}

	/** "9-5" as the app sends times */
	static LocalTime time(String hm) {
		String[] p = hm.split("-");
		return LocalTime.of(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()));
	}

	static JSONObject facility(State s, Request r, int itemid) {
		JSONObject f = State.find(s.facilities, "itemid", itemid);
		return f != null && s.isMember(r.userid(), f.optInt("id_group")) ? f : null;
	}

	/** the bookings (not cancelled) of the facility that overlap from..to */
	static List<JSONObject> overlapping(State s, int itemid, LocalDateTime from, LocalDateTime to) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject b : s.table("facility_bookings")) {
			if (b.getInt("itemid") != itemid || b.optBoolean("cancelled")) continue;
			JSONArray starts = b.getJSONArray("start_time"), ends = b.getJSONArray("end_time");
			for (int i = 0; i < starts.length(); i++) {
				if (LocalDateTime.parse(starts.getString(i), SQL).isBefore(to) && LocalDateTime.parse(ends.getString(i), SQL).isAfter(from)) {
					out.add(b);
					break;
				}
			}
		}
		return out;
	}

	/**
	 * Without itemid: the facilities of the user's groups (array). With itemid and date: that day's opening_array
	 * (each slot with its quantity_available), booked_array, is_book_by_slot, session_mins; -2 when the facility has
	 * no opening hours.
	 */
	static JSONObject getFacilities(State s, Request r) throws Exception {
		if (r.param("itemid").length() == 0) {
			JSONArray out = new JSONArray();
			for (JSONObject f : s.facilities) {
				if (s.isMember(r.userid(), f.optInt("id_group"))) out.put(f);
			}
			return status(1).put("array", out);
		}
		JSONObject f = facility(s, r, r.intParam("itemid"));
		if (f == null) return error(-1, "Unknown facility.");
		JSONArray hours = f.optJSONArray("opening_hours");
		if (hours == null || hours.length() == 0) return status(-2);
		LocalDate date = day(r.param("date"));
		JSONArray opening = new JSONArray();
		for (int i = 0; i < hours.length(); i++) {
			JSONObject h = hours.getJSONObject(i);
			LocalDateTime from = date.atTime(LocalTime.parse(h.getString("opening"))), to = date.atTime(LocalTime.parse(h.getString("closing")));
			opening.put(new JSONObject(h.toString()).put("quantity_available", Math.max(0, f.getInt("quantity") - overlapping(s, f.getInt("itemid"), from, to).size())));
		}
		JSONArray booked = new JSONArray();
		for (JSONObject b : overlapping(s, f.getInt("itemid"), date.atStartOfDay(), date.plusDays(1).atStartOfDay())) {
			JSONArray starts = b.getJSONArray("start_time"), ends = b.getJSONArray("end_time");
			for (int i = 0; i < starts.length(); i++) {
				booked.put(new JSONObject().put("userid", b.getInt("userid")).put("byyou", b.getInt("userid") == r.userid())
						.put("start_time", starts.getString(i).substring(11)).put("end_time", ends.getString(i).substring(11)).put("title", b.optString("title")));
			}
		}
		return status(1).put("opening_array", opening).put("booked_array", booked).put("is_book_by_slot", f.optInt("is_book_by_slot"))
				.put("session_mins", f.getInt("session_mins")).put("minute_per_step", 15).put("max_slot_selection", 1);
	}

	static double per(String per, double amount, double hours, int guest, int quantity) {
		if (per.equals("hour")) return amount * hours;
		if (per.equals("headcount")) return amount * guest;
		if (per.equals("quantity")) return amount * quantity;
		return amount;
	}

	/**
	 * delete=<bookingid> cancels the user's booking. Else itemid, date, timestart (and timeend where the session is
	 * not fixed), guest, bookquantity, title: with get_payment_amount=1 the price (fee, deposit, tax, total), without
	 * it the booking (bookingid). Refused: 9 a past time, -2 outside the opening hours; a booking also with 4 the user
	 * has booked this time already, 2 full (eqp_name), 7 more than the quantity left (available_quantity).
	 */
	static JSONObject bookFacility(State s, Request r) throws Exception {
		if (r.param("delete").length() > 0) {
			JSONObject b = State.find(s.table("facility_bookings"), "bookingid", r.intParam("delete"));
			if (b == null || b.getInt("userid") != r.userid()) return error(-1, "Booking not found.");
			b.put("cancelled", true);
			return status(1);
		}
		JSONObject f = facility(s, r, r.intParam("itemid"));
		if (f == null) return error(-1, "Unknown facility.");
		LocalDate date = day(r.param("date"));
		String[] starts = r.param("timestart").split(","), ends = r.param("timeend").length() > 0 ? r.param("timeend").split(",") : null;
		int quantity = Math.max(1, r.intParam("bookquantity")), guest = r.intParam("guest");
		JSONArray startTimes = new JSONArray(), endTimes = new JSONArray();
		double hours = 0;
		for (int i = 0; i < starts.length; i++) {
			LocalDateTime from = date.atTime(time(starts[i]));
			LocalDateTime to = ends != null ? date.atTime(time(ends[i])) : from.plusMinutes(f.getInt("session_mins"));
			if (from.isBefore(LocalDateTime.now())) return status(9);
			boolean open = false;
			JSONArray hoursOpen = f.optJSONArray("opening_hours");
			for (int j = 0; hoursOpen != null && j < hoursOpen.length(); j++) {
				JSONObject h = hoursOpen.getJSONObject(j);
				open |= !from.isBefore(date.atTime(LocalTime.parse(h.getString("opening")))) && !to.isAfter(date.atTime(LocalTime.parse(h.getString("closing"))));
			}
			if (!open || !to.isAfter(from)) return status(-2);
			int taken = 0;
			boolean pricing = r.param("get_payment_amount").equals("1");
			for (JSONObject b : pricing ? new ArrayList<JSONObject>() : overlapping(s, f.getInt("itemid"), from, to)) {
				if (b.getInt("userid") == r.userid()) return status(4);
				taken += b.optInt("quantity", 1);
			}
			if (taken >= f.getInt("quantity")) return status(2).put("eqp_name", f.getString("eqpname"));
			if (taken + quantity > f.getInt("quantity")) return status(7).put("available_quantity", f.getInt("quantity") - taken);
			startTimes.put(from.format(SQL));
			endTimes.put(to.format(SQL));
			hours += java.time.Duration.between(from, to).toMinutes() / 60.0;
		}
		double fee = per(f.getString("fee_per"), f.getDouble("fee"), hours, guest, quantity);
		double deposit = per(f.getString("deposit_per"), f.getDouble("deposit"), hours, guest, quantity);
		double tax = fee * f.optDouble("tax_percentage", 0) / 100;
		if (r.param("get_payment_amount").equals("1")) {
			return status(1).put("payment_amount", fee + deposit + tax).put("fee_amount", fee).put("deposit_amount", deposit).put("tax_amount", tax);
		}
		int id = s.nextId(s.table("facility_bookings"), "bookingid");
		s.table("facility_bookings").add(new JSONObject().put("bookingid", id).put("itemid", f.getInt("itemid")).put("userid", r.userid())
				.put("start_time", startTimes).put("end_time", endTimes).put("guest", guest).put("quantity", quantity).put("title", r.param("title"))
				.put("fee_amount", fee).put("deposit_amount", deposit).put("tax_amount", tax).put("paid", false)
				// a facility paid online cancels its booking unpaid after 15 minutes
				.put("unpaid_cancel_date", f.optBoolean("pay_online") ? LocalDateTime.now().plusMinutes(15).format(SQL) : "0000-00-00 00:00:00"));
		return status(1).put("bookingid", id);
	}

	/** a booking as FacilityBooking reads it */
	static JSONObject bookingJson(State s, JSONObject b) throws Exception {
		JSONObject f = State.find(s.facilities, "itemid", b.getInt("itemid"));
		LocalDateTime now = LocalDateTime.now();
		JSONArray starts = b.getJSONArray("start_time"), ends = b.getJSONArray("end_time");
		boolean ongoing = false;
		for (int i = 0; i < starts.length(); i++) {
			ongoing |= !LocalDateTime.parse(starts.getString(i), SQL).isAfter(now) && LocalDateTime.parse(ends.getString(i), SQL).isAfter(now);
		}
		double total = b.getDouble("fee_amount") + b.getDouble("deposit_amount") + b.getDouble("tax_amount");
		return new JSONObject().put("type", "facility").put("bookingid", b.getInt("bookingid")).put("title", b.optString("title"))
				.put("start_time", starts).put("end_time", ends).put("now", ongoing).put("guest", b.getInt("guest")).put("quantity", b.getInt("quantity"))
				.put("itemid", f.getInt("itemid")).put("eqptype", f.optInt("type")).put("eqpname", f.getString("eqpname")).put("eqpdesc", f.getString("eqpdesc"))
				.put("imageurl", f.optString("imageurl")).put("groupid", f.getInt("id_group")).put("groupname", f.getString("groupname"))
				.put("session_mins", f.getInt("session_mins")).put("glid", b.optInt("glid")).put("currency", f.getString("currency"))
				.put("currency_code", f.optString("currency_code", "MYR")).put("tax_name", f.optString("tax_name"))
				.put("fee_amount", b.getDouble("fee_amount")).put("deposit_amount", b.getDouble("deposit_amount")).put("tax_amount", b.getDouble("tax_amount"))
				.put("total_amount", total).put("refund_amount", 0).put("pay_online", f.optBoolean("pay_online")).put("paid", b.optBoolean("paid"))
				.put("paid_date", b.optString("paid_date")).put("refunded", false).put("refunded_date", "").put("unpaid_cancel_date", b.optString("unpaid_cancel_date", "0000-00-00 00:00:00"))
				.put("reminder_secs_before", f.optInt("reminder_secs_before", -1)).put("reminder_on_time", f.optBoolean("reminder_on_time"));
	}

	/** when the item of the list is, as SQL writes it: a facility booking's first slot, a house appointment's start, else its visit date */
	static String when(JSONObject item) {
		JSONArray starts = item.optJSONArray("start_time");
		return starts != null ? starts.optString(0) : item.optString("visitdate", item.optString("start_time").replace('T', ' '));
	}

	/**
	 * bookingid=<id>: that booking of the user. Else the user's bookings, appointments asked and
	 * agreed, house appointments (of the houses the user owns, not cancelled) and guest lists (own
	 * or invited to), unless facility_booking_only=1, split by the app's date into today, future
	 * and past, soonest first (past: latest first).
	 */
	static JSONObject getBooking(State s, Request r) throws Exception {
		if (r.param("bookingid").length() > 0) {
			JSONObject b = State.find(s.table("facility_bookings"), "bookingid", r.intParam("bookingid"));
			if (b == null || b.getInt("userid") != r.userid() || b.optBoolean("cancelled")) return error(-1, "Booking not found.");
			return bookingJson(s, b).put("status_code", 1);
		}
		int me = r.userid();
		LocalDate today = day(r.param("date"));
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject b : s.table("facility_bookings")) {
			if (b.getInt("userid") == me && !b.optBoolean("cancelled")) mine.add(bookingJson(s, b));
		}
		if (!r.param("facility_booking_only").equals("1")) {
			for (JSONObject a : s.table("appointments")) {
				if (a.getInt("fromuserid") != me && a.getInt("touserid") != me) continue;
				mine.add(new JSONObject().put("type", "appointment").put("appointmentid", a.getInt("appointmentid")).put("fromuserid", a.getInt("fromuserid"))
						.put("touserid", a.getInt("touserid")).put("agreed", a.getInt("agreed")).put("groupname", GuestListApi.groupName(s, a.getInt("groupid")))
						.put("tolerance", a.getInt("tolerance")).put("visitdate", a.getString("visitdate")));
			}
			for (JSONObject a : s.table("sys_appointments")) {
				if (HouseApi.isOwner(State.find(s.houses, "houseid", a.getInt("id_house")), me) && !a.getString("status").equals("cancelled")) {
					mine.add(new JSONObject(a.toString()).put("type", "sys_appointment"));
				}
			}
			for (JSONObject gl : s.table("guestlists")) {
				if (gl.optInt("deleted") == 1 || (gl.getInt("owneruserid") != me && !GuestListApi.isGuest(gl, me))) continue;
				mine.add(new JSONObject().put("type", "guestlist").put("glid", gl.getInt("glid")).put("owneruserid", gl.getInt("owneruserid"))
						.put("is_delivery", gl.optInt("is_delivery")).put("eventname", gl.optString("eventname")).put("groupname", GuestListApi.groupName(s, gl.getInt("groupid")))
						.put("tolerance", gl.getInt("tolerancemins")).put("visitdate", gl.getString("visitdate")));
			}
		}
		mine.sort((a, b) -> when(a).compareTo(when(b)));
		JSONArray todays = new JSONArray(), future = new JSONArray(), past = new JSONArray();
		for (int i = 0; i < mine.size(); i++) {
			LocalDate d = LocalDateTime.parse(when(mine.get(i)), SQL).toLocalDate();
			if (d.isEqual(today)) todays.put(mine.get(i));
			else if (d.isAfter(today)) future.put(mine.get(i));
			LocalDate p = LocalDateTime.parse(when(mine.get(mine.size() - 1 - i)), SQL).toLocalDate();
			if (p.isBefore(today)) past.put(mine.get(mine.size() - 1 - i));
		}
		return status(1).put("today", todays).put("future", future).put("past", past);
	}
}
