// Stand-in for CameraView (com.cjt2325.cameralibrary), which no registry serves:
// told that the photo just taken, saved at path, is to be edited.
package com.cjt2325.cameralibrary.listener;

public interface EditClickListener {

    void onEditClick(String path);
}
