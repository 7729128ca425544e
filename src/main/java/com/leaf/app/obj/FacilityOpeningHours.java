/*
 * Holds one opening-hours slot parsed from JSON: opening and closing time strings, a session
 * length, a name, a multiple-choice flag and an available quantity. The Date getters parse the
 * time strings with the "HH:mm:ss" pattern on first use and cache the result. The nice-time
 * getters build on the raw strings, and the SQL date-time getters build on the cached dates.
 */
package com.leaf.app.obj;

import com.leaf.common.LeafUtility;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityOpeningHours {
    public String opening, closing;
    public int session_mins;

    public String name = "";
    public boolean allow_multiple_choice = false;

    /**
     * The value is -1 both here and when parsing finds the key absent.
     */
    public int quantity_available = -1;

    /**
     * These caches are filled lazily; once set, later changes to opening or closing are not
     * reflected in them.
     */
    private Date openingDate, closingDate;

    public Date getOpeningDate() {
        // A cached non-null date is returned as is; otherwise the string is parsed and stored.
        if (openingDate != null) return openingDate;
        this.openingDate = LeafUtility.convertStringToDate(opening, "HH:mm:ss");
        return openingDate;
    }

    public String getOpeningNiceTime() {
        return LeafUtility.convert24HourTimeToLocalTime(opening);
    }

    /**
     * Formats the cached or freshly parsed Date with the SQL date-time formatter, so it shares the
     * cache with getOpeningDate.
     */
    public String getOpeningSqlDateTime() {
        return LeafUtility.dateformatter_sqldatetime.format(getOpeningDate());
    }

    public Date getClosingDate() {
        if (closingDate != null) return closingDate;
        this.closingDate = LeafUtility.convertStringToDate(closing, "HH:mm:ss");
        return closingDate;
    }

    public String getClosingNiceTime() {
        return LeafUtility.convert24HourTimeToLocalTime(closing);
    }

    public String getClosingSqlDateTime() {
        return LeafUtility.dateformatter_sqldatetime.format(getClosingDate());
    }

    public static FacilityOpeningHours fromJsonObject(JSONObject jsonObject) {
        try {
            FacilityOpeningHours facilityOpenHours = new FacilityOpeningHours();

            facilityOpenHours.opening = jsonObject.getString("opening");
            facilityOpenHours.closing = jsonObject.getString("closing");
            // opening and closing are required, while session_mins falls back to 0 and name to an
            // empty string.
            facilityOpenHours.session_mins = jsonObject.optInt("session_mins");

            facilityOpenHours.name = jsonObject.optString("name");
            facilityOpenHours.allow_multiple_choice = jsonObject.optBoolean("allow_multiple_choice");

            facilityOpenHours.quantity_available = jsonObject.optInt("quantity_available", -1);

            return facilityOpenHours;
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static ArrayList<FacilityOpeningHours> fromJsonArray(JSONArray facilityOpenHoursArray) {
        ArrayList<FacilityOpeningHours> returnList = new ArrayList<FacilityOpeningHours>();

        // Null or empty input gives an empty list, and entries that fail to parse are skipped.
        if (facilityOpenHoursArray != null && facilityOpenHoursArray.length() > 0) {
            for (int i = 0; i < facilityOpenHoursArray.length(); i++) {
                try {
                    JSONObject jsonObject = facilityOpenHoursArray.getJSONObject(i);
                    FacilityOpeningHours facilityOpenHours = fromJsonObject(jsonObject);
                    if (facilityOpenHours != null) {
                        returnList.add(facilityOpenHours);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return returnList;
    }
}
