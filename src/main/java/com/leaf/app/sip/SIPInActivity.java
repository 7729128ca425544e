/*
 * Shows an incoming call screen and, once the user answers, connects by placing an outgoing SIP
 * call back to the caller instead of simply picking up a ringing one. Intent extras supply the
 * caller's identity, an optional video feed and an optional visitor agree/deny panel; setupPage
 * wires the buttons and starts ringing. Four conditions arrive from different places (the caller's
 * ready signal, the user's answer, SIP registration and a known caller SIP address), and each
 * arrival calls make_call_if_ready, which dials only when all four hold and only once. Linphone
 * callbacks drive the connected and ended states, and hangup_reason_and_quit reports the end to
 * the server and the other party, then finishes after a delay.
 */
package com.leaf.app.sip;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.PushManager;
import com.leaf.app.util.Settings;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.cctv.view.CctvView;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.object.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

public class SIPInActivity extends BaseSIPActivity {
	
	/**
	 * Set in onCreate and cleared in hangup_reason_and_quit, onDestroy and onPause once finished,
	 * so getInstance returns null while a call is ending and callers must check for null.
	 */
	private static SIPInActivity instance;
	public static SIPInActivity getInstance() { return instance; }
	
	/**
	 * Holds "answer", "hangup" or empty, and is sent as buttonpressed in the hangup report.
	 */
	protected String buttonPressed = "";
	
	private boolean accepted = false;
	/**
	 * One of the four dial conditions. It becomes true from the "ready" extra being 1, from an
	 * already handled "sipcallback" push, from a "callback" notification, or for web and exe
	 * calls.
	 */
	private boolean callerRespondedReady = false;
	
	private boolean allowVisitorFunction = false;
	private boolean allowVisitorMustAgreeOrDeny = false;
	/**
	 * Empty until agree or deny is chosen, then "allowentry" or "disallowentry". hangup_action
	 * uses the empty value to block hanging up when a choice is required.
	 */
	private String allowVisitorButtonPressed = "";
	/**
	 * Id of the hangup button the user pressed before choosing. It is clicked again once the
	 * server confirms the choice; 0 means there is nothing to replay.
	 */
	private int clickButtonResIdAfterAllowVisitorButtonPressed = 0;
	private boolean hangupOnceAgreeOrDeny = false;
	private String visitorName,visitorVehicleNumber;
	
	private boolean isVideoMode = false;
	private String videoUrl,videoLocalUrl,videoCredential,videoType;
	private CctvView cctvView;
	private int groupid;
	
	private boolean callWithWeb = false;
	private boolean callWithExe = false;
	
	private LinphoneChatRoom exeChatRoom;
	
