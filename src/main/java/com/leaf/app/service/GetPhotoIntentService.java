/*
 * Downloads and caches photos for a user and/or a group named by intent extras, and records in two
 * static lists which ids have a photo and which have none. For each id it reads the photo md5 and
 * pending flag from the local DB; when a photo is expected and the file is missing or pending it
 * downloads it, clearing the pending flag on success, and when none is expected it deletes any
 * local file. A fresh download sends a NEW_USERTHUMB broadcast carrying the id. Users are keyed in
 * the lists by their id string and groups by "g" plus the id, and list access is synchronized on
 * the class.
 */
package com.leaf.app.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.core.app.JobIntentService;

import com.leaf.app.database.DB;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;

import java.io.File;
import java.util.ArrayList;

public class GetPhotoIntentService extends JobIntentService {

    /**
     * IN keys are read from the start intent; OUT keys carry the id in the NEW_USERTHUMB
     * broadcast.
     */
    public static final String PARAM_IN_USERID = "in_userid";
    public static final String PARAM_OUT_USERID = "out_userid";
    public static final String PARAM_IN_GROUPID = "in_groupid";
    public static final String PARAM_OUT_GROUPID = "out_groupid";
    private Context ctx;
    /**
     * Keys whose photo is expected and whose download did not fail (an existing file counts); null
     * until the first entry.
     */
    public static ArrayList<String> hasPhoto;
    public static ArrayList<String> noPhoto;

