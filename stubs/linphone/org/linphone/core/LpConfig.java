// Stand-in for liblinphone's org.linphone.core.LpConfig (3.x Java API), the core's settings file.
// No stack reads it here: values are kept, by "section/key".
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class LpConfig {

	private final Map<String, Integer> values = new HashMap<String, Integer>();

	LpConfig() {
	}

	public void setInt(String section, String key, int value) {
		values.put(section + "/" + key, value);
	}
}
