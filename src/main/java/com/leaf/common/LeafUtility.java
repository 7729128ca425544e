/*
 * Static helpers for an Android app, covering date parsing and friendly formatting, string, JSON
 * and map utilities, sharing and launching through intents, launcher shortcuts, file and resource
 * handling, toasts, sound and a crash logger. Nearly every date helper parses through
 * convertStringToDate with a fresh formatter and formats through the shared static formatters
 * below, returning the input unchanged or 0 when parsing fails. The share helpers turn a file into
 * a content Uri with FileProvider under the authority packageName + ".fileprovider", and the
 * image-share paths first render an invisible WebView into a bitmap and save it as a PNG. The only
 * mutable shared state is the call-timestamp map used by methodCalledTwice, together with the
 * static formatter instances that many methods reuse.
 */
package com.leaf.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.leaf.common.activity.ViewPhotoActivity;
import com.leaf.common.interfaces.IntegrationInterface;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides useful utility methods.
 */
public class LeafUtility {

    /**
     * Shared formatters built once when the class loads, using the default locale at that moment,
     * so month and day names follow that locale. The "nice" patterns produce readable output in
     * 12-hour time with AM/PM, and every formatting helper in this class reuses these instances.
     */
    public static SimpleDateFormat dateformatter_nicedatetime = new SimpleDateFormat("dd MMM yyyy h:mm a");
    public static SimpleDateFormat dateformatter_nicedatetime_withday = new SimpleDateFormat("EEE, dd MMM yyyy h:mm a");
    public static SimpleDateFormat dateformatter_nicedatetimesecond_withday = new SimpleDateFormat("EEE, dd MMM yyyy h:mm:ss a");
    public static SimpleDateFormat dateformatter_nicedate = new SimpleDateFormat("dd MMM yyyy");
    public static SimpleDateFormat dateformatter_nicedate_withday = new SimpleDateFormat("EEE, dd MMM yyyy");
    public static SimpleDateFormat dateformatter_nicemonthyear = new SimpleDateFormat("MMMM yyyy");

    /**
     * Formats only the 12-hour clock part, for example 13:05 becomes "1:05 PM". The smart date
     * helpers append it after the today, yesterday and tomorrow labels.
     */
    public static SimpleDateFormat dateformatter_nicetime = new SimpleDateFormat("h:mm a");

    /**
     * The SQL-style patterns use a 24-hour clock, so they round-trip with the strings that
     * convertSqlDateTimeToEpochSeconds and the smart converters parse.
     */
    public static SimpleDateFormat dateformatter_sqldatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat dateformatter_sqldate = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat dateformatter_sqltime = new SimpleDateFormat("HH:mm:ss");

    /**
     * Compares day of month, month and year only, so two times on the same calendar day match
     * whatever their hours. Each field is read in its own calendar's time zone.
     */
    public static boolean calendarIsSameDay(Calendar c1, Calendar c2){
        if(c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                ) return true;
        return false;
    }
    /**
     * A new SimpleDateFormat is built on every call from the caller's pattern. A ParseException is
     * swallowed and yields null, which every caller in this class treats as "unparseable".
     */
    public static Date convertStringToDate(String fullString, String dataformat_string){
        try {
            SimpleDateFormat dateformatter = new SimpleDateFormat(dataformat_string);
            return dateformatter.parse(fullString);
        } catch (ParseException e) {
        }
        return null;
    }
    /**
     * Tries the pattern with seconds first, then the one without. A string with only hours and
     * minutes fails the first parse and succeeds on the second. Parsing uses the default time
     * zone, and milliseconds are divided down to whole seconds. The result is 0 when neither
     * pattern matches.
     */
    public static long convertSqlDateTimeToEpochSeconds(String sqldatetime){
        Date date = convertStringToDate(sqldatetime, "yyyy-MM-dd HH:mm:ss");
        if(date!=null)  return date.getTime()/1000l;
        else{
            Date date2 = convertStringToDate(sqldatetime, "yyyy-MM-dd HH:mm");
            if(date2!=null)  return date2.getTime()/1000l;
        }
        return 0;
    }
    /**
     * Parses a date-only string as local midnight and converts it to epoch seconds, or returns 0
     * when it cannot be parsed.
     */
    public static long convertSqlDateToEpochSeconds(String sqldate){
        Date date = convertStringToDate(sqldate, "yyyy-MM-dd");
        if(date!=null)  return date.getTime()/1000l;
        return 0;
    }
    /**
     * "13:05:00" and "13:05" both become "1:05 PM" through the shared nicetime formatter. Input
     * matching neither pattern is returned unchanged, so the caller always gets something
     * displayable.
     */
    public static String convert24HourTimeToLocalTime(String _24hourTime_withSecond){
        Date date = convertStringToDate(_24hourTime_withSecond, "HH:mm:ss");
        if(date!=null) return dateformatter_nicetime.format(date);
        else{
            Date date2 = convertStringToDate(_24hourTime_withSecond, "HH:mm");
            if(date2!=null) return dateformatter_nicetime.format(date2);
        }
        return _24hourTime_withSecond;
    }

