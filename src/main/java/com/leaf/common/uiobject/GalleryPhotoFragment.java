/*
 * Shows one photo, loaded from a local file, an app cache entry or a drawable resource id.
 * newInstance packs the source strings, an optional scale type and a sample value into the
 * argument bundle, and onCreate unpacks them. onCreateView inflates the image layout and keeps a
 * weak reference to its image view, and onActivityCreated then configures that view and its tap
 * handler. The gallery index and click listener are set directly on the instance, not in the
 * bundle. Later resumes ask the image to regenerate, and onDestroy releases the view's bitmap and
 * drawable.
 */
package com.leaf.common.uiobject;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.R;
import com.leaf.common.view.MyImageView;

import java.io.File;
import java.lang.ref.WeakReference;

public class GalleryPhotoFragment extends Fragment {

    private static final String IMAGE_URL = "theurl";
    private static final String IMAGE_CACHEPREFIX = "cacheprefix";
    private static final String IMAGE_FOLDERPATH = "folderpath";
    private static final String IMAGE_FILEPATH = "filepath";
    private static final String IMAGE_SCALETYPE = "scaletype";
    private static final String IMAGE_SAMPLEADD = "sampleadd";
    private String photoUrl;
    private String cachePrefix;
    private String folderPath;
    private String filePath;
    private int index;
    /**
     * Negative means no override; onActivityCreated then picks a value from the platform level.
     */
    private int sampleAdd = -1;
    /**
     * Null leaves the image view's own scale type; CENTER_INSIDE is the only value ever restored
     * from the arguments.
     */
    private ImageView.ScaleType scaleType = null;

    /**
     * Not kept in the bundle, so a fragment the system recreates has a null listener and an index
     * of 0, and taps fall back to opening the viewer.
     */
    public PhotoGalleryView.PhotoGalleryViewOnPhotoClick onPhotoClickListener;
    /**
     * Held weakly, so this reference alone does not keep the image view alive.
     */
    private WeakReference<MyImageView> mImageViewRef;

    public static Fragment newInstance(int index, String photoUrl, String cachePrefix, String path, String filePath, PhotoGalleryView.PhotoGalleryViewOnPhotoClick clickListener) {
        // Short form: no scale type, and a sampleAdd of -1, which means no override.
        return newInstance(index, photoUrl, cachePrefix, path, filePath, clickListener, null, -1);
    }

