/*
 * Shows a paged photo gallery in a RelativeLayout, with photos from network URLs cached under a
 * prefix, URLs saved into a folder, or resource ids passed as strings. Setting photos resets the
 * pager, and with more than one photo it starts a background task that makes photos 1 onward ready
 * on disk and flags each in a shared boolean array. The task's first progress report starts a
 * main-thread Handler loop that moves to the next page every switchPhotoDelayMs, but only when
 * that photo is flagged ready. Pages are fragments that the adapter builds from the current source
 * fields, and the bullet text follows the selected page.
 */
package com.leaf.common.uiobject;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.R;
import com.leaf.common.view.MyActivity;

import java.io.File;
import java.util.ArrayList;

public class PhotoGalleryView {
	public RelativeLayout view;
	public ViewPager awesomePager;
	/**
	 * Read only when the pager is first set up; zero or less keeps the layout's own height.
	 */
	public int customHeightPx = -1;
	public PhotoGalleryViewOnPhotoClick onPhotoClickListener;
	public ImageView.ScaleType imageScaleType = null;
	private MyActivity ctx;
	private ImagePagerAdapter mAdapter;
	private ArrayList<String> photoUrls;
	private int currImgIndex;
	private String cachePrefix;
	private String folderPath; // not cache
	private ArrayList<String> filePaths; // 如果 folderPath 確定， 此項可以null。 因為會自動用 filename
	/**
	 * One flag per photo, sized in _setPhotoUrls; the auto-switch runnable advances only onto
	 * flagged indexes.
	 */
	private boolean photoDownloaded[];

	private Handler handler;
	private Runnable switchPhotoRunnable;
	public int switchPhotoDelayMs = 3000;
	/**
	 * Passed unchanged to every GalleryPhotoFragment the adapter builds.
	 */
	public int sampleAdd = -1;

	public PhotoGalleryView(MyActivity ctx, ViewGroup parent, int idx) {
		this.ctx = ctx;

		view = (RelativeLayout)LayoutInflater.from(ctx).inflate(R.layout.infl_photo_gallery, parent, false);
		view.setVisibility(View.GONE);

		// -1 appends the gallery as the last child; any other value inserts it at that child
		// index.
		if (idx == -1) {
			parent.addView(view);
		}
		else {
			parent.addView(view, idx);
		}
	}

	/**
	 * The given layout is used as is, so it must contain the imgVP pager and the imgCountTV text.
	 */
	public PhotoGalleryView(MyActivity ctx, RelativeLayout view) {
		this.ctx = ctx;
		this.view = view;
		this.view.setVisibility(View.GONE);
	}

	public PhotoGalleryView(MyActivity ctx, ViewGroup parent) {
		this(ctx, parent, -1);
	}

	@Deprecated
	public void setPhotoUrls(ArrayList<String> urls, String cachePrefix) {
		setPhotoUrlsToCache(urls, cachePrefix);
	}

	public void setPhotoUrlsToCache(ArrayList<String> urls, String cachePrefix) {
		this.cachePrefix = cachePrefix;
		this.folderPath = null;
		_setPhotoUrls(urls);
	}

	/**
	 * no need to set filename
	 */
	public void setPhotoUrlsToLocalFile(ArrayList<String> urls, String folderPath) {
		setPhotoUrlsToLocalFile(urls, folderPath, null);
	}
	public void setPhotoUrlsToLocalFile(ArrayList<String> urls, String folderPath, ArrayList<String> filePaths) {
		this.cachePrefix = null;
		this.folderPath = folderPath;
		this.filePaths = filePaths;

		_setPhotoUrls(urls);
	}

	public void setPhotosFromResource(ArrayList<Integer> resIds) {
		// With both source fields null, the download task and the fragments treat each entry as a
		// resource id.
		cachePrefix = null;
		folderPath = null;
		ArrayList<String> ids = new ArrayList<String>();
		for (Integer id : resIds) {
			ids.add(id + "");
		}
		_setPhotoUrls(ids);
	}

	public void _setPhotoUrls(ArrayList<String> urls) {
		// Created on the main looper so the auto-switch runnable always runs on the UI thread.
		if (handler == null) handler = new Handler(Looper.getMainLooper());

		// Halts the old loop before the lists are replaced; it only restarts when the new task
		// reports progress.
		stopGallery();

		if (urls == null || urls.size() == 0) {
			this.photoUrls = null;
			view.setVisibility(View.GONE);
		}
		else {
			view.setVisibility(View.VISIBLE);

			this.photoUrls = new ArrayList<String>();

			this.photoUrls.addAll(urls);

			// A new array, so a task still running for the previous list sets flags only in its
			// own captured array.
			this.photoDownloaded = new boolean[this.photoUrls.size()];

			// view pager
			if (this.mAdapter == null) {
				// Adapter, pager lookup and page listener are set up once; later calls only
				// refresh the data.
				this.mAdapter = new ImagePagerAdapter(ctx.getSupportFragmentManager());

				awesomePager = (ViewPager)view.findViewById(R.id.imgVP);
				if (customHeightPx > 0) {
					awesomePager.getLayoutParams().height = customHeightPx;
				}
				awesomePager.setAdapter(this.mAdapter);
				awesomePager.setOnPageChangeListener(awesomeOnchange);
			}
			else {
				// getItemPosition returns POSITION_NONE, so this rebuilds every page for the new
				// list.
				this.mAdapter.notifyDataSetChanged();
				awesomePager.setCurrentItem(0);
			}

			currImgIndex = 0;
			updateBulletTv();

			// 下載
			if (photoUrls.size() > 1) {
				// Photo 0 counts as ready because the pager shows it at once; the task starts at
				// index 1. With a single photo no task runs, so there is no auto-advance.
				photoDownloaded[0] = true;
				GalleryDownloadPhotoAsyncTask task = new GalleryDownloadPhotoAsyncTask();
				// run on the thread pool so it does not wait for other async tasks
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else {
					task.execute();
				}

			}

		}
	}

