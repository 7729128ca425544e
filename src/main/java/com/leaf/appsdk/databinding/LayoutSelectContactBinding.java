/*
 * Holds typed references to the views of the layout_select_contact layout. The inflate overloads
 * build the tree and pass its root to bind, while bind alone serves a tree that already exists.
 * bind checks SV, exp, mainContent and searchRL in that order, wraps searchRL in an
 * InflSearchboxDarkBinding, and throws on the first one missing. The root view must be a
 * FrameLayout, since bind casts it.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutSelectContactBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final TextView exp;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final FrameLayout root;

  /**
   * Nested binding for the view with id searchRL; the views inside that sub-layout are reached
   * through this object.
   */
  @NonNull
  public final InflSearchboxDarkBinding searchRL;

  private LayoutSelectContactBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull TextView exp, @NonNull LinearLayout mainContent, @NonNull FrameLayout root,
      @NonNull InflSearchboxDarkBinding searchRL) {
    this.rootView = rootView;
    this.SV = SV;
    this.exp = exp;
    this.mainContent = mainContent;
    this.root = root;
    this.searchRL = searchRL;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSelectContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSelectContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With the one-argument overload the parent is null, so the root gets no layout params from a
    // parent and attaching is skipped.
    View root = inflater.inflate(R.layout.layout_select_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSelectContactBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.exp;
      TextView exp = rootView.findViewById(id);
      if (exp == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      // Casting before the searchRL lookup means a root of another type fails with
      // ClassCastException only after SV, exp and mainContent were found.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.searchRL;
      View searchRL = rootView.findViewById(id);
      if (searchRL == null) {
        break missingId;
      }
      InflSearchboxDarkBinding binding_searchRL = InflSearchboxDarkBinding.bind(searchRL);

      // The same cast root is passed twice, once as rootView for getRoot and once as the public
      // root field.
      return new LayoutSelectContactBinding((FrameLayout) rootView, SV, exp, mainContent, root,
          binding_searchRL);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
