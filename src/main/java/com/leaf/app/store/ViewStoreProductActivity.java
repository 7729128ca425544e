/*
 * Shows one product of a store and lets the user order it, from the price and delivery details to
 * adding it to the local cart. The store arrives as a JSON string in the static storejson field
 * and the product id as an intent extra, and setupPage fills the page from the parsed store and
 * product. Ordering runs through a chain of dialogs: the quantity dialog, then an optional
 * attribute picker, then a pickup-or-delivery chooser, and finally a write of the shared
 * currentCartItem to the cart table. The cart count on the top button is re-read from that table
 * after each add, after the cart dialog closes, and on later resumes.
 */
package com.leaf.app.store;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.CartItem;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.Store;
import com.leaf.app.obj.StoreDeliveryCostRange;
import com.leaf.app.obj.StoreDeliveryLocation;
import com.leaf.app.obj.StoreProduct;
import com.leaf.app.obj.StoreProductAttribute;
import com.leaf.app.settings.PersonalInfoActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.app.wallet.WalletActivity;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.ExpandableView;
import com.leaf.common.uiobject.PhotoGalleryView;
import com.leaf.common.view.MyScrollView;
import com.leaf.common.view.WrapHeightWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewStoreProductActivity extends LeafActivity {
    /**
     * Store JSON that the launching code must set before starting this activity; onCreate finishes
     * at once when it is null, and it is parsed again on every creation.
     */
    public static String storejson;

    public StoreProduct productObj;
    public Store storeObj;
    private PhotoGalleryView photoGalleryView;

    /**
     * The dialog that owns the quantity field; the leaf-points, attribute and total refresh
     * methods all read the quantity from it, so they must only run while it exists.
     */
    private Dialog quantityDialog;
    /**
     * Order being built by the quantity dialog. It is replaced on each showQuantityDialog call, so
     * selected attributes and the chosen delivery method do not carry over between attempts.
     */
    private CartItem currentCartItem;
    private Dialog deliveryOrPickupDialog;
    /**
     * Set to true each time the quantity dialog opens, so the first submit shows the delivery
     * chooser; the chooser sets it to false and submits again, which then adds to the cart.
     */
    private boolean needToAskDeliveryMethod;
    /**
     * Attribute picker dialog; its dismiss listener shows the quantity dialog again and rebuilds
     * the selected-attribute list.
     */
    private Dialog attrDialog;
    /**
     * Cart dialog currently open, or null; openCart replaces it and its dismiss listener clears
     * it.
     */
    private CartDialog cartDialog;
    /**
     * Read from the "inadvertisedrange" extra; when false the order bar stays hidden whatever the
     * product allows.
     */
    private boolean inAdvertiseRange;

    private ExpandableView deliveryExpandable;
    private ExpandableView specsExpandable;
    private ExpandableView refundExpandable;

    /**
     * Static map from product id to the time in milliseconds of the last view report sent to the
     * server. It outlives single activities, so reopening the same product soon after does not
     * report a second view.
     */
    private static LinkedHashMap<Integer,Long> productLastView;

    /**
     * From the "addtocart" extra; when true, setupPage clicks the order button once as soon as the
     * page is built.
     */
    private boolean addToCartOnInit = false;
    /**
     * Cart item count for this store, set by updateCartItemCount alongside the badge on the top
     * cart button.
     */
    private int cartItemsCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The main content stays invisible and the order bar hidden until setupPage has filled
        // them, so a partly built page is never shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_store_product);
        this.__setSideMenuAndBackBtn(false, true);
        this.__setupWindowTitle(R.string.products);
        this.findViewById(R.id.btmFloatLL).setVisibility(View.GONE);
        this.findViewById(R.id.mainContent).setVisibility(View.INVISIBLE);
        this.__showTopImageButton(2, false);
        this.__showTopImageButton(1, false);

        // A product id of 0 or below, whether the extra was missing or zero, means there is
        // nothing to show.
        int productid = this.getIntent().getIntExtra("productid", 0);
        this.addToCartOnInit = this.getIntent().getBooleanExtra("addtocart",false);
        this.inAdvertiseRange = this.getIntent().getBooleanExtra("inadvertisedrange", inAdvertiseRange);
        if (productid <= 0 || storejson == null) {
            this.finish();
            return;
        }
        try {
            // The product is looked up in the parsed store's own product list, so it must be in
            // the store JSON; any JSONException from parsing ends the activity.
            this.storeObj = Store.fromJSONObject(new JSONObject(storejson));
            this.productObj = this.storeObj.getStoreProductById(productid);
            this.__updateWindowTitle(productObj.productName);
            this.__delaySetupPage();
        } catch (JSONException e) {
            e.printStackTrace();
            this.finish();
        }
    }

    /**
     * Draws the star in its faved or empty state and attaches a listener that flips it. The
     * listener captures the state at call time, which is why it calls this method again to attach
     * a fresh listener with the flipped state.
     */
    private void updateFavoriteBtn(final boolean faved) {
        int ipx = LeafUI.convertDpToPx(ctx, 40);

        ImageButton favbtn = (ImageButton) this.findViewById(R.id.product_favbtn);
        favbtn.setImageBitmap(LeafUI.decodeSampledBitmapFromResource(this.getResources(), faved ? R.drawable.icon_star_blue : R.drawable.icon_star_empty, ipx, ipx));

        // The update is optimistic: the icon and the local favorite flag flip at once, then the
        // server is told. If the request fails, both are set back to the old value.
        View.OnClickListener favListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewStoreProductActivity.this.updateFavoriteBtn(!faved);
                StoreProduct.setFavoriteProduct(productObj.productId, !faved);
                String params = "storeid="+storeObj.storeId+"&productid="+productObj.productId+"&fav="+(!faved ? 1 :0);
                API.postAsync(ViewStoreProductActivity.this.ctx, "store/favorite.php", params, new API.APIResponseHandler() {
                    @Override
                    public void processResponse(API.APIResponse ar) {
                        // The response can arrive after the activity is gone, so no UI work is
                        // done when the context has been cleared.
                        if(ViewStoreProductActivity.this.ctx == null) return;
                        if(ar.ok()) {
                            // A toast appears only when a product was added to the favorites, not
                            // when one was removed.
                            if(faved == false) LeafUtility.toast(ViewStoreProductActivity.this.ctx, R.string.added_fav);
                        } else {
                            // Rolls the local flag back to the state before the tap; the icon
                            // reset that follows is wrapped in a try because the views may no
                            // longer be usable.
                            StoreProduct.setFavoriteProduct(productObj.productId, faved);
                            try {
                                ViewStoreProductActivity.this.updateFavoriteBtn(faved);
                            } catch (Exception e) {}
                        }
                    }
                });
            }
        };

        favbtn.setOnClickListener(favListener);

        // The bottom favorite button serves only to add a favorite, so it is hidden once the
        // product is faved, and removing a favorite goes through the star.
        this.findViewById(R.id.btm_favbtn).setVisibility(faved ? View.GONE : View.VISIBLE);
        this.findViewById(R.id.btm_favbtn).setOnClickListener(favListener);
    }

    @Override
    protected void setupPage() {
        // Top button 2 opens the cart, and updateCartItemCount writes the count badge onto that
        // same slot.
        this.__setupTopImageButton(2, R.drawable.icon_cart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCart();
            }
        });

        this.updateCartItemCount();
        if(productLastView == null) productLastView = new LinkedHashMap<>();

        // Throttles view reports to one per product every 5 minutes (5 * 60000 = 300000 ms). The
        // time is stored only when a report is sent, so a product opened at minute 0 and again at
        // minute 3 sends one report, and opened again at minute 6 it sends a second.
        boolean useserver = true;
        if(productLastView.containsKey(this.productObj.productId)) {
            if(System.currentTimeMillis() - productLastView.get(this.productObj.productId) < 5 * 60000) {
                F.log("product last view within 5 mins");
                useserver = false;
            }
        }
        if(useserver) {
            productLastView.put(this.productObj.productId, System.currentTimeMillis());
            // Fire-and-forget report with no response handler; the page does not wait on it.
            API.postAsync(ctx, "store/store-view.php", "productid="+this.productObj.productId, null);
        }

        try {
            ((TextView) this.findViewById(R.id.producttitle)).setText(this.productObj.productName);

            WrapHeightWebView wv = (WrapHeightWebView) this.findViewById(R.id.productdescWebView);
            wv.setHtml(productObj.productDesc);

            this.updateFavoriteBtn(StoreProduct.isFavoriteProduct(this.productObj.productId));

            // The gallery is built once and reused if setupPage runs again; only its photo list is
            // reset.
            if (this.photoGalleryView == null) {
                this.photoGalleryView = new PhotoGalleryView(ctx, (ViewGroup) this.findViewById(R.id.mainContent), 0);
                this.photoGalleryView.customHeightPx = LeafUI.convertDpToPx(ctx, 240);
            }
            this.photoGalleryView.setPhotoUrls(this.productObj.productPhotoUrls, "sprod-");

            // The leaf-points row needs both values above zero, since the saving is points divided
            // by the store's points value. For example, 200 points at a value of 100 gives a
            // saving of 2 in the store currency.
            if (this.productObj.maxLeafPoints > 0 && this.storeObj.leafPointsValue > 0) {
                this.findViewById(R.id.leafPointsRL).setVisibility(View.VISIBLE);

                this.__setText(R.id.saveTV, String.format(this.getString(R.string.save_x_using), this.storeObj.storeCurrency + " " + F.formatPrice2DecimalPointOrNone((double)productObj.maxLeafPoints/this.storeObj.leafPointsValue)));
                this.__setText(R.id.leafPointsNeededTV, "x "+productObj.maxLeafPoints);

                this.findViewById(R.id.leafPointsHelpImg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The help prompt offers a button that opens the wallet screen and an OK
                        // button that only closes the prompt.
                        LeafUI.showPrompt(ctx, getString(R.string.help), getString(R.string.explain_leafpoints), String.format(getString(R.string.goto_x), getString(R.string.wallet)), getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                F.openActivity(ctx, WalletActivity.class);
                            }
                        }, null);
                    }
                });
            } else {
                this.findViewById(R.id.leafPointsRL).setVisibility(View.GONE);
            }

            // Prices are shown only when the normal price is above zero. A discount counts only
            // when it is above zero and below the normal price; otherwise the normal price is
            // shown alone and without the strike-through.
            double normalPrice = this.productObj.normalPrice;
            double discountedPrice = this.productObj.discountedPrice;

            if (normalPrice > 0) {
                this.findViewById(R.id.priceRL).setVisibility(View.VISIBLE);

                TextView normalTV = (TextView) this.findViewById(R.id.normalpricetv);
                normalTV.setVisibility(View.VISIBLE);
                normalTV.setText(this.storeObj.storeCurrency + " " + F.formatPrice2DecimalPointOrNone(normalPrice));

                if (discountedPrice > 0 && discountedPrice < normalPrice) {
                    // The strike-through flag is OR-ed in here and masked out in the else branch,
                    // so a page built again shows the right state either way.
                    normalTV.setPaintFlags(normalTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    normalTV.setTextColor(Color.GRAY);

                    TextView discountedTV = (TextView) this.findViewById(R.id.discountedpricetv);
                    discountedTV.setVisibility(View.VISIBLE);
                    String discountstr = this.storeObj.storeCurrency + " " + F.formatPrice2DecimalPointOrNone(discountedPrice);
                    discountedTV.setText(discountstr);
                    LeafUI.textviewMakeBold(discountedTV, discountstr);
                    LeafUI.textviewSetColor(discountedTV, discountstr, this.getResources().getColor(R.color.leafblue));

                    TextView discountedPercTV = (TextView) this.findViewById(R.id.discountedperctv);
                    discountedPercTV.setVisibility(View.VISIBLE);
                    // The percentage off is rounded down, because the kept share is rounded up
                    // first. Normal 20 and discounted 15 give 75 and so 25%; normal 10 and
                    // discounted 6.66 give 66.6, rounded up to 67, so 33%.
                    int discountoffpct = 100-(int) Math.ceil((discountedPrice/normalPrice) * 100);
                    String discountpctstr = this.getString(R.string.discount) + "\n" + discountoffpct + "%";
                    discountedPercTV.setText(discountpctstr);
                } else {
                    normalTV.setPaintFlags(normalTV.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    normalTV.setTextColor(Color.DKGRAY);

                    this.findViewById(R.id.discountedpricetv).setVisibility(View.GONE);
                    this.findViewById(R.id.discountedperctv).setVisibility(View.GONE);
                }

                // The unit label ("per x") appears only when the product has a unit of
                // measurement; an empty string hides it.
                if (this.productObj.unitOfMeasurement.length() > 0) {
                    ((TextView) this.findViewById(R.id.uomtv)).setText(String.format(this.getString(R.string.per_x), this.productObj.unitOfMeasurement));
                    this.findViewById(R.id.uomtv).setVisibility(View.VISIBLE);
                } else {
                    this.findViewById(R.id.uomtv).setVisibility(View.GONE);
                }
            } else {
                this.findViewById(R.id.priceRL).setVisibility(View.GONE);
            }

            // The owner block appears only when the store carries an owner object. Missing
            // "userid" or "name" keys throw a JSONException that is caught at the end, and that
            // skips the order bar and every section built after this point.
            if (this.storeObj.storeOwner != null) {
                this.findViewById(R.id.productOwnerLL).setVisibility(View.VISIBLE);
                final int uid = this.storeObj.storeOwner.getInt("userid");
                String uname = this.storeObj.storeOwner.getString("name");

                MyImageView iv = (MyImageView) this.findViewById(R.id.ownerimg);
                iv.setBackgroundColor(Color.parseColor("#f1f1f1"));
                // The thumbnail URL is built from the app's cloud API base and the owner id; the
                // image view loads it through the "user-" cache prefix, with the no-profile image
                // in its place until then.
                String uphotourl = ctx.getString(R.string.appspecific_cloud_api_url)+"user/get-profile-photo.php?userid=" + uid + "&thumbnail=1";
                int ipx = LeafUI.convertDpToPx(ctx, 30);
                iv.setupUrlPhoto_CacheOnly(uphotourl, R.drawable.no_profile_photo, "user-", ipx, ipx);
                ((TextView) this.findViewById(R.id.ownername)).setText(uname);
                ((TextView) this.findViewById(R.id.ownerdesc)).setText(R.string.contact_owner);

                this.findViewById(R.id.product_owner).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The popup offers only the profile and chat options for the owner.
                        UI.showUserOptionsPopup(ctx, uid, 0, new UI.UserOptions.Feature[]{
                                UI.UserOptions.Feature.Profile,
                                UI.UserOptions.Feature.Chat
                        }, true, false);
                    }
                });
            } else {
                this.findViewById(R.id.productOwnerLL).setVisibility(View.GONE);
            }

            // Ordering needs three things together: the user was sent here from within the
            // advertised range, the product allows orders, and at least one delivery method is
            // enabled.
            if (this.inAdvertiseRange && this.productObj.allowOrder && this.productObj.hasAtLeastOneDeliveryMethod()) {
                this.findViewById(R.id.btmFloatLL).setVisibility(View.VISIBLE);
                this.findViewById(R.id.orderbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Orders need a phone number, a display name and a legal name. If any is
                        // empty, the user is sent to edit personal info instead, and the quantity
                        // dialog does not open.
                        if (Settings.phonenumber.length() == 0 || Settings.name.length() == 0 || Settings.legalname.length() == 0) {
                            LeafUI.showPrompt(ctx, R.string.edit_profile, R.string.need_userinfo_storeorder, R.string.edit, R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent it = new Intent(ctx, PersonalInfoActivity.class);
                                    it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(it);
                                }
                            }, null);
                            return;
                        }
                        ViewStoreProductActivity.this.showQuantityDialog();
                    }
                });
            } else {
                this.findViewById(R.id.btmFloatLL).setVisibility(View.GONE);
            }

            // The delivery section is built again from the view on every setupPage, and its child
            // views are cleared so repeated builds do not stack up copies.
            this.deliveryExpandable = ExpandableView.initFromView(ctx, (ViewGroup) findViewById(R.id.delivery_expandable), getString(R.string.delivery_info));
            this.deliveryExpandable.hideBorderBtm();
            this.deliveryExpandable.clearChildViews();
            // Three cases: with neither delivery nor cash on delivery it shows "no"; with any
            // delivery locations it shows the pickers; otherwise it shows "no information".
            if(!this.productObj.allowDelivery && !this.productObj.allowCashOnDelivery) {
                deliveryExpandable.setUnexpandableRightText(getString(R.string.no));
            } else if(this.storeObj.deliveryLocations != null && this.storeObj.deliveryLocations.size() > 0) {
                if(this.productObj.allowCashOnDelivery) {
                    TextView cashondelivery = this.__addCenterTextView(null, R.string.support_cash_on_delivery, null, false);
                    cashondelivery.setBackgroundColor(0x00000000);
                    cashondelivery.setTextColor(Color.parseColor("#333333"));
                    deliveryExpandable.addExpandableChildView(cashondelivery);
                }

                // The time text and the cost range list in the inflated picker stay hidden until a
                // location is chosen; showShippingCost then shows them for that location.
                final View locationSpinnersLL = LayoutInflater.from( ctx.getBaseContext() ).inflate(R.layout.infl_3_location_spinners, deliveryExpandable.view, false);
                locationSpinnersLL.findViewById(R.id.timeTV).setVisibility(View.GONE);
                locationSpinnersLL.findViewById(R.id.rangeLL).setVisibility(View.GONE);
                final Spinner countrySpinner = (Spinner) locationSpinnersLL.findViewById(R.id.countrySpinner);
                final Spinner stateSpinner = (Spinner) locationSpinnersLL.findViewById(R.id.stateSpinner);
                final Spinner citySpinner = (Spinner) locationSpinnersLL.findViewById(R.id.citySpinner);

                // The three spinners narrow the store's delivery locations from country to state
                // to city, and each final choice is sent to showShippingCost.
                StoreUtils.buildDeliveryLocationSpinners(ctx, this.storeObj.deliveryLocations, null, null, null, countrySpinner, stateSpinner, citySpinner, new StoreUtils.DeliveryLocationSelected() {
                    @Override
                    public void onSelected(StoreDeliveryLocation selectedDeliveryLocation) {
                        showShippingCost(selectedDeliveryLocation);
                    }
                }, false);

                deliveryExpandable.addExpandableChildView(locationSpinnersLL);

                if(this.storeObj.shippingPolicy != null && this.storeObj.shippingPolicy.length() > 0) {
                    TextView shippingPolicy = this.__addCenterTextView(null, this.storeObj.shippingPolicy, null, false);
                    shippingPolicy.setGravity(Gravity.LEFT);
                    shippingPolicy.setTextColor(Color.parseColor("#333333"));
                    shippingPolicy.setBackgroundColor(0x00000000);
                    int w = LeafUI.convertDpToPx(ctx, 15);
                    shippingPolicy.setPadding(w, shippingPolicy.getPaddingTop(), w, w);
                    deliveryExpandable.addExpandableChildView(shippingPolicy);
                }

            } else {
                deliveryExpandable.setExpandableText(getString(R.string.no_information));
            }

            // Specifications text is an optional weight line, given with two decimals and "KG",
            // then the free-form specifications on a new line. If both are empty it falls back to
            // "no information".
            specsExpandable = ExpandableView.initFromView(ctx, (ViewGroup)this.findViewById(R.id.specs_expandable), getString(R.string.specifications));
            String specs = "";
            if(this.productObj.weight > 0) {
                specs = getString(R.string.weight)+": "+F.formatPrice2DecimalPoint(this.productObj.weight)+"KG";
            }
            if(this.productObj.specifications != null && this.productObj.specifications.length() > 0) {
                if(specs.length() > 0) specs += "\n";
                specs += this.productObj.specifications;
            }
            if(specs.length() == 0) specs = this.getString(R.string.no_information);
            specsExpandable.setExpandableText(specs);

            // The refund section is hidden when the store has no refund policy. When it is shown,
            // the bottom border of the specifications section is hidden so the two sections join.
            refundExpandable = ExpandableView.initFromView(ctx, (ViewGroup)this.findViewById(R.id.refund_expandable), getString(R.string.refund_policy));
            if(this.storeObj.refundPolicy == null || this.storeObj.refundPolicy.length() == 0) {
                refundExpandable.hide();
            } else {
                specsExpandable.hideBorderBtm();
                refundExpandable.setExpandableText(this.storeObj.refundPolicy);
                refundExpandable.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown even after a JSONException above, so the user still sees whatever part of the page
        // was built.
        this.findViewById(R.id.mainContent).setVisibility(View.VISIBLE);

        // Clicked once the order button has its listener. The flag is cleared after use so a
        // later setupPage call does not trigger the order button again.
        if(addToCartOnInit) {
            this.findViewById(R.id.orderbtn).performClick();
            this.addToCartOnInit = false;
        }
    }

    /**
     * Fills the delivery time and cost for the chosen location in the delivery section. A null
     * location or one without cost ranges hides both views.
     */
    private void showShippingCost(StoreDeliveryLocation dl) {
        if(deliveryExpandable == null) return;
        if(dl == null || dl.costRanges == null || dl.costRanges.size() == 0) {
            deliveryExpandable.view.findViewById(R.id.timeTV).setVisibility(View.GONE);
            deliveryExpandable.view.findViewById(R.id.rangeLL).setVisibility(View.GONE);
            return;
        }
        deliveryExpandable.view.findViewById(R.id.timeTV).setVisibility(View.VISIBLE);
        deliveryExpandable.view.findViewById(R.id.rangeLL).setVisibility(View.VISIBLE);

        String timetxt = getString(R.string.delivery_time)+": ";
        // The time is shown in the largest fitting unit, rounded down: 200 hours is 1 week, 48
        // hours is 2 days, and exactly 24 hours stays 24 hours because the checks are strictly
        // greater.
        if(dl.hours > 24*7) {
            timetxt += String.format(this.getString(R.string.x_weeks), ""+dl.hours/24/7);
        } else if(dl.hours > 24) {
            timetxt += String.format(this.getString(R.string.x_days), ""+dl.hours/24);
        } else {
            timetxt += String.format(this.getString(R.string.x_hours), ""+dl.hours);
        }
        ((TextView) deliveryExpandable.view.findViewById(R.id.timeTV)).setText(timetxt);

        LinearLayout rangeLL = (LinearLayout) deliveryExpandable.view.findViewById(R.id.rangeLL);

        // A single cost range is shown as one "delivery cost" line above the time, and the table
        // stays hidden. Two or more ranges build a table of order total thresholds against cost.
        if(dl.costRanges.size() == 1) {
            rangeLL.setVisibility(View.GONE);
            double cost = dl.costRanges.get(0).cost;
            ((TextView) deliveryExpandable.view.findViewById(R.id.timeTV)).setText(getString(R.string.delivery_cost)+": "+this.storeObj.storeCurrency+" "+ F.formatPrice2DecimalPoint(cost)+"\n"+timetxt);
        } else {
            // Old rows are removed first, because this runs each time the user picks another
            // location.
            rangeLL.setVisibility(View.VISIBLE);
            rangeLL.removeAllViews();

            View headerView = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_two_textview, rangeLL, false);
            ((TextView) headerView.findViewById(R.id.text)).setText( Html.fromHtml("<b>"+getString(R.string.total_above)+"</b>") );
            ((TextView) headerView.findViewById(R.id.textright)).setText( Html.fromHtml("<b>"+getString(R.string.delivery_cost)+"</b>") );
            headerView.setClickable(false);
            headerView.setBackgroundColor(Color.WHITE);
            headerView.findViewById(R.id.textright).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.text2).setVisibility(View.GONE);
            rangeLL.addView(headerView);

            // One row per cost range, in list order; a cost of zero or less reads as "free".
            for(StoreDeliveryCostRange cr : dl.costRanges) {
                View rv = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_two_textview, rangeLL, false);
                ((TextView) rv.findViewById(R.id.text)).setText( this.storeObj.storeCurrency+" "+ F.formatPrice2DecimalPoint(cr.orderTotalMoreThan) );
                ((TextView) rv.findViewById(R.id.textright)).setText( cr.cost <= 0 ? getString(R.string.free) : this.storeObj.storeCurrency+" "+ F.formatPrice2DecimalPoint(cr.cost) );
                rv.setClickable(false);
                rv.setBackgroundColor(Color.WHITE);
                rv.findViewById(R.id.textright).setVisibility(View.VISIBLE);
                rv.findViewById(R.id.text2).setVisibility(View.GONE);
                rangeLL.addView(rv);
            }
        }

    }

    /**
     * Any open cart dialog is closed before a new one is made, so only one is live at a time.
     */
    private void openCart() {
        if(this.cartDialog != null) this.cartDialog.dismiss();

        this.cartDialog = new CartDialog(ctx);

        // When the cart closes, items may have been changed or removed, so the count badge is read
        // again and the field is cleared.
        this.cartDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    ViewStoreProductActivity.this.updateCartItemCount();
                } catch (Exception e) {}

                ViewStoreProductActivity.this.cartDialog = null;
            }
        });
    }

    /**
     * Builds the quantity dialog for a new cart item. Its text watcher validates the quantity and
     * refreshes points, attributes and total, and its submit runs the delivery chooser first and
     * then adds to the cart.
     */
    private void showQuantityDialog() {
        // A stock quantity of zero means sold out, while a negative value puts no stock limit on
        // the order.
        if(this.productObj.stockQuantity == 0) {
            LeafUI.showMessageBox(ctx, R.string.sorry, R.string.product_out_of_stock, null);
            return;
        }
        this.currentCartItem = new CartItem();
        this.currentCartItem.productId = this.productObj.productId;

        // The upper limit mixes the product's max order, where 0 means unlimited, with stock when
        // stock is tracked. Max 10 with stock 4 gives 4; max 0 with stock 7 gives 7; stock -1 with
        // max 0 stays 0, which means unlimited.
        final int minorder = Math.max(1,this.productObj.minOrder);
        int maxorder = this.productObj.maxOrder;
        if(this.productObj.stockQuantity >= 0) {
            if(this.productObj.maxOrder == 0) {
                maxorder = this.productObj.stockQuantity;
            } else {
                maxorder = Math.min(this.productObj.maxOrder, this.productObj.stockQuantity);
            }
        }

        // Points per unit are copied here; refreshLeafPoints multiplies them by the quantity.
        this.currentCartItem.maxLeafPoints = this.productObj.maxLeafPoints;
        double normalPrice = this.productObj.normalPrice;
        // The unit price uses the same discount rule as the product page. When the normal price is
        // not above zero, the unit price is left as the new CartItem set it.
        if(normalPrice > 0) {
            this.currentCartItem.unitPrice = normalPrice;
            double discountedPrice = this.productObj.discountedPrice;
            if(discountedPrice > 0 && discountedPrice < normalPrice) {
                this.currentCartItem.unitPrice = discountedPrice;
            }
        }

        quantityDialog = new Dialog(ctx);
        quantityDialog.setCanceledOnTouchOutside(false);
        quantityDialog.setCancelable(true);
        quantityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        quantityDialog.setContentView(R.layout.dialog_quantity);

        // The low-stock line appears only for tracked stock with the product's warning flag set,
        // and it shows the remaining count.
        quantityDialog.findViewById(R.id.lowstockTV).setVisibility(View.GONE);
        if(this.productObj.stockQuantity >= 0 && this.productObj.lowStockWarning) {
            ((TextView) quantityDialog.findViewById(R.id.lowstockTV)).setText(String.format(getString(R.string.low_in_stock_x_left), ""+this.productObj.stockQuantity));
            quantityDialog.findViewById(R.id.lowstockTV).setVisibility(View.VISIBLE);
        }

        TextView unitpricetv = (TextView) quantityDialog.findViewById(R.id.unitpricetv);
        String unitpricetxt = "x  "+this.storeObj.storeCurrency+" "+ F.formatPrice2DecimalPoint(currentCartItem.unitPrice);
        if(this.productObj.unitOfMeasurement.length() > 0) {
            unitpricetxt += " "+String.format(ctx.getString(R.string.per_x), this.productObj.unitOfMeasurement);
        }
        unitpricetv.setText( unitpricetxt );

        EditText quantityET = ((EditText) quantityDialog.findViewById(R.id.quantityET));
        quantityET.setText(""+Math.max(1,minorder));
        // Final copy of the limit so the text watcher can use it.
        final int maxorderid = maxorder;
        quantityET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text that cannot be parsed becomes -1 and is treated as invalid. While invalid,
                // the error text shows the allowed range and the total is blanked; submit checks
                // the error text's visibility to refuse the order.
                int newquantity = LeafUtility.parseIntOrDefault(editable.toString(),-1);
                if(newquantity == -1 || newquantity < minorder || (maxorderid > 0 && newquantity > maxorderid)) {
                    // A limit of 0 reads as "unlimited". For example, min 2 and max 5 give "2" and
                    // "5" in the range message.
                    String maxorderstr = maxorderid == 0 ? getString(R.string.unlimited) : ""+maxorderid;
                    String str = String.format(getString(R.string.quantity_within_x_y), ""+minorder, ""+maxorderstr);

                    quantityDialog.findViewById(R.id.errortv).setVisibility(View.VISIBLE);
                    ((TextView) quantityDialog.findViewById(R.id.errortv)).setText(str);
                    ((TextView) quantityDialog.findViewById(R.id.totaltv)).setText("");

                } else {
                    // A valid quantity changes the point cost, each attribute's line and the
                    // total, so all three are refreshed.
                    quantityDialog.findViewById(R.id.errortv).setVisibility(View.GONE);
                    ViewStoreProductActivity.this.refreshLeafPoints();
                    ViewStoreProductActivity.this.refreshSelectedAttributesUI();
                    ViewStoreProductActivity.this.refreshQuantityDialogTotal();
                }
            }
        });

        quantityDialog.findViewById(R.id.minusbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The minus button does not go below 1. Quantities under the minimum are caught by
                // the text watcher, which shows the error.
                int currentquantity = LeafUtility.parseIntOrDefault(((EditText)quantityDialog.findViewById(R.id.quantityET)).getText().toString(), -1);
                if(currentquantity <= 1) return;
                ((EditText) quantityDialog.findViewById(R.id.quantityET)).setText(""+(currentquantity-1));
            }
        });
        quantityDialog.findViewById(R.id.plusbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plus does nothing when the field cannot be parsed. Otherwise the new text passes
                // through the same watcher, so going over the limit shows the error.
                int currentquantity = LeafUtility.parseIntOrDefault(((EditText)quantityDialog.findViewById(R.id.quantityET)).getText().toString(), -1);
                if(currentquantity == -1) return;
                ((EditText) quantityDialog.findViewById(R.id.quantityET)).setText(""+(currentquantity+1));
            }
        });

        // The customize button and the selected-attribute list show only for products that have
        // attributes.
        LinearLayout selectedAttrLL = (LinearLayout) quantityDialog.findViewById(R.id.selectedAttrLL);
        ArrayList<StoreProductAttribute> attrs = this.productObj.attributes;
        if(attrs.size() > 0) {
            final TextView customizeTv = (TextView) quantityDialog.findViewById(R.id.customizeTv);
            customizeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The quantity dialog is hidden, not dismissed, so its state stays put while
                    // the attribute picker is open; closing the picker shows it again.
                    quantityDialog.hide();
                    ViewStoreProductActivity.this.showProductAttributeDialog();
                }
            });

            // The option count in brackets is drawn smaller and in white inside the button text.
            String nattrstr = "("+String.format(this.getString(R.string.x_options),""+attrs.size())+")";
            customizeTv.setText(getString(R.string.customize)+"\n"+nattrstr);
            LeafUI.textviewSetRelativeSize(customizeTv, nattrstr, 0.7f);
            LeafUI.textviewSetColor(customizeTv, nattrstr, Color.WHITE);

            this.refreshSelectedAttributesUI();
        } else {
            selectedAttrLL.setVisibility(View.GONE);
            quantityDialog.findViewById(R.id.customizeTv).setVisibility(View.GONE);
        }

        // Sets the points row and total from the starting quantity, since the text watcher does
        // not fire for the text set above.
        this.refreshLeafPoints();
        this.refreshQuantityDialogTotal();

        this.needToAskDeliveryMethod = true;

        quantityDialog.findViewById(R.id.submitbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible error line means the quantity is invalid, so submit does nothing.
                if(quantityDialog.findViewById(R.id.errortv).getVisibility() == View.VISIBLE) return;

                // First submit: builds the chooser from the product's allowed methods, hides the
                // quantity dialog and returns without adding anything.
                if(ViewStoreProductActivity.this.needToAskDeliveryMethod) {
                    deliveryOrPickupDialog = new Dialog(ctx);
                    deliveryOrPickupDialog.setCanceledOnTouchOutside(false);
                    deliveryOrPickupDialog.setCancelable(true);
                    deliveryOrPickupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    deliveryOrPickupDialog.setContentView(R.layout.dialog_pickup_or_delivery);
                    deliveryOrPickupDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

                    final LinearLayout childLL = (LinearLayout) deliveryOrPickupDialog.findViewById(R.id.childLL);
                    // Each method row carries a string tag that maps to a delivery method on the
                    // cart item. The tapped row is highlighted with its tick shown, every other
                    // tagged row is reset, and the chooser's submit button appears once a method
                    // is picked.
                    View.OnClickListener methodSelectedListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String clicked = view.getTag().toString();

                            if(clicked.equals("pickup")) {
                                currentCartItem.deliveryMethod = CartItem.DeliveryMethod.Pickup;
                            } else if(clicked.equals("cashonpickup")) {
                                currentCartItem.deliveryMethod = CartItem.DeliveryMethod.CashOnPickup;
                            } else if(clicked.equals("delivery")) {
                                currentCartItem.deliveryMethod = CartItem.DeliveryMethod.Delivery;
                            } else if(clicked.equals("cashondelivery")) {
                                currentCartItem.deliveryMethod = CartItem.DeliveryMethod.CashOnDelivery;
                            } else if(clicked.equals("cashoncommunitypickup")) {
                                currentCartItem.deliveryMethod = CartItem.DeliveryMethod.CashOnCommunityPickup;
                            }

                            if(childLL.getChildCount() > 0) {
                                for(int i=0; i<childLL.getChildCount(); i++) {
                                    View v = childLL.getChildAt(i);
                                    // Untagged children carry no method and are skipped.
                                    if(v.getTag() == null) continue;
                                    if(clicked.equals(v.getTag().toString())) {
                                        v.setBackgroundColor(Color.parseColor("#eeeeee"));
                                        v.findViewById(R.id.imgright).setVisibility(View.VISIBLE);
                                    } else {
                                        v.setBackgroundColor(Color.WHITE);
                                        v.findViewById(R.id.imgright).setVisibility(View.GONE);
                                    }
                                }
                            }
                            deliveryOrPickupDialog.findViewById(R.id.submitbtn).setVisibility(View.VISIBLE);
                        }
                    };

                    // Online payment options, pickup and delivery, come first under their own
                    // heading; cash options follow under a second heading. Each heading appears
                    // only if one of its options is enabled.
                    if(productObj.allowPickup || productObj.allowDelivery) {
                        __addDarkGrayTitleTextView(childLL, getString(R.string.pay_online));
                    }

                    if(productObj.allowPickup) {
                        TextAndThumbnailView pickup = new TextAndThumbnailView(ctx, childLL);
                        pickup.setText(getString(R.string.self_pickup), getString(R.string.pickup_desc), null);
                        pickup.getLeftImageView().filterColor = getResources().getColor(R.color.appPrimaryColor);
                        pickup.getLeftImageView().setPadding(10,10,10,10);
                        pickup.getLeftImageView().setupResourcePhoto(R.drawable.icon_shopping_bag);
                        pickup.getRightImageView().setupResourcePhoto(R.drawable.icon_tick_green);
                        int imgpad = LeafUI.convertDpToPx(ctx, 15);
                        pickup.getRightImageView().setPadding(imgpad,imgpad,imgpad,imgpad);
                        pickup.getRightImageView().setVisibility(View.GONE);

                        pickup.setTag("pickup");
                        pickup.setOnClickListener(methodSelectedListener);
                        View pv = pickup.toView();
                        pv.findViewById(R.id.imgright).setVisibility(View.GONE);
                        childLL.addView(pv);
                    }

                    if(productObj.allowDelivery) {
                        TextAndThumbnailView delivery = new TextAndThumbnailView(ctx, childLL);
                        delivery.setText(getString(R.string.delivery), getString(R.string.delivery_desc), null);
                        delivery.getLeftImageView().filterColor = getResources().getColor(R.color.appPrimaryColor);
                        delivery.getLeftImageView().setPadding(10,10,10,10);
                        delivery.getLeftImageView().setupResourcePhoto(R.drawable.icon_truck);
                        delivery.getRightImageView().setupResourcePhoto(R.drawable.icon_tick_green);
                        int imgpad = LeafUI.convertDpToPx(ctx, 15);
                        delivery.getRightImageView().setPadding(imgpad,imgpad,imgpad,imgpad);
                        delivery.getRightImageView().setVisibility(View.GONE);

                        delivery.setTag("delivery");
                        delivery.setOnClickListener(methodSelectedListener);
                        View pv = delivery.toView();
                        pv.findViewById(R.id.imgright).setVisibility(View.GONE);
                        childLL.addView(pv);
                    }

                    if(productObj.allowCashOnPickup || productObj.allowCashOnDelivery || productObj.allowCashOnCommunityPickup) {
                        __addDarkGrayTitleTextView(childLL, getString(R.string.cash_deal));
                    }

                    if(productObj.allowCashOnPickup) {
                        TextAndThumbnailView cashonpickup = new TextAndThumbnailView(ctx, childLL);
                        cashonpickup.setText(getString(R.string.cash_on_pickup), getString(R.string.cash_on_pickup_desc), null);
                        cashonpickup.getLeftImageView().filterColor = getResources().getColor(R.color.appPrimaryColor);
                        cashonpickup.getLeftImageView().setPadding(10,10,10,10);
                        cashonpickup.getLeftImageView().setupResourcePhoto(R.drawable.icon_shopping_bag);
                        cashonpickup.getRightImageView().setupResourcePhoto(R.drawable.icon_tick_green);
                        int imgpad = LeafUI.convertDpToPx(ctx, 15);
                        cashonpickup.getRightImageView().setPadding(imgpad,imgpad,imgpad,imgpad);
                        cashonpickup.getRightImageView().setVisibility(View.GONE);

                        cashonpickup.setTag("cashonpickup");
                        cashonpickup.setOnClickListener(methodSelectedListener);
                        View pv = cashonpickup.toView();
                        pv.findViewById(R.id.imgright).setVisibility(View.GONE);
                        childLL.addView(pv);
                    }

                    if(productObj.allowCashOnDelivery) {
                        TextAndThumbnailView cashondelivery = new TextAndThumbnailView(ctx, childLL);
                        cashondelivery.setText(getString(R.string.cash_on_delivery), getString(R.string.cash_on_delivery_desc), null);
                        cashondelivery.getLeftImageView().filterColor = getResources().getColor(R.color.appPrimaryColor);
                        cashondelivery.getLeftImageView().setPadding(10,10,10,10);
                        cashondelivery.getLeftImageView().setupResourcePhoto(R.drawable.icon_truck);
                        cashondelivery.getRightImageView().setupResourcePhoto(R.drawable.icon_tick_green);
                        int imgpad = LeafUI.convertDpToPx(ctx, 15);
                        cashondelivery.getRightImageView().setPadding(imgpad,imgpad,imgpad,imgpad);
                        cashondelivery.getRightImageView().setVisibility(View.GONE);

                        cashondelivery.setTag("cashondelivery");
                        cashondelivery.setOnClickListener(methodSelectedListener);
                        View pv = cashondelivery.toView();
                        pv.findViewById(R.id.imgright).setVisibility(View.GONE);
                        childLL.addView(pv);
                    }

                    if(productObj.allowCashOnCommunityPickup) {
                        TextAndThumbnailView cashoncommunitypickup = new TextAndThumbnailView(ctx, childLL);
                        cashoncommunitypickup.setText(getString(R.string.cash_on_community_pickup), getString(R.string.cash_on_community_pickup_desc), null);
                        cashoncommunitypickup.getLeftImageView().filterColor = getResources().getColor(R.color.appPrimaryColor);
                        cashoncommunitypickup.getLeftImageView().setPadding(10,10,10,10);
                        cashoncommunitypickup.getLeftImageView().setupResourcePhoto(R.drawable.icon_building);
                        cashoncommunitypickup.getRightImageView().setupResourcePhoto(R.drawable.icon_tick_green);
                        int imgpad = LeafUI.convertDpToPx(ctx, 15);
                        cashoncommunitypickup.getRightImageView().setPadding(imgpad,imgpad,imgpad,imgpad);
                        cashoncommunitypickup.getRightImageView().setVisibility(View.GONE);

                        cashoncommunitypickup.setTag("cashoncommunitypickup");
                        cashoncommunitypickup.setOnClickListener(methodSelectedListener);
                        View pv = cashoncommunitypickup.toView();
                        pv.findViewById(R.id.imgright).setVisibility(View.GONE);
                        childLL.addView(pv);
                    }

                    // Submit stays hidden until a row is picked, and the click handler below
                    // checks again that a tick is visible.
                    deliveryOrPickupDialog.findViewById(R.id.submitbtn).setVisibility(View.GONE);
                    deliveryOrPickupDialog.findViewById(R.id.submitbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LinearLayout childLL = (LinearLayout)deliveryOrPickupDialog.findViewById(R.id.childLL);
                            int hasselected = 0;
                            for(int i=0; i<childLL.getChildCount(); i++) {
                                View v = childLL.getChildAt(i);
                                if(v.getTag() == null) continue;
                                if(v.findViewById(R.id.imgright).getVisibility() == View.VISIBLE) hasselected++;
                            }
                            // Nothing to submit unless at least one row shows its tick.
                            if(hasselected == 0) return;

                            // The flag is cleared before the quantity submit is clicked again, so
                            // that second click skips the chooser and goes straight to adding the
                            // item.
                            ViewStoreProductActivity.this.needToAskDeliveryMethod = false;
                            deliveryOrPickupDialog.dismiss();

                            quantityDialog.findViewById(R.id.submitbtn).performClick();
                        }
                    });

                    // Whether the chooser is submitted or cancelled, the quantity dialog comes
                    // back; cancelling leaves the flag set, so the next submit asks again.
                    deliveryOrPickupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            deliveryOrPickupDialog = null;
                            if(quantityDialog != null) quantityDialog.show();
                        }
                    });

                    quantityDialog.hide();
                    deliveryOrPickupDialog.show();
                    deliveryOrPickupDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    return;
                }

                // The quantity is read after dismiss, which only removes the window; the dialog's
                // views keep their values.
                quantityDialog.dismiss();
                int quantity = LeafUtility.parseIntOrZero(((EditText)quantityDialog.findViewById(R.id.quantityET)).getText().toString());
                currentCartItem.quantity = quantity;

                CheckBox usePoints = (CheckBox) quantityDialog.findViewById(R.id.usePointsCB);
                // Points spent equal points per unit times quantity, but only when the box is
                // checked. For example, 50 points per unit times 3 gives 150, and unchecked gives
                // 0.
                currentCartItem.useLeafPoints = usePoints.isChecked() ? currentCartItem.maxLeafPoints * quantity : 0;

                // The item is stored in the local cart for this store; on success the count badge
                // is refreshed, and on failure an invalid-request message is shown.
                boolean added = DB.cartAddItem(ctx, storeObj.storeId, storeObj, currentCartItem);
                if(added) {
                    LeafUtility.toast(ctx, R.string.added);
                    updateCartItemCount();
                } else {
                    LeafUI.showMessageBox(ctx, R.string.error, R.string.invalidrequest, null);
                }
            }
        });

        quantityDialog.show();
        LeafUI.makeDialogFullWidth(quantityDialog);
    }

    /**
     * The cart for a store is one row whose items column holds a JSON array. The count is that
     * array's length, and it is 0 for an empty result or unparsable JSON.
     */
    private void updateCartItemCount() {
        String itemsjsonstr = DB.getInstance(ctx).queryDBFor1Item("SELECT items FROM cart WHERE storeid = " + this.storeObj.storeId);
        int n = 0;
        if(itemsjsonstr.length() > 0) {
            try {
                JSONArray items = new JSONArray(itemsjsonstr);
                n = items.length();
            } catch (Exception e) {}
        }
        this.cartItemsCnt = n;
        // Index 2 is the cart button set up in setupPage.
        this.__setTopNotfCount(2, n);
    }

    /**
     * Works out and shows how many points this quantity needs and how much they save, and decides
     * whether the use-points box starts checked. It does nothing while the quantity is not
     * positive.
     */
    private void refreshLeafPoints() {
        int quantity = LeafUtility.parseIntOrZero(((EditText)quantityDialog.findViewById(R.id.quantityET)).getText().toString());
        if(quantity <= 0) return;

        final int maxleafpoints = currentCartItem.maxLeafPoints * quantity;
        final CheckBox usePointsCB = (CheckBox) quantityDialog.findViewById(R.id.usePointsCB);

        if(maxleafpoints > 0 && this.storeObj.leafPointsValue > 0) {
            quantityDialog.findViewById(R.id.leafPointsRL).setVisibility(View.VISIBLE);

            // The saving is points needed divided by the store's points value. For example, 150
            // points at a value of 100 saves 1.50, which the total then subtracts when the box is
            // checked.
            this.currentCartItem.leafPointsSavedTotal = (double)maxleafpoints/ this.storeObj.leafPointsValue;
            ((TextView) quantityDialog.findViewById(R.id.points_discounttv)).setText("– "+this.storeObj.storeCurrency+" "+ F.formatPrice2DecimalPointOrNone(this.currentCartItem.leafPointsSavedTotal));
            ((TextView) quantityDialog.findViewById(R.id.points_neededtv)).setText("x "+maxleafpoints);

            // The checkbox does not take taps itself. Taps go through the whole row, which checks
            // the balance first.
            usePointsCB.setClickable(false);
            usePointsCB.setText(String.format(getString(R.string.save_x_now), this.storeObj.storeCurrency+" "+ F.formatPrice2DecimalPointOrNone(this.currentCartItem.leafPointsSavedTotal)));
            usePointsCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Checking changes only the alpha byte of the row background, between "99" and
                    // "33", on the same colour, and then recomputes the total.
                    String cc = b ? "99" : "33";
                    quantityDialog.findViewById(R.id.leafPointsRL).setBackgroundColor(Color.parseColor("#"+cc+"0099b5"));
                    refreshQuantityDialogTotal();
                }
            });

            // Starts checked only when the user's balance is strictly above the points needed, so
            // a balance exactly equal does not count.
            if(DB.getLeafPointsAvailable(ctx) > maxleafpoints) {
                usePointsCB.setChecked(true);
            } else {
                // Setting true and then false makes the change listener fire with false even if
                // the box was unchecked already, so the background and total always match the
                // final state.
                usePointsCB.setChecked(true);
                usePointsCB.setChecked(false);
            }

            quantityDialog.findViewById(R.id.leafPointsRL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same strict balance check guards every manual toggle; with too few
                    // points the box stays as it is and a toast explains why.
                    if (DB.getLeafPointsAvailable(ctx) > maxleafpoints) {
                        usePointsCB.toggle();
                    } else {
                        LeafUtility.toast(ctx, R.string.insufficient_leafpoints);
                    }
                }
            });

        } else {
            quantityDialog.findViewById(R.id.leafPointsRL).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the list of chosen attributes in the quantity dialog, one row per entry in the cart
     * item's attribute list, each with a per-quantity price and a delete button, and then
     * refreshes the total.
     */
    private void refreshSelectedAttributesUI() {
        int quantity = LeafUtility.parseIntOrZero(((EditText)this.quantityDialog.findViewById(R.id.quantityET)).getText().toString());
        if(quantity <= 0) return;
        if(quantityDialog == null) return;

        LinearLayout selectedAttrLL = (LinearLayout) quantityDialog.findViewById(R.id.selectedAttrLL);
        selectedAttrLL.removeAllViews();

        final MyScrollView attrSV = (MyScrollView) quantityDialog.findViewById(R.id.attrSV);
        // Caps the attribute scroll area at half the screen height once it has been laid out, so
        // long lists scroll instead of pushing the dialog off screen.
        attrSV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int maxh = (int)(LeafUI.getScreenHeight(ctx) * 0.5);
                if(attrSV.getHeight() > maxh) {
                    attrSV.getLayoutParams().height = maxh;
                }
            }
        });

        ArrayList<StoreProductAttribute> attrs = this.productObj.attributes;

        // Entries can repeat because the picker adds an id on each tap, so the same attribute can
        // appear as several rows.
        if(attrs.size() > 0 && this.currentCartItem.attributes.size() > 0) {
            for(int ii = 0; ii < this.currentCartItem.attributes.size(); ii++) {
                int attrid = this.currentCartItem.attributes.get(ii);
                try {
                    StoreProductAttribute a = null;
                    for (int i = 0; i < attrs.size(); i++) {
                        if (attrs.get(i).attributeId == attrid) {
                            a = attrs.get(i);
                            break;
                        }
                    }

                    // Ids that no longer match any product attribute are skipped and do not
                    // appear.
                    if(a == null) continue;

                    // The position in the cart item's list, not the attribute id, so delete
                    // removes exactly this entry even when the same id appears more than once.
                    final int index = ii;
                    String aname = a.attributeName;
                    double aprice = a.attributePrice;
                    View v = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_one_product_attr_withdelete, selectedAttrLL, false);
                    String qstr = quantity+ " x "+this.storeObj.storeCurrency+" "+ F.formatPrice2DecimalPoint(aprice);

                    TextView attrnametv = (TextView) v.findViewById(R.id.attrnametv);
                    attrnametv.setText(aname+"\n"+qstr);
                    LeafUI.textviewSetColor(attrnametv, qstr, Color.parseColor("#999999"));
                    LeafUI.textviewSetRelativeSize(attrnametv, qstr, 0.8f);
                    // Each row shows the unit price times the quantity. For example, 2.00 at
                    // quantity 3 shows 6.00, and a zero result reads as "free".
                    aprice *= quantity;
                    ((TextView) v.findViewById(R.id.attrpricetv)).setText(aprice > 0 ? this.storeObj.storeCurrency+" "+ F.formatPrice2DecimalPoint(aprice) : getString(R.string.free));

                    v.findViewById(R.id.deleteimg).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LeafUtility.vibrate(ctx, 10);
                            // After removal the later positions shift, so the whole list is
                            // rebuilt to give every row its new index.
                            ViewStoreProductActivity.this.currentCartItem.attributes.remove(index);
                            ViewStoreProductActivity.this.refreshSelectedAttributesUI();
                        }
                    });

                    selectedAttrLL.addView(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        this.refreshQuantityDialogTotal();
    }

    /**
     * Lists each product attribute with its price and an add button. Each tap adds the attribute
     * id to the current cart item and raises a counter on that row; closing the dialog hands
     * control back to the quantity dialog.
     */
    private void showProductAttributeDialog() {
        ArrayList<StoreProductAttribute> attrs = this.productObj.attributes;
        if(attrs.size() == 0) return;

        this.attrDialog = new Dialog(ctx);
        this.attrDialog.setCanceledOnTouchOutside(false);
        this.attrDialog.setCancelable(true);
        this.attrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.attrDialog.setContentView(R.layout.dialog_select_product_attributes);

        // Shows the quantity dialog again and rebuilds its attribute list and total so the new
        // picks appear.
        this.attrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(quantityDialog != null) quantityDialog.show();
                refreshSelectedAttributesUI();
            }
        });

        this.attrDialog.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attrDialog.dismiss();
            }
        });

        LinearLayout mainContent = (LinearLayout) attrDialog.findViewById(R.id.mainContent);

        for(int i=0; i<attrs.size(); i++) {
            final StoreProductAttribute attribute = attrs.get(i);
            String attrname = attribute.attributeName;
            final int attrid = attribute.attributeId;
            double attrprice = attribute.attributePrice;
            final String photo = attribute.attributePhotoUrl;

            String pricestr = this.storeObj.storeCurrency+" "+ F.formatPrice2DecimalPoint(attrprice);
            if(attrprice == 0) pricestr = getString(R.string.free);

            // The counter on each row starts hidden. Earlier picks are not counted here, because
            // the dialog is built fresh each time.
            final TextAndThumbnailView attrview = new TextAndThumbnailView(ctx, mainContent);
            attrview.setText(attrname, pricestr, null);
            attrview.setBorderBtm(true);
            attrview.getRightImageView().setupResourcePhoto(R.drawable.icon_add);
            attrview.getRightImageView().setImageAlpha(200);

            int addbtnpadpx = LeafUI.convertDpToPx(ctx, 8);
            attrview.getRightImageView().setPadding(addbtnpadpx, addbtnpadpx, addbtnpadpx, addbtnpadpx);

            // Attribute photos use the "sprod-" cache prefix. Tapping one opens the viewer only
            // when the cached file under that same prefix already exists.
            if(photo.length() > 0) {
                attrview.getLeftImageView().setupUrlPhoto_CacheOnly(photo, R.drawable.icon_sticker_grey, "sprod-");
                attrview.getLeftImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File photolocalpath = new File(ctx.getCacheDir(), "sprod-"+ LeafUtility.getFilenameFromPath(photo));
                        if(!photolocalpath.exists()) return;
                        F.openViewPhotoActivity_WebPhoto(ctx, photo, photolocalpath);
                    }
                });
            } else {
                attrview.getLeftImageView().setupResourcePhoto(R.drawable.icon_sticker_grey);
            }

            final View itemv = attrview.toView();

            itemv.findViewById(R.id.imgright).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LeafUtility.vibrate(ctx, 10);
                    final TextView boxleft = (TextView)itemv.findViewById(R.id.boxleft);
                    // The counter text starts empty and parses to 0, so the first tap shows 1.
                    int newq = LeafUtility.parseIntOrZero(boxleft.getText().toString())+1;
                    boxleft.setText(""+newq);
                    boxleft.setVisibility(View.VISIBLE);
                    ViewStoreProductActivity.this.currentCartItem.attributes.add(attrid);
                }
            });

            mainContent.addView(itemv);
        }

        this.attrDialog.show();
        LeafUI.makeDialogFullWidth(this.attrDialog);
    }

    /**
     * The total is the unit price times quantity, plus each chosen attribute entry's price times
     * quantity, minus the points saving when the box is checked, and never below zero. It does
     * nothing while the quantity is not positive.
     */
    private void refreshQuantityDialogTotal() {
        int quantity = LeafUtility.parseIntOrZero(((EditText)quantityDialog.findViewById(R.id.quantityET)).getText().toString());
        if(quantity <= 0) return;

        ArrayList<StoreProductAttribute> attrs = this.productObj.attributes;

        // The subtotal line shows the product alone, before attributes and points.
        double total = this.currentCartItem.unitPrice * quantity;
        ((TextView) quantityDialog.findViewById(R.id.subtotalpricetv)).setText(this.storeObj.storeCurrency+" "+ F.formatPrice2DecimalPoint(total));

        if(this.currentCartItem.attributes.size() > 0) {
            for(int i=0; i<this.currentCartItem.attributes.size(); i++) {
                int attrid = this.currentCartItem.attributes.get(i);
                for(int ii=0; ii<attrs.size(); ii++) {
                    if(attrs.get(ii).attributeId == attrid) {
                        // Repeated entries each add their price. For example, unit 10 at quantity
                        // 3 gives 30, the same 2.00 attribute picked twice adds 12, and a 2.00
                        // points saving brings the total to 40.
                        total += attrs.get(ii).attributePrice * quantity;
                        break;
                    }
                }
            }
        }

        CheckBox usePoints = (CheckBox) quantityDialog.findViewById(R.id.usePointsCB);
        if(usePoints.isChecked()) total -= this.currentCartItem.leafPointsSavedTotal;
        // A saving larger than the goods total would go negative, so the total is held at zero.
        if(total < 0) total = 0;

        ((TextView) quantityDialog.findViewById(R.id.totaltv)).setText(this.getString(R.string.total_price)+": "+this.storeObj.storeCurrency+" " + F.formatPrice2DecimalPoint(total));
    }

    /**
     * The gallery restarts, an open cart dialog is resumed and the badge is re-read only once
     * resumeCount is above 1, since the page is set up separately on creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(resumeCount > 1) {
            if(this.photoGalleryView != null) this.photoGalleryView.startGallery();
            if(this.cartDialog != null && this.cartDialog.isShowing()) this.cartDialog.onResume();
            this.updateCartItemCount();
        }
    }

    /**
     * Stops the gallery while the screen is not in front; onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(this.photoGalleryView != null) this.photoGalleryView.stopGallery();
    }

    @Override
    public void onBackPressed() {
        // The inherited handler can take the back press itself, and then the activity is not
        // closed.
        if(!this.__onBackPressedBehaviors()) return;
        super.onBackPressed();
    }

    /**
     * Each dialog still held is dismissed, because Android reports a leaked window when a dialog
     * outlives its activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.photoGalleryView != null) this.photoGalleryView.destroy();
        if(quantityDialog != null) quantityDialog.dismiss();
        if(deliveryOrPickupDialog != null) deliveryOrPickupDialog.dismiss();
        if(cartDialog != null) cartDialog.dismiss();
        if(attrDialog != null) attrDialog.dismiss();
    }
}
