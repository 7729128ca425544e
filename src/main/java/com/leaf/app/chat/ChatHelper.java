/*
 * Drives a chat screen's data for four conversation kinds: one-to-one, announcement, emergency
 * event and calendar event. The constructor maps each kind to its SQLite table, column names and
 * media folders, and every query then uses those names to page older messages in, append newer
 * ones and show drafts from the shared unsentchats table. Sending writes a draft row, shows a
 * "sending" bubble and passes the draft id to a SendChatRunnable on a new thread; that runnable
 * posts to a server endpoint, then on the UI thread swaps the bubble for the confirmed one and
 * copies the row into the real chat table. State is shared through the activity: smallest_chatid
 * and biggest_chatid bound the loaded window, oldestDate and newestDate decide where date dividers
 * go, and two maps key bubbles by server chat id and by draft id. Voice notes are recorded to a
 * temporary file, renamed when sent, and cut off by a delayed handler callback.
 */
package com.leaf.app.chat;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.ibbhub.mp3recorderlib.Mp3Recorder;
import com.leaf.app.database.DB;
import com.leaf.app.obj.DbChat;
import com.leaf.app.util.API;
import com.leaf.app.util.AudioQueue;
import com.leaf.app.util.F;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one activity and one conversation, identified by identity_field_value. The
 * constructor fixes every table, column and folder name, so the methods below read those fields
 * instead of branching on the page kind again.
 */
public class ChatHelper {
    /**
     * Set true by startRecording and false by stopRecording; the automatic length-limit stop in
     * startRecording leaves it true.
     */
    public boolean isRecording = false;

    /**
     * Chooses the family of tables, columns and folders the constructor fills in. A value without
     * a constructor branch would leave every name field null.
     */
    public enum ChatPage {
        Single, Announcement, Event, CalendarEvent
    }

    /**
     * Set to null by onDestroy, so asynchronous callbacks that reach this helper afterwards must
     * check it, as the delete response handler does.
     */
    public BaseChatActivity ctx;
    public ChatHelper.ChatPage chatpage;
    /**
     * Row id of the chat partner, announcement, emergency event or calendar event. It is
     * concatenated straight into every SQL statement and into new media file names.
     */
    public int identity_field_value;
    /**
     * sqlite_chat_table, identity_field_name and chatid_field_name name the chat table, its
     * conversation-key column and its primary-key column; unsentchats_identity_field_name is the
     * matching key column in the shared unsentchats table.
     */
    public String sqlite_chat_table, identity_field_name, chatid_field_name,
            unsentchats_identity_field_name;
    /**
     * The local folder paths have file names appended directly with no separator added, so their
     * stored values fix where media files end up. fromuserid_field_name stays empty for single
     * chats because getChatItemFromCursor reads the isincoming column for that kind instead.
     */
    public String photofolderpath, soundfolderpath, webphotofolder,
            websoundfolder, fromuserid_field_name;

    /**
     * ctx may be null here, as the static folder-path helpers pass it; the constructor only
     * assigns fields and never touches ctx.
     */
    public ChatHelper(BaseChatActivity ctx, ChatHelper.ChatPage chatpage,
                      int identity_field_value) {
        this.ctx = ctx;
        this.chatpage = chatpage;
        this.identity_field_value = identity_field_value;

        // Single chats key rows on the partner's user id and record direction in isincoming rather
        // than in a sender column, hence the empty sender column name.
        if (chatpage == ChatHelper.ChatPage.Single) {
            sqlite_chat_table = "chats";
            identity_field_name = "single_withuserid";
            chatid_field_name = "chatid";

            unsentchats_identity_field_name = "withuserid";

            photofolderpath = F.CHATPHOTO_FOLDER_PATH;
            soundfolderpath = F.CHATSOUND_FOLDER_PATH;

            webphotofolder = "chatphotos";
            websoundfolder = "chatsounds";

            fromuserid_field_name = "";
        } else if (chatpage == ChatHelper.ChatPage.Announcement) {
            sqlite_chat_table = "announcement_chats";
            identity_field_name = "announcementid";
            chatid_field_name = "announcement_chatid";

            unsentchats_identity_field_name = "withannouncementid";

            photofolderpath = F.ANNOUNCEMENTPHOTO_FOLDER_PATH;
            soundfolderpath = F.ANNOUNCEMENTSOUND_FOLDER_PATH;

            webphotofolder = "announcementphotos";
            websoundfolder = "announcementsounds";

            fromuserid_field_name = "fromuserid";
        } else if (chatpage == ChatHelper.ChatPage.Event) {
            sqlite_chat_table = "emergency_chats";
            identity_field_name = "eventid";
            chatid_field_name = "emergency_chatid";

            unsentchats_identity_field_name = "withemergencyeventid";

            photofolderpath = F.EMERGENCYPHOTO_FOLDER_PATH;
            soundfolderpath = F.EMERGENCYSOUND_FOLDER_PATH;

            webphotofolder = "emergencyphotos";
            websoundfolder = "emergencysounds";

            fromuserid_field_name = "fromuserid";
        } else if (chatpage == ChatHelper.ChatPage.CalendarEvent) {
            sqlite_chat_table = "calendarevent_chats";
            identity_field_name = "calendareventid";
            chatid_field_name = "calendarevent_chatid";

            unsentchats_identity_field_name = "withcalendareventid";

            photofolderpath = F.CALENDARPHOTO_FOLDER_PATH;
            soundfolderpath = F.CALENDARSOUND_FOLDER_PATH;

            webphotofolder = "calendarphotos";
            websoundfolder = "calendarsounds";

            fromuserid_field_name = "fromuserid";
        }
    }

    /**
     * Builds a throwaway helper with no context just to reuse the constructor's mapping; for
     * example Event yields F.EMERGENCYSOUND_FOLDER_PATH.
     */
    public static String getSoundFolderPath(ChatHelper.ChatPage chatpage) {
        ChatHelper chatHelper = new ChatHelper(null, chatpage, 0);
        return chatHelper.soundfolderpath;
    }

    /**
     * Same technique as getSoundFolderPath; for example CalendarEvent yields
     * F.CALENDARPHOTO_FOLDER_PATH.
     */
    public static String getPhotoFolderPath(ChatHelper.ChatPage chatpage) {
        ChatHelper chatHelper = new ChatHelper(null, chatpage, 0);
        return chatHelper.photofolderpath;
    }

