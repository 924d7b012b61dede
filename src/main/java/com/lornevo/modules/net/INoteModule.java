/*
 * Contract for the notes module. It pages notes and note comments by time, fetches, updates,
 * deletes and shares single notes, reads link info from a url, and reports a read time to the
 * server. Each call may throw MException.
 */
package com.lornevo.modules.net;

import com.lornevo.data.LinkNode;
import com.lornevo.data.msgs.NoteComment;
import com.lornevo.data.msgs.NoteMessage;

import java.util.List;

import org.exception.MException;
import org.brivonix.IModule;
import org.util.SortedMap;

public interface INoteModule extends IModule {

    /**
     * Pages a user's notes using two time values, a limit and a key.
     */
    SortedMap<String, NoteMessage> getNotes(String userId, Long timestamp, Long postime, int limit, String key) throws MException;

    NoteMessage getNote(String noteId,Long time) throws MException;

    LinkNode getLinkInfoFromUrl(LinkNode linkNode) throws MException;

    /**
     * older chooses the paging direction from timeStamp, within the comments of one note
     * identified by noteCreateTime.
     */
    SortedMap<String, NoteComment> getNoteComments(String userId, Long noteCreateTime, Long timeStamp, int  limit, boolean older) throws MException;

    NoteComment getNoteComment(String noteId) throws MException;

    NoteComment sendNoteComment(NoteComment comment) throws MException;

    void deleteNoteComment(String noteId, String commentId) throws MException;

    void deleteNote(String noteCreated) throws MException;

    /**
     * Returns whether sharing with the given user ids succeeded.
     */
    boolean shareNote(String noteCreated, List<String> userid) throws MException;

    void sendReadTime2Server(Long Time) throws MException;

    NoteMessage getSearchedNote(String msgId) throws MException;

    NoteMessage updateNote(String id, String noteTxt) throws MException;

    /**
     * Reads notes between Tstart and Tend, up to numLimit, filtered by key.
     */
    SortedMap<String, NoteMessage> getNoteTimeLineData(Long Tstart, Long Tend, int numLimit,String key) throws MException;
}
