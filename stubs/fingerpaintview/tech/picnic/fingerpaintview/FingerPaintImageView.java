// Stand-in for tech.picnic.fingerpaintview.FingerPaintImageView: an ImageView on whose bitmap the
// user draws with a finger. The first stroke on an image draws on a copy of its bitmap, which
// the view then shows. The stroke is black until setStrokeColor.
package tech.picnic.fingerpaintview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class FingerPaintImageView extends ImageView {

	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap drawing;
	private Canvas drawingCanvas;
	private float lastX, lastY;

	public FingerPaintImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
		strokePaint.setColor(Color.BLACK);
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!(getDrawable() instanceof BitmapDrawable)) return false;
		Bitmap image = ((BitmapDrawable) getDrawable()).getBitmap();
		if (image != drawing) {
			// A new image: strokes go on a copy of it.
			drawing = image.copy(Bitmap.Config.ARGB_8888, true);
			drawingCanvas = new Canvas(drawing);
			setImageBitmap(drawing);
		}

		// Touch point in bitmap coordinates.
		Matrix toBitmap = new Matrix();
		getImageMatrix().invert(toBitmap);
		float[] p = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
		toBitmap.mapPoints(p);

		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			Paint paint = new Paint(strokePaint);
			paint.setStrokeWidth(toBitmap.mapRadius(strokePaint.getStrokeWidth()));
			drawingCanvas.drawLine(lastX, lastY, p[0], p[1], paint);
			invalidate();
		}
		lastX = p[0];
		lastY = p[1];
		return true;
	}
}
