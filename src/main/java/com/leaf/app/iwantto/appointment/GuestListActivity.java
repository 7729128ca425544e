/*
 * Lets the user create, edit, cancel and send invitations for a guest list, which can also be a
 * delivery pickup, a single guest or a contractor visit, with a venue, a visit time, a validity
 * window and a list of members. onCreate reads the intent extras, setupPage builds the form and
 * requests the list from iwantto/guestlist.php, and processSingleGLJson fills in venues, settings,
 * members, previous guests and favourites before wiring every listener. Members live in
 * membersArr, a JSON array that every picker adds to through add_customjson and that the save
 * button posts whole, together with the visit time in the m fields and tolerancemins. Most edits
 * set modified, which drives the save when the guest editor closes and the exit prompt on back.
 * Invitations sent by SMS, email, chat, share or QR are recorded in invitedGlmIds and queued in
 * preferences until a server request that carries the queue succeeds.
 */
package com.leaf.app.iwantto.appointment;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.iwantto.MyBookingAndAppointmentActivity;
import com.leaf.app.obj.DbGroup;
import com.leaf.app.obj.DbUser;
import com.leaf.app.obj.GuestListHouse;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.RightSideMenuItem;
import com.leaf.app.search.AddFriendActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.ContactsUtil;
import com.leaf.app.util.F;
import com.leaf.app.util.RightSideMenu;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.ConfirmPhotoActivity;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.CheckBoxFormItem;
import com.leaf.common.uiobject.DateFormItem;
import com.leaf.common.uiobject.EditTextFormItem;
import com.leaf.common.uiobject.LoadingRetryView;
import com.leaf.common.uiobject.SpinnerFormItem;
import com.leaf.common.view.MyScrollView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the whole editor in fields that the form listeners, the picker dialogs and the request
 * callbacks all read and write, so the order in which they update tolerancemins, mode, modified
 * and membersArr matters when changing any one of them.
 */
public class GuestListActivity extends LeafActivity {
    /**
     * Channels an invitation can go out on. The lowercase constant name forms both the
     * invited_<type> flag read from each member in updateInvitedHashMap and the type stored in a
     * queued sent-invite entry, so renaming a constant changes what is read from and sent to the
     * server.
     */
    private enum InviteType {
        Sms,
        Email,
        Chat,
        Other,
        QR
    }

    /**
     * Container the form items are appended to in setupPage, so items appear in the order they are
     * added; the confirm checkbox can be removed from it again after the list loads.
     */
    private LinearLayout formLL;
    /**
     * Which of the two panes is showing; each tab handler returns early when its tab is already
     * the current one.
     */
    private enum Tab {
        DetailsTab, GuestTab
    }

    /**
     * Null until setupPage clicks the details tab programmatically, so that first click always
     * passes the early-return check and selects the pane.
     */
    private Tab currentTab = null;
    /**
     * Venues the user may choose, in exactly the order of the venue spinner items, so a spinner
     * position indexes straight into this list (see getSelectedHouseObject).
     */
    private ArrayList<GuestListHouse> housesArray = new ArrayList<GuestListHouse>();

    /**
     * Delivery-only form items, created in setupPage only when the intent's mode is delivery; in
     * other modes they stay null, so their uses sit behind a null check or a delivery-mode check.
     */
    private SpinnerFormItem deliveryServiceSpinnerFI;
    private EditTextFormItem otherDeliveryServiceFI,deliveryVehicleNumFI,deliveryNameFI;
    /**
     * Created only outside delivery mode; holds the event name that save sends as eventname.
     */
    private EditTextFormItem eventNameFI;
    /**
     * Exists only for multi-guest, non-delivery lists, and is set back to null when the server
     * asks to hide it; the confirmed state then goes to the window subtitle instead.
     */
    private CheckBoxFormItem eventConfirmedFI;
    private DateFormItem eventDateFI;
    private EditTextFormItem userSetAddressFI;
    private SpinnerFormItem houseSpinnerFI;

    /**
     * Server id of the list; 0 means the list is new. Each successful save replaces it with the
     * returned glid, so later saves update the same list instead of creating another.
     */
    private int guestlistId = 0;
    /**
     * Group whose first venue is preselected for a new list; in delivery mode its delivery title
     * can also rename the page.
     */
    private int preselectIdGroup = 0;
    /**
     * True once a visit time exists, whether loaded, fixed by a booking or picked. Save refuses to
     * run without it, and updateToleranceRangeTv hides the validity row while it is false.
     */
    private boolean hasdatetime = false;
    /**
     * Unsaved-change flag. Edits set it; a completed load and a successful save clear it. The
     * guest editor saves automatically when it is set, the invite button saves first when it is
     * set, and back navigation asks before leaving.
     */
    private boolean modified = false;
    /**
     * False once the server reports the list is over; the form is then locked and no save button
     * is set up.
     */
    private boolean canedit = true;
    private boolean isdeletable = true;
    /**
     * guest, delivery or contractor from the intent. After load it is recomputed as delivery or
     * guest from the response, so contractor handling must read current_mode instead.
     */
    private String mode="guest";
    /**
     * Minutes of validity around the visit time, or the duration after it in slider_duration
     * venues. The slider, the overnight days field and the contractor end-of-day rule write it;
     * every range text, the invite message and save read it.
     */
    private int tolerancemins = Settings.appointment_tolerance_default;

    /**
     * Set when the favourite-guests page is opened, so onResume reloads the favourites once on
     * return.
     */
    private boolean refreshFavoriteGuestsOnResume = false;

    /**
     * Previous visitors grouped by month and previous guest lists with their members, from the
     * load response; both are set to empty arrays rather than left null after load.
     */
    private JSONArray previousVisitorArr;
    private JSONArray previousGuestlistArr;
    /**
     * favoriteGuestArr can stay null when the response has no favourites, which hides the
     * favourites source in addGuestDialog and the edit-favourites menu item.
     */
    private JSONArray membersArr,favoriteGuestArr;
    /**
     * guestDetailDialogIsNew tells refreshFavoriteGuestIcon to hide the star for a guest being
     * created; guestDetailDialog is the one open editor and chooseGuestDialog the current picker.
     */
    private boolean guestDetailDialogIsNew = false;
    private Dialog guestDetailDialog;
    private Dialog chooseGuestDialog;

    /**
     * Device contacts keyed by email address or phone number and valued by display name. Null
     * until the first contact page reads them, then reused until the refresh button reads them
     * again.
     */
    LinkedHashMap<String, String> c_emails, c_phones;

    private final String PREF_INVITED_GLMIDS_SUBMIT_PENDING = "invited_glmids_submit_pending";

    /**
     * Pending search rebuild shared by both searchable pickers; each keystroke removes the
     * previous one before posting a new one.
     */
    private Runnable searchDelayRunnable;
    /**
     * tempFacePhotoFile is where the camera writes and where a confirmed photo is resized into;
     * hasNewFacePhoto marks that the editor's photo changed, so the member is flagged for upload;
     * currentGuestFacePhotoFilename names the guest's photo in the cache directory and is null
     * when there is none.
     */
    private File tempFacePhotoFile;
    private boolean hasNewFacePhoto;
    private String currentGuestFacePhotoFilename;
    /**
     * For each invite type, the glmids known to be invited. updateInvitedHashMap rebuilds it from
     * the members' flags and save_sentinvite adds to it locally; the guest rows, bulk send and
     * invite dialog read it.
     */
    private LinkedHashMap<InviteType, ArrayList<Integer>> invitedGlmIds;

    /**
     * Current time captured when the list loads; the date listener checks picked times against
     * this snapshot rather than the live clock. The m fields below hold the visit time that save,
     * the range texts and the invitation use, with a zero-based month as in Calendar.
     */
    private int thisYear,thisMonth,thisDay,thisHour,thisMinute;
    // for picking date
    private int mYear,mMonth,mDay,mHour,mMinute;
    /**
     * 50dp converted to pixels in setupPage, used for thumbnail sizes in the pickers and the guest
     * editor.
     */
    private int dp50;

    /**
     * Set to the list id after every successful save; static, so the value remains after this
     * activity closes.
     */
    public static int createdGuestListId;
    /**
     * sendEmailWhenSave and sendSmsWhenSave add email_all or sms_all to the next save and are
     * cleared when it answers; saveAfterSelectDate makes a valid date pick press save again.
     */
    private boolean sendEmailWhenSave,sendSmsWhenSave,saveAfterSelectDate;
    /**
     * Index in membersArr of the guest whose invitation should open once the pending save answers;
     * -1 means none. Reset after every save response and at the start of each enter_manually.
     */
    private int inviteMemberIdxAfterSave = -1;

    /**
     * Invite link pattern whose [md5] placeholder is replaced by a member's code in
     * show_invite_dialog; the load response can replace this default.
     */
    private String invite_url_template;
    /**
     * In single-guest mode the one guest is shown inside the details pane; singleGuestUserid picks
     * a local user to preload; facilityBookingId ties the list to a booking and is sent with each
     * save.
     */
    private boolean singleGuestMode = false;
    private int singleGuestUserid = 0;
    private int facilityBookingId = 0;
    /**
     * Values imposed by a facility booking: only venues of fixed_groupid are offered,
     * fixed_eventtitle locks the event name, and fixed_time (SQL datetime text) fixes and disables
     * the date.
     */
    private int fixed_groupid;
    private String fixed_eventtitle,fixed_time;

    /**
     * Mode exactly as the intent requested it; unlike mode, the load response never overwrites it,
     * so it keeps contractor.
     */
    private String current_mode = "";

