/*
 * Shows the financier and solicitor contact details for one house, which arrives as JSON in the
 * "housejson" extra. onCreate parses the house and finishes at once when parsing fails or every
 * contact list is empty. setupPage adds a gray heading and a text block for each contact, in this
 * order: financier, loan solicitor, developer solicitor, buyer solicitor. getFinancierTV and
 * getSolicitorTV build each block from label and value pairs for the fields that are filled, turn
 * phone numbers into links and make the labels bold.
 */
package com.leaf.app.iwantto.house;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.obj.House;
import com.leaf.app.obj.HouseFinancierContactInfo;
import com.leaf.app.obj.HouseSolicitorContactInfo;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPropertyContactInfoActivity extends LeafActivity {
	
	/**
	 * Assigned only in onCreate. setupPage relies on it being non-null, which the early finish
	 * ensures.
	 */
	private House house;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String housejson = getIntent().getStringExtra("housejson");
		if (housejson!=null) {
			try {
				JSONObject obj = new JSONObject( housejson );
				// If parsing fails, house stays null and the check below closes the screen.
				house = House.fromJsonObject(ctx, obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The developer solicitor list may be null and is then treated as empty; the other three
		// lists are read directly.
		if (house==null || (house.loanSolicitorContactInfos.size()==0 && house.buyerSolicitorContactInfos.size()==0 && (house.developerSolicitorContactInfos==null || house.developerSolicitorContactInfos.size()==0) && house.financierContactInfos.size()==0)) {
			// The return skips setting the layout and scheduling setupPage for a house with
			// nothing to show.
			finish();
			return;
		}
		
		setContentView(R.layout.layout_linearlayout);
		
		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(getString(R.string.contact_info), house.unitid + ", " + house.groupName);
		
		__delaySetupPage();
		
	}
	
	@Override
	protected void setupPage() {
		
		LinearLayout mainContent = (LinearLayout) findViewById(R.id.mainContent);
		
		if (house.financierContactInfos.size()>0) {
			for (int i=0; i<house.financierContactInfos.size(); i++) {
				// The heading is repeated for each contact, so two financiers give two "financier"
				// headings.
				__addDarkGrayTitleTextView(mainContent, R.string.financier);
				mainContent.addView(getFinancierTV(house.financierContactInfos.get(i)));
			}
		}
		
		if (house.loanSolicitorContactInfos.size()>0) {
			for (int i=0; i<house.loanSolicitorContactInfos.size(); i++) {
				__addDarkGrayTitleTextView(mainContent, R.string.loan_solicitor);
				mainContent.addView(getSolicitorTV(house.loanSolicitorContactInfos.get(i)));
			}
		}
		
		if (house.developerSolicitorContactInfos!=null && house.developerSolicitorContactInfos.size()>0) {
			for (int i=0; i<house.developerSolicitorContactInfos.size(); i++) {
				__addDarkGrayTitleTextView(mainContent, R.string.developer_solicitor);
				mainContent.addView(getSolicitorTV(house.developerSolicitorContactInfos.get(i)));
			}
		}
		
		if (house.buyerSolicitorContactInfos.size()>0) {
			for (int i=0; i<house.buyerSolicitorContactInfos.size(); i++) {
				__addDarkGrayTitleTextView(mainContent, R.string.buyer_solicitor);
				mainContent.addView(getSolicitorTV(house.buyerSolicitorContactInfos.get(i)));
			}
		}
		
	}
	
	/**
	 * Appends "\n\nLabel\nValue" for each field that is filled. For example, a name A and contact
	 * number 123 produce "Name\nA\n\nContact number\n123" after the trim.
	 */
	private TextView getFinancierTV(HouseFinancierContactInfo ci) {
		TextView tv = new TextView(ctx);
		tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		tv.setTextSize(16);
		int p = LeafUI.convertDpToPx(ctx, 8);
		tv.setPadding(p, p, p, p);
		tv.setTextColor(Color.BLACK);
		String str = "";
		
		if (ci.name!=null && ci.name.length()>0) {
			str += "\n\n" + getString(R.string.name) + "\n" + ci.name;
		}
		
		if (ci.contact_number!=null && ci.contact_number.length()>0) {
			str += "\n\n" + getString(R.string.contact_number) + "\n" + ci.contact_number;
		}
		
		if (ci.fax_number!=null && ci.fax_number.length()>0) {
			str += "\n\n" + getString(R.string.fax_number) + "\n" + ci.fax_number;
		}
		
		if (ci.address!=null && ci.address.length()>0) {
			str += "\n\n" + getString(R.string.address) + "\n" + ci.address;
		}
		
		// The loan sequence is shown only when it is positive; zero or a negative value is left
		// out.
		if (ci.loan_sequence>0) {
			str += "\n\n" + getString(R.string.loan_sequence) + "\n" + ci.loan_sequence;
		}
		
		if (ci.reference_number!=null && ci.reference_number.length()>0) {
			str += "\n\n" + getString(R.string.reference_number) + "\n" + ci.reference_number;
		}
		
		if (ci.loan_loo_date!=null && ci.loan_loo_date.length()>0) {
			str += "\n\n" + getString(R.string.loan_loo_date) + "\n" + ci.loan_loo_date;
		}
		
		if (ci.loan_agreement_date!=null && ci.loan_agreement_date.length()>0) {
			str += "\n\n" + getString(R.string.loan_agreement_date) + "\n" + ci.loan_agreement_date;
		}
		
		if (ci.loan_approved_date!=null && ci.loan_approved_date.length()>0) {
			str += "\n\n" + getString(R.string.loan_approved_date) + "\n" + ci.loan_approved_date;
		}
		
		if (ci.loan_amount!=null && ci.loan_amount.length()>0) {
			str += "\n\n" + getString(R.string.loan_amount) + "\n" + ci.loan_amount;
		}
		
		// The trim removes the blank lines in front of the first pair. If no field is filled, the
		// text ends up empty.
		str = str.trim();
		
		SpannableString ss = new SpannableString(str);
		// Linkify adds link spans to the phone numbers, and LinkMovementMethod below makes those
		// spans respond to taps.
		Linkify.addLinks(ss, Linkify.PHONE_NUMBERS);
		tv.setAutoLinkMask(-1);
		if (F.api11above()) {
			tv.setTextIsSelectable(true);
		}
		tv.setText(ss);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Each label is passed with its trailing newline, matching the "Label\n" form used when
		// the text was built.
		LeafUI.textviewMakeBold(tv, getString(R.string.name)+"\n");
		LeafUI.textviewMakeBold(tv, getString(R.string.contact_number)+"\n");
		LeafUI.textviewMakeBold(tv, getString(R.string.fax_number)+"\n");
		LeafUI.textviewMakeBold(tv, getString(R.string.reference_number)+"\n");
		LeafUI.textviewMakeBold(tv, getString(R.string.address)+"\n");
		LeafUI.textviewMakeBold(tv, getString(R.string.loan_loo_date)+"\n");
		LeafUI.textviewMakeBold(tv, getString(R.string.loan_approved_date)+"\n");
		LeafUI.textviewMakeBold(tv, getString(R.string.loan_agreement_date)+"\n");
		LeafUI.textviewMakeBold(tv, getString(R.string.loan_amount)+"\n");
		LeafUI.textviewMakeBold(tv, getString(R.string.loan_sequence)+"\n");
		
		return tv;
	}
	
	/**
	 * Builds the same kind of block as getFinancierTV, but from only five fields: name, contact
	 * number, fax number, address and reference number. None of the loan fields are included.
	 */
	private TextView getSolicitorTV(HouseSolicitorContactInfo ci) {
		TextView tv = new TextView(ctx);
		tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		tv.setTextSize(16);
		int p = LeafUI.convertDpToPx(ctx, 8);
		tv.setPadding(p, p, p, p);
		tv.setTextColor(Color.BLACK);
		String str = "";
		
		if (ci.name!=null && ci.name.length()>0) {
			str += "\n\n" + getString(R.string.name) + "\n" + ci.name;
		}
		
		if (ci.contact_number!=null && ci.contact_number.length()>0) {
			str += "\n\n" + getString(R.string.contact_number) + "\n" + ci.contact_number;
		}
		
		if (ci.fax_number!=null && ci.fax_number.length()>0) {
			str += "\n\n" + getString(R.string.fax_number) + "\n" + ci.fax_number;
		}
		
		if (ci.address!=null && ci.address.length()>0) {
			str += "\n\n" + getString(R.string.address) + "\n" + ci.address;
		}
		
		if (ci.reference_number!=null && ci.reference_number.length()>0) {
			str += "\n\n" + getString(R.string.reference_number) + "\n" + ci.reference_number;
		}
		
		// As above, the trim strips the leading blank lines, and a contact with no filled fields
		// gives an empty block.
		str = str.trim();
		
		SpannableString ss = new SpannableString(str);
		Linkify.addLinks(ss, Linkify.PHONE_NUMBERS);
		tv.setAutoLinkMask(-1);
		if (F.api11above()) {
			tv.setTextIsSelectable(true);
		}
		tv.setText(ss);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		LeafUI.textviewMakeBold(tv, getString(R.string.name)+"\n");
		LeafUI.textviewMakeBold(tv, getString(R.string.contact_number)+"\n");
		LeafUI.textviewMakeBold(tv, getString(R.string.fax_number)+"\n");
		LeafUI.textviewMakeBold(tv, getString(R.string.reference_number)+"\n");
		LeafUI.textviewMakeBold(tv, getString(R.string.address)+"\n");
		
		return tv;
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
	}

}
