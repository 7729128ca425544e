/*
 * Shows the locally stored carts, one tab per store, and takes the chosen cart through checkout.
 * Selecting a store fetches it with all products from store/get-stores.php; that answer prices
 * each item, while the items, quantities and remark are reread from the cart table on every draw.
 * Checkout opens a second dialog whose steps come from the cart's delivery methods; each step view
 * is built once and kept, and checkoutParams turns the views that exist into the request, first
 * with action=review for the server's priced orders, then with action=submit. Async answers are
 * dropped once their dialog is gone, or, when loading a store, once another store was chosen.
 */
package com.leaf.app.store;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.LeafDialog;
import com.leaf.app.obj.Store;
import com.leaf.app.obj.StoreCommunityPickupLocation;
import com.leaf.app.obj.StoreCustomerAddress;
import com.leaf.app.obj.StoreDeliveryArrivalOption;
import com.leaf.app.obj.StoreDeliveryLocation;
import com.leaf.app.obj.StoreProcessedCombinedOrder;
import com.leaf.app.obj.StoreProcessedOrder;
import com.leaf.app.obj.StoreProduct;
import com.leaf.app.obj.StoreProductAttribute;
import com.leaf.app.settings.PersonalInfoActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.LoadingRetryView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The carts kept in the local "cart" table, one per store, and their checkout. It shows itself
 * when made. The store is loaded with all its products to price the items, and items of products
 * gone or no longer deliverable are dropped. Checkout asks, step by step, only what the cart's
 * delivery methods need (address, community pickup, pickup time), lets store/checkout.php price
 * the order for review, then places it.
 */
public class CartDialog extends LeafDialog {

    /**
     * Set when an order is placed, so the purchase list refreshes when it is back on top.
     */
    public static boolean thisSessionHasCompletedOrder = false;

    /**
     * The hosting activity, used for its loading indicator and its view-building helpers.
     */
    private LeafActivity act;
    /**
     * The store whose cart is shown, 0 when no cart has items; loadStore applies an answer only
     * while this still equals the id it asked for.
     */
    private int storeid;
    /**
     * The store loaded for storeid, null while loading; pricing, the item list and every checkout
     * step read products and options from it, so they run only after loadStore succeeded.
     */
    private Store storeObj;
    /**
     * The current store's items as parsed by showItems; entries carry productid, quantity,
     * attribute ids, leafpoints and deliverymethod, which counts as pickup when absent.
     */
    private JSONArray cartItems;
    /**
     * The remark saved with this store's cart, reread in showItems and sent with both checkout
     * calls.
     */
    private String remark = "";

    /**
     * Non-null only while checkout is open; the dismiss listener sets it back to null, which tells
     * late review and submit answers to do nothing.
     */
    private Dialog checkoutDialog;
    /**
     * Step keys in the order shown: any of address, community and pickup, then always review.
     */
    private ArrayList<String> steps;
    /**
     * Index into steps of the step on screen; onNext reads it to validate and advance.
     */
    private int currentStep;
    /**
     * Step views built on first show and kept; non-null means the step belongs to this checkout,
     * and checkoutParams adds that step's fields only then.
     */
    private View addressView, communityView, pickupView;
    /**
     * Set by the address step's location spinners; address validation and checkoutParams need it
     * non-null once that step exists.
     */
    private StoreDeliveryLocation selectedLocation;
    /**
     * Pickup values aligned by position with the time spinner's labels: "" at 0 for no specific
     * time, then sql-formatted times; rebuilt each time a day is chosen.
     */
    private ArrayList<String> pickupTimes;
    /**
     * True once submit succeeded; the next button then only closes checkout, and closing it closes
     * the cart dialog too.
     */
    private boolean orderPlaced;

