/*
 * Lists the app's permissions as checkbox rows: draw-over-apps, contacts, location, microphone and
 * camera, each shown only on the API levels where it applies. setupPage clears the container and
 * rebuilds every row from the current permission state. onResume calls it again, so the checkmarks
 * update when the user returns from a permission prompt or the system settings screen. On API 23
 * and up, a tap reverts the checkbox at once and then either requests the permission or opens the
 * app's system permission page. The box therefore changes only when a later rebuild sees a new
 * state.
 */
package com.leaf.app.settings;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.common.uiobject.CheckBoxFormItem;

public class AppPermissionsActivity extends LeafActivity {
	private boolean synced = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_linearlayout);
		
		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(R.string.app_permissions);
		__delaySetupPage();
	}
	
	protected void setupPage() {
		LinearLayout parent = (LinearLayout) findViewById(R.id.mainContent);
		// Without clearing, each onResume rebuild would append a second copy of every row.
		parent.removeAllViews();
		
		// The overlay row exists only on API 29 and up, and its checked state comes from
		// Settings.canDrawOverlays.
		if (F.apiAtLeast(29)) {
			CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					// The user's toggle is undone here, and the real state is shown again when
					// setupPage runs on return.
					buttonView.setChecked(!isChecked);

					//permission to draw over other apps
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
					intent.setData(Uri.parse("package:" + getPackageName()));
					// Opens the system overlay-permission screen for this package. The result is
					// not handled here; the onResume rebuild picks up any change.
					startActivityForResult(intent, 0);
				}
			};
			parent.addView(new CheckBoxFormItem(ctx, parent, getString(R.string.draw_overlay_for_sipcall), getString(R.string.ask_allow_draw_overlay), Settings.canDrawOverlays(ctx), listener).toView());
		}
		
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// Below API 23 the contacts choice is only a flag, "allow_get_contacts", in the
				// default shared preferences. In that case the checkbox keeps the state the user
				// gave it.
				if (F.api23above()) {
					buttonView.setChecked(!isChecked);
					
					if (!F.hasContactPermission(ctx)) {
						// __requestPermission receives two callbacks: one re-runs setupPage to
						// refresh the rows, the other opens this app's system permission page.
						__requestPermission("android.permission.READ_CONTACTS", new Runnable() {
							public void run() { setupPage(); }
						}, new Runnable() {
							public void run() { F.goToAndroidSettingsCurrentAppPermission(ctx); }
						}, R.string.ask_allow_get_contact, false);
					}else {
						// When the permission is already held, the tap opens the system page,
						// where the user can turn it off.
						F.goToAndroidSettingsCurrentAppPermission(ctx);
					}
				}else {
					F.getDefaultSharedPreferences(ctx).edit().putBoolean("allow_get_contacts", isChecked).apply();
				}
			}
		};
		// The contacts row starts checked when F.hasContactPermission reports the permission as
		// held.
		boolean enabled = F.hasContactPermission(ctx);
		parent.addView(new CheckBoxFormItem(ctx, parent, getString(R.string.contacts), getString(R.string.ask_allow_get_contact), enabled, listener).toView());
		
		// Location follows the same pattern as contacts, including the pre-23 fallback flag
		// "allow_get_location".
		listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (F.api23above()) {
					buttonView.setChecked(!isChecked);
					
					if (!F.hasLocationPermission(ctx)) {
						__requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, new Runnable() {
							public void run() { setupPage(); }
						}, new Runnable() {
							public void run() { F.goToAndroidSettingsCurrentAppPermission(ctx); }
						}, R.string.ask_allow_get_location, false);
					}else {
						F.goToAndroidSettingsCurrentAppPermission(ctx);
					}
				}else {
					F.getDefaultSharedPreferences(ctx).edit().putBoolean("allow_get_location", isChecked).apply();
				}
			}
		};
		parent.addView(new CheckBoxFormItem(ctx, parent, getString(R.string.location), getString(R.string.ask_allow_get_location), F.hasLocationPermission(ctx), listener).toView());
		
		// The microphone row, like the camera row below, is added only on API 23 and up, so
		// neither has a shared-preference fallback.
		if (F.api23above()) {
			listener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					buttonView.setChecked(!isChecked);
					
					if (!F.hasMicrophonePermission(ctx)) {
						__requestPermission(Manifest.permission.RECORD_AUDIO, new Runnable() {
							public void run() { setupPage(); }
						}, new Runnable() {
							public void run() { F.goToAndroidSettingsCurrentAppPermission(ctx); }
						}, R.string.ask_allow_access_microphone, false);
					}else {
						F.goToAndroidSettingsCurrentAppPermission(ctx);
					}
				}
			};
			parent.addView(new CheckBoxFormItem(ctx, parent, getString(R.string.microphone), getString(R.string.ask_allow_access_microphone), F.hasMicrophonePermission(ctx), listener).toView());
		}
		
		if (F.api23above()) {
			listener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					buttonView.setChecked(!isChecked);
					
					if (!F.hasCameraPermission(ctx)) {
						__requestPermission(Manifest.permission.CAMERA, new Runnable() {
							public void run() { setupPage(); }
						}, new Runnable() {
							public void run() { F.goToAndroidSettingsCurrentAppPermission(ctx); }
						}, R.string.ask_allow_access_camera, false);
					}else {
						F.goToAndroidSettingsCurrentAppPermission(ctx);
					}
				}
			};
			parent.addView(new CheckBoxFormItem(ctx, parent, getString(R.string.camera), getString(R.string.ask_allow_access_camera), F.hasCameraPermission(ctx), listener).toView());
		}
	}
	
	@Override 
    public void onResume() { 
		super.onResume();
		
		// Rebuilding on every resume refreshes the rows after the user returns from any settings
		// screen or permission dialog.
		setupPage();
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
