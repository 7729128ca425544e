/*
 * Static UI helpers that build the app's dialogs, pickers and images from the local database, the
 * static Settings values and replies from the server API. Dialogs that read the database wrap
 * their queries in DB.beginTransaction(false), then setTransactionSuccessful, with endTransaction
 * in a finally block, and they call show() only after that block. Each menu row is a click
 * listener or Runnable that starts an activity or an async API call and then dismisses its dialog.
 * The comma-joined id strings in Settings (friends, friend requests, blocked, location and
 * emergency lists) decide which toggle each row offers. The hasPhoto and noPhoto sets of
 * GetPhotoIntentService decide whether a cached profile or group photo is queued for a refresh.
 */
package com.leaf.app.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.leaf.app.chat.ChatActivity;
import com.leaf.app.database.AddressDB;
import com.leaf.app.database.DB;
import com.leaf.app.iwantto.appointment.PreAppointmentActionActivity;
import com.leaf.app.news.WriteNewsActivity;
import com.leaf.app.obj.DbGroup;
import com.leaf.app.obj.DbUser;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.RightSideMenuItem;
import com.leaf.app.obj.SystemAccount;
import com.leaf.app.service.GetPhotoIntentService;
import com.leaf.app.settings.RequestCommunityActivity;
import com.leaf.app.sip.SIPOutActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and no fields. Unqualified calls such as convertDpToPx, showPrompt,
 * getViewsByClass, makeDialogFullWidth and the bitmap decode helpers come from the LeafUI
 * superclass.
 */
public class UI extends LeafUI {

    /**
     * Does nothing for a null or empty id list. Each id that has a row in the users table becomes
     * one tappable row with a profile thumbnail. Ids with no local row are left out without
     * notice. If none match, the dialog still opens with only its title. Row order is whatever
     * SQLite returns, not the order of the given list.
     */
    public static void showUsersListDialog(final Context ctx, String title, ArrayList<Integer> useridlist) {
        if (useridlist != null && useridlist.size() > 0) {
            Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_title_scrollview);
            dialog.setCanceledOnTouchOutside(true);

            ((TextView) dialog.findViewById(R.id.title)).setText(title);
            LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.ll);