    /**
     * Paging state for the phone-contact picker: the next page to build, rows per page (computed
     * once), and whether more rows remain beyond the last page built.
     */
    int c_page=0, c_itemsperpage = 0;
    boolean c_hasnextpage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guestlist);

        // Every invite type gets an empty list up front, so later invitedGlmIds.get(type) calls
        // never return null.
        invitedGlmIds = new LinkedHashMap<InviteType, ArrayList<Integer>>();
        for (InviteType t: InviteType.values())
            invitedGlmIds.put(t, new ArrayList<Integer>());

        // glid 0 starts a new list; the other extras narrow or preset what the form offers.
        guestlistId = getIntent().getIntExtra("glid", 0);
        facilityBookingId = getIntent().getIntExtra("facilitybookingid", 0);
        singleGuestMode = getIntent().getBooleanExtra("singleguest", false);
        singleGuestUserid = getIntent().getIntExtra("singleguestuserid", 0);
        preselectIdGroup = getIntent().getIntExtra("preselect_id_group", 0);
        mode = getIntent().getStringExtra("mode");
        // A missing mode extra falls back to guest.
        if (mode==null) mode = "guest";
        current_mode =mode;
        F.log ("GuestListActivity guestlistId=" + guestlistId + " ; mode=" + mode + " ; singleGuestMode=" + singleGuestMode + " ; preselectIdGroup=" + preselectIdGroup);
        // A list started from a facility booking counts as modified at once, so leaving without
        // saving asks for confirmation even before any edit.
        if (facilityBookingId > 0) {
            fixed_groupid = getIntent().getIntExtra("fixed_groupid", 0);
            fixed_eventtitle = getIntent().getStringExtra("fixed_eventtitle");
            fixed_time = getIntent().getStringExtra("fixed_time");
            modified = true;
        }

        // Default invite link pattern, used unless the load response supplies invite_url_template.
        invite_url_template = F.CLOUD_URL(ctx) + "invitation.php?c=[md5]";

        formLL = (LinearLayout) findViewById(R.id.eventFormLL);

        // Starts empty so the single-guest preload and the pickers can add to it before the load
        // response replaces it.
        membersArr = new JSONArray();

        // preload the single guest from the local users table
        if (singleGuestMode && guestlistId == 0 && singleGuestUserid > 0) {
            // o stays null when no local user matches, and then nothing is added.
            JSONObject o = null;
            DB db = DB.getInstance(ctx);
            try {
                // The query runs in a transaction that finally always ends; it is marked
                // successful only when the lookup completed without throwing.
                db.beginTransaction(false);
                Cursor c = db.rawQuery("SELECT * FROM users WHERE userid = " + singleGuestUserid);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    DbUser u = new DbUser(c);
                    o = new JSONObject();
                    try {
                        o.put("userid", u.userid);
                        o.put("name", u.name);
                        o.put("email", u.email);
                        // Prefers the user's contact phone number and falls back to the account
                        // number when that is empty.
                        o.put("phonenumber", u.contact_phonenumber.length() > 0 ? u.contact_phonenumber : u.phonenumber);
                        o.put("carplate", "");
                        o.put("car_park_bay_number", "");
                        o.put("ic", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                c.close();
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }

            // call_refresh is false because refresh_guestLL reads the venue spinner through
            // getSelectedHouseObject, and setupPage has not built the spinner yet.
            if (o != null)
                add_customjson(o,false);
        }

        // The menu button is set up with the right-side menu, which setupPage creates and
        // refreshRightSideMenu fills.
        __setSideMenuAndBackBtn(false,true);

        __setupWindowTitle(getPageTitle(), getString(R.string.unconfirmed));

        // Tabs and form stay hidden until the load response arrives; processSingleGLJson shows
        // them.
        findViewById(R.id.tabs).setVisibility(View.GONE);
        findViewById(R.id.innerSV).setVisibility(View.GONE);

        __delaySetupPage();
    }

    /**
     * Chooses the window title from the mode: delivery may take the preselected group's delivery
     * title, contractor uses fixed text, and otherwise it depends on singleGuestMode. Called again
     * after load, when mode and singleGuestMode may have changed.
     */
    private String getPageTitle() {
        String title = getString(singleGuestMode ? R.string.invite_guest_appspecific : R.string.guestlist);
        if (mode.equals("delivery")) {
            title = getString(R.string.delivery_pickup_guestlist);
            if (preselectIdGroup > 0) {
                DbGroup group = DB.getGroupObject(ctx, preselectIdGroup);
                if (group != null) title = DbGroup.getIconTitle(ctx, group.guestlist_delivery_title, title);
            }
        } else if (mode.equals("contractor")) {
            title = "Invite Service Provider";
        }
        return title;
    }
    /**
     * Builds the form items in display order, then requests the list; everything that depends on
     * the response is done in processSingleGLJson. The request carries any queued sent-invite
     * records so they reach the server with the load.
     */
    @Override
    protected void setupPage() {

        dp50 = LeafUI.convertDpToPx(ctx,50);

        findViewById(R.id.detailtab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab == Tab.DetailsTab)
                    return;

                currentTab = Tab.DetailsTab;

                // Marks the details tab selected and the guest tab not selected, then swaps the
                // visible pane.
                UI.setTabSelected(ctx, R.id.detailtab, true);
                UI.setTabSelected(ctx, R.id.guesttab, false);

                findViewById(R.id.eventDetailContent).setVisibility(View.VISIBLE);
                findViewById(R.id.guestlistContent).setVisibility(View.GONE);

            }
        });
        findViewById(R.id.guesttab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab == Tab.GuestTab)
                    return;

                currentTab = Tab.GuestTab;

                UI.setTabSelected(ctx, R.id.detailtab, false);
                UI.setTabSelected(ctx, R.id.guesttab, true);

                findViewById(R.id.eventDetailContent).setVisibility(View.GONE);
                findViewById(R.id.guestlistContent).setVisibility(View.VISIBLE);

                // The guest pane is rebuilt every time it opens, so it reflects the latest
                // membersArr and invite flags.
                refresh_guestLL();
            }
        });
        // Opens on the details tab; this also moves currentTab off null.
        findViewById(R.id.detailtab).performClick();


        if (mode.equals("delivery")) {
            // Starts with no items; the service names of the selected venue are set in
            // processSingleGLJson and again when the venue changes.
            String [] services = new String [] {
            };
            deliveryServiceSpinnerFI = new SpinnerFormItem(ctx,formLL,getString(R.string.service),"",services,"");
            deliveryServiceSpinnerFI.setNoMarginBottom();
            formLL.addView(deliveryServiceSpinnerFI.toView());

            otherDeliveryServiceFI = new EditTextFormItem(ctx, formLL, getString(R.string.other) + " " + getString(R.string.service) + " *", "", "");
            otherDeliveryServiceFI.setNoMarginBottom();
            formLL.addView(otherDeliveryServiceFI.toView());
            // Stays hidden until the trailing other entry of the service spinner is selected.
            otherDeliveryServiceFI.toView().setVisibility(View.GONE);

            deliveryNameFI = new EditTextFormItem(ctx, formLL, getString(R.string.driver) +" " +getString(R.string.name), "", "");
            deliveryNameFI.setNoMarginBottom();
            formLL.addView(deliveryNameFI.toView());
            deliveryNameFI.getEditText().setHint(R.string.optional);
            // The optional hint is cleared while the field has text and restored once it is
            // emptied.
            deliveryNameFI.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    deliveryNameFI.getEditText().setHint(s.toString().length() > 0 ? "" : getString(R.string.optional));
                }
            });

            deliveryVehicleNumFI = new EditTextFormItem(ctx, formLL, getString(R.string.vehicle_number), "", "");
            deliveryVehicleNumFI.setNoMarginBottom();
            formLL.addView(deliveryVehicleNumFI.toView());
            deliveryVehicleNumFI.getEditText().setHint(R.string.optional);
            // Same hint handling as the driver name field.
            deliveryVehicleNumFI.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    deliveryVehicleNumFI.getEditText().setHint(s.toString().length() > 0 ? "" : getString(R.string.optional));
                }
            });

        }
        else {
            eventNameFI = new EditTextFormItem(ctx,formLL, getString(R.string.eventname_purpose_hint), "", "");
            eventNameFI.setNoMarginBottom();
            formLL.addView(eventNameFI.toView());

        }

        // Confirm checkbox only for multi-guest, non-delivery lists; changing it updates the
        // subtitle and marks the list modified.
        if (!singleGuestMode && !mode.equals("delivery")) {
            eventConfirmedFI = new CheckBoxFormItem(ctx, formLL, getString(R.string.event_confirmed) +" *", getString(R.string.event_confirmed_desc), false, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    __updateWindowSubtitle(getString(eventConfirmedFI.getCheckBox().isChecked()?R.string.confirmed:R.string.unconfirmed));
                    modified = true;
                }
            });
            eventConfirmedFI.isTextThumbnailViewStyle = false;
            formLL.addView(eventConfirmedFI.toView());
            // Shrinks the item's bottom spacer to 10dp when the layout has one.
            View marginBtmView = eventConfirmedFI.toView().findViewById(R.id.marginbtm);
            if (marginBtmView != null)
                marginBtmView.getLayoutParams().height = UI.convertDpToPx(ctx, 10);
         }

        // Starts with no items; filled from the houses in the load response.
        houseSpinnerFI = new SpinnerFormItem(ctx, formLL, getString(R.string.venue), "", new String[0], "");
        houseSpinnerFI.setNoMarginBottom();
        formLL.addView(houseSpinnerFI.toView());

        eventDateFI = new DateFormItem(ctx,formLL,getString(R.string.datetime),"","",true);
        eventDateFI.setNoMarginBottom();
        eventDateFI.setOnDateChangeListener(new DateFormItem.OnDateChangeListener() {
            @Override
            public void OnDateChanged(Date newDate) {
                Calendar selectedCalender = Calendar.getInstance();
                selectedCalender.setTime(eventDateFI.getDate());
                // a date counts as passed only once the tolerance after it is over
                long selected_timestamp = selectedCalender.getTimeInMillis() + (60 * 1000 * tolerancemins);
                // Example with tolerance 60 and a load-time snapshot of 10:00: picking 09:30 gives
                // 10:30, which is accepted; picking 08:30 gives 09:30 and is rejected, leaving the
                // m fields at their previous values.
                Calendar c = Calendar.getInstance();
                // Seconds and milliseconds come from the current clock, since only the five
                // snapshot fields are set.
                c.set(thisYear,thisMonth,thisDay,thisHour,thisMinute);

                if (selected_timestamp < c.getTimeInMillis()) {
                    LeafUI.showMessageBox(ctx,R.string.sorry,R.string.passed_date,null);
                    return;
                }

                // Accepted: the picked time goes into the m fields that save, the range texts and
                // the invitation read.
                modified = true;
                mYear = selectedCalender.get(Calendar.YEAR);
                mMonth = selectedCalender.get(Calendar.MONTH);
                mDay = selectedCalender.get(Calendar.DAY_OF_MONTH);
                mHour = selectedCalender.get(Calendar.HOUR_OF_DAY);
                mMinute = selectedCalender.get(Calendar.MINUTE);

                hasdatetime = true;
                updateToleranceRangeTv();
                // When save stopped only for a missing time, a valid pick presses save again and
                // the flag is then cleared.
                if (saveAfterSelectDate) {
                    ((Button)findViewById(getTopTextBtnResId(3))).performClick();
                    saveAfterSelectDate = false;
                }
            }
        });
        formLL.addView(eventDateFI.toView());

        // is_single_guest is 1 or 0; a contractor list rebuilds the same string with 2 instead.
        String params = "glid=" + guestlistId + "&is_single_guest=" + ((singleGuestMode) ? 1 : 0) + get_pending_sentinvite_parameter() + "&mode=" + mode;
        if (mode.equals("contractor"))
            params = "glid=" + guestlistId + "&is_single_guest=" + 2 + get_pending_sentinvite_parameter() + "&mode=" + mode;

        F.log("params="+params);
        // On success the queued sent-invites are cleared, because this request carried them, and
        // the response is applied unless the activity has already finished.
        API.postAsyncWithRetryButton(ctx, "iwantto/guestlist.php",params, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                if (ctx == null) return;
                if (ar.ok()) {
                    invite_url_template = ar.obj.optString("invite_url_template", invite_url_template);
                    clear_pending_sentinvite();
                    if (ctx.finished) return;
                    processSingleGLJson(ar.obj);
                }
            }
        });
        // Created here and filled by refreshRightSideMenu, which runs again whenever venue,
        // editability or deletability changes.
        rightmenu = new RightSideMenu(1,this);

    }

    /**
     * The three tolerance bounds come from the selected venue and fall back to app-wide settings
     * while no venue is selected, as before the list loads.
     */
    private int getMinTolerance() {
        GuestListHouse house = getSelectedHouseObject();
        if (house != null) return house.appointment_tolerance_min;
        return Settings.appointment_tolerance_min;
    }

    private int getToleranceStep() {
        GuestListHouse house = getSelectedHouseObject();
        if (house != null) return house.appointment_tolerance_step;
        return Settings.appointment_tolerance_step;
    }

    private int getMaxTolerance() {
        GuestListHouse house = getSelectedHouseObject();
        if (house != null) return house.appointment_tolerance_max;
        return Settings.appointment_tolerance_max;
    }


    /**
     * Runs only for guest-mode lists whose venue allows bulk email. Collects the email of every
     * member not yet invited by email, asks for confirmation, then presses save with
     * sendEmailWhenSave, so the save request carries email_all=1 together with the current
     * members.
     */
    private void email_in_bulk() {

        if (getSelectedHouseObject() == null) return;
        if (!mode.equals("guest")) return;
        if (getSelectedHouseObject().can_send_email_to_all == false) return;

        if (membersArr.length() == 0) {
            LeafUI.showMessageBox(ctx,R.string.sorry,R.string.please_select_a_guest,null);
            return;
        }

        ArrayList<String> emailArr = new ArrayList<String>();
        for (int i = 0; i < membersArr.length(); i++) {
            // A member that cannot be read aborts the whole bulk action.
            try {
                JSONObject o = membersArr.getJSONObject(i);
                int glmid = o.optInt("glmid");
                String email = o.optString("email");
                if (email.length() == 0) continue;
                if (!invitedGlmIds.get(InviteType.Email).contains(glmid))
                    emailArr.add(email);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        if (emailArr.size() == 0) {
            LeafUI.showMessageBox(ctx, R.string.send_email_to_all_guest, R.string.all_already_invited_by_email,null);
            return;
        }


        // The prompt shows the count and every address, one per line.
        String msg = getString(R.string.confirm_email_all_guest,""+emailArr.size(),LeafUtility.joinList(emailArr,"\n"));
        LeafUI.showPrompt(ctx, getString(R.string.confirmation), msg, getString(R.string.send), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Pressing save posts the members as they stand, so edits made since the last save
                // are sent with the bulk request.
                sendEmailWhenSave = true;
                ((Button)findViewById(getTopTextBtnResId(3))).performClick();
            }
        },null);

    }

    /**
     * Same flow as email_in_bulk over phone numbers and the Sms invite list; confirming sets
     * sendSmsWhenSave, which adds sms_all=1 to the save.
     */
    private void sms_in_bulk() {
        if (getSelectedHouseObject() == null) return;
        if (!mode.equals("guest")) return;
        if (getSelectedHouseObject().can_send_sms_to_all == false) return;

        if (membersArr.length() == 0) {
            LeafUI.showMessageBox(ctx,R.string.sorry,R.string.please_select_a_guest,null);
            return;
        }

        final ArrayList<String> phoneArr = new ArrayList<String>();
        for (int i = 0; i < membersArr.length(); i++) {
            try {
                JSONObject o = membersArr.getJSONObject(i);
                int glmid = o.optInt("glmid");
                String phone = o.optString("phonenumber");
                if (phone.length() == 0) continue;
                if (!invitedGlmIds.get(InviteType.Sms).contains(glmid))
                    phoneArr.add(phone);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        if (phoneArr.size() == 0) {
            LeafUI.showMessageBox(ctx, R.string.send_sms_to_all_guest, R.string.all_already_invited_by_sms,null);
            return;
        }

        String msg = getString(R.string.confirm_sms_all_guest,""+phoneArr.size(), LeafUtility.joinList(phoneArr,"\n"));
        LeafUI.showPrompt(ctx, getString(R.string.confirmation), msg, getString(R.string.send), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
               sendSmsWhenSave = true;
                ((Button)findViewById(getTopTextBtnResId(3))).performClick();
            }
        },null);
    }


    /**
     * Applies a load response. Order matters: venues are filled before the spinner is read,
     * settings (present for an existing list) overwrite the default time and tolerance, and
     * listeners are attached last so the programmatic values set above do not mark the list
     * modified. An exception stops the rest after logging, leaving the form partly set up.
     */
    private void processSingleGLJson(JSONObject res) {
        try {
            // With no houses the activity closes once the message is dismissed.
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

            // The server's value overrides the intent's single-guest flag; when absent, the
            // current value is kept.
            singleGuestMode = res.optInt("is_single_guest", singleGuestMode ? 1 : 0) == 1;

            // mode is recomputed from is_delivery, so a contractor request becomes guest here;
            // current_mode keeps contractor, and the contractor title is left in place.
            mode = res.optString("is_delivery").equals("1") ? "delivery" : "guest";
            if (!current_mode.equals("contractor")) __updateWindowTitle(getPageTitle());

            findViewById(R.id.innerSV).setVisibility(View.VISIBLE);
            // Tabs are shown only for multi-guest, non-delivery lists; the others use the details
            // pane alone.
            if (!singleGuestMode && !mode.equals("delivery")) findViewById(R.id.tabs).setVisibility(View.VISIBLE);

            if (res.optInt("hide_confirm_checkbox") == 1) {
                if (eventConfirmedFI != null) {
                    formLL.removeView(eventConfirmedFI.toView());
                    eventConfirmedFI = null;
                }
            }

            // Snapshot of the current time for the date listener's passed-date check.
            Calendar cal = Calendar.getInstance();
            thisYear = cal.get(Calendar.YEAR);
            thisMonth = cal.get(Calendar.MONTH);
            thisDay = cal.get(Calendar.DAY_OF_MONTH);
            thisHour = cal.get(Calendar.HOUR_OF_DAY);
            thisMinute = cal.get(Calendar.MINUTE);

            // A booking's fixed time replaces now as the default visit time and locks the date
            // item.
            if (fixed_time != null) {
                cal = LeafUtility.convertSqlDateTimeToCalendar(fixed_time);
                eventDateFI.setEnabled(false);
            }

            // Defaults the visit time to now or to the fixed time; an existing list overwrites
            // these from settings below.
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

            // Missing isover counts as editable and missing isdeletable as not deletable.
            canedit = res.optInt("isover", 0) == 0;
            isdeletable = res.optInt("isdeletable", 0) == 1;

            // Built now for the edit state and again once the venue is selected.
            refreshRightSideMenu();

            JSONObject tmp;

            int preselectIdHouse = 0;
            // A booking-linked list keeps only the booked venue, and the spinner is locked to it
            // further down.
            if (res.getInt("facility_bookingid") > 0 && (tmp = res.optJSONObject("settings")) != null)
                preselectIdHouse = tmp.getInt("houseid");

            this.housesArray.clear();
            ArrayList<String> houseNames = new ArrayList<String>();

            // idx counts only kept houses, so preselectIdx is a spinner position rather than a raw
            // response index.
            int preselectIdx = -1, idx = 0;
            for (int i = 0; i < housesRawArray.length(); ++i) {
                JSONObject obj = housesRawArray.getJSONObject(i);

                if (fixed_groupid > 0 && obj.getInt("groupid") != fixed_groupid) continue;
                if (preselectIdHouse > 0 && obj.getInt("houseid") != preselectIdHouse) continue;

                // fromJsonObject can return null; that house is skipped and neither list grows.
                GuestListHouse house = GuestListHouse.fromJsonObject(ctx, obj);
                if (house != null) {
                    // Preselection applies only to a new list and takes the first kept house of
                    // the preselected group.
                    if (this.guestlistId == 0 && preselectIdx == -1)
                        if (preselectIdGroup > 0 && obj.getInt("groupid") == preselectIdGroup) {
                            preselectIdx = idx;
                        }

                    // houseNames and housesArray grow together, keeping spinner positions aligned
                    // with housesArray.
                    houseNames.add(house.name);
                    this.housesArray.add(house);

                    ++idx;
                }
            }

            // Filtering can leave nothing, and the activity then closes the same way as with no
            // houses at all.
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

            if (preselectIdHouse > 0)
                houseSpinnerFI.getSpinner().setEnabled(false);

            // Default tolerance for a new list; an existing list replaces it from settings below.
            this.tolerancemins = res.optInt("appointment_tolerance_default", Settings.appointment_tolerance_default);

            JSONObject settings = res.optJSONObject("settings");

            // Settings are present for a saved list and carry its venue, title, time, confirmation
            // and tolerance.
            if (settings != null) {
                String eventTitle = "";

                int houseId = settings.getInt("houseid");
                int houseIdx = -1;
                // Finds the saved venue by id; if it is not among the kept houses the spinner
                // stays where it was.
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
                    // Service names for the selected venue; for one specific app package a
                    // separate set of names is used instead.
                    String[] deliveryServices = getSelectedHouseObject().getDeliveryServiceNames(ctx);

                    if (ctx.getPackageName().equals("com.leaf.setiacommunity"))
                        deliveryServices = getSelectedHouseObject().getDeliveryServiceNames_setia(ctx);

                    this.deliveryServiceSpinnerFI.setSpinnerItems(deliveryServices);

                    // A title equal to a service name selects that service; any other title
                    // selects the last entry, the other choice, and fills the free-text field with
                    // it.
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
                        this.deliveryServiceSpinnerFI.getSpinner().setSelection(deliveryServices.length - 1);
                        this.otherDeliveryServiceFI.toView().setVisibility(View.VISIBLE);
                        this.otherDeliveryServiceFI.setValue(eventTitle);
                    }

                    refreshDeliveryServiceSpinnerUIAndLogo();
                } else {
                    this.eventNameFI.setValue(eventTitle);

                    // A booking-linked title is read-only and may wrap over several lines.
                    if (res.getInt("facility_bookingid") > 0) {
                        this.eventNameFI.getEditText().setEnabled(false);
                        this.eventNameFI.getEditText().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        this.eventNameFI.getEditText().setSingleLine(false);
                    }
                }

                // update datetime

                String str_sql_time = settings.getString("visitdate");

                // The stored visit time replaces the default m fields.
                cal = LeafUtility.convertSqlDateTimeToCalendar(str_sql_time);

                mYear = cal.get(Calendar.YEAR);
                mMonth = cal.get(Calendar.MONTH);
                mDay = cal.get(Calendar.DAY_OF_MONTH);
                mHour = cal.get(Calendar.HOUR_OF_DAY);
                mMinute = cal.get(Calendar.MINUTE);

                // For a booking-linked list the stored time also becomes fixed_time.
                if (res.getInt("facility_bookingid") > 0) fixed_time = str_sql_time;

                // With the confirm checkbox hidden, the confirmed state goes to the window
                // subtitle.
                if (this.eventConfirmedFI != null) {
                    this.eventConfirmedFI.getCheckBox().setChecked(settings.optInt("is_confirmed", 0) == 1);
                } else {
                    __updateWindowSubtitle(getString(settings.optInt("is_confirmed", 0) == 1 ? R.string.confirmed : R.string.unconfirmed));
                }

                eventDateFI.setDate(cal.getTime());

                hasdatetime = true;
                // Setting the confirm box above fires its listener, which sets modified; clearing
                // it here makes a freshly loaded list count as unchanged.
                modified = false;

                tolerancemins = settings.getInt("tolerancemins");

                // A tolerance above the venue's slider maximum is shown as an overnight stay: the
                // slider and range texts are hidden and the minutes are converted back to whole
                // days.
                if (tolerancemins > getMaxTolerance()) {
                    ((CheckBox) findViewById(R.id.checkbox_overnight)).setChecked(true);
                    findViewById(R.id.seekbar).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tolerancetv)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.fromtv)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.rangetv)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.untiltv)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.overnighttv)).setVisibility(View.VISIBLE);
                    ((EditText) findViewById(R.id.overnightet)).setVisibility(View.VISIBLE);
                    // Integer division truncates, so 4320 minutes give 3 days and 5000 minutes
                    // also give 3.
                    Integer n = Integer.valueOf(tolerancemins / 24 / 60);
                    F.log(n.toString());
                    ((EditText) findViewById(R.id.overnightet)).setText(n.toString());
                } else {
                    updateToleranceRangeTv();
                }
            } else {
                // New list: the validity row stays hidden until a time is picked.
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

            // Members from the response replace any preloaded guest; if the key is absent, the
            // preloaded guest is kept.
            JSONArray tmpArr = res.optJSONArray("members");
            if (tmpArr != null) this.membersArr = tmpArr;
            // Invite flags are rebuilt from the members just loaded.
            this.updateInvitedHashMap();

            if ((this.previousGuestlistArr = res.optJSONArray("previousguestlists")) == null)
                this.previousGuestlistArr = new JSONArray();

            if ((this.previousVisitorArr = res.optJSONArray("previousvisitors")) == null)
                this.previousVisitorArr = new JSONArray();

            this.favoriteGuestArr = res.optJSONArray("favoriteguests");

            final SeekBar seekbar = (SeekBar) findViewById(R.id.seekbar);
            // Clamps tolerancemins to the venue maximum and positions the slider. This runs after
            // the overnight check above, so an overnight list's minutes are reduced here; save
            // recomputes them from the days field while the overnight box is ticked.
            updateToleranceMinMax();

            // Asks the server for the venue's maximum overnight days; if the call fails or max_day
            // is missing, the default of 7 is used for both the label and the input limit.
            String huoseID = "houseid=" + this.housesArray.get(this.houseSpinnerFI.getSpinner().getSelectedItemPosition()).id_house;
            F.log("overnight" + huoseID);
            // A one-element array so the response callback can write the value from inside the
            // anonymous class.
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

            // INVISIBLE hides the overnight controls while keeping the space they take in the
            // layout.
            final CheckBox ckb_overnight = (CheckBox) findViewById(R.id.checkbox_overnight);
            if (mode.equals("contractor") || mode.equals("delivery")) {
                overnightet.setVisibility(View.INVISIBLE);
                ckb_overnight.setVisibility(View.INVISIBLE);
            }
            ((CheckBox) findViewById(R.id.checkbox_tolerance)).setVisibility(View.VISIBLE);
            // Each slider step maps to minutes as progress × step + min: with step 15 and min 15,
            // progress 3 gives 60. Every move vibrates briefly, marks the list modified and
            // redraws the range text.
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

                    GuestListActivity.this.tolerancemins = progress * getToleranceStep() + getMinTolerance();

                    updateToleranceRangeTv();
                }

            });

            // The same box means multiple entry for contractor lists and overnight stay for the
            // others.
            final CheckBox ckb_overnight2 = (CheckBox) findViewById(R.id.checkbox_overnight);
            if (current_mode.equals("contractor")) ckb_overnight2.setText("Allow Multiple Entry");
            else ckb_overnight2.setText("Overnight Stay");

            // Contractor lists: ticking hides the slider and shows a range ending at 23:59 of the
            // visit day; unticking brings the slider back and redraws the range from
            // tolerancemins. Other lists only swap the slider and range texts for the days field
            // and back.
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

                            // With advance entry also ticked, the start moves back a further 30
                            // minutes.
                            if (((CheckBox) findViewById(R.id.checkbox_tolerance)).isChecked()) {
                                Calendar cal = Calendar.getInstance();
                                cal.set(mYear, mMonth, mDay, mHour, mMinute);

                                Date date = cal.getTime();

                                SimpleDateFormat FormatDateDirection = new SimpleDateFormat("D");

                                {
                                    // start 30 minutes earlier for advance entry
                                    date = new Date(date.getTime()
                                            - (isValidityDurationMode() ? 0 : tolerancemins * 1000 * 60) - (1000 * 60 * 30));

                                    // Day of year decides the format: a start on the visit's day
                                    // shows only the time, another day shows date and time.
                                    String startDateString = (FormatDateDirection.format(date).equals(FormatDateDirection.format(cal.getTime()))) ? LeafUtility.dateformatter_nicetime.format(date) : LeafUtility.dateformatter_nicedatetime.format(date);

                                    String finishDateString = "";

                                    if (current_mode.equals("contractor") && ((CheckBox) findViewById(R.id.checkbox_overnight)).isChecked()) {
                                        // Multiple entry ends at 23:59:00 on the visit day,
                                        // whatever the tolerance.
                                        Date dateFinish = new Date(cal.getTime().getTime());
                                        Calendar calFinish = Calendar.getInstance();
                                        calFinish.setTime(dateFinish);
                                        calFinish.set(Calendar.HOUR_OF_DAY, 23);
                                        calFinish.set(Calendar.MINUTE, 59);
                                        calFinish.set(Calendar.SECOND, 0);
                                        calFinish.set(Calendar.MILLISECOND, 0);
                                        dateFinish = calFinish.getTime();
                                        finishDateString = (FormatDateDirection.format(dateFinish).equals(FormatDateDirection.format(cal.getTime()))) ? LeafUtility.dateformatter_nicetime.format(dateFinish) : LeafUtility.dateformatter_nicedatetime.format(dateFinish);
                                    } else {
                                        // Otherwise the end is the visit time plus tolerancemins.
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

                                // Example: a 10:00 visit with tolerance 60 starts at 09:00, or at
                                // 10:00 in duration mode.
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
                            // Unticking restores the slider and every range label and hides the
                            // days field.
                            seekbar.setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tolerancetv)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.fromtv)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.rangetv)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.untiltv)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.overnighttv)).setVisibility(View.GONE);
                            ((EditText) findViewById(R.id.overnightet)).setVisibility(View.GONE);

                            // The end here is always the visit time plus tolerancemins, since the
                            // multiple-entry box was just unticked.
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

                                // The start shows its date only when it falls on another day of
                                // the year than the visit.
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
                        // Non-contractor lists: ticking replaces the slider and range texts with
                        // the days field; unticking swaps them back. tolerancemins is left
                        // unchanged here and is set from the days field at save.
                        if (((CheckBox) view).isChecked()) {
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
                    // applied only to the time and tolerance a save sends.
                    if (((CheckBox) view).isChecked()) {
                        // Example with advance entry: a 10:00 visit with tolerance 60 starts at
                        // 08:30 and still ends at 11:00, or at 23:59 for a contractor
                        // multiple-entry list.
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
                        // Without advance entry the same visit starts at 09:00, or at 10:00 in
                        // duration mode.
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

            // A booking's event title replaces the loaded one and cannot be edited.
            if (this.fixed_eventtitle != null && this.eventNameFI != null) {
                this.eventNameFI.setValue(this.fixed_eventtitle);
                eventNameFI.getEditText().setEnabled(false);
            }

            // Attached after the loaded and fixed titles were set, so filling the form does not
            // mark the list modified.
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

            if (this.deliveryServiceSpinnerFI != null)
                this.deliveryServiceSpinnerFI.setOnItemSelectedListener(new OnItemSelectedListener() {
                    // The first selection event seen for each adapter is ignored and only
                    // recorded, so setting items or selections programmatically does not mark the
                    // list modified; a new adapter from setSpinnerItems is skipped once again.
                    protected Adapter initializedAdapter = null;

                    @Override
                    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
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

            // Changing venue reloads that venue's delivery services at the same position, marks
            // the list modified, rebuilds the menu, re-clamps the tolerance to the new bounds and
            // fetches the new venue's overnight day limit.
            this.houseSpinnerFI.setOnItemSelectedListener(new OnItemSelectedListener() {
                protected Adapter initializedAdapter = null;

                @Override
                public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                    if (this.initializedAdapter != adapter.getAdapter()) {
                        this.initializedAdapter = adapter.getAdapter();
                        return;
                    }

                    if (GuestListActivity.this.mode.equals("delivery")) {
                        // The service position is kept so the user's choice carries over to the
                        // new venue's list.
                        int deliverySpinnerIdx = GuestListActivity.this.deliveryServiceSpinnerFI.getSpinner()
                                .getSelectedItemPosition();
                        String[] deliveryServices = getSelectedHouseObject().getDeliveryServiceNames(ctx);

                        if (ctx.getPackageName().equals("com.leaf.setiacommunity"))
                            deliveryServices = getSelectedHouseObject().getDeliveryServiceNames_setia(ctx);
                        GuestListActivity.this.deliveryServiceSpinnerFI.setSpinnerItems(deliveryServices);

                        GuestListActivity.this.deliveryServiceSpinnerFI.getSpinner().setSelection(deliverySpinnerIdx);
                    }

                    GuestListActivity.this.modified = true;
                    refreshRightSideMenu();

                    updateToleranceMinMax();
                    updateToleranceRangeTv();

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

            // Save is offered only while the list is editable; otherwise the form is locked below.
            if (this.canedit) {
                __setupTopTextButton(3, getString(R.string.save), new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // With overnight ticked, an empty days field stops the save.
                        if (((CheckBox) findViewById(R.id.checkbox_overnight)).isChecked()) {
                            if (((EditText) findViewById(R.id.overnightet)).getText().toString().trim().length() == 0) {
                                LeafUI.showMessageBox(ctx, R.string.sorry, R.string.please_fill_in_required_fields, null);
                                return;
                            }
                            // When overnight is ticked, the days typed in replace the slider
                            // value, at 1440 minutes per day, so 3 days become 4320. This must run
                            // before the contractor and advance-entry steps below, which read
                            // tolerancemins.
                            tolerancemins = Integer.parseInt(((EditText) findViewById(R.id.overnightet)).getText().toString().trim()) * 24 * 60;
                            F.log("Moi update");
                        }

                        // Delivery lists keep the driver name and vehicle number in member 0; with
                        // no member yet, one is created and added without redrawing.
                        if (mode.equals("delivery")) {
                            try {
                                if (membersArr != null && membersArr.length() != 0) {
                                    membersArr.getJSONObject(0).put("name", deliveryNameFI.getValue());
                                    membersArr.getJSONObject(0).put("carplate", deliveryVehicleNumFI.getValue());
                                } else {
                                    // A fresh array covers both a null and an empty member list
                                    // before the new member is added.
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

                        // Single-guest and delivery lists need at least one member.
                        if ((singleGuestMode || mode.equals("delivery")) && membersArr.length() <= 0) {
                            LeafUI.showMessageBox(ctx, R.string.sorry, R.string.please_select_a_guest, null);
                            return;
                        }

                        // Missing time: the date picker opens and saveAfterSelectDate makes a
                        // valid pick press save again.
                        if (!hasdatetime) {
                            LeafUtility.toast(ctx, getString(R.string.x_is_required, getString(R.string.datetime)));

                            saveAfterSelectDate = true;
                            eventDateFI.promptDate();

                            return;
                        }

                        if (mode.equals("delivery")) {
                            // Choosing the other service requires its free text.
                            if (otherDeliveryServiceFI.toView().getVisibility() == View.VISIBLE && otherDeliveryServiceFI.getValue().length() == 0) {
                                LeafUI.showMessageBox(ctx, R.string.sorry, R.string.please_fill_in_required_fields, null);
                                otherDeliveryServiceFI.focus();
                                return;
                            }
                        }
                        // With venues present but none selected, the first is selected before it
                        // is read.
                        if (houseSpinnerFI.getSpinner().getSelectedItemPosition() == -1 && housesArray.size() > 0)
                            houseSpinnerFI.getSpinner().setSelection(0);

                        // contractor with multiple entry: valid until 23:59 of the visit day
                        if (current_mode.equals("contractor") && ((CheckBox) findViewById(R.id.checkbox_overnight)).isChecked()) {
                            // Example: a 14:30 visit gives 569 minutes until 23:59.
                            Calendar calTime = Calendar.getInstance();
                            calTime.set(mYear, mMonth, mDay, mHour, mMinute);
                            Calendar calTimeFinish = Calendar.getInstance();
                            calTimeFinish.set(mYear, mMonth, mDay, 23, 59);
                            tolerancemins = (int) ((calTimeFinish.getTimeInMillis() - calTime.getTimeInMillis()) / (1000 * 60));
                        }

                        // sentTolerance and visit are copies, so the extra 30 minutes reach only
                        // the request: a 10:00 visit with tolerance 60 and advance entry is sent
                        // as 09:30 with tolerance 90, while tolerancemins stays 60.
                        int sentTolerance = tolerancemins;
                        Calendar visit = Calendar.getInstance();
                        visit.set(mYear, mMonth, mDay, mHour, mMinute);
                        if (((CheckBox) findViewById(R.id.checkbox_tolerance)).isChecked()) {
                            sentTolerance += 30; // for 30mins advance entry tolerance

                            // Only the time sent below is the advanced one; the form keeps its
                            // own, so a later save shifts from the same time again. Going back 30
                            // minutes from 00:10 also moves the day, month or year.
                            visit.add(Calendar.MINUTE, -30);
                        }

                        // A venue is still required if the spinner has no selection at this point.
                        if (houseSpinnerFI.getSpinner().getSelectedItemPosition() < 0) {
                            LeafUI.showMessageBox(ctx, getString(R.string.sorry),
                                    getString(R.string.x_is_required, getString(R.string.venue)), null);
                            return;
                        }

                        __showLoadingIndicator(false);

                        // The toast tells the user what the save is also doing: bulk sending or
                        // preparing an invitation.
                        if (sendEmailWhenSave || sendSmsWhenSave) LeafUtility.toast(ctx, R.string.pleasewait);
                        else if (inviteMemberIdxAfterSave >= 0) LeafUtility.toast(ctx, R.string.please_wait_generating_invitation_card);

                        String eventTitle = "";

                        // The last service entry means other, so its title comes from the
                        // free-text field; any other position uses the service name.
                        if (mode.equals("delivery")) {
                            String[] deliveryServices = getSelectedHouseObject().getDeliveryServiceNames(ctx);

                            if (ctx.getPackageName().equals("com.leaf.setiacommunity"))
                                deliveryServices = getSelectedHouseObject().getDeliveryServiceNames_setia(ctx);

                            int idx = deliveryServiceSpinnerFI.getSpinner().getSelectedItemPosition();

                            if (idx == deliveryServices.length - 1)
                                eventTitle = otherDeliveryServiceFI.getValue();
                            else
                                eventTitle = deliveryServices[idx];
                        } else {
                            eventTitle = eventNameFI.getValue();
                        }


                        // visitdate is year-month-day with a 1-based month and no zero padding, so
                        // March day 5 gives …-3-5; visittime is hour-minute joined by a dash, so
                        // 09:05 is sent as 9-5.
                        LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
                        data.put("glid", "" + guestlistId);
                        data.put("save", "1");
                        data.put("eventname", eventTitle);
                        data.put("visitdate", visit.get(Calendar.YEAR) + "-" + (visit.get(Calendar.MONTH) + 1) + "-" + visit.get(Calendar.DAY_OF_MONTH));
                        data.put("visittime", visit.get(Calendar.HOUR_OF_DAY) + "-" + visit.get(Calendar.MINUTE));
                        data.put("tolerance", "" + sentTolerance);
                        data.put("houseid", "" + housesArray.get(houseSpinnerFI.getSpinner().getSelectedItemPosition()).id_house);
                        data.put("facilitybookingid", "" + facilityBookingId);
                        // The whole member array is sent, including members with glmid 0 that the
                        // server has not stored yet and the face photo flags.
                        data.put("members", membersArr.toString());
                        if (current_mode.equals("contractor"))
                            data.put("is_single_guest", "2");
                        else
                            data.put("is_single_guest", singleGuestMode ? "1" : "0");

                        if (sendEmailWhenSave) data.put("email_all", "1");
                        if (sendSmsWhenSave) data.put("sms_all", "1");
                        // Empty when the confirm checkbox is absent; otherwise 1 or 0.
                        data.put("is_confirmed",
                                eventConfirmedFI != null
                                        ? eventConfirmedFI.getCheckBox().isChecked() ? "1" : "0"
                                        : "");
                        // Contractor lists are sent as they are loaded and deleted: mode contractor.
                        data.put("mode", current_mode.equals("contractor") ? current_mode : mode);

                        // The queued sent-invites go as their own field, with the query prefix
                        // stripped.
                        String sentCountString = get_pending_sentinvite_parameter();
                        if (sentCountString.length() > 0) {
                            data.put("pending_sentinvite", sentCountString.replace("&pending_sentinvite=", ""));
                        }

                        // Only members flagged with a new face photo upload a file, each as
                        // photo[] from the cache directory where gotImageSuccess copied it; a
                        // member that cannot be read is skipped.
                        ArrayList<LeafHttp.UploadFileInfo> files = new ArrayList<LeafHttp.UploadFileInfo>();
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
                                if (ctx == null) return;

                                // The list screens are told to refresh whatever the outcome.
                                __hideLoadingIndicator();
                                if (ar.ok()) modified = false;

                                PreAppointmentActionActivity.needToRefreshList = true;
                                MyBookingAndAppointmentActivity.needToRefreshList = true;

                                if (ar.ok()) {
                                    clear_pending_sentinvite();

                                    LeafUtility.toast(ctx, R.string.saved);

                                    try {
                                        JSONObject result = ar.obj;

                                        // The returned id makes later saves update this list, and
                                        // the returned members, with their glmids, replace the
                                        // local array.
                                        guestlistId = result.getInt("glid");

                                        createdGuestListId = guestlistId;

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

                                        // When the invite button forced this save, that guest's
                                        // editor reopens and presses invite again, now with
                                        // modified false.
                                        if (inviteMemberIdxAfterSave >= 0 && membersArr.length() > inviteMemberIdxAfterSave) {
                                            JSONObject o = membersArr.getJSONObject(inviteMemberIdxAfterSave);

                                            enter_manually(o, false, false, true);
                                        }

                                        // Cleared again because redrawing members or setting the
                                        // confirm box above can set it.
                                        modified = false;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (ar.statusCode(-2)) {
                                    // Status -2 means required fields were missing and -3 that the
                                    // event is over; other failures show the server's error.
                                    LeafUI.showMessageBox(ctx, R.string.sorry, R.string.all_fields_required, null);
                                } else if (ar.statusCode(-3)) {
                                    LeafUI.showMessageBox(ctx, R.string.sorry, R.string.event_is_over, null);
                                } else {
                                    ar.popupError(ctx);
                                }

                                // These one-shot flags are cleared whether the save succeeded or
                                // not.
                                inviteMemberIdxAfterSave = -1;
                                sendEmailWhenSave = false;
                                sendSmsWhenSave = false;
                            }

                        }, null);
                    }

                });
            } else {
                // Read-only list: every input is disabled.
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

                // The tolerance text becomes the event-is-over notice and the range controls are
                // hidden.
                __setText(R.id.tolerancetv, R.string.event_is_over);
                findViewById(R.id.rangetv).setVisibility(View.GONE);
                findViewById(R.id.fromtv).setVisibility(View.GONE);
                findViewById(R.id.untiltv).setVisibility(View.GONE);
                findViewById(R.id.seekbar).setVisibility(View.GONE);
                findViewById(R.id.checkbox_overnight).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the intent asks for it, a multi-guest guest list opens on the guest tab.
        if (getIntent().getBooleanExtra("guestreach", false) && !singleGuestMode && mode.equals("guest"))
            findViewById(R.id.guesttab).performClick();

        // Single-guest lists draw their guest in the details pane; delivery lists fill the driver
        // fields from member 0.
        if (singleGuestMode) {
            refresh_guestLL();
        } else if (mode.equals("delivery")) {
            refreshDeliveryNameAndVehicleNumber();
        }
        refreshRightSideMenu();
    }

    /**
     * Fits the slider to the selected venue's bounds and clamps tolerancemins to the maximum.
     * Example with min 15, max 180, step 15: slider max (180−15)/15 = 11, labels 15m and 3h (11 ×
     * 15 + 15 = 180), and a tolerance of 60 sets progress 3. A bound of exactly 60 reads 60m
     * because the hour form needs more than 60.
     */
    private void updateToleranceMinMax(){
        SeekBar bar = (SeekBar) findViewById(R.id.seekbar);
        int max = getMaxTolerance(), min = getMinTolerance();
        int step_in_min = getToleranceStep();
        if ( tolerancemins > max ) {
            tolerancemins = max;
        }
        bar.setMax((max - getMinTolerance()) / getToleranceStep());
        String fromTxt = min > 60 && min % 60 == 0 ? (min / 60) + "h" : min + "m";
        ((TextView) findViewById(R.id.fromtv)).setText(fromTxt);
        int untilTxt1 = bar.getMax() * step_in_min + min;
        String untilTxt = untilTxt1 > 60 && untilTxt1 % 60 == 0 ? (untilTxt1 / 60) + "h" : untilTxt1 + "m";
        ((TextView) findViewById(R.id.untiltv)).setText(untilTxt);
        bar.setProgress((tolerancemins - min) / step_in_min);
    }

    /**
     * Shows the free-text field for the trailing other entry, whose position equals
     * delivery_services.size(); for a real service it hides that field and shows the service logo,
     * or no image when the logo is empty. Does nothing outside delivery mode.
     */
    private void refreshDeliveryServiceSpinnerUIAndLogo(){
        F.log("refreshDeliveryServiceSpinnerUIAndLogo()");
        if ( mode.equals("delivery") == false ) return;
        F.log("refreshDeliveryServiceSpinnerUIAndLogo() 2");
        ArrayList<GuestListHouse.DeliveryService> services = getSelectedHouseObject().delivery_services;
        F.log("services.size = " + services.size());
        int pos = deliveryServiceSpinnerFI.getSpinner().getSelectedItemPosition();
        if ( pos == services.size() ){
            // "other"
            otherDeliveryServiceFI.toView().setVisibility(View.VISIBLE);
            deliveryServiceSpinnerFI.getRightImageView().setImageBitmap(null);
            deliveryServiceSpinnerFI.getRightImageView().setVisibility(View.GONE);
        }else{
            otherDeliveryServiceFI.toView().setVisibility(View.GONE);
            GuestListHouse.DeliveryService s = services.get(pos);
            String logo = s.logo;
            if ( logo.length() > 0 ){
                // The previous logo is cleared and marked as not showing before the new one is
                // requested.
                deliveryServiceSpinnerFI.getRightImageView().setImageBitmap(null);
                deliveryServiceSpinnerFI.getRightImageView().isShowingImage = false;
                deliveryServiceSpinnerFI.getRightImageView().setupUrlPhoto_CacheOnly(logo,0,"vis-");
                deliveryServiceSpinnerFI.getRightImageView().setVisibility(View.VISIBLE);
            }else{
                deliveryServiceSpinnerFI.getRightImageView().setImageBitmap(null);
                deliveryServiceSpinnerFI.getRightImageView().setVisibility(View.GONE);
            }
        }

    }


    //********** RSM
    private void refreshRightSideMenu() {
        // Rebuilds the menu from current state; call again after canedit, isdeletable, the venue
        // or the favourites change. Nothing is offered on a list that is over. The top button
        // appears only when at least one item was added.
        F.log("refreshRightSideMenu()");
        rightmenu.removeAllItems();
        if ( canedit == false ) {
            __showTopImageButton(1,false);
            return;
        }
        if ( singleGuestMode ){
            // Single-guest lists offer sending the invitation directly from the menu.
            rightmenu.addItem(new RightSideMenuItem(getString(R.string.send_invitation),R.drawable.icon_shortcut,new View.OnClickListener() {
                public void onClick(View view) {
                    rightmenu.hide();
                    if ( membersArr == null || membersArr.length() <= 0 ){
                        UI.showMessageBox(ctx,R.string.send_invitation,R.string.please_select_a_guest,null);
                    }else{
                        try {
                            // The single guest is member 0; its editor opens and presses invite at
                            // once.
                            JSONObject o = membersArr.getJSONObject(0);
                            enter_manually(o,false,false,true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }));
        }
        GuestListHouse h = getSelectedHouseObject();
        if ( h != null ){
            // Bulk SMS and bulk email appear only when the selected venue allows them.
            if ( h.can_send_sms_to_all ){
                rightmenu.addItem(new RightSideMenuItem(getString(R.string.send_sms_to_all_guest),R.drawable.icon_shortcut,new View.OnClickListener() {
                    public void onClick(View view) {
                        rightmenu.hide();
                        sms_in_bulk();
                    }
                }));
            }
            if ( h.can_send_email_to_all ){
                rightmenu.addItem(new RightSideMenuItem(getString(R.string.send_email_to_all_guest),R.drawable.icon_shortcut,new View.OnClickListener() {
                    public void onClick(View view) {
                        rightmenu.hide();
                        email_in_bulk();
                    }
                }));
            }
        }
        if ( isdeletable ) {
            // Delivery lists word the cancel item with the delivery title.
            String strmenuDelete = mode.equals("delivery") ? getString(R.string.cancel) + " "+ getString(R.string.delivery_pickup_guestlist) : getString(R.string.cancel_guest_invitation) ;

            rightmenu.addItem(new RightSideMenuItem(strmenuDelete,R.drawable.icon_delete,new View.OnClickListener() {
                public void onClick(View view) {
                    LeafUI.showPrompt(ctx, R.string.confirmation, R.string.confirm_delete, R.string.delete, R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            __showLoadingIndicator(false);
                            // is_single_guest is sent as 1 or 0 (2 and mode contractor for a
                            // contractor list, as loaded), and the pending sent-invite parameters
                            // go with the delete so they are settled in the same request.
                            String postData = "delete="+guestlistId+"&is_single_guest="+(current_mode.equals("contractor") ? 2 : singleGuestMode ? 1 : 0)+get_pending_sentinvite_parameter()+"&mode="+(current_mode.equals("contractor") ? current_mode : mode);
                            API.postAsync(ctx, "iwantto/guestlist.php", postData, new API.APIResponseHandler() {
                                @Override
                                public void processResponse(API.APIResponse data) {
                                    if (ctx == null) return;
                                    __hideLoadingIndicator();
                                    // Success clears the queue, flags the list screens for refresh
                                    // and clears modified before closing.
                                    if (data.ok()) {
                                        clear_pending_sentinvite();
                                        LeafUtility.toast(ctx, R.string.deleted);
                                        PreAppointmentActionActivity.needToRefreshList = true;
                                        MyBookingAndAppointmentActivity.needToRefreshList = true;
                                        modified = false;
                                        GuestListActivity.this.finish();
                                    } else {
                                        data.popupError(ctx);
                                    }
                                }
                            });
                        }
                    },null);
                    rightmenu.hide();
                }
            }));
        }
        // Editing favourites is only offered in guest mode once favourites have been loaded.
        if ( mode.equals("guest") && favoriteGuestArr != null ){
            rightmenu.addItem(new RightSideMenuItem(getString(R.string.edit) + " " + getString(R.string.favorite_guests),R.drawable.icon_star_blue,new View.OnClickListener() {
                public void onClick(View view) {
                    // Opening the page marks the favourites for reload when this activity resumes.
                    refreshFavoriteGuestsOnResume = true;
                    String url = F.getCloudAppLoginUrl(ctx,"app-favorite-guest.php");
                    F.openURLWithInternalBrowser(ctx,url,true,"");
                    rightmenu.hide();
                }
            }));
        }
        rightmenu.updateMenu();
        if ( rightmenu.items.size() > 0 ) {
            __setupTopImageButton(1, R.drawable.extra_button, new View.OnClickListener() {
                public void onClick(View view) {
                    rightmenu.toggle();
                }
            });
        } else {
            __showTopImageButton(1,false);
        }
    }


    /**
     * Maps the spinner position into housesArray; null when nothing is selected or the position is
     * out of range, as before the venues load.
     */
    private GuestListHouse getSelectedHouseObject(){
        GuestListHouse h = null;
        int pos = houseSpinnerFI.getSpinner().getSelectedItemPosition();
        if ( pos >= 0 && pos < housesArray.size()){
            h = housesArray.get(pos);
        }
        return h;
    }


    /**
     * Rebuilds invitedGlmIds from each member's invited_sms, invited_email, invited_chat,
     * invited_other and invited_qr flags, adding the member's glmid where the flag is 1. The lists
     * are cleared first, so only what membersArr reports survives.
     */
    private void updateInvitedHashMap(){
        for ( InviteType i : InviteType.values() ){
            ArrayList<Integer> arr = invitedGlmIds.get(i);
            arr.clear();
        }
        try {
            for ( int i = 0 ; i < membersArr.length() ; i++ ){
                JSONObject m = membersArr.getJSONObject(i);
                int glmid = m.optInt("glmid");
                for ( InviteType type : InviteType.values() ){
                    int invited = m.optInt("invited_" + type.toString().toLowerCase(),0);
                    if ( invited == 1 ){
                        ArrayList<Integer> arr = invitedGlmIds.get(type);
                        arr.add(glmid);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies member 0's name and car plate into the delivery fields, and adds an ARRIVED label
     * when that member has arrived. Errors such as a missing name key are swallowed silently.
     */
    private void refreshDeliveryNameAndVehicleNumber(){
        F.log("refreshDeliveryNameAndVehicleNumber()");
        if ( membersArr != null && membersArr.length() > 0 ){
            try {
                JSONObject m = membersArr.getJSONObject(0);
                deliveryNameFI.setValue(m.getString("name"));
                deliveryVehicleNumFI.setValue(m.getString("carplate"));
                F.log("refreshDeliveryNameAndVehicleNumber() name="+m.getString("name"));
                F.log("refreshDeliveryNameAndVehicleNumber() carplate="+m.getString("carplate"));
                int arrived = m.optInt("arrived",0);
                boolean isArrived = arrived == 1;
                if ( isArrived ){
                    TextView tv = __addCenterTextView(formLL,getString(R.string.arrived).toUpperCase(),"arrived",true);
                    tv.setTextColor(getResources().getColor(R.color.darkergreen));
                }
            }catch(Exception e){

            }
        }
    }

    /**
     * Redraws guest rows from membersArr and invitedGlmIds; delivery lists have no guest rows.
     * Single-guest lists draw into the details pane at the top and remove only a view tagged
     * guest; others clear the guest pane. After drawing, the first editable member missing a
     * required field opens in a non-cancellable editor.
     */
    private void refresh_guestLL(){
        if ( mode.equals("delivery") ) return;
        GuestListHouse h = getSelectedHouseObject();
        if ( h == null ) {
            return;
        }
        LinearLayout guestLL = (LinearLayout) findViewById(singleGuestMode ? R.id.eventDetailContent : R.id.guestLL);
        if ( guestLL == null ) {
            return;
        }

        if ( singleGuestMode == false ){
            guestLL.removeAllViews();
        }else{
            View v = guestLL.findViewWithTag("guest");
            if ( v != null ){
                guestLL.removeView(v);
            }
        }
        if ( canedit ){
            // show add guest button
            if ( singleGuestMode == false || (singleGuestMode == true && membersArr.length() == 0) ) {
                TextAndThumbnailView tatv = new TextAndThumbnailView(ctx, guestLL);
                tatv.setTag("guest");
                tatv.setCenterText(R.string.add_guest);
                if ( current_mode.equals("contractor") ){
                    tatv.setCenterText(R.string.add_contractor);
                }
                tatv.setBorderBtm(true);
                tatv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        addGuestDialog();
                    }
                });
                if (singleGuestMode) {
                    guestLL.addView(tatv.toView(), 0);
                } else {
                    guestLL.addView(tatv.toView());
                }
            }
        }

        if ( membersArr == null || membersArr.length() == 0 ) {
            return;
        }
        JSONObject firstMember = null;

        try {
            for ( int i = 0 ; i < membersArr.length() ; i++ ){
                JSONObject m = membersArr.getJSONObject(i);
                // check whether an invitation was sent to this member
                int glmid = m.optInt("glmid");
                // A member counts as invited when any invite type lists its glmid.
                boolean invited = false;
                for ( InviteType type : InviteType.values() ){
                    if ( invited || invitedGlmIds.get(type).contains(glmid) ){ // if the invitation is sent
                        invited = true;
                    }
                }
                // Only the first incomplete member is kept: a missing name, a missing required
                // field, or a missing face photo where the venue requires one.
                if ( canedit == true && firstMember == null ){
                    ArrayList<String> required_fields = getSelectedHouseObject().required_fields;
                    if (m.optString("name").length() == 0
                            || ( required_fields.contains("phonenumber") &&  m.optString("phonenumber").length() == 0 )
                            || ( required_fields.contains("ic") &&  m.optString("ic").length() == 0 )
                            || ( required_fields.contains("carplate") &&  m.optString("carplate").length() == 0 )
                            || ( required_fields.contains("email") &&  m.optString("email").length() == 0 )
                    ){
                        firstMember = m;
                    }else{
                        if ( h.member_face_enabled ){
                            if ( required_fields.contains("face_photo") ){
                                if ( m.optString("face_photo_url").length() == 0 && m.optString("face_photo_filename").length() == 0 ){
                                    firstMember = m;
                                }
                            }
                        }
                    }
                }
                {
                    TextAndThumbnailView tatv = new TextAndThumbnailView(ctx, guestLL);
                    tatv.setTag("guest");
                    int uid = m.optInt("userid");
                    // Account guests show their profile photo; others show their face photo if
                    // they have one, else a placeholder.
                    if ( uid > 0 ) {
                        tatv.getLeftImageView().setupProfilePhoto(m.getInt("userid"));
                    }else{
                        if ( m.optString("face_photo_url").length() > 0 ){
                            tatv.getLeftImageView().setupUrlPhoto_CacheOnly(m.optString("face_photo_url"),0,"vis-");
                        }else{
                            tatv.getLeftImageView().setupResourcePhoto(R.drawable.no_profile_photo);
                        }
                    }
                    String desc = "";
                    String phonenumber = m.optString("phonenumber");
                    // Each present field adds one line with a symbol prefix; the trailing newline
                    // is trimmed when the text is set.
                    if ( phonenumber.length() > 0 ) desc += "\uD83D\uDCDE " + m.optString("phonenumber") + "\n";
                    if ( m.optString("carplate").length() > 0 ) desc += "\uD83D\uDE97 " + m.optString("carplate") + "\n";
                    if ( m.optString("car_park_bay_number").length() > 0 ) desc += "\uD83C\uDD7F\uFE0F " + m.optString("car_park_bay_number") + "\n";
                    if ( m.optString("ic").length() > 0 ) desc += "\uD83C\uDD94 " + m.optString("ic") + "\n";
                    if ( m.optString("email").length() > 0 ) desc += "\uD83D\uDCE7 " + m.optString("email") + "\n";
                    String text3 = invited ? getString(R.string.invitation_sent) : getString(R.string.invitation_not_sent_yet);

                    // Invited rows show their status in blue, others in the app's brown.
                    if ( invited ){
                        tatv.viewHolder.text3.setTextColor(Color.BLUE);
                    }else{
                        tatv.viewHolder.text3.setTextColor(getResources().getColor(R.color.appbrown));
                    }

                    tatv.setText(m.getString("name"),desc.trim(),text3);
                    tatv.viewHolder.text2.setMaxLines(10);
                    tatv.setBorderBtm(true);
                    LeafUI.textviewSetRelativeSize(tatv.viewHolder.text3,getString(R.string.invitation_not_sent_yet),0.8f);
                    final JSONObject member = m;
                    // Rows open the guest editor only on an editable list.
                    if ( canedit ) {
                        tatv.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                enter_manually(member, false);
                            }
                        });
                    }else{
                        tatv.setClickable(false);
                    }
                    boolean arrived = m.optInt("arrived",0) == 1;
                    if ( arrived ){
                        tatv.setTopRightMiniText(getString(R.string.arrived).toUpperCase() + " ");
                    }
                    if ( arrived ){

                        TextView tv1 = tatv.viewHolder.date;
                        tv1.setText(getString(R.string.arrived).toUpperCase() + " ");
                        tv1.setTypeface(null,Typeface.BOLD);
                        tv1.setTextColor(getResources().getColor(R.color.darkgreen));


                    }
                    // Single-guest rows go to the top of the details pane, above the form.
                    if ( singleGuestMode ) {
                        guestLL.addView(tatv.toView(), 0);
                    }else{
                        guestLL.addView(tatv.toView());
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Opens the incomplete member with requiredfields set, so the editor cannot be dismissed
        // without its buttons.
        if ( firstMember != null ){
            enter_manually(firstMember,false,true,false);
        }
    }


    //********** choose guest & add guest
    private void addGuestDialog(){
        // Offers six sources in a fixed order: favourites, previous guest lists, previous
        // visitors, friends, phone contacts and manual entry. The icon, text and task arrays are
        // parallel; a source with nothing to offer gets null text and a null task at its index.
        // Contractor lists only relabel the previous-lists entry.
        int favouriteImg = favoriteGuestArr != null && favoriteGuestArr.length() > 0 ? R.drawable.icon_star_blue : 0;
        int[] icons = {favouriteImg, 0, 0, 0, 0, 0};
        String[] texts = {
                (favoriteGuestArr != null && favoriteGuestArr.length() > 0 ? getString(R.string.choose_from_favorite_guests) : null),
                (previousGuestlistArr.length() > 0 ? getString(R.string.choose_from_prev_guestlists) : null),
                previousVisitorArr.length() > 0 ? getString(R.string.choose_from_prev_visitors) : null,
                (Settings.friends.length() > 0 ? getString(R.string.choose_from_friends) : null),
                getString(R.string.choose_from_phonecontacts),
                getString(R.string.enter_details_manually)
        };
        if ( current_mode.equals("contractor") ){
            texts = new String[]{
                    (favoriteGuestArr != null && favoriteGuestArr.length() > 0 ? getString(R.string.choose_from_favorite_guests) : null),
                    (previousGuestlistArr.length() > 0 ? getString(R.string.choose_from_prev_contractor) : null),
                    previousVisitorArr.length() > 0 ? getString(R.string.choose_from_prev_visitors) : null,
                    (Settings.friends.length() > 0 ? getString(R.string.choose_from_friends) : null),
                    getString(R.string.choose_from_phonecontacts),
                    getString(R.string.enter_details_manually)
            };

        }
        Runnable[] tasks = {
                favoriteGuestArr != null && favoriteGuestArr.length() > 0 ? new Runnable() {
                    @Override
                    public void run() {
                        choose_favoriteguests();
                    }
                } : null,
                (previousGuestlistArr.length() > 0 ? new Runnable() {
                    @Override
                    public void run() {
                        choose_previousguestlist_events();
                    }
                } : null),
                (previousVisitorArr.length() > 0 ? new Runnable() {
                    @Override
                    public void run() {
                        choose_previous_visitors_monthyear();
                    }
                } : null),
                (Settings.friends.length() > 0 ? new Runnable() {
                    @Override
                    public void run() {
                        choose_friends();
                    }
                } : null),
                new Runnable() {
                    @Override
                    public void run() {
                        choose_contacts();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        enter_manually(null,true);
                    }
                }
        };

        // The selection dialog is stretched to full width after it is created.
        Dialog dialog = UI.showSelectionDialog(ctx,null,texts,tasks,icons);
        LeafUI.makeDialogFullWidth(dialog);
    }


    /**
     * Without friends, offers to open the friend search instead. A picked friend is added with IC,
     * car plate and bay number taken from previous guest lists, since the local friend record does
     * not carry them.
     */
    private void choose_friends(){
        if ( Settings.friends.length() == 0 ){
            LeafUI.showPrompt(ctx, R.string.sorry, R.string.no_friend, R.string.find_my_friends, R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    F.openActivity(ctx, AddFriendActivity.class);
                }
            },null);
            return;
        }

        chooseGuestDialog = UI.selectFromFriends(ctx, new UI.FriendSelected() {
            @Override
            public void onSelected(DbUser user) {
                String icCarPlate[] = getIcCarPlateFromPreviousEvents(user.userid);
                JSONObject o = new JSONObject();
                try {
                    o.put("userid",user.userid);
                    o.put("name",user.name);
                    o.put("email",user.email);
                    o.put("phonenumber",user.contact_phonenumber.length() > 0 ? user.contact_phonenumber : user.phonenumber);
                    o.put("ic",icCarPlate[0]);
                    o.put("carplate",icCarPlate[1]);
                    o.put("car_park_bay_number",icCarPlate[2]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ( add_customjson(o) ){
                    LeafUtility.toast(ctx,R.string.added);
                }
            }

            @Override
            public void onSubmitted(ArrayList<DbUser> userids) {

            }
        });
    }


    /**
     * Returns {ic, carplate, bay number} for the user, each empty if never found. Lists are
     * scanned in array order and each non-empty value overwrites the previous one; the scan stops
     * once both IC and car plate are known, so the bay number is whatever was seen by then.
     */
    private String[] getIcCarPlateFromPreviousEvents(int userid) {
        String[] ret = new String[3];
        ret[0] = "";
        ret[1] = "";
        ret[2] = "";
        if(previousGuestlistArr.length()==0) return ret;
        for(int i=0;i<previousGuestlistArr.length();i++){
            try {
                JSONObject obj = previousGuestlistArr.getJSONObject(i);
                JSONArray innerArr = obj.getJSONArray("members");
                if(innerArr.length()==0) continue;
                for(int j=0;j<innerArr.length();j++){
                    JSONObject obj2 = innerArr.getJSONObject(j);
                    if(obj2.optInt("userid")!=userid) continue;

                    String ic = obj2.optString("ic");
                    if(ic.length()>0) ret[0]=ic;

                    String plate = obj2.optString("carplate");
                    if(plate.length()>0) ret[1]=plate;

                    String parkingbay = obj2.optString("car_park_bay_number");
                    if(parkingbay.length()>0) ret[2]=parkingbay;

                    if(ret[0].length()>0&&ret[1].length()>0) break;
                }
                if(ret[0].length()>0&&ret[1].length()>0) break;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


    /**
     * One row per month with visitors, labelled with the month and its member count; tapping a row
     * opens that month's visitors and closes this dialog. Months with no members are skipped.
     */
    private void choose_previous_visitors_monthyear() {
        if(previousVisitorArr.length()==0) return;
        Dialog dialog = new Dialog(ctx);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_normal);

        LinearLayout ll = dialog.findViewById(R.id.ll);
        dialog.findViewById(R.id.sv).setPadding(0,0,0,0);
        for (int i = 0; i < previousVisitorArr.length(); i++) {
            try {
                JSONObject obj = previousVisitorArr.getJSONObject(i);
                final JSONArray membersarr = obj.getJSONArray("members");
                if(membersarr.length()==0) continue;

                String monthyear = obj.getString("monthyear");
                String[] arr = monthyear.split("-");
                String monthyear_s="";
                Calendar cal = Calendar.getInstance();
                // monthyear is split on the dash as month then year; month 3 becomes Calendar
                // month 2 on day 1, used only for the label.
                cal.set(LeafUtility.parseIntOrZero(arr[1]), LeafUtility.parseIntOrZero(arr[0])-1, 1);
                monthyear_s+=LeafUtility.dateformatter_nicemonthyear.format(cal.getTime());

                TextAndThumbnailView row = new TextAndThumbnailView(ctx,ll);
                row.setCenterText(monthyear_s +" ("+ membersarr.length()+")");

                row.setBorderBtm(true);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choose_previous_visitors(dialog,membersarr);
                        dialog.dismiss();
                    }
                });
                ll.addView(row.toView());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dialog.show();
        LeafUI.makeDialogFullWidth(dialog);
    }

    /**
     * Searchable list of one month's visitors; each row toggles the visitor in or out of
     * membersArr.
     */
    private void choose_previous_visitors(final Dialog parentDialog, final JSONArray vmembersArr) {
        if(vmembersArr.length()==0) return;

        chooseGuestDialog = new Dialog(ctx);
        chooseGuestDialog.setCanceledOnTouchOutside(true);
        chooseGuestDialog.setCancelable(true);
        chooseGuestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooseGuestDialog.setContentView(R.layout.layout_select_contact);

        FrameLayout root = chooseGuestDialog.findViewById(R.id.root);
        root.findViewById(R.id.exp).setVisibility(View.GONE);
        MyScrollView ll = root.findViewById(R.id.SV);

        chooseGuestDialog.findViewById(R.id.clearbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText)chooseGuestDialog.findViewById(R.id.searchET)).setText("");
            }
        });

        ((EditText)chooseGuestDialog.findViewById(R.id.searchET)).setHint(R.string.search);
        ((EditText)chooseGuestDialog.findViewById(R.id.searchET)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is search text.
                if(s.toString().toLowerCase().length()==0){
                    chooseGuestDialog.findViewById(R.id.clearbtn).setVisibility(View.GONE);
                }else chooseGuestDialog.findViewById(R.id.clearbtn).setVisibility(View.VISIBLE);


                ((ViewGroup)chooseGuestDialog.findViewById(R.id.mainContent)).removeAllViews();
                // The old rows are removed and the spinner shown at once, while the rebuild waits
                // for the pause.
                chooseGuestDialog.findViewById(R.id.loadingProgressBar).setVisibility(View.VISIBLE);
                // debounce the search so the list is rebuilt only after typing pauses
                handler.removeCallbacks(searchDelayRunnable);
                searchDelayRunnable = new Runnable() {
                    @Override
                    public void run() {
                        load_previousvisitors(vmembersArr);
                    }
                };
                handler.postDelayed(searchDelayRunnable, 1000);
            }
        });
        // First fill with an empty search, which shows every visitor.
        load_previousvisitors(vmembersArr);

        chooseGuestDialog.show();
        LeafUI.makeDialogFullWidth(chooseGuestDialog);

    }

    /**
     * Appends one row per visitor whose phone, unit id, group name, car plate, bay number, IC or
     * name contains the search text, case-insensitively; an empty search shows all. The caller
     * clears the list first. The checkbox only displays state: tapping the row adds through
     * add_customjson or removes the same object.
     */
    private void load_previousvisitors(JSONArray vmembersArr) {
        LinearLayout ll = chooseGuestDialog.findViewById(R.id.mainContent);
        EditText etSearch = chooseGuestDialog.findViewById(R.id.searchET);
        String searchTxt = etSearch.getText().toString().toLowerCase().trim();

        int countAdded = 0;
        for (int i = 0; i < vmembersArr.length(); i++) {
            try {
                final JSONObject obj = vmembersArr.getJSONObject(i);

                int userid = obj.getInt("userid");

                if(searchTxt.length()>0){
                    boolean shouldShow = false;
                    if(obj.optString("phonenumber").toLowerCase().contains(searchTxt)){
                        shouldShow = true;
                    }
                    if(obj.optString("unitid").toLowerCase().contains(searchTxt)){
                        shouldShow = true;
                    }
                    if(obj.optString("groupname").toLowerCase().contains(searchTxt)){
                        shouldShow = true;
                    }
                    if(obj.optString("carplate").toLowerCase().contains(searchTxt)){
                        shouldShow = true;
                    }
                    if(obj.optString("car_park_bay_number").toLowerCase().contains(searchTxt)){
                        shouldShow = true;
                    }
                    if(obj.optString("ic").toLowerCase().contains(searchTxt)){
                        shouldShow = true;
                    }
                    if(obj.optString("name").toLowerCase().contains(searchTxt)){
                        shouldShow = true;
                    }
                    if(!shouldShow) continue;
                }

                countAdded++;

                TextAndThumbnailView row = new TextAndThumbnailView(ctx,ll);

                // A visitor photo URL wins over the account profile photo; otherwise a placeholder
                // is shown.
                String photourl = obj.getString("photo");
                if(photourl.length()>0){
                    row.getLeftImageView().setupUrlPhoto_CacheOnly(photourl,R.drawable.no_profile_photo,"vis-");
                }else if (userid > 0){
                    row.getLeftImageView().setupProfilePhoto(userid);
                }else{
                    row.getLeftImageView().setupResourcePhoto(R.drawable.no_profile_photo);
                }

                String date = LeafUtility.dateformatter_nicedatetime_withday.format(LeafUtility.convertSqlDateTimeToDate(obj.getString("date")));
                String head1 = obj.getString("unitid") +", "+obj.getString("groupname");
                String tail1 = "\ud83d\udc64 "+obj.getString("name")+"\n";
                if(obj.getString("phonenumber").length()>0) tail1+="\ud83d\udcde "+obj.getString("phonenumber")+"\n";
                if(obj.getString("carplate").length()>0) tail1+="\ud83d\ude97 "+obj.getString("carplate")+"\n";
                if(obj.optString("car_park_bay_number").length()>0) tail1+="\ud83c\udd7f "+obj.getString("car_park_bay_number")+"\n";
                if(obj.getString("ic").length()>0)tail1+="\ud83c\udd94 "+obj.getString("ic")+"\n";
                int maxLines = 10;
                row.setText(head1,date,tail1.trim());
                row.viewHolder.text3.setMaxLines(maxLines);
                row.setBorderBtm(true);

                final CheckBox checkBox = row.viewHolder.checkbox;
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setClickable(false);
                // A fresh guest object holds just the member fields, and that same instance is
                // added and later removed, so removal finds it.
                final JSONObject guestJson = new JSONObject();
                try {
                    guestJson.put("userid",obj.getString("userid"));
                    guestJson.put("name",obj.getString("name"));
                    guestJson.put("ic",obj.getString("ic"));
                    guestJson.put("carplate",obj.getString("carplate"));
                    guestJson.put("email",obj.getString("email"));
                    guestJson.put("phonenumber",obj.getString("phonenumber"));
                    guestJson.put("car_park_bay_number",obj.optString("car_park_bay_number"));
                    if(obj.optString("face_photo_url").length()>0) guestJson.put("face_photo_url",obj.optString("face_photo_url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!checkBox.isChecked()){ // not selected
                            if(add_customjson(guestJson)) {
                                checkBox.setChecked(true);
                                LeafUtility.toast(ctx,R.string.added);
                            }
                        }else{
                            membersArr = LeafUtility.deleteJSONObjectFromJSONArray(membersArr,guestJson);
                            modified=true;
                            checkBox.setChecked(false);
                            refresh_guestLL();
                        }
                    }
                });
                ll.addView(row.toView());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty result shows the none-at-the-moment label instead of a blank list.
        if(countAdded==0){
            __addNoneAtTheMomentTextView(ll);
        }
        chooseGuestDialog.findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);

    }


    /**
     * Rows toggle favourites in or out of membersArr. Any open chooser is dismissed first so only
     * one picker is showing.
     */
    private void choose_favoriteguests() {

        if(favoriteGuestArr==null || favoriteGuestArr.length()==0) return;

        if(chooseGuestDialog!=null){
            chooseGuestDialog.dismiss();
            chooseGuestDialog=null;
        }
        chooseGuestDialog = new Dialog(ctx);
        chooseGuestDialog.setCanceledOnTouchOutside(true);
        chooseGuestDialog.setCancelable(true);
        chooseGuestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooseGuestDialog.setContentView(R.layout.dialog_normal);

        LinearLayout ll = chooseGuestDialog.findViewById(R.id.ll);
        chooseGuestDialog.findViewById(R.id.sv).setPadding(0,0,0,0);
        for (int i = 0; i < favoriteGuestArr.length(); i++) {
            try {
                final JSONObject obj = favoriteGuestArr.getJSONObject(i);

                TextAndThumbnailView row = new TextAndThumbnailView(ctx,ll);
                // default icon
                row.getLeftImageView().setupResourcePhoto(R.drawable.no_profile_photo, dp50, dp50);

                String tail1= "";
                if(obj.optString("phonenumber").length()>0) tail1+="\ud83d\udcde "+obj.optString("phonenumber")+"\n";
                if(obj.optString("carplate").length()>0) tail1+="\ud83d\ude97 "+obj.optString("carplate")+"\n";
                if(obj.optString("car_park_bay_number").length()>0) tail1+="\ud83c\udd7f\ufe0f "+obj.optString("car_park_bay_number")+"\n";
                if(obj.optString("ic").length()>0)tail1+="\ud83c\udd94 "+obj.optString("ic")+"\n";
                if(obj.optString("email").length()>0)tail1+="\ud83d\udce7 "+obj.optString("email")+"\n";

                int maxLines = 10;
                // Name as title and the known contact fields below it, one per line.
                row.setText(obj.getString("name"),tail1.trim(),null);
                row.viewHolder.text2.setMaxLines(maxLines);
                row.setBorderBtm(true);
                final CheckBox checkBox = row.viewHolder.checkbox;
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setClickable(false);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adding can be refused as a duplicate account, and the box then stays
                        // unticked.
                        if(!checkBox.isChecked()){ // not selected
                            if(add_customjson(obj)) {
                                checkBox.setChecked(true);
                                LeafUtility.toast(ctx,R.string.added);
                            }
                        }else{
                            membersArr = LeafUtility.deleteJSONObjectFromJSONArray(membersArr,obj);
                            modified=true;
                            checkBox.setChecked(false);
                            refresh_guestLL();
                        }
                    }
                });
                ll.addView(row.toView());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        chooseGuestDialog.show();
        LeafUI.makeDialogFullWidth(chooseGuestDialog);
    }


    /**
     * Searchable list of previous guest lists; picking one opens its members and closes this
     * dialog.
     */
    private void choose_previousguestlist_events() {
        if(previousGuestlistArr.length()==0) return;
        final Dialog dialog = new Dialog(ctx);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_select_contact);

        FrameLayout root = dialog.findViewById(R.id.root);
        root.findViewById(R.id.exp).setVisibility(View.GONE);
        MyScrollView ll = root.findViewById(R.id.SV);

        dialog.findViewById(R.id.clearbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText)dialog.findViewById(R.id.searchET)).setText("");
            }
        });

        ((EditText)dialog.findViewById(R.id.searchET)).setHint(R.string.search);
        ((EditText)dialog.findViewById(R.id.searchET)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().toLowerCase().length()==0){
                    dialog.findViewById(R.id.clearbtn).setVisibility(View.GONE);
                }else dialog.findViewById(R.id.clearbtn).setVisibility(View.VISIBLE);


                ((ViewGroup)dialog.findViewById(R.id.mainContent)).removeAllViews();
                dialog.findViewById(R.id.loadingProgressBar).setVisibility(View.VISIBLE);
                // debounce the search so the list is rebuilt only after typing pauses
                handler.removeCallbacks(searchDelayRunnable);
                searchDelayRunnable = new Runnable() {
                    @Override
                    public void run() {
                        load_previousguests_events(dialog);
                    }
                };
                handler.postDelayed(searchDelayRunnable, 1000);
            }
        });
        // First fill with an empty search shows every list that has members.
        load_previousguests_events(dialog);
        dialog.show();
        LeafUI.makeDialogFullWidth(dialog);
    }

    /**
     * Shows previous lists with at least one member. A search matches the event name or any
     * member's phone, email, car plate, IC or name. An empty event name is shown and searched as
     * the generic guest-list label.
     */
    private void load_previousguests_events(final Dialog dialog) {
        LinearLayout ll = dialog.findViewById(R.id.mainContent);
        EditText etSearch = dialog.findViewById(R.id.searchET);
        String searchTxt = etSearch.getText().toString().toLowerCase().trim();

        int countAdded = 0;
        for (int i = 0; i < previousGuestlistArr.length(); i++) {
            try {
                JSONObject obj = previousGuestlistArr.getJSONObject(i);
                final JSONArray members = obj.getJSONArray("members");
                if(members.length()==0) continue;
                String eventname = obj.getString("eventname");
                if(eventname.length()==0) eventname=getString(R.string.guestlist);

                if(searchTxt.length()>0){
                    boolean shouldShow = false;
                    // Members are searched only when the event name did not already match.
                    if (eventname.length() > 0) if (eventname.toLowerCase().contains(searchTxt)) shouldShow = true;
                    if(!shouldShow){ // so search into inner
                        for (int j = 0; j < members.length(); j++) {
                            try {
                                JSONObject memberJson = members.getJSONObject(j);
                                if(memberJson.optString("phonenumber").toLowerCase().contains(searchTxt)){
                                    shouldShow = true;
                                }
                                if(memberJson.optString("email").toLowerCase().contains(searchTxt)){
                                    shouldShow = true;
                                }
                                if(memberJson.optString("carplate").toLowerCase().contains(searchTxt)){
                                    shouldShow = true;
                                }
                                if(memberJson.optString("ic").toLowerCase().contains(searchTxt)){
                                    shouldShow = true;
                                }
                                if(memberJson.optString("name").toLowerCase().contains(searchTxt)){
                                    shouldShow = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if(!shouldShow) continue;
                }

                countAdded++;

                TextAndThumbnailView row = new TextAndThumbnailView(ctx,ll);
                // Row shows the event name and the list's date with weekday.
                row.setText(eventname,LeafUtility.dateformatter_nicedatetime_withday.format(LeafUtility.convertSqlDateTimeToDate(obj.getString("date"))),null);

                row.setBorderBtm(true);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choose_previousguests(dialog,members);
                        dialog.dismiss();
                    }
                });
                ll.addView(row.toView());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(countAdded==0){
            __addNoneAtTheMomentTextView(ll);
        }
        dialog.findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);
    }



    private void choose_previousguests(final Dialog parentdialog_, JSONArray glmembersArr) {
        //let user add previous guests

        if(glmembersArr.length() == 0) return;

        // Each member row toggles that member object in or out of membersArr.
        chooseGuestDialog = new Dialog(ctx);
        chooseGuestDialog.setCanceledOnTouchOutside(true);
        chooseGuestDialog.setCancelable(true);
        chooseGuestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooseGuestDialog.setContentView(R.layout.dialog_normal);

        LinearLayout listLayout = (LinearLayout) chooseGuestDialog.findViewById(R.id.ll);

        chooseGuestDialog.findViewById(R.id.sv).setPadding(0, 0, 0, 0);

        for(int i = 0; i < glmembersArr.length(); i++){
            try {
                final JSONObject o = glmembersArr.getJSONObject(i);

                int userId = o.getInt("userid");

                TextAndThumbnailView view = new TextAndThumbnailView(ctx, listLayout);
                // Account guests show their profile photo at 50dp; others a placeholder.
                if(userId > 0)
                    view.getLeftImageView().setupProfilePhoto(userId, dp50);
                else
                    view.getLeftImageView().setupResourcePhoto(R.drawable.no_profile_photo, dp50, dp50);

                String s = "";
                if(o.optString("phonenumber").length() > 0) s += "\uD83D\uDCDE " + o.optString("phonenumber") + "\n";

                if(o.optString("carplate").length() > 0) s += "\uD83D\uDE97 " + o.optString("carplate") + "\n";

                if(o.optString("car_park_bay_number").length() > 0) s += "\uD83C\uDD7F\uFE0F " + o.optString("car_park_bay_number") + "\n";

                if(o.optString("ic").length() > 0) s += "\uD83C\uDD94 " + o.optString("ic") + "\n";

                if(o.optString("email").length() > 0)
                    s += "\uD83D\uDCE7 " + o.optString("email") + "\n";

                view.setText(o.getString("name"), s.trim(), null);
                view.viewHolder.text2.setMaxLines(10);

                view.setBorderBtm(true);

                final CheckBox cb = view.viewHolder.checkbox;
                cb.setVisibility(View.VISIBLE);
                cb.setClickable(false);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adding can be refused as a duplicate account, and the box then stays
                        // unticked.
                        if(cb.isChecked() == false) {
                            if(add_customjson(o)){
                                cb.setChecked(true);
                                LeafUtility.toast(ctx, R.string.added);
                            }

                        } else {//remove
                            membersArr = LeafUtility.deleteJSONObjectFromJSONArray(membersArr, o);
                            modified = true;
                            cb.setChecked(false);

                            refresh_guestLL();

                        }
                    }
                });

                listLayout.addView(view.toView());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        chooseGuestDialog.show();
        LeafUI.makeDialogFullWidth(chooseGuestDialog);

    }


    private void choose_contacts() {

        // From API 23 the user confirms first and then goes through the runtime permission
        // request. Cancelling only dismisses the prompt.
        if(F.api23above()) {
            LeafUI.showPrompt(ctx, R.string.allow_contact_list_access, R.string.ask_allow_get_contact, R.string.proceed, R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    __requestPermission(Manifest.permission.READ_CONTACTS, new Runnable() {
                        @Override
                        public void run() {
                            _choose_contacts();
                        }
                    }, 0, true);
                }
            }, null);
        } else {
            // Below API 23 consent is kept in preferences, so the prompt appears only until the
            // user allows once.
            if(F.getDefaultSharedPreferences(ctx).getBoolean("allow_get_contacts", false) == false){
                LeafUI.showPrompt(ctx, R.string.allow_contact_list_access, R.string.ask_allow_get_contact, R.string.allow, R.string.dont_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        F.getDefaultSharedPreferences(ctx).edit().putBoolean("allow_get_contacts", true).apply();
                        _choose_contacts();
                    }
                }, null);
            } else {
                _choose_contacts();
            }
        }

    }


    /**
     * Opens the paged contact picker. Paging restarts at 0 each time and rows per page are
     * computed once. Scrolling near the bottom loads the next page only while c_hasnextpage is
     * set; it is cleared first so a second scroll event cannot request the same page twice.
     */
    private void _choose_contacts() {
        c_page = 0;
        c_hasnextpage = false;
        if(c_itemsperpage == 0) c_itemsperpage = UI.getItemsPerPage(ctx, 45);

        chooseGuestDialog = new Dialog(ctx);
        chooseGuestDialog.setCanceledOnTouchOutside(true);
        chooseGuestDialog.setCancelable(true);
        chooseGuestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooseGuestDialog.setContentView(R.layout.layout_select_contact);
        FrameLayout root = (FrameLayout) chooseGuestDialog.findViewById(R.id.root);

        root.findViewById(R.id.exp).setVisibility(View.GONE);

        MyScrollView SV = (MyScrollView) root.findViewById(R.id.SV);
        SV.setAlmostScrolledBottomRunnable(new Runnable() {
            @Override
            public void run() {
                if(c_hasnextpage){
                    c_hasnextpage = false;
                    load_contacts(chooseGuestDialog);
                }
            }
        });

        chooseGuestDialog.findViewById(R.id.clearbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText)chooseGuestDialog.findViewById(R.id.searchET)).setText("");
            }
        });

        chooseGuestDialog.findViewById(R.id.refreshbtn).setVisibility(View.VISIBLE);
        // Refresh reads the contacts again on a background thread and rebuilds from page 0; the
        // button hides so it cannot be pressed again.
        chooseGuestDialog.findViewById(R.id.refreshbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseGuestDialog.findViewById(R.id.refreshbtn).setVisibility(View.GONE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        F.SerializedContact serializedContact = ContactsUtil.getSerializedContact(ctx, false, true, true);
                        c_emails = serializedContact.emails;
                        c_phones = serializedContact.phones;

                        // Stops if the activity finished while the contacts were being read.
                        if (finished) return;

                        c_page = 0;
                        LeafUtility.toast(ctx, R.string.done);
                        load_contacts(chooseGuestDialog);
                    }
                }).start();

            }
        });

        ((EditText)chooseGuestDialog.findViewById(R.id.searchET)).setHint(R.string.search_by_name_email_phone);
        ((EditText)chooseGuestDialog.findViewById(R.id.searchET)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().toLowerCase().length() == 0)
                    chooseGuestDialog.findViewById(R.id.clearbtn).setVisibility(View.GONE);
                else
                    chooseGuestDialog.findViewById(R.id.clearbtn).setVisibility(View.VISIBLE);

                // A search change always rebuilds from page 0.
                c_page = 0;

                load_contacts(chooseGuestDialog);

            }
        });

        load_contacts(chooseGuestDialog);

        chooseGuestDialog.show();

        // The window resizes for the keyboard so the search box and results stay reachable.
        chooseGuestDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LeafUI.makeDialogFullWidthHeight(ctx, chooseGuestDialog);
    }


    /**
     * Builds a page off the UI thread. The page is read when called and written back inside the
     * lock, so overlapping builds run one at a time, each with the page it was requested for.
     */
    private void load_contacts(final Dialog dialog){
        final int page = c_page;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (GuestListActivity.this) {
                    c_page = page;
                    _load_contacts(dialog);
                }
            }
        }).start();
    }

    /**
     * Builds one page of contact rows: page 0 clears the list, later pages first remove the
     * load-more label. Rows are numbered across phones then emails. Example with 20 per page, 30
     * phones and 25 emails: page 0 shows phones 0–19, page 1 phones 20–29 and emails 0–9, page 2
     * emails 10–24, with no load-more since 55 is not above 60.
     */
    private void _load_contacts(final Dialog dialog) {
        try {
            // Cleared at the start so scrolling cannot request another page while this one builds.
            c_hasnextpage = false;

            final LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.mainContent);

            // Lowercased but not trimmed, unlike the other pickers' search text.
            String s = ((EditText)dialog.findViewById(R.id.searchET)).getText().toString().toLowerCase();

            LoadingRetryView loadingRetryView = new LoadingRetryView(ctx, parent);
            loadingRetryView.addToParent(0);

            // Reading contacts can take a while; on first use it happens here, on the worker
            // thread.
            if(c_emails == null) {
                F.SerializedContact serializedContact = ContactsUtil.getSerializedContact(ctx, true, true, true);//can take some time to get serializedcontact
                c_emails = serializedContact.emails;
                c_phones = serializedContact.phones;
            }

            loadingRetryView.remove();

            // With no phones and no emails at all the user is told and nothing is drawn.
            if(c_emails.size() == 0 && c_phones.size() == 0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LeafUI.showMessageBox(ctx, R.string.sorry, R.string.no_contacts, null);
                    }
                });
                return;
            }

            // Clearing is posted to the UI thread before any row is posted, so it runs first.
            if(c_page == 0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeAllViews();
                    }
                });
            } else {
                __removeLoadMoreTextView(parent);
            }

            LinkedHashMap<String, String> _phones, _emails;
            int i = -1;
            // With search text, phones and emails whose key or name contains it are copied into
            // filtered maps, keeping their order; otherwise the full maps are used.
            if(s.length() > 0) {
                _phones = new LinkedHashMap<String, String>();
                _emails = new LinkedHashMap<String, String>();

                // walk phones first, then emails, with one iterator
                Iterator<Map.Entry<String, String>> iterator = c_phones
                        .entrySet().iterator();
                // One iterator walks phones, then switches to emails when phones run out, or
                // starts on emails when there are no phones.
                boolean onEmails = false;
                if(!iterator.hasNext()) {
                    iterator = c_emails.entrySet().iterator();
                    onEmails = true;
                }

                while(iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();

                    if(entry.getKey().toLowerCase().indexOf(s) != -1
                            || (entry.getValue() != null && entry.getValue().toLowerCase().indexOf(s) != -1)
                            ){
                        if(onEmails == false) _phones.put(entry.getKey(), LeafUtility.blankIfNull(entry.getValue()));
                        else _emails.put(entry.getKey(), LeafUtility.blankIfNull(entry.getValue()));
                    }

                    if(!iterator.hasNext() && onEmails == false) {
                        iterator = c_emails.entrySet().iterator();
                        onEmails = true;
                    }
                }

                F.log("_phones=" + _phones.size() + " ; _emails=" + _emails.size());
            } else {
                _phones = c_phones;
                _emails = c_emails;
            }

            // Page bounds: page 2 with 20 per page covers rows 40 to 59.
            int startindex = c_page * c_itemsperpage;
            int endindex = startindex + c_itemsperpage;
            F.log("page=" + c_page + " ; startindex=" + startindex + " ; endindex=" + endindex);

            Iterator<Map.Entry<String, String>> iterator = _phones
                    .entrySet().iterator();

            boolean onEmails = false;
            if(!iterator.hasNext()) {
                iterator = _emails.entrySet().iterator();
                onEmails = true;
            }

            while(iterator.hasNext()) {
                i++;
                Map.Entry<String, String> entry = iterator.next();

                if(!iterator.hasNext() && onEmails == false) {
                    iterator = _emails.entrySet().iterator();
                    onEmails = true;
                }

                // Rows before the page are skipped; the first row past it ends the loop.
                if(i >= startindex) {
                    if (i < endindex) {
                        addContactView(parent, entry, onEmails);
                    } else {
                        break;
                    }
                }


            }

            // Advances after each build, so the next scroll requests the following page.
            c_page++;

            // More rows remain when the filtered total exceeds this page's end.
            c_hasnextpage = _phones.size() + _emails.size() > endindex;

            if(c_hasnextpage) __addLoadMoreTextView(parent);



        } catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Builds a row for one contact (key: email or phone; value: name) and adds it on the UI
     * thread. The guest object gets email when the key has an @, else phonenumber when the key is
     * a valid number, else neither. Taps toggle that object in or out of membersArr.
     */
    private void addContactView(final ViewGroup parent, Map.Entry<String, String> entry, boolean phonesdone) {
        final View view = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_text_thumbnail_view, parent, false);

        final JSONObject o;

        String name_ = entry.getValue();
        String emailorphone = entry.getKey();

        ((TextView)view.findViewById(R.id.text)).setText(name_);
        view.findViewById(R.id.text2).setVisibility(View.VISIBLE);
        ((TextView)view.findViewById(R.id.text2)).setText(emailorphone);

        view.findViewById(R.id.date).setVisibility(View.GONE);
        view.findViewById(R.id.borderbtm).setVisibility(View.VISIBLE);

        o = new JSONObject();
        try {
            o.put("userid", 0);
            o.put("name", name_);
            o.put("ic", "");
            o.put("carplate", "");
            o.put("car_park_bay_number", "");
            if(emailorphone.contains("@")) o.put("email", emailorphone);
            else if(F.validPhoneNumber(emailorphone)) o.put("phonenumber", emailorphone);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        final CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
        cb.setVisibility(View.VISIBLE);
        cb.setClickable(false);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cb.isChecked() == false) {
                    if(add_customjson(o)){
                        cb.setChecked(true);
                        LeafUtility.toast(ctx, R.string.added);
                    }

                } else {//remove
                    membersArr = LeafUtility.deleteJSONObjectFromJSONArray(membersArr, o);
                    modified = true;
                    cb.setChecked(false);

                    refresh_guestLL();

                }
            }
        });

        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                parent.addView(view);
            }
        });
    }


    /**
     * Opens the guest editor without forcing required fields or an immediate invite.
     */
    private void enter_manually(final JSONObject o, final boolean isnew){
        enter_manually(o, isnew, false, false);
    }

	
	/**
	 * Sets the star in the open editor from its name and phone fields: tag 1 with a filled star
	 * when in favourites, tag 0 with an empty star otherwise. The star's click handler reads the
	 * tag to choose between removing and adding. Hidden for a guest being created.
	 */
	private void refreshFavoriteGuestIcon() {
		if (guestDetailDialog == null) return;
		MyImageView favImg = (MyImageView) guestDetailDialog.findViewById(R.id.favImg);
		if (favImg == null) return;
		if (guestDetailDialogIsNew) {
			favImg.setVisibility(View.GONE);
		} else {
			favImg.setVisibility(View.VISIBLE);
			if (isInFavoriteGuest( ((EditText)guestDetailDialog.findViewById(R.id.nameET)).getText().toString(), ((EditText)guestDetailDialog.findViewById(R.id.phoneET)).getText().toString() )) {
				favImg.setTag("1");
				favImg.isShowingImage = false;
				favImg.setupResourcePhoto(R.drawable.icon_star_blue);
			} else {
				favImg.setTag("0");
				favImg.isShowingImage = false;
				favImg.setupResourcePhoto(R.drawable.icon_star_empty);
			}
		}
	}

	
	/**
	 * Adds or removes the editor's guest as a favourite, sending name, phone, IC, email and car
	 * plate; does nothing with an empty name. The response's favourites replace favoriteGuestArr
	 * and the star is refreshed on the UI thread.
	 */
	private void modifyFavoriteGuestAsync(final boolean add) {
		F.log("modifyFavoriteGuestAsync add="+(add?1:0));
		String n = ((EditText)guestDetailDialog.findViewById(R.id.nameET)).getText().toString();
		if (n.length()==0) return;
		if (add) F.toast(ctx, R.string.add_to_fav);
		else F.toast(ctx, R.string.remove_from_fav);
		String ph = ((EditText)guestDetailDialog.findViewById(R.id.phoneET)).getText().toString();
		String ic = ((EditText)guestDetailDialog.findViewById(R.id.icET)).getText().toString();
		String email = ((EditText)guestDetailDialog.findViewById(R.id.emailET)).getText().toString();
		String carplate = ((EditText)guestDetailDialog.findViewById(R.id.carplateET)).getText().toString();

		__showLoadingIndicator(false);
		StringBuilder params = new StringBuilder();
		params.append(add? "add_favorite_guest=1" : "remove_favorite_guest=1");
		params.append("&name=").append(F.urlEncode(n));
		params.append("&phonenumber=").append(F.urlEncode(ph));
		params.append("&ic=").append(F.urlEncode(ic));
		params.append("&email=").append(F.urlEncode(email));
		params.append("&carplate=").append(F.urlEncode(carplate));
		API.postAsync(ctx, "iwantto/guestlist.php", params.toString(), new API.APIResponseHandler() {
			@Override public void processResponse(API.APIResponse ar) {
				if (ctx == null || finished) return;
				__hideLoadingIndicator();
				if (ar.ok()) {
					F.toast(ctx, R.string.success);
					favoriteGuestArr = ar.obj.optJSONArray("favoriteguests");
					runOnUiThread(new Runnable() { @Override public void run() { refreshFavoriteGuestIcon(); } });
				} else ar.toastError(ctx);
			}
		});
	}

	
	/**
	 * Opens the guest editor for o, or for a new guest when o is null. OK validates required
	 * fields, writes the fields into o or a new object, and presses save when modified is set.
	 * Invite shows the invite dialog at once for a saved, unchanged guest with an md5; otherwise
	 * it records which member to invite and saves first. requiredfields makes the dialog
	 * non-cancellable.
	 */
	private void enter_manually(final JSONObject o, final boolean isnew, boolean requiredfields, final boolean immediate_invite) {
		final GuestListHouse h = getSelectedHouseObject();
		if (h == null) return;
		// Clears any invite left from an earlier editor; the invite button sets it again.
		inviteMemberIdxAfterSave = -1;
		// Only one editor is open at a time.
		if (guestDetailDialog!=null) guestDetailDialog.dismiss();
		guestDetailDialogIsNew = isnew;
		guestDetailDialog = new Dialog(ctx);
		guestDetailDialog.setCanceledOnTouchOutside(false);
		guestDetailDialog.setCancelable(true);
		guestDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!LeafAppSDKManager.getIsSdkMode()) {
			guestDetailDialog.setContentView(R.layout.dialog_enterguestdetails);
		} else {
			guestDetailDialog.setContentView(R.layout.dialog_enterguestdetails_sotg);
		}
		
		final LinearLayout ll = (LinearLayout) guestDetailDialog.findViewById(R.id.ll);
		// A saved single-guest list hides delete, keeping its one guest.
		if (singleGuestMode && !isnew && guestlistId > 0) ll.findViewById(R.id.deletebtn).setVisibility(View.INVISIBLE);
		else ll.findViewById(R.id.deletebtn).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			// Only an existing guest is removed from membersArr; a new one was never added.
			if (o!=null && !isnew) {
				membersArr = LeafUtility.deleteJSONObjectFromJSONArray(membersArr, o);
				refresh_guestLL();
			}
			guestDetailDialog.dismiss();
			guestDetailDialog = null;
			
			// A guest the server stores (glmid above 0) is removed there by saving the shortened
			// list at once.
			if (o!=null && o.optInt("glmid")>0) 
			{
				modified = true;
				((Button)GuestListActivity.this.findViewById(getTopTextBtnResId(3))).performClick();
			}
			
		}});
		
		final ArrayList<String> required_fields = h.required_fields;
		
		// Face photo state is reset for each editor, so a photo from a previous guest cannot carry
		// over.
		hasNewFacePhoto = false;
		currentGuestFacePhotoFilename = null;
		
		if (h.member_face_enabled) {
			ll.findViewById(R.id.facePhotoRL).setVisibility(View.VISIBLE);
			((TextView)ll.findViewById(R.id.facePhotoLabel)).setText(getString(R.string.facephoto) + (!required_fields.contains("face_photo")? "" : " *"));
		} else {
			ll.findViewById(R.id.facePhotoRL).setVisibility(View.GONE);
		}
		
		((EditText)ll.findViewById(R.id.nameET)).setHint( ((EditText)ll.findViewById(R.id.nameET)).getHint() + " *" );
		
		((EditText)ll.findViewById(R.id.phoneET)).setHint(getString(R.string.mobile_phone_number) + (!required_fields.contains("phonenumber")? " " + getString(R.string.optional) : " *"));
		
		((EditText)ll.findViewById(R.id.carplateET)).setHint(getString(R.string.carplate) + (!required_fields.contains("carplate")? " " + getString(R.string.optional) : " *"));
		
		// The bay number field is shown only when the venue enables designated parking; OK still
		// reads the field either way.
		if (h.designated_car_park_enabled) {
			EditText cpET = (EditText)ll.findViewById(R.id.carparkBayNumberET);
			cpET.setHint(getString(R.string.car_park_bay_number) + (!required_fields.contains("car_park_bay_number")? " " + getString(R.string.optional) : " *"));
			cpET.setVisibility(View.VISIBLE);
			ll.findViewById(R.id.carparkBayNumberDescTV).setVisibility(View.VISIBLE);
		}
		
		((EditText)ll.findViewById(R.id.icET)).setHint(getString(R.string.ic_passport_number) + (!required_fields.contains("ic")? " " + getString(R.string.optional) : " *"));
		
		// A venue-specific note about the IC field is shown when the venue has one.
		if (h.add_guest_ic_message!=null && h.add_guest_ic_message.length()>0) 
		{
			guestDetailDialog.findViewById(R.id.icDescTV).setVisibility(View.VISIBLE);
			((TextView)guestDetailDialog.findViewById(R.id.icDescTV)).setText(h.add_guest_ic_message);
		} else {
			guestDetailDialog.findViewById(R.id.icDescTV).setVisibility(View.GONE);
		}
		
		((EditText)ll.findViewById(R.id.emailET)).setHint(getString(R.string.email_address) + (!required_fields.contains("email")? " " + getString(R.string.optional) : " *"));
		
		// An existing account guest shows its photo and stored name above the fields.
		if (o!=null) {
			int userid = o.optInt("userid", 0);
			if (userid > 0) {
				TextAndThumbnailView v = new TextAndThumbnailView(ctx, ll);
				v.getLeftImageView().setupProfilePhoto(userid, dp50);
				v.setCenterText(DB.getUserName(ctx, userid));
				ll.addView(v.toView(), 0);
			}
			((EditText)ll.findViewById(R.id.nameET)).setText(o.optString("name"));
			((EditText)ll.findViewById(R.id.emailET)).setText(o.optString("email"));
			((EditText)ll.findViewById(R.id.phoneET)).setText(o.optString("phonenumber"));
			((EditText)ll.findViewById(R.id.carplateET)).setText(o.optString("carplate"));
			((EditText)ll.findViewById(R.id.carparkBayNumberET)).setText(o.optString("car_park_bay_number"));
			((EditText)ll.findViewById(R.id.icET)).setText(o.optString("ic"));
						
			final MyImageView miv = (MyImageView) ll.findViewById(R.id.facePhotoImg);
			currentGuestFacePhotoFilename = null;
			// The guest's photo is cached under its URL's file name and downloaded first when
			// missing; currentGuestFacePhotoFilename is set before the download finishes.
			if (h.member_face_enabled) {
				final String url = o.optString("face_photo_url");
				F.log("face_photo_url="+url);
				if (url.length()>0) {
					currentGuestFacePhotoFilename = F.getFilenameFromPath(url);
					F.log("set currentGuestFacePhotoFilename = "+currentGuestFacePhotoFilename);
					
					final File cacheFile = new File(getCacheDir(), currentGuestFacePhotoFilename);
					if (!cacheFile.exists()) {
						LeafHttp.downloadFileAsync(ctx, url, cacheFile, null, new Runnable() { @Override public void run() {
							miv.isShowingImage = false;
							miv.canRegenerate = true;
							miv.setupUrlPhoto_LocalOnly(url, 0, cacheFile);
						}}, null);
					} else {
						miv.setupUrlPhoto_LocalOnly(url, 0, cacheFile);
					}
				} else {
					miv.setupResourcePhoto(R.drawable.select_gallery_add);
				}
			}
		} else {
			if (h.member_face_enabled) ((MyImageView)ll.findViewById(R.id.facePhotoImg)).setupResourcePhoto(R.drawable.select_gallery_add);
		}
		
		final MyImageView miv = (MyImageView) ll.findViewById(R.id.facePhotoImg);
		// View appears only when a photo name is set; delete also needs the photo not to be
		// required. Those entries are null otherwise.
		miv.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			String[] a = new String[4];
			a[0] = (currentGuestFacePhotoFilename==null || currentGuestFacePhotoFilename.length()==0)? null : getString(R.string.view_photo);
			a[1] = getString(R.string.choose_photo);
			a[2] = getString(R.string.take_photo);
			a[3] = (currentGuestFacePhotoFilename==null || currentGuestFacePhotoFilename.length()==0 || required_fields.contains("face_photo"))? null : getString(R.string.delete);
			
			Runnable[] r = new Runnable[4];
			r[0] = (currentGuestFacePhotoFilename==null || currentGuestFacePhotoFilename.length()==0)? null : new Runnable() { @Override public void run() {
				if (currentGuestFacePhotoFilename != null) {
					File cacheFile = new File(getCacheDir(), currentGuestFacePhotoFilename);
					if (cacheFile.exists()) {
						F.openViewPhotoActivity_WebPhoto(ctx, "", cacheFile);
					}
				}
			}};
			// Both capture routes pick a fresh temp file first; onActivityResult writes the result
			// there.
			r[1] = new Runnable() { @Override public void run() {
				tempFacePhotoFile = getTempPhotoFile();
				__getGalleryPhoto();
			}};
			r[2] = new Runnable() { @Override public void run() {
				tempFacePhotoFile = getTempPhotoFile();
				__getCameraPhoto(tempFacePhotoFile);
			}};
			// Deleting removes the cached file, clears the name and counts as a change, so OK
			// flags the member with an empty file name.
			r[3] = (currentGuestFacePhotoFilename==null || currentGuestFacePhotoFilename.length()==0 || required_fields.contains("face_photo"))? null : new Runnable() { @Override public void run() {
				if (currentGuestFacePhotoFilename != null) {
					File f = new File(getCacheDir(), currentGuestFacePhotoFilename);
					if (f.exists()) f.delete();
					currentGuestFacePhotoFilename = null;
				}
				miv.recycle();
				miv.isShowingImage = false;
				miv.setupResourcePhoto(R.drawable.select_gallery_add);
				hasNewFacePhoto = true;
			}};
			UI.showSelectionDialog(ctx, getString(R.string.actions), a, r);
		}});
		
		// Position of this guest in membersArr (membersArr.length() if not found, -1 for a new guest)
		int idx = -1;
		if (!isnew) {
			idx = 0;
			// Matching compares whole JSON text, so idx is the first member equal to o: with three
			// members and o the second, idx ends at 1.
			for (int i=0; i<membersArr.length() && !membersArr.optJSONObject(i).toString().equals(o.toString()); i++) {
				idx++;
			}
		}
		final int idx_ = idx;
		
		// JSON text of the guest as opened; OK compares against it to tell whether anything
		// changed.
		final String orijson = (o==null)? "" : o.toString();
		
		ll.findViewById(R.id.okbtn).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			// A required face photo counts as present when a file name is set, whether cached or
			// newly picked.
			if (((EditText)ll.findViewById(R.id.nameET)).getText().toString().length()==0
				|| (required_fields.contains("phonenumber") && ((EditText)ll.findViewById(R.id.phoneET)).getText().toString().length()==0)
				|| (required_fields.contains("ic") && ((EditText)ll.findViewById(R.id.icET)).getText().toString().length()==0)
				|| (required_fields.contains("carplate") && ((EditText)ll.findViewById(R.id.carplateET)).getText().toString().length()==0)
				|| (required_fields.contains("email") && ((EditText)ll.findViewById(R.id.emailET)).getText().toString().length()==0)
				|| (h.member_face_enabled && required_fields.contains("face_photo") && currentGuestFacePhotoFilename==null)
			)
			{
				LeafUI.showMessageBox(ctx, R.string.sorry, R.string.please_fill_in_required_fields, null);
				return;
			}
			
			// An existing guest is edited in place: o is the object held in membersArr, so the new
			// values are already in the list when save runs.
			JSONObject oo = (o==null)? new JSONObject() : o;
			try {
				oo.put("name", ((EditText)ll.findViewById(R.id.nameET)).getText().toString());
				oo.put("email", ((EditText)ll.findViewById(R.id.emailET)).getText().toString());
				oo.put("phonenumber", ((EditText)ll.findViewById(R.id.phoneET)).getText().toString());
				oo.put("carplate", ((EditText)ll.findViewById(R.id.carplateET)).getText().toString());
				oo.put("car_park_bay_number", ((EditText)ll.findViewById(R.id.carparkBayNumberET)).getText().toString());
				oo.put("ic", ((EditText)ll.findViewById(R.id.icET)).getText().toString());
				
				// Face fields are written only when the venue uses face photos; save uploads files
				// only for members with has_new_face_photo 1.
				if (h.member_face_enabled) {
					oo.put("face_photo_filename", (currentGuestFacePhotoFilename==null)? "" : currentGuestFacePhotoFilename);
					oo.put("has_new_face_photo", hasNewFacePhoto? 1 : 0);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A changed existing guest marks modified and redraws; a new guest goes through
			// add_customjson, which marks modified unless it rejects a duplicate account.
			if (!isnew) {
				if (!orijson.equals(oo.toString())) {
					modified = true;
					refresh_guestLL();
				}
			} else add_customjson(oo);
			guestDetailDialog.dismiss();
			guestDetailDialog = null;
			
			// Any pending change, from this guest or earlier, triggers a save when the editor
			// closes.
			if (modified)
			{
				((Button)GuestListActivity.this.findViewById(getTopTextBtnResId(3))).performClick();
			}
		}});
		// Applies the same overnight-days and contractor end-of-day rules to tolerancemins as save
		// does, because the invitation window shown next is built from it.
		ll.findViewById(R.id.tellbtn).setOnClickListener(new View.OnClickListener(){ @Override public void onClick(View v){
			
			if(((CheckBox)findViewById(R.id.checkbox_overnight)).isChecked()){
				if (((EditText)findViewById(R.id.overnightet)).getText().toString().trim().length() == 0) {
					LeafUI.showMessageBox(ctx, R.string.sorry, R.string.please_fill_in_required_fields, null);
					return;
				}
				tolerancemins = Integer.parseInt(((EditText)findViewById(R.id.overnightet)).getText().toString().trim())*1440;
				F.log("Moi update");
			}	
			if(current_mode.equals("contractor")  && ((CheckBox)findViewById(R.id.checkbox_overnight)).isChecked()){
				Calendar c1 = Calendar.getInstance();
				c1.set(mYear, mMonth, mDay, mHour, mMinute);
				Calendar c2 = Calendar.getInstance();
				c2.set(mYear, mMonth, mDay, 23, 59);
				long time = c2.getTimeInMillis() - c1.getTimeInMillis();//millisec
				tolerancemins = (int) (time/(60*1000));
			}
			F.log("Moi"+ tolerancemins);
			// A saved, unchanged guest with an invite code gets the invite dialog straight away,
			// using the editor's current name, email and phone.
			if (!modified && o!=null && o.optString("md5").length()>0) {
				Calendar temp = Calendar.getInstance();
				// Seconds are set to 0 here, unlike the other time builds.
				temp.set(mYear, mMonth, mDay, mHour, mMinute, 0);
				show_invite_dialog(
					o.optInt("glmid"),
					o.optInt("userid"),
					((EditText)ll.findViewById(R.id.nameET)).getText().toString(),
					housesArray.get(houseSpinnerFI.getSpinner().getSelectedItemPosition()).address,
					((EditText)ll.findViewById(R.id.emailET)).getText().toString(),
					((EditText)ll.findViewById(R.id.phoneET)).getText().toString(),
					eventNameFI.getValue(),
					temp.getTime(),
					tolerancemins,
					o.optString("md5")
				);
				return;
			}
			//not yet saved
			inviteMemberIdxAfterSave = idx_;
			// A new guest is appended at the end by add_customjson, so its index is the current
			// length.
			if (inviteMemberIdxAfterSave == -1) inviteMemberIdxAfterSave = membersArr.length();
			// OK adds or updates the guest and presses save; the save response then reopens this
			// guest for inviting.
			ll.findViewById(R.id.okbtn).performClick();
		}});
		
		
		if (canedit && requiredfields) {
			// Dialog cannot be cancelled; it closes only through its buttons
			guestDetailDialog.setCancelable(false);
			guestDetailDialog.setCanceledOnTouchOutside(false);
			((TextView)guestDetailDialog.findViewById(R.id.requiredfieldtv)).setTextColor(Color.RED);
		} else {
			((TextView)guestDetailDialog.findViewById(R.id.requiredfieldtv)).setTextColor(Color.DKGRAY);
		}
		
		// A venue-specific message for adding guests is shown when the venue has one.
		if (h.add_guest_message!=null && h.add_guest_message.length()>0) {
			guestDetailDialog.findViewById(R.id.messagetv).setVisibility(View.VISIBLE);
			((TextView)guestDetailDialog.findViewById(R.id.messagetv)).setText(h.add_guest_message);
		}
		
		final MyImageView favImg = (MyImageView) guestDetailDialog.findViewById(R.id.favImg);
		refreshFavoriteGuestIcon();
		// A star with no tag yet ignores taps; otherwise the tag decides between removing and
		// adding.
		favImg.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if (v.getTag()==null) return;
			if (v.getTag().equals("1")) 
				modifyFavoriteGuestAsync(false);
			else 
				modifyFavoriteGuestAsync(true);
		}});
		
		guestDetailDialog.show();
		guestDetailDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		LeafUI.makeDialogFullWidth(guestDetailDialog);
		
		// Pressed after the dialog is showing so the invite flow starts on the editor the user
		// sees.
		if (immediate_invite) {
			ll.findViewById(R.id.tellbtn).performClick();
		}
	}

	
	/**
	 * True when any favourite has the same name, or the same phone, exactly; empty values never
	 * match. Unreadable entries are skipped.
	 */
	private boolean isInFavoriteGuest(String name, String phonenumber) {
		boolean r = false;
		if (favoriteGuestArr == null || favoriteGuestArr.length() == 0) {
			return r;
		}
		for (int i = 0; i < favoriteGuestArr.length(); i++) {
			try {
				JSONObject tobj = favoriteGuestArr.getJSONObject(i);
				if (name != null && name.length() > 0 && tobj.optString("name").equals(name)) {
					return true;
				}
				if (phonenumber != null && phonenumber.length() > 0 && tobj.optString("phonenumber").equals(phonenumber)) {
					return true;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	
	/**
	 * The name includes the user id and the current epoch second, so two captures in one second
	 * reuse the same name.
	 */
	private File getTempPhotoFile() {
		return new File(F.TEMP_FOLDER_PATH + "glm_face_" + Settings.userid + "_" + F.getEpochSeconds() + ".jpg");
	}

	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 1888: camera capture, 2888: gallery pick
		if (requestCode == 1888 && resultCode == RESULT_OK && tempFacePhotoFile != null) {
			F.openConfirmPhotoActivity(ctx, tempFacePhotoFile.getAbsolutePath(), new ConfirmPhotoActivity.FinalPhotoCallback() {
				@Override
				public void OnCallback(File finalfile) {
					UI.resizeJpegPhotoAndResave(finalfile, tempFacePhotoFile, 1000);
					gotImageSuccess();
				}
			}, new Runnable() {
				@Override
				public void run() {
					
				}
			});
			
		}
		else if (requestCode == 2888 && resultCode == RESULT_OK) {
			// Gallery picks are copied to a fixed temp file first; the confirmed result is resized
			// into tempFacePhotoFile, which the choose-photo action set.
			File tempfile = new File(F.TEMP_FOLDER_PATH + "tempgalleryphoto.jpg");
			copyActivityResultGalleryContentToTempFile(intent, tempfile);
			if (tempfile.exists()) {
				F.openConfirmPhotoActivity(ctx, tempfile.getAbsolutePath(), new ConfirmPhotoActivity.FinalPhotoCallback() {
					@Override
					public void OnCallback(File finalfile) {
						UI.resizeJpegPhotoAndResave(finalfile, tempFacePhotoFile, 1000);
						gotImageSuccess();
					}
				}, new Runnable() {
					@Override
					public void run() {
						
					}
				});
			}
			else {
				// A gallery result that could not be copied is reported as an invalid request.
				F.toast(ctx, R.string.invalidrequest);
			}
		}
	}


	/**
	 * Applies a confirmed photo only while the editor is still open. The file is copied into the
	 * cache directory under its own name, where save looks for members flagged with a new photo,
	 * and tempFacePhotoFile is then dropped.
	 */
	private void gotImageSuccess() {
		F.log("gotImageSuccess()");
		if (guestDetailDialog != null && guestDetailDialog.isShowing() && tempFacePhotoFile.exists()) {
			F.log("gotImageSuccess() setting photo and update currentGuestFacePhotoFilename");
			MyImageView img = (MyImageView) guestDetailDialog.findViewById(R.id.facePhotoImg);
			img.isShowingImage = false;
			img.setupFilePhoto(tempFacePhotoFile.getAbsolutePath(), 0);
			hasNewFacePhoto = true;
			currentGuestFacePhotoFilename = F.getFilenameFromPath(tempFacePhotoFile.getAbsolutePath());
			F.copyFile(tempFacePhotoFile, new File(getCacheDir(), currentGuestFacePhotoFilename));
			tempFacePhotoFile = null;
		}
	}

	
	/**
	 * Starts with &, so it appends to an existing query string; with nothing queued the value is
	 * empty.
	 */
	private String get_pending_sentinvite_parameter() {
		return "&pending_sentinvite=" + F.urlEncode(F.getDefaultSharedPreferences(ctx).getString("invited_glmids_submit_pending", ""));
	}

	/**
	 * Called once a request that carried the queue succeeds.
	 */
	private void clear_pending_sentinvite() {
		F.getDefaultSharedPreferences(ctx).edit().putString("invited_glmids_submit_pending", "").apply();
	}

	/**
	 * Adds an entry keyed by glmid to the JSON object stored in preferences, holding the time, the
	 * lowercase type and the address or number used. Stored in preferences, the queue stays until
	 * a request carrying it succeeds.
	 */
	private void add_pending_sentinvite(int _glmid, InviteType type, String value) {
		try {
			SharedPreferences sp = F.getDefaultSharedPreferences(ctx);
			String pending = sp.getString("invited_glmids_submit_pending", "");
			JSONObject jo = null;
			if (pending.length() == 0) {
				jo = new JSONObject();
			}
			else {
				jo = new JSONObject(pending);
			}
			JSONObject jo2 = new JSONObject();
			jo2.put("date", LeafUtility.getSqlDateTimeString());
			jo2.put("type", type.toString().toLowerCase());
			jo2.put("value", value);
			jo.put(_glmid + "", jo2);
			sp.edit().putString("invited_glmids_submit_pending", jo.toString()).apply();
		}
		catch (JSONException je) {
			je.printStackTrace();
		}
	}

	/**
	 * Records an invite once per type and member: updates invitedGlmIds and redraws, queues it,
	 * then posts the queue at once. If that post fails the entry stays queued and goes with the
	 * next load, save or delete.
	 */
	private void save_sentinvite(int _glmid, InviteType type, String value) {
		if (invitedGlmIds.get(type).contains(_glmid)) {
			return;
		}
		invitedGlmIds.get(type).add(_glmid);
		refresh_guestLL();
		add_pending_sentinvite(_glmid, type, value);
		API.postAsync(ctx, "iwantto/guestlist.php", "x" + get_pending_sentinvite_parameter() , new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if (ar.ok()) {
					clear_pending_sentinvite();
				}
			}
		});
	}

	
	/**
	 * Adds the guest and redraws the guest rows.
	 */
	private boolean add_customjson(JSONObject tobj) {
		return add_customjson(tobj, true);
	}

	
	/**
	 * Rejects a guest whose account userid is already a member. Otherwise fills missing keys,
	 * strips spaces from the phone, appends the object itself, marks modified and, in single-guest
	 * mode, closes the chooser after the first member. Returns false only for the duplicate.
	 */
	private boolean add_customjson(JSONObject tobj, boolean call_refresh) {
		int userid = tobj.optInt("userid");
		if (userid > 0) {
			try {
				for (int i = 0; i < membersArr.length(); i++) {
					if (membersArr.getJSONObject(i).optInt("userid") == userid) {
						LeafUI.showMessageBox(ctx, R.string.sorry, R.string.alrd_chosen_this_user, null);
						return false;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// glmid 0 marks a member the server has not stored yet; userid 0 a guest without an
			// account.
			if (tobj.optInt("glmid", -1) == -1) {
				tobj.put("glmid", 0);
			}
			if (tobj.optInt("userid", -1) == -1) {
				tobj.put("userid", 0);
			}
			if (tobj.optString("carplate", "").length() == 0) {
				tobj.put("carplate", "");
			}
			if (tobj.optString("car_park_bay_number", "").length() == 0) {
				tobj.put("car_park_bay_number", "");
			}
			if (tobj.optString("email", "").length() == 0) {
				tobj.put("email", "");
			}
			if (tobj.optString("phonenumber", "").length() == 0) {
				tobj.put("phonenumber", "");
			}
			if (tobj.optString("ic", "").length() == 0) {
				tobj.put("ic", "");
			}
			// Spaces are removed from the phone, so "12 34" becomes "1234".
			tobj.put("phonenumber", tobj.optString("phonenumber").replace(" ", ""));
			
		}
		catch (JSONException je) {
			je.printStackTrace();
		}
		modified = true;
		membersArr.put(tobj);
		if (call_refresh) {
			refresh_guestLL();
		}
	    if (singleGuestMode) {
	    	if (membersArr.length() >= 1 && chooseGuestDialog != null) {
	    		chooseGuestDialog.dismiss();
	    	}
	    }
	    return true;
	}

	
	/**
	 * Shows the ways to send one member's invitation. The message template is filled with the
	 * link, venue, event name, date, guest name and validity window. Each option records itself as
	 * sent for this member through save_sentinvite and shows invitation sent once recorded.
	 */
	private void show_invite_dialog(final int glmid, final int userid, final String name, final String houseName, final String emailaddr, final String phonenumber, final String eventname, final Date date, final int tolerancemins, final String md5) {
		final Dialog dialog = new Dialog(ctx);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_normal);
		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.ll);
		dialog.findViewById(R.id.sv).setPadding(0, 0, 0, 0);
		
		View darkBox = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_darkgraybox, ll ,false);
		((TextView) darkBox.findViewById(R.id.text)).setText(R.string.guestlist_invite_desc);
		ll.addView(darkBox);
		
		String eventDatetime = LeafUtility.dateformatter_nicedatetime_withday.format(date);
		// Example: a 10:00 visit with 60 minutes reads 09:00 to 11:00, or 10:00 to 11:00 in
		// duration mode; overnight lists add dates and weekdays to both ends.
		String _from = LeafUtility.dateformatter_nicetime.format(new Date(date.getTime() - (isValidityDurationMode() ? 0 : tolerancemins * 60 * 1000)));
		String _to = LeafUtility.dateformatter_nicetime.format(new Date(date.getTime() + tolerancemins * 60 * 1000));
		
		boolean overnight = ((CheckBox) findViewById(R.id.checkbox_overnight)).isChecked();
		if (overnight) {
			_from = LeafUtility.dateformatter_nicedatetime_withday.format(new Date(date.getTime() - (isValidityDurationMode() ? 0 : tolerancemins * 60 * 1000)));
			_to = LeafUtility.dateformatter_nicedatetime_withday.format(new Date(date.getTime() + tolerancemins * 60 * 1000));
		}
		
		// The link is the invite pattern with this member's code in place of [md5].
		final String msg = getGuestListInviteMessage(eventname)
				.replace("[url]", invite_url_template.replace("[md5]", md5))
				.replace("[house]", houseName)
				.replace("[eventname]", eventname)
				.replace("[date]", eventDatetime)
				.replace("[name]", name)
				.replace("[tolerance_start]", _from)
				.replace("[tolerance_end]", _to)
				;
		
		{
			// SMS is recorded only when a sending app was found; otherwise the message is copied
			// and the user told. A guest without a phone gets a message instead.
			boolean isSent = invitedGlmIds.get(InviteType.Sms).contains(glmid);
			TextAndThumbnailView txt = new TextAndThumbnailView(ctx, ll);
			txt.setCenterText(R.string.invite_by_sms);
			if (isSent) {
				txt.setRightBoxText(R.string.invitation_sent);
			}
			txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (phonenumber.length() > 0) {
						boolean success = F.sendSmsChooser(ctx, getString(R.string.share_using), phonenumber, msg);
						if (success) {
							save_sentinvite(glmid, InviteType.Sms, phonenumber);
						}
						else {
							F.copyText(ctx, msg);
							LeafUI.showMessageBox(ctx, ctx.getString(com.leaf.common.R.string.sorry), ctx.getString(com.leaf.common.R.string.no_app_can_perform_intent_copied_text), null);
						}
						dialog.dismiss();
					}
					else {
						LeafUI.showMessageBox(ctx, R.string.sorry, R.string.no_phone_specified, null);
					}
				}
			});
			ll.addView(txt.toView());
		}
		{
			// Email follows the SMS rules, with the event name as the subject.
			boolean isSent = invitedGlmIds.get(InviteType.Email).contains(glmid);
			TextAndThumbnailView txt = new TextAndThumbnailView(ctx, ll);
			txt.setCenterText(R.string.invite_by_email);
			if (isSent) {
				txt.setRightBoxText(R.string.invitation_sent);
			}
			txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (emailaddr.length() > 0) {
						boolean success = F.sendEmailChooser(ctx, getString(R.string.invite_by_email), emailaddr, eventname, msg);
						if (success) {
							save_sentinvite(glmid, InviteType.Email, emailaddr);
						}
						else {
							F.copyText(ctx, msg);
							LeafUI.showMessageBox(ctx, ctx.getString(com.leaf.common.R.string.sorry), ctx.getString(com.leaf.common.R.string.no_app_can_perform_intent_copied_text), null);
						}
						dialog.dismiss();
					}
					else {
						LeafUI.showMessageBox(ctx, R.string.sorry, R.string.no_email_specified, null);
					}
				}
			});
			ll.addView(txt.toView());
		}
		// Chat is offered only for account guests and is recorded before the chat opens.
		if (userid > 0) {
			boolean isSent = invitedGlmIds.get(InviteType.Chat).contains(glmid);
			TextAndThumbnailView txt = new TextAndThumbnailView(ctx, ll);
			txt.setCenterText(R.string.chat_with_user);
			if (isSent) {
				txt.setRightBoxText(R.string.invitation_sent);
			}
			txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					save_sentinvite(glmid, InviteType.Chat, "");
					F.openChatActivity(ctx, userid, false, msg, false);
					dialog.dismiss();
				}
			});
			ll.addView(txt.toView());
		}
		{
			boolean isSent = invitedGlmIds.get(InviteType.Other).contains(glmid);
			TextAndThumbnailView txt = new TextAndThumbnailView(ctx, ll);
			txt.setCenterText(R.string.using_other_apps);
			if (isSent) {
				txt.setRightBoxText(R.string.invitation_sent);
			}
			txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Other apps: recorded before the share sheet opens, whether or not a share
					// completes.
					save_sentinvite(glmid, InviteType.Other, "");
					LeafUtility.shareText(ctx, msg);
					dialog.dismiss();
				}
			});
			ll.addView(txt.toView());
		}
		{
			boolean isSent = invitedGlmIds.get(InviteType.QR).contains(glmid);
			TextAndThumbnailView txt = new TextAndThumbnailView(ctx, ll);
			txt.setCenterText(R.string.using_other_apps_qr);
			if (isSent) {
				txt.setRightBoxText(R.string.invitation_sent);
			}
			txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Shares the member's invitation page, addressed by its code, as an image.
					save_sentinvite(glmid, InviteType.QR, "");
					String url = "https://cloud.app.example/web/external-invitation-sc.php?c=" + md5;
					String caption = "";
					LeafUtility.shareWebsiteAsImage(ctx, url, caption);
					dialog.dismiss();
				}
			});
			ll.addView(txt.toView());
		}
		
		dialog.show();
		LeafUI.makeDialogFullWidth(dialog);
		
		
	}

	
	/**
	 * Reads the invite template in the venue's common locale when that locale is supported, else
	 * in the first supported one, by switching the app resources' locale and switching it back.
	 * The with-event-name template is used when eventname is not empty.
	 */
	private String getGuestListInviteMessage(String eventname) {
		ArrayList<String> supportedLocales = F.supportedLocales();
		String choosenlang = supportedLocales.get(0);
		
		String common_locale = getSelectedHouseObject().common_locale;
		if (common_locale != null && common_locale.length() != 0 && supportedLocales.contains(common_locale)) {
			choosenlang = common_locale;
		}

		// Temporarily switch the resources to the house's locale to read the message, then restore
	    Locale locale = new Locale(choosenlang);
	    Resources appresources = getResources();
	    Configuration appconfig = appresources.getConfiguration();
	    Locale prevlocale = appconfig.locale;
	    appconfig.locale = locale;
	    appresources.updateConfiguration(appconfig, null);
		
	    String msg;
		if (eventname.length() > 0) {
			msg = appresources.getString(R.string.guestlist_invite_message_has_eventname);
		}
		else {
			msg = appresources.getString(R.string.guestlist_invite_message_no_eventname);
		}

		// setLocale is used from API 17; older versions assign the field directly.
		if (F.apiAtLeast(17)) {
			appconfig.setLocale(prevlocale);
		}
		else {
			appconfig.locale = prevlocale;
		}
		appresources.updateConfiguration(appconfig, null);
		
		return msg;
	}

	
	/**
	 * In slider_duration venues the window starts at the visit time instead of tolerance minutes
	 * before it; false while no venue is selected.
	 */
	private boolean isValidityDurationMode() {
		GuestListHouse house = getSelectedHouseObject();
		return house != null && house.validityMode.equals("slider_duration");
	}

	
	/**
	 * Shows the validity window for the visit time. Example with a 10:00 visit and tolerance 60:
	 * 09:00–11:00, with advance entry 08:30–11:00, in duration mode 10:00–11:00. An end on another
	 * day of the year shows its date. The label reads hours only for whole hours above 60: 120
	 * reads 2 hours, 60 and 90 read in minutes.
	 */
	private void updateToleranceRangeTv() {
		if (hasdatetime) {
			findViewById(R.id.toleranceRL).setVisibility(View.VISIBLE);
			Calendar cal = Calendar.getInstance();
			cal.set(mYear, mMonth, mDay, mHour, mMinute);
			Date now = cal.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("D");
			Date dt = new Date(now.getTime() - (isValidityDurationMode() ? 0 : tolerancemins * 60 * 1000));
			boolean extraTolerance = ((CheckBox) findViewById(R.id.checkbox_tolerance)).isChecked();
			if (extraTolerance) {
				dt = new Date(now.getTime() - (isValidityDurationMode() ? 0 : tolerancemins * 60 * 1000) - 30 * 60 * 1000);
			}
			String h1;
			if (!sdf.format(dt).equals(sdf.format(now))) {
				h1 = LeafUtility.dateformatter_nicedatetime.format(dt);
			}
			else {
				h1 = LeafUtility.dateformatter_nicetime.format(dt);
			}
			Date _dt = new Date(now.getTime() + tolerancemins * 60 * 1000);
			
			String h2;
			if (!sdf.format(_dt).equals(sdf.format(now))) {
				h2 = LeafUtility.dateformatter_nicedatetime.format(_dt);
			}
			else {
				h2 = LeafUtility.dateformatter_nicetime.format(_dt);
			}
			// Delivery lists word the window as validity; the others use the guests-valid-between
			// text.
			if (mode.equals("delivery")) {
				String ts = getString(R.string.validity) + ": " + h1 + " - " + h2;
				((TextView) findViewById(R.id.rangetv)).setText(ts);
			}
			else {
				String ts = String.format(getString(R.string.x_leaf_id_valid_between_x_to_x), getString(R.string.guests), h1, h2);
				((TextView) findViewById(R.id.rangetv)).setText(ts);
			}
			
			String tolDesc;
			if (tolerancemins > 60 && tolerancemins % 60 == 0) {
				tolDesc = String.format(getString(R.string.x_hours), (tolerancemins / 60) + "");
			}
			else {
				tolDesc = String.format(getString(R.string.x_mins), tolerancemins + "");
			}
			((TextView) findViewById(R.id.tolerancetv)).setText(getString(isValidityDurationMode() ? R.string.duration : R.string.tolerance) + ": " + tolDesc);
		}
		else {
			findViewById(R.id.toleranceRL).setVisibility(View.GONE);
		}
	}

	
	/**
	 * resumeCount above 1 means a return rather than the first show; the favourites are then
	 * reloaded once if the favourites page was opened.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (resumeCount > 1 && refreshFavoriteGuestsOnResume) {
			F.log("refreshFavoriteGuestsOnResume now");
			refreshFavoriteGuestsOnResume = false;
			__showLoadingIndicator(false);
			String postdata = "get_favorite_guest=1&mode=" + mode;
			API.postAsync(ctx, "iwantto/guestlist.php", postdata, new API.APIResponseHandler() {
				@Override
				public void processResponse(API.APIResponse ar) {
					if (ctx == null || ctx.finished) {
						return;
					}
					__hideLoadingIndicator();
					if (ar.ok()) {
						favoriteGuestArr = ar.obj.optJSONArray("favoriteguests");
					}
				}
			});
		}
	}

	
	/**
	 * Stops when __onBackPressedBehaviors returns false. With unsaved changes it asks first;
	 * choosing exit clears modified and calls back again, so the second pass reaches the normal
	 * back behaviour.
	 */
	@Override
	public void onBackPressed() {
		if (!__onBackPressedBehaviors()) {
			return;
		}
		if (modified) {
			LeafUI.showPrompt(ctx, getString(R.string.confirmation), getString(R.string.unsaved_changes_confirm_exit), getString(R.string.exit), getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int w) {
					modified = false;
					onBackPressed();
				}
			}, null);
		}
		else {
			super.onBackPressed();
		}
	}

	
	/**
	 * Adds nothing to the base class's teardown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
