/*
 * Holds direct references to the views of the infl_chat_in_call layout: a RelativeLayout root plus
 * callwrap, date, duration, phoneimg and usernametv. Callers either inflate the layout through the
 * static overloads or bind a view that is already inflated. Both paths end in bind, which resolves
 * each child by ID in field order and stops at the first one that is absent.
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

public final class InflChatInCallBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout callwrap;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView duration;

  @NonNull
  public final MyImageView phoneimg;

  @NonNull
  public final TextView usernametv;

  /**
   * Private, so every instance comes from bind with all five children already resolved.
   */
  private InflChatInCallBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout callwrap, @NonNull TextView date, @NonNull TextView duration,
      @NonNull MyImageView phoneimg, @NonNull TextView usernametv) {
    this.rootView = rootView;
    this.callwrap = callwrap;
    this.date = date;
    this.duration = duration;
    this.phoneimg = phoneimg;
    this.usernametv = usernametv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflChatInCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without layout params derived from a parent. Use the
    // three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflChatInCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only. Attachment is done afterwards so that bind
    // always receives the inflated root, not the container.
    View root = inflater.inflate(R.layout.infl_chat_in_call, parent, false);
    // Requires a non-null parent when true, because addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflChatInCallBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block skips the constructor call. id is left holding the ID of
    // the first view that findViewById could not find among the root and its descendants.
    missingId: {
      id = R.id.callwrap;
      RelativeLayout callwrap = rootView.findViewById(id);
      if (callwrap == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = rootView.findViewById(id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.phoneimg;
      MyImageView phoneimg = rootView.findViewById(id);
      if (phoneimg == null) {
        break missingId;
      }

      id = R.id.usernametv;
      TextView usernametv = rootView.findViewById(id);
      if (usernametv == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout, even when all five IDs
      // resolved.
      return new InflChatInCallBinding((RelativeLayout) rootView, callwrap, date, duration,
          phoneimg, usernametv);
    }
    // The resolved resource name makes the NullPointerException say which view was missing, rather
    // than giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
