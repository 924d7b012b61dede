/*
 * Notification payload for the ADD_NOTE_COMMENT event. The constructor fixes the event type, and
 * the class adds one note id to the topic id it inherits.
 */
package com.lornevo.view.notifycation;

import androidx.annotation.NonNull;

public class AddNoteCommentNotifycation extends BaseNotifycation {

    private String noteId;

    public AddNoteCommentNotifycation() {
        setEventType(NotifycationEvent.ADD_NOTE_COMMENT);
    }

    /**
     * Returns "" when noteId was never set, while toString prints the raw field, which shows as
     * null.
     */
    public String getNoteId() {
        return (noteId == null) ? "" : noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    @NonNull
    @Override
    public String toString() {
        return "AddNoteCommenNotifycation{" +
                "noteId='" + noteId + '\'' +
                '}';
    }
}
