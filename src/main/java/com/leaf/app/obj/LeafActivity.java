/*
 * Gives every screen of the app a shared base activity that sets up locale, settings, status bar,
 * login gating, orientation, edge-to-edge insets and a photo-refresh receiver in onCreate, then
 * leaves the page content to the subclass's setupPage. A subclass sets the side-menu, back-button
 * and app-icon flags first, then calls __setupWindowTitle, which inflates the title bar into the
 * FrameLayout with id root, shifts the other children below it, and wires the slide-in side menu
 * and top buttons. The shared fields ctx and handler, and the flags read in onCreate, tie these
 * helpers together. onResume and onPause regenerate and recycle image views and side-menu state as
 * a pair, and onDestroy undoes the registrations made in onCreate.
 */
package com.leaf.app.obj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.akexorcist.screenshotdetection.ScreenshotDetectionDelegate;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.main.LeafApplication;
import com.leaf.app.service.PanicRingService;
import com.leaf.app.service.SyncService;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.RightSideMenu;
import com.leaf.app.util.Settings;
import com.leaf.app.util.SideMenu;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.view.MyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields read in onCreate (force_reload_settings, quitIfNotLoggedIn, changeStatusBarColor,
 * dontForcePortrait) only take effect if a subclass sets them before calling super.onCreate, for
 * example in field initializers.
 */
public abstract class LeafActivity extends MyActivity {
    /**
     * Set to null in onDestroy along with sidemenu.
     */
    public RightSideMenu rightmenu;
    public RightSideMenu rightmenu2;
    /**
     * Self reference used by the anonymous callbacks and helper calls; onCreate fills it only if a
     * subclass has not already set it.
     */
    protected LeafActivity ctx;
    /**
     * Created lazily by __setupWindowTitle when the side menu is enabled; onResume and onPause
     * check it for null because pages without a side menu never create it.
     */
    protected SideMenu sidemenu;
    /**
     * Final value comes from __setSideMenuAndBackBtn and must be in place before
     * __setupWindowTitle runs, since that method reads it once to choose between side-menu and
     * back-button wiring.
     */
    protected boolean sidemenu_enabled = false;
    /**
     * Only consulted in the branch of __setupWindowTitle that runs when the side menu is disabled.
     */
    protected boolean backbtn_enabled = false;
    protected boolean appicon_enabled = false;
    /**
     * Chooses the Settings.initVariables overload that takes true in onCreate.
     */
    protected boolean force_reload_settings = false;
    protected boolean dontForcePortrait = false;
    /**
     * When true, __setupWindowTitle still inserts the title layout but hides its bar and leaves
     * the other children's top margins unchanged.
     */
    public boolean noWindowHeader = false;
    /**
     * Governs three things together: registration with the application's activity list, finishing
     * when signed out (in onCreate and on later resumes), and removal from that list in onDestroy.
     */
    public boolean quitIfNotLoggedIn = true;
    public boolean changeStatusBarColor = true;
    /**
     * Milliseconds before the status bar color from onCreate is applied; 0 applies it at once.
     */
    public int changeStatusBarColorDelayMs = 0;
    /**
     * Non-null exactly while the receiver is registered; registerThumbnailUpdateReceiver returns
     * early on it and onDestroy unregisters and clears it.
     */
    private NewUserThumbnailResponseReceiver newthumb_receiver;

    // no-op unless overridden
    @Override
    public void onNotified(String identifier, JSONObject notData) {/*no-op*/}

