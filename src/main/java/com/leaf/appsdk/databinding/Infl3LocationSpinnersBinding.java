/*
 * Binds the infl_3_location_spinners layout: a LinearLayout root holding three spinners, the
 * rangeLL LinearLayout and the timeTV text view. inflate inflates the layout without attaching,
 * optionally adds it to the parent, and passes the root to bind. bind looks up the five children
 * in a fixed order and either builds a binding with every field set or throws, naming the first
 * missing id.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class Infl3LocationSpinnersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner citySpinner;

  @NonNull
  public final Spinner countrySpinner;

  @NonNull
  public final LinearLayout rangeLL;

  @NonNull
  public final Spinner stateSpinner;

  @NonNull
  public final TextView timeTV;

  private Infl3LocationSpinnersBinding(@NonNull LinearLayout rootView, @NonNull Spinner citySpinner,
      @NonNull Spinner countrySpinner, @NonNull LinearLayout rangeLL, @NonNull Spinner stateSpinner,
      @NonNull TextView timeTV) {
    this.rootView = rootView;
    this.citySpinner = citySpinner;
    this.countrySpinner = countrySpinner;
    this.rangeLL = rangeLL;
    this.stateSpinner = stateSpinner;
    this.timeTV = timeTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Infl3LocationSpinnersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Infl3LocationSpinnersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater give the root layout params suited
    // to that parent without adding it; the explicit add below does the attaching, and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.infl_3_location_spinners, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Infl3LocationSpinnersBinding bind(@NonNull View rootView) {
    // The id of the last looked-up view is kept so a missing one can be reported by name.
    int id;
    missingId: {
      // Lookups follow field order, so with both citySpinner and stateSpinner missing, only
      // citySpinner is reported.
      id = R.id.citySpinner;
      // The cast throws ClassCastException if the view with this id is not a Spinner; that case is
      // not turned into the missing-view error.
      Spinner citySpinner = (Spinner) rootView.findViewById(id);
      if (citySpinner == null) {
        break missingId;
      }

      id = R.id.countrySpinner;
      Spinner countrySpinner = (Spinner) rootView.findViewById(id);
      if (countrySpinner == null) {
        break missingId;
      }

      id = R.id.rangeLL;
      LinearLayout rangeLL = (LinearLayout) rootView.findViewById(id);
      if (rangeLL == null) {
        break missingId;
      }

      id = R.id.stateSpinner;
      Spinner stateSpinner = (Spinner) rootView.findViewById(id);
      if (stateSpinner == null) {
        break missingId;
      }

      id = R.id.timeTV;
      TextView timeTV = (TextView) rootView.findViewById(id);
      if (timeTV == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new Infl3LocationSpinnersBinding((LinearLayout) rootView, citySpinner, countrySpinner,
          rangeLL, stateSpinner, timeTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
