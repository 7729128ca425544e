/*
 * Binds six required views of the infl_one_card_with_lock layout, whose root is a LinearLayout: an
 * image, three text views, an edit-icon ImageView and a Button. The inflate overloads create the
 * view tree and pass it to bind. bind finds each child by ID and stops at the first one absent;
 * otherwise it builds a holder whose final public fields the caller uses in place of repeated
 * findViewById calls.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflOneCardWithLockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MyImageView img;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView text2;

  @NonNull
  public final ImageView text2EditIconImg;

  @NonNull
  public final TextView text3;

  @NonNull
  public final Button viewRecordBtn;

  private InflOneCardWithLockBinding(@NonNull LinearLayout rootView, @NonNull MyImageView img,
      @NonNull TextView text, @NonNull TextView text2, @NonNull ImageView text2EditIconImg,
      @NonNull TextView text3, @NonNull Button viewRecordBtn) {
    this.rootView = rootView;
    this.img = img;
    this.text = text;
    this.text2 = text2;
    this.text2EditIconImg = text2EditIconImg;
    this.text3 = text3;
    this.viewRecordBtn = viewRecordBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflOneCardWithLockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflOneCardWithLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the layout parameters match it. Attachment happens through addView
    // when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.infl_one_card_with_lock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflOneCardWithLockBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go img, text, text2, text2_editIconImg, text3, viewRecordBtn, and id is overwritten
    // before each, so a break leaves it naming the first absent view. For instance, a layout
    // missing only viewRecordBtn passes five checks and then reports viewRecordBtn.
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

      id = R.id.text2;
      TextView text2 = (TextView) rootView.findViewById(id);
      if (text2 == null) {
        break missingId;
      }

      // The resource ID uses an underscore while the field name is camel case; it is this ID that
      // must exist in the layout.
      id = R.id.text2_editIconImg;
      ImageView text2EditIconImg = (ImageView) rootView.findViewById(id);
      if (text2EditIconImg == null) {
        break missingId;
      }

      id = R.id.text3;
      TextView text3 = (TextView) rootView.findViewById(id);
      if (text3 == null) {
        break missingId;
      }

      id = R.id.viewRecordBtn;
      Button viewRecordBtn = (Button) rootView.findViewById(id);
      if (viewRecordBtn == null) {
        break missingId;
      }

      return new InflOneCardWithLockBinding((LinearLayout) rootView, img, text, text2,
          text2EditIconImg, text3, viewRecordBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
