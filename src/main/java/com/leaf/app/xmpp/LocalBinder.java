package com.leaf.app.xmpp;

import android.os.Binder;

/**
 * Binder for a service bound from inside the app: it hands the running service to the client.
 */
public class LocalBinder<S> extends Binder {
    private final S service;

    public LocalBinder( S service ) {
        this.service = service;
    }

    public S getService() {
        return service;
    }
}
