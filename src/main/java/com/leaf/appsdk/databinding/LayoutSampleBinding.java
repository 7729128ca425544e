/*
 * Gives typed access to a layout made of a scroll view, a content container and the root
 * FrameLayout. bind finds the two IDs under the root and casts the root itself. The first ID that
 * is missing ends binding with a NullPointerException that names it.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutSampleBinding implements ViewBinding {
  /**
   * getRoot returns this; it is the same instance as root.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final FrameLayout root;

  private LayoutSampleBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull LinearLayout mainContent, @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.SV = SV;
    this.mainContent = mainContent;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSampleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, since it is passed straight to addView.
   */
  @NonNull
  public static LayoutSampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_sample, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSampleBinding bind(@NonNull View rootView) {
    // The first view that cannot be found breaks out and is reported by its ID.
    int id;
    // SV is looked up before mainContent, so if both are missing, only SV is named.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = (MyScrollView) rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = (LinearLayout) rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      // The top view is cast to FrameLayout only after both lookups succeed; any other root type
      // throws ClassCastException here.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutSampleBinding((FrameLayout) rootView, SV, mainContent, root);
    }
    // The failing ID, still held in id, is turned into its full resource name, for example one
    // ending in id/mainContent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
