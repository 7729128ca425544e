/*
 * Runs the screen for an outgoing SIP call, either to another user (userid) or to a guard
 * (guardid). onCreate reads the intent, builds the call id, shows the callee and arms a 60-second
 * no-response timer. When the SIP stack first reports registration, ringback starts and
 * tell_callee_i_am_ready asks the server and the callee to proceed, which runs call_user or
 * call_guard at most once. A guard is dialled as soon as its address comes back; a user call is
 * dialled from received_callback, or the callee's own incoming call is accepted in callState.
 * Every ending path goes through hangup_reason_and_quit, which runs once, notifies the other side
 * and finishes after two seconds.
 */
package com.leaf.app.sip;

import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.PushManager;
import com.leaf.app.util.Settings;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.object.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

public class SIPOutActivity extends BaseSIPActivity{

	/**
	 * Read from the intent only for guard calls; it picks the group photo when userid is 0.
	 */
	private int groupid;
	
	/**
	 * Posted 60 s after onCreate and cancelled by accept_call and call_ongoing; if it fires, the
	 * call ends with recipient_busy.
	 */
	private Runnable noResponseTimeout;
	/**
	 * tell_callee_i_am_ready can retry itself, so this flag keeps the make-call request from being
	 * sent more than once.
	 */
	private boolean sentMakeCall = false;

