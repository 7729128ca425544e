// Stand-in for the Synotor BLE door-lock SDK's com.synotor.sdk.LibDevModel: a lock (serial, MAC,
// eKey, type, validity) and the static scan and command calls. There is no Bluetooth radio here:
// the locks "in range" are those put in IN_RANGE (serial -> signal strength), which the app never
// does itself; a test or the start command puts the doors of its community there. A scan reports
// them on the main thread; every command to a lock answers success (0) on the calling thread.
package com.synotor.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LibDevModel {

	/** The locks a scan finds: serial (devSn) -> RSSI. */
	public static final Map<String, Integer> IN_RANGE = new ConcurrentHashMap<String, Integer>();

	public String devMac;
	public String devSn;
	public String eKey;
	public int devType;
	public String startDate;
	public String endDate;

	/**
	 * Reports each lock in range at once (returnAtOnce), then all of them when scanMs has passed.
	 */
	public static int scanDevice(Context ctx, boolean returnAtOnce, int scanMs, final ScanCallback callback) {
		Handler handler = new Handler(Looper.getMainLooper());
		final ArrayList<String> devSns = new ArrayList<String>(IN_RANGE.keySet());
		final ArrayList<Integer> rssis = new ArrayList<Integer>();
		for (String devSn : devSns) rssis.add(IN_RANGE.get(devSn));
		if (returnAtOnce) {
			for (int i = 0; i < devSns.size(); i++) {
				final String devSn = devSns.get(i);
				final int rssi = rssis.get(i);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onScanResultAtOnce(devSn, rssi);
					}
				});
			}
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.onScanResult(devSns, rssis);
			}
		}, scanMs);
		return 0;
	}

	/** op 0 opens the door. */
	public static int controlDevice(Context ctx, int op, LibDevModel dev, Object extra, LibInterface.ManagerCallback callback) {
		callback.setResult(0, new Bundle());
		return 0;
	}

	/** time is yyyyMMddHHmmss followed by the two-digit weekday. */
	public static int syncDeviceTime(Context ctx, LibDevModel dev, String time, LibInterface.ManagerCallback callback) {
		callback.setResult(0, new Bundle());
		return 0;
	}

	/** The two settings after wiegandBits are not used here. */
	public static int setDeviceConfig(Context ctx, LibDevModel dev, int wiegandBits, int setting2, int setting3, LibInterface.ManagerCallback callback) {
		callback.setResult(0, new Bundle());
		return 0;
	}
}
