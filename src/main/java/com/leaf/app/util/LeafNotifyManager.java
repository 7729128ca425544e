/*
 * Posts notifications for store advertisements and keeps the launcher icon badge in step with the
 * app's notification count, using helpers inherited from NotifyManager.
 */
package com.leaf.app.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.leaf.app.beacon.BeaconAdvertisementPopupActivity;
import com.leaf.app.obj.NotificationCountResult;
import com.leaf.app.store.ViewStoreActivity;

import java.io.File;

import me.leolin.shortcutbadger.ShortcutBadger;

@SuppressWarnings("deprecation")
public class LeafNotifyManager extends NotifyManager {

    /**
     * Applies the total from getNotificationCountResult to the icon badge; a total of 0 also
     * clears the badge. Badge calls that throw are only printed.
     */
    public static void updateAppIconBadgeNotificationCount(final Context context) {
        NotificationCountResult countresult = getNotificationCountResult(context, 0);
        //--------set badge count-----------
        try {
            ShortcutBadger.applyCount(context, countresult.totalAppIconBadgeCount);
            if (countresult.totalAppIconBadgeCount == 0) {
                ShortcutBadger.removeCount(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The PendingIntent request code and the notification id are both the hash of "store-ads-"
     * plus storeid. A new ad for the same store therefore replaces the earlier notification, and
     * FLAG_UPDATE_CURRENT refreshes its extras. Example: storeid 7 gives tag "store-ads-7".
     */
    public static void notifyStoreAdvertisement(Context context, String storename, String description, File advertisementPhotoFile, int storeid, int productid, boolean allowOrder, int advertisementid, String advertisement_requestid) {
        String tag = "store-ads-"+storeid;

        Intent intent;

        // Without a photo, a tap opens the store page; setFlags replaces all flags with
        // REORDER_TO_FRONT, which brings an open store page forward. With a photo, the popup
        // activity gets every detail it shows and NEW_TASK.
        if (advertisementPhotoFile == null) {
            intent = new Intent(context, ViewStoreActivity.class);
            intent.putExtra("storeid", storeid);
            intent.putExtra("productid", productid);

            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            intent = new Intent(context, BeaconAdvertisementPopupActivity.class);
            intent.putExtra("advertisement_photo", advertisementPhotoFile.getAbsolutePath());
            intent.putExtra("storeid", storeid);
            intent.putExtra("productid", productid);
            intent.putExtra("storename", storename);
            intent.putExtra("description", description);
            intent.putExtra("advertisement_requestid", advertisement_requestid);
            intent.putExtra("advertisementid", advertisementid);
            intent.putExtra("alloworder", allowOrder);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // The history entry is recorded as published before posting, whichever activity the tap
        // opens.
        BeaconAdvertisementPopupActivity.insertAdvertisementHistory(context, advertisementid, advertisement_requestid, "published");

        int tag_id = tag.hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, tag_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = getDefaultNotificationBuilder(context, description)
                .setContentTitle(storename)
                .setContentIntent(pendingIntent);
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(tag_id, mBuilder.build());
    }
}
