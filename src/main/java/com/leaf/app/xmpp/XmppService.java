package com.leaf.app.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.leaf.app.service.MyFirebaseMessagingService;
import com.leaf.app.util.F;
import com.leaf.app.util.LeafPushManager;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.PushManager;
import com.leaf.app.util.PushManager.PushKey;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The XMPP push channel, woken by XmppReceiver (job 6705) from the alarm that
 * F.setupXMPPServiceTimer sets. The work logs in as the user (the user id, with the session id as
 * password) at the server that appspecific_xmpp_host / appspecific_xmpp_port name, then stays
 * while the connection lasts: each message that arrives is a JSON push whose type is under "msg",
 * handed to PushManager; PushManager.pushTo sends through sendMessage, to a user id or a full XMPP
 * address.
 */
public class XmppService extends JobIntentService {
    // The running service, null while it is not running.
    public static XmppService ctx;

    public enum ConnectionState { DISCONNECTED, CONNECTED, AUTHENTICATED }

    private static XMPPTCPConnection connection;
    private final Object lock = new Object();
    private final Handler mainHandler = new Handler( Looper.getMainLooper() );

    public static ConnectionState getConnectionState( Context context ) {
        XMPPTCPConnection c = connection;
        if( c == null || !c.isConnected() ) return ConnectionState.DISCONNECTED;
        return c.isAuthenticated() ? ConnectionState.AUTHENTICATED : ConnectionState.CONNECTED;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
    }

    @Override
    protected void onHandleWork( @NonNull Intent intent ) {
        Settings.initVariables( this );
        if( !Settings.isLoggedIn() ) return;
        try {
            // A connection of another user (logged out since) is replaced too.
            XMPPTCPConnection c = connection;
            if( getConnectionState( this ) != ConnectionState.AUTHENTICATED || !c.getUser().getLocalpart().toString().equals( "" + Settings.userid ) ) connect();
            for( LeafPushManager.MyPushMessage m : new ArrayList<>( LeafPushManager.getUnsentMessages() ) ) {
                LeafPushManager.getUnsentMessages().remove( m );
                sendMessage( m.useridOrString, m.obj, true, null, null );
            }
            // The work lasts as long as the connection; the alarm wakes it again after that.
            synchronized( lock ) {
                while( connection != null && connection.isConnected() && !isStopped() ) lock.wait( 1000 );
            }
        } catch( Exception e ) {
            F.log( "XmppService: cannot connect: " + e );
        }
    }

    private void connect() throws Exception {
        if( connection != null ) connection.disconnect();
        String host = getString( R.string.appspecific_xmpp_host );
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword( "" + Settings.userid, Settings.sessionid )
                .setXmppDomain( host )
                .setHostAddress( InetAddress.getByName( host ) )
                .setPort( Integer.parseInt( getString( R.string.appspecific_xmpp_port ) ) )
                .setResource( "android" )
                .setSecurityMode( ConnectionConfiguration.SecurityMode.disabled )
                .build();
        final XMPPTCPConnection c = new XMPPTCPConnection( config );
        c.addAsyncStanzaListener( ( Stanza stanza ) -> received( ( (Message) stanza ).getBody() ), MessageTypeFilter.NORMAL_OR_CHAT );
        c.addConnectionListener( new ConnectionListener() {
            @Override
            public void connectionClosedOnError( Exception e ) {
                F.log( "XmppService: connection lost: " + e );
                NotifyManager.xmppDisconnectNotification( XmppService.this );
                synchronized( lock ) {
                    lock.notifyAll();
                }
            }
        } );
        connection = c;
        c.connect().login();
        F.log( "XmppService: logged in as " + c.getUser() );
    }

    /** A push as FCM's data message carries it, with its type under "msg". */
    private void received( final String body ) {
        mainHandler.post( new Runnable() {
            @Override
            public void run() {
                try {
                    dispatch( XmppService.this, new JSONObject( body ) );
                } catch( Exception e ) {
                    F.log( "XmppService: bad push " + body + ": " + e );
                }
            }
        } );
    }

    static void dispatch( Context ctx, JSONObject o ) throws Exception {
        String type = o.optString( "msg" );
        F.log( "XMPP push msg=" + type );
        if( type.equals( PushKey.XmppHello ) ) {
            NotifyManager.helloNotification( ctx, o.toString() );
        } else if( type.equals( PushKey.Panic ) ) {
            PushManager.receivedPanic( ctx, o );
        } else if( type.equals( PushKey.SipCall ) ) {
            PushManager.receivedSipCall( ctx, o.optString( "cid" ), o );
        } else {
            // The others carry the fields of FCM's data message, as text.
            Map<String, String> data = new HashMap<String, String>();
            for( Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put( key, o.get( key ).toString() );
            }
            data.put( "type", type );
            MyFirebaseMessagingService.dispatch( ctx, data );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ctx = null;
    }

    /**
     * useridOrString is a user id or a full XMPP address. Sent on a worker thread; the callbacks
     * run on the main thread. When not connected the message is queued if retryIfFail, for the
     * next login, and errorcb runs.
     */
    public void sendMessage( final String useridOrString, final JSONObject obj, final boolean retryIfFail, final Runnable successcb, final Runnable errorcb ) {
        new Thread( new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    XMPPTCPConnection c = connection;
                    if( c != null && c.isAuthenticated() ) {
                        String to = useridOrString.contains( "@" ) ? useridOrString : useridOrString + "@" + c.getXMPPServiceDomain();
                        Message m = c.getStanzaFactory().buildMessageStanza().to( JidCreate.from( to ) )
                                .ofType( Message.Type.chat ).setBody( obj.toString() ).build();
                        c.sendStanza( m );
                        sent = true;
                    }
                } catch( Exception e ) {
                    F.log( "XmppService: cannot send to " + useridOrString + ": " + e );
                }
                if( !sent && retryIfFail ) LeafPushManager.addRetryMessage( useridOrString, obj );
                Runnable cb = sent ? successcb : errorcb;
                if( cb != null ) mainHandler.post( cb );
            }
        } ).start();
    }
}
