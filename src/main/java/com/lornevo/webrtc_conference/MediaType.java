package com.lornevo.webrtc_conference;

/**
 * Plain int codes, not bit flags: MEETING is 2, while VIDEO|AUDIO would be 1|0 = 1.
 */
public class MediaType {
    // video only
    public static final int TYPE_VIDEO = 1;
    // audio only
    public static final int TYPE_AUDIO = 0;
    // video and audio
    public static final int TYPE_MEETING = 2;
}
