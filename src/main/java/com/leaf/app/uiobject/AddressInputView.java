package com.leaf.app.uiobject;

import android.view.ViewGroup;
import android.widget.Spinner;

import com.leaf.app.obj.LeafActivity;
import com.leaf.appsdk.R;
import com.leaf.common.uiobject.EditTextFormItem;

/**
 * The home address fields of a form. They sit in the activity's own layout (infl_address_fields,
 * included there); the caller fills them in and builds the spinners with
 * UI.buildCountryStateCitySpinners.
 */
public class AddressInputView {
	public EditTextFormItem address1ET, address2ET, postcodeET;
	public Spinner countrySpinner, stateSpinner, citySpinner;

	public AddressInputView(LeafActivity ctx) {
		address1ET = formItem(ctx, R.id.address1FormItem, ctx.getString(R.string.address));
		address2ET = formItem(ctx, R.id.address2FormItem, null);
		postcodeET = formItem(ctx, R.id.postcodeFormItem, ctx.getString(R.string.postcode));
		countrySpinner = (Spinner) ctx.findViewById(R.id.countrySpinner);
		stateSpinner = (Spinner) ctx.findViewById(R.id.stateSpinner);
		citySpinner = (Spinner) ctx.findViewById(R.id.citySpinner);
	}

	private static EditTextFormItem formItem(LeafActivity ctx, int id, String title) {
		EditTextFormItem fi = new EditTextFormItem(ctx, null, title, null, null);
		fi.setViewGroupFromXml((ViewGroup) ctx.findViewById(id));
		return fi;
	}
}
