// Stand-in for liblinphone's org.linphone.core.LinphoneCallStats (3.x Java API). Only named in
// LinphoneCoreListener; the stand-in core never makes one.
package org.linphone.core;

public interface LinphoneCallStats {
}
