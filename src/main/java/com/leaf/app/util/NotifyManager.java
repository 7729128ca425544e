package com.leaf.app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.leaf.app.CalendarListActivity;
import com.leaf.app.WebBrowserActivity;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.chat.ChatActivity;
import com.leaf.app.chat.ChatListActivity;
import com.leaf.app.database.DB;
import com.leaf.app.emergency.EmergencyEventActivity;
import com.leaf.app.emergency.EventListActivity;
import com.leaf.app.iwantto.InOutRecordActivity;
import com.leaf.app.iwantto.MyAccessCardActivity;
import com.leaf.app.iwantto.SmartLockActivity;
import com.leaf.app.iwantto.appointment.AppointmentRequestActivity;
import com.leaf.app.iwantto.appointment.GuestListActivity;
import com.leaf.app.iwantto.appointment.GuestListInvitedActivity;
import com.leaf.app.iwantto.facility.ViewFacilityBookingActivity;
import com.leaf.app.iwantto.house.ApplicationFormActivity;
import com.leaf.app.iwantto.house.HouseAppointmentsActivity;
import com.leaf.app.iwantto.house.RequestForHomeServiceActivity;
import com.leaf.app.iwantto.seasonpass.RequestSeasonPassActivity;
import com.leaf.app.iwantto.seasonpass.ViewSeasonPassActivity;
import com.leaf.app.main.LeafApplication;
import com.leaf.app.news.NewsActivity;
import com.leaf.app.news.NewsChatActivity;
import com.leaf.app.obj.CloudAndroidIntent;
import com.leaf.app.obj.DbAnnouncement;
import com.leaf.app.obj.DbChat;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.NotificationCountResult;
import com.leaf.app.search.AddFriendActivity;
import com.leaf.app.service.PanicRingService;
import com.leaf.app.settings.JoinGroupRequestActivity;
import com.leaf.app.store.StoresActivity;
import com.leaf.app.wallet.LeafPointsActivity;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyManager {
    private static int pendingAppointments, pendingReviews, numFriends, numFriendRequests;




    // ////////////////////////////////////////////////////////////////////
    // ENCAPSULATED METHODS
    // ////////////////////////////////////////////////////////////////////
    public static void cancel(Context ctx, String uniqueIdentifier) {
        cancel(ctx, uniqueIdentifier.hashCode());
    }

    public static void cancel(Context ctx, int hashCode) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(hashCode);
    }

    public static void preRefreshSettings() {
        pendingAppointments = Settings.pending_appointment_count;
        pendingReviews = Settings.pending_review_count;

        numFriends = LeafUtility.splitStringToArrayList(Settings.friends).size();
        numFriendRequests = LeafUtility.splitStringToArrayList(Settings.friendrequests).size();
    }

    public static void postRefreshSettings(Context ctx) {
        int diff;

        if (Settings.pending_appointment_count > pendingAppointments) {
            notifyPendingAppointments(ctx);
        }

        if (Settings.pending_review_count > pendingReviews) {
            notifyPendingReviews(ctx);
        }

        diff = LeafUtility.splitStringToArrayList(Settings.friends).size() - numFriends;
        if (diff > 0) {
            notifyNewFriends(ctx, diff);
        }

        diff = LeafUtility.splitStringToArrayList(Settings.friendrequests).size() - numFriendRequests;
        if (diff > 0) {
            notifyNewFriendRequests(ctx, diff);
        }
    }

    public static void notifyActivity(Context ctx, String notifykey) {
        notifyActivity(ctx, notifykey, null);
    }

    public static void notifyActivity(Context ctx, String notifykey, JSONObject obj) {
        if (LeafAppSDKManager.getIsSdkMode() == false) {
            LeafApplication appCtx = (LeafApplication) ctx.getApplicationContext();
            if (appCtx != null) {
                LeafActivity act = appCtx.peepLastActivity();
                if (act != null) {
                    act.onNotified(notifykey, obj);
                }
            }
        }
    }


    // ////////////////////////////////////////////////////////////////////
    // NOTIFICATION EXCLUSIVE METHODS
    // ////////////////////////////////////////////////////////////////////
    public final static String PREFKEY_NOTF_CHANNEL_ID = "notification_channel_id";


    public static void initDefaultNotificationChannel(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        try {
            final SharedPreferences pref = F.getDefaultSharedPreferences(ctx);
            String channelId = pref.getString(PREFKEY_NOTF_CHANNEL_ID, "default");
            F.log("initDefaultNotificationChannel() channelId=" + channelId);

            AudioAttributes att = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            // Default Channel
            NotificationChannel mChannel = new NotificationChannel(channelId, ctx.getString(R.string.other), NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(F.getSqlDateTimeString());

            // sound
            if (pref.getBoolean("notification_play_sound", true)) {
                final int ringtonePosition = pref.getInt("notification_ringtone", -1);
                if (ringtonePosition >= 0) {
                    Uri soundUri = null;
                    RingtoneManager rm = new RingtoneManager(ctx);
                    rm.setType(RingtoneManager.TYPE_NOTIFICATION);

                    Cursor cursor = rm.getCursor();
                    if (cursor.getCount() > ringtonePosition) {
                        soundUri = rm.getRingtoneUri(ringtonePosition);
                        if (soundUri != null) {
                            mChannel.setSound(soundUri, att);
                        }
                    }
                }
            } else {
                mChannel.setSound(null, att);
            }

            // vibration
            String patternName = pref.getString("notification_vibrate_pattern", "short");
            if (patternName.equals("off")) {
                mChannel.setVibrationPattern(new long[]{0});
            } else if (patternName.equals("long")) {
                mChannel.setVibrationPattern(new long[]{0, 500});
            } else if (patternName.equals("short")) {
                mChannel.setVibrationPattern(new long[]{0, 200});
            }

            notificationManager.createNotificationChannel(mChannel);




            // Silent Channel
            mChannel = new NotificationChannel("silent", "Silent Type", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(F.getSqlDateTimeString());

            mChannel.setVibrationPattern(null);
            mChannel.setSound(null, att);
            notificationManager.createNotificationChannel(mChannel);




            // Incoming Call Channel
            channelId = "sipcall";

            mChannel = new NotificationChannel(channelId, ctx.getString(R.string.incoming_call), NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(F.getSqlDateTimeString());

            // vibration
            if (pref.getBoolean("incomingcall_vibrate", true) == false) {
                mChannel.setVibrationPattern(new long[]{0});
            } else {
                if (patternName.equals("long")) {
                    mChannel.setVibrationPattern(new long[]{0, 500});
                } else if (patternName.equals("short")) {
                    mChannel.setVibrationPattern(new long[]{0, 200});
                }
            }

            // sound
            mChannel.setSound(Uri.parse("android.resource://" + ctx.getApplicationContext().getPackageName() + "/raw/call_ringing_long"), att);

            notificationManager.createNotificationChannel(mChannel);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void startPanicRingForegroundService(Context ctx, String initiator_name, int initiator_userid, String initpanic_type, int eventid, String iso_datetime) {
        if (F.isServiceRunning(PanicRingService.class, ctx) == false) {
            Intent intent = new Intent(ctx, PanicRingService.class);
            intent.putExtra("key", 0);
            intent.putExtra("name", initiator_name);
            intent.putExtra("userid", initiator_userid);
            intent.putExtra("msg", initpanic_type);
            intent.putExtra("eventid", eventid);
            intent.putExtra("time", iso_datetime);
            ContextCompat.startForegroundService(ctx, intent);
        }
    }

    public static Notification getPanicNotification(Context ctx, String initiator_name, int initiator_userid, String initpanic_type, int eventid, String iso_datetime) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return null;
        }

        if (Settings.enable_emergency_receive == 0) {
            return null;
        }

        String notfReadableText = ctx.getString(R.string.x_is_panic, initiator_name) + " " + ctx.getString(R.string.press_to_acknowledge);

        int id = ("panic" + eventid).hashCode();

        Intent i = new Intent(ctx, EmergencyEventActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("eventid", eventid);


        PendingIntent pI = PendingIntent.getActivity(ctx, id, i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);


        final SharedPreferences pref = F.getDefaultSharedPreferences(ctx);
        String channelId = pref.getString(PREFKEY_NOTF_CHANNEL_ID, "default");
        initDefaultNotificationChannel(ctx);

        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, channelId)
                .setContentTitle(ctx.getString(R.string.emergency))
                .setContentText(notfReadableText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notfReadableText))
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.panic_notficon_big))
                .setTicker(notfReadableText)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pI);

        if (Build.VERSION.SDK_INT > 10) {
            b.setSmallIcon(R.drawable.panic_notficon);
        } else {
            b.setSmallIcon(R.drawable.panic_notficon);
        }

        notifyActivity(ctx, NotifyActivityKey.DoneRefreshEmergencyEvent);

        return b.build();
    }


    public static void ongoingEventNotification(Context ctx, int latesteventid) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        Intent i;
        if (latesteventid == 0) {
            i = new Intent(ctx, EventListActivity.class);
        } else {
            i = new Intent(ctx, EmergencyEventActivity.class);
            i.putExtra("eventid", latesteventid);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        int id = -279535617;
        PendingIntent pI = PendingIntent.getActivity(ctx, id, i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        String notfReadableText = ctx.getString(R.string.repeatedly_send_location);


        final SharedPreferences pref = F.getDefaultSharedPreferences(ctx);
        String channelId = pref.getString(PREFKEY_NOTF_CHANNEL_ID, "default");

        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, channelId)
                .setContentTitle(ctx.getString(R.string.ongoing_emergency_event))
                .setContentText(notfReadableText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notfReadableText))
                .setAutoCancel(false)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.panic_notficon_big))
                .setTicker(notfReadableText)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setVibrate(null)
                .setSound(null)
                .setContentIntent(pI);


        if (Build.VERSION.SDK_INT > 10) {
            b.setSmallIcon(R.drawable.panic_notficon);
        } else {
            b.setSmallIcon(R.drawable.panic_notficon);
        }

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, b.build());
    }


    public static NotificationCompat.Builder getDefaultNotificationBuilder(Context ctx, String notfReadableText) {
        return getDefaultNotificationBuilder(ctx, notfReadableText, false, null);
    }


    public static NotificationCompat.Builder getDefaultNotificationBuilder(Context ctx, String notfReadableText, boolean forceSilentNoTicker, String forceChannelType) {
        final SharedPreferences pref = F.getDefaultSharedPreferences(ctx);
        String channelId = pref.getString(PREFKEY_NOTF_CHANNEL_ID, "default");

        if (forceSilentNoTicker == true) {
            channelId = "silent";
        } else if (forceChannelType != null) {
            channelId = forceChannelType;
        }

        NotificationCompat.Builder b;
        SharedPreferences pref_;

        initDefaultNotificationChannel(ctx);


        b = new NotificationCompat.Builder(ctx, channelId)
                .setContentTitle(ctx.getText(R.string.app_name))
                .setContentText(notfReadableText)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher))
                .setTicker(notfReadableText)
                .setWhen(System.currentTimeMillis())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notfReadableText));

        pref_ = pref;



        if (forceSilentNoTicker) {
            b.setVibrate(null);
            b.setSound(null);
        } else {
            // system defaults used for whatever could not be set explicitly
            int systemDefaults = 0;
            Uri soundUri = null;

            if (forceChannelType == null) {
                if (pref_.getBoolean("notification_play_sound", true)) {
                    int ringtonePosition = -1;
                    ringtonePosition = pref.getInt("notification_ringtone", -1);

                    if (ringtonePosition >= 0) {
                        RingtoneManager rm = new RingtoneManager(ctx);
                        rm.setType(RingtoneManager.TYPE_NOTIFICATION);

                        Cursor cursor = rm.getCursor();
                        if (cursor.getCount() > ringtonePosition) {
                            soundUri = rm.getRingtoneUri(ringtonePosition);

                            if (soundUri == null) {
                                systemDefaults = Notification.DEFAULT_SOUND;
                            } else {
                                b.setSound(soundUri);
                            }
                        } else {
                            systemDefaults = Notification.DEFAULT_SOUND;
                        }
                    } else {
                        systemDefaults = Notification.DEFAULT_SOUND;
                    }
                } else {
                    b.setSound(null);
                }
            }


            String patternName = pref_.getString("notification_vibrate_pattern", "short");
            if (patternName.equals("off")) {
                b.setVibrate(new long[]{0});
            } else if (patternName.equals("long")) {
                b.setVibrate(new long[]{0, 500});
            } else if (patternName.equals("short")) {
                b.setVibrate(new long[]{0, 200});

            } else {
                systemDefaults |= Notification.DEFAULT_VIBRATE;
            }

            if (systemDefaults != 0) {
                b.setDefaults(systemDefaults);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            b.setSmallIcon(R.drawable.notficon_v21);
            b.setColor(ctx.getResources().getColor(R.color.appPrimaryColor2));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            b.setSmallIcon(R.drawable.notficon_v11);
        } else {
            b.setSmallIcon(R.drawable.notficon);
        }


        return b;
    }


    public static void notifyLeafPointsReward(Context ctx, String notfReadableText, int reward_leafpoints) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        Intent intent = new Intent(ctx, LeafPointsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        int id = -1400522704;
        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentTitle(String.format(ctx.getString(R.string.rewarded_x_leafpoints), "" + reward_leafpoints))
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, b.build());
    }


    public static void notifyJoinedNewGroup(Context ctx, String groupname) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        String notfReadableText = String.format(ctx.getString(R.string.you_have_been_added_to_x), groupname);

        Intent intent = new Intent(ctx, ChatListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("showallgroup", true);

        int id = 1384665311;
        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, b.build());
    }


    public static void notifyPendingAppointments(Context ctx) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        String notfReadableText = String.format(ctx.getString(R.string.you_have_x_pending_appointment), Settings.pending_appointment_count + "");

        Intent intent = new Intent(ctx, AppointmentRequestActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        int id = -1474995297;
        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, b.build());

        updateAppIconBadgeNotificationCount(ctx);
    }
    public static void notifyAppointmentChanges(Context ctx, int statuscode, int appointmentid, String changerName) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        String notfReadableText = "";
        int id = ("appointment" + appointmentid).hashCode();

        if (statuscode == 1) {
            notfReadableText = String.format(ctx.getString(R.string.x_accepted_appointment), changerName + "");
        } else if (statuscode == 2) {
            notfReadableText = String.format(ctx.getString(R.string.x_updated_appt_time), changerName + "");
        } else if (statuscode == -1) {
            notfReadableText = String.format(ctx.getString(R.string.x_canceled_appointment), changerName + "");
        }

        Intent intent = new Intent(ctx, AppointmentRequestActivity.class);
        intent.putExtra("appointmentid", appointmentid);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, b.build());
    }

    public static void notifyGuestListReach(Context ctx, int glid, String guestname, String visiting_groupname, String personType) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        int id = ("guestlist" + glid + guestname).hashCode();
        String notfReadableText = String.format(ctx.getString(R.string.guest_x_reached), guestname);

        Intent intent = new Intent(ctx, GuestListActivity.class);
        intent.putExtra("glid", glid);
        intent.putExtra("guestreach", true);
        intent.putExtra("mode", (personType == null ? "guest" : personType));
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentTitle(visiting_groupname + " - " + ctx.getText(R.string.app_name))
                .setContentIntent(pI);
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, b.build());
    }
    public static void notifyGuestListInvite(Context ctx, int glid, String org_name, String changes) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        int id = ("guestlist_invite" + glid).hashCode();
        String notfReadableText;
        if (changes.length() == 0) {
            notfReadableText = org_name.length() > 0 ? ctx.getString(R.string.you_are_invited_to_x, org_name) : ctx.getString(R.string.you_are_invited_to_an_event);
        } else {
            notfReadableText = org_name.length() > 0 ? ctx.getString(R.string.event_invitation_updated_x, org_name) : ctx.getString(R.string.event_invitation_updated);
        }

        Intent intent = new Intent(ctx, GuestListInvitedActivity.class);
        intent.putExtra("glid", glid);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }
    public static void notifyGuestListCancel(Context ctx, int glid, String name_only, String datetime, String venue_display) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        int id = ("guestlist_invite" + glid).hashCode();
        String notfReadableText = name_only.length() > 0 ? ctx.getString(R.string.event_invitation_canceled_x, name_only) : ctx.getString(R.string.event_invitation_canceled_x, venue_display);

        Intent intent = new Intent(ctx, GuestListInvitedActivity.class);
        intent.putExtra("glid", glid);
        intent.putExtra("cancel", true);
        intent.putExtra("eventname", name_only);
        intent.putExtra("datetime", datetime);
        intent.putExtra("venue", venue_display);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // The invitation's notification has the same id and intent: its extras are replaced.
        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }
    public static void notifyNewAccessCard(Context ctx, int groupid, String groupname) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        int id = ("new_access_card" + groupid).hashCode();
        String notfReadableText = ctx.getString(R.string.you_have_new_access_card) + " - " + groupname;

        Intent intent = new Intent(ctx, MyAccessCardActivity.class);
        intent.putExtra("groupid", groupid);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }
    public static void notifyNoeticAppointmentUpdate(Context ctx, int id_house, String unitid, String appointment_type, String change_type, String change_value, String type_key, String date_time) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        int id = ("noetic_appt_update" + id_house).hashCode();
        String notfReadableText = "";
        String appointment_type_str = appointment_type;


        if (date_time != null && date_time.length() > 0) {
            appointment_type_str = ctx.getString(R.string.x_on_y, appointment_type, date_time);
        }


        if (change_type.equals("status")) {
            if (change_value.equals("confirmed")) {
                notfReadableText = ctx.getString(R.string.your_x_is_y, appointment_type_str, ctx.getString(R.string.confirmed));
            } else if (change_value.equals("pending")) {
                return;
            } else if (change_value.equals("completed")) {
                notfReadableText = ctx.getString(R.string.your_x_is_y, appointment_type_str, ctx.getString(R.string.completed));
            } else {
                notfReadableText = ctx.getString(R.string.your_x_status_updated, appointment_type_str);
            }
        } else if (change_type.equals("datetime")) {
            notfReadableText = ctx.getString(R.string.your_x_time_changed_to_y, appointment_type, change_value);
        } else if (change_type.equals("canceled")) {
            notfReadableText = ctx.getString(R.string.your_x_is_y, appointment_type_str, ctx.getString(R.string.canceled));
        } else {
            return;
        }

        Intent intent = new Intent(ctx, HouseAppointmentsActivity.class);
        intent.putExtra("id_house", id_house);
        intent.putExtra("type", type_key);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }
    public static void notifyHomeServiceRequestUpdate(Context ctx, int id_home_service_request, int id_group, String groupid, String service_name_str, String status_str, String publicresponse) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        int id = ("home_service_request_update" + id_home_service_request).hashCode();

        int status_rsid = F.getStringResourceIdByString(ctx, status_str);
        String notfReadableText = "";
        if (status_rsid > 0) {
            notfReadableText = "[" + ctx.getString(status_rsid) + "] " + service_name_str;
        } else {
            notfReadableText = "[" + status_str + "] " + service_name_str;
        }


        if (publicresponse != null && publicresponse.length() > 0) {
            notfReadableText += " - " + publicresponse;
        }

        Intent intent = new Intent(ctx, RequestForHomeServiceActivity.class);
        intent.putExtra("id_home_service_request", id_home_service_request);
        intent.putExtra("go_to_my_request", 1);
        intent.putExtra("groupid", id_group);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }


    public static void notifyDigitalFormSubmissionUpdate(Context ctx, int id_digital_form, String new_form_name, String url, String status) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        int id = ("digital_form_update" + id_digital_form).hashCode();

        final String status_approved = "approved";
        final String status_rejected = "rejected";
        String notfReadableText = (status.equals(status_approved) ? "[" + ctx.getString(R.string.approved) + "] " : (status.equals(status_rejected) ? "[" + ctx.getString(R.string.rejected) + "] " : "")) + new_form_name;
        Intent intent = new Intent(ctx, ApplicationFormActivity.class);
        intent.putExtra("id_digital_form", id_digital_form);
        intent.putExtra("theurl", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }

    public static void notifyPendingReviews(Context ctx) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        if (Settings.enable_stores == 0) {
            return;
        }

        String notfReadableText = String.format(ctx.getString(R.string.you_have_x_trans_pending_review), Settings.pending_review_count + "");

        Intent intent = new Intent(ctx, StoresActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("pendingreview", true);

        int id = -934348968;
        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, b.build());

        updateAppIconBadgeNotificationCount(ctx);
    }

    public static void shareEventNotification(Context ctx, String who, int eventid) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        String notfReadableText = ctx.getString(R.string.x_shared_event, who);

        DB db = DB.getInstance(ctx);
        String hasevent = db.queryDBFor1Item("SELECT eventid FROM emergency_histories WHERE eventid = " + eventid);
        F.log("hasevent=" + hasevent);

        Intent intent;
        if (hasevent.length() > 0) {
            intent = new Intent(ctx, EmergencyEventActivity.class);
            intent.putExtra("eventid", eventid);
        } else {
            intent = new Intent(ctx, WelcomeActivity.class);
            intent.putExtra("type", "share_event");
            intent.putExtra("eventid", eventid);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);


        int id = 394166842;
        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentTitle(ctx.getString(R.string.emergency_event))
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.panic_notficon_big))

                .setContentIntent(pI);

        if (Build.VERSION.SDK_INT > 10) {
            b.setSmallIcon(R.drawable.panic_notficon);
        } else {
            b.setSmallIcon(R.drawable.panic_notficon);
        }

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, b.build());
    }



    public static void helloNotification(Context ctx, String notfmsg) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        int notfid = ("notifytest" + Math.random()).hashCode();
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

        Intent intent = new Intent();
        PendingIntent pI = PendingIntent.getActivity(ctx, notfid, intent, flag);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfmsg)
                .setContentTitle("XMPP Push Received")
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notfid, b.build());
    }


    public static void xmppDisconnectNotification(Context ctx) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        int notfid = -755357964;
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

        Intent intent = new Intent();
        PendingIntent pI = PendingIntent.getActivity(ctx, notfid, intent, flag);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, "XMPP Connection Disconnected", true, null)
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notfid);
        notificationManager.notify(notfid, b.build());
    }

    public static void notifyUnreadChats(Context ctx) {
        notifyUnreadChats(ctx, true);
    }

    public static void notifyUnreadChats(Context ctx, boolean shouldRefreshStatusBarNotf) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        DB db = DB.getInstance(ctx);
        int activeChatUserid = 0;

        if (ChatActivity.instance != null && ChatActivity.instance.windowActive == true) {
            activeChatUserid = ChatActivity.instance.userid;
        }

        // true when every new unread chat belongs to the conversation currently on screen
        boolean onlyActiveChatHasNewChats = false;

        int stored_last_chatid = Settings.notf_last_chatid;
        if (shouldRefreshStatusBarNotf) {
            boolean hasNotf = false;

            try {
                db.beginTransaction(false);
                String sql = "SELECT single_withuserid, chatid FROM chats WHERE isincoming = 1 AND read = 0 AND type <> 'call' AND chatid > " + stored_last_chatid + " ORDER BY chatid DESC";
                final Cursor c = db.rawQuery(sql);
                int latest_unreadchats_nonactiveactivity_count = 0;

                if (c.getCount() > 0) {
                    hasNotf = true;
                    latest_unreadchats_nonactiveactivity_count = c.getCount();
                    c.moveToFirst();
                    while (c.isAfterLast() == false) {
                        int theuserid = c.getInt(c.getColumnIndex("single_withuserid"));
                        if (activeChatUserid == theuserid) {
                            latest_unreadchats_nonactiveactivity_count--;
                        }
                        c.moveToNext();
                    }


                    if (latest_unreadchats_nonactiveactivity_count <= 0) {
                        onlyActiveChatHasNewChats = true;
                    }
                }
                c.close();

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            if (hasNotf == false) {
                F.log("no new chat since last notf");
                return;
            }
        }



        int total_unreadchat_count = 0;
        String notf_message = "";
        int latest_chatid_non_active_activity = 0;

        try {
            db.beginTransaction(false);

            Cursor c = db.rawQuery("SELECT COUNT(*) FROM chats WHERE isincoming = 1 AND type <> 'call' AND read = 0");
            total_unreadchat_count = 0;
            if (c.getCount() > 0) {
                c.moveToFirst();
                total_unreadchat_count = c.getInt(0);
            }
            c.close();

            String sql = "SELECT * FROM chats WHERE isincoming = 1 AND type <> 'call' AND read = 0 ORDER BY date DESC LIMIT 1";
            c = db.rawQuery(sql);

            // if user has unread chat
            if (c.getCount() > 0) {
                c.moveToFirst();
                final DbChat chat = new DbChat(ctx, c);

                // parse chat msg body
                String bodyText = "";
                if (chat.type.equals("text")) {
                    bodyText = chat.message;
                } else if (chat.type.equals("image")) {
                    bodyText = ctx.getString(R.string.photo);
                } else if (chat.type.equals("audio")) {
                    bodyText = ctx.getString(R.string.audio);
                } else if (chat.type.equals("missedcall")) {
                    if (chat.getCallButtonPressed().length() <= 0) {
                        bodyText = ctx.getString(R.string.missed_call);
                    }
                } else if (chat.type.equals("sticker")) {
                    bodyText = ctx.getString(R.string.sticker);
                }


                // parse chat sender
                int theUserId = chat.single_withuserid;
                if (theUserId == 0) {
                    theUserId = chat.group_fromuserid;
                }


                c.close();

                String theUserName = "";
                c = db.rawQuery("SELECT CASE WHEN contact_name <> '' THEN contact_name ELSE name END as name FROM users WHERE userid = " + theUserId);
                c.moveToFirst();

                if (c.getCount() > 0) {
                    theUserName = c.getString(0);
                }

                c.close();


                // nothing readable to show
                if (bodyText.length() == 0) {
                    return;
                }

                // start to notify user
                if (onlyActiveChatHasNewChats) {
                    // the chat is already on screen, just play a short sound
                    LeafUtility.playSoundEffect(ctx, R.raw.pop);
                    LeafUtility.vibrate(ctx, 20);
                } else {
                    int numuserhavingunreadchats = 0;
                    String sql2 = "SELECT chatid FROM chats WHERE isincoming = 1 AND type <> 'call' AND NOT read = 1 AND single_withuserid IS NOT NULL GROUP BY single_withuserid ORDER BY chatid DESC";
                    c = db.rawQuery(sql2);
                    numuserhavingunreadchats += c.getCount();
                    c.close();



                    Intent notificationIntent = null;

                    if (numuserhavingunreadchats == 1) {
                        notificationIntent = new Intent(ctx, ChatActivity.class);
                        notificationIntent.putExtra("userid", theUserId);
                    } else {
                        notificationIntent = new Intent(ctx, ChatListActivity.class);
                    }
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    notf_message = theUserName + ": " + bodyText;

                    int id = 914076576;

                    PendingIntent contentIntent = PendingIntent.getActivity(ctx,
                            id, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);


                    NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notf_message, shouldRefreshStatusBarNotf == true ? false : true, null)
                            .setContentIntent(contentIntent)
                            .setNumber(total_unreadchat_count);

                    if (shouldRefreshStatusBarNotf) {
                        b.setTicker(notf_message);
                    } else {
                        b.setTicker(null);
                    }



                    NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(id, b.build());
                }



                if (shouldRefreshStatusBarNotf) {
                    c = db.rawQuery("SELECT chatid FROM chats WHERE isincoming = 1 AND read = 0 ORDER BY chatid DESC LIMIT 1");
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        latest_chatid_non_active_activity = c.getInt(0);
                    }
                    c.close();
                }
            } else {
                c.close();
                return;
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }


        if (shouldRefreshStatusBarNotf && latest_chatid_non_active_activity != 0) {
            Settings.notf_last_chatid = latest_chatid_non_active_activity;
            DB.saveMySettings(ctx, "notf_last_chatid", "" + latest_chatid_non_active_activity);
        }

        updateAppIconBadgeNotificationCount(ctx);
    }


    public static void notifyUnreadAnnouncements(Context ctx) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        DB db = DB.getInstance(ctx);
        int latest_announcementid = 0;

        try {
            db.beginTransaction(false);
            Cursor c = db.rawQuery("SELECT a.*, g.groupname, g.news_list_display_format, g.notice_list_display_format, g.feedback_list_display_format, g.feedback_list_display_formats FROM announcements a, groups g WHERE a.togroupid = g.groupid AND a.read = 0 AND a.deleted = 0 AND a.announcementid > " + Settings.notf_last_announcementid + " AND a.notification_enabled = 1 ORDER BY a.announcementid DESC");
            if (c.getCount() > 0) {
                c.moveToFirst();
                final DbAnnouncement announcement = new DbAnnouncement(ctx, c);

                int notfId = -1593276697;

                if (announcement.is_feedback_module == 1) {
                    notfId = 1000600869;
                } else if (announcement.newstype.equals("notice")) {
                    notfId = 172722296;
                }



                Intent intent = new Intent(ctx, NewsActivity.class);
                intent.putExtra("announcementid", announcement.announcementid);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                PendingIntent pI = PendingIntent.getActivity(ctx, notfId, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);



                // display format for other modules
                String display_format = "";
                if (announcement.newstype.equals("news")) {
                    display_format = c.getString(c.getColumnIndex("news_list_display_format"));

                } else if (announcement.newstype.equals("notice")) {
                    display_format = c.getString(c.getColumnIndex("notice_list_display_format"));

                } else if (announcement.newstype.equals("feedback") || announcement.is_feedback_module == 1) {
                    String formatsStr = c.getString(c.getColumnIndex("feedback_list_display_formats"));
                    try {

                        JSONObject formatsObj = new JSONObject(formatsStr);

                        display_format = formatsObj.optString(announcement.newstype);
                        if (display_format.length() <= 0) {
                            display_format = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        F.log("formatsStr=" + formatsStr);
                    }
                    if (display_format.length() == 0) {
                        display_format = c.getString(c.getColumnIndex("feedback_list_display_format"));
                    }
                }

                String notf_text = "";
                String notf_title = "";
                if (display_format.length() > 0) {
                    try {
                        JSONArray jArray = new JSONArray(display_format);
                        if (jArray.length() == 0) {
                            jArray = null;
                        }

                        String text_1st_line = null, text_2nd_line = null, text_3rd_line = null;
                        String[] lines = announcement.getCustomDisplayLines(ctx, jArray);
                        text_1st_line = lines[1];
                        text_2nd_line = lines[2];
                        text_3rd_line = lines[3];


                        if (text_1st_line != null) {
                            notf_title = text_1st_line;
                        }

                        if (text_2nd_line != null) {
                            notf_text += text_2nd_line + " ";
                        }

                        if (text_3rd_line != null) {
                            notf_text += text_3rd_line;
                        }
                        notf_text = notf_text.trim();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }


                if (notf_text.length() == 0) {
                    notf_text = announcement.getNewstype_translated(ctx) + ": " + announcement.title;
                }

                if (notf_title.length() == 0) {
                    notf_title = DB.getGroupName(ctx, announcement.togroupid, false);
                }


                NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notf_text)
                        .setContentTitle(notf_title)
                        .setContentIntent(pI);

                NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notfId);
                notificationManager.notify(notfId, b.build());

            }
            c.close();


            c = db.rawQuery("SELECT announcementid FROM announcements WHERE read = 0 AND notification_enabled = 1 ORDER BY announcementid DESC LIMIT 1");
            if (c.getCount() > 0) {
                c.moveToFirst();
                latest_announcementid = c.getInt(0);
            }
            c.close();


            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }


        if (latest_announcementid != 0) {
            Settings.notf_last_announcementid = latest_announcementid;
            DB.saveMySettings(ctx, "notf_last_announcementid", "" + latest_announcementid);
        }

        updateAppIconBadgeNotificationCount(ctx);
    }

    public static void notifyUnreadCalendarEvents(Context ctx) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        DB db = DB.getInstance(ctx);
        int activeactivity = 0, calendareventid = 0, latest_calendareventid = 0;


        if (CalendarListActivity.instance != null && CalendarListActivity.instance.windowActive == true) {
            activeactivity = 1;
        }

        try {
            db.beginTransaction();
            Cursor c = db.rawQuery("SELECT c.*, g.groupname FROM calendar_event c, groups g WHERE c.togroupid = g.groupid AND c.read = 0 AND c.notification_enabled = 1 AND c.start_date >= date('now') AND c.calendareventid > " + Settings.notf_last_calendareventid + " ORDER BY c.calendareventid DESC");
            if (c.getCount() > 0) {
                c.moveToFirst();


                String title = c.getString(c.getColumnIndex("title"));
                String orggroupname = c.getString(c.getColumnIndex("groupname"));
                String notfmsg = ctx.getString(R.string.calendar) + ": " + title + " - " + orggroupname;

                calendareventid = c.getInt(c.getColumnIndex("calendareventid"));

                int id = -743454596;


                if (activeactivity == 0) {
                    Intent intent;

                    if (c.getCount() == 1) {
                        intent = new Intent(ctx, NewsActivity.class);
                        intent.putExtra("calendareventid", calendareventid);
                    } else {
                        intent = new Intent(ctx, CalendarListActivity.class);
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    PendingIntent pendingIntent = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfmsg)
                            .setContentIntent(pendingIntent);

                    NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(id);
                    notificationManager.notify(id, b.build());
                }
            }
            c.close();


            c = db.rawQuery("SELECT calendareventid FROM calendar_event WHERE NOT read = 1 ORDER BY calendareventid DESC LIMIT 1");
            if (c.getCount() > 0) {
                c.moveToFirst();
                latest_calendareventid = c.getInt(0);
            }
            c.close();


            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();


        }

        if (latest_calendareventid != 0) {
            F.log("new lastceid = " + latest_calendareventid);
            Settings.notf_last_calendareventid = latest_calendareventid;
            DB.saveMySettings(ctx, "notf_last_calendareventid", "" + Settings.notf_last_calendareventid);
        }
    }

    public static void notifyUnreadAnnouncementChats(Context ctx) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        DB db = DB.getInstance(ctx);
        int last_announcementchatid = 0, isActiveAnnouncementId = 0, previewAnnouncementId = 0, total_unread_announcement_count = 0, previewSpeakerId = 0;
        String notf_contact = "", preview_msg = "";
        // true when every new unread chat belongs to the announcement currently on screen
        boolean onlyActiveAnnouncementHasNewChats = false;


        if (NewsChatActivity.instance != null && NewsChatActivity.instance.windowActive == true) {
            isActiveAnnouncementId = NewsChatActivity.instance.announcementId;
        }


        try {
            db.beginTransaction(false);
            String sql = "SELECT c.announcementid FROM announcement_chats c, announcements a WHERE c.announcementid = a.announcementid AND c.read = 0 AND a.deleted = 0 AND c.announcement_chatid > '" + Settings.notf_last_announcementchatid + "'";
            Cursor c = db.rawQuery(sql);
            total_unread_announcement_count = c.getCount();
            int latest_unread_announcementchat_count_nonactiveactivity = 0;

            latest_unread_announcementchat_count_nonactiveactivity = c.getCount();
            int tmp_announcementid = 0;
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                tmp_announcementid = c.getInt(c.getColumnIndex("announcementid"));
                if (isActiveAnnouncementId == tmp_announcementid) {
                    latest_unread_announcementchat_count_nonactiveactivity--;
                }
                c.moveToNext();
            }

            onlyActiveAnnouncementHasNewChats = latest_unread_announcementchat_count_nonactiveactivity <= 0;
            c.close();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }


        if (total_unread_announcement_count <= 0) {
            return;
        }


        try {
            db.beginTransaction(false);

            String sql = "SELECT COUNT(DISTINCT a.announcementid) as cnt FROM announcement_chats c, announcements a WHERE c.announcementid = a.announcementid AND c.read = 0 AND a.deleted = 0";
            Cursor c = db.rawQuery(sql);
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            c.close();


            // get top unread announcement
            previewAnnouncementId = 0;
            previewSpeakerId = 0;
            sql = "SELECT c.*, a.title FROM announcement_chats c, announcements a WHERE c.announcementid = a.announcementid AND c.read = 0 AND a.deleted = 0 ORDER BY c.date DESC LIMIT 1";
            c = db.rawQuery(sql);
            if (c.getCount() > 0) {
                c.moveToFirst();

                previewAnnouncementId = c.getInt(c.getColumnIndex("announcementid"));
                notf_contact = c.getString(c.getColumnIndex("title"));
                previewSpeakerId = c.getInt(c.getColumnIndex("fromuserid"));
                preview_msg = c.getString(c.getColumnIndex("type"));

                if (preview_msg.equals("text")) {
                    preview_msg = c.getString(c.getColumnIndex("message"));
                } else if (preview_msg.equals("image")) {
                    preview_msg = ctx.getString(R.string.photo);
                } else if (preview_msg.equals("audio")) {
                    preview_msg = ctx.getString(R.string.audio);
                } else if (preview_msg.equals("sticker")) {
                    preview_msg = ctx.getString(R.string.sticker);
                } else {
                    preview_msg = "";
                }
            }
            c.close();





            // get unread contact's username of the preview
            String previewUsername = "";
            c = db.rawQuery("SELECT CASE WHEN contact_name <> '' THEN contact_name ELSE name END as name FROM users WHERE userid = '" + previewSpeakerId + "'");
            if (c.getCount() > 0) {
                c.moveToFirst();
                previewUsername = c.getString(0);
            }
            c.close();


            if (onlyActiveAnnouncementHasNewChats) {
                // the announcement chat is already on screen, just play a short sound
                LeafUtility.playSoundEffect(ctx, R.raw.pop);
                LeafUtility.vibrate(ctx, 20);

            } else {
                // refresh statusbar button


                Intent notificationIntent = new Intent(ctx, NewsChatActivity.class);
                notificationIntent.putExtra("announcementid", previewAnnouncementId);
                notificationIntent.putExtra("back_to_news_when_finish", true);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                int id = -561978081;
                PendingIntent contentIntent = PendingIntent.getActivity(ctx, id, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

                String notf_message = previewUsername + ": " + preview_msg;





                NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notf_message)
                        .setContentTitle(notf_contact)
                        .setContentIntent(contentIntent)
                        .setNumber(total_unread_announcement_count);



                NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(id);
                notificationManager.notify(id, b.build());
            }



            // change all last_chatid and update storage
            sql = "SELECT announcement_chatid FROM announcement_chats WHERE read = 0 ORDER BY announcement_chatid DESC LIMIT 1";
            c = db.rawQuery(sql);
            if (c.getCount() > 0) {
                c.moveToFirst();
                last_announcementchatid = c.getInt(0);
            }
            c.close();



            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }


        if (last_announcementchatid != 0) {
            Settings.notf_last_announcementchatid = last_announcementchatid;
            DB.saveMySettings(ctx, "notf_last_announcementchatid", "" + Settings.notf_last_announcementchatid);
        }
    }

    public static void notifyUnreadEmergencyChats(Context ctx) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        if (Settings.enable_emergency_receive == 0) {
            return;
        }

        DB db = DB.getInstance(ctx);
        int last_eventid = 0, previewEventId = 0, total_unread_event_count = 0;
        String notf_contact = "", preview_msg = "";


        try {
            db.beginTransaction(false);

            String sql = "SELECT * FROM emergency_chats AS c, emergency_histories AS e WHERE e.eventid = c.eventid AND NOT c.read = 1 AND c.emergency_chatid > " + Settings.notf_last_eventchatid + " ORDER BY c.date DESC LIMIT 1";
            Cursor c = db.rawQuery(sql);
            boolean has_unread_event = false;
            if (c.getCount() > 0) {
                c.moveToFirst();
                has_unread_event = true;

                int fromuserid = c.getInt(c.getColumnIndex("fromuserid"));
                preview_msg = c.getString(c.getColumnIndex("type"));

                if (preview_msg.equals("text")) {
                    preview_msg = c.getString(c.getColumnIndex("message"));
                } else if (preview_msg.equals("image")) {
                    preview_msg = ctx.getString(R.string.image);
                } else if (preview_msg.equals("audio")) {
                    preview_msg = ctx.getString(R.string.audio);
                } else {
                    preview_msg = "";
                }

                String username = DB.getUserName(ctx, fromuserid, false);

                notf_contact = username;
            }
            c.close();


            if (has_unread_event) {
                // get top unread event

                previewEventId = 0;
                sql = "SELECT DISTINCT e.eventid FROM emergency_chats AS c, emergency_histories AS e WHERE e.eventid = c.eventid AND NOT c.read = 1 ORDER BY e.eventid DESC";
                c = db.rawQuery(sql);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    previewEventId = c.getInt(0);
                    total_unread_event_count = c.getCount();
                }
                c.close();



                // change all last_chatid and update storage
                c = db.rawQuery("SELECT emergency_chatid FROM emergency_chats WHERE NOT read = 1 AND emergency_chatid > " + Settings.notf_last_eventchatid + " ORDER BY emergency_chatid DESC LIMIT 1");
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    last_eventid = c.getInt(0);
                }
                c.close();
            }


            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }




        if (total_unread_event_count != 0 && last_eventid != 0) {
            String notf_message = notf_contact + ": " + preview_msg;

            Intent notificationIntent = null;

            if (total_unread_event_count > 1) {
                notificationIntent = new Intent(ctx, EventListActivity.class);
            } else {
                notificationIntent = new Intent(ctx, EmergencyEventActivity.class);
                notificationIntent.putExtra("eventid", previewEventId);
            }
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            int id = -178771863;
            PendingIntent pI = PendingIntent.getActivity(ctx, id, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notf_message)
                    .setContentTitle(ctx.getText(R.string.emergency_event))
                    .setContentIntent(pI);

            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
            notificationManager.notify(id, b.build());



            Settings.notf_last_eventchatid = last_eventid;
            DB.saveMySettings(ctx, "notf_last_eventchatid", "" + last_eventid);

            updateAppIconBadgeNotificationCount(ctx);
        }
    }


    public static void notifyNewFriends(Context ctx, int number_of_new_friend) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        String notfReadableText = String.format(ctx.getString(R.string.x_new_friend), number_of_new_friend + "");

        int id = -53871554;
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);


        Intent intent = new Intent(ctx, ChatListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("showgroupmember", -1);

        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);

        notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, b.build());
    }

    public static void notifyNewFriendRequests(Context ctx, int number_of_request) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        String notfReadableText = String.format(ctx.getString(R.string.x_new_friend_request), number_of_request + "");

        Intent intent = new Intent(ctx, AddFriendActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        int id = -786803567;
        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }


    public static void notifyNewJoinGroupRequests(Context ctx, int number_of_joingroup_request) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        String notfReadableText = String.format(ctx.getString(R.string.x_new_joingroup_request), number_of_joingroup_request + "");

        Intent intent = new Intent(ctx, JoinGroupRequestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        int id = 20833413;
        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }
    public static void notifyAccessCardUse(Context ctx, String card_no, String hex_card_no, String cardname, String usedate, String groupname, String card_mode) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        final SharedPreferences pref = F.getDefaultSharedPreferences(ctx);
        if (pref.getBoolean("notification_enable_accesscard_use", true) == false) {
            return;
        }

        String use_time_display = LeafUtility.convertToSmartDateTime(ctx, usedate, true, false);
        if (cardname.trim().length() == 0) {
            cardname = ctx.getString(R.string.your_access_card_x, (card_no + " " + hex_card_no));
        }

        String notfReadableText = "";
        if (card_mode.equals("in")) {
            notfReadableText = String.format(ctx.getString(R.string.x_entered_via_x_on_x), cardname, groupname, use_time_display);
        } else if (card_mode.equals("out")) {
            notfReadableText = String.format(ctx.getString(R.string.x_exited_via_x_on_x), cardname, groupname, use_time_display);
        } else {
            notfReadableText = String.format(ctx.getString(R.string.x_used_at_x_on_x), cardname, groupname, use_time_display);
        }



        Intent intent = new Intent(ctx, InOutRecordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        int id = -1263738221;
        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentTitle(ctx.getString(R.string.access_card_use))
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }


    public static void notifyNewSmartLocksAdded(Context ctx) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        if (F.isSmartLockReady(ctx) == false) {
            return;
        }

        if (SmartLockActivity.instance != null && SmartLockActivity.instance.windowActive == true) {
            // the smart lock screen is already in front
        } else {
            String notfReadableText = ctx.getString(R.string.you_have_new_smart_lock);
            Intent intent = new Intent(ctx, SmartLockActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            int id = -1443344780;
            PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                    .setContentIntent(pI);

            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
            notificationManager.notify(id, b.build());
        }

    }


    public static void notifySeasonPassStatusChange(Context ctx, String groupname, int id_season_pass, int is_approved) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        String is_approved_translated = "";
        if (is_approved == 1) {
            is_approved_translated = ctx.getString(R.string.approved);
        } else if (is_approved == -1) {
            is_approved_translated = ctx.getString(R.string.rejected);
        } else {
            return;
        }

        String notfReadableText = String.format(ctx.getString(R.string.season_pass_is_x), (is_approved_translated)) + " - " + groupname;
        int id = ("seasonpass" + id_season_pass).hashCode();
        Intent intent = new Intent(ctx, RequestSeasonPassActivity.class);
        intent.putExtra("id_season_pass", id_season_pass);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }

    public static void notifyNewSeasonPass(Context ctx, String groupname, int id_season_pass) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        String notfReadableText = ctx.getString(R.string.you_have_a_new_season_pass_request) + " - " + groupname;
        int id = ("seasonpass" + id_season_pass).hashCode();
        Intent intent = new Intent(ctx, RequestSeasonPassActivity.class);
        intent.putExtra("id_season_pass", id_season_pass);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }

    public static void notifyNewSeasonPassBarcode(Context ctx, String groupname, int id_season_pass_member) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        String notfReadableText = ctx.getString(R.string.you_have_a_new_season_pass) + " - " + groupname;
        int id = ("seasonpass_barcode" + id_season_pass_member).hashCode();
        Intent intent = new Intent(ctx, ViewSeasonPassActivity.class);
        intent.putExtra("id_season_pass_member", id_season_pass_member);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }

    public static void notifyVisitorInOut(Context ctx, boolean isCheckIn, String visitor_name, String inout_date, String groupname) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        final SharedPreferences pref = F.getDefaultSharedPreferences(ctx);
        if (pref.getBoolean("notification_enable_visitor_inout", true) == false) {
            return;
        }

        String notfReadableText = isCheckIn ? "" + ctx.getString(R.string.x_checked_in, visitor_name) : "" + ctx.getString(R.string.x_has_left, visitor_name);
        notfReadableText += " - " + groupname;

        Intent intent = new Intent(ctx, InOutRecordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        int id = -1654628104;
        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentTitle(ctx.getText(R.string.visitor))
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }


    public static void notifyFeedbackUpdate(Context ctx, int id_feedback, String title, String groupname, String feedback_status, String feedback_status_translated, String newstype) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        DB db = DB.getInstance(ctx);
        DbAnnouncement announcement = null;
        String text1 = "", text2 = "", text3 = "";
        String notf_text = "";
        String notf_title = "";

        try {
            db.beginTransaction(false);
            Cursor c = db.rawQuery("SELECT a.*, g.groupname, g.feedback_list_display_format FROM announcements a, groups g WHERE a.togroupid = g.groupid AND a.deleted = 0 AND a.announcementid = " + id_feedback + " AND a.notification_enabled = 1");

            if (c.getCount() > 0) {
                c.moveToFirst();
                announcement = new DbAnnouncement(ctx, c);
                announcement.feedback_status = feedback_status;
                announcement.feedback_status_translated = feedback_status_translated;

                String display_format = c.getString(c.getColumnIndex("feedback_list_display_format"));
                if (display_format.length() > 0) {
                    try {
                        JSONArray jArray = new JSONArray(display_format);
                        if (jArray.length() == 0) {
                            jArray = null;
                        }

                        String[] lines = announcement.getCustomDisplayLines(ctx, jArray);
                        text1 = lines[1];
                        text2 = lines[2];
                        text3 = lines[3];


                        if (text1 != null) {
                            notf_title = text1;
                        }

                        if (text2 != null) {
                            notf_text += text2 + " ";
                        }

                        if (text3 != null) {
                            notf_text += text3;
                        }
                        notf_text = notf_text.trim();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }


            }

            c.close();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        if (announcement == null) {
            return;
        }

        if (notf_text.length() == 0) {
            announcement.feedback_status = feedback_status;

            if (newstype == null || newstype.length() == 0) {
                newstype = "feedback";
            }

            announcement.newstype = newstype;


            if (feedback_status_translated != null && feedback_status_translated.length() > 0) {
                announcement.feedback_status_translated = feedback_status_translated;
            }


            notf_text = announcement.getNewstype_translated(ctx) + ": " + title + " (" + announcement.getFeedback_status_translated(ctx) + ")";
        }

        if (notf_title.length() == 0) {
            notf_title = groupname;
        }


        int id = ("feedback" + id_feedback).hashCode();
        Intent intent = new Intent(ctx, NewsActivity.class);
        intent.putExtra("announcementid", id_feedback);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notf_text)
                .setContentTitle(notf_title)
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }

    public static void notifyConfirmedFacilityBooking(Context ctx, int edittingBookingId, String facility_name, String start_datetime, String comment) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        String start_datetime_display = start_datetime;
        long epoch = F.convertSqlDateTimeToEpochSeconds(start_datetime_display);
        if (epoch != 0) {
            start_datetime_display = F.dateformatter_nicedatetime_withday.format(F.convertSqlDateTimeToDate(start_datetime_display));
        }

        String notfReadableText = ctx.getString(R.string.facility_booking_confirmed) + " - " + facility_name + " @ " + start_datetime_display + " - " + comment;

        int id = ("confirmed_facility_booking" + notfReadableText).hashCode();


        Intent intent = new Intent(ctx, ViewFacilityBookingActivity.class);
        intent.putExtra("bookingid", edittingBookingId);

        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }


    public static void notifyInternalWebUrl(Context ctx, String title, String theurl, int skip_sso_login, int hide_action_bar_button, int hide_quit_button, String randomuniqueid) {
        if (skip_sso_login == 1) {
            theurl = F.getCloudAppLoginUrl(ctx, theurl);
        }

        String notfReadableText = title;

        int id = ("internal_web_url" + notfReadableText).hashCode();


        Intent intent = new Intent(ctx, WebBrowserActivity.class);
        intent.putExtra("theurl", theurl);
        if (hide_action_bar_button == 1) {
            intent.putExtra("no_action_bar_button", true);
        }
        if (hide_quit_button == 1) {
            intent.putExtra("no_action_bar_quit_button", true);
        }

        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }


    public static void notifyAppNewVersionUpdate(Context ctx, String latestAppVersion) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        String notfReadableText = ctx.getString(R.string.new_version_out);
        int id = (-1253116563);

        PendingIntent pI = PendingIntent.getActivity(ctx, id, LeafUtility.openExternalURL(ctx, F.getPlayUrlMarket(ctx), true), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }

    public static void notifyOpenApp(Context ctx, String message, JSONObject obj) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        String notfReadableText = message;

        int id = ("open_app" + notfReadableText).hashCode();

        Class<?> theActivityClass = WelcomeActivity.class;

        if (obj != null) {
            String android_activity = obj.optString("android_activity");
            if (android_activity.length() > 0) {

                try {
                    theActivityClass = Class.forName(android_activity);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        Intent intent = new Intent(ctx, theActivityClass);

        if (obj != null) {
            try {
                // Intent
                JSONArray android_intent = obj.optJSONArray("android_intent");
                if (android_intent != null && android_intent.length() > 0) {
                    ArrayList<CloudAndroidIntent> android_intent_array = CloudAndroidIntent.fromJsonArray(android_intent);
                    if (android_intent_array != null && android_intent_array.size() > 0) {
                        for (CloudAndroidIntent i : android_intent_array) {
                            if (i.type.equals("int")) {
                                intent.putExtra(i.key, F.parseIntOrZero(i.value));
                            } else if (i.type.equals("string")) {
                                intent.putExtra(i.key, i.value);
                            } else if (i.type.equals("boolean")) {
                                intent.putExtra(i.key, i.value.toLowerCase().equals("true"));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        PendingIntent pI = PendingIntent.getActivity(ctx, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, notfReadableText)
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        notificationManager.notify(id, b.build());
    }

    public static void notifyFacilityBooking(Context ctx, int id_booking, String content) {
        if (LeafAppSDKManager.getIsSdkMode()) {
            return;
        }

        final SharedPreferences pref = F.getDefaultSharedPreferences(ctx);
        if (pref.getBoolean("notification_enable_facility_booking", true) == false) {
            return;
        }


        int theUniqueId = ("facility_booking" + id_booking).hashCode();

        Intent i = new Intent(ctx, ViewFacilityBookingActivity.class);
        i.putExtra("bookingid", id_booking);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent pI = PendingIntent.getActivity(ctx, theUniqueId, i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = getDefaultNotificationBuilder(ctx, content)
                .setContentIntent(pI);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(theUniqueId);
        notificationManager.notify(theUniqueId, b.build());
    }



    // ///////////////////////////////////////////////////////////
    // NOTIFICATION COUNTS
    // ///////////////////////////////////////////////////////////
    public static NotificationCountResult getNotificationCountResult(Context ctx, int selectedgroupid) {
        NotificationCountResult result = new NotificationCountResult();

        // skip if not logged in
        if (Settings.isLoggedIn() == false) {
            return result;
        }

        DB db = DB.getInstance(ctx);

        try {
            db.beginTransaction(false);


            if (Settings.pending_appointment_count > 0) {
                result.totalCount++;
                result.totalAppIconBadgeCount += Settings.pending_appointment_count;
                result.totalPendingAppointmentCount = Settings.pending_appointment_count;
            }

            if ((Settings.pending_review_count > 0) && (Settings.enable_stores == 1)) {
                result.totalCount++;
                result.totalAppIconBadgeCount += Settings.pending_review_count;
                result.totalPendingReviewCount = Settings.pending_review_count;
            }

            String sql = "SELECT COUNT(*) AS cnt FROM emergency_histories WHERE isactive = 1";
            Cursor c = db.rawQuery(sql);
            if (c.getCount() > 0) {
                c.moveToFirst();
                int cnt = c.getInt(0);
                if (cnt > 0) {
                    result.totalCount++;
                    result.totalOngoingEventCount = cnt;
                }
            }
            c.close();


            sql = "SELECT COUNT(*) AS cnt FROM emergency_chats AS c, emergency_histories AS e WHERE e.eventid = c.eventid AND NOT c.read = 1 AND NOT c.deleted = 1";
            c = db.rawQuery(sql);
            if (c.getCount() > 0) {
                c.moveToFirst();
                int cnt = c.getInt(0);
                if (cnt > 0) {
                    result.totalCount++;
                    result.totalAppIconBadgeCount += cnt;
                    result.totalUnreadEventRepliesCount = cnt;
                }
            }
            c.close();


            sql = "SELECT COUNT(*) AS cnt FROM chats AS c, conversations AS cv WHERE cv.withuserid = c.single_withuserid AND NOT c.deleted = 1 AND c.isincoming = 1 AND c.read = 0";
            c = db.rawQuery(sql);
            if (c.getCount() > 0) {
                c.moveToFirst();
                int cnt = c.getInt(0);
                if (cnt > 0) {
                    result.totalCount++;
                    result.totalChatCount += cnt;
                    result.totalAppIconBadgeCount += cnt;
                }

            }
            c.close();



            if (Settings.friendrequests.equals("") == false) {
                result.totalCount++;
                result.totalFriendRequestCount = Settings.friendrequests.split(",").length;
            }



            sql = "SELECT requestedtojoin FROM groups WHERE requestedtojoin <> ''";
            c = db.rawQuery(sql);
            if (c.getCount() > 0) {
                c.moveToFirst();
                int total = 0;
                while (c.isAfterLast() == false) {
                    String requestedtojoin = c.getString(0);
                    String[] useridsArray = requestedtojoin.split(",");
                    total += useridsArray.length;
                    c.moveToNext();
                }

                result.totalCount++;
                result.totalJoinGroupRequestCount = total;
            }
            c.close();


            sql = "SELECT COUNT(DISTINCT a.announcementid) as cnt FROM announcements a WHERE a.newstype = 'news' AND a.deleted = 0 AND a.sent = 1 AND a.read = 0";
            c = db.rawQuery(sql);
            if (c.getCount() > 0) {
                c.moveToFirst();
                int cnt = c.getInt(0);
                if (cnt > 0) {
                    result.totalCount++;
                    result.totalNewsCount_AllGroup = cnt;
                }
            }
            c.close();

            if (selectedgroupid > 0) {
                sql = "SELECT COUNT(DISTINCT a.announcementid) as cnt FROM announcements a WHERE a.newstype = 'news' AND a.deleted = 0 AND a.sent = 1 AND a.read = 0 AND a.togroupid = '" + selectedgroupid + "'";
                c = db.rawQuery(sql);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    int cnt = c.getInt(0);
                    result.totalNewsCount_CurrentGroup = cnt;
                }
                c.close();
            }





            sql = "SELECT COUNT(DISTINCT a.announcementid) as cnt FROM announcements a WHERE a.newstype = 'news' AND a.deleted = 0 AND a.sent = 1 AND a.read = 0 AND (a.is_pinned = 1 OR DATE(a.date) >= DATE('now', 'weekday 0', '-" + Settings.appicon_badge_notf_news_days + " days'))";
            c = db.rawQuery(sql);
            int theCnt = 0;
            if (c.getCount() > 0) {
                c.moveToFirst();
                theCnt = c.getInt(0);
                result.totalNewsCount_AllGroup_XDays = theCnt;
                result.totalAppIconBadgeCount += theCnt;
            }
            c.close();




            sql = "SELECT COUNT(DISTINCT a.announcementid) as cnt FROM announcements a WHERE a.newstype = 'notice' AND a.sent = 1 AND a.deleted = 0 AND a.read = 0 AND a.notice_touserid = '" + Settings.userid + "'";
            c = db.rawQuery(sql);
            theCnt = 0;
            if (c.getCount() > 0) {
                c.moveToFirst();
                theCnt = c.getInt(0);
                if (theCnt > 0) {
                    result.totalCount++;
                    result.totalNoticeCount_AllGroup = theCnt;
                    result.totalAppIconBadgeCount += theCnt;
                }
            }
            c.close();

            if (selectedgroupid > 0) {
                sql = "SELECT COUNT(DISTINCT a.announcementid) as cnt FROM announcements a WHERE a.newstype = 'notice' AND a.sent = 1 AND a.deleted = 0 AND a.read = 0 AND a.notice_touserid = '" + Settings.userid + "'";
                sql += " AND a.togroupid = '" + selectedgroupid + "'";
                c = db.rawQuery(sql);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    result.totalNoticeCount_CurrentGroup = c.getInt(0);
                }
                c.close();
            }


            sql = "SELECT COUNT(*) as cnt FROM announcements a INNER JOIN announcement_chats c ON a.announcementid = c.announcementid WHERE ( a.newstype IN ('feedback', 'complain', 'report_submission', 'inspection', 'violation') ) AND a.sent = 1 AND a.deleted = 0 AND (a.read = 0 OR c.read = 0) ";
            sql += "UNION SELECT COUNT(*) as cnt FROM announcements a INNER JOIN announcement_chats c ON a.announcementid = c.announcementid WHERE ( a.is_feedback_module = 1 ) AND a.sent = 1 AND a.deleted = 0 AND (a.read = 0 OR c.read = 0)";
            c = db.rawQuery(sql);

            if (c.getCount() > 0) {
                c.moveToFirst();
                int cnt = c.getInt(0);
                if (cnt > 0) {
                    result.totalCount++;
                    result.totalFeedbackCount_AllGroup = cnt;
                }
            }
            c.close();


            if (selectedgroupid > 0) {
                sql = "SELECT COUNT(*) as cnt FROM announcements a INNER JOIN announcement_chats c ON a.announcementid = c.announcementid WHERE ( a.newstype IN ('feedback', 'complain', 'report_submission', 'inspection', 'violation') ) AND a.sent = 1 AND a.deleted = 0 AND (a.read = 0 OR c.read = 0) AND a.togroupid = '" + selectedgroupid + "' ";
                sql += "UNION SELECT COUNT(*) as cnt FROM announcements a INNER JOIN announcement_chats c ON a.announcementid = c.announcementid WHERE ( a.is_feedback_module = 1 ) AND a.sent = 1 AND a.deleted = 0 AND (a.read = 0 OR c.read = 0)";
                sql += " AND a.togroupid = '" + selectedgroupid + "'";
                c = db.rawQuery(sql);

                if (c.getCount() > 0) {
                    c.moveToFirst();
                    int cnt = c.getInt(0);
                    result.totalFeedbackCount_CurrentGroup = cnt;
                }
                c.close();
            }


            sql = "SELECT COUNT(DISTINCT a.announcementid) as cnt FROM announcements a WHERE a.newstype = 'work_order' AND a.deleted = 0 AND a.sent = 1 AND a.read = 0";
            c = db.rawQuery(sql);
            F.log("alexkim" + sql);
            F.log("alexkim" + c.getCount());


            if (c.getCount() > 0) {
                c.moveToFirst();
                int cnt = c.getInt(0);
                if (cnt > 0) {
                    result.totalCount++;
                    result.totalWorkOrderCount_AllGroup = cnt;
                }
            }
            c.close();


            if (selectedgroupid > 0) {
                sql = "SELECT COUNT(DISTINCT a.announcementid) as cnt FROM announcements a WHERE a.newstype = 'work_order' AND a.deleted = 0 AND a.sent = 1 AND a.read = 0";
                sql += " AND a.togroupid = '" + selectedgroupid + "'";
                c = db.rawQuery(sql);

                if (c.getCount() > 0) {
                    c.moveToFirst();
                    int cnt = c.getInt(0);
                    result.totalWorkOrderCount_CurrentGroup = cnt;
                }
                c.close();
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }


        return result;
    }





    // ///////////////////////////////////////////////////////////
    // APP ICON BADGE
    // ///////////////////////////////////////////////////////////

    // Delegates to an optional class looked up by reflection; does nothing if it is absent.
    public static void updateAppIconBadgeNotificationCount(Context ctx) {
        try {
            final String className = "com.leaf.app.util.LeafNotifyManager";
            final Class<?> theClass = Class.forName(className);
            final Method theMethod = theClass.getMethod("updateAppIconBadgeNotificationCount", Context.class);
            theMethod.invoke(null, ctx);
        } catch (Exception ex) {
        }
    }





    // /////////////////////////////////
    // Nested class
    // /////////////////////////////////
    public class NotifyActivityKey {
        public final static String SipCallback = "callback";
        public final static String SipHangupCall = "hangupcall";


        public final static String DoneRefreshChat = "newchat";
        public final static String DoneRefreshAnnouncementAndChat = "newannouncement";
        public final static String DoneRefreshCalendarEvent = "newcalendarevent";

        public final static String DoneRefreshEmergencyEvent = "newemergencyevent";
        public final static String DoneRefreshEmergencyChat = "newemergencychat";
        public final static String DoneModifyFriend = "modifyfriend";
    }
}
