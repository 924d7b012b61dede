/*
 * Keeps one ConfVideoDecoder per stream id in a SparseArray, creating it on the first Decode for
 * that id and then handing each frame to it through offerDecoder. Release asks every stored
 * decoder to release its codec.
 */
package com.oblerex.conference7.service;

import android.util.SparseArray;

public class VideoDecoderMgr {
    private SparseArray<ConfVideoDecoder> mDecoderMap;

    public VideoDecoderMgr() {
        mDecoderMap = new SparseArray<ConfVideoDecoder>(4);
    }

    public void Decode(byte[] videoBuffer, int width, int height, boolean isKeyFrame, int color_space, int user_id, int stream_id, int index, ConferenceMediator mediator) {
        ConfVideoDecoder video_decoder = mDecoderMap.get(stream_id);
        if (video_decoder == null) {
            //one decoder per stream, created on first use
            CreateDecoder(stream_id);
            video_decoder = mDecoderMap.get(stream_id);
        }
        video_decoder.offerDecoder(videoBuffer, width, height, isKeyFrame, color_space, user_id, index, mediator);
    }

    /**
     * The map is not emptied, so the same decoder objects remain reachable by later Decode calls.
     */
    public void Release() {
        for (int i = 0; i < mDecoderMap.size(); i++) {
            ConfVideoDecoder d = mDecoderMap.valueAt(i);
            d.releaseCodec();
        }
    }

    /**
     * The key is whatever id the caller passes, and Decode passes the stream id.
     */
    protected void CreateDecoder(int uid) {
        mDecoderMap.put(uid, new ConfVideoDecoder());
    }
}
