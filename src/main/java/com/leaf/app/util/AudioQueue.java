/*
 * Plays audio clips one at a time through one shared MediaPlayer, and keeps the clips that are
 * waiting in a static FIFO list. A caller enqueues an item. Playback starts when nothing is
 * playing and the new item is the only entry. Each finish, stop or load failure releases the
 * player, clears the current item and takes the next entry from the head of the list. Items are
 * matched by absolute file path or by raw resource id; this is how duplicates are refused and how
 * stopSound finds its target.
 */
package com.leaf.app.util;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.leaf.app.chat.ChatHelper;
import com.leaf.appsdk.LeafAppSDKManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;

public class AudioQueue {

    /**
     * Holds waiting items only: the item being played has already been removed from here and is
     * held in currentPlayingItem. Created lazily by getQueue, so read it through that method.
     */
    public static LinkedList<AudioQueueItem> queue;
    public static enum AudioSource {
        Independent,
        SingleChat,
        EventChat,
        EventSound,
        WalkieTalkie
    }

    public static boolean isPlayingSound = false;
    /**
     * Created on demand in _playCurrent, then released and set to null after every clip, so each
     * clip gets a fresh player.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Set when an item is taken from the queue and cleared by _resetMediaPlayer; null means
     * nothing is loaded or playing.
     */
    public static AudioQueueItem currentPlayingItem;

    private static LinkedList<AudioQueueItem> getQueue() {
        if (queue == null) {
            queue = new LinkedList<>();
        }
        return queue;
    }

    /**
     * Refuses an item whose file path or resource id is already waiting. The playing item is not
     * checked, so the clip now playing can be queued again. A skipable current clip is stopped,
     * which runs its after callback and starts the head of the queue: that is the oldest waiting
     * item, not necessarily this one. A non-skipable current clip makes the new item wait.
     */
    public static void playOrAddToQueue(AudioQueueItem item) {

        if (hasFile(item.file, item.rawResId)) {
            return;
        }

        getQueue().add(item);
        if (item.file != null) {
            F.log("AudioQueue: added file = " + item.file.getAbsolutePath());
        }

        if (currentPlayingItem != null) {

            if (currentPlayingItem.skipable) {


                stopSound(currentPlayingItem.file, currentPlayingItem.rawResId);
            }
        } else {
            // With nothing playing, playback starts only when the new item is the single entry.
            // Example: with an empty queue, adding A makes the size 1, so A plays at once.
            if (getQueue().size() == 1) {
                _playNext();
            }
        }
    }


    /**
     * Removes the head item, makes it current and loads it. On an empty queue, currentPlayingItem
     * stays null as _resetMediaPlayer left it.
     */
    private static void _playNext() {
        if (getQueue().size() == 0) {
            return;
        }
        currentPlayingItem = getQueue().removeFirst();
        _playCurrent();
    }


    private static void _playCurrent() {
        if (currentPlayingItem == null) {
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

        }

        // The ring stream is chosen before the data source is set; items without forceSpeaker use
        // the player's default stream.
        if (currentPlayingItem.forceSpeaker) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        }

        boolean fileerror = false;


