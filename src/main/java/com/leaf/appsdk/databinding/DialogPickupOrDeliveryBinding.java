/*
 * Binds the dialog_pickup_or_delivery layout, a LinearLayout root with a child LinearLayout and a
 * submit Button, to final fields. inflate produces the tree and passes it to bind. bind requires
 * both children and throws a NullPointerException naming the first one absent.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class DialogPickupOrDeliveryBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; bind sets it to the view it was passed, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout childLL;

  @NonNull
  public final Button submitbtn;

  private DialogPickupOrDeliveryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout childLL, @NonNull Button submitbtn) {
    this.rootView = rootView;
    this.childLL = childLL;
    this.submitbtn = submitbtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPickupOrDeliveryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPickupOrDeliveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; passing attachToParent true requires a non-null parent because
    // addView is called on it directly.
    View root = inflater.inflate(R.layout.dialog_pickup_or_delivery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPickupOrDeliveryBinding bind(@NonNull View rootView) {
    // id holds the view that was not found when the block is left early
    int id;
    // childLL is checked before submitbtn, so when both are missing the exception names childLL.
    missingId: {
      id = R.id.childLL;
      LinearLayout childLL = rootView.findViewById(id);
      if (childLL == null) {
        break missingId;
      }

      id = R.id.submitbtn;
      Button submitbtn = rootView.findViewById(id);
      if (submitbtn == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here rather than the
      // missing-view exception.
      return new DialogPickupOrDeliveryBinding((LinearLayout) rootView, childLL, submitbtn);
    }
    // The id is the one from the failed step, turned into a readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
