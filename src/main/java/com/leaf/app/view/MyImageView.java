package com.leaf.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.leaf.app.util.UI;
import com.leaf.common.LeafUI;

/**
 * The app's image view: the library's MyImageView, plus the profile and group photos of the app.
 */
public class MyImageView extends com.leaf.common.view.MyImageView {

    // Source types of the photos below; sourceContent holds the user or group id.
    public static final String SOURCE_PROFILE = "profile";
    public static final String SOURCE_GROUP = "group";

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setupProfilePhoto(final int userid) {
        if(getWidth()==0) {

            LeafUI.onSizeReady(ctx, this, new LeafUI.SizeReadyCallback() {
                @Override
                public void sizeReady(View view) {
                    MyImageView.this.setupProfilePhoto(userid);
                }
            });

        } else { setupProfilePhoto(userid, getWidth()); }
    }

    public void setupProfilePhoto(int userid, int px) {
        // The tag is how LeafActivity.__refreshProfilePhoto finds this view once a newer photo is
        // downloaded.
        setTag("pp" + userid);
        setupPhoto(SOURCE_PROFILE, userid, px, px, true);
    }

    public void setupGroupPhoto(final int gid) {
        if(getWidth()==0) {

            LeafUI.onSizeReady(ctx, this, new LeafUI.SizeReadyCallback() {
                @Override
                public void sizeReady(View view) {
                    MyImageView.this.setupGroupPhoto(gid);
                }
            });

        } else { setupGroupPhoto(gid, getWidth()); }
    }

    public void setupGroupPhoto(int gid, int widthPx) {
        setupGroupPhoto(gid, widthPx, widthPx, true);
    }

    public void setupGroupPhoto(int gid, int wpx, int hpx, boolean createnow) {
        // Found by LeafActivity.__refreshGroupPhoto.
        setTag("gp" + gid);
        setupPhoto(SOURCE_GROUP, gid, wpx, hpx, createnow);
    }

    private void setupPhoto(String type, int id, int wpx, int hpx, boolean createnow) {
        setupCount++;
        canRegenerate = true;
        sourceType = type;
        sourceContent = id+"";
        widthPx = wpx;
        heightPx = hpx;
        if(createnow) regenerate();
    }

    @Override
    protected void _regenerate() {
        if(SOURCE_PROFILE.equals(sourceType) || SOURCE_GROUP.equals(sourceType)) {
            final boolean profile = SOURCE_PROFILE.equals(sourceType);
            final int id = Integer.parseInt(sourceContent);
            final int count = setupCount;
            Runnable run = new Runnable() { @Override public void run() {
                // UI reads the photo folder or falls back to the default picture, and asks
                // GetPhotoIntentService for a newer photo.
                final Bitmap b = profile ? UI.getProfilePhotoBitmap(ctx, id, widthPx, false, true)
                                         : UI.getGroupPhotoBitmap(ctx, id, widthPx, heightPx, false, true);
                post(new Runnable() { @Override public void run() {
                    if(count != setupCount) return;
                    recycleAction();
                    setVisibility(View.VISIBLE);
                    setImageBitmap(b);
                    loadedAction();
                } });
            } };
            if(runAsync) tpe.submit(run);
            else run.run();
        }
        // The library matches none of its own types here and only clears runAsyncOnce.
        super._regenerate();
    }
}
