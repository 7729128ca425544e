/*
 * Lets the user change either the login email or the mobile phone number, chosen by the "field"
 * intent extra. onCreate fixes the field, titles and label, and for a phone change reads the
 * country's minimum phone length. setupPage shows the current value read-only, then, for a phone
 * change, a spinner of OTP-ready countries, then an input for the new value. The top Submit button
 * validates the input and posts it to user/change-email.php or user/change-phone.php.
 * rowDialingCodes is filled in spinner-row order, so the selected spinner position maps back to a
 * dialing code.
 */
package com.leaf.app.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.leaf.app.database.AddressDB;
import com.leaf.app.obj.DbCountry;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.uiobject.EditTextFormItem;
import com.leaf.common.uiobject.SpinnerFormItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ChangeEmailOrMobilePhoneNumberActivity extends LeafActivity {
	private EditTextFormItem oldET, newET;
	private SpinnerFormItem dialingcodeSpinner;
	private String field = "email";
	private String itemName = "";
	/**
	 * Used as the fallback whenever the country lookup yields zero or less.
	 */
	private int minPhoneLength = 10;
	/**
	 * Keyed by dialing code, so countries sharing a code overwrite each other here, while
	 * rowDialingCodes still keeps one entry per spinner row.
	 */
	private LinkedHashMap<String, DbCountry> dialingCodeAndCountryObject = new LinkedHashMap<>();
	private ArrayList<String> rowDialingCodes = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list_topgraybox);
		
		String s = getIntent().getStringExtra("field");
		field = s;
		// A missing extra, or any value other than "phone", becomes "email".
		if (field == null) field = "email";
		else if (!field.equals("phone")) field = "email";
		
		String title1= getString(R.string.change_email), title2 = getString(R.string.for_login);
		// Titles and label vary with field only when login is via phone. Otherwise the
		// change_email title, the "for login" subtitle and the email label are used.
		if (Settings.loginvia.equals("phone")) {
			if (field.equals("email")) {
				itemName = getString(R.string.email_address);
				title1 = getString(R.string.change_email);
				title2 = null;
			}else {
				itemName = getString(R.string.mobile_phone_number);
				title1 = getString(R.string.change_mobile_phone_number);
				title2 = getString(R.string.for_login);
				
				// The minimum comes from the country matching Settings.id_country. A result of
				// zero or less falls back to 10.
				int minLength = F.parseIntOrZero(AddressDB.getInstance(ctx).queryDBFor1Item("SELECT minimum_phonenumber_length FROM country WHERE id_country = '" + Settings.id_country + "'"));
				minPhoneLength = minLength;
				if (minPhoneLength <= 0) minPhoneLength = 10;
			}
		}else {
			itemName = getString(R.string.email_address);
		}
		
		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(title1, title2);
		__delaySetupPage();
	}
	
	@Override
	protected void setupPage() {
		// The gray box at the top gets the description that matches the field being changed.
		int stringID2 = field.equals("email") ? R.string.change_email_desc : R.string.change_phone_desc;
		__setText(R.id.graybox, stringID2);
		
		final LinearLayout parent = (LinearLayout) findViewById(R.id.mainContent);
		
		String hint = "";
		String value = field.equals("email") ? Settings.email : Settings.phonenumber;
		oldET = new EditTextFormItem(ctx, parent, getString(R.string.current_x, itemName), hint, value);
		parent.addView(oldET.toView());
		// The current value is shown for reference but cannot be edited.
		oldET.getEditText().setEnabled(false);
		oldET.readonly();
		
		if (field.equals("phone")) {
			ArrayList<String> dialingCodes = new ArrayList<String>();
			// Both collections are cleared so a repeated setupPage does not duplicate spinner
			// entries or shift the row-to-code mapping.
			dialingCodeAndCountryObject.clear();
			rowDialingCodes.clear();
			
			// Only countries marked otp_ready = 1 are offered. Each spinner row reads
			// "country_name (dialing_code)".
			ArrayList<DbCountry> countries = AddressDB.getCountryObjects(ctx, "otp_ready = 1");
			if (countries.size() > 0) {
				for (DbCountry dbCountry : countries) {
					// The spinner position is later used as an index into rowDialingCodes, which
					// holds one dialing code per spinner row.
					dialingCodeAndCountryObject.put(dbCountry.dialing_code, dbCountry);
					rowDialingCodes.add(dbCountry.dialing_code);
					dialingCodes.add(dbCountry.country_name + " (" + dbCountry.dialing_code + ")");
				}
			}
			// With no OTP-ready country, a message box finishes the activity when dismissed. The
			// return also skips the new-value field and the Submit button.
			if (dialingCodes.size() == 0) {
				UI.showMessageBox(ctx, R.string.sorry, R.string.not_available, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { finish(); }
				}, false);
				return;
			}
			String[] dialingCodesFinal = dialingCodes.toArray(new String[] {});
			
			dialingcodeSpinner = new SpinnerFormItem(ctx, parent, "", "", dialingCodesFinal, "");
			parent.addView(dialingcodeSpinner.toView());
		}
		
		hint = "";
		value = "";
		newET = new EditTextFormItem(ctx, parent, getString(R.string.new_x, itemName), hint, value);
		// The input type matches the field: email keyboard for email, phone keyboard for phone.
		if (field.equals("email")) {
			newET.setEmailInput();
		}else {
			newET.setPhoneInput();
		}
		parent.addView(newET.toView());
		
		String buttonText = getString(R.string.submit);
		__setupTopTextButton(1, buttonText, new View.OnClickListener() {
			public void onClick(View arg0) {
				// Checks run in order: empty input, unchanged value, then email format or phone
				// length. The first failure shows a message and stops the submit.
				if (newET.getEditText().getText().toString().length() == 0) {
					LeafUI.showMessageBox(ctx, R.string.sorry, R.string.all_fields_required, null);
					return;
				}
				
				// This is an exact text comparison against the current value; for phone it does
				// not involve the selected dialing code.
				if (oldET.getEditText().getText().toString().equals(newET.getEditText().getText().toString())) {
					LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.old_new_x_are_same, itemName), null);
					return;
				}
				
				if (field.equals("email")) {
					if (!F.validEmail(newET.getEditText().getText().toString())) {
						LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.invalid_email), null);
						return;
					}
				}else {
					// With the default minimum of 10, a 9-character number is rejected here.
					if (newET.getEditText().getText().toString().length() < minPhoneLength) {
						LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.invalid_x,  getString(R.string.mobile_phone_number)), null);
						return;
					}
				}
				
				if (field.equals("email")) {
					__showLoadingIndicator(false);
					String requestParams = "newemail=" + F.urlEncode(newET.getEditText().getText().toString());

					API.postAsync(ctx, "user/change-email.php", requestParams, new API.APIResponseHandler() {
						public void processResponse(API.APIResponse apiResponse) {
							// The response can arrive after the activity has closed, in which case
							// no UI is touched.
							if (ctx == null || finished) return;
							__hideLoadingIndicator();
							
							if (apiResponse.ok()) {
								LeafUI.showMessageBox(ctx, R.string.success, R.string.change_email_request_sent, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int which) { finish(); }
								});
							}else {
								// Status -2 maps to an invalid email and -3 to an email already in
								// use. Any other failure goes to popupError.
								if (apiResponse.statusCode(-2)) {
									LeafUI.showMessageBox(ctx, R.string.sorry, R.string.invalid_email, null);
								}else if (apiResponse.statusCode(-3)) {
									LeafUI.showMessageBox(ctx, R.string.sorry, R.string.email_in_use, null);
								}else {
									apiResponse.popupError(ctx);	
								}
							}
						}
					});
				}else {
					__showLoadingIndicator(false);
					String[] keys = rowDialingCodes.toArray(new String[] {});
					// The selected spinner row picks the dialing code at the same position in
					// rowDialingCodes.
					final String dialing_code = keys[dialingcodeSpinner.getSpinner().getSelectedItemPosition()];
					String requestParams = "newphone=" + F.urlEncode(newET.getEditText().getText().toString()) + "&dialing_code=" + F.urlEncode(dialing_code);

					API.postAsync(ctx, "user/change-phone.php", requestParams, new API.APIResponseHandler() {
						public void processResponse(API.APIResponse apiResponse) {
							if (ctx == null || finished) return;
							__hideLoadingIndicator();
							
							if (apiResponse.ok()) {
								LeafUI.showMessageBox(ctx, R.string.success, R.string.change_phone_request_sent, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int which) { finish(); }
								});
							}else {
								// Status -2 means the number is invalid and -3 means it is already
								// in use. Any other failure goes to popupError.
								if (apiResponse.statusCode(-2)) {
									LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.invalid_x,  getString(R.string.mobile_phone_number)), null);
								}else if (apiResponse.statusCode(-3)) {
									LeafUI.showMessageBox(ctx, R.string.sorry, R.string.phone_in_use, null);
								}else {
									apiResponse.popupError(ctx);	
								}
							}
						}
					});
				}
			}
		});
	}
	
	@Override 
    public void onResume() { 
		super.onResume(); 
    }
	@Override
	public void onBackPressed() {
		if (!__onBackPressedBehaviors()) return;
		
		super.onBackPressed();
	};
	@Override
	 public void onDestroy() {
        super.onDestroy();
       
	 }
}
