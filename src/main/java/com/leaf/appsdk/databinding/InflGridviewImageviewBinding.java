/*
 * Binds the infl_gridview_imageview layout to public final fields. The layout is a RelativeLayout
 * root with a MyImageView under R.id.image_view and a TextView under R.id.text_view. inflate
 * builds the view tree and passes it to bind. bind finds the image first and the text second, and
 * throws naming the first ID it cannot find.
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

public final class InflGridviewImageviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This field must be a com.leaf.app.view.MyImageView, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final MyImageView imageView;

  @NonNull
  public final TextView textView;

  /**
   * The constructor is private, so only bind creates instances, once both children are found.
   */
  private InflGridviewImageviewBinding(@NonNull RelativeLayout rootView,
      @NonNull MyImageView imageView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflGridviewImageviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflGridviewImageviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with parent's layout params but left unattached. The flag below decides
    // whether to attach it.
    View root = inflater.inflate(R.layout.infl_gridview_imageview, parent, false);
    // attachToParent true with a null parent ends in NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflGridviewImageviewBinding bind(@NonNull View rootView) {
    // id keeps the view ID being looked up, so a missing one can be named in the exception.
    int id;
    // image_view is searched before text_view. For example, if image_view is missing, id stays
    // R.id.image_view, the message names it, and text_view is never looked up.
    missingId: {
      id = R.id.image_view;
      MyImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root and otherwise throws ClassCastException.
      return new InflGridviewImageviewBinding((RelativeLayout) rootView, imageView, textView);
    }
    // The failing ID is turned into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
