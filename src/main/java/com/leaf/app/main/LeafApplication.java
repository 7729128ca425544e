package com.leaf.app.main;

import android.app.Application;

import com.leaf.app.obj.LeafActivity;
import com.leaf.appsdk.LeafAppSDKManager;

import java.util.ArrayList;

/**
 * The stand-alone app's Application. It starts the SDK manager in "internal_use" mode, so the app
 * never runs in SDK mode, and keeps the stack of open activities (newest last).
 */
public class LeafApplication extends Application {
	private ArrayList<LeafActivity> activities = new ArrayList<LeafActivity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// The storage folder ends with "/" and holds the app's photo, sound and temp folders.
		LeafAppSDKManager.init(this, "internal_use", getExternalFilesDir(null).getAbsolutePath() + "/");
		// In the foreground only while one of its screens is resumed (LeafActivity), which none is yet.
		LeafAppSDKManager.isAppInForeground = false;
	}

	/**
	 * An activity already on the stack is moved to the top, so one added twice is kept once.
	 */
	public void addActivity(LeafActivity act) {
		activities.remove(act);
		activities.add(act);
	}

	public void popActivity(LeafActivity act) {
		activities.remove(act);
	}

	/**
	 * The most recently added activity still open, or null when none is.
	 */
	public LeafActivity peepLastActivity() {
		if (activities.size() == 0) return null;
		return activities.get(activities.size() - 1);
	}
}
