package com.leaf.host;

import android.app.Application;

import com.leaf.appsdk.LeafAppSDKManager;

/**
 * A host app that embeds the SDK: its own Application starts the SDK manager in SDK mode, with a
 * storage folder of its own.
 */
public class HostApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		LeafAppSDKManager.init(this, "sdk", getFilesDir().getAbsolutePath() + "/leafsdk/");
	}
}
