/*
 * Shows and edits one house's settings, built from a House parsed out of the "housejson" intent
 * extra: occupancy checkboxes, an agent email, optional company, description and alarm fields, and
 * the list of members and tenants. Owner-level settings are posted as a hand-built URL-encoded
 * string, while member and tenant edits go through a full-screen dialog that checks required
 * fields and can upload an ic photo beside a form map. Each successful save or delete response
 * goes to updateHouseObj, which swaps in the returned House and rebuilds the page with setupPage.
 * The dialog's form items are stored in activity fields, so its save handler reads the dialog
 * built most recently. Leaving is guarded by an unsaved-changes prompt and an owner-review check.
 */
package com.leaf.app.iwantto.house;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.House;
import com.leaf.app.obj.HouseMember;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.app.view.ConfirmPhotoActivity;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.DateFormItem;
import com.leaf.common.uiobject.EditTextFormItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneHouseActivity extends LeafActivity {

    /**
     * Container the page view is added into; setupPage empties it before every rebuild.
     */
    private LinearLayout parent;
    /**
     * Current snapshot of the house. onCreate ends the activity when it is null, and
     * updateHouseObj replaces it with the object returned by each successful save or delete.
     */
    private House house;
    
    /**
     * The four status checkboxes are looked up again on every rebuild. The save handler posts a
     * checkbox's value only while that checkbox is not GONE, so the hiding rules in setupPage also
     * decide which flags are sent.
     */
    private CheckBox forrentCB;
    private CheckBox rentedoutCB;
    private CheckBox dontstayhereCB;
    private CheckBox movedinCB;
    /**
     * Its visibility decides whether the save handler posts agentemail.
     */
    private ViewGroup agentLL;
    private ViewGroup otherFieldLL;
    /**
     * Created only inside the can_manage_agent branch of setupPage, so the save handler checks it
     * for null.
     */
    private EditTextFormItem agentEmailET;
    private EditTextFormItem companyNameET;
    private EditTextFormItem houseDescriptionET;
    private EditTextFormItem alarmPhonenumberET;
    /**
     * Set by the checkbox listener and the text watchers, and cleared by setupPage, by a
     * successful owner save and by the exit confirmation. onBackPressed reads it to decide whether
     * to prompt.
     */
    private boolean hasUnsavedData = false;
    
    /**
     * These form items belong to the member/tenant dialog and are replaced each time
     * showAddMemberTenantDialog runs. Its save handler reads them when it is clicked.
     */
    private EditTextFormItem emailET;
    private EditTextFormItem nameET;
    private EditTextFormItem phoneET;
    private EditTextFormItem occupationET;
    private EditTextFormItem nationalityET;
    
    /**
     * Built only when the dialog is opened for a tenant. The validation and posting code reads
     * them only when istenant is true.
     */
    private EditTextFormItem rentalET;
    private DateFormItem rentStartDateET;
    private DateFormItem rentEndDateET;
    
    private EditTextFormItem icET;
    private TextAndThumbnailView icPhotoTTV;
    /**
     * Reset to false for each dialog and set to true when a photo is picked or deleted. Together
     * with hasIcPhoto it decides whether the save uploads a file, sends a remove flag, or leaves
     * the photo alone.
     */
    private boolean icPhotoChanged;
    private boolean hasIcPhoto; //can be changed by user
    /**
     * Per-member target file, set just before the gallery or camera is launched. onActivityResult
     * writes the resized photo into it, and the dialog uploads it from there.
     */
    private File tempIcPhotoFile;
    private DateFormItem dobET;
    private RadioButton genderMaleRB;
    private RadioButton genderFemaleRB;
    /**
     * Built only for non-tenants, which is why the relationship checks and the relationship value
     * are gated on istenant being false.
     */
    private EditTextFormItem relationshipET;
    
    private EditTextFormItem vehicleNumberET;
    private EditTextFormItem vehicleModelET;
    private EditTextFormItem vehicleColorET;
    private EditTextFormItem emergencyContactNameET;
    private EditTextFormItem emergencyContactPhonenumberET;
    private EditTextFormItem emergencyContactRelationshipET;

    /**
     * Names of the fields the current dialog requires, such as "name" or "ic_photo". The dialog
     * replaces this list with getRequiredFields before it builds its labels.
     */
    private ArrayList<String> requiredFields = new ArrayList<String>();

    
    /**
     * Parses the house from the intent and sets the title, then hands page building to
     * __delaySetupPage rather than calling setupPage itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.layout_linearlayout);
        
        Intent i = getIntent();
        // A missing extra or a JSONException leaves house null; the exception is only printed.
        String houseStr = i.getStringExtra("housejson");
        if( houseStr != null )
        {
            try {
                JSONObject obj = new JSONObject(houseStr);
                house = House.fromJsonObject(ctx, obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // Finishing here keeps setupPage and every handler from ever running with a null house.
        if( house == null )
        {
            finish();
            return;
        }
        
        parent = (LinearLayout) findViewById(R.id.mainContent);
        
        this.__setSideMenuAndBackBtn(false, true);
        // The title uses the house's own wording for a member (entity_member_string), with the
        // group name as the second argument.
        this.__setupWindowTitle(getString(R.string.update_x_or_status, house.entity_member_string), house.groupName);
        
        this.__delaySetupPage();
    }
    
    /**
     * Rebuilds the whole page from the current house. updateHouseObj runs it again after every
     * successful response, so it must cope with repeated calls: it clears the dirty flag and the
     * container first, then inflates a fresh view and adds it at the very end.
     */
    @Override
    protected void setupPage() {
        hasUnsavedData = false;
        parent.removeAllViews();
        
        // One listener is shared by all four checkboxes. It marks the page dirty and keeps
        // moved-in and don't-stay-here opposite. For example, checking moved-in calls
        // dontstayhereCB.setChecked(false), which fires this listener again and calls
        // movedinCB.setChecked(true). That box is already checked, so no further event follows and
        // the two settle as opposites.
        CheckBox.OnCheckedChangeListener checkboxChangeHandler = new CheckBox.OnCheckedChangeListener(){
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasUnsavedData = true;
                if( buttonView == movedinCB )
                {
                    dontstayhereCB.setChecked(!isChecked);
                }
                else if( buttonView == dontstayhereCB )
                {
                    movedinCB.setChecked(!isChecked);
                }
            }
        };
        
        // Inflated without attaching, because the finished view is added to parent only after all
        // its rows are built.
        View v = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_resident_item, parent, false);

        ((MyImageView) v.findViewById(R.id.img)).setupGroupPhoto(house.groupId);
        
        // Collects the trimmed unit number and phase name, one labelled line each, and skips blank
        // values.
        String info = "";
        if( house.propertyInfo != null )
        {
            if( house.propertyInfo.unit_number != null && house.propertyInfo.unit_number.trim().length() > 0 )
            {
                info += getString(R.string.unit_number) + ": " + house.propertyInfo.unit_number.trim() + "\n";
            }
            if( house.propertyInfo.phase_name != null && house.propertyInfo.phase_name.trim().length() > 0 )
            {
                info += getString(R.string.phase_name) + ": " + house.propertyInfo.phase_name.trim() + "\n";
            }
            
            // Trimming removes the trailing newline. The leading newline added next puts the
            // details on a second line under the unit id.
            info = info.trim();
            if( info.length() > 0 )
                info = "\n" + info;
        }
        
        TextView tv = (TextView) v.findViewById(R.id.unitid);
        // The unit id is followed by two spaces and then the details. For example, "B-3" with a
        // unit number produces "B-3  \n<label>: 12".
        tv.setText(house.unitid + "  " + info);
        
        ((TextView) v.findViewById(R.id.belowimgTV)).setText("");
        // With details, the info part is shrunk to 0.85 and only the first line "unitid  \n" is
        // bolded. That span matches because info always starts with a newline here. Without
        // details the bare unit id is bolded.
        if( info.length() > 0 )
        {
            LeafUI.textviewSetRelativeSize(tv, info, 0.85f);
            tv.setLineSpacing(5f, 1f);
            LeafUI.textviewMakeBold(tv, house.unitid + "  \n");
        }
        else
        {
            LeafUI.textviewMakeBold(tv, house.unitid);
        }
        
        forrentCB = (CheckBox) v.findViewById(R.id.forrentCB);
        // A null Boolean means the house does not offer this flag. The box keeps its default state
        // here and is hidden further down.
        if( house.forRent != null )
        {
            // Each checked state is set before the listener is attached, so filling in the initial
            // values does not mark the page dirty.
            forrentCB.setChecked(house.forRent);
        }
        forrentCB.setOnCheckedChangeListener(checkboxChangeHandler);
        
        rentedoutCB = (CheckBox) v.findViewById(R.id.rentedoutCB);
        if( house.rentedOut != null )
        {
            rentedoutCB.setChecked(house.rentedOut);
        }
        rentedoutCB.setOnCheckedChangeListener(checkboxChangeHandler);
        
        dontstayhereCB = (CheckBox) v.findViewById(R.id.dontstayhereCB);
        if( house.dontStayHere != null )
        {
            dontstayhereCB.setChecked(house.dontStayHere);
        }
        dontstayhereCB.setOnCheckedChangeListener(checkboxChangeHandler);
        // A rebuild resets the background to white, which clears the light-red highlight that
        // ensureFulfillOwnerReviewSetting may have applied.
        dontstayhereCB.setBackgroundColor(Color.WHITE);

        movedinCB = (CheckBox) v.findViewById(R.id.movedinCB);
        if( house.movedIn != null )
        {
            movedinCB.setChecked(house.movedIn);
        }
        movedinCB.setOnCheckedChangeListener(checkboxChangeHandler);
        movedinCB.setBackgroundColor(Color.WHITE);
        
        v.findViewById(R.id.dontstayhere_help).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                LeafUI.showMessageBox(ctx, R.string.i_dont_stay_here, R.string.i_dont_stay_here_help, null);
            }});
        // The help icon is only meaningful when the don't-stay-here flag exists; it is hidden
        // again further down for agents.
        if( house.dontStayHere == null )
        {
            v.findViewById(R.id.dontstayhere_help).setVisibility(View.GONE);
        }
        
        agentLL = (ViewGroup) v.findViewById(R.id.agentLL);
        // The agent section is rebuilt from scratch on each call: a title, the current agent row
        // if any, and an email box.
        if( house.can_manage_agent )
        {
            agentLL.setVisibility(View.VISIBLE);
            agentLL.removeAllViews();

            this.__addDarkGrayTitleTextView(agentLL, getString(R.string.agent),
                     getString(R.string.agent_x_help, getString(R.string.app_name))
                     );
            
            String agentEmail = "";
            // The agent is cached through DB.saveOneUser and shown only when a userid above zero
            // is present. Otherwise the email box starts empty.
            if( house.agentUser != null && house.agentUser.userid > 0 )
            {
                DB.saveOneUser(ctx, house.agentUser.userid, house.agentUser.name,
                        house.agentUser.profile_photo_md5, house.agentUser.email, house.agentUser.phonenumber);
                
                agentEmail = house.agentUser.email;
                
                TextAndThumbnailView ttv = new TextAndThumbnailView(ctx, agentLL);
                ttv.getLeftImageView().setupProfilePhoto(house.agentUser.userid);
                ttv.setCenterText(house.agentUser.name);
                agentLL.addView(ttv.toView());
            }
            
            // Prefilled with the current agent's email. Typing in it marks the page dirty, and the
            // save handler sends its value URL-encoded.
            agentEmailET = new EditTextFormItem(ctx, agentLL, "", getString(R.string.leave_blank_if_not_applicable), agentEmail).setNoMarginBottom();
            agentLL.addView(agentEmailET.toView());
            agentEmailET.getEditText().setHint(getString(R.string.email_address));
            agentEmailET.getEditText().addTextChangedListener(new TextWatcher(){
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override public void afterTextChanged(Editable s) {
                    hasUnsavedData = true;
                }});
        }
        else {
            agentLL.setVisibility(View.GONE);
        }
        
        // These hiding rules apply in order and only ever hide views. An agent loses the agent
        // section and the two residence boxes. A non-owner loses the agent section and the rental
        // boxes and gets an empty label, which also replaces the agent label when both conditions
        // hold.
        if( house.iAmAgent )
        {
            agentLL.setVisibility(View.GONE);
            dontstayhereCB.setVisibility(View.GONE);
            v.findViewById(R.id.dontstayhere_help).setVisibility(View.GONE);
            movedinCB.setVisibility(View.GONE);
            ((TextView)v.findViewById(R.id.belowimgTV)).setText(R.string.agent);
        }
        if( house.iAmOwner == false )
        {
            agentLL.setVisibility(View.GONE);
            rentedoutCB.setVisibility(View.GONE);
            forrentCB.setVisibility(View.GONE);
            ((TextView)v.findViewById(R.id.belowimgTV)).setText("");
        }
        // Any flag missing from the house hides its box, whatever the role rules above decided.
        // Because the save handler posts only visible boxes, these flags are then never sent.
        if( house.forRent == null )
        {
            forrentCB.setVisibility(View.GONE);
        }
        if( house.rentedOut == null )
        {
            rentedoutCB.setVisibility(View.GONE);
        }
        if( house.movedIn == null )
        {
            movedinCB.setVisibility(View.GONE);
        }
        if( house.dontStayHere == null )
        {
            dontstayhereCB.setVisibility(View.GONE);
        }
        
        //--- company name, description
        otherFieldLL = ((ViewGroup)v.findViewById(R.id.otherFieldLL));
        // The section is shown when at least one of the three values is non-null, and each field
        // is created only for a non-null value. A house with only a description therefore gets a
        // single multi-line box, limited to 3 to 8 lines.
        if( house.company_name != null || house.description != null || house.alarm_phonenumber != null )
        {
            otherFieldLL.setVisibility(View.VISIBLE);
            
            if( house.company_name != null )
            {
                companyNameET = new EditTextFormItem(ctx, otherFieldLL, "", "", house.company_name).setNoMarginBottom();
                otherFieldLL.addView(companyNameET.toView());
                companyNameET.getEditText().setHint(getString(R.string.company_name));
                companyNameET.getEditText().addTextChangedListener(new TextWatcher(){
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override public void afterTextChanged(Editable s) {
                        hasUnsavedData = true;
                    }});
            }

            if( house.description != null )
            {
                houseDescriptionET = new EditTextFormItem(ctx, otherFieldLL, "", "", house.description).setNoMarginBottom();
                otherFieldLL.addView(houseDescriptionET.toView());
                houseDescriptionET.makeMultipleLine(3, 8);
                houseDescriptionET.getEditText().setHint(getString(R.string.description));
                houseDescriptionET.getEditText().addTextChangedListener(new TextWatcher(){
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override public void afterTextChanged(Editable s) {
                        hasUnsavedData = true;
                    }});
            }
            
            if( house.alarm_phonenumber != null )
            {
                // The alarm number's description text from the house is passed to the form item,
                // and the input is switched to phone entry.
                alarmPhonenumberET = new EditTextFormItem(ctx, otherFieldLL, "", house.alarm_phonenumber_description, house.alarm_phonenumber).setNoMarginBottom();
                alarmPhonenumberET.setPhoneInput();
                otherFieldLL.addView(alarmPhonenumberET.toView());
                alarmPhonenumberET.getEditText().setHint(getString(R.string.alarm_phone_number_optional));
                alarmPhonenumberET.getEditText().addTextChangedListener(new TextWatcher(){
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override public void afterTextChanged(Editable s) {
                        hasUnsavedData = true;
                    }});
            }
        }
        
        //setup save button
        this.__showTopImageButton(2, false);
        this.__setupTopTextButton(1, getString(R.string.save), new View.OnClickListener(){
            @Override public void onClick(View v) {
                // The save is abandoned when ensureFulfillOwnerReviewSetting returns true, meaning
                // it has already shown its message.
                if( ensureFulfillOwnerReviewSetting(true) )
                    return;
                
                __showLoadingIndicator(false);
                // The body is built by hand: flags as 1 or 0 and text values passed through
                // F.urlEncode. For example, house 42 with only moved-in visible and checked gives
                // "houseid=42&action=updateowner&moved_in=1".
                String postdata = "houseid=" + house.houseId + "&action=updateowner";
                if( dontstayhereCB.getVisibility() != View.GONE )
                {
                    postdata += "&dontstayhere=" + (dontstayhereCB.isChecked()?"1":"0");
                }
                if( forrentCB.getVisibility() != View.GONE )
                {
                    postdata += "&forrent=" + (forrentCB.isChecked()?"1":"0");
                }
                if( rentedoutCB.getVisibility() != View.GONE )
                {
                    postdata += "&rentedout=" + (rentedoutCB.isChecked()?"1":"0");
                }
                if( movedinCB.getVisibility() != View.GONE )
                {
                    postdata += "&moved_in=" + (movedinCB.isChecked()?"1":"0");
                }
                
                // The text fields are posted only when their section is visible and the item was
                // created, so fields missing from the house are never sent.
                if( agentLL.getVisibility() != View.GONE && agentEmailET != null )
                {
                    postdata += "&agentemail=" + F.urlEncode(agentEmailET.getValue());
                }
                
                if( otherFieldLL.getVisibility() != View.GONE && houseDescriptionET != null )
                {
                    postdata += "&description=" + F.urlEncode(houseDescriptionET.getValue());
                }
                if( otherFieldLL.getVisibility() != View.GONE && companyNameET != null )
                {
                    postdata += "&company_name=" + F.urlEncode( companyNameET.getValue() );
                }
                if( otherFieldLL.getVisibility() != View.GONE && alarmPhonenumberET != null )
                {
                    postdata += "&alarm_phonenumber=" + F.urlEncode( alarmPhonenumberET.getValue() );
                }
                
                API.postAsync(ctx, "resident/save-resident-settings.php", postdata, new API.APIResponseHandler(){
                     @Override public void processResponse(API.APIResponse ar) {
                         // When ctx is null, all UI work in the response is skipped.
                         if( ctx == null ) return;
                         __hideLoadingIndicator();
                         if( ar.ok() )
                         {
                             // The dirty flag is cleared before updateHouseObj. If the response
                             // holds this house, setupPage rebuilds the page and clears the flag
                             // anyway.
                             hasUnsavedData = false;
                             LeafUtility.toast(ctx, R.string.saved);
                             
                             updateHouseObj(ar.obj);
                         }
                         else {
                             ar.popupError(ctx);
                         }
                     }});
            }});
        
        this.__showTopTextButton(1, true);
        
        //list members
        ViewGroup memberLL = ((ViewGroup)v.findViewById(R.id.memberLL));
        memberLL.removeAllViews();
        // The title shows the member count against the unit's capacity, for example "Residents
        // (3/5)" when there are 3 members and pplPerUnit is 5.
        this.__addDarkGrayTitleTextView(memberLL, house.entity_member_string + " (" + house.members.size() + "/" + house.pplPerUnit + ")");
        // This 11dp padding shrinks the add icons inside their image views.
        final int padding = LeafUI.convertDpToPx(ctx, 11);
        // Passing null opens a blank dialog for a new resident; the row below does the same with
        // istenant true for a new tenant.
        if( house.can_add_resident )
        {
            String label = getString(R.string.add_x, house.entity_member_string);
            TextAndThumbnailView ttv = new TextAndThumbnailView(ctx, memberLL);
            ttv.setCenterText(label);
            ttv.getRightImageView().setupResourcePhoto(R.drawable.icon_add);
            ttv.getRightImageView().setImageAlpha(200);
            ttv.getRightImageView().setPadding(padding, padding, padding, padding);
            ttv.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) {
                    showAddMemberTenantDialog(false, null);
                }});
            ttv.setBorderBtm(true);
            memberLL.addView(ttv.toView());
        }
        
        if( house.can_add_tenant )
        {
            String label = getString(R.string.add_x, house.entity_tenant_string);
            TextAndThumbnailView ttv = new TextAndThumbnailView(ctx, memberLL);
            ttv.setCenterText(label);
            ttv.getRightImageView().setupResourcePhoto(R.drawable.icon_add);
            ttv.getRightImageView().setImageAlpha(200);
            ttv.getRightImageView().setPadding(padding, padding, padding, padding);
            ttv.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) {
                    showAddMemberTenantDialog(true, null);
                }});
            ttv.setBorderBtm(true);
            memberLL.addView(ttv.toView());
        }
        
        // The occupancy form row appears only when both the URL and the name are non-empty.
        // Tapping it opens the URL after passing it through F.getCloudAppLoginUrl, in the internal
        // browser.
        if( house.occupancy_form_url.length() > 0 && house.occupancy_form_name.length() > 0 )
        {
            TextAndThumbnailView ttv = new TextAndThumbnailView(ctx, memberLL);
            ttv.setCenterText(house.occupancy_form_name);
            ttv.getRightImageView().setupResourcePhoto(R.drawable.arrow_right);
            ttv.getRightImageView().setImageAlpha(200);
            ttv.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) {
                    String url = F.getCloudAppLoginUrl(ctx, house.occupancy_form_url);
                    F.openURLWithInternalBrowser(ctx, url);
                }});
            ttv.setBorderBtm(true);
            memberLL.addView(ttv.toView());
        }
        
        if( house.members.size() > 0 )
        {
            for(int i=0; i<house.members.size(); i++)
            {
                final HouseMember hm = house.members.get(i);
                String lowerright = hm.email;
                // Pending members are not cached as users. Their row shows the verification code
                // instead of the email.
                if( !hm.pending )
                {
                    DB.saveOneUser(ctx, hm.userid, hm.name, hm.md5, hm.email, hm.phone);
                }
                TextAndThumbnailView ttv = new TextAndThumbnailView(ctx, memberLL);
                ttv.getLeftImageView().setupProfilePhoto(hm.userid);
                if( hm.pending )
                {
                    lowerright = getString(R.string.verification_code) + ": " + hm.pendingcode;
                }
                ttv.setText(hm.name, lowerright, null);
                
                // Owner rows get a dark green box and no click listener, so owners cannot be
                // opened for editing from this list.
                if( hm.owner )
                {
                    ttv.setRightBoxText(house.entity_owner_string);
                    ttv.viewHolder.boxright.setBackgroundColor(getResources().getColor(R.color.darkgreen));
                }
                else {
                    String boxtext = house.entity_member_string;
                    if( hm.tenant )
                    {
                        boxtext = house.entity_tenant_string;
                    }
                    ttv.setRightBoxText(boxtext);
                    ttv.setOnClickListener(new View.OnClickListener(){
                         @Override public void onClick(View v) {
                             // Editing depends on the matching permission: can_edit_tenant for
                             // tenants, can_edit_resident for others. When it is not granted, a
                             // non-agent viewer of a house with an agent gets a toast, and in
                             // every other case the tap does nothing.
                             if( (hm.tenant && house.can_edit_tenant) || (!hm.tenant && house.can_edit_resident) )
                             {
                                 showAddMemberTenantDialog(hm.tenant, hm);
                             }
                             else if( !house.iAmAgent && house.agentUser != null )
                             {
                                 LeafUtility.toast(ctx, R.string.only_agent_can_manage_tenants);
                             }
                         }});
                }
                
                memberLL.addView(ttv.toView());
            }
        }
        
        parent.addView(v);
    }
    
    /**
     * Builds a full-screen dialog to add or edit one member or tenant; a null hmObj means a new
     * entry. Its form items are stored in activity fields, and requiredFields is replaced here
     * before the labels are built. The delete and save handlers read those fields only when
     * clicked, after the form exists. Both handlers post to the same endpoint as the owner save
     * and pass success responses to updateHouseObj.
     */
    private void showAddMemberTenantDialog(final boolean istenant, HouseMember hmObj)
    {
        final Dialog dialog = new Dialog(ctx);
        // A touch outside the dialog does not close it, but the back key still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_normal_with_topbtn);
        
        final LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.mainContent);
        TextView titletv = (TextView) dialog.findViewById(R.id.titletv);
        titletv.setText("");
        
        if( hmObj == null )
        {
            hmObj = new HouseMember();
        }
        final HouseMember existingObj = hmObj;
        final String hmid = "" + existingObj.housememberid; //0 if adding new
        
        // The delete button is shown only for an existing entry, meaning housememberid is above
        // zero.
        if( hmObj.housememberid > 0 )
        {
            dialog.findViewById(R.id.deletebtn).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.deletebtn).setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) {
                    LeafUI.showPrompt(ctx, R.string.confirmation, R.string.confirm_delete, R.string.delete, R.string.no, new DialogInterface.OnClickListener(){
                         @Override public void onClick(DialogInterface dialog2, int which) {
                             // The dialog is hidden while the request runs and shown again when
                             // the response arrives, so a failure toast appears over the
                             // still-open form. On success it is dismissed.
                             dialog.hide();
                             __showLoadingIndicator(false);
                             // For example, member 7 of house 42 produces
                             // "houseid=42&housememberid=7&action=deletemember".
                             String postdata = "houseid=" + house.houseId + "&housememberid=" + hmid + "&action=deletemember";
                             API.postAsync(ctx, "resident/save-resident-settings.php", postdata, new API.APIResponseHandler(){
                                  @Override public void processResponse(API.APIResponse ar) {
                                      if( ctx == null ) return;
                                      __hideLoadingIndicator();
                                      dialog.show();
                                      if( ar.ok() )
                                      {
                                          LeafUtility.toast(ctx, R.string.deleted);
                                          dialog.dismiss();
                                          updateHouseObj(ar.obj);
                                      }
                                      else {
                                          ar.toastError(ctx);
                                      }
                                  }});
                         }}, null);
                }});
        }
        
        dialog.findViewById(R.id.topRightBtn).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                //check valid inputs here
                boolean goodinput = true;
                String errmsg = "";
                
                if( requiredFields.contains("name") && nameET.getValue().length() == 0 )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.name)) + "\n";
                    goodinput = false;
                }
                if( requiredFields.contains("email") && emailET.getValue().length() == 0 )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.email_address)) + "\n";
                    goodinput = false;
                }
                if( requiredFields.contains("ic") && icET.getValue().length() == 0 )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.ic_passport_number)) + "\n";
                    goodinput = false;
                }
                // The photo requirement checks hasIcPhoto rather than a form value, so deleting
                // the existing photo in this dialog makes it fail.
                if( requiredFields.contains("ic_photo") && hasIcPhoto == false )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.ic_passport_photo)) + "\n";
                    goodinput = false;
                }
                if( requiredFields.contains("phone_number") && phoneET.getValue().length() == 0 )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.phone_number)) + "\n";
                    goodinput = false;
                }
                if( requiredFields.contains("gender") && genderFemaleRB.isChecked() == false && genderMaleRB.isChecked() == false )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.gender)) + "\n";
                    goodinput = false;
                }
                if( requiredFields.contains("dob") && dobET.getValue().length() == 0 )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.dob)) + "\n";
                    goodinput = false;
                }
                // The relationship check only applies to non-tenants, and the three rental checks
                // below only to tenants, matching the branches in which those items are created.
                if( istenant == false && requiredFields.contains("relationship") && relationshipET.getValue().length() == 0 )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.relationship)) + "\n";
                    goodinput = false;
                }
                if( requiredFields.contains("occupation") && occupationET.getValue().length() == 0 )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.occupation)) + "\n";
                    goodinput = false;
                }
                if( requiredFields.contains("nationality") && nationalityET.getValue().length() == 0 )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.nationality)) + "\n";
                    goodinput = false;
                }
                if( requiredFields.contains("emergency_contact_name") && emergencyContactNameET.getValue().length() == 0 )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.emergency_contacts) + " " + getString(R.string.name)) + "\n";
                    goodinput = false;
                }
                if( requiredFields.contains("emergency_contact_phone_number") && emergencyContactPhonenumberET.getValue().length() == 0 )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.emergency_contacts) + " " + getString(R.string.phone_number)) + "\n";
                    goodinput = false;
                }
                if( requiredFields.contains("emergency_contact_relationship") && emergencyContactRelationshipET.getValue().length() == 0 )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.emergency_contacts) + " " + getString(R.string.relationship)) + "\n";
                    goodinput = false;
                }
                if( istenant && requiredFields.contains("tenant_rental") && rentalET.getValue().length() == 0 )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.monthly_rental_fee)) + "\n";
                    goodinput = false;
                }
                if( istenant && requiredFields.contains("tenant_rent_start") && rentStartDateET.getValue().length() == 0 )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.rental_start_date)) + "\n";
                    goodinput = false;
                }
                if( istenant && requiredFields.contains("tenant_rent_end") && rentEndDateET.getValue().length() == 0 )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.rental_end_date)) + "\n";
                    goodinput = false;
                }
                if( requiredFields.contains("vehicle_number") && vehicleNumberET.getValue().length() == 0 )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.carplate)) + "\n";
                    goodinput = false;
                }
                if( requiredFields.contains("vehicle_model") && vehicleModelET.getValue().length() == 0 )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.vehicle_model)) + "\n";
                    goodinput = false;
                }
                if( requiredFields.contains("vehicle_color") && vehicleColorET.getValue().length() == 0 )
                {
                    errmsg += "- " + getString(R.string.x_is_required, getString(R.string.vehicle_color)) + "\n";
                    goodinput = false;
                }
                
                // With any failure, nothing is posted and the dialog stays open for corrections.
                if( goodinput == false )
                {
                    LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.please_fill_in_required_fields) + "\n\n" + errmsg, null);
                    return;
                }
                
                // These values go out as a map through API.uploadAsync together with the optional
                // file list. A housememberid of "0" marks a new entry.
                HashMap<String, String> postdata = new HashMap<String, String>();
                postdata.put("houseid", "" + house.houseId);
                postdata.put("housememberid", hmid);
                postdata.put("action", "updatemember");
                postdata.put("istenant", istenant?"1":"0");
                // The email is left out whenever its EditText is disabled.
                if( emailET != null && emailET.getEditText().isEnabled() )
                    postdata.put("email", emailET.getValue());
                postdata.put("name", nameET.getValue());
                // Tenants always send an empty relationship, since no relationship item is built
                // for them.
                postdata.put("relationship", (istenant == false)?relationshipET.getValue():"");
                postdata.put("occupation", occupationET.getValue());
                postdata.put("nationality", nationalityET.getValue());
                postdata.put("emergency_contact_name", emergencyContactNameET.getValue());
                postdata.put("emergency_contact_phonenumber", emergencyContactPhonenumberET.getValue());
                postdata.put("emergency_contact_relationship", emergencyContactRelationshipET.getValue());
                postdata.put("vehicle_number", vehicleNumberET.getValue());
                postdata.put("vehicle_model", vehicleModelET.getValue());
                postdata.put("vehicle_color", vehicleColorET.getValue());
                postdata.put("dob", dobET.getValue());
                postdata.put("ic", icET.getValue());
                postdata.put("phone", phoneET.getValue());
                // When neither gender button is checked, no gender key is sent.
                if( genderFemaleRB.isChecked() )
                    postdata.put("gender", "female");
                else if( genderMaleRB.isChecked() )
                    postdata.put("gender", "male");
                
                if( istenant )
                {
                    postdata.put("rental", rentalET.getValue());
                    postdata.put("rentstartdate", rentStartDateET.getValue());
                    postdata.put("rentenddate", rentEndDateET.getValue());
                }
                
                ArrayList<LeafHttp.UploadFileInfo> fileList = new ArrayList<LeafHttp.UploadFileInfo>();
                // There are three outcomes. A changed photo that exists is uploaded as "icphoto"
                // with type image/jpeg. A changed photo that was deleted sends remove_ic_photo=1.
                // An unchanged photo sends neither.
                if( icPhotoChanged && hasIcPhoto )
                {
                    fileList.add(new LeafHttp.UploadFileInfo(tempIcPhotoFile, "icphoto", "image/jpeg"));
                }
                else if( icPhotoChanged && hasIcPhoto == false )
                {
                    postdata.put("remove_ic_photo", "1");
                }
                
                dialog.hide();
                __showLoadingIndicator(false);
                API.uploadAsync(ctx, "resident/save-resident-settings.php", postdata, fileList, new API.APIResponseHandler(){
                     @Override public void processResponse(API.APIResponse ar) {
                         if( ctx == null ) return;
                         __hideLoadingIndicator();
                         dialog.show();
                         if( ar.ok() )
                         {
                             LeafUtility.toast(ctx, R.string.saved);
                             dialog.dismiss();
                             updateHouseObj(ar.obj);
                         }
                         else if( ar.statusCode(-2) )
                         {
                             LeafUI.showMessageBox(ctx, R.string.sorry, R.string.email_user_not_found, null);
                         }
                         else {
                             ar.toastError(ctx);
                         }
                     }}, null);
            }});
        
        // The tenant or resident reminder text, when non-empty, is shown as a centred line above
        // the form.
        String reminder = (istenant==true)?house.edit_tenant_show_reminder:house.edit_resident_show_reminder;
        if( reminder != null && reminder.length() > 0 )
        {
            __addCenterTextView(parent, reminder);
        }
        
        
        //define required fields
        requiredFields = getRequiredFields(istenant);
        
        // The list stored just above must be in place before this point: each label gets " *" when
        // its key is required, and the save handler checks the same list.
        String namefieldrequired = requiredFields.contains("name")?" *":"";
        nameET = new EditTextFormItem(ctx, parent, getString(R.string.name) + namefieldrequired, null, existingObj.name);
        parent.addView(nameET.toView());
        
        String requiredstar = requiredFields.contains("phone_number")?" *":"";
        phoneET = new EditTextFormItem(ctx, parent, getString(R.string.phone_number) + requiredstar, null, existingObj.phone).setIntegerInput();
        parent.addView(phoneET.toView());
        
        // The hint about matching by email is shown for new or pending entries only; a confirmed
        // existing member gets no hint.
        String emailhint = getString(R.string.user_will_add_to_unit_if_email_match);
        if( existingObj.housememberid > 0 && !existingObj.pending )
            emailhint = null;
        
        requiredstar = requiredFields.contains("email")?" *":"";
        emailET = new EditTextFormItem(ctx, parent, getString(R.string.email_address) + requiredstar, emailhint, existingObj.email);
        parent.addView(emailET.toView());

        if( istenant )
        {
            requiredstar = requiredFields.contains("tenant_rental")?" *":"";
            // The label includes the house currency. An existing rental above zero is prefilled
            // through F.formatPrice2DecimalPoint, and otherwise the box starts empty.
            rentalET = new EditTextFormItem(ctx, parent, getString(R.string.monthly_rental_fee) + requiredstar + " (" + house.currency + ")", null,
                    existingObj.rental>0?F.formatPrice2DecimalPoint(existingObj.rental):""
                    ).setDecimalInput();
            parent.addView(rentalET.toView());
            // A hidden item is still created and added, so the save handler can read it and the
            // validation still checks it.
            if( house.hideFields.contains("tenant_rental") )
                rentalET.toView().setVisibility(View.GONE);
            
            String requiredstar2 = requiredFields.contains("tenant_rent_start")?" *":"";
            rentStartDateET = new DateFormItem(ctx, parent, getString(R.string.rental_start_date) + requiredstar2, null, existingObj.tenant_rent_start);
            parent.addView(rentStartDateET.toView());
            if( house.hideFields.contains("tenant_rent_start") )
                rentStartDateET.toView().setVisibility(View.GONE);
            
            String requiredstar3 = requiredFields.contains("tenant_rent_end")?" *":"";
            rentEndDateET = new DateFormItem(ctx, parent, getString(R.string.rental_end_date) + requiredstar3, null, existingObj.tenant_rent_end);
            parent.addView(rentEndDateET.toView());
            if( house.hideFields.contains("tenant_rent_end") )
                rentEndDateET.toView().setVisibility(View.GONE);
        }
        
        requiredstar = requiredFields.contains("ic")?" *":"";
        icET = new EditTextFormItem(ctx, parent, getString(R.string.ic_passport_number) + requiredstar, null, existingObj.ic);
        parent.addView(icET.toView());
        if( house.hideFields.contains("ic") )
            icET.toView().setVisibility(View.GONE);
        
        //setup ic photos
        icPhotoChanged = false;
        // The photo row exists only when the matching enable flag equals 1. Otherwise icPhotoTTV
        // is set to null, which gotImageSuccess relies on.
        int editableIcPhoto = istenant?house.edit_tenant_enable_ic_photo:house.edit_resident_enable_ic_photo;
        if( editableIcPhoto == 1 )
        {
            requiredstar = requiredFields.contains("ic_photo")?" *":"";
            icPhotoTTV = new TextAndThumbnailView(ctx, parent);
            icPhotoTTV.setBorderBtm(false);
            icPhotoTTV.setCenterText(getString(R.string.ic_passport_photo)  + requiredstar);
            // An existing photo URL sets hasIcPhoto and loads the thumbnail through the member's
            // local file from getIcPhotoFileFromHouseMemberObj. Without a URL a grey placeholder
            // is shown.
            if( existingObj.icPhotoUrl.length() > 0 )
            {
                hasIcPhoto = true;
                
                icPhotoTTV.getLeftImageView().setupUrlPhoto_LocalOnly(existingObj.icPhotoUrl, R.drawable.icon_sticker_grey, getIcPhotoFileFromHouseMemberObj(existingObj));
            }
            else {
                hasIcPhoto = false;
                icPhotoTTV.getLeftImageView().setupResourcePhoto(R.drawable.icon_sticker_grey);
            }

            icPhotoTTV.setOnClickListener(new View.OnClickListener(){
                 @Override public void onClick(View v) {
                     // The labels and the actions are index-aligned. The view and delete entries
                     // are null when no photo is present, and both arrays are rebuilt on each tap,
                     // so they follow the current hasIcPhoto.
                     String[] buttons = {
                         hasIcPhoto?getString(R.string.view_photo):null,
                          getString(R.string.choose_photo),
                          getString(R.string.take_photo),
                          hasIcPhoto?getString(R.string.delete):null,
                     };
                     Runnable[] actions = {
                          hasIcPhoto?new Runnable() {
                              @Override public void run() {
                                  if( hasIcPhoto &&  getIcPhotoFileFromHouseMemberObj(existingObj).exists() )
                                  {
                                      F.openViewPhotoActivity_WebPhoto(ctx, "", getIcPhotoFileFromHouseMemberObj(existingObj));
                                  }
                              }} :null,
                          new Runnable() {
                              @Override public void run() {
                                  // Both pick actions first point tempIcPhotoFile at this member's
                                  // file, so onActivityResult writes the result where the viewer
                                  // and the upload look for it. A new entry uses id 0, giving
                                  // "hm0.jpg".
                                  tempIcPhotoFile = getIcPhotoFileFromHouseMemberObj(existingObj);
                                  __getGalleryPhoto();
                              }},
                          new Runnable() {
                              @Override public void run() {
                                  tempIcPhotoFile = getIcPhotoFileFromHouseMemberObj(existingObj);
                                  __getCameraPhoto(tempIcPhotoFile);
                              }},
                          
                          hasIcPhoto?new Runnable() {
                              @Override public void run() {
                                  // Deleting only changes local state and the thumbnail; the
                                  // server learns of it through remove_ic_photo on save.
                                  hasIcPhoto = false;
                                  icPhotoChanged = true;
                                  icPhotoTTV.getLeftImageView().recycle();
                                  icPhotoTTV.getLeftImageView().setupResourcePhoto(R.drawable.icon_sticker_grey);
                              }} :null,
                     };
                     UI.showSelectionDialog(ctx, getString(R.string.actions), buttons, actions);
                 }});
            parent.addView(icPhotoTTV.toView());
            if( house.hideFields.contains("ic_photo") )
                icPhotoTTV.toView().setVisibility(View.GONE);
        }
        else {
            icPhotoTTV = null;
        }
        
        
        requiredstar = requiredFields.contains("dob")?" *":"";
        dobET = new DateFormItem(ctx, parent, getString(R.string.dob) + requiredstar, null, existingObj.dob);
        parent.addView(dobET.toView());
        if( house.hideFields.contains("dob") )
            dobET.toView().setVisibility(View.GONE);
        
        requiredstar = requiredFields.contains("gender")?" *":"";
        // The gender row is inflated from a two-radio layout and given a 25dp bottom margin.
        View alliances = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_two_radio, parent, false);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) alliances.getLayoutParams();
        layoutParams.bottomMargin = LeafUI.convertDpToPx(ctx, 25);
        TextView desc = (TextView)alliances.findViewById(R.id.radioTitleTv);
        desc.setText(getString(R.string.gender) + requiredstar);
        genderMaleRB = (RadioButton)alliances.findViewById(R.id.radio_1);
        genderMaleRB.setText(R.string.male);
        genderFemaleRB = (RadioButton)alliances.findViewById(R.id.radio_2);
        genderFemaleRB.setText(R.string.female);
        // Only the exact strings "male" and "female" preselect a button; any other value leaves
        // both unchecked.
        if( existingObj.gender.equals("male") )
            genderMaleRB.setChecked(true);
        else if( existingObj.gender.equals("female") )
            genderFemaleRB.setChecked(true);
        parent.addView(alliances);
        if( house.hideFields.contains("gender") )
            alliances.setVisibility(View.GONE);
        
        if( istenant == false )
        {
            requiredstar = requiredFields.contains("relationship")?" *":"";
            relationshipET = new EditTextFormItem(ctx, parent, getString(R.string.relationship) + requiredstar, null, existingObj.relationship);
            parent.addView(relationshipET.toView());
            if( house.hideFields.contains("relationship") )
                relationshipET.toView().setVisibility(View.GONE);
        }
        
        requiredstar = requiredFields.contains("occupation")?" *":"";
        occupationET = new EditTextFormItem(ctx, parent, getString(R.string.occupation) + requiredstar, null, existingObj.occupation);
        parent.addView(occupationET.toView());
        if( house.hideFields.contains("occupation") )
            occupationET.toView().setVisibility(View.GONE);

        requiredstar = requiredFields.contains("nationality")?" *":"";
        nationalityET = new EditTextFormItem(ctx, parent, getString(R.string.nationality) + requiredstar, null, existingObj.nationality);
        parent.addView(nationalityET.toView());
        if( house.hideFields.contains("nationality") )
            nationalityET.toView().setVisibility(View.GONE);
        
        // The vehicle heading appears when at least one of the three vehicle fields is not hidden.
        // The emergency-contact heading below follows the same rule.
        if( house.hideFields.contains("vehicle_number") == false || house.hideFields.contains("vehicle_model") == false || house.hideFields.contains("vehicle_color") == false )
        {
            __addLightGrayTitleTextView(parent, getString(R.string.vehicle));
        }
        
        requiredstar = requiredFields.contains("vehicle_number")?" *":"";
        vehicleNumberET = new EditTextFormItem(ctx, parent, getString(R.string.carplate) + requiredstar, null, existingObj.vehicle_number);
        parent.addView(vehicleNumberET.toView());
        if( house.hideFields.contains("vehicle_number") )
            vehicleNumberET.toView().setVisibility(View.GONE);
        
        requiredstar = requiredFields.contains("vehicle_model")?" *":"";
        vehicleModelET = new EditTextFormItem(ctx, parent, getString(R.string.vehicle_model) + requiredstar, null, existingObj.vehicle_model);
        parent.addView(vehicleModelET.toView());
        if( house.hideFields.contains("vehicle_model") )
            vehicleModelET.toView().setVisibility(View.GONE);

        requiredstar = requiredFields.contains("vehicle_color")?" *":"";
        vehicleColorET = new EditTextFormItem(ctx, parent, getString(R.string.vehicle_color) + requiredstar, null, existingObj.vehicle_color);
        parent.addView(vehicleColorET.toView());
        if( house.hideFields.contains("vehicle_color") )
            vehicleColorET.toView().setVisibility(View.GONE);

        if( house.hideFields.contains("emergency_contact_name") == false || house.hideFields.contains("emergency_contact_phone_number") == false || house.hideFields.contains("emergency_contact_relationship") == false )
        {
            __addLightGrayTitleTextView(parent, getString(R.string.emergency_contacts));
        }
        
        requiredstar = requiredFields.contains("emergency_contact_name")?" *":"";
        emergencyContactNameET = new EditTextFormItem(ctx, parent, getString(R.string.name) + requiredstar, null, existingObj.emergency_contact_name);
        parent.addView(emergencyContactNameET.toView());
        if( house.hideFields.contains("emergency_contact_name") )
            emergencyContactNameET.toView().setVisibility(View.GONE);

        requiredstar = requiredFields.contains("emergency_contact_phone_number")?" *":"";
        emergencyContactPhonenumberET = new EditTextFormItem(ctx, parent, getString(R.string.phone_number) + requiredstar, null, existingObj.emergency_contact_phonenumber);
        emergencyContactPhonenumberET.setPhoneInput();
        parent.addView(emergencyContactPhonenumberET.toView());
        if( house.hideFields.contains("emergency_contact_phone_number") )
            emergencyContactPhonenumberET.toView().setVisibility(View.GONE);
        
        requiredstar = requiredFields.contains("emergency_contact_relationship")?" *":"";
        emergencyContactRelationshipET = new EditTextFormItem(ctx, parent, getString(R.string.relationship) + requiredstar, null, existingObj.emergency_contact_relationship);
        parent.addView(emergencyContactRelationshipET.toView());
        if( house.hideFields.contains("emergency_contact_relationship") )
            emergencyContactRelationshipET.toView().setVisibility(View.GONE);
        
        // The dialog is shown before it is made full width and height.
        dialog.show();
        LeafUI.makeDialogFullWidthHeight(ctx, dialog);
    }
    
    /**
     * Returns the house's own list for tenants or residents, not a copy, so the dialog's
     * requiredFields refers to that same list.
     */
    private ArrayList<String> getRequiredFields(boolean istenant) {
        return istenant?house.edit_tenant_required_fields:house.edit_resident_required_fields;
    }
    
    /**
     * The same member id always maps to the same temp file, for example id 15 to "hm15.jpg".
     * Viewing, picking and uploading all use that one path.
     */
    private File getIcPhotoFileFromHouseMemberObj(HouseMember existingObj) {
        return new File(F.TEMP_FOLDER_PATH, "hm" + existingObj.housememberid +".jpg");
    }
    
    /**
     * Handles the two photo results. Each one opens a confirm screen, resizes the confirmed file
     * into tempIcPhotoFile and then calls gotImageSuccess; cancelling the confirm screen does
     * nothing.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if( requestCode == 2888 && resultCode == RESULT_OK ) //gallery photo
        {
            // Gallery content is first copied into a fixed temp file, which is then passed to the
            // confirm screen. If the copy produced no file, an invalid-request toast is shown.
            File tempfile = new File(F.TEMP_FOLDER_PATH + "tempgalleryphoto.jpg");
            copyActivityResultGalleryContentToTempFile(data, tempfile);
            
            if( tempfile.exists() )
            {
                F.openConfirmPhotoActivity(ctx, tempfile.getAbsolutePath(), new ConfirmPhotoActivity.FinalPhotoCallback() {
                     @Override public void OnCallback(File finalfile) {
                         // The confirmed file is resized and saved into tempIcPhotoFile through
                         // UI.resizeJpegPhotoAndResave.
                         UI.resizeJpegPhotoAndResave(finalfile, tempIcPhotoFile, 600);
                         gotImageSuccess();
                     }}, new Runnable() { @Override public void run() {} });
            }
            else {
                F.toast(ctx, R.string.invalidrequest);
            }
        }
        else if (requestCode == 1888 && resultCode == RESULT_OK && tempIcPhotoFile != null) //camera photo
        {
            // The camera result needs tempIcPhotoFile to be non-null, because that file is both
            // the capture target and the destination of the resize.
            F.openConfirmPhotoActivity(ctx, tempIcPhotoFile.getAbsolutePath(), new ConfirmPhotoActivity.FinalPhotoCallback() {
                @Override public void OnCallback(File finalfile) {
                    UI.resizeJpegPhotoAndResave(finalfile, tempIcPhotoFile, 600);
                    gotImageSuccess();
                }}, new Runnable() { @Override public void run() {} });
        }
    }

    /**
     * Only acts while a dialog with a photo row exists and the resized file is on disk. It then
     * marks the photo as changed and present and swaps the thumbnail to the file.
     */
    private void gotImageSuccess() {
        if( icPhotoTTV != null )
        {
            if( tempIcPhotoFile.exists() )
            {
                icPhotoChanged = true;
                hasIcPhoto = true;
                icPhotoTTV.getLeftImageView().recycle();
                icPhotoTTV.getLeftImageView().setupFilePhoto(tempIcPhotoFile.getAbsolutePath(), R.drawable.icon_sticker_grey);
            }
        }
    }
    
    /**
     * Applies a save or delete response. The response's "owner" array is searched for this house's
     * id. The matching entry replaces the copy in MyHousesActivity's list when that screen is open,
     * that screen is told to refresh on resume, and this page is rebuilt from the new object. If
     * the id is absent or the JSON does not parse, nothing is updated and the page keeps showing
     * the old data.
     */
    private void updateHouseObj(JSONObject obj)
    {
        // The houses list screen is reached through its static instance; it may be null when that
        // screen is not open.
        MyHousesActivity homeact = MyHousesActivity.instance;
        
        try {
            // A response without an "owner" array throws a JSONException, which is caught below,
            // and the page stays unchanged.
            JSONArray arr = obj.getJSONArray("owner");
            for(int i=0; i<arr.length(); i++)
            {
                House h = House.fromJsonObject(ctx, arr.getJSONObject(i));
                if( h != null && h.houseId == house.houseId )
                {
                    int setIdx = -1;
                    // The homeact null test is part of the loop condition, so the loop is skipped
                    // entirely when that screen is not open.
                    for(int j=0; homeact != null && j<homeact.ownedHouseArray.size(); j++)
                    {
                        setIdx++;
                        if( homeact.ownedHouseArray.get(j).houseId == h.houseId )
                        {
                            homeact.ownedHouseArray.set(setIdx, h);
                            break;
                        }
                    }
                    if( homeact != null )
                        homeact.needRefreshOnResume = true;
                    // Replacing house before setupPage lets the rebuild use the new flags and
                    // member list. The rebuild also clears hasUnsavedData.
                    house = h;
                    setupPage();
                    
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Back first runs the base behaviours, then either prompts about unsaved changes or applies
     * the owner-review check before leaving.
     */
    @Override
    public void onBackPressed() {
        // When the base behaviours return false, this press ends here.
        if( !__onBackPressedBehaviors() ) return;
        
        // On the unsaved path, confirming exit clears the flag and finishes directly, without
        // running the owner-review check.
        if( hasUnsavedData )
        {
            LeafUI.showPrompt(ctx, R.string.confirmation, R.string.unsaved_changes_confirm_exit, R.string.exit, R.string.cancel, new DialogInterface.OnClickListener(){
                 @Override public void onClick(DialogInterface dialog, int which) {
                     hasUnsavedData = false;
                     finish();
                 }}, null);
        }
        else {
            // With no unsaved data, the owner-review check can still block leaving.
            if( ensureFulfillOwnerReviewSetting(false) )
                return;
            
            super.onBackPressed();
        }
    }
    
    /**
     * Returns true when saving or leaving must stop, after showing a message. It applies only when
     * is_need_owner_review is 1 and both the moved-in and don't-stay-here flags exist. With
     * neither box checked, it shows a message and, once that is dismissed, highlights both boxes.
     * On back with either box checked, it asks the user to save first. A save with one box checked
     * returns false and goes ahead.
     */
    private boolean ensureFulfillOwnerReviewSetting(boolean isSaving) {
        if( house.is_need_owner_review == 1 && house.movedIn != null && house.dontStayHere != null )
        {
            if( movedinCB.isChecked() == false && dontstayhereCB.isChecked() == false )
            {
                UI.showMessageBox(ctx, R.string.sorry, R.string.please_fill_in_required_fields, new DialogInterface.OnClickListener(){
                     @Override public void onClick(DialogInterface dialog, int which) {
                         dontstayhereCB.setBackgroundColor(Color.parseColor("#ff9999")); //light red
                         movedinCB.setBackgroundColor(Color.parseColor("#ff9999"));
                     }});
                return true;
            }
            else if( isSaving == false ) //still not saving
            {
                // This branch is reached only from onBackPressed.
                UI.showMessageBox(ctx, R.string.sorry, R.string.save_first, null);
                return true;
            }
        }
        
        return false;
    }
}
