/*
 * Shows a fixed list of two tappable form entries, each opening the in-app web browser on its own
 * digital-form address. The page is built entirely in onCreate and setupPage is left empty, so
 * nothing is loaded from the server.
 */
package com.leaf.app.iwantto.johor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.leaf.app.WebBrowserActivity;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.appsdk.R;

public class JohorFormListActivity extends LeafActivity {

    private LinearLayout mainContent;

    @Override
    protected void setupPage() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain a LinearLayout with id mainContent, since the cast fails
        // otherwise and every entry is appended to it.
        setContentView(R.layout.layout_linearlayout);
        mainContent = (LinearLayout) findViewById(R.id.mainContent);

        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle("Application Form");

        // The same tv variable is reused for the second entry; this works because each entry is
        // added to mainContent before tv is reassigned.
        TextAndThumbnailView tv = new TextAndThumbnailView(ctx, mainContent);
        tv.setCenterText("Income Tax Submission Form");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, WebBrowserActivity.class);
                // The "no_action_bar_button" flag is passed alongside the URL to the browser
                // screen; the two entries differ only in the extra query flag on the URL.
                intent.putExtra("theurl", "https://forms.example/web/digital-form.php?id_digital_form=2&johor");
                intent.putExtra("no_action_bar_button", true);
                JohorFormListActivity.this.startActivity(intent);
            }
        });
        mainContent.addView(tv.toView());


        tv = new TextAndThumbnailView(ctx, mainContent);
        tv.setCenterText("Internet Application Form");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, WebBrowserActivity.class);
                intent.putExtra("theurl", "https://forms.example/web/digital-form.php?id_digital_form=2&johor&form2");
                intent.putExtra("no_action_bar_button", true);
                JohorFormListActivity.this.startActivity(intent);
            }
        });
        mainContent.addView(tv.toView());
    }
}
