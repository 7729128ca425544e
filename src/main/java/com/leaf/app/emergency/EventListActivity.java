package com.leaf.app.emergency;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.service.PanicRingService;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.view.MyScrollView;

import org.json.JSONObject;

/**
 * Lists emergency events joined with their users, newest eventid first, one page at a time. Each
 * event row carries its eventid as tag; the "load more" or "none" text row carries -1.
 */
public class EventListActivity extends LeafActivity {
    private MyScrollView sv;
    private int lastLoadedEventId = 0;
    private int currPage = 0;
    private int itemsPerPage = 0;
    private boolean hasnextpage = false;
    private int dp50;
    /**********************
     * Inherited Functions from LeafActivity
     *************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With emergency receiving disabled the screen closes before any layout or database work.
        if (Settings.enable_emergency_receive == 0) {
            finish();
            return;
        }
        setContentView(R.layout.layout_linearlayout);

        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.emergency_events);

        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        dp50 = LeafUI.convertDpToPx(ctx, 50);
        sv = (MyScrollView) findViewById(R.id.SV);
        sv.setHideNonVisibleImages(true);
        sv.setAlmostScrolledBottomRunnable(new Runnable() {
            @Override
            public void run() {
                // hasnextpage is cleared before loading, so repeated near-bottom callbacks cannot
                // load the same page twice. load_events sets it again only when a further page
                // exists.
                synchronized (ctx) {
                    if (hasnextpage) {
                        hasnextpage = false;
                        load_events(true);
                    }
                }
            }
        });
        // Keeps only the lowest rowid per eventid. This runs before the first page loads, so an
        // event cannot show twice or shift the page offsets.
        delete_duplicate_event();
        itemsPerPage = UI.getItemsPerPage(ctx,45);
        load_events(false);
        __showWindowTitleLoading(true);

        API.refreshEmergencyChat(ctx);
        Intent intent = new Intent(this, PanicRingService.class);
        intent.putExtra("key", 2);
        // Opening the list stops PanicRingService.
        stopService(intent);
    }

    // ============================================================================
    private void delete_duplicate_event() {
        DB db = DB.getInstance(ctx);
        db.executeWithTransaction("DELETE FROM emergency_histories WHERE rowid NOT IN (SELECT MIN(rowid) FROM emergency_histories GROUP BY eventid)");
    }

    private void load_events(boolean isnextpage) {
        DB db = DB.getInstance(ctx);
        try {
            db.beginTransaction(false);

            // The offset is currPage * itemsPerPage. For example, 20 per page on page 2 gives
            // LIMIT 40, 20.
            Cursor cursor = db.rawQuery("SELECT * FROM emergency_histories AS eh, users AS u WHERE eh.userid=u.userid ORDER BY eh.eventid DESC, eh.isactive DESC LIMIT " + (currPage * itemsPerPage) + ", " + itemsPerPage);
            if (cursor.getCount() > 0) {
                final LinearLayout content = (LinearLayout) findViewById(R.id.mainContent);
                if (!isnextpage) {
                    content.removeAllViews();
                } else {
                    // The -1 row is dropped so the next page is appended after the last event.
                    View old = content.findViewWithTag(-1); // loadmore text
                    content.removeView(old);
                }
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    int eventid = cursor.getInt(cursor.getColumnIndex("eventid"));
                    // Tracks the highest eventid shown, which update_events uses as its lower
                    // bound.
                    if (eventid > lastLoadedEventId) lastLoadedEventId = eventid;
                    View o = generateEventItem(cursor);
                    content.addView(o);
                }
            } else {
                // An empty page leaves the existing rows in place and adds a -1 tagged "none"
                // text.
                View tv = __addNoneAtTheMomentTextView((LinearLayout) findViewById(R.id.mainContent));
                tv.setTag(-1);
            }
            cursor.close();

            // The same query at the next offset checks whether more rows exist. Any row found adds
            // a "load more" text and re-arms the scroll callback.
            currPage++;
            hasnextpage = false;
            cursor = db.rawQuery("SELECT * FROM emergency_histories AS eh, users AS u WHERE eh.userid=u.userid ORDER BY eh.eventid DESC, eh.isactive DESC LIMIT " + (currPage * itemsPerPage) + ", " + itemsPerPage);
            if (cursor.getCount() > 0) {
                hasnextpage = true;
                LinearLayout content = (LinearLayout) findViewById(R.id.mainContent);
                View o = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_center_textview, content, false);
                TextView textView = (TextView) o;
                textView.setText(R.string.loadmore);
                textView.setTag(-1);
                content.addView(o);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ============================================================================
    private View generateEventItem(Cursor c) {
        final int userid = c.getInt(c.getColumnIndex("userid"));
        final int eventid = c.getInt(c.getColumnIndex("eventid"));
        LinearLayout content = (LinearLayout) findViewById(R.id.mainContent);
        TextAndThumbnailView div = new TextAndThumbnailView(ctx, content);
        // The click listener, update_events and onResume all find a row by this tag.
        div.setTag(eventid);
        MyImageView image = div.getLeftImageView();
        image.setVisibility(View.VISIBLE);
        image.backgroundColor = Color.parseColor("#f1f1f1");
        image.checkScrollViewPositionBeforeFirstRegen(sv);
        image.setupProfilePhoto(userid, dp50);
        String datestr = c.getString(c.getColumnIndex("date"));
        String s1 = LeafUtility.convertToSmartDateTime(ctx, datestr, true, false);
        String directionstr;
        String incoming = getString(R.string.incoming);
        // The event counts as outgoing only when its user is the signed-in user.
        directionstr = Settings.userid == userid ? getString(R.string.outgoing) : incoming;
        div.setText(c.getString(c.getColumnIndex("name")), s1, directionstr);

        int chatNum = LeafUtility.parseIntOrZero(DB.getInstance(ctx).queryDBFor1Item("SELECT COUNT(*) FROM emergency_chats WHERE eventid = " + eventid, false));
        String newResponse = "";
        String response = "";
        // Unread chats show in red. The grey total appears only when every chat has been read.
        if (chatNum > 0) {
            int newChatNum = LeafUtility.parseIntOrZero(DB.getInstance(ctx).queryDBFor1Item("SELECT COUNT(*) FROM emergency_chats WHERE eventid = " + eventid + " AND NOT read = 1", false));
            if (newChatNum > 0) {
                newResponse = getString(R.string.x_new_responses, "" + newChatNum);
            } else {
                response = getString(R.string.x_responses, "" + chatNum);
            }
        }

        if (newResponse.length() > 0) {
            LeafUI.textviewSetColor(div.viewHolder.text3, newResponse, Color.RED);
        }
        if (response.length() > 0) {
            LeafUI.textviewSetColor(div.viewHolder.text3, response, Color.GRAY);
        }

        div.setOnClickListener(eventClickListener);

        // onResume hides this marker once the event is no longer active in the database.
        if (c.getInt(c.getColumnIndex("isactive")) == 1) {
            div.showLeftMarkerRed(true);
        }
        MyImageView imageRight = div.getRightImageView();
        imageRight.checkScrollViewPositionBeforeFirstRegen(sv);
        String msg = c.getString(c.getColumnIndex("msg"));
        // A non-empty msg chooses an icon by type, and unknown types get the generic icon. With no
        // msg, the stored photo is used. With neither, the right image stays empty.
        if (msg.length() > 0) {
            int btn_icon = R.drawable.panic_emergency;
            if (msg.equals("Fire"))
                btn_icon = R.drawable.panic_fire;
            else if (msg.equals("Ambulance"))
                btn_icon = R.drawable.panic_ambulance;
            else if (msg.equals("Burglar"))
                btn_icon = R.drawable.panic_thief;
            else if (msg.equals("Testing"))
                btn_icon = R.drawable.panic_testing;
            imageRight.setupResourcePhoto(btn_icon, dp50, dp50);
        } else {
            String imagePath = c.getString(c.getColumnIndex("image_filename"));
            if (imagePath.length() > 0) {
                imagePath = F.EMERGENCYPHOTO_FOLDER_PATH + c.getString(c.getColumnIndex("image_filename"));
                imageRight.setupFilePhoto(imagePath, R.drawable.panic_camera, dp50, dp50);
            }
        }
        div.setBorderBtm(true);
        return div.toView();
    }

    private View.OnClickListener eventClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) return;
            int eventid = LeafUtility.parseIntOrZero(v.getTag().toString());
            // Tags that are not positive numbers open nothing.
            if (eventid == 0) return;
            F.openEmergencyEventActivity(ctx, eventid, false);
        }
    };

    // ============================================================================
    @Override
    public void onResume() {
        super.onResume();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(-178771863);

        // Rows are refreshed only when resumeCount is above 1, since setupPage already loads the
        // first page.
        if (resumeCount <= 1) return;
        __showWindowTitleLoading(false);
        update_events();

        LinearLayout content = (LinearLayout) findViewById(R.id.mainContent);
        if (content.getChildCount() > 0) {
            for (int i = 0; i < content.getChildCount(); i++) {
                View div = content.getChildAt(i);
                //***Note: tag of the div is eventid
                if (div.getTag() == null || div.findViewById(R.id.leftMarker) == null || div.findViewById(R.id.leftMarker).getVisibility() != View.VISIBLE)
                    continue;
                int eventid = LeafUtility.parseIntOrZero(div.getTag().toString());
                if (eventid <= 0) continue;
                String s1 = DB.getInstance(ctx).queryDBFor1Item("SELECT isactive FROM emergency_histories WHERE eventid = " + eventid);
                // Only an isactive of "0" hides the marker. Any other result leaves it visible.
                if (s1.equals("0")) div.findViewById(R.id.leftMarker).setVisibility(View.GONE);
            }
        }
    }

    private void update_events() {
        DB db = DB.getInstance(ctx);
        try {
            db.beginTransaction(false);
            // Only events newer than the last one shown are fetched.
            Cursor c = db.rawQuery("SELECT * FROM emergency_histories AS eh, users AS u WHERE eh.userid=u.userid AND eventid > " + lastLoadedEventId + " ORDER BY eh.eventid DESC, eh.isactive DESC");
            if (c.getCount() > 0) {
                final LinearLayout content = (LinearLayout) findViewById(R.id.mainContent);
                // When nothing had been loaded yet, only the "none" text is present, so it is
                // cleared.
                if (lastLoadedEventId == 0)
                    content.removeAllViews();
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    int eventid = c.getInt(c.getColumnIndex("eventid"));
                    if (eventid > lastLoadedEventId) lastLoadedEventId = eventid;
                    try {
                        // An existing row with the same eventid is removed first, so the event
                        // appears once.
                        content.removeView(content.findViewWithTag(eventid));
                    } catch (Exception ex) {
                    }
                    View o = generateEventItem(c);
                    content.addView(o, 0);
                }
            }
            c.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onNotified(String key, JSONObject obj) {
        __showWindowTitleLoading(false);
        // Notifications are ignored while the window is inactive. The next onResume picks up the
        // missed events through update_events.
        if (!windowActive) return;
        if (key.equals("newemergencychat") || key.equals("newemergencyevent")) {
            update_events();
        }
    }

    @Override
    public void onBackPressed() {
        if (!__onBackPressedBehaviors()) return;
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
