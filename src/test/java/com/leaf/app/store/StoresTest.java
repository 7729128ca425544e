/*
 * Walks the shopping screens: the stores list and its category filter, one store's product list,
 * and a product page with quantity, options and delivery method. It also checks the cart entry
 * that the product page writes to the local database. Other tests change one server fixture value
 * before the screens open, such as a price or a store's opening hours, and check how the page
 * shows it. One test starts from a store advertisement notification. rows and tapRow work through
 * the list's adapter, building each row with getView, so they do not depend on which rows are laid
 * out on screen.
 */
package com.leaf.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.leaf.app.WelcomeActivity;
import com.leaf.app.beacon.BeaconAdvertisementPopupActivity;
import com.leaf.app.database.DB;
import com.leaf.app.util.LeafNotifyManager;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

/** The store list, one store, a product page with its options and quantity, added to the cart. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest extends StoreAppTest {

	/** the texts of the list's rows, a row hidden by the category as "" */
	static ArrayList<String> rows(ListView list) {
		// Header views count in the adapter's positions, so the loop starts after them. For
		// example, a product list with 3 positions and 1 header gives two rows, "[Fresh milk 1L,
		// Bread loaf]".
		ArrayList<String> out = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			ArrayList<String> t = texts(list.getAdapter().getView(i, null, list));
			// Each row contributes its first text; a row with no text, which is how the category
			// filter hides a store, contributes "".
			out.add(t.isEmpty() ? "" : t.get(0));
		}
		return out;
	}

	static void tapRow(ListView list, int position) {
		// The position includes any headers, and the row view is built fresh for the click; the id
		// is 0.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	@Test
	public void listsStoresFiltersThemAndAddsAProductToTheCart() throws Exception {
		StoresActivity stores = openStores("alice@northwind.example", "Alice#2024pass");
		ListView list = stores.findViewById(R.id.storesLV);
		// The two stores appear in this order, and the list has no header rows.
		assertEquals("[Northwind Mart, Lily's Bakery]", rows(list).toString());

		// The category button lists the stores' categories; Bakery leaves the bakery.
		stores.findViewById(R.id.topImageBtn).performClick();
		// The category dialog is searched through its window's decor view for the entry text.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bakery");
		// The filtered-out store keeps its row with no text, which gives the leading empty string.
		assertEquals("[, Lily's Bakery]", rows(list).toString());
		stores.findViewById(R.id.topImageBtn).performClick();
		// Choosing all_category restores the full list, so row 0 is the first store again.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), stores.getString(R.string.all_category));

		tapRow(list, 0);
		final ViewStoreActivity store = start(stores, ViewStoreActivity.class);
		final ListView products = store.findViewById(R.id.productsLV);
		// 3 positions means the store header plus two products.
		waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() == 3);
		assertTrue(texts(products.getAdapter().getView(0, null, products)).contains("Groceries and daily needs"));
		assertEquals("[Fresh milk 1L, Bread loaf]", rows(products).toString());

		// Position 2, after the header and the milk, is the bread.
		tapRow(products, 2);
		final ViewStoreProductActivity product = start(store, ViewStoreProductActivity.class);
		waitFor(() -> product.findViewById(R.id.mainContent).getVisibility() == View.VISIBLE);
		assertEquals("Bread loaf", ((TextView) product.findViewById(R.id.producttitle)).getText().toString());
		assertEquals("RM 4.20", ((TextView) product.findViewById(R.id.discountedpricetv)).getText().toString());

		// Two loaves, sliced: (4.20 + 0.50) x 2. Nine is more than one order may hold.
		product.findViewById(R.id.orderbtn).performClick();
		Dialog quantity = ShadowDialog.getLatestDialog();
		EditText quantityET = quantity.findViewById(R.id.quantityET);
		// 9 is above the limit of 5, so the error line shows the range 1 to 5.
		quantityET.setText("9");
		assertEquals(product.getString(R.string.quantity_within_x_y, "1", "5"), ((TextView) quantity.findViewById(R.id.errortv)).getText().toString());
		quantityET.setText("2");
		// The options dialog lists one row per option; only the row whose texts contain "Sliced"
		// has its imgright clicked.
		quantity.findViewById(R.id.customizeTv).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		ViewGroup optionRows = options.findViewById(R.id.mainContent);
		for (int i = 0; i < optionRows.getChildCount(); i++) {
			if (texts(optionRows.getChildAt(i)).contains("Sliced")) optionRows.getChildAt(i).findViewById(R.id.imgright).performClick();
		}
		options.findViewById(R.id.done_button).performClick();
		// The options dialog's result updates the quantity dialog through posted work, which
		// runFor lets run before the total is read.
		runFor(100);
		assertEquals(product.getString(R.string.total_price) + ": RM 9.40", ((TextView) quantity.findViewById(R.id.totaltv)).getText().toString());

		quantity.findViewById(R.id.submitbtn).performClick();
		Dialog method = ShadowDialog.getLatestDialog();
		// The method dialog's choices sit in childLL, and the cash_on_pickup entry is clicked by
		// its resource text.
		click(method.findViewById(R.id.childLL), product.getString(R.string.cash_on_pickup));
		method.findViewById(R.id.submitbtn).performClick();
		assertEquals(product.getString(R.string.added), ShadowToast.getTextOfLatestToast());

		// The cart is stored per store in the local database as a JSON array string in the items
		// column; queryDBFor1Item returns that single value.
		JSONArray cart = new JSONArray(DB.getInstance(product).queryDBFor1Item("SELECT items FROM cart WHERE storeid = 1"));
		JSONObject item = cart.getJSONObject(0);
		assertEquals(2, item.getInt("productid"));
		assertEquals(2, item.getInt("quantity"));
		// The one chosen option is stored in attributes as 1.
		assertEquals("[1]", item.getJSONArray("attributes").toString());
		assertEquals("cashonpickup", item.getString("deliverymethod"));
		// After the add, the topNotfCount2 badge on the product page shows 1.
		assertEquals("1", ((TextView) product.findViewById(R.id.topNotfCount2)).getText().toString());
	}

	/** The products tab lists every store's products; the leaf-points saving keeps its cents, and a store without a point value offers none. */
	@Test
	public void productPagesShowTheLeafPointsSaving() throws Exception {
		StoresActivity stores = openStores("alice@northwind.example", "Alice#2024pass");
		// The products tab lists products from all stores together, in this order.
		stores.findViewById(R.id.producttab).performClick();
		ListView list = stores.findViewById(R.id.productsLV);
		assertEquals("[Fresh milk 1L, Bread loaf, Chocolate cake]", rows(list).toString());

		ViewStoreProductActivity milk = openProduct(stores, list, 0);
		// The saving keeps its cents: RM 1.50, not RM 1 or RM 2.
		assertEquals(milk.getString(R.string.save_x_using, "RM 1.50"), ((TextView) milk.findViewById(R.id.saveTV)).getText().toString());

		ViewStoreProductActivity cake = openProduct(stores, list, 2);
		assertEquals("Chocolate cake", ((TextView) cake.findViewById(R.id.producttitle)).getText().toString());
		// The cake's store has no point value, so the whole leaf-points block is GONE rather than
		// showing a zero saving.
		assertEquals(View.GONE, cake.findViewById(R.id.leafPointsRL).getVisibility());
	}

	/** A price of a million or more is grouped in thousands. */
	@Test
	public void aProductPageGroupsAMillionInThousands() throws Exception {
		// Product 3's normalprice is changed in the server state before the stores screen loads;
		// 1234567.50 must be shown as RM 1,234,567.50.
		State.find(CloudServer.state().products, "id", 3).put("normalprice", "1234567.50");
		StoresActivity stores = openStores("alice@northwind.example", "Alice#2024pass");
		stores.findViewById(R.id.producttab).performClick();
		ViewStoreProductActivity cake = openProduct(stores, stores.findViewById(R.id.productsLV), 2);
		assertEquals("RM 1,234,567.50", ((TextView) cake.findViewById(R.id.normalpricetv)).getText().toString());
	}

	/**
	 * Tapping a product in the products tab first starts ViewStoreActivity, which then starts the
	 * product page itself. Both queued starts are consumed in that order.
	 */
	static ViewStoreProductActivity openProduct(StoresActivity stores, ListView list, int position) throws Exception {
		tapRow(list, position);
		final ViewStoreActivity store = start(stores, ViewStoreActivity.class);
		waitFor(() -> shadowOf(store).peekNextStartedActivity() != null);
		final ViewStoreProductActivity product = start(store, ViewStoreProductActivity.class);
		waitFor(() -> product.findViewById(R.id.mainContent).getVisibility() == View.VISIBLE);
		return product;
	}

	/** A store open in two slots of the day shows as open during the second. */
	@Test
	public void aStoreIsOpenInTheSecondSlotOfItsDay() throws Exception {
		// Every day the bakery lists a slot that begins an hour from now, then one from midnight to midnight.
		DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
		// The device clock sets the first slot from one to two hours ahead, so the first slot does
		// not contain the current time; only the 00:00 to 00:00 slot can make the store open.
		LocalTime now = LocalTime.now();
		JSONArray day = new JSONArray().put(new JSONObject().put("start", now.plusHours(1).format(hhmm)).put("end", now.plusHours(2).format(hhmm)))
				.put(new JSONObject().put("start", "00:00").put("end", "00:00"));
		// The same two-slot day is used for all seven days of the week, so the result does not
		// depend on the weekday.
		State.find(CloudServer.state().stores, "id", 2).put("openinghours", new JSONArray().put(day).put(day).put(day).put(day).put(day).put(day).put(day));

		StoresActivity stores = openStores("alice@northwind.example", "Alice#2024pass");
		// Row 1 is the second store in the list.
		tapRow(stores.findViewById(R.id.storesLV), 1);
		final ViewStoreActivity bakery = start(stores, ViewStoreActivity.class);
		final ListView products = bakery.findViewById(R.id.productsLV);
		// 2 positions means the store header plus its one product.
		waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() == 2);
		// The open-now text sits in the header row at position 0.
		TextView open = products.getAdapter().getView(0, null, products).findViewById(R.id.opennowtv);
		assertEquals(bakery.getString(R.string.open_now), open.getText().toString());
	}

	/** A store advertisement's add-to-cart opens the product with its order already asked for. */
	@Test
	public void advertisedAddToCartAsksForTheQuantityAtOnce() throws Exception {
		WelcomeActivity home = openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");
		// A 4 x 4 PNG written to the cache directory serves as the advertisement's photo.
		File photo = new File(home.getCacheDir(), "ad.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		LeafNotifyManager.notifyStoreAdvertisement(home, "Northwind Mart", "Fresh milk today", photo, 1, 1, true, 7, "ad7");
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// The only notification posted here is the advertisement, so its content intent is index
		// 0.
		Intent tapped = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

		BeaconAdvertisementPopupActivity popup = Robolectric.buildActivity(BeaconAdvertisementPopupActivity.class, tapped).setup().get();
		// The popup screen shows its content as a dialog, so the test waits for a dialog that has
		// the add-to-cart button.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.addToCartBtn) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.addToCartBtn).performClick();
		// Add-to-cart starts the store, the store starts the product, and the product page opens
		// its quantity dialog without a tap on order.
		final ViewStoreActivity store = start(popup, ViewStoreActivity.class);
		waitFor(() -> shadowOf(store).peekNextStartedActivity() != null);
		final ViewStoreProductActivity product = start(store, ViewStoreProductActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.quantityET) != null);
		// The quantity dialog's unit line reads "x  RM 7.50 per bottle", with two spaces after the
		// x.
		assertEquals("x  RM 7.50 per bottle", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.unitpricetv)).getText().toString());
		assertEquals("Fresh milk 1L", ((TextView) product.findViewById(R.id.producttitle)).getText().toString());
	}
}
