/*
 * Lists the user's smart locks from settings and opens them in three ways. Bluetooth doors start
 * greyed out in a far list, and a repeating LibDevModel scan moves each one into a near list when
 * it reports in range. Qrcode doors open a dialog showing a server-generated code, and internet
 * doors send an online open request. Each scan hit goes through addNearbyButton, which arms a
 * per-door timer that moves the door back to the far list after ten seconds with no new hit.
 * Tapping a near entry picks the strongest-signal unit among the door and its clones and sends
 * controlDevice on a worker thread. Banners at the top of mainContent track bluetooth, permission
 * and location-service state, and a static instance plus a static log buffer let the static log()
 * and the debug report runnable reach the live activity.
 */
package com.leaf.app.iwantto;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.synotor.sdk.LibDevModel;
import com.synotor.sdk.LibInterface;
import com.synotor.sdk.ScanCallback;
import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.RightSideMenuItem;
import com.leaf.app.obj.SmartLockDevice;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.RightSideMenu;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.view.MyScrollView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Screen that holds the door list, the scan loop and the open actions for every door mechanism.
 * Lookups between the far, near and qr lists rely on each door's door_id being used as the view
 * tag.
 */
public class SmartLockActivity extends LeafActivity {

    /**
     * Set at the very start of onCreate and cleared in onPause once the activity is finishing.
     * Static code such as log() and logReportRunnable reads it to find the live screen; when it is
     * null, no log lines are buffered and no report is rescheduled.
     */
    public static SmartLockActivity instance = null;

    /**
     * Sends the buffered debug log and then schedules itself again through startDebugLogReport, so
     * it repeats every ten seconds while an instance exists and smart_lock_debug is 1. The buffer
     * is swapped out under the class lock, so lines that log() appends during the network post are
     * kept for the next round rather than lost. The server response is ignored.
     */
    private final static Runnable logReportRunnable = new Runnable() {
        @Override
        public void run() {
            if (instance != null && collectedLogs != null && collectedLogs.length() > 0) {
                F.log("logReportRunnable fired.");
                String toreport;
                // Uses the same class-level lock as log(), so the read and the reset of
                // collectedLogs cannot interleave with an append.
                synchronized (SmartLockActivity.class) {
                    toreport = collectedLogs;
                    collectedLogs = "";
                }
                API.postAsync(instance, "resident/smart-card-debug.php", "log=" + F.urlEncode(toreport), new API.APIResponseHandler() {
                    @Override
                    public void processResponse(API.APIResponse ar) {
                    }
                });
            }
            // Reschedules even when nothing was sent, so the report keeps running during quiet
            // periods.
            if (instance != null)
                instance.startDebugLogReport();
        }
    };
    private TextView oppoLocationServiceTextView;
    private TextView noPermissionTextView;
    private boolean dmIsScanning;
    private LinearLayout qrContent;
    private LinearLayout farContent;
    private TextView bluetoothOffTextView;
    /**
     * Handed to __showLoadingIndicator together with a 12-second limit by the time sync, the
     * Wiegand change and the bluetooth open, so the user is asked to retry if the lock never
     * answers.
     */
    private Runnable loadingIndicatorTimeoutRun = new Runnable() {
        @Override
        public void run() {
            LeafUtility.toast(ctx, R.string.please_try_again);
        }
    };
    /**
     * Set while a bluetooth open request is in flight and cleared when it fails. Together with
     * openedDoor, it makes further taps do nothing until the current attempt ends.
     */
    private boolean openingDoor;
    /**
     * Becomes true after any successful open. From then on, scan hits and door taps are ignored,
     * and near-list removal timers do nothing until the activity finishes two seconds later.
     */
    public boolean openedDoor;
    private TextView delayedGuideTextView;
    /**
     * Built on the first call to startDMScan and reused afterwards. Each run starts one scan
     * window and arranges the next one.
     */
    private Runnable dmScanDoorTimer;
    /**
     * Keeps a failed attempt to one "try again" toast. It is reset on each tap, because a single
     * tap can receive several failure callbacks.
     */
    private boolean toastedFail;
    /**
     * Set once, when the first scan window schedules the help banner six seconds ahead. The first
     * nearby hit cancels it.
     */
    private Runnable delayedGuideRunnable;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Doors loaded from settings. It is replaced on each doneSyncSmartLocks, and every lookup,
     * routing decision and matching step reads it.
     */
    private ArrayList<SmartLockDevice> mySmartlocks;
    private LinearLayout nearContent;
    private LinearLayout mainContent;
    /**
     * Log lines waiting for the next debug report. It is static so the static log() can append to
     * it, and it is only changed under the class lock.
     */
    private static String collectedLogs = "";
    private Dialog getQrcodeDialog;
    private final int REQUEST_ENABLE_BT = 1125;
    /**
     * Pending "move back to far list" runnable for each door, keyed by door_id. A new in-range hit
     * replaces the previous runnable for that door, which pushes the removal back another ten
     * seconds.
     */
    private LinkedHashMap<Integer, Runnable> inactiveTimer;
    /**
     * Epoch seconds of the last smart lock sync. onResume compares against it to resync at most
     * once every three minutes.
     */
    private long lastRefreshSmartLockApi = 0;

    /**
     * How long a door stays in the near list after its last in-range hit before addNearbyButton's
     * timer moves it back.
     */
    private int removeFromNearbyMilliSecs = 10000;
    /**
     * door_id of the door whose QR dialog is open, or 0 when no dialog is open. It is reported
     * with a detected screenshot.
     */
    private int current_popup_for_id_smart_lock = 0;
    /**
     * Captured at the end of onCreate. doneSyncSmartLocks compares against it to detect doors that
     * newly need bluetooth, because the bluetooth banners, permission flow and scan setup only
     * happen during onCreate.
     */
    private boolean initiallyRequiresBluetooth = false;
    /**
     * Each scan window lasts 3 seconds, and the next window starts 1 second after the previous one
     * ends.
     */
    private int dmScanIntervalSecs = 3, dmRestIntervalSecs = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        instance = this;

        super.onCreate(savedInstanceState);

        initPermission();

        log("onCreate()");

        setContentView(R.layout.layout_smartlock);

        __setSideMenuAndBackBtn(false, true);

        __setupWindowTitle(getString(R.string.smart_lock));

        mainContent = (LinearLayout) findViewById(R.id.mainContent);
        nearContent = (LinearLayout) findViewById(R.id.nearContent);
        farContent = (LinearLayout) findViewById(R.id.farContent);
        qrContent = (LinearLayout) findViewById(R.id.qrContent);
        inactiveTimer = new LinkedHashMap<Integer, Runnable>();

        // Loaded before any banner is built, because requiresBluetooth and hasQRCodeDoors below
        // both read this list.
        mySmartlocks = SmartLockDevice.fromSettings(ctx);

