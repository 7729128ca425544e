// Stand-in for com.otaliastudios.cameraview.CameraListener (CameraView 2.x camera events).
package com.otaliastudios.cameraview;

public abstract class CameraListener {

	public void onPictureTaken(PictureResult result) {
	}
}
