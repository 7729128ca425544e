/*
 * Tests the map screen by handing it a GoogleMap built from reflection proxies, since the Maps
 * package supplies none under Robolectric. fakeMap swaps the static delegates of the bitmap and
 * camera factories, then wraps a delegate proxy that gives each added marker its own proxy with
 * its options' values and records every single-argument setter under the setter's name. After
 * onMapReady, the test reads the activity's marker maps, then uses infoWindowClick to call the
 * recorded info window listener as the map would. defaultValue answers every call that the proxies
 * do not handle.
 */
package com.leaf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.leaf.app.emergency.NearbyEmergencyEventDialog;
import com.leaf.app.store.ViewStoreActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * The map places the server's friends, home, stores and events, and an info window opens its
 * item. The Maps package draws nothing under Robolectric and never hands over a map; the map given
 * to onMapReady here only keeps the markers that the activity places and the listeners it sets.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTest {

	@Test
	public void placesFriendsHomeStoresAndEventsAndInfoWindowsOpenThem() throws Exception {
		// An active event with a location of its own: the map places a marker for it at that point
		// and counts it in eventCountTV.
		CloudServer.state().events.add(new JSONObject().put("eventid", 7).put("userid", 5).put("groupid", 1).put("msg", "Fire")
				.put("isactive", 1).put("location", "3.1371,101.6848").put("date", "2024-05-02 10:00:00"));
		// A store advertised at any distance: the test knows no location of Alice's.
		CloudServer.state().stores.get(0).put("advertisekm", 0);
		WelcomeActivity home = openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");
		Application app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted before the map screen is built, so that screen is
		// set up with location access.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		home.findViewById(R.id.main_map_img).performClick();
		final ViewMapActivity map = Robolectric.buildActivity(ViewMapActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		Map<String, Object> listeners = new HashMap<String, Object>();
		// onMapReady is called directly with the fake map; from then on, listeners holds each
		// listener the activity sets on it.
		map.onMapReady(fakeMap(listeners));
		// The store markers arrive after the server's answer, so the test waits for them; the
		// friend and event markers are checked after that.
		waitFor(() -> map.storeMarkers != null);

		// The marker maps are keyed by id: friend userid 4, store id 1 and event id 7 from the
		// server's state.
		assertEquals("Bob", map.visibleFriendsMarkers.get(4).getTitle());
		assertEquals(new LatLng(3.1402, 101.6875), map.visibleFriendsMarkers.get(4).getPosition());
		assertEquals("Northwind Mart", map.storeMarkers.get(1).getTitle());
		assertEquals(new LatLng(3.1371, 101.6848), map.eventMarkers.get(7).getPosition());
		assertEquals("1", ((TextView) map.findViewById(R.id.eventCountTV)).getText().toString());
		assertEquals(View.VISIBLE, map.findViewById(R.id.gohomeBtn).getVisibility());

		// The event's info window opens the event in the nearby-event dialog.
		infoWindowClick(listeners, map.eventMarkers.get(7));
		// The info window click shows its dialog at once, so the newest dialog is the one it
		// opened.
		NearbyEmergencyEventDialog dialog = (NearbyEmergencyEventDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Carol", ((TextView) dialog.findViewById(R.id.nameTV)).getText().toString());
		dialog.dismiss();
		// A friend's opens the chat with them, a store's the store.
		infoWindowClick(listeners, map.visibleFriendsMarkers.get(4));
		// The chat with the friend is started with that friend's userid as an extra.
		assertEquals(4, shadowOf(map).getNextStartedActivity().getIntExtra("userid", 0));
		infoWindowClick(listeners, map.storeMarkers.get(1));
		Intent store = shadowOf(map).getNextStartedActivity();
		assertEquals(ViewStoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(1, store.getIntExtra("storeid", 0));
	}

	/**
	 * Calls the listener wrapper that the map recorded for setOnInfoWindowClickListener, passing
	 * it the marker's own delegate read from the marker's field, which is the proxy that addMarker
	 * returned.
	 */
	static void infoWindowClick(Map<String, Object> listeners, Marker m) throws Exception {
		Class<?> markerDelegate = Class.forName("com.google.android.gms.internal.maps.zzah");
		Method click = Class.forName("com.google.android.gms.maps.internal.zzad").getMethod("zzb", markerDelegate);
		click.invoke(listeners.get("setOnInfoWindowClickListener"), (Object) ReflectionHelpers.getField(m, "zza"));
	}

	/** a map that keeps its markers (position, title, snippet) and the listeners set on it */
	public static GoogleMap fakeMap(Map<String, Object> listeners) throws Exception {
		ClassLoader cl = GoogleMap.class.getClassLoader();
		Class<?> markerDelegate = Class.forName("com.google.android.gms.internal.maps.zzah");
		// The bitmap and camera factories get proxies that return the called method's name,
		// wrapped, so icons and camera moves can be made with no Maps service behind them.
		BitmapDescriptorFactory.zza((com.google.android.gms.internal.maps.zzi) Proxy.newProxyInstance(cl,
				new Class<?>[]{Class.forName("com.google.android.gms.internal.maps.zzi")}, (p, m, a) -> ObjectWrapper.wrap(m.getName())));
		CameraUpdateFactory.zza((com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(cl,
				new Class<?>[]{com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate.class}, (p, m, a) -> ObjectWrapper.wrap(m.getName())));
		IGoogleMapDelegate delegate = (IGoogleMapDelegate) Proxy.newProxyInstance(cl, new Class<?>[]{IGoogleMapDelegate.class}, (p, m, a) -> {
			if (m.getName().equals("addMarker")) {
				MarkerOptions o = (MarkerOptions) a[0];
				// The options are copied when the marker is added; each kept value has one method
				// that returns it and one that replaces it.
				Object[] state = {o.getPosition(), o.getTitle(), o.getSnippet()};
				return Proxy.newProxyInstance(cl, new Class<?>[]{markerDelegate}, (mp, mm, ma) -> {
					switch (mm.getName()) {
						case "zzj": return state[0];
						case "zzw": state[0] = ma[0]; return null;
						case "zzm": return state[1];
						case "zzA": state[1] = ma[0]; return null;
						case "zzl": return state[2];
						case "zzy": state[2] = ma[0]; return null;
						// Hash, equality and name go by the proxy's identity, so two markers never
						// compare equal and each keeps a stable key.
						case "zzg": case "hashCode": return System.identityHashCode(mp);
						case "zzE": case "equals": return mp == ma[0];
						case "zzk": case "toString": return "m" + System.identityHashCode(mp);
					}
					return defaultValue(mm);
				});
			}
			// A later call to the same setter replaces the listener kept before it.
			if (m.getName().startsWith("set") && a != null && a.length == 1) listeners.put(m.getName(), a[0]);
			// UI settings get a proxy of their own, so the calls the activity makes on them return
			// defaults instead of failing on null.
			if (m.getName().equals("getUiSettings"))
				return Proxy.newProxyInstance(cl, new Class<?>[]{m.getReturnType()}, (up, um, ua) -> defaultValue(um));
			return defaultValue(m);
		});
		return new GoogleMap(delegate);
	}

	/**
	 * A proxy that returns null for a primitive return type throws NullPointerException, so each
	 * primitive type gets its zero or false; object and void methods get null.
	 */
	static Object defaultValue(Method m) {
		Class<?> t = m.getReturnType();
		if (t == boolean.class) return false;
		if (t == int.class) return 0;
		if (t == float.class) return 0f;
		if (t == double.class) return 0d;
		if (t == long.class) return 0L;
		return null;
	}
}
