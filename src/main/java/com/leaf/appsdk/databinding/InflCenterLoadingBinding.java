/*
 * Wraps the infl_center_loading layout, whose root view is itself the ProgressBar. Because of
 * that, bind does no child lookup, and getRoot and the progressbar field both return the same
 * object.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflCenterLoadingBinding implements ViewBinding {
  @NonNull
  private final ProgressBar rootView;

  @NonNull
  public final ProgressBar progressbar;

  private InflCenterLoadingBinding(@NonNull ProgressBar rootView,
      @NonNull ProgressBar progressbar) {
    this.rootView = rootView;
    this.progressbar = progressbar;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static InflCenterLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflCenterLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching is done separately, so a non-null parent
    // is required when attachToParent is true.
    View root = inflater.inflate(R.layout.infl_center_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflCenterLoadingBinding bind(@NonNull View rootView) {
    // With no lookups there is no other early failure, so null is rejected explicitly. The
    // exception message is just the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view passed in is not a ProgressBar.
    ProgressBar progressbar = (ProgressBar) rootView;

    return new InflCenterLoadingBinding((ProgressBar) rootView, progressbar);
  }
}
