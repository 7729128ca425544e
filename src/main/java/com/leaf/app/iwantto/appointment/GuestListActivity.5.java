package com.leaf.app.iwantto.appointment;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.ContactsUtil;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.LoadingRetryView;
import com.leaf.common.view.MyScrollView;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Guest list screen. Guests are kept in membersArr, and modified is set whenever a guest is
 * removed from it here.
 */
public class GuestListActivity extends LeafActivity {

    private JSONArray membersArr;
    private Dialog chooseGuestDialog;
    private boolean modified = false;
    private int dp50;

    /**
     * Paging state for the contact picker. c_page is the zero-based page the next load will fill,
     * and it is advanced after every successful load. c_itemsperpage is computed once and then
     * reused.
     */
    int c_page;
    boolean c_hasnextpage;
    int c_itemsperpage;


    /**
     * Shows previously used guests as a checkable list. An empty array opens no dialog at all.
     */
    private void choose_previousguests(final Dialog parentdialog_, JSONArray glmembersArr) {
        //let user add previous guests

        if(glmembersArr.length() == 0) return;

        chooseGuestDialog = new Dialog(ctx);
        chooseGuestDialog.setCanceledOnTouchOutside(true);
        chooseGuestDialog.setCancelable(true);
        chooseGuestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooseGuestDialog.setContentView(R.layout.dialog_normal);

        LinearLayout listLayout = (LinearLayout) chooseGuestDialog.findViewById(R.id.ll);

        chooseGuestDialog.findViewById(R.id.sv).setPadding(0, 0, 0, 0);

        // A row whose JSON lacks "userid" or "name" throws and is skipped. The other rows still
        // appear.
        for(int i = 0; i < glmembersArr.length(); i++){
            try {
                final JSONObject o = glmembersArr.getJSONObject(i);

                int userId = o.getInt("userid");

                TextAndThumbnailView view = new TextAndThumbnailView(ctx, listLayout);
                // Only positive ids have a profile photo. Zero or negative ids get the placeholder
                // drawable.
                if(userId > 0)
                    view.getLeftImageView().setupProfilePhoto(userId, dp50);
                else
                    view.getLeftImageView().setupResourcePhoto(R.drawable.no_profile_photo, dp50, dp50);

                // Each non-empty field adds one prefixed line. The trim drops the trailing newline
                // of the last line.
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
                // The checkbox only mirrors state. The row click decides it, so a failed
                // add_customjson leaves it unchecked.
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
                            // Removal deletes the same JSONObject that was passed to
                            // add_customjson for this row.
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
        // request. Cancelling closes the whole activity.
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
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            // Below API 23 there is no runtime permission. Consent is remembered in a preference
            // instead, and "don't allow" only dismisses the prompt.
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

    private void _choose_contacts() {
        // Every opening of the picker starts again from the first page with no further page
        // pending.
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
                // The flag is cleared before loading so repeated near-bottom scroll events during
                // one load do not start extra loads.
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
        chooseGuestDialog.findViewById(R.id.refreshbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the contact cache off the UI thread because reading contacts can be
                // slow.
                chooseGuestDialog.findViewById(R.id.refreshbtn).setVisibility(View.GONE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        F.SerializedContact serializedContact = ContactsUtil.getSerializedContact(ctx, false, true, true);
                        c_emails = serializedContact.emails;
                        c_phones = serializedContact.phones;

                        // Skips touching the dialog once the activity has finished.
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

                // Any change to the search text restarts paging, so the list is rebuilt from the
                // first match.
                c_page = 0;

                load_contacts(chooseGuestDialog);

            }
        });

        load_contacts(chooseGuestDialog);

        chooseGuestDialog.show();

        // Set after show so the list shrinks above the keyboard instead of being covered by it.
        chooseGuestDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LeafUI.makeDialogFullWidthHeight(ctx, chooseGuestDialog);
    }

    /**
     * Every load runs on a new background thread. Views are added back on the UI thread.
     */
    private void load_contacts(final Dialog dialog){
        new Thread(new Runnable() {
            @Override
            public void run() {
                _load_contacts(dialog);
            }
        }).start();
    }


    LinkedHashMap<String, String> c_emails, c_phones;
    private void _load_contacts(final Dialog dialog) {
        try {
            // Kept false while loading so the scroll listener cannot request the next page early.
            c_hasnextpage = false;

            final LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.mainContent);

            String s = ((EditText)dialog.findViewById(R.id.searchET)).getText().toString().toLowerCase();

            LoadingRetryView loadingRetryView = new LoadingRetryView(ctx, parent);
            loadingRetryView.addToParent(0);

            // Contacts are read once and cached. Later pages and searches reuse c_emails and
            // c_phones until refresh replaces them.
            if(c_emails == null) {
                F.SerializedContact serializedContact = ContactsUtil.getSerializedContact(ctx, true, true, true);//can take some time to get serializedcontact
                c_emails = serializedContact.emails;
                c_phones = serializedContact.phones;
            }

            loadingRetryView.remove();

            // With no contacts at all, a message is shown and c_page stays unchanged.
            if(c_emails.size() == 0 && c_phones.size() == 0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LeafUI.showMessageBox(ctx, R.string.sorry, R.string.no_contacts, null);
                    }
                });
                return;
            }

            // The first page replaces the list. Later pages only drop the trailing "load more" row
            // and append.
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
            // The query is lowercased, and each key and name is lowercased before matching, so
            // search ignores case. A match on either the phone/email or the name counts. Null
            // names are stored as blank.
            if(s.length() > 0) {
                _phones = new LinkedHashMap<String, String>();
                _emails = new LinkedHashMap<String, String>();

                // walk phones first, then emails, with one iterator
                Iterator<Map.Entry<String, String>> iterator = c_phones
                        .entrySet().iterator();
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

                    // When the phones are used up, the iterator switches to emails. Both maps are
                    // then walked as one sequence in that order.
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

            // For example, with 20 items per page, page 2 shows combined indices 40 to 59.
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

            // i counts across phones and then emails. Entries before startindex are skipped, and
            // the loop stops at endindex.
            while(iterator.hasNext()) {
                i++;
                Map.Entry<String, String> entry = iterator.next();

                if(!iterator.hasNext() && onEmails == false) {
                    iterator = _emails.entrySet().iterator();
                    onEmails = true;
                }

                if(i >= startindex) {
                    if (i < endindex) {
                        addContactView(parent, entry, onEmails);
                    } else {
                        break;
                    }
                }


            }

            // For example, with 45 matches and endindex 60, there is no next page.
            c_hasnextpage = _phones.size() + _emails.size() > endindex;

            if(c_hasnextpage) __addLoadMoreTextView(parent);

            c_page++;



        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The entry key is the email or phone and the value is the contact name. Views are built on
     * the calling thread and attached on the UI thread.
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

        // Builds a guest record with userid 0 and empty ic, carplate and bay fields. A key
        // containing "@" becomes the email, and a valid phone number becomes the phone number. Any
        // other key sets neither.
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
     * Same as the four-argument form with both extra flags false.
     */
    private void enter_manually(final JSONObject o, final boolean isnew){
        enter_manually(o, isnew, false, false);
    }
}
