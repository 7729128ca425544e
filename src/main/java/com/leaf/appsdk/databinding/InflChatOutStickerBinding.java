/*
 * Holds typed references to the views of an outgoing chat sticker row: a date label, an animated
 * view (gifimg), a still image view (img), a delete button, a retry-download button and a
 * retry-send button. Unlike the photo and sound rows, this row has no progress bar. Both inflate
 * overloads end in bind, which looks up the six children in order. bind returns the holder only
 * when all six exist, and otherwise throws for the first one missing.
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
import com.leaf.common.view.GifMovieView;

public final class InflChatOutStickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final MyImageView deleteBtn;

  @NonNull
  public final GifMovieView gifimg;

  @NonNull
  public final MyImageView img;

  @NonNull
  public final Button retryDownloadBtn;

  @NonNull
  public final MyImageView retrySendBtn;

  private InflChatOutStickerBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull MyImageView deleteBtn, @NonNull GifMovieView gifimg, @NonNull MyImageView img,
      @NonNull Button retryDownloadBtn, @NonNull MyImageView retrySendBtn) {
    this.rootView = rootView;
    this.date = date;
    this.deleteBtn = deleteBtn;
    this.gifimg = gifimg;
    this.img = img;
    this.retryDownloadBtn = retryDownloadBtn;
    this.retrySendBtn = retrySendBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflChatOutStickerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attaching gives a detached row whose layout params come only from the
    // layout itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflChatOutStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the row to the parent; a true attachToParent adds it afterwards, so
    // the parent cannot be null in that case.
    View root = inflater.inflate(R.layout.infl_chat_out_sticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Both gifimg and img are required, so a layout that contains only one of the two sticker views
   * fails here. If both are missing, the message names gifimg, because it is looked up first.
   */
  @NonNull
  public static InflChatOutStickerBinding bind(@NonNull View rootView) {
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

      id = R.id.gifimg;
      GifMovieView gifimg = rootView.findViewById(id);
      if (gifimg == null) {
        break missingId;
      }

      id = R.id.img;
      MyImageView img = rootView.findViewById(id);
      if (img == null) {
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

      // The root must be a RelativeLayout; the cast throws ClassCastException otherwise.
      return new InflChatOutStickerBinding((RelativeLayout) rootView, date, deleteBtn, gifimg, img,
          retryDownloadBtn, retrySendBtn);
    }
    // id holds the ID whose lookup returned null, and its resource name is put into the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
