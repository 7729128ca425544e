/*
 * Walkie-talkie popup. setupPage finds the sender of the newest unread incoming audio chat and
 * builds a Dialog listing that sender's unread audio chats, oldest first. Each row plays its file
 * from the chat sound folder, downloading it on a background thread if it is not there yet. Every
 * sound is queued on AudioQueue as soon as its file is ready, and replies are recorded through the
 * base setupRecordButton, which sends with sendAudioChatInPopup. The dialog and the activity close
 * together: dismissing finishes the activity, and destroying the activity dismisses the dialog.
 * This page uses only the dialog's views, never setContentView or uiInitComplete.
 */
package com.leaf.app.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.util.AudioQueue;
import com.leaf.app.util.F;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.io.File;

/**
 * Walkie-talkie popup: plays the unread voice chats of the latest sender and lets the user hold
 * to record a reply. Started over any screen when a voice chat arrives (API.refreshChatAsync).
 */
public class ChatPopupActivity extends BaseChatActivity {
    public Dialog dialog;
    private int userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        // The newest unread audio chat by chatid decides whose chats are shown. If there is none,
        // the empty result parses to 0 and the popup closes.
        userid = LeafUtility.parseIntOrZero(DB.getInstance(ctx).queryDBFor1Item(
                "SELECT single_withuserid FROM chats WHERE isincoming = 1 AND read = 0 AND NOT deleted = 1 AND type = 'audio' ORDER BY chatid DESC LIMIT 1"));
        if (userid == 0) {
            finish();
            return;
        }
        chatHelper = new ChatHelper(this, ChatHelper.ChatPage.Single, userid);

        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_unread_audio_chat);
        // Every way out, whether the close icon, the view-conversation button or back, ends in a
        // dismiss and so finishes the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });

        ((TextView) dialog.findViewById(R.id.titleTV)).setText(R.string.unread_chat);
        ((TextView) dialog.findViewById(R.id.nameTV)).setText(DB.getUserName(ctx, userid));
        ((MyImageView) dialog.findViewById(R.id.profilephoto_img)).setupProfilePhoto(userid, LeafUI.convertDpToPx(ctx, 50));
        dialog.findViewById(R.id.sending).setVisibility(View.GONE);

        dialog.findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.viewconvbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full chat opens first; the dismiss then finishes the popup.
                F.openChatActivity(ctx, userid, false);
                dialog.dismiss();
            }
        });

        setupRecordButton(dialog.findViewById(R.id.recordbtn), dialog.findViewById(R.id.recording),
                dialog.findViewById(R.id.mic_img), dialog.findViewById(R.id.canceled), new Runnable() {
                    @Override
                    public void run() {
                        chatHelper.sendAudioChatInPopup();
                    }
                });

        LinearLayout soundLL = (LinearLayout) dialog.findViewById(R.id.soundLL);
        DB db = DB.getInstance(ctx);
        try {
            // endTransaction sits in finally, so the transaction is ended even if the query
            // throws.
            db.beginTransaction(false);
            // userid is an int, so the concatenation inserts only digits. Ascending order puts the
            // oldest chat at the top.
            Cursor c = db.rawQuery("SELECT message, date FROM chats WHERE single_withuserid = " + userid
                    + " AND isincoming = 1 AND read = 0 AND NOT deleted = 1 AND type = 'audio' ORDER BY chatid ASC");
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                // Only the file name is kept, so the sound stays inside the chat sound folder.
                String filename = new File(c.getString(c.getColumnIndex("message"))).getName();
                addSoundRow(soundLL, filename, c.getString(c.getColumnIndex("date")));
            }
            c.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        dialog.show();
        performResumedActionIfActive();
    }

    /**
     * The row is added before its file is checked, so rows keep the query order even when
     * downloads finish out of order.
     */
    private void addSoundRow(LinearLayout parent, final String filename, String date) {
        final View row = LayoutInflater.from(ctx).inflate(R.layout.infl_one_sound_row, parent, false);
        ((TextView) row.findViewById(R.id.dateTV)).setText(LeafUtility.convertSqlDateTimeToTimeString(ctx, date));
        row.findViewById(R.id.stopicon).setVisibility(View.GONE);
        parent.addView(row);

        final File file = new File(chatHelper.soundfolderpath + filename);
        if (file.exists()) {
            soundReady(row, file);
            return;
        }
        row.findViewById(R.id.downloading).setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                file.getParentFile().mkdirs();
                // The download runs on a worker thread into the local sound file, and the result
                // is posted back to the UI thread.
                final boolean ok = LeafHttp.downloadFile(getString(R.string.appspecific_cloud_upload_url)
                        + chatHelper.websoundfolder + "/" + filename, file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the popup has closed meanwhile, the row is left alone. A failed
                        // download only hides the progress, and the row gets no play handlers.
                        if (finished) return;
                        row.findViewById(R.id.downloading).setVisibility(View.GONE);
                        if (ok) soundReady(row, file);
                    }
                });
            }
        }).start();
    }

    /**
     * Queues the sound for playing at once, and lets the row replay or stop it.
     */
    private void soundReady(final View row, final File file) {
        row.findViewById(R.id.downloading).setVisibility(View.GONE);
        ChatHelper.getSoundDuration(ctx, (TextView) row.findViewById(R.id.durationTV), file);

        // The playing and stopped runnables swap the play and stop icons. They are given both to
        // the queue and to the row's own buttons, so the icons track playback whichever side
        // starts or stops it.
        final Runnable playing = new Runnable() {
            @Override
            public void run() {
                row.findViewById(R.id.icon).setVisibility(View.GONE);
                row.findViewById(R.id.stopicon).setVisibility(View.VISIBLE);
            }
        };
        final Runnable stopped = new Runnable() {
            @Override
            public void run() {
                row.findViewById(R.id.stopicon).setVisibility(View.GONE);
                row.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            }
        };
        row.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playing.run();
                // Replays through chatHelper, which runs stopped when playback ends.
                chatHelper.playSound(file, stopped);
            }
        });
        row.findViewById(R.id.stopicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopped.run();
                AudioQueue.stopSound(file);
            }
        });
        // The sound is queued at once rather than on tap, so the unread backlog plays without any
        // press; a playback failure shows a toast.
        AudioQueue.playOrAddToQueue(new AudioQueue.AudioQueueItem(file, AudioQueue.AudioSource.WalkieTalkie, false,
                playing, stopped, new Runnable() {
            @Override
            public void run() {
                LeafUtility.toast(ctx, R.string.failed_to_play);
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is covered by the call in setupPage; later resumes mark the chats read
        // again.
        if (resumeCount > 1)
            performResumedActionIfActive();
    }

    @Override
    protected void onDestroy() {
        // Dismissing triggers the dismiss listener, which calls finish on an activity that is
        // already closing.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onDestroy();
    }
}
