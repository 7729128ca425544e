/*
 * Binds the sticker layout. inflate turns R.layout.layout_sticker into a view tree and passes its
 * root to bind. bind finds the scroll view, the progress bar and two LinearLayouts by id, and
 * stores them with the root on a new binding. A missing id stops bind with a NullPointerException
 * that names the resource of that view.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutStickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Holds the same FrameLayout as rootView.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout setLL;

  @NonNull
  public final LinearLayout stickerLL;

  private LayoutStickerBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout root, @NonNull LinearLayout setLL,
      @NonNull LinearLayout stickerLL) {
    this.rootView = rootView;
    this.SV = SV;
    this.progressBar = progressBar;
    this.root = root;
    this.setLL = setLL;
    this.stickerLL = stickerLL;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach, so the caller adds getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the layout's own root as the returned view. A true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.layout_sticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStickerBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // Lookup order decides which missing view is reported. Example: if both progressBar and setLL
    // are absent, only progressBar is named.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast sits between the lookups, so a root that is not a FrameLayout is caught only
      // after SV and progressBar are found.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.setLL;
      LinearLayout setLL = rootView.findViewById(id);
      if (setLL == null) {
        break missingId;
      }

      id = R.id.stickerLL;
      LinearLayout stickerLL = rootView.findViewById(id);
      if (stickerLL == null) {
        break missingId;
      }

      return new LayoutStickerBinding((FrameLayout) rootView, SV, progressBar, root, setLL,
          stickerLL);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
