/*
 * Loads the user's management fee invoices in one request and lists them under two tabs, Pending
 * and History. setupPage starts the request, wires both tab headers to onClick and clicks Pending
 * so it is shown first. processJSON later fills both containers, and each row opens
 * ViewManagementFeeActivity with its invoice JSON. currentTab is the only state the tab handler
 * keeps, and it decides whether a click must swap the visible container.
 */
package com.leaf.app.iwantto;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.ManagementFee;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.API.APIResponse;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.view.MyScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagementFeeListActivity extends LeafActivity implements OnClickListener {

	private MyScrollView innerSV;
	
	private enum Tab{
		Pending,
		History
	};
	
	/**
	 * Null until the first tab click, so the initial performClick of Pending always applies its
	 * selection.
	 */
	private Tab currentTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_managementfee_list);
		this.__setSideMenuAndBackBtn(false, false, true);
		this.__setupWindowTitle(R.string.pay_management_fee);
		this.__delaySetupPage();
	}

	@Override
	protected void setupPage() {

		this.innerSV = (MyScrollView)findViewById(R.id.innerSV);
		this.innerSV.setHideNonVisibleImages(true);
		
		// On an unsuccessful reply this handler does nothing; a JSON error while building rows
		// closes the activity.
		API.postAsyncWithRetryButton(this.ctx, "resident/management-fee.php", "action=get", new API.APIResponseHandler(){
			@Override
			public void processResponse(APIResponse resp) {
				if (ctx == null) return;
				if (resp.ok()){
					try {
						processJSON(resp.obj);
					} catch (JSONException e) {
						e.printStackTrace();
						finish();
					}
				}
			}
		});
		
		findViewById(R.id.pendingtab).setOnClickListener(this);
		findViewById(R.id.historytab).setOnClickListener(this);
		// Runs right after the request is started and before its reply, so the Pending tab is
		// selected even while its list is still empty.
		findViewById(R.id.pendingtab).performClick();
		
	}
	
	/**
	 * Fills both tab containers from the pending and history arrays and skips elements whose type
	 * is not managementfee. If either array key is missing, getJSONArray throws, and the caller
	 * then finishes the activity. An empty array gets the none-at-the-moment text instead of rows.
	 */
	private void processJSON(JSONObject obj) throws JSONException{
		
		__show(R.id.tabs);
		
		LinearLayout pendingcontent = (LinearLayout)findViewById(R.id.pendingContent);
		JSONArray pendingary = obj.getJSONArray("pending");
		if (pendingary.length()>0){
			__removeNoneAtTheMomentTextView(pendingcontent);
			
			for (int i=0; i<pendingary.length(); i++){
				final JSONObject o = pendingary.getJSONObject(i);
				final String type = o.getString("type");
				
				if (type.equals("managementfee")){
					final ManagementFee m = ManagementFee.fromJsonObject(ctx, o);
					
					TextAndThumbnailView v = new TextAndThumbnailView(ctx, pendingcontent);
					v.getLeftImageView().setupGroupPhoto(m.id_group);
					v.setBorderBtm(true);
					v.getRightImageView().setupResourcePhoto(R.drawable.arrow_right);
					v.getRightImageView().setImageAlpha(200);
					final int padding = LeafUI.convertDpToPx(ctx, 5);
					v.getRightImageView().setPadding(padding, padding, padding, padding);
					
					v.setText(m.invoice_name + " - " + m.group_name,
							  F.convertSqlDateTimeToDateString(ctx, m.invoice_date),
							  m.currency + " " + F.formatPrice2DecimalPoint(m.total));
					
					v.viewHolder.text.setMaxLines(3);
					
					v.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							showManagementFeeItem(m);
						}
					});
					
					// Overdue invoices get a red right box labelled with the uppercased due
					// string.
					if (m.due){
						v.viewHolder.boxright.setBackgroundColor(0xFFFF0000);
						v.setRightBoxText(getString(R.string.due).toUpperCase());
					}
					
					pendingcontent.addView(v.toView());
				}
				
			}
		} else {
			__addNoneAtTheMomentTextView(pendingcontent);
		}
		
		LinearLayout historycontent = (LinearLayout)findViewById(R.id.historyContent);
		JSONArray historyary = obj.getJSONArray("history");
		if (historyary.length()>0){
			__removeNoneAtTheMomentTextView(historycontent);
			
			for (int i=0; i<historyary.length(); i++){
				final JSONObject o = historyary.getJSONObject(i);
				final String type = o.getString("type");
				
				if (type.equals("managementfee")){
					final ManagementFee m = ManagementFee.fromJsonObject(ctx, o);
					
					TextAndThumbnailView v = new TextAndThumbnailView(ctx, historycontent);
					v.getLeftImageView().setupGroupPhoto(m.id_group);
					v.setBorderBtm(true);
					v.getRightImageView().setupResourcePhoto(R.drawable.icon_tick);
					v.getRightImageView().setImageAlpha(200);
					final int padding = LeafUI.convertDpToPx(ctx, 12);
					v.getRightImageView().setPadding(padding, padding, padding, padding);
					
					v.setText(m.invoice_name + " - " + m.group_name,
							  F.convertSqlDateTimeToDateString(ctx, m.invoice_date),
							  m.currency + " " + F.formatPrice2DecimalPoint(m.total));
					
					v.viewHolder.text.setMaxLines(3);
					
					v.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							showManagementFeeItem(m);
						}
					});
					
					// History rows always get a green paid label and a tick, instead of the arrow
					// used for pending rows.
					v.setRightBoxText(R.string.paid);
					v.viewHolder.boxright.setBackgroundColor(Color.parseColor("#22ad22"));
					
					historycontent.addView(v.toView());
				}
				
			}
		} else {
			__addNoneAtTheMomentTextView(historycontent);
		}
		
	}
	
	private void showManagementFeeItem(ManagementFee m){
		Intent inte = new Intent(this.ctx, ViewManagementFeeActivity.class);
		// REORDER_TO_FRONT brings an existing ViewManagementFeeActivity forward instead of
		// stacking a new one. The extra it receives is the invoice's json field as a string.
		inte.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		inte.putExtra("json", m.json.toString());
		ctx.startActivity(inte);
	}
	
	@Override
	public void onResume(){

		super.onResume();

	}

	@Override
	public void onBackPressed(){
		// Default back handling runs only when __onBackPressedBehaviors returns true.
		if (!__onBackPressedBehaviors()) return;

		super.onBackPressed();		
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	//
	// Listeners
	//

	@Override
	public void onClick(View v) {
		
		// Both tabs scroll innerSV to the top on every click, even when the tab is already
		// selected; the containers are swapped only when the tab changes.
		if (v.getId()==R.id.pendingtab){
			
			if (currentTab != Tab.Pending){
				
				currentTab = Tab.Pending;
				
				UI.setTabSelected(ctx, R.id.pendingtab, true);
				UI.setTabSelected(ctx, R.id.historytab, false);
				
				findViewById(R.id.pendingContent).setVisibility(View.VISIBLE);
				findViewById(R.id.historyContent).setVisibility(View.GONE);
			}
			innerSV.scrollToTop();
		} else if (v.getId()==R.id.historytab){
			
			if (currentTab != Tab.History){
				
				currentTab = Tab.History;
				
				UI.setTabSelected(ctx, R.id.historytab, true);
				UI.setTabSelected(ctx, R.id.pendingtab, false);
				
				findViewById(R.id.pendingContent).setVisibility(View.GONE);
				findViewById(R.id.historyContent).setVisibility(View.VISIBLE);
			}
			innerSV.scrollToTop();
		}
		
	}

}
