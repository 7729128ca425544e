/*
 * Wraps an inflated LinearLayout row that shows a title and can open and shut a details area with
 * a height animation and a spinning arrow. Instances come from one of two factories, and both set
 * the title and then reset the row to its collapsed state. The setters then choose the row's mode.
 * setExpandableText and addExpandableChildView install a tap handler that animates whichever of
 * the web view or child list is enabled, while setUnexpandableRightText removes that handler and
 * shows plain right-hand text instead. The expanded flag and currentAngle persist between taps, so
 * each tap reverses the previous one.
 */
package com.leaf.common.uiobject;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.common.R;
import com.leaf.common.view.MyImageView;
import com.leaf.common.view.WrapHeightWebView;

public class ExpandableView {
    /**
     * Root row; every lookup below searches inside it, so the layout must contain the child ids
     * used in this class.
     */
    public LinearLayout view;
    /**
     * Whether the details area is open; it is flipped after each tap and reset only by initUI.
     */
    private boolean expanded = false;
    /**
     * Arrow rotation in degrees, kept between taps so each spin starts where the previous one
     * ended.
     */
    private float currentAngle;

    public static ExpandableView initFromView (Activity ctx, ViewGroup v, String title) {
        ExpandableView ev = new ExpandableView();
        // The cast requires the given group to be a LinearLayout that already holds the expected
        // child ids.
        ev.view = (LinearLayout)v;
        ev.setTitle(title);
        ev.initUI();

        return ev;
    }

    public static ExpandableView insertIntoView (Activity ctx, ViewGroup parent, String title) {
        ExpandableView ev = new ExpandableView();
        // Inflated with attachToRoot false so the layout params come from the parent; the view is
        // added explicitly below once it is set up.
        ev.view = (LinearLayout)LayoutInflater.from(ctx).inflate(R.layout.infl_expandable_view, parent,false);
        ev.setTitle(title);
        ev.initUI();

        parent.addView(ev.view);
        return ev;
    }

    /**
     * Puts the row in its collapsed state: both content panels gone, the arrow's animation
     * cleared, the flag and angle zeroed.
     */
    private void initUI () {
        expanded = false;
        View expandV = view.findViewById(R.id.detailsWebView);
        expandV.setVisibility(View.GONE);
        expandV = view.findViewById(R.id.childLL);
        expandV.setVisibility(View.GONE);
        View arrowV = view.findViewById(R.id.arrowimg);
        arrowV.clearAnimation();
        currentAngle = 0;
    }

    public void setTitle (String t) {
        TextView tv = (TextView)view.findViewById(R.id.labelTV);
        tv.setText(t);
    }

    public void setExpandableText (String txt) {
        view.findViewById(R.id.arrowimg).setVisibility(View.VISIBLE);
        view.findViewById(R.id.toggleRL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                View expandV = view.findViewById(R.id.detailsWebView);
                // addExpandableChildView disables the web view, so a disabled web view means the
                // child list is the panel to animate.
                if (!expandV.isEnabled()) {
                    expandV = view.findViewById(R.id.childLL);
                }

                if (!expanded) {
                    ExpandableView.expandView(expandV);
                }
                else {
                    ExpandableView.collapseView(expandV);
                }
                expanded = !expanded;

                {
                    MyImageView imgv = (MyImageView)view.findViewById(R.id.arrowimg);
                    final float fromAngle = currentAngle;
                    // Each tap turns the arrow a further -180 degrees, for example 0 to -180 and
                    // then -180 to -360, so it always spins the same way.
                    currentAngle -= 180;
                    RotateAnimation rot = new RotateAnimation(fromAngle, currentAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rot.setInterpolator(new LinearInterpolator());

                    rot.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The stored angle already moved when the spin started.
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // Do nothing
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Do nothing
                        }
                    });
                    rot.setRepeatCount(0);
                    rot.setDuration(100);
                    // Keeps the arrow at its end angle after the 100 ms spin; without this it
                    // would snap back to the start angle.
                    rot.setFillAfter(true);

                    imgv.startAnimation(rot);

                }

            }
        });

        // Entering expandable mode hides the right-hand text that setUnexpandableRightText shows.
        view.findViewById(R.id.rightTV).setVisibility(View.GONE);
        view.findViewById(R.id.detailsWebView).setEnabled(true);
        ((WrapHeightWebView)view.findViewById(R.id.detailsWebView)).setHtml(txt);
    }

    public void clearChildViews () {
        LinearLayout childLL = (LinearLayout)view.findViewById(R.id.childLL);
        childLL.removeAllViews();

    }

    public void addExpandableChildView (View v) {
        // Installs the toggle and arrow through the text path with empty HTML, then disables the
        // web view so taps animate childLL instead. Each call re-installs the handler and appends
        // one more child.
        setExpandableText("");
        view.findViewById(R.id.detailsWebView).setVisibility(View.GONE);
        view.findViewById(R.id.detailsWebView).setEnabled(false);
        LinearLayout childLL = (LinearLayout)view.findViewById(R.id.childLL);
        childLL.addView(v);
    }

    public void setUnexpandableRightText (String txt) {
        // With both the listener and clickability removed, taps do nothing and the row stays
        // fixed.
        view.findViewById(R.id.toggleRL).setOnClickListener(null);
        view.findViewById(R.id.toggleRL).setClickable(false);
        view.findViewById(R.id.detailsWebView).setVisibility(View.GONE);
        view.findViewById(R.id.childLL).setVisibility(View.GONE);
        view.findViewById(R.id.arrowimg).setVisibility(View.GONE);
        view.findViewById(R.id.rightTV).setVisibility(View.VISIBLE);
        TextView tv = (TextView)view.findViewById(R.id.rightTV);
        tv.setText(txt);
    }


    public void hideBorderBtm () {
        View v = view.findViewById(R.id.borderbtm);
        v.setVisibility(View.GONE);
    }

    public void removeFromParent () {
        ViewGroup parent = (ViewGroup)view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    public void show () {
        view.setVisibility(View.VISIBLE);

    }

    public void hide () {
        view.setVisibility(View.GONE);
    }

    public static void expandView(final View v) {
        // Measures the natural height before the view is shown, so the animation knows how far to
        // grow.
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // The view is shrunk to 1 px before it becomes visible, so it starts small and grows.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height grows linearly, so a 400 px target at time 0.5 gives 200 px. The final
                // frame returns to WRAP_CONTENT so later content changes can still resize the
                // view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration is one millisecond per dp of height: 300 px at density 2.0 is 150 dp, which
        // gives 150 ms.
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    public static void collapseView (final View v) {

        // Starts from the last measured height and shrinks toward zero.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1) {
                    // The final frame hides the view instead of setting height 0. The small height
                    // left from the previous frame does not matter, because expandView sets the
                    // height to 1 first.
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Same timing as expansion, one millisecond per dp of the starting height.
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

}
