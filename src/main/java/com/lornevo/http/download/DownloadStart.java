package com.lornevo.http.download;

/** A download began; total is its length in bytes. */
public class DownloadStart extends DownloadEvent {
    private String id;
    private long total;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public long getTotal() { return total; }

    public void setTotal(long total) { this.total = total; }
}
