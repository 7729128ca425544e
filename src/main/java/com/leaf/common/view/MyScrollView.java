/*
 * Extends ScrollView with callbacks for reaching the bottom, nearly reaching it and coming back to
 * the top, plus a switch that blocks touch scrolling. Every scroll change first goes to an
 * optional listener, then is checked against the content edges. Flags make each edge callback fire
 * once per arrival rather than on every pixel. When enabled, the same pass tells MyImageView and
 * GifMovieView descendants whether they lie in a padded band around the viewport. The scroll
 * helpers post their work to run later on the UI thread instead of inside the caller.
 */
package com.leaf.common.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.leaf.common.LeafUI;

import java.util.ArrayList;

public class MyScrollView extends ScrollView {
	private Runnable almostScrolledBottomRunnable;
	private Runnable scrolledBottomRunnable;
	/**
	 * When false, neither bottom callback runs, whichever one is set.
	 */
	private boolean scrolledBottomRunnableEnabled = true; 
	private Runnable scrolledTopRunnable;
	private boolean scrolledTopRunnableEnabled = true;

	private boolean hideNonVisibleImages = false;

	public void setHideNonVisibleImages(boolean hideNonVisibleImages) {
		this.hideNonVisibleImages = hideNonVisibleImages;
	}

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs on every size change, before the edge checks are replayed.
	 */
	Runnable sizeChangedRunnable;

