/*
 * Binds the single TextView tv inside the infl_one_flexbox_filter_item layout, whose root is a
 * RelativeLayout; inflate creates the tree and bind locates and checks the child.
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

public final class InflOneFlexboxFilterItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tv;

  private InflOneFlexboxFilterItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView tv) {
    this.rootView = rootView;
    this.tv = tv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflOneFlexboxFilterItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflOneFlexboxFilterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.infl_one_flexbox_filter_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflOneFlexboxFilterItemBinding bind(@NonNull View rootView) {
    // With only one view to find, the check and the throw sit inline rather than in a labelled
    // block. A missing tv yields a NullPointerException carrying the resource name of R.id.tv.
    int id = R.id.tv;
    TextView tv = (TextView) rootView.findViewById(id);
    if (tv == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // ClassCastException results here if the root is not a RelativeLayout.
    return new InflOneFlexboxFilterItemBinding((RelativeLayout) rootView, tv);
  }
}
