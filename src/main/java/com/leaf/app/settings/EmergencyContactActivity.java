/*
 * Lets the user choose which friends receive panic alerts, up to Settings.maxpanicto of them.
 * onCreate leaves at once when emergency contacts are disabled. Otherwise it hands setupPage to
 * __refreshSettingsBeforeDisplayUI as a callback. setupPage lists friends from the local users
 * table and pre-checks those already in Settings.panicpushto. Every checkbox keeps the shared
 * panic_to list in step. The top button posts panic_to to the server, and only on success copies
 * it into Settings and the local settings table before opening EmailContactActivity, where back
 * also leads.
 */
package com.leaf.app.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.search.AddFriendActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;

public class EmergencyContactActivity extends LeafActivity {

	/**
	 * Friend ids as strings, parsed from Settings.panicpushto in setupPage; checkbox listeners
	 * edit it, and the title count and the post read it, so ids are always compared as userid+""
	 * text.
	 */
	private ArrayList<String> panic_to;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Settings.enable_emergency==0){
        	finish();
        	return;
        }
        
        setContentView(R.layout.layout_emergencycontact);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(getString(R.string.emergency_contacts));
        
        // setupPage is not called directly here; it runs only when
        // __refreshSettingsBeforeDisplayUI invokes this Runnable.
        __refreshSettingsBeforeDisplayUI(new Runnable(){
			@Override
			public void run() {
				setupPage();
			}
        });
    }
    
	@Override
	protected void setupPage(){
        findViewById(R.id.bluebox).setVisibility(View.VISIBLE);
        
        // panic_to must be filled before any addUserView call, because each row's initial check
        // state and its listener read it.
        panic_to = LeafUtility.splitStringToArrayList(Settings.panicpushto);
        // Settings.friends is pasted into the SQL IN clause below as an id list; when it is empty
        // the no-friends panel is shown instead of a list.
        if (Settings.friends.length()>0) {
        	findViewById(R.id.nofriendLL).setVisibility(View.GONE);
        	
            __setupTopTextButton(1, getString(R.string.next_nosymbol), new View.OnClickListener(){
    			@Override
    			public void onClick(View v) {
    		        __showLoadingIndicator(false);
    		        final String params = "panicto="+LeafUtility.joinList(panic_to);
    		        API.postAsync(ctx, "emergency/update-panic-to.php", params, new API.APIResponseHandler() {
    					@Override
    					public void processResponse(API.APIResponse ar) {
    						// When ctx is null the response is dropped without touching the UI.
    						if (ctx==null)
    							return;
    		
    		        		__hideLoadingIndicator();
    		        		if(ar.ok()){
    		                	// The local copy changes only after the server accepts, so a
    		                	// failed post leaves the stored setting as it was.
    		                	Settings.panicpushto = LeafUtility.joinList(panic_to);
    		                	DB.saveMySettings(ctx, "panicpushto", Settings.panicpushto);
    		                	LeafUtility.toast(ctx, R.string.saved);
    		                	myfinish();
    		        		} else if (ar.statusCode(-2)) {
    		        			LeafUI.showMessageBox(
    		        					ctx, 
    		        					getString(R.string.sorry),
    		        					String.format(getString(R.string.max_ppl_exceeded), Settings.maxpanicto+""),
    		        					null);
    		        		} else if (ar.statusCode(-3)) {
    		        			LeafUI.showMessageBox(
    		        					ctx, 
    		        					R.string.sorry,
    		        					R.string.emergencycontact_must_be_friend,
    		        					null);
    		        		} else
    		        			ar.popupError(ctx);
    		        	}
    		        });
    			}
            });
            
            DB db = DB.getInstance(ctx);
            
            try {
    	        // Query and rows share one transaction; endTransaction in finally runs even if the
    	        // query throws, and setTransactionSuccessful is reached only without an exception.
    	        db.beginTransaction(false);
    	        
    	        LinearLayout mainContent = (LinearLayout) findViewById(R.id.mainContent);
    	        
    	        // Sorts by lowercase contact_name when non-empty, else lowercase name, which
    	        // matches the label picked below; e.g. contact_name "bob" with name "Zed" sorts
    	        // under b.
    	        Cursor cursor = db.rawQuery("SELECT * FROM users WHERE userid IN ("+Settings.friends+") ORDER BY case when contact_name <> '' THEN LOWER(contact_name) ELSE LOWER(name) END ASC");
		    	if (cursor.getCount()>0) {
		    		cursor.moveToFirst();
		    		while(!cursor.isAfterLast()) { 
		    			int userid = cursor.getInt(cursor.getColumnIndex("userid"));
		    			String name = cursor.getString(cursor.getColumnIndex("name"));
		    			String contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
		    			if(contact_name.length()>0)
		    				name = contact_name;
		                
		            	addUserView(name, userid, mainContent);

		    			cursor.moveToNext();
		    		}
		    	}
		    	cursor.close();
            
		    	db.setTransactionSuccessful();
	    	} finally {
	   	    	db.endTransaction();
	    	}
            
            // Sets the "(n/max)" title once after all rows exist, covering the case where no row
            // fired the listener.
            selected_users_changed();
        } else {
        	findViewById(R.id.nofriendLL).setVisibility(View.VISIBLE);

            findViewById(R.id.nofriendbtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	    			F.openActivity(ctx, AddFriendActivity.class);
    				finish();
				}
            });
        }
	}
	
	private void addUserView(String name, final int userid, final ViewGroup cont) {
		final TextAndThumbnailView t = new TextAndThumbnailView(ctx, cont);
		t.getLeftImageView().setupProfilePhoto(userid);
		t.setBorderBtm(true);
		t.setCenterText(name);
		
		final View v = t.toView();
		
		// A tap on the row forwards to the checkbox's performClick, so it runs the same listener
		// and limit check as tapping the box.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				CheckBox cb = (CheckBox)v.findViewById(R.id.checkbox);
				cb.performClick();
			}
		});
	    
	    final CheckBox cb = (CheckBox)v.findViewById(R.id.checkbox);
	    cb.setVisibility(View.VISIBLE);
	    cb.setTag(userid);
	    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String uid = buttonView.getTag().toString();
				if (isChecked) {
					// With max 3 and three ids selected, ticking a fourth unchecks it again; that
					// refires this listener with false, where remove finds nothing and only the
					// title refreshes, then the message box shows.
					if (panic_to.size()>=Settings.maxpanicto && !panic_to.contains(uid)) {
						buttonView.setChecked(false);
						LeafUI.showMessageBox(
								ctx,
								getString(R.string.sorry),
								String.format(getString(R.string.max_ppl_exceeded), Settings.maxpanicto+""),
								null
						);
						return;
					} else {
						if (!panic_to.contains(uid))
							panic_to.add(uid);
					}
				} else {
					// uid is a String, so this is remove(Object) by equality, not removal by
					// index.
					panic_to.remove(uid);
				}
				F.log("selected_uids="+panic_to);
				selected_users_changed();
			}
	    });
	    
	    // The listener is attached before this setChecked, so it fires with uid already in
	    // panic_to and neither adds it again nor hits the limit. Each checked row is inserted at
	    // index 1, so checked rows end up in reverse sort order. Index 1 needs mainContent to
	    // already hold at least one child.
	    if (panic_to.contains(userid+"")) {
	    	cb.setChecked(true);
			cont.addView(v, 1);//display at the 2nd row
	    } else {
	    	cont.addView(v);
	    }
    }
	
	private void selected_users_changed() {
		// With two of five picked this appends " (2/5)" to the title.
		__updateWindowTitle(getString(R.string.emergency_contacts)+" ("+panic_to.size()+"/"+Settings.maxpanicto+")");
	}
    
    @Override
    public void onResume(){
        super.onResume();
    }
    
    @Override
    public void onBackPressed() {
    	// Back does not post the selection; it moves on to EmailContactActivity just like a
    	// successful save.
    	myfinish();
    }
    
    private void myfinish(){
        F.openActivity(ctx, EmailContactActivity.class);
    	finish();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    
}
