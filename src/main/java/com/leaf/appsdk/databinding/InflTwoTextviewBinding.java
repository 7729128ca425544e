/*
 * Binds infl_two_textview: a RelativeLayout root with a MyImageView, a plain View and three
 * TextViews, all required. Either inflate overload builds the tree and delegates to bind. bind
 * looks up img, line, text, text2 and textright in order, builds the holder if every one resolves,
 * and otherwise throws naming the first absent ID.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflTwoTextviewBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final MyImageView img;

    /**
     * Plain View field: bind assigns whatever findViewById returns under line without casting it.
     */
    @NonNull
    public final View line;

    @NonNull
    public final TextView text;

    @NonNull
    public final TextView text2;

    @NonNull
    public final TextView textright;

    private InflTwoTextviewBinding(@NonNull RelativeLayout rootView,
            @NonNull MyImageView img,
            @NonNull View line,
            @NonNull TextView text,
            @NonNull TextView text2,
            @NonNull TextView textright) {
        this.rootView = rootView;
        this.img = img;
        this.line = line;
        this.text = text;
        this.text2 = text2;
        this.textright = textright;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InflTwoTextviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InflTwoTextviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent provides layout parameters for the inflated root, while attaching waits for
        // addView, which requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.infl_two_textview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InflTwoTextviewBinding bind(@NonNull View rootView) {
        int id;
        // On any null lookup control leaves this block early, skipping the constructor, with id
        // holding the failed lookup's ID.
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

            id = R.id.text2;
            TextView text2 = (TextView) rootView.findViewById(id);
            if (text2 == null) {
                break missingId;
            }

            id = R.id.textright;
            TextView textright = (TextView) rootView.findViewById(id);
            if (textright == null) {
                break missingId;
            }

            // rootView is cast to RelativeLayout only here, after all five lookups succeed, so a
            // root of another type fails with ClassCastException rather than the missing-ID
            // message.
            return new InflTwoTextviewBinding((RelativeLayout) rootView, img, line, text, text2,
                    textright);
        }
        // Example: if text2 is missing, img, line and text pass, id is R.id.text2, and the message
        // names it in the package:id/text2 form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
