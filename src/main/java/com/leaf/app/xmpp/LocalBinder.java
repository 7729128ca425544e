package com.leaf.app.xmpp;

import android.os.Binder;

/**
 * Binder for a service bound from inside the app.
 */
public class LocalBinder<S> extends Binder {

    public LocalBinder( S service ) {
    }
}
