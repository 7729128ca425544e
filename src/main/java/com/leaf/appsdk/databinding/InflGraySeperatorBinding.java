/*
 * Wraps the infl_gray_seperator layout, whose LinearLayout root is the only view the binding
 * exposes. The layout has no child IDs to look up. inflate creates the root and hands it to bind,
 * which rejects a null view and casts the root.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflGraySeperatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only the root is stored, so getRoot() is the only way to reach the layout's views.
   */
  private InflGraySeperatorBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflGraySeperatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflGraySeperatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies the root's layout params, and the inflater never attaches the root itself.
    View root = inflater.inflate(R.layout.infl_gray_seperator, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflGraySeperatorBinding bind(@NonNull View rootView) {
    // This explicit check stands in for the lookups other bindings use, which would otherwise fail
    // on a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any class other than LinearLayout throws ClassCastException here.
    return new InflGraySeperatorBinding((LinearLayout) rootView);
  }
}