    public static Fragment newInstance(int index, String photoUrl, String cachePrefix, String path, String filePath, PhotoGalleryView.PhotoGalleryViewOnPhotoClick clickListener, ImageView.ScaleType scaleType, int sampleAdd) {
        final GalleryPhotoFragment f = new GalleryPhotoFragment();

        final Bundle args = new Bundle();
        args.putString(IMAGE_URL, photoUrl);
        args.putString(IMAGE_CACHEPREFIX, cachePrefix);
        args.putString(IMAGE_FOLDERPATH, path);
        args.putString(IMAGE_FILEPATH, filePath);
        // Stored as the enum's name string; onCreate compares it only against CENTER_INSIDE.
        args.putString(IMAGE_SCALETYPE, scaleType == null ? null : scaleType.toString());
        args.putInt(IMAGE_SAMPLEADD, sampleAdd);
        f.setArguments(args);
        f.onPhotoClickListener = clickListener;
        f.index = index;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no bundle at all the fields become empty strings, but a present bundle that lacks a
        // key gives null. Because onActivityCreated tests for null, a missing bundle leaves
        // folderPath non-null and takes the local-file branch.
        photoUrl = getArguments() != null ? getArguments().getString(IMAGE_URL) : "";
        cachePrefix = getArguments() != null ? getArguments().getString(IMAGE_CACHEPREFIX) : "";
        folderPath = getArguments() != null ? getArguments().getString(IMAGE_FOLDERPATH) : "";
        filePath = getArguments() != null ? getArguments().getString(IMAGE_FILEPATH) : "";
        String scaleTypeStr = getArguments() != null ? getArguments().getString(IMAGE_SCALETYPE) : "";
        if (scaleTypeStr != null && scaleTypeStr.length() > 0) {
            if (scaleTypeStr.equals(ImageView.ScaleType.CENTER_INSIDE.toString())) scaleType = ImageView.ScaleType.CENTER_INSIDE;
        }
        // Reads the value newInstance stored, which is -1 when the short factory was used.
        sampleAdd = getArguments() != null ? getArguments().getInt(IMAGE_SAMPLEADD) : -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.infl_full_imageview, container, false);
        mImageViewRef = new WeakReference<MyImageView>((MyImageView) v.findViewById(R.id.image_view));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // photoUrl serves as the image view's tag. When no folder or cache prefix is given, it is
        // also read as a numeric resource id.
        if (mImageViewRef != null && photoUrl != null) {
            mImageViewRef.get().setTag(photoUrl);
            // The default sample value is 2 below API 11 and 0 otherwise. Any non-negative value
            // passed to the factory replaces it.
            int smpAdd = Build.VERSION.SDK_INT < 11 ? 2 : 0;
            if (sampleAdd >= 0) smpAdd = sampleAdd;

            // Loading bounds are 240 dp high and the full screen width.
            int maxHeight = LeafUI.convertDpToPx(getActivity(), 240);
            int maxWidth = LeafUI.getScreenWidth(getActivity());
            mImageViewRef.get().sampleAdd = smpAdd;
            mImageViewRef.get().runAsync = false;
            if (scaleType != null) {
                mImageViewRef.get().setScaleType(scaleType);
            }

            // Source priority is folderPath first, where an explicit filePath wins over folder
            // plus file name, then cachePrefix, then a positive integer in photoUrl. If none of
            // these applies, no image is set up.
            if (folderPath != null) { //local photo
                final File file;
                if (this.filePath != null) file = new File(filePath);
                else file = new File(folderPath, LeafUtility.getFilenameFromPath(photoUrl));
                mImageViewRef.get().setupUrlPhoto_LocalOnly(photoUrl, 0, file, maxWidth, maxHeight);
            } else if (cachePrefix != null) { //web photo
                mImageViewRef.get().setupUrlPhoto_CacheOnly(photoUrl, 0, cachePrefix, maxWidth, maxHeight);
            } else if (LeafUtility.parseIntOrZero(photoUrl) > 0){ //view res
                mImageViewRef.get().setupResourcePhoto(LeafUtility.parseIntOrZero(photoUrl), maxWidth, maxHeight);
            }
            mImageViewRef.get().isShowingImage = false;
            mImageViewRef.get().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A supplied listener takes over. Otherwise the file is resolved by checking
                    // cachePrefix before filePath and folderPath, which is a different order from
                    // the loading above.
                    if (onPhotoClickListener != null) {
                        onPhotoClickListener.onPhotoClick(index, photoUrl);
                    } else {
                        final String filename =  LeafUtility.getFilenameFromPath(photoUrl);
                        final File file;
                        // Cache files are named as the prefix plus the URL's file name, inside the
                        // app cache directory.
                        if (cachePrefix != null) file = new File(getActivity().getCacheDir(), cachePrefix + filename);
                        else if (filePath != null) file = new File(filePath);
                        else if (folderPath != null) file = new File(folderPath, filename);
                        else return ;

                        // Taps do nothing until the resolved file exists.
                        if (!file.exists()) return ;
                        LeafUtility.openViewPhotoActivity_WebPhoto(getActivity(), photoUrl, file);
                    }
                }
            });

        }
    }

    /**
     * Counts resumes so that the first one, which follows creation and setup, is skipped.
     */
    int resumecount = 0;
    @Override
    public void onResume() {
        resumecount++;
        if (resumecount > 1) {
            // On every later resume, asks the view to rebuild its image if it has none.
            mImageViewRef.get().regenerateIfNoImage();
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageViewRef == null) return ;
        mImageViewRef.get().isShowingImage = false;
        if (mImageViewRef.get().getBackground() != null) {
            mImageViewRef.get().getBackground().setCallback(null);
        }
        // Recycles the bitmap. A drawable that is not a BitmapDrawable, or a null drawable, throws
        // here, and the exception is ignored.
        try {
            ((BitmapDrawable)mImageViewRef.get().getDrawable()).getBitmap().recycle();
        }
        catch (Exception e) {}

        try {
            // Clears the drawable so the view no longer points at the recycled bitmap.
            mImageViewRef.get().setImageDrawable(null);
        }
        catch (Exception e) {}

    }

}
