/*
 * Shows the signed-in user's ID card as a server-issued barcode and/or QR code on one tab, and on
 * the other tab launches a ZXing capture screen whose scan result is sent to the server to be
 * checked. setupPage runs only once the main content has a size; it wires the menu, buttons and
 * tabs, and it picks the first tab with a simulated click. The card tab fetches a code through
 * get_barcode, which sizes the images from the space left on screen and posts regenRunnable to
 * fetch a new code when the server's validity period ends. Pausing, switching to the scanner tab
 * or an inactive window stops the timer, and onResume picks it up again. A scan comes back through
 * onActivityResult to check_barcode, which opens a screen or dialog based on the "type" the server
 * returns.
 */
package com.leaf.app.iwantto;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.RightSideMenuItem;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.RightSideMenu;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card's validity timer is built from validityMs, lastGenerateTime and regenRunnable, and all
 * three are read and written on the UI thread through handler callbacks and API responses.
 */
public class LeafIDCardActivity extends LeafActivity {
    /**
     * Replaced by valid_secs * 1000 after each successful fetch; a server value of 0 falls back to
     * this 3-minute default.
     */
    private int validityMs = 3 * 60 * 1000; // default code validity: 3 min
    /**
     * Zero means no code is held, so the next get_barcode fetches; regenRunnable also resets it to
     * zero when it fires while the window is inactive.
     */
    private long lastGenerateTime;
    /**
     * Created lazily by the first fetch and reused, so removeCallbacks calls elsewhere cancel the
     * single pending regeneration.
     */
    private Runnable regenRunnable;
    /**
     * Camera id to pass to the scanner; -1 leaves the choice to the scanner.
     */
    private int forceCamId = -1;

