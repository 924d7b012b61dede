/*
 * Keeps one shared record of the latest sticker delete outcome: whether it succeeded and which id
 * it concerned. Callers reach the single instance through getInstance and change it through
 * setters, so every reader sees the last values written.
 */
package com.lornevo.activities.manager.dummy;

/**
 * 表情的删除事件
 */

public class StickerDeleteEvent {

    private static StickerDeleteEvent mStickerDeleteEvent;

    private boolean isDeleteSuccess;
    private String deleteId;

    private StickerDeleteEvent() {

    }

    /**
     * Creates the instance on the first call and takes the class lock only while it is still null.
     */
    public static StickerDeleteEvent getInstance() {
        if (mStickerDeleteEvent == null) {
            synchronized (StickerDeleteEvent.class) {
                if (mStickerDeleteEvent == null) {
                    mStickerDeleteEvent = new StickerDeleteEvent();
                }
            }
        }
        return mStickerDeleteEvent;
    }


    public boolean isDeleteSuccess() {
        return isDeleteSuccess;
    }

    public void setDeleteSuccess(boolean deleteSuccess) {
        isDeleteSuccess = deleteSuccess;
    }

    public String getDeleteId() {

        // Returns an empty string rather than null, for example before any id has been set;
        // toString prints the raw field instead.
        return deleteId == null ? "" : deleteId;
    }

    public void setDeleteId(String deleteId) {
        this.deleteId = deleteId;
    }

    @Override
    public String toString() {
        return "StickerDeleteEvent{" +
                "isDeleteSuccess=" + isDeleteSuccess +
                ", deleteId='" + deleteId + '\'' +
                '}';
    }
}
