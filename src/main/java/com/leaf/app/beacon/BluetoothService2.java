/*
 * Ranges nearby Bluetooth beacons through the AltBeacon library and turns each scan result into
 * gate-opening prompts and server reports that can lead to advertisement notifications.
 * onStartCommand checks login, smart-lock readiness and Bluetooth, and the first successful start
 * builds and binds the beacon manager, which leads to onBeaconServiceConnect registering a range
 * callback for every beacon. Each non-empty range result goes to newBeaconList. It reloads
 * distance and timing thresholds from the local database at most every three seconds, matches
 * close beacons against stored gate beacons, and uses beacon_history detection times to throttle
 * reports. Store replies may post a notification, downloading the ad image into the cache first
 * when needed.
 */
package com.leaf.app.beacon;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafBeacon;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.LeafNotifyManager;
import com.leaf.app.util.Settings;
import com.leaf.app.xmpp.LocalBinder;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONException;

public class BluetoothService2 extends Service implements BeaconConsumer
{
    /**
     * Read from the "scanmode" intent extra; since updateScanSpeed has an empty body, the chosen
     * mode is only logged and stored for now.
     */
    public static final int scanModeNormal = 0;
    public static final int scanModeFast = 1;

    private BeaconManager beaconManager;
    private Context ctx;
    private int scanMode = scanModeNormal;

    /**
     * Thresholds cached between scans; a value of 0 here means they were never loaded, which
     * forces a load on the first beacon batch.
     */
    private long lastRefreshDbSettingsMs;
    private float beacon_ads_distance;
    private float beacon_opengate_distance;
    private int max_nextunlock_secs;
    private int beacon_report_idle_secs;

    @Override
    public IBinder onBind(final Intent intent)
    {
        return new LocalBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid)
    {

        // ctx must be set before binding, because newBeaconList reads settings and the database
        // through it once ranging starts.
        ctx = this;

        // Both early exits stop the service before any beacon manager is created, so no ranging is
        // started in these cases.
        if(Settings.isLoggedIn() == false || F.isSmartLockReady(ctx) == false)
        {
            // die if not logged in or unlock is not ready
            stopSelf();
            return START_STICKY;
        }

        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mAdapter == null || mAdapter.isEnabled() == false)
        {
            // no bluetooth hardware/bluetooth off, so we die.
            stopSelf();
            return START_STICKY;
        }

        F.log("bluetooth service started");

        // Reset on every start so that a start without an intent, such as a sticky restart that
        // passes a null intent, falls back to normal mode instead of keeping the previous mode.
        scanMode = scanModeNormal;
        if(intent != null)
        {
            int _scanMode = intent.getIntExtra("scanmode", scanModeNormal);
            F.log("bluetooth service change scanmode = " + _scanMode);
            scanMode = _scanMode;
        }

