/*
 * Provides one lazily created shared instance and holds no other state or behaviour.
 */
package com.lornevo.view.webrtc;

public class SignallingClient {
    private static SignallingClient mSignallingClient;

    private SignallingClient() {

    }

    public static SignallingClient getInstance() {
        // The outer test skips the lock once the instance exists, and the inner test stops two
        // racing threads from both constructing one.
        if (mSignallingClient == null) {
            synchronized (SignallingClient.class) {
                if (mSignallingClient == null) {
                    mSignallingClient = new SignallingClient();
                }
            }
        }
        return mSignallingClient;
    }


}
