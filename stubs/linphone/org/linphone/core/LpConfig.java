// Stand-in for liblinphone's org.linphone.core.LpConfig (3.x Java API), the core's settings file.
// No stack reads it here: values are ignored.
package org.linphone.core;

public class LpConfig {

	LpConfig() {
	}

	public void setInt(String section, String key, int value) {
	}
}
