/*
 * Parses generic in/out records from JSON into two display lines, a type label and a photo URL.
 * When a record names a translation key that resolves to a string resource, the type is replaced
 * with that localized text. fromJsonArray applies fromJsonObject to each element and keeps only
 * the records that parsed.
 */
package com.leaf.app.obj;

import android.content.Context;

import com.leaf.app.util.F;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericInOutRecord {
    public String line1;
    public String line2;
    public String type;
    public String type_translation_key;
    public String photo_url;

    /**
     * All five keys are required, and a missing one yields null. type is first read raw, then
     * overwritten only when type_translation_key is non-empty and F.getStringResourceIdByString
     * returns a positive id. Any other result leaves the server's type text in place.
     */
    public static GenericInOutRecord fromJsonObject(Context context, JSONObject chereJsonObject){
        try {
            GenericInOutRecord record = new GenericInOutRecord();
            record.line1 = chereJsonObject.getString("line1");
            record.line2 = chereJsonObject.getString("line2");
            record.type = chereJsonObject.getString("type");
            record.type_translation_key = chereJsonObject.getString("type_translation_key");
            if(record.type_translation_key!=null && record.type_translation_key.length() > 0){
                int stringId = F.getStringResourceIdByString(context, record.type_translation_key);
                if(stringId>0){
                    record.type = context.getString(stringId);
                }
            }
            record.photo_url = chereJsonObject.getString("photo_url");
            return record;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Null or empty input gives an empty list. Elements that fail to parse are logged and left
     * out, so the list may be shorter than the array.
     */
    public static ArrayList<GenericInOutRecord> fromJsonArray(Context context, JSONArray chereListJsonArray) {
        ArrayList<GenericInOutRecord> chereList = new ArrayList<>();
        if(chereListJsonArray!=null && chereListJsonArray.length() > 0){
            for(int i = 0 ; i < chereListJsonArray.length(); i++){
                try {
                    GenericInOutRecord customItem = GenericInOutRecord.fromJsonObject(context, chereListJsonArray.getJSONObject(i));
                    if(customItem!=null){
                        chereList.add(customItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return chereList;
    }
}
