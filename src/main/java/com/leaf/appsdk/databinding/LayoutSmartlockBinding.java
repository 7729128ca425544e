/*
 * Binds the smart-lock layout. inflate builds the tree from R.layout.layout_smartlock and passes
 * its root to bind. bind looks up a scroll view and four LinearLayouts by id and stores them, with
 * the root, on a new binding. The first id that is not found stops the lookup and is reported in a
 * NullPointerException, so a returned binding has no null fields.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutSmartlockBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final LinearLayout farContent;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final LinearLayout nearContent;

  @NonNull
  public final LinearLayout qrContent;

  /**
   * Holds the same object as rootView, since bind passes the cast root view for both.
   */
  @NonNull
  public final FrameLayout root;

  private LayoutSmartlockBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull LinearLayout farContent, @NonNull LinearLayout mainContent,
      @NonNull LinearLayout nearContent, @NonNull LinearLayout qrContent,
      @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.SV = SV;
    this.farContent = farContent;
    this.mainContent = mainContent;
    this.nearContent = nearContent;
    this.qrContent = qrContent;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSmartlockBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach, so the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSmartlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView below does the attaching instead of the inflater, so the layout's own root is what
    // gets returned and bound.
    View root = inflater.inflate(R.layout.layout_smartlock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSmartlockBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // On the first null lookup the block breaks with id still set to that view, and the rest are
    // skipped. Example: a tree that lacks both nearContent and qrContent is reported as missing
    // nearContent only.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.farContent;
      LinearLayout farContent = rootView.findViewById(id);
      if (farContent == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.nearContent;
      LinearLayout nearContent = rootView.findViewById(id);
      if (nearContent == null) {
        break missingId;
      }

      id = R.id.qrContent;
      LinearLayout qrContent = rootView.findViewById(id);
      if (qrContent == null) {
        break missingId;
      }

      // This line is reached only after all five lookups succeed, so a root that is not a
      // FrameLayout throws ClassCastException only when no view is missing.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutSmartlockBinding((FrameLayout) rootView, SV, farContent, mainContent,
          nearContent, qrContent, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
