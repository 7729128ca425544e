/*
 * Binds the dialog_lockuntil layout, whose root is a ScrollView, to typed fields for two Buttons
 * and a LinearLayout. inflate creates the view tree and hands it to bind. bind checks that each
 * required child exists and reports the first missing one by resource name.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class DialogLockuntilBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button indefinitebtn;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final Button selectdatebtn;

  /**
   * Not a child lookup: bind assigns the root itself here, so sv and getRoot() return the same
   * ScrollView object.
   */
  @NonNull
  public final ScrollView sv;

  private DialogLockuntilBinding(@NonNull ScrollView rootView, @NonNull Button indefinitebtn,
      @NonNull LinearLayout ll, @NonNull Button selectdatebtn, @NonNull ScrollView sv) {
    this.rootView = rootView;
    this.indefinitebtn = indefinitebtn;
    this.ll = ll;
    this.selectdatebtn = selectdatebtn;
    this.sv = sv;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLockuntilBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLockuntilBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent, if given, only shapes the layout parameters, and the
    // addView below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_lockuntil, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLockuntilBinding bind(@NonNull View rootView) {
    // id holds the view that was not found when the block is left early
    int id;
    // The three children are checked in the order indefinitebtn, ll, selectdatebtn; only the first
    // one missing is reported even when several are absent.
    missingId: {
      id = R.id.indefinitebtn;
      Button indefinitebtn = rootView.findViewById(id);
      if (indefinitebtn == null) {
        break missingId;
      }

      id = R.id.ll;
      LinearLayout ll = rootView.findViewById(id);
      if (ll == null) {
        break missingId;
      }

      id = R.id.selectdatebtn;
      Button selectdatebtn = rootView.findViewById(id);
      if (selectdatebtn == null) {
        break missingId;
      }

      // Cast instead of looked up, so a root that is not a ScrollView throws ClassCastException
      // here, after the three lookups have passed.
      ScrollView sv = (ScrollView) rootView;

      return new DialogLockuntilBinding((ScrollView) rootView, indefinitebtn, ll, selectdatebtn,
          sv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
