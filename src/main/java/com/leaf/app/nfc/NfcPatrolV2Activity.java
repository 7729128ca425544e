/*
 * Runs the patrol screen for one group. It lists today's patrol jobs from the local
 * nfc_patrol_route_local table, opens one job to show its checkpoints, and turns tag scans, skips
 * and patrol starts into posts to nfc/sync-patrol.php. A repeating syncTimer refreshes routes and
 * tags for the current group, and after the first successful pass it syncs all other groups once;
 * each response rewrites the local tables. When a post reports no internet, the action is stored
 * as a row in offline_nfc_touch_v2. Later posts collect those rows, send them as offline_touches,
 * and delete them once the server answers saved_offline_history=1. The atSinglePatrolJob fields
 * switch between the list and the detail view, checkpointWaitingTouch decides which scanned tag is
 * accepted, and mainSyncIsSubmittingOfflineTouches with mainSyncDoneFireRunnable make a start or
 * touch wait while the main sync is uploading offline rows.
 */
package com.leaf.app.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.DbGroup;
import com.leaf.app.obj.DbNfcPatrolRouteLocal;
import com.leaf.app.obj.DbNfcTag;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.NfcPatrolCheckpoint;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is held in instance fields and redrawn from the local tables by refreshUI. Network
 * responses update those tables and then call refreshUI again; they never edit views directly.
 */
public class NfcPatrolV2Activity extends LeafActivity {

    /**
     * Set in onCreate before super.onCreate and cleared in onDestroy, so it points at the live
     * screen only between those two calls.
     */
    public static NfcPatrolV2Activity instance;

    /**
     * Null on a device without NFC; checkNfcAvailability, onResume and onPause all branch on that
     * null.
     */
    private NfcAdapter mNfcAdapter;
    /**
     * The only MIME type accepted by the NDEF filter built in setupForegroundDispatch.
     */
    private static final String MIME_TEXT_PLAIN = "text/plain";

    /**
     * Set only from the noInternet flag of each syncPatrolAsync response. It feeds the job and
     * checkpoint status calls and decides whether refreshOfflineModeText shows the banner.
     */
    private boolean offlineMode = false;
    /**
     * 0 means no group is chosen yet: refreshUI hides every section, onSelectedGroup does nothing
     * and syncPatrolAsync returns before posting.
     */
    private int currentIdGroup = 0;
    /**
     * One-shot flag. onSelectedGroup sets it, and the next syncPatrolAsync reads it and resets it,
     * so only that first sync after a group choice shows the loading indicator.
     */
    private boolean syncShowLoadingIndicator = false;
    /**
     * Set to true after the first successful group-only sync and never reset in this class. The
     * extra pass for all other groups therefore runs once per screen, even if the user later picks
     * another group.
     */
    private boolean syncAllGroupOnce = false;
    /**
     * True while a post carrying offline rows is outstanding; refreshOfflineModeText then adds the
     * uploading suffix. Every response handler clears it before anything else.
     */
    private boolean submittingOfflineTouches = false;
    /**
     * True only while the group-only sync request carries offline rows. startPatrolAsync and
     * submitNfcTagTouchAsync read it so the same rows are not sent by two posts at the same time.
     */
    private boolean mainSyncIsSubmittingOfflineTouches = false;
    /**
     * Holds at most one parked start or touch retry. A second park replaces the first, and the
     * sync response runs it once and then clears it.
     */
    private Runnable mainSyncDoneFireRunnable = null;
    /**
     * A non-empty value means the detail view for that nfc_patrol_route_local id is shown; an
     * empty string means today's list is shown.
     */
    private String atSinglePatrolJobId = "";
    /**
     * Refreshed from the table on every detail redraw. submitNfcTagTouchAsync returns at once
     * while this is null.
     */
    private DbNfcPatrolRouteLocal atSinglePatrolJob;
    /**
     * Captured by refreshUI when it draws the detail view. Start and touch posts take year, month
     * and day from it, so they carry the date at which the job was drawn, not the moment of the
     * post.
     */
    private Calendar atSinglePatrolJobCalendar;
    /**
     * Index of the first checkpoint this user must touch now, or -1. It is recomputed on every
     * detail redraw and used only to highlight that row.
     */
    private int checkpointIndexWaitingTouch = -1;
    /**
     * The checkpoint that a scanned tag must match; null means any found tag gets the "no action"
     * message.
     */
    private NfcPatrolCheckpoint checkpointWaitingTouch = null;

