/*
 * Sends a JSON payload to a recipient string through the running XmppService, and keeps messages
 * in a static list for a later retry when no service is available.
 */
package com.leaf.app.util;

import android.content.Context;

import com.leaf.app.xmpp.XmppService;

import java.util.ArrayList;

import org.json.JSONObject;

public class LeafPushManager extends PushManager {

    /**
     * Created lazily by getUnsentMessages; addRetryMessage appends to it.
     */
    private static ArrayList<MyPushMessage> unsentMessages;


    public static ArrayList<MyPushMessage> getUnsentMessages() {
        if (unsentMessages == null) {
            unsentMessages = new ArrayList<>();
        }
        return unsentMessages;
    }

    public static void addRetryMessage(String userid, JSONObject obj) {
        getUnsentMessages().add(new MyPushMessage(userid, obj));
    }

    /**
     * A null context sends nothing and calls neither callback. Without a service the message is
     * logged and, if retryIfFail is set, stored for retry; in that case the callbacks are not
     * called either.
     */
    public static void pushTo(Context context,  String useridOrString, final JSONObject jobj, boolean retryIfFail, final Runnable successcb, final Runnable errorcb) {
        if (context == null) {
            return;
        }

        if (XmppService.ctx != null) {
            XmppService.ctx.sendMessage(useridOrString, jobj, retryIfFail, successcb, errorcb);
        } else {
            F.log("XmppService.ctx null! cannot send message");
            if (retryIfFail) {
                addRetryMessage(useridOrString, jobj);
            }
        }


    }

    public static class MyPushMessage {
        public String useridOrString;
        public JSONObject obj;

        public MyPushMessage(String _useridOrString, JSONObject jobj) {
            obj = jobj;
            useridOrString = _useridOrString;
        }
    }

}
