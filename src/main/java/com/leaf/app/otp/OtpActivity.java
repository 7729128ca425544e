/*
 * Runs a two-step phone verification screen. The user picks one of the OTP-ready countries in a
 * spinner, enters a number, and the server is asked to generate a code (action=generate). Its
 * reply sets otpPrefix, otpDigit and a delay after which the resend link appears. Typing the last
 * digit sends prefix plus code for checking (action=verify), and success closes the screen.
 * otpCountries is indexed by spinner position, and showResendTvRunnable is cancelled on every step
 * change. finish is overridden so every exit reports the outcome through the result extras.
 */
package com.leaf.app.otp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.leaf.app.database.AddressDB;
import com.leaf.app.obj.DbCountry;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;

import java.util.ArrayList;

/**
 * Callers read the result from the extras set in finish, not from the result code.
 */
public class OtpActivity extends LeafActivity {
    public static final String ACTIVITY_RESULT_FIELD_PHONENUMBER = "OTP_PHONENUMBER";
    public static final String ACTIVITY_RESULT_FIELD_ID_OTP = "OTP_ID_OTP";
    public static final String ACTIVITY_RESULT_FIELD_OK = "OTP_OK";

    /**
     * Taken from the launching intent and sent unchanged with both generate and verify requests.
     */
    private String purpose;
    private LinearLayout enterPhonenumberLL;
    private LinearLayout enterOtpLL;
    private EditText phoneET;
    private EditText otpET;
    private Spinner dialingCodeSpinner;
    private TextView resendOtpTV;
    private TextView otpPrefixTV;
    private String otpPrefix;
    /**
     * Replaced by the otp_digit value of each generate response; the OTP field submits when its
     * length reaches this count.
     */
    private int otpDigit = 6;
    private ArrayList<DbCountry> otpCountries = new ArrayList<>();
    /**
     * Stays null until a verify request succeeds with a final_phonenumber; finish derives the OK
     * flag from it.
     */
    private String otpFinalPhoneNumber = null;
    private int otpFinalIdOtp = 0;
    /**
     * True while a verify request is pending; onBackPressed ignores the back key meanwhile.
     */
    private boolean waitingOtpVerifyingResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.quitIfNotLoggedIn = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_otp);
        purpose = getIntent().getStringExtra("purpose");
        enterPhonenumberLL = (LinearLayout) findViewById(R.id.enterPhonenumberLL);
        enterOtpLL = (LinearLayout) findViewById(R.id.enterOtpLL);
        phoneET = (EditText) findViewById(R.id.phoneET);
        otpET = (EditText) findViewById(R.id.otpET);
        resendOtpTV = (TextView) findViewById(R.id.resendOtpTV);
        otpPrefixTV = (TextView) findViewById(R.id.otpPrefixTV);
        dialingCodeSpinner = (Spinner) findViewById(R.id.dialingCodeSpinner);

        // Both panels start hidden; stepRequestPhoneNumber or the generate response makes one
        // visible.
        enterPhonenumberLL.setVisibility(View.GONE);
        enterOtpLL.setVisibility(View.GONE);

        this.__setSideMenuAndBackBtn(false, false, true);
        this.__setupWindowTitle("");
        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        ArrayList<String> dialingCodeDisplayValues = new ArrayList<String>();

        otpCountries.clear();

        // Only countries marked otp_ready = 1 are offered.
        ArrayList<DbCountry> arr = AddressDB.getCountryObjects(ctx, "otp_ready = 1");
        if (arr.size() > 0) {
            for (DbCountry obj : arr) {
                // Spinner positions index into this list (see getMinPhoneLength and
                // getSelectedDialingCode). The display list and this list must stay in the same
                // order.
                otpCountries.add(obj);

                String displayValue = obj.country_name + " (" + obj.dialing_code + ")";
                dialingCodeDisplayValues.add(displayValue);
            }
        }

        // With no countries the screen closes after the message box, and the return keeps the
        // listeners below from being attached to an empty spinner, where getMinPhoneLength would
        // index an empty list.
        if (dialingCodeDisplayValues.size() == 0) {
            UI.showMessageBox(ctx, R.string.sorry, R.string.not_available, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, false);
            return;
        }

        //set dialing code list
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_dropdown_item, dialingCodeDisplayValues.toArray(new String[0]));
        dialingCodeSpinner.setAdapter(spinnerArrayAdapter);
        // Selecting position 0 guarantees a valid index for getMinPhoneLength and
        // getSelectedDialingCode.
        dialingCodeSpinner.setSelection(0);

        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String enteredPhonenumber = phoneET.getText().toString();
                // setText with the stripped value fires this watcher again, and that second pass
                // reaches the length check; e.g. "+60-12" becomes "6012" and is then measured.
                if (enteredPhonenumber.contains("-") || enteredPhonenumber.contains("+")) {
                    phoneET.setText(enteredPhonenumber.replace("-", "").replace("+", ""));
                } else {
                    int minPhoneLength = getMinPhoneLength();
                    // The submit button shows once the number reaches the selected country's
                    // minimum length. Changing the spinner alone does not re-run this check.
                    boolean isValid = enteredPhonenumber.length() >= minPhoneLength;
                    __showTopTextButton(1, isValid);
                }
            }
        });

        __setupTopTextButton(1, getString(R.string.submit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length is checked again on tap, because changing the country can raise the
                // minimum without the button being refreshed.
                if (phoneET.getText().length() >= getMinPhoneLength()) {
                    stepGenerateOtp();
                } else {
                    UI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.invalid_x, getString(R.string.mobile_phone_number)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            phoneET.requestFocus();
                            UI.showSoftKeyboard(ctx);
                        }
                    }, false);
                }
            }
        });

        otpET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String enteredOtp = otpET.getText().toString();
                // Submits only when the length equals otpDigit exactly, e.g. with 6 digits the
                // sixth keystroke sends otpPrefix + "123456". Clearing the field with setText("")
                // after a generate response triggers this watcher at length 0 and sends nothing.
                if (enteredOtp.length() == otpDigit) {
                    stepVerifyOtp(otpPrefix + enteredOtp);
                }
            }
        });

        resendOtpTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true adds resend=1 to the generate request; otherwise it is the same request as
                // the first one.
                stepGenerateOtp(true);
            }
        });

        stepRequestPhoneNumber();
    }

    public int getMinPhoneLength() {
        // Relies on otpCountries and the spinner's display list having the same order.
        DbCountry theCountry = otpCountries.get(dialingCodeSpinner.getSelectedItemPosition());
        return theCountry.minimum_phonenumber_length;
    }

    private void stepRequestPhoneNumber() {
        __updateWindowTitle(getString(R.string.mobile_phone_number));
        enterPhonenumberLL.setVisibility(View.VISIBLE);
        enterOtpLL.setVisibility(View.GONE);
        // Cancels a pending resend-link timer from an earlier generate request.
        handler.removeCallbacks(showResendTvRunnable);

        // Restores the button state for whatever number is already typed, e.g. after returning
        // from a rejected OTP.
        boolean isValid = phoneET.getText().length() >= getMinPhoneLength();
        __showTopTextButton(1, isValid);

        phoneET.requestFocus();
        UI.showSoftKeyboard(ctx);
    }

    private String getSelectedDialingCode() {
        return otpCountries.get(dialingCodeSpinner.getSelectedItemPosition()).dialing_code;
    }

    private void stepGenerateOtp() {
        stepGenerateOtp(false);
    }

    private void stepGenerateOtp(boolean isResend) {
        __updateWindowTitle(getString(R.string.verify_mobile_phonenumber));
        enterPhonenumberLL.setVisibility(View.GONE);
        enterOtpLL.setVisibility(View.GONE);
        handler.removeCallbacks(showResendTvRunnable);
        // Both panels and the submit button are hidden while the request runs. They reappear
        // from the response handler, or after the message box if the input is rejected.
        __showTopTextButton(1, false);

        String phonenumber = phoneET.getText().toString();
        long phonenumberInt = F.parseLongOrDefault(phonenumber, 0);
        // Input that F.parseLongOrDefault turns into 0, or that is shorter than the selected country's
        // minimum, sends no request.
        if (phonenumberInt == 0 || phonenumber.length() < getMinPhoneLength()) {
            UI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.invalid_x, getString(R.string.mobile_phone_number)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stepRequestPhoneNumber();
                }
            }, false);
            return;
        }

        //phone number is ok, ask the server to generate an otp
        UI.hideSoftKeyboard(ctx, phoneET);
        __showLoadingIndicator(false);
        // Form-encoded body; every value is URL-encoded, and purpose comes from the launching
        // intent.
        String theRequestParam = "action=generate&dialing_code=" + F.urlEncode(getSelectedDialingCode()) + "&phonenumber=" + F.urlEncode(phonenumber)
                + "&purpose=" + F.urlEncode(purpose) + (isResend ? "&resend=1" : "");
        theRequestParam = theRequestParam + "&unique_device_id=" + F.urlEncode(F.getUniqueDeviceId(ctx));
        API.postAsync(ctx, "user/otp.php", theRequestParam, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                // The response can arrive after the screen has closed; it is then ignored.
                if (ctx != null && !ctx.finished) {
                    __hideLoadingIndicator();
                    if (ar.ok()) {
                        try {
                            // A missing otp_prefix throws, skips the return below and ends in
                            // popupError, which returns to the phone number step.
                            otpPrefix = ar.obj.getString("otp_prefix");
                            otpDigit = ar.obj.optInt("otp_digit", 6);
                            // Default 20 seconds; zero or a negative value never shows the resend
                            // link.
                            int showResendAfterSecs = ar.obj.optInt("show_resend_after_secs", 20);
                            String inputtype = ar.obj.optString("input_type", "number");
                            // The views are changed inside runOnUiThread, so this code does not
                            // rely on the thread the API callback runs on.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    enterOtpLL.setVisibility(View.VISIBLE);
                                    resendOtpTV.setVisibility(View.GONE);
                                    // Only the displayed prefix gets a space before each "-"; the
                                    // prefix sent for verification is unchanged.
                                    otpPrefixTV.setText(otpPrefix.replace("-", " -"));
                                    otpET.setText("");
                                    otpET.requestFocus();
                                    if (inputtype.equals("number")) {
                                        otpET.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    } else {
                                        otpET.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                    }

                                    UI.showSoftKeyboard(ctx);
                                    handler.removeCallbacks(showResendTvRunnable);
                                    if (showResendAfterSecs > 0) {
                                        // Seconds to milliseconds, e.g. 20 becomes 20000.
                                        handler.postDelayed(showResendTvRunnable, showResendAfterSecs * 1000);
                                    }
                                }
                            });
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (ar.statusCode(-2)) {
                        UI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.invalid_x, getString(R.string.mobile_phone_number)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stepRequestPhoneNumber();
                            }
                        }, false);
                        return;
                    }

                    // Reached for every other failed status and for a success response that could
                    // not be parsed.
                    ar.popupError(ctx, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stepRequestPhoneNumber();
                        }
                    });
                }
            }
        });
    }

    private Runnable showResendTvRunnable = new Runnable() {
        @Override
        public void run() {
            // post runs the visibility change on the view's UI thread, so this runnable can be
            // posted through handler.
            resendOtpTV.post(new Runnable() {
                @Override
                public void run() {
                    resendOtpTV.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    /**
     * Re-validates the number typed on the first step; if it no longer passes, the OTP is silently
     * not sent.
     */
    private void stepVerifyOtp(String enteredOtp) {
        String phonenumber = phoneET.getText().toString();
        long phonenumberInt = F.parseLongOrDefault(phonenumber, 0);
        if (phonenumberInt == 0 || phonenumber.length() < getMinPhoneLength()) {
            return;
        }

        // Set before the request so back presses are ignored until processResponse clears it.
        waitingOtpVerifyingResult = true;
        UI.hideSoftKeyboard(ctx, otpET);
        __showLoadingIndicator(false);
        handler.removeCallbacks(showResendTvRunnable);
        // The dialing code is read from the current spinner selection, as getSelectedDialingCode
        // does.
        String theRequestParam = "action=verify&dialing_code=" + F.urlEncode(otpCountries.get(dialingCodeSpinner.getSelectedItemPosition()).dialing_code)
                + "&phonenumber=" + F.urlEncode(phonenumber) + "&purpose=" + F.urlEncode(purpose) + "&otp=" + F.urlEncode(enteredOtp);
        theRequestParam = theRequestParam + "&unique_device_id=" + F.urlEncode(F.getUniqueDeviceId(ctx));
        API.postAsync(ctx, "user/otp.php", theRequestParam, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                if (ctx != null && !ctx.finished) {
                    __hideLoadingIndicator();
                    waitingOtpVerifyingResult = false;
                    if (ar.ok()) {
                        // optString with a null default gives null when final_phonenumber is
                        // missing, so such a success still finishes with OTP_OK false.
                        otpFinalPhoneNumber = ar.obj.optString("final_phonenumber", null);
                        otpFinalIdOtp = ar.obj.optInt("id_otp");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    } else if (ar.statusCode(-2)) {
                        // On a rejected verification the stored result is cleared and the user
                        // starts again from the phone number step.
                        otpFinalPhoneNumber = null;
                        otpFinalIdOtp = 0;
                        UI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.invalid_x, getString(R.string.mobile_phone_number)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stepRequestPhoneNumber();
                            }
                        }, false);
                        return;
                    } else {
                        otpFinalPhoneNumber = null;
                        otpFinalIdOtp = 0;
                        UI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.invalid_x, "OTP"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stepRequestPhoneNumber();
                            }
                        }, false);
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (waitingOtpVerifyingResult) return;

        // On the phone number step back closes at once, and finish reports OTP_OK false since no
        // number was verified. On the OTP step the user must confirm first.
        if (enterOtpLL.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            UI.showPrompt(ctx, R.string.confirmation, R.string.confirm_exit, R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cleared so finish reports no verified number even if an earlier verify had
                    // set one.
                    otpFinalPhoneNumber = null;
                    otpFinalIdOtp = 0;
                    finish();
                }
            }, null);
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // OTP_OK is true only when a verified number is stored; the phone number and id extras are
        // added only in that case.
        intent.putExtra(ACTIVITY_RESULT_FIELD_OK, this.otpFinalPhoneNumber != null);
        if (this.otpFinalPhoneNumber != null) {
            intent.putExtra(ACTIVITY_RESULT_FIELD_PHONENUMBER, this.otpFinalPhoneNumber);
            intent.putExtra(ACTIVITY_RESULT_FIELD_ID_OTP, this.otpFinalIdOtp);
        }
        // The result code is RESULT_OK on every exit, so callers must check OTP_OK.
        setResult(RESULT_OK, intent);
        // Also closes any activity this one started with request code 6888.
        finishActivity(6888);
        super.finish();
    }
}
