/*
 * Binds the dialog_beacon_ads layout, which has a RelativeLayout at the root, to typed fields for
 * eight child views. inflate builds the hierarchy and passes it to bind. bind looks up each child
 * by id in a fixed order and either returns a filled instance or throws a NullPointerException
 * naming the first id it could not find. Every field except rootView comes from a lookup.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class DialogBeaconAdsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addToCartBtn;

  @NonNull
  public final MyImageView adsImg;

  @NonNull
  public final LinearLayout btnLL;

  @NonNull
  public final MyImageView closeImg;

  @NonNull
  public final TextView desctv;

  @NonNull
  public final CheckBox hideadCB;

  @NonNull
  public final Button moreInfoBtn;

  @NonNull
  public final RelativeLayout titleRL;

  private DialogBeaconAdsBinding(@NonNull RelativeLayout rootView, @NonNull Button addToCartBtn,
      @NonNull MyImageView adsImg, @NonNull LinearLayout btnLL, @NonNull MyImageView closeImg,
      @NonNull TextView desctv, @NonNull CheckBox hideadCB, @NonNull Button moreInfoBtn,
      @NonNull RelativeLayout titleRL) {
    this.rootView = rootView;
    this.addToCartBtn = addToCartBtn;
    this.adsImg = adsImg;
    this.btnLL = btnLL;
    this.closeImg = closeImg;
    this.desctv = desctv;
    this.hideadCB = hideadCB;
    this.moreInfoBtn = moreInfoBtn;
    this.titleRL = titleRL;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, leaving placement of getRoot() in a container to the caller.
   */
  @NonNull
  public static DialogBeaconAdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the view. When attachToParent is true, the root is added with
   * addView, which needs a non-null parent.
   */
  @NonNull
  public static DialogBeaconAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_beacon_ads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBeaconAdsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before every lookup, so after a break it names the view that was missing.
    missingId: {
      id = R.id.addToCartBtn;
      Button addToCartBtn = rootView.findViewById(id);
      if (addToCartBtn == null) {
        break missingId;
      }

      id = R.id.adsImg;
      MyImageView adsImg = rootView.findViewById(id);
      if (adsImg == null) {
        break missingId;
      }

      id = R.id.btnLL;
      LinearLayout btnLL = rootView.findViewById(id);
      if (btnLL == null) {
        break missingId;
      }

      // The field name closeImg differs from the layout id close_img, so search the layout for
      // close_img.
      id = R.id.close_img;
      MyImageView closeImg = rootView.findViewById(id);
      if (closeImg == null) {
        break missingId;
      }

      id = R.id.desctv;
      TextView desctv = rootView.findViewById(id);
      if (desctv == null) {
        break missingId;
      }

      id = R.id.hideadCB;
      CheckBox hideadCB = rootView.findViewById(id);
      if (hideadCB == null) {
        break missingId;
      }

      id = R.id.moreInfoBtn;
      Button moreInfoBtn = rootView.findViewById(id);
      if (moreInfoBtn == null) {
        break missingId;
      }

      id = R.id.titleRL;
      RelativeLayout titleRL = rootView.findViewById(id);
      if (titleRL == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a layout whose root is not a RelativeLayout
      // fails with ClassCastException.
      return new DialogBeaconAdsBinding((RelativeLayout) rootView, addToCartBtn, adsImg, btnLL,
          closeImg, desctv, hideadCB, moreInfoBtn, titleRL);
    }
    // Reached only by a break. For example, if hideadCB is absent, the five lookups before it
    // succeed, id holds R.id.hideadCB, and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
