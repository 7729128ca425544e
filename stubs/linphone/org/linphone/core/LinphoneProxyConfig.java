// Stand-in for liblinphone's org.linphone.core.LinphoneProxyConfig (3.x Java API): the account the
// core registers. Only proxy, identity and register are kept.
package org.linphone.core;

public class LinphoneProxyConfig {

	private String proxy;
	private String identity;
	boolean registerEnabled;

	LinphoneProxyConfig() {
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public String getProxy() {
		return proxy;
	}

	public void setRoute(String route) {
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getIdentity() {
		return identity;
	}

	public void setRealm(String realm) {
	}

	public void enableQualityReporting(boolean enable) {
	}

	public void setExpires(int seconds) {
	}

	public void enableRegister(boolean enable) {
		registerEnabled = enable;
	}
}
