// Stand-in for the Synotor SDK's com.synotor.sdk.utils.AppUtils: the process's Application,
// taken from the framework's ActivityThread.
package com.synotor.sdk.utils;

import android.app.Application;

public class AppUtils {

	public static Application getApplicationContext() {
		try {
			return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
