/*
 * Lists the users whose ids appear in Settings.blocked, taking names and photos from the local
 * users table, and unblocks a user when that row is tapped. __refreshSettingsBeforeDisplayUI runs
 * first, so setupPage reads the refreshed block list. Each unblock removes its row once the call
 * completes, and the "none at the moment" text appears when no rows remain.
 */
package com.leaf.app.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.Settings;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;

public class BlockedUserActivity extends LeafActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_linearlayout);
		
		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(R.string.blocked_user);
		__refreshSettingsBeforeDisplayUI(new Runnable() {
			public void run() { setupPage(); }
		});
	}
	
	@Override
	protected void setupPage() {
		final LinearLayout parent = (LinearLayout) findViewById(R.id.mainContent);
		
		// Settings.blocked is placed directly inside the SQL IN clause, so it has the form of an
		// id list such as "3,17". An empty string skips the query and shows the placeholder.
		if (Settings.blocked.length() == 0) {
			__addNoneAtTheMomentTextView(parent);
		}else {
			DB db2 = DB.getInstance(ctx);
			try {
				// The finally block ends the transaction even if the query or the row building
				// throws.
				db2.beginTransaction(false);
				Cursor cursor = db2.rawQuery("SELECT * FROM users WHERE userid IN (" + Settings.blocked + ")");
				if (cursor.getCount() > 0) {
					// The 50dp photo size is converted to pixels once and reused for every row.
					final int pixels = LeafUI.convertDpToPx(ctx, 50);
					
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						LayoutInflater inflater = LayoutInflater.from(ctx.getBaseContext());
						final View itemView = inflater.inflate(R.layout.infl_text_thumbnail_view, parent, false);
						
						final int uid = cursor.getInt(cursor.getColumnIndex("userid"));
						String uname = cursor.getString(cursor.getColumnIndex("name"));
						String contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
						// A non-empty contact_name replaces the account name. For example, name
						// "A" with contact_name "B" shows "B".
						if (contact_name.length() > 0) uname = contact_name;
						
						// The inflated row keeps only the photo, the centred name and the bottom
						// border; the text and date views are hidden.
						itemView.findViewById(R.id.text).setVisibility(View.GONE);
						itemView.findViewById(R.id.date).setVisibility(View.GONE);
						
						MyImageView imageView = (MyImageView)itemView.findViewById(R.id.img);
						imageView.setVisibility(View.VISIBLE);
						imageView.setupProfilePhoto(uid, pixels);
						
						itemView.findViewById(R.id.centertext).setVisibility(View.VISIBLE);
						((TextView)itemView.findViewById(R.id.centertext)).setText(uname);
						itemView.findViewById(R.id.borderbtm).setVisibility(View.VISIBLE);
						
						itemView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								// The callback captures this row's view, so a completed unblock
								// removes exactly the tapped row.
								API.unblockUserAsync(ctx, uid, new Runnable() {
									public void run() { parent.removeView(itemView); 
									
										// After the last row is removed, the placeholder text
										// replaces the empty list.
										if (parent.getChildCount() == 0) __addNoneAtTheMomentTextView(parent);
									}
								} , true);
							}
						});
						
						parent.addView(itemView);
						
						cursor.moveToNext();
					}
				}else {
					// The blocked ids can match no local users rows; that case also shows the
					// placeholder.
					__addNoneAtTheMomentTextView(parent);
				}
				cursor.close();
				
				db2.setTransactionSuccessful();
			}finally {
				db2.endTransaction();
			}
		}
	}
	
	@Override 
    public void onResume() { 
		super.onResume(); 
    }
	@Override
	public void onBackPressed() {
		if (!__onBackPressedBehaviors()) return;
		
		super.onBackPressed();
	};
	@Override
	 public void onDestroy() {
       super.onDestroy();
     
	 }
}
