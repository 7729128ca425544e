/*
 * Shows a store browser with three tabs: nearby stores, the products of those stores, and the
 * user's purchase history. On creation it may instead redirect to one default store or a
 * configured web page and finish. Store pages are fetched from "store/get-stores.php" with the
 * best known location; each page fills both the store list and the product list, and the first
 * successful page also builds the category, cart and points buttons. Purchases are fetched from
 * "store/my-purchase.php" with a timestamp cursor and rendered as rows grouped under age headers.
 */
package com.leaf.app.store;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.leaf.app.WebBrowserActivity;
import com.leaf.app.adapter.StoreArrayAdapter;
import com.leaf.app.adapter.StoreProductArrayAdapter;
import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.Store;
import com.leaf.app.obj.StoreProduct;
import com.leaf.app.settings.PersonalInfoActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.wallet.LeafPointsActivity;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.LoadingRetryView;
import com.leaf.common.view.MyListView;
import com.leaf.common.view.MyScrollView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store and product rows share one paging state (currentPage, storesHasNextPage), because products
 * come nested inside each store of the same response.
 */
public class StoresActivity extends LeafActivity implements View.OnClickListener {

	/**
	 * Which of the three content views is visible; onClick compares against it to tell a tab
	 * switch from a re-tap.
	 */
	private enum Tab {
		Store,
		Product,
		Purchase
	}

	/**
	 * Category ids passed to the adapters' filters; the two negative values stand for "favorites"
	 * and "all", while server categories use the ids from the "category" JSON array.
	 */
	public static final int CATEGORY_FAV_ID = -99,
			CATEGORY_ALL_ID = -98, CATEGORY_UNCATEGORIZED_ID = 0;

	private int categoryId = CATEGORY_ALL_ID;
	public ArrayList<Store> storesList;

	/**
	 * Cleared by the scroll-bottom runnables just before a request and set again only from a
	 * successful response, so a second scroll cannot start a parallel load.
	 */
	private boolean storesHasNextPage;
	/**
	 * Once set, this location is reused for every later page; it is replaced only when a location
	 * update arrives.
	 */
	private Location myLocation;
	private Tab currentTab;
	/**
	 * Static handle to the live activity, set in onCreate and cleared in onDestroy.
	 */
	public static StoresActivity instance;
	private LocationManager mLocationManager;
	/**
	 * Set when the user leaves for location settings or the address screen from the location
	 * prompt; onResume then reloads stores, and the prompt's dismiss listener uses it to decide
	 * whether to finish.
	 */
	private boolean checkLocationSettingsOnResume = false;
	private MyListView storesListView, productsListView;
	private ArrayList<StoreProduct> productsList;
	private StoreArrayAdapter storesListAdapter;
	private StoreProductArrayAdapter productsListAdapter;
	/**
	 * The store page to request next; it starts at 1 and grows only after a successful response,
	 * so a retry requests the same page.
	 */
	private int currentPage = 1, itemsPerPage;
	/**
	 * Snapshot of Settings.lastlocation taken at load time; onResume compares it with the current
	 * value to detect a move.
	 */
	private String myLastLocation;

	private CartDialog cartDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before the early redirects, so it is non-null even while this instance is about to
		// finish.
		instance = this;

		// A positive default store id skips the store list entirely and opens that store; zero or
		// an unparsable setting falls through.
		int defaultstoreid = F.parseIntOrZero(DB.getSettings(ctx, "store_default_id_store"));
		if (defaultstoreid > 0) {
			F.openViewStoreActivity(ctx, defaultstoreid, 0, false);
			finish();
			return;
		}

		// A non-empty URL setting replaces the whole screen with the in-app browser, optionally
		// passing JavaScript to run when the page loads.
		String open_url = DB.getSettings(ctx, "store_open_url");
		if (open_url.length() > 0) {
			String open_url_injectjs = DB.getSettings(ctx, "store_open_url_inject_js_onload").trim();

			Intent it = new Intent(ctx, WebBrowserActivity.class);
			it.putExtra("theurl", open_url);
			it.putExtra("no_action_bar_button", true);
			if (open_url_injectjs.length() > 0) {
				it.putExtra("inject_js_onload", open_url_injectjs);
			}
			startActivity(it);
			finish();
			return;
		}

		// The lists are created before the page setup because the adapters built in setupPage hold
		// on to these same ArrayList objects.
		setContentView(R.layout.layout_stores);

