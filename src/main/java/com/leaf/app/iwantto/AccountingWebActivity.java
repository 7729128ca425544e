package com.leaf.app.iwantto;

import android.os.Bundle;

import com.leaf.app.WebBrowserActivity;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;

/**
 * The accounting pages of the cloud, opened signed in as this user in the in-app browser.
 */
public class AccountingWebActivity extends WebBrowserActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", getString(R.string.leaf_accounting));
		getIntent().putExtra("no_action_bar_button", true);
		super.onCreate(savedInstanceState);
		// After super.onCreate, so the signed-in settings are loaded; the page loads in setupPage.
		getIntent().putExtra("theurl", F.getCloudAppLoginUrl(ctx, "accounting.php"));
	}
}
