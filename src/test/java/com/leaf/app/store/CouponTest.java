/*
 * Drives two coupon screens in Robolectric against the in-process CloudServer state. The first
 * test opens a bought coupon from the stores screen's purchase tab, checks what it shows, and
 * checks where its store button leads. The second turns on the scanner entry, returns a coupon
 * code as the scanner's result, and uses part of that coupon through VerifyCouponActivity. Both
 * tests use the StoreAppTest helpers in order: a queued start is waited for with
 * peekNextStartedActivity, and then start consumes it and builds the screen.
 */
package com.leaf.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.WelcomeActivity;
import com.leaf.app.iwantto.IWantToActivity;
import com.leaf.app.iwantto.LeafIDCardActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** A bought coupon (ViewCouponActivity) and the store's check of one (VerifyCouponActivity). */
@RunWith(RobolectricTestRunner.class)
public class CouponTest extends StoreAppTest {

	@Test
	public void myCouponShowsItsCodeWhatIsLeftAndItsUse() throws Exception {
		// openStores logs in, sets a location near the stores and returns only once the stores
		// list is non-empty, so the purchase tab can be clicked at once.
		final StoresActivity stores = openStores("alice@northwind.example", "Alice#2024pass");
		stores.findViewById(R.id.purchasetab).performClick();
		final LinearLayout purchases = stores.findViewById(R.id.purchaseContent);
		// Purchases load asynchronously, so the test waits for the row's title before any
		// assertion reads the list.
		waitFor(() -> texts(purchases).contains("Breakfast set x5"));
		// The label is built from the app's own quantity_avail resource, so the check does not
		// depend on the wording of the string; 4/5 means four of five uses remain.
		assertTrue(texts(purchases).contains(stores.getString(R.string.quantity_avail) + ": 4/5"));
		click(purchases, "Breakfast set x5");
		// peekNextStartedActivity only looks at the queued intent, which leaves it in place for
		// start to consume on the next line.
		waitFor(() -> shadowOf(stores).peekNextStartedActivity() != null);
		// start throws an AssertionError if the queued intent names another class; otherwise it
		// builds and sets up the screen with that intent.
		final ViewCouponActivity coupon = start(stores, ViewCouponActivity.class);
		waitFor(() -> coupon.findViewById(R.id.nameTV) != null);

		ArrayList<String> shown = texts(coupon);
		assertTrue(shown.toString(), shown.contains("Breakfast set x5"));
		assertTrue(shown.contains("4/5"));
		assertTrue(shown.contains("Show the QR code at the counter."));
		assertTrue(shown.contains("4 \u2605"));
		// The coupon image must have been loaded into the ImageView rather than left empty.
		assertNotNull(((ImageView) coupon.findViewById(R.id.couponimg)).getDrawable());

		coupon.findViewById(R.id.storebtn).performClick();
		// getNextStartedActivity removes the intent from the queue, so each started screen is read
		// once.
		Intent store = shadowOf(coupon).getNextStartedActivity();
		assertEquals(ViewStoreActivity.class.getName(), store.getComponent().getClassName());
		// The default of 0 makes a missing storeid extra fail the check instead of matching.
		assertEquals(1, store.getIntExtra("storeid", 0));
	}

	@Test
	public void storeScansACouponAndUsesPartOfIt() throws Exception {
		// The setting is written into the server state before login, so the I-want-to screen
		// loaded after it lists the scanner entry.
		State s = CloudServer.state();
		s.settings.put("iwantto_show_scanner", 1);
		// CAMERA is granted before the scan button is pressed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		WelcomeActivity home = openHome(WelcomeActivity.class, "+60198765432", "Bob#2024passw");
		home.findViewById(R.id.main_iwantto_img).performClick();
		IWantToActivity iwantto = start(home, IWantToActivity.class);
		waitFor(() -> texts(iwantto).contains(iwantto.getString(R.string.scanner)));
		click(iwantto.findViewById(R.id.mainContent), iwantto.getString(R.string.scanner));
		final LeafIDCardActivity idcard = start(iwantto, LeafIDCardActivity.class);

		// The scanner reads the code on Alice's coupon.
		idcard.findViewById(R.id.scanbtn).performClick();
		Intent scan = shadowOf(idcard).getNextStartedActivity();
		// The scanner's answer is faked: the started scan intent comes back with RESULT_OK and a
		// SCAN_RESULT extra that carries the coupon code.
		shadowOf(idcard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "GPC-1-7F3K9Q"));
		waitFor(() -> shadowOf(idcard).peekNextStartedActivity() != null);
		final VerifyCouponActivity verify = start(idcard, VerifyCouponActivity.class);
		waitFor(() -> verify.findViewById(R.id.nameTV) != null);
		assertTrue(texts(verify).contains("4/5"));
		// The price line is the total_price resource, a colon and the amount.
		assertEquals(verify.getString(R.string.total_price) + ": RM 9.50", ((TextView) verify.findViewById(R.id.totalpriceTV)).getText().toString());

		EditText quantity = verify.findViewById(R.id.usequantityET);
		quantity.setText("5");
		// Asking for 5 when 4 remain replaces the price line with the allowed range, 1 to 4, and
		// disables submit.
		assertEquals(verify.getString(R.string.quantity_within_x_y, "1", "4"), ((TextView) verify.findViewById(R.id.totalpriceTV)).getText().toString());
		assertFalse(verify.findViewById(R.id.submitbtn).isEnabled());
		// Three taps on minus take the quantity from 5 to 4, 3 and then 2.
		verify.findViewById(R.id.minusbtn).performClick();
		verify.findViewById(R.id.minusbtn).performClick();
		verify.findViewById(R.id.minusbtn).performClick();
		assertEquals("2", quantity.getText().toString());
		verify.findViewById(R.id.submitbtn).performClick();
		// The screen finishes only after the submit has gone through, so the toast is read after
		// that wait.
		waitFor(() -> verify.isFinishing());
		assertEquals(verify.getString(R.string.success), ShadowToast.getTextOfLatestToast());

		// Entry 1 of the coupon's usedhistory must hold the quantity of 2 submitted above.
		JSONArray used = State.find(s.table("coupons"), "id", 1).getJSONArray("usedhistory");
		assertEquals(2, used.getJSONObject(1).getInt("quantity"));
		// Using the coupon sets pending_review for user 3, the coupon's buyer; this is the flag
		// that OrdersTest clears through the review dialog.
		assertEquals(1, s.user(3).getJSONObject("settings").getInt("pending_review"));
	}
}
