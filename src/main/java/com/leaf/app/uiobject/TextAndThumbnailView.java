package com.leaf.app.uiobject;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.uiobject.CommonTextAndThumbnailView;
import com.leaf.common.viewholder.TextAndThumbnailViewHolderItem;

/**
 * The app's list row: the library row with the app's image views (profile and group photos), a
 * bottom border, a box and a button on the right and a small image in the top left corner. The
 * tag, click listener and clickable state are those of the whole row (toView()).
 */
public class TextAndThumbnailView extends CommonTextAndThumbnailView {

	public TextAndThumbnailView(Context ctx, ViewGroup parent) {
		super(ctx, parent);
	}

	// For adapters: works on the recycled row and its holder, so nothing is inflated again.
	public TextAndThumbnailView(Context ctx, View convertView, TextAndThumbnailViewHolderItem viewHolder) {
		super(convertView, viewHolder);
	}

	@Override
	public MyImageView getLeftImageView() {
		return (MyImageView) super.getLeftImageView();
	}

	@Override
	public MyImageView getRightImageView() {
		return (MyImageView) super.getRightImageView();
	}

	public MyImageView getTopLeftCornerImageView() {
		viewHolder.imgTopLeftCorner.setVisibility(View.VISIBLE);
		return (MyImageView) viewHolder.imgTopLeftCorner;
	}

	public void hideTopLeftCornerImageView() {
		viewHolder.imgTopLeftCorner.setVisibility(View.GONE);
	}

	public void setCenterText(int resId) {
		setCenterText(rootView.getContext().getString(resId));
	}

	public void setTopRightMiniText(int resId) {
		setTopRightMiniText(rootView.getContext().getString(resId));
	}

	// Empty or null hides the box.
	public void setRightBoxText(String s) {
		setLine(viewHolder.boxright, s);
	}

	public void setRightBoxText(int resId) {
		setRightBoxText(rootView.getContext().getString(resId));
	}

	public TextAndThumbnailView setCenterRightText(String s) {
		setLine(viewHolder.centerrighttext, s);
		return this;
	}

	public void setBorderBtm(boolean b) {
		viewHolder.borderbtm.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	// Less space above and below the lines.
	public void setTightTextMargin() {
		View rl = rootView.findViewById(R.id.theRL);
		int p = LeafUI.convertDpToPx(rl.getContext(), 4);
		rl.setPadding(rl.getPaddingLeft(), p, rl.getPaddingRight(), p);
		rl.setMinimumHeight(0);
	}

	// The marker in its own colour; a recycled row loses the red of showLeftMarkerRed here.
	@Override
	public void showLeftMarker(boolean b) {
		viewHolder.leftMarker.setBackgroundTintList(null);
		super.showLeftMarker(b);
	}

	public void showLeftMarkerRed(boolean b) {
		super.showLeftMarker(b);
		viewHolder.leftMarker.setBackgroundTintList(ColorStateList.valueOf(rootView.getResources().getColor(R.color.red)));
	}

	public void setRightButton(String text, View.OnClickListener l) {
		viewHolder.btnright.setVisibility(View.VISIBLE);
		viewHolder.btnright.setText(text);
		viewHolder.btnright.setOnClickListener(l);
	}

	public void setOnClickListener(View.OnClickListener l) {
		rootView.setOnClickListener(l);
	}

	public void setClickable(boolean b) {
		rootView.setClickable(b);
	}

	public void setTag(Object tag) {
		rootView.setTag(tag);
	}
}
