/*
 * Runs AltBeacon ranging in the background once the user is logged in, the smart lock is ready and
 * Bluetooth is on, and acts on each ranged batch. handleCommand builds and binds a single
 * BeaconManager, configured from the JSON in Settings.smart_lock_control_parameters. Binding leads
 * to onBeaconServiceConnect, which registers the range and non-beacon callbacks and starts
 * ranging; onDestroy stops and unbinds them. For each batch, newBeaconList matches close beacons
 * against stored open-gate beacons and hands them to BeaconOpenGatePopupActivity. It also
 * throttles server reports through beacon_history, turns store responses into notifications, and
 * forwards the batch to BeaconSettingsActivity. Other BLE devices go to an open SmartLockActivity.
 */
package com.leaf.app.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.RemoteException;

import androidx.core.app.JobIntentService;

import com.leaf.app.database.DB;
import com.leaf.app.iwantto.SmartLockActivity;
import com.leaf.app.obj.LeafBeacon;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.LeafNotifyManager;
import com.leaf.app.util.Settings;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.scanner.NonBeaconLeScanCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothService extends JobIntentService implements BeaconConsumer  {

	private void log(String s) {
		F.log("BluetoothService: " + s);
	}
	
	@Override
	protected void onHandleWork(Intent intent) {
		handleCommand(intent);
	}

	/**
	 * ctx is set before the work runs because handleCommand and all the later callbacks read it.
	 * The work runs directly on the thread that calls onStartCommand, and START_STICKY asks the
	 * system to recreate the service after it is killed.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		ctx = this;
        onHandleWork(intent);
        return START_STICKY;
    }

	private void handleCommand(Intent intent) {
		// The service stops itself instead of scanning when there is no login or the smart lock is
		// not ready.
		if (!Settings.isLoggedIn() || !F.isSmartLockReady(ctx)) {
			stopSelf();
			return;
		}

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			stopSelf();
			return;
		}

		SmartLockActivity.log("Bluetooth service onStartCommand");

		// Each command resets the mode to normal; only an intent carrying "scanmode" changes it,
		// so a sticky restart with a null intent stays normal.
		scanMode = scanModeNormal;
		if (intent != null) {
			int newScanMode = intent.getIntExtra("scanmode", scanModeNormal);
			SmartLockActivity.log("bluetooth service change scanmode = " + newScanMode);
			scanMode = newScanMode;
		}
		// The first command builds the manager; later commands only call updateScanSpeed and keep
		// the existing manager and parsers.
		if (beaconManager == null) {
			handleCommand();
		}
		else {
			updateScanSpeed();
		}
	}

	/**
	 * The null check keeps one manager per service, so the control parameters are read and the
	 * parsers are added only once.
	 */
	private void handleCommand() {
		if (beaconManager != null)
			return;
		
		beaconManager = BeaconManager.getInstanceForApplication(this);
		String strval = getControlParameterStringByName("BeaconManager.setAndroidLScanningDisabled");
		// Only the exact string "true" disables Android L scanning; a missing parameter leaves it
		// enabled.
		BeaconManager.setAndroidLScanningDisabled(strval != null ? (strval.equals("true")) : false);
		
		JSONArray jarr = getControlParameterJSONArrayByName("BeaconManager.setBeaconLayout");
		// A missing parameter, or one that is not a JSON array, gives the single default layout.
		// With an array, each entry adds a parser, and an invalid entry stops the entries after it
		// from being added.
		if (jarr == null) {
			beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
		}
		else {
			try {
				for (int i = 0; i < jarr.length(); i++) {
					beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(jarr.getString(i)));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		strval = getControlParameterStringByName("BeaconManager.setDebug");
		if (strval != null && strval.equals("true")) {
			BeaconManager.setDebug(true);
		}
		
		strval = getControlParameterStringByName("BeaconManager.setBackgroundScanPeriod");
		// The two background periods are applied only when the parsed value is positive.
		if (strval != null && F.parseIntOrZero(strval) > 0) {
			beaconManager.setBackgroundScanPeriod(F.parseIntOrZero(strval));
		}
		strval = getControlParameterStringByName("BeaconManager.setBackgroundBetweenScanPeriod");
		if (strval != null && F.parseIntOrZero(strval) > 0) {
			beaconManager.setBackgroundBetweenScanPeriod(F.parseIntOrZero(strval));
		}
		
		// Binding is what later triggers onBeaconServiceConnect.
		beaconManager.bind(this);

		SmartLockActivity.log("bluetooth service handleCommand()");
	}
	
    @Override
    public void onBeaconServiceConnect() {
		SmartLockActivity.log("bluetooth service onBeaconServiceConnect()");

        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
            	if (beacons.size() > 0) {
            		log("getDeviceList() size=" + beacons.size());
	            	
					newBeaconList(beacons);
	            }
            }
        });

        try {
            beaconManager.startRangingBeaconsInRegion(myRegion);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        beaconManager.setNonBeaconLeScanCallback(new NonBeaconLeScanCallback() {
        	@Override public void onNonBeaconLeScan(final BluetoothDevice device, final int rssi, final byte[] bytes) {
        		// BLE devices that match no beacon parser are ignored under useDMLib. Otherwise
        		// they are passed on only while SmartLockActivity exists, is not finished, has not
        		// opened the door and has an active window.
        		if (SmartLockActivity.useDMLib(ctx))
        			return;
        		
				SmartLockActivity.log("onNonBeaconLeScanCallback mac=" + device.getAddress() + "; name=" + device.getName() + "; rssi=" + rssi);

				log("SmartLockActivity.instance=" + SmartLockActivity.instance);
				if (SmartLockActivity.instance != null) {
					log("SmartLockActivity.finished=" + SmartLockActivity.instance.finished);
					log("SmartLockActivity.openedDoor=" + SmartLockActivity.instance.openedDoor);
					log("SmartLockActivity.windowActive=" + SmartLockActivity.instance.windowActive);
				}

				if (SmartLockActivity.instance != null && !SmartLockActivity.instance.finished && !SmartLockActivity.instance.openedDoor) {
					if (SmartLockActivity.instance.windowActive) {
						SmartLockActivity.log("SmartLockActivity active, passing to the activity now..");
						SmartLockActivity.instance.foundBluetoothDevice(device, rssi);
					}
				}
        	}
        });

		updateScanSpeed();
    }
    

    /**
     * Cached copies of four settings, refreshed by newBeaconList at most every 3 seconds.
     */
    private long lastRefreshDbSettingsMs;
	private float beacon_ads_distance;
	private float beacon_opengate_distance;
	private int max_nextunlock_secs;
	private int beacon_report_idle_secs;
    
	/**
	 * Runs two passes over the batch inside one transaction: the open-gate pass uses
	 * beacon_opengate_distance and the ads pass uses beacon_ads_distance, so one beacon can
	 * trigger both. Any exception skips setTransactionSuccessful, and the finally block still ends
	 * the transaction.
	 */
	private void newBeaconList(Collection<Beacon> beacons) {
		log("bluetooth beacons size=" + beacons.size());

		// reload the thresholds from the DB at most every 3 seconds
		if (lastRefreshDbSettingsMs == 0 || lastRefreshDbSettingsMs < System.currentTimeMillis() - 3000) {
			// A zero timestamp forces the first load. With the last load at 10000 ms, a batch at
			// 12000 ms keeps the cache (9000 < 10000 is false), while one at 13500 ms reloads.
			lastRefreshDbSettingsMs = System.currentTimeMillis();
			beacon_ads_distance = Float.parseFloat(DB.getSettings(ctx, "beacon_ads_distance"));
			beacon_opengate_distance = Float.parseFloat(DB.getSettings(ctx, "beacon_opengate_distance"));
			max_nextunlock_secs = Integer.parseInt(DB.getSettings(ctx, "beacon_secs_till_next_auto_unlock"));
			beacon_report_idle_secs = Integer.parseInt(DB.getSettings(ctx, "beacon_report_idle_secs"));
		}
		SharedPreferences pref = F.getDefaultSharedPreferences(ctx);
		final boolean beacon_no_delay_report = pref.getBoolean("beacon_no_delay_report", false);
		// The preference is read on every batch, but the DB idle value comes back only at the next
		// cache reload after the preference is turned off.
		if (beacon_no_delay_report) {
			beacon_report_idle_secs = 3;
		}

		DB db = DB.getInstance(ctx);
		try {
			Cursor c;
			db.beginTransaction(true);
			
			LinkedHashMap<Integer, LeafBeacon> opengateButtonBeacons = new LinkedHashMap<Integer, LeafBeacon>();
			LinkedHashMap<Integer, LeafBeacon> instantBeacons = new LinkedHashMap<Integer, LeafBeacon>();
			for (Beacon b : beacons) {
				if (b.getDistance() <= beacon_opengate_distance) {
					// The join with groups leaves out beacons whose group row is missing, and only
					// the first matching beacon row is used.
					c = db.rawQuery("SELECT b.* FROM beacon b, groups g WHERE g.groupid = b.groupid AND b.uuid = '" + b.getId1().toString() + "' AND b.major = '" + b.getId2().toString() + "' AND b.minor = '" + b.getId3().toString() + "' AND b.type IN ('opengate-button', 'opengate-instant')");
					if (c.getCount() > 0) {
						c.moveToFirst();
						final int beaconid = c.getInt(c.getColumnIndex("beaconid"));
						final long lastuse = c.getLong(c.getColumnIndex("lastuse"));
						LeafBeacon beacon = LeafBeacon.fromCursor(c);
						beacon.distance = b.getDistance();
						// Every button beacon in range is collected by beaconid, but at most one
						// instant beacon is kept per batch.
						if (c.getString(c.getColumnIndex("type")).equals("opengate-button")) {
							opengateButtonBeacons.put(beaconid, beacon);
						}
						else if (instantBeacons.size() <= 0) {
							long now = Calendar.getInstance().getTimeInMillis();
							// An instant beacon is skipped when lastuse is negative or falls
							// within max_nextunlock_secs; a lastuse of 0 never blocks it. With a
							// 60-second limit, a use 30 s ago blocks it and a use 90 s ago does
							// not.
							if (lastuse != 0 && (lastuse <= 0 || now - lastuse <= max_nextunlock_secs*1000)) {
								log("instant type opengate but just used within allowed time limit");
							}
							else {
								instantBeacons.put(beaconid, beacon);
							}
						}
					}
					c.close();
				}
			}
			if (opengateButtonBeacons.size() > 0 || instantBeacons.size() > 0) {
				// The popup is called only when at least one open-gate beacon qualified.
				BeaconOpenGatePopupActivity.onNewOpenGateBeacons(ctx, opengateButtonBeacons, instantBeacons);
			}
			
			long now = Calendar.getInstance().getTimeInMillis();
			for (final Beacon b : beacons) {
				if (b.getDistance() <= beacon_ads_distance) {
					c = db.rawQuery("SELECT * FROM beacon_history WHERE uuid = '" + b.getId1().toString() + "' AND major = '" + b.getId2().toString() + "' AND minor = '" + b.getId3().toString() + "'");
					boolean blocked = false;
					long oldlastdetectedms = 0;
					if (c.getCount() > 0) {
						c.moveToFirst();
						oldlastdetectedms = c.getLong(c.getColumnIndex("lastdetectms"));
						// The stored time is overwritten on every sighting, even a blocked one, so
						// a beacon seen continuously keeps being blocked. With 3 idle seconds,
						// sightings every second report only the first time.
						if (now - oldlastdetectedms < beacon_report_idle_secs*1000)
							blocked = true;
						c.close();
						db.execute("UPDATE beacon_history SET lastdetectms = " + now + " WHERE uuid = '" + b.getId1().toString().toString() + "' AND major = '" + b.getId2().toString() + "' AND minor = '" + b.getId3().toString() + "'");
					}
					else {
						c.close();
						// For a first sighting oldlastdetectedms stays 0, so a reset sets the row
						// back to 0 and the next sighting is not blocked.
						db.execute("INSERT INTO beacon_history (uuid, major, minor, lastdetectms) VALUES ('" + b.getId1().toString().toString() + "', '" + b.getId2().toString() + "', '" + b.getId3().toString() + "', " + now + ")");
					}
					
					// restores the previous detection time if the server rejects the report
					final String resetquery_ = "UPDATE beacon_history SET lastdetectms = " + oldlastdetectedms + " WHERE uuid = '" + b.getId1().toString().toString() + "' AND major = '" + b.getId2().toString() + "' AND minor = '" + b.getId3().toString() + "'";
					if (!blocked) {
						String param = "uuid=" + b.getId1().toString().toString() + "&major=" + b.getId2().toString() + "&minor=" + b.getId3().toString();
						// Only "store" responses lead to a notification, and only when the store
						// is not in store_disabled_advertisement (the list the settings screen can
						// unhide) and the image URL is not empty. The image is cached as "ba-"
						// plus its file name, used at once if present, or downloaded and then
						// notified.
						API.postAsync(ctx, "beacon/detected-beacon.php", param, new API.APIResponseHandler() { public void processResponse(API.APIResponse ar) {
							if (ar.ok()) {
								try {
									if (ar.obj.getString("type").equals("store")) {
										int storeid = ar.obj.getInt("id_company");
										DB db = DB.getInstance(ctx);
										String blocked = db.queryDBFor1Item("SELECT storeid FROM store_disabled_advertisement WHERE storeid = " + storeid);
										if (blocked.length() > 0) {
											return;
										}

										String url = ar.obj.getString("image_url");
										if (url.length() == 0) {
											return;
										}
										String storename = ar.obj.getString("store_name");
										final int productid = ar.obj.getInt("id_product");
										final String description = ar.obj.getString("description");
										final File cacheFile = new File(ctx.getCacheDir(), "ba-" + LeafUtility.getFilenameFromPath(url));
										final String adrequestid = ar.obj.getString("id_request");
										final int advertisementid = ar.obj.getInt("id_advertisement");
										final boolean alloworder = ar.obj.getBoolean("allow_order");
										if (cacheFile.exists()) {
											LeafNotifyManager.notifyStoreAdvertisement(ctx, storename, description, cacheFile, storeid, productid, alloworder, advertisementid, adrequestid);
										}
										else {
											LeafHttp.downloadFileAsync(ctx, url, cacheFile, null, new Runnable() { public void run() {
												LeafNotifyManager.notifyStoreAdvertisement(ctx, storename, description, cacheFile, storeid, productid, alloworder, advertisementid, adrequestid);
											}}, null);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							else if (ar.statusCode("-99")) {
								DB db = DB.getInstance(ctx);
								db.executeWithTransaction(resetquery_);
							}
						}});
					}
				}
			}
			
			// Forwarded on every non-empty batch; BeaconSettingsActivity drops it unless its
			// window is active.
			if (beacons.size() > 0) {
				BeaconSettingsActivity.onNewBeacons(ctx, beacons);
			}
			
			db.setTransactionSuccessful();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			db.endTransaction();
		}
		
	}
	
    @Override 
    public void onDestroy() { 
    	super.onDestroy();
		
		log("bluetooth service destroyed");
		
    	if (beaconManager != null) {
    		// The two try blocks are separate, so a failure while stopping ranging or monitoring
    		// still lets the callback be cleared and the manager be unbound.
    		try { beaconManager.stopRangingBeaconsInRegion(myRegion); beaconManager.stopMonitoringBeaconsInRegion(myRegion); } catch (Exception e) { }
    		try { beaconManager.setNonBeaconLeScanCallback(null); beaconManager.unbind(this); } catch (Exception e) { }
    	}
    }

	private BeaconManager beaconManager;
    private Context ctx;

    /**
     * Values for the "scanmode" intent extra read in handleCommand.
     */
    public static final int scanModeNormal = 0;
	public static final int scanModeFast = 1;
	private int scanMode = scanModeNormal;
    
    /**
     * With all three identifiers null the region matches every beacon the parsers decode.
     */
    private Region myRegion = new Region("myRangingUniqueId", null, null, null);

    /**
     * Parses the whole JSON on every call. It returns null when the settings string is null or
     * empty, the JSON is invalid, or the key is missing.
     */
    public static String getControlParameterStringByName(String paramName) {
		if (Settings.smart_lock_control_parameters != null && Settings.smart_lock_control_parameters.length() > 0) {
			try {
				JSONObject obj = new JSONObject(Settings.smart_lock_control_parameters);
				return obj.getString(paramName);
			}
			catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Same lookup as the string version, but it also returns null when the value is not a JSON
	 * array.
	 */
	public static JSONArray getControlParameterJSONArrayByName(String paramName) {
		if (Settings.smart_lock_control_parameters != null && Settings.smart_lock_control_parameters.length() > 0) {
			try {
				JSONObject obj = new JSONObject(Settings.smart_lock_control_parameters);
				return obj.getJSONArray(paramName);
			}
			catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	private void updateScanSpeed() {
	}

}
