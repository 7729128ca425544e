/*
 * Holds the data for one side menu entry and has no view code of its own. It carries a title
 * string resource, a display type from the Type constants, an optional image, an indicator count,
 * click handlers for the row and its image, an admin-only flag and an optional visibility
 * callback.
 */
package com.leaf.app.obj;

import android.view.View;

import com.leaf.common.LeafUtility;

public class SideMenuItem {
    public int titleResID = 0;
    public int type = 0;
    public int imageResID = 0;
    /**
     * Values for the type field. They are static but not final, so assigning one anywhere changes
     * it for every item.
     */
    public static int TypeNormal = 0;
    public static int TypeRightImg = 1;
    public static int TypeRightIndicator = 2;
    public static int TypeHeading = 3;
    public int indicatorNum = 0;
    public BooleanShowCallback visibility_callback = null;
    public View.OnClickListener clicked;
    public View.OnClickListener imageClicked;
    public boolean adminOnly = false;

    public SideMenuItem(int _title, int _type, int _imageResID, View.OnClickListener _clicked, View.OnClickListener _imageClicked) {
        titleResID = _title;
        type = _type;
        imageResID = _imageResID;

        clicked = _clicked;
        imageClicked = _imageClicked;
    }

    public SideMenuItem(int _title, int _type, View.OnClickListener _clicked) {
        titleResID = _title;
        type = _type;

        clicked = _clicked;
    }

    /**
     * The indicator count arrives as a string and is converted with LeafUtility.parseIntOrZero.
     * imageResID stays 0 and imageClicked stays null.
     */
    public SideMenuItem(int _title, int _type, String _indicatorNum, View.OnClickListener _clicked) {
        titleResID = _title;
        type = _type;
        indicatorNum = LeafUtility.parseIntOrZero(_indicatorNum);

        clicked = _clicked;
    }

    public void setIndicatorNum(int i) {
        indicatorNum = i;
    }

    public void setTitleResID(int titleResID) {
        this.titleResID = titleResID;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setImageResID(int imageResID) {
        this.imageResID = imageResID;
    }

    public interface BooleanShowCallback{
        boolean onResult();
    }

    public void setAdminOnly(boolean adminOnly) {
        this.adminOnly = adminOnly;
    }
}
