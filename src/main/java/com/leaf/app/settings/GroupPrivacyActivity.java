/*
 * Fetches from the server the ids of groups the user keeps private, then lists every local group
 * with a checkbox, where checked means not private. Toggling a box edits the shared private_gids
 * list and sets edited. Save posts the list and closes the screen. Back with unsaved edits asks
 * before leaving.
 */
package com.leaf.app.settings;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupPrivacyActivity extends LeafActivity {
	
	/**
	 * Group ids as strings, built from the server reply; the checkbox listeners and save_private
	 * both use it.
	 */
	private ArrayList<String> private_gids;
	/**
	 * Set by any user toggle, cleared only when a save succeeds; onBackPressed reads it.
	 */
	private boolean edited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_linearlayout);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.privacy_in_groups);
        __delaySetupPage();
    }
    
    @Override
    protected void setupPage() {
    	// The page and Save button are built only when the reply is ok.
    	API.postAsyncWithRetryButton(ctx, "user/get-group-privacy.php", null, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if (ctx==null)
					return;
        		
        		if (ar.ok()) {
		        	LinearLayout content = (LinearLayout) findViewById(R.id.mainContent);
		        	
		        	__setupTopTextButton(1, getString(R.string.save), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							save_private();
						}
		            });
		        	
		        	__addDarkGrayTextView(content, R.string.group_privacy_desc);
		        	
		    		DB db = DB.getInstance(ctx);
			    	try {
				    	db.beginTransaction(false);
			        	// Ids are kept as strings so they match gid+"" and the checkbox tag's
			        	// toString in contains and remove.
			        	JSONArray array = ar.obj.getJSONArray("private");
			        	private_gids = new ArrayList<String>();
			        	if (array.length()>0) {
			    			for (int i=0; i<array.length(); ++i) {
			    				private_gids.add(array.getInt(i)+"");
				    		}
			    		}
				    	
				    	Cursor cursor = db.rawQuery("SELECT * FROM groups");
				    	if (cursor.getCount()>0) {
				    		int imageSizeInPx = LeafUI.convertDpToPx(ctx, 50);
				    		
				    		cursor.moveToFirst();
				    		while(!cursor.isAfterLast()) { 
				    			final int gid = cursor.getInt(cursor.getColumnIndex("groupid"));
				    			final TextAndThumbnailView tt = new TextAndThumbnailView(ctx, content);
				    			tt.getLeftImageView().setupGroupPhoto(gid, imageSizeInPx);
				    			tt.setCenterText(cursor.getString(cursor.getColumnIndex("groupname")));
				    			tt.setBorderBtm(true);
				    			final CheckBox cb = tt.viewHolder.checkbox;
			            		cb.setVisibility(View.VISIBLE);
			            		// Every group starts checked and is unchecked if private. The
			            		// listener is attached afterwards, so these calls do not set
			            		// edited.
			            		cb.setChecked(true);
			            		if(private_gids!=null && private_gids.contains(gid+""))
			            			cb.setChecked(false);
			            		cb.setTag(gid);
			            		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			        				@Override
			        				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        					// The tag is set before the listener is attached, so it is
			        					// non-null for every user toggle.
			        					if(buttonView.getTag()!=null){
			        						edited = true;
			        						final String gid = buttonView.getTag().toString();
			        						// Unchecking marks the group private and checking
			        						// clears it; e.g. if group 7 is private and the user
			        						// ticks it, "7" is removed.
			        						if(!isChecked){
			        							if(!private_gids.contains(gid)){
			        								private_gids.add(gid);
			        							}
			        						} else {
			        							// A String argument makes this remove(Object) by
			        							// equality, not by index.
			        							if(private_gids.contains(gid))
			        								private_gids.remove(gid);
			        						}
			        					}
			        				}
			            		});
			            		// A tap on the row toggles the box, which runs the same listener.
			            		tt.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										cb.toggle();
									}
			            		});
			            		
			            		content.addView(tt.toView());
				    			
				    			cursor.moveToNext();
				    		}
				    	}
				    	cursor.close();
				    	
				    	// If the reply lacks a "private" array, the JSONException skips building
				    	// any rows and this commit, and endTransaction still runs.
				    	db.setTransactionSuccessful();
			        } catch (JSONException e) {
						e.printStackTrace();
					} finally {
				    	db.endTransaction();
			        }
        		}
			}
    	});
    }
    
    private void save_private(){
        __showLoadingIndicator(false);

        // An empty list marks every group as visible.
        String params = "private="+F.joinList(private_gids);
        API.postAsync(ctx, "user/save-group-privacy.php", params, new API.APIResponseHandler(){
    		@Override
    		public void processResponse(API.APIResponse ar) {
    			if (ctx==null)
	        		return;
        		
                __hideLoadingIndicator();

        		if(ar.ok()){
        			// Clears edited before closing, so the screen does not count the saved state
        			// as unsaved.
        			edited = false;
        			F.toast(ctx, R.string.saved);
        			finish();
	        	} else {
        			// On failure the screen stays open with edited still true, so back will still
        			// ask.
        			ar.toastError(ctx);
	        	}
        	}
        });
    }
    
    @Override
    public void onResume(){
        super.onResume();
    }
    
    @Override
    public void onBackPressed() {
    	if(!__onBackPressedBehaviors()) return;
    	
        // Yes closes the screen without saving; No, with its null listener, leaves the user on the
        // screen.
        if(edited){
    		UI.showPrompt(ctx, 
                R.string.sorry,
                R.string.unsaved_changes_confirm_exit, 
                R.string.yes,
                R.string.no, 
                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    finish();
                }
            }, 
            null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    
}
