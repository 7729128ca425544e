/*
 * Shows the panic buttons when emergency is enabled and turns a tap into an alert sent to the
 * user's contacts. Each button, and each photo returned from the camera, goes through
 * startCountdown. That method stores the message and photo in fields and ticks a single shared
 * Runnable on the handler once a second. At zero, sendPanic uploads them; if an event id comes
 * back, it records the event locally and opens its page. Cancel, onPause and a new countdown all
 * remove the pending tick first, so only one countdown runs at a time.
 */
package com.leaf.app.emergency;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.leaf.app.database.DB;
import com.leaf.app.settings.EmergencyContactActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.obj.LeafActivity;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The panic buttons (home-screen shortcut "emergency"). A tap starts a short countdown that can
 * be canceled; then the event goes to the user's emergency contacts and its page opens. The msg
 * values ("Fire", "Burglar", "Ambulance", "Testing", "" with a photo for the camera button) are
 * the ones the event screens match.
 */
public class EmergencyButtonActivity extends LeafActivity {
    /**
     * Seconds shown before sending. The first number appears at once, so the alert goes out about
     * this many seconds after the tap.
     */
    private static final int COUNTDOWN_SECS = 5;

    /**
     * What the next send uploads. It is kept after a failed send so the retry button resends the
     * same alert.
     */
    private String panicMsg;
    private File panicPhoto;
    /**
     * Camera target file. It is saved in onSaveInstanceState and restored in onCreate, so the path
     * survives the activity being recreated while the camera is open.
     */
    private File currentImageFile;
    /**
     * Seconds left; each tick of countdownRunnable decrements it.
     */
    private int countdown;
    /**
     * Created on the first countdown and reused after that, so removeCallbacks with this one
     * reference stops any tick still queued.
     */
    private Runnable countdownRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the enable check so a recreated activity still knows where the camera
        // wrote its photo.
        if (savedInstanceState != null) {
            String imagePath = savedInstanceState.getString("currentImageFile");
            if (imagePath != null) currentImageFile = new File(imagePath);
        }
        // With emergency disabled the screen closes at once and no layout is set.
        if (Settings.enable_emergency == 0) {
            finish();
            return;
        }
        setContentView(R.layout.layout_emergency);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.emergency);
        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        // The overlay and the retry button appear only during a countdown or after a failed send.
        __hide(R.id.panic_countdown_RL);
        __hide(R.id.retry_btn);
        // No voice note is recorded with an event.
        __hide(R.id.mic);
        __hide(R.id.recording_progressbar);
        __hide(R.id.recording_TV);

        if (Settings.emergency_button_explanation.length() > 0)
            __setText(R.id.panicDescriptionTV, Settings.emergency_button_explanation);
        else
            __hide(R.id.panicDescriptionTV);

        setupPanicButton(R.id.panic_emergency, "", R.drawable.panic_emergency);
        setupPanicButton(R.id.panic_fire, "Fire", R.drawable.panic_fire);
        setupPanicButton(R.id.panic_burglar, "Burglar", R.drawable.panic_thief);
        setupPanicButton(R.id.panic_ambulance, "Ambulance", R.drawable.panic_ambulance);
        setupPanicButton(R.id.testingbtn, "Testing", R.drawable.panic_testing);
        findViewById(R.id.panic_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Named from the user id and the epoch seconds, so each shot gets its own file;
                // e.g. user 42 at second 1000 gives "42_1000.jpg".
                currentImageFile = new File(F.EMERGENCYPHOTO_FOLDER_PATH + Settings.userid + "_" + LeafUtility.getEpochSeconds() + ".jpg");
                __getCameraPhoto(currentImageFile);
            }
        });

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the chain before it reaches zero, so nothing is sent. The stored message
                // stays until the next countdown overwrites it.
                handler.removeCallbacks(countdownRunnable);
                __hide(R.id.panic_countdown_RL);
            }
        });
        findViewById(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                __hide(R.id.retry_btn);
                // Resends with the message and photo stored by the last countdown.
                sendPanic();
            }
        });

        // Without emergency contacts nobody is alerted, so the user is sent to pick them.
        if (Settings.panicpushto.length() == 0) {
            __show(R.id.emergency_contact_empty);
            findViewById(R.id.emergency_contact_empty).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    F.openActivity(ctx, EmergencyContactActivity.class);
                }
            });
        } else {
            __hide(R.id.emergency_contact_empty);
        }

        refreshLocationUI();
    }

    private void refreshLocationUI() {
        // Without permission, the grant prompt replaces the status line. Once permission is
        // granted, the Runnable calls this method again to show the location.
        if (!F.hasLocationPermission(ctx)) {
            __show(R.id.noPermissionRL);
            __setText(R.id.permtv, R.string.ask_allow_get_location);
            findViewById(R.id.allowbtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    __requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, new Runnable() {
                        @Override
                        public void run() {
                            refreshLocationUI();
                        }
                    }, 0, true);
                }
            });
            __hide(R.id.location_status);
            return;
        }
        __hide(R.id.noPermissionRL);
        __show(R.id.location_status);
        // When no location is known yet, the timer is started to obtain one, and the text is
        // refreshed on a later resume.
        if (Settings.lastlocation == null || Settings.lastlocation.length() == 0) {
            __setText(R.id.location_status, R.string.getting_location);
            F.setupLocationServiceTimer(ctx);
        } else {
            __setText(R.id.location_status, getString(R.string.location) + ": " + Settings.lastlocation);
        }
    }

    private void setupPanicButton(int resId, final String msg, final int imgResId) {
        findViewById(resId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCountdown(msg, null, imgResId);
            }
        });
    }

    private void startCountdown(String msg, File photo, int imgResId) {
        panicMsg = msg;
        panicPhoto = photo;
        ((ImageView) findViewById(R.id.panic_img)).setImageResource(imgResId);
        // The plain emergency button and the camera button have an empty msg, so the label falls
        // back to the generic word.
        __setText(R.id.panic_countdown_label, msg.length() > 0 ? msg : getString(R.string.emergency));
        __show(R.id.panic_countdown_RL);
        countdown = COUNTDOWN_SECS;
        if (countdownRunnable == null) {
            countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    if (countdown == 0) {
                        __hide(R.id.panic_countdown_RL);
                        sendPanic();
                        return;
                    }
                    __setText(R.id.panic_countdown_tv, "" + countdown);
                    countdown--;
                    handler.postDelayed(this, 1000);
                }
            };
        }
        // Without this, a tap during a running countdown would start a second chain and tick twice
        // per second. Trace: the first run shows "5" and posts; later ticks show 4 down to 1; the
        // tick after "1" sees 0, hides the overlay and sends.
        handler.removeCallbacks(countdownRunnable);
        countdownRunnable.run();
    }

    private void sendPanic() {
        __showLoadingIndicator(false);
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("msg", panicMsg);
        // Location is sent as an empty string when none is known yet.
        postParams.put("location", Settings.lastlocation == null ? "" : Settings.lastlocation);
        ArrayList<LeafHttp.UploadFileInfo> fileInfos = new ArrayList<>();
        if (panicPhoto != null)
            fileInfos.add(new LeafHttp.UploadFileInfo(panicPhoto, "image", "image/jpeg"));
        final String image_filename = panicPhoto == null ? "" : panicPhoto.getName();

        API.uploadAsync(ctx, "emergency/send-panic.php", postParams, fileInfos, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                // The activity may have closed while the upload ran.
                if (finished) return;
                __hideLoadingIndicator();
                // The server returns the new event id in string_2. A failed call or a non-numeric
                // value gives 0 and takes the retry path.
                int eventid = ar.ok() ? LeafUtility.parseIntOrZero(ar.string_2) : 0;
                if (eventid > 0) {
                    String now = LeafUtility.getSqlDateTimeString();
                    // Stores the event in local history as active, with the photo's file name or
                    // "" when there is none. INSERT OR IGNORE skips the row when it conflicts with
                    // one already stored.
                    DB.getInstance(ctx).executeWithTransaction("INSERT OR IGNORE INTO emergency_histories (userid, eventid, msg, date, image_filename, lastupdate, isactive) VALUES ("
                            + Settings.userid + ", " + eventid + ", '" + DB.escapeSql(panicMsg) + "', '" + now + "', '" + DB.escapeSql(image_filename) + "', '" + now + "', 1)");
                    F.openEmergencyEventActivity(ctx, eventid, false);
                    finish();
                } else {
                    __show(R.id.retry_btn);
                    ar.popupError(ctx);
                }
            }
        }, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentImageFile != null)
            outState.putString("currentImageFile", currentImageFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A countdown starts only for a successful result with request code 1888 whose file
        // exists. The photo is first shrunk in place via resizeJpegPhotoAndResave with 600, then
        // uploaded with an empty msg.
        if (requestCode == 1888 && resultCode == Activity.RESULT_OK && currentImageFile != null && currentImageFile.exists()) {
            LeafUI.resizeJpegPhotoAndResave(currentImageFile, currentImageFile, 600);
            startCountdown("", currentImageFile, R.drawable.panic_camera);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onCreate, and setupPage draws the location state then. Later
        // resumes, e.g. returning from the contacts or permission screens, refresh it.
        if (resumeCount > 1 && !finished)
            refreshLocationUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen during the countdown cancels the alert.
        if (countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
            __hide(R.id.panic_countdown_RL);
        }
    }
}
