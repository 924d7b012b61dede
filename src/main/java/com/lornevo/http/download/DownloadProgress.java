package com.lornevo.http.download;

/** How far a download is, in percent. */
public class DownloadProgress extends DownloadEvent {
    private String id;
    private int progress;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public int getProgress() { return progress; }

    public void setProgress(int progress) { this.progress = progress; }
}
