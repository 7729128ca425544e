/*
 * Lists the home services loaded from the server, filtered by group when one is chosen, and adds
 * rows leading to the user's own requests and to extra pages; it also lets the user submit a dated
 * request for a service. onCreate stores the group id from the intent. setupPage then calls
 * refreshApi, which loads four arrays into fields and calls refreshList to rebuild mainContent.
 * setCurrentGroupId and selectGroup both end in refreshList, which does nothing until the first
 * response has filled the fields. A successful submission from showDialog reloads everything
 * through refreshApi.
 */
package com.leaf.app.iwantto.house;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.HomeService;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.DateFormItem;
import com.leaf.common.uiobject.EditTextFormItem;
import com.leaf.common.uiobject.SpinnerFormItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestForHomeServiceActivity extends LeafActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so it refers to the most recently created instance
	 * while that instance is alive.
	 */
	public static RequestForHomeServiceActivity instance;
	/**
	 * A value of 0 means all groups; a positive value limits the services shown to that id_group.
	 */
	private int _currentGroupId = 0;
	private LinearLayout mainContent;
	private ArrayList<HomeService> serviceArray;
	/**
	 * Stays null until the first successful response, and refreshList draws nothing while it is
	 * null.
	 */
	public JSONArray upcoming_serviceRequestJsonArray;
	public JSONArray past_serviceRequestJsonArray;
	public JSONArray otherPagesJsonArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		
		setContentView(R.layout.layout_linearlayout);
		
		mainContent = (LinearLayout) findViewById(R.id.mainContent);
		
		serviceArray = new ArrayList<HomeService>();
		
		__setSideMenuAndBackBtn(false, true);
		
		__setupWindowTitle(R.string.request_for_service, R.string.all_groups);
		
		// The refreshList call inside setCurrentGroupId returns early here because the arrays are
		// still null, so only the subtitle changes.
		setCurrentGroupId( getIntent().getIntExtra("groupid", 0) );
		
		__delaySetupPage();
	}
	
	@Override
	protected void setupPage() {
		refreshApi();
	}
	
	private void refreshApi() {
		// Clears the old rows first, so the page stays empty until a successful response redraws
		// it.
		mainContent.removeAllViews();
		API.postAsyncWithRetryButton(ctx, "resident/home-service.php", "get=1", new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if (ar.ok()) {
					try {
						upcoming_serviceRequestJsonArray = ar.obj.getJSONArray("upcoming_service_requests");
						past_serviceRequestJsonArray = ar.obj.getJSONArray("past_service_requests");
						otherPagesJsonArray = ar.obj.getJSONArray("other_pages");
						// serviceArray must be assigned before selectGroup runs, because
						// selectGroup takes its group ids from it.
						serviceArray = HomeService.fromJsonArray(ar.obj.getJSONArray("services"));
						
						// The change-group button and the clickable header are added only when at
						// least one service exists.
						if (selectGroup(false)) {
							__setupTopImageButton(1, R.drawable.icon_change_group, new View.OnClickListener() {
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
						
						refreshList();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Sets the subtitle from the group name stored in DB, or to "all groups" for 0, then redraws
	 * the list.
	 */
	private void setCurrentGroupId( int groupid ) {
		_currentGroupId = groupid;
		if (_currentGroupId==0) {
			__updateWindowSubtitle(getString(R.string.all_groups));
		} else {
			__updateWindowSubtitle(DB.getGroupName(ctx, _currentGroupId));
		}
		refreshList();
	}
	
	/**
	 * Collects the distinct id_group values in first-seen order; services in groups 3, 5, 3 give
	 * [3, 5]. Returns true when at least one group exists. popup controls whether the picker
	 * dialog is shown.
	 */
	private boolean selectGroup(boolean popup) {
		
		if (serviceArray.size() > 0) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i=0; i<serviceArray.size(); i++) {
				HomeService hs = serviceArray.get(i);
				if (list.contains(hs.id_group)==false) {
					list.add(hs.id_group);
				}
			}
			if (list.size()>0) {
				
				// Only when this string resource is "0" does a single group get selected
				// automatically; grid-style apps keep the current group.
				if (getString(R.string.appspecific_welcome_activity_using_grid).equals("0")) {
					if (list.size()==1) {
						setCurrentGroupId( list.get(0) );
					}
				}
				
				if (popup) {
					UI.showSelectGroupDialog(ctx, _currentGroupId, list, false, true, null, true, false,  new UI.GroupChangedListener() {
						
						@Override
						public void newGroupId(int gid) {
							// Choosing the group that is already current does nothing, which
							// avoids a redundant redraw.
							if (gid!=_currentGroupId) {
								setCurrentGroupId( gid );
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
		
		// Guards against the call made from onCreate before any response has arrived.
		if (upcoming_serviceRequestJsonArray==null || past_serviceRequestJsonArray==null || serviceArray==null) {
			return;
		}
		
		mainContent.removeAllViews();
		
		boolean foundInList = false;
		
		// The "my requests" row appears only when either request list has entries, and it passes
		// both lists to the next screen as JSON strings.
		if (upcoming_serviceRequestJsonArray.length()>0 || past_serviceRequestJsonArray.length()>0) {
			// list of my requests
			TextAndThumbnailView tatv = new TextAndThumbnailView(ctx, mainContent);
			tatv.setCenterText(R.string.my_requests);
			tatv.hideLeftImageView();
			tatv.getRightImageView().setupResourcePhoto(R.drawable.arrow_right);
			tatv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, MyHomeServiceRequestActivity.class);
					intent.putExtra("upcoming_json", upcoming_serviceRequestJsonArray.toString());
					intent.putExtra("past_json", past_serviceRequestJsonArray.toString());
					startActivity(intent);
				}
			});
			mainContent.addView(tatv.toView());
			
			// When the intent carries go_to_my_request=1, the row is clicked once. Removing the
			// extra stops the click from repeating on later redraws, such as a group change or the
			// reload after a submission.
			if (getIntent().getIntExtra("go_to_my_request", 0)==1) {
				tatv.toView().performClick();
				getIntent().removeExtra("go_to_my_request");
			}
			
			foundInList = true;
		}
		
		if (otherPagesJsonArray!=null && otherPagesJsonArray.length()>0) {
			for (int i=0; i<otherPagesJsonArray.length(); i++) {
				// An entry that lacks a url or a title throws, and the catch below skips it.
				try {
					JSONObject obj = otherPagesJsonArray.getJSONObject(i);
					final String url = obj.getString("url");
					
					TextAndThumbnailView tatv = new TextAndThumbnailView(ctx, mainContent);
					tatv.getRightImageView().setupResourcePhoto(R.drawable.arrow_right);
					tatv.hideLeftImageView();
					tatv.setCenterText(obj.getString("title"));
					tatv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Appends the current group id as an id_group parameter, then turns
							// the result into a login URL before opening it in the internal
							// browser.
							String finalUrl = F.getCloudAppLoginUrl(ctx,url + "&id_group="+_currentGroupId);
							F.openURLWithInternalBrowser(ctx, finalUrl);
							
						}
					});
					mainContent.addView(tatv.toView());
				} catch (Exception e) {
					// skip malformed page entries
				}
			}
			foundInList = true;
		}
		
		// The section heading is added only when rows were drawn above it, to separate them from
		// the service rows.
		if (foundInList) {
			__addDarkGrayTitleTextView(mainContent, R.string.request_for_service);
		}
		
		for (int i=0; i<serviceArray.size(); i++) {
			final HomeService hs = serviceArray.get(i);
		
			// With group 0 every service is shown, with its group name as a second line; with a
			// positive group only matching services are shown, by name alone.
			if (_currentGroupId<=0 || hs.id_group==_currentGroupId) {

				TextAndThumbnailView tatv = new TextAndThumbnailView(ctx, mainContent);
				
				if (_currentGroupId>0) {
					tatv.setCenterText(hs.name);
				} else {
					tatv.setText(hs.name, hs.group_name, null);
				}
					
				// The info icon appears only when a description exists, and tapping it shows that
				// description.
				if (hs.description!=null && hs.description.length()>0) {
					tatv.getRightImageView().setupResourcePhoto(R.drawable.icon_info_circle);
					int padding = LeafUI.convertDpToPx(ctx, 10);
					tatv.getRightImageView().setPadding(padding, padding, padding, padding);
					tatv.getRightImageView().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							LeafUI.showMessageBox(ctx, hs.name, hs.description, getString(R.string.ok), null, true, true);
						}
					});
				}
				
				tatv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The action "request" opens the form. Otherwise a positive store id takes
						// precedence, then a non-empty URL, and failing both the description is
						// shown.
						if (hs.action.equals("request")) {
							showDialog(hs);
						} else {
							if (hs.go_to_id_store > 0) {
								F.openViewStoreActivity(ctx, hs.go_to_id_store, 0, false);
							} else {
								if (hs.go_to_url.length() > 0) {
									F.openURLWithInternalBrowser(ctx, hs.go_to_url);
								} else {
									LeafUI.showMessageBox(ctx, hs.name, hs.description, getString(R.string.ok), null, true, true);
								}
							}
						}
					}
				});
				mainContent.addView(tatv.toView());
			}
		}
		
	}
	
	/**
	 * Builds a form dialog with a date, a unit spinner and a remark. The spinner items are built
	 * in the same order as hs.houses, so a selected position maps directly to a house.
	 */
	private void showDialog(final HomeService hs) {
		final Dialog serviceDialog = new Dialog(ctx);
		// Touching outside does not close the form, but the back key still can.
		serviceDialog.setCanceledOnTouchOutside(false);
		serviceDialog.setCancelable(true);
		serviceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		serviceDialog.setContentView(R.layout.dialog_normal_with_topbtn);
		
		LinearLayout mainContent = (LinearLayout) serviceDialog.findViewById(R.id.mainContent);
		
		final DateFormItem dateFi = new DateFormItem(ctx, mainContent, getString(R.string.datetime), null, "", true);
		mainContent.addView(dateFi.toView());
		
		String[] items = new String[hs.houses.size()];
		for (int i=0; i<hs.houses.size(); i++) {
			items[i] = hs.houses.get(i).unitid + ", " + hs.group_name;
		}
		
		final SpinnerFormItem houseFi = new SpinnerFormItem(ctx, mainContent, getString(R.string.unit), null, items, "");
		mainContent.addView(houseFi.toView());
		
		final EditTextFormItem remarkFi = new EditTextFormItem(ctx, mainContent, getString(R.string.remark), null, "");
		mainContent.addView(remarkFi.toView());
		
		Button topRightBtn = (Button) serviceDialog.findViewById(R.id.topRightBtn);
		topRightBtn.setText(R.string.submit);
		
		serviceDialog.findViewById(R.id.topRightBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Date date = dateFi.getDate();
				// A missing date or a date before the current moment is rejected before any
				// request is sent.
				if (date==null) {
					UI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.x_is_required, getString(R.string.datetime)), null);
				} else if (date.before(Calendar.getInstance().getTime())) {
					LeafUI.showMessageBox(ctx, R.string.sorry, R.string.passed_date, null);
				} else {
					
					__showLoadingIndicator(false);
					
					// Uses the spinner position as an index into hs.houses, which is valid because
					// the items array was built from that list in the same order.
					int houseId = hs.houses.get( houseFi.getSpinner().getSelectedItemPosition() ).houseId;
					
					// The date is formatted with the SQL datetime formatter and URL-encoded, and
					// the remark is URL-encoded as well.
					API.postAsync(ctx, "resident/home-service.php", "request=1&id_home_service="+hs.id_home_service+"&id_house="+houseId+"&service_date="+F.urlEncode(LeafUtility.dateformatter_sqldatetime.format(date))+"&remark="+F.urlEncode(remarkFi.getValue()), new API.APIResponseHandler() {
						
						@Override
						public void processResponse(API.APIResponse ar) {
							
							// Ignores the response if the activity is gone or finished by the time
							// it arrives.
							if (ctx!=null && !ctx.finished) {
								__hideLoadingIndicator();
								if (ar.ok()) {
									LeafUI.showMessageBox(ctx, R.string.success, R.string.home_service_request_sent, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The form is dismissed only after the user
											// acknowledges the success message, and then the data
											// is reloaded.
											if (serviceDialog!=null) {
												serviceDialog.dismiss();
											}
											refreshApi();
										}
									}, false);
								} else {
									// On failure the form stays open with its values, so the user
									// can submit again.
									ar.popupError(ctx);
								}
							}
						}
					});
				}
			}
		});
		
		((TextView) serviceDialog.findViewById(R.id.titletv)).setText(hs.name);
		
		serviceDialog.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// Stops here when the base behaviours handle the back press themselves.
		if (__onBackPressedBehaviors()==false) {
			return;
		}	
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Clears the static reference so the finished activity is no longer held.
		instance = null;
	}

}
