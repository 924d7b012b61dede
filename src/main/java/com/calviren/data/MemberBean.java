package com.calviren.data;

import java.io.Serializable;

/**
 * One member of a conference room as the call screens show it. audio and video hold the
 * signalling switch values (1 on, 2 off).
 */
public class MemberBean implements Serializable {

    private String id;
    private String name;
    private String avatar;
    private int audio = 1;
    private int video = 2;
    private boolean connected;

    public MemberBean(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getAudio() {
        return audio;
    }

    public void setAudio(int audio) {
        this.audio = audio;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected != null && connected;
    }

    @Override
    public String toString() {
        return "MemberBean{id='" + id + "', name='" + name + "', avatar='" + avatar + "', audio=" + audio
                + ", video=" + video + ", connected=" + connected + '}';
    }
}
