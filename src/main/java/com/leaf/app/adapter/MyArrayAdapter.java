package com.leaf.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.leaf.app.util.UI;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds photo thumbnail loaders that ignore a key while a download for it is in progress.
 */
public class MyArrayAdapter<T> extends com.leaf.common.adapter.MyArrayAdapter<T> {

    /**
     * Keys with a download in progress; created lazily on first request.
     */
    protected ArrayList<Integer> imageDownloadStarted = null;

    public MyArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public MyArrayAdapter(Context context, int resource, List<T> items) {
        super(context, resource, items);
    }

    public void loadUserPhotoThumbnailAsync(final String type, final int key, final int id_user, final int widthPx, final int heightPx) {
        if (!markDownloadStarted(key))
            return;
        tpe.submit(new Runnable() {
            @Override
            public void run() {

                Bitmap bmp = UI.getProfilePhotoBitmap((Activity) getContext(), id_user, widthPx, false);
                onBitmapLoaded(type, key, bmp);

                markDownloadDone(key);
            }
        });
    }

    public void loadGroupPhotoThumbnailAsync(final String type, final int key, final int id_group, final int widthPx, final int heightPx) {
        if (!markDownloadStarted(key))
            return;
        tpe.submit(new Runnable() {
            @Override
            public void run() {

                Bitmap bmp = UI.getGroupPhotoBitmap(getContext(), id_group, widthPx, heightPx, false, true, false);
                onBitmapLoaded(type, key, bmp);

                markDownloadDone(key);
            }
        });
    }

    /**
     * A repeat request for a running key is dropped. The key is removed only after
     * onBitmapLoaded returns, so later calls load again.
     */
    private synchronized boolean markDownloadStarted(int key) {
        if (imageDownloadStarted == null)
            imageDownloadStarted = new ArrayList<Integer>();
        if (imageDownloadStarted.contains(key))
            return false;
        imageDownloadStarted.add(key);
        return true;
    }

    private synchronized void markDownloadDone(int key) {
        // The Integer cast selects remove(Object); remove(int) would remove by index.
        if (imageDownloadStarted != null)
            imageDownloadStarted.remove((Integer) key);
    }

}
