package com.leaf.app.iwantto.appointment;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.view.MyScrollView;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestListActivity extends LeafActivity {
    private JSONArray membersArr;
    private JSONArray previousGuestlistArr;
    private JSONArray previousVisitorArr;
    private JSONArray favoriteGuestArr;

    private Dialog chooseGuestDialog;
    private int dp50;
    private boolean modified =false;
    private Runnable searchDelayRunnable;

    /**
     * Returns { ic, carplate, car park bay } for the user, each "" when no previous event gives a
     * value. Later matches overwrite earlier ones, so the values may come from different events.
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
                    // optInt gives 0 when "userid" is missing, so a call with userid 0 also
                    // matches members that have no id.
                    if(obj2.optInt("userid")!=userid) continue;

                    String ic = obj2.optString("ic");
                    if(ic.length()>0) ret[0]=ic;

                    String plate = obj2.optString("carplate");
                    if(plate.length()>0) ret[1]=plate;

                    String parkingbay = obj2.optString("car_park_bay_number");
                    if(parkingbay.length()>0) ret[2]=parkingbay;

                    // The search stops once both IC and plate are found; the bay does not affect
                    // stopping, so it may stay "" or come from an earlier member.
                    if(ret[0].length()>0&&ret[1].length()>0) break;
                }
                // The inner break only leaves the member loop; this check ends the event loop too.
                if(ret[0].length()>0&&ret[1].length()>0) break;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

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
                // Months with no visitors get no row, so the count shown in a label is always at
                // least 1.
                if(membersarr.length()==0) continue;

                String monthyear = obj.getString("monthyear");
                // "monthyear" is read as month first, then year, split on "-".
                String[] arr = monthyear.split("-");
                String monthyear_s="";
                Calendar cal = Calendar.getInstance();
                // Calendar months are zero-based, so month 3 in the string becomes index 2. The
                // day is fixed to 1 because only the month and year are formatted.
                cal.set(LeafUtility.parseIntOrZero(arr[1]), LeafUtility.parseIntOrZero(arr[0])-1, 1);
                monthyear_s+=LeafUtility.dateformatter_nicemonthyear.format(cal.getTime());

                TextAndThumbnailView row = new TextAndThumbnailView(ctx,ll);
                row.setCenterText(monthyear_s +" ("+ membersarr.length()+")");

                row.setBorderBtm(true);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The visitor list opens before this month picker closes. It builds its
                        // own dialog, so closing this one does not affect it.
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
    private void choose_previous_visitors(final Dialog parentDialog, final JSONArray vmembersArr) {
        if(vmembersArr.length()==0) return;

        // load_previousvisitors reads its views from chooseGuestDialog, so the field must be
        // assigned before the first load below.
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
                if(s.toString().toLowerCase().length()==0){
                    chooseGuestDialog.findViewById(R.id.clearbtn).setVisibility(View.GONE);
                }else chooseGuestDialog.findViewById(R.id.clearbtn).setVisibility(View.VISIBLE);


                ((ViewGroup)chooseGuestDialog.findViewById(R.id.mainContent)).removeAllViews();
                // The list is cleared and the spinner shown at once. The rebuild runs only after
                // 1000 ms with no further typing.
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
        // The first load runs with an empty search box, so every visitor is listed.
        load_previousvisitors(vmembersArr);

        chooseGuestDialog.show();
        LeafUI.makeDialogFullWidth(chooseGuestDialog);

    }
    private void load_previousvisitors(JSONArray vmembersArr) {
        LinearLayout ll = chooseGuestDialog.findViewById(R.id.mainContent);
        EditText etSearch = chooseGuestDialog.findViewById(R.id.searchET);
        // Matching is a lower-cased, trimmed substring test. An all-space query lists everything.
        String searchTxt = etSearch.getText().toString().toLowerCase().trim();

        int countAdded = 0;
        for (int i = 0; i < vmembersArr.length(); i++) {
            try {
                final JSONObject obj = vmembersArr.getJSONObject(i);

                // getInt throws when "userid" is missing or not numeric, and that skips the whole
                // entry. The same goes for getString on "photo", "date", "unitid", "groupname",
                // "name", "phonenumber", "carplate", "ic" and "email" below. Only the bay and face
                // photo are optional.
                int userid = obj.getInt("userid");

                // An entry is kept if any one of the seven fields contains the query.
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

                String photourl = obj.getString("photo");
                // Photo order: the stored photo URL first, then the profile photo when userid is
                // positive, else the placeholder image.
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
                // The checkbox only shows state. Clicks go to the row, so selection changes only
                // through the listener below.
                checkBox.setClickable(false);
                // A fresh guest object is built with only the fields a guest needs. userid is
                // stored as a string here.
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
                            // The box is ticked only when add_customjson reports success, so a
                            // rejected guest stays unticked.
                            if(add_customjson(guestJson)) {
                                checkBox.setChecked(true);
                                LeafUtility.toast(ctx,R.string.added);
                            }
                        }else{
                            // Unticking removes the guest built for this row, marks the list as
                            // changed and redraws the guest list.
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
        // This covers both an empty visitor list and a query with no matches.
        if(countAdded==0){
            __addNoneAtTheMomentTextView(ll);
        }
        chooseGuestDialog.findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);

    }

    private void choose_favoriteguests() {

        // Returns without opening a dialog when there are no favourites.
        if(favoriteGuestArr==null || favoriteGuestArr.length()==0) return;

        // Any open picker is closed first, so chooseGuestDialog refers to at most one dialog.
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
                // This bay marker adds a variation selector that the visitor list does not use.
                if(obj.optString("car_park_bay_number").length()>0) tail1+="\ud83c\udd7f\ufe0f "+obj.optString("car_park_bay_number")+"\n";
                if(obj.optString("ic").length()>0)tail1+="\ud83c\udd94 "+obj.optString("ic")+"\n";
                if(obj.optString("email").length()>0)tail1+="\ud83d\udce7 "+obj.optString("email")+"\n";

                int maxLines = 10;
                // Favourites have no date line; the contact details go into the second text, which
                // gets the line limit.
                row.setText(obj.getString("name"),tail1.trim(),null);
                row.viewHolder.text2.setMaxLines(maxLines);
                row.setBorderBtm(true);
                final CheckBox checkBox = row.viewHolder.checkbox;
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setClickable(false);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!checkBox.isChecked()){ // not selected
                            // The favourite object itself is added and removed, not a copy built
                            // from it.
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

    private void choose_previousguestlist_events() {
        if(previousGuestlistArr.length()==0) return;
        // The dialog is local and final because the search watcher and the row clicks capture it.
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
        // This first load fills the list with the search box still empty, before the dialog is
        // shown.
        load_previousguests_events(dialog);
        dialog.show();
        LeafUI.makeDialogFullWidth(dialog);
    }
    private void load_previousguests_events(final Dialog dialog) {
        LinearLayout ll = dialog.findViewById(R.id.mainContent);
        EditText etSearch = dialog.findViewById(R.id.searchET);
        String searchTxt = etSearch.getText().toString().toLowerCase().trim();

        int countAdded = 0;
        // Events with no members are skipped, as is any event whose "members", "eventname" or
        // "date" cannot be read.
        for (int i = 0; i < previousGuestlistArr.length(); i++) {
            try {
                JSONObject obj = previousGuestlistArr.getJSONObject(i);
                final JSONArray members = obj.getJSONArray("members");
                if(members.length()==0) continue;
                String eventname = obj.getString("eventname");
                // Unnamed events take the localized guest-list title. The search below matches
                // against that title too.
                if(eventname.length()==0) eventname=getString(R.string.guestlist);

                if(searchTxt.length()>0){
                    boolean shouldShow = false;
                    if (eventname.length() > 0) if (eventname.toLowerCase().contains(searchTxt)) shouldShow = true;
                    // When the event name does not match, the event is kept if any member matches
                    // by phone, email, plate, IC or name. A member that fails to parse is skipped.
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
                row.setText(eventname,LeafUtility.dateformatter_nicedatetime_withday.format(LeafUtility.convertSqlDateTimeToDate(obj.getString("date"))),null);

                row.setBorderBtm(true);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The member picker opens before the event picker closes.
                        choose_previousguests(dialog,members);
                        dialog.dismiss();
                    }
                });
                ll.addView(row.toView());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The placeholder appears when no event has members or none match the query.
        if(countAdded==0){
            __addNoneAtTheMomentTextView(ll);
        }
        dialog.findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);
    }
}
