/*
 * Shows the wallet page as a list of tappable rows: a LeafPoints row with the current balance from
 * DB that opens LeafPointsActivity, and, for admins only, a Community Store row that opens
 * StoresActivity. The page is rebuilt in setupPage, and onResume refreshes only the balance text
 * of the kept coin row.
 */
package com.leaf.app.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.store.StoresActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;

public class WalletActivity extends LeafActivity {
    /**
     * Kept as a field so onResume can update the balance without rebuilding the page; stays null
     * until setupPage runs.
     */
    TextAndThumbnailView coinTTI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_linearlayout);
        __setSideMenuAndBackBtn(false,true);
        __setupWindowTitle( R.string.wallet );
        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        LinearLayout mainLL = (LinearLayout) findViewById(R.id.mainContent);
        mainLL.removeAllViews();

        int padding = LeafUI.convertDpToPx( ctx, 7 );

        // coin
        coinTTI = new TextAndThumbnailView( ctx, mainLL );
        coinTTI.getLeftImageView().setupResourcePhoto( R.drawable.icon_coin );
        coinTTI.getLeftImageView().setPadding(padding,padding,padding,padding);
        // Concatenation with "" turns the numeric balance into text, e.g. 120 becomes "120".
        coinTTI.setCenterRightText( "" + DB.getLeafPointsAvailable( ctx ) ); // setup texts later on in onResume() again
        coinTTI.setCenterText( getString(R.string.leafpoints) );
        coinTTI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                F.openActivity( ctx, LeafPointsActivity.class );
            }
        });
        mainLL.addView( coinTTI.toView() );

        // store
        if(F.isAdmin()) {
            TextAndThumbnailView storetti = new TextAndThumbnailView( ctx, mainLL );
            storetti.getLeftImageView().setupResourcePhoto( R.drawable.w8_store );
            storetti.getLeftImageView().setPadding(padding,padding,padding,padding);
            storetti.setCenterText( "Community Store" );
            storetti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    F.openActivity( ctx, StoresActivity.class );
                }
            });
            mainLL.addView( storetti.toView() );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped and only later ones re-read the balance, for example after
        // returning from LeafPointsActivity where points may have changed.
        if(resumeCount>1) {
            // Guards against a resume that happens before setupPage has created the row.
            if(coinTTI!=null) {
                coinTTI.setCenterRightText( "" + DB.getLeafPointsAvailable( ctx ) ).toView();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(!__onBackPressedBehaviors()) return;
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
