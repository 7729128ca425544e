/*
 * Holds typed references to the views of an outgoing chat text row: a date label, the message
 * text, a delete button, a retry-send button and an update button. The row has no retry-download
 * or progress views. Inflation through either overload ends in bind, which resolves the five
 * children in a fixed order and throws for the first one that is absent.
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

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflChatOutTextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final MyImageView deleteBtn;

  @NonNull
  public final TextView msg;

  @NonNull
  public final MyImageView retrySendBtn;

  @NonNull
  public final Button updatebtn;

  private InflChatOutTextBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull MyImageView deleteBtn, @NonNull TextView msg, @NonNull MyImageView retrySendBtn,
      @NonNull Button updatebtn) {
    this.rootView = rootView;
    this.date = date;
    this.deleteBtn = deleteBtn;
    this.msg = msg;
    this.retrySendBtn = retrySendBtn;
    this.updatebtn = updatebtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflChatOutTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the row is detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflChatOutTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params here; the row is attached by addView when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.infl_chat_out_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The search order is date, delete_btn, msg, retry_send_btn, updatebtn. A layout that lacks only
   * updatebtn therefore passes the first four checks and then fails on updatebtn.
   */
  @NonNull
  public static InflChatOutTextBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds its resource ID.
    int id;
    missingId: {
      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.delete_btn;
      MyImageView deleteBtn = rootView.findViewById(id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = rootView.findViewById(id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.retry_send_btn;
      MyImageView retrySendBtn = rootView.findViewById(id);
      if (retrySendBtn == null) {
        break missingId;
      }

      id = R.id.updatebtn;
      Button updatebtn = rootView.findViewById(id);
      if (updatebtn == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, which throws ClassCastException if the layout's root
      // has another type.
      return new InflChatOutTextBinding((RelativeLayout) rootView, date, deleteBtn, msg,
          retrySendBtn, updatebtn);
    }
    // The resource name of the ID held in id, which is the last lookup that returned null, becomes
    // part of the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
