/*
 * Gets one location fix for the device and posts it to the server's save-location endpoint, then
 * stops the service. Each start hands its intent to handleCommand on a new thread, which checks
 * permission, network and login, then either reuses the map screen's last location or registers
 * one listener on the GPS and/or network providers, with callbacks on the main looper. The
 * listener keeps the most accurate fix so far and calls saveLocation, which stores it in Settings
 * and the DB, posts it, and lets onDoneWork unregister the listener, clear pending handler work
 * and stop. A 30-second main-thread timeout forces a save and stop if no fix was accepted, and
 * lat/lng/acc and the flags are shared by the worker thread, the listener and that timeout.
 */
package com.leaf.app.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.leaf.app.ViewMapActivity;
import com.leaf.app.database.DB;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.common.LeafUtility;

public class GetLocationService extends JobIntentService {
    /**
     * Field initializer bound to the service instance; it is the Context passed to the F, API,
     * Settings and DB calls.
     */
    private Context ctx = this;
    /**
     * Set in handleCommand; while true, the listener only saves once the best accuracy is 10
     * metres or better.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;
    boolean wifienabled;

    /**
     * The first fix is always taken; later fixes replace it only when their accuracy value is
     * smaller.
     */
    boolean gotfirstlocation = false;
    boolean firstcheckwifi = false;
    private double lat;
    private double lng;
    private double acc;
    private Intent thisIntent;
    /**
     * Set by saveLocation; any later listener callback unregisters the listener instead of
     * handling the fix.
     */
    private boolean finished = false;
    private LocationManager mLocationManager;
    private LocationListener myLocationListener;
    private Handler handler;
    /**
     * Static: reset at the start of each command and set true once a save-location response
     * arrives, so a later saveLocation call only stops the service.
     */
    public static boolean posted = false;

    public void onDestroy() {
        super.onDestroy();
        log("GetLocationService destroyed.");
    }

