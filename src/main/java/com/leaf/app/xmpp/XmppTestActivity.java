/*
 * Test screen for push delivery and the XMPP connection. onCreate adds a status TextView and one
 * button per fixed test user id; each button sends a {"msg":"hello"} push to that user through
 * PushManager and shows a "Success" or "Error" toast via the shared callbacks. While the activity
 * is resumed, checkConnection polls XmppService for the connection state every 500 ms through the
 * inherited handler, and onPause cancels that polling.
 */
package com.leaf.app.xmpp;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.leaf.app.R;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.PushManager;
import com.leaf.common.LeafUtility;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XmppTestActivity extends LeafActivity {

    /**
     * Status line that checkConnection overwrites with the current connection state on each poll.
     */
    private TextView tv;

    @SuppressWarnings( "ConstantConditions" )
    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.layout_linearlayout );

        ViewGroup rootView = findViewById( R.id.mainContent );

        if( tv == null ) {
            tv = new TextView( this );
            rootView.addView( tv );
        }

        final Runnable successcb = new Runnable() {
            @Override
            public void run() {
                LeafUtility.toast( XmppTestActivity.this, "Success" );
            }
        };

        final Runnable errorcb = new Runnable() {
            @Override
            public void run() {
                LeafUtility.toast( XmppTestActivity.this, "Error" );
            }
        };

        // LinkedHashMap keeps insertion order, so the buttons appear in the order listed here,
        // keyed by user id with a label.
        Map<Integer, String> testUsers = new LinkedHashMap<>();
        testUsers.put( 2, "Alex Gmail" );
        testUsers.put( 3, "Alex S21 Example" );
        testUsers.put( 3944, "Alex S21 Sample Homes" );
        testUsers.put( 11134, "Alex Demo Park Iphone 6" );
        testUsers.put( 1938, "Blake Reed iPhone 6 Example" );
        testUsers.put( 4, "Casey Example" );
        testUsers.put( 1921, "Dana Redmi" );
        testUsers.put( 1, "Example Customer Service") ;
        testUsers.put( 1658, "Guard: casey1234_ (example estate)") ;
        testUsers.put( 1704, "Guard: alex (example estate)") ;
        testUsers.put( 1659, "Guard: alex (hello world)") ;

        for( final Map.Entry<Integer, String> entry : testUsers.entrySet() ) {
            // Copied into a final local so each click listener sends to its own row's user id.
            final int uid = entry.getKey();
            Button btnSendPushMessage = new Button( this );
            btnSendPushMessage.setText( "Push to " + entry.getValue() );
            btnSendPushMessage.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put( "msg", "hello" );
                        // The same successcb and errorcb are shared by every button, so the toast
                        // does not say which user the result belongs to.
                        PushManager.pushTo( ctx, uid, json, true, successcb, errorcb );
                    } catch( JSONException e ) {
                        // JSONException can only come from json.put; it is printed and no push is
                        // sent.
                        e.printStackTrace();
                    }
                }
            } );
            rootView.addView( btnSendPushMessage );
        }

    }

    /**
     * Reschedules itself through handler after each read, forming a 500 ms polling loop that runs
     * until onPause clears the handler's queue.
     */
    private void checkConnection() {
        tv.setText(
                XmppService.getConnectionState( ctx ).toString()
        );
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                checkConnection();
            }
        }, 500 );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first state is written at once, then "wait.." replaces it; the real state reappears
        // on the next poll about 500 ms later.
        checkConnection();
        tv.setText( "wait.." );
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending callback and message on this handler, which stops the
        // checkConnection loop while the screen is hidden.
        handler.removeCallbacksAndMessages( null );
    }

    /**
     * Left empty because the whole UI is built directly in onCreate.
     */
    @Override
    protected void setupPage() {

    }

}
