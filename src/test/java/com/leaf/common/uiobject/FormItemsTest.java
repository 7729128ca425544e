/*
 * Tests two form items directly, with SampleFunctionActivity used only as their context. For
 * EditTextFormItem, the initial value does not count as an edit, and the label becomes the hint.
 * For DateFormItem, values are read and cleared with and without time. A date then a time are
 * picked through the dialogs. The item counts as edited only once the time is set, and the
 * listener receives the date the item holds.
 */
package com.leaf.common.uiobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.leaf.common.R;
import com.leaf.common.sample.SampleFunctionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

/** The rules of the form items: what counts as edited, and how dates are read and written. */
@RunWith(RobolectricTestRunner.class)
public class FormItemsTest {

	@Test
	public void editTextCountsOnlyChangesAfterItsFirstValue() {
		SampleFunctionActivity act = Robolectric.buildActivity(SampleFunctionActivity.class).setup().get();
		// "Ann" is the starting value; the item only counts as edited once the text differs from
		// it.
		EditTextFormItem item = new EditTextFormItem(act, new LinearLayout(act), "Name", null, "Ann").setNoMarginBottom();
		item.toView();
		assertFalse(item.isEdited());
		assertEquals("Name", item.getEditText().getHint().toString());
		item.getEditText().setText("Anna");
		assertTrue(item.isEdited());
		assertEquals("Anna", item.getValue());
	}

	@Test
	public void dateItemReadsWritesAndPicks() {
		SampleFunctionActivity act = Robolectric.buildActivity(SampleFunctionActivity.class).setup().get();
		// With the final true, values carry a time, as in "yyyy-MM-dd HH:mm:ss"; without it, only
		// the date.
		DateFormItem withTime = new DateFormItem(act, null, "Booking", null, "2000-02-05 09:30:00", true);
		assertEquals("2000-02-05 09:30:00", withTime.getValue());
		DateFormItem day = new DateFormItem(act, null, "Birthday", null, "2000-02-05");
		assertEquals("2000-02-05", day.getValue());
		// Setting an empty string clears the date, and the value reads back as "".
		day.setValue("");
		assertNull(day.getDate());
		assertEquals("", day.getValue());

		final Date[] picked = {null};
		withTime.setOnDateChangeListener(new DateFormItem.OnDateChangeListener() {
			public void OnDateChanged(Date d) {
				picked[0] = d;
			}
		});
		// Tapping the date text opens the date picker.
		withTime.toView().findViewById(R.id.dateTV).performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so this picks 2024-01-31.
		dp.updateDate(2024, 0, 31);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming the date alone leaves the item unedited; the time picker follows as the
		// latest dialog.
		assertFalse(withTime.isEdited());
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(18, 5);
		tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(withTime.isEdited());
		// The picked day and 18:05 combine, with seconds set to 00.
		assertEquals("2024-01-31 18:05:00", withTime.getValue());
		assertEquals(picked[0], withTime.getDate());
	}
}
