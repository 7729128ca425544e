/*
 * A divider-free list that runs a callback when the user scrolls near the end, and manages a
 * LoadingRetryView footer. The footer switches between loading, retry, text and hidden states.
 * Every footer method except prepareFooter does nothing until prepareFooter has created the
 * footer.
 */
package com.leaf.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.leaf.common.R;
import com.leaf.common.uiobject.LoadingRetryView;

public class MyListView extends ListView implements AbsListView.OnScrollListener
{

	private Runnable almostScrolledBottomRunnable;
	private int lastNthItem;

	private Context ctx;
	private LoadingRetryView pbi;

	public MyListView(Context context) {
		super(context);
		ctx = context;
		setDivider(null);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		setDivider(null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		setDivider(null);
	}

	public void setAlmostScrolledBottomRunnable(int lastNthItem, Runnable run)
	{
		this.lastNthItem = lastNthItem;
		// The list listens to its own scrolling only while a runnable is set; passing null removes
		// the listener.
		setOnScrollListener(run==null? null : this);
		almostScrolledBottomRunnable = run;
	}

	public void prepareFooter()
	{
        // The context must be an Activity. The footer view is created once, but each call adds it
        // again.
        if(pbi == null) pbi = new LoadingRetryView((Activity) ctx, null);
		addFooterView(pbi.toView());
		// Starts hidden until a loading, retry or text state is shown.
		pbi.toView().setVisibility(View.GONE);
	}

	public void showLoadingFooter(boolean show)
	{
        if(pbi==null) return;
        if(show) pbi.loading();
        else pbi.hide();
	}

	public void showRetryFooter(Runnable retry_run)
	{
        if(pbi==null) return;
        pbi.retry(false, retry_run);
	}

	public void deleteFooter()
	{
		// Removal is posted to the view's queue; pbi is kept, so the other footer methods still
		// act on the detached view.
		if(pbi!=null)
			post(new Runnable() { public void run() {
        		removeFooterView(pbi.toView());
        	} });
	}

	public void showNoneAtTheMomentFooter(boolean show) {
		showTextFooter(show, ctx.getString(R.string.none_at_the_moment));
	}

	public void showTextFooter(boolean show, String text)
	{
		if(pbi==null) return;
		if(show) pbi.text(text);
		else pbi.hide();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// Fires when the visible range passes totalItemCount - lastNthItem. For example, with 20
		// items, lastNthItem 3 and 5 visible, it fires once firstVisibleItem reaches 12 (12+1+5 =
		// 18 > 17). It runs on every scroll callback that meets the test, so the runnable can run
		// repeatedly.
		if(almostScrolledBottomRunnable != null
				&& totalItemCount > 0
				&& firstVisibleItem+1+visibleItemCount > totalItemCount-lastNthItem)
        			almostScrolledBottomRunnable.run();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
