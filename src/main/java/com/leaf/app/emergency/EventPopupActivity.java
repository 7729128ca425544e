/*
 * Shows nearby emergency events, passed as a JSON array string in the "eventjson" intent extra, in
 * a dialog over a transparent window that can appear above the lock screen and wake the display.
 * The activity finishes at once when receiving is disabled or the extra is missing, empty or not
 * valid JSON; otherwise dismissing the dialog finishes the activity.
 */
package com.leaf.app.emergency;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import org.json.JSONArray;
import org.json.JSONException;

public class EventPopupActivity extends LeafActivity {
    private NearbyEmergencyEventDialog dialog;
    private JSONArray events;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any window flags are set, so a disabled setting never wakes the screen.
        if (Settings.enable_emergency_receive == 0) {
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        String eventjson = getIntent().getStringExtra("eventjson");
        if (eventjson == null || eventjson.length() <= 0) {
            finish();
            return;
        }
        try {
            F.log("eventjson=" + eventjson);
            events = new JSONArray(eventjson);
            dialog = new NearbyEmergencyEventDialog(this, events, false);
            // Outside touches are ignored, so a stray tap cannot close the alert.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventPopupActivity.this.finish();
                }
            });
            dialog.show();

            // Skipped on recreation, such as after rotation, so the sound plays once per delivery.
            if (savedInstanceState == null) {
                LeafUtility.playSoundEffect(ctx,R.raw.nearby);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            // Detaching first keeps dismiss from calling finish on an activity already being
            // destroyed.
            dialog.setOnDismissListener(null);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void setupPage() {
    }
}
