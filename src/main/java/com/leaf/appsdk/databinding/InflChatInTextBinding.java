/*
 * Binds the infl_chat_in_text layout: a RelativeLayout root with date, msg, updatebtn and
 * usernametv. Both inflate overloads end in bind. bind looks up each child by ID in that order and
 * constructs the instance only if all four exist. Otherwise it throws an exception naming the
 * first missing ID, so callers never see a null field.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflChatInTextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView msg;

  @NonNull
  public final Button updatebtn;

  @NonNull
  public final TextView usernametv;

  /**
   * Private, so instances come only from bind after its four lookups succeed.
   */
  private InflChatInTextBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull TextView msg, @NonNull Button updatebtn, @NonNull TextView usernametv) {
    this.rootView = rootView;
    this.date = date;
    this.msg = msg;
    this.updatebtn = updatebtn;
    this.usernametv = usernametv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflChatInTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent. The root stays detached, and its layout_* attributes are not applied as
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflChatInTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params while attachToRoot stays false, so bind gets the
    // inflated root rather than the container.
    View root = inflater.inflate(R.layout.infl_chat_in_text, parent, false);
    // parent must be non-null whenever this is true, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflChatInTextBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup so that a break leaves it on the missing view. For example, if
    // updatebtn is absent, date and msg are found, and the message names updatebtn.
    missingId: {
      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = rootView.findViewById(id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.updatebtn;
      Button updatebtn = rootView.findViewById(id);
      if (updatebtn == null) {
        break missingId;
      }

      id = R.id.usernametv;
      TextView usernametv = rootView.findViewById(id);
      if (usernametv == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view is not a RelativeLayout.
      return new InflChatInTextBinding((RelativeLayout) rootView, date, msg, updatebtn,
          usernametv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
