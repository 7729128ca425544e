package com.leaf.app.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.leaf.app.R;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.database.DB;
import com.leaf.app.obj.DbGroup;
import com.leaf.app.obj.ExtraFeedbackListIcon;
import com.leaf.app.obj.IwanttoWebviewItem;
import com.leaf.app.obj.NotificationCountResult;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.RightSideMenu;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.common.LeafUI;
import com.leaf.common.view.MyScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

public class NewStyleWelcomeActivityLogic extends WelcomeActivityLogic {

    private GridLayout gridLayout;
    private MyScrollView gridLayoutScrollView;

    private View homeServiceGridItem;
    private View locationCheckInGridItem;
    private View powerMeterGridItem;
    private View digitalFormGridItem;
    private View myPropertyGridItem;
    private View myBookingApptGridItem;
    private View preApptGridItem;
    private View emergencyGridItem;
    private View nfcCheckInGridItem;
    private View nfcPatrolV2GridItem;
    private View inOutRecordGridItem;
    private View accessCardGridItem;
    private View calendarGridItem;
    private View bookFacilityGridItem;
    private View sharedFileGridItem;
    private View scannerGridItem;
    private View memberListGridItem;
    private View idCardGridItem;
    private View intercomGridItem;
    private View wallGridItem;
    private View newsGridItem;
    private View feedbackGridItem;
    private View personalNoticeGridItem;
    private View writeFeedbackGridItem;
    private View cctvGridItem;
    private View walletGridItem;
    private View aboutGroupGridItem;

    public NewStyleWelcomeActivityLogic(WelcomeActivity c) {
        super(c);
        c.changeStatusBarColorDelayMs = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ctx.setContentView(R.layout.layout_welcome2);

        ctx.__show(R.id.splashRL);

        ctx.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(ctx == null)return;

                if(!Settings.isLoggedIn()){
                    try{
                        F.openActivity(ctx, Class.forName(ctx.getString(R.string.appspecific_guest_activity)));
                    }catch(ClassNotFoundException e){
                        e.printStackTrace();
                    }
                    ctx.finish();
                }else{
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            ctx.__endFullScreen();

                            ctx.__hide(R.id.splashRL);
                            View v = ctx.findViewById(R.id.splashRL);
                            ((ViewGroup)v.getParent()).removeView(v);

                            splashScreenDone();
                        }
                    };

