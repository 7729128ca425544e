package com.leaf.common.uiobject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.leaf.common.R;

/**
 * Shows itself on creation: one text field holding value, Save hands the text to onSave, Cancel
 * just closes.
 */
public class EditTextDialog {
	public interface OnSave {
		void onSave(String s);
	}

	public EditTextDialog(Activity ctx, String title, String value, final OnSave onSave){
		final EditText et = new EditText(ctx);
		et.setText(value);

		new AlertDialog.Builder(ctx)
			.setTitle(title)
			.setView(et)
			.setPositiveButton(R.string.formitem_save, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onSave.onSave(et.getText().toString());
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}
}
