/*
 * Builds wall post records from JSON for a feed, including thumbnails, the ids of users who liked
 * the post and the permission flags. While parsing, the liked users are also written to the local
 * database through DB.saveUserArray, so parsing has that side effect and needs a Context.
 * fromJsonArray runs fromJsonObject over an array and keeps the posts that parse.
 */
package com.leaf.app.obj;

import android.content.Context;

import com.leaf.app.database.DB;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallPost {

    public int wallpostid, userid, groupid, likecount;
    public String name, message, date, group_name;
    public boolean liked, deletable;
    /**
     * These defaults apply only to posts built directly; the parser overwrites all of them from
     * required keys.
     */
    public boolean replyable = true, approvable = false;
    public int is_approved = 1;
    public ArrayList<String> thumburls = new ArrayList<String>();
    public ArrayList<Integer> like_id_user = new ArrayList<Integer>();
    /**
     * The parser never fills commentsArray, so it starts empty for every parsed post.
     */
    public ArrayList<WallPostComment> commentsArray = new ArrayList<WallPostComment>();

    public static WallPost fromJsonObject(Context ctx, JSONObject json) {
        try {
            WallPost obj = new WallPost();
            obj.wallpostid = json.getInt("wallpostid");
            obj.message = json.getString("message");
            JSONArray thumburls = json.getJSONArray("thumburls");
            int len = thumburls.length();
            for (int i = 0; i < len; i++) {
                obj.thumburls.add(thumburls.getString(i));
            }
            JSONArray liked_users = json.getJSONArray("liked_users");
            if (liked_users.length() > 0) {
                // The users are saved before the rest of the post is read, so they stay saved even
                // if a later key is missing and null is returned.
                DB.saveUserArray(ctx, liked_users);  //store liked users in the local database
                for (int i = 0; i < liked_users.length(); i++) {
                    DbUser user = DbUser.fromJSONObject(liked_users.getJSONObject(i));
                    obj.like_id_user.add(user.userid);
                }
            }
            obj.userid = json.getInt("userid");
            obj.name = json.getString("name");
            obj.groupid = json.getInt("groupid");
            obj.group_name = json.getString("group_name");
            String dt = json.getString("date");
            obj.date = LeafUtility.dateformatter_nicedatetime.format(LeafUtility.convertSqlDateTimeToDate(dt));
            obj.likecount = json.getInt("likecount");
            obj.liked = json.getBoolean("liked");
            // The server sends these flags as ints; only 1 counts as true, so 2 or -1 read as
            // false.
            obj.deletable = json.getInt("deletable") == 1;
            obj.replyable = json.getInt("replyable") == 1;
            obj.approvable = json.getInt("approvable") == 1;
            obj.is_approved = json.getInt("is_approved");
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null or empty input gives an empty list, and posts that fail to parse are skipped.
     */
    public static ArrayList<WallPost> fromJsonArray(Context ctx, JSONArray data) {
        ArrayList<WallPost> arraylist = new ArrayList<WallPost>();
        if (data != null && data.length() > 0) {
            for (int i = 0; i < data.length(); i++) {
                try {
                    WallPost obj = fromJsonObject(ctx, data.getJSONObject(i));
                    if (obj != null) arraylist.add(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return arraylist;
    }

}
