/*
 * Binds the five required views of the layout_emergencycontact resource, plus its FrameLayout
 * root, to typed final fields. The two inflate methods inflate the layout, attach it to a parent
 * if asked, and pass the root to bind. bind looks up each id in a fixed order and either returns a
 * complete binding or throws a NullPointerException naming the first id it could not find.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutEmergencycontactBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final TextView bluebox;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final LinearLayout nofriendLL;

  @NonNull
  public final Button nofriendbtn;

  /**
   * Holds the same object as rootView, so root == getRoot().
   */
  @NonNull
  public final FrameLayout root;

  private LayoutEmergencycontactBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull TextView bluebox, @NonNull LinearLayout mainContent,
      @NonNull LinearLayout nofriendLL, @NonNull Button nofriendbtn, @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.SV = SV;
    this.bluebox = bluebox;
    this.mainContent = mainContent;
    this.nofriendLL = nofriendLL;
    this.nofriendbtn = nofriendbtn;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEmergencycontactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEmergencycontactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params even though attachment is false. Attaching separately
    // keeps the return value the layout root, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_emergencycontact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEmergencycontactBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first null. For example, if only nofriendbtn is
    // missing, the four earlier lookups succeed, id is left at R.id.nofriendbtn, and the message
    // names that id.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = (MyScrollView) rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.bluebox;
      TextView bluebox = (TextView) rootView.findViewById(id);
      if (bluebox == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = (LinearLayout) rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.nofriendLL;
      LinearLayout nofriendLL = (LinearLayout) rootView.findViewById(id);
      if (nofriendLL == null) {
        break missingId;
      }

      id = R.id.nofriendbtn;
      Button nofriendbtn = (Button) rootView.findViewById(id);
      if (nofriendbtn == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws a ClassCastException here, after all five lookups
      // have succeeded.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutEmergencycontactBinding((FrameLayout) rootView, SV, bluebox, mainContent,
          nofriendLL, nofriendbtn, root);
    }
    // id still holds the id of the failed lookup, and getResourceName turns it into a readable
    // package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