    /**
     * The order matters. The group must be known before handleIntent runs, because
     * onNfcTagDetected compares the tag's group with currentIdGroup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so anything reached during the base class setup can
        // already see the instance.
        instance = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_nfc_v2);

        // Stays null where the device has no NFC hardware.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        __hide(R.id.offlineModeTV);


        __delaySetupPage();
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.patrol, getString(R.string.select_a_group));
        // Tapping the header reopens the group picker with no callback, so a new choice only
        // resyncs and renames the subtitle.
        __setupHeaderClickable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroup(null);
            }
        });

        // A launcher can preselect the group with the id_group extra; a missing extra gives 0 and
        // leads to the picker.
        currentIdGroup = getIntent().getIntExtra("id_group", 0);
        if (currentIdGroup == 0) {
            // With group 0 this call only hides the three sections. The picker callback then
            // handles the launching intent, so a scan that opened the screen is checked against
            // the chosen group.
            refreshUI();
            selectGroup(new Runnable() {
                @Override
                public void run() {
                    handleIntent(getIntent());
                }
            });
        }
        else {
            // The group is given. The sync starts, the list is drawn at once from whatever is
            // already stored locally, and then the launching intent is handled.
            onSelectedGroup();
            refreshUI();
            handleIntent(getIntent());
        }
    }

    /**
     * Foreground dispatch targets this class with FLAG_ACTIVITY_SINGLE_TOP, so scans made while
     * the screen is on top arrive here instead of creating a new screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        F.log("PatrolV2: nfc new intent!");
        handleIntent(intent);
    }

    /**
     * Reads a tag uid from the intent and passes it on only when NFC is enabled and the uid is
     * non-empty. The uid comes from the Tag extra, converted by NfcActivity.bytesToHexString, or
     * otherwise from a "tag_uid" string extra.
     */
    private void handleIntent(Intent intent) {
        F.log("PatrolV2: handleIntent()");

        // The call also switches the three NFC status views, so the screen shows a missing or
        // disabled adapter even when no tag is handled.
        if (checkNfcAvailability()) {
            String tag_uid = null;

            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) {
                tag_uid = NfcActivity.bytesToHexString(tag.getId());
            }
            else {
                // Fallback for intents that carry a ready-made uid string instead of a Tag object.
                tag_uid = intent.getStringExtra("tag_uid");
            }

            if (tag_uid != null && tag_uid.length() != 0) {
                F.log("PatrolV2: handleIntent() nfc tag uid = "+tag_uid);
                onNfcTagDetected(tag_uid);
            }
            else {
                F.log("PatrolV2: handleIntent() no nfc tag uid");
            }
        }
    }

    /**
     * Shows the group picker. A choice stores the group, starts a sync and then runs the callback,
     * so the callback never runs unless a group is chosen.
     */
    private void selectGroup(final Runnable callback) {
        UI.showSelectGroupDialog(ctx, currentIdGroup, null, false, false, "nfc_patrol_v2", true, false, new UI.GroupChangedListener() {
            @Override
            public void newGroupId(int id_group) {
                currentIdGroup = id_group;
                onSelectedGroup();
                if (callback != null) callback.run();
            }
        }, false);
    }

    /**
     * Starts a loading sync for the chosen group and puts its name in the subtitle. It leaves the
     * drawing to refreshUI, which the sync response or the caller triggers.
     */
    private void onSelectedGroup() {
        if (currentIdGroup == 0) return;
        F.log("PatrolV2: onSelectedGroup() currentIdGroup="+currentIdGroup);
        syncShowLoadingIndicator = true;
        // Runs the timer body at once on this thread (syncPatrolAsync(true, false)). The flag set
        // just above makes that first sync show the indicator.
        syncTimer.run();
        __updateWindowSubtitle(DB.getGroupName(ctx, currentIdGroup));
    }

    /**
     * Rebuilds the visible section from the local tables only: nothing when no group is set, the
     * detail view when atSinglePatrolJobId is set, and otherwise today's job list. Each call
     * clears and reinflates the list rows.
     */
    private void refreshUI() {
        F.log("PatrolV2: refreshUI() currentIdGroup="+currentIdGroup);

        if (currentIdGroup == 0) {
            __hide(R.id.offlineModeTV);
            __hide(R.id.todayWrapLL);
            __hide(R.id.singlePatrolJobWrapLL);
        }
        else {
            Calendar c = Calendar.getInstance();
            // Both views filter on for_date equal to today's date in dateformatter_sqldate form,
            // so stored jobs for other dates are never shown.
            String forDate = F.dateformatter_sqldate.format(c.getTime());

            if (atSinglePatrolJobId != null && atSinglePatrolJobId.length() > 0) {
                // we are at a single patrol job detail screen

                F.log("PatrolV2: refreshUI() atSinglePatrolJobId="+atSinglePatrolJobId);

                // The same Calendar that produced forDate, so later start and touch posts send the
                // date of the drawn job.
                atSinglePatrolJobCalendar = c;

                __hide(R.id.todayWrapLL);
                __hide(R.id.singlePatrolJobStartButton);

                DB db = DB.getInstance(ctx);
                try {
                    db.beginTransaction(true);

                    DbNfcPatrolRouteLocal job = null;
                    // The query matches group, today's date and the opened id; only the first row
                    // is read.
                    Cursor cursor = db.rawQuery("SELECT * FROM nfc_patrol_route_local WHERE id_group = '"+currentIdGroup+"' AND for_date = '"+ DB.escapeSql(forDate)+"' AND id_nfc_patrol_route_local = '"+DB.escapeSql(atSinglePatrolJobId)+"'");
                    F.log("PatrolV2: found single job id_nfc_patrol_route_local "+atSinglePatrolJobId);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        job = DbNfcPatrolRouteLocal.fromCursor(cursor);
                        // The opened job object is replaced with the freshly read row, so later
                        // posts use its current id_route and route_index.
                        atSinglePatrolJob = job;
                    }
                    cursor.close();
                    if (job != null) {
                        __show(R.id.singlePatrolJobWrapLL);

                        __setText(R.id.singlePatrolJobDayAndIndexTV, F.dateformatter_nicedate_withday.format(c.getTime())
                                + " - "+getString(R.string.patrol_job)+" #"+(job.route_index+1));
                        __setText(R.id.singlePatrolJobRouteNameTV, job.route_name);
                        __setText(R.id.singlePatrolJobDateTV, job.start_time_formatted+" to "+job.end_time_formatted);

                        DbNfcPatrolRouteLocal.StatusColorIcon status = job.getPatrolJobStatus(ctx, true, false, false, offlineMode, false);
                        __setText(R.id.singlePatrolJobStatusTV, getString(R.string.status)+": "+status.status);
                        UI.textviewSetColor((TextView)findViewById(R.id.singlePatrolJobStatusTV), status.status, status.color);

                        // The button was hidden above, so it reappears only while
                        // canStartPatrolNow holds. Its listener is replaced on every redraw.
                        if (job.canStartPatrolNow()) {
                            __show(R.id.singlePatrolJobStartButton);

                            final DbNfcPatrolRouteLocal jobForStart = job;
                            findViewById(R.id.singlePatrolJobStartButton).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UI.showPrompt(ctx, R.string.confirmation, R.string.start_patrol, R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Runs only after the yes answer of the confirmation
                                            // prompt.
                                            startPatrolAsync(jobForStart);
                                        }
                                    }, null);
                                }
                            });
                        }

                        LinearLayout list = (LinearLayout)findViewById(R.id.singlePatrolJobCheckpointsLL);
                        list.removeAllViews();
                        list.setVisibility(View.VISIBLE);

                        // Cleared before the loop so a checkpoint that is no longer pending loses
                        // its highlight and the scan prompt.
                        checkpointIndexWaitingTouch = -1;
                        checkpointWaitingTouch = null;
                        try {
                            // job.checkpoints holds JSON array text. A parse or element error
                            // jumps to the catch below, which shows the "none" text instead of the
                            // rows.
                            JSONArray checkpoints = new JSONArray(job.checkpoints);
                            F.log("PatrolV2: "+checkpoints.length()+" checkpoints in this job");
                            if (checkpoints.length() > 0) {
                                __setText(R.id.singlePatrolJobDescTV, checkpoints.length()+" "+getString(R.string.patrol_checkpoint));

                                boolean waitingTxtUsed = false;
                                for (int i=0; i<checkpoints.length(); i++) {
                                    JSONObject checkpointObj = checkpoints.getJSONObject(i);
                                    // The third argument is true only for the last element. With 3
                                    // checkpoints, i = 2 gives true, and submitNfcTagTouchAsync
                                    // then also stores an offline end_patrol row for it.
                                    final NfcPatrolCheckpoint cp = NfcPatrolCheckpoint.fromJsonObject(checkpointObj, i, i+1 == checkpoints.length());
                                    View row = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_one_patrol_checkpoint, list, false);
                                    ((TextView)row.findViewById(R.id.checkpointNameTV)).setText(cp.tag_name);
                                    ((TextView)row.findViewById(R.id.timeTV)).setText(cp.time_formatted);
                                    F.log("--- checking checkpoint status for route_index="+job.route_index+"; checkpoint_index="+i);
                                    NfcPatrolCheckpoint.StatusColorIcon cp_status = cp.getStatus(ctx, job, offlineMode, false);
                                    F.log("route_index="+job.route_index+"; checkpoint_index="+i+"; NfcPatrolCheckpoint status="+cp_status.status);
                                    String statustxt = cp_status.status;
                                    // Only the first checkpoint whose status starts with the
                                    // waiting text keeps its text and icon. For statuses waiting,
                                    // waiting, the second row gets an empty status and a hidden
                                    // icon.
                                    if (cp_status.status.startsWith(getString(R.string.waiting))) {
                                        // check waitingTxtUsed to avoid display multiple waiting on multiple right hand side of checkpoints
                                        if (!waitingTxtUsed) {
                                            waitingTxtUsed = true;
                                        }
                                        else {
                                            statustxt = "";
                                            cp_status.iconResId = 0;
                                        }
                                    }
                                    __setText(row, R.id.checkpointStatusTV, statustxt);
                                    UI.textviewSetColor((TextView) row.findViewById(R.id.checkpointStatusTV), statustxt, cp_status.color);
                                    MyImageView icon = (MyImageView) row.findViewById(R.id.checkpointStatusIconImg);
                                    if (cp_status.iconResId > 0) {
                                        icon.setupResourcePhoto(cp_status.iconResId);
                                        icon.setVisibility(View.VISIBLE);
                                    }
                                    else icon.setVisibility(View.INVISIBLE);

                                    // A checkpoint can wait for a touch only if it is not
                                    // Completed or Skipped, its touch date equals that literal,
                                    // and canPatrol allows it for this job.
                                    if (!cp.nfc_touch_status.equals("Completed") && !cp.nfc_touch_status.equals("Skipped") && cp.nfc_touch_date.equals("0000-00-00 00:00:00") && cp.canPatrol(job)) {

                                        // The touch window is the checkpoint's own tolerance
                                        // window. A late touch is also allowed when the checkpoint
                                        // permits it, its tolerance end has passed, and the job
                                        // itself is still inside its tolerance window.
                                        if (cp.isWithinToleranceStartTimeAndEndTime() || (cp.nfc_touch_can_late_patrol == 1 && cp.isOverToleranceEndTime() && job.isWithinToleranceStartTimeAndEndTime())) {

                                            // Only the late case reaches here outside the window.
                                            // The flag later makes onNfcTagDetected ask for a late
                                            // reason before submitting.
                                            if (!cp.isWithinToleranceStartTimeAndEndTime()) cp.is_late_patrol = true;

                                            // Only the user who started the patrol gets a waiting
                                            // checkpoint, and only for a checkpoint nobody has
                                            // touched yet (nfc_touch_by_id_user 0).
                                            if (job.nfc_patrol_started_by_id_user == Settings.userid) {
                                                if (cp.nfc_touch_by_id_user == 0) {

                                                    // Only the first qualifying checkpoint in list order
                                                    // is taken, so later ones stay unhighlighted until
                                                    // it is done and the screen is redrawn.
                                                    if (checkpointIndexWaitingTouch == -1) {
                                                        F.log("it is my job and waiting my touch"+(cp.is_late_patrol ? ". (Late)" : ""));
                                                        checkpointIndexWaitingTouch = i;
                                                        checkpointWaitingTouch = cp;

                                                        // The options button appears only when the
                                                        // checkpoint allows skipping and a tag-problem list
                                                        // has been received from the server.
                                                        if (cp.nfc_touch_can_skip == 1) {
                                                            if (Settings.nfc_patrol_tag_problems.length() > 0) {
                                                                MyImageView optionImg = (MyImageView) row.findViewById(R.id.checkpointOptionImg);
                                                                optionImg.setVisibility(View.VISIBLE);
                                                                optionImg.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // For non-admins the second label and the second
                                                                        // runnable are both null, so the two arrays keep the
                                                                        // same length of two.
                                                                        String[] opts = {
                                                                                getString(R.string.report_nfc_tag_problem)+" & "+getString(R.string.skip),
                                                                                ((F.isAdmin()) ? "Fake Scan (Admin)" : null)
                                                                        };
                                                                        Runnable[] fs = {
                                                                                new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        skipCheckpointPopup(cp);
                                                                                    }
                                                                                },
                                                                                F.isAdmin() ? new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        // The admin entry feeds the checkpoint's own uid
                                                                                        // into the same path a real scan takes.
                                                                                        onNfcTagDetected(cp.uid);
                                                                                    }
                                                                                } : null
                                                                        };
                                                                        UI.showSelectionDialog(ctx, getString(R.string.actions), opts, fs, null);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }

                                                }
                                            }

                                        }
                                    }

                                    // Highlights the row of the checkpoint that is waiting for a
                                    // touch.
                                    if (checkpointIndexWaitingTouch == i) row.setBackgroundColor(Color.parseColor("#fffea6"));
                                    list.addView(row);
                                }
                            }
                            else __setText(R.id.singlePatrolJobDescTV, R.string.none_at_the_moment);
                        } catch (Exception e) {
                            e.printStackTrace();
                            __setText(R.id.singlePatrolJobDescTV, R.string.none_at_the_moment);
                        }

                        // Marked successful only on the path where the job was found. The return
                        // below still passes through the finally that ends the transaction.
                        db.setTransactionSuccessful();
                    }
                    else {
                        // The opened job is no longer among today's rows, for example after a
                        // resync replaced them. onBackPressed clears the detail fields and redraws
                        // today's list, and the return skips the scan prompt update below.
                        onBackPressed();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }

                // The scan image is shown only while a checkpoint waits for this user's touch.
                if (checkpointWaitingTouch != null) __show(R.id.scanTagImgRL);
                else __hide(R.id.scanTagImgRL);
            }
            else {
                // today dash

                __show(R.id.todayWrapLL);
                // The list view never expects a scan, so the detail section and the scan prompt
                // are both hidden.
                __hide(R.id.singlePatrolJobWrapLL);
                __hide(R.id.scanTagImgRL);

                LinearLayout list = (LinearLayout)findViewById(R.id.todaysRoutesLL);
                list.removeAllViews();
                list.setVisibility(View.VISIBLE);

                DB db = DB.getInstance(ctx);
                try {
                    db.beginTransaction(true);

                    // Rows come out in route_index order, which matches the "#n" labels.
                    Cursor cursor = db.rawQuery("SELECT * FROM nfc_patrol_route_local WHERE id_group = '"+currentIdGroup+"' AND for_date = '"+DB.escapeSql(forDate)+"' ORDER BY route_index");
                    F.log("PatrolV2: "+cursor.getCount()+" jobs today");
                    if (cursor.getCount() > 0) {
                        String task_desc = getString(R.string.x_patrol_job_today);
                        // Example: with 3 jobs, "(s)" in the template becomes "s"; with 1 job it
                        // is removed. The count is then formatted into the template.
                        if (cursor.getCount() > 1) task_desc = task_desc.replace("(s)", "s");
                        if (cursor.getCount() == 1) task_desc = task_desc.replace("(s)", "");
                        task_desc = String.format(task_desc, cursor.getCount()+"");
                        task_desc += " - "+F.dateformatter_nicedate_withday.format(c.getTime());
                        __setText(R.id.taskDescTodayTV, task_desc);

                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {

                            // A row that fromCursor cannot build is skipped, but the cursor still
                            // advances at the bottom of the loop.
                            final DbNfcPatrolRouteLocal job = DbNfcPatrolRouteLocal.fromCursor(cursor);
                            if (job != null) {

                                View row = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_one_patrol_route, list, false);

                                TextView routeNameTV = (TextView)row.findViewById(R.id.routeNameTV);
                                routeNameTV.setText(job.route_name);

                                TextView indexTV = (TextView)row.findViewById(R.id.indexTV);
                                indexTV.setText("#"+(job.route_index+1));

                                TextView timeTV = (TextView)row.findViewById(R.id.timeTV);
                                timeTV.setText(job.start_time_formatted+"\nto\n"+job.end_time_formatted);

                                MyImageView icon =(MyImageView)row.findViewById(R.id.routeStatusIconImg);
                                TextView statusTV = (TextView)row.findViewById(R.id.routeStatusTV);
                                DbNfcPatrolRouteLocal.StatusColorIcon status = job.getPatrolJobStatus(ctx, true, true, true, offlineMode, false);
                                statusTV.setText(status.status);
                                statusTV.setTextColor(status.color);
                                if (status.iconResId > 0) {
                                    icon.setupResourcePhoto(status.iconResId);
                                    icon.setVisibility(View.VISIBLE);
                                }
                                else icon.setVisibility(View.INVISIBLE);

                                row.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        F.log("clicked one patrol route");
                                        // The row only records which job to open. The following
                                        // refreshUI re-reads it from the table and captures the
                                        // date Calendar.
                                        atSinglePatrolJobId = job.id_nfc_patrol_route_local;
                                        atSinglePatrolJob = job;

                                        // get location so that it can be reported via nfc gps geotagging
                                        if (Settings.nfc_patrol_enable_geotagging == 1) {
                                            F.log("geotagging on nfc tag, try to get latest location now to be reported back when submit nfc touch");
                                            F.setupLocationServiceTimer(ctx);
                                        }

                                        refreshUI();
                                    }
                                });

                                list.addView(row);
                            }

                            cursor.moveToNext();
                        }
                    }
                    else __setText(R.id.taskDescTodayTV, R.string.none_at_the_moment);

                    cursor.close();
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Sends a start_patrol request for the job on the captured date. Precondition:
     * atSinglePatrolJobCalendar is set, which holds only after refreshUI has drawn the detail
     * view. Pending offline rows travel along, and a no-internet answer is stored as an offline
     * start_patrol row.
     */
    private void startPatrolAsync(final DbNfcPatrolRouteLocal job) {
        String forDate = F.dateformatter_sqldate.format(atSinglePatrolJobCalendar.getTime());

        final int id_group = currentIdGroup;
        // Calendar.MONTH is zero-based, hence +1: March gives MONTH 2 and sends month=3.
        String postStr = "start_patrol=1&id_group="+id_group+"&route_index="+job.route_index+"&year="+atSinglePatrolJobCalendar.get(Calendar.YEAR)+"&month="+(atSinglePatrolJobCalendar.get(Calendar.MONTH)+1)+"&day="+atSinglePatrolJobCalendar.get(Calendar.DAY_OF_MONTH);
        // The free-typed patrol name is sent only when the feature is on and the name is
        // non-empty.
        if (Settings.nfc_patrol_can_change_patrol_by_name == 1 && Settings.nfc_patrol_person_name.length() > 0){
            postStr += "&patrol_by_name=" + F.urlEncode(Settings.nfc_patrol_person_name);
        }

        OfflineSyncInput si = getSyncInputForOffline();

        // If the main sync is already uploading offline rows, this start is parked and retried
        // after that sync's response. The retry gathers the offline rows again, so it does not
        // resend rows that the sync has removed.
        if (mainSyncIsSubmittingOfflineTouches && si.offlineArr.length() > 0) {
            F.log("has offline thing to submit but main sync alrd submitting");
            __showLoadingIndicator(false);
            mainSyncDoneFireRunnable = new Runnable() {
                @Override
                public void run() {
                    __hideLoadingIndicator();
                    startPatrolAsync(job);
                }
            };
            UI.showMessageBox(ctx, R.string.pleasewait, R.string.system_still_submitting_offline_records, null, false);
            return;
        }

        // Tells the banner that this request is uploading offline rows.
        submittingOfflineTouches = (si.offlineArr.length() > 0);
        if (submittingOfflineTouches) refreshOfflineModeText();

        if (si.offlineArr.length() > 0) postStr += "&offline_touches="+ F.urlEncode(si.offlineArr.toString());

        final String ymd = forDate;
        __showLoadingIndicator(false);
        API.postAsync(ctx, "nfc/sync-patrol.php", postStr, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                // The response may arrive after the screen has finished; nothing is touched then.
                if (ctx == null || finished) return;

                submittingOfflineTouches = false;

                __hideLoadingIndicator();

                // Offline start: the row gets id_tag 0, a random uuid suffixed with the user id,
                // and the drawn date. offlineMode is not changed here, so the banner refresh shows
                // text only if a sync already found no internet.
                if (ar.noInternet) {
                    F.log("PatrolV2: sync-patrol.php (start_patrol) no internet");
                    DB db = DB.getInstance(ctx);
                    try {
                        db.beginTransaction(true);
                        String uuid = UUID.randomUUID().toString()+"-"+Settings.userid;
                        db.execute("INSERT INTO offline_nfc_touch_v2 (id_tag, datetime, uuid, action, id_group, id_route, for_date, route_index) VALUES (0, '" + F.getSqlDateTimeString() + "', '" + DB.escapeSql(uuid) + "', 'start_patrol', '" + job.id_group + "', '" + job.id_route + "', '" + DB.escapeSql(ymd) + "', '" + job.route_index + "')");
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }
                    UI.showMessageBox(ctx, R.string.running_in_offline_mode, R.string.patrolling_offline_explanation, null);
                    refreshUI();
                    refreshOfflineModeText();
                } else if (ar.ok()) {
                    F.log("PatrolV2: sync-patrol.php (start_patrol) success");

                    // update local db
                    if (ar.obj.has("routes")) {
                        DB db = DB.getInstance(ctx);
                        try {
                            db.beginTransaction(true);
                            saveRoutesFromSyncResponse(ar.obj.optJSONArray("routes"), true, ar.obj.optInt("route_index_only", -1), id_group, db);
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            db.endTransaction();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshUI();
                            }
                        });
                    }
                    else {
                        // ask for sync
                        syncPatrolAsync(true, true);
                    }
                } else {
                    // Even on failure the server may return routes, and they are stored the same
                    // way so the screen shows its current view of the job.
                    F.log("PatrolV2: sync-patrol.php (start_patrol) failed status_code = " + ar.statusCode);

                    ar.popupError(ctx);

                    // update local db
                    if (ar.obj.has("routes")) {
                        DB db = DB.getInstance(ctx);
                        try {
                            db.beginTransaction(true);
                            saveRoutesFromSyncResponse(ar.obj.optJSONArray("routes"), true, ar.obj.optInt("route_index_only", -1), id_group, db);
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            db.endTransaction();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshUI();
                            }
                        });
                    }
                    else {
                        // ask for sync
                        syncPatrolAsync(true, true);
                    }
                }

                // delete offline sync input if needed?
                if (ar.obj != null) {
                    // Only the ids gathered before this post are deleted, so offline rows stored
                    // while the post was in flight remain for the next upload.
                    if (ar.obj.optInt("saved_offline_history") == 1) {
                        if (si.id_offline_nfc_touch_v2s.size() > 0) {
                            DB db = DB.getInstance(ctx);
                            try {
                                db.beginTransaction(true);
                                db.execute("DELETE FROM offline_nfc_touch_v2 WHERE id_offline_nfc_touch_v2 IN (" + F.joinList(si.id_offline_nfc_touch_v2s, ", ") + ")");
                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                db.endTransaction();
                            }
                        }
                    }
                }
            }
        }, 99, true);
    }

    /**
     * Offers one choice per entry of the tag-problem JSON object, plus "Other" last; each choice
     * skips the checkpoint with a reason. A key becomes the reason for a listed choice. "Other"
     * asks for free text, and the trimmed text is sent in the same reason field. With 3 entries
     * the dialog has 4 options. Text that does not parse as a JSON object lands in the catch and
     * no dialog is shown.
     */
    private void skipCheckpointPopup(final NfcPatrolCheckpoint cp) {

        JSONObject obj;
        try {
            obj = new JSONObject(Settings.nfc_patrol_tag_problems);
            // One extra slot in both arrays is kept for "Other".
            String[] ts = new String[obj.length() + 1];
            Runnable[] fs = new Runnable[obj.length() + 1];

            int i = 0;
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                try {
                    final String key = it.next();
                    ts[i] = obj.getString(key);
                    fs[i] = new Runnable() {
                        @Override
                        public void run() {
                            skipCheckpointAsync(key, cp);
                        }
                    };
                    i++;
                } catch (JSONException ignored) {}
            }

            ts[i] = getString(R.string.other);
            fs[i] = new Runnable() {
                @Override
                public void run() {
                    UI.showPromptText(ctx, getString(R.string.report_nfc_tag_problem), cp.tag_name, "", getString(R.string.ok), getString(R.string.cancel), new LeafUI.PromptInputTextCallback() {
                        @Override
                        public void getText(String str) {
                            // Blank input is ignored; nothing is submitted and the checkpoint
                            // stays waiting.
                            if (str.trim().length() > 0) {
                                skipCheckpointAsync(str.trim(), cp);
                            }
                        }
                    }, null);
                }
            };

            UI.showSelectionDialog(ctx, getString(R.string.report_nfc_tag_problem)+"\n("+cp.tag_name+")", ts, fs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a minimal tag object from the checkpoint's id_tag, converted to text, and its uid. It
     * then submits a skip with no late reason.
     */
    public void skipCheckpointAsync(String reasonKey, NfcPatrolCheckpoint cp) {
        F.log("skipCheckpointAsync() reasonKey="+reasonKey+" ; cp="+cp.checkpoint_index);
        DbNfcTag tag = new DbNfcTag();
        tag.id_tag = cp.id_tag+"";
        tag.uid = cp.uid;
        submitNfcTagTouchAsync(tag, cp, reasonKey, null);
    }

    /**
     * Looks the uid up in the local nfc_tag table. It accepts the tag only if it belongs to the
     * current group, and then matches it against the waiting checkpoint. An unknown uid starts an
     * online lookup instead; a tag of another group only shows a message.
     */
    public void onNfcTagDetected(String tag_uid) {
        F.log("onNfcTagDetected() id_group="+currentIdGroup+" ; uid="+tag_uid);

        DbNfcTag foundTag = null;
        DB db = DB.getInstance(ctx);
        try {
            db.beginTransaction(true);
            Cursor cursor = db.rawQuery("SELECT * FROM nfc_tag WHERE uid = '"+DB.escapeSql(tag_uid)+"'");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                DbNfcTag tag = DbNfcTag.fromCursor(cursor);
                if (tag != null) {
                    if (tag.id_group == currentIdGroup) {
                        F.log("PatrolV2: onNfcTagDetected() id_tag = "+tag.id_tag);
                        foundTag = tag;
                    }
                    else {
                        F.log("PatrolV2: onNfcTagDetected() id_tag = "+tag.id_tag+" BUT it is for id_group = "+tag.id_group);
                        String gname = DB.getGroupName(ctx, currentIdGroup, false);
                        UI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.nfc_tag_belong_to_x, gname), null);
                    }
                }
                else {
                    F.log("PatrolV2: onNfcTagDetected() tag found but object null");
                }
            }
            else {
                F.log("PatrolV2: onNfcTagDetected() tag not found");

                F.toast(ctx, getString(R.string.not_found)+". "+getString(R.string.checking_nfc_tag_online));
                // The online lookup runs asynchronously. This scan is not retried, and the user is
                // asked to touch the tag again once it is saved.
                checkTagUidOnlineAsync(tag_uid);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        if (foundTag != null) {
            if (checkpointWaitingTouch != null) {
                // The checkpoint's id_tag is turned into text for the comparison with the tag's
                // text id, e.g. 12 becomes "12".
                if ((checkpointWaitingTouch.id_tag+"").equals(foundTag.id_tag)) {
                    // correct tag

                    if (checkpointWaitingTouch.is_late_patrol) {
                        F.log("PatrolV2: onNfcTagDetected() this is the tag we are waiting for. ask late reason before submit touch record");
                        final DbNfcTag t2 = foundTag;
                        UI.showPromptRequiredText(ctx, getString(R.string.late), getString(R.string.enter_reason_why_late), "", getString(R.string.ok), new LeafUI.PromptInputTextCallback() {
                            @Override
                            public void getText(String lateReason) {
                                F.log("PatrolV2: onNfcTagDetected() late reason = "+lateReason);
                                // checkpointWaitingTouch is read when the reason is entered, not
                                // when the tag was scanned, so a redraw in between changes which
                                // checkpoint is submitted.
                                submitNfcTagTouchAsync(t2, checkpointWaitingTouch, null, lateReason);
                            }
                        }, false);
                    }
                    else {
                        F.log("PatrolV2: onNfcTagDetected() this is the tag we are waiting for. submit touch record");
                        submitNfcTagTouchAsync(foundTag, checkpointWaitingTouch, null, null);
                    }
                }
                else {
                    F.log("PatrolV2: onNfcTagDetected() this is NOT the tag we are waiting for");

                    UI.showMessageBox(ctx, getString(R.string.wrong_patrol_checkpoint), getString(R.string.please_go_to_x_before_x, checkpointWaitingTouch.tag_name, checkpointWaitingTouch.end_time_formatted_with_tolerance), null);
                }
            }
            else {
                F.log("PatrolV2: onNfcTagDetected() we are not waiting for any tag");

                UI.showMessageBox(ctx, getString(R.string.no_action_to_perform), getString(R.string.patrol_checkpoint)+" "+getString(R.string.name)+": "+foundTag.name, null);
            }
        }
    }


    /**
     * Asks the server about a uid that is not stored locally. If the server knows it and its group
     * exists locally, the tag is stored and the user is asked to scan again. The status code 2
     * branch offers to register the tag as a patrol checkpoint of the current group, but only for
     * users whose can_manage_nfc_tag permission lists that group.
     */
    private void checkTagUidOnlineAsync(final String tag_uid) {
        __showLoadingIndicator(false);

        String postStr = "tag_uid=" + tag_uid;
        API.postAsync(ctx, "nfc/check-tag-v2.php", postStr, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                if (ctx == null || finished) return;

                __hideLoadingIndicator();

                if (ar.ok()) {
                    F.log("PatrolV2: check-tag-v2.php found in cloud server");
                    try {
                        int id_group = ar.obj.getInt("id_group");
                        // A non-empty result means the tag's group also exists in the local groups
                        // table. Otherwise the tag is not stored and the other-group message
                        // appears.
                        String temp = DB.getInstance(ctx).queryDBFor1Item("SELECT groupid FROM groups WHERE groupid = "+id_group);

                        if (temp.length() > 0) {
                            DbNfcTag tag = DbNfcTag.fromJsonObject(ar.obj);
                            if (tag != null) {
                                F.log("PatrolV2: save new nfc_tag in local db");
                                DB.getInstance(ctx).executeWithTransaction(tag.getInsertQueryString());
                                UI.showMessageBox(ctx, R.string.saved, R.string.please_touch_again, null);
                            }
                            else {
                                UI.showMessageBox(ctx, R.string.sorry, R.string.failed_to_save, null);
                            }
                        }
                        else {
                            LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.nfc_diff_group), null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if (ar.statusCode(2)) {
                    F.log("PatrolV2: nfc_tag not found in cloud server, try setup now");

                    // get location so that it can be reported via nfc gps geotagging
                    if (Settings.nfc_patrol_enable_geotagging == 1) {
                        F.log("geotagging on nfc tag, try to get latest location now to be reported back when submit nfc tag name");
                        F.setupLocationServiceTimer(ctx);
                    }

                    final String gname = DB.getGroupName(ctx, currentIdGroup);

                    // check setup permission
                    ArrayList<Integer> arr = Settings.getIdGroupsWithRolePermission("can_manage_nfc_tag");
                    // Setup is offered only for the current group, and only if the permission list
                    // contains it.
                    if (arr.size() > 0 && arr.contains(currentIdGroup)) {
                        LeafUI.showPrompt(ctx, getString(R.string.new_tag_found), getString(R.string.nfc_setup_for_x_as, gname), getString(R.string.patrol_checkpoint), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String proposedValue = "";
                                        UI.showPromptText(ctx, gname, getString(R.string.name_this_tag, getString(R.string.patrol_checkpoint)), proposedValue, getString(R.string.ok), getString(R.string.cancel), new LeafUI.PromptInputTextCallback() {
                                            @Override
                                            public void getText(String explanation) {
                                                __showLoadingIndicator(false);
                                                // The tag is registered with type=checkpoint under
                                                // the current group, using the entered name.
                                                String postStr = "tag_uid=" + tag_uid + "&type=checkpoint&groupid=" + currentIdGroup + "&tagname=" + F.urlEncode(explanation);
                                                API.postAsync(ctx, "nfc/setup-tag.php", postStr, new API.APIResponseHandler() {
                                                            @Override
                                                            public void processResponse(API.APIResponse ar) {
                                                                if (ctx == null || finished) return;

                                                                __hideLoadingIndicator();

                                                                if (ar.ok()) {
                                                                    F.log("PatrolV2: setup-tag.php OK");
                                                                    LeafUI.showMessageBox(ctx, getString(R.string.success), getString(R.string.nfc_tag_setup_success), null);

                                                                    // On success the tag object is built from the
                                                                    // response and stored locally, so the next scan of
                                                                    // this uid is found there.
                                                                    DbNfcTag tag = DbNfcTag.fromJsonObject(ar.obj);
                                                                    if (tag != null) {
                                                                        F.log("PatrolV2: save new nfc_tag");
                                                                        DB.getInstance(ctx).executeWithTransaction(tag.getInsertQueryString());
                                                                    }
                                                                }
                                                                else if (ar.statusCode(2)) {
                                                                    F.log("PatrolV2: nfc_tag already exists");
                                                                    LeafUI.showMessageBox(ctx, getString(R.string.error), getString(R.string.invalidrequest), null);
                                                                }
                                                                else {
                                                                    ar.popupError(ctx);
                                                                }
                                                            }
                                                        }
                                                );
                                            }
                                        }, null);
                                    }
                                }
                                , null);
                    }
                    else {
                        LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.you_cannot_add_nfc_tag_in_x, gname), null);
                    }
                }
                else if (ar.noInternet) {
                    UI.showMessageBox(ctx, R.string.sorry, R.string.failedtoconnect, null);
                } else {
                    ar.popupError(ctx);
                }
            }
        });
    }

    /**
     * Posts a checkpoint touch, or a skip when skipReasonKey is non-null, for the opened job on
     * its drawn date. It returns at once when no job is open. Pending offline rows travel along. A
     * no-internet answer stores the action as an offline row, plus an end_patrol row for the last
     * checkpoint.
     */
    private void submitNfcTagTouchAsync(final DbNfcTag t, final NfcPatrolCheckpoint checkpoint, final String skipReasonKey, final String lateReason) {
        if (atSinglePatrolJob == null) return;
        F.log("submitNfcTagTouchAsync()");

        String forDate = F.dateformatter_sqldate.format(atSinglePatrolJobCalendar.getTime());

        // A touch sends this uuid in the post. A skip post carries no uuid, but its offline row
        // still stores it.
        final String uuid = UUID.randomUUID().toString()+"-"+Settings.userid;
        final int id_group = currentIdGroup;
        // A touch posts patrol_touch with the uuid; a skip posts skip_patrol_touch with the
        // URL-encoded reason. Both share the group, route, index and date fields, where month is
        // one-based as in startPatrolAsync.
        String postStr = ((skipReasonKey == null) ? "patrol_touch=1&uuid="+uuid : "skip_patrol_touch=1&skip_reason=" + F.urlEncode(skipReasonKey)) + "&id_group="+id_group+"&id_route="+atSinglePatrolJob.id_route+"&route_index="+atSinglePatrolJob.route_index+"&year="+atSinglePatrolJobCalendar.get(Calendar.YEAR)+"&month="+(atSinglePatrolJobCalendar.get(Calendar.MONTH)+1)+"&day="+atSinglePatrolJobCalendar.get(Calendar.DAY_OF_MONTH);
        postStr += "&tag_uid="+t.uid+"&id_tag="+t.id_tag+"&checkpoint_index="+checkpoint.checkpoint_index;
        if (lateReason != null && lateReason.length() > 0) {
            postStr += "&late_reason=" + F.urlEncode(lateReason);
        }
        if (Settings.nfc_patrol_can_change_patrol_by_name == 1 && Settings.nfc_patrol_person_name.length() > 0){
            postStr += "&patrol_by_name=" + F.urlEncode(Settings.nfc_patrol_person_name);
        }

        OfflineSyncInput si = getSyncInputForOffline();

        // Same parking rule as in startPatrolAsync. The retry resubmits with the same tag,
        // checkpoint and reasons after the main sync answers.
        if (mainSyncIsSubmittingOfflineTouches && si.offlineArr.length() > 0) {
            F.log("has offline thing to submit but main sync alrd submitting");
            __showLoadingIndicator(false);
            mainSyncDoneFireRunnable = new Runnable() {
                @Override
                public void run() {
                    __hideLoadingIndicator();
                    submitNfcTagTouchAsync(t, checkpoint, skipReasonKey, lateReason);
                }
            };
            UI.showMessageBox(ctx, R.string.pleasewait, R.string.system_still_submitting_offline_records, null, false);
            return;
        }

        submittingOfflineTouches = (si.offlineArr.length() > 0);
        if (submittingOfflineTouches) refreshOfflineModeText();

        if (si.offlineArr.length() > 0) postStr += "&offline_touches="+ F.urlEncode(si.offlineArr.toString());

        final String touch_uuid = uuid;
        final String ymd = forDate;
        __showLoadingIndicator(false);
        API.postAsync(ctx, "nfc/sync-patrol.php", postStr, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                if (ctx == null || finished) return;

                F.log("PatrolV2: sync-patrol.php (patrol_touch) resp="+ar.rawData);

                submittingOfflineTouches = false;

                __hideLoadingIndicator();

                if (ar.noInternet) {
                    F.log("PatrolV2: sync-patrol.php (patrol_touch) no internet");

                    DB db = DB.getInstance(ctx);
                    try {
                        db.beginTransaction(true);

                        // The action column repeats the touch or skip choice of the post. Missing
                        // skip or late reasons are stored as empty strings so each column gets a
                        // value.
                        String str = "INSERT INTO offline_nfc_touch_v2 (id_tag, datetime, uuid, action, id_group, id_route, for_date, route_index, checkpoint_index, skip_reason, late_reason) VALUES ("+t.id_tag+", '" + F.getSqlDateTimeString() + "', '" + DB.escapeSql(touch_uuid) + "', '"+((skipReasonKey == null) ? "patrol_touch" : "skip_patrol_touch")+"', '" + id_group + "', '"+atSinglePatrolJob.id_route+"', '"+DB.escapeSql(ymd)+"', '"+atSinglePatrolJob.route_index+"', '"+checkpoint.checkpoint_index+"', '"+DB.escapeSql((skipReasonKey == null) ? "" : skipReasonKey)+"', '"+DB.escapeSql((lateReason == null) ? "" : lateReason)+"')";
                        db.execute(str);

                        // if is_last_checkpoint, we record "end_patrol" offline
                        if (checkpoint.is_last_checkpoint) {
                            F.log("is_last_checkpoint! add 'end_patrol' offline record");
                            db.execute("INSERT INTO offline_nfc_touch_v2 (id_tag, datetime, uuid, action, id_group, id_route, for_date, route_index) VALUES (0, '" + F.getSqlDateTimeString() + "', '" + DB.escapeSql(touch_uuid)+"2" + "', 'end_patrol', '" + atSinglePatrolJob.id_group + "', '" + atSinglePatrolJob.id_route + "', '" + DB.escapeSql(ymd) + "', '" + atSinglePatrolJob.route_index + "')");
                        }

                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }
                    UI.showMessageBox(ctx, R.string.running_in_offline_mode, R.string.patrolling_offline_explanation, null);
                    refreshUI();
                    refreshOfflineModeText();
                } else if (ar.ok()) {
                    F.log("PatrolV2: sync-patrol.php (patrol_touch) success");

                    // update local db
                    if (ar.obj.has("routes")) {
                        DB db = DB.getInstance(ctx);
                        try {
                            db.beginTransaction(false);
                            saveRoutesFromSyncResponse(ar.obj.optJSONArray("routes"), true, ar.obj.optInt("route_index_only", -1), id_group, db);
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            db.endTransaction();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshUI();
                            }
                        });
                    }
                    else {
                        // ask for sync
                        syncPatrolAsync(true, true);
                    }
                } else {
                    F.log("PatrolV2: sync-patrol.php (patrol_touch) failed status_code = " + ar.statusCode);

                    ar.popupError(ctx);

                    // update local db
                    if (ar.obj.has("routes")) {
                        DB db = DB.getInstance(ctx);
                        try {
                            db.beginTransaction(false);
                            saveRoutesFromSyncResponse(ar.obj.optJSONArray("routes"), true, ar.obj.optInt("route_index_only", -1), id_group, db);
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            db.endTransaction();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshUI();
                            }
                        });
                    }
                    else {
                        // ask for sync
                        syncPatrolAsync(true, true);
                    }
                }

                // delete offline sync input if needed
                if (ar.obj != null) {
                    // As in startPatrolAsync, only the offline rows gathered before the post are
                    // deleted.
                    if (ar.obj.optInt("saved_offline_history") == 1) {
                        if (si.id_offline_nfc_touch_v2s.size() > 0) {
                            DB db = DB.getInstance(ctx);
                            try {
                                db.beginTransaction(true);
                                db.execute("DELETE FROM offline_nfc_touch_v2 WHERE id_offline_nfc_touch_v2 IN (" + F.joinList(si.id_offline_nfc_touch_v2s, ", ") + ")");
                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                db.endTransaction();
                            }
                        }
                    }
                }
            }
        }, 99, true);
    }

    /**
     * Carries the offline rows read for one post: their ids, for deletion after confirmation, and
     * their JSON form, for the offline_touches parameter.
     */
    private class OfflineSyncInput {
        ArrayList<Integer> id_offline_nfc_touch_v2s = new ArrayList<>();
        JSONArray offlineArr = new JSONArray();
    }

    /**
     * Reads every row of offline_nfc_touch_v2, whatever its group, into one JSON object per row.
     * An empty table gives an empty array, and callers then add no offline_touches parameter.
     */
    private OfflineSyncInput getSyncInputForOffline() {
        OfflineSyncInput ret = new OfflineSyncInput();

        DB db = DB.getInstance(ctx);
        try {
            db.beginTransaction(false);
            Cursor cursor = db.rawQuery("SELECT * FROM offline_nfc_touch_v2");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ret.id_offline_nfc_touch_v2s.add(cursor.getInt(cursor.getColumnIndex("id_offline_nfc_touch_v2")));
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("id_tag", cursor.getInt(cursor.getColumnIndex("id_tag")));
                        obj.put("datetime", cursor.getString(cursor.getColumnIndex("datetime")));
                        obj.put("uuid", cursor.getString(cursor.getColumnIndex("uuid")));
                        obj.put("action", cursor.getString(cursor.getColumnIndex("action")));
                        obj.put("id_route", cursor.getInt(cursor.getColumnIndex("id_route")));
                        obj.put("for_date", cursor.getString(cursor.getColumnIndex("for_date")));
                        obj.put("id_group", cursor.getInt(cursor.getColumnIndex("id_group")));
                        obj.put("route_index", cursor.getInt(cursor.getColumnIndex("route_index")));
                        obj.put("checkpoint_index", cursor.getInt(cursor.getColumnIndex("checkpoint_index")));
                        obj.put("late_reason", cursor.getString(cursor.getColumnIndex("late_reason")));
                        obj.put("skip_reason", cursor.getString(cursor.getColumnIndex("skip_reason")));
                        ret.offlineArr.put(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Timer body for a group-only sync without a forced indicator. Each sync response reposts it
     * with the interval it computed, and onPause removes it.
     */
    private Runnable syncTimer = new Runnable() {
        @Override
        public void run() {
            syncPatrolAsync(true, false);
        }
    };

    /**
     * Posts a sync for today's date. With currentIdGroupOnly it sends the group, its local tag ids
     * and any offline rows; otherwise it asks for every group except the current one and sends no
     * offline rows. The response stores tags and routes, schedules the next run of syncTimer,
     * deletes the offline rows the server confirmed, and releases a parked start or touch.
     */
    public void syncPatrolAsync(final boolean currentIdGroupOnly, boolean forceShowLoading) {
        // Captured so the response stores routes under the group that was current when the request
        // was made.
        final int id_group = currentIdGroup;
        if (id_group == 0) return;

        F.log("PatrolV2: syncPatrol()");
        // The one-shot flag is consumed even when forceShowLoading already forces the indicator.
        boolean showLoading = (syncShowLoadingIndicator || forceShowLoading);
        syncShowLoadingIndicator = false;
        if (showLoading) {
            __showLoadingIndicator(false);
        }

        Calendar c = Calendar.getInstance();
        // last_nfc_tag_sync is sent as stored; it is replaced only after a response whose tags
        // were saved.
        String postStr = "year="+c.get(Calendar.YEAR)+"&month="+(c.get(Calendar.MONTH)+1)+"&day="+c.get(Calendar.DAY_OF_MONTH)+"&last_nfc_tag_sync="+Settings.last_nfc_tag_sync;

        OfflineSyncInput si = (currentIdGroupOnly) ? getSyncInputForOffline() : null;
        submittingOfflineTouches = (si != null && si.offlineArr.length() > 0);
        if (submittingOfflineTouches) refreshOfflineModeText();
        // Only group-only syncs can set this, because the other-groups sync never carries offline
        // rows.
        mainSyncIsSubmittingOfflineTouches = submittingOfflineTouches;

        if (si != null && si.offlineArr.length() > 0) postStr += "&offline_touches="+ F.urlEncode(si.offlineArr.toString());

        if (currentIdGroupOnly) {
            postStr += "&id_group="+id_group;

            String id_tags = "";

            DB db = DB.getInstance(ctx);
            try {
                db.beginTransaction(true);
                // The aggregate always yields one row. With no tags for the group its value is
                // NULL, and string concatenation then sends id_tags as the text null.
                Cursor cursor = db.rawQuery("SELECT GROUP_CONCAT(id_tag) FROM nfc_tag WHERE id_group = " + currentIdGroup);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    id_tags = cursor.getString(0);
                }
                cursor.close();
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            postStr += "&id_tags="+id_tags;
        }
        else {
            // pre-emptive sync of the other groups
            postStr += "&except_id_group="+id_group;
        }

        F.log("params="+postStr);

        final boolean doShowLoading = showLoading;
        final OfflineSyncInput syncInput = si;
        API.postAsync(ctx, "nfc/sync-patrol.php", postStr, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                if (ctx == null || finished) return;

                // Default delay before the next sync: 60 s after any answer that does not set
                // another value below.
                int repeatSyncTime = 60000;

                // Set before the branches, so the banner and the status texts of the next redraw
                // follow this answer.
                offlineMode = ar.noInternet;
                submittingOfflineTouches = false;

                if (ar.ok()) {
                    F.log("PatrolV2: sync-patrol.php (sync) OK");
                    // The server may override the delay; if the field is missing, 60 s stays.
                    repeatSyncTime = ar.obj.optInt("sync_interval_ms", 60000);

                    // The tag-problem list is replaced on every successful sync and saved, so the
                    // skip option follows the server's current list.
                    Settings.nfc_patrol_tag_problems = ar.obj.optString("nfc_patrol_tag_problems");
                    DB.saveMySettings(ctx, "nfc_patrol_tag_problems", Settings.nfc_patrol_tag_problems);

                    // update local DB
                    boolean savedNfcTags = false;
                    DB db = DB.getInstance(ctx);
                    try {
                        db.beginTransaction(true);
                        savedNfcTags = API.saveNfcTagsSyncResponse(ctx, ar, db);
                        // Tags and routes are written in one transaction; route deletion follows
                        // the group-only or other-groups mode of this request.
                        saveRoutesFromSyncResponse(ar.obj.optJSONArray("routes"), currentIdGroupOnly, ar.obj.optInt("route_index_only", -1), id_group, db);
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }
                    if (savedNfcTags) {
                        Settings.last_nfc_tag_sync = ar.obj.optLong("last_nfc_tag_sync", 0);
                        DB.saveMySettings(ctx, "last_nfc_tag_sync", Settings.last_nfc_tag_sync + "");
                    }

                    // Only the current-group sync redraws, because the other-groups pass does not
                    // change what this screen shows.
                    if (currentIdGroupOnly) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshUI();
                            }
                        });
                    }

                    // first sync pass is for selected group only
                    // after that we sync the rest of the groups once
                    if (!syncAllGroupOnce) {
                        // The flag is set before the recursive call, so the other-groups pass
                        // cannot start yet another pass.
                        syncAllGroupOnce = true;
                        syncPatrolAsync(false, false);
                    }
                } else {
                    // Status -2 shows the invalid-date message, and its OK button closes the
                    // screen.
                    if (ar.statusCode(-2)) {
                        UI.showMessageBox(ctx, R.string.error, R.string.invalid_date, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, false);
                    } else if (ar.noInternet) {
                        offlineMode = true;
                        // Without internet, the next sync is tried after 10 s instead of 60 s.
                        repeatSyncTime = 10000;

                        ar.toastError(ctx);
                        if (currentIdGroupOnly) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshUI();
                                }
                            });
                        }
                    }
                    else ar.popupError(ctx);
                }

                // delete offline sync input if needed?
                if (ar.obj != null) {
                    if (ar.obj.optInt("saved_offline_history") == 1) {
                        if (syncInput != null && syncInput.id_offline_nfc_touch_v2s.size() > 0) {
                            DB db = DB.getInstance(ctx);
                            try {
                                db.beginTransaction(true);
                                db.execute("DELETE FROM offline_nfc_touch_v2 WHERE id_offline_nfc_touch_v2 IN (" + F.joinList(syncInput.id_offline_nfc_touch_v2s, ", ") + ")");
                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                db.endTransaction();
                            }
                        }
                    }
                }

                // The flag is cleared before the parked action runs, so its own check passes and
                // it posts at once. The field is nulled first so a park made during run is kept.
                mainSyncIsSubmittingOfflineTouches = false;
                if (mainSyncDoneFireRunnable != null) {
                    Runnable parked = mainSyncDoneFireRunnable;
                    mainSyncDoneFireRunnable = null;
                    parked.run();
                }

                if (doShowLoading) __hideLoadingIndicator();

                refreshOfflineModeText();

                // Removing pending runs before posting keeps at most one scheduled syncTimer. When
                // two responses overlap, the later one's delay wins.
                handler.removeCallbacks(syncTimer);
                handler.postDelayed(syncTimer, repeatSyncTime);
            }
        }, 99, true);
    }

    /**
     * Shows the offline banner only while offlineMode is set. The banner adds the group's last
     * full route sync time, the number of queued offline rows and an uploading suffix while
     * offline rows are being sent.
     */
    private void refreshOfflineModeText() {
        if (offlineMode) {
            String txt = "";

            DbGroup group = DB.getGroupObject(ctx, currentIdGroup);
            // last_nfc_patrol_sync_date_time is written by saveRoutesFromSyncResponse only for
            // full route lists.
            if (group.last_nfc_patrol_sync_date_time.length() > 0) {
                Date d = F.convertSqlDateTimeToDate(group.last_nfc_patrol_sync_date_time);
                if (d != null) txt = "\n" + getString(R.string.last_update_x, F.dateformatter_nicedatetime.format(d));
            }

            String offlineRecords = DB.getInstance(ctx).queryDBFor1Item("SELECT COUNT(*) FROM offline_nfc_touch_v2");
            // Any of null, the text null, empty or 0 means nothing is queued, and the count line
            // is left out.
            if (offlineRecords != null && !offlineRecords.equals("null") && offlineRecords.length() > 0 && !offlineRecords.equals("0")) {
                txt += "\n" + getString(R.string.x_actions_to_report_back, offlineRecords);
            }

            if (submittingOfflineTouches) txt += " ("+getString(R.string.uploading)+"..)";

            __setText(R.id.offlineModeTV, getString(R.string.running_in_offline_mode) + txt);

            UI.textviewMakeBold((TextView) findViewById(R.id.offlineModeTV), getString(R.string.running_in_offline_mode));

            __show(R.id.offlineModeTV);
        }
        else {
            __hide(R.id.offlineModeTV);
        }
    }

    /**
     * Replaces stored routes with routesArr. Group-only mode deletes the whole group, or only
     * route_index routeIndexOnly when that is not -1. Otherwise it deletes every row outside
     * id_group. Example: group 5 with routeIndexOnly 2 deletes only index-2 rows of group 5,
     * re-inserts the returned routes and leaves the sync time alone. A null array deletes nothing.
     */
    private void saveRoutesFromSyncResponse(JSONArray routesArr, boolean currentGrpOnly, int routeIndexOnly, int id_group, DB db) {
        try {
            ArrayList<Integer> fixedGroupIds = new ArrayList<>();

            if (routesArr != null) {

                if (currentGrpOnly) {
                    if (routeIndexOnly == -1) {
                        // delete all routes in this id_group, we will re-save latest full list
                        F.log("PatrolV2: delete all routes in id_group "+id_group+" and re-save "+routesArr.length());
                        db.execute("DELETE FROM nfc_patrol_route_local WHERE id_group = " + id_group);
                    }
                    else {
                        // partial sync, delete only the specific index
                        F.log("PatrolV2: delete routes index "+routeIndexOnly+" in id_group "+id_group+" and re-save "+routesArr.length());
                        db.execute("DELETE FROM nfc_patrol_route_local WHERE id_group = " + id_group + " AND route_index = "+routeIndexOnly);
                    }
                }
                else {
                    // delete all routes in other groups, we will re-save latest full list
                    F.log("PatrolV2: delete routes not in id_group "+id_group+" and re-save "+routesArr.length());
                    // This removes the rows of every other group, including groups the response no
                    // longer lists.
                    db.execute("DELETE FROM nfc_patrol_route_local WHERE NOT id_group = " + id_group);
                }

                for (int i=0; i<routesArr.length(); i++) {
                    DbNfcPatrolRouteLocal obj = DbNfcPatrolRouteLocal.fromJsonObject(routesArr.getJSONObject(i));
                    if (obj != null) {
                        db.execute(obj.getInsertQueryString());

                        // Only groups with at least one returned route get their sync time updated
                        // below.
                        if (!fixedGroupIds.contains(obj.id_group)) fixedGroupIds.add(obj.id_group);
                    }
                }
            }

            // A partial single-route update never moves the group's last sync time.
            if (fixedGroupIds.size() > 0 && routeIndexOnly == -1) {
                db.execute("UPDATE groups SET last_nfc_patrol_sync_date_time = '" + F.getSqlDateTimeString() + "' WHERE groupid IN (" + F.joinList(fixedGroupIds, ", ") + ");");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the patrol-name field only when changing the name is allowed, and prefills it with the
     * saved name or, if none, the legal name. Each edit is stored at once and sent as
     * patrol_by_name by later start and touch posts.
     */
    @Override
    protected void setupPage() {
        TextView patrol_by_name_editText = (TextView)findViewById(R.id.patrolPersonNameET);
        if (Settings.nfc_patrol_can_change_patrol_by_name == 1){
            findViewById(R.id.patrolPersonNameBorder).setVisibility(View.VISIBLE);
            // The text is set before the watcher is attached, so the prefilled legal name is not
            // stored until the user edits the field.
            patrol_by_name_editText.setText(Settings.nfc_patrol_person_name.length() == 0 ? Settings.legalname : Settings.nfc_patrol_person_name);
            patrol_by_name_editText.setHint(getString(R.string.patrol_by_name));

            patrol_by_name_editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void afterTextChanged(Editable editable) {
                    String nfc_patrol_person_name = editable.toString();
                    Settings.nfc_patrol_person_name = nfc_patrol_person_name;
                    DB.saveMySettings(ctx, "nfc_patrol_person_name", Settings.nfc_patrol_person_name);
                }
            });
        } else {
            patrol_by_name_editText.setVisibility(View.GONE);
            findViewById(R.id.patrolPersonNameBorder).setVisibility(View.GONE);
        }
    }

    /**
     * Shows exactly one of the three NFC status views and returns true only when the adapter
     * exists and is enabled. In the disabled case the button opens the NFC settings screen on API
     * 16 and above, and the wireless settings screen below that.
     */
    private boolean checkNfcAvailability() {
        F.log("checkNfcAvailability()");

        if (mNfcAdapter == null) {
            findViewById(R.id.nfc_no).setVisibility(View.VISIBLE);
            findViewById(R.id.nfc_disabled).setVisibility(View.GONE);
            findViewById(R.id.nfc_enabled).setVisibility(View.GONE);
        }
        else if (!mNfcAdapter.isEnabled()) {
            findViewById(R.id.nfc_no).setVisibility(View.GONE);
            findViewById(R.id.nfc_disabled).setVisibility(View.VISIBLE);
            findViewById(R.id.nfc_enabled).setVisibility(View.GONE);

            findViewById(R.id.nfcbtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
                    } else {
                        startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
        }
        else {
            findViewById(R.id.nfc_no).setVisibility(View.GONE);
            findViewById(R.id.nfc_disabled).setVisibility(View.GONE);
            findViewById(R.id.nfc_enabled).setVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        // Base teardown runs first; the static reference is dropped afterwards.
        super.onDestroy();

        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume syncs at once instead of waiting for the interval, which also restarts the
        // timer that onPause removed.
        syncTimer.run();

        // The availability check is skipped while resumeCount is 1 or less.
        if (resumeCount > 1) {
            checkNfcAvailability();
        }

        if (mNfcAdapter != null) {
            // Dispatch is re-enabled on every resume because onPause disables it.
            setupForegroundDispatch(this, mNfcAdapter);
        }
    }

    /**
     * Routes tag scans to the given activity while it is in the foreground. The PendingIntent
     * relaunches the same class with SINGLE_TOP, so scans reach onNewIntent. It is FLAG_MUTABLE on
     * API 23 and above so the NFC system can add the tag extras.
     */
    public static void setupForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, flags);

        // The first filter takes NDEF text/plain tags, and the second takes tags matched by the
        // tech list below.
        IntentFilter[] filters = new IntentFilter[2];

        filters[0] = new IntentFilter();
        filters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filters[0].addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filters[0].addDataType(MIME_TEXT_PLAIN);
        } catch (IntentFilter.MalformedMimeTypeException e) {

        }

        filters[1] = new IntentFilter();
        filters[1].addAction(NfcAdapter.ACTION_TECH_DISCOVERED);

        // Each inner array must fully match a tag's technologies, and any one inner array is
        // enough. A tag that supports both NfcA and Ndef matches the second entry.
        String[][] techList = new String[][]{
                new String[]{
                        NdefFormatable.class.getName(),
                        MifareUltralight.class.getName()
                },
                new String[]{
                        NfcA.class.getName(),
                        Ndef.class.getName()
                },
                new String[]{
                        NfcB.class.getName(),
                        Ndef.class.getName()
                }
        };

        adapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
    }

    @Override
    protected void onPause() {
        // Foreground dispatch must be turned off before the activity finishes pausing, hence
        // before super.onPause.
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
        super.onPause();
        // No sync runs while the screen is paused; onResume starts it again.
        handler.removeCallbacks(syncTimer);
    }

    @Override
    public void onBackPressed() {
        // In the detail view, back returns to today's list by clearing the detail fields and
        // redrawing; only from the list does it leave the screen.
        if (atSinglePatrolJobId != null && atSinglePatrolJobId.length() > 0) {
            atSinglePatrolJobId = "";
            atSinglePatrolJob = null;
            atSinglePatrolJobCalendar = null;
            refreshUI();
        }
        else super.onBackPressed();
    }
}
