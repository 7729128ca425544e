// Stand-in for com.otaliastudios.cameraview.size.Size (CameraView 2.x).
package com.otaliastudios.cameraview.size;

public interface Size {

	int getWidth();

	int getHeight();
}
