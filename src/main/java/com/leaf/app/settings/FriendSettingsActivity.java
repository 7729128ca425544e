/*
 * Shows two checkboxes backed by the local settings auto_add_contact and auto_accept_contact. Each
 * tick is sent to the server through API. On success the new value is written locally; on failure
 * the box is flipped back without sending the reversal.
 */
package com.leaf.app.settings;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.appsdk.R;
import com.leaf.common.uiobject.CheckBoxFormItem;

public class FriendSettingsActivity extends LeafActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_linearlayout);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.friend_settings);
        __delaySetupPage();
    }
    
    @Override
    protected void setupPage(){
    	LinearLayout l = (LinearLayout)findViewById(R.id.mainContent);
    	
    	// The box starts checked only when the stored setting is exactly "1".
    	l.addView(new CheckBoxFormItem(ctx, l, 
    		getString(R.string.auto_add_friends), 
    		getString(R.string.auto_add_friends_desc),
    		DB.getSettings(ctx, "auto_add_contact").equals("1"),
    		new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					// The tag is a one-shot flag. onFail sets it and then calls
					// setChecked(!isChecked), which refires this listener. That call clears the
					// tag and returns, so the revert is not sent to the server. Example: user
					// ticks, server fails, the box is unticked, and the listener sees the tag and
					// stops.
					if(buttonView.getTag()!=null){//happens when auto change via code. see ****
						buttonView.setTag(null);
						return;
					}
					
					Runnable onSuccess = new Runnable(){
						@Override
						public void run() {
							// The local value is written only from the success callback, so it
							// follows what the server accepted.
							DB.saveMySettings(ctx, "auto_add_contact", (isChecked?"1":"0"));
						}
					};
					Runnable onFail = new Runnable() {
						@Override
						public void run() {
							buttonView.setTag("reset");//****
							buttonView.setChecked(!isChecked);
						}
					};
					API.setAutoAddContactsAsFriend(ctx, isChecked, onSuccess, onFail);
				}
    	}).toView());
    	
    	l.addView(new CheckBoxFormItem(ctx, l, 
    		getString(R.string.allow_others_to_add), 
    		getString(R.string.allow_others_to_add_desc),
    		DB.getSettings(ctx, "auto_accept_contact").equals("1"),
    		new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					// Same one-shot tag guard as the auto-add box, set by this box's onFail.
					if(buttonView.getTag()!=null){//happens when auto change via code. see ****
						buttonView.setTag(null);
						return;
					}
					
					Runnable onSuccess = new Runnable(){
						@Override
						public void run() {
							DB.saveMySettings(ctx, "auto_accept_contact", (isChecked?"1":"0"));
						}
					};
					Runnable onFail = new Runnable() {
						@Override
						public void run() {
							buttonView.setTag("reset");//****
							buttonView.setChecked(!isChecked);
						}
					};
					// Same request, success and revert pattern as auto-add, for the auto-accept
					// setting.
					API.setAutoAcceptContactsAsFriend(ctx, isChecked, onSuccess, onFail);
				}
    	}).toView());
    }
    
    @Override
    public void onResume(){
        super.onResume();
    }
    
    @Override
    public void onBackPressed() {
    	if(!__onBackPressedBehaviors()) return;
        super.onBackPressed();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    
}
