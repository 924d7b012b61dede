package com.lornevo.storage.eventhandler;

import com.lornevo.data.msgs.NoteComment;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.messagecenter.event.AddCommentEvent;
import com.lornevo.messagecenter.event.AddNoteEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.NoteOrCommentReadEvent;
import com.lornevo.storage.eventhandler.db.NoteEventDBHelper;
import com.lornevo.util.NoteUtil;

import org.exception.MException;

/**
 * Note events: 81 read (moves the read note time on), 82 new note and 83 new comment (notify and
 * move the latest note time on). Notes themselves are not stored locally.
 */
public class NoteEventStorageHandler extends NoteEventDBHelper {

    @Override
    public void handleEvent(Event event) throws MException {
        switch (event.getType()) {
            case Event.TYPE_READ_NOTEORCOMMENT_EVENT:
                NoteUtil.dealWithReadEvent4RefreshTimeLineicon(((NoteOrCommentReadEvent) event).getUpdateTime());
                break;
            case Event.TYPE_ADD_NOTE_EVENT: {
                NoteMessage note = ((AddNoteEvent) event).getNote();
                if (note != null) {
                    NoteUtil.dealWithNewNote4Notify(note);
                    NoteUtil.dealWithAddEvent4RefreshTimeLineIcon(note.getUpdateTime());
                }
                break;
            }
            case Event.TYPE_ADD_COMMENT_EVENT: {
                NoteComment comment = ((AddCommentEvent) event).getComment();
                if (comment != null) {
                    NoteUtil.dealWithNewNoteComment4Notify(comment);
                    NoteUtil.dealWithAddEvent4RefreshTimeLineIcon(comment.getUpdateTime());
                }
                break;
            }
            default:
                break;
        }
    }
}
