package com.leaf.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that is as tall as its content, for html placed inside a scrolling page. Its own
 * scrolling is never needed.
 */
public class WrapHeightWebView extends WebView {

	public WrapHeightWebView(Context context) {
		super(context);
		init();
	}

	public WrapHeightWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WrapHeightWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Measure again once the page is loaded, so the height follows the loaded content.
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				requestLayout();
			}
		});
	}

	public void setHtml(String html) {
		loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// No height limit is passed on, so the WebView measures to the full height of its content.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}
}
