/*
 * Binds a row layout with two custom image views, a plain image view and two text views to typed
 * fields. It also exposes the root relative layout as mainContent. Either inflate overload builds
 * the tree from the layout resource and passes its root to bind. bind looks up the five children
 * by ID in order and throws, naming the first missing one. The private constructor then stores the
 * root, mainContent and the children in final fields.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflOneSmartlockBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MyImageView img;

  /**
   * Holds the same object as rootView, so getRoot and mainContent return one view.
   */
  @NonNull
  public final RelativeLayout mainContent;

  @NonNull
  public final TextView nameTV;

  @NonNull
  public final ImageView optionimg;

  @NonNull
  public final TextView pressTV;

  @NonNull
  public final MyImageView tickimg;

  /**
   * img and tickimg share the MyImageView type, and nameTV and pressTV share TextView, so their
   * order in bind's call must match these parameters.
   */
  private InflOneSmartlockBinding(@NonNull RelativeLayout rootView, @NonNull MyImageView img,
      @NonNull RelativeLayout mainContent, @NonNull TextView nameTV, @NonNull ImageView optionimg,
      @NonNull TextView pressTV, @NonNull MyImageView tickimg) {
    this.rootView = rootView;
    this.img = img;
    this.mainContent = mainContent;
    this.nameTV = nameTV;
    this.optionimg = optionimg;
    this.pressTV = pressTV;
    this.tickimg = tickimg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflOneSmartlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflOneSmartlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only, and attaching is done by addView. A null parent with
    // attachToParent true fails there.
    View root = inflater.inflate(R.layout.infl_one_smartlock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflOneSmartlockBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.img;
      MyImageView img = (MyImageView) rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      // mainContent is the root itself, so there is no lookup and no null check and it can never
      // be reported missing. If the root is not a RelativeLayout, this cast throws
      // ClassCastException, but only when img has already been found.
      RelativeLayout mainContent = (RelativeLayout) rootView;

      id = R.id.nameTV;
      TextView nameTV = (TextView) rootView.findViewById(id);
      if (nameTV == null) {
        break missingId;
      }

      id = R.id.optionimg;
      // Unlike img and tickimg, this view is typed as a plain ImageView, so any ImageView subclass
      // with this ID is accepted.
      ImageView optionimg = (ImageView) rootView.findViewById(id);
      if (optionimg == null) {
        break missingId;
      }

      id = R.id.pressTV;
      TextView pressTV = (TextView) rootView.findViewById(id);
      if (pressTV == null) {
        break missingId;
      }

      id = R.id.tickimg;
      MyImageView tickimg = (MyImageView) rootView.findViewById(id);
      if (tickimg == null) {
        break missingId;
      }

      return new InflOneSmartlockBinding((RelativeLayout) rootView, img, mainContent, nameTV,
          optionimg, pressTV, tickimg);
    }
    // Only the first missing ID in lookup order is reported. For example, a missing optionimg
    // means pressTV and tickimg are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
