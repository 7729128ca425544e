/*
 * Binds R.layout.layout_list_topgraybox under a FrameLayout root; inflate builds the tree and then
 * calls bind. bind finds the MyScrollView SV, the graybox TextView and the mainContent
 * LinearLayout. A binding exists only when all three are found; otherwise a NullPointerException
 * names the missing id.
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
import com.leaf.common.view.MyScrollView;

public final class LayoutListTopgrayboxBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final TextView graybox;

  @NonNull
  public final LinearLayout mainContent;

  /**
   * Same FrameLayout as rootView, passed twice from one cast in bind.
   */
  @NonNull
  public final FrameLayout root;

  private LayoutListTopgrayboxBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull TextView graybox, @NonNull LinearLayout mainContent, @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.SV = SV;
    this.graybox = graybox;
    this.mainContent = mainContent;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListTopgrayboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutListTopgrayboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the parent for layout parameters only, and the later addView makes attaching explicit.
    // It needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_list_topgraybox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListTopgrayboxBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups go SV, graybox, mainContent. If SV and graybox are both missing, only SV's name
    // appears in the exception.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.graybox;
      TextView graybox = rootView.findViewById(id);
      if (graybox == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      FrameLayout root = (FrameLayout) rootView;

      return new LayoutListTopgrayboxBinding((FrameLayout) rootView, SV, graybox, mainContent,
          root);
    }
    // Reached only by a break, when id holds the view that was null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
