/*
 * RelativeLayout that runs an optional callback after each size change, so code holding the view
 * can react to resizes without subclassing it.
 */
package com.leaf.app.obj;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutWithResizeListener extends RelativeLayout {

    public RelativeLayoutWithResizeListener(Context context) {
        super(context);
    }

    public RelativeLayoutWithResizeListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutWithResizeListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only one listener is kept: setting another replaces it, and null stops the callbacks. It
     * runs after the superclass onSizeChanged and receives no sizes, so it must read them from the
     * view.
     */
    Runnable sizeChangedRunnable;

    public void setSizeChangedListener(Runnable r) {
        sizeChangedRunnable = r;
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (sizeChangedRunnable != null) {
            sizeChangedRunnable.run();
        }
    }
}
