/*
 * Gives typed access to the children of one infl_side_menu_item view: an image, two text views and
 * two plain View dividers, under a RelativeLayout root. Callers inflate through either overload or
 * pass an existing tree to bind. bind checks the five IDs in the order img, indi, line, line2,
 * text and stops at the first missing one, so a binding only exists when all five are present.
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

public final class InflSideMenuItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final MyImageView img;

    @NonNull
    public final TextView indi;

    /**
     * line and line2 are typed as plain View, so bind accepts any widget class under those IDs
     * without a cast.
     */
    @NonNull
    public final View line;

    @NonNull
    public final View line2;

    @NonNull
    public final TextView text;

    private InflSideMenuItemBinding(@NonNull RelativeLayout rootView,
            @NonNull MyImageView img,
            @NonNull TextView indi,
            @NonNull View line,
            @NonNull View line2,
            @NonNull TextView text) {
        this.rootView = rootView;
        this.img = img;
        this.indi = indi;
        this.line = line;
        this.line2 = line2;
        this.text = text;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InflSideMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
        // The one-argument form inflates with no parent and never attaches, leaving the caller to
        // add getRoot() to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InflSideMenuItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.infl_side_menu_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InflSideMenuItemBinding bind(@NonNull View rootView) {
        int id;
        // The label lets each failed lookup jump past the constructor call to the shared throw,
        // with id still set to that lookup's ID.
        missingId: {
            id = R.id.img;
            MyImageView img = (MyImageView) rootView.findViewById(id);
            if (img == null) {
                break missingId;
            }

            id = R.id.indi;
            TextView indi = (TextView) rootView.findViewById(id);
            if (indi == null) {
                break missingId;
            }

            id = R.id.line;
            View line = rootView.findViewById(id);
            if (line == null) {
                break missingId;
            }

            id = R.id.line2;
            View line2 = rootView.findViewById(id);
            if (line2 == null) {
                break missingId;
            }

            id = R.id.text;
            TextView text = (TextView) rootView.findViewById(id);
            if (text == null) {
                break missingId;
            }

            return new InflSideMenuItemBinding((RelativeLayout) rootView, img, indi, line, line2,
                    text);
        }
        // getResourceName turns the numeric ID back into its package:type/entry name so the
        // message names the view, for example the entry indi when that text view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
