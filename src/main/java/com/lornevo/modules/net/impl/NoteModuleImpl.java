/*
 * Client for a note service's REST API: it fetches notes, a note timeline and comments, edits and
 * deletes notes and comments, records a read time and shares a note to sessions. Most methods
 * build a URL under a root taken from the configured server, send it through HttpConnUtil and pass
 * the body to JsonUtil.parseResponseData. They then turn one named JSON member into NoteMessage,
 * NoteComment or SubNoteComment objects through those classes' own parsing methods. An IOException
 * is rethrown as an MException with a per-operation code. Nothing is shared between calls except
 * the root URL, so the methods can be called in any order.
 */
package com.lornevo.modules.net.impl;

import android.util.Log;

import com.lornevo.data.LinkNode;
import com.lornevo.data.msgs.NoteComment;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.SubNoteComment;
import com.lornevo.modules.net.INoteModule;
import com.lornevo.util.Conf;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import org.exception.MException;
import org.util.SortedMap;

public class NoteModuleImpl implements INoteModule {

    private static final String TAG = "NoteModuleImpl";

    /**
     * Built once per instance by the field initialiser, so a server value that changes after this
     * object is constructed is not seen by it.
     */
    private final String REQUEST_NOTE_ROOT = Conf.getAcuChatServer() + "/rest/apis/note/";

