/*
 * Holds typed references to a contact row with a RelativeLayout root: the owner's image, name and
 * description, plus chat and phone icons. Besides being inflated on its own through either inflate
 * overload, this row is also bound inside the coupon detail layout, where
 * InflCouponDetailBinding.bind passes the view it found for ownerRL to this class's bind. bind
 * resolves the five children in order and throws naming the first one missing.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflContactUserBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MyImageView chaticon;

  @NonNull
  public final TextView ownerdesc;

  @NonNull
  public final MyImageView ownerimg;

  @NonNull
  public final TextView ownername;

  @NonNull
  public final MyImageView phoneicon;

  private InflContactUserBinding(@NonNull RelativeLayout rootView, @NonNull MyImageView chaticon,
      @NonNull TextView ownerdesc, @NonNull MyImageView ownerimg, @NonNull TextView ownername,
      @NonNull MyImageView phoneicon) {
    this.rootView = rootView;
    this.chaticon = chaticon;
    this.ownerdesc = ownerdesc;
    this.ownerimg = ownerimg;
    this.ownername = ownername;
    this.phoneicon = phoneicon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflContactUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, because no parent is given and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflContactUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, the row is added to the parent after inflation, which means the
    // parent must be non-null.
    View root = inflater.inflate(R.layout.infl_contact_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order chaticon, ownerdesc, ownerimg, ownername, phoneicon. When this class
   * is used as a nested binding, a missing child here surfaces as the exception thrown by the
   * outer bind call.
   */
  @NonNull
  public static InflContactUserBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds its resource ID.
    int id;
    missingId: {
      id = R.id.chaticon;
      MyImageView chaticon = rootView.findViewById(id);
      if (chaticon == null) {
        break missingId;
      }

      id = R.id.ownerdesc;
      TextView ownerdesc = rootView.findViewById(id);
      if (ownerdesc == null) {
        break missingId;
      }

      id = R.id.ownerimg;
      MyImageView ownerimg = rootView.findViewById(id);
      if (ownerimg == null) {
        break missingId;
      }

      id = R.id.ownername;
      TextView ownername = rootView.findViewById(id);
      if (ownername == null) {
        break missingId;
      }

      id = R.id.phoneicon;
      MyImageView phoneicon = rootView.findViewById(id);
      if (phoneicon == null) {
        break missingId;
      }

      // The root must be a RelativeLayout. In the coupon detail layout, this requires the view
      // with ID ownerRL to be a RelativeLayout, or the cast throws ClassCastException.
      return new InflContactUserBinding((RelativeLayout) rootView, chaticon, ownerdesc, ownerimg,
          ownername, phoneicon);
    }
    // id holds the ID of the first child that could not be found, and its resource name is
    // reported in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
