/*
 * Parses booking records from JSON into flat objects covering the booked item, its time slots,
 * amounts and payment state. As a side effect, parsing keeps each booking's local reminders in
 * step with its data. fromJsonArray feeds each array element to fromJsonObject. That method reads
 * required keys strictly and optional ones with defaults, then schedules or clears a "before"
 * reminder and an "on time" reminder keyed by booking id. The payment countdown methods use paid,
 * is_pay_immediately, unpaid_cancel_date and the offset set during parsing.
 */
package com.leaf.app.obj;

import android.content.Context;

import com.leaf.app.util.F;
import com.leaf.appsdk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityBooking {
    public int id_booking, id_item, id_group, eqp_type, id_guestlist,
            quantity, guest, session_mins;
    public String title, eqp_name, group_name, image_url, eqp_desc,
            currency, currency_code, paid_date, refunded_date,
            unpaid_cancel_date, tax_name;
    public double total_amount, fee_amount, tax_amount, deposit_amount, refund_amount;
    public boolean ongoing, pay_online, is_pay_immediately, paid, refunded, can_invite_guest = true;
    public int payment_countdown_offset_secs = 0;
    /**
     * Parallel lists of start and end time strings in JSON order; only the first start time drives
     * reminders.
     */
    public ArrayList<String> start_time, end_time;

    public String payment_processed_by_text = "", receipt_url = "";

    public int reminder_secs_before = -1; // -1 no reminder.
    public boolean reminder_on_time = false;

    public boolean is_confirmed = true;

    /**
     * Read with optInt, so it is 0 when the key is absent.
     */
    public int show_google_calendar_integration = 0;
    public boolean show_title = true;

    public static FacilityBooking fromJsonObject(Context context, JSONObject jsonObject) {
        // A missing required key, a bad type or any failure in the reminder step is caught below,
        // and the whole booking becomes null.
        try {
            FacilityBooking facilityBooking = new FacilityBooking();

            facilityBooking.eqp_type = jsonObject.getInt("eqptype");
            facilityBooking.title = jsonObject.optString("title");
            facilityBooking.id_booking = jsonObject.getInt("bookingid");
            facilityBooking.start_time = new ArrayList<>();
            JSONArray starttimes = jsonObject.getJSONArray("start_time");
            for (int s = 0; s < starttimes.length(); s++) {
                facilityBooking.start_time.add(starttimes.getString(s));
            }
            facilityBooking.end_time = new ArrayList<>();
            JSONArray endtimes = jsonObject.getJSONArray("end_time");
            for (int s = 0; s < endtimes.length(); s++) {
                facilityBooking.end_time.add(endtimes.getString(s));
            }
            facilityBooking.session_mins = jsonObject.getInt("session_mins");
            facilityBooking.id_item = jsonObject.getInt("itemid");
            facilityBooking.group_name = jsonObject.getString("groupname");
            facilityBooking.id_group = jsonObject.getInt("groupid");
            facilityBooking.eqp_name = jsonObject.getString("eqpname");
            facilityBooking.eqp_desc = jsonObject.getString("eqpdesc");
            facilityBooking.image_url = jsonObject.getString("imageurl");
            facilityBooking.ongoing = jsonObject.getBoolean("now");
            // Each optional key from here on is read with a default equal to its field's initial
            // value, so an absent key leaves that field as declared.
            facilityBooking.can_invite_guest = jsonObject.optBoolean("can_invite_guest", true);
            facilityBooking.guest = jsonObject.getInt("guest");
            facilityBooking.quantity = jsonObject.getInt("quantity");
            facilityBooking.id_guestlist = jsonObject.getInt("glid");
            facilityBooking.currency_code = jsonObject.getString("currency_code");
            facilityBooking.currency = jsonObject.getString("currency");
            facilityBooking.tax_name = jsonObject.getString("tax_name");
            facilityBooking.deposit_amount = jsonObject.getDouble("deposit_amount");
            facilityBooking.fee_amount = jsonObject.getDouble("fee_amount");
            facilityBooking.tax_amount = jsonObject.getDouble("tax_amount");
            facilityBooking.total_amount = jsonObject.getDouble("total_amount");
            facilityBooking.refund_amount = jsonObject.getDouble("refund_amount");
            facilityBooking.pay_online = jsonObject.getBoolean("pay_online");
            facilityBooking.is_pay_immediately = jsonObject.optBoolean("is_pay_immediately");
            facilityBooking.payment_countdown_offset_secs = jsonObject.optInt("payment_countdown_offset_secs", 0);
            facilityBooking.paid = jsonObject.getBoolean("paid");
            facilityBooking.refunded = jsonObject.getBoolean("refunded");
            facilityBooking.paid_date = jsonObject.getString("paid_date");
            facilityBooking.refunded_date = jsonObject.getString("refunded_date");
            facilityBooking.unpaid_cancel_date = jsonObject.getString("unpaid_cancel_date");

            facilityBooking.reminder_secs_before = jsonObject.optInt("reminder_secs_before", -1);
            facilityBooking.reminder_on_time = jsonObject.optBoolean("reminder_on_time");

            facilityBooking.is_confirmed = jsonObject.optBoolean("is_confirmed", true);

            facilityBooking.show_google_calendar_integration = jsonObject.optInt("show_google_calendar_integration");
            facilityBooking.show_title = jsonObject.optBoolean("show_title", true);

            facilityBooking.payment_processed_by_text = jsonObject.optString("payment_processed_by_text");
            facilityBooking.receipt_url = jsonObject.optString("receipt_url");

            // create booking reminder
            if (facilityBooking.start_time.size() > 0) {
                // Only the first start time counts, and a booking with no start times has neither
                // reminder set nor cleared.
                String startTimeStr = facilityBooking.start_time.get(0);

                // is reminder time passed?
                long timeDifference = F.convertSqlDateTimeToDate(startTimeStr).getTime()
                        - Calendar.getInstance().getTime().getTime();

                F.log("facility_booking (" + facilityBooking.id_booking
                        + ") need reminder? diffMs=" + timeDifference);

                // timeDifference is the number of milliseconds until the start, so a start that
                // has already passed makes isStarting false.
                boolean isStarting = timeDifference > 0;
                // Example: a start 2 h away is 7,200,000 ms, and with reminder_secs_before 1800
                // this gives 7,200,000 - 1,800,000 = 5,400,000 > 0, so a reminder is scheduled. A
                // start 20 min away gives a negative value, and the reminder is cleared instead.
                boolean needReminderBefore = timeDifference
                        - (facilityBooking.reminder_secs_before * 1000) > 0;
                // Reminders go only to confirmed bookings that are free or already paid, so an
                // unpaid booking with a charge has both reminders cleared.
                boolean canReminder = (facilityBooking.is_confirmed &&
                        (facilityBooking.total_amount == 0 || facilityBooking.paid));

                // A negative reminder_secs_before, which is what parsing sets when the key is
                // absent, always falls through to the clearing branch.
                if (facilityBooking.reminder_secs_before >= 0 && canReminder && needReminderBefore) {
                    F.log("facility_booking reminder (before) starttime=" + startTimeStr
                            + ". reminder_secs_before=" + facilityBooking.reminder_secs_before);

                    Date startTime = F.convertSqlDateTimeToDate(startTimeStr);
                    // The key depends only on a fixed prefix and the booking id. Every parse of
                    // the same booking yields the same int, so the set and clear branches pass
                    // matching keys.
                    int notificationKey =
                            ("facility_booking_before_" + facilityBooking.id_booking).hashCode();

                    String message = context.getString(R.string.reminder) + ": "
                            + context.getString(R.string.you_booked_facility_x_at_y,
                            facilityBooking.eqp_name,
                            F.dateformatter_nicetime.format(startTime));
                    // The reminder time is reminder_secs_before seconds ahead of the start; for
                    // example, 1800 gives the start minus 30 minutes.
                    long reminderTime = startTime.getTime()
                            - (facilityBooking.reminder_secs_before * 1000);

                    F.setLocalNotificationReminder(context, notificationKey, message,
                            "facility_booking", "" + facilityBooking.id_booking,
                            reminderTime);
                } else {
                    F.log("facility_booking reminder (before) cancel reminder if any");
                    int notificationKey =
                            ("facility_booking_before_" + facilityBooking.id_booking).hashCode();
                    F.clearLocalNotificationReminderById(context, notificationKey);
                }

                // The on-time reminder uses its own key prefix, so it is set or cleared apart from
                // the before reminder, and its time is the start itself.
                if (facilityBooking.reminder_on_time && canReminder && isStarting) {
                    F.log("facility_booking reminder (on time) starttime="
                            + startTimeStr);

                    Date startTime = F.convertSqlDateTimeToDate(startTimeStr);
                    int notificationKey =
                            ("facility_booking_ontime_" + facilityBooking.id_booking).hashCode();
                    String message = context.getString(R.string.you_booked_facility_x_at_y,
                            facilityBooking.eqp_name,
                            F.dateformatter_nicetime.format(startTime))
                            + " (" + context.getString(R.string.now) + ")";
                    long reminderTime = startTime.getTime();

                    F.setLocalNotificationReminder(context, notificationKey, message,
                            "facility_booking", "" + facilityBooking.id_booking,
                            reminderTime);
                } else {
                    F.log("facility_booking reminder (on time) cancel reminder if any");
                    int notificationKey =
                            ("facility_booking_ontime_" + facilityBooking.id_booking).hashCode();
                    F.clearLocalNotificationReminderById(context, notificationKey);
                }
            }

            return facilityBooking;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * A countdown applies only to an unpaid booking with pay-immediately set and a real cancel
     * date; the all-zero date string counts as no cancel date.
     */
    public boolean isPaymentCountdownRequired() {
        if (paid) return false;
        if (unpaid_cancel_date.equals("0000-00-00 00:00:00")) return false;
        if (!is_pay_immediately) return false;
        return true;
    }

    public long getPaymentCountdownRemainingSeconds() {
        // When no countdown applies, Integer.MAX_VALUE widened to long is returned in place of a
        // remaining time.
        if (!isPaymentCountdownRequired()) return Integer.MAX_VALUE;

        Calendar currentCal = Calendar.getInstance();

        long currentSecs = currentCal.getTimeInMillis() / 1000;
        long paymentSecs = (F.convertSqlDateTimeToDate(unpaid_cancel_date)).getTime() / 1000;

        // This is the number of seconds until the cancel date, less the offset. For example, a
        // cancel date 600 s away with an offset of 60 gives 540, and the result goes negative once
        // the deadline minus the offset has passed.
        return paymentSecs - currentSecs - payment_countdown_offset_secs;
    }

    public static ArrayList<FacilityBooking> fromJsonArray(
            Context context, JSONArray facilityBookingsArray) {
        ArrayList<FacilityBooking> returnList = new ArrayList<FacilityBooking>();

        // A null or empty array yields an empty list. Elements that are not objects or fail to
        // parse are skipped, and each parsed booking also updates its reminders.
        if (facilityBookingsArray != null && facilityBookingsArray.length() > 0) {
            for (int i = 0; i < facilityBookingsArray.length(); i++) {
                try {
                    JSONObject jsonObject = facilityBookingsArray.getJSONObject(i);
                    FacilityBooking facilityBooking = fromJsonObject(context, jsonObject);
                    if (facilityBooking != null) {
                        returnList.add(facilityBooking);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return returnList;
    }
}
