package com.leaf.app.store;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.appsdk.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The store tests' way in: a resident at home, near the Northwind stores, taps the home's store tile. */
public abstract class StoreAppTest extends AppTest {

	/** The device's location, as its last GPS fix, with the permission to read it. */
	static void putLocation(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	static <T extends Activity> T start(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
			throw new AssertionError("started " + next + ", not " + screen.getSimpleName());
		}
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Logs in, opens the home and its store tile: the stores list, once loaded. */
	static StoresActivity openStores(String login, String password) throws Exception {
		WelcomeActivity home = openHome(WelcomeActivity.class, login, password);
		putLocation(3.1392, 101.6870);
		home.findViewById(R.id.main_store_img).performClick();
		final StoresActivity stores = start(home, StoresActivity.class);
		waitFor(() -> stores.storesList.size() > 0);
		return stores;
	}
}
