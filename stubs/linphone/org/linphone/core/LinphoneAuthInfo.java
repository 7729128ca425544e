// Stand-in for liblinphone's org.linphone.core.LinphoneAuthInfo (3.x Java API). No server asks for
// credentials here, so nothing is kept.
package org.linphone.core;

public class LinphoneAuthInfo {

	LinphoneAuthInfo() {
	}
}
