/*
 * Shows list rows, each with a full-width photo 210dp tall and text above and below it. getView
 * fills the texts and either shows a bitmap already loaded for that list position or starts an
 * async load from a URL or a drawable resource. onBitmapLoaded stores the result under the
 * position and refreshes the list on the UI thread so the row is drawn again with the bitmap.
 */
package com.leaf.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.leaf.app.obj.BigPhotoItem;
import com.leaf.app.util.F;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;

import java.util.LinkedHashMap;
import java.util.List;

public class BigPhotoArrayAdapter extends com.leaf.common.adapter.MyArrayAdapter<BigPhotoItem> {
    private LinkedHashMap<Integer, Bitmap> photoBitmap;
    /**
     * Passed to the URL loader as a cache prefix. The two-argument constructor leaves it null.
     */
    private String cachePrefix;

    public BigPhotoArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        photoBitmap = new LinkedHashMap<Integer, Bitmap>();
    }

    public BigPhotoArrayAdapter(Context context, int resource,
                                List<BigPhotoItem> objects, String cachePrefix) {
        super(context, resource, objects);
        this.cachePrefix = cachePrefix;
        photoBitmap = new LinkedHashMap<Integer, Bitmap>();
    }

    @Override
    protected void onBitmapLoaded(String type, int pos, Bitmap bmp) {
        if (type.equals("bigphoto")) {
            if (photoBitmap == null)
                photoBitmap = new LinkedHashMap<Integer, Bitmap>();
            photoBitmap.put(pos, bmp);
        } else {
            F.log("onBitmapLoaded type " + type);
        }

        ((Activity) this.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                BigPhotoArrayAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BigPhotoItem item = getItem(position);
        View view = null;
        BigPhotoViewHolderItem vh = null;
        if (convertView != null && convertView.getTag() != null) {
            vh = (BigPhotoViewHolderItem) convertView.getTag();
            view = convertView;
        } else {
            view = LayoutInflater.from(getContext()).inflate(
                    R.layout.infl_bigphoto_text_item, parent, false);
            vh = new BigPhotoViewHolderItem(view);
            view.setTag(vh);
        }

        Activity a = (Activity) getContext();
        // Images are requested at the screen width and a 210dp height, and the image view is
        // forced to that height.
        int height = LeafUI.convertDpToPx(a, 210);

        int screenwidth = LeafUI.getScreenWidth(a);

        vh.text.setText(item.mainText1);
        vh.text2.setVisibility(View.VISIBLE);
        vh.text2.setText(item.mainText2);

        vh.attrRL.setVisibility(View.GONE);
        // The strip below the photo is shown only when at least one of the bottom texts is
        // non-empty. Empty sides are cleared so that a recycled row keeps no old text.
        boolean show = false;
        if (item.bottomTextLeft != null && item.bottomTextLeft.length() > 0) {
            show = true;

            vh.lefttext.setText(item.bottomTextLeft);
        } else {
            vh.lefttext.setText("");
        }
        if (item.bottomTextRight != null && item.bottomTextRight.length() > 0) {
            show = true;
            vh.righttext.setText(item.bottomTextRight);
        } else {
            vh.righttext.setText("");
        }
        vh.belowphotoRL.setVisibility(show ? View.VISIBLE : View.GONE);

        MyImageView riv = vh.img;

        riv.getLayoutParams().height = height;

        // Image loading flags: 2 below API 11, otherwise 0
        final int noMemCache = (!F.api11above() ? 2
                : 0);
        // While a load is pending the image view is INVISIBLE, so the row keeps its height. An
        // item with neither a URL nor a positive resource id is still requested with resource id
        // 0.
        if (photoBitmap != null && photoBitmap.containsKey(position)) {
            riv.post(new Runnable() {
                public void run() {
                    riv.setImageBitmap(photoBitmap.get(position));
                    riv.setVisibility(View.VISIBLE);
                }
            });

        } else if (item.url != null && item.url.length() > 0) {
            riv.setVisibility(View.INVISIBLE);

            loadUrlImageToCacheAsync("bigphoto", position, item.url, cachePrefix, screenwidth, height, 0, noMemCache);
        } else if (item.resourceId > 0) {
            riv.setVisibility(View.INVISIBLE);

            loadResourceImageAsync("bigphoto", position, item.resourceId, screenwidth, height, noMemCache);
        } else {
            riv.setVisibility(View.INVISIBLE);
            loadResourceImageAsync("bigphoto", position, 0, screenwidth, height, noMemCache);
        }

        return view;
    }
}
