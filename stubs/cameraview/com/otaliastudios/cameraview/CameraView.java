// Stand-in for com.otaliastudios.cameraview.CameraView (CameraView 2.x, camera preview widget),
// including setForceCameraIndex/setForceCameraOrientation of the fork the project was built
// with. There is no camera here: open() shows nothing, no frame reaches a FrameProcessor and
// takePicture() delivers no picture.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

public class CameraView extends FrameLayout {

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void mapGesture(Gesture gesture, GestureAction action) {
	}

	public void addFrameProcessor(FrameProcessor processor) {
	}

	public void addCameraListener(CameraListener listener) {
	}

	public void takePicture() {
	}

	public void setFacing(Facing facing) {
	}

	public void setForceCameraIndex(int index) {
	}

	public void setForceCameraOrientation(int orientation) {
	}

	public void open() {
	}

	public void close() {
	}

	public void destroy() {
	}
}
