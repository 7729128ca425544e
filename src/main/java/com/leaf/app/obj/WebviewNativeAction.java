/*
 * Describes a rule that matches URLs opened in a web view and opens an Android activity in their
 * place. fromJsonObject builds rules and rejects those with no domains or no activity. isMatch
 * tests a URL and stores the query values it finds in the rule's query objects, and
 * runNativeAction reads those stored values into Intent extras. So isMatch must run for a URL
 * before runNativeAction, and a later isMatch overwrites the values.
 */
package com.leaf.app.obj;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.leaf.app.util.F;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebviewNativeAction {

    public ArrayList<String> match_domain;
    public String match_path;
    public ArrayList<WebviewNativeActionMatchQuery> match_query;
    public String android_activity;
    public ArrayList<CloudAndroidIntent> android_intent;

    public static WebviewNativeAction fromJsonObject(JSONObject jo) {
        try {
            WebviewNativeAction obj = new WebviewNativeAction();
            obj.match_domain = new ArrayList<String>();
            JSONArray array = jo.getJSONArray("match_domain");
            // A rule with an empty domain list is rejected, so on a parsed rule isMatch always
            // checks the host.
            if (array.length() == 0) return null;
            for (int i = 0; i < array.length(); i++) {
                obj.match_domain.add(array.getString(i));
            }
            // An absent or empty match_path leaves the field null, which isMatch treats as no path
            // check.
            String match_path = jo.optString("match_path");
            if (match_path.length() > 0) {
                obj.match_path = match_path;
            }
            // match_query must exist, but an empty array leaves the field null; entries that fail
            // to parse are dropped.
            array = jo.getJSONArray("match_query");
            if (array.length() > 0) {
                obj.match_query = new ArrayList<WebviewNativeActionMatchQuery>();
                for (int i = 0; i < array.length(); i++) {
                    WebviewNativeActionMatchQuery matchQuery = WebviewNativeActionMatchQuery.fromJsonObject(array.getJSONObject(i));
                    if (matchQuery != null) obj.match_query.add(matchQuery);
                }
            }
            String android_activity = jo.optString("android_activity");
            if (android_activity.length() > 0) {
                obj.android_activity = android_activity;
                obj.android_intent = CloudAndroidIntent.fromJsonArray(jo.getJSONArray("android_intent"));
            } else return null;
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<WebviewNativeAction> fromJsonArray(JSONArray array) {
        ArrayList<WebviewNativeAction> arraylist = new ArrayList<WebviewNativeAction>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    WebviewNativeAction obj = fromJsonObject(array.getJSONObject(i));
                    if (obj != null) arraylist.add(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return arraylist;
    }

    /**
     * Example: with match_path "/shop" and a required query key "id", a URL on a listed host
     * containing "/shop" and "?id=5" passes and sets carry_value to "5"; without id it fails. The
     * path is matched as a substring of the whole URL.
     */
    public boolean isMatch(String url) {
        Uri uri = Uri.parse(url);
        ArrayList<String> d = match_domain;
        if (d != null && d.size() > 0) {
            if (!d.contains(uri.getHost())) return false;
        }
        String p = match_path;
        if (p != null) {
            if (!url.contains(p)) return false;
        }
        if (match_query != null && match_query.size() > 0) {
            for (WebviewNativeActionMatchQuery q : match_query) {
                String v = uri.getQueryParameter(q.key);
                if (v == null) {
                    if (q.required) return false;
                }
                if (v != null && q.match_value != null) {
                    if (!q.match_value.equals(v)) return false;
                }
                // carry_value is written for each query checked, null when an optional parameter
                // is absent; if a later query fails, earlier ones keep their new values.
                q.carry_value = v;
            }
        }
        return true;
    }

    public boolean runNativeAction(Context ctx) {
        return staticRunNativeAction(ctx, android_activity, android_intent, match_query);
    }

    public static boolean staticRunNativeAction(Context ctx, String android_activity, ArrayList<CloudAndroidIntent> android_intent, ArrayList<WebviewNativeActionMatchQuery> matchQueries) {
        try {
            Class c = Class.forName(android_activity);
            Intent intent = new Intent(ctx, c);
            if (android_intent != null && android_intent.size() > 0) {
                for (CloudAndroidIntent i : android_intent) {
                    //if value starts with query
                    String value = i.value;
                    // A value of "query:KEY" takes the carry_value of the query with that key; if
                    // no query has that key, the literal text is passed on.
                    if (i.value.startsWith("query:") && matchQueries != null && matchQueries.size() > 0) {
                        for (WebviewNativeActionMatchQuery q : matchQueries) {
                            if (("query:" + q.key).equals(i.value)) {
                                value = q.carry_value;
                                break;
                            }
                        }
                    }
                    // Only int, string and boolean types add an extra; a boolean is true only for
                    // a case-insensitive "true".
                    if (i.type.equals("int")) {
                        intent.putExtra(i.key, F.parseIntOrZero(value));
                    } else if (i.type.equals("string")) {
                        intent.putExtra(i.key, value);
                    } else if (i.type.equals("boolean")) {
                        intent.putExtra(i.key, value != null && value.toLowerCase().equals("true") ? true : false);
                    }
                }
            }
            F.log("runNativeAction() startActivity " + c.toString());
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
