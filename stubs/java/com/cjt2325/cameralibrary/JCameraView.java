// Stand-in for CameraView (com.cjt2325.cameralibrary), which no registry serves:
// the camera view. No camera is driven here: while its owner is resumed it shows a dark
// preview; the shutter takes that preview as the photo (a plain dark bitmap of the view's size),
// which then waits for cancel (back to the preview), edit (saved to a file whose path goes to
// the edit listener) or confirm (JCameraListener.captureSuccess). Videos are not recorded. The
// save path, features and quality are kept only.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.cjt2325.cameralibrary.listener.CameraStateListener;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.EditClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JCameraView extends FrameLayout implements LifecycleEventObserver {

    private static final int PREVIEW_COLOR = Color.rgb(32, 32, 32);

    private String saveVideoPath;
    private int features;
    private int mediaQuality;
    private boolean previewing;
    private Bitmap photo;
    private CaptureLayout captureLayout;
    private CameraStateListener cameraStateListener;
    private EditClickListener editClickListener;
    private ErrorListener errorListener;
    private JCameraListener jCameraListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(PREVIEW_COLOR);
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public void setMediaQuality(int quality) {
        mediaQuality = quality;
    }

    public void setOnCameraStateListener(CameraStateListener listener) {
        cameraStateListener = listener;
    }

    public void onSetEditClickListener(EditClickListener listener) {
        editClickListener = listener;
    }

    public void setErrorLisenter(ErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        jCameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        rightClickListener = listener;
    }

    /** Takes the bar's button taps for this camera. */
    public void initCapture(CaptureLayout layout) {
        captureLayout = layout;
        layout.leftButton.setOnClickListener(v -> {
            if (leftClickListener != null) {
                leftClickListener.onClick();
            }
        });
        layout.rightButton.setOnClickListener(v -> {
            if (rightClickListener != null) {
                rightClickListener.onClick();
            }
        });
        layout.captureButton.setOnClickListener(v -> takePicture());
        layout.cancelButton.setOnClickListener(v -> resetCaptureLayout());
        layout.editButton.setOnClickListener(v -> editPicture());
        layout.confirmButton.setOnClickListener(v -> confirmPicture());
    }

    /** Drops a photo that waits to be confirmed and shows the preview again. */
    public void resetCaptureLayout() {
        photo = null;
        if (captureLayout != null) {
            captureLayout.showCapture();
        }
        if (cameraStateListener != null) {
            cameraStateListener.onCameraStateChanged(true);
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            previewing = true;
        } else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) {
            previewing = false;
        }
    }

    private void takePicture() {
        if (!previewing || photo != null) {
            return;
        }
        photo = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        photo.eraseColor(PREVIEW_COLOR);
        if (captureLayout != null) {
            captureLayout.showConfirm();
        }
        if (cameraStateListener != null) {
            cameraStateListener.onCameraStateChanged(false);
        }
    }

    private void confirmPicture() {
        Bitmap taken = photo;
        if (taken != null && jCameraListener != null) {
            jCameraListener.captureSuccess(taken);
        }
    }

    private void editPicture() {
        if (photo == null || editClickListener == null) {
            return;
        }
        File file = new File(getContext().getCacheDir(), "jcamera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }
        editClickListener.onEditClick(file.getAbsolutePath());
    }
}
