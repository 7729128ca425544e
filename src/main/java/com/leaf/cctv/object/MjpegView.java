package com.leaf.cctv.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.leaf.common.LeafUtility;

/**
 * Plays an MjpegInputStream: a worker thread reads each frame and draws it on the surface.
 * Frames that arrive while there is no surface to draw on are dropped.
 */
public class MjpegView extends SurfaceView implements SurfaceHolder.Callback {

	private static final int SIZE_BEST_FIT = 4;

	private MjpegInputStream in;
	private volatile boolean playing = false;
	private int displayMode = SIZE_BEST_FIT;
	private boolean showFps = false;
	private int dispWidth, dispHeight;

	public MjpegView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	/**
	 * Stops any stream already playing, then starts playing this one.
	 */
	public void setSource(MjpegInputStream source) {
		stopPlayback();
		in = source;
		playing = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				play(source);
			}
		}).start();
	}

	/**
	 * 4 fits the frame inside the view keeping its aspect ratio; any other value draws it at its
	 * own size. Both are centred.
	 */
	public void setDisplayMode(int mode) {
		displayMode = mode;
	}

	public void showFps(boolean show) {
		showFps = show;
	}

	/**
	 * Closes the stream, which also ends the worker thread's blocking read.
	 */
	public void stopPlayback() {
		playing = false;
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			in = null;
		}
	}

	private void play(MjpegInputStream source) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(24);
		paint.setTextAlign(Paint.Align.RIGHT);
		int frames = 0;
		long fpsStart = System.currentTimeMillis();
		String fps = "";
		try {
			while (playing) {
				Bitmap bm = source.readMjpegFrame();
				if (bm == null || !playing) {
					continue;
				}
				frames++;
				long now = System.currentTimeMillis();
				if (now - fpsStart >= 1000) {
					fps = (frames * 1000 / (now - fpsStart)) + " fps";
					frames = 0;
					fpsStart = now;
				}
				SurfaceHolder holder = getHolder();
				Canvas c = holder.lockCanvas();
				if (c == null) {
					continue;
				}
				try {
					c.drawColor(Color.BLACK);
					c.drawBitmap(bm, null, destRect(bm.getWidth(), bm.getHeight()), null);
					if (showFps) {
						c.drawText(fps, dispWidth - 8, 32, paint);
					}
				} finally {
					holder.unlockCanvasAndPost(c);
				}
			}
		} catch (Exception e) {
			// the stream ended or was closed by stopPlayback()
			LeafUtility.log("mjpeg playback ended: " + e);
		}
	}

	private Rect destRect(int bmw, int bmh) {
		if (displayMode == SIZE_BEST_FIT) {
			float scale = Math.min((float) dispWidth / bmw, (float) dispHeight / bmh);
			bmw = (int) (bmw * scale);
			bmh = (int) (bmh * scale);
		}
		int x = (dispWidth - bmw) / 2;
		int y = (dispHeight - bmh) / 2;
		return new Rect(x, y, x + bmw, y + bmh);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		dispWidth = width;
		dispHeight = height;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
