/*
 * Single-chat screen for the user given in the "userid" extra. setupPage creates a Single
 * ChatHelper, titles the page with the user's name and adds a call button. It hides the input bar
 * for a blocked user, wires the base page, loads unsent and stored chats, and asks the server for
 * new ones. The static instance points at the screen that was most recently created or resumed,
 * and only that screen clears it on destroy. A "newchat" notification and every resume after the
 * first refresh the conversation; a new intent for a different user resets the page and runs
 * setupPage again.
 */
package com.leaf.app.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.leaf.app.database.DB;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import org.json.JSONObject;

/**
 * One-to-one chat with the user in extra "userid". The text box may be prefilled through extra
 * "prefill_message" (F.openChatActivity).
 */
public class ChatActivity extends BaseChatActivity {
    public static ChatActivity instance;
    public int userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.layout_chat);
        uiInitComplete();
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.chat);
        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        userid = getIntent().getIntExtra("userid", 0);
        // A missing or zero user id closes the screen.
        if (userid == 0) {
            finish();
            return;
        }
        chatHelper = new ChatHelper(this, ChatHelper.ChatPage.Single, userid);

        final String name = DB.getUserName(ctx, userid);
        if (name.length() > 0)
            __updateWindowTitle(name);

        __setupTopImageButton(2, R.drawable.icon_phone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                F.callUser(ctx, name, userid, true);
            }
        });

        // A blocked user can't be written to.
        if (LeafUtility.splitStringToArrayList(Settings.blocked).contains("" + userid)) {
            __show(R.id.blocked);
            __hide(R.id.floatBtmRL);
        } else {
            __hide(R.id.blocked);
            __show(R.id.floatBtmRL);
        }

        setupBasePage();

        String prefill = getIntent().getStringExtra("prefill_message");
        if (prefill != null)
            ((EditText) findViewById(R.id.msgET)).setText(prefill);

        chatHelper.load_unsent_chats();
        chatHelper.load_old_chats();
        performResumedActionIfActive();

        // The title spinner stays on until onNotified, which turns it off whatever the identifier
        // is.
        __showWindowTitleLoading(true);
        API.refreshChatAsync(ctx, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        // resumeCount > 1 skips the first resume, because setupPage already does the initial load.
        if (resumeCount > 1 && chatHelper != null) {
            chatHelper.update_conversation();
        }
    }

    @Override
    public void onNotified(String identifier, JSONObject notData) {
        __showWindowTitleLoading(false);
        // The conversation refreshes only while the page is on screen and only for "newchat".
        if (windowActive && identifier.equals("newchat") && chatHelper != null) {
            chatHelper.update_conversation(true);
        }
    }

    /**
     * A notification for another user reuses this screen for that user.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int newuserid = intent.getIntExtra("userid", 0);
        // The same user or a missing id leaves the page as it is. setIntent comes first so that
        // setupPage reads the new extras.
        if (newuserid > 0 && newuserid != userid) {
            setIntent(intent);
            resetChat();
            setupPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points here, since a newer screen may already have
        // replaced it.
        if (instance == this)
            instance = null;
    }
}
