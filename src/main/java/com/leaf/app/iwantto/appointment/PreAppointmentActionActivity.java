/*
 * Shows a screen of pre-appointment actions (visit a friend, invite a guest or contractor,
 * delivery or pickup list, season pass) followed by a server-loaded list of upcoming appointments
 * and guest lists, optionally scoped to one group or to one other user. onCreate reads the intent
 * extras and calls setCurrentGroupId, which updates the subtitle and calls refreshUI; refreshUI
 * rebuilds every row and then calls load_all_guestlists, whose response goes to processJson.
 * selectGroup lets the user switch groups, and each switch goes through setCurrentGroupId again.
 * The static needToRefreshList flag lets onResume rebuild the list after the user returns from
 * other screens.
 */
package com.leaf.app.iwantto.appointment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.iwantto.MyBookingAndAppointmentActivity;
import com.leaf.app.iwantto.seasonpass.SeasonPassListActivity;
import com.leaf.app.obj.DbGroup;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.RightSideMenuItem;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.RightSideMenu;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.LoadingRetryView;
import com.leaf.common.view.MyScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreAppointmentActionActivity extends LeafActivity {
    /**
     * Zero means no particular user; when positive, row labels name that user, the delivery and
     * season pass rows are left out, the group-change controls are not set up, and the list
     * request passes this id as withuserid.
     */
    private int specificUserId;
    /**
     * Looked up from the local DB only when specificUserId is positive, so it stays null
     * otherwise.
     */
    private String specificUserName;
    private LinearLayout parent;
    /**
     * Incremented once per list request; a response is applied only if its captured number still
     * equals this field, so only the newest request's answer reaches the screen.
     */
    private int listRequestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared so that a refresh requested before this screen existed does not cause an extra
        // rebuild when it resumes.
        needToRefreshList = false;

        setContentView(R.layout.layout_linearlayout);
        // parent must be assigned, and specificUserName looked up, before setCurrentGroupId below,
        // because that call runs refreshUI, which writes into parent and uses the name in its
        // labels.
        parent = (LinearLayout)findViewById(R.id.mainContent);
        specificUserId = getIntent().getIntExtra("userid", 0);
        if ( specificUserId > 0 ) {
            specificUserName = DB.getUserName(ctx, specificUserId);
        }

        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(getString(R.string.pre_appointment), "");
        // A missing groupid extra gives 0, which means all groups.
        setCurrentGroupId(getIntent().getIntExtra("groupid", 0));

        __delaySetupPage();

        // The dynamic shortcut is only registered when not running in SDK mode;
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of this screen to the front
        // instead of stacking another one.
        if ( !LeafAppSDKManager.getIsSdkMode() ) {
            Intent shortcutIntent = new Intent(ctx, PreAppointmentActionActivity.class);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            F.createDynamicShortcut(ctx, shortcutIntent, getString(R.string.pre_appointment_appspecific), R.drawable.icon_guestlist);
        }
    }//onCreate

    /**
     * Every group change goes through here: the subtitle shows the scoped user's name if there is
     * one, otherwise "all groups" for 0 or the group's name, and then the whole screen is rebuilt.
     */
    private void setCurrentGroupId(int groupid) {
        _currentGroupId = groupid;
        if ( specificUserId > 0 ) {
            __updateWindowSubtitle(specificUserName);
        } else if ( groupid == 0 ) {
            __updateWindowSubtitle(getString(R.string.all_groups));
        } else {
            __updateWindowSubtitle(DB.getGroupName(ctx, _currentGroupId));
        }
        refreshUI();
    }//setCurrentGroupId

    /**
     * The group the screen is filtered by; 0 means all groups, and it is sent as id_group in the
     * list request.
     */
    private int _currentGroupId = 0;
    /**
     * Returns true when at least one group has pre-appointments enabled, which is the condition
     * setupPage uses to offer the group-change controls. With popup set, it also opens the picker.
     */
    private boolean selectGroup(boolean popup) {
        ArrayList<Integer> groupIds = DB.getPreAppointmentEnabledGroupIDs(ctx);

        if ( groupIds.size() > 0 ) {

            // The DB call may return repeated ids, so they are reduced to their first occurrences
            // in order; for example [3, 5, 3] becomes [3, 5].
            ArrayList<Integer> uniqueIds = new ArrayList<Integer>();
            for(int i = 0; i < groupIds.size(); i++) {
                Integer groupid = groupIds.get(i);
                if ( !uniqueIds.contains(groupid) ) {
                    uniqueIds.add(groupid);
                }
            }

            if ( uniqueIds.size() > 0 ) {

                // When that resource string is "0" and exactly one group qualifies, the screen
                // switches straight to that group, which rebuilds it through setCurrentGroupId
                // even during setupPage's silent check.
                if ( getString(R.string.appspecific_welcome_activity_using_grid).equals("0") && uniqueIds.size() == 1 ) {
                    setCurrentGroupId(uniqueIds.get(0));
                }

                if (popup) {
                    UI.showSelectGroupDialog(ctx, _currentGroupId, uniqueIds, false, true, null, true, false, new UI.GroupChangedListener() {
                        public void newGroupId(int gid) {
                            // Picking the group that is already current does nothing, which avoids
                            // a needless rebuild and list reload.
                            if (gid != _currentGroupId) {
                                setCurrentGroupId(gid);
                            }
                        }
                    });
                }

                return true;
            }
        }

        return false;
    }

    public static boolean needToRefreshList = false;//when set, the list is reloaded on the next resume

    protected void setupPage() {
        needToRefreshList = false;

        //setup top button
        __setupTopImageButton(1, R.drawable.extra_button, new View.OnClickListener() { public void onClick(View v) {
            rightmenu.toggle();
        }});

        // The menu is rebuilt whenever this runs; the shortcut item exists only outside SDK mode
        // and hides the menu after creating the shortcut.
        rightmenu = new RightSideMenu(1, ctx);
        if ( !LeafAppSDKManager.getIsSdkMode() )
            rightmenu.addItem(new RightSideMenuItem(getString(R.string.create_shortcut), R.drawable.icon_shortcut, new View.OnClickListener() {
                public void onClick(View v) {
                    Intent shortcutIntent = new Intent(ctx, PreAppointmentActionActivity.class);
                    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    LeafUtility.createShortcut(ctx, shortcutIntent, getString(R.string.pre_appointment_appspecific), R.drawable.icon_guestlist);
                    rightmenu.hide(false);
                }
            }));

        // Group switching is offered only when the screen is not scoped to a user and some group
        // qualifies; the top button and the header both open the picker. This reuses slot 1, which
        // the menu button above also uses.
        if ( specificUserId == 0 && selectGroup(false) ) {
            __setupTopImageButton(1, R.drawable.icon_change_group, new View.OnClickListener() { public void onClick(View v) {
                selectGroup(true);
            }});
            __setupHeaderClickable(new View.OnClickListener() { public void onClick(View v) {
                selectGroup(true);
            }});
        }

        rightmenu.updateMenu();

        //setup help button
        __setupTopTextButton(3, getString(R.string.help).toUpperCase(), new View.OnClickListener() { public void onClick(View v) {
            LeafUI.showMessageBox(ctx, R.string.pre_appointment, R.string.appointment_help, null);
        }});
    }//setupPage

    /**
     * Clears parent and rebuilds in a fixed order: action rows, the heading, then the
     * asynchronously loaded list. Each action row needs its global Settings flag set to 1 and,
     * when a specific group is selected, that group's matching flag set to 1; with group 0 (group
     * stays null) only the global flags count.
     */
    private void refreshUI() {

        parent.removeAllViews();

        DbGroup group = null;
        if ( _currentGroupId > 0 ) {
            group = DB.getGroupObject(ctx, _currentGroupId);
        }

        if ( Settings.iwantto_show_visit_friend == 1 && ( group == null || group.visit_friend_enabled == 1) ) {
            final TextAndThumbnailView view = new TextAndThumbnailView(ctx, parent);
            view.setCenterText(specificUserId == 0 ? getString(R.string.visit_a_friend) : getString(R.string.visit_x, specificUserName));
            view.getRightImageView().setupResourcePhoto(R.drawable.arrow_right);
            view.getRightImageView().setImageAlpha(150);
            view.getRightImageView().setPadding(10, 10, 10, 10);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Passes the scoped user id, which is 0 when no particular user is chosen.
                    F.makeAppointment(ctx, specificUserId);
                }
            });
            parent.addView(view.toView());
        }

        if ( Settings.iwantto_show_guestlist == 1 && ( group == null || group.guestlist_enabled == 1) ) {
            final TextAndThumbnailView view = new TextAndThumbnailView(ctx, parent);
            view.setCenterText(specificUserId == 0 ? getString(R.string.invite_guest_appspecific) : getString(R.string.invite_x, specificUserName));
            view.getRightImageView().setupResourcePhoto(R.drawable.arrow_right);
            view.getRightImageView().setImageAlpha(150);
            view.getRightImageView().setPadding(10, 10, 10, 10);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if ( specificUserId == 0 ) {
                        // Without a scoped user, the user first picks between one guest and
                        // multiple guests; the first option opens the guest list in single-guest
                        // mode and the second opens the plain form. A scoped user always gets the
                        // single-guest form.
                        UI.showSelectionDialog(ctx, getString(R.string.invite_guest_appspecific), new String[]{getString(R.string.one_guest), getString(R.string.multiple_guests)}, new Runnable[]{new Runnable() {
                            public void run() {
                                F.openGuestListActivity(ctx, 0, true, specificUserId, _currentGroupId);
                            }
                        }, new Runnable() {
                            public void run() {
                                F.openGuestListActivity(ctx, 0, _currentGroupId);
                            }
                        }});
                    } else {
                        F.openGuestListActivity(ctx, 0, true, specificUserId, _currentGroupId);
                    }
                }
            });
            parent.addView(view.toView());
        }

        // The contractor row is gated by the group's guest list flag, not by a contractor-specific
        // one.
        if ( Settings.iwantto_show_contractor == 1  && ( group == null || group.guestlist_enabled == 1) ) {
            final TextAndThumbnailView view = new TextAndThumbnailView(ctx, parent);
            view.setCenterText(specificUserId == 0 ? getString(R.string.invite_contractor_appspecific) : getString(R.string.invite_x, specificUserName));
            view.getRightImageView().setupResourcePhoto(R.drawable.arrow_right);
            view.getRightImageView().setImageAlpha(150);
            view.getRightImageView().setPadding(10, 10, 10, 10);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    F.openGuestListActivity(ctx, 0, true, specificUserId, _currentGroupId, "contractor");
                }
            });
            parent.addView(view.toView());
        }

        // The delivery row is offered only when no particular user is scoped.
        if ( specificUserId == 0 ) {
        if ( Settings.iwantto_show_guestlist_delivery == 1  && ( group == null || group.guestlist_delivery_enabled == 1) ) {
            final TextAndThumbnailView view = new TextAndThumbnailView(ctx, parent);

            String title = getString(R.string.delivery_pickup_guestlist);
            if (group != null) {
                // A selected group can replace the default delivery title with its own configured
                // title.
                title = DbGroup.getIconTitle(ctx, group.guestlist_delivery_title, title);
            }
            view.setCenterText(title);

            view.getRightImageView().setupResourcePhoto(R.drawable.arrow_right);
            view.getRightImageView().setImageAlpha(150);
            view.getRightImageView().setPadding(10, 10, 10, 10);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    F.openGuestListActivity(ctx, 0, false, specificUserId, _currentGroupId, "delivery");
                }
            });
            parent.addView(view.toView());
        } }

        if ( specificUserId == 0 ) {
        if ( Settings.iwantto_show_season_pass == 1  && ( group == null || group.season_pass_enabled == 1 ) ) {
            // The default title depends on the app's package name; for one package, the generic
            // season pass string is used only when a certain group has a non-empty name in the
            // local DB, and a group's own icon title overrides either choice.
            String title = getString(R.string.season_pass_appspecific);
            if ( ctx.getPackageName().equals("com.leaf.app") ) {
                if ( DB.getGroupName(ctx, 160).length() > 0 ) {
                    title = getString(R.string.season_pass);
                }
            } else if ( ctx.getPackageName().equals("com.leaf.setiacommunity") ) {
                title = getString(R.string.season_pass);
            }

            if (group != null && group.season_pass_icon_title.length() > 0) {
                title = DbGroup.getIconTitle(ctx, group.season_pass_icon_title, title);
            }

            final TextAndThumbnailView view = new TextAndThumbnailView(ctx, parent);
            view.setCenterText(title);
            view.getRightImageView().setupResourcePhoto(R.drawable.arrow_right);
            view.getRightImageView().setImageAlpha(150);
            view.getRightImageView().setPadding(10, 10, 10, 10);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    F.openActivity(ctx, SeasonPassListActivity.class);
                }
            });
            parent.addView(view.toView());
        } }

        // Heading between the actions and the list; it names the scoped user when there is one.
        __addDarkGrayTitleTextView(parent, specificUserId == 0 ? getString(R.string.upcoming_appointment) : getString(R.string.appointment_with_x, specificUserName));

        load_all_guestlists();
    }//refreshUI

    private void load_all_guestlists() {
        // A loading view is placed under the heading and stays until the response arrives; on
        // failure it offers a retry.
        final LoadingRetryView loadingView = new LoadingRetryView(ctx, parent);
        loadingView.addToParent();
        // For example, group 7 with no scoped user posts
        // getall=1&includeappointments=1&id_group=7&withuserid=0&show=upcoming; with a scoped user
        // the show=upcoming filter is left out.
        String post_data = "getall=1&includeappointments=1&id_group=" + _currentGroupId + "&withuserid=" + specificUserId + (specificUserId == 0 ? "&show=upcoming" : "");
        // The number is captured per request; if refreshUI runs twice before the first reply,
        // requests 1 and 2 are in flight, and when reply 1 arrives listRequestSeq is 2, so it is
        // dropped.
        final int seq = ++listRequestSeq;
        API.postAsync(ctx, "iwantto/guestlist.php", post_data, new API.APIResponseHandler() {
            public void processResponse(final API.APIResponse response) {
                // The callback can arrive after the screen is gone. Views are touched only while
                // ctx is non-null. Responses to an older request than the latest are ignored.
                if ( ctx == null || seq != listRequestSeq )
                    return;

                if ( response.ok() ) {
                    loadingView.remove();
                    processJson(response.array);
                } else {
                    // On error the message is shown as a toast, and the retry action calls this
                    // method again, which takes a new sequence number.
                    response.toastError(ctx);
                    loadingView.retry(new Runnable() { public void run() {
                        load_all_guestlists();
                    }});
                }
            }
        });
    }//load_all_guestlists

    /**
     * Appends one row per server entry, or a "none" message for an empty array, and then always
     * adds a link to past appointments. Any missing required key throws JSONException, which stops
     * further rows but leaves the ones already added and still adds the link.
     */
    private void processJson(JSONArray array) {
        JSONObject jsonObj;
        try {
            if ( array.length() > 0 ) {
                for (int i = 0; i < array.length(); i++) {
                    jsonObj = array.getJSONObject(i);
                    final int glid = jsonObj.getInt("glid");
                    final int owneruserid = jsonObj.getInt("owneruserid");
                    final int appointment_from_userid = jsonObj.getInt("appointment_from_userid");
                    // Any value other than 1 is treated as not over.
                    final int isover = jsonObj.getInt("isover") == 1 ? 1 : 0;
                    final int is_single_guest = jsonObj.optInt("is_single_guest");
                    final String single_guest_name = jsonObj.getString("single_guest_name");
                    final int single_guest_userid = jsonObj.getInt("single_guest_userid");
                    final String groupname = jsonObj.getString("groupname");
                    final int is_delivery = jsonObj.getInt("is_delivery");
                    final String delivery_logo_url = jsonObj.optString("delivery_logo_url");
                    String eventmsg = jsonObj.getString("eventname").trim();
                    String status = "";
                    String error = "";
                    String success = "";
                    final String facePhotoUrl = jsonObj.optString("face_photo_url");

                    final TextAndThumbnailView view = new TextAndThumbnailView(ctx, parent);
                    view.setBorderBtm(true);
                    // Gives the left image the screen's scroll view so it can check its scroll
                    // position before it first loads.
                    view.getLeftImageView().checkScrollViewPositionBeforeFirstRegen((MyScrollView)findViewById(R.id.SV));

                    // Rows owned by the current user are labelled by kind, in this priority:
                    // appointment request, delivery, service provider (is_single_guest 2), single
                    // or multiple guest (0 or 1), and otherwise a generic guest list using the
                    // event name, or the guest list label if that name is empty.
                    if (owneruserid == Settings.userid) {
                        if ( appointment_from_userid > 0 ) {
                            String fromName = DB.getUserName(ctx, appointment_from_userid);
                            eventmsg = getString(R.string.appointment_from_x, fromName);
                            view.setTopRightMiniText(R.string.appointment);
                            view.getLeftImageView().setupProfilePhoto(appointment_from_userid);
                        } else if ( is_delivery == 1 ) {
                            view.setTopRightMiniText(R.string.delivery);
                            if ( delivery_logo_url.length() > 0 ) {
                                // A delivery shows its logo from the URL when one is given, and a
                                // truck icon otherwise.
                                view.getLeftImageView().setupUrlPhoto_CacheOnly(delivery_logo_url, 0, "vis-");
                            } else {
                                view.getLeftImageView().setupResourcePhoto(R.drawable.icon_truck);
                            }
                        } else if ( is_single_guest == 2 ) {
                            view.setTopRightMiniText(R.string.service_provider);
                            if ( facePhotoUrl.length() > 0 ) {
                                view.getLeftImageView().setupUrlPhoto_CacheOnly(facePhotoUrl, 0, "vis-");
                            } else {
                                view.getLeftImageView().setupProfilePhoto(single_guest_userid);
                            }
                        } else if ( is_single_guest == 0 || is_single_guest == 1 ) {
                            eventmsg = getString(R.string.invite_x, single_guest_name);
                            view.setTopRightMiniText(R.string.guestlist);
                            if ( facePhotoUrl.length() > 0 ) {
                                view.getLeftImageView().setupUrlPhoto_CacheOnly(facePhotoUrl, 0, "vis-");
                            } else {
                                view.getLeftImageView().setupProfilePhoto(single_guest_userid);
                            }
                        } else {
                            if (eventmsg.length() == 0) {
                                eventmsg = getString(R.string.guestlist);
                            }
                            view.setTopRightMiniText(R.string.guestlist);
                            view.getLeftImageView().setupProfilePhoto(Settings.userid);
                        }
                    } else {
                        // Rows owned by someone else are labelled with that owner's name and
                        // photo; only values of is_single_guest outside 0 to 2 with no appointment
                        // sender count as an event invitation.
                        final String fromName = DB.getUserName(ctx, owneruserid);
                        if (appointment_from_userid > 0) {
                            eventmsg = getString(R.string.appointment_with_x, fromName);
                            view.setTopRightMiniText(R.string.appointment);
                            view.getLeftImageView().setupProfilePhoto(owneruserid);
                        } else if (is_single_guest == 0 || is_single_guest == 1) {
                            eventmsg = getString(R.string.visit_x, fromName);
                            view.setTopRightMiniText(R.string.appointment);
                            view.getLeftImageView().setupProfilePhoto(owneruserid);
                        } else if (is_single_guest == 2) {
                            eventmsg = getString(R.string.visit_x, fromName);
                            view.setTopRightMiniText(R.string.appointment);
                            view.getLeftImageView().setupProfilePhoto(owneruserid);
                        } else {
                            eventmsg = getString(R.string.event_invitation_by_x, fromName);
                            view.setTopRightMiniText(R.string.invitation);
                            view.getLeftImageView().setupProfilePhoto(owneruserid);
                        }
                    }

                    // For appointments, appointment_agreed 0 on an entry that is not over gives
                    // pending (red), -1 gives canceled (red), and any positive value gives
                    // accepted (dark green). An entry that is both unagreed and over gets no
                    // status word here.
                    if ( appointment_from_userid > 0 ) {
                        int isagreed = jsonObj.getInt("appointment_agreed");
                        if (isagreed == 0 && isover == 0) {
                            status = getString(R.string.pending);
                            error = getString(R.string.pending);
                        } else if (isagreed == -1) {
                            status = getString(R.string.canceled);
                            error = getString(R.string.canceled);
                        } else if (isagreed > 0) {
                            status = getString(R.string.accepted);
                            success = getString(R.string.accepted);
                            error = "";
                        }
                    }

                    // Non-appointment entries add a guest count: 1 for single-guest kinds,
                    // otherwise the server's guestcnt. For example, guestcnt 4 on an entry that is
                    // over yields the x_guests text for "4", then " · ", then the over word.
                    if ( appointment_from_userid == 0 ) {
                        if (status.length() > 0)
                            status += " · ";
                        if ( is_single_guest == 0 || is_single_guest == 1 ) {
                            status += String.format(getString(R.string.x_guests), "1");
                        } else {
                            status += String.format(getString(R.string.x_guests), jsonObj.getInt("guestcnt") + "");
                        }
                    }

                    if ( isover != 0 ) {
                        if (status.length() > 0)
                            status += " · ";
                        status += getString(R.string.over);
                    }

                    // The visit date arrives as an SQL datetime string and is shown in the app's
                    // nice date-time format with the weekday.
                    view.setText(eventmsg + " - " + groupname, status,
                            LeafUtility.dateformatter_nicedatetime_withday.format(LeafUtility.convertSqlDateTimeToDate(jsonObj.getString("visitdate"))));
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // A tap routes by the same fields: appointments open the request
                            // screen by id, entries owned by others open the invited view, and the
                            // user's own entries reopen the guest list editor as delivery,
                            // contractor or a normal list.
                            if ( appointment_from_userid > 0 ) {
                                Intent intent = new Intent( ctx, AppointmentRequestActivity.class );
                                intent.putExtra( "appointmentid", glid );
                                ctx.startActivity( intent );
                            } else {
                                if (owneruserid != Settings.userid) {
                                    Intent intent = new Intent(ctx, GuestListInvitedActivity.class);
                                    intent.putExtra("glid", glid);
                                    ctx.startActivity(intent);
                                } else {
                                    if (is_delivery == 1) {
                                        F.openGuestListActivity(ctx, glid, false, 0, 0, "delivery");
                                    } else if (is_single_guest == 2) {
                                        F.openGuestListActivity(ctx, glid, false, 0, 0, "contractor");
                                    } else {
                                        F.openGuestListActivity(ctx, glid, 0);
                                    }
                                }
                            }
                        }
                    });

                    view.viewHolder.text.setMaxLines(3);
                    TextView statusView = view.viewHolder.text2;
                    // The pending or canceled word in the status line is passed to be shown in
                    // red, and the accepted word in dark green; an entry has at most one of the
                    // two.
                    if (error.length() > 0) {
                        LeafUI.textviewSetColor(statusView, error, Color.RED);
                    }
                    if (success.length() > 0) {
                        LeafUI.textviewSetColor(statusView, success, getResources().getColor(R.color.darkgreen));
                    }

                    parent.addView(view.toView());
                }
            } else {
                __addNoneAtTheMomentTextView(parent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //show history
        __addCenterTextView(parent, R.string.view_past_appointments, "past", false).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            Intent intent = new Intent(ctx, MyBookingAndAppointmentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("initialtab", "history");
            startActivity(intent);
        }});
    }//processJson

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds only when resumeCount exceeds 1 and the shared flag is set, and clears the flag
        // first so that one request causes one rebuild.
        if ( resumeCount > 1 && needToRefreshList ) {
            F.log("@@@@@@@@@@@@@@@@@@ needToRefreshList");
            needToRefreshList = false;
            refreshUI();
        }
    }//onResume

    public void onBackPressed() {
        // The inherited back behaviours run first; when they return false the back press is
        // treated as handled and the screen stays open.
        if ( !__onBackPressedBehaviors() ) {
            return;
        }

        super.onBackPressed();
    }

    public void onDestroy() {
        super.onDestroy();
    }
}//end class
