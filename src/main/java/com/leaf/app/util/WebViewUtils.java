/*
 * Configures an AdvancedWebView for the app's pages and routes navigations, popup windows, SSL
 * errors, camera permission requests, downloads and page script calls into native actions. Each
 * navigation goes to an optional caller delegate first, then translateUrlToAction(), which opens
 * non-web schemes, runs actions encoded in query parameters, or matches the configured
 * native-action list. Popup windows are resolved to a URL and sent through the same routine,
 * falling back to the internal browser. The host checks limit the SSL override to the app's cloud
 * hosts. A JavaScript bridge lets page scripts resize the view, show toasts and alerts, and pass
 * action keys back to the hosting screen.
 */
package com.leaf.app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.WebviewNativeAction;
import com.leaf.appsdk.R;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewUtils {

    /**
     * Same setup with no navigation delegate and no script page-action callback, so only
     * translateUrlToAction() decides navigations and nativePageAction() calls are ignored.
     */
    public static void initializeWebviewWithStandardSettings(final LeafActivity ctx, AdvancedWebView webview) {
        initializeWebviewWithStandardSettings(ctx, webview, null, null);
    }

    /**
     * Must run before the first load so the clients, download listener and script bridge are in
     * place. ctx is kept by every callback and must be the activity hosting the view, since window
     * close, download and some console messages finish it.
     */
    public static void initializeWebviewWithStandardSettings(final LeafActivity ctx, final AdvancedWebView webview, final MyShouldOverrideUrlLoading shouldOverrideUrlLoading, JsCallNativePageAction jsCallNativePageAction)
    {
        // Cookies are switched on both globally and on this view, first- and third-party, so
        // sessions set by embedded cloud pages persist.
        CookieManager.getInstance().setAcceptCookie(true);

        webview.setDesktopMode(false);

        webview.setThirdPartyCookiesEnabled(true);
        webview.setCookiesEnabled(true);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadsImagesAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // An empty setting keeps the WebView's default user agent. Placeholders are filled in from
        // the OS release, e.g. release "10.0" turns "[OSVERSION]" into "10.0" and
        // "[OSVERSION_UNDERSCORE]" into "10_0"; replacing "[OSVERSION]" first leaves the longer
        // placeholder intact because its text differs after "OSVERSION".
        if (com.leaf.app.util.Settings.webview_user_agent.length() > 0) {
            String ua = com.leaf.app.util.Settings.webview_user_agent
                    .replace("[OSVERSION]", android.os.Build.VERSION.RELEASE)
                    .replace("[OSVERSION_UNDERSCORE]", Build.VERSION.RELEASE.replace(".", "_"));
            webview.getSettings().setUserAgentString(ua);
        }
        // DOM storage, database and app cache are enabled so page scripts can keep client-side
        // state between loads.
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setAppCacheEnabled(true);

        webview.getSettings().setGeolocationEnabled(true);

        webview.getSettings().setUseWideViewPort(false);

        // Multiple-window support together with automatic script windows is what makes
        // target=_blank links and window.open() reach onCreateWindow() below instead of loading in
        // place.
        webview.getSettings().setSupportMultipleWindows(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webview.getSettings().setSaveFormData(false);

        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        if (F.apiAtLeast(21))
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        if (F.apiAtLeast(16))
            webview.getSettings().setAllowFileAccessFromFileURLs(true);

        if (F.apiAtLeast(16))
            webview.getSettings().setAllowUniversalAccessFromFileURLs(true);

        if (F.apiAtLeast(11)) {
            webview.getSettings().setAllowContentAccess(true);
        }

        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setBuiltInZoomControls(false);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                F.log("WebViewClient: shouldOverrideUrlLoading= " + url);

                // The caller's delegate wins over built-in routing; it receives the outer
                // AdvancedWebView rather than the view argument.
                if(shouldOverrideUrlLoading!=null && shouldOverrideUrlLoading.shouldOverrideUrlLoading(webview, url))
                {
                    F.log("WebViewClient: handled by custom delegate");
                    return true;
                }

                // Casting the context assumes the view was created with a LeafActivity; any other
                // context throws here.
                boolean actionBeTaken = translateUrlToAction((LeafActivity) view.getContext(), url);
                if(actionBeTaken)
                {
                    F.log("WebViewClient: handled by translateUrlToAction()");
                    return true;
                }

                F.log("WebViewClient: not handled");
                // False lets the WebView load the URL itself.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                F.log("onReceivedError= " + error);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                String message = "SSL Certificate error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        F.log("SslError : " + message);

                        // only the app's own cloud domains may proceed despite an untrusted authority
                        if(error.getUrl() != null && isLeafHost(ctx, error.getUrl())) {
                            handler.proceed();
                        }
                        break;

                    case SslError.SSL_EXPIRED :
                        message = "The certificate has expired." ;
                        F.log("SslError : " + message);
                        break;
                    case SslError.SSL_IDMISMATCH :
                        message = "The certificate Hostname mismatch.";
                        F.log(message);
                        break;
                    case SslError.SSL_NOTYETVALID :
                        message = "The certificate is not yet valid.";
                        F.log(message);
                        break;
                }

                super.onReceivedSslError(view, handler, error);
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                F.log("onCreateWindow()");

                WebView.HitTestResult hitTestResult = view.getHitTestResult();

                String url = null;

                // For a link wrapping an image, getExtra() gives the image source, so the link
                // target is read via requestFocusNodeHref() from the "url" entry of the message
                // data.
                if (hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    Message hrefMessage = view.getHandler().obtainMessage();
                    view.requestFocusNodeHref(hrefMessage);
                    url = hrefMessage.getData().getString("url");
                    F.log("onCreateWindow() SRC_IMAGE_ANCHOR_TYPE. detect url=" + url);
                } else {
                    url = hitTestResult.getExtra();
                }

                // A second try for hit types whose extra is empty, e.g. a window opened by script
                // with no tapped element.
                if (url == null) {
                    F.log("onCreateWindow() url null");
                    Message hrefMessage = view.getHandler().obtainMessage();
                    view.requestFocusNodeHref(hrefMessage);
                    url = hrefMessage.getData().getString("url");

                    F.log("onCreateWindow() requestFocusNodeHref() url=" + url);
                }

                // With a URL in hand no new window is created: resultMsg is never sent, the URL is
                // routed natively or opened in the internal browser, and true tells the WebView
                // the request was handled.
                if(url != null) {

                    F.log("onCreateWindow() 1st try url="+url);

                    LeafActivity activity = (LeafActivity) view.getContext();
                    boolean success = false;
                    success = translateUrlToAction(activity, url);
                    if(!success) {
                        F.openURLWithInternalBrowser(activity, url, true, null);
                    }
                    return true;
                } else {

                    // no URL known yet: catch it from the first load of a temporary WebView
                    F.log("onCreateWindow() try other way...");
                    WebView newWebView = new WebView(ctx);
                    newWebView.setWebViewClient(new WebViewClient() {

                        // Only the first real navigation of the temporary view is routed; later
                        // redirects or loads are swallowed by this flag.
                        boolean done=false;

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            String newUrl = request.getUrl().toString();

                            if(done)
                                return true;

                            // about:blank is the usual first load of a script-opened window, so it
                            // is ignored and the flag stays unset.
                            if(newUrl!=null && newUrl.equals("about:blank"))
                                return true;

                            // An empty URL does not set the flag, yet still goes through routing
                            // below.
                            if(newUrl!=null && newUrl.length() > 0) {
                                done=true;
                            }

                            F.log("onCreateWindow() try other way. new webview url=" + newUrl);

                            LeafActivity activity = (LeafActivity) view.getContext();
                            boolean success = false;
                            success = translateUrlToAction(activity, newUrl);
                            if(!success) {
                                F.openURLWithInternalBrowser(activity, newUrl, true, null);
                            }

                            return true;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        }

                    });
                    // Handing the temporary view back through the transport and sending the
                    // message is what makes the WebView direct the new window's load into it, so
                    // its shouldOverrideUrlLoading() sees the target URL.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();

                    return true;
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // A page calling window.close() on a window it did not open only gets this console
                // message, so it is treated as a request to finish the activity; returning true
                // keeps all messages out of the default console output.
                if(consoleMessage.message().contains("Scripts may close only the windows that were opened by it."))
                {
                    // only close this activity
                    ctx.finish();
                }
                else
                    F.log("onConsoleMessage = " + consoleMessage.message());
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public void onCloseWindow(WebView window) {
                // Closing the script window ends the whole hosting activity, not just the view.
                super.onCloseWindow(window);

                F.log("WebView clicked window.close()");
                ctx.finish();
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Only video capture is served: the first such resource asks for the camera
                // permission and grants just that resource on approval, dropping any other
                // resources in the same request, e.g. audio. A request without video capture is
                // denied outright.
                final String[] resources = request.getResources();
                for(String s : resources) {
                    if (s.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                        ctx.__requestPermission(Manifest.permission.CAMERA, new Runnable() {
                                    @Override
                                    public void run() {
                                        request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        request.deny();
                                    }
                                }, ctx.getString(R.string.ask_allow_access_camera), "");
                        return;
                    }
                }
                // Reached only when no resource was video capture; the WebView needs an answer to
                // every request.
                request.deny();
            }
        });

        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {

                F.log("WebView onDownloadStart url="+url);

                // Downloads are handed to whatever app can view the URL; the WebView itself never
                // stores the file.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    ctx.startActivity(i);
                    // The activity is finished only after a handler was started; with no handler
                    // the page stays open and just the log records it.
                    ctx.finish();
                } catch (ActivityNotFoundException e) {
                    F.log("WebView onDownloadStart no activity for url="+url);
                }
            }
        });

        // The bridge is exposed to page scripts as window.AppJsInterface, and only on API 17 and
        // above, where only methods marked @JavascriptInterface are callable.
        if(F.apiAtLeast(17))
            webview.addJavascriptInterface(new LeafAppJsInterface(ctx, webview, jsCallNativePageAction), "AppJsInterface");

    }

    /**
     * Loose check by substring: the cloud URLs from resources are stripped of their scheme and
     * searched anywhere in the URL, so a path or query containing one of them also matches.
     * Returns false for a null URL.
     */
    public static boolean isLeafDomain(Context ctx, String url) {
        String leafDomain = ctx.getString(R.string.appspecific_cloud_url).replace("http://","").replace("https://","");
        String leafApiDomain = ctx.getString(R.string.appspecific_cloud_api_url).replace("http://","").replace("https://","");

        return (url != null && (url.contains("vendor-cloud.example") || url.contains(leafDomain) || url.contains(leafApiDomain)));
    }

    private static boolean isLeafHost(Context ctx, String url) {
        String host = Uri.parse(url).getHost();
        if (host == null || host.length() == 0)
            return false;
        host = host.toLowerCase(Locale.US);
        return hostMatches(host, "vendor-cloud.example")
                || hostMatches(host, configuredHost(ctx, R.string.appspecific_cloud_url))
                || hostMatches(host, configuredHost(ctx, R.string.appspecific_cloud_api_url));
    }

    /**
     * Exact host or a subdomain of it; requiring the leading dot keeps "myfoo.com" from matching
     * "foo.com". A null or empty domain never matches, so an unparsable resource cannot widen the
     * check.
     */
    private static boolean hostMatches(String host, String domain) {
        return domain != null && domain.length() > 0 && (host.equals(domain) || host.endsWith("." + domain));
    }

    private static String configuredHost(Context ctx, int resId) {
        String value = ctx.getString(resId).trim();
        if (!value.contains("://"))
            value = "https://" + value;
        String host = Uri.parse(value).getHost();
        return host == null ? null : host.toLowerCase(Locale.US);
    }

    static public boolean translateUrlToAction(final LeafActivity ctx, String url) { // returns true if an action was taken and the page should not be loaded in the app

        F.log("translateUrlToAction() url="+url);

        try {
            if(!url.startsWith("http:") && !url.startsWith("https:")) {
                F.log("WebViewClient: handled by Android ACTION_VIEW");
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } else {
                Uri uri = Uri.parse(url);
                // An embedded action is parsed from the first "webviewnativeaction" value as JSON
                // and run, but this does not return: the checks below still decide whether the
                // page loads.
                if(url.contains("webviewnativeaction=")) {
                    List<String> params = uri.getQueryParameters("webviewnativeaction");
                    if(params.size()>0) {
                        WebviewNativeAction action = WebviewNativeAction.fromJsonObject(new JSONObject(params.get(0)));
                        if(action!=null)
                            action.runNativeAction(ctx);
                    }
                }

                // Only the first matching branch of this chain runs. With "appaction=" present,
                // the other flags are ignored, and only the actionkey "feedback" is handled; any
                // other or missing key returns false.
                if(url.contains("appaction=")) {
                    String action_key = F.getQueryParameterFromUri(uri, "actionkey", null);
                    if(action_key != null) {
                        switch (action_key) {
                            case "feedback":
                                // A missing groupid defaults to "0" and opens the group picker; a
                                // value that does not parse becomes -1 and makes the method return
                                // false, so the page loads normally.
                                final String groupIdStr = F.getQueryParameterFromUri(uri, "groupid", "0");
                                final int groupId = F.parseIntOrDefault(groupIdStr, -1);
                                if(groupId<0)
                                    return false;

                                final String feedback_extra = F.getQueryParameterFromUri(uri, "feedback_extra", null);
                                // A positive id opens feedback for that group directly; 0 lets the
                                // user choose a group first, passing any "specialmode" value
                                // through to group creation.
                                if(groupId>0)
                                    F.openWriteFeedbackActivity(ctx, groupId, feedback_extra);
                                else {
                                    final String createGroupExtraPayload = F.getQueryParameterFromUri(uri, "specialmode", null);
                                    UI.showSelectGroupDialog(ctx, 0, null, false, false, createGroupExtraPayload, true, true, new UI.GroupChangedListener() {
                                        @Override
                                        public void newGroupId(int gid) {
                                            F.openWriteFeedbackActivity(ctx, gid, feedback_extra);
                                        }
                                    });
                                }
                                return true;
                        }

                    }
                } else if(url.contains("usedevicebrowserandfinish=1")) {
                    // Opens the URL outside the app and closes this screen; the plain
                    // "usedevicebrowser=1" flag below leaves the screen open.
                    F.openExternalURLOrPDF(ctx, url);
                    ctx.finish();
                    return true;
                } else if(url.contains("usedevicebrowser=1")) {
                    F.openExternalURLOrPDF(ctx, url);
                    return true;
                } else if(url.contains("devicefinish=1")) {
                    ctx.finish();
                    return true;
                } else {
                    // The configured action list is parsed again on every navigation, so changes
                    // to the setting apply immediately. A parse error is logged and the method
                    // falls through to false.
                    if(Settings.webview_native_actions.length()>0) {
                        // webview native action
                        try {
                            ArrayList<WebviewNativeAction> webviewNativeActions = WebviewNativeAction.fromJsonArray(new JSONArray(Settings.webview_native_actions));
                            if(webviewNativeActions.size()>0) {
                                for (WebviewNativeAction action : webviewNativeActions) {
                                    if(action.isMatch(url)) {
                                        F.log("WebViewNativeAction match! url="+url);
                                        // An action that matches but reports it did nothing lets
                                        // later actions in the list try the same URL.
                                        if(action.runNativeAction(ctx)) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a null URL or malformed JSON in the query, is logged and
            // treated as not handled.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Methods are called from page JavaScript on a WebView thread, not the UI thread, so view
     * changes must be posted with runOnUiThread().
     */
    public static class LeafAppJsInterface {
        private Activity ctx;
        private WebView webView;
        private JsCallNativePageAction jsCallNativePageAction;


        public LeafAppJsInterface(Activity ctx_, WebView webView_, JsCallNativePageAction jsCallNativePageAction_) {
            ctx = ctx_; webView=webView_; jsCallNativePageAction=jsCallNativePageAction_;
        }

        @JavascriptInterface
        public void updateNewWebviewHeight(final int height) {

            F.log("### LeafAppJsInterface : updateNewWebviewHeight() height="+height);

            // Layout changes have to happen on the UI thread; a view cleared to null is skipped.
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView == null)
                        return;

                    // The cast assumes the WebView sits in a LinearLayout; in any other parent
                    // this throws on the UI thread. The height is used as given, in layout pixels.
                    LinearLayout.LayoutParams lp
                            = (LinearLayout.LayoutParams) webView.getLayoutParams();
                    lp.height = height;
                    webView.setLayoutParams(lp);
                }
            });
        }

        @JavascriptInterface
        public void toast(String text) {

            F.log("### LeafAppJsInterface : toast() text="+text);
            F.toast(ctx, text);
        }

        @JavascriptInterface
        public void toastLong(String text) {

            F.log("### LeafAppJsInterface : toastLong() text="+text);
            F.toastLong(ctx, text);
        }

        @JavascriptInterface
        public void alert(final String title, final String text) {

            F.log("### LeafAppJsInterface : alert() text="+text);
            UI.showMessageBox(ctx, title, text, null);
        }

        /**
         * Lets page script pass an action key to the hosting screen; without a registered callback
         * the call only logs.
         */
        @JavascriptInterface
        public void nativePageAction(String actionkey) {
            F.log("### LeafAppJsInterface : nativePageAction() action="+actionkey);

            if(jsCallNativePageAction!=null) {
                jsCallNativePageAction.OnJsCallNativePageAction(actionkey);
            }
        }
    }

    /**
     * Receives the action keys that page scripts send through nativePageAction(); it is called on
     * the WebView's bridge thread.
     */
    public interface JsCallNativePageAction
    {
        public void OnJsCallNativePageAction(String actionkey);
    }

    /**
     * Return true to claim a URL so that neither built-in routing nor the WebView handles it.
     */
    public interface MyShouldOverrideUrlLoading
    {
        public boolean shouldOverrideUrlLoading(WebView view, String url);
    }
}
