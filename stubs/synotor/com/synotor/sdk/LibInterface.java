// Stand-in for the Synotor BLE door-lock SDK's com.synotor.sdk.LibInterface: the callback of a
// device command. See LibDevModel.
package com.synotor.sdk;

import android.os.Bundle;

public class LibInterface {

	public interface ManagerCallback {
		/** responseCode 0 is success. */
		void setResult(int responseCode, Bundle responseBundle);
	}
}
