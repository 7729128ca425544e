/*
 * Turns the camera JSON from the launching intent into a CameraSource, binds it to a CctvView and
 * ties the stream to the screen's lifecycle: start in onResume, stop in onPause, release in
 * onDestroy. All setup happens in onCreate, so setupPage is empty. A missing or invalid camera
 * closes the screen, as does confirming the unsupported-type message.
 */
package com.leaf.app.cctv;

import android.content.DialogInterface;
import android.os.Bundle;

import com.leaf.app.obj.LeafActivity;
import com.leaf.appsdk.R;
import com.leaf.cctv.object.CameraSource;
import com.leaf.cctv.view.CctvView;
import com.leaf.common.LeafUI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen view of one camera, given as its JSON in extra "json" (CCTVListActivity,
 * EmergencyEventActivity). The stream runs only while the screen is in front.
 */
public class ViewCCTVActivity extends LeafActivity {
    private CctvView cctvView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place when the base setup runs.
        dontForcePortrait = true;
        super.onCreate(savedInstanceState);
        __goFullScreen();
        setContentView(R.layout.layout_viewcctv_fullscreen);
        cctvView = (CctvView) findViewById(R.id.cctvView);

        CameraSource camera = null;
        // If the "json" extra is missing, the JSONObject constructor receives null; that is what
        // the NullPointerException catch handles. Either failure leaves camera null.
        try {
            camera = CameraSource.fromJsonObject(ctx, new JSONObject(getIntent().getStringExtra("json")));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (camera == null) {
            finish();
            return;
        }
        cctvView.initFromCameraSource(ctx, camera);
        // Confirming the message closes the screen, so a camera type this view cannot play is
        // never left on screen.
        cctvView.promptIfUnsupported(new Runnable() {
            @Override
            public void run() {
                LeafUI.showMessageBox(ctx, R.string.sorry, R.string.unsupported_type_update_app, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, false);
            }
        });
    }

    @Override
    protected void setupPage() {/*no-op: all set up in onCreate*/}

    @Override
    protected void onResume() {
        super.onResume();
        // The finished check keeps a screen that is already closing from starting the stream.
        if (!finished)
            cctvView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped on every pause, so a stream never runs in the background; onResume starts it
        // again.
        cctvView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Final release, after onPause has already stopped the stream.
        cctvView.destroy();
    }
}
