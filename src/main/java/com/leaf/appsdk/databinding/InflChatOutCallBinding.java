/*
 * Binds the infl_chat_out_call layout: a RelativeLayout root with date, duration and phoneimg.
 * inflate builds the tree, optionally adds it to a parent, and passes the root to bind. bind
 * resolves the three children by ID in that order and either returns an instance with every field
 * set or throws naming the first ID it could not find.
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

public final class InflChatOutCallBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView duration;

  @NonNull
  public final MyImageView phoneimg;

  /**
   * Private, so instances come only from bind with all three views found.
   */
  private InflChatOutCallBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull TextView duration, @NonNull MyImageView phoneimg) {
    this.rootView = rootView;
    this.date = date;
    this.duration = duration;
    this.phoneimg = phoneimg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflChatOutCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached, with no parent from which to derive layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflChatOutCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the return value for bind. Attaching, when
    // requested, happens next.
    View root = inflater.inflate(R.layout.infl_chat_out_call, parent, false);
    // A true flag requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflChatOutCallBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks here with id still set to that view's ID. For example, if phoneimg
    // is absent, date and duration are found first, and the message names phoneimg.
    missingId: {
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

      // Throws ClassCastException if the root view is not a RelativeLayout.
      return new InflChatOutCallBinding((RelativeLayout) rootView, date, duration, phoneimg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
