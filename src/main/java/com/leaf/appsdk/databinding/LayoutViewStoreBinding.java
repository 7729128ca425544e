/*
 * Binds the store layout, whose only looked-up child is a product list view under a FrameLayout
 * root. inflate creates the tree and calls bind, which throws a NullPointerException naming the
 * list's id if that view is absent.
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
import com.leaf.common.view.MyListView;

public final class LayoutViewStoreBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyListView productsLV;

  @NonNull
  public final FrameLayout root;

  private LayoutViewStoreBinding(@NonNull FrameLayout rootView, @NonNull MyListView productsLV,
      @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.productsLV = productsLV;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutViewStoreBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element's layout attributes are not applied by the inflater.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutViewStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_view_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutViewStoreBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.productsLV;
      MyListView productsLV = rootView.findViewById(id);
      if (productsLV == null) {
        break missingId;
      }

      // Same object as rootView; both the root field and getRoot return it.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutViewStoreBinding((FrameLayout) rootView, productsLV, root);
    }
    // The only break is for productsLV, so here id is always R.id.productsLV.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
