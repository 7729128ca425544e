/*
 * Builds SampleFunctionActivity and checks that its main content shows the labels of every demo
 * section and widget. It then drives the popups: a remark dialog that must reopen with the text
 * just saved, and a confirm dialog whose positive button leads to one reading "Yes Clicked". Three
 * recursive helpers search the view tree. texts and withText are package-visible.
 */
package com.leaf.common.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.leaf.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The library's example builds every form item and widget, and its buttons work. */
@RunWith(RobolectricTestRunner.class)
public class SampleFunctionActivityTest {

	/**
	 * Walks the tree depth-first and collects the text of each TextView whose own visibility is
	 * VISIBLE; a parent's visibility is not checked. Buttons and EditTexts are TextViews, so their
	 * text is included.
	 */
	static ArrayList<String> texts(View v, ArrayList<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/**
	 * Returns the first view in depth-first order whose text equals the given string exactly, or
	 * null if none does.
	 */
	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	private static AlertDialog latestDialog() {
		// Idling first lets a dialog shown by the last click become the latest one; the cast
		// expects an AlertDialog.
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void buildsEveryDemoAndItsButtonsWork() {
		SampleFunctionActivity act = Robolectric.buildActivity(SampleFunctionActivity.class).setup().get();
		View main = act.findViewById(R.id.mainContent);
		ArrayList<String> shown = texts(main, new ArrayList<String>());
		for (String s : new String[]{"form_demo()", "ui_demo()", "date_demo()", "network_demo()", "Name", "default value here",
				"pcs", "Tick To Agree", "Category2", "Vertically Center Text. With left and right icons.", "mini text", "Submit"})
			assertTrue(s + " in " + shown, shown.contains(s));

		// The remark popup opens with the last saved text.
		withText(main, "Edit Remark In Popup").performClick();
		// The remark dialog's input is found as the first EditText in its window.
		AlertDialog remark = latestDialog();
		EditText et = (EditText) findEditText(remark.getWindow().getDecorView());
		et.setText("Gate at 9");
		remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Reopening the popup must show the text saved by the positive button.
		withText(main, "Edit Remark In Popup").performClick();
		assertEquals("Gate at 9", ((EditText) findEditText(latestDialog().getWindow().getDecorView())).getText().toString());

		withText(main, "Show Confirm Popup").performClick();
		// Confirming opens a new dialog, which becomes the latest one.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(withText(latestDialog().getWindow().getDecorView(), "Yes Clicked"));
	}

	/**
	 * The first EditText in depth-first order, or null if none.
	 */
	private static View findEditText(View v) {
		if (v instanceof EditText) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findEditText(((ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}
}
