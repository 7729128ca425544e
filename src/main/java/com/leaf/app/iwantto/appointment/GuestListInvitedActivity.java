/*
 * Shows one guest-list invitation, identified by the "glid" intent extra. On creation it dismisses
 * that invitation's notification. If the "cancel" extra is set, it only shows a cancellation
 * message and closes when the message is dismissed. Otherwise it sets up the title and back button
 * and builds the page in setupPage. setupPage posts the id to iwantto/guestlist.php, and
 * processJson fills the hidden content from the JSON reply, revealing it only after every field is
 * set.
 */
package com.leaf.app.iwantto.appointment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.iwantto.LeafIDCardActivity;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestListInvitedActivity extends LeafActivity {

    private int guestlistId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guestlist_invited);
        // The content stays hidden until processJson reaches its end, so a failed request or parse
        // leaves it invisible.
        findViewById(R.id.inviteContent).setVisibility(View.INVISIBLE);
        guestlistId = getIntent().getIntExtra("glid", 0);
        // A missing or zero id ends the activity at once, and the return skips all further setup.
        if (guestlistId == 0) {
            finish();
            return;
        }
        // The tag joins the prefix and the id, so id 42 cancels "guestlist_invite42".
        NotifyManager.cancel(ctx, "guestlist_invite" + guestlistId);

        if (getIntent().getBooleanExtra("cancel", false)) {
            String eventname = getIntent().getStringExtra("eventname");
            String datetime = LeafUtility.convertToSmartDateTime(ctx, getIntent().getStringExtra("datetime"));
            String venue = getIntent().getStringExtra("venue");
            // An empty event name falls back to the venue in the cancellation message.
            if (eventname.length() <= 0) {
                eventname = venue;
            }
            LeafUI.showMessageBox(ctx, getString(R.string.app_name), getString(R.string.event_invitation_x_on_x_canceled, eventname, datetime), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int arg1) {
                    // Pressing OK closes the activity, and the return below keeps the normal page
                    // from being built.
                    finish();
                }
            });
            return;
        }

        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(getString(R.string.invitation));
        // The page content is built in the overridden setupPage, which this class never calls
        // directly.
        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        findViewById(R.id.leafidcardbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                F.openActivity(ctx, LeafIDCardActivity.class);
            }
        });

        // The body is "invited=<id>". Only ok responses reach processJson, so any other result
        // leaves the content hidden.
        API.postAsyncWithRetryButton(ctx, "iwantto/guestlist.php", "invited=" + guestlistId, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                if (ar.ok()) {
                    processJson(ar.obj);
                }
            }
        });
    }

    private void processJson(JSONObject o) {
        try {
            // visitdate drives the date and time fields. start_date and expire_date are used only
            // for the validity range.
            Date visitdate = LeafUtility.convertSqlDateTimeToDate(o.getString("visitdate"));
            Date start_date = LeafUtility.convertSqlDateTimeToDate(o.getString("start_date"));
            Date expire_date = LeafUtility.convertSqlDateTimeToDate(o.getString("expire_date"));
            // Declared final so the click listener below can capture the sender's id.
            final int fromuserid = o.getInt("fromuserid");
            String fromuser = DB.getUserName(ctx, fromuserid);
            ((MyImageView) findViewById(R.id.img)).setupProfilePhoto(fromuserid, LeafUI.convertDpToPx(ctx, 50));
            ((MyImageView) findViewById(R.id.img)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Tapping the photo offers chat, profile and call actions for the sender.
                    UI.showUserOptionsPopup(ctx, fromuserid, 0, new UI.UserOptions.Feature[]{UI.UserOptions.Feature.Chat, UI.UserOptions.Feature.Profile, UI.UserOptions.Feature.Call}, true, false);
                }
            });

            __setText(R.id.name, fromuser);

            // Trimming makes a whitespace-only name count as empty, which selects the generic
            // invitation text.
            String eventname = o.getString("eventname").trim();
            if (eventname.length() > 0) {
                ((TextView) findViewById(R.id.invitedtv)).setText(getString(R.string.you_are_invited_to_x, eventname));
            } else {
                ((TextView) findViewById(R.id.invitedtv)).setText(R.string.you_are_invited_to_an_event);
            }
            __setText(R.id.grouptv, o.getString("groupname"));
            __setText(R.id.datetv, LeafUtility.dateformatter_nicedate_withday.format(visitdate));
            __setText(R.id.timetv, LeafUtility.dateformatter_nicetime.format(visitdate));

            // Only a value of exactly 1 marks the event over and hides the range. Any other value
            // shows the validity window as times only, e.g. the start and expiry times without
            // dates.
            if (o.getInt("isover") == 1) {
                __setText(R.id.tolerancetv, R.string.event_is_over);
                findViewById(R.id.rangetv).setVisibility(View.GONE);
            } else {
                __setText(R.id.tolerancetv, "");
                __setText(R.id.rangetv, String.format(getString(R.string.your_leaf_id_valid_between_x_to_x), LeafUtility.dateformatter_nicetime.format(start_date), LeafUtility.dateformatter_nicetime.format(expire_date)));
            }

            // Made visible last so partly filled data is never shown.
            findViewById(R.id.inviteContent).setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            // A missing or mistyped key is only logged, and the content stays hidden.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int resumeCount = this.resumeCount;
    }

    @Override
    public void onBackPressed() {
        // A false result consumes the back press without closing the activity.
        if (__onBackPressedBehaviors() == false) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
