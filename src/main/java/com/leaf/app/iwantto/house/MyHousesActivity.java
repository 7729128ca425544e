/*
 * Lists the properties linked to the signed-in resident, fetched from the resident settings
 * endpoint: houses they own, parsed into House objects, and houses they live under, kept as raw
 * JSON. A current group id, taken from the intent and changeable through a picker, filters both
 * lists, where 0 means all groups. selectGroup gathers the distinct group ids from both sources
 * and, when there are any, enables the picker button and a clickable header. Owned rows show HTML
 * checkbox flags and open an action menu, while rows for houses lived under are display-only. A
 * static instance and a public refresh flag let other code ask for a rebuild on the next resume.
 */
package com.leaf.app.iwantto.house;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.DbGroup;
import com.leaf.app.obj.House;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHousesActivity extends LeafActivity {
	/**
	 * Assigned before super.onCreate and cleared in onDestroy, so outside code sees the live
	 * screen or null.
	 */
	public static MyHousesActivity instance;
	
	private LinearLayout parent;
	/**
	 * Makes the next onResume rebuild the rows from the arrays already held, without fetching
	 * again.
	 */
	public boolean needRefreshOnResume = false;
	
	/**
	 * Raw entries; refreshList reads groupid, unitid, groupname, ownername and tenant from each.
	 */
	private JSONArray underHouseArray;
	public ArrayList<House> ownedHouseArray;
	
	/**
	 * 0 shows every group; a positive id hides rows from other groups.
	 */
	private int _currentGroupId;
	
	protected void onCreate(Bundle savedInstanceState) {
		MyHousesActivity.instance = this;
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_linearlayout);
		
		parent = (LinearLayout)findViewById(R.id.mainContent);
		
		__setSideMenuAndBackBtn(false, true);

		__setupWindowTitle(getString(R.string.my_property_appspecific), "");
		
		// A missing extra defaults to 0, which means all groups.
		setCurrentGroupId(getIntent().getIntExtra("groupid", 0));
		
		__delaySetupPage();
	}
	
	protected void setupPage() {

		API.postAsyncWithRetryButton(ctx, "resident/get-resident-settings.php", null, new API.APIResponseHandler() {
			public void processResponse(API.APIResponse r) {
				if (ctx == null)
					return;

				if (r.ok())
				{
					try {
						// Both "owner" and "under" must be present; any exception is logged and no
						// rows are built.
						ownedHouseArray = House.fromJsonArray(ctx, r.obj.getJSONArray("owner"));
						underHouseArray = r.obj.getJSONArray("under");
						
						// With false, no dialog appears, but a single group may still be
						// auto-selected; the picker controls are added only when at least one
						// group id exists.
						if (selectGroup(false))
						{
							__setupTopImageButton(1, R.drawable.icon_change_group, changeGroupListener);
							
							__setupHeaderClickable(new View.OnClickListener() {
								public void onClick(View arg0) {
									selectGroup(true);
								}
							});
						}
						
						refreshList();
						
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
			}
		});
		

	}
	
	private View.OnClickListener changeGroupListener = new View.OnClickListener() {
		public void onClick(View v) {
			selectGroup(true);
		}
	};
	
	private void setCurrentGroupId(int id)
	{
		_currentGroupId = id;
		

		
		// Id 0 only changes the subtitle; a positive id also sets the title from the group's icon
		// title or the default; a negative id leaves the title alone.
		if (_currentGroupId == 0)
			__updateWindowSubtitle(getString(R.string.all_groups));
		else {
			
			if (_currentGroupId > 0) {
				DbGroup gg = DB.getGroupObject(ctx, _currentGroupId);
				if (gg != null) {
					__updateWindowTitle(DbGroup.getIconTitle(ctx,
							gg.my_property_icon_title,
							getString(R.string.my_property_appspecific)));
				} else
					__updateWindowTitle(getString(R.string.my_property_appspecific));
			}
			
			String newGroupName = DB.getGroupName(ctx, id);
			__updateWindowSubtitle(newGroupName);
		}
	}
	
	
	private boolean selectGroup(boolean needPopup)
	{
		ArrayList<Integer> groupIdList = new ArrayList<Integer>();
		
		if (ownedHouseArray.size() > 0)
		{
			// Ids are collected without duplicates in order of first appearance, owned houses
			// first: owned groups 5, 5, 7 plus lived-under groups 7, 9 give [5, 7, 9].
			for(int i=0;i<ownedHouseArray.size();i++)
			{
				House h = ownedHouseArray.get(i);
				int gid = h.groupId;
				if (!groupIdList.contains(gid))
					groupIdList.add(gid);
			}	
		}
		
		if (underHouseArray.length() > 0)
		{
			for (int i=0;i<underHouseArray.length();i++)
			{
				try {
					int gid = underHouseArray.getJSONObject(i).getInt("groupid");

					if (!groupIdList.contains(gid))
						groupIdList.add(gid);
					
				} catch (JSONException e) {
					// An entry without an integer groupid is skipped and the rest are still read.
					e.printStackTrace();
				}
			}
		}
		
		
		if (groupIdList.size() > 0)
		{
			// auto-selection
			if (getString(R.string.appspecific_welcome_activity_using_grid).equals("0") == true && groupIdList.size() == 1) {
				// Runs on every call when the flag string is "0" and exactly one group exists, so
				// opening the picker re-selects that group first.
				setCurrentGroupId(groupIdList.get(0));
			}
			
			if (needPopup)
			{
				UI.showSelectGroupDialog(ctx, _currentGroupId, groupIdList, 
						false, true, null, true, false, new UI.GroupChangedListener() {
					
					
					public void newGroupId(int gid) {
						// The list is rebuilt only when the picker returns a different group.
						if (gid != _currentGroupId)
						{
							setCurrentGroupId(gid);
							refreshList();
						}
					}
				});
			}
			
			return true;
		}
		
		return false;
	}
	
	
	private void refreshList()
	{
		parent.removeAllViews();
		
		try {
			
			boolean anySectionIsShowing = false;
			
			// The description banner depends on the unfiltered lists, so if the filter hides every
			// row the banner still shows, followed by the placeholder.
			if(ownedHouseArray.size() > 0 || underHouseArray.length() > 0)
			{
				
				View v = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_darkgraybox, parent, false);
				TextView tv = (TextView)v.findViewById(R.id.text);
				tv.setText(R.string.my_property_desc);
				parent.addView(v);
				
				if (ownedHouseArray.size() > 0)
				{
					for(int i=0;i<ownedHouseArray.size();i++)
					{
						House h = ownedHouseArray.get(i);
						
						if (_currentGroupId > 0 && h.groupId != _currentGroupId)
							continue;
						
						// Each img src carries a drawable resource id as decimal text, which the
						// ImageGetter below parses back into a drawable.
						String imgTick = "<img src=\"" + R.drawable.checkbox_yes + "\" />" + " &nbsp;";
						String imgUnTick = "<img src=\"" + R.drawable.checkbox_no + "\" />" + " &nbsp;";
						
						String angk = "";
						// Rent flags apply to owners and agents; the stay and moved-in flags below
						// apply only to non-agents; a break is added before a line only when angk
						// already has text.
						if(h.iAmOwner || h.iAmAgent)	// agent also can enter this
						{
							if (h.forRent != null)
							{
								angk += h.forRent.booleanValue() ? imgTick : imgUnTick; 
								angk += getString(R.string.unit_for_rent);
							}
							
							if (h.rentedOut != null)
							{
								angk += "<br />"; 
								angk += h.rentedOut.booleanValue() ? imgTick : imgUnTick;
								angk += getString(R.string.unit_rented_out);
							}
						}
						
						if (!h.iAmAgent)	// i am owner/resident
						{
							if (h.dontStayHere != null)
							{
								String br = "<br />";
								if (angk.length() == 0)
									br = "";
								
								angk += br;
								angk += h.dontStayHere.booleanValue() ? imgTick : imgUnTick;
								angk += getString(R.string.i_dont_stay_here);
							}								
						}
						
						if (!h.iAmAgent)
						{
							if (h.movedIn != null)
							{
								String br = "<br />";
								if (angk.length() == 0)
									br = "";
								
								angk += br;
								angk += h.movedIn ? imgTick : imgUnTick;
								angk += getString(R.string.i_have_moved_in);
							}
						}
						
						if (h.membership_status != null)
						{
							String br = "<br />";
							if (angk.length() == 0)
								br = "";
							
							angk += br;
							angk += h.membership_status;
						}
						
						String key_under = "";
						
						if (h.propertyInfo != null)
						{
							if (h.propertyInfo.unit_number != null && h.propertyInfo.unit_number.length() > 0)
								key_under += getString(R.string.unit_number) + ": " + h.propertyInfo.unit_number + "\n";
							
							if (h.propertyInfo.phase_name!=null && h.propertyInfo.phase_name.length() > 0)
								key_under += getString(R.string.phase_name) + ": " + h.propertyInfo.phase_name + "\n";
							
							// Trimming and then adding one newline puts the group name on its own
							// line only when unit or phase lines were written.
							key_under = key_under.trim();
							if (key_under.length() > 0)
								key_under += "\n";
						}
							
						key_under += h.groupName;
						
						if (h.is_need_owner_review == 1)
							key_under += "\n" + getString(R.string.please_review_setting);
						
						TextAndThumbnailView vl = new TextAndThumbnailView(ctx, parent);
						vl.setText(h.unitid, key_under, angk);
						
						vl.getLeftImageView().setupGroupPhoto(h.groupId);
						vl.setBorderBtm(true);
						// houseClicked reads this houseId back from the tag to find the matching
						// owned house.
						vl.setTag(h.houseId);
						vl.setOnClickListener(houseClicked);
						
						View vx = vl.toView();

						if (h.is_need_owner_review == 1)
							UI.textviewSetColor(vl.viewHolder.text2, getString(R.string.please_review_setting), Color.RED);
						
						if (angk.length() > 0)
						{
							TextView tv3 = (TextView)vx.findViewById(R.id.text3);
							tv3.setText(Html.fromHtml(angk, new Html.ImageGetter() {
								public Drawable getDrawable(final String i) {
									Drawable mDrawable = null;
									try {
										// A non-numeric src or unknown id is caught and leaves the
										// returned drawable null.
										mDrawable = getResources().getDrawable(Integer.parseInt(i));
										
										int offset = 2;
										
										// Shrinks each image's bounds by 2 px in width and height.
										mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth()-offset, mDrawable.getIntrinsicHeight()-offset);
									} catch (Resources.NotFoundException nfe) {} 
									catch (NumberFormatException nfe2) {
									
									}

								    return mDrawable;
								}
							}, null));
							
							// Lets the multi-line flag text wrap instead of staying on one line.
							tv3.setSingleLine(false);
						}							
						
						parent.addView(vx);
						anySectionIsShowing = true;
					}
				}
				
				if (underHouseArray.length() > 0)
				{
					for (int i=0;i<underHouseArray.length();i++)
					{
						// The get* calls throw on a missing key; the catch at the end then stops
						// the loop, keeping the rows already added and skipping the placeholder
						// check.
						JSONObject j = underHouseArray.getJSONObject(i);
						
						int groupId = j.getInt("groupid");
						
						if (_currentGroupId > 0 && groupId != _currentGroupId)
							continue;
						
						String unitid = j.getString("unitid");
						String groupname = j.getString("groupname");
						String owner = j.getString("ownername");
						boolean isTenant = j.getBoolean("tenant");
						
						String angk = getString(R.string.owner) + ": " + owner;
						
						TextAndThumbnailView vl = new TextAndThumbnailView(ctx, parent);
						vl.setText(unitid, groupname, angk);
						
						vl.getLeftImageView().setupGroupPhoto(groupId);
						vl.setBorderBtm(true);
						vl.setClickable(false);
						
						// The label defaults to the server's member string or "resident"; for
						// tenants the tenant string or "tenant" replaces it, so a tenant with an
						// empty entity_tenant_string shows R.string.tenant.
						String rightBoxText = "";
						if (j.optString("entity_member_string").length() > 0)
						{
							rightBoxText = j.optString("entity_member_string");
						}
						else
						{
							rightBoxText = getString(R.string.resident);
						}
						
						if (isTenant)
						{
							if (j.optString("entity_tenant_string").length() > 0)
							{
								rightBoxText = j.optString("entity_tenant_string");
							}
							else
							{
								rightBoxText = getString(R.string.tenant);
							}
						}
						
						vl.setRightBoxText(rightBoxText);

						View vx = vl.toView();
						parent.addView(vx);
						anySectionIsShowing = true;
					}
				}
			}
			
			if (anySectionIsShowing == false)
			{
				__addNoneAtTheMomentTextView(parent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	private View.OnClickListener houseClicked = new View.OnClickListener() {
		public void onClick(View vv) {
			
			if (vv.getTag() == null)
				return;
			
			// A non-numeric tag parses to 0.
			int htag = LeafUtility.parseIntOrZero(vv.getTag().toString());

			House h = null;
			
			try {
				if (ownedHouseArray.size() > 0)
				{
					// Only owned houses are searched, since lived-under rows are not clickable; if
					// ids repeat, the last match wins.
					for(int i = 0; i < ownedHouseArray.size(); i++)
					{
						if (ownedHouseArray.get(i).houseId == htag)
							h = ownedHouseArray.get(i);
					}
				}
			} catch (Exception exce) { }
			
			if (h == null) return;
			
			
			// Labels and runnables are always added in pairs so that they stay aligned by index.
			ArrayList<String> mainMenuItems = new ArrayList<String>();
			ArrayList<Runnable> mainMenuItemRunnables = new ArrayList<Runnable>();
			
			if (h.propertyInfo != null)
			{
				mainMenuItems.add(getString(R.string.property_info_progress));
				
				final House h_ = h;
				
				mainMenuItemRunnables.add(new Runnable() {
					public void run() {
						Intent i = new Intent(ctx, ViewPropertyInfoActivity.class);
						i.putExtra("housejson", h_.originaljson);
						startActivity(i);
					}
				});				
			}
			
			// All four contact lists must be non-null here.
			if (h.loanSolicitorContactInfos.size() > 0 || h.buyerSolicitorContactInfos.size() > 0 || h.developerSolicitorContactInfos.size() > 0 || h.financierContactInfos.size() > 0)
			{
				mainMenuItems.add(getString(R.string.contact_info));
				
				final House h_ = h;
				
				mainMenuItemRunnables.add(new Runnable() {
					public void run() {
						Intent i = new Intent(ctx, ViewPropertyContactInfoActivity.class);
						i.putExtra("housejson", h_.originaljson);
						startActivity(i);
					}
				});	
			}
			
			if (h.purchaserProfiles != null && h.purchaserProfiles.size() > 0)
			{
				mainMenuItems.add(getString(R.string.purchaser_profile));

				final House h2 = h;
				
				mainMenuItemRunnables.add(new Runnable() {
					public void run() {

						Intent ii = new Intent(ctx, ViewPurchaserProfileActivity.class);
						ii.putExtra("housejson", h2.originaljson);
						startActivity(ii);
					}
				});
			}
			
			// The update entry is always added, so the menu is never empty.
			mainMenuItems.add(getString(R.string.update_x_or_status, h.entity_member_string));
			final House h_2 = h;

			mainMenuItemRunnables.add(new Runnable() {
				public void run() {
					showHouseOptions(h_2);
				}
			});
			
			if (h.custom_button_url != null && h.custom_button_url.length() > 0 && h.custom_button_title != null && h.custom_button_title.length() > 0) {
				mainMenuItems.add(h.custom_button_title);
				
				mainMenuItemRunnables.add(new Runnable() {
					public void run() {
						String url = h_2.custom_button_url;
						// A URL not starting with "http" is passed through F.getCloudAppLoginUrl
						// before opening.
						if (!url.startsWith("http"))
							url = F.getCloudAppLoginUrl(ctx, url);
						
						F.openURLWithInternalBrowser(ctx, url, true, h_2.custom_button_title);
					}
				});
			}
			
			if (h.custom_button_url2 != null && h.custom_button_url2.length() > 0 && h.custom_button_title2 != null && h.custom_button_title2.length() > 0) {
				mainMenuItems.add(h.custom_button_title2);
				
				mainMenuItemRunnables.add(new Runnable() {
					public void run() {
						String url = h_2.custom_button_url2;
						if (!url.startsWith("http"))
							url = F.getCloudAppLoginUrl(ctx, url);
						
						F.openURLWithInternalBrowser(ctx, url, true, h_2.custom_button_title2);
					}
				});
			}
			
			// directly go to the best match
			if (mainMenuItems.size() == 1 && mainMenuItems.get(0).equals(getString(R.string.update_x_or_status, h.entity_member_string)))
			{
				// A menu that holds only the update entry skips the dialog and opens the house
				// screen at once.
				mainMenuItemRunnables.get(0).run();
				return;
			}			
			
			UI.showSelectionDialog(ctx, getString(R.string.actions), mainMenuItems.toArray(new String[mainMenuItems.size()]), mainMenuItemRunnables.toArray(new Runnable[mainMenuItemRunnables.size()]));
		}
	};
	
	private void showHouseOptions(final House h)
	{
		Intent i = new Intent(ctx, OneHouseActivity.class);
		i.putExtra("housejson", h.originaljson);
		
		// Brings an existing OneHouseActivity forward instead of stacking a new one.
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		ctx.startActivity(i);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (needRefreshOnResume)
		{
			// The flag is cleared after the rebuild, so later resumes skip it until someone sets
			// it again.
			refreshList();
			needRefreshOnResume = false;
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyHousesActivity.instance = null;
	}
}
