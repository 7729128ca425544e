/*
 * Opens the in/out records screen through the I-want-to menu and checks it against the test's
 * cloud server: the loaded list's order and ownership, the notice on a blocked card's row, the
 * type filter and the request it sends, and the visitor details screen that a filtered row opens.
 * The steps run in order, since the visitor row is first in the list only once the Visitor filter
 * has loaded.
 */
package com.leaf.app.iwantto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** In/out records with their filters, a blocked card's notice and a visitor's details. */
@RunWith(RobolectricTestRunner.class)
public class InOutRecordActivityTest extends IWantToScreens {

	@Test
	public void filtersRecordsAndShowsAVisitor() throws Exception {
		InOutRecordActivity records = openRow("In / out records", InOutRecordActivity.class);
		ListView list = records.findViewById(R.id.listview);
		// Parcel collected comes last of the rows checked below, so waiting for it means the list
		// has arrived.
		waitFor(() -> texts(list).contains("Parcel collected"));
		List<String> rows = texts(list);
		// Alice's records, newest first; Bob's are not hers.
		assertTrue(rows.toString(), rows.indexOf("David Lee") < rows.indexOf("Car card") && rows.indexOf("Car card") < rows.indexOf("Parcel collected"));
		assertTrue(!rows.contains("Bob's parcel"));

		// The card that the management blocked says so.
		shadowOf(list).performItemClick(1);
		assertTrue(texts(dialog()).contains("This card was blocked by the management."));

		TextView type = records.findViewById(R.id.typeFilterTV);
		assertEquals("All Type", type.getText().toString());
		type.performClick();
		click(dialog(), "Visitor");
		// Both conditions are needed: David Lee is in the old list too, so the wait ends only once
		// the reloaded list has dropped Parcel collected.
		waitFor(() -> !texts(list).contains("Parcel collected") && texts(list).contains("David Lee"));
		assertEquals("Visitor", type.getText().toString());
		List<JSONObject> requests = CloudServer.state().requests;
		// The server logs each request; the newest is the reload, whose filter_by param carries
		// the chosen type.
		assertEquals("row_type=visitor", requests.get(requests.size() - 1).getJSONObject("params").getString("filter_by"));

		shadowOf(list).performItemClick(0);
		// Robolectric records started activities without launching them, so the details screen is
		// built here from the captured intent.
		ViewVisitorDetailsActivity visitor = Robolectric.buildActivity(ViewVisitorDetailsActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
		runFor(200);
		String details = ((TextView) visitor.findViewById(R.id.tv)).getText().toString();
		assertTrue(details, details.startsWith("David Lee (Visitor)\nNorthwind Homes - A-12-3\nIC: 880101-14-5555\nVehicle number: WXY 1234"));
		assertTrue(details, details.contains("OUT: " + F.dateformatter_nicedatetimesecond_withday.format(F.convertSqlDateTimeToDate("2024-05-02 11:40:00")) + " @ Main gate"));
	}
}
