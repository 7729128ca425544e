/*
 * Binds an editable holder form to eighteen typed fields: six floating-hint edit fields, four
 * custom image views, four text views, two linear layouts, one button and one plain spacer view.
 * The inflate overloads build the tree from the layout resource and hand its root to bind. bind
 * finds every child by ID in the order written and aborts on the first null by throwing with that
 * ID's resource name. Only after all eighteen lookups succeed does the private constructor store
 * them, with the root, in final fields. Callers then use the fields directly, for example reading
 * input from nameET or phoneET.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.thebnich.floatinghintedittext.FloatingHintEditText;

public final class InflOneSeasonpassHolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MyImageView deleteimg;

  @NonNull
  public final FloatingHintEditText emailET;

  @NonNull
  public final MyImageView faceImg;

  @NonNull
  public final TextView faceImgTv;

  @NonNull
  public final FloatingHintEditText icET;

  @NonNull
  public final MyImageView icImg;

  @NonNull
  public final TextView icImgTv;

  /**
   * Typed as plain View, so no cast is applied and any view type carrying this ID is accepted.
   */
  @NonNull
  public final View marginbtm;

  @NonNull
  public final FloatingHintEditText nameET;

  @NonNull
  public final TextView numberTV;

  @NonNull
  public final MyImageView otherImg;

  @NonNull
  public final LinearLayout otherImgLL;

  @NonNull
  public final TextView otherImgTv;

  @NonNull
  public final FloatingHintEditText phoneET;

  @NonNull
  public final LinearLayout photoLL;

  @NonNull
  public final Button shareBtn;

  @NonNull
  public final FloatingHintEditText vehicleModelET;

  @NonNull
  public final FloatingHintEditText vehicleNumberET;

  /**
   * Several parameters share a type: six FloatingHintEditText, four MyImageView and four TextView.
   * A swap among them still compiles but binds the wrong views, so bind's argument order must
   * follow this list.
   */
  private InflOneSeasonpassHolderBinding(@NonNull LinearLayout rootView,
      @NonNull MyImageView deleteimg, @NonNull FloatingHintEditText emailET,
      @NonNull MyImageView faceImg, @NonNull TextView faceImgTv, @NonNull FloatingHintEditText icET,
      @NonNull MyImageView icImg, @NonNull TextView icImgTv, @NonNull View marginbtm,
      @NonNull FloatingHintEditText nameET, @NonNull TextView numberTV,
      @NonNull MyImageView otherImg, @NonNull LinearLayout otherImgLL,
      @NonNull TextView otherImgTv, @NonNull FloatingHintEditText phoneET,
      @NonNull LinearLayout photoLL, @NonNull Button shareBtn,
      @NonNull FloatingHintEditText vehicleModelET, @NonNull FloatingHintEditText vehicleNumberET) {
    this.rootView = rootView;
    this.deleteimg = deleteimg;
    this.emailET = emailET;
    this.faceImg = faceImg;
    this.faceImgTv = faceImgTv;
    this.icET = icET;
    this.icImg = icImg;
    this.icImgTv = icImgTv;
    this.marginbtm = marginbtm;
    this.nameET = nameET;
    this.numberTV = numberTV;
    this.otherImg = otherImg;
    this.otherImgLL = otherImgLL;
    this.otherImgTv = otherImgTv;
    this.phoneET = phoneET;
    this.photoLL = photoLL;
    this.shareBtn = shareBtn;
    this.vehicleModelET = vehicleModelET;
    this.vehicleNumberET = vehicleNumberET;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflOneSeasonpassHolderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflOneSeasonpassHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false takes layout params from the parent without attaching, and addView
    // handles attaching. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.infl_one_seasonpass_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflOneSeasonpassHolderBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this block and reaches the throw, with id holding the ID that
    // was not found.
    missingId: {
      id = R.id.deleteimg;
      MyImageView deleteimg = (MyImageView) rootView.findViewById(id);
      if (deleteimg == null) {
        break missingId;
      }

      id = R.id.emailET;
      FloatingHintEditText emailET = (FloatingHintEditText) rootView.findViewById(id);
      if (emailET == null) {
        break missingId;
      }

      // The resource ID uses underscores while the field uses camel case, so searching layout XML
      // for this view means using the ID spelling face_img.
      id = R.id.face_img;
      MyImageView faceImg = (MyImageView) rootView.findViewById(id);
      if (faceImg == null) {
        break missingId;
      }

      id = R.id.face_img_tv;
      TextView faceImgTv = (TextView) rootView.findViewById(id);
      if (faceImgTv == null) {
        break missingId;
      }

      id = R.id.icET;
      FloatingHintEditText icET = (FloatingHintEditText) rootView.findViewById(id);
      if (icET == null) {
        break missingId;
      }

      id = R.id.ic_img;
      MyImageView icImg = (MyImageView) rootView.findViewById(id);
      if (icImg == null) {
        break missingId;
      }

      id = R.id.ic_img_tv;
      TextView icImgTv = (TextView) rootView.findViewById(id);
      if (icImgTv == null) {
        break missingId;
      }

      id = R.id.marginbtm;
      // The lookup needs no cast because the field is typed as View.
      View marginbtm = rootView.findViewById(id);
      if (marginbtm == null) {
        break missingId;
      }

      id = R.id.nameET;
      FloatingHintEditText nameET = (FloatingHintEditText) rootView.findViewById(id);
      if (nameET == null) {
        break missingId;
      }

      id = R.id.numberTV;
      TextView numberTV = (TextView) rootView.findViewById(id);
      if (numberTV == null) {
        break missingId;
      }

      id = R.id.other_img;
      MyImageView otherImg = (MyImageView) rootView.findViewById(id);
      if (otherImg == null) {
        break missingId;
      }

      // The field otherImgLL is bound from R.id.other_imgLL, which mixes underscore and camel
      // case.
      id = R.id.other_imgLL;
      LinearLayout otherImgLL = (LinearLayout) rootView.findViewById(id);
      if (otherImgLL == null) {
        break missingId;
      }

      id = R.id.other_img_tv;
      TextView otherImgTv = (TextView) rootView.findViewById(id);
      if (otherImgTv == null) {
        break missingId;
      }

      id = R.id.phoneET;
      FloatingHintEditText phoneET = (FloatingHintEditText) rootView.findViewById(id);
      if (phoneET == null) {
        break missingId;
      }

      id = R.id.photoLL;
      LinearLayout photoLL = (LinearLayout) rootView.findViewById(id);
      if (photoLL == null) {
        break missingId;
      }

      id = R.id.shareBtn;
      Button shareBtn = (Button) rootView.findViewById(id);
      if (shareBtn == null) {
        break missingId;
      }

      id = R.id.vehicleModelET;
      FloatingHintEditText vehicleModelET = (FloatingHintEditText) rootView.findViewById(id);
      if (vehicleModelET == null) {
        break missingId;
      }

      id = R.id.vehicleNumberET;
      FloatingHintEditText vehicleNumberET = (FloatingHintEditText) rootView.findViewById(id);
      if (vehicleNumberET == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws ClassCastException once all
      // lookups have passed.
      return new InflOneSeasonpassHolderBinding((LinearLayout) rootView, deleteimg, emailET,
          faceImg, faceImgTv, icET, icImg, icImgTv, marginbtm, nameET, numberTV, otherImg,
          otherImgLL, otherImgTv, phoneET, photoLL, shareBtn, vehicleModelET, vehicleNumberET);
    }
    // Only the first missing view in lookup order is named. For example, if phoneET is absent, the
    // thirteen earlier lookups pass and the message names the phoneET entry, whether or not
    // photoLL or later views exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
