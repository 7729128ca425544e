/*
 * Holds typed references to the eleven required views inside the infl_id_card layout, whose root
 * is a RelativeLayout. Callers either inflate the layout through one of the two inflate overloads
 * or pass an existing view to bind. Both paths end in bind, which looks up every child by ID once
 * and hands them to the private constructor. The fields are final, so callers read them directly
 * instead of searching the tree again.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflIdCardBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; it is the very view passed to bind, cast to RelativeLayout, not
   * a copy.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout appLogoUserPhotoRL;

  @NonNull
  public final MyImageView applogo;

  @NonNull
  public final ImageView barcodeimg;

  @NonNull
  public final TextView extraTextTV;

  @NonNull
  public final TextView idCardEmailTV;

  @NonNull
  public final TextView idCardNameTV;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final RelativeLayout nameAndEmailRL;

  @NonNull
  public final MyImageView pplphoto;

  @NonNull
  public final ImageView qrcodeimg;

  @NonNull
  public final Button retrybtn;

  private InflIdCardBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout appLogoUserPhotoRL, @NonNull MyImageView applogo,
      @NonNull ImageView barcodeimg, @NonNull TextView extraTextTV,
      @NonNull TextView idCardEmailTV, @NonNull TextView idCardNameTV,
      @NonNull ProgressBar loading, @NonNull RelativeLayout nameAndEmailRL,
      @NonNull MyImageView pplphoto, @NonNull ImageView qrcodeimg, @NonNull Button retrybtn) {
    this.rootView = rootView;
    this.appLogoUserPhotoRL = appLogoUserPhotoRL;
    this.applogo = applogo;
    this.barcodeimg = barcodeimg;
    this.extraTextTV = extraTextTV;
    this.idCardEmailTV = idCardEmailTV;
    this.idCardNameTV = idCardNameTV;
    this.loading = loading;
    this.nameAndEmailRL = nameAndEmailRL;
    this.pplphoto = pplphoto;
    this.qrcodeimg = qrcodeimg;
    this.retrybtn = retrybtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passing a null parent means LayoutInflater ignores the root element's layout_ attributes, so
   * the returned view is detached and gets default parameters from whatever container it is later
   * added to.
   */
  @NonNull
  public static InflIdCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflIdCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the new root rather than the
    // parent. The parent only shapes the layout parameters, and attaching is left to addView,
    // which throws NullPointerException if attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.infl_id_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflIdCardBinding bind(@NonNull View rootView) {
    // id is overwritten before each of the eleven lookups, so when one returns null and control
    // breaks out of the labelled block, id names that view. Lookups run in a fixed order and stop
    // at the first miss: with applogo and qrcodeimg both absent, only applogo is reported. A view
    // found under the right ID but of another class fails its cast with ClassCastException
    // instead.
    int id;
    missingId: {
      id = R.id.appLogoUserPhotoRL;
      LinearLayout appLogoUserPhotoRL = (LinearLayout) rootView.findViewById(id);
      if (appLogoUserPhotoRL == null) {
        break missingId;
      }

      id = R.id.applogo;
      MyImageView applogo = (MyImageView) rootView.findViewById(id);
      if (applogo == null) {
        break missingId;
      }

      id = R.id.barcodeimg;
      ImageView barcodeimg = (ImageView) rootView.findViewById(id);
      if (barcodeimg == null) {
        break missingId;
      }

      id = R.id.extraTextTV;
      TextView extraTextTV = (TextView) rootView.findViewById(id);
      if (extraTextTV == null) {
        break missingId;
      }

      id = R.id.idCardEmailTV;
      TextView idCardEmailTV = (TextView) rootView.findViewById(id);
      if (idCardEmailTV == null) {
        break missingId;
      }

      id = R.id.idCardNameTV;
      TextView idCardNameTV = (TextView) rootView.findViewById(id);
      if (idCardNameTV == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = (ProgressBar) rootView.findViewById(id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.nameAndEmailRL;
      RelativeLayout nameAndEmailRL = (RelativeLayout) rootView.findViewById(id);
      if (nameAndEmailRL == null) {
        break missingId;
      }

      id = R.id.pplphoto;
      MyImageView pplphoto = (MyImageView) rootView.findViewById(id);
      if (pplphoto == null) {
        break missingId;
      }

      id = R.id.qrcodeimg;
      ImageView qrcodeimg = (ImageView) rootView.findViewById(id);
      if (qrcodeimg == null) {
        break missingId;
      }

      id = R.id.retrybtn;
      Button retrybtn = (Button) rootView.findViewById(id);
      if (retrybtn == null) {
        break missingId;
      }

      // Reached only when all eleven children were found; the root cast still fails if the given
      // view is not a RelativeLayout.
      return new InflIdCardBinding((RelativeLayout) rootView, appLogoUserPhotoRL, applogo,
          barcodeimg, extraTextTV, idCardEmailTV, idCardNameTV, loading, nameAndEmailRL, pplphoto,
          qrcodeimg, retrybtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
