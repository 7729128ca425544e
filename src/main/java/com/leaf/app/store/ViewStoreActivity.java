/*
 * Shows one store: a header with its details, opening hours and owner, its product list, a
 * favourite toggle and a cart badge. onCreate reads the extras and may parse the store JSON passed
 * in. It finishes at once if no positive store id results; otherwise it defers page setup.
 * setupPage builds the list and shows any store it already has, then either fetches the full store
 * through loadStore or goes straight to storeLoaded. Both paths run showStore and storeLoaded, so
 * showStore can run twice and resets the header views it fills. The cart badge count comes from
 * the local cart table, keyed by storeid.
 */
package com.leaf.app.store;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.leaf.app.adapter.StoreProductArrayAdapter;
import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.Store;
import com.leaf.app.obj.StoreProduct;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.view.MyListView;

import java.text.DecimalFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store: its details, opening hours, owner and the list of its products. Started with the
 * "storeid" extra, or with the store's JSON from the store list in "storejson"; "productid" opens
 * that product at once ("addtocart" then starts its order). The full store, with all its products,
 * comes from store/get-stores.php asked for this store only.
 */
public class ViewStoreActivity extends LeafActivity {

    /**
     * Taken from the "storeid" extra and replaced by the id inside "storejson" when that parses;
     * it must be positive or the activity finishes.
     */
    private int storeid;
    /**
     * Product still waiting to be opened. storeLoaded resets it to 0 before opening it, so the
     * product opens only once even if storeLoaded runs again.
     */
    private int openProductId;
    private boolean addToCart;
    /**
     * Null until it is parsed from the extra or loaded from the server; loadStore replaces the
     * whole object.
     */
    private Store storeObj;
    /**
     * The adapter holds this same list, so showProducts refills it in place instead of assigning a
     * new list.
     */
    private ArrayList<StoreProduct> productsList = new ArrayList<StoreProduct>();
    private StoreProductArrayAdapter productsAdapter;
    private MyListView productsListView;
    private View header;
    /**
     * The cart dialog currently shown, or null; its dismiss listener clears it.
     */
    private CartDialog cartDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_store);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.stores);

        // 0 means the extra is absent; the check comes after storejson, which may still supply the
        // id.
        storeid = getIntent().getIntExtra("storeid", 0);
        openProductId = getIntent().getIntExtra("productid", 0);
        addToCart = getIntent().getBooleanExtra("addtocart", false);
        String storejson = getIntent().getStringExtra("storejson");
        if (storejson != null) {
            try {
                // Store.fromJSONObject may return null, and a JSONException is only logged; in
                // both cases storeid keeps the value from the extra.
                storeObj = Store.fromJSONObject(new JSONObject(storejson));
                if (storeObj != null) storeid = storeObj.storeId;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returning after finish keeps __delaySetupPage from being scheduled for a page with no
        // store.
        if (storeid <= 0) {
            finish();
            return;
        }
        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        productsListView = (MyListView) findViewById(R.id.productsLV);
        // Inflated against the list so it gets list layout params, but not attached; addHeaderView
        // attaches it.
        header = LayoutInflater.from(ctx).inflate(R.layout.layout_view_store_header, productsListView, false);
        // INVISIBLE rather than GONE keeps the header's space while the store loads; showStore
        // makes it visible.
        header.findViewById(R.id.storeContent).setVisibility(View.INVISIBLE);
        // The false flag makes the header unselectable, so taps on it never reach the item click
        // listener.
        productsListView.addHeaderView(header, null, false);

        productsAdapter = new StoreProductArrayAdapter(this, R.layout.infl_bigphoto_text_item, productsList);
        productsAdapter.atSingleStorePage();
        productsListView.setAdapter(productsAdapter);
        productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header.
                openProduct(productsList.get(position - productsListView.getHeaderViewsCount()).productId, false);
            }
        });

        // Slot 2 is both this cart button and the badge that updateCartItemCount sets through
        // __setTopNotfCount(2, n).
        __setupTopImageButton(2, R.drawable.icon_cart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier dialog is dismissed first so only one is shown; on dismiss the badge
                // is recounted and the field cleared.
                if (cartDialog != null) cartDialog.dismiss();
                cartDialog = new CartDialog(ctx);
                cartDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        updateCartItemCount();
                        cartDialog = null;
                    }
                });
            }
        });
        updateCartItemCount();

        // A store from the list is shown at once; its products may be only a part of them.
        if (storeObj != null) showStore();
        // A full fetch is needed when there is no store yet or its product list is partial;
        // otherwise storeLoaded runs at once with the products already held.
        if (storeObj == null || !storeObj.loadedAllProducts) {
            loadStore();
        } else {
            storeLoaded();
        }
    }

    private void loadStore() {
        // The progress bar sits in the header; the response handler and storeLoaded hide it again.
        header.findViewById(R.id.productsProgressBar).setVisibility(View.VISIBLE);
        // allproducts=1 asks for the full product list, which storeLoaded needs to prune the cart
        // correctly.
        API.postAsync(ctx, "store/get-stores.php", "storeid=" + storeid + "&allproducts=1", new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                // A reply that arrives after the activity's finished flag is set is ignored, so no
                // views of a closing page are touched.
                if (finished) return;
                header.findViewById(R.id.productsProgressBar).setVisibility(View.GONE);
                if (!ar.ok()) {
                    ar.toastError(ctx);
                    // On failure an error is toasted and a centre button offers a retry through
                    // loadStore.
                    __showCenterButton(new Runnable() {
                        @Override
                        public void run() {
                            loadStore();
                        }
                    });
                    return;
                }
                // The store is the first element of the reply's "store" array; a missing array or
                // element gives null, which leads to the not-found toast and finish.
                JSONObject storejson = ar.obj.optJSONArray("store") != null ? ar.obj.optJSONArray("store").optJSONObject(0) : null;
                Store store = storejson != null ? Store.fromJSONObject(storejson) : null;
                if (store == null) {
                    LeafUtility.toast(ctx, R.string.not_found);
                    finish();
                    return;
                }
                storeObj = store;
                // When the store list screen exists, it gets the fresh JSON so it shows the same
                // data.
                if (StoresActivity.instance != null) StoresActivity.instance.replaceStoreObj(storeid, storejson);
                showStore();
                storeLoaded();
            }
        });
    }

    /**
     * With every product known, cart items of products gone or no longer deliverable are dropped,
     * and a product asked for by the starter is opened.
     */
    private void storeLoaded() {
        header.findViewById(R.id.productsProgressBar).setVisibility(View.GONE);
        // Cart items of this store are checked against the full product list, then the badge is
        // recounted because items may have been removed.
        DB.cartRemoveObsoleteOrUnsupportedProducts(ctx, storeid, storeObj.products);
        updateCartItemCount();
        if (openProductId > 0) {
            // The id is copied and the field reset before opening, so re-entering storeLoaded does
            // not open the product again.
            int pid = openProductId;
            openProductId = 0;
            openProduct(pid, addToCart);
        }
    }

    private void showStore() {
        __updateWindowTitle(storeObj.storeName);
        header.findViewById(R.id.storeContent).setVisibility(View.VISIBLE);
        ((TextView) header.findViewById(R.id.storetitle)).setText(storeObj.storeName);
        ((TextView) header.findViewById(R.id.desc)).setText(storeObj.storeDesc);
        ((TextView) header.findViewById(R.id.address)).setText(storeObj.address);

        // A translation key that matches no string resource gives an id of 0 or less, and the
        // server's category name is shown instead.
        int resId = LeafUtility.getStringResourceIdByString(ctx, storeObj.categoryNameTranslationKey);
        ((TextView) header.findViewById(R.id.category)).setText(resId > 0 ? getString(resId) : storeObj.categoryName);

        TextView distancetv = (TextView) header.findViewById(R.id.distance);
        // Double.MAX_VALUE marks an unknown distance, which hides the row. Otherwise "0.#" keeps
        // at most one decimal: 2.34 shows "2.3" and 3.0 shows "3".
        if (storeObj.distanceKm != Double.MAX_VALUE) {
            distancetv.setVisibility(View.VISIBLE);
            distancetv.setText(String.format(getString(R.string.x_km_from_you), new DecimalFormat("0.#").format(storeObj.distanceKm)));
        } else {
            distancetv.setVisibility(View.GONE);
        }

        updateFavoriteBtn(Store.isFavoriteStore(storeid));

        // The map icon is hidden only when both coordinates are exactly 0.
        header.findViewById(R.id.mapimg).setVisibility(storeObj.lat != 0 || storeObj.lng != 0 ? View.VISIBLE : View.GONE);
        header.findViewById(R.id.mapimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty saddr leaves the start point to the maps handler; daddr is the store's
                // "lat,lng".
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=&daddr=" + storeObj.lat + "," + storeObj.lng));
                startActivity(intent);
            }
        });

        LinearLayout websiteLL = (LinearLayout) header.findViewById(R.id.websiteLL);
        // Cleared because showStore can run twice, which would otherwise add a second website
        // line.
        websiteLL.removeAllViews();
        if (storeObj.website.length() > 0) {
            header.findViewById(R.id.webimg).setVisibility(View.VISIBLE);
            View.OnClickListener openWebsite = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    F.openURLWithInternalBrowser(ctx, storeObj.website);
                }
            };
            header.findViewById(R.id.webimg).setOnClickListener(openWebsite);
            TextView websitetv = __addCenterTextView(websiteLL, getString(R.string.website) + ": " + storeObj.website);
            websitetv.setOnClickListener(openWebsite);
        } else {
            header.findViewById(R.id.webimg).setVisibility(View.GONE);
        }

        showOpeningHours();
        showOwner();
        showProducts();
    }

    private void updateFavoriteBtn(final boolean faved) {
        // The 40dp size is converted to pixels, and the star is decoded at that size.
        int ipx = LeafUI.convertDpToPx(ctx, 40);
        ImageButton favbtn = (ImageButton) header.findViewById(R.id.favbtn);
        favbtn.setImageBitmap(LeafUI.decodeSampledBitmapFromResource(getResources(), faved ? R.drawable.icon_star_blue : R.drawable.icon_star_empty, ipx, ipx));
        favbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updated before the reply, and put back if the server refuses, as on the product page.
                updateFavoriteBtn(!faved);
                // The local flag changes at once; the request body sends 1 to favourite and 0 to
                // remove.
                Store.setFavoriteStore(storeid, !faved);
                API.postAsync(ctx, "store/favorite.php", "storeid=" + storeid + "&fav=" + (!faved ? 1 : 0), new API.APIResponseHandler() {
                    @Override
                    public void processResponse(API.APIResponse ar) {
                        if (finished) return;
                        if (ar.ok()) {
                            // faved is the state before the tap, so true here means the store was
                            // just removed from favourites.
                            LeafUtility.toast(ctx, faved ? R.string.remove_from_fav : R.string.added_fav);
                        } else {
                            // On failure both the stored flag and the button go back to the
                            // earlier state.
                            Store.setFavoriteStore(storeid, faved);
                            updateFavoriteBtn(faved);
                        }
                    }
                });
            }
        });
    }

    /**
     * openingHours holds seven day lists, index 0 being Monday, of {"start","end"} slots.
     */
    private void showOpeningHours() {
        // With no hours data, both the hours section and the open icon are hidden.
        if (storeObj.openingHours == null || storeObj.openingHours.length() == 0) {
            header.findViewById(R.id.openinghoursLL).setVisibility(View.GONE);
            header.findViewById(R.id.openimg).setVisibility(View.GONE);
            return;
        }
        Calendar now = Calendar.getInstance();
        // The open icon stays fully opaque while the store is open and is dimmed to 0.3 alpha when
        // closed.
        boolean open = storeObj.isOpen(now);
        ((TextView) header.findViewById(R.id.opennowtv)).setText(open ? R.string.open_now : R.string.closed_now);
        ((MyImageView) header.findViewById(R.id.openimg)).setAlpha(open ? 1f : 0.3f);

        String[] weekdays = new DateFormatSymbols().getWeekdays(); // index 1 = Sunday
        String all = "";
        for (int i = 0; i < 7; i++) {
            // This maps the Monday-first index to that table: i=0 gives (1%7)+1=2, Monday; i=6
            // gives (7%7)+1=1, Sunday.
            String dayname = weekdays[(i + 1) % 7 + 1];
            all += (i > 0 ? "\n" : "") + dayname + ": " + hoursOfDay(storeObj.openingHours.optJSONArray(i));
        }
        ((TextView) header.findViewById(R.id.todayhourstv)).setText(String.format(getString(R.string.today_x),
                hoursOfDay(storeObj.openingHours.optJSONArray(LeafUtility.getDayOfWeek_Monday0(now)))));
        final TextView allhourstv = (TextView) header.findViewById(R.id.allhourstv);
        allhourstv.setText(all);
        // Every showStore call collapses the full week again behind "see more", which reveals it
        // and hides itself.
        allhourstv.setVisibility(View.GONE);
        final TextView seemoretv = (TextView) header.findViewById(R.id.seemoretv);
        seemoretv.setVisibility(View.VISIBLE);
        seemoretv.setText(R.string.see_more);
        seemoretv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allhourstv.setVisibility(View.VISIBLE);
                seemoretv.setVisibility(View.GONE);
            }
        });
    }

    private String hoursOfDay(JSONArray slots) {
        // A missing or empty day shows "-". Entries that are not objects are skipped, and slots
        // join as "09:00 - 12:00, 14:00 - 18:00".
        if (slots == null || slots.length() == 0) return "-";
        String out = "";
        for (int j = 0; j < slots.length(); j++) {
            JSONObject slot = slots.optJSONObject(j);
            if (slot == null) continue;
            out += (out.length() > 0 ? ", " : "") + slot.optString("start") + " - " + slot.optString("end");
        }
        return out;
    }

    private void showOwner() {
        View ownerRL = header.findViewById(R.id.ownerRL);
        // The owner row appears only when the owner JSON exists and its userid is positive.
        final int uid = storeObj.storeOwner != null ? storeObj.storeOwner.optInt("userid", 0) : 0;
        if (uid <= 0) {
            ownerRL.setVisibility(View.GONE);
            return;
        }
        ownerRL.setVisibility(View.VISIBLE);
        ((TextView) ownerRL.findViewById(R.id.ownername)).setText(storeObj.storeOwner.optString("name"));
        ((TextView) ownerRL.findViewById(R.id.ownerdesc)).setText(R.string.contact_owner);
        ((MyImageView) ownerRL.findViewById(R.id.ownerimg)).setupProfilePhoto(uid, LeafUI.convertDpToPx(ctx, 35));
        ownerRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the owner opens that user's options, offering profile and chat.
                UI.showUserOptionsPopup(ctx, uid, 0, new UI.UserOptions.Feature[]{
                        UI.UserOptions.Feature.Profile,
                        UI.UserOptions.Feature.Chat
                }, true, false);
            }
        });
    }

    /**
     * The category spinner lists the categories of this store's products; -98 shows all.
     */
    private void showProducts() {
        productsList.clear();
        productsList.addAll(storeObj.products);
        productsAdapter.notifyDataSetChanged();

        final ArrayList<Integer> catIds = new ArrayList<Integer>();
        ArrayList<String> catNames = new ArrayList<String>();
        // "All" comes first; each further category appears once, in the order its first product
        // appears, with duplicates found by id.
        catIds.add(StoresActivity.CATEGORY_ALL_ID);
        catNames.add(getString(R.string.all_category));
        for (StoreProduct p : storeObj.products) {
            if (!catIds.contains(p.categoryId)) {
                catIds.add(p.categoryId);
                catNames.add(p.categoryName);
            }
        }
        Spinner catSpinner = (Spinner) header.findViewById(R.id.catSpinner);
        // The size counts "All", so the spinner shows only when the products span at least two
        // categories.
        header.findViewById(R.id.catSpinnerWrap).setVisibility(catIds.size() > 2 ? View.VISIBLE : View.GONE);
        ArrayAdapter<String> catAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, catNames);
        catAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        catSpinner.setAdapter(catAdapter);
        catSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes catIds directly, so position 0 filters by
                // CATEGORY_ALL_ID.
                productsAdapter.changeProductCategory(catIds.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Orders are taken only while the store is open (unless it allows orders when closed) and, for
     * a store that sells locally only, within its service distance.
     */
    private void openProduct(int productid, boolean addtocart) {
        // Nothing happens when the store is not loaded or the id is not among its products.
        if (storeObj == null || storeObj.getStoreProductById(productid) == null) return;
        // For example, a local-only store with serviceKm 5 and distanceKm 7 gives false even while
        // open. An unknown distance (MAX_VALUE) makes any local-only store out of range.
        boolean inRange = (!storeObj.allowOrderLocalOnly || storeObj.distanceKm <= storeObj.serviceKm)
                && (storeObj.allowOrderWhenClosed || storeObj.isOpen(Calendar.getInstance()));

        // The store reaches the product page through this static field, so it must be set before
        // startActivity.
        ViewStoreProductActivity.storejson = storeObj.storeJson.toString();
        Intent intent = new Intent(ctx, ViewStoreProductActivity.class);
        intent.putExtra("productid", productid);
        intent.putExtra("addtocart", addtocart);
        intent.putExtra("inadvertisedrange", inRange);
        startActivity(intent);
    }

    private void updateCartItemCount() {
        // An empty result means this store has no cart row. Otherwise the count is the length of
        // the stored items JSON array, and unparsable data counts as 0.
        String itemsjsonstr = DB.getInstance(ctx).queryDBFor1Item("SELECT items FROM cart WHERE storeid = " + storeid);
        int n = 0;
        if (itemsjsonstr.length() > 0) {
            try {
                n = new JSONArray(itemsjsonstr).length();
            } catch (Exception e) {
            }
        }
        __setTopNotfCount(2, n);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because setupPage does the first rendering. Later resumes
        // refresh the list, any open cart dialog and the badge, which the product page may have
        // changed.
        if (resumeCount > 1) {
            if (productsAdapter != null) productsAdapter.notifyDataSetChanged();
            if (cartDialog != null && cartDialog.isShowing()) cartDialog.onResume();
            updateCartItemCount();
        }
    }

    @Override
    public void onBackPressed() {
        // __onBackPressedBehaviors returns false when it has already handled back itself.
        if (!__onBackPressedBehaviors()) return;
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed together with the activity.
        if (cartDialog != null) cartDialog.dismiss();
    }
}
