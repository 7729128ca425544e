/*
 * Binds the infl_text_thumbnail_view layout: a RelativeLayout root with sixteen required children,
 * namely eight text views, three MyImageView instances, a button, a checkbox, an inner
 * RelativeLayout and two plain Views. The inflate overloads produce the tree and pass it to bind,
 * which looks up all sixteen IDs in a fixed order and constructs the holder only when every one
 * resolves. Any gap ends binding with a NullPointerException naming the first absent ID, so a
 * layout that omits even one of these views cannot be bound by this class.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflTextThumbnailViewBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * borderbtm and leftMarker are held as plain View, so they can be any widget type in the
     * layout; the other fields are cast to the classes declared here.
     */
    @NonNull
    public final View borderbtm;

    @NonNull
    public final TextView boxleft;

    @NonNull
    public final TextView boxright;

    @NonNull
    public final Button btnright;

    @NonNull
    public final TextView centerrighttext;

    @NonNull
    public final TextView centertext;

    @NonNull
    public final CheckBox checkbox;

    @NonNull
    public final TextView date;

    @NonNull
    public final MyImageView img;

    @NonNull
    public final MyImageView imgTopLeftCorner;

    @NonNull
    public final MyImageView imgright;

    @NonNull
    public final View leftMarker;

    @NonNull
    public final TextView text;

    @NonNull
    public final TextView text2;

    @NonNull
    public final TextView text3;

    /**
     * theRL is found by ID under the root, so it is a separate reference from rootView unless the
     * root itself carries that ID, since findViewById also matches the view it is called on.
     */
    @NonNull
    public final RelativeLayout theRL;

    /**
     * The constructor is private, so the only way to get an instance is through bind, which has
     * already checked every argument for null.
     */
    private InflTextThumbnailViewBinding(@NonNull RelativeLayout rootView,
            @NonNull View borderbtm,
            @NonNull TextView boxleft,
            @NonNull TextView boxright,
            @NonNull Button btnright,
            @NonNull TextView centerrighttext,
            @NonNull TextView centertext,
            @NonNull CheckBox checkbox,
            @NonNull TextView date,
            @NonNull MyImageView img,
            @NonNull MyImageView imgTopLeftCorner,
            @NonNull MyImageView imgright,
            @NonNull View leftMarker,
            @NonNull TextView text,
            @NonNull TextView text2,
            @NonNull TextView text3,
            @NonNull RelativeLayout theRL) {
        this.rootView = rootView;
        this.borderbtm = borderbtm;
        this.boxleft = boxleft;
        this.boxright = boxright;
        this.btnright = btnright;
        this.centerrighttext = centerrighttext;
        this.centertext = centertext;
        this.checkbox = checkbox;
        this.date = date;
        this.img = img;
        this.imgTopLeftCorner = imgTopLeftCorner;
        this.imgright = imgright;
        this.leftMarker = leftMarker;
        this.text = text;
        this.text2 = text2;
        this.text3 = text3;
        this.theRL = theRL;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InflTextThumbnailViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating detached: with a null parent the root gets no layout parameters
        // from a container, and the caller must add it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InflTextThumbnailViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching still gives the root layout parameters from
        // the parent; addView then attaches it, which throws if attachToParent is true and parent
        // is null.
        View root = inflater.inflate(R.layout.infl_text_thumbnail_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InflTextThumbnailViewBinding bind(@NonNull View rootView) {
        int id;
        // Sixteen lookups share one exit: each failed check breaks here with id already updated,
        // so the order below decides which ID is reported when several are absent.
        missingId: {
            id = R.id.borderbtm;
            View borderbtm = rootView.findViewById(id);
            if (borderbtm == null) {
                break missingId;
            }

            id = R.id.boxleft;
            TextView boxleft = (TextView) rootView.findViewById(id);
            if (boxleft == null) {
                break missingId;
            }

            id = R.id.boxright;
            TextView boxright = (TextView) rootView.findViewById(id);
            if (boxright == null) {
                break missingId;
            }

            id = R.id.btnright;
            // The result is cast before the null test; a null passes any cast, but a view of
            // another class under this ID throws ClassCastException instead of reaching the
            // missing-ID path.
            Button btnright = (Button) rootView.findViewById(id);
            if (btnright == null) {
                break missingId;
            }

            id = R.id.centerrighttext;
            TextView centerrighttext = (TextView) rootView.findViewById(id);
            if (centerrighttext == null) {
                break missingId;
            }

            id = R.id.centertext;
            TextView centertext = (TextView) rootView.findViewById(id);
            if (centertext == null) {
                break missingId;
            }

            id = R.id.checkbox;
            CheckBox checkbox = (CheckBox) rootView.findViewById(id);
            if (checkbox == null) {
                break missingId;
            }

            id = R.id.date;
            TextView date = (TextView) rootView.findViewById(id);
            if (date == null) {
                break missingId;
            }

            id = R.id.img;
            MyImageView img = (MyImageView) rootView.findViewById(id);
            if (img == null) {
                break missingId;
            }

            id = R.id.imgTopLeftCorner;
            MyImageView imgTopLeftCorner = (MyImageView) rootView.findViewById(id);
            if (imgTopLeftCorner == null) {
                break missingId;
            }

            id = R.id.imgright;
            MyImageView imgright = (MyImageView) rootView.findViewById(id);
            if (imgright == null) {
                break missingId;
            }

            id = R.id.leftMarker;
            View leftMarker = rootView.findViewById(id);
            if (leftMarker == null) {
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

            id = R.id.text3;
            TextView text3 = (TextView) rootView.findViewById(id);
            if (text3 == null) {
                break missingId;
            }

            id = R.id.theRL;
            RelativeLayout theRL = (RelativeLayout) rootView.findViewById(id);
            if (theRL == null) {
                break missingId;
            }

            // The root cast happens only after all sixteen lookups pass; a root that is not a
            // RelativeLayout throws ClassCastException here.
            return new InflTextThumbnailViewBinding((RelativeLayout) rootView, borderbtm, boxleft,
                    boxright, btnright, centerrighttext, centertext, checkbox, date, img,
                    imgTopLeftCorner, imgright, leftMarker, text, text2, text3, theRL);
        }
        // Example: if img and text3 are both absent, the img check runs first, so id is R.id.img
        // when control arrives here and only img is named in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
