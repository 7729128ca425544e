package com.leaf.app.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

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
import org.json.JSONArray;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;

import java.net.InetAddress;
import java.util.ArrayList;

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
        } else if( type.equals( PushKey.Chat ) ) {
            PushManager.receivedChat( ctx );
        } else if( type.equals( PushKey.Panic ) ) {
            PushManager.receivedPanic( ctx, o );
        } else if( type.equals( PushKey.EmergencyChat ) ) {
            PushManager.receivedEmergencyChat( ctx );
        } else if( type.equals( PushKey.Announcement ) || type.equals( PushKey.AnnouncementChat ) ) {
            PushManager.receivedAnnouncement( ctx );
        } else if( type.equals( PushKey.CalendarEvent ) ) {
            PushManager.receivedCalendarEvent( ctx );
        } else if( type.equals( PushKey.AppointmentRequest ) ) {
            PushManager.receivedAppointmentRequest( ctx );
        } else if( type.equals( PushKey.StoreReview ) ) {
            PushManager.receivedStoreReview( ctx );
        } else if( type.equals( PushKey.Friend ) ) {
            PushManager.receivedFriendOrRequest( ctx );
        } else if( type.equals( PushKey.SipCall ) ) {
            PushManager.receivedSipCall( ctx, o.optString( "cid" ), o );
        } else if( type.equals( PushKey.SipResponse ) ) {
            PushManager.receivedSipResponse( ctx, o.optString( "cid" ), o.optString( "action" ), o.optString( "reason" ) );
        } else if( type.equals( PushKey.GetLocation ) ) {
            PushManager.receivedGetLocation( ctx );
        } else if( type.equals( PushKey.LeafPoints ) ) {
            PushManager.receivedLeafPointsReward( ctx, o.optString( "activitytype" ), o.optInt( "leafpointsreward" ) );
        } else if( type.equals( PushKey.TestPushResponse ) ) {
            PushManager.receivedTestPush( ctx, o.optInt( "testid" ) );
        } else if( type.equals( PushKey.LogCat ) ) {
            PushManager.receivedLogCat( ctx, o.optString( "randomid" ) );
        } else if( type.equals( PushKey.SyncGroup ) || type.equals( PushKey.SyncGroup_Deprecated ) ) {
            PushManager.receivedSyncGroup( ctx );
        } else if( type.equals( PushKey.SyncBeacon ) ) {
            PushManager.receivedSyncBeacon( ctx );
        } else if( type.equals( PushKey.ShareEmergencyEvent ) ) {
            PushManager.receivedShareEvent( ctx, o.optString( "nickname" ), o.optInt( "eventid" ) );
        } else if( type.equals( PushKey.NearbyPanic ) ) {
            PushManager.receivedNearbyPanic( ctx, o.optString( "randomid" ) );
        } else if( type.equals( PushKey.AppointmentChange ) ) {
            PushManager.receivedAppointmentChanges( ctx, o.optInt( "status" ), o.optInt( "appointmentid" ), o.optString( "name" ), o.optString( "randomid" ) );
        } else if( type.equals( PushKey.GuestListReach ) ) {
            PushManager.receivedGuestlistReach( ctx, o.optInt( "glid" ), o.optString( "guestname" ), o.optString( "eventname" ), o.optString( "randomid" ), o.optString( "mode" ) );
        } else if( type.equals( PushKey.GuestListInvite ) ) {
            PushManager.receivedGuestlistInvite( ctx, o.optInt( "glid" ), o.optString( "eventname" ), o.optString( "changes" ) );
        } else if( type.equals( PushKey.GuestListCancel ) ) {
            PushManager.receivedGuestlistCancel( ctx, o.optInt( "glid" ), o.optString( "eventname" ), o.optString( "datetime" ), o.optString( "venue" ) );
        } else if( type.equals( PushKey.AccessCardUse ) ) {
            PushManager.receivedAccessCardUse( ctx, o.optString( "num1" ), o.optString( "num2" ), o.optString( "cardname" ), o.optString( "usedate" ), o.optString( "groupname" ), o.optString( "direction" ) );
        } else if( type.equals( PushKey.VisitorIn ) || type.equals( PushKey.VisitorOut ) ) {
            PushManager.receivedVisitorInOut( ctx, type.equals( PushKey.VisitorIn ), o.optString( "visitorname" ), o.optString( "entrydate" ), o.optString( "groupname" ) );
        } else if( type.equals( PushKey.SeasonPassStatus ) ) {
            PushManager.receivedSeasonPassStatusChange( ctx, o.optString( "group_name" ), o.optInt( "id_season_pass" ), o.optInt( "is_approved" ), o.optString( "randomid" ) );
        } else if( type.equals( PushKey.SeasonPassRequest ) ) {
            PushManager.receivedNewSeasonPass( ctx, o.optString( "groupname" ), o.optInt( "id_season_pass" ) );
        } else if( type.equals( PushKey.SeasonPassBarcode ) ) {
            PushManager.receivedNewSeasonPassBarcode( ctx, o.optString( "groupname" ), o.optInt( "id_season_pass_member" ) );
        } else if( type.equals( PushKey.FeedbackUpdate ) ) {
            PushManager.receivedFeedbackUpdate( ctx, o.optInt( "id_feedback" ), o.optString( "title" ), o.optString( "groupname" ), o.optString( "status" ), o.optString( "status_translated" ), o.optString( "newstype" ), o.optInt( "reopen_count" ) );
        } else if( type.equals( PushKey.NewAccessCard ) ) {
            PushManager.receivedNewAccessCard( ctx, o.optInt( "id_group" ), o.optString( "group_name" ) );
        } else if( type.equals( PushKey.RefreshSmartLock ) ) {
            PushManager.receivedRefreshSmartlock( ctx );
        } else if( type.equals( PushKey.NoeticAppointmentUpdate ) ) {
            PushManager.receivedNoeticAppointmentUpdate( ctx, o.optInt( "id_house" ), o.optString( "unitid" ), o.optString( "appointment_type" ), o.optString( "change_type" ), o.optString( "change_value" ), o.optString( "randomid" ), o.optString( "type_key" ), o.optString( "date_time" ) );
        } else if( type.equals( PushKey.DigitalFormSubmissionUpdate ) ) {
            PushManager.receivedDigitalFormSubmissionUpdate( ctx, o.optInt( "id_digital_form" ), o.optString( "form_name" ), o.optString( "url" ), o.optString( "status" ), o.optString( "randomid" ) );
        } else if( type.equals( PushKey.HomeServiceRequestUpdate ) ) {
            PushManager.receivedHomeServiceRequestUpdate( ctx, o.optInt( "id_home_service_request" ), o.optInt( "id_group" ), o.optString( "group_name" ), o.optString( "service_name" ), o.optString( "status" ), o.optString( "comment" ), o.optString( "randomid" ) );
        } else if( type.equals( PushKey.ConfirmedFacilityBooking ) ) {
            PushManager.receivedConfirmedFacilityBooking( ctx, o.optInt( "bookingid" ), o.optString( "facility_name" ), o.optString( "date" ), o.optString( "group_name" ) );
        } else if( type.equals( PushKey.InternalWebUrl ) ) {
            PushManager.receivedInternalWebUrl( ctx, o.optString( "title" ), o.optString( "theurl" ), o.optInt( "use_app_session", 1 ), o.optInt( "hide_button" ), o.optInt( "hide_quit_button" ), o.optString( "randomid" ) );
        } else if( type.equals( PushKey.AppNewVersionUpdate ) ) {
            PushManager.receivedAppNewVersionUpdate( ctx, o.optString( "version" ), o.optString( "appdevice" ), o.optString( "randomid" ) );
        } else if( type.equals( PushKey.RefreshFacilityBooking ) ) {
            PushManager.receivedRefreshFacilityBooking( ctx );
        } else if( type.equals( PushKey.OpenApp ) ) {
            JSONObject intentObject = new JSONObject();
            intentObject.put( "android_activity", o.optString( "android_activity" ) );
            intentObject.put( "android_intent", o.optJSONArray( "android_intent" ) == null ? new JSONArray() : o.optJSONArray( "android_intent" ) );
            PushManager.receivedOpenApp( ctx, o.optString( "content" ), o.optString( "extraIdentifier" ), intentObject );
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
