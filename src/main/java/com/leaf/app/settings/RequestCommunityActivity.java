/*
 * Shows one request form, picked by the intent's "action" extra: create a community group, create
 * a store account, or join a taman. setupPage sets the title and which sections are visible,
 * prefills contact details from Settings, and wires the submit button. submit builds a
 * form-encoded parameter string and posts it to the server. In taman mode, setupPage first syncs
 * the state and city data and then calls itself again. loadNearbyTamans then fills the taman
 * spinner and the gids array, and submit reads both at the same position. The country, state and
 * city spinner callbacks update the id fields, and the taman request sends them.
 */
package com.leaf.app.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.AddressInputView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestCommunityActivity extends LeafActivity
{
	/**
	 * requestType is set in setupPage from the "action" extra and read by the submit and success
	 * handlers to choose the parameters and the follow-up step.
	 */
	private enum RequestType { JoinTaman, Community, Store, };

	/**
	 * Set only after the state and city sync succeeds, so the taman branch's second pass through
	 * setupPage skips the sync and goes on to build the form.
	 */
	private boolean refreshedAddress;
	private RequestType requestType;
	private AddressInputView addressInputView;
	/**
	 * Group ids in the same order as the taman spinner entries, so a spinner position indexes
	 * straight into this array.
	 */
	private int[] gids;
	/**
	 * Filled by the spinner callbacks and still 0 until a country is reported, which submit treats
	 * as a missing field.
	 */
	private int id_country;
	private int id_state;
	private int id_city;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_request_community);

		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle("");

		setupPage();
	}

	@Override
	protected void setupPage()
	{
		// Only "community", "store" and "taman" select a branch; any other value leaves
		// requestType null and every section's visibility as the layout sets it.
		String action = getIntent().getStringExtra("action");
		if (action.equals("community"))
		{
			requestType = RequestType.Community;
			__updateWindowTitle(getString(R.string.create_community_group));
			((TextView) findViewById(R.id.exp)).setText(R.string.submit_we_contact_you);
			findViewById(R.id.exp).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LeafUtility.openExternalURL(ctx, "http://community-portal.example");
				}
			});

			findViewById(R.id.communityContent).setVisibility(View.VISIBLE);
			findViewById(R.id.tamanContent).setVisibility(View.GONE);
			findViewById(R.id.storeContent).setVisibility(View.GONE);
			findViewById(R.id.homeaddressContent).setVisibility(View.GONE);
		}
		else if (action.equals("store"))
		{
			requestType = RequestType.Store;
			__updateWindowTitle(getString(R.string.create_store_acc));
			((TextView) findViewById(R.id.exp)).setText(R.string.submit_we_contact_you);
			findViewById(R.id.exp).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LeafUtility.openExternalURL(ctx, "http://community-portal.example");
				}
			});

			findViewById(R.id.communityContent).setVisibility(View.GONE);
			findViewById(R.id.tamanContent).setVisibility(View.GONE);
			findViewById(R.id.storeContent).setVisibility(View.VISIBLE);
			findViewById(R.id.homeaddressContent).setVisibility(View.GONE);
		}
		else if (action.equals("taman"))
		{
			requestType = RequestType.JoinTaman;

			__updateWindowTitle(getString(R.string.join_my_residential_community));
			// The form stays hidden until loadNearbyTamans gets a successful response and shows
			// it.
			findViewById(R.id.form).setVisibility(View.GONE);

			if (!refreshedAddress)
			{
				__showLoadingIndicator(true);
				__hideCenterButton();

				// The first runnable runs on success and re-enters setupPage with the flag set.
				// The second runs on failure and offers a center button that retries the whole
				// setupPage.
				API.syncAllStateCityDB(ctx, Settings.id_country, true, new Runnable() {
					@Override
					public void run()
					{
						refreshedAddress = true;
						setupPage();
					}
				}, new Runnable() {
					@Override
					public void run()
					{
						__hideLoadingIndicator();
						__showCenterButton(new Runnable() {
							@Override
							public void run() {
								setupPage();
							}
						});
					}
				});

				// Returns before the common setup so fields and listeners are built only once, on
				// the pass after the sync.
				return;
			}

			__hideLoadingIndicator();
			__hideCenterButton();

			loadNearbyTamans();
			((EditText) findViewById(R.id.emailET)).setEnabled(false);

			((TextView) findViewById(R.id.exp)).setText(R.string.submit_wait_management_contact);

			findViewById(R.id.communityContent).setVisibility(View.GONE);
			findViewById(R.id.tamanContent).setVisibility(View.VISIBLE);
			findViewById(R.id.storeContent).setVisibility(View.GONE);
			findViewById(R.id.homeaddressContent).setVisibility(View.VISIBLE);
		}

		((TextView) findViewById(R.id.fullnameET)).setText(Settings.legalname);
		((TextView) findViewById(R.id.emailET)).setText(Settings.email);
		((TextView) findViewById(R.id.phoneET)).setText(Settings.phonenumber);

		// A fresh AddressInputView is made on every pass, but only the taman pass, where
		// homeaddressContent is visible, prefills it and wires the location spinners.
		addressInputView = new AddressInputView(ctx);
		if (findViewById(R.id.homeaddressContent).getVisibility() == View.VISIBLE)
		{
			addressInputView.address1ET.getEditText().setText(Settings.address1);
			addressInputView.address2ET.getEditText().setText(Settings.address2);
			addressInputView.postcodeET.getEditText().setText(Settings.postcode);

			UI.buildCountryStateCitySpinners(ctx, addressInputView.countrySpinner, false,
					addressInputView.stateSpinner, addressInputView.citySpinner, new UI.OnCountryStateCitySpinnerChange()
			{
				@Override
				public void onCountryChanged(int id_country) {
					RequestCommunityActivity.this.id_country = id_country;
				}
				@Override
				public void onStateChanged(int id_state) {
					RequestCommunityActivity.this.id_state = id_state;
				}
				@Override
				public void onCityChanged(int id_city)
				{
					RequestCommunityActivity.this.id_city = id_city;
				}
			});
		}

		findViewById(R.id.submitbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				String legalname = ((EditText) findViewById(R.id.fullnameET)).getText().toString();
				String phonenumber = ((EditText) findViewById(R.id.phoneET)).getText().toString();
				// Name and phone are required in every mode; each mode then checks its own fields
				// before anything is sent.
				if (legalname.length() == 0 || phonenumber.length() == 0)
				{
					LeafUI.showMessageBox(ctx, R.string.sorry, R.string.all_fields_required, null);
					return;
				}
				// Every parameter starts with "&", so the sections join in order, for example
				// "&legalname=…&phonenumber=…&action=store&store_name=…&store_type=…&address=…&email=…".
				String params = "&legalname=" + F.urlEncode(legalname) +
						"&phonenumber=" + F.urlEncode(phonenumber);

				if (requestType == RequestType.Community)
				{
					int sel = ((Spinner) findViewById(R.id.communitytypeSpinner)).getSelectedItemPosition();
					// The community type is the string at the spinner's position in the
					// community_types array, so the spinner entries and the array must stay in the
					// same order.
					String type = getResources().getStringArray(R.array.community_types)[sel];
					String name = ((EditText) findViewById(R.id.communitynameET)).getText().toString();
					String addr = ((EditText) findViewById(R.id.communityaddressET)).getText().toString();
					String email = ((EditText) findViewById(R.id.emailET)).getText().toString();
					if (name.length() == 0 || type.length() == 0 || addr.length() == 0 || email.length() == 0)
					{
						LeafUI.showMessageBox(ctx, R.string.sorry, R.string.all_fields_required, null);
						return;
					}
					params += "&action=community&community_name=" + F.urlEncode(name) +
							"&community_type=" + F.urlEncode(type) +
							"&address=" + F.urlEncode(addr) +
							"&email=" + F.urlEncode(email);
				}
				else if (requestType == RequestType.Store)
				{
					String addr = ((EditText) findViewById(R.id.storeaddressET)).getText().toString();
					String email = ((EditText) findViewById(R.id.emailET)).getText().toString();
					String name = ((EditText) findViewById(R.id.storenameET)).getText().toString();
					String type = ((EditText) findViewById(R.id.storecatET)).getText().toString();
					if (name.length() == 0 || type.length() == 0 || addr.length() == 0 || email.length() == 0)
					{
						LeafUI.showMessageBox(ctx, R.string.sorry, R.string.all_fields_required, null);
						return;
					}

					params += "&action=store&store_name=" + F.urlEncode(name) +
							"&store_type=" + F.urlEncode(type) +
							"&address=" + F.urlEncode(addr) +
							"&email=" + F.urlEncode(email);
				}
				else
				{
					// Only address1 and a chosen country are required here; address2 and the
					// postcode may be sent empty.
					String address1 = addressInputView.address1ET.getValue();
					String address2 = addressInputView.address2ET.getValue();
					String postcode = addressInputView.postcodeET.getValue();
					if (address1.length() == 0 || id_country == 0)
					{
						LeafUI.showMessageBox(ctx, R.string.sorry, R.string.all_fields_required, null);
						return;
					}

					Spinner s = (Spinner) findViewById(R.id.tamanSpinner);
					// For example, if loadNearbyTamans stored gids {7, 12} and the second spinner
					// entry is chosen (position 1), this sends groupid=12.
					params += "&action=jointaman&groupid=" + gids[s.getSelectedItemPosition()];
					params += "&address1=" + F.urlEncode(address1);
					params += "&address2=" + F.urlEncode(address2);
					params += "&postcode=" + F.urlEncode(postcode);
					// The city and state ids are sent as last reported by the spinner callbacks,
					// or 0 if none was reported.
					params += "&id_city=" + id_city;
					params += "&id_state=" + id_state;
					params += "&id_country=" + id_country;
				}

				__showLoadingIndicator(false);
				API.postAsync(ctx, "groups/request-community-v2.php", params, new API.APIResponseHandler() {
					@Override
					public void processResponse(API.APIResponse ar) {
						// Guards against a response that arrives after ctx has been cleared,
						// before any UI is touched.
						if (ctx == null) return;

						__hideLoadingIndicator();
						if (ar.ok()) {
							LeafUI.showMessageBox(ctx, R.string.success, R.string.request_sent,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											// A join request refreshes the settings in the
											// background. The other requests hide the submit
											// button so the same form cannot be sent twice from
											// this screen.
											if (requestType == RequestType.JoinTaman)
												API.refreshSettingsAsync(ctx, null, null);
											else
												findViewById(R.id.submitbtn).setVisibility(View.GONE);
										}
									}, false);
						}
						else
							ar.popupError(ctx);
					}
				});
			}
		});
	}

	/**
	 * Fetches the nearby groups with no parameters and turns the JSON "groups" array into the
	 * spinner labels and the matching gids entries.
	 */
	private void loadNearbyTamans()
	{
		__showLoadingIndicator(true);
		API.postAsync(ctx, "groups/nearby-taman.php", null, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				__hideLoadingIndicator();
				if (ar.ok())
				{
					findViewById(R.id.form).setVisibility(View.VISIBLE);
					try {
						JSONArray tamans = ar.obj.getJSONArray("groups");
						// An empty list, a JSON parse error and status -2 all lead to the same "no
						// taman nearby" message, and dismissing it closes the activity.
						if (tamans.length() > 0)
						{
							String[] list = new String[tamans.length()];
							// gids is replaced only when the list is non-empty, so it always has
							// the same length as the adapter's list.
							gids = new int[tamans.length()];
							for (int i = 0; i < tamans.length(); i++) {
								JSONObject taman = tamans.getJSONObject(i);

								int gid = taman.getInt("groupid");
								String groupname = taman.getString("groupname");
								list[i] = groupname;
								gids[i] = gid;
							}
							Spinner s = (Spinner) findViewById(R.id.tamanSpinner);
							s.setAdapter(new ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, list));
						}
						else
						{
							LeafUI.showMessageBox(ctx, R.string.sorry, R.string.no_taman_nearby,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									}, false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LeafUI.showMessageBox(ctx, R.string.sorry, R.string.no_taman_nearby,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}, false);
					}
				}
				else if (ar.statusCode(-2))
				{
					LeafUI.showMessageBox(ctx, R.string.sorry, R.string.no_taman_nearby,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}, false);
				}
				else
				{
					// Other failures offer the retry button, as API.postAsyncWithRetryButton does.
					ar.toastError(ctx);
					__showCenterButton(new Runnable() {
						@Override
						public void run() {
							loadNearbyTamans();
						}
					});
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// resumeCount is compared with 0 to tell a later resume from the first one.
		if (resumeCount > 0)
		{

		}
	}

	@Override
	public void onBackPressed()
	{
		// Default back handling runs only when __onBackPressedBehaviors returns true; otherwise
		// that helper has consumed the press.
		if (!__onBackPressedBehaviors()) return;
		super.onBackPressed();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
