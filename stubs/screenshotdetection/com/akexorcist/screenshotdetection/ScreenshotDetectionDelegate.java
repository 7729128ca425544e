// Stand-in for com.akexorcist.screenshotdetection.ScreenshotDetectionDelegate: while started, it
// watches MediaStore's images and reports, on the main thread, each new image whose file path
// contains "screenshot" (any case). Without the permission to read images
// (READ_MEDIA_IMAGES from Android 13, READ_EXTERNAL_STORAGE before) a change is reported as
// onScreenCapturedWithDeniedPermission.
package com.akexorcist.screenshotdetection;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

public class ScreenshotDetectionDelegate {

	public interface ScreenshotDetectionListener {
		void onScreenCaptured(String path);

		void onScreenCapturedWithDeniedPermission();
	}

	private final Activity activity;
	private final ScreenshotDetectionListener listener;
	private String lastPath;

	private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			onImagesChanged(uri != null ? uri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
	};

	public ScreenshotDetectionDelegate(Activity activity, ScreenshotDetectionListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void startScreenshotDetection() {
		activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
	}

	public void stopScreenshotDetection() {
		activity.getContentResolver().unregisterContentObserver(observer);
	}

	private void onImagesChanged(Uri uri) {
		String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			listener.onScreenCapturedWithDeniedPermission();
			return;
		}
		// The newest image under uri (uri is that image itself when the platform names it).
		String path = null;
		try (Cursor c = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
			if (c != null && c.moveToFirst()) path = c.getString(0);
		}
		// One screenshot can raise several changes; it is reported once.
		if (path == null || path.equals(lastPath) || !path.toLowerCase().contains("screenshot")) return;
		lastPath = path;
		listener.onScreenCaptured(path);
	}
}