    /**
     * Returns the notes under the given id for the window passed as the s, e and l query
     * parameters, keyed by note id. For example, id n1, start 0, end 100, limit 20 and userId u7
     * request n1/notes?s=0&e=100&l=20&uid=u7 under the root.
     */
    @Override
    public SortedMap<String, NoteMessage> getNotes(String id, Long start, Long end, int limit, String userId) throws MException {
        try {
            // String concatenation writes a null start or end as the text null in the query.
            String url = REQUEST_NOTE_ROOT + id + "/notes?s="+start+"&e="+end+"&l="+limit;
            // A null or empty userId leaves the uid parameter off entirely.
            if(null != userId && !"".equals(userId)) {
                url += "&uid=" + userId;
            }
            String body = HttpConnUtil.doGetRequest(url);
            JsonObject resultObject = JsonUtil.parseResponseData(body);
            JsonElement noteJsonElement = resultObject.get("notes");

            Log.d(TAG,"getNotes: " + resultObject);

            // A missing or non-array notes member fails the whole call with code 20601. An empty
            // array is accepted and yields an empty map.
            if (noteJsonElement == null || !noteJsonElement.isJsonArray()) {
                throw new MException(20601, "Invalid JSON");
            }

            JsonArray notesArray = noteJsonElement.getAsJsonArray();
            SortedMap<String, NoteMessage> groupJsonMap = new SortedMap<>(0);
            if (notesArray.size() > 0) {
                groupJsonMap = new SortedMap<>(notesArray.size());
            }
            for (int i = 0; i < notesArray.size(); i++) {
                JsonElement tmpNoteJsonElement = notesArray.get(i);
                // One entry that is not a JSON object aborts the whole list, whereas an object
                // that fails to parse below is only printed and skipped.
                if (tmpNoteJsonElement == null || !tmpNoteJsonElement.isJsonObject()) {
                    throw new MException(20601, "Invalid JSON");
                } else {
                    NoteMessage msg = new NoteMessage();

                    // Catching Throwable here keeps one bad note from losing the rest of the page;
                    // the failed note is simply absent from the result.
                    try {
                        msg.fromJsonObject(tmpNoteJsonElement.getAsJsonObject());
                        groupJsonMap.put(msg.getId(), msg);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        System.out.println("Parse NoteMessage failed, " + t.getMessage() + " note " + tmpNoteJsonElement.getAsJsonObject().toString());
                    }
                }
            }
            return groupJsonMap;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20601, e.getMessage());
        }
    }

    /**
     * Has three outcomes: it returns the parsed note, returns null when the response has no note
     * object, or throws code 20601 when the object is present but fails to parse.
     */
    @Override
    public NoteMessage getNote(String id, Long userId) throws MException {
        try {
            String url = REQUEST_NOTE_ROOT + id;
            // This request names the user with the u parameter and takes a Long, unlike the uid
            // string used by getNotes. With no userId there is no query string at all.
            if(null != userId) {
                url += "?u=" + userId;
            }
            String body = HttpConnUtil.doGetRequest(url);
            JsonObject resultObject = JsonUtil.parseResponseData(body);
            JsonElement noteJsonElement = resultObject.get("note");

            if (noteJsonElement == null || !noteJsonElement.isJsonObject()) {
                return null;
            } else {
                NoteMessage msg = new NoteMessage();

                try {
                    msg.fromJsonObject(noteJsonElement.getAsJsonObject());
                    return msg;
                } catch (Throwable t) {
                    System.out.println("Parse NoteMessage failed, " + t.getMessage() + " note " + noteJsonElement.getAsJsonObject().toString());
                }
            }
            throw new MException(20601, "Invalid JSON");
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20601, e.getMessage());
        }
    }

    /**
     * Follows the same null, note or exception outcomes as getNote, but reads from the
     * getSearchNoteDetail path and sends no user parameter.
     */
    @Override
    public NoteMessage getSearchedNote(String id) throws MException {
        try {
            String url = REQUEST_NOTE_ROOT + "getSearchNoteDetail/" + id;
            String body = HttpConnUtil.doGetRequest(url);
            JsonObject resultObject = JsonUtil.parseResponseData(body);
            JsonElement noteJsonElement = resultObject.get("note");

            if (noteJsonElement == null || !noteJsonElement.isJsonObject()) {
                return null;
            } else {
                NoteMessage msg = new NoteMessage();

                try {
                    msg.fromJsonObject(noteJsonElement.getAsJsonObject());
                    return msg;
                } catch (Throwable t) {
                    System.out.println("Parse NoteMessage failed, " + t.getMessage() + " note " + noteJsonElement.getAsJsonObject().toString());
                }
            }
            throw new MException(20601, "Invalid JSON");
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20601, e.getMessage());
        }
    }

    /**
     * Issues a DELETE on the note's own URL. The parsed response is discarded, so only an
     * exception from the request or from parsing reaches the caller; an IOException becomes code
     * 20605.
     */
    @Override
    public void deleteNote(String id) throws MException {
        try {
            JsonUtil.parseResponseData(HttpConnUtil.doDeleteRequest(REQUEST_NOTE_ROOT + id));
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20605, e.getMessage());
        }
    }

    /**
     * Sends the new content with a PUT and returns the note as the server sends it back, or null
     * when the response has no note object.
     */
    @Override
    public NoteMessage updateNote(String id, String content) throws MException {
        try {
            String updateData = getUpdateNoteData(content);
            String body = HttpConnUtil.doPutRequest(REQUEST_NOTE_ROOT + id, null, updateData);

            JsonObject resultObject = JsonUtil.parseResponseData(body);
            JsonElement noteJsonElement = resultObject.get("note");
            if (noteJsonElement == null || !noteJsonElement.isJsonObject()) {
                return null;
            }

            NoteMessage msg = new NoteMessage();

            // There is no Throwable catch around this parse, unlike in the read methods, so a
            // parsing failure propagates to the caller as whatever fromJsonObject throws.
            msg.fromJsonObject(noteJsonElement.getAsJsonObject());

            return msg;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20606, e.getMessage());
        }
    }

    /**
     * Builds the PUT body. Content hi gives {"desp":"hi"}, and null content gives {}, which leaves
     * desp out of the request.
     */
    private String getUpdateNoteData(String content) {
        JsonObject updateData = new JsonObject();
        if (content != null) {
            updateData.addProperty("desp", content);
        }
        return updateData.toString();
    }

    /**
     * Posts the comment's submit JSON to the note's comment/upload path and returns the stored
     * comment built from the reply. The returned object is a new instance, not the msg argument.
     */
    @Override
    public NoteComment sendNoteComment(NoteComment msg) throws MException {
        try {
            String url = REQUEST_NOTE_ROOT + msg.getNoteId() + "/comment/upload";

            String body = HttpConnUtil.doPostRequest(url, null, msg.toSubmitJsonObject().toString());

            JsonObject resultObject = JsonUtil.parseResponseData(body);
            JsonElement noteCommentJsonElement = resultObject.get("comment");
            // A reply without a comment object is an error (code 20603) here, not a null result.
            if (noteCommentJsonElement == null || !noteCommentJsonElement.isJsonObject()) {
                throw new MException(20603, "Create session successful,but return invalid data");
            } else {
                JsonObject groupJson = noteCommentJsonElement.getAsJsonObject();
                NoteComment newMsg = null;
                if (groupJson != null && groupJson.isJsonObject()) {
                    // comments without a "cNum" count are replies to another comment
                    if (groupJson.get("cNum") == null) {
                        newMsg = new SubNoteComment();
                        newMsg.fromJsonObject(groupJson);
                    } else {
                        newMsg = new NoteComment();
                        newMsg.fromJsonObject(groupJson);
                    }
                }

                return newMsg;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20603, e.getMessage());
        }
    }

    /**
     * Deletes one comment via noteId/comment/id. The response is parsed only for its exceptions
     * and then discarded; an IOException becomes code 20607.
     */
    @Override
    public void deleteNoteComment(String noteId, String id) throws MException {
        try {
            JsonUtil.parseResponseData(HttpConnUtil.doDeleteRequest(REQUEST_NOTE_ROOT + noteId + "/comment/" + id));
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20607, e.getMessage());
        }
    }

    /**
     * Returns a page of comments keyed by comment id. Unlike sendNoteComment and getNoteComment,
     * it does not look at cNum: the caller's flag alone decides whether every entry becomes a
     * NoteComment or a SubNoteComment.
     */
    @Override
    public SortedMap<String, NoteComment> getNoteComments(String id, Long start, Long end, int limit, boolean isTopLevelCommentRequest) throws MException {
        try {
            String url = REQUEST_NOTE_ROOT + id + "/comments?s="+start+"&e="+end+"&l="+limit;
            String body = HttpConnUtil.doGetRequest(url);
            JsonObject resultObject = JsonUtil.parseResponseData(body);
            JsonElement noteCommentJsonElement = resultObject.get("comments");

            if (null == noteCommentJsonElement || !noteCommentJsonElement.isJsonArray()) {
                throw new MException(20604, "Invalid JSON");
            }
            JsonArray notesArray = noteCommentJsonElement.getAsJsonArray();

            SortedMap<String, NoteComment> groupCommentJsonMap = new SortedMap<>(0);
            if (notesArray.size() > 0) {
                groupCommentJsonMap = new SortedMap<>(notesArray.size());
            }

            for (int i = 0; i < notesArray.size(); i++) {
                JsonElement tmpNoteCommentJsonElement = notesArray.get(i);
                // A non-object entry aborts the page with code 20604, while an entry whose parse
                // throws is printed and left out.
                if (tmpNoteCommentJsonElement == null || !tmpNoteCommentJsonElement.isJsonObject()) {
                    throw new MException(20604, "Invalid JSON");
                } else {
                    NoteComment msg = null;
                    if (isTopLevelCommentRequest) {
                        msg = new NoteComment();
                    } else {
                        msg = new SubNoteComment();
                    }

                    try {
                        msg.fromJsonObject(tmpNoteCommentJsonElement.getAsJsonObject());
                        groupCommentJsonMap.put(msg.getId(), msg);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        System.out.println("Parse NoteComment failed, " + t.getMessage() + " note " + tmpNoteCommentJsonElement.getAsJsonObject().toString());
                    }
                }
            }

            return groupCommentJsonMap;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20604, e.getMessage());
        }
    }

    @Override
    public LinkNode getLinkInfoFromUrl(LinkNode msg) throws MException {
        return msg;
    }

    /**
     * Reads the latest-notes timeline, which needs no note id, from the notebases member. It uses
     * the timeline parser rather than fromJsonObject, with the same s, e, l and optional uid query
     * parameters as getNotes.
     */
    @Override
    public SortedMap<String, NoteMessage> getNoteTimeLineData(Long start, Long end, int limit, String userId) throws MException {
        try {
            String url = REQUEST_NOTE_ROOT + "latest?s="+start+"&e="+end+"&l="+limit;
            if(null != userId && !"".equals(userId)) {
                url += "&uid=" + userId;
            }
            String body = HttpConnUtil.doGetRequest(url);
            JsonObject resultObject = JsonUtil.parseResponseData(body);
            Log.d(TAG,"getNoteTimeLineData: " + resultObject);
            JsonElement noteJsonElement = resultObject.get("notebases");

            if (noteJsonElement == null || !noteJsonElement.isJsonArray()) {
                throw new MException(20608, "Invalid JSON");
            }

            JsonArray notesArray = noteJsonElement.getAsJsonArray();
            SortedMap<String, NoteMessage> noteJsonMap = new SortedMap<>(0);
            if (notesArray.size() > 0) {
                noteJsonMap = new SortedMap<>(notesArray.size());
            }
            for (int i = 0; i < notesArray.size(); i++) {
                JsonElement tmpNoteJsonElement = notesArray.get(i);
                if (tmpNoteJsonElement == null || !tmpNoteJsonElement.isJsonObject()) {
                    throw new MException(20608, "Invalid JSON");
                } else {
                    NoteMessage msg =  new NoteMessage();

                    try {
                        // For example, note n1 with create time 1700 is stored under the key
                        // n1_1700, so two appearances of n1 at different times both survive.
                        msg.fromTimeLineJsonObject(tmpNoteJsonElement.getAsJsonObject());
                        // the same note can appear several times in the timeline, so the key includes the time
                        noteJsonMap.put(msg.getId()+"_"+msg.getCreateTime(), msg);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        System.out.println("Parse NoteMessage failed, " + t.getMessage() + " note " + tmpNoteJsonElement.getAsJsonObject().toString());
                    }
                }
            }
            return noteJsonMap;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20608, e.getMessage());
        }
    }

    /**
     * Sends a PUT to read?t=timestamp with no body. A null timestamp is written as the text null;
     * the response is parsed only for its exceptions.
     */
    @Override
    public void sendReadTime2Server(Long timstamp) throws MException {
        try {
            JsonUtil.parseResponseData(HttpConnUtil.doPutRequest(REQUEST_NOTE_ROOT + "read?t=" + timstamp, null, null));
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20609, e.getMessage());
        }
    }

    /**
     * Unlike getNote, a response without a noteComment object throws code 20611 instead of
     * returning null. The class is chosen by the presence of cNum, as in sendNoteComment.
     */
    @Override
    public NoteComment getNoteComment(String commentId) throws MException {
        try {
            String url = REQUEST_NOTE_ROOT + "getComment/" + commentId;
            String body = HttpConnUtil.doGetRequest(url);
            JsonObject resultObject = JsonUtil.parseResponseData(body);
            JsonElement noteCommentJsonElement = resultObject.get("noteComment");
            if (null == noteCommentJsonElement || !noteCommentJsonElement.isJsonObject()) {
                throw new MException(20611, "Invalid JSON");
            }

            JsonObject groupJson = noteCommentJsonElement.getAsJsonObject();
            NoteComment newMsg = null;
            if (groupJson != null && groupJson.isJsonObject()) {
                if (groupJson.get("cNum") == null) {
                    newMsg = new SubNoteComment();
                    newMsg.fromJsonObject(groupJson);
                } else {
                    newMsg = new NoteComment();
                    newMsg.fromJsonObject(groupJson);
                }
            }

            return newMsg;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20611, e.getMessage());
        }
    }

    /**
     * Posts the target session ids to share/noteId. For example, sessions s1 and s2 produce the
     * body {"tids":["s1","s2"]}.
     */
    @Override
    public boolean shareNote(String noteId, List<String> targetSessions) throws MException {
        try {
            String url = REQUEST_NOTE_ROOT + "share/" + noteId;
            StringBuilder b = new StringBuilder();
            b.append("{\"tids\":[");
            // An empty list skips the loop and sends {"tids":[]}. The last id gets only a closing
            // quote, so no trailing comma is written.
            for (int i=0; i<targetSessions.size(); i++) {
                b.append("\"").append(targetSessions.get(i));
                if (i == targetSessions.size()-1) {
                    b.append("\"");
                } else {
                    b.append("\",");
                }
            }
            b.append("]}");
            String body = HttpConnUtil.doPostRequest(url, null, b.toString());
            JsonObject resultObject = JsonUtil.parseResponseData(body);
            JsonElement noteJsonElement = resultObject.get("notes");
            // The result is true only when the reply carries a notes array; what that array
            // contains is not examined.
            return (null != noteJsonElement) && noteJsonElement.isJsonArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20609, e.getMessage());
        } catch (MException e) {
            e.printStackTrace();
            throw new MException(20609, e.getMessage());
        }
    }
}
