/*
 * Scans for nearby Bluetooth locks and runs admin commands on the locks listed in the user's
 * settings. setupPage loads mySmartlocks and asks for location permission before the first scan;
 * the top button rescans. Each device heard during the scan is matched against mySmartlocks by
 * serial and shown once. Tapping a row builds that lock's command model and offers three commands.
 * Each runs on a background thread via run_command, and the shared resultCallback reports the
 * outcome.
 */
package com.leaf.app.iwantto;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.synotor.sdk.LibDevModel;
import com.synotor.sdk.LibInterface;
import com.synotor.sdk.ScanCallback;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.SmartLockDevice;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lock maintenance for the system admins: scans for the Bluetooth locks in my settings that
 * are in range, and on a tapped lock syncs its clock or sets its Wiegand output to 26 or 34 bits.
 */
public class SmartLockAdminActivity extends LeafActivity {
	/**
	 * Passed to the scan in milliseconds, i.e. 5000.
	 */
	private static final int SCAN_SECS = 5;
	private ArrayList<SmartLockDevice> mySmartlocks;

	/**
	 * Fires only when the indicator times out before resultCallback hides it.
	 */
	private Runnable loadingIndicatorTimeoutRun = new Runnable() {
		@Override
		public void run() {
			F.toast(ctx, R.string.please_try_again);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_linearlayout);
		__setSideMenuAndBackBtn(false, false, true);
		__setupWindowTitle("Smart Lock Admin");
		__delaySetupPage();
	}

	@Override
	protected void setupPage() {
		mySmartlocks = SmartLockDevice.fromSettings(ctx);
		__setupTopImageButton(1, R.drawable.icon_smartlock_nearby, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scan();
			}
		});
		// Scanning needs location permission: fine location on API 29 and up, coarse below. The
		// scan starts once permission is granted.
		__requestPermission(F.apiAtLeast(29) ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION, new Runnable() {
			@Override
			public void run() {
				scan();
			}
		}, R.string.location_permission_required_smartlock, true);
	}

	private void scan() {
		if (!F.isSmartLockReady(ctx)) {
			F.toast(ctx, R.string.bluetooth_is_off);
			return;
		}
		final LinearLayout mainContent = (LinearLayout) findViewById(R.id.mainContent);
		// Cleared so rows from an earlier scan do not block the per-serial check.
		mainContent.removeAllViews();
		__showLoadingIndicator(true);

		LibDevModel.scanDevice(ctx, true, SCAN_SECS * 1000, new ScanCallback() {
			@Override
			public void onScanResult(ArrayList<String> devSns, ArrayList<Integer> rssis) {
				// Called when the scan ends; the placeholder appears if no owned lock was heard.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (finished) return;
						__hideLoadingIndicator();
						if (mainContent.getChildCount() == 0)
							__addNoneAtTheMomentTextView(mainContent);
					}
				});
			}

			@Override
			public void onScanResultAtOnce(final String devSn, final int rssi) {
				// Results are handled on the UI thread because they add views. The finished check
				// stops them once the screen has closed.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (finished) return;
						for (SmartLockDevice s : mySmartlocks) {
							// One row per lock, however often it is heard.
							if (s.door_sn.equals(devSn) && mainContent.findViewWithTag(devSn) == null)
								addLockView(mainContent, s, rssi);
						}
					}
				});
			}
		});
	}

	private void addLockView(LinearLayout parent, final SmartLockDevice s, int rssi) {
		TextAndThumbnailView v = new TextAndThumbnailView(ctx, parent);
		v.getLeftImageView().setupResourcePhoto(R.drawable.icon_smartlock);
		v.setBorderBtm(true);
		v.setText(s.door_name, s.door_sn, "" + rssi);
		// findViewWithTag checks this serial tag to keep one row per lock.
		v.setTag(s.door_sn);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				adminOption(s);
			}
		});
		parent.addView(v.toView());
	}

	private void adminOption(SmartLockDevice s) {
		// Management commands carry no start or end date.
		final LibDevModel m = new LibDevModel();
		m.devMac = s.door_mac;
		m.devSn = s.door_sn;
		m.eKey = s.ekey;
		m.devType = s.door_type;
		m.endDate = "";
		m.startDate = "";

		// options and runnables are matched by position, so their orders must stay the same.
		String[] options = { getString(R.string.sync_date_time), getString(R.string.set_wiegand_x_bit, "26"), getString(R.string.set_wiegand_x_bit, "34") };
		Runnable[] runnables = {
			new Runnable() {
				@Override
				public void run() {
					// 14 date-time digits, then the weekday 01 (Monday) to 07 (Sunday).
					Calendar c = Calendar.getInstance();
					// Pattern "u" gives the weekday from 1 (Monday) to 7 (Sunday), padded to two
					// digits; e.g. a Wednesday at 09:05:30 makes the string end in "09053003".
					String day = new SimpleDateFormat("u").format(c.getTime());
					if (day.length() < 2) day = "0" + day;
					final String time = new SimpleDateFormat("yyyyMMddHHmmss").format(c.getTime()) + day;
					run_command(new Runnable() {
						@Override
						public void run() {
							LibDevModel.syncDeviceTime(ctx, m, time, resultCallback);
						}
					});
				}
			},
			new Runnable() {
				@Override
				public void run() {
					run_command(new Runnable() {
						@Override
						public void run() {
							// The two Wiegand commands differ only in the bit count.
							LibDevModel.setDeviceConfig(ctx, m, 26, 5, 0, resultCallback);
						}
					});
				}
			},
			new Runnable() {
				@Override
				public void run() {
					run_command(new Runnable() {
						@Override
						public void run() {
							LibDevModel.setDeviceConfig(ctx, m, 34, 5, 0, resultCallback);
						}
					});
				}
			}
		};
		UI.showSelectionDialog(ctx, getString(R.string.actions), options, runnables);
	}

	/** Runs a lock command off the UI thread; the loading indicator gives up after 12 s. */
	private void run_command(Runnable command) {
		// Every command shares resultCallback, which hides this indicator. If no result arrives
		// within 12 s, loadingIndicatorTimeoutRun toasts instead.
		__showLoadingIndicator(false, 12 * 1000, loadingIndicatorTimeoutRun);
		new Thread(command).start();
	}

	private LibInterface.ManagerCallback resultCallback = new LibInterface.ManagerCallback() {
		@Override
		public void setResult(int responseCode, Bundle responseBundle) {
			// Response code 0 means success; any other code asks the user to try again.
			__hideLoadingIndicator();
			F.toast(ctx, responseCode == 0 ? R.string.success : R.string.please_try_again);
		}
	};

	@Override
	public void onBackPressed() {
		if (!__onBackPressedBehaviors()) return;

		super.onBackPressed();
	}
}
