/*
 * Shared base for the chat screens. It holds the row container, the scroll view, the id and date
 * bounds of the loaded chats, and maps of shown and unsent ChatItems, all of which ChatHelper
 * reads and updates as it pages. A full chat page follows this order: setContentView, then
 * uiInitComplete to bind chatContent and sv, then create chatHelper, then setupBasePage, which
 * needs all three. Camera and gallery results return through onActivityResult, are resized into a
 * new file and handed to chatHelper to send. Long-pressed rows get a copy or delete menu, keyed by
 * the chat id stored in the row tag. resetChat clears everything so the page can be set up again
 * for another conversation.
 */
package com.leaf.app.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.RelativeLayoutWithResizeListener;
import com.leaf.app.util.F;
import com.leaf.app.util.NotifyManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.view.MyScrollView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of every chat page (single chat, announcement chat, emergency event chat). It holds the
 * rows shown in layout_chat and the state ChatHelper pages with, and wires the bottom bar: text,
 * photo, sticker and hold-to-record voice. The subclass creates chatHelper before setupBasePage.
 */
public abstract class BaseChatActivity extends LeafActivity {
    public ChatHelper chatHelper;
    public LinearLayout chatContent;
    public MyScrollView sv;
    public View firstViewInSV;
    /**
     * -1 means no chat has been loaded yet; resetChat puts both bounds back to it.
     */
    public int smallest_chatid = -1, biggest_chatid = -1;
    /**
     * Display-form dates of the first and last date dividers; addLatestDateViewIfNeeded compares
     * newestDate with today to decide whether a new divider is needed.
     */
    public String oldestDate, newestDate;
    /**
     * While false, scrolling to the top loads nothing more.
     */
    public boolean hasPrevPage;

    /**
     * Keyed by chat id in insertion order; the context menu looks rows up here using the id held
     * in the view tag.
     */
    private Map<Integer, ChatItem> chatIdAndChatItems = new LinkedHashMap<Integer, ChatItem>();
    /**
     * Unsent chats are kept apart from the sent ones, and resetChat empties both maps together.
     */
    private Map<Integer, ChatItem> unsentChatIdAndChatItems = new LinkedHashMap<Integer, ChatItem>();

    private static final int MENU_COPY = 1, MENU_DELETE = 2;
    /**
     * Kept between onCreateContextMenu and onContextItemSelected, because the item callback does
     * not receive the pressed view.
     */
    private int contextMenuChatId;
    /**
     * Set on each ACTION_MOVE from the finger position and read on ACTION_UP.
     */
    private boolean recordCanceled = false;

    /**
     * Binds the chat views; called right after setContentView.
     */
    public void uiInitComplete() {
        chatContent = (LinearLayout) findViewById(R.id.chatContent);
        sv = (MyScrollView) findViewById(R.id.chatSV);
    }

