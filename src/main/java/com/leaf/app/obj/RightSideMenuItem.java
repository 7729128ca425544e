/*
 * Describes one entry of a right-side dropdown menu and inflates it into a row view. An entry
 * shows either a drawable resource or an icon loaded from a URL, depending on the constructor
 * used. toView checks the resource first, so a non-zero imageResID wins over iconUrl. The title,
 * tag and click listener are then applied to the inflated row.
 */
package com.leaf.app.obj;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leaf.app.util.F;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;

public class RightSideMenuItem {
    public String title = "";
    public int imageResID = 0;
    public String tag = "";
    public String iconUrl = "";
    public View.OnClickListener clicked;

    public RightSideMenuItem(String _title, int _imageResID, View.OnClickListener _clicked) {
        title = _title;
        imageResID = _imageResID;

        clicked = _clicked;
    }

    public RightSideMenuItem(String _title, String _iconUrl, View.OnClickListener _clicked) {
        title = _title;
        iconUrl = _iconUrl;

        clicked = _clicked;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageResID(int imageResID) {
        this.imageResID = imageResID;
    }

    public View toView(Activity ctx, ViewGroup parent) {
        return toView(ctx, parent, 0);
    }
    /**
     * updateCount controls image loading. When F.api11above() is true, the resource cache is
     * always cleared, and loading turns synchronous when updateCount is above 1. Otherwise the
     * cache is cleared only for updateCount -1. The two-argument overload passes 0.
     */
    public View toView(Activity ctx, ViewGroup parent, int updateCount) {
        final int imgSize = LeafUI.convertDpToPx(ctx, 20);

        // Inflated against parent without attaching, so the caller must add the returned view
        // itself.
        View v = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_dropdown_item, parent, false);

        TextView text = ((TextView) v.findViewById(R.id.text));
        text.setText("" + title);

        MyImageView img = ((MyImageView) v.findViewById(R.id.img));

        if (imageResID != 0) {
            img.setVisibility(View.VISIBLE);

            img.runAsync = true;

            boolean clearCache = false;
            if (F.api11above())
            {
                clearCache = true;
                if (updateCount > 1) {
                    img.runAsync = false;
                }
            } else if (updateCount == -1) {
                clearCache = true;
            }

            img.setupResourcePhoto(imageResID, imgSize, imgSize, clearCache);

        } else if (iconUrl.length() > 0) {
            img.setVisibility(View.VISIBLE);
            img.filterColor = Color.TRANSPARENT;
            img.runAsync = true;
            img.setupUrlPhoto_CacheOnly(iconUrl, 0, "rightsidemenu");
        }

        // The tag is set only when non-empty, so rows without one keep a null view tag.
        if (tag.length() > 0) v.setTag(tag);

        if (clicked != null) v.setOnClickListener(clicked);

        return v;
    }
}
