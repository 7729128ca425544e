/*
 * Renders each StoreProduct as a large-photo card showing its name, a second text line, optional
 * favourite and coin icons, and a price or distance row with an optional discount badge. The
 * product and store category filters are applied in getView, and an item that fails them is drawn
 * as a blank view while staying in the adapter's data. Photos are requested with
 * loadUrlImageToCacheAsync. onBitmapLoaded stores each result in a position-keyed map and triggers
 * a redraw, so the next getView for that row finds the bitmap. The context is cast to Activity in
 * several places, so it must be one.
 */
package com.leaf.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leaf.app.obj.Store;
import com.leaf.app.obj.StoreProduct;
import com.leaf.app.util.F;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;

public class StoreProductArrayAdapter extends com.leaf.common.adapter.MyArrayAdapter<StoreProduct> {
    /**
     * Pixel sizes computed once in init. dpWidth is the full screen width, used with dpHeight
     * (210dp) as the target size for photo loading.
     */
    private int dp10, dpHeight, dpWidth, dp20;
    private boolean atSingleStorePage;
    /**
     * Values: -98 shows all, -99 shows favourite stores only, and 0 or above matches
     * obj.storeObj.categoryId exactly. Any other negative value applies no store filter, because
     * getView checks neither branch.
     */
    private int storeCategoryId = -98; // -98 = all stores
    private int productCategoryId = -98; // -98 = all product categories
    /**
     * Loaded product photos, keyed by adapter position rather than product id. A cached bitmap
     * belongs to whatever item sits at that position. Only the latest MAX_CACHED_PHOTOS are kept;
     * a row whose photo was dropped loads it again from the file cache.
     */
    private static final int MAX_CACHED_PHOTOS = 30;
    /**
     * Because a LinkedHashMap keeps insertion order, the first key of keySet() is the oldest
     * inserted position, and re-putting an existing position keeps its original slot.
     */
    private LinkedHashMap<Integer, Bitmap> storeProductPhotoBitmap = new LinkedHashMap<Integer, Bitmap>();

