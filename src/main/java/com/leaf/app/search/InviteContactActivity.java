/*
 * Lists the phone's contacts after the READ_CONTACTS permission is granted and closes the page if
 * it is refused. The contacts are read on a background thread into two parallel lists, phone
 * numbers first and then e-mail addresses, and are swapped in on the UI thread. The search field
 * filters these rows by name or address. Tapping a row builds an invitation with the app's store
 * link and sends it by e-mail when the address has an "@" and by SMS otherwise.
 */
package com.leaf.app.search;

import android.Manifest;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.ContactsUtil;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;
import java.util.Map;

/**
 * Invite tab of Add friends: lists the phone contacts (numbers and e-mail addresses); a tap sends
 * them an invitation to the app by SMS or e-mail.
 */
public class InviteContactActivity extends LeafActivity {

    /**
     * Parallel lists: index i of names and index i of addresses describe the same entry, so both
     * are always replaced together.
     */
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayList<String> addresses = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_contact);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.invite_friends);
        __hide(R.id.refreshbtn);

        // The page is set up only once the permission is granted; if it is refused, the page
        // finishes.
        __requestPermission(Manifest.permission.READ_CONTACTS, new Runnable() {
            @Override
            public void run() {
                __delaySetupPage();
            }
        }, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, R.string.ask_allow_get_contact, true);
    }

    @Override
    protected void setupPage() {
        __showLoadingIndicator(true);
        new Thread(new Runnable() {
            public void run() {
                F.SerializedContact contact = ContactsUtil.getSerializedContact(ctx, true, true, true);
                final ArrayList<String> newNames = new ArrayList<String>();
                final ArrayList<String> newAddresses = new ArrayList<String>();
                // Both maps are keyed by address, so each number or e-mail appears once, while one
                // name can appear on several rows.
                for (Map.Entry<String, String> entry : contact.phones.entrySet()) {
                    newAddresses.add(entry.getKey());
                    newNames.add(entry.getValue());
                }
                for (Map.Entry<String, String> entry : contact.emails.entrySet()) {
                    newAddresses.add(entry.getKey());
                    newNames.add(entry.getValue());
                }
                // The lists are filled off the UI thread and swapped in whole here, so
                // showContacts never reads a half-built list; finished skips the swap if the page
                // closed during the read.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (finished) return;
                        names = newNames;
                        addresses = newAddresses;
                        __hideLoadingIndicator();
                        showContacts("");
                    }
                });
            }
        }).start();

        // Clearing the text fires afterTextChanged, which restores the full list and hides the
        // clear button.
        findViewById(R.id.clearbtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((EditText) findViewById(R.id.searchET)).setText("");
            }
        });
        ((EditText) findViewById(R.id.searchET)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Typing before the contacts have loaded filters the still-empty lists, so the
                // empty-list message is shown until the load completes.
                boolean searching = s.length() > 0;
                findViewById(R.id.clearbtn).setVisibility(searching ? View.VISIBLE : View.GONE);
                // The explanation view is shown only while the field is empty.
                findViewById(R.id.exp).setVisibility(searching ? View.GONE : View.VISIBLE);
                // The query is lowercased here and showContacts lowercases each name and address,
                // so matching ignores case; for example, typing "55" keeps every number that
                // contains 55.
                showContacts(s.toString().toLowerCase());
            }
        });
    }

    /**
     * Rebuilds all rows on every call; an empty txt2search keeps every entry.
     */
    private void showContacts(String txt2search) {
        LinearLayout parent = (LinearLayout) findViewById(R.id.mainContent);
        parent.removeAllViews();
        for (int i = 0; i < addresses.size(); i++) {
            // A row is kept when either its name or its address contains the query.
            if (txt2search.length() > 0 && !names.get(i).toLowerCase().contains(txt2search)
                    && !addresses.get(i).toLowerCase().contains(txt2search)) continue;
            addContactView(parent, names.get(i), addresses.get(i));
        }
        if (parent.getChildCount() == 0) {
            // With no contacts at all, the message says so; otherwise the filter simply matched
            // nothing.
            __addCenterTextView(parent, addresses.size() == 0 ? R.string.no_contacts : R.string.no_result);
        }
    }

    private void addContactView(LinearLayout parent, String name, final String address) {
        // Inflating with the parent but without attaching gives the row the parent's layout
        // params; it is added at the end.
        View itemView = LayoutInflater.from(ctx).inflate(R.layout.infl_text_thumbnail_view, parent, false);
        ((TextView) itemView.findViewById(R.id.text)).setText(name);
        itemView.findViewById(R.id.text2).setVisibility(View.VISIBLE);
        ((TextView) itemView.findViewById(R.id.text2)).setText(address);
        itemView.findViewById(R.id.date).setVisibility(View.GONE);
        itemView.findViewById(R.id.borderbtm).setVisibility(View.VISIBLE);
        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                invite(address);
            }
        });
        parent.addView(itemView);
    }

    private void invite(String address) {
        // The message template is filled with the app name and a store link built from this
        // package's name.
        String msg = String.format(getString(R.string.invite_contact_message), getString(R.string.app_name),
                "https://play.google.com/store/apps/details?id=" + getPackageName());
        boolean success;
        // Any address containing "@" is taken as an e-mail address; everything else goes to SMS.
        if (address.contains("@")) {
            success = F.sendEmailChooser(ctx, getString(R.string.invite_by_email), address, getString(R.string.invite_friends), msg);
        } else {
            success = F.sendSmsChooser(ctx, getString(R.string.invite_by_sms), address, msg);
        }
        // A toast is shown when the chosen helper reports that nothing could be opened.
        if (!success) LeafUtility.toast(ctx, R.string.no_action_to_perform);
    }

    @Override
    public void onBackPressed() {
        if (!__onBackPressedBehaviors()) return;
        super.onBackPressed();
    }
}
