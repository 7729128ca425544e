/*
 * Binds the include_appspecific_titlemenubtn layout, which exposes no child views, only its
 * LinearLayout root through getRoot(). inflate inflates the layout and passes its root to bind,
 * which needs no id lookups.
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

public final class IncludeAppspecificTitlemenubtnBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private IncludeAppspecificTitlemenubtnBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeAppspecificTitlemenubtnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeAppspecificTitlemenubtnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; addView on parent follows only when attachToParent is true, which then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.include_appspecific_titlemenubtn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeAppspecificTitlemenubtnBinding bind(@NonNull View rootView) {
    // With no children to look up, the only checks are this explicit null test and the cast below,
    // which throws ClassCastException for a root that is not a LinearLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new IncludeAppspecificTitlemenubtnBinding((LinearLayout) rootView);
  }
}
