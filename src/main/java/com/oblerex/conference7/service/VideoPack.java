/*
 * Value object carrying one video frame and its metadata. The constructor copies the byte array,
 * so the caller may reuse its own buffer afterwards.
 */
package com.oblerex.conference7.service;

public class VideoPack {
    public byte[] mVideoData;
    public int mWidth;
    public int mHeight;
    public boolean mIsKeyFrame;
    public int mColorSpace;
    public int mUserId;
    public int mIndex;
    public int mVideoType;

    /**
     * A null videoBuffer throws NullPointerException when its length is read.
     */
    public VideoPack(byte[] videoBuffer, int width, int height, boolean isKeyFrame, int color_space, int user_id, int index, int video_type) {
        mVideoData = new byte[videoBuffer.length];
        System.arraycopy(videoBuffer, 0, mVideoData, 0, videoBuffer.length);
        mWidth = width;
        mHeight = height;
        mColorSpace = color_space;
        mIsKeyFrame = isKeyFrame;
        mUserId = user_id;
        mIndex = index;
        mVideoType = video_type;
    }
}
