/*
 * Binds the fullscreen CCTV layout: inflate builds it from the resource, bind finds the single
 * required CctvView by id and wraps it with the RelativeLayout root, and a missing view ends in a
 * NullPointerException naming its id.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.cctv.view.CctvView;

public final class LayoutViewcctvFullscreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CctvView cctvView;

  private LayoutViewcctvFullscreenBinding(@NonNull RelativeLayout rootView,
      @NonNull CctvView cctvView) {
    this.rootView = rootView;
    this.cctvView = cctvView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutViewcctvFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true. Otherwise it is used only to build the
   * root's layout params, since the inflate call never attaches.
   */
  @NonNull
  public static LayoutViewcctvFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_viewcctv_fullscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutViewcctvFullscreenBinding bind(@NonNull View rootView) {
    // Leaves the labelled block with the id of the view that is missing.
    int id;
    missingId: {
      id = R.id.cctvView;
      CctvView cctvView = rootView.findViewById(id);
      if (cctvView == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a RelativeLayout. This binding keeps no
      // separate public root field, so getRoot is the only way to reach it.
      return new LayoutViewcctvFullscreenBinding((RelativeLayout) rootView, cctvView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
