package com.lornevo.http.download;

/** A download finished (and was unpacked). */
public class DownloadSuccess extends DownloadEvent {
    private String id;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }
}
