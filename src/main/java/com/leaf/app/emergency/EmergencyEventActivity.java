/*
 * Shows one emergency event through four pages in a ViewFlipper: details, a map, a chat and an
 * optional CCTV page. On create it stops the panic ring service and, after setup, load_event reads
 * the local event row joined with its user. It fills the detail views and sends the first
 * get_event_details request. While polling is allowed, each server reply updates the shared fields
 * (isactive, needrefresh, lastlocationLL, peopleArray, cctvList, sound) and writes them back to
 * the same row; another request is queued on the shared handler 8 seconds later.
 * refreshEventUIAndActions, updateMarkerIfAtMapTab and refreshCctvList redraw from those fields.
 * Map code needs onMapReady to have stored map first, and CCTV streams run only on the CCTV tab
 * while the window is active.
 */
package com.leaf.app.emergency;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.leaf.app.cctv.ViewCCTVActivity;
import com.leaf.app.chat.BaseChatActivity;
import com.leaf.app.chat.ChatHelper;
import com.leaf.app.database.DB;
import com.leaf.app.obj.DbUser;
import com.leaf.app.obj.OnInfoWindowElemTouchListener;
import com.leaf.app.service.PanicRingService;
import com.leaf.app.util.API;
import com.leaf.app.util.AudioQueue;
import com.leaf.app.util.F;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MapWrapperLayout;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.cctv.object.CameraSource;
import com.leaf.cctv.view.CctvView;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives chat behaviour from BaseChatActivity through chatHelper, and gets the map through the
 * OnMapReadyCallback passed to the map fragment.
 */
