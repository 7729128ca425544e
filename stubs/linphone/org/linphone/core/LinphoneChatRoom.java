// Stand-in for liblinphone's org.linphone.core.LinphoneChatRoom (3.x Java API). There is no SIP
// network here: a sent message goes nowhere.
package org.linphone.core;

public class LinphoneChatRoom {

	LinphoneChatRoom() {
	}

	public void sendMessage(String message) {
	}
}
