/*
 * Shows a paged list of a store's orders and coupons, either for the store owner or for the
 * customer, as set by the "mode" extra. onCreate checks storeid and picks the mode, then
 * loadOrders posts a request using lastloadedtimestamp as the paging cursor. processJson appends
 * age headers and one row per order to mainContent, then sets hasnextpage from the response.
 * setupPage makes the scroll view call loadOrders again near the bottom while hasnextpage is true.
 * The cursor, the header state and the paging flag are fields, so they carry over from page to
 * page.
 */
package com.leaf.app.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.LoadingRetryView;
import com.leaf.common.view.MyScrollView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerOrdersActivity extends LeafActivity {
    private enum Mode {StoreOwner, Customer};

    private int storeid;
    private Mode mode;
    /**
     * Paging cursor sent to the server: 0 on the first request, then the smallest
     * "lastloadedtimestamp" any response has returned.
     */
    private long lastloadedtimestamp = 0;
    /**
     * Oldest age bucket whose header is already on screen (0 none, 1, 7, 30 or 99 days), so each
     * header is added only once across all pages.
     */
    private int titleShownForXDays = 0;
    /**
     * Set from "hasmore" after each non-empty page, and cleared before the next load so the scroll
     * callback starts only one request.
     */
    private boolean hasnextpage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_customerorders);
        __setSideMenuAndBackBtn(false,true);

        storeid = getIntent().getIntExtra("storeid",0);
        // A missing or non-positive storeid closes the activity before any request is made.
        if(storeid<=0) {finish();return;}
        String modeextra = getIntent().getStringExtra("mode");
        // Any other value, including no extra at all, gives StoreOwner mode.
        if(modeextra!=null && modeextra.equals("customer")) {
            mode=Mode.Customer;
            __setupWindowTitle(R.string.my_order_history);
        } else {
            mode=Mode.StoreOwner;
            __setupWindowTitle(R.string.customer_orders);
        }

        __delaySetupPage();
        loadOrders();
    }
    
    /**
     * Shows a loading view and drops the "load more" text, then posts the request. On success it
     * titles the window with the store name and hands the JSON to processJson, closing the
     * activity if parsing throws. On failure the loading view offers a retry that calls this
     * method again.
     */
    private void loadOrders() {
        final LinearLayout llc = (LinearLayout)findViewById(R.id.mainContent);
        final LoadingRetryView loadingView = new LoadingRetryView(ctx,llc);
        loadingView.addToParent();
        __removeLoadMoreTextView(llc);
        // The mode is sent as its enum name in lower case ("storeowner" or "customer"), and the
        // page size is fixed at 30.
        String data = "storeid="+storeid+"&lastloadedtimestamp="+lastloadedtimestamp+"&itemsperpage=30&mode="+mode.toString().toLowerCase();
        API.postAsync(ctx,"store/customer-orders.php",data,new API.APIResponseHandler(){
            public void processResponse(API.APIResponse response) {
                // Returns without touching any views when ctx is null.
                if(ctx==null) return;
                if(response.ok()) {
                    if(loadingView!=null) loadingView.remove();
                    try {
                        JSONObject jobj=response.obj;
                        String storename = jobj.getString("storename");
                        String title=mode == Mode.StoreOwner ? getString(R.string.customer_orders) : getString(R.string.my_order_history);
                        __setWindowTitleAndSubtitle(title,storename);
                        processJson(jobj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    if(loadingView!=null) loadingView.retry(new Runnable(){
                        public void run() {loadOrders();}
                    });
                    response.toastError(ctx);
                }
            }
        });
    }

    /**
     * The flag is checked and cleared inside the lock on ctx, so repeated near-bottom callbacks
     * start at most one load per page.
     */
    protected void setupPage() {
        MyScrollView sv = (MyScrollView)findViewById(R.id.SV);
        sv.setAlmostScrolledBottomRunnable(new Runnable(){
            public void run(){
                synchronized(ctx){
                    if(hasnextpage) {
                        hasnextpage=false;
                        loadOrders();
                    }
                }
            }
        });
    }

    private void processJson(JSONObject mainobj) throws JSONException {
        LinearLayout llc = (LinearLayout)findViewById(R.id.mainContent);

        //setup
        long tmpts = mainobj.getLong("lastloadedtimestamp");
        // Keeps the smallest timestamp seen. With a cursor of 1000, a response of 900 moves it to
        // 900, but 1100 leaves it at 1000.
        if(lastloadedtimestamp==0||tmpts<lastloadedtimestamp) lastloadedtimestamp=tmpts;
        final String currency = mainobj.getString("currency");
        JSONArray orders = mainobj.getJSONArray("orders");
        // An empty page only adds the "none at the moment" text and leaves hasnextpage false, so
        // paging stops.
        if(orders.length()>0) {
            __removeNoneAtTheMomentTextView(llc);

            for(int i=0;i<orders.length();i++) {
                final JSONObject orderObj=orders.getJSONObject(i);
                String ordertype = orderObj.getString("type");
                // Coupons are the customer's alone; skipped before their age header is added.
                if(ordertype.equals("gpcoupon") && mode==Mode.StoreOwner) continue;

                //title text
                final long datetime = LeafUtility.convertSqlDateTimeToEpochSeconds(orderObj.getString("date"));
                // Current time in epoch seconds, to match the converted order date.
                final long now = Calendar.getInstance().getTime().getTime()/1000;
                // Buckets are 86400 s, 604800 s and 2592000 s back from now. For example, an order
                // 3 days old fails the first test and passes the second, so it falls under the "7
                // days" header.
                if(datetime > now-60*60*24) {
                    if(titleShownForXDays<1) {
                        titleShownForXDays=1;
                        __addDarkGrayTitleTextView(llc,String.format(getString(R.string.last_x_hours),"24"));
                    }
                } else if(datetime > now-60*60*24*7) {
                    if(titleShownForXDays<7) {
                        titleShownForXDays=7;
                        __addDarkGrayTitleTextView(llc,String.format(getString(R.string.last_x_days),"7"));
                    }
                } else if(datetime > now-60*60*24*30) {
                    if(titleShownForXDays<30) {
                        titleShownForXDays=30;
                        __addDarkGrayTitleTextView(llc,String.format(getString(R.string.last_x_days),"30"));
                    }
                } else {
                    // The "much older" header is added only if a newer header was already shown,
                    // so a list whose first order is old has no header at all.
                    if(titleShownForXDays>0 && titleShownForXDays<99) {
                        titleShownForXDays=99;
                        __addDarkGrayTitleTextView(llc,R.string.much_older);
                    }
                }

                // Order types other than these two get no row, though their age header may already
                // have been added.
                if(ordertype.equals("gpcoupon")) {
                    //coupon
                    String couponname = orderObj.getString("couponname");
                    // The coupon row opens the coupon viewer with the whole order JSON and shows a
                    // QR icon with 2 dp padding.
                    final TextAndThumbnailView entry = new TextAndThumbnailView(ctx,llc);
                    entry.setTopRightMiniText(R.string.coupon);
                    entry.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v){
                            F.openViewCouponActivity(ctx,orderObj.toString());
                        }
                    });
                    entry.getRightImageView().setupResourcePhoto(R.drawable.qrcode);
                    int pad=LeafUI.convertDpToPx(ctx,2);
                    entry.getRightImageView().setPadding(pad,pad,pad,pad);
                    entry.setText(LeafUtility.convertToSmartDateTime(ctx,orderObj.getString("date")),couponname,null);
                    llc.addView(entry.toView());
                } else if(ordertype.equals("storeorder")) {
                    //order
                    String customname=null;
                    // Without an "orderuser" object the row has a null name and customer id 0;
                    // with one, the user is cached in the local DB.
                    int customerid=0;
                    JSONObject orderuser=orderObj.optJSONObject("orderuser");
                    if(orderuser!=null) {
                        customerid=orderuser.getInt("userid");
                        customname=orderuser.getString("name");
                        DB.saveOneUser(ctx,customerid,customname,orderuser.getString("md5"),orderuser.getString("email"),null);
                    }
                    int itemcount = orderObj.getJSONArray("items").length();
                    double totalprice = orderObj.getDouble("totalprice");
                    // Split orders are merged into the parent row. A parent with 2 items at 10.00
                    // plus a split with 1 item at 5.50 shows "3 items · <currency> 15.50".
                    JSONArray splitted = orderObj.optJSONArray("splittedorders");
                    if(splitted!=null && splitted.length()>0) {
                        for(int x=0;x<splitted.length();x++) {
                            JSONObject split = splitted.getJSONObject(x);
                            totalprice+=split.getDouble("totalprice");
                            itemcount+=split.getJSONArray("items").length();
                        }
                    }

                    TextAndThumbnailView entry = new TextAndThumbnailView(ctx,llc);
                    // The owner sees the customer's photo and name first; the customer sees the
                    // date first and the summary second.
                    if(mode==Mode.StoreOwner) {
                        entry.getLeftImageView().setupProfilePhoto(customerid);
                        entry.setText(customname,LeafUtility.convertToSmartDateTime(ctx,orderObj.getString("date")),String.format(getString(R.string.x_items),""+itemcount)+"  ·  "+currency+" "+F.formatPrice2DecimalPoint(totalprice));
                    } else {
                        entry.setText(LeafUtility.convertToSmartDateTime(ctx,orderObj.getString("date")),String.format(getString(R.string.x_items),""+itemcount)+"  ·  "+currency+" "+F.formatPrice2DecimalPoint(totalprice),null);
                    }
                    entry.setTopRightMiniText(R.string.order);
                    entry.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v) {
                            Intent intent = new Intent(ctx,ViewOrderActivity.class);
                            intent.putExtra("orderjson",orderObj.toString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            ctx.startActivity(intent);
                        }
                    });
                    // A missing "paid" value reads as false, so such orders get no green paid box.
                    if(orderObj.optBoolean("paid")) {
                        entry.setRightBoxText(R.string.paid);
                        entry.viewHolder.boxright.setBackgroundColor(getResources().getColor(R.color.darkergreen));
                    }
                    llc.addView(entry.toView());
                }
            }
            // "hasmore" is read only on non-empty pages.
            hasnextpage=mainobj.getBoolean("hasmore");
            if(hasnextpage) __addLoadMoreTextView(llc);
        } else {
            __addNoneAtTheMomentTextView(llc);
        }
    }

    public void onResume() {
        super.onResume();
    }

    public void onBackPressed() {
        // When __onBackPressedBehaviors returns false, the back press is consumed here.
        if(!__onBackPressedBehaviors()) return;
        super.onBackPressed();
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