        // A non-null beaconManager means an earlier start already bound to the beacon service, so
        // binding again is avoided and only the scan speed is refreshed.
        if(beaconManager == null)
            handleCommand();
        else
            updateScanSpeed(); // service already started and user put in request on service, so we just update
        return START_STICKY;
    }

    private void handleCommand()
    {
        if(beaconManager != null)
            return;

        beaconManager = BeaconManager.getInstanceForApplication(this);
        BeaconManager.setAndroidLScanningDisabled(false);
        // The identifiers this layout extracts become getId1, getId2 and getId3, which the queries
        // below compare with the uuid, major and minor columns.
        BeaconParser beaconParser = new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
        beaconManager.getBeaconParsers().add(beaconParser);

        // Binding is asynchronous; ranging is only configured later, in onBeaconServiceConnect.
        beaconManager.bind(this); // binds to onBeaconServiceConnect

        F.log("bluetooth service handleCommand()");
    }

    @Override
    public void onBeaconServiceConnect()
    {
        F.log("bluetooth service onBeaconServiceConnect()");

        // Empty range results are dropped here, so beacon_history and the popups are never touched
        // when nothing is in range.
        beaconManager.setRangeNotifier(new RangeNotifier()
        {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region)
            {
                if (beacons.size() > 0) {
                    newBeaconList(beacons);
                    F.log("getDeviceList() size="+beacons.size());
                }
            }
        });

        try {
            // A region with all identifiers null matches every beacon the parser recognises.
            beaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId", null, null, null));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        updateScanSpeed();
    }
    private void updateScanSpeed()
    {
        // scan speed adjustment is currently disabled
    }

    private void newBeaconList(Collection<Beacon> beaconList)
    {
        F.log("bluetooth beacons size="+beaconList.size());

        // Example: if the last refresh was at 10,000 ms, a batch at 12,500 ms keeps the cached
        // values and a batch at 13,001 ms reloads all four settings.
        if(lastRefreshDbSettingsMs == 0 || lastRefreshDbSettingsMs < System.currentTimeMillis() - 3000)
        {
            lastRefreshDbSettingsMs = System.currentTimeMillis();
            beacon_ads_distance = Float.parseFloat(DB.getSettings(ctx, "beacon_ads_distance"));
            beacon_opengate_distance = Float.parseFloat(DB.getSettings(ctx, "beacon_opengate_distance"));
            max_nextunlock_secs = Integer.parseInt(DB.getSettings(ctx, "beacon_secs_till_next_auto_unlock"));
            beacon_report_idle_secs = Integer.parseInt(DB.getSettings(ctx, "beacon_report_idle_secs"));
        }
        // Applied after the refresh check so the preference wins over the database value on every
        // batch, letting the same beacon be reported again after 3 seconds.
        if(F.getDefaultSharedPreferences(ctx).getBoolean("beacon_no_delay_report", false) == true)
            beacon_report_idle_secs = 3;

        // Both loops run in one transaction; setTransactionSuccessful is reached only if nothing
        // throws, and finally always ends the transaction.
        DB db = DB.getInstance(ctx);
        try
        {
            // for opening gate event
            db.beginTransaction(true);

            Cursor c;
            // Keyed by beaconid, so the same stored beacon seen twice keeps one entry, and
            // LinkedHashMap preserves the order of discovery.
            LinkedHashMap<Integer, LeafBeacon> buttonOpenGateBeacons = new LinkedHashMap<>();
            LinkedHashMap<Integer, LeafBeacon> instantOpenGateBeacons = new LinkedHashMap<>();
            for(Beacon b: beaconList)
            {
                // Only beacons within the gate distance can trigger a gate prompt.
                if(b.getDistance() > beacon_opengate_distance)
                    continue;

                c = db.rawQuery(   "SELECT b.* FROM beacon b, groups g WHERE g.groupid = b.groupid AND b.uuid = '"+b.getId1().toString()+"'" +
                        " AND b.major = '"+b.getId2().toString()+"' AND b.minor = '"+b.getId3().toString()+"'" +
                        " AND b.type IN ('opengate-button', 'opengate-instant')");
                // Only the first matching row is used if several stored beacons share the same
                // identifiers.
                if(c.getCount() > 0)
                {
                    c.moveToFirst();
                    int beaconid = c.getInt(c.getColumnIndex("beaconid"));
                    long lastuse = c.getLong(c.getColumnIndex("lastuse"));
                    LeafBeacon lb = LeafBeacon.fromCursor(c);
                    lb.distance = b.getDistance();
                    if(c.getString(c.getColumnIndex("type")).equals("opengate-button"))
                    {
                        buttonOpenGateBeacons.put(beaconid, lb);
                    }
                    else
                    {
                        // At most one instant beacon is collected per batch; later instant matches
                        // are skipped once one is held.
                        if(instantOpenGateBeacons.size() > 0)
                        {
                            c.close();
                            continue; // no point adding another if we already captured one
                        }

                        long ms_now = Calendar.getInstance().getTimeInMillis();
                        // Example with max_nextunlock_secs 30: lastuse 20,000 ms ago gives 20,000
                        // <= 30,000, so the gate stays shut; 40,000 ms ago makes it eligible, as
                        // does a lastuse of 0.
                        if(lastuse != 0 && (lastuse <= 0 || ms_now - lastuse <= max_nextunlock_secs*1000))
                        {
                            // this instant beacon has already been used and is still within eligable time block. Do not open gate
                            F.log("instant type opengate but just used within allowed time limit");

                        }
                        else
                        {
                            instantOpenGateBeacons.put(beaconid, lb);
                        }
                    }
                }
                c.close();
            }

            // The popup is only invoked when at least one gate beacon qualified.
            if(buttonOpenGateBeacons.size() > 0 || instantOpenGateBeacons.size() > 0)
                BeaconOpenGatePopupActivity.onNewOpenGateBeacons(ctx, buttonOpenGateBeacons, instantOpenGateBeacons);

            // for advertising event
            long ms_now = Calendar.getInstance().getTimeInMillis();
            for (Beacon b : beaconList)
            {
                // The ads distance is checked separately from the gate distance, so a beacon may
                // qualify for one event and not the other.
                if (b.getDistance() > beacon_ads_distance) // do not entertain beacons further than the configured ads distance
                    continue;

                c = db.rawQuery("SELECT * FROM beacon_history WHERE uuid = '" + b.getId1().toString() + "'" +
                        " AND major = '" + b.getId2().toString() + "' AND minor = '" + b.getId3().toString() + "'");
                long lastdetectms = 0;
                boolean ignoredue2recentsend = false;
                // The stored time is overwritten with now on every sighting, so throttling counts
                // from the last detection, not the last report. Example with 60 idle seconds:
                // sightings every 10 s after a report are all ignored until the beacon is unseen
                // for 60 s.
                if (c.getCount() > 0)
                {
                    // found, proceed below
                    c.moveToFirst();
                    lastdetectms = c.getLong(c.getColumnIndex("lastdetectms"));
                    if (ms_now - lastdetectms < beacon_report_idle_secs * 1000)
                        ignoredue2recentsend = true;
                    c.close();
                    db.execute("UPDATE beacon_history SET lastdetectms = " + ms_now + " WHERE uuid = '" + b.getId1().toString().toString() + "'" +
                            " AND major = '" + b.getId2().toString() + "' AND minor = '" + b.getId3().toString() + "'");
                }
                else
                {
                    // A new row leaves lastdetectms at 0, so the report below is sent.
                    c.close();
                    // not found, we create this beacon record and then propose to send
                    db.execute("INSERT INTO beacon_history (uuid, major, minor, lastdetectms) VALUES (" +
                            "'" + b.getId1().toString().toString() + "', " +
                            "'" + b.getId2().toString() + "', " +
                            "'" + b.getId3().toString() + "', " +
                            ms_now + ")");
                }

                // Captures the previous detection time (0 for a new row) so a -99 reply can undo
                // the timestamp and let the next sighting be reported rather than throttled.
                final String resetquery_ = "UPDATE beacon_history SET lastdetectms = " + lastdetectms + " WHERE uuid = '" + b.getId1().toString().toString() + "'" +
                        " AND major = '" + b.getId2().toString() + "' AND minor = '" + b.getId3().toString() + "'";
                if (ignoredue2recentsend == false)
                {
                    String postdata = "uuid=" + b.getId1().toString().toString() + "" +
                            "&major=" + b.getId2().toString() + "" +
                            "&minor=" + b.getId3().toString();
                    // The response handler runs asynchronously, so it works through DB.getInstance
                    // and executeWithTransaction instead of the transaction opened in this method.
                    API.postAsync(ctx, "beacon/detected-beacon.php", postdata, new API.APIResponseHandler()
                    {
                        @Override
                        public void processResponse(API.APIResponse ar)
                        {
                            if (ar.ok())
                            {
                                // so far we know only deal with promotion and nothing else
                                try
                                {
                                    if (ar.obj.getString("type").equals("store"))
                                    {
                                        // check for disable advertisement
                                        final int storeid = ar.obj.getInt("id_company");

                                        // Any row for this store in store_disabled_advertisement
                                        // suppresses the notification.
                                        if (DB.getInstance(ctx).queryDBFor1Item("SELECT storeid FROM store_disabled_advertisement WHERE storeid = "+storeid).length() > 0)
                                            return; // disabled

                                        final String image_url = ar.obj.getString("image_url");
                                        // An empty image_url means no notification is shown.
                                        if (image_url.length() > 0)
                                        {
                                            final String storename = ar.obj.getString("store_name");
                                            final int productid = ar.obj.getInt("id_product");
                                            final String description = ar.obj.getString("description");

                                            // The cache name depends only on the file name in the
                                            // URL, so repeated ads with the same image skip the
                                            // download.
                                            final File cacheFile = new File(ctx.getCacheDir(), "ba-" + LeafUtility.getFilenameFromPath(image_url));
                                            final String adrequestid = ar.obj.getString("id_request");
                                            final int advertisementid = ar.obj.getInt("id_advertisement");
                                            final boolean alloworder = ar.obj.getBoolean("allow_order");
                                            if (cacheFile.exists())
                                                LeafNotifyManager.notifyStoreAdvertisement(ctx, storename, description, cacheFile, storeid, productid, alloworder, advertisementid, adrequestid);
                                            else
                                            {
                                                // The notification is posted from the download
                                                // callback, so it appears only after the image file
                                                // has been written.
                                                LeafHttp.downloadFileAsync(ctx, image_url, cacheFile, null, new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        LeafNotifyManager.notifyStoreAdvertisement(ctx, storename, description, cacheFile, storeid, productid, alloworder, advertisementid, adrequestid);
                                                    }
                                                }, null);
                                            }
                                        }
                                    }
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else if(ar.statusCode("-99"))
                            {
                                // server says service not provided, so we reset the last detection time
                                DB.getInstance(ctx).executeWithTransaction(resetquery_);
                            }
                        }
                    });
                }
            }

            // Passes the full list, including beacons beyond both distance thresholds.
            if(beaconList.size() > 0)
            {
                // refresh foreground activity, if any
                BeaconSettingsActivity.onNewBeacons(ctx, beaconList);
            }

            // we finish here if no exception has been caught so transaction is properly set
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            db.endTransaction();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        F.log("bluetooth service destroyed");
        // Only a service that reached handleCommand has a beacon manager to unbind; the early
        // exits in onStartCommand never create one.
        if(beaconManager != null)
            beaconManager.unbind(this);
    }
}
