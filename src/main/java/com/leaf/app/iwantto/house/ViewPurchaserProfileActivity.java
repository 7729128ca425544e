/*
 * Lists each purchaser profile of a house as a numbered gray title followed by a text block of
 * labelled fields. onCreate rebuilds the House from the "housejson" intent extra and finishes
 * unless at least one purchaser profile is present. staticView clears the container and rebuilds
 * it from house.purchaserProfiles, and back handling calls it again when isEditing is true.
 */
package com.leaf.app.iwantto.house;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.obj.House;
import com.leaf.app.obj.HousePurchaserProfile;
import com.leaf.app.obj.LeafActivity;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPurchaserProfileActivity extends LeafActivity {

	private House house;
	
	private LinearLayout mainContent;
	/**
	 * Read by onBackPressed to choose between rebuilding the static view and leaving; staticView
	 * resets it to false.
	 */
	private boolean isEditing = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String housejson = getIntent().getStringExtra("housejson");
        if(housejson != null){
	        try {
				house = House.fromJsonObject(ctx, new JSONObject(housejson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        // A null house, a null list or an empty list all finish the activity before any layout is
        // set.
        if(house == null || house.purchaserProfiles == null || house.purchaserProfiles.size() == 0){
        	finish();
        	return;
        }
        setContentView(R.layout.layout_linearlayout);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(getString(R.string.purchaser_profile), house.unitid + ", " + house.groupName); 
        mainContent = (LinearLayout)findViewById(R.id.mainContent);
        __delaySetupPage();
    }
	
	@Override
	protected void setupPage(){
		staticView();
	}
	
	private void staticView(){
		isEditing = false;
		// Removing the old views first lets staticView be called again without stacking duplicate
		// sections.
		mainContent.removeAllViews();
		for(int i=0;i<house.purchaserProfiles.size();i++){
			// Numbering starts at 1, so i = 0 gives the title "<purchaser_profile label> 1".
			__addDarkGrayTitleTextView(mainContent, getString(R.string.purchaser_profile) + " " + (i+1));
			HousePurchaserProfile p = house.purchaserProfiles.get(i);
			TextView tv = getTV(p);
			mainContent.addView(tv);
		}
	}
	
	private TextView getTV(HousePurchaserProfile p){
		TextView tv = new TextView(ctx);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setTextSize(16);
		int d = LeafUI.convertDpToPx(ctx, 8);
		tv.setPadding(d, d, d, d);
		tv.setTextColor(Color.BLACK);
		
		String textString = "";
		
		// Only null is checked here, so an empty string still adds its label with a blank value.
		if(p.name != null){
			textString += "\n\n" + getString(R.string.name) + "\n" + p.name;
		}
		if(p.ic_number != null){
			textString += "\n\n" + getString(R.string.ic_number) + "\n" + p.ic_number;
		}
		if(p.home_phone_number != null){
			textString += "\n\n" + getString(R.string.home_phone_number) + "\n" + p.home_phone_number;
		}
		if(p.mobile_phone_number != null){
			textString += "\n\n" + getString(R.string.mobile_phone_number) + "\n" + p.mobile_phone_number;
		}
		if(p.address != null){
			textString += "\n\n" + getString(R.string.address) + "\n" + p.address;
		}
		if(p.email_address != null){
			textString += "\n\n" + getString(R.string.email_address) + "\n" + p.email_address;
		}
		
		// Trimming drops the "\n\n" before the first field. If all six fields are null, the view
		// shows empty text.
		tv.setText(textString.trim());
		// Labels are bolded without a trailing newline, so any identical words elsewhere in the
		// text can match as well.
		LeafUI.textviewMakeBold(tv, getString(R.string.name));
		LeafUI.textviewMakeBold(tv, getString(R.string.home_phone_number));
		LeafUI.textviewMakeBold(tv, getString(R.string.mobile_phone_number));
		LeafUI.textviewMakeBold(tv, getString(R.string.email_address));
		LeafUI.textviewMakeBold(tv, getString(R.string.address));
		LeafUI.textviewMakeBold(tv, getString(R.string.ic_number));
		
		return tv;
	}

	@Override
    public void onResume(){
    	super.onResume();
    }
    
    @Override
    public void onBackPressed(){
        if(!__onBackPressedBehaviors()) return;
    	// When isEditing is set, back press returns to the static list instead of closing the
    	// screen.
    	if(isEditing){
    		staticView();
    	} else {
    		super.onBackPressed();
    	}
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
}
