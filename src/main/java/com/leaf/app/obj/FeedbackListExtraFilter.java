/*
 * Builds filter definitions for a feedback list from server JSON. fromJsonArray keeps only the
 * entries whose newstype matches, and fromJsonObject parses each one's localized titles and
 * default-selection titles. The nested selection class parses each choice, with its sql_where text
 * and its own titles. Titles are stored per language id as string keys, and every getter picks the
 * entry matching the app's languageid resource, falling back to the first one parsed. Filters and
 * selections are keyed by consecutive integers in input order.
 */
package com.leaf.app.obj;

import android.content.Context;

import com.leaf.appsdk.R;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackListExtraFilter {
    /**
     * Maps a language id, written as decimal text, to a title, in the order the JSON listed them;
     * it stays null until fromJsonObject fills it.
     */
    public LinkedHashMap<String, String> titles;
    public JSONArray titlesJsonArray;

    public LinkedHashMap<String, String> default_selection_titles;
    public JSONArray default_selection_titlesJsonArray;

    /**
     * Needs titles to be set, which fromJsonObject does. An empty map gives "". Otherwise the
     * first inserted title is the fallback, replaced when a key equals the languageid resource:
     * with {"1":"Status","2":"Estado"} and languageid "2" it returns "Estado", and with "3" it
     * returns "Status".
     */
    public String getTitle(Context context) {
        if(titles.size()==0){
            return "";
        }
        String finalTitle = titles.values().iterator().next();
        if(titles.containsKey(context.getString(R.string.languageid))){
            finalTitle = titles.get(context.getString(R.string.languageid));
        }
        return finalTitle;
    }

    /**
     * Same lookup as getTitle but over default_selection_titles, so the label for the default
     * choice falls back on its own, apart from the filter title.
     */
    public String getDefaultSelectionTitle(Context context) {
        if(default_selection_titles.size()==0){
            return "";
        }
        String finalTitle = default_selection_titles.values().iterator().next();
        if(default_selection_titles.containsKey(context.getString(R.string.languageid))){
            finalTitle = default_selection_titles.get(context.getString(R.string.languageid));
        }
        return finalTitle;
    }

    public String newstype;
    /**
     * Keyed 0..n-1 in parse order; fromJsonObject replaces the whole map.
     */
    public LinkedHashMap<Integer, FeedbackListExtraFilterSelection> selections = new LinkedHashMap<>();

    public FeedbackListExtraFilter() {
    }

    /**
     * A missing selections, titles or default_selection_titles array, or a title entry without an
     * integer langid or a title, throws and is caught below. The whole filter then becomes null
     * rather than partly filled.
     */
    public static FeedbackListExtraFilter fromJsonObject(Context context, JSONObject object){
        try {
            FeedbackListExtraFilter filter = new FeedbackListExtraFilter();
            filter.selections = FeedbackListExtraFilterSelection.fromJsonArray(context, object.getJSONArray("selections"));
            filter.titles = new LinkedHashMap<>();
            filter.titlesJsonArray = object.getJSONArray("titles");
            if(filter.titlesJsonArray.length()>0){

                for(int i = 0 ; i < filter.titlesJsonArray.length(); i++){
                    JSONObject titleJsonObject = filter.titlesJsonArray.getJSONObject(i);
                    int langid = titleJsonObject.getInt("langid");
                    String title = titleJsonObject.getString("title");
                    // langid+"" turns 2 into "2" so keys compare with the string resource. A
                    // repeated langid overwrites the text but keeps its first position in the map.
                    filter.titles.put(langid+"", title);
                }
            }

            filter.default_selection_titles = new LinkedHashMap<>();
            filter.default_selection_titlesJsonArray = object.getJSONArray("default_selection_titles");
            if(filter.default_selection_titlesJsonArray.length()>0){
                for(int i = 0 ; i < filter.default_selection_titlesJsonArray.length(); i++){
                    JSONObject titleJsonObject = filter.default_selection_titlesJsonArray.getJSONObject(i);
                    int langid = titleJsonObject.getInt("langid");
                    String title = titleJsonObject.getString("title");
                    filter.default_selection_titles.put(langid+"", title);
                }
            }

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Skips entries whose newstype differs or that fail to parse. newstype must be non-null, since
     * equals is called on it. mapIndex advances only when a filter is kept, so for types a, b, a
     * and newstype a the result keys are 0 and 1, with no gap.
     */
    public static LinkedHashMap<Integer, FeedbackListExtraFilter> fromJsonArray(Context context, String newstype, JSONArray newsExtraFilterJsonArray) {
        LinkedHashMap<Integer, FeedbackListExtraFilter> newsExtraFilters = new LinkedHashMap<>();
        if(newsExtraFilterJsonArray!=null && newsExtraFilterJsonArray.length() > 0){
            int mapIndex = 0;
            for(int i = 0 ; i < newsExtraFilterJsonArray.length(); i++){
                try {
                    // A non-object element throws here and is logged and skipped by the catch
                    // below; fromJsonObject reports its own failures as null instead.
                    JSONObject newsExtraFilterJsonObject = newsExtraFilterJsonArray.getJSONObject(i);
                    if(newstype.equals(newsExtraFilterJsonObject.optString("newstype"))){
                        FeedbackListExtraFilter newsExtraFilter = FeedbackListExtraFilter.fromJsonObject(context, newsExtraFilterJsonObject);
                        if(newsExtraFilter!=null){
                            newsExtraFilters.put(mapIndex, newsExtraFilter);
                            mapIndex++;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return newsExtraFilters;
    }

    /**
     * One choice within a filter: its sql_where text, its localized titles and its is_init_default
     * flag.
     */
    public static class FeedbackListExtraFilterSelection{
        /**
         * Stays 0 when the JSON omits is_init_default, since optInt defaults to 0.
         */
        public int is_init_default = 0;

        public LinkedHashMap<String, String> titles;
        public JSONArray titleJsonArray;

        public String sql_where;

        /**
         * sql_where and titles are required, and a missing one or a bad title entry makes this
         * return null. Title keys follow the same langid-as-string rule as the outer filter.
         */
        public static FeedbackListExtraFilterSelection fromJsonObject(Context context, JSONObject object){
            try {
                FeedbackListExtraFilterSelection selection = new FeedbackListExtraFilterSelection();
                selection.sql_where = object.getString("sql_where");
                selection.is_init_default = object.optInt("is_init_default");
                selection.titles = new LinkedHashMap<>();
                selection.titleJsonArray = object.getJSONArray("titles");
                if(selection.titleJsonArray.length()>0){
                    for(int i = 0 ; i < selection.titleJsonArray.length(); i++){
                        JSONObject titleJsonObject = selection.titleJsonArray.getJSONObject(i);
                        int langid = titleJsonObject.getInt("langid");
                        String title = titleJsonObject.getString("title");
                        selection.titles.put(langid+"", title);
                    }
                }

                return selection;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Same language lookup as the filter's getTitle: "" for an empty map, else the languageid
         * match or the first title.
         */
        public String getTitle(Context context){
            if(titles.size()==0){
                return "";
            }
            String finalTitle = titles.values().iterator().next();
            if(titles.containsKey(context.getString(R.string.languageid))){
                finalTitle = titles.get(context.getString(R.string.languageid));
            }
            return finalTitle;
        }

        /**
         * Keys the kept selections 0..n-1 in array order. Null or empty input gives an empty map,
         * and entries that fail to parse are dropped without leaving a gap.
         */
        public static LinkedHashMap<Integer, FeedbackListExtraFilterSelection> fromJsonArray(Context context, JSONArray extraFilterSelectionsJsonArray) {
            LinkedHashMap<Integer, FeedbackListExtraFilterSelection> extraFilterSelections = new LinkedHashMap<>();
            if(extraFilterSelectionsJsonArray!=null && extraFilterSelectionsJsonArray.length() > 0){
                int mapIndex = 0;
                for(int i = 0 ; i < extraFilterSelectionsJsonArray.length(); i++){
                    try {
                        FeedbackListExtraFilterSelection extraFilterSelection = FeedbackListExtraFilterSelection.fromJsonObject(context, extraFilterSelectionsJsonArray.getJSONObject(i));
                        if(extraFilterSelection!=null){
                            extraFilterSelections.put(mapIndex, extraFilterSelection);
                            mapIndex++;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return extraFilterSelections;
        }
    }
}
