// Stand-in for liblinphone's org.linphone.core.PayloadType (3.x Java API), a codec. The stand-in
// core has none.
package org.linphone.core;

public interface PayloadType {

	String getMime();
}
