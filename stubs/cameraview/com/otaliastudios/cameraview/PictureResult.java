// Stand-in for com.otaliastudios.cameraview.PictureResult (CameraView 2.x picture). The stand-in
// CameraView takes no pictures, so nothing here makes one.
package com.otaliastudios.cameraview;

public interface PictureResult {

	/**
	 * The JPEG bytes of the picture.
	 */
	byte[] getData();
}
