/*
 * Builds store cards with a large photo, name, description, distance and category, plus favourite
 * and cart badges, and can filter rows by category through changeCategory. Two position-keyed
 * caches back the rows: store photos filled by onBitmapLoaded under the "bigphoto" tag, and cart
 * item counts filled by loadCartItemsAsync on a background thread. Each cache update is paired
 * with a notifyDataSetChanged on the UI thread, so getView runs again and reads the cached value
 * instead of starting another load. Rows that are filtered out stay in the adapter but are drawn
 * as a blank layout.
 */
package com.leaf.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.Store;
import com.leaf.app.util.F;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StoreArrayAdapter extends com.leaf.common.adapter.MyArrayAdapter<Store> {

    /**
     * Filter value: -98 shows every store, a value of 0 or more shows that category only, and -99
     * shows favourites. Any other negative value also shows every store.
     */
    private int categoryId = -98;
    private int dp10;
    private int dp20;
    private int dpHeight;
    private int dpWidth;
    /**
     * Holds loaded photos per list position.
     */
    private LinkedHashMap<Integer, Bitmap> storePhotoBitmap;
    /**
     * Holds cart item counts per list position; a missing entry triggers a database lookup, and
     * null clears the whole cache.
     */
    private LinkedHashMap<Integer, Integer> storeCartItems;

    public StoreArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        storePhotoBitmap = new LinkedHashMap<Integer, Bitmap>();
        storeCartItems = new LinkedHashMap<Integer, Integer>();
        init();
    }

    public StoreArrayAdapter(Context context, int resource, List<Store> items) {
        super(context, resource, items);
        storePhotoBitmap = new LinkedHashMap<Integer, Bitmap>();
        storeCartItems = new LinkedHashMap<Integer, Integer>();
        init();
    }

    /**
     * Pixel sizes are worked out once: the photo is as wide as the screen and 210dp tall, and the
     * context must be an Activity for the width lookup.
     */
    private void init() {
        dp10 = LeafUI.convertDpToPx(getContext(), 10);
        dpHeight = LeafUI.convertDpToPx(getContext(), 210);
        dpWidth = LeafUI.getScreenWidth((Activity) getContext());
        dp20 = LeafUI.convertDpToPx(getContext(), 20);
    }

    @Override
    protected void onBitmapLoaded(String type, final int position, final Bitmap bmp) {
        // Only "bigphoto" results are cached; other types just refresh the list.
        if (type.equals("bigphoto")) {
            if (storePhotoBitmap == null)
                storePhotoBitmap = new LinkedHashMap<Integer, Bitmap>();
            storePhotoBitmap.put(position, bmp);
        }
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets the filter and redraws; the rows themselves stay in the adapter, and getView decides
     * which ones are blank.
     */
    public void changeCategory(int categoryId) {
        this.categoryId = categoryId;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Store f = getItem(position);

        boolean dismiss = false;
        if (categoryId != -98) {
            if (categoryId >= 0) {
                if (f.categoryId != categoryId) {
                    dismiss = true;
                }
            } else if (categoryId == -99) { // favorite tab
                if (Store.isFavoriteStore(f.storeId) == false)
                    dismiss = true;
            }
        }

        // Filtered rows return a freshly inflated blank view; because it has no holder tag, it is
        // never reused as a store card below.
        if (dismiss) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            return vi.inflate(R.layout.layout_blank, parent, false);
        }

        View v;
        BigPhotoViewHolderItem vh;
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.infl_bigphoto_text_item, parent, false);
            vh = new BigPhotoViewHolderItem(v);
            v.setTag(vh);
        } else {
            v = convertView;
            vh = (BigPhotoViewHolderItem)convertView.getTag();
        }

        final Activity a = (Activity)getContext();
        final MyImageView favimg = vh.favimg;
        favimg.setColorFilter(0xffffffff);
        favimg.setImageAlpha(220);
        favimg.runAsync = false;
        if (Store.isFavoriteStore(f.storeId)) {
            favimg.setVisibility(View.VISIBLE);
            favimg.setupResourcePhoto(R.drawable.icon_star_blue, dp20, dp20);
        } else {
            favimg.setVisibility(View.GONE);
        }

        final MyImageView cartimg = vh.cartimg;
        cartimg.setColorFilter(0xffffffff);
        cartimg.setImageAlpha(220);
        cartimg.runAsync = false;
        // A known count shows the cart badge only when it is above zero. An unknown count starts a
        // load and keeps the badge hidden until the refresh arrives.
        if (storeCartItems != null && storeCartItems.containsKey(position)) {
            int cnt = storeCartItems.get(position);
            if (cnt > 0) {
                cartimg.setVisibility(View.VISIBLE);
                cartimg.setupResourcePhoto(R.drawable.icon_cart, dp20, dp20);
                vh.cartcnt.setVisibility(View.VISIBLE);
                vh.cartcnt.setText(cnt + "");
            } else {
                vh.cartcnt.setVisibility(View.GONE);
                cartimg.setVisibility(View.GONE);
            }
        } else {
            loadCartItemsAsync(position, f.storeId);
            vh.cartcnt.setVisibility(View.GONE);
            cartimg.setVisibility(View.GONE);
        }
        // The attribute strip is shown only while at least one of the two badges is visible.
        if (vh.cartimg.getVisibility() == View.VISIBLE || vh.favimg.getVisibility() == View.VISIBLE) {
            vh.attrRL.setVisibility(View.VISIBLE);
        } else {
            vh.attrRL.setVisibility(View.GONE);
        }

        final LinearLayout.LayoutParams mPara = (LinearLayout.LayoutParams) vh.mainRL.getLayoutParams();
        mPara.topMargin = dp10;
        // The bottom margin is half of 10dp with integer division, e.g. 25px gives 12px.
        mPara.bottomMargin = dp10 / 2;
        mPara.leftMargin = dp10;
        mPara.rightMargin = dp10;

        vh.text.setText(f.storeName);
        vh.text.setMaxLines(1);
        vh.text2.setVisibility(View.VISIBLE);
        vh.text2.setMaxLines(2);
        vh.text2.setText(f.storeDesc);

        final MyImageView imgView = vh.img;
        imgView.getLayoutParams().height = dpHeight;
        if (f.storePhotoUrls.size() > 0) {
            // Devices where api11above is false pass 2 as the last load argument instead of 0.
            boolean limitphoto = !F.api11above();
            int factor = 0;
            if (limitphoto)
                factor = 2;
            // Until this position's photo is cached, the image is hidden with INVISIBLE and the
            // first URL is loaded at screen width by 210dp, with no_photo_avail passed along.
            if (storePhotoBitmap == null || !storePhotoBitmap.containsKey(position)) {
                imgView.setVisibility(View.INVISIBLE);
                loadUrlImageToCacheAsync("bigphoto", position, f.storePhotoUrls.get(0), "store-", dpWidth, dpHeight, R.drawable.no_photo_avail, factor);
            } else {
                imgView.post(new Runnable() {
                    @Override
                    public void run() {
                        imgView.setImageBitmap(storePhotoBitmap.get(position));
                        imgView.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            // With no URLs the image stays INVISIBLE, which keeps the card's height.
            imgView.setVisibility(View.INVISIBLE);
        }

        vh.belowphotoRL.setVisibility(View.VISIBLE);
        TextView lefttext = vh.lefttext;
        // Double.MAX_VALUE marks an unknown distance and hides the label; otherwise "0.#" keeps
        // one decimal, e.g. 3.46 gives "3.5" and 2.0 gives "2".
        if (f.distanceKm != Double.MAX_VALUE) {
            DecimalFormat df = new DecimalFormat("0.#");
            String distKm = df.format(f.distanceKm);
            lefttext.setVisibility(View.VISIBLE);
            lefttext.setText(String.format(a.getString(R.string.x_km_from_you), distKm).toUpperCase());
        } else {
            lefttext.setVisibility(View.GONE);
        }

        TextView righttext = vh.righttext;
        righttext.setVisibility(View.VISIBLE);
        // A translation key that resolves to a string resource wins; otherwise the stored category
        // name is shown.
        int resId = LeafUtility.getStringResourceIdByString(a, f.categoryNameTranslationKey);
        String categoryname = (resId > 0) ? a.getString(resId) : f.categoryName;
        righttext.setText(categoryname.toUpperCase());

        return v;
    }

    /**
     * Dropping the map makes every row reload its count on the next getView; loadCartItemsAsync
     * recreates the map.
     */
    public void clearStoreCartItemsCache() {
        storeCartItems = null;
    }

    private void loadCartItemsAsync(final int position, final int storeid) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                String json = DB.getInstance(getContext()).queryDBFor1Item("SELECT items FROM cart WHERE storeid = " + storeid);

                int cnt = 0;
                // Strings of two characters or fewer, such as "[]" or an empty result, count as 0
                // without parsing. Otherwise the count is the number of array entries, and a parse
                // error leaves it at 0.
                if (json.length() > 2) {
                    try {
                        cnt = new JSONArray(json).length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                final int count = cnt;

                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (storeCartItems == null)
                            storeCartItems = new LinkedHashMap<Integer, Integer>();
                        storeCartItems.put(position, count);
                        notifyDataSetChanged();
                    }
                });

            }
        }).start();
    }

}
