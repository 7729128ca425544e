/*
 * Shows the user's leaf points balance and a list of points earned and spent, as the server
 * reports them. setupPage first shows the balance from DB.getLeafPointsAvailable, then posts to
 * the store endpoint. The reply updates the shared Settings.leafpoints and the saved settings,
 * after which the balance is redrawn and the history rows are built. onResume only redraws the
 * balance.
 */
package com.leaf.app.wallet;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leaf points balance and the history of points earned and spent.
 */
public class LeafPointsActivity extends LeafActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_leafpoints);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.leafpoints);
        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        showBalance();
        __setText(R.id.getLeafPointsTV, R.string.explain_leafpoints);
        __setText(R.id.historyLabelTV, R.string.history);
        // The label stays hidden until a reply arrives; showHistory shows it again, even for an
        // empty list.
        __hide(R.id.historyLabelTV);

        API.postAsyncWithRetryButton(ctx, "store/my-leafpoints.php", "", new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                // Once finished is set, the reply is dropped, so no views are touched after that.
                if (finished) return;
                try {
                    // Same settings key as the store list keeps.
                    Settings.leafpoints = ar.obj.getInt("myleafpoints");
                    DB.saveMySettings(ctx, "leafpoints", Settings.leafpoints + "");
                    showBalance();
                    showHistory(ar.obj.getJSONArray("history"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Points reserved by items in the carts are not available, as on the wallet page.
     */
    private void showBalance() {
        __setText(R.id.leafPointsRemainingTV, DB.getLeafPointsAvailable(ctx) + "");
    }

    private void showHistory(JSONArray history) throws JSONException {
        LinearLayout historyLL = (LinearLayout) findViewById(R.id.historyLL);
        // Clearing first means a second reply replaces the rows rather than adding to them.
        historyLL.removeAllViews();
        __show(R.id.historyLabelTV);
        if (history.length() == 0) {
            __addNoneAtTheMomentTextView(historyLL);
            return;
        }
        for (int i = 0; i < history.length(); i++) {
            JSONObject h = history.getJSONObject(i);
            int points = h.getInt("leafpoints");
            View row = LayoutInflater.from(ctx).inflate(R.layout.infl_two_textview, historyLL, false);
            ((TextView) row.findViewById(R.id.text)).setText(h.getString("desc"));
            ((TextView) row.findViewById(R.id.text2)).setText(LeafUtility.convertToSmartDateTime(ctx, h.getString("date")));
            TextView pointsTV = (TextView) row.findViewById(R.id.textright);
            pointsTV.setVisibility(View.VISIBLE);
            // Earned points are green with a plus sign, spent points red.
            pointsTV.setText((points > 0 ? "+" : "") + points);
            pointsTV.setTextColor(points > 0 ? Color.parseColor("#2e7d32") : Color.RED);
            row.setClickable(false);
            historyLL.addView(row);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onCreate, whose setup already shows the balance, so only later
        // resumes redraw it.
        if (resumeCount > 1) showBalance();
    }

    @Override
    public void onBackPressed() {
        // When __onBackPressedBehaviors returns false, the normal back handling is skipped.
        if (!__onBackPressedBehaviors()) return;
        super.onBackPressed();
    }
}
