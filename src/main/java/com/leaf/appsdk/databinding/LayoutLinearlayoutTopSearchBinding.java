/*
 * Binds R.layout.layout_linearlayout_top_search under a FrameLayout root. bind finds
 * location_status_tv and mainContent, then wraps the view at searchRL in an
 * InflSearchboxDarkBinding. inflate only creates the tree and defers to bind, which throws with
 * the resource name of the first missing id.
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

public final class LayoutLinearlayoutTopSearchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Looked up under R.id.location_status_tv, whose name differs from this field's.
   */
  @NonNull
  public final TextView locationStatusTv;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final FrameLayout root;

  /**
   * A nested InflSearchboxDarkBinding built from the view at R.id.searchRL, not that view itself.
   */
  @NonNull
  public final InflSearchboxDarkBinding searchRL;

  private LayoutLinearlayoutTopSearchBinding(@NonNull FrameLayout rootView,
      @NonNull TextView locationStatusTv, @NonNull LinearLayout mainContent,
      @NonNull FrameLayout root, @NonNull InflSearchboxDarkBinding searchRL) {
    this.rootView = rootView;
    this.locationStatusTv = locationStatusTv;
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
  public static LayoutLinearlayoutTopSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLinearlayoutTopSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here so the returned view is the layout root even when a parent is
    // given. Passing true for attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.layout_linearlayout_top_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLinearlayoutTopSearchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.location_status_tv;
      TextView locationStatusTv = rootView.findViewById(id);
      if (locationStatusTv == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      // A cast between lookups that sets no id, so a ClassCastException here does not go through
      // the missing-id path.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.searchRL;
      // Checked for null only as a plain View. Typing is left to InflSearchboxDarkBinding.bind,
      // whose own failures propagate out of this method.
      View searchRL = rootView.findViewById(id);
      if (searchRL == null) {
        break missingId;
      }
      InflSearchboxDarkBinding binding_searchRL = InflSearchboxDarkBinding.bind(searchRL);

      return new LayoutLinearlayoutTopSearchBinding((FrameLayout) rootView, locationStatusTv,
          mainContent, root, binding_searchRL);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
