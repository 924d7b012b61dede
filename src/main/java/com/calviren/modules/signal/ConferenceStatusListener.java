/*
 * Callbacks for conference start and end and for connect and disconnect.
 */
package com.calviren.modules.signal;

public interface ConferenceStatusListener {
    void conferenceStarted();
    void conferenceEnded();

    void connected();
    void disconnected();
}
