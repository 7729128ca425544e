/*
 * Shows a resident's home service requests as two lists, upcoming and past, parsed from the JSON
 * array strings in the launching intent's "upcoming_json" and "past_json" extras. If either extra
 * is missing or fails to parse, the screen finishes without building anything. Each request
 * becomes a row with its date, localized status and any remark or comment. Tapping a cancelable
 * row opens a one-item action dialog that posts a cancel request. On success, the server's fresh
 * upcoming and past arrays replace both lists, are copied onto
 * RequestForHomeServiceActivity.instance when it is set, and the rows are rebuilt.
 */
package com.leaf.app.iwantto.house;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.obj.HomeServiceRequest;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MyHomeServiceRequestActivity extends LeafActivity {
	
	/**
	 * Row container that refreshList empties and refills on every call.
	 */
	private LinearLayout mainContent;
	
	/**
	 * Both lists are non-null once onCreate gets past its check, and a successful cancel replaces
	 * them together.
	 */
	private ArrayList<HomeServiceRequest> upcomingRequestArray;
	private ArrayList<HomeServiceRequest> pastRequestArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_linearlayout);
		mainContent = (LinearLayout)findViewById(R.id.mainContent);
		
		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(R.string.my_requests);
		
		String upcoming_str = getIntent().getStringExtra("upcoming_json");
		String past_str = getIntent().getStringExtra("past_json");
		
		if (upcoming_str != null && past_str != null)
		{
			// A parse failure can leave the upcoming list set while the past list stays null, so
			// the check below tests both.
			try {
				upcomingRequestArray = HomeServiceRequest.fromJsonArray(new JSONArray(upcoming_str));
				pastRequestArray = HomeServiceRequest.fromJsonArray(new JSONArray(past_str));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// One check covers missing extras and parse errors alike; returning here skips page setup,
		// so refreshList never sees a null list.
		if (upcomingRequestArray == null || pastRequestArray == null)
		{
			finish();
			return;
		}
		
		__delaySetupPage();
	}
	
	@Override
	protected void setupPage() {
		refreshList();
	}
	
	private void refreshList()
	{
		// Clearing first lets the post-cancel call rebuild the rows instead of appending
		// duplicates.
		mainContent.removeAllViews();
		
		// The upcoming heading appears only when there are upcoming items, while the history
		// heading is always added and gets a placeholder when empty.
		if(upcomingRequestArray.size() > 0)
		{
			__addDarkGrayTitleTextView(mainContent, R.string.upcoming);
			
			for(int i=0;i<upcomingRequestArray.size();i++)
			{
				HomeServiceRequest h = upcomingRequestArray.get(i);
				mainContent.addView(getView(h));
			}	
		}

		__addDarkGrayTitleTextView(mainContent, R.string.history);
		
		if(pastRequestArray.size() > 0)
		{
			for(int i=0;i<pastRequestArray.size();i++)
			{
				HomeServiceRequest h = pastRequestArray.get(i);
				mainContent.addView(getView(h));
			}			
		}
		else
		{
			__addNoneAtTheMomentTextView(mainContent);
		}
	}
	
	private View getView(final HomeServiceRequest h)
	{
		String briefStr = F.convertToSmartDateTime(ctx, h.service_date, true, false) + "\n";
		
		String statusStr = h.status;
		// The raw status is used as a string resource name; a positive id swaps in the localized
		// text, otherwise the server value is shown unchanged.
		int sID = F.getStringResourceIdByString(ctx, statusStr);
		if (sID>0)
			statusStr = getString(sID);
		
		briefStr += getString(R.string.status) + ": " + statusStr + "\n";
		
		// Remark and comment must be non-null here; empty ones add no line.
		if (h.remark.length()>0)
		{
			briefStr += getString(R.string.remark) + ": " + h.remark + "\n";
		}
		
		if (h.comment.length()>0)
		{
			briefStr += getString(R.string.comments) + ": " + h.comment + "\n";
		}
		
		// Drops the trailing newline left by whichever line was appended last.
		briefStr = briefStr.trim();
		
		TextAndThumbnailView v = new TextAndThumbnailView(ctx, mainContent);
		v.setText(h.service_name, h.unitid, briefStr);
		v.hideLeftImageView();
		
		if (h.is_cancelable)
		{
			final int padding = UI.convertDpToPx(ctx, 10);
			v.getRightImageView().setPadding(padding, padding, padding, padding);
			v.getRightImageView().setupResourcePhoto(R.drawable.extra_button);
			
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vv) {
					// Label and runnable arrays are matched by index, so entry 0 of each is the
					// cancel action.
					String[] mainMenuTitile = new String[1];
					mainMenuTitile[0] = getString(R.string.cancel);

					Runnable[] mainMenuRunnable = new Runnable[1];
					
					mainMenuRunnable[0] = new Runnable() { public void run() {
						__showLoadingIndicator(false);
						API.postAsync(ctx, "resident/home-service.php", "cancel=1&id_home_service_request="+h.id_home_service_request, new API.APIResponseHandler() {
							public void processResponse(API.APIResponse r) {
								// The response can arrive after the screen has finished, in which
								// case nothing is touched.
								if (ctx == null || ctx.finished)
									return;
								
								__hideLoadingIndicator();
								
								if (r.ok())
								{
									F.toast(ctx, R.string.canceled);
									
									try {
										// A missing key throws and is only logged, so the old rows
										// stay on screen even though the toast already said
										// canceled.
										JSONArray upcoming_jsonArray = r.obj.getJSONArray("upcoming_service_requests");
										JSONArray past_jsonArray = r.obj.getJSONArray("past_service_requests");
										
										if (RequestForHomeServiceActivity.instance != null)
										{
											RequestForHomeServiceActivity.instance.upcoming_serviceRequestJsonArray = upcoming_jsonArray;
											RequestForHomeServiceActivity.instance.past_serviceRequestJsonArray = past_jsonArray;
										}
										
										upcomingRequestArray = HomeServiceRequest.fromJsonArray(upcoming_jsonArray);
										pastRequestArray = HomeServiceRequest.fromJsonArray(past_jsonArray);
										
										refreshList();
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								else
								{
									r.popupError(ctx);
								}
							}
						});
					} };
					
					UI.showSelectionDialog(ctx, getString(R.string.actions), mainMenuTitile, mainMenuRunnable);
				}
			});
			
		}
		else
		{
			v.setClickable(false);
		}
		
		// The status words are colored after the text is set: pending and canceled in red,
		// completed in dark green.
		TextView tv = v.viewHolder.text3;
		UI.textviewSetColor(tv, getString(R.string.pending), Color.RED);
		UI.textviewSetColor(tv, getString(R.string.canceled), Color.RED);
		UI.textviewSetColor(tv, getString(R.string.completed), getResources().getColor(R.color.darkgreen));
		
		return v.toView();
	}

}
