/*
 * Gives typed access to a layout with two SquareImageView children and the root FrameLayout.
 * Callers inflate it through an inflate overload or bind an existing tree. bind finds both images
 * by ID and stops with a NullPointerException naming the first one absent; otherwise it stores
 * them with the root in final fields.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.SquareImageView;
import com.leaf.appsdk.R;

public final class LayoutScratchBinding implements ViewBinding {
  /**
   * getRoot returns this field; it is the same object as root.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SquareImageView after;

  @NonNull
  public final SquareImageView before;

  @NonNull
  public final FrameLayout root;

  private LayoutScratchBinding(@NonNull FrameLayout rootView, @NonNull SquareImageView after,
      @NonNull SquareImageView before, @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.after = after;
    this.before = before;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutScratchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false and attaches by hand, so parent must be non-null whenever
   * attachToParent is true.
   */
  @NonNull
  public static LayoutScratchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_scratch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutScratchBinding bind(@NonNull View rootView) {
    // The first view that cannot be found breaks out and is reported by its ID.
    int id;
    // after is looked up before before, so if both are absent the exception names after; id holds
    // whichever lookup failed.
    missingId: {
      id = R.id.after;
      SquareImageView after = (SquareImageView) rootView.findViewById(id);
      if (after == null) {
        break missingId;
      }

      id = R.id.before;
      SquareImageView before = (SquareImageView) rootView.findViewById(id);
      if (before == null) {
        break missingId;
      }

      // Taken from the top view, not by ID; a root that is not a FrameLayout throws
      // ClassCastException after both lookups succeed.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutScratchBinding((FrameLayout) rootView, after, before, root);
    }
    // Converts the failing ID to its name of the form package:id/entry, such as one ending in
    // id/before.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
