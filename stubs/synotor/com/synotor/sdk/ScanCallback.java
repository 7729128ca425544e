// Stand-in for the Synotor BLE door-lock SDK's com.synotor.sdk.ScanCallback: what a scan reports.
// See LibDevModel.scanDevice.
package com.synotor.sdk;

import java.util.ArrayList;

public interface ScanCallback {

	/** At the end of the scan: every lock found, with its signal strength. */
	void onScanResult(ArrayList<String> devSns, ArrayList<Integer> rssis);

	/** As soon as a lock is found, when the scan was started with returnAtOnce. */
	void onScanResultAtOnce(String devSn, int rssi);
}
