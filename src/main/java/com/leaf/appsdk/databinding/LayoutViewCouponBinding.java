/*
 * Binds the view-coupon layout. inflate builds the tree from R.layout.layout_view_coupon and
 * passes its root to bind. bind needs only the scroll view with id SV and a FrameLayout root.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutViewCouponBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  /**
   * Holds the same object as rootView.
   */
  @NonNull
  public final FrameLayout root;

  private LayoutViewCouponBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.SV = SV;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutViewCouponBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach, so the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutViewCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so the returned view is the layout's own root. A true
    // attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.layout_view_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutViewCouponBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // There is a single lookup, so id always holds R.id.SV when the block breaks, and the
    // exception can only name SV.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after SV has been found.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutViewCouponBinding((FrameLayout) rootView, SV, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
