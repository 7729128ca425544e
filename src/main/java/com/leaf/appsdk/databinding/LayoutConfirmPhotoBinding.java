/*
 * Gives typed, final references to the views of layout_confirm_photo. The inflate methods produce
 * the tree and pass it to bind. bind finds each required view by id in a fixed order, breaks out
 * at the first one that is absent, and throws with that id's resource name. If every view is
 * found, bind hands them to the private constructor, which only stores them.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class LayoutConfirmPhotoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout SV;

  @NonNull
  public final View border;

  @NonNull
  public final Button cancelbtn;

  @NonNull
  public final ImageButton cropRotateBtn;

  @NonNull
  public final ImageButton drawBtn;

  @NonNull
  public final Button okbtn;

  @NonNull
  public final MyImageView previewImg;

  @NonNull
  public final Button resetBtn;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout toolsLL;

  @NonNull
  public final TextView topTitleTV;

  /**
   * Only assigns its arguments; all checks are done in bind.
   */
  private LayoutConfirmPhotoBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout SV,
      @NonNull View border, @NonNull Button cancelbtn, @NonNull ImageButton cropRotateBtn,
      @NonNull ImageButton drawBtn, @NonNull Button okbtn, @NonNull MyImageView previewImg,
      @NonNull Button resetBtn, @NonNull FrameLayout root, @NonNull LinearLayout toolsLL,
      @NonNull TextView topTitleTV) {
    this.rootView = rootView;
    this.SV = SV;
    this.border = border;
    this.cancelbtn = cancelbtn;
    this.cropRotateBtn = cropRotateBtn;
    this.drawBtn = drawBtn;
    this.okbtn = okbtn;
    this.previewImg = previewImg;
    this.resetBtn = resetBtn;
    this.root = root;
    this.toolsLL = toolsLL;
    this.topTitleTV = topTitleTV;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutConfirmPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutConfirmPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for building layout parameters, and inflate returns the layout's own
    // root because attaching is false. That root is added to the parent below only when the caller
    // asks for it.
    View root = inflater.inflate(R.layout.layout_confirm_photo, parent, false);
    // A true flag with a null parent cannot work, because addView is called on parent without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutConfirmPhotoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Example: if the layout has no view with id cancelbtn, the lookups of SV and border
      // succeed, id is set to R.id.cancelbtn, and the break skips straight to the exception, so
      // later views such as okbtn are never looked up.
      id = R.id.SV;
      RelativeLayout SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.border;
      View border = rootView.findViewById(id);
      if (border == null) {
        break missingId;
      }

      id = R.id.cancelbtn;
      Button cancelbtn = rootView.findViewById(id);
      if (cancelbtn == null) {
        break missingId;
      }

      id = R.id.cropRotateBtn;
      ImageButton cropRotateBtn = rootView.findViewById(id);
      if (cropRotateBtn == null) {
        break missingId;
      }

      id = R.id.drawBtn;
      ImageButton drawBtn = rootView.findViewById(id);
      if (drawBtn == null) {
        break missingId;
      }

      id = R.id.okbtn;
      Button okbtn = rootView.findViewById(id);
      if (okbtn == null) {
        break missingId;
      }

      id = R.id.previewImg;
      MyImageView previewImg = rootView.findViewById(id);
      if (previewImg == null) {
        break missingId;
      }

      id = R.id.resetBtn;
      Button resetBtn = rootView.findViewById(id);
      if (resetBtn == null) {
        break missingId;
      }

      // A top view that is not a FrameLayout throws ClassCastException here instead of the
      // missing-view message.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.toolsLL;
      LinearLayout toolsLL = rootView.findViewById(id);
      if (toolsLL == null) {
        break missingId;
      }

      id = R.id.topTitleTV;
      TextView topTitleTV = rootView.findViewById(id);
      if (topTitleTV == null) {
        break missingId;
      }

      // Reached only once all ten lookups have succeeded.
      return new LayoutConfirmPhotoBinding((FrameLayout) rootView, SV, border, cancelbtn,
          cropRotateBtn, drawBtn, okbtn, previewImg, resetBtn, root, toolsLL, topTitleTV);
    }
    // id still holds the value set just before the failed lookup, so the name in the message is
    // the first missing view, not the last one checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
