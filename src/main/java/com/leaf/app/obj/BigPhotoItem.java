package com.leaf.app.obj;

/**
 * One row of BigPhotoArrayAdapter: two lines of text, a photo from url (or else from resourceId)
 * and a caption below it.
 */
public class BigPhotoItem {
    public String mainText1, mainText2;
    public String bottomTextLeft, bottomTextRight;
    public String url;
    public int resourceId;
}
