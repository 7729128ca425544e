/*
 * Runs the app's welcome screen and hands most of its behaviour to a logic object. The logic class
 * name is read from a string resource and built by reflection, with this activity as the
 * constructor argument. Lifecycle callbacks, clicks and sync results are passed on to that object.
 * This class itself runs the logged-in start-up work: group and beacon sync, background timers, a
 * push-id check and a daily version check against the server. In SDK mode the timers, the server
 * checks and the auto-start reminder are all skipped.
 */
package com.leaf.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.JobIntentService;

import com.leaf.app.database.DB;
import com.leaf.app.main.WelcomeActivityLogic;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.service.MyFirebaseMessagingService;
import com.leaf.app.service.RefreshAllService;
import com.leaf.app.service.SyncService;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends LeafActivity implements View.OnClickListener{
    public static WelcomeActivity instance;

    public static WelcomeActivityLogic logic;

    public WelcomeActivity() {
        changeStatusBarColorDelayMs = 2300;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        logic.onSaveInstanceState(savedInstanceState);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        force_reload_settings = true;

        try {
            // The class named by the app-specific resource must have a public constructor taking
            // WelcomeActivity; any reflection failure is only logged.
            logic = (WelcomeActivityLogic) Class.forName(getString(R.string.appspecific_welcome_activity_logic))
                    .getConstructor(WelcomeActivity.class).newInstance(this);
        } catch (Exception e) {
            F.log("Failed to load logic class");
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so the superclass setup is done before the logic builds its
        // part of the screen.
        logic.onCreate(savedInstanceState);

        ctx.__delaySetupPage();
    }

    @Override
    protected void setupPage() {
        // Logged-out users get none of the start-up work below.
        if (!Settings.isLoggedIn()) { //not logged in
            return;
        }

        F.createRequiredFolders();

        // The 5000 ms delay goes to __syncGroup, which reports success on its own instead when
        // SyncService is already running.
        __syncGroup(5000);
        API.syncBeaconsAsync(ctx);

        logic.setupPage();

        if (!LeafAppSDKManager.getIsSdkMode()) {
            F.setupLocationServiceTimer(this);
            F.setupXMPPServiceTimer(this);
            F.setupSyncGroupMidnightTimer(this);
        }

        if (!LeafAppSDKManager.getIsSdkMode()) {
            API.postAsync(ctx, "user/check-pushid.php",
                    "pushid=" + Settings.pushid + "&phonemodel=" + F.urlEncode(LeafUtility.getDeviceModelAndVersion()),
                    checkPushIdResponse());
        }

        // 60 * 60 * 24 is 86400 seconds; e.g. with now at 100000 and lastversioncheck at 10000,
        // the cutoff 13600 exceeds it, so the check is sent. Only checkAppVersionResponse moves
        // lastversioncheck forward, and only on success.
        if (!LeafAppSDKManager.getIsSdkMode() && Settings.lastversioncheck < LeafUtility.getEpochSeconds() - 60 * 60 * 24) { //more than 24 hours
            F.log("last check was 24 hours or more");
            API.postAsync(ctx, "user/has-new-version.php", "", checkAppVersionResponse());
        }

        if (!LeafAppSDKManager.getIsSdkMode()) {
            remindSetAutoStartSetting();
        }
    }

    /**
     * Shows at most one auto-start reminder per 86400 seconds, and only when the device model
     * contains one of the guide brands and the user has not confirmed yet. The intent-based
     * enabling attempt runs on every call, before the throttle, and its result only picks the
     * prompt wording.
     */
    private void remindSetAutoStartSetting() {
        boolean autoStartViaIntents = F.tryToEnableAutoStartViaIntents(ctx, true);

        SharedPreferences sp = F.getDefaultSharedPreferences(ctx);
        boolean alreadySetXiaomi = sp.getBoolean("xiaomi_autostart_done", false);
        long lastPrompt = sp.getLong("xiaomi_autostart_lastprompt", 0);
        // The throttle counts from the last prompt shown, not the last call; before any prompt
        // lastPrompt is 0, so this check passes.
        if (LeafUtility.getEpochSeconds() - lastPrompt < 86400) {
            return;
        }

        String model = F.getDeviceModelAndVersion().toLowerCase();
        ArrayList<String> brands = F.getAutoStartGuideBrands(ctx);
        String brand = "";
        // Takes the first brand, in list order, whose lowercase form appears in the lowercase
        // model; a model containing two listed brands matches whichever comes first.
        for (int i=0; i<brands.size(); i++) {
            String _b = brands.get(i).toLowerCase();
            if (model.contains(_b)) { //detected
                brand = _b;
                break;
            }
        }

        if (brand.length() > 0 && !alreadySetXiaomi) {
            // Stored before the dialog appears, so dismissing it or choosing remind later also
            // postpones the next prompt by a day.
            sp.edit().putLong("xiaomi_autostart_lastprompt", LeafUtility.getEpochSeconds()).apply();

            String text = getString(autoStartViaIntents ? R.string.prompt_brand_x_autostart_general_with_intent : R.string.prompt_brand_x_autostart_general, F.capitalizeFirstChar(brand));
            String title = getString(R.string.important) + " (" + F.capitalizeFirstChar(brand) + ")";
            LeafUI.showPrompt(ctx, title, text, getString(R.string.done_that), getString(R.string.guide_me), getString(R.string.remindlater), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only this button stops future prompts; guide me opens the guide URL but
                    // leaves the flag unset.
                    sp.edit().putBoolean("xiaomi_autostart_done", true).apply();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LeafUtility.openExternalURL(ctx, F.getAutoStartOrBatterySaverGuideUrl(ctx));
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }

    private void adaptUiToOrientation() {
        logic.adaptUiToOrientation();
    }

    @Override
    public void onResume() {
        super.onResume();

        logic.onResume();
        // What came while away (chats, news, calendar, settings) in one request, at most once a minute.
        JobIntentService.enqueueWork(this, RefreshAllService.class, 6703, new Intent(this, RefreshAllService.class));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        logic.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared so that code reading the static field no longer reaches a destroyed activity;
        // logic.onDestroy still runs afterwards.
        instance = null;
        logic.onDestroy();
    }

    @Override
    public boolean __syncGroup(long delay) {
        // With SyncService already running, no second sync starts; success is reported after 2000
        // ms and true is returned, as if a sync had started.
        if (LeafUtility.isServiceRunning(SyncService.class, ctx)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncGroupSuccess();
                }
            }, 2000);
            return true;
        }

        return super.__syncGroup(delay);
    }

    @Override
    public void onNotified(String identifier, JSONObject notData) {
        // SyncService's reply to __syncGroup
        if ("sync_group_complete".equals(identifier)) syncGroupSuccess();
    }

    public void syncGroupSuccess() {
        // Guards the delayed and notification paths, which can arrive after the activity has
        // finished.
        if (ctx == null || finished) return;

        logic.syncGroupSuccess();

    }

    @Override
    public void onBackPressed() {
        // When __onBackPressedBehaviors returns false, the default back handling is skipped.
        if (!__onBackPressedBehaviors()) return;

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        logic.onClick(v);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents without extras return before super.onNewIntent, since the routing below reads
        // only the type extra.
        if (intent == null || intent.getExtras() == null) return;

        super.onNewIntent(intent);

        String type = intent.getExtras().getString("type");
        if (type != null && (type.equals("nearby") || type.equals("share_event"))) {
            Intent i = new Intent(ctx, ViewMapActivity.class);
            // REORDER_TO_FRONT brings an existing ViewMapActivity forward instead of stacking a
            // new one; all extras are passed along.
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.putExtras(intent.getExtras());
            ctx.startActivity(i);
        }
    }

    private Runnable saveLastGroupIdRunnable;
    /**
     * Debounces the write: each call cancels the pending one, so only the last gid given within
     * 500 ms is saved. E.g. calls with 3 then 7, 200 ms apart, store 7 500 ms after the second
     * call.
     */
    public void saveLastGroupId(final int gid) {
        if (saveLastGroupIdRunnable != null) {
            handler.removeCallbacks(saveLastGroupIdRunnable);
        }

        saveLastGroupIdRunnable = new Runnable() {
            @Override
            public void run() {
                DB.saveMySettings(ctx, "lastgroupid", "" + gid);
                // The in-memory setting changes only when the delayed write runs, together with
                // the database copy.
                Settings.lastgroupid = gid;
                saveLastGroupIdRunnable = null;
            }
        };
        handler.postDelayed(saveLastGroupIdRunnable, 500);
    }

    /**
     * Handles the server's answer about the current push id. On success, an id flagged locally as
     * out of sync is sent again, and the flag is cleared once the server accepts it. Status -2
     * sets the flag and starts a new FCM registration. Statuses -3 and -4 show a message and force
     * a logout when it is dismissed.
     */
    private API.APIResponseHandler checkPushIdResponse() {
        return new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                // The response may arrive after the activity context is gone.
                if (ctx == null) return;

                if (ar.ok()) {
                    if (Settings.pushid_outsync == 1) { //need to send to server
                        API.postAsync(ctx, "user/set-pushid.php", "pushid=" + F.urlEncode(Settings.pushid) + "&devicetype=android&phonemodel=" + F.urlEncode(F.getDeviceModelAndVersion()), new API.APIResponseHandler() {
                            @Override
                            public void processResponse(API.APIResponse ar) {
                                if (ar.ok()) {
                                    DB.saveMySettings(ctx, "pushid_outsync", "0");
                                }
                            }
                        });
                    }
                } else if (ar.statusCode(-2)) {
                    DB.saveMySettings(ctx, "pushid_outsync", "1");

                    F.log("Requesting FCM Token...");
                    MyFirebaseMessagingService.startFcmRegistration(ctx);

                } else if (ar.statusCode(-3) || ar.statusCode(-4)) {
                    // -3 shows the signed-in-elsewhere text, and -4 the invalid-account text.
                    String text = ar.statusCode(-3) ? getString(R.string.signed_in_other_device) : getString(R.string.invalid_account);

                    LeafUI.showMessageBox(ctx, getString(R.string.error), getString(R.string.app_name) + ": " + text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            F.forceLogout(ctx, true);
                        }
                    });

                }
            }
        };
    }
    /**
     * On success, lastversioncheck is stored as now whether or not a new version exists, which
     * restarts the 24-hour wait in setupPage.
     */
    private API.APIResponseHandler checkAppVersionResponse() {
        return new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                if (ctx == null) return;

                if (ar.ok()) {
                    DB.saveMySettings(ctx, "lastversioncheck", "" + LeafUtility.getEpochSeconds());
                    try {
                        JSONObject obj = ar.obj;
                        // getBoolean and getString throw JSONException when their keys are
                        // missing, which is caught below; optBoolean gives false when force_update
                        // is absent.
                        if (obj.getBoolean("has_new")) {
                            final boolean forceUpdate = obj.optBoolean("force_update");
                            final String latestVersion = obj.getString("latest_version");
                            // The latest version string is kept in default shared preferences
                            // under webversion before either dialog is shown.
                            F.getDefaultSharedPreferences(ctx).edit().putString("webversion", latestVersion).apply();

                            if (forceUpdate) {
                                // The forced path's only button opens the store listing and
                                // finishes this activity.
                                LeafUI.showMessageBox(ctx, getString(R.string.app_name_full), getString(R.string.new_version_out_must_update), getString(R.string.update_app_now), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LeafUtility.openExternalURL(ctx, F.getPlayUrlMarket(ctx));
                                        finish();
                                    }
                                }, false);
                            } else {
                                // The optional path only opens the store when download is chosen;
                                // remind later does nothing, and the next check follows after
                                // another 24 hours.
                                LeafUI.showPrompt(ctx, getString(R.string.update_app_now), getString(R.string.new_version_out), getString(R.string.downloadnow), getString(R.string.remindlater), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LeafUtility.openExternalURL(ctx, F.getPlayUrlMarket(ctx));
                                    }
                                }, null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
}