    public CartDialog(LeafActivity ctx) {
        super(ctx);
        act = ctx;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cart);
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.title)).setText(R.string.cart);
        ((Button) findViewById(R.id.remarkBtn)).setText(R.string.remark);
        ((Button) findViewById(R.id.submitbtn)).setText(R.string.checkout);
        // Shown and sized before the carts are read, so the first store's loading view appears in
        // the full-size dialog.
        show();
        LeafUI.makeDialogFullWidthHeight(ctx, this);
        showCarts();
    }

    /**
     * Called by the screen below when it resumes, e.g. after the profile was completed.
     */
    public void onResume() {
        // Skipped while checkout is open, as redrawing would rebuild the list behind it;
        // checkout's dismiss listener redraws the list instead.
        if (checkoutDialog == null || !checkoutDialog.isShowing()) showCarts();
    }

    /**
     * One row per store with items; the chosen store's items are listed below.
     */
    private void showCarts() {
        LinearLayout headerLL = (LinearLayout) findViewById(R.id.headerLL);
        // The title stays as the first child.
        while (headerLL.getChildCount() > 1) headerLL.removeViewAt(1);

        // Store ids in listing order, newest lastupdate first, used afterwards to choose which
        // store to select.
        ArrayList<Integer> storeids = new ArrayList<Integer>();
        DB db = DB.getInstance(ctx);
        try {
            db.beginTransaction(false);
            // Carts whose items are "" or "[]" get no tab.
            Cursor cur = db.rawQuery("SELECT storeid, storename FROM cart WHERE items <> '' AND items <> '[]' ORDER BY lastupdate DESC");
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                final int sid = cur.getInt(0);
                storeids.add(sid);
                TextView tv = act.__addCenterTextView(headerLL, cur.getString(1));
                // The tag lets selectStore find and highlight this tab.
                tv.setTag("store" + sid);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectStore(sid);
                    }
                });
            }
            cur.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // No cart has items: the list shows the none text, the total is cleared, and remark and
        // checkout are hidden.
        if (storeids.size() == 0) {
            storeid = 0;
            LinearLayout itemsLL = (LinearLayout) findViewById(R.id.itemsLL);
            itemsLL.removeAllViews();
            act.__addNoneAtTheMomentTextView(itemsLL);
            ((TextView) findViewById(R.id.totaltv)).setText("");
            findViewById(R.id.remarkBtn).setVisibility(View.GONE);
            findViewById(R.id.submitbtn).setVisibility(View.GONE);
            return;
        }
        // Keeps the selected store while its cart still has items, otherwise the most recently
        // updated cart; e.g. after the shown cart was emptied, the next newest one is chosen.
        selectStore(storeids.contains(storeid) ? storeid : storeids.get(0));
    }

    private void selectStore(int sid) {
        LinearLayout headerLL = (LinearLayout) findViewById(R.id.headerLL);
        // Starts at 1 to skip the title kept as headerLL's first child.
        for (int i = 1; i < headerLL.getChildCount(); i++) {
            TextView tv = (TextView) headerLL.getChildAt(i);
            boolean selected = ("store" + sid).equals(tv.getTag());
            tv.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tv.setTextColor(selected ? ctx.getResources().getColor(R.color.leafblue) : Color.DKGRAY);
        }
        // The store is fetched again only for a different store or when no load has finished;
        // otherwise the list is just redrawn from the table.
        if (sid != storeid || storeObj == null) {
            storeid = sid;
            storeObj = null;
            loadStore();
        } else {
            showItems();
        }
    }

    private void loadStore() {
        // Captures the id asked for, so an answer that arrives after another store was chosen is
        // ignored.
        final int sid = storeid;
        LinearLayout itemsLL = (LinearLayout) findViewById(R.id.itemsLL);
        itemsLL.removeAllViews();
        final LoadingRetryView loading = new LoadingRetryView(ctx, itemsLL);
        loading.addToParent();
        // Checkout and remark stay hidden until the store is loaded, as both need storeObj.
        findViewById(R.id.submitbtn).setVisibility(View.GONE);
        findViewById(R.id.remarkBtn).setVisibility(View.GONE);
        API.postAsync(ctx, "store/get-stores.php", "storeid=" + sid + "&allproducts=1", new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                // Dropped if the dialog was closed or another store was picked while waiting.
                if (!isShowing() || sid != storeid) return;
                JSONArray arr = ar.ok() ? ar.obj.optJSONArray("store") : null;
                // A failed call, a missing store array and an empty one all end in the retry view.
                Store store = arr != null && arr.length() > 0 ? Store.fromJSONObject(arr.optJSONObject(0)) : null;
                if (store == null) {
                    ar.toastError(ctx);
                    loading.retry(new Runnable() {
                        @Override
                        public void run() {
                            // Retries with the storeid current at that time.
                            loadStore();
                        }
                    });
                    return;
                }
                loading.remove();
                storeObj = store;
                // With the full product list at hand, the DB helper removes this store's cart
                // items that no longer match it, before showItems reads the table.
                if (store.loadedAllProducts) DB.cartRemoveObsoleteOrUnsupportedProducts(ctx, storeid, store.products);
                showItems();
            }
        });
    }

    private double unitPrice(StoreProduct p) {
        // The discounted price applies only when it is above 0 and below the normal price: normal
        // 10 with discount 8 gives 8, with 0 or 12 it gives 10.
        if (p.discountedPrice > 0 && p.discountedPrice < p.normalPrice) return p.discountedPrice;
        return p.normalPrice;
    }

    /**
     * Item total = (unit price + each attribute price) x quantity - the leaf points saving, at
     * least 0, as in the product page's quantity dialog.
     */
    private double itemTotal(StoreProduct p, JSONObject item) {
        int qty = item.optInt("quantity");
        // Example: unit price 8 and quantity 2 give 16; one attribute at 1.50 adds 3 for 19; 200
        // leaf points at a leafPointsValue of 100 take off 2, so the item costs 17.
        double total = unitPrice(p) * qty;
        JSONArray attrs = item.optJSONArray("attributes");
        // Attribute ids the product no longer has add nothing.
        for (int a = 0; attrs != null && a < attrs.length(); a++) {
            StoreProductAttribute attr = p.getAttributeById(attrs.optInt(a));
            if (attr != null) total += attr.attributePrice * qty;
        }
        // leafPointsValue is points per currency unit; at 0 or less no saving is taken, which also
        // keeps the division from running on 0.
        if (storeObj.leafPointsValue > 0) total -= (double) item.optInt("leafpoints") / storeObj.leafPointsValue;
        // Keeps a saving larger than the price from giving a negative total.
        return Math.max(0, total);
    }

    private static int deliveryMethodLabel(String method) {
        if (method.equals("pickup")) return R.string.self_pickup_pay_online;
        if (method.equals("cashonpickup")) return R.string.cash_on_pickup;
        if (method.equals("delivery")) return R.string.delivery_pay_online;
        if (method.equals("cashondelivery")) return R.string.cash_on_delivery;
        // Any other method, cashoncommunitypickup included, gets the community pickup label.
        return R.string.cash_on_community_pickup;
    }

    private void showItems() {
        LinearLayout itemsLL = (LinearLayout) findViewById(R.id.itemsLL);
        itemsLL.removeAllViews();
        // Items and remark are reread on every draw, so changes saved by delete or remark show at
        // once.
        String itemsjson = DB.getInstance(ctx).queryDBFor1Item("SELECT items FROM cart WHERE storeid = " + storeid);
        remark = DB.getInstance(ctx).queryDBFor1Item("SELECT remark FROM cart WHERE storeid = " + storeid);
        try {
            // An empty or unparsable items value counts as an empty cart.
            cartItems = itemsjson.length() > 0 ? new JSONArray(itemsjson) : new JSONArray();
        } catch (JSONException e) {
            cartItems = new JSONArray();
        }
        // An emptied cart goes back to showCarts, which picks another store with items or shows
        // the empty state.
        if (cartItems.length() == 0) {
            showCarts();
            return;
        }

        String cur = storeObj.storeCurrency + " ";
        double total = 0;
        for (int i = 0; i < cartItems.length(); i++) {
            final JSONObject item = cartItems.optJSONObject(i);
            final StoreProduct p = storeObj.getStoreProductById(item.optInt("productid"));
            // Items whose product is not in the loaded store are neither shown nor counted in the
            // total.
            if (p == null) continue;
            // The item's position in the cart array, passed to the DB with the product id so that
            // entry is the one reduced.
            final int index = i;
            final int qty = item.optInt("quantity");
            double itemtotal = itemTotal(p, item);
            total += itemtotal;

            View v = LayoutInflater.from(ctx).inflate(R.layout.infl_one_cart_item, itemsLL, false);
            MyImageView img = (MyImageView) v.findViewById(R.id.img);
            if (p.productPhotoUrls.size() > 0) {
                img.setupUrlPhoto_CacheOnly(p.productPhotoUrls.get(0), R.drawable.no_photo_avail, "sprod-");
            } else {
                img.setupResourcePhoto(R.drawable.no_photo_avail);
            }
            ((TextView) v.findViewById(R.id.nameTV)).setText(p.productName);
            ((TextView) v.findViewById(R.id.descTV)).setText(deliveryMethodLabel(item.optString("deliverymethod", "pickup")));
            ((TextView) v.findViewById(R.id.qtyTV)).setText(qty + " x " + cur + F.formatPrice2DecimalPoint(unitPrice(p)));
            ((TextView) v.findViewById(R.id.subtotalTV)).setText(cur + F.formatPrice2DecimalPoint(itemtotal));

            LinearLayout attrLL = (LinearLayout) v.findViewById(R.id.attrLL);
            JSONArray attrs = item.optJSONArray("attributes");
            for (int a = 0; attrs != null && a < attrs.length(); a++) {
                StoreProductAttribute attr = p.getAttributeById(attrs.optInt(a));
                if (attr == null) continue;
                View av = LayoutInflater.from(ctx).inflate(R.layout.infl_one_cart_attr_item, attrLL, false);
                ((TextView) av.findViewById(R.id.attrNameTV)).setText(attr.attributeName);
                ((TextView) av.findViewById(R.id.attrSubtotalTV)).setText(attr.attributePrice > 0
                        ? qty + " x " + cur + F.formatPrice2DecimalPoint(attr.attributePrice) : ctx.getString(R.string.free));
                attrLL.addView(av);
            }
            // Leaf points used on the item show as a row without a price; their value is already
            // taken off the item's subtotal.
            if (item.optInt("leafpoints") > 0) {
                View av = LayoutInflater.from(ctx).inflate(R.layout.infl_one_cart_attr_item, attrLL, false);
                ((TextView) av.findViewById(R.id.attrNameTV)).setText(String.format(ctx.getString(R.string.discount_using_x_leaf_points), "" + item.optInt("leafpoints")));
                av.findViewById(R.id.attrSubtotalTV).setVisibility(View.GONE);
                attrLL.addView(av);
            }

            // Takes out the quantity typed, all of the item by default.
            v.findViewById(R.id.deleteimg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LeafUI.showPromptText(ctx, ctx.getString(R.string.delete), ctx.getString(R.string.quantity), "" + qty,
                            ctx.getString(R.string.delete), ctx.getString(R.string.cancel), new LeafUI.PromptInputTextCallback() {
                        @Override
                        public void getText(String text) {
                            // Text that is not a number becomes -1 and fails the range check;
                            // valid values run from 1 to the item's quantity, e.g. 1 to 3 for a
                            // quantity of 3.
                            int remove = LeafUtility.parseIntOrDefault(text.trim(), -1);
                            if (remove < 1 || remove > qty) {
                                LeafUtility.toast(ctx, String.format(ctx.getString(R.string.quantity_within_x_y), "1", "" + qty));
                                return;
                            }
                            // The list is then redrawn from the table, so it shows whatever the DB
                            // helper left of the item.
                            DB.cartRemoveItem(ctx, storeid, p.productId, index, remove);
                            showItems();
                        }
                    }, null);
                }
            });
            itemsLL.addView(v);
        }

        ((TextView) findViewById(R.id.totaltv)).setText(ctx.getString(R.string.total_price) + ": " + cur + F.formatPrice2DecimalPoint(total));

        Button remarkBtn = (Button) findViewById(R.id.remarkBtn);
        remarkBtn.setVisibility(View.VISIBLE);
        remarkBtn.setText(remark.length() > 0 ? ctx.getString(R.string.remark) + ": " + remark : ctx.getString(R.string.remark));
        remarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LeafUI.showPromptText(ctx, ctx.getString(R.string.remark), null, remark, ctx.getString(R.string.ok), ctx.getString(R.string.cancel), new LeafUI.PromptInputTextCallback() {
                    @Override
                    public void getText(String text) {
                        // Saved trimmed; an empty text clears the remark and the button shows the
                        // plain label.
                        DB.cartSaveRemark(ctx, storeid, text.trim());
                        showItems();
                    }
                }, null);
            }
        });

        findViewById(R.id.submitbtn).setVisibility(View.VISIBLE);
        findViewById(R.id.submitbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Orders need the same profile details as on the product page.
                if (Settings.phonenumber.length() == 0 || Settings.name.length() == 0 || Settings.legalname.length() == 0) {
                    // The edit button opens PersonalInfoActivity, brought to front if already
                    // running; checkout does not start, so the user taps it again after saving.
                    LeafUI.showPrompt(ctx, R.string.edit_profile, R.string.need_userinfo_storeorder, R.string.edit, R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent it = new Intent(ctx, PersonalInfoActivity.class);
                            it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            ctx.startActivity(it);
                        }
                    }, null);
                    return;
                }
                showCheckout();
            }
        });
    }

    // ---- checkout ----

    private boolean cartHasMethod(String... methods) {
        for (int i = 0; i < cartItems.length(); i++) {
            // Items without a deliverymethod count as pickup, as in showItems.
            String m = cartItems.optJSONObject(i).optString("deliverymethod", "pickup");
            for (String method : methods) if (m.equals(method)) return true;
        }
        return false;
    }

    private void showCheckout() {
        // Steps follow a fixed order whatever the item order: a cart with delivery and pickup
        // items gets address, pickup, review.
        steps = new ArrayList<String>();
        if (cartHasMethod("delivery", "cashondelivery")) steps.add("address");
        if (cartHasMethod("cashoncommunitypickup")) steps.add("community");
        if (cartHasMethod("pickup", "cashonpickup")) steps.add("pickup");
        steps.add("review");
        // Views of an earlier checkout are dropped so their old answers are not sent; each step
        // view is rebuilt when first shown.
        addressView = communityView = pickupView = null;
        orderPlaced = false;

        checkoutDialog = new Dialog(ctx);
        checkoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        checkoutDialog.setContentView(R.layout.dialog_checkout);
        // Closed only by back or the Done button, not by a tap outside.
        checkoutDialog.setCanceledOnTouchOutside(false);
        checkoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cleared first, so pending review or submit answers see that checkout is gone.
                checkoutDialog = null;
                // After an order the cart dialog closes too; otherwise its list is redrawn from
                // the table.
                if (orderPlaced) dismiss();
                else showItems();
            }
        });

        LinearLayout bubblesLL = (LinearLayout) checkoutDialog.findViewById(R.id.bubblesLL);
        bubblesLL.setOrientation(LinearLayout.HORIZONTAL);
        for (String step : steps) {
            View b = LayoutInflater.from(ctx).inflate(R.layout.infl_one_bubble_title, bubblesLL, false);
            MyImageView img = (MyImageView) b.findViewById(R.id.img);
            TextView text = (TextView) b.findViewById(R.id.text);
            if (step.equals("address")) {
                img.setupResourcePhoto(R.drawable.icon_truck);
                text.setText(R.string.delivery);
            } else if (step.equals("community")) {
                img.setupResourcePhoto(R.drawable.icon_building);
                text.setText(R.string.community_pickup_location);
            } else if (step.equals("pickup")) {
                img.setupResourcePhoto(R.drawable.icon_shopping_bag);
                text.setText(R.string.self_pickup);
            } else {
                img.setupResourcePhoto(R.drawable.icon_tick_green);
                text.setText(R.string.confirmation);
            }
            // Zero width with weight 1 gives each step bubble an equal share of the row.
            b.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bubblesLL.addView(b);
        }

        checkoutDialog.findViewById(R.id.nextbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNext();
            }
        });

        checkoutDialog.show();
        LeafUI.makeDialogFullWidthHeight(ctx, checkoutDialog);
        showStep(0);
    }

    private void showStep(int index) {
        currentStep = index;
        String step = steps.get(index);
        LinearLayout bubblesLL = (LinearLayout) checkoutDialog.findViewById(R.id.bubblesLL);
        for (int i = 0; i < bubblesLL.getChildCount(); i++) {
            // The current step's bubble is opaque, the others dimmed.
            bubblesLL.getChildAt(i).setAlpha(i == index ? 1f : 0.4f);
        }
        LinearLayout uiLL = (LinearLayout) checkoutDialog.findViewById(R.id.uiLL);
        uiLL.removeAllViews();
        Button nextbtn = (Button) checkoutDialog.findViewById(R.id.nextbtn);
        // Reset at every step, as the review step hides the button and placeOrder renames it.
        nextbtn.setText(R.string.next_nosymbol);

        if (step.equals("address")) {
            // Built on the first visit only, so typed values and spinner choices are kept; uiLL is
            // the parent for inflation only.
            if (addressView == null) addressView = buildAddressView(uiLL);
            uiLL.addView(addressView);
        } else if (step.equals("community")) {
            if (communityView == null) communityView = buildCommunityView(uiLL);
            uiLL.addView(communityView);
        } else if (step.equals("pickup")) {
            if (pickupView == null) pickupView = buildPickupView(uiLL);
            uiLL.addView(pickupView);
        } else {
            // The button stays hidden until the review answer arrives, so submit cannot be sent
            // before the priced order is shown.
            nextbtn.setVisibility(View.GONE);
            reviewOrder(uiLL);
        }
    }

    private void onNext() {
        String step = steps.get(currentStep);
        // After a successful submit the button reads Done and only closes checkout.
        if (orderPlaced) {
            checkoutDialog.dismiss();
            return;
        }
        if (step.equals("address")) {
            if (text(addressView, R.id.address1ET).length() == 0 || selectedLocation == null
                    || (selectedLocation.cityName.length() == 0 && text(addressView, R.id.cityET).length() == 0)) {
                LeafUtility.toast(ctx, R.string.all_fields_required);
                return;
            }
        } else if (step.equals("review")) {
            // Review is always last, so next here submits instead of advancing.
            placeOrder();
            return;
        }
        showStep(currentStep + 1);
    }

    private static String text(View parent, int id) {
        return ((EditText) parent.findViewById(id)).getText().toString().trim();
    }

    private ArrayAdapter<String> spinnerAdapter(ArrayList<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * "No specific time" first, then the store's arrival time options.
     */
    private void setupArrivalSpinner(View v, int labelResId) {
        ((TextView) v.findViewById(R.id.timetv)).setText(labelResId);
        ArrayList<String> options = new ArrayList<String>();
        options.add(ctx.getString(R.string.no_specific_time));
        if (storeObj.deliveryArrivalOptions != null) {
            for (StoreDeliveryArrivalOption o : storeObj.deliveryArrivalOptions) options.add(o.startTime + " - " + o.endTime);
        }
        ((Spinner) v.findViewById(R.id.timespinner)).setAdapter(spinnerAdapter(options));
    }

    private int selectedArrivalOptionId(View v) {
        int pos = ((Spinner) v.findViewById(R.id.timespinner)).getSelectedItemPosition();
        // Position 0 is no specific time and sends 0; position n maps to option n-1, e.g. position
        // 2 sends the id of the second option.
        return pos > 0 ? storeObj.deliveryArrivalOptions.get(pos - 1).optionId : 0;
    }

    private View buildAddressView(ViewGroup parent) {
        final View v = LayoutInflater.from(ctx).inflate(R.layout.infl_delivery_address, parent, false);
        // Prefills from the customer address returned with the store, if any.
        StoreCustomerAddress a = storeObj.customerAddress;
        if (a != null) {
            ((EditText) v.findViewById(R.id.address1ET)).setText(a.address1);
            ((EditText) v.findViewById(R.id.address2ET)).setText(a.address2);
            ((EditText) v.findViewById(R.id.postcodeET)).setText(a.postcode);
            ((EditText) v.findViewById(R.id.cityET)).setText(a.city);
        }
        ((EditText) v.findViewById(R.id.address1ET)).setHint(R.string.address);
        ((EditText) v.findViewById(R.id.postcodeET)).setHint(R.string.postcode);
        ((EditText) v.findViewById(R.id.cityET)).setHint(R.string.city);
        // The country, state and city spinners start at the saved address's values; each choice
        // calls back with the matching location, or null.
        StoreUtils.buildDeliveryLocationSpinners(ctx, storeObj.deliveryLocations,
                a != null ? a.country : null, a != null ? a.state : null, a != null ? a.city : null,
                (Spinner) v.findViewById(R.id.countrySpinner), (Spinner) v.findViewById(R.id.stateSpinner), (Spinner) v.findViewById(R.id.citySpinner),
                new StoreUtils.DeliveryLocationSelected() {
                    @Override
                    public void onSelected(StoreDeliveryLocation location) {
                        selectedLocation = location;
                        // A location without a city covers the other cities, typed in by hand.
                        v.findViewById(R.id.cityET).setVisibility(location != null && location.cityName.length() == 0 ? View.VISIBLE : View.GONE);
                    }
                }, true);
        setupArrivalSpinner(v, R.string.desired_delivery_arrival_time);
        return v;
    }

    private View buildCommunityView(ViewGroup parent) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.infl_community_pickup, parent, false);
        ArrayList<String> names = new ArrayList<String>();
        // Names are added in list order, so the spinner position indexes communityPickupLocations
        // in checkoutParams.
        for (StoreCommunityPickupLocation l : storeObj.communityPickupLocations) names.add(l.companyName);
        ((Spinner) v.findViewById(R.id.communitySpinner)).setAdapter(spinnerAdapter(names));
        setupArrivalSpinner(v, R.string.desired_community_pickup_arrival_time);
        return v;
    }

    /**
     * Pickup days are today and the next 6 days; times are the half hours of the store's opening
     * hours that day, not before the slowest item is ready.
     */
    private View buildPickupView(ViewGroup parent) {
        final View v = LayoutInflater.from(ctx).inflate(R.layout.infl_select_day_time, parent, false);
        ((TextView) v.findViewById(R.id.daylabelTV)).setText(R.string.select_date);
        v.findViewById(R.id.orderReadyTV).setVisibility(View.GONE);

        // The slowest item sets the earliest pickup: items ready in 30 and 90 minutes, ordered at
        // 10:15, make 11:45 the first time offered.
        int readyMinutes = 0;
        for (int i = 0; i < cartItems.length(); i++) {
            StoreProduct p = storeObj.getStoreProductById(cartItems.optJSONObject(i).optInt("productid"));
            if (p != null) readyMinutes = Math.max(readyMinutes, p.readyMinutes);
        }
        final Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.MINUTE, readyMinutes);

        final ArrayList<Calendar> days = new ArrayList<Calendar>();
        ArrayList<String> dayNames = new ArrayList<String>();
        // Each day keeps the current time of day; only hour, minute and second are replaced for
        // each slot below.
        for (int d = 0; d < 7; d++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, d);
            days.add(c);
            dayNames.add(LeafUtility.dateformatter_nicedate_withday.format(c.getTime()));
        }
        final Spinner dayspinner = (Spinner) v.findViewById(R.id.dayspinner);
        final Spinner timespinner = (Spinner) v.findViewById(R.id.timespinner);
        dayspinner.setAdapter(spinnerAdapter(dayNames));
        dayspinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> p, View view, int pos, long id) {
                // Rebuilt for the chosen day, with index 0 meaning no specific time in both lists.
                pickupTimes = new ArrayList<String>();
                ArrayList<String> labels = new ArrayList<String>();
                pickupTimes.add("");
                labels.add(ctx.getString(R.string.no_specific_time));
                Calendar day = days.get(pos);
                // Opening hours are keyed by LeafUtility.getDayOfWeek_Monday0 of the day; a day
                // without slots offers only no specific time.
                JSONArray slots = storeObj.openingHours != null ? storeObj.openingHours.optJSONArray(LeafUtility.getDayOfWeek_Monday0(day)) : null;
                for (int s = 0; slots != null && s < slots.length(); s++) {
                    JSONObject slot = slots.optJSONObject(s);
                    if (slot == null) continue;
                    int start = minutesOf(slot.optString("start")), end = minutesOf(slot.optString("end"));
                    // Half-hour steps include both ends: 09:00 to 10:00 gives 09:00, 09:30 and
                    // 10:00; times before the earliest ready time are skipped.
                    for (int m = start; m <= end; m += 30) {
                        Calendar t = (Calendar) day.clone();
                        t.set(Calendar.HOUR_OF_DAY, m / 60);
                        t.set(Calendar.MINUTE, m % 60);
                        t.set(Calendar.SECOND, 0);
                        if (t.before(earliest)) continue;
                        // The value sent and the label shown are added together, keeping both
                        // lists aligned by position.
                        pickupTimes.add(LeafUtility.dateformatter_sqldatetime.format(t.getTime()));
                        labels.add(LeafUtility.dateformatter_nicetime.format(t.getTime()));
                    }
                }
                timespinner.setAdapter(spinnerAdapter(labels));
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> p) {
            }
        });
        ((TextView) v.findViewById(R.id.skiptv)).setText(R.string.no_specific_time);
        v.findViewById(R.id.skiptv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks no specific time and moves on as if next were tapped.
                timespinner.setSelection(0);
                onNext();
            }
        });
        return v;
    }

    private static int minutesOf(String hhmm) {
        // Turns "HH:MM" into minutes after midnight, e.g. "14:30" gives 870; text without a colon
        // gives 0.
        String[] p = hhmm.split(":");
        if (p.length < 2) return 0;
        return LeafUtility.parseIntOrZero(p[0]) * 60 + LeafUtility.parseIntOrZero(p[1]);
    }

    /**
     * The parameters of both checkout calls: the cart and every answer given in the steps.
     */
    private String checkoutParams() {
        // Used by both review and submit, so the server prices and places the same cart and
        // choices.
        String params = "storeid=" + storeid + "&items=" + F.urlEncode(cartItems.toString()) + "&remark=" + F.urlEncode(remark);
        if (addressView != null) {
            StoreCustomerAddress a = new StoreCustomerAddress();
            a.countryId = selectedLocation.countryId;
            a.country = selectedLocation.countryName;
            a.stateId = selectedLocation.stateId;
            a.state = selectedLocation.stateName;
            // A location without its own city takes the city typed in the address step.
            a.city = selectedLocation.cityName.length() > 0 ? selectedLocation.cityName : text(addressView, R.id.cityET);
            a.address1 = text(addressView, R.id.address1ET);
            a.address2 = text(addressView, R.id.address2ET);
            a.postcode = text(addressView, R.id.postcodeET);
            params += "&deliveryaddress=" + F.urlEncode(a.toJsonObject().toString())
                    + "&deliveryarrivaloptionid=" + selectedArrivalOptionId(addressView);
        }
        if (communityView != null) {
            int pos = ((Spinner) communityView.findViewById(R.id.communitySpinner)).getSelectedItemPosition();
            // getSelectedItemPosition gives -1 with nothing selected; max(0, pos) then sends the
            // first location.
            params += "&communitypickupcompanyid=" + storeObj.communityPickupLocations.get(Math.max(0, pos)).companyId
                    + "&communitypickuparrivaloptionid=" + selectedArrivalOptionId(communityView);
        }
        if (pickupView != null) {
            int pos = ((Spinner) pickupView.findViewById(R.id.timespinner)).getSelectedItemPosition();
            // Sends "" for no specific time or no selection, otherwise the sql datetime at the
            // same position in pickupTimes.
            params += "&pickuptime=" + F.urlEncode(pos > 0 ? pickupTimes.get(pos) : "");
        }
        return params;
    }

    private void reviewOrder(final LinearLayout uiLL) {
        final LoadingRetryView loading = new LoadingRetryView(ctx, uiLL);
        loading.addToParent();
        API.postAsync(ctx, "store/checkout.php", checkoutParams() + "&action=review", new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                // Ignored once checkout was closed.
                if (checkoutDialog == null) return;
                // A failed call or an answer without a combinedorder object shows the retry view,
                // which repeats the review.
                StoreProcessedCombinedOrder combined = ar.ok() ? StoreProcessedCombinedOrder.fromJsonObject(ar.obj.optJSONObject("combinedorder")) : null;
                if (combined == null) {
                    ar.toastError(ctx);
                    loading.retry(new Runnable() {
                        @Override
                        public void run() {
                            reviewOrder(uiLL);
                        }
                    });
                    return;
                }
                loading.remove();
                showReview(uiLL, combined);
            }
        });
    }

    private void showReview(LinearLayout uiLL, StoreProcessedCombinedOrder combined) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.infl_review_checkout, uiLL, false);
        String cur = combined.currencyCode + " ";
        ((TextView) v.findViewById(R.id.orderReviewTV)).setText(ctx.getString(R.string.order_total) + ": " + cur + F.formatPrice2DecimalPoint(combined.totalPrice));
        v.findViewById(R.id.orderSuccessRL).setVisibility(View.GONE);

        TextView freeDeliveryTV = (TextView) v.findViewById(R.id.freeDeliveryTV);
        if (combined.freeDelivery) {
            freeDeliveryTV.setText(R.string.free_delivery);
        } else if (combined.amountUntilFreeDelivery > 0) {
            freeDeliveryTV.setText(String.format(ctx.getString(R.string.x_more_for_free_delivery), cur + F.formatPrice2DecimalPoint(combined.amountUntilFreeDelivery)));
        } else {
            freeDeliveryTV.setVisibility(View.GONE);
        }

        if (remark.length() > 0) {
            ((TextView) v.findViewById(R.id.remarkTV)).setText(remark);
        } else {
            v.findViewById(R.id.remarkLL).setVisibility(View.GONE);
        }

        LinearLayout ordersLL = (LinearLayout) v.findViewById(R.id.ordersLL);
        for (StoreProcessedOrder order : combined.orders) {
            ordersLL.addView(reviewOrderView(ordersLL, order, cur));
        }
        uiLL.addView(v);

        Button nextbtn = (Button) checkoutDialog.findViewById(R.id.nextbtn);
        nextbtn.setVisibility(View.VISIBLE);
        // Shows the amount to pay online when there is one, otherwise a plain place order label.
        nextbtn.setText(combined.totalOnlinePayment > 0
                ? String.format(ctx.getString(R.string.pay_online_x), cur + F.formatPrice2DecimalPoint(combined.totalOnlinePayment))
                : ctx.getString(R.string.place_order));
    }

    /**
     * One card per order the store made of the cart (one per delivery method); its items are the
     * cart items with that method.
     */
    private View reviewOrderView(ViewGroup parent, StoreProcessedOrder order, String cur) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.infl_one_review_order, parent, false);
        String method = order.deliveryMethod;
        ((TextView) v.findViewById(R.id.orderTitleTV)).setText(deliveryMethodLabel(method));

        LinearLayout itemsLL = (LinearLayout) v.findViewById(R.id.itemsLL);
        for (int i = 0; i < cartItems.length(); i++) {
            JSONObject item = cartItems.optJSONObject(i);
            StoreProduct p = storeObj.getStoreProductById(item.optInt("productid"));
            // Each card lists only the cart items with its delivery method, priced as in the cart
            // list.
            if (p == null || !item.optString("deliverymethod", "pickup").equals(method)) continue;
            View row = LayoutInflater.from(ctx).inflate(R.layout.infl_one_cart_attr_item, itemsLL, false);
            ((TextView) row.findViewById(R.id.attrNameTV)).setText(item.optInt("quantity") + " x " + p.productName);
            ((TextView) row.findViewById(R.id.attrSubtotalTV)).setText(cur + F.formatPrice2DecimalPoint(itemTotal(p, item)));
            itemsLL.addView(row);
        }

        // The order's total includes its delivery cost.
        double deliveryCost = order.deliveryLocationCost + order.deliveryWeightCost;
        // Example: an order total of 25 with location cost 3 and weight cost 2 shows subtotal 20
        // and delivery cost 5; with no delivery cost only the subtotal line appears.
        String subtotal = ctx.getString(R.string.subtotal) + ": " + cur + F.formatPrice2DecimalPoint(order.totalPrice - deliveryCost);
        if (deliveryCost > 0) subtotal += "\n" + ctx.getString(R.string.delivery_cost) + ": " + cur + F.formatPrice2DecimalPoint(deliveryCost);
        ((TextView) v.findViewById(R.id.subtotalTV)).setText(subtotal);

        boolean delivery = method.equals("delivery") || method.equals("cashondelivery");
        boolean pickup = method.equals("pickup") || method.equals("cashonpickup");
        boolean community = method.equals("cashoncommunitypickup");
        v.findViewById(R.id.deliveryLL).setVisibility(delivery ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.pickupLL).setVisibility(pickup ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.communityPickupLL).setVisibility(community ? View.VISIBLE : View.GONE);
        // Only delivery cards show the address and arrival choice, read from the address step's
        // views.
        if (delivery && addressView != null) {
            ((TextView) v.findViewById(R.id.deliveryAddressTV)).setText(ctx.getString(R.string.address) + ": " + text(addressView, R.id.address1ET));
            ((TextView) v.findViewById(R.id.deliveryArrivalTV)).setText(ctx.getString(R.string.arrival_time) + ": "
                    + ((Spinner) addressView.findViewById(R.id.timespinner)).getSelectedItem());
        }
        if (pickup && pickupView != null) {
            // The time spinner may have no selected item, which shows the day alone.
            Object time = ((Spinner) pickupView.findViewById(R.id.timespinner)).getSelectedItem();
            ((TextView) v.findViewById(R.id.pickupTimeTV)).setText(String.format(ctx.getString(R.string.selected_pickup_at_x),
                    ((Spinner) pickupView.findViewById(R.id.dayspinner)).getSelectedItem() + " " + (time != null ? time : "")));
        }
        if (community && communityView != null) {
            ((TextView) v.findViewById(R.id.communityPickupCompanyTV)).setText(ctx.getString(R.string.community_pickup_location) + ": "
                    + ((Spinner) communityView.findViewById(R.id.communitySpinner)).getSelectedItem());
            ((TextView) v.findViewById(R.id.communityPickupArrivalTV)).setText(ctx.getString(R.string.arrival_time) + ": "
                    + ((Spinner) communityView.findViewById(R.id.timespinner)).getSelectedItem());
        }

        TextView onlinepaymentTV = (TextView) v.findViewById(R.id.onlinepaymentTV);
        // Only the pay-online methods, pickup and delivery, get the online payment note.
        onlinepaymentTV.setVisibility(method.equals("pickup") || method.equals("delivery") ? View.VISIBLE : View.GONE);
        onlinepaymentTV.setText(R.string.pay_online);
        return v;
    }

    /**
     * On success the store's cart is emptied; an order paid online opens the payment page the
     * server returns.
     */
    private void placeOrder() {
        act.__showLoadingIndicator(false);
        API.postAsync(ctx, "store/checkout.php", checkoutParams() + "&action=submit", new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                // Hidden first, even when the answer is then ignored.
                act.__hideLoadingIndicator();
                if (checkoutDialog == null) return;
                if (!ar.ok()) {
                    // The review stays open with its button, so the user can submit again.
                    ar.popupError(ctx);
                    return;
                }
                orderPlaced = true;
                thisSessionHasCompletedOrder = true;
                // Only the cart of storeid is cleared in the table.
                DB.cartClearAll(ctx, storeid);

                LinearLayout uiLL = (LinearLayout) checkoutDialog.findViewById(R.id.uiLL);
                // The success view is part of the review layout, hidden in showReview; it is null
                // if the review view is not in uiLL.
                View success = uiLL.findViewById(R.id.orderSuccessRL);
                if (success != null) {
                    success.setVisibility(View.VISIBLE);
                    ((MyImageView) success.findViewById(R.id.tickimg)).setupResourcePhoto(R.drawable.icon_tick_green);
                    ((TextView) success.findViewById(R.id.successTV)).setText(R.string.order_placed);
                }
                ((Button) checkoutDialog.findViewById(R.id.nextbtn)).setText(R.string.done);

                // Without a payment_url only the success view and the Done button are shown.
                String paymentUrl = ar.obj.optString("payment_url");
                if (paymentUrl.length() > 0) F.openURLWithInternalBrowser(ctx, paymentUrl);
            }
        });
    }
}
