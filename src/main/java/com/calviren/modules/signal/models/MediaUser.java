/*
 * Holds one participant's media state and detects changes by comparing CRC32 checksums of two text
 * dumps. toString joins every field with underscores, getCRC hashes that text as UTF-8, and copy
 * overwrites all fields from another instance only when the two checksums differ, returning
 * whether it copied. Fields marked serialize = false are left out of fastjson output but still
 * take part in the comparison.
 */
package com.calviren.modules.signal.models;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public class MediaUser {

    private String name;
    @JSONField(serialize = false)
    private String id;

    private Integer audio;
    private Integer video;
    @JSONField(serialize = false)
    private Integer terminal;
    private String icon;

    @JSONField(serialize = false)
    private Boolean isCurrentUser;
    @JSONField(serialize = false)
    private Boolean connected;

    @Override
    public String toString() {
        // Every field is included, serialized or not, so a change to id, terminal, isCurrentUser
        // or connected alone also counts as a change in copy.
        return name + "_" + id + "_" + audio + "_" + video + "_" + terminal + "_" + icon + "_" + isCurrentUser +"_"+connected;
    }
    /**
     * Returns the unsigned 32-bit checksum held in a long, or -1 if the "utf8" charset name is
     * rejected.
     */
    long getCRC(String str) {
        CRC32 crc = new CRC32();
        try {
            crc.update(str.getBytes("utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return -1;
        }
        return crc.getValue();
    }


    public boolean copy(MediaUser user) {
        //compare
        boolean change = (getCRC(toString()) != getCRC(user.toString()));

        if (change) {
            this.name = user.name;
            this.id = user.id;
            this.audio = user.audio;
            this.video = user.video;
            this.terminal = user.terminal;
            this.icon = user.icon;
            // The getter returns the same isCurrentUser field, so this matches the direct field
            // reads around it.
            this.isCurrentUser = user.getCurrentUser();
            this.connected = user.connected;

            return true;
        }

        return false;

    }


    public Boolean getConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public Boolean getCurrentUser() {
        return isCurrentUser;
    }

    public void setCurrentUser(Boolean currentUser) {
        isCurrentUser = currentUser;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public Integer getTerminal() {
        return terminal;
    }

    public void setTerminal(Integer terminal) {
        this.terminal = terminal;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

}
