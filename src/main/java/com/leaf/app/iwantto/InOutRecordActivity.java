/*
 * Shows a paged list of in/out records loaded from the server, with optional filters by group, by
 * type and, when the server allows it, by date range. onCreate wires scroll paging and item taps,
 * then starts the first load; each successful response appends a page, moves the lasttimestamp
 * cursor, sets the footer and rebuilds the filter bar from the server's filter description. Every
 * filter choice edits filterBy or the date fields, resets the cursor, empties the list and reloads
 * from the first page. filterBy holds field=value pairs joined by ";;;", read by
 * retrieveFilterByKey and edited by updateFilterBy.
 */
package com.leaf.app.iwantto;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.leaf.app.adapter.InOutRecordArrayAdapter;
import com.leaf.app.database.DB;
import com.leaf.app.obj.AccessCardRecord;
import com.leaf.app.obj.DbGroup;
import com.leaf.app.obj.GenericInOutRecord;
import com.leaf.app.obj.InOutRecord;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.SystemAccount;
import com.leaf.app.obj.VisitorRecord;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.view.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InOutRecordActivity extends LeafActivity {

    /**
     * Wraps the same itemList object, so appending to or clearing itemList and then calling
     * notifyDataSetChanged is how rows change.
     */
    private InOutRecordArrayAdapter itemArrayAdapter;
    /**
     * Holds every page loaded under the current filters; any filter change clears it before
     * reloading, so pages from different filters never mix.
     */
    private ArrayList<InOutRecord> itemList = new ArrayList<>();
    private MyListView listView;
    /**
     * Paging cursor sent to the server; 0 asks for the first page, and each successful response
     * replaces it with the server's value for the next page.
     */
    private int lasttimestamp = 0;
    /**
     * Bumped by each load_records call; a response whose captured id no longer matches belongs to
     * an older request and is dropped.
     */
    private int loadRequestId = 0;
    /**
     * Set from the server's hasmore flag; the scroll callback clears it before loading, so
     * reaching the bottom again while a page is in flight starts no second request.
     */
    private boolean hasmore = false;
    /**
     * The server's available_filters object, kept from the first response that carries it; while
     * it is null the filter bar stays hidden.
     */
    private JSONObject availableFiltersObj;
    private boolean enableDateFilter = false;
    /**
     * Longest allowed custom range in days; the server's date_filter_max_days replaces it on each
     * response, and 31 is used when that key is missing.
     */
    private int dateFilterMaxDays = 31;

    /**
     * Pairs such as "id_group=5;;;type=visitor"; null or empty sends no filter_by parameter.
     */
    private String filterBy = null;

    /**
     * Both groups are rebuilt from availableFiltersObj on each refreshFiltersUI call; the click
     * listeners read these fields, so they always use the newest instance.
     */
    private FilterItemGroup groupFilter;
    private FilterItemGroup typeFilter;

    /**
     * Start and end are both set or both null; load_records sends a range only when both are
     * non-null.
     */
    private Date filterByStartDate;
    private Date filterByEndDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_in_out_record_listview);

        // Side menu and back button setup from the base activity, followed by the window title.
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(getString(R.string.in_out_records));

        listView = (MyListView) findViewById(R.id.listview);
        // The caller may pass a filter string so the very first page is already filtered.
        filterBy = getIntent().getStringExtra("filter_by");
        F.log("InOutRecordActivity intent filterBy=" + filterBy);
        // availableFiltersObj is still null here, so this call only hides the filter bar and
        // clears the list padding.
        refreshFiltersUI();

        itemArrayAdapter = new InOutRecordArrayAdapter(ctx, R.layout.infl_text_thumbnail_view, itemList);

        listView.prepareFooter();
        listView.setAdapter(itemArrayAdapter);

        // Runs when the list nears its bottom; the next page is requested only when the last
        // response reported more.
        listView.setAlmostScrolledBottomRunnable(4, new Runnable() {
            @Override
            public void run() {
                if (hasmore) {
                    hasmore = false;
                    // load next page
                    load_records();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps at positions past the loaded records, such as the footer row, are ignored.
                if (itemList.size() <= position) return;

                // The record kinds are checked in this order: visitor, access card, then generic,
                // and the first non-null one decides the action.
                if (itemList.get(position).visitorRecord != null) {
                    VisitorRecord p = itemList.get(position).visitorRecord;

                    Intent intent = new Intent(ctx, ViewVisitorDetailsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // The details screen receives the visitor's original JSON text rather than
                    // parsed fields.
                    intent.putExtra("json", p.original_json);
                    ctx.startActivity(intent);
                } else if (itemList.get(position).accessCardRecord != null) {
                    // blocked card notice
                    final AccessCardRecord r = itemList.get(position).accessCardRecord;
                    // Only a card with status 0 and a positive blocker id counts as blocked;
                    // tapping any other card record does nothing.
                    if (r.status == 0 && r.blocked_by_id_user > 0) {
                        // card is blocked. show proper message box

                        // check if management office
                        SystemAccount blockerAccount = DB.isManagementOfficeOrGuardHouse(ctx, r.blocked_by_id_user, true);
                        // A block by the management office gets a fixed message; any other blocker
                        // is named, together with the blocked date.
                        if (blockerAccount.accountType == SystemAccount.SystemAccountType.ManagementOffice) {
                            LeafUI.showMessageBox(ctx, R.string.access_card, R.string.card_blocked_by_management, null);
                        } else {
                            String name = DB.getUserName(ctx, r.blocked_by_id_user);
                            LeafUI.showMessageBox(ctx, getString(R.string.access_card), getString(R.string.card_blocked_by_x_on_y, name, r.blocked_date), null);
                        }
                    }
                } else {
                    // can't do anything with generic record
                    GenericInOutRecord r = itemList.get(position).genericInOutRecord;
                }
            }
        });
        // Starts the first page with lasttimestamp 0 and the filters set so far.
        load_records();
    }

    @Override
    protected void setupPage() {

    }

    /**
     * Requests one page using the cursor, filterBy and date range; the response appends records,
     * updates paging state and the filter bar, or offers a retry footer on failure.
     */
    private void load_records() {
        listView.showLoadingFooter(true);

        F.log("InOutRecordActivity load_records() filterBy=" + filterBy);
        // The id is captured in the handler so a response can tell whether it is still the latest
        // request.
        final int requestId = ++loadRequestId;

        // The start is sent at 00:00:00 and the end at 23:59:59 so both chosen days are covered in
        // full; both values are URL-encoded.
        String dateFilterString = "";
        if (filterByStartDate != null && filterByEndDate != null) {
            dateFilterString = "&filter_start_date=" + F.urlEncode(F.dateformatter_sqldate.format(filterByStartDate) + " 00:00:00");
            dateFilterString += "&filter_end_date=" + F.urlEncode(F.dateformatter_sqldate.format(filterByEndDate) + " 23:59:59");
        }

        // Requests 50 records per page; filter_by is added only when filterBy is non-empty.
        API.postAsync(ctx, "resident/in-out-records.php", "itemsperpage=" + 50 + "&lasttimestamp=" + lasttimestamp +
                (filterBy != null && filterBy.length() > 0 ? "&filter_by=" + F.urlEncode(filterBy) : "") + dateFilterString, 
                new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                // The response can arrive after the activity has gone, or after a newer request
                // has replaced it; nothing is touched in either case.
                if (ctx == null || requestId != loadRequestId) {
                    return;
                }
                __hideLoadingIndicator();

                if (ar.ok()) {
                    try {
                        // Records are appended, not replaced; fresh results rely on callers
                        // clearing itemList and lasttimestamp first. A missing records,
                        // lasttimestamp or hasmore key throws and skips the rest of this block.
                        JSONArray arr = ar.obj.getJSONArray("records");
                        ArrayList<InOutRecord> items = InOutRecord.fromJsonArray(ctx, arr);
                        itemList.addAll(items);
                        lasttimestamp = ar.obj.getInt("lasttimestamp");
                        hasmore = ar.obj.getBoolean("hasmore");

                        itemArrayAdapter.notifyDataSetChanged();

                        // Footer choice: no records shows the none-at-the-moment footer, more
                        // pages keep the loading footer, otherwise the footer is removed.
                        if (itemList == null || itemList.size() == 0) {
                            listView.showNoneAtTheMomentFooter(true);
                        } else if (hasmore) {
                            listView.showLoadingFooter(true);
                        } else {
                            listView.deleteFooter();
                        }

                        // Taken only while still null, so later pages keep the filter description
                        // first received.
                        if (availableFiltersObj == null) {
                            availableFiltersObj = ar.obj.optJSONObject("available_filters");
                        }

                        // A missing enable_date_filter reads as 0, which hides the date filter.
                        enableDateFilter = ar.obj.optInt("enable_date_filter") == 1;
                        dateFilterMaxDays = ar.obj.optInt("date_filter_max_days", 31);

                        // Rebuilt on every successful page so the date filter visibility follows
                        // the latest server flags.
                        refreshFiltersUI();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The retry footer repeats the same request with the current cursor and
                    // filters.
                    ar.toastError(ctx);
                    listView.showRetryFooter(new Runnable() {
                        @Override
                        public void run() {
                            load_records();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills the filter bar from availableFiltersObj. Both the "id_group" and "type" entries must
     * exist; if either is missing the JSONException skips the remaining wiring, but the bar is
     * still shown below.
     */
    private void refreshFiltersUI() {
        if (availableFiltersObj != null) {
            try {
                groupFilter = new FilterItemGroup(ctx, availableFiltersObj.getJSONObject("id_group"));
                typeFilter = new FilterItemGroup(ctx, availableFiltersObj.getJSONObject("type"));

                updateFilterText(groupFilter, (TextView) findViewById(R.id.groupFilterTV));
                findViewById(R.id.groupFilterTV).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chooseFilterItem(groupFilter, (TextView) findViewById(R.id.groupFilterTV));
                    }
                });

                updateFilterText(typeFilter, (TextView) findViewById(R.id.typeFilterTV));
                findViewById(R.id.typeFilterTV).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chooseFilterItem(typeFilter, (TextView) findViewById(R.id.typeFilterTV));
                    }
                });

                // The date filter is visible only while the server enables it; otherwise its view
                // is removed from the layout.
                if (enableDateFilter) {
                    updateDateFilterText();
                    findViewById(R.id.dateFilterTV).setVisibility(View.VISIBLE);
                    findViewById(R.id.dateFilterTV).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Offers "all dates" or a custom range; the second option is
                            // pre-checked when a range is active.
                            UI.showSelectionDialog(ctx, getString(R.string.date),
                                    new String[]{
                                            getString(R.string.all_x, getString(R.string.date)),
                                            getString(R.string.custom_date_range),
                                    },
                                    new Runnable[]{
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // setup for "All" (no filter)
                                                    filterByStartDate = null;
                                                    filterByEndDate = null;

                                                    updateDateFilterText();
                                                    lasttimestamp = 0;
                                                    hasmore = false;
                                                    itemList.clear();
                                                    itemArrayAdapter.notifyDataSetChanged();

                                                    load_records();
                                                }
                                            },
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // ask start date
                                                    F.toastLong(ctx, getString(R.string.start_date));
                                                    // The start picker opens on the current start date
                                                    // when one is set, otherwise today.
                                                    UI.selectDateDialog(ctx,
                                                            filterByStartDate != null ? F.convertSqlDateTimeToCalendar(F.dateformatter_sqldate.format(filterByStartDate) + " 00:00:00") : Calendar.getInstance(),
                                                            new DatePickerDialog.OnDateSetListener() {
                                                                @Override
                                                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                                                    // Date callbacks from a picker that is not on screen
                                                                    // are ignored.
                                                                    if (!view.isShown()) return;

                                                                    Calendar cal = Calendar.getInstance();
                                                                    // Only year, month and day are set; the time of day
                                                                    // stays at the current time, which load_records
                                                                    // drops by formatting the date alone.
                                                                    cal.set(year, monthOfYear, dayOfMonth);
                                                                    final java.util.Date startDate = cal.getTime();

                                                                    // ask end date
                                                                    F.toastLong(ctx, getString(R.string.end_date));
                                                                    // The end picker opens on the chosen start date.
                                                                    UI.selectDateDialog(ctx,
                                                                            F.convertSqlDateTimeToCalendar(F.dateformatter_sqldatetime.format(startDate)),
                                                                            new DatePickerDialog.OnDateSetListener() {
                                                                                @Override
                                                                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                                                                    if (!view.isShown()) return;

                                                                                    Calendar cal = Calendar.getInstance();
                                                                                    cal.set(year, monthOfYear, dayOfMonth);
                                                                                    final java.util.Date endDate = cal.getTime();

                                                                                    // An end before the start is refused; the same day
                                                                                    // for both is allowed.
                                                                                    if (startDate.getTime() > endDate.getTime()) {
                                                                                        // invalid date range
                                                                                        UI.showMessageBox(ctx, R.string.sorry, R.string.invalid_date_range, null);
                                                                                        return;
                                                                                    }

                                                                                    // Whole days between the two dates, truncated: 31
                                                                                    // days apart gives 31, which passes the default
                                                                                    // limit of 31, while 32 days apart is refused.
                                                                                    int diffDays = (int) ((endDate.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24));
                                                                                    if (diffDays > dateFilterMaxDays) {
                                                                                        // too long days between 2 dates
                                                                                        UI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.max_x, getString(R.string.x_days, dateFilterMaxDays + "")), null);
                                                                                        return;
                                                                                    }

                                                                                    // OK to confirm this filter
                                                                                    filterByStartDate = startDate;
                                                                                    filterByEndDate = endDate;
                                                                                    updateDateFilterText();
                                                                                    lasttimestamp = 0;
                                                                                    hasmore = false;
                                                                                    itemList.clear();
                                                                                    itemArrayAdapter.notifyDataSetChanged();

                                                                                    load_records();
                                                                                }
                                                                            }
                                                                    );
                                                                }
                                                            }
                                                    );
                                                }
                                            },
                                    },
                                    null,
                                    null,
                                    (filterByStartDate != null && filterByEndDate != null ? 1 : 0)
                            );
                        }
                    });
                } else {
                    findViewById(R.id.dateFilterTV).setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The list is padded by 45 dp so its first row sits below the filter bar; without
            // filters the padding goes back to 0.
            __show(R.id.filterByLL);
            if (listView != null) {
                listView.setPadding(0, UI.convertDpToPx(ctx, 45), 0, 0);
            }
        } else {
            __hide(R.id.filterByLL);
            if (listView != null) {
                listView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Shows a single-choice dialog for one filter group, with "All" at index 0 and the group's
     * items after it; choosing any entry updates filterBy and the label, then reloads from the
     * first page.
     */
    private void chooseFilterItem(final FilterItemGroup filter, final TextView filterTV) {
        // A group with no items shows no dialog.
        if (filter == null || filter.filterItems == null || filter.filterItems.size() == 0) {
            return;
        }

        // One extra slot in each array for the "All" entry at index 0.
        String[] names = new String[filter.filterItems.size() + 1];
        Runnable[] runnables = new Runnable[filter.filterItems.size() + 1];

        // Stays 0, the "All" entry, unless an item matches the active pair.
        int checkedIndex = 0;
        int k = 1;
        // The whole "field=value" pair is compared with each item's filterByString, so an item's
        // filterByString is matched as a complete pair.
        String currentKey = retrieveFilterByKey(filter.field);

        // first item: All (no filter)
        {
            names[0] = String.format(getString(R.string.all_x), filter.title);
            runnables[0] = new Runnable() {
                @Override
                public void run() {
                    // remove this key value pair from filterBy
                    updateFilterBy(filter.field, null);
                    updateFilterText(filter, filterTV);
                    lasttimestamp = 0;
                    hasmore = false;
                    itemList.clear();
                    itemArrayAdapter.notifyDataSetChanged();
                    load_records();
                }
            };
        }

        for (final FilterItem i : filter.filterItems) {
            names[k] = i.title;
            runnables[k] = new Runnable() {
                @Override
                public void run() {
                    // replace this key with the new value
                    updateFilterBy(filter.field, i.filterByString);
                    updateFilterText(filter, filterTV);

                    lasttimestamp = 0;
                    hasmore = false;
                    itemList.clear();
                    itemArrayAdapter.notifyDataSetChanged();
                    load_records();
                }
            };

            if (currentKey != null && currentKey.equals(i.filterByString)) {
                checkedIndex = k;
            }

            k++;
        }

        UI.showSelectionDialog(ctx, filter.title, names, runnables, null, null, checkedIndex);
    }

    /**
     * Returns the whole pair, not just the value: for "id_group=5;;;type=visitor" and key "type"
     * it returns "type=visitor". The text before the first "=" must equal keyName, and null comes
     * back when filterBy is null or no pair matches.
     */
    private String retrieveFilterByKey(String keyName) {
        // retrieve first occurence key=value pair
        if (filterBy != null) {
            String[] pieces = filterBy.split(";;;");
            if (pieces.length <= 0) {
                return null;
            }

            for (String s : pieces) {
                String[] pieces2 = s.split("=");
                if (pieces2.length > 1) {
                    if (pieces2[0].equals(keyName)) return s;
                }
            }
        }

        return null;
    }

    /**
     * Replaces or removes this field's pair with String.replace, or appends a new pair after a
     * ";;;" separator, then trims one separator from each end.
     */
    private void updateFilterBy(String keyName, String newKeyAndValue) {
        // newKeyAndValue = field=value, null = unfilter this field
        if (filterBy != null && filterBy.contains(keyName + "=")) {
            String filterByKeyValue = retrieveFilterByKey(keyName);
            if (filterByKeyValue != null) {
                if (newKeyAndValue != null) {
                    filterBy = filterBy.replace(filterByKeyValue, newKeyAndValue);
                } else {
                    filterBy = filterBy.replace(filterByKeyValue, "");
                }
            }
        } else if (newKeyAndValue != null) {
            if (filterBy == null) {
                // A null filterBy starts as an empty string so the first pair is added without a
                // separator.
                filterBy = "";
            } else if (filterBy.length() > 0) {
                filterBy += ";;;";
            }
            filterBy += newKeyAndValue;
        }

        // Removing the last pair leaves a trailing separator: "id_group=5;;;type=visitor" becomes
        // "id_group=5;;;", which is trimmed to "id_group=5".
        if (filterBy != null && filterBy.endsWith(";;;")) {
            filterBy = filterBy.substring(0, filterBy.length() - (";;;".length()));
        }
        if (filterBy != null && filterBy.startsWith(";;;")) {
            filterBy = filterBy.substring(";;;".length());
        }
        F.log("updateFilterBy() latest filterBy=" + filterBy);
    }

    /**
     * Shows the title of the item whose pair matches the active one, or "All <group title>" when
     * no pair is set or none matches.
     */
    private void updateFilterText(FilterItemGroup filter, TextView filterTV) {
        String filterByKeyValue = retrieveFilterByKey(filter.field);
        if (filterByKeyValue != null) {
            boolean updated = false;
            for (FilterItem i : filter.filterItems) {
                if (i.filterByString.equals(filterByKeyValue)) {
                    filterTV.setText(i.title);
                    updated = true;
                    break;
                }
            }
            if (!updated) {
                filterTV.setText(String.format(getString(R.string.all_x), filter.title));
            }
        } else {
            filterTV.setText(String.format(getString(R.string.all_x), filter.title));
        }
    }

    /**
     * Shows the active range or the "all dates" label; a range with only one end set is cleared to
     * both null here.
     */
    private void updateDateFilterText() {
        TextView tv = (TextView) findViewById(R.id.dateFilterTV);

        if (filterByStartDate != null && filterByEndDate != null) {
            tv.setText(F.dateformatter_nicedate.format(filterByStartDate) + " - " + F.dateformatter_nicedate.format(filterByEndDate));
        } else {
            // no filter
            filterByStartDate = null;
            filterByEndDate = null;
            tv.setText(getString(R.string.all_x, getString(R.string.date)));
        }
    }

    /**
     * One selectable filter value: its display title and the "field=value" pair written into
     * filterBy.
     */
    public static class FilterItem {
        public String title;
        public String filterByString;

        /**
         * Each value in o must be an object with a "filter_by" string; its title comes from
         * "titles" via DbGroup.getIconTitle, or else from "title". An entry that fails to parse is
         * skipped, and the rest keep JSONObject key order.
         */
        public static ArrayList<FilterItem> fromJsonObject(Context ctx, JSONObject o) {
            ArrayList<FilterItem> list = new ArrayList<>();
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                try {
                    JSONObject o2 = o.getJSONObject(keys.next());
                    FilterItem i = new FilterItem();
                    i.filterByString = o2.getString("filter_by");
                    if (o2.has("titles")) {
                        i.title = DbGroup.getIconTitle(ctx, o2.getString("titles"), "");
                    } else {
                        i.title = o2.optString("title");
                    }
                    list.add(i);
                } catch (Exception e) {
                    // invalid data, not return this record
                    e.printStackTrace();
                }
            }
            return list;
        }
    }

    /**
     * One filter group: the field name used as the key in filterBy, its display title and its
     * items. If parsing fails part way, the fields not yet set remain null.
     */
    public class FilterItemGroup {
        public String field;
        public String title;
        public ArrayList<FilterItem> filterItems;

        public FilterItemGroup(Context ctx, JSONObject o) {
            // parse FilterItem objects in GROUP
            try {
                field = o.getString("field");
                if (o.has("titles")) {
                    title = DbGroup.getIconTitle(ctx, o.getString("titles"), "");
                } else {
                    title = o.optString("title");
                }

                // A missing "filters" object gives an empty list, which makes chooseFilterItem
                // return without a dialog.
                if (o.optJSONObject("filters") != null) {
                    filterItems = FilterItem.fromJsonObject(ctx, o.getJSONObject("filters"));
                } else {
                    filterItems = new ArrayList<>();
                }
            } catch (Exception e) {
                // invalid field in JSON object
                e.printStackTrace();
            }
        }
    }
}