	/**
	 * Set in onCreate and cleared by hangup_reason_and_quit, onDestroy and onPause once finished.
	 */
	private static SIPOutActivity instance;
	public static SIPOutActivity getInstance(){
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		log("oncreate sip call out");
		super.onCreate(savedInstanceState);
		instance = this;
		// Without a network the dialog finishes the activity, and the early return leaves the
		// layout and call state unset.
		if (!LeafUtility.isNetworkAvailable(ctx)){
			LeafUI.showMessageBox(ctx, R.string.error, R.string.failedtoconnect, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ctx.finish();
				}
			});
			return;
		}
	
		String callername = "";
		
		// Any failure while reading the extras, including decoding the guard's address, closes the
		// screen.
		try{
	    	callername = getIntent().getStringExtra("name");
	    	userid = getIntent().getIntExtra("userid", 0);

	    	guardid = getIntent().getIntExtra("guardid", 0);
	    	
	    	if (guardid > 0){
	    		groupid = getIntent().getIntExtra("groupid", 0);
	    		// The extra holds the address in Base64 without a scheme, so it is decoded as
	    		// UTF-8 and prefixed with "sip:".
	    		otherPartySipAddress = "sip:"+new String(Base64.decode(getIntent().getStringExtra("sipaddress")),"UTF-8");
	    		otherPartyXmppAddress = getIntent().getStringExtra("xmppaddress");
	    		guardUserId = getIntent().getIntExtra("guarduserid", 0);
	    	}
	    	
		}catch(Exception e){
			finish();
			return;
		}
		
		if (callername == null){
			finish();
			return;
		}
		
		// The parts are joined with no separator: epoch seconds 1000, own user 12 and callee 34
		// give "10001234".
		this.cid = ""+(System.currentTimeMillis()/1000)+Settings.userid+Math.max(userid, guardid);
		
		log("SIPOut onCreate() cid = "+cid+" ; userid = "+userid+" ; guardid = "+guardid);
	
		setContentView(R.layout.layout_sip_out);
		 
		adaptUiToOrientation();
		 
		updateStatus(R.string.connecting);
				
		TextView txtcallingname = (TextView) findViewById(R.id.callingname);
		txtcallingname.setText(callername);
	
		int sizepixels = LeafUI.convertDpToPx(ctx, 180);
		
		MyImageView imv = (MyImageView)findViewById(R.id.profilePhotoImageView);
		imv.checkContainerVisibilityBeforeRegen(imv);
		// A user callee gets a synchronous profile photo and then a cached URL photo; otherwise
		// the guard's group photo is shown.
		if(userid>0){
			imv.runAsync=false;
			imv.setupProfilePhoto(userid, sizepixels);
			imv.runAsync=true;
			imv.isShowingImage=false;
			imv.setupUrlPhoto_CacheOnly(ctx.getString(R.string.appspecific_cloud_api_url)+"user/get-profile-photo.php?userid="+userid, R.drawable.no_profile_photo, "userb-", sizepixels, sizepixels);
			
		}else{
			imv.setupGroupPhoto(groupid, sizepixels);
		}

		// The hangup runs with call_ended, which hangup_reason_and_quit shows as recipient_busy if
		// the call never connected.
		findViewById(R.id.hangupbtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				log("hangup btn pressed");
				manager.terminateCurrentCall();
				hangup_reason_and_quit(R.string.call_ended);
			}
		});
		
		startManualRefresh();
		
		this.noResponseTimeout = new Runnable() {
			@Override
			public void run() {
				log("no response timeout");
				hangup_reason_and_quit(R.string.recipient_busy);
			}
		};
		handler.postDelayed(this.noResponseTimeout, 60000);
	
		__delaySetupPage();
	}
	
	private void send_make_call_to_API(){
		if(sentMakeCall)return;
		sentMakeCall=true;
		
		F.log("send_make_call_to_API()");
		
		if(userid>0){
			call_user();
		}else{
			call_guard();
		}	
	}
	
	/**
	 * Posts the guard id and cid. On success it stores the guard's SIP and XMPP addresses (the
	 * XMPP one is used for the hangup push) and dials at once. Status -2 means busy and -3 means
	 * no device.
	 */
	private void call_guard(){
	
		API.postAsync(ctx, "sip/guard.php","guardid="+guardid+"&cid="+cid+"&action=callguard", new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if(ctx==null)return;
				if (ar.ok()){
					try {
						JSONObject obj = ar.obj; 
						otherPartySipAddress = "sip:"+new String(Base64.decode(obj.getString("sipaddr")),"UTF-8");
						otherPartyXmppAddress = obj.getString("xmppaddress");
						log("got guard sipaddress="+otherPartySipAddress+" ; xmppaddress="+otherPartyXmppAddress);
						mSession = manager.newOutgoingCall(otherPartySipAddress, "");
						boolean madecall = (mSession != null);
						sendCallbackIfNoResponseAfter4Seconds();
						manager.setSpeakerphoneOn(speakeron);
						if(!madecall){
							hangup_reason_and_quit(R.string.failed_makecall);
							return;
						}
						// Success returns here; any exception falls through to the failed_makecall
						// hangup below.
						return;
					}catch (JSONException e){
						e.printStackTrace();
					}catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}
					hangup_reason_and_quit(R.string.failed_makecall);
				}else{
					if(ar.statusCode(-2))hangup_reason_and_quit(R.string.user_busy);
					else if(ar.statusCode(-3))hangup_reason_and_quit(R.string.user_no_device_call);
					else hangup_reason_and_quit(R.string.failed_makecall);
				}
			}
		});
	}
	
	/**
	 * Pushes a "sipcall" invite to the callee with the cid, the caller's name and the caller's
	 * Base64 SIP address (empty if unknown), then asks make.php. The reply only stores the
	 * callee's SIP address; no call is dialled here.
	 */
	private void call_user(){

		try {
			JSONObject obj = new JSONObject();
			obj.put("msg", "sipcall");
	    	obj.put("ready", 1);
	    	obj.put("cid", this.cid);
	    	obj.put("fromuserid", Settings.userid);
	    	obj.put("name", Settings.name);
	    	if(mySipAddress!=null && mySipAddress.length()>0){
	    		obj.put("sipaddress", Base64.encodeBytes(mySipAddress.getBytes()));
	    	}else{
	    		obj.put("sipaddress", "");
	    	}
	    	obj.put("fromguardid", "0");
	    	obj.put("video", 0);
	    	obj.put("allowvisitor", 0);
	    	obj.put("allowvisitor_comp", 0);
	    	obj.put("web", 0);
	    	obj.put("videourl", "");
	    	obj.put("videoc", "");
	    	obj.put("videotype", "");
	    	
			PushManager.pushTo(ctx, userid, obj, false);
		}catch (JSONException e){
			e.printStackTrace();
		}

		API.postAsync(ctx, "sip/make.php","theuserid="+ F.sslGather(String.valueOf(userid))+"&cid="+cid, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if(ctx==null)return;
				if (ar.ok()){
					try {
						JSONObject obj = ar.obj; 
						otherPartySipAddress = "sip:"+new String(Base64.decode(obj.getString("sipaddr")),"UTF-8");
						log("got otherPartySipAddress="+otherPartySipAddress);
						return;
					}catch (JSONException e){
						e.printStackTrace();
					}catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}
					hangup_reason_and_quit(R.string.failed_makecall);
				}else{
					if(ar.statusCode(-2))hangup_reason_and_quit(R.string.user_busy);
					else if(ar.statusCode(-3))hangup_reason_and_quit(R.string.user_no_device_call);
					else hangup_reason_and_quit(R.string.failed_makecall);
				}
			}
			
		});
	}
	
	@Override
	public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg,
			LinphoneCore.RegistrationState cstate, String smessage) {
		super.registrationState(lc, cfg, cstate, smessage);
		// Only the first RegistrationOk acts; later re-registrations return early because
		// registered is already set.
		if (cstate == LinphoneCore.RegistrationState.RegistrationOk) {
			if (registered) return;
			registered = true;
			startRingback();
			log("You are now registered :)");
			updateStatus(R.string.waiting_recipient_response);
			
			tell_callee_i_am_ready();
		}
	}
	
	@Override
	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state,String message) {
		super.callState(lc,call,state,message);
		
		// A second incoming call that replaces another is an attended transfer and is left alone.
		if (state == LinphoneCall.State.IncomingReceived && !call.equals(lc.getCurrentCall())) {
			if (call.getReplacedCall() != null) {
				// attended transfer
				return;
			}
		}
		
		// An incoming call counts as this callee's if its cleaned address equals
		// otherPartySipAddress. Otherwise the part before "@" is stripped to digits and compared
		// with userid, so a cleaned "u34@host" becomes "34" and matches userid 34.
		if (state == LinphoneCall.State.IncomingReceived){
	
			log("incoming call remoteaddress="+cleanSipAddress(call.getRemoteAddress().asStringUriOnly()));
			
			String callingAddr = cleanSipAddress(call.getRemoteAddress().asStringUriOnly());
			
			boolean incomingforme = false;
			
			if(otherPartySipAddress!=null && otherPartySipAddress.length()>0 && callingAddr.equals(cleanSipAddress(otherPartySipAddress))){
				log("otherPartySipAddress matched");
				incomingforme = true;
			}else{
	
				int i = callingAddr.indexOf("@");
				if (i>0){
					callingAddr = callingAddr.substring(0, i);
				}
				
				int userid2 = LeafUtility.parseIntOrZero(callingAddr.replaceAll("[^\\d]",""));
				if(userid2>0 && userid2==userid){
					log("userid matched");
					incomingforme = true;
				}
				
			}
			if(incomingforme){
				log("yes this is the one");
				mSession = call;
				accept_call();
			}else{
				log("not this one, hangup");
				// Calls from anyone else are rejected, and the method returns so no later state
				// handling runs for them.
				manager.terminateCall(call);
				return;
			}
		}
		
		if (state == LinphoneCall.State.OutgoingRinging){
			clearCallbackRunnable();
		}
		
		if (state == LinphoneCall.State.StreamsRunning) {
			manager.acquireWakelock();
		} 

		// Audio focus and in-call mode are set only when this is the sole active call.
		if (state == LinphoneCall.State.Connected) {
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
			// Only the tracked session ends the screen; ends of rejected or unrelated calls are
			// ignored.
			if (mSession != null && call == mSession) {
				keepIncrementingElapsed=false;
				mSession = null;
				hangup_reason_and_quit(R.string.call_ended);
			}
		}
	}

	/**
	 * For guard calls it also cancels the pending callback runnable; for both kinds it stops the
	 * manual refresh.
	 */
	public void clearCallbackRunnable(){
		if(guardid>0){
			log("cancel sendcallback runnable");
			if(handler!=null)handler.removeCallbacks(sendCallbackRunnable);
		}
		stopManualRefresh=true;
	}
	
	/**
	 * Does nothing until registration, because the other side must only be told to proceed once
	 * this device can take or place the call.
	 */
	private void tell_callee_i_am_ready(){
		if(ctx==null)return;
		
		if(!registered){
			if(!registered)log("tell_callee_i_am_ready() not ready: sip haven registered");
			return;
		}

		// On a retry this returns immediately because sentMakeCall is already set.
		send_make_call_to_API();
		
		log("tell_callee_i_am_ready()");
		
		try {
		
			JSONObject obj = new JSONObject();
			obj.put("msg", "sipresp");
			obj.put("cid", cid);
			obj.put("action", "callback");
			
			PushManager.pushTo(ctx, userid, obj, true);
		}catch (JSONException e){
			e.printStackTrace();
		}
			
		String apiUrl = "sip/respond.php";
		String getParams = "theuserid="+userid+"&cid="+cid+"&action=callback";
		
		API.postAsync(ctx, apiUrl,getParams, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar){
				if(ctx==null)return;
				
				// retry only when the response was empty or reported -99
				if(!ar.ok() && !ar.statusCode(-1) && !ar.statusCode(0) && (ar.rawData.length()==0 || ar.statusCode("-99"))){
					tell_callee_i_am_ready();
				}
			}
		});
	}

	/**
	 * Cancels the no-response timer and ringback before answering, then reapplies the speaker
	 * choice to the new call.
	 */
	private void accept_call(){
		if(this.noResponseTimeout!=null)handler.removeCallbacks(this.noResponseTimeout);
		stopRinging();
		manager.acceptCall(mSession);
		manager.setSpeakerphoneOn(speakeron);
	}

	private void call_ongoing(){
		if(this.noResponseTimeout!=null)handler.removeCallbacks(this.noResponseTimeout);
		updateStatus(R.string.ongoing);

		// The elapsed counter starts only from zero, so a second Connected event does not start
		// another counter.
		if(elapsedSecs==0)incrementElapsedEverySecond();
		
		stopRinging();
	
		callConnected = true;
		
		LeafUtility.vibrate(ctx, 50);
	}
	
	@Override
	public void hangup_reason_and_quit(int reKey){
		// instance is cleared even on repeat calls; the hungup flag lets the rest run only once.
		instance = null;
		
		if(hungup){
			return;
		}
		hungup = true;
		super.hangup_reason_and_quit(reKey);
		playCallEndedSound(ctx);
		LeafUtility.vibrate(ctx, 50);
		// A call that never connected reports recipient_busy instead of call_ended.
		if(!callConnected && reKey==R.string.call_ended){
			reKey = R.string.recipient_busy;
		}
		updateStatus(reKey);
		
		runOnUiThread(new Runnable(){
			public void run(){
				try{
					findViewById(R.id.btnarea).setVisibility(View.GONE);
					findViewById(R.id.callinfoRL).setVisibility(View.GONE);
				}catch(Exception e){
				}
			}
		});
		keepIncrementingElapsed=false;
		// Finishing two seconds later keeps the ending reason on screen.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				finish();
			}
		}, 2*1000);
		
		stopRinging();

		// A user callee is notified by user id; a guard only if its XMPP address is known. The
		// server is then told whether the call connected and whether registration happened, and
		// the response is ignored.
		if(userid>0){
			try{
				JSONObject obj = new JSONObject();
				obj.put("msg","sipresp");
				obj.put("cid",cid);
				obj.put("action","hangup");
				PushManager.pushTo(ctx, userid, obj, true);
			}catch (JSONException e){
				e.printStackTrace();
			}
		}else{
			if(this.otherPartyXmppAddress!=null){
				try{
					JSONObject obj = new JSONObject();
					obj.put("msg","sipresp");
					obj.put("cid",cid);
					obj.put("action","hangup");
					PushManager.pushTo(ctx, otherPartyXmppAddress, obj, true);
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
		
		API.postAsync(ctx, "sip/respond.php","theuserid="+userid+"&cid="+cid+"&action=hangup&connected="+
				((callConnected)?1:0)+"&registered="+(registered?1:0), null);
	}
	
	@Override 
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onNotified(String action, JSONObject obj){
		// Notifications act only when their cid equals this call's, so messages about other calls
		// are dropped.
		if(ctx==null||obj==null)return;
		if(action.equals("hangupcall")){
			if(obj.optString("cid").equals(cid)){
				hangup_reason_and_quit(R.string.call_ended);
			}
		}else if(action.equals("callback")){
			if(obj.optString("cid").equals(cid)){
				received_callback();
			}
		}
	}
	
	@Override
	public void received_callback(){
		log("received callback");
		stopManualRefresh=true;
		if(!registered){
			//received callback, wait for registration
		}else{
			if(otherPartySipAddress!=null && otherPartySipAddress.length()>0){
				if(!madeCall){
					madeCall = true;
					log("ready to make call now");
					mSession = manager.newOutgoingCall(otherPartySipAddress, "");
					manager.setSpeakerphoneOn(speakeron);
				}
			}
		}
	}
	
	@Override
	public void onDestroy(){
		
		// The wake lock taken on StreamsRunning is released before the base teardown.
		manager.releaseWakeLock();
		
		super.onDestroy();
		instance = null;
	
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Pausing alone keeps instance set; it is cleared only when the activity is finishing.
		if(finished)instance = null;
		F.log("sipOutActivity onPause() finished="+finished);
	}
	
	/**
	 * Loops the bundled ringback on the ring stream. The descriptor is closed right after
	 * setDataSource, prepare runs synchronously, and any error is only logged, so the call goes on
	 * without ringback.
	 */
	public void startRingback(){
		try{
			final AssetFileDescriptor afd;
			int res = R.raw.call_ringback;
			
			afd = getResources().openRawResourceFd(res);
			try{
			player = new MediaPlayer();
	
			player.setAudioStreamType(AudioManager.STREAM_RING);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			}finally{
				afd.close();
			}
			player.prepare();
			player.setLooping(true);
	    	player.start();
		}catch(Exception e){
    		log("startRinging() ioexp");
    		e.printStackTrace();
		}
	}
}