                    ctx.handler.post(r);
                }
            }
        }, 2500);

        if (savedInstanceState != null) {
            currentGroupId = 0;
        }
        if(LeafAppSDKManager.getIsSdkMode() == false) {
            ((LeafApplication) ctx.getApplicationContext()).addActivity(ctx);
        }
    }

    @Override
    public void setupPage(){
        super.setupPage();

        gridLayoutScrollView = (MyScrollView)ctx.findViewById(R.id.SV);
        gridLayout = (GridLayout)ctx.findViewById(R.id.gridLayout);
        final int dpmainpx = UI.convertDpToPx(ctx, 240);
        TextView groupChangerFloatTV = ((TextView)ctx.findViewById(R.id.main_groupchanger_TV_float));

        ctx.findViewById(R.id.main_groupchanger_TV).setOnClickListener(this);
        ctx.findViewById(R.id.main_groupchanger_TV_float).setOnClickListener(this);

        gridLayoutScrollView.setScrollChangeListener(new MyScrollView.ScrollChangeListener() {
            @Override
            public void scrollChanged(int x, int y) {
                if(y > dpmainpx - ctx.findViewById(R.id.main_groupchanger_TV).getHeight()){
                    ctx.__show(R.id.main_groupchanger_TV_float);
                }else{
                    ctx.__hide(R.id.main_groupchanger_TV_float);
                }
            }
        });

        ctx.__setSideMenuAndBackBtn(true, true);

        ctx.__setupWindowTitle("");
        ctx.__setupWindowTitleWithImage(R.drawable.applogo_big);
        ctx.__setupTopTextButton(2, "0", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctx.rightmenu2.toggle();
            }
        });

        ctx.rightmenu2 = new RightSideMenu(2, ctx, R.string.notification);

        refreshNotificationCount();

        LeafUI.onSizeReady(ctx, ctx.findViewById(R.id.main_group_img), new LeafUI.SizeReadyCallback() {
            @Override
            public void sizeReady(View v) {
                setupUISizeReady(true);
            }
        });
    }

    @Override
    public void refreshNotificationCount(){
        if(Settings.isLoggedIn() == false)return;
        NotificationCountResult result = getNotificationCountAndSetupRightSideMenu();

        F.log("refreshNotificationCount() result.totalCount=" + result.totalCount);

        ctx.__showTopTextButton(2, result.totalCount > 0);
        ctx.__updateTopTextButton(2, "" + result.totalCount);

        if(ctx.rightmenu2 != null){
            if(result.totalCount <= 0)ctx.rightmenu2.hide();

            ctx.rightmenu2.updateMenu();
        }

        refreshIconUnreadCount(result);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (UI.isTablet(ctx)) {
            adaptUiToOrientation();
        }
    }

    @Override
    public void adaptUiToOrientation() {
        super.adaptUiToOrientation();

        refreshGridItems();
    }

    private String gridItemsCache = "";

    private void refreshGridItems() {
        F.log("refreshGridItems()");

        String newcachestr = "" + currentGroupId;
        int screenW = UI.getScreenWidth(ctx);
        if (UI.isTablet(ctx)) {
            ViewGroup SV = (ViewGroup) ctx.findViewById(R.id.SV);
            final int TABLET_MAX_WIDTH = UI.convertDpToPx(ctx, 876);
            if (UI.isLandscape(ctx) && UI.getScreenWidth(ctx) > TABLET_MAX_WIDTH) {
                SV.getLayoutParams().width = TABLET_MAX_WIDTH;
                newcachestr += TABLET_MAX_WIDTH;
                screenW = TABLET_MAX_WIDTH;
            } else {
                SV.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                newcachestr += "matchparent";
            }
        }

        DbGroup group = DB.getGroupObject(ctx, currentGroupId);
        if (group == null) {
            gridLayout.removeAllViews();
            return;
        }

        final ArrayList<IwanttoWebviewItem> webviewList = group.getExtraProjectIconsArray(ctx, true);
        final ArrayList<ExtraFeedbackListIcon> feedbackWebviewList = group.getExtraFeedbackListingIconsArray(ctx);

        //change grid margins here
        int gridColumnCount = gridLayout.getColumnCount();
        int gridMargin = (int)((float)(screenW - UI.convertDpToPx(ctx, 48) * gridColumnCount) / (gridColumnCount * 2));

        newcachestr += group.getAllIconsCacheString(ctx);

        if (newcachestr.equals(gridItemsCache)) {
            F.log("GridLayout items No change");
            return;
        }
        F.log("GridLayout refresh");
        gridItemsCache = newcachestr;

        gridLayout.removeAllViews();

        final LayoutInflater inflator = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ctx.findViewById(R.id.tabbar_smartlock_RL).setVisibility(Settings.iwantto_show_smart_lock == 0 || (group.hide_bottom_icon_if_disabled == 1 && group.smart_lock_enabled == 0) ? View.GONE : View.VISIBLE);
        ctx.findViewById(R.id.tabbar_facility_RL).setVisibility(Settings.iwantto_show_book_facility == 0 || (group.hide_bottom_icon_if_disabled == 1 && group.book_facility_enabled == 0) ? View.GONE : View.VISIBLE);
        ctx.findViewById(R.id.tabbar_wall_RL).setVisibility(group.hide_bottom_icon_if_disabled == 1 && group.wall_enabled == 0 ? View.GONE : View.VISIBLE);

        ((TextView)ctx.findViewById(R.id.tabbar_wall_tv)).setText(DbGroup.getIconTitle(ctx, group.wall_icon_title, ctx.getString(R.string.wall)));

        int weightsum = 2
                + (ctx.findViewById(R.id.tabbar_smartlock_RL).getVisibility() == View.VISIBLE ? 1 : 0)
                + (ctx.findViewById(R.id.tabbar_facility_RL).getVisibility() == View.VISIBLE ? 1 : 0)
                + (ctx.findViewById(R.id.tabbar_wall_RL).getVisibility() == View.VISIBLE ? 1 : 0)
                ;
        ((LinearLayout)ctx.findViewById(R.id.tabbarRL)).setWeightSum(weightsum);

        ArrayList<String> allicons = new ArrayList<>(Arrays.asList(
                "emergency",
                "pre_appointment",
                "id_card",
                "my_booking_appointment",
                "news_list",
                "digital_form",
                "power_meter",
                "location_check_in",
                "my_property",
                "my_access_card",
                "intercom",
                "feedback_list",
                "write_feedback",
                "personal_notice_list",
                "in_out_record",
                "scanner",
                "home_service",
                "shared_file",
                "calendar",
                "cctv",
                "member_list",
                "about_group",
                "wallet",
                "nfc_check_in"));

        if(group.all_icon_arrangement.length() > 0) {
            try {
                allicons = F.convertJsonArrayToStringArray(new JSONArray(group.all_icon_arrangement));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        for (String iconName : allicons) {
            if (iconName.equals("emergency")) {
                if (emergencyGridItem == null) {
                    emergencyGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    ((TextView) emergencyGridItem.findViewById(R.id.icon_text)).setText(R.string.emergency_menu);
                    emergencyGridItem.setTag("onclick_panic_nocheck");
                    emergencyGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(emergencyGridItem);
                }
                MyImageView imgView = emergencyGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_emergency);

                if (Settings.enable_emergency == 1 && group.panic_enabled == 1)
                    gridLayout.addView(emergencyGridItem);
            }
            if (iconName.equals("my_property")) {
                if (myPropertyGridItem == null) {
                    myPropertyGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    myPropertyGridItem.setTag("onclick_my_property");
                    myPropertyGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(myPropertyGridItem);
                }
                String title = DbGroup.getIconTitle(ctx, group.my_property_icon_title, ctx.getString(R.string.my_property_appspecific));
                ((TextView) myPropertyGridItem.findViewById(R.id.icon_text)).setText(title);
                MyImageView imgView = myPropertyGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_my_property);

                if (Settings.iwantto_show_my_property == 1 && group.my_property_enabled == 1)
                    gridLayout.addView(myPropertyGridItem);
            }
            if (iconName.equals("pre_appointment")) {
                if (preApptGridItem == null) {
                    preApptGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    preApptGridItem.setTag("onclick_pre_appointment");
                    preApptGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(preApptGridItem);
                }
                String title = DbGroup.getIconTitle(ctx, group.pre_appointment_icon_title, ctx.getString(R.string.pre_appointment_appspecific));
                ((TextView) preApptGridItem.findViewById(R.id.icon_text)).setText(title);
                MyImageView imgView = preApptGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_pre_appointment);

                if (Settings.iwantto_show_pre_appointment == 1 && group.pre_appointment_enabled == 1)
                    gridLayout.addView(preApptGridItem);
            }
            if (iconName.equals("my_booking_appointment")) {
                if (myBookingApptGridItem == null) {
                    myBookingApptGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    myBookingApptGridItem.setTag("onclick_my_booking_appointment");
                    myBookingApptGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(myBookingApptGridItem);
                }
                String defaultTitle;
                if(group.pre_appointment_enabled == 0)
                    defaultTitle = ctx.getString(R.string.my_booking);
                else
                    defaultTitle = ctx.getString(R.string.my_booking_and_appointment);
                String title = DbGroup.getIconTitle(ctx, group.my_booking_appointment_icon_title, defaultTitle);
                ((TextView) myBookingApptGridItem.findViewById(R.id.icon_text)).setText(title);
                MyImageView imgView = myBookingApptGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_my_booking_and_appt);

                if (Settings.iwantto_show_my_booking_appointment == 1 && group.my_booking_appointment_enabled == 1)
                    gridLayout.addView(myBookingApptGridItem);
            }
            if (iconName.equals("home_service")) {
                if (homeServiceGridItem == null) {
                    homeServiceGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    ((TextView) homeServiceGridItem.findViewById(R.id.icon_text)).setText(R.string.request_for_service);
                    homeServiceGridItem.setTag("onclick_home_service");
                    homeServiceGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(homeServiceGridItem);
                }
                MyImageView imgView = homeServiceGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_home_service);

                if (Settings.iwantto_show_home_service == 1 && group.home_service_enabled == 1)
                    gridLayout.addView(homeServiceGridItem);
            }
            if (iconName.equals("digital_form")) {
                if (digitalFormGridItem == null) {
                    digitalFormGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    ((TextView) digitalFormGridItem.findViewById(R.id.icon_text)).setText(R.string.submit_application_form);
                    digitalFormGridItem.setTag("onclick_application_form");
                    digitalFormGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(digitalFormGridItem);
                }
                MyImageView imgView = digitalFormGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_application_form);

                if (Settings.iwantto_show_application_form == 1 && group.application_form_enabled == 1)
                    gridLayout.addView(digitalFormGridItem);
            }
            if (iconName.equals("power_meter")) {
                if (powerMeterGridItem == null) {
                    powerMeterGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    ((TextView) powerMeterGridItem.findViewById(R.id.icon_text)).setText("Power Meter");
                    powerMeterGridItem.setTag("onclick_power_meter");
                    powerMeterGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(powerMeterGridItem);
                }
                MyImageView imgView = powerMeterGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_power_meter);

                if (Settings.iwantto_show_power_meter == 1 && group.power_meter_enabled == 1)
                    gridLayout.addView(powerMeterGridItem);
            }
            if (iconName.equals("location_check_in")) {
                if (locationCheckInGridItem == null) {
                    locationCheckInGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    ((TextView) locationCheckInGridItem.findViewById(R.id.icon_text)).setText(R.string.location_check_in);
                    locationCheckInGridItem.setTag("onclick_location_check_in");
                    locationCheckInGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(locationCheckInGridItem);
                }
                MyImageView imgView = locationCheckInGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_location_check_in);

                if (Settings.iwantto_show_location_check_in == 1 && group.location_check_in_enabled == 1)
                    gridLayout.addView(locationCheckInGridItem);
            }
            if (iconName.equals("book_facility")) {
                if (bookFacilityGridItem == null) {
                    bookFacilityGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    ((TextView) bookFacilityGridItem.findViewById(R.id.icon_text)).setText(R.string.book_facility);
                    bookFacilityGridItem.setTag("onclick_book_facility");
                    bookFacilityGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(bookFacilityGridItem);
                }
                MyImageView imgView = bookFacilityGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_book_facility);

                if (Settings.iwantto_show_book_facility == 1 && group.book_facility_enabled == 1)
                    gridLayout.addView(bookFacilityGridItem);
            }
            if (iconName.equals("my_access_card")) {
                if (accessCardGridItem == null) {
                    accessCardGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    accessCardGridItem.setTag("onclick_my_access_card");
                    accessCardGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(accessCardGridItem);
                }
                String title = DbGroup.getIconTitle(ctx, group.access_card_icon_title, ctx.getString(R.string.my_access_card));
                ((TextView) accessCardGridItem.findViewById(R.id.icon_text)).setText(title);
                MyImageView imgView = accessCardGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_my_access_card);

                if (Settings.iwantto_show_access_card == 1 && group.access_card_enabled == 1)
                    gridLayout.addView(accessCardGridItem);
            }
            if (iconName.equals("in_out_record")) {
                if (inOutRecordGridItem == null) {
                    inOutRecordGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    ((TextView) inOutRecordGridItem.findViewById(R.id.icon_text)).setText(R.string.in_out_records);
                    inOutRecordGridItem.setTag("onclick_in_out_record");
                    inOutRecordGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(inOutRecordGridItem);
                }
                MyImageView imgView = inOutRecordGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_in_out_record);

                if (Settings.iwantto_show_in_out_records == 1 && group.in_out_records_enabled == 1)
                    gridLayout.addView(inOutRecordGridItem);
            }
            if (iconName.equals("shared_file")) {
                if (sharedFileGridItem == null) {
                    sharedFileGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    ((TextView) sharedFileGridItem.findViewById(R.id.icon_text)).setText(R.string.shared_files_docs);
                    sharedFileGridItem.setTag("onclick_shared_file");
                    sharedFileGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(sharedFileGridItem);
                }
                MyImageView imgView = sharedFileGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_shared_file);

                if (Settings.iwantto_show_shared_files == 1 && group.shared_files_enabled == 1)
                    gridLayout.addView(sharedFileGridItem);
            }
            if (iconName.equals("scanner")) {
                if (scannerGridItem == null) {
                    scannerGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    ((TextView) scannerGridItem.findViewById(R.id.icon_text)).setText(R.string.scanner);
                    scannerGridItem.setTag("onclick_scanner");
                    scannerGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(scannerGridItem);
                }
                MyImageView imgView = scannerGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_scanner);

                if (Settings.iwantto_show_scanner == 1 && group.scanner_enabled == 1)
                    gridLayout.addView(scannerGridItem);
            }
            if (iconName.equals("member_list")) {
                if (memberListGridItem == null) {
                    memberListGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    ((TextView) memberListGridItem.findViewById(R.id.icon_text)).setText(R.string.members);
                    memberListGridItem.setTag("onclick_member_list");
                    memberListGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(memberListGridItem);
                }
                MyImageView imgView = memberListGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_members);

                if (group.member_list_enabled == 1)
                    gridLayout.addView(memberListGridItem);
            }
            if (iconName.equals("id_card")) {
                if (idCardGridItem == null) {
                    idCardGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    idCardGridItem.setTag("onclick_id_card");
                    idCardGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(idCardGridItem);
                }
                String title = DbGroup.getIconTitle(ctx, group.id_card_icon_title, ctx.getString(R.string.id_card));
                ((TextView) idCardGridItem.findViewById(R.id.icon_text)).setText(title);
                MyImageView imgView = idCardGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_id_card);

                if (Settings.iwantto_show_id_card == 1 && group.id_card_enabled == 1)
                    gridLayout.addView(idCardGridItem);
            }
            if (iconName.equals("intercom")) {
                if (intercomGridItem == null) {
                    intercomGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    intercomGridItem.setTag("onclick_intercom");
                    intercomGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(intercomGridItem);
                }
                String title = DbGroup.getIconTitle(ctx, group.intercom_icon_title, ctx.getString(R.string.intercom));
                ((TextView) intercomGridItem.findViewById(R.id.icon_text)).setText(title);
                MyImageView imgView = intercomGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_intercom);

                if (currentGroupId > 0 && group.intercom_enabled == 1)
                    gridLayout.addView(intercomGridItem);
            }
            if (iconName.equals("wall")) {
                if (wallGridItem == null) {
                    wallGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    wallGridItem.setTag("onclick_wall");
                    wallGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(wallGridItem);
                }
                String title = DbGroup.getIconTitle(ctx, group.wall_icon_title, ctx.getString(R.string.wall));
                ((TextView) wallGridItem.findViewById(R.id.icon_text)).setText(title);
                MyImageView imgView = wallGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_wall);

                if (group.wall_enabled == 1)
                    gridLayout.addView(wallGridItem);
            }
            if (iconName.equals("news_list")) {
                if (newsGridItem == null) {
                    newsGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    newsGridItem.setTag("onclick_news");
                    newsGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(newsGridItem);
                }
                String title = DbGroup.getIconTitle(ctx, group.news_icon_title, ctx.getString(R.string.news));
                ((TextView) newsGridItem.findViewById(R.id.icon_text)).setText(title);
                MyImageView imgView = newsGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_news);

                if (group.news_list_enabled == 1)
                    gridLayout.addView(newsGridItem);
            }
            if (iconName.equals("feedback_list")) {
                if (feedbackGridItem == null) {
                    feedbackGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    feedbackGridItem.setTag("onclick_feedback");
                    feedbackGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(feedbackGridItem);
                }
                String title = DbGroup.getIconTitle(ctx, group.feedback_icon_title, ctx.getString(R.string.feedback));
                ((TextView) feedbackGridItem.findViewById(R.id.icon_text)).setText(title);
                MyImageView imgView = feedbackGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_feedback);

                if (group.feedback_list_enabled == 1)
                    gridLayout.addView(feedbackGridItem);
            }
            if (iconName.equals("personal_notice_list")) {
                if (personalNoticeGridItem == null) {
                    personalNoticeGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    ((TextView) personalNoticeGridItem.findViewById(R.id.icon_text)).setText(R.string.personal_notice);
                    personalNoticeGridItem.setTag("onclick_notice");
                    personalNoticeGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(personalNoticeGridItem);
                }
                String title = DbGroup.getIconTitle(ctx, group.notice_icon_title, ctx.getString(R.string.personal_notice));
                ((TextView) personalNoticeGridItem.findViewById(R.id.icon_text)).setText(title);
                MyImageView imgView = personalNoticeGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_personal_notice);

                if (group.notice_list_enabled == 1)
                    gridLayout.addView(personalNoticeGridItem);
            }
            if (iconName.equals("write_feedback")) {
                if (writeFeedbackGridItem == null) {
                    writeFeedbackGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    writeFeedbackGridItem.setTag("onclick_write_feedback");
                    writeFeedbackGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(writeFeedbackGridItem);
                }
                String title = DbGroup.getIconTitle(ctx, group.write_feedback_icon_title, ctx.getString(R.string.new_feedback_enquiry));
                ((TextView) writeFeedbackGridItem.findViewById(R.id.icon_text)).setText(title);
                MyImageView imgView = writeFeedbackGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_write_feedback);

                if (group.write_feedback_enabled == 1)
                    gridLayout.addView(writeFeedbackGridItem);
            }
            if (iconName.equals("calendar")) {
                if (calendarGridItem == null) {
                    calendarGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    calendarGridItem.setTag("onclick_calendar");
                    calendarGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(calendarGridItem);
                }
                String title = DbGroup.getIconTitle(ctx, group.calendar_icon_title, ctx.getString(R.string.calendar));
                ((TextView) calendarGridItem.findViewById(R.id.icon_text)).setText(title);
                MyImageView imgView = calendarGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_calendar);

                if (Settings.iwantto_show_calendar == 1  && group.calendar_enabled == 1)
                    gridLayout.addView(calendarGridItem);
            }
            if (iconName.equals("cctv")) {
                if (cctvGridItem == null) {
                    cctvGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    ((TextView) cctvGridItem.findViewById(R.id.icon_text)).setText(R.string.cctv);
                    cctvGridItem.setTag("onclick_cctv");
                    cctvGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(cctvGridItem);
                }
                MyImageView imgView = cctvGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_cctv);

                if (Settings.iwantto_show_cctv == 1 && group.cctv_enabled == 1)
                    gridLayout.addView(cctvGridItem);
            }
            if (iconName.equals("about_group")) {
                if (aboutGroupGridItem == null) {
                    aboutGroupGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    ((TextView) aboutGroupGridItem.findViewById(R.id.icon_text)).setText(R.string.about_group);
                    aboutGroupGridItem.setTag("onclick_about_group");
                    aboutGroupGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(aboutGroupGridItem);
                }
                MyImageView imgView = aboutGroupGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_about_group);

                if (group.about_group_enabled == 1)
                    gridLayout.addView(aboutGroupGridItem);
            }
            if (iconName.equals("wallet")) {
                if (walletGridItem == null) {
                    walletGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    ((TextView) walletGridItem.findViewById(R.id.icon_text)).setText(R.string.wallet);
                    walletGridItem.setTag("onclick_wallet");
                    walletGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(walletGridItem);
                }
                MyImageView imgView = walletGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_wallet);

                if (Settings.iwantto_show_wallet == 1 && group.wallet_enabled == 1)
                    gridLayout.addView(walletGridItem);
            }
            if (iconName.equals("nfc_check_in")) {
                if (nfcCheckInGridItem == null) {
                    nfcCheckInGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    ((TextView) nfcCheckInGridItem.findViewById(R.id.icon_text)).setText(R.string.nfc_check_in);
                    nfcCheckInGridItem.setTag("onclick_nfc_check_in");
                    nfcCheckInGridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(nfcCheckInGridItem);
                }
                MyImageView imgView = nfcCheckInGridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).rightMargin = gridMargin;
                imgView.setupResourcePhoto(R.drawable.sw_icon_nfc_check_in);

                if (Settings.iwantto_show_nfc_check_in == 1 && group.nfc_check_in_enabled == 1)
                    gridLayout.addView(nfcCheckInGridItem);


                if (nfcPatrolV2GridItem == null) {
                    nfcPatrolV2GridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);
                    ((TextView) nfcPatrolV2GridItem.findViewById(R.id.icon_text)).setText(R.string.patrol);
                    nfcPatrolV2GridItem.setTag("onclick_nfc_patrol_v2");
                    nfcPatrolV2GridItem.setOnClickListener(this);
                    UI.setTransparentOnViewTouch(nfcPatrolV2GridItem);
                }
                MyImageView imgView2 = nfcPatrolV2GridItem.findViewById(R.id.icon_img);
                ((RelativeLayout.LayoutParams) imgView2.getLayoutParams()).leftMargin = gridMargin;
                ((RelativeLayout.LayoutParams) imgView2.getLayoutParams()).rightMargin = gridMargin;
                imgView2.setupResourcePhoto(R.drawable.sw_icon_nfc_check_in);

                if (group.nfc_patrol_v2_enabled == 1)
                    gridLayout.addView(nfcPatrolV2GridItem);
            }
            if (iconName.startsWith("extra_feedback_listing_id_")) {
                final String feedback_listing_id = iconName.replace("extra_feedback_listing_id_", "");
                if (feedbackWebviewList.size() > 0) {
                    for (final ExtraFeedbackListIcon item : feedbackWebviewList) {
                        if (("" + item.id).equals(feedback_listing_id)) { //id found
                            View extraWebviewGridItem;
                            extraWebviewGridItem = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);

                            MyImageView imgView2 = extraWebviewGridItem.findViewById(R.id.icon_img);
                            ((RelativeLayout.LayoutParams) imgView2.getLayoutParams()).leftMargin = gridMargin;
                            ((RelativeLayout.LayoutParams) imgView2.getLayoutParams()).rightMargin = gridMargin;
                            imgView2.setupUrlPhoto_LocalOnly(item.icon_url, 0, new File(F.IWANTTO_FOLDER_PATH + F.getFilenameFromPath(item.icon_url)));

                            ((TextView) extraWebviewGridItem.findViewById(R.id.icon_text)).setText(item.getTitle(ctx));

                            extraWebviewGridItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    item.runAction(ctx, currentGroupId);
                                }
                            });
                            UI.setTransparentOnViewTouch(extraWebviewGridItem);
                            gridLayout.addView(extraWebviewGridItem);
                        }
                    }
                }
            }
            if (iconName.startsWith("extra_project_icon_id_")) {
                final String project_icon_id = iconName.replace("extra_project_icon_id_", "");

                if (webviewList.size() > 0) {
                    for (final IwanttoWebviewItem eWebItem : webviewList) {
                        if (("" + eWebItem.id).equals(project_icon_id)) { //id found
                            View extraWebviewGridItem2;
                            MyImageView imgView2;
                            // Billing icon clears its pending-bill flag on click and shows "!" while one is pending
                            if (eWebItem.getTitle(ctx).equals("Billing")) {
                                extraWebviewGridItem2 = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);

                                imgView2 = extraWebviewGridItem2.findViewById(R.id.icon_img);
                                imgView2.setPadding(0, 0, 0, 0);
                                ((RelativeLayout.LayoutParams) imgView2.getLayoutParams()).leftMargin = gridMargin;
                                ((RelativeLayout.LayoutParams) imgView2.getLayoutParams()).rightMargin = gridMargin;
                                imgView2.setupUrlPhoto_LocalOnly(eWebItem.icon_url, 0, new File(F.IWANTTO_FOLDER_PATH + F.getFilenameFromPath(eWebItem.icon_url)));

                                ((TextView) extraWebviewGridItem2.findViewById(R.id.icon_text)).setText(eWebItem.getTitle(ctx));

                                extraWebviewGridItem2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        SharedPreferences pref = F.getDefaultSharedPreferences(ctx);
                                        pref.edit().putString("notification_bill", "").apply();
                                        eWebItem.runAction(ctx);
                                        gridItemsCache = "1";
                                        refreshGridItems();
                                    }
                                });

                                UI.setTransparentOnViewTouch(extraWebviewGridItem2);
                                gridLayout.addView(extraWebviewGridItem2);

                                SharedPreferences pref = F.getDefaultSharedPreferences(ctx);
                                String notify = pref.getString("notification_bill", "");
                                F.log("MOIBilling" + notify);

                                if (notify.equals("notify")) {
                                    TextView unreadTV = extraWebviewGridItem2.findViewById(R.id.icon_unread_textview);
                                    unreadTV.setText("!");
                                    unreadTV.setVisibility(View.VISIBLE);
                                }

                            } else {
                                extraWebviewGridItem2 = inflator.inflate(R.layout.infl_welcome_grid_item, gridLayout, false);

                                imgView2 = extraWebviewGridItem2.findViewById(R.id.icon_img);
                                imgView2.setPadding(0, 0, 0, 0);
                                ((RelativeLayout.LayoutParams) imgView2.getLayoutParams()).leftMargin = gridMargin;
                                ((RelativeLayout.LayoutParams) imgView2.getLayoutParams()).rightMargin = gridMargin;
                                imgView2.setupUrlPhoto_LocalOnly(eWebItem.icon_url, 0, new File(F.IWANTTO_FOLDER_PATH + F.getFilenameFromPath(eWebItem.icon_url)));

                                ((TextView) extraWebviewGridItem2.findViewById(R.id.icon_text)).setText(eWebItem.getTitle(ctx));

                                extraWebviewGridItem2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        eWebItem.runAction(ctx);
                                    }
                                });
                                UI.setTransparentOnViewTouch(extraWebviewGridItem2);
                                gridLayout.addView(extraWebviewGridItem2);
                            }
                        }
                    }
                }
            }
        }

        refreshNotificationCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(Settings.isLoggedIn() == false)return;

        if(ctx.resumeCount > 1) {
            ctx.syncGroupSuccess();
        }

        String otherDataToPost = "current_id_group=" + currentGroupId;
        API.postAsync(ctx, "user/get-main-page-v2.php", otherDataToPost, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                if(ctx == null || ctx.finished)return;

                if(ar.ok()){
                    ;
                }
            }
        });
    }

    private void setupUISizeReady(boolean firsttime) {
        F.log("setupUISizeReady");
        if(Settings.isLoggedIn() == false)return;

        if(firsttime)adaptUiToOrientation();

        ArrayList<Integer> gids = DB.getGroupIDs(ctx);
        int gidToShow = gids.get(0);
        if(Settings.lastgroupid == 0 || !gids.contains(Settings.lastgroupid)){
            ArrayList<Integer> tamangids = DB.getTamanGroupIDs(ctx);
            if(tamangids.size() > 0 && gids.contains(tamangids.get(0))){
                gidToShow = tamangids.get(0);
            }else{
                ArrayList<Integer> devgids = DB.getDeveloperGroupIDs(ctx);
                if(devgids.size() > 0 && gids.contains(devgids.get(0))){
                    gidToShow = devgids.get(0);
                }
            }
        }else{
            gidToShow = Settings.lastgroupid;
        }

        groupChanged(gidToShow);

        if(firsttime)        ctx.onNewIntent(ctx.getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void syncGroupSuccess(){
        super.syncGroupSuccess();

        if (ctx == null || ctx.finished) return;
        F.log("syncGroupSuccess()");

        if(currentGroupId > 0) {
            final boolean groupexists = DB.getInstance(ctx).queryDBFor1Item("SELECT groupid FROM groups WHERE groupid = " + currentGroupId).length() > 0;
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(groupexists == false) { //no longer exists
                        ArrayList<Integer> ids = DB.getGroupIDs(ctx);
                        groupChanged(ids.get(0));
                    }else{
                        groupChanged(currentGroupId);
                    }
                }
            });
        }
    }

    @Override
    public void groupChanged(int gid){
        F.log("@@@@@@@@@@@ groupChanged = " + gid);
        if(gid == -1) {
            ctx. __setText(R.id.main_groupchanger_TV, R.string.friends);
            ctx. __setText(R.id.main_groupchanger_TV_float, R.string.friends);
        }else {
            String sb = DB.getGroupNames(ctx).get(gid);

            ctx. __setText(R.id.main_groupchanger_TV, sb);
            ctx. __setText(R.id.main_groupchanger_TV_float, sb);
        }
        boolean groupChanged = true;
        if (currentGroupId == gid) groupChanged = false;
        currentGroupId = gid;

        MyImageView mainImg = (MyImageView)ctx.findViewById(R.id.main_group_img);
        mainImg.isShowingImage = false;
        mainImg.setupGroupPhoto(gid, 1200, 750, true);

        refreshGridItems();

        if(groupChanged) {
            ctx.saveLastGroupId(gid);
            gridLayoutScrollView.scrollToTop();
        }
    }

    @Override
    public void popupChangeGroup(){
        UI.showSelectGroupDialog(ctx, currentGroupId, ctx.getString(R.string.appspecific_show_friends_group).equals("1"), false, null, true, new UI.GroupChangedListener() {
            @Override
            public void newGroupId(int gid) {
                if(gid != currentGroupId) {
                    groupChanged(gid);
                }
            }
        });
    }

    @Override
    public void refreshIconUnreadCount(NotificationCountResult result){
        TextView chat_TV = (TextView)ctx.findViewById(R.id.main_chat_unreadTV);
        if(chat_TV != null){
            if(result.totalChatCount > 0){
                chat_TV.setText("" + Math.min(result.totalChatCount, 99));
                chat_TV.setVisibility(View.VISIBLE);
            }else{
                chat_TV.setVisibility(View.GONE);
            }
        }

        if(newsGridItem != null) {
            TextView unreadTV = newsGridItem.findViewById(R.id.icon_unread_textview);
            if(unreadTV != null) {
                if (result.totalNewsCount_CurrentGroup > 0 && Settings.enable_stores == 0) {
                    unreadTV.setText("" + Math.min(result.totalNewsCount_CurrentGroup, 99));
                    unreadTV.setVisibility(View.VISIBLE);
                } else {
                    unreadTV.setVisibility(View.GONE);
                }
            }
        }

        if(feedbackGridItem != null) {
            TextView unreadTV = feedbackGridItem.findViewById(R.id.icon_unread_textview);
            if(unreadTV != null) {
                if (result.totalFeedbackCount_CurrentGroup > 0) {
                    unreadTV.setText("" + Math.min(result.totalFeedbackCount_CurrentGroup, 99));
                    unreadTV.setVisibility(View.VISIBLE);
                } else {
                    unreadTV.setVisibility(View.GONE);
                }
            }
        }

        if(personalNoticeGridItem != null) {
            TextView unreadTV = personalNoticeGridItem.findViewById(R.id.icon_unread_textview);
            if(unreadTV != null) {
                if (result.totalNoticeCount_CurrentGroup > 0) {
                    unreadTV.setText("" + Math.min(result.totalNoticeCount_CurrentGroup, 99));
                    unreadTV.setVisibility(View.VISIBLE);
                } else {
                    unreadTV.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
