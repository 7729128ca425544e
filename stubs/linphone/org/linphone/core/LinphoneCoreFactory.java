// Stand-in for liblinphone's org.linphone.core.LinphoneCoreFactory (3.x Java API): makes the core,
// addresses and auth entries. There is no SIP stack here; see LinphoneCore.
package org.linphone.core;

public class LinphoneCoreFactory {

	private static final LinphoneCoreFactory instance = new LinphoneCoreFactory();

	public static LinphoneCoreFactory instance() {
		return instance;
	}

	public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Object context) throws LinphoneCoreException {
		return new LinphoneCore(listener);
	}

	public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
		return new LinphoneAddress(address);
	}

	public LinphoneAuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
		return new LinphoneAuthInfo();
	}

	public void setDebugMode(boolean enable, String tag) {
	}
}
