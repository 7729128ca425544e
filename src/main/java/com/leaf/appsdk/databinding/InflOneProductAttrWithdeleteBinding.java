/*
 * Binds the four child views of a row layout to typed fields: a name text view, a price text view
 * and two image views. Either inflate overload builds the view tree from the layout resource and
 * passes its root to bind. bind looks up each child by ID in a fixed order and stops at the first
 * one it cannot find. The private constructor sets the root and the four children into final
 * fields once, so a binding always refers to the same views.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflOneProductAttrWithdeleteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MyImageView addimg;

  @NonNull
  public final TextView attrnametv;

  @NonNull
  public final TextView attrpricetv;

  @NonNull
  public final MyImageView deleteimg;

  /**
   * Private, so bind is the only way to get an instance, and only after all four lookups have
   * returned non-null views.
   */
  private InflOneProductAttrWithdeleteBinding(@NonNull LinearLayout rootView,
      @NonNull MyImageView addimg, @NonNull TextView attrnametv, @NonNull TextView attrpricetv,
      @NonNull MyImageView deleteimg) {
    this.rootView = rootView;
    this.addimg = addimg;
    this.attrnametv = attrnametv;
    this.attrpricetv = attrpricetv;
    this.deleteimg = deleteimg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflOneProductAttrWithdeleteBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the layout's root gets no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflOneProductAttrWithdeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from the parent without
    // attaching, and addView below does the attaching. When attachToParent is true, parent must be
    // non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.infl_one_product_attr_withdelete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflOneProductAttrWithdeleteBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.addimg;
      MyImageView addimg = (MyImageView) rootView.findViewById(id);
      if (addimg == null) {
        break missingId;
      }

      id = R.id.attrnametv;
      TextView attrnametv = (TextView) rootView.findViewById(id);
      if (attrnametv == null) {
        break missingId;
      }

      id = R.id.attrpricetv;
      TextView attrpricetv = (TextView) rootView.findViewById(id);
      if (attrpricetv == null) {
        break missingId;
      }

      id = R.id.deleteimg;
      MyImageView deleteimg = (MyImageView) rootView.findViewById(id);
      if (deleteimg == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout. Otherwise this cast throws ClassCastException, not
      // the NullPointerException used for missing children.
      return new InflOneProductAttrWithdeleteBinding((LinearLayout) rootView, addimg, attrnametv,
          attrpricetv, deleteimg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
