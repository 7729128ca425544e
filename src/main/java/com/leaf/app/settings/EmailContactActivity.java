/*
 * Lets the user choose which contact email addresses receive emergency emails, held in
 * Settings.panic_email_to, and saves the choice to the server and to local settings. onCreate
 * closes the screen when emergency is disabled and sorts out contact permission; page setup then
 * loads contacts on background threads in pages sized to the screen. Typing a search and scrolling
 * near the bottom both trigger further loads. Each row's checkbox edits panic_email_to directly,
 * and the top button changes from Done or Skip to Save once the selection changes.
 * panic_email_to_clone keeps saved addresses that have no row yet, so they can still be listed.
 * With gologinsync set, each exit records a reminder time and moves on to LoginSyncActivity.
 */
package com.leaf.app.settings;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.main.LoginSyncActivity;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.ContactsUtil;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.view.MyScrollView;

import java.util.ArrayList;

public class EmailContactActivity extends LeafActivity {
    /**
     * True when the screen is opened from the login-sync flow. Back is then ignored, Skip replaces
     * Done, and myFinish records a reminder time and opens LoginSyncActivity.
     */
    private boolean gologinsync;
    /**
     * Set only when the last load left items beyond the current page. The scroll callback clears
     * it before loading, so one near-bottom event starts at most one load.
     */
    private boolean hasnextpage = false;
    /**
     * Zero-based index of the next page to render. It is reset to 0 to rebuild the list from
     * scratch and incremented after each non-empty load.
     */
    private int page = 0;
    private int itemsperpage;

    /**
     * Working selection, parsed at first from Settings.panic_email_to. Checkbox changes edit it in
     * place; it is written back to Settings only after a successful save.
     */
    private ArrayList<String> panic_email_to;
    /**
     * emails and names come from the same map's keySet and values, which iterate in the same
     * order, so index i of one matches index i of the other.
     */
    private ArrayList<String> emails;
    private ArrayList<String> names;
    /**
     * Filtered parallel lists for the current search. They are rebuilt on page 0 of a search and
     * paged through on later pages.
     */
    private ArrayList<String> emailsForSearch;
    private ArrayList<String> namesForSearch;
    /**
     * Saved addresses that have no row yet. addEmailView removes an address when it adds that
     * address's checked row, and prependMissingEmail lists whatever remains.
     */
    private ArrayList<String> panic_email_to_clone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With emergency features off the screen closes before any layout is set.
        if (Settings.enable_emergency == 0) {
            finish();
            return;
        }

        setContentView(R.layout.layout_select_contact);

        gologinsync = getIntent().getBooleanExtra("gologinsync", false);
        panic_email_to = LeafUtility.splitStringToArrayList(Settings.panic_email_to);
        panic_email_to_clone = new ArrayList<String>(panic_email_to);

        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(getString(R.string.emailcontact));
        __setupTopTextButton(1, getString(R.string.done), new View.OnClickListener() {
            public void onClick(View v) {


                // The button label works as state. Done or Skip means there is nothing to save, so
                // the screen just exits; Save, set in selected_emails_changed, posts the
                // selection.
                if (((Button) findViewById(R.id.topTextBtn)).getText().equals(getString(R.string.done))
                        || ((Button) findViewById(R.id.topTextBtn)).getText().equals(getString(R.string.skip))) {
                    myFinish();
                    return;
                }

                __showLoadingIndicator(false);

                // Settings and the local DB are updated only after the server confirms, so a
                // failed post leaves the stored value as it was.
                String p = "emails=" + F.urlEncode(LeafUtility.joinList(panic_email_to));
                API.postAsync(ctx, "emergency/update-email-to.php", p, new API.APIResponseHandler() {
                    public void processResponse(final API.APIResponse response) {
                        if (ctx == null)
                            return;
                        __hideLoadingIndicator();
                        if (response.ok()) {
                            Settings.panic_email_to = LeafUtility.joinList(panic_email_to);
                            DB.saveMySettings(ctx, "panic_email_to", Settings.panic_email_to);
                            LeafUtility.toast(ctx, R.string.saved);
                            myFinish();
                        } else
                            response.popupError(ctx);
                    }
                });
            }
        });
        if (gologinsync)
            ((TextView) findViewById(R.id.topTextBtn)).setText(R.string.skip);


