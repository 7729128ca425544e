/*
 * Binds the order review layout's twelve children to typed public fields: eight text views and
 * four linear layout containers. The inflate overloads build the tree from the layout resource and
 * pass its root to bind. bind resolves every child by ID through findViewById on that root, in the
 * order written. If any child is absent, it throws with that child's resource name. Otherwise the
 * private constructor stores the root and all twelve children in final fields. Callers then read
 * or fill them directly, for example setting text on subtotalTV or adding rows to itemsLL.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflOneReviewOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView communityPickupArrivalTV;

  @NonNull
  public final TextView communityPickupCompanyTV;

  @NonNull
  public final LinearLayout communityPickupLL;

  @NonNull
  public final TextView deliveryAddressTV;

  @NonNull
  public final TextView deliveryArrivalTV;

  @NonNull
  public final LinearLayout deliveryLL;

  @NonNull
  public final LinearLayout itemsLL;

  @NonNull
  public final TextView onlinepaymentTV;

  @NonNull
  public final TextView orderTitleTV;

  @NonNull
  public final LinearLayout pickupLL;

  @NonNull
  public final TextView pickupTimeTV;

  @NonNull
  public final TextView subtotalTV;

  /**
   * Eight parameters share the TextView type and four share LinearLayout. Swapping two of the same
   * type still compiles but wires fields to the wrong views, so the argument order in bind must
   * match this list.
   */
  private InflOneReviewOrderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView communityPickupArrivalTV, @NonNull TextView communityPickupCompanyTV,
      @NonNull LinearLayout communityPickupLL, @NonNull TextView deliveryAddressTV,
      @NonNull TextView deliveryArrivalTV, @NonNull LinearLayout deliveryLL,
      @NonNull LinearLayout itemsLL, @NonNull TextView onlinepaymentTV,
      @NonNull TextView orderTitleTV, @NonNull LinearLayout pickupLL, @NonNull TextView pickupTimeTV,
      @NonNull TextView subtotalTV) {
    this.rootView = rootView;
    this.communityPickupArrivalTV = communityPickupArrivalTV;
    this.communityPickupCompanyTV = communityPickupCompanyTV;
    this.communityPickupLL = communityPickupLL;
    this.deliveryAddressTV = deliveryAddressTV;
    this.deliveryArrivalTV = deliveryArrivalTV;
    this.deliveryLL = deliveryLL;
    this.itemsLL = itemsLL;
    this.onlinepaymentTV = onlinepaymentTV;
    this.orderTitleTV = orderTitleTV;
    this.pickupLL = pickupLL;
    this.pickupTimeTV = pickupTimeTV;
    this.subtotalTV = subtotalTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflOneReviewOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no parent layout params are applied and the returned root is
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflOneReviewOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here, and attaching happens separately below.
    // attachToParent set to true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.infl_one_review_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflOneReviewOrderBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // Any break leaves this block, skips the return, and lands on the throw below with id still
    // set to the lookup that failed.
    missingId: {
      id = R.id.communityPickupArrivalTV;
      // findViewById searches rootView and its descendants, so a view with this ID anywhere inside
      // the inflated tree satisfies the lookup.
      TextView communityPickupArrivalTV = (TextView) rootView.findViewById(id);
      if (communityPickupArrivalTV == null) {
        break missingId;
      }

      id = R.id.communityPickupCompanyTV;
      TextView communityPickupCompanyTV = (TextView) rootView.findViewById(id);
      if (communityPickupCompanyTV == null) {
        break missingId;
      }

      id = R.id.communityPickupLL;
      LinearLayout communityPickupLL = (LinearLayout) rootView.findViewById(id);
      if (communityPickupLL == null) {
        break missingId;
      }

      id = R.id.deliveryAddressTV;
      TextView deliveryAddressTV = (TextView) rootView.findViewById(id);
      if (deliveryAddressTV == null) {
        break missingId;
      }

      id = R.id.deliveryArrivalTV;
      TextView deliveryArrivalTV = (TextView) rootView.findViewById(id);
      if (deliveryArrivalTV == null) {
        break missingId;
      }

      id = R.id.deliveryLL;
      LinearLayout deliveryLL = (LinearLayout) rootView.findViewById(id);
      if (deliveryLL == null) {
        break missingId;
      }

      id = R.id.itemsLL;
      LinearLayout itemsLL = (LinearLayout) rootView.findViewById(id);
      if (itemsLL == null) {
        break missingId;
      }

      id = R.id.onlinepaymentTV;
      TextView onlinepaymentTV = (TextView) rootView.findViewById(id);
      if (onlinepaymentTV == null) {
        break missingId;
      }

      id = R.id.orderTitleTV;
      TextView orderTitleTV = (TextView) rootView.findViewById(id);
      if (orderTitleTV == null) {
        break missingId;
      }

      id = R.id.pickupLL;
      LinearLayout pickupLL = (LinearLayout) rootView.findViewById(id);
      if (pickupLL == null) {
        break missingId;
      }

      id = R.id.pickupTimeTV;
      TextView pickupTimeTV = (TextView) rootView.findViewById(id);
      if (pickupTimeTV == null) {
        break missingId;
      }

      id = R.id.subtotalTV;
      TextView subtotalTV = (TextView) rootView.findViewById(id);
      if (subtotalTV == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after all twelve
      // lookups have succeeded.
      return new InflOneReviewOrderBinding((LinearLayout) rootView, communityPickupArrivalTV,
          communityPickupCompanyTV, communityPickupLL, deliveryAddressTV, deliveryArrivalTV,
          deliveryLL, itemsLL, onlinepaymentTV, orderTitleTV, pickupLL, pickupTimeTV, subtotalTV);
    }
    // Only the first missing view in lookup order is reported. For example, if deliveryLL is
    // absent, the six earlier lookups pass, id holds R.id.deliveryLL, and the message names that
    // entry; later views are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
