package com.leaf.app.news;

import android.os.Bundle;
import android.view.View;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

/**
 * The welcome entry at the end of the news list: what the news page is for, and a button to
 * join or create a community.
 */
public class IntroNewsActivity extends LeafActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_intronews);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.news);
        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        __setText(R.id.titletv, getString(R.string.welcome_to_x, getString(R.string.app_name_full)));
        ((MyImageView) findViewById(R.id.img)).setupResourcePhoto(R.drawable.ic_launcher);
        __setText(R.id.content, R.string.intro_news_content);
        __setText(R.id.requestbtn, R.string.request_join_create_community);
        findViewById(R.id.requestbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UI.showRequestCommunityPopup(ctx);
            }
        });
    }
}
