/*
 * Shows one or more photos in a swipeable pager of zoomable views, with back, share, save, page
 * counter and caption overlays. onCreate turns the intent extras into one ViewPhotoItem per page
 * and waits until the pager has a size before it attaches the adapter, because decoding needs that
 * size. The adapter adds a view tagged with its position, and updatePhoto shows a placeholder
 * while a background thread loads the bitmap, then redraws on the UI thread. Share and save act on
 * the cache file of the current page, and a single tap toggles the overlays. The enabled flags on
 * the counter and caption views record whether those views may be shown again.
 */
package com.leaf.common.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.R;
import com.leaf.common.view.MyActivity;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;

public class ViewPhotoActivity extends MyActivity
{
	/**
	 * One entry per page, in pager order, so a pager position indexes it directly. It is read by
	 * the adapter, both buttons and updateCurrentNumber.
	 */
	private ArrayList<ViewPhotoItem> items;
	private ViewPager viewPager;
	/**
	 * Target size for decoding. Both are set in sizeReady before the adapter exists, so no load
	 * runs while they are still zero.
	 */
	private int width, height;
	/**
	 * Read from the "save_and_share" extra, defaulting to true. It decides whether the buttons
	 * appear after the first load and whether a tap toggles the overlays.
	 */
	private boolean canSaveAndShare = true;
	/**
	 * Counts loads that ended with both a bitmap and a cache file. Buttons are made visible only
	 * when it is still zero, so later loads only increase it.
	 */
	private int photoLoadedCnt = 0;

	/**
	 * State of one page. done means a load attempt has finished, and loading means a thread is
	 * running. A null bitmap after done marks a failed load.
	 */
	private class ViewPhotoItem
	{
		public String photoUrl;
		public String cacheFile;
		/**
		 * Built as download_<index>_<epoch seconds>.jpg. For example, index 1 at second 5000 gives
		 * download_1_5000.jpg, which becomes the saved copy's name.
		 */
		public String randomUniqueFileName;
		public String caption;
		public Bitmap bitmap;
		public boolean done;
		public boolean loading;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_viewphoto);

		// set configuration
		canSaveAndShare = getIntent().getBooleanExtra("save_and_share", true);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		items = new ArrayList<ViewPhotoItem>();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		// The two extras are treated as parallel lists, so the i-th url is paired with the i-th
		// cache file.
		ArrayList<String> urls = LeafUtility.splitStringToArrayList(getIntent().getStringExtra("theurl"));
		ArrayList<String> cacheFiles = LeafUtility.splitStringToArrayList(getIntent().getStringExtra("cacheFile"));
		if (urls.size() == 0 && cacheFiles.size() == 0)
		{
			LeafUtility.log("ViewPhotoActivity no file/url to display. finishing.");
			finish();
			return;
		}

		// The page count is the length of the longer list, and missing entries become null. With 3
		// urls and 1 cache file, pages 1 and 2 have no cache file, so they decode straight from
		// the url and cannot be shared or saved.
		for (int i = 0; i < Math.max(urls.size(), cacheFiles.size()); i++)
		{
			ViewPhotoItem item = new ViewPhotoItem();
			item.photoUrl = (urls.size() > i) ? urls.get(i) : null;
			item.cacheFile = (cacheFiles.size() > i) ? cacheFiles.get(i) : null;
			item.randomUniqueFileName = "download_" + i + "_" + System.currentTimeMillis() / 1000L + ".jpg";
			if (i == 0)
			{
				// Only the first item keeps a caption. updateCurrentNumber always reads item 0, so
				// the same caption shows on every page.
				item.caption = getIntent().getStringExtra("caption");
			}
			items.add(item);
		}

