package com.leaf.app.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.leaf.app.obj.LeafActivity;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.io.File;

import tech.picnic.fingerpaintview.FingerPaintImageView;

/**
 * Shows a taken or picked photo before it is used. The photo can be rotated and drawn on; OK hands
 * the final file to the callback, cancel or back runs the cancel runnable.
 * An Intent cannot carry the callbacks, so the opener sets them in the static fields below and
 * passes the photo path in the "photopath" extra. With the "draw" extra the same screen is the
 * drawing page, started for result by the confirm page.
 */
public class ConfirmPhotoActivity extends LeafActivity {

    public interface FinalPhotoCallback {
        void OnCallback(File finalfile);
    }

    public static FinalPhotoCallback callback;
    public static Runnable cancelCallback;

    private static final int REQUEST_DRAW = 4888;
    private static final int MAX_PX = 2048;

    private File originalFile;
    private File editedFile;
    private boolean edited = false;
    private boolean drawMode;
    private FinalPhotoCallback myCallback;
    private Runnable myCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        originalFile = new File(getIntent().getStringExtra("photopath"));
        drawMode = getIntent().getBooleanExtra("draw", false);

        if (drawMode) {
            setContentView(R.layout.layout_draw_photo);
            __setSideMenuAndBackBtn(false, false, true);
            __setupWindowTitle(R.string.draw);
            __setupTopTextButton(1, getString(R.string.done), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDrawing();
                }
            });
        } else {
            // Taken over at once, so a later opener cannot replace the callbacks of this screen.
            // A screen recreated after a rotation gets them back and keeps its edit.
            Object[] kept = (Object[]) getLastCustomNonConfigurationInstance();
            myCallback = kept != null ? (FinalPhotoCallback) kept[0] : callback;
            myCancel = kept != null ? (Runnable) kept[1] : cancelCallback;
            callback = null;
            cancelCallback = null;
            editedFile = new File(getCacheDir(), "confirmphoto_edited.jpg");
            if (kept == null) editedFile.delete();
            edited = editedFile.exists();

            setContentView(R.layout.layout_confirm_photo);
        }
        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        if (drawMode) {
            setupDrawPage();
            return;
        }
        __setText(R.id.topTitleTV, R.string.photo);
        showPreview();

        findViewById(R.id.okbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (myCallback != null) myCallback.OnCallback(edited ? editedFile : originalFile);
            }
        });
        findViewById(R.id.cancelbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.cropRotateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap turns the photo a quarter clockwise.
                Bitmap bmp = LeafUI.decodeSampledBitmapFromFile(currentFile().getAbsolutePath(), MAX_PX, MAX_PX);
                if (bmp == null) return;
                saveEdited(LeafUI.getRotatedBitmap(bmp, 90));
            }
        });
        findViewById(R.id.drawBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ctx, ConfirmPhotoActivity.class);
                it.putExtra("photopath", currentFile().getAbsolutePath());
                it.putExtra("draw", true);
                startActivityForResult(it, REQUEST_DRAW);
            }
        });
        findViewById(R.id.resetBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edited = false;
                editedFile.delete();
                showPreview();
            }
        });
    }

    private File currentFile() {
        return edited ? editedFile : originalFile;
    }

    private void saveEdited(Bitmap bmp) {
        // saveBitmapToJpegFile leaves an existing file as it is, so the last edit is removed first.
        editedFile.delete();
        if (LeafUtility.saveBitmapToJpegFile(bmp, editedFile, 90)) {
            edited = true;
            showPreview();
        } else {
            LeafUtility.toast(ctx, R.string.failed_to_save);
        }
    }

    private void showPreview() {
        Bitmap bmp = LeafUI.decodeSampledBitmapFromFile(currentFile().getAbsolutePath(), LeafUI.getScreenWidth(ctx), LeafUI.getScreenHeight(ctx));
        ((MyImageView) findViewById(R.id.previewImg)).setImageBitmap(bmp);
        findViewById(R.id.resetBtn).setVisibility(edited ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DRAW && resultCode == RESULT_OK) {
            Bitmap bmp = LeafUI.decodeSampledBitmapFromFile(data.getStringExtra("photopath"), MAX_PX, MAX_PX);
            if (bmp != null) saveEdited(bmp);
        }
    }

    // ---- drawing page ----

    private void setupDrawPage() {
        final FingerPaintImageView drawImg = (FingerPaintImageView) findViewById(R.id.drawImg);
        drawImg.setImageBitmap(LeafUI.decodeSampledBitmapFromFile(originalFile.getAbsolutePath(), LeafUI.getScreenWidth(ctx), LeafUI.getScreenHeight(ctx)));

        int[] colorViews = {R.id.blackView, R.id.whiteView, R.id.redView, R.id.yellowView, R.id.greenView, R.id.cyanView, R.id.blueView, R.id.purpleView};
        int[] colors = {Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.parseColor("#9c27b0")};
        for (int i = 0; i < colorViews.length; i++) {
            final int color = colors[i];
            View colorView = findViewById(colorViews[i]);
            colorView.setBackgroundColor(color);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawImg.setStrokeColor(color);
                }
            });
        }
    }

    /**
     * The photo with its strokes is saved into a file of its own that the confirm page takes over.
     */
    private void saveDrawing() {
        Bitmap bmp = ((BitmapDrawable) ((FingerPaintImageView) findViewById(R.id.drawImg)).getDrawable()).getBitmap();
        File out = new File(getCacheDir(), "confirmphoto_drawn.jpg");
        out.delete();
        if (!LeafUtility.saveBitmapToJpegFile(bmp, out, 90)) {
            LeafUtility.toast(ctx, R.string.failed_to_save);
            return;
        }
        Intent data = new Intent();
        data.putExtra("photopath", out.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return new Object[]{myCallback, myCancel};
    }

    @Override
    public void onBackPressed() {
        if (!__onBackPressedBehaviors()) return;
        if (!drawMode && myCancel != null) myCancel.run();
        super.onBackPressed();
    }
}
