/*
 * Displays one facility booking and the actions allowed on it. setupPage either parses the JSON
 * passed in the intent or fetches the booking by id. Both paths end in showBooking, which replaces
 * the booking field and redraws the header, sessions, quantity, guests, payment, guest list,
 * calendar and cancel controls. Two public static fields carry results back to the booking list:
 * the id of a booking cancelled here, and the id of one seen turning paid on a reload. onResume
 * links a guest list created elsewhere and refetches an unpaid online booking. A repeating
 * Runnable on the shared handler shows the time left to pay.
 */
package com.leaf.app.iwantto.facility;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import com.leaf.app.iwantto.appointment.GuestListActivity;
import com.leaf.app.obj.FacilityBooking;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One facility booking: from the "json" extra (one get-booking.php item), or loaded by the
 * "bookingid" extra. Shows the slot, quantity, guests and payment, and offers pay, receipt,
 * guest list, calendar and cancel.
 */
public class ViewFacilityBookingActivity extends LeafActivity {
	/** Set when this screen cancels a booking; MyBookingAndAppointmentActivity removes its row and resets it. */
	public static int deletedBookingId = 0;
	/** Set when a booking turns paid here; MyBookingAndAppointmentActivity reloads its lists and resets it. */
	public static int justPaidBookingId = 0;

