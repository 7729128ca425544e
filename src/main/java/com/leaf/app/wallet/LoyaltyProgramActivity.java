/*
 * Shows the loyalty program page, which for now holds only a "none at the moment" message under
 * the standard window title and back button.
 */
package com.leaf.app.wallet;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.leaf.app.obj.LeafActivity;
import com.leaf.appsdk.R;

public class LoyaltyProgramActivity extends LeafActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_linearlayout);
        __setSideMenuAndBackBtn(false,true);
        __setupWindowTitle( R.string.loyalty_program );
        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        LinearLayout mainLL = (LinearLayout) findViewById(R.id.mainContent);
        mainLL.removeAllViews();
        __addNoneAtTheMomentTextView(mainLL);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(resumeCount>1);
    }

    @Override
    public void onBackPressed() {
        // __onBackPressedBehaviors returning false means the back press has been handled there, so
        // the activity is not closed.
        if(!__onBackPressedBehaviors()) return;
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
