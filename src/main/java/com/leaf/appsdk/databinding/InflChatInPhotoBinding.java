/*
 * Binds the infl_chat_in_photo layout: a RelativeLayout root with date, img, progressBar1,
 * retry_download_btn and usernametv. The three-argument inflate creates the tree, optionally adds
 * it to a parent, and passes the root to bind. bind looks up each child in that order and either
 * builds the instance with all five references or throws naming the first ID it could not find.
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

public final class InflChatInPhotoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final MyImageView img;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final Button retryDownloadBtn;

  @NonNull
  public final TextView usernametv;

  /**
   * Private, so only bind creates instances, after each view has been checked non-null.
   */
  private InflChatInPhotoBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull MyImageView img, @NonNull ProgressBar progressBar1,
      @NonNull Button retryDownloadBtn, @NonNull TextView usernametv) {
    this.rootView = rootView;
    this.date = date;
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
  public static InflChatInPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_* attributes get no parent to build layout params
    // from, and the view is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflChatInPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so inflate returns the inflated root itself. A true flag is
    // handled by addView below instead.
    View root = inflater.inflate(R.layout.infl_chat_in_photo, parent, false);
    // parent is @Nullable but must not be null here, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflChatInPhotoBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order and stop at the first miss, with id left on that view's ID. For
    // example, if retry_download_btn is absent, date, img and progressBar1 are found first, and
    // the message names retry_download_btn.
    missingId: {
      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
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
      return new InflChatInPhotoBinding((RelativeLayout) rootView, date, img, progressBar1,
          retryDownloadBtn, usernametv);
    }
    // id always holds a looked-up ID here, because only a break reaches this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
