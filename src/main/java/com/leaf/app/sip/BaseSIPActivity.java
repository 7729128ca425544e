/*
 * Base activity for SIP call screens. onCreate wakes and unlocks the screen, creates the Linphone
 * core and its LinphoneManager, and registers using credentials decoded from Settings.sipcred. If
 * credentials are missing, registration fails or no login happens within 5.5 seconds, it refreshes
 * settings once and registers again. While a call is live it drives the elapsed-time status,
 * ringing and vibration, proximity-based screen blanking, and an ongoing-call notification shown
 * while the activity is paused. onDestroy ends the call, releases the core and queues a stats
 * report to a background job service.
 */
package com.leaf.app.sip;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.service.SipStatIntentService;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.PushManager;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.object.Base64;

import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallStats;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneContent;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneEvent;
import org.linphone.core.LinphoneFriend;
import org.linphone.core.LinphoneFriendList;
import org.linphone.core.LinphoneInfoMessage;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PublishState;
import org.linphone.core.SubscriptionState;

/**
 * Implements both listeners so the activity itself receives proximity readings and every Linphone
 * core callback; most callbacks are empty here and only callState, globalState, authInfoRequested
 * and registrationState log anything.
 */
@SuppressWarnings("deprecation")
public class BaseSIPActivity extends LeafActivity implements
        SensorEventListener, LinphoneCoreListener {

	/**
	 * Created in onCreate; if creation throws, the activity finishes and this stays null.
	 */
	protected LinphoneCore mLinphoneCore;
	/**
	 * Only read here: onDestroy terminates it when it is non-null.
	 */
	protected LinphoneCall mSession;
	/**
	 * Once false, the per-second timer chain in incrementElapsedEverySecond stops at its next
	 * tick.
	 */
	protected boolean keepIncrementingElapsed = true;
	/**
	 * Cleared by stopRinging or when the incoming-call vibrate preference is off; ends the
	 * vibrateEverySecond chain.
	 */
	protected boolean keepVibrating = true;
	protected float oribrightness = -1f;
	protected boolean speakeron = false;
	protected Sensor proximitySensor;
	protected SensorManager mSensorManager;
	protected MediaPlayer player;
	protected LinphoneManager manager;
	protected String mySipAddress = "";
	protected String otherPartySipAddress;
	protected String otherPartyXmppAddress;
	/**
	 * Seconds counted by incrementElapsedEverySecond and sent in the stats report.
	 */
	protected int elapsedSecs = 0;
	/**
	 * Sent to the refresh poll, the callback push and request, and the stats report; empty until
	 * set elsewhere.
	 */
	public String cid = "";  // the session id
	public int userid, guardid, guardUserId;

	protected boolean callConnected = false;
	/**
	 * Checked by the 5.5-second login retry and reported as 0 or 1 in the stats.
	 */
	protected boolean registered = false;
	/**
	 * While false, onPause schedules the ongoing-call notification.
	 */
	protected boolean hungup = false;  // did user hangup?
	protected boolean madeCall = false;
	/**
	 * Setting it true ends the startManualRefresh polling chain at its next run or response.
	 */
	protected boolean stopManualRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		{	// cancel the ongoing-call notification
			// Uses the same id that onPause posts under, so a notification left from an earlier
			// pause is removed when the screen is recreated.
			NotificationManager notificationManager;
			notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(-1394570151);
		}
		

		Window w = getWindow();
		// The four flags are distinct bits, so adding them gives the same value as OR-ing them.
		w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON   // prevent phone from locking
			+ WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD // dismiss the keyguard
			+ WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED // popup on lockscreen
			+ WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); // wakes up the screen

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = mSensorManager.getDefaultSensor(
				Sensor.TYPE_PROXIMITY);
		// Brightness as it was at creation; onSensorChanged restores -1f rather than this value.
		oribrightness = w.getAttributes().screenBrightness;

		
		// A failure here ends the activity; the return keeps the rest of onCreate from running
		// with no core or manager.
		try {
			mLinphoneCore = LinphoneCoreFactory.instance().createLinphoneCore(this, this);
			manager = new LinphoneManager(ctx, mLinphoneCore);
		} catch (Exception e) {
			LeafUtility.toast(ctx, "Failed to initialize library");
			e.printStackTrace();
			this.finish();
			return;
		}

		// ensure SIP credentials exists. If not, refresh settings and display error
		checkHasSipCredentials();

		// If the user cannot login after 5.5 seconds,
		// refresh the user settings and try again
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the retry once registration has been recorded; otherwise
				// refreshSettingsAndLogin runs, and it does nothing if a refresh is already in
				// flight.
				if(registered) return;
				log("cant login after 5.5 seconds");
				refreshSettingsAndLogin();
			}
		}, 5500);
		
	}

	@Override
	protected void setupPage() {
		
		// When the runnable passed here runs, it reveals the no-microphone label, if the layout
		// has one.
		__requestPermission(Manifest.permission.RECORD_AUDIO, null, new Runnable() {
			@Override
			public void run() {
				View tv = findViewById(R.id.noMicPermissionTv);
				if(tv != null) tv.setVisibility(View.VISIBLE);
			}
		}, 0, true);
		
		View speakerbtn = findViewById(R.id.speakerbtn);
		speakerbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				log("speaker btn pressed");
				// A hidden loudspeaker icon means the speaker is off, so a press turns it on and
				// swaps the icons; the manager is then told the new state.
				if(findViewById(R.id.loudspeaker_img).getVisibility() == View.GONE){
					speakeron = true;
					findViewById(R.id.noloudspeaker_img).setVisibility(View.GONE);
					findViewById(R.id.loudspeaker_img).setVisibility(View.VISIBLE);
				}else{
					speakeron = false;
					findViewById(R.id.loudspeaker_img).setVisibility(View.GONE);
					findViewById(R.id.noloudspeaker_img).setVisibility(View.VISIBLE);
				}
				manager.setSpeakerphoneOn(speakeron);
			}
		});
	}

	protected void log(String s) {
		F.log("SIP: " + s);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adaptUiToOrientation();
	}

	protected void adaptUiToOrientation(){
		// Only tablets are resized; phones keep their layout sizes.
		if(!LeafUI.isTablet(ctx)) return;
		
		int screenWidth = LeafUI.getScreenWidth(ctx);
		int screenHeight = LeafUI.getScreenHeight(ctx);
		// Starts from the shorter screen side and takes 38% in landscape or 61% in portrait. The
		// compound *= truncates back to int: a 1200x1920 portrait screen gives 732, a landscape
		// one 456. The result is then capped at 500dp converted to pixels.
		int cctvWidth = Math.min(screenWidth, screenHeight);
		int maxWidthDP = 500;

		if(LeafUI.isLandscape(ctx)) cctvWidth *= 0.38;
		else cctvWidth *= 0.61;

		cctvWidth = Math.min(cctvWidth, LeafUI.convertDpToPx(ctx, maxWidthDP));

		// Each try skips a layout that lacks the view or does not use RelativeLayout parameters.
		try {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.profilePhotoImageView).getLayoutParams();
			lp.width = cctvWidth;
			lp.height = cctvWidth;
		} catch(Exception e){}

		try {
			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) findViewById(R.id.cctvWrapViewRL).getLayoutParams();
			lp2.width = cctvWidth;
			lp2.height = cctvWidth;
		} catch(Exception e){}

	}

	
	/**
	 * Kept so onResume and onDestroy can remove the pending post before it runs.
	 */
	private Runnable ongoingNotificationRunnable;

	@Override
	public void onResume() {
		super.onResume();

		// begin listening to the proximitySensor
		if (mSensorManager != null) {
			mSensorManager.registerListener(this, proximitySensor,
					SensorManager.SENSOR_DELAY_UI);
		}

		// Returning within one second of a pause removes the pending post, and the cancel drops
		// any notification already shown.
		if(handler != null && ongoingNotificationRunnable != null) handler.removeCallbacks(ongoingNotificationRunnable);
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(-1394570151);
	}

	@Override
	public void onPause() {
		super.onPause();

		// stop listening to the proximitySensor when leaving the app
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}

		// Only while the call has not been hung up; the runnable is posted one second later so a
		// quick return can cancel it first.
		if(hungup == false){
			// show notification on statusbar
			Runnable runnable = new Runnable() {
	            @Override
	            public void run() {
	            	// The activity may be gone by the time the delayed post runs.
	            	if(ctx == null) return;
					Intent notifyIntent = new Intent(ctx, ctx.getClass());
					notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// API 23 and up get an immutable PendingIntent; older versions use
					// FLAG_UPDATE_CURRENT.
					int intentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
					// The PendingIntent request code is the same number as the notification id;
					// tapping it brings this activity's class back on top.
					PendingIntent pendingNotifyIntent = PendingIntent.getActivity(ctx, -1394570151, notifyIntent, intentFlags);

					String ongoingCall = getString(R.string.ongoing_call);
					{
						// Sets up the default notification channel before the builder targets the
						// "silent" channel id.
						NotifyManager.initDefaultNotificationChannel(ctx);
					}
					// Ongoing and not auto-cancelled, so it stays until the cancel calls in
					// onResume or onDestroy remove it.
					NotificationCompat.Builder notification = new NotificationCompat.Builder(ctx, "silent")
							.setContentTitle(getString(R.string.app_name)).setContentText(ongoingCall)
							.setAutoCancel(false)
							.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher))
							.setWhen(System.currentTimeMillis())
							.setOngoing(true)
							.setVibrate(null) // vibrate
							.setSound(null)
							.setContentIntent(pendingNotifyIntent);

					// SDK_INT above 10 means API 11 and later.
					if (Build.VERSION.SDK_INT > 10) // android 3.0 and up
						notification.setSmallIcon(R.drawable.phone_notficon_v11);
					else notification.setSmallIcon(R.drawable.phone_notficon);

					((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(-1394570151, notification.build());
	        
	            }
	        };
	        ongoingNotificationRunnable = runnable;
	        handler.postDelayed(runnable, 1000);
		}
	}

	/**
	 * With no stored credentials, this asks for a settings refresh whose success callback runs
	 * decodeSipCredentialsAndConnect; otherwise it connects at once.
	 */
	public void checkHasSipCredentials() {
		if(Settings.sipcred.length() == 0) {
			refreshSettingsAndLogin();
			return;
		}
		decodeSipCredentialsAndConnect();
	}

	/**
	 * Still empty after a refresh means the account has no SIP access; the dialog finishes the
	 * activity when dismissed.
	 */
	public void decodeSipCredentialsAndConnect(){
		// check if we received the necessary SIP credentials for this device/user

		if(Settings.sipcred.length() == 0) {
			LeafUI.showMessageBox(ctx, R.string.sorry, R.string.please_contact_customer_service_enable_sip, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ctx.finish();
				}
			}, false);
			return;
		}

		try {
			// sipcred is Base64 of a JSON object, and each field in that object is Base64 again.
			String json = new String(Base64.decode(Settings.sipcred), "UTF-8");

			JSONObject obj = new JSONObject(json);
			mySipAddress = new String(Base64.decode(obj.getString("sipaddr")), "UTF-8");
			String[] mysipaddrArr = mySipAddress.split("@");
			String proxyserver = new String(Base64.decode(obj.getString("proxy")), "UTF-8");

			String sippassword = new String(Base64.decode(obj.getString("pwd")), "UTF-8");
			// An unparsable port falls back to 5060.
			int proxyport = LeafUtility.parseIntOrDefault(new String(Base64.decode(obj.getString("proxyport")), "UTF-8"), 5060);
			String mydomain = mysipaddrArr[1];
			String username = mysipaddrArr[0];

			LinphoneProxyConfig proxyCfg = mLinphoneCore.createProxyConfig();

			F.log("mysipaddress=" + mySipAddress + " ; domain=" + mydomain + " ; username=" + username
					+ " ; proxy=" + proxyserver + " ; port=" + proxyport);

			// TLS needs both the preference and F.isAdmin(); it then uses a fixed host on port
			// 5161 with TLS transport instead of the decoded proxy with UDP.
			boolean useTls = F.getDefaultSharedPreferences(ctx).getBoolean("linphone_use_tls", false) && F.isAdmin();
			String host = useTls ? "sip.provider.example" : proxyserver;

			LinphoneAddress proxyAddr = LinphoneCoreFactory
					.instance().createLinphoneAddress(
							"sip:" + host);
			proxyAddr.setTransport(useTls ? LinphoneAddress.TransportType.LinphoneTransportTls
					: LinphoneAddress.TransportType.LinphoneTransportUdp);
			proxyAddr.setPort(useTls ? 5161 : proxyport);

			// The route equals the proxy, so requests go through the same server that registration
			// uses.
			proxyCfg.setProxy(proxyAddr.asStringUriOnly());
			proxyCfg.setRoute(proxyCfg.getProxy());
			proxyCfg.setIdentity("sip:" + username + "@" + mydomain);
			proxyCfg.setRealm(mydomain);
			proxyCfg.enableQualityReporting(false);
			// Registration is renewed every 300 seconds.
			proxyCfg.setExpires(300);

			proxyCfg.enableRegister(true);

			// Clearing first means a second call after a settings refresh replaces the old config
			// instead of adding another.
			mLinphoneCore.clearProxyConfigs();
			mLinphoneCore.addProxyConfig(proxyCfg);

			mLinphoneCore.getConfig().setInt("sip", "prevent_colliding_calls", 0);

			// Auth entries are cleared and then re-added in several combinations: the user id as
			// the username or empty, realm and domain (the fifth and sixth arguments) each set or
			// null, and the last three with an MD5 digest. The core can then match a challenge
			// whichever realm or domain it names.
			mLinphoneCore.clearAuthInfos();
			mLinphoneCore.addAuthInfo(LinphoneCoreFactory.instance()
					.createAuthInfo(username, username, sippassword, null, null, mydomain));
			mLinphoneCore.addAuthInfo(LinphoneCoreFactory.instance()
					.createAuthInfo(username, username, sippassword, null, mydomain, mydomain));

			mLinphoneCore.addAuthInfo(LinphoneCoreFactory.instance()
					.createAuthInfo(username, username, sippassword, null, mydomain, null));

			// ADD ANOTHER auth-info with the empty name
			mLinphoneCore.addAuthInfo(LinphoneCoreFactory.instance()
					.createAuthInfo(username, "", sippassword, null, mydomain, mydomain));
			mLinphoneCore.addAuthInfo(LinphoneCoreFactory.instance()
					.createAuthInfo(username, "", sippassword, null, null, mydomain));
			mLinphoneCore.addAuthInfo(LinphoneCoreFactory.instance()
					.createAuthInfo(username, "", sippassword, null, mydomain, null));

			// ALSO TRY WITH MD5 DIGEST
			String md5digest = LeafUtility.md5(username + ":" + mydomain + ":" + sippassword);
			mLinphoneCore.addAuthInfo(LinphoneCoreFactory.instance()
					.createAuthInfo(username, "", sippassword, md5digest, null, mydomain));
			mLinphoneCore.addAuthInfo(LinphoneCoreFactory.instance()
					.createAuthInfo(username, "", sippassword, md5digest, mydomain, mydomain));
			mLinphoneCore.addAuthInfo(LinphoneCoreFactory.instance()
					.createAuthInfo(username, "", sippassword, md5digest, mydomain, null));

			// Registration with the default proxy goes ahead once the network is marked reachable.
			mLinphoneCore.enableIpv6(true);
			mLinphoneCore.enableKeepAlive(true);
			mLinphoneCore.setDefaultProxyConfig(proxyCfg);
			mLinphoneCore.setNetworkReachable(true);
		}
		catch(Exception e) {
			e.printStackTrace();
			LeafUI.showMessageBox(ctx, R.string.error, R.string.failedtoconnect, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ctx.finish();
				}
			}, false);
		}
	}

	/**
	 * Allows only one refresh at a time. Only the second runnable clears it, so after the first
	 * runnable runs the flag stays set and later calls from the timer or failed registrations do
	 * nothing.
	 */
	private boolean refreshedSettings = false;
	private void refreshSettingsAndLogin() {
		if(refreshedSettings) return;
		refreshedSettings = true;

		// The first runnable retries decoding with the refreshed settings; the second clears the
		// flag so a later call can refresh again.
		API.refreshSettingsAsync(ctx, new Runnable() {
			@Override
			public void run() {
				log("refreshSettingsAsync done. now retry register");
				decodeSipCredentialsAndConnect();
			}
		}, new Runnable() {
			@Override
			public void run() {
				refreshedSettings = false;
			}
		});
	}

	protected void reportSipLogUsingService(){
		// using intentservice so activity can still finish
		Intent serviceIntent = new Intent(ctx, SipStatIntentService.class);
		serviceIntent.putExtra("callid", cid);
		// Builds a query string where every pair starts with "&", booleans are 1 or 0 and null
		// addresses become empty before URL encoding, for example
		// "&registered=1&callConnected=0&otherPartySipAddress=...".
		String extraParam = "&registered=" + (registered?1:0);
		extraParam += "&callConnected=" + (callConnected?1:0);
		extraParam += "&otherPartySipAddress=" + F.urlEncode(otherPartySipAddress==null?"":otherPartySipAddress);
		extraParam += "&otherPartyXmppAddress=" + F.urlEncode(otherPartyXmppAddress==null?"":otherPartyXmppAddress);
		extraParam += "&mysipaddress=" + F.urlEncode(mySipAddress==null?"":mySipAddress);
		extraParam += "&elapsedSecs=" + elapsedSecs;

		extraParam += "&callvar_userid=" + userid;
		extraParam += "&callvar_guardid=" + guardid;
		extraParam += "&callvar_guardUserId=" + guardUserId;
		serviceIntent.putExtra("extraparam", extraParam);

		// Every enqueue for this service passes the same job id, 6704.
		JobIntentService.enqueueWork(ctx, SipStatIntentService.class, 6704, serviceIntent);
	}

	protected Runnable manualRefreshRunnable;
	/**
	 * The runnable is built once and run immediately. Each response schedules the next run one
	 * second later, so polling goes on until stopManualRefresh is set or the handler or context is
	 * null. Calling this again starts a second request chain alongside the first.
	 */
	public void startManualRefresh() {
		if(manualRefreshRunnable == null) {
			manualRefreshRunnable = new Runnable() {
				@Override
				public void run() {
					if(stopManualRefresh || handler == null) return;
					API.postAsync(ctx, "sip/refresh-call.php", "cid=" + cid, new API.APIResponseHandler() {
						@Override
						public void processResponse(API.APIResponse ar) {
							if(ctx == null || stopManualRefresh || handler == null) return;
							// Rescheduling comes before parsing, so a failed response or a JSON
							// error does not end the polling.
							handler.postDelayed(manualRefreshRunnable, 1000);
							if(ar.ok()) {
								try {
									JSONArray pushjsonList = ar.obj.getJSONArray("pushjson");
									if(pushjsonList.length() > 0) {
										for(int c = 0; c < pushjsonList.length(); c++) {
											// Each array item is itself a JSON string; every item
											// whose action is "callback" calls received_callback,
											// on every poll that returns one.
											JSONObject pushjson = new JSONObject(pushjsonList.getString(c));
											if(pushjson.getString("action").equals("callback")){
												log("received callback from push (manual refresh)");
												received_callback();
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			};
		}
		manualRefreshRunnable.run();
	}

	// subclasses may override this
	public void received_callback(){}

	/**
	 * Adds one second and shows it as mm:ss; at 75 seconds, min is 1 and sec is 15, giving
	 * "01:15". It re-posts itself every second, so calling it twice makes the clock run twice as
	 * fast.
	 */
	public void incrementElapsedEverySecond() {
		if(!keepIncrementingElapsed) return;
		elapsedSecs++;

		int min = elapsedSecs / 60;
		int sec = elapsedSecs - (min * 60);
		updateStatus(getString(R.string.ongoing) + "  \u2022  " + (min < 10?"0":"") + min + ":" + (sec < 10 ? "0":"") + sec);
		if(keepIncrementingElapsed) handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				incrementElapsedEverySecond();
			}
		}, 1000);
	}

	public void displayConnectionLost() {
		log("connection lost");
		updateStatus(R.string.connection_lost);
	}

	public void updateStatus(int strid) {
		updateStatus(getString(strid));
	}

	/**
	 * Posts to the UI thread so the call-library callbacks can update the text from any thread.
	 */
	public void updateStatus(final String m){
		if(ctx == null) return;
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// since the activity page may have been finished, I dont want this exception to occur
					((TextView)findViewById(R.id.statustv)).setText(m);
				} catch(Exception e){}
			}
		});
	}

	/**
	 * "<sip:alice@host:5060>" loses its brackets to become "sip:alice@host:5060". Searching from
	 * index 4 skips the colon of "sip:", finds the port colon and returns "sip:alice@host"; with
	 * no colon after that, the string comes back unchanged.
	 */
	public String cleanSipAddress(String sipaddress) {
		// remove the < and > in sip address :)
		// and remove the port
		String s = sipaddress.replace("<", "").replace(">", "");
		// search for ':' after first 4 chars
		int portCharIndex = s.indexOf(":", 4);
		if(portCharIndex > 0) s = s.substring(0, portCharIndex);
		return s;
	}

	/**
	 * This version only hides the visitor-entry buttons and labels; if any view is missing, the
	 * catch stops the ones after it from being hidden.
	 */
	public void hangup_reason_and_quit(int disconnectionReason){
		// hide unnecessary btns
		try {
			findViewById(R.id.allowentrybtn).setVisibility(View.GONE);
			findViewById(R.id.disallowentrybtn).setVisibility(View.GONE);
			findViewById(R.id.allowentrybtn_img).setVisibility(View.GONE);
			findViewById(R.id.disallowentrybtn_img).setVisibility(View.GONE);
			findViewById(R.id.visitortv).setVisibility(View.GONE);
			findViewById(R.id.visitor_action_tv).setVisibility(View.GONE);
		} catch (Exception e) {}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// On the incoming-call screen, the screen is not blanked until a button there has been
		// pressed.
		if(ctx instanceof SIPInActivity) {
			// do not dim the screen until a button has been pressed in the calling screen
			SIPInActivity sipinactivity = (SIPInActivity) ctx;
			if(sipinactivity.buttonPressed.length() == 0) return;
		}

		try {
			Window w = getWindow();
			WindowManager.LayoutParams attr = w.getAttributes();
			ViewGroup rl = (ViewGroup) findViewById(R.id.mainContent);

			// 0 means the sensor is covered (NEAR)
			if (event.values[0] == 0) {
				// Near: dims to 0.1, hides the content, hides the navigation bar and goes
				// fullscreen. Far: -1f returns brightness to the system setting and undoes each
				// step.
				attr.screenBrightness = 0.1f;
				// hide layout
				rl.setVisibility(View.INVISIBLE);

				// hide the nav bar (back/home btns)
				manager.hideNavigationBar();
				attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			} else {
				attr.screenBrightness = -1f;
				// show layout
				rl.setVisibility(View.VISIBLE);
				// show nav bar
				manager.showNavigationBar();

				attr.flags &= (~ WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			w.setAttributes(attr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// disable back button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key here and leaving onBackPressed empty keeps the call screen from
		// being closed with back.
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed(){}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	public void vibrateEverySecond() {
		// The preference is read on every tick, so switching it off stops vibration for good,
		// since the flag is never set back to true here.
		if(!F.getDefaultSharedPreferences(ctx).getBoolean("incomingcall_vibrate", true))
			keepVibrating = false;
		if(!keepVibrating) return;

		// Vibrates for 1000 ms and repeats every 2000 ms, giving one second on and one second off.
		LeafUtility.vibrate(ctx, 1000);
		if(keepVibrating) handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				vibrateEverySecond();
			}
		}, 2000);
	}

	public void stopRinging(){
		// Returns early when no player exists, so in that case keepVibrating is not cleared
		// either.
		if(player == null) return;
		keepVibrating = false;
		try{
			player.stop();
			player.release();
			player = null;
		} catch(Exception e){}
	}

	protected Runnable sendCallbackRunnable;
	/**
	 * The same runnable instance is posted on every call, so removeCallbacks(sendCallbackRunnable)
	 * cancels any pending run. When it fires, it pushes a "callback" message to the other party's
	 * XMPP address, if known, and always posts the callback to sip/respond.php.
	 */
	public void sendCallbackIfNoResponseAfter4Seconds() {
		if(sendCallbackRunnable == null) {
			sendCallbackRunnable = new Runnable() {
				@Override
				public void run() {
					log("No Response After 4 Seconds. send callback now");
					if(otherPartyXmppAddress != null && otherPartyXmppAddress.length() > 0){

						JSONObject pushjson;
						try {
							pushjson = new JSONObject();
							pushjson.put("msg", "sipresp");
							pushjson.put("cid", cid);
							pushjson.put("sipaddress", mySipAddress);
							pushjson.put("action", "callback");
							PushManager.pushTo(ctx, otherPartyXmppAddress, pushjson, false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					String data = "theuserid=" + userid + "&cid=" + cid + "&action=callback";
					API.postAsync(ctx, "sip/respond.php", data, null);
				}
			};
		}
		handler.postDelayed(sendCallbackRunnable, 4000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown order: stop ringing, drop the notification, end the call, release audio focus
		// and the manager, release the player, then queue the stats report. The report is queued
		// even when onCreate finished early.
		stopRinging();

		if(handler != null && ongoingNotificationRunnable != null) handler.removeCallbacks(ongoingNotificationRunnable);
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(-1394570151);

		if(mSession != null) manager.terminateCall(mSession);
		// The manager is null when core creation failed in onCreate.
		if(manager != null) {
			manager.releaseAudioFocus(true);
			manager.destroy();
		}
		if(player != null) player.release();

		reportSipLogUsingService();

		System.gc();
	}

	/**
	 * Uses its own local player, separate from the ringing field, and plays on the voice-call
	 * stream; it is released when playback completes.
	 */
	public void playCallEndedSound(Context ctx) {
		try {
			AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(R.raw.call_end);
			final MediaPlayer player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.prepare();
			player.setLooping(false);
			player.start();

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					player.release();
				}
			});
		} catch (Exception e) {
			log("playCallEndedSound() ioexp");
			e.printStackTrace();
		}
	}

	/**
	 * Only logs; the credentials were already added in decodeSipCredentialsAndConnect.
	 */
	@Override
	public void authInfoRequested(LinphoneCore lc, String realm,
								  String username, String domain) {
		log("authInfoRequested() realm=" + realm + " ; username=" + username + " ; domain=" + domain);
	}

	@Override
	public void authenticationRequested(LinphoneCore linphoneCore, LinphoneAuthInfo linphoneAuthInfo, LinphoneCore.AuthMethod authMethod) {}

	@Override
	public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call,
									  boolean encrypted, String authenticationToken) {
		
	}
	
	/**
	 * Only logs here; the base class takes no action on call state changes.
	 */
	@Override
	public void callState(LinphoneCore lc, final LinphoneCall call,
			LinphoneCall.State cstate, String message) {
		log("callState: state=" + cstate.toString() + " (" + message + ")");
	}

	@Override
	public void callStatsUpdated(LinphoneCore lc, LinphoneCall call,
			LinphoneCallStats stats) {}

	@Override
	public void configuringStatus(LinphoneCore lc,
			LinphoneCore.RemoteProvisioningState cstate, String message) {
	}

	@Override
	public void dtmfReceived(LinphoneCore lc, LinphoneCall call, int DTMF) {}

	@Override
	public void displayMessage(LinphoneCore lc, String message) {
	}

	@Override
	public void displayStatus(LinphoneCore lc, String message) {
	}

	@Override
	public void displayWarning(LinphoneCore lc, String message) {
	}

	@Override
	public void fileTransferProgressIndication(LinphoneCore linphoneCore, LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, int i) {}

	@Override
	public void fileTransferRecv(LinphoneCore linphoneCore, LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, byte[] bytes, int i) {}

	@Override
	public int fileTransferSend(LinphoneCore linphoneCore, LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, ByteBuffer byteBuffer, int i) {
		// Sends no file data.
		return 0;
	}

	@Override
	public void friendListCreated(LinphoneCore lc, LinphoneFriendList list) {}

	@Override
	public void friendListRemoved(LinphoneCore lc, LinphoneFriendList list) {}

	@Override
	public void globalState(LinphoneCore lc, LinphoneCore.GlobalState cstate, String message) {
		log("globalState: state=" + cstate + "(" + message + ")");
	}

	@Override
	public void isComposingReceived(LinphoneCore lc, LinphoneChatRoom cr) {}

	@Override
	public void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message) {}

	@Override
	public void messageReceivedUnableToDecrypted(LinphoneCore linphoneCore, LinphoneChatRoom linphoneChatRoom, LinphoneChatMessage linphoneChatMessage) {}

	@Override
	public void networkReachableChanged(LinphoneCore linphoneCore, boolean b) {}

	@Override
	public void newSubscriptionRequest(LinphoneCore lc, LinphoneFriend lf,
			String url) {}

	@Override
	public void notifyPresenceReceived(LinphoneCore lc, LinphoneFriend lf) {
	}

	@Override
	public void notifyReceived(LinphoneCore lc, LinphoneCall call,
			LinphoneAddress from, byte[] event) {
	}

	@Override
	public void publishStateChanged(LinphoneCore lc, LinphoneEvent ev,
			PublishState state) {
	}

	@Override
	public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg,
			LinphoneCore.RegistrationState cstate, String smessage) {
		log("registrationState: RegistrationState=" + cstate.toString() + " (" + smessage + ")");
		// A failed registration asks for a settings refresh and a new login; the refreshedSettings
		// flag keeps this to one refresh at a time.
		if(cstate == LinphoneCore.RegistrationState.RegistrationFailed) {
			refreshSettingsAndLogin();
		}
	}

	@Override
	public void show(LinphoneCore lc) {
	}

	@Override
	public void subscriptionStateChanged(LinphoneCore lc, LinphoneEvent ev,
			SubscriptionState state) { }

	@Override
	public void notifyReceived(LinphoneCore lc, LinphoneEvent ev,
			String eventName, LinphoneContent content) { }

	@Override
	public void transferState(LinphoneCore lc, LinphoneCall call,
			LinphoneCall.State new_call_state) {}

	@Override
	public void uploadProgressIndication(LinphoneCore lc, int offset, int total) {}

	@Override
	public void uploadStateChanged(LinphoneCore lc,
			LinphoneCore.LogCollectionUploadState state, String info) {}

	@Override
	public void infoReceived(LinphoneCore lc, LinphoneCall call, LinphoneInfoMessage info) {}

	@Override
	public void ecCalibrationStatus(LinphoneCore lc,
			LinphoneCore.EcCalibratorStatus status, int delay_ms, Object data) {
	}
}
