/*
 * Tests the store cart and checkout against the in-process CloudServer. Items are written straight
 * into the local cart with DB.cartAddItem, and the cart dialog is opened from the stores screen.
 * The checkout dialog's "next" button then steps through address entry, the community pickup
 * choice, a further step, the priced review, order placement and "Done". The helpers fill text
 * prompts and read TextViews. The assertions compare the dialogs' texts with the orders, points
 * and saved addresses held by the server, and with the local cart table.
 */
package com.leaf.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.CartItem;
import com.leaf.app.obj.Store;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The cart (CartDialog), its checkout step by step, the order placed and listed. */
@RunWith(RobolectricTestRunner.class)
public class CartTest extends StoreAppTest {

	/** an item as the product page puts it in the store's cart */
	static void addToCart(StoresActivity stores, Store store, int productid, int quantity, CartItem.DeliveryMethod method, int leafpoints, Integer... attributes) {
		// Builds the item as the product page would and skips that page's UI. Attributes are added
		// in the order given.
		CartItem item = new CartItem();
		item.productId = productid;
		item.quantity = quantity;
		item.deliveryMethod = method;
		item.useLeafPoints = leafpoints;
		for (Integer a : attributes) item.attributes.add(a);
		// Fails the test at once if the local cart refused the item, instead of later at an
		// unexpected row count.
		assertTrue(DB.cartAddItem(stores, store.storeId, store, item));
	}

	static Dialog openCart(StoresActivity stores, final int rows) throws Exception {
		stores.findViewById(R.id.topImageBtn2).performClick();
		final Dialog cart = ShadowDialog.getLatestDialog();
		final LinearLayout items = cart.findViewById(R.id.itemsLL);
		// Rows are filled in after the cart dialog appears, so the wait needs both the expected
		// row count and a first row that has its name view.
		waitFor(() -> items.getChildCount() == rows && items.getChildAt(0).findViewById(R.id.nameTV) != null);
		return cart;
	}