            final DB db = DB.getInstance(ctx);
            try {
                // The transaction is closed in the finally block, so the database is released even
                // if reading the cursor throws. setTransactionSuccessful is reached only when
                // every row was read without an exception.
                db.beginTransaction(false);

                // The CASE picks the saved contact name when it is non-empty and falls back to the
                // account name. For example, contact_name '' with name 'Sam' shows 'Sam'.
                Cursor c = db.rawQuery("SELECT CASE WHEN contact_name <> '' THEN contact_name ELSE name END as name, userid FROM users WHERE userid IN (" + LeafUtility.joinList(useridlist) + ")");
                if(c.getCount()>0){
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        // The id is copied into a final local, so each row's listener opens the
                        // wall of its own user and not the last one the cursor visited.
                        final int uid = c.getInt(c.getColumnIndex("userid"));

                        TextAndThumbnailView v = new TextAndThumbnailView(ctx, ll);
                        v.setCenterText(c.getString(c.getColumnIndex("name")));
                        v.getLeftImageView().setupProfilePhoto(uid);
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                F.openUserWallActivity(ctx, uid);
                            }
                        });

                        ll.addView(v.toView());

                        c.moveToNext();
                    }
                }
                c.close();
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
            // The dialog is shown after the transaction has ended, so no database work runs while
            // it is on screen.
            dialog.show();
        }
    }
    
    /**
     * Acts only when F.api11above() is false. It finds every MyImageView under the activity's
     * R.id.root view and calls recycle(true) on it. It does nothing if the layout has no
     * R.id.root. regenImageViewOnResume undoes this on resume.
     */
    public static void recycleImageViewOnPause(Activity act) {
        boolean is11up = F.api11above();
        if(!is11up) {
            ViewGroup root = (ViewGroup) act.findViewById(R.id.root);
            if(root != null) {
                ArrayList<View> myimages = getViewsByClass(root, MyImageView.class);
                if(myimages.size() > 0) {
                    for(View iv : myimages) {
                        ((MyImageView) iv).recycle(true);
                    }
                }
            }
        }
    }

    /**
     * Mirror of recycleImageViewOnPause: on the same API condition and the same R.id.root tree, it
     * asks each MyImageView to rebuild its image after the activity resumes.
     */
    public static void regenImageViewOnResume(Activity act) {
        boolean is11up = F.api11above();
        if(!is11up) {
            ViewGroup root = (ViewGroup) act.findViewById(R.id.root);
            if(root != null) {
                ArrayList<View> myimages = getViewsByClass(root, MyImageView.class);
                if(myimages.size() > 0) {
                    for(View iv : myimages) {
                        ((MyImageView) iv).regenerateOnResume();
                    }
                }
            }
        }
    }

    /**
     * Shows the full menu (a null feature list), with no current group and a dialog that closes on
     * an outside touch.
     */
    public static void showUserOptionsPopup(final LeafActivity ctx, final int userid, boolean checkPermission) {
        showUserOptionsPopup(ctx, userid, 0, null, true, checkPermission);
    }

    /**
     * Same as the shorter overload, but passes a group id so the group's chat permission and
     * write-notice rules can apply.
     */
    public static void showUserOptionsPopup(final LeafActivity ctx, final int userid, final int currentGroupId, boolean checkPermission) {
        showUserOptionsPopup(ctx, userid, currentGroupId, null, true, checkPermission);
    }

    /**
     * Names the actions the user menu can offer. A caller passes a subset to limit the menu. A
     * null or empty subset means every action the other conditions allow.
     */
    public static class UserOptions {
        public enum Feature {
            Chat, Call, AddFriend, Unfriend, EmergencyContact, MakeAppointment, Profile, Block, ShareLocation, WriteNotice
        }
    }

    /**
     * Builds and shows the action menu for one user. It returns at once when the user is the
     * signed-in account. It shows nothing when the user has no local row. The menu items depend on
     * friendship, pending requests, block state, map and emergency settings, and group role
     * permissions. Each item dismisses the dialog after starting its action. Guard-house and
     * management-office accounts only ever get Chat and Call, whatever the caller asked for.
     */
    public static void showUserOptionsPopup(final LeafActivity ctx, final int userid, final int currentGroupId, UserOptions.Feature[] include_features, boolean cancelTouchOutside, boolean _checkPermission) {
        if (userid == Settings.userid) return;

        // A null include_features becomes an empty list. Every check below treats an empty list as
        // permission for all features.
        final ArrayList<UserOptions.Feature> features = include_features == null ? new ArrayList<UserOptions.Feature>() : new ArrayList<UserOptions.Feature>(Arrays.asList(include_features));

        // Read before the transaction opens. Together with the user's has_taman flag, it decides
        // whether the pre-appointment item appears.
        final boolean iHaveResidentialGroup = DB.iHaveResidentialGroup(ctx);

        final DB db = DB.getInstance(ctx);
        try {
            db.beginTransaction(false);

            // Called with false for the transaction flag because this method already holds one.
            SystemAccount sa = DB.isManagementOfficeOrGuardHouse(ctx, userid, false);
            final boolean isManagementOffice = sa.accountType == SystemAccount.SystemAccountType.ManagementOffice;
            // isGuardHouse is also true for a management office. That is why it alone is enough to
            // select the intercom label and the limited Chat/Call menu later.
            final boolean isGuardHouse = sa.accountType == SystemAccount.SystemAccountType.GuardHouse || isManagementOffice;

            // For system accounts, the caller's feature list is replaced by exactly Chat and Call,
            // so the "empty means all" rule never applies to them.
            final ArrayList<UserOptions.Feature> features_ = isGuardHouse || isManagementOffice ?
                    new ArrayList<UserOptions.Feature>(Arrays.asList(UserOptions.Feature.Chat, UserOptions.Feature.Call))
                    : features;

            Cursor c = db.rawQuery("SELECT * FROM users WHERE userid = " + userid);
            if (c.getCount() > 0) {
                c.moveToFirst();

                // has_taman lets a friend with a residential group be offered pre-appointments
                // even when the current user has none.
                boolean _hasTaman = c.getInt(c.getColumnIndex("has_taman")) == 1;

                final Dialog dialog = new Dialog(ctx);
                dialog.setCanceledOnTouchOutside(cancelTouchOutside);
                dialog.setCancelable(true);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_title_scrollview);

                final LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.ll);

                String name = c.getString(c.getColumnIndex("name"));

                String cn = c.getString(c.getColumnIndex("contact_name"));
                String ce = c.getString(c.getColumnIndex("contact_email"));
                // The name shown in calls and appointment flows prefers the saved contact name.
                // The bold title below still uses the account name.
                final String display_name = cn.length() > 0 ? cn : name;

                String nameemail_tv = "";
                if(cn.length()>0) {
                    nameemail_tv += "<br />" + TextUtils.htmlEncode(cn);
                }
                if(ce.length()>0&&!ce.equals(cn)) {
                    nameemail_tv += "<br />" + TextUtils.htmlEncode(ce);
                }
                // For system accounts, the contact lines are replaced, not extended, by a single
                // role label taken from string resources.
                if(isManagementOffice) nameemail_tv = "<br />" + ctx.getString(R.string.management_office);
                else if(isGuardHouse) nameemail_tv = "<br />" + ctx.getString(R.string.guard_house);

                // The small tags are added only when there is a subtitle, so a bare name gets no
                // empty markup.
                if(nameemail_tv.length()>0) {
                    nameemail_tv = "<small><small>" + nameemail_tv + "</small></small>";
                }

                TextView title = (TextView) dialog.findViewById(R.id.title);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.NORMAL);
                // Name and contact text were HTML-escaped before Html.fromHtml, so characters like
                // '<' in a name show as text and not as markup.
                title.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(name) + "</b>" + nameemail_tv));

                // Starts from the caller's flag and can only turn it off. With a group, the check
                // stays on only if that group's memberlist_chat_without_friend is "0". Then it
                // stays on only if the user has no groupusers row with chat_without_friend = 1.
                // Example: a caller passes true and the group column is "1", so chat and call open
                // without the check.
                boolean checkPermission = _checkPermission;
                if (checkPermission && currentGroupId > 0) {
                    checkPermission = DB.getInstance(ctx).queryDBFor1Item("SELECT memberlist_chat_without_friend FROM groups WHERE groupid = " + currentGroupId, false).equals("0");
                }
                if (checkPermission) {
                    checkPermission = DB.getInstance(ctx).queryDBFor1Item("SELECT COUNT(*) FROM groupusers WHERE userid = " + userid + " AND chat_without_friend = 1", false).equals("0");
                }
                // A final copy is needed because the click listeners below capture it.
                final boolean _checkPermission_ = checkPermission;

                // This empty-or-contains test repeats for every item, so each item can be filtered
                // on its own.
                if(features_.size() == 0 || features_.contains(UserOptions.Feature.Chat)) {
                    ll.addView(new RightSideMenuItem(ctx.getString(R.string.chat), R.drawable.icon_chat, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            F.openChatActivity(ctx, userid, _checkPermission_);
                            dialog.dismiss();
                        }
                    }).toView(ctx, ll, F.api11above() ? 2 : -1));
                }

                if(features_.size() == 0 || features_.contains(UserOptions.Feature.Profile)) {
                    ll.addView(new RightSideMenuItem(ctx.getString(R.string.viewprofile), R.drawable.icon_profile, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            F.openUserWallActivity(ctx, userid);
                            dialog.dismiss();
                        }
                    }).toView(ctx, ll, F.api11above() ? 2 : -1));
                }

                // The label reads intercom for guard house or management office and free call
                // otherwise. Both call F.callUser with the display name and the permission flag.
                if(features_.size() == 0 || features_.contains(UserOptions.Feature.Call)) {
                    ll.addView(new RightSideMenuItem(
                            ctx.getString((isGuardHouse||isManagementOffice) ? R.string.intercom : R.string.free_call),
                            R.drawable.icon_phone, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            F.callUser(ctx, display_name, userid, _checkPermission_);
                            dialog.dismiss();
                        }
                    }).toView(ctx, ll, F.api11above() ? 2 : -1));

                    // The direct-dial item lives inside the Call branch, so it appears only when
                    // Call is allowed.
                    final String contact_phonenumber = c.getString(c.getColumnIndex("contact_phonenumber"));
                    // A number of six or more characters gets a dial item. For example, "12345" is
                    // skipped and "0123456" is shown.
                    if(contact_phonenumber.length()>5) {
                        ll.addView(new RightSideMenuItem(String.format(ctx.getString(R.string.call_x), contact_phonenumber), R.drawable.icon_phone, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                F.dialPhonenumber(ctx, contact_phonenumber);
                                dialog.dismiss();
                            }
                        }).toView(ctx, ll, F.api11above() ? 2 : -1));
                    }
                }

                // Friendship is tested against the comma-joined Settings.friends string, comparing
                // the user id as text.
                boolean isfriend = LeafUtility.splitStringToArrayList(Settings.friends).contains("" + userid);

                if(isfriend) {

                    if(features_.size() == 0 || features_.contains(UserOptions.Feature.MakeAppointment)) {
                        // Pre-appointment needs friendship, plus a residential group on either
                        // side.
                        if(iHaveResidentialGroup || _hasTaman) {
                            ll.addView(new RightSideMenuItem(ctx.getString(R.string.pre_appointment), R.drawable.icon_guestlist_trans, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    preAppointment(ctx, display_name, userid);
                                    dialog.dismiss();
                                }
                            }).toView(ctx, ll, F.api11above() ? 2 : -1));
                        }
                    }

                    // The location item is a toggle: users not yet in Settings.locationpublicto
                    // get "enable", users already in it get "disable".
                    if(Settings.enable_map == 1) { // Map
                        if(features_.size() == 0 || features_.contains(UserOptions.Feature.ShareLocation)) {
                            String locationpublicto = Settings.locationpublicto;
                            ArrayList<String> lptl = LeafUtility.splitStringToArrayList(locationpublicto);
                            if(!lptl.contains("" + userid)) {
                                ll.addView(new RightSideMenuItem(ctx.getString(R.string.enable_location_sharing), R.drawable.icon_marker, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        API.enableLocationSharingAsync(ctx, userid, null, true);
                                        dialog.dismiss();
                                    }
                                }).toView(ctx, ll, F.api11above() ? 2 : -1));
                            }
                            else {
                                ll.addView(new RightSideMenuItem(ctx.getString(R.string.disable_location_sharing), R.drawable.icon_marker, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        API.disableLocationSharingAsync(ctx, userid, null, true);
                                        dialog.dismiss();
                                    }
                                }).toView(ctx, ll, F.api11above() ? 2 : -1));
                            }
                        }
                    }

                    // Same toggle pattern for emergency contacts, using membership in
                    // Settings.panicpushto.
                    if(Settings.enable_emergency == 1) { // Emergency contact
                        if(features_.size() == 0 || features_.contains(UserOptions.Feature.EmergencyContact)) {
                            String panicpushto = Settings.panicpushto;
                            ArrayList<String> ppta = LeafUtility.splitStringToArrayList(panicpushto);
                            if(!ppta.contains("" + userid)) {
                                ll.addView(new RightSideMenuItem(ctx.getString(R.string.add_to_emergency_contact), R.drawable.panic_black, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        API.addEmergencyContactAsync(ctx, userid, null, true);
                                        dialog.dismiss();
                                    }
                                }).toView(ctx, ll, F.api11above() ? 2 : -1));
                            }
                            else {
                                ll.addView(new RightSideMenuItem(ctx.getString(R.string.remove_from_emergency_contact), R.drawable.panic_black, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        API.removeEmergencyContactAsync(ctx, userid, null, true);
                                        dialog.dismiss();
                                    }
                                }).toView(ctx, ll, F.api11above() ? 2 : -1));
                            }
                        }
                    }
                }
                else {
                    // For non-friends, one branch is chosen. A pending incoming request offers
                    // accept and reject. Otherwise a pending sent request offers cancel. Otherwise
                    // the item is add friend.
                    if(features_.size() == 0 || features_.contains(UserOptions.Feature.AddFriend)) {

                        // Incoming requests are checked first. An id that is in both lists
                        // therefore gets accept and reject, not cancel.
                        if(LeafUtility.splitStringToArrayList(Settings.friendrequests).contains("" + userid)) {
                            ll.addView(new RightSideMenuItem(ctx.getString(R.string.accept_friend_request), R.drawable.icon_tick, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    API.modifyFriendRequestAsync(ctx, userid, true, null, true);
                                    dialog.dismiss();
                                }
                            }).toView(ctx, ll, F.api11above() ? 2 : -1));

                            ll.addView(new RightSideMenuItem(ctx.getString(R.string.reject_friend_request), R.drawable.x_thin, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    API.modifyFriendRequestAsync(ctx, userid, false, null, true);
                                    dialog.dismiss();
                                }
                            }).toView(ctx, ll, F.api11above() ? 2 : -1));
                        }
                        else if(LeafUtility.splitStringToArrayList(Settings.sentfriendrequests).contains("" + userid)) {
                            ll.addView(new RightSideMenuItem(ctx.getString(R.string.cancel_friend_request), R.drawable.x_thin, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    API.cancelSentFriendRequestAsync(ctx, userid, null, true);
                                    dialog.dismiss();
                                }
                            }).toView(ctx, ll, F.api11above() ? 2 : -1));
                        }
                        else {
                            ll.addView(new RightSideMenuItem(ctx.getString(R.string.add_friend), R.drawable.icon_friend, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    API.addFriendAsync(ctx, userid, null, true);
                                    dialog.dismiss();
                                }
                            }).toView(ctx, ll, F.api11above() ? 2 : -1));
                        }
                    }
                }

                // Block is a toggle based on whether the user id appears in Settings.blocked.
                if(features_.size() == 0 || features_.contains(UserOptions.Feature.Block)) {
                    if(LeafUtility.splitStringToArrayList(Settings.blocked).contains("" + userid)) {
                        ll.addView(new RightSideMenuItem(ctx.getString(R.string.unblock_user), R.drawable.icon_blocked, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                API.unblockUserAsync(ctx, userid, null, true);
                                dialog.dismiss();
                            }
                        }).toView(ctx, ll, F.api11above() ? 2 : -1));
                    }
                    else {
                        ll.addView(new RightSideMenuItem(ctx.getString(R.string.block_user), R.drawable.icon_blocked, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                API.blockUserAsync(ctx, userid, null, true);
                                dialog.dismiss();
                            }
                        }).toView(ctx, ll, F.api11above() ? 2 : -1));
                    }
                }

                // Writing a notice needs a positive group id and the can_write_notice role
                // permission in that group. The notice opens WriteNewsActivity already addressed
                // to this user.
                if((features_.size() == 0 || features_.contains(UserOptions.Feature.WriteNotice)) && currentGroupId > 0 && Settings.hasRolePermission("can_write_notice", currentGroupId)) {
                    ll.addView(new RightSideMenuItem(ctx.getString(R.string.write_notice), R.drawable.write_black, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ctx, WriteNewsActivity.class);
                            intent.putExtra("type", "notice");
                            intent.putExtra("groupid", currentGroupId);
                            intent.putExtra("notice_to_userid", userid);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            ctx.startActivity(intent);
                            dialog.dismiss();
                        }
                    }).toView(ctx, ll, F.api11above() ? 2 : -1));
                }

                // Unfriend is added after every other item, so it always sits at the bottom of a
                // friend's menu.
                if(isfriend) {
                    if(features_.size() == 0 || features_.contains(UserOptions.Feature.Unfriend)) {
                        ll.addView(new RightSideMenuItem(ctx.getString(R.string.remove_from_friend), R.drawable.x_thin, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                API.removeFriendAsync(ctx, userid, null);
                                dialog.dismiss();
                            }
                        }).toView(ctx, ll, F.api11above() ? 2 : -1));
                    }
                }

                // A transparent window background lets the layout's own shape show. A short
                // vibration marks that the menu opened.
                dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                dialog.show();
                LeafUtility.vibrate(ctx, 30);
            }
            // The cursor is closed and the transaction is marked successful whether or not the
            // user row existed.
            c.close();
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Offers three actions about one user. The labels in ss and the Runnables in rr are matched by
     * index: visit, invite (guest list opened for this user) and check appointments.
     */
    public static void preAppointment(final Activity ctx, String displayName, final int userid) {
        String[] ss = new String[] {
                ctx.getString(R.string.visit_x, displayName),
                ctx.getString(R.string.invite_x, displayName),
                ctx.getString(R.string.check_appointment)
        };
        Runnable[] rr = new Runnable[] {
                new Runnable() {
                    @Override
                    public void run() {
                        F.makeAppointment(ctx, userid);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        F.openGuestListActivity(ctx, 0, true, userid, 0);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ctx, PreAppointmentActionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("userid", userid);
                        ctx.startActivity(intent);
                    }
                }
        };
        showSelectionDialog(ctx, ctx.getString(R.string.actions), ss, rr);
    }

    /**
     * Asks whether to update the app. Yes opens the store page first. Both buttons then run the
     * optional callback, so callers always continue after the prompt.
     */
    public static void unsupportedTypePromptUpdate(final Context ctx, final Runnable callback) {
        showPrompt(ctx,
                ctx.getString(R.string.sorry),
                ctx.getString(R.string.unsupported_type_update_app),
                ctx.getString(R.string.yes),
                ctx.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LeafUtility.openExternalURL(ctx, F.getPlayUrlMarket(ctx));
                        if(callback!=null) callback.run();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(callback!=null) callback.run();
                    }
                }
        );
    }

    /**
     * Fills the group dialog from one of two sources. If the group has a local row, the dialog
     * shows that row, hides the join button and then refreshes description and photo from the
     * server. Otherwise, if groupinfo is given, it uses that JSON and adds member count and join
     * controls. With neither, no dialog is shown.
     */
    public static void openAboutGroupDialog(final Activity ctx, final int groupid, final JSONObject groupinfo) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_about_group);

        // The image is asked for at full screen width and 300dp tall, converted to pixels. The
        // callback captures these sizes.
        int imghdp = convertDpToPx(ctx, 300);
        int imgwdp = LeafUI.getScreenWidth(ctx);

        // show() waits until after the transaction, so this flag records whether the local path
        // filled the dialog.
        boolean shown = false;

        DB db = DB.getInstance(ctx);
        try {
            db.beginTransaction(false);

            Cursor cursor = db.rawQuery("SELECT * FROM groups WHERE groupid = " + groupid);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                DbGroup g = new DbGroup(cursor);

                TextView name = (TextView) dialog.findViewById(R.id.nametv);
                name.setText(g.groupname);

                String desc_text = g.groupdesc;
                // A null description becomes "" so setText never gets null.
                if(desc_text == null || desc_text.length() == 0) desc_text = "";

                TextView desc = (TextView) dialog.findViewById(R.id.desc);
                desc.setText(desc_text);

                // The local path always hides the join button. Join controls exist only in the
                // JSON fallback.
                dialog.findViewById(R.id.joinbtn).setVisibility(View.GONE);

                ((Button) dialog.findViewById(R.id.closebtn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                String post_str = "groupid=" + groupid;
                // The reply arrives after the dialog is already showing. The handler updates the
                // visible views and the local groups row.
                API.postAsync(ctx, "groups/get-group-info.php", post_str, new API.APIResponseHandler() {
                    @Override
                    public void processResponse(API.APIResponse ar) {
                        if(dialog == null || ctx == null) return;

                        // Starts as failure and becomes false only when the reply is ok. If JSON
                        // parsing fails it is set back to true, so the image then falls back to
                        // the locally stored group photo.
                        boolean failedToDownloadGroupInfo = true;

                        MyImageView img = (MyImageView) dialog.findViewById(R.id.img);

                        // sampleAdd is set only on API levels where F.api11above() is false.
                        if(!F.api11above()) {
                            img.sampleAdd = 2;
                        }

                        if (ar.ok()) {
                            // update group desc

                            try {
                                failedToDownloadGroupInfo = false;

                                JSONObject obj = ar.obj;

                                String desc = obj.getString("desc");
                                String descphoto = obj.getString("descphoto");

                                // The server description is saved into the local groups row with
                                // escapeSql, so the next open shows it before the request returns.
                                DB.getInstance(ctx).executeWithTransaction("UPDATE groups SET groupdesc = '" + DB.escapeSql(desc) + "' WHERE groupid = " + groupid);

                                String desc_text1 = desc;
                                if(desc_text1 == null || desc_text1.length() == 0) desc_text1 = "";
                                TextView descTV = (TextView) dialog.findViewById(R.id.desc);
                                descTV.setText(desc_text1);

                                // The progress bar is hidden by the image view once a URL load
                                // completes.
                                img.setViewToHideAfterDone(dialog.findViewById(R.id.progressBar1));

                                // A description photo URL is loaded with the "group-" cache
                                // prefix. Without one, the local group photo is used and the
                                // progress bar is hidden at once, because nothing is downloading.
                                if(descphoto.length() != 0) {
                                    img.setupUrlPhoto_CacheOnly(descphoto, R.drawable.no_group_photo_big, "group-", imgwdp, imghdp);
                                }
                                else {
                                    img.setupGroupPhoto(groupid, imgwdp);
                                    dialog.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                                }
                            }
                            catch(JSONException e) {
                                e.printStackTrace();
                                failedToDownloadGroupInfo = true;
                                dialog.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                            }

                        }

                        if (failedToDownloadGroupInfo) {
                            img.setupGroupPhoto(groupid, imgwdp);
                        }
                    }
                });

                shown = true;
            }
            cursor.close();
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }

        // The window layout is set after show() so the dialog spans the screen width and wraps its
        // height.
        if(shown) {
            dialog.show();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        else if(groupinfo != null) { // fall back to the given group info

            try {

                TextView name = (TextView) dialog.findViewById(R.id.nametv);
                name.setText(groupinfo.getString("name"));

                String desc_text = groupinfo.getString("desc");
                if(desc_text == null || desc_text.length() == 0) desc_text = "";
                TextView desc = (TextView) dialog.findViewById(R.id.desc);
                desc.setText(desc_text);

                // The member count line is hidden when the count is zero or less.
                if(groupinfo.getInt("membercount") > 0) {
                    ((TextView) dialog.findViewById(R.id.membercount)).setText(String.format(ctx.getString(R.string.x_members), "" + groupinfo.getInt("membercount")));
                }
                else {
                    ((TextView) dialog.findViewById(R.id.membercount)).setVisibility(View.GONE);
                }

                MyImageView img = (MyImageView) dialog.findViewById(R.id.img);
                img.setViewToHideAfterDone(dialog.findViewById(R.id.progressBar1));
                if(!F.api11above()) {
                    img.sampleAdd = 2;
                }

                // The fallback uses the "grpt-" cache prefix. An empty URL shows the bundled
                // placeholder at the same size.
                String photourl = groupinfo.getString("photourl");
                if(photourl.length()>0) {
                    img.setupUrlPhoto_CacheOnly(photourl, R.drawable.no_group_photo_big, "grpt-", imgwdp, imghdp);
                }
                else {
                    img.setupResourcePhoto(R.drawable.no_group_photo_big, imgwdp, imghdp);
                    dialog.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                }

                ((Button) dialog.findViewById(R.id.closebtn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Join controls appear only when iscp is 0. If ingroup is 0, the button joins. If
                // ingroup is 3, the button cancels a join request. Any other value, or a nonzero
                // iscp, hides the button.
                if(groupinfo.getInt("iscp") == 0) {
                    if(groupinfo.getInt("ingroup") == 0) {
                        ((Button) dialog.findViewById(R.id.joinbtn)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                API.joinGroupAsync(ctx, groupid, new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // needapproval 1 relabels the button as request sent,
                                            // anything else as joined. The listener is cleared
                                            // either way, so the join cannot be sent twice.
                                            if(groupinfo.getInt("needapproval") == 1) {
                                                ((Button) dialog.findViewById(R.id.joinbtn)).setText(R.string.request_sent);
                                                ((Button) dialog.findViewById(R.id.joinbtn)).setOnClickListener(null);
                                            }
                                            else {
                                                ((Button) dialog.findViewById(R.id.joinbtn)).setText(R.string.joined);
                                                ((Button) dialog.findViewById(R.id.joinbtn)).setOnClickListener(null);
                                            }
                                        }
                                        catch(Exception e) { e.printStackTrace(); }
                                    }
                                }, true);
                            }
                        });
                    }
                    else if(groupinfo.getInt("ingroup") == 3) {
                        ((Button) dialog.findViewById(R.id.joinbtn)).setText(R.string.cancel_join_request);
                        ((Button) dialog.findViewById(R.id.joinbtn)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // After a cancel, the button reads join group again but has no
                                // listener, so it stays inactive until the dialog is reopened.
                                API.cancelJoinGroupAsync(ctx, groupid, new Runnable() {
                                    @Override
                                    public void run() {
                                        ((Button) dialog.findViewById(R.id.joinbtn)).setText(R.string.join_group);
                                        ((Button) dialog.findViewById(R.id.joinbtn)).setOnClickListener(null);
                                    }
                                }, false);
                            }
                        });
                    }
                    else {
                        ((Button) dialog.findViewById(R.id.joinbtn)).setVisibility(View.GONE);
                    }
                }
                else {
                    ((Button) dialog.findViewById(R.id.joinbtn)).setVisibility(View.GONE);
                }

                dialog.show();
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the group id the user picked. 0 and -1 are the all-groups and friends entries of
     * showSelectGroupDialog.
     */
    public interface GroupChangedListener {
        public void newGroupId(int gid);
    }

    /**
     * No custom id list, no direct callback for a single entry, and touches outside cancel the
     * dialog.
     */
    public static void showSelectGroupDialog(Activity ctx, int currentselectedid, boolean addFriendToTop, boolean addAllTown, String specialmode, boolean dim, GroupChangedListener glistener) {
        showSelectGroupDialog(ctx, currentselectedid, null, addFriendToTop, addAllTown, specialmode, dim, false, glistener, true);
    }

    /**
     * Same as the full form with outside touches cancelling.
     */
    public static void showSelectGroupDialog(Activity ctx, int currentselectedid, ArrayList<Integer> customIdGroups, boolean addFriendToTop, boolean addAllTown, String specialmode, boolean dim, boolean callCallbackIfOne_, GroupChangedListener glistener) {
        showSelectGroupDialog(ctx, currentselectedid, customIdGroups, addFriendToTop, addAllTown, specialmode, dim, callCallbackIfOne_, glistener, true);
    }

    /**
     * Lists selectable groups: optional all-groups (id 0) and friends (id -1) entries on top, then
     * system-created local groups sorted by name. Zero entries gives a toast and no dialog. A
     * single entry can go straight to the listener. Otherwise the dialog opens and scrolls to the
     * current group.
     */
    public static void showSelectGroupDialog(Activity ctx, int currentselectedid, ArrayList<Integer> customIdGroups, boolean addFriendToTop, boolean addAllTown, String specialmode, boolean dim, boolean callCallbackIfOne_, GroupChangedListener glistener, boolean shouldCancelOutside) {
        ArrayList<Integer> groupIds = new ArrayList<Integer>();

        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(shouldCancelOutside);
        dialog.setCancelable(shouldCancelOutside);
        dialog.setContentView(R.layout.dialog_title_scrollview);

        LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.ll);

        ((TextView) dialog.findViewById(R.id.title)).setText(R.string.select_group);

        // A custom list with one or no ids suppresses the all-groups entry, since a choice of
        // "all" adds nothing there.
        boolean addAllTown_ = addAllTown;
        if(customIdGroups != null && customIdGroups.size()<=1) addAllTown_ = false;

        if(addAllTown_) {
            ll.addView(generateGroupItemInDialog(ctx, currentselectedid, dialog, ll, 0, ctx.getString(R.string.all_groups), glistener));
            groupIds.add(0);
        }

        // The friends entry is added after all-groups, so when both appear all-groups is first.
        if(addFriendToTop) {
            ll.addView(generateGroupItemInDialog(ctx, currentselectedid, dialog, ll, -1, ctx.getString(R.string.friends), glistener));
            groupIds.add(-1);
        }

        final DB db = DB.getInstance(ctx);
        View scrollToView = null;
        try {
            db.beginTransaction(false);

            String additionalConditions = "";
            // specialmode narrows the query to groups with the matching feature column. Unknown
            // modes add no condition.
            if(specialmode != null) {
                if(specialmode.equals("wall")) {
                    additionalConditions = " AND wall_enabled = 1";
                }
                else if(specialmode.equals("taman")) {
                    additionalConditions = " AND grouptype = 'taman'";
                }
                else if(specialmode.equals("whoopie")) {
                    additionalConditions = " AND group_developer = 'whoopie'";
                }
                else if(specialmode.equals("write_news")) {
                    additionalConditions = " AND write_news_enabled = 1";
                }
                else if(specialmode.equals("write_feedback")) {
                    additionalConditions = " AND write_feedback_enabled > 0";
                }
                else if(specialmode.equals("nfc_patrol_v1_and_v2") ||
                        (specialmode.equals("nfc_patrol_v2") && F.isAdmin())) {
                    additionalConditions = "";
                    additionalConditions += " AND (nfc_patrol_v2_enabled = 1 OR nfc_check_in_enabled = 1)";
                }
                else if(specialmode.equals("nfc_patrol_v2")) {
                    additionalConditions = " AND nfc_patrol_v2_enabled = 1";
                }
            }

            // A non-empty custom list replaces any specialmode condition instead of adding to it.
            // An empty list filters nothing.
            if(customIdGroups != null && customIdGroups.size()>0){
                additionalConditions = " AND groupid IN (" + LeafUtility.joinList(customIdGroups) + ")";
            }

            Cursor c = db.rawQuery("SELECT * FROM groups WHERE issystemcreated = 1 " + additionalConditions + " order by groupname asc");
            if(c.getCount()>0){
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    int groupid = c.getInt(c.getColumnIndex("groupid"));
                    String groupname = c.getString(c.getColumnIndex("groupname"));
                    View groupView = generateGroupItemInDialog(ctx, currentselectedid, dialog, ll, groupid, groupname, glistener);
                    ll.addView(groupView);
                    // Only the first database row matching the current id is remembered for
                    // scrolling. The pseudo entries 0 and -1 are never scroll targets.
                    if(scrollToView == null && groupid == currentselectedid) {
                        scrollToView = groupView;
                    }
                    groupIds.add(groupid);

                    c.moveToNext();
                }
            }
            c.close();
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }

        // groupIds counts the pseudo entries too. A single one can therefore trigger the direct
        // call: for example, addFriendToTop with no matching groups gives [-1] and calls
        // newGroupId(-1).
        if(groupIds.size()==0){
            F.toast(ctx, R.string.not_available);
            return;
        }
        else if(groupIds.size()==1&&callCallbackIfOne_&&glistener!=null) {
            glistener.newGroupId(groupIds.get(0));
            return;
        }

        // Clearing the dim flag leaves the screen behind the dialog undimmed.
        if(!dim) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        dialog.show();

        if(scrollToView != null) {
            final ScrollView sv = (ScrollView) dialog.findViewById(R.id.sv);
            if (sv != null) {
                final View scrollToView_ = scrollToView;
                // Posted so it runs after layout, when getTop() of the row is known. It scrolls to
                // 80 pixels above the row, and not at all when that is above the top. For example,
                // a row at top 300 scrolls to 220.
                sv.post(new Runnable() {
                    @Override
                    public void run() {
                        int scrollto = scrollToView_.getTop() - 80;
                        if (scrollto > 0) {
                            sv.smoothScrollTo(0, scrollto);
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds one picker row. The current group's name is tinted with the primary color. A tap
     * calls the listener only when the id differs from the current one, and always dismisses the
     * dialog.
     */
    private static View generateGroupItemInDialog(Activity ctx, final int currentselectedid, final Dialog spinnerDialog, ViewGroup ll, final int thisGroupId, final String gname, final GroupChangedListener glistener) {
        View v = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_dropdown_item, ll, false);

        MyImageView img = (MyImageView) v.findViewById(R.id.img);
        img.setVisibility(View.VISIBLE);

        String pn = ctx.getPackageName();
        // For this one package name, every row shows a dot tinted primary for the current group
        // and gray otherwise. All other builds clear the filter and show the group photo.
        boolean ewc = pn.equals("com.leaf.ewcommunity");
        if(ewc) { // EWC
            if(thisGroupId == currentselectedid)
                img.filterColor = ctx.getResources().getColor(R.color.appPrimaryColor);
            else
                img.filterColor = Color.parseColor("#cccccc");
            img.setupResourcePhoto(R.drawable.dot_big);
        }
        else {
            img.filterColor = 0;
            img.setupGroupPhoto(thisGroupId);
        }

        TextView tv = (TextView) v.findViewById(R.id.text);
        tv.setText(gname);

        if (thisGroupId == currentselectedid) {
            tv.setTextColor(ctx.getResources().getColor(R.color.appPrimaryColor));
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentselectedid != thisGroupId) {
                    glistener.newGroupId(thisGroupId);
                }
                spinnerDialog.dismiss();
            }
        });
        return v;
    }

    /**
     * Divides screen height by the row height (converted from dp to pixels), scales by 1.8 and
     * truncates. For example, a 2000 px screen with 200 px rows gives 10 × 1.8 = 18 items.
     */
    public static int getItemsPerPage(Activity ctx, int singleRecordHeight){
        double warpfactor = 1.8;
        return (int) (LeafUI.getScreenHeight(ctx)/convertDpToPx(ctx, singleRecordHeight)*warpfactor);
    }

    /**
     * Restyles one tab view. A tab with a non-null tag keeps its background drawable, and only a
     * SRC_ATOP color filter is applied to it. Other tabs get a flat color resource. Text color
     * follows the selected or normal state.
     */
    public static void setTabSelected(Activity ctx, int resId, boolean highlight) {
        int pt = 0, pb = 0, pl = 0, pr = 0;

        TextView tv = (TextView) ctx.findViewById(resId);
        // Padding is saved first because replacing the background can change the view's padding.
        // It is put back at the end.
        pb = tv.getPaddingBottom();
        pt = tv.getPaddingTop();
        pr = tv.getPaddingRight();
        pl = tv.getPaddingLeft();

        if(highlight) { // highlight
            if(tv.getTag() != null) {
                Drawable d = tv.getBackground();
                d.setColorFilter(ctx.getResources().getColor(R.color.tabbarItemSelectedBgColor), PorterDuff.Mode.SRC_ATOP);
            }
            else {
                tv.setBackgroundResource(R.color.tabbarItemSelectedBgColor);
            }
            tv.setTextColor(ctx.getResources().getColor(R.color.tabbarItemSelectedTextColor));
        }
        else {
            if(tv.getTag() != null) {
                Drawable d = tv.getBackground();
                d.setColorFilter(ctx.getResources().getColor(R.color.tabbarItemNormalBgColor), PorterDuff.Mode.SRC_ATOP);
            }
            else {
                tv.setBackgroundResource(R.color.tabbarItemNormalBgColor);
            }
            tv.setTextColor(ctx.getResources().getColor(R.color.tabbarItemNormalTextColor));
        }

        // restore the original padding
        tv.setPadding(pl, pt, pr, pb);
    }

    /**
     * The signed-in user's photo lives in the profile photo folder as <id>.jpg. Other users'
     * photos go to the app cache dir as user-<id>.jpg.
     */
    public static File getProfilePhotoCacheFile(Context ctx, int userid) {
        if(Settings.userid == userid) {
            return new File(F.PROFILEPHOTO_FOLDER_PATH + userid + ".jpg");
        }
        else {
            return new File(ctx.getCacheDir(), "user-" + userid + ".jpg");
        }
    }

    /**
     * Defaults to its own transaction and to queuing a server check.
     */
    public static Bitmap getProfilePhotoBitmap(Activity ctx, int userid, final int pixels, boolean addWhiteBorder) {
        return getProfilePhotoBitmap(ctx, userid, pixels, addWhiteBorder, true, true);
    }

    /**
     * Lets callers already inside a transaction pass false, while still queuing a server check.
     */
    public static Bitmap getProfilePhotoBitmap(final Context ctx, final int userid, final int pixels, final boolean addWhiteBorder, final boolean needTransaction) {
        return getProfilePhotoBitmap(ctx, userid, pixels, addWhiteBorder, needTransaction, true);
    }

    /**
     * Returns a bitmap of about the given pixel size. The cached file is used if present. Without
     * it, a system account linked to a group gets that group's photo instead, returned early with
     * no border and its own refresh check. Anyone else gets the placeholder. Any exception yields
     * null.
     */
    public static Bitmap getProfilePhotoBitmap(final Context ctx, final int userid, final int pixels, final boolean addWhiteBorder, final boolean needTransaction, boolean shouldServerCheckForRenewPhoto) {
        try {
            Bitmap photo = null;
            File f = getProfilePhotoCacheFile(ctx, userid);
            if (f.exists()) {
                String path = f.getAbsolutePath();

                photo = decodeSampledBitmapFromFile(path, pixels, pixels);
            } else {
                // needTransaction is passed through, so a caller that already holds a transaction
                // avoids opening another.
                SystemAccount sa = DB.isManagementOfficeOrGuardHouse(ctx, userid, needTransaction);
                if(sa.groupid > 0) {
                    return getGroupPhotoBitmap(ctx, sa.groupid, pixels, pixels, false, needTransaction, shouldServerCheckForRenewPhoto);
                }
                else {
                    int resid = R.drawable.no_profile_photo;
                    photo = decodeSampledBitmapFromResource(ctx.getResources(), resid, pixels, pixels);
                }
            }

            // With a border, the photo is first scaled to exactly pixels × pixels, then given a
            // 3dp border.
            if (addWhiteBorder) {
                photo = bitmapAddWhiteBorder(ctx, Bitmap.createScaledBitmap(photo, pixels, pixels, true), convertDpToPx(ctx, 3));
            }

            // Queues a refresh unless the service has already settled this user: the file exists
            // and hasPhoto lists the id, or the file is missing and noPhoto lists the id. For
            // example, with no file and the id in noPhoto, nothing is queued.
            if (shouldServerCheckForRenewPhoto && ((!f.exists() || GetPhotoIntentService.hasPhoto == null || !GetPhotoIntentService.hasPhoto.contains("" + userid))) && (f.exists() || GetPhotoIntentService.noPhoto == null || !GetPhotoIntentService.noPhoto.contains("" + userid))) {
                Intent getPhotoIntent = new Intent(ctx, GetPhotoIntentService.class);
                getPhotoIntent.putExtra("in_userid", userid);
                // User and group refreshes share one job id for this service, as enqueueWork
                // expects one id per service class.
                JobIntentService.enqueueWork(ctx, GetPhotoIntentService.class, 6706, getPhotoIntent);
            }

            return photo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Defaults to queuing a server check.
     */
    public static Bitmap getGroupPhotoBitmap(Context ctx, final int gid, final int pixelsw, final int pixelsh, boolean force_square, final boolean needTransaction) {
        return getGroupPhotoBitmap(ctx, gid, pixelsw, pixelsh, force_square, needTransaction, true);
    }

    /**
     * Ids -1 and -2 map to bundled icons and never queue a refresh. Other ids read g<gid>.jpg from
     * the profile photo folder, fall back to the placeholder, and use the same skip rule as
     * profile photos with a "g"-prefixed key.
     */
    public static Bitmap getGroupPhotoBitmap(final Context ctx, final int gid, final int pixelsw, final int pixelsh, boolean force_square, final boolean needTransaction, boolean shouldServerCheckForRenewPhoto) {
        Bitmap bmp = null;

        if(gid == -1) {
            bmp = decodeSampledBitmapFromResource(ctx.getResources(), R.drawable.friends, pixelsw, pixelsh);
        }
        else if(gid == -2) {
            bmp = decodeSampledBitmapFromResource(ctx.getResources(), R.drawable.icon_volunteer_white, pixelsw, pixelsh);
        }
        else {
            String path = F.PROFILEPHOTO_FOLDER_PATH + "g" + gid + ".jpg";
            File f = new File(path);

            if (f.exists()) {
                bmp = decodeSampledBitmapFromFile(path, pixelsw, pixelsh);
            } else {
                int resid = R.drawable.no_group_photo_big;
                bmp = decodeSampledBitmapFromResource(ctx.getResources(), resid, pixelsw, pixelsh, 2);
            }

            if (shouldServerCheckForRenewPhoto && ((!f.exists() || GetPhotoIntentService.hasPhoto == null || !GetPhotoIntentService.hasPhoto.contains("g" + gid))) && (f.exists() || GetPhotoIntentService.noPhoto == null || !GetPhotoIntentService.noPhoto.contains("g" + gid))) {
                Intent getPhotoIntent = new Intent(ctx, GetPhotoIntentService.class);
                getPhotoIntent.putExtra("in_groupid", gid);
                JobIntentService.enqueueWork(ctx, GetPhotoIntentService.class, 6706, getPhotoIntent);
            }
        }

        // Squaring happens only on request and only when decoding gave a bitmap.
        if (bmp != null && force_square) {
            bmp = bitmapMakeSquare(bmp);
        }

        return bmp;
    }

    /**
     * From API 11, the launcher's large icon size is asked from ActivityManager. Earlier versions
     * read the framework's app_icon_size dimension.
     */
    public static int getAppIconSize(Context ctx) {
        if(Build.VERSION.SDK_INT>=11){
            ActivityManager aManager = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE));
            return aManager.getLauncherLargeIconSize();
        }
        else{
            return (int) ctx.getResources().getDimension(android.R.dimen.app_icon_size);
        }
    }

    /**
     * Single-tap mode: with no submit text, no checkboxes or submit button are shown.
     */
    public static Dialog selectFromFriends(Activity ctx, final FriendSelected selected) {
        return selectFromFriends(ctx, selected, null, null);
    }

    /**
     * Returns null with no dialog when the user has no friends. Otherwise it lists friends minus
     * useridsToSkip and returns the dialog. If every friend is skipped, that dialog is already
     * dismissed, and a toast says none are available.
     */
    public static Dialog selectFromFriends(Activity ctx, final FriendSelected selected, String _submitBtnText, ArrayList<Integer> useridsToSkip) {
        if(Settings.friends.length()==0)
            return null;

        final Dialog dialog = new Dialog(ctx);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_normal_with_topbtn);

        final LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.mainContent);
        final ArrayList<DbUser> finalUsers = new ArrayList<>();
        ((TextView) dialog.findViewById(R.id.titletv)).setText(R.string.select_friends);
        Button btn = ((Button) dialog.findViewById(R.id.topRightBtn));
        // The submit button exists only when submit text is given. It dismisses the dialog, then
        // passes the list of checked users.
        btn.setVisibility(_submitBtnText != null ? View.VISIBLE : View.GONE);
        if(_submitBtnText != null) {
            btn.setText(_submitBtnText);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    selected.onSubmitted(finalUsers);
                }
            });
        }

        int childcount = 0;
        DB db = DB.getInstance(ctx);
        try {
            db.beginTransaction(false);

            // Settings.friends is put straight into the IN list, so it must be comma-separated
            // ids. Rows are sorted case-insensitively by contact name when set, otherwise by name.
            Cursor csr = db.rawQuery("SELECT * FROM users WHERE userid IN (" + Settings.friends + ") ORDER BY case when contact_name <> '' THEN LOWER(contact_name) ELSE LOWER(name) END ASC");
            if (csr.getCount() > 0) {
                csr.moveToFirst();
                while (!csr.isAfterLast()) {
                    DbUser user = new DbUser(csr);

                    if(useridsToSkip == null || !useridsToSkip.contains(user.userid)) {
                        TextAndThumbnailView rmv = new TextAndThumbnailView(ctx, parent);
                        rmv.getLeftImageView().setupProfilePhoto(user.userid);
                        rmv.setCenterText(user.name);
                        View _view = rmv.toView();
                        final CheckBox cb = (CheckBox) _view.findViewById(R.id.checkbox);
                        // The checkbox is made non-clickable so that only the row's tap toggles
                        // it, keeping the box and finalUsers in step.
                        if(_submitBtnText != null) {
                            cb.setVisibility(View.VISIBLE);
                            cb.setClickable(false);
                        }
                        _view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each tap flips the box and adds or removes the same DbUser
                                // instance, so two taps leave finalUsers as before. onSelected
                                // fires on both checking and unchecking.
                                cb.setChecked(!cb.isChecked());
                                if(cb.isChecked())
                                    finalUsers.add(user);
                                else
                                    finalUsers.remove(user);
                                selected.onSelected(user);
                            }
                        });
                        parent.addView(_view);
                        childcount++;
                    }
                    csr.moveToNext();
                }
            }
            csr.close();
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }

        // childcount counts only the rows actually added, so a friends list made up entirely of
        // skipped ids ends in the toast branch.
        if (childcount > 0) {
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            dialog.show();
            makeDialogFullWidth(dialog);
        }
        else {
            try{
                dialog.dismiss();
            }catch(Exception ex){}
            LeafUtility.toast(ctx, R.string.none_at_the_moment);
        }

        return dialog;
    }

    public interface FriendSelected {
        public void onSelected(DbUser user);
        public void onSubmitted(ArrayList<DbUser> friendsSelected);
    }

    /**
     * Links three spinners so that a country choice reloads states and a state choice reloads
     * cities. Each spinner preselects the matching Settings id and reports changes through the
     * callback. LinkedHashMaps keep insertion order, so a spinner position maps back to its id
     * through keySet().toArray()[position].
     */
    public static void buildCountryStateCitySpinners(final LeafActivity ctx, final Spinner spinCountry, final boolean addSelectSpinner, final Spinner spinState, final Spinner spinCity, final OnCountryStateCitySpinnerChange change) {

        final LinkedHashMap<Integer, String> countries = new LinkedHashMap<Integer, String>();
        final LinkedHashMap<Integer, String> states = new LinkedHashMap<Integer, String>();
        final LinkedHashMap<Integer, String> cities = new LinkedHashMap<Integer, String>();
        final ArrayList<Integer> loadedCountries = new ArrayList<>();

        // The country list gets a 0 "please select" entry only on request. The state and city
        // lists always start with one.
        if(addSelectSpinner) {
            countries.put(0, ctx.getString(R.string.please_select));
        }
        countries.putAll(AddressDB.getCountriesIdCountryAndCountryName(ctx, ""));

        spinCountry.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, countries.values().toArray(new String[0])));
        spinCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 of an optional "please select" entry maps to id 0.
                final int countryId = LeafUtility.parseIntOrZero(countries.keySet().toArray()[position].toString());
                F.log("countryId selected " + countryId);

                // The callback fires before states are loaded, including when the country is
                // reverted after a failed sync.
                change.onCountryChanged(countryId);

                // Rebuilds the state list from AddressDB for the chosen country and preselects
                // Settings.id_state if it is in that list. The state spinner's listener then
                // rebuilds cities for whatever state ends up selected.
                Runnable changeStateSpinnerRun = new Runnable() {
                    @Override
                    public void run() {
                        states.clear();
                        states.put(0, ctx.getString(R.string.please_select));
                        states.putAll(AddressDB.getStates(ctx, countryId));

                        ArrayAdapter adp = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, states.values().toArray(new String[0]));
                        spinState.setAdapter(adp);

                        // reselect state
                        ArrayList<Integer> stateids = new ArrayList<Integer>(Arrays.asList(states.keySet().toArray(new Integer[0])));
                        int index = stateids.indexOf(Settings.id_state);
                        if (index >= 0) {
                            spinState.setSelection(index);
                        }
                    }
                };

                // States are fetched from the server only for a real country that differs from the
                // saved one and has not been synced yet in this set of spinners. The saved
                // country's data is read locally. Example: with saved country 1, picking 2 syncs
                // once, and picking 2 again later reads locally.
                if(countryId != 0 && countryId!=Settings.id_country&&!loadedCountries.contains(countryId)) {

                    ctx.__showLoadingIndicator(false);

                    API.syncAllStateCityDB(ctx, countryId, false, new Runnable() {
                        @Override
                        public void run() {
                            ctx.__hideLoadingIndicator();

                            // A successful sync records the country, so later picks of it skip the
                            // network.
                            loadedCountries.add(countryId);

                            changeStateSpinnerRun.run();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            ctx.__hideLoadingIndicator();
                            LeafUtility.toast(ctx, R.string.failedtoconnect);

                            // reselect country
                            ArrayList<Integer> countryids = new ArrayList<Integer>(Arrays.asList(countries.keySet().toArray(new Integer[0])));
                            int countryIndex = countryids.indexOf(Settings.id_country);
                            if (countryIndex >= 0) {
                                spinCountry.setSelection(countryIndex);
                            }
                        }
                    });
                }
                else {
                    changeStateSpinnerRun.run();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The initial selection is set after the listener is attached, so the listener handles the
        // saved country like a user's pick.
        ArrayList<Integer> countryids = new ArrayList<Integer>(Arrays.asList(countries.keySet().toArray(new Integer[0])));
        int index = countryids.indexOf(Settings.id_country);
        if(index >= 0)
            spinCountry.setSelection(index);

        spinState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int stateId = LeafUtility.parseIntOrZero(states.keySet().toArray()[position].toString());
                F.log("stateId selected " + stateId);

                change.onStateChanged(stateId);

                // Cities are rebuilt on every state selection. Settings.id_city is preselected
                // when present.
                cities.clear();
                cities.put(0, ctx.getString(R.string.please_select));
                cities.putAll(AddressDB.getCities(ctx, stateId));

                ArrayAdapter adp = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, cities.values().toArray(new String[0]));
                spinCity.setAdapter(adp);

                // reselect city
                ArrayList<Integer> cityids = new ArrayList<Integer>(Arrays.asList(cities.keySet().toArray(new Integer[0])));
                int cityIndex = cityids.indexOf(Settings.id_city);
                if(cityIndex >= 0)
                    spinCity.setSelection(cityIndex);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int cityId = LeafUtility.parseIntOrZero(cities.keySet().toArray()[position].toString());
                F.log("cityId selected " + cityId);

                change.onCityChanged(cityId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Receives the id picked in each spinner. 0 means a "please select" entry.
     */
    public interface OnCountryStateCitySpinnerChange {
        public void onCountryChanged(int id_country);
        public void onStateChanged(int id_state);
        public void onCityChanged(int id_city);
    }

    /**
     * Zero ids mean no filtering: every guard returned for the group is listed.
     */
    public static void showIntercomPopup(final LeafActivity ctx, int groupid) {
        showIntercomPopup(ctx, groupid, 0, 0);
    }

    /**
     * Shows the dialog at once with a progress spinner, then fills it from the server's guard list
     * for the group. Phone-number entries open the dialer. System-account entries either call
     * after a confirmation, show as grayed when offline, or open a chat for management accounts. A
     * nonzero specific_userid or specific_guardid limits the list to that system account.
     */
    public static void showIntercomPopup(final LeafActivity ctx, final int groupid, final int specific_userid, final int specific_guardid) {
        final String gname = DB.getInstance(ctx).queryDBFor1Item("SELECT groupname FROM groups WHERE groupid = " + groupid);

        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_title_scrollview);

        ((TextView) dialog.findViewById(R.id.title)).setText(ctx.getString(R.string.x_intercom, gname));
        final LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.ll);

        View v = new ProgressBar(ctx, null, android.R.attr.progressBarStyle);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        v.setLayoutParams(lp);
        parent.addView(v);

        String post_str = "groupid=" + groupid;
        API.postAsync(ctx, "sip/get-guards.php", post_str, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {

                try{

                    // Index 0 is the progress bar, the only child before the reply arrives.
                    parent.removeViewAt(0);

                    // A -1 status shows the no-intercom text and -99 shows the connection failure
                    // text. Other failures use the reply's own error toast.
                    if(ar.statusCode(-1)) {
                        ctx.__addCenterTextView(parent, R.string.no_intercom_avail, null, false);
                    }
                    else if(ar.statusCode("-99")) {
                        ctx.__addCenterTextView(parent, R.string.failedtoconnect, null, false);
                    }
                    else if (ar.ok()) {
                        try {

                            JSONArray guards = ar.array;
                            if(guards.length() > 0) {
                                for (int i = 0; i < guards.length(); i++) {
                                    JSONObject g = guards.getJSONObject(i);
                                    String guardtype = g.getString("type");
                                    // ACTION_DIAL only opens the dialer with the number filled in,
                                    // so no call permission is needed here.
                                    if(guardtype.equals("phone_number")) {
                                        String phone_number = g.getString("phone_number");
                                        final String name = g.getString("name");

                                        TextAndThumbnailView rmv = new TextAndThumbnailView(ctx, parent);
                                        rmv.setBorderBtm(true);
                                        rmv.setText(phone_number, name, null);
                                        rmv.setTightTextMargin();

                                        final String finalPhone_number = phone_number;
                                        int p10dp = convertDpToPx(ctx, 10);
                                        rmv.getRightImageView().filterColor = ctx.getResources().getColor(R.color.darkergreen);
                                        rmv.getRightImageView().setupResourcePhoto(R.drawable.icon_phone_green);
                                        rmv.getRightImageView().setImageAlpha(200);
                                        rmv.getRightImageView().setPadding(p10dp, p10dp, p10dp, p10dp);
                                        rmv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                callIntent.setData(Uri.parse("tel:" + finalPhone_number));
                                                ctx.startActivity(callIntent);
                                            }
                                        });

                                        parent.addView(rmv.toView());
                                    }
                                    else if(guardtype.equals("system_account")) {

                                        // 0 when missing. A positive value routes the call through
                                        // the in-app user call instead of the SIP screen.
                                        final int intercom_call_id_user = g.optInt("intercom_call_id_user");
                                        g.optInt("intercom_call_id_guard");

                                        final int guarduserid = g.getInt("userid");
                                        // Both filters skip a non-matching system account before
                                        // any view is made for it.
                                        if(specific_userid > 0 && specific_userid != guarduserid)
                                            continue;

                                        final int guardid = g.getInt("id_guard");
                                        if(specific_guardid > 0 && specific_guardid != guardid)
                                            continue;

                                        final String name = g.getString("name");

                                        final String sipaddress = g.getString("sipaddress");
                                        final String xmppaddress = g.getString("xmppaddress");

                                        final boolean isManagement = g.getInt("management") > 0;
                                        // Management accounts become chat rows, except when the
                                        // popup is opened from ChatActivity, where they get the
                                        // call flow instead.
                                        final boolean isChat = g.getInt("management") > 0 && !(ctx instanceof ChatActivity);

                                        final boolean online = g.getBoolean("online");

                                        String __role = isManagement ? ctx.getString(R.string.management_office) : ctx.getString(R.string.guard_house);
                                        // The server's system_account_type wins. Without it, the
                                        // label follows the management flag.
                                        String role = g.optString("system_account_type", __role);

                                        TextAndThumbnailView rmv = new TextAndThumbnailView(ctx, parent);
                                        rmv.setBorderBtm(true);

                                        String group2_text = null;
                                        // Online or offline state is shown only for guards. An
                                        // online guard gets a green "online" third line. An
                                        // offline guard causes a gray OFFLINE header, tagged "-2"
                                        // so it is added once, just before the first offline row
                                        // in reply order.
                                        if(!isManagement) {
                                            if(online) {
                                                group2_text = ctx.getString(R.string.online);
                                                rmv.viewHolder.text3.setTextColor(ctx.getResources().getColor(R.color.darkergreen));
                                            }
                                            else {
                                                // show gray background "OFFLINE"
                                                if(parent.findViewWithTag("-2") == null) {
                                                    ctx.__addLightGrayTitleTextView(parent, ctx.getString(R.string.offline).toUpperCase()).setTag("-2");
                                                }
                                            }
                                        }

                                        // Text layout: a role gives name, role and status. Without
                                        // a role, a status gives name and status. Otherwise only
                                        // the name, centered.
                                        if(role.length()>0) {
                                            rmv.setText(name, role, group2_text);
                                        }
                                        else if(group2_text != null && group2_text.length()>0) {
                                            rmv.setText(name, group2_text, "");
                                        }
                                        else {
                                            rmv.setCenterText(name);
                                        }
                                        rmv.setTightTextMargin();

                                        if(!isChat) {
                                            if(online) {
                                                // The caller name shown in prompts and calls
                                                // combines guard, group and role, such as "Gate 1
                                                // (Tower B Guard House)".
                                                final String name_ = name + " (" + gname + " " + role + ")";
                                                int p10dp = convertDpToPx(ctx, 10);
                                                rmv.getRightImageView().filterColor = ctx.getResources().getColor(R.color.darkergreen);
                                                rmv.getRightImageView().setupResourcePhoto(R.drawable.icon_phone_green);
                                                rmv.getRightImageView().setImageAlpha(200);
                                                rmv.getRightImageView().setPadding(p10dp, p10dp, p10dp, p10dp);
                                                rmv.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        LeafUI.showPrompt(ctx, ctx.getString(R.string.confirmation), ctx.getString(R.string.confirm_call_x, name_), ctx.getString(R.string.call), ctx.getString(R.string.no), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface _d, int which) {
                                                                // The intercom list is dismissed as soon as the call
                                                                // is confirmed, before the microphone permission is
                                                                // requested.
                                                                dialog.dismiss();

                                                                ctx.__requestPermission(Manifest.permission.RECORD_AUDIO, new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The in-app user call is used when the server gave
                                                                        // an intercom user id. Otherwise SIPOutActivity gets
                                                                        // the SIP and XMPP addresses and the guard, group
                                                                        // and user ids it needs.
                                                                        if(intercom_call_id_user > 0) {
                                                                            F.callUser(ctx, name_, intercom_call_id_user, false, false);
                                                                        }
                                                                        else {
                                                                            Intent sipoutintent = new Intent(ctx, SIPOutActivity.class);
                                                                            sipoutintent.putExtra("name", name_);
                                                                            sipoutintent.putExtra("guardid", guardid);
                                                                            sipoutintent.putExtra("groupid", groupid);
                                                                            sipoutintent.putExtra("sipaddress", sipaddress);
                                                                            sipoutintent.putExtra("xmppaddress", xmppaddress);
                                                                            sipoutintent.putExtra("guarduserid", guarduserid);
                                                                            ctx.startActivity(sipoutintent);
                                                                        }
                                                                    }
                                                                }, 0, true);
                                                            }
                                                        }, null);
                                                    }
                                                });
                                            }
                                            else {
                                                // Offline guards get gray text and no click
                                                // listener, so they cannot be called.
                                                rmv.viewHolder.text.setTextColor(Color.GRAY);
                                                rmv.viewHolder.text2.setTextColor(Color.GRAY);
                                            }
                                        }
                                        else if(isChat) {
                                            // Open chat box
                                            rmv.getRightImageView().filterColor = ctx.getResources().getColor(R.color.youngblue);
                                            rmv.getRightImageView().setupResourcePhoto(R.drawable.icon_chat);
                                            int p10dp = convertDpToPx(ctx, 10);
                                            rmv.getRightImageView().setImageAlpha(200);
                                            rmv.getRightImageView().setPadding(p10dp, p10dp, p10dp, p10dp);
                                            rmv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Opens the chat without the friend-permission check
                                                    // and closes the popup.
                                                    F.openChatActivity(ctx, guarduserid, false);
                                                    dialog.dismiss();
                                                }
                                            });
                                        }

                                        parent.addView(rmv.toView());
                                    }
                                }
                            }
                            else {
                                ctx.__addCenterTextView(parent, R.string.no_intercom_avail, null, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ar.toastError(ctx);
                    }
                }
                catch(Exception e) { e.printStackTrace(); }

            }
        });

        // Shown before the reply, so the user sees the spinner while guards load.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.show();
    }

    /**
     * Offers three requests that each open RequestCommunityActivity with a different "action"
     * extra: community, store or taman.
     */
    public static void showRequestCommunityPopup(final Activity ctx) {
        String[] ss = new String[] {
                ctx.getString(R.string.create_community_group),
                ctx.getString(R.string.create_store_acc),
                ctx.getString(R.string.join_my_residential_community)
        };
        Runnable[] rr = new Runnable[] {
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ctx, RequestCommunityActivity.class);
                        intent.putExtra("action", "community");
                        ctx.startActivity(intent);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ctx, RequestCommunityActivity.class);
                        intent.putExtra("action", "store");
                        ctx.startActivity(intent);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ctx, RequestCommunityActivity.class);
                        intent.putExtra("action", "taman");
                        ctx.startActivity(intent);
                    }
                }
        };

        showSelectionDialog(ctx, ctx.getString(R.string.request_join_create_community), ss, rr);
    }

    /**
     * The user's system font scale, where 1.0 is the default size.
     */
    public static float getSystemFontScale(Context ctx) {
        return ctx.getResources().getConfiguration().fontScale;
    }

    /**
     * Plain list: no icons, no two-step confirm, no tick.
     */
    public static Dialog showSelectionDialog(final Activity ctx, String title, String[] ss, Runnable[] actions) {
        return UI.showSelectionDialog(ctx, title, ss, actions, null, null, -1);
    }

    /**
     * Plain list with an icon per row. A 0 entry in imgs leaves that row without an icon.
     */
    public static Dialog showSelectionDialog(final Activity ctx, String title, String[] ss, Runnable[] actions, int[] imgs) {
        return UI.showSelectionDialog(ctx, title, ss, actions, imgs, null, -1);
    }

    /**
     * Shows labels ss with matching actions by index. Rows with a null label or null action are
     * skipped. Without preConfirm, a tap runs its action and closes the dialog. With preConfirm, a
     * tap runs the row's preConfirm and moves the tick to that row, and the OK button later runs
     * the action of the first row whose image is visible.
     */
    public static Dialog showSelectionDialog(final Activity ctx, String title, String[] ss, final Runnable[] actions, int[] imgs, Runnable[] preConfirm, int currentlyChecked) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_normal_with_topbtn);
        final LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.mainContent);
        // shownActions holds actions only for rows actually added, so child k always matches
        // shownActions.get(k) even after skips. For example, with actions[1] null, children map to
        // actions[0] and actions[2].
        final ArrayList<Runnable> shownActions = new ArrayList<Runnable>();

        // A null title hides the whole title bar, not just its text.
        if(title != null)
            ((TextView) dialog.findViewById(R.id.titletv)).setText(title);
        else
            dialog.findViewById(R.id.titleRL).setVisibility(View.GONE);

        if(preConfirm != null) {
            ((Button) dialog.findViewById(R.id.topRightBtn)).setText(R.string.ok);
            ((Button) dialog.findViewById(R.id.topRightBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(int k = 0; k<parent.getChildCount(); k++){
                        View iv = parent.getChildAt(k).findViewById(R.id.img);

                        if(iv.getVisibility()==View.VISIBLE){
                            shownActions.get(k).run();
                            dialog.dismiss();
                            break;
                        }
                    }
                }
            });
        }
        else {
            dialog.findViewById(R.id.topRightBtn).setVisibility(View.GONE);
        }

        int idp = convertDpToPx(ctx, 50);

        for(int i = 0; i<ss.length; i++) {
            String s = ss[i];
            if(s == null)
                continue;

            final Runnable action = actions[i];
            if(action == null)
                continue;

            View v1 = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_side_menu_item, parent, false);
            TextView tv = (TextView) v1.findViewById(R.id.text);
            tv.setText(s);
            // preConfirm must be at least as long as ss when given, since it is indexed by the
            // same i.
            final Runnable _preConfirm_ = preConfirm == null ? null : preConfirm[i];
            final MyImageView miv = (MyImageView) v1.findViewById(R.id.img);
            miv.filterColor = Color.parseColor("#888888");
            miv.setClickable(false);
            v1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(_preConfirm_ == null) {
                        action.run();
                        dialog.dismiss();
                    }
                    else {
                        _preConfirm_.run();

                        // Hides every row's image, then shows only this one, so exactly one row is
                        // marked for the OK button.
                        for(int k = 0; k<parent.getChildCount(); k++){
                            parent.getChildAt(k).findViewById(R.id.img).setVisibility(View.GONE);
                        }

                        miv.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Without icons, each row's image is a tick, visible only when i equals
            // currentlyChecked. That is an index into ss, counting skipped rows. -1 marks none.
            if(imgs == null) {
                miv.runAsync = false;
                miv.setupResourcePhoto(R.drawable.icon_tick);
                if(i == currentlyChecked)
                    miv.setVisibility(View.VISIBLE);
                else
                    miv.setVisibility(View.GONE);
            }
            else if(imgs[i] != 0) {
                // Icons are loaded at 50dp square and made visible.
                miv.setupResourcePhoto(imgs[i], idp, idp);
                miv.setVisibility(View.VISIBLE);
            }

            shownActions.add(action);
            parent.addView(v1);
        }

        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.show();

        return dialog;
    }



    /**
     * Default size is 300 × 90 dp, converted to pixels.
     */
    public static boolean generateBarcodeCode128(Context ctx, final String content, ImageView imageview) {
        return generateBarcodeCode128(ctx, content, imageview, convertDpToPx(ctx, 300), convertDpToPx(ctx, 90));
    }

    /**
     * Encodes content as Code 128 with an ISO-8859-1 character set hint. The bit matrix becomes
     * black and white pixels, and the bitmap is put into the view, which is made visible. Only
     * WriterException is caught; it returns false and leaves the view as it was.
     */
    public static boolean generateBarcodeCode128(Context ctx, final String content, ImageView imageview, final int pixelsW, final int pixelsH) {
        Code128Writer writer = new Code128Writer();

        try {
            Hashtable<EncodeHintType, String> hintMap = new Hashtable<EncodeHintType, String>();
            hintMap.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.CODE_128, pixelsW, pixelsH, hintMap);

            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                // The pixel array is row-major. For example, with width 300, point (5, 2) is
                // stored at 2 × 300 + 5 = 605.
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ?
                            0xFF000000 : 0xFFFFFFFF;
                }
            }

            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, width, 0, 0, width, height);

            imageview.setImageBitmap(bmp);
            imageview.setVisibility(ImageView.VISIBLE);
            return true;
        } catch (WriterException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Default QR size is 300dp square, converted to pixels.
     */
    public static boolean generateQRCode(Context ctx, String qrcode_content, ImageView i, ErrorCorrectionLevel errorLevel) {
        return generateQRCode(ctx, qrcode_content, i, convertDpToPx(ctx, 300), errorLevel);
    }

    /**
     * Encodes the content as a square QR code with a UTF-8 hint and the given error correction
     * level. It then draws the modules black on white and shows the bitmap in the view. A
     * WriterException returns false and leaves the view untouched.
     */
    public static boolean generateQRCode(Context ctx, String qrcode_content, ImageView i, int pixels, ErrorCorrectionLevel errorLevel) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hintMap.put(EncodeHintType.ERROR_CORRECTION, errorLevel);

            BitMatrix bitMatrix = writer.encode(qrcode_content,
                    BarcodeFormat.QR_CODE, pixels, pixels, hintMap);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels2 = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels2[offset + x] = bitMatrix.get(x, y) ?
                            0xFF000000 : 0xFFFFFFFF;
                }
            }

            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels2, 0, width, 0, 0, width, height);
            i.setImageBitmap(bmp);
            i.setVisibility(ImageView.VISIBLE);
            return true;
        } catch (WriterException e) {
            e.printStackTrace();
            return false;
        }
    }

}
