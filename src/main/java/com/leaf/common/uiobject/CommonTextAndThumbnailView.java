package com.leaf.common.uiobject;

import android.app.Activity;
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
	private View rootView;
	private TextAndThumbnailViewHolderItem holder;

	public CommonTextAndThumbnailView(Activity ctx, ViewGroup parent){
		rootView = LayoutInflater.from(ctx).inflate(R.layout.infl_text_thumbnail_view, parent, false);
		holder = new TextAndThumbnailViewHolderItem(rootView);
	}

	// Empty or null lines are hidden.
	public void setText(String line1, String line2, String line3) {
		holder.centertext.setVisibility(View.GONE);
		setLine(holder.text, line1);
		setLine(holder.text2, line2);
		setLine(holder.text3, line3);
	}

	public void setCenterText(String s) {
		holder.text.setVisibility(View.GONE);
		holder.text2.setVisibility(View.GONE);
		holder.text3.setVisibility(View.GONE);
		holder.centertext.setVisibility(View.VISIBLE);
		holder.centertext.setText(s);
	}

	public void showLeftMarker(boolean b) {
		holder.leftMarker.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	public void hideLeftImageView() {
		holder.img.setVisibility(View.GONE);
	}

	public void setTopRightMiniText(String s) {
		setLine(holder.date, s);
	}

	public MyImageView getLeftImageView() {
		return holder.img;
	}

	// The right image is hidden until asked for.
	public MyImageView getRightImageView() {
		holder.imgright.setVisibility(View.VISIBLE);
		return holder.imgright;
	}

	public View toView() {
		return rootView;
	}

	private void setLine(TextView tv, String s) {
		if (s != null && s.length() > 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(s);
		}
		else {
			tv.setVisibility(View.GONE);
		}
	}
}
