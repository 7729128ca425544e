package com.leaf.app.beacon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leaf.app.R;
import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.LeafBeacon;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.PushManager;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconOpenGatePopupActivity extends LeafActivity {
	// Single static instance of this class to be checked for existence from anywhere in the code.
	private static volatile BeaconOpenGatePopupActivity instance;
	
	private Dialog gateButtonDialog, welcomeBackDialog;
	private boolean finishingActivity = false;
	private String baseRequestId;
	private int pressedBeaconId;
	private Runnable autoCloseRunnable;
	private static long lastShownMs = 0;
	
	// This activity is opened when we are within range of an open gate beacon.
	// The open gate type could either be of a button type or an instant type.
	// - An "instant" type notifies the guard of each beacon right away (no button press is required)
	//   and shows a welcome dialog for the beacon's group.
	// - A "button" type shows a popup with a button per beacon; when the user presses one,
	//   the unlock request for that beacon is sent.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setting this is what lets the waiting thread in startNewInstance move on and lets later
		// beacon batches reuse this activity.
		instance = this;
		
		// Lets the popup appear over the lock screen and wake the screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
												|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
												|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		F.log("BeaconPopupActivity oncreate!");
	}
	
	public static void onNewOpenGateBeacons(Context ctx, final LinkedHashMap<Integer, LeafBeacon> opengateButtonBeacons, 
																final LinkedHashMap<Integer, LeafBeacon> opengateInstantBeacons) {
		// When the preference was never set, popups are shown.
		if(F.getDefaultSharedPreferences(ctx).getBoolean("show_beacon_opengate", true) == false) {
			F.log("beacon opengate disabled");
			return;
		}
		if((opengateButtonBeacons == null || opengateButtonBeacons.size() == 0) 
				&& (opengateInstantBeacons == null || opengateInstantBeacons.size() == 0)) {
			// if we have no opengate beacons at all, return
			return;
		}
		// An open popup takes new batches directly. Once a gate button has been pressed,
		// finishingActivity is set and further batches are ignored. Without an instance, the batch
		// is handled only if startNewInstance gets past its throttle.
		if(instance != null) {
			F.log("onNewOpenGateBeacons() instance != null");
			if(instance.finishingActivity) return;
			
			instance.processOpenGateBeacons(opengateButtonBeacons, opengateInstantBeacons);
		} else {
			// new instance
			startNewInstance(ctx, new Runnable() {
				public void run() {
					BeaconOpenGatePopupActivity current = instance;
					if(current != null) current.processOpenGateBeacons(opengateButtonBeacons, opengateInstantBeacons);
				}
			});
		}
	}
	// activityStarted is run on the UI thread once the new activity instance has been created
	private static boolean startNewInstance(final Context ctx, final Runnable activityStarted) {
		F.log("startNewInstance() last shown ms diff = " + (System.currentTimeMillis() - lastShownMs));
		// The throttle counts from the last start and also from the last destroy (see onDestroy).
		// So beacons arriving within 5000 ms of the popup closing are dropped, and this returns
		// false without opening anything.
		if(System.currentTimeMillis() - lastShownMs < 5000) {
			// if we were shown less than 5 seconds ago, don't show again
			F.log("startNewInstance() within 5 secs return");
			return false;
		}
		lastShownMs = System.currentTimeMillis();
		// and start the activity first
		F.log("startNewInstance() start activity");
		Intent intent = new Intent(ctx, BeaconOpenGatePopupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
		
		// wait until we receive the new instance
		new Thread(new Runnable() {
			public void run() {
				// Polls every 100 ms until onCreate assigns instance. The callback is then posted
				// to the UI thread, because it builds dialogs.
				BeaconOpenGatePopupActivity started;
				while((started = instance) == null) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				F.log("instance not null!");
				started.runOnUiThread(activityStarted);
			}
		}).start();
		return true;
	}
	private void processOpenGateBeacons(final LinkedHashMap<Integer, LeafBeacon> opengateButtonBeacons, final LinkedHashMap<Integer, LeafBeacon> opengateInstantBeacons) {
		// based on the type we will either
		// - notify the guards right away and show a welcome dialog (instant type)
		// - display a button per beacon on this activity (button type)
		F.log("processOpenGateBeacons()");
		
		// shared request id prefix for the requests of this batch of beacons
		baseRequestId = LeafUtility.md5(System.currentTimeMillis() + Settings.sessionid).substring(0, 16);
		
		if(opengateInstantBeacons != null && opengateInstantBeacons.size() > 0) {
			// instant beacon, notify to open
			F.log("processing opengate beacons (instant type)");
			// log this beacon used
			final ArrayList<Integer> beaconids = new ArrayList<Integer>(Arrays.asList(opengateInstantBeacons.keySet().toArray(new Integer[0])));
			recordBeaconUsed(beaconids);
			
			// notify the guard of each of these beacons
			
			LeafBeacon lastb = null;
			// lastb ends as the last entry in insertion order, and its group is the one shown in
			// the welcome dialog.
			for(Map.Entry<Integer, LeafBeacon> km: opengateInstantBeacons.entrySet()) {
				lastb = km.getValue();
				notifyExe(km.getValue());
			}
			
			// post to get the router data of these beacons
			String poststr = "beaconids=" + LeafUtility.joinList(beaconids) 
							+ "&type=opengate-instant"
							+ "&requestid=" + baseRequestId
							;
			API.postAsync(ctx, "beacon/get-router-ip.php", poststr, new API.APIResponseHandler() {
				public void processResponse(API.APIResponse ar) {
					F.log("get-router-ip.php (instant) data=" + ar.rawData);
					if(ar.ok()) {
						processGetRouterIpResponse(opengateInstantBeacons, ar.array);
					}
				}
			});
			
			// An existing welcome dialog is reused. Vibration and sound happen only when it is
			// first created.
			if(welcomeBackDialog == null) {
				welcomeBackDialog = new Dialog(ctx);
				welcomeBackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				welcomeBackDialog.setCancelable(true);
				welcomeBackDialog.setContentView(R.layout.dialog_welcometogroup);
				welcomeBackDialog.setCanceledOnTouchOutside(false);
				welcomeBackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					// The two dismiss listeners cooperate: whichever dialog closes while the other
					// is null finishes the activity.
					public void onDismiss(DialogInterface dialog) {
						// if the gate button dialog is not open, then we finish this activity
						if(gateButtonDialog == null) {
							finish();
						}
						welcomeBackDialog = null;
					}
				});
				LeafUtility.vibrate(ctx, 200);
				LeafUtility.playSoundEffect(ctx, R.raw.beacon);
			}
			// The close listener is reattached on every batch, whether the dialog is new or
			// reused.
			welcomeBackDialog.findViewById(R.id.closebtn).setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if(welcomeBackDialog != null) welcomeBackDialog.dismiss();
				}
			});
			// set photo
			int width = LeafUI.getScreenWidth(ctx);
			
			Bitmap bmp = UI.getGroupPhotoBitmap(ctx, lastb.groupid, width, width, false, true);
			ImageView iv = (ImageView) welcomeBackDialog.findViewById(R.id.img);
			iv.setImageBitmap(bmp);
			String groupname = DB.getInstance(ctx).queryDBFor1Item("SELECT groupname FROM groups WHERE groupid = '" + lastb.groupid + "'");
			((TextView) welcomeBackDialog.findViewById(R.id.text)).setText(groupname);
			
			// The 8 second auto close starts only when the dialog is first shown, not for each
			// later instant batch.
			if(welcomeBackDialog.isShowing() == false) {
				welcomeBackDialog.show();
				LeafUI.makeDialogHeight(ctx, welcomeBackDialog, 0.65);
				
				// start the timer to finish after 8 secs
				startFinishTimer(8);
			}
		}
		if(opengateButtonBeacons != null && opengateButtonBeacons.size() > 0) {
			// button beacons, construct a dialog with the beacon buttons
			
			F.log("showing opengate beacons (button type)");
			
			if(gateButtonDialog == null) {
				gateButtonDialog = new Dialog(ctx);
				gateButtonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				gateButtonDialog.setCancelable(true);
				gateButtonDialog.setContentView(R.layout.dialog_beacon_action);
				gateButtonDialog.setCanceledOnTouchOutside(false);
				gateButtonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// on dismiss, we finish this activity IF we
						// don't have the welcomeBackDialog opened (if we do, then it does the finish for us)
						if(welcomeBackDialog == null) {
							finish();
						}
						gateButtonDialog = null;
					}
				});
				LeafUtility.vibrate(ctx, 100);
				LeafUtility.playSoundEffect(ctx, R.raw.nearby);
			}
			// if we are showing the welcome back dialog, close it
			if(welcomeBackDialog != null && welcomeBackDialog.isShowing()) {
				welcomeBackDialog.dismiss();
			}
			final LinearLayout listll = (LinearLayout) gateButtonDialog.findViewById(R.id.listLL);
			// remove beacons that are already added to the list so we don't add them again
			if(listll.getChildCount() > 0) {
				for(int i = 0; i < listll.getChildCount(); i++) {
					View v = listll.getChildAt(i);
					if(v.getTag() == null || v.getTag().toString().startsWith("beaconid") == false) continue;
					
					int beaconid = LeafUtility.parseIntOrZero(v.getTag().toString().replace("beaconid", ""));
					if(beaconid > 0 && opengateButtonBeacons.containsKey(beaconid)) {
						// IF this beacon is already added to the screen, remove it from the list
						opengateButtonBeacons.remove(beaconid);
					}
				}
			}
			// The 12 second auto close restarts only when at least one new button is added.
			if(opengateButtonBeacons.size() > 0) {
				startFinishTimer();

				// perform a request to get the beacon router data needed to open the gate
				String poststr = "beaconids=" + LeafUtility.joinList(Arrays.asList(opengateButtonBeacons.keySet().toArray(new Integer[0])))
							+ "&type=opengate-button";
				API.postAsync(ctx, "beacon/get-router-ip.php", poststr, new API.APIResponseHandler() {
					public void processResponse(API.APIResponse ar) {
						if(ar.ok()) {
							// this will process and return the beacons that are polled and returned in our requests to let the user choose
							ArrayList<LeafBeacon> polledBeacons = processGetRouterIpResponse(opengateButtonBeacons, ar.array);
							// now let's add onClickListener to all the buttons
							for(final LeafBeacon bb: polledBeacons) {
								if(gateButtonDialog != null) {
									// The dialog may have been dismissed while the request was
									// pending, so it is checked and the button looked up again.
									View tbtn = ((LinearLayout) gateButtonDialog.findViewById(R.id.listLL)).findViewWithTag("beaconid" + bb.beaconid);
									if(tbtn != null) {
										tbtn.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												notifyExe(bb);
												openGateButtonPressed(v, bb.beaconid);
											}
										});
									}
								}
								// if one of our previous pressed beacon id just got a response back, we then perform the request here.
								if(pressedBeaconId > 0 && pressedBeaconId == bb.beaconid) {
									notifyExe(bb);
								}
							}
						}
					}
				});
			}
			for(Map.Entry<Integer, LeafBeacon> km: opengateButtonBeacons.entrySet()) {
				final int beaconid = km.getKey();
				final LeafBeacon b = km.getValue();
				
				// construct the view for this beacon
				View v = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.infl_unlock_door_btn, listll, false);
				String tstr = "";
				if(b.lanetype != null) {
					if(b.lanetype.equals("bicycle")) {
						tstr = getString(R.string.pedestrian_bicycle);
					} else if(b.lanetype.equals("vehicle1")) {
						tstr = getString(R.string.vehicle_lane_1);
					} else if(b.lanetype.equals("vehicle2")) {
						tstr = getString(R.string.vehicle_lane_2);
					}
				}
				// Only "in" and "out" add an upper-case suffix. Other directions leave only the
				// lane text.
				if(b.direction.equals("in")) {
					tstr += " (" + getString(R.string.in).toUpperCase() + ")";  
				} else if(b.direction.equals("out")) {
					tstr += " (" + getString(R.string.out).toUpperCase() + ")";  
				}
				((TextView) v.findViewById(R.id.text)).setText(b.name);
				((TextView) v.findViewById(R.id.text2)).setText(tstr);
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						notifyExe(b);
						openGateButtonPressed(v, beaconid);
					}
				});
				// The tag format must match the parse above and the findViewWithTag lookup in the
				// response handler.
				v.setTag("beaconid" + beaconid);
				
				listll.addView(v);
			}
			if(gateButtonDialog.isShowing() == false) {
				gateButtonDialog.show();
				LeafUI.makeDialogFullWidth(gateButtonDialog);
			}
		}
	}
	// process the beacons returned from the "get-router-ip.php" request
	// return the matched beacons, updated with the data returned by the server
	private ArrayList<LeafBeacon> processGetRouterIpResponse(LinkedHashMap<Integer, LeafBeacon> matched_beacons, JSONArray arr) {
		ArrayList<LeafBeacon> ret_beacons = new ArrayList<LeafBeacon>();
		// arr is an array of beacons, matched with the beacons that were scanned
		try {
			// Entries whose beaconid is not in the matched map are skipped. A JSON error stops the
			// loop and returns the beacons matched so far.
			if(arr.length() > 0) {
				for(int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					// query for beacon data to update it into the local database
					int beaconid = obj.getInt("beaconid");
					int guarduserid = obj.getInt("guarduserid");
					int groupid = obj.getInt("groupid");
					int guardid = obj.getInt("guardid");
					String uuid = obj.getString("uuid");
					int major = obj.getInt("major");
					int minor = obj.getInt("minor");
					String url = obj.getString("url");
					String btoken = obj.getString("btoken");
					
					String type = obj.getString("type");
					String lanetype = obj.getString("lanetype");
					String direction = obj.getString("direction");
					
					LeafBeacon mb = matched_beacons.get(beaconid);
					if(mb != null) {
						// The row is written only when one of these fields differs. The in-memory
						// beacon below is updated either way.
						if(mb.btoken.equals(btoken) == false || mb.url.equals(url) == false
								|| mb.type.equals(type) == false || mb.lanetype.equals(lanetype) == false
								|| mb.direction.equals(direction) == false
								|| mb.uuid.equals(uuid) == false || mb.major != major || mb.minor != minor
								|| mb.guarduserid != guarduserid || mb.guardid != guardid) {
							DB.getInstance(ctx).executeWithTransaction(""
									+ "UPDATE beacon SET direction = '" + DB.escapeSql(direction) + "', "
									+ "lanetype = '" + DB.escapeSql(lanetype) + "', "
									+ "type = '" + DB.escapeSql(type) + "', "
									+ "btoken = '" + DB.escapeSql(btoken) + "', "
									+ "url = '" + DB.escapeSql(url) + "', "
									+ "uuid = '" + DB.escapeSql(uuid) + "', "
									+ "major = " + major + ", minor = " + minor + ", "
									+ "guarduserid = " + guarduserid + ", "
									+ "guardid = " + guardid + ""
							+ " WHERE beaconid = " + beaconid);
						}
						
						// update in memory
						mb.btoken = btoken;
						mb.guarduserid = guarduserid;
						mb.type = type;
						mb.uuid = uuid;
						mb.major = major;
						mb.minor = minor;
						mb.groupid = groupid;
						mb.guardid = guardid;
						mb.url = url;
						mb.lanetype = lanetype;
						mb.direction = direction;
						
						ret_beacons.add(mb);
					}
				}
			}
		} catch(Exception ex) { ex.printStackTrace(); }
		return ret_beacons;
	}
	private void openGateButtonPressed(View v, int beaconid) {
		// play a sound
		LeafUtility.playSoundEffect(ctx, R.raw.card_granted);
		// cancel the timer to auto close
		handler.removeCallbacks(autoCloseRunnable);
		// let the other dialog know that we are now finishing this activity, so they will keep quiet
		pressedBeaconId = beaconid;
		// From here on, onNewOpenGateBeacons ignores new batches.
		finishingActivity = true;
		
		LinearLayout listll = (LinearLayout) gateButtonDialog.findViewById(R.id.listLL);
		// All buttons are disabled so only one gate can be pressed per popup.
		for(int i = 0; i < listll.getChildCount(); i++) {
			listll.getChildAt(i).setClickable(false);
		}
		int expw = LeafUI.convertDpToPx(ctx, 70);
		ImageView imgv = (ImageView) v.findViewById(R.id.img);
		
		Bitmap bitmap = LeafUI.decodeSampledBitmapFromResource(getResources(), R.drawable.icon_unlocked, expw, expw);
		imgv.setImageBitmap(bitmap);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgv.getLayoutParams();
		// Enlarges the icon by 2%, e.g. 100 px becomes 102 px after the int cast.
		lp.width = (int) (lp.width * 1.02);
		lp.height = (int) (lp.height * 1.02);
		imgv.setLayoutParams(lp);
		
		v.setBackgroundColor(Color.LTGRAY);
		// after 2 seconds, finish the activity
		handler.postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 2000);
		
		// record so that next time opening we know this beacon is visited lately.
		recordBeaconUsed(beaconid);
	}
	private void notifyExe(LeafBeacon b) {
		try {
			JSONObject pobj = new JSONObject();
			pobj.put("userid", Settings.userid);
			pobj.put("groupid", b.groupid);
			pobj.put("guardid", b.guardid);
			
			pobj.put("uuid", b.uuid);
			pobj.put("major", b.major);
			pobj.put("minor", b.minor);
			// request id made of the beacon id and the base request id
			pobj.put("requestid", "" + b.beaconid + baseRequestId);
			pobj.put("btoken", F.sslGather(b.btoken));
			
			String sslgatherjson = F.sslGather(pobj.toString());
			
			String url = F.sslDismiss(b.url) + "&e=" + sslgatherjson;
			
			JSONObject obj = new JSONObject();
			obj.put("entrydate", LeafUtility.getSqlDateTimeString());
			obj.put("msg", "opengate-beacon");
			obj.put("e", sslgatherjson);
			
			// The same encoded payload goes both to the beacon's URL and in a push to the guard
			// user.
			LeafHttp.postAsync(ctx, url, "", null, false);
			PushManager.pushTo(ctx, b.guarduserid, obj, false);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void recordBeaconUsed(int beaconid) {
		ArrayList<Integer> al = new ArrayList<Integer>();
		al.add(beaconid);
		recordBeaconUsed(al);
	}
	private void recordBeaconUsed(ArrayList<Integer> beaconids) {
		// record so that next time opening we know this beacon is visited lately.
		if(beaconids.size() > 0) {
			long millis = Calendar.getInstance().getTimeInMillis();
			DB.getInstance(ctx).executeWithTransaction("UPDATE beacon SET lastuse = '" + millis + "' "
													+ "WHERE beaconid IN (" + LeafUtility.joinList(beaconids) + ")");
		}
	}
	private void startFinishTimer() {
		startFinishTimer(12);
	}
	/**
	 * Each call cancels any pending auto close and schedules a new one, e.g. 12 s gives 12000 ms.
	 */
	private void startFinishTimer(int seconds) {
		F.log("startFinishTimer(" + seconds + ")");
		if(autoCloseRunnable == null) {
			autoCloseRunnable = new Runnable() {
				public void run() {
					F.log("timer finish!");
					// after x seconds, finish it
					finish();
				}
			};
		} else {
			// remove previous runnable task 
			handler.removeCallbacks(autoCloseRunnable);
		}
		handler.postDelayed(autoCloseRunnable, (seconds * 1000));
	}
	
	@Override
	protected void setupPage() { }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		F.log("beaconpopupactivity ondestroy @@@@@@@@@");
		// Restarts the 5 second throttle in startNewInstance from the moment of closing, so a
		// popup that just closed does not reopen right away.
		lastShownMs = System.currentTimeMillis();
		
		// also dismiss other dialogs
		if(gateButtonDialog != null) gateButtonDialog.dismiss();
		if(welcomeBackDialog != null) welcomeBackDialog.dismiss();
		
		instance = null;
	}
}