    /**
     * Returns this conversation's draft ids in ascending order, or an empty list when there are
     * none. checkUnsent compares this list with the in-memory draft map to find bubbles whose rows
     * have gone.
     */
    public ArrayList<Integer> get_unsent_chatids() {
        ArrayList<Integer> chatids = new ArrayList<Integer>();

        DB db = DB.getInstance(ctx);
        try {
            // The read runs inside a transaction that the finally block always ends, even when the
            // query or cursor access throws, so the database is not left mid-transaction.
            db.beginTransaction(false);

            Cursor cursor = db
                    .rawQuery("SELECT * FROM unsentchats WHERE "
                            + unsentchats_identity_field_name + " = "
                            + identity_field_value + " ORDER BY unsentchatid ASC");
            // The count guard avoids moveToFirst on an empty cursor; the loop then visits every
            // row until the cursor passes the last one.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    int unsentchatid = cursor.getInt(cursor
                            .getColumnIndex("unsentchatid"));
                    chatids.add(unsentchatid);

                    cursor.moveToNext();
                }
            }
            cursor.close();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return chatids;
    }

    /**
     * Rebuilds a bubble for each draft row left in unsentchats, marks it failed and registers it
     * under its draft id so a resend or checkUnsent can find it. Each bubble is inserted at index
     * 0 while rows arrive in ascending id order, so the highest draft id ends up first among them.
     */
    public void load_unsent_chats() {
        DB db = DB.getInstance(ctx);
        try {
            db.beginTransaction(false);

            Cursor cursor = db
                    .rawQuery("SELECT * FROM unsentchats WHERE "
                            + unsentchats_identity_field_name + " = "
                            + identity_field_value + " ORDER BY unsentchatid ASC");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    int unsentchatid = cursor.getInt(cursor
                            .getColumnIndex("unsentchatid"));

                    String message = cursor.getString(cursor
                            .getColumnIndex("unsentmessage"));
                    String unsent_image_filename = cursor.getString(cursor
                            .getColumnIndex("unsent_image_filename"));
                    String unsent_sound_filename = cursor.getString(cursor
                            .getColumnIndex("unsent_sound_filename"));
                    String unsent_sticker_json = cursor.getString(cursor
                            .getColumnIndex("unsent_sticker_json"));

                    ChatItem ci = null;

                    // The first non-empty column in the order message, image, sound, sticker
                    // decides the bubble type; a row with all four empty produces no bubble and no
                    // map entry.
                    if (message.length() > 0) {
                        // Bubbles are stamped with the current time from getSqlDateTimeString, not
                        // with any time stored in the draft row.
                        ci = new ChatItem.TextChatItem(unsentchatid, message,
                                LeafUtility.getSqlDateTimeString(), false, true);
                    } else if (unsent_image_filename.length() > 0) {
                        ci = new ChatItem.ImageChatItem(unsentchatid, unsent_image_filename,
                                LeafUtility.getSqlDateTimeString(), false, true);
                    } else if (unsent_sound_filename.length() > 0) {
                        ci = new ChatItem.AudioChatItem(unsentchatid, unsent_sound_filename,
                                LeafUtility.getSqlDateTimeString(), false, true);
                    } else if (unsent_sticker_json.length() > 0) {
                        ci = new ChatItem.StickerChatItem(unsentchatid, unsent_sticker_json,
                                LeafUtility.getSqlDateTimeString(), false, true);
                    }

                    if (ci != null) {
                        // The failed state is set before toView so the view is created already
                        // showing it.
                        ci.setSentFailed();
                        ctx.chatContent.addView(ci.toView(ctx, ctx.chatContent), 0);

                        // Registered by draft id; processResponse and checkUnsent later look the
                        // view up by the tag "u" followed by this id.
                        ctx.getUnsentChatIdAndChatItems().put(unsentchatid, ci);
                    }

                    cursor.moveToNext();
                }
            }
            cursor.close();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Loads one page of up to 30 non-deleted chats, newest first, and inserts each at index 0 so
     * the finished list reads oldest to newest. On the first call, while smallest_chatid is not
     * positive, it takes the newest 30; later calls take the 30 just below smallest_chatid. Along
     * the way it places an unread divider and date dividers, then either scrolls to the bottom or
     * keeps the reader's place.
     */
    public void load_old_chats() {
        F.log("load_old_chats()");

        boolean added = false;

        // Scrolling is disabled while views are inserted above the viewport; every exit path below
        // re-enables it, either at once, after a post, or in the size callback.
        ctx.sv.setEnableScrolling(false);
        // Cleared first so the branch after the query can tell an initial load (null) from a
        // paging load (the former top view).
        ctx.firstViewInSV = null;

        DB db = DB.getInstance(ctx);
        try {
            db.beginTransaction(false);

            String moreClause = "";
            if (ctx.smallest_chatid > 0) {
                // The current top view is remembered before the new page is prepended, so the
                // scroll view can later jump back to it and the user stays on the same message.
                ctx.firstViewInSV = ctx.chatContent.getChildAt(0);

                // Restricts the page to rows older than what is shown; for example with
                // smallest_chatid 120 the page covers ids 119 and below.
                moreClause = " AND " + chatid_field_name + " < "
                        + ctx.smallest_chatid;
            }

            // DESC with LIMIT 0, 30 picks the 30 newest rows in range; since each is added at
            // index 0, the oldest of them finishes on top.
            Cursor cursor = db.rawQuery("SELECT * FROM " + sqlite_chat_table
                    + " WHERE NOT deleted = 1 AND " + identity_field_name
                    + " = " + identity_field_value + " " + moreClause
                    + " ORDER BY " + chatid_field_name + " DESC LIMIT 0, 30");

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                boolean addedUnreadDivider = false;
                boolean addedBottomDate = false;
                while (!cursor.isAfterLast()) {
                    int chatid = cursor.getInt(cursor
                            .getColumnIndex(chatid_field_name));

                    // Rows that already have a view tagged with their chat id are skipped, so
                    // overlapping pages or earlier update_conversation calls do not produce
                    // duplicate bubbles.
                    View vCheck = ctx.getChatViewByTag("" + chatid);
                    if (vCheck != null) {
                    } else {
                        // added becomes true only on the very first load, while smallest_chatid is
                        // still -1; it later selects the scroll-to-bottom branch instead of
                        // restoring position.
                        if (ctx.smallest_chatid == -1) {
                            added = true;
                            ctx.smallest_chatid = chatid;
                        } else if (chatid < ctx.smallest_chatid) {
                            ctx.smallest_chatid = chatid;
                        }

                        // The first page also seeds biggest_chatid, which update_conversation uses
                        // as the lower bound for new rows.
                        if (ctx.biggest_chatid == -1) {
                            ctx.biggest_chatid = chatid;
                        } else if (chatid > ctx.biggest_chatid) {
                            ctx.biggest_chatid = chatid;
                        }

                        // The item is registered by chat id before its view is built so
                        // deleteSingleChat can later find it.
                        ChatItem ci = this.getChatItemFromCursor(cursor);
                        ctx.getChatIdAndChatItems().put(chatid, ci);

                        View v = ci.toView(ctx, ctx.chatContent);

                        // Rows arrive newest first. addedBottomDate turns true at the first unread
                        // row; after that, the first read row inserts the unread divider at index
                        // 0 before its own bubble. Example: 10 unread, 9 unread, 8 read gives the
                        // order 8, divider, 9, 10, so the divider separates read from unread.
                        if (addedBottomDate == false) {
                            if (ci.read == false) {
                                addedBottomDate = true;
                            }
                        } else {
                            if (addedUnreadDivider == false) {
                                if (ci.read == true) {
                                    View centerUnreadTextV = ChatItem
                                            .getCenterUnreadBelowView(ctx, ctx.chatContent);
                                    ctx.chatContent.addView(centerUnreadTextV, 0);
                                    addedUnreadDivider = true;
                                }
                            }
                        }

                        String datetime = cursor.getString(cursor
                                .getColumnIndex("date"));

                        // oldestDate holds the day of the topmost bubble. When a row's day
                        // differs, a divider labelled with the newer day is inserted first and
                        // then the row above it: rows 10 (Tue) and 9 (Mon) give 9, Tue divider,
                        // 10, so each divider heads its day's group.
                        if (ctx.oldestDate == null) {
                            ctx.oldestDate = LeafUtility.convertSqlDateTimeToDateString(ctx, datetime);
                            // newestDate is seeded only from the first row handled, which is the
                            // newest shown, and update_conversation continues from it.
                            ctx.newestDate = LeafUtility.convertSqlDateTimeToDateString(ctx, datetime);
                        } else if (!LeafUtility.convertSqlDateTimeToDateString(ctx,
                                datetime).equals(ctx.oldestDate)) {
                            View centerDateV = ChatItem.getCenterDateView(ctx, ctx.chatContent,
                                    ctx.oldestDate);

                            ctx.chatContent.addView(centerDateV, 0);

                            ctx.oldestDate = LeafUtility.convertSqlDateTimeToDateString(ctx, datetime);
                        }

                        ctx.chatContent.addView(v, 0);
                    }

                    cursor.moveToNext();
                }

                // Gives the top of the list a heading for oldestDate unless the top child is
                // tagged "-1". Any existing divider with that date is removed first, so a day
                // spanning two pages keeps a single heading at its top.
                if (!ctx.chatContent.getChildAt(0).getTag().toString()
                        .equals("-1")) {
                    View centerDateV = ChatItem.getCenterDateView(ctx, ctx.chatContent,
                            ctx.oldestDate);
                    ctx.removeCenterDateViewWithDate(ctx.oldestDate);

                    ctx.chatContent.addView(centerDateV, 0);
                }
            }
            cursor.close();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // First load: checkHasPrevPage may add a load-more view, then after 100 ms, once the new
        // children are laid out, the view scrolls to the bottom; any exception from that scroll is
        // ignored.
        if (added) {
            checkHasPrevPage();

            ctx.sv.setEnableScrolling(true);
            ctx.sv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ctx.sv.scrollTo(0, ctx.sv.getBottom());
                    } catch (Exception e) {
                    }
                }
            }, 100);
        } else {
            // Paging load: waits until the remembered view is measured, then scrolls it to the
            // top, re-enables scrolling, removes the child tagged with the Integer -2, and
            // re-checks for older pages using the new smallest_chatid.
            if (ctx.firstViewInSV != null) {
                LeafUI.onSizeReady(ctx, ctx.firstViewInSV, new LeafUI.SizeReadyCallback() {
                    @Override
                    public void sizeReady(View v) {
                        ctx.sv.post(new Runnable() {
                            @Override
                            public void run() {
                                ctx.sv.scrollTo(0, ctx.firstViewInSV.getTop());
                                ctx.sv.setEnableScrolling(true);
                                ctx.chatContent.removeView(ctx.chatContent.findViewWithTag(-2));

                                checkHasPrevPage();
                            }
                        });
                    }
                });
            } else {
                // Reached when no rows were added on a first load, so there is nothing to scroll
                // to.
                ctx.sv.setEnableScrolling(true);
            }
        }
    }

    /**
     * Converts the row under the cursor into a ChatItem; the cursor must be on a row of
     * sqlite_chat_table. A non-empty image_filename column overrides both type and message,
     * turning the row into an image item.
     */
    public ChatItem getChatItemFromCursor(Cursor cursor) {
        String type = cursor.getString(cursor.getColumnIndex("type"));

        String msg_or_imagefilename = cursor.getString(cursor
                .getColumnIndex("message"));

        String image_filename = "";
        // The column is optional: getColumnIndex returns -1 when the table lacks it, and the empty
        // default then leaves type and message untouched.
        int imageFilenameIdx = cursor.getColumnIndex("image_filename");
        if (imageFilenameIdx >= 0) {
            image_filename = cursor.getString(imageFilenameIdx);
        }

        if (image_filename.length() > 0) {
            type = "image";
            msg_or_imagefilename = image_filename;
        }

        int chatid = cursor.getInt(cursor.getColumnIndex(chatid_field_name));

        String datetime = cursor.getString(cursor.getColumnIndex("date"));

        // Only the stored value 1 counts as read; 0 or any other integer is treated as unread.
        int read_int = cursor.getInt(cursor.getColumnIndex("read"));
        boolean read = false;
        if (read_int == 1) {
            read = true;
        }

        ChatItem ci;
        // Single chats take direction from isincoming, where 1 means incoming.
        if (chatpage == ChatHelper.ChatPage.Single) {
            int isincoming_int = cursor.getInt(cursor
                    .getColumnIndex("isincoming"));
            boolean isincoming = false;
            if (isincoming_int == 1) {
                isincoming = true;
            }

            ci = new ChatItem(chatid, type, msg_or_imagefilename, datetime,
                    isincoming, read);
            // enableUserOptionsPopup defaults to true; clearing it before loading makes every item
            // built afterwards call disableUserOptionsPopup, while items already built are not
            // changed.
            if (enableUserOptionsPopup) {
            } else {
                ci.disableUserOptionsPopup();
            }
        } else {
            // For the other kinds a row is incoming when its sender differs from Settings.userid,
            // and only incoming items carry a sender name and id.
            int fromuserid = cursor.getInt(cursor
                    .getColumnIndex(fromuserid_field_name));

            boolean isincoming = false;
            if (fromuserid != Settings.userid) {
                isincoming = true;
            }

            if (fromuserid != Settings.userid) {
                // Prefers a non-empty contact_name over name; an empty result falls back to the
                // localized unknown label.
                String name = DB
                        .getInstance(ctx)
                        .queryDBFor1Item(
                                "SELECT CASE WHEN contact_name <> '' THEN contact_name ELSE name END as name FROM users WHERE userid = "
                                        + fromuserid, false);
                if (name.length() == 0) {
                    name = ctx.getString(R.string.unknown);
                }

                ci = new ChatItem(chatid, type, msg_or_imagefilename, datetime,
                        isincoming, read, name, fromuserid);
            } else {
                ci = new ChatItem(chatid, type, msg_or_imagefilename, datetime,
                        isincoming, read);
            }
            if (enableUserOptionsPopup) {
            } else {
                ci.disableUserOptionsPopup();
            }
        }
        return ci;
    }

    /**
     * Sets hasPrevPage and, when any non-deleted row older than smallest_chatid exists, inserts a
     * load-more view at index 0. Each call that finds older rows adds another such view.
     */
    public void checkHasPrevPage() {
        DB db = DB.getInstance(ctx);
        try {
            db.beginTransaction(false);

            ctx.hasPrevPage = false;

            // LIMIT 1 is enough because only whether an older row exists matters.
            Cursor cursor = db.rawQuery("SELECT * FROM " + sqlite_chat_table
                    + " WHERE NOT deleted = 1 AND " + identity_field_name
                    + " = " + identity_field_value + " AND "
                    + chatid_field_name + " < " + ctx.smallest_chatid
                    + " ORDER BY " + chatid_field_name + " DESC LIMIT 1");
            if (cursor.getCount() > 0) {
                ctx.hasPrevPage = true;

                View topChatV = ChatItem.getLoadMoreView(ctx, ctx.chatContent);
                ctx.chatContent.addView(topChatV, 0);
            }
            cursor.close();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the views of drafts that are still in the in-memory map but no longer in
     * unsentchats, such as drafts that deleteDraft removed after a send. Map entries are left in
     * place. Exceptions are printed and swallowed so update_conversation carries on.
     */
    public void checkUnsent() {
        try {
            ArrayList<Integer> current_unsentchatids = get_unsent_chatids();
            if (ctx.getUnsentChatIdAndChatItems().size() > 0) {
                for (Map.Entry<Integer, ChatItem> entry : ctx.getUnsentChatIdAndChatItems().entrySet()) {
                    if (current_unsentchatids.contains(entry.getKey())) {
                    } else {
                        View v = ctx.getChatViewByTag("u" + entry.getKey());
                        ctx.chatContent.removeView(v);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes without the new-response toast.
     */
    public void update_conversation() {
        this.update_conversation(false);
    }

    /**
     * Appends chats newer than biggest_chatid in ascending order to the bottom of chatContent,
     * inserting date dividers when the day changes, then scrolls down or shows an unseen-reply
     * banner. Because biggest_chatid advances, repeated calls fetch only rows not yet seen.
     */
    public void update_conversation(boolean showtoast) {
        F.log("update_conversation()");

        // Stale draft bubbles are cleared before new rows are appended.
        checkUnsent();

        String new_incoming_msg = "";

        DB db = DB.getInstance(ctx);
        try {
            db.beginTransaction(false);

            Cursor cursor = db.rawQuery("SELECT * FROM " + sqlite_chat_table
                    + " WHERE NOT deleted = 1 AND " + identity_field_name
                    + " = " + identity_field_value + " AND "
                    + chatid_field_name + " > " + ctx.biggest_chatid
                    + " ORDER BY " + chatid_field_name + " ASC");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                boolean got_new_incoming_chat = false;

                while (!cursor.isAfterLast()) {
                    int chatid = cursor.getInt(cursor
                            .getColumnIndex(chatid_field_name));

                    // Rows already on screen under their chat-id tag are skipped.
                    View vCheck = ctx.getChatViewByTag("" + chatid);
                    if (vCheck != null) {
                    } else {
                        // Advancing biggest_chatid here keeps the next call from fetching the same
                        // row again.
                        if (ctx.biggest_chatid == -1) {
                            ctx.biggest_chatid = chatid;
                        } else if (chatid > ctx.biggest_chatid) {
                            ctx.biggest_chatid = chatid;
                        }

                        ChatItem ci = this.getChatItemFromCursor(cursor);
                        ctx.getChatIdAndChatItems().put(chatid, ci);

                        if (ci.isincoming) {
                            got_new_incoming_chat = true;
                        }

                        View v = ci.toView(ctx, ctx.chatContent);
                        // new_incoming_msg keeps the last appended row, incoming or outgoing: its
                        // text for text items, otherwise the generic unread label.
                        int chatView = ctx.getChatViewIndexByTag("" + chatid);

                        if (chatView < 0) {
                            if (ci.type == ChatItem.ChatItemType.Text) {
                                new_incoming_msg = ci.msg;
                            } else {
                                new_incoming_msg = ctx.getString(R.string.unread_chat);
                            }

                            String datetime = cursor.getString(cursor
                                    .getColumnIndex("date"));

                            // newestDate holds the day of the bottom bubble. Example: newestDate
                            // Tue and a new Wed row appends a Tue divider, then the Wed bubble,
                            // and newestDate becomes Wed.
                            if (ctx.newestDate == null) {
                                ctx.newestDate = LeafUtility.convertSqlDateTimeToDateString(
                                        ctx, datetime);
                            } else if (!LeafUtility.convertSqlDateTimeToDateString(
                                    ctx, datetime).equals(ctx.newestDate)) {
                                View centerDateV = ChatItem.getCenterDateView(ctx, ctx.chatContent,
                                        ctx.newestDate);
                                ctx.chatContent.addView(centerDateV);

                                ctx.newestDate = LeafUtility.convertSqlDateTimeToDateString(
                                        ctx, datetime);
                            }

                            ctx.chatContent.addView(v);
                        }
                    }

                    cursor.moveToNext();
                }

                // The toast needs both the caller's request and at least one appended incoming
                // row.
                if (got_new_incoming_chat) {
                    if (showtoast) {
                        LeafUtility.toast(ctx, R.string.new_response);
                    }
                }
            }
            cursor.close();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        ctx.performResumedActionIfActive();

        // When the view was near the bottom it scrolls down; otherwise the banner shows a down
        // arrow with the last appended text and scrolls to the bottom when tapped. Nothing here
        // hides the banner when no new row arrives.
        boolean scrolled = ctx.scrollBottomIfAtBottomHalf();
        if (scrolled) {
        } else {
            if (new_incoming_msg.length() > 0) {
                ctx.findViewById(R.id.unseenreplyTV).setVisibility(View.VISIBLE);
                ((TextView) ctx.findViewById(R.id.unseenreplyTV)).setText("\u2193  "
                        + new_incoming_msg);
                ctx.findViewById(R.id.unseenreplyTV).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ctx.sv.scrollToBottom();
                    }
                });
            }
        }
    }

    /**
     * One statement marks every unread row of this conversation as read; it has no deleted filter,
     * so deleted rows are included.
     */
    public void markAsRead() {
        DB.getInstance(ctx).executeWithTransaction(
                "UPDATE " + sqlite_chat_table + " SET read = 1 WHERE "
                        + identity_field_name + " = " + identity_field_value
                        + " AND read = 0");
    }

    /**
     * Stops any active recorder and drops the activity reference. Each SendChatRunnable keeps its
     * own ctx and is not affected.
     */
    public void onDestroy() {
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }

        ctx = null;
    }

    /**
     * Shows the sticker picker; it can be dismissed by tapping outside or pressing back.
     */
    public void selectStickerPopup() {
        Dialog dialog = new SelectStickerDialog(ctx);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Queues playback through AudioQueue with three runnables: the first warns when the current
     * volume is below 30, the second forwards to finishRunnable, and the third toasts a playback
     * failure. When each runs is decided by AudioQueue. finishRunnable is called without a null
     * check, so callers must pass one.
     */
    public void playSound(final File soundfile, final Runnable finishRunnable) {
        AudioQueue.playOrAddToQueue(new AudioQueue.AudioQueueItem(soundfile,
                        chatpage, true, new Runnable() {
                    @Override
                    public void run() {
                        int originalVolume = LeafUtility
                                .getCurrentVolume(ctx);
                        if (originalVolume < 30) {
                            LeafUtility.toast(ctx,
                                    R.string.turn_up_volume);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        finishRunnable.run();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        LeafUtility.toast(ctx, R.string.failed_to_play);
                    }
                }));
    }

    /**
     * Text send flow: insert a draft, read its id back by matching conversation and text, show a
     * sending bubble and start the background send. Identical repeated messages resolve to the
     * newest matching row because of the DESC ordering.
     */
    public void sendTextChat(String msg) {
        DB.getInstance(ctx).executeWithTransaction(
                "INSERT INTO unsentchats (" + unsentchats_identity_field_name
                        + ", unsentmessage) VALUES (" + identity_field_value
                        + ", '" + DB.escapeSql(msg) + "')");

        // parseIntOrZero turns an empty or non-numeric result into 0, which the check below treats
        // as failure; no bubble is shown and no send starts, while the inserted draft row stays
        // and shows up on the next load_unsent_chats.
        int unsentchatid = LeafUtility.parseIntOrZero(DB.getInstance(ctx)
                .queryDBFor1Item(
                        "SELECT unsentchatid FROM unsentchats WHERE "
                                + unsentchats_identity_field_name + " = "
                                + identity_field_value + " AND unsentmessage = '"
                                + DB.escapeSql(msg)
                                + "' ORDER BY unsentchatid DESC LIMIT 1"));

        if (unsentchatid > 0) {
            ChatItem ci = new ChatItem.TextChatItem(unsentchatid, msg,
                    LeafUtility.getSqlDateTimeString(), false, true);
            ci.setSending();

            // The date divider, bubble and map entry all exist before the thread starts, so
            // processResponse can find the bubble by its "u" tag and its draft id.
            ctx.addLatestDateViewIfNeeded();
            ctx.chatContent.addView(ci.toView(ctx, ctx.chatContent));
            ctx.getUnsentChatIdAndChatItems().put(unsentchatid, ci);

            ctx.scrollBottomIfAtBottomHalf();

            this.sendChatAsync(unsentchatid);
        }
    }

    /**
     * Only the file name is stored; SendChatRunnable rebuilds the path from the kind's photo
     * folder, so the file must already be in that folder.
     */
    public void sendImageChat(File imagefile) {
        DB.getInstance(ctx).executeWithTransaction(
                "INSERT INTO unsentchats (" + unsentchats_identity_field_name
                        + ", unsent_image_filename) VALUES ("
                        + identity_field_value + ", '"
                        + DB.escapeSql(imagefile.getName()) + "')");

        int unsentchatid = LeafUtility.parseIntOrZero(DB.getInstance(ctx)
                .queryDBFor1Item(
                        "SELECT unsentchatid FROM unsentchats WHERE "
                                + unsentchats_identity_field_name + " = "
                                + identity_field_value
                                + " AND unsent_image_filename = '"
                                + DB.escapeSql(imagefile.getName())
                                + "' ORDER BY unsentchatid DESC LIMIT 1"));

        if (unsentchatid > 0) {
            ChatItem ci = new ChatItem.ImageChatItem(unsentchatid, imagefile.getName(),
                    LeafUtility.getSqlDateTimeString(), false, true);
            ci.setSending();

            ctx.addLatestDateViewIfNeeded();
            ctx.chatContent.addView(ci.toView(ctx, ctx.chatContent));
            ctx.getUnsentChatIdAndChatItems().put(unsentchatid, ci);

            ctx.scrollBottomIfAtBottomHalf();

            this.sendChatAsync(unsentchatid);
        }
    }

    /**
     * The sticker payload is the JSON object {"set": setname, "sticker": filename}; the same
     * serialized string is stored and then matched to read the draft id back.
     */
    public void sendStickerChat(String filename, String setname) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("set", setname);
            obj.put("sticker", filename);

            String jsonstring = obj.toString();

            DB.getInstance(ctx).executeWithTransaction(
                    "INSERT INTO unsentchats (" + unsentchats_identity_field_name
                            + ", unsent_sticker_json) VALUES (" + identity_field_value
                            + ", '" + DB.escapeSql(jsonstring) + "')");

            int unsentchatid = LeafUtility.parseIntOrZero(DB.getInstance(ctx)
                    .queryDBFor1Item(
                            "SELECT unsentchatid FROM unsentchats WHERE "
                                    + unsentchats_identity_field_name + " = "
                                    + identity_field_value
                                    + " AND unsent_sticker_json = '"
                                    + DB.escapeSql(jsonstring)
                                    + "' ORDER BY unsentchatid DESC LIMIT 1"));

            if (unsentchatid > 0) {
                ChatItem ci = new ChatItem.StickerChatItem(unsentchatid, jsonstring,
                        LeafUtility.getSqlDateTimeString(), false, true);
                ci.setSending();

                ctx.addLatestDateViewIfNeeded();
                ctx.chatContent.addView(ci.toView(ctx, ctx.chatContent));
                ctx.getUnsentChatIdAndChatItems().put(unsentchatid, ci);

                ctx.scrollBottomIfAtBottomHalf();

                this.sendChatAsync(unsentchatid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the recorded temporary file to a unique name before queuing it. When the rename fails,
     * an error toast is shown and no draft is written. Two recordings in the same second for one
     * conversation would get the same target name.
     */
    public void sendAudioChat() {
        File soundFile = this.generateNewSoundFile();

        File tempFile = this.getTempSoundFile();
        boolean renamed = tempFile.renameTo(soundFile);
        if (renamed) {
            DB.getInstance(ctx).executeWithTransaction(
                    "INSERT INTO unsentchats (" + unsentchats_identity_field_name
                            + ", unsent_sound_filename) VALUES ("
                            + identity_field_value + ", '"
                            + DB.escapeSql(soundFile.getName()) + "')");

            int unsentchatid = LeafUtility.parseIntOrZero(DB.getInstance(ctx)
                    .queryDBFor1Item(
                            "SELECT unsentchatid FROM unsentchats WHERE "
                                    + unsentchats_identity_field_name + " = "
                                    + identity_field_value
                                    + " AND unsent_sound_filename = '"
                                    + DB.escapeSql(soundFile.getName())
                                    + "' ORDER BY unsentchatid DESC LIMIT 1"));

            if (unsentchatid > 0) {
                ChatItem ci = new ChatItem.AudioChatItem(unsentchatid, soundFile.getName(),
                        LeafUtility.getSqlDateTimeString(), false, true);
                ci.setSending();

                ctx.addLatestDateViewIfNeeded();
                ctx.chatContent.addView(ci.toView(ctx, ctx.chatContent));
                ctx.getUnsentChatIdAndChatItems().put(unsentchatid, ci);

                ctx.scrollBottomIfAtBottomHalf();

                this.sendChatAsync(unsentchatid);
            }
        } else {
            LeafUtility.toast(ctx, R.string.error);
        }
    }

    /**
     * Popup variant: no bubble is added. It shows the sending indicator inside the
     * ChatPopupActivity dialog and passes true so processResponse hides it and toasts the result.
     * ctx must be a ChatPopupActivity, or the cast throws ClassCastException.
     */
    public void sendAudioChatInPopup() {
        File soundFile = this.generateNewSoundFile();

        File tempFile = this.getTempSoundFile();
        boolean renamed = tempFile.renameTo(soundFile);
        if (renamed) {
            DB.getInstance(ctx).executeWithTransaction(
                    "INSERT INTO unsentchats (" + unsentchats_identity_field_name
                            + ", unsent_sound_filename) VALUES ("
                            + identity_field_value + ", '"
                            + DB.escapeSql(soundFile.getName()) + "')");

            int unsentchatid = LeafUtility.parseIntOrZero(DB.getInstance(ctx)
                    .queryDBFor1Item(
                            "SELECT unsentchatid FROM unsentchats WHERE "
                                    + unsentchats_identity_field_name + " = "
                                    + identity_field_value
                                    + " AND unsent_sound_filename = '"
                                    + DB.escapeSql(soundFile.getName())
                                    + "' ORDER BY unsentchatid DESC LIMIT 1"));

            if (unsentchatid > 0) {
                LeafUtility.toast(ctx, R.string.sending);

                ((ChatPopupActivity) ctx).dialog.findViewById(R.id.sending)
                        .setVisibility(View.VISIBLE);
                this.sendChatAsync(unsentchatid, true);
            }
        } else {
            LeafUtility.toast(ctx, R.string.error);
        }
    }

    /**
     * Acts only on chats registered in the chat-id map. After the server confirms, it soft-deletes
     * the row locally, updates the conversation summary, removes the media file and drops the
     * view. It writes to the chats and conversations tables whatever the page kind.
     */
    public void deleteSingleChat(final int chatid) {
        if (ctx.getChatIdAndChatItems().containsKey(chatid)) {
            final ChatItem ci = ctx.getChatIdAndChatItems().get(chatid);

            ctx.__showLoadingIndicator(false);

            String postdatastring = "chatid=" + chatid;
            API.postAsync(ctx, "chat/delete-chat.php", postdatastring,
                    new API.APIResponseHandler() {
                        @Override
                        public void processResponse(API.APIResponse ar) {
                            // onDestroy may have cleared ctx while the request was in flight.
                            if (ctx == null) {
                                return;
                            }
                            ctx.__hideLoadingIndicator();
                            if (ar.ok()) {
                                DB.getInstance(ctx).executeWithTransaction(
                                        "UPDATE chats SET deleted = 1 WHERE chatid = "
                                                + chatid);

                                String lastchatid;
                                // Recomputes the newest remaining chat: with none, the
                                // conversations row is removed; otherwise its lastchatid is
                                // repointed to that chat.
                                lastchatid = DB
                                        .getInstance(ctx)
                                        .queryDBFor1Item(
                                                "SELECT chatid FROM chats WHERE NOT deleted = 1 AND single_withuserid = "
                                                        + identity_field_value
                                                        + " ORDER BY chatid DESC LIMIT 1");

                                if (lastchatid.length() == 0) {
                                    DB.getInstance(ctx)
                                            .executeWithTransaction(
                                                    "DELETE FROM conversations WHERE withuserid = "
                                                            + identity_field_value);
                                } else {
                                    DB.getInstance(ctx)
                                            .executeWithTransaction(
                                                    "INSERT OR REPLACE INTO conversations (withuserid, lastchatid) VALUES ("
                                                            + identity_field_value
                                                            + ", " + lastchatid
                                                            + ")");
                                }

                                LeafUtility.toast(ctx, R.string.deleted);

                                // Removes whatever local media file belongs to the deleted item.
                                DbChat.deleteFileFromChatItem(ci);

                                // Database changes are already applied; the view and map updates
                                // are skipped once the activity has finished.
                                if (!ctx.finished) {
                                    NotifyManager.notifyActivity(ctx, "newchat");

                                    View v = ctx.getChatViewByTag("" + chatid);
                                    if (v != null) {
                                        ctx.chatContent.removeView(v);
                                    }
                                    ctx.getChatIdAndChatItems().remove(chatid);
                                }
                            } else {
                                ar.popupError(ctx);
                            }
                        }
                    });
        }
    }

    /**
     * Names the file <identity>_<epochSeconds>.jpg in this kind's photo folder; an identity value
     * of 42 gives 42_ followed by the current seconds.
     */
    public File generateNewPhotoFile() {
        return new File(photofolderpath + identity_field_value + "_"
                + LeafUtility.getEpochSeconds() + ".jpg");
    }

    /**
     * Delegates to the activity with its temporary camera file as the capture target.
     */
    public void getCameraPhoto() {
        ctx.__getCameraPhoto(ctx.getTempCameraFile());
    }

    public void getGalleryPhoto() {
        ctx.__getGalleryPhoto();
    }

    /**
     * Runs on a worker thread: reads one draft row, picks the endpoint and payload from whichever
     * with* column is positive, performs the request and hands the outcome to processResponse,
     * which switches to the UI thread. successSchema and realInsertSchema are SQL templates whose
     * %chatid% placeholder is filled with the id the server returns.
     */
    public static class SendChatRunnable implements Runnable {
        /**
         * Separate from ChatHelper.ctx and set to null at the end of processResponse, so each
         * instance handles one send.
         */
        BaseChatActivity ctx;

        int unsentchatid = 0;
        /**
         * Filled from the response's string_2; stays 0 on failure or when that value is not a
         * number.
         */
        int chatid = 0;
        ChatItem.ChatItemType type;
        /**
         * True only when the send started from the audio popup.
         */
        boolean isInAudioChatPopup = false;

        public SendChatRunnable(BaseChatActivity ctx, int unsentchatid) {
            this.unsentchatid = unsentchatid;
            this.ctx = ctx;
        }

        public SendChatRunnable(BaseChatActivity ctx, int unsentchatid,
                                boolean isInAudioChatPopup) {
            this.unsentchatid = unsentchatid;
            this.ctx = ctx;
            this.isInAudioChatPopup = isInAudioChatPopup;
        }

        /**
         * Conversation keys read from the draft row; the first positive one in the order user,
         * group, announcement, emergency, calendar decides the branch.
         */
        int withuserid = 0, withgroupid = 0, withannouncementid = 0,
                withemergencyeventid = 0, withcalendareventid = 0;
        /**
         * successSchema is only built for single chats, to update the conversations table;
         * realInsertSchema copies the sent message into the real chat table with read set to 1.
         */
        String successSchema = "", realInsertSchema = "";

        @Override
        public void run() {
            DB db = DB.getInstance(ctx);
            String message = "";
            String image_filename = "";
            String sound_filename = "";
            String sticker_json = "";
            try {
                db.beginTransaction(false);

                // When the draft row is gone, every field keeps its default of 0 or empty, no
                // branch matches and the send ends as InvalidRequest.
                Cursor cursor = db.rawQuery("SELECT * FROM unsentchats WHERE unsentchatid = "
                        + unsentchatid);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    withuserid = cursor.getInt(cursor
                            .getColumnIndex("withuserid"));
                    withgroupid = cursor.getInt(cursor
                            .getColumnIndex("withgroupid"));
                    withannouncementid = cursor.getInt(cursor
                            .getColumnIndex("withannouncementid"));
                    withemergencyeventid = cursor.getInt(cursor
                            .getColumnIndex("withemergencyeventid"));
                    withcalendareventid = cursor.getInt(cursor
                            .getColumnIndex("withcalendareventid"));

                    message = cursor.getString(cursor
                            .getColumnIndex("unsentmessage"));
                    image_filename = cursor.getString(cursor
                            .getColumnIndex("unsent_image_filename"));
                    sound_filename = cursor.getString(cursor
                            .getColumnIndex("unsent_sound_filename"));

                    sticker_json = cursor.getString(cursor
                            .getColumnIndex("unsent_sticker_json"));
                }
                cursor.close();

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // With no endpoint and the Unsupported type left in place, the check after the
            // branches reports InvalidRequest.
            String phpfile = "";
            String indicatorField = "";
            type = ChatItem.ChatItemType.Unsupported;
            File chatPhotoOrSoundFile = null;

            // Single chats use the same payload priority as load_unsent_chats: message, image,
            // sound, then sticker. Rows are stored as outgoing (isincoming 0).
            if (withuserid > 0) {
                indicatorField = "touserid=" + withuserid;
                successSchema = "INSERT OR REPLACE INTO conversations (withuserid, lastchatid) VALUES ("
                        + withuserid + ", %chatid%)";

                if (message.length() > 0) {
                    phpfile = "chat/send-chat.php";
                    type = ChatItem.ChatItemType.Text;
                    // The type column gets the lower-cased enum name, for example Text becomes
                    // "text".
                    realInsertSchema = "INSERT OR REPLACE INTO chats (chatid, single_withuserid, isincoming, type, message, date, read) VALUES (%chatid%, "
                            + withuserid
                            + ", 0, '"
                            + type.toString().toLowerCase()
                            + "', '"
                            + DB.escapeSql(message)
                            + "', '"
                            + LeafUtility.getSqlDateTimeString() + "', 1)";
                } else if (image_filename.length() > 0) {
                    phpfile = "chat/send-photo.php";
                    type = ChatItem.ChatItemType.Image;
                    chatPhotoOrSoundFile = new File(F.CHATPHOTO_FOLDER_PATH
                            + image_filename);
                    realInsertSchema = "INSERT OR REPLACE INTO chats (chatid, single_withuserid, isincoming, type, message, date, read) VALUES (%chatid%, "
                            + withuserid
                            + ", 0, '"
                            + type.toString().toLowerCase()
                            + "', '"
                            + DB.escapeSql(image_filename)
                            + "', '"
                            + LeafUtility.getSqlDateTimeString() + "', 1)";
                } else if (sound_filename.length() > 0) {
                    phpfile = "chat/send-audio.php";
                    type = ChatItem.ChatItemType.Audio;
                    chatPhotoOrSoundFile = new File(F.CHATSOUND_FOLDER_PATH
                            + sound_filename);
                    realInsertSchema = "INSERT OR REPLACE INTO chats (chatid, single_withuserid, isincoming, type, message, date, read) VALUES (%chatid%, "
                            + withuserid
                            + ", 0, '"
                            + type.toString().toLowerCase()
                            + "', '"
                            + DB.escapeSql(sound_filename)
                            + "', '"
                            + LeafUtility.getSqlDateTimeString() + "', 1)";
                } else if (sticker_json.length() > 0) {
                    phpfile = "chat/send-sticker.php";
                    type = ChatItem.ChatItemType.Sticker;
                    realInsertSchema = "INSERT OR REPLACE INTO chats (chatid, single_withuserid, isincoming, type, message, date, read) VALUES (%chatid%, "
                            + withuserid
                            + ", 0, '"
                            + type.toString().toLowerCase()
                            + "', '"
                            + DB.escapeSql(sticker_json)
                            + "', '"
                            + LeafUtility.getSqlDateTimeString() + "', 1)";
                }
            } else if (withgroupid > 0) {
                // Group chats have no send endpoint
            } else if (withannouncementid > 0) {
                // Announcements have no sticker branch, so a sticker draft here stays Unsupported
                // and fails as InvalidRequest. The row records Settings.userid as sender, so
                // getChatItemFromCursor shows it as outgoing.
                indicatorField = "toannouncementid=" + withannouncementid;

                if (message.length() > 0) {
                    phpfile = "announcement/send-announcement-chat.php";
                    type = ChatItem.ChatItemType.Text;
                    realInsertSchema = "INSERT OR REPLACE INTO announcement_chats (announcement_chatid, announcementid, fromuserid, type, message, date, read) VALUES (%chatid%, "
                            + withannouncementid
                            + ", "
                            + Settings.userid
                            + ", '"
                            + type.toString().toLowerCase()
                            + "', '"
                            + DB.escapeSql(message)
                            + "', '"
                            + LeafUtility.getSqlDateTimeString()
                            + "', 1)";
                } else if (image_filename.length() > 0) {
                    phpfile = "announcement/send-announcement-photo.php";
                    type = ChatItem.ChatItemType.Image;
                    chatPhotoOrSoundFile = new File(F.ANNOUNCEMENTPHOTO_FOLDER_PATH
                            + image_filename);
                    realInsertSchema = "INSERT OR REPLACE INTO announcement_chats (announcement_chatid, announcementid, fromuserid, type, message, date, read) VALUES (%chatid%, "
                            + withannouncementid
                            + ", "
                            + Settings.userid
                            + ", '"
                            + type.toString().toLowerCase()
                            + "', '"
                            + DB.escapeSql(image_filename)
                            + "', '"
                            + LeafUtility.getSqlDateTimeString()
                            + "', 1)";
                } else if (sound_filename.length() > 0) {
                    phpfile = "announcement/send-announcement-audio.php";
                    type = ChatItem.ChatItemType.Audio;
                    chatPhotoOrSoundFile = new File(F.ANNOUNCEMENTSOUND_FOLDER_PATH
                            + sound_filename);
                    realInsertSchema = "INSERT OR REPLACE INTO announcement_chats (announcement_chatid, announcementid, fromuserid, type, message, date, read) VALUES (%chatid%, "
                            + withannouncementid
                            + ", "
                            + Settings.userid
                            + ", '"
                            + type.toString().toLowerCase()
                            + "', '"
                            + DB.escapeSql(sound_filename)
                            + "', '"
                            + LeafUtility.getSqlDateTimeString()
                            + "', 1)";
                }
            } else if (withemergencyeventid > 0) {
                // Same structure as announcements with emergency endpoints and tables; there is no
                // sticker branch.
                indicatorField = "toeventid=" + withemergencyeventid;

                if (message.length() > 0) {
                    phpfile = "emergency/send-emergency-chat.php";
                    type = ChatItem.ChatItemType.Text;
                    realInsertSchema = "INSERT OR REPLACE INTO emergency_chats (emergency_chatid, eventid, fromuserid, type, message, date, read) VALUES (%chatid%, "
                            + withemergencyeventid
                            + ", "
                            + Settings.userid
                            + ", '"
                            + type.toString().toLowerCase()
                            + "', '"
                            + DB.escapeSql(message)
                            + "', '"
                            + LeafUtility.getSqlDateTimeString()
                            + "', 1)";
                } else if (image_filename.length() > 0) {
                    phpfile = "emergency/send-emergency-chat-photo.php";
                    type = ChatItem.ChatItemType.Image;
                    chatPhotoOrSoundFile = new File(F.EMERGENCYPHOTO_FOLDER_PATH
                            + image_filename);
                    realInsertSchema = "INSERT OR REPLACE INTO emergency_chats (emergency_chatid, eventid, fromuserid, type, message, date, read) VALUES (%chatid%, "
                            + withemergencyeventid
                            + ", "
                            + Settings.userid
                            + ", '"
                            + type.toString().toLowerCase()
                            + "', '"
                            + DB.escapeSql(image_filename)
                            + "', '"
                            + LeafUtility.getSqlDateTimeString()
                            + "', 1)";
                } else if (sound_filename.length() > 0) {
                    phpfile = "emergency/send-emergency-chat-audio.php";
                    type = ChatItem.ChatItemType.Audio;
                    chatPhotoOrSoundFile = new File(F.EMERGENCYSOUND_FOLDER_PATH
                            + sound_filename);
                    realInsertSchema = "INSERT OR REPLACE INTO emergency_chats (emergency_chatid, eventid, fromuserid, type, message, date, read) VALUES (%chatid%, "
                            + withemergencyeventid
                            + ", "
                            + Settings.userid
                            + ", '"
                            + type.toString().toLowerCase()
                            + "', '"
                            + DB.escapeSql(sound_filename)
                            + "', '"
                            + LeafUtility.getSqlDateTimeString()
                            + "', 1)";
                }
            } else if (withcalendareventid > 0) {
                // Same structure as announcements with calendar-event endpoints and tables; there
                // is no sticker branch.
                indicatorField = "tocalendareventid=" + withcalendareventid;

                if (message.length() > 0) {
                    phpfile = "calendarevent/send-chat.php";
                    type = ChatItem.ChatItemType.Text;
                    realInsertSchema = "INSERT OR REPLACE INTO calendarevent_chats (calendarevent_chatid, calendareventid, fromuserid, type, message, date, read) VALUES (%chatid%, "
                            + withcalendareventid
                            + ", "
                            + Settings.userid
                            + ", '"
                            + type.toString().toLowerCase()
                            + "', '"
                            + DB.escapeSql(message)
                            + "', '"
                            + LeafUtility.getSqlDateTimeString()
                            + "', 1)";
                } else if (image_filename.length() > 0) {
                    phpfile = "calendarevent/send-photo.php";
                    type = ChatItem.ChatItemType.Image;
                    chatPhotoOrSoundFile = new File(F.CALENDARPHOTO_FOLDER_PATH
                            + image_filename);
                    realInsertSchema = "INSERT OR REPLACE INTO calendarevent_chats (calendarevent_chatid, calendareventid, fromuserid, type, message, date, read) VALUES (%chatid%, "
                            + withcalendareventid
                            + ", "
                            + Settings.userid
                            + ", '"
                            + type.toString().toLowerCase()
                            + "', '"
                            + DB.escapeSql(image_filename)
                            + "', '"
                            + LeafUtility.getSqlDateTimeString()
                            + "', 1)";
                } else if (sound_filename.length() > 0) {
                    phpfile = "calendarevent/send-audio.php";
                    type = ChatItem.ChatItemType.Audio;
                    chatPhotoOrSoundFile = new File(F.CALENDARSOUND_FOLDER_PATH
                            + sound_filename);
                    realInsertSchema = "INSERT OR REPLACE INTO calendarevent_chats (calendarevent_chatid, calendareventid, fromuserid, type, message, date, read) VALUES (%chatid%, "
                            + withcalendareventid
                            + ", "
                            + Settings.userid
                            + ", '"
                            + type.toString().toLowerCase()
                            + "', '"
                            + DB.escapeSql(sound_filename)
                            + "', '"
                            + LeafUtility.getSqlDateTimeString()
                            + "', 1)";
                }
            }

            // Both an endpoint and a supported type are required before any network call.
            if (phpfile.length() > 0
                    && type != ChatItem.ChatItemType.Unsupported) {
                if (type == ChatItem.ChatItemType.Text) {
                    // Form-encoded body; only message is URL-encoded, and indicatorField such as
                    // "touserid=7" is appended as the last field.
                    String postdatastring = "sessionid="
                            + Settings.sessionid + "&fromuserid="
                            + Settings.userid + "&message="
                            + F.urlEncode(message) + "&"
                            + indicatorField;

                    // The call returns its response directly, which is acceptable here because
                    // sendChatAsync starts this runnable on its own thread.
                    API.APIResponse ar = API.post(ctx, phpfile, postdatastring);
                    if (ar.ok()) {
                        chatid = LeafUtility.parseIntOrZero(ar.string_2);

                        processResponse(SendChatResponse.OK);
                    } else if (ar.statusCode("-99")) {
                        processResponse(SendChatResponse.NoInternet);
                    } else {
                        processResponse(SendChatResponse.InvalidRequest);
                    }
                } else if (type == ChatItem.ChatItemType.Image) {
                    // The local file must exist; otherwise ErrorNoFile is reported without any
                    // network call.
                    if (chatPhotoOrSoundFile.exists()) {
                        LinkedHashMap<String, String> data_dict = new LinkedHashMap<>();
                        data_dict.put("fromuserid", "" + Settings.userid);
                        data_dict.put("sessionid", Settings.sessionid);

                        // indicatorField is split on & and then on = into form fields, so
                        // "toeventid=5" becomes key toeventid with value 5; pieces that do not
                        // split into exactly two parts are dropped.
                        String[] indicatorFieldArr = indicatorField.split("&");
                        if (indicatorFieldArr.length > 0) {
                            for (int i = 0; i < indicatorFieldArr.length; i++) {
                                String[] indicatorFieldArr1 = indicatorFieldArr[i]
                                        .split("=");
                                if (indicatorFieldArr1.length == 2) {
                                    data_dict.put(indicatorFieldArr1[0],
                                            indicatorFieldArr1[1]);
                                }
                            }
                        }

                        ArrayList<LeafHttp.UploadFileInfo> files = new ArrayList<LeafHttp.UploadFileInfo>();
                        // Sent under the form field "file" with type image/jpeg.
                        files.add(new LeafHttp.UploadFileInfo(chatPhotoOrSoundFile, "file", "image/jpeg"));

                        API.APIResponse ar = API
                                .upload(ctx, phpfile, data_dict, files);
                        if (ar.ok()) {
                            chatid = LeafUtility.parseIntOrZero(ar.string_2);

                            processResponse(SendChatResponse.OK);
                        } else if (ar.statusCode("-99")) {
                            processResponse(SendChatResponse.NoInternet);
                        } else if (ar.statusCode(-2)) {
                            processResponse(SendChatResponse.ErrorInvalidFile);
                        } else if (ar.statusCode(-3)) {
                            processResponse(SendChatResponse.ErrorNoFile);
                        } else {
                            processResponse(SendChatResponse.InvalidRequest);
                        }
                    } else {
                        F.log("photo not found");
                        processResponse(SendChatResponse.ErrorNoFile);
                    }
                } else if (type == ChatItem.ChatItemType.Sticker) {
                    // Only single chats reach this branch; the sticker JSON is URL-encoded into
                    // the stickerjson field.
                    String postdatastring = "sessionid="
                            + Settings.sessionid + "&fromuserid="
                            + Settings.userid + "&stickerjson="
                            + F.urlEncode(sticker_json) + "&"
                            + indicatorField;

                    API.APIResponse ar = API.post(ctx, phpfile, postdatastring);
                    if (ar.ok()) {
                        chatid = LeafUtility.parseIntOrZero(ar.string_2);

                        processResponse(SendChatResponse.OK);
                    } else if (ar.statusCode("-99")) {
                        processResponse(SendChatResponse.NoInternet);
                    } else {
                        processResponse(SendChatResponse.InvalidRequest);
                    }
                } else if (type == ChatItem.ChatItemType.Audio) {
                    // Same upload path as images, but the file is sent as audio/mp3.
                    if (chatPhotoOrSoundFile.exists()) {
                        LinkedHashMap<String, String> data_dict = new LinkedHashMap<>();
                        data_dict.put("fromuserid", "" + Settings.userid);
                        data_dict.put("sessionid", Settings.sessionid);

                        String[] indicatorFieldArr = indicatorField.split("&");
                        if (indicatorFieldArr.length > 0) {
                            for (int i = 0; i < indicatorFieldArr.length; i++) {
                                String[] indicatorFieldArr1 = indicatorFieldArr[i]
                                        .split("=");
                                if (indicatorFieldArr1.length == 2) {
                                    data_dict.put(indicatorFieldArr1[0],
                                            indicatorFieldArr1[1]);
                                }
                            }
                        }

                        ArrayList<LeafHttp.UploadFileInfo> files = new ArrayList<LeafHttp.UploadFileInfo>();
                        files.add(new LeafHttp.UploadFileInfo(chatPhotoOrSoundFile, "file", "audio/mp3"));

                        API.APIResponse ar = API
                                .upload(ctx, phpfile, data_dict, files);
                        if (ar.ok()) {
                            chatid = LeafUtility.parseIntOrZero(ar.string_2);

                            processResponse(SendChatResponse.OK);
                        } else if (ar.statusCode("-99")) {
                            processResponse(SendChatResponse.NoInternet);
                        } else if (ar.statusCode(-2)) {
                            processResponse(SendChatResponse.ErrorInvalidFile);
                        } else if (ar.statusCode(-3)) {
                            processResponse(SendChatResponse.ErrorNoFile);
                        } else {
                            processResponse(SendChatResponse.InvalidRequest);
                        }
                    } else {
                        F.log("sound not found");
                        processResponse(SendChatResponse.ErrorNoFile);
                    }
                } else {
                    processResponse(SendChatResponse.InvalidRequest);
                }
            } else {
                F.log("no phpfile endpoint / unsupported chat type");
                processResponse(SendChatResponse.InvalidRequest);
            }
        }

        /**
         * Removes the draft row; checkUnsent then treats any view still tagged with this draft as
         * stale.
         */
        private void deleteDraft() {
            DB.getInstance(ctx).executeWithTransaction(
                    "DELETE FROM unsentchats WHERE unsentchatid = "
                            + unsentchatid);
        }

        /**
         * Moves result handling onto the UI thread and returns early if ctx is already null. The
         * view work sits in its own try, so the database bookkeeping that follows still runs when
         * view handling throws.
         */
        private void processResponse(final SendChatResponse response) {
            if (ctx == null) {
                return;
            }

            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Popup sends: hide the indicator, toast the result, and refresh the open
                        // ChatActivity through a handler post instead of inline;
                        // update_conversation exceptions are ignored.
                        if (isInAudioChatPopup) {
                            ((ChatPopupActivity) ctx).dialog
                                    .findViewById(R.id.sending)
                                    .setVisibility(View.GONE);

                            if (response == SendChatResponse.OK) {
                                LeafUtility.toast(ctx, R.string.sent);
                            } else {
                                LeafUtility.toast(ctx, R.string.sending_failed);
                            }

                            if (ChatActivity.instance != null
                                    && ChatActivity.instance.windowActive
                                    && ChatActivity.instance.chatHelper != null) {
                                ctx.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ChatActivity.instance.chatHelper
                                                    .update_conversation();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        } else if (ctx.getUnsentChatIdAndChatItems()
                                .containsKey(unsentchatid)) {
                            ChatItem ci = ctx.getUnsentChatIdAndChatItems().get(
                                    unsentchatid);

                            if (response == SendChatResponse.OK) {
                                ci.setSentSuccess();
                                ci.setChatId(chatid);
                                ctx.getChatIdAndChatItems().put(chatid, ci);
                            } else {
                                ci.setSentFailed();
                            }

                            // The bubble is rebuilt in place: the old view's index is taken before
                            // removal so the new view fills the same slot. When no "u" view exists
                            // the index is -1, and addView with -1 appends at the end. A view
                            // already tagged with the chat id is not added twice.
                            View v = ctx.getChatViewByTag("u"
                                    + unsentchatid);
                            int replaceIndex = ctx.getChatViewIndexByTag("u"
                                    + unsentchatid);
                            if (v != null) {
                                ctx.chatContent.removeView(v);
                            }

                            if (ctx.getChatViewByTag("" + chatid) == null) {
                                ctx.chatContent.addView(
                                        ci.toView(ctx, ctx.chatContent), replaceIndex);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only a successful send clears the draft and writes the confirmed row and
                    // conversation summary; failures leave the draft for a later resend.
                    if (response == SendChatResponse.OK) {
                        deleteDraft();

                        if (realInsertSchema.length() > 0) {
                            DB.getInstance(ctx).executeWithTransaction(
                                    realInsertSchema.replace("%chatid%", ""
                                            + chatid));
                        }

                        if (successSchema.length() > 0) {
                            DB.getInstance(ctx).executeWithTransaction(
                                    successSchema.replace("%chatid%", ""
                                            + chatid));
                        }
                        // Dropped from the draft map so later checkUnsent calls stop looking for
                        // its "u" view.
                        ctx.getUnsentChatIdAndChatItems()
                                .remove(unsentchatid);

                        // Only single chats refresh the chat list, and only while that screen is
                        // active.
                        if (withuserid > 0
                                && ChatListActivity.instance != null
                                && ChatListActivity.instance.windowActive) {
                            try {
                                ChatListActivity.instance.refreshList();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    ctx = null;
                }
            });
        }

        /**
         * Only OK versus any other value changes the UI and database handling; the failure kinds
         * are not told apart further.
         */
        enum SendChatResponse {
            OK, InvalidRequest, ErrorNoFile, ErrorInvalidFile, NoInternet
        }
    }

    /**
     * Normal in-screen send; the popup flag stays false.
     */
    public void sendChatAsync(int unsentchatid) {
        this.sendChatAsync(unsentchatid, false);
    }

    /**
     * Starts a new thread per send with no limit, so several drafts can be in flight at once.
     */
    public void sendChatAsync(int unsentchatid, boolean ispopup) {
        Thread t = new Thread(new SendChatRunnable(ctx, unsentchatid,
                ispopup));
        t.start();
    }

    /**
     * A fixed name per folder, so each new recording overwrites the previous temporary file.
     */
    public File getTempSoundFile() {
        return new File(soundfolderpath + ".temp.mp3");
    }

    /**
     * Same naming scheme as generateNewPhotoFile, with an .mp3 extension in the sound folder.
     */
    public File generateNewSoundFile() {
        return new File(soundfolderpath + identity_field_value + "_"
                + LeafUtility.getEpochSeconds() + ".mp3");
    }

    /**
     * Non-null from startRecording until stopRecording or onDestroy; the length-limit stop leaves
     * it set.
     */
    private Mp3Recorder recorder = null;
    public boolean refreshedStickerAPI = false;
    /**
     * Read by getChatItemFromCursor for every item it builds.
     */
    public boolean enableUserOptionsPopup = true;

    /**
     * Created once and reused, so removeCallbacks can cancel exactly the pending limit.
     */
    private Runnable recordLengthLimitRunnable;

    /**
     * Restarting stops the earlier recorder and cancels its pending limit before recording into
     * the temporary file again.
     */
    public void startRecording() {
        if (recorder != null) {
            recorder.stop();
            ctx.handler.removeCallbacks(recordLengthLimitRunnable);
        }

        isRecording = true;
        recorder = new Mp3Recorder();
        recorder.start(getTempSoundFile().getAbsolutePath());

        // Stops the recorder automatically once the length limit is reached
        if (recordLengthLimitRunnable == null) {
            recordLengthLimitRunnable = new Runnable() {
                @Override
                public void run() {
                    if (recorder != null) {
                        recorder.stop();
                    }
                }
            };
        }

        // 59 seconds after start the recorder stops; isRecording stays true and
        // afterRecordRunnable waits for stopRecording.
        ctx.handler.postDelayed(recordLengthLimitRunnable, 59000);
    }

    Runnable afterRecordRunnable;

    /**
     * A one-shot callback, run by the next stopRecording and then cleared.
     */
    public void setAfterRecordRunnable(Runnable runnable) {
        afterRecordRunnable = runnable;
    }

    /**
     * Can be called when nothing is recording: then only afterRecordRunnable, if set, runs.
     */
    public void stopRecording() {
        isRecording = false;

        if (recorder != null) {
            recorder.stop();
            recorder = null;

            ctx.handler.removeCallbacks(recordLengthLimitRunnable);
        }

        if (afterRecordRunnable != null) {
            afterRecordRunnable.run();
            afterRecordRunnable = null;
        }
    }

    /**
     * Measures a sound file's duration asynchronously and shows it as a number of seconds in tv,
     * or hides tv on a playback error. Each listener releases the player it receives.
     */
    public static void getSoundDuration(final Activity ctx,
                                        final TextView tv, File soundfile) {
        FileInputStream fis = null;
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            fis = new FileInputStream(soundfile);

            mp.setDataSource(fis.getFD());
            mp.prepareAsync();

            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv.setVisibility(View.GONE);
                        }
                    });

                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }

                    // Returning false leaves the error unhandled as far as the player is
                    // concerned.
                    return false;
                }
            });
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Rounds up to whole seconds: 1500 ms gives 1.5 and then 2, while exactly 1000
                    // ms gives 1.
                    final int seconds_l = (int) Math.ceil((float) mediaPlayer
                            .getDuration() / (float) 1000);

                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv.setText(ctx.getString(R.string.x_seconds, ""
                                    + seconds_l));
                            tv.setVisibility(View.VISIBLE);

                        }
                    });

                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (mp != null) {
                mp.release();
            }

            tv.setText("");
        } finally {
            // The stream is closed once preparation has been started from its descriptor; errors
            // while closing are ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
