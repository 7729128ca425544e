/*
 * Binds the layout_personalinfo layout by resolving three child views and the FrameLayout root
 * into final fields. The inflate overloads create the tree and call bind, and bind throws a
 * NullPointerException naming the first missing id, so every returned binding is complete.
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

public final class LayoutPersonalinfoBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same object as root.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final LinearLayout formContent;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final FrameLayout root;

  private LayoutPersonalinfoBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull LinearLayout formContent, @NonNull LinearLayout mainContent,
      @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.SV = SV;
    this.formContent = formContent;
    this.mainContent = mainContent;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPersonalinfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPersonalinfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root; attachToParent true needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.layout_personalinfo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPersonalinfoBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // id is set before each lookup, so a break leaves the failing id in it. For example, a tree
    // that has SV but no formContent reports formContent, and mainContent is not checked.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.formContent;
      LinearLayout formContent = rootView.findViewById(id);
      if (formContent == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      // Reached after all three lookups succeed; a root that is not a FrameLayout throws
      // ClassCastException.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutPersonalinfoBinding((FrameLayout) rootView, SV, formContent, mainContent,
          root);
    }
    // Only a break leads here; the message carries the resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
