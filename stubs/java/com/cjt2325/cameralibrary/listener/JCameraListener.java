// Stand-in for CameraView (com.cjt2325.cameralibrary), which no registry serves:
// told what was taken: a photo, or a video with its first frame.
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {

    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
