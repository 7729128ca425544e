/*
 * Binds the infl_chat_in_sticker layout: a RelativeLayout root holding date, gifimg, img,
 * progressBar1, retry_download_btn and usernametv. Both the GifMovieView gifimg and the
 * MyImageView img are required. The three-argument inflate builds the tree, optionally attaches
 * it, and passes the root to bind. bind resolves each child in field order and throws on the first
 * ID it cannot find, so a returned instance has no null fields.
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
import com.leaf.common.view.GifMovieView;

public final class InflChatInStickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final GifMovieView gifimg;

  @NonNull
  public final MyImageView img;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final Button retryDownloadBtn;

  @NonNull
  public final TextView usernametv;

  /**
   * Private, so instances are made only by bind with all six children resolved.
   */
  private InflChatInStickerBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull GifMovieView gifimg, @NonNull MyImageView img, @NonNull ProgressBar progressBar1,
      @NonNull Button retryDownloadBtn, @NonNull TextView usernametv) {
    this.rootView = rootView;
    this.date = date;
    this.gifimg = gifimg;
    this.img = img;
    this.progressBar1 = progressBar1;
    this.retryDownloadBtn = retryDownloadBtn;
    this.usernametv = usernametv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflChatInStickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching. The caller must later add getRoot() to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflChatInStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the inflated root, which bind needs. With true it
    // would return the parent.
    View root = inflater.inflate(R.layout.infl_chat_in_sticker, parent, false);
    // parent must be non-null here, since addView is invoked on it unguarded.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflChatInStickerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first miss, and id names that view. For example, if gifimg is absent,
    // only date has been found when the break runs, and the message names gifimg.
    missingId: {
      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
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

      id = R.id.usernametv;
      TextView usernametv = rootView.findViewById(id);
      if (usernametv == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view is not a RelativeLayout.
      return new InflChatInStickerBinding((RelativeLayout) rootView, date, gifimg, img,
          progressBar1, retryDownloadBtn, usernametv);
    }
    // id is valid here because each break happens right after it was set.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
