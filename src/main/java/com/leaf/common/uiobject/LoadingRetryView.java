/*
 * Manages one placeholder view that a screen can switch between a spinner, a message and a retry
 * button. toView inflates the view lazily and caches it in v. Every state method checks that the
 * context is still usable, then does its work on the main thread, through the Activity or a
 * main-looper Handler. addToParent replaces any earlier placeholder in the parent, found by tag.
 * remove detaches the view and drops the context and parent, after which the other methods return
 * early.
 */
package com.leaf.common.uiobject;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leaf.common.R;

public class LoadingRetryView {
    private static final String TAG = "LoadingRetryView";

    /**
     * Cleared by remove(); once it is null, every public method does nothing.
     */
    private Context ctx;
    private ViewGroup parent;
    private View v;

    public LoadingRetryView(Context ctx, ViewGroup parent) {
        this.ctx = ctx;
        this.parent = parent;
    }

    /**
     * Inflates once and then returns the same view; the initial state shows the spinner.
     */
    public View toView() {
        if (v != null) return v;
        v = LayoutInflater.from(ctx).inflate(R.layout.infl_loading_retry, parent, false);
        v.findViewById(R.id.loadingRetryBtn).setVisibility(View.GONE);
        v.findViewById(R.id.loadingProgressBar).setVisibility(View.VISIBLE);
        v.findViewById(R.id.loadingTextview).setVisibility(View.GONE);
        // The tag lets addToParent find and replace a placeholder already in the parent.
        v.setTag("LoadingRetryView");
        return v;
    }

    private void runOnUiThread(Runnable r) {
        // Drops the work if the context is gone or the Activity is finishing; this is checked here
        // as well as in each caller.
        if (ctx == null || (ctx instanceof Activity && ((Activity)ctx).isFinishing())) return ;
        if (ctx instanceof Activity) {
            ((Activity)ctx).runOnUiThread(r);
        }
        else {
            // Without an Activity the work is posted to the main thread's queue.
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public void addToParent() {
        // An index of -1 appends the view at the end of the parent.
        addToParent(-1);
    }

    public void addToParent(final int index) {
        if (ctx == null || (ctx instanceof Activity && ((Activity)ctx).isFinishing())) return ;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toView();
                View existsView = null;
                // Removes the first tagged placeholder found, which may be this same view.
                // Re-adding it therefore does not fail because the view already has a parent.
                existsView = parent.findViewWithTag("LoadingRetryView");
                if (existsView != null) parent.removeView(existsView);
                if (index == -1) {
                    parent.addView(v);
                }
                else {
                    parent.addView(v, index);
                }
            }
        });
    }

    public void loading() {
        if (ctx == null || (ctx instanceof Activity && ((Activity)ctx).isFinishing())) return ;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toView();
                v.setVisibility(View.VISIBLE);
                v.findViewById(R.id.loadingRetryBtn).setVisibility(View.GONE);
                v.findViewById(R.id.loadingProgressBar).setVisibility(View.VISIBLE);
                v.findViewById(R.id.loadingTextview).setVisibility(View.GONE);
            }
        });
    }

    public void text(int res) {
        // Only null is checked here; the String overload also checks whether the Activity is
        // finishing.
        if (ctx == null) return ;
        text(ctx.getString(res));
    }

    public void text(final String str) {
        if (ctx == null || (ctx instanceof Activity && ((Activity)ctx).isFinishing())) return ;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toView();
                v.setVisibility(View.VISIBLE);
                v.findViewById(R.id.loadingRetryBtn).setVisibility(View.GONE);
                v.findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);
                TextView tv = (TextView)v.findViewById(R.id.loadingTextview);
                tv.setVisibility(View.VISIBLE);
                tv.setText(str);
            }
        });
    }

    public void hide() {
        if (ctx == null || (ctx instanceof Activity && ((Activity)ctx).isFinishing())) return ;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toView();
                v.setVisibility(View.GONE);
            }
        });
    }

    public void remove() {
        if (ctx == null || (ctx instanceof Activity && ((Activity)ctx).isFinishing())) return ;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // toView runs first so removeView always receives a view, even if none had been
                // inflated yet.
                toView();
                if (parent != null) parent.removeView(v);
                v = null;
                // With ctx cleared, every later call on this object returns early.
                ctx = null;
                parent = null;
            }
        });
    }

    public void retry(final Runnable retryRun) {
        retry(true, retryRun);
    }

    /**
     * When remove is true, a tap detaches the placeholder; when false it only hides it, so it can
     * be shown again.
     */
    public void retry(final boolean remove, final Runnable retryRun) {
        if (ctx == null || (ctx instanceof Activity && ((Activity)ctx).isFinishing())) return ;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toView();
                v.setVisibility(View.VISIBLE);
                v.findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);
                v.findViewById(R.id.loadingTextview).setVisibility(View.GONE);
                v.findViewById(R.id.loadingRetryBtn).setVisibility(View.VISIBLE);
                v.findViewById(R.id.loadingRetryBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Hides or removes the placeholder before running the retry callback, and
                        // the callback may be null.
                        if (remove) remove();
                        else hide();
                        if (retryRun != null) retryRun.run();
                    }
                });
            }
        });
    }
}