public class EmergencyEventActivity extends BaseChatActivity implements OnMapReadyCallback {
	/**
	 * The enum order does not match the flipper children: Detail is child 0, Chat is 1, Map is 2
	 * and Cctv is 3, as the tab listeners set them.
	 */
	private enum Tab{
		Detail,
		Map,
		Chat,
		Cctv
	}
	/**
	 * Null until the first performClick on the detail tab, so that first click is never skipped as
	 * a repeat.
	 */
	private Tab currentTab;
	private ViewFlipper viewflipper;
	/**
	 * Taken from the "eventid" extra; 0 means the extra was missing, and setupPage finishes on it.
	 */
	private int eventid;
	private String soundfilename;
	/**
	 * notified and saw come from the local row first, then from each server reply, and are shown
	 * in notifiedtv.
	 */
	private int notified;
	private int saw;
	private String eventmsg;
	private String date;
	private String lastupdate;
	/**
	 * Pixel sizes for 50 dp and 150 dp, used for markers, the profile photo and the event image.
	 */
	private int dp50,dp150;
	private String triggerpersonname;
	/**
	 * The "people" array from the last reply that said the event was active; an inactive reply
	 * leaves it unchanged.
	 */
	private JSONArray peopleArray;
	/**
	 * isactive is only set true from the local row for the trigger person; for followers it comes
	 * from the server reply.
	 */
	private boolean isTriggerPerson=false,isactive=false,isfollowing=false;
	/**
	 * Gate for polling: get_event_details and start_refreshevent_timer do nothing while it is
	 * false.
	 */
	private boolean needrefresh=true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.initVariables(this);
		// Finishes at once when emergency receiving is disabled or nobody is logged in, so no
		// layout or map is set up.
		if(Settings.enable_emergency_receive==0||!Settings.isLoggedIn()){
			finish();
		} else {
			setContentView(R.layout.layout_emergencyevent);
			uiInitComplete();
			__setSideMenuAndBackBtn(false, true);
			__setupWindowTitle(R.string.emergency_event, "");
			__hide(R.id.detailsContent);
			
			// stopService picks the service by its component, so the "key" extra plays no part in
			// which service stops; the ringing service ends once the event page opens.
			Intent startIntent = new Intent(EmergencyEventActivity.this, PanicRingService.class);
			startIntent.putExtra("key",2);
			stopService(startIntent);
			__delaySetupPage();
			// The map loads asynchronously; until onMapReady runs, map stays null and the map tab
			// ignores taps.
			SupportMapFragment sf = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapfragment);
			sf.getMapAsync(this);
		}
	}
	
	@Override
	protected void setupPage() {
		viewflipper = (ViewFlipper) findViewById(R.id.view_flipper);
		dp50 = LeafUI.convertDpToPx(ctx, 50);
		dp150= LeafUI.convertDpToPx(ctx, 150);
		eventid = getIntent().getIntExtra("eventid",0);
		// Returns before chatHelper is created, so nothing below runs for a missing id.
		if(eventid==0){
			finish();
			return;
		}
		chatHelper = new ChatHelper(this, ChatHelper.ChatPage.Event, eventid);
		
		// Each tab listener returns when its tab is already current, so repeated taps do not reset
		// the map or restart CCTV.
		findViewById(R.id.detailtab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentTab==Tab.Detail){
					return;
				}
				currentTab = Tab.Detail;
				UI.setTabSelected(ctx, R.id.detailtab, true);
				UI.setTabSelected(ctx, R.id.maptab, false);
				UI.setTabSelected(ctx, R.id.chattab, false);
				UI.setTabSelected(ctx, R.id.cctvtab, false);
				viewflipper.setDisplayedChild(0);
				__showTopImageButton(1,false);

				updateRespondCnt();
				
				stopAllCctv();
			}
		});
		

		findViewById(R.id.maptab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentTab==Tab.Map){
					return;
				}
				
				// Before onMapReady, a tap on the map tab changes nothing, including the selected
				// tab.
				if(map==null){
					return;
				}
				
				currentTab = Tab.Map;
				UI.setTabSelected(ctx, R.id.detailtab, false);
				UI.setTabSelected(ctx, R.id.maptab, true);
				UI.setTabSelected(ctx, R.id.cctvtab, false);
				UI.setTabSelected(ctx, R.id.chattab, false);
				viewflipper.setDisplayedChild(2);

				__showTopImageButton(1,false);
				
				// Markers are placed before the camera is centred; resetMapToCenter does nothing
				// while lastlocationLL is null.
				updateMarkerIfAtMapTab();
				resetMapToCenter();

				updateRespondCnt();
				
				stopAllCctv();
			}
		});
		
		findViewById(R.id.chattab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(currentTab==Tab.Chat){
					return;
				}
				currentTab = Tab.Chat;
				UI.setTabSelected(ctx, R.id.detailtab, false);
				UI.setTabSelected(ctx, R.id.maptab, false);
				UI.setTabSelected(ctx, R.id.chattab, true);
				UI.setTabSelected(ctx, R.id.cctvtab, false);
				viewflipper.setDisplayedChild(1);

				__showTopImageButton(1,true);

				// refresh_marginBtm runs 300 ms later on the handler, after the flipper has
				// switched to the chat page.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refresh_marginBtm();
					}
				}, 300);
				
				

				// Opening the chat tab marks the event's chats read, so the " new" badge computed
				// just after no longer counts them.
				chatHelper.markAsRead();

				updateRespondCnt();
				
				stopAllCctv();
			}
		});

		findViewById(R.id.cctvtab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentTab== Tab.Cctv){
					return;
				}
				currentTab = Tab.Cctv;
				UI.setTabSelected(ctx, R.id.detailtab, false);
				UI.setTabSelected(ctx, R.id.maptab, false);
				UI.setTabSelected(ctx, R.id.chattab, false);
				UI.setTabSelected(ctx, R.id.cctvtab, true);
				viewflipper.setDisplayedChild(3);
				
				// The list is rebuilt before starting, so startAllCctv works on current views;
				// currentTab is already Cctv, so its tab check passes.
				refreshCctvList();
				startAllCctv();
			}
		});
		
		// Runs the detail listener because currentTab is still null; this also stops any CCTV and
		// sets the respond count before load_event runs.
		findViewById(R.id.detailtab).performClick();
		
		findViewById(R.id.activebtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				__showLoadingIndicator(false);
				// Asks for the opposite of the current state: while isactive is true this sends
				// active=0 (stop); while it is false it sends active=1 (resume).
				String data = "eventid="+eventid+"&active="+(isactive?"0":"1");
				API.postAsync(ctx, "emergency/update-event-active.php", data, new API.APIResponseHandler() {
					@Override
					public void processResponse(API.APIResponse r) {
						// The reply can arrive after the activity has gone, so a null ctx ends the
						// handler before any view is touched.
						if(ctx==null){
							return;
						}
						__hideLoadingIndicator();
						if(r.ok()){
							isactive = !isactive;
							needrefresh = isactive;//if set to stop, stop refresh
							// The local row is updated too, so the next load_event starts from the
							// new state.
							DB.getInstance(ctx).executeWithTransaction(
									"UPDATE emergency_histories SET isactive = "+ (isactive?"1":"0") +" WHERE eventid = " + eventid);
							refreshEventUIAndActions();
						} else if(r.statusCode(-3)){
							LeafUI.showMessageBox(ctx, R.string.sorry, R.string.event_expired, null);
						} else {
							r.toastError(ctx);
						}
					}
				});
			}
		});

		findViewById(R.id.sharebtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UI.selectFromFriends(ctx, new UI.FriendSelected() {
					@Override
					public void onSelected(final DbUser d) {

					}

					@Override
					public void onSubmitted(final ArrayList<DbUser> dList) {
						// An empty selection sends nothing and shows no loading indicator.
						if(dList.size()>0){
							__showLoadingIndicator(false);
							
							// Joins the chosen user ids with commas; friends with ids 4 and 9 give
							// touserids "4,9".
							String touserids="";
							for(int i=0;i<dList.size();i++){
								if(touserids.length()>0){
									touserids+=",";
								}
								touserids+=dList.get(i).userid;
							}
							
							String data = "eventid="+eventid+"&touserids="+touserids;
							API.postAsync(ctx, "emergency/share-to-friend.php", data, new API.APIResponseHandler() {
								@Override
								public void processResponse(API.APIResponse r) {
									if(ctx==null){
										return;
									}
									__hideLoadingIndicator();
									if(r.ok()){
										LeafUtility.toast(ctx, R.string.shared);
									} else {
										r.toastError(ctx);
									}
								}
							});
						}
					}
				}, getString(R.string.share), null);
			}
		});
		

		findViewById(R.id.unfollowbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only the positive button of the prompt sends the unfollow request; the second
				// button has no listener.
				LeafUI.showPrompt(ctx, R.string.confirmation, R.string.confirm_unfollow_event, R.string.unfollow_event, R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String data = "eventid="+eventid+"&follow=0";
						API.postAsync(ctx, "emergency/update-follow.php", data, new API.APIResponseHandler() {
							@Override
							public void processResponse(API.APIResponse r) {
								if(ctx==null){
									return;
								}
								if(r.ok()){
									// On success every chat of the event is marked read and the
									// row's following flag is cleared, then the UI hides the
									// unfollow and share buttons.
									DB.getInstance(ctx).executeWithTransaction("UPDATE emergency_chats SET read = 1 WHERE eventid = "+eventid);
									DB.getInstance(ctx).executeWithTransaction("UPDATE emergency_histories SET following = 0 WHERE eventid = " + eventid);
									isfollowing = false;
									LeafUtility.toast(ctx, R.string.unfollowed);
									refreshEventUIAndActions();
								} else {
									r.toastError(ctx);
								}
							}
						});

					}
				}, null);
			}
		});
		
		// load_event runs last because it needs chatHelper, the tab state and the button listeners
		// set up above.
		refresh_marginBtm();
		setupBasePage();
		load_event();
	}

	private TextView infoTitle;
	private TextView infoSnippet;
	private ImageButton infoButton;
	private GoogleMap map;
	private MapWrapperLayout mapWrapperLayout;
	private ViewGroup infoWindow;
	private OnInfoWindowElemTouchListener infoButtonListener;
	/**
	 * The trigger person's last known position, from the local row or a server reply; it stays
	 * null while no location is known, and the map then shows nolocationtv.
	 */
	private LatLng lastlocationLL;

	/**
	 * Reads the event row inside a transaction, fills the detail views and starts polling; when no
	 * row matches, it finishes the activity, yet the code after the try block still runs.
	 */
	private void load_event() {
		final DB db = DB.getInstance(ctx);
		try{
			db.beginTransaction(false);
			// The join on userid brings in the trigger person's user row, which gives the name
			// used on the detail page and the map marker.
			final Cursor cur = db.rawQuery("SELECT * FROM emergency_histories AS e, users AS u WHERE e.eventid = "+eventid+" AND e.userid = u.userid");
			if(cur.getCount()>0){
				cur.moveToFirst();
				// The viewer is the trigger person only when the event's userid equals the
				// logged-in user.
				isTriggerPerson = cur.getInt(cur.getColumnIndex("userid"))==Settings.userid;
				isfollowing = cur.getInt(cur.getColumnIndex("following"))==1;
				triggerhome = cur.getString(cur.getColumnIndex("triggerhome"));
				
				// One runnable is created and reused, so handler.removeCallbacks in the timer,
				// refresh and onPause can find and cancel it.
				if(refreshEventRunnable==null){
					refreshEventRunnable = new Runnable() {
						@Override
						public void run() {
							get_event_details();
						}
					};
				}
				
				// This first fetch goes out while needrefresh is still true.
				// refreshEventUIAndActions below clears needrefresh when the local row says
				// inactive, and for the trigger person get_event_details then returns without sending a request.
				get_event_details();
				

				final int userid = cur.getInt(cur.getColumnIndex("userid"));
				MyImageView img = (MyImageView) findViewById(R.id.userimg);
				img.setupProfilePhoto(userid, dp50);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UI.showUserOptionsPopup(ctx, userid,false);
					}
				});
				
				triggerpersonname = cur.getString(cur.getColumnIndex("name"));
				__setText(R.id.nametv,triggerpersonname);
				
				int imgres = R.drawable.panic_emergency;
				eventmsg = cur.getString(cur.getColumnIndex("msg"));
				String image_filename = cur.getString(cur.getColumnIndex("image_filename"));
				// An event with an empty message but an image is labelled with the generic
				// emergency text and shows the photo from the local folder; a tap opens the viewer
				// only once that file exists.
				if(eventmsg.length()==0&&image_filename.length()>0){
					eventmsg = getString(R.string.emergency);
					final String photourl = ctx.getString(R.string.appspecific_cloud_upload_url) + "emergencyphotos/" + image_filename;
					final File eventphoto = new File(F.EMERGENCYPHOTO_FOLDER_PATH + image_filename);
					
					MyImageView imgv = (MyImageView) findViewById(R.id.eventimg);
					imgv.setupUrlPhoto_LocalOnly(photourl,R.drawable.panic_emergency, new File(F.EMERGENCYPHOTO_FOLDER_PATH,image_filename),dp150,dp150);
					imgv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!eventphoto.exists()) return;
							LeafUtility.openViewPhotoActivity_WebPhoto(ctx, photourl, eventphoto);
						}
					});
				} else {
					// Only these four exact messages pick a special icon; any other message keeps
					// panic_emergency.
					if(eventmsg.equals("Fire")){
						imgres = R.drawable.panic_fire;
					} else if(eventmsg.equals("Burglar")){
						imgres = R.drawable.panic_thief;
					} else if(eventmsg.equals("Ambulance")){
						imgres = R.drawable.panic_ambulance;
					} else if(eventmsg.equals("Testing")){
						imgres = R.drawable.panic_testing;
					}
					
					MyImageView imgv = (MyImageView) findViewById(R.id.eventimg);
					imgv.setupResourcePhoto(imgres,dp150,dp150);
				}
				
				__updateWindowSubtitle(eventmsg);
				
				date = cur.getString(cur.getColumnIndex("date"));
				lastupdate = cur.getString(cur.getColumnIndex("lastupdate"));
				
				String dateStr = LeafUtility.dateformatter_nicedatetime.format(LeafUtility.convertSqlDateTimeToDate(date));
				String triggered_date_x = getString(R.string.triggered_date_x);
				__setText(R.id.triggerdatetv,String.format(triggered_date_x, dateStr));


				String lastlocation = cur.getString(cur.getColumnIndex("lastlocation"));
				if(lastlocation.length()>0){
					lastlocationLL = F.splitCoordinatesToLatLng(lastlocation);
					// currentTab is Detail at this point, so this returns at once; markers are
					// drawn when the map tab opens.
					updateMarkerIfAtMapTab();
				}
				
				notified = cur.getInt(cur.getColumnIndex("notified"));
				saw = cur.getInt(cur.getColumnIndex("saw"));
				// A follower's isactive is always false here, whatever the row says, and only the
				// server reply can make it true.
				isactive = isTriggerPerson&&cur.getInt(cur.getColumnIndex("isactive"))==1;
				
				if(isfollowing){
					// Chat refresh for a followed event is delayed by 2 seconds, with the title
					// loading indicator shown.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							__showWindowTitleLoading(true);
							API.refreshEmergencyChat(ctx);
						}
					}, 2000);
				}
				
				soundfilename = cur.getString(cur.getColumnIndex("sound_filename"));

				refreshEventUIAndActions();
				// A follower keeps polling until the server reply sets isactive.
				if(!isTriggerPerson) needrefresh = true;
			} else {
				F.log("eventid not found. finish");
				finish();
			}
			// The cursor is closed on both paths, and the transaction is marked successful even
			// when the row was missing.
			cur.close();
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
		
		// These still run after finish() on a missing row, because finish does not end the method.
		updateRespondCnt();
		
		__show(R.id.detailsContent);
		
		chatHelper.load_unsent_chats();
		chatHelper.load_old_chats();
	}

	/**
	 * Camera sources from the last server reply; null when the reply had no "cctv" entries.
	 */
	private ArrayList<CameraSource> cctvList;
	/**
	 * Sets the chat tab to "Respond (n)" from the count of non-deleted chats, then appends a small
	 * red superscript " new" when any are unread. For example, 5 chats with 2 unread give "Respond
	 * (5) new". With no chats at all the tab text is left as it is.
	 */
	private void updateRespondCnt(){
		int cnt = LeafUtility.parseIntOrZero(DB.getInstance(ctx).queryDBFor1Item("SELECT COUNT(*) AS cnt FROM emergency_chats WHERE NOT deleted = 1 AND eventid = "+eventid));
		if(cnt>0){
			__setText(R.id.chattab,getString(R.string.respond) + " ("+cnt+")");
		}
		cnt = LeafUtility.parseIntOrZero(DB.getInstance(ctx).queryDBFor1Item("SELECT COUNT(*) AS cnt FROM emergency_chats WHERE NOT deleted = 1 AND read = 0 AND eventid = "+eventid));
		if(cnt>0){
			String newStr = " new";
			TextView tv = (TextView)findViewById(R.id.chattab);
			// Any earlier " new" is stripped first so repeated calls do not stack the suffix.
			SpannableStringBuilder span = new SpannableStringBuilder(tv.getText().toString().replace(newStr,"")+newStr);
			// The spans cover the last 3 characters, "new", so the space before them stays plain.
			int start = span.length()-3;
			int end = span.length();
			span.setSpan(new SuperscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new RelativeSizeSpan(0.65f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(span);
		}
	}
	
	@Override
	public void onMapReady(GoogleMap gmap) {
		map = gmap;
		reallySetupUpMap();
	}
	
	private void reallySetupUpMap() {
		// The null check on mapWrapperLayout makes this set-up run only once, even if the callback
		// fires again.
		if (map != null&&mapWrapperLayout==null) {
			mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map);
			mapWrapperLayout.init(map, LeafUI.convertDpToPx(this, 59));

			infoWindow = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_custom_infowindow, null);
			infoTitle = (TextView) infoWindow.findViewById(R.id.title);
			infoSnippet = (TextView) infoWindow.findViewById(R.id.snippet);
			infoButton = (ImageButton) infoWindow.findViewById(R.id.button);
			// The button listener opens directions to the marker's position and shows a navigation
			// toast first.
			infoButtonListener = new OnInfoWindowElemTouchListener(infoButton) {
				@Override
				protected void onClickConfirmed(View v, Marker marker) {
					LeafUtility.toast(ctx, R.string.navigation);
					LeafUtility.openExternalURL(ctx, 
							"http://maps.google.com/maps?saddr=&daddr="+marker.getPosition().latitude+","+marker.getPosition().longitude);
				}
			};
			infoButton.setOnTouchListener(infoButtonListener);
			
			

			if(F.hasLocationPermission(ctx)){
				map.setMyLocationEnabled(false);
			}
			
			UiSettings settings = map.getUiSettings();
			settings.setCompassEnabled(false);
			settings.setZoomControlsEnabled(false);
			
			// Decides which marker was tapped by comparing position strings; only the home and
			// trigger person markers open directions, and people markers do nothing.
			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker m) {
					if(homeMarker!=null&&m.getPosition().toString().equals(homeMarker.getPosition().toString())){
						Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=&daddr="+homeMarker.getPosition().latitude+","+homeMarker.getPosition().longitude));
						startActivity(i);
					} else if(triggerPersonMarker!=null&&m.getPosition().toString().equals(triggerPersonMarker.getPosition().toString())){
						Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=&daddr="+triggerPersonMarker.getPosition().latitude+","+triggerPersonMarker.getPosition().longitude));
						startActivity(i);
					}
				}
			});
			// Returning null from getInfoWindow makes the map draw getInfoContents inside its
			// default frame.
			map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
				public View getInfoWindow(Marker arg0) {
					return null;
				}
				@Override
				public View getInfoContents(Marker m) {
					// A marker without a title gets no info window.
					if(    (m.getTitle()==null||m.getTitle().length()==0)&&
						(m.getTitle()==null||m.getTitle().length()==0)
					  ){
						return null;
					}
					if(m.getTitle()!=null&&m.getTitle().length()>0){
						infoTitle.setText(m.getTitle());
						infoWindow.findViewById(R.id.title).setVisibility(View.VISIBLE);
					} else {
						infoWindow.findViewById(R.id.title).setVisibility(View.GONE);
					}
					if(m.getSnippet()!=null&&m.getSnippet().length()>0){
						infoWindow.findViewById(R.id.snippet).setVisibility(View.VISIBLE);
						infoSnippet.setText(m.getSnippet());
					} else {
						infoWindow.findViewById(R.id.snippet).setVisibility(View.GONE);
					}
					// The custom button and both borders are hidden on every window, so only the
					// title and snippet show.
					infoButtonListener.setMarker(m);
					infoWindow.findViewById(R.id.button).setVisibility(View.GONE);
					infoWindow.findViewById(R.id.border).setVisibility(View.GONE);
					infoWindow.findViewById(R.id.border2).setVisibility(View.GONE);
					// The wrapper is told which marker's window is open, using the same inflated
					// view for every marker.
					mapWrapperLayout.setMarkerWithInfoWindow(m, infoWindow);
					return infoWindow;
				}
			});
			// Returning true replaces the map's default marker click handling, so the info window
			// comes only from mapOnClick's match.
			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker m) {
					mapOnClick(m.getPosition());
					return true;
				}
			});
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng point) {
					mapOnClick(point);
				}
			});

			findViewById(R.id.gotoeventBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetMapToCenter();
				}
			});
			findViewById(R.id.fitboundBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Needs at least one person marker; the trigger marker alone does not enable
					// fitting.
					if(peopleMarkers==null||peopleMarkers.size()==0) return;
					LatLngBounds.Builder b = LatLngBounds.builder();
					for(Marker m : peopleMarkers){
						b.include(m.getPosition());
					}
					if(triggerPersonMarker!=null) b.include(triggerPersonMarker.getPosition());
					// The bounds cover every person plus the trigger marker if shown, with 150 px of
					// padding.
					map.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 150));
				}
			});
			findViewById(R.id.gohomeBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// gohomeBtn is only shown while homeMarker exists, since
					// updateMarkerIfAtMapTab hides it when the marker is removed.
					goToMarker(homeMarker);
				}
			});
		}
	}
	public void goToMarker(Marker m){
		goToMarker(m, true);
	}
	/**
	 * Moves the camera to the marker with the default zoom and tilt, animated or not; it does
	 * nothing before onMapReady.
	 */
	public void goToMarker(Marker m,boolean hasAnimation){
		if(map==null) return;
		CameraPosition cp = defaultCameraPosition()
				.target(m.getPosition()).build();
		if(hasAnimation)
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
		else
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
	}
	public boolean markerOnClick(Marker m){
		return markerOnClick(m,true);
	}
	/**
	 * Opens the marker's info window and reports the click as handled.
	 */
	public boolean markerOnClick(Marker m,boolean changeCamera){
		m.showInfoWindow();
		return true;
	}

	/**
	 * Matches the point against the trigger, home and people markers in that order by position
	 * string; the first match opens its info window and returns true, and no match returns false.
	 */
	private boolean mapOnClick(LatLng point) {
		if(triggerPersonMarker!=null&&triggerPersonMarker.getPosition().toString().equals(point.toString())){
			markerOnClick(triggerPersonMarker);
			return true;
		} else if(homeMarker!=null&&homeMarker.getPosition().toString().equals(point.toString())){
			markerOnClick(homeMarker);
			return true;
		} else if(peopleMarkers!=null&&peopleMarkers.size()>0){
			for(Marker m : peopleMarkers){
				if(m.getPosition().toString().equals(point.toString())){
					markerOnClick(m);
					return true;
				}
			}
		}
		return false;
	}
	private CameraPosition.Builder defaultCameraPosition() {
		// Zoom 16, facing north, 20 degree tilt; shared by goToMarker and resetMapToCenter.
		return new CameraPosition.Builder().zoom(16).bearing(0).tilt(20);
	}

	/**
	 * Animates to the trigger person's location over 500 ms, and does nothing until a location is
	 * known.
	 */
	private void resetMapToCenter() {
		if (lastlocationLL==null) return;
		CameraPosition.Builder cp = defaultCameraPosition().target(lastlocationLL);
		cp.zoom(16);
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cp.build()), 500, null);
	}

	private ArrayList<Marker> peopleMarkers;
	private Marker triggerPersonMarker;
	private Marker homeMarker = null;
	/**
	 * Redraws markers only while the map tab is shown and the map is ready, so callers can use it
	 * after any data change without checking first.
	 */
	private void updateMarkerIfAtMapTab(){
		if(currentTab!=Tab.Map) return;
		if(map==null){
			return;
		}
		if(lastlocationLL!=null){
			if(triggerPersonMarker==null){
				int img = R.drawable.map_emergency;
				if(eventmsg.equals("Fire")){
					img = R.drawable.map_fire;
				} else if(eventmsg.equals("Burglar")){
					img = R.drawable.map_thief;
				} else if(eventmsg.equals("Ambulance")){
					img = R.drawable.map_ambulance;
				}
				// The icon is decoded near 50 dp and then scaled to exactly dp50 by dp50 pixels.
				Bitmap b = LeafUI.decodeSampledBitmapFromResource(getResources(), img, dp50, dp50);
				b = Bitmap.createScaledBitmap(b, dp50, dp50, true);
				
				// The snippet is fixed when the marker is created; later calls only move the
				// marker, so the shown last update time is not refreshed.
				triggerPersonMarker = map.addMarker(new MarkerOptions()
						.position(lastlocationLL)
						.title(triggerpersonname+" - "+getString(R.string.trigger_person))
						.icon(BitmapDescriptorFactory.fromBitmap(b))
						.snippet(String.format(getString(R.string.last_update_x), LeafUtility.dateformatter_nicedatetime.format(LeafUtility.convertSqlDateTimeToDate(lastupdate)))+"\n("+getString(R.string.tap_to_navigate)+")")
						);
			} else {
				triggerPersonMarker.setPosition(lastlocationLL);
			}
			
			
			__hide(R.id.nolocationtv);
			__show(R.id.gotoeventBtn);
		} else {
			__show(R.id.nolocationtv);
			__hide(R.id.gotoeventBtn);
		}
		
		// The home marker exists only while the event is active and the home coordinates are
		// known; otherwise it is removed and its button hidden.
		if(isactive&&triggerhome.length()>0){
			if(homeMarker==null){
				homeMarker = map.addMarker(new MarkerOptions()
					.position(F.splitCoordinatesToLatLng(triggerhome))
					.title(getString(R.string.trigger_person_home))
					.snippet("("+getString(R.string.tap_to_navigate)+")")
					.icon(BitmapDescriptorFactory.fromBitmap(LeafUI.decodeSampledBitmapFromResource(getResources(), R.drawable.map_home, dp50, dp50)))
				);
			} else {
				homeMarker.setPosition(F.splitCoordinatesToLatLng(triggerhome));
			}
			__show(R.id.gohomeBtn);
		} else {
			if(homeMarker!=null){
				homeMarker.remove();
				homeMarker=null;
			}
			__hide(R.id.gohomeBtn);
		}
		
		// Person markers are always removed and rebuilt from peopleArray, so no stale positions
		// remain.
		if(peopleMarkers!=null){
			for(Marker m : peopleMarkers){
				m.remove();
			}
		}
		if(peopleArray!=null&&peopleArray.length()>0){
			try {
				peopleMarkers = new ArrayList<Marker>();
				for(int i=0;i<peopleArray.length();i++){
					JSONObject o = peopleArray.getJSONObject(i);
					// The trigger person does not see their own entry; any other viewer's own
					// entry gets the "me" icon and its nickname is replaced in the array itself.
					if(isTriggerPerson&&o.getInt("userid")==Settings.userid) continue;
					int img = R.drawable.map_people;
					if(o.getInt("userid")==Settings.userid){
						img = R.drawable.map_me;
						o.put("nickname",getString(R.string.me));
					}
					peopleMarkers.add(map.addMarker(new MarkerOptions()
						.position(new LatLng(o.getDouble("lat"),o.getDouble("lng")))
						.title(o.getString("nickname"))
						.icon(BitmapDescriptorFactory.fromBitmap(LeafUI.decodeSampledBitmapFromResource(getResources(), img, dp50, dp50)))
					));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Shown even if every entry was skipped; a click then finds an empty list and does
			// nothing.
			__show(R.id.fitboundBtn);
		} else {
			__hide(R.id.fitboundBtn);
		}
	}
	
	

	
	
	/**
	 * The sound label's view tag holds its state; a tap acts only on stopped or playing, so taps
	 * while downloading are ignored.
	 */
	private final String TAG_SOUND_STOPPED = "stopped";
	private final String TAG_SOUND_PLAYING = "playing";
	private final String TAG_SOUND_DOWNLOADING = "downloading";
	/**
	 * When the file is missing it is downloaded on a background thread and playSound is called
	 * again on the UI thread, which then plays it; a failed download returns the label to stopped.
	 */
	private void playSound(final String soundurl,final File eventsound) {
		try{
			if(!eventsound.exists()){
				findViewById(R.id.soundtv).setTag(TAG_SOUND_DOWNLOADING);
				__show(R.id.soundprogressbar);
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean downloaded = LeafHttp.downloadFile(soundurl, eventsound);
						if(downloaded){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									playSound(soundurl, eventsound);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									findViewById(R.id.soundtv).setTag(TAG_SOUND_STOPPED);
									__hide(R.id.soundprogressbar);
								}
							});
						}
					}
				}).start();
			} else {
				findViewById(R.id.soundtv).setTag(TAG_SOUND_STOPPED);
				__hide(R.id.soundprogressbar);
				// The three runnables swap to the stop icon and set playing (with a volume
				// warning), restore the sound icon and set stopped, and show the failed_to_play
				// toast.
				AudioQueue.playOrAddToQueue(new AudioQueue.AudioQueueItem(eventsound, AudioQueue.AudioSource.EventSound,true,new Runnable() {
					@Override
					public void run() {
						try{
							__show(R.id.stopimg);
							__hide(R.id.soundimg);
							findViewById(R.id.soundtv).setTag(TAG_SOUND_PLAYING);
							if(LeafUtility.getCurrentVolume(ctx)<30){
								LeafUtility.toast(ctx, R.string.turn_up_volume);
							}
						}catch(Exception e){
						}
					}
				},new Runnable() {
					@Override
					public void run() {
						try{
							__show(R.id.soundimg);
							__hide(R.id.stopimg);
							findViewById(R.id.soundtv).setTag(TAG_SOUND_STOPPED);
						}catch(Exception e){
						}
					}
				},new Runnable() {
					@Override
					public void run() {
						LeafUtility.toast(ctx, R.string.failed_to_play);
					}
				}));
			}
		}catch(Exception e){
		}
	}

	/**
	 * Redraws the detail page from the current fields and then starts or stops polling; both
	 * load_event and each server reply call it.
	 */
	private void refreshEventUIAndActions() {
		// A missing or unparsable lastupdate falls back to the trigger date, so the formatter
		// always gets a date.
		if(lastupdate==null||LeafUtility.convertSqlDateTimeToDate(lastupdate)==null){
			lastupdate = date;
		}
		String lastupdateStr = LeafUtility.dateformatter_nicedatetime.format(LeafUtility.convertSqlDateTimeToDate(lastupdate));
		
		__setText(R.id.lastupdatetv, String.format(getString(R.string.last_update_x),lastupdateStr));
		
		__setText(R.id.notifiedtv,String.format(getString(R.string.x_notified_x_read),""+notified,""+saw));
		// The trigger person gets the stop/resume button; others get the unfollow button or the
		// unfollowed text, depending on isfollowing.
		if(isTriggerPerson){
			__hide(R.id.unfollowbtn);
			__show(R.id.activebtn);
			__hide(R.id.unfollowedtv);
			if(isactive==false){
				__setText(R.id.activebtn, R.string.resume_event);
				findViewById(R.id.activebtn).setBackgroundColor(getResources().getColor(R.color.appPrimaryColor));
			} else {
				__setText(R.id.activebtn, R.string.stop_event);
				findViewById(R.id.activebtn).setBackgroundColor(Color.RED);
			}
		} else {
			__hide(R.id.activebtn);
			if(isfollowing==false){
				__hide(R.id.unfollowbtn);
				__show(R.id.unfollowedtv);
				__hide(R.id.sharebtn);
			} else {
				__show(R.id.unfollowbtn);
				__hide(R.id.unfollowedtv);
			}
		}
		
		
		// An inactive event hides sharing for every viewer and shows the event_is_over status.
		if(!isactive){
			__hide(R.id.sharebtn);
			__show(R.id.eventstatustv);
			__setText(R.id.eventstatustv,R.string.event_is_over);
		} else {
			__hide(R.id.eventstatustv);
			__show(R.id.sharebtn);
		}
		
		// The location service timer is set up on a new thread on every call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				F.setupLocationServiceTimer(ctx);
			}
		}).start();
		
		if(soundfilename.length()>0){
			__show(R.id.soundRL);
			__show(R.id.arrow);
			
			final String soundurl = ctx.getString(R.string.appspecific_cloud_upload_url) + "emergencysounds/" + soundfilename;
			final File eventsound = new File(F.EMERGENCYSOUND_FOLDER_PATH + soundfilename);
			// A null tag means the label has not been wired yet; it is wired once, so later
			// refreshes keep the current playing state.
			if(findViewById(R.id.soundtv).getTag()==null){
				
				if(eventsound.exists()){
					// The sound length is read one second later, and only when the file is already
					// on disk.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ChatHelper.getSoundDuration(ctx, (TextView)findViewById(R.id.soundtv), eventsound);
						}
					}, 1000);
				}
				
				findViewById(R.id.soundtv).setTag(TAG_SOUND_STOPPED);
				findViewById(R.id.soundtv).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(v.getTag().equals(TAG_SOUND_STOPPED)){
							playSound(soundurl, eventsound);
						} else if(v.getTag().equals(TAG_SOUND_PLAYING)){
							v.setTag(TAG_SOUND_STOPPED);
							AudioQueue.stopSound(eventsound);
						}
					}
				});
			}
		} else {
			__hide(R.id.soundRL);
			__hide(R.id.arrow);
		}
		
		refreshCctvList();
		
		// When the event is inactive, polling stops for good: needrefresh turns false and stays
		// false. Only a successful toggle of the active button sets it again, or load_event for a
		// follower, whose local row always reads inactive until the first reply.
		if(isactive==false){
			if(needrefresh){
				needrefresh = false;
				handler.removeCallbacks(refreshEventRunnable);
			}
		} else {
			if(needrefresh){
				start_refreshevent_timer();
			}
		}
	}
	
	private String triggerhome;
	private Runnable refreshEventRunnable;
	/**
	 * Sends one request for the event and, on success, copies the reply into the fields, redraws
	 * the page and saves the values to the local row; failures schedule a retry.
	 */
	private void get_event_details(){
		if(!needrefresh) return;
		
		String data = "eventid="+eventid;
		API.postAsync(ctx, "emergency/get-emergency-details-v2.php", data, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse r) {
				if(ctx==null){
					return;
				}
				if(r.ok()){
					try {
						boolean playSound = false;
						
						JSONObject response = r.obj;
						String location = response.getString("location");
						if(location.length()>0){
							lastlocationLL = F.splitCoordinatesToLatLng(location);
						}
						isactive = response.getInt("isactive")==1;
						// People are only replaced while active; an inactive reply leaves the old
						// list for the map.
						if(isactive){
							int oldPeopleCnt = peopleArray==null?0:peopleArray.length();
							peopleArray = response.getJSONArray("people");
							// Users are saved only when the count changes: 3 people becoming 4
							// saves them, while the same count with different people does not.
							if(oldPeopleCnt!=peopleArray.length()){
								DB.saveUserArray(ctx, peopleArray);
							}
						}
						updateMarkerIfAtMapTab();
						
						
						notified = response.getInt("notified");
						saw = response.getInt("saw");
						lastupdate = response.getString("lastupdate");
						
						// The sound plays automatically only when it first appears (empty locally,
						// non-empty in the reply) and the viewer is not the trigger person.
						if(soundfilename.length()==0){
							if(response.getString("sound").length()>0&&isTriggerPerson==false){
								playSound = true;
							}
						}
						soundfilename = response.getString("sound");
						
						
						// optJSONArray yields null when "cctv" is missing, which clears the camera
						// list.
						JSONArray cctv_array = response.optJSONArray("cctv");
						if(cctv_array!=null&&cctv_array.length()>0){
							cctvList = CameraSource.fromJsonArray(ctx, cctv_array);
						} else {
							cctvList = null;
						}

						
						refreshEventUIAndActions();
						// The click comes after refreshEventUIAndActions, so the sound label
						// already has its tag and listener.
						if(playSound){
							findViewById(R.id.soundtv).performClick();
						}
						
						String updateSql="";
						
						// The home coordinates are taken from the server only while none are
						// stored, and then they are saved with the other values.
						if(triggerhome.length()==0){
							triggerhome = response.getString("triggerhome");
							updateSql += ", triggerhome = '"+triggerhome.replace("'","''")+"' ";
							updateMarkerIfAtMapTab();
						}
						
						
						// isactive is saved only for the trigger person, matching load_event,
						// which ignores the stored value for followers.
						if(isTriggerPerson){
							updateSql += ", isactive = "+response.getInt("isactive")+" ";
						}

						updateSql += ", sound_filename = '"+soundfilename.replace("'","''")+"' ";
						
						// server values are quoted with '' so they stay literal in the SQL
						DB.getInstance(ctx).executeWithTransaction(
								"UPDATE emergency_histories SET "+
								" lastupdate = '"+lastupdate.replace("'","''")+"'"+
								", notified = "+notified+
								", saw = "+saw+
								", lastlocation = '"+response.getString("location").replace("'","''")+"'"+
								updateSql+
								" WHERE eventid = " + eventid);
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure retries after the normal delay; the timer drops any
						// pending run first, so one poll stays queued.
						start_refreshevent_timer();
					}
				} else {
					r.toastError(ctx);
					// A failed request shows its error and is retried on the same 8 second timer.
					start_refreshevent_timer();
				}
			}
		});
	}
	
	
	/**
	 * Queues the next get_event_details 8000 ms ahead, unless polling has been turned off.
	 */
	private void start_refreshevent_timer() {

		if(!needrefresh) return;

		F.log("!!!! START REFRESH EVENT TIMER");
		if(refreshEventRunnable!=null){
			// Removing before posting keeps at most one poll pending, however many paths call
			// this.
			handler.removeCallbacks(refreshEventRunnable);
		}
		handler.postDelayed(refreshEventRunnable, 8000);
	}

	private ArrayList<CctvView> cctvViewList = new ArrayList<CctvView>();
	/**
	 * Shows one 200 dp CctvView per camera and the CCTV tab when cameras exist; otherwise it
	 * clears them and hides the tab. Views are rebuilt only when the joined url, type and cred of
	 * all cameras change, so an unchanged list keeps playback going between polls.
	 */
	private void refreshCctvList() {
		LinearLayout cctvLL = (LinearLayout)findViewById(R.id.cctvLL);
		if(cctvList!=null&&cctvList.size()>0){
			String str = "";
			for(int i=0;i<cctvList.size();i++){
				str += cctvList.get(i).url + cctvList.get(i).type + cctvList.get(i).cred;
			}
			if(cctvLL.getTag()==null||!cctvLL.getTag().equals(str)){
				cctvViewList.clear();
				cctvLL.removeAllViews();
				cctvLL.setTag(str);
				int h = UI.convertDpToPx(ctx, 200);
				for(int i=0;i<cctvList.size();i++){
					final CameraSource camera = cctvList.get(i);
					CctvView cctv = new CctvView(ctx);
					cctv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
					cctv.initFromCameraSource(ctx, camera);
					cctvLL.addView(cctv);
					cctv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent i = new Intent(ctx,ViewCCTVActivity.class);
							i.putExtra("json",camera.oriJsonString);
							startActivity(i);
						}
					});
					cctvViewList.add(cctv);
				}
			}
			LinearLayout tabsLL = (LinearLayout)findViewById(R.id.tabs);
			// A weight sum of 4 with the CCTV tab, or 3 without it, lets the visible tabs fill the
			// row.
			tabsLL.setWeightSum(4);
			__show(R.id.cctvtab);
		} else {
			cctvLL.removeAllViews();
			LinearLayout tabsLL = (LinearLayout)findViewById(R.id.tabs);
			tabsLL.setWeightSum(3);
			__hide(R.id.cctvtab);
			// Leaving a hidden CCTV tab selected would show an empty page, so the detail tab is
			// selected instead.
			if(currentTab==Tab.Cctv){
				findViewById(R.id.detailtab).performClick();
			}
			stopAllCctv();
			cctvViewList.clear();
		}
	}
	
	private void startAllCctv(){
		if(windowActive==false) return;
		if(currentTab!=Tab.Cctv) return;
		commandAllCctv(true);
	}
	private void stopAllCctv(){
		commandAllCctv(false);
	}
	/**
	 * Each view is started or stopped in its own try, so one failing camera does not stop the
	 * rest.
	 */
	private void commandAllCctv(boolean isStart){
		if(cctvViewList!=null&&cctvViewList.size()>0){
			for(int i=0;i<cctvViewList.size();i++){
				try {
					if(isStart){
						cctvViewList.get(i).start();
					} else {
						cctvViewList.get(i).stop();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void performResumedActionIfActive() {
		if(ctx==null){
			return;
		}
		if(windowActive){
			if(currentTab==Tab.Chat){
				chatHelper.markAsRead();
			}
			NotifyManager.cancel(ctx, "emergencychat");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		F.log("EmergencyEventActivity onDestroy()");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// After the first resume it restarts what onPause cancelled: polling (only if needrefresh
		// is still true), the chat, the respond count and CCTV.
		if(resumeCount>1){
			__showWindowTitleLoading(false);
			start_refreshevent_timer();
			chatHelper.update_conversation();
			updateRespondCnt();
			startAllCctv();
		} else {
			// On the first resume the read and notification handling waits 2 seconds.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					performResumedActionIfActive();
				}
			}, 2000);
		}
	}
	

	@Override
	public void onNotified(String eventcode,JSONObject content) {
		if(windowActive){
			if(eventcode.equals("newemergencychat")){
				__showWindowTitleLoading(false);
				chatHelper.update_conversation(true);
				updateRespondCnt();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		boolean processed = __onBackPressedBehaviors();
		// When __onBackPressedBehaviors returns false, nothing more happens.
		if(processed==false) return;

		// Back from any other tab first returns to the detail tab; only back on the detail tab
		// leaves.
		if(currentTab!=Tab.Detail){
			findViewById(R.id.detailtab).performClick();
			return;
		}
		
		super.onBackPressed();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopAllCctv();
		if(refreshEventRunnable!=null){
			handler.removeCallbacks(refreshEventRunnable);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int neweventid = intent.getIntExtra("eventid",0);
		if(neweventid>0&&neweventid!=eventid){
			startActivity(intent);
			finish();
		}
	}

}
