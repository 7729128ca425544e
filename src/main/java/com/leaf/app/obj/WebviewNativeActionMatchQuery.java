/*
 * Holds one query-parameter condition of a web view URL rule, parsed from JSON.
 */
package com.leaf.app.obj;

import org.json.JSONObject;

public class WebviewNativeActionMatchQuery {

    public String key, match_value;
    /**
     * Set by WebviewNativeAction.isMatch and read when building Intent extras.
     */
    public String carry_value; //runtime
    public boolean required;


    public static WebviewNativeActionMatchQuery fromJsonObject(JSONObject jo) {
        try {
            WebviewNativeActionMatchQuery obj = new WebviewNativeActionMatchQuery();
            obj.key = jo.getString("key");
            obj.required = jo.getBoolean("required");
            // An absent or empty match_value stays null, meaning any value of the parameter is
            // accepted.
            String v = jo.optString("match_value");
            if (v.length() > 0) {
                obj.match_value = v;
            }
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
