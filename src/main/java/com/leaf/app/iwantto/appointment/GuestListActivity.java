package com.leaf.app.iwantto.appointment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.leaf.app.database.DB;
import com.leaf.app.obj.DbGroup;
import com.leaf.app.obj.DbUser;
import com.leaf.app.obj.GuestListHouse;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.RightSideMenu;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.CheckBoxFormItem;
import com.leaf.common.uiobject.DateFormItem;
import com.leaf.common.uiobject.EditTextFormItem;
import com.leaf.common.uiobject.SpinnerFormItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestListActivity extends LeafActivity {
    private enum InviteType {
        Sms,
        Email,
        Chat,
        Other,
        QR
    }

    private LinearLayout formLL;
    private enum Tab {
        DetailsTab, GuestTab
    }

    private Tab currentTab = null;
    private ArrayList<GuestListHouse> housesArray = new ArrayList<GuestListHouse>();

    private SpinnerFormItem deliveryServiceSpinnerFI;
    private EditTextFormItem otherDeliveryServiceFI,deliveryVehicleNumFI,deliveryNameFI;
    private EditTextFormItem eventNameFI;
    private CheckBoxFormItem eventConfirmedFI;
    private DateFormItem eventDateFI;
    private EditTextFormItem userSetAddressFI;
    private SpinnerFormItem houseSpinnerFI;

    private int guestlistId = 0;
    private int preselectIdGroup = 0;
    private boolean hasdatetime = false;
    private boolean modified = false;
    private boolean canedit = true;
    private boolean isdeletable = true;
    private String mode="guest";
    private int tolerancemins = Settings.appointment_tolerance_default;

    private boolean refreshFavoriteGuestsOnResume = false;

    private JSONArray previousVisitorArr;
    private JSONArray previousGuestlistArr;
    private JSONArray membersArr,favoriteGuestArr;
    private boolean guestDetailDialogIsNew = false;
    private Dialog guestDetailDialog;
    private Dialog chooseGuestDialog;

    LinkedHashMap<String, String> c_emails, c_phones;

    private final String PREF_INVITED_GLMIDS_SUBMIT_PENDING = "invited_glmids_submit_pending";

    private Runnable searchDelayRunnable;
    private File tempFacePhotoFile;
    private boolean hasNewFacePhoto;
    private String currentGuestFacePhotoFilename;
    private LinkedHashMap<InviteType, ArrayList<Integer>> invitedGlmIds;

    private int thisYear,thisMonth,thisDay,thisHour,thisMinute;
    private int mYear,mMonth,mDay,mHour,mMinute;
    private int dp50;

    public static int createdGuestListId;
    private boolean sendEmailWhenSave,sendSmsWhenSave,saveAfterSelectDate;
    private int inviteMemberIdxAfterSave = -1;

    private String invite_url_template;
    private boolean singleGuestMode = false;
    private int singleGuestUserid = 0;
    private int facilityBookingId = 0;
    private int fixed_groupid;
    private String fixed_eventtitle,fixed_time;

    private String current_mode = "";

    int c_page=0, c_itemsperpage = 0;
    boolean c_hasnextpage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guestlist);

        // Every InviteType gets its own list up front, so get() in the bulk senders never returns
        // null.
        invitedGlmIds = new LinkedHashMap<InviteType, ArrayList<Integer>>();
        for (InviteType t: InviteType.values())
            invitedGlmIds.put(t, new ArrayList<Integer>());

        guestlistId = getIntent().getIntExtra("glid", 0);
        facilityBookingId = getIntent().getIntExtra("facilitybookingid", 0);
        singleGuestMode = getIntent().getBooleanExtra("singleguest", false);
        singleGuestUserid = getIntent().getIntExtra("singleguestuserid", 0);
        preselectIdGroup = getIntent().getIntExtra("preselect_id_group", 0);
        mode = getIntent().getStringExtra("mode");
        // current_mode takes the raw extra before the default below, so it stays null when no mode
        // was passed while mode becomes "guest".
        current_mode =mode;
        if (mode==null) mode = "guest";
        F.log ("GuestListActivity guestlistId=" + guestlistId + " ; mode=" + mode + " ; singleGuestMode=" + singleGuestMode + " ; preselectIdGroup=" + preselectIdGroup);
        // Booking-linked lists carry a fixed group, title and time from the intent and start out
        // marked as modified.
        if (facilityBookingId > 0) {
            fixed_groupid = getIntent().getIntExtra("fixed_groupid", 0);
            fixed_eventtitle = getIntent().getStringExtra("fixed_eventtitle");
            fixed_time = getIntent().getStringExtra("fixed_time");
            modified = true;
        }

        invite_url_template = F.CLOUD_URL(ctx) + "invitation.php?c=[md5]";

        formLL = (LinearLayout) findViewById(R.id.eventFormLL);

        membersArr = new JSONArray();

        // preload the single guest from the local users table
        if (singleGuestMode && guestlistId == 0 && singleGuestUserid > 0) {
            JSONObject o = null;
            DB db = DB.getInstance(ctx);
            try {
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
                        // The contact phone number is preferred, and the account number is used
                        // only when it is empty.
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
                // The transaction is ended in finally, so it is closed even if reading the row
                // throws.
                db.endTransaction();
            }

            if (o != null)
                add_customjson(o,false);
        }

        __setSideMenuAndBackBtn(false,true);

        __setupWindowTitle(getPageTitle(), getString(R.string.unconfirmed));

        // Tabs and the scroll view stay hidden here; setupPage builds the form and tabs later.
        findViewById(R.id.tabs).setVisibility(View.GONE);
        findViewById(R.id.innerSV).setVisibility(View.GONE);

        __delaySetupPage();
    }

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
    @Override
    protected void setupPage() {

        dp50 = LeafUI.convertDpToPx(ctx,50);

        findViewById(R.id.detailtab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-tapping the active tab does nothing. Because currentTab starts null, the
                // first performClick below always runs and selects the details tab.
                if (currentTab == Tab.DetailsTab)
                    return;

                currentTab = Tab.DetailsTab;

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

                // The guest list is rebuilt each time the guest tab is entered.
                refresh_guestLL();
            }
        });
        findViewById(R.id.detailtab).performClick();


        // Delivery mode builds the service, driver and vehicle fields and no event name field.
        // Other modes build only the event name field, so the fields of the other branch stay
        // null.
        if (mode.equals("delivery")) {
            String [] services = new String [] {
            };
            deliveryServiceSpinnerFI = new SpinnerFormItem(ctx,formLL,getString(R.string.service),"",services,"");
            deliveryServiceSpinnerFI.setNoMarginBottom();
            formLL.addView(deliveryServiceSpinnerFI.toView());

            otherDeliveryServiceFI = new EditTextFormItem(ctx, formLL, getString(R.string.other) + " " + getString(R.string.service) + " *", "", "");
            otherDeliveryServiceFI.setNoMarginBottom();
            formLL.addView(otherDeliveryServiceFI.toView());
            otherDeliveryServiceFI.toView().setVisibility(View.GONE);

            deliveryNameFI = new EditTextFormItem(ctx, formLL, getString(R.string.driver) +" " +getString(R.string.name), "", "");
            deliveryNameFI.setNoMarginBottom();
            formLL.addView(deliveryNameFI.toView());
            deliveryNameFI.getEditText().setHint(R.string.optional);
            deliveryNameFI.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // The "optional" hint shows only while the field is empty.
                    deliveryNameFI.getEditText().setHint(s.toString().length() > 0 ? "" : getString(R.string.optional));
                }
            });

            deliveryVehicleNumFI = new EditTextFormItem(ctx, formLL, getString(R.string.vehicle_number), "", "");
            deliveryVehicleNumFI.setNoMarginBottom();
            formLL.addView(deliveryVehicleNumFI.toView());
            deliveryVehicleNumFI.getEditText().setHint(R.string.optional);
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

        // The confirmed checkbox exists only for multi-guest, non-delivery lists. Elsewhere
        // eventConfirmedFI is null.
        if (!singleGuestMode && !mode.equals("delivery")) {
            eventConfirmedFI = new CheckBoxFormItem(ctx, formLL, getString(R.string.event_confirmed) +" *", getString(R.string.event_confirmed_desc), false, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Ticking or unticking the box updates the subtitle and marks the form
                    // modified.
                    __updateWindowSubtitle(getString(eventConfirmedFI.getCheckBox().isChecked()?R.string.confirmed:R.string.unconfirmed));
                    modified = true;
                }
            });
            eventConfirmedFI.isTextThumbnailViewStyle = false;
            formLL.addView(eventConfirmedFI.toView());
            View marginBtmView = eventConfirmedFI.toView().findViewById(R.id.marginbtm);
            if (marginBtmView != null)
                marginBtmView.getLayoutParams().height = UI.convertDpToPx(ctx, 10);
         }

        // The venue spinner starts with no entries.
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
                Calendar c = Calendar.getInstance();
                // "Now" is the stored this* fields, not a fresh clock reading, so the check
                // compares against whatever those fields were last set to.
                c.set(thisYear,thisMonth,thisDay,thisHour,thisMinute);

                if (selected_timestamp < c.getTimeInMillis()) {
                    LeafUI.showMessageBox(ctx,R.string.sorry,R.string.passed_date,null);
                    return;
                }

                modified = true;
                mYear = selectedCalender.get(Calendar.YEAR);
                mMonth = selectedCalender.get(Calendar.MONTH);
                mDay = selectedCalender.get(Calendar.DAY_OF_MONTH);
                mHour = selectedCalender.get(Calendar.HOUR_OF_DAY);
                mMinute = selectedCalender.get(Calendar.MINUTE);

                hasdatetime = true;
                updateToleranceRangeTv();
                // A save deferred until a date existed is replayed here by clicking top button 3,
                // and the flag is cleared so later date changes do not repeat it.
                if (saveAfterSelectDate) {
                    ((Button)findViewById(getTopTextBtnResId(3))).performClick();
                    saveAfterSelectDate = false;
                }
            }
        });
        formLL.addView(eventDateFI.toView());

        String params = "glid=" + guestlistId + "&is_single_guest=" + ((singleGuestMode) ? 1 : 0) + get_pending_sentinvite_parameter() + "&mode=" + mode;
        // Contractor mode rebuilds the params with is_single_guest=2, replacing the 0/1 derived
        // from singleGuestMode.
        if (mode.equals("contractor"))
            params = "glid=" + guestlistId + "&is_single_guest=" + 2 + get_pending_sentinvite_parameter() + "&mode=" + mode;

        F.log("params="+params);
        API.postAsyncWithRetryButton(ctx, "iwantto/guestlist.php",params, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                // The callback can arrive after the context is gone, so it returns before touching
                // any state.
                if (ctx == null) return;
                if (ar.ok()) {
                    invite_url_template = ar.obj.optString("invite_url_template", invite_url_template);
                    // Pending invite state is cleared before the finished check, so it is dropped
                    // whenever the request succeeds, even if the screen has already closed.
                    clear_pending_sentinvite();
                    if (ctx.finished) return;
                    processSingleGLJson(ar.obj);
                }
            }
        });
        rightmenu = new RightSideMenu(1,this);

    }

    /**
     * The selected house's tolerance limits take precedence. With no house selected, the Settings
     * defaults apply; the same holds for the step and max getters.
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
     * Bulk email works only in guest mode, with a selected house that allows email to all.
     * Otherwise it returns silently.
     */
    private void email_in_bulk() {

        if (getSelectedHouseObject() == null) return;
        if (!mode.equals("guest")) return;
        if (getSelectedHouseObject().can_send_email_to_all == false) return;

        // An empty guest list gets a message, unlike the silent returns above.
        if (membersArr.length() == 0) {
            LeafUI.showMessageBox(ctx,R.string.sorry,R.string.please_select_a_guest,null);
            return;
        }

        ArrayList<String> emailArr = new ArrayList<String>();
        for (int i = 0; i < membersArr.length(); i++) {
            try {
                JSONObject o = membersArr.getJSONObject(i);
                int glmid = o.optInt("glmid");
                String email = o.optString("email");
                // Guests with no email are skipped, and so are guests whose glmid is already
                // recorded as invited by email, so a repeat run targets only the rest.
                if (email.length() == 0) continue;
                if (!invitedGlmIds.get(InviteType.Email).contains(glmid))
                    emailArr.add(email);
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed guest entry aborts the whole bulk action without any prompt.
                return;
            }
        }

        // When nothing is left to send, the user is told everyone was already invited.
        if (emailArr.size() == 0) {
            LeafUI.showMessageBox(ctx, R.string.send_email_to_all_guest, R.string.all_already_invited_by_email,null);
            return;
        }


        String msg = getString(R.string.confirm_email_all_guest,""+emailArr.size(),LeafUtility.joinList(emailArr,"\n"));
        LeafUI.showPrompt(ctx, getString(R.string.confirmation), msg, getString(R.string.send), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Confirming only sets the flag and clicks top button 3; the sending itself
                // happens from that button's handler.
                sendEmailWhenSave = true;
                ((Button)findViewById(getTopTextBtnResId(3))).performClick();
            }
        },null);

    }

    /**
     * This mirrors email_in_bulk, using the phone number, the Sms invited list and the
     * can_send_sms_to_all permission.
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
                // Guests with no phone number are skipped, and so are guests already invited by
                // SMS.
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
               // Confirming only sets sendSmsWhenSave and clicks top button 3, which carries out
               // the send.
               sendSmsWhenSave = true;
                ((Button)findViewById(getTopTextBtnResId(3))).performClick();
            }
        },null);
    }

}
