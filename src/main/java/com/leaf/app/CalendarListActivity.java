/*
 * Shows calendar events from the local database as paged lists in two tabs, with month headers and
 * unread markers. A tab loads its first page when it is first clicked, and more pages load as the
 * scroll view nears the bottom. A background refresh, later resumes and "newcalendarevent"
 * notifications each call reload_if_has_new_calendar_events. That method compares the tab's rows
 * against the highest event id seen and, when newer rows exist, resetUI rebuilds both lists. Tab
 * clicks seed the per-tab state, so resetUI clears currentTab and clicks the tab again instead of
 * loading directly.
 */
package com.leaf.app;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;
import com.leaf.common.view.MyScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists calendar events from the local database in two tabs. Each tab keeps its own page number,
 * highest known event id, next-page flag and last month header in the maps keyed by Tab.
 */
public class CalendarListActivity extends LeafActivity {
    
    /**
     * Upcoming is shown as ViewFlipper child 0 and Past as child 1.
     */
    private static enum Tab {
        Upcoming, Past
    };
    
    /**
     * Null before the first tab click, and briefly inside resetUI so the same-tab guard in the
     * click handlers lets the click through.
     */
    private Tab currentTab;
    
    /**
     * Set in setupPage before the first tab click. It is used both as the SQL LIMIT row count and
     * as the page-to-offset multiplier.
     */
    private int itemsPerPage = 0;
    /**
     * Pages already loaded per tab; 0 means the tab has not loaded anything yet.
     */
    private LinkedHashMap<Tab, Integer> currPage;
    
    /**
     * Highest calendareventid seen per tab, used as the threshold for detecting new events.
     */
    private LinkedHashMap<Tab, Integer> lastLoadedCalEventId;
    /**
     * True when a row exists past the loaded pages. The scroll callback clears it before loading,
     * so repeated callbacks do not load the same page twice.
     */
    private LinkedHashMap<Tab, Boolean> hasnextpage;
    
    /**
     * Label of the last month header added to the tab, kept across pages so a page continuing the
     * same month adds no repeat header.
     */
    private LinkedHashMap<Tab, String> currMonthYear;
    
    private ViewFlipper viewflipper;
    
    /**
     * Static reference to the live activity, cleared in onPause once the activity is finishing.
     */
    public static CalendarListActivity instance;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // Assigned before super.onCreate so it is already set while the base class creates the
        // activity.
        instance = this;
        
        super.onCreate(savedInstanceState);
        
        // The maps start empty; the first click on a tab puts its entries in.
        currPage = new LinkedHashMap<Tab, Integer>();
        lastLoadedCalEventId = new LinkedHashMap<Tab, Integer>();
        hasnextpage = new LinkedHashMap<Tab, Boolean>();
        currMonthYear = new LinkedHashMap<Tab, String>();
        
        setContentView(R.layout.layout_calendarlist);

        __setSideMenuAndBackBtn(false,true);
        __setupWindowTitle(R.string.calendar_event);

