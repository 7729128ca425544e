/*
 * Shows the about screen. It sets a version line read through F.getBuildConfigValue, and an HTML
 * description with the terms URL put in. It shows a "powered by" link only when the package name
 * is outside the com.leaf.app prefix.
 */
package com.leaf.app;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

public class AboutUsActivity extends LeafActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_aboutus); 
        
        __setSideMenuAndBackBtn(false,true);
        __setupWindowTitle("");

        ((TextView)findViewById(R.id.text)).setText("Version "+ F.getBuildConfigValue(ctx, "VERSION_NAME"));

		TextView t = ((TextView)findViewById(R.id.about_app_tv));

        // The description carries the placeholder text termsurl, which is swapped for the terms
        // and privacy URL resource. Newlines become <br> because HTML parsing would otherwise fold
        // them into spaces.
        String content = getString(R.string.about_app_desc).replace("termsurl", getString(R.string.appspecific_tnc_privacy_policy_url)).replace("\n","<br>");
        // The Html.fromHtml overload with a mode flag exists only from API 24, so older devices
        // use the single-argument form.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // For 24 and above.
            t.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        } else {
            // For below 24
            t.setText(Html.fromHtml(content));
        }

		// Without LinkMovementMethod, anchors in the parsed HTML render as links but do not
		// respond to taps.
		t.setMovementMethod(LinkMovementMethod.getInstance());

        // An empty description resource replaces the parsed text with a fixed label, and the whole
        // TextView then opens the terms URL when tapped.
        if(getString(R.string.about_app_desc).length() == 0){
            t.setText("Service Terms & Privacy Policy");
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LeafUtility.openExternalURL(ctx, getString(R.string.appspecific_tnc_privacy_policy_url));
                }
            });
        }


        TextView poweredByTv = ((TextView)findViewById(R.id.poweredby_tv));
        if(ctx.getPackageName().startsWith("com.leaf.app")) {
            poweredByTv.setVisibility(View.GONE);
        }else{
            poweredByTv.setVisibility(View.VISIBLE);
            LeafUI.textviewMakeBold(poweredByTv, "Acme Neighbourhood Hub");
            poweredByTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LeafUtility.openExternalURL(ctx, "http://acme-neighbourhood.example");
                }
            });
        }

        __delaySetupPage();
	}

	/**
	 * All views are set up in onCreate, so nothing is left to do here.
	 */
	@Override
	protected void setupPage() {
		// shall be blank here,
		
	}
}