    /**
     * Hook run when the user dismisses the message shown after a screenshot is detected.
     */
    protected void onScreenshotDetected() {/*no-op*/}

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // The key is the enum constant's name, "resumeCount".
        outstate.putInt(INSTANCESTATE.resumeCount.toString(), resumeCount);
        super.onSaveInstanceState(outstate);
    }

    /**
     * Builds the page content; __delaySetupPage posts it to the main-thread handler instead of
     * calling it directly.
     */
    protected abstract void setupPage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The forced locale is applied before super.onCreate, so resources read by the base class
        // and by everything below already use it.
        forceLocaleIfNeeded();
        super.onCreate(savedInstanceState);
        // The support action bar is hidden because pages use the title bar inflated by
        // __setupWindowTitle.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        // A recreated activity starts its resume count again from 0.
        if (savedInstanceState != null)
            this.resumeCount = 0;
        if (ctx == null)
            ctx = this;

        F.initACRA(ctx, false);
        // Main-looper handler used for delayed status bar color, __delaySetupPage and __syncGroup,
        // and wrapped in a Messenger for SyncService replies.
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());

        if (this.force_reload_settings) {
            Settings.initVariables(this, true);
        } else {
            Settings.initVariables(this);
        }

        // Signed-in users get statusBarColor and guests get guestStatusBarColor.
        if (this.changeStatusBarColor) {
            setStatusBarColor(getResources().getColor(Settings.isLoggedIn() ? R.color.statusBarColor : R.color.guestStatusBarColor), this.changeStatusBarColorDelayMs);
        }

        // fetch the remote certificate check flag, then verify the connection with a test request
        if (ctx.getPackageName().equals("com.leaf.setiacommunity")) {
            // Runs for one package name only; the request is asynchronous, so onCreate continues
            // before the response arrives.
            LeafHttp.getAsync(ctx, "https://storage.example/static/config.json", new LeafHttp.PostResponse() {
                @Override
                public void processResponse(String result) {
                    // Set to "true" before parsing, so a null result, the "-99" failure value, or
                    // a JSON error all leave certificate checking on.
                    LeafHttp.check_cert = "true";
                    if (result != null && !result.equals("-99")) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // getString throws JSONException when the key is absent, which jumps
                            // to the catch below with check_cert still "true" and the test request
                            // never sent.
                            LeafHttp.check_cert = json.getString("check_cert_setia");
                            ctx.getString(R.string.appspecific_cloud_api_url);
                            // Test request made after the flag is read; a raw response of exactly
                            // "error" opens a warning prompt whose exit button finishes this
                            // activity.
                            API.postAsync(ctx, "address/get.php", "get=country", new API.APIResponseHandler() {
                                @Override
                                public void processResponse(final API.APIResponse ar) {
                                    if (ar.rawData.equals("error"))
                                    {
                                        LeafUI.showPrompt(ctx, ctx.getString(R.string.warning), "Invalid Certificate. Security may be compromised. Please contact administrator"
                                                , ctx.getString(R.string.exit), null, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        finish();
                                                    }
                                                }, null);
                                    }
                                }
                            });
                            F.log("PIN CERT " + LeafHttp.check_cert);
                        } catch (JSONException e) {
                            F.log("PIN CERT " + e.toString());
                        }
                    }
                }
            }, true);
        }

        // Outside SDK mode the activity is added to the application's list under the same
        // condition onDestroy uses to pop it, so each added activity is removed again.
        if (this.quitIfNotLoggedIn) {
            if (!LeafAppSDKManager.getIsSdkMode())
                ((LeafApplication) getApplicationContext()).addActivity(this);
            // WelcomeActivity is exempt so it can open while signed out; finish only schedules
            // closing, so the rest of onCreate still runs.
            if (!Settings.isLoggedIn() && !LeafAppSDKManager.getIsSdkMode() && !(this instanceof WelcomeActivity)) {
                F.toast(ctx, R.string.not_signed_in);
                finish();
            }
        }
        // Phones are locked to portrait unless dontForcePortrait is set; testLandscapeMode returns
        // false, so only those two conditions decide it.
        if (!LeafUI.isTablet(this) && !this.dontForcePortrait && !testLandscapeMode())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Photos fetched by GetPhotoIntentService show at once on the screen's views (onDestroy unregisters it)
        registerThumbnailUpdateReceiver();
        // Runs last so the window flags and status bar color it sets on API 35+ override the color
        // applied synchronously above.
        applyEdgeToEdge();
    }

    @Override
    public void applyEdgeToEdge() {
        // only apply edge-to-edge for Android 15+
        if(Build.VERSION.SDK_INT >= 35) {
            // Without a content view nothing is changed, not even the window flags.
            View content = findViewById(android.R.id.content);
            if(content != null) {
                // enable edge-to-edge mode
                getWindow().setDecorFitsSystemWindows(false);

                // make status bar icons dark
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                WindowInsetsController controller = getWindow().getInsetsController();
                if(controller != null) {
                    // Each appearance flag is passed as both value and mask, so only that bit is
                    // turned on: dark icons on the status bar and the navigation bar.
                    controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                    controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
                }

                // dynamically calculate padding for both status, and navigation bar
                content.setOnApplyWindowInsetsListener((v, insets) -> {
                    // Recomputed on each inset dispatch; for example a 24 px status bar and a 48
                    // px navigation bar give padding (left, 24, right, 48), with left and right
                    // kept.
                    int statusbarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;
                    int navigationbarHeight = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
                    v.setPadding(v.getPaddingLeft(), statusbarHeight, v.getPaddingRight(), navigationbarHeight);
                    // Insets are returned unconsumed, so child views still receive them.
                    return insets;
                });
            }
        }
    }

    /**
     * With a positive delay the runnable is posted to handler, which onCreate must already have
     * created; otherwise it runs at once on the calling thread. A delayed call in onCreate lands
     * after applyEdgeToEdge, so on API 35+ it replaces the transparent color set there.
     */
    public void setStatusBarColor(final int color, int delay) {
        if (Build.VERSION.SDK_INT >= 21) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // This window flag is needed for setStatusBarColor to take effect.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(color);
                }

            };
            if (delay > 0)
                handler.postDelayed(r, delay);
            else
                r.run();
        }
    }

    /**
     * Reads the forced locale tag from resources; an empty string means no forced locale. A tag
     * such as "en-GB" becomes Locale en_GB and is written into the resources configuration. Any
     * exception is printed and ignored.
     */
    private void forceLocaleIfNeeded() {
        //NOTE: Level 21 is mandatory
        try {
            if (Build.VERSION.SDK_INT < 21) return;

            String locale = getString(R.string.appspecific_force_locale);
            if (locale.length() > 0) //only doing special if not blank
            {
                Locale mLocale = Locale.forLanguageTag(locale);
                Configuration config = getResources().getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(mLocale);
                } else {
                    config.locale = mLocale;
                }
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Updates this activity's resources in place, so later getString calls return
                // strings for the forced locale.
                getResources().updateConfiguration(config, dm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void __delaySetupPage() {
        // Default delay of 60 ms.
        __delaySetupPage(60);
    }

    /**
     * Each call posts its own runnable, so two calls run setupPage twice.
     */
    public void __delaySetupPage(int milis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupPage();
            }
        }, milis);
    }

    /**
     * Finds every view under root tagged "pp" plus the user id (user 42 gives tag "pp42"), then
     * recycles and regenerates each MyImageView among them; other view types are skipped.
     */
    public void __refreshProfilePhoto(int userid) {
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        ArrayList<View> img_views = LeafUI.getViewsByTag(root, "pp" + userid);
        F.log("fffff __refreshProfilePhoto uid=" + userid + " ; views cnt=" + img_views.size());
        if (img_views.size() > 0) {
            for (View v : img_views) {
                if (v instanceof MyImageView) {
                    MyImageView imgview = ((MyImageView) v);
                    imgview.recycle();
                    imgview.regenerate();
                }
            }
        }
    }

    /**
     * Same as __refreshProfilePhoto with the tag prefix "gp", except that canRegenerate is forced
     * to true before regenerating.
     */
    public void __refreshGroupPhoto(int groupid) {
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        ArrayList<View> img_views = LeafUI.getViewsByTag(root, "gp" + groupid);
        if (img_views.size() > 0) {
            for (View v : img_views) {
                if (v instanceof MyImageView) {
                    MyImageView imgview = ((MyImageView) v);
                    imgview.recycle();
                    imgview.canRegenerate = true; //TODO: remove prior canRegenerate codes, fix ListAdapter override at HomeFragment
                    imgview.regenerate();
                }
            }
        }
    }


    /**
     * Posts to the UI thread so background callbacks may call it; pages without a titleloading
     * view are left alone.
     */
    public void __showWindowTitleLoading(final boolean loading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View v = findViewById(R.id.titleloading);
                if (v != null)
                    v.setVisibility((loading ? View.VISIBLE : View.GONE));
            }
        });
    }

    /**
     * Returns false without scheduling anything when SyncService is already running; otherwise
     * returns true once the job is posted. The running check is made at call time, not when the
     * delayed post fires.
     */
    public boolean __syncGroup(long delayMS) {
        Boolean isSyncrunning = LeafUtility.isServiceRunning(SyncService.class, ctx);

        if (!isSyncrunning) {
            Runnable mRunnable = new Runnable() {
                public void run() {
                    Intent it = new Intent(ctx, SyncService.class);
                    // The Messenger wraps ctx.handler so the service can send its completion
                    // message back to this activity.
                    it.putExtra("com.leaf.app.service.SyncService", new Messenger(ctx.handler));
                    it.putExtra("notify_activity_when_done", true);
                    it.putExtra("type", "sync_group_complete");
                    // JobIntentService groups work by job id, so each enqueue for this service
                    // uses the same id.
                    JobIntentService.enqueueWork(ctx, SyncService.class, 6701, it);
                }
            };
            handler.postDelayed(mRunnable, delayMS);
            return true;
        }
        return false;
    }

    public void __setSideMenuAndBackBtn(boolean sidemenu_enabled, boolean keepSideMenuForTablet) {
        // Shows the back button by default.
        __setSideMenuAndBackBtn(sidemenu_enabled, keepSideMenuForTablet, true);
    }

    /**
     * Later steps override earlier ones: the caller's value, then true on tablets when
     * keepSideMenuForTablet is set, then false whenever the appspecific_show_sidemenu resource is
     * "0". For example, false with keepSideMenuForTablet on a tablet gives true, but a resource
     * value of "0" still forces false.
     */
    public void __setSideMenuAndBackBtn(boolean sidemenu_enabled, boolean keepSideMenuForTablet, boolean backbtn_enabled) {
        this.sidemenu_enabled = sidemenu_enabled;
        if (keepSideMenuForTablet && LeafUI.isTablet(ctx))
            this.sidemenu_enabled = true;
        if (getString(R.string.appspecific_show_sidemenu).equals("0"))
            this.sidemenu_enabled = false;
        this.backbtn_enabled = backbtn_enabled;
    }

    public void __setAppIconEnabled(boolean enable) {
        this.appicon_enabled = enable;
    }


    /**
     * A non-empty title shows the bottom bar and gives the SV view a 50 dp bottom margin so the
     * content is not covered; a null or empty title hides it and sets the margin to 0. The
     * listener is attached either way, and the icon changes only for a positive resource id.
     */
    public void __setupBottomExtraButton(String title, int iconResId, android.view.View.OnClickListener ocl) {
        boolean setup_new = (title != null && title.length() > 0);
        findViewById(R.id.bottomExtraButtonRL).setVisibility(setup_new ? View.VISIBLE : View.GONE);
        findViewById(R.id.bottomExtraButtonRL).setOnClickListener(ocl);
        findViewById(R.id.bottomExtraButtonRL).setClickable(true);
        if (title != null)
            ((TextView) findViewById(R.id.bottomExtraButtonTV)).setText(title);
        if (iconResId > 0)
            ((ImageView) findViewById(R.id.bottomExtraButtonImg)).setImageResource(iconResId);
        ((FrameLayout.LayoutParams) findViewById(R.id.SV).getLayoutParams()).bottomMargin = UI.convertDpToPx(ctx, setup_new ? 50 : 0);
    }

    public void __setupWindowTitle(int titleResId) {
        // -1 is the "no subtitle" value that the int overloads turn into null.
        __setupWindowTitle(titleResId, -1);
    }

    public void __setupWindowTitle(String titleResId) {
        __setupWindowTitle(titleResId, -1);
    }

    public void __setupWindowTitle(int titleResId, int subtitleResId) {
        String subtitle = subtitleResId == -1 ? null : getString(subtitleResId);
        __setupWindowTitle(getString(titleResId), subtitle);
    }

    public void __setupWindowTitle(int titleResId, String subtitle) {
        __setupWindowTitle(getString(titleResId), subtitle);
    }

    public void __setupWindowTitle(String title, int subtitleResId) {
        String subtitle = subtitleResId == -1 ? null : getString(subtitleResId);
        __setupWindowTitle(title, subtitle);
    }

    /**
     * Requires root to be a FrameLayout. The title is inflated with root only to get matching
     * layout params, then inserted by hand below.
     */
    public void __setupWindowTitle(String title, String subtitle) {
        final FrameLayout root = (FrameLayout) findViewById(R.id.root);
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        View windowtitle = inflater.inflate(R.layout.infl_window_title, root, false);

        // Runs before the title is added, so only existing children are shifted. Margins are
        // added, not set, so each call moves content down by one more title bar height.
        if (!noWindowHeader) {
            int window_titlebar_height = (int) getResources().getDimension(R.dimen.window_titlebar_height_dp);
            windowtitle.findViewById(R.id.titlebar).getLayoutParams().height = window_titlebar_height;
            for(int i = 0; i < root.getChildCount(); i++) {
                View child = root.getChildAt(i);
                // A tag containing either word, such as "nomargintop overlay", keeps its original
                // top margin.
                if(child.getTag() != null && (child.getTag().toString().contains("insertbeforeme") || child.getTag().toString().contains("nomargintop"))) {
                    //do nothing
                } else {
                    ((FrameLayout.LayoutParams) child.getLayoutParams()).topMargin += window_titlebar_height;
                }
            }
        } else {
            windowtitle.findViewById(R.id.titlebar).setVisibility(View.GONE);
        }

        // The title goes just before the first child whose tag is exactly "insertbeforeme";
        // FrameLayout draws later children on top, so that child and those after it draw over the
        // title bar. With no such child the title is appended and drawn above everything.
        int insert_index = -1;
        for(int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if(child.getTag() != null && child.getTag().toString().equals("insertbeforeme")) {
                insert_index = i;
                break;
            }
        }
        if(insert_index != -1)
            root.addView(windowtitle, insert_index);
        else
            root.addView(windowtitle);

        if (sidemenu_enabled) {
            if (sidemenu == null)
                sidemenu = new SideMenu(this);
            ImageView btn_menubtn = root.findViewById(R.id.menubtn);
            LeafUI.setImageViewColorFilter(btn_menubtn, getResources().getColor(R.color.titleBarImageColor));
            // The cancel overlay being GONE is treated as the menu being closed, so a click opens
            // it; otherwise a click closes it.
            btn_menubtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (findViewById(R.id.sidemenu_cancel).getVisibility() == View.GONE)
                        __showSideMenu(true, true);
                    else
                        __showSideMenu(false, true);
                }
            });

            final ScrollView sidemenusv = (ScrollView) findViewById(R.id.sidemenu_sv);
            final ViewGroup sidemenu_cancel = (ViewGroup) findViewById(R.id.sidemenu_cancel);
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sidemenusv.getLayoutParams();
            // The menu is parked off screen by a negative left margin equal to its width; for
            // example 280 dp at density 2 is 560 px, giving leftMargin -560.
            final int sidemenu_width_px = LeafUI.convertDpToPx(ctx, SideMenu.getWidthDp(ctx));
            lp.width = sidemenu_width_px;
            lp.leftMargin = -sidemenu_width_px;

            // Tablets get a 230 dp profile photo area in the menu.
            if(LeafUI.isTablet(this)) {
                findViewById(R.id.sidemenu_profilephoto).getLayoutParams().height = LeafUI.convertDpToPx(ctx, 230);
                findViewById(R.id.sidemenu_profilephotoRL).getLayoutParams().height = LeafUI.convertDpToPx(ctx, 230);
            }

            View sidemenu_leftdrag = root.findViewById(R.id.sidemenu_leftdrag);
            sidemenu_leftdrag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While pinned in tablet landscape the drag strip swallows touches and does
                    // nothing.
                    if (sidemenusv.getTag() != null && sidemenusv.getTag().toString().equals("alwaysshown")) {
                        return true;
                    } else {
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            // The margin follows the touch x, capped at the menu width: with width
                            // 560 and x 200 the left margin becomes -360, and the overlay appears
                            // once more than 10 px is exposed.
                            int margin = (int) Math.min(event.getX(), sidemenu_width_px);
                            lp.leftMargin = -sidemenu_width_px + margin;
                            sidemenusv.setLayoutParams(lp);
                            if (margin > 10)
                                sidemenu_cancel.setVisibility(View.VISIBLE);
                            else
                                sidemenu_cancel.setVisibility(View.GONE);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Releasing within the first third of the width closes the menu and
                            // anything further opens it; with width 560 the threshold is 186 after
                            // integer division.
                            if (event.getX() < sidemenu_width_px / 3) {
                                __showSideMenu(false, true);
                            } else {
                                __showSideMenu(true, true);
                            }
                        }
                    }
                    return false;
                }
            });
            if(sidemenu == null && LeafUI.isTablet(ctx))
                sidemenu = new SideMenu(this);
            // Applies the pinned tablet layout right away when the screen starts in landscape.
            __landscapeSideMenuIfTablet();
        } else {
            // Without a side menu, the menu button slot shows the launcher icon or is hidden.
            if (appicon_enabled) {
                root.findViewById(R.id.menubtn).setVisibility(View.VISIBLE);
                ((MyImageView) root.findViewById(R.id.menubtn)).setImageResource(R.drawable.ic_launcher);
                root.findViewById(R.id.menubtn).setTag("-1");
            } else {
                root.findViewById(R.id.menubtn).setVisibility(View.GONE);
                root.findViewById(R.id.menubtn).setTag("-1");
            }

            // The back button is wired only in this branch, so pages with a side menu get no back
            // button here.
            if (backbtn_enabled) {
                ImageButton backbtn = (ImageButton) root.findViewById(R.id.backbtn);
                backbtn.setVisibility(View.VISIBLE);
                LeafUI.setImageViewColorFilter(backbtn, getResources().getColor(R.color.titleBarImageColor));
                backbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
        if (subtitle == null)
            __setWindowTitleOnly(title);
        else
            __setWindowTitleAndSubtitle(title, subtitle);
    }

    public void __setupWindowTitleWithImage(int imgResId) {
        // The customTitleImageview view must be present in the current layout; it is shown after
        // the photo is set up.
        MyImageView customTitleImageview = findViewById(R.id.customTitleImageview);
        customTitleImageview.setupResourcePhoto(imgResId);
        customTitleImageview.setVisibility(View.VISIBLE);
    }

    protected EditText __getTopSearchEditText() {
        return findViewById(R.id.topSearchET);
    }

    protected void __showTopSearchEditText(boolean visible) {
        if (visible) {
            __show(R.id.topSearchET);
            // INVISIBLE rather than GONE keeps the title's space, so the bar layout does not shift
            // while the search field is shown.
            findViewById(R.id.windowtitleRL).setVisibility(View.INVISIBLE);
        } else {
            __hide(R.id.topSearchET);
            findViewById(R.id.windowtitleRL).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the forced locale before super handles the change, so the new configuration
        // does not bring back the system locale; on tablets with a side menu, rotation also
        // switches between pinned and sliding layouts.
        forceLocaleIfNeeded();
        super.onConfigurationChanged(newConfig);
        if(sidemenu_enabled)
            __landscapeSideMenuIfTablet();
    }

    /**
     * Hides the single-line title and shows the two-line pair; __setWindowTitleOnly does the
     * reverse.
     */
    public void __setWindowTitleAndSubtitle(String title, String subtitle) {
        findViewById(R.id.title).setVisibility(View.GONE);
        TextView title_tv = ((TextView) findViewById(R.id.twoTitle_title));
        title_tv.setVisibility(View.VISIBLE);
        title_tv.setText(title);
        TextView subtitle_tv = ((TextView) findViewById(R.id.twoTitle_subtitle));
        subtitle_tv.setVisibility(View.VISIBLE);
        subtitle_tv.setText(subtitle);
    }

    public void __setWindowTitleOnly(String title) {
        TextView title_tv = ((TextView) findViewById(R.id.title));
        title_tv.setVisibility(View.VISIBLE);
        title_tv.setText(title);
        ((TextView) findViewById(R.id.twoTitle_title)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.twoTitle_subtitle)).setVisibility(View.GONE);
    }

    /**
     * Changes the text only; visibility stays whatever the last setup chose.
     */
    public void __updateWindowSubtitle(String subtitle) {
        TextView subtitle_tv = ((TextView) findViewById(R.id.twoTitle_subtitle));
        subtitle_tv.setText(subtitle);
    }

    public String __getWindowSubtitleText() {
        TextView subtitle_tv = ((TextView) findViewById(R.id.twoTitle_subtitle));
        return subtitle_tv.getText().toString();
    }

    /**
     * Both title views are updated so the one currently visible is correct whichever mode is
     * active.
     */
    public void __updateWindowTitle(String title) {
        TextView title_tv = ((TextView) findViewById(R.id.title));
        title_tv.setText(title);
        TextView title_tv2 = ((TextView) findViewById(R.id.twoTitle_title));
        title_tv2.setText(title);
    }

    /**
     * Positions 1 to 3 map to the wrapper views; any other index gives 0.
     */
    private int getTopWrapBtnResId(int positionIndex) {
        int btnResId = 0;
        if (positionIndex == 1) btnResId = R.id.wrap_btn1;
        else if (positionIndex == 2) btnResId = R.id.wrap_btn2;
        else if (positionIndex == 3) btnResId = R.id.wrap_btn3;
        return btnResId;
    }

    /**
     * As a side effect, each lookup of position 2 on API levels below 19 also recolors the second
     * text button's background.
     */
    protected int getTopTextBtnResId(int positionIndex) {
        int btnResId = 0;
        if (positionIndex == 2 && !F.apiAtLeast(19)) {
            findViewById(R.id.topTextBtn2).setBackgroundColor(getResources().getColor(R.color.welcomeVcNotfBoxColor));
        }
        if (positionIndex == 1) btnResId = R.id.topTextBtn;
        else if (positionIndex == 2) btnResId = R.id.topTextBtn2;
        else if (positionIndex == 3) btnResId = R.id.topTextBtn3;
        return btnResId;
    }

    public int getTopImageBtnResId(int positionIndex) {
        int btnResId = 0;
        if (positionIndex == 1) btnResId = R.id.topImageBtn;
        else if (positionIndex == 2) btnResId = R.id.topImageBtn2;
        else if (positionIndex == 3) btnResId = R.id.topImageBtn3;
        return btnResId;
    }

    private int getTopNotfTvResId(int positionIndex) {
        int btnResId = 0;
        if (positionIndex == 1) btnResId = R.id.topNotfCount;
        else if (positionIndex == 2) btnResId = R.id.topNotfCount2;
        else if (positionIndex == 3) btnResId = R.id.topNotfCount3;
        return btnResId;
    }

    /**
     * The title is uppercased with the default locale and must not be null; the wrapper is made
     * visible along with the button.
     */
    public void __setupTopTextButton(int positionIndex, String title, android.view.View.OnClickListener ocl) {
        Button btn = (Button) findViewById(getTopTextBtnResId(positionIndex));
        btn.setVisibility(View.VISIBLE);
        btn.setText(title.toUpperCase());
        btn.setOnClickListener(ocl);
        findViewById(getTopWrapBtnResId(positionIndex)).setVisibility(View.VISIBLE);
    }

    public void __setupTopImageButton(int positionIndex, int imgResId, android.view.View.OnClickListener ocl) {
        __setupTopImageButton(positionIndex, imgResId, ocl, true);
    }

    /**
     * The bitmap is decoded sampled to a 55 dp square, for example 165 px at density 3. With
     * do_color false, 0 is passed in place of the title-bar tint color.
     */
    public void __setupTopImageButton(int positionIndex, int imgResId, android.view.View.OnClickListener ocl, boolean do_color) {
        int sz = LeafUI.convertDpToPx(ctx, 55);
        __setupTopImageButton(positionIndex, LeafUI.decodeSampledBitmapFromResource(getResources(), imgResId, sz, sz), ocl, do_color);
    }

    public void __setupTopImageButton(int positionIndex, Bitmap img, android.view.View.OnClickListener ocl, boolean do_color) {

        // Returns quietly when no button exists for the index, before touching the wrapper.
        MyImageView btn = (MyImageView) findViewById(getTopImageBtnResId(positionIndex));
        if(btn==null) { return;}

        btn.setVisibility(View.VISIBLE);
        btn.setImageBitmap(img);
        btn.setOnClickListener(ocl);
        LeafUI.setImageViewColorFilter(btn, (do_color ? getResources().getColor(R.color.titleBarImageColor) : 0));
        findViewById(getTopWrapBtnResId(positionIndex)).setVisibility(View.VISIBLE);
    }

    public void __showTopImageButton(int positionIndex, boolean visible) {

        MyImageView btn = (MyImageView) findViewById(getTopImageBtnResId(positionIndex));
        if(btn==null) { return;}
        if (visible) btn.setVisibility(View.VISIBLE);
        else btn.setVisibility(View.GONE);
        findViewById(getTopWrapBtnResId(positionIndex)).setVisibility((visible ? View.VISIBLE : View.GONE));

    }

    /**
     * A count of 0 or less hides the badge, but its text is still set.
     */
    public void __setTopNotfCount(int positionIndex, int notfCount) {

        TextView tv = (TextView) findViewById(getTopNotfTvResId(positionIndex));
        if(tv==null) { return;}
        tv.setVisibility((notfCount > 0 ? View.VISIBLE : View.GONE));
        tv.setText("" + notfCount);

    }

    /**
     * The wrapper is toggled first; the method stops early if either the wrapper or the button is
     * missing.
     */
    public void __showTopTextButton(int positionIndex, boolean visible) {

        View topBtnLL = findViewById(getTopWrapBtnResId(positionIndex));
        if(topBtnLL==null) {return;}
        topBtnLL.setVisibility((visible ? View.VISIBLE : View.GONE));
        Button btn = (Button) findViewById(getTopTextBtnResId(positionIndex));
        if(btn==null) { return;}
        btn.setVisibility((visible ? View.VISIBLE : View.GONE));

    }

    /**
     * Unlike __setupTopTextButton, the title is set as given, without uppercasing.
     */
    public void __updateTopTextButton(int positionIndex, String title) {

        Button btn = (Button) findViewById(getTopTextBtnResId(positionIndex));
        if(btn==null) { return;}
        btn.setText(title);

    }

    public void __setupHeaderClickable(android.view.View.OnClickListener ocl) {
        findViewById(R.id.clickableheader).setVisibility(View.VISIBLE);
        findViewById(R.id.clickableheader).setOnClickListener(ocl);
    }

    /**
     * Tablets only, and only with the side menu enabled and present. In landscape the menu is
     * pinned at the left edge and tagged "alwaysshown", which disables dragging and
     * __showSideMenu; the title bar and every other root child except windowtitle and
     * "insertbeforeme" children move right by the menu width. Portrait reverses this and parks the
     * menu off screen just below the title bar. Margins are assigned, not added, so repeated calls
     * give the same layout.
     */
    public void __landscapeSideMenuIfTablet() {
        if (!LeafUI.isTablet(ctx)) return;
        if (!sidemenu_enabled) return;
        ScrollView sidemenu = (ScrollView) ctx.findViewById(R.id.sidemenu_sv);
        if (sidemenu == null) return;
        LinearLayout sidemenu_cancel = (LinearLayout) ctx.findViewById(R.id.sidemenu_cancel);
        RelativeLayout titlebar = (RelativeLayout) ctx.findViewById(R.id.titlebar);

        int sidemenu_width_px = LeafUI.convertDpToPx(ctx, SideMenu.getWidthDp(ctx));
        int window_titlebar_height = (int) getResources().getDimension(R.dimen.window_titlebar_height_dp);
        ViewGroup root = (ViewGroup) ctx.findViewById(R.id.root);
        if (LeafUI.isLandscape(ctx)) {
            sidemenu.setTag("alwaysshown");
            ((RelativeLayout.LayoutParams) sidemenu.getLayoutParams()).leftMargin = 0;
            ((RelativeLayout.LayoutParams) sidemenu.getLayoutParams()).topMargin = 0;
            ((RelativeLayout.LayoutParams) titlebar.getLayoutParams()).leftMargin = sidemenu_width_px;
            ctx.findViewById(R.id.menubtn).setVisibility(View.GONE);
            sidemenu_cancel.setVisibility(View.GONE);
            for (int i = 0; i < root.getChildCount(); i++) {
                View child = root.getChildAt(i);
                if(child.getId() != R.id.windowtitle) {
                    if(child.getTag() == null || !child.getTag().toString().equals("insertbeforeme"))
                        ((FrameLayout.LayoutParams) child.getLayoutParams()).leftMargin = sidemenu_width_px;
                }
            }
        } else {
            sidemenu.setTag(null);
            ((RelativeLayout.LayoutParams) sidemenu.getLayoutParams()).leftMargin = -sidemenu_width_px;
            ((RelativeLayout.LayoutParams) sidemenu.getLayoutParams()).topMargin = window_titlebar_height;
            ((RelativeLayout.LayoutParams) titlebar.getLayoutParams()).leftMargin = 0;
            ctx.findViewById(R.id.menubtn).setVisibility(View.VISIBLE);
            sidemenu_cancel.setVisibility(View.GONE);
            for (int i = 0; i < root.getChildCount(); i++) {
                View child = root.getChildAt(i);
                if(child.getId() != R.id.windowtitle) {
                    if(child.getTag() == null || !child.getTag().toString().equals("insertbeforeme"))
                        ((FrameLayout.LayoutParams) child.getLayoutParams()).leftMargin = 0;
                }
            }
        }
    }

    /**
     * Returns at once while the menu is pinned. Both directions set the final margin first, then
     * play a TranslateAnimation starting from the old position. Opening from -560 gives a distance
     * of 560 and a start offset of -560; closing from a partly dragged -200 to -560 gives a
     * distance of 360 and a start offset of +360, the old spot.
     */
    public void __showSideMenu(final boolean show, final boolean animate) {
        final LinearLayout sidemenu_cancel = (LinearLayout) ctx.findViewById(R.id.sidemenu_cancel);
        final ScrollView sidemenu = (ScrollView) ctx.findViewById(R.id.sidemenu_sv);
        int sidemenu_width_px = LeafUI.convertDpToPx(ctx, SideMenu.getWidthDp(ctx));

        if (sidemenu.getTag() != null && sidemenu.getTag().toString().equals("alwaysshown")) return;

        RelativeLayout.LayoutParams lp2 = ((RelativeLayout.LayoutParams) sidemenu.getLayoutParams());
        if (show) {

            // The right-hand menu is closed without animation so both menus are never open
            // together.
            __hideRightSideMenu(false);
            sidemenu_cancel.setVisibility(View.VISIBLE);
            if (F.api11above() && animate) {
                int cur_left_margin = lp2.leftMargin;
                int dest_left_margin = 0;
                int anim_distance = dest_left_margin - cur_left_margin;
                lp2.leftMargin = dest_left_margin;
                sidemenu.setLayoutParams(lp2);
                TranslateAnimation a_left = new TranslateAnimation(-anim_distance, 0, 0, 0);
                a_left.setInterpolator(new DecelerateInterpolator());
                a_left.setDuration(400);
                sidemenu.clearAnimation();
                sidemenu.startAnimation(a_left);
            } else {
                lp2.leftMargin = 0;
                sidemenu.setLayoutParams(lp2);
            }
            this.sidemenu.updateSideMenuUIIfNeeded();
            // Clicking the overlay goes through the menu button, which sees the overlay visible
            // and closes the menu; the listener then removes itself.
            sidemenu_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctx.findViewById(R.id.menubtn).performClick();
                    sidemenu_cancel.setOnClickListener(null);
                }
            });

            // This Handler uses the calling thread's looper; the profile photo refresh runs 500 ms
            // after opening.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    LeafActivity.this.sidemenu.refreshProfilePhotoIfNeeded();
                }
            }, 500);

            if (!F.api11above()) { //if below API 11, need to start imgviews
                ArrayList<View> allviews = LeafUI.getViewsByClass(sidemenu, MyImageView.class);
                if (allviews.size() > 0)
                    for (View v : allviews)
                        ((MyImageView) v).regenerate();
            }
        } else {
            sidemenu_cancel.setOnClickListener(null);
            sidemenu_cancel.setVisibility(View.GONE);
            if (F.api11above() && animate) {
                int cur_left_margin = lp2.leftMargin;
                int dest_left_margin = -sidemenu_width_px;
                int anim_distance = Math.abs(dest_left_margin - cur_left_margin);
                lp2.leftMargin = dest_left_margin;
                sidemenu.setLayoutParams(lp2);
                TranslateAnimation a_left = new TranslateAnimation(anim_distance, 0, 0, 0);
                a_left.setInterpolator(new DecelerateInterpolator());
                a_left.setDuration(350);
                sidemenu.clearAnimation();
                sidemenu.startAnimation(a_left);
            } else {
                lp2.leftMargin = -sidemenu_width_px;
                sidemenu.setLayoutParams(lp2);
            }

            if (!F.api11above()) { //if below API 11, need to recycle imgviews
                ArrayList<View> allviews = LeafUI.getViewsByClass(sidemenu, MyImageView.class);
                if (allviews.size() > 0)
                    for (View v : allviews)
                        ((MyImageView) v).recycle();
            }
        }
    }


    public void __hideRightSideMenu() {
        // Animates by default.
        __hideRightSideMenu(true);
    }

    public void __hideRightSideMenu(boolean animate) {
        RightSideMenu._hideAll(ctx, animate);
    }

    /**
     * Walks the tree depth first, detaching background drawable callbacks and then removing each
     * ViewGroup's children after visiting them. AdapterViews are left whole because they do not
     * support removeAllViews.
     */
    public void __unbindDrawables(View view) {
        if (view == null) return;
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView<?>)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                __unbindDrawables(((ViewGroup) view).getChildAt(i));
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Returns false when the back press was used to close the left menu (through the menu button
     * toggle) or the right menu, and true when the caller should go back normally. Any exception,
     * such as a missing view, is swallowed and gives true.
     */
    public boolean __onBackPressedBehaviors() {
        try {
            if (findViewById(R.id.sidemenu_cancel).getVisibility() == View.VISIBLE) {
                findViewById(R.id.menubtn).performClick();
                return false;
            }
            if (findViewById(R.id.rightsidemenu_cancel).getVisibility() == View.VISIBLE) {
                __hideRightSideMenu();
                return false;
            }
        } catch (Exception e) {
/* no-op */
        }
        return true;
    }

    /**
     * Shows the loading indicator while settings refresh. Success hides it and runs the callback;
     * failure shows a toast and a center button that retries with the same callback, so retries
     * can repeat any number of times.
     */
    public void __refreshSettingsBeforeDisplayUI(final Runnable runIfSuccess) {
        __showLoadingIndicator(true);
        API.refreshSettingsAsync(this.ctx,
                new Runnable() {
                    public void run() {
                        __hideLoadingIndicator();
                        try {
                            if(runIfSuccess != null) runIfSuccess.run();
                        } catch(Exception e) {e.printStackTrace();}
                    }
                },
                new Runnable() {
                    public void run() {
                        try {
                            LeafUtility.toast(ctx, R.string.failedtoconnect);
                            __hideLoadingIndicator();
                            __showCenterButton(new Runnable() {
                                public void run() {
                                    __refreshSettingsBeforeDisplayUI(runIfSuccess);
                                }
                            });
                        } catch(Exception e) {e.printStackTrace();}
                    }
                });
    }

    public void __goFullScreen() {
        // The two fullscreen flags are swapped as a pair here and in __endFullScreen so they never
        // both stay set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void __endFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LeafAppSDKManager.isAppInForeground = true;
        // Skipped unless resumeCount exceeds 1, so the first resume does no regeneration; a later
        // resume also finishes the screen if the user signed out meanwhile.
        if (this.resumeCount > 1) {
            // Regenerates the image views that onPause recycled.
            UI.regenImageViewOnResume(this);
            if (sidemenu != null) {
                sidemenu.refreshMenuIndicator();
                sidemenu.refreshProfilePhotoIfNeeded();
                sidemenu.restoreLandscapeScrollPosition();
            }
            if (quitIfNotLoggedIn && !Settings.isLoggedIn())
                finish();
        }

        // A running panic ring service is stopped whenever any screen resumes.
        if (LeafUtility.isServiceRunning(PanicRingService.class, this)) {
            Intent it = new Intent(this, PanicRingService.class);
            it.putExtra("key", 2);
            stopService(it);
        }

        // freq background loc reporting feature
        if (Settings.nfc_patrol_report_back_device_info.contains("gps")) {
            // Restarts location reporting when a location was reported before and either the
            // interval has passed or no location text is stored; for example an interval of 300 s
            // restarts once 300,000 ms have passed since last_location_date.
            if (Settings.last_location_date > 0 && (Settings.last_location_date + Settings.auto_report_location_interval_secs * 1000 <= System.currentTimeMillis() || Settings.lastlocation == null || Settings.lastlocation.length() <= 0)) {
                F.log("@@ app paused for long time and no location reported, setupLocationServiceTimer() now");
                F.setupLocationServiceTimer(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LeafAppSDKManager.isAppInForeground = false;
        // Image views are recycled while hidden and regenerated in onResume; the side menu scroll
        // position saved here is restored there.
        UI.recycleImageViewOnPause(this);
        if (sidemenu != null)
            sidemenu.saveLandscapeScrollPosition();
    }

    @Override
    protected void onDestroy() {
        // The activity is popped before super.onDestroy, under the same condition used when it was
        // added in onCreate.
        if (this.quitIfNotLoggedIn && !LeafAppSDKManager.getIsSdkMode())
            ((LeafApplication) getApplicationContext()).popActivity(this);
        super.onDestroy();
        stopScreenshotDetector();
        if (newthumb_receiver != null) {
            // Unregistered once and cleared, so a repeated onDestroy path does not unregister
            // twice.
            unregisterReceiver(newthumb_receiver);
            newthumb_receiver = null;
        }
        sidemenu = null;
        rightmenu = null;
        // Drawables under root are detached last, after the menus are released.
        if (findViewById(R.id.root) != null)
            __unbindDrawables(findViewById(R.id.root));
    }

    /**
     * Creates at most one detection delegate; stopScreenshotDetector clears it in onDestroy, so a
     * subclass may call start again later.
     */
    protected void startScreenshotDetector() {
        if (screenshotDetectionDelegate == null) {
            screenshotDetectionDelegate = new ScreenshotDetectionDelegate(ctx, new ScreenshotDetectionDelegate.ScreenshotDetectionListener() {
                @Override
                public void onScreenCaptured(String path) {
                    // Only the active window reacts, so one screenshot does not prompt on every
                    // open screen.
                    if (!windowActive) return; //bypass duplicate detection if not current active page
                    F.log("Screenshot detected!");
                    // The screenshot file is deleted for every user except userid 3; a failed
                    // delete is ignored and the message is still shown.
                    if (Settings.userid != 3) { // remove screenshot
                        try {
                            new File(path).delete();
                        } catch (Exception e) {
                            e.toString();
                        }
                    }
                    UI.showMessageBox(ctx, R.string.app_name, R.string.screenshot_detected, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onScreenshotDetected();
                        }
                    });
                }

                @Override
                public void onScreenCapturedWithDeniedPermission() {
                    // no-op here
                }
            });
            screenshotDetectionDelegate.startScreenshotDetection();

        }
    }

    protected void stopScreenshotDetector() {
        if (screenshotDetectionDelegate != null) {
            screenshotDetectionDelegate.stopScreenshotDetection();
            screenshotDetectionDelegate = null;
        }
    }

    private ScreenshotDetectionDelegate screenshotDetectionDelegate;

    /**
     * -1 means the original brightness has not been captured yet.
     */
    private float oriBrightness = -1;

    /**
     * The first call captures the original brightness; if the window uses the default of -1, it
     * reads the system setting (0 to 255) and scales it, so 128 becomes about 0.502. The window is
     * then set to at least 0.75: an original 0.5 gives 0.75 and 0.9 stays 0.9. Later calls keep
     * the first captured value, and if the setting cannot be read it stays -1, giving 0.75.
     */
    protected void fullBrightness() {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        if (oriBrightness == -1) {
            oriBrightness = layout.screenBrightness;
            if (oriBrightness == -1) {
                try {
                    oriBrightness = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
                } catch (android.provider.Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        layout.screenBrightness = Math.max(0.75f, oriBrightness);
        getWindow().setAttributes(layout);
    }

    protected void restoreBrightness() {
        // Does nothing unless fullBrightness captured a value.
        if (oriBrightness == -1) return;
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = oriBrightness;
        getWindow().setAttributes(layout);
    }

    /**
     * Receives thumbnail broadcasts while this activity exists; a user id and a group id in the
     * same intent each trigger their own refresh.
     */
    public class NewUserThumbnailResponseReceiver extends BroadcastReceiver {
        /**
         * This method is called when the BroadcastReceiver is receiving
         * an Intent broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0, which is skipped because only positive ids refresh.
            int out_userid = intent.getIntExtra("out_userid", 0);
            if (out_userid > 0) {
                __refreshProfilePhoto(out_userid);
            }
            int out_groupid = intent.getIntExtra("out_groupid", 0);
            if (out_groupid > 0) {
                __refreshGroupPhoto(out_groupid);
            }

        }
    }

    /**
     * The broadcast sender must use this exact action string for the receiver to match.
     */
    public static final String ACTION_RESP_NEW_USERTHUMB = "com.leaf.app.action.NEW_USERTHUMB";

    public void registerThumbnailUpdateReceiver() {
        // Returns when a receiver is already registered, so repeated calls register only once.
        if (newthumb_receiver != null) return;
        // The filter's action is ACTION_RESP_NEW_USERTHUMB
        newthumb_receiver = new NewUserThumbnailResponseReceiver();
        IntentFilter statusIntentFilter = new IntentFilter(ACTION_RESP_NEW_USERTHUMB);
        // IntentFilter matching requires every category on the intent to be in the filter, so
        // intents carrying the default category still match.
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // Registers the thumbnail receiver and its intent filter; only the app's own broadcasts reach it
        ContextCompat.registerReceiver(this, newthumb_receiver, statusIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private boolean testLandscapeMode() {
        return false;
    }

    /**
     * The constant's name serves as the bundle key in onSaveInstanceState.
     */
    private enum INSTANCESTATE {
        resumeCount
    }


}
