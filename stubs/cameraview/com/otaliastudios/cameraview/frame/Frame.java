// Stand-in for com.otaliastudios.cameraview.frame.Frame (CameraView 2.x preview frame). The
// stand-in CameraView makes them from the frames put for it.
package com.otaliastudios.cameraview.frame;

import com.otaliastudios.cameraview.size.Size;

public interface Frame {

	/**
	 * A copy that stays valid after FrameProcessor.process() returns.
	 */
	Frame freeze();

	/**
	 * The NV21 bytes of the frame (a byte[]).
	 */
	Object getData();

	Size getSize();
}
