/*
 * Builds an edit-profile screen that waits for two asynchronous syncs, one for user settings and
 * one for the state/city data of the stored country, before filling a form from the static
 * Settings values and posting edits to the server. syncBeforeDisplayUI starts whichever sync has
 * not yet succeeded and is not already running. Each success sets its refreshed flag and calls
 * setupPageIfReady, which builds the page only once both flags are true. Each failure offers a
 * retry button that calls syncBeforeDisplayUI again. On a successful save, the form values are
 * also written to the local settings database in one transaction, Settings is reloaded, the static
 * justUpdatedProfile flag is set and the screen closes.
 */
package com.leaf.app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.iwantto.house.MyHousesActivity;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.AddressInputView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.DateFormItem;
import com.leaf.common.uiobject.EditTextFormItem;
import com.leaf.common.uiobject.SpinnerFormItem;

import java.util.Arrays;

public class PersonalInfoActivity extends LeafActivity {
    /**
     * Static, so other screens can read it after this one has closed. It is reset in every
     * onCreate and set to true only after a successful save.
     */
    public static boolean justUpdatedProfile = false;

    private EditTextFormItem fullnameFI;
    private SpinnerFormItem emailVisibleFI;
    private EditTextFormItem nicknameFI;
    private EditTextFormItem aboutmeFI;
    private EditTextFormItem websiteFI;
    private DateFormItem dobFI;
    private EditTextFormItem occupationFI;
    private EditTextFormItem emailFI;
    private EditTextFormItem mobilephoneFI;
    private EditTextFormItem homephoneFI;
    private SpinnerFormItem mobilephoneVisibleFI;

    /**
     * Both are derived from Settings.loginvia in setupPage. They decide which contact field is
     * read-only, and whether the mobile number is required and posted.
     */
    private boolean isEmailLogin;
    private boolean isPhoneLogin;

    private AddressInputView addressInputView;

    /**
     * A refreshed flag stays true once its sync succeeds, so a retry only reruns the sync that
     * failed.
     */
    private boolean refreshedSettings;
    private boolean refreshedAddress;

    /**
     * A syncing flag is true while its request is in flight, which stops a second request of the
     * same kind from starting.
     */
    private boolean syncingSettings;
    private boolean syncingAddress;

    /**
     * These are parallel arrays: the label at index i belongs to the server key at index i. The
     * same order maps stored keys to spinner labels when loading, and spinner positions back to
     * keys when saving.
     */
    private String[] visible_to_array;
    private String[] visible_to_array_keys;

    /**
     * Set only by the country/state/city spinner callbacks, then posted and saved as they are.
     * They stay at the int default of 0 until a callback fires.
     */
    private int id_city;
    private int id_state;
    private int id_country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        justUpdatedProfile = false;

        // Must stay in the same order as visible_to_array_keys on the next line, because both
        // arrays are indexed by the same position.
        visible_to_array = new String[]{getString(R.string.friends), getString(R.string.everyone), getString(R.string.only_me)};
        visible_to_array_keys = new String[]{"friend", "everyone", "none"};

