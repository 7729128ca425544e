/*
 * Binds the small test layout R.layout.layout_exe_notify_test: its scroll view, two buttons and a
 * content container. inflate builds the tree and passes the root to bind, which checks each id in
 * order and throws, naming the first one missing.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutExeNotifyTestBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final Button btn1;

  @NonNull
  public final Button btn2;

  @NonNull
  public final LinearLayout mainContent;

  /**
   * The same object as the private rootView, taken from the view given to bind rather than looked
   * up by id.
   */
  @NonNull
  public final FrameLayout root;

  private LayoutExeNotifyTestBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull Button btn1, @NonNull Button btn2, @NonNull LinearLayout mainContent,
      @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.SV = SV;
    this.btn1 = btn1;
    this.btn2 = btn2;
    this.mainContent = mainContent;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutExeNotifyTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutExeNotifyTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only guides LayoutParams creation; attaching happens separately, and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_exe_notify_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutExeNotifyTestBinding bind(@NonNull View rootView) {
    // Leaves the labeled block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.SV;
      MyScrollView SV = (MyScrollView) rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.btn1;
      Button btn1 = (Button) rootView.findViewById(id);
      if (btn1 == null) {
        break missingId;
      }

      id = R.id.btn2;
      Button btn2 = (Button) rootView.findViewById(id);
      if (btn2 == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = (LinearLayout) rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      // Taken by casting rootView, so no null check applies; a non-FrameLayout root throws
      // ClassCastException here.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutExeNotifyTestBinding((FrameLayout) rootView, SV, btn1, btn2, mainContent,
          root);
    }
    // For example, a layout lacking btn2 leaves id at R.id.btn2, and the message ends with its
    // resource name, such as package:id/btn2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
