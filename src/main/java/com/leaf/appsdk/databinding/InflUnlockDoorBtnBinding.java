/*
 * Holds the views of the unlock-door button layout in final fields so callers reach the image and
 * the two text views without repeated lookups. Both inflate overloads lead to bind, which checks
 * every required view before it builds the instance. getRoot returns the outer RelativeLayout for
 * the caller to place.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflUnlockDoorBtnBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final ImageView img;

  public final TextView text;

  public final TextView text2;

  private InflUnlockDoorBtnBinding(RelativeLayout rootView, ImageView img, TextView text,
      TextView text2) {
    this.rootView = rootView;
    this.img = img;
    this.text = text;
    this.text2 = text2;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static InflUnlockDoorBtnBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static InflUnlockDoorBtnBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false still lets the root's layout params be resolved
    // against parent. Attaching is left to the flag below, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.infl_unlock_door_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static InflUnlockDoorBtnBinding bind(View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.img;
      ImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = rootView.findViewById(id);
      if (text2 == null) {
        break missingId;
      }

      return new InflUnlockDoorBtnBinding((RelativeLayout) rootView, img, text, text2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
