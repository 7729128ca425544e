package com.leaf.app.main;

import android.os.Bundle;

import com.leaf.app.WelcomeActivity;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.service.SyncGroupAPI;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;

/**
 * Syncs the user's groups, members and users before the home opens: after a login (no extras) and
 * from the settings menu (extra "frommenu", then it only closes, and the home reloads the groups
 * when it resumes).
 */
public class LoginSyncActivity extends LeafActivity {
	private boolean frommenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loginsync);
		frommenu = getIntent().getBooleanExtra("frommenu", false);
		__setSideMenuAndBackBtn(false, false, frommenu);
		__setupWindowTitle(R.string.loginsync);
		__setText(R.id.statustv, getString(R.string.loading));
		__delaySetupPage();
	}

	@Override
	protected void setupPage() {
		new Thread(new Runnable() { public void run() {
			SyncGroupAPI.startSynchronous(ctx);

			runOnUiThread(new Runnable() { public void run() {
				if (finished) return;
				if (!frommenu) F.openActivity(ctx, WelcomeActivity.class);
				finish();
			}});
		}}).start();
	}

	@Override
	public void onBackPressed() {
		// After a login the sync must finish first.
		if (!frommenu) return;
		super.onBackPressed();
	}
}
