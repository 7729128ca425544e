// Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (RTSP/network video player, native code).
// There is no player here: prepareAsync() reports an error to the OnErrorListener on the main
// thread, as the real player does when a stream cannot be opened. Nothing else is ever reported.
package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public class MediaPlayer {

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	private OnErrorListener onErrorListener;

	public MediaPlayer(Context ctx) {
	}

	public void setDataSource(String path) {
	}

	public void setDisplay(SurfaceHolder sh) {
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	/**
	 * Reports error 1 (unknown), extra 0, unless the player is released first.
	 */
	public void prepareAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (onErrorListener != null) {
					onErrorListener.onError(MediaPlayer.this, 1, 0);
				}
			}
		});
	}

	public void start() {
	}

	/**
	 * A released player reports nothing more.
	 */
	public void release() {
		onErrorListener = null;
	}
}
