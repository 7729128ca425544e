/*
 * Shows facilities as large photo cards with name, group name and a fee marker, optionally
 * filtered to one group. Filtered-out items are drawn as blank views instead of being removed from
 * the list. Photos load asynchronously into a map keyed by list position, and onBitmapLoaded
 * redraws the list so getView can show them.
 */
package com.leaf.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.leaf.app.obj.FacilityItem;
import com.leaf.app.util.F;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;

import java.util.LinkedHashMap;
import java.util.List;

public class FacilityItemArrayAdapter extends com.leaf.common.adapter.MyArrayAdapter<FacilityItem> {
	/**
	 * Zero shows every group; a positive id shows only facilities of that group.
	 */
	private int currentGroupId = 0;
	
	public FacilityItemArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public FacilityItemArrayAdapter(Context context, int resource, List<FacilityItem> items) {
		super(context, resource, items);
	}

	@Override
	protected void onBitmapLoaded(String type, int position, Bitmap bmp) {
		if (type.equals("bigphoto")) {
			if (facilityPhotoBitmap == null)
				facilityPhotoBitmap = new LinkedHashMap<Integer, Bitmap>();
			facilityPhotoBitmap.put(position, bmp);
		}
		else
			F.log("onBitmapLoaded type " + type);

		((Activity)getContext()).runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	private LinkedHashMap<Integer, Bitmap> facilityPhotoBitmap = new LinkedHashMap<Integer, Bitmap>();

	public void setCurrentGroupId(int groupid) {
		currentGroupId = groupid;
		// Redraws at once so rows switch between card and blank for the new filter.
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FacilityItem obj = getItem(position);

		// A blank view is returned instead of a card; it gets no holder tag here, so if it is
		// reused the check below inflates a new card.
		if (currentGroupId > 0 && currentGroupId != obj.groupid) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			return inflater.inflate(R.layout.layout_blank, parent, false);
		}

		BigPhotoViewHolderItem viewHolder;

		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.infl_bigphoto_text_item, parent, false);

			viewHolder = new BigPhotoViewHolderItem(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BigPhotoViewHolderItem) convertView.getTag();
		}

		Activity ctx = (Activity)getContext();
		// Cards are 210dp tall and the photo is requested at full screen width.
		final int imgHeight = LeafUI.convertDpToPx(ctx, 210);
		final int maxWidth = LeafUI.getScreenWidth(ctx);

		viewHolder.text.setText(obj.eqpname);

		// While filtered, every visible card shares the same group, so the group name is hidden.
		if (currentGroupId > 0) {
			viewHolder.text2.setVisibility(View.GONE);
		} else {
			viewHolder.text2.setVisibility(View.VISIBLE);
			viewHolder.text2.setText(obj.groupname);
		}

		// Either a deposit or a fee above zero shows the money icon, tinted white at 20dp square.
		if (obj.deposit > 0 || obj.fee > 0) {
			viewHolder.attrRL.setVisibility(View.VISIBLE);
			viewHolder.moneyimg.setVisibility(View.VISIBLE);
			int sz = LeafUI.convertDpToPx(ctx, 20);
			viewHolder.moneyimg.filterColor = Color.WHITE;
			viewHolder.moneyimg.setupResourcePhoto(R.drawable.icon_money, sz, sz);
		} else
			viewHolder.attrRL.setVisibility(View.GONE);

		final MyImageView riv = viewHolder.img;
		riv.getLayoutParams().height = imgHeight;

		// below API 11, scale images down by 2
		int ht2 = 0;

		if (!F.api11above()) {
			ht2 = 2;
		}

		// The view stays INVISIBLE, keeping its space, until the bitmap arrives; items without a
		// URL load a bundled drawable into the same slot.
		if (facilityPhotoBitmap != null && facilityPhotoBitmap.containsKey(position)) {

			riv.post(new Runnable() {
				@Override
				public void run() {
					riv.setImageBitmap(facilityPhotoBitmap.get(position));
					riv.setVisibility(View.VISIBLE);
				}
			});
		} else {
			if (obj.imageurl.length() > 0) {
				riv.setVisibility(View.INVISIBLE);
				// The "fac-" prefix names the cached file, and the drawable is the fallback image.
				loadUrlImageToCacheAsync("bigphoto", position, obj.imageurl, "fac-",
						maxWidth, imgHeight, R.drawable.leaf001, ht2);
			}
			else {
				riv.setVisibility(View.INVISIBLE);
				loadResourceImageAsync("bigphoto", position, R.drawable.leaf001, maxWidth, imgHeight, ht2);
			}
		}
		
		return convertView;
	}
}