		LeafUI.onSizeReady(this, viewPager, new LeafUI.SizeReadyCallback()
		{
			@Override
			public void sizeReady(View view)
			{
				width = LeafUI.getScreenWidth(ViewPhotoActivity.this);
				// The height comes from the laid-out pager rather than the screen, so the space
				// taken by the overlays is taken into account.
				height = view.getHeight();

				viewPager.setAdapter(new CustomPagerAdapter(ViewPhotoActivity.this));
				viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
				{

					@Override
					public void onPageScrollStateChanged(int state)
					{

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
					{
						// The counter is refreshed from getCurrentItem on each scroll callback, so
						// it follows swipes as well as the initial jump.
						updateCurrentNumber();
					}

					@Override
					public void onPageSelected(int position)
					{

					}

				});

				int initialIndex = getIntent().getIntExtra("initial_photo_index", 0);
				// Page 0 is already current, so only a different starting index needs
				// setCurrentItem.
				if (initialIndex != 0)
				{
					viewPager.setCurrentItem(initialIndex);
				}

				// Sets the counter and caption for the starting page without waiting for a scroll
				// event.
				updateCurrentNumber();
			}
		});

		// hidden until the first photo has loaded
		findViewById(R.id.sharebtn).setVisibility(View.GONE);
		findViewById(R.id.savebtn).setVisibility(View.GONE);
		findViewById(R.id.currentNumTextView).setVisibility(View.GONE);

