// Stand-in for com.otaliastudios.cameraview.frame.FrameProcessor (CameraView 2.x).
package com.otaliastudios.cameraview.frame;

public interface FrameProcessor {

	void process(Frame frame);
}