        // In the login-sync flow a missing permission ends the screen at once instead of
        // prompting; otherwise the user is asked first.
        boolean hasContactPermission = F.hasContactPermission(ctx);
        if (gologinsync) {
            if (hasContactPermission == false) {
                myFinish();
                return;
            }
        } else {
            if (hasContactPermission == false) {
                // Below API 23 there is no runtime permission request, so agreeing only records
                // allow_get_contacts in preferences before loading.
                if (F.api23above() == false) {
                    LeafUI.showPrompt(ctx, R.string.allow_contact_list_access, R.string.ask_allow_get_contact, R.string.allow, R.string.dont_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            F.getDefaultSharedPreferences(ctx).edit().putBoolean("allow_get_contacts", true).apply();
                            __delaySetupPage();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            myFinish();
                        }
                    });
                } else {
                    LeafUI.showPrompt(ctx, R.string.allow_contact_list_access, R.string.ask_allow_get_contact, R.string.proceed, R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // From API 23, Proceed starts the system READ_CONTACTS request. The
                            // two runnables either set up the page or exit through myFinish.
                            __requestPermission(Manifest.permission.READ_CONTACTS
                                    , new Runnable() {
                                        @Override
                                        public void run() {
                                            __delaySetupPage();
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            myFinish();
                                        }
                                    }
                                    , 0, false);

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel calls finish directly; this branch is reached only outside
                            // the login-sync flow, so myFinish would do the same.
                            finish();
                        }
                    });

                }
            } else {
                __delaySetupPage();
            }
        }
    }


    @Override
    public void setupPage() {
        // itemsperpage must be set before load_contacts below, whose page windows are computed
        // from it.
        itemsperpage = UI.getItemsPerPage(ctx, 45);

        load_contacts();

        ((MyScrollView) findViewById(R.id.SV)).setAlmostScrolledBottomRunnable(new Runnable() {
            public void run() {
                // Clearing the flag before loading stops repeated near-bottom events from starting
                // overlapping loads of the same page.
                if (hasnextpage) {
                    hasnextpage = false;
                    load_contacts();
                }
            }
        });

        findViewById(R.id.clearbtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((EditText) findViewById(R.id.searchET)).setText("");

            }
        });

        __setupTopImageButton(2, R.drawable.icon_retry, new View.OnClickListener() {
            public void onClick(View v) {

                // The retry button hides itself while the contacts are read again on a background
                // thread.
                __showTopImageButton(2, false);

                new Thread(new Runnable()
                {
                    public void run()
                    {

                        // The contact lists are replaced in full, then page is reset to 0 so the
                        // list is redrawn from the top.
                        F.SerializedContact serializedContact = ContactsUtil.getSerializedContact(ctx, false, true, true);
                        emails = new ArrayList<String>(serializedContact.emails.keySet());
                        names = new ArrayList<String>(serializedContact.emails.values());

                        // If the activity finished while contacts were being read, nothing is
                        // shown or reloaded.
                        if (finished)
                            return;

                        LeafUtility.toast(ctx, R.string.done);

                        page = 0;
                        load_contacts();

                    }
                }).start();

            }
        });


        ((EditText) findViewById(R.id.searchET)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {

                // An empty box shows the explanation text and hides the clear button; any text
                // does the reverse. Every change restarts at page 0, so the filtered lists are
                // rebuilt.
                if (s.toString().toLowerCase().length() == 0) {
                    __hide(R.id.clearbtn);
                    __show(R.id.exp);
                } else {
                    __show(R.id.clearbtn);
                    __hide(R.id.exp);
                }

                page = 0;
                load_contacts();
            }
        });

        findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MyScrollView) findViewById(R.id.SV)).scrollToTop();
            }
        });


    }


    /**
     * Clears hasnextpage before starting the worker, so no scroll event queues another load in the
     * meantime; the real work runs off the UI thread.
     */
    private void load_contacts() {
        hasnextpage = false;

        new Thread(new Runnable() {
            public void run() {
                _load_contacts();
            }
        }).start();
    }

    /**
     * synchronized runs overlapping loads on this activity one after another, so page and the
     * filtered lists are never updated by two threads at once. View changes are posted through
     * runOnUiThread, mostly inside addEmailView.
     */
    synchronized private void _load_contacts() {

        String txt2search = __getText(R.id.searchET).toLowerCase();
        final LinearLayout parent = (LinearLayout) findViewById(R.id.mainContent);

        __showLoadingIndicator(true);
        // Contacts are read on the first load only; later loads reuse the lists until the retry
        // button replaces them.
        if (emails == null) {
            F.SerializedContact serializedContact = ContactsUtil.getSerializedContact(ctx, true, true, true);
            emails = new ArrayList<String>(serializedContact.emails.keySet());
            names = new ArrayList<String>(serializedContact.emails.values());
        }
        __hideLoadingIndicator();


        // With no email contacts at all, the login-sync flow moves on; otherwise a none message is
        // shown.
        if (emails.size() == 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    noEmailContactBehavior();
                }
            });

        } else {

            // remove load more
            if (page == 0) {
                // Page 0 clears every row because the list is being rebuilt; later pages only
                // remove the trailing load-more row before appending.
                runOnUiThread(new Runnable() {
                    public void run() {
                        parent.removeAllViews();
                    }
                });
            } else {
                __removeLoadMoreTextView(parent);
            }

            // Search is a case-insensitive substring match on either the address or the name. The
            // filter is built only on page 0 and reused by later pages of the same search.
            if (txt2search.length() > 0) {
                if (page == 0) {
                    emailsForSearch = new ArrayList<String>();
                    namesForSearch = new ArrayList<String>();
                    for (int idx = 0; idx < emails.size(); idx++) {
                        if (emails.get(idx).toLowerCase().indexOf(txt2search) != -1 || names.get(idx).toLowerCase().indexOf(txt2search) != -1) {
                            emailsForSearch.add(emails.get(idx));
                            namesForSearch.add(names.get(idx));
                        }
                    }

                }

                if (emailsForSearch != null && emailsForSearch.size() > 0) {
                    // Page window example: with itemsperpage 20 and page 1, end is 40 and start is
                    // 20. The loop also stops at the list size.
                    int end = (page * itemsperpage) + itemsperpage;
                    int start = end - itemsperpage;
                    for (int idx = start; idx < end && idx < emailsForSearch.size(); idx++) {
                        addEmailView(namesForSearch.get(idx), emailsForSearch.get(idx), parent);
                    }

                    // A further page exists only if items remain past end. For example, 45 matches
                    // with end 40 leave 5 for the next page.
                    hasnextpage = emailsForSearch.size() > end;
                    if (hasnextpage)
                        __addLoadMoreTextView(parent);
                }
            } else {
                // Without a search, page 0 first adds a row for each saved address found in
                // contacts; addEmailView puts these checked rows at the top.
                if (page == 0)
                {
                    for (String contact_email : panic_email_to) {
                        int idx = emails.indexOf(contact_email);
                        if (idx >= 0) {
                            addEmailView(names.get(idx), emails.get(idx), parent);
                        }
                    }
                    updateSelectedCount();
                }

                int end = (page * itemsperpage) + itemsperpage;
                int start = end - itemsperpage;


                // Selected contacts already have their row from the first page.
                for (int idx = start; idx < end && idx < emails.size(); idx++) {
                    // The window counts all contacts, selected ones included, so a page can add
                    // fewer than itemsperpage new rows.
                    if (!panic_email_to.contains(emails.get(idx)))
                        addEmailView(names.get(idx), emails.get(idx), parent);
                }

                // Saved addresses with no matching contact still need a row. It runs on the UI
                // thread after the rows queued above, which take their addresses off the list.
                if (page == 0)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            prependMissingEmail();
                        }
                    });

                hasnextpage = emails.size() > end;
                if (hasnextpage)
                    __addLoadMoreTextView(parent);

            }

            // page advances after every non-empty load, search or not, so the next call renders
            // the following window.
            page++;
        }
    }

    /**
     * Adds a row for each saved address still in the clone, using the address as its name. These
     * rows are checked, so addEmailView puts each at the top and removes it from the clone.
     * Because this runs on the UI thread, that removal happens during the loop, which is why the
     * loop walks a copy.
     */
    private void prependMissingEmail() {
        if (panic_email_to_clone.size() > 0) {
            LinearLayout parent = (LinearLayout) findViewById(R.id.mainContent);
            for (String e : new ArrayList<String>(panic_email_to_clone))
                addEmailView(e, e, parent);
            panic_email_to_clone.clear();
        }
    }

    private void noEmailContactBehavior() {
        if (gologinsync) {
            myFinish();
            return;
        } else {
            __addNoneAtTheMomentTextView((ViewGroup) findViewById(R.id.mainContent));
            // The top button is forced visible with Done, so the user can leave without saving.
            findViewById(R.id.topTextBtn).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.topTextBtn)).setText(R.string.done);
            __hide(R.id.searchRL);
        }
    }


    /**
     * Builds one contact row on whichever thread calls it, but attaches it only inside
     * runOnUiThread. The checkbox carries the address as its tag, and tapping anywhere on the row
     * clicks the checkbox.
     */
    private void addEmailView(String name, final String email, final ViewGroup parent) {
        final View itemView = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_text_thumbnail_view, parent, false);

        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((CheckBox) itemView.findViewById(R.id.checkbox)).performClick();
            }
        });


        ((TextView) itemView.findViewById(R.id.text)).setText(name);
        ((TextView) itemView.findViewById(R.id.text2)).setVisibility(View.VISIBLE);
        ((TextView) itemView.findViewById(R.id.text2)).setText(email);


        itemView.findViewById(R.id.date).setVisibility(View.GONE);

        final CheckBox cb = (CheckBox) itemView.findViewById(R.id.checkbox);
        cb.setVisibility(View.VISIBLE);
        cb.setTag(email);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Adds or removes the tagged address without creating duplicates, then updates the
                // top button and the title.
                String e = buttonView.getTag().toString();
                if (isChecked) {
                    if (panic_email_to.contains(e) == false) {
                        panic_email_to.add(e);
                    }
                } else {
                    panic_email_to.remove(e);

                }

                F.log("selected_emails=" + panic_email_to);

                selected_emails_changed();

            }
        });

        itemView.findViewById(R.id.borderbtm).setVisibility(View.VISIBLE);

        runOnUiThread(new Runnable() {
            public void run() {
                // Rows for addresses already selected are checked and inserted at index 0, so
                // selections sit above unselected rows. Checking here also fires the listener,
                // which finds the address already listed but still calls selected_emails_changed.
                if (panic_email_to.contains(email)) {
                    cb.setChecked(true);
                    parent.addView(itemView, 0);
                    panic_email_to_clone.remove(email);
                } else {
                    parent.addView(itemView);
                }
            }
        });
    }

    private void selected_emails_changed() {

        // Math.min(1, emails.size()) is 1 when there are contacts and 0 when there are none. The
        // button therefore becomes Save once at least one address is selected, or on any change
        // when the contact list is empty.
        if (panic_email_to.size() >= Math.min(1, emails.size())) {
            findViewById(R.id.topTextBtn).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.topTextBtn)).setText(R.string.save);
        }

        updateSelectedCount();

    }

    private void updateSelectedCount() {
        runOnUiThread(new Runnable() {
            public void run() {
                // The title shows the selected count over the total number of contacts, for
                // example (2/57).
                __updateWindowTitle(getString(R.string.emailcontact) + " (" + panic_email_to.size() + "/" + emails.size() + ")");
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // Back first clears a non-empty search. With an empty search it is ignored in the
        // login-sync flow, which can then be left only through the top button.
        if (__getText(R.id.searchET).length() > 0) {
            findViewById(R.id.clearbtn).performClick();

        } else {
            if (gologinsync)
                return;
            super.onBackPressed();
        }
    }

    private void myFinish() {
        // In the login-sync flow, exiting stores the current epoch seconds as
        // lastremind_no_em_contact in Settings and the DB, opens LoginSyncActivity, and finishes
        // this screen two seconds later.
        if (gologinsync) {
            Settings.lastremind_no_em_contact = LeafUtility.getEpochSeconds();
            DB.saveMySettings(ctx, "lastremind_no_em_contact", "" + Settings.lastremind_no_em_contact);
            F.openActivity(ctx, LoginSyncActivity.class);
            handler.postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 2000);
        } else
            finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