        // Bluetooth Off UI
        bluetoothOffTextView = __addCenterTextView(null, R.string.bluetooth_is_off, "btoff", true);
        bluetoothOffTextView.setBackgroundColor(getResources().getColor(R.color.leaforange));
        bluetoothOffTextView.setTextColor(Color.BLACK);
        bluetoothOffTextView.setTypeface(null, Typeface.BOLD);
        bluetoothOffTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptBluetoothIfNeeded();
            }
        });
        // This view is never set back to VISIBLE in this class, so when the check fails here the
        // banner stays invisible even when refreshBluetoothUI adds it to mainContent.
        if(!F.isSmartLockReady(ctx))
            bluetoothOffTextView.setVisibility(View.GONE);

        String deviceModelName = F.getDeviceModelAndVersion();
        // The model and version string is lowercased first, so the substring match ignores case.
        // Only on matching devices does the screen get the location-service banner and the
        // PROVIDERS_CHANGED receiver; onDestroy unregisters the receiver under the same non-null
        // check on oppoLocationServiceTextView.
        if (deviceModelName.toLowerCase().contains("oppo")) {
            oppoLocationServiceTextView = __addCenterTextView(null, "Oppo devices must enable Location Service in order to detect smart locks", "locationserviceoff", true);
            oppoLocationServiceTextView.setBackgroundColor(getResources().getColor(R.color.red));
            oppoLocationServiceTextView.setTextColor(Color.WHITE);
            oppoLocationServiceTextView.setTypeface(null, Typeface.BOLD);
            oppoLocationServiceTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });

            // Each change of location providers re-runs refreshOppoLocationServiceTextView, which
            // shows or hides the banner as location service goes off or on.
            registerReceiver(locationServiceBroadcastReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }else {
            F.log("smlock choose");
            if (requiresBluetooth()) {
                F.log("smlock yes bluetooth");
                // Only created when some door uses bluetooth. startDMScan adds it to the top of
                // mainContent six seconds after the first scan, unless addNearbyButton clears it
                // first.
                delayedGuideTextView = __addCenterTextView(null, R.string.smart_lock_bluetooth_delayed_help_message);
                delayedGuideTextView.setBackgroundColor(Color.LTGRAY);
                delayedGuideTextView.setTextColor(Color.BLACK);
                delayedGuideTextView.setTypeface(null, Typeface.BOLD);
                F.log("smlock yes bluetooth 1");
                delayedGuideTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The listener passed last opens the system location source settings; the
                        // other button only closes the prompt.
                        UI.showPrompt(ctx,
                                R.string.smart_lock_bluetooth_delayed_help_message,
                                R.string.smart_lock_bluetooth_delayed_help_message_content,
                                R.string.ok,
                                R.string.goto_settings,
                                null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                });
                    }
                });
            }
        }

        F.log("smlock location permission");
        // Built for every door set, but only shown by refreshPermissionUI, which itself returns
        // early unless a bluetooth door exists and the API level is 23 or above.
        noPermissionTextView = __addCenterTextView(null, R.string.location_permission_required_smartlock, "perm", true);
        noPermissionTextView.setBackgroundColor(Color.RED);
        noPermissionTextView.setTextColor(Color.WHITE);
        noPermissionTextView.setTypeface(null, Typeface.BOLD);
        noPermissionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Once the permission request completes, refreshPermissionUI re-checks the grant,
                // so the banner disappears after approval.
                __requestPermission(getBluetoothRequiredLocationPermissionString(), new Runnable() {
                    @Override
                    public void run() {
                        refreshPermissionUI();
                    }
                }, 0, true);
            }
        });
        F.log("smlock location permission ready");
        if(!F.isSmartLockReady(ctx))
            noPermissionTextView.setVisibility(View.GONE);

        // When a bluetooth door exists but F.isSmartLockReady is false, an explanatory text is
        // placed in mainContent. onCreate then stops right there unless qrcode doors exist, which
        // skips the bluetooth prompt, the menu, the sync, the debug report and __delaySetupPage,
        // so no door list is ever built in that case.
        if (requiresBluetooth()) {
            if (!F.isSmartLockReady(ctx)) {
                TextView bluetoothLeNotSupported = __addCenterTextView(mainContent, getString(R.string.bluetooth_le_requires_api_18), "api18", true);
                bluetoothLeNotSupported.setTextSize(18);
                bluetoothLeNotSupported.setTextColor(Color.BLACK);
                int padding = LeafUI.convertDpToPx(ctx, 25);
                bluetoothLeNotSupported.setPadding(padding, padding, padding, padding);
                if (!hasQRCodeDoors()) {
                    return;
                }
            }
        }
        F.log("smlock refresh bluetooth");
        // Places the bluetooth-off banner for the current adapter state. False means no "turned
        // on" toast is shown at start-up.
        refreshBluetoothUI(false);
        F.log("smlock refresh bluetooth 1");
        // On API 23 and above, the prompt to enable bluetooth is only shown after the location
        // permission request returns, so the user does not get both system dialogs at once. On
        // older versions, it is shown straight away.
        if (requiresBluetooth()) {
            if (F.api23above()) {
                F.log("smlock refresh permission");
                refreshPermissionUI();
                F.log("smlock refresh permission1");
                if (ContextCompat.checkSelfPermission(ctx, getBluetoothRequiredLocationPermissionString()) != PackageManager.PERMISSION_GRANTED) {
                    F.log("smlock no Grant");
                    __requestPermission(getBluetoothRequiredLocationPermissionString(), new Runnable() {
                        @Override
                        public void run() {
                            F.log("smlock prompt bluetooth");
                            refreshPermissionUI();
                            promptBluetoothIfNeeded();
                            F.log("smlock prompt bluetooth 1");
                        }
                    }, 0, true);
                } else {
                    F.log("smlock prompt Grant");
                    promptBluetoothIfNeeded();
                }
            } else {
                promptBluetoothIfNeeded();
            }
        }

        // top button right
        __setupTopTextButton(3, getString(R.string.help), new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Picks the help text from which kinds of doors exist. Bluetooth counts only when
                // F.isSmartLockReady is also true. Both kinds, or neither, give the combined text;
                // otherwise the text for the one present kind is shown.
                boolean hasBluetoothDoors = false;
                if (requiresBluetooth() && F.isSmartLockReady(ctx)) {
                    hasBluetoothDoors = true;
                }
                boolean hasQRCodeDoors = hasQRCodeDoors();
                if (hasBluetoothDoors && hasQRCodeDoors || (!hasBluetoothDoors && !hasQRCodeDoors)) {
                    LeafUI.showMessageBox(ctx, R.string.smart_lock, R.string.smart_lock_bluetooth_and_qrcode_desc, null);
                } else if (hasBluetoothDoors && !hasQRCodeDoors) {
                    LeafUI.showMessageBox(ctx, R.string.smart_lock, R.string.smart_lock_bluetooth_only_desc, null);
                } else if (hasQRCodeDoors && !hasBluetoothDoors) {
                    LeafUI.showMessageBox(ctx, R.string.smart_lock, R.string.smart_lock_qrcode_only_desc, null);
                }
            }
        });

        __setupTopImageButton(1, R.drawable.extra_button, new OnClickListener() {
            @Override
            public void onClick(View v) {
                rightmenu.toggle();
            }
        });
        // Created after the button that toggles it, which works because the button can only be
        // clicked later. The shortcut item and updateMenu are skipped in SDK mode, so the menu
        // stays empty there.
        rightmenu = new RightSideMenu(1, ctx);
        if (!LeafAppSDKManager.getIsSdkMode()) {
            rightmenu.addItem(new RightSideMenuItem(getString(R.string.create_shortcut), R.drawable.icon_shortcut, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LeafUtility.createShortcut(ctx, getIntent(), getString(R.string.smart_lock), R.drawable.w8_smartlock);
                    rightmenu.hide();
                }
            }));

            rightmenu.updateMenu();
        }

        // Recorded after all bluetooth-dependent setup, so doneSyncSmartLocks can tell whether a
        // later sync added the first bluetooth door.
        initiallyRequiresBluetooth = requiresBluetooth();
        // Stamped before the sync starts, so onResume does not start another sync within the next
        // three minutes.
        lastRefreshSmartLockApi = LeafUtility.getEpochSeconds();

        API.syncSmartLocks(ctx, null);

        startDebugLogReport();

        // setupPage, which builds the door lists through refreshFarUI, is reached through this
        // call rather than being run directly here.
        __delaySetupPage();
    }

    /**
     * Only registered on devices that get the location-service banner. intent.getAction() is
     * compared with String.matches, so the action string is treated as a regular expression.
     */
    private BroadcastReceiver locationServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent) {

            if(intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                refreshOppoLocationServiceTextView();
            }
        }
    };

    /**
     * Returns ACCESS_FINE_LOCATION on API 29 and above and ACCESS_COARSE_LOCATION below that. Both
     * the permission check and the request use this value, so they always ask for the same
     * permission.
     */
    private String getBluetoothRequiredLocationPermissionString() {
        if (F.apiAtLeast(29)) {
            F.log("smlock getBluetoothRequiredLocationPermissionString1");
            return Manifest.permission.ACCESS_FINE_LOCATION;
        } else {
            F.log("smlock getBluetoothRequiredLocationPermissionString2");
            return Manifest.permission.ACCESS_COARSE_LOCATION;
        }
    }

    /**
     * Starts the ten-second report cycle only when smart_lock_debug is 1. With any other value,
     * logReportRunnable is never posted, and the buffer just grows while the window is active.
     */
    private void startDebugLogReport() {
        if (Settings.smart_lock_debug == 1)
            handler.postDelayed(logReportRunnable, 10000);
    }

    /**
     * Every line goes to F.log with a "Smart Lock: " prefix. A line is also appended, timestamped,
     * to the report buffer only while an instance exists and its window is active, so lines logged
     * before the window becomes active, or after the instance is cleared, are not reported.
     */
    public static void log(String log) {
        F.log("Smart Lock: " + log);
        if (instance != null && instance.windowActive)
            synchronized (SmartLockActivity.class) {
                collectedLogs += F.dateformatter_sqltime.format(new Date()) + ":" + log + "\n";
            }
    }

    /**
     * True as soon as one door's mechanism is exactly "bluetooth"; false for a null or empty list.
     */
    private boolean requiresBluetooth() {
        if (mySmartlocks == null || mySmartlocks.size() == 0)
            return false;
        for (int i = 0; i < mySmartlocks.size(); i++) {
            if (mySmartlocks.get(i).door_mechanism.equals("bluetooth"))
                return true;
        }
        return false;
    }

    /**
     * Same scan as requiresBluetooth, but for the exact mechanism "qrcode". Internet doors do not
     * count.
     */
    private boolean hasQRCodeDoors() {
        if (mySmartlocks == null || mySmartlocks.size() == 0)
            return false;
        for (int i = 0; i < mySmartlocks.size(); i++) {
            if (mySmartlocks.get(i).door_mechanism.equals("qrcode"))
                return true;
        }
        return false;
    }

    /**
     * Does nothing when no bluetooth door exists. Otherwise it refreshes mBluetoothAdapter, which
     * adminOption and the scan timer read later. If the adapter is missing or disabled, it
     * launches the system enable request with REQUEST_ENABLE_BT and then redraws the banner; the
     * adapter's change of state arrives afterwards through bluetoothStateChange.
     */
    private void promptBluetoothIfNeeded() {
        if (!requiresBluetooth())
            return;

        log("promptBluetoothIfNeeded()");
        F.log("smlock promptBluetoothIfNeeded()");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean enabled = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
        if (!enabled) { // goto turn on bluetooth
            F.log("smlock on Bluetooth Im IN!");
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            F.log("smlock on Bluetooth Im OUT!");
        }
        refreshBluetoothUI(false);
    }

    /**
     * Reloads the doors from settings and decides how much of the screen to rebuild. A new need
     * for bluetooth restarts the whole activity with its original intent, because the bluetooth
     * setup only runs in onCreate. Otherwise the far and qr lists are rebuilt only when there was
     * no earlier list or the door data changed.
     */
    public void doneSyncSmartLocks() {
        // Copied before the reload, so the comparison below sees the previous contents.
        ArrayList<SmartLockDevice> oldDoors = mySmartlocks == null ? null : new ArrayList<SmartLockDevice>(mySmartlocks);
        mySmartlocks = SmartLockDevice.fromSettings(ctx);

        log("doneSyncSmartLocks()");

        // Bluetooth became required after the sync, restart UI
        if (!initiallyRequiresBluetooth && requiresBluetooth()) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            return;
        }

        if (oldDoors == null || isSmartLockArrayChanged(oldDoors, mySmartlocks)) {
            F.log("Smart lock array changed");
            refreshFarUI();
        } else {
            F.log("Smart lock array unchanged");
        }
    }

    /**
     * Lists of different length always count as changed. Otherwise the listed fields of every door
     * are concatenated in order and the two strings are compared, so a change in any listed field
     * counts. For example, one door renamed from "Gate" to "Main Gate" gives different strings and
     * returns true. Fields outside this list, such as cool_down_secs, distance_rssi, lock_icon_url
     * and the clones, are not compared.
     */
    private boolean isSmartLockArrayChanged(ArrayList<SmartLockDevice> oldArray, ArrayList<SmartLockDevice> newArray) {
        if (oldArray.size() != newArray.size())
            return true;
        String oldStr = "", newStr = "";
        for (SmartLockDevice d : oldArray) {
            oldStr += d.card_number + d.door_bluetooth_name + d.door_mac + d.door_mechanism
                    + d.door_name + d.door_sn + d.ekey + d.can_manage
                    + d.clone_id_smart_lock + d.door_id + d.qrcode_get_online + d.door_type + d.door_version
                    + d.open_door_online;
        }
        for (SmartLockDevice d : newArray) {
            newStr += d.card_number + d.door_bluetooth_name + d.door_mac + d.door_mechanism
                    + d.door_name + d.door_sn + d.ekey + d.can_manage
                    + d.clone_id_smart_lock + d.door_id + d.qrcode_get_online + d.door_type + d.door_version
                    + d.open_door_online;
        }
        return !oldStr.equals(newStr);
    }

    /**
     * Removing before adding at index 0 keeps a single copy of the banner at the top of
     * mainContent. Removing a view that is not currently a child has no effect.
     */
    private void refreshPermissionUI() {
        if (!requiresBluetooth())
            return;
        if (!F.api23above())
            return;
        if (ContextCompat.checkSelfPermission(ctx, getBluetoothRequiredLocationPermissionString()) != PackageManager.PERMISSION_GRANTED) {
            mainContent.removeView(noPermissionTextView);
            mainContent.addView(noPermissionTextView, 0);
        } else {
            mainContent.removeView(noPermissionTextView);
        }
    }

    /**
     * Closes any QR dialog as soon as a screenshot is seen. The server is told about the
     * screenshot together with the door id of the dialog that was showing, which is 0 when no
     * dialog was open; the response is ignored.
     */
    @Override
    protected void onScreenshotDetected() {
        log("onScreenshotDetected()");
        if (getQrcodeDialog != null) {
            getQrcodeDialog.dismiss();
            getQrcodeDialog = null;
        }
        API.postAsync(ctx, "resident/smart-card.php", "screenshot_detected=1&id_smart_lock=" + current_popup_for_id_smart_lock, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
            }
        });
    }

    /**
     * Builds the far and qr lists from the current mySmartlocks.
     */
    @Override
    protected void setupPage() {

        refreshFarUI();
    }
    /**
     * Permissions asked for at start-up by initPermission. The list is only filled once, from
     * onCreate.
     */
    private List<String> mPermissionList = new ArrayList<>();


    /**
     * From API 30 (R) up, the bluetooth scan, advertise and connect permissions are requested;
     * below that, coarse and fine location. Both branches add entries, so the request with code
     * 1001 is made on every onCreate, separately from the location request that follows later in
     * onCreate.
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R)
        {
            mPermissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            mPermissionList.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            mPermissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        else {
            mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (mPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[0]), 1001);
        }
    }

    /**
     * Does nothing when no door uses bluetooth or the activity has finished. The first run is
     * posted one second ahead, and only when no scan window is open, so repeated calls from
     * onResume and bluetoothStateChange replace a queued run instead of stacking extra loops.
     */
    private void startDMScan() {
        if (!requiresBluetooth())
            return;
        if (finished)
            return;
        if (dmScanDoorTimer == null) {
            dmScanDoorTimer = new Runnable() {
                @Override
                public void run() {

                    // A queued run can fire after the activity finishes or after bluetooth goes
                    // off. When the adapter is off, the loop stops here without rescheduling, and
                    // only a later startDMScan, from onResume or a STATE_ON change, restarts it.
                    if (ctx == null)
                        return;
                    if (finished)
                        return;
                    if (mBluetoothAdapter == null || mBluetoothAdapter.isEnabled() == false)
                        return;

                    // Schedules the help banner once, six seconds after the first scan window,
                    // unless a door is found before then. Because delayedGuideRunnable is never
                    // reset, later windows do not schedule it again.
                    if (delayedGuideRunnable == null && delayedGuideTextView != null) {
                        delayedGuideRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mainContent.addView(delayedGuideTextView, 0);
                            }
                        };
                        handler.postDelayed(delayedGuideRunnable, 6 * 1000);
                    }

                    log("DM scanSmartDoorTimer fired");
                    // Stays true until onScanResult or scanTimeoutRun closes the window. While it
                    // is true, startDMScan does not queue another run.
                    dmIsScanning = true;
                    try {
						if(ContextCompat.checkSelfPermission(ctx,Manifest.permission.BLUETOOTH)!=PackageManager.PERMISSION_GRANTED)
						{
							ActivityCompat.requestPermissions(ctx,new String[]{Manifest.permission.BLUETOOTH},1);
						}

						// A 3000 ms scan window. onScanResultAtOnce passes each device serial and
						// signal strength as it is found, and onScanResult closes the window.
						LibDevModel.scanDevice(ctx, true, dmScanIntervalSecs * 1000, new ScanCallback() {
                            @Override
                            public void onScanResult(ArrayList<String> arrayList, ArrayList<Integer> arrayList1) {
                                if (ctx == null)
                                    return;
                                if (finished)
                                    return;
                                log("DM onScanResult()");
                                dmIsScanning = false;
                                // Closing the window here cancels the timeout backstop, and the
                                // next window is only scheduled while the screen is active. After
                                // onPause, the loop therefore stops itself, and onResume starts it
                                // again.
                                handler.removeCallbacks(scanTimeoutRun);
                                if (windowActive) {
                                    log("DM arrange next run");
                                    handler.removeCallbacks(dmScanDoorTimer);
                                    handler.postDelayed(dmScanDoorTimer, dmRestIntervalSecs * 1000);
                                }
                            }

                            @Override
                            public void onScanResultAtOnce(String devSn, int rssi) {
                                if (ctx == null)
                                    return;
                                if (finished)
                                    return;
                                log("DM onScanResultAtOnce() devSn=" + devSn + " rssi=" + rssi);
                                // A device serial is matched exactly against each door's door_sn.
                                // Every matching door goes to addNearbyButton with the reported
                                // strength; clone serials are not checked on this path.
                                if (mySmartlocks.size() > 0) {
                                    for (SmartLockDevice sd : mySmartlocks) {
                                        if (sd.door_sn.equals(devSn))
                                            addNearbyButton(sd, rssi);
                                    }
                                }
                            }


                        });
						// Backstop in case no closing callback arrives. With a 3-second window it
						// fires at (3 + 0.5) * 1000 = 3500 ms, half a second after the window
						// should have ended.
						handler.postDelayed(scanTimeoutRun, (long) ((dmScanIntervalSecs + 0.5) * 1000));
					} catch (Exception e) {
						e.printStackTrace();
						handler.removeCallbacks(scanTimeoutRun);
						scanTimeoutRun.run();
                    }
                }
            };
        }
        if (dmIsScanning == false) {
            handler.removeCallbacks(dmScanDoorTimer);
            handler.postDelayed(dmScanDoorTimer, 1 * 1000);
        }
    }

    /**
     * Only removes a queued run. A window that is already open still completes, and its closing
     * callback does not reschedule, because the window is no longer active.
     */
    private void stopDMScan() {
        log("DM stopDMScan()");
        if (dmScanDoorTimer != null) {
            handler.removeCallbacks(dmScanDoorTimer);
        }
    }

    /**
     * Reduces the device to its name and address and applies the matching rules of the String
     * overload.
     */
    public void foundBluetoothDevice(BluetoothDevice bluetoothDevice, final int rssi) {
        foundBluetoothDevice(bluetoothDevice.getName(), bluetoothDevice.getAddress(), rssi);
    }

    /**
     * Matches a found device against every door, and then against that door's clones. A door
     * matches when the MAC address is equal ignoring case, or, when they are non-empty, when
     * door_bluetooth_name or door_bluetooth_name2 equals the device name ignoring case. A null
     * device name becomes an empty string, so only the MAC can match it. Any exception is printed
     * and the remaining doors are skipped.
     */
    public void foundBluetoothDevice(String devicename, String address, final int rssi) {
        if (finished)
            return;
        if (openedDoor)
            return;
        log("foundBluetoothDevice() devicename=" + devicename + " ; address=" + address + " ; rssi=" + rssi);
        try {
            if (devicename == null)
                devicename = "";
            if (mySmartlocks.size() > 0) {
                for (int i = 0; i < mySmartlocks.size(); i++) { // loop smart locks
                    final SmartLockDevice door = mySmartlocks.get(i);
                    boolean actualFound = false;
                    actualFound = door.door_mac.toLowerCase().equals(address.toLowerCase());
                    if (!actualFound) {
                        if (door.door_bluetooth_name.length() > 0) {
                            actualFound = door.door_bluetooth_name.toLowerCase().equals(devicename.toLowerCase());
                        }
                    }
                    if (!actualFound) {
                        if (door.door_bluetooth_name2.length() > 0) {
                            actualFound = door.door_bluetooth_name2.toLowerCase().equals(devicename.toLowerCase());
                        }
                    }

                    // A direct match records the signal strength on the door itself, and its
                    // clones are not checked.
                    if (actualFound) { // is actually found, no need check clone.
                        door.current_rssi = rssi;
                        log("found smart lock. devicename=" + devicename + " ; address=" + address);
                    }

                    // Only the first clone that matches gets the strength, and the loop then
                    // stops. The parent door is still the one passed to addNearbyButton, so the
                    // near list shows one entry per door while the stronger unit is chosen later
                    // when the door is opened.
                    if (!actualFound && door.clones.size() > 0) { // check clones
                        for (int j = 0; j < door.clones.size(); j++) {
                            SmartLockDevice clone = door.clones.get(j);
                            boolean cloneFound = false;
                            cloneFound = clone.door_mac.toLowerCase().equals(address.toLowerCase());
                            if (!cloneFound) {
                                if (clone.door_bluetooth_name.length() > 0) {
                                    cloneFound = clone.door_bluetooth_name.toLowerCase().equals(devicename.toLowerCase());
                                }
                            }
                            if (!cloneFound) {
                                if (clone.door_bluetooth_name2.length() > 0) {
                                    cloneFound = clone.door_bluetooth_name2.toLowerCase().equals(devicename.toLowerCase());
                                }
                            }

                            if (cloneFound) {

                                log("found smart lock in clone. devicename=" + devicename + " ; address=" + address);
                                door.clones.get(j).current_rssi = rssi;
                                actualFound = true;
                                break;
                            }
                        }
                    }

                    // addNearbyButton changes views, so it is posted to the UI thread. This
                    // callback may arrive from another thread.
                    if (actualFound)
                        ctx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addNearbyButton(door, rssi);
                            }
                        });
                    else
                        log("this smart lock not found. devicename=" + devicename + " ; address=" + address);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When true, lists and dialogs also show signal strength, clone counts and card numbers.
     */
    private boolean showMoreInfo() {
        return F.isAdmin();
    }

    /**
     * Clears and rebuilds the far and qr lists. Doors with the qrcode or internet mechanism go to
     * qrContent; every other mechanism goes to farContent. Those far-list doors are skipped
     * entirely when F.isSmartLockReady is false, and the "not in range" title is added once,
     * before the first far door. An empty door list shows only the "none at the moment" text in
     * farContent.
     */
    private void refreshFarUI() {
        log("refreshFarUI()");
        farContent.removeAllViews();
        qrContent.removeAllViews();
        if (mySmartlocks.size() > 0) {
            boolean added = false;
            for (int i = 0; i < mySmartlocks.size(); i++) {
                final SmartLockDevice s = mySmartlocks.get(i);

                LinearLayout targetParent = farContent;

                if (s.door_mechanism.equals("qrcode") || s.door_mechanism.equals("internet")) {
                    targetParent = qrContent;
                }
                final TextAndThumbnailView ttv = new TextAndThumbnailView(ctx, targetParent);
                // For admins, a door with clones gets its clone count appended; for example,
                // "Gate" with two clones becomes "Gate +2".
                ttv.setCenterText(s.door_name + (showMoreInfo() && s.clones.size() > 0 ? (" +" + s.clones.size()) : ""));
                // The door_id tag lets the click handlers, addNearbyButton and the removal timer
                // find this entry again.
                ttv.setTag(s.door_id);

                if (s.door_mechanism.equals("qrcode")) {
                    ttv.getLeftImageView().setupResourcePhoto(R.drawable.qrcode);

                    ttv.setClickable(true);
                    // The QR dialog is only wired up when qrcode_get_online is 1; otherwise the
                    // entry is clickable but does nothing.
                    if (s.qrcode_get_online == 1)
                        setQRCodeOnClick(ttv);

                    // The manage button is built here but starts hidden. addNearbyButton shows it
                    // while the door is reported in range, and the removal timer hides it again.
                    if (s.can_manage) {
                        ttv.getRightImageView().setImageResource(R.drawable.extra_button);
                        int padding = UI.convertDpToPx(ctx, 13);
                        ttv.getRightImageView().setPadding(padding, padding, padding, padding);
                        ttv.getRightImageView().setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                adminOption(s);
                            }
                        });

                        ttv.getRightImageView().setVisibility(View.GONE);
                    }
                }else if (s.door_mechanism.equals("internet")) {
                    ttv.getLeftImageView().setupResourcePhoto(R.drawable.icon_unlock_black);
                    ttv.setClickable(true);
                    // An internet door opens only when open_door_online is 1; otherwise tapping it
                    // does nothing.
                    if(s.open_door_online==1) {
                        ttv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openDoorOnline(s);
                            }
                        });
                    }
                } else {

                    if (!F.isSmartLockReady(ctx)) {
                        continue;
                    }
                    if (added == false) {
                        __addDarkGrayTitleTextView(farContent, R.string.not_in_range);
                        added = true;
                    }
                    ttv.viewHolder.centertext.setTextColor(Color.GRAY);
                    ttv.setClickable(false);
                    ttv.getLeftImageView().setupResourcePhoto(R.drawable.icon_smartlock);
                    // If the door is already in the near list, for example after a rebuild caused
                    // by a sync, its far entry is hidden so the door does not appear in both
                    // lists.
                    if (nearContent.findViewWithTag(s.door_id) != null) {
                        ttv.toView().setVisibility(View.GONE);
                    }
                }
                targetParent.addView(ttv.toView());
            }
        } else {
            __addNoneAtTheMomentTextView(farContent);
        }
    }

    /**
     * On tap, the view's tag is turned back into a door, a cool-down is enforced, and a dialog is
     * opened that two requests then fill in. For example, with cool_down_secs 60 and the last use
     * 45 seconds ago, 45 < 60 makes the tap show "unavailable" and return, and the last-use time
     * is left as it was. A tap that passes records the current time before any server call, so the
     * cool-down applies even if the code then fails to load.
     */
    private void setQRCodeOnClick(final TextAndThumbnailView ttv) {
        ttv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (view.getTag() == null) return;
                String doorid = view.getTag().toString();
                final SmartLockDevice chosenSmartLock = getSmartLockDeviceById(doorid);
                if (chosenSmartLock == null) return;

                if (chosenSmartLock.cool_down_secs > 0) {
                    long epochSecond = SmartLockDevice.getLastUseEpochSecond(ctx, chosenSmartLock);
                    if (F.getEpochSeconds() - epochSecond < chosenSmartLock.cool_down_secs) {
                        log("qrcode: cool_down_secs = " + chosenSmartLock.cool_down_secs + " ; still cooling down...");
                        F.toastLong(ctx, getString(R.string.unavailable_at_the_moment_try_again_later));
                        return;
                    }
                    SmartLockDevice.saveLastUseEpochSecond(ctx, chosenSmartLock, F.getEpochSeconds());
                }

                // Only one QR dialog exists at a time; the earlier one is dismissed before being
                // replaced.
                if (getQrcodeDialog != null)
                    getQrcodeDialog.dismiss();

                current_popup_for_id_smart_lock = chosenSmartLock.door_id;

                getQrcodeDialog = new Dialog(ctx);
                // For non-admin users, FLAG_SECURE keeps the code out of screenshots and screen
                // recordings.
                if (!F.isAdmin())
                    getQrcodeDialog.getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
                getQrcodeDialog.setCanceledOnTouchOutside(false);
                getQrcodeDialog.setCancelable(true);
                getQrcodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                getQrcodeDialog.setContentView(R.layout.dialog_smartlock_qrcode);

                final String door_name = chosenSmartLock.door_name;
                String titleLine = showMoreInfo() ? (door_name + "\n" + chosenSmartLock.card_number) : door_name;
                ((TextView) getQrcodeDialog.findViewById(R.id.titleTV)).setText(titleLine);

                final ProgressBar loadingProgressBar = (ProgressBar) getQrcodeDialog.findViewById(R.id.loadingProgressBar);
                final TextView descTV = (TextView) getQrcodeDialog.findViewById(R.id.descTV);
                final TextView usageLimitTv = (TextView) getQrcodeDialog.findViewById(R.id.usageLimitTv);
                final MyImageView qrcodeImage = (MyImageView) getQrcodeDialog.findViewById(R.id.qrcodeImage);
                final RelativeLayout qrcodeXFormationRL = (RelativeLayout) getQrcodeDialog.findViewById(R.id.qrcodeXFormationRL);
                // The five-code layout is at most 360 dp wide and never wider than the screen.
                qrcodeXFormationRL.getLayoutParams().width = Math.min(UI.convertDpToPx(ctx, 360), UI.getScreenWidth(ctx));

                getQrcodeDialog.findViewById(R.id.closebtn).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (getQrcodeDialog != null)
                            getQrcodeDialog.dismiss();
                    }
                });

                String body = "get_qrcode=1&id_smart_lock=" + chosenSmartLock.door_id;
                // Only logs the response. The code shown to the user comes from the second request
                // below.
                API.postAsync(ctx, "resident/check-defaulter.php", body, new API.APIResponseHandler() {
                    @Override
                    public void processResponse(API.APIResponse ar) {
                        F.log(ar.obj.toString());
                    }
                });

                body = "get_qrcode=1&id_smart_lock=" + chosenSmartLock.door_id;
                API.postAsync(ctx, "resident/smart-card.php", body, new API.APIResponseHandler() {
                    @Override
                    public void processResponse(API.APIResponse ar) {
                        // The response is dropped if the activity has finished or the user has
                        // already closed the dialog.
                        if (ctx == null)
                            return;
                        if (ctx.finished)
                            return;
                        if (getQrcodeDialog == null)
                            return;
                        if (getQrcodeDialog.isShowing() == false)
                            return;
                        loadingProgressBar.setVisibility(View.GONE);
                        if (ar.ok()) {
                            try {
                                // The screenshot detector only runs while a successfully loaded
                                // code is showing; the dismiss listener stops it.
                                startScreenshotDetector();
                                boolean show_barcode = ar.obj.optInt("show_barcode", 0) == 1;
                                double resize_percentage = ar.obj.optDouble("resize_percentage", 1.0);
                                boolean isXFormation = ar.obj.optInt("qrcode_x_formation") == 1;
                                String qrcode_content = ar.obj.getString("qrcode_content");
                                // Error correction starts at L, and any value other than Q, M or H
                                // stays L.
                                ErrorCorrectionLevel qrcode_error_correction = ErrorCorrectionLevel.L;
                                String qrcode_error_correction_str = ar.obj.optString("qrcode_error_correction", "L");
                                if (qrcode_error_correction_str.equals("Q"))
                                    qrcode_error_correction = ErrorCorrectionLevel.Q;
                                else if (qrcode_error_correction_str.equals("M"))
                                    qrcode_error_correction = ErrorCorrectionLevel.M;
                                else if (qrcode_error_correction_str.equals("H"))
                                    qrcode_error_correction = ErrorCorrectionLevel.H;
                                else if (qrcode_error_correction_str.equals("L"))
                                    qrcode_error_correction = ErrorCorrectionLevel.L;

                                // An empty qrcode_content hides both image areas, leaving only the
                                // text fields below. Missing qrcode_content, max_use_count,
                                // expire_date or description throws, and the catch leaves the rest
                                // of the dialog unfilled.
                                if (qrcode_content.length() > 0) {
                                    if (isXFormation) {
                                        qrcodeImage.setVisibility(View.GONE);
                                        qrcodeXFormationRL.setVisibility(View.VISIBLE);
                                        // Sizes scale with resize_percentage; for example, 0.8
                                        // gives a 200 dp main code and four 104 dp corner codes.
                                        // Without the field, the factor 1.0 gives 250 dp and 130
                                        // dp.
                                        int mainSize = UI.convertDpToPx(ctx, (int) (250.0 * resize_percentage));
                                        int cornerSize = UI.convertDpToPx(ctx, (int) (130.0 * resize_percentage));
                                        UI.generateQRCode(ctx, qrcode_content, (MyImageView) getQrcodeDialog.findViewById(R.id.qrcodeImage_XFormation_Main), mainSize, qrcode_error_correction);
                                        UI.generateQRCode(ctx, qrcode_content, (MyImageView) getQrcodeDialog.findViewById(R.id.qrcodeImage_XFormation_TopLeft), cornerSize, qrcode_error_correction);
                                        UI.generateQRCode(ctx, qrcode_content, (MyImageView) getQrcodeDialog.findViewById(R.id.qrcodeImage_XFormation_TopRight), cornerSize, qrcode_error_correction);
                                        UI.generateQRCode(ctx, qrcode_content, (MyImageView) getQrcodeDialog.findViewById(R.id.qrcodeImage_XFormation_BottomLeft), cornerSize, qrcode_error_correction);
                                        UI.generateQRCode(ctx, qrcode_content, (MyImageView) getQrcodeDialog.findViewById(R.id.qrcodeImage_XFormation_BottomRight), cornerSize, qrcode_error_correction);
                                        ((MyScrollView) getQrcodeDialog.findViewById(R.id.SV)).scrollToBottom();
                                    } else {
                                        // When show_barcode is 1, a Code 128 barcode is drawn in
                                        // place of the QR code, and resize_percentage is not used.
                                        if (show_barcode)
                                            UI.generateBarcodeCode128(ctx, qrcode_content, qrcodeImage);
                                        else {
                                            // A single code of 300 dp times resize_percentage; for
                                            // example, 1.0 gives 300 dp.
                                            int size = UI.convertDpToPx(ctx, (int) (300.0 * resize_percentage));
                                            UI.generateQRCode(ctx, qrcode_content, qrcodeImage, size, qrcode_error_correction);
                                        }
                                        qrcodeXFormationRL.setVisibility(View.GONE);
                                    }
                                } else {
                                    qrcodeXFormationRL.setVisibility(View.GONE);
                                    qrcodeImage.setVisibility(View.GONE);
                                }

                                int max_use_count = ar.obj.getInt("max_use_count");
                                String use_usage_str = "";
                                // A limit of 1 shows the one-time text, 5 shows "can be used 5
                                // times", and 0 or below adds nothing.
                                if (max_use_count > 0) {
                                    if (max_use_count == 1)
                                        use_usage_str += getString(R.string.one_time_use) + "\n";
                                    else
                                        use_usage_str += getString(R.string.can_be_used_x_times, max_use_count + "") + "\n";
                                }
                                String expire_date = ar.obj.getString("expire_date");
                                // This all-zero timestamp is treated as "no expiry", so no expiry
                                // line is shown. A date that cannot be parsed is skipped as well.
                                if (!expire_date.equals("0000-00-00 00:00:00")) {
                                    Date expireDate = F.convertSqlDateTimeToDate(expire_date);
                                    if (expireDate != null)
                                        use_usage_str += getString(R.string.expires_on_x, F.dateformatter_nicedatetime_withday.format(expireDate)) + "\n";
                                }
                                // trim drops the final newline. The label stays hidden when
                                // neither a limit nor an expiry applies.
                                if (use_usage_str.length() > 0) {
                                    usageLimitTv.setVisibility(View.VISIBLE);
                                    usageLimitTv.setText(use_usage_str.trim());
                                }
                                String desc = ar.obj.getString("description");
                                if (desc.length() > 0) {
                                    descTV.setVisibility(View.VISIBLE);
                                    descTV.setText(desc);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On an error response, the error popup's button also closes the code
                            // dialog.
                            ar.popupError(ctx, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (getQrcodeDialog != null)
                                        getQrcodeDialog.dismiss();
                                }
                            });
                        }
                    }
                });

                // Any way of closing the dialog clears the open door id, stops the screenshot
                // detector and brings back the brightness raised below.
                getQrcodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        current_popup_for_id_smart_lock = 0;
                        stopScreenshotDetector();
                        restoreBrightness();
                    }
                });
                getQrcodeDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                LeafUI.makeDialogFullWidthHeight(ctx, getQrcodeDialog);
                getQrcodeDialog.show();
                // Brightness is raised to full unless the user has turned off the
                // show_qrcode_auto_full_brightness preference, which is on by default.
                if (F.getDefaultSharedPreferences(ctx).getBoolean("show_qrcode_auto_full_brightness", true))
                    fullBrightness();
            }
        });
    }

    /**
     * Handles one in-range report for a door. The first call cancels the help banner for good,
     * because delayedGuideTextView is set to null and startDMScan needs it to be non-null. A door
     * still in its cool-down is ignored completely, so no timer is armed for it.
     */
    private void addNearbyButton(final SmartLockDevice s, int currentRssi) {

        if (delayedGuideRunnable != null) {
            handler.removeCallbacks(delayedGuideRunnable);
        }
        if (delayedGuideTextView != null) {
            mainContent.removeView(delayedGuideTextView);
            delayedGuideTextView = null;
        }

        if (s.cool_down_secs > 0) {
            long epochSecond = SmartLockDevice.getLastUseEpochSecond(ctx, s);
            if (F.getEpochSeconds() - epochSecond < s.cool_down_secs) {
                log("bluetooth: cool_down_secs = " + s.cool_down_secs + " ; still cooling down...");
                return;
            } else {
                log("bluetooth: cool_down_secs = " + s.cool_down_secs + " ; cooling done!");
            }
        }

        log("addNearbyButton() sn=" + s.door_sn + " ; currentRssi=" + currentRssi);
        String rssiStr = showMoreInfo() ? (" (" + currentRssi + ") " + (s.clones.size() > 0 ? ("+ " + s.clones.size()) : "")) : "";
        String btnTxt = s.door_name + rssiStr;
        if (showMoreInfo()) {
            btnTxt += ("\n" + s.card_number);
        }
        // A distance_rssi of 0 means there is no range limit. Otherwise magnitudes are compared:
        // with distance_rssi -70 and a reading of -82, 82 > 70 counts as out of range. In that
        // case only the admin label is updated, and the removal timer is not renewed, so an
        // earlier timer still moves the door back.
        if (s.distance_rssi != 0 && Math.abs(currentRssi) > Math.abs(s.distance_rssi)) {
            log("addNearbyButton() not in range currentRssi=" + currentRssi + " ; allowedRssi = " + s.distance_rssi);
            if (showMoreInfo()) {
                View existNear = nearContent.findViewWithTag(s.door_id);
                if (existNear != null)
                    ((TextView) existNear.findViewById(R.id.nameTV)).setText(btnTxt);
                else {
                    View existFar = farContent.findViewWithTag(s.door_id);
                    if (existFar != null)
                        ((TextView) existFar.findViewById(R.id.centertext)).setText(btnTxt);
                }
            }
            return;
        }

        // Replacing the earlier timer means each in-range hit keeps the door in the near list for
        // another removeFromNearbyMilliSecs.
        if (inactiveTimer.containsKey(s.door_id)) {
            handler.removeCallbacks(inactiveTimer.get(s.door_id));
            inactiveTimer.remove(s.door_id);
        }
        // Moves the door back: the far entry is shown again, the near entry is removed, and a
        // qrcode door's manage button is hidden. The stored strength is set to -99999, so this
        // door is ranked last when openDoorClickListener picks the nearest unit. It does nothing
        // once a door has been opened.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (openedDoor)
                    return;
                log("removeFromNearbyTimerRun() sn=" + s.door_sn);
                View existFar = farContent.findViewWithTag(s.door_id);
                if (existFar != null)
                    existFar.setVisibility(View.VISIBLE);
                View existNear = nearContent.findViewWithTag(s.door_id);
                if (existNear != null)
                    nearContent.removeView(existNear);

                if (s.door_mechanism.equals("qrcode") && s.can_manage) {
                    View existQr = qrContent.findViewWithTag(s.door_id);
                    if (existQr != null)
                        existQr.findViewById(R.id.imgright).setVisibility(View.GONE);
                }

                SmartLockDevice d = getSmartLockDeviceById("" + s.door_id);
                if (d != null)
                    d.current_rssi = -99999;
            }
        };
        handler.postDelayed(r, removeFromNearbyMilliSecs);
        inactiveTimer.put(s.door_id, r);

        // The timer is armed before this check, so a bluetooth door with F.isSmartLockReady false
        // still gets a removal timer even though no near entry is shown for it.
        if (s.door_mechanism.equals("bluetooth")) {
            if(!F.isSmartLockReady(ctx))
                return;
            View existFar = farContent.findViewWithTag(s.door_id);
            if (existFar != null)
                existFar.setVisibility(View.GONE);

            View existNear = nearContent.findViewWithTag(s.door_id);
            // An existing near entry is reused. Its icon, options button and label are refreshed,
            // and the code returns before the click bindings, which were already set when the
            // entry was first added.
            View item = existNear != null ? existNear
                    : LayoutInflater.from(ctx).inflate(R.layout.infl_one_smartlock, nearContent, false);
            if (s.lock_icon_url.length() > 0) {
                MyImageView lockimage = (MyImageView) item.findViewById(R.id.img);
                File f = new File(F.IWANTTO_FOLDER_PATH + F.getFilenameFromPath(s.lock_icon_url));
                // When a cached icon file exists, the current bitmap is cleared and isShowingImage
                // is reset, so the image view loads the icon again.
                if (f.exists())
                    lockimage.setImageBitmap(null);
                lockimage.isShowingImage = false;
                lockimage.setupUrlPhoto_LocalOnly(s.lock_icon_url, R.drawable.icon_smartlock_nearby, f);
            }
            if (s.can_manage) {
                item.findViewById(R.id.optionimg).setVisibility(View.VISIBLE);
                item.findViewById(R.id.optionimg).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adminOption(s);
                    }
                });
            } else {
                item.findViewById(R.id.optionimg).setVisibility(View.GONE);
            }
            ((TextView) item.findViewById(R.id.nameTV)).setText(btnTxt);
            if (existNear != null)
                return;
            else {
                item.setTag(s.door_id);
            }

            // The label, press text and icon each carry the door_id tag that openDoorClickListener
            // uses to look up the door.
            item.findViewById(R.id.nameTV).setOnClickListener(openDoorClickListener);
            item.findViewById(R.id.nameTV).setTag(s.door_id);
            item.findViewById(R.id.pressTV).setOnClickListener(openDoorClickListener);
            item.findViewById(R.id.pressTV).setTag(s.door_id);
            item.findViewById(R.id.img).setOnClickListener(openDoorClickListener);
            item.findViewById(R.id.img).setTag(s.door_id);
            nearContent.addView(item);
        } else if (s.door_mechanism.equals("qrcode") && s.can_manage) {
            View existQr = qrContent.findViewWithTag(s.door_id);
            if (existQr != null)
                existQr.findViewById(R.id.imgright).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Admin actions for one lock, available only while bluetooth is on. The adapter checked here
     * is the one last stored by promptBluetoothIfNeeded or refreshBluetoothUI, so a null adapter
     * is reported as "bluetooth is off". The options and runnables lists are parallel, so picking
     * option i runs runnables[i].
     */
    private void adminOption(final SmartLockDevice s) {
        final BluetoothAdapter mBluetoothAdapter = this.mBluetoothAdapter;
        boolean enabled = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();

        if (!enabled) {
            F.toast(ctx, R.string.bluetooth_is_off);
            return;
        }
        final LibDevModel m = new LibDevModel();
        m.devMac = s.door_mac;
        m.devSn = s.door_sn;
        m.eKey = s.ekey;
        m.devType = s.door_type;
        m.endDate = "";
        m.startDate = "";

        ArrayList<String> options = new ArrayList<String>();
        ArrayList<Runnable> runnables = new ArrayList<Runnable>();

        options.add(getString(R.string.sync_date_time));
        runnables.add(new Runnable() {
            @Override
            public void run() {
                __showLoadingIndicator(false, 12 * 1000, loadingIndicatorTimeoutRun);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Builds the time string from a 14-digit yyyyMMddHHmmss stamp followed by
                        // the ISO day of the week (1 for Monday to 7 for Sunday), padded to two
                        // digits. For example, a Friday appends "05", giving 16 digits.
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat dateformatter_sync = new SimpleDateFormat("yyyyMMddHHmmss");

                        String getenday = dateformatter_sync.format(c.getTime());

                        SimpleDateFormat CDay = new SimpleDateFormat("u");
                        String strDay = CDay.format(c.getTime());

                        if (strDay.length() < 2)
                            strDay = "0" + strDay;
                        getenday = getenday + strDay;

                        log("Syncing date time as " + getenday + " for SmartLock " + s.door_sn);

                        // The callback hides the loading indicator, and a response code of 0 is
                        // treated as success.
                        LibDevModel.syncDeviceTime(ctx, m, getenday, new LibInterface.ManagerCallback() {
                            @Override
                            public void setResult(int responseCode, Bundle responseBundle) {
                                __hideLoadingIndicator();
                                if (responseCode == 0) {
                                    log("Sync date time success");
                                    F.toast(ctx, R.string.success);
                                } else {
                                    log("Sync date time failed");
                                    F.toast(ctx, R.string.please_try_again);
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        options.add(getString(R.string.set_wiegand_x_bit, "26"));
        runnables.add(new Runnable() {
            @Override
            public void run() {
                changeWiegandBit(26, m);
            }
        });
        options.add(getString(R.string.set_wiegand_x_bit, "34"));
        runnables.add(new Runnable() {
            @Override
            public void run() {
                changeWiegandBit(34, m);
            }
        });

        UI.showSelectionDialog(ctx, getString(R.string.actions), options.toArray(new String[options.size()]), runnables.toArray(new Runnable[runnables.size()]));
    }

    /**
     * Sends the chosen Wiegand bit count (26 or 34 from adminOption) with the other two
     * configuration arguments fixed, on a worker thread, under the 12-second loading indicator.
     */
    private void changeWiegandBit(final int bit, final LibDevModel m) {
        __showLoadingIndicator(false, 12 * 1000, loadingIndicatorTimeoutRun);
        new Thread(new Runnable() {
            @Override
            public void run() {
                F.log("changeWiegandBit to " + bit + " for Smart Lock " + m.devSn);
                LibDevModel.setDeviceConfig(ctx, m, bit, 5, 0, new LibInterface.ManagerCallback() {
                    @Override
                    public void setResult(int responseCode, Bundle responseBundle) {
                        __hideLoadingIndicator();
                        if (responseCode == 0) {
                            log("Change wiegand bit success");
                            F.toast(ctx, R.string.success);
                        } else {
                            log("Change wiegand bit failed");
                            F.toast(ctx, R.string.please_try_again);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Compares the string form of each door_id with the id given, so an Integer view tag converted
     * with toString matches. Returns the first match, or null when nothing matches or the list is
     * empty.
     */
    private SmartLockDevice getSmartLockDeviceById(String id) {
        if (mySmartlocks.size() > 0) {
            for (int i = 0; i < mySmartlocks.size(); i++) {
                if ((mySmartlocks.get(i).door_id + "").equals(id))
                    return mySmartlocks.get(i);
            }
        }
        return null;
    }

    /**
     * Sends one open request through the server. Success sets openedDoor, plays the granted sound
     * and closes the activity two seconds later. Status -2 shows the offline message, -3 the
     * sending-failed message, and any other failure the invalid-request message. openingDoor is
     * not set on this path; only the check at the top reads it.
     */
    private void openDoorOnline(SmartLockDevice sd) {
        if (openedDoor || openingDoor)
            return;
        __showLoadingIndicator(false);
        String body = "open_door=1&id_smart_lock=" + sd.door_id;
        API.postAsync(ctx, "resident/smart-card.php", body, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                if (ctx == null)
                    return;
                if (ctx.finished)
                    return;
                __hideLoadingIndicator();
                if (ar.ok()) {
                    F.toast(ctx, R.string.success);
                    openedDoor = true;
                    LeafUtility.playSoundEffect(ctx, R.raw.card_granted);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2 * 1000);
                }else if(ar.statusCode(-2)){// offline
                    UI.showMessageBox(ctx, R.string.sorry, R.string.offline, null);
                }else if(ar.statusCode(-3)){// sending failed
                    UI.showMessageBox(ctx, R.string.sorry, R.string.sending_failed, null);
                } else {
                    UI.showMessageBox(ctx, R.string.sorry, R.string.invalidrequest, null);
                }
            }
        });
    }

    /**
     * Opens a tapped near-list door. Doors set to open online go through openDoorOnline; all
     * others are opened over bluetooth through the unit with the strongest current signal.
     */
    private View.OnClickListener openDoorClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (openedDoor || openingDoor)
                return;
            if (v.getTag() == null)
                return;
            String doorid = v.getTag().toString();
            final SmartLockDevice chosenSmartLock = getSmartLockDeviceById(doorid);
            if (chosenSmartLock == null)
                return;
            if (chosenSmartLock.open_door_online == 1) {
                openDoorOnline(chosenSmartLock);
                return;
            }

            // Units are keyed by signal strength, and the TreeMap sorts the keys in ascending
            // order, so lastEntry is the strongest. For example, a door at -75 and a clone at -60
            // pick the clone. Units with equal strength share a key, and the one added later is
            // kept.
            LinkedHashMap<Integer, SmartLockDevice> doors = new LinkedHashMap<Integer, SmartLockDevice>();
            doors.put(chosenSmartLock.current_rssi, chosenSmartLock);
            if (chosenSmartLock.clones.size() > 0) {
                for (int i = 0; i < chosenSmartLock.clones.size(); i++) {
                    SmartLockDevice clone = chosenSmartLock.clones.get(i);
                    doors.put(clone.current_rssi, clone);
                }
            }
            TreeMap<Integer, SmartLockDevice> sorted = new TreeMap<Integer, SmartLockDevice>(doors);
            final SmartLockDevice nearestDoor = sorted.lastEntry().getValue();
            log("Open Door, nearest Smart Lock is " + nearestDoor.door_sn);
            final ArrayList<SmartLockDevice> toOpen = new ArrayList<SmartLockDevice>();
            toOpen.add(nearestDoor);
            // Blocks further taps until this attempt succeeds or fails. The 12-second indicator
            // asks the user to retry if no callback ever arrives.
            openingDoor = true;
            toastedFail = false;
            __showLoadingIndicator(false, 12 * 1000, loadingIndicatorTimeoutRun);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < toOpen.size(); i++) {
                        final SmartLockDevice b = toOpen.get(i);
                        LibDevModel m = new LibDevModel();
                        m.devMac = b.door_mac;
                        m.devSn = b.door_sn;
                        m.eKey = b.ekey;
                        m.devType = b.door_type;
                        m.endDate = "";
                        m.startDate = "";
                        log("Open Door now " + m.devSn);
                        LibDevModel.controlDevice(ctx, 0, m, null, new LibInterface.ManagerCallback() {
                            @Override
                            public void setResult(int responseCode, Bundle responseBundle) {
                                // The lock may answer after the activity has finished; such late
                                // results are ignored.
                                if (ctx == null || finished)
                                    return;
                                __hideLoadingIndicator();
                                if (responseCode == 0) {
                                    log("Open Door success");
                                    // Only the first success plays the sound, marks the tapped
                                    // entry with a tick, queues the optional report and records
                                    // the cool-down time. The view changes are posted to the UI
                                    // thread, and the activity closes two seconds later.
                                    if (!openedDoor) {
                                        LeafUtility.playSoundEffect(ctx, R.raw.card_granted);
                                        LeafUtility.toast(ctx, R.string.success);
                                        ctx.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((ViewGroup) v.getParent()).findViewById(R.id.pressTV).setVisibility(View.GONE);
                                                ((ViewGroup) v.getParent()).findViewById(R.id.tickimg).setVisibility(View.VISIBLE);
                                            }
                                        });
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 2 * 1000);

                                        // When report_back is 1, a record with the user, lock id,
                                        // serial and current time is passed to
                                        // DB.addPendingReportJson; any JSON error is printed and
                                        // the open still counts as a success.
                                        if (b.report_back == 1) {
                                            try {
                                                JSONObject j = new JSONObject();
                                                j.put("type", "smart_lock_report");
                                                j.put("date", F.getSqlDateTimeString());
                                                j.put("id_user", Settings.userid);
                                                j.put("id_smart_lock", b.door_id);
                                                j.put("door_sn", b.door_sn);
                                                DB.addPendingReportJson(ctx, j);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        if (b.cool_down_secs > 0) {
                                            SmartLockDevice.saveLastUseEpochSecond(ctx, b, F.getEpochSeconds());
                                        }
                                    }
                                    openedDoor = true;
                                } else {
                                    log("Open Door failed");
                                    if (!openedDoor && !toastedFail) {
                                        toastedFail = true;
                                        LeafUtility.toast(ctx, R.string.please_try_again);
                                    }
                                    // Clearing openingDoor lets the user tap again after a
                                    // failure.
                                    openingDoor = false;
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    };

    /**
     * Receives adapter state changes. Only the final OFF and ON states redraw the banner, and ON
     * also shows the "may take a while" toast and restarts the scan loop, which stops itself while
     * bluetooth is off. Intermediate states, a door list without bluetooth doors, and
     * F.isSmartLockReady false are all ignored apart from logging.
     */
    public void bluetoothStateChange(int state) {
        if (finished)
            return;
        if (!requiresBluetooth()) {
            log("bluetoothStateChange - no need bluetooth");
            return;
        }
        if (!F.isSmartLockReady(ctx)) {
            log("bluetoothStateChange - no BLE lib");
            return;
        }
        log("bluetoothStateChange - state = " + state);
        if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON)
            refreshBluetoothUI(true);
        if (useDMLib(ctx)) {
            if (state == BluetoothAdapter.STATE_ON)
                startDMScan();
        }
    }

    /**
     * Shows the banner only while bluetooth doors exist and location service is off. The catch
     * absorbs the exception addView raises when the banner is already a child, so an already
     * visible banner stays where it is.
     */
    private void refreshOppoLocationServiceTextView() {
        try {
            if (oppoLocationServiceTextView != null) {
                if (requiresBluetooth()) {
                    if (F.locationServiceEnabled(ctx))
                        mainContent.removeView(oppoLocationServiceTextView);
                    else
                        mainContent.addView(oppoLocationServiceTextView, 0);
                } else {
                    mainContent.removeView(oppoLocationServiceTextView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the bluetooth-off banner at the top of mainContent while the adapter is missing or
     * disabled, and removes it otherwise, also when no door needs bluetooth. It also refreshes
     * mBluetoothAdapter for the scan timer and adminOption. The "may take a while" toast appears
     * only when the call comes from a state change and the adapter is on.
     */
    private void refreshBluetoothUI(boolean stateChanged) {
        if (!requiresBluetooth()) {
            mainContent.removeView(bluetoothOffTextView);
            return;
        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean enabled = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
        if (!enabled) {
            mainContent.removeView(bluetoothOffTextView);
            mainContent.addView(bluetoothOffTextView, 0);
        } else {
            if (stateChanged)
                LeafUtility.toastLong(ctx, getString(R.string.turned_on_bluetooth_take_a_while));
            mainContent.removeView(bluetoothOffTextView);
        }
    }

    /**
     * Closes a scan window that got no final callback. When onScanResult already ran, dmIsScanning
     * is false and nothing happens. The next window is only scheduled while the screen is active.
     */
    private Runnable scanTimeoutRun = new Runnable() {
        @Override
        public void run() {
            log("DM scanTimeoutRun fired. isScanning=" + dmIsScanning);
            if (dmIsScanning) {
                dmIsScanning = false;
                if (windowActive) {
                    log("DM arrange next run");
                    handler.removeCallbacks(dmScanDoorTimer);
                    handler.postDelayed(dmScanDoorTimer, dmRestIntervalSecs * 1000);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume()");
        // The first resume is skipped, because onCreate has just synced. After that, a sync runs
        // at most once every three minutes; for example, returning 200 seconds after the last sync
        // gives 200 > 180 and triggers one.
        if (resumeCount > 1 && LeafUtility.getEpochSeconds() - lastRefreshSmartLockApi > 3 * 60) {
            lastRefreshSmartLockApi = LeafUtility.getEpochSeconds();
            API.syncSmartLocks(ctx, null);
        }
        // useDMLib returns true for any context, so every resume restarts the scan loop.
        if(useDMLib(ctx))
            startDMScan();

        refreshOppoLocationServiceTextView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        log("onPause() finished=" + finished);
        // Brightness is restored on every pause, so a QR dialog left open does not keep the screen
        // at full brightness outside the app.
        restoreBrightness();
        // Clearing instance while finishing stops log buffering and the debug report cycle.
        if (finished)
            instance = null;
        if (useDMLib(ctx)) {
            stopDMScan();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("onDestroy()");

        // Unregisters only in the case where onCreate registered the receiver, which is when the
        // location-service banner was created.
        if(oppoLocationServiceTextView != null)
            unregisterReceiver(locationServiceBroadcastReceiver);
    }
    /**
     * Returns true for any context, so every scan branch that checks it is taken.
     */
    public static boolean useDMLib(Context ctx) {
        return true;
    }
}
