/*
 * Binds the infl_chat_in_sound layout: a RelativeLayout root and eight child views, namely date,
 * duration, playimg, progressBar1, retry_download_btn, soundwrap, stopimg and usernametv.
 * Inflating always goes through bind. bind resolves the children in that order and builds the
 * instance only when each one is found, so callers can use every field without a null check.
 * playimg and stopimg are separate ImageViews, and both must be present for bind to succeed.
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

public final class InflChatInSoundBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView playimg;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final Button retryDownloadBtn;

  @NonNull
  public final RelativeLayout soundwrap;

  @NonNull
  public final ImageView stopimg;

  @NonNull
  public final TextView usernametv;

  /**
   * Private, so the only way to get an instance is through bind or inflate, after all eight
   * lookups have succeeded.
   */
  private InflChatInSoundBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull TextView duration, @NonNull ImageView playimg, @NonNull ProgressBar progressBar1,
      @NonNull Button retryDownloadBtn, @NonNull RelativeLayout soundwrap,
      @NonNull ImageView stopimg, @NonNull TextView usernametv) {
    this.rootView = rootView;
    this.date = date;
    this.duration = duration;
    this.playimg = playimg;
    this.progressBar1 = progressBar1;
    this.retryDownloadBtn = retryDownloadBtn;
    this.soundwrap = soundwrap;
    this.stopimg = stopimg;
    this.usernametv = usernametv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflChatInSoundBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent. The root is returned detached, and its layout_* attributes are
    // not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflChatInSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the return value. Passing parent still lets
    // LayoutInflater build layout params suited to it.
    View root = inflater.inflate(R.layout.infl_chat_in_sound, parent, false);
    // parent must be non-null whenever this is true, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflChatInSoundBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, and the first null result breaks out of the block. For
    // example, if stopimg is missing, six lookups succeed, the seventh breaks with id equal to
    // R.id.stopimg, and usernametv is never looked up.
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

      id = R.id.soundwrap;
      RelativeLayout soundwrap = rootView.findViewById(id);
      if (soundwrap == null) {
        break missingId;
      }

      id = R.id.stopimg;
      ImageView stopimg = rootView.findViewById(id);
      if (stopimg == null) {
        break missingId;
      }

      id = R.id.usernametv;
      TextView usernametv = rootView.findViewById(id);
      if (usernametv == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view is not a RelativeLayout.
      return new InflChatInSoundBinding((RelativeLayout) rootView, date, duration, playimg,
          progressBar1, retryDownloadBtn, soundwrap, stopimg, usernametv);
    }
    // Reached only after a break, so id names exactly one missing view. getResourceName turns it
    // into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