    /**
     * Runs checkPhotos directly on the JobIntentService worker thread.
     */
    protected void onHandleWork(Intent intent) {
        ctx = this;
        checkPhotos(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        // Direct starts go through onHandleIntent, which does the work on a separate thread.
        onHandleIntent(intent);
        return START_STICKY;
    }

    protected void onHandleIntent(final Intent intent) {
        ctx = this;

        // A sticky restart can deliver a null intent; there is nothing to check then.
        if (intent == null) {
            F.log("GetPhotoIntentService: onHandleIntent NULL!!!!!!!!! @@@@@@@@@@@@@");
            return;
        }

        Thread photoThread = new Thread(new Runnable() {

            public void run() {
                F.log("GetPhotoIntentService: start thread");
                checkPhotos(intent);
            }

        });

        photoThread.start();
    }

    /**
     * Missing extras default to 0 and only positive ids are checked, so one intent can handle a
     * user, a group or both; an exception in the user check skips the group check.
     */
    private void checkPhotos(Intent intent) {
        try {
            int userid = intent.getIntExtra(PARAM_IN_USERID, 0);
            if (userid > 0) {
                F.log("GetPhotoIntentService: userid=" + userid);
                checkProfilePhoto(userid);
            }

            int groupid = intent.getIntExtra(PARAM_IN_GROUPID, 0);
            if (groupid > 0) {
                F.log("GetPhotoIntentService: groupid=" + groupid);
                checkGroupPhoto(groupid);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        F.log("GetPhotoIntentService completed");
    }

    private void checkProfilePhoto(int userid) {
        File file;

        // The signed-in user's photo lives in the profile photo folder, any other user's in the
        // cache dir as "user-<id>.jpg".
        if (userid == Settings.userid) {
            file = new File(F.PROFILEPHOTO_FOLDER_PATH + "" + userid + ".jpg");
        } else {
            file = new File(ctx.getCacheDir(), "user-" + userid + ".jpg");
        }

        DB db = DB.getInstance(ctx);
        String pending = "", curr_md5 = "";
        int download_failed = 0;

        // only broadcast after a fresh download
        boolean showThumb = false;

        // With no matching row, pending and curr_md5 stay "", which is handled as no photo.
        try {
            db.beginTransaction(false);
            Cursor c = db.rawQuery("SELECT profile_photo_pending, profile_photo_md5 FROM users WHERE userid = " + userid);
            if (c.getCount() > 0) {
                c.moveToFirst();
                pending = c.getString(c.getColumnIndex("profile_photo_pending"));
                curr_md5 = c.getString(c.getColumnIndex("profile_photo_md5"));
            }
            c.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // An md5 of "" or "0" means the user should have no photo.
        if (!curr_md5.equals("") && !curr_md5.equals("0")) {
            if (!file.exists() || pending.equals("1")) {
                // download profile photo
                String request = ctx.getString(R.string.appspecific_cloud_upload_url);
                // URL is base + "profilephotos/" + "thumbnail/" for other users +
                // "<id>_<md5>.jpg"; e.g. user 42 with md5 abc gives
                // ".../profilephotos/thumbnail/42_abc.jpg", so a new md5 gives a new URL.
                request += "profilephotos/";
                if (userid != Settings.userid)
                    request += "thumbnail/";
                request += userid + "_" + curr_md5 + ".jpg";

                boolean ok = LeafHttp.downloadFile(request, file);
                if (ok) {
                    showThumb = true;
                    if (pending.equals("1")) {
                        // The pending = 1 condition makes the update change nothing if the flag
                        // was already cleared.
                        DB.getInstance(ctx).executeWithTransaction("UPDATE users SET profile_photo_pending = 0 WHERE userid = " + userid + " AND profile_photo_pending = 1");
                    }
                } else
                    download_failed = 1;
            }
        } else {
            // should not have photo
            if (file.exists()) {
                file.delete();
            }
        }

        // The lists are static and touched from several threads and from removeCache, so every
        // read and change holds the class lock; a failed download leaves the id out of both lists.
        synchronized (GetPhotoIntentService.class) {
        if (!curr_md5.equals("") && !curr_md5.equals("0")) {
            if (download_failed == 0) {
                if (hasPhoto == null) {
                    hasPhoto = new ArrayList<String>();
                }
                if (!hasPhoto.contains("" + userid)) {
                    hasPhoto.add("" + userid);
                }
            }
        } else {
            if (noPhoto == null) {
                noPhoto = new ArrayList<String>();
            }
            if (!noPhoto.contains("" + userid)) {
                noPhoto.add("" + userid);
            }
        }
        }

        if (showThumb) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.leaf.app.action.NEW_USERTHUMB");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(PARAM_OUT_USERID, userid);
            sendBroadcast(broadcastIntent);
        }

    }

    /**
     * Takes the same key format as the lists: the user id string, or "g" plus the group id.
     */
    public static void removeCache(String user_or_gid_string) {
        synchronized (GetPhotoIntentService.class) {
        if (hasPhoto != null && hasPhoto.contains(user_or_gid_string)) {
            hasPhoto.remove(user_or_gid_string);
        }
        if (noPhoto != null && noPhoto.contains(user_or_gid_string)) {
            noPhoto.remove(user_or_gid_string);
        }
        }
    }

    private void checkGroupPhoto(int groupid) {
        File file;

        // Group photos always go to the profile photo folder as "g<id>.jpg", whoever is signed in.
        file = new File(F.PROFILEPHOTO_FOLDER_PATH + "g" + groupid + ".jpg");

        DB db = DB.getInstance(ctx);
        String pending = "", curr_md5 = "";
        int download_failed = 0;

        // only broadcast after a fresh download
        boolean showThumb = false;

        try {
            db.beginTransaction(false);
            Cursor c = db.rawQuery("SELECT group_photo_pending, group_photo_md5 FROM groups WHERE groupid = " + groupid);
            if (c.getCount() > 0) {
                c.moveToFirst();
                pending = c.getString(c.getColumnIndex("group_photo_pending"));
                curr_md5 = c.getString(c.getColumnIndex("group_photo_md5"));
            }
            c.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        if (!curr_md5.equals("") && !curr_md5.equals("0")) {
            if (!file.exists() || pending.equals("1")) {
                // download group photo
                String request = ctx.getString(R.string.appspecific_cloud_upload_url);
                // Groups have no thumbnail path: e.g. group 7 with md5 abc gives
                // ".../profilephotos/g7_abc.jpg".
                request += "profilephotos/g" + groupid + "_" + curr_md5 + ".jpg";

                boolean ok = LeafHttp.downloadFile(request, file);
                if (ok) {
                    showThumb = true;
                    if (pending.equals("1")) {
                        DB.getInstance(ctx).executeWithTransaction("UPDATE groups SET group_photo_pending = 0 WHERE groupid = " + groupid + " AND group_photo_pending = 1");
                    }
                } else
                    download_failed = 1;
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
        }

        synchronized (GetPhotoIntentService.class) {
        // Same test as for users: an empty or "0" md5 means no group photo.
        if (curr_md5.length() != 0 && !curr_md5.equals("0")) {
            if (download_failed == 0) {
                if (hasPhoto == null) {
                    hasPhoto = new ArrayList<String>();
                }
                if (!hasPhoto.contains("g" + groupid)) {
                    hasPhoto.add("g" + groupid);
                }
            }
        } else {
            if (noPhoto == null) {
                noPhoto = new ArrayList<String>();
            }
            if (!noPhoto.contains("g" + groupid)) {
                noPhoto.add("g" + groupid);
            }
        }
        }

        if (showThumb) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.leaf.app.action.NEW_USERTHUMB");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Same action as the user broadcast; receivers can tell groups apart by the
            // PARAM_OUT_GROUPID extra.
            broadcastIntent.putExtra(PARAM_OUT_GROUPID, groupid);
            sendBroadcast(broadcastIntent);
        }

    }
}