	@Override
	public void onCreate(Bundle icicle) {
		log("oncreate sip call-in");
		super.onCreate(icicle);
		
		instance = this;
		
		String name;
		try {
			cid = getIntent().getStringExtra("cid");
			name = getIntent().getStringExtra("name");
			userid = getIntent().getIntExtra("userid", 0);
			guardid = getIntent().getIntExtra("guardid", 0);
			groupid = getIntent().getIntExtra("groupid", 0); //if have groupid, we show this group icon instead (optional)
			isVideoMode = getIntent().getBooleanExtra("video", false);
			allowVisitorFunction = getIntent().getBooleanExtra("allowvisitor", false);
			allowVisitorMustAgreeOrDeny = getIntent().getBooleanExtra("allowvisitor_comp", false);
			hangupOnceAgreeOrDeny = getIntent().getBooleanExtra("hangup_once_allowvisitor", false);
			videoUrl = getIntent().getStringExtra("videourl");
			videoLocalUrl = getIntent().getStringExtra("videolocalurl");
			videoCredential = getIntent().getStringExtra("videoc");
			videoType = getIntent().getStringExtra("videotype");
			callWithWeb = getIntent().getBooleanExtra("web", false);
			callWithExe = getIntent().getBooleanExtra("exe", false);
			otherPartyXmppAddress = getIntent().getStringExtra("xmppaddress");
			otherPartySipAddress = getIntent().getStringExtra("sipaddress");
			// The extra carries the address as Base64 without a scheme, so it is decoded and given
			// a "sip:" prefix. If decoding fails, the raw value stays in place and admins see it
			// in a toast.
			if (otherPartySipAddress != null && otherPartySipAddress.length() > 0) {
				try {
					otherPartySipAddress = "sip:" + new String(Base64.decode(otherPartySipAddress), "UTF-8");
				}
				catch (Exception e) {
					e.printStackTrace();
					if (F.isAdmin()) F.toastLong(ctx, otherPartySipAddress);
				}
			}
			callerRespondedReady = (getIntent().getIntExtra("ready", 0) == 1);
			
			if (allowVisitorFunction) {
				visitorName = getIntent().getStringExtra("v_name");
				visitorVehicleNumber = getIntent().getStringExtra("v_vehicleno");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
			
		// Both a cid and a caller name are required. Without them the screen closes before any
		// layout is set.
		if (cid == null || cid.length() == 0 || name == null) finish();
		else {
			NotifyManager.cancel(ctx, ("sipcall" + cid).hashCode());
			// A hangup push for this cid that has already been handled means the caller has gone,
			// so the screen closes before it ever shows.
			if (PushManager.isPushHandled(ctx, "siphangup" + cid, false)) {
				log("cid " + cid + " alrd hungup earlier. finish()");
				finish(); return;
			}
			
			// Only the intercom layout has a cctvView, so the field stays null for ordinary calls.
			// setupPage, onResume and onPause rely on that null check.
			if (!allowVisitorFunction) setContentView(R.layout.layout_sip_in);
			else {
				//intercom entry approval
				setContentView(R.layout.layout_sip_in_intercom);
				cctvView = (CctvView)findViewById(R.id.cctvView);
				__setText(R.id.calldirectiontv, R.string.incoming_visitor);
				findViewById(R.id.allowentrybtn).setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) { respondAllowVisitor(true); } });
				findViewById(R.id.disallowentrybtn).setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) { respondAllowVisitor(false); } });
				String text;
				// With a name of "Ann" and vehicle "AB12", the text becomes two lines, "Name: Ann"
				// and "Vehicle: AB12", set in a smaller 15sp font. Without a name, only the
				// generic visitor label is shown.
				if (visitorName != null && visitorName.length() > 0) {
					text = getString(R.string.name) + ": " + visitorName + "\n";
					if (visitorVehicleNumber != null && visitorVehicleNumber.length() > 0)
						text += getString(R.string.vehicle) + ": " + visitorVehicleNumber;
					((TextView)findViewById(R.id.visitortv)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				}
				else text = getString(R.string.visitor);
				__setText(R.id.visitortv, text);
			}
			
			adaptUiToOrientation();
			
			updateStatus(R.string.connecting);
			
			log("SIPIn onCreate() cid = " + cid + " ; userid = " + userid + " ; guardid = " + guardid);
			((TextView)findViewById(R.id.callingname)).setText(name);
			
			__delaySetupPage();
		}
	}
	
	@Override
	protected void setupPage() {
		super.setupPage();
		
		// Only the intercom layout has the video view; other calls show the caller's photo.
		if (isVideoMode && cctvView != null) {
			findViewById(R.id.profilePhotoImageView).setVisibility(View.GONE);
			cctvView.setBackgroundColor(0xFFFFFFFF); //white background
			cctvView.setVisibility(View.VISIBLE);
			cctvView.initManually(ctx, videoType, videoUrl, videoLocalUrl, videoCredential);
			cctvView.start();
		}
		else {
			// The photo is requested as a 180dp square, converted to pixels for the current
			// screen.
			int wh = LeafUI.convertDpToPx(ctx, 180);
			MyImageView photoIV = (MyImageView)findViewById(R.id.profilePhotoImageView);
			if (groupid > 0) photoIV.setupGroupPhoto(groupid);
			else {
				// runAsync is switched off only around setupProfilePhoto and restored before the
				// cache-only URL load.
				photoIV.runAsync = false;
				photoIV.setupProfilePhoto(userid, wh);
				photoIV.runAsync = true;
				photoIV.isShowingImage = false;
				photoIV.setupUrlPhoto_CacheOnly(
					ctx.getString(R.string.appspecific_cloud_api_url) + "user/get-profile-photo.php?userid=" + userid, R.drawable.no_profile_photo, "userb-", wh, wh);
			}
		}
		
		// If the intent gave no SIP address, it is fetched from the server. The result then feeds
		// make_call_if_ready.
		if (otherPartySipAddress == null || otherPartySipAddress.length() == 0) get_caller_sip_address();
		if (callWithWeb || callWithExe) { callerRespondedReady = true; stopManualRefresh = true; } //skip callback step for web/exe calls
		
		findViewById(R.id.answerbtn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				log("answer btn pressed");
				// Pressing answer before registration still records acceptance. The call is placed
				// later, when registrationState reports RegistrationOk.
				if (!registered) {
					log("but still not logged in");
					F.toast(ctx, R.string.we_are_still_connecting);
				}
				accepted = true;
				buttonPressed = "answer";
				if (registered) updateStatus(R.string.linking_up_the_call);
				make_call_if_ready();
			} });
		findViewById(R.id.hangupbtn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				log("hangup btn (before answer) pressed");
				buttonPressed = "hangup";
				hangup_action(R.id.hangupbtn); } });
		findViewById(R.id.hangupbtn2).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				log("hangup btn (after answer) pressed");
				hangup_action(R.id.hangupbtn2); } });

		startRinging();
		startManualRefresh();
	}
	
	/**
	 * Passing resId lets a blocked press be replayed after the visitor choice is confirmed.
	 * respondAllowVisitor calls it with 0 after setting the choice, so that call is never blocked.
	 */
	private void hangup_action(int resId) {
		if (allowVisitorFunction && allowVisitorMustAgreeOrDeny && allowVisitorButtonPressed.length() == 0) {
			log("but havent select agree/deny user. force user to select.");
			//force user to select first
			clickButtonResIdAfterAllowVisitorButtonPressed = resId;
			F.toast(ctx, String.format(getString(R.string.please_select_x_or_y),
				getString(R.string.agree), getString(R.string.deny)));
			return;
		}
		
		manager.terminateCurrentCall();
		hangup_reason_and_quit(R.string.call_ended);
	}
	
	/**
	 * Sends the visitor choice three ways: an XMPP push, an HTTP post and a SIP chat message. The
	 * buttons are hidden while sending and shown again if the server reports a failure, so the
	 * user can choose again.
	 */
	private void respondAllowVisitor(final boolean allow) {
		allowVisitorButtonPressed = allow ? "allowentry" : "disallowentry";
		findViewById(R.id.allowentrybtn).setVisibility(View.INVISIBLE);
		findViewById(R.id.disallowentrybtn).setVisibility(View.INVISIBLE);
		findViewById(R.id.allowentrybtn_img).setVisibility(View.INVISIBLE);
		findViewById(R.id.disallowentrybtn_img).setVisibility(View.INVISIBLE);
		findViewById(R.id.visitor_action_tv).setVisibility(View.INVISIBLE);
		LeafUtility.toast(ctx, R.string.sending);
		if (hangupOnceAgreeOrDeny) hangup_action(0); //directly hangup, no question
		stopRinging();
		
		if (otherPartyXmppAddress != null) {
			try {
				JSONObject json = new JSONObject();
				json.put("msg", "sipresp");
				json.put("cid", cid);
				json.put("action", allowVisitorButtonPressed);
				PushManager.pushTo(ctx, otherPartyXmppAddress, json, true);
			}
			catch (JSONException e) { e.printStackTrace(); }
		}
		
		String data = "theuserid=" + userid + "&cid=" + cid + "&action=" + allowVisitorButtonPressed;
		API.postAsync(ctx, "sip/respond.php", data, new API.APIResponseHandler() { @Override public void processResponse(API.APIResponse ar) {
			// The response can arrive after the screen has quit, and then the views are left
			// alone.
			if (ctx == null || finished) return;
			if (ar.ok()) {
				LeafUtility.toast(ctx, allow ? R.string.agreed : R.string.denied);
				
				findViewById(R.id.visitor_action_tv).setVisibility(View.VISIBLE);
				__setText(R.id.visitor_action_tv, allow ? R.string.agreed : R.string.denied);
				
				if (clickButtonResIdAfterAllowVisitorButtonPressed > 0) {
					View buttonView = findViewById(clickButtonResIdAfterAllowVisitorButtonPressed);
					if (buttonView != null) buttonView.performClick();
					clickButtonResIdAfterAllowVisitorButtonPressed = 0;
				}
			}
			else {
				ar.toastError(ctx);
				
				findViewById(R.id.allowentrybtn).setVisibility(View.VISIBLE);
				findViewById(R.id.disallowentrybtn).setVisibility(View.VISIBLE);
				findViewById(R.id.allowentrybtn_img).setVisibility(View.VISIBLE);
				findViewById(R.id.disallowentrybtn_img).setVisibility(View.VISIBLE);
				findViewById(R.id.visitor_action_tv).setVisibility(View.INVISIBLE);
			}
		}});

		// The chat room is created on the already registered Linphone core and kept in exeChatRoom
		// until onDestroy.
		if (otherPartySipAddress != null && otherPartySipAddress.length() > 0) {
			exeChatRoom = mLinphoneCore.getOrCreateChatRoom(otherPartySipAddress);
			try {
				JSONObject json = new JSONObject();
				json.put("cid", cid);
				json.put("userid", Settings.userid);
				json.put("msg", "sipresp");
				json.put("action", allowVisitorButtonPressed);
				exeChatRoom.sendMessage(json.toString());
			} catch (Exception e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Any failure ends the call with invalidrequest, whether a non-ok response, a missing field or
	 * a decoding error. Only success returns early, and it goes on to try dialing.
	 */
	private void get_caller_sip_address() {
		API.postAsync(ctx, "sip/check.php", "cid=" + cid, new API.APIResponseHandler() { @Override public void processResponse(API.APIResponse ar) {
			if (ctx == null) return;
			if (ar.ok()) {
				try {
					JSONObject obj = ar.obj;
					otherPartySipAddress = "sip:" + new String(Base64.decode(obj.getString("sipaddress")), "UTF-8");
					log("got otherPartySipAddress=" + otherPartySipAddress);
					make_call_if_ready();
					return;
				}
				catch (JSONException e) { e.printStackTrace(); }
				catch (UnsupportedEncodingException e) { e.printStackTrace(); }
				catch (Exception e) { e.printStackTrace(); }
			}
			
			hangup_reason_and_quit(R.string.invalidrequest);
		}});
	}
	
	@Override
	public void registrationState(final LinphoneCore lc, final LinphoneProxyConfig cfg, final LinphoneCore.RegistrationState cstate, final String smessage) {
		super.registrationState(lc, cfg, cstate, smessage);
		
		if (cstate == LinphoneCore.RegistrationState.RegistrationOk) {
			// Repeated RegistrationOk reports are ignored, so the status and dial attempt happen
			// only once.
			if (registered) return;
			registered = true;
			log("You are now registered :)");
			if (accepted) updateStatus(R.string.linking_up_the_call);
			else updateStatus(R.string.incoming_call);
			
			make_call_if_ready();
		}
	}

	@Override
	public void callState(final LinphoneCore lc, final LinphoneCall call, final LinphoneCall.State state, final String message) {
		super.callState(lc, call, state, message);
		
		// A second incoming call that replaces an existing one is an attended transfer and is left
		// untouched.
		if ((state == LinphoneCall.State.IncomingReceived) && !call.equals(lc.getCurrentCall())) {
            if (call.getReplacedCall() != null) {
                // attended transfer
                return;
            }
        }
		
		if (state == LinphoneCall.State.IncomingReceived) {
			log("incoming call remoteaddress=" + cleanSipAddress(call.getRemoteAddress().asStringUriOnly()));
			
			boolean isThisCall = false;
			// Matching tries the full cleaned address first. Otherwise it keeps the part before
			// "@" and its digits: for a cleaned address like u123@host that gives 123, which is
			// compared with userid. A missing "@", or one at index 0, keeps the whole string.
			String remoteAddress = cleanSipAddress(call.getRemoteAddress().asStringUriOnly());
			if (otherPartySipAddress != null && otherPartySipAddress.length() > 0
				&& remoteAddress.equals(cleanSipAddress(otherPartySipAddress))) {
				log("otherPartySipAddress matched");
				isThisCall = true;
			}
			else {
				int atIdx = remoteAddress.indexOf("@");
				if (atIdx > 0) remoteAddress = remoteAddress.substring(0, atIdx); //get the userid part only
				int remoteUserId = LeafUtility.parseIntOrZero(remoteAddress.replaceAll("[^\\d]", "")); //only get the number part
				if (remoteUserId > 0) {
					if (remoteUserId == userid) {
						log("userid matched");
						isThisCall = true;
					}
				}
			}
			
			if (isThisCall) {
				log("yes this is the one");
				mSession = call;
				// The call is answered at once only if the user has already pressed answer.
				if (accepted) accept_call();
			}
			else {
				log("not this one, hangup");
				// Incoming calls from anyone else are rejected, so only the expected caller can
				// reach this screen.
				manager.terminateCall(call);
			}
		}
		else {
			//not incoming call
			
			if (state == LinphoneCall.State.OutgoingRinging) clearCallbackRunnable();
			
			if (state == LinphoneCall.State.StreamsRunning) {
				manager.acquireWakelock();
			}
			
			if (state == LinphoneCall.State.Connected) {
				// Audio focus and in-call audio mode are taken only when this is the sole call.
				if (mLinphoneCore.getCallsNb() == 1) {
					manager.requestAudioFocus();
					manager.setAudioManagerInCallMode();
				}
				clearCallbackRunnable();
				call_ongoing();
				manager.setSpeakerphoneOn(speakeron);
			}
	
			if (state == LinphoneCall.State.CallReleased || state == LinphoneCall.State.Error) {
				manager.releaseAudioFocus();
			}
			
			if (state == LinphoneCall.State.CallEnd) {
				manager.releaseWakeLock();
				manager.releaseAudioFocus();
				clearCallbackRunnable();
				// Only the tracked session ends the screen. Calls rejected above also reach
				// CallEnd but leave it open.
				if (mSession != null && call == mSession) {
					keepIncrementingElapsed = false;
					mSession = null;
					hangup_reason_and_quit(R.string.call_ended);
				}
			}
		}
	}
	
	public void clearCallbackRunnable() {
		log("cancel sendcallback runnable");
		if (handler != null) handler.removeCallbacks(sendCallbackRunnable);
	}
	
	private void accept_call() {
		stopRinging();
		manager.acceptCall(mSession);
		manager.setSpeakerphoneOn(speakeron);
	}
	
	/**
	 * Returns true only when a call was started and a session object came back. madeCall is set
	 * before dialing, so later triggers cannot place a second call.
	 */
	private boolean make_call_if_ready() {
		//check whether a callback/ready message from this caller was already handled
		if (!callerRespondedReady && PushManager.isPushHandled(ctx, "sipcallback" + cid, false)) {
			log("received callback earlier before");
			callerRespondedReady = true; stopManualRefresh = true; //skip callback step
		}
		
		if (!callerRespondedReady || !accepted || !registered || otherPartySipAddress == null || otherPartySipAddress.length() == 0 || madeCall) {
			log("not ready to make call");
			if (!callerRespondedReady) log("not yet rcv 'callback' (ready) msg");
			if (!accepted) log("not accepted");
			if (!registered) log("not registered");
			if (otherPartySipAddress == null || otherPartySipAddress.length() == 0) log("no otherPartySipAddress");
			return false;
		}
		
		madeCall = true;  stopManualRefresh = true;
		
		log("ready to make call");
		stopRinging();
		sendCallbackIfNoResponseAfter4Seconds();
		mSession = manager.newOutgoingCall(otherPartySipAddress, "");
		manager.setSpeakerphoneOn(speakeron);
		return (mSession != null);
	}
	
	private void call_ongoing() {
		// Guarded by callConnected so that repeated Connected states update the UI only once. The
		// elapsed timer starts only from zero.
		if (callConnected) return;
		
		runOnUiThread(new Runnable() { @Override public void run() {
			findViewById(R.id.btnarea).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnarea2).setVisibility(View.VISIBLE);
		}});

		updateStatus(R.string.ongoing);
		callConnected = true;
		if (elapsedSecs == 0) incrementElapsedEverySecond();
		
		stopRinging();
		LeafUtility.vibrate(ctx, 50);
	}
	
	@Override
	public void hangup_reason_and_quit(int stringResId) {
		instance = null;
		// The hungup flag makes the rest run once. instance is still cleared on every call.
		if (hungup) return; hungup = true;
		
		super.hangup_reason_and_quit(stringResId);

		//send report
		String data = "theuserid=" + userid + "&cid=" + cid + "&action=hangup&connected=" + (callConnected ? "1" : "0")
			+ "&registered=" + (registered ? 1 : 0) + "&buttonpressed=" + buttonPressed;
		API.postAsync(ctx, "sip/respond.php", data, null);
		
		playCallEndedSound(ctx);
		LeafUtility.vibrate(ctx, 50);
		
		if (!callConnected && accepted) { int callEnded = R.string.call_ended; }
		updateStatus(stringResId);
		
		keepIncrementingElapsed = false;
		
		runOnUiThread(new Runnable() { @Override public void run() {
			try {
				findViewById(R.id.callinfoRL).setVisibility(View.GONE);
				findViewById(R.id.btnarea2).setVisibility(View.GONE);
				findViewById(R.id.btnarea).setVisibility(View.GONE);
			}
			catch (Exception e) {}
		}});
		
		// The two-second delay keeps the end status visible before the screen closes.
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				finish();
			}
		}, 2000);
		
		stopRinging();
		
		// The other party is told by userid when it is positive, otherwise by XMPP address. It is
		// not told at all when neither is known.
		if (userid > 0) {
			try {
				JSONObject json = new JSONObject();
				json.put("msg", "sipresp");
				json.put("cid", cid);
				json.put("action", "hangup");
				PushManager.pushTo(ctx, userid, json, true);
			}
			catch (JSONException e) { e.printStackTrace(); }
		}
		else if (otherPartyXmppAddress != null) {
			try {
				JSONObject json = new JSONObject();
				json.put("msg", "sipresp");
				json.put("cid", cid);
				json.put("action", "hangup");
				PushManager.pushTo(ctx, otherPartyXmppAddress, json, true);
			}
			catch (JSONException e) { e.printStackTrace(); }
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The first resume follows setupPage, which already started the video, so restarting is
		// left to later resumes after onPause stopped it.
		if (isVideoMode && cctvView != null && resumeCount > 1) cctvView.start();
	}
	
	@Override
	public void onNotified(String key, JSONObject obj) {
		// Notifications for other cids are ignored, since several calls can be signalled through
		// the same channel.
		if (ctx == null) return;
		
		try {
			if (key.equals("hangupcall")) {
				if (obj.getString("cid").equals(cid)) {
					log("onNotified received hangup");
					hangup_reason_and_quit(R.string.call_ended);
				}
			}
			else if (key.equals("callback")) {
				if (obj.getString("cid").equals(cid)) received_callback();
			}
		} catch (JSONException e) { e.printStackTrace(); }
	}
	
	@Override
	public void received_callback() {
		log("received callback");
		callerRespondedReady = true; stopManualRefresh = true;
		make_call_if_ready();
	}
	
	@Override
	public void onDestroy() {
		if (cctvView != null) cctvView.destroy();
		
		if (exeChatRoom != null) exeChatRoom = null;
		
		manager.releaseWakeLock();
		
		stopRinging();
		
		super.onDestroy();
		
		instance = null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (finished) instance = null;
		
		F.log("sipInActivity onPause() finished=" + finished);
		
		// The video is stopped on every pause, and onResume restarts it.
		if (videoType != null && cctvView != null) cctvView.stop();
	}
	
    /**
     * Loops the raw ringtone on the ring stream. The descriptor can be closed in finally once
     * setDataSource has returned. Any failure is only logged, and vibration starts regardless.
     */
    public void startRinging() {
    	AssetFileDescriptor afd = null;
    	try {
			afd = getResources().openRawResourceFd(R.raw.call_ringing);
		    player = new MediaPlayer();
		    player.setAudioStreamType(AudioManager.STREAM_RING);
		    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		    player.prepare();
		    player.setLooping(true);
		    player.start();
	    } catch (Exception e) {
		    log("startRinging() ioexp");
			e.printStackTrace();
		} finally {
			if (afd != null) try { afd.close(); } catch (Exception e) {}
		}
    	
    	vibrateEverySecond();
    }

}