    /**
     * Pixels left for the code images under the header views; recomputed on every successful
     * fetch.
     */
    private int availableQRCodeAreaHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE is set unless F.isAdmin() returns true; it also keeps the card out of
        // recent-apps thumbnails.
        if (!F.isAdmin()) {
            // for screen capture protection
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.layout_leaf_id_card);

        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.id_card);

        // setupPage is deferred to this callback because it measures header views and the screen
        // to size the code images.
        LeafUI.onSizeReady(ctx, findViewById(R.id.mainContent), new LeafUI.SizeReadyCallback() {
            @Override
            public void sizeReady(View rootView) {
                setupPage();
            }
        });
    }

    /**
     * Shows exactly one profile photo: the optional view tagged "pplphoto_landscape" in landscape
     * when the layout has it, otherwise the regular pplphoto, recycling the hidden one. The photo
     * is half the screen width, e.g. 1080 px wide gives 540.
     */
    private void refreshProfilePhotoOnRotate() {
        ViewGroup rootView = (ViewGroup)findViewById(R.id.mainContent);
        ArrayList<View> viewList = UI.getViewsByTag(rootView, "pplphoto_landscape");
        MyImageView pplphoto_landscape = null;
        if (viewList.size() > 0)
            pplphoto_landscape = (MyImageView)viewList.get(0);

        int imgSize = (int)((float)LeafUI.getScreenWidth(ctx) * 0.5);
        MyImageView pplphoto = (MyImageView)findViewById(R.id.pplphoto);
        if (pplphoto_landscape != null && LeafUI.isLandscape(ctx)) {
            pplphoto.recycle();
            pplphoto.setVisibility(View.GONE);
            pplphoto_landscape.setupProfilePhoto(Settings.userid, imgSize);
            pplphoto_landscape.setVisibility(View.VISIBLE);
        } else {
            pplphoto.setupProfilePhoto(Settings.userid, imgSize);
            pplphoto.setVisibility(View.VISIBLE);
            if (pplphoto_landscape != null) {
                pplphoto_landscape.recycle();
                pplphoto_landscape.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setupPage() {
        // set up side menu
        if (!LeafAppSDKManager.getIsSdkMode()) {
            // The shortcut menu and its top button exist only outside SDK mode; the help button
            // below is added in both modes.
            rightmenu = new RightSideMenu(1, ctx);
            rightmenu.addItem(
                    new RightSideMenuItem(getString(R.string.create_shortcut), R.drawable.icon_shortcut,
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The shortcut created depends on the active tab: the card tab
                                    // adds both a dynamic launcher shortcut and a home screen
                                    // shortcut, while the scanner tab adds only a home screen
                                    // shortcut whose extras open the scanner and start scanning.
                                    if (currentTab == Tab.Card) {
                                        Intent shortcutIntent = new Intent(ctx, LeafIDCardActivity.class);
                                        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                        // Add dynamic launcher shortcut
                                        F.createDynamicShortcut(ctx, shortcutIntent, getString(R.string.id_card), R.drawable.icon_leaf_id_card);

                                        // Add home screen shortcut
                                        Intent shortcutIntent2 = new Intent(ctx, LeafIDCardActivity.class);
                                        shortcutIntent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        LeafUtility.createShortcut(ctx, shortcutIntent2, getString(R.string.id_card), R.drawable.icon_leaf_id_card);

                                    } else {
                                        // Add home screen shortcut
                                        Intent shortcutIntent2 = new Intent(ctx, LeafIDCardActivity.class);
                                        shortcutIntent2.putExtra("defaulttab", "scanner");
                                        shortcutIntent2.putExtra("scannow", true);
                                        shortcutIntent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        LeafUtility.createShortcut(ctx, shortcutIntent2, getString(R.string.scanner), R.drawable.icon_scanner, "scanner2");
                                    }

                                    rightmenu.hide();
                                }
                            }
                    ));

            rightmenu.updateMenu();

            __setupTopImageButton(1, R.drawable.extra_button,
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            rightmenu.toggle();
                        }
                    });
        }

        __setupTopTextButton(3, getString(R.string.help).toUpperCase(),
                new View.OnClickListener() {
                    public void onClick(View v) {
                        LeafUI.showMessageBox(ctx, R.string.id_card, R.string.leaf_id_card_help, null);
                    }
                });

        MyImageView guideimg = (MyImageView) findViewById(R.id.guideimg);
        // Set before setupResourcePhoto so the loader uses it: 0 on API 11 and above, 4 below.
        guideimg.sampleAdd = F.api11above()? 0 : 4;
        guideimg.setupResourcePhoto(R.drawable.scan_guide);

        findViewById(R.id.cardtab).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The early return makes re-clicking the active tab a no-op; the first
                // programmatic click from setupPage gets through because currentTab starts as
                // null.
                if (currentTab == Tab.Card) return;
                currentTab = Tab.Card;
                refreshTabContent();
            }
        });

        findViewById(R.id.scantab).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (currentTab == Tab.Scanner) return;
                currentTab = Tab.Scanner;
                refreshTabContent();
            }
        });

        findViewById(R.id.scanbtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The camera-opening runnable runs through __requestPermission for the CAMERA
                // permission.
                __requestPermission(Manifest.permission.CAMERA, new Runnable() {
                    public void run() {
                        // by default we back to the last remembered camera
                        forceCamId = F.getDefaultSharedPreferences(ctx).getInt("scanner_last_camera_id", -1);
                        // A remembered id is kept only if it is below the device's camera count;
                        // e.g. id 2 on a two-camera device finds no match and falls back to -1. No
                        // remembered id (-1) counts as valid.
                        boolean validFacing = forceCamId < 0;
                        F.log("@@@ numCams=" + Camera.getNumberOfCameras());
                        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

                        for (int i=0, n=Camera.getNumberOfCameras(); i<n; i++) {
                            Camera.getCameraInfo(i, cameraInfo);
                            F.log("cameraInfo facing " + cameraInfo.facing + ". id = " + i);
                            if (i == forceCamId)
                                validFacing = true;
                        }

                        if (!validFacing)
                            forceCamId = -1;

                        Intent intent = new Intent(ctx, CaptureActivity.class);
                        // A zero display duration makes the capture screen return its result at
                        // once; the request code 5888 is matched in onActivityResult.
                        intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
                        intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
                        if (forceCamId >= 0)
                            intent.putExtra("SCAN_CAMERA_ID", forceCamId);
                        intent.putExtra("ALLOW_SWITCH_CAMERA", true); // go back immediately and pass camera_id intent to here
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        intent.setAction("com.google.zxing.client.android.SCAN");
                        startActivityForResult(intent, 5888);
                    }
                }, 0, true);
            }
        });

        // Runs after layout, so the landscape check reflects the orientation at creation.
        refreshProfilePhotoOnRotate();

        TextView idCardNameTV = (TextView) findViewById(R.id.idCardNameTV);
        idCardNameTV.setText(Settings.name);

        TextView idCardEmailTV = (TextView) findViewById(R.id.idCardEmailTV);
        idCardEmailTV.setText(Settings.email);

        ArrayList<View> viewList;
        ViewGroup rootView = (ViewGroup)findViewById(R.id.mainContent);

        viewList = UI.getViewsByTag(rootView, "rounded");
        if (viewList.size() > 0) {
            GradientDrawable shape =  new GradientDrawable();
            // Radius 30 px on all corners of the first view tagged "rounded", keeping that view's
            // existing background colour.
            shape.setCornerRadius(30);
            shape.setColor(UI.getBackgroundColor(viewList.get(0)));
            // setBackground needs API 16 (JELLY_BEAN); older releases use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                viewList.get(0).setBackground(shape);
            else
                viewList.get(0).setBackgroundDrawable(shape);
        }

        viewList = UI.getViewsByTag(rootView, "roundedBottom");
        if (viewList.size() > 0) {
            GradientDrawable shape =  new GradientDrawable();
            // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the two bottom corners are rounded.
            shape.setCornerRadii(new float[] {0, 0,0, 0,  30, 30, 30, 30});
            shape.setColor(UI.getBackgroundColor(viewList.get(0)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                viewList.get(0).setBackground(shape);
            else
                viewList.get(0).setBackgroundDrawable(shape);
        }

        // The opening tab comes from the "defaulttab" extra; "scannow" is honoured only when the
        // scanner tab was requested. Any other value, or none, opens the card tab and starts a
        // fetch.
        String tab = getIntent().getStringExtra("defaulttab");
        if (tab != null && tab.length() > 0 && tab.equals("scanner")) {
            findViewById(R.id.scantab).performClick();
            if (getIntent().getBooleanExtra("scannow", false))
                findViewById(R.id.scanbtn).performClick();
        } else {
            findViewById(R.id.cardtab).performClick();
        }

        // Hiding the tab bar leaves the card tab, chosen above, as the only content.
        if (Settings.iwantto_show_scanner == 2) // 2 = show only the card
            __hide(R.id.tabs);
    }

    /**
     * Selected tab; refreshTabContent swaps the visible content and starts or stops the code timer
     * to match.
     */
    private enum Tab {
        Card,
        Scanner
    }
    private Tab currentTab;

    /**
     * The card tab shows content, fetches or reschedules the code, and raises brightness unless
     * the preference is off (it defaults to on). The scanner tab cancels the pending regeneration
     * and restores brightness.
     */
    private void refreshTabContent() {
        if (currentTab == Tab.Card) {
            findViewById(R.id.cardcontent).setVisibility(View.VISIBLE);
            findViewById(R.id.scancontent).setVisibility(View.GONE);

            UI.setTabSelected(ctx, R.id.cardtab, true);
            UI.setTabSelected(ctx, R.id.scantab, false);

            get_barcode();

            if (F.getDefaultSharedPreferences(ctx).getBoolean("show_qrcode_auto_full_brightness", true))
                fullBrightness();

        } else {
            findViewById(R.id.cardcontent).setVisibility(View.GONE);
            findViewById(R.id.scancontent).setVisibility(View.VISIBLE);

            UI.setTabSelected(ctx, R.id.cardtab, false);
            UI.setTabSelected(ctx, R.id.scantab, true);

            handler.removeCallbacks(regenRunnable);
            restoreBrightness();
        }
    }

    /**
     * Fetches a new code only when the current one has expired; otherwise it reposts the timer for
     * the time remaining. For example, with validityMs 180000 and a code fetched 60000 ms ago,
     * regenRunnable is posted again after 120000 ms and nothing is requested.
     */
    private void get_barcode() {
        // skip if the current code is still valid
        if (System.currentTimeMillis() - lastGenerateTime < validityMs) {
            if (regenRunnable != null) {
                handler.removeCallbacks(regenRunnable);
                handler.postDelayed(regenRunnable, validityMs - (System.currentTimeMillis() - lastGenerateTime));
            }
            return;
        }

        findViewById(R.id.retrybtn).setVisibility(View.GONE);
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.barcodeimg).setVisibility(View.GONE);
        findViewById(R.id.qrcodeimg).setVisibility(View.GONE);

        // Any pending regeneration is dropped before a new request so at most one timer stays
        // queued.
        if (regenRunnable != null)
            handler.removeCallbacks(regenRunnable);
        else
            regenRunnable = new Runnable() {
                public void run() {
                    // When the timer fires while the window is inactive, no request is made;
                    // zeroing lastGenerateTime makes the next get_barcode from onResume fetch at
                    // once.
                    if (!windowActive) {
                        F.log("need regen but window nt active");
                        lastGenerateTime = 0; // so next time onResume will regen
                        return;
                    }
                    get_barcode();
                }
            };

        // A zero timestamp marks the first fetch (or a forced one after an inactive window), so
        // the "expired, regenerating" toast appears only when a timed code is being replaced.
        if (lastGenerateTime > 0) {
            // not first time
            LeafUtility.toast(ctx, R.string.leaf_id_card_expired_regenerating);
        }

        String tmp_id_group = "&current_id_group=" + Settings.lastgroupid;
        int screen_width = UI.getScreenWidth(ctx);
        int screen_height = UI.getScreenHeight(ctx);
        tmp_id_group += "&screen_width=" + screen_width + "&screen_height=" + screen_height;

        // Posts action=get with the last group id and the screen size, e.g.
        // "action=get&current_id_group=7&screen_width=1080&screen_height=1920".
        String postData = "action=get" + tmp_id_group;
        API.postAsync(ctx, "iwantto/barcode.php", postData, new API.APIResponseHandler() {
            public void processResponse(final API.APIResponse ar) {
                // The response can arrive after the activity goes away, so a null ctx stops all
                // view updates.
                if (ctx == null) return;
                findViewById(R.id.loading).setVisibility(View.GONE);

                if (ar.ok()) {
                    // The timestamp is taken only on success, so after a failed request the code
                    // still counts as expired and the retry button fetches again.
                    lastGenerateTime = System.currentTimeMillis();
                    try {
                        // For example, valid_secs 120 gives a 120000 ms timer; a value of 0 gives
                        // the 3-minute default.
                        validityMs = ar.obj.getInt("valid_secs") * 1000;
                        if (validityMs == 0) validityMs = 3 * 60 * 1000;
                        handler.postDelayed(regenRunnable, validityMs);

                        TextView extraTextTV = (TextView) findViewById(R.id.extraTextTV);
                        String extra_text = ar.obj.optString("extra_text").trim();
                        if (extra_text.length() > 0) {
                            int extraTextSize = ar.obj.optInt("extra_text_font_size_android", 20);
                            extraTextTV.setVisibility(View.VISIBLE);
                            extraTextTV.setText(extra_text);
                            extraTextTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, extraTextSize);
                        } else {
                            extraTextTV.setVisibility(View.GONE);
                        }

                        // after extra text, get the max available QRcode area height
                        availableQRCodeAreaHeightRefresh();
                        String barcode = F.sslDismiss(ar.obj.getString("barcode"));
                        double barcodeSizeMultiplier = ar.obj.optDouble("barcode_height_multiplier", 1.0);

                        // The QR content falls back to the barcode string when the response has no
                        // "qrcode" field.
                        String qrcode = ar.obj.optString("qrcode", barcode);
                        double qrcodeSizeMultiplier = ar.obj.optDouble("qrcode_height_multiplier", 1.0);
                        // Only "L", "M", "Q" and "H" are recognised; any other value keeps level
                        // Q.
                        ErrorCorrectionLevel ecLevel = ErrorCorrectionLevel.Q;
                        String error_correction = ar.obj.optString("qrcode_error_correction", "Q");
                        if (error_correction.equals("Q")) {
                            ecLevel = ErrorCorrectionLevel.Q;
                        } else if (error_correction.equals("M")) {
                            ecLevel = ErrorCorrectionLevel.M;
                        } else if (error_correction.equals("H")) {
                            ecLevel = ErrorCorrectionLevel.H;
                        } else if (error_correction.equals("L")) {
                            ecLevel = ErrorCorrectionLevel.L;
                        }

                        // A missing "type" gives an empty string and falls to the barcode-only
                        // branch.
                        if (ar.obj.optString("type").equals("barcode_and_qrcode")) {
                            // barcode height is 70dp scaled by the multiplier
                            int totalRequiredHeight = 0;
                            ImageView barcodeimg = (ImageView) findViewById(R.id.barcodeimg);
                            ViewGroup.LayoutParams barcodeimgparams = barcodeimg.getLayoutParams();
                            barcodeimgparams.height = (int)(UI.convertDpToPx(ctx, 70) * barcodeSizeMultiplier);
                            totalRequiredHeight += barcodeimgparams.height;
                            barcodeimg.setLayoutParams(barcodeimgparams);
                            UI.generateBarcodeCode128(ctx, barcode, barcodeimg);

                            ImageView qrcodeimg = (ImageView) findViewById(R.id.qrcodeimg);
                            ViewGroup.LayoutParams qrcodeimgparams = qrcodeimg.getLayoutParams();
                            // The QR code takes 80% of the height left after the barcode; e.g.
                            // 1200 px available, a 210 px barcode and multiplier 1 give (1200 -
                            // 210) * 0.8 = 792 px.
                            qrcodeimgparams.height = (int)((availableQRCodeAreaHeight - totalRequiredHeight) * 0.8 * qrcodeSizeMultiplier); // 0.8= leave some padding
                            totalRequiredHeight += qrcodeimgparams.height;
                            qrcodeimg.setLayoutParams(qrcodeimgparams);
                            UI.generateQRCode(ctx, qrcode, qrcodeimg, ecLevel);
                        } else if (ar.obj.optString("type").equals("qrcode")) {
                            __hide(R.id.barcodeimg);

                            ImageView qrcodeimg = (ImageView) findViewById(R.id.qrcodeimg);
                            ViewGroup.LayoutParams qrcodeimgparams = qrcodeimg.getLayoutParams();
                            // Without a barcode, the QR code takes 70% of the available height;
                            // e.g. 1200 px with multiplier 1 gives 840 px.
                            qrcodeimgparams.height = (int)(availableQRCodeAreaHeight * 0.7 * qrcodeSizeMultiplier);
                            qrcodeimg.setLayoutParams(qrcodeimgparams);
                            UI.generateQRCode(ctx, qrcode, qrcodeimg, ecLevel);
                        } else { // by default barcode type = barcode only
                            __hide(R.id.qrcodeimg);

                            ImageView barcodeimg = (ImageView) findViewById(R.id.barcodeimg);
                            ViewGroup.LayoutParams barcodeimgparams = barcodeimg.getLayoutParams();
                            // The barcode alone gets 90dp instead of 70dp, scaled by
                            // barcode_height_multiplier.
                            barcodeimgparams.height = (int)(UI.convertDpToPx(ctx, 90) * barcodeSizeMultiplier);
                            barcodeimg.setLayoutParams(barcodeimgparams);
                            UI.generateBarcodeCode128(ctx, barcode, barcodeimg);
                        }

                        // Screenshot detection starts only after a code has been drawn.
                        startScreenshotDetector(); // only detects for screenshots when this page is on
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ar.toastError(ctx);

                    // On failure the images stay hidden and the retry button runs the whole fetch
                    // again.
                    findViewById(R.id.retrybtn).setVisibility(View.VISIBLE);
                    findViewById(R.id.retrybtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            get_barcode();
                        }
                    });
                }
            }
        });
    }

    /**
     * Screen height minus the heights of the photo header and the name/email block, minus a
     * further 100dp; e.g. 1920 - 400 - 200 - 300 (100dp at 3x density) = 1020 px. getHeight is
     * read after layout, as setupPage runs from the size-ready callback.
     */
    private void availableQRCodeAreaHeightRefresh() {
        availableQRCodeAreaHeight = UI.getScreenHeight(ctx) - findViewById(R.id.appLogoUserPhotoRL).getHeight()
          - findViewById(R.id.nameAndEmailRL).getHeight() - UI.convertDpToPx(ctx, 100);
        F.log("availableQRCodeAreaHeight=" + availableQRCodeAreaHeight);
    }

    /**
     * On a detected screenshot the card screen closes first, and then the server is told with
     * screenshot_detected=1.
     */
    @Override
    protected void onScreenshotDetected() {
        this.finish();
        API.postAsync(ctx, "iwantto/barcode.php", "screenshot_detected=1", new API.APIResponseHandler() {
            public void processResponse(final API.APIResponse ar) {
                if (ctx == null || finished) return;
                ar.ok();
            }
        });
    }

    /**
     * Sends the scanned text URL-encoded as action=check and acts on the "type" the server
     * returns; an error response opens a popup rather than the toast used for card fetches.
     */
    private void check_barcode(String barcodeContents) {
        __showLoadingIndicator(false);
        String postData = "action=check&string=" + F.urlEncode(barcodeContents);
        API.postAsync(ctx, "iwantto/barcode.php", postData, new API.APIResponseHandler() {
            public void processResponse(final API.APIResponse ar) {
                if (ctx == null) return;
                __hideLoadingIndicator();
                if (ar.ok()) {
                    JSONObject obj = ar.obj;
                    try {
                        String type = obj.getString("type");
                        if (type.equals("user")) {
                            // The user record is stored through DB.saveUserJSONObject before the
                            // options popup is shown for that userid.
                            DB.saveUserJSONObject(ctx, obj);
                            int clickedUserId = obj.getInt("userid");
                            UI.showUserOptionsPopup(ctx, clickedUserId, 0, null, false, true);

                        } else if (type.equals("visitor_reached")) {
                            String datetime = obj.optString("datetime");
                            // When present, the server's datetime is turned into a readable line
                            // above the "verified visitor" text.
                            if (datetime.length() > 0) {
                                datetime = F.convertToSmartDateTime(ctx, datetime, false, false) + "\n";
                            }
                            UI.showMessageBox(ctx, getString(R.string.success), datetime + getString(R.string.verified_visitor), null);

                        } else if (type.equals("leaf_store") && Settings.enable_stores == 1) {
                            int storeID = obj.optInt("storeid");
                            int productID = obj.optInt("productid");
                            // A missing or zero storeid gives 0 from optInt and shows the
                            // response's error instead of opening a store.
                            if (storeID > 0)
                                F.openViewStoreActivity(ctx, storeID, productID, false);
                            else
                                ar.toastError(ctx);

                        } else if (type.equals("gpcoupon")) {
                            F.openVerifyCouponActivity(ctx, obj.toString());

                        } else if (type.equals("mygpcoupon")) {
                            // The type is rewritten to "gpcoupon" before the JSON is handed on, so
                            // the coupon screen gets the same type for both scan results.
                            obj.put("type", "gpcoupon");
                            F.openViewCouponActivity(ctx, obj.toString());

                        } else if (type.equals("message")) {
                            String title = obj.optString("title", getString(R.string.app_name));
                            String message = obj.optString("message");
                            String promptTitle = obj.optString("prompt_text_title");
                            final String prompt_text_return_url = obj.optString("prompt_text_return_url");

                            // A text prompt is shown only when both a prompt title and a return
                            // URL are given, with the title added below any message.
                            if (promptTitle.length() > 0 && prompt_text_return_url.length() > 0) {
                                if (message.length() > 0) message = message + "\n\n" + promptTitle;
                                else message = promptTitle;

                                UI.showPromptText(ctx, title, message, "", getString(R.string.send), getString(R.string.cancel),
                                  new LeafUI.PromptInputTextCallback() {
                                      @Override
                                      public void getText(String input_text) {
                                          if (input_text != null && input_text.length() != 0) {
                                              // The "%s" placeholder in the return URL is replaced
                                              // by the URL-encoded input, and the result is posted
                                              // with an empty body; empty or cancelled input sends
                                              // nothing.
                                              String postdata = prompt_text_return_url.replace("%s", F.urlEncode(input_text));
                                              API.postAsync(ctx, postdata, "", new API.APIResponseHandler() {
                                                  @Override
                                                  public void processResponse(API.APIResponse ar) {
                                                      if (ar != null) {
                                                          F.log(prompt_text_return_url + " ; response=" + ar.rawData);
                                                          if (ar.ok()) {
                                                              F.toast(ctx, R.string.saved);
                                                          } else {
                                                              ar.toastError(ctx);
                                                          }
                                                      }
                                                  }
                                              });
                                          }
                                      }
                                  },
                                  null);
                            } else if (message.length() > 0) {
                                UI.showMessageBox(ctx, title, message, null);
                            }

                        } else {
                            // Any type not matched above, including store codes while stores are
                            // disabled, ends here.
                            UI.unsupportedTypePromptUpdate(ctx, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ar.popupError(ctx);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 5888 is the request code used when the scan button starts the capture screen.
        if (requestCode == 5888) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                // A scan with null or empty contents is ignored.
                if (contents != null && contents.length() > 0) {
                    F.log("barcode contents=" + contents);
                    check_barcode(contents);
                }

            } else if (resultCode == 99) {
                // scanner asked to switch camera
                final int x = intent.getIntExtra("camera_id", -1);

                // Result code 99 means the scanner wants to reopen with another camera; a missing
                // camera_id (-1) does nothing.
                if (x >= 0) {
                    F.log("back with SWITCH_CAMERA CODE , camera_id = " + x);
                    F.toast(ctx, R.string.pleasewait);

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            int saveCamId = x;
                            // The id must be saved before the click because the scan button
                            // handler reloads forceCamId from this preference, overwriting the
                            // field set below.
                            F.getDefaultSharedPreferences(ctx).edit().putInt("scanner_last_camera_id", saveCamId).apply();
                            forceCamId = x;
                            // The 800 ms delay comes before relaunching the scanner, with the
                            // "please wait" toast shown meanwhile.
                            findViewById(R.id.scanbtn).performClick();
                        }
                    }, 800);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Brightness is restored and the regeneration timer stopped so neither outlives the
        // visible screen.
        restoreBrightness();

        if (regenRunnable != null)
            handler.removeCallbacks(regenRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only resumes after the first reach get_barcode here, since the first card fetch comes
        // from setupPage; a later resume on the card tab reposts the remaining time or fetches a
        // new code if it expired.
        if (resumeCount > 1) {
            if (currentTab == Tab.Card) {
                // refresh during barcode time
                get_barcode();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When __onBackPressedBehaviors returns false, the press is consumed and the activity
        // stays open.
        if (!this.__onBackPressedBehaviors()) return;
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Senders of "defaulttab" bring an existing screen forward: it switches to that tab.
        if ("scanner".equals(intent.getStringExtra("defaulttab")))
            findViewById(R.id.scantab).performClick();
        // "scannow" is read separately from "defaulttab", so it starts a scan from whichever tab
        // is showing.
        if (intent.getBooleanExtra("scannow", false))
            findViewById(R.id.scanbtn).performClick();
    }
}
