/*
 * Rebuilds a visitor detail screen from a JSON record passed in the intent, and does it again when
 * a new intent arrives. setupPage parses the record and writes an HTML summary into one text view.
 * It shows whichever of the three photos exist and hides the photo row when none do. It then shows
 * or hides the intercom resident, the call-guard button, the guest list button and the custom
 * button, each according to a field of the record. The click listeners capture the final record,
 * so each button acts on the record that was shown when it was set up.
 */
package com.leaf.app.iwantto;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.VisitorRecord;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in/out record from the "json" extra (VisitorRecord.original_json): the details, the
 * face / IC / number plate photos, who answered the intercom, and the guard, guest list and
 * custom buttons.
 */
public class ViewVisitorDetailsActivity extends LeafActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_view_visitor_details);
		__setSideMenuAndBackBtn(false, false, true);
		__setupWindowTitle(R.string.visitor_in_out);
		__delaySetupPage();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Started with REORDER_TO_FRONT, so another record arrives here.
		setIntent(intent);
		// setIntent must come first, because setupPage reads the record through getIntent; without
		// it the previous record would be shown again.
		setupPage();
	}

	@Override
	protected void setupPage() {
		final VisitorRecord r;
		try {
			// A record that fails to parse closes the screen instead of leaving it half filled.
			r = VisitorRecord.fromJsonObject(new JSONObject(getIntent().getStringExtra("json")));
		} catch (JSONException e) {
			e.printStackTrace();
			finish();
			return;
		}
		// fromJsonObject can also give null, which is handled the same way.
		if (r == null) {
			finish();
			return;
		}

		// A non-zero visitor_type_translated is used as a string resource id; zero falls back to
		// the raw type text. For example, type "Visitor" with manual button "Delivery" becomes
		// "Visitor - Delivery".
		String type = r.visitor_type_translated != 0 ? getString(r.visitor_type_translated) : r.visitor_type;
		if (r.manual_button_type_name.length() > 0) type += " - " + r.manual_button_type_name;

		// Built as HTML so the name can be bold and fields can sit on separate lines; each
		// optional field below is appended only when its string is non-empty.
		String s = "<b>" + r.visitor_name + "</b> (" + type + ")<br />" + r.group_name;
		if (r.visit_house.length() > 0) s += " - " + r.visit_house;
		if (r.visitor_ic.length() > 0) s += "<br />IC: " + r.visitor_ic;
		if (r.visitor_vehicleno.length() > 0) s += "<br />" + getString(R.string.vehicle_number) + ": " + r.visitor_vehicleno;
		if (r.visitor_companyname.length() > 0) s += "<br />" + getString(R.string.company_name) + ": " + r.visitor_companyname;
		if (r.visitor_pax.length() > 0) s += "<br />" + getString(R.string.guests) + ": " + r.visitor_pax;
		if (r.visitor_remark.length() > 0) s += "<br />" + r.visitor_remark;
		// When in/out times are present, the OUT line always appears, and " @ gate" is added only
		// when an out guardhouse is named.
		if (r.has_in_out_time == 1) {
			s += "<br /><br />IN: " + r.entry_date + " @ " + r.in_guardhouse_name;
			s += "<br />OUT: " + r.left_date + (r.out_guardhouse_name.length() > 0 ? " @ " + r.out_guardhouse_name : "");
		}
		if (r.verified_by_name.length() > 0) s += "<br />" + getString(R.string.verified_visitor) + " " + r.verified_by_name;
		((TextView) findViewById(R.id.tv)).setText(Html.fromHtml(s));

		// Each |= still evaluates its call, so every photo view is shown or hidden; the container
		// is hidden only when all three photos are absent.
		boolean hasPhoto = false;
		hasPhoto |= setupPhoto(R.id.faceimg, r.face_photo);
		hasPhoto |= setupPhoto(R.id.icimg, r.ic_photo);
		hasPhoto |= setupPhoto(R.id.numplateimg, r.numplate_photo);
		findViewById(R.id.photoLL).setVisibility(hasPhoto ? View.VISIBLE : View.GONE);

		// The resident who answered the intercom for this visitor.
		if (r.intercom_id_user > 0) {
			__show(R.id.intercomChoiceTV);
			__show(R.id.intercomChoiceImg);
			__show(R.id.intercomUserRL);
			__setText(R.id.intercomChoiceTV, R.string.intercom);
			// The name is read once from the local database and reused by the call button below.
			final String name = DB.getUserName(ctx, r.intercom_id_user);
			((MyImageView) findViewById(R.id.ownerimg)).setupProfilePhoto(r.intercom_id_user);
			__setText(R.id.ownername, name);
			__setText(R.id.ownerdesc, r.visit_house);
			findViewById(R.id.chaticon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					F.openChatActivity(ctx, r.intercom_id_user, false);
				}
			});
			findViewById(R.id.phoneicon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					F.callUser(ctx, name, r.intercom_id_user, false);
				}
			});
		} else {
			__hide(R.id.intercomChoiceTV);
			__hide(R.id.intercomChoiceImg);
			__hide(R.id.intercomUserRL);
		}

		if (r.can_call_guard == 1) {
			__show(R.id.callGuardBtn);
			((TextView) findViewById(R.id.callGuardBtn)).setText(R.string.call_guard);
			findViewById(R.id.callGuardBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Calls the guard who checked the visitor out when one is recorded, otherwise
					// the guard who checked them in.
					UI.showIntercomPopup(ctx, r.id_group, 0, r.out_id_guard > 0 ? r.out_id_guard : r.in_id_guard);
				}
			});
		} else {
			__hide(R.id.callGuardBtn);
		}

		if (r.id_guestlist > 0) {
			__show(R.id.guestlistBtn);
			((TextView) findViewById(R.id.guestlistBtn)).setText(R.string.guestlist);
			findViewById(R.id.guestlistBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					F.openGuestListActivity(ctx, r.id_guestlist, r.id_group);
				}
			});
		} else {
			__hide(R.id.guestlistBtn);
		}

		// Both a title and a URL are needed; either one empty hides the button.
		if (r.custom_button_title.length() > 0 && r.custom_button_url.length() > 0) {
			__show(R.id.customBtn);
			((TextView) findViewById(R.id.customBtn)).setText(r.custom_button_title);
			findViewById(R.id.customBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = r.custom_button_url;
					// A value starting with "http" (this also covers https) is opened as it is;
					// anything else is passed to getCloudAppLoginUrl as a path.
					if (!url.startsWith("http"))
						url = F.getCloudAppLoginUrl(ctx, url);
					F.openURLWithInternalBrowser(ctx, url, true, r.custom_button_title);
				}
			});
		} else {
			__hide(R.id.customBtn);
		}
	}

	/**
	 * Shows the photo at url in the view, tapping it opens it full screen. Returns false (and
	 * hides the view) when there is no photo.
	 */
	private boolean setupPhoto(int viewId, final String url) {
		MyImageView iv = (MyImageView) findViewById(viewId);
		// The text "null" counts as no photo, just like null and an empty string.
		if (url == null || url.length() == 0 || url.equals("null")) {
			iv.setVisibility(View.GONE);
			return false;
		}
		iv.setVisibility(View.VISIBLE);
		iv.setupUrlPhoto_CacheOnly(url, R.drawable.icon_profile, "visitor");
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LeafUtility.openViewPhotoActivity_WebPhoto(ctx, url, null);
			}
		});
		return true;
	}

	@Override
	public void onBackPressed() {
		// When this returns false the press ends here and the screen stays open.
		if (!__onBackPressedBehaviors()) return;

		super.onBackPressed();
	}
}
