/*
 * Shows a list of contacts read from the local contact_directory table joined with groups,
 * optionally limited to rows with is_police_bantuan = 1, and filtered to one group once a group id
 * is chosen. setupPage draws from the local table first, then asks the server for the full list;
 * on success the table is emptied and refilled in one transaction and the list is drawn again from
 * the database. refreshList, selectGroup and setCurrentGroupId call one another: picking a group
 * changes _currentGroupId, which redraws the list, and the equality check in setCurrentGroupId
 * ends that cycle. Tapping a row offers dial and copy actions built from its non-empty fields.
 */
package com.leaf.app.iwantto;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.leaf.app.database.DB;
import com.leaf.app.obj.DbContactDirectory;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;

import java.util.ArrayList;

import org.json.JSONException;

public class ContactDirectoryActivity extends LeafActivity {

	private LinearLayout mainContent;

	/**
	 * Static handle to the running activity, set in onCreate and cleared in onDestroy.
	 */
	public static ContactDirectoryActivity instance;
	
	/**
	 * A value of 0 or below means every group is listed; any positive id limits refreshList to
	 * rows of that group.
	 */
	private int _currentGroupId = 0;
	private boolean show_police_bantuan_only = false;
	/**
	 * Rows behind the current list; refreshList clears and refills it from the database, so it
	 * mirrors the table rather than the last server reply.
	 */
	private ArrayList<DbContactDirectory> contactArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		this.setContentView(R.layout.layout_linearlayout);
		
		// mainContent and contactArray must exist before setCurrentGroupId runs below, because a
		// changed id calls refreshList, which uses both.
		mainContent = (LinearLayout) this.findViewById(R.id.mainContent);
		contactArray = new ArrayList<DbContactDirectory>();
		this.__setSideMenuAndBackBtn(false, true);
		this.__setupWindowTitle(R.string.contact_directory, R.string.all_groups);
		
