// Stand-in for liblinphone's org.linphone.core.SubscriptionState (3.x Java API). Only named in
// LinphoneCoreListener; the stand-in core never reports one.
package org.linphone.core;

public final class SubscriptionState {
}
