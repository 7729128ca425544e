// Stand-in for com.otaliastudios.cameraview.gesture.GestureAction (CameraView 2.x).
package com.otaliastudios.cameraview.gesture;

public enum GestureAction {
	AUTO_FOCUS
}
