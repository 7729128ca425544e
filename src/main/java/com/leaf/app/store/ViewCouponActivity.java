/*
 * Shows a bought coupon to its buyer and collects a rating for each use of it. onCreate parses the
 * coupon JSON from the intent and schedules setupPage. setupPage draws the QR code or a store
 * photo, fills the shared detail view through showCouponDetail, adds the owner contact and store
 * link when present, and lists the use history. Each unrated use opens showReviewDialog, the first
 * one automatically. A successful review marks that use as rated inside couponObj, sets
 * completedReview and reruns setupPage to redraw from the updated data. showCouponDetail is static
 * so VerifyCouponActivity reuses it for the store side.
 */
package com.leaf.app.store;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bought coupon ("gpcoupon" purchase) from the "couponjson" extra: its QR code for the store
 * to scan, prices, quantity left, terms and the history of its use. A use not rated yet is
 * offered for review at once.
 */
public class ViewCouponActivity extends LeafActivity {

    /**
     * Set after a review is sent, so the purchase list refreshes when it is back on top.
     */
    public static boolean completedReview = false;

    private JSONObject couponObj;
    /**
     * The single review dialog; showReviewDialog refills this slot and onDestroy dismisses
     * whatever it holds.
     */
    private Dialog reviewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_coupon);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.coupon);
        try {
            couponObj = new JSONObject(getIntent().getStringExtra("couponjson"));
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or malformed extra closes the screen before setupPage is scheduled with a
            // null couponObj.
            finish();
            return;
        }
        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        ViewGroup sv = (ViewGroup) findViewById(R.id.SV);
        // setupPage runs again after each review, so the old content is removed before the detail
        // view is inflated anew.
        sv.removeAllViews();
        View v = LayoutInflater.from(ctx).inflate(R.layout.infl_coupon_detail, sv, false);
        sv.addView(v);

        try {
            final String currency = couponObj.optString("currency");

            MyImageView couponimg = (MyImageView) v.findViewById(R.id.couponimg);
            String qrcode = couponObj.optString("qrcode");
            String storephotos = couponObj.optString("storephotos");
            // The QR code takes precedence over the first store photo; with neither, the image is
            // hidden.
            if (qrcode.length() > 0) {
                UI.generateQRCode(ctx, qrcode, couponimg, ErrorCorrectionLevel.M);
            } else if (storephotos.length() > 0) {
                couponimg.setupUrlPhoto_CacheOnly(storephotos.split(",")[0], 0, "store-");
            } else {
                couponimg.setVisibility(View.GONE);
            }

            // A JSONException here or below jumps to the catch and leaves the owner, store and
            // history parts as they were inflated.
            showCouponDetail(this, v, couponObj);

            JSONObject owner = couponObj.optJSONObject("owner");
            // The owner area shows only for a positive userid; getString then throws if the name
            // is missing, which skips the rest of setupPage.
            if (owner != null && owner.optInt("userid") > 0) {
                final int uid = owner.getInt("userid");
                __setText(v, R.id.ownername, owner.getString("name"));
                __setText(v, R.id.ownerdesc, getString(R.string.contact_owner));
                ((MyImageView) v.findViewById(R.id.ownerimg)).setupProfilePhoto(uid, LeafUI.convertDpToPx(ctx, 35));
                v.findViewById(R.id.ownerRL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The popup offers only the profile and chat options for this user.
                        UI.showUserOptionsPopup(ctx, uid, 0, new UI.UserOptions.Feature[]{
                                UI.UserOptions.Feature.Profile,
                                UI.UserOptions.Feature.Chat
                        }, true, false);
                    }
                });
            } else {
                __hide(v, R.id.ownerarea);
            }

            final int storeid = couponObj.optInt("storeid");
            // Without a storename the button label falls back to the generic stores string.
            if (storeid > 0) {
                ((TextView) v.findViewById(R.id.storebtn)).setText(String.format(getString(R.string.goto_x), couponObj.optString("storename", getString(R.string.stores))));
                v.findViewById(R.id.storebtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        F.openViewStoreActivity(ctx, storeid, 0, false);
                    }
                });
            } else {
                __hide(v, R.id.storebtn);
            }

            // usedhistory was already read by showCouponDetail, so an absent array would have
            // thrown before this line.
            showHistory(v, couponObj.getJSONArray("usedhistory"), currency);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showHistory(View v, JSONArray usedhistory, String currency) throws JSONException {
        // No uses means no history list and no review prompt.
        if (usedhistory.length() == 0) {
            __hide(v, R.id.historyarea);
            return;
        }
        __setText(v, R.id.historylabel, getString(R.string.history));
        LinearLayout historyLL = (LinearLayout) v.findViewById(R.id.historyLL);
        // Clearing keeps rows from doubling when setupPage redraws after a review.
        historyLL.removeAllViews();
        JSONObject pending = null;
        for (int i = 0; i < usedhistory.length(); i++) {
            // used is the object held inside couponObj's array, so the rating put into it after a
            // review shows on the redraw.
            final JSONObject used = usedhistory.getJSONObject(i);
            int rating = used.getInt("rating");
            View row = LayoutInflater.from(ctx).inflate(R.layout.infl_two_textview, historyLL, false);
            ((TextView) row.findViewById(R.id.text)).setText(getString(R.string.quantity) + ": " + used.getInt("quantity"));
            ((TextView) row.findViewById(R.id.text2)).setText(LeafUtility.convertToSmartDateTime(ctx, used.getString("date")));
            TextView righttv = (TextView) row.findViewById(R.id.textright);
            righttv.setVisibility(View.VISIBLE);
            if (rating == 0) {
                // A use with rating 0 is waiting for the buyer's review.
                righttv.setText(R.string.transaction_pending_review);
                righttv.setTextColor(Color.RED);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showReviewDialog(used);
                    }
                });
                // Only the first unrated use is remembered; later ones wait for their row to be
                // tapped or for the next redraw.
                if (pending == null) pending = used;
            } else {
                righttv.setText(rating + " \u2605");
                // Rated rows show their stars and take no taps.
                row.setClickable(false);
            }
            historyLL.addView(row);
        }
        // Opening after the loop lets every row be added before the dialog covers the list.
        if (pending != null) showReviewDialog(pending);
    }

    private void showReviewDialog(final JSONObject used) {
        // Returns while a dialog is showing, so a row tap or a redraw cannot stack a second one.
        if (reviewDialog != null && reviewDialog.isShowing()) return;
        reviewDialog = new Dialog(ctx);
        reviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reviewDialog.setContentView(R.layout.dialog_review);
        // Outside taps do not close it, but Back still can, since only the outside-touch cancel is
        // turned off.
        reviewDialog.setCanceledOnTouchOutside(false);

        ((TextView) reviewDialog.findViewById(R.id.nameTV)).setText(couponObj.optString("couponname").trim());
        ((TextView) reviewDialog.findViewById(R.id.dateTV)).setText(LeafUtility.convertToSmartDateTime(ctx, used.optString("date")));
        ((TextView) reviewDialog.findViewById(R.id.priceTV)).setText(getString(R.string.quantity) + ": " + used.optInt("quantity"));

        final RatingBar ratingbar = (RatingBar) reviewDialog.findViewById(R.id.ratingbar);
        final TextView reviewTV = (TextView) reviewDialog.findViewById(R.id.reviewTV);
        reviewDialog.findViewById(R.id.submitbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The float rating is truncated, so 2.5 stars is sent as 2; anything under 1 star
                // is refused with a toast.
                final int rating = (int) ratingbar.getRating();
                if (rating < 1) {
                    LeafUtility.toast(ctx, R.string.please_rate_1_5);
                    return;
                }
                __showLoadingIndicator(false);
                // The review text is trimmed and URL-encoded; the ids and the rating are plain
                // numbers.
                String params = "couponid=" + couponObj.optInt("id") + "&usedid=" + used.optInt("id")
                        + "&rating=" + rating + "&review=" + F.urlEncode(reviewTV.getText().toString().trim());
                API.postAsync(ctx, "store/review-coupon.php", params, new API.APIResponseHandler() {
                    @Override
                    public void processResponse(API.APIResponse ar) {
                        // A reply arriving after the finished flag is set is dropped, so the
                        // dialog and views of a closing screen are not touched.
                        if (finished) return;
                        __hideLoadingIndicator();
                        if (ar.ok()) {
                            completedReview = true;
                            try {
                                // Writing the rating into the same used object makes the redraw
                                // show it as rated, so it is not offered for review again.
                                used.put("rating", rating);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The dialog is dismissed before setupPage, so a further unrated use
                            // passes the isShowing guard and opens a fresh dialog.
                            reviewDialog.dismiss();
                            LeafUtility.toast(ctx, R.string.thankyou_help_us_improve);
                            setupPage();
                        } else {
                            // On failure the dialog stays open with the rating and text kept for
                            // another try.
                            ar.popupError(ctx);
                        }
                    }
                });
            }
        });
        reviewDialog.show();
        LeafUI.makeDialogFullWidth(reviewDialog);
    }

    @Override
    public void onBackPressed() {
        if (!__onBackPressedBehaviors()) return;
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still open so it does not outlive the activity's window.
        if (reviewDialog != null) reviewDialog.dismiss();
    }

    /**
     * Fills infl_coupon_detail with the coupon's name, prices, quantity left, redemption and terms;
     * VerifyCouponActivity shows the same details. Returns the quantity left.
     */
    static int showCouponDetail(LeafActivity act, View v, JSONObject couponObj) throws JSONException {
        // Throws JSONException for a missing couponname, id, quantity or usedhistory, or for a use
        // without a quantity, leaving the rest of the view unfilled.
        String currency = couponObj.optString("currency");
        act.__setText(v, R.id.nameTV, couponObj.getString("couponname").trim());
        act.__setText(v, R.id.idTV, "#" + couponObj.getInt("id"));
        act.__setText(v, R.id.coupontypelabel, act.getString(R.string.coupon));

        // Prices as on the product page: a lower discounted price strikes the normal one.
        double normalPrice = couponObj.optDouble("normalprice", 0);
        double discountedPrice = couponObj.optDouble("discountedprice", 0);
        // A missing or non-positive normal price hides the whole price block, discounted price
        // included.
        if (normalPrice > 0) {
            TextView normalTV = (TextView) v.findViewById(R.id.normalpricetv);
            normalTV.setText(currency + " " + F.formatPrice2DecimalPointOrNone(normalPrice));
            if (discountedPrice > 0 && discountedPrice < normalPrice) {
                normalTV.setPaintFlags(normalTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                normalTV.setTextColor(Color.GRAY);
                act.__setText(v, R.id.discountedpricetv, currency + " " + F.formatPrice2DecimalPointOrNone(discountedPrice));
                // Example: normal 30 and discounted 20 give 66.67, rounded up to 67, so 33% off;
                // normal 20 and discounted 15 give exactly 25%.
                int discountoffpct = 100 - (int) Math.ceil((discountedPrice / normalPrice) * 100);
                act.__setText(v, R.id.discountedperctv, act.getString(R.string.discount) + "\n" + discountoffpct + "%");
            } else {
                act.__hide(v, R.id.discountedpricetv);
                act.__hide(v, R.id.discountedperctv);
            }
        } else {
            act.__hide(v, R.id.priceRL);
        }

        // Available quantity is the bought quantity minus every use, as in the purchase list.
        int initqty = couponObj.getInt("quantity");
        int qty = initqty;
        JSONArray usedhistory = couponObj.getJSONArray("usedhistory");
        for (int i = 0; i < usedhistory.length(); i++) {
            // Example: 10 bought with uses of 3 and 2 leaves 5, shown as 5/10; uses above the
            // bought amount give a negative result.
            qty -= usedhistory.getJSONObject(i).getInt("quantity");
        }
        act.__setText(v, R.id.quantityavaillabel, act.getString(R.string.quantity_avail));
        act.__setText(v, R.id.quantityTV, qty + "/" + initqty);

        String redemption = couponObj.optString("redemption");
        if (redemption.length() > 0) {
            act.__setText(v, R.id.redemptionTV, redemption);
        } else {
            act.__hide(v, R.id.redemptionTV);
        }

        String tos = couponObj.optString("tos");
        if (tos.length() > 0) {
            act.__setText(v, R.id.tosTV, tos);
        } else {
            // An empty tos hides the whole terms area, whereas an empty redemption hides only its
            // text.
            act.__hide(v, R.id.tosarea);
        }
        // VerifyCouponActivity treats a result of 0 or less as nothing left to redeem.
        return qty;
    }
}
