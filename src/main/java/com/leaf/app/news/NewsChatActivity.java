/*
 * Shows the group chat of one announcement or feedback, taking the page title and whether tapping
 * a user opens a popup from the local announcements row, and leaving message loading and updates
 * to a ChatHelper. setupPage reads everything from the current intent, so onNewIntent replaces the
 * intent and reruns setupPage after resetChat when a different id arrives. The static instance
 * points at the live page from onCreate or onResume until that page is destroyed. On back, the
 * news page may be opened first, depending on the flag read from the intent.
 */
package com.leaf.app.news;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.leaf.app.chat.BaseChatActivity;
import com.leaf.app.chat.ChatHelper;
import com.leaf.app.database.DB;
import com.leaf.app.obj.DbAnnouncement;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;

import org.json.JSONObject;

/**
 * Group chat of one announcement or feedback (extra "announcementid"). Opened from a
 * notification with "back_to_news_when_finish", back goes on to the announcement itself.
 */
public class NewsChatActivity extends BaseChatActivity {
    /**
     * Set in onCreate and onResume and cleared only by the page it still points to, so destroying
     * an older page leaves a newer page's reference in place.
     */
    public static NewsChatActivity instance;
    public int announcementId;
    private boolean backToNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.layout_chat);
        uiInitComplete();
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.feedback_groupchat);
        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        // An id of 0 means the extra was absent, and the page closes before anything is read.
        announcementId = getIntent().getIntExtra("announcementid", 0);
        backToNews = getIntent().getBooleanExtra("back_to_news_when_finish", false);
        if (announcementId == 0) {
            finish();
            return;
        }

        DbAnnouncement announcementObj = null;
        DB db = DB.getInstance(ctx);
        try {
            // endTransaction sits in finally, so the transaction is closed even if the query
            // throws.
            db.beginTransaction(false);
            Cursor c = db.rawQuery("SELECT * FROM announcements WHERE announcementid = " + announcementId);
            if (c.getCount() > 0) {
                c.moveToFirst();
                announcementObj = new DbAnnouncement(ctx, c);
            }
            c.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // The helper is built even without a stored row; then the title stays the default and the
        // popup flag is left unchanged.
        chatHelper = new ChatHelper(this, ChatHelper.ChatPage.Announcement, announcementId);
        if (announcementObj != null) {
            __updateWindowTitle(announcementObj.title);
            chatHelper.enableUserOptionsPopup = (announcementObj.group_chat_user_options_popup_enabled == 1);
        }

        __hide(R.id.blocked);
        setupBasePage();

        chatHelper.load_unsent_chats();
        chatHelper.load_old_chats();
        performResumedActionIfActive();

        __showWindowTitleLoading(true);
        API.refreshAnnouncementAsync(ctx, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        // The first resume comes right after setupPage's own load, so only later resumes refresh;
        // the null check covers a resume before the delayed setup has run.
        if (resumeCount > 1 && chatHelper != null) {
            chatHelper.update_conversation();
        }
    }

    @Override
    public void onNotified(String identifier, JSONObject notData) {
        // Only a "newannouncement" notification that arrives while the window is active refreshes
        // the conversation.
        if (windowActive && identifier.equals("newannouncement") && chatHelper != null) {
            chatHelper.update_conversation(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int newid = intent.getIntExtra("announcementid", 0);
        // Only a different, positive id reloads the page; for the same id, the intent can turn the
        // back-to-news flag on but never off.
        if (newid > 0 && newid != announcementId) {
            setIntent(intent);
            resetChat();
            setupPage();
        } else if (intent.getBooleanExtra("back_to_news_when_finish", false)) {
            backToNews = true;
        }
    }

    @Override
    public void onBackPressed() {
        // A false result means the back press was already handled, so the page stays.
        if (!__onBackPressedBehaviors()) return;
        if (backToNews)
            F.openNewsActivity(ctx, announcementId);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
    }
}
