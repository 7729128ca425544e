package com.leaf.common.uiobject;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.leaf.common.R;
import com.leaf.common.view.MyImageView;

public class EditTextFormItem {
	private Activity ctx;
	private ViewGroup parent, rootView;
	private String title, desc, value, rightText;
	private boolean noMarginBtm;
	private int inputType; // 0 keeps the layout's plain text input
	protected ViewGroup xmlView;
	public boolean disableHint; // the title is not repeated as the hint of the empty field
	public boolean isEdited; // set on any change after the first value; callers may reset it

	public EditTextFormItem(Activity ctx, ViewGroup parent, String title, String desc, String value){
		this.ctx = ctx;
		this.parent = parent;
		this.title = title;
		this.desc = desc;
		this.value = value;
	}

	public void setViewGroupFromXml(ViewGroup vg) {
		xmlView = vg;
		toView();
	}

	public EditText getEditText() {
		if (rootView == null) toView();
		return (EditText)rootView.findViewById(R.id.edittext);
	}

	public String getValue() {
		return getEditText().getText().toString();
	}

	public void setValue(String v) {
		getEditText().setText(v);
	}

	public void setEnabled(boolean b) {
		getEditText().setEnabled(b);
	}

	public EditTextFormItem setNoMarginBottom() {
		noMarginBtm = true;
		return this;
	}

	public boolean isEdited() {
		return isEdited;
	}

	// The input type, description and right text are kept and applied when the view is built, so
	// they may be set before setViewGroupFromXml (GuestActivity does so).
	public EditTextFormItem setPhoneInput() {
		return setInputType(InputType.TYPE_CLASS_PHONE);
	}

	public EditTextFormItem setPasswordInput() {
		return setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public EditTextFormItem setEmailInput() {
		return setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}

	public EditTextFormItem setIntegerInput() {
		return setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	public EditTextFormItem setDecimalInput() {
		return setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	private EditTextFormItem setInputType(int type) {
		inputType = type;
		if (rootView != null) getEditText().setInputType(inputType);
		return this;
	}

	public void setDesc(String desc) {
		this.desc = desc;
		if (rootView != null) showDesc();
	}

	// Unit label on the right of the field, e.g. "pcs".
	public void setRightText(String s) {
		rightText = s;
		if (rootView != null) showRightText();
	}

	// resId 0 hides the image.
	public void showCustomRightImage(int resId, View.OnClickListener l) {
		if (rootView == null) toView();
		MyImageView img = (MyImageView)rootView.findViewById(R.id.rightimg);
		if (resId == 0) {
			img.setVisibility(View.GONE);
			return;
		}
		img.setVisibility(View.VISIBLE);
		img.setupResourcePhoto(resId);
		img.setOnClickListener(l);
	}

	// The text can no longer be typed into and is shown without the field background.
	public void readonly() {
		EditText et = getEditText();
		et.setKeyListener(null);
		et.setFocusable(false);
		et.setBackgroundColor(Color.TRANSPARENT);
	}

	public void makeMultipleLine(int minLines, int maxLines) {
		EditText et = getEditText();
		et.setSingleLine(false);
		et.setMinLines(minLines);
		et.setMaxLines(maxLines);
		et.setGravity(Gravity.TOP | Gravity.LEFT);
	}

	public void focus() {
		EditText et = getEditText();
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
	}

	public ViewGroup toView() {
		// The view is built once. setNoMarginBottom, disableHint and setViewGroupFromXml only take
		// effect if they come before the first build through toView or any method that needs the
		// EditText.
		if (rootView != null) return rootView;

		if (xmlView != null) {
			rootView = xmlView;
		}
		else {
			LayoutInflater inf = LayoutInflater.from(ctx);
			rootView = (ViewGroup)inf.inflate(R.layout.infl_edittext_formitem, parent, false);
		}

		if (title != null && title.length() > 0) {
			((TextView)rootView.findViewById(R.id.titleTV)).setText(title);
		}
		else {
			rootView.findViewById(R.id.titleTV).setVisibility(View.GONE);
		}
		showDesc();
		showRightText();

		EditText et = (EditText)rootView.findViewById(R.id.edittext);
		if (inputType != 0) et.setInputType(inputType);
		if (!disableHint && title != null) et.setHint(title);
		et.setText(value);

		// Added after the first value, so any later change, by the user or by setValue, counts.
		et.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override public void afterTextChanged(Editable s) {
				isEdited = true;
			}
		});

		if (noMarginBtm) {
			rootView.findViewById(R.id.marginbtm).setVisibility(View.GONE);
		}
		return rootView;
	}

	private void showDesc() {
		// Visibility is set both ways, because a view supplied from XML may start in either state.
		TextView descTV = (TextView)rootView.findViewById(R.id.descTV);
		if (desc != null && desc.length() > 0) {
			descTV.setVisibility(View.VISIBLE);
			descTV.setText(desc);
		}
		else {
			descTV.setVisibility(View.GONE);
		}
	}

	private void showRightText() {
		TextView rightTV = (TextView)rootView.findViewById(R.id.rightTV);
		if (rightText != null && rightText.length() > 0) {
			rightTV.setVisibility(View.VISIBLE);
			rightTV.setText(rightText);
		}
		else {
			rightTV.setVisibility(View.GONE);
		}
	}
}