    /**
     * Expects a Monday-first index, as returned by getDayOfWeek_Monday0, and maps it to a
     * localized string resource. Any value outside 0..6 gives an empty string.
     */
    public static String getDayOfWeekName(Context c, int dayOfWeek_mon0sun6){
        if(dayOfWeek_mon0sun6==0) return c.getString(R.string.monday);
        if(dayOfWeek_mon0sun6==1) return c.getString(R.string.tuesday);
        if(dayOfWeek_mon0sun6==2) return c.getString(R.string.wednesday);
        if(dayOfWeek_mon0sun6==3) return c.getString(R.string.thursday);
        if(dayOfWeek_mon0sun6==4) return c.getString(R.string.friday);
        if(dayOfWeek_mon0sun6==5) return c.getString(R.string.saturday);
        if(dayOfWeek_mon0sun6==6) return c.getString(R.string.sunday);
        return "";
    }
    /**
     * Calendar.DAY_OF_WEEK counts Sunday as 1 through Saturday as 7, so subtracting 2 maps Monday
     * (2) to 0 and Saturday (7) to 5. Sunday (1) gives -1, which is wrapped to 6.
     */
    public static int getDayOfWeek_Monday0(Calendar cal){
        int jan1_sun0sat6 = cal.get(Calendar.DAY_OF_WEEK);
        int jan1_mon0sun6 = jan1_sun0sat6-2;
        if(jan1_mon0sun6==-1)  jan1_mon0sun6=6;
        return jan1_mon0sun6;
    }
    public static String convertToSmartDateTime(Context c, String sqlDateTimeString){
        return convertToSmartDateTime(c, sqlDateTimeString, false, false);
    }
    /**
     * Parses only the full pattern with seconds, and returns the input unchanged when it does not
     * parse. The relative labels are used only when the date falls in the current month and year.
     * If today is the 4th, the 3rd becomes "Yesterday 4:22 PM" and the 5th becomes "Tomorrow 4:22
     * PM". A day in another month always falls through to the absolute format. dateDropIfToday
     * only affects the today case, and showShortDateOnly affects the yesterday, tomorrow and
     * absolute cases.
     */
    public static String convertToSmartDateTime(Context c, String sqlDateTimeString, boolean dateDropIfToday, boolean showShortDateOnly){
        Date date = convertStringToDate(sqlDateTimeString, "yyyy-MM-dd HH:mm:ss");
        Date tod_date = new Date();
        if(date!=null) {
            // The deprecated Date getters read fields in the default time zone. getYear is offset
            // from 1900 on both sides, so comparing the two values directly still works.
            if(date.getMonth()==tod_date.getMonth() && date.getYear()==tod_date.getYear()) {
                if(date.getDate()==tod_date.getDate()) {
                    //today, return Today 4:22 PM format
                    if(dateDropIfToday)  return dateformatter_nicetime.format(date);
                    else return c.getString(R.string.today)+" "+
                            dateformatter_nicetime.format(date);
                }
                else if(date.getDate()+1==tod_date.getDate()){
                    //yesterday
                    if(showShortDateOnly)  return c.getString(R.string.yesterday);
                    else return c.getString(R.string.yesterday)+" "+
                            dateformatter_nicetime.format(date);
                }else if(date.getDate()-1==tod_date.getDate()){
                    //tomorrow
                    if(showShortDateOnly)  return c.getString(R.string.tomorrow);
                    else  return c.getString(R.string.tomorrow)+" "+
                            dateformatter_nicetime.format(date);
                }
            }
            // Reached for any date outside the today, yesterday or tomorrow window, including
            // other days of the current month.
            if(showShortDateOnly)  return dateformatter_nicedate.format(date);
            else return dateformatter_nicedatetime_withday.format(date);
        }
        else return sqlDateTimeString;
    }
    /**
     * Same month-and-year window as convertToSmartDateTime, but for date-only strings. It returns
     * just the Today, Yesterday or Tomorrow label, or the date with its weekday name otherwise.
     * Unparseable input comes back unchanged.
     */
    public static String convertToSmartDay(Context c, String sqlDateOnly){
        Date date = convertStringToDate(sqlDateOnly, "yyyy-MM-dd");
        Date tod_date = new Date();
        if(date!=null) {
            if(date.getMonth()==tod_date.getMonth() && date.getYear()==tod_date.getYear()){
                if(date.getDate()==tod_date.getDate()){
                    return c.getString(R.string.today);
                }
                else if(date.getDate()+1==tod_date.getDate()){
                   return c.getString(R.string.yesterday);
                }
                else if(date.getDate()-1==tod_date.getDate()){
                    return c.getString(R.string.tomorrow);
                }
                else return dateformatter_nicedate_withday.format(date);
            }
            else return dateformatter_nicedate_withday.format(date);
        }
        else return sqlDateOnly;
    }
    /**
     * The Context parameter is not read. A full SQL datetime is reduced to its 12-hour time, and
     * unparseable input is returned as given.
     */
    public static String convertSqlDateTimeToTimeString(Context c, String sqlDateTimeString){
        Date date = convertStringToDate(sqlDateTimeString, "yyyy-MM-dd HH:mm:ss");
        if(date!=null) {
            return dateformatter_nicetime.format(date);
        }
        else return sqlDateTimeString;
    }
    /**
     * Keeps only the date part in "dd MMM yyyy" form. Input that does not parse as a full datetime
     * with seconds is returned unchanged.
     */
    public static String convertSqlDateTimeToDateString(Context c, String sqlDateTimeString){
        Date date = convertStringToDate(sqlDateTimeString, "yyyy-MM-dd HH:mm:ss");
        if(date!=null) {
            return dateformatter_nicedate.format(date);
        }
        else return sqlDateTimeString;
    }
    public static Date convertSqlDateTimeToDate(String sqlDateTimeString){
        return convertStringToDate(sqlDateTimeString, "yyyy-MM-dd HH:mm:ss");
    }
    /**
     * Returns null rather than a Calendar when the string does not parse, so callers must check
     * for it. The Calendar comes from Calendar.getInstance(), so it carries the default time zone
     * and locale.
     */
    public static Calendar convertSqlDateTimeToCalendar(String sqlDateTimeString){
        Date date = convertSqlDateTimeToDate(sqlDateTimeString);
        if(date!=null){
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            return c;
        }
        return null;
    }
    /**
     * Formats the current time with the shared formatter, giving a string that
     * convertSqlDateTimeToEpochSeconds and the smart converters can parse back.
     */
    public static String getSqlDateTimeString(){
        return dateformatter_sqldatetime.format(new Date());
    }
    public static String getSqlDateString(){
        return dateformatter_sqldate.format(new Date());
    }

