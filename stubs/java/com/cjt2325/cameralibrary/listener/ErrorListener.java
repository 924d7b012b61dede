// Stand-in for CameraView (com.cjt2325.cameralibrary), which no registry serves:
// told when the camera cannot be used.
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {

    void onError();

    void AudioPermissionError();
}
