/*
 * Holds direct references to the child views of one big-photo row. The views are looked up once by
 * id when the row is inflated, and the holder is stored in the row's tag so recycled rows skip the
 * lookups.
 */
package com.leaf.app.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

/**
 * Any id missing from the inflated layout leaves its field null, because findViewById returns null
 * when no view matches.
 */
public class BigPhotoViewHolderItem {
    public TextView text;
    public TextView text2;
    public TextView lefttext2;
    public RelativeLayout belowphotoRL;
    public RelativeLayout attrRL;
    public TextView lefttext;
    public TextView righttext;
    public MyImageView cartimg;
    public TextView cartcnt;
    public MyImageView favimg;
    public MyImageView moneyimg;
    public MyImageView img;
    public RelativeLayout mainRL;
    public View centerline;

    /**
     * The view must be inflated from a layout containing these ids with matching view classes,
     * otherwise the casts throw ClassCastException.
     */
    public BigPhotoViewHolderItem(View view) {
        attrRL = (RelativeLayout) view.findViewById(R.id.attrRL);
        belowphotoRL = (RelativeLayout) view.findViewById(R.id.belowphotoRL);
        lefttext = (TextView) view.findViewById(R.id.lefttext);
        righttext = (TextView) view.findViewById(R.id.righttext);
        cartimg = (MyImageView) view.findViewById(R.id.cartimg);
        cartcnt = (TextView) view.findViewById(R.id.cartcnt);
        favimg = (MyImageView) view.findViewById(R.id.favimg);
        moneyimg = (MyImageView) view.findViewById(R.id.moneyimg);
        img = (MyImageView) view.findViewById(R.id.img);
        mainRL = (RelativeLayout) view.findViewById(R.id.mainRL);
        text = (TextView) view.findViewById(R.id.text);
        text2 = (TextView) view.findViewById(R.id.text2);
        lefttext2 = (TextView) view.findViewById(R.id.lefttext2);
        centerline = view.findViewById(R.id.centerline);
    }
}
