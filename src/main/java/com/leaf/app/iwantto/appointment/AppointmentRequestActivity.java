/*
 * Shows appointment requests from the server one at a time and lets the user approve, reschedule,
 * change the tolerance of, or reject them. processIntent reads the "appointmentid" extra and
 * resets the index, then setupPage posts an "action=get" request and keeps the returned
 * "appointment" array. showCurrentAppointment renders the entry at currApptIndex and copies its
 * values into fields that the slider, the date picker then time picker chain, and
 * updateDateAndRangeTv all read and change. respondBack posts the user's answer, and
 * appointmentUpdatedAction then moves to the next pending entry or reloads the single appointment.
 */
package com.leaf.app.iwantto.appointment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.leaf.app.database.DB;
import com.leaf.app.iwantto.LeafIDCardActivity;
import com.leaf.app.iwantto.MyBookingAndAppointmentActivity;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields describe only the entry now on screen and are overwritten each time
 * showCurrentAppointment renders another entry.
 */
public class AppointmentRequestActivity extends LeafActivity {

	/**
	 * Compared with Settings.userid to decide whether the user made the request or received it.
	 */
	private int fromuid, touid;
	/**
	 * Set when the visit time is more than tolerance minutes before now; updateDateAndRangeTv then
	 * stops after writing the date and time.
	 */
	private boolean ispast;
	/**
	 * Visit date and time being shown; the pickers change it in place and the approve button reads
	 * it.
	 */
	private Calendar apptCal;
	private String fromname;
	/**
	 * Snapshot of the clock taken at render time, used by both pickers to reject times already
	 * passed.
	 */
	private int thisYear, thisMonth, thisDay, thisHour, thisMinute;

	private int appointmentid;
	/**
	 * Date chosen in the date picker, kept until the time picker completes the new value.
	 */
	private int mYear, mMonth, mDay;
	/**
	 * When true, approve sends the new date and time; when false it sends timechanged=0.
	 */
	private boolean timechanged = false;
	/**
	 * In this code 0 is treated as pending, -1 as canceled and above 0 as accepted.
	 */
	private int agreed;
	/**
	 * Remembers that the entry was pending when loaded, so a successful answer lowers the pending
	 * count once.
	 */
	private boolean ispendingatfirst = false;

	/**
	 * Replaced by the server's value on each render and by the slider afterwards.
	 */
	private int tolerance = Settings.appointment_tolerance_default;// minutes
	private int toleranceStep = Settings.appointment_tolerance_step;
	private int minTolerance = Settings.appointment_tolerance_min;
	private int maxTolerance = Settings.appointment_tolerance_max;
	/**
	 * Pixel size of 50dp; profile photos use it and status icons use half of it.
	 */
	private int dp50;

