// Stand-in for com.guna.libmultispinner.MultiSelectionSpinner, in the form this project uses
// (listener calls carry the spinner, plus the just-(de)selected index). A spinner that shows the
// chosen items joined by ", "; a tap opens a multi-choice dialog. Each tick or untick is reported
// at once (justSelectedIndex / justDeselectedIndex); the whole selection (selectedIndices,
// selectedStrings) is reported when the dialog closes and when setSelection sets it.
package com.guna.libmultispinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

	public interface OnMultipleItemsSelectedListener {
		void selectedIndices(MultiSelectionSpinner spinner, List<Integer> indices);

		void selectedStrings(MultiSelectionSpinner spinner, List<String> strings);

		void justSelectedIndex(MultiSelectionSpinner spinner, int index);

		void justDeselectedIndex(MultiSelectionSpinner spinner, int index);
	}

	private final ArrayAdapter<String> displayAdapter;
	private String[] items = new String[0];
	private boolean[] selection = new boolean[0];
	private OnMultipleItemsSelectedListener listener;
	private AlertDialog dialog;

	public MultiSelectionSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		displayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		super.setAdapter(displayAdapter);
	}

	public void setItems(List<String> items) {
		this.items = items.toArray(new String[0]);
		selection = new boolean[this.items.length];
		refreshDisplay();
	}

	public void setListener(OnMultipleItemsSelectedListener listener) {
		this.listener = listener;
	}

	/** Selects only the item at index. */
	@Override
	public void setSelection(int index) {
		for (int i = 0; i < selection.length; i++) modifyCheckBoxAt(i, i == index);
		refreshDisplay();
		reportSelection();
	}

	public List<Integer> getSelectedIndices() {
		List<Integer> indices = new ArrayList<Integer>();
		for (int i = 0; i < selection.length; i++) {
			if (selection[i]) indices.add(i);
		}
		return indices;
	}

	/** Ticks or unticks one item, in the open dialog too, without reporting it. */
	public void modifyCheckBoxAt(int index, boolean checked) {
		selection[index] = checked;
		if (dialog != null) dialog.getListView().setItemChecked(index, checked);
	}

	public void dismissDialog() {
		if (dialog != null) dialog.dismiss();
	}

	@Override
	public boolean performClick() {
		dialog = new AlertDialog.Builder(getContext())
				.setMultiChoiceItems(items, selection, this)
				.setPositiveButton(android.R.string.ok, null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				dialog = null;
				refreshDisplay();
				reportSelection();
			}
		});
		dialog.show();
		return true;
	}

	@Override
	public void onClick(DialogInterface d, int which, boolean isChecked) {
		selection[which] = isChecked;
		if (listener == null) return;
		if (isChecked) listener.justSelectedIndex(this, which);
		else listener.justDeselectedIndex(this, which);
	}

	private void refreshDisplay() {
		List<String> strings = getSelectedStrings();
		displayAdapter.clear();
		displayAdapter.add(TextUtils.join(", ", strings));
		super.setSelection(0);
	}

	private List<String> getSelectedStrings() {
		List<String> strings = new ArrayList<String>();
		for (int i = 0; i < selection.length; i++) {
			if (selection[i]) strings.add(items[i]);
		}
		return strings;
	}

	private void reportSelection() {
		if (listener == null) return;
		listener.selectedIndices(this, getSelectedIndices());
		listener.selectedStrings(this, getSelectedStrings());
	}
}
