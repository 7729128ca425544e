package com.leaf.app.iwantto.appointment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.leaf.app.iwantto.MyBookingAndAppointmentActivity;
import com.leaf.app.obj.DbUser;
import com.leaf.app.obj.GuestListHouse;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.RightSideMenuItem;
import com.leaf.app.search.AddFriendActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.EditTextFormItem;
import com.leaf.common.uiobject.SpinnerFormItem;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestListActivity extends LeafActivity {
    /**
     * This field is kept apart from mode. It is compared with "contractor" to pick labels, while
     * mode is compared with "guest" and "delivery".
     */
    private String current_mode;
    private enum InviteType{
        Sms, Email, Chat, Other, QR
    }

    private ArrayList<GuestListHouse> housesArray = new ArrayList<GuestListHouse>();

    private int guestlistId = 0;
    private JSONArray membersArr;

    private JSONArray previousVisitorArr;
    private JSONArray previousGuestlistArr;
    private JSONArray favoriteGuestArr;

    private boolean singleGuestMode;
    private boolean refreshFavoriteGuestsOnResume = false;
    private LinearLayout formLL;

    private String mode = "guest";
    private int tolerancemins = Settings.appointment_tolerance_default;

    private SpinnerFormItem houseSpinnerFI, deliveryServiceSpinnerFI;
    private EditTextFormItem otherDeliveryServiceFI;
    private EditTextFormItem deliveryNameFI, deliveryVehicleNumFI;
    /**
     * The seek bar holds step indexes rather than minutes: progress p means min + p * step
     * minutes. For example, with min 15, max 120 and step 15, the bar max is 7 and the labels read
     * 15m and 2h. Only values above 60 that are whole hours become "h", so exactly 60 shows as
     * 60m.
     */
    private void updateToleranceMinMax(){
        SeekBar bar = (SeekBar) findViewById(R.id.seekbar);
        int max = getMaxTolerance(), min = getMinTolerance();
        int step_in_min = getToleranceStep();
        // The stored tolerance is lowered to max before it becomes bar progress, so the bar is
        // never asked for a position past its end.
        if ( tolerancemins > max ) {
            tolerancemins = max;
        }
        bar.setMax((max - getMinTolerance()) / getToleranceStep());
        String fromTxt = min > 60 && min % 60 == 0 ? (min / 60) + "h" : min + "m";
        ((TextView) findViewById(R.id.fromtv)).setText(fromTxt);
        // The upper label comes from the bar's reachable end, not from max. For example, with min
        // 10, max 100 and step 20, the bar max is 4, so the label reads 90m, the last value the
        // bar can reach.
        int untilTxt1 = bar.getMax() * step_in_min + min;
        String untilTxt = untilTxt1 > 60 && untilTxt1 % 60 == 0 ? (untilTxt1 / 60) + "h" : untilTxt1 + "m";
        ((TextView) findViewById(R.id.untiltv)).setText(untilTxt);
        // Integer division rounds the tolerance down to a whole step, so a value between steps is
        // shown at the lower step.
        bar.setProgress((tolerancemins - min) / step_in_min);
    }


    //********** choose guest
    private Dialog chooseGuestDialog;



//********** guestLL
    private LinkedHashMap<InviteType,ArrayList<Integer>> invitedGlmIds;
    private void refreshDeliveryServiceSpinnerUIAndLogo(){
        F.log("refreshDeliveryServiceSpinnerUIAndLogo()");
        if ( mode.equals("delivery") == false ) return;
        F.log("refreshDeliveryServiceSpinnerUIAndLogo() 2");
        ArrayList<GuestListHouse.DeliveryService> services = getSelectedHouseObject().delivery_services;
        F.log("services.size = " + services.size());
        int pos = deliveryServiceSpinnerFI.getSpinner().getSelectedItemPosition();
        // The delivery spinner lists the house's services first, then one extra entry for "other".
        // A position equal to services.size() is therefore that extra entry, and any other
        // position indexes services directly.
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
                // The old bitmap is cleared and the showing flag reset before the new logo is
                // requested, so a previously picked service's logo is not left on screen.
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
    private boolean modified = false, canedit = true, isdeletable = true;
    /**
     * The menu is rebuilt from empty on every call. When editing is not allowed, no items are
     * added and the menu button is hidden.
     */
    private void refreshRightSideMenu() {
        F.log("refreshRightSideMenu()");
        rightmenu.removeAllItems();
        if ( canedit == false ) {
            __showTopImageButton(1,false);
            return;
        }
        if ( singleGuestMode ){
            rightmenu.addItem(new RightSideMenuItem(getString(R.string.send_invitation),R.drawable.icon_shortcut,new View.OnClickListener() {
                public void onClick(View view) {
                    rightmenu.hide();
                    if ( membersArr == null || membersArr.length() <= 0 ){
                        UI.showMessageBox(ctx,R.string.send_invitation,R.string.please_select_a_guest,null);
                    }else{
                        try {
                            // Single-guest mode invites only the first member.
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
            String strmenuDelete = mode.equals("delivery") ? getString(R.string.cancel) + " "+ getString(R.string.delivery_pickup_guestlist) : getString(R.string.cancel_guest_invitation) ;

            rightmenu.addItem(new RightSideMenuItem(strmenuDelete,R.drawable.icon_delete,new View.OnClickListener() {
                public void onClick(View view) {
                    LeafUI.showPrompt(ctx, R.string.confirmation, R.string.confirm_delete, R.string.delete, R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            __showLoadingIndicator(false);
                            // is_single_guest is sent as 1 or 0, and the pending sent-invite
                            // parameters go with the delete so they are settled in the same
                            // request.
                            String postData = "delete="+guestlistId+"&is_single_guest="+(singleGuestMode ? 1 : 0)+get_pending_sentinvite_parameter()+"&mode="+mode;
                            API.postAsync(ctx, "iwantto/guestlist.php", postData, new API.APIResponseHandler() {
                                @Override
                                public void processResponse(API.APIResponse data) {
                                    // The response can arrive after the screen is gone, so nothing
                                    // is touched once ctx is null.
                                    if (ctx == null) return;
                                    __hideLoadingIndicator();
                                    if (data.ok()) {
                                        clear_pending_sentinvite();
                                        LeafUtility.toast(ctx, R.string.deleted);
                                        // Both list screens are flagged to reload because this
                                        // guest list no longer exists. modified is reset before
                                        // finishing because nothing is left to save.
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
                    // The menu is hidden straight away and the prompt stays on its own.
                    rightmenu.hide();
                }
            }));
        }
        if ( mode.equals("guest") && favoriteGuestArr != null ){
            rightmenu.addItem(new RightSideMenuItem(getString(R.string.edit) + " " + getString(R.string.favorite_guests),R.drawable.icon_star_blue,new View.OnClickListener() {
                public void onClick(View view) {
                    // This records that favourites were opened for editing in the browser, so they
                    // can be reloaded when this screen resumes.
                    refreshFavoriteGuestsOnResume = true;
                    String url = F.getCloudAppLoginUrl(ctx,"app-favorite-guest.php");
                    F.openURLWithInternalBrowser(ctx,url,true,"");
                    rightmenu.hide();
                }
            }));
        }
        rightmenu.updateMenu();
        // The top button appears only when at least one menu item was added.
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
     * Returns null when nothing is selected (position -1) or the position is outside housesArray.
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
     * Every list is emptied first so flags from an earlier members array do not linger.
     * invitedGlmIds must already hold a list for every InviteType.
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
                    // The key is built from the enum name, so InviteType.Sms reads "invited_sms"
                    // and QR reads "invited_qr". Renaming a constant changes the key. Only a value
                    // of exactly 1 counts, and a member without glmid is recorded as 0.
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
     * Delivery mode uses only the first member. getString throws when name or carplate is absent
     * and the exception is swallowed. In that case the later fields are not set and no arrived
     * label is added.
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

        // In single-guest mode the layout is shared with the event details, so only the view
        // tagged "guest" is removed instead of clearing everything. Both the add button and member
        // rows carry that tag, and in that mode only one of them is shown at a time.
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
                // In single-guest mode new views are inserted at index 0 so they sit above the
                // event details that share this layout.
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
                boolean invited = false;
                for ( InviteType type : InviteType.values() ){
                    // Once any invite type matches, invited stays true for the remaining types.
                    if ( invited || invitedGlmIds.get(type).contains(glmid) ){ // if the invitation is sent
                        invited = true;
                    }
                }
                // Only the first member missing a required detail is remembered, and only while
                // editing is allowed. A missing name always counts; phone number, ic, carplate and
                // email count only when the house lists them as required.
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
                            // A face photo is checked only when the house has member faces enabled
                            // and lists face_photo as required. Either a URL or a filename
                            // satisfies it.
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
                    // A positive userid means a registered user, so the profile photo is shown.
                    // Otherwise the stored face photo is used, or a placeholder when there is
                    // none.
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
                    // Each present field adds one line prefixed by an emoji. The trailing newline
                    // is trimmed when the text is set.
                    if ( phonenumber.length() > 0 ) desc += "\uD83D\uDCDE " + m.optString("phonenumber") + "\n";
                    if ( m.optString("carplate").length() > 0 ) desc += "\uD83D\uDE97 " + m.optString("carplate") + "\n";
                    if ( m.optString("car_park_bay_number").length() > 0 ) desc += "\uD83C\uDD7F\uFE0F " + m.optString("car_park_bay_number") + "\n";
                    if ( m.optString("ic").length() > 0 ) desc += "\uD83C\uDD94 " + m.optString("ic") + "\n";
                    if ( m.optString("email").length() > 0 ) desc += "\uD83D\uDCE7 " + m.optString("email") + "\n";
                    String text3 = invited ? getString(R.string.invitation_sent) : getString(R.string.invitation_not_sent_yet);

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
        // The incomplete member is opened for editing only after the whole list has been drawn. A
        // JSONException partway through still opens a member found before it.
        if ( firstMember != null ){
            enter_manually(firstMember,false,true,false);
        }
    }

    //********** choose guest & add guest
    private void addGuestDialog(){
        // Icons, texts and tasks are parallel arrays of six. Every index must name the same source
        // in all three, and a null entry marks a source with nothing to choose from.
        // previousGuestlistArr, previousVisitorArr and Settings.friends must be non-null here.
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
        // Contractor mode changes only the label for previous guest lists. The order and tasks
        // stay the same.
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

        Dialog dialog = UI.showSelectionDialog(ctx,null,texts,tasks,icons);
        LeafUI.makeDialogFullWidth(dialog);
    }

    private void choose_friends(){
        // With no friends, the user is offered the friend search instead of an empty list.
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
                // The result is read as ic, carplate and car park bay in that order, so it must
                // hold at least three entries.
                String icCarPlate[] = getIcCarPlateFromPreviousEvents(user.userid);
                JSONObject o = new JSONObject();
                try {
                    o.put("userid",user.userid);
                    o.put("name",user.name);
                    o.put("email",user.email);
                    // The contact phone number takes priority when it is non-empty. Otherwise the
                    // account phone number is used.
                    o.put("phonenumber",user.contact_phonenumber.length() > 0 ? user.contact_phonenumber : user.phonenumber);
                    o.put("ic",icCarPlate[0]);
                    o.put("carplate",icCarPlate[1]);
                    o.put("car_park_bay_number",icCarPlate[2]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The toast appears only when add_customjson reports the guest as added.
                if ( add_customjson(o) ){
                    LeafUtility.toast(ctx,R.string.added);
                }
            }

            @Override
            public void onSubmitted(ArrayList<DbUser> userids) {

            }
        });
    }

}
