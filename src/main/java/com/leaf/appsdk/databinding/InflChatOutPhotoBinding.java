/*
 * Holds typed references to the views of an outgoing chat photo row: a date label, the image, a
 * progress bar, a delete button, a retry-download button and a retry-send button. Callers can
 * inflate the layout through either inflate method, both of which end in bind, or pass an already
 * inflated row straight to bind. bind looks up each child by ID in a fixed order. It builds the
 * holder only when all six are found, and otherwise throws naming the first ID it could not find.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflChatOutPhotoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final MyImageView deleteBtn;

  @NonNull
  public final MyImageView img;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final Button retryDownloadBtn;

  @NonNull
  public final MyImageView retrySendBtn;

  private InflChatOutPhotoBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull MyImageView deleteBtn, @NonNull MyImageView img, @NonNull ProgressBar progressBar1,
      @NonNull Button retryDownloadBtn, @NonNull MyImageView retrySendBtn) {
    this.rootView = rootView;
    this.date = date;
    this.deleteBtn = deleteBtn;
    this.img = img;
    this.progressBar1 = progressBar1;
    this.retryDownloadBtn = retryDownloadBtn;
    this.retrySendBtn = retrySendBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflChatOutPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated row gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflChatOutPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params that suit it; attaching
    // happens in the check below, so when attachToParent is true the parent must be non-null
    // because it is dereferenced.
    View root = inflater.inflate(R.layout.infl_chat_out_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflChatOutPhotoBinding bind(@NonNull View rootView) {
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

      id = R.id.img;
      MyImageView img = rootView.findViewById(id);
      if (img == null) {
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
      MyImageView retrySendBtn = rootView.findViewById(id);
      if (retrySendBtn == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; a different root type makes
      // bind throw ClassCastException even when every child was found.
      return new InflChatOutPhotoBinding((RelativeLayout) rootView, date, deleteBtn, img,
          progressBar1, retryDownloadBtn, retrySendBtn);
    }
    // Converts the numeric ID into its full package:type/name resource name, so the message
    // identifies the missing entry, such as retry_send_btn, rather than showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
