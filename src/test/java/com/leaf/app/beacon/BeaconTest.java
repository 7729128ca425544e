package com.leaf.app.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.database.DB;
import com.leaf.app.settings.SettingsActivity;
import com.leaf.app.store.ViewStoreActivity;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.ScanJob;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Beacons that the phone sees reach the app through the beacon library's own simulator feed;
 * its scheduled scan job is run as the system's job scheduler would run it.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest extends AppTest {

	static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
	/** what the phone's radio picks up */
	final List<Beacon> seen = new CopyOnWriteArrayList<Beacon>();
	Application app = RuntimeEnvironment.getApplication();
	ScanJob job;

	@After
	public void radioOff() {
		BeaconManager.setBeaconSimulator(null);
	}

	/** a phone with Bluetooth LE, switched on, running a debug build (the library feeds simulated beacons only to those) */
	void bluetoothOn() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		// the library's distance model stays its built-in one: no fetch from its web site
		BeaconManager.setDistanceModelUpdateUrl("http://localhost:8089/none");
		BeaconManager.setBeaconSimulator(() -> new ArrayList<Beacon>(seen));
	}

	static Beacon beacon(String major, int rssi) {
		return new Beacon.Builder().setId1(UUID).setId2(major).setId3("1").setRssi(rssi).setTxPower(-59).setBeaconTypeCode(0x0215).build();
	}

	/** runs the library's scan job, as scheduled; it scans over and over for its five minutes */
	void scan() {
		if (job != null) return;
		job = Robolectric.buildService(ScanJob.class).create().get();
		job.onStartJob(new JobParameters(null, null, ScanJob.getImmediateScanJobId(app), new PersistableBundle(), null, null, 0, false, false, false, null, null, null));
	}

	Intent startedActivity(Class<?> screen) throws Exception {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	static List<String> actions(State s) throws Exception {
		List<String> out = new ArrayList<String>();
		for (JSONObject h : s.table("ad_history")) out.add(h.optString("action"));
		return out;
	}

	@Test
	public void scansOpensTheGateShowsStoreAdsAndFollowsSettings() throws Exception {
		bluetoothOn();
		State s = CloudServer.state();
		s.user(3).getJSONObject("settings").put("settings_show_beacon_admin", "1");
		WelcomeActivity home = openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");

		// The home syncs the groups' beacons; there are some, so the scanner starts.
		ComponentName scanner = new ComponentName(app, BluetoothService.class);
		waitFor(() -> scanner.equals(shadowOf(app).peekNextStartedService() == null ? null : shadowOf(app).getNextStartedService().getComponent()));
		Robolectric.buildService(BluetoothService.class).create().startCommand(0, 1);
		assertEquals("gate-1", DB.getInstance(home).queryDBFor1Item("SELECT uniqueid FROM beacon WHERE beaconid = 1"));

		// The gate controller has moved since the sync; the popup learns its new address and opens the gate there.
		s.beacons.get(0).put("url", "gate/open.php?beaconid=1&lane=1");
		seen.add(beacon("100", -40));
		scan();
		ActivityController<BeaconOpenGatePopupActivity> popup = Robolectric.buildActivity(BeaconOpenGatePopupActivity.class, startedActivity(BeaconOpenGatePopupActivity.class)).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Main gate"));
		View gate = ShadowDialog.getLatestDialog().findViewById(R.id.listLL);
		assertEquals("Vehicle lane 1 (IN)", texts(gate).get(1));
		waitFor(() -> F.sslDismiss(DB.getInstance(home).queryDBFor1Item("SELECT url FROM beacon WHERE beaconid = 1")).endsWith("&lane=1"));
		click(gate, "Main gate");
		waitFor(() -> s.table("gate_openings").size() == 1);
		assertEquals(3, s.table("gate_openings").get(0).getInt("userid"));
		runFor(2000);
		assertTrue(popup.get().isFinishing());
		popup.destroy();
		long closed = System.currentTimeMillis();

		// Near the store's beacon: its advertisement comes as a notification, which opens the store's popup.
		seen.clear();
		seen.add(beacon("200", -75));
		scan();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() > 0);
		Notification ad = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Northwind Mart", shadowOf(ad).getContentTitle().toString());
		ActivityController<BeaconAdvertisementPopupActivity> adPopup = Robolectric.buildActivity(BeaconAdvertisementPopupActivity.class, shadowOf(ad.contentIntent).getSavedIntent()).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.desctv) != null);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Northwind Mart\nWholemeal bread, 4.20 today"));
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.hideadCB)).setChecked(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.moreInfoBtn).performClick();
		Intent store = shadowOf(adPopup.get()).getNextStartedActivity();
		assertEquals(ViewStoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(1, store.getIntExtra("storeid", 0));
		assertEquals(2, store.getIntExtra("productid", 0));
		waitFor(() -> actions(s).containsAll(java.util.Arrays.asList("published", "notification_clicked", "moreinfo", "closed")));
		adPopup.destroy();

		// Bluetooth settings, from the settings: the hidden store's promotions can be shown again, the open-gate popup
		// switched off, and (for a beacon admin) the beacons nearby are listed.
		home.findViewById(R.id.menubtn).performClick();
		click(home.findViewById(R.id.sidemenuLL), "Settings");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		runFor(500);
		click(settings.getWindow().getDecorView(), "Bluetooth settings");
		ActivityController<BeaconSettingsActivity> beaconSettings = Robolectric.buildActivity(BeaconSettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
		runFor(500);
		BeaconSettingsActivity screen = beaconSettings.get();
		ViewGroup blocked = screen.findViewById(R.id.blockedLL);
		assertTrue(texts(blocked).contains("Northwind Mart"));
		click(blocked, "Unhide");
		assertEquals("0", DB.getInstance(screen).queryDBFor1Item("SELECT COUNT(*) FROM store_disabled_advertisement"));
		CheckBox openGate = ((ViewGroup) screen.findViewById(R.id.prefLL)).getChildAt(0).findViewById(R.id.checkbox);
		assertTrue(openGate.isChecked());
		openGate.performClick();

		// The gate is near again, past the popup's five seconds' rest: no popup now, but the nearby list shows it.
		Thread.sleep(Math.max(0, 5100 - (System.currentTimeMillis() - closed)));
		seen.clear();
		seen.add(beacon("100", -40));
		scan();
		ViewGroup nearby = screen.findViewById(R.id.beaconsLL);
		waitFor(() -> texts(nearby).contains(UUID));
		assertTrue(texts(nearby).contains("100  1"));
		runFor(1000);
		assertNull(shadowOf(app).peekNextStartedActivity());
	}
}
