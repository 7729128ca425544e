/*
 * Binds R.layout.layout_listview, a FrameLayout root holding a MyListView under R.id.listview.
 * inflate creates the tree, and bind checks that the list is present before building the binding;
 * otherwise it throws naming R.id.listview.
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

/**
 * 只有listview的布局
 */
public final class LayoutListviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyListView listview;

  /**
   * Same object as rootView; bind passes the one cast view for both.
   */
  @NonNull
  public final FrameLayout root;

  private LayoutListviewBinding(@NonNull FrameLayout rootView, @NonNull MyListView listview,
      @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.listview = listview;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not resolved against a container and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutListviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_listview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.listview;
      MyListView listview = rootView.findViewById(id);
      if (listview == null) {
        break missingId;
      }

      // Requires the inflated root to be a FrameLayout; otherwise a ClassCastException is thrown
      // instead of the missing-id error.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutListviewBinding((FrameLayout) rootView, listview, root);
    }
    // With a single lookup, id here can only be R.id.listview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
