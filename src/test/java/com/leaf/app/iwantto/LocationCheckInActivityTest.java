/*
 * Gives the device a GPS fix before the check-in screen opens, then checks the places it lists as
 * near, narrows them with a search, confirms a check-in and reads the record that the server
 * stored in check_ins.
 */
package com.leaf.app.iwantto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Check in at a place near where the device is. */
@RunWith(RobolectricTestRunner.class)
public class LocationCheckInActivityTest extends IWantToScreens {

	@Test
	public void checksInAtANearbyPlace() throws Exception {
		// Permission, enabled provider and fix are all set before openRow, so the screen already
		// has a position when it first asks.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(3.1391);
		here.setLongitude(101.6870);
		here.setAccuracy(15);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);

		LocationCheckInActivity checkIn = openRow("Location check-in", LocationCheckInActivity.class);
		View list = checkIn.findViewById(R.id.mainContent);
		// Exactly two rows means the nearby list has loaded.
		waitFor(() -> texts(list).size() == 2);
		// The places near, nearest first; the tower 3 km away is not among them.
		assertEquals(Arrays.asList("Northwind Homes clubhouse", "Northwind Mart"), texts(list));

		((EditText) checkIn.findViewById(R.id.searchET)).setText("club");
		// The refresh button sends the typed search, here club, which leaves one of the two
		// places.
		checkIn.findViewById(R.id.refreshbtn).performClick();
		waitFor(() -> texts(list).equals(Arrays.asList("Northwind Homes clubhouse")));
		click(list, "Northwind Homes clubhouse");
		assertTrue(texts(dialog()).contains("Check in at Northwind Homes clubhouse?"));
		click(dialog(), "Yes");
		// The screen finishes after Yes, so waiting for that means the check-in has reached the
		// server before its table is read; get(0) is the first record there.
		waitFor(checkIn::isFinishing);
		JSONObject record = CloudServer.state().table("check_ins").get(0);
		assertEquals(3, record.getInt("userid"));
		assertEquals(1, record.getInt("id_place"));
		// The stored latitude is the simulated fix's 3.1391.
		assertEquals(3.1391, record.getDouble("latitude"), 1e-9);
	}
}
