/*
 * Notification payload for the ADD_NOTE_TOPIC event: the constructor fixes the event type and the
 * class carries a note id that reads back as "" when unset.
 */
package com.lornevo.view.notifycation;

public class AddNoteTopicNotifycation extends BaseNotifycation {

    private String noteId;

    public AddNoteTopicNotifycation() {
        setEventType(NotifycationEvent.ADD_NOTE_TOPIC);
    }

    public String getNoteId() {
        return (noteId == null) ? "" : noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }


}
