/*
 * Shows one management-fee invoice built from the "json" extra, plus a button that opens the
 * payment page while it is unpaid. setupPage does all the drawing and is rerun from onNewIntent,
 * so each run clears views or shows and hides them explicitly. Any JSON error, or a null from
 * ManagementFee.fromJsonObject, closes the screen.
 */
package com.leaf.app.iwantto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.ManagementFee;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.F;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One management-fee invoice, from the "json" extra (ManagementFee.json): its lines, the total,
 * and the pay button while it is unpaid.
 */
public class ViewManagementFeeActivity extends LeafActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_view_managementfee);
		__setSideMenuAndBackBtn(false, false, true);
		__setupWindowTitle(R.string.pay_management_fee);
		__delaySetupPage();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Started with REORDER_TO_FRONT, so another invoice arrives here.
		setIntent(intent);
		setupPage();
	}

	@Override
	protected void setupPage() {
		try {
			JSONObject o = new JSONObject(getIntent().getStringExtra("json"));
			final ManagementFee m = ManagementFee.fromJsonObject(ctx, o);
			if (m == null) {
				finish();
				return;
			}

			((MyImageView) findViewById(R.id.groupimg)).setupGroupPhoto(m.id_group);
			__setText(R.id.nametv, m.invoice_name + " - " + m.group_name);
			__setText(R.id.invoiceidTV, m.invoice_number);
			__setText(R.id.invoicedateTV, F.convertSqlDateTimeToDateString(ctx, m.invoice_date));
			__setText(R.id.unitidTV, m.unitid);
			__setText(R.id.lotnumberTV, m.lot_number);
			__setText(R.id.totaltv, getString(R.string.total) + ": " + m.currency + " " + F.formatPrice2DecimalPoint(m.total));

			// One row per invoice line: its description and amount.
			LinearLayout listLL = (LinearLayout) findViewById(R.id.listLL);
			// Cleared so a rerun from onNewIntent does not add rows to the previous invoice's.
			listLL.removeAllViews();
			// Lines are read from the raw JSON, not from m. A missing "items" array throws and
			// closes the screen.
			JSONArray items = o.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				TextAndThumbnailView v = new TextAndThumbnailView(ctx, listLL);
				v.hideLeftImageView();
				v.setBorderBtm(true);
				// optString gives "" when a description is missing; each amount uses the invoice
				// currency.
				v.setText(item.optString("description"), "", m.currency + " " + F.formatPrice2DecimalPoint(item.optDouble("amount")));
				listLL.addView(v.toView());
			}

			// paid_date is "" or the text "null" until the invoice is paid.
			boolean paid = m.paid_date.length() > 0 && !m.paid_date.equals("null");
			if (paid) {
				__show(R.id.paidtv);
				__setText(R.id.paidtv, getString(R.string.paid_on_x, F.convertSqlDateTimeToDateString(ctx, m.paid_date)));
				__hide(R.id.paybtnRL);
			} else {
				__hide(R.id.paidtv);
				__show(R.id.paybtnRL);
				findViewById(R.id.paybtn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The invoice number is URL-encoded into the query of a signed-in cloud
						// URL, which opens in the internal browser.
						String url = F.getCloudAppLoginUrl(ctx, "management-fee-pay.php?invoice_number=" + F.urlEncode(m.invoice_number));
						F.openURLWithInternalBrowser(ctx, url, true, getString(R.string.pay_management_fee));
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Bad JSON closes the screen instead of showing a partial invoice.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (!__onBackPressedBehaviors()) return;

		super.onBackPressed();
	}
}
