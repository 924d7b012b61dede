/*
 * Stand-in for org.webrtc (the WebRTC media engine). It replaces the served
 * io.getstream:stream-webrtc-android AAR entirely (pom.xml no longer declares it: its native
 * engine only loads on Android). Only the members that the project calls are here. No media
 * flows; offers, answers, ICE candidates, tracks and data channels are real objects that peer
 * connections of this process exchange, see PeerConnection.
 */
package org.webrtc;

import android.content.Context;

/**
 * The stand-in device has one front and one back camera. Their capturers keep the requested
 * format and the facing, and deliver no frames.
 */
public class Camera1Enumerator implements CameraEnumerator {
    private static final String FRONT = "Camera 1, Facing front, Orientation 270";
    private static final String BACK = "Camera 0, Facing back, Orientation 90";

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return new String[]{BACK, FRONT};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return BACK.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        if (!FRONT.equals(deviceName) && !BACK.equals(deviceName)) {
            return null;
        }
        return new Capturer(deviceName, eventsHandler);
    }

    private static class Capturer implements CameraVideoCapturer {
        private final CameraEventsHandler eventsHandler;
        private String deviceName;
        private CapturerObserver observer;
        private boolean capturing;

        Capturer(String deviceName, CameraEventsHandler eventsHandler) {
            this.deviceName = deviceName;
            this.eventsHandler = eventsHandler;
        }

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
            this.observer = capturerObserver;
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            if (eventsHandler != null) {
                eventsHandler.onCameraOpening(deviceName);
            }
            capturing = true;
            if (observer != null) {
                observer.onCapturerStarted(true);
            }
        }

        @Override
        public synchronized void stopCapture() {
            if (capturing) {
                capturing = false;
                if (observer != null) {
                    observer.onCapturerStopped();
                }
                if (eventsHandler != null) {
                    eventsHandler.onCameraClosed();
                }
            }
        }

        @Override
        public void switchCamera(CameraSwitchHandler switchEventsHandler) {
            deviceName = FRONT.equals(deviceName) ? BACK : FRONT;
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchDone(FRONT.equals(deviceName));
            }
        }

        @Override
        public void dispose() {
            stopCapture();
            observer = null;
        }

        @Override
        public boolean isScreencast() {
            return false;
        }
    }
}
