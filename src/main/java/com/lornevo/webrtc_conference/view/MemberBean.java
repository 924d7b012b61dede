package com.lornevo.webrtc_conference.view;

/**
 * The extra that a conference member publishes in the room: its name and icon and its audio and
 * video switches (1 on, 2 off).
 */
public class MemberBean {

    private String name;
    private String icon;
    private Integer audio;
    private Integer video;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getAudio() {
        return audio;
    }

    public void setAudio(Integer audio) {
        this.audio = audio;
    }

    public Integer getVideo() {
        return video;
    }

    public void setVideo(Integer video) {
        this.video = video;
    }

    @Override
    public String toString() {
        return "MemberBean{name='" + name + "', icon='" + icon + "', audio=" + audio + ", video=" + video + '}';
    }
}