	static void answer(String text) {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(prompt)).getView()).setText(text);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runFor(100);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void checksOutDeliveryPickupAndCommunityPickupAndListsTheOrder() throws Exception {
		// A pickup location the app can't read (no companyid) is left out of the choice.
		State.find(CloudServer.state().stores, "id", 1).getJSONArray("communitypickuplocations").put(new JSONObject().put("companyname", "Lobby"));
		// The extra pickup location has a companyname but no companyid; the community spinner
		// later shows only one entry.
		final StoresActivity stores = openStores("alice@northwind.example", "Alice#2024pass");
		Store mart = stores.storesList.get(0);
		addToCart(stores, mart, 1, 3, CartItem.DeliveryMethod.CashOnDelivery, 150);
		addToCart(stores, mart, 2, 3, CartItem.DeliveryMethod.CashOnPickup, 0, 1);
		// Three lines: product 1 three times for delivery using 150 points, product 2 three times
		// for pickup with attribute 1, and product 1 once for community pickup. The two product-1
		// lines stay separate rows because their delivery methods differ.
		addToCart(stores, mart, 1, 1, CartItem.DeliveryMethod.CashOnCommunityPickup, 0);
		Dialog cart = openCart(stores, 3);
		LinearLayout items = cart.findViewById(R.id.itemsLL);
		assertEquals("Fresh milk 1L", text(items.getChildAt(0), R.id.nameTV));

		// One of the three sliced loaves is taken out; a remark for the store.
		items.getChildAt(1).findViewById(R.id.deleteimg).performClick();
		// Deleting on a line asks how many units to remove; answering 1 takes the loaves from 3 to
		// 2.
		answer("1");
		assertEquals("2 x RM 4.20", text(items.getChildAt(1), R.id.qtyTV));
		assertEquals("RM 9.40", text(items.getChildAt(1), R.id.subtotalTV));
		cart.findViewById(R.id.remarkBtn).performClick();
		answer("Leave at the guard house");

		cart.findViewById(R.id.submitbtn).performClick();
		final Dialog checkout = ShadowDialog.getLatestDialog();
		runFor(100);
		checkout.findViewById(R.id.nextbtn).performClick();
		// An empty address stops this step with the all_fields_required toast; the fields are
		// filled and "next" is pressed again.
		assertEquals(stores.getString(R.string.all_fields_required), ShadowToast.getTextOfLatestToast());
		((EditText) checkout.findViewById(R.id.address1ET)).setText("12 Jalan Mawar");
		((EditText) checkout.findViewById(R.id.cityET)).setText("Petaling Jaya");
		((EditText) checkout.findViewById(R.id.postcodeET)).setText("47301");
		checkout.findViewById(R.id.nextbtn).performClick();
		runFor(100);
		assertEquals(1, ((android.widget.Spinner) checkout.findViewById(R.id.communitySpinner)).getCount());
		assertEquals("Northwind Guard House", ((android.widget.Spinner) checkout.findViewById(R.id.communitySpinner)).getSelectedItem());
		checkout.findViewById(R.id.nextbtn).performClick();
		// These two presses move past the community pickup step and the step after it, reaching
		// the review.
		checkout.findViewById(R.id.nextbtn).performClick();

		// The store prices it: milk 3 x 7.50 less 150 points (1.50) plus 8.00 delivery, loaves 2 x 4.70, milk 7.50.
		waitFor(() -> checkout.findViewById(R.id.orderReviewTV) != null);
		// Worked total: milk 3 × 7.50 = 22.50, less 1.50 for points, is 21.00, plus 8.00 delivery
		// makes 29.00. Loaves 2 × 4.70 = 9.40, and the single milk is 7.50. 29.00 + 9.40 + 7.50 =
		// 45.90.
		assertEquals(stores.getString(R.string.order_total) + ": RM 45.90", text(checkout.getWindow().getDecorView(), R.id.orderReviewTV));
		assertEquals(stores.getString(R.string.x_more_for_free_delivery, "RM 29.00"), text(checkout.getWindow().getDecorView(), R.id.freeDeliveryTV));
		LinearLayout reviewed = checkout.findViewById(R.id.ordersLL);
		// The first reviewed order is the delivery line: 21.00 after points, with the 8.00
		// delivery shown separately.
		assertEquals(stores.getString(R.string.subtotal) + ": RM 21.00\n" + stores.getString(R.string.delivery_cost) + ": RM 8.00",
				text(reviewed.getChildAt(0), R.id.subtotalTV));
		assertEquals(stores.getString(R.string.place_order), text(checkout.getWindow().getDecorView(), R.id.nextbtn));
		checkout.findViewById(R.id.nextbtn).performClick();
		waitFor(() -> checkout.findViewById(R.id.orderSuccessRL).getVisibility() == View.VISIBLE);

		State s = CloudServer.state();
		List<JSONObject> orders = s.table("store_orders");
		// The indices follow the server table's order. The delivery order's totalprice of 29.0 is
		// 21.00 plus 8.00, and the order at index 3 names it as its parentorderid.
		JSONObject delivery = orders.get(1);
		assertEquals("cashondelivery", delivery.getString("deliverymethod"));
		assertEquals(29.0, delivery.getDouble("totalprice"), 0.001);
		assertEquals("12 Jalan Mawar, Petaling Jaya, 47301, Selangor, Malaysia", delivery.getString("deliveryaddress"));
		assertEquals("Leave at the guard house", delivery.getString("remark"));
		assertEquals(delivery.getInt("orderid"), orders.get(3).getInt("parentorderid"));
		// The server's points balance for user 3 reads 350 after the order.
		assertEquals(350, s.user(3).getJSONObject("settings").getInt("leafpoints"));
		// A successful order leaves the store's local cart row with an empty items value.
		assertEquals("", DB.getInstance(stores).queryDBFor1Item("SELECT items FROM cart WHERE storeid = 1"));

		// Done closes the checkout and the cart; the purchases list shows the order first.
		checkout.findViewById(R.id.nextbtn).performClick();
		runFor(100);
		// The one "Done" press closes the cart dialog as well as the checkout.
		assertTrue(!cart.isShowing());
		stores.findViewById(R.id.purchasetab).performClick();
		final LinearLayout purchases = stores.findViewById(R.id.purchaseContent);
		waitFor(() -> texts(purchases).contains("Northwind Mart"));
		// The order shows as 3 items, which matches the three cart lines rather than the 6 units
		// ordered.
		assertTrue(texts(purchases).toString(), texts(purchases).contains(stores.getString(R.string.x_items, "3") + "  \u00b7  RM 45.90"));
	}

	/** Opening the cart drops what the store no longer sells that way; the last delivery address is offered again; a refusal is shown. */
	@Test
	public void dropsWhatTheStoreNoLongerSellsAndOffersTheLastAddress() throws Exception {
		final StoresActivity stores = openStores("alice@northwind.example", "Alice#2024pass");
		Store mart = stores.storesList.get(0);
		addToCart(stores, mart, 2, 1, CartItem.DeliveryMethod.CashOnCommunityPickup, 0);
		addToCart(stores, mart, 42, 1, CartItem.DeliveryMethod.CashOnPickup, 0);
		// Only the last line survives opening the cart: the product-2 community-pickup line and
		// the product-42 pickup line are dropped.
		addToCart(stores, mart, 1, 2, CartItem.DeliveryMethod.CashOnDelivery, 0);
		State s = CloudServer.state();
		// A saved address for user 3 at store 1 is what the checkout's address step is filled
		// from.
		s.table("store_customer_addresses").add(new JSONObject().put("userid", 3).put("storeid", 1).put("address", new JSONObject()
				.put("id_country", 1).put("country", "Malaysia").put("id_state", 10).put("state", "Selangor").put("city", "Petaling Jaya")
				.put("postcode", "47301").put("address1", "12 Jalan Mawar").put("address2", "")));

		Dialog cart = openCart(stores, 1);
		assertEquals("Fresh milk 1L", text(cart.findViewById(R.id.itemsLL), R.id.nameTV));
		// The dropped lines are also removed from the local cart table, not only from the dialog.
		assertEquals(1, new JSONArray(DB.getInstance(stores).queryDBFor1Item("SELECT items FROM cart WHERE storeid = 1")).length());

		cart.findViewById(R.id.submitbtn).performClick();
		final Dialog checkout = ShadowDialog.getLatestDialog();
		runFor(100);
		assertEquals("12 Jalan Mawar", text(checkout.getWindow().getDecorView(), R.id.address1ET));
		assertEquals("Petaling Jaya", text(checkout.getWindow().getDecorView(), R.id.cityET));

		// Sold out meanwhile: the store's answer is shown and the step can be retried.
		State.find(s.products, "id", 1).put("stockquantity", 1);
		// The cart asks for 2 units while the server now has 1 in stock, so the store's refusal is
		// shown as a toast and the step stays open to be tried again.
		checkout.findViewById(R.id.nextbtn).performClick();
		waitFor(() -> "Only 1 left of Fresh milk 1L.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
