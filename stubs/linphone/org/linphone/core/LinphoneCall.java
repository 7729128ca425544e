// Stand-in for liblinphone's org.linphone.core.LinphoneCall (3.x Java API): a call placed by
// LinphoneCore, with the states the app compares. See LinphoneCore for how they are reported.
package org.linphone.core;

public class LinphoneCall {

	public enum State {
		IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected, StreamsRunning,
		Error, CallEnd, CallReleased
	}

	private final LinphoneAddress remoteAddress;

	LinphoneCall(LinphoneAddress remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public LinphoneAddress getRemoteAddress() {
		return remoteAddress;
	}

	/** No transfers here. */
	public LinphoneCall getReplacedCall() {
		return null;
	}
}
