/*
 * Binds infl_two_radio, a LinearLayout root holding two RadioButtons and a title TextView. The
 * inflate overloads create the tree and pass it to bind, which requires all three IDs and throws
 * on the first one absent.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflTwoRadioBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Filled from the resource ID radio_1; the field name drops the underscore, so layout edits
     * must keep the ID radio_1 for this lookup to succeed.
     */
    @NonNull
    public final RadioButton radio1;

    @NonNull
    public final RadioButton radio2;

    @NonNull
    public final TextView radioTitleTv;

    private InflTwoRadioBinding(@NonNull LinearLayout rootView,
            @NonNull RadioButton radio1,
            @NonNull RadioButton radio2,
            @NonNull TextView radioTitleTv) {
        this.rootView = rootView;
        this.radio1 = radio1;
        this.radio2 = radio2;
        this.radioTitleTv = radioTitleTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InflTwoRadioBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent or attachment; the caller places getRoot() into its container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InflTwoRadioBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only to give the root its layout parameters here; addView below
        // attaches it and needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.infl_two_radio, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InflTwoRadioBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run radio_1, radio_2, radioTitleTv; whichever fails first is the one reported,
        // even if later ones are also missing.
        missingId: {
            id = R.id.radio_1;
            RadioButton radio1 = (RadioButton) rootView.findViewById(id);
            if (radio1 == null) {
                break missingId;
            }

            id = R.id.radio_2;
            RadioButton radio2 = (RadioButton) rootView.findViewById(id);
            if (radio2 == null) {
                break missingId;
            }

            id = R.id.radioTitleTv;
            TextView radioTitleTv = (TextView) rootView.findViewById(id);
            if (radioTitleTv == null) {
                break missingId;
            }

            // The root cast comes last, after the three children are found; a root that is not a
            // LinearLayout throws ClassCastException here.
            return new InflTwoRadioBinding((LinearLayout) rootView, radio1, radio2, radioTitleTv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
