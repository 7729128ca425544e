/*
 * Holds references to the child views of one inflated wall post row. The lookup runs once per
 * inflation, and WallPostArrayAdapter stores the holder as the row's tag so that recycled rows
 * skip the lookups.
 */
package com.leaf.app.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public class WallPostViewHolderItem {
	
	public RelativeLayout mainRL;
	public TextView nametv;
	public TextView datetv;
	public TextView msgtv;
	public TextView seemoretv;
	public MyImageView userimg;
	public MyImageView optionimg;
	/**
	 * WallPostArrayAdapter uses this grid's tag for either the joined image URLs or the row
	 * position, to decide when to rebuild the grid adapter.
	 */
	public AsymmetricGridView wallImageGridView;
	public ImageButton likebtn;
	public TextView replytv;
	public LinearLayout replywrapLL;
	public LinearLayout replyLL;
	public TextView likecnttv;
	public ImageView likecntimg;
	
	/**
	 * Shown only for pending posts; the two buttons inside are visible only when the post is
	 * approvable.
	 */
	public RelativeLayout wallModerationRL;
	public Button approvebtn;
	public Button rejectbtn;
	
	/**
	 * Each cast must match the widget type in the inflated layout, or construction throws
	 * ClassCastException.
	 */
	public WallPostViewHolderItem(View convertView) {
		this.mainRL = (RelativeLayout) convertView.findViewById(R.id.mainRL);
		this.replywrapLL = (LinearLayout) convertView.findViewById(R.id.replywrapLL);
		this.replyLL = (LinearLayout) convertView.findViewById(R.id.replyLL);
		this.nametv = (TextView) convertView.findViewById(R.id.nametv);
		this.datetv = (TextView) convertView.findViewById(R.id.datetv);
		this.msgtv = (TextView) convertView.findViewById(R.id.msgtv);
		this.seemoretv = (TextView) convertView.findViewById(R.id.seemoretv);
		this.likecnttv = (TextView) convertView.findViewById(R.id.likecnttv);
		this.likecntimg = (ImageView) convertView.findViewById(R.id.likecntimg);
		this.replytv = (TextView) convertView.findViewById(R.id.replytv);
		this.userimg =(MyImageView) convertView.findViewById(R.id.userimg);
		this.optionimg =(MyImageView) convertView.findViewById(R.id.optionimg);
		this.wallImageGridView = (AsymmetricGridView) convertView.findViewById(R.id.wallImageGridView);
		this.likebtn =(ImageButton) convertView.findViewById(R.id.likebtn);
		this.wallModerationRL =(RelativeLayout) convertView.findViewById(R.id.wallModerationRL);
		this.approvebtn =(Button) convertView.findViewById(R.id.approvebtn);
		this.rejectbtn =(Button) convertView.findViewById(R.id.rejectbtn);
	}	
}
