/*
 * Decodes an animated GIF file into a Movie and plays it in a loop, scaled down to fit its measure
 * spec and centered. setMovieFile first downloads the file when it is missing and a URL is given.
 * _setMovieFile then decodes it on a background thread, with one decode at a time across all
 * instances, and posts the result to the handler created at construction. onMeasure derives the
 * scale, onLayout the centering offsets, and onDraw picks the frame from elapsed uptime and asks
 * for the next frame while the view is visible. inVisibleRange and notInVisibleRange reload or
 * drop the decoded movie.
 */
package com.leaf.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Semaphore;

public class GifMovieView extends View {
    /**
     * Loop length used when the movie reports a duration of zero, so the modulo in
     * updateAnimationTime never divides by zero.
     */
    private static final int DEFAULT_MOVIE_DURATION = 1000;

    public File movieFile;
    public String movieFileUrl;
    private final Object lockObj = new Object();
    /**
     * Set when a decode starts and cleared when its result is handed over; notInVisibleRange also
     * clears it, which makes the handler callback discard a decode still in flight.
     */
    boolean loadingMovie = false;
    boolean setClickableOnLoad = false;
    /**
     * Static, so it is shared by every instance: only one decode runs at a time. The single permit
     * is acquired by the decode thread and released by it when it finishes.
     */
    private static final Semaphore semaphore = new Semaphore(1, true);
    private Handler myHandler;
    /**
     * Set by checkScrollViewPositionBeforeFirstRegen; while non-null, the next load first checks
     * where the view is on screen, and the field is then cleared.
     */
    private MyScrollView containingScrollView;
    private Context ctx;

    private Movie mMovie;

    /**
     * Uptime at which frame zero was shown; zero means playback has not started, and setPaused
     * shifts it so playback resumes at mCurrentAnimationTime.
     */
    private long mMovieStart;
    private int mCurrentAnimationTime = 0;

    private float mLeft;
    private float mTop;
    /**
     * Factor of at most 1 from onMeasure, applied to the canvas so the movie fits the size it was
     * given.
     */
    private float mScale;

    private int mMeasuredMovieWidth;
    private int mMeasuredMovieHeight;

    private volatile boolean mPaused = false;
    private boolean mVisible = true;

    /**
     * Basic constructors
     *
     * @param context
     */
    public GifMovieView(Context context) {
        this(context, null);
        ctx = context;
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        ctx = context;
    }

