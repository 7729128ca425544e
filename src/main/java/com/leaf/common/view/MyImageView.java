/*
 * Shows a bitmap from one of three sources: a drawable resource id, a file path, or a URL with an
 * optional cache prefix and local file. Each setup call waits for a laid-out width through
 * LeafUI.onSizeReady, records the source and target size in the public source fields, and bumps
 * setupCount. regenerate then checks scroll-view position and container visibility. _regenerate
 * branches on sourceType and decodes on one of two single-thread executors, then posts the result
 * back to the view. Background loads drop their result if setupCount has changed since they were
 * submitted. post() holds runnables while the view is detached and flushes them in order on
 * attach.
 */
package com.leaf.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyImageView extends ImageView {

    /**
     * tpe runs resource and file decodes, and URL loads whose local file already exists; tpe_url
     * runs URL loads without a local file, so those queue separately from local decodes.
     */
    protected static final ExecutorService tpe = Executors.newSingleThreadExecutor();
    protected static final ExecutorService tpe_url = Executors.newSingleThreadExecutor();

    /**
     * Read and written only while holding the postQueue lock, so the attach flag and the queue
     * change together.
     */
    private boolean attached;
    /**
     * Runnables passed to post() while detached, kept in submission order until
     * onAttachedToWindow.
     */
    private List<Runnable> postQueue = new ArrayList<Runnable>();

//  Characteristic
    public PorterDuff.Mode filterMode = PorterDuff.Mode.SRC_ATOP;

    /**
     * Each setup call increments this; async loaders capture it at submit time and discard their
     * bitmap if it differs when decoding ends.
     */
    public int setupCount = 0;
    /**
     * Set by every setup; regenerateIfNeeded and regenerateOnResume do nothing until a source has
     * been recorded.
     */
    public boolean canRegenerate = false;
    /**
     * Set true by regenerate before the decode finishes, and cleared by recycle; while true,
     * regenerate returns at once.
     */
    public boolean isShowingImage = false;
    public boolean runAsync = true;
    /**
     * When true, regenerate forces runAsync on, and _regenerate then turns both off, so only the
     * next load is async and later ones run on the caller's thread where the branch allows it.
     */
    public boolean runAsyncOnce = false;
    /**
     * When nonzero, it is applied as the background after the image is recycled.
     */
    public int backgroundColor = 0;
    /**
     * Passed to every LeafUI decode helper; recycle's pause path sets it to 40 for one pass, and
     * autoIncreaseSampleAddAndRegenerate raises it on failure.
     */
    public int sampleAdd = 0;
    public boolean autoIncreaseSamplingOnError = false;
    public int filterColor = 0;
    /**
     * One-shot flag: onMeasure clears it after the first measure that finds a bitmap.
     */
    public boolean isFullWidthFloatHeightMode = false;

    protected Context ctx;
    /**
     * Meaning depends on sourceType: RESOURCE stores the resource id as a decimal string. FILE
     * stores the path, with the default resource id in sourceContent2. URL stores the URL, the
     * default id in sourceContent2, the cache prefix in sourceContent3, and the local file path or
     * "" in sourceContent4.
     */
    public String sourceType;
    public String sourceContent;
    public String sourceContent2;
    public String sourceContent3;
    public String sourceContent4;
    public int widthPx;
    public int heightPx;

    /**
     * Set by recycle when it releases the image during pause; regenerateOnResume only reloads when
     * this is true.
     */
    public boolean regenOnResume = false;
    public boolean blurOnPause = false;
    public boolean setClickableOnLoad = false;

//  Scrolling checking
    public MyScrollView containingScrollView;
    public View containerToCheckVisibilityBeforeDisplaying;
    public View viewToHideAfterDone;

    public class SourceType
    {
        public static final String RESOURCE = "resource";
        public static final String FILE = "file";
        public static final String URL = "url";

        protected SourceType() {}
    }

    public MyImageView(Context context) {
        super(context);
        ctx = context;
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        parseAttrs(attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
        parseAttrs(attrs);
    }

    private void parseAttrs(AttributeSet attrs) {
        // A colorfilter given as a resource reference wins over a literal color string;
        // Color.parseColor throws on a string it cannot parse.
        int colorfilter_res = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "colorfilter", 0);
        String colorfilter_str = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "colorfilter");
        int srcResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "src", 0);
        // regen defaults to true and becomes createnow, so an XML src is displayed as soon as the
        // view has a size.
        boolean regen = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "regen", true);

        if(colorfilter_res > 0) {
            filterColor = getResources().getColor(colorfilter_res);
        } else if(colorfilter_str != null) {
            filterColor = Color.parseColor(colorfilter_str);
        }
        if(srcResId > 0) {
            // During inflation getWidth() is 0, so this defers through onSizeReady before
            // recording the source.
            setupResourcePhoto(srcResId, regen);
        }
    }

    // Runnables posted while detached are queued and flushed here
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Holding the lock while flushing stops a concurrent post() from queuing a runnable after
        // the queue has been emptied.
        synchronized(postQueue) {
            attached = true;
            Iterator<Runnable> it = postQueue.iterator();
            while(it.hasNext()) {
                super.post(it.next());
                it.remove();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // From here on, post() queues runnables instead of handing them to View.post.
        synchronized(postQueue) { attached = false; }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        boolean doNotDefaultMeasure = false;
        // Sizes the view to the measured width and keeps the bitmap's aspect ratio. For example, a
        // width of 1080 with a 400x300 bitmap gives ceil(1080/400*300) = 810.
        if(isFullWidthFloatHeightMode)
        {
            Bitmap bmp = null;
            try{
                // A null drawable or a non-BitmapDrawable throws here and is swallowed, so bmp
                // stays null and the default measure runs.
                BitmapDrawable dr = (BitmapDrawable) getDrawable();
                bmp = dr.getBitmap();
            }
            catch(Exception e){}

            if(bmp != null)
            {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = (int) Math.ceil( (float)width/bmp.getWidth() * bmp.getHeight() );
                setMeasuredDimension(width, height);

                // The size is also written into the layout params so later layout passes keep it
                // after the flag is cleared.
                getLayoutParams().height = height;
                getLayoutParams().width = width;

                doNotDefaultMeasure = true;
                isFullWidthFloatHeightMode = false;
            }
        }
        if(doNotDefaultMeasure == false) { super.onMeasure(widthMeasureSpec, heightMeasureSpec); }
    }

    @Override
    public void setImageAlpha(int a) {
        // Below API 16 the same value goes through setAlpha instead.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            super.setImageAlpha(a);
        else setAlpha(a);
    }

    @Override
    public boolean post(Runnable runnable) {
        // Returns true even when only queued, since the runnable will run after the next attach.
        synchronized(postQueue) {
            if(attached==true) {
                return super.post(runnable);
            } else {
                postQueue.add(runnable);
                return true;
            }
        }
    }

    public void setupResourcePhoto(final int resId) { setupResourcePhoto(resId, true); }

    public void setupResourcePhoto(final int resId, final boolean createnow) {
        int w = getWidth();
        int h = getHeight();
        // Only width is tested; a zero width means no layout yet, so the same call is retried once
        // onSizeReady reports a size.
        if(w==0) {

            LeafUI.onSizeReady(ctx, this, new LeafUI.SizeReadyCallback() {
                @Override
                public void sizeReady(View view) {
                    MyImageView.this.setupResourcePhoto(resId, createnow);
                }
            });

        } else { setupResourcePhoto(resId, w, h, createnow); }
    }

    public void setupResourcePhoto(int resId, int wpx, int hpx) {
        setupResourcePhoto(resId, wpx, hpx, true);
    }

    public void setupResourcePhoto(int resId, int wpx, int hpx, boolean createnow) {
        // Bumping the count makes any in-flight file or URL load from an earlier setup discard its
        // result.
        setupCount++;
        canRegenerate = true;
        sourceType = SourceType.RESOURCE;
        sourceContent = resId+"";
        widthPx = wpx;
        heightPx = hpx;
        // With createnow false the source is only recorded; a later regenerate or
        // regenerateIfNeeded displays it.
        if(createnow) regenerate();
    }

    public void setupFilePhoto(final String filepath, final int defaultResId) {
        int w = getWidth();
        int h = getHeight();
        if(w==0) {

            LeafUI.onSizeReady(ctx, this, new LeafUI.SizeReadyCallback() {
                @Override
                public void sizeReady(View view) {
                    MyImageView.this.setupFilePhoto(filepath, defaultResId);
                }
            });

        } else { setupFilePhoto(filepath, defaultResId, w, h); }
    }

    public void setupFilePhoto(String filepath, int defaultResId, int wpx, int hpx) {
        setupFilePhoto(filepath, defaultResId, wpx, hpx, true);
    }

    public void setupFilePhoto(String filepath, int defaultResId, int wpx, int hpx, boolean createnow) {
        setupCount++;
        canRegenerate = true;
        sourceType = SourceType.FILE;
        sourceContent = filepath;
        sourceContent2 = defaultResId+"";
        widthPx = wpx;
        heightPx = hpx;
        if(createnow) regenerate();
    }

    /**
     * A null localfile is stored as "", which _regenerate treats as having no local file.
     */
    private void setupUrlPhoto(String fileurl, int defaultResId, String cacheprefix, File localfile, int wpx, int hpx)
    {
        setupCount++;
        canRegenerate = true;
        sourceType = SourceType.URL;
        sourceContent = fileurl;
        sourceContent2 = defaultResId+"";
        sourceContent3 = cacheprefix;
        sourceContent4 = localfile!=null? localfile.getAbsolutePath() : "";
        widthPx = wpx;
        heightPx = hpx;
        regenerate();
    }

    /**
     * Set up a photo to load. Will immediately $regenerate for you.
     */
    public void setupUrlPhoto_CacheOnly(final String fileurl, final int defaultResId, final String cachePrefix)
    {
        int w = getWidth();
        int h = getHeight();
        if(w==0) {
            LeafUtility.log("not ready");

            LeafUI.onSizeReady(ctx, this, new LeafUI.SizeReadyCallback() {
                @Override
                public void sizeReady(View view) {
                    MyImageView.this.setupUrlPhoto_CacheOnly(fileurl, defaultResId, cachePrefix);
                }
            });

        } else { setupUrlPhoto(fileurl, defaultResId, cachePrefix, null, w, h); }
    }

    public void setupUrlPhoto_CacheOnly(String fileurl, int defaultResId, String cacheprefix, int wpx, int hpx)
    { setupUrlPhoto(fileurl, defaultResId, cacheprefix, null, wpx, hpx); }

    /**
     * Set up a photo to load. Will immediately $regenerate for you.
     */
    public void setupUrlPhoto_LocalOnly(final String fileurl, final int defaultResId, final File localfile)
    {
        int w = getWidth();
        int h = getHeight();
        if(w==0) {

            LeafUI.onSizeReady(ctx, this, new LeafUI.SizeReadyCallback() {
                @Override
                public void sizeReady(View view) {
                    MyImageView.this.setupUrlPhoto_LocalOnly(fileurl, defaultResId, localfile);
                }
            });

        } else { setupUrlPhoto(fileurl, defaultResId, null, localfile, w, h); }
    }

    public void setupUrlPhoto_LocalOnly(String fileurl, int defaultResId, File localfile, int wpx, int hpx)
    { setupUrlPhoto(fileurl, defaultResId, null, localfile, wpx, hpx); }

    /**
     * Makes the view visible, turns on hiding of off-screen images in the scroll view, and keeps
     * the scroll view so regenerate waits until this view is in range.
     */
    public void checkScrollViewPositionBeforeFirstRegen(MyScrollView sv) {
        setVisibility(View.VISIBLE);
        sv.setHideNonVisibleImages(true);
        containingScrollView = sv;
    }

    public void checkContainerVisibilityBeforeRegen(View containerToCheckVisibilityBeforeDisplaying) {
        this.containerToCheckVisibilityBeforeDisplaying = containerToCheckVisibilityBeforeDisplaying;
    }

    public void setViewToHideAfterDone(View v) {this.viewToHideAfterDone = v;}

    public void setClickableOnLoad(boolean b) {setClickableOnLoad = b;}
//---------------------------------------------------------------------------------------
    public void recycle() {recycle(false);}
    public void recycle(boolean duringOnPause) {
        // On API 11 and above, a pause never releases the image; regenerateOnResume skips those
        // versions too.
        if(duringOnPause && Build.VERSION.SDK_INT >= 11) return;

        // Calling this twice, or before anything is shown, does nothing.
        if(isShowingImage==false) return;
        isShowingImage = false;
        if(duringOnPause) regenOnResume = true;

        // Pause with blur reloads the same source synchronously at sampleAdd 40, replacing the
        // full image. Afterwards isShowingImage is reset to false so regenerateOnResume will load
        // it again, and the caller's runAsync and sampleAdd are restored. Only the resource branch
        // truly honours runAsync false; a FILE source still decodes on tpe.
        if(duringOnPause && blurOnPause) {
            boolean async = this.runAsync;
            int sampleAdd = this.sampleAdd;
            this.runAsync = false;
            this.sampleAdd = 40;
            regenerate();
            isShowingImage = false;
            this.runAsync = async;
            this.sampleAdd = sampleAdd;
        } else {
            recycleAction();
            if(backgroundColor!=0) setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Only non-resource sources have their bitmap recycled. A null or non-bitmap drawable makes
     * the try fail silently, and the drawable is cleared in every case.
     */
    public void recycleAction() {
        if(sourceType != null && sourceType.equals(SourceType.RESOURCE) == false) {
            try{
                BitmapDrawable dr = (BitmapDrawable) getDrawable();
                Bitmap bmp = dr.getBitmap();
                if(bmp.isRecycled() == false) bmp.recycle();
            }catch(Exception e){}
        }
        setImageDrawable(null);
    }

//---------------------------------------------------------------------------------------
    public void regenerateIfNeeded() {
        // Requires a recorded source and nothing currently shown, then reloads only if the view
        // has no drawable.
        if(canRegenerate==false) return;
        if(isShowingImage) return;
        regenerateIfNoImage();
    }

    public void regenerateIfNoImage() {
        if(getDrawable()==null) regenerate();
    }

    public void regenerateOnResume() {
        // Mirrors recycle: only pre-API-11 pauses release images. The view reloads if a blurred
        // copy replaced it or the drawable is empty.
        if(Build.VERSION.SDK_INT >= 11) return;

        if(canRegenerate==false) return;
        if(isShowingImage) return;
        if(regenOnResume==false) return;
        if( blurOnPause ||
            getDrawable()==null ) regenerate();
    }

    public void regenerate() {
        // isShowingImage is set before the asynchronous decode, so repeated calls during a load do
        // not start a second one.
        if(isShowingImage) return;

        if(containingScrollView!=null) {
            // A screen Y of 0 is taken to mean the view has not been positioned yet, so the check
            // is retried once onSizeReady fires.
            int[] scrloc = new int[]{0,0};
            getLocationOnScreen(scrloc);
            if(scrloc[1] == 0) {

                LeafUI.onSizeReady(ctx, this, new LeafUI.SizeReadyCallback() {
                    @Override
                    public void sizeReady(View view) {
                        MyImageView.this.regenerate();
                    }
                });

                return;
            }

            // If out of range, it returns with isShowingImage still false, so a later call can
            // load the image.
            if(containingScrollView.isViewInVisibleRange(this) == false) return;
        }

        if(containerToCheckVisibilityBeforeDisplaying!=null) {
            if(containerToCheckVisibilityBeforeDisplaying.getVisibility() != View.VISIBLE) return;
        }

        // Clearing the reference means only the first regenerate is gated by scroll position.
        containingScrollView = null;

        // Marked before loading so that concurrent regenerate calls return.
        isShowingImage = true;
        if(runAsyncOnce) runAsync = true;
        _regenerate();
    }

    protected void _regenerate() {
        if(sourceType == null) return;

        if(sourceType.equals(SourceType.RESOURCE)) {
            Runnable run = new Runnable() { @Override public void run() {
                // Runs on tpe, or on the calling thread when runAsync is false; either way the
                // bitmap is applied through the overridden post, so it waits for attachment.
                final Bitmap b = LeafUI.decodeSampledBitmapFromResource(getResources(), Integer.parseInt(sourceContent), widthPx, heightPx, sampleAdd);
                post(new Runnable() { @Override public void run() {
                    // Any exception while swapping in the bitmap triggers the sampling retry
                    // instead of leaving the view half-updated.
                    try{
                        recycleAction();
                        setVisibility(View.VISIBLE);
                        setImageBitmap(b);
                        loadedAction();
                    }
                    catch(Exception e) {autoIncreaseSampleAddAndRegenerate();}
                } });
            } };
            if(runAsync) tpe.submit(run);
            else run.run();

        } else if (sourceType.equals(SourceType.FILE)) {
            // The file branch is always asynchronous and ignores runAsync.
            loadPhotoFromFileToImageViewAsync(ctx, sourceContent, this, widthPx, heightPx, Integer.parseInt(sourceContent2), sampleAdd);

        } else if (sourceType.equals(SourceType.URL)) {
            final String url = sourceContent;
            final String filename = LeafUtility.getFilenameFromPath(url);
            final String cacheprefix = sourceContent3;
            final String localfilepath = sourceContent4;

            File cachedfile = null;
            File localfile = null;

            // The cache file is the app cache dir plus cacheprefix followed by the name
            // LeafUtility.getFilenameFromPath gives for the URL; an empty prefix or path means no
            // such file.
            if(cacheprefix!=null && cacheprefix.length() > 0) cachedfile = new File(ctx.getCacheDir(), cacheprefix+filename);
            if(localfilepath!=null && localfilepath.length() > 0) localfile = new File(localfilepath);

            boolean localexists = cachedfile!=null && cachedfile.exists() || localfile!=null && localfile.exists();
            // It decodes on the caller's thread only when a cached or local copy already exists
            // and runAsync is off; otherwise the load goes to an executor.
            if(localexists && runAsync==false) {
                recycleAction();
                Bitmap bmp = LeafUI.decodeSampledBitmapFromUrlSaveLocal(ctx, url, cacheprefix, new File(localfilepath), widthPx, heightPx, Integer.parseInt(sourceContent2), sampleAdd);
                setImageBitmap(bmp);
                loadedAction();
            } else loadPhotoFromUrlToImageViewAsync(ctx, url, cacheprefix, new File(localfilepath), this, widthPx, heightPx, Integer.parseInt(sourceContent2), sampleAdd);
        }

        // A one-shot async request is used up here, leaving runAsync off for later loads.
        if(runAsyncOnce) {
            runAsync = false;
            runAsyncOnce = false;
        }
    }

    /**
     * Runs after a bitmap is shown. It makes the view clickable if requested, hides the
     * placeholder view once and drops the reference, and tints the current drawable. Any exception
     * is only printed.
     */
    protected void loadedAction()
    {
        try{
            if(setClickableOnLoad) setClickable(true);
            if(viewToHideAfterDone!=null) { viewToHideAfterDone.setVisibility(View.GONE); viewToHideAfterDone = null; }
            if(filterColor != 0) {
                PorterDuffColorFilter pdcf = new PorterDuffColorFilter(filterColor, filterMode);

                Drawable dr = getDrawable();
                dr.setColorFilter(pdcf);
            }
        }catch(Exception e){e.printStackTrace();}
    }

    private void loadPhotoFromUrlToImageViewAsync(final Context ctx, final String url, final String cacheprefix, final File localfile, final MyImageView iv, final int imgdpWidth, final int imgdpHeight, final int defaultImgResId, final int sampleadd) {

        // Records the setupCount in force when the request is made; -1 only if iv is not a
        // MyImageView.
        final int setupCount = (iv instanceof MyImageView)? iv.setupCount : -1;
        Runnable o = new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = LeafUI.decodeSampledBitmapFromUrlSaveLocal(ctx, url, cacheprefix, localfile, imgdpWidth, imgdpHeight, defaultImgResId, sampleadd);

                // A null bitmap leaves the view as it is.
                if(ctx==null || bmp==null) return;

                // A setup call made while decoding replaces this request, so the result is
                // dropped.
                if(setupCount > -1 && iv instanceof MyImageView && setupCount != iv.setupCount)
                {
                    LeafUtility.log("request outdated. setupCount "+setupCount);
                    return;
                }

                iv.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            iv.recycleAction();
                            iv.setVisibility(View.VISIBLE);
                            iv.setImageBitmap(bmp);
                        }
                        catch(Exception e) {autoIncreaseSampleAddAndRegenerate();}
                        // loadedAction is outside the try, so it also runs after a failed swap.
                        iv.loadedAction();
                    }
                });
            }
        };

        // Loads with an existing local file share tpe with other local decodes; the rest go to
        // tpe_url.
        if(localfile != null && localfile.exists())
            tpe.submit(o);
        else
            tpe_url.submit(o);
    }

    private void loadPhotoFromFileToImageViewAsync(final Context ctx, final String filepath, final MyImageView iv, final int imgdpWidth, final int imgdpHeight, final int defaultImgResId, final int sampleadd) {

        final int setupCount = (iv instanceof MyImageView)? iv.setupCount : -1;
        tpe.submit(new Runnable() { @Override public void run() {
            final Bitmap bmp = LeafUI.decodeSampledBitmapFromFile(filepath, imgdpWidth, imgdpHeight, sampleadd);

            if(iv == null) return;
            // The same outdated-request check as the URL loader.
            if(setupCount > -1 && iv instanceof MyImageView && setupCount != iv.setupCount)
            {
                return;
            }

            iv.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        // The old image is cleared first. A null decode falls back to the default
                        // resource when its id is positive, otherwise the view stays empty. The
                        // fallback path skips loadedAction.
                        recycleAction();
                        if(bmp!=null) {
                            iv.setVisibility(View.VISIBLE);
                            iv.setImageBitmap(bmp);
                            iv.loadedAction();
                        } else if(defaultImgResId > 0) {
                            iv.setVisibility(View.VISIBLE);
                            Bitmap defBmp = LeafUI.decodeSampledBitmapFromResource(ctx.getResources(), defaultImgResId, imgdpWidth, imgdpHeight, sampleadd);
                            iv.setImageBitmap(defBmp);
                        }
                    }
                    catch(Exception e) {e.printStackTrace(); autoIncreaseSampleAddAndRegenerate();}
                }
            });
        } });
    }

    /**
     * Escalates sampling at most twice. The first failure takes sampleAdd from 0 to 2 and retries;
     * a failure at 1 or 2 sets it to 4, disables further escalation and retries; above 2 it stops.
     * It calls _regenerate directly, skipping regenerate's visibility checks while isShowingImage
     * stays true.
     */
    protected void autoIncreaseSampleAddAndRegenerate() {
        if(autoIncreaseSamplingOnError == false) return;

        if(sampleAdd==0) sampleAdd = 2;
        else if(sampleAdd <= 2) {
            sampleAdd = 4;
            autoIncreaseSamplingOnError = false;
        }
        else return;

        _regenerate();
    }

}
