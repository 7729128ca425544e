/*
 * Exposes the ten required children of infl_thumbnail_text_with_button under a LinearLayout root:
 * three buttons, the LinearLayout buttonLL, an image, two text views, an inner RelativeLayout and
 * two plain Views. Callers either inflate the layout or hand an existing tree to bind. bind
 * performs the lookups in a fixed order and either returns the holder or throws naming the first
 * missing ID. Fields are final, so each binding stays tied to the views found when it was built.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflThumbnailTextWithButtonBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * borderbtm and marginbtm are plain View fields, so their layout entries may be of any widget
     * class.
     */
    @NonNull
    public final View borderbtm;

    @NonNull
    public final Button btn1;

    @NonNull
    public final Button btn2;

    @NonNull
    public final Button btnright;

    /**
     * buttonLL is found under the root by ID, so it is a distinct reference from rootView even
     * though both are LinearLayout, unless the root carries that ID itself.
     */
    @NonNull
    public final LinearLayout buttonLL;

    @NonNull
    public final MyImageView img;

    @NonNull
    public final View marginbtm;

    @NonNull
    public final TextView text;

    @NonNull
    public final TextView text2;

    @NonNull
    public final RelativeLayout theRL;

    private InflThumbnailTextWithButtonBinding(@NonNull LinearLayout rootView,
            @NonNull View borderbtm,
            @NonNull Button btn1,
            @NonNull Button btn2,
            @NonNull Button btnright,
            @NonNull LinearLayout buttonLL,
            @NonNull MyImageView img,
            @NonNull View marginbtm,
            @NonNull TextView text,
            @NonNull TextView text2,
            @NonNull RelativeLayout theRL) {
        this.rootView = rootView;
        this.borderbtm = borderbtm;
        this.btn1 = btn1;
        this.btn2 = btn2;
        this.btnright = btnright;
        this.buttonLL = buttonLL;
        this.img = img;
        this.marginbtm = marginbtm;
        this.text = text;
        this.text2 = text2;
        this.theRL = theRL;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InflThumbnailTextWithButtonBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach: the root is built without container layout parameters and the
        // caller must add it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InflThumbnailTextWithButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Giving the inflater the parent while passing false keeps layout parameters from the
        // parent on the root but defers attaching to addView, which fails with
        // NullPointerException if attachToParent is true and parent is null.
        View root = inflater.inflate(R.layout.infl_thumbnail_text_with_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InflThumbnailTextWithButtonBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup so that any break leaves behind the ID of the view
        // that was not found.
        missingId: {
            id = R.id.borderbtm;
            View borderbtm = rootView.findViewById(id);
            if (borderbtm == null) {
                break missingId;
            }

            id = R.id.btn1;
            // A null result survives this cast, so the null check that follows still catches a
            // missing btn1; a widget of another class under btn1 throws ClassCastException
            // instead.
            Button btn1 = (Button) rootView.findViewById(id);
            if (btn1 == null) {
                break missingId;
            }

            id = R.id.btn2;
            Button btn2 = (Button) rootView.findViewById(id);
            if (btn2 == null) {
                break missingId;
            }

            id = R.id.btnright;
            Button btnright = (Button) rootView.findViewById(id);
            if (btnright == null) {
                break missingId;
            }

            id = R.id.buttonLL;
            LinearLayout buttonLL = (LinearLayout) rootView.findViewById(id);
            if (buttonLL == null) {
                break missingId;
            }

            id = R.id.img;
            MyImageView img = (MyImageView) rootView.findViewById(id);
            if (img == null) {
                break missingId;
            }

            id = R.id.marginbtm;
            View marginbtm = rootView.findViewById(id);
            if (marginbtm == null) {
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

            id = R.id.theRL;
            RelativeLayout theRL = (RelativeLayout) rootView.findViewById(id);
            if (theRL == null) {
                break missingId;
            }

            return new InflThumbnailTextWithButtonBinding((LinearLayout) rootView, borderbtm, btn1,
                    btn2, btnright, buttonLL, img, marginbtm, text, text2, theRL);
        }
        // Example: with btn1 present but btn2 absent, the break happens at the btn2 check, id
        // equals R.id.btn2, and the message ends with that ID's resource name, of the form
        // package:id/btn2.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
