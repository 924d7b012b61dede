package com.lornevo.ui.util.sticker_ind;

/**
 * One entry of the sticker strip under the emoji panel: a local icon (type 1, drawbleId) or a
 * downloaded suit icon (type 2, url and sid); emojiType tells what the entry opens.
 */
public class StickerIconInfo {
    private int drawbleId;
    private int type;
    private int emojiType;
    private String sid;
    private String url;
    private boolean selected;

    public int getDrawbleId() {
        return drawbleId;
    }

    public void setDrawbleId(int drawbleId) {
        this.drawbleId = drawbleId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEmojiType() {
        return emojiType;
    }

    public void setEmojiType(int emojiType) {
        this.emojiType = emojiType;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