		findViewById(R.id.sharebtn).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Works only when the current page's cache file exists on disk, so a photo decoded
				// straight from a url is never shared.
				ViewPhotoItem currentPhoto = items.get(viewPager.getCurrentItem());
				if (currentPhoto.cacheFile != null && new File(currentPhoto.cacheFile).exists())
				{
					LeafUtility.sharePhoto(ViewPhotoActivity.this, currentPhoto.cacheFile);
				}
			}

		});

		findViewById(R.id.savebtn).setOnClickListener(new View.OnClickListener()
		{

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v)
			{
				LeafUtility.log("save button clicked");

				ViewPhotoItem currentPhoto = items.get(viewPager.getCurrentItem());
				if (currentPhoto.cacheFile != null && new File(currentPhoto.cacheFile).exists())
				{
					// On Q and later, a MediaStore row is created under Pictures, in a subfolder
					// when an "appspecific_folder_name" string resource exists. That row is
					// resolved to a file path and the cache file is copied there. Error suffix 3
					// means the path lookup failed and 2 means the copy failed.
					if (LeafUtility.apiAtLeast(Build.VERSION_CODES.Q))
					{
						LeafUtility.log("use new download method");

						ContentResolver resolver = ctx.getContentResolver();
						ContentValues contentValues = new ContentValues();
						contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, LeafUtility.getFilenameFromPath(currentPhoto.randomUniqueFileName));
						contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

						int appspecificFolderNameId = LeafUtility.getStringResourceIdByString(ctx, "appspecific_folder_name");
						if (appspecificFolderNameId > 0)
							contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + ctx.getString(appspecificFolderNameId));
						else
							contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

						Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
						if (imageUri != null)
						{
							String uriToFile = LeafUtility.getFilePathFromContentResolver(ctx, imageUri);
							if (uriToFile != null)
							{
								if (LeafUtility.copyFile(new File(currentPhoto.cacheFile), new File(uriToFile)))
								{
									LeafUtility.toastLong(ViewPhotoActivity.this, getString(R.string.saved) + uriToFile);

									try
									{
										MediaScannerConnection.scanFile(ViewPhotoActivity.this, new String[]
										{ uriToFile }, null, null);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
								else
								{
									// Removes the inserted row so that a failed copy leaves no
									// empty image entry behind.
									resolver.delete(imageUri, null, null);
									LeafUtility.toast(ViewPhotoActivity.this, getString(R.string.error) + " 2");
								}
							}
							else
							{
								resolver.delete(imageUri, null, null);
								LeafUtility.toast(ViewPhotoActivity.this, getString(R.string.error) + " 3");
							}
						}
						else
						{
							LeafUtility.toast(ViewPhotoActivity.this, R.string.error);
						}
					}
					else
					{
						LeafUtility.log("use old download method");

						// Before Q, the file is copied into the public Downloads folder, which is
						// created if missing, and then scanned so gallery apps can list it.
						File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
						if (!downloadFolder.exists())
							downloadFolder.mkdirs();

						File newFile = new File(downloadFolder, currentPhoto.randomUniqueFileName);
						if (LeafUtility.copyFile(new File(currentPhoto.cacheFile), newFile))
						{
							LeafUtility.toastLong(ViewPhotoActivity.this, getString(R.string.saved) + ": " + newFile.getAbsolutePath());
							MediaScannerConnection.scanFile(ViewPhotoActivity.this, new String[]
							{ newFile.getAbsolutePath() }, null, null);
						}
						else
							LeafUtility.toast(ViewPhotoActivity.this, R.string.error);
					}
				}
			}

		});

		__setFullScreen(false);

		findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}

		});
	}

	/**
	 * The counter is 1-based, so page index 2 of 5 shows "3/5". With a single photo it is hidden
	 * and disabled, and singleTap will not bring it back.
	 */
	private void updateCurrentNumber()
	{
		if (items.size() == 1)
		{
			findViewById(R.id.currentNumTextView).setVisibility(View.GONE);
			findViewById(R.id.currentNumTextView).setEnabled(false);
		}
		else
		{
			findViewById(R.id.currentNumTextView).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.currentNumTextView)).setText((viewPager.getCurrentItem() + 1) + "/" + items.size());
		}

		// The caption view's enabled flag mirrors whether a caption exists, and singleTap relies
		// on that flag.
		if (items.get(0).caption != null && items.get(0).caption.length() > 0)
		{
			__show(R.id.captionTV);
			__setText(R.id.captionTV, items.get(0).caption);
			findViewById(R.id.captionTV).setEnabled(true);
		}
		else
		{
			__hide(R.id.captionTV);
			findViewById(R.id.captionTV).setEnabled(false);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	public class CustomPagerAdapter extends PagerAdapter
	{

		private Context mContext;

		public CustomPagerAdapter(Context context)
		{
			this.mContext = context;
		}

		/**
		 * The position string is used as a tag so updatePhoto can find this view again once a
		 * background load finishes. If the page was destroyed meanwhile, the lookup fails and the
		 * bitmap simply waits in the item.
		 */
		@Override
		public Object instantiateItem(ViewGroup collection, final int position)
		{
			final ViewPhotoItem photo = items.get(position);
			final ImageViewTouch touch = new ImageViewTouch(mContext);
			touch.setTag(position + "");
			touch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			touch.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			collection.addView(touch);

			updatePhoto(position, photo);
			return touch;
		}

		/**
		 * Either draws a finished result or shows a placeholder and starts at most one load. It is
		 * called on instantiation and again from the load thread's UI callback.
		 */
		private void updatePhoto(final int position, final ViewPhotoItem photo)
		{
			final ImageViewTouch touch = (ImageViewTouch) viewPager.findViewWithTag(position + "");
			if (touch == null)
				return;

			if (photo.done)
			{
				touch.setSingleTapListener(singleTap);
				if (photo.bitmap != null)
					touch.setImageBitmap(photo.bitmap);
				else
				{
					// A finished load with no bitmap shows the placeholder and clears done, so the
					// next instantiation of this page retries the load.
					touch.setImageBitmap(LeafUI.decodeSampledBitmapFromResource(getResources(), R.drawable.horizontal_3dots_white, width, height));
					photo.done = false;
				}

				// The buttons stay hidden for pages without a cache file, because share and save
				// need a file on disk.
				if (photo.bitmap != null && photo.cacheFile != null)
				{
					if (photoLoadedCnt == 0 && canSaveAndShare)
					{
						// FIRST LOADED. SHOW BUTTONS
						findViewById(R.id.sharebtn).setVisibility(View.VISIBLE);
						findViewById(R.id.savebtn).setVisibility(View.VISIBLE);
					}
					photoLoadedCnt++;
				}
				else
				{
					// DO NOT SHOW BUTTONS
					findViewById(R.id.sharebtn).setVisibility(View.GONE);
					findViewById(R.id.savebtn).setVisibility(View.GONE);
				}
			}
			else
			{
				// Tap toggling is disabled while loading, so the overlays cannot be revealed for a
				// photo that has no file yet.
				touch.setSingleTapListener(null);
				touch.setImageBitmap(LeafUI.decodeSampledBitmapFromResource(getResources(), R.drawable.horizontal_3dots_white, width, height));

				findViewById(R.id.sharebtn).setVisibility(View.GONE);
				findViewById(R.id.savebtn).setVisibility(View.GONE);

				// Stops a second thread from starting when the page is recreated before the first
				// load ends.
				if (photo.loading)
					return;
				photo.loading = true;

				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						int options = 0;
						if (Build.VERSION.SDK_INT < 11)
						{
							options = 2;
						}

						// Sources are tried in order: an existing cache file, then a download into
						// the cache path, then a direct decode from the url. With neither source
						// the bitmap stays null.
						if (photo.cacheFile != null && new File(photo.cacheFile).exists()) // there is cacheFile
						{
							photo.bitmap = LeafUI.decodeSampledBitmapFromFile(photo.cacheFile, width, height, options);
						}
						else if (photo.photoUrl != null && photo.photoUrl.length() > 0) // photo url is not empty
						{
							if (photo.cacheFile != null) // have where to cache the photo
							{
								if (LeafHttp.downloadFile(photo.photoUrl, new File(photo.cacheFile)))
									photo.bitmap = LeafUI.decodeSampledBitmapFromFile(photo.cacheFile, width, height, options);
								else
								// download failed
								{
									photo.bitmap = null;
									LeafUtility.toast(ViewPhotoActivity.this, R.string.failedtoconnect);
								}
							}
							else
							// straight download photo to memory
							{
								photo.bitmap = LeafUI.decodeSampledBitmapFromUrl(photo.photoUrl, width, height, options);
							}
						}

						// Set even on failure, so updatePhoto takes the finished path and shows
						// the placeholder.
						photo.done = true;

						ctx.runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								// loading is cleared on the UI thread, the same thread that checks
								// it in updatePhoto.
								photo.loading = false;
								updatePhoto(position, photo);
							}

						});
					}

				}).start();
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Only the view is removed. The item keeps its bitmap, so a recreated page shows it at
			// once without reloading.
			container.removeView((View) object);
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return "";
		}
	}

	/**
	 * Uses the share button's visibility as the toggle state. The counter and caption reappear
	 * only if updateCurrentNumber left them enabled.
	 */
	private ImageViewTouch.OnImageViewTouchSingleTapListener singleTap = new ImageViewTouch.OnImageViewTouchSingleTapListener()
	{

		@Override
		public void onSingleTapConfirmed()
		{
			// When saving and sharing are off, the overlays stay as they are.
			if (!canSaveAndShare)
				return;

			if (findViewById(R.id.sharebtn).getVisibility() == View.VISIBLE)
			{
				findViewById(R.id.backbtn).setVisibility(View.GONE);
				findViewById(R.id.sharebtn).setVisibility(View.GONE);
				findViewById(R.id.savebtn).setVisibility(View.GONE);
				findViewById(R.id.currentNumTextView).setVisibility(View.GONE);
				findViewById(R.id.captionTV).setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.backbtn).setVisibility(View.VISIBLE);
				findViewById(R.id.sharebtn).setVisibility(View.VISIBLE);
				findViewById(R.id.savebtn).setVisibility(View.VISIBLE);
				if (findViewById(R.id.currentNumTextView).isEnabled())
					findViewById(R.id.currentNumTextView).setVisibility(View.VISIBLE);
				if (findViewById(R.id.captionTV).isEnabled())
					findViewById(R.id.captionTV).setVisibility(View.VISIBLE);
			}
		}

	};
}