	/**
	 * Null until the first showBooking; onResume does nothing before then.
	 */
	private FacilityBooking booking;
	/**
	 * The id that load_booking fetches; it comes from the extra and is then overwritten with the
	 * shown booking's id, so later reloads fetch the same booking.
	 */
	private int bookingid = 0;
	/**
	 * Kept so that a running countdown can be removed before a new one starts and when the screen
	 * is destroyed.
	 */
	private Runnable countdownRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_view_facilitybooking);
		__setSideMenuAndBackBtn(false, false, true);
		__setupWindowTitle(R.string.my_booking);
		__delaySetupPage();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Started with REORDER_TO_FRONT from a notification, so another booking may arrive here.
		setIntent(intent);
		setupPage();
	}

	@Override
	protected void setupPage() {
		String json = getIntent().getStringExtra("json");
		// The JSON path shows the booking at once; the id path waits for the server.
		if (json != null) {
			try {
				showBooking(new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
				finish();
			}
		} else {
			bookingid = getIntent().getIntExtra("bookingid", 0);
			load_booking();
		}
	}

	private void load_booking() {
		// Only an ok response is shown; any other result leaves the screen as it was.
		API.postAsyncWithRetryButton(ctx, "iwantto/get-booking.php", "bookingid=" + bookingid, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if (ctx == null) return;
				if (ar.ok()) showBooking(ar.obj);
			}
		});
	}

	private void showBooking(JSONObject o) {
		// Captured before the field is replaced, to detect an unpaid-to-paid change of the same
		// booking. For example, booking 42 is shown unpaid and a reload returns 42 paid, so
		// justPaidBookingId becomes 42. A first load has no previous booking and never sets it.
		final boolean wasUnpaid = booking != null && !booking.paid;
		final int prevBookingId = booking != null ? booking.id_booking : 0;
		booking = FacilityBooking.fromJsonObject(ctx, o);
		if (booking == null) {
			finish();
			return;
		}
		bookingid = booking.id_booking;
		if (wasUnpaid && booking.paid && booking.id_booking == prevBookingId)
			justPaidBookingId = booking.id_booking;

		View bigphoto = findViewById(R.id.facilitybigphoto);
		((MyImageView) bigphoto.findViewById(R.id.img)).setupUrlPhoto_CacheOnly(booking.image_url, R.drawable.icon_facility_booking, "facility");
		((TextView) bigphoto.findViewById(R.id.text)).setText(booking.eqp_name);
		((TextView) bigphoto.findViewById(R.id.text2)).setText(booking.group_name);

		((MyImageView) findViewById(R.id.faceimg)).setupProfilePhoto(Settings.userid);
		__hide(R.id.helpimg);

		if (booking.show_title && booking.title.length() > 0) {
			__show(R.id.titleRL);
			__setText(R.id.titleTV, booking.title);
		} else {
			__hide(R.id.titleRL);
		}

		// One line per booked session.
		String dates = "";
		// start_time and end_time are parallel lists, so session i runs from start_time[i] to
		// end_time[i]; each line shows the full start and only the end time.
		for (int i = 0; i < booking.start_time.size(); i++) {
			Date start = F.convertSqlDateTimeToDate(booking.start_time.get(i));
			Date end = F.convertSqlDateTimeToDate(booking.end_time.get(i));
			if (dates.length() > 0) dates += "\n";
			dates += LeafUtility.dateformatter_nicedatetime_withday.format(start) + " - " + LeafUtility.dateformatter_nicetime.format(end);
		}
		__setText(R.id.datelabel, R.string.date);
		// An unconfirmed booking gets an extra line under its sessions.
		__setText(R.id.dateTV, dates + (booking.is_confirmed ? "" : "\n(" + getString(R.string.unconfirmed) + ")"));
		__setText(R.id.quantitylabel, R.string.quantity);
		__setText(R.id.quantityTV, "" + booking.quantity);
		__setText(R.id.guestlabel, R.string.guests);
		__setText(R.id.guestTV, "" + booking.guest);
		__setText(R.id.descTV, booking.eqp_desc);

		setupPayment();
		setupGuestList();

		// The calendar event runs from the first session's start to the last session's end, so at
		// least one session is required.
		if (booking.show_google_calendar_integration == 1 && booking.start_time.size() > 0) {
			__show(R.id.googleCalendarIntegrationTV);
			__setText(R.id.googleCalendarIntegrationTV, R.string.calendar);
			findViewById(R.id.googleCalendarIntegrationTV).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
					intent.putExtra(CalendarContract.Events.TITLE, booking.eqp_name);
					intent.putExtra(CalendarContract.Events.EVENT_LOCATION, booking.group_name);
					intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, F.convertSqlDateTimeToDate(booking.start_time.get(0)).getTime());
					intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, F.convertSqlDateTimeToDate(booking.end_time.get(booking.end_time.size() - 1)).getTime());
					startActivity(intent);
				}
			});
		} else {
			__hide(R.id.googleCalendarIntegrationTV);
		}

		// A booking can be cancelled until its first session starts.
		boolean upcoming = booking.start_time.size() > 0 && F.convertSqlDateTimeToDate(booking.start_time.get(0)).after(new Date());
		// A refunded booking cannot be cancelled; in that case, or once started, top button 1 is
		// hidden.
		if (upcoming && !booking.refunded) {
			__setupTopTextButton(1, getString(R.string.cancel_booking), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelBooking();
				}
			});
		} else {
			__showTopTextButton(1, false);
		}
	}

	private void setupPayment() {
		// A total of zero or less hides the whole payment block and skips the receipt, the pay
		// button and the countdown.
		if (booking.total_amount <= 0) {
			__hide(R.id.paymentLL);
			return;
		}
		__show(R.id.paymentLL);
		__setText(R.id.paymentlabel, R.string.total_amount_to_pay);

		String s = "";
		// Fee, deposit and tax lines appear only when positive, while the total line always does.
		// For example, fee 100 and tax 6 give two amount lines plus the total.
		if (booking.fee_amount > 0) s += booking.currency + " " + F.formatPrice2DecimalPoint(booking.fee_amount) + "\n";
		if (booking.deposit_amount > 0) s += booking.currency + " " + F.formatPrice2DecimalPoint(booking.deposit_amount) + "\n";
		if (booking.tax_amount > 0) s += booking.tax_name + ": " + booking.currency + " " + F.formatPrice2DecimalPoint(booking.tax_amount) + "\n";
		s += getString(R.string.total) + ": " + booking.currency + " " + F.formatPrice2DecimalPoint(booking.total_amount);
		__setText(R.id.paymentTV, s);
		__setText(R.id.payDescriptionTV, booking.payment_processed_by_text);

		if (booking.paid) {
			__show(R.id.paidtv);
			__setText(R.id.paidtv, getString(R.string.paid_on_x, booking.paid_date));
		} else {
			__hide(R.id.paidtv);
		}
		if (booking.refunded) {
			__show(R.id.refundedtv);
			__setText(R.id.refundedtv, booking.currency + " " + F.formatPrice2DecimalPoint(booking.refund_amount) + " - " + booking.refunded_date);
		} else {
			__hide(R.id.refundedtv);
		}

		if (booking.receipt_url.length() > 0) {
			__show(R.id.receiptbtn);
			__setText(R.id.receiptbtn, R.string.receipt);
			findViewById(R.id.receiptbtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					F.openURLWithInternalBrowser(ctx, booking.receipt_url, true, getString(R.string.receipt));
				}
			});
		} else {
			__hide(R.id.receiptbtn);
		}

		// The pay button and the countdown appear only for an online-payable booking that is still
		// unpaid.
		if (booking.pay_online && !booking.paid) {
			__show(R.id.paybtnRL);
			__setText(R.id.paybtn, R.string.pay_online);
			findViewById(R.id.paybtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the pay page for this booking in the internal browser; on return,
					// onResume refetches the booking to see the outcome.
					String url = F.getCloudAppLoginUrl(ctx, "facility-booking-pay.php?bookingid=" + booking.id_booking);
					F.openURLWithInternalBrowser(ctx, url, true, getString(R.string.pay_online));
				}
			});
			startCountdown();
		} else {
			__hide(R.id.paybtnRL);
			__hide(R.id.payment_countdownTV);
		}
	}

	/**
	 * Counts down to unpaid_cancel_date, when an unpaid booking is cancelled. The server's clock
	 * is ahead of this device's by payment_countdown_offset_secs.
	 */
	private void startCountdown() {
		// With no usable cancel date there is no countdown to show.
		final Date cancelDate = F.convertSqlDateTimeToDate(booking.unpaid_cancel_date);
		if (cancelDate == null) {
			__hide(R.id.payment_countdownTV);
			return;
		}
		__show(R.id.payment_countdownTV);
		// Removing the previous Runnable stops two loops from updating the same text when
		// showBooking runs again.
		if (countdownRunnable != null) handler.removeCallbacks(countdownRunnable);
		countdownRunnable = new Runnable() {
			@Override
			public void run() {
				// For example, a cancel date 300 seconds ahead with an offset of 20 gives 280,
				// shown as 04:40. Minutes do not wrap, so 3600 seconds show as 60:00.
				long secs = (cancelDate.getTime() - System.currentTimeMillis()) / 1000 - booking.payment_countdown_offset_secs;
				// At zero it shows 00:00 and stops rescheduling.
				if (secs < 0) secs = 0;
				__setText(R.id.payment_countdownTV, String.format("%02d:%02d", secs / 60, secs % 60));
				if (secs > 0) handler.postDelayed(this, 1000);
			}
		};
		// The first tick runs now rather than after a second.
		countdownRunnable.run();
	}

	private void setupGuestList() {
		if (!booking.can_invite_guest) {
			__hide(R.id.guestlistLL);
			return;
		}
		__show(R.id.guestlistLL);
		__setText(R.id.guestlistlabel, R.string.guestlist);
		// The label reflects whether a list exists; the listener checks again at click time, so it
		// still behaves correctly after onResume links a new list.
		__setText(R.id.guestlistBtn, booking.id_guestlist > 0 ? R.string.guestlist : R.string.add_guest);
		findViewById(R.id.guestlistBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (booking.id_guestlist > 0) {
					F.openGuestListActivity(ctx, booking.id_guestlist, booking.id_group);
				} else {
					// A new list is tied to this booking: its group, title and time are fixed.
					Intent intent = new Intent(ctx, GuestListActivity.class);
					intent.putExtra("mode", "guest");
					intent.putExtra("facilitybookingid", booking.id_booking);
					intent.putExtra("fixed_groupid", booking.id_group);
					intent.putExtra("fixed_eventtitle", booking.eqp_name);
					// The first session's start becomes the list's fixed time.
					intent.putExtra("fixed_time", booking.start_time.get(0));
					startActivity(intent);
				}
			}
		});
	}

	private void cancelBooking() {
		LeafUI.showPrompt(ctx, getString(R.string.cancel_booking), getString(R.string.confirm_cancel_booking), getString(R.string.cancel_booking), getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int w) {
				__showLoadingIndicator(false);
				// Cancelling is sent as a delete request to the booking endpoint.
				API.postAsync(ctx, "iwantto/book-facility.php", "delete=" + booking.id_booking, new API.APIResponseHandler() {
					@Override
					public void processResponse(API.APIResponse ar) {
						if (ctx == null) return;
						__hideLoadingIndicator();
						if (ar.ok()) {
							deletedBookingId = booking.id_booking;
							// The two local reminders for this booking are cleared by ids taken as
							// the hashCode of these names.
							F.clearLocalNotificationReminderById(ctx, ("facility_booking_before_" + booking.id_booking).hashCode());
							F.clearLocalNotificationReminderById(ctx, ("facility_booking_ontime_" + booking.id_booking).hashCode());
							finish();
						} else {
							LeafUI.showMessageBox(ctx, R.string.sorry, R.string.failedtoconnect, null);
						}
					}
				});
			}
		}, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (booking == null) return;

		// A guest list saved for this booking is now linked to it.
		if (GuestListActivity.createdGuestListId != 0 && booking.id_guestlist == 0) {
			// Only when this booking has no list yet; the static field is reset so that no other
			// screen links the same list.
			booking.id_guestlist = GuestListActivity.createdGuestListId;
			GuestListActivity.createdGuestListId = 0;
			setupGuestList();
		}
		// Back from the payment page: fetch the booking again to see whether it is paid.
		if (resumeCount > 1 && booking.pay_online && !booking.paid) {
			load_booking();
		}
	}

	@Override
	public void onBackPressed() {
		if (!__onBackPressedBehaviors()) return;

		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Stops the countdown from posting to the handler after the screen is gone.
		if (countdownRunnable != null) handler.removeCallbacks(countdownRunnable);
		super.onDestroy();
	}
}
