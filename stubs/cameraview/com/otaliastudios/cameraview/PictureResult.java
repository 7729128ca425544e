// Stand-in for com.otaliastudios.cameraview.PictureResult (CameraView 2.x picture). The stand-in
// CameraView makes one of the frame on show.
package com.otaliastudios.cameraview;

public interface PictureResult {

	/**
	 * The JPEG bytes of the picture.
	 */
	byte[] getData();
}
