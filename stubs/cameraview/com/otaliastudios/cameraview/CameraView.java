// Stand-in for com.otaliastudios.cameraview.CameraView (CameraView 2.x, camera preview widget),
// including setForceCameraIndex/setForceCameraOrientation of the fork the project was built
// with. There is no camera here: what the camera sees is the frames put in FRAMES (by a test or
// the start command). While open, the view shows them in turn as its preview, about ten a second,
// and hands each, as NV21 bytes, to its FrameProcessors on a worker thread; takePicture() delivers
// the frame on show as a JPEG picture. With no frames put it shows nothing and delivers nothing.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.size.Size;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraView extends FrameLayout {

	/** what the camera sees, in turn */
	public static final List<Bitmap> FRAMES = new CopyOnWriteArrayList<Bitmap>();

	private final ImageView preview;
	private final List<FrameProcessor> processors = new CopyOnWriteArrayList<FrameProcessor>();
	private final List<CameraListener> listeners = new CopyOnWriteArrayList<CameraListener>();
	private volatile Thread camera;
	private volatile Bitmap shown;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preview = new ImageView(context);
		preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void mapGesture(Gesture gesture, GestureAction action) {
	}

	public void addFrameProcessor(FrameProcessor processor) {
		processors.add(processor);
	}

	public void addCameraListener(CameraListener listener) {
		listeners.add(listener);
	}

	public void takePicture() {
		final Bitmap frame = shown;
		if (camera == null || frame == null) return;
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		final byte[] data = jpeg.toByteArray();
		post(new Runnable() {
			@Override
			public void run() {
				for (CameraListener l : listeners) {
					l.onPictureTaken(new PictureResult() {
						@Override
						public byte[] getData() {
							return data;
						}
					});
				}
			}
		});
	}

	public void setFacing(Facing facing) {
	}

	public void setForceCameraIndex(int index) {
	}

	public void setForceCameraOrientation(int orientation) {
	}

	public void open() {
		if (camera != null) return;
		camera = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; camera == Thread.currentThread(); i++) {
					if (FRAMES.size() > 0) {
						final Bitmap bm = FRAMES.get(i % FRAMES.size());
						shown = bm;
						post(new Runnable() {
							@Override
							public void run() {
								preview.setImageBitmap(bm);
							}
						});
						Frame frame = frame(nv21(bm), bm.getWidth() & ~1, bm.getHeight() & ~1);
						for (FrameProcessor p : processors) p.process(frame);
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		camera.start();
	}

	public void close() {
		camera = null;
	}

	public void destroy() {
		close();
	}

	private static Frame frame(final byte[] data, final int width, final int height) {
		return new Frame() {
			@Override
			public Frame freeze() {
				return this;
			}

			@Override
			public Object getData() {
				return data;
			}

			@Override
			public Size getSize() {
				return new Size() {
					@Override
					public int getWidth() {
						return width;
					}

					@Override
					public int getHeight() {
						return height;
					}
				};
			}
		};
	}

	/** the picture as a camera preview gives it: NV21, full-size Y then interleaved V and U of each 2x2 block */
	private static byte[] nv21(Bitmap bm) {
		int w = bm.getWidth() & ~1, h = bm.getHeight() & ~1;
		int[] argb = new int[w * h];
		bm.getPixels(argb, 0, w, 0, 0, w, h);
		byte[] out = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = argb[y * w + x];
				int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
				out[y * w + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if (y % 2 == 0 && x % 2 == 0) {
					int uv = w * h + (y / 2) * w + x;
					out[uv] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
					out[uv + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
				}
			}
		}
		return out;
	}

	private static int clamp(int v) {
		return Math.max(0, Math.min(255, v));
	}
}
