/*
 * Binds the layout_nfc_single_patrol_job layout: the inflate overloads create the tree and pass it
 * to bind, which resolves six child views by id into public final fields and stores the root
 * itself twice. A missing child aborts with a NullPointerException naming its id. Any instance
 * that is returned therefore has every field set, and nothing changes afterwards.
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

public final class LayoutNfcSinglePatrolJobBinding implements ViewBinding {
  /**
   * Backing field for getRoot; the same object as root, since both come from the one view passed
   * to bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final TextView offlineModeTV;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView taskDescTodayTV;

  @NonNull
  public final TextView todayTaskLabelTV;

  @NonNull
  public final LinearLayout todaysRoutesLL;

  /**
   * Arguments are positional and several share a type (three TextViews, two LinearLayouts), so an
   * argument list in the wrong order would still compile and wire the wrong views.
   */
  private LayoutNfcSinglePatrolJobBinding(@NonNull FrameLayout rootView,
      @NonNull MyScrollView SV, @NonNull LinearLayout mainContent,
      @NonNull TextView offlineModeTV, @NonNull FrameLayout root,
      @NonNull TextView taskDescTodayTV, @NonNull TextView todayTaskLabelTV,
      @NonNull LinearLayout todaysRoutesLL) {
    this.rootView = rootView;
    this.SV = SV;
    this.mainContent = mainContent;
    this.offlineModeTV = offlineModeTV;
    this.root = root;
    this.taskDescTodayTV = taskDescTodayTV;
    this.todayTaskLabelTV = todayTaskLabelTV;
    this.todaysRoutesLL = todaysRoutesLL;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNfcSinglePatrolJobBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNfcSinglePatrolJobBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is called with attachToRoot false so the layout root, not the parent, is returned
    // and bound. Attaching happens by hand below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_nfc_single_patrol_job, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNfcSinglePatrolJobBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Every lookup sets id first, so a break leaves the failing id in it. For example, a tree
    // without todayTaskLabelTV breaks after taskDescTodayTV is found, and todaysRoutesLL is never
    // looked up.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.offlineModeTV;
      TextView offlineModeTV = rootView.findViewById(id);
      if (offlineModeTV == null) {
        break missingId;
      }

      // The cast sits between lookups here. A root that is not a FrameLayout throws
      // ClassCastException after offlineModeTV is checked, before the last three views are looked
      // up.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.taskDescTodayTV;
      TextView taskDescTodayTV = rootView.findViewById(id);
      if (taskDescTodayTV == null) {
        break missingId;
      }

      id = R.id.todayTaskLabelTV;
      TextView todayTaskLabelTV = rootView.findViewById(id);
      if (todayTaskLabelTV == null) {
        break missingId;
      }

      id = R.id.todaysRoutesLL;
      LinearLayout todaysRoutesLL = rootView.findViewById(id);
      if (todaysRoutesLL == null) {
        break missingId;
      }

      return new LayoutNfcSinglePatrolJobBinding((FrameLayout) rootView, SV, mainContent,
          offlineModeTV, root, taskDescTodayTV, todayTaskLabelTV, todaysRoutesLL);
    }
    // Only reached by a break; the resource name fills the message, and the method never returns
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
