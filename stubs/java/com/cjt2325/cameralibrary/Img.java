// Stand-in for CameraView (com.cjt2325.cameralibrary), which no registry serves:
// one entry of the gallery lists: a date header (no content url) or an image with its date
// label, content uri and file path; it remembers its list position and whether it is selected.
package com.cjt2325.cameralibrary;

public class Img {

    private String headerDate;
    private String contentUrl;
    private String url;
    private String scrollerDate;
    private boolean selected;
    private int position;

    public Img(String headerDate, String contentUrl, String url, String scrollerDate) {
        this.headerDate = headerDate;
        this.contentUrl = contentUrl;
        this.url = url;
        this.scrollerDate = scrollerDate;
    }

    public String getHeaderDate() {
        return headerDate;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHeader() {
        return contentUrl == null || contentUrl.isEmpty();
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