    /**
     * Wires the bottom bar, the top camera button and paging of older chats.
     */
    public void setupBasePage() {
        final EditText msgET = (EditText) findViewById(R.id.msgET);

        findViewById(R.id.sendbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is dropped, and the box is emptied before the send starts.
                String msg = msgET.getText().toString().trim();
                if (msg.length() == 0) return;
                msgET.setText("");
                chatHelper.sendTextChat(msg);
            }
        });

        findViewById(R.id.attachbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatHelper.getGalleryPhoto();
            }
        });

        findViewById(R.id.stickerbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatHelper.selectStickerPopup();
            }
        });
        // Stickers have a server endpoint for single chats only.
        if (chatHelper.chatpage != ChatHelper.ChatPage.Single)
            __hide(R.id.stickerbtn);

        // The audio button swaps the text box for the hold-to-record button; the keyboard button
        // swaps back.
        findViewById(R.id.audiobtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeafUI.hideSoftKeyboard(ctx, msgET);
                __hide(R.id.msgET);
                __hide(R.id.sendbtn);
                __hide(R.id.audiobtn);
                __show(R.id.recordbtn);
                __show(R.id.keyboardbtn);
            }
        });

        findViewById(R.id.keyboardbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                __hide(R.id.recordbtn);
                __hide(R.id.keyboardbtn);
                __show(R.id.msgET);
                __show(R.id.sendbtn);
                __show(R.id.audiobtn);
            }
        });
        // The page starts in text mode, with the record and keyboard buttons hidden.
        __hide(R.id.recordbtn);
        __hide(R.id.keyboardbtn);

        setupRecordButton(findViewById(R.id.recordbtn), findViewById(R.id.recording), findViewById(R.id.mic_img),
                findViewById(R.id.canceled), new Runnable() {
                    @Override
                    public void run() {
                        chatHelper.sendAudioChat();
                    }
                });

        ((RelativeLayoutWithResizeListener) findViewById(R.id.floatBtmRL)).setSizeChangedListener(new Runnable() {
            @Override
            public void run() {
                refresh_marginBtm();
            }
        });

        // Reaching the top loads the next older page, but only while hasPrevPage is true.
        sv.setScrolledTopRunnable(new Runnable() {
            @Override
            public void run() {
                if (hasPrevPage) chatHelper.load_old_chats();
            }
        });

        __hide(R.id.unseenreplyTV);
        sv.setScrollChangeListener(new MyScrollView.ScrollChangeListener() {
            @Override
            public void scrollChanged(int x, int y) {
                // Once the bottom of the content is in view, the unseen-reply hint goes away.
                if (chatContent.getBottom() <= sv.getHeight() + sv.getScrollY())
                    __hide(R.id.unseenreplyTV);
            }
        });

        // The camera button belongs to the chat, so a page that keeps the chat in a hidden tab
        // shows it only when that tab opens.
        __setupTopImageButton(1, R.drawable.select_camera, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatHelper.getCameraPhoto();
            }
        });
        // isShown is false when the scroll view or any of its ancestors is hidden, which is the
        // case in a closed tab.
        if (!sv.isShown())
            __showTopImageButton(1, false);
    }

    /**
     * Empties the page before it is set up again for another conversation.
     */
    protected void resetChat() {
        // chatHelper's own teardown runs before the maps are emptied; the caller builds a new
        // helper afterwards, as ChatActivity does through setupPage.
        if (chatHelper != null)
            chatHelper.onDestroy();
        chatContent.removeAllViews();
        chatIdAndChatItems.clear();
        unsentChatIdAndChatItems.clear();
        smallest_chatid = -1;
        biggest_chatid = -1;
        oldestDate = null;
        newestDate = null;
        hasPrevPage = false;
    }

    /**
     * Hold to record, slide off the button to cancel, release to send.
     */
    protected void setupRecordButton(View recordbtn, final View recording, final View mic, final View canceled, final Runnable send) {
        recording.setVisibility(View.GONE);
        mic.setVisibility(View.GONE);
        canceled.setVisibility(View.GONE);
        recordbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Without microphone permission, the touch asks for it and records nothing;
                    // after granting, the user has to press again.
                    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        __requestPermission(Manifest.permission.RECORD_AUDIO, null, R.string.ask_allow_access_microphone, true);
                        return true;
                    }
                    recordCanceled = false;
                    chatHelper.startRecording();
                    recording.setVisibility(View.VISIBLE);
                    mic.setVisibility(View.VISIBLE);
                } else if (!chatHelper.isRecording) {
                    return true;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Worked example: on a button 200 px wide, x = -5 or x = 210 marks the
                    // recording as canceled, and moving back to x = 100 clears that again. Only
                    // the last move before release counts.
                    recordCanceled = event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight();
                    canceled.setVisibility(recordCanceled ? View.VISIBLE : View.GONE);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    recording.setVisibility(View.GONE);
                    mic.setVisibility(View.GONE);
                    canceled.setVisibility(View.GONE);
                    // A slide-off or a system-canceled gesture stops recording and deletes the
                    // temp file, so nothing is sent. Otherwise, the send runnable is registered
                    // before stopRecording, so it is already in place when recording ends.
                    if (recordCanceled || action == MotionEvent.ACTION_CANCEL) {
                        chatHelper.stopRecording();
                        chatHelper.getTempSoundFile().delete();
                    } else {
                        chatHelper.setAfterRecordRunnable(send);
                        chatHelper.stopRecording();
                    }
                }
                // Returning true for every event keeps the rest of the gesture coming to this
                // listener.
                return true;
            }
        });
    }

    /**
     * Keeps the last chat row above the floating bottom bar.
     */
    public void refresh_marginBtm() {
        View floatBtm = findViewById(R.id.floatBtmRL);
        ((FrameLayout.LayoutParams) sv.getLayoutParams()).bottomMargin = floatBtm.getHeight();
        sv.requestLayout();
    }

    public View getChatViewByTag(String tag) {
        int index = getChatViewIndexByTag(tag);
        return index == -1 ? null : chatContent.getChildAt(index);
    }

    public int getChatViewIndexByTag(String tag) {
        for (int i = 0; i < chatContent.getChildCount(); i++) {
            Object t = chatContent.getChildAt(i).getTag();
            // Tags are compared as strings, so an Integer tag 42 matches "42"; the first match
            // wins.
            if (t != null && t.toString().equals(tag))
                return i;
        }
        return -1;
    }

    public Map<Integer, ChatItem> getChatIdAndChatItems() {
        return chatIdAndChatItems;
    }

    public Map<Integer, ChatItem> getUnsentChatIdAndChatItems() {
        return unsentChatIdAndChatItems;
    }

    public void removeCenterDateViewWithDate(String date) {
        // Walks backwards so that removing a view does not shift the indexes still to visit; every
        // divider with this date is removed.
        for (int i = chatContent.getChildCount() - 1; i >= 0; i--) {
            View v = chatContent.getChildAt(i);
            if (v.getTag() != null && v.getTag().toString().equals("" + ChatItem.tag_datetype)
                    && ((TextView) v.findViewById(R.id.date)).getText().toString().equals(date))
                chatContent.removeView(v);
        }
    }

    /**
     * A row sent today under older rows gets today's date divider first.
     */
    public void addLatestDateViewIfNeeded() {
        // Today is formatted through the same conversion used for chat dates, so it can be
        // compared directly with newestDate.
        String today = LeafUtility.convertSqlDateTimeToDateString(ctx, LeafUtility.getSqlDateTimeString());
        if (!today.equals(newestDate)) {
            chatContent.addView(ChatItem.getCenterDateView(ctx, chatContent, today));
            newestDate = today;
            // On an empty page, the first divider is both the oldest and the newest.
            if (oldestDate == null)
                oldestDate = today;
        }
    }

    /**
     * Scrolls to the bottom when the user is already near it; true if it scrolled.
     */
    public boolean scrollBottomIfAtBottomHalf() {
        // Example: content bottom 3000, view height 1000, scrollY 1700 gives below = 300, which is
        // at most 500, so the view scrolls. At scrollY 1000, below is 1000, so it stays put and
        // returns false.
        int below = chatContent.getBottom() - (sv.getHeight() + sv.getScrollY());
        if (below <= sv.getHeight() / 2) {
            sv.scrollToBottom();
            __hide(R.id.unseenreplyTV);
            return true;
        }
        return false;
    }

    /**
     * While the page is on screen its chats are read and their notification goes.
     */
    public void performResumedActionIfActive() {
        // Nothing is marked read while the page is in the background or before chatHelper exists.
        if (!windowActive || chatHelper == null) return;
        chatHelper.markAsRead();
        if (chatHelper.chatpage == ChatHelper.ChatPage.Single)
            NotifyManager.cancel(ctx, "singlechat");
        else if (chatHelper.chatpage == ChatHelper.ChatPage.Announcement)
            NotifyManager.cancel(ctx, "announcementchat");
        else if (chatHelper.chatpage == ChatHelper.ChatPage.Event)
            NotifyManager.cancel(ctx, "emergencychat");
    }

    public File getTempCameraFile() {
        return new File(F.TEMP_FOLDER_PATH + "tempchatcamera.jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled pickers are ignored, as is any result that arrives before chatHelper exists.
        if (resultCode != Activity.RESULT_OK || chatHelper == null) return;
        File src = null;
        // Request 2888 is handled as a gallery pick, so its content is first copied to a temp
        // file. Request 1888 reads the camera temp file. Any other code returns.
        if (requestCode == 2888) {
            src = new File(F.TEMP_FOLDER_PATH + "tempchatgallery.jpg");
            copyActivityResultGalleryContentToTempFile(data, src);
        } else if (requestCode == 1888) {
            src = getTempCameraFile();
        }
        if (src == null) return;

        File photo = chatHelper.generateNewPhotoFile();
        // The source is resized to 600 into a new photo file. If the source is missing or no file
        // gets written, the user sees an invalid-request toast instead of a send.
        if (src.exists()) {
            photo.getParentFile().mkdirs();
            LeafUI.resizeJpegPhotoAndResave(src, photo, 600);
        }
        if (photo.exists())
            chatHelper.sendImageChat(photo);
        else
            LeafUtility.toast(ctx, R.string.invalidrequest);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The row tag holds the chat id; a tag that does not parse gives 0, which finds no item
        // and so no menu.
        contextMenuChatId = LeafUtility.parseIntOrZero(v.getTag().toString());
        ChatItem ci = chatIdAndChatItems.get(contextMenuChatId);
        if (ci == null) return;
        if (ci.type == ChatItem.ChatItemType.Text)
            menu.add(0, MENU_COPY, 0, R.string.copy);
        // The server deletes single chats only.
        if (chatHelper.chatpage == ChatHelper.ChatPage.Single)
            menu.add(0, MENU_DELETE, 0, R.string.delete_chat);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ChatItem ci = chatIdAndChatItems.get(contextMenuChatId);
        // An id that is no longer in the map falls back to the default handling.
        if (ci == null) return super.onContextItemSelected(item);
        if (item.getItemId() == MENU_COPY) {
            LeafUtility.copyText(ctx, ci.msg);
            LeafUtility.toast(ctx, R.string.copied);
        } else if (item.getItemId() == MENU_DELETE) {
            chatHelper.deleteSingleChat(contextMenuChatId);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The helper is torn down after the base destroy has run.
        super.onDestroy();
        if (chatHelper != null)
            chatHelper.onDestroy();
    }
}
