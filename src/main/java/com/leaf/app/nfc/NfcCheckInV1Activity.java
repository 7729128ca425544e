/*
 * Handles NFC patrol check-ins: each scanned tag UID, taken from a physical tag or from a
 * "tag_uid" intent extra, is sent to nfc/check-tag.php, and the reply decides whether to record a
 * check-in at a known checkpoint, offer to register an unknown tag under a group the user manages,
 * or hand the tag over to NfcPatrolV2Activity. Whenever NFC is present and enabled, today's patrol
 * schedule is fetched, cached in Settings.nfc_patrol_job_cache with a save time for offline reuse,
 * and used to add side menu items and a job count button. Scans that fail for lack of internet are
 * stored as rows in offline_nfc_touch, and the next check-in request carries all of them. Once the
 * server answers, the rows that were read before that request are deleted by ID. Foreground
 * dispatch is turned on in onResume and off in onPause, so tags scanned while this screen is in
 * front arrive through onNewIntent.
 */
package com.leaf.app.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.DbGroup;
import com.leaf.app.obj.DbNfcTag;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.RightSideMenuItem;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.RightSideMenu;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用戶 reads NFC checkpoint tags to report check in to the cloud system.
 * @see Settings#nfc_patrol_job_cache
 * @see NfcPatrolV2Activity
 */
public class NfcCheckInV1Activity extends LeafActivity {
    
