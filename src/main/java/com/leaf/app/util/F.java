package com.leaf.app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.leaf.app.BuildConfig;
import com.leaf.app.ViewPdfActivity;
import com.leaf.app.WebBrowserActivity;
import com.leaf.app.chat.ChatActivity;
import com.leaf.app.chat.ChatListActivity;
import com.leaf.app.database.DB;
import com.leaf.app.emergency.EmergencyEventActivity;
import com.leaf.app.iwantto.appointment.GuestListActivity;
import com.leaf.app.iwantto.appointment.MakeAppointmentActivity;
import com.leaf.app.news.NewsActivity;
import com.leaf.app.news.WriteNewsActivity;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.otp.OtpActivity;
import com.leaf.app.search.SearchActivity;
import com.leaf.app.service.GetLocationService;
import com.leaf.app.sip.SIPOutActivity;
import com.leaf.app.store.VerifyCouponActivity;
import com.leaf.app.store.ViewCouponActivity;
import com.leaf.app.store.ViewStoreActivity;
import com.leaf.app.view.ConfirmPhotoActivity;
import com.leaf.app.wall.WallActivity;
import com.leaf.app.xmpp.XmppReceiver;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

/**
 * The app's helpers on top of LeafUtility: storage folders, settings, timers and local reminders,
 * permissions, the shared encryption, and the starters of the app's screens.
 */
public class F extends LeafUtility {

    // ///////////////////////////////////////////////////////////
    // STORAGE
    // ///////////////////////////////////////////////////////////

    /**
     * Folders under LeafAppSDKManager.storageFolderPath, each ending with "/". They are set by
     * createRequiredFolders, which LeafAppSDKManager.init runs first.
     */
    public static String TEMP_FOLDER_PATH = "";
    public static String SEASONPASS_TEMP_FOLDER_PATH = "";
    public static String PROFILEPHOTO_FOLDER_PATH = "";
    public static String ANNOUNCEMENTPHOTO_FOLDER_PATH = "";
    public static String ANNOUNCEMENTSOUND_FOLDER_PATH = "";
    /**
     * The same folder as ANNOUNCEMENTPHOTO_FOLDER_PATH.
     */
    public static String ANNOUNCEMENTFILE_FOLDER_PATH = "";
    public static String CALENDARPHOTO_FOLDER_PATH = "";
    public static String CALENDARSOUND_FOLDER_PATH = "";
    public static String CHATPHOTO_FOLDER_PATH = "";
    public static String CHATSOUND_FOLDER_PATH = "";
    public static String EMERGENCYPHOTO_FOLDER_PATH = "";
    public static String EMERGENCYSOUND_FOLDER_PATH = "";
    public static String IWANTTO_FOLDER_PATH = "";
    public static String STICKER_FOLDER_PATH = "";
    /**
     * A file, not a folder: the contact list cache of ContactsUtil.
     */
    public static String CONTACTS_SER_PATH = "";

    public static void createRequiredFolders() {
        String base = LeafAppSDKManager.storageFolderPath;
        TEMP_FOLDER_PATH = makeFolder(base, "temp");
        SEASONPASS_TEMP_FOLDER_PATH = makeFolder(base, "seasonpass_temp");
        PROFILEPHOTO_FOLDER_PATH = makeFolder(base, "profilephotos");
        ANNOUNCEMENTPHOTO_FOLDER_PATH = makeFolder(base, "announcementphotos");
        ANNOUNCEMENTSOUND_FOLDER_PATH = makeFolder(base, "announcementsounds");
        ANNOUNCEMENTFILE_FOLDER_PATH = ANNOUNCEMENTPHOTO_FOLDER_PATH;
        CALENDARPHOTO_FOLDER_PATH = makeFolder(base, "calendarphotos");
        CALENDARSOUND_FOLDER_PATH = makeFolder(base, "calendarsounds");
        CHATPHOTO_FOLDER_PATH = makeFolder(base, "chatphotos");
        CHATSOUND_FOLDER_PATH = makeFolder(base, "chatsounds");
        EMERGENCYPHOTO_FOLDER_PATH = makeFolder(base, "emergencyphotos");
        EMERGENCYSOUND_FOLDER_PATH = makeFolder(base, "emergencysounds");
        IWANTTO_FOLDER_PATH = makeFolder(base, "iwantto");
        STICKER_FOLDER_PATH = makeFolder(base, "stickers");
        CONTACTS_SER_PATH = new File(base, "contacts.ser").getAbsolutePath();
    }

