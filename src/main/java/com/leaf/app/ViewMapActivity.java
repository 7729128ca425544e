/*
 * Shows a Google map of the user's position, home, friends, stores, emergency events and nearby
 * places, and turns taps on those markers into info windows, dialogs and other screens. Setup asks
 * for location permission, then requests the map asynchronously and posts one main-page request.
 * The map-ready callback and that response can arrive in either order, so reallySetupUpMap and
 * refreshMapItemsIfNeeded each return early until the map and mapObjJson they need exist. Each
 * response bumps a refresh counter, and refreshMapItemsIfNeeded rebuilds the server-driven markers
 * once per bump, then starts one round of Places nearby searches from the self marker's position.
 * Taps and info-window clicks find a marker's category by comparing positions across the keyed
 * marker maps.
 */
package com.leaf.app;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.leaf.app.emergency.NearbyEmergencyEventDialog;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.OnInfoWindowElemTouchListener;
import com.leaf.app.store.ViewStoreActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MapWrapperLayout;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewMapActivity extends LeafActivity implements View.OnClickListener, OnMapReadyCallback {
	/**
	 * Static handle to the live activity, set in onCreate and cleared in onDestroy, so other code
	 * can reach its public marker maps and methods.
	 */
	public static ViewMapActivity instance;

	/**
	 * Last successful main-page response. refreshMapItemsIfNeeded reads its "myhome", "people",
	 * "stores" and "event" entries, and searchNearby reads its "search" entry.
	 */
	private JSONObject mapObjJson;
	/**
	 * Every marker that refreshMapItemsIfNeeded creates, so the next rebuild can remove them all.
	 * selfMarker is never added here, so it survives rebuilds.
	 */
	private ArrayList<Marker> markers;
	/**
	 * Markers from the current round of Places nearby searches, kept apart from markers so a
	 * main-page rebuild leaves them in place.
	 */
	private ArrayList<Marker> searchMarkers;
	public LinkedHashMap<Integer, Marker> storeMarkers;
	/**
	 * Search results keyed by place id, holding the text and phone number shown in each search
	 * marker's info window.
	 */
	private LinkedHashMap<String, SearchMarkerContent> searchMarkerContents;
	
	/**
	 * Marker for the user's own position. It starts hidden at 0,0 and becomes visible with the
	 * first location fix.
	 */
	private Marker selfMarker;
	private Marker homeMarker = null;
	
	public LinkedHashMap<Integer, Marker> eventMarkers;
	/**
	 * Markers of friends whose "visible" flag is "1", keyed by user id. Hidden people get no entry
	 * here, so they have no title and open no info window.
	 */
	public LinkedHashMap<Integer, Marker> visibleFriendsMarkers;
	/**
	 * Info-window text for each event, keyed by event id and filled in parallel with eventMarkers.
	 */
	private LinkedHashMap<Integer, String> eventContents;
	
	/**
	 * Null until the first location callback. The listener uses this to detect the first fix.
	 */
	public Location lastMapLocation;
	
	/**
	 * Launch intent that carries a "type" extra. It is held until the first rebuild so the
	 * requested event exists as a marker, then cleared.
	 */
	private Intent pendingIntent;
	
	private NearbyEmergencyEventDialog eventDialog;
	
	private boolean mapitemsloaded = false;
	private boolean reallyfirst = true;
	private boolean isloadingmap = false;
	private boolean shouldSearch = true;
	/**
	 * Set when a new search round starts. The first response of that round sees it, clears it and
	 * drops the previous round's markers.
	 */
	private boolean searchMarkersStale = false;
	
	/**
	 * Epoch seconds of the last main-page response; zero means none has arrived yet.
	 * refreshIf5MinsPassed compares against it.
	 */
	private long lastRefreshMapSecs = 0;
	
	private boolean justShown = false;
	
	private GoogleMap map;
	private MapWrapperLayout mapWrapperLayout;
	private OnInfoWindowElemTouchListener infoButtonListener;
	private ImageButton infoButton;
	private TextView infoTitle;
	private TextView infoSnippet;
    private ViewGroup infoWindow;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);

		// With the map feature switched off in Settings, the activity closes before any layout or
		// listeners exist.
		if(Settings.enable_map == 0){
			finish();
			return;
		}
		
		this.setContentView(R.layout.layout_view_map);
		
		// These three controls stay hidden until a response shows that events or a home location
		// exist.
		findViewById(R.id.eventfitboundBtn).setVisibility(View.GONE);
		findViewById(R.id.eventCountTV).setVisibility(View.GONE);
		findViewById(R.id.gohomeBtn).setVisibility(View.GONE);
		
		__delaySetupPage();
	}
	
	/**
	 * The map is only set up once location permission is granted. Refusing it in either branch
	 * closes the activity.
	 */
	protected void setupPage(){
		if(!F.hasLocationPermission(ctx)){
			// For API 23 and above, __requestPermission receives a grant callback, a deny callback
			// and a rationale string. Older versions instead get an in-app prompt whose acceptance
			// is stored as the "allow_get_location" preference.
			if(F.api23above()){
				__requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, new Runnable() {
					public void run() {
						realSetupPage();
					}
				}, new Runnable() {
					public void run() {
						finish();
					}
				}, R.string.ask_allow_get_location, true);
			}else{
				LeafUI.showPrompt(ctx, R.string.allow_location_access, R.string.ask_allow_get_location, R.string.allow, R.string.dont_allow, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								F.getDefaultSharedPreferences(ctx).edit().putBoolean("allow_get_location", true).apply();
								realSetupPage();
							} 
						}, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							} 
						});
			}
		}else{
			realSetupPage();
		}
	}
	
	/**
	 * getMapAsync calls back into onMapReady later. The direct reallySetupUpMap call further down
	 * returns at once while map is still null, so only the later call does the setup.
	 */
	private void realSetupPage(){
		((SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.mapfragment)).getMapAsync(this);
		
		findViewById(R.id.nolocationTV).setOnClickListener(this);
		findViewById(R.id.closemapBtn).setOnClickListener(this);
		findViewById(R.id.eventfitboundBtn).setOnClickListener(this);
		findViewById(R.id.gohomeBtn).setOnClickListener(this);
		findViewById(R.id.fitboundBtn).setOnClickListener(this);
		findViewById(R.id.refreshBtn).setOnClickListener(this);
		
		// A "type" extra ("nearby" or "share_event") asks for an action that needs the event
		// markers. It is deferred until refreshMapItemsIfNeeded has built them.
		if(getIntent().getStringExtra("type") != null){
			pendingIntent = getIntent();
			LeafUtility.toast(ctx, R.string.pleasewait);
		}
		
		reallySetupUpMap();
		load_map_objects();
	}
	
	/**
	 * Shared camera settings for every recentre: zoom 16, north up, 20 degree tilt. Callers add
	 * the target.
	 */
	private CameraPosition.Builder defaultCameraPosition(){
		return new CameraPosition.Builder().zoom(16).bearing(0).tilt(20);
	}
	
	/**
	 * isloadingmap blocks refreshIf5MinsPassed from starting a second request while this one is
	 * pending. The spinner replaces the refresh button until the response arrives.
	 */
	private void load_map_objects(){
		isloadingmap = true;
		API.postAsync(ctx, "user/get-main-page-v2.php", "from_map=1", getMainPageResponse(), 0, false);
		
		findViewById(R.id.refreshBtn).setVisibility(View.GONE);
		findViewById(R.id.map_loading).setVisibility(View.VISIBLE);
	}
	
	/**
	 * The handler runs on success and on failure alike. It always restores the refresh button and
	 * records the time, but replaces mapObjJson only when the response is ok.
	 */
	private API.APIResponseHandler getMainPageResponse(){
		return new API.APIResponseHandler() {
			public void processResponse(API.APIResponse ar) {
				try {
					if(ctx == null) return;
					mapitemsloaded = true;
					// Advancing the counter is what lets refreshMapItemsIfNeeded rebuild once
					// more. It also advances on an error, so a later call such as the end of the
					// first camera animation rebuilds from the previous mapObjJson.
					latestRefreshId++;
					
					isloadingmap = false;
					lastRefreshMapSecs = System.currentTimeMillis()/1000L;

					findViewById(R.id.refreshBtn).setVisibility(View.VISIBLE);
					findViewById(R.id.map_loading).setVisibility(View.GONE);
					
					if (ar.ok()) {
						mapObjJson = ar.obj;
						// Re-arms searchNearby so that the fresh search settings in the response
						// are used once.
						shouldSearch = true;
						refreshMapItemsIfNeeded();
					}else{
						ar.toastError(ctx);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}


	/**
	 * Despite the name, this returns pixels: 25dp converted for this display. It sizes small pin
	 * icons. The next two helpers do the same for 37dp profile photos and 65dp emergency pins.
	 */
	private int peopleIconSizeDP(){
return LeafUI.convertDpToPx(ctx, 25);
	}
	
	private int profilePhotoSizeDP(){
		return LeafUI.convertDpToPx(ctx, 37);
	}
	
	private int emergencyPhotoSizeDP(){
		return LeafUI.convertDpToPx(ctx, 65);
	}
	
	/**
	 * Parses one Google Places nearby-search reply. Each result becomes a marker, and hospital or
	 * police results get their own icons. A round sends one request per type, and these responses
	 * share searchMarkers and searchMarkerContents.
	 */
	private LeafHttp.PostResponse searchMapNearbyResponse(){
		return new LeafHttp.PostResponse() {
			public void processResponse(String data) {
				if(ctx == null) return;
				// The collections are reset at the start of a round, or when they are null before
				// the first round or after onDestroy.
				if(searchMarkersStale || searchMarkers == null || searchMarkerContents == null){
					searchMarkersStale = false;
					if(searchMarkers != null && searchMarkers.size() > 0){
						for(Marker m : searchMarkers){
							m.remove();
						}
					}
					
					searchMarkers = new ArrayList<Marker>();
					searchMarkerContents = new LinkedHashMap<String, SearchMarkerContent>();
				}
				
				try{
					JSONObject obj = new JSONObject(data);
					// A reply with no status is ignored. A status other than "OK" adds nothing but
					// still lets the stale markers above be removed.
					if(obj.optString("status").length() == 0)
						return;

					if (obj.getString("status").equals("OK")) {
						JSONArray places = obj.getJSONArray("results");
						if(places.length() > 0){
							// Icon cache for this one reply, so each icon bitmap is decoded at
							// most once however many results share the type.
							LinkedHashMap<String, BitmapDescriptor> bitmapDescs = new LinkedHashMap<String, BitmapDescriptor>();
							
							for(int i=0; i<places.length(); i++){
								JSONObject place = places.getJSONObject(i);
								double lat = place.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
								double lng = place.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
								String snippet = "";
	
								// Results without a vicinity keep an empty snippet. The trailing
								// newline separates it from the phone line that markerOnClick adds
								// later.
								if(place.optString("vicinity").length() > 0 && place.getString("vicinity") != null){
									snippet += place.getString("vicinity") + "\n";
								}
								
								LatLng latLng = new LatLng(lat, lng);
									
								Marker marker = map.addMarker(new MarkerOptions()
									.position(latLng));
								
								BitmapDescriptor bitmapDesc = null;
								// JSONArray.join keeps the quotes around string values. For
								// example, ["hospital","health"] joins to "hospital","health" with
								// quotes, so the quoted search matches only a whole type name and
								// not a longer name that contains it.
								String str = place.getJSONArray("types").join(",");
								if(str.contains("\"hospital\"")){
									if(bitmapDescs.get("hospital") == null){
										bitmapDescs.put("hospital", BitmapDescriptorFactory.fromBitmap(LeafUI.decodeSampledBitmapFromResource(getResources(), R.drawable.map_hospital, peopleIconSizeDP(), peopleIconSizeDP())));
									}
									bitmapDesc = bitmapDescs.get("hospital");
								}else if(str.contains("\"police\"")){
									if(bitmapDescs.get("police") == null){
										bitmapDescs.put("police", BitmapDescriptorFactory.fromBitmap(LeafUI.decodeSampledBitmapFromResource(getResources(), R.drawable.map_police, peopleIconSizeDP(), peopleIconSizeDP())));
									}
									bitmapDesc = bitmapDescs.get("police");
								}
	
								if(bitmapDesc != null){
									marker.setIcon(bitmapDesc);
								}							
								marker.setTitle(place.getString("name"));
								// Entries are keyed by place id. If two type requests return the
								// same place, the later entry replaces the earlier one, and the
								// earlier marker stays in searchMarkers with no content.
								searchMarkerContents.put(place.getString("id"), new SearchMarkerContent(marker, snippet, place.getString("reference")));
								searchMarkers.add(marker);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Handles a Places details reply requested by markerOnClick. It stores the place's phone
	 * number on the matching search entry and refreshes the open info window.
	 */
	private LeafHttp.PostResponse placeDetailResponse(){
		return new LeafHttp.PostResponse() {
			public void processResponse(String data) {
				if(ctx == null) return;
				try {
					JSONObject obj = new JSONObject(data);
					if(obj.optString("status").length() == 0)
						return;

					JSONObject place;
					if (obj.getString("status").equals("OK")) {
						place = obj.getJSONObject("result");
						
						String snippet = "";
						if(place.optString("formatted_phone_number").length() > 0 && place.getString("formatted_phone_number") != null){
							snippet += place.getString("formatted_phone_number");
						}
						
						if(place.optString("id").length() > 0 && place.getString("id") != null){
							// The key is the place id stored by the nearby-search response. A
							// result whose id is not in searchMarkerContents makes smc null here,
							// and such a result is ignored.
							SearchMarkerContent smc = searchMarkerContents.get(place.getString("id"));
							if(smc == null) return;
							Marker marker = smc.marker;
							
							// An empty string is stored when the place has no phone number. That
							// marks the entry as already fetched, because markerOnClick requests
							// details only while phonenumber is null.
							smc.phonenumber = snippet;
							
							// The info window is redrawn only if it is still open and a number
							// actually arrived. markerOnClick then rebuilds the snippet with the
							// phone line.
							if(snippet.length() > 0 && marker.isInfoWindowShown()){
								markerOnClick(marker);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Centres the camera on the live location, or on the coordinates saved in
	 * Settings.lastlocation when the map has no fix yet. The doZoom argument is not read.
	 */
	private void resetViewToSelf(boolean doZoom){
		if(map == null) return;
		
		LatLng lastLoc = F.splitCoordinatesToLatLng(Settings.lastlocation);
		LatLng myLatLng = map.getMyLocation() != null ? new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()) : lastLoc;
		
		CameraPosition.Builder cbuilder = defaultCameraPosition().target(myLatLng);
		
		// While reallyfirst is still set (the first fix), the animation's completion callback
		// triggers refreshMapItemsIfNeeded. Markers held back because the map was not ready are
		// drawn once the camera arrives.
		if(reallyfirst){
			CameraPosition cameraPosition = cbuilder.build();
			
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), new GoogleMap.CancelableCallback() {
				public void onFinish() {
					refreshMapItemsIfNeeded();
				}
				
				public void onCancel() {
					
				}
			});
		}else{
			// Right after justShown is set, the camera first jumps to zoom 15 without animation,
			// so the 500 ms animation below visibly zooms in to 16.
			if(justShown){
				justShown = false;
				cbuilder.zoom(15);
				
				CameraPosition cameraPosition = cbuilder.build();
				map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
			
			cbuilder.zoom(16);
			CameraPosition cameraPosition = cbuilder.build();
			
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, null);
		}
	}
	
	public void onMapReady(GoogleMap map) {
		this.map = map;
		reallySetupUpMap();
	}
	
	/**
	 * Runs at most once. It needs a map, and once mapWrapperLayout is assigned, every later call
	 * returns, whichever of realSetupPage or onMapReady gets here first. Any exception leaves the
	 * setup partly done without reporting it.
	 */
	private void reallySetupUpMap(){
		try{
			if(map == null || mapWrapperLayout != null){
				return;
			}
			
			mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map);
			mapWrapperLayout.init(map, LeafUI.convertDpToPx(this, 59));
	        
			// We want to reuse the info window for all the markers, 
	        // so let's create only one class member instance
	        this.infoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.layout_custom_infowindow, null);
	        this.infoTitle = (TextView)infoWindow.findViewById(R.id.title);
	        this.infoSnippet = (TextView)infoWindow.findViewById(R.id.snippet);
	        this.infoButton = (ImageButton)infoWindow.findViewById(R.id.button);

	        // Setting custom OnTouchListener which deals with the pressed state
	        // so it shows up 
	        this.infoButtonListener = new OnInfoWindowElemTouchListener(infoButton) {
	            @Override
	            protected void onClickConfirmed(View v, final Marker marker) {
	            	LeafUtility.toast(ctx, R.string.navigation);
	            	LeafUtility.openExternalURL(ctx, "http://maps.google.com/maps?saddr=&daddr="+marker.getPosition().latitude+","+marker.getPosition().longitude);
	            }
	        };
	        // OnInfoWindowElemTouchListener handles the touch on the reused button. Its marker is
	        // set by getInfoContents each time a window is drawn, so the navigation link targets
	        // the marker being shown.
	        infoButton.setOnTouchListener(infoButtonListener);
	        
			try{
				// Enabling the blue location layer throws without location permission. The failure
				// is swallowed, so the map still works without it.
				map.setMyLocationEnabled(true);
			}catch(Exception e){}
			
	        UiSettings uiSettings = map.getUiSettings();
	        uiSettings.setCompassEnabled(false);
	        uiSettings.setZoomControlsEnabled(false);
	        uiSettings.setMyLocationButtonEnabled(true);
			
			Bitmap profile = UI.getProfilePhotoBitmap(ctx, Settings.userid, profilePhotoSizeDP(), true, true, false);
			// The marker is created hidden at 0,0. searchNearby treats the position 0.0,0.0 as "no
			// fix yet" and will not search from it.
			selfMarker = map.addMarker(new MarkerOptions()
					.position(new LatLng(0,0))
					.title(Settings.name)
					.icon(profile != null ? BitmapDescriptorFactory.fromBitmap(profile) : null)
					.visible(false));
			
			try{
				Location location = map.getMyLocation();
				if(location != null){
					selfMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
					selfMarker.setVisible(true);
				}
			}catch(Exception e){}
			
			map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				public void onMyLocationChange(Location loc) {
					// This is the first fix when lastMapLocation is still null. reallyfirst is
					// cleared only after resetViewToSelf, so that call still takes the animated
					// path that refreshes markers when it finishes.
					boolean first = (lastMapLocation == null);
					lastMapLocation = loc;

					selfMarker.setPosition(new LatLng(loc.getLatitude(), loc.getLongitude()));
					selfMarker.setVisible(true);
					
					// Saved as "lat,lng,accuracy". resetViewToSelf and the store distance filter
					// parse this string when no live fix is available.
					Settings.lastlocation = loc.getLatitude() + "," + loc.getLongitude() + "," + loc.getAccuracy();
					
					if(first && reallyfirst){
						resetViewToSelf(false);
						
						reallyfirst = false;
						
						if(F.hasLocationPermission(ctx)){
							String postData2 = "lat="+loc.getLatitude()+"&long="+loc.getLongitude()+"&acc="+loc.getAccuracy();
							API.postAsync(ctx, "user/save-location.php", postData2, null);
						}
					}
					
					// Runs on every location update, but searchNearby returns at once unless a new
					// main-page response has re-armed shouldSearch.
					searchNearby();
				}
			});
			
			map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
				public boolean onMyLocationButtonClick() {
					resetViewToSelf(false);
					markerOnClick(selfMarker);
					// Returning true suppresses the map's own recentre in favour of the custom
					// camera move and the self info window.
					return true;
				}
			});

			// Categories are checked in a fixed order: events, then friends, then home, then
			// stores. A friend marker reused for an event therefore opens the event dialog, not
			// the chat. Markers are matched by comparing position strings, and search markers
			// match no branch, so clicking them does nothing here.
			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				public void onInfoWindowClick(Marker m) {
					if(eventMarkers != null && eventMarkers.size()>0){
						for(Map.Entry<Integer, Marker> entry : eventMarkers.entrySet()){
							if(m.getPosition().toString().equals(entry.getValue().getPosition().toString())){
								final int eventid = entry.getKey();
								
								if(eventContents != null && eventContents.containsKey(eventid)){
									eventDialog.show(eventid);
								}
								return;
							}
						}
					}
					

					if(visibleFriendsMarkers != null && visibleFriendsMarkers.size()>0){
						for(Map.Entry<Integer, Marker> entry : visibleFriendsMarkers.entrySet()){
							if(entry.getValue().getPosition().toString().equals(m.getPosition().toString())){
								int userid = entry.getKey();
								F.openChatActivity(ctx, userid, false);
								return;
							}
						}
					}
					
					if(homeMarker != null && m.getPosition().toString().equals(homeMarker.getPosition().toString())){
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("http://maps.google.com/maps?saddr=&daddr="+homeMarker.getPosition().latitude+","+homeMarker.getPosition().longitude));
						startActivity(intent);
						return;
					}
					
					if(storeMarkers != null && storeMarkers.size()>0){
						for(Map.Entry<Integer, Marker> entry : storeMarkers.entrySet()){
							if(entry.getValue().getPosition().toString().equals(m.getPosition().toString())){
								int storeid = entry.getKey();
								
								Intent i = new Intent(ctx, ViewStoreActivity.class);
								i.putExtra("storeid", storeid);
								startActivity(i);
								return;
							}
						}
					}
				}
			});
			
			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				public boolean onMarkerClick(Marker m) {
					// Returning true skips the map's default marker behaviour. mapOnClick then
					// chooses the marker by position and opens its info window itself.
					mapOnClick(m.getPosition());
					return true;
				}
			});
			
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				public void onMapClick(LatLng position) {
					mapOnClick(position);
				}
			});

			map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				// Returning null keeps the platform's window frame, so only the inner contents
				// come from getInfoContents.
				public View getInfoWindow(Marker marker) {
			        return null;
				}
				
				// A marker with no title gets no info window, which is why hidden people and
				// untitled markers never open one. The one infoWindow view is refilled for each
				// marker, so it always shows the marker drawn last.
				public View getInfoContents(Marker m) {
					if(m.getTitle() == null || m.getTitle().length() == 0
							|| m.getTitle() == null || m.getTitle().length() == 0){
						return null;
					}else{
						if(m.getTitle() != null && m.getTitle().length() > 0){
							infoTitle.setText(m.getTitle());
		                    infoWindow.findViewById(R.id.title).setVisibility(View.VISIBLE);
						}else{
		                    infoWindow.findViewById(R.id.title).setVisibility(View.GONE);
						}
						
						if(m.getSnippet() != null && m.getSnippet().length() > 0){
		                    infoWindow.findViewById(R.id.snippet).setVisibility(View.VISIBLE);
							infoSnippet.setText(m.getSnippet());
						}else{
		                    infoWindow.findViewById(R.id.snippet).setVisibility(View.GONE);
						}
						infoButtonListener.setMarker(m);

						// The navigation button and its borders appear only for event, friend,
						// search and store markers. Home and self markers show plain text.
						if((eventMarkers != null && eventMarkers.containsValue(m)) ||
								(visibleFriendsMarkers != null && visibleFriendsMarkers.containsValue(m)) ||
								(searchMarkers != null && searchMarkers.contains(m)) ||
								(storeMarkers != null && storeMarkers.containsValue(m))){
							infoWindow.findViewById(R.id.button).setVisibility(View.VISIBLE);
							infoWindow.findViewById(R.id.border).setVisibility(View.VISIBLE);
							infoWindow.findViewById(R.id.border2).setVisibility(View.VISIBLE);
						}else{
							infoWindow.findViewById(R.id.button).setVisibility(View.GONE);
							infoWindow.findViewById(R.id.border).setVisibility(View.GONE);
							infoWindow.findViewById(R.id.border2).setVisibility(View.GONE);
						}

			            // We must call this to set the current marker and infoWindow references
			            // to the MapWrapperLayout
			            mapWrapperLayout.setMarkerWithInfoWindow(m, infoWindow);
						return infoWindow;
					}
				}
			});
		}catch(Exception e){}
	}
	
	/**
	 * Data for one nearby-search marker. phonenumber stays null until a details reply arrives, and
	 * is then a number or an empty string.
	 */
	private class SearchMarkerContent{
		private Marker marker;
		private String snippet;
		private String reference;
		private String phonenumber;
		
		public SearchMarkerContent(Marker m, String s, String rf){
			this.marker = m;
			this.snippet = s;
			this.reference = rf;
		}
	}
	
	/**
	 * Opens the info window, and for events also the event dialog.
	 */
	public boolean markerOnClick(Marker m){
		return markerOnClick(m, true);
	}
	
	/**
	 * Fills in a marker's snippet for its category and opens its info window. It returns false
	 * only for an event marker whose text is missing, and true otherwise.
	 */
	public boolean markerOnClick(Marker m, boolean withPopup){

		if(eventMarkers != null && eventMarkers.containsValue(m)){
			// Zero doubles as "not found", so an event stored under id 0 is treated as missing.
			int eventid = 0;
			for(Map.Entry<Integer, Marker> entry : eventMarkers.entrySet()) {
				if(m.equals(entry.getValue())) {
					eventid = entry.getKey();
					break;
				}
			}
			
			if(eventid != 0 && eventContents != null && eventContents.containsKey(eventid)){
				if(withPopup){
					eventDialog.show(eventid);
				}
				
				String notificationContent = eventContents.get(eventid);
				// The snippet is rebuilt on each tap from eventContents, with a "more info" hint
				// appended, so earlier edits to the snippet do not build up.
				m.setSnippet(notificationContent + "\n(" + getString(R.string.moreinfo) + ")");
				m.showInfoWindow();
				return true;
			}
			
			return false;
		}else if(searchMarkers != null && searchMarkers.contains(m)){
			SearchMarkerContent content = null;
			// The entry is found by marker identity. A marker whose entry was replaced by a
			// duplicate place id finds nothing, and its tap does nothing.
			for (Map.Entry<String, SearchMarkerContent> entry : searchMarkerContents.entrySet()) {
				SearchMarkerContent smc = entry.getValue();
		        if(smc.marker == m){
		        	content = smc;
		        	break;
		        }
		    }

			if(content != null){
				String snippet = content.snippet;
				if(content.phonenumber != null && content.phonenumber.length() > 0){
					// For a vicinity V and number N, the snippet becomes V, newline, newline, the
					// phone label, ": " and N, then a newline. The blank line comes from the
					// newline already at the end of V.
					snippet = snippet + "\n" + getString(R.string.phone_number) + ": " + content.phonenumber + "\n";
				}
				m.setSnippet(snippet);
				m.showInfoWindow();
				
				// Details are requested at most once per place. The reply calls back into this
				// method through placeDetailResponse to show the phone number.
				if(content.phonenumber == null){
					String url = "https://maps.googleapis.com/maps/api/place/details/json?reference="+content.reference+"&sensor=true&key="+F.getGoogleMapApiKey();
					LeafHttp.postAsync(ctx, url, "", placeDetailResponse());
				}
			}
		}else{
			m.showInfoWindow();
		}
		
		return true;
	}

	/**
	 * Finds the marker at the given position and opens it. The categories are tried in order:
	 * self, home, stores, search results, events, friends. A plain map tap reaches here too, with
	 * the tapped point, and opens a marker only if that point's string equals the marker's
	 * position string.
	 */
	private boolean mapOnClick(LatLng position){
		if(selfMarker != null && selfMarker.getPosition().toString().equals(position.toString())){
			markerOnClick(selfMarker);
			return true;
		}
		if(homeMarker != null && homeMarker.getPosition().toString().equals(position.toString())){
			markerOnClick(homeMarker);
			return true;
		}
		if(storeMarkers != null && storeMarkers.size()>0){
			for(Map.Entry<Integer, Marker> entry : storeMarkers.entrySet()){
				if(entry.getValue().getPosition().toString().equals(position.toString())){
					markerOnClick(entry.getValue());
					return true;
				}
			}
		}
		if(searchMarkers != null && searchMarkers.size()>0){
			for(Marker m : searchMarkers){
				if(m.getPosition().toString().equals(position.toString())){
					markerOnClick(m);
					return true;
				}
			}
		}
		if(eventMarkers != null && eventMarkers.size()>0){
			for(Map.Entry<Integer, Marker> entry : eventMarkers.entrySet()){
				if(entry.getValue().getPosition().toString().equals(position.toString())){
					markerOnClick(entry.getValue());
					return true;
				}
			}
		}
		if(visibleFriendsMarkers != null && visibleFriendsMarkers.size()>0){
			for(Map.Entry<Integer, Marker> entry : visibleFriendsMarkers.entrySet()){
				if(entry.getValue().getPosition().toString().equals(position.toString())){
					markerOnClick(entry.getValue());
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * latestRefreshId counts main-page responses and lastRefreshId is the count already drawn. The
	 * two differ only when a response has not been drawn yet.
	 */
	int latestRefreshId = 0;
	int lastRefreshId = 0;
	
	/**
	 * Rebuilds home, people, store and event markers from mapObjJson. It returns quietly until
	 * both the map and the data exist, and runs at most once per response. Any exception stops the
	 * rebuild partway, and the error is only printed.
	 */
	private void refreshMapItemsIfNeeded(){
		try {
			if(mapObjJson == null) return;
			if(map == null) return;
			if(lastRefreshId == latestRefreshId) return;
			
			lastRefreshId = latestRefreshId;
			
			if(markers != null && markers.size() > 0){
				for(Marker m : markers){
					m.remove();
				}
			}
			
			// Read before the maps are replaced: if the self marker carried an event icon, it must
			// be reset further down when no own event remains, because selfMarker is never
			// removed.
			boolean hadSelfEventMarker = (eventMarkers != null && eventMarkers.containsValue(selfMarker));
			
			markers = new ArrayList<Marker>();
			storeMarkers = new LinkedHashMap<Integer, Marker>();
			visibleFriendsMarkers = new LinkedHashMap<Integer, Marker>();
			eventMarkers = new LinkedHashMap<Integer, Marker>();
			eventContents = new LinkedHashMap<Integer, String>();
			
			JSONObject home = F.getSingleJsonObjectByKey(mapObjJson, "myhome");
			if(home != null){
				findViewById(R.id.gohomeBtn).setVisibility(View.VISIBLE);
				
				// Coordinates are joined and split again so that every marker position is parsed
				// the same way.
				LatLng homeLatLng = F.splitCoordinatesToLatLng(home.getString("lat")+","+home.getString("lng"));
				
				Bitmap bitmapSmall = LeafUI.decodeSampledBitmapFromResource(getResources(), 
						R.drawable.map_home, peopleIconSizeDP(), peopleIconSizeDP());
				
				if(homeMarker != null){
					markers.remove(homeMarker);
				}
				
				homeMarker = map.addMarker(new MarkerOptions()
				.position(homeLatLng)
				.title(getString(R.string.home))
				.snippet("(" + getString(R.string.tap_to_navigate) + ")")
				.icon(BitmapDescriptorFactory.fromBitmap(bitmapSmall)));
				markers.add(homeMarker);
			}else{
				findViewById(R.id.gohomeBtn).setVisibility(View.GONE);
				markers.remove(homeMarker);
				homeMarker = null;
			}

			JSONArray people = mapObjJson.getJSONArray("people");
			if(people.length() > 0){
				BitmapDescriptor defaultBitmapDesc = null;
				
				for(int i=0; i<people.length(); i++){
					JSONObject person = people.getJSONObject(i);
					LatLng latLng = F.splitCoordinatesToLatLng(person.getString("lat")+","+person.getString("lng"));
					Marker marker = map.addMarker(new MarkerOptions().position(latLng));
					// People whose "visible" is "1" show their profile photo, a nickname and a
					// chat hint. Other people share one generic icon, which is decoded at most
					// once per rebuild.
					if(person.getString("visible").equals("1")){
						Bitmap profile = UI.getProfilePhotoBitmap(ctx, person.getInt("userid"), profilePhotoSizeDP(), true, true, false);
						if(profile != null){
							marker.setIcon(BitmapDescriptorFactory.fromBitmap(profile));
						}
						marker.setTitle(person.getString("nickname"));
						marker.setSnippet("(" + getString(R.string.tap_to_chat) + ")");
						visibleFriendsMarkers.put(person.getInt("userid"), marker);
					}else{
						if(defaultBitmapDesc == null){
							defaultBitmapDesc = BitmapDescriptorFactory.fromBitmap(LeafUI.decodeSampledBitmapFromResource(getResources(), R.drawable.map_people, peopleIconSizeDP(), peopleIconSizeDP()));
						}
						marker.setIcon(defaultBitmapDesc);
					}
					markers.add(marker);
				}
			}
			
			JSONArray stores = mapObjJson.getJSONArray("stores");
			// Stores are drawn only while Settings.enable_stores is 1. The data is still required,
			// and a missing "stores" key aborts the rest of the rebuild.
			if(stores.length() > 0 && Settings.enable_stores == 1){
				for(int i=0; i<stores.length(); i++){
					JSONObject store = stores.getJSONObject(i);
					
					double lat = store.getDouble("lat");
					double lng = store.getDouble("lng");
					
					LatLng storeLatLng = F.splitCoordinatesToLatLng(lat+","+lng);

					boolean add = true;
					double advertiseKm = store.getDouble("advertisekm");
					// A positive advertisekm shows the store only within that distance of the last
					// known location. With no stored location, or with a store at 0,0, the
					// store is hidden.
					if(advertiseKm > 0){
						// For example, a store 3 km away with advertisekm 5 is shown. With
						// advertisekm 2 it is hidden.
						if(Settings.lastlocation.length() > 0 && (lat != 0 || lng != 0)){
							LatLng selfLatLng = F.splitCoordinatesToLatLng(Settings.lastlocation);
							double distanceInKm = LeafUtility.getDistanceFromLatLonInKm(selfLatLng.latitude, selfLatLng.longitude, storeLatLng.latitude, storeLatLng.longitude);
							
							if(distanceInKm > advertiseKm){
								add = false;
							}
							else{
								add = true;
							}
						}else{
							add = false;
						}
					}
					
					if(add){
						Marker marker = map.addMarker(new MarkerOptions().position(storeLatLng));
						
						// A store's "mapicon" path is reduced to a file name and looked up as a
						// drawable. An empty name or an unknown drawable falls back to the yellow
						// pin.
						int pinDrawableId = 0;
						String mapicon = store.getString("mapicon");
						if(mapicon != null && mapicon.length() > 0){
							mapicon = LeafUtility.getFilenameFromPath(mapicon, false);
							pinDrawableId = LeafUtility.getDrawableIdByString(ctx, mapicon);
						}
						
						if(pinDrawableId <= 0)
							pinDrawableId = R.drawable.iwantto_yellow;
						
						Bitmap pinBitmap = LeafUI.decodeSampledBitmapFromResource(getResources(), pinDrawableId, peopleIconSizeDP(), peopleIconSizeDP());
						// The decoded bitmap is forced to the exact icon size, then given a 3-unit
						// white border by LeafUI.bitmapAddWhiteBorder.
						pinBitmap = Bitmap.createScaledBitmap(pinBitmap, peopleIconSizeDP(), peopleIconSizeDP(), true);
						
						marker.setIcon(BitmapDescriptorFactory.fromBitmap(LeafUI.bitmapAddWhiteBorder(ctx,pinBitmap,3)));
						marker.setTitle(store.getString("name"));
						marker.setSnippet(LeafUtility.getStringExcerpt(store.getString("desc"), 100) + "\n\n(" + getString(R.string.moreinfo) + ")");
						markers.add(marker);
						
						storeMarkers.put(store.getInt("id"), marker);
					}
				}
			}

			boolean selfpanic = false;
			JSONArray events = mapObjJson.getJSONArray("event");
			if(events.length() > 0){
				// The event dialog holds the previous event list, so it is closed, released and
				// rebuilt with the new list.
				if(eventDialog != null){
					if(eventDialog.isShowing()){
						eventDialog.dismiss();
					}
					eventDialog.clearMem();
					eventDialog = null;
				}
				
				eventDialog = new NearbyEmergencyEventDialog(ctx, events, true);
				
				findViewById(R.id.eventfitboundBtn).setVisibility(View.VISIBLE);
				findViewById(R.id.eventCountTV).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.eventCountTV)).setText(events.length() + "");
				
				BitmapDescriptor firePinSmall = null;
				BitmapDescriptor ambulancePinSmall = null;
				BitmapDescriptor thiefPinSmall = null;
				BitmapDescriptor emergencyPinSmall = null;
				
				for(int i=0; i<events.length(); i++){
					JSONObject event = events.getJSONObject(i);
					
					// Each event is drawn on one of three markers. The user's own event reuses
					// selfMarker. A visible friend's event reuses that friend's marker. Anything
					// else gets a new pin. A marker is reused for only one event: for example, a
					// friend with two events gets the friend marker for the first and a separate
					// pin for the second.
					boolean mine = (event.getInt("userid") == Settings.userid);
					// The user's own or the friend's marker already stands for another event
					boolean duplicated = mine && eventMarkers != null && eventMarkers.containsValue(selfMarker);
					
					int eventsUserId = event.getInt("userid");
					
					if(!duplicated){
						duplicated = (visibleFriendsMarkers != null && visibleFriendsMarkers.containsKey(eventsUserId)) && (eventMarkers != null && eventMarkers.containsValue(visibleFriendsMarkers.get(eventsUserId)));
					}
					
					Marker marker;
					
					if(!duplicated && mine){
						marker = selfMarker;
						marker.setTitle(getString(R.string.i_am_panic));
						selfpanic = true;
					}else if(!duplicated && visibleFriendsMarkers != null && visibleFriendsMarkers.containsKey(eventsUserId)){
						marker = visibleFriendsMarkers.get(eventsUserId);
						marker.setTitle(String.format(getString(R.string.x_is_panic), event.getString("nickname")));
					}else{	
						// Only newly created pins go into markers. The reused self and friend
						// markers keep their own lifetime.
						marker = map.addMarker(new MarkerOptions()
								.position(F.splitCoordinatesToLatLng(event.getString("lat")+","+event.getString("lng")))
								.title(getString(R.string.emergency_event)));
						
						// The pin icon depends on the "msg" value: "Fire", "Ambulance" and
						// "Burglar" each have a pin, and any other value uses the general
						// emergency pin. Each pin is decoded at most once per rebuild.
						if(event.getString("msg").equals("Fire")){
							if(firePinSmall == null){
								firePinSmall = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(
										LeafUI.decodeSampledBitmapFromResource(getResources(), R.drawable.map_fire, emergencyPhotoSizeDP(), emergencyPhotoSizeDP()), 
										emergencyPhotoSizeDP(), emergencyPhotoSizeDP(), true));
							}
							marker.setIcon(firePinSmall);
						}else if(event.getString("msg").equals("Ambulance")){
							if(ambulancePinSmall == null){
								ambulancePinSmall = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(
										LeafUI.decodeSampledBitmapFromResource(getResources(), R.drawable.map_ambulance, emergencyPhotoSizeDP(), emergencyPhotoSizeDP()), 
										emergencyPhotoSizeDP(), emergencyPhotoSizeDP(), true));
							}
							marker.setIcon(ambulancePinSmall);
						}else if(event.getString("msg").equals("Burglar")){
							if(thiefPinSmall == null){
								thiefPinSmall = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(
										LeafUI.decodeSampledBitmapFromResource(getResources(), R.drawable.map_thief, emergencyPhotoSizeDP(), emergencyPhotoSizeDP()), 
										emergencyPhotoSizeDP(), emergencyPhotoSizeDP(), true));
							}
							marker.setIcon(thiefPinSmall);
						}else{
							if(emergencyPinSmall == null){
								emergencyPinSmall = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(
										LeafUI.decodeSampledBitmapFromResource(getResources(), R.drawable.map_emergency, emergencyPhotoSizeDP(), emergencyPhotoSizeDP()), 
										emergencyPhotoSizeDP(), emergencyPhotoSizeDP(), true));
							}
							marker.setIcon(emergencyPinSmall);
						}
						
						markers.add(marker);
					}

					String snippet = getString(R.string.triggered_by) + " " + event.getString("nickname") + "\n";
					snippet += LeafUtility.convertToSmartDateTime(ctx, event.getString("date")) + "\n";
					
					// The square badge for the same event type is used only when a self or friend
					// marker gets the profile-and-badge icon below.
					int pinDrawableId = event.getString("msg").equals("Fire") ? R.drawable.map_fire_sq :
						(event.getString("msg").equals("Ambulance") ? R.drawable.map_ambulance_sq : 
							(event.getString("msg").equals("Burglar") ? R.drawable.map_thief_sq :
								R.drawable.map_emergency_sq));
					
					if(!duplicated && (mine || (visibleFriendsMarkers != null && visibleFriendsMarkers.containsKey(eventsUserId)))){
						int iconPixel = LeafUI.convertDpToPx(ctx, 32);
						Bitmap pinBitmap = Bitmap.createScaledBitmap(LeafUI.decodeSampledBitmapFromResource(getResources(), pinDrawableId, iconPixel, iconPixel), iconPixel, iconPixel, true);
						
						Bitmap profilePic = UI.getProfilePhotoBitmap(ctx, eventsUserId, profilePhotoSizeDP(), true, true, false);
						
						if(profilePic != null){
							// The canvas is the photo plus half a badge on each axis. For example,
							// a 100 px photo with an 84 px badge gives a 142 by 142 bitmap. The
							// photo is drawn at 42,42 and the badge at the top-left corner,
							// overlapping the photo's corner.
							Bitmap mergedBitmap = Bitmap.createBitmap(profilePic.getWidth() + iconPixel/2, profilePic.getHeight() + iconPixel/2, profilePic.getConfig());
							Canvas canvas = new Canvas(mergedBitmap);
							canvas.drawColor(Color.TRANSPARENT); 
							
							Paint paint = new Paint();
							// CLEAR wipes every pixel to transparent. SRC then copies both bitmaps
							// with their own alpha, without blending them over the background.
							paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
							canvas.drawPaint(paint);
							
							paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
							canvas.drawBitmap(profilePic, iconPixel/2, iconPixel/2, paint);
							canvas.drawBitmap(pinBitmap, 0, 0, paint);

							marker.setIcon(BitmapDescriptorFactory.fromBitmap(mergedBitmap));
						}
					}
					
					// Both maps share the event id as key. A repeated id overwrites the earlier
					// text and marker reference, but the earlier marker stays in markers.
					eventContents.put(event.getInt("eventid"), snippet);
					eventMarkers.put(event.getInt("eventid"), marker);
				}
			}else{
				findViewById(R.id.eventfitboundBtn).setVisibility(View.GONE);
				findViewById(R.id.eventfitboundBtn).clearAnimation();
				findViewById(R.id.eventCountTV).setVisibility(View.GONE);
				
				if(eventDialog != null){
					if(eventDialog.isShowing()){
						eventDialog.dismiss();
					}
					eventDialog.clearMem();
					eventDialog = null;
				}
			}
			
			// The user had an event marker before this rebuild but has none now, so the event
			// title and icon are replaced with the plain profile marker.
			if(hadSelfEventMarker && !selfpanic){
				Bitmap selfProfile = UI.getProfilePhotoBitmap(ctx, Settings.userid, profilePhotoSizeDP(), true, true, false);
				selfMarker.setIcon(selfProfile != null ? BitmapDescriptorFactory.fromBitmap(selfProfile) : BitmapDescriptorFactory.defaultMarker());
				selfMarker.setSnippet("");
				selfMarker.setTitle(Settings.name);
			}
			
			// Search runs after the rebuild so that search markers use the current search settings
			// and selfMarker's latest position.
			searchNearby();
			
			if(pendingIntent != null){
				// "nearby" opens the event list by clicking the event button. "share_event"
				// centres on and opens the given event. In both cases a missing event shows a
				// toast.
				if(pendingIntent.getStringExtra("type").equals("nearby")){
					if(eventMarkers.size() > 0){
						findViewById(R.id.eventfitboundBtn).performClick();
					}else{
						LeafUtility.toast(ctx, R.string.event_not_found);
					}
				}else if(pendingIntent.getStringExtra("type").equals("share_event")){
					int eventid = pendingIntent.getIntExtra("eventid", 0);
					
					if(eventMarkers != null && eventMarkers.containsKey(eventid)){
						Marker m = eventMarkers.get(eventid);
						goToMarker(m);
						markerOnClick(m);
					}else{
						LeafUtility.toast(ctx, R.string.event_not_found);
					}
				}
				pendingIntent = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void goToMarker(Marker m){
		goToMarker(m, true);
	}
	
	/**
	 * Camera moves use the default zoom, bearing and tilt. anim picks an animated or an immediate
	 * move.
	 */
	public void goToMarker(Marker m, boolean anim){
		if(map == null) return;
		
		if(anim){
			CameraPosition cameraPosition = defaultCameraPosition().target(m.getPosition()).build();
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}else{
			CameraPosition cameraPosition = defaultCameraPosition().target(m.getPosition()).build();
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
	}
	
	/**
	 * Sends one Places nearby-search request per configured type, centred on selfMarker. It needs
	 * a main-page response and a located self marker, and runs only once per response because
	 * shouldSearch is cleared after sending.
	 */
	private void searchNearby(){
		if(!shouldSearch) return;
		if(mapObjJson == null || selfMarker == null) return;
		
		try {
			JSONObject search = mapObjJson.getJSONObject("search");
			if(search.length() > 0){
				int radius = search.getInt("radius");
				
				JSONArray types = search.getJSONArray("types");
				
				String locationStr = selfMarker.getPosition().latitude + "," + selfMarker.getPosition().longitude;
				
				// The self marker still sits at its initial 0,0 position, so no fix exists yet.
				// shouldSearch stays set, and the next location update tries again.
				if(locationStr.equals("0.0,0.0"))
					return;
				
				if(types.length() > 0){
					searchMarkersStale = true;
					for(int i=0; i<types.length(); i++){
						// One request goes out per configured type. The first response of a round
						// removes the earlier search markers, and later responses add their own.
						String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location="+locationStr+"&radius="+radius+"&types="+types.getString(i)+"&sensor=false&key="+F.getGoogleMapApiKey();
						LeafHttp.postAsync(ctx, url, "", searchMapNearbyResponse());
					}
					
					// Cleared only when requests were sent. An empty types list leaves
					// shouldSearch set, so later location updates call again and find nothing to
					// send.
					shouldSearch = false;
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reloads the map data when the last response is more than 300 seconds old. It waits for a
	 * first response, for no request in flight and for no pending launch action, and closes the
	 * event dialog because its data is about to change.
	 */
	public void refreshIf5MinsPassed(){
		if(lastRefreshMapSecs != 0 && !isloadingmap){
			if(pendingIntent == null){
				long nowSecs = System.currentTimeMillis()/1000L;
				F.log("last refresh = " + (nowSecs - lastRefreshMapSecs));
				if((nowSecs - lastRefreshMapSecs > 300) || (!isloadingmap && !mapitemsloaded)){
					load_map_objects();
					
					if(eventDialog != null){
						if(eventDialog.isShowing()){
							eventDialog.dismiss();
						}
					}
				}
			}
		}
	}
	
	public void onClick(View v) {
		if(v.getId() == R.id.nolocationTV){
			startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}else if(v.getId() == R.id.closemapBtn){
			finish();
		}else if(v.getId() == R.id.fitboundBtn){
			// Does nothing without visible friends. Otherwise it fits the camera to all visible
			// friends plus the self marker, with 150 px of padding.
			if(visibleFriendsMarkers == null || visibleFriendsMarkers.size() == 0)
				return;
			
			LatLngBounds.Builder builder = LatLngBounds.builder();
			
			for(Map.Entry<Integer, Marker> entry : this.visibleFriendsMarkers.entrySet()){
				builder.include(entry.getValue().getPosition());
			}
			
			if(selfMarker != null){
				builder.include(selfMarker.getPosition());
			}
			
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
		}else if(v.getId() == R.id.eventfitboundBtn){
			if(this.eventMarkers == null || eventMarkers.size() == 0) return;
			
			// This button opens the event list dialog rather than moving the camera. Its
			// visibility follows whether the last response had events.
			if(eventDialog != null){
				eventDialog.show();
			}
		}else if(v.getId() == R.id.gohomeBtn){
			if(homeMarker != null){
				goToMarker(homeMarker);
				markerOnClick(homeMarker);
			}
		}else if(v.getId() == R.id.refreshBtn){
			load_map_objects();
		}
	}
	
	
    @Override
    public void onResume(){
    	super.onResume();
		// Only runs these when resumeCount exceeds 1, so the first resume leaves the initial load
		// to realSetupPage. Later resumes re-check the location providers and refresh stale data.
		if(resumeCount > 1){
			checkLocationProvider();
			refreshIf5MinsPassed();
		}
    }
	
	/**
	 * Shows the banner linking to location settings when neither the GPS nor the network provider
	 * is enabled. A provider whose check throws counts as disabled.
	 */
	private void checkLocationProvider(){
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		boolean network_enabled = false;
		
		try {
			gps_enabled = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
		} catch(Exception ex) {}

		try {
			network_enabled = locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
		} catch(Exception ex) {}

		if( !gps_enabled && !network_enabled ) {
			findViewById(R.id.nolocationTV).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.nolocationTV).setVisibility(View.GONE);
		}
	}
	
	
	private void clearMap(){
		if(map != null){
			// Listeners are detached before clear so that no callback runs against markers that
			// are being removed or fields that are being nulled.
			map.setOnInfoWindowClickListener(null);
			map.setInfoWindowAdapter(null);
			map.setOnMapClickListener(null);
			map.setOnMarkerClickListener(null);
			map.setOnMyLocationChangeListener(null);
			map.clear();
			
			map = null;
		}
	}


	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		// A restored dialog whose events list is null has no data to show, so it is dismissed.
		if(eventDialog != null && eventDialog.events == null){
			eventDialog.dismiss();
		}
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// instance is cleared first so outside code stops reaching this activity while its maps
		// are being nulled below.
		instance = null;
		
		if(eventDialog != null){
			if(eventDialog.isShowing()){
				eventDialog.dismiss();
			}
			eventDialog.clearMem();
			eventDialog = null;
		}
		
		try {
			clearMap();
			
			mapObjJson = null;
			markers = null;
			searchMarkers = null;
			storeMarkers = null;
			searchMarkerContents = null;
			selfMarker = null;
			homeMarker = null;
			eventMarkers = null;
			visibleFriendsMarkers = null;
			eventContents = null;
			lastMapLocation = null;
			pendingIntent = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
