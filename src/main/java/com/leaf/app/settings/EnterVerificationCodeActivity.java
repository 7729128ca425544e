/*
 * Sends a code the user types to the server and shows the outcome in a message box. onCreate
 * closes the screen when the feature is disabled. setupPage builds one text field and a submit
 * button whose handler posts the code and reads the reply.
 */
package com.leaf.app.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.uiobject.EditTextFormItem;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterVerificationCodeActivity extends LeafActivity {

	private EditTextFormItem vcodeET;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A value of 0 closes the screen before any layout is set.
        if (Settings.enable_verification_code==0) {
        	finish();
        	return;
        }

        setContentView(R.layout.layout_linearlayout);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(getString(R.string.verification_code));
        __delaySetupPage();
    }
    
    @Override
    protected void setupPage(){
        LinearLayout l = (LinearLayout)findViewById(R.id.mainContent);
        
        vcodeET = new EditTextFormItem(ctx, l, getString(R.string.verification_code), getString(R.string.verification_code_desc), "");
        l.addView(vcodeET.toView());
        vcodeET.focus();
        
        
        __setupTopTextButton(1, getString(R.string.submit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// An empty field is ignored with no message and no loading indicator.
            	if(vcodeET.getValue().length()==0)
            		return;
            	
            	__showLoadingIndicator(false);

            	// The code is URL-encoded because params is a form string, where a raw & or =
            	// would break the field apart.
            	String params = "code="+F.urlEncode(vcodeET.getValue());
            	API.postAsync(ctx, "user/verify-code.php", params, new API.APIResponseHandler(){
            		@Override
	        		public void processResponse(API.APIResponse ar) {
            			if (ctx==null)
	    	        		return;
            			
		                __hideLoadingIndicator();
            			
		        		// ar.ok() only gates the reply; the body's own "code" field picks the
		        		// outcome, and 1 puts msg into the welcome text.
		        		if(ar.ok()){
		        			try {
			        			JSONObject obj = ar.obj;
				                int success = obj.getInt("code");
				                String msg = obj.getString("msg");
				                if (success==1) {
				                	LeafUI.showMessageBox(
				                		ctx, 
				                		getString(R.string.success),
				                		getString(R.string.welcome_to_group_x, msg),
				                		null
				                	);
				                } else {
				                	// Shows the reply's "englishmsg" when present, otherwise falls
				                	// back to msg.
				                	String localized_msg = obj.optString("englishmsg", msg);
				                	LeafUI.showMessageBox(
				                		ctx, 
				                		getString(R.string.sorry),
				                		localized_msg,
				                		null
				                	);
				                }
		        			} catch (JSONException e) {
								// A reply missing "code" or "msg" is only logged; the indicator is
								// already hidden, so the user sees no message.
								e.printStackTrace();
							}
		        		} else {
		        			ar.popupError(ctx);
		        		}
		        	}
            	});
            }
        });
    }
    
    @Override
    public void onResume(){
        super.onResume();
    }
    
    
    @Override
    public void onBackPressed() {
    	// When the base behaviours report false, the default back handling is skipped.
    	if(!__onBackPressedBehaviors()) return;
        super.onBackPressed();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    
}
