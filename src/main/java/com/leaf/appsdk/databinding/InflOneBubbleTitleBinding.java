/*
 * Binds the infl_one_bubble_title layout, caching its MyImageView img and TextView text beneath a
 * RelativeLayout root. Whether the caller inflates fresh or passes an already inflated view, bind
 * is where both children are located and checked.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflOneBubbleTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MyImageView img;

  @NonNull
  public final TextView text;

  private InflOneBubbleTitleBinding(@NonNull RelativeLayout rootView, @NonNull MyImageView img,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.img = img;
    this.text = text;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflOneBubbleTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater drops the root element's layout_ attributes, so the
    // caller sets layout parameters when it later adds getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflOneBubbleTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.infl_one_bubble_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflOneBubbleTitleBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the constructor while id still holds the failed ID. For
    // example, R.id.text is reported when img was found but text was not, and that ID's resource
    // name goes into the NullPointerException.
    missingId: {
      id = R.id.img;
      MyImageView img = (MyImageView) rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = (TextView) rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here.
      return new InflOneBubbleTitleBinding((RelativeLayout) rootView, img, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
