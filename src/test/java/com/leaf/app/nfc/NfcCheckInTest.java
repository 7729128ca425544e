package com.leaf.app.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.leaf.app.AppTest;
import com.leaf.app.database.DB;
import com.leaf.app.main.GridHomeTest.GridHome;
import com.leaf.app.util.API;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/** NFC check-in of the guard, from the home's NFC tile and from tags the phone touches. */
@RunWith(RobolectricTestRunner.class)
public class NfcCheckInTest extends AppTest {

	static final String GUARD_POST = "0x04a1b2c3d4e5f6", CAR_PARK = "0x04a1b2c3d4e5f7", NEW_TAG = "0x04ffee0011223344";

	@Before
	public void switchNfcOn() {
		nfcOn();
	}

	static void nfcOn() {
		// a phone with NFC, switched on
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
	}

	/** the intent the system delivers for a touched tag (ACTION_TECH_DISCOVERED with the tag and its id) */
	static Intent touched(Class<?> screen, String uid) {
		byte[] id = new byte[uid.length() / 2 - 1];
		for (int i = 0; i < id.length; i++) id[i] = (byte) Integer.parseInt(uid.substring(2 + 2 * i, 4 + 2 * i), 16);
		Tag tag = Tag.createMockTag(id, new int[]{1}, new Bundle[]{new Bundle()}, 0);
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).setClass(RuntimeEnvironment.getApplication(), screen)
				.putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** presses a button of the latest alert, whose handler runs on the looper */
	static void press(int button) {
		dialog().getButton(button).performClick();
		runFor(0);
	}

	/** the text field of a prompt */
	static EditText field(View v) {
		if (v instanceof EditText) return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText in = field(((ViewGroup) v).getChildAt(i));
			if (in != null) return in;
		}
		return null;
	}

	static JSONObject touchOf(State s, String uid) {
		return State.find(s.nfcTouches, "tagid", uid);
	}

	@Test
	public void checksInSetsUpTagsAndKeepsTouchesWhileOffline() throws Exception {
		State s = CloudServer.state();
		// Northwind Homes checks in without routes.
		s.group(1).put("nfc_patrol_v2_enabled", 0);
		GridHome home = openHome(GridHome.class, "guard@northwind.example", "Guard#2024pass");
		click(home.findViewById(R.id.gridLayout), "NFC check-in");
		ActivityController<NfcCheckInV1Activity> screen = Robolectric.buildActivity(NfcCheckInV1Activity.class, shadowOf(home).getNextStartedActivity()).setup();
		final NfcCheckInV1Activity v1 = screen.get();

		assertTrue(texts(v1).contains("Hold your phone to an NFC tag."));
		assertFalse(texts(v1).contains("Go to Settings"));

		// Today's schedule: one round of Northwind Homes, shown from the job count on top.
		final TextView jobs = v1.findViewById(R.id.topTextBtn2);
		waitFor(() -> jobs.getText().toString().equals("1"));
		jobs.performClick();
		WebView route = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(route).getLastLoadDataWithBaseURL().data.contains("<h3>Night round</h3><ol><li>Guard post</li><li>Car park B1</li>"));
		ShadowDialog.getLatestDialog().dismiss();

		// The guard touches the guard post, a tag the phone doesn't know yet: NfcActivity asks for the group and hands
		// the tag to its check-in, which records it.
		NfcActivity router = Robolectric.buildActivity(NfcActivity.class, touched(NfcActivity.class, GUARD_POST)).setup().get();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Northwind Homes");
		assertTrue(router.isFinishing());
		Intent routed = shadowOf(router).getNextStartedActivity();
		assertEquals(NfcCheckInV1Activity.class.getName(), routed.getComponent().getClassName());
		assertEquals(1, routed.getIntExtra("id_group", 0));
		screen.newIntent(routed);
		waitFor(() -> touchOf(s, GUARD_POST) != null);
		waitFor(() -> dialog() != null && message().equals("Checked in successfully."));
		assertEquals(2, touchOf(s, GUARD_POST).getInt("userid"));

		// A new tag: the guard may manage tags of Northwind Homes, names it, and the server keeps it.
		router = Robolectric.buildActivity(NfcActivity.class, touched(NfcActivity.class, NEW_TAG)).setup().get();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Northwind Homes");
		screen.newIntent(shadowOf(router).getNextStartedActivity());
		waitFor(() -> shadowOf(dialog()).getTitle().toString().equals("New tag found"));
		press(AlertDialog.BUTTON_POSITIVE);
		// A tag needs a name: without one the prompt comes again.
		AlertDialog nameless = dialog();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("All fields are required.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog() != nameless && dialog().isShowing());
		field(dialog().getWindow().getDecorView()).setText("Lobby door");
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> message().equals("The NFC tag was set up successfully."));
		JSONObject tag = State.find(s.tags, "uid", NEW_TAG);
		assertEquals("Lobby door", tag.getString("name"));
		assertEquals(1, tag.getInt("id_group"));

		// The settings refresh brings the group's tags; a known tag goes straight to the check-in.
		API.refreshSettingsAsync(v1, null, null);
		waitFor(() -> DB.getNfcTagFromUid(v1, NEW_TAG) != null);
		router = Robolectric.buildActivity(NfcActivity.class, touched(NfcActivity.class, NEW_TAG)).setup().get();
		assertTrue(router.isFinishing());
		final AlertDialog earlier = dialog();
		screen.newIntent(shadowOf(router).getNextStartedActivity());
		waitFor(() -> touchOf(s, NEW_TAG) != null && dialog() != earlier && message().equals("Checked in successfully."));

		// While the server can't be reached, a touch handed to the open screen is kept on the phone ...
		assertEquals(v1, shadowOf(NfcAdapter.getDefaultAdapter(v1)).getEnabledActivity());
		server.unreachable = true;
		screen.newIntent(touched(NfcCheckInV1Activity.class, CAR_PARK));
		waitFor(() -> shadowOf(dialog()).getTitle().toString().equals("Offline"));
		assertEquals("1", DB.getInstance(v1).queryDBFor1Item("SELECT COUNT(*) FROM offline_nfc_touch WHERE tagid = '" + CAR_PARK + "'"));
		assertEquals(null, touchOf(s, CAR_PARK));
		// A settings refresh that the server answers with maintenance keeps it too.
		API.refreshSettingsAsyncResponseHandler(v1, new API.APIResponse(v1, API.HTTP_RESP_MAINTENANCE), NfcCheckInV1Activity.getOfflineNfcTouchesJsonArray(v1), null, null);
		assertEquals("1", DB.getInstance(v1).queryDBFor1Item("SELECT COUNT(*) FROM offline_nfc_touch"));

		// ... and sent with the next check-in once it can.
		server.unreachable = false;
		int before = s.nfcTouches.size();
		screen.newIntent(touched(NfcCheckInV1Activity.class, GUARD_POST));
		waitFor(() -> s.nfcTouches.size() == before + 2);
		assertEquals(1, touchOf(s, CAR_PARK).getInt("offline"));
		waitFor(() -> DB.getInstance(v1).queryDBFor1Item("SELECT COUNT(*) FROM offline_nfc_touch").equals("0"));
	}
}
