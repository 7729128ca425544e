package com.leaf.common.uiobject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leaf.common.R;
import com.leaf.common.view.MyImageView;
import com.leaf.common.viewholder.TextAndThumbnailViewHolderItem;

/**
 * A list row: left image, up to three lines of text (or one vertically centered text), a small
 * text at the top right, a right image and a coloured marker on the left edge. Add toView() to
 * the parent yourself.
 */
public class CommonTextAndThumbnailView {
	protected View rootView;
	public TextAndThumbnailViewHolderItem viewHolder;

	public CommonTextAndThumbnailView(Context ctx, ViewGroup parent){
		rootView = LayoutInflater.from(ctx).inflate(R.layout.infl_text_thumbnail_view, parent, false);
		viewHolder = new TextAndThumbnailViewHolderItem(rootView);
	}

	// Over a row an adapter already inflated and holds.
	protected CommonTextAndThumbnailView(View convertView, TextAndThumbnailViewHolderItem viewHolder){
		rootView = convertView;
		this.viewHolder = viewHolder;
	}

	// Empty or null lines are hidden.
	public void setText(String line1, String line2, String line3) {
		viewHolder.centertext.setVisibility(View.GONE);
		setLine(viewHolder.text, line1);
		setLine(viewHolder.text2, line2);
		setLine(viewHolder.text3, line3);
	}

	public void setCenterText(String s) {
		viewHolder.text.setVisibility(View.GONE);
		viewHolder.text2.setVisibility(View.GONE);
		viewHolder.text3.setVisibility(View.GONE);
		viewHolder.centertext.setVisibility(View.VISIBLE);
		viewHolder.centertext.setText(s);
	}

	public void showLeftMarker(boolean b) {
		viewHolder.leftMarker.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	public void hideLeftImageView() {
		viewHolder.img.setVisibility(View.GONE);
	}

	public void setTopRightMiniText(String s) {
		setLine(viewHolder.date, s);
	}

	public MyImageView getLeftImageView() {
		return viewHolder.img;
	}

	// The right image is hidden until asked for.
	public MyImageView getRightImageView() {
		viewHolder.imgright.setVisibility(View.VISIBLE);
		return viewHolder.imgright;
	}

	public View toView() {
		return rootView;
	}

	protected void setLine(TextView tv, String s) {
		if (s != null && s.length() > 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(s);
		}
		else {
			tv.setVisibility(View.GONE);
		}
	}
}
