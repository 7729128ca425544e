/*
 * Holds typed references to the views of an outgoing chat sound row: date and duration labels,
 * play and stop images, a progress bar, and delete, retry-download and retry-send controls. The
 * two inflate methods and a direct call to bind all produce the holder through bind. bind resolves
 * the eight children by ID one after another, and the first one missing stops the lookup and
 * raises a NullPointerException that names it. The root view itself is kept as the RelativeLayout
 * returned by getRoot.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflChatOutSoundBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView deleteBtn;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView playimg;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final Button retryDownloadBtn;

  @NonNull
  public final ImageView retrySendBtn;

  @NonNull
  public final ImageView stopimg;

  private InflChatOutSoundBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull ImageView deleteBtn, @NonNull TextView duration, @NonNull ImageView playimg,
      @NonNull ProgressBar progressBar1, @NonNull Button retryDownloadBtn,
      @NonNull ImageView retrySendBtn, @NonNull ImageView stopimg) {
    this.rootView = rootView;
    this.date = date;
    this.deleteBtn = deleteBtn;
    this.duration = duration;
    this.playimg = playimg;
    this.progressBar1 = progressBar1;
    this.retryDownloadBtn = retryDownloadBtn;
    this.retrySendBtn = retrySendBtn;
    this.stopimg = stopimg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflChatOutSoundBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the row is inflated without container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflChatOutSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always given to the inflater as false, and the row is added to the parent
    // by hand, which needs a non-null parent whenever the flag is true.
    View root = inflater.inflate(R.layout.infl_chat_out_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order date, delete_btn, duration, playimg, progressBar1,
   * retry_download_btn, retry_send_btn, stopimg. If both playimg and stopimg are missing, the
   * exception names playimg, because the block is left before stopimg is ever searched for.
   */
  @NonNull
  public static InflChatOutSoundBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds its resource ID.
    int id;
    missingId: {
      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.delete_btn;
      ImageView deleteBtn = rootView.findViewById(id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = rootView.findViewById(id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.playimg;
      ImageView playimg = rootView.findViewById(id);
      if (playimg == null) {
        break missingId;
      }

      id = R.id.progressBar1;
      ProgressBar progressBar1 = rootView.findViewById(id);
      if (progressBar1 == null) {
        break missingId;
      }

      id = R.id.retry_download_btn;
      Button retryDownloadBtn = rootView.findViewById(id);
      if (retryDownloadBtn == null) {
        break missingId;
      }

      id = R.id.retry_send_btn;
      ImageView retrySendBtn = rootView.findViewById(id);
      if (retrySendBtn == null) {
        break missingId;
      }

      id = R.id.stopimg;
      ImageView stopimg = rootView.findViewById(id);
      if (stopimg == null) {
        break missingId;
      }

      // All eight children were found; the root is cast to RelativeLayout, which throws
      // ClassCastException if the layout's root has another type.
      return new InflChatOutSoundBinding((RelativeLayout) rootView, date, deleteBtn, duration,
          playimg, progressBar1, retryDownloadBtn, retrySendBtn, stopimg);
    }
    // Runs only after a break, when id still holds the ID of the lookup that returned null; its
    // resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
