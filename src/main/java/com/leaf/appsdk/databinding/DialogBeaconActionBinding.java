/*
 * Binds the dialog_beacon_action layout, whose root is a ScrollView, to typed fields. inflate
 * builds the hierarchy and passes it to bind, which looks up the single child listLL and throws a
 * NullPointerException naming its id if it is absent.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class DialogBeaconActionBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout listLL;

  @NonNull
  public final ScrollView sv;

  private DialogBeaconActionBinding(@NonNull ScrollView rootView, @NonNull LinearLayout listLL,
      @NonNull ScrollView sv) {
    this.rootView = rootView;
    this.listLL = listLL;
    this.sv = sv;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBeaconActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBeaconActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_beacon_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBeaconActionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Only listLL is looked up. If it is missing, the break leaves its id for the message after
    // the block.
    missingId: {
      id = R.id.listLL;
      LinearLayout listLL = rootView.findViewById(id);
      if (listLL == null) {
        break missingId;
      }

      // sv and rootView end up as the same ScrollView object, so either field reaches the root. A
      // root of another type throws ClassCastException here.
      ScrollView sv = (ScrollView) rootView;

      return new DialogBeaconActionBinding((ScrollView) rootView, listLL, sv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
