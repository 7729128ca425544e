/*
 * Finds the device position, asks the server for nearby places and lets the user check in to one
 * of them. onResume calls startLocationProvider, which either reuses a recent last-known fix or
 * registers myLocationListener. Both paths end in loadNearbyPlaces, which posts the coordinates
 * and the optional search keyword and hands the reply to processJsonObject to build one row per
 * place. lat, lng and acc are shared by all these steps and are sent again with the check-in
 * request. Replies are cached per position and keyword, and isSearching keeps a second place
 * request from starting while one is pending.
 */
package com.leaf.app.iwantto;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.API.APIResponse;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationCheckInActivity extends LeafActivity {

	private LocationManager mLocationManager;
	private ViewGroup mainContent;
	private TextView location_status_tv;
	private EditText searchET;
	private RelativeLayout searchRL;
	
	/**
	 * acc starts at 99999 so that any real fix reports a smaller accuracy radius and replaces it.
	 * lat stays 0 until a position is known, which onLocationChanged uses to detect its first fix.
	 */
	private double lat, lng, acc = 99999;
	
	/**
	 * Place-search replies keyed by the concatenated latitude, longitude and lowercased keyword;
	 * nothing removes entries, so they live as long as the activity.
	 */
	private LinkedHashMap<String,JSONObject> cacheResult = new LinkedHashMap<String, JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_linearlayout_top_search);
		this.__setSideMenuAndBackBtn(false, true);
		this.__setupWindowTitle(R.string.location_check_in);

		// The retry button forces a fresh location request and skips reuse of last-known
		// locations. It stays hidden until a place request completes.
		__setupTopImageButton(1, R.drawable.icon_retry, new OnClickListener(){
			@Override
			public void onClick(View v) {
				startLocationProvider(true);
			}
		});
		__showTopImageButton(1, false);

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		mainContent = (ViewGroup)findViewById(R.id.mainContent);
		
		location_status_tv = (TextView)findViewById(R.id.location_status_tv);
		location_status_tv.setVisibility(View.GONE);
		
		searchRL = (RelativeLayout)findViewById(R.id.searchRL);
		searchET = (EditText)findViewById(R.id.searchET);
		searchET.setHint(R.string.search_places);
		
		searchET.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 66 is the Enter key code; returning false leaves the key for the EditText to
				// handle as usual.
				if (keyCode == 66) { // enter
					loadNearbyPlaces();
					UI.hideSoftKeyboard(ctx, searchET);
				}
				return false;
			}
		});
		
		((MyImageView)searchRL.findViewById(R.id.refreshbtn)).setupResourcePhoto(R.drawable.search_white);
		searchRL.findViewById(R.id.refreshbtn).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				loadNearbyPlaces();
			}
		});
		searchRL.findViewById(R.id.clearbtn).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing the text triggers afterTextChanged below, which reloads the unfiltered
				// list.
				searchET.setText("");
			}
		});
		searchET.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				if (searchET.getText().length()>0){
					searchRL.findViewById(R.id.clearbtn).setVisibility(View.VISIBLE);
					searchRL.findViewById(R.id.refreshbtn).setVisibility(View.VISIBLE);
				} else {
					searchRL.findViewById(R.id.clearbtn).setVisibility(View.GONE);
					searchRL.findViewById(R.id.refreshbtn).setVisibility(View.GONE);
					// An empty box reloads places without a keyword; with an unchanged position
					// this is normally served from cacheResult.
					loadNearbyPlaces();
				}
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		searchRL.setVisibility(View.GONE);
		
	}

	private LocationListener myLocationListener = new LocationListener(){

		public void onLocationChanged(Location loc) {
			if (loc == null) return;

			// Fake Location Detection
			if (loc.isFromMockProvider()){
				UI.showMessageBox(ctx, R.string.sorry, R.string.location_is_mock, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				return;
			}

			double loc_lat = loc.getLatitude();
			double loc_lng = loc.getLongitude();
			double loc_acc = loc.getAccuracy();
			F.log("location: lat=" + loc_lat + " ; long="
					+ loc_lng + " ; acc=" + loc_acc);
			
			// Must be read before lat is overwritten below; it is true only while no position has
			// been stored since startLocationProvider reset lat to 0.
			boolean isFirstIn = (lat==0);
			
			// Keeps the more precise fix: with acc at 99999 a 25 m fix is taken, and a later 40 m
			// fix would be ignored.
			if (loc_acc < acc){
				lat = loc_lat;
				lng = loc_lng;
				acc = loc_acc;
				F.log("Got New Location. lat="+lat+" ; lng="+lng+" ; acc="+acc);
			}
			
			if (isFirstIn){
				__showWindowTitleLoading(false);
				loadNearbyPlaces();
			}

			// remove update when get first location always
			if (mLocationManager != null && myLocationListener!=null) {
				// removeUpdates drops this listener from both the GPS and network providers, so
				// after the first fix is processed no further updates arrive until
				// startLocationProvider registers again.
				mLocationManager.removeUpdates(myLocationListener);
			}
		}

		public void onProviderDisabled(String provider) {
			Log.i("OnProviderDisabled", "OnProviderDisabled");
		}

		public void onProviderEnabled(String provider) {
			Log.i("onProviderEnabled", "onProviderEnabled");
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i("onStatusChanged", "onStatusChanged");
		}
	};

	/**
	 * Resets the stored position and clears the list, then fills the position either from a recent
	 * last-known fix or by registering myLocationListener. Without location permission it returns
	 * after clearing, leaving the page empty. forceRefresh true skips the last-known reuse.
	 */
	private void startLocationProvider(boolean forceRefresh) {
		lat = 0;
		lng = 0;
		acc = 99999;
		mainContent.removeAllViews();

		if (!F.hasLocationPermission(ctx)) return;

		// Try to reuse last location
		if (!forceRefresh) {
			
			final long epochSec = F.getEpochSeconds();

			Location gps_loc = mLocationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// getTime is in milliseconds, hence the division. A fix is reused only if it is under
			// 900 seconds (15 minutes) old: a fix taken 600 s ago is reused, one taken 1000 s ago
			// is not. GPS is checked before network.
			if (gps_loc != null
					&& (epochSec - (gps_loc.getTime() / 1000)) < 900) {
				lat = gps_loc.getLatitude();
				lng = gps_loc.getLongitude();
				acc = gps_loc.getAccuracy();

				F.log("reuse Last Known Location (GPS). timediff= "
								+ (epochSec - (gps_loc.getTime() / 1000))
								+ "s ; lat=" + lat + " ; lng=" + lng
								+ " ; acc=" + acc);
				
				// The position is already known, so places load immediately and no listener is
				// registered.
				loadNearbyPlaces();
				return;
			}

			Location network_loc = mLocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (network_loc != null
					&& (epochSec - (network_loc.getTime() / 1000)) < 900) {
				lat = network_loc.getLatitude();
				lng = network_loc.getLongitude();
				acc = network_loc.getAccuracy();

				F.log("reuse Last Known Location (Network). timediff= "
								+ (epochSec - (network_loc.getTime() / 1000))
								+ "s ; lat=" + lat + " ; lng=" + lng
								+ " ; acc=" + acc);
				
				loadNearbyPlaces();
				return;
			}
		}

		// Exceptions from isProviderEnabled are swallowed and the provider counts as disabled.
		boolean gps_enabled = false;
		try {
			gps_enabled = mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}

		boolean network_enabled = false;
		try {
			network_enabled = mLocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		
		try{
			// Removes a GPS test provider if one is registered; the exception thrown when none
			// exists is only printed.
			mLocationManager.removeTestProvider (LocationManager.GPS_PROVIDER);
		} catch (Exception ex){
			ex.printStackTrace();
		}
		
		// The same listener is registered for every enabled provider with zero minimum time and
		// distance, so whichever provider reports first supplies the fix.
		if (gps_enabled){
			try{
				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, myLocationListener);
			} catch (Exception ex){
				ex.printStackTrace();
			}
			if (network_enabled){
				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0, myLocationListener);
			}
		} else {
			if (network_enabled){
				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0, myLocationListener);
			}
		}

		// With no enabled provider nothing is requested and the list stays empty;
		// refresh_location_service_status then shows the prompt to enable location.
		if (gps_enabled || network_enabled) {
			F.toast(ctx, R.string.getting_location);
			__showWindowTitleLoading(true);
			__showTopImageButton(1, false);
			searchRL.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setupPage() {}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the location settings screen restarts the
		// lookup.
		startLocationProvider(false);
		refresh_location_service_status();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops updates while the screen is hidden; onResume registers them again if needed.
		if (mLocationManager != null && myLocationListener!=null) {
			mLocationManager.removeUpdates(myLocationListener);
		}
	}
	
	/**
	 * Shows location_status_tv only when no activity can open the location settings or when both
	 * providers are off. Tapping it opens those settings, with an error dialog if the launch
	 * throws.
	 */
	private void refresh_location_service_status(){

		location_status_tv.setVisibility(View.GONE);
		boolean gps_enabled = false;
		boolean network_enabled = false;

		final Intent intent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		ComponentName component_name = intent
				.resolveActivity(getPackageManager());

		if (component_name != null) {

			try {
				gps_enabled = mLocationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception ex) {}

			try {
				network_enabled = mLocationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			} catch (Exception ex) {}

			if (!gps_enabled && !network_enabled) {
				location_status_tv.setVisibility(View.VISIBLE);
				location_status_tv.setText(R.string.click_enable_location);
			}

		} else {
			location_status_tv.setVisibility(View.VISIBLE);
			location_status_tv.setText(R.string.no_location_feature);
		}

		location_status_tv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					final Intent intent2 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent2);
				} catch (Exception ex){
					ex.printStackTrace();
					UI.showMessageBox(ctx, R.string.error, R.string.no_location_feature, null);
				}
			}
		});

		F.log("gps_enabled=" + gps_enabled);
		F.log("network_enabled=" + network_enabled);
	}
	
	private boolean isSearching = false;
	
	private void loadNearbyPlaces(){
		// A second call while a request is pending is ignored. The flag is cleared on a cache hit,
		// or when the reply arrives while the activity is still open.
		if (isSearching) return;
		isSearching = true;
		mainContent.removeAllViews();
		final String keyword = searchET.getText().toString().toLowerCase();
		
		// Example key: lat 3.1, lng 101.6 and keyword cafe give 3.1101.6cafe. A hit renders
		// synchronously without showing the loading indicator.
		if (cacheResult.containsKey(""+lat+lng+keyword)){
			F.log("loadNearbyPlaces() reuse cacheResult");
			processJsonObject(cacheResult.get(""+lat+lng+keyword));
			isSearching = false;
			return;
		}
		
		F.log("loadNearbyPlaces()");
		__showWindowTitleLoading(true);
		__showTopImageButton(1, false);
		
		String extra="";
		if (keyword.length()>0){
			extra = "&keyword=" + F.urlEncode(keyword);
		}

		
		// Accuracy is sent along with the position; keyword is added only when the box is
		// non-empty.
		API.postAsync(ctx, "address/geocoder.php", "latitude=" + lat + "&longitude=" + lng + "&accuracy=" + acc + extra, new API.APIResponseHandler(){
			@Override
			public void processResponse(APIResponse resp) {
				// Ignores replies that arrive after the activity has finished, so no views of a
				// closed screen are touched.
				if (ctx==null || ctx.finished) return;
				
				isSearching = false;
				__showWindowTitleLoading(false);
				__showTopImageButton(1, true);
				searchRL.setVisibility(View.VISIBLE);
				
				if (resp.ok()) {
					// Only successful replies are cached, so an error is requested again on the
					// next search.
					cacheResult.put(""+lat+lng+keyword, resp.obj);
					processJsonObject(resp.obj);
				} else {
					resp.popupError(ctx);
				}
				
			}
		});
	}
	
	/**
	 * Builds one tappable row per element of places, using its name field. A parse error stops the
	 * loop and is only printed; rows already added stay visible, and an empty array leaves the
	 * list blank.
	 */
	private void processJsonObject(JSONObject json){
		try {
			JSONArray ary = json.getJSONArray("places");
			if (ary.length() > 0) {

				for (int i = 0; i < ary.length(); i++) {
					final JSONObject o = ary.getJSONObject(i);
					final String name = o.getString("name");

					TextAndThumbnailView v = new TextAndThumbnailView(ctx, mainContent);
					v.setCenterText(name);
					v.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							UI.showPrompt(
									ctx,
									getString(R.string.confirmation),
									getString(
											R.string.confirm_check_in_x, name),
									getString(R.string.yes),
									getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											
											// The whole place object is posted back together with
											// the position; lat, lng and acc are read at
											// confirmation time, not when the list was built.
											String param = "json=" + F.urlEncode(o.toString());
											param += "&user_latitude="+lat;
											param += "&user_longitude="+lng;
											param += "&user_accuracy="+acc;
											param += "&id_group=114";
											__showLoadingIndicator(false);
											API.postAsync(ctx, "address/check-in.php", param, new API.APIResponseHandler(){
												@Override
												public void processResponse(APIResponse resp) {
													if (ctx==null || ctx.finished) return;
													__hideLoadingIndicator();
													if (resp.ok()){
														F.toast(ctx, R.string.success);
														// A successful check-in closes the activity.
														finish();
													} else {
														resp.popupError(ctx);
													}
												}
											});
											
										}
									}, null);
						}
					});
					
					mainContent.addView(v.toView());
					
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

}