    private static String makeFolder(String base, String name) {
        File folder = new File(base, name);
        folder.mkdirs();
        return folder.getAbsolutePath() + "/";
    }

    // ///////////////////////////////////////////////////////////
    // CONFIG AND IDENTITY
    // ///////////////////////////////////////////////////////////

    /**
     * The cloud's web base, ending with "/".
     */
    public static String CLOUD_URL(Context ctx) {
        return ctx.getString(R.string.appspecific_cloud_url);
    }

    /**
     * A cloud page opened already signed in with the app's session: the page (a path under
     * CLOUD_URL or a full URL) goes through app-login.php as "next". Logged out, the page itself.
     */
    public static String getCloudAppLoginUrl(Context ctx, String urlOrPath) {
        String url = urlOrPath.startsWith("http") ? urlOrPath : CLOUD_URL(ctx) + urlOrPath;
        if (!Settings.isLoggedIn()) return url;
        return CLOUD_URL(ctx) + "app-login.php?userid=" + Settings.userid
                + "&sessionid=" + urlEncode(Settings.sessionid)
                + "&next=" + urlEncode(url);
    }

    public static String VERSIONNAME(Context ctx) {
        return (String) getBuildConfigValue(ctx, "VERSION_NAME");
    }

    /**
     * A field of com.leaf.app.BuildConfig by name, or null when there is none.
     */
    public static Object getBuildConfigValue(Context ctx, String fieldName) {
        try {
            return BuildConfig.class.getField(fieldName).get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when version (dotted numbers, "1.1.231") is newer than this app's VERSIONNAME.
     */
    public static boolean hasNewVersion(Context ctx, String version) {
        String[] theirs = version.split("\\.");
        String[] mine = VERSIONNAME(ctx).split("\\.");
        for (int i = 0; i < Math.max(theirs.length, mine.length); i++) {
            int a = i < theirs.length ? parseIntOrZero(theirs[i]) : 0;
            int b = i < mine.length ? parseIntOrZero(mine[i]) : 0;
            if (a != b) return a > b;
        }
        return false;
    }

    public static String getPlayUrlMarket(Context ctx) {
        return "market://details?id=" + ctx.getPackageName();
    }

    /**
     * Admins are the user ids listed in the appspecific_admin_userids setting (comma separated).
     */
    public static boolean isAdmin() {
        if (LeafAppSDKManager.context == null || !Settings.isLoggedIn()) return false;
        return splitStringToArrayList(LeafAppSDKManager.context.getString(R.string.appspecific_admin_userids))
                .contains("" + Settings.userid);
    }

    public static String getGoogleMapApiKey() {
        return LeafAppSDKManager.context.getString(R.string.google_maps_api_key);
    }

    public static SharedPreferences getDefaultSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static String getUniqueDeviceId(Context ctx) {
        return android.provider.Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * The SIM's own number when the phone knows it and the app may read it, else "".
     */
    public static String getDevicePhoneNumber(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            return blankIfNull(tm.getLine1Number());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The languages the app's texts exist in, the default first.
     */
    public static ArrayList<String> supportedLocales() {
        return new ArrayList<>(Arrays.asList("en"));
    }

    // ///////////////////////////////////////////////////////////
    // SESSION
    // ///////////////////////////////////////////////////////////

    /**
     * Ends the session: clears it here and in mysettings, stops the timers and removes the
     * notifications. With showLoginScreen (the server ended the session) the app restarts on the
     * login screen; never in SDK mode, where the host app decides. Safe on any thread.
     */
    public static void forceLogout(Context ctx, boolean showLoginScreen) {
        log("forceLogout() showLoginScreen=" + showLoginScreen);
        // The server is told, with the session that ends, so it stops pushing to this device.
        if (Settings.isLoggedIn()) {
            API.postAsync(ctx, "user/logout.php", "sessionid=" + Settings.sessionid + "&userid=" + Settings.userid, null);
        }
        Settings.clearVariables();
        DB.saveMySettings(ctx, "sessionid", "");
        DB.saveMySettings(ctx, "userid", "0");

        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent location = getAlarmIntent(ctx, ACTION_LOCATION_TIMER, 0);
        am.cancel(location);
        location.cancel();
        am.cancel(getXmppAlarmIntent(ctx));
        am.cancel(getAlarmIntent(ctx, ACTION_SYNC_GROUP_TIMER, 0));

        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        if (showLoginScreen && !LeafAppSDKManager.getIsSdkMode()) {
            try {
                Intent i = new Intent(ctx, Class.forName(ctx.getString(R.string.appspecific_guest_activity)));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ctx.startActivity(i);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean crashReportInited = false;

    /**
     * Crash reports (the job the ACRA library did): an uncaught exception posts its stack trace
     * to recordfc.php, as "Report app problem" posts the log, then the previous handler ends the
     * app as usual. In SDK mode only with force (the server's force_allow_log_report), so the
     * host app keeps its own handler otherwise. Installed once per process.
     */
    public static void initACRA(Context ctx, boolean force) {
        if (crashReportInited || (LeafAppSDKManager.getIsSdkMode() && !force)) return;
        crashReportInited = true;

        final Context appctx = ctx.getApplicationContext();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                final String params = "feedback=" + urlEncode("crash: " + e) + "&log=" + urlEncode(trace.toString());
                // Sent from its own thread (the crash may be on the main thread) and waited for
                // at most 5 seconds.
                Thread send = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        API.post(appctx, "recordfc.php", params);
                    }
                });
                send.start();
                try {
                    send.join(5000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                if (previous != null) previous.uncaughtException(t, e);
            }
        });
    }

    // ///////////////////////////////////////////////////////////
    // TIMERS AND LOCAL REMINDERS
    // ///////////////////////////////////////////////////////////

    private static final String ACTION_LOCATION_TIMER = "com.leaf.app.action.LOCATION_TIMER";
    private static final String ACTION_SYNC_GROUP_TIMER = "com.leaf.app.action.SYNC_GROUP_TIMER";
    private static final String ACTION_REMINDER = "com.leaf.app.action.REMINDER";

    private static PendingIntent getAlarmIntent(Context ctx, String action, int id) {
        Intent i = new Intent(ctx, AlarmReceiver.class);
        i.setAction(action);
        i.putExtra("reminder_id", id);
        return PendingIntent.getBroadcast(ctx, id, i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getXmppAlarmIntent(Context ctx) {
        return PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, XmppReceiver.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Background location reports (GetLocationService): the first now, then every
     * Settings.auto_report_location_interval_secs, while there is a reason: auto reporting, NFC
     * geotagging or device-info gps, or an active emergency event. Without one the timer stops.
     * A timer already running is left as it is, so repeated calls don't restart it.
     */
    public static void setupLocationServiceTimer(Context ctx) {
        boolean wanted = Settings.isLoggedIn() && (Settings.auto_report_location == 1
                || Settings.nfc_patrol_enable_geotagging == 1
                || Settings.nfc_patrol_report_back_device_info.contains("gps")
                || getActiveEmergencyEventCount(ctx) > 0);
        Intent i = new Intent(ctx, AlarmReceiver.class).setAction(ACTION_LOCATION_TIMER);
        boolean running = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_NO_CREATE | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)) != null;
        log("setupLocationServiceTimer() wanted=" + wanted + " ; running=" + running);

        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = getAlarmIntent(ctx, ACTION_LOCATION_TIMER, 0);
        if (!wanted) {
            am.cancel(pi);
            pi.cancel();
        } else if (!running) {
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    Math.max(60, Settings.auto_report_location_interval_secs) * 1000L, pi);
        }
    }

    /**
     * Wakes the XMPP push channel (XmppReceiver) now and every 15 minutes.
     */
    public static void setupXMPPServiceTimer(Context ctx) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, getXmppAlarmIntent(ctx));
    }

    /**
     * Syncs the groups (as the "syncgroup" push does) every day at midnight.
     */
    public static void setupSyncGroupMidnightTimer(Context ctx) {
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, getAlarmIntent(ctx, ACTION_SYNC_GROUP_TIMER, 0));
    }

