/*
 * Hosts an AdvancedWebView that opens the URL given in the launching intent. onCreate sets the
 * layout and title, binds the webview and defers the rest to setupPage. setupPage reads the
 * extras, adds the top buttons, installs a listener that toggles the progress bar and runs the
 * injected script after each load, then loads the URL or closes the screen if there is none. The
 * lifecycle callbacks forward resume, pause and destroy to the webview, and back walks the page
 * history before leaving.
 */
package com.leaf.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.F;
import com.leaf.app.util.WebViewUtils;
import com.leaf.appsdk.R;

import im.delight.android.webview.AdvancedWebView;

/**
 * The in-app browser. Extras: "theurl" the page to open, "title" the window title,
 * "no_action_bar_button" hides the open-outside button, "no_action_bar_quit_button" hides the
 * close button, "inject_js_onload" is run on every page once it has loaded.
 */
public class WebBrowserActivity extends LeafActivity {
	protected AdvancedWebView webview;
	private String theurl, injectJsOnload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);
		__setSideMenuAndBackBtn(false, false, true);

		String title = getIntent().getStringExtra("title");
		// A missing title becomes an empty string rather than null.
		__setupWindowTitle(title == null ? "" : title);

		webview = (AdvancedWebView) findViewById(R.id.webview);

		__delaySetupPage();
	}

	@Override
	protected void setupPage() {
		theurl = getIntent().getStringExtra("theurl");
		injectJsOnload = getIntent().getStringExtra("inject_js_onload");

		// The quit button closes the page at once; the back button first walks back the page history.
		if (!getIntent().getBooleanExtra("no_action_bar_quit_button", false)) {
			__setupTopImageButton(1, R.drawable.icon_cross2, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		if (!getIntent().getBooleanExtra("no_action_bar_button", false)) {
			__setupTopImageButton(2, R.drawable.icon_share, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the page currently shown, falling back to the starting URL while the
					// webview reports no URL yet.
					F.openExternalURL(ctx, webview.getUrl() != null ? webview.getUrl() : theurl);
				}
			});
		}

		// Settings and the listener are in place before loadUrl, so the first page already uses
		// them.
		WebViewUtils.initializeWebviewWithStandardSettings(ctx, webview);
		webview.setListener(this, new AdvancedWebView.Listener() {
			@Override
			public void onPageStarted(String url, Bitmap favicon) {
				findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(String url) {
				findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
				// This runs after every finished page, not only the first; loading a "javascript:"
				// URL evaluates the script in the current page.
				if (injectJsOnload != null && injectJsOnload.length() > 0)
					webview.loadUrl("javascript:" + injectJsOnload);
			}

			@Override
			public void onPageError(int errorCode, String description, String failingUrl) {
				findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
			}

			@Override
			public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
			}

			@Override
			public void onExternalPageRequest(String url) {
			}
		});

		// Checked only after the buttons and listener are wired; an empty or missing URL closes
		// the screen instead of loading nothing.
		if (theurl == null || theurl.length() == 0) {
			finish();
			return;
		}
		webview.loadUrl(theurl);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webview != null) webview.onResume();
	}

	@Override
	public void onPause() {
		if (webview != null) webview.onPause();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// When __onBackPressedBehaviors returns false, the press ends here.
		if (!__onBackPressedBehaviors()) return;

		// Back goes one page back while the webview has history; only from the first page does it
		// close the screen.
		if (webview != null && webview.canGoBack()) {
			webview.goBack();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		if (webview != null) webview.onDestroy();
		super.onDestroy();
	}
}
