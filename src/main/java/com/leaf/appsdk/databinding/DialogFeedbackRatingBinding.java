/*
 * Binds the dialog_feedback_rating layout into an object with a comment field, a rating bar, a
 * submit button and the root ScrollView. An inflate overload builds the tree and passes its root
 * to bind. bind checks three child ids in order and throws a NullPointerException naming the first
 * absent one. The fourth view field is the root itself, so it can never be missing.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.thebnich.floatinghintedittext.FloatingHintEditText;

public final class DialogFeedbackRatingBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final FloatingHintEditText commentET;

  @NonNull
  public final RatingBar ratingbar;

  @NonNull
  public final Button submitbtn;

  @NonNull
  public final ScrollView sv;

  /**
   * Only bind calls this, passing the root twice: once as rootView and once as sv.
   */
  private DialogFeedbackRatingBinding(@NonNull ScrollView rootView,
      @NonNull FloatingHintEditText commentET, @NonNull RatingBar ratingbar,
      @NonNull Button submitbtn, @NonNull ScrollView sv) {
    this.rootView = rootView;
    this.commentET = commentET;
    this.ratingbar = ratingbar;
    this.submitbtn = submitbtn;
    this.sv = sv;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFeedbackRatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFeedbackRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind gets the layout root; attaching, when asked, is done by
    // hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_feedback_rating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFeedbackRatingBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Only three lookups can fail here; a null at any of them skips the return and reaches the
    // error code.
    missingId: {
      id = R.id.commentET;
      FloatingHintEditText commentET = rootView.findViewById(id);
      if (commentET == null) {
        break missingId;
      }

      id = R.id.ratingbar;
      RatingBar ratingbar = rootView.findViewById(id);
      if (ratingbar == null) {
        break missingId;
      }

      id = R.id.submitbtn;
      Button submitbtn = rootView.findViewById(id);
      if (submitbtn == null) {
        break missingId;
      }

      // Not a lookup: sv is the root cast to ScrollView, so it never causes the missing-view
      // error, but a non-ScrollView root fails here with ClassCastException.
      ScrollView sv = (ScrollView) rootView;

      return new DialogFeedbackRatingBinding((ScrollView) rootView, commentET, ratingbar, submitbtn,
          sv);
    }
    // Names only the first absent id. For example, a layout lacking both ratingbar and submitbtn
    // reports ":id/ratingbar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
