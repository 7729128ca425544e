package com.leaf.app.adapter;

import android.os.Parcel;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

/**
 * One tile of a wall post's photo grid: its spans, the photo and, on the last tile shown, how
 * many more photos the post has (plusCount).
 */
public class GridViewPhotoItem implements AsymmetricItem {

	private int columnSpan, rowSpan, position;
	private String photoUrl;
	public int plusCount;

	public GridViewPhotoItem(int columnSpan, int rowSpan, int position, String photoUrl, int plusCount) {
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
		this.position = position;
		this.photoUrl = photoUrl;
		this.plusCount = plusCount;
	}

	@Override
	public int getColumnSpan() {
		return columnSpan;
	}

	@Override
	public int getRowSpan() {
		return rowSpan;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(columnSpan);
		dest.writeInt(rowSpan);
		dest.writeInt(position);
		dest.writeString(photoUrl);
		dest.writeInt(plusCount);
	}
}