	public void setSizeChangedListener(Runnable sizeChangedRunnable) {
		this.sizeChangedRunnable = sizeChangedRunnable;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangedRunnable != null)
			sizeChangedRunnable.run();
		// Replays a scroll change with zeros so the edge and visibility checks run again after a
		// resize. The real scroll offset is still read from getScrollY.
		this.onScrollChanged(0, 0, 0, 0);
	}

	/**
	 * When false, touch scrolling is blocked and the edge callbacks are skipped, but image
	 * visibility checks still run.
	 */
	private boolean enableScrolling = true;

	public boolean isEnableScrolling() {
		return enableScrolling;
	}

	public void setEnableScrolling(boolean enableScrolling) {
		this.enableScrolling = enableScrolling;
	}

	public void scrollToTop() {
		scrollToTop(false);
	}

	public void scrollToTop(final boolean forceRefresh) {
		this.post(new Runnable() {
			@Override
			public void run() {
				if (forceRefresh) {
					// nudge the scroll position first so a scroll change is reported, then go back to the top
					MyScrollView.this.scrollTo(0, MyScrollView.this.getScrollY()+2);
					MyScrollView.this.post(new Runnable() {
						@Override
						public void run() {
							MyScrollView.this.scrollTo(0, 0);							
						}
					});
				} else {
					MyScrollView.this.fullScroll(ScrollView.FOCUS_UP);
				}
			}
		});

	}

	public void scrollToView(final View view) {
		this.post(new Runnable() {
			@Override
			public void run() {
				// Scrolls to the view's top relative to its parent, so the position is right only
				// for direct children of the scrolled content.
				MyScrollView.this.smoothScrollTo(0, view.getTop());
			}
		});
	}

	public void scrollToTag(String tag) {
		ArrayList<View> retval = LeafUI.getViewsByTag(this, tag);
		if (retval != null && retval.size() > 0) {
			scrollToView(retval.get(0));
		}
	}


	public void scrollToBottom() {
		this.post(new Runnable() {
			@Override
			public void run() {
				MyScrollView.this.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Visible-range cache: the viewport height, padding and on-screen top are refreshed by
	 * isViewInVisibleRange.
	 */
	int svHeight = 0;
	int loosePx = 0;
	int svTop = -1;
	private ScrollChangeListener scrollChangeListener;


	public void setScrollChangeListener(ScrollChangeListener scrollChangeListener) {
		this.scrollChangeListener = scrollChangeListener;
	}


	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (this.getChildCount() == 0) {
			return;
		}

		// Any exception from the listener is caught and ignored, so the edge and image checks
		// still run.
		try {
			if (scrollChangeListener != null)
				scrollChangeListener.scrollChanged(l, t);
		} catch (Exception e) {
		}

		View view = getChildAt(getChildCount() - 1);
		if (isEnableScrolling()) {
			// Pixels of content still below the viewport. For example, child bottom 3000, height
			// 1000 and scroll 1800 give d = 200.
			int d = view.getBottom() - (getHeight() + getScrollY());
			// The two setters clear each other, so only one of these two blocks is active, and
			// both share the atBottom latch.
			if (scrolledBottomRunnableEnabled && almostScrolledBottomRunnable != null)
			{
				// The runnable fires within 250 px of the end; d = 200 fires it once, and atBottom
				// must reset by scrolling back past 250 before it can fire again.
				if (d <= 250) {
					if (!atBottom) {
						atBottom = true;
						if (almostScrolledBottomRunnable != null) {
							almostScrolledBottomRunnable.run();
						}
					}
				} else {
					atBottom = false;
				}

			}

			if (scrolledBottomRunnableEnabled && scrolledBottomRunnable != null) {
				if (d <= 0) {
					if (!atBottom) {
						atBottom = true;
						if (scrolledBottomRunnable != null) {
							scrolledBottomRunnable.run();
						}
					}
				} else {
					atBottom = false;
				}

			}

			// dontDetectTop starts true, so the top callback fires only after scrolling away from
			// 0 and returning, not on first layout.
			if (getScrollY() == 0) {
				if (!dontDetectTop) {
					if (scrolledTopRunnableEnabled && scrolledTopRunnable != null) {
						scrolledTopRunnable.run();
					}
					dontDetectTop = true;
				}

			} else {
				dontDetectTop = false;
			}

		}

		if (hideNonVisibleImages) {
			// Requires the first child to be a ViewGroup; the cast fails otherwise.
			ViewGroup scrollViewChild = (ViewGroup) getChildAt(0);
			if (scrollViewChild.getChildCount() == 0)
				return;
			ArrayList<View> myImageViews = LeafUI.getViewsByClass(scrollViewChild, MyImageView.class);
			if (myImageViews != null && myImageViews.size() > 0) {
				for (View imageView : myImageViews) {
					MyImageView myImageView = (MyImageView) imageView;
					// Images that cannot regenerate, and hidden ones, keep their current bitmap
					// state.
					if (!myImageView.canRegenerate)
						continue;
					if (imageView.getVisibility() == View.GONE)
						continue;
					if (isViewInVisibleRange(myImageView)) {
						myImageView.regenerate();
					} else {
						myImageView.recycle();
					}
				}
			}

			if (checkGifMovieView) {
				ArrayList<View> gifViews = LeafUI.getViewsByClass(scrollViewChild, GifMovieView.class);
				if (gifViews != null && gifViews.size() > 0) {
					for (View gifView : gifViews) {
						GifMovieView myGifView = (GifMovieView) gifView;
						if (myGifView.movieFile == null)
							continue;
						if (gifView.getVisibility() == View.GONE)
							continue;
						if (isViewInVisibleRange(myGifView)) {
							myGifView.inVisibleRange();
						} else {
							myGifView.notInVisibleRange();
						}
					}
				}
			}

		}
	}

	public boolean atBottom = false;
	boolean dontDetectTop = true;

	/**
	 * The on-screen top is measured on the first call and then reused, so it does not follow later
	 * moves of the whole view.
	 */
	private int getSvTop() {
		if (svTop != -1)
			return svTop;
		int[] l = new int[]{ 0, 0};

		MyScrollView.this.getLocationOnScreen(l);
		svTop = l[1];
		return svTop;

	}

	public boolean isViewInVisibleRange(View view) {
		int[] l = new int[] { 0, 0 };
		view.getLocationOnScreen(l);
		int h = view.getHeight();
		int top = l[1];
		svHeight = MyScrollView.this.getHeight();
		// extra margin above and below the visible area that still counts as visible
		loosePx = (Build.VERSION.SDK_INT >= 11) ? (svHeight / 3 * 2) : (svHeight / 3);
		// Visible when the view's bottom is below the padded top edge and its top is above the
		// padded bottom edge. With svTop 100, height 900 and pad 600, a view is in range if its
		// bottom > -500 and its top < 1600.
		if (h + top > getSvTop() - loosePx && top < getSvTop() + svHeight + loosePx) {
			return true;
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (isEnableScrolling()) {
				return super.onTouchEvent(ev);
			} else {
				// Returning false for ACTION_DOWN means this view does not take the gesture, so
				// its later events do not reach it.
				return isEnableScrolling();
			}

		} else {
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (isEnableScrolling())
			return super.onInterceptTouchEvent(ev);
		else
			return false;
	}

	public void setScrolledBottomRunnableEnabled(boolean scrolledBottomRunnableEnabled) {
		this.scrolledBottomRunnableEnabled = scrolledBottomRunnableEnabled;
	}

	public void setScrolledTopRunnableEnabled(boolean scrolledTopRunnableEnabled) {
		this.scrolledTopRunnableEnabled = scrolledTopRunnableEnabled;
	}


	public void setAlmostScrolledBottomRunnable(Runnable runnable) {
		this.almostScrolledBottomRunnable = runnable;
		this.scrolledBottomRunnable = null;
	}

	public void setScrolledBottomRunnable(Runnable runnable) {
		this.scrolledBottomRunnable = runnable;
		this.almostScrolledBottomRunnable = null;
	}

	public void setScrolledTopRunnable(Runnable runnable) {
		this.scrolledTopRunnable = runnable;
	}

	public interface ScrollChangeListener {
		public void scrollChanged(int x, int y);
	}

	public boolean checkGifMovieView = false;


}
