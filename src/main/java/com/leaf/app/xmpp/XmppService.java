package com.leaf.app.xmpp;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.leaf.app.util.F;
import com.leaf.app.util.LeafPushManager;

import org.json.JSONObject;

/**
 * The XMPP push channel, woken by XmppReceiver (job 6705). This build has no XMPP server and no
 * XMPP library, so the channel never connects: a message sent through it is kept in
 * LeafPushManager's retry list when asked to, and reported as failed. Pushes reach the app
 * through FCM (MyFirebaseMessagingService) instead.
 */
public class XmppService extends JobIntentService {
    // The running service, null while it is not running.
    public static XmppService ctx;

    public enum ConnectionState { DISCONNECTED }

    public static ConnectionState getConnectionState( Context context ) {
        return ConnectionState.DISCONNECTED;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
    }

    @Override
    protected void onHandleWork( @NonNull Intent intent ) {
        F.log( "XmppService: no XMPP server, not connected. " + LeafPushManager.getUnsentMessages().size() + " message(s) waiting." );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ctx = null;
    }

    /**
     * useridOrString is a user id or a full XMPP address. Never delivered here: the message is
     * queued if retryIfFail, and errorcb runs.
     */
    public void sendMessage( String useridOrString, JSONObject obj, boolean retryIfFail, Runnable successcb, Runnable errorcb ) {
        F.log( "XmppService: not connected, cannot send to " + useridOrString );
        if( retryIfFail ) {
            LeafPushManager.addRetryMessage( useridOrString, obj );
        }
        if( errorcb != null ) {
            errorcb.run();
        }
    }
}
