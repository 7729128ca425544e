package com.leaf.common.uiobject;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.leaf.common.LeafUtility;
import com.leaf.common.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A date field, or a date and time field when withTime is true. Tapping it opens the date picker,
 * then the time picker. The value is read and written as sql text ("yyyy-MM-dd" or
 * "yyyy-MM-dd HH:mm:ss"); an empty value has no date.
 */
public class DateFormItem {
	public interface OnDateChangeListener {
		void OnDateChanged(Date newDate);
	}

	private Activity ctx;
	private ViewGroup parent, rootView;
	private String title, desc;
	private Date date;
	private boolean withTime;
	private boolean noMarginBtm;
	private OnDateChangeListener listener;
	public boolean isEdited; // set when the user picks a date; callers may reset it

	public DateFormItem(Activity ctx, ViewGroup parent, String title, String desc, String value){
		this(ctx, parent, title, desc, value, false);
	}

	public DateFormItem(Activity ctx, ViewGroup parent, String title, String desc, String value, boolean withTime){
		this.ctx = ctx;
		this.parent = parent;
		this.title = title;
		this.desc = desc;
		this.withTime = withTime;
		setValue(value);
	}

	// null when no date is set
	public Date getDate() {
		return date;
	}

	public void setDate(Date d) {
		date = d;
		if (rootView != null) showDate();
	}

	public String getValue() {
		if (date == null) return "";
		return withTime ? LeafUtility.dateformatter_sqldatetime.format(date) : LeafUtility.dateformatter_sqldate.format(date);
	}

	// Takes "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null, "" or the zero date "0000-00-00" clears the date.
	public void setValue(String value) {
		Date d = null;
		if (value != null && value.length() > 0 && !value.startsWith("0000-00-00")) {
			d = LeafUtility.convertSqlDateTimeToDate(value);
			if (d == null) d = LeafUtility.convertStringToDate(value, "yyyy-MM-dd");
		}
		setDate(d);
	}

	public void setOnDateChangeListener(OnDateChangeListener l) {
		listener = l;
	}

	public void setEnabled(boolean b) {
		toView().findViewById(R.id.dateTV).setEnabled(b);
	}

	public DateFormItem setNoMarginBottom() {
		noMarginBtm = true;
		return this;
	}

	public boolean isEdited() {
		return isEdited;
	}

	// Opens the pickers at the current date, or at now when there is none.
	public void promptDate() {
		final Calendar cal = Calendar.getInstance();
		if (date != null) cal.setTime(date);

		new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				if (!withTime) {
					cal.set(year, month, day, 0, 0, 0);
					datePicked(cal.getTime());
					return;
				}
				cal.set(year, month, day);
				new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						cal.set(Calendar.HOUR_OF_DAY, hour);
						cal.set(Calendar.MINUTE, minute);
						cal.set(Calendar.SECOND, 0);
						datePicked(cal.getTime());
					}
				}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(ctx)).show();
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void datePicked(Date d) {
		setDate(d);
		isEdited = true;
		if (listener != null) listener.OnDateChanged(d);
	}

	public ViewGroup toView() {
		// The view is built once. setNoMarginBottom only takes effect before the first build.
		if (rootView != null) return rootView;

		LayoutInflater inf = LayoutInflater.from(ctx);
		rootView = (ViewGroup)inf.inflate(R.layout.infl_date_formitem, parent, false);

		if (title != null && title.length() > 0) {
			((TextView)rootView.findViewById(R.id.titleTV)).setText(title);
		}
		else {
			rootView.findViewById(R.id.titleTV).setVisibility(View.GONE);
		}

		if (desc != null && desc.length() > 0) {
			rootView.findViewById(R.id.descTV).setVisibility(View.VISIBLE);
			((TextView)rootView.findViewById(R.id.descTV)).setText(desc);
		}

		showDate();
		rootView.findViewById(R.id.dateTV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptDate();
			}
		});

		if (noMarginBtm) {
			rootView.findViewById(R.id.marginbtm).setVisibility(View.GONE);
		}
		return rootView;
	}

	private void showDate() {
		// An empty text shows the layout's "Select date" hint.
		TextView dateTV = (TextView)rootView.findViewById(R.id.dateTV);
		if (date == null) {
			dateTV.setText("");
		}
		else {
			dateTV.setText(withTime ? LeafUtility.dateformatter_nicedatetime.format(date) : LeafUtility.dateformatter_nicedate.format(date));
		}
	}
}