    /**
     * Shows message as a notification at fireMilliseconds. The reminder is kept in
     * local_notification_reminder under key (a later call with the same key replaces it), so it
     * can be cleared by id or type and is set again after a reboot.
     */
    public static void setLocalNotificationReminder(Context ctx, int key, String message, String type, String primaryId, long fireMilliseconds) {
        dbExecute(ctx, "INSERT OR REPLACE INTO local_notification_reminder (reminder_id, notification_content, reminder_type, primary_id, fire_milliseconds) VALUES (?, ?, ?, ?, ?)",
                new Object[]{key, message, type, primaryId, fireMilliseconds});
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, fireMilliseconds, getAlarmIntent(ctx, ACTION_REMINDER, key));
    }

    public static void clearLocalNotificationReminderById(Context ctx, int key) {
        clearLocalNotificationReminders(ctx, "reminder_id = ?", "" + key);
    }

    public static void clearLocalNotificationReminderByType(Context ctx, String type) {
        clearLocalNotificationReminders(ctx, "reminder_type = ?", type);
    }

    private static void clearLocalNotificationReminders(Context ctx, String where, String value) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        for (String[] row : dbQuery(ctx, "SELECT reminder_id FROM local_notification_reminder WHERE " + where, new String[]{value})) {
            am.cancel(getAlarmIntent(ctx, ACTION_REMINDER, parseIntOrZero(row[0])));
        }
        dbExecute(ctx, "DELETE FROM local_notification_reminder WHERE " + where, new Object[]{value});
    }

    /**
     * Receives the alarms set above, and BOOT_COMPLETED, after which the reminders still due and
     * the timers are set again.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            log("F.AlarmReceiver " + action);
            if (ACTION_LOCATION_TIMER.equals(action)) {
                JobIntentService.enqueueWork(ctx, GetLocationService.class, 6702, new Intent(ctx, GetLocationService.class));

            } else if (ACTION_SYNC_GROUP_TIMER.equals(action)) {
                PushManager.receivedSyncGroup(ctx);

            } else if (ACTION_REMINDER.equals(action)) {
                String id = "" + intent.getIntExtra("reminder_id", 0);
                ArrayList<String[]> rows = dbQuery(ctx, "SELECT notification_content, reminder_type, primary_id FROM local_notification_reminder WHERE reminder_id = ?", new String[]{id});
                dbExecute(ctx, "DELETE FROM local_notification_reminder WHERE reminder_id = ?", new Object[]{id});
                if (rows.size() > 0 && rows.get(0)[1].equals("facility_booking")) {
                    NotifyManager.notifyFacilityBooking(ctx, parseIntOrZero(rows.get(0)[2]), rows.get(0)[0]);
                }

            } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                for (String[] row : dbQuery(ctx, "SELECT reminder_id, fire_milliseconds FROM local_notification_reminder WHERE fire_milliseconds > ?", new String[]{"" + System.currentTimeMillis()})) {
                    am.set(AlarmManager.RTC_WAKEUP, Long.parseLong(row[1]), getAlarmIntent(ctx, ACTION_REMINDER, parseIntOrZero(row[0])));
                }
                Settings.initVariables(ctx);
                if (Settings.isLoggedIn() && !LeafAppSDKManager.getIsSdkMode()) {
                    setupLocationServiceTimer(ctx);
                    setupXMPPServiceTimer(ctx);
                    setupSyncGroupMidnightTimer(ctx);
                }
            }
        }
    }

    /**
     * Runs one statement in its own transaction of the app database, values bound as parameters.
     */
    private static void dbExecute(Context ctx, String sql, Object[] args) {
        DB mydb = DB.getInstance(ctx);
        mydb.get_permit();
        try {
            SQLiteDatabase db = mydb.getDb();
            db.beginTransaction();
            db.execSQL(sql, args);
            db.setTransactionSuccessful();
        } finally {
            mydb.endTransaction();
        }
    }

    /**
     * The rows of a query, each as its columns' strings, values bound as parameters.
     */
    private static ArrayList<String[]> dbQuery(Context ctx, String sql, String[] args) {
        ArrayList<String[]> rows = new ArrayList<>();
        DB mydb = DB.getInstance(ctx);
        mydb.get_permit();
        try {
            SQLiteDatabase db = mydb.getDb();
            db.beginTransaction();
            Cursor c = db.rawQuery(sql, args);
            while (c.moveToNext()) {
                String[] row = new String[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
                rows.add(row);
            }
            c.close();
            db.setTransactionSuccessful();
        } finally {
            mydb.endTransaction();
        }
        return rows;
    }

    // ///////////////////////////////////////////////////////////
    // PERMISSIONS AND DEVICE STATE
    // ///////////////////////////////////////////////////////////

    /**
     * Below API 23 there are no runtime permissions, and the app's own "allow_get_contacts"
     * choice decides.
     */
    public static boolean hasContactPermission(Context ctx) {
        if (!api23above()) return getDefaultSharedPreferences(ctx).getBoolean("allow_get_contacts", false);
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fine or coarse location; below API 23 the app's own "allow_get_location" choice.
     */
    public static boolean hasLocationPermission(Context ctx) {
        if (!api23above()) return getDefaultSharedPreferences(ctx).getBoolean("allow_get_location", false);
        return hasFineLocationPermission(ctx)
                || ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasFineLocationPermission(Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasMicrophonePermission(Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission(Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean locationServiceEnabled(Context ctx) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Bluetooth LE smart locks need API 18 and a Bluetooth LE radio. Opens no database
     * transaction, so it may be called inside one.
     */
    public static boolean isSmartLockReady(Context ctx) {
        return apiAtLeast(18) && ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static int getActiveEmergencyEventCount(Context ctx) {
        return parseIntOrZero(DB.getInstance(ctx).queryDBFor1Item("SELECT COUNT(*) FROM emergency_histories WHERE isactive = 1"));
    }

    public static void goToBatteryOptimizationSettingPage(Context ctx) {
        ctx.startActivity(new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    /**
     * The brands (lowercase parts of the model name) whose phones stop apps in the background,
     * from the autostart_guide_brand setting (comma separated).
     */
    public static ArrayList<String> getAutoStartGuideBrands(Context ctx) {
        return splitStringToArrayList(Settings.autostart_guide_brand);
    }

    /**
     * How to keep the app running in the background on this phone's brand.
     */
    public static String getAutoStartOrBatterySaverGuideUrl(Context ctx) {
        return "https://dontkillmyapp.com/" + Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    /**
     * Finds the phone maker's auto-start settings page. With checkOnly it only tells whether
     * there is one; otherwise it also opens it.
     */
    public static boolean tryToEnableAutoStartViaIntents(Context ctx, boolean checkOnly) {
        ComponentName[] pages = new ComponentName[]{
                new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
                new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
                new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
                new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
        };
        for (ComponentName page : pages) {
            Intent i = new Intent().setComponent(page);
            if (i.resolveActivity(ctx.getPackageManager()) != null) {
                if (!checkOnly) ctx.startActivity(i);
                return true;
            }
        }
        return false;
    }

    // ///////////////////////////////////////////////////////////
    // ENCRYPTION SHARED WITH THE SERVER
    // ///////////////////////////////////////////////////////////

    /**
     * AES-128-CBC with the 16-character key of the appspecific_ssl_key setting. The text is
     * padded with '\0' to whole 16-byte blocks, and the result is hex of a random 16-byte IV
     * followed by the cipher text. "" when it fails.
     */
    public static String sslGather(String plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, sslKey(), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(padString16WithNull(plain).getBytes("UTF-8"));
            return bytesToHex(iv) + bytesToHex(enc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reverses sslGather, dropping the '\0' padding. "" when it fails.
     */
    public static String sslDismiss(String encrypted) {
        try {
            byte[] all = hexToBytes(encrypted);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, sslKey(), new IvParameterSpec(all, 0, 16));
            String plain = new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8");
            int end = plain.indexOf('\0');
            return end >= 0 ? plain.substring(0, end) : plain;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static SecretKeySpec sslKey() throws Exception {
        return new SecretKeySpec(LeafAppSDKManager.context.getString(R.string.appspecific_ssl_key).getBytes("UTF-8"), "AES");
    }

    // ///////////////////////////////////////////////////////////
    // PARSING
    // ///////////////////////////////////////////////////////////

    /**
     * "lat,lng" (anything after a second comma is ignored); 0,0 when it can't be read.
     */
    public static LatLng splitCoordinatesToLatLng(String coordinates) {
        try {
            String[] parts = coordinates.split(",");
            return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (Exception e) {
            return new LatLng(0, 0);
        }
    }

    public static String getQueryParameterFromUri(Uri uri, String key, String defaultValue) {
        String value = uri.getQueryParameter(key);
        return value != null ? value : defaultValue;
    }

    public static ArrayList<String> convertJsonArrayToStringArray(JSONArray jsonarr) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < jsonarr.length(); i++) list.add(jsonarr.optString(i));
        return list;
    }

    public static boolean isPhotoExtension(String path) {
        String ext = getExtensionFromPath(path).toLowerCase(Locale.ROOT);
        return ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif");
    }

    /**
     * The phone's contacts as ContactsUtil reads and caches them: e-mail and phone number to
     * name, the number of rows read, and call log numbers to name.
     */
    public static class SerializedContact {
        public LinkedHashMap<String, String> emails = new LinkedHashMap<>();
        public LinkedHashMap<String, String> phones = new LinkedHashMap<>();
        public LinkedHashMap<String, String> calllogs = new LinkedHashMap<>();
        public int count = 0;
    }

    // ///////////////////////////////////////////////////////////
    // SCREENS
    // ///////////////////////////////////////////////////////////

    public static void openActivity(Context ctx, Class<?> activityClass) {
        ctx.startActivity(new Intent(ctx, activityClass));
    }

    public static void openURLWithInternalBrowser(Context ctx, String url) {
        openURLWithInternalBrowser(ctx, url, false, null);
    }

    /**
     * noActionBarButton hides the page's open-in-browser button; title (null or "" for none) is
     * shown on top.
     */
    public static void openURLWithInternalBrowser(Context ctx, String url, boolean noActionBarButton, String title) {
        Intent i = new Intent(ctx, WebBrowserActivity.class);
        i.putExtra("theurl", url);
        i.putExtra("no_action_bar_button", noActionBarButton);
        i.putExtra("title", title);
        ctx.startActivity(i);
    }

    /**
     * A PDF is downloaded to the cache and shown in the app's PDF viewer; any other URL opens in
     * the device's browser.
     */
    public static void openExternalURLOrPDF(final Context ctx, final String url) {
        String path = Uri.parse(url).getPath();
        if (path == null || !path.toLowerCase(Locale.ROOT).endsWith(".pdf")) {
            openExternalURL(ctx, url);
            return;
        }
        final File cachefile = new File(ctx.getCacheDir(), "npdf-" + getFilenameFromPath(path));
        LeafHttp.downloadFileAsync(ctx, url, cachefile, null, new Runnable() {
            public void run() {
                openViewLocalPDFActivity(ctx, url, cachefile.getAbsolutePath(), "", true);
            }
        }, new Runnable() {
            public void run() {
                toast(ctx, R.string.failedtoconnect);
            }
        });
    }

    public static void openViewLocalPDFActivity(Context ctx, String url, String localPath, String title, boolean canSaveShare) {
        Intent i = new Intent(ctx, ViewPdfActivity.class);
        i.putExtra("url", url);
        i.putExtra("path", localPath);
        i.putExtra("title", title);
        i.putExtra("can_save_share", canSaveShare);
        ctx.startActivity(i);
    }

    /**
     * The full-size profile photo, with the cached one shown while it downloads. Nothing opens
     * for a user without a photo.
     */
    public static void openViewPhotoActivity_ProfilePhoto(Context ctx, int userid) {
        ArrayList<String[]> rows = dbQuery(ctx, "SELECT profile_photo_md5 FROM users WHERE userid = ?", new String[]{"" + userid});
        String md5 = rows.size() > 0 ? blankIfNull(rows.get(0)[0]) : "";
        if (md5.equals("") || md5.equals("0")) return;
        openViewPhotoActivity_WebPhoto(ctx,
                ctx.getString(R.string.appspecific_cloud_upload_url) + "profilephotos/" + userid + "_" + md5 + ".jpg",
                UI.getProfilePhotoCacheFile(ctx, userid));
    }

    /**
     * An Intent can't carry the callbacks, so they are handed over in ConfirmPhotoActivity's
     * static fields.
     */
    public static void openConfirmPhotoActivity(Context ctx, String photoPath, ConfirmPhotoActivity.FinalPhotoCallback callback, Runnable cancelCallback) {
        ConfirmPhotoActivity.callback = callback;
        ConfirmPhotoActivity.cancelCallback = cancelCallback;
        Intent i = new Intent(ctx, ConfirmPhotoActivity.class);
        i.putExtra("photopath", photoPath);
        ctx.startActivity(i);
    }

    public static void openGuestListActivity(Context ctx, int glid, int groupid) {
        openGuestListActivity(ctx, glid, false, 0, groupid, "guest");
    }

    public static void openGuestListActivity(Context ctx, int glid, boolean singleGuest, int singleGuestUserid, int groupid) {
        openGuestListActivity(ctx, glid, singleGuest, singleGuestUserid, groupid, "guest");
    }

    /**
     * mode: "guest", "delivery" or "contractor".
     */
    public static void openGuestListActivity(Context ctx, int glid, boolean singleGuest, int singleGuestUserid, int groupid, String mode) {
        Intent i = new Intent(ctx, GuestListActivity.class);
        i.putExtra("glid", glid);
        i.putExtra("singleguest", singleGuest);
        i.putExtra("singleguestuserid", singleGuestUserid);
        i.putExtra("preselect_id_group", groupid);
        i.putExtra("mode", mode);
        ctx.startActivity(i);
    }

    public static void openChatActivity(Context ctx, int userid, boolean checkPermission) {
        openChatActivity(ctx, userid, checkPermission, null, false);
    }

    /**
     * With checkPermission only a friend can be chatted to; for anyone else the user is asked to
     * send a friend request instead. prefillMessage is put in the message box, not sent (callers
     * pass false for the last argument).
     */
    public static void openChatActivity(Context ctx, int userid, boolean checkPermission, String prefillMessage, boolean sendNow) {
        if (checkPermission && !splitStringToArrayList(Settings.friends).contains("" + userid)) {
            API.addFriendAsync(ctx, userid, null, true);
            return;
        }
        Intent i = new Intent(ctx, ChatActivity.class);
        i.putExtra("userid", userid);
        i.putExtra("prefill_message", prefillMessage);
        ctx.startActivity(i);
    }

    public static void callUser(Context ctx, String name, int userid, boolean checkPermission) {
        callUser(ctx, name, userid, checkPermission, true);
    }

    /**
     * An app call to the user (SIPOutActivity). checkPermission as in openChatActivity. With
     * askMicrophone the microphone permission is asked first; callers that asked already pass
     * false.
     */
    public static void callUser(final Context ctx, final String name, final int userid, boolean checkPermission, boolean askMicrophone) {
        if (checkPermission && !splitStringToArrayList(Settings.friends).contains("" + userid)) {
            API.addFriendAsync(ctx, userid, null, true);
            return;
        }
        Runnable call = new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(ctx, SIPOutActivity.class);
                i.putExtra("name", name);
                i.putExtra("userid", userid);
                ctx.startActivity(i);
            }
        };
        if (askMicrophone && ctx instanceof LeafActivity) {
            ((LeafActivity) ctx).__requestPermission(Manifest.permission.RECORD_AUDIO, call, R.string.ask_allow_access_microphone, true);
        } else {
            call.run();
        }
    }

    public static void dialPhonenumber(Context ctx, String phonenumber) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phonenumber));
        ctx.startActivity(callIntent);
    }

    public static boolean sendSmsChooser(Context ctx, String chooserTitle, String phonenumber, String message) {
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phonenumber)));
        i.putExtra("sms_body", message);
        return startChooser(ctx, i, chooserTitle);
    }

    public static boolean sendEmailChooser(Context ctx, String chooserTitle, String to, String subject, String body) {
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(to)));
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, body);
        return startChooser(ctx, i, chooserTitle);
    }

    /**
     * False, and nothing opens, when no app can take the intent.
     */
    private static boolean startChooser(Context ctx, Intent intent, String chooserTitle) {
        if (intent.resolveActivity(ctx.getPackageManager()) == null) return false;
        ctx.startActivity(Intent.createChooser(intent, chooserTitle));
        return true;
    }

    public static void makeAppointment(Context ctx, int userid) {
        Intent i = new Intent(ctx, MakeAppointmentActivity.class);
        i.putExtra("userid", userid);
        ctx.startActivity(i);
    }

    public static void openUserWallActivity(Context ctx, int userid) {
        Intent i = new Intent(ctx, WallActivity.class);
        i.putExtra("userid", userid);
        ctx.startActivity(i);
    }

    public static void openGroupWallActivity(Context ctx, int groupid) {
        Intent i = new Intent(ctx, WallActivity.class);
        i.putExtra("groupid", groupid);
        ctx.startActivity(i);
    }

    /**
     * An open news page is brought to the front and shows this one.
     */
    public static void openNewsActivity(Context ctx, int announcementid) {
        Intent i = new Intent(ctx, NewsActivity.class);
        i.putExtra("announcementid", announcementid);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ctx.startActivity(i);
    }

    public static void openCalendarEventActivity(Context ctx, int calendareventid) {
        Intent i = new Intent(ctx, NewsActivity.class);
        i.putExtra("calendareventid", calendareventid);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ctx.startActivity(i);
    }

    /**
     * reorderToFront brings an open event page forward (it switches to this event) instead of
     * opening another.
     */
    public static void openEmergencyEventActivity(Context ctx, int eventid, boolean reorderToFront) {
        Intent i = new Intent(ctx, EmergencyEventActivity.class);
        i.putExtra("eventid", eventid);
        if (reorderToFront) i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ctx.startActivity(i);
    }

    public static void openWriteNewsActivity(Context ctx, int groupid) {
        Intent i = new Intent(ctx, WriteNewsActivity.class);
        i.putExtra("type", "news");
        i.putExtra("groupid", groupid);
        ctx.startActivity(i);
    }

    public static void openWriteFeedbackActivity(Context ctx, int groupid) {
        openWriteFeedbackActivity(ctx, groupid, null);
    }

    public static void openWriteFeedbackActivity(Context ctx, int groupid, String feedbackExtra) {
        Intent i = new Intent(ctx, WriteNewsActivity.class);
        i.putExtra("type", "feedback");
        i.putExtra("groupid", groupid);
        i.putExtra("feedback_extra", feedbackExtra);
        ctx.startActivity(i);
    }

    /**
     * The members of a group, or the friends for groupid 0, on the chat list's contacts tab.
     */
    public static void openGroupMembersActivity(Context ctx, int groupid) {
        Intent i = new Intent(ctx, ChatListActivity.class);
        i.putExtra(ChatListActivity.INTENT_SHOW_GROUP_MEMBERS_INT, groupid > 0 ? groupid : -1);
        ctx.startActivity(i);
    }

    /**
     * addToCart puts the product in the cart on opening.
     */
    public static void openViewStoreActivity(Context ctx, int storeid, int productid, boolean addToCart) {
        Intent i = new Intent(ctx, ViewStoreActivity.class);
        i.putExtra("storeid", storeid);
        i.putExtra("productid", productid);
        i.putExtra("addtocart", addToCart);
        ctx.startActivity(i);
    }

    /**
     * The store as its JSON from the store list, so the page needs not load it again.
     */
    public static void openViewStoreActivity(Context ctx, String storeJson, int productid, boolean addToCart) {
        Intent i = new Intent(ctx, ViewStoreActivity.class);
        i.putExtra("storejson", storeJson);
        i.putExtra("productid", productid);
        i.putExtra("addtocart", addToCart);
        ctx.startActivity(i);
    }

    public static void openViewCouponActivity(Context ctx, String couponJson) {
        Intent i = new Intent(ctx, ViewCouponActivity.class);
        i.putExtra("couponjson", couponJson);
        ctx.startActivity(i);
    }

    public static void openVerifyCouponActivity(Context ctx, String couponJson) {
        Intent i = new Intent(ctx, VerifyCouponActivity.class);
        i.putExtra("couponjson", couponJson);
        ctx.startActivity(i);
    }

    public static void openSearchActivity(Context ctx) {
        openActivity(ctx, SearchActivity.class);
    }

    /**
     * The answer comes to onActivityResult with request code 6888.
     */
    public static void openVerifyPhoneNumberOtpActivityForResult(Activity ctx, String purpose) {
        Intent i = new Intent(ctx, OtpActivity.class);
        i.putExtra("purpose", purpose);
        ctx.startActivityForResult(i, 6888);
    }
}
