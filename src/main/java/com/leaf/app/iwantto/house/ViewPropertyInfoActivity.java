/*
 * Shows a house's property details as a single scrolling list: header views for each person in
 * charge, then a text block of the filled-in property fields, then a title row, followed by the
 * progress photos as adapter rows. onCreate rebuilds the House from the "housejson" intent extra
 * and closes the screen if it or its property info is missing. setupPage reads the house, the list
 * view and the photos list that onCreate sets up. headerCount records how many header views sit
 * above the photo rows so that clicks can be mapped back to photos.
 */
package com.leaf.app.iwantto.house;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.leaf.app.adapter.BigPhotoArrayAdapter;
import com.leaf.app.obj.BigPhotoItem;
import com.leaf.app.obj.DbUser;
import com.leaf.app.obj.House;
import com.leaf.app.obj.HousePropertyInfo;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.view.MyListView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPropertyInfoActivity extends LeafActivity {

	/**
	 * Parsed from the intent in onCreate; when setupPage runs it is non-null and has non-null
	 * propertyInfo.
	 */
	private House house;
	
	private MyListView photosListView;
	private BigPhotoArrayAdapter photosListAdapter;
	
	private ArrayList<BigPhotoItem> photos;
	/**
	 * Number of header views added in setupPage; list positions below this value are headers, not
	 * photos.
	 */
	private int headerCount = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String housejson = getIntent().getStringExtra("housejson");
        if(housejson != null){
	        try {
				// A JSON parse failure is only printed, which leaves house null so the check below
				// finishes the activity.
				house = House.fromJsonObject(ctx, new JSONObject(housejson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        // Finishes before setContentView, so setupPage never sees a null house or propertyInfo.
        if(house == null || house.propertyInfo == null){
        	finish();
        	return;
        }
        setContentView(R.layout.layout_house_property_info);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.property_info_progress, house.unitid + ", " + house.groupName); 
        photosListView = (MyListView)findViewById(R.id.photosLV);
        photos = new ArrayList<BigPhotoItem>();
        __delaySetupPage();
    }
	
	@Override
	protected void setupPage(){
		if(house.propertyInfo.person_in_charges.size() > 0){
			for(int i=0;i<house.propertyInfo.person_in_charges.size();i++){
				final DbUser u = house.propertyInfo.person_in_charges.get(i); 
				// Entries with userid 0 get no header row.
				if(u.userid != 0) {
					View personView = LayoutInflater.from(ctx).inflate(R.layout.infl_contact_user, photosListView, false);
					((MyImageView)personView.findViewById(R.id.ownerimg)).setupProfilePhoto(u.userid);
					((TextView)personView.findViewById(R.id.ownername)).setText(u.name);
					((TextView)personView.findViewById(R.id.ownerdesc)).setText(R.string.person_in_charge);
					personView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The click shows the chat, call and profile options for this person.
							UI.showUserOptionsPopup(ctx, u.userid, 0, new UI.UserOptions.Feature[]{ UI.UserOptions.Feature.Chat,UI.UserOptions.Feature.Call,UI.UserOptions.Feature.Profile }, true, false);
							
						}
					});
					photosListView.addHeaderView(personView);
					headerCount++;
				}
			}
		}
		
		// Each non-empty field adds "\n\n" + label + "\n" + value. For example, if only
		// project_name is "Alpha", the text is "\n\n<project_name label>\nAlpha", and trimming it
		// later removes the leading blank lines.
		String textString = "";
		if(house.propertyInfo.project_name != null && house.propertyInfo.project_name.length() > 0){
			textString += "\n\n" + getString(R.string.project_name) + "\n" +  house.propertyInfo.project_name;
		}
		if(house.propertyInfo.phase_name != null && house.propertyInfo.phase_name.length() > 0){
			textString += "\n\n" + getString(R.string.phase_name) + "\n" +  house.propertyInfo.phase_name;
		}
		if(house.propertyInfo.unit_number != null && house.propertyInfo.unit_number.length() > 0){
			textString += "\n\n" + getString(R.string.unit_number) + "\n" +  house.propertyInfo.unit_number;
		}
		if(house.propertyInfo.reference_number != null && house.propertyInfo.reference_number.length() > 0){
			textString += "\n\n" + getString(R.string.reference_number) + "\n" +  house.propertyInfo.reference_number;
		}
		if(house.propertyInfo.property_type != null && house.propertyInfo.property_type.length() > 0){
			textString += "\n\n" + getString(R.string.property_type) + "\n" +  house.propertyInfo.property_type;
		}
		if(house.propertyInfo.design != null && house.propertyInfo.design.length() > 0){
			textString += "\n\n" + getString(R.string.design) + "\n" +  house.propertyInfo.design;
		}
		if(house.propertyInfo.sale_date != null && house.propertyInfo.sale_date.length() > 0){
			textString += "\n\n" + getString(R.string.sale_date) + "\n" +  house.propertyInfo.sale_date;
		}
		if(house.propertyInfo.spa_price != null && house.propertyInfo.spa_price.length() > 0){
			textString += "\n\n" + getString(R.string.spa_price) + "\n" +  house.propertyInfo.spa_price;
		}
		if(house.propertyInfo.spa_date != null && house.propertyInfo.spa_date.length() > 0){
			textString += "\n\n" + getString(R.string.spa_date) + "\n" +  house.propertyInfo.spa_date;
		}
		if(house.propertyInfo.build_up_area != null && house.propertyInfo.build_up_area.length() > 0){
			textString += "\n\n" + getString(R.string.build_up_area) + "\n" +  house.propertyInfo.build_up_area;
		}
		if(house.propertyInfo.land_area != null && house.propertyInfo.land_area.length() > 0){
			textString += "\n\n" + getString(R.string.land_area) + "\n" +  house.propertyInfo.land_area;
		}
		if(house.propertyInfo.sales_person != null && house.propertyInfo.sales_person.length() > 0){
			textString += "\n\n" + getString(R.string.sales_person) + "\n" +  house.propertyInfo.sales_person;
		}
		
		// If every field is null or empty, no text header is added and headerCount is not
		// incremented.
		if(textString.trim().length() > 0){
			TextView tv = new TextView(ctx);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			tv.setTextSize(16);
			int d = LeafUI.convertDpToPx(ctx, 8);
			tv.setPadding(d, d, d, d);
			tv.setTextColor(Color.BLACK);
			if(F.api11above()){
				tv.setTextIsSelectable(true);
			}
			tv.setText(textString.trim());
			// Each label is passed with its trailing "\n", so the bolding targets the label line
			// rather than the same words inside a value.
			LeafUI.textviewMakeBold(tv, getString(R.string.project_name) + "\n");
			LeafUI.textviewMakeBold(tv, getString(R.string.phase_name) + "\n");
			LeafUI.textviewMakeBold(tv, getString(R.string.unit_number) + "\n");
			LeafUI.textviewMakeBold(tv, getString(R.string.reference_number) + "\n");
			LeafUI.textviewMakeBold(tv, getString(R.string.property_type) + "\n");
			LeafUI.textviewMakeBold(tv, getString(R.string.design) + "\n");
			LeafUI.textviewMakeBold(tv, getString(R.string.spa_price) + "\n");
			LeafUI.textviewMakeBold(tv, getString(R.string.spa_date) + "\n");
			LeafUI.textviewMakeBold(tv, getString(R.string.sale_date) + "\n");
			LeafUI.textviewMakeBold(tv, getString(R.string.build_up_area) + "\n");
			LeafUI.textviewMakeBold(tv, getString(R.string.land_area) + "\n");
			LeafUI.textviewMakeBold(tv, getString(R.string.sales_person) + "\n");
			photosListView.addHeaderView(tv);
			headerCount++;
		}
		
		if(house.propertyInfo.photos != null && house.propertyInfo.photos.size() > 0) {
			// Added as a header only when there are photos, so it counts toward the header offset
			// used by the click handler.
			View photosTitle = __addDarkGrayTitleTextView(null, R.string.progress_photos);
			photosListView.addHeaderView(photosTitle);
			headerCount++;
			
			for(int i=0;i<house.propertyInfo.photos.size();i++){
				HousePropertyInfo.HousePropertyInfoPhoto p = house.propertyInfo.photos.get(i);
				BigPhotoItem item = new BigPhotoItem();
				item.mainText1 = p.name;
				item.mainText2 = p.date;
				item.url = p.url;
				photos.add(item);
			}
			
			photosListAdapter = new BigPhotoArrayAdapter(ViewPropertyInfoActivity.this, R.layout.infl_bigphoto_text_item, photos, "spr-");
	        photosListView.setAdapter(photosListAdapter);
	        photosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Clicks on person, text or title headers are ignored. For example, with two
					// persons, a text block and a title, headerCount is 4, so position 4 maps to
					// photos.get(0).
					if(position < headerCount) return;
					String url = photos.get(position - headerCount).url;
					String filename = LeafUtility.getFilenameFromPath(url);
					// Looks for the photo in the cache directory under the same "spr-" prefix that
					// is passed to the adapter; if that file does not exist, the click does
					// nothing.
					File photoFile = new File(getCacheDir(), "spr-" + filename);
					if(photoFile.exists()){
						F.openViewPhotoActivity_WebPhoto(ctx, url, photoFile);
					}
				}
	        	
	        });
        } else {
        	photosListView.setAdapter(null);
        }
	}
	
	@Override
    public void onResume(){
    	super.onResume();
    }
    
    @Override
    public void onBackPressed(){
        // A false return from __onBackPressedBehaviors ends back handling here, so the activity
        // stays open.
        if(!__onBackPressedBehaviors()) return;
        super.onBackPressed();
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
}
