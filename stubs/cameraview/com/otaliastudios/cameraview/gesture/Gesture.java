// Stand-in for com.otaliastudios.cameraview.gesture.Gesture (CameraView 2.x).
package com.otaliastudios.cameraview.gesture;

public enum Gesture {
	TAP
}