    public StoreProductArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        init();
    }

    public StoreProductArrayAdapter(Context context, int resource, List<StoreProduct> objects) {
        super(context, resource, objects);
        init();
    }

    /**
     * Called by both constructors. The cast to Activity throws if the adapter was built with a
     * non-Activity context.
     */
    private void init() {
        dp10 = LeafUI.convertDpToPx(this.getContext(), 10);
        dpHeight = LeafUI.convertDpToPx(this.getContext(), 210);
        dpWidth = LeafUI.getScreenWidth((Activity) this.getContext());
        dp20 = LeafUI.convertDpToPx(this.getContext(), 20);
    }

    /**
     * One-way switch with no reset. Afterwards the second line shows the product description, and
     * price-less rows hide their left text and the right badge instead of showing distance and
     * store category.
     */
    public void atSingleStorePage() {
        this.atSingleStorePage = true;
    }

    @Override
    protected void onBitmapLoaded(String id, int pos, Bitmap bitmap) {
        if (id.equals("bigphoto")) {
            if (storeProductPhotoBitmap == null) {
                storeProductPhotoBitmap = new LinkedHashMap<Integer, Bitmap>();
            }
            storeProductPhotoBitmap.put(pos, bitmap);
            // Eviction keeps at most MAX_CACHED_PHOTOS entries. For example, the 31st new position
            // removes the earliest inserted one, and that row will load its photo again when next
            // drawn.
            if (storeProductPhotoBitmap.size() > MAX_CACHED_PHOTOS) {
                storeProductPhotoBitmap.remove(storeProductPhotoBitmap.keySet().iterator().next());
            }
        }
        ((Activity) this.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Items are not removed from the adapter. The redraw makes getView render non-matching items
     * as blank views.
     */
    public void changeProductCategory(int categoryId) {
        this.productCategoryId = categoryId;
        notifyDataSetChanged();
    }

    public void changeStoreCategory(int categoryId) {
        this.storeCategoryId = categoryId;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StoreProduct obj = getItem(position);

        // The do/while(false) block lets any failed filter check break straight to the blank-view
        // return after the loop.
        do {
            //-- determine if this product category is in the selected product category (-99 = favorites)
            if (productCategoryId != -98) {
                // Example: with productCategoryId 5, an item whose categoryId is 3 breaks out and
                // is drawn blank.
                if (productCategoryId >= 0) {
                    if (obj.categoryId != productCategoryId) {
                        break;
                    }
                } else if (productCategoryId == -99) {
                    if (!StoreProduct.isFavoriteProduct(obj.productId)) {
                        break;
                    }
                }
            }

            //-- determine if this store category is in the selected store category (-99 = favorites)
            if (storeCategoryId != -98) {
                if (storeCategoryId >= 0) {
                    if (obj.storeObj.categoryId != storeCategoryId) {
                        break;
                    }
                } else if (storeCategoryId == -99) {
                    if (!Store.isFavoriteStore(obj.storeObj.storeId)) {
                        break;
                    }
                }
            }

            BigPhotoViewHolderItem holder;
            // Blank rows are inflated without a tag, so a recycled blank view is re-inflated here
            // instead of being cast to a holder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.infl_bigphoto_text_item, parent, false);
                holder = new BigPhotoViewHolderItem(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BigPhotoViewHolderItem) convertView.getTag();
            }

            final Activity activity = (Activity) this.getContext();


            // Margins are reset on every bind because recycled views keep their previous layout
            // params.
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) holder.mainRL.getLayoutParams();
            layoutParams2.topMargin = dp10;
            layoutParams2.bottomMargin = dp10 / 2;
            layoutParams2.leftMargin = dp10;
            layoutParams2.rightMargin = dp10;

            holder.text.setText(obj.productName);
            holder.text.setMaxLines(1);

            final int myposition = position;
            final MyImageView riv = holder.img;
            // The tag records which product this view currently shows. The posted runnable
            // compares by identity and skips the draw if the view has since been rebound to
            // another item.
            riv.setTag(obj);
            if (obj.productPhotoUrls.size() > 0) {

                //-- below api11 the image is sampled down further
                if (!F.api11above()) {
                	// sampleAdd is passed to the load call below to request extra downsampling.
                	riv.sampleAdd = 2;
                } else {
                	riv.sampleAdd = 0;
                }

                // The lookup uses the position, not the product, so a cached bitmap is shown for
                // whatever item now sits at this position.
                if (storeProductPhotoBitmap != null && storeProductPhotoBitmap.containsKey(myposition)) {
                    riv.post(new Runnable() {
                        @Override
                        public void run() {
                            if (riv.getTag() != obj) {
                                return;
                            }
                            riv.setImageBitmap(storeProductPhotoBitmap.get(myposition));
                            riv.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // The view stays hidden until the load finishes. onBitmapLoaded then redraws
                    // the list, and the branch above picks up the cached bitmap.
                    riv.setVisibility(View.INVISIBLE);
                    loadUrlImageToCacheAsync("bigphoto", myposition, obj.productPhotoUrls.get(0), "sprod-", dpWidth, dpHeight, R.drawable.no_photo_avail, riv.sampleAdd);
                }
                riv.getLayoutParams().height = dpHeight;
            } else {
                riv.setVisibility(View.INVISIBLE);
            }

            final MyImageView favimg = holder.favimg;
            // The star is tinted white and drawn at alpha 220 out of 255.
            favimg.setColorFilter(0xFFFFFFFF);
            favimg.setImageAlpha(220);
            favimg.runAsync = false;
            if (StoreProduct.isFavoriteProduct(obj.productId)) {
                favimg.setVisibility(View.VISIBLE);
                favimg.setupResourcePhoto(R.drawable.icon_star_blue, dp20, dp20);
            } else {
                favimg.setVisibility(View.GONE);
            }

            final MyImageView moneyimg = holder.moneyimg;
            moneyimg.setImageAlpha(220);
            moneyimg.runAsync = false;
            if (obj.maxLeafPoints > 0) {
                moneyimg.setVisibility(View.VISIBLE);
                moneyimg.setupResourcePhoto(R.drawable.icon_coin, dp20, dp20);
            } else {
            	moneyimg.setVisibility(View.GONE);
            }

            //-- hide the entire layout if no attributes
            if (holder.favimg.getVisibility() == View.VISIBLE
                    || holder.moneyimg.getVisibility() == View.VISIBLE) {
                // The attribute row is shown only when at least one of the two icons is visible.
                holder.attrRL.setVisibility(View.VISIBLE);
            } else {
                holder.attrRL.setVisibility(View.GONE);
            }

            final TextView text2 = holder.text2;
            text2.setMaxLines(2);
            text2.setVisibility(View.VISIBLE);
            if (this.atSingleStorePage) {
                // Html.fromHtml strips the markup before the length check, and only the first 300
                // characters are kept. A 450-character description is cut to 300.
                String desc = Html.fromHtml(obj.productDesc).toString();
                if (desc.length() > 300) {
                    desc = desc.substring(0, 300);
                }
                text2.setText(desc);
            } else {
                text2.setText(obj.storeObj.storeName);
            }

            holder.belowphotoRL.setVisibility(View.VISIBLE);

            final TextView lefttext = holder.lefttext;
            lefttext.setVisibility(View.VISIBLE);
            holder.centerline.setVisibility(View.VISIBLE);
            holder.lefttext2.setVisibility(View.GONE);
            final double normalPrice = obj.normalPrice;
            final double discountedPrice = obj.discountedPrice;
            // A normal price of zero or less counts as no price, and the row falls back to
            // distance or to hiding.
            if (normalPrice > 0) {
                final String price1 = obj.storeObj.storeCurrency + " " + F.formatPrice2DecimalPointOrNone(normalPrice);
                String uom = "";
                if (obj.unitOfMeasurement.length() > 0) {
                    uom = String.format(activity.getString(R.string.per_x), obj.unitOfMeasurement);
                }

                String price2 = "";
                // The discount is shown only when it is strictly between 0 and the normal price.
                // Example: normal 20 with discounted 15 gives the text "<currency> 20 <currency>
                // 15", and the centre line is hidden.
                if (discountedPrice > 0 && discountedPrice < normalPrice) {
                    price2 = " " + obj.storeObj.storeCurrency + " " + F.formatPrice2DecimalPointOrNone(discountedPrice);
                    holder.centerline.setVisibility(View.GONE);
                }

                int textSizeSp = 17;
                lefttext.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);

                lefttext.setText(price1 + price2);
                if (price2.length() > 0) {
                    // Styling is applied to the substrings price1 and price2 within the text just
                    // set: the old price is struck through, and the new price is made bold and
                    // coloured.
                    LeafUI.textviewMakeStrikethrough(lefttext, price1);
                    LeafUI.textviewMakeBold(lefttext, price2);
                    LeafUI.textviewSetColor(lefttext, price2, activity.getResources().getColor(R.color.leafblue));
                }


                int paddingTop = LeafUI.convertDpToPx(activity, 15);
                int paddingBottom = LeafUI.convertDpToPx(activity, 7);

                final TextView lefttext2 = holder.lefttext2;
                // When a unit-of-measure line is shown, vertical padding drops from 15dp to 7dp to
                // make room for it.
                if (uom.length() > 0) {
                    lefttext2.setText(uom);
                    lefttext2.setVisibility(View.VISIBLE);
                    lefttext2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    holder.belowphotoRL.setPadding(dp10, paddingBottom, dp10, paddingBottom);
                } else {
                    lefttext2.setVisibility(View.GONE);
                    holder.belowphotoRL.setPadding(dp10, paddingTop, dp10, paddingTop);
                }
            } else if (this.atSingleStorePage) {
                lefttext.setVisibility(View.GONE);
            } else {
                lefttext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // Distance is shown only for non-zero coordinates and a distance other than
                // Double.MAX_VALUE, which is treated here as unknown.
                if ((obj.storeObj.lat != 0 && obj.storeObj.lng != 0) && obj.storeObj.distanceKm != Double.MAX_VALUE) {
                    // The pattern "0.#" keeps at most one decimal: 3.46 km shows as "3.5", and 2.0
                    // shows as "2".
                    DecimalFormat df = new DecimalFormat("0.#");
                    String d = df.format(obj.storeObj.distanceKm);
                    String km = String.format(activity.getString(R.string.x_km_from_you), d).toUpperCase();
                    lefttext.setText(km);
                } else {
                    lefttext.setVisibility(View.GONE);
                }
            }


            final TextView righttext = holder.righttext;
            righttext.setVisibility(View.VISIBLE);
            if (normalPrice > 0 && discountedPrice > 0 && discountedPrice < normalPrice) {
                // Ceiling rounds the discount down. With 20 and 15 the ratio is exactly 75, giving
                // 25%. With 19.99 and 15 the ratio is about 75.04, which rounds up to 76 and gives
                // 24%.
                int percent2 = 100 - (int) Math.ceil((discountedPrice / normalPrice) * 100);
                righttext.setText(activity.getString(R.string.discount).toUpperCase() + "\n" + percent2 + "%");

                int paddingTop = LeafUI.convertDpToPx(activity, 10);
                int paddingBottom = paddingTop;
                // Runs after the price block, so this 10dp vertical padding replaces the padding
                // set there, while the left and right padding are kept.
                holder.belowphotoRL.setPadding(holder.belowphotoRL.getPaddingLeft(), paddingTop, holder.belowphotoRL.getPaddingRight(), paddingBottom);
            } else if (this.atSingleStorePage) {
                righttext.setVisibility(View.GONE);
            } else {
                // Without a discount, rows outside the single-store page show the store's category
                // name in upper case, with 15dp vertical padding.
                righttext.setText(obj.storeObj.categoryName.toUpperCase());

                int paddingTop = LeafUI.convertDpToPx(activity, 15);
                int paddingBottom = paddingTop;
                holder.belowphotoRL.setPadding(holder.belowphotoRL.getPaddingLeft(), paddingTop, holder.belowphotoRL.getPaddingRight(), paddingBottom);
            }

            // A returned view has a holder tag, so it can be recycled as a card.
            return convertView;

        } while(false);

        //-- blank/hide this item
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_blank, parent, false);
    }
}
