/*
 * Binds nine required children of the infl_one_cart_item layout under a RelativeLayout root, among
 * them two LinearLayouts, two MyImageViews, four TextViews and a plain View. Both inflate
 * overloads lead into bind, which finds each child by ID in a fixed order. Only once all nine are
 * present does it build an instance whose final fields stay tied to that one view tree.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflOneCartItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout attrLL;

  /**
   * Typed as plain View, so any widget class in the layout is accepted for this ID and no cast can
   * fail.
   */
  @NonNull
  public final View borderbtm;

  @NonNull
  public final MyImageView deleteimg;

  @NonNull
  public final TextView descTV;

  @NonNull
  public final MyImageView img;

  @NonNull
  public final LinearLayout itemll;

  @NonNull
  public final TextView nameTV;

  @NonNull
  public final TextView qtyTV;

  @NonNull
  public final TextView subtotalTV;

  private InflOneCartItemBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout attrLL,
      @NonNull View borderbtm, @NonNull MyImageView deleteimg, @NonNull TextView descTV,
      @NonNull MyImageView img, @NonNull LinearLayout itemll, @NonNull TextView nameTV,
      @NonNull TextView qtyTV, @NonNull TextView subtotalTV) {
    this.rootView = rootView;
    this.attrLL = attrLL;
    this.borderbtm = borderbtm;
    this.deleteimg = deleteimg;
    this.descTV = descTV;
    this.img = img;
    this.itemll = itemll;
    this.nameTV = nameTV;
    this.qtyTV = qtyTV;
    this.subtotalTV = subtotalTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflOneCartItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflOneCartItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument to the inflater is always false, because with true the inflater would
    // return the parent instead of the new root. Attaching, if requested, is done by addView, so
    // bind receives the inflated root either way.
    View root = inflater.inflate(R.layout.infl_one_cart_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflOneCartItemBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each of the nine lookups, so at a break it is the ID that returned
    // null. With both descTV and subtotalTV absent, the error names descTV, because descTV is
    // checked fourth and subtotalTV ninth.
    missingId: {
      id = R.id.attrLL;
      LinearLayout attrLL = (LinearLayout) rootView.findViewById(id);
      if (attrLL == null) {
        break missingId;
      }

      id = R.id.borderbtm;
      // No cast is needed here because findViewById already returns View.
      View borderbtm = rootView.findViewById(id);
      if (borderbtm == null) {
        break missingId;
      }

      id = R.id.deleteimg;
      MyImageView deleteimg = (MyImageView) rootView.findViewById(id);
      if (deleteimg == null) {
        break missingId;
      }

      id = R.id.descTV;
      TextView descTV = (TextView) rootView.findViewById(id);
      if (descTV == null) {
        break missingId;
      }

      id = R.id.img;
      MyImageView img = (MyImageView) rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.itemll;
      LinearLayout itemll = (LinearLayout) rootView.findViewById(id);
      if (itemll == null) {
        break missingId;
      }

      id = R.id.nameTV;
      TextView nameTV = (TextView) rootView.findViewById(id);
      if (nameTV == null) {
        break missingId;
      }

      id = R.id.qtyTV;
      TextView qtyTV = (TextView) rootView.findViewById(id);
      if (qtyTV == null) {
        break missingId;
      }

      id = R.id.subtotalTV;
      TextView subtotalTV = (TextView) rootView.findViewById(id);
      if (subtotalTV == null) {
        break missingId;
      }

      // Casting the root to RelativeLayout throws ClassCastException for any other root type,
      // after all child lookups have already succeeded.
      return new InflOneCartItemBinding((RelativeLayout) rootView, attrLL, borderbtm, deleteimg,
          descTV, img, itemll, nameTV, qtyTV, subtotalTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
