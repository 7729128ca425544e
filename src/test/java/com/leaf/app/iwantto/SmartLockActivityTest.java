package com.leaf.app.iwantto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;
import com.synotor.sdk.LibDevModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Open a Bluetooth door through the lock SDK stand-in, a QR-code door and an internet door; the lock admin screen. */
@RunWith(RobolectricTestRunner.class)
public class SmartLockActivityTest extends IWantToScreens {

	@After
	public void noLocksNear() {
		LibDevModel.IN_RANGE.clear();
	}

	@Test
	public void opensDoorsOfEachKind() throws Exception {
		State s = CloudServer.state();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH);
		BluetoothAdapter.getDefaultAdapter().enable();
		LibDevModel.IN_RANGE.put("SN-0001", -60);

		IWantToActivity menu = openMenu();
		SmartLockActivity first = open(menu, "Smart lock", SmartLockActivity.class);
		// The first sync brings Bluetooth doors: the screen starts again for them.
		waitFor(first::isFinishing);
		Intent again = shadowOf(first).getNextStartedActivity();
		SmartLockActivity locks = Robolectric.buildActivity(SmartLockActivity.class, again).setup().get();
		View near = locks.findViewById(R.id.nearContent), qr = locks.findViewById(R.id.qrContent);
		waitFor(() -> texts(near).contains("Main lobby"));
		assertEquals(List.of("Pool gate", "Car park gate"), texts(qr));

		// The QR door shows the one-time code that the server issued for it.
		click(qr, "Pool gate");
		Dialog qrDialog = ShadowDialog.getLatestDialog();
		ImageView code = qrDialog.findViewById(R.id.qrcodeImage);
		waitFor(() -> code.getDrawable() != null);
		assertEquals(s.table("door_qrcodes").get(0).getString("code"), LeafIDCardActivityTest.read(code));
		qrDialog.findViewById(R.id.closebtn).performClick();

		// The Bluetooth door opens through the lock SDK, and the app reports it to the server.
		near.findViewById(R.id.nameTV).performClick();
		waitFor(() -> s.table("door_openings").size() == 1);
		JSONObject opened = s.table("door_openings").get(0);
		assertEquals(1, opened.getInt("id_smartdoor"));
		assertEquals("bluetooth", opened.getString("how"));
		assertEquals(View.VISIBLE, near.findViewById(R.id.tickimg).getVisibility());
		waitFor(locks::isFinishing);

		// The internet door opens through the server.
		SmartLockActivity online = Robolectric.buildActivity(SmartLockActivity.class, again).setup().get();
		View qr2 = online.findViewById(R.id.qrContent);
		waitFor(() -> texts(qr2).contains("Car park gate"));
		click(qr2, "Car park gate");
		waitFor(() -> s.table("door_openings").size() == 2);
		assertEquals("internet", s.table("door_openings").get(1).getString("how"));

		// The admin screen finds the lock in range and syncs its clock.
		SmartLockAdminActivity admin = open(menu, "Smart Lock Admin", SmartLockAdminActivity.class);
		View list = admin.findViewById(R.id.mainContent);
		waitFor(() -> texts(list).contains("SN-0001"));
		click(list, "Main lobby");
		click(dialog(), "Sync date and time");
		waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
	}
}
