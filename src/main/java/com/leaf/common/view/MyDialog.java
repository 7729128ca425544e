package com.leaf.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the app's dialogs. Keeps the Context it was made with in ctx, and a main-thread handler
 * whose pending callbacks subclasses clear when they let go of their data.
 */
public class MyDialog extends Dialog {

    protected Context ctx;
    protected Handler handler = new Handler(Looper.getMainLooper());

    public MyDialog(Context context, boolean cancelable,
                    DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        ctx = context;
    }

    public MyDialog(Context context, int theme) {
        super(context, theme);
        ctx = context;
    }

    public MyDialog(Context context) {
        super(context);
        ctx = context;
    }
}
