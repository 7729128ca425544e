/*
 * Binds the store product screen layout to typed references. inflate turns the layout resource
 * into a view tree, bind looks up each required child by id under that root, and the private
 * constructor stores the found views in final public fields. Lookups run in a fixed order and stop
 * at the first id that finds nothing; that id is reported by resource name in a
 * NullPointerException, so a returned binding never holds a null field. The product owner section
 * is wrapped in a nested InflContactUserBinding rather than kept as a raw view. Callers keep the
 * returned object and reach views through its fields, with getRoot giving the top FrameLayout.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.leaf.common.view.MyScrollView;
import com.leaf.common.view.WrapHeightWebView;

public final class LayoutViewStoreProductBinding implements ViewBinding {
  /**
   * Top of the inflated tree, cast to FrameLayout in bind. The public root field holds this same
   * object, so both names refer to one view.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final TextView btmCarttv;

  @NonNull
  public final RelativeLayout btmFavbtn;

  @NonNull
  public final TextView btmFavtv;

  @NonNull
  public final LinearLayout btmFloatLL;

  @NonNull
  public final MyImageView coinimg;

  /**
   * Declared only as a plain View, so code that needs a narrower type has to cast it. The same
   * holds for refundExpandable and specsExpandable.
   */
  @NonNull
  public final View deliveryExpandable;

  @NonNull
  public final TextView discountedperctv;

  @NonNull
  public final TextView discountedpricetv;

  @NonNull
  public final MyImageView leafPointsHelpImg;

  @NonNull
  public final TextView leafPointsNeededTV;

  @NonNull
  public final RelativeLayout leafPointsRL;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final TextView normalpricetv;

  @NonNull
  public final RelativeLayout orderbtn;

  @NonNull
  public final RelativeLayout priceRL;

  @NonNull
  public final ImageButton productFavbtn;

  /**
   * A nested binding built by InflContactUserBinding.bind from the view with id product_owner. It
   * is not a View itself.
   */
  @NonNull
  public final InflContactUserBinding productOwner;

  @NonNull
  public final LinearLayout productOwnerLL;

  @NonNull
  public final WrapHeightWebView productdescWebView;

  @NonNull
  public final TextView producttitle;

  @NonNull
  public final View refundExpandable;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView saveTV;

  @NonNull
  public final View specsExpandable;

  @NonNull
  public final TextView uomtv;

  /**
   * Private and called only from bind after every lookup has succeeded, so each argument is
   * non-null. The fields are final and are set once here.
   */
  private LayoutViewStoreProductBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull TextView btmCarttv, @NonNull RelativeLayout btmFavbtn, @NonNull TextView btmFavtv,
      @NonNull LinearLayout btmFloatLL, @NonNull MyImageView coinimg,
      @NonNull View deliveryExpandable, @NonNull TextView discountedperctv,
      @NonNull TextView discountedpricetv, @NonNull MyImageView leafPointsHelpImg,
      @NonNull TextView leafPointsNeededTV, @NonNull RelativeLayout leafPointsRL,
      @NonNull LinearLayout mainContent, @NonNull TextView normalpricetv,
      @NonNull RelativeLayout orderbtn, @NonNull RelativeLayout priceRL,
      @NonNull ImageButton productFavbtn, @NonNull InflContactUserBinding productOwner,
      @NonNull LinearLayout productOwnerLL, @NonNull WrapHeightWebView productdescWebView,
      @NonNull TextView producttitle, @NonNull View refundExpandable, @NonNull FrameLayout root,
      @NonNull TextView saveTV, @NonNull View specsExpandable, @NonNull TextView uomtv) {
    this.rootView = rootView;
    this.SV = SV;
    this.btmCarttv = btmCarttv;
    this.btmFavbtn = btmFavbtn;
    this.btmFavtv = btmFavtv;
    this.btmFloatLL = btmFloatLL;
    this.coinimg = coinimg;
    this.deliveryExpandable = deliveryExpandable;
    this.discountedperctv = discountedperctv;
    this.discountedpricetv = discountedpricetv;
    this.leafPointsHelpImg = leafPointsHelpImg;
    this.leafPointsNeededTV = leafPointsNeededTV;
    this.leafPointsRL = leafPointsRL;
    this.mainContent = mainContent;
    this.normalpricetv = normalpricetv;
    this.orderbtn = orderbtn;
    this.priceRL = priceRL;
    this.productFavbtn = productFavbtn;
    this.productOwner = productOwner;
    this.productOwnerLL = productOwnerLL;
    this.productdescWebView = productdescWebView;
    this.producttitle = producttitle;
    this.refundExpandable = refundExpandable;
    this.root = root;
    this.saveTV = saveTV;
    this.specsExpandable = specsExpandable;
    this.uomtv = uomtv;
  }

  /**
   * Returns the layout's top view, the one to add to a window or parent. It is the same object as
   * the root field.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's XML layout params are not resolved against any
   * container and the result is left detached.
   */
  @NonNull
  public static LayoutViewStoreProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null whenever attachToParent is true, because parent.addView is then called
   * on it.
   */
  @NonNull
  public static LayoutViewStoreProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build matching layout params for the root.
    // Attaching is always false here and is done by hand below, so the call returns the layout's
    // own root rather than the parent, which is what bind and its FrameLayout cast need.
    View root = inflater.inflate(R.layout.layout_view_store_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutViewStoreProductBinding bind(@NonNull View rootView) {
    // Leaves the labelled block with the id of the first view that is missing.
    int id;
    // Checks run in this sequence, so when several views are missing only the first one is named.
    // For example, if both coinimg and uomtv are absent, id still holds R.id.coinimg when the
    // block is left.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.btm_carttv;
      TextView btmCarttv = rootView.findViewById(id);
      if (btmCarttv == null) {
        break missingId;
      }

      id = R.id.btm_favbtn;
      RelativeLayout btmFavbtn = rootView.findViewById(id);
      if (btmFavbtn == null) {
        break missingId;
      }

      id = R.id.btm_favtv;
      TextView btmFavtv = rootView.findViewById(id);
      if (btmFavtv == null) {
        break missingId;
      }

      id = R.id.btmFloatLL;
      LinearLayout btmFloatLL = rootView.findViewById(id);
      if (btmFloatLL == null) {
        break missingId;
      }

      id = R.id.coinimg;
      MyImageView coinimg = rootView.findViewById(id);
      if (coinimg == null) {
        break missingId;
      }

      id = R.id.delivery_expandable;
      View deliveryExpandable = rootView.findViewById(id);
      if (deliveryExpandable == null) {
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

      id = R.id.leafPointsHelpImg;
      MyImageView leafPointsHelpImg = rootView.findViewById(id);
      if (leafPointsHelpImg == null) {
        break missingId;
      }

      id = R.id.leafPointsNeededTV;
      TextView leafPointsNeededTV = rootView.findViewById(id);
      if (leafPointsNeededTV == null) {
        break missingId;
      }

      id = R.id.leafPointsRL;
      RelativeLayout leafPointsRL = rootView.findViewById(id);
      if (leafPointsRL == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.normalpricetv;
      TextView normalpricetv = rootView.findViewById(id);
      if (normalpricetv == null) {
        break missingId;
      }

      id = R.id.orderbtn;
      RelativeLayout orderbtn = rootView.findViewById(id);
      if (orderbtn == null) {
        break missingId;
      }

      id = R.id.priceRL;
      RelativeLayout priceRL = rootView.findViewById(id);
      if (priceRL == null) {
        break missingId;
      }

      id = R.id.product_favbtn;
      ImageButton productFavbtn = rootView.findViewById(id);
      if (productFavbtn == null) {
        break missingId;
      }

      id = R.id.product_owner;
      View productOwner = rootView.findViewById(id);
      if (productOwner == null) {
        break missingId;
      }
      // Binds the child views of product_owner as soon as it is found, before the remaining
      // lookups run.
      InflContactUserBinding binding_productOwner = InflContactUserBinding.bind(productOwner);

      id = R.id.productOwnerLL;
      LinearLayout productOwnerLL = rootView.findViewById(id);
      if (productOwnerLL == null) {
        break missingId;
      }

      id = R.id.productdescWebView;
      WrapHeightWebView productdescWebView = rootView.findViewById(id);
      if (productdescWebView == null) {
        break missingId;
      }

      id = R.id.producttitle;
      TextView producttitle = rootView.findViewById(id);
      if (producttitle == null) {
        break missingId;
      }

      id = R.id.refund_expandable;
      View refundExpandable = rootView.findViewById(id);
      if (refundExpandable == null) {
        break missingId;
      }

      // root needs no lookup because it is rootView itself. The cast throws ClassCastException if
      // the layout's top view is not a FrameLayout.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.saveTV;
      TextView saveTV = rootView.findViewById(id);
      if (saveTV == null) {
        break missingId;
      }

      id = R.id.specs_expandable;
      View specsExpandable = rootView.findViewById(id);
      if (specsExpandable == null) {
        break missingId;
      }

      id = R.id.uomtv;
      TextView uomtv = rootView.findViewById(id);
      if (uomtv == null) {
        break missingId;
      }

      // Reached only when no break fired, so every argument passed here is non-null. rootView is
      // cast again and passed both as rootView and as root.
      return new LayoutViewStoreProductBinding((FrameLayout) rootView, SV, btmCarttv, btmFavbtn,
          btmFavtv, btmFloatLL, coinimg, deliveryExpandable, discountedperctv, discountedpricetv,
          leafPointsHelpImg, leafPointsNeededTV, leafPointsRL, mainContent, normalpricetv, orderbtn,
          priceRL, productFavbtn, binding_productOwner, productOwnerLL, productdescWebView,
          producttitle, refundExpandable, root, saveTV, specsExpandable, uomtv);
    }
    // getResourceName turns the integer id into its package:id/name form. A missing btm_favtv
    // would therefore be reported with a name ending in id/btm_favtv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
