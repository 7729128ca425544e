/*
 * Shows a grid of photos from a list of URLs and opens a full-screen viewer when a loaded photo is
 * tapped. The constructor builds a cache-file list parallel to the URL list with the "wall-"
 * prefix. getView passes the same prefix to the loader, so the viewer gets each photo's URL and
 * its cached file at the same index. Loaded bitmaps are keyed by position, and onBitmapLoaded
 * redraws the grid so they appear.
 */
package com.leaf.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class GridViewPhotoArrayAdapter extends MyArrayAdapter<GridViewPhotoItem> {

	/**
	 * Index i here matches index i in cacheFiles.
	 */
	private ArrayList<String> photoUrls;
	private ArrayList<File> cacheFiles;
	/**
	 * Holds 230dp in pixels, used as both width and height of each load request.
	 */
	private int dp180;

	public GridViewPhotoArrayAdapter(Context context, int resource,
			List<GridViewPhotoItem> items, ArrayList<String> photoUrls) {
		super(context, resource, items);

		dp180 = UI.convertDpToPx(context, 230);

		this.photoUrls = photoUrls;
		this.cacheFiles = new ArrayList<File>();
		for (int i = 0; i < photoUrls.size(); i++) {
			String url = photoUrls.get(i);
			String fname = LeafUtility.getFilenameFromPath(url);
			cacheFiles.add(new File(getContext().getCacheDir(), "wall-" + fname));
		}
	}

	@Override
	protected void onBitmapLoaded(String type, int position, Bitmap bmp) {
		if (type.equals("wallphoto")) {
			if (wallPhotoBitmap == null)
				wallPhotoBitmap = new LinkedHashMap<Integer, Bitmap>();
			wallPhotoBitmap.put(position, bmp);
		}
		else
			F.log("onBitmapLoaded type " + type);

		((Activity)getContext()).runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	private LinkedHashMap<Integer, Bitmap> wallPhotoBitmap = new LinkedHashMap<Integer, Bitmap>();


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final GridViewPhotoItem item = getItem(position);

		final GridViewPhotoViewHolder viewHolder;

		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater infl = LayoutInflater.from(getContext());
			convertView = infl.inflate(R.layout.infl_gridview_imageview, parent, false);

			viewHolder = new GridViewPhotoViewHolder();
			viewHolder.image_view = (MyImageView) convertView.findViewById(R.id.image_view);
			viewHolder.text_view = (TextView) convertView.findViewById(R.id.text_view);
			convertView.setTag(viewHolder);
		}
		else
			viewHolder = (GridViewPhotoViewHolder) convertView.getTag();

		if (wallPhotoBitmap != null && wallPhotoBitmap.containsKey(position)) {

			// The tag records the URL whose bitmap is already shown, so repeated redraws skip
			// setting the same image again.
			if (viewHolder.image_view.getTag() == null
					|| !viewHolder.image_view.getTag().toString().equals(item.getPhotoUrl())) {
				viewHolder.image_view.setTag(item.getPhotoUrl());

				viewHolder.image_view.post(new Runnable() {
					@Override
					public void run() {
						viewHolder.image_view.setVisibility(View.VISIBLE);
						viewHolder.image_view.setImageBitmap(wallPhotoBitmap.get(position));
					}
				});
			}
			
			viewHolder.image_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// With a single photo, the viewer opens only once its cache file exists; with
					// several, it opens at the tapped position.
					if (photoUrls.size() > 1 || cacheFiles.get(0).exists())
						LeafUtility.openViewPhotoActivity_WebPhoto(
								getContext(), photoUrls, cacheFiles, position, true);
				}
			});
		}
		else {
	      	// Clearing the tag makes the block above set the bitmap once it arrives, even if this
	      	// recycled view showed another photo.
	      	viewHolder.image_view.setVisibility(View.INVISIBLE);

	      	String imageName = item.getPhotoUrl();
			viewHolder.image_view.setTag(null);
			loadUrlImageToCacheAsync("wallphoto", position, imageName, "wall-", dp180, dp180, 0, 0);
		}

		// A positive count shows an overlay such as "+3"; otherwise the label is removed from
		// layout.
		if (item.plusCount > 0) {
			viewHolder.text_view.setVisibility(View.VISIBLE);
			viewHolder.text_view.setText("+" + item.plusCount);
		} else
			viewHolder.text_view.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Holds the two child views found once at inflate time and is stored as the row's tag.
	 */
	public class GridViewPhotoViewHolder {
		public MyImageView image_view;
		public TextView text_view;
	}

}
