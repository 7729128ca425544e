/*
 * Binds the layout_my_access_card resource: inflate builds the view tree and bind resolves a
 * scroll view and two LinearLayouts by ID under it. If any is absent, bind throws with that view's
 * resource name. The root FrameLayout is exposed through getRoot and, as the same object, through
 * the root field.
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

public final class LayoutMyAccessCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final LinearLayout lockLL;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final FrameLayout root;

  /**
   * Private and called only from bind, after the three lookups have all succeeded.
   */
  private LayoutMyAccessCardBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull LinearLayout lockLL, @NonNull LinearLayout mainContent,
      @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.SV = SV;
    this.lockLL = lockLL;
    this.mainContent = mainContent;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMyAccessCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMyAccessCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the layout's own root comes back; the parent, if given, only shapes its
    // layout params.
    View root = inflater.inflate(R.layout.layout_my_access_card, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMyAccessCardBinding bind(@NonNull View rootView) {
    // Every view is required; the first one not found is reported by its resource name.
    int id;
    // id is written before each search, so if lockLL is missing the block exits with id equal to
    // R.id.lockLL.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.lockLL;
      LinearLayout lockLL = rootView.findViewById(id);
      if (lockLL == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a FrameLayout throws
      // ClassCastException.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutMyAccessCardBinding((FrameLayout) rootView, SV, lockLL, mainContent, root);
    }
    // Reached only through a break; getResourceName gives the full package:type/entry name of the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
