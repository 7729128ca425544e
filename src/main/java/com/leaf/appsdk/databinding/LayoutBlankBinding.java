/*
 * Wraps the LinearLayout at the root of R.layout.layout_blank. No child views are bound, so bind
 * only checks and casts the root, and getRoot returns it.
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

public final class LayoutBlankBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LayoutBlankBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBlankBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBlankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the result is the layout's own root; attachToParent then
    // requires a non-null parent.
    View view = inflater.inflate(R.layout.layout_blank, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static LayoutBlankBinding bind(@NonNull View rootView) {
    // No child lookup runs here to expose a null root, so it is rejected explicitly; a non-null
    // root that is not a LinearLayout throws ClassCastException on the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutBlankBinding((LinearLayout) rootView);
  }
}