		// The field starts at 0, so an extra of 0 returns early here and the list is first built
		// by setupPage.
		setCurrentGroupId(getIntent().getIntExtra("groupid", 0));
		show_police_bantuan_only = getIntent().getBooleanExtra("show_police_bantuan_only", false);
		this.__delaySetupPage();
	}
	
	@Override
	protected void setupPage() {
		// Local rows are drawn first so the screen has content before the network reply arrives.
		refreshList();
		refreshApi();
	}
	
	private void refreshApi() {
		API.postAsyncWithRetryButton(ctx, "iwantto/contact-directory.php", "get=1", new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if(ar.ok()) {
					try {
						// A JSON error here skips both the table update and the redraw, leaving
						// the list as drawn from the old rows.
						contactArray = DbContactDirectory.fromJsonArray(ar.obj.getJSONArray("contacts"));

						// Replace the local cache with the server's list
						DB db = DB.getInstance(ctx);
						try {
							// The delete and every insert share one transaction;
							// setTransactionSuccessful is reached only if all statements succeed.
							db.beginTransaction(true);
							db.execute("DELETE FROM contact_directory");
							for(int i = 0; i < contactArray.size(); i++) {
								db.execute(contactArray.get(i).getInsertQuery());
							}
							db.setTransactionSuccessful();
						}
						catch(Exception e) {
							e.printStackTrace();
						}
						finally {db.endTransaction();}
						
						// The redraw reads the rows back from the table, which also replaces
						// contactArray as parsed with what was stored.
						refreshList();
						
					} 
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Returning early on an unchanged id is what stops refreshList, selectGroup and this method
	 * from calling each other without end.
	 */
	private void setCurrentGroupId(int groupid) {
		if(_currentGroupId == groupid) return;
		
		_currentGroupId = groupid;
		if(groupid == 0) {
			__updateWindowSubtitle(getString(R.string.all_groups));
		}
		else {
			__updateWindowSubtitle(DB.getGroupName(ctx, _currentGroupId));
		}
		refreshList();
	}
	
	/**
	 * Collects the distinct group ids of contactArray in first-seen order, e.g. rows in groups 5,
	 * 5, 7 give [5, 7], and returns true when at least one exists. With a single group and the
	 * grid string set to "0" that group is chosen directly; with popup set it also opens the
	 * picker, whose choice is applied only if it differs from the current id.
	 */
	private boolean selectGroup(boolean popup) {
		if(contactArray.size() > 0) {
			ArrayList<Integer> groupArray = new ArrayList<Integer>();
			for(int i = 0; i < contactArray.size(); i++) {
				DbContactDirectory cd = contactArray.get(i);
				// contains compares the boxed ids by value, so each group id is kept once.
				if(!groupArray.contains(cd.id_group)) {
					groupArray.add(cd.id_group);
				}
			}
			if(groupArray.size() > 0) {
				if(getString(R.string.appspecific_welcome_activity_using_grid).equals("0") && groupArray.size() == 1) {
					// Called from refreshList this nests one more refreshList; inside it the id
					// already matches, so setCurrentGroupId returns at once and the nesting stops
					// at one level.
					setCurrentGroupId(groupArray.get(0));
				}
				
				if(popup) {
					UI.showSelectGroupDialog(ctx, _currentGroupId, groupArray, false, false, null, true, false, new UI.GroupChangedListener(){
		
						@Override
						public void newGroupId(int gid) {
							if(gid != _currentGroupId) {
								setCurrentGroupId(gid);
							}
						}
					});
				}
				return true;
			}
		}
		return false;
	}
	
	private void refreshList() {
		// Views and rows are cleared before reading, so a failed query leaves an empty list and
		// the none-at-the-moment text.
		mainContent.removeAllViews();
		contactArray.clear();
		DB db = DB.getInstance(ctx);
		try {
			db.beginTransaction(false);
			// The join with groups drops any contact whose id_group has no matching groups row.
			Cursor c = db.rawQuery(
					"SELECT cd.*, g.groupname FROM contact_directory cd, groups g " + 
					"WHERE g.groupid = cd.id_group " + 
					(show_police_bantuan_only ? "AND cd.is_police_bantuan = 1 ":"")
					);
			// On an empty result the cursor is already after the last row, so the loop body never
			// runs.
			c.moveToFirst();
			while(!c.isAfterLast()) {
				DbContactDirectory co = new DbContactDirectory(ctx, c);
				contactArray.add(co);
				c.moveToNext();
			}
			c.close();
			db.setTransactionSuccessful();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {db.endTransaction();}
		
		if(contactArray.size() == 0) {
			this.__addNoneAtTheMomentTextView(mainContent);
			return;
		}

		// The change-group button and clickable header are set up only when a group exists, which
		// here is whenever there are rows.
		if(this.selectGroup(false)) {
			this.__setupTopImageButton(1, R.drawable.icon_change_group, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectGroup(true);
				}
			});
			this.__setupHeaderClickable(new View.OnClickListener() {
				public void onClick(View v) {
					selectGroup(true);
				}
			});
		}
		
		// Choosing the only group above has listed the rows already: they are listed once, here.
		mainContent.removeAllViews();
		int pad10 = UI.convertDpToPx(ctx, 10);
		for(int i = 0; i < contactArray.size(); i++) {
			final DbContactDirectory cd = contactArray.get(i);
			
			// With no group chosen every row is shown; otherwise only rows of the chosen group.
			if(_currentGroupId <= 0 || cd.id_group == _currentGroupId) {
				TextAndThumbnailView tv = new TextAndThumbnailView(ctx, mainContent);
				// The subtitle starts with the phone number even when it is empty, then adds email
				// and address on new lines only if non-empty; e.g. phone and address only give the
				// phone, a newline and the address.
				String subtitle = cd.phone_number;
				if(cd.email_address.length() > 0) subtitle += "\n" + cd.email_address;
				if(cd.address.length() > 0) subtitle += "\n" + cd.address;
				tv.setText(cd.contact_name, subtitle, null);
				// The tappable phone icon is added only when there is a number to dial.
				if(cd.phone_number.length() > 0) {
					tv.getRightImageView().setImageResource(R.drawable.icon_phone);
					tv.getRightImageView().setPadding(pad10, pad10, pad10, pad10);
					tv.getRightImageView().setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							F.dialPhonenumber(ctx, cd.phone_number);
						}
					});
				}
				tv.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Labels and runnables live in two parallel lists at matching indices, so
						// each branch must add one of each.
						ArrayList<String> optArray = new ArrayList<String>();
						final ArrayList<Runnable> optRunnableArray = new ArrayList<Runnable>();
						if(cd.phone_number.length() > 0) {
							optArray.add(getString(R.string.call) + " "+cd.phone_number);
							optRunnableArray.add(new Runnable() {
								public void run() {
									F.dialPhonenumber(ctx, cd.phone_number);
								}
							});
							optArray.add(getString(R.string.copy) + " "+cd.phone_number);
							optRunnableArray.add(new Runnable() {
								public void run() {
									F.copyText(ctx, cd.phone_number);
								}
							});
						}
						if(cd.email_address.length() > 0) {
							optArray.add(getString(R.string.copy) + " "+cd.email_address);
							optRunnableArray.add(new Runnable() {
								public void run() {
									F.copyText(ctx, cd.email_address);
								}
							});
						}
						if(cd.address.length() > 0) {
							optArray.add(getString(R.string.copy) + " "+cd.address);
							optRunnableArray.add(new Runnable() {
								public void run() {
									F.copyText(ctx, cd.address);
								}
							});
						}
						// A row with no phone, email or address opens no dialog when tapped.
						if(optArray.size() > 0) {
							UI.showSelectionDialog(ctx, getString(R.string.actions), optArray.toArray(new String[0]), optRunnableArray.toArray(new Runnable[0]));
						}
					}
				});
				mainContent.addView(tv.toView());
			}
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if(this.resumeCount > 0) {
		}
	}
	
	@Override
	public void onBackPressed() {
		if(!this.__onBackPressedBehaviors()) return;
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static handle keeps it from pointing at a destroyed activity.
		instance = null;
	}
}
