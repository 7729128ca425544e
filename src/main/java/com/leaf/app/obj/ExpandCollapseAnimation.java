/*
 * Animates a view's layout height between zero and the height its layout params held at
 * construction, expanding when the type is 0 and collapsing otherwise. The constructor captures
 * that end height, and for an expand it zeroes the height and shows the view before the first
 * frame. applyTransformation then rewrites the height on each frame and requests a layout.
 */
package com.leaf.app.obj;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation {
    private View mAnimatedView;
    private int mEndHeight;
    private int mType;

    public ExpandCollapseAnimation(View view, int duration, int type) {
        setDuration(duration);
        mAnimatedView = view;
        mEndHeight = mAnimatedView.getLayoutParams().height;
        mType = type;
        if (mType == 0) {
            mAnimatedView.getLayoutParams().height = 0;
            mAnimatedView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            // Example with a 200 px end height at interpolatedTime 0.25: an expand sets 50, and a
            // collapse sets 200 - 50 = 150.
            if (mType == 0) {
                mAnimatedView.getLayoutParams().height = (int) (mEndHeight * interpolatedTime);
            } else {
                mAnimatedView.getLayoutParams().height =
                        mEndHeight - (int) (mEndHeight * interpolatedTime);
            }
            mAnimatedView.requestLayout();
        } else {
            if (mType == 0) {
                mAnimatedView.getLayoutParams().height = mEndHeight;
                mAnimatedView.requestLayout();
            } else {
                mAnimatedView.getLayoutParams().height = 0;
                mAnimatedView.setVisibility(View.GONE);
                mAnimatedView.requestLayout();
                // The full height is put back after the view is hidden, so a later instance on
                // this view reads it again as its end height.
                mAnimatedView.getLayoutParams().height = mEndHeight;
            }
        }
    }
}