    public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
        setViewAttributes(context, attrs, defStyle);
    }

    /**
     * Sets View attributes
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    private void setViewAttributes(Context context, AttributeSet attrs, int defStyle) {
        /**
         * Starting from HONEYCOMB, draw the Movie on a software layer.
         */
        myHandler = new Handler();

        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setMovieFile(Context ctx, final File file, String url) {
        movieFileUrl = url;

        // Loads directly when there is nothing to download: no file (then _setMovieFile returns at
        // once), the file already exists, or there is no URL. Otherwise it downloads into the file
        // and loads from the completion runnable.
        if (file == null || file.exists() || url == null || url.length() < 1) {
            _setMovieFile(file, movieFileUrl);
        } else {
            Runnable downloadDone = new Runnable() {
                @Override
                public void run() {
                    _setMovieFile(file, movieFileUrl);
                }
            };

            LeafHttp.downloadFileAsync(ctx, movieFileUrl, file, null,
                    downloadDone, null);
        }

    }

    private void _setMovieFile(File file, String url) {
        if (file == null) return;

        synchronized (lockObj) {
            // Starts a load only for a different file or when no load is running. A repeat request
            // for the same file during a load just returns.
            if (movieFile == null
                    || !file.getAbsolutePath().equals(movieFile.getAbsolutePath())
                    || !loadingMovie) {

                movieFile = file;
                if (containingScrollView != null) {
                    // getLocationOnScreen fills x and y; a y of 0 is taken to mean the view has
                    // not been laid out yet.
                    int[] thisPos = new int[]{0, 0};
                    this.getLocationOnScreen(thisPos);
                    // check in case the view has not layout
                    if (thisPos[1] == 0) {
                        // Retries the whole load once the view has a size.
                        LeafUI.onSizeReady(ctx, this, new LeafUI.SizeReadyCallback() {
                            @Override
                            public void sizeReady(View sizeReadyView) {
                                _setMovieFile(movieFile, movieFileUrl);
                            }
                        });
                        return;
                    } else if (!containingScrollView.isViewInVisibleRange(this)) {
                        containingScrollView = null;
                        return;
                    } else {
                        containingScrollView = null; //only check the first time
                    }
                }

                loadingMovie = true;
                //really load movie

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Waits until no other instance is decoding.
                            semaphore.acquire();
                        } catch (InterruptedException e) {
                            LeafUtility.log("semaphore interrupted");
                        }
                        try {

                            FileInputStream movieStream = new FileInputStream(movieFile);
                            final Movie movie;
                            try {
                                // If the data cannot be decoded, this yields null, mMovie stays
                                // null, and onMeasure falls back to the suggested minimum size.
                                movie = Movie.decodeStream(movieStream);
                            } finally {
                                movieStream.close();
                            }

                            // The movie and layout are set through the handler created at
                            // construction, so they run on that thread rather than on the decode
                            // thread.
                            myHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Dropped when notInVisibleRange cleared the load meanwhile.
                                    if (loadingMovie) {
                                        mMovie = movie;
                                    }
                                    loadingMovie = false;
                                    // Measures again with the new movie so that mScale, the
                                    // measured size and the centering offsets are recomputed.
                                    requestLayout();

                                    if (setClickableOnLoad) {
                                        setClickable(true);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Clearing the flag after a failed open or decode lets a later request
                            // for the same file start again.
                            loadingMovie = false;
                        }

                        // Reached after both the success path and the caught failure, so the next
                        // waiting decode can proceed.
                        semaphore.release();
                    }
                }).start();
            } else {
                LeafUtility.log("return");
            }

        }
    }

    /**
     * Sets a Movie instance to draw animation from
     *
     * @param movie the Movie
     */
    public void setMovie(Movie movie) {
        mMovie = movie;
        requestLayout();
    }


    /**
     * @return the Movie
     */
    public Movie getMovie() {
        return mMovie;
    }

    /**
     * Sets animation time to some value
     *
     * @param animationTime time to set
     */
    public void setMovieTime(int animationTime) {
        mCurrentAnimationTime = animationTime;
        invalidate();
    }

    /**
     * Sets the playback state of the Movie object and invalidates View to
     * refresh Movie animation
     *
     * @param paused true if Movie playback should be paused
     */
    public void setPaused(boolean paused) {
        this.mPaused = paused;

        if (!paused) {
            // Rebases the start so the clock continues from the stored time: paused at 400 ms and
            // resumed at uptime 10000 gives a start of 9600, and the next frame is at (10000 -
            // 9600) % dur = 400.
            mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;

        }

        invalidate();
    }

    /**
     * @return Whether playback currently paused or not
     */
    public boolean isPaused() {
        return this.mPaused;
    }

    public void setClickableOnLoad(boolean b) {
        setClickableOnLoad = b;
    }

    /**
     * Makes the view visible, switches the scroll view into hiding non-visible images, and stores
     * it so the next load checks this view's position once before decoding.
     */
    public void checkScrollViewPositionBeforeFirstRegen(MyScrollView sv) {
        setVisibility(VISIBLE);
        sv.setHideNonVisibleImages(true);
        sv.checkGifMovieView = true;
        this.containingScrollView = sv;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float scaleX;
        float scaleY;
        int w;
        int h;

        if (mMovie != null) {
            // Natural size including padding, before any scaling.
            w = mMovie.width() + this.getPaddingLeft() + this.getPaddingRight();
            h = mMovie.height() + this.getPaddingTop() + this.getPaddingBottom();

            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int measureMaxWidth = MeasureSpec.getSize(widthMeasureSpec);

                if (w > measureMaxWidth) {
                    // Only ever shrinks: with w = 800 and a maximum of 400, scaleX = 2; with h =
                    // 300 and a maximum of 500, scaleY = 1; mScale = 1 / 2 = 0.5 and the measured
                    // size is 400 x 150.
                    scaleX = (float) w / (float) measureMaxWidth;
                } else {
                    scaleX = 1.0f;
                }
            } else {
                scaleX = 1.0f;
            }

            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int measureMaxHeight = MeasureSpec.getSize(heightMeasureSpec);

                if (h > measureMaxHeight) {
                    scaleY = (float) h / (float) measureMaxHeight;
                } else {
                    scaleY = 1.0f;
                }
            } else {
                scaleY = 1.0f;
            }

            mScale = 1.0f / Math.max(scaleX, scaleY);

            mMeasuredMovieWidth = (int) (w * mScale);
            mMeasuredMovieHeight = (int) (h * mScale);

            setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
        } else {
            // With no movie yet, the view takes only its suggested minimum size.
            setMeasuredDimension(getSuggestedMinimumWidth(),
                    getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        /**
         * Calculate left / top for drawing in center
         */
        mLeft = (getWidth() - mMeasuredMovieWidth) / 2.0f;
        mTop = (getHeight() - mMeasuredMovieHeight) / 2.0f;

        mVisible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie != null) {
            if (!mPaused) {
                updateAnimationTime();
                drawMovieFrame(canvas);
                // Requests the next frame only while mVisible is true, so a hidden view stops
                // looping until a visibility callback calls invalidateView again.
                invalidateView();
            } else {
                drawMovieFrame(canvas);
            }
        }

    }

    private void invalidateView() {
        if (mVisible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Calculate current animation time
     */
    private void updateAnimationTime() {
        long now = SystemClock.uptimeMillis();

        // Zero means playback has not started or was reset by notInVisibleRange, so the loop
        // counts from now.
        if (mMovieStart == 0) { // first time
            mMovieStart = now;
        }

        int dur = mMovie.duration();

        if (dur == 0) {
            dur = DEFAULT_MOVIE_DURATION;
        }

        // Position inside the loop: with dur = 1000, a start of 5000 and now = 7350, the time is
        // 2350 % 1000 = 350.
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
    }

    /**
     * Draw current GIF frame
     */
    private void drawMovieFrame(Canvas canvas) {
        mMovie.setTime(mCurrentAnimationTime);

        // The saved layer confines the scale to this frame; restore undoes it before anything else
        // draws.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        canvas.scale(mScale, mScale);

        // The offsets are divided by mScale because the canvas is already scaled: mLeft = 20 at a
        // scale of 0.5 becomes 40 movie units, which lands 20 pixels in.
        mMovie.draw(canvas, getPaddingLeft() + mLeft / mScale, getPaddingTop() + mTop / mScale);
        canvas.restore();

    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Turning the screen off stops frame requests; turning it on resumes them.
        mVisible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        mVisible = visibility == VISIBLE;
        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == VISIBLE;
        invalidateView();
    }

    public void inVisibleRange() {
        // Only reloads when a file is known but its movie was dropped, and restarts the clock so
        // playback begins from the current time.
        if (movieFile != null && getMovie() == null) {
            setPaused(false);
            _setMovieFile(movieFile, movieFileUrl);
        }
    }

    public void notInVisibleRange() {
        // Clearing the flag before setMovie(null) discards any decode still in flight and lets a
        // later inVisibleRange start a fresh load.
        loadingMovie = false;
        mMovieStart = 0;
        mCurrentAnimationTime = 0;
        setMovie(null);
    }
}
