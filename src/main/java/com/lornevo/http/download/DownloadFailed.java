package com.lornevo.http.download;

/** A download failed. */
public class DownloadFailed extends DownloadEvent {
    private String id;
    private String message;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }
}
