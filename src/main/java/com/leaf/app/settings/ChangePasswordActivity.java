/*
 * Shows a change-password form with three password fields below a gray box, checks the new
 * password on the device, and then posts all three values to the server. setupPage builds the
 * fields and sets up the Submit handler. The handler runs its checks in a fixed order and stops at
 * the first failure with a single message box, so the user sees one problem at a time. Only when
 * every check passes does it show the loading indicator and call API.postAsync. The response
 * handler closes the screen on success, reports status -2 as an invalid password, and shows the
 * server's error for anything else.
 */
package com.leaf.app.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.EditTextFormItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordActivity extends LeafActivity {
    private EditTextFormItem oldPwdET;
    private EditTextFormItem newPwdET;
    private EditTextFormItem newPwd2ET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_list_topgraybox);

        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(getString(R.string.change_password));

        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        // Tapping the gray box opens the web forgot-password page in an external browser, with the
        // app's reqfrom string URL-encoded into the query.
        __setText(R.id.graybox, R.string.if_login_via_facebook_google_reset_password);

        findViewById(R.id.graybox).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LeafUtility.openExternalURL(ctx, F.CLOUD_URL(ctx) + "forgot-password.php?reqfrom=" + F.urlEncode(ctx.getString(R.string.appspecific_reqfrom)));

            }
        });

        LinearLayout mainContent = (LinearLayout) findViewById(R.id.mainContent);

        // The three fields are built the same way: a labelled EditTextFormItem with empty text,
        // switched to password input and appended to mainContent, so they appear in the order
        // current, new, confirmation.
        oldPwdET = new EditTextFormItem(ctx, mainContent, getString(R.string.current_x, getString(R.string.password)), "", "");
        oldPwdET.setNoMarginBottom();
        oldPwdET.setPasswordInput();
        mainContent.addView(oldPwdET.toView());
        newPwdET = new EditTextFormItem(ctx, mainContent, getString(R.string.new_x, getString(R.string.password)), "", "");
        newPwdET.setNoMarginBottom();
        newPwdET.setPasswordInput();
        mainContent.addView(newPwdET.toView());
        newPwd2ET = new EditTextFormItem(ctx, mainContent, getString(R.string.new_x, getString(R.string.password)) + " (" + getString(R.string.confirmation) + ")", "", "");
        newPwd2ET.setNoMarginBottom();
        newPwd2ET.setPasswordInput();
        mainContent.addView(newPwd2ET.toView());


        // For non-admin users FLAG_SECURE blocks screenshots and screen recording of this window
        // while passwords are on screen; admins keep normal capture.
        if (F.isAdmin() == false) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        __setupTopTextButton(1, getString(R.string.submit), new View.OnClickListener() {
            public void onClick(View v) {
                // The checks run in this order: empty fields, confirmation mismatch, new equal to
                // old, length, then character classes. Each failure shows one message and returns
                // before any network call. Example: old and new both 'Abcdef12!x' pass the first
                // two checks and stop at the same-password check.
                if (oldPwdET.getEditText().getText().toString().length() == 0
                        || newPwdET.getEditText().getText().toString().length() == 0
                        || newPwd2ET.getEditText().getText().toString().length() == 0) {

                    LeafUI.showMessageBox(ctx
                            , R.string.sorry
                            , R.string.all_fields_required
                            , null
                            );
                    return;
                }

                if (newPwdET.getEditText().getText().toString().equals(newPwd2ET.getEditText().getText().toString()) == false) {
                    LeafUI.showMessageBox(ctx
                            , R.string.sorry
                            , R.string.new_passwords_dont_match
                            , null
                            );
                    return;
                }
                if (oldPwdET.getEditText().getText().toString().equals(newPwdET.getEditText().getText().toString())) {
                    LeafUI.showMessageBox(ctx
                              , getString(R.string.sorry)
                              , getString(R.string.old_new_x_are_same, getString(R.string.password))
                              , null
                    );
                    return;
                }
                // The minimum is 10 characters, so 'Abc12!xyz' (9 characters) is rejected here
                // even though it meets every character-class rule.
                if (newPwdET.getEditText().getText().toString().length() < 10 || newPwd2ET.getEditText().getText().toString().length() < 10)
                {
                    LeafUI.showMessageBox(ctx
                            , getString(R.string.sorry)
                            , getString(R.string.minimum_x_characters, "10")
                            , null
                    );
                    return;
                }

                // 大文字が含まれること
                if (newPwdET.getEditText().getText().toString().matches(".*[A-Z].*") == false) {
                    // The test above uses matches(), which must cover the whole string, so each
                    // class is wrapped in .* on both sides. Only ASCII A-Z counts, so an accented
                    // capital on its own fails.
                    LeafUI.showMessageBox(ctx, R.string.sorry, R.string.at_least_one_uppercase, null);
                    return;
                }

                // 小文字が含まれること
                if (newPwdET.getEditText().getText().toString().matches(".*[a-z].*") == false) {
                    LeafUI.showMessageBox(ctx, R.string.sorry, R.string.at_least_one_lowercase, null);
                    return;
                }

                // 数字が含まれること
                if (newPwdET.getEditText().getText().toString().matches(".*\\d.*") == false) {
                    LeafUI.showMessageBox(ctx, R.string.sorry, R.string.at_least_one_digit, null);
                    return;
                }

                // 特殊文字が含まれること
                Pattern pattern = Pattern.compile("[^a-zA-Z0-9]");
                // Any character outside ASCII letters and digits counts as special, including a
                // space or a non-ASCII letter. find() looks for a single occurrence anywhere.
                // Example: 'Abcdefgh12' is rejected, 'Abcdefgh1 2' passes.
                Matcher m = pattern.matcher(newPwdET.getEditText().getText().toString());
                if (m.find() == false) {
                    LeafUI.showMessageBox(ctx, R.string.sorry, R.string.at_least_one_special_character, null);
                    return;
                }

                // The indicator appears only after all local checks pass; the response handler
                // hides it again.
                __showLoadingIndicator(false);
                // All three values, the confirmation included, go through F.sslGather and are then
                // URL-encoded into a form-style body.
                final String p = "oldpwd=" + F.urlEncode(F.sslGather(oldPwdET.getEditText().getText().toString()))
                        + "&newpwd=" + F.urlEncode(F.sslGather(newPwdET.getEditText().getText().toString()))
                        + "&newpwd2=" + F.urlEncode(F.sslGather(newPwd2ET.getEditText().getText().toString()))
                        ;

                API.postAsync(ctx, "user/change-password.php", p, new API.APIResponseHandler() {
                    public void processResponse(final API.APIResponse response) {
                        // The response can arrive after the activity is gone or finishing; both
                        // guards then skip all UI work, including hiding the indicator.
                        if (ctx == null)
                            return;
                        if (finished)
                            return;

                        __hideLoadingIndicator();

                        // On success the screen closes only when the user dismisses the message
                        // box.
                        if (response.ok()) {
                            LeafUI.showMessageBox(ctx, getString(R.string.success), getString(R.string.x_changed_successfully, getString(R.string.password))
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }
                            );
                        } else if (response.statusCode(-2)) {
                            // Status -2 gets its own invalid-password message; any other failure
                            // falls through to popupError.
                            LeafUI.showMessageBox(ctx
                                    , R.string.sorry
                                    , R.string.invalid_password
                                    , null
                                    );
                        } else
                            response.popupError(ctx);

                    }
                });


            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        if (__onBackPressedBehaviors() == false)
            return;
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
