/*
 * Binds the infl_one_cart_attr_item layout, a RelativeLayout holding the two TextViews attrNameTV
 * and attrSubtotalTV. Inflation and binding meet in bind, which checks that both children exist
 * before constructing the holder.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflOneCartAttrItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView attrNameTV;

  @NonNull
  public final TextView attrSubtotalTV;

  private InflOneCartAttrItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView attrNameTV, @NonNull TextView attrSubtotalTV) {
    this.rootView = rootView;
    this.attrNameTV = attrNameTV;
    this.attrSubtotalTV = attrSubtotalTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflOneCartAttrItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the returned root is detached and takes
    // no layout parameters from the XML root element.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflOneCartAttrItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.infl_one_cart_attr_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflOneCartAttrItemBinding bind(@NonNull View rootView) {
    int id;
    // attrNameTV is checked before attrSubtotalTV. On a failed lookup id retains that view's ID,
    // and its resource name goes into the exception message; if only attrSubtotalTV is missing,
    // the message carries the package-qualified name of attrSubtotalTV.
    missingId: {
      id = R.id.attrNameTV;
      TextView attrNameTV = (TextView) rootView.findViewById(id);
      if (attrNameTV == null) {
        break missingId;
      }

      id = R.id.attrSubtotalTV;
      TextView attrSubtotalTV = (TextView) rootView.findViewById(id);
      if (attrSubtotalTV == null) {
        break missingId;
      }

      return new InflOneCartAttrItemBinding((RelativeLayout) rootView, attrNameTV, attrSubtotalTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
