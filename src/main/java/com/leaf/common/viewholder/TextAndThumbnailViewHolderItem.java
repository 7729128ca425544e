/*
 * Holds the subviews of one list row, looked up by id once so an adapter can reuse them for each
 * row.
 */
package com.leaf.common.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.leaf.common.R;
import com.leaf.common.view.MyImageView;

public class TextAndThumbnailViewHolderItem {
	public TextView centertext;
	public TextView text;
	public TextView text2;
	public TextView text3;
	public TextView centerrighttext;
	public TextView date;
	public TextView boxright;
	public TextView boxleft;
	public MyImageView imgright;
	public MyImageView img;
	public MyImageView imgTopLeftCorner;
	public View borderbtm;
	public View leftMarker;
	public Button btnright;
	public CheckBox checkbox;
	/**
	 * A field is null when the row layout has no view with that id, so callers must check before
	 * use. A view whose type does not match its field throws ClassCastException here.
	 */
	public TextAndThumbnailViewHolderItem(View convertView){
		centertext = (TextView)convertView.findViewById(R.id.centertext);
		text =  (TextView)convertView.findViewById(R.id.text);
		text2 =  (TextView)convertView.findViewById(R.id.text2);
		text3 =  (TextView)convertView.findViewById(R.id.text3);
		centerrighttext =  (TextView)convertView.findViewById(R.id.centerrighttext);
		date =  (TextView)convertView.findViewById(R.id.date);
		boxright =  (TextView)convertView.findViewById(R.id.boxright);
		boxleft =  (TextView)convertView.findViewById(R.id.boxleft);
		imgright =  (MyImageView)convertView.findViewById(R.id.imgright);
		img =  (MyImageView)convertView.findViewById(R.id.img);
		imgTopLeftCorner =  (MyImageView)convertView.findViewById(R.id.imgTopLeftCorner);
		borderbtm = convertView.findViewById(R.id.borderbtm);
		leftMarker = convertView.findViewById(R.id.leftMarker);
		btnright = (Button)convertView.findViewById(R.id.btnright);
		checkbox =  (CheckBox)convertView.findViewById(R.id.checkbox);
	}
}
