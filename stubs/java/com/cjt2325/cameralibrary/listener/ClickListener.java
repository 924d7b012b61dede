// Stand-in for CameraView (com.cjt2325.cameralibrary), which no registry serves:
// a tap on one of the side buttons of the capture bar.
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {

    void onClick();
}
