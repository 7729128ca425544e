/*
 * Holds typed references to a coupon detail screen with a RelativeLayout root. The screen includes
 * price, quantity, redemption and terms labels, the coupon image, a store button, history and
 * terms areas, and an owner area. Three separator includes and the owner contact row are held as
 * nested bindings rather than plain views. bind finds each included root by ID and then hands it
 * to the nested class's own bind. It therefore fails either on a missing top-level ID or on
 * whatever the nested bind rejects. Both inflate overloads end in bind.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflCouponDetailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Held as a nested InflGraySeperatorBinding, so the separator's own children are reached through
   * this object rather than as fields of this class; border2 and border3 work the same way.
   */
  @NonNull
  public final InflGraySeperatorBinding border;

  @NonNull
  public final InflGraySeperatorBinding border2;

  @NonNull
  public final InflGraySeperatorBinding border3;

  @NonNull
  public final MyImageView couponimg;

  @NonNull
  public final TextView coupontypelabel;

  @NonNull
  public final TextView discountedperctv;

  @NonNull
  public final TextView discountedpricetv;

  @NonNull
  public final LinearLayout historyLL;

  @NonNull
  public final LinearLayout historyarea;

  @NonNull
  public final TextView historylabel;

  @NonNull
  public final TextView idTV;

  @NonNull
  public final TextView nameTV;

  @NonNull
  public final TextView normalpricetv;

  /**
   * Wraps the contact row built by InflContactUserBinding.bind, so the owner's views are reached
   * through it, for example ownerRL.ownername for the name label and ownerRL.phoneicon for the
   * phone icon.
   */
  @NonNull
  public final InflContactUserBinding ownerRL;

  @NonNull
  public final LinearLayout ownerarea;

  @NonNull
  public final RelativeLayout priceRL;

  @NonNull
  public final TextView pricelabel;

  @NonNull
  public final TextView quantityTV;

  @NonNull
  public final TextView quantityavaillabel;

  @NonNull
  public final TextView redemptionTV;

  @NonNull
  public final Button storebtn;

  @NonNull
  public final TextView tosTV;

  @NonNull
  public final LinearLayout tosarea;

  private InflCouponDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull InflGraySeperatorBinding border, @NonNull InflGraySeperatorBinding border2,
      @NonNull InflGraySeperatorBinding border3, @NonNull MyImageView couponimg,
      @NonNull TextView coupontypelabel, @NonNull TextView discountedperctv,
      @NonNull TextView discountedpricetv, @NonNull LinearLayout historyLL,
      @NonNull LinearLayout historyarea, @NonNull TextView historylabel, @NonNull TextView idTV,
      @NonNull TextView nameTV, @NonNull TextView normalpricetv,
      @NonNull InflContactUserBinding ownerRL, @NonNull LinearLayout ownerarea,
      @NonNull RelativeLayout priceRL, @NonNull TextView pricelabel, @NonNull TextView quantityTV,
      @NonNull TextView quantityavaillabel, @NonNull TextView redemptionTV,
      @NonNull Button storebtn, @NonNull TextView tosTV, @NonNull LinearLayout tosarea) {
    this.rootView = rootView;
    this.border = border;
    this.border2 = border2;
    this.border3 = border3;
    this.couponimg = couponimg;
    this.coupontypelabel = coupontypelabel;
    this.discountedperctv = discountedperctv;
    this.discountedpricetv = discountedpricetv;
    this.historyLL = historyLL;
    this.historyarea = historyarea;
    this.historylabel = historylabel;
    this.idTV = idTV;
    this.nameTV = nameTV;
    this.normalpricetv = normalpricetv;
    this.ownerRL = ownerRL;
    this.ownerarea = ownerarea;
    this.priceRL = priceRL;
    this.pricelabel = pricelabel;
    this.quantityTV = quantityTV;
    this.quantityavaillabel = quantityavaillabel;
    this.redemptionTV = redemptionTV;
    this.storebtn = storebtn;
    this.tosTV = tosTV;
    this.tosarea = tosarea;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflCouponDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent leaves the screen detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflCouponDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; when it is true the screen is added
    // afterwards with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.infl_coupon_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflCouponDetailBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds its resource ID.
    int id;
    missingId: {
      // Only the include's root is looked up and null-checked here, as a plain View; everything
      // inside it is left to InflGraySeperatorBinding.bind on the next step.
      id = R.id.border;
      View border = rootView.findViewById(id);
      if (border == null) {
        break missingId;
      }
      // The nested bind runs right away, so any failure inside the first separator stops the
      // lookup before border2 is searched for.
      InflGraySeperatorBinding binding_border = InflGraySeperatorBinding.bind(border);

      id = R.id.border2;
      View border2 = rootView.findViewById(id);
      if (border2 == null) {
        break missingId;
      }
      InflGraySeperatorBinding binding_border2 = InflGraySeperatorBinding.bind(border2);

      id = R.id.border3;
      View border3 = rootView.findViewById(id);
      if (border3 == null) {
        break missingId;
      }
      InflGraySeperatorBinding binding_border3 = InflGraySeperatorBinding.bind(border3);

      id = R.id.couponimg;
      MyImageView couponimg = rootView.findViewById(id);
      if (couponimg == null) {
        break missingId;
      }

      id = R.id.coupontypelabel;
      TextView coupontypelabel = rootView.findViewById(id);
      if (coupontypelabel == null) {
        break missingId;
      }

      id = R.id.discountedperctv;
      TextView discountedperctv = rootView.findViewById(id);
      if (discountedperctv == null) {
        break missingId;
      }

      id = R.id.discountedpricetv;
      TextView discountedpricetv = rootView.findViewById(id);
      if (discountedpricetv == null) {
        break missingId;
      }

      id = R.id.historyLL;
      LinearLayout historyLL = rootView.findViewById(id);
      if (historyLL == null) {
        break missingId;
      }

      id = R.id.historyarea;
      LinearLayout historyarea = rootView.findViewById(id);
      if (historyarea == null) {
        break missingId;
      }

      id = R.id.historylabel;
      TextView historylabel = rootView.findViewById(id);
      if (historylabel == null) {
        break missingId;
      }

      id = R.id.idTV;
      TextView idTV = rootView.findViewById(id);
      if (idTV == null) {
        break missingId;
      }

      id = R.id.nameTV;
      TextView nameTV = rootView.findViewById(id);
      if (nameTV == null) {
        break missingId;
      }

      id = R.id.normalpricetv;
      TextView normalpricetv = rootView.findViewById(id);
      if (normalpricetv == null) {
        break missingId;
      }

      // The owner row is found as a plain View and then bound by InflContactUserBinding.bind. That
      // call throws a NullPointerException naming the first missing child among chaticon through
      // phoneicon, or a ClassCastException if this view is not a RelativeLayout.
      id = R.id.ownerRL;
      View ownerRL = rootView.findViewById(id);
      if (ownerRL == null) {
        break missingId;
      }
      InflContactUserBinding binding_ownerRL = InflContactUserBinding.bind(ownerRL);

      id = R.id.ownerarea;
      LinearLayout ownerarea = rootView.findViewById(id);
      if (ownerarea == null) {
        break missingId;
      }

      id = R.id.priceRL;
      RelativeLayout priceRL = rootView.findViewById(id);
      if (priceRL == null) {
        break missingId;
      }

      id = R.id.pricelabel;
      TextView pricelabel = rootView.findViewById(id);
      if (pricelabel == null) {
        break missingId;
      }

      id = R.id.quantityTV;
      TextView quantityTV = rootView.findViewById(id);
      if (quantityTV == null) {
        break missingId;
      }

      id = R.id.quantityavaillabel;
      TextView quantityavaillabel = rootView.findViewById(id);
      if (quantityavaillabel == null) {
        break missingId;
      }

      id = R.id.redemptionTV;
      TextView redemptionTV = rootView.findViewById(id);
      if (redemptionTV == null) {
        break missingId;
      }

      id = R.id.storebtn;
      Button storebtn = rootView.findViewById(id);
      if (storebtn == null) {
        break missingId;
      }

      id = R.id.tosTV;
      TextView tosTV = rootView.findViewById(id);
      if (tosTV == null) {
        break missingId;
      }

      // tosarea is the last lookup; if both tosTV and tosarea are missing, the message names
      // tosTV, because the block is left at the first failure.
      id = R.id.tosarea;
      LinearLayout tosarea = rootView.findViewById(id);
      if (tosarea == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly. The three separators and the
      // owner row are passed as their nested bindings rather than as the views found above. The
      // root is cast to RelativeLayout, which throws ClassCastException if it has another type.
      return new InflCouponDetailBinding((RelativeLayout) rootView, binding_border,
          binding_border2, binding_border3, couponimg, coupontypelabel, discountedperctv,
          discountedpricetv, historyLL, historyarea, historylabel, idTV, nameTV, normalpricetv,
          binding_ownerRL, ownerarea, priceRL, pricelabel, quantityTV, quantityavaillabel,
          redemptionTV, storebtn, tosTV, tosarea);
    }
    // Reached only through a break, with id still set to the top-level ID that was not found; its
    // resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