    /**
     * Every log call in this class goes to the debug level under the one tag "leafdebug", so
     * filtering on that tag collects all of it.
     */
    public static void log(String text){
        Log.d("leafdebug",text);
    }
    /**
     * Logs one line per byte with its index and signed decimal value, so 0xFF appears as -1.
     */
    public static void dumpBytes(byte[] bytes){
        int i=0;
        for(byte b: bytes){
            log("bytes["+i+"]="+b);
            i++;
        }
    }
    /**
     * Cuts to the first sub_characters characters and appends "...". For example "abcdef" with 3
     * gives "abc...", which is three characters longer than the limit. A string whose length is at
     * most the limit is returned as is, and a null string throws.
     */
    public static String getStringExcerpt(String fullString, int sub_characters){
        if(fullString.length()>sub_characters){
            return fullString.substring(0,sub_characters)+"...";
        }else{
            return fullString;
        }
    }
    /**
     * Maps each caller-chosen id to the time of its last call in milliseconds. It is created
     * lazily and never cleared, so it grows by one entry per distinct id.
     */
    static private LinkedHashMap<String, Long> methodCallHistory;
    /**
     * Debounces repeated actions with a 500 ms window. A new id is seeded with 0, so its first
     * call always reports false. A second call 300 ms later reports true. Every call refreshes the
     * timestamp whatever it returns, so taps every 300 ms keep reporting true until a gap longer
     * than 500 ms.
     */
    public static boolean methodCalledTwice(String id){
        if(methodCallHistory==null) methodCallHistory = new LinkedHashMap<>();
        if(!methodCallHistory.containsKey(id)) methodCallHistory.put(id, (long)0);
        if((System.currentTimeMillis() - methodCallHistory.get(id))>500){
            methodCallHistory.put(id,System.currentTimeMillis());
            return false;
        }else{
            log("id "+id+" called twice!");
            methodCallHistory.put(id,System.currentTimeMillis());
            return true;
        }
    }
    /**
     * Compares the running SDK level against the given level, so apiAtLeast(26) is true on API 26
     * and above.
     */
    public static boolean apiAtLeast(int api_int){
        return android.os.Build.VERSION.SDK_INT >= api_int;
    }
    public static boolean api11above(){
        return (android.os.Build.VERSION.SDK_INT >= 11);
    }
    public static boolean api23above(){
        return (android.os.Build.VERSION.SDK_INT >= 23);
    }
    /**
     * Uses a comma as the separator. Null or empty input gives an empty list instead of a
     * one-element list holding "".
     */
    public static ArrayList<String> splitStringToArrayList(String string_withspec){
        return splitStringToArrayList(string_withspec, ",");
    }
    public static ArrayList<String> splitStringToArrayList(String string_withspec, String splitter){
        if(string_withspec == null || string_withspec.length()==0 ){
            return new ArrayList<>();
        }else{
            // String.split treats the splitter as a regular expression, so a separator such as "|"
            // or "." must be escaped. Trailing empty pieces are dropped, so "a,b,," gives [a, b].
            // The copy into a new ArrayList makes the result resizable, unlike the fixed-size list
            // from Arrays.asList.
            return new ArrayList<>(Arrays.asList(string_withspec.split(splitter)));
        }
    }
    public static String joinList(List list){
        return joinList(list, ",");
    }
    /**
     * The delimiter is only inserted from the second element on, so [1, 2, 3] gives "1,2,3" and an
     * empty list gives "". Each element's toString is used, so a null element throws.
     */
    public static String joinList(List list, String delim) {
        StringBuilder sb = new StringBuilder();
        String loopDelim = "";
        for(Object s : list) {
            sb.append(loopDelim);
            sb.append(s.toString());
            loopDelim = delim;
        }
        return sb.toString();
    }
    /**
     * Copies every element of each argument array in order into a new array, leaving the inputs
     * untouched. Calling it with no arguments gives an empty array.
     */
    public static JSONArray combineJSONArray(JSONArray ... jsonarr_fortrgb) throws JSONException {
        JSONArray jsonarr_withtrgb = new JSONArray();
            for(JSONArray item : jsonarr_fortrgb){
                for(int i=0; i<item.length(); i++){
                    jsonarr_withtrgb.put(item.get(i));
                }
            }
        return jsonarr_withtrgb;
    }
    public static Intent openExternalURL(Context c, String url){
        return openExternalURL(c, url, false);
    }
    /**
     * Null or empty input returns null without starting anything. With returnIntentOnly the intent
     * is built and returned but not started. Any failure while starting, such as no browser being
     * installed, is printed and turns into a null return.
     */
    public static Intent openExternalURL(Context c, String url, boolean returnIntentOnly){
        if(url==null || url.length()==0) return null;
        if(url.indexOf("http://")==-1 && url.indexOf("https://")==-1 && url.indexOf("//")==-1){
            url = "http://"+url;
        }
        try {
            Intent intent_goBrowser = new Intent(android.content.Intent.ACTION_VIEW);
            intent_goBrowser.setData(Uri.parse(url));
            intent_goBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(returnIntentOnly==false) c.startActivity(intent_goBrowser);
            return intent_goBrowser;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Walks the running-services list and compares fully qualified class names. Any exception
     * while querying is swallowed and reported as not running.
     */
    public static boolean isServiceRunning(Class serviceClass, Context c) {
        boolean return_value = false;
        try{
            ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
            if(serviceList!=null) {
                for (ActivityManager.RunningServiceInfo service : serviceList) {
                    if (serviceClass.getName().equals(service.service.getClassName())) {
                        return_value= true;
                        break;
                    }
                }
            }
        }catch(Exception e){
            return_value = false;
        }
        return return_value;
    }
    /**
     * True only when there is an active network that reports itself connected. A missing service
     * or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context c) {
        boolean return_value = false;
        try{
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return_value = activeNetwork != null && activeNetwork.isConnected();
        }catch(Exception e){
            return_value=false;
        }
        return  return_value;
    }
    /**
     * Decodes the image file through LeafUI.decodeSampledBitmapFromFile with 72 by 72 as the
     * requested size, then continues down the overload chain.
     */
    public static void createShortcut(Context c, Intent intent, String target_app_name, String bitmap_path){
        createShortcut(c, intent, target_app_name, LeafUI.decodeSampledBitmapFromFile(bitmap_path, 72, 72));
    }
    /**
     * Boxes the resource id to Integer so that the Object overload can tell it apart from a
     * Bitmap.
     */
    public static void createShortcut(Context c, Intent intent, String target_app_name, int imageResId){
        createShortcut(c, intent, target_app_name, (Object) imageResId);
    }
    /**
     * Uses the shortcut label as the custom id, so two shortcuts with the same label get the same
     * pin id on API 26 and above.
     */
    public static void createShortcut(Context c, Intent intent, String target_app_name, Object imageBitmap_or_ImageResId) {
        createShortcut(c, intent, target_app_name, imageBitmap_or_ImageResId, target_app_name);
    }
    /**
     * The intent's action is forced to ACTION_MAIN before use. Below API 26 the shortcut is
     * broadcast to the launcher with either a Bitmap or a resource icon, and an icon of any other
     * type ends the method without creating a shortcut. On API 26 and above, a pin request with id
     * "requestPinShortcut_" + customId is sent, and the icon is optional there. Exceptions are
     * only printed.
     */
    public static void createShortcut(Context c, Intent intent, String target_app_name, Object imageBitmap_or_ImageResId, String customId) {
        try {
            intent.setAction(Intent.ACTION_MAIN);

            // The INSTALL_SHORTCUT broadcast is only used on the legacy path. From API 26 on,
            // ShortcutManager.requestPinShortcut handles it, and the user confirms the pin in the
            // launcher.
            if (Build.VERSION.SDK_INT < 26) {
                Intent addIntent = new Intent();

                // Handle icon
                if (imageBitmap_or_ImageResId instanceof Bitmap) {
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, (Bitmap) imageBitmap_or_ImageResId);
                } else if (imageBitmap_or_ImageResId instanceof Integer) {
                    Intent.ShortcutIconResource sir = Intent.ShortcutIconResource.fromContext(c, (int) imageBitmap_or_ImageResId);
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, sir);
                } else {
                    return;
                }

                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, target_app_name);

                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                c.getApplicationContext().sendBroadcast(addIntent);

            } else { // API 26+
                ShortcutManager shortcutManager = c.getSystemService(ShortcutManager.class);
                if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {

                    ShortcutInfo.Builder builder = new ShortcutInfo.Builder(c, "requestPinShortcut_" + customId)
                            .setIntent(intent)
                            .setShortLabel(target_app_name);

                    // Handle icon
                    if (imageBitmap_or_ImageResId instanceof Integer) {
                        builder.setIcon(Icon.createWithResource(c, (int) imageBitmap_or_ImageResId));
                    } else if (imageBitmap_or_ImageResId instanceof Bitmap) {
                        builder.setIcon(Icon.createWithBitmap((Bitmap) imageBitmap_or_ImageResId));
                    }

                    ShortcutInfo shortcut = builder.build();
                    shortcutManager.requestPinShortcut(shortcut, null);

                } else {
                    // Shown when the launcher cannot pin shortcuts or ShortcutManager is
                    // unavailable, so the request is dropped with a message instead of failing
                    // silently.
                    LeafUtility.toast(c, "Sorry, your launcher does not support this feature");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns at once below API 26, which is where ShortcutManager first appears. The id is
     * "dynamic_" plus the label, so calling again with the same label replaces that shortcut
     * rather than adding a second one.
     */
    public static void createDynamicShortcut(Context c, Intent intent, String shortLabel, Object imageBitmap_or_ImageResId) {
        if (Build.VERSION.SDK_INT < 26) return; // skip old devices

        try {
            intent.setAction(Intent.ACTION_MAIN);

            ShortcutManager shortcutManager = c.getSystemService(ShortcutManager.class);
            if (shortcutManager == null) return;

            String id = "dynamic_" + shortLabel;

            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(c, id)
                    .setIntent(intent)
                    .setShortLabel(shortLabel);

            // Icon handling
            if (imageBitmap_or_ImageResId instanceof Integer) {
                builder.setIcon(Icon.createWithResource(c, (int) imageBitmap_or_ImageResId));
            } else if (imageBitmap_or_ImageResId instanceof Bitmap) {
                builder.setIcon(Icon.createWithBitmap((Bitmap) imageBitmap_or_ImageResId));
            }

            ShortcutInfo shortcut = builder.build();

            // Removing the id first and then adding it means an existing shortcut with this label
            // is replaced by the new intent and icon. An unknown id is ignored by the remove.
            shortcutManager.removeDynamicShortcuts(Arrays.asList(id));
            shortcutManager.addDynamicShortcuts(Arrays.asList(shortcut));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns decoded query parameters in their order of first appearance. "a?x=1&y&z=%20" gives
     * {x=1, y=, z= }. A repeated key keeps its first position but takes the last value. URLDecoder
     * also turns '+' into a space.
     */
    public static Map<String, String> splitUrlQuery(String url) {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        int start_of_query = url.indexOf("?");
        // A '?' at index 0 is treated like having no query, so the map stays empty. A null url
        // throws.
        if(start_of_query>0){
            String url_param = url.substring(start_of_query + 1);
            String[] pairs = url_param.split("&");
            for (String pair : pairs) {
                // A pair without '=' is kept as a key with an empty value. The empty pair from
                // "&&" or from a trailing "&" is skipped.
                if (pair.length() == 0) continue;
                int idx = pair.indexOf("=");
                if (idx < 0) {
                    pair = pair + "=";
                    idx = pair.length() - 1;
                }
                try {
                    // Both the name and the value are percent-decoded as UTF-8. The catch only
                    // covers an unsupported charset, which does not happen for UTF-8 on Android,
                    // so a malformed escape such as "%zz" propagates as IllegalArgumentException.
                    query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return query_pairs;
    }
    /**
     * Opens the system chooser for plain text when some app can receive ACTION_SEND. Otherwise it
     * copies the text to the clipboard and tells the user so in a message box.
     */
    public static void shareText(Activity c, String textToShare){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, textToShare);
        intent.setType("text/plain");
        if(intent.resolveActivity(c.getPackageManager())!=null) {
            c.startActivity(Intent.createChooser(intent, c.getString(R.string.share_using)));
        }else{
            copyText(c, textToShare);
            LeafUI.showMessageBox(c, c.getString(R.string.sorry), c.getString(R.string.no_app_can_perform_intent_copied_text), null);
        }
    }

    /**
     * Loads the HTML into an invisible WebView attached to the activity, since the page has to be
     * attached and loaded before it can be rendered. When loading finishes, the view is measured,
     * drawn into a bitmap of its full measured size, detached, saved as a timestamped PNG and
     * offered through the chooser.
     */
    public static void shareHtmlContentAsImage(final Activity c, String htmlContent) {
        WebView webView = new WebView(c);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVisibility(View.INVISIBLE);
        // Attaching with WRAP_CONTENT height lets the page's height drive the bitmap size in
        // onPageFinished.
        c.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Measure and layout the WebView fully
                view.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

                // Create a bitmap with the full size of the WebView
                Bitmap bitmap = Bitmap.createBitmap(
                        view.getMeasuredWidth(),
                        view.getMeasuredHeight(),
                        Bitmap.Config.ARGB_8888);

                // Draw the WebView content onto the Canvas
                Canvas canvas = new Canvas(bitmap);
                // The view is removed only after drawing to the canvas, because drawing needs the
                // layout that was just computed.
                view.draw(canvas);
                if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);

                try {
                    // Save image to the app's external files dir
                    File imagePath = new File(c.getExternalFilesDir(null), "shared_html_images");
                    if (!imagePath.exists()) {
                        imagePath.mkdirs();
                    }

                    // The timestamp in the file name keeps each share in a separate file, so an
                    // earlier share that another app is still reading is not overwritten.
                    File imageFile = new File(imagePath, "html_screenshot_" + System.currentTimeMillis() + ".png");
                    FileOutputStream out = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();

                    // The authority must match a FileProvider declared by the app whose paths
                    // cover the external files directory. Otherwise getUriForFile throws
                    // IllegalArgumentException, which the IOException catch below does not handle.
                    Uri imageUri = FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", imageFile);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/png");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // The read grant lets the receiving app open the content Uri without any
                    // storage permission of its own.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    c.startActivity(Intent.createChooser(shareIntent, c.getString(R.string.share_using)));
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(c, "Error saving or sharing image", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A null base URL means relative links in the HTML resolve against nothing. onPageFinished
        // fires once this load completes.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
    }

    /**
     * Renders the WebView at its current measured size, saves it as a timestamped PNG and shares
     * it together with msg as EXTRA_TEXT. A zero or negative size means layout has not happened
     * yet, so it only shows a toast and returns.
     */
    private static void captureAndShareScreenshot(Activity c, WebView webView, String msg) {
        int width = webView.getMeasuredWidth();
        int height = webView.getMeasuredHeight();

        if (width <= 0 || height <= 0) {
            Toast.makeText(c, "Content not ready. Try again.", Toast.LENGTH_SHORT).show();
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);

        try {
            File imagePath = new File(c.getExternalFilesDir(null), "shared_html_images");
            if (!imagePath.exists()) {
                imagePath.mkdirs();
            }

            File imageFile = new File(imagePath, "webpage_screenshot_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            Uri imageUri = FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", imageFile);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            c.startActivity(Intent.createChooser(shareIntent, c.getString(R.string.share_using)));

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(c, "Error saving or sharing image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Polls the WebView's height on the main thread every 500 ms and captures once that height has
     * matched the previous sample in 3 consecutive checks. Heights 800, 1200, 1200, 1200, 1200
     * give match counts 0, 0, 1, 2, 3, so the fifth check at about 2000 ms schedules the capture
     * about 500 ms later. The view is detached only after the capture.
     */
    private static void waitUntilLayoutStable(Activity c, WebView webView, String msg) {
        Handler handler = new Handler(Looper.getMainLooper());
        // One-element arrays let the anonymous Runnable update these counters, because captured
        // locals must be effectively final.
        final int[] lastHeight = {0};
        final int[] sameHeightCount = {0};

        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
                webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());

                int currentHeight = webView.getMeasuredHeight();

                if (currentHeight == lastHeight[0]) {
                    sameHeightCount[0]++;
                } else {
                    sameHeightCount[0] = 0;
                    lastHeight[0] = currentHeight;
                }

                // If height remains same for 3 consecutive checks, consider layout stable
                if (sameHeightCount[0] >= 3) {
                    handler.postDelayed(() -> {
                        captureAndShareScreenshot(c, webView, msg);
                        if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
                    }, 500); // slight extra wait for safety
                } else {
                    // Posting this same Runnable again is what keeps the loop going, with the
                    // counters carried across runs in the arrays above.
                    handler.postDelayed(this, 500); // check again after 500ms
                }
            }
        });
    }

    /**
     * JavaScript is off, so the capture shows the page as it loads without scripts. The hidden
     * WebView stays attached until waitUntilLayoutStable has taken the screenshot.
     */
    public static void shareWebsiteAsImage(Activity c, String url, String msg) {
        WebView webView = new WebView(c);
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(false);
        c.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // onPageFinished can fire more than once for one load, for example across redirects, and
        // only the first call starts the polling loop.
        webView.setWebViewClient(new WebViewClient() {
            private boolean captureStarted = false;
            @Override
            public void onPageFinished(WebView view, String loadedUrl) {
                if (captureStarted) return;
                captureStarted = true;
                // Wait until layout stabilizes, then capture
                waitUntilLayoutStable(c, view, msg);
            }
        });

        webView.loadUrl(url);
    }
    /**
     * The MIME type is picked from the file extension, with anything unrecognised sent as
     * image/jpeg. A path without a dot makes getExtensionFromPath return the whole path, which is
     * usually longer than 4 characters and so becomes "jpg".
     */
    public static void sharePhoto(Activity c, String filepath){
        String ext = getExtensionFromPath(filepath);
        ext = ext.toLowerCase();
        if(ext.length()>4) ext="jpg";

        Uri uri = FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", new File(filepath));
        Intent shareBlogIntent = new Intent(Intent.ACTION_SEND);
        if(ext.equals("jpg"))  shareBlogIntent.setType("image/jpeg");
        else if(ext.equals("jpeg"))  shareBlogIntent.setType("image/jpeg");
        else if(ext.equals("png"))  shareBlogIntent.setType("image/png");
        else if(ext.equals("gif"))  shareBlogIntent.setType("image/gif");
        else shareBlogIntent.setType("image/jpeg");
        shareBlogIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareBlogIntent.putExtra(Intent.EXTRA_STREAM, uri);
        c.startActivity(Intent.createChooser(shareBlogIntent, c.getString(R.string.share_using)));
    }
    /**
     * Shares any file with a MIME type the caller supplies, through the same FileProvider
     * authority and read grant as the other share helpers.
     */
    public static void shareFile(Activity c, String filepath, String filemimetype){
        Uri uri = FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", new File(filepath));
        Intent shareBlogIntent = new Intent(Intent.ACTION_SEND);
        shareBlogIntent.setType(filemimetype);
        shareBlogIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareBlogIntent.putExtra(Intent.EXTRA_STREAM, uri);
        c.startActivity(Intent.createChooser(shareBlogIntent, c.getString(R.string.share_using)));
    }
    /**
     * Looks up the "_data" column of the first row for the Uri. An empty or null cursor gives
     * null, an IllegalStateException from the query is swallowed into null, and the cursor is
     * closed in every case.
     */
    public static String getFilePathFromContentResolver(Context context, Uri pathUri) {
        Cursor returnCursor = null;
        try {
            returnCursor = context.getContentResolver().query(pathUri, new String[]{
                    "_display_name", "_data"}, null, null, null);
            if(returnCursor!=null && returnCursor.moveToFirst()){
                return returnCursor.getString(returnCursor.getColumnIndex("_data"));
            }
        }catch(IllegalStateException e){
        }finally{
            if(returnCursor!=null) returnCursor.close();
        }
        return null;
    }
    public static void shareAudio(Activity c, String filepath){
        Uri uri = FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", new File(filepath));
        Intent shareBlogIntent = new Intent(Intent.ACTION_SEND);
        shareBlogIntent.setType("audio/*");
        shareBlogIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareBlogIntent.putExtra(Intent.EXTRA_STREAM, uri);
        c.startActivity(Intent.createChooser(shareBlogIntent, c.getString(R.string.share_using)));
    }
    /**
     * Runs on the UI thread whatever thread calls it. Below API 11 it uses the legacy text
     * clipboard. Otherwise it sets a plain-text clip whose label is also the text itself.
     */
    public static void copyText(final Activity c, final String text){
        c.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < 11) {
                    ClipboardManager clipboard = (ClipboardManager)c.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)c.getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = ClipData.newPlainText(text, text);
                    clipboard.setPrimaryClip(clip);
                }
            }
        });
    }


    /**
     * Deletes the directory's direct children one at a time and then the directory itself.
     * Non-directories and null are ignored.
     */
    public static void deleteFolderRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                new File(fileOrDirectory, child).delete();
            }
            fileOrDirectory.delete();
        }
    }
    /**
     * Recurses into each subdirectory, empties it and then deletes it, while the top directory
     * itself is kept. Each plain file's result is logged as 1 for deleted and 0 for not deleted. A
     * null listing, such as from an I/O error, is skipped.
     */
    public static void deleteAllFilesInDir(File dir){
        if(dir!=null && dir.exists() && dir.isDirectory()) {
            String fileArr[] = dir.list();
            if(fileArr!=null){
                for (int i = 0; i < fileArr.length; i++) {
                    File currentFile = new File(dir, fileArr[i]);
                    if (currentFile.isDirectory()) {
                        deleteAllFilesInDir(currentFile); //go deep down to sub-dir then continue
                        currentFile.delete(); //delete after all files are deleted
                    } else {
                        int deleted = currentFile.delete() ? 1 : 0;
                        log("deleteAllFilesInDir() " + dir + "/" + fileArr[i] + ". deleted ? " + deleted);
                    }
                }
            }
        }
    }
    /**
     * Builds a new array instead of modifying the input. Comparison is by reference, so only that
     * exact JSONObject instance is dropped, and an equal copy is kept. A non-object element makes
     * getJSONObject throw, and the array built up to that point is returned. A null input gives an
     * empty array.
     */
    public static JSONArray deleteJSONObjectFromJSONArray(JSONArray jsonarr, JSONObject jsonobj_todelete){
        JSONArray newjsonarr = new JSONArray();
        try {
            int i = 0, count = 0;
            if(jsonarr!=null) {
                count = jsonarr.length();
                for (i = 0; i < count; i++) {
                    if (jsonarr.getJSONObject(i) != jsonobj_todelete) { //keep everything except that object
                        newjsonarr.put(jsonarr.get(i));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newjsonarr;
    }
    /**
     * Gives "" for null and toString() otherwise, so it is convenient for concatenation and for
     * TextView text.
     */
    public static String blankIfNull(Object o){
        if(o==null) return "";
        else return o.toString();
    }
    /**
     * Resolves the string resource and delegates. A bad resource id is caught and printed instead
     * of thrown.
     */
    public static void toast(Context c, int resid){
        try{
            toast(c, c.getString(resid));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Each message is also logged. An Activity context shows the toast through runOnUiThread, so
     * background threads may call it. Any other context shows it directly on the calling thread.
     * Every exception is printed and swallowed.
     */
    public static void toast(final Context c, final String text){
        log("toast: "+text);
        try{
            if(c!=null && c instanceof Activity){
                Activity a = (Activity) c;
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast toast = Toast.makeText(c, text, Toast.LENGTH_SHORT);
                            toast.show();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                Toast toast = Toast.makeText(c, text, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same threading rules as toast, but with LENGTH_LONG and without logging the text.
     */
    public static void toastLong(final Context c, final String text){
        try{
            if(c!=null && c instanceof Activity){
                Activity a = (Activity) c;
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast toast = Toast.makeText(c, text, Toast.LENGTH_LONG);
                            toast.show();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                Toast toast = Toast.makeText(c, text, Toast.LENGTH_LONG);
                toast.show();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Opens this app's system details screen, where permissions can be changed, then shows a long
     * toast with instructions. A non-Activity context would need FLAG_ACTIVITY_NEW_TASK, which is
     * not set here.
     */
    public static void goToAndroidSettingsCurrentAppPermission(Context c){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", c.getPackageName(), null);
        intent.setData(uri);
        c.startActivity(intent);
        LeafUtility.toastLong(c, c.getString(R.string.settings_press_permission));
    }
    /**
     * getIdentifier returns 0 when no resource by that name exists, so 0 means "not found". This
     * lookup and getDrawableResourceIdByString below both search this app's drawables.
     */
    public static int getDrawableIdByString(Context c, String pDrawableName){
        return c.getResources().getIdentifier(pDrawableName , "drawable", c.getPackageName());
    }
    public static int getStringResourceIdByString(Context c, String pStringName){
        return c.getResources().getIdentifier(pStringName , "string", c.getPackageName());
    }
    public static int getDrawableResourceIdByString(Context context, String name){
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
    /**
     * Throws Resources.NotFoundException for an id that does not exist, unlike the name-to-id
     * lookups above, which return 0.
     */
    public static String getStringResourceKeyByResourceId(Context c, int resId){
        return c.getResources().getResourceEntryName(resId);
        //for example: LeafUtility.getStringResourceKeyByResourceId(this, R.string.anyid) => "anyid"
    }
    /**
     * Values below 10 get one leading "0", so 7 gives "07" and 12 gives "12". Negative values also
     * fall into that branch.
     */
    public static String padZero(int integer) {
        if(integer>=10) {
            return String.valueOf(integer);
        }else {
            return "0" + String.valueOf(integer);
        }
    }
    /**
     * Swallows close failures so that cleanup in finally blocks cannot replace the real result.
     * Closing a stream that was already closed is harmless.
     */
    private static void closeQuietly(Closeable stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
        }
    }
    /**
     * Copies in 1 KB chunks until read returns -1. Opening dst creates or truncates it, so a
     * failure partway can leave a partial copy. Success and failure are both logged, and every
     * exception gives false. The finally block closes both streams again, which is harmless after
     * the explicit closes.
     */
    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            log("copyFile() src=" + src + " ; dst=" + dst + ". " + "OK");
            return true;
        }catch(Exception e){
            log("copyFile() src=" + src + " ; dst=" + dst + ". " + "ERROR");
        }finally{
            closeQuietly(in);
            closeQuietly(out);
        }
        return false;
    }
    /**
     * Returns everything after the last dot, so "a/b.tar.gz" gives "gz". With no dot, lastIndexOf
     * gives -1, the start becomes 0, and the whole input is returned.
     */
    public static String getExtensionFromPath(String file_name){
        return file_name.substring((file_name.lastIndexOf(".") + 1));
    }
    public static String getFilenameFromPath(String fullpath){
        return getFilenameFromPath(fullpath, true);
    }
    /**
     * Keeps the part after the last '/', though a slash at index 0 is left in place. A name still
     * containing '?' is replaced by its MD5 hex, so "x/y/pic.jpg?w=1" becomes a 32-character name
     * with no dot.
     */
    public static String getFilenameFromPath(String fullpath, boolean getFilenameWithExt){
        int lastslash = fullpath.lastIndexOf('/');
        if(lastslash>0){
            fullpath = fullpath.substring(lastslash+1, fullpath.length());
        }
        int hasquest = fullpath.lastIndexOf('?');
        if(hasquest>0){
            fullpath = md5(fullpath);
        }
        // Without the extension, everything from the last dot on is cut. A name with no dot,
        // including the MD5 case, is returned whole.
        if(getFilenameWithExt || fullpath.lastIndexOf('.')<0) return fullpath;
        else return fullpath.substring(0, fullpath.lastIndexOf('.'));
    }
    /**
     * Uses form encoding, so a space becomes "+" and not "%20".
     */
    public static String urlEncode(String input){
        String output="";
        try {
            output = URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            output=input;
        }
        return output;
    }

    /**
     * Counts activities that can handle a bare intent with this action and the default category.
     * This is only a check and starts nothing.
     */
    public static  boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
    /**
     * Haversine great-circle distance on a sphere of radius 6371 km. For example (0,0) to (0,1)
     * gives a = sin²(0.0087266) ≈ 7.615e-5 and c ≈ 0.017453, so the result is about 111.19 km.
     */
    public static double getDistanceFromLatLonInKm(double lat1,double lon1,double lat2,double lon2) {
        double R = 6371; // Radius of the earth in km
        double dLat = convertDegreeToRadius(lat2-lat1);  // deg2rad below
        double dLon = convertDegreeToRadius(lon2-lon1);
        double a =
                Math.sin(dLat/2) * Math.sin(dLat/2) +
                        Math.cos(convertDegreeToRadius(lat1)) * Math.cos(convertDegreeToRadius(lat2)) *
                                Math.sin(dLon/2) * Math.sin(dLon/2)
                ;
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double d = R * c; // Distance in km
        return d;
    }
    public static int parseIntOrZero(String numString){
        return parseIntOrDefault(numString, 0);
    }
    /**
     * Appending "" turns a null input into the text "null", which fails to parse and so returns
     * the default, and the catch covers the rest. Surrounding spaces are not trimmed, so " 5" also
     * gives the default.
     */
    public static int parseIntOrDefault(String numString, int theDefaultInt){
        try{
            return Integer.parseInt(numString+"");
        }catch(Exception e){
            return theDefaultInt;
        }
    }
    /**
     * Same null and error handling as parseIntOrDefault, but for the long range. A value that
     * overflows a long gives the default.
     */
    public static long parseLongOrDefault(String numString, long theDefaultLong){
        try{
            return Long.parseLong(numString+"");
        }catch(Exception e){
            return theDefaultLong;
        }
    }
    /**
     * Same handling for floats. Unlike Integer.parseInt, Float.parseFloat trims surrounding
     * whitespace itself.
     */
    public static float parseFloatOrDefault(String numString, float theDefaultFloat){
        try{
            return Float.parseFloat(numString+"");
        }catch(Exception e){
            return theDefaultFloat;
        }
    }
    /**
     * Writes nothing when the file already exists and still returns true, so it never overwrites.
     * Quality is the JPEG quality from 0 to 100, and the stream is closed even when compress
     * throws.
     */
    public static boolean saveBitmapToJpegFile(Bitmap bitmap, File toThisFilename, int quality_over100){
        boolean success = true;
        try{
            if(!toThisFilename.exists()) {
                FileOutputStream out = new FileOutputStream(toThisFilename);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality_over100, out);
                } finally {
                    out.close();
                }
            }
        }catch(Exception e){
            log ("saveBitmapToJpegFile() failed.. e="+e.toString());
            e.printStackTrace();
            success = false;
        }
        return success;
    }
    /**
     * Gives the music stream volume as a whole percentage. 7 of 15 gives 700 / 15 = 46, because
     * the division is integer. Any exception, including division by a zero maximum, is logged and
     * the method returns 1.
     */
    public static int getCurrentVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            log("getVolume error: " + e);
            return 1;
        }
    }
    public static boolean validEmail(String emailAddress){
        return (emailAddress.indexOf("@") >=1) ;
    }
    /**
     * Removes dashes, spaces and '+' and then requires a positive long. "+60 12-345" becomes
     * 6012345 and passes. Letters, other punctuation, zero, or more digits than a long can hold
     * all fail.
     */
    public static boolean validPhoneNumber(String number){
        long long_phone_number = parseLongOrDefault(number.replace("-","").replace(" ", "").replace("+", ""), 0);
        if(long_phone_number>0) return true;
        return false;
    }
    /**
     * Produces, for example, "Samsung SM-X (13)": the manufacturer with its first letter
     * capitalized, then the raw model, then the OS release in parentheses.
     */
    public static String getDeviceModelAndVersion(){
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String os_version = "("+Build.VERSION.RELEASE+")";
        return capitalizeFirstChar(manufacturer)+" "+model+" "+os_version;
    }
    public static String capitalizeFirstChar(String s){ // Example: "Bidi is 19" => "Bidi is 19" ; "alliswell" => "Alliswell" ; "'Detail'" => "'Detail'"
        if(s==null || s.length()==0) return "";
        char firstChar = s.charAt(0);
        if (Character.isUpperCase(firstChar)) {
            return s;
        } else {
            return Character.toUpperCase(firstChar) + s.substring(1);
        }
    }

    /**
     * Null becomes "". Each space-separated word longer than one character gets an uppercase first
     * letter and lowercase rest, using Locale.US, so "hELLO wORLD" gives "Hello World".
     * Single-letter words are left as they are, and runs of inner spaces survive because empty
     * pieces are re-joined with a space.
     */
    public static String capitalizeAllWords(String str) {
        // Validate input string
        if (str == null) {
            str = "";     // If null set to empty string
        }
        str = str.trim();  // Remove beginning and trailing whitespace
        String[] words = str.split(" "); // Split the string into words
        String newstr = "";
        for (String word : words) {
            if (word.length() > 1) {
                word = word.substring(0, 1).toUpperCase(Locale.US)   // Uppercase the first letter in each word
                        + word.substring(1, word.length()).toLowerCase(Locale.US); // Lowercase the rest of the letters in each word
            }
            newstr += word + " ";
        }
        return newstr.trim(); // Return the string all capitalized
    }

    /**
     * Whole seconds since the epoch, with milliseconds truncated. This is the same unit the SQL
     * conversion helpers return.
     */
    public static long getEpochSeconds() {
        return new Date().getTime() / 1000;
    }
    /**
     * Uses the single-argument vibrate call with a duration in milliseconds. The app needs the
     * VIBRATE permission for it to work.
     */
    public static void vibrate(Context c, int milliseconds){
        Vibrator vib = (Vibrator) c.getSystemService(c.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
    /**
     * Plays a raw resource once on the notification stream. The player releases itself when
     * playback completes, or at once if setup fails. The descriptor is closed in finally after
     * setDataSource has been given the data.
     */
    public static void playSoundEffect(Context c, int mp3_R_raw_resource_id){
        MediaPlayer mediaPlayer = null;
        AssetFileDescriptor afd = null;
        try {
            mediaPlayer = new MediaPlayer();
            afd = c.getResources().openRawResourceFd(mp3_R_raw_resource_id);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                public void onCompletion(MediaPlayer mp) {
                    try{
                        mp.release();
                    }catch(Exception e){
                        //already dead
                    }
                }
            });
            // prepare is synchronous, so start only runs once the data source is ready. A failure
            // jumps to the catch, which releases the player.
            mediaPlayer.prepare();
            mediaPlayer.start();
        }catch(Exception e){
            e.printStackTrace();
            if(mediaPlayer!=null) mediaPlayer.release();
        }finally{
            closeQuietly(afd);
        }
    }
    /**
     * Hashes the UTF-8 bytes and formats each byte as two lowercase hex digits, giving 32
     * characters. Any exception leaves the result as an empty string, and a null input throws
     * inside the try, so it also returns "".
     */
    public static String md5(String str)  {
        String out = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes("UTF-8"));
            byte[] messageDigest = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest)
                hexString.append(String.format("%02x", 0xFF & aMessageDigest));
            out = hexString.toString();
        } catch (Exception e) {}
        return out;
    }
    public static String formatPrice2DecimalPoint(double thedouble){
        return formatPrice2DecimalPoint(thedouble, ".00");
    }
    public static String formatPrice2DecimalPointOrNone(double thedouble){
        return formatPrice2DecimalPoint(thedouble, "");
    }
    public static String formatPrice2DecimalPoint(double thedouble, String wholeAmountSuffix){
        // Grouping is taken from the last ',' to the end of the integer part, which is three
        // digits, so 1234567.5 gives "1,234,567.50". The default locale's separators apply, and the
        // ".00" check below only matches where '.' is the decimal separator.
        DecimalFormat df = new DecimalFormat("#,##0.00");
        String return2dp = df.format(thedouble);
        // Only a result ending in exactly zero cents contains ".00", because grouping separators
        // are commas. So 12 gives "12.00" by default, or "12" through the "OrNone" variant, while
        // 12.5 stays "12.50".
        if(return2dp.indexOf(".00")>0) return2dp= return2dp.replace(".00", wholeAmountSuffix);
        return return2dp;
    }


    /**
     * Sorts entries by value in ascending order into a LinkedHashMap, which keeps that order on
     * iteration. Collections.sort is stable, so entries with equal values keep the input map's
     * iteration order.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortMapByValue(Map<K, V> map) {

        List<Map.Entry<K, V>> list = new LinkedList<>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Reads the key as an array and returns its first object, or null when the array is empty. If
     * the value is not an array, the same key is read as a single object. If neither works, or the
     * key is missing, the result is null.
     */
    public static JSONObject getSingleJsonObjectByKey(JSONObject jsonobj, String jsonarr_key){
        JSONObject jsonobj_out=null;
        try{
            JSONArray jsonarr = jsonobj.getJSONArray(jsonarr_key);
            if(jsonarr.length()>0){
                jsonobj_out = jsonarr.getJSONObject(0);
            }
        }catch(Exception e){
            try{
                jsonobj_out = jsonobj.getJSONObject(jsonarr_key);
            }catch(JSONException e2){
              //leave it
            }
        }
        return jsonobj_out;
    }
    public static void openViewPhotoActivity_WebPhoto(Context c, String photo_url, File show_while_downloading_this_file){
        openViewPhotoActivity_WebPhoto(c, photo_url, show_while_downloading_this_file, true, null);
    }
    /**
     * The extras keys "theurl", "cacheFile", "save_and_share" and "caption" are what
     * ViewPhotoActivity reads, so both sides must change together. A null cache file is passed as
     * a null path.
     */
    public static void openViewPhotoActivity_WebPhoto(Context c, String photo_url, File show_while_downloading_this_file, boolean allowSaveAndShare, String caption){
        Intent i = new Intent(c, ViewPhotoActivity.class);
        i.putExtra("theurl", photo_url);
        i.putExtra("cacheFile", show_while_downloading_this_file!=null ? show_while_downloading_this_file.getAbsolutePath() : null);
        i.putExtra("save_and_share", allowSaveAndShare);
        i.putExtra("caption", caption);
        c.startActivity(i);
    }
    /**
     * Passes several photos by joining URLs and cache paths with commas in matching order, so the
     * list at index i pairs with URL i. "initial_photo_index" chooses the photo shown first. A
     * null file list sends a null cacheFile.
     */
    public static void openViewPhotoActivity_WebPhoto(Context c, ArrayList<String> photo_urls, ArrayList<File> show_while_downloading_these_files, int initial_index, boolean allowSaveAndShare){
        ArrayList<String> files_paths_list = new ArrayList<>();
        if(show_while_downloading_these_files!=null){
            for(int i=0; i<show_while_downloading_these_files.size(); i++){
                files_paths_list.add(show_while_downloading_these_files.get(i).getAbsolutePath());
            }
        }
        Intent i = new Intent(c, ViewPhotoActivity.class);
        i.putExtra("theurl", joinList(photo_urls));
        i.putExtra("cacheFile", show_while_downloading_these_files!=null ? joinList(files_paths_list) : null);
        i.putExtra("save_and_share", allowSaveAndShare);
        i.putExtra("initial_photo_index", initial_index);
        c.startActivity(i);
    }

    /**
     * Reads a fully qualified class name from a string resource and instantiates it with its
     * public no-argument constructor. Any failure, such as an unknown class or a class that does
     * not implement IntegrationInterface, is printed and gives null.
     */
    public static IntegrationInterface getIntegrator(Context c){
        String integrator_package_name = c.getString(R.string.INTEGRATION_INTERFACE_IMPLEMENTATION_CLASS);
        try {
            return (IntegrationInterface) Class.forName(integrator_package_name).newInstance();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void reportLogNow(Context c){
    }
    /**
     * Replaces the process-wide default uncaught-exception handler. It writes the full stack trace
     * to the error log under "leafdebug" and then kills the process, so the system crash dialog is
     * not shown. Call it once, early, because it replaces any handler installed before it.
     */
    public static void printStackTraceToLogcat(){
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                final StringWriter result = new StringWriter();
                final PrintWriter printWriter = new PrintWriter(result);
                e.printStackTrace(printWriter);
                Log.e("leafdebug", ""+result.toString());

                //exit now
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        });
    }


    /**
     * Null or odd-length input gives null. Each pair of characters is parsed as base-16 and
     * narrowed to a byte, so "0aff" gives {10, -1}. A non-hex pair throws NumberFormatException.
     */
    protected static byte[] hexToBytes(String hex) {
        if (hex == null)
            return null;
        else if (hex.length() % 2 == 1)
            return null;
        else {
            int len = hex.length() / 2;
            byte[] outarr = new byte[len];
            for (int i = 0; i < len; i++) {
                outarr[i] = (byte) Integer.parseInt(hex.substring(i * 2,
                        i * 2 + 2), 16);
            }
            return outarr;
        }
    }

    /**
     * Masks each byte to 0..255 and pads values below 16 with a leading zero, so every byte
     * becomes two lowercase characters and {10, -1} gives "0aff", the inverse of hexToBytes.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else {
            String out = "";
            for (int i = 0, len = bytes.length; i < len; i++) {
                if((bytes[i] & 0xff)<(16)){
                    out += "0"+Integer.toHexString(bytes[i] & 0xff);
                }else {
                    out += Integer.toHexString(bytes[i] & 0xff);
                }
            }
            return out;
        }
    }
    /**
     * Pads with '\0' characters up to the next multiple of 16 UTF-8 bytes. Since each '\0' is one
     * byte, 5 bytes get 11 more. An exact multiple such as 16 bytes still gets a full 16, so at
     * least one pad character is always added.
     */
    protected static String padString16WithNull (String toPad) throws UnsupportedEncodingException {
        byte[] jsonBytes = toPad.getBytes("UTF-8");
        int length = jsonBytes.length;
        int addPadding = 16 - (length%16);
        for(int i=0; i<addPadding; i++) toPad = toPad + '\0';
        return toPad;
    }

    /**
     * A key that is present but mapped to null returns null, not the default, because containsKey
     * is checked when the value is null. Only an absent key gives defaultValue.
     */
    public static <K, V> V mapGetOrDefault(Map<K, V> map, K key, V defaultValue) {
        final V value = map.get(key);
        if (value != null || map.containsKey(key)) {
            return value;
        }
        return defaultValue;
    }

    /**
     * False when the package has no launcher activity or the activity cannot be found. The launch
     * intent comes from PackageManager, and the LAUNCHER category is added to it before starting.
     */
    public static boolean launchAnotherApp(Context ctx, String package_name) {
        PackageManager manager = ctx.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(package_name);
            if (i == null) {
                return false;
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            ctx.startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
    /**
     * Builds the store details page URL for the package and opens it with ACTION_VIEW, to be
     * handled by the store app or a browser.
     */
    public static void launchPlayStoreWithAppPackage(Context ctx, String package_name){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+ package_name));
        ctx.startActivity(intent);
    }

    /**
     * Reports installed when PackageManager returns package info, and not installed on
     * NameNotFoundException.
     */
    public static boolean isPackageInstalled(Context ctx, String targetPackage){
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Multiplies degrees by π/180, so 180 gives π. getDistanceFromLatLonInKm uses it for both the
     * deltas and the latitudes.
     */
    public static double convertDegreeToRadius(double deg){
        return deg * (Math.PI/180);
    }


}