	/**
	 * Server's "appointment" array; only the entry at currApptIndex is rendered.
	 */
	private JSONArray apptarr;
	private int currApptIndex = 0;
	/**
	 * Set from the intent extra and decides both the request sent and how appointmentUpdatedAction
	 * moves on.
	 */
	private int check_appointmentid = 0;// 0 when going through pending requests, otherwise the appointment being viewed

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_linearlayout);
		__setSideMenuAndBackBtn(false, true);

		__setupWindowTitle("");
		processIntent();
	}

	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);
		processIntent();
	}

	/**
	 * Runs on create and on every new intent. An "appointmentid" extra of 0 (or no extra) walks
	 * through the pending requests; any other value shows that one appointment. Either starts at
	 * the first entry of what the server returns.
	 */
	private void processIntent() {
		check_appointmentid = getIntent().getIntExtra("appointmentid", 0);
		// Reset so a new intent starts again at the first entry of the new result.
		currApptIndex = 0;
		if (check_appointmentid == 0) {
			__updateWindowTitle(getString(R.string.appointment_request));
			// Cancels the notification posted under this fixed id.
			NotifyManager.cancel(ctx, -1474995297);
		} else {
			__updateWindowTitle(getString(R.string.view_appointment));
			// The id is the hashCode of "appointment" followed by the id, e.g. appointment 42 uses
			// "appointment42".hashCode().
			NotifyManager.cancel(ctx, ("appointment" + check_appointmentid).hashCode());
		}

		__delaySetupPage();
	}

	@Override
	protected void setupPage() {
		// Computed before the request so it is ready when the response renders.
		dp50 = LeafUI.convertDpToPx(ctx, 50);

		LinearLayout mainContent = (LinearLayout) findViewById(R.id.mainContent);
		// Cleared so an entry from an earlier intent is not shown while loading.
		mainContent.removeAllViews();
		String params = "action=get" + "&appointmentid=" + check_appointmentid;
		API.postAsyncWithRetryButton(ctx, "iwantto/appointment-request.php", params, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				// The response can arrive after the activity has gone, so nothing is touched then.
				if (ctx == null)
					return;// network thread might return to late after activity terminated.

				if (ar.ok()) {
					try {
						JSONObject obj = ar.obj;
						// A missing key throws and is caught below, leaving the page empty.
						apptarr = obj.getJSONArray("appointment");

						showCurrentAppointment();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Rebuilds the content area with the entry at currApptIndex alone; if the index is past the
	 * end nothing is added. Every JSON error is caught and printed, which leaves whatever was
	 * added so far.
	 */
	private void showCurrentAppointment() {
		LinearLayout mainContent = (LinearLayout) findViewById(R.id.mainContent);
		mainContent.removeAllViews();

		try {
			if (apptarr.length() > 0) {
				for (int apptidx = 0; apptidx < apptarr.length(); apptidx++) {
					if (currApptIndex == apptidx) {
						View apptView = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_appointment_item, mainContent, false);
						JSONObject obj = apptarr.getJSONObject(apptidx);

						fromuid = obj.getInt("fromuserid");
						touid = obj.getInt("touserid");
						boolean showSliderToEdit = true;
						// The requester cannot change the tolerance or answer the request.
						if (fromuid == Settings.userid)
							showSliderToEdit = false;

						appointmentid = obj.getInt("appointmentid");
						tolerance = obj.getInt("tolerance");// minutes
						agreed = obj.getInt("agreed");

						timechanged = false;
						ispendingatfirst = false;
						// The pending flag is kept apart from agreed because the later steps read
						// only the flag.
						if (agreed == 0)
							ispendingatfirst = true;

						String destname = obj.getString("group_name");
						// The user is the recipient here; the else branch handles the user as
						// requester.
						if (touid == Settings.userid) {
							// I was requested.

							// #2-1 load the requester's profile photo
							MyImageView img = (MyImageView) apptView.findViewById(R.id.img);
							img.setupProfilePhoto(fromuid, dp50);
							apptView.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									UI.showUserOptionsPopup(ctx, fromuid, 0, new UI.UserOptions.Feature[] {UI.UserOptions.Feature.Chat,UI.UserOptions.Feature.Profile,UI.UserOptions.Feature.Call}, true, false);
								}
							});

							// #2-2 show the requester's name
							fromname = DB.getInstance(ctx).queryDBFor1Item("SELECT CASE WHEN contact_name <> '' THEN contact_name ELSE name END as name FROM users WHERE userid = " + fromuid);
							((TextView) apptView.findViewById(R.id.name)).setText(fromname);

							// #2-3 show the requested destination
							((TextView) apptView.findViewById(R.id.want)).setText(Html.fromHtml(String.format(getString(R.string.want_to_visit_at_x), destname)));

							// #2-4 remove the 'How it works?' button
							apptView.findViewById(R.id.howitworks).setVisibility(View.GONE);
						} else {
							// I made this request.

							// #2-1 load guide's profile photo
							MyImageView img = (MyImageView) apptView.findViewById(R.id.img);
							img.setupProfilePhoto(touid, dp50);
							apptView.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									UI.showUserOptionsPopup(ctx, touid, 0, new UI.UserOptions.Feature[] {UI.UserOptions.Feature.Chat,UI.UserOptions.Feature.Profile,UI.UserOptions.Feature.Call}, true, false);
								}
							});

							// #2-2 show the guide's name
							String guidename = DB.getInstance(ctx).queryDBFor1Item("SELECT CASE WHEN contact_name <> '' THEN contact_name ELSE name END as name FROM users WHERE userid = " + touid);
							((TextView) apptView.findViewById(R.id.name)).setText(guidename);

							// #2-3 show the requested destination
							String desttext = String.format(getString(R.string.you_visit_x_at_y), guidename, destname);
							((TextView) apptView.findViewById(R.id.want)).setText(Html.fromHtml(desttext));

							// #2-4 define the 'How it works?' button action
							apptView.findViewById(R.id.leafidcardbtn).setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									F.openActivity(ctx, LeafIDCardActivity.class);
								}
							});
							// The ID card button stays visible only when agreed is exactly 1.
							if (agreed != 1) {
								// hide the 'How it works?' button as no "Leaf ID" is readily available yet.
								apptView.findViewById(R.id.howitworks).setVisibility(View.GONE);
							}
						}

						// #2-5 Show the attached message (if have msg)
						String msg = obj.getString("msg");
						if (msg != null && msg.length() > 0) {
							apptView.findViewById(R.id.msgTV).setVisibility(View.VISIBLE);
							apptView.findViewById(R.id.msg_arrow).setVisibility(View.VISIBLE);
							((TextView) apptView.findViewById(R.id.msgTV)).setText(msg);
							// INVISIBLE keeps the arrow's space in the layout, unlike GONE.
							if (touid != Settings.userid) {
								apptView.findViewById(R.id.msg_arrow).setVisibility(View.INVISIBLE);
							}
						} else {
							apptView.findViewById(R.id.msgTV).setVisibility(View.GONE);
							apptView.findViewById(R.id.msg_arrow).setVisibility(View.GONE);
						}

						// #2-6 Initialize date, time, tolerance at the appropriate position
						Calendar cal2 = Calendar.getInstance();
						long now = cal2.getTime().getTime();
						// Start of the window still counted as not over; with tolerance 60, a
						// visit more than an hour before now is past.
						long validdateend = now - tolerance * 60000;
						thisYear = cal2.get(Calendar.YEAR);
						thisMonth = cal2.get(Calendar.MONTH);
						thisDay = cal2.get(Calendar.DAY_OF_MONTH);
						thisHour = cal2.get(Calendar.HOUR_OF_DAY);
						thisMinute = cal2.get(Calendar.MINUTE);

						apptCal = LeafUtility.convertSqlDateTimeToCalendar(obj.getString("visitdate"));
						ispast = false;
						if (apptCal.getTime().getTime() < validdateend) {
							// this appointment is already over
							ispast = true;

							// #2-7 remove the range statement
							apptView.findViewById(R.id.rangetv).setVisibility(View.GONE);

							// #2-8 modify statement on tolerance text
							((TextView) apptView.findViewById(R.id.tolerancetv)).setText(R.string.appointment_is_over);
							showSliderToEdit = false;

							// In the pending walk an expired request is counted as handled and
							// skipped; the recursive call renders the next entry, so this view is
							// never added.
							if (check_appointmentid == 0) {
								// expired pending request: count it as handled and move on to the next one
								decrementPendingCount();
								appointmentUpdatedAction();
								return;
							}
						}

						String usedtime = obj.getString("usedtime");
						// A non-empty usedtime means the appointment was already checked in, which
						// also stops editing.
						if (usedtime.length() > 0) {
							// this appointment is already checked in
							Date used = LeafUtility.convertSqlDateTimeToDate(usedtime);

							// #2-7 remove the range statement
							apptView.findViewById(R.id.rangetv).setVisibility(View.GONE);

							// #2-8 modify statement on tolerance text
							((TextView) apptView.findViewById(R.id.tolerancetv)).setText(String.format(getString(R.string.used_on_x), LeafUtility.dateformatter_nicedatetime.format(used)));
							showSliderToEdit = false;
						}

						// #2-9 Show appointment status
						if (check_appointmentid > 0) {
							if (agreed > 0) {
								((MyImageView) apptView.findViewById(R.id.status_img)).setupResourcePhoto(R.drawable.icon_tick, dp50 / 2, dp50 / 2);
								((TextView) apptView.findViewById(R.id.statustv)).setText(R.string.appointment_accepted);
							} else if (agreed == -1) {
								((MyImageView) apptView.findViewById(R.id.status_img)).setupResourcePhoto(R.drawable.icon_exit, dp50 / 2, dp50 / 2);
								((TextView) apptView.findViewById(R.id.statustv)).setText(R.string.appointment_canceled);
							} else {
								if (fromuid == Settings.userid) {
									// I requested, so the appointment is pending.
									((MyImageView) apptView.findViewById(R.id.status_img)).setupResourcePhoto(R.drawable.icon_ques, dp50 / 2, dp50 / 2);
									((TextView) apptView.findViewById(R.id.statustv)).setText(R.string.appointment_request_sent);
								} else {
									apptView.findViewById(R.id.status_img).setVisibility(View.GONE);
									apptView.findViewById(R.id.statustv).setVisibility(View.GONE);
								}
							}
						} else {
							apptView.findViewById(R.id.status_img).setVisibility(View.GONE);
							apptView.findViewById(R.id.statustv).setVisibility(View.GONE);
						}

						// #2-10 setup the tolerance slider
						SeekBar seekbar = (SeekBar) apptView.findViewById(R.id.seekbar);
						if (showSliderToEdit) {
							// One slider step per toleranceStep minutes; e.g. min 15, max 120 and
							// step 15 give a max of 7 and an end label of "2h".
							seekbar.setMax((maxTolerance - minTolerance) / toleranceStep);
							// Labels switch to hours only above 60 and on whole hours, so 60 reads
							// "60m" and 120 reads "2h".
							String from = (minTolerance > 60 && minTolerance % 60 == 0) ? (minTolerance / 60) + "h" : minTolerance + "m";
							((TextView) apptView.findViewById(R.id.fromtv)).setText(from);
							int until = (seekbar.getMax() * toleranceStep) + minTolerance;
							String untilstr = (until > 60 && until % 60 == 0) ? (until / 60) + "h" : until + "m";
							((TextView) apptView.findViewById(R.id.untiltv)).setText(untilstr);
							// Integer division floors a tolerance that is off the step grid to the
							// step below it.
							seekbar.setProgress((tolerance - minTolerance) / toleranceStep);
							seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
								@Override
								public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
									LeafUtility.vibrate(ctx, 30);
									// Inverse of the mapping above; with min 15 and step 15,
									// progress 3 gives 60 minutes.
									tolerance = (progress * toleranceStep) + minTolerance;
									updateDateAndRangeTv();
								}

								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {
								}

								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
								}
							});
						} else {
							seekbar.setVisibility(View.GONE);
							apptView.findViewById(R.id.fromtv).setVisibility(View.GONE);
							apptView.findViewById(R.id.untiltv).setVisibility(View.GONE);
						}

						// #2-11 Setup the actions of Change-Date-Time, Approve and Reject button
						if (showSliderToEdit) {
							// setup change date time button
							apptView.findViewById(R.id.changedatetimebtn).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									LeafUI.selectDateDialog(ctx, apptCal, mDateSetListener);
								}
							});

							// setup approve button
							if (check_appointmentid > 0 && agreed > 0) {
								// it is a re-approval
								timechanged = true;
								((Button) apptView.findViewById(R.id.approvebtn)).setText(R.string.update);
							}
							apptView.findViewById(R.id.approvebtn).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									String timechangedParam = "";
									if (timechanged) {
										// newdate as year-month-day, newtime as hour-minute (24 hour format)
										timechangedParam = "&timechanged=1&newdate=" + apptCal.get(Calendar.YEAR) + "-" + (apptCal.get(Calendar.MONTH) + 1) + "-" + apptCal.get(Calendar.DAY_OF_MONTH)
												+ "&newtime=" + apptCal.get(Calendar.HOUR_OF_DAY) + "-" + apptCal.get(Calendar.MINUTE);
									} else {
										timechangedParam = "&timechanged=0";
									}
									respondBack(true, "action=approve" + timechangedParam);
								}
							});

							// setup reject button
							if (agreed >= 0) {
								// can still use it as reject button.
								apptView.findViewById(R.id.rejectbtn).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										LeafUI.showPrompt(ctx, getString(R.string.confirmation), getString(R.string.confirm_cancel_appointment), getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												respondBack(false, "action=reject");
											}
										}, null);
									}
								});
							} else {
								// need to block, cannot cancel again.
								apptView.findViewById(R.id.rejectbtn).setVisibility(View.GONE);
							}
						} else {
							// editing not allowed: hide the date/time and action buttons
							apptView.findViewById(R.id.changedatetimebtn).setVisibility(View.GONE);
							apptView.findViewById(R.id.changedatetimelabel).setVisibility(View.GONE);
							apptView.findViewById(R.id.approvebtn).setVisibility(View.GONE);
							apptView.findViewById(R.id.rejectbtn).setVisibility(View.GONE);
						}

						mainContent.addView(apptView);

						// Must follow addView because updateDateAndRangeTv finds its views through
						// the activity.
						updateDateAndRangeTv();
					}
				}

			} else {
				// no pending appointment request
				__addNoneAtTheMomentTextView(mainContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * In the pending walk, moves to the next entry or shows the empty message after the last; for
	 * a single appointment it reloads it from the server.
	 */
	private void appointmentUpdatedAction() {
		if (check_appointmentid == 0) {
			if (apptarr.length() - 1 > currApptIndex) {
				++currApptIndex;
				showCurrentAppointment();
			} else {
				LinearLayout mainContent = (LinearLayout) findViewById(R.id.mainContent);
				mainContent.removeAllViews();
				__addNoneAtTheMomentTextView(mainContent);
			}
		} else {
			processIntent();
		}
	}

	/**
	 * Sends the id and current tolerance with the action parameters; the slider value is included
	 * for rejects too.
	 */
	private void respondBack(final boolean isApprove, String extraparams) {
		__showLoadingIndicator(false);

		API.postAsync(ctx, "iwantto/appointment-request.php", "appointmentid=" + appointmentid + "&tolerance=" + tolerance + "&" + extraparams, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if (ctx == null)
					return;// network thread might return to late after activity terminated.

				__hideLoadingIndicator();

				if (ar.ok()) {
					if (isApprove) {
						int msg = R.string.appointment_accepted;
						// An update is recognised by the approve button's label, which
						// showCurrentAppointment set for re-approvals.
						if (((Button) findViewById(R.id.approvebtn)).getText().toString().equals(getString(R.string.update))) {
							msg = R.string.appointment_updated;
						}

						LeafUI.showMessageBox(ctx, R.string.success, msg, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								appointmentUpdatedAction();
							}
						});

					} else {
						LeafUI.showMessageBox(ctx, R.string.success, R.string.appointment_canceled, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								appointmentUpdatedAction();
							}
						});
					}

					// reduce pending count
					if (ispendingatfirst)
						decrementPendingCount();

					// Flags on other activities are set so they can reload their lists.
					MyBookingAndAppointmentActivity.needToRefreshList = true;
					PreAppointmentActionActivity.needToRefreshList = true;
				} else {
					ar.toastError(ctx);
				}
			}
		});
	}

	/**
	 * Clamps the count at zero, saves it with DB.saveMySettings, then updates the value in memory.
	 */
	private void decrementPendingCount() {
		int newCount = Settings.pending_appointment_count - 1;
		if (newCount < 0) {
			newCount = 0;
		}
		DB.saveMySettings(ctx, "pending_appointment", "" + newCount);
		Settings.pending_appointment_count = newCount;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Skips the callback when the picker view is not shown.
			if (!view.isShown())
				return;

			// estimate the latest possible end time.
			Calendar cal = Calendar.getInstance();
			// set(year, month, day) keeps the current time of day, and so does the comparison
			// below, so only the day counts: with tolerance 30, yesterday fails and today passes.
			cal.set(year, monthOfYear, dayOfMonth);
			long validdate_end = cal.getTimeInMillis() + tolerance * 60000;
			cal.set(thisYear, thisMonth, thisDay);
			if (validdate_end < cal.getTimeInMillis()) {
				LeafUI.showMessageBox(ctx, R.string.sorry, R.string.passed_date, null);
				return;
			}

			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			timechanged = true;

			apptCal.set(year, monthOfYear, dayOfMonth);
			updateDateAndRangeTv();

			// Chains to the time picker, which reads mYear, mMonth and mDay set just above.
			LeafUI.selectTimeDialog(ctx, apptCal.get(Calendar.HOUR_OF_DAY), apptCal.get(Calendar.MINUTE), timePickerListener);
		}
	};

	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if (!view.isShown())
				return;

			Calendar cal = Calendar.getInstance();
			// Compares to the minute: at 10:00 with tolerance 30, picking 9:20 ends at 9:50 and is
			// rejected, while 9:40 ends at 10:10 and is kept.
			cal.set(mYear, mMonth, mDay, hourOfDay, minute);
			long validtime_end = cal.getTimeInMillis() + tolerance * 60000;
			cal.set(thisYear, thisMonth, thisDay, thisHour, thisMinute);
			if (validtime_end < cal.getTimeInMillis()) {
				LeafUI.showMessageBox(ctx, R.string.sorry, R.string.passed_date, null);
				return;
			}

			timechanged = true;

			// apptCal changes only after the check passes, so a rejected time leaves the earlier
			// date in place.
			apptCal.set(mYear, mMonth, mDay, hourOfDay, minute);

			updateDateAndRangeTv();
		}
	};

	/**
	 * Writes the date and time, then the valid range and tolerance text, from apptCal and
	 * tolerance.
	 */
	private void updateDateAndRangeTv() {
		Date thisDate = apptCal.getTime();
		((TextView) findViewById(R.id.datetv)).setText(LeafUtility.dateformatter_nicedate_withday.format(thisDate));
		((TextView) findViewById(R.id.timetv)).setText(LeafUtility.dateformatter_nicetime.format(thisDate));

		if (ispast)
			return;

		// A request the user sent that is not accepted hides the range and tolerance lines, though
		// their text is still set below.
		if (fromuid == Settings.userid && agreed <= 0) {
			// for pending appointments
			findViewById(R.id.rangetv).setVisibility(View.GONE);
			findViewById(R.id.tolerancetv).setVisibility(View.GONE);
		}

		// "D" is the day of the year, used only to tell whether two instants fall on the same day.
		SimpleDateFormat sdf = new SimpleDateFormat("D");
		long start_millis = (thisDate.getTime()) - (tolerance * 60000);
		Date startdate = new Date(start_millis);
		String start_date_text;
		// With tolerance 120, a visit at 01:00 starts at 23:00 on the day before, so the start
		// shows both date and time.
		if (!sdf.format(startdate).equals(sdf.format(thisDate))) {
			// started day is different from target day,
			start_date_text = LeafUtility.dateformatter_nicedatetime.format(startdate);
		} else {
			// started day is same.
			start_date_text = LeafUtility.dateformatter_nicetime.format(startdate);
		}

		long end_millis = (thisDate.getTime()) + (tolerance * 60000);
		Date enddate = new Date(end_millis);
		String end_date_text;
		if (!sdf.format(enddate).equals(sdf.format(thisDate))) {
			// ended day is different from target day,
			end_date_text = LeafUtility.dateformatter_nicedatetime.format(enddate);
		} else {
			// ended day is same.
			end_date_text = LeafUtility.dateformatter_nicetime.format(enddate);
		}

		if (fromuid != Settings.userid) {
			((TextView) findViewById(R.id.rangetv)).setText(String.format(getString(R.string.x_leaf_id_valid_between_x_to_x), fromname, start_date_text, end_date_text));
		} else {
			// your own appointment request
			((TextView) findViewById(R.id.rangetv)).setText(String.format(getString(R.string.your_leaf_id_valid_between_x_to_x), start_date_text, end_date_text));
		}
		// Hours are used only above 60 and on whole hours: 120 gives "2" hours, while 90 and 60
		// stay in minutes.
		String tolerance_str = (tolerance > 60 && tolerance % 60 == 0) ? String.format(getString(R.string.x_hours), ("" + tolerance / 60)) : String.format(getString(R.string.x_mins), ("" + tolerance));
		((TextView) findViewById(R.id.tolerancetv)).setText(getString(R.string.tolerance) + ": " + tolerance_str);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Stops here when __onBackPressedBehaviors returns false.
		if (!__onBackPressedBehaviors())
			return;

		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
