// Stand-in for liblinphone's org.linphone.mediastream.Version: the device's Android API level.
package org.linphone.mediastream;

import android.os.Build;

public class Version {

	public static boolean sdkAboveOrEqual(int value) {
		return Build.VERSION.SDK_INT >= value;
	}
}
