package com.leaf.app.iwantto.appointment;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import com.leaf.app.iwantto.MyBookingAndAppointmentActivity;
import com.leaf.app.obj.GuestListHouse;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.CheckBoxFormItem;
import com.leaf.common.uiobject.DateFormItem;
import com.leaf.common.uiobject.EditTextFormItem;
import com.leaf.common.uiobject.SpinnerFormItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestListActivity extends LeafActivity {
    private ArrayList<GuestListHouse> housesArray = new ArrayList<GuestListHouse>();
    private JSONArray membersArr, previousGuestlistArr, previousVisitorArr, favoriteGuestArr;
    private LinearLayout formLL;

    private int guestlistId = 0;
    private int preselectIdGroup = 0;
    private boolean hasdatetime = false;

    private boolean modified = false;

    private SpinnerFormItem houseSpinnerFI, deliveryServiceSpinnerFI;
    private DateFormItem eventDateFI;

    private EditTextFormItem eventNameFI, deliveryNameFI, deliveryVehicleNumFI, otherDeliveryServiceFI;
    private CheckBoxFormItem eventConfirmedFI;

    // for picking date
    private int mYear, mMonth, mDay, mHour, mMinute, thisYear, thisMonth, thisDay, thisHour, thisMinute;

    private boolean canedit = true, isdeletable = true;

    private String fixed_time, fixed_eventtitle;

    private boolean saveAfterSelectDate;

    private String mode = "guest";
    private String current_mode;

    private int tolerancemins = Settings.appointment_tolerance_default;
    /**
     * Static, so it outlives this screen; it holds the id from the latest successful save.
     */
    public static int createdGuestListId;
    private int inviteMemberIdxAfterSave, fixed_groupid;
    private boolean sendEmailWhenSave, singleGuestMode, sendSmsWhenSave;
    private int facilityBookingId;

    /**
     * Builds the form from one guest-list response: houses, mode, date and tolerance, members, and
     * the save handler. Closes the screen when the response or the filters leave no house.
     */
    private void processSingleGLJson(JSONObject res) {
        try {
            final JSONArray housesRawArray = res.getJSONArray("houses");
            if (housesRawArray.length() == 0) {
                LeafUI.showMessageBox(ctx, R.string.sorry, R.string.no_unit_error, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GuestListActivity.this.finish();
                    }

                }, false);
                return;
            }

            // When the flag is absent, the current single-guest value is kept.
            singleGuestMode = res.optInt("is_single_guest", singleGuestMode ? 1 : 0) == 1;

            mode = res.optString("is_delivery").equals("1") ? "delivery" : "guest";
            // Contractor screens keep their own title.
            if (!current_mode.equals("contractor")) __updateWindowTitle(getPageTitle());

            findViewById(R.id.innerSV).setVisibility(View.VISIBLE);
            if (!singleGuestMode && !mode.equals("delivery")) findViewById(R.id.tabs).setVisibility(View.VISIBLE);

            // With the confirm checkbox removed, its field is set to null. Later code shows the
            // confirmed state in the subtitle and sends an empty is_confirmed.
            if (res.optInt("hide_confirm_checkbox") == 1) {
                if (eventConfirmedFI != null) {
                    formLL.removeView(eventConfirmedFI.toView());
                    eventConfirmedFI = null;
                }
            }

            // "Now" is kept in the this* fields. The m* fields start from now but are replaced by
            // a fixed time or by the saved visit date.
            Calendar cal = Calendar.getInstance();
            thisYear = cal.get(Calendar.YEAR);
            thisMonth = cal.get(Calendar.MONTH);
            thisDay = cal.get(Calendar.DAY_OF_MONTH);
            thisHour = cal.get(Calendar.HOUR_OF_DAY);
            thisMinute = cal.get(Calendar.MINUTE);

            // A fixed time overrides now and locks the date picker.
            if (fixed_time != null) {
                cal = LeafUtility.convertSqlDateTimeToCalendar(fixed_time);
                eventDateFI.setEnabled(false);
            }

            mYear = cal.get(Calendar.YEAR);
            mMonth = cal.get(Calendar.MONTH);
            mDay = cal.get(Calendar.DAY_OF_MONTH);
            mHour = cal.get(Calendar.HOUR_OF_DAY);
            mMinute = cal.get(Calendar.MINUTE);

            if (fixed_time != null) {
                eventDateFI.setDate(cal.getTime());
                this.hasdatetime = true;

                updateToleranceRangeTv();
            }

            // Anything but isover 0 makes the list read-only. Deleting needs an explicit
            // isdeletable of 1.
            canedit = res.optInt("isover", 0) == 0;
            isdeletable = res.optInt("isdeletable", 0) == 1;

            refreshRightSideMenu();

            JSONObject tmp;

            int preselectIdHouse = 0;
            // A facility-booking list is limited to the house of that booking.
            if (res.getInt("facility_bookingid") > 0 && (tmp = res.optJSONObject("settings")) != null)
                preselectIdHouse = tmp.getInt("houseid");

            this.housesArray.clear();
            ArrayList<String> houseNames = new ArrayList<String>();

            int preselectIdx = -1, idx = 0;
            for (int i = 0; i < housesRawArray.length(); ++i) {
                JSONObject obj = housesRawArray.getJSONObject(i);

                // Houses outside the fixed group, or not the booked house, are left out. Spinner
                // positions therefore index housesArray, not the raw response.
                if (fixed_groupid > 0 && obj.getInt("groupid") != fixed_groupid) continue;
                if (preselectIdHouse > 0 && obj.getInt("houseid") != preselectIdHouse) continue;

                GuestListHouse house = GuestListHouse.fromJsonObject(ctx, obj);
                if (house != null) {
                    // Group preselection applies only to new lists, and only the first matching
                    // house is used.
                    if (this.guestlistId == 0 && preselectIdx == -1)
                        if (preselectIdGroup > 0 && obj.getInt("groupid") == preselectIdGroup) {
                            preselectIdx = idx;
                        }

                    houseNames.add(house.name);
                    this.housesArray.add(house);

                    ++idx;
                }
            }

            // Filtering can remove every house, which is handled like an empty response.
            if (this.housesArray.size() == 0) {
                LeafUI.showMessageBox(ctx, R.string.sorry, R.string.no_unit_error,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GuestListActivity.this.finish();
                            }

                        }, false);
                return;
            }

            houseSpinnerFI.setSpinnerItems(houseNames.toArray(new String[0]));

            // The booked house cannot be changed.
            if (preselectIdHouse > 0)
                houseSpinnerFI.getSpinner().setEnabled(false);

            // The response's default tolerance replaces the app default; a saved list overrides it
            // again below.
            this.tolerancemins = res.optInt("appointment_tolerance_default", Settings.appointment_tolerance_default);

            JSONObject settings = res.optJSONObject("settings");

            if (settings != null) {
                String eventTitle = "";

                int houseId = settings.getInt("houseid");
                int houseIdx = -1;
                for (int i = 0; i < this.housesArray.size(); ++i) {
                    if (this.housesArray.get(i).id_house == houseId) {
                        houseIdx = i;
                        break;
                    }
                }

                if (houseIdx >= 0)
                    this.houseSpinnerFI.getSpinner().setSelection(houseIdx);

                eventTitle = settings.getString("eventname");

                if (this.mode.equals("delivery")) {
                    String[] deliveryServices = getSelectedHouseObject().getDeliveryServiceNames(ctx);

                    // This package uses its own list of delivery service names.
                    if (ctx.getPackageName().equals("com.leaf.setiacommunity"))
                        deliveryServices = getSelectedHouseObject().getDeliveryServiceNames_setia(ctx);

                    this.deliveryServiceSpinnerFI.setSpinnerItems(deliveryServices);

                    int idServiceIdx = -1;
                    for (int i = 0; i < deliveryServices.length; ++i)
                        if (deliveryServices[i].equals(eventTitle)) {
                            idServiceIdx = i;
                            break;
                        }

                    if (idServiceIdx >= 0) {
                        this.deliveryServiceSpinnerFI.getSpinner().setSelection(idServiceIdx);
                        this.otherDeliveryServiceFI.toView().setVisibility(View.GONE);
                    } else {
                        // A saved service name that is not in the list selects the last, free-text
                        // entry and puts the name into the other-service field.
                        this.deliveryServiceSpinnerFI.getSpinner().setSelection(deliveryServices.length - 1);
                        this.otherDeliveryServiceFI.toView().setVisibility(View.VISIBLE);
                        this.otherDeliveryServiceFI.setValue(eventTitle);
                    }

                    refreshDeliveryServiceSpinnerUIAndLogo();
                } else {
                    this.eventNameFI.setValue(eventTitle);

                    // Lists tied to a facility booking keep the booking's event name read-only,
                    // wrapped over several lines.
                    if (res.getInt("facility_bookingid") > 0) {
                        this.eventNameFI.getEditText().setEnabled(false);
                        this.eventNameFI.getEditText().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        this.eventNameFI.getEditText().setSingleLine(false);
                    }
                }

                // update datetime

                String str_sql_time = settings.getString("visitdate");

                cal = LeafUtility.convertSqlDateTimeToCalendar(str_sql_time);

                mYear = cal.get(Calendar.YEAR);
                mMonth = cal.get(Calendar.MONTH);
                mDay = cal.get(Calendar.DAY_OF_MONTH);
                mHour = cal.get(Calendar.HOUR_OF_DAY);
                mMinute = cal.get(Calendar.MINUTE);

                // A booking-linked visit time is pinned as the fixed time.
                if (res.getInt("facility_bookingid") > 0) fixed_time = str_sql_time;

                if (this.eventConfirmedFI != null) {
                    this.eventConfirmedFI.getCheckBox().setChecked(settings.optInt("is_confirmed", 0) == 1);
                } else {
                    __updateWindowSubtitle(getString(settings.optInt("is_confirmed", 0) == 1 ? R.string.confirmed : R.string.unconfirmed));
                }

                eventDateFI.setDate(cal.getTime());

                hasdatetime = true;
                // Loading values into the form above must not count as an edit.
                modified = false;

                tolerancemins = settings.getInt("tolerancemins");

                // A stored tolerance longer than the slider maximum is read back as an overnight
                // stay. The form switches to the days entry and hides the slider and range texts.
                if (tolerancemins > getMaxTolerance()) {
                    ((CheckBox) findViewById(R.id.checkbox_overnight)).setChecked(true);
                    findViewById(R.id.seekbar).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tolerancetv)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.fromtv)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.rangetv)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.untiltv)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.overnighttv)).setVisibility(View.VISIBLE);
                    ((EditText) findViewById(R.id.overnightet)).setVisibility(View.VISIBLE);
                    // Whole days only. Integer division drops the remainder, so 2880 minutes show
                    // as 2 and 3000 minutes also show as 2.
                    Integer n = Integer.valueOf(tolerancemins / 24 / 60);
                    F.log(n.toString());
                    ((EditText) findViewById(R.id.overnightet)).setText(n.toString());
                } else {
                    updateToleranceRangeTv();
                }
            } else {
                // A new list hides the tolerance section, and the group preselection found above
                // is applied.
                findViewById(R.id.toleranceRL).setVisibility(View.GONE);
                if (preselectIdx >= 0) this.houseSpinnerFI.getSpinner().setSelection(preselectIdx);

                if (this.mode.equals("delivery")) {
                    String[] deliveryServices = getSelectedHouseObject().getDeliveryServiceNames(ctx);

                    if (ctx.getPackageName().equals("com.leaf.setiacommunity"))
                        deliveryServices = getSelectedHouseObject().getDeliveryServiceNames_setia(ctx);

                    this.deliveryServiceSpinnerFI.setSpinnerItems(deliveryServices);

                    refreshDeliveryServiceSpinnerUIAndLogo();
                }
            }

            JSONArray tmpArr = res.optJSONArray("members");
            if (tmpArr != null) this.membersArr = tmpArr;
            this.updateInvitedHashMap();

            // Missing arrays become empty ones, so later code can read their length without null
            // checks.
            if ((this.previousGuestlistArr = res.optJSONArray("previousguestlists")) == null)
                this.previousGuestlistArr = new JSONArray();

            if ((this.previousVisitorArr = res.optJSONArray("previousvisitors")) == null)
                this.previousVisitorArr = new JSONArray();

            // Unlike the arrays above, this stays null when absent.
            this.favoriteGuestArr = res.optJSONArray("favoriteguests");

            final SeekBar seekbar = (SeekBar) findViewById(R.id.seekbar);
            updateToleranceMinMax();

            String huoseID = "houseid=" + this.housesArray.get(this.houseSpinnerFI.getSpinner().getSelectedItemPosition()).id_house;
            F.log("overnight" + huoseID);
            // One-element array so the callback can overwrite it. If the request fails or has no
            // max_day, the overnight label and the 1-to-max input filter still use the default of
            // 7 days.
            final String[] maxDay = {"7"};

            final EditText overnightet = (EditText) findViewById(R.id.overnightet);
            // The allowed overnight length is fetched per house. It is fetched again whenever the
            // house selection changes.
            API.postAsync(ctx, "groups/get-overnight-info.php", huoseID, new API.APIResponseHandler() {
                @Override
                public void processResponse(API.APIResponse ar) {
                    if (ar.ok()) {
                        JSONObject o = ar.obj;
                        try {
                            maxDay[0] = o.getString("max_day");
                            F.log("overnight" + maxDay[0]);
                            ((TextView) GuestListActivity.this.findViewById(R.id.overnighttv)).setText(Html.fromHtml(getString(R.string.overnight_x_day, maxDay[0])));
                            overnightet.setFilters(new InputFilter[]{new InputFilterMinMax("1", maxDay[0])});
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ((TextView) GuestListActivity.this.findViewById(R.id.overnighttv)).setText(Html.fromHtml(getString(R.string.overnight_x_day, maxDay[0])));
                            overnightet.setFilters(new InputFilter[]{new InputFilterMinMax("1", maxDay[0])});
                        }
                    } else {
                        ((TextView) GuestListActivity.this.findViewById(R.id.overnighttv)).setText(Html.fromHtml(getString(R.string.overnight_x_day, maxDay[0])));
                        overnightet.setFilters(new InputFilter[]{new InputFilterMinMax("1", maxDay[0])});
                    }
                }
            });

            final CheckBox ckb_overnight = (CheckBox) findViewById(R.id.checkbox_overnight);
            if (mode.equals("contractor") || mode.equals("delivery")) {
                overnightet.setVisibility(View.INVISIBLE);
                ckb_overnight.setVisibility(View.INVISIBLE);
            }
            ((CheckBox) findViewById(R.id.checkbox_tolerance)).setVisibility(View.VISIBLE);
            seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean byuser) {
                    LeafUtility.vibrate(ctx, 30);

                    GuestListActivity.this.modified = true;

                    // The slider position is a step count above the minimum. If the step were 15
                    // and the minimum 30, position 2 would give 60 minutes.
                    GuestListActivity.this.tolerancemins = progress * getToleranceStep() + getMinTolerance();

                    updateToleranceRangeTv();
                }

            });

            final CheckBox ckb_overnight2 = (CheckBox) findViewById(R.id.checkbox_overnight);
            // The same checkbox means multiple entry for contractors and overnight stay otherwise,
            // with matching labels.
            if (current_mode.equals("contractor")) ckb_overnight2.setText("Allow Multiple Entry");
            else ckb_overnight2.setText("Overnight Stay");

            ckb_overnight2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (current_mode.equals("contractor")) {
                        if (((CheckBox) view).isChecked()) {
                            seekbar.setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.tolerancetv)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.fromtv)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.rangetv)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.untiltv)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.overnighttv)).setVisibility(View.GONE);
                            ((EditText) findViewById(R.id.overnightet)).setVisibility(View.GONE);

                            if (((CheckBox) findViewById(R.id.checkbox_tolerance)).isChecked()) {
                                Calendar cal = Calendar.getInstance();
                                cal.set(mYear, mMonth, mDay, mHour, mMinute);

                                Date date = cal.getTime();

                                // The "D" pattern gives the day of the year. When start and end
                                // fall on the same numbered day only the time is shown; otherwise
                                // the date is shown too.
                                SimpleDateFormat FormatDateDirection = new SimpleDateFormat("D");

                                {
                                    // start 30 minutes earlier for advance entry
                                    date = new Date(date.getTime()
                                            - (isValidityDurationMode() ? 0 : tolerancemins * 1000 * 60) - (1000 * 60 * 30));

                                    String startDateString = (FormatDateDirection.format(date).equals(FormatDateDirection.format(cal.getTime()))) ? LeafUtility.dateformatter_nicetime.format(date) : LeafUtility.dateformatter_nicedatetime.format(date);

                                    String finishDateString = "";

                                    // The overnight checkbox is read live here, so the end shown
                                    // depends on its state at the moment of the click.
                                    if (current_mode.equals("contractor") && ((CheckBox) findViewById(R.id.checkbox_overnight)).isChecked()) {
                                        Date dateFinish = new Date(cal.getTime().getTime());
                                        Calendar calFinish = Calendar.getInstance();
                                        calFinish.setTime(dateFinish);
                                        // Multiple entry for contractors runs until 23:59 of the
                                        // visit day, whatever the tolerance.
                                        calFinish.set(Calendar.HOUR_OF_DAY, 23);
                                        calFinish.set(Calendar.MINUTE, 59);
                                        calFinish.set(Calendar.SECOND, 0);
                                        calFinish.set(Calendar.MILLISECOND, 0);
                                        dateFinish = calFinish.getTime();
                                        finishDateString = (FormatDateDirection.format(dateFinish).equals(FormatDateDirection.format(cal.getTime()))) ? LeafUtility.dateformatter_nicetime.format(dateFinish) : LeafUtility.dateformatter_nicedatetime.format(dateFinish);
                                    } else {
                                        Date dateFinish = new Date(cal.getTime().getTime());
                                        dateFinish.setTime(cal.getTime().getTime() + tolerancemins * 1000 * 60);
                                        finishDateString = (FormatDateDirection.format(dateFinish).equals(FormatDateDirection.format(cal.getTime()))) ? LeafUtility.dateformatter_nicetime.format(dateFinish) : LeafUtility.dateformatter_nicedatetime.format(dateFinish);
                                    }


                                    ((TextView) findViewById(R.id.rangetv)).setText(String.format(getString(R.string.x_leaf_id_valid_between_x_to_x),
                                            getString(R.string.guests),
                                            startDateString, finishDateString));
                                }
                            } else {
                                Calendar cal = Calendar.getInstance();
                                cal.set(mYear, mMonth, mDay, mHour, mMinute);

                                Date d = cal.getTime();
                                SimpleDateFormat FormatDate = new SimpleDateFormat("D");

                                Date date = new Date(d.getTime() - (isValidityDurationMode() ? 0 : tolerancemins * 1000 * 60));

                                String startDateString = (FormatDate.format(date).equals(FormatDate.format(cal.getTime()))) ? LeafUtility.dateformatter_nicetime.format(date) : LeafUtility.dateformatter_nicedatetime.format(date);

                                String endDateString = "";

                                if (current_mode.equals("contractor") && ((CheckBox) findViewById(R.id.checkbox_overnight)).isChecked()) {
                                    Date dateFinish = new Date(d.getTime());
                                    Calendar calFinish = Calendar.getInstance();
                                    calFinish.setTime(dateFinish);
                                    calFinish.set(Calendar.HOUR_OF_DAY, 23);
                                    calFinish.set(Calendar.MINUTE, 59);
                                    calFinish.set(Calendar.SECOND, 0);
                                    calFinish.set(Calendar.MILLISECOND, 0);
                                    dateFinish = calFinish.getTime();
                                    endDateString = (FormatDate.format(dateFinish).equals(FormatDate.format(d))) ? LeafUtility.dateformatter_nicetime.format(dateFinish) : LeafUtility.dateformatter_nicedatetime.format(dateFinish);
                                } else {
                                    Date dateFinish = new Date(d.getTime());
                                    dateFinish.setTime(d.getTime() + tolerancemins * 1000 * 60);
                                    endDateString = (FormatDate.format(dateFinish).equals(FormatDate.format(d))) ? LeafUtility.dateformatter_nicetime.format(dateFinish) : LeafUtility.dateformatter_nicedatetime.format(dateFinish);
                                }

                                ((TextView) findViewById(R.id.rangetv)).setText(String.format(getString(R.string.x_leaf_id_valid_between_x_to_x),
                                        getString(R.string.guests),
                                        startDateString, endDateString));
                            }
                        } else {
                            seekbar.setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tolerancetv)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.fromtv)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.rangetv)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.untiltv)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.overnighttv)).setVisibility(View.GONE);
                            ((EditText) findViewById(R.id.overnightet)).setVisibility(View.GONE);

                            if (((CheckBox) findViewById(R.id.checkbox_tolerance)).isChecked()) {
                                Calendar cal = Calendar.getInstance();
                                cal.set(mYear, mMonth, mDay, mHour, mMinute);

                                Date date = cal.getTime();

                                SimpleDateFormat FormatDateS = new SimpleDateFormat("D");
                                SimpleDateFormat FormatDateF = new SimpleDateFormat("D");
                                {
                                    date = new Date(date.getTime()
                                            - (isValidityDurationMode() ? 0 : tolerancemins * 1000 * 60)
                                            - (1000 * 60 * 30));

                                    String startDateString = (FormatDateS.format(date).equals(FormatDateS.format(cal.getTime()))) ? LeafUtility.dateformatter_nicetime.format(date) : LeafUtility.dateformatter_nicedatetime.format(date);

                                    Date dateFinish = new Date(cal.getTime().getTime());
                                    dateFinish.setTime(cal.getTime().getTime() + tolerancemins * 1000 * 60);
                                    String finishDateString = (FormatDateF.format(dateFinish).equals(FormatDateF.format(cal.getTime()))) ? LeafUtility.dateformatter_nicetime.format(dateFinish) : LeafUtility.dateformatter_nicedatetime.format(dateFinish);

                                    ((TextView) findViewById(R.id.rangetv)).setText(String.format(getString(R.string.x_leaf_id_valid_between_x_to_x),
                                            getString(R.string.guests),
                                            startDateString, finishDateString));
                                }
                            } else {
                                Calendar cal = Calendar.getInstance();
                                cal.set(mYear, mMonth, mDay, mHour, mMinute);

                                Date date = cal.getTime();
                                Date date2 = new Date(date.getTime()
                                        - (isValidityDurationMode() ? 0
                                        : tolerancemins * 1000 * 60));

                                SimpleDateFormat FormatDateS = new SimpleDateFormat("D");
                                SimpleDateFormat FormatDateF = new SimpleDateFormat("D");

                                String startDateString = (FormatDateS.format(date2).equals(FormatDateS.format(cal.getTime()))) ? LeafUtility.dateformatter_nicetime.format(date2) : LeafUtility.dateformatter_nicedatetime.format(date2);

                                Date dateFinish = new Date(date.getTime());
                                dateFinish.setTime(date.getTime() + tolerancemins * 1000 * 60);
                                String finishDateString = (FormatDateF.format(dateFinish).equals(FormatDateF.format(cal.getTime()))) ? LeafUtility.dateformatter_nicetime.format(dateFinish) : LeafUtility.dateformatter_nicedatetime.format(dateFinish);

                                ((TextView) findViewById(R.id.rangetv)).setText(String.format(getString(R.string.x_leaf_id_valid_between_x_to_x),
                                        getString(R.string.guests),
                                        startDateString, finishDateString));
                            }
                        }
                    } else {
                        if (((CheckBox) view).isChecked()) {
                            // Outside contractor mode this box means overnight stay. It swaps the
                            // slider and range texts for the days entry, and the days are only
                            // read when saving.
                            seekbar.setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.tolerancetv)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.fromtv)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.rangetv)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.untiltv)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.overnighttv)).setVisibility(View.VISIBLE);
                            ((EditText) findViewById(R.id.overnightet)).setVisibility(View.VISIBLE);

                        } else {
                            seekbar.setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tolerancetv)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.fromtv)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.rangetv)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.untiltv)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.overnighttv)).setVisibility(View.GONE);
                            ((EditText) findViewById(R.id.overnightet)).setVisibility(View.GONE);
                        }
                    }
                }
            });

            ((CheckBox) findViewById(R.id.checkbox_tolerance)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Ticking advance entry only redraws the range text. The 30 minutes are
                    // applied to the stored time and tolerance only when saving.
                    if (((CheckBox) view).isChecked()) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(mYear, mMonth, mDay, mHour, mMinute);

                        Date date = cal.getTime();

                        SimpleDateFormat FormatDate = new SimpleDateFormat("D");

                        {
                            date = new Date(date.getTime()
                                    - (isValidityDurationMode() ? 0 : tolerancemins * 1000 * 60)
                                    - (1000 * 60 * 30));

                            String startDateString = (FormatDate.format(date).equals(FormatDate.format(cal.getTime()))) ? LeafUtility.dateformatter_nicetime.format(date) : LeafUtility.dateformatter_nicedatetime.format(date);

                            String finishDateString = "";

                            if (current_mode.equals("contractor") && ((CheckBox) findViewById(R.id.checkbox_overnight)).isChecked()) {
                                Date dateFinish = new Date(cal.getTime().getTime());
                                Calendar calFinish = Calendar.getInstance();
                                calFinish.setTime(dateFinish);
                                calFinish.set(Calendar.HOUR_OF_DAY,23);
                                calFinish.set(Calendar.MINUTE,59);
                                calFinish.set(Calendar.SECOND,0);
                                calFinish.set(Calendar.MILLISECOND,0);
                                dateFinish = calFinish.getTime();
                                finishDateString = (FormatDate.format(dateFinish).equals(FormatDate.format(cal.getTime()))) ? LeafUtility.dateformatter_nicetime.format(dateFinish) : LeafUtility.dateformatter_nicedatetime.format(dateFinish);
                            } else {
                                Date dateFinish = new Date(cal.getTime().getTime());
                                dateFinish.setTime(cal.getTime().getTime() + tolerancemins * 1000 * 60);
                                finishDateString = (FormatDate.format(dateFinish).equals(FormatDate.format(cal.getTime()))) ? LeafUtility.dateformatter_nicetime.format(dateFinish) : LeafUtility.dateformatter_nicedatetime.format(dateFinish);
                            }


                            ((TextView) findViewById(R.id.rangetv)).setText(String.format(getString(R.string.x_leaf_id_valid_between_x_to_x),
                                    getString(R.string.guests),
                                    startDateString, finishDateString));
                        }
                    } else {
                        Calendar cal = Calendar.getInstance();
                        cal.set(mYear, mMonth, mDay, mHour, mMinute);

                        Date date = cal.getTime();

                        SimpleDateFormat FormatDate = new SimpleDateFormat("D");

                        {
                            date = new Date(date.getTime()
                                    - (isValidityDurationMode() ? 0 : tolerancemins * 1000 * 60));

                            String startDateString = (FormatDate.format(date).equals(FormatDate.format(cal.getTime()))) ? LeafUtility.dateformatter_nicetime.format(date) : LeafUtility.dateformatter_nicedatetime.format(date);

                            String finishDateString = "";

                            if (current_mode.equals("contractor") && ((CheckBox) findViewById(R.id.checkbox_overnight)).isChecked()) {
                                Date dateFinish = new Date(cal.getTime().getTime());
                                Calendar calFinish = Calendar.getInstance();
                                calFinish.setTime(dateFinish);
                                calFinish.set(Calendar.HOUR_OF_DAY,23);
                                calFinish.set(Calendar.MINUTE,59);
                                calFinish.set(Calendar.SECOND,0);
                                calFinish.set(Calendar.MILLISECOND,0);
                                dateFinish = calFinish.getTime();
                                finishDateString = (FormatDate.format(dateFinish).equals(FormatDate.format(cal.getTime()))) ? LeafUtility.dateformatter_nicetime.format(dateFinish) : LeafUtility.dateformatter_nicedatetime.format(dateFinish);
                            } else {
                                Date dateFinish = new Date(cal.getTime().getTime());
                                dateFinish.setTime(cal.getTime().getTime() + tolerancemins * 1000 * 60);
                                finishDateString = (FormatDate.format(dateFinish).equals(FormatDate.format(cal.getTime()))) ? LeafUtility.dateformatter_nicetime.format(dateFinish) : LeafUtility.dateformatter_nicedatetime.format(dateFinish);
                            }


                            ((TextView) findViewById(R.id.rangetv)).setText(String.format(getString(R.string.x_leaf_id_valid_between_x_to_x),
                                    getString(R.string.guests),
                                    startDateString, finishDateString));
                        }
                    }
                }
            });

            if (this.fixed_eventtitle != null && this.eventNameFI != null) {
                this.eventNameFI.setValue(this.fixed_eventtitle);
                eventNameFI.getEditText().setEnabled(false);
            }

            if (eventNameFI != null) {
                eventNameFI.getEditText().addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        GuestListActivity.this.modified = true;
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                                  int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                });
            }

            // The delivery spinner field may be null outside delivery mode, hence the check.
            if (this.deliveryServiceSpinnerFI != null)
                this.deliveryServiceSpinnerFI.setOnItemSelectedListener(new OnItemSelectedListener() {
                    protected Adapter initializedAdapter = null;

                    @Override
                    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                        // The first selection event seen for each adapter is taken as set-up and
                        // ignored. Android reports the initial selection when a spinner gets its
                        // items, so only later choices count as user edits and set modified.
                        if (this.initializedAdapter != adapter.getAdapter()) {
                            this.initializedAdapter = adapter.getAdapter();
                            return;
                        }

                        GuestListActivity.this.modified = true;
                        refreshDeliveryServiceSpinnerUIAndLogo();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

            this.houseSpinnerFI.setOnItemSelectedListener(new OnItemSelectedListener() {
                protected Adapter initializedAdapter = null;

                @Override
                public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                    // The same first-event guard as the delivery spinner: the initial selection
                    // reported for a fresh house list is skipped, so loading the form does not
                    // mark it modified or start an overnight-info request.
                    if (this.initializedAdapter != adapter.getAdapter()) {
                        this.initializedAdapter = adapter.getAdapter();
                        return;
                    }

                    if (GuestListActivity.this.mode.equals("delivery")) {
                        int deliverySpinnerIdx = GuestListActivity.this.deliveryServiceSpinnerFI.getSpinner()
                                .getSelectedItemPosition();
                        String[] deliveryServices = getSelectedHouseObject().getDeliveryServiceNames(ctx);

                        if (ctx.getPackageName().equals("com.leaf.setiacommunity"))
                            deliveryServices = getSelectedHouseObject().getDeliveryServiceNames_setia(ctx);
                        GuestListActivity.this.deliveryServiceSpinnerFI.setSpinnerItems(deliveryServices);

                        // The same position, not the same name, is reselected in the new house's
                        // service list.
                        GuestListActivity.this.deliveryServiceSpinnerFI.getSpinner().setSelection(deliverySpinnerIdx);
                    }

                    GuestListActivity.this.modified = true;
                    refreshRightSideMenu();

                    updateToleranceMinMax();
                    updateToleranceRangeTv();

                    // The overnight limit depends on the house, so it is fetched again for the
                    // newly selected one.
                    String huoseID = "houseid=" + housesArray.get(houseSpinnerFI.getSpinner().getSelectedItemPosition()).id_house;
                    final String[] maxDay = {"7"};
                    final EditText overnightet = (EditText) findViewById(R.id.overnightet);
                    API.postAsync(ctx, "groups/get-overnight-info.php", huoseID, new API.APIResponseHandler() {
                        @Override
                        public void processResponse(API.APIResponse ar) {
                            if (ar.ok()) {
                                JSONObject o = ar.obj;
                                try {
                                    maxDay[0] = o.getString("max_day");
                                    F.log("overnight" + maxDay[0]);
                                    ((TextView) GuestListActivity.this.findViewById(R.id.overnighttv)).setText(Html.fromHtml(getString(R.string.overnight_x_day, maxDay[0])));
                                    overnightet.setFilters(new InputFilter[]{new InputFilterMinMax("1", maxDay[0])});
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ((TextView) GuestListActivity.this.findViewById(R.id.overnighttv)).setText(Html.fromHtml(getString(R.string.overnight_x_day, maxDay[0])));
                                    overnightet.setFilters(new InputFilter[]{new InputFilterMinMax("1", maxDay[0])});
                                }
                            } else {
                                ((TextView) GuestListActivity.this.findViewById(R.id.overnighttv)).setText(Html.fromHtml(getString(R.string.overnight_x_day, maxDay[0])));
                                overnightet.setFilters(new InputFilter[]{new InputFilterMinMax("1", maxDay[0])});
                            }
                        }
                    });

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            // The save button exists only while the event is not over. Otherwise every input is
            // disabled below.
            if (this.canedit) {
                __setupTopTextButton(3, getString(R.string.save), new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (((CheckBox) findViewById(R.id.checkbox_overnight)).isChecked()) {
                            // When overnight is ticked, the days typed in replace the slider
                            // value, at 1440 minutes per day, so 3 days become 4320. This must run
                            // before the contractor and advance-entry steps below, which read and
                            // change tolerancemins.
                            tolerancemins = Integer.parseInt(((EditText) findViewById(R.id.overnightet)).getText().toString()) * 24 * 60;
                            F.log("Moi update");
                        }

                        if (mode.equals("delivery")) {
                            try {
                                if (membersArr != null && membersArr.length() != 0) {
                                    membersArr.getJSONObject(0).put("name", deliveryNameFI.getValue());
                                    membersArr.getJSONObject(0).put("carplate", deliveryVehicleNumFI.getValue());
                                } else {
                                    membersArr = new JSONArray();
                                    JSONObject o = new JSONObject();
                                    o.put("name", deliveryNameFI.getValue());
                                    o.put("email", "");
                                    o.put("phonenumber", "");
                                    o.put("carplate", deliveryVehicleNumFI.getValue());
                                    o.put("car_park_bay_number", "");
                                    o.put("ic", "");
                                    add_customjson(o, false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // Single-guest and delivery lists need at least one member before saving.
                        if ((singleGuestMode || mode.equals("delivery")) && membersArr.length() <= 0) {
                            LeafUI.showMessageBox(ctx, R.string.sorry, R.string.please_select_a_guest, null);
                            return;
                        }

                        if (!hasdatetime) {
                            LeafUtility.toast(ctx, getString(R.string.x_is_required, getString(R.string.datetime)));

                            // Records that the save was interrupted by the date prompt.
                            saveAfterSelectDate = true;
                            eventDateFI.promptDate();

                            return;
                        }

                        if (mode.equals("delivery")) {
                            if (otherDeliveryServiceFI.toView().getVisibility() == View.VISIBLE && otherDeliveryServiceFI.getValue().length() == 0) {
                                LeafUI.showMessageBox(ctx, R.string.sorry, R.string.please_fill_in_required_fields, null);
                                otherDeliveryServiceFI.focus();
                                return;
                            }
                        }
                        // With no selection but houses present, the first house is used. The check
                        // below only fails when there are no houses.
                        if (houseSpinnerFI.getSpinner().getSelectedItemPosition() == -1 && housesArray.size() > 0)
                            houseSpinnerFI.getSpinner().setSelection(0);

                        // contractor with multiple entry: valid until 23:59 of the visit day
                        if (current_mode.equals("contractor") && ((CheckBox) findViewById(R.id.checkbox_overnight)).isChecked()) {
                            Calendar calTime = Calendar.getInstance();
                            calTime.set(mYear, mMonth, mDay, mHour, mMinute);
                            Calendar calTimeFinish = Calendar.getInstance();
                            calTimeFinish.set(mYear, mMonth, mDay, 23, 59);
                            // The tolerance is the number of minutes from the visit time to 23:59
                            // on the same day. A 14:30 visit gives 569. Integer division drops any
                            // partial minute.
                            tolerancemins = (int) ((calTimeFinish.getTimeInMillis() - calTime.getTimeInMillis()) / (1000 * 60));
                        }

                        if (((CheckBox) findViewById(R.id.checkbox_tolerance)).isChecked()) {
                            // With the advance-entry box ticked, the window starts 30 minutes
                            // earlier and is 30 minutes longer, so its end does not move. For
                            // example, a 10:00 visit with 60 minutes becomes a 09:30 start with 90
                            // minutes, still ending at 11:00. This runs after the contractor step,
                            // so the 30 minutes are added on top of the until-23:59 value.
                            tolerancemins += 30; // for 30mins advance entry tolerance

                            Calendar cal = Calendar.getInstance();
                            cal.set(mYear, mMonth, mDay, mHour, mMinute);
                            cal.add(Calendar.MINUTE, -30);

                            // The shifted time is written back into the m* fields, so the date and
                            // time sent below are the advanced ones. Going back 30 minutes from
                            // 00:10 also moves the day, month or year.
                            mYear = cal.get(Calendar.YEAR);
                            mMonth = cal.get(Calendar.MONTH);
                            mDay = cal.get(Calendar.DAY_OF_MONTH);

                            mHour = cal.get(Calendar.HOUR_OF_DAY);

                            mMinute = cal.get(Calendar.MINUTE);
                        }

                        if (houseSpinnerFI.getSpinner().getSelectedItemPosition() < 0) {
                            LeafUI.showMessageBox(ctx, getString(R.string.sorry),
                                    getString(R.string.x_is_required, getString(R.string.venue)), null);
                            return;
                        }

                        __showLoadingIndicator(false);

                        if (sendEmailWhenSave || sendSmsWhenSave) LeafUtility.toast(ctx, R.string.pleasewait);
                        else if (inviteMemberIdxAfterSave >= 0) LeafUtility.toast(ctx, R.string.please_wait_generating_invitation_card);

                        String eventTitle = "";

                        if (mode.equals("delivery")) {
                            String[] deliveryServices = getSelectedHouseObject().getDeliveryServiceNames(ctx);

                            if (ctx.getPackageName().equals("com.leaf.setiacommunity"))
                                deliveryServices = getSelectedHouseObject().getDeliveryServiceNames_setia(ctx);

                            int idx = deliveryServiceSpinnerFI.getSpinner().getSelectedItemPosition();

                            // The last entry of the delivery service list is the free-text slot.
                            // Choosing it sends whatever was typed into the other-service field.
                            if (idx == deliveryServices.length - 1)
                                eventTitle = otherDeliveryServiceFI.getValue();
                            else
                                eventTitle = deliveryServices[idx];
                        } else {
                            eventTitle = eventNameFI.getValue();
                        }


                        LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
                        // glid is 0 for a list not yet saved. After a successful save it holds the
                        // server's id, so later saves update the same list.
                        data.put("glid", "" + guestlistId);
                        data.put("save", "1");
                        data.put("eventname", eventTitle);
                        // Calendar months are 0-based, hence the +1. Fields are not zero-padded,
                        // so month index 2 and day 5 give "-3-5".
                        data.put("visitdate", mYear + "-" + (mMonth + 1) + "-" + mDay);
                        // Hour and minute are joined with '-', not ':', and are not padded: 9:05
                        // is sent as "9-5".
                        data.put("visittime", mHour + "-" + mMinute);
                        data.put("tolerance", "" + tolerancemins);
                        data.put("houseid", "" + housesArray.get(houseSpinnerFI.getSpinner().getSelectedItemPosition()).id_house);
                        data.put("facilitybookingid", "" + facilityBookingId);
                        data.put("members", membersArr.toString());
                        // Contractor lists send 2 in place of the single-guest flag.
                        if (current_mode.equals("contractor"))
                            data.put("is_single_guest", "2");
                        else
                            data.put("is_single_guest", singleGuestMode ? "1" : "0");

                        if (sendEmailWhenSave) data.put("email_all", "1");
                        if (sendSmsWhenSave) data.put("email_all", "1");
                        // Empty when the confirm checkbox has been removed.
                        data.put("is_confirmed",
                                eventConfirmedFI != null
                                        ? eventConfirmedFI.getCheckBox().isChecked() ? "1" : "0"
                                        : "");
                        data.put("mode", mode);

                        String sentCountString = get_pending_sentinvite_parameter();
                        if (sentCountString.length() > 0) {
                            // The helper returns a query-string fragment; only the value part is
                            // sent.
                            data.put("pending_sentinvite", sentCountString.replace("&pending_sentinvite=", ""));
                        }

                        ArrayList<LeafHttp.UploadFileInfo> files = new ArrayList<LeafHttp.UploadFileInfo>();
                        // Only members with a face photo marked new are uploaded, read from the
                        // cache directory under the field "photo[]".
                        if (getSelectedHouseObject().member_face_enabled && membersArr.length() > 0) {
                            for (int i = 0; i < membersArr.length(); ++i) {
                                try {
                                    JSONObject obj = membersArr.getJSONObject(i);
                                    String filename = obj.optString("face_photo_filename");
                                    if (filename.length() > 0 && obj.optInt("has_new_face_photo") == 1) {
                                        File photofile = new File(getCacheDir(), filename);
                                        files.add(new LeafHttp.UploadFileInfo(photofile, "photo[]", "image/jpeg"));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        API.uploadAsync(ctx, "iwantto/guestlist.php", data, files, new API.APIResponseHandler() {

                            @Override
                            public void processResponse(API.APIResponse ar) {
                                // A null context means the screen is gone, so the response is
                                // dropped.
                                if (ctx == null) return;

                                __hideLoadingIndicator();
                                modified = false;

                                // Both lists are flagged for refresh whether or not the save
                                // succeeded.
                                PreAppointmentActionActivity.needToRefreshList = true;
                                MyBookingAndAppointmentActivity.needToRefreshList = true;

                                if (ar.ok()) {
                                    clear_pending_sentinvite();

                                    LeafUtility.toast(ctx, R.string.saved);

                                    try {
                                        JSONObject result = ar.obj;

                                        guestlistId = result.getInt("glid");

                                        createdGuestListId = guestlistId;

                                        // The server's member list replaces the local one.
                                        membersArr = result.getJSONArray("members");

                                        if (eventConfirmedFI != null) {
                                            eventConfirmedFI.getCheckBox().setChecked(result.optInt("is_confirmed", 0) == 1);
                                        } else {
                                            __updateWindowSubtitle(getString(result.optInt("is_confirmed", 0) == 1 ? R.string.confirmed : R.string.unconfirmed));
                                        }
                                        updateInvitedHashMap();

                                        if (mode.equals("delivery")) {
                                            refreshDeliveryNameAndVehicleNumber();
                                        } else {
                                            refresh_guestLL();
                                        }
                                        isdeletable = result.optInt("isdeletable", 0) == 1;

                                        refreshRightSideMenu();

                                        // A pending invitation is opened only if its index still
                                        // exists in the returned members.
                                        if (inviteMemberIdxAfterSave >= 0 && membersArr.length() > inviteMemberIdxAfterSave) {
                                            JSONObject o = membersArr.getJSONObject(inviteMemberIdxAfterSave);

                                            enter_manually(o, false, false, true);
                                        }

                                        modified = false;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (ar.statusCode(-2)) {
                                    LeafUI.showMessageBox(ctx, R.string.sorry, R.string.all_fields_required, null);
                                } else if (ar.statusCode(-3)) {
                                    LeafUI.showMessageBox(ctx, R.string.sorry, R.string.event_is_over, null);
                                } else {
                                    ar.popupError(ctx);
                                }

                                // The invite, email and SMS requests apply to one save attempt
                                // only and are cleared whatever the outcome.
                                inviteMemberIdxAfterSave = -1;
                                sendEmailWhenSave = false;
                                sendSmsWhenSave = false;
                            }

                        }, null);
                    }

                });
            } else {
                // Read-only mode disables every field that exists and replaces the tolerance text
                // with the event-over message.
                if (this.eventNameFI != null) this.eventNameFI.getEditText().setEnabled(false);
                if (this.deliveryServiceSpinnerFI != null)
                    this.deliveryServiceSpinnerFI.getSpinner().setEnabled(false);

                if (this.otherDeliveryServiceFI != null)
                    this.otherDeliveryServiceFI.getEditText().setEnabled(false);

                if (this.deliveryNameFI != null)
                    this.deliveryNameFI.getEditText().setEnabled(false);

                if (this.deliveryVehicleNumFI != null)
                    this.deliveryVehicleNumFI.getEditText().setEnabled(false);

                houseSpinnerFI.getSpinner().setEnabled(false);

                eventDateFI.setEnabled(false);

                __setText(R.id.tolerancetv, R.string.event_is_over);
                findViewById(R.id.rangetv).setVisibility(View.GONE);
                findViewById(R.id.fromtv).setVisibility(View.GONE);
                findViewById(R.id.untiltv).setVisibility(View.GONE);
                findViewById(R.id.seekbar).setVisibility(View.GONE);
                findViewById(R.id.checkbox_overnight).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure while reading the response skips the rest of the set-up. The tab, guest
            // list and menu refresh below still run.
            e.printStackTrace();
        }

        // Opens the guest tab when launched with guestreach, but only for multi-guest lists in
        // guest mode.
        if (getIntent().getBooleanExtra("guestreach", false) && !singleGuestMode && mode.equals("guest"))
            findViewById(R.id.guesttab).performClick();

        if (singleGuestMode) {
            refresh_guestLL();
        } else if (mode.equals("delivery")) {
            refreshDeliveryNameAndVehicleNumber();
        }
        refreshRightSideMenu();
    }
}
