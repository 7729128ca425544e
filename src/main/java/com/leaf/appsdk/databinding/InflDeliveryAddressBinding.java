/*
 * Binds the infl_delivery_address layout to public final fields. The layout holds four
 * FloatingHintEditText fields, four Spinners, a TextView and a LinearLayout root, and the root is
 * exposed twice, as rootView and as ll. The inflate overloads create the view tree and pass it to
 * bind. bind looks up each child by ID in a fixed order and throws naming the first ID it cannot
 * find. Callers read the fields directly once binding succeeds, and bind can also be applied to a
 * view that is already inflated.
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
import com.thebnich.floatinghintedittext.FloatingHintEditText;

public final class InflDeliveryAddressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingHintEditText address1ET;

  @NonNull
  public final FloatingHintEditText address2ET;

  @NonNull
  public final FloatingHintEditText cityET;

  @NonNull
  public final Spinner citySpinner;

  @NonNull
  public final Spinner countrySpinner;

  /**
   * ll is the root LinearLayout itself, not a child found by ID, so ll and getRoot() return the
   * same object.
   */
  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final FloatingHintEditText postcodeET;

  @NonNull
  public final Spinner stateSpinner;

  @NonNull
  public final Spinner timespinner;

  @NonNull
  public final TextView timetv;

  /**
   * The constructor is private, so only bind calls it, after every lookup has returned a non-null
   * view.
   */
  private InflDeliveryAddressBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingHintEditText address1ET, @NonNull FloatingHintEditText address2ET,
      @NonNull FloatingHintEditText cityET, @NonNull Spinner citySpinner,
      @NonNull Spinner countrySpinner, @NonNull LinearLayout ll,
      @NonNull FloatingHintEditText postcodeET, @NonNull Spinner stateSpinner,
      @NonNull Spinner timespinner, @NonNull TextView timetv) {
    this.rootView = rootView;
    this.address1ET = address1ET;
    this.address2ET = address2ET;
    this.cityET = cityET;
    this.citySpinner = citySpinner;
    this.countrySpinner = countrySpinner;
    this.ll = ll;
    this.postcodeET = postcodeET;
    this.stateSpinner = stateSpinner;
    this.timespinner = timespinner;
    this.timetv = timetv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflDeliveryAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflDeliveryAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater uses parent only to create the root's layout params.
    // Attaching, if requested, happens in the next step.
    View root = inflater.inflate(R.layout.infl_delivery_address, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflDeliveryAddressBinding bind(@NonNull View rootView) {
    // id keeps the view ID being looked up, so a missing one can be named in the exception.
    int id;
    // Nine findViewById lookups run in field order, and a break leaves id on the ID that failed.
    // For example, if the three edit texts and citySpinner are found but countrySpinner is
    // missing, id is R.id.countrySpinner and the message names it, while postcodeET and everything
    // after it are never searched.
    missingId: {
      id = R.id.address1ET;
      FloatingHintEditText address1ET = rootView.findViewById(id);
      if (address1ET == null) {
        break missingId;
      }

      id = R.id.address2ET;
      FloatingHintEditText address2ET = rootView.findViewById(id);
      if (address2ET == null) {
        break missingId;
      }

      id = R.id.cityET;
      FloatingHintEditText cityET = rootView.findViewById(id);
      if (cityET == null) {
        break missingId;
      }

      id = R.id.citySpinner;
      Spinner citySpinner = rootView.findViewById(id);
      if (citySpinner == null) {
        break missingId;
      }

      id = R.id.countrySpinner;
      Spinner countrySpinner = rootView.findViewById(id);
      if (countrySpinner == null) {
        break missingId;
      }

      // There is no lookup or break here because the root is reused. id still holds
      // R.id.countrySpinner until the next assignment. A root that is not a LinearLayout throws
      // ClassCastException at this cast, before postcodeET is searched.
      LinearLayout ll = (LinearLayout) rootView;

      id = R.id.postcodeET;
      FloatingHintEditText postcodeET = rootView.findViewById(id);
      if (postcodeET == null) {
        break missingId;
      }

      id = R.id.stateSpinner;
      Spinner stateSpinner = rootView.findViewById(id);
      if (stateSpinner == null) {
        break missingId;
      }

      id = R.id.timespinner;
      Spinner timespinner = rootView.findViewById(id);
      if (timespinner == null) {
        break missingId;
      }

      id = R.id.timetv;
      TextView timetv = rootView.findViewById(id);
      if (timetv == null) {
        break missingId;
      }

      // This line is reached only when all nine lookups have found their views, and rootView and
      // ll receive the same object.
      return new InflDeliveryAddressBinding((LinearLayout) rootView, address1ET, address2ET, cityET,
          citySpinner, countrySpinner, ll, postcodeET, stateSpinner, timespinner, timetv);
    }
    // The numeric ID is converted to its package:type/entry name, so the exception says which view
    // was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
