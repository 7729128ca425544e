// Stand-in for liblinphone's org.linphone.core.LinphoneCoreException (3.x Java API).
package org.linphone.core;

public class LinphoneCoreException extends Exception {
}
