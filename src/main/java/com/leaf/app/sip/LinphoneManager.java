/*
 * Wraps a LinphoneCore handed in by an activity. The constructor configures it (CA file, codecs,
 * transports, and sound flags read from shared preferences), sets the user agent, starts a 20 ms
 * timer that drives iterate(), and publishes itself as the static instance. Callers then place,
 * accept and end calls through it. They pair acquireWakelock, requestAudioFocus and
 * setAudioManagerInCallMode at call start with releaseWakeLock and releaseAudioFocus at call end;
 * the release methods act only once the core counts zero calls, unless forced. destroy stops the
 * timer and clears the core and the static instance, so no other method may be called afterwards.
 */
package com.leaf.app.sip;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.leaf.app.settings.SIPSettingsActivity;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.LpConfig;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.Log;
import org.linphone.mediastream.Version;

public class LinphoneManager {

	private Activity mContext;
	private LinphoneCore mLinphoneCore;
	private Timer mTimer;
	/**
	 * Set by the most recent constructor and cleared by destroy, so getInstance returns null
	 * before construction and after destroy.
	 */
	private static LinphoneManager mInstance;
	private PowerManager.WakeLock mIncallWakeLock;
	private AudioManager mAudioManager;
	/**
	 * True only while focus is held after a granted request, so requestAudioFocus does not ask
	 * twice and releaseAudioFocus abandons only what it holds.
	 */
	private boolean mAudioFocused;
	private PowerManager mPowerManager;

	/**
	 * Instantiates a new linphone manager.
	 * 
	 * @param context
	 *            the context
	 * @param core
	 *            the core
	 */
	public LinphoneManager(final Activity context, LinphoneCore core) {
		mContext = context;

		LinphoneCoreFactory.instance().setDebugMode(true, "kzdebug");
		mLinphoneCore = core;
		// Configuration runs before startIterate, so the timer's first iterate already sees the
		// configured core.
		initLinphoneCoreValues();

		setUserAgent();
		startIterate();
		mInstance = this;
		mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
		mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	}

	/**
	 * Gets the single instance of LinphoneManager.
	 * 
	 * @return single instance of LinphoneManager
	 */
	public static LinphoneManager getInstance() {
		return mInstance;
	}