        try {
            if (currentPlayingItem.file != null) {
                FileInputStream fis = new FileInputStream(currentPlayingItem.file);
                mediaPlayer.setDataSource(fis.getFD());
                // Closing the stream once setDataSource has returned is allowed, because the
                // player keeps its own reference to the descriptor.
                fis.close();
            } else if (currentPlayingItem.rawResId > 0) {
                AssetFileDescriptor afd = LeafAppSDKManager.context.getResources().openRawResourceFd(currentPlayingItem.rawResId);
                // Raw resources sit inside the package file, so the offset and length select this
                // clip's bytes within it.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            fileerror = true;
        }
        // On a load failure the error callback runs instead of the before and after callbacks. The
        // player is then released and the next item is tried, so one bad clip does not stall the
        // queue.
        if (fileerror) {
            if (currentPlayingItem.runnable_error != null) {
                try {
                    currentPlayingItem.runnable_error.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            _resetMediaPlayer();
            _playNext();
            return;
        }

        if (currentPlayingItem.runnable_before != null) {
            try {
                currentPlayingItem.runnable_before.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When the clip ends, its after callback runs, the player is released and the next queued
        // item starts; this is how the queue advances without any further caller.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                if (currentPlayingItem.runnable_after != null) {
                    try {
                        currentPlayingItem.runnable_after.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                _resetMediaPlayer();
                _playNext();
            }
        });



        mediaPlayer.start();
    }


    public static void stopSound(File file) {
        stopSound(file, 0);
    }

    public static void stopSound(int rawResId) {
        stopSound(null, rawResId);
    }

    /**
     * A match against the current item, by absolute path or by a non-zero resource id, ends it
     * early: the after callback runs as if the clip had finished, and the next item starts.
     * Otherwise the first queued entry that matches is dropped, and none of its callbacks run. A
     * null file with id 0 does nothing.
     */
    public static void stopSound(File file, int rawResId) {
        if (file == null && rawResId == 0) {
            return;
        }
        if (currentPlayingItem != null && ((currentPlayingItem.file != null && file != null && file.getAbsolutePath().equals(currentPlayingItem.file.getAbsolutePath())) || (currentPlayingItem.rawResId != 0 && currentPlayingItem.rawResId == rawResId))) {
            if (currentPlayingItem.runnable_after != null) {
                try {
                    currentPlayingItem.runnable_after.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            _resetMediaPlayer();
            _playNext();
            return;
        }

        _removeFile(file, rawResId);
    }

    private static void _removeFile(File file, int rawResId) {
        if (getQueue().size() == 0) {
            return;
        }

        AudioQueueItem todel = null;
        for (AudioQueueItem item : getQueue()) {
            // && binds tighter than ||, so this reads as path match or resource match; unlike
            // stopSound, the resource id must be positive here.
            if (item.file != null && file != null && item.file.getAbsolutePath().equals(file.getAbsolutePath())
                    || (item.rawResId > 0 && item.rawResId == rawResId)) {
                todel = item;
                break;
            }
        }
        if (todel != null) {
            getQueue().remove(todel);
        }
    }

    /**
     * Checks only items still waiting, not currentPlayingItem. A null file matches no path, and a
     * rawResId of 0 matches nothing.
     */
    public static boolean hasFile(File file, int rawResId) {
        if (getQueue().size() == 0) {
            return false;
        }
        for (AudioQueueItem item : getQueue()) {
            if (item.file != null && file != null && item.file.getAbsolutePath().equals(file.getAbsolutePath())) {
                return true;
            }
            if (item.rawResId > 0 && rawResId == item.rawResId) {
                return true;
            }
        }
        return false;
    }



    /**
     * Each teardown step has its own try, so a failure in stop or reset still lets release run;
     * the next _playCurrent builds a new player.
     */
    private static void _resetMediaPlayer() {
        currentPlayingItem = null;
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Describes one clip, either a file or a raw resource id, plus the flags and callbacks that
     * _playCurrent uses. rawResId stays 0 for the file constructors.
     */
    public static class AudioQueueItem {

        File file;
        int rawResId;
        /**
         * No constructor sets this; it is false unless the caller sets it after construction.
         */
        public boolean forceSpeaker;
        AudioSource audiosource;
        boolean skipable;
        Runnable runnable_before, runnable_after, runnable_error;


        public AudioQueueItem(File sessionfile, ChatHelper.ChatPage chatpage, boolean isskipable, Runnable begincb, Runnable endcb, Runnable errcb) {
            file = sessionfile;
            skipable = isskipable;
            // Chat pages other than Single and Event leave audiosource null.
            if (chatpage == ChatHelper.ChatPage.Single) {
                audiosource = AudioSource.SingleChat;
            } else if (chatpage == ChatHelper.ChatPage.Event) {
                audiosource = AudioSource.EventChat;
            }
            runnable_before = begincb;
            runnable_after = endcb;
            runnable_error = errcb;
        }

        public AudioQueueItem(File sessionfile, AudioSource source, boolean isskipable, Runnable begincb, Runnable endcb, Runnable errcb) {
            file = sessionfile;
            audiosource = source;
            skipable = isskipable;
            runnable_before = begincb;
            runnable_after = endcb;
            runnable_error = errcb;
        }

        public AudioQueueItem(int resourceId, AudioSource source, boolean isskipable, Runnable begincb, Runnable endcb, Runnable errcb) {
            rawResId = resourceId;
            audiosource = source;
            skipable = isskipable;
            runnable_before = begincb;
            runnable_after = endcb;
            runnable_error = errcb;
        }
    }

}
