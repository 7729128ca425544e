/*
 * Tests season passes against the fake cloud server. openList reaches the pass list through
 * Pre-appointment. One test fills in the request form, updates it and deletes it; the other seeds
 * an approved pass, decodes its barcode and asks for an extension. The form is a flat layout of
 * items, each with a titleTV: field finds an item by that title, and pick works its date picker
 * and, if one follows, its time picker. read decodes the barcode image as Code 128, so what is
 * shown can be compared with the member record in season_passes.
 */
package com.leaf.app.iwantto.seasonpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.leaf.app.iwantto.IWantToActivity;
import com.leaf.app.iwantto.IWantToScreens;
import com.leaf.app.iwantto.appointment.PreAppointmentActionActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

/** Season passes: request, edit and delete one; view a held pass's barcode and extend the pass. */
@RunWith(RobolectricTestRunner.class)
public class SeasonPassTest extends IWantToScreens {

	/**
	 * Opens the I-want-to menu, then Pre-appointment, then Season pass.
	 */
	static SeasonPassListActivity openList() throws Exception {
		IWantToActivity menu = openMenu();
		PreAppointmentActionActivity pre = open(menu, "Pre-appointment", PreAppointmentActionActivity.class);
		// Gives the pre-appointment screen time to build its entries before one is tapped.
		runFor(500);
		SeasonPassListActivity list = open(pre, "Season pass", SeasonPassListActivity.class);
		// Once the progress bar is gone, findViewById returns null; the wait needs both that and
		// the heading, so the rows have loaded.
		waitFor(() -> texts(list.findViewById(R.id.mainContent)).contains("My season pass") && list.findViewById(R.id.loadingProgressBar) == null);
		return list;
	}

	@Test
	public void requestsEditsAndDeletesAPass() throws Exception {
		State s = CloudServer.state();
		SeasonPassListActivity list = openList();
		RequestSeasonPassActivity request = open(list, "Request season pass", RequestSeasonPassActivity.class);
		ViewGroup form = request.findViewById(R.id.formLL);
		waitFor(() -> texts(form).contains("Submit for approval"));
		click(form, "Submit for approval");
		// With no field filled in, submitting only raises an alert.
		assertTrue(texts(dialog()).contains("All fields are required."));
		click(dialog(), "OK");

		((EditText) field(form, "Title / Purpose *").findViewById(R.id.edittext)).setText("Car park access");
		// Starts tomorrow at 09:00 and ends 30 days later at 18:00, so both the date and the time
		// pickers are used.
		LocalDateTime start = LocalDateTime.now().plusDays(1).withHour(9).withMinute(0), end = start.plusDays(30).withHour(18);
		pick(field(form, "Validity: Start date *"), start);
		pick(field(form, "Validity: End date *"), end);
		// Adds one holder row, which supplies the name and vehicle fields below.
		click(form, "Add Season pass holder");
		((EditText) form.findViewById(R.id.nameET)).setText("Alice Tan");
		((EditText) form.findViewById(R.id.vehicleNumberET)).setText("WXY 1234");
		click(form, "Submit for approval");
		// After a save the form is built again, with its button now reading Update submission.
		waitFor(() -> texts(form).contains("Update submission"));
		JSONObject pass = s.table("season_passes").get(0);
		assertEquals("Car park access", pass.getString("title"));
		// The start date is stored in ISO form, the same as LocalDate's string.
		assertEquals(start.toLocalDate() + "", pass.getString("start_date"));
		// The 18:00 picked for the end is stored with seconds.
		assertEquals("18:00:00", pass.getString("end_time"));
		assertEquals("WXY 1234", pass.getJSONArray("members").getJSONObject(0).getString("vehicle_number"));
		assertTrue(texts(form).contains("Pending approval"));
		// Saved, the form is built again: it keeps one delete row.
		assertEquals(1, Collections.frequency(texts(form), "Delete Season pass"));

		((EditText) field(form, "Title / Purpose *").findViewById(R.id.edittext)).setText("Car park and pool access");
		click(form, "Update submission");
		waitFor(() -> s.table("season_passes").get(0).getString("title").equals("Car park and pool access"));
		// Lets the form finish being rebuilt after the update before its rows are counted.
		runFor(500);
		assertEquals(1, Collections.frequency(texts(form), "Delete Season pass"));
		// Updating the pass does not add a second copy of the holder.
		assertEquals(1, s.table("season_passes").get(0).getJSONArray("members").length());

		click(form, "Delete Season pass");
		click(dialog(), "Yes");
		// The deletion is confirmed in a dialog, and then the server's table is empty.
		waitFor(() -> texts(dialog()).contains("Deleted"));
		assertEquals(0, s.table("season_passes").size());
	}

