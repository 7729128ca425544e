/*
 * Wraps the view tree of the infl_select_day_time layout so callers get typed references to its
 * two spinners, three text views and the root LinearLayout. Either inflate overload creates the
 * tree and hands it to bind, or a caller passes an already inflated tree straight to bind. bind
 * looks up each required child by ID, then either builds the holder or throws with the name of the
 * first ID it could not find. The holder keeps only final references, so it stays tied to the
 * views present when it was bound.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflSelectDayTimeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView daylabelTV;

    @NonNull
    public final Spinner dayspinner;

    /**
     * ll is not looked up by ID: bind fills it with the root view itself, so ll and getRoot()
     * return the same LinearLayout.
     */
    @NonNull
    public final LinearLayout ll;

    @NonNull
    public final TextView orderReadyTV;

    @NonNull
    public final TextView skiptv;

    @NonNull
    public final Spinner timespinner;

    private InflSelectDayTimeBinding(@NonNull LinearLayout rootView,
            @NonNull TextView daylabelTV,
            @NonNull Spinner dayspinner,
            @NonNull LinearLayout ll,
            @NonNull TextView orderReadyTV,
            @NonNull TextView skiptv,
            @NonNull Spinner timespinner) {
        this.rootView = rootView;
        this.daylabelTV = daylabelTV;
        this.dayspinner = dayspinner;
        this.ll = ll;
        this.orderReadyTV = orderReadyTV;
        this.skiptv = skiptv;
        this.timespinner = timespinner;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InflSelectDayTimeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InflSelectDayTimeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while attaching false lets the inflater give the root layout parameters
        // from the parent without adding it; the addView below does the attaching, and it needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.infl_select_day_time, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InflSelectDayTimeBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the ID of the lookup in progress, so breaking out of this block leaves
        // it naming the view that was absent.
        missingId: {
            id = R.id.daylabelTV;
            TextView daylabelTV = (TextView) rootView.findViewById(id);
            if (daylabelTV == null) {
                break missingId;
            }

            id = R.id.dayspinner;
            Spinner dayspinner = (Spinner) rootView.findViewById(id);
            if (dayspinner == null) {
                break missingId;
            }

            // This cast runs only after daylabelTV and dayspinner are found, so a root that is not
            // a LinearLayout fails here with ClassCastException rather than with the missing-ID
            // message.
            LinearLayout ll = (LinearLayout) rootView;

            id = R.id.orderReadyTV;
            TextView orderReadyTV = (TextView) rootView.findViewById(id);
            if (orderReadyTV == null) {
                break missingId;
            }

            id = R.id.skiptv;
            TextView skiptv = (TextView) rootView.findViewById(id);
            if (skiptv == null) {
                break missingId;
            }

            id = R.id.timespinner;
            Spinner timespinner = (Spinner) rootView.findViewById(id);
            if (timespinner == null) {
                break missingId;
            }

            return new InflSelectDayTimeBinding((LinearLayout) rootView, daylabelTV, dayspinner, ll,
                    orderReadyTV, skiptv, timespinner);
        }
        // Example: if orderReadyTV is absent, id is R.id.orderReadyTV here and the message ends
        // with its resource name, of the form package:id/orderReadyTV.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
