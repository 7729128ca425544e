/*
 * Binds the layout_managementfee_list resource: inflate builds its view tree and bind finds two
 * tab labels, two content containers, a scroll view, a main container and the tab row by ID,
 * throwing when any one is absent. The resulting holder exposes these views as final fields. The
 * root FrameLayout is reachable both through getRoot and through the root field, which are the
 * same object.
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

public final class LayoutManagementfeeListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout historyContent;

  @NonNull
  public final TextView historytab;

  @NonNull
  public final MyScrollView innerSV;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final LinearLayout pendingContent;

  @NonNull
  public final TextView pendingtab;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout tabs;

  /**
   * Private, so only bind creates instances, and only once every lookup has returned a view.
   */
  private LayoutManagementfeeListBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout historyContent, @NonNull TextView historytab,
      @NonNull MyScrollView innerSV, @NonNull LinearLayout mainContent,
      @NonNull LinearLayout pendingContent, @NonNull TextView pendingtab,
      @NonNull FrameLayout root, @NonNull LinearLayout tabs) {
    this.rootView = rootView;
    this.historyContent = historyContent;
    this.historytab = historytab;
    this.innerSV = innerSV;
    this.mainContent = mainContent;
    this.pendingContent = pendingContent;
    this.pendingtab = pendingtab;
    this.root = root;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutManagementfeeListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent; the caller must attach getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutManagementfeeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the layout's own root is returned; the parent only shapes the root's layout
    // params.
    View root = inflater.inflate(R.layout.layout_managementfee_list, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // before bind checks anything.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutManagementfeeListBinding bind(@NonNull View rootView) {
    // Every view is required; the first one not found is reported by its resource name.
    int id;
    // id is set before each search, so a break reports the right view. For example, if pendingtab
    // is absent, the block exits after five successful lookups with id equal to R.id.pendingtab.
    missingId: {
      id = R.id.historyContent;
      LinearLayout historyContent = rootView.findViewById(id);
      if (historyContent == null) {
        break missingId;
      }

      id = R.id.historytab;
      TextView historytab = rootView.findViewById(id);
      if (historytab == null) {
        break missingId;
      }

      id = R.id.innerSV;
      MyScrollView innerSV = rootView.findViewById(id);
      if (innerSV == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.pendingContent;
      LinearLayout pendingContent = rootView.findViewById(id);
      if (pendingContent == null) {
        break missingId;
      }

      id = R.id.pendingtab;
      TextView pendingtab = rootView.findViewById(id);
      if (pendingtab == null) {
        break missingId;
      }

      // Casts the root rather than searching for it, so a root of another class throws
      // ClassCastException; id is not updated here.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.tabs;
      LinearLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      // Reached only when all 7 lookups found a view.
      return new LayoutManagementfeeListBinding((FrameLayout) rootView, historyContent, historytab,
          innerSV, mainContent, pendingContent, pendingtab, root, tabs);
    }
    // Reached only through a break; the message carries the full resource name of the first
    // missing ID, such as one ending in id/tabs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
