// Stand-in for CameraView (com.cjt2325.cameralibrary), which no registry serves:
// the capture bar under the camera: a left button, the shutter and a right button; after a
// photo is taken it offers cancel, edit and confirm instead. JCameraView.initCapture binds it.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

public class CaptureLayout extends LinearLayout {

    final Button leftButton;
    final Button captureButton;
    final Button rightButton;
    final Button cancelButton;
    final Button editButton;
    final Button confirmButton;

    public CaptureLayout(Context context) {
        this(context, null);
    }

    public CaptureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        leftButton = addButton(context, "Back");
        captureButton = addButton(context, "Take");
        rightButton = addButton(context, "More");
        cancelButton = addButton(context, "Cancel");
        editButton = addButton(context, "Edit");
        confirmButton = addButton(context, "OK");
        showCapture();
    }

    private Button addButton(Context context, String word) {
        Button button = new Button(context);
        button.setText(word);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    /** The buttons for taking a photo. */
    void showCapture() {
        setShown(true);
    }

    /** The buttons for a photo that waits to be confirmed. */
    void showConfirm() {
        setShown(false);
    }

    private void setShown(boolean capturing) {
        int capture = capturing ? VISIBLE : GONE;
        int confirm = capturing ? GONE : VISIBLE;
        leftButton.setVisibility(capture);
        captureButton.setVisibility(capture);
        rightButton.setVisibility(capture);
        cancelButton.setVisibility(confirm);
        editButton.setVisibility(confirm);
        confirmButton.setVisibility(confirm);
    }
}
