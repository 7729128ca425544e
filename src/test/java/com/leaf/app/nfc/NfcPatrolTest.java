package com.leaf.app.nfc;

import static com.leaf.app.nfc.NfcCheckInTest.CAR_PARK;
import static com.leaf.app.nfc.NfcCheckInTest.GUARD_POST;
import static com.leaf.app.nfc.NfcCheckInTest.dialog;
import static com.leaf.app.nfc.NfcCheckInTest.message;
import static com.leaf.app.nfc.NfcCheckInTest.press;
import static com.leaf.app.nfc.NfcCheckInTest.touched;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leaf.app.AppTest;
import com.leaf.app.database.DB;
import com.leaf.app.main.GridHomeTest.GridHome;
import com.leaf.app.obj.NfcPatrolCheckpoint;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The guard's patrol of Northwind Homes, a group that patrols with routes. */
@RunWith(RobolectricTestRunner.class)
public class NfcPatrolTest extends AppTest {

	static String status(ViewGroup checkpoints, int index) {
		return ((TextView) checkpoints.getChildAt(index).findViewById(R.id.checkpointStatusTV)).getText().toString();
	}

	@Test
	public void patrolsCheckpointsInOrderAndReportsAFaultyOne() throws Exception {
		NfcCheckInTest.nfcOn();
		State s = CloudServer.state();
		GridHome home = openHome(GridHome.class, "guard@northwind.example", "Guard#2024pass");
		click(home.findViewById(R.id.gridLayout), "Patrol");
		ActivityController<NfcPatrolV2Activity> screen = Robolectric.buildActivity(NfcPatrolV2Activity.class, shadowOf(home).getNextStartedActivity()).setup();
		final NfcPatrolV2Activity v2 = screen.get();

		// Today's routes of the group, and its tags, come with the sync.
		final ViewGroup routes = v2.findViewById(R.id.todaysRoutesLL);
		waitFor(() -> texts(routes).contains("Perimeter"));
		assertTrue(texts(routes).contains("Start now"));
		assertTrue(DB.getNfcTagFromUid(v2, CAR_PARK) != null);
		click(routes, "Perimeter");
		v2.findViewById(R.id.singlePatrolJobStartButton).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		final ViewGroup checkpoints = v2.findViewById(R.id.singlePatrolJobCheckpointsLL);
		waitFor(() -> checkpoints.getChildCount() == 2 && status(checkpoints, 0).startsWith("Waiting"));
		assertEquals(View.VISIBLE, v2.findViewById(R.id.scanTagImgRL).getVisibility());

		// Touching the car park first: a known tag goes straight to the patrol, which asks for the guard post first.
		NfcActivity router = Robolectric.buildActivity(NfcActivity.class, touched(NfcActivity.class, CAR_PARK)).setup().get();
		screen.newIntent(shadowOf(router).getNextStartedActivity());
		assertEquals("Wrong patrol checkpoint", shadowOf(dialog()).getTitle().toString());
		assertTrue(message().startsWith("Please go to Guard post before "));

		// The guard post, touched while the patrol is open, is recorded.
		screen.newIntent(touched(NfcPatrolV2Activity.class, GUARD_POST));
		waitFor(() -> status(checkpoints, 0).startsWith("Completed")
				&& status(checkpoints, 1).startsWith("Waiting"));
		JSONObject run = s.table("patrol_runs").get(0);
		assertEquals(2, run.getInt("started_by"));
		assertEquals("Completed", run.getJSONObject("touches").getJSONObject("0").getString("status"));

		// The car park's tag is damaged: the guard reports it and skips the checkpoint, which ends the patrol.
		checkpoints.getChildAt(1).findViewById(R.id.checkpointOptionImg).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Report NFC tag problem & Skip");
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tag damaged");
		waitFor(() -> status(checkpoints, 1).equals("Skipped\nTag damaged"));
		assertEquals("Ended (Incomplete)", run.getString("status"));
		assertEquals("Status: Ended, incomplete By Northwind Guard House", ((TextView) v2.findViewById(R.id.singlePatrolJobStatusTV)).getText().toString());

		// The server now counts the tag as possibly faulty (not faulty), and so does the route the phone keeps.
		JSONArray kept = new JSONArray(DB.getInstance(v2).queryDBFor1Item("SELECT checkpoints FROM nfc_patrol_route_local WHERE id_group = 1"));
		NfcPatrolCheckpoint carPark = NfcPatrolCheckpoint.fromJsonObject(kept.getJSONObject(1), 1, true);
		assertEquals(1, carPark.is_possible_faulty);
		assertEquals(0, carPark.is_faulty);
	}
}
