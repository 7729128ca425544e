/*
 * Turns a mixed list of entry/exit rows into InOutRecord wrappers, choosing the parser by each
 * row's row_type. At most one of the three record fields is set on a returned object and the other
 * two stay null, so callers tell the kind apart by which field is non-null.
 */
package com.leaf.app.obj;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InOutRecord {
    public AccessCardRecord accessCardRecord;
    public VisitorRecord visitorRecord;
    public GenericInOutRecord genericInOutRecord;

    /**
     * Returns null when row_type is missing or is any value other than card, visitor or generic,
     * and also when a sub-parser throws JSONException. Only the generic parser receives the
     * context.
     */
    public static InOutRecord fromJsonObject(Context context, JSONObject jsonObject) {
        try {
            InOutRecord obj = new InOutRecord();
            String row_type = jsonObject.getString("row_type");
            if (row_type.equals("card")) {
                obj.accessCardRecord = AccessCardRecord.fromJsonObject(jsonObject);
            } else if (row_type.equals("visitor")) {
                obj.visitorRecord = VisitorRecord.fromJsonObject(jsonObject);
            } else if (row_type.equals("generic")) {
                obj.genericInOutRecord = GenericInOutRecord.fromJsonObject(context, jsonObject);
            } else {
                return null;
            }
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rows of unknown type are dropped; for example, rows typed card, parking and visitor give two
     * records. A null or empty array gives an empty list.
     */
    public static ArrayList<InOutRecord> fromJsonArray(Context context, JSONArray jsonArray) {
        ArrayList<InOutRecord> result = new ArrayList<InOutRecord>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    InOutRecord in_out_record = fromJsonObject(context, jObj);
                    if (in_out_record != null) {
                        result.add(in_out_record);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } //end for
        } //end if
        return result;
    }
}
