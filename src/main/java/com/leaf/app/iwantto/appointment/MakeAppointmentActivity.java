/*
 * Lets the user ask a friend for a visit by choosing a community, the friend (unless one came in
 * the intent), a date and time, and contact details, then posting the request. setupPage fills the
 * community spinner and a parallel list of group ids from the local database, and prefills name,
 * email and phone from Settings. It also wires the date, time and "now" controls; each of them
 * edits visitTime and then redraws it with showVisitTime. submit checks that a friend is chosen
 * and that the time has not passed, sends the form through API.postAsync, and on success replaces
 * the form with a message.
 */
package com.leaf.app.iwantto.appointment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.leaf.app.database.DB;
import com.leaf.app.obj.DbUser;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Asks a friend ("userid" extra; 0 lets me pick one) to let me visit at a date and time, in one
 * of my communities. The friend answers in AppointmentRequestActivity.
 */
public class MakeAppointmentActivity extends LeafActivity {
	/**
	 * 0 means no friend is chosen yet; it is set from the extra or by the friend picker, and read
	 * by showFriend and submit.
	 */
	private int userid = 0;
	/**
	 * Starts at the moment the screen is built; the pickers change parts of it in place, while
	 * "now" replaces it.
	 */
	private Calendar visitTime = Calendar.getInstance();
	/**
	 * Kept in the same order as the spinner entries, so a spinner position indexes straight into
	 * this list.
	 */
	private ArrayList<Integer> groupIds = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_make_appointment);
		__setSideMenuAndBackBtn(false, false, true);
		__setupWindowTitle(R.string.make_appointment);

		userid = getIntent().getIntExtra("userid", 0);

		__delaySetupPage();
	}

	@Override
	protected void setupPage() {
		__hide(R.id.loadingarea);
		__hide(R.id.preventclick);
		__hide(R.id.successtv);

		// My communities, by name.
		LinkedHashMap<Integer, String> groups = DB.getGroupDataOfField(ctx, "name");
		// groups is a LinkedHashMap, so iteration follows insertion order and names stays aligned
		// with groupIds.
		ArrayList<String> names = new ArrayList<String>();
		for (Integer gid : groups.keySet()) {
			groupIds.add(gid);
			names.add(groups.get(gid));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) findViewById(R.id.groupspinner)).setAdapter(adapter);
		// Preselects the last used group when it is in the list; otherwise indexOf gives -1 and
		// the spinner keeps its first entry.
		int last = groupIds.indexOf(Settings.lastgroupid);
		if (last >= 0) ((Spinner) findViewById(R.id.groupspinner)).setSelection(last);

		((EditText) findViewById(R.id.nameET)).setText(Settings.name);
		((EditText) findViewById(R.id.emailET)).setText(Settings.email);
		((EditText) findViewById(R.id.phoneET)).setText(Settings.phonenumber);

		// With no friend given, a row to pick one.
		LinearLayout friendsLL = (LinearLayout) findViewById(R.id.friendsLL);
		if (userid == 0) {
			TextAndThumbnailView v = new TextAndThumbnailView(ctx, friendsLL);
			v.setCenterText(R.string.visit_a_friend);
			v.getRightImageView().setupResourcePhoto(R.drawable.arrow_right);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UI.selectFromFriends(ctx, new UI.FriendSelected() {
						@Override
						public void onSelected(DbUser user) {
							// The picked friend replaces any earlier choice, and the header row is
							// redrawn.
							userid = user.userid;
							showFriend();
						}

						@Override
						public void onSubmitted(ArrayList<DbUser> friendsSelected) {
						}
					});
				}
			});
			friendsLL.addView(v.toView());
		}
		// Runs in both cases: with a friend from the intent it shows the photo and name, otherwise
		// it clears them.
		showFriend();
		showVisitTime();

		// The listeners read the visitTime field each time they run, so they keep working after
		// "now" swaps in a new Calendar.
		View.OnClickListener pickDate = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LeafUI.selectDateDialog(ctx, visitTime, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker picker, int year, int month, int day) {
						// Only year, month and day change; the hour and minute picked earlier are
						// kept. The month is 0-based, as both DatePicker and Calendar use.
						visitTime.set(year, month, day);
						showVisitTime();
					}
				});
			}
		};
		View.OnClickListener pickTime = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LeafUI.selectTimeDialog(ctx, visitTime.get(Calendar.HOUR_OF_DAY), visitTime.get(Calendar.MINUTE), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker picker, int hour, int minute) {
						// Seconds and milliseconds stay as they were when visitTime was created.
						visitTime.set(Calendar.HOUR_OF_DAY, hour);
						visitTime.set(Calendar.MINUTE, minute);
						showVisitTime();
					}
				});
			}
		};
		findViewById(R.id.datetv).setOnClickListener(pickDate);
		findViewById(R.id.timetv).setOnClickListener(pickTime);
		findViewById(R.id.timeimg).setOnClickListener(pickTime);

		__setText(R.id.nowbtn, R.string.now);
		findViewById(R.id.nowbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				visitTime = Calendar.getInstance();
				showVisitTime();
			}
		});

		__setText(R.id.submitbtn, R.string.submit);
		findViewById(R.id.submitbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});
	}

	private void showFriend() {
		if (userid > 0) {
			__show(R.id.img);
			((MyImageView) findViewById(R.id.img)).setupProfilePhoto(userid);
			__setText(R.id.name, DB.getUserName(ctx, userid));
		} else {
			__hide(R.id.img);
			__setText(R.id.name, "");
		}
	}

	private void showVisitTime() {
		__setText(R.id.datetv, LeafUtility.dateformatter_nicedate_withday.format(visitTime.getTime()));
		__setText(R.id.timetv, LeafUtility.dateformatter_nicetime.format(visitTime.getTime()));
	}

	private void submit() {
		if (userid == 0) {
			LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.visit_a_friend), null);
			return;
		}
		int pos = ((Spinner) findViewById(R.id.groupspinner)).getSelectedItemPosition();
		// With nothing selected, for example when there are no communities, nothing is sent and no
		// message is shown.
		if (pos < 0) return;
		// A minute's grace, so "now" is not already past when submitted.
		if (visitTime.getTimeInMillis() < System.currentTimeMillis() - 60 * 1000) {
			LeafUI.showMessageBox(ctx, R.string.sorry, R.string.passed_date, null);
			return;
		}

		// Not "userid": API.post takes a leading userid for the session's own.
		String params = "touserid=" + userid
				+ "&groupid=" + groupIds.get(pos)
				+ "&name=" + F.urlEncode(((EditText) findViewById(R.id.nameET)).getText().toString().trim())
				+ "&email=" + F.urlEncode(((EditText) findViewById(R.id.emailET)).getText().toString().trim())
				+ "&phonenumber=" + F.urlEncode(((EditText) findViewById(R.id.phoneET)).getText().toString().trim())
				+ "&vehicle=" + F.urlEncode(((EditText) findViewById(R.id.vehicleET)).getText().toString().trim())
				+ "&message=" + F.urlEncode(((EditText) findViewById(R.id.messageET)).getText().toString().trim())
				+ "&datetime=" + F.urlEncode(LeafUtility.dateformatter_sqldatetime.format(visitTime.getTime()));

		// The overlay blocks taps until the response arrives, which keeps a second submit from
		// going out.
		__show(R.id.loadingarea);
		__show(R.id.preventclick);
		API.postAsync(ctx, "iwantto/make-appointment.php", params, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				// Stops here once ctx has been cleared.
				if (ctx == null) return;
				__hide(R.id.loadingarea);
				__hide(R.id.preventclick);
				// On success the form and the "now" row are hidden, so the same request cannot be
				// sent again from this screen.
				if (ar.ok()) {
					__hide(R.id.form);
					__hide(R.id.makenow);
					__show(R.id.successtv);
					__setText(R.id.successtv, R.string.appointment_request_sent);
				} else {
					LeafUI.showMessageBox(ctx, R.string.sorry, R.string.failedtoconnect, null);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (!__onBackPressedBehaviors()) return;

		super.onBackPressed();
	}
}
