/*
 * Parses icon entries from JSON into objects holding an id, an icon URL, a news type and
 * per-language titles, and turns one entry into a screen change. fromJsonArray walks the array and
 * keeps each entry that fromJsonObject can build. Building an entry also starts a download of its
 * icon when the file is not yet on disk. getTitle picks the title for the app's language id, and
 * runAction opens NewsListActivity on the feedback tab for this entry's news type.
 */
package com.leaf.app.obj;

import android.content.Context;
import android.content.Intent;

import com.leaf.app.news.NewsListActivity;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtraFeedbackListIcon {
    public int id;
    public String icon_url = "";
    public String newstype = "";

    public JSONArray titleJsonArray;
    /**
     * Keys are langid values as strings, and the LinkedHashMap keeps the JSON order, which
     * getTitle relies on for its fallback.
     */
    public LinkedHashMap<String, String> titles;

    public static ExtraFeedbackListIcon fromJsonObject(
            Context context, JSONObject jsonObject) {
        // A missing key or a wrong type throws inside the try, so the entry yields null rather
        // than a partly filled object.
        try {
            ExtraFeedbackListIcon extraFeedbackListIcon = new ExtraFeedbackListIcon();

            extraFeedbackListIcon.id = jsonObject.getInt("id");
            extraFeedbackListIcon.newstype = jsonObject.getString("newstype");
            extraFeedbackListIcon.icon_url = jsonObject.getString("icon_url");

            extraFeedbackListIcon.titles = new LinkedHashMap<String, String>();
            extraFeedbackListIcon.titleJsonArray = jsonObject.getJSONArray("titles");

            if (extraFeedbackListIcon.titleJsonArray.length() > 0) {
                for (int j = 0; j < extraFeedbackListIcon.titleJsonArray.length(); j++) {
                    JSONObject titleJsonObject = extraFeedbackListIcon.titleJsonArray.getJSONObject(j);

                    int langId = titleJsonObject.getInt("langid");
                    String title = titleJsonObject.getString("title");

                    extraFeedbackListIcon.titles.put("" + langId, title);
                }
            }

            // An empty icon_url skips the download. Otherwise the local path is
            // F.IWANTTO_FOLDER_PATH plus F.getFilenameFromPath of the URL, and the download starts
            // only when that file does not exist.
            if (extraFeedbackListIcon.icon_url.length() > 0) {
                File iconFile = new File(F.IWANTTO_FOLDER_PATH
                        + F.getFilenameFromPath(extraFeedbackListIcon.icon_url));
                if (!iconFile.exists())
                    LeafHttp.downloadFileAsync(
                            context, extraFeedbackListIcon.icon_url, iconFile, null, null, null);
            }

            return extraFeedbackListIcon;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static ArrayList<ExtraFeedbackListIcon> fromJsonArray(
            Context context, JSONArray feedbackListIconsArray) {
        ArrayList<ExtraFeedbackListIcon> returnList = new ArrayList<ExtraFeedbackListIcon>();

        // A null or empty array gives an empty list, and entries that fail are logged and skipped,
        // so the list can be shorter than the input.
        if (feedbackListIconsArray != null && feedbackListIconsArray.length() > 0) {
            for (int i = 0; i < feedbackListIconsArray.length(); i++) {
                try {
                    JSONObject jsonObject = feedbackListIconsArray.getJSONObject(i);
                    ExtraFeedbackListIcon feedbackListIcon = ExtraFeedbackListIcon.fromJsonObject(context, jsonObject);
                    if (feedbackListIcon != null) {
                        returnList.add(feedbackListIcon);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return returnList;
    }

    public String getTitle(Context context) {
        if (titles.size() == 0) return "";

        String returnTitle;

        // try to give title according to the device language
        returnTitle = titles.values().iterator().next();
        // The first title in JSON order is the fallback. For example, titles {"1":A,"2":B} give B
        // when the language id is "2", and A when it is "3".
        if (titles.containsKey(context.getString(R.string.languageid))) {
            returnTitle = titles.get(context.getString(R.string.languageid));
        }

        return returnTitle;
    }

    public void runAction(Context context, int currentIdGroup) {
        Intent intent = new Intent(context, NewsListActivity.class);
        intent.putExtra("initialtab", "feedback");
        intent.putExtra("newstype", newstype);
        intent.putExtra("groupid", currentIdGroup);
        intent.putExtra("hidetabs", true);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing NewsListActivity in the task to the
        // front instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
