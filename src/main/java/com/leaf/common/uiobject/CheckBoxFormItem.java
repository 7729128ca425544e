package com.leaf.common.uiobject;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leaf.common.R;

public class CheckBoxFormItem {
	private Activity ctx;
	private ViewGroup parent;
	private RelativeLayout rootView;
	private String title, desc;
	private boolean checked;
	private CompoundButton.OnCheckedChangeListener listener;
	// Only a tap on the box itself toggles it, so the title and description can take their own
	// clicks. By default a tap anywhere on the item toggles the box.
	public boolean clickCheckBoxToToggle;
	// Shown as a settings row like TextAndThumbnailView (no gap below). false gives the spacing
	// of the other form items.
	public boolean isTextThumbnailViewStyle = true;

	public CheckBoxFormItem(Activity ctx, ViewGroup parent, String title, String desc, boolean checked, CompoundButton.OnCheckedChangeListener listener){
		this.ctx = ctx;
		this.parent = parent;
		this.title = title;
		this.desc = desc;
		this.checked = checked;
		this.listener = listener;
	}

	public CheckBox getCheckBox() {
		return (CheckBox)toView().findViewById(R.id.checkbox);
	}

	public RelativeLayout toView() {
		// The view is built once. clickCheckBoxToToggle and isTextThumbnailViewStyle only take
		// effect before the first build through toView or getCheckBox.
		if (rootView != null) return rootView;

		LayoutInflater inf = LayoutInflater.from(ctx);
		rootView = (RelativeLayout)inf.inflate(R.layout.infl_checkbox_formitem, parent, false);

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

		// The first state is set before the listener, so building the item does not call it.
		final CheckBox cb = (CheckBox)rootView.findViewById(R.id.checkbox);
		cb.setChecked(checked);
		cb.setOnCheckedChangeListener(listener);

		if (!clickCheckBoxToToggle) {
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cb.isEnabled()) cb.toggle();
				}
			});
		}

		if (isTextThumbnailViewStyle) {
			rootView.findViewById(R.id.marginbtm).setVisibility(View.GONE);
			int p = (int)(10 * ctx.getResources().getDisplayMetrics().density);
			rootView.setPadding(rootView.getPaddingLeft(), p, rootView.getPaddingRight(), p);
		}
		return rootView;
	}
}
