/*
 * Reacts to a broadcast by logging it and handing the work to XmppService as a JobIntentService
 * job, with an empty intent.
 */
package com.leaf.app.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.leaf.app.util.F;

public class XmppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive( final Context context, final Intent intent ) {
        F.log( "Received XmppReceiver broadcast." );
        Intent service = new Intent();
        // JobIntentService requires every enqueue for the same service class to use the same job
        // id, so this id must match other enqueues of XmppService.
        JobIntentService.enqueueWork( context, XmppService.class, 6705, service );
    }
}