        __delaySetupPage();
    }

    @Override
    protected void setupPage() {

        viewflipper = (ViewFlipper) findViewById(R.id.view_flipper);
        
        // set listener
        findViewById(R.id.upcomingtab).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A second click on the already shown tab does nothing.
                if(currentTab==Tab.Upcoming) return;
                
                currentTab = Tab.Upcoming;
                viewflipper.setDisplayedChild(0);
                
                UI.setTabSelected(ctx, R.id.upcomingtab, true);
                UI.setTabSelected(ctx, R.id.pasttab, false);
                                
                // Seeds the tab's entries the first time it is shown after creation or a reset.
                // Without them, unboxing the null map values in load_old_calendar_events would
                // throw a NullPointerException.
                if(lastLoadedCalEventId.get(currentTab) == null){
                    lastLoadedCalEventId.put(currentTab, 0);
                    currPage.put(currentTab, 0);
                    hasnextpage.put(currentTab, false);
                    currMonthYear.put(currentTab, "");
                }
                
                // Passing false loads only when the tab has no page yet, so switching back to a
                // tab keeps its list as it was.
                load_old_calendar_events(false);
                
                // After loading, checks for rows with ids above the tab's threshold.
                reload_if_has_new_calendar_events();

                // scroll to top
                scrollTop();
            }
        });
        
        // Same steps as the Upcoming handler, for the Past tab and flipper child 1.
        findViewById(R.id.pasttab).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(currentTab==Tab.Past) return;
                
                currentTab = Tab.Past;
                viewflipper.setDisplayedChild(1);
                
                UI.setTabSelected(ctx, R.id.upcomingtab, false);
                UI.setTabSelected(ctx, R.id.pasttab, true);
                                                
                // Same seeding as for Upcoming, so this tab's map values are present before
                // load_old_calendar_events unboxes them.
                if(lastLoadedCalEventId.get(currentTab) == null){
                    lastLoadedCalEventId.put(currentTab, 0);
                    currPage.put(currentTab, 0);
                    hasnextpage.put(currentTab, false);
                    currMonthYear.put(currentTab, "");
                }
                
                load_old_calendar_events(false);
                
                reload_if_has_new_calendar_events();

                // scroll to top
                scrollTop();
            }
        });
        
        // Must be set before the performClick below, because the first page load uses it in its
        // LIMIT clause.
        itemsPerPage = UI.getItemsPerPage(ctx, 45);
        
        // trigger default tab
        findViewById(R.id.upcomingtab).performClick();

        // setup innerSV listener to hide non visible images
        ((MyScrollView)findViewById(R.id.innerSV)).setHideNonVisibleImages(true);
        
        // setup OnAlmostScrolledBottomRunnable for innerSV
        ((MyScrollView)findViewById(R.id.innerSV)).setAlmostScrolledBottomRunnable(new Runnable() { 
            // Locking on ctx keeps two scroll callbacks from both seeing the flag as true.
            // Clearing the flag first blocks further loads until load_old_calendar_events sets it
            // again after finding another page.
            public void run() {
                synchronized(ctx) {
                    if(hasnextpage.get(currentTab)){
                        hasnextpage.put(currentTab, false);
                        load_old_calendar_events(true);
                    }
                }
            }
        });
        
        __showWindowTitleLoading(true);
        
        // The callback returns early once the activity has finished. Otherwise it hides the
        // loading indicator and rebuilds the lists if the refresh stored newer events.
        API.refreshCalendarEventAsync(ctx, new Runnable() {  public void run() {
            if(ctx == null || finished) return;
            __showWindowTitleLoading(false);
            
            reload_if_has_new_calendar_events();
        } });
    }

    /**
     * Posted to the scroll view so it runs after layout of the views just added, when the content
     * height is known.
     */
    private void scrollTop(){
        // scroll to top
        ((MyScrollView)findViewById(R.id.innerSV)).post(new Runnable(){
            @Override
            public void run(){
                ((MyScrollView)findViewById(R.id.innerSV)).fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }
    
    /**
     * Joins events with their groups. append_where_query goes straight after the join condition,
     * so it must start with AND, for example "AND ce.calendareventid > 12". Upcoming keeps events
     * that start today or later, or whose end date is set and not yet passed, oldest first. Past
     * keeps events that start or end on or before today, newest first. An event starting today, or
     * one running from yesterday to tomorrow, matches both tabs.
     */
    private String getSqlQuery(String append_where_query) {

        Calendar calendar = Calendar.getInstance();
        String todayDate = LeafUtility.dateformatter_sqldate.format(calendar.getTime());
        
        String q = "SELECT * FROM calendar_event AS ce, groups g " +
                "WHERE ce.togroupid = g.groupid " + append_where_query + " ";
        
        if(currentTab == Tab.Upcoming) {
            q += " AND (ce.start_date >= date('"+todayDate+"') OR (ce.end_date <> 'null' AND ce.end_date <> '' AND ce.end_date >= date('"+todayDate+"') )) ORDER BY ce.start_date ASC, ce.start_time ASC";
        } else {
            q += " AND (ce.start_date <= date('"+todayDate+"') OR (ce.end_date <> 'null' AND ce.end_date <> '' AND ce.end_date <= date('"+todayDate+"') )) ORDER BY ce.start_date DESC, ce.start_time DESC";
        }
        
        return q;
    }
    
    /**
     * Adds one page of rows to the current tab's layout. For example, with page 2 and 10 items per
     * page, the query uses LIMIT 20, 10. Afterwards a second query at the next offset decides
     * whether a load-more row and hasnextpage are set.
     */
    private void load_old_calendar_events(boolean getNextPage) {
        // avoid performance issue, skip if already loaded.
        if(!getNextPage && currPage.get(currentTab) != 0) return;

        DB mydb = DB.getInstance(ctx);

        LinearLayout contentLayout = null;

        if(currentTab == Tab.Upcoming) {
            contentLayout = (LinearLayout) findViewById(R.id.upcomingcontent);
        }else{
            contentLayout = (LinearLayout) findViewById(R.id.pastcontent);
        }

        Cursor cursor = null;
        Date date = null;
        String datestr = null;
        // Both queries run inside one transaction, which the finally block ends even if a query
        // throws.
        try{
            mydb.beginTransaction(false);

            String q = getSqlQuery("");

            int page = currPage.get(currentTab);

            cursor = mydb.rawQuery(q + " LIMIT " + page*itemsPerPage + ", " + itemsPerPage);

            if(cursor.getCount() > 0){
                // The first page clears the layout, removing an earlier placeholder. Later pages
                // only strip the trailing load-more and none-at-the-moment rows before appending.
                if(!getNextPage){ // first page
                    contentLayout.removeAllViews();
                }else{
                    __removeLoadMoreTextView(contentLayout);
                    __removeNoneAtTheMomentTextView(contentLayout);
                }

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    date = LeafUtility.convertStringToDate(cursor.getString(cursor.getColumnIndex("start_date")), "yyyy-MM-dd");
                    datestr = LeafUtility.dateformatter_nicemonthyear.format(date);

                    // Adds a header when the formatted month changes. Rows from March, March,
                    // April give two headers, one before the first row and one before the third.
                    if (!currMonthYear.get(currentTab).equals(datestr)) {
                        currMonthYear.put(currentTab, datestr);
                        // Add monthyear label
                        __addDarkGrayTitleTextView(contentLayout, datestr);
                    }

                    // Keeps the largest id among the loaded rows; the rows are ordered by date,
                    // not by id.
                    int newLastLoadedCalEventId = cursor.getInt(cursor.getColumnIndex("calendareventid"));
                    if(newLastLoadedCalEventId > lastLoadedCalEventId.get(currentTab)){
                        lastLoadedCalEventId.put(currentTab, newLastLoadedCalEventId);
                    }

                    contentLayout.addView(generateCalEventItem(cursor));

                    cursor.moveToNext();
                }
            }else{
                // An empty result adds the none-at-the-moment row instead of event rows.
                __addNoneAtTheMomentTextView(contentLayout);
            }
            cursor.close();

            // On the first page, also take the highest id among all rows of the tab, loaded or not.
            if(!getNextPage){
                // Raises the threshold to the highest id in the whole tab query, not just the
                // loaded page. If the first page holds ids up to 40 but the tab has 55, the
                // threshold becomes 55, so unloaded rows are not later seen as new.
                int maxCalEventId = LeafUtility.parseIntOrZero(mydb.queryDBFor1Item("SELECT MAX(calendareventid) FROM (" + q + ")", false));
                if(maxCalEventId > lastLoadedCalEventId.get(currentTab)){
                    lastLoadedCalEventId.put(currentTab, maxCalEventId);
                }
            }

            // The page counter advances even when the page was empty.
            currPage.put(currentTab, page + 1);
            hasnextpage.put(currentTab, false);

            // check whether a further page exists
            cursor = mydb.rawQuery(q + " LIMIT " + currPage.get(currentTab)*itemsPerPage + ", " + itemsPerPage);
            if(cursor.getCount() > 0){
                hasnextpage.put(currentTab, true);
                __addLoadMoreTextView(contentLayout);
            }
            cursor.close();

            mydb.setTransactionSuccessful();
        }finally{
            mydb.endTransaction();
        }
    }
    
    /**
     * Builds a row view for the cursor's current row. The view is tagged with its calendareventid,
     * which the click listener and onResume read back.
     */
    private View generateCalEventItem(Cursor cursor) {

        int calendar_eventid = 0;
        int togroupid = 0;
                
        final TextAndThumbnailView item;
        LinearLayout v =null;
        
        calendar_eventid = cursor.getInt(cursor.getColumnIndex("calendareventid"));
        togroupid = cursor.getInt(cursor.getColumnIndex("togroupid"));
        
        if(currentTab == Tab.Upcoming) {
            v = (LinearLayout) findViewById(R.id.upcomingcontent);
        }else{
            v = (LinearLayout) findViewById(R.id.pastcontent);
        }
        
        item = new TextAndThumbnailView(ctx, v);
        
        item.setTag(calendar_eventid);
        
        item.setBorderBtm(false);
        
        item.getLeftImageView().checkScrollViewPositionBeforeFirstRegen((MyScrollView)findViewById(R.id.innerSV));
        
        boolean foundPhotoImage = false;
        String images_filename = cursor.getString(cursor.getColumnIndex("images_filename"));
        // images_filename is split into names, and the first one that exists under
        // CALENDARPHOTO_FOLDER_PATH becomes the thumbnail.
        if(images_filename != null && images_filename.length() > 0){
            ArrayList<String> allImages = LeafUtility.splitStringToArrayList(images_filename);
            if(allImages.size() > 0){
                // show the first image that exists on disk
                for(String image : allImages){
                    File imageFile = new File(F.CALENDARPHOTO_FOLDER_PATH + image);
                    if(imageFile.exists()){
                        item.getLeftImageView().setupFilePhoto(imageFile.getAbsolutePath(), R.drawable.no_photo_avail);
                        foundPhotoImage = true;
                        break;
                    }
                }
            }
        }
        
        if(!foundPhotoImage){ // no photo in image folder? just use group image
            item.getLeftImageView().setupGroupPhoto(togroupid);
        }
                
        String darkGrayTxt = "";
        
        String start_time = cursor.getString(cursor.getColumnIndex("start_time"));
        String end_time = "";
        String start_date = cursor.getString(cursor.getColumnIndex("start_date"));
        String end_date = "";
        String title = cursor.getString(cursor.getColumnIndex("title"));
        

        // Empty end values are passed here, so this gives only the start line.
        darkGrayTxt = getCalendarFromAndTo(ctx, start_date, end_date, start_time, end_time, false);
        
        item.setText(darkGrayTxt, title, null); 
        
        // A read value of 0 shows the unread marker, which onResume later hides once the database
        // marks the event read.
        if(cursor.getInt(cursor.getColumnIndex("read")) == 0){
            item.showLeftMarker(true);
        }

        item.setOnClickListener(calItemClickListener);

        View view = item.toView();
        // Styling is applied after toView: a gray 14sp date line with no bottom padding, then a
        // bold dark 16sp title.
        TextView text = ((TextView)view.findViewById(R.id.text));
        text.setPadding(text.getPaddingLeft(), text.getPaddingTop(), text.getPaddingRight(), 0);
        text.setTypeface(text.getTypeface(), Typeface.NORMAL);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(Color.parseColor("#777777"));
        
        TextView text2 = ((TextView)view.findViewById(R.id.text2));
        text2.setTypeface(text.getTypeface(), Typeface.BOLD);
        text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text2.setTextColor(Color.parseColor("#222222"));

        return view;
    }
    
    /**
     * Builds one or two lines of text. The start time is used only when it is non-null, non-empty
     * and not the literal "null"; otherwise only the day is shown. A second line after "\n"
     * appears only for a valid end date, with the same rule for its time. addstartorend prefixes
     * the localized start and end labels. For example, start_time "null" and an empty end_date
     * give a single convertToSmartDay line.
     */
    public static String getCalendarFromAndTo(Context ctx, String start_date, String end_date, String start_time, String end_time, boolean addstartorend){
        String darkGrayTxt = "";
        
        String startorend = "";
        if(addstartorend){
            startorend = ctx.getString(R.string.start) + ": ";
        }

        if(start_time != null && start_time.length() > 0 && !start_time.equals("null")){
            darkGrayTxt = startorend + LeafUtility.convertToSmartDateTime(ctx, start_date + " " + start_time);
        }else{
            darkGrayTxt = startorend + LeafUtility.convertToSmartDay(ctx, start_date);
        }

        if(end_date != null && end_date.length() > 0 && !end_date.equals("null")){
            darkGrayTxt += "\n";

            if(addstartorend){
                darkGrayTxt += ctx.getString(R.string.end) + ": ";
            }

            if(end_time != null && end_time.length() > 0 && !end_time.equals("null")){
                darkGrayTxt += LeafUtility.convertToSmartDateTime(ctx, end_date + " " + end_time);
            }else{
                darkGrayTxt += LeafUtility.convertToSmartDay(ctx, end_date);
            }
        }

        return darkGrayTxt;
    }
    
    /**
     * Ignores views with no tag, or with a tag that parses to 0; otherwise it opens the event by
     * its id.
     */
    private View.OnClickListener calItemClickListener = new View.OnClickListener() { public void onClick(View v) {
        
        if(v.getTag() == null) return;
        
        int tag_calendareventid = LeafUtility.parseIntOrZero(v.getTag().toString());
        if (tag_calendareventid == 0) return;
        
        F.openCalendarEventActivity(ctx, tag_calendareventid);
    }};

    @Override
    public void onResume() {
        super.onResume();
        
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the posted notification with this fixed id on every resume.
        notificationManager.cancel(-743454596);

        // When resumeCount is above 1, checks for new events, then hides unread markers for rows
        // the database now marks as read.
        if(resumeCount > 1){
            __showWindowTitleLoading(false);

            // check and reload if only there are any new updates from server
            reload_if_has_new_calendar_events();

            // The lowercase tab names are used only as keys to walk both layouts.
            LinkedHashMap<String,LinearLayout> tabcontentmap = new LinkedHashMap<String,LinearLayout>();
            tabcontentmap.put(Tab.Upcoming.name().toLowerCase(), (LinearLayout) findViewById(R.id.upcomingcontent));
            tabcontentmap.put(Tab.Past.name().toLowerCase(), (LinearLayout) findViewById(R.id.pastcontent));

            for (Map.Entry<String, LinearLayout> entry : tabcontentmap.entrySet()) {
                LinearLayout llcontent = entry.getValue();
                if (llcontent.getChildCount() > 0) {
                    for (int i = 0; i < llcontent.getChildCount(); i++) {
                        View v = llcontent.getChildAt(i);
                        // Only tagged rows with a visible marker are checked, costing one database
                        // query per such row.
                        if (v.getTag() != null && v.findViewById(R.id.leftMarker) != null && v.findViewById(R.id.leftMarker).getVisibility() == View.VISIBLE) {
                            int tag_calendareventid = LeafUtility.parseIntOrZero(v.getTag().toString());
                            if (tag_calendareventid > 0) {

                                String q = "SELECT read FROM calendar_event WHERE calendareventid = " + tag_calendareventid;
                                int read = LeafUtility.parseIntOrZero(DB.getInstance(ctx).queryDBFor1Item(q));
                                if (read == 1) {
                                    v.findViewById(R.id.leftMarker).setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Counts the current tab's rows with an id above its threshold; the other tab is not checked.
     * Any match resets both lists.
     */
    private void reload_if_has_new_calendar_events() {
        // check and reload if only there are any new updates from server
        DB mydb = DB.getInstance(ctx);
        boolean any_new_updates = false;
        try{ Cursor cursor;
            mydb.beginTransaction(false);
            cursor = mydb.rawQuery(getSqlQuery("AND ce.calendareventid > " + lastLoadedCalEventId.get(currentTab)));
            if(cursor.getCount() > 0){
                F.log("has new");
                any_new_updates = true;
            }
            cursor.close();
            mydb.setTransactionSuccessful(); 
        }finally{ mydb.endTransaction(); }
        
        if(any_new_updates){ 
            resetUI();
        }
    }

    /**
     * Clears both layouts and all state maps, so each tab reloads from page 0 when next clicked.
     * Nulling currentTab lets performClick pass the same-tab guard and reseed the current tab;
     * with a null tab, nothing is clicked.
     */
    private void resetUI(){
        ((LinearLayout) findViewById(R.id.upcomingcontent)).removeAllViews();
        ((LinearLayout) findViewById(R.id.pastcontent)).removeAllViews();

        currPage = new LinkedHashMap<Tab, Integer>();
        lastLoadedCalEventId = new LinkedHashMap<Tab, Integer>();
        hasnextpage = new LinkedHashMap<Tab, Boolean>();
        currMonthYear = new LinkedHashMap<Tab, String>();

        if(currentTab == Tab.Upcoming){
            currentTab = null;
            findViewById(R.id.upcomingtab).performClick();
        }else if(currentTab == Tab.Past){
            currentTab = null;
            findViewById(R.id.pasttab).performClick();
        }

        // scroll to top
        scrollTop();
    }
    
    /**
     * The loading indicator is hidden for any key, but new events are checked only while the
     * window is active.
     */
    @Override
    public void onNotified(String key, JSONObject data)
    {
        __showWindowTitleLoading(false);
        
        if(!windowActive) return; 
        
        if(key.equals("newcalendarevent")){
            // check and reload if only there are any new updates from server
            reload_if_has_new_calendar_events();
        } 
    }
    
    @Override
    public void onBackPressed() {
        // A false result from __onBackPressedBehaviors stops the normal back handling.
        if(!__onBackPressedBehaviors()) return;
        
        super.onBackPressed();
    }
    
    @Override
    public void onDestroy() {

        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        
        super.onPause();
        
        // The static instance is cleared only when the activity is finishing, not on an ordinary
        // pause.
        if(finished) instance = null;
    }
    
    
}
