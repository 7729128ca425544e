/*
 * Builds the notification settings screen from stored preferences. It shows help rows for
 * autostart and battery optimisation, a sound toggle with a tone picker, a vibrate pattern picker,
 * incoming call rows, an optional panic alert volume picker and per-type notification toggles.
 * Each control writes its choice to the default SharedPreferences straight away, and the per-type
 * toggles also post it to the server. onResume rebuilds every row, so the screen shows changes
 * made on system settings pages. Sound and vibrate changes raise a flag, and onDestroy then
 * replaces the notification channel under a new numbered id.
 */
package com.leaf.app.settings;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.uiobject.CheckBoxFormItem;

import java.util.Arrays;
import java.util.LinkedHashMap;

public class NotificationSettingsActivity extends LeafActivity {

    /**
     * Notification-type ringtone manager; the "notification_ringtone" preference stores a row
     * position in its cursor, not a URI.
     */
    private RingtoneManager ringtoneManager;
    private TextAndThumbnailView ringtoneTti;
    private TextAndThumbnailView vibrateTti;
    private TextAndThumbnailView panicVolumeTti;
    private LinearLayout parent;
    /**
     * Volume stream that was active before onCreate switched it, restored at the end of onDestroy.
     */
    private int oriStream;
    private SharedPreferences prefs;
    /**
     * Set by the sound toggle, the tone choice and the vibrate choice only; onDestroy reads it to
     * decide whether to recreate the notification channel.
     */
    private boolean notificationSoundVibrateChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_linearlayout);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.notification_settings);
        // Saved before the override below so onDestroy can put the original stream back.
        oriStream = getVolumeControlStream();
        ringtoneManager = new RingtoneManager(ctx);
        // The type must be set first because both inferStreamType and getCursor depend on it; the
        // volume keys then adjust the notification stream while this screen is open.
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        setVolumeControlStream(ringtoneManager.inferStreamType());
        prefs = F.getDefaultSharedPreferences(ctx);
    }

    @Override
    protected void setupPage() {
        parent = findViewById(R.id.mainContent);
        // setupPage runs on every onResume, so the old rows are removed first; without this each
        // resume would append a duplicate set.
        parent.removeAllViews();
        final TextAndThumbnailView autoStartView = new TextAndThumbnailView(ctx, parent);
        autoStartView.getLeftImageView().setupResourcePhoto(R.drawable.question_blue_circle);
        // 10dp converted to pixels once and reused as padding for both help icons.
        int pad = UI.convertDpToPx(ctx, 10);
        autoStartView.getLeftImageView().setPadding(pad, pad, pad, pad);
        autoStartView.setCenterText(getString(R.string.important) + ": " + getString(R.string.why_i_cant_receive_call_sometimes));
        autoStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                F.openExternalURL(ctx, F.getAutoStartOrBatterySaverGuideUrl(ctx));
            }
        });
        parent.addView(autoStartView.toView());

        // isIgnoringBatteryOptimizations exists from API 23; the row only appears when the app is
        // not exempt, and any exception is just logged so the rest of the page still builds.
        try {
            if (F.apiAtLeast(23)) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                boolean hasPermission = pm.isIgnoringBatteryOptimizations(ctx.getPackageName());
                if(!hasPermission) {
                    TextAndThumbnailView batteryView = new TextAndThumbnailView(ctx, parent);
                    batteryView.getLeftImageView().setupResourcePhoto(R.drawable.question_blue_circle);
                    batteryView.getLeftImageView().setPadding(pad, pad, pad, pad);
                    batteryView.setCenterText(R.string.disable_battery_optimization);
                    batteryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            F.goToBatteryOptimizationSettingPage(ctx);
                        }
                    });
                    parent.addView(batteryView.toView());
                }
            }
        } catch (Exception e) { e.printStackTrace(); }

        __addDarkGrayTitleTextView(parent, getString(R.string.all_notifications));

        // Stores the sound flag, marks the channel for recreation, and dims (alpha 0.5 where
        // supported) and disables the tone row when sound is off, restoring it when on.
        // ringtoneTti is assigned further down, and the listener relies on it existing by the time
        // it fires.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                F.getDefaultSharedPreferences(ctx).edit().putBoolean("notification_play_sound", isChecked).apply();
                notificationSoundVibrateChanged = true;
                if (!isChecked) {
                    if (F.api11above()) {
                        ringtoneTti.toView().setAlpha(0.5f);
                    }
                    ringtoneTti.toView().setEnabled(false);
                    ringtoneTti.toView().setClickable(false);
                } else {
                    if (F.api11above()) {
                        ringtoneTti.toView().setAlpha(1.0f);
                    }
                    ringtoneTti.toView().setEnabled(true);
                    ringtoneTti.toView().setClickable(true);
                }
            }
        };
        // Sound counts as enabled when the preference has never been written.
        boolean checked = prefs.getBoolean("notification_play_sound", true);
        RelativeLayout layout = new CheckBoxFormItem(ctx, parent, getString(R.string.enable_sound), "", checked, listener).toView();
        parent.addView(layout);

        ringtoneTti = new TextAndThumbnailView(ctx, parent);
        parent.addView(ringtoneTti.toView());
        refreshRingtoneTti();
        // Applies the same dimming at build time so the tone row matches the stored toggle without
        // waiting for a click.
        if(!checked){
            if(F.api11above()) {
                ringtoneTti.toView().setAlpha(0.5f);
            }
            ringtoneTti.toView().setEnabled(false);
            ringtoneTti.toView().setClickable(false);
        }
        vibrateTti = new TextAndThumbnailView(ctx, parent);
        parent.addView(vibrateTti.toView());
        // Only this key has a matching row inside refreshVibrateTTi.
        refreshVibrateTTi("notification_vibrate_pattern");

        __addDarkGrayTitleTextView(parent, getString(R.string.incoming_call));
        // The overlay row exists only on API 29+. Its checked state comes from
        // Settings.canDrawOverlays, so after the user returns from the system page the onResume
        // rebuild shows the real permission state.
        if (F.apiAtLeast(29)) {
            CompoundButton.OnCheckedChangeListener systemlistener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Revert the toggle; the permission is granted on the system settings page
                    buttonView.setChecked(!isChecked);
                    // Opens the system overlay permission page scoped to this package through a
                    // "package:" URI.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:"+getPackageName()));
                    startActivityForResult(intent, 0);
                }
            };
            RelativeLayout systemlayout = new CheckBoxFormItem(ctx, parent, getString(R.string.draw_overlay_for_sipcall), getString(R.string.ask_allow_draw_overlay), Settings.canDrawOverlays(ctx), systemlistener).toView();
            parent.addView(systemlayout);
        }
        // Fixed row with a checked, disabled checkbox: incoming call sound cannot be turned off
        // here and follows the system volume.
        TextAndThumbnailView v = new TextAndThumbnailView(ctx, parent);
        v.toView().setClickable(false);
        v.viewHolder.checkbox.setVisibility(View.VISIBLE);
        v.viewHolder.checkbox.setEnabled(false);
        v.viewHolder.checkbox.setClickable(false);
        v.viewHolder.checkbox.setChecked(true);
        v.setText(getString(R.string.enable_sound), getString(R.string.use_system_volume), null);
        parent.addView(v.toView());
        // Only stores the preference; it does not raise the channel flag, because incoming call
        // vibration is not part of the notification channel.
        CompoundButton.OnCheckedChangeListener listener2 = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                F.getDefaultSharedPreferences(ctx).edit().putBoolean("incomingcall_vibrate", isChecked).apply();
            }
        };
        boolean checked2 = prefs.getBoolean("incomingcall_vibrate", true);
        RelativeLayout layout2 = new CheckBoxFormItem(ctx, parent, getString(R.string.vibrate), "", checked2, listener2).toView();
        parent.addView(layout2);
        // The panic section is built only when this setting is 1; otherwise panicVolumeTti stays
        // null and refreshPanicVolumeTTi is never called.
        if (com.leaf.app.util.Settings.enable_emergency_receive == 1) {
            __addDarkGrayTitleTextView(parent, getString(R.string.emergency_panic_alert));
            panicVolumeTti = new TextAndThumbnailView(ctx, parent);
            parent.addView(panicVolumeTti.toView());
            refreshPanicVolumeTTi();
        }

        __addDarkGrayTitleTextView(parent, getString(R.string.enable_disable_specific_notification));

        // The news entry only navigates to its own screen and appears only when the stored setting
        // equals "1".
        if(DB.getSettings(ctx, "settings_show_news_notification").equals("1")) {
            TextAndThumbnailView newsNotificationTTi = new TextAndThumbnailView(ctx, parent);
            newsNotificationTTi.getLeftImageView().setVisibility(View.GONE);
            newsNotificationTTi.setCenterText(getString(R.string.news));
            newsNotificationTTi.getRightImageView().setupResourcePhoto(R.drawable.arrow_right);
            newsNotificationTTi.getRightImageView().setAlpha(0.5f);
            newsNotificationTTi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    F.openActivity(ctx, NewsNotificationSettingsActivity.class);
                }
            });
            parent.addView(newsNotificationTTi.toView());
        }

        // Each of the three per-type toggles saves locally first, then posts type, save=1 and
        // value 1 or 0 with a null callback, so the server's reply is ignored and the local value
        // stays either way. For example, unchecking access card use sends
        // "type=access_card_use&save=1&value=0".
        CompoundButton.OnCheckedChangeListener accesscardlistener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                F.getDefaultSharedPreferences(ctx).edit().putBoolean("notification_enable_accesscard_use", isChecked).apply();
                String body = "type=access_card_use&save=1&value=" + (isChecked ? "1" : "0");
                API.postAsync(ctx, "user/notification-settings.php", body, null);
            }
        };
        // Like the other per-type toggles, this one reads as enabled when nothing has been stored.
        boolean accesscardchecked = prefs.getBoolean("notification_enable_accesscard_use", true);
        RelativeLayout accesscardlayout = new CheckBoxFormItem(ctx, parent, getString(R.string.access_card_use), "", accesscardchecked, accesscardlistener).toView();
        parent.addView(accesscardlayout);

        CompoundButton.OnCheckedChangeListener visitorlistener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                F.getDefaultSharedPreferences(ctx).edit().putBoolean("notification_enable_visitor_inout", isChecked).apply();
                String body = "type=visitor_in_out&save=1&value=" + (isChecked ? "1" : "0");
                API.postAsync(ctx, "user/notification-settings.php", body, null);

            }
        };
        boolean visitorchecked = prefs.getBoolean("notification_enable_visitor_inout", true);
        RelativeLayout visitorlayout = new CheckBoxFormItem(ctx, parent, getString(R.string.visitor_in_out), "", visitorchecked, visitorlistener).toView();
        parent.addView(visitorlayout);

        CompoundButton.OnCheckedChangeListener reminderlistener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                F.getDefaultSharedPreferences(ctx).edit().putBoolean("notification_enable_facility_booking", isChecked).apply();
                String body = "type=facility_booking_reminder&save=1&value=" + (isChecked ? "1" : "0");
                API.postAsync(ctx, "user/notification-settings.php", body, null);
            }
        };
        boolean reminderchecked = prefs.getBoolean("notification_enable_facility_booking", true);
        RelativeLayout reminderlayout = new CheckBoxFormItem(ctx, parent, getString(R.string.facility_booking_reminder), "", reminderchecked, reminderlistener).toView();
        parent.addView(reminderlayout);

    }

    /**
     * Sets the tone row label from the stored cursor index and binds a click handler that opens a
     * picker listing every notification tone plus a trailing "Default" entry.
     */
    private void refreshRingtoneTti(){
        Cursor cursor = ringtoneManager.getCursor();
        int savedToneIdx = prefs.getInt("notification_ringtone", -1);
        // The saved index is used only if the cursor has more rows than it. For example, a saved 5
        // with 3 tones gives -1, so the label falls back to "Default".
        int toneIdxPref = cursor.getCount() > savedToneIdx ? savedToneIdx : -1;
        String toneName = getString(R.string.default_);
        if (toneIdxPref >= 0) {
            Ringtone ringtone = ringtoneManager.getRingtone(toneIdxPref);
            toneName = ringtone.getTitle(ctx);
        }
        // The "default" entry sits after all ringtones in the selection list
        toneIdxPref = savedToneIdx == -1 ? cursor.getCount() : toneIdxPref;
        // Worked cases: 3 tones and saved -1 preselect index 3, the Default entry; saved 1
        // preselects 1; saved 5 with 3 tones passes -1 to the dialog.
        F.log("toneIdxPref="+ toneIdxPref);
        ringtoneTti.setText(getString(R.string.notification_tone), toneName, null);
        // A final copy is needed so the anonymous click listener can capture it.
        final int toneIdxPref2 = toneIdxPref;
        ringtoneTti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cursor is fetched again on click. With zero tones no dialog is built and the
                // click does nothing.
                Cursor cursor = ringtoneManager.getCursor();
                if(cursor.getCount() > 0){
                    // All three arrays are sized count+1 so the last slot holds Default; entry i
                    // in each array refers to the same choice.
                    String[] items = new String[cursor.getCount()+1];
                    Runnable[] runnables = new Runnable[cursor.getCount()+1];
                    Runnable[] stopPreviewRunnables = new Runnable[cursor.getCount()+1];
                    int i = 0;
                    cursor.moveToFirst();
                    for (; !cursor.isAfterLast(); i++){
                        // Column 1 of the RingtoneManager cursor is the tone title.
                        items[i] = cursor.getString(1);
                        // A per-iteration final copy, so each runnable keeps its own row rather
                        // than the loop's final value.
                        final int ringtoneIndex = i;
                        runnables[i] = new Runnable() {
                            @Override
                            public void run() {
                                F.getDefaultSharedPreferences(ctx).edit().putInt("notification_ringtone", ringtoneIndex).apply();
                                notificationSoundVibrateChanged = true;
                                // Re-reading the preference relabels the row and rebinds the
                                // listener so the next dialog preselects the new choice.
                                refreshRingtoneTti();
                            }
                        };
                        // Each preview stops whatever preview played before and then plays this
                        // row's tone; failures are only logged.
                        stopPreviewRunnables[i] = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ringtoneManager.stopPreviousRingtone();
                                    Ringtone r = ringtoneManager.getRingtone(ringtoneIndex);
                                    r.play();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        cursor.moveToNext();
                    }
                    items[i] = getString(R.string.default_);
                    runnables[i] = new Runnable() {
                        @Override
                        public void run() {
                            // -1 is the stored marker for the default tone, the same value
                            // refreshRingtoneTti treats as "Default".
                            F.getDefaultSharedPreferences(ctx).edit().putInt("notification_ringtone", -1).apply();
                            notificationSoundVibrateChanged = true;
                            refreshRingtoneTti();
                        }
                    };
                    // The Default entry's preview only stops a running preview and plays nothing.
                    stopPreviewRunnables[i] = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ringtoneManager.stopPreviousRingtone();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    UI.showSelectionDialog(ctx, getString(R.string.notification_tone), items, runnables, null, stopPreviewRunnables, toneIdxPref2);
                }
            }
        });
    }

    /**
     * Labels a vibrate row from its preference, defaulting to "short", and binds a picker that
     * stores the chosen key and refreshes itself; for any key other than
     * "notification_vibrate_pattern" the view stays null.
     */
    private void refreshVibrateTTi(final String prefkey){
        String settingValuePref = prefs.getString(prefkey, "short");
        TextAndThumbnailView _view = null;
        if(prefkey.equals("notification_vibrate_pattern")){
            _view = vibrateTti;
        }
        final TextAndThumbnailView view = _view;
        // LinkedHashMap keeps insertion order, so key positions match the dialog labels and the
        // runnable array: off=0, default=1, short=2, long=3. With nothing stored, "short" gives
        // selectedItem 2; an unknown stored value gives -1 and a null label.
        final LinkedHashMap<String, String> settings = new LinkedHashMap<>();
        settings.put("off", getString(R.string.off));
        settings.put("default", getString(R.string.default_));
        settings.put("short", getString(R.string.short_));
        settings.put("long", getString(R.string.long_));
        String[] keys = settings.keySet().toArray(new String[0]);
        int selectedItem = Arrays.asList(keys).indexOf(settingValuePref);
        view.setText(getString(R.string.vibrate), settings.get(settingValuePref), null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The runnables must stay in the same order as the map entries above, because the
                // dialog matches them by position.
                UI.showSelectionDialog(ctx, getString(R.string.vibrate), settings.values().toArray(new String[0]), new Runnable[] {
                    new Runnable() {
                        @Override
                        public void run() {
                            F.getDefaultSharedPreferences(ctx).edit().putString(prefkey, "off").apply();
                            // Calling refresh again relabels the row and rebinds the listener with
                            // the new selected position.
                            refreshVibrateTTi(prefkey);
                            notificationSoundVibrateChanged = true;
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            F.getDefaultSharedPreferences(ctx).edit().putString(prefkey, "default").apply();
                            refreshVibrateTTi(prefkey);
                            notificationSoundVibrateChanged = true;
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            F.getDefaultSharedPreferences(ctx).edit().putString(prefkey, "short").apply();
                            refreshVibrateTTi(prefkey);
                            notificationSoundVibrateChanged = true;
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            F.getDefaultSharedPreferences(ctx).edit().putString(prefkey, "long").apply();
                            refreshVibrateTTi(prefkey);
                            notificationSoundVibrateChanged = true;
                        }
                    }
                },
                null, null, selectedItem);
            }
        });
    }

    /**
     * Same pattern as the vibrate row, with two options and default "max" (selectedItem 1);
     * choices here do not raise the channel flag.
     */
    private void refreshPanicVolumeTTi(){
        String settingValuePref = prefs.getString("panicbutton_volume", "max");
        final LinkedHashMap<String, String> settings = new LinkedHashMap<>();
        settings.put("system", getString(R.string.use_system_volume));
        settings.put("max", getString(R.string.force_max_volume));
        String[] keys = settings.keySet().toArray(new String[0]);
        int selectedItem = Arrays.asList(keys).indexOf(settingValuePref);
        // An unrecognised stored value yields a null label and selectedItem -1.
        panicVolumeTti.setText(getString(R.string.ring_volume), settings.get(settingValuePref), null);
        panicVolumeTti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UI.showSelectionDialog(ctx, getString(R.string.ring_volume), settings.values().toArray(new String[0]), new Runnable[] {
                        new Runnable() {
                            @Override
                            public void run() {
                                F.getDefaultSharedPreferences(ctx).edit().putString("panicbutton_volume", "system").apply();
                                refreshPanicVolumeTTi();
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                F.getDefaultSharedPreferences(ctx).edit().putString("panicbutton_volume", "max").apply();
                                refreshPanicVolumeTTi();
                            }
                        }
                    },
                    null, null, selectedItem);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume keeps the overlay checkbox, battery row and labels in step
        // with changes made outside this screen.
        setupPage();
    }

    @Override
    public void onDestroy() {
        // Notification channels exist only from Android O, so replacement is skipped on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // The channel is replaced only when sound or vibrate settings changed; the null
                // check guards prefs before it is used.
                if (notificationSoundVibrateChanged && prefs != null) {
                    // Replace the notification channel with a new numbered id so the changed settings take effect
                    String notification_channel_id = prefs.getString("notification_channel_id", "default");
                    NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.deleteNotificationChannel(notification_channel_id);
                    // Version derivation: "default" has no underscore, so the id becomes
                    // "default_1"; "default_1" splits into ["default","1"], so 1+1 gives
                    // "default_2". If parseIntOrZero returns 0 for the suffix, the result is
                    // "default_1".
                    int version = 1;
                    if (notification_channel_id.contains("_")) {
                        String[] split = notification_channel_id.split("_");
                        if(split.length > 1) {
                            version = 1 + F.parseIntOrZero(split[1]);
                        }
                    }
                    notification_channel_id = "default_" + version;
                    F.log("New NotificationChannel Id="+notification_channel_id);
                    // commit writes synchronously, so the new id is stored before
                    // initDefaultNotificationChannel runs.
                    prefs.edit().putString("notification_channel_id", notification_channel_id).commit();
                    NotifyManager.initDefaultNotificationChannel(ctx);
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        super.onDestroy();
        // Gives volume-key control back to the stream that was active before this screen opened.
        setVolumeControlStream(oriStream);
    }
}
