/*
 * Binds the dialog_birthday_photo layout, rooted at a RelativeLayout, to two typed fields. inflate
 * builds the hierarchy and passes it to bind. bind looks up both views by id and throws a
 * NullPointerException naming the first one missing.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class DialogBirthdayPhotoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView closeImg;

  @NonNull
  public final MyImageView imageView;

  private DialogBirthdayPhotoBinding(@NonNull RelativeLayout rootView, @NonNull ImageView closeImg,
      @NonNull MyImageView imageView) {
    this.rootView = rootView;
    this.closeImg = closeImg;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBirthdayPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBirthdayPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_birthday_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBirthdayPhotoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The view under close_img is read as a plain ImageView, while the one under image_view is
      // read as MyImageView. Both field names drop the underscores of their ids.
      id = R.id.close_img;
      ImageView closeImg = rootView.findViewById(id);
      if (closeImg == null) {
        break missingId;
      }

      id = R.id.image_view;
      MyImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      // The root is cast, not looked up, so any other root type fails with ClassCastException.
      return new DialogBirthdayPhotoBinding((RelativeLayout) rootView, closeImg, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