	@Test
	public void showsAHeldPassAndExtendsIt() throws Exception {
		State s = CloudServer.state();
		LocalDateTime now = LocalDateTime.now();
		// Seeds an approved pass for user 3 and house 1, valid from yesterday to 60 days ahead,
		// with one holder and no barcode; the barcode the app displays is checked against the one
		// the server later stores on this member.
		s.table("season_passes").add(new JSONObject().put("id_season_pass", 1).put("id_user", 3).put("id_house", 1).put("is_approved", 1)
				.put("title", "Family car").put("type", "resident").put("start_date", now.minusDays(1).toLocalDate() + "").put("start_time", "00:00:00")
				.put("end_date", now.plusDays(60).toLocalDate() + "").put("end_time", "23:59:00").put("status_last_update", "2024-05-01 10:00:00")
				.put("members", new JSONArray().put(new JSONObject().put("id_season_pass_member", 1).put("id_user", 3).put("name", "Alice Tan"))));
		SeasonPassListActivity list = openList();
		View rows = list.findViewById(R.id.mainContent);
		assertTrue(texts(rows).toString(), texts(rows).containsAll(List.of("Family car", "Approved", "Your season pass to A-12-3, Northwind Homes")));

		ViewSeasonPassActivity held = open(list, "Your season pass to A-12-3, Northwind Homes", ViewSeasonPassActivity.class);
		ImageView barcode = held.findViewById(R.id.barcodeimg);
		JSONObject member = s.table("season_passes").get(0).getJSONArray("members").getJSONObject(0);
		// The barcode image is fetched and drawn asynchronously.
		waitFor(() -> barcode.getDrawable() != null);
		assertEquals(member.getString("barcode"), read(barcode));
		// Once it expires, a new barcode is fetched and shown.
		String first = member.getString("barcode");
		// Runs 61 seconds of app time, after which the shown barcode counts as expired.
		runFor(61000);
		// Waits for all three together: a new barcode on the server, the image shown again, and
		// the image decoding to that new value.
		waitFor(() -> !member.getString("barcode").equals(first) && barcode.getVisibility() == View.VISIBLE && read(barcode).equals(member.getString("barcode")));

		// Tapping the held pass's title opens the request form in extension mode.
		RequestSeasonPassActivity pass = open(list, "Family car", RequestSeasonPassActivity.class);
		ViewGroup form = pass.findViewById(R.id.formLL);
		waitFor(() -> texts(form).contains("Submit request"));
		pick(field(form, "Extend validity until *"), now.plusDays(120));
		((EditText) field(form, "Reason for extension *").findViewById(R.id.edittext)).setText("Lease renewed");
		click(form, "Submit request");
		// The extension date is stored in ISO form, 120 days from now.
		waitFor(() -> s.table("season_passes").get(0).optString("extend_end_date").equals(now.plusDays(120).toLocalDate() + ""));
		assertEquals("Lease renewed", s.table("season_passes").get(0).getString("extend_reason"));
	}

	/** the form item whose title is title */
	static View field(ViewGroup form, String title) {
		// Only direct children of the form are searched, and the first item whose title matches is
		// returned.
		for (int i = 0; i < form.getChildCount(); i++) {
			TextView t = form.getChildAt(i).findViewById(R.id.titleTV);
			if (t != null && t.getText().toString().equals(title)) return form.getChildAt(i);
		}
		// Fails with the form's texts in the message, which shows which titles were there.
		throw new AssertionError("no field " + title + " in " + texts(form));
	}

	/** picks when in a date form item's date (and time) pickers */
	static void pick(View field, LocalDateTime when) {
		// The item's date text opens a DatePickerDialog; months are zero-based, so getMonthValue
		// is reduced by one.
		field.findViewById(R.id.dateTV).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(when.getYear(), when.getMonthValue() - 1, when.getDayOfMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runFor(100);
		// A time picker follows only for items that carry a time; for date-only items the latest
		// dialog is still the date picker, and the time step is skipped.
		Dialog next = ShadowDialog.getLatestDialog();
		if (next instanceof TimePickerDialog) {
			((TimePickerDialog) next).updateTime(when.getHour(), when.getMinute());
			((TimePickerDialog) next).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Lets the item take in the picked value before the caller goes on.
		runFor(100);
	}

	static String read(ImageView image) throws Exception {
		// Assumes a BitmapDrawable and reads its pixels row by row as ARGB ints, with a stride of
		// one row's width.
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// ZXing turns the pixels into luminance, binarizes them with a global histogram and reads
		// one Code 128 row; it throws if no barcode is found.
		return new Code128Reader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
	}
}
