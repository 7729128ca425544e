/*
 * Binds the infl_address_fields layout: a LinearLayout root with three spinners and three
 * form-item views. The form items are held as plain View, so no cast is applied to them and any
 * view type with those ids is accepted. inflate inflates the layout, optionally adds it to a
 * parent, and hands the root to bind. bind finds the six children by id and either returns a fully
 * set binding or throws, naming the first missing id.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflAddressFieldsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed only as View; callers must cast it or search inside it themselves to reach its content.
   */
  @NonNull
  public final View address1FormItem;

  @NonNull
  public final View address2FormItem;

  @NonNull
  public final Spinner citySpinner;

  @NonNull
  public final Spinner countrySpinner;

  @NonNull
  public final View postcodeFormItem;

  @NonNull
  public final Spinner stateSpinner;

  private InflAddressFieldsBinding(@NonNull LinearLayout rootView,
      @NonNull View address1FormItem, @NonNull View address2FormItem,
      @NonNull Spinner citySpinner, @NonNull Spinner countrySpinner,
      @NonNull View postcodeFormItem, @NonNull Spinner stateSpinner) {
    this.rootView = rootView;
    this.address1FormItem = address1FormItem;
    this.address2FormItem = address2FormItem;
    this.citySpinner = citySpinner;
    this.countrySpinner = countrySpinner;
    this.postcodeFormItem = postcodeFormItem;
    this.stateSpinner = stateSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflAddressFieldsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflAddressFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached; when attachToParent is true, parent must not be null because
    // addView is called on it.
    View root = inflater.inflate(R.layout.infl_address_fields, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflAddressFieldsBinding bind(@NonNull View rootView) {
    // The id of the last looked-up view is kept so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.address1FormItem;
      // No cast is made here, so a missing view is the only way this lookup can fail.
      View address1FormItem = rootView.findViewById(id);
      if (address1FormItem == null) {
        break missingId;
      }

      id = R.id.address2FormItem;
      View address2FormItem = rootView.findViewById(id);
      if (address2FormItem == null) {
        break missingId;
      }

      id = R.id.citySpinner;
      // Unlike the form items, this lookup can also fail with ClassCastException if the view found
      // is not a Spinner.
      Spinner citySpinner = (Spinner) rootView.findViewById(id);
      if (citySpinner == null) {
        break missingId;
      }

      id = R.id.countrySpinner;
      Spinner countrySpinner = (Spinner) rootView.findViewById(id);
      if (countrySpinner == null) {
        break missingId;
      }

      id = R.id.postcodeFormItem;
      View postcodeFormItem = rootView.findViewById(id);
      if (postcodeFormItem == null) {
        break missingId;
      }

      id = R.id.stateSpinner;
      Spinner stateSpinner = (Spinner) rootView.findViewById(id);
      if (stateSpinner == null) {
        break missingId;
      }

      return new InflAddressFieldsBinding((LinearLayout) rootView, address1FormItem,
          address2FormItem, citySpinner, countrySpinner, postcodeFormItem, stateSpinner);
    }
    // Reached only by a break; id is the first failed lookup in field order, for example
    // address2FormItem when both it and postcodeFormItem are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
