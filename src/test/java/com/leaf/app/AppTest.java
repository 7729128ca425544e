package com.leaf.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.leaf.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Shared setup of the app's tests: the server replacement runs on the port that the cloud URL settings name, with
 * the seeded community, for each test.
 */
public abstract class AppTest {
	protected CloudServer server;

	@Before
	public void startServer() throws Exception {
		server = CloudServer.start(8089);
		// A device creates the manifest's content providers at launch; Robolectric leaves that to the test.
		Robolectric.setupContentProvider(FacebookInitProvider.class, "com.leaf.appsdk.FacebookInitProvider");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper (and its clock) in small steps while request threads work, until done is true. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (done.call()) return;
			Thread.sleep(25);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		throw new AssertionError("timed out");
	}

	public static void runFor(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** The visible texts under v, in layout order. */
	public static ArrayList<String> texts(View v) {
		ArrayList<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, ArrayList<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	public static ArrayList<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
