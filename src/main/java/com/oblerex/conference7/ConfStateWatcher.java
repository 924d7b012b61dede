/*
 * Holds three independent running flags for app sharing, second video and screen sharing. Each
 * starts false, changes only through its setter, and its getter returns the last value set.
 */
package com.oblerex.conference7;

public class ConfStateWatcher {
    private boolean mAppShareRunning = false;
    private boolean mSecondVideoRunning = false;
    private boolean mScreenShareRunning = false;

    public void setAppShareState(boolean state) {
        mAppShareRunning = state;
    }

    public boolean isAppShareRunning() {
        return mAppShareRunning;
    }

    public void setSecondVideoState(boolean state) {
        mSecondVideoRunning = state;
    }

    public boolean isSecondVideoRunning() {
        return mSecondVideoRunning;
    }

    public void setScreenShareState(boolean state) {
        mScreenShareRunning = state;
    }

    public boolean isScreenShareRunning() {
        return mScreenShareRunning;
    }
}
