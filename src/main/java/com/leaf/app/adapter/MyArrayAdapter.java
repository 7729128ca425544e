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
        synchronized (this) {
            if (imageDownloadStarted == null)
                imageDownloadStarted = new ArrayList<Integer>();
            // A repeat request for a running key is dropped. The key is removed only after
            // onBitmapLoaded returns, so later calls load again.
            if (imageDownloadStarted.contains(key))
                return;
            imageDownloadStarted.add(key);
        }
        tpe.submit(new Runnable() {
            @Override
            public void run() {

                Bitmap bmp = UI.getProfilePhotoBitmap((Activity) getContext(), id_user, widthPx, false);
                onBitmapLoaded(type, key, bmp);

                // The Integer cast selects remove(Object); remove(int) would remove by index.
                synchronized (MyArrayAdapter.this) {
                    if (imageDownloadStarted != null && imageDownloadStarted.contains(key))
                        imageDownloadStarted.remove((Integer) key);
                }
            }
        });
    }

    public void loadGroupPhotoThumbnailAsync(final String type, final int key, final int id_group, final int widthPx, final int heightPx) {
        synchronized (this) {
            if (imageDownloadStarted == null)
                imageDownloadStarted = new ArrayList<Integer>();
            if (imageDownloadStarted.contains(key))
                return;
            imageDownloadStarted.add(key);
        }
        tpe.submit(new Runnable() {
            @Override
            public void run() {

                Bitmap bmp = UI.getGroupPhotoBitmap(getContext(), id_group, widthPx, heightPx, false, true, false);
                onBitmapLoaded(type, key, bmp);

                synchronized (MyArrayAdapter.this) {
                    if (imageDownloadStarted != null && imageDownloadStarted.contains(key))
                        imageDownloadStarted.remove((Integer) key);
                }
            }
        });
    }

}
