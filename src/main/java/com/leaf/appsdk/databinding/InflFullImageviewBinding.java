/*
 * Binds the infl_full_imageview layout, a LinearLayout root with one MyImageView child, to a
 * public final field. inflate creates the view tree and passes it to bind. bind looks up the
 * single child and throws with its resource name if it is absent.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflFullImageviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field is named imageView, but bind finds it under R.id.image_view. It must be a
   * com.leaf.app.view.MyImageView, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MyImageView imageView;

  /**
   * The constructor is private and is called only after the image view has been found.
   */
  private InflFullImageviewBinding(@NonNull LinearLayout rootView,
      @NonNull MyImageView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflFullImageviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflFullImageviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets parent's layout params without being attached here.
    View root = inflater.inflate(R.layout.infl_full_imageview, parent, false);
    // Attaching calls addView on parent, so parent must be non-null whenever attachToParent is
    // true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflFullImageviewBinding bind(@NonNull View rootView) {
    // id keeps the view ID being looked up, so a missing one can be named in the exception.
    int id;
    // With a single lookup, a break here always means R.id.image_view was not found in the root or
    // its descendants.
    missingId: {
      id = R.id.image_view;
      MyImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new InflFullImageviewBinding((LinearLayout) rootView, imageView);
    }
    // getResourceName gives the package:type/entry form of R.id.image_view for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
