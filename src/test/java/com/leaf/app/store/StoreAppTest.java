package com.leaf.app.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.firebase.messaging.RemoteMessage;
import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.service.MyFirebaseMessagingService;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;
import java.util.List;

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

	/** The push messages the server sent the user, delivered as FCM does; returns the notification they post. */
	static Notification deliverPushes(int userid) throws Exception {
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		final int before = shadowOf(nm).getAllNotifications().size();
		MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
		for (JSONObject push : CloudServer.state().table("pushes")) {
			if (push.getInt("to") != userid) continue;
			RemoteMessage.Builder message = new RemoteMessage.Builder("leaf");
			JSONObject data = push.getJSONObject("json");
			for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
				String key = keys.next();
				message.addData(key, data.getString(key));
			}
			fcm.onMessageReceived(message.build());
		}
		waitFor(() -> shadowOf(nm).getAllNotifications().size() > before);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		return all.get(all.size() - 1);
	}

	/** Taps the notification: the screen its intent opens. */
	static <T extends Activity> T tap(Notification n, Class<T> screen) {
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