    /**
     * Static reference to the most recently created instance. It is set at the start of onCreate
     * and cleared in onDestroy.
     */
    public static NfcCheckInV1Activity instance = null;
    /**
     * Null when the device has no NFC hardware. Every use below checks for null first.
     */
    private NfcAdapter mNfcAdapter;
    /**
     * MIME type matched by the NDEF_DISCOVERED filter built in setupForegroundDispatch.
     */
    private static final String MIME_TEXT_PLAIN = "text/plain";
    /**
     * Today's "jobs" array, taken from a fresh schedule response or from a cache dated today. It
     * stays null until a schedule loads. showJobsToday reads id_group and route_html from each
     * entry.
     */
    private JSONArray jobsArray;
    /**
     * Save time of the cached schedule while offline data is on display, and null when the jobs
     * came fresh from the server. A non-empty value makes showJobsToday show an offline notice
     * before the route.
     */
    private String jobsForOldDateTime;
    /**
     * The group NfcActivity routed the last tag for, 0 when the tag came some other way.
     */
    private int intentIdGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the static reference already exists while the base
        // class sets up.
        instance = this;
        super.onCreate(savedInstanceState);
        // The layout must be set before handleIntent runs, because handleIntent toggles the
        // nfc_no, nfc_disabled, nfc_enabled and loading views in it.
        setContentView(R.layout.layout_nfc);
        
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.nfc_check_in);
        
        // Returns null on devices without NFC. checkNfcAvailability then shows the nfc_no panel.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // The launch intent is handled here. Because handleIntent calls checkNfcAvailability, the
        // first panel update and schedule load come from this path, and onResume repeats the check
        // only when resumeCount exceeds 1.
        handleIntent(getIntent());
        
        final TextView patrolPersonNameET = findViewById(R.id.patrolPersonNameET); 
        // The patrol name field appears only when the setting is 1. It is prefilled with the saved
        // patrol name, or with the legal name when the saved one is empty.
        if (Settings.nfc_patrol_can_change_patrol_by_name == 1) {
            patrolPersonNameET.setText(Settings.nfc_patrol_person_name.length() == 0 ? Settings.legalname : Settings.nfc_patrol_person_name);
            patrolPersonNameET.setHint(getString(R.string.patrol_by_name));
            patrolPersonNameET.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit is written to Settings and to the database, and check_in reads
                    // Settings.nfc_patrol_person_name when it builds each request, so the latest
                    // text is always the one sent.
                    Settings.nfc_patrol_person_name = s.toString();
                    DB.saveMySettings(ctx, "nfc_patrol_person_name", Settings.nfc_patrol_person_name);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });
        } else {
            // With the field hidden, check_in also leaves patrol_person_name out of its
            // parameters.
            patrolPersonNameET.setVisibility(View.GONE);
        }

        // Side menu with a fixed shortcut entry. loadSchedule later adds or removes extra entries
        // and the report problem entry on each successful load.
        rightmenu = new RightSideMenu(1, ctx);
        rightmenu.addItem(new RightSideMenuItem(getString(R.string.create_shortcut), R.drawable.icon_shortcut, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ctx, NfcCheckInV1Activity.class);
                // REORDER_TO_FRONT makes the shortcut bring an existing instance forward instead
                // of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                LeafUtility.createShortcut(ctx, intent, getString(R.string.nfc_check_in), R.drawable.icon_nfc);
                rightmenu.hide(false);
            }
        }));

        // updateMenu refreshes the menu after items change. loadSchedule follows the same pattern
        // after editing items.
        rightmenu.updateMenu();
        
        // Top image button 1 opens and closes the side menu. Top text button 2 is reserved for the
        // job count set by loadSchedule.
        __setupTopImageButton(1, R.drawable.extra_button, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rightmenu.toggle();
            }
        });

        int userid = Settings.userid;
        
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume is already covered by handleIntent in onCreate. Later resumes check
        // again, for example after the user comes back from the NFC settings screen opened by
        // nfcbtn, and a successful check also reloads the schedule.
        if (resumeCount > 1) {
            checkNfcAvailability();
        }

        if (mNfcAdapter != null) {
            // Foreground dispatch is enabled on every resume and paired with
            // disableForegroundDispatch in onPause.
            setupForegroundDispatch(this, mNfcAdapter);
        }
        
    }

    @Override
    protected void onPause() {
        if (mNfcAdapter != null) {
            // Android requires foreground dispatch to be disabled while the activity is still
            // pausing, so this runs before super.onPause.
            mNfcAdapter.disableForegroundDispatch(this);
        }

        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The SINGLE_TOP pending intent from setupForegroundDispatch routes scans here while the
        // activity is in front. setIntent is not called, so getIntent() in loadSchedule still
        // returns the launch intent.
        F.log("nfc new intent!");
        handleIntent(intent);
    }
    
    /**
     * Shows exactly one of the nfc_no, nfc_disabled and nfc_enabled panels. It returns true only
     * when an adapter exists and is enabled, and in that case it also starts loadSchedule, so each
     * call that returns true sends a schedule request.
     */
    private boolean checkNfcAvailability() {
        F.log("checkNfcAvailability()");
        
        //-- check nfc availability
        if (mNfcAdapter == null) {
            findViewById(R.id.nfc_no).setVisibility(View.VISIBLE);
            findViewById(R.id.nfc_disabled).setVisibility(View.GONE);
            findViewById(R.id.nfc_enabled).setVisibility(View.GONE);
            return false;
        } else {
            if (!mNfcAdapter.isEnabled()) {
                findViewById(R.id.nfc_no).setVisibility(View.GONE);
                findViewById(R.id.nfc_disabled).setVisibility(View.VISIBLE);
                findViewById(R.id.nfc_enabled).setVisibility(View.GONE);
                findViewById(R.id.nfcbtn).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // ACTION_NFC_SETTINGS exists from Jelly Bean onward. Older releases open
                        // the wireless settings screen instead.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
                        } else {
                            startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    }
                });
                return false;
            } else {
                findViewById(R.id.nfc_no).setVisibility(View.GONE);
                findViewById(R.id.nfc_disabled).setVisibility(View.GONE);
                findViewById(R.id.nfc_enabled).setVisibility(View.VISIBLE);
                
                loadSchedule();
                return true;
            }
        }
    }
    
    /**
     * retrieve today's scheduled routes
     */
    private void loadSchedule() {
        //region POST nfc/get-patrol-schedule.php with year, month, day
        Calendar selectedDate = Calendar.getInstance();
        // The title loading indicator is turned off again at the start of the response callback.
        __showWindowTitleLoading(true);

        String params = "year=" + selectedDate.get(Calendar.YEAR);
        // Calendar months start at zero, so one is added. For example, Calendar.MARCH has the
        // value 2 and is sent as month=3.
        params += "&month=" + (selectedDate.get(Calendar.MONTH) + 1);
        params += "&day=" + selectedDate.get(Calendar.DAY_OF_MONTH);

        API.postAsync(ctx, "nfc/get-patrol-schedule.php", params, new API.APIResponseHandler(){
            @Override
            public void processResponse(API.APIResponse ar) {
                // Responses that arrive once ctx is null are dropped without touching the UI.
                if (ctx == null)
                    return;

                __showWindowTitleLoading(false);
                // The job count button is hidden first. When a load returns no jobs, a count left
                // over from an earlier load therefore disappears.
                __showTopTextButton(2, false);
                if (ar.ok()) {

                    try {
                        // A fresh answer clears the offline save time, so showJobsToday skips the
                        // offline notice.
                        jobsForOldDateTime = null;
                        JSONObject jo = ar.obj;

                        //-- delete the old offline nfc touch first
                        String last_offline_touch_date = jo.optString("last_offline_touch_date");
                        // The server sends a cutoff, and stored offline touches with an earlier
                        // datetime are deleted. The comparison is done on the stored datetime
                        // text. An empty cutoff leaves the table untouched.
                        if (last_offline_touch_date.length() > 0) {
                            F.log("deleting offline touch history before " + last_offline_touch_date);
                            DB.getInstance(ctx).executeWithTransaction("DELETE FROM offline_nfc_touch WHERE datetime < '" + DB.escapeSql(last_offline_touch_date) + "'");
                        }

                        //-- cache the schedule first
                        jo.put("datetime", F.getSqlDateTimeString());
                        Settings.nfc_patrol_job_cache = jo.toString();
                        DB.saveMySettings(ctx, "nfc_patrol_job_cache", Settings.nfc_patrol_job_cache);

                        // getJSONArray throws when "jobs" is missing. Control then jumps to the
                        // catch, which skips the extra menu items and the report problem entry,
                        // while the show_jobs_now check after the catch still runs.
                        jobsArray = jo.getJSONArray("jobs");
                        if (jobsArray.length() > 0) {
                            LeafUtility.toast(ctx, R.string.have_patrol_job);
                            // The button label is the job count, so three jobs show "3". Tapping
                            // it opens the group picker through showJobsToday(0).
                            __setupTopTextButton(2, "" + jobsArray.length(), new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    showJobsToday(0);
                                }
                            });
                        }

                        //-- set up the extra side menu items defined in the nfc/get-patrol-schedule.php API response
                        JSONArray extra_webview_items = jo.optJSONArray("extra_webview_items");
                        // Each extra item needs a "titles" array that resolves to a non-empty
                        // title through DbGroup.getIconTitle. Items that resolve to an empty title
                        // are skipped. A parse failure in one item is caught inside the loop, so
                        // the remaining items are still processed.
                        if (extra_webview_items != null && extra_webview_items.length() > 0) {
                            for (int i=0; i<extra_webview_items.length(); i++) {
                                try {
                                    final JSONObject item = extra_webview_items.getJSONObject(i);
                                    final String menutitle = DbGroup.getIconTitle(ctx, item.getJSONArray("titles").toString(), "");
                                    if (menutitle.length() > 0) {
                                        // The info icon is the fallback when icon_resource_name is
                                        // empty or does not resolve to a drawable id above zero.
                                        int resourceId = R.drawable.icon_info_circle;
                                        if (item.optString("icon_resource_name").length() > 0) {
                                            resourceId = F.getDrawableResourceIdByString(ctx, item.optString("icon_resource_name"));
                                            if (resourceId <= 0) {
                                                resourceId = R.drawable.icon_info_circle;
                                            }
                                        }
                                        // Removing the item by title before adding it keeps
                                        // repeated schedule loads, such as one per resume, from
                                        // stacking duplicates.
                                        rightmenu.removeItem(menutitle);
                                        rightmenu.addItem(new RightSideMenuItem(menutitle, resourceId, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                String url = item.optString("webview_url");
                                                // use_app_session defaults to 1 when absent, so the
                                                // URL goes through getCloudAppLoginUrl unless the
                                                // item sets it to 0.
                                                if (item.optInt("use_app_session", 1) == 1) {
                                                    url = F.getCloudAppLoginUrl(ctx, url);
                                                }
                                                // An empty URL opens nothing, and the menu is still
                                                // hidden.
                                                if (url.length() > 0) {
                                                    F.openURLWithInternalBrowser(ctx, url, true, menutitle);
                                                }
                                                rightmenu.hide(false);
                                            }
                                        }));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            rightmenu.updateMenu();

                        }

                        //-- set up the Report Problem option
                        rightmenu.removeItem(getString(R.string.report_nfc_tag_problem));
                        // The report problem entry was removed just above and is added back only
                        // when enable_report_problem is true.
                        if (ar.obj.optBoolean("enable_report_problem")) {
                            rightmenu.addItem(new RightSideMenuItem(getString(R.string.report_nfc_tag_problem), R.drawable.error, new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    String url = F.getCloudAppLoginUrl(ctx, "report-nfc-tag.php");
                                    F.openURLWithInternalBrowser(ctx, url, true, getString(R.string.report_nfc_tag_problem));
                                    rightmenu.hide(false);
                                }
                            }));
                            rightmenu.updateMenu();
                        }
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    //-- show jobs now
                    if (ar.obj.optBoolean("show_jobs_now") || getIntent().getBooleanExtra("show_jobs_now", false)) {
                        getIntent().removeExtra("show_jobs_now");
                        showJobsToday(0);
                    }

                } else {
                    // The error toast is always shown. Only a missing internet connection falls
                    // back to the cached schedule.
                    ar.toastError(ctx);
                    if (ar.noInternet) {
                        if (Settings.nfc_patrol_job_cache.length() > 0) {
                            //-- check if the nfc_patrol_job_cache is of today record
                            //-- if so, use it to show jobs list
                            try {
                                // Both dates are formatted with F.dateformatter_sqldate and
                                // compared as text. A cache saved on an earlier day fails the
                                // match and is ignored. A cache saved today keeps
                                // jobsForOldDateTime set, so showJobsToday warns with that time.
                                JSONObject jo = new JSONObject(Settings.nfc_patrol_job_cache);
                                jobsForOldDateTime = jo.getString("datetime");
                                Calendar selectedDate = Calendar.getInstance();
                                String thedate_ymd = F.dateformatter_sqldate.format(selectedDate.getTime());
                                String cache_ymd = F.dateformatter_sqldate.format(F.convertSqlDateTimeToDate(jobsForOldDateTime));
                                if (thedate_ymd.equals(cache_ymd)) {
                                    F.log("the nfc_patrol_job_cache is for today, use it");
                                    jobsArray = jo.getJSONArray("jobs");
                                    if (jobsArray.length() > 0) {
                                        __setupTopTextButton(2, "" + jobsArray.length(), new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                showJobsToday(0);
                                            }
                                        });
                                    }
                                } else {
                                    F.log("the nfc_patrol_job_cache is not for today. thedate_ymd=" + cache_ymd);
                                    jobsForOldDateTime = null; //-- unset the date because we are not showing the cache
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        });
        //endregion
    }

    /**
     * @param gid_filter group ID filter
     */
    private void showJobsToday(int gid_filter) {
        // With no jobs loaded, neither the picker nor a route is shown.
        if (jobsArray == null || jobsArray.length() == 0) {
            return;
        }

        // A filter of 0 means no group has been chosen yet. The user picks a group, and the
        // listener calls this method again with that group's id.
        if (gid_filter == 0) {
            ArrayList<Integer> groupids = new ArrayList<>();
            for (int i=0; i<jobsArray.length(); i++) {
                try {
                    JSONObject j = jobsArray.getJSONObject(i);
                    // One id is collected per job in job order, duplicates included. A job that
                    // fails to parse is left out.
                    groupids.add(j.getInt("id_group"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (groupids.size() > 0) {
                //-- select which group to show
                UI.showSelectGroupDialog(ctx, 0, groupids, false, false, "", true, true, new UI.GroupChangedListener() {
                    @Override
                    public void newGroupId(int id_group) {
                        showJobsToday(id_group);
                    }
                });
            }
            return;
        }

        // Only the first job whose id_group matches is shown, because of the break below.
        for (int i=0; i<this.jobsArray.length(); i++) {
            try {
                JSONObject j = jobsArray.getJSONObject(i);
                if (j.getInt("id_group") == gid_filter) {
                    final String html = j.getString("route_html");
                    // When the jobs come from the offline cache, a message box shows the cache
                    // time first, and the route HTML opens only after it is dismissed.
                    if (jobsForOldDateTime != null && jobsForOldDateTime.length() > 0) {
                        UI.showMessageBox(ctx, getString(R.string.offline), "Due to your device is offline, we are not able to retrieve the latest information. This information was last updated on:\n\n" + jobsForOldDateTime, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                showJobHtml(html);
                            }
                        });
                    } else {
                        showJobHtml(html);
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showJobHtml(String html) {
        // The route HTML is shown in a cancellable dialog with no title that contains a WebView
        // with JavaScript enabled. The dialog is stretched to full width and height once it is
        // shown.
        Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        WebView wv = new WebView(ctx);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Loaded with an empty base URL, so relative links inside the route HTML have no base to
        // resolve against.
        wv.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        dialog.setContentView(wv);
        dialog.show();
        UI.makeDialogFullWidthHeight(ctx, dialog);
    }

    private void handleIntent(Intent intent) {
        F.log("NfcCheckInV1Activity: handleIntent()");
        
        // An unavailable or disabled NFC adapter ends handling here. When NFC is enabled, the
        // check also reloads the schedule, so each scanned tag triggers a schedule request.
        if (!checkNfcAvailability()) {
            return;
        }
        
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        String tag_uid;
        if (tag != null) {
            //-- physical nfc tag scanned
            tag_uid = NfcActivity.bytesToHexString(tag.getId());
        } else {
            // No NFC tag in intent
            //-- see if tag_uid string is passed
            tag_uid = intent.getStringExtra("tag_uid");
        }
        
        // Read before the UID check, so every intent overwrites intentIdGroup, and an intent
        // without an id_group extra resets it to 0.
        intentIdGroup = intent.getIntExtra("id_group", 0);

        // An intent with neither a tag nor a non-empty tag_uid extra, such as a plain launch, does
        // nothing further.
        if (tag_uid == null || tag_uid.length() == 0) {
            F.log("NfcCheckInV1Activity: handleIntent() no nfc tag uid");
            return;
        }
        
        F.log("NfcCheckInV1Activity: handleIntent() nfc tag uid = " + tag_uid);
        
        this.check_tag(tag_uid);
    }
    
    /**
     * Tags known locally whose group has patrol v2 enabled are redirected without contacting the
     * server. All other tags go to nfc/check-tag.php. A success reply is checked against the local
     * groups and then checked in. Status 2 means an unknown tag that is offered for setup. Status
     * 3 redirects to patrol v2. Without internet the touch is stored offline, and any other
     * failure pops up the server error.
     */
    private void check_tag(final String tag_uid) {
        DbNfcTag tag = DB.getNfcTagFromUid(ctx, tag_uid);
        if (tag != null) {
            DbGroup g = DB.getGroupObject(ctx, tag.id_group);
            if (g.nfc_patrol_v2_enabled == 1) {
                //-- the group of the scanned checkpoint tag is already using the new nfc patrol v2
                //-- so let us stop proceeding this task
                //-- and notify user to use the new patrol v2
                UI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.please_use_the_new_patrol_function_for_group_x, g.groupname), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This activity finishes before NfcPatrolV2Activity starts, and the group
                        // id and tag UID are passed along so that screen can handle the same tag.
                        NfcCheckInV1Activity.this.finish();
                        Intent intent = new Intent(ctx, NfcPatrolV2Activity.class);
                        intent.putExtra("id_group", g.groupid);
                        intent.putExtra("tag_uid", tag_uid);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        ctx.startActivity(intent);
                    }
                }, false);
                return;
            }
        }

        setLoading(true, null);
        
        String params = "tagid=" + tag_uid;
        API.postAsync(ctx, "nfc/check-tag.php", params, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                if (ctx == null)
                    return;
                
                setLoading(false, null);
                if (ar.ok()) {
                    //-- tag already appear in cloud
                    //-- now validate if the tag belongs to user's group or not
                    try {
                        final JSONObject tagobj = ar.obj;
                        int groupid = tagobj.getInt("groupid");
                        // The server's groupid must exist in the local groups table. An empty
                        // result shows nfc_diff_group, and no check-in is sent.
                        String s = DB.getInstance(ctx).queryDBFor1Item("SELECT groupid FROM groups WHERE groupid = " + groupid);
                        if (s.length() == 0) {
                            LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.nfc_diff_group), null);
                            return;
                        }

                        foundTagAction(tag_uid, true, tagobj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                    
                } else if (ar.statusCode(2)) {
                    // The location timer starts before the setup prompt, so a recent location is
                    // on hand by the time the new tag's name is submitted.
                    if (Settings.nfc_patrol_enable_geotagging == 1) {
                        F.log("geotagging on nfc tag, try to get latest location now to be reported back when submit nfc tag name");
                        F.setupLocationServiceTimer(ctx);
                    }

                    foundTagAction(tag_uid, false, null);
                    return;
                } else if (ar.statusCode(3)) {
                    //-- this nfc tag belongs to a group with NFC Patrol V2 enabled
                    //-- so let us stop proceeding this task
                    //-- and notify user to use the new patrol v2

                    final int id_group = ar.obj.optInt("id_group");
                    final String group_name = ar.obj.optString("group_name");
                    // The redirect is offered only when the reply carries a positive id_group and
                    // a non-empty group_name. Otherwise nothing is shown, and the loading overlay
                    // has already been hidden.
                    if (id_group > 0 && group_name.length() > 0) {
                        UI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.please_use_the_new_patrol_function_for_group_x, group_name), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NfcCheckInV1Activity.this.finish();
                                Intent intent = new Intent(ctx, NfcPatrolV2Activity.class);
                                intent.putExtra("id_group", id_group);
                                intent.putExtra("tag_uid", tag_uid);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                ctx.startActivity(intent);
                            }
                        }, false);
                    }
                } else {
                    if (ar.noInternet) {
                        //-- put this nfc tag in the offline mode tags
                        UUID uuid = UUID.randomUUID();
                        String uuid_str = uuid.toString() + "-" + Settings.userid;

                        DB.getInstance(ctx).executeWithTransaction("INSERT INTO offline_nfc_touch (tagid, datetime, uuid) VALUES ('" + DB.escapeSql(tag_uid) + "', '" + F.getSqlDateTimeString() + "', '" + DB.escapeSql(uuid_str) + "')");

                        UI.showMessageBox(ctx, R.string.offline, R.string.patrolling_offline_explanation, null);
                    } else {
                        ar.popupError(ctx);
                    }
                }
            }
        });
        
    }
    
    /*
     * @param recordedInCloud true if this nfc tag is already recorded in the cloud, otherwise, new nfc to be setup
     */
    private void foundTagAction(final String tag_uid, boolean recordedInCloud, JSONObject tag_obj) {
        // For a tag that is not yet in the cloud, registration requires at least one group where
        // the user holds can_manage_nfc_tag. Zero groups shows no_managed_groups. With exactly
        // one, that group must have nfc_check_in_enabled = 1 locally, and the prompt names it.
        // With several, a generic prompt is shown. Every branch sets typeResId to
        // patrol_checkpoint.
        if (!recordedInCloud) {
            //-- no such nfc tag entry in the cloud yet
            //-- setup to show some prompt here

            ArrayList<Integer> groupids = Settings.getIdGroupsWithRolePermission("can_manage_nfc_tag");
            String message;
            final int typeResId;

            if (groupids.size() == 0) {
                LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.no_managed_groups), null);
                return;
            } else if (groupids.size() > 1) {
                message = getString(R.string.nfc_setup_as);
                typeResId = R.string.patrol_checkpoint;
            } else {
                //-- groupids.size() == 1
                String groupname = DB.getInstance(ctx).queryDBFor1Item("SELECT groupname FROM groups WHERE nfc_check_in_enabled = 1 AND groupid = " + groupids.get(0));
                if (groupname.length() == 0) {
                    LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.no_managed_groups), null);
                    return;
                } else {
                    message = getString(R.string.nfc_setup_for_x_as, groupname);
                    typeResId = R.string.patrol_checkpoint;
                }
            }

            // Only the positive button has a listener, and it leads to select_group_to_setup.
            // Cancel just closes the prompt.
            LeafUI.showPrompt(ctx, getString(R.string.new_tag_found),
                    message,
                    getString(R.string.patrol_checkpoint), getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            select_group_to_setup(tag_uid, typeResId);
                        }
                    }, null);

            return;
        } else {
            try {
                // Only tags whose type is "checkpoint" are checked in. Any other type in the reply
                // is silently ignored.
                if (tag_obj != null && tag_obj.getString("type").equals("checkpoint")) {

                    //-- the existing tag is a checkpoint tag, so let's submit 'check in'
                    check_in(tag_uid, tag_obj.getString("tagname"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * @return offline mode nfc touches that are cached locally
     * including the JSONArray nfc tag info for cloud server to process
     *                                                          and the IDs of the offline nfc touches locally
     */
    public static OfflineNfcTouchesV1 getOfflineNfcTouchesJsonArray(Context ctx) {
        // Every stored offline touch is read oldest first. The method fills two lists: JSON
        // objects with tagid, datetime and uuid for the server, and row ids as strings for
        // deleting those rows later. An empty table yields two empty lists, not nulls.
        final JSONArray offlineJsonArray = new JSONArray();
        final ArrayList<String> id_offline_nfc_touches = new ArrayList<>();
        final DB db = DB.getInstance(ctx);
        try {
            // The read runs inside a transaction. endTransaction in the finally block runs even
            // when the query throws.
            db.beginTransaction(false);
            //-- check touch history of offline tags
            Cursor dbcur = db.rawQuery("SELECT * FROM offline_nfc_touch ORDER BY datetime ASC");
            if (dbcur.getCount() > 0) {
                dbcur.moveToFirst();
                while (!dbcur.isAfterLast()) {
                    // A row that throws while being read is logged and skipped, and the cursor
                    // still advances.
                    try {
                        JSONObject historynode = new JSONObject();
                        historynode.put("tagid", dbcur.getString(dbcur.getColumnIndex("tagid")));
                        historynode.put("datetime", dbcur.getString(dbcur.getColumnIndex("datetime")));
                        historynode.put("uuid", dbcur.getString(dbcur.getColumnIndex("uuid")));
                        offlineJsonArray.put(historynode);
                        id_offline_nfc_touches.add("" + dbcur.getInt(dbcur.getColumnIndex("id_offline_nfc_touch")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dbcur.moveToNext();
                }
            }
            dbcur.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        NfcCheckInV1Activity.OfflineNfcTouchesV1 result = new OfflineNfcTouchesV1();
        result.id_offline_nfc_touches = id_offline_nfc_touches;
        result.offlineJsonArray = offlineJsonArray;
        return result;
    } // end getOfflineNfcTouchesJsonArray()

    /**
     * Pairs the JSON payload sent as offline_touches with the ids of the rows it came from. The
     * ids are kept as strings so F.joinList can build the DELETE ... IN list directly.
     */
    public static class OfflineNfcTouchesV1 {
        public ArrayList<String> id_offline_nfc_touches;
        public JSONArray offlineJsonArray;
    }

    /**
     * A check-in with no problem report attached.
     */
    private void check_in(String this_tag_uid, final String this_tagname) {
        check_in(this_tag_uid, this_tagname, null, null);
    }

    /**
     * @param report_id_tag the correct checkpoint at the location when @param this_tag_uid scanned by patrol person
     * @param report_problem the problem you would like to report ... optional
     */
    private void check_in(final String this_tag_uid, final String this_tagname, String report_id_tag, String report_problem) {
        // Params always carry tagid. patrol_person_name is added when the name setting is on, and
        // report_id_tag and problem are added only when both are non-null. With the name setting
        // off and one stored touch, for example, this gives tagid=<uid>&offline_touches=<encoded
        // JSON array of one object>.
        setLoading(true, getString(R.string.nfc_checking_in_x, this_tagname));

        String params = "tagid=" + this_tag_uid;
        if (Settings.nfc_patrol_can_change_patrol_by_name == 1) {
            String patrol_person_name = Settings.nfc_patrol_person_name.length() == 0 ? Settings.legalname : Settings.nfc_patrol_person_name;
            params += "&patrol_person_name=" + F.urlEncode(patrol_person_name);
        }
        if (report_id_tag != null && report_problem != null) {
            params += "&report_id_tag=" + F.urlEncode(report_id_tag);
            params += "&problem=" + F.urlEncode(report_problem);
        }

        // The offline touches are read once, before the request. Deletion in the callback uses
        // this same snapshot, which is why rows stored while the request is pending survive.
        final NfcCheckInV1Activity.OfflineNfcTouchesV1 nt = getOfflineNfcTouchesJsonArray(ctx);
        if (nt.offlineJsonArray.length() > 0) {
            params += "&offline_touches=" + F.urlEncode(nt.offlineJsonArray.toString());
            F.log("submitting id_offline_nfc_touches = " + F.joinList(nt.id_offline_nfc_touches));
        }

        API.postAsync(ctx, "nfc/touch-tag.php", params, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                if (ctx == null)
                    return;
                
                setLoading(false, null);
                // Offline touches are deleted whenever the server answered, even if the check-in
                // itself failed, unless it answered with maintenance or the response sets
                // dont_delete_offline_nfc_touch to 1. Only the ids read before the request are
                // deleted, so touches stored while it was pending stay for the next submit.
                if (!ar.noInternet && !ar.statusCode(API.HTTP_RESP_MAINTENANCE)) {
                    //-- the offline touches were submitted, so delete them locally
                    //-- unless the server asks to keep them
                    if (nt != null && nt.id_offline_nfc_touches.size() > 0 && (ar.obj == null || ar.obj.optInt("dont_delete_offline_nfc_touch") != 1)) {
                        DB.getInstance(ctx).executeWithTransaction("DELETE FROM offline_nfc_touch WHERE id_offline_nfc_touch IN (" + DB.escapeSql(F.joinList(nt.id_offline_nfc_touches)) + ")");
                        F.log("deleting id_offline_nfc_touches = " + F.joinList(nt.id_offline_nfc_touches));
                    }
                }
                
                // Success shows a confirmation titled with the checkpoint name.
                if (ar.ok()) {
                    LeafUI.showMessageBox(ctx, this_tagname, getString(R.string.nfc_check_in_success), null);
                } else if (ar.statusCode(-5)) { //-- wrong checkpoint
                    try {
                        JSONObject correct_checkpoint = ar.obj.getJSONObject("correct_checkpoint");
                        final String correct_tagname = correct_checkpoint.getString("tag_name");
                        final int correct_id_tag = correct_checkpoint.getInt("id_tag");
                        final JSONObject problems = ar.obj.getJSONObject("problems");
                        String wrong_checkpoint_message = ar.obj.getString("wrong_checkpoint_message");
                        UI.showPrompt(ctx, getString(R.string.wrong_patrol_checkpoint), wrong_checkpoint_message,
                                getString(R.string.ok_will_proceed_to_x, correct_tagname),
                                getString(R.string.report_nfc_tag_problem) + " (" + correct_tagname + ")", null
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        //-- allow user to select a reason from the problems array
                                        // if other, let user input

                                        String[] items = new String[problems.length() + 1];
                                        final Runnable[] itemRunnables = new Runnable[problems.length() + 1];
                                        Iterator<String> it = problems.keys();
                                        int index = 0;
                                        while (it.hasNext()) {
                                            try {
                                                final String key = it.next();
                                                items[index] = problems.getString(key);
                                                itemRunnables[index] = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The resubmission goes through this same method, so
                                                        // it also bundles any pending offline touches and
                                                        // can itself come back as wrong checkpoint.
                                                        check_in(this_tag_uid, this_tagname, correct_id_tag + "", key);
                                                    }
                                                };
                                                index++;
                                            } catch (JSONException e) {
                                            }
                                        }
                                        items[index] = getString(R.string.other);
                                        itemRunnables[index] = new Runnable() {
                                            @Override
                                            public void run() {
                                                //-- let user input other reason
                                                UI.showPromptText(ctx, getString(R.string.report_nfc_tag_problem), correct_tagname, "", getString(R.string.ok), getString(R.string.cancel), new LeafUI.PromptInputTextCallback() {
                                                    @Override
                                                    public void getText(String s) {
                                                        // Input that is blank or only spaces is ignored. Any
                                                        // other text is sent as the problem exactly as
                                                        // typed, without trimming.
                                                        if (s.trim().length() > 0) {
                                                            check_in(this_tag_uid, this_tagname, correct_id_tag + "", s);
                                                        }
                                                    }
                                                }, null);
                                            }
                                        };

                                        UI.showSelectionDialog(ctx, getString(R.string.report_nfc_tag_problem) + "\n(" + correct_tagname + ")", items, itemRunnables);
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Only this touch is stored. The deletion above is skipped when there is no
                    // internet, so the earlier snapshot rows stay too, and the next submit sends
                    // them all.
                    if (ar.noInternet) {
                        //-- put this nfc tag in the offline mode tags
                        UUID uuid = UUID.randomUUID();
                        String uuid_str = uuid.toString() + "-" + Settings.userid;

                        DB.getInstance(ctx).executeWithTransaction("INSERT INTO offline_nfc_touch (tagid, datetime, uuid) VALUES ('" + DB.escapeSql(this_tag_uid) + "', '" + F.getSqlDateTimeString() + "', '" + DB.escapeSql(uuid_str) + "')");

                        UI.showMessageBox(ctx, R.string.offline, R.string.patrolling_offline_explanation, null);
                    } else {
                        ar.popupError(ctx);
                    }
                }
            }
        });
    }

    /**
     * Chooses the group in which to register a new tag, then asks for its name.
     */
    private void select_group_to_setup(final String tag_uid, final int typeResId) {
        ArrayList<Integer> idgroups = Settings.getIdGroupsWithRolePermission("can_manage_nfc_tag");
        int total_group_manageable = idgroups.size();
        // A tag routed for a group that the user manages is set up there without asking again.
        if (idgroups.contains(intentIdGroup) && DB.getNfcCheckInEnabledGroupIDs(ctx).contains(intentIdGroup)) {
            ask_tagname(tag_uid, intentIdGroup, typeResId);
            return;
        }
        // With exactly one manageable group, the name prompt opens directly when that group has
        // check-in enabled. Otherwise the flow falls through to the no-groups message.
        if (total_group_manageable == 1) {
            int idgroup = idgroups.get(0);
            List<Integer> mgroupids = DB.getNfcCheckInEnabledGroupIDs(ctx);
            if (mgroupids.contains(idgroup)) {
                ask_tagname(tag_uid, idgroup, typeResId);
                return;
            } else {
                total_group_manageable = 0; //-- so it will be passed to next if block for size == 0
            }
        }
        if (total_group_manageable == 0) {
            UI.showMessageBox(ctx, R.string.sorry, R.string.no_managed_groups, null);
            return;
        }
        
        // custom dialog
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_title_scrollview);
        TextView titletext = (TextView) dialog.findViewById(R.id.title);
        titletext.setText(ctx.getString(R.string.nfc_setup_as_x_for, getString(typeResId)));
        
        LinearLayout ll = (LinearLayout)dialog.findViewById(R.id.ll);
        
        // Sizes are given in dp and converted to pixels for the screen density: 40dp thumbnails
        // and 59dp rows.
        int thumbnailPixel = LeafUI.convertDpToPx(ctx, 40);
        int rowHeight = LeafUI.convertDpToPx(ctx, 59);
        DB db = DB.getInstance(ctx);
        try {
            db.beginTransaction(false);
            Cursor gc = db.rawQuery("SELECT * FROM groups WHERE nfc_check_in_enabled = 1 AND groupid IN (" + F.joinList(idgroups, ", ") + ")");
            gc.moveToFirst();
            while (!gc.isAfterLast()) {
                // The row is inflated against ll without attaching it, so it gets layout params,
                // and the height override on the next line works before addView.
                View row = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_text_thumbnail_view, ll, false);
                row.getLayoutParams().height = rowHeight;
                
                final int gid = gc.getInt(gc.getColumnIndex("groupid"));
                
                row.findViewById(R.id.centertext).setVisibility(View.VISIBLE);
                ((TextView)row.findViewById(R.id.centertext)).setText(gc.getString(gc.getColumnIndex("groupname")));
                row.findViewById(R.id.img).setVisibility(View.VISIBLE);
                
                ((ImageView)row.findViewById(R.id.img)).setImageBitmap(UI.getGroupPhotoBitmap(ctx, gid, thumbnailPixel, thumbnailPixel, true, false));
                
                row.findViewById(R.id.text).setVisibility(View.GONE);
                row.findViewById(R.id.date).setVisibility(View.GONE);
                row.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View arg0) {
                        // A tapped row opens the name prompt for its group and closes the list.
                        ask_tagname(tag_uid, gid, typeResId);
                        dialog.dismiss();
                    }});
                
                ll.addView(row);
                gc.moveToNext();
            }
            gc.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        
        dialog.show();
    }

    /**
     * Asks for the new tag's name under a title showing the group name from the local database. An
     * empty name shows a toast and reopens the prompt, which repeats until a name is entered or
     * the user cancels. Cancel does nothing.
     */
    private void ask_tagname(final String tag_uid, final int gid, final int typeResId) {
        final EditText input = new EditText(this);
        input.setHint(R.string.name);
        new AlertDialog.Builder(this)
                .setTitle(DB.getInstance(ctx).queryDBFor1Item("SELECT groupname FROM groups WHERE groupid = " + gid))
                .setMessage(getString(R.string.name_this_tag, getString(typeResId)))
                .setView(input)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String name = input.getText().toString();
                        if (name.length() > 0) {
                            setup_tag(tag_uid, name, gid, typeResId);
                        } else {
                            LeafUtility.toast(ctx, R.string.all_fields_required);
                            ask_tagname(tag_uid, gid, typeResId);
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { }}).show();
    }
    
    /**
     * Shows or hides the loading overlay. The text line appears only when text is given. Hiding
     * leaves the text view as it is, and the next show sets it again.
     */
    private void setLoading(boolean set, String loadingtext) {
        if (set) {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            if (loadingtext == null) {
                findViewById(R.id.loadingtext).setVisibility(View.GONE);
            } else {
                findViewById(R.id.loadingtext).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.loadingtext)).setText(loadingtext);
            }
        } else {
            findViewById(R.id.loading).setVisibility(View.GONE);
        }
    }
    
    private void setup_tag(final String tag_uid, final String tagname, final int groupid, final int typeResId) {
        setLoading(true, null);
        
        // Type is "checkpoint" for the patrol_checkpoint string id and "securitygate" otherwise.
        // Only patrol_checkpoint is passed from this class. The tag name is URL-encoded.
        String params = "tag_uid=" + tag_uid + "&type=" + (typeResId == R.string.patrol_checkpoint ? "checkpoint" : "securitygate") + "&groupid=" + groupid + "&tagname=" + F.urlEncode(tagname);
        API.postAsync(ctx, "nfc/setup-tag.php", params, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                if (ctx == null)
                    return;
                
                setLoading(false, null);
                if (ar.ok()) {
                    LeafUI.showMessageBox(ctx, getString(R.string.success), getString(R.string.nfc_tag_setup_success), null);
                } else if (ar.statusCode(2)) {
                    LeafUI.showMessageBox(ctx, getString(R.string.error), getString(R.string.invalidrequest), null);
                } else {
                    ar.popupError(ctx);
                }
            }
        });
    }

    /**
     * Static so that any activity can reuse it. The pending intent targets the calling activity's
     * own class with SINGLE_TOP, so scans reach that instance's onNewIntent instead of starting a
     * new one.
     */
    public static void setupForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        int flags;
        // The pending intent is created mutable on these releases, because the NFC system has to
        // add the tag extras to the intent it delivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags = PendingIntent.FLAG_MUTABLE;
        else
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        
        final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, flags);
        IntentFilter[] filters = new IntentFilter[2];
        String[][] techList;

        filters[0] = new IntentFilter();
        filters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filters[0].addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // Cannot fail for the constant "text/plain", so the exception is ignored.
            filters[0].addDataType(MIME_TEXT_PLAIN);
        } catch (IntentFilter.MalformedMimeTypeException e) {
        }
        filters[1] = new IntentFilter();
        // The second filter catches TECH_DISCOVERED dispatches, which are then narrowed by
        // techList.
        filters[1].addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        
        // Android treats each inner array as techs a tag must all support, and the outer array as
        // alternatives. A tag matches when it supports every entry of at least one row, such as
        // NfcA together with Ndef.
        techList = new String[][]{
                new String[]{NdefFormatable.class.getName(), MifareUltralight.class.getName()},
                new String[]{NfcA.class.getName(), Ndef.class.getName()},
                new String[]{NfcB.class.getName(), Ndef.class.getName()},
        };

        adapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
    }
    
    @Override
    public void onBackPressed() {
        // When __onBackPressedBehaviors returns false, the default back handling is skipped.
        if (!__onBackPressedBehaviors())
            return;
        
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Clears the static reference so it does not keep a destroyed activity reachable.
        instance = null;

        super.onDestroy();
    }

    /**
     * Required by LeafActivity. This activity builds its page in onCreate instead.
     */
    @Override
    protected void setupPage() {
        
    }
}
