/*
 * Static entry points for a host app embedding the SDK: one-time initialisation, account lookup,
 * saving the signed-in user's id and session, reporting the push token, and handling incoming
 * billing notifications. State lives in static fields together with Settings and DB.
 * checkAccountAsync reports a userid and sessionid that setUserIdSessionId can persist, which then
 * starts a group sync on a background thread. Two handlers take a notification either as an FCM
 * RemoteMessage or as a JSONObject and pass "billing_notify" messages to PushManager as an
 * internal web URL.
 */
package com.leaf.appsdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.synotor.sdk.utils.AppUtils;
import com.leaf.app.database.DB;
import com.leaf.app.service.SyncGroupAPI;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.PushManager;
import com.leaf.app.util.Settings;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeafAppSDKManager {
    public static boolean isAppInForeground = true;
    public static String storageFolderPath = "";
    public static Context context = null;
    private static boolean isSdkMode = true;
    /**
     * Set on the first init call so repeated calls leave the earlier context, mode and storage
     * path untouched.
     */
    private static boolean isInited = false;

    public static void init( final Context ctx, String initializeMode, String myStorageFolderPath ) {
        if( !isInited ) {
            isInited = true;
            context = ctx;
            // A null mode or any value other than "internal_use" means SDK mode; for example,
            // "internal_use" gives false and skips Settings.initVariables below.
            isSdkMode = initializeMode == null || !initializeMode.equals( "internal_use" );
            storageFolderPath = myStorageFolderPath;
            // Failures while creating folders or clearing the temp folders are printed and do not
            // stop initialisation.
            try {
                F.createRequiredFolders();
                LeafUtility.deleteAllFilesInDir( new File( F.TEMP_FOLDER_PATH ) );
                LeafUtility.deleteAllFilesInDir( new File( F.SEASONPASS_TEMP_FOLDER_PATH ) );
            } catch( Exception e ) {
                e.printStackTrace();
            }
            if( isSdkMode ) Settings.initVariables( ctx );
        }
    }

    public enum CheckAccountResultEnum {
        Success, NotFound, Error, NoInternet
    }

    public interface CheckAccountResult {
        void OnCheckAccountResult( CheckAccountResultEnum care, int userid, String sessionid );
    }

    /**
     * Sends the three identifiers URL-encoded as form parameters to user/sdk-verify.php and
     * reports the outcome to callback asynchronously. On anything other than Success, userid
     * defaults to 0 and sessionid to "".
     */
    public static void checkAccountAsync(
            final Context ctx,
            String email, String phoneno, String internal_unique_userid,
            final CheckAccountResult callback
    ) {
        String apiUrl = "user/sdk-verify.php";
        String param = "";
        param += "email=" + F.urlEncode( email );
        param += "&phone=" + F.urlEncode( phoneno );
        param += "&internal_unique_userid=" + F.urlEncode( internal_unique_userid );

        API.postAsync( ctx, apiUrl, param, new API.APIResponseHandler() {
            @Override
            public void processResponse( API.APIResponse ret ) {
                // Without a context the response is not examined and Error is reported.
                if( ctx == null ) {
                    callback.OnCheckAccountResult( CheckAccountResultEnum.Error, 0, "" );
                } else {
                    CheckAccountResultEnum care;
                    int userid = 0;
                    String sessionid = "";
                    if( ret.ok() ) {
                        care = CheckAccountResultEnum.Success;
                        try {
                            userid = ret.obj.getInt( "userid" );
                            sessionid = ret.obj.getString( "sessionid" );
                        } catch( Exception e ) {
                            care = CheckAccountResultEnum.Error;
                        }
                    } else {
                        // Checked in order: no connection gives NoInternet, then a response for
                        // which statusCode(2) is true gives NotFound, and anything else gives
                        // Error.
                        if( ret.noInternet ) care = CheckAccountResultEnum.NoInternet;
                        else if( ret.statusCode( 2 ) ) care = CheckAccountResultEnum.NotFound;
                        else care = CheckAccountResultEnum.Error;
                    }
                    callback.OnCheckAccountResult( care, userid, sessionid );
                }
            }
        } );
    }

    /**
     * Stores the ids both in Settings memory and in the DB settings table, so they are available
     * to code that reads either one.
     */
    public static void setUserIdSessionId( final Context ctx, int userid, String sessionid ) {
        Settings.userid = userid;
        Settings.sessionid = sessionid;
        DB.saveMySettings( ctx, "userid", "" + Settings.userid );
        DB.saveMySettings( ctx, "sessionid", "" + Settings.sessionid );
        // Sync starts only for a real session: userid 0 or an empty sessionid saves the values but
        // launches no SyncGroupAPI run.
        if( Settings.userid > 0 && Settings.sessionid.length() > 0 ) {
            new Thread( new Runnable() {
                @Override
                public void run() {
                    // Runs startSynchronous on a plain new thread so the caller is not blocked.
                    SyncGroupAPI.startSynchronous( ctx );
                }
            } ).start();
        }
    }

    public static void clearUserIdSessionId( final Context ctx ) {
        F.forceLogout( ctx, false );
    }

    public static boolean getIsSdkMode() {
        return isSdkMode;
    }

    /**
     * Always saves the token locally as "pushid", but sends it to user/set-pushid.php only when
     * logged in and the token is non-empty, together with the device type and model.
     */
    public static void reportTokenToServer( final Context ctx, String fcmToken ) {
        Settings.initVariables( ctx );
        Settings.pushid = fcmToken;
        DB.saveMySettings( ctx, "pushid", Settings.pushid );
        if( Settings.isLoggedIn() && fcmToken.length() > 0 ) {
            API.postAsync(
                    ctx, "user/set-pushid.php",
                    "devicetype=android" + "&phonemodel=" + F.urlEncode( F.getDeviceModelAndVersion() ) + "&pushid=" + F.urlEncode( fcmToken ),
                    new API.APIResponseHandler() {
                        @Override
                        public void processResponse( API.APIResponse ar ) {
                            if( ar.ok() ) {
                                // Marks the stored token as in sync only after the server confirms
                                // with ok().
                                DB.saveMySettings( ctx, "pushid_outsync", "0" );
                            }
                        }
                    }
            );
        }
    }
    /**
     * Reads the FCM data map and returns it only for a "billing_notify" message that has not
     * expired; every other type, "dummy", an expired message or an exception gives null. Works on
     * the application context from AppUtils rather than on ctx.
     */
    public static Map<String, String> shownotificationRemoteMessage( final Context ctx, RemoteMessage remoteMessage) {
        Application app = AppUtils.getApplicationContext();
        Handler handler = new Handler( Looper.getMainLooper() );
        Settings.initVariables( app );
        try {
            Map<String, String> data = remoteMessage.getData();
            if( data != null ) {
                String msgtype = data.get( "type" );
                F.toast( app, "FCM Push Message type=" + msgtype );
                if( msgtype != null && !msgtype.equals( "dummy" ) ) {
                    String expiry = data.get( "expiry" );
                    // Expiry is parsed as an SQL date-time; if it parses and lies before now, the
                    // message is dropped, while a missing, empty or unparseable value lets it
                    // through.
                    if( expiry != null && expiry.length() > 0 ) {
                        Date expiryDate = F.convertSqlDateTimeToDate( expiry );
                        if( expiryDate != null && expiryDate.getTime() < new Date().getTime() ) {
                            F.log( "expired on " + expiry + ". skip." );
                            return null;
                        }
                    }
                    // show push
                    if( msgtype.equals( "billing_notify" ) ) {
                        String title = data.get( "title" );
                        F.log( "billing_notify" + title );
                        String theurl = data.get( "theurl" );
                        String randomid = data.get( "randomid" );
                        // Missing flags fall back to defaults: app session on (1), back and quit
                        // buttons shown (0); text that does not parse becomes 0.
                        int useAppSession = LeafUtility.parseIntOrZero( F.mapGetOrDefault( data, "use_app_session", "1" ) );
                        int hideBackButton = LeafUtility.parseIntOrZero( F.mapGetOrDefault( data, "hide_button", "0" ) );
                        int hideQuitButton = LeafUtility.parseIntOrZero( F.mapGetOrDefault( data, "hide_quit_button", "0" ) );
                        // The "notification_bill" flag is stored and the URL opened only when
                        // title, theurl and randomid are all present.
                        if( title != null && theurl != null && randomid != null ) {
                            F.getDefaultSharedPreferences( app ).edit()
                                    .putString( "notification_bill", "notify" )
                                    .apply();
                            PushManager.receivedInternalWebUrl( app, title, theurl, useAppSession, hideBackButton, hideQuitButton, randomid );
                        }
                        // The map is returned for any billing_notify message, even when a required
                        // field was missing and nothing was shown.
                        return data;
                    }
                }
                return null;
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * JSON form of the handler above: true means a "billing_notify" message was recognised, and
     * false covers other types, "dummy", and a JSONException. No expiry check is done here, and
     * the session and button flags are fixed at 1, 0 and 0.
     */
    public static Boolean shownotificationJSON( final Context ctx,JSONObject remoteMessage) {
        Application app = AppUtils.getApplicationContext();
        Handler handler = new Handler( Looper.getMainLooper() );
        Settings.initVariables( app );
        try {
            // getString throws JSONException when "type" is absent, which ends in the catch and
            // returns false.
            String msgtype=remoteMessage.getString("type");
            F.toast( app, msgtype );
            F.toast( app, "FCM Push Message type=" + msgtype );
                if( msgtype != null && !msgtype.equals( "dummy" ) ) {
                    if( msgtype.equals( "billing_notify" ) ) {
                        // A missing title, theurl or randomid also throws here, so the null check
                        // below never sees a null from these keys.
                        String title =remoteMessage.getString("title");
                        F.log( "billing_notify" + title );
                        String theurl = remoteMessage.getString("theurl");
                        String randomid = remoteMessage.getString("randomid");
                        int useAppSession = LeafUtility.parseIntOrZero( "1" );
                        int hideBackButton = LeafUtility.parseIntOrZero( "0" );
                        int hideQuitButton = LeafUtility.parseIntOrZero( "0" );
                        F.toast( app, "hello" );
                        if( title != null && theurl != null && randomid != null ) {
                            F.getDefaultSharedPreferences( app ).edit()
                                    .putString( "notification_bill", "notify" )
                                    .apply();
                            PushManager.receivedInternalWebUrl( app, title, theurl, useAppSession, hideBackButton, hideQuitButton, randomid );
                        }
                        return true;
                    }
                    return false;
                }
            else {
                    return false;
            }
        } catch( JSONException e ) {
            F.toast( app,  e.toString());
            e.printStackTrace();
        }
        return false;
    }
}
