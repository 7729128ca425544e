/*
 * Binds R.layout.layout_leafpoints under a FrameLayout root. After inflate creates the tree, bind
 * looks up the MyScrollView SV, the mainContent and historyLL LinearLayouts, and three TextViews:
 * getLeafPointsTV, historyLabelTV and leafPointsRemainingTV. The private constructor runs only
 * after all six lookups succeed, so a built binding has no null fields, and its references are
 * final.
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

public final class LayoutLeafpointsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final TextView getLeafPointsTV;

  @NonNull
  public final LinearLayout historyLL;

  @NonNull
  public final TextView historyLabelTV;

  @NonNull
  public final TextView leafPointsRemainingTV;

  @NonNull
  public final LinearLayout mainContent;

  /**
   * Same instance as rootView; getRoot() returns the private one.
   */
  @NonNull
  public final FrameLayout root;

  private LayoutLeafpointsBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull TextView getLeafPointsTV, @NonNull LinearLayout historyLL,
      @NonNull TextView historyLabelTV, @NonNull TextView leafPointsRemainingTV,
      @NonNull LinearLayout mainContent, @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.SV = SV;
    this.getLeafPointsTV = getLeafPointsTV;
    this.historyLL = historyLL;
    this.historyLabelTV = historyLabelTV;
    this.leafPointsRemainingTV = leafPointsRemainingTV;
    this.mainContent = mainContent;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLeafpointsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLeafpointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the inflater returns the layout's own root, not the
    // parent, which bind needs. If attaching is asked for, it follows via addView.
    View root = inflater.inflate(R.layout.layout_leafpoints, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLeafpointsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Six lookups run in field order, each preceded by setting id. The first null breaks out with
    // id pointing at it, so supplying one missing view can reveal the next.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.getLeafPointsTV;
      TextView getLeafPointsTV = rootView.findViewById(id);
      if (getLeafPointsTV == null) {
        break missingId;
      }

      id = R.id.historyLL;
      LinearLayout historyLL = rootView.findViewById(id);
      if (historyLL == null) {
        break missingId;
      }

      id = R.id.historyLabelTV;
      TextView historyLabelTV = rootView.findViewById(id);
      if (historyLabelTV == null) {
        break missingId;
      }

      id = R.id.leafPointsRemainingTV;
      TextView leafPointsRemainingTV = rootView.findViewById(id);
      if (leafPointsRemainingTV == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      // The root is the inflated view itself, so it is cast rather than found. A root that is not
      // a FrameLayout throws ClassCastException here, after all lookups have passed.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutLeafpointsBinding((FrameLayout) rootView, SV, getLeafPointsTV, historyLL,
          historyLabelTV, leafPointsRemainingTV, mainContent, root);
    }
    // getResourceName turns the numeric id into its resource name for the message. For example, a
    // missing historyLL gives a message ending with the name of R.id.historyLL.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
