/*
 * Binds the season pass layout: a scroll view, a barcode image, an included instruction
 * sub-layout, a content container and a text view, all under a FrameLayout root. The inflate
 * overloads create the views and pass the root to bind. bind looks up each id in turn and stores
 * the results. The first id with no match ends in a NullPointerException carrying its resource
 * name.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutViewSeasonpassBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final ImageView barcodeimg;

  /**
   * Sub-binding over an included layout; its views are reached through that binding's own fields.
   */
  @NonNull
  public final InflHowtouseAppointmentBinding howitworks;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView tv;

  private LayoutViewSeasonpassBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull ImageView barcodeimg, @NonNull InflHowtouseAppointmentBinding howitworks,
      @NonNull LinearLayout mainContent, @NonNull FrameLayout root, @NonNull TextView tv) {
    this.rootView = rootView;
    this.SV = SV;
    this.barcodeimg = barcodeimg;
    this.howitworks = howitworks;
    this.mainContent = mainContent;
    this.root = root;
    this.tv = tv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutViewSeasonpassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutViewSeasonpassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always asked not to attach; when attaching is requested, the view is added
    // to parent below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.layout_view_seasonpass, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutViewSeasonpassBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.barcodeimg;
      ImageView barcodeimg = rootView.findViewById(id);
      if (barcodeimg == null) {
        break missingId;
      }

      id = R.id.howitworks;
      View howitworks = rootView.findViewById(id);
      if (howitworks == null) {
        break missingId;
      }
      // The sub-binding's bind checks the included layout's own children, so it may throw for an
      // id from that layout rather than from this one.
      InflHowtouseAppointmentBinding binding_howitworks = InflHowtouseAppointmentBinding.bind(howitworks);

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      // This cast runs before the tv lookup, so a root that is not a FrameLayout throws
      // ClassCastException even when tv is also missing.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.tv;
      TextView tv = rootView.findViewById(id);
      if (tv == null) {
        break missingId;
      }

      return new LayoutViewSeasonpassBinding((FrameLayout) rootView, SV, barcodeimg, binding_howitworks, mainContent, root, tv);
    }
    // Reached only through a break; id then holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
