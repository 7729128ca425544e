/*
 * Turns server JSON entries into icon entries, each holding a web address, an icon image address
 * and titles keyed by language id. fromJsonArray keeps only entries that parse and have a
 * non-empty webview_url. Parsing also starts a download of the icon image into the
 * F.IWANTTO_FOLDER_PATH folder when no file of that name is there yet. getTitle picks the title
 * for the current language, and runAction opens the address from getUrl in an external browser or
 * in WebBrowserActivity.
 */
package com.leaf.app.obj;

import android.content.Context;
import android.content.Intent;

import com.leaf.app.WebBrowserActivity;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteFeedbackExtraIcon {
    public String webview_url = "";
    public String icon_url = "";
    public JSONArray titleJsonArray;
    /**
     * Insertion order is kept, so getTitle's fallback is the first title listed in the JSON.
     */
    public LinkedHashMap<String, String> titles;
    /**
     * Overwritten by fromJsonObject; optInt without a default gives 0 for a missing key, so getUrl
     * then leaves the address unchanged.
     */
    public int use_app_session = 1;
    public int use_external_browser = 0;

    static public WriteFeedbackExtraIcon fromJsonObject(Context ctx, JSONObject jsonObj) {
        try {
            WriteFeedbackExtraIcon obj = new WriteFeedbackExtraIcon();
            obj.use_app_session = jsonObj.optInt("use_app_session");
            obj.webview_url = jsonObj.optString("webview_url");
            // getString here and getJSONArray below throw when the key is missing, so icon_url and
            // titles are required and a missing one makes this method return null.
            obj.icon_url = jsonObj.getString("icon_url");
            obj.use_external_browser = jsonObj.optInt("use_external_browser", 0);

            //titles
            obj.titles = new LinkedHashMap<String, String>();
            obj.titleJsonArray = jsonObj.getJSONArray("titles");
            if (obj.titleJsonArray.length() > 0) {
                for (int i = 0; i < obj.titleJsonArray.length(); i++) {
                    JSONObject thisTitleObj = obj.titleJsonArray.getJSONObject(i);
                    int id_language = thisTitleObj.getInt("langid");
                    String title = thisTitleObj.getString("title");
                    // The key is the language id as text, e.g. langid 2 becomes "2". A repeated
                    // langid overwrites the earlier title but keeps its original position in the
                    // map.
                    obj.titles.put(id_language + "", title);
                }
            }

            //check existence in local
            if (obj.icon_url.length() > 0) {
                // The local file name is the last part of the icon address, placed directly under
                // the icons folder.
                File imageDestinationFile = new File(F.IWANTTO_FOLDER_PATH + F.getFilenameFromPath(obj.icon_url));
                if (imageDestinationFile.exists() == false) {
                    LeafHttp.downloadFileAsync(ctx, obj.icon_url, imageDestinationFile, null, null, null);
                }
            }

            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure yields null, which fromJsonArray skips.
            return null;
        }
    }

    static public ArrayList<WriteFeedbackExtraIcon> fromJsonArray(Context ctx, JSONArray jsonArray) {
        ArrayList<WriteFeedbackExtraIcon> arr = new ArrayList<WriteFeedbackExtraIcon>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // A non-object element throws JSONException here; it is caught per element so
                    // the rest of the array still loads.
                    WriteFeedbackExtraIcon obj = WriteFeedbackExtraIcon.fromJsonObject(ctx, jsonArray.getJSONObject(i));
                    if (obj != null && obj.valid()) {
                        arr.add(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return arr;
    }

    public boolean valid() {
        // optString gives "" for a missing webview_url, so such entries are invalid.
        return (webview_url.length() > 0);
    }

    public String getUrl(Context ctx) {
        String url = this.webview_url;
        if (this.use_app_session == 1) {
            url = F.getCloudAppLoginUrl(ctx, url);
        }
        return url;
    }

    public String getTitle(Context ctx) {
        if (titles.size() == 0) {
            return "";
        } else {
            // fall back to the first title when the current language has none
            String theTitle = titles.values().iterator().next();
            // The current language id comes from the R.string.languageid resource and is compared
            // as text with the map keys.
            if (titles.containsKey(ctx.getString(R.string.languageid))) {
                theTitle = titles.get(ctx.getString(R.string.languageid));
            }
            return theTitle;
        }
    }

    public void runAction(Context ctx) {
        String url = getUrl(ctx);

        // Only the value 1 picks the external browser; any other value opens the in-app browser.
        if (use_external_browser == 1) {
            F.openExternalURL(ctx, url);
        } else {
            Intent i = new Intent(ctx, WebBrowserActivity.class);
            i.putExtra("theurl", url);
            i.putExtra("no_action_bar_button", true);
            ctx.startActivity(i);
        }
    }
}
