/*
 * Binds the two required children of the infl_one_attached_photo layout, a MyImageView with ID img
 * and a TextView with ID x, under a RelativeLayout root. Both inflate overloads funnel into bind,
 * which performs the lookups once and stores the results in final fields.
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

public final class InflOneAttachedPhotoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MyImageView img;

  @NonNull
  public final TextView x;

  private InflOneAttachedPhotoBinding(@NonNull RelativeLayout rootView, @NonNull MyImageView img,
      @NonNull TextView x) {
    this.rootView = rootView;
    this.img = img;
    this.x = x;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflOneAttachedPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflOneAttachedPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets the parent supply layout parameters while addView below
    // does the actual attaching. A true attachToParent with a null parent fails there with
    // NullPointerException.
    View root = inflater.inflate(R.layout.infl_one_attached_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflOneAttachedPhotoBinding bind(@NonNull View rootView) {
    int id;
    // img is checked first, then x, and id tracks whichever lookup failed, so if both are missing
    // the thrown message names img.
    missingId: {
      id = R.id.img;
      MyImageView img = (MyImageView) rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.x;
      TextView x = (TextView) rootView.findViewById(id);
      if (x == null) {
        break missingId;
      }

      return new InflOneAttachedPhotoBinding((RelativeLayout) rootView, img, x);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
