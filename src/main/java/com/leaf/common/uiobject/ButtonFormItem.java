/*
 * Builds a form row holding one labelled button from a layout, inflating it on the first call to
 * toView or getButton and reusing that same view afterwards.
 */
package com.leaf.common.uiobject;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import com.leaf.common.R;

public class ButtonFormItem {
	private Activity ctx;
	private ViewGroup parent, rootView;
	private String text;

	public ButtonFormItem(Activity ctx, ViewGroup parent, String text){
		this.ctx = ctx;
		this.parent = parent;
		this.text = text;
	}

	public Button getButton() {
		return (Button)toView().findViewById(R.id.button);
	}

	public ViewGroup toView() {
		if (rootView != null) return rootView;

		LayoutInflater inf = LayoutInflater.from(ctx);
		// Passing false leaves adding the row to parent to the caller, while parent still supplies
		// the layout parameters.
		rootView = (ViewGroup)inf.inflate(R.layout.infl_button_formitem, parent, false);
		((Button)rootView.findViewById(R.id.button)).setText(text);
		return rootView;
	}
}
