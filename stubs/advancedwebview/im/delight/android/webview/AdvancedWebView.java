// Stand-in for im.delight.android.webview.AdvancedWebView: a WebView with switches for desktop
// mode and cookies, a load that can skip the cache, and a Listener told when a page starts,
// finishes or fails. The view keeps its own WebViewClient for that and hands the page, error
// and link callbacks on to the client set with setWebViewClient. Downloads go to the view's
// DownloadListener, so onDownloadRequested and onExternalPageRequest are never called here.
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {

	public interface Listener {
		void onPageStarted(String url, Bitmap favicon);

		void onPageFinished(String url);

		void onPageError(int errorCode, String description, String failingUrl);

		void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

		void onExternalPageRequest(String url);
	}

	private Listener listener;
	private WebViewClient client = new WebViewClient();

	public AdvancedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (listener != null) listener.onPageStarted(url, favicon);
				client.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (listener != null) listener.onPageFinished(url);
				client.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				if (listener != null && request.isForMainFrame())
					listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
				client.onReceivedError(view, request, error);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				client.onReceivedSslError(view, handler, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return client.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		this.client = client;
	}

	public void setListener(Activity activity, Listener listener) {
		this.listener = listener;
	}

	/** Desktop mode shows pages as on a computer: a desktop user agent and a wide viewport. */
	public void setDesktopMode(boolean enabled) {
		WebSettings settings = getSettings();
		settings.setUserAgentString(enabled
				? WebSettings.getDefaultUserAgent(getContext()).replace("Mobile", "").replace("Android", "X11; Linux")
				: null);
		settings.setUseWideViewPort(enabled);
		settings.setLoadWithOverviewMode(enabled);
	}

	public void setCookiesEnabled(boolean enabled) {
		CookieManager.getInstance().setAcceptCookie(enabled);
	}

	public void setThirdPartyCookiesEnabled(boolean enabled) {
		CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled);
	}

	public void loadUrl(String url, boolean preventCaching) {
		getSettings().setCacheMode(preventCaching ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
		loadUrl(url);
	}

	/** For the activity's onDestroy: takes the view out of its layout and frees it. */
	public void onDestroy() {
		if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
		destroy();
	}
}
