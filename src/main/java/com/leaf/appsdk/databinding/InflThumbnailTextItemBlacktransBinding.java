/*
 * Binds infl_thumbnail_text_item_blacktrans: a LinearLayout root with a MyImageView, a plain View
 * and a TextView that must all exist. Inflation goes through either inflate overload into bind,
 * which resolves img, line and text in that order and throws on the first absent one, otherwise
 * wrapping them together with the root.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflThumbnailTextItemBlacktransBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MyImageView img;

    /**
     * Held as plain View, so bind does no cast for line and any widget under that ID satisfies it.
     */
    @NonNull
    public final View line;

    @NonNull
    public final TextView text;

    private InflThumbnailTextItemBlacktransBinding(@NonNull LinearLayout rootView,
            @NonNull MyImageView img,
            @NonNull View line,
            @NonNull TextView text) {
        this.rootView = rootView;
        this.img = img;
        this.line = line;
        this.text = text;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InflThumbnailTextItemBlacktransBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InflThumbnailTextItemBlacktransBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters to the inflated root even though attachment is
        // left to the addView below.
        View root = inflater.inflate(R.layout.infl_thumbnail_text_item_blacktrans, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InflThumbnailTextItemBlacktransBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this block skips the constructor and falls through to the throw with id
        // still naming the lookup that returned null.
        missingId: {
            id = R.id.img;
            MyImageView img = (MyImageView) rootView.findViewById(id);
            if (img == null) {
                break missingId;
            }

            id = R.id.line;
            View line = rootView.findViewById(id);
            if (line == null) {
                break missingId;
            }

            id = R.id.text;
            TextView text = (TextView) rootView.findViewById(id);
            if (text == null) {
                break missingId;
            }

            // Casting the root only at this point means a wrong root type surfaces as
            // ClassCastException after all three children are found.
            return new InflThumbnailTextItemBlacktransBinding((LinearLayout) rootView, img, line,
                    text);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