	/**
	 * Inits the linphone core.
	 */
	private void initLinphoneCoreValues() {

		// The bundled certificate is copied into the app's files directory only if absent; a copy
		// failure is just printed and setRootCA still receives the path.
		String rootca = mContext.getFilesDir().getAbsolutePath() + "/" + "rootca.pem";
		try {
			LinphoneUtils.copyIfNotExist(mContext, R.raw.rootca, rootca);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mLinphoneCore.setContext(mContext);
		mLinphoneCore.setRing(null);
		mLinphoneCore.setRootCA(rootca);
		mLinphoneCore.setPlayFile("");
		mLinphoneCore.enableChat();
		mLinphoneCore.setChatDatabasePath("");

		mLinphoneCore.enableVideo(false, false);

		mLinphoneCore.enableKeepAlive(true);

		// 设置增益
		mLinphoneCore.setPlaybackGain(3.8f);

		LinphoneCore.Transports transports = mLinphoneCore.getSignalingTransportPorts();
		transports.udp = -1;
		transports.tcp = -1;
		transports.tls = -1;
		mLinphoneCore.setSignalingTransportPorts(transports);
		mLinphoneCore.setFirewallPolicy(LinphoneCore.FirewallPolicy.NoFirewall);

		mLinphoneCore.enableAdaptiveRateControl(true);
		mLinphoneCore.setAdaptiveRateAlgorithm(LinphoneCore.AdaptiveRateAlgorithm.Simple);

		// Disable mpeg4-generic below API 16
		for (PayloadType pt : mLinphoneCore.getAudioCodecs()) {
			if (pt.getMime().equals("mpeg4-generic")) {
				if (Build.VERSION.SDK_INT < 16) {
					try {
						// A failure to disable the codec is printed and the loop goes on with the
						// next payload type.
						mLinphoneCore.enablePayloadType(pt, false);
					} catch (LinphoneCoreException e) {
						e.printStackTrace();
					}
				}
			}
		}

		for (PayloadType pt : mLinphoneCore.getAudioCodecs()) {
			// Every codec the core reports as variable-bitrate gets its bitrate set to 36;
			// fixed-rate codecs are left unchanged.
			if (mLinphoneCore.payloadTypeIsVbr(pt)) {
				mLinphoneCore.setPayloadTypeBitrate(pt, 36);
			}
		}

		int cpuCount = Runtime.getRuntime().availableProcessors();
		mLinphoneCore.setCpuCount(cpuCount);

		// The call settings (SIPSettingsActivity).
		SharedPreferences sp = F.getDefaultSharedPreferences(mContext);
		LpConfig config = mLinphoneCore.getConfig();
		// Each boolean preference is stored as 1 or 0 in the "sound" section, e.g. echo enabled
		// gives echocancellation=1, and a missing key falls back to the SIPSettingsActivity
		// default. The values are read only here, so a changed setting needs a new manager.
		config.setInt("sound", "echocancellation", sp.getBoolean(SIPSettingsActivity.PREFKEY_ECHO, SIPSettingsActivity.ECHO_DEFAULT_SETTINGS) ? 1 : 0);
		config.setInt("sound", "noisegate", sp.getBoolean(SIPSettingsActivity.PREFKEY_NOISE, SIPSettingsActivity.NOISE_DEFAULT_SETTINGS) ? 1 : 0);
		config.setInt("sound", "vad", sp.getBoolean(SIPSettingsActivity.PREFKEY_VAD, SIPSettingsActivity.VAD_DEFAULT_SETTINGS) ? 1 : 0);
	}

	/**
	 * Destroy.
	 */
	public void destroy() {
		try {
			// The timer is cancelled first so no further iterate calls are scheduled; if any step
			// throws, the error is printed and finally still clears both references.
			mTimer.cancel();
			mLinphoneCore.setNetworkReachable(false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLinphoneCore = null;
			mInstance = null;
		}
	}

	/**
	 * Start iterate.
	 */
	private void startIterate() {

		TimerTask lTask = new TimerTask() {
			@Override
			public void run() {
				try {
					mLinphoneCore.iterate();
				} catch (RuntimeException e) {
					return;
				}
			}
		};
		// schedule(task, 0, 20) runs the first tick at once and then with fixed delay every 20 ms
		// on this single named, non-daemon thread.
		mTimer = new Timer("Linphone scheduler");
		/*
		 * Handle linphone iterate at 20ms interval
		 */
		mTimer.schedule(lTask, 0, 20);
	}

	/**
	 * Sets the user agent.
	 */
	private void setUserAgent() {

		// For an app name X the agent name becomes "X-Android", paired with the app's version
		// name.
		String name = mContext.getString(R.string.app_name) + "-Android";
		String version = F.VERSIONNAME(mContext);

		mLinphoneCore.setUserAgent(name, version);
	}

	/**
	 * New outgoing call.
	 * 
	 * @param aTo
	 *            the receiver
	 * @param aDisplayName
	 *            the display name
	 * @return the linphone call
	 */
	// 发起呼叫
	public LinphoneCall newOutgoingCall(String aTo, String aDisplayName) {

		// Null comes back when a call is already active, the target cannot be interpreted, it
		// equals the account's own identity, the network is unreachable, or the invite throws;
		// only the unreachable case shows a toast.
		if (mLinphoneCore.isIncall())
			// Already in call
			return null;
		LinphoneAddress lAddress;
		try {
			lAddress = mLinphoneCore.interpretUrl(aTo);
			LinphoneProxyConfig config = mLinphoneCore.getDefaultProxyConfig();
			if (config != null) {
				// Compares the URI-only form of the target with the default proxy's identity so
				// the account never calls itself; the check is skipped when no default proxy
				// exists.
				if (lAddress.asStringUriOnly().equals(config.getIdentity())) {
					return null;
				}
			}
		} catch (LinphoneCoreException e) {
			return null;
		}
		lAddress.setDisplayName(aDisplayName);
		// The low-bandwidth flag is the inverse of the high-bandwidth check and goes into the call
		// params below.
		boolean lIsLowBandwidthConnection = !LinphoneUtils.isHightBandwidthConnection(mContext
				.getApplicationContext());
		if (mLinphoneCore.isNetworkReachable()) { // 网络可用
			try {
				LinphoneCallParams params = mLinphoneCore.createCallParams(null);
				params.enableLowBandwidth(lIsLowBandwidthConnection);
				params.setVideoEnabled(false);
				LinphoneCall session = mLinphoneCore.inviteAddressWithParams(lAddress, params);
				return session;
			} catch (LinphoneCoreException e) {
				return null;
			}
		} else { // network not available
			LeafUtility.toast(mContext, R.string.failedtoconnect);
			return null;
		}
	}

	/**
	 * Terminate current call.
	 */
	public void terminateCurrentCall() {
		// Does nothing when the core reports no call.
		if (mLinphoneCore.isIncall()) {
			LinphoneCall call = mLinphoneCore.getCurrentCall();
			terminateCall(call);
		}
	}

	/**
	 * Terminate call.
	 * 
	 * @param aCall
	 *            the call
	 */
	public void terminateCall(LinphoneCall aCall) {
		mLinphoneCore.terminateCall(aCall);
	}

	/**
	 * Accept call.
	 * 
	 * @param aCall
	 *            the call
	 * @return true, if successful
	 */
	public boolean acceptCall(LinphoneCall aCall) {
		// Failure is reported as false and logged instead of propagating the exception.
		try {
			mLinphoneCore.acceptCall(aCall);
			return true;
		} catch (LinphoneCoreException e) {
			F.log("Accept call failed");
			return false;
		}
	}

	/**
	 * Acquire wakelock.
	 */
	public void acquireWakelock() {
		// The partial (CPU-only) wake lock is created once and reused across calls. Because
		// Android wake locks are reference-counted by default, the isHeld check keeps one release
		// enough.
		if (mIncallWakeLock == null) {
			mIncallWakeLock = (mPowerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "incall");
		}

		if (!mIncallWakeLock.isHeld()) {
			F.log("New call active : acquiring incall (CPU only) wake lock");
			mIncallWakeLock.acquire();
		} else {
			F.log("New call active while incall (CPU only) wake lock already active");
		}
	}

	/**
	 * Release wake lock.
	 */
	public void releaseWakeLock() {
		// Only the last ending call releases the lock, so ending one of two calls keeps the CPU
		// awake.
		if (mLinphoneCore.getCallsNb() == 0) {
			if (mIncallWakeLock != null && mIncallWakeLock.isHeld()) {
				mIncallWakeLock.release();
				F.log("Last call ended: releasing incall (CPU only) wake lock");
			} else {
				F.log("Last call ended: no incall (CPU only) wake lock were held");
			}
		}
	}

	/**
	 * Sets the speakerphone on.
	 * 
	 * @param state
	 *            the new speakerphone on
	 */
	public void setSpeakerphoneOn(boolean state) {
		F.log("Routing audio to " + (state ? "speaker" : "earpiece") + ", disabling bluetooth audio route");
		mLinphoneCore.enableSpeaker(state);
	}

	/**
	 * Request audio focus.
	 */
	public void requestAudioFocus() {
		if (!mAudioFocused) {
			// The null listener means focus loss is never reported back; a denied request leaves
			// the flag false, so the next call asks again.
			int res = mAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			F.log("Audio focus requested: " + (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" : "Denied"));
			if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				mAudioFocused = true;
			}
		}
	}

	/**
	 * Release audio focus.
	 */
	public void releaseAudioFocus() {
		releaseAudioFocus(false);
	}

	/**
	 * Release audio focus.
	 * 
	 * @param force
	 *            the force
	 */
	public void releaseAudioFocus(boolean force) {
		// force skips both the call-count check and the telephony idle check below.
		if (force || mLinphoneCore.getCallsNb() == 0) { // 强制释放 或者 通话数为0
			if (mAudioFocused) {
				int res = mAudioManager.abandonAudioFocus(null);
				F.log("Audio focus released a bit later: "
						+ (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" : "Denied"));
				mAudioFocused = false;
			}

			if (mContext != null) {
				TelephonyManager telephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				// Without force, routing is left alone while a cellular call rings or is active.
				// Otherwise both the core speaker and the AudioManager speakerphone are switched
				// off before returning to normal mode.
				if (force || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
					F.log("All call terminated, routing back to earpiece");
					setSpeakerphoneOn(false);
					mAudioManager.setSpeakerphoneOn(false);
					F.log("---AudioManager: back to MODE_NORMAL");
					mAudioManager.setMode(AudioManager.MODE_NORMAL);
				}
			}
		}
	}

	/**
	 * Sets the audio manager in call mode.
	 */
	public void setAudioManagerInCallMode() {
		AudioManager audioManager = (mAudioManager);
		// MODE_IN_COMMUNICATION exists from API 11, so older devices keep their current mode.
		if (Version.sdkAboveOrEqual(11)) {
			if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
				Log.w("---AudioManager: already in MODE_IN_COMMUNICATION, skipping...");
				return;
			}
			F.log("---AudioManager: set mode to MODE_IN_COMMUNICATION");
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
	}

	/**
	 * Hide navigation bar.
	 */
	public void hideNavigationBar() {
		// Setting the visibility replaces all system UI flags; showNavigationBar undoes it by
		// writing SYSTEM_UI_FLAG_VISIBLE, which is zero.
		if (Version.sdkAboveOrEqual(14)) {
			mContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	/**
	 * Show navigation bar.
	 */
	public void showNavigationBar() {
		if (Version.sdkAboveOrEqual(14)) {
			mContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

}
