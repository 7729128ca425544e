/*
 * Binds the dialog_review layout, whose root is a ScrollView, to typed fields for its rating bar,
 * text views, review container, submit button and an included separator. The inflate overloads
 * create the tree and hand it to bind. bind checks each id in turn and throws NullPointerException
 * naming the first one that is missing; otherwise it builds a holder of final references. The
 * separator is wrapped by InflGraySeperatorBinding.bind rather than kept as a raw view, and sv is
 * simply the root itself.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class DialogReviewBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Holds the nested binding for the view found under R.id.border, not the View itself.
   */
  @NonNull
  public final InflGraySeperatorBinding border;

  @NonNull
  public final TextView dateTV;

  @NonNull
  public final TextView nameTV;

  @NonNull
  public final TextView priceTV;

  @NonNull
  public final RatingBar ratingbar;

  @NonNull
  public final LinearLayout reviewLL;

  @NonNull
  public final TextView reviewTV;

  @NonNull
  public final Button submitbtn;

  @NonNull
  public final ScrollView sv;

  private DialogReviewBinding(@NonNull ScrollView rootView, @NonNull InflGraySeperatorBinding border,
      @NonNull TextView dateTV, @NonNull TextView nameTV, @NonNull TextView priceTV,
      @NonNull RatingBar ratingbar, @NonNull LinearLayout reviewLL, @NonNull TextView reviewTV,
      @NonNull Button submitbtn, @NonNull ScrollView sv) {
    this.rootView = rootView;
    this.border = border;
    this.dateTV = dateTV;
    this.nameTV = nameTV;
    this.priceTV = priceTV;
    this.ratingbar = ratingbar;
    this.reviewLL = reviewLL;
    this.reviewTV = reviewTV;
    this.submitbtn = submitbtn;
    this.sv = sv;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own root; parent only supplies
    // LayoutParams, and the addView below does the attaching.
    View root = inflater.inflate(R.layout.dialog_review, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.border;
      View border = rootView.findViewById(id);
      if (border == null) {
        break missingId;
      }
      // The included view is wrapped only after its own null check, so a missing border is
      // reported here by its id.
      InflGraySeperatorBinding binding_border = InflGraySeperatorBinding.bind(border);

      id = R.id.dateTV;
      TextView dateTV = rootView.findViewById(id);
      if (dateTV == null) {
        break missingId;
      }

      id = R.id.nameTV;
      TextView nameTV = rootView.findViewById(id);
      if (nameTV == null) {
        break missingId;
      }

      id = R.id.priceTV;
      TextView priceTV = rootView.findViewById(id);
      if (priceTV == null) {
        break missingId;
      }

      id = R.id.ratingbar;
      RatingBar ratingbar = rootView.findViewById(id);
      if (ratingbar == null) {
        break missingId;
      }

      id = R.id.reviewLL;
      LinearLayout reviewLL = rootView.findViewById(id);
      if (reviewLL == null) {
        break missingId;
      }

      id = R.id.reviewTV;
      TextView reviewTV = rootView.findViewById(id);
      if (reviewTV == null) {
        break missingId;
      }

      id = R.id.submitbtn;
      Button submitbtn = rootView.findViewById(id);
      if (submitbtn == null) {
        break missingId;
      }

      // sv has no lookup of its own: it is the root cast to ScrollView, so sv and getRoot() return
      // the same object.
      ScrollView sv = (ScrollView) rootView;

      return new DialogReviewBinding((ScrollView) rootView, binding_border, dateTV, nameTV,
          priceTV, ratingbar, reviewLL, reviewTV, submitbtn, sv);
    }
    // Reached only through a break, with id naming the first absent view. For example, with
    // ratingbar missing, border through priceTV have passed and the message names id/ratingbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
