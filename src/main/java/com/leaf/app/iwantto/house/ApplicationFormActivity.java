/*
 * Lists a resident's digital forms from the server, either for one group or for all groups,
 * together with a "my submissions" entry and any extra pages the server sends. onCreate reads the
 * intent extras and calls refreshAPI. refreshAPI posts to resident/digital-form.php, stores the
 * forms, the submission URL and the other pages in fields, then calls selectGroup and refreshList
 * to rebuild the rows. setCurrentGroupId and the group dialog both rerun refreshList, so the rows
 * follow _currentGroupId, where 0 means all groups.
 */
package com.leaf.app.iwantto.house;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.leaf.app.database.DB;
import com.leaf.app.obj.DigitalForm;
import com.leaf.app.obj.House;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.API.APIResponse;
import com.leaf.app.util.API.APIResponseHandler;
import com.leaf.app.util.F;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.UI;
import com.leaf.app.util.UI.GroupChangedListener;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationFormActivity extends LeafActivity {
	
	/**
	 * Empty after onCreate and replaced on each successful response; selectGroup and refreshList
	 * both read it.
	 */
	private ArrayList<DigitalForm> formArray;
	private LinearLayout mainContent;
	private JSONArray other_pages;
	/**
	 * Null until the first successful response; an empty value means refreshList adds no
	 * submissions row.
	 */
	private String submission_url;
	/**
	 * Set when a form URL is opened; onResume reads it and then clears it.
	 */
	private boolean clickedNewForm;
	/**
	 * 0 shows every group's forms with their group names; a positive id filters forms to that
	 * group and is appended as id_group to the submission and page URLs.
	 */
	private int _currentGroupId=0;	
	/**
	 * Opened once, after the submissions row is built, then cleared so later rebuilds don't open
	 * it again; it only opens when submission_url is non-empty.
	 */
	private String loadUrlWhenDone="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_linearlayout);
		mainContent=(LinearLayout)findViewById(R.id.mainContent);
		formArray=new ArrayList<DigitalForm>();
		this.__setSideMenuAndBackBtn(false, true);
		this.__setupWindowTitle(R.string.submit_application_form,R.string.all_groups);	
		loadUrlWhenDone=getIntent().getStringExtra("theurl");
		// Normalized to empty so refreshList can call length() without a null check.
		if (loadUrlWhenDone==null) loadUrlWhenDone="";
		int id_digital_form=getIntent().getIntExtra("id_digital_form",0);
		// Clears the notification tagged with this form's id; for example, id 7 gives the tag
		// "digital_form_update7".
		if (id_digital_form>0)
			NotifyManager.cancel(ctx, "digital_form_update"+id_digital_form);
		// This already runs refreshList before any response arrives, with formArray empty and the
		// other fields null, so only the none-at-the-moment text shows until data loads.
		setCurrentGroupId(getIntent().getIntExtra("groupid", 0));		
		refreshAPI();
	}
	private void refreshAPI()
	{
		// Clears old rows so a reload doesn't leave stale entries on screen while the request
		// runs.
		mainContent.removeAllViews();		
		API.postAsyncWithRetryButton(ctx,"resident/digital-form.php", "get=1", new APIResponseHandler() {
			
			@Override
			public void processResponse(APIResponse ar) {
				if (ar.ok())
				{
					try {
						formArray=DigitalForm.fromJsonArray(ar.obj.getJSONArray("forms"));
						submission_url=ar.obj.getString("submission_url");
						other_pages=ar.obj.getJSONArray("other_pages");
						// Returns true whenever at least one form came back, so the change-group
						// button and the clickable header are only set up when there are forms to
						// filter.
						if (selectGroup(false)) {
							__setupTopImageButton(1, R.drawable.icon_change_group, new OnClickListener() {
								@Override
								public void onClick(View v) {
									selectGroup(true);
								}
							});
							
							__setupHeaderClickable(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									selectGroup(true);
								}
							});
							
						}						
						// May repeat a rebuild that selectGroup already triggered through
						// setCurrentGroupId; refreshList removes all views first, so rows are not
						// duplicated.
						refreshList();
						
					} catch (JSONException e) {
						// On a parse error, fields assigned before the failure keep their new
						// values but the rows are not rebuilt.
						e.printStackTrace();
					}
					
				}
				
			}
		});
		this.__delaySetupPage();
	}
	
	private void setCurrentGroupId(int id)
	{
		this._currentGroupId=id;
		if (id==0) {
			this.__updateWindowSubtitle(getString(R.string.all_groups));
		}
		else {		
			this.__updateWindowSubtitle(DB.getGroupName(ctx, this._currentGroupId));
		}
		refreshList();		
	}
	

	/**
	 * Collects distinct id_group values in first-seen order, so forms in groups 3, 5, 3 give [3,
	 * 5]. When the resource flag is "0" and there is exactly one group, that group is selected
	 * with no dialog. With allowChangeGroup a dialog opens, and picking the current group changes
	 * nothing. Returns true exactly when formArray is non-empty.
	 */
	private boolean selectGroup(boolean allowChangeGroup)
	{
		if (formArray.size()>0)
		{
			ArrayList<Integer> groupList=new ArrayList<Integer>();
			for (int i=0;i<formArray.size();i++) {
				DigitalForm df=formArray.get(i);
				if (groupList.contains(df.id_group)==false) groupList.add(df.id_group);
			}
			if (groupList.size()>0) {
				if (getString(R.string.appspecific_welcome_activity_using_grid).equals("0")) {
					if (groupList.size()==1)
					{
						setCurrentGroupId(groupList.get(0));
					}
				}
				if (allowChangeGroup) {
					UI.showSelectGroupDialog(ctx,_currentGroupId, groupList, false,
							true,null, true, false, new GroupChangedListener() {

								@Override
								public void newGroupId(final int id) {
									if (id!=_currentGroupId) setCurrentGroupId(id);
								}
							});
				}						
				
				return true;
			}			
		}
		return false;
	}
	
	private void refreshList()
	{
		mainContent.removeAllViews();		
		if (submission_url!=null) {
			if (submission_url.length()>0) {
				TextAndThumbnailView textAndThumbnailView=new TextAndThumbnailView(ctx, mainContent);				
				textAndThumbnailView.getRightImageView().setupResourcePhoto(R.drawable.arrow_right);
				textAndThumbnailView.hideLeftImageView();
				textAndThumbnailView.setCenterText(R.string.my_submissions);
				textAndThumbnailView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// _currentGroupId is read at tap time, so a group chosen after the rows
						// were built still reaches the URL.
						String url=F.getCloudAppLoginUrl(ctx, submission_url+"&id_group="+_currentGroupId);
						F.openURLWithInternalBrowser(ctx, url);						
					}
				});				
				mainContent.addView(textAndThumbnailView.toView());
				
				if (loadUrlWhenDone.length()>0) {
					String url=F.getCloudAppLoginUrl(ctx, loadUrlWhenDone);
					F.openURLWithInternalBrowser(ctx, url);						
					loadUrlWhenDone="";
				}	
			}
		}
		if (other_pages!=null) {
			if (other_pages.length()>0)
			{
				for (int i=0;i<other_pages.length();i++)
				{
					// The empty catch below skips a page object that lacks url or title, and the
					// remaining pages are still shown.
					try {
						JSONObject obj=other_pages.getJSONObject(i);
						final String url=obj.getString("url");
						TextAndThumbnailView textAndThumbnailView=new TextAndThumbnailView(ctx, mainContent);				
						textAndThumbnailView.getRightImageView().setupResourcePhoto(R.drawable.arrow_right);
						textAndThumbnailView.hideLeftImageView();
						textAndThumbnailView.setCenterText(obj.getString("title"));
						textAndThumbnailView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String url1=F.getCloudAppLoginUrl(ctx, url+"&id_group="+_currentGroupId);
								F.openURLWithInternalBrowser(ctx, url1);						
							}
						});				
						mainContent.addView(textAndThumbnailView.toView());									
					}
					catch (Exception e)	{}
				}
			}
		}

		if (formArray.size()>0)
		{			
			// The header is added even when the group filter below skips every form.
			__addDarkGrayTitleTextView(mainContent,R.string.application_form);
			for (int i=0;i<formArray.size();i++) {
				final DigitalForm df=formArray.get(i);
				if ((_currentGroupId>0) && (df.id_group!=_currentGroupId)
				) continue;
				TextAndThumbnailView textAndThumbnailView=new TextAndThumbnailView(ctx, mainContent);
				// With one group selected, only the centered form name is shown; with all groups,
				// the group name appears as the second line.
				if (_currentGroupId>0) {
					textAndThumbnailView.setCenterText(df.name);
					textAndThumbnailView.viewHolder.centertext.setMaxLines(3);
				}
				else {
					textAndThumbnailView.setText(df.name, df.group_name, null);
					textAndThumbnailView.viewHolder.text.setMaxLines(3);
				}
				
				// The info icon and its message box appear only for a non-empty description.
				if (df.description!=null) {
					if (df.description.length()>0) {
						textAndThumbnailView.getRightImageView().setupResourcePhoto(R.drawable.icon_info_circle);
						int padding=LeafUI.convertDpToPx(ctx, 10);
						textAndThumbnailView.getRightImageView().setPadding(padding,padding,padding,padding);
						textAndThumbnailView.getRightImageView().setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								LeafUI.showMessageBox(ctx, df.name, df.description, null);
							}
						});
					}
				}
				textAndThumbnailView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// feedback and manage_resident are handled in the app; every other action
						// opens form_url.
						if (df.app_action.equals("feedback")) {							
							F.openWriteFeedbackActivity(ctx, df.id_group);
						}
						else if (df.app_action.equals("manage_resident")) {
							__showLoadingIndicator(false);
							API.postAsync(ctx, "resident/get-resident-settings.php", "id_group="+df.id_group,new APIResponseHandler() {
								
								@Override
								public void processResponse(APIResponse ar) {
									// The response can arrive after the activity has finished;
									// returning here avoids touching a closed screen.
									if (ctx==null) return;
									if (ctx.finished) return;
									__hideLoadingIndicator();
									if (ar.ok()) {
										try {
											JSONArray ownerArray=ar.obj.getJSONArray("owner");
											// One owner record opens its house directly. Several
											// records fill parallel items and runnables arrays, so
											// choice i in the dialog starts house i. No records
											// gives a toast.
											if (ownerArray.length()==1) {				
												House h=House.fromJsonObject(ctx, ownerArray.getJSONObject(0));
												Intent intent = new Intent(ctx, OneHouseActivity.class);
												intent.putExtra("housejson", h.originaljson);
												// Brings an existing OneHouseActivity to the front
												// instead of stacking another copy.
												intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
												ctx.startActivity(intent);
											}
											else if (ownerArray.length()>0) {
												String[] items=new String[ownerArray.length()];
												Runnable runnables[]=new Runnable[ownerArray.length()];
												for (int i=0;i<ownerArray.length();i++)
												{
													final House h=House.fromJsonObject(ctx, ownerArray.getJSONObject(i));
													items[i]=h.unitid+", "+h.groupName;
													runnables[i]=new Runnable() {
														
														@Override
														public void run() {
															Intent intent = new Intent(ctx, OneHouseActivity.class);
															intent.putExtra("housejson", h.originaljson);
															intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
															ctx.startActivity(intent);
														}
													};
													
												}
												UI.showSelectionDialog(ctx, getString(R.string.please_select), items, runnables);												
											}else {
												LeafUtility.toast(ctx, R.string.not_available);
												
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									else ar.popupError(ctx);
								}
							});							
						}
						else {
							if (df.form_url.length()>0) {
								// Lets onResume know a form was opened from here.
								clickedNewForm=true;
								String url=F.getCloudAppLoginUrl(ctx, df.form_url);
								F.openURLWithInternalBrowser(ctx, url);
							}
						}
					}

					
				});
				mainContent.addView(textAndThumbnailView.toView());
			}
			
			
		}
		else {
			__addNoneAtTheMomentTextView(mainContent);
		}
		
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// On returning from a form opened here, reload when there is no submissions page
		if (this.resumeCount>1) {
			if (clickedNewForm && (submission_url.length()==0)) {
				refreshAPI();
			}
			clickedNewForm=false;
		}
	}
	@Override
	protected void setupPage() {

	}

	@Override
	public void onBackPressed() {
		// When this returns false, the activity is not closed by this press.
		if (!this.__onBackPressedBehaviors()) return;
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}	
	
}
