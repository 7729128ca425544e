/*
 * Runs the guest screen, where a user without a session logs in by email or phone and password,
 * signs in through Facebook or Google, or registers on the second page of a ViewFlipper. onCreate
 * wires the Facebook callback and the Google client, then syncs the country list, whose reply
 * decides which social buttons appear. For one hard-coded package name it also runs device checks
 * that offer an exit prompt. Each login path posts to the server; a success reply goes to
 * processLoginJson, which stores the user and opens LoginSyncActivity. The loginvia field, set in
 * onClick, decides the register fields, the required checks and the login that follows
 * registration.
 */
package com.leaf.app.main;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.leaf.app.database.AddressDB;
import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.service.MyFirebaseMessagingService;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.EditTextFormItem;
import com.leaf.common.uiobject.SpinnerFormItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so the single onClick method dispatches every button by view id;
 * a listener is attached to each button in setupPage or refreshLoginButtons.
 */
public class GuestActivity extends LeafActivity implements View.OnClickListener {
    /**
     * Child 0 is the login page and child 1 the register page; goToRegisterPage, the register back
     * button and onBackPressed switch between them by these indexes.
     */
    private ViewFlipper viewFlipper;

    /**
     * Profile values shared by the social login callbacks, refreshRegisterView (which prefills
     * from them) and validate_register_form (which overwrites them from the form before posting);
     * an empty string means unknown, and prefill only happens when a value is non-empty.
     */
    private String email = "", gender = "", nickname = "", fullname = "",
            mobilenum = "", pwd = "";

    /**
     * Insertion order matters: the spinner lists the values in map order, and the selection
     * listener maps a position back to its key by the same index; key 0 is the "please select"
     * placeholder.
     */
    private LinkedHashMap<Integer, String> countries;
    /**
     * Zero means no country chosen, and validate_register_form rejects a zero value as a missing
     * required field.
     */
    private int id_country;

    private EditTextFormItem reg_nicknameET, reg_emailET, reg_pwdET;
    private EditTextFormItem reg_nameET, reg_mobilephoneET, reg_pcodeET;

    private SpinnerFormItem reg_countryspinnerFI;

    /**
     * Holds "email", "phone", "fb" or "google" once a login or register button is pressed, and
     * stays empty before that; it steers refreshRegisterView, the required-field checks and which
     * login runs after registration.
     */
    private String loginvia = "";
    /**
     * Filled from the Facebook access token or the Google account, then sent both in the social
     * login posts and in the register post.
     */
    private String custom_token = "", custom_userid = "";

    private GoogleSignInClient mGoogleSignInClient;

    private CallbackManager callbackManager;

    /**
     * When true, the register page hides the phone and verification code fields, and a code-1
     * vcode_response logs in straight away without the welcome box.
     */
    boolean isPendingUser = false;
    private EditTextFormItem reg_refererEmailET;

    /**
     * Set when the user chooses to register despite a phone number already used by another email;
     * the next register post carries override_phonenumber_check=1 and clears it, so it applies to
     * one retry only.
     */
    private boolean overridePhonenumberCheck = false;
    /**
     * A non-empty number means OTP verification finished: goToRegisterPage then skips the OTP
     * screen, the phone field is locked, and both this number and idOtpVerified go into the
     * register post.
     */
    private String phonenumberOtpVerified = "";
    private int idOtpVerified = 0;
    /**
     * True while the OTP screen opened by goToRegisterPage is pending; cleared by the OTP result
     * or by the delayed check in onResume.
     */
    private boolean verifyingByOtp = false;