    private void log(String txt) {
        F.log("GetLocationService: " + txt);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Routes the legacy start callback into the same worker path as the other entry points.
        onHandleWork(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        onHandleWork(intent);
        // START_STICKY asks the system to recreate the service if it is killed after this start.
        return START_STICKY;
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        // handleCommand runs on its own thread so the checks and provider setup stay off the
        // calling thread; location callbacks still come on the main looper.
        Thread gettingLocationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                handleCommand(intent);
            }
        });
        gettingLocationThread.start();
    }

    /**
     * Cleanup shared by every exit path; the null checks let it run more than once, for example
     * from both a post response and the timeout.
     */
    public void onDoneWork() {
        log("onDoneWork()");

        try {
            if (mLocationManager != null && myLocationListener != null) {
                mLocationManager.removeUpdates(myLocationListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLocationManager = null;
        myLocationListener = null;
        // Drops the pending 30-second timeout so it cannot fire after the service has stopped.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        stopSelf();
    }

    public void handleCommand(Intent intent) {
        log("handleCommand()");
        thisIntent = intent;
        // A new command must post again, even if an earlier run already posted.
        posted = false;


        if (!F.hasLocationPermission(ctx)) {
            log("no permission to get location, quit");
            onDoneWork();
            return;
        }

        // this handler will run on the main thread
        handler = new Handler(Looper.getMainLooper());

        try {
            if (!LeafUtility.isNetworkAvailable(this)) {
                log("no internet, quit");
                onDoneWork();
                return;
            }

            // Loads the settings read below: login state, has_ongoing_event and
            // nfc_patrol_report_back_device_info.
            Settings.initVariables(this);

            if (!Settings.isLoggedIn()) {
                onDoneWork();
                return;
            }

            // When the setting says an event is ongoing but 0 active emergency events are counted,
            // F.setupLocationServiceTimer is called; the command carries on either way.
            if (Settings.has_ongoing_event == 1) {
                int count = F.getActiveEmergencyEventCount(ctx);
                log("emergency event count=" + count);
                if (count == 0) {
                    F.setupLocationServiceTimer(ctx);
                }
            }

            // Shortcut when the map screen is active and holds a location: it is used as is and
            // cleared so a later run does not reuse it; no timeout is posted on this path, and the
            // post response ends the service.
            if (ViewMapActivity.instance != null && ViewMapActivity.instance.lastMapLocation != null && ViewMapActivity.instance.windowActive) {
                log("using ViewMapActivity's lastMapLocation");
                lat = ViewMapActivity.instance.lastMapLocation.getLatitude();
                lng = ViewMapActivity.instance.lastMapLocation.getLongitude();
                acc = ViewMapActivity.instance.lastMapLocation.getAccuracy();
                ViewMapActivity.instance.lastMapLocation = null;

                saveLocation();

                return;
            }


            // Timeout on the main thread: after 30000 ms it saves whatever fix is held unless
            // already posted, then stops; with no fix, lat/lng/acc are still 0 and saveLocation
            // takes its nudge branch.
            Runnable updateGPSColour = new Runnable() {
                @Override
                public void run() {
                    log("30 secs auto kill. posted = " + posted);
                    if (!posted) saveLocation();
                    onDoneWork();
                }
            };
            handler.postDelayed(updateGPSColour, 30000);

            // Unregisters any listener left from an earlier command before a new one replaces it.
            if (mLocationManager != null && myLocationListener != null) {
                mLocationManager.removeUpdates(myLocationListener);
            }
            myLocationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    if (location == null) return;

                    if (finished) {
                        if (mLocationManager != null)
                            mLocationManager.removeUpdates(this);
                        return;
                    }

                    double newLat = location.getLatitude();
                    double newLng = location.getLongitude();
                    double newAcc = location.getAccuracy();
                    log("onLocationChanged() lat=" + newLat + " ; long=" + newLng + " ; acc=" + newAcc);

                    // Example: fixes with accuracy 25, 40 and 8 keep 25, ignore 40, then take 8.
                    if (!gotfirstlocation) {
                        gotfirstlocation = true;
                        lat = newLat;
                        lng = newLng;
                        acc = newAcc;
                    } else {
                        if (newAcc < acc) {
                            lat = newLat;
                            lng = newLng;
                            acc = newAcc;
                        }
                    }

                    // The test uses the best accuracy so far, not the new fix's: with GPS, a best
                    // of 15 returns and waits for a better fix or the timeout, while 8 is saved;
                    // without GPS the first fix is saved at once.
                    if (gps_enabled) {
                        if (acc > 10
                           ) {
                            log("using gps, acc is not accurate enough");
                            return;
                        }
                    }

                    try {
                        saveLocation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onProviderDisabled(String provider) {
                    Log.i("OnProviderDisabled", "OnProviderDisabled");
                }

                public void onProviderEnabled(String provider) {
                    Log.i("onProviderEnabled", "onProviderEnabled");
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                    Log.i("onStatusChanged", "onStatusChanged");
                }
            };

            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            try {
                // GPS is used only when the device-info setting contains "gps" or an event is
                // ongoing, and the provider is enabled; an exception leaves the flag false.
                gps_enabled = (Settings.nfc_patrol_report_back_device_info.contains("gps") || Settings.has_ongoing_event == 1) && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {

            }
            try {
                network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {

            }

            if (!gps_enabled && !network_enabled) {
                log("no location access settings enabled");
                onDoneWork();
                return;
            }

            // The worker thread has no looper, so provider callbacks are delivered on the main
            // looper.
            Looper looper = Looper.getMainLooper();

            if (gps_enabled) {
                log("using GPS provider");
                try {
                    // Both providers can feed the same listener; the accuracy comparison decides
                    // which fix is kept.
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, myLocationListener, looper);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (network_enabled) {
                log("using network provider");
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, myLocationListener, looper);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * finished is set first so the listener ignores any fix arriving after a save has begun.
     */
    private void saveLocation() {
        finished = true;
        if (posted) {
            onDoneWork();
            return;
        }

        // A zero latitude, longitude or accuracy counts as no fix: when the device-info setting is
        // non-empty a "nudge=1" post is sent instead of coordinates, otherwise the service just
        // stops.
        if (lat == 0 || lng == 0 || acc == 0) {
            log("saveLocation() prob lat=" + lat + " ; lng=" + lng + " ; acc=" + acc);

            if (Settings.nfc_patrol_report_back_device_info.length() > 0) {
                String pdata = "nudge=1";
                API.postAsync(ctx, "user/save-location.php", pdata, new API.APIResponseHandler() {
                    @Override
                    public void processResponse(API.APIResponse data) {
                        posted = true;
                        onDoneWork();
                    }
                });
            } else {
                onDoneWork();
            }

            return;
        }

        log("saveLocation()");
        // Stored as "lat,lng,acc", e.g. 1.3, 103.8 and accuracy 12 give "1.3,103.8,12.0" since all
        // three are doubles.
        Settings.lastlocation = lat + "," + lng + "," + acc;
        DB.saveMySettings(ctx, "lastlocation", Settings.lastlocation);

        // Wall-clock time in milliseconds, saved as its decimal string.
        Settings.last_location_date = System.currentTimeMillis();
        DB.saveMySettings(ctx, "last_location_date", "" + Settings.last_location_date);

        // Form-encoded body, e.g. "lat=1.3&long=103.8&acc=12.0"; the longitude key is "long".
        String pdata = "lat=" + lat + "&long=" + lng + "&acc=" + acc;
        API.postAsync(ctx, "user/save-location.php", pdata, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse data) {
                // Any response, whatever its content, marks the fix as posted and stops the
                // service.
                posted = true;
                onDoneWork();
            }
        });


    }
}
