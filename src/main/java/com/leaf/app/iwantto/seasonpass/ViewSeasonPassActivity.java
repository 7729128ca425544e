/*
 * Shows a season-pass holder's Code 128 barcode with the pass validity and keeps it current. init
 * takes the pass data from the intent on the first build, and otherwise fetches it from the server
 * by id_season_pass_member; setupPage then draws the page and, when the barcode has a validity
 * period, schedules refreshBarcodeRunnable, which hides the barcode and calls init again. Because
 * loadCount is non-zero after the first build, each refresh goes through the server fetch. A
 * detected screenshot closes the screen and reports the barcode to the server.
 */
package com.leaf.app.iwantto.seasonpass;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.leaf.app.iwantto.LeafIDCardActivity;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.RightSideMenuItem;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.RightSideMenu;
import com.leaf.app.util.UI;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import org.json.JSONException;

public class ViewSeasonPassActivity extends LeafActivity {

    private String barcode;
    private int barcode_valid_secs;
    private String start_date_time;
    private String end_date_time;
    private String unitid;
    private String group_name;
    private int id_season_pass_member;
    /**
     * Counts setupPage runs; 0 means the intent extras may still be used, any higher value forces
     * a server fetch.
     */
    private int loadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!F.isAdmin()) {
            // FLAG_SECURE stops the window content from appearing in screenshots and screen
            // recordings; admins are exempt.
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE, android.view.WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.layout_view_seasonpass);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(getString(R.string.my_season_pass));

        rightmenu = new RightSideMenu(1, ctx);
        if (!LeafAppSDKManager.getIsSdkMode()) {
            rightmenu.addItem(new RightSideMenuItem(getString(R.string.create_shortcut), R.drawable.icon_shortcut, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightmenu.hide();
                    Intent intent = new Intent(ctx, ViewSeasonPassActivity.class);
                    // The shortcut carries only the member id, so opening it goes through the
                    // fetch branch of init. The label always inserts ", " between unitid and
                    // group_name, even when unitid is empty.
                    intent.putExtra("id_season_pass_member", id_season_pass_member);
                    LeafUtility.createShortcut(ctx, intent, unitid + ", " + group_name, R.drawable.qrcode);
                }
            }));
            rightmenu.updateMenu();
            __setupTopImageButton(1, R.drawable.extra_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightmenu.toggle();
                }
            });
        }

        // The content stays hidden until setupPage has the data, so no blank or stale pass is
        // shown while loading.
        findViewById(R.id.mainContent).setVisibility(View.INVISIBLE);
        init();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int this_season_pass_member = intent.getIntExtra("id_season_pass_member", 0);
        // A reload happens only for a different pass: loadCount is reset so the new intent's
        // extras can be used, and the pending refresh for the old pass is removed so it cannot
        // fire against the new data.
        if (this_season_pass_member != id_season_pass_member) {
            loadCount = 0;
            handler.removeCallbacks(refreshBarcodeRunnable);
            setIntent(intent);
            init();
        }
    }

    public void init() {
        barcode = getIntent().getStringExtra("barcode");
        barcode_valid_secs = getIntent().getIntExtra("barcode_valid_secs", 0);
        start_date_time = getIntent().getStringExtra("start_date");
        end_date_time = getIntent().getStringExtra("end_date");
        unitid = getIntent().getStringExtra("unitid");
        group_name = getIntent().getStringExtra("group_name");
        id_season_pass_member = getIntent().getIntExtra("id_season_pass_member", 0);

        // The extras are used only when every display field is present and no build has run yet;
        // otherwise a positive member id triggers a fetch, and anything else closes the screen.
        if (loadCount == 0 && barcode != null && start_date_time != null && end_date_time != null && unitid != null && group_name != null) {
            __delaySetupPage();
        }
        else if (id_season_pass_member > 0) {
            __showLoadingIndicator(false);
            API.postAsync(ctx, "iwantto/seasonpass.php", "get_barcode=1&id_season_pass_member=" + id_season_pass_member, new API.APIResponseHandler() {
                @Override
                public void processResponse(API.APIResponse response) {
                    // The response is ignored once the screen is gone or finishing.
                    if (ctx != null && !finished) {
                        __hideLoadingIndicator();
                        if (response.ok()) {
                            try {
                                barcode = response.obj.getString("barcode");
                                barcode_valid_secs = response.obj.getInt("barcode_valid_secs");
                                // Dates come from the server unformatted here, so they are
                                // combined and formatted the same way the list screen does before
                                // being shown.
                                start_date_time = F.dateformatter_nicedatetime_withday.format(F.convertSqlDateTimeToDate(response.obj.getString("start_date") + " " + response.obj.getString("start_time")));
                                end_date_time = F.dateformatter_nicedatetime_withday.format(F.convertSqlDateTimeToDate(response.obj.getString("end_date") + " " + response.obj.getString("end_time")));
                                unitid = response.obj.getString("unitid");
                                group_name = response.obj.getString("group_name");
                                __delaySetupPage();
                            } catch (JSONException e) {
                                // On a parse failure the indicator is hidden but setupPage is not
                                // called, so on the first load the content stays invisible.
                                e.printStackTrace();
                            }
                        }
                        else {
                            response.popupError(ctx, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Dismissing the error dialog closes the screen, since there
                                    // is no pass to show.
                                    finish();
                                }
                            });
                        }
                    }
                }
            });
        }
        else {
            finish();
        }
    }

    @Override
    protected void setupPage() {
        loadCount++;
        // Clears any notification tagged for this member's barcode, e.g. id 7 gives
        // "seasonpass_barcode7".
        NotifyManager.cancel(ctx, "seasonpass_barcode" + id_season_pass_member);
        TextView tv = (TextView) findViewById(R.id.tv);
        String t = getString(R.string.your_season_pass_to_x, unitid + (unitid.length() > 0 ? ", " : "") + group_name);
        tv.setText(t + "\n\n\n" + getString(R.string.validity) + ":\n" + start_date_time + " - " + end_date_time);
        LeafUI.textviewMakeBold(tv, getString(R.string.validity));
        // The title is enlarged by 1.2 times and bolded, and the "validity" label is bolded too,
        // by matching each text inside the combined string.
        LeafUI.textviewSetRelativeSize(tv, t, 1.2f);
        LeafUI.textviewMakeBold(tv, t);
        ImageView barcodeimg = (ImageView) findViewById(R.id.barcodeimg);

        // The barcode is drawn at the image view's current width and height.
        UI.generateBarcodeCode128(ctx, barcode, barcodeimg, barcodeimg.getWidth(), barcodeimg.getHeight());
        // A refresh hid the expired barcode; the new one shows.
        barcodeimg.setVisibility(View.VISIBLE);

        startScreenshotDetector();

        ((TextView) findViewById(R.id.howtouse_tv)).setText(R.string.howtouse_barcode_leaf_id);
        findViewById(R.id.leafidcardbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                F.openActivity(ctx, LeafIDCardActivity.class);
            }
        });

        findViewById(R.id.mainContent).setVisibility(View.VISIBLE);

        if (barcode_valid_secs != 0 && barcode_valid_secs > 0) {
            // Schedules a refresh when the barcode has a lifetime, e.g. 60 seconds posts after
            // 60000 ms; a zero or negative value cancels any pending refresh.
            handler.postDelayed(refreshBarcodeRunnable, barcode_valid_secs * 1000);
        }
        else {
            handler.removeCallbacks(refreshBarcodeRunnable);
        }
    }

    @Override
    protected void onScreenshotDetected() {
        finish();
        // finish runs before the report is sent, so the pass closes at once; the report includes
        // the member id, the URL-encoded barcode and the screenshot flag.
        API.postAsync(ctx, "iwantto/seasonpass.php", "id_season_pass_member=" + id_season_pass_member + "&barcode=" + F.urlEncode(barcode) + "&screenshot_detected=1", new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse response) {
                if (ctx != null && !finished) {
                    response.ok();
                }
            }
        });
    }

    /**
     * Runs when the barcode lifetime ends: hides the old barcode and calls init, which fetches a
     * new one from the server because loadCount is already above zero, or closes the screen if the
     * member id is not positive.
     */
    private Runnable refreshBarcodeRunnable = new Runnable() {
        @Override
        public void run() {
            LeafUtility.toast(ctx, R.string.barcode_expired_regenerating);
            ((ImageView) findViewById(R.id.barcodeimg)).setVisibility(View.INVISIBLE);
            init();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