    /**
     * Clears the inherited quitIfNotLoggedIn flag before onCreate runs, as this screen is used
     * without a logged-in user.
     */
    public GuestActivity() {
        super();
        quitIfNotLoggedIn = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees it while it creates the activity;
        // moving it below the super call would be too late for that.
        force_reload_settings = true;

        super.onCreate(savedInstanceState);

        // Only outside SDK mode: an FCM token is requested when Settings.pushid is empty, so the
        // later login and register posts can carry a push id.
        if (LeafAppSDKManager.getIsSdkMode() == false) {
            if (Settings.pushid.length() == 0) {
                F.log("Requesting FCM Token...");
                MyFirebaseMessagingService.startFcmRegistration(ctx);
            }

            F.initACRA(ctx, true);
        }

        setContentView(R.layout.layout_guest);

        // The Facebook login result reaches the callback registered below only through this
        // manager, which onActivityResult feeds; it must exist before registerCallback.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Kept in fields so processLoginViaFB, and the register post if the account turns
                // out to be new, can send the Facebook user id and token.
                AccessToken accessToken=loginResult.getAccessToken();
                custom_token = accessToken.getToken();
                custom_userid = accessToken.getUserId();

                // The busy state started here stays on until processLoginViaFB's reply clears it;
                // cancel and error paths never set it.
                setWorking(true);

                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                F.log("Facebook GraphRequest /me object="+object);

                                // optString yields an empty string for a missing key, and
                                // blankIfNull guards the remaining case, so every profile field
                                // ends up as a string.
                                nickname = LeafUtility.blankIfNull(object.optString("name"));
                                F.log("nickname="+nickname);
                                // Full name is first name plus a space and the last name when one
                                // exists, e.g. "Ann" and "Lee" give "Ann Lee", while an empty last
                                // name leaves "Ann".
                                fullname = LeafUtility.blankIfNull(object.optString("first_name"));
                                String last_name = LeafUtility.blankIfNull(object.optString("last_name"));
                                if (last_name.length() > 0) {
                                    fullname += (" " + last_name);
                                }
                                F.log("fullname="+fullname);
                                gender = LeafUtility.blankIfNull(object.optString("gender"));
                                F.log("gender="+gender);
                                // This local shadows the email field; only the form item is
                                // filled, and the field is set later when validate_register_form
                                // reads the form.
                                String email = LeafUtility.blankIfNull(object.optString("email"));
                                F.log("email="+email);
                                if (email.length() > 0) {
                                    reg_emailET.setValue(email);
                                }


                                // Runs only after the Graph reply, so if the server asks for
                                // registration the register page can be prefilled with the names
                                // and gender read above.
                                processLoginViaFB();
                            }
                        });
                Bundle parameters = new Bundle();
                // The Graph API returns only the fields named here, so each key read in
                // onCompleted must appear in this list.
                parameters.putString("fields", "id,name,email,gender,last_name,first_name");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                // Cancel only shows a toast; no busy state was started on this path.
                F.toast(ctx, R.string.canceled);
            }

            @Override
            public void onError(FacebookException exception) {
                LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.fbloginerror), null);
            }
        });

        doOrientationUIChanges();

        noWindowHeader = true; // no Actionbar
        __setupWindowTitle(R.string.welcome);

        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        MyImageView iv = (MyImageView) findViewById(R.id.mainbg);

        iv.sampleAdd = F.api11above() ? 0 : 4;
        iv.runAsync = false;
        iv.setupResourcePhoto(R.drawable.guest_background, LeafUI.getScreenWidth(ctx), LeafUI.getScreenHeight(ctx));
        iv.autoIncreaseSamplingOnError = true;

        findViewById(R.id.mainContent).setBackgroundColor(0xff888888);

        // Configure sign-in to request the user's ID, email address, and basic profile. ID and
        // basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_sign_in_api_serverclientid))
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        __setSideMenuAndBackBtn(false, false, false);

        __delaySetupPage();

        // The social row starts INVISIBLE and is shown or collapsed by refreshLoginButtons once
        // the country sync replies; with a null failure callback a failed sync leaves it hidden.
        findViewById(R.id.thirdPartyLoginRL).setVisibility(View.INVISIBLE);
        API.syncCountriesDB(ctx, new API.SyncCountriesDBCallback() {
            @Override
            public void onCallback(JSONObject obj) {
                refreshLoginButtons(obj);
            }
        }, null);

        // Local switch for the device checks below; while false they run for the matching package.
        Boolean skipSecurityChecks = false;

        String pkgName = ctx.getPackageName(); // package name

        // The checks run in a fixed order and the else-if chain shows at most one prompt, for the
        // first check that hits; the prompt's exit button finishes the activity.
        if (pkgName.equals("com.example.securecommunity") && skipSecurityChecks == false) {
            if (isDeviceRooted()) {
                LeafUI.showPrompt(ctx, getString(R.string.warning), "We've detected you're using a rooted device. Security may be compromised. Please use unrooted device",
                        getString(R.string.exit), null, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, null);
            } else if (isDeveloperOptionsVisible(ctx)) {
                LeafUI.showPrompt(ctx, getString(R.string.warning), "We've detected usb debugging is enabled. Security may be compromised. Please disable usb debugging",
                        getString(R.string.exit), null, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, null);
            } else if (isFridaInjected()) {
                LeafUI.showPrompt(ctx, getString(R.string.warning), "We've detected debugging tool. Security may be compromised.",
                        getString(R.string.exit), null, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, null);
            } else if (isFridaProcessRunning()) {
                LeafUI.showPrompt(ctx, getString(R.string.warning), "We've detected debugging tool. Security may be compromised.",
                        getString(R.string.exit), null, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, null);
            }
        }
    }

    /**
     * Treats the device as suspicious when there is no TelephonyManager or when identifier values
     * look placeholder-like. Without READ_PHONE_STATE every value stays null, and a null counts as
     * suspicious, so the method returns true on every SDK level in that case.
     */
    public static boolean isEmulator(Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) { // for tablet which has no telephony
            return true;
        }

        final boolean hasPhoneStatePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        String deviceId = null;
        String subscriberId = null;
        String simSerialNumber = null;
        String line1Number = null;
        String simCountryIso = null;

        if (hasPhoneStatePermission) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                deviceId = telephonyManager.getDeviceId();
                subscriberId = telephonyManager.getSubscriberId(); // Unique ID of the subscriber
                simSerialNumber = telephonyManager.getSimSerialNumber(); // Serial number of SIM card (ICCID)
            }
            line1Number = telephonyManager.getLine1Number(); // Get the phone number
            simCountryIso = telephonyManager.getSimCountryIso(); // SIM country code
        }

        // From Q up both remaining values must be suspicious, while below Q any one suspicious
        // value is enough. Example on Q: line1Number "" is suspicious but simCountryIso "us" is
        // not, so the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // on Android 10, deviceId, subscriberId, simSerialNumber are not read
            return isValueSuspicious(line1Number) && isValueSuspicious(simCountryIso);
        } else {
            return isValueSuspicious(deviceId) ||
                    isValueSuspicious(line1Number) ||
                    isValueSuspicious(simSerialNumber) ||
                    isValueSuspicious(subscriberId) ||
                    isValueSuspicious(simCountryIso);
        }
    }

    /**
     * Returns true for null or empty, for values containing "unknown", "android" or six zeros, for
     * all-zero strings, and for values under five characters unless they are two letters.
     * Examples: "Android" (lowercased first) true, "0000" true, "12" true, "gb" false, "12345"
     * false.
     */
    private static boolean isValueSuspicious(String value) {
        if (value == null || value.isEmpty()) {
            return true;
        }

        String lowerCaseValue = value.toLowerCase();

        if (lowerCaseValue.contains("unknown") ||
                lowerCaseValue.contains("android") ||
                lowerCaseValue.contains("000000") ||
                lowerCaseValue.matches("0+")) {
            return true;
        }

        // The two-letter exception keeps a normal SIM country code such as "us" from being flagged
        // just for being short.
        return lowerCaseValue.length() < 5 && !isValidCountryCode(lowerCaseValue);
    }

    /**
     * Anchored match of exactly two lowercase letters; callers lowercase first, so "US" is tested
     * as "us".
     */
    private static boolean isValidCountryCode(String code) {
        return code.matches("^[a-z]{2}$");
    }

    /**
     * Checks a fixed list of file paths first and returns on the first one that exists; only when
     * none exists does it fall back to isFridaProcessRunning.
     */
    public static boolean isFridaInjected() {
        // Check for known Frida artifacts on the file system
        String[] fridaPaths = {
                "/data/local/tmp/frida-server",
                "/data/data/com.frida.server",
                "/system/bin/frida-server",
                "/system/xbin/frida-server",
                "/data/data/com.frida"
        };

        for (String path : fridaPaths) {
            if (new File(path).exists()) {
                return true;
            }
        }

        // Check for Frida processes
        return isFridaProcessRunning();
    }

    /**
     * Runs "ps" and scans its output line by line, returning true on the first line containing the
     * substring; an IOException is logged and yields false. The finally block closes the reader
     * and destroys the process on every path, including the early return.
     */
    private static boolean isFridaProcessRunning() {
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("ps");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;

            while ((line = reader.readLine()) != null) {
                if (line.contains("frida-server") || line.contains("frida")) {
                    return true;
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    /**
     * Builds each candidate by appending "su" to a directory, e.g. "/system/xbin/" gives
     * "/system/xbin/su"; the trailing slash in every entry is what makes that concatenation a
     * valid path. Returns true on the first file that exists.
     */
    public boolean isDeviceRooted() {
        final String[] paths = {
                "/sbin/",
                "/system/bin/",
                "/system/xbin/",
                "/data/local/xbin/",
                "/data/local/bin/",
                "/system/sd/xbin/",
                "/system/bin/failsafe/",
                "/data/local/"
        };
        for (String path : paths) {
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the adb_enabled secure setting rather than any developer options flag; only the exact
     * string "1" counts, and a null context or any exception yields false.
     */
    public static boolean isDeveloperOptionsVisible(Context context) {
        if (context == null) {
            return false;
        }

        try {
            return "1".equals(android.provider.Settings.Secure.getString(context.getContentResolver(), "adb_enabled"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The sync callback may arrive off the main thread, so the view changes run on the UI thread.
     * optInt gives 0 for a missing key, which hides that provider's button.
     */
    private void refreshLoginButtons(JSONObject obj) {
        final JSONObject objf = obj;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean display3rdpartyLogin = false;

                if (objf.optInt("appspecific_show_facebook_login") == 1) {
                    // The click listener is attached only when the provider is enabled; onClick
                    // also checks the image visibility set here before starting a social login.
                    findViewById(R.id.fbloginbtn).setOnClickListener(GuestActivity.this);
                    findViewById(R.id.fbloginimg).setVisibility(View.VISIBLE);
                    findViewById(R.id.fbloginbtn).setVisibility(View.VISIBLE);
                    findViewById(R.id.fbloginbtn).setEnabled(true);
                    display3rdpartyLogin = true;
                } else {
                    findViewById(R.id.fbloginbtn).setEnabled(false);
                    findViewById(R.id.fbloginimg).setVisibility(View.GONE);
                    findViewById(R.id.fbloginbtn).setVisibility(View.GONE);
                }

                if (objf.optInt("appspecific_show_google_login") == 1) {
                    findViewById(R.id.gloginbtn).setOnClickListener(GuestActivity.this);
                    findViewById(R.id.gloginimg).setVisibility(View.VISIBLE);
                    findViewById(R.id.gloginbtn).setVisibility(View.VISIBLE);
                    findViewById(R.id.gloginbtn).setEnabled(true);
                    display3rdpartyLogin = true;
                } else {
                    findViewById(R.id.gloginimg).setVisibility(View.GONE);
                    findViewById(R.id.gloginbtn).setVisibility(View.GONE);
                    findViewById(R.id.gloginbtn).setEnabled(false);
                }

                // The row is shown when at least one provider is enabled; otherwise it becomes
                // GONE so it no longer takes layout space.
                findViewById(R.id.thirdPartyLoginRL).setVisibility(display3rdpartyLogin ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doOrientationUIChanges();
    }

    @Override
    protected void setupPage() {
        // Builds each form item and binds it to its container in the layout; refreshRegisterView
        // and validate_register_form use these items, so they must exist before the register page
        // is opened.
        findViewById(R.id.goregisterbtn).setOnClickListener(this);

        reg_emailET = new EditTextFormItem(ctx, null,
                getString(R.string.email_address), getString(R.string.will_be_used_for_login), "");
        reg_emailET.setEmailInput();
        reg_emailET.setViewGroupFromXml((ViewGroup)findViewById(R.id.reg_emailET));

        // The hint promises at least 10 characters, matching the length rule in
        // validate_register_form; changing one needs the other changed too.
        reg_pwdET = new EditTextFormItem(ctx, null,
                getString(R.string.password), getString(R.string.minimum_x_characters, "10"), "");
        reg_pwdET.setPasswordInput();
        reg_pwdET.setViewGroupFromXml((ViewGroup)findViewById(R.id.reg_pwdET));

        reg_nicknameET = new EditTextFormItem(ctx, null,
                getString(R.string.nickname), getString(R.string.nickname_desc), "");
        reg_nicknameET.setViewGroupFromXml((ViewGroup)findViewById(R.id.reg_nicknameET));

        reg_nameET = new EditTextFormItem(ctx, null,
                getString(R.string.fullname), getString(R.string.fullname_desc), "");
        reg_nameET.setViewGroupFromXml((ViewGroup)findViewById(R.id.reg_nameET));

        reg_mobilephoneET = new EditTextFormItem(ctx, null,
                getString(R.string.mobile_phone_number), getString(R.string.mobile_phone_number_desc), "");
        reg_mobilephoneET.setPhoneInput();
        reg_mobilephoneET.setViewGroupFromXml((ViewGroup)findViewById(R.id.reg_mobilephoneET));

        reg_pcodeET = new EditTextFormItem(ctx, null, getString(R.string.verification_code_label),
                getString(R.string.verification_code_desc), "");
        reg_pcodeET.setViewGroupFromXml((ViewGroup)findViewById(R.id.reg_pcodeET));

        reg_refererEmailET = new EditTextFormItem(ctx, null,
                getString(R.string.referrer_email_address_optional), getString(R.string.referrer_email_address_desc), "");
        reg_refererEmailET.setEmailInput();
        reg_refererEmailET.setViewGroupFromXml((ViewGroup)findViewById(R.id.reg_refererEmailET));

        // Starts with no entries; refreshRegisterView sets the real adapter with the country
        // names.
        reg_countryspinnerFI = new SpinnerFormItem(ctx, null,
                getString(R.string.country), "", new String[]{}, null);
        reg_countryspinnerFI.setViewGroupFromXml((ViewGroup)findViewById(R.id.reg_countryspinnerFI));

        // Prefills both the login email box and the register email with the first Google account
        // on the device; any exception is logged and leaves both blank.
        try {
            AccountManager accountManager = AccountManager.get(ctx);
            Account[] accounts = accountManager.getAccountsByType("com.google");
            if (accounts.length > 0) {
                Account acc = accounts[0];
                String emailAddress = acc.name;
                ((EditText) findViewById(R.id.emailET)).setText( emailAddress );
                reg_emailET.setValue(emailAddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The resource flag "1" turns on phone registration: it changes the login hint and
        // register button text here, the login failure message in runLogin, and makes onClick
        // offer an email-or-phone choice.
        if (getString(R.string.appspecific_register_with_phonenumber).equals("1")) {
            ((EditText)findViewById(R.id.emailET)).setHint(getString(R.string.email_address) + " / " + getString(R.string.phone_number));
            ((Button) findViewById(R.id.goregisterbtn)).setText(R.string.no_account_register_now_email_or_phone);
        } else {
            ((Button) findViewById(R.id.goregisterbtn)).setText(R.string.no_account_register_now);
        }
        findViewById(R.id.reg_backbtn).setOnClickListener(this);


        findViewById(R.id.loginbtn).setOnClickListener(this);
        findViewById(R.id.forgotpwdtv).setOnClickListener(this);
        findViewById(R.id.registerbtn).setOnClickListener(this);

        // The "termsurl" placeholder in the string resource is replaced by the policy URL; the
        // HTML is parsed with legacy mode from N up, and LinkMovementMethod makes its links
        // clickable.
        String txt = getString(R.string.submit_agree_tnc).replace("termsurl", getString(R.string.appspecific_tnc_privacy_policy_url));
        TextView tv_tnc = (TextView) findViewById(R.id.tnc);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_tnc.setText(Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY));
        }
        else {
            tv_tnc.setText(Html.fromHtml(txt));
        }
        tv_tnc.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Social accounts have no password, so validate_register_form skips the password rules when
     * this is true.
     */
    private boolean isFbLoginOrGoogleLogin() {
        return loginvia.equals("fb") || loginvia.equals("google");
    }

    /**
     * Rebuilds the country map on each call: placeholder key 0 first, then the stored countries. A
     * size of 1 means no countries are stored yet, so the form is hidden and a sync starts whose
     * success calls this method again and whose failure shows a retry button.
     */
    private void refreshRegisterView() {
        if (countries == null) {
            countries = new LinkedHashMap<Integer, String>();
        }

        countries.clear();
        countries.put(0, ctx.getString(R.string.please_select));
        countries.putAll(AddressDB.getCountriesIdCountryAndCountryName(ctx, ""));

        if (countries.size() == 1) {
            findViewById(R.id.registerSV).setVisibility(View.GONE);
            __showLoadingIndicator(true);
            __hideCenterButton();
            API.syncCountriesDB(ctx, new API.SyncCountriesDBCallback() {
                @Override
                public void onCallback(JSONObject obj) {
                    refreshRegisterView();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // failed. try again
                    __hideLoadingIndicator();
                    __showCenterButton(new Runnable() {
                        @Override
                        public void run() {
                            refreshRegisterView();
                        }
                    });
                }
            });
            // Returning here keeps the form from being built with only the placeholder entry.
            return;
        }

        __hideLoadingIndicator();
        __hideCenterButton();

        findViewById(R.id.registerSV).setVisibility(View.VISIBLE);

        // Visibility follows the Settings flags here, but the isPendingUser block at the end can
        // hide the code field again.
        if (Settings.register_show_verification_code == 0) {
            reg_pcodeET.toView().setVisibility(View.GONE);
        } else {
            reg_pcodeET.toView().setVisibility(View.VISIBLE);
        }

        if (Settings.register_show_nickname == 0) {
            reg_nicknameET.toView().setVisibility(View.GONE);
        } else {
            reg_nicknameET.toView().setVisibility(View.VISIBLE);
        }


        // The spinner lists names in map order; the listener maps the chosen position back to the
        // key at the same index, e.g. position 0 gives key 0, which validation rejects.
        Spinner countryspinner = reg_countryspinnerFI.getSpinner();
        countryspinner.setAdapter(new ArrayAdapter<String>(ctx,
                android.R.layout.simple_spinner_dropdown_item, countries.values().toArray(new String[]{})));
        countryspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                id_country = countries.keySet().toArray(new Integer[]{})[pos];

                // Only country id 205 shows the referrer email field; the form value is posted in
                // every case, empty unless typed.
                if (id_country == 205) {
                    reg_refererEmailET.toView().setVisibility(View.VISIBLE);
                } else {
                    reg_refererEmailET.toView().setVisibility(View.GONE);
                }

            }

            public void onNothingSelected(AdapterView<?> v) {
                id_country = 0;
            }
        });

        // Social registrations hide the password field and show the matching "via" marker; email
        // and phone modes show the password field and hide both markers.
        if (loginvia.equals("fb")) {
            reg_pwdET.toView().setVisibility(View.GONE);

            findViewById(R.id.loginviafb).setVisibility(View.VISIBLE);
        } else if (loginvia.equals("google")) {
            reg_pwdET.toView().setVisibility(View.GONE);

            findViewById(R.id.loginviagoogle).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.loginviagoogle).setVisibility(View.GONE);
            findViewById(R.id.loginviafb).setVisibility(View.GONE);
            reg_pwdET.toView().setVisibility(View.VISIBLE);
        }

        // Only non-empty profile values overwrite the form, so nothing typed is cleared when the
        // social profile lacked a value.
        if (fullname.length() > 0) {
            reg_nameET.setValue(fullname);
        }
        if (nickname.length() > 0) {
            reg_nicknameET.setValue(nickname);
        }

        // Only "male" and "female" check a radio button; any other value leaves the group as it
        // is.
        if (gender.length() > 0) {
            if (gender.equals("male")) {
                ((RadioButton)findViewById(R.id.radio_male)).setChecked(true);
            } else if (gender.equals("female")) {
                ((RadioButton)findViewById(R.id.radio_female)).setChecked(true);
            }
        }

        // In phone mode with a verified number the phone field is locked, marked with a tick and
        // described as the login key, and email becomes optional; otherwise the field is editable
        // and prefilled with the device number when one is found.
        if (loginvia.equals("phone") && phonenumberOtpVerified.length() > 0) {
            reg_mobilephoneET.setValue(phonenumberOtpVerified);
            reg_mobilephoneET.setEnabled(false);
            reg_mobilephoneET.setDesc(getString(R.string.will_be_used_for_login));
            reg_mobilephoneET.showCustomRightImage(R.drawable.icon_tick_green, null);
            reg_emailET.setDesc(getString(R.string.optional));
        } else {
            reg_mobilephoneET.setEnabled(true);
            reg_mobilephoneET.setDesc(getString(R.string.mobile_phone_number_desc));
            reg_mobilephoneET.showCustomRightImage(0, null);
            reg_emailET.setDesc(getString(R.string.will_be_used_for_login));

            String phonenumber = F.getDevicePhoneNumber(ctx);
            if ((phonenumber != null) && (phonenumber.length() > 0)) {
                reg_mobilephoneET.setValue(phonenumber);
            }

        }


        // Pending users get neither phone nor code field; for others the phone field is shown and
        // the code field only when the setting is 1, repeating the rule applied above.
        if (isPendingUser) {
            reg_mobilephoneET.toView().setVisibility(View.GONE);
            reg_pcodeET.toView().setVisibility(View.GONE);
        } else {
            reg_mobilephoneET.toView().setVisibility(View.VISIBLE);
            if (Settings.register_show_verification_code == 1) {
                reg_pcodeET.toView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies the form into the fields, checks required values, applies password rules for email
     * and phone modes, then checks the email format; on failure shows one message, otherwise posts
     * the registration. It runs again when the user accepts the phone-in-use prompt.
     */
    private void validate_register_form() {
        email = reg_emailET.getValue();
        pwd   = reg_pwdET.getValue();
        nickname = reg_nicknameET.getValue();
        fullname = reg_nameET.getValue();;
        mobilenum = reg_mobilephoneET.getValue();
        String refereremail = reg_refererEmailET.getValue();
        String pcode = reg_pcodeET.getValue();

        // A hidden nickname takes the full name, so the required check passes when the form asks
        // only for the full name.
        if (reg_nicknameET.toView().getVisibility() == View.GONE) {
            nickname = fullname;
        }

        // Gender comes from the checked radio's position: index 0 means male and 1 female. With
        // nothing checked the id is -1, the lookup finds no view and indexOfChild gives -1, so
        // gender keeps its earlier value, possibly from the social profile.
        RadioGroup rg = (RadioGroup) findViewById(R.id.reg_gender_RG);
        RadioButton selRadioButton = (RadioButton)rg.findViewById(rg.getCheckedRadioButtonId());
        int selIndex = rg.indexOfChild(selRadioButton);
        if (selIndex == 0) {
            gender = "male";
        } else if (selIndex == 1) {
            gender = "female";
        }

        boolean requiredFieldMissing = false;
        String errmsg = "";

        // Nickname, full name, country and gender are required in every mode; email is required
        // only in email mode and the phone number only in phone mode.
        if ( (loginvia.equals("email") && (email.length() == 0))
            || (nickname.length() == 0)
            || (fullname.length() == 0)
            || (loginvia.equals("phone") && (mobilenum.length() == 0))
            || (id_country == 0)
            || (gender.length() == 0)
        ) {
            errmsg = getString(R.string.please_fill_in_required_fields)+"\n";
            requiredFieldMissing = true;
        } else {
            if (!isFbLoginOrGoogleLogin()) {
                if (pwd == null || pwd.isEmpty()) {
                    requiredFieldMissing = true;
                }

                if (requiredFieldMissing == true) {
                    errmsg = getString(R.string.please_fill_in_required_fields)+"\n";
                }

                // only the last failing password rule is reported
                if (pwd.length() < 10) {
                    errmsg = (getString(R.string.password) + ": " + getString(R.string.minimum_x_characters, "10")+"\n");
                    requiredFieldMissing = true;
                }
                if (pwd.matches(".*[A-Z].*") == false) {
                    errmsg = (getString(R.string.password) + ": " + getString(R.string.at_least_one_uppercase)+"\n");
                    requiredFieldMissing = true;
                }
                if (pwd.matches(".*[a-z].*") == false) {
                    errmsg = (getString(R.string.password) + ": " + getString(R.string.at_least_one_lowercase)+"\n");
                    requiredFieldMissing = true;
                }
                if (pwd.matches(".*\\d.*") == false) {
                    errmsg = (getString(R.string.password) + ": " + getString(R.string.at_least_one_digit)+"\n");
                    requiredFieldMissing = true;
                }

                // Any character outside ASCII letters and digits counts as special, e.g. "!", a
                // space or an accented letter.
                Pattern special = Pattern.compile ("[^a-zA-Z0-9]");
                Matcher hasSpecial = special.matcher(pwd);

                if (hasSpecial.find() == false) {
                    errmsg = (getString(R.string.password) + ": " + getString(R.string.at_least_one_special_character)+"\n");
                    requiredFieldMissing = true;
                }
            }

            // Checked in every mode when an email is given; this message is appended, so it
            // follows any password message.
            if ((email.length() > 0) && LeafUtility.validEmail(email) == false) {
                errmsg += (getString(R.string.invalid_email)+"\n");
                requiredFieldMissing = true;
            }
        }

        if (requiredFieldMissing) {
            LeafUI.showMessageBox(ctx, getString(R.string.sorry), errmsg, null);
        } else {
            // Builds the request body as key=value pairs joined by "&"; id_country and
            // idOtpVerified are appended as plain integers.
            String post = "gender="+gender+"&name="+F.urlEncode(nickname) + "&email="+F.urlEncode(email) + "&pwd="+ F.urlEncode(pwd)+"&pushid="+
                    F.urlEncode(Settings.pushid)+"&devicetype=android&phone="+F.urlEncode(mobilenum) +
                    "&phonenumber_otp_verified="+F.urlEncode(phonenumberOtpVerified) + "&id_otp_verified=" + idOtpVerified +
                    "&legalname="+F.urlEncode(fullname) + "&id_country="+id_country + "&custom_token="+F.urlEncode(custom_token) + "&custom_userid="
                + F.urlEncode(custom_userid) + "&loginvia=" + F.urlEncode(loginvia)+"&pcode="+F.urlEncode(pcode) + "&referrer_email="+F.urlEncode(refereremail);

            // Consumed here, so only this single post carries the override.
            if (overridePhonenumberCheck) {
                post += ("&override_phonenumber_check=1");
                overridePhonenumberCheck = false;
            }

            setWorking(true);

            // With a session already present no request is sent; the busy state clears after 1.5
            // seconds and a toast is shown.
            if (Settings.isLoggedIn()) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        setWorking(false);
                        LeafUtility.toast(ctx, "Admin testing. return");
                    }
                }, 1500);
                return;
            }

            // Logs in after a successful registration using the chosen mode: social modes repeat
            // their social login, phone mode uses the verified number as login id, and the rest
            // use the email with the typed password.
            final Runnable loginrunnable = new Runnable() {
                @Override
                public void run() {
                    if (loginvia.equals("fb")) {
                        processLoginViaFB();
                    } else if (loginvia.equals("google")) {
                        processLoginViaGoogle();
                    } else if (loginvia.equals("phone")) {
                        setWorking(true);
                        runLogin(phonenumberOtpVerified, pwd, new Runnable() {
                            @Override
                            public void run() {
                                setWorking(false);
                            }
                        });
                    } else {
                        setWorking(true);
                        runLogin(email, pwd, new Runnable() {
                            @Override
                            public void run() {
                                setWorking(false);
                            }
                        });
                    }
                }
            };

            // Status 0 means the phone or email is already in use; -3 means the phone belongs to
            // another email and offers registering anyway; an ok reply leads to login, possibly
            // after a welcome box.
            API.postAsync(ctx, "user/register-user.php", post, new API.APIResponseHandler() {
                @Override
                public void processResponse(API.APIResponse ar) {
                    setWorking(false);
                    if (ar.statusCode(0)) {
                        if (loginvia.equals("phone")) {
                            LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.phone_in_use_try_login), null);
                        } else {
                            LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.email_in_use_try_login), null);
                        }
                    } else if (ar.statusCode(-3)) {
                        // Ask if he wants to register with the email address.
                        try {
                            // getString throws when "email" is missing; the catch only logs, so no
                            // prompt appears in that case.
                            String otherEmail = ar.obj.getString("email");

                            LeafUI.showPrompt(ctx, getString(R.string.sorry),
                                    getString(R.string.phonenumber_in_use_by_x, otherEmail, email), getString(R.string.cancel),
                                    getString(R.string.register)+" "+email, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Re-running the whole validation sends a fresh post
                                            // that now carries the override flag.
                                            overridePhonenumberCheck = true;
                                            validate_register_form();
                                        }
                                    });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (ar.ok()) {

                        boolean continue_login = true;

                        if (ar.obj != null) {
                            // A vcode_response with a non-empty code decides the login here: code
                            // 1 shows a welcome naming msg before logging in (pending users log in
                            // at once), any other code logs in directly, and continue_login is
                            // cleared so the login runs once.
                            if (ar.obj.optJSONObject("vcode_response") != null) {
                                try {
                                    JSONObject vcode_response = ar.obj.getJSONObject("vcode_response");
                                    if (vcode_response.optString("code").length() > 0) {
                                        final String msg = vcode_response.optString("msg");
                                        int code = vcode_response.optInt("code");
                                        if (code == 1) {
                                            // success
                                            if (isPendingUser) {
                                                loginrunnable.run();
                                            } else {
                                                LeafUI.showMessageBox(ctx,
                                                        getString(R.string.success), getString(R.string.welcome_to_group_x, msg), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                loginrunnable.run();
                                                            }
                                                        });
                                            }
                                        } else {
                                            loginrunnable.run();
                                        }
                                        continue_login = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        }

                        // Reached with continue_login still true when there is no vcode_response,
                        // its code is empty, or parsing threw before the flag was cleared.
                        if (continue_login) {
                            loginrunnable.run();
                        }

                    } else {
                        ar.popupError(ctx);
                    }
                }
            });
        }
    }



    /**
     * Sends the given email or phone number in the email field with the password, push id and
     * device model. The finish runnable runs before the outcome is handled, so the caller's busy
     * state clears on every reply. Step 1 comes before step 2, whose network call is asynchronous.
     */
    public void runLogin(final String email, final String pwd, final Runnable finish) {
        // 2.
        Runnable process = new Runnable() {
            @Override
            public void run() {
                final String post = "devicetype=android&email=" + F.urlEncode(email)+"&pushid="+F.urlEncode(Settings.pushid) +
                        "&pwd=" + F.urlEncode(pwd) + "&phonemodel=" + LeafUtility.getDeviceModelAndVersion();

                API.postAsync(ctx, "user/user-login.php", post, new API.APIResponseHandler() {
                    @Override
                    public void processResponse(API.APIResponse ar) {

                        // When ctx is null by the time the reply arrives, nothing else runs,
                        // including finish.
                        if (ctx == null) return;

                        finish.run();

                        if (ar.ok()) {
                            processLoginJson(ar.obj);
                        } else if (ar.statusCode(0)) {
                            // A status-0 reply with ask_to_try_phonenumber suggests phone login;
                            // otherwise the message depends on the phone-registration flag.
                            if (ar.obj.has("ask_to_try_phonenumber")) {
                                LeafUI.showMessageBox(ctx, ctx.getString(R.string.sorry), ctx.getString(R.string.failed_to_login_did_you_register_by_phonenumber), null);
                            } else {
                                if (getString(R.string.appspecific_register_with_phonenumber).equals("1")) {
                                    LeafUI.showMessageBox(ctx, ctx.getString(R.string.sorry), ctx.getString(R.string.failed_to_login_email_or_phone), null);
                                } else {
                                    LeafUI.showMessageBox(ctx, ctx.getString(R.string.sorry), ctx.getString(R.string.failed_to_login), null);
                                }
                            }
                        } else {
                            ar.popupError(ctx);
                        }
                    }
                });
            } // end of run
        };

        // 1.
        F.createRequiredFolders();
        process.run();
    }

    /**
     * Passes the login reply to the DB calls in order. A JSONException on any required key
     * (userid, name, md5, email, usersdb) skips the remaining DB calls, but the Settings reload,
     * the reminder timestamp and the switch to LoginSyncActivity still run.
     */
    public void processLoginJson(JSONObject obj) {
        try {
            DB.saveMySettingsFromJson(ctx, obj);

            int userid = obj.getInt("userid");
            String name = obj.getString("name");
            String md5 = obj.getString("md5");
            String email = obj.getString("email");
            // optString yields an empty string when the reply has no phone number, so a missing
            // number does not abort the save.
            String phonenumber = obj.optString("phonenumber");
            DB.saveOneUser(ctx, userid, name, md5, email, phonenumber);

            // usersdb arrives as a JSON string and is parsed into an array before saving.
            DB.saveUserArray(ctx, new JSONArray(obj.getString("usersdb")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Settings.initVariables(ctx, true);

        // Stamps the reminder time with the current epoch seconds and stores it as a string
        // setting.
        Settings.lastremind_no_em_contact = LeafUtility.getEpochSeconds();
        DB.saveMySettings(ctx, "lastremind_no_em_contact", ""+Settings.lastremind_no_em_contact);

        F.openActivity(ctx, LoginSyncActivity.class);
        finish();
    }


    /**
     * isWorking is read by onBackPressed, which leaves the page switch alone while a request is in
     * progress.
     */
    private void setWorking(boolean working) {
        isWorking = working;

        if (working) {
            __showLoadingIndicator(false);
        } else {
            __hideLoadingIndicator();
        }
    }

    /**
     * Reuses the last signed-in Google account when there is one; otherwise starts the sign-in
     * screen with request code 4888, which onActivityResult matches.
     */
    private void loginViaGoogle() {
        setWorking(true);

        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            gotGoogleAccount(account);
        } else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, 4888);
        }

        // NOTE: check onActivityResult. After account is obtained, it will call processLoginViaGoogle();
    }

    private boolean isWorking = false;

    /**
     * Clears the busy state, copies id, token and names into the fields, fills the register email
     * and starts processLoginViaGoogle, which sets busy again. Any exception, including a null
     * email, shows the Google failure message and skips the login post.
     */
    private void gotGoogleAccount(GoogleSignInAccount acct) {
        setWorking(false);

        if (acct != null) try {
            custom_userid = acct.getId();
            custom_token = acct.getIdToken();
            nickname = F.blankIfNull(acct.getDisplayName());
            // Built like the Facebook name: given name plus a space and the family name when one
            // exists.
            fullname = F.blankIfNull(acct.getGivenName());
            String last_name = acct.getFamilyName();
            if (last_name != null && last_name.length() > 0) {
                fullname += (" " + last_name);
            }

            String email = acct.getEmail();
            if (email.length() > 0) {
                reg_emailET.setValue(email);
            }

            processLoginViaGoogle();

        } catch (Exception e) {
            LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.google_signin_failed), null);
        }
    }

    /**
     * Posts the Google user id and ID token; an ok reply goes to processLoginJson, status 0 opens
     * the register page prefilled from the Google profile, and other replies show the error.
     */
    private void processLoginViaGoogle() {
        setWorking(true);

        final String post = "googleuserid="+custom_userid+"&accesstoken="+custom_token+"&devicetype=android&pushid=" + Settings.pushid +
                "&phonemodel=" + F.urlEncode(LeafUtility.getDeviceModelAndVersion());

        API.postAsync(ctx, "user/google-login.php", post, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {

                // Nothing runs, not even clearing the busy state, when ctx is null by the time the
                // reply arrives.
                if (ctx == null) return;

                setWorking(false);

                if (ar.ok()) {
                    processLoginJson(ar.obj);
                } else if (ar.statusCode(0)) {

                    goToRegisterPage();

                } else {
                    ar.popupError(ctx);
                }
            }
        });
    }

    /**
     * Posts the Facebook user id and token; the busy state set in the Facebook callback is cleared
     * here. Status 0 opens the register page, and loginrunnable also calls this after a Facebook
     * registration.
     */
    private void processLoginViaFB() {

        final String post = "fbuserid="+custom_userid+"&accesstoken="+custom_token+"&devicetype=android&pushid=" + Settings.pushid +
                    "&phonemodel=" + F.urlEncode(LeafUtility.getDeviceModelAndVersion());

        API.postAsync(ctx, "user/fb-login-v2.php", post, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {

                if (ctx == null) return;

                setWorking(false);

                if (ar.ok()) {
                    processLoginJson(ar.obj);
                } else if (ar.statusCode(0)) {

                    goToRegisterPage();

                } else {
                    ar.popupError(ctx);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Every result goes to the Facebook manager first, which is how the Facebook login result
        // reaches the callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // Results with request code 4888 come from the Google sign-in screen; only RESULT_OK is
        // read.
        if (requestCode == 4888) {
            if (resultCode == Activity.RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            }
        } else if (requestCode == 6888) {

            // Results with request code 6888 are read as OTP results; the pending flag clears
            // whatever the outcome, and a verified number with its id is stored before
            // goToRegisterPage, which now skips the OTP step because the number is non-empty.
            verifyingByOtp = false;
            if (resultCode == Activity.RESULT_OK) {
                boolean otp_ok = data.getBooleanExtra("OTP_OK", false);
                if (otp_ok) {
                    String phonenumber = data.getStringExtra("OTP_PHONENUMBER");
                    int id_otp = data.getIntExtra("OTP_ID_OTP", 0);
                    phonenumberOtpVerified = phonenumber;
                    idOtpVerified = id_otp;
                    goToRegisterPage();
                }
            }

        }
    }

    /**
     * getResult throws ApiException when sign-in failed; the status code is logged, a message is
     * shown and the busy state cleared.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            gotGoogleAccount(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            F.log("signInResult:failed code=" + e.getStatusCode());
            UI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.google_signin_failed), null);
            setWorking(false);
        }
    }

    /**
     * When idle on the register page, back returns to the login page; while busy or already on the
     * login page, the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (isWorking == false) {
            if (viewFlipper.getDisplayedChild() > 0) {
                viewFlipper.setDisplayedChild(0);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * onActivityResult is delivered before onResume, so the flag is still set here only when the
     * OTP screen returned without a result; the check one second later clears it.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (verifyingByOtp && loginvia.equals("phone")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (verifyingByOtp) {
                        verifyingByOtp = false;
                    }
                }
            }, 1000);
        }
    }

    /**
     * Phone mode without a verified number opens the OTP screen first, and its result comes back
     * here with the number set; every other case rebuilds the register page and shows child 1.
     */
    private void goToRegisterPage() {
        if (loginvia.equals("phone") && phonenumberOtpVerified.length() == 0) {
            verifyingByOtp = true;
            F.openVerifyPhoneNumberOtpActivityForResult(ctx, "register");
        } else {
            refreshRegisterView();
            viewFlipper.setDisplayedChild(1);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.goregisterbtn) {

            // With phone registration enabled, a prompt lets the user choose: the first listener
            // sets email mode and the second phone mode, each then going to goToRegisterPage.
            if (getString(R.string.appspecific_register_with_phonenumber).equals("1")) {

                UI.showPrompt(ctx, getString(R.string.register_and_login_using), "",
                        getString(R.string.email_address), getString(R.string.mobile_phone_number), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                loginvia = "email";
                                goToRegisterPage();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                loginvia = "phone";
                                goToRegisterPage();
                            }
                        }, true);

            } else {
                loginvia = "email";
                goToRegisterPage();
            }


        } else if (v.getId() == R.id.fbloginbtn) {

            // The image visibility is what refreshLoginButtons toggles, so it works as the enabled
            // check for this button.
            if (findViewById(R.id.fbloginimg).getVisibility() == View.GONE) {
                return; // not ready
            }

            loginvia = "fb";

            F.log("fb login clicked");

            F.createRequiredFolders();

            // Requests the public profile and email permissions; the result comes back through
            // onActivityResult to the callback registered in onCreate.
            LoginManager.getInstance().logInWithReadPermissions(GuestActivity.this, Arrays.asList("public_profile", "email"));

        } else if (v.getId() == R.id.gloginbtn) {

            if (findViewById(R.id.gloginimg).getVisibility() == View.GONE) {
                return; // not ready
            }

            loginvia = "google";

            F.log("google login clicked");

            F.createRequiredFolders();

            loginViaGoogle();

        } else if (v.getId() == R.id.reg_backbtn) {
            // Returns to the login page without clearing what was typed in the register form.
            viewFlipper.setDisplayedChild(0);

        } else if (v.getId() == R.id.loginbtn) {
            // Reads the plain login-page fields, not the register form items; the first may hold
            // an email or a phone number, and both must be non-empty.
            String email = ((EditText)findViewById(R.id.emailET)).getText().toString();
            String pwd = ((EditText)findViewById(R.id.pwdET)).getText().toString();

            if (email.length() == 0 || pwd.length() == 0) {
                LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.all_fields_required), null);
                return;
            }

            setWorking(true);

            // Same shortcut as in registration: with a session already present no request is sent,
            // and the busy state clears after 2 seconds.
            if (Settings.isLoggedIn()) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        setWorking(false);
                        LeafUtility.toast(ctx, "testing. return");
                    }
                }, 2000);
                return;
            }

            UI.hideSoftKeyboard(ctx, (EditText)findViewById(R.id.pwdET));
            UI.hideSoftKeyboard(ctx, (EditText)findViewById(R.id.emailET));

            runLogin(email, pwd, new Runnable() {
                @Override
                public void run() {
                    setWorking(false);
                }
            });

        } else if (v.getId() == R.id.forgotpwdtv) {

            // Builds the forgot-password address from F.CLOUD_URL with the appspecific_reqfrom
            // resource as the reqfrom value and opens it outside the app.
            LeafUtility.openExternalURL(ctx, F.CLOUD_URL(ctx) + "forgot-password.php?reqfrom=" + F.urlEncode(ctx.getString(R.string.appspecific_reqfrom)));

        } else if (v.getId() == R.id.registerbtn) {
            // All register checks and the post happen in validate_register_form.
            validate_register_form();
        }

	}

    /**
     * Empty body, called from onCreate and from onConfigurationChanged; orientation-dependent
     * layout changes belong here.
     */
    private void doOrientationUIChanges() {
    }

}
