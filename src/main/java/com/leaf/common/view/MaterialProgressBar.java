package com.leaf.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate round spinner, as given by the theme's default ProgressBar style.
 */
public class MaterialProgressBar extends ProgressBar {

	public MaterialProgressBar(Context context) {
		super(context);
	}

	public MaterialProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaterialProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
