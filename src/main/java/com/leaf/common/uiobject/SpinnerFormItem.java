/*
 * Builds a titled form row around a Spinner, either inflating a layout or using a ViewGroup taken
 * from XML, and builds it lazily the first time toView runs. The constructor only stores the
 * title, description, items and preset value. toView binds them once, so setNoMarginBottom and
 * setViewGroupFromXml must be called before the view is first needed. Selection changes set
 * isEdited and are passed on to an optional listener.
 */
package com.leaf.common.uiobject;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.leaf.common.R;
import com.leaf.common.view.MyImageView;

import java.util.Arrays;

public class SpinnerFormItem {
	private Activity ctx;
	private ViewGroup parent, rootView;
	private String title, desc, items[];
	private String defaultvalue;
	private boolean noMarginBtm;
	private AdapterView.OnItemSelectedListener listener;
	protected ViewGroup xmlView;
	/**
	 * Set once the selection moves to a position different from the last one seen; nothing resets
	 * it.
	 */
	public boolean isEdited; // 是否被使用者點過

	public SpinnerFormItem(Activity ctx, ViewGroup parent, String title, String desc, String items[], String value){
		this.ctx = ctx;
		this.parent = parent;
		this.title = title;
		this.desc = desc;
		this.items = items;
		this.defaultvalue = value;
	}

	/**
	 * Builds at once; if the row was already built, the given group is not used.
	 */
	public void setViewGroupFromXml(ViewGroup vg) {
		xmlView = vg;
		toView();
	}

	public SpinnerFormItem show(boolean b) {
		if (rootView == null) toView();
		rootView.setVisibility(b ? View.VISIBLE : View.GONE);
		return this;
	}

	public Spinner getSpinner() {
		if (rootView == null) toView();
		return (Spinner)rootView.findViewById(R.id.spinner);
	}
	public void setEnabled(boolean b) {
		getSpinner().setEnabled(b);
	}

	/**
	 * Has an effect only if called before toView first runs.
	 */
	public SpinnerFormItem setNoMarginBottom() {
		noMarginBtm = true;
		return this;
	}

	public boolean isEdited() {
		return isEdited;
	}

	public MyImageView getRightImageView() {
		if (rootView == null) toView();
		return ((MyImageView)rootView.findViewById(R.id.rightimg));
	}

	public ViewGroup toView() {
		// Cached: later calls return the same view without binding again.
		if (rootView != null) return rootView;

		if (xmlView != null) {
			rootView = xmlView;
		}
		else {
		    // Inflated with attachToRoot false, so the caller must add the returned view to its
		    // parent.
		    LayoutInflater inf = LayoutInflater.from(ctx.getBaseContext());
		    rootView = (ViewGroup)inf.inflate(R.layout.infl_spinner_formitem, parent, false);
		}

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
    	else {
    		rootView.findViewById(R.id.descTV).setVisibility(View.GONE);
    	}

    	setSpinnerItems(items);

    	final Spinner sp = (Spinner)rootView.findViewById(R.id.spinner);

    	sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Captured after setSpinnerItems has applied the preset value, so the callback for
			// that preset position does not mark the item as edited.
			private int lastPos = sp.getSelectedItemPosition();

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int i, long arg3) {
				if (i != lastPos) {
					isEdited = true;
				}
				lastPos = i;
				if (listener != null) listener.onItemSelected(arg0, arg1, i, arg3);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				if (listener != null) listener.onNothingSelected(arg0);
			}
    	});

    	if (noMarginBtm) {
    		rootView.findViewById(R.id.marginbtm).setVisibility(View.GONE);
    	}
	    return rootView;
	}

	public void setSpinnerItems(String ssitem[]) {
		// Reads rootView directly, so it must run after toView has built the view.
		Spinner spinner = (Spinner)rootView.findViewById(R.id.spinner);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_dropdown_item, ssitem);
		spinner.setAdapter(spinnerArrayAdapter);

		// set position if any
		if (this.defaultvalue != null) {
			// Exact string match: with items {"A","B","C"} and value "B", index 1 is selected; a
			// value not in the list keeps the spinner's default selection.
			int valueIndex = Arrays.asList(ssitem).indexOf(defaultvalue);
			if (valueIndex >= 0) {
				spinner.setSelection(valueIndex);
			}
		}
	}

	/**
	 * Can be set at any time, because the inner listener reads this field each time an event
	 * fires.
	 */
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
		this.listener = l;
	}
}
