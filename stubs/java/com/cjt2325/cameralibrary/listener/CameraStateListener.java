// Stand-in for CameraView (com.cjt2325.cameralibrary), which no registry serves:
// told whether the live camera shows (true) or a taken photo waits to be confirmed (false).
package com.cjt2325.cameralibrary.listener;

public interface CameraStateListener {

    void onCameraStateChanged(boolean isVisible);
}
