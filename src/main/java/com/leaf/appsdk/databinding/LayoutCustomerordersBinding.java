/*
 * Gives typed, final references to the views of layout_customerorders: SV, mainContent and the top
 * FrameLayout. The inflate methods create the tree and pass it to bind. bind checks the two ids in
 * order and throws with the name of the first one that is missing.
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

public final class LayoutCustomerordersBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final LinearLayout mainContent;

  /**
   * Same object as rootView, offered as a public field next to getRoot.
   */
  @NonNull
  public final FrameLayout root;

  private LayoutCustomerordersBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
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
  public static LayoutCustomerordersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCustomerordersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated top view itself, because attaching is false; it is added to parent only
    // when attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.layout_customerorders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCustomerordersBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      // No lookup is done for root: the view given to bind is the root, and it must be a
      // FrameLayout or this cast throws ClassCastException.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutCustomerordersBinding((FrameLayout) rootView, SV, mainContent, root);
    }
    // Reached only when SV or mainContent was absent; id tells which one, since the lookups stop
    // at the first gap.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
