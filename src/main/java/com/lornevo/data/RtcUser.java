/*
 * Stores one participant's state in a WebRTC session: id, name, mute flags, audio, video and
 * screen state strings, an icon, a media label and the org.webrtc MediaStream, plus a creation
 * time.
 */
package com.lornevo.data;

import java.io.Serializable;

import org.webrtc.MediaStream;

@SuppressWarnings("serial")
public class RtcUser implements Serializable {

    private String id;

    private String name;

    /**
     * Starts unmuted for audio and muted for video; being boxed, either flag can also be set to
     * null.
     */
    private Boolean audiomuted = false;

    private Boolean videomuted = true;

    private String audioState;

    private String videoState;

    private String screenState;

    private String icon;//user icon

    //for rtc room sdk info
    private String mediaLable;

    /**
     * Holds the org.webrtc stream reference as given; this class does not create or release it.
     */
    private MediaStream mediaStream;

    private long time;

    /**
     * Records construction time in milliseconds since the epoch via System.currentTimeMillis;
     * setTime can replace it later.
     */
    public RtcUser() {
        this.time = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getAudiomuted() {
        return audiomuted;
    }

    public void setAudiomuted(Boolean audiomuted) {
        this.audiomuted = audiomuted;
    }

    public Boolean getVideomuted() {
        return videomuted;
    }

    public void setVideomuted(Boolean videomuted) {
        this.videomuted = videomuted;
    }

    public String getAudioState() {
        return audioState;
    }

    public void setAudioState(String audioState) {
        this.audioState = audioState;
    }

    public String getVideoState() {
        return videoState;
    }

    public void setVideoState(String videoState) {
        this.videoState = videoState;
    }

    public String getScreenState() {
        return screenState;
    }

    public void setScreenState(String screenState) {
        this.screenState = screenState;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMediaLable() {
        return mediaLable;
    }

    public void setMediaLable(String mediaLable) {
        this.mediaLable = mediaLable;
    }

    public MediaStream getMediaStream() {
        return mediaStream;
    }

    public void setMediaStream(MediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