		storesList = new ArrayList<>();
		productsList = new ArrayList<>();

		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(R.string.stores, R.string.all_category);
		__delaySetupPage();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		finish();
		startActivity(intent);
	}

	@Override
	protected void setupPage() {
		// Page size is twice the count UI.getItemsPerPage returns for the value 140.
		itemsPerPage = UI.getItemsPerPage(ctx, 140) * 2;

		storesListView = (MyListView) findViewById(R.id.storesLV);
		storesListView.prepareFooter();
		storesListAdapter = new StoreArrayAdapter(this, R.layout.infl_bigphoto_text_item, storesList);
		storesListView.setAdapter(storesListAdapter);
		storesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				F.openViewStoreActivity(ctx, storesList.get(position).storeJson.toString(), 0, false);
			}
		});
		// When the list nears its end, the next store page is requested, guarded by
		// storesHasNextPage.
		storesListView.setAlmostScrolledBottomRunnable(4, new Runnable() {
			@Override
			public void run() {
				if (storesHasNextPage) {
					storesHasNextPage = false;
					load_stores();
				}
			}
		});

		productsListView = (MyListView) findViewById(R.id.productsLV);
		productsListView.prepareFooter();
		productsListAdapter = new StoreProductArrayAdapter(this, R.layout.infl_bigphoto_text_item, productsList);
		productsListView.setAdapter(productsListAdapter);
		productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				F.openViewStoreActivity(ctx, productsList.get(position).storeObj.storeJson.toString(),
						productsList.get(position).productId, false);
			}
		});
		// The product list pages through the same store requests, since products only arrive
		// inside store pages.
		productsListView.setAlmostScrolledBottomRunnable(4, new Runnable() {
			@Override
			public void run() {
				if (storesHasNextPage) {
					storesHasNextPage = false;
					load_stores();
				}
			}
		});

		purchaseSV = (MyScrollView) findViewById(R.id.purchaseSV);
		// Purchase paging works like the store lists: the flag is cleared before the request and
		// set again from the response's "hasmore".
		purchaseSV.setAlmostScrolledBottomRunnable(new Runnable() {
			@Override
			public void run() {
				if (purchase_hasmore) {
					purchase_hasmore = false;
					refreshMyPurchase(false);
				}
			}
		});

		// The first store load starts before the tab is chosen; the tab click below only changes
		// which view is visible.
		load_stores();

		findViewById(R.id.storetab).setOnClickListener(this);
		findViewById(R.id.producttab).setOnClickListener(this);
		findViewById(R.id.purchasetab).setOnClickListener(this);

		// Opening with the "pendingreview" extra starts on the purchase tab, and
		// processPurchaseJsonArray later auto-opens the first coupon awaiting review.
		goPendingReviewOnLoad = getIntent().getBooleanExtra("pendingreview", false);
		if (goPendingReviewOnLoad) {
			findViewById(R.id.purchasetab).performClick();
		} else {
			findViewById(R.id.storetab).performClick();
		}
	}

	/**
	 * Picks a location, then requests the next store page; if no location is known yet but one can
	 * be obtained, it waits for a location update and is called again from the listener.
	 */
	private void load_stores() {
		myLastLocation = Settings.lastlocation;
		// A stored location counts as fresh for 86400 * 1000 ms, i.e. 24 hours; one saved 10 hours
		// ago is used directly as a Location built from its coordinates.
		if (Settings.last_location_date > 0 && Settings.last_location_date + (86400 * 1000) > System.currentTimeMillis()) {
			if (myLastLocation != null && myLastLocation.length() > 0) {
				F.log("lastlocation still fresh");
				LatLng ll = F.splitCoordinatesToLatLng(myLastLocation);
				Location l = new Location("dummyprovider");
				l.setLatitude(ll.latitude);
				l.setLongitude(ll.longitude);
				myLocation = l;
			}
		}
		// Without a fresh stored location, last known GPS and then network fixes are tried; each
		// lookup is wrapped on its own so a failure on one provider still lets the other be tried.
		if (myLocation == null && F.hasLocationPermission(ctx) && F.locationServiceEnabled(ctx)) {
			if (mLocationManager == null)
				mLocationManager = (LocationManager) ctx.getSystemService(LOCATION_SERVICE);
			Location lastKnownLocationGPS = null, lastKnownLocationNetwork = null;
			try {
				lastKnownLocationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} catch (Exception ignored) {}
			try {
				lastKnownLocationNetwork = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} catch (Exception ignored) {}
			if (lastKnownLocationGPS != null) {
				myLocation = lastKnownLocationGPS;
			} else if (lastKnownLocationNetwork != null) {
				myLocation = lastKnownLocationNetwork;
			} else {
				LeafUtility.toast(ctx, R.string.getting_location);
				try {
					// Both providers report to the same listener, whose first fix removes all
					// updates and retries the load.
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationChangeListener);
					mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationChangeListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// No request is made without a location in this branch; the loading footer is not
				// shown until the listener calls back.
				return;
			}
		}
		storesListView.showLoadingFooter(true);
		productsListView.showLoadingFooter(true);
		// Without a location the request omits lat, lng and acc entirely, and the server answer
		// decides what happens (see the -2 status below).
		String locationParams = "";
		if (myLocation != null) {
			locationParams = "&lat=" + myLocation.getLatitude() + "&lng=" + myLocation.getLongitude() + "&acc=" + myLocation.getAccuracy();
		}
		// Example: page 2 with 20 items per page and a fix gives
		// "page=2&itemsperpage=20&lat=…&lng=…&acc=…".
		String params = "page=" + currentPage + "&itemsperpage=" + itemsPerPage + locationParams;
		API.postAsync(ctx, "store/get-stores.php", params, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse response) {
				// The handler bails out if the activity's context is gone, so no views are touched
				// after teardown.
				if (ctx == null) return;
				storesListView.showLoadingFooter(false);
				productsListView.showLoadingFooter(false);
				if (response.ok()) {
					try {
						JSONArray storearr = response.obj.getJSONArray("store");

						storesList.addAll(Store.fromJsonArray(storearr));
						storesListAdapter.notifyDataSetChanged();

						// -9999 is a sentinel for a missing "myleafpoints"; only a present value
						// updates the cached points and the settings database.
						int leafpoints = response.obj.optInt("myleafpoints", -9999);
						if (leafpoints != -9999) {
							Settings.leafpoints = leafpoints;
							DB.saveMySettings(ctx, "leafpoints", Settings.leafpoints + "");
						}

						// Each store object carries its own "product" array; its products are
						// parsed with that store attached so a product tap can open the owning
						// store.
						if (storearr.length() > 0) {
							for (int i = 0; i < storearr.length(); i++) {
								JSONObject storeobj = storearr.getJSONObject(i);

								JSONArray productarr = storeobj.getJSONArray("product");

								Store here_storeobj = Store.fromJSONObject(storeobj);
								productsList.addAll(StoreProduct.fromJsonArray(here_storeobj, productarr));
								productsListAdapter.notifyDataSetChanged();
							}
						}

						// Tabs, background and top buttons are built once, from the first page's
						// response, which also carries the category list used by the category
						// dialog.
						if (currentPage == 1) {
							initUIFromJson(response.obj);
						}

						// A missing "hasnextpage" counts as false, which ends paging.
						storesHasNextPage = response.obj.optBoolean("hasnextpage", false);

						// On the last page the footers and both scroll runnables are removed so
						// scrolling no longer triggers loads.
						if (!storesHasNextPage) {
							storesListView.deleteFooter();
							storesListView.setAlmostScrolledBottomRunnable(4, null);
							productsListView.deleteFooter();
							productsListView.setAlmostScrolledBottomRunnable(4, null);
						}

						// Advanced only after a parsed response; a JSONException thrown earlier
						// leaves the page number unchanged.
						currentPage++;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Status -2 asks the user for location access or an address; any other failure
					// puts a retry footer on both lists that repeats this same load.
					if (response.statusCode(-2)) {
						AlertDialog d = LeafUI.showPrompt(ctx, getString(R.string.stores), getString(R.string.store_needs_your_location),
								getString(R.string.allow_location_access), getString(R.string.edit_my_address), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										F.getDefaultSharedPreferences(ctx).edit().putBoolean("allow_get_location", true).apply();
										__requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, null, 0, false);
										checkLocationSettingsOnResume = true;
										Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
										ctx.startActivity(intent);
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										checkLocationSettingsOnResume = true;
										Intent intent = new Intent(ctx, PersonalInfoActivity.class);
										intent.putExtra("address", true);
										ctx.startActivity(intent);
									}
								});
						// Back cancels the prompt, but an outside touch does not.
						d.setCancelable(true);
						d.setCanceledOnTouchOutside(false);
						// Dismissing without having picked either button (for example by back)
						// closes the whole screen, since no store list can be shown without a
						// location.
						d.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (!checkLocationSettingsOnResume) {
									finish();
								}
							}
						});
					} else {
						// One runnable is shared by both footers so either one triggers a single
						// reload of the same page.
						Runnable retryRunnable = new Runnable() {
							@Override
							public void run() {
								load_stores();
							}
						};
						storesListView.showRetryFooter(retryRunnable);
						productsListView.showRetryFooter(retryRunnable);
					}
				}
			}
		});
	}

	/**
	 * Purchase paging state: whether more pages exist and the server's cursor for the next
	 * request.
	 */
	private boolean purchase_hasmore = false;
	private long purchase_lastloadedtimestamp = 0;
	/**
	 * Read from the launch intent in setupPage; it stays set for the life of the activity.
	 */
	private boolean goPendingReviewOnLoad;
	/**
	 * Age bucket of the last header added (1, 7, 30 or 99); it only grows, so each header is added
	 * at most once per refresh.
	 */
	private int titleShownForXDays = 0;

	/**
	 * Loads one page of purchases; with firstpage true it clears the list and resets the cursor,
	 * header state and paging flag before requesting from timestamp 0.
	 */
	private void refreshMyPurchase(final boolean firstpage) {
		final LinearLayout parent = (LinearLayout) findViewById(R.id.purchaseContent);
		final LoadingRetryView purchaseLoadingProgressBarItem = new LoadingRetryView(ctx, parent);
		// On the first page the loading view goes to the top of the emptied container; on later
		// pages it replaces the "load more" row at the bottom.
		if (firstpage) {
			parent.removeAllViews();
			purchaseLoadingProgressBarItem.addToParent(0);
			purchase_lastloadedtimestamp = 0;
			purchase_hasmore = false;
			titleShownForXDays = 0;
		} else {
			__removeLoadMoreTextView(parent);
			purchaseLoadingProgressBarItem.addToParent();
		}
		// The cursor is the "lastloadedtimestamp" returned by the previous response; 30 purchases
		// are requested per page.
		String params = "lastloadedtimestamp=" + purchase_lastloadedtimestamp + "&itemsperpage=30";
		API.postAsync(ctx, "store/my-purchase.php", params, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse response) {
				if (ctx == null) return;
				if (response.ok()) {
					purchaseLoadingProgressBarItem.remove();
					try {
						JSONObject obj = response.obj;
						// Cursor and "hasmore" are stored before rendering, so the next scroll
						// continues after this batch.
						purchase_lastloadedtimestamp = obj.getLong("lastloadedtimestamp");
						purchase_hasmore = obj.getBoolean("hasmore");
						processPurchaseJsonArray(obj.getJSONArray("purchase"));
						if (purchase_hasmore) {
							__addLoadMoreTextView(parent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// On failure the loading view becomes a retry button that repeats the call
					// with the same firstpage value, and the error is also shown as a toast.
					purchaseLoadingProgressBarItem.retry(new Runnable() {
						@Override
						public void run() {
							refreshMyPurchase(firstpage);
						}
					});
					response.toastError(ctx);
				}
			}
		});
	}

	/**
	 * Appends one row per purchase, of type "gpcoupon" or "storeorder", inserting age headers,
	 * then updates the pending review count and may auto-open a coupon awaiting review; an empty
	 * array shows the "none at the moment" text instead.
	 */
	private void processPurchaseJsonArray(JSONArray purchase_arr) {
		LinearLayout parent = (LinearLayout) findViewById(R.id.purchaseContent);
		__removeNoneAtTheMomentTextView(parent);
		try {
			if (purchase_arr.length() > 0) {
				View pendingreviewview = null;
				int pending_review_count = 0;
				for (int i = 0; i < purchase_arr.length(); i++) {
					final JSONObject o = purchase_arr.getJSONObject(i);
					String type = o.getString("type");
					// 60 * 60 turns hours into seconds; 24 * 60 * 60 = 86400 seconds is one day,
					// compared against the purchase date in epoch seconds.
					long multiplier = 60;
					final long timestamp = LeafUtility.convertSqlDateTimeToEpochSeconds(o.getString("date"));
					long now = Calendar.getInstance().getTime().getTime() / 1000;
					// Example: a purchase 3 days old fails the 86400 s test but passes now -
					// 604800, so the "last 7 days" header is added if titleShownForXDays is below
					// 7.
					if (timestamp > (now - (24 * multiplier * multiplier))) {
						if (titleShownForXDays < 1) {
							titleShownForXDays = 1;
							__addDarkGrayTitleTextView(parent, String.format(getString(R.string.last_x_hours), "24"));
						}
					} else if (timestamp > (now - (7 * 24 * multiplier * multiplier))) {
						if (titleShownForXDays < 7) {
							titleShownForXDays = 7;
							__addDarkGrayTitleTextView(parent, String.format(getString(R.string.last_x_days), "7"));
						}
					} else if (timestamp > (now - (30 * 24 * multiplier * multiplier))) {
						if (titleShownForXDays < 30) {
							titleShownForXDays = 30;
							__addDarkGrayTitleTextView(parent, String.format(getString(R.string.last_x_days), "30"));
						}
					} else {
						// The "much older" header is added only after some newer header was shown;
						// a list whose first purchase is over 30 days old gets no header at all.
						if (titleShownForXDays > 0 && titleShownForXDays < 99) {
							titleShownForXDays = 99;
							__addDarkGrayTitleTextView(parent, R.string.much_older);
						}
					}
					// A coupon's remaining quantity is its initial quantity minus every use; each
					// use with rating 0 counts as a review still pending.
					if (type.equals("gpcoupon")) {
						String couponname = o.getString("couponname");
						int initqty = o.getInt("quantity");
						JSONArray usedhistoryarr = o.getJSONArray("usedhistory");
						boolean has_pending_review_coupon = false;
						// Example: quantity 5 with uses of 2 and 1 leaves 2, shown as "2/5".
						int qty = initqty;
						if (usedhistoryarr.length() > 0) {
							for (int j = 0; j < usedhistoryarr.length(); j++) {
								JSONObject c = usedhistoryarr.getJSONObject(j);
								qty = qty - c.getInt("quantity");
								if (c.getInt("rating") == 0) {
									pending_review_count++;
									has_pending_review_coupon = true;
								}
							}
						}
						TextAndThumbnailView s = new TextAndThumbnailView(ctx, parent);
						s.setText(couponname.trim(), LeafUtility.convertToSmartDateTime(ctx, o.getString("date")),
								getString(R.string.quantity_avail) + ": " + qty + "/" + initqty);

						s.getRightImageView().setupResourcePhoto(R.drawable.qrcode);
						int padding = LeafUI.convertDpToPx(ctx, 2);
						s.getRightImageView().setPadding(padding, padding, padding, padding);

						s.setTopRightMiniText(R.string.coupon);
						s.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opening is delayed by 100 ms after the tap.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										F.openViewCouponActivity(ctx, o.toString());
									}
								}, 100);
							}
						});
						s.setBorderBtm(true);

						// "storephotos" is a comma-separated list and only the first photo is used
						// as the thumbnail, loaded from cache only with the "store-" prefix.
						String storephotos = o.getString("storephotos");
						if (storephotos.length() > 0) {
							String[] p = storephotos.split(",");
							s.getLeftImageView().setupUrlPhoto_CacheOnly(p[0], 0, "store-");
						}

						View child = s.toView();

						// The pending phrase is appended to the second text line and only that
						// phrase is colored red.
						if (has_pending_review_coupon) {
							TextView t = (TextView) child.findViewById(R.id.text2);
							t.setText(t.getText().toString() + " \u00b7 " + getString(R.string.transaction_pending_review));
							LeafUI.textviewSetColor(t, getString(R.string.transaction_pending_review), Color.RED);
							// Only the first coupon with a pending review is remembered, and only
							// when the screen was opened for pending reviews.
							if (goPendingReviewOnLoad && pendingreviewview == null) pendingreviewview = child;
						}

						parent.addView(child);
					} else if (type.equals("storeorder")) {
						// Items and price add up the main order and all its split orders; example:
						// 2 items at 10.00 plus a split with 1 item at 5.50 shows "3 items ·
						// <currency> 15.50".
						int no_of_items = o.getJSONArray("items").length();
						double totalprice = o.getDouble("totalprice");
						JSONArray splittedorders_arr = o.optJSONArray("splittedorders");
						if (splittedorders_arr != null && splittedorders_arr.length() > 0) {
							for (int s = 0; s < splittedorders_arr.length(); s++) {
								JSONObject a_splitted_order = splittedorders_arr.getJSONObject(s);
								totalprice += a_splitted_order.getDouble("totalprice");
								no_of_items += a_splitted_order.getJSONArray("items").length();
							}
						}

						TextAndThumbnailView s = new TextAndThumbnailView(ctx, parent);
						s.setTopRightMiniText(R.string.order);
						s.setText(o.getString("storename"), LeafUtility.convertToSmartDateTime(ctx, o.getString("date")),
								String.format(getString(R.string.x_items), no_of_items + "") + "  \u00b7  " + o.getString("currency") + " "
										+ F.formatPrice2DecimalPoint(totalprice));
						s.setBorderBtm(true);
						s.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(ctx, ViewOrderActivity.class);
										intent.putExtra("orderjson", o.toString());
										intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										ctx.startActivity(intent);
									}
								}, 100);
							}
						});

						String storephotos = o.getString("storephotos");
						if (storephotos.length() > 0) {
							String[] p = storephotos.split(",");
							s.getLeftImageView().setupUrlPhoto_CacheOnly(p[0], 0, "store-");
						}

						parent.addView(s.toView());
					}
				}
				// update pending reviews count
				if (Settings.pending_review_count != pending_review_count) {
					// The count covers the purchases in this array; it is written to the database
					// and to Settings only when it differs from the cached value.
					DB.saveMySettings(ctx, "pending_review", pending_review_count + "");
					Settings.pending_review_count = pending_review_count;
				}

				// Performed after all rows are added, so the coupon opens once the list is fully
				// built.
				if (goPendingReviewOnLoad && pendingreviewview != null) {
					pendingreviewview.performClick();
				}
			} else {
				__addNoneAtTheMomentTextView(parent);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private MyScrollView purchaseSV;

	/**
	 * Builds UI that needs the first store response: shows the tabs and sets the background, then
	 * adds the category, cart and points buttons and sets the cart badge.
	 */
	private void initUIFromJson(final JSONObject wholeobj) {
		findViewById(R.id.tabs).setVisibility(View.VISIBLE);
		findViewById(R.id.mainContent).setBackgroundColor(Color.parseColor("#e3e3e3"));
		// Top button 1 opens a category dialog built on each tap: "all" and "favorites" first,
		// then the server categories from the first page; the current choice is highlighted.
		__setupTopImageButton(1, R.drawable.extra_button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog d = new Dialog(ctx);
				d.setCanceledOnTouchOutside(true);
				d.setCancelable(true);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.dialog_title_scrollview);
				final LinearLayout ll = (LinearLayout) d.findViewById(R.id.ll);
				d.findViewById(R.id.sv).setPadding(0, 0, 0, 0);
				TextView tv = (TextView) d.findViewById(R.id.title);
				tv.setText(R.string.category);

				// Picking a category filters the already loaded rows through the adapters, without
				// a new request, and scrolls both lists to the top; picking the current one does
				// nothing.
				View v1 = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_side_menu_item, ll, false);
				TextView t1 = (TextView) v1.findViewById(R.id.text);
				t1.setText(R.string.all_category);
				if (categoryId == CATEGORY_ALL_ID) {
					v1.setBackgroundColor(Color.parseColor("#181818"));
				}
				v1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (categoryId == CATEGORY_ALL_ID) return;
						categoryId = CATEGORY_ALL_ID;
						__updateWindowSubtitle(getString(R.string.all_category));

						storesListAdapter.changeCategory(categoryId);
						productsListAdapter.changeStoreCategory(categoryId);
						storesListView.setSelection(0);
						productsListView.setSelection(0);
						d.dismiss();
					}
				});
				ll.addView(v1);

				v1 = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_side_menu_item, ll, false);
				t1 = (TextView) v1.findViewById(R.id.text);
				t1.setText(R.string.my_favorites);
				if (categoryId == CATEGORY_FAV_ID) {
					v1.setBackgroundColor(Color.parseColor("#181818"));
				}
				v1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (categoryId == CATEGORY_FAV_ID) return;
						categoryId = CATEGORY_FAV_ID;
						__updateWindowSubtitle(getString(R.string.my_favorites));

						storesListAdapter.changeCategory(categoryId);
						productsListAdapter.changeStoreCategory(categoryId);
						storesListView.setSelection(0);
						productsListView.setSelection(0);
						d.dismiss();
					}
				});
				ll.addView(v1);

				try {
					JSONArray categoryarr = wholeobj.getJSONArray("category");
					if (categoryarr.length() > 0) {
						for (int i = 0; i < categoryarr.length(); i++) {
							v1 = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_side_menu_item, ll, false);
							t1 = (TextView) v1.findViewById(R.id.text);
							JSONObject c = categoryarr.getJSONObject(i);
							String catname = c.getString("name");
							final int catid = c.getInt("id");
							if (categoryId == catid) {
								v1.setBackgroundColor(Color.parseColor("#181818"));
							}

							// A category's "transkey" is looked up as a string resource; when one
							// exists its text replaces the server-sent name.
							String transkey = c.getString("transkey");
							int stringid = LeafUtility.getStringResourceIdByString(ctx, transkey);
							if (stringid > 0) {
								catname = getString(stringid);
							}
							t1.setText(catname);
							final String catname1 = catname;
							v1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (categoryId == catid) return;
									categoryId = catid;
									__updateWindowSubtitle(catname1);

									storesListAdapter.changeCategory(categoryId);
									productsListAdapter.changeStoreCategory(categoryId);
									storesListView.setSelection(0);
									productsListView.setSelection(0);
									d.dismiss();
								}
							});
							ll.addView(v1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				d.show();
			}
		});

		// The cart dialog is kept in cartDialog while open so onResume can forward to it; on
		// dismiss the badge, both adapters and the store cart cache are refreshed and the
		// reference is cleared.
		__setupTopImageButton(2, R.drawable.icon_cart, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cartDialog = new CartDialog(ctx);
				cartDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						try {
							updateCartItemCount();
						} catch (Exception ignored) {}
						if (storesListAdapter != null) {
							storesListAdapter.notifyDataSetChanged();
							storesListAdapter.clearStoreCartItemsCache();
						}
						if (productsListAdapter != null)
							productsListAdapter.notifyDataSetChanged();

						cartDialog = null;
					}
				});
			}
		});

		// The extra false argument is passed through to __setupTopImageButton for the points
		// button only.
		__setupTopImageButton(3, R.drawable.icon_coin, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				F.openActivity(ctx, LeafPointsActivity.class);
			}
		}, false);

		updateCartItemCount();
	}

	/**
	 * Counts the carts holding at least one item and shows that number on top button 2.
	 */
	private void updateCartItemCount() {
		int count = 0;
		DB db = DB.getInstance(ctx);
		try {
			db.beginTransaction(false);
			// Rows with empty items, "[]" or no store name are filtered out in SQL; the loop below
			// still parses each remaining value and counts it only if it is a non-empty JSON
			// array.
			Cursor cur = db.rawQuery("SELECT * FROM cart WHERE items <> '' AND items <> '[]' AND storename <> ''");
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					String itemsJSONStr = cur.getString(cur.getColumnIndex("items"));
					// Strings of two characters or fewer cannot hold an item; a malformed string
					// throws, skips the rest of the rows and leaves the badge at the count so far.
					if (itemsJSONStr.length() > 2) {
						JSONArray array = new JSONArray(itemsJSONStr);
						if (array.length() > 0) {
							count++;
						}
					}
					cur.moveToNext();
				}
			}
			cur.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even on failure so the transaction opened above is always ended.
			db.endTransaction();
		}

		__setTopNotfCount(2, count);
	}

	/**
	 * Replaces the first loaded store whose id matches with one parsed from o; product rows are
	 * left unchanged.
	 */
	public void replaceStoreObj(int storeid, JSONObject o) {
		if (storesList.size() > 0) {
			for (int i = 0; i < storesList.size(); i++) {
				if (storesList.get(i).storeId == storeid) {
					storesList.set(i, Store.fromJSONObject(o));
					break;
				}
			}
		}

		// The list is redrawn only when windowActive is set.
		if (windowActive) {
			storesListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// All of this is skipped until resumeCount exceeds 1.
		if (resumeCount > 1) {
			// A move of 5 km or more since the stores were loaded restarts the activity so
			// distances are recomputed from the new location.
			if (myLastLocation != null && myLastLocation.length() > 0) {
				LatLng old_l = F.splitCoordinatesToLatLng(myLastLocation);
				LatLng new_l = F.splitCoordinatesToLatLng(Settings.lastlocation);
				double difference = LeafUtility.getDistanceFromLatLonInKm(new_l.latitude, new_l.longitude, old_l.latitude, old_l.longitude);
				F.log("stores lastlocation difference = " + difference + "km");
				if (difference >= 5) {
					onNewIntent(getIntent());
					return;
				}
			}

			// A review completed on the coupon screen or an order completed from the cart reloads
			// purchases from the first page.
			if (ViewCouponActivity.completedReview || CartDialog.thisSessionHasCompletedOrder) {
				refreshMyPurchase(true);
			}

			if (storesListAdapter != null) {
				storesListAdapter.notifyDataSetChanged();
				storesListAdapter.clearStoreCartItemsCache();
			}
			if (productsListAdapter != null)
				productsListAdapter.notifyDataSetChanged();

			updateCartItemCount();

			// Reloads stores after returning from location settings or the address screen opened
			// by the location prompt.
			if (checkLocationSettingsOnResume) {
				checkLocationSettingsOnResume = false;
				load_stores();
			}

			if (cartDialog != null && cartDialog.isShowing()) {
				cartDialog.onResume();
			}
		}

		// Both static flags are cleared on every resume, so each completion triggers at most one
		// purchase refresh.
		ViewCouponActivity.completedReview = false;
		CartDialog.thisSessionHasCompletedOrder = false;
	}

	@Override
	public void onBackPressed() {
		if (!__onBackPressedBehaviors()) return;
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/**
	 * Only onLocationChanged does anything; the first fix from either provider is kept and
	 * triggers the store load.
	 */
	private final LocationListener locationChangeListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			F.log("onLocationChanged " + location);
			myLocation = location;
			// Updates are removed before loading, so later fixes do not start more requests.
			mLocationManager.removeUpdates(locationChangeListener);
			load_stores();
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Tapping a tab switches the visible view and tab highlight; tapping the tab already shown
	 * just scrolls its content to the top.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.storetab) {
			if (currentTab != Tab.Store) {
				currentTab = Tab.Store;
				UI.setTabSelected(ctx, R.id.storetab, true);
				UI.setTabSelected(ctx, R.id.producttab, false);
				UI.setTabSelected(ctx, R.id.purchasetab, false);
				// currentPage above 1 means a store page has loaded, so the category button built
				// in initUIFromJson exists and can be shown.
				if (currentPage > 1)
					__showTopImageButton(1, true);
				storesListView.setSelection(0);
				findViewById(R.id.storesLV).setVisibility(View.VISIBLE);
				findViewById(R.id.productsLV).setVisibility(View.GONE);
				findViewById(R.id.purchaseSV).setVisibility(View.GONE);
			} else {
				storesListView.setSelection(0);
			}
		} else if (v.getId() == R.id.producttab) {
			if (currentTab != Tab.Product) {
				currentTab = Tab.Product;
				UI.setTabSelected(ctx, R.id.producttab, true);
				UI.setTabSelected(ctx, R.id.storetab, false);
				UI.setTabSelected(ctx, R.id.purchasetab, false);
				if (currentPage > 1)
					__showTopImageButton(1, true);
				productsListView.setSelection(0);
				findViewById(R.id.storesLV).setVisibility(View.GONE);
				findViewById(R.id.productsLV).setVisibility(View.VISIBLE);
				findViewById(R.id.purchaseSV).setVisibility(View.GONE);
			} else {
				productsListView.setSelection(0);
			}
		} else if (v.getId() == R.id.purchasetab) {
			if (currentTab != Tab.Purchase) {
				currentTab = Tab.Purchase;
				// Purchases are fetched only the first time the tab is opened; later opens keep
				// the existing rows.
				if (!initedMyPurchase) {
					initedMyPurchase = true;
					refreshMyPurchase(true);
				}

				UI.setTabSelected(ctx, R.id.purchasetab, true);
				UI.setTabSelected(ctx, R.id.storetab, false);
				UI.setTabSelected(ctx, R.id.producttab, false);
				// The category filter has no effect on purchases, so its button is hidden on this
				// tab.
				__showTopImageButton(1, false);

				findViewById(R.id.storesLV).setVisibility(View.GONE);
				findViewById(R.id.productsLV).setVisibility(View.GONE);
				findViewById(R.id.purchaseSV).setVisibility(View.VISIBLE);
				purchaseSV.scrollToTop(true);
			} else {
				purchaseSV.scrollToTop(true);
			}
		}
	}

	private boolean initedMyPurchase;
}