	public void startGallery() {
		startGallery(switchPhotoDelayMs);
	}

	public void startGallery(int delayms) {
		switchPhotoDelayMs = delayms;

		// Returns without scheduling for no photos, a single photo, or a delay of zero or less,
		// though the delay is still stored.
		if (photoUrls == null || photoUrls.size() <= 1 || switchPhotoDelayMs <= 0) return;

		// Cancels the previous runnable so only one switching loop is ever pending.
		if (switchPhotoRunnable != null) handler.removeCallbacks(switchPhotoRunnable);

		switchPhotoRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					if (ctx == null || ctx.finished) return;

					// Wraps around: with 3 photos, index 2 is followed by 0.
					int idx = (currImgIndex + 1 < photoUrls.size()) ? currImgIndex + 1 : 0;
					// 檢查圖片有無下載
					if (photoDownloaded[idx]) {
						currImgIndex = idx;
						awesomePager.setCurrentItem(currImgIndex, true);
					}

					// Reposts itself, which keeps the loop running until stopGallery removes it.
					handler.removeCallbacks(switchPhotoRunnable);
					handler.postDelayed(switchPhotoRunnable, switchPhotoDelayMs);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		try {
			handler.removeCallbacks(switchPhotoRunnable);
			handler.postDelayed(switchPhotoRunnable, switchPhotoDelayMs);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopGallery() {
		if (handler != null && switchPhotoRunnable != null) handler.removeCallbacks(switchPhotoRunnable);
	}

	private ViewPager.OnPageChangeListener awesomeOnchange = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currImgIndex in step with swipes, so the next automatic move continues from
			// the page the user chose.
			currImgIndex = position;
			updateBulletTv();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// 使用者自己滑動的 event 之後，重新計時
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				startGallery(switchPhotoDelayMs);
			}
		}
	};

	public interface PhotoGalleryViewOnPhotoClick {
		public void onPhotoClick(int index, String url);
	}

	private void updateBulletTv() {
		// Bullets appear only for two or more photos, built from the count and the current index.
		if (photoUrls != null && photoUrls.size() > 1) {
			view.findViewById(R.id.imgCountTV).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.imgCountTV))
					.setText(LeafUI.getBullet(photoUrls.size(), currImgIndex));
		}
		else {
			view.findViewById(R.id.imgCountTV).setVisibility(View.GONE);
		}
	}


	/**
	 * Copies the source fields when created, so later calls that set new photos do not change what
	 * this task processes.
	 */
	private class GalleryDownloadPhotoAsyncTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Makes sure each task calls startGallery only once, on its first progress report.
		 */
		boolean started = false;
		private final ArrayList<String> taskUrls = photoUrls;
		private final boolean[] taskDownloaded = photoDownloaded;
		private final String taskCachePrefix = cachePrefix;
		private final String taskFolderPath = folderPath;

		protected Void doInBackground(Void... unused) {
			try {
				// start from 1
				if (taskUrls != null) {
					for (int i = 1; i < taskUrls.size(); i++) {
						String url = taskUrls.get(i);
						String filename = LeafUtility.getFilenameFromPath(url);

						File file = null;
						if (taskCachePrefix != null) {
							// The cache file is named with the prefix followed by the file name
							// taken from the URL.
							file = new File(ctx.getCacheDir(), taskCachePrefix + filename);
						}
						else if (taskFolderPath != null) {
							file = new File(taskFolderPath, filename);
						}
						else {
							// resources 不需要動作
							if (LeafUtility.parseIntOrZero(url) > 0) {
								taskDownloaded[i] = true;
								publishProgress(i);
							}
						}

						if (file != null) {
							// Downloads only when the file is missing; a failed download leaves
							// the flag false, so the gallery waits on the page before it.
							if (!file.exists()) {
								if (LeafHttp.downloadFile(url, file)) {
									taskDownloaded[i] = true;
									publishProgress(i);
								}
							}
							else {
								taskDownloaded[i] = true;
								publishProgress(i);
							}
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

			if (started) return;
			started = true;

			if (ctx == null) return;

			// Starts when the first photo after index 0 is ready; if none become ready,
			// auto-switching never begins.
			startGallery();
		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
		}
	}

	public class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			if (photoUrls == null) return 0;
			return photoUrls.size();
		}

		@Override
		public Fragment getItem(int index) {
			String filename = null;
			// The file name for a page comes from filePaths only when it has an entry at that
			// index; otherwise it is null.
			if (filePaths != null && filePaths.size() > index) {
				filename = filePaths.get(index);
			}
			return GalleryPhotoFragment.newInstance(index, photoUrls.get(index), cachePrefix, folderPath, filename,
					onPhotoClickListener, imageScaleType, sampleAdd);
		}
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// A null observer is ignored rather than passed to the base class.
			if(observer != null) super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * With photoUrls null, getCount returns 0 for an adapter that is still attached.
	 */
	public void destroy() {
		if (awesomePager != null) awesomePager.setOnPageChangeListener(null);
		awesomePager = null;
		photoUrls = null;
		mAdapter = null;
	}

}
