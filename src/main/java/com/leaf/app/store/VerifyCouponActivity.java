/*
 * Shows a scanned coupon to the store owner and redeems a chosen quantity of it. onCreate parses
 * the coupon JSON from the intent and schedules setupPage. setupPage fills the shared detail view
 * through ViewCouponActivity.showCouponDetail and hides the customer-only parts. When some
 * quantity is left, it also wires the quantity field and its minus, plus and submit buttons. Every
 * change of the quantity text runs refreshTotal, which keeps submit enabled only for a quantity in
 * range, and submit posts the redemption through useCoupon.
 */
package com.leaf.app.store;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store side of a coupon: a scanned customer coupon ("couponjson", the "gpcoupon" reply of
 * iwantto/barcode.php) is shown with its available quantity, and the store owner redeems a
 * chosen quantity of it.
 */
public class VerifyCouponActivity extends LeafActivity {

    private JSONObject couponObj;
    private EditText usequantityET;
    private String currency;
    /**
     * Price of one coupon as chosen in setupPage; it is 0 when neither price is positive, which
     * hides the unit price and leaves the total blank.
     */
    private double unitPrice;
    /**
     * Quantity left as returned by showCouponDetail; it stays 0 if that call throws, which then
     * hides every redemption control.
     */
    private int available;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_verify_coupon);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.coupon);
        try {
            couponObj = new JSONObject(getIntent().getStringExtra("couponjson"));
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or malformed extra closes the screen, and the return keeps setupPage from
            // being scheduled with a null couponObj.
            finish();
            return;
        }
        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        ViewGroup couponContent = (ViewGroup) findViewById(R.id.couponContent);
        // Clearing first keeps a repeated setupPage from stacking a second detail view.
        couponContent.removeAllViews();
        View v = LayoutInflater.from(ctx).inflate(R.layout.infl_coupon_detail, couponContent, false);
        couponContent.addView(v);

        try {
            currency = couponObj.optString("currency");
            String storephotos = couponObj.optString("storephotos");
            // Only the first entry of the comma-separated photo list is shown.
            if (storephotos.length() > 0) {
                ((MyImageView) v.findViewById(R.id.couponimg)).setupUrlPhoto_CacheOnly(storephotos.split(",")[0], 0, "store-");
            } else {
                __hide(v, R.id.couponimg);
            }
            available = ViewCouponActivity.showCouponDetail(this, v, couponObj);

            // One coupon is worth the discounted price when it is lower than the normal price.
            double normalPrice = couponObj.optDouble("normalprice", 0);
            double discountedPrice = couponObj.optDouble("discountedprice", 0);
            // Example: normal 20 and discounted 15 give 15, while a discounted price of 0, or of
            // 20 or more, falls back to 20.
            unitPrice = (discountedPrice > 0 && discountedPrice < normalPrice) ? discountedPrice : normalPrice;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The buyer's history, owner contact and store link belong to the customer's view.
        __hide(v, R.id.historyarea);
        __hide(v, R.id.ownerarea);
        __hide(v, R.id.storebtn);

        // A used-up coupon has nothing left to redeem.
        if (available <= 0) {
            __hide(R.id.usecouponLL);
            __hide(R.id.totalborder1);
            __hide(R.id.totalpriceTV);
            __hide(R.id.totalborder2);
            __hide(R.id.submitbtn);
            return;
        }

        __setText(R.id.usequantityTV, R.string.quantity);
        __setText(R.id.minusbtn, "-");
        __setText(R.id.plusbtn, "+");
        if (unitPrice > 0) {
            __setText(R.id.unitpriceTV, "x  " + currency + " " + F.formatPrice2DecimalPoint(unitPrice));
        } else {
            __hide(R.id.unitpriceTV);
        }

        usequantityET = (EditText) findViewById(R.id.usequantityET);
        // The watcher is attached before the text is set to 1, so that first setText already runs
        // refreshTotal and fills in the total and the submit state.
        usequantityET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                refreshTotal();
            }
        });
        usequantityET.setText("1");

        findViewById(R.id.minusbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unreadable text parses to -1 and, like 1, leaves the field unchanged, so this
                // button never takes the quantity below 1.
                int qty = LeafUtility.parseIntOrDefault(usequantityET.getText().toString(), -1);
                if (qty <= 1) return;
                usequantityET.setText("" + (qty - 1));
            }
        });
        findViewById(R.id.plusbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int qty = LeafUtility.parseIntOrDefault(usequantityET.getText().toString(), -1);
                // Stops at the available quantity (5 of 5 stays 5) and leaves unreadable text
                // alone.
                if (qty == -1 || qty >= available) return;
                usequantityET.setText("" + (qty + 1));
            }
        });

        __setText(R.id.submitbtn, R.string.submit);
        findViewById(R.id.submitbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit is enabled only while refreshTotal accepts the quantity, so the text
                // parsed here is normally within 1 to available.
                useCoupon(LeafUtility.parseIntOrZero(usequantityET.getText().toString()));
            }
        });
    }

    /**
     * A quantity outside 1 to the available quantity shows the allowed range instead of a total
     * and disables the submit button.
     */
    private void refreshTotal() {
        int qty = LeafUtility.parseIntOrDefault(usequantityET.getText().toString(), -1);
        boolean valid = qty >= 1 && qty <= available;
        findViewById(R.id.submitbtn).setEnabled(valid);
        if (!valid) {
            // Example: with 5 available, "0", "7" or an empty field all show the 1 to 5 range
            // instead of a total.
            __setText(R.id.totalpriceTV, String.format(getString(R.string.quantity_within_x_y), "1", "" + available));
        } else if (unitPrice > 0) {
            // Example: a unit price of 15 and a quantity of 3 give a total of 45, formatted to two
            // decimals.
            __setText(R.id.totalpriceTV, getString(R.string.total_price) + ": " + currency + " " + F.formatPrice2DecimalPoint(unitPrice * qty));
        } else {
            __setText(R.id.totalpriceTV, "");
        }
    }

    /**
     * POST store/use-coupon.php couponid&quantity; on success the screen closes.
     */
    private void useCoupon(int quantity) {
        __showLoadingIndicator(false);
        // Only the coupon id and the quantity are sent; the server reply decides whether the
        // redemption succeeded.
        String params = "couponid=" + couponObj.optInt("id") + "&quantity=" + quantity;
        API.postAsync(ctx, "store/use-coupon.php", params, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                // A reply arriving after the finished flag is set is dropped, so no view or toast
                // is touched on a closing screen.
                if (finished) return;
                __hideLoadingIndicator();
                if (ar.ok()) {
                    LeafUtility.toast(ctx, R.string.success);
                    finish();
                } else {
                    // On failure the screen stays open with the same quantity, so the owner can
                    // submit again.
                    ar.popupError(ctx);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A false result from __onBackPressedBehaviors keeps the screen open; only a true one lets
        // the default back handling run.
        if (!__onBackPressedBehaviors()) return;
        super.onBackPressed();
    }
}
