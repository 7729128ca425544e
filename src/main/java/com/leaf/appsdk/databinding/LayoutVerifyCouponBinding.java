/*
 * Binds the coupon-verification layout. inflate builds the tree from R.layout.layout_verify_coupon
 * and passes its root to bind. bind looks up fourteen required views by id and wraps the one with
 * id border in its own InflGraySeperatorBinding. It then stores everything with the root on a new
 * binding. bind throws on the first id it cannot find, and any exception from the nested bind
 * propagates before the later views are checked.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutVerifyCouponBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  /**
   * This field is not a view but the nested binding made from the view with id border. That view
   * is not kept as a field of its own.
   */
  @NonNull
  public final InflGraySeperatorBinding border;

  @NonNull
  public final LinearLayout couponContent;

  @NonNull
  public final LinearLayout mainContent;

  /**
   * Typed as TextView, so any TextView subclass, Button included, satisfies the lookup.
   */
  @NonNull
  public final TextView minusbtn;

  @NonNull
  public final Button plusbtn;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final Button submitbtn;

  /**
   * Plain View fields accept a view of any class under these ids, so these two lookups cannot fail
   * on type.
   */
  @NonNull
  public final View totalborder1;

  @NonNull
  public final View totalborder2;

  @NonNull
  public final TextView totalpriceTV;

  @NonNull
  public final TextView unitpriceTV;

  @NonNull
  public final RelativeLayout usecouponLL;

  @NonNull
  public final EditText usequantityET;

  @NonNull
  public final TextView usequantityTV;

  /**
   * The constructor is private, so every binding comes from bind with all lookups already checked.
   */
  private LayoutVerifyCouponBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull InflGraySeperatorBinding border, @NonNull LinearLayout couponContent,
      @NonNull LinearLayout mainContent, @NonNull TextView minusbtn, @NonNull Button plusbtn,
      @NonNull FrameLayout root, @NonNull Button submitbtn, @NonNull View totalborder1,
      @NonNull View totalborder2, @NonNull TextView totalpriceTV, @NonNull TextView unitpriceTV,
      @NonNull RelativeLayout usecouponLL, @NonNull EditText usequantityET,
      @NonNull TextView usequantityTV) {
    this.rootView = rootView;
    this.SV = SV;
    this.border = border;
    this.couponContent = couponContent;
    this.mainContent = mainContent;
    this.minusbtn = minusbtn;
    this.plusbtn = plusbtn;
    this.root = root;
    this.submitbtn = submitbtn;
    this.totalborder1 = totalborder1;
    this.totalborder2 = totalborder2;
    this.totalpriceTV = totalpriceTV;
    this.unitpriceTV = unitpriceTV;
    this.usecouponLL = usecouponLL;
    this.usequantityET = usequantityET;
    this.usequantityTV = usequantityTV;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVerifyCouponBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach, so the caller adds getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVerifyCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not asked to attach, so it returns the layout's own root for bind. Attaching
    // happens through addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_verify_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVerifyCouponBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // Example: if SV, border, couponContent and mainContent are found but minusbtn is not, id
    // holds R.id.minusbtn at the break and the message names it. plusbtn and every later view are
    // never looked up.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.border;
      // Looked up as a plain View because its fields are resolved by the nested binding rather
      // than here.
      View border = rootView.findViewById(id);
      if (border == null) {
        break missingId;
      }
      // Only the found border view is passed on. Its inner views are resolved by
      // InflGraySeperatorBinding.bind, and any exception it throws leaves this method before
      // couponContent is checked.
      InflGraySeperatorBinding binding_border = InflGraySeperatorBinding.bind(border);

      id = R.id.couponContent;
      LinearLayout couponContent = rootView.findViewById(id);
      if (couponContent == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.minusbtn;
      TextView minusbtn = rootView.findViewById(id);
      if (minusbtn == null) {
        break missingId;
      }

      id = R.id.plusbtn;
      Button plusbtn = rootView.findViewById(id);
      if (plusbtn == null) {
        break missingId;
      }

      // Reached only after the first six lookups and the nested bind succeed, so a root that is
      // not a FrameLayout throws ClassCastException only then.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.submitbtn;
      Button submitbtn = rootView.findViewById(id);
      if (submitbtn == null) {
        break missingId;
      }

      id = R.id.totalborder1;
      View totalborder1 = rootView.findViewById(id);
      if (totalborder1 == null) {
        break missingId;
      }

      id = R.id.totalborder2;
      View totalborder2 = rootView.findViewById(id);
      if (totalborder2 == null) {
        break missingId;
      }

      id = R.id.totalpriceTV;
      TextView totalpriceTV = rootView.findViewById(id);
      if (totalpriceTV == null) {
        break missingId;
      }

      id = R.id.unitpriceTV;
      TextView unitpriceTV = rootView.findViewById(id);
      if (unitpriceTV == null) {
        break missingId;
      }

      id = R.id.usecouponLL;
      RelativeLayout usecouponLL = rootView.findViewById(id);
      if (usecouponLL == null) {
        break missingId;
      }

      id = R.id.usequantityET;
      EditText usequantityET = rootView.findViewById(id);
      if (usequantityET == null) {
        break missingId;
      }

      id = R.id.usequantityTV;
      TextView usequantityTV = rootView.findViewById(id);
      if (usequantityTV == null) {
        break missingId;
      }

      return new LayoutVerifyCouponBinding((FrameLayout) rootView, SV, binding_border, couponContent,
          mainContent, minusbtn, plusbtn, root, submitbtn, totalborder1, totalborder2, totalpriceTV,
          unitpriceTV, usecouponLL, usequantityET, usequantityTV);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message. It
    // throws Resources.NotFoundException for an id these resources lack.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
