/*
 * Binds the dialog_facility_selecttime layout into an object exposing fourteen required child
 * views. One of these, numberRL, is wrapped in its own InflEdittextPlusminusBinding rather than
 * stored as a bare view. Both inflate overloads build the tree and pass its root to bind. bind
 * checks each id in order, builds the nested binding as soon as numberRL is found, and returns an
 * instance only when every check passes. Otherwise it throws a NullPointerException naming the
 * first absent id. The root must be a ScrollView.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.guna.libmultispinner.MultiSelectionSpinner;
import com.leaf.appsdk.R;
import com.thebnich.floatinghintedittext.FloatingHintEditText;

public final class DialogFacilitySelecttimeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button bookbtn;

  @NonNull
  public final Spinner endspinner;

  @NonNull
  public final TextView endtv;

  @NonNull
  public final TextView endtv2;

  @NonNull
  public final TextView endtvlabel;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final InflEdittextPlusminusBinding numberRL;

  @NonNull
  public final TextView paymentlabel;

  @NonNull
  public final TextView paymenttv;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final Spinner startspinner;

  @NonNull
  public final MultiSelectionSpinner startspinnerMultiSelection;

  @NonNull
  public final TextView starttv;

  @NonNull
  public final FloatingHintEditText titleET;

  /**
   * Only bind calls this, after all lookups succeeded and numberRL was wrapped, so every field is
   * set and non-null.
   */
  private DialogFacilitySelecttimeBinding(@NonNull ScrollView rootView, @NonNull Button bookbtn,
      @NonNull Spinner endspinner, @NonNull TextView endtv, @NonNull TextView endtv2,
      @NonNull TextView endtvlabel, @NonNull LinearLayout ll,
      @NonNull InflEdittextPlusminusBinding numberRL, @NonNull TextView paymentlabel,
      @NonNull TextView paymenttv, @NonNull ProgressBar progressBar1, @NonNull Spinner startspinner,
      @NonNull MultiSelectionSpinner startspinnerMultiSelection, @NonNull TextView starttv,
      @NonNull FloatingHintEditText titleET) {
    this.rootView = rootView;
    this.bookbtn = bookbtn;
    this.endspinner = endspinner;
    this.endtv = endtv;
    this.endtv2 = endtv2;
    this.endtvlabel = endtvlabel;
    this.ll = ll;
    this.numberRL = numberRL;
    this.paymentlabel = paymentlabel;
    this.paymenttv = paymenttv;
    this.progressBar1 = progressBar1;
    this.startspinner = startspinner;
    this.startspinnerMultiSelection = startspinnerMultiSelection;
    this.starttv = starttv;
    this.titleET = titleET;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFacilitySelecttimeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller decides where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFacilitySelecttimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attaching off so the layout root, not the parent, reaches bind; the manual
    // addView below does the attaching.
    View root = inflater.inflate(R.layout.dialog_facility_selecttime, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFacilitySelecttimeBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Any null breaks straight to the error code after this block, skipping the remaining lookups
    // and the return.
    missingId: {
      id = R.id.bookbtn;
      Button bookbtn = rootView.findViewById(id);
      if (bookbtn == null) {
        break missingId;
      }

      id = R.id.endspinner;
      Spinner endspinner = rootView.findViewById(id);
      if (endspinner == null) {
        break missingId;
      }

      id = R.id.endtv;
      TextView endtv = rootView.findViewById(id);
      if (endtv == null) {
        break missingId;
      }

      id = R.id.endtv2;
      TextView endtv2 = rootView.findViewById(id);
      if (endtv2 == null) {
        break missingId;
      }

      id = R.id.endtvlabel;
      TextView endtvlabel = rootView.findViewById(id);
      if (endtvlabel == null) {
        break missingId;
      }

      id = R.id.ll;
      LinearLayout ll = rootView.findViewById(id);
      if (ll == null) {
        break missingId;
      }

      id = R.id.numberRL;
      // Looked up as a plain View because the field stores a binding, not this view; the null
      // check comes first so an absent numberRL is reported under its own name.
      View numberRL = rootView.findViewById(id);
      if (numberRL == null) {
        break missingId;
      }
      // Runs between the numberRL and paymentlabel checks, so anything that fails inside the
      // nested bind happens before paymentlabel and the later ids are checked.
      InflEdittextPlusminusBinding binding_numberRL = InflEdittextPlusminusBinding.bind(numberRL);

      id = R.id.paymentlabel;
      TextView paymentlabel = rootView.findViewById(id);
      if (paymentlabel == null) {
        break missingId;
      }

      id = R.id.paymenttv;
      TextView paymenttv = rootView.findViewById(id);
      if (paymenttv == null) {
        break missingId;
      }

      id = R.id.progressBar1;
      ProgressBar progressBar1 = rootView.findViewById(id);
      if (progressBar1 == null) {
        break missingId;
      }

      id = R.id.startspinner;
      Spinner startspinner = rootView.findViewById(id);
      if (startspinner == null) {
        break missingId;
      }

      id = R.id.startspinnerMultiSelection;
      MultiSelectionSpinner startspinnerMultiSelection = rootView.findViewById(id);
      if (startspinnerMultiSelection == null) {
        break missingId;
      }

      id = R.id.starttv;
      TextView starttv = rootView.findViewById(id);
      if (starttv == null) {
        break missingId;
      }

      id = R.id.titleET;
      FloatingHintEditText titleET = rootView.findViewById(id);
      if (titleET == null) {
        break missingId;
      }

      // The nested binding, not the raw numberRL view, is what goes to the constructor. The root
      // cast is checked only at this point.
      return new DialogFacilitySelecttimeBinding((ScrollView) rootView, bookbtn, endspinner, endtv,
          endtv2, endtvlabel, ll, binding_numberRL, paymentlabel, paymenttv, progressBar1,
          startspinner, startspinnerMultiSelection, starttv, titleET);
    }
    // Turns the first missing int id into its "package:id/name" string. For example, an absent
    // endtv2 gives a message ending in ":id/endtv2".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
