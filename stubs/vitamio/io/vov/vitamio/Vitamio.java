// Stand-in for the Vitamio player library (io.vov.vitamio), which ships native players and has
// no Maven artifact here. There is no player in this build.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	/**
	 * Always false: no native player libraries are installed.
	 */
	public static boolean isInitialized(Context ctx) {
		return false;
	}
}
