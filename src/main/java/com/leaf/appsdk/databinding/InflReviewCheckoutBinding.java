/*
 * Gives typed access to the checkout review layout: a LinearLayout root with text views for order
 * review, success and remarks, the orders container, a success RelativeLayout and a tick image.
 * The inflate overloads build the layout, optionally attach it to a parent, and pass its root to
 * bind. bind resolves the eight children by id and throws naming the first one missing.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflReviewCheckoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView freeDeliveryTV;

  @NonNull
  public final TextView orderReviewTV;

  /**
   * A RelativeLayout nested inside the LinearLayout root, and it must have that class for the
   * typed lookup to succeed.
   */
  @NonNull
  public final RelativeLayout orderSuccessRL;

  @NonNull
  public final LinearLayout ordersLL;

  @NonNull
  public final LinearLayout remarkLL;

  @NonNull
  public final TextView remarkTV;

  @NonNull
  public final TextView successTV;

  /**
   * Must be a MyImageView or a subclass, because the lookup result is assigned to this type.
   */
  @NonNull
  public final MyImageView tickimg;

  /**
   * Reached only from bind, after every child was found.
   */
  private InflReviewCheckoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView freeDeliveryTV, @NonNull TextView orderReviewTV,
      @NonNull RelativeLayout orderSuccessRL, @NonNull LinearLayout ordersLL,
      @NonNull LinearLayout remarkLL, @NonNull TextView remarkTV, @NonNull TextView successTV,
      @NonNull MyImageView tickimg) {
    this.rootView = rootView;
    this.freeDeliveryTV = freeDeliveryTV;
    this.orderReviewTV = orderReviewTV;
    this.orderSuccessRL = orderSuccessRL;
    this.ordersLL = ordersLL;
    this.remarkLL = remarkLL;
    this.remarkTV = remarkTV;
    this.successTV = successTV;
    this.tickimg = tickimg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflReviewCheckoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is called on it.
   */
  @NonNull
  public static InflReviewCheckoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build the root's layout params; attaching is done separately below.
    View root = inflater.inflate(R.layout.infl_review_checkout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflReviewCheckoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // The id is stored before each lookup, so a break carries the failing one. For example, if the
    // first five views are found and remarkTV is not, the message names remarkTV.
    missingId: {
      id = R.id.freeDeliveryTV;
      TextView freeDeliveryTV = rootView.findViewById(id);
      if (freeDeliveryTV == null) {
        break missingId;
      }

      id = R.id.orderReviewTV;
      TextView orderReviewTV = rootView.findViewById(id);
      if (orderReviewTV == null) {
        break missingId;
      }

      id = R.id.orderSuccessRL;
      RelativeLayout orderSuccessRL = rootView.findViewById(id);
      if (orderSuccessRL == null) {
        break missingId;
      }

      id = R.id.ordersLL;
      LinearLayout ordersLL = rootView.findViewById(id);
      if (ordersLL == null) {
        break missingId;
      }

      id = R.id.remarkLL;
      LinearLayout remarkLL = rootView.findViewById(id);
      if (remarkLL == null) {
        break missingId;
      }

      id = R.id.remarkTV;
      TextView remarkTV = rootView.findViewById(id);
      if (remarkTV == null) {
        break missingId;
      }

      id = R.id.successTV;
      TextView successTV = rootView.findViewById(id);
      if (successTV == null) {
        break missingId;
      }

      id = R.id.tickimg;
      MyImageView tickimg = rootView.findViewById(id);
      if (tickimg == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new InflReviewCheckoutBinding((LinearLayout) rootView, freeDeliveryTV, orderReviewTV,
          orderSuccessRL, ordersLL, remarkLL, remarkTV, successTV, tickimg);
    }
    // Reached only by a break; the message gives the id's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
