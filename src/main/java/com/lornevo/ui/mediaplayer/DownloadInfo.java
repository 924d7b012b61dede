package com.lornevo.ui.mediaplayer;

/**
 * A file handed to the system download manager: where it comes from and the name it is saved as.
 */
public class DownloadInfo {
    private String url;
    private String fileName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
