/*
 * Lists the user's season passes fetched from the server, plus a button to request a new one.
 * setupPage clears the container, adds the request button and section title, then calls
 * loadMySeasonPass, which posts asynchronously and stores the returned array in arr before
 * processJson renders one row per entry. Submission rows open the request screen for that pass;
 * holder rows open ViewSeasonPassActivity with every value it needs passed in the intent. The
 * static needToRefreshList flag lets code outside this activity ask for a rebuild on the next
 * resume.
 */
package com.leaf.app.iwantto.seasonpass;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.uiobject.LoadingRetryView;
import com.leaf.common.view.MyScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeasonPassListActivity extends LeafActivity {

    private LinearLayout parent;
    private JSONArray arr;
    /**
     * Static so it can be set without a reference to this activity; onCreate and onPause clear it,
     * so only a set made while this screen is paused triggers a rebuild in onResume.
     */
    public static boolean needToRefreshList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        needToRefreshList = false;
        setContentView(R.layout.layout_linearlayout);
        parent = (LinearLayout) findViewById(R.id.mainContent);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(getString(R.string.season_pass));
        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        __setupTopTextButton(1, getString(R.string.help).toUpperCase(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeafUI.showMessageBox(ctx, R.string.season_pass_appspecific, R.string.season_pass_help, null);
            }
        });

        // Clears the previous rows, so a rebuild triggered from onResume does not duplicate the
        // button, title or list.
        parent.removeAllViews();

        TextAndThumbnailView btn = new TextAndThumbnailView(ctx, parent);
        btn.setCenterText(R.string.request_season_pass);
        btn.getRightImageView().setupResourcePhoto(R.drawable.arrow_right);
        btn.getRightImageView().setImageAlpha(150);
        btn.getRightImageView().setPadding(10, 10, 10, 10);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                F.openActivity(ctx, RequestSeasonPassActivity.class);
            }
        });
        parent.addView(btn.toView());

        __addDarkGrayTitleTextView(parent, getString(R.string.my_season_pass));

        loadMySeasonPass();
    }

    private void loadMySeasonPass() {
        // The loading view sits below the title until the response arrives, and is replaced by a
        // retry control on failure.
        LoadingRetryView loadingView = new LoadingRetryView(ctx, parent);
        loadingView.addToParent();
        API.postAsync(ctx, "iwantto/seasonpass.php", "get_all=1", new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse response) {
                // When ctx is null the response is dropped and nothing is drawn.
                if (ctx == null) {
                    return;
                }
                if (response.ok()) {
                    loadingView.remove();
                    try {
                        // If the key is missing or a row is malformed, the exception is only
                        // printed; the loading view is already gone, so the list stays empty
                        // without the "none" text.
                        arr = response.obj.getJSONArray("season_passes");

                        processJson();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    response.toastError(ctx);
                    loadingView.retry(new Runnable() {
                        @Override
                        public void run() {
                            // Retrying calls loadMySeasonPass again, which adds a fresh loading
                            // view and sends a new request.
                            loadMySeasonPass();
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns early when arr is null; an empty array shows the "none" message. Each key read with
     * getString or getInt throws if absent, stopping the loop, while rows added before it remain
     * on screen.
     */
    private void processJson() throws JSONException {
        if (arr == null) {
            return;
        }
        if (arr.length() > 0) {
            for (int i = 0;i < arr.length();i++) {
                JSONObject obj = arr.getJSONObject(i);
                String row_type = obj.getString("row_type");
                final String groupname = obj.getString("group_name");
                final String unitid = obj.getString("unitid");
                String title = obj.getString("title");
                String start_date = obj.getString("start_date");
                String end_date = obj.getString("end_date");
                String start_time = obj.getString("start_time");
                String end_time = obj.getString("end_time");
                final int id_season_pass = obj.getInt("id_season_pass");
                // The SQL date and time are joined with one space into a single datetime string
                // before parsing and formatting for display.
                final String nicestartdate = F.dateformatter_nicedatetime_withday.format(F.convertSqlDateTimeToDate(start_date + " " + start_time));
                final String niceenddate = F.dateformatter_nicedatetime_withday.format(F.convertSqlDateTimeToDate(end_date + " " + end_time));
                final boolean expired = obj.getInt("is_expired") == 1;

                // Clears any notification tagged for this pass, e.g. id_season_pass 42 gives the
                // tag "seasonpass42", since the list now shows its state.
                NotifyManager.cancel(ctx, "seasonpass" + id_season_pass);

                final TextAndThumbnailView tv = new TextAndThumbnailView(ctx, parent);
                tv.setBorderBtm(true);
                // The cast requires the layout to contain a MyScrollView with id SV.
                tv.getLeftImageView().checkScrollViewPositionBeforeFirstRegen((MyScrollView) findViewById(R.id.SV));

                if (row_type.equals("submission")) {
                    int is_approved = obj.getInt("is_approved");
                    // is_approved maps 1 to approved, -1 to rejected and any other value to
                    // pending; an expired pass has the expired text appended, e.g. -1 and expired
                    // gives the rejected text, " · ", then the expired text.
                    String status = getString(R.string.pending_approval);
                    if (is_approved == 1) {
                        status = getString(R.string.approved);
                    }
                    else if (is_approved == -1) {
                        status = getString(R.string.rejected);
                    }
                    if (expired) {
                        status = status + " · " + getString(R.string.expired);
                    }
                    tv.getLeftImageView().setupResourcePhoto(R.drawable.icon_report);
                    // The comma is added only when unitid is non-empty, e.g. "A-1" and "Block"
                    // give "A-1, Block", while an empty unitid gives just "Block".
                    tv.setText(title, unitid + (unitid.length() > 0 ? ", " : "") + groupname + "\n" + getString(R.string.validity) + ": " + nicestartdate + " - " + niceenddate, status);
                    tv.viewHolder.text2.setMaxLines(3);
                    // Each call colours only the matching substring of the status line, so the
                    // combined text of the status and "expired" gets two colours.
                    LeafUI.textviewSetColor(tv.viewHolder.text3, getString(R.string.pending_approval), Color.BLUE);
                    LeafUI.textviewSetColor(tv.viewHolder.text3, getString(R.string.rejected), Color.RED);
                    LeafUI.textviewSetColor(tv.viewHolder.text3, getString(R.string.expired), Color.RED);
                    LeafUI.textviewSetColor(tv.viewHolder.text3, getString(R.string.approved), ctx.getResources().getColor(R.color.darkergreen));
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ctx, RequestSeasonPassActivity.class);
                            // Only the id is passed, so the request screen works from
                            // id_season_pass rather than from the row data.
                            intent.putExtra("id_season_pass", id_season_pass);
                            startActivity(intent);
                        }
                    });
                }
                else if (row_type.equals("holder")) {
                    final String barcode = obj.getString("holder_barcode");
                    final int barcode_valid_secs = obj.getInt("holder_barcode_valid_secs");
                    final int id_season_pass_member = obj.getInt("holder_id_season_pass_member");

                    // The third line is empty for a valid holder pass, so only expired passes show
                    // a status.
                    tv.setText(getString(R.string.your_season_pass_to_x, unitid + (unitid.length() > 0 ? ", " : "") + groupname), getString(R.string.validity) + ": " + nicestartdate + " - " + niceenddate, expired ? getString(R.string.expired) : "");
                    tv.viewHolder.text.setMaxLines(3);
                    tv.getLeftImageView().setupResourcePhoto(R.drawable.qrcode);
                    LeafUI.textviewSetColor(tv.viewHolder.text3, getString(R.string.expired), Color.RED);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Expired passes show a message instead of opening the barcode screen.
                            if (expired) {
                                UI.showMessageBox(ctx, R.string.season_pass,  R.string.expired, null);
                            }
                            else {
                                Intent intent = new Intent(ctx, ViewSeasonPassActivity.class);
                                // The already formatted dates and all display fields are sent so
                                // ViewSeasonPassActivity can draw the pass on its first build
                                // without asking the server.
                                intent.putExtra("id_season_pass_member", id_season_pass_member);
                                intent.putExtra("barcode", barcode);
                                intent.putExtra("barcode_valid_secs", barcode_valid_secs);
                                intent.putExtra("start_date", nicestartdate);
                                intent.putExtra("end_date", niceenddate);
                                intent.putExtra("unitid", unitid);
                                intent.putExtra("group_name", groupname);
                                startActivity(intent);
                            }
                        }
                    });
                }
                else {
                    // Unknown row types are not shown
                    continue;
                }
                parent.addView(tv.toView());
            }
        }
        else {
            __addNoneAtTheMomentTextView(parent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A rebuild happens only after the first resume and only when the flag was set while this
        // screen was in the background; the flag is cleared first so a single request triggers a
        // single rebuild.
        if (resumeCount > 1 && needToRefreshList) {
            needToRefreshList = false;
            setupPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        needToRefreshList = false;
    }
}
