/*
 * Contract for passing a video frame buffer with its length, size and rotation.
 */
package com.oblerex.conference7;

public interface VideoSendInterface {

    void SendVideo(byte[] byBuffer, int nLen, int nWidth, int nHeight, int nRotate);
}
