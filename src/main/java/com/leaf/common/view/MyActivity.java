package com.leaf.common.view;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.leaf.common.LeafUtility;
import com.leaf.common.R;
import com.leaf.common.uiobject.LoadingRetryView;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of every screen. Tracks the activity's life (finished, windowActive, resumeCount) and
 * offers the __x helpers for views, loading indicators, permissions and photo pickers.
 */
public class MyActivity extends AppCompatActivity {

    protected MyActivity ctx = this;
    /** A Messenger on it (e.g. a service's "done" reply) reaches onNotified under the message's "type". */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onNotified(msg.getData().getString("type"), null);
        }
    };
    /** True once finish() was called or the activity is destroyed; async callbacks check it. */
    public boolean finished = false;
    /** True between onResume and onPause. */
    public boolean windowActive = false;
    /** Incremented on every onResume, so it is 1 on the first resume and above 1 afterwards. */
    public int resumeCount = 0;
    public long onResumeEpochSeconds = 0;

    private static final String TAG_NONE_AT_THE_MOMENT = "noneatthemoment";
    private static final String TAG_LOAD_MORE = "loadmore";
    private static final int REQUEST_PERMISSION = 3888;

    private View centerLoadingView;
    private LoadingRetryDialog loadingDialog;
    private Runnable loadingTimeoutRun;
    private LoadingRetryView centerButton;

    private Runnable permissionGranted;
    private Runnable permissionDenied;
    private String permissionSettingsPrompt;

    // no-op unless overridden
    public void onNotified(String identifier, JSONObject data) {/*no-op*/}

    // no-op unless overridden
    public void applyEdgeToEdge() {/*no-op*/}

    @Override
    protected void onResume() {
        super.onResume();
        resumeCount++;
        windowActive = true;
        onResumeEpochSeconds = LeafUtility.getEpochSeconds();
    }

    @Override
    protected void onPause() {
        super.onPause();
        windowActive = false;
    }

    @Override
    public void finish() {
        finished = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        finished = true;
        super.onDestroy();
    }

    // ---- views of this activity's layout ----

    public void __show(int id) {
        findViewById(id).setVisibility(View.VISIBLE);
    }

    public void __show(View parent, int id) {
        parent.findViewById(id).setVisibility(View.VISIBLE);
    }

    public void __hide(int id) {
        findViewById(id).setVisibility(View.GONE);
    }

    public void __hide(View parent, int id) {
        parent.findViewById(id).setVisibility(View.GONE);
    }

    public void __setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    public void __setText(int id, int resId) {
        ((TextView) findViewById(id)).setText(resId);
    }

    public void __setText(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    public String __getText(int id) {
        return ((TextView) findViewById(id)).getText().toString();
    }

    /**
     * Posts r to the UI thread even when called on it, so the caller returns first.
     */
    public void __runOnUiThreadNoBlocking(Runnable r) {
        handler.post(r);
    }

    /**
     * Hides the status bar. With hideNavigation the navigation bar is hidden too, until the user
     * swipes it back.
     */
    public void __setFullScreen(boolean hideNavigation) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (hideNavigation) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    // ---- loading indicator and retry button ----

    /**
     * inPage true puts a spinner in the middle of the page and leaves it usable, for page loads.
     * false shows a modal loading dialog, for user actions. May be called from any thread.
     */
    public void __showLoadingIndicator(final boolean inPage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (inPage) {
                    if (centerLoadingView == null) {
                        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
                        centerLoadingView = LayoutInflater.from(ctx).inflate(R.layout.infl_center_loading, content, false);
                        ((FrameLayout.LayoutParams) centerLoadingView.getLayoutParams()).gravity = Gravity.CENTER;
                        content.addView(centerLoadingView);
                    }
                } else {
                    if (loadingDialog == null || !loadingDialog.isShowing())
                        loadingDialog = new LoadingRetryDialog(ctx, false, null);
                }
            }
        });
    }

    /**
     * As __showLoadingIndicator(inPage), but if it is still showing after timeoutMs it is hidden
     * and onTimeout runs.
     */
    public void __showLoadingIndicator(final boolean inPage, final int timeoutMs, final Runnable onTimeout) {
        __showLoadingIndicator(inPage);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingTimeoutRun != null) handler.removeCallbacks(loadingTimeoutRun);
                loadingTimeoutRun = new Runnable() {
                    @Override
                    public void run() {
                        __hideLoadingIndicator();
                        if (onTimeout != null) onTimeout.run();
                    }
                };
                handler.postDelayed(loadingTimeoutRun, timeoutMs);
            }
        });
    }

    /**
     * Hides both kinds of loading indicator and cancels a pending timeout. May be called from any
     * thread.
     */
    public void __hideLoadingIndicator() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingTimeoutRun != null) {
                    handler.removeCallbacks(loadingTimeoutRun);
                    loadingTimeoutRun = null;
                }
                if (centerLoadingView != null) {
                    ((ViewGroup) centerLoadingView.getParent()).removeView(centerLoadingView);
                    centerLoadingView = null;
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Shows a retry button in the middle of the page. Pressing it removes the button and runs
     * retry.
     */
    public void __showCenterButton(final Runnable retry) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
                centerButton = new LoadingRetryView(ctx, content);
                ((FrameLayout.LayoutParams) centerButton.toView().getLayoutParams()).gravity = Gravity.CENTER;
                // addToParent drops an earlier button from content first.
                centerButton.addToParent();
                centerButton.retry(retry);
            }
        });
    }

    public void __hideCenterButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (centerButton != null) {
                    centerButton.remove();
                    centerButton = null;
                }
            }
        });
    }

    // ---- rows added to a container; a null parent gives a view that is not added anywhere ----

    private View inflateInto(ViewGroup parent, int layoutResId) {
        View v = LayoutInflater.from(ctx).inflate(layoutResId, parent, false);
        if (parent != null) parent.addView(v);
        return v;
    }

    public TextView __addCenterTextView(ViewGroup parent, String text) {
        return __addCenterTextView(parent, text, null, false);
    }

    public TextView __addCenterTextView(ViewGroup parent, int textResId) {
        return __addCenterTextView(parent, getString(textResId), null, false);
    }

    public TextView __addCenterTextView(ViewGroup parent, int textResId, String tag, boolean replaceSameTag) {
        return __addCenterTextView(parent, getString(textResId), tag, replaceSameTag);
    }

    /**
     * Adds a centred text row tagged with tag. With replaceSameTag, a row already in parent with
     * the same tag is removed first, so repeated calls keep one row.
     */
    public TextView __addCenterTextView(ViewGroup parent, String text, String tag, boolean replaceSameTag) {
        if (replaceSameTag && parent != null && tag != null) __removeViewByTag(parent, tag);
        TextView tv = (TextView) inflateInto(parent, R.layout.infl_center_textview);
        tv.setText(text);
        tv.setTag(tag);
        return tv;
    }

    public View __addDarkGrayTitleTextView(ViewGroup parent, int titleResId) {
        return __addDarkGrayTitleTextView(parent, getString(titleResId));
    }

    public View __addDarkGrayTitleTextView(ViewGroup parent, String title) {
        View v = inflateInto(parent, R.layout.infl_darkgray_title_textview);
        ((TextView) v.findViewById(R.id.text)).setText(title);
        return v;
    }

    /**
     * As __addDarkGrayTitleTextView(parent, title), with a help icon that shows help in a
     * message box.
     */
    public View __addDarkGrayTitleTextView(ViewGroup parent, final String title, final String help) {
        View v = __addDarkGrayTitleTextView(parent, title);
        View helpImg = v.findViewById(R.id.help_img);
        helpImg.setVisibility(View.VISIBLE);
        helpImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(ctx).setTitle(title).setMessage(help)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
        return v;
    }

    public View __addDarkGrayTextView(ViewGroup parent, int textResId) {
        TextView tv = (TextView) inflateInto(parent, R.layout.infl_darkgraybox);
        tv.setText(textResId);
        return tv;
    }

    public View __addLightGrayTitleTextView(ViewGroup parent, String title) {
        TextView tv = (TextView) inflateInto(parent, R.layout.infl_graybox);
        tv.setText(title);
        return tv;
    }

    public View __addNoneAtTheMomentTextView(ViewGroup parent) {
        return __addCenterTextView(parent, getString(R.string.none_at_the_moment), TAG_NONE_AT_THE_MOMENT, false);
    }

    public void __removeNoneAtTheMomentTextView(ViewGroup parent) {
        __removeViewByTag(parent, TAG_NONE_AT_THE_MOMENT);
    }

    /**
     * Appends a "load more" row. Callers page in on worker threads, so the row is added on the
     * UI thread.
     */
    public void __addLoadMoreTextView(final ViewGroup parent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv = __addCenterTextView(parent, getString(R.string.loadmore), TAG_LOAD_MORE, true);
                tv.setBackgroundColor(0x00000000);
            }
        });
    }

    public void __removeLoadMoreTextView(final ViewGroup parent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                __removeViewByTag(parent, TAG_LOAD_MORE);
            }
        });
    }

    /** Removes every child of parent tagged with tag. */
    public void __removeViewByTag(ViewGroup parent, String tag) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            if (tag.equals(parent.getChildAt(i).getTag())) parent.removeViewAt(i);
        }
    }

    // ---- runtime permissions ----

    public void __requestPermission(String permission, Runnable granted, int explainResId, boolean settingsIfDenied) {
        __requestPermission(permission, granted, null, explainResId, settingsIfDenied);
    }

    /**
     * explainResId (0 for none) is shown before the system prompt. With settingsIfDenied, a
     * permanent denial offers this app's settings screen.
     */
    public void __requestPermission(String permission, Runnable granted, Runnable denied, int explainResId, boolean settingsIfDenied) {
        __requestPermission(permission, granted, denied,
                explainResId == 0 ? null : getString(explainResId),
                settingsIfDenied ? getString(R.string.permission_denied_goto_settings) : null);
    }

    /**
     * Runs granted at once if the permission is already held. Otherwise explain (null or "" for
     * none) is shown first, then the system prompt; the answer comes back in
     * onRequestPermissionsResult. When the permission is denied and the system will not ask
     * again, a non-empty settingsPrompt is shown with a button to this app's settings, and denied
     * runs once it is closed.
     */
    public void __requestPermission(final String permission, Runnable granted, Runnable denied, String explain, String settingsPrompt) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            if (granted != null) granted.run();
            return;
        }
        permissionGranted = granted;
        permissionDenied = denied;
        permissionSettingsPrompt = settingsPrompt;

        if (explain != null && explain.length() > 0) {
            new AlertDialog.Builder(this).setMessage(explain).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ctx, new String[]{permission}, REQUEST_PERMISSION);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION) return;

        final Runnable granted = permissionGranted;
        final Runnable denied = permissionDenied;
        String settingsPrompt = permissionSettingsPrompt;
        permissionGranted = null;
        permissionDenied = null;
        permissionSettingsPrompt = null;

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (granted != null) granted.run();
        } else if (settingsPrompt != null && settingsPrompt.length() > 0 && permissions.length > 0
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            new AlertDialog.Builder(this).setMessage(settingsPrompt)
                    .setPositiveButton(R.string.goto_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LeafUtility.goToAndroidSettingsCurrentAppPermission(ctx);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (denied != null) denied.run();
                        }
                    }).show();
        } else {
            if (denied != null) denied.run();
        }
    }

    // ---- camera and gallery; results come back in the subclass's onActivityResult ----

    public void __getCameraPhoto(File outFile) {
        __getCameraPhoto(outFile, null);
    }

    /**
     * Asks for the camera permission, then opens the camera writing to outFile (result request
     * code 1888). started runs once the camera has been opened.
     */
    public void __getCameraPhoto(final File outFile, final Runnable started) {
        __requestPermission(Manifest.permission.CAMERA, new Runnable() {
            @Override
            public void run() {
                outFile.getParentFile().mkdirs();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The authority must be the package name plus ".fileprovider", as in LeafUtility.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(ctx, getPackageName() + ".fileprovider", outFile));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, 1888);
                if (started != null) started.run();
            }
        }, 0, true);
    }

    /** Opens the image picker; result request code 2888. */
    public void __getGalleryPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2888);
    }

    /** Opens the picker for any file; result request code 28882. */
    public void __getGalleryFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 28882);
    }

    /**
     * Copies the content picked in a gallery or file result into dst. dst is deleted first, so it
     * exists afterwards only if the copy worked.
     */
    public void copyActivityResultGalleryContentToTempFile(Intent data, File dst) {
        dst.delete();
        try {
            dst.getParentFile().mkdirs();
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            dst.delete();
        }
    }
}
