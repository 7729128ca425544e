package com.leaf.app.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's image view: the library's MyImageView, plus the profile and group photos of the app.
 */
public class MyImageView extends com.leaf.common.view.MyImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
