/*
 * Checks orders from both sides against CloudServer state. These cover a buyer's order view and
 * its status change delivered by a push, the store owner's customer-orders list after a checkout,
 * and the review dialog reached from a coupon-use notification. Each test edits the server's
 * tables or posts to the server as a given user. deliverPushes then replays that user's pushes
 * through the FCM service, and tap builds the screen named by the newest notification's content
 * intent. openedOrder and notificationText are shared by these steps.
 */
package com.leaf.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.leaf.app.WelcomeActivity;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/** My purchases and one order (ViewOrderActivity), the store owner's customer orders, the review a notification asks for. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends StoreAppTest {

	/**
	 * Waits for the queued start, builds the order screen from it, and then waits until its scroll
	 * view is visible; the test takes that as the sign that the order has loaded.
	 */
	static ViewOrderActivity openedOrder(android.app.Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		final ViewOrderActivity order = start(from, ViewOrderActivity.class);
		waitFor(() -> order.findViewById(R.id.SV).getVisibility() == View.VISIBLE);
		return order;
	}

	/**
	 * Reads EXTRA_TEXT from the notification's extras; toString throws a NullPointerException if a
	 * notification carries no text.
	 */
	static String notificationText(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void myOrderShowsItsItemsAndTheStatusTheStoreGivesIt() throws Exception {
		StoresActivity stores = openStores("alice@northwind.example", "Alice#2024pass");
		stores.findViewById(R.id.purchasetab).performClick();
		final LinearLayout purchases = stores.findViewById(R.id.purchaseContent);
		waitFor(() -> texts(purchases).contains("Northwind Mart"));
		click(purchases, "Northwind Mart");
		ViewOrderActivity order = openedOrder(stores);
		ArrayList<String> shown = texts(order);
		assertTrue(shown.toString(), shown.contains("Fresh milk 1L x 2"));
		// the line (2 x 7.50) and the order's total
		assertEquals(shown.toString(), 2, Collections.frequency(shown, "RM 15.00"));
		// The expected status is composed from resources as "<status>: <in_process>".
		assertTrue(shown.contains(order.getString(R.string.status) + ": " + order.getString(R.string.in_process)));
		assertTrue(shown.contains("Bob"));

		// The store approves it; the notification it sends opens the order as the server has it now.
		State s = CloudServer.state();
		// The stored order is changed directly, so the screen opened by the push must show the
		// server's current status, not the one already on screen.
		State.find(s.table("store_orders"), "orderid", 1).put("orderstatus", "approved");
		// The extras form a JSON array of key, value and type entries; storeid 1 and orderid 1 are
		// given as ints and serialized into android_intent.
		JSONArray extras = new JSONArray().put(new JSONObject().put("key", "storeid").put("value", "1").put("type", "int"))
				.put(new JSONObject().put("key", "orderid").put("value", "1").put("type", "int"));
		// The push is addressed to user 3, and deliverPushes copies each key of its json object
		// into the RemoteMessage data as a string.
		s.table("pushes").add(new JSONObject().put("to", 3).put("json", new JSONObject().put("type", "open_app")
				.put("content", "Order NM-000001 approved").put("android_activity", ViewOrderActivity.class.getName()).put("android_intent", extras.toString())));
		// tap asserts that the intent targets ViewOrderActivity before it builds the screen.
		final ViewOrderActivity approved = tap(deliverPushes(3), ViewOrderActivity.class);
		waitFor(() -> approved.findViewById(R.id.SV).getVisibility() == View.VISIBLE);
		assertTrue(texts(approved).contains(order.getString(R.string.status) + ": " + order.getString(R.string.approved)));
	}

	@Test
	public void storeOwnerIsToldOfANewOrderAndSeesItsCustomer() throws Exception {
		State s = CloudServer.state();
		// A coupon sold three days ago: the owner's list leaves coupons out, and their age heading with them.
		State.find(s.table("coupons"), "id", 1).put("date", LeafUtility.dateformatter_sqldatetime.format(new Date(System.currentTimeMillis() - 3 * 86400000L)));
		WelcomeActivity home = openHome(WelcomeActivity.class, "+60198765432", "Bob#2024passw");

		// Alice orders two loaves on her phone.
		String cart = "[{\"productid\":2,\"quantity\":2,\"attributes\":[],\"deliverymethod\":\"cashonpickup\",\"leafpoints\":0}]";
		// The items JSON is URL-encoded because it holds quotes, braces and commas; it asks for
		// product 2 twice, cash on pickup, with no leaf points.
		postAs(3, "store/checkout", "storeid=1&action=submit&pickuptime=&items=" + URLEncoder.encode(cart, "UTF-8"));

		// User 4 is the store owner logged in on this device, so the new-order push is delivered
		// to that user.
		Notification n = deliverPushes(4);
		assertEquals("New order from Alice", notificationText(n));
		final CustomerOrdersActivity orders = tap(n, CustomerOrdersActivity.class);
		final LinearLayout list = orders.findViewById(R.id.mainContent);
		waitFor(() -> texts(list).contains("Alice"));
		ArrayList<String> rows = texts(list);
		// The first row is the last-24-hours heading, and no last-7-days heading appears because
		// the three-day-old coupon is left out of the list.
		assertEquals(rows.toString(), orders.getString(R.string.last_x_hours, "24"), rows.get(0));
		assertFalse(rows.toString(), rows.contains(orders.getString(R.string.last_x_days, "7")));
		assertTrue(rows.contains(orders.getString(R.string.x_items, "1") + "  \u00b7  RM 15.00"));

		// The new order's row: the two loaves at RM 4.20 each (the discounted price StoresTest
		// checks) give 2 x 4.20 = RM 8.40.
		click(list, orders.getString(R.string.x_items, "1") + "  \u00b7  RM 8.40");
		ViewOrderActivity order = openedOrder(orders);
		ArrayList<String> shown = texts(order);
		assertTrue(shown.toString(), shown.contains("Alice"));
		// When the owner opens the order, the buyer's name appears together with the customer
		// label.
		assertTrue(shown.contains(order.getString(R.string.customer)));
		assertTrue(shown.contains("Bread loaf x 2"));
	}

	@Test
	public void usedCouponAsksForAReviewThroughItsNotification() throws Exception {
		// User 3 is logged in on the device, and a location is set before the store's coupon use
		// is posted.
		openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");
		putLocation(3.1392, 101.6870);
		// Bob's store takes two of Alice's breakfast coupons.
		postAs(4, "store/use-coupon", "couponid=1&quantity=2");

		// The use creates a push to the buyer, user 3, and the expected text fills the count
		// placeholder with 1.
		Notification n = deliverPushes(3);
		assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.you_have_x_trans_pending_review, "1"), notificationText(n));
		// The notification opens StoresActivity, which in turn starts ViewCouponActivity, so the
		// test waits for that queued start.
		final StoresActivity stores = tap(n, StoresActivity.class);
		waitFor(() -> shadowOf(stores).peekNextStartedActivity() != null);
		ViewCouponActivity coupon = start(stores, ViewCouponActivity.class);
		// The review dialog is found as the latest dialog that contains a rating bar.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ratingbar) != null);
		final Dialog review = ShadowDialog.getLatestDialog();
		review.findViewById(R.id.submitbtn).performClick();
		// Submitting with no rating gives the please_rate_1_5 toast instead of sending the review.
		assertEquals(coupon.getString(R.string.please_rate_1_5), ShadowToast.getTextOfLatestToast());
		((RatingBar) review.findViewById(R.id.ratingbar)).setRating(5);
		((TextView) review.findViewById(R.id.reviewTV)).setText("Quick and friendly");
		review.findViewById(R.id.submitbtn).performClick();
		// The dialog closes once the review with rating 5 and its text has been submitted.
		waitFor(() -> !review.isShowing());

		// Entry 1 of the first coupon's usedhistory must now carry the rating and the review text.
		JSONObject used = CloudServer.state().table("coupons").get(0).getJSONArray("usedhistory").getJSONObject(1);
		assertEquals(5, used.getInt("rating"));
		assertEquals("Quick and friendly", used.getString("review"));
		// The buyer's pending_review count must drop back to 0.
		assertEquals(0, CloudServer.state().user(3).getJSONObject("settings").getInt("pending_review"));
		// completedReview is a static field of ViewCouponActivity, so it is read without the
		// screen instance.
		assertTrue(ViewCouponActivity.completedReview);
	}
}
