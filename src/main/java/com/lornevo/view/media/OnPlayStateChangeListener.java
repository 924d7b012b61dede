/*
 * Start and stop notices that PlayManager sends around each recording it plays.
 */
package com.lornevo.view.media;

public interface OnPlayStateChangeListener {

    void onPlayStart();

    void onPlayStop();
}
