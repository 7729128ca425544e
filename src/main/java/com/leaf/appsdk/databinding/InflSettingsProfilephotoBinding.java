/*
 * Binds the infl_settings_profilephoto layout, whose root RelativeLayout holds one required
 * MyImageView under the ID profilephoto_img. The inflate overloads build the tree and delegate to
 * bind, which resolves that single child or throws a NullPointerException carrying the missing
 * resource name.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflSettingsProfilephotoBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final MyImageView profilephotoImg;

    private InflSettingsProfilephotoBinding(@NonNull RelativeLayout rootView,
            @NonNull MyImageView profilephotoImg) {
        this.rootView = rootView;
        this.profilephotoImg = profilephotoImg;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InflSettingsProfilephotoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InflSettingsProfilephotoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflated root picks up layout parameters from it;
        // attaching happens separately, and attachToParent true with a null parent fails at
        // addView.
        View root = inflater.inflate(R.layout.infl_settings_profilephoto, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InflSettingsProfilephotoBinding bind(@NonNull View rootView) {
        int id;
        // With one child there is only one way out of this block, so reaching the throw always
        // means profilephoto_img was not found.
        missingId: {
            id = R.id.profilephoto_img;
            MyImageView profilephotoImg = (MyImageView) rootView.findViewById(id);
            if (profilephotoImg == null) {
                break missingId;
            }

            // The root cast runs only after the lookup succeeds; a tree rooted in another layout
            // type throws ClassCastException here.
            return new InflSettingsProfilephotoBinding((RelativeLayout) rootView, profilephotoImg);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
