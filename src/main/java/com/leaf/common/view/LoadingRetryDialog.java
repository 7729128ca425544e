/*
 * A dialog with no title and a transparent background that hosts a LoadingRetryView inside a
 * linear layout. Every constructor runs setup, which inflates the layout, adds the view and shows
 * the dialog, so constructing the dialog displays it.
 */
package com.leaf.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.LinearLayout;

import com.leaf.common.R;
import com.leaf.common.uiobject.LoadingRetryView;

public class LoadingRetryDialog extends MyDialog {

    public LoadingRetryView loadingRetryView;

    public LoadingRetryDialog(Context context, boolean cancelable,
                              DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setup();
    }

    public LoadingRetryDialog(Context context, int theme) {
        super(context, theme);
        setup();
    }

    public LoadingRetryDialog(Context context) {
        super(context);
        setup();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // Keeps touching outside the dialog in step with back-button cancelling.
        super.setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    public void setup() {
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.layout_linearlayout);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainContent);
        findViewById(R.id.root).setBackgroundColor(
                ctx.getResources().getColor(android.R.color.transparent));
        findViewById(R.id.SV).setBackgroundColor(
                ctx.getResources().getColor(android.R.color.transparent));
        loadingRetryView = new LoadingRetryView(ctx, mainLayout);
        mainLayout.addView(loadingRetryView.toView());

        // Every constructor ends here, so the dialog is already showing once it is constructed.
        show();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
