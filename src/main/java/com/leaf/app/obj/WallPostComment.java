/*
 * Builds one wall post reply from JSON, turning its date into a display string through
 * LeafUtility.convertToSmartDateTime with the Context.
 */
package com.leaf.app.obj;

import android.content.Context;

import com.leaf.common.LeafUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class WallPostComment {
    public String message, date;
    public String imageurl, thumburl;
    /**
     * height is not set by the parser and stays 0.
     */
    public int userid, replyid, wallpostid, height;
    public String name;
    public boolean deletable = false;

    /**
     * Every key is required; a missing one prints the exception and returns null.
     */
    public static WallPostComment fromJsonObject(Context ctx, JSONObject json) {
        try {
            WallPostComment obj = new WallPostComment();
            obj.replyid = json.getInt("replyid");
            obj.wallpostid = json.getInt("wallpostid");
            obj.message = json.getString("message");
            obj.imageurl = json.getString("imageurl");
            obj.thumburl = json.getString("thumburl");
            obj.userid = json.getInt("userid");
            obj.name = json.getString("name");
            obj.date = LeafUtility.convertToSmartDateTime(ctx, json.getString("date"), true, false);
            // deletable is true only when the server sends 1.
            obj.deletable = json.getInt("deletable") == 1;
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
