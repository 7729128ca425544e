/*
 * Shows the resident-adding web page inside a WebView, but only when the stored setting
 * "settings_show_add_new_resident" is exactly "1". Otherwise the activity closes at once. onCreate
 * sets up the layout and title and defers setupPage. setupPage configures the WebView and loads
 * the management page through the cloud login URL.
 */
package com.leaf.app.settings;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;

public class AddResidentActivity extends LeafActivity {
	private WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String s = DB.getSettings(ctx, "settings_show_add_new_resident");
		// Any other value finishes the activity before a layout is set, and the return skips
		// __delaySetupPage, so setupPage never runs.
		if (!s.equals("1")) { finish(); return; }
		
		setContentView(R.layout.layout_webview);
		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(R.string.add_new_resident);
		
		webview = (WebView) findViewById(R.id.webview);
		
		__delaySetupPage();
	}
	
	@Override
	protected void setupPage() {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLoadsImagesAutomatically(true);
		// The title-bar loading indicator stays on for every progress value below 100 and turns
		// off only when the page reports 100.
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
		    	if (progress == 100) __showWindowTitleLoading(false);
		    	else __showWindowTitleLoading(true);
		    }
		});
		webview.setWebViewClient(new WebViewClient() {
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Returning false lets the WebView load every link itself, so navigation stays
		        // inside this screen.
		        return false;
		    }
		});
		
		// The page is requested without header, footer or side menu, and F.getCloudAppLoginUrl
		// then wraps the URL before it is loaded.
		String url = F.CLOUD_URL(ctx) + "management.php?action=house&headerfooter=none&sidemenu=none&mode=existingmember";
		url = F.getCloudAppLoginUrl(ctx, url);
		webview.loadUrl(url);
	}
	
	@Override 
    public void onResume() { 
		super.onResume(); 
		
		if (resumeCount == 1) {};
    }
	@Override
	public void onBackPressed() {
		if (!__onBackPressedBehaviors()) return;
		
		super.onBackPressed();
	};
	@Override
	 public void onDestroy() {
        super.onDestroy();
       
	 }
}
