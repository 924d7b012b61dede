// Stand-in for CameraView (com.cjt2325.cameralibrary), which no registry serves:
// told of taps and long presses on the images of the gallery lists.
package com.cjt2325.cameralibrary.viewlistener;

import android.view.View;

import com.cjt2325.cameralibrary.Img;

public interface OnSelectionListener {

    void onClick(Img img, View view, int position);

    void onLongClick(Img img, View view, int position);
}
