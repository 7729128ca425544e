// Stand-in for liblinphone's org.linphone.core.LinphoneAddress (3.x Java API): a SIP URI as given
// ("sip:user@host"), with the port and a non-UDP transport added by asStringUriOnly().
package org.linphone.core;

public class LinphoneAddress {

	public enum TransportType {
		LinphoneTransportUdp, LinphoneTransportTls
	}

	private final String uri;
	private int port;
	private TransportType transport = TransportType.LinphoneTransportUdp;

	LinphoneAddress(String uri) {
		this.uri = uri;
	}

	public void setTransport(TransportType transport) {
		this.transport = transport;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setDisplayName(String name) {
	}

	public String asStringUriOnly() {
		return uri + (port > 0 ? ":" + port : "")
				+ (transport == TransportType.LinphoneTransportTls ? ";transport=tls" : "");
	}
}
