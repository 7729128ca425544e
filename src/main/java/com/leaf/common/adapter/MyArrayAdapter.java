/*
 * Array adapter that decodes bitmaps away from the calling thread, either from a URL (kept in a
 * cache or a file) or from an app resource, and passes each result to onBitmapLoaded. A
 * per-adapter list of keys in flight blocks a second request for the same key until the first
 * finishes. URL jobs and resource jobs run on two static single-thread executors shared by every
 * instance, so each kind runs one job at a time in submission order.
 */
package com.leaf.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;

import com.leaf.common.LeafUI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyArrayAdapter<T> extends ArrayAdapter<T> {
	/**
	 * Shared by all adapters, so resource decodes from every list run one after another.
	 */
	protected static final ExecutorService tpe = Executors
			.newSingleThreadExecutor();
	protected static final ExecutorService tpe_url = Executors
			.newSingleThreadExecutor();
	/**
	 * Keys with a load queued or running; created lazily and only touched inside the synchronized
	 * mark methods.
	 */
	protected ArrayList<Integer> imageDownloadStarted;

	public MyArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public MyArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	private void _loadUrlImageAsync(final boolean toCache, final String type, final int key, final String url,
									final String cachePrefixOrFilePath,
									final int widthPx, final int heightPx,
									final int defaultImgResId, final int sampleadd) {
		// A key already in flight makes this call a no-op, so rebinding the same row doesn't queue
		// a duplicate download.
		if(!markDownloadStarted(key)){
			return;
		}
		tpe_url.submit(new Runnable() {
			@Override
			public void run() {
				// toCache picks which target the decoder gets: the cache prefix string, or a File
				// built from the path, with the other argument passed as null.
				Bitmap bmp = LeafUI.decodeSampledBitmapFromUrlSaveLocal(
						getContext(), url,
						(toCache ? cachePrefixOrFilePath : null),
						(toCache ? null : (new File(cachePrefixOrFilePath))),
						widthPx, heightPx, defaultImgResId, sampleadd);
				// Runs on the executor thread, so overrides must move any view update to the UI
				// thread.
				MyArrayAdapter.this.onBitmapLoaded(type, key, bmp);
				// Clearing the key only after the callback lets the same key be requested again.
				markDownloadDone(key);
			}
		});
	}

	public void loadUrlImageToCacheAsync(final String type, final int key, final String url,
			final String cachePrefix, final int widthPx, final int heightPx,
			final int defaultImgResId, final int sampleadd) {
		_loadUrlImageAsync(true, type, key, url, cachePrefix, widthPx, heightPx,
				defaultImgResId, sampleadd);
	}

	public void loadUrlImageToFileAsync(final String type, final int key, final String url,
			final File toFile, final int widthPx, final int heightPx,
			final int defaultImgResId, final int sampleadd) {
		_loadUrlImageAsync(false, type, key, url, toFile.getAbsolutePath(), widthPx,
				heightPx, defaultImgResId, sampleadd);
	}

	public void loadResourceImageAsync(final String type, final int key, final int imgResId,
			final int widthPx, final int heightPx, final int sampleadd) {
		if(!markDownloadStarted(key)){
			return;
		}
		tpe.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = LeafUI.decodeSampledBitmapFromResource(getContext().getResources(),
						imgResId, widthPx, heightPx, sampleadd);
				MyArrayAdapter.this.onBitmapLoaded(type, key, bm);
				markDownloadDone(key);
			}
		});
	}

	private synchronized boolean markDownloadStarted(int key) {
		if(imageDownloadStarted==null){
			imageDownloadStarted = new ArrayList<Integer>();
		}
		if(imageDownloadStarted.contains(key)){
			return false;
		}
		imageDownloadStarted.add(key);
		return true;
	}

	private synchronized void markDownloadDone(int key) {
		if(imageDownloadStarted!=null){
			imageDownloadStarted.remove((Integer)key);
		}
	}

	/**
	 * Hook for subclasses; position receives the key given to the load call, and the default
	 * ignores the bitmap.
	 */
	protected void onBitmapLoaded(final String type, final int position, final Bitmap bmp){
		return;
	}
}
