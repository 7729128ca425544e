// Stand-in for liblinphone's org.linphone.core.LinphoneCallParams (3.x Java API). Nothing to tune
// here: the settings are ignored.
package org.linphone.core;

public class LinphoneCallParams {

	LinphoneCallParams() {
	}

	public void enableLowBandwidth(boolean enable) {
	}

	public void setVideoEnabled(boolean enable) {
	}
}
