// Stand-in for liblinphone's org.linphone.core.LinphoneCore (3.x Java API, native SIP stack).
// There is no network or audio here, and the far end always answers at once. Reports reach the
// LinphoneCoreListener on the main thread:
// - setNetworkReachable(true) registers every added proxy config that has register enabled:
//   RegistrationOk.
// - inviteAddressWithParams places a call that goes OutgoingInit, OutgoingProgress,
//   OutgoingRinging, Connected, StreamsRunning; acceptCall gives Connected, StreamsRunning.
// - terminateCall ends the call at once: CallEnd then CallReleased, before it returns.
// No call ever comes in. iterate() does nothing. Settings that only tune the stack are ignored.
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LinphoneCore {

	public enum RegistrationState {
		RegistrationOk, RegistrationFailed
	}

	public static final class GlobalState {
	}

	public static final class RemoteProvisioningState {
	}

	public static final class AuthMethod {
	}

	public static final class LogCollectionUploadState {
	}

	public static final class EcCalibratorStatus {
	}

	public enum FirewallPolicy {
		NoFirewall
	}

	public enum AdaptiveRateAlgorithm {
		Simple
	}

	public static class Transports {
		public int udp;
		public int tcp;
		public int tls;
	}

	private final LinphoneCoreListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<LinphoneProxyConfig> proxyConfigs = new ArrayList<LinphoneProxyConfig>();
	private final ArrayList<LinphoneCall> calls = new ArrayList<LinphoneCall>();
	private final LpConfig config = new LpConfig();
	private LinphoneProxyConfig defaultProxyConfig;
	private Transports transports = new Transports();
	private boolean networkReachable;

	LinphoneCore(LinphoneCoreListener listener) {
		this.listener = listener;
	}

	public void setContext(Object context) {
	}

	public void setRing(String path) {
	}

	public void setRootCA(String path) {
	}

	public void setPlayFile(String path) {
	}

	public void enableChat() {
	}

	public void setChatDatabasePath(String path) {
	}

	public void enableVideo(boolean capture, boolean display) {
	}

	public void enableKeepAlive(boolean enable) {
	}

	public void enableIpv6(boolean enable) {
	}

	public void setPlaybackGain(float gain) {
	}

	public Transports getSignalingTransportPorts() {
		return transports;
	}

	public void setSignalingTransportPorts(Transports transports) {
		this.transports = transports;
	}

	public void setFirewallPolicy(FirewallPolicy policy) {
	}

	public void enableAdaptiveRateControl(boolean enable) {
	}

	public void setAdaptiveRateAlgorithm(AdaptiveRateAlgorithm algorithm) {
	}

	/** No codecs here. */
	public PayloadType[] getAudioCodecs() {
		return new PayloadType[0];
	}

	public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
	}

	public boolean payloadTypeIsVbr(PayloadType pt) {
		return false;
	}

	public void setPayloadTypeBitrate(PayloadType pt, int bitrate) {
	}

	public void setCpuCount(int count) {
	}

	public void setUserAgent(String name, String version) {
	}

	public LpConfig getConfig() {
		return config;
	}

	/**
	 * Listener reports here come from Handler posts on the main looper. The real liblinphone core
	 * fires its listener callbacks from within iterate(), on whatever thread calls it. So code
	 * under test sees these reports only when the main looper runs, and calling iterate() delivers
	 * none of them.
	 */
	public void iterate() {
	}

	public LinphoneProxyConfig createProxyConfig() {
		return new LinphoneProxyConfig();
	}

	public void clearProxyConfigs() {
		proxyConfigs.clear();
		defaultProxyConfig = null;
	}

	public void addProxyConfig(LinphoneProxyConfig cfg) {
		proxyConfigs.add(cfg);
	}

	public void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
		defaultProxyConfig = cfg;
	}

	public LinphoneProxyConfig getDefaultProxyConfig() {
		return defaultProxyConfig;
	}

	public void clearAuthInfos() {
	}

	public void addAuthInfo(LinphoneAuthInfo info) {
	}

	public void setNetworkReachable(boolean reachable) {
		networkReachable = reachable;
		if (!reachable) return;
		for (final LinphoneProxyConfig cfg : proxyConfigs) {
			if (!cfg.registerEnabled) continue;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Not reported once the network is off or the config has been removed.
					if (networkReachable && proxyConfigs.contains(cfg))
						listener.registrationState(LinphoneCore.this, cfg, RegistrationState.RegistrationOk, "Registration successful");
				}
			});
		}
	}

	public boolean isNetworkReachable() {
		return networkReachable;
	}

	public LinphoneAddress interpretUrl(String url) throws LinphoneCoreException {
		return new LinphoneAddress(url);
	}

	public LinphoneCallParams createCallParams(LinphoneCall call) {
		return new LinphoneCallParams();
	}

	public LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params) throws LinphoneCoreException {
		LinphoneCall call = new LinphoneCall(to);
		calls.add(call);
		reportCallState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
		reportCallState(call, LinphoneCall.State.OutgoingProgress, "Call in progress");
		reportCallState(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
		reportCallState(call, LinphoneCall.State.Connected, "Connected");
		reportCallState(call, LinphoneCall.State.StreamsRunning, "Streams running");
		return call;
	}

	public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
		reportCallState(call, LinphoneCall.State.Connected, "Connected");
		reportCallState(call, LinphoneCall.State.StreamsRunning, "Streams running");
	}

	public void terminateCall(LinphoneCall call) {
		if (!calls.remove(call)) return;
		listener.callState(this, call, LinphoneCall.State.CallEnd, "Call terminated");
		listener.callState(this, call, LinphoneCall.State.CallReleased, "Call released");
	}

	public boolean isIncall() {
		return !calls.isEmpty();
	}

	public LinphoneCall getCurrentCall() {
		return calls.isEmpty() ? null : calls.get(0);
	}

	public int getCallsNb() {
		return calls.size();
	}

	public void enableSpeaker(boolean enable) {
	}

	public LinphoneChatRoom getOrCreateChatRoom(String to) {
		return new LinphoneChatRoom();
	}

	/** Posted; a call that has ended by then is not reported again. */
	private void reportCallState(final LinphoneCall call, final LinphoneCall.State state, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (calls.contains(call))
					listener.callState(LinphoneCore.this, call, state, message);
			}
		});
	}
}
