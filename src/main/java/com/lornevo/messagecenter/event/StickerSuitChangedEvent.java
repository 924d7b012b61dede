/*
 * A UI event that carries a sticker suit change: a category id, a suit id, an int event type and
 * an optional count. Each value is set and read through its own accessor pair, and there is no
 * JSON parsing.
 */
package com.lornevo.messagecenter.event;

public class StickerSuitChangedEvent extends UIEvent {

    private static final long serialVersionUID = -2758420301714804299L;

    private String categoryId;

    private int eventType;

    private String suitId;

    /**
     * Boxed, so it stays null until set, while eventType starts at zero.
     */
    private Integer proNum;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getSuitId() {
        return suitId;
    }

    public void setSuitId(String suitId) {
        this.suitId = suitId;
    }

    public Integer getProNum() {
        return proNum;
    }

    public void setProNum(Integer proNum) {
        this.proNum = proNum;
    }
}