        setContentView(R.layout.layout_personalinfo);

        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.edit_profile);

        // Stays hidden until setupPage finishes, so a partly built form is never shown.
        __hide(R.id.mainContent);

        syncBeforeDisplayUI();
    }

    /**
     * Both syncs run in parallel, and each is guarded by its own pair of flags. For example, if
     * the settings sync succeeded and the address sync failed, a retry starts only the address
     * sync.
     */
    private void syncBeforeDisplayUI() {
        if (!refreshedSettings && !syncingSettings) {
            syncingSettings = true;
            __showLoadingIndicator(true);
            API.refreshSettingsAsync(ctx, new Runnable() {
                @Override
                public void run() {
                    syncingSettings = false;
                    refreshedSettings = true;
                    setupPageIfReady();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    syncingSettings = false;
                    // Clearing syncingSettings first lets the retry button start this sync again.
                    syncFailedRetry();
                }
            });
        }

        if (!refreshedAddress && !syncingAddress) {
            syncingAddress = true;
            __showLoadingIndicator(true);
            // Fetches the state and city data for the user's stored country, which the address
            // spinners need.
            API.syncAllStateCityDB(ctx, Settings.id_country, true, new Runnable() {
                @Override
                public void run() {
                    syncingAddress = false;
                    refreshedAddress = true;
                    setupPageIfReady();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    syncingAddress = false;
                    // Clearing syncingAddress first lets the retry button start this sync again.
                    syncFailedRetry();
                }
            });
        }
    }

    /**
     * Shared by both failure paths. The center button reruns syncBeforeDisplayUI, which skips any
     * sync that already succeeded.
     */
    private void syncFailedRetry() {
        __hideLoadingIndicator();
        __showCenterButton(new Runnable() {
            @Override
            public void run() {
                syncBeforeDisplayUI();
            }
        });
    }

    /**
     * Called from both success callbacks. Whichever sync finishes first takes the else branch and
     * keeps the indicator showing; the second one builds the page.
     */
    private void setupPageIfReady() {
        if (refreshedAddress == true && refreshedSettings == true) {
            __hideLoadingIndicator();
            __hideCenterButton();
            setupPage();
        } else {
            __showLoadingIndicator(true);
        }
    }

    /**
     * Reads Settings fields directly, so it depends on the settings refresh having finished first.
     */
    @Override
    protected void setupPage() {
        LinearLayout formContent = (LinearLayout) findViewById(R.id.formContent);

        isEmailLogin = Settings.loginvia.equals("email");
        isPhoneLogin = Settings.loginvia.equals("phone");

        // Adds a link to the houses screen, but only when the app's package name matches this
        // value.
        if (this.getPackageName().equals("com.leaf.tiam")) {
            TextView conditionLabel = __addCenterTextView(formContent, getString(R.string.edit) + " " + getString(R.string.my_property_appspecific) + " \u00bb");

            conditionLabel.setBackgroundColor(getResources().getColor(R.color.lightgray));
            conditionLabel.setGravity(Gravity.START);
            conditionLabel.setTextColor(Color.BLACK);
            conditionLabel.setTypeface(null, Typeface.BOLD);

            conditionLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    F.openActivity(ctx, MyHousesActivity.class);
                }
            });
        }

        // Email is always read-only here. Tapping the edit icon asks for confirmation and then
        // opens the change screen, and the prompt text depends on whether email is the login
        // method.
        emailFI = new EditTextFormItem(ctx, formContent, getString(R.string.email_address) + " *", isEmailLogin ? getString(R.string.will_be_used_for_login) : "", Settings.email);
        emailFI.setEmailInput();
        formContent.addView(emailFI.toView());
        emailFI.getEditText().setEnabled(false);
        emailFI.readonly();
        emailFI.showCustomRightImage(R.drawable.icon_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        F.openActivity(ctx, ChangeEmailOrMobilePhoneNumberActivity.class);
                    }
                };
                // No listener is attached to the No button.
                final DialogInterface.OnClickListener CANCEL = null;

                UI.showPrompt(ctx, R.string.confirmation, isEmailLogin ? R.string.prompt_change_login_email : R.string.prompt_change_email, R.string.yes, R.string.no, OK, CANCEL);
            }
        });

        // Turns the stored key into its label. For example, "everyone" is at index 1, so it shows
        // the label at index 1. An unknown key becomes "", and both that and an empty value fall
        // through to the only_me label.
        String visible_to_value_display = Settings.email_visible_to;
        if (visible_to_value_display.length() > 0) {
            int i = Arrays.asList(visible_to_array_keys).indexOf(visible_to_value_display);
            if (i >= 0) {
                visible_to_value_display = visible_to_array[i];
            } else {
                visible_to_value_display = "";
            }
        }

        if (visible_to_value_display.length() == 0) {
            visible_to_value_display = getString(R.string.only_me);
        }

        // The initial spinner selection is given as a display label, not as a key.
        emailVisibleFI = new SpinnerFormItem(ctx, formContent, getString(R.string.who_can_see_your_x, getString(R.string.email_address)), "", visible_to_array, visible_to_value_display);
        formContent.addView(emailVisibleFI.toView());


        nicknameFI = new EditTextFormItem(ctx, formContent, getString(R.string.nickname) + " *", getString(R.string.nickname_desc), Settings.name);
        formContent.addView(nicknameFI.toView());

        aboutmeFI = new EditTextFormItem(ctx, formContent, getString(R.string.about_me) + " " + getString(R.string.optional), "", Settings.about_me);
        formContent.addView(aboutmeFI.toView());
        aboutmeFI.makeMultipleLine(2, 10);

        fullnameFI = new EditTextFormItem(ctx, formContent, getString(R.string.fullname) + " *", getString(R.string.fullname_desc), Settings.legalname);
        formContent.addView(fullnameFI.toView());

        websiteFI = new EditTextFormItem(ctx, formContent, getString(R.string.website), "", Settings.website_url);
        formContent.addView(websiteFI.toView());

        dobFI = new DateFormItem(ctx, formContent, getString(R.string.dob) + " " + getString(R.string.optional), "", Settings.dob);
        formContent.addView(dobFI.toView());

        occupationFI = new EditTextFormItem(ctx, formContent, getString(R.string.occupation) + " (" + getString(R.string.optional) + ")", getString(R.string.occupation_desc), Settings.occupation);
        formContent.addView(occupationFI.toView());

        __addDarkGrayTitleTextView(formContent, R.string.phone_number);

        // When phone is not the login method and no number is stored, the field is prefilled with
        // the device number if one is available. Nothing is saved until the user taps Save.
        String phonenumberValue = Settings.phonenumber;
        if (!isPhoneLogin && phonenumberValue.length() == 0) {
            String devicePhoneNumber = F.getDevicePhoneNumber(ctx);
            if (devicePhoneNumber != null && devicePhoneNumber.length() > 0) {
                phonenumberValue = devicePhoneNumber;
            }
        }

        mobilephoneFI = new EditTextFormItem(ctx, formContent, getString(R.string.mobile_phone_number) + " *", isPhoneLogin ? getString(R.string.will_be_used_for_login) : getString(R.string.mobile_phone_number_desc), phonenumberValue);
        mobilephoneFI.setPhoneInput();
        formContent.addView(mobilephoneFI.toView());
        // A login phone number can't be edited here. It is changed on the change screen, which is
        // opened with the extra field=phone.
        if (isPhoneLogin) {
            mobilephoneFI.getEditText().setEnabled(false);
            mobilephoneFI.readonly();
            mobilephoneFI.showCustomRightImage(R.drawable.icon_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ctx, ChangeEmailOrMobilePhoneNumberActivity.class);
                            intent.putExtra("field", "phone");
                            startActivity(intent);
                        }
                    };
                    final DialogInterface.OnClickListener CANCEL = null;

                    UI.showPrompt(ctx, R.string.confirmation, R.string.prompt_change_login_phone, R.string.yes, R.string.no, OK, CANCEL);
                }
            });
        }

        // Same mapping as for email, but an empty or unknown value defaults to friends here, not
        // only_me.
        String mobilevisible_to_value_display = Settings.phonenumber_visible_to;
        if (mobilevisible_to_value_display.length() > 0) {
            int i = Arrays.asList(visible_to_array_keys).indexOf(mobilevisible_to_value_display);
            if (i >= 0) {
                mobilevisible_to_value_display = visible_to_array[i];
            } else {
                mobilevisible_to_value_display = "";
            }
        }

        if (mobilevisible_to_value_display.length() == 0) {
            mobilevisible_to_value_display = getString(R.string.friends);
        }

        mobilephoneVisibleFI = new SpinnerFormItem(ctx, formContent, getString(R.string.who_can_see_your_x, getString(R.string.mobile_phone_number)), "", visible_to_array, mobilevisible_to_value_display);
        formContent.addView(mobilephoneVisibleFI.toView());

        homephoneFI = new EditTextFormItem(ctx, formContent, getString(R.string.home_phone_number_optional), getString(R.string.home_phone_number_desc), Settings.homephonenumber);
        homephoneFI.setPhoneInput();
        formContent.addView(homephoneFI.toView());

        __setupTopTextButton(1, getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every error found is added on its own line, so the user sees all the problems in
                // one message box.
                String fields_errors = "";

                if (nicknameFI.getValue().length() == 0) {
                    fields_errors += String.format(getString(R.string.x_is_required), getString(R.string.nickname)) + "\n";
                }

                if (fullnameFI.getValue().length() == 0) {
                    fields_errors += String.format(getString(R.string.x_is_required), getString(R.string.fullname)) + "\n";
                }

                // The mobile number is required only when it is not the login number. A login
                // number is read-only here and is never posted.
                if (!isPhoneLogin && mobilephoneFI.getValue().length() == 0) {
                    fields_errors += String.format(getString(R.string.x_is_required), getString(R.string.mobile_phone_number)) + "\n";
                }

                // The country spinner is looked up by its layout id. A position of
                // INVALID_POSITION means no country is selected.
                Spinner countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
                if (countrySpinner.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
                    fields_errors += String.format(getString(R.string.x_is_required), getString(R.string.country)) + "\n";
                }

                if (fields_errors.length() > 0) {
                    LeafUI.showMessageBox(ctx, getString(R.string.sorry), fields_errors, null);
                } else {
                    __showLoadingIndicator(false);

                    String postdata = "";

                    String dob_value;
                    // An empty date of birth is replaced with this fixed string. The same string
                    // is also saved locally through newdob.
                    if (dobFI.getValue().length() == 0) {
                        dob_value = "0000-00-00";
                    } else {
                        dob_value = dobFI.getValue();
                    }

                    postdata = "name=" + F.urlEncode(nicknameFI.getValue());
                    // The phone parameter is left out for phone-login accounts, which matches the
                    // validation above.
                    if (!isPhoneLogin) {
                        postdata += "&phone=" + F.urlEncode(mobilephoneFI.getValue());
                    }
                    // dob is not URL-encoded and ic is always empty. Each visibility value is
                    // found by indexing the keys array with the spinner's position; for example,
                    // position 2 gives "none".
                    postdata += "&homephone=" + F.urlEncode(homephoneFI.getValue()) +
                            "&dob=" + dob_value +
                            "&ic=" + "" +
                            "&occupation=" + F.urlEncode(occupationFI.getValue()) +
                            "&legalname=" + F.urlEncode(fullnameFI.getValue()) +
                            "&website_url=" + F.urlEncode(websiteFI.getValue()) +
                            "&about_me=" + F.urlEncode(aboutmeFI.getValue()) +
                            "&email_visible_to=" + F.urlEncode(visible_to_array_keys[emailVisibleFI.getSpinner().getSelectedItemPosition()]) +
                            "&phonenumber_visible_to=" + F.urlEncode(visible_to_array_keys[mobilephoneVisibleFI.getSpinner().getSelectedItemPosition()]);

                    // The address text is read from addressInputView, but the three ids come from
                    // the fields that the spinner callbacks last set.
                    postdata += "&address1=" + F.urlEncode(addressInputView.address1ET.getValue()) +
                            "&address2=" + F.urlEncode(addressInputView.address2ET.getValue()) +
                            "&postcode=" + F.urlEncode(addressInputView.postcodeET.getValue()) +
                            "&id_city=" + id_city +
                            "&id_state=" + id_state +
                            "&id_country=" + id_country;

                    // A final copy is needed so the anonymous response handler can use it.
                    final String newdob = dob_value;

                    API.postAsync(ctx, "user/save-personal-info.php", postdata, new API.APIResponseHandler() {
                        @Override
                        public void processResponse(API.APIResponse apiResponse) {
                            // Drops the response if the activity's context is gone by the time it
                            // arrives.
                            if (ctx == null) return;
                            __hideLoadingIndicator();

                            if (apiResponse.ok()) {
                                DB db = DB.getInstance(ctx);
                                // Groups the local writes together. If any write throws, the
                                // exception is printed and endTransaction runs without
                                // setTransactionSuccessful, so none of the writes are kept.
                                try {
                                    db.beginTransaction();
                                    // Mirrors the post body: the phone number is stored only when
                                    // it is not the login number.
                                    if (!isPhoneLogin) {
                                        DB.saveMySettings(ctx, "phonenumber", mobilephoneFI.getValue(), false);
                                    }
                                    DB.saveMySettings(ctx, "home_phonenumber", homephoneFI.getValue(), false);
                                    DB.saveMySettings(ctx, "occupation", occupationFI.getValue(), false);
                                    DB.saveMySettings(ctx, "name", nicknameFI.getValue(), false);
                                    DB.saveMySettings(ctx, "legalname", fullnameFI.getValue(), false);
                                    DB.saveMySettings(ctx, "website_url", websiteFI.getValue(), false);
                                    DB.saveMySettings(ctx, "about_me", aboutmeFI.getValue(), false);
                                    DB.saveMySettings(ctx, "address1", addressInputView.address1ET.getValue(), false);
                                    DB.saveMySettings(ctx, "address2", addressInputView.address2ET.getValue(), false);
                                    DB.saveMySettings(ctx, "postcode", addressInputView.postcodeET.getValue(), false);
                                    DB.saveMySettings(ctx, "id_city", id_city + "", false);
                                    DB.saveMySettings(ctx, "id_state", id_state + "", false);
                                    DB.saveMySettings(ctx, "id_country", id_country + "", false);
                                    DB.saveMySettings(ctx, "dob", newdob, false);
                                    db.setTransactionSuccessful();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    db.endTransaction();
                                }

                                // Reloads the static Settings fields so the rest of the app sees
                                // the new values.
                                Settings.initVariables(ctx, true);

                                LeafUtility.toast(ctx, R.string.saved);

                                // Set before leaving the screen, so the screen underneath can
                                // check it when it comes back to the front.
                                justUpdatedProfile = true;
                                onBackPressed();
                            } else if (apiResponse.statusCode(-2)) {
                                LeafUI.showMessageBox(ctx, R.string.sorry, R.string.invalid_date, null);
                            } else if (apiResponse.statusCode(-1)) {
                                LeafUI.showMessageBox(ctx, R.string.sorry, R.string.all_fields_required, null);
                            } else {
                                apiResponse.popupError(ctx);
                            }
                        }
                    });
                }

            }
        });

        //Address Section
        addressInputView = new AddressInputView(ctx);
        // The address text fields are prefilled from the cached Settings values.
        addressInputView.address1ET.getEditText().setText(Settings.address1);
        addressInputView.address2ET.getEditText().setText(Settings.address2);
        addressInputView.postcodeET.getEditText().setText(Settings.postcode);

        // These callbacks keep id_country, id_state and id_city in step with the spinners. The
        // save handler reads the fields, not the spinners, for these ids.
        UI.buildCountryStateCitySpinners(ctx, addressInputView.countrySpinner, false, addressInputView.stateSpinner, addressInputView.citySpinner, new UI.OnCountryStateCitySpinnerChange() {
            @Override
            public void onCountryChanged(int id_country2) {
                id_country = id_country2;
            }

            @Override
            public void onStateChanged(int id_state2) {
                id_state = id_state2;
            }

            @Override
            public void onCityChanged(int id_city2) {
                id_city = id_city2;
            }
        });

        // Reveals the content hidden in onCreate only after every form item has been built.
        __show(R.id.mainContent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Base-class back behaviours can take over the event. When that method returns false, this
        // activity is not closed.
        if (!__onBackPressedBehaviors()) return;
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
