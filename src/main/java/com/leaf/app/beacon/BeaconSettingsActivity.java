/*
 * Shows the beacon settings screen: checkboxes saved to the default shared preferences, a live
 * list of nearby beacons, and the stores whose promotions the user has hidden. The beacon list and
 * the idle-time checkbox appear only for users who pass the admin check in onCreate.
 * BluetoothService pushes each ranged batch through the static onNewBeacons, which reaches the
 * current activity through the static instance and hops to the UI thread. Each beacon row is
 * tagged with its joined ids and removed by a delayed runnable 6 seconds after its last sighting.
 * onResume rebuilds the preference and hidden-store sections from scratch each time.
 */
package com.leaf.app.beacon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.leaf.app.R;
import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.common.uiobject.CheckBoxFormItem;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.LinkedHashMap;

import org.altbeacon.beacon.Beacon;

public class BeaconSettingsActivity extends LeafActivity {

	@Override
	protected void setupPage() {
		
	}
	
	/**
	 * Read from the scanning side through the static onNewBeacons; onDestroy clears it only if it
	 * still points at this activity, so a newer screen is not detached when an older one dies.
	 */
	private static BeaconSettingsActivity instance = null;
	/**
	 * Static and recomputed on every onCreate; it gates both the live beacon list and the
	 * idle-time checkbox.
	 */
	private static boolean canSeeAdminSettings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_beacon_settings);
		
		__setSideMenuAndBackBtn(false, false, true);
		__setupWindowTitle(R.string.bluetooth_settings);
		// Any one of the three conditions is enough; the stored setting must be exactly "1".
		canSeeAdminSettings = F.isAdmin() || (Settings.isgroupreseller == 1) || 
				DB.getSettings(ctx, "settings_show_beacon_admin").equals("1");
		
		// Created before __delaySetupPage, so the map exists before any beacon batch can reach the
		// private onNewBeacons.
		beaconTimeoutRunnable = new LinkedHashMap<String, Runnable>();
		
		__delaySetupPage();
	}
	
	/**
	 * Drops the batch when there is no live activity or its window is not active; otherwise it
	 * posts to the UI thread because the rows are views. The activity is captured in target so the
	 * posted runnable still has it even if instance is cleared before it runs.
	 */
	public static void onNewBeacons(final Context ctx, final Collection<Beacon> beacons) {
		if (instance != null && !instance.finished) {
			if (instance.windowActive) {
				final BeaconSettingsActivity target = instance;
				target.runOnUiThread(new Runnable() { public void run() {
					target.onNewBeacons(beacons);
				}});
			}
		}
	}

	/**
	 * For each beacon in the batch, it either refreshes the distance on an existing row or builds
	 * a new tagged row, and it restarts that beacon's 6-second removal timer either way.
	 */
	private void onNewBeacons(Collection<Beacon> beacons) {
		if (!canSeeAdminSettings)
			return;

		final ViewGroup parent = (ViewGroup)findViewById(R.id.beaconsLL);
		// Drops the "Bluetooth is off" placeholder that onResume adds under the same tag, since
		// beacons are arriving.
		__removeViewByTag(parent, "bluetooth");
		try {
			for (Beacon b : beacons) {
				// The three ids are joined with no separator; this key is both the row's view tag
				// and the key into beaconTimeoutRunnable.
				final String uniqueid = b.getId1().toString() + b.getId2().toString() + b.getId3().toString();
				F.log("detected getId1 " + b.getId1());

				// Cancelling the previous timer makes the 6 seconds count from the latest
				// sighting: seen at 0 s and again at 4 s, the row goes at 10 s instead of 6 s.
				if (beaconTimeoutRunnable.containsKey(uniqueid)) {
					handler.removeCallbacks(beaconTimeoutRunnable.get(uniqueid));
				}
				// remove the beacon's row if it is not seen again within 6 seconds
				Runnable runnable = new Runnable() { public void run() {
					View v = parent.findViewWithTag(uniqueid);
					if (v != null) {
						parent.removeView(v);
					}
				}};
				beaconTimeoutRunnable.put(uniqueid, runnable);
				handler.postDelayed(runnable, 6000);

				// A row that already exists only has its distance text replaced; "#.##" keeps at
				// most two decimals, so 1.23456 shows as "Distance: 1.23m".
				View v = parent.findViewWithTag(uniqueid);
				if (v != null) {
					TextView tv = (TextView)v.findViewById(R.id.text3);
					tv.setText(ctx.getString(R.string.distance) + ": " + new DecimalFormat("#.##").format(b.getDistance()) + "m");
					continue;
				}
				
				TextAndThumbnailView view = new TextAndThumbnailView(ctx, parent);
				view.setTag(uniqueid);
				view.getLeftImageView().setupResourcePhoto(R.drawable.icon_kontakt);
				view.setText(b.getId1().toString(), b.getId2() + "  " + b.getId3(),
						ctx.getString(R.string.distance) + ": " + new DecimalFormat("#.##").format(b.getDistance()) + "m");
				view.setBorderBtm(true);

				v = view.toView();
				TextView tv = (TextView)v.findViewById(R.id.text);
				tv.setLines(2);
				tv = (TextView)v.findViewById(R.id.text3);
				tv.setTextSize(26);
				
				parent.addView(v);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();

		// Both preferences default here the same way BluetoothService reads
		// beacon_no_delay_report, which is false when the key is unset.
		SharedPreferences pref = F.getDefaultSharedPreferences(ctx);
		boolean show_beacon_opengate = pref.getBoolean("show_beacon_opengate", true);
		final boolean beacon_no_delay_report = pref.getBoolean("beacon_no_delay_report", false);

		LinearLayout prefLL = (LinearLayout)findViewById(R.id.prefLL);
		// Cleared first because onResume runs on every return to the screen, and rebuilding
		// without it would stack duplicate checkboxes.
		prefLL.removeAllViews();
		CheckBoxFormItem chkbox = new CheckBoxFormItem(ctx, prefLL, getString(R.string.enable_beacon_opengate),
				"", show_beacon_opengate, new CompoundButton.OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Changes are ignored while the checkbox is disabled, so nothing is written to
					// the preferences.
					if (!buttonView.isEnabled()) {
						return;
					}

					SharedPreferences pref = F.getDefaultSharedPreferences(ctx);
					pref.edit().putBoolean("show_beacon_opengate", isChecked).apply();
				}
			});
		prefLL.addView(chkbox.toView());

		if (canSeeAdminSettings) {
			// Saves beacon_no_delay_report; while it is true, BluetoothService forces its report
			// idle time to 3 seconds.
			chkbox = new CheckBoxFormItem(ctx, prefLL, "Set Idle Time to 3 seconds",
					getString(R.string.admin_only), beacon_no_delay_report, new CompoundButton.OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (!buttonView.isEnabled()) {
							return;
						}

						SharedPreferences pref = F.getDefaultSharedPreferences(ctx);
						pref.edit().putBoolean("beacon_no_delay_report", isChecked).apply();
					}
				});
			prefLL.addView(chkbox.toView());
		}

		if (canSeeAdminSettings) {
			ViewGroup title = (ViewGroup)findViewById(R.id.nearby_beacon_title);
			TextView tv = (TextView)title.findViewById(R.id.text);
			tv.setText(R.string.beacons_nearby);

			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			ViewGroup parent;
			// With no adapter or with Bluetooth off, the list is emptied and given a placeholder
			// tagged "bluetooth", which the next beacon batch removes.
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
				parent = (ViewGroup)findViewById(R.id.beaconsLL);
				parent.removeAllViews();
				__addCenterTextView(parent, R.string.bluetooth_is_off, "bluetooth", true);
			}
			else {
				parent = (ViewGroup)findViewById(R.id.beaconsLL);
				__removeViewByTag(parent, "bluetooth");
			}
		}
		else {
			__hide(R.id.nearbyBeaconsLL);
		}

		refreshBlockedAds();
	}

	/**
	 * Lists each row of store_disabled_advertisement with an unhide button and hides the whole
	 * section when the table is empty. Unhide deletes that store's row and calls this method
	 * again, which rebuilds the list or hides the section once the last store is gone.
	 */
	private void refreshBlockedAds() {
		DB db = DB.getInstance(ctx);
		try {
			db.beginTransaction(false);
			Cursor c = db.rawQuery("SELECT * FROM store_disabled_advertisement");
			if (c.getCount() > 0) {
				__show(R.id.blockedAdsLL);
				ViewGroup title = (ViewGroup)findViewById(R.id.blocked_store_title);
				TextView tv = (TextView)title.findViewById(R.id.text);
				tv.setText(R.string.store_promotions);

				final LinearLayout parentLayout = (LinearLayout) findViewById(R.id.blockedLL);
				// Emptied before the loop so that the re-run after an unhide does not duplicate
				// the rows.
				parentLayout.removeAllViews();

				for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					final int storeid = c.getInt(c.getColumnIndex("storeid"));
					TextAndThumbnailView view = new TextAndThumbnailView(ctx, parentLayout);
					view.setCenterText(c.getString(c.getColumnIndex("storename")));
					view.setRightButton(getString(R.string.unhide), new android.view.View.OnClickListener() {
						public void onClick(View view) {
							DB db = DB.getInstance(ctx);
							db.executeWithTransaction("DELETE FROM store_disabled_advertisement WHERE storeid = '" + storeid + "'");
							
							refreshBlockedAds();
						}
					});
					parentLayout.addView(view.toView());
				}
			}
			else {
				__hide(R.id.blockedAdsLL);
			}
			// The cursor is closed before the transaction is marked successful; the finally block
			// ends the transaction even if building the views throws.
			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (instance == this)
			instance = null;
	}
	
	private static final int REQUEST_CODE_ENABLE_BLUETOOTH = 1;

	/**
	 * Only REQUEST_CODE_ENABLE_BLUETOOTH is handled here, with a toast for any result other than
	 * RESULT_OK; every other request code goes to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_ENABLE_BLUETOOTH) {
			if (resultCode != Activity.RESULT_OK) {
				Toast.makeText(BeaconSettingsActivity.this, "Bluetooth not enabled", Toast.LENGTH_LONG).show();
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Maps each beacon key to its pending removal runnable; entries are overwritten rather than
	 * deleted, so the map keeps one entry per distinct beacon seen while the activity lives.
	 */
	private LinkedHashMap<String, Runnable> beaconTimeoutRunnable;
	
}
